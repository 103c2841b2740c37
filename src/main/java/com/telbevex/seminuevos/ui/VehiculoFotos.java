/*
 * Shows up to five vehicle photos full screen in a swipeable pager. The photo URLs come from the
 * intent extras foto1 to foto5, null ones are skipped, and the pager opens at the index given by
 * num_foto.
 */
package com.telbevex.seminuevos.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ProgressBar;

import com.telbevex.seminuevo.R;
import com.telbevex.seminuevos.ui.vw.FullScreenImageAdapter;

import java.util.ArrayList;

public class VehiculoFotos extends ActionBarActivity{

	FullScreenImageAdapter fia;
	ViewPager vp;
	ProgressBar pbDetalle;

	ActionBar actionBar;
	String foto;
	int nroFoto;

	ArrayList<String> listaImagenes=new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_vehiculo_fotos);
		vp = (ViewPager)findViewById(R.id.pagerFotos);

		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

        // Up navigation is enabled first, but the bar is then hidden, so the screen shows only the
        // photos.
        actionBar.hide();
		
		pbDetalle= (ProgressBar) findViewById(R.id.pbDetalle);
		Bundle extras = getIntent().getExtras();

		foto=extras.getString("foto");
		// This is an index into the compacted list, not the extra's number: if foto1 is missing,
		// foto2 sits at index 0. A missing extra gives 0.
		nroFoto=extras.getInt("num_foto");
		agregaFoto(extras.getString("foto1"));
		agregaFoto(extras.getString("foto2"));
		agregaFoto(extras.getString("foto3"));
		agregaFoto(extras.getString("foto4"));
		agregaFoto(extras.getString("foto5"));

		doLimpiarFotos();
	}

	void agregaFoto(String urlFoto){
		if (urlFoto!=null)
			listaImagenes.add(urlFoto);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	void doLimpiarFotos() {
		// Built after the list is filled; the progress bar is handed to the adapter.
		FullScreenImageAdapter adapter= new FullScreenImageAdapter(this,listaImagenes,pbDetalle);
		vp.setAdapter(adapter);
		vp.setCurrentItem(nroFoto);
	}
}
