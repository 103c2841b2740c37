/*
 * Runs as a single Robolectric test with native graphics on a 360 by 640 dp screen, used to reach
 * and dump a screen rather than to check one. arrancar leads from the launcher to home and
 * optionally on to another screen, then hands control to dejarCorrer, which moves the looper clock
 * and real time forward together, and to the recursive walkers tocar and imprimir over the decor
 * view tree.
 */
package com.telbevex.seminuevos.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import backend.Servidor;

/**
 * The start command (see README): starts the backend stand-in, launches the app from its manifest
 * (SemiNuevoApp, then the launcher activity Inicio) and waits for the home screen. With
 * -Dpantalla=<activity of ui/> (and -Dextras=name=value,...) it then opens that screen from home; with
 * -Dtocar=text,... it taps the views showing those texts, in order.
 * Prints the texts the screen shows and writes a screenshot to target/pantalla-<name>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Arranque {

	@Test
	public void arrancar() throws Exception {
		Servidor.iniciar();
		Context app = RuntimeEnvironment.getApplication();
		Intent lanzador = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Builds the launcher activity and takes the screen it starts next.
		Activity pantalla = Pantallas.siguiente(Pantallas.abrir(lanzador));

		String nombre = System.getProperty("pantalla", "");
		if (!nombre.isEmpty()) {
			// The class is looked up by simple name in the ui package; an unknown name throws
			// ClassNotFoundException.
			Intent i = new Intent(pantalla, Class.forName("com.telbevex.seminuevos.ui." + nombre));
			for (String extra : System.getProperty("extras", "").split(",")) {
				String[] kv = extra.split("=", 2);
				if (kv.length == 2)
					if (kv[1].matches("-?\\d+"))
						i.putExtra(kv[0], Integer.parseInt(kv[1]));
					else
						i.putExtra(kv[0], kv[1]);
			}
			pantalla = Pantallas.abrir(i);
		}
		dejarCorrer(3000); // lets the screen's tasks answer before it is read
		// An empty property splits into one empty string, which the isEmpty check skips.
		for (String texto : System.getProperty("tocar", "").split(","))
			if (!texto.isEmpty())
				if (tocar(pantalla.getWindow().getDecorView(), texto))
					dejarCorrer(1000);
				else
					throw new AssertionError("No se ve \"" + texto + "\" para tocarlo");

		View decor = pantalla.getWindow().getDecorView();
		System.out.println("== " + pantalla.getClass().getSimpleName() + " ==");
		imprimir(decor);
		// Each side is at least 1 because createBitmap rejects a zero size, as a decor view that
		// was never laid out would give.
		Bitmap bmp = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		File png = new File("target/pantalla-" + pantalla.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Captura: " + png.getAbsolutePath());
	}

	static void dejarCorrer(long ms) throws InterruptedException {
		// Moves the looper clock in 100 ms steps, so 3000 ms makes 30 rounds; the real sleep lets
		// background threads answer between rounds.
		long fin = SystemClock.uptimeMillis() + ms;
		while (SystemClock.uptimeMillis() < fin) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(100);
		}
	}

	/** Taps the view that shows this text as a user would: its row if it stands in a list, else its clickable parent. */
	static boolean tocar(View v, String texto) {
		// A hidden view and everything under it are never tapped.
		if (v.getVisibility() != View.VISIBLE)
			return false;
		if (v instanceof TextView && texto.contentEquals(((TextView) v).getText()))
			for (View hijo = v; hijo.getParent() instanceof View; hijo = (View) hijo.getParent()) {
				if (hijo.getParent() instanceof AdapterView) {
					AdapterView<?> lista = (AdapterView<?>) hijo.getParent();
					int pos = lista.getPositionForView(hijo);
					// The click goes through the list so its item listener gets the row's position
					// and id.
					return lista.performItemClick(hijo, pos, lista.getItemIdAtPosition(pos));
				}
				if (hijo.isClickable())
					return hijo.performClick();
			}
		// The search is depth first in child order, so the first match found is the one tapped.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (tocar(((ViewGroup) v).getChildAt(i), texto))
					return true;
		return false;
	}

	static void imprimir(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		// Only visible, non-empty texts are printed, each parent before its children.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				imprimir(((ViewGroup) v).getChildAt(i));
	}
}
