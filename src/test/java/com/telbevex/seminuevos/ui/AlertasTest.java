/*
 * Exercises the alerts list and push notifications end to end. Saved searches and published cars
 * are created through PUBLICACIONES, which reads its static filtro, and screens are then driven
 * under Robolectric. The first test reaches Alertas from home, opens a car from a row and deletes
 * saved searches, holding AsyncTask work in a list to control when the delete and the reload run.
 * entregar sends the receive broadcast, runs the service it starts and takes the first posted
 * notification; tocar sends that notification's PendingIntent and reads back the stack of
 * activities it starts.
 */
package com.telbevex.seminuevos.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telbevex.seminuevo.R;
import com.telbevex.seminuevos.core.Filtro;
import com.telbevex.seminuevos.core.PropietarioInfo;
import com.telbevex.seminuevos.core.Publicacion;
import com.telbevex.seminuevos.core.PublicacionFull;
import com.telbevex.seminuevos.core.Vehiculo;
import com.telbevex.seminuevos.data.PUBLICACIONES;
import com.telbevex.seminuevos.gcm.GcmIntentService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Alerts: the owner's list from home, and a push message through its notification. */
@RunWith(RobolectricTestRunner.class)
public class AlertasTest {
	static final int TOYOTA = 5, YARIS = 13, COROLLA = 14;
	Application app = RuntimeEnvironment.getApplication();
	PUBLICACIONES publicaciones = new PUBLICACIONES();

	@Before
	public void backend() {
		Pantallas.limpiar();
		// filtro is static and shared across tests, so each test starts from a new Filtro.
		PUBLICACIONES.filtro = new Filtro();
	}

	void guardarBusqueda(PropietarioInfo quien, int modelo) {
		// A new Filtro for each search keeps fields of an earlier search from carrying over, since
		// guardarBusqueda is given no filter and uses the static one as it stands at call time.
		PUBLICACIONES.filtro = new Filtro();
		PUBLICACIONES.filtro.setMarcaId(TOYOTA);
		PUBLICACIONES.filtro.setModeloId(modelo);
		publicaciones.guardarBusqueda(quien);
	}

	Publicacion publicar(PropietarioInfo quien, int modelo) {
		Vehiculo v = Pantallas.vehiculo(TOYOTA, modelo, 2015, 8000000);
		Publicacion p = publicaciones.crear(v, quien, null);
		// The state change must succeed for the car to count as published; a refusal fails the
		// test while it is still being set up.
		assertTrue(publicaciones.cambiarEstado(p.getPublicacion_id(), Publicacion.ESTADOS.PUBLICADA));
		return p;
	}

	static String fila(ListView lv, int i) {
		// Builds a fresh row view for position i and reads its description text.
		return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.txtDescripcion)).getText().toString();
	}

	/** Opens the detail as the system would; answers the car it shows. */
	static PublicacionFull detalle(Intent i) {
		// Checked before opening, so a wrong target fails here with a clear message instead of at
		// the cast.
		assertEquals(BusquedaDetalle.class.getName(), i.getComponent().getClassName());
		BusquedaDetalle d = (BusquedaDetalle) Pantallas.abrir(i);
		// publicacionActual is read only once the progress bar has gone INVISIBLE, after the
		// detail's download.
		Pantallas.esperar(() -> d.pbDetalle.getVisibility() == View.INVISIBLE);
		return d.publicacionActual;
	}

	/** Yes on the delete dialog a tap on the row opened, then the reloaded list. */
	static void borrarBusqueda(Alertas alertas, ListView lv, int pos) {
		shadowOf(lv).performItemClick(pos);
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		// The tap on the row must raise the BUSQAUT_MSG confirmation before yes is pressed.
		assertEquals(alertas.getString(R.string.BUSQAUT_MSG), shadowOf(dialogo).getMessage().toString());
		dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // the button's click reaches its listener through the looper
		Dialog eliminando = ShadowDialog.getLatestDialog();
		assertTrue(eliminando instanceof ProgressDialog);
		// The ProgressDialog shown for the delete must close and the list must be enabled again
		// before the caller reads the rows.
		Pantallas.esperar(() -> !eliminando.isShowing() && lv.isEnabled());
	}

	@Test
	public void desdeElInicioListaLasAlertasAbreElAutoYBorraLasBusquedas() throws InterruptedException {
		PropietarioInfo ana = Pantallas.sesion("ana"), beto = Pantallas.sesion("beto");
		// One user saves two searches and the other publishes a car matching the first of them.
		guardarBusqueda(beto, COROLLA);
		guardarBusqueda(beto, YARIS);
		Publicacion corolla = publicar(ana, COROLLA);

		Acciones acciones = Robolectric.buildActivity(Acciones.class).setup().get();
		acciones.findViewById(R.id.showcase_button).performClick(); // the help overlay over the menu
		shadowOf(acciones).clickMenuItem(R.id.mnuitmAlertas);
		Alertas alertas = Pantallas.siguiente(acciones);
		ListView lv = (ListView) alertas.findViewById(R.id.lvAlertas);
		// Three rows: the new-car notice first, then the two saved searches in the order they were
		// saved.
		Pantallas.esperar(() -> lv.getAdapter().getCount() == 3);
		assertEquals("Nueva publicación: Toyota Corolla 2015, $8.000.000", fila(lv, 0));
		assertEquals("Búsqueda guardada: Toyota Corolla", fila(lv, 1));
		assertEquals("Búsqueda guardada: Toyota Yaris", fila(lv, 2));

		shadowOf(lv).performItemClick(0);
		// Row 0 is the car notice; its tap opens the detail of exactly that publication.
		assertEquals(corolla.getPublicacion_id(), detalle(shadowOf(alertas).getNextStartedActivity()).getPublicacion_id());

		// The Corolla search goes with its alert; the Yaris one is left, and a tap on its row reaches it.
		// Until the reload's answer reaches the screen, the rows shown are the ones the list counts.
		List<Runnable> retenidas = new ArrayList<Runnable>();
		// Every AsyncTask started from here on is added to retenidas instead of running, so the
		// delete and the reload can each be run on their own thread in turn.
		ShadowPausedAsyncTask.overrideExecutor(retenidas::add);
		shadowOf(lv).performItemClick(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Delivers the yes click to its listener, which queues the delete task as
		// retenidas.get(0).
		shadowOf(Looper.getMainLooper()).idle();
		correr(retenidas.get(0)); // the delete
		shadowOf(Looper.getMainLooper()).idle();
		correr(retenidas.get(1)); // the reload; its answer waits for the main thread
		// The normal executor is back before the looper runs the reload's answer.
		ShadowPausedAsyncTask.reset();
		// The reload's result is still waiting on the main looper, so the adapter keeps showing
		// the old rows 1 and 2.
		assertEquals("Búsqueda guardada: Toyota Corolla", fila(lv, 1));
		assertEquals("Búsqueda guardada: Toyota Yaris", fila(lv, 2));
		Pantallas.esperar(() -> lv.isEnabled());
		// Once the looper delivers it, one row is left: the deleted search took its car notice
		// with it, and the other search is now row 0.
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("Búsqueda guardada: Toyota Yaris", fila(lv, 0));
		borrarBusqueda(alertas, lv, 0);
		assertEquals(0, lv.getAdapter().getCount());
		// With no rows left, llNoHay is shown.
		assertEquals(View.VISIBLE, alertas.llNoHay.getVisibility());
	}

	/**
	 * Runs the held task on a new thread and joins it, so its background work is done before the
	 * test goes on; whatever it posts still waits for the main looper.
	 */
	static void correr(Runnable tarea) throws InterruptedException {
		Thread t = new Thread(tarea);
		t.start();
		t.join();
	}

	/** Delivers a push as the push service would and runs the service it starts; answers its notification. */
	Notification push(String mensaje, String publicacionId, String propietarioId, String searchId) {
		// Ids travel as string extras; publicacion_id is put only when given, so a notice without
		// a car has no such extra at all.
		Intent push = new Intent().putExtra("message", mensaje).putExtra("propietario_id", propietarioId)
				.putExtra("search_id", searchId);
		if (publicacionId != null)
			push.putExtra("publicacion_id", publicacionId);
		Notification n = entregar(push);
		assertEquals(mensaje, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		return n;
	}

	Notification entregar(Intent push) {
		// Sent with the receive action and the app's package as category, the form the app's
		// receiver is expected to match.
		app.sendBroadcast(push.setAction("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()));
		// The receiver runs on the main looper, so idling it lets it start the service.
		shadowOf(Looper.getMainLooper()).idle();
		Intent servicio = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), servicio.getComponent().getClassName());
		// The service is built from the intent the receiver started and given one start command;
		// it does not run on its own.
		Robolectric.buildService(GcmIntentService.class, servicio).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Pantallas.esperar(() -> !shadowOf(nm).getAllNotifications().isEmpty());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// All notifications are cancelled so the next delivery's notification is again at index 0.
		nm.cancelAll();
		return n;
	}

	/** The notification's tap, as the system would: the activity on top of the stack it starts, whose bottom is Inicio. */
	Intent tocar(Notification n) throws Exception {
		// Sending the PendingIntent records each activity it starts in the application's queue,
		// drained below.
		n.contentIntent.send();
		List<Intent> pila = new ArrayList<Intent>(); // as the host lists them, the top first
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;)
			pila.add(i);
		// The last intent must be Inicio, the bottom of the stack, while the first one is the
		// screen on top.
		assertEquals(Inicio.class.getName(), pila.get(pila.size() - 1).getComponent().getClassName());
		return pila.get(0);
	}

	@Test
	public void unPushAvisaYSuToqueAbreElAutoOLasAlertas() throws Exception {
		PropietarioInfo ana = Pantallas.sesion("ana"), beto = Pantallas.sesion("beto");
		guardarBusqueda(beto, COROLLA);
		Publicacion corolla = publicar(ana, COROLLA);
		// Push extras are strings, so the owner id is turned into one.
		String pid = "" + beto.getPropietario_id();

		Notification auto = push("Nuevo Toyota Corolla", "" + corolla.getPublicacion_id(), pid, "1");
		Publicacion yaris = publicar(ana, YARIS);
		push("Nuevo Toyota Yaris", "" + yaris.getPublicacion_id(), pid, null); // a later notice keeps the older one's car
		// Tapping the first notification still opens the first car after a later push came in.
		assertEquals(corolla.getPublicacion_id(), detalle(tocar(auto)).getPublicacion_id());

		Notification aviso = push("Revisa tus alertas", null, pid, "1");
		Alertas alertas = (Alertas) Pantallas.abrir(tocar(aviso));
		ListView lv = (ListView) alertas.findViewById(R.id.lvAlertas);
		// A notice with no car opens Alertas, which lists two rows with the saved search at row 1.
		Pantallas.esperar(() -> lv.getAdapter().getCount() == 2);
		assertEquals("Búsqueda guardada: Toyota Corolla", fila(lv, 1));
	}

	@Test
	public void unAvisoSinAutoNiDuenoAbreLaAppEnInicio() throws Exception {
		// A deleted_messages type carries no message extra and gets its own text; with no car and
		// no owner, its tap opens Inicio.
		Notification borrados = entregar(new Intent().putExtra("message_type", "deleted_messages"));
		assertTrue(borrados.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Mensaje eliminado en el servidor"));
		assertEquals(Inicio.class.getName(), tocar(borrados).getComponent().getClassName());

		Notification mensaje = push("Bienvenido a SemiNuevos", null, null, null);
		// A plain message with no ids also opens the app at Inicio.
		assertEquals(Inicio.class.getName(), tocar(mensaje).getComponent().getClassName());
	}
}
