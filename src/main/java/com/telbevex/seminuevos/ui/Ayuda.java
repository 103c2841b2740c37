/*
 * Help screen that loads a page bundled in the assets into its WebView.
 */
package com.telbevex.seminuevos.ui;

import android.os.Bundle;
import android.webkit.WebView;

import com.telbevex.seminuevo.R;

/**
 * Shows the bundled ayuda.html help page.
 */
public class Ayuda extends SemiNuevosActivity
{
	WebView wvAyuda;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_ayuda);

		wvAyuda = (WebView) findViewById(R.id.wvAyuda);
		// The android_asset prefix reads from the APK's assets, so no network is needed.
		wvAyuda.loadUrl("file:///android_asset/ayuda.html");
	}
}
