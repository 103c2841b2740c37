/*
 * Replaces one of Typeface's static fields by reflection. It loads the asset font, looks the field
 * up by the given name, makes it accessible and sets it with a null receiver, since the field is
 * static. Any failure, such as a missing asset or an unknown field name, is only logged, and the
 * field keeps its old value.
 */
package com.telbevex.seminuevo.app;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Points one of Typeface's static default fields (DEFAULT, MONOSPACE, SERIF, SANS_SERIF) at a font
 * from the assets.
 */
public final class FontsOverride {

	public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
		try {
			final Typeface regular = Typeface.createFromAsset(context.getAssets(), fontAssetName);
			final Field staticField = Typeface.class.getDeclaredField(staticTypefaceFieldName);
			staticField.setAccessible(true);
			staticField.set(null, regular);
		} catch (Exception e) {
			Log.e("FontsOverride", "No se pudo cambiar " + staticTypefaceFieldName + ": " + e);
		}
	}
}
