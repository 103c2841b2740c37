/*
 * Base activity for the app's screens. It locks orientation to portrait on configuration changes
 * and offers static helpers that turn null into empty defaults and format numbers and dates in
 * Chilean style, using formatters shared by every instance.
 */
package com.telbevex.seminuevos.ui;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Patterns;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SemiNuevosActivity extends ActionBarActivity implements SemiNuevosConsts {

	static NumberFormat formatoNumero = NumberFormat.getInstance(Locale.US);
    /**
     * Day, month and four-digit year, separated by dashes.
     */
    static SimpleDateFormat formatoFecha = new SimpleDateFormat("dd-MM-yyyy");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-applied on each configuration change, which keeps the screen in portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

    static public boolean validarCorreo(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    // Formato de miles con punto y decimales con coma
    static public String getNumeroChileno(Integer f) {
        // Swaps the separators through a placeholder so they don't collide: 1234567 formats as
        // 1,234,567, becomes 1@234@567, then 1.234.567; null gives an empty string.
        String s="";
        if (f!=null){
            s=formatoNumero.format(f);
            s=s.replace(",","@");
            s=s.replace(".",",");
            s=s.replace("@",".");
        }
        return s;
    }

    static public String getField(String f) {
        String s="";
        if (f!=null)
            s=f;
        return s;
    }

    static public String getFechaChilena(Date dt) {
        String f="";
        if (dt!=null)
            f=formatoFecha.format(dt);

        return f;
    }

    static public Boolean getField(Boolean f) {
        if (f==null)
            f=false;

        return f;
    }

    static public String getFieldStr(String f) {
        if (f==null)
            f="";

        return f;
    }

}
