/*
 * Drives the home menu Acciones under Robolectric and checks where each of its options, banners
 * and start-up steps lead. Every test begins with Pantallas.limpiar(). abrirMenu stores the built
 * activity in the shared field acciones, which opcion, siguiente and cerrarAyuda then read, so it
 * must run before them. Options are clicked on row views asked fresh from the list adapter, and
 * the started intents are read back from the activity's shadow. Backend effects are checked by
 * reading the banners and smartphones records through Servidor.registros.
 */
package com.telbevex.seminuevos.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.telbevex.seminuevo.R;
import com.telbevex.seminuevos.core.PropietarioInfo;
import com.telbevex.seminuevos.data.NOTIFICACIONES;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Servidor;

@RunWith(RobolectricTestRunner.class)
public class AccionesTest {

	/**
	 * Set only by abrirMenu; the helpers below dereference it, so calling one before abrirMenu
	 * throws NullPointerException.
	 */
	Acciones acciones;

	@Before
	public void inicio() {
		Pantallas.limpiar();
	}

	Acciones abrirMenu() {
		// setup() takes the activity through create, start and resume, so the menu and its help
		// overlay exist once this returns.
		acciones = Robolectric.buildActivity(Acciones.class).setup().get();
		return acciones;
	}

	/** Clicks the home option shown in the given row. */
	void opcion(int fila, int id) {
		// The row view is built by the adapter for position fila, not taken from the laid-out
		// list, so the click reaches the listener the adapter binds for that row, e.g. fila 1
		// holds llOpcionVendemos.
		ListView lv = (ListView) acciones.findViewById(R.id.lvAcciones);
		lv.getAdapter().getView(fila, null, lv).findViewById(id).performClick();
	}

	String siguiente() {
		// Each call consumes one intent from the shadow's queue, so two calls in a row never
		// return the same screen.
		Intent i = shadowOf(acciones).getNextStartedActivity();
		// Null when nothing was started; otherwise the class name with the package prefix cut off,
		// e.g. com.telbevex.seminuevos.ui.Ayuda becomes .ui.Ayuda.
		return i == null ? null : i.getComponent().getClassName().replace("com.telbevex.seminuevos", "");
	}

	@Test
	public void sinBackendOfreceReintentarOSalir() {
		// The backend is down before Inicio is built, so the dialog it raises must carry the
		// connectivity error text.
		Servidor.detener();
		Inicio inicio = Robolectric.buildActivity(Inicio.class).setup().get();
		Pantallas.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(inicio.getString(R.string.CONECTIVITY_ERROR_MSG), shadowOf(dialogo).getMessage().toString());
		// The negative button is the quit choice, so the activity must go on to finish.
		dialogo.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Pantallas.esperar(() -> inicio.isFinishing());

		// Clears the recorded dialogs, so the wait below can only be met by the dialog of the
		// second Inicio.
		ShadowAlertDialog.reset();
		Inicio otro = Robolectric.buildActivity(Inicio.class).setup().get();
		Pantallas.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The backend is back before the positive button is pressed, so the retry succeeds and
		// moves on to Acciones.
		Servidor.iniciar();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(Pantallas.siguiente(otro) instanceof Acciones);
	}

	void cerrarAyuda() {
		// The overlay sv is created after the activity starts, so this waits for it to exist and
		// show before pressing its button, then waits until it is hidden.
		Pantallas.esperar(() -> acciones.sv != null && acciones.sv.isShowing());
		acciones.sv.findViewById(com.github.amlcurran.showcaseview.R.id.showcase_button).performClick();
		Pantallas.esperar(() -> !acciones.sv.isShowing());
	}

	@Test
	public void cadaOpcionAbreSuPantalla() {
		abrirMenu();
		cerrarAyuda();
		// Rows 0 to 6 hold publish, sell, search, favourites, profile, about and help, as the
		// positions and option ids used in these tests show.
		opcion(1, R.id.llOpcionVendemos);
		assertEquals(".ui.VendemosTuAuto", siguiente());
		opcion(2, R.id.llOpcionBuscar);
		assertEquals(".ui.BusquedaNormal", siguiente());
		opcion(5, R.id.llOpcionAcerca);
		assertEquals(".ui.AcercaDe", siguiente());
		opcion(6, R.id.llOpcionAyuda);
		assertEquals(".ui.Ayuda", siguiente());

		// Favourites, profile and alerts ask for the login first; a cancelled login opens nothing.
		opcion(3, R.id.llOpcionFavs);
		// Favourites is started for a result whose request code tells Acciones which option to
		// resume once the login answers.
		IntentForResult login = shadowOf(acciones).getNextStartedActivityForResult();
		assertEquals(Acciones.ACCION_FAVORITOS, login.requestCode);
		// A start for a result also lands in the plain started queue, which is why siguiente reads
		// Ingreso here.
		assertEquals(".ui.Ingreso", siguiente());
		shadowOf(acciones).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
		assertNull(siguiente());
		// The session exists before the same request is answered with RESULT_OK, so Acciones now
		// opens Favoritos.
		Pantallas.sesion("pedro");
		shadowOf(acciones).receiveResult(login.intent, Activity.RESULT_OK, null);
		assertEquals(".ui.Favoritos", siguiente());
		// With the session open, profile goes straight to Perfil and starts no login.
		opcion(4, R.id.llOpcionPerfil);
		assertEquals(".ui.Perfil", siguiente());
	}

	@Test
	public void publicarPasaPorLasCondicionesYElIngreso() {
		abrirMenu();
		// The first publish is started for a result on Condiciones; its class is checked by name
		// before the screen is built from that intent.
		opcion(0, R.id.llOpcionPublicar);
		IntentForResult condiciones = shadowOf(acciones).getNextStartedActivityForResult();
		assertEquals(Condiciones.class.getName(), condiciones.intent.getComponent().getClassName());
		Activity c = Pantallas.abrir(condiciones.intent);
		// Accepting on Condiciones and handing its result back to Acciones is what moves the flow
		// on to the login request.
		c.findViewById(R.id.btnSi).performClick();
		Pantallas.devolver(acciones, condiciones.intent, c);

		IntentForResult ingreso = shadowOf(acciones).getNextStartedActivityForResult();
		assertEquals(Acciones.ACCION_PUBLICAR, ingreso.requestCode);
		// The session is made before Ingreso opens, and the same user name is typed below.
		Pantallas.sesion("ana");
		Activity login = Pantallas.abrir(ingreso.intent);
		((TextView) login.findViewById(R.id.edtUsuario)).setText("ana");
		((TextView) login.findViewById(R.id.edtClave)).setText("clave-ana");
		login.findViewById(R.id.btnIniciar).performClick();
		// Ingreso finishes by itself after the login button; only then is its result handed back.
		Pantallas.esperar(() -> login.isFinishing());
		Pantallas.devolver(acciones, ingreso.intent, login);
		Intent publicar = shadowOf(acciones).getNextStartedActivity();
		assertEquals(Publicar.class.getName(), publicar.getComponent().getClassName());
		// editPub is read with a default of true, so a false answer proves the extra was put and
		// set false.
		assertFalse(publicar.getBooleanExtra("editPub", true));

		// Accepted once: the next time goes straight to Publicar.
		opcion(0, R.id.llOpcionPublicar);
		assertEquals(".ui.Publicar", siguiente());
	}

	@Test
	public void laAyudaDeAlertasSeMuestraUnaVez() {
		abrirMenu();
		// The first opening shows the overlay; the second one, after finish, builds sv but must
		// keep it hidden, which is the once-only rule checked here.
		Pantallas.esperar(() -> acciones.sv != null && acciones.sv.isShowing());
		Pantallas.senala(acciones, R.id.mnuitmAlertas);
		cerrarAyuda();

		acciones.finish();
		abrirMenu();
		Pantallas.esperar(() -> acciones.sv != null);
		assertFalse(acciones.sv.isShowing());
		shadowOf(acciones).clickMenuItem(R.id.mnuitmAlertas);
		// With the overlay closed, the alerts item starts an activity for a result tagged
		// ACCION_ALERTAS.
		assertEquals(Acciones.ACCION_ALERTAS, shadowOf(acciones).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void tocarUnBannerLoRegistraYAbreSuDireccion() throws Exception {
		abrirMenu();
		SliderLayout slider = (SliderLayout) acciones.findViewById(R.id.slrBanners);
		Pantallas.diapositiva(slider);
		// The expected address and id come from the banner at the position stored in the current
		// slide's bundle, so they describe the slide actually shown.
		int pos = slider.getCurrentSlider().getBundle().getInt(Acciones.BUNDLE_BANNER_POS);
		String destino = acciones.banners.getBanners().get(pos).getDestUrl();
		// onSliderClick is called directly with the current slide instead of clicking its view.
		acciones.onSliderClick(slider.getCurrentSlider());

		Intent web = shadowOf(acciones).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(destino, web.getDataString());
		int id = acciones.banners.getBanners().get(pos).getBanner_id();
		// The tap count on the backend must reach exactly 1 for this single click.
		Pantallas.esperar(() -> toques(id) == 1);
	}

	/**
	 * Returns the _toques count of the matching banner, or 0 when the banner is not found or has
	 * no count yet; banner_id is compared with equals against a boxed int, so only an Integer
	 * value matches.
	 */
	int toques(int bannerId) {
		try {
			for (Map<String, Object> b : Servidor.registros("banners"))
				if (b.get("banner_id").equals(bannerId) && b.get("_toques") != null)
					return (Integer) b.get("_toques");
		} catch (ReflectiveOperationException e) {
			// Turned into an AssertionError so the lambdas given to Pantallas.esperar can call
			// this without a checked exception.
			throw new AssertionError(e);
		}
		return 0;
	}

	@Test
	public void elRegistroDelTelefonoLlegaAlBackendYLuegoConElPropietario() throws Exception {
		abrirMenu();
		// Opening the menu registers the phone on the backend; with no session yet, the record
		// carries no propietario_id.
		Pantallas.esperar(() -> telefono() != null);
		assertFalse(NOTIFICACIONES.getRegistrationId(RuntimeEnvironment.getApplication()).isEmpty());
		assertNull(telefono().get("propietario_id"));

		opcion(4, R.id.llOpcionPerfil);
		IntentForResult login = shadowOf(acciones).getNextStartedActivityForResult();
		PropietarioInfo pi = Pantallas.sesion("luis");
		shadowOf(acciones).receiveResult(login.intent, Activity.RESULT_OK, null);
		// After the login answers, the same record must gain the owner's id, compared boxed
		// because record values are Objects.
		Pantallas.esperar(() -> Integer.valueOf(pi.getPropietario_id()).equals(telefono().get("propietario_id")));
	}

	/** This install's record (a screen of an earlier test may still register its own). */
	Map<String, Object> telefono() {
		try {
			// Matches device_id against this install's registration id and returns null while no
			// such record exists, which the waits above rely on.
			for (Map<String, Object> t : Servidor.registros("smartphones"))
				if (t.get("device_id").equals(NOTIFICACIONES.getRegistrationId(RuntimeEnvironment.getApplication())))
					return t;
			return null;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
