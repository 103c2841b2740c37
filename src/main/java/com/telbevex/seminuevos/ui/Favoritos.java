/*
 * Lists the signed-in owner's favorite publications and opens a detail screen when one is tapped.
 * onCreate sets the owner id on PUBLICACIONES' static filter, binds an empty adapter and starts
 * DownPublicaciones. That task fills publicaciones through favoritas in the background, then
 * rebinds the adapter and shows the empty panel when nothing came back. Returning from the detail
 * screen with RETURN_FROM_VEHICLE_DETAIL set to true loads the list again.
 */
package com.telbevex.seminuevos.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.telbevex.seminuevo.R;
import com.telbevex.seminuevo.app.SemiNuevoApp;
import com.telbevex.seminuevos.core.PublicacionFull;
import com.telbevex.seminuevos.data.PUBLICACIONES;
import com.telbevex.seminuevos.ui.vw.PublicacionAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;

public class Favoritos extends SemiNuevosActivity
		implements AdapterView.OnItemClickListener {

	private Menu menuAcciones;

	ListView lvResultados;
	ProgressBar pbBusqueda;
	LinearLayout llNoHay;

	/**
	 * The shared loader instance is handed to every adapter built here for the rows' images.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	PUBLICACIONES publicaciones = new PUBLICACIONES();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_favoritos);
		
		pbBusqueda = (ProgressBar) findViewById( R.id.pbBusqueda );
		lvResultados = (ListView) findViewById( R.id.lvPublicaciones );
		lvResultados.setOnItemClickListener( this );
		llNoHay = (LinearLayout) findViewById( R.id.llNoHayFavoritos );
		
		if ( SemiNuevoApp.getPropietario() != null ) {
			// filtro is static, so the owner id set here is seen by every other use of
			// PUBLICACIONES.
			PUBLICACIONES.filtro.setPropietarioId( SemiNuevoApp.getPropietario().getPropietario_id() );
		}
		
        doLimpiarResultados();
        doLoadFavoritos();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {	
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	
	
	void doShowPerfil() {
		Intent intent = new Intent(this, Perfil.class);
		startActivity(intent);
	}

	
	
	/**
	 * Rebuilt after each load so the adapter covers the list getListado returns at that moment.
	 */
	void doLimpiarResultados() {
        PublicacionAdapter aaPublicaciones = new PublicacionAdapter(this, publicaciones.getListado(), imageLoader );
        lvResultados.setAdapter(aaPublicaciones);
        aaPublicaciones.notifyDataSetChanged();
	}
	
	
	void doLoadFavoritos() {
		DownPublicaciones dp = new DownPublicaciones( this );
		dp.execute();		
	}

	
	public void onItemClick( AdapterView<?> av, View v, int pos, long id ) {
		
		// pos indexes getListado directly, which holds because the adapter is built over that same
		// list.
		PublicacionFull p = publicaciones.getListado().get(pos);

		Intent intent = new Intent(this, BusquedaDetalle.class);
		Bundle b = new Bundle();
		b.putInt("publicacion_id", p.getPublicacion_id() );
		intent.putExtras(b);
		// The request code 0 is not checked when the result arrives.
		startActivityForResult(intent, 0);
		
	}

	
	@Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		if ( data != null ) {
			Bundle extras = data.getExtras();
			if ( extras != null ) {
				// A missing key reads as false, so only an explicit true triggers a reload.
				Boolean b = extras.getBoolean("RETURN_FROM_VEHICLE_DETAIL");
				if ( b != null && b ) {
					doLoadFavoritos();
				}
			}
		}
	}

	

	private class DownPublicaciones extends AsyncTask<Void, Void, PUBLICACIONES> {
    	
    	WeakReference<Favoritos> contexto;

       	public DownPublicaciones( Favoritos activity ) {
            contexto = new WeakReference<Favoritos>( activity );
       	}
        
        @Override
        protected void onPreExecute() {
        	Favoritos act = contexto.get();
			act.pbBusqueda.setVisibility(View.VISIBLE);
			act.lvResultados.setEnabled(false);
        }

        @Override
        protected PUBLICACIONES doInBackground( Void... params ) {
        	Favoritos act = contexto.get();
        	// favoritas fills the activity's own object in place, and that same object is
        	// returned.
        	act.publicaciones.favoritas( SemiNuevoApp.getPropietario() );
            return( act.publicaciones );
        }

        @Override
        protected void onPostExecute( PUBLICACIONES result ) {
        	Favoritos act = contexto.get();
        	// Rebinding comes first so the list shows the new data by the time it is enabled
        	// again.
        	act.doLimpiarResultados();
			act.pbBusqueda.setVisibility(View.INVISIBLE);
			act.lvResultados.setEnabled(true);
			// The empty panel is shown only when the download left zero publications.
			if ( act.publicaciones.getListado().size() == 0 ) {
				act.llNoHay.setVisibility( View.VISIBLE );
			}
            super.onPostExecute( result );
        }

    }

	
}
