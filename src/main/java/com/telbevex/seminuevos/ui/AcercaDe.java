/*
 * Shows the about screen: the version label from the string resource followed by
 * SemiNuevoApp.versionApplication, and the bundled acerca.html in a WebView whose background
 * colour 0 makes it transparent.
 */
package com.telbevex.seminuevos.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import com.telbevex.seminuevo.R;
import com.telbevex.seminuevo.app.SemiNuevoApp;

public class AcercaDe extends SemiNuevosActivity
{
	TextView txtVersion;
	WebView wvAcerca;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_acerca);

		txtVersion = (TextView) findViewById(R.id.txtVersion);
		wvAcerca = (WebView) findViewById(R.id.wvAcerca);
		
		txtVersion.setText(getString(R.string.version) + SemiNuevoApp.versionApplication);
		
		wvAcerca.loadUrl("file:///android_asset/acerca.html");
		wvAcerca.setBackgroundColor(0);
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        // Returns true without inflating anything, so this screen's menu has no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }
}
