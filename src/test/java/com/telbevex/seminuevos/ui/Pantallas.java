/*
 * Shared helpers for the Robolectric UI tests: they reset the backend and session, register and
 * log in a user, build a vehicle, and run the main looper until a condition holds. esperar is the
 * polling loop that siguiente, diapositiva and the tests rely on to wait for background work.
 * siguiente hands the intent it catches to abrir, which launches that activity, and devolver
 * passes a finished child's result back to its caller. senala uses overlay to find the
 * ShowcaseView in the view tree and checks where it points.
 */
package com.telbevex.seminuevos.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.slider.library.SliderLayout;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.telbevex.seminuevo.app.SemiNuevoApp;
import com.telbevex.seminuevos.core.PropietarioInfo;
import com.telbevex.seminuevos.core.Usuario;
import com.telbevex.seminuevos.core.Vehiculo;
import com.telbevex.seminuevos.data.USUARIOS;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Servidor;

/**
 * Test helper: runs the main looper while the app's tasks talk to the backend stand-in, and opens
 * the activity a screen started, as the system would.
 */
public final class Pantallas {

	/** The backend back to its seed and nobody logged in (the app's statics outlive a test). */
	public static void limpiar() {
		Servidor.reiniciar();
		SemiNuevoApp.clearUsuario();
		SemiNuevoApp.clearPropietario();
	}

	/** Registers a user on the backend and logs in as Ingreso does; returns the owner. */
	public static PropietarioInfo sesion(String nombre) {
		// The password is derived as clave- plus the name, so the login below uses the same pair;
		// the other registration fields are fixed.
		USUARIOS usuarios = new USUARIOS(RuntimeEnvironment.getApplication());
		usuarios.doRegistrar(nombre, "clave-" + nombre, nombre + "@correo.cl", "12345678-5", "912345678",
				"Nombre " + nombre, "Apellido", "Alameda", 100, "", 13, 19);
		Usuario u = usuarios.doLogin(nombre, "clave-" + nombre);
		// The owner is looked up with the logged-in user, and both are then stored in SemiNuevoApp
		// for the screens to read.
		PropietarioInfo pi = SemiNuevoApp.getPropietarios().doObtener(u);
		SemiNuevoApp.setUsuario(u, false);
		SemiNuevoApp.setPropietario(pi, false);
		return pi;
	}

	/** A vehicle with the fields the publish form always sends. */
	public static Vehiculo vehiculo(int marca, int modelo, int year, int precio) {
		Vehiculo v = new Vehiculo();
		v.setMarca_id(marca);
		v.setModelo_id(modelo);
		v.setYear(year);
		v.setPrecio(precio);
		v.setKilometraje(40000);
		v.setCarroceria_id(1);
		v.setTransmisionAutomatica(true);
		v.setCentralizado(false);
		return v;
	}

	/**
	 * Polls for up to 20 seconds. Each round drains the main looper so results posted by
	 * background tasks are delivered, then checks the condition and sleeps 10 ms. An interrupt is
	 * re-flagged and polling goes on, and the test fails if time runs out.
	 */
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

	/** Waits until the slider shows a slide (an empty SliderLayout throws on getCurrentSlider). */
	public static void diapositiva(SliderLayout s) {
		esperar(() -> {
			try {
				// Here an ArithmeticException means the slider has no slide yet, not a failure.
				return s.getCurrentSlider() != null;
			} catch (ArithmeticException e) {
				return false;
			}
		});
	}

	/** Asserts that the help overlay on screen points at the view of this action item (in window coordinates). */
	public static void senala(Activity a, int item) {
		// Runs the work posted within the next 100 ms so the overlay is placed before any position
		// is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ShowcaseView sv = overlay(a.getWindow().getDecorView());
		View vista = a.findViewById(item);
		int[] o = new int[2], v = new int[2];
		sv.getLocationInWindow(o);
		vista.getLocationInWindow(v);
		// Moves the showcase point into window coordinates and makes it relative to the item's
		// corner. For example, overlay at (0,0) with showcase (120,40) and item at (100,30) gives
		// (20,10), which passes if the item is wider than 20 and taller than 10.
		int x = o[0] + sv.getShowcaseX() - v[0], y = o[1] + sv.getShowcaseY() - v[1];
		assertTrue("(" + x + "," + y + ") fuera del ítem", x >= 0 && x < vista.getWidth() && y >= 0 && y < vista.getHeight());
	}

	static ShowcaseView overlay(View v) {
		if (v instanceof ShowcaseView)
			return (ShowcaseView) v;
		ShowcaseView hallado = null;
		// Depth-first search that stops at the first ShowcaseView found; returns null when the
		// tree has none.
		for (int i = 0; hallado == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			hallado = overlay(((ViewGroup) v).getChildAt(i));
		return hallado;
	}

	/** Waits until the activity starts another one, then opens it. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T siguiente(Activity a) {
		Intent[] i = new Intent[1];
		// getNextStartedActivity consumes the intent, so the call that sees it keeps it in a
		// one-element array, since a lambda cannot assign a local.
		esperar(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		return (T) abrir(i[0]);
	}

	/** Hands a finished activity's result back to the one that started it with this intent. */
	public static void devolver(Activity llamador, Intent pedido, Activity hija) {
		// The child's code and data are read from its shadow, so the child must have set its
		// result before this call.
		shadowOf(llamador).receiveResult(pedido, shadowOf(hija).getResultCode(), shadowOf(hija).getResultIntent());
	}

	/**
	 * Opens the activity as the system would. As on a phone, where the network is slower than the first
	 * frame, the tasks it starts are held until that frame (and with it the options menu) is drawn.
	 */
	public static Activity abrir(Intent i) {
		assertNotNull(i.getComponent());
		CountDownLatch red = new CountDownLatch(1);
		// Queues a task that blocks on the latch on AsyncTask's serial executor, so any AsyncTask
		// the activity starts during setup waits behind it.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				red.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		try {
			Class<? extends Activity> c = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
			Activity a = Robolectric.buildActivity(c, i).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			return a;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		} finally {
			// Released in finally so the executor is freed even when the class is missing or setup
			// throws; otherwise every later serial task would stay blocked.
			red.countDown();
		}
	}
}
