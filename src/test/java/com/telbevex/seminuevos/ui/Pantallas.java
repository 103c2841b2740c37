package com.telbevex.seminuevos.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * Test helper: runs the main looper while the app's tasks talk to the backend stand-in, and opens
 * the activity a screen started, as the system would.
 */
public final class Pantallas {

	public static void esperar(BooleanSupplier condicion) {
		long fin = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < fin) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condicion.getAsBoolean())
				return;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("La condición no se cumplió a tiempo");
	}

	/** Waits until the activity starts another one, then opens it. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T siguiente(Activity a) {
		Intent[] i = new Intent[1];
		esperar(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		return (T) abrir(i[0]);
	}

	public static Activity abrir(Intent i) {
		assertNotNull(i.getComponent());
		try {
			Class<? extends Activity> c = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(c, i).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
