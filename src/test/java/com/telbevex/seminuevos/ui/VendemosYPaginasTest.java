/*
 * Robolectric tests that start from the home screen (Acciones) and walk into the sell-your-car
 * form, the about page, the help page and the terms screen. Each test gets a fresh home activity
 * from inicio, taps an option with opcion, and casts what Pantallas.siguiente answers to the
 * screen it expects. The terms helper hands the pending intent to Pantallas.abrir, presses yes or
 * no, checks the result code and passes the result back with Pantallas.devolver. After that, the
 * test reads the saved acceptance and the next activity the caller started.
 */
package com.telbevex.seminuevos.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.telbevex.seminuevo.R;
import com.telbevex.seminuevos.ui.vw.OpcionesAdapter;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sell your car, about, terms and help, from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class VendemosYPaginasTest {
	Acciones acciones;

	@Before
	public void inicio() {
		Pantallas.limpiar();
		acciones = Robolectric.buildActivity(Acciones.class).setup().get();
	}

	/** A tap on a home option, its row scrolled into view. */
	void opcion(int id) {
		ListView lv = (ListView) acciones.findViewById(R.id.lvAcciones);
		// The adapter's getPosition is given the option's view id and answers that option's row
		// index.
		int fila = ((OpcionesAdapter) lv.getAdapter()).getPosition(id);
		lv.setSelection(fila);
		// Idling the main looper lets the list lay out after setSelection. Without it, the child
		// for that row may not exist yet.
		shadowOf(Looper.getMainLooper()).idle();
		// getChildAt counts only the rows on screen, so the adapter row is shifted by the first
		// visible position. For example, row 7 with first visible row 5 is child 2.
		View op = lv.getChildAt(fila - lv.getFirstVisiblePosition()).findViewById(id);
		// Unlike performClick, this throws when the view is not shown or not enabled, so a hidden
		// or disabled option fails the test.
		shadowOf(op).checkedPerformClick();
	}

	static String pagina(WebView wv) {
		return shadowOf(wv).getLastLoadedUrl();
	}

	/**
	 * Sets all four form fields by id, one after another. The counter test relies on the screen
	 * reacting to each setText.
	 */
	static void llenar(VendemosTuAuto v, String nombre, String correo, String fono, String comentario) {
		((TextView) v.findViewById(R.id.edtNombres)).setText(nombre);
		((TextView) v.findViewById(R.id.edtCorreo)).setText(correo);
		((TextView) v.findViewById(R.id.edtTelefono)).setText(fono);
		((TextView) v.findViewById(R.id.edtComentarios)).setText(comentario);
	}

	@Test
	public void venderTuAutoEnviaLaSolicitudYCierraLaPantalla() {
		opcion(R.id.llOpcionVendemos);
		VendemosTuAuto v = Pantallas.siguiente(acciones);
		llenar(v, "Ana Pérez", "ana@correo.cl", "912345678", "Corolla 2015, único dueño");
		shadowOf(v.findViewById(R.id.btnPedirVenta)).checkedPerformClick();
		// Sending first shows a ProgressDialog, so the condition holds once the latest alert
		// dialog is something else, the result dialog.
		Pantallas.esperar(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog exito = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(v.getString(R.string.CONSIGNACION_ENVIO_TITLE_EXITO), shadowOf(exito).getTitle().toString());
		assertEquals(v.getString(R.string.CONSIGNACION_ENVIO_MSG_EXITO), shadowOf(exito).getMessage().toString());
		exito.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs whatever the OK press posted to the main looper before the screen is checked for
		// finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(v.isFinishing());
	}

	@Test
	public void elContadorSigueAlComentarioYCadaDatoQueFaltaTieneSuMensaje() {
		// Built on its own rather than from the home screen, because only the form's own checks
		// are tested here.
		VendemosTuAuto v = Robolectric.buildActivity(VendemosTuAuto.class).setup().get();
		TextView quedan = (TextView) v.findViewById(R.id.txtDisponibles);
		Button enviar = (Button) v.findViewById(R.id.btnPedirVenta);
		// With an empty comment, 1000 characters remain and the send button starts disabled.
		assertEquals("1000", quedan.getText().toString());
		assertFalse(enviar.isEnabled());
		// new char[1001] holds 1001 '\0' characters, each replaced by 'x'. 1000 - 1001 gives -1,
		// which is shown in red while the button stays disabled.
		llenar(v, "Ana", "ana@correo.cl", "912345678", new String(new char[1001]).replace('\0', 'x'));
		assertEquals("-1", quedan.getText().toString());
		assertEquals(Color.RED, quedan.getCurrentTextColor());
		assertFalse(enviar.isEnabled());
		((TextView) v.findViewById(R.id.edtComentarios)).setText("Hola");
		// "Hola" has 4 characters, so 1000 - 4 = 996, shown in white, and the button is enabled
		// again.
		assertEquals("996", quedan.getText().toString());
		assertEquals(Color.WHITE, quedan.getCurrentTextColor());
		assertTrue(enviar.isEnabled());

		// Each row holds name, e-mail, phone, then the expected toast: an e-mail with no dot after
		// the domain, an 8-digit phone, and an empty name.
		String[][] casos = { { "Ana", "ana@correo", "912345678", v.getString(R.string.PERFIL_ERROR_CORREO_MUSTBEVALID) },
				{ "Ana", "ana@correo.cl", "91234567", v.getString(R.string.PERFIL_ERROR_FONO) },
				{ "", "ana@correo.cl", "912345678", v.getString(R.string.PERFIL_ERROR_NOCOMMENTS_ALL_YOUR_FIELDS_ARE_BELONG_TO_US) } };
		for (String[] c : casos) {
			// Every case rewrites all four fields, so a field broken in one case is set right
			// again in the next.
			llenar(v, c[0], c[1], c[2], "Hola");
			shadowOf(enviar).checkedPerformClick();
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		assertNull(ShadowDialog.getLatestDialog()); // nothing was sent
	}

	@Test
	public void acercaDeMuestraLaVersionYLaPagina() {
		opcion(R.id.llOpcionAcerca);
		AcercaDe a = Pantallas.siguiente(acciones);
		assertEquals("Versión 1.0", ((TextView) a.findViewById(R.id.txtVersion)).getText().toString());
		assertEquals("file:///android_asset/acerca.html", pagina((WebView) a.findViewById(R.id.wvAcerca)));
	}

	@Test
	public void ayudaMuestraSuPagina() {
		opcion(R.id.llOpcionAyuda);
		Ayuda a = Pantallas.siguiente(acciones);
		assertEquals("file:///android_asset/ayuda.html", pagina((WebView) a.findViewById(R.id.wvAyuda)));
	}

	/** The terms the caller opened for a result: accepted or rejected, and their result handed back. */
	static void condiciones(Activity llamador, boolean acepta) {
		Intent pedido = shadowOf(llamador).getNextStartedActivity(); // receiveResult finds it among those for a result
		Condiciones c = (Condiciones) Pantallas.abrir(pedido);
		assertEquals("file:///android_asset/condiciones.html", pagina((WebView) c.findViewById(R.id.wvwCondiciones)));
		shadowOf(c.findViewById(acepta ? R.id.btnSi : R.id.btnNo)).checkedPerformClick();
		assertTrue(c.isFinishing());
		assertEquals(acepta ? Activity.RESULT_OK : Activity.RESULT_CANCELED, shadowOf(c).getResultCode());
		// The assertions after each call check what the caller did with the result it was handed
		// back.
		Pantallas.devolver(llamador, pedido, c);
	}

	/**
	 * Reads the flag from the "Acciones" preferences. An empty string means it was never accepted;
	 * the tests expect "s" after an accept.
	 */
	String aceptacion() {
		return acciones.getSharedPreferences("Acciones", Context.MODE_PRIVATE).getString("CONDICIONES_ACEPTADAS", "");
	}

	@Test
	public void lasCondicionesSeGuardanSoloAlAceptarlas() {
		opcion(R.id.llOpcionPublicar);
		// Rejecting must leave the flag empty and start no further screen.
		condiciones(acciones, false);
		assertEquals("", aceptacion());
		assertNull(shadowOf(acciones).getNextStartedActivity());
		opcion(R.id.llOpcionPublicar);
		condiciones(acciones, true);
		assertEquals("s", aceptacion());
		// Accepting from the home screen stores "s" and opens Ingreso.
		assertEquals(Ingreso.class.getName(), shadowOf(acciones).getNextStartedActivity().getComponent().getClassName());

		// commit() writes synchronously, so the cleared flag is in place before Ingreso is built.
		// The second half then checks the same rule through Ingreso's register button.
		acciones.getSharedPreferences("Acciones", Context.MODE_PRIVATE).edit().clear().commit();
		Ingreso ingreso = Robolectric.buildActivity(Ingreso.class).setup().get();
		ArrayList<View> registrarme = new ArrayList<View>();
		// The register button is found by its visible text "Registrarme" rather than by an id, and
		// the first match is the one clicked.
		ingreso.getWindow().getDecorView().findViewsWithText(registrarme, "Registrarme", View.FIND_VIEWS_WITH_TEXT);
		shadowOf(registrarme.get(0)).checkedPerformClick();
		condiciones(ingreso, false);
		assertEquals("", aceptacion());
		assertNull(shadowOf(ingreso).getNextStartedActivity());
		shadowOf(registrarme.get(0)).checkedPerformClick();
		condiciones(ingreso, true);
		assertEquals("s", aceptacion());
		assertEquals(Registrarse.class.getName(), shadowOf(ingreso).getNextStartedActivity().getComponent().getClassName());
	}
}
