/*
 * Shows the terms from a bundled HTML asset in a WebView and reports the user's answer to the
 * calling activity through its result code. doSi returns RESULT_OK and doNo returns
 * RESULT_CANCELED, and each then finishes; Ingreso stores the acceptance only on RESULT_OK.
 */
package com.telbevex.seminuevos.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.telbevex.seminuevo.R;

public class Condiciones extends SemiNuevosActivity {


	WebView wvCondiciones;
	Button btnSi;
	Button btnNo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_publicar_legal);
        
		wvCondiciones = (WebView) findViewById( R.id.wvwCondiciones );
		// The terms are read from the app's assets, not from the network.
		wvCondiciones.loadUrl("file:///android_asset/condiciones.html");
			
		btnSi = (Button) findViewById( R.id.btnSi );
		btnNo = (Button) findViewById( R.id.btnNo );
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.gral, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		
		return super.onOptionsItemSelected(item);
	}
	
	

	public void doSi( View v ) {
		Intent intent = new Intent();
		// The intent carries no extras; the caller reads only the result code.
		setResult( RESULT_OK, intent );
		finish();
	}
	
	
	public void doNo( View v ) {
		Intent intent = new Intent();
		setResult( RESULT_CANCELED, intent );
		finish();
	}
	
	
}
