/*
 * Drives the account screens through their views under Robolectric: log in, registration behind
 * the conditions screen, password reset, the profile and its three edit modes. Each test clicks,
 * then polls with Pantallas.esperar for the asynchronous outcome (a toast, a result popup, a
 * finishing screen or a view's text) rather than running tasks itself. The outcome of a session is
 * read from the static user and owner held by SemiNuevoApp, and clearing those statics plays a
 * restart that Inicio must recover from. The @After wait on the AsyncTask pool keeps one test's
 * late answers out of the next.
 */
package com.telbevex.seminuevos.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telbevex.seminuevo.R;
import com.telbevex.seminuevo.app.SemiNuevoApp;
import com.telbevex.seminuevos.core.Region;
import com.telbevex.seminuevos.data.USUARIOS;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import backend.Servidor;

/** Account: log in, register, reset the password, profile and its modification, through the screens. */
@RunWith(RobolectricTestRunner.class)
public class CuentaTest {

	/**
	 * Each test then creates the users it needs itself, through registrar or Pantallas.sesion,
	 * before touching a screen.
	 */
	@Before
	public void backend() {
		Pantallas.limpiar();
	}

	/** No task of this test may answer into the next one (its windows are gone by then). */
	@After
	public void alTerminar() {
		sinTareasEnCurso();
	}

	/** Waits until no AsyncTask is left running (a screen's progress dialog blocks the user till then). */
	static void sinTareasEnCurso() {
		// The cast exposes the active count, the queue and the running total of submitted tasks,
		// which the plain Executor type hides.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// A one-element array lets the lambda keep the previous poll's task count; starting at -1
		// means the first poll can never count as idle.
		long[] antes = { -1 };
		Pantallas.esperar(() -> {
			long n = pool.getTaskCount();
			// Idle needs an empty pool on two polls in a row with no new submission between them.
			// With counts 4 then 4 and nothing active, the wait ends. With 4 then 5, a task just
			// ran and may have queued another, so it polls again.
			boolean quieto = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && n == antes[0];
			antes[0] = n;
			return quieto;
		});
	}

	// ------------------------------------------------------------------ helpers

	static String s(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static void escribir(Activity a, int id, String texto) {
		((TextView) a.findViewById(id)).setText(texto);
	}

	static String texto(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks the view with that id, or else the first view showing that text. */
	static void pulsar(Activity a, Object vista) {
		// An Integer is taken as a view id; anything else must be a String, or the cast below
		// throws.
		if (vista instanceof Integer) {
			a.findViewById((Integer) vista).performClick();
			return;
		}
		ArrayList<View> vs = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches a case-insensitive substring of the rendered text, so a
		// short label such as "Olvidaste" finds a longer button text. If no view matches, get(0)
		// throws and fails the test.
		a.getWindow().getDecorView().findViewsWithText(vs, (String) vista, View.FIND_VIEWS_WITH_TEXT);
		vs.get(0).performClick();
	}

	/** Clicks and waits for the toast that follows; returns its text. */
	static String aviso(Activity a, Object vista) {
		// Resetting first means a toast left over from an earlier click cannot end the wait; only
		// a toast raised after this click can.
		ShadowToast.reset();
		pulsar(a, vista);
		Pantallas.esperar(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The result popup once the task has answered (the progress dialog is also an AlertDialog). */
	static AlertDialog dialogo() {
		// A one-element array so the polling lambda can hand the dialog it saw back to the caller.
		AlertDialog[] d = new AlertDialog[1];
		// While the task runs, the latest dialog is the ProgressDialog, so the wait keeps polling
		// past it, and past any dismissed dialog, until the answer's popup is actually showing.
		Pantallas.esperar(() -> (d[0] = ShadowAlertDialog.getLatestAlertDialog()) != null
				&& !(d[0] instanceof ProgressDialog) && d[0].isShowing());
		return d[0];
	}

	static void aceptar(AlertDialog d) {
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The condition is already true, so the call serves only for what Pantallas.esperar does
		// on a pass; callers assert isFinishing right after.
		Pantallas.esperar(() -> true);
	}

	static String mensaje(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	static void registrar(String nombre) {
		// Goes straight through USUARIOS, skipping the screens. The password is "clave-" plus the
		// name and the e-mail is the name at correo.cl; later tests type exactly these. The
		// profile test expects region 13 to show as selected.
		new USUARIOS(RuntimeEnvironment.getApplication()).doRegistrar(nombre, "clave-" + nombre, nombre + "@correo.cl",
				"12345678-5", "912345678", "Nombre " + nombre, "Apellido", "Alameda", 100, "", 13, 19);
	}

	static void ingresar(Ingreso ingreso, String usuario, String clave, boolean recordar) {
		escribir(ingreso, R.id.edtUsuario, usuario);
		escribir(ingreso, R.id.edtClave, clave);
		// A click toggles the box, so it is clicked once, and only when remembering is wanted.
		if (recordar)
			pulsar(ingreso, R.id.chbRecordar);
		pulsar(ingreso, R.id.btnIniciar);
	}

	/** The started activity a screen asked a result of, opened, with its request code checked. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T pedida(Activity a, int codigo, IntentForResult[] pedido) {
		// Consumes the screen's next request for a result; the caller keeps pedido[0] so
		// Pantallas.devolver can hand the finished screen's result back under the same intent.
		pedido[0] = shadowOf(a).getNextStartedActivityForResult();
		assertNotNull(pedido[0]);
		assertEquals(codigo, pedido[0].requestCode);
		// The unchecked cast only fails where the caller first uses the screen as its expected
		// type.
		return (T) Pantallas.abrir(pedido[0].intent);
	}

	static int posRegion(int id) {
		List<Region> rs = SemiNuevoApp.getRegiones();
		// Spinner positions follow the order of SemiNuevoApp.getRegiones, so a region id's
		// position is its index there; an id not in the list fails the test.
		for (int i = 0; i < rs.size(); i++)
			if (rs.get(i).getRegionId() == id)
				return i;
		throw new AssertionError("región " + id);
	}

	static void llenarRegistro(Registrarse r, String usuario) {
		escribir(r, R.id.edtUsuario, usuario);
		escribir(r, R.id.edtClave, "secreta");
		escribir(r, R.id.edtConfirmar, "secreta");
		escribir(r, R.id.edtRUT, "11111111-1");
		escribir(r, R.id.edtNombres, "Rosa");
		escribir(r, R.id.edtApellidos, "Pérez");
		escribir(r, R.id.edtCorreo, usuario + "@correo.cl");
		escribir(r, R.id.edtTelefono, "987654321");
		escribir(r, R.id.edtCalle, "Providencia");
		escribir(r, R.id.edtNumero, "1234");
		((Spinner) r.findViewById(R.id.spnRegion)).setSelection(posRegion(5));
		// Changing the region empties the commune field; waiting for that empty text keeps it from
		// wiping the commune written next.
		Pantallas.esperar(() -> ((TextView) r.findViewById(R.id.actvComunas)).getText().length() == 0);
		escribir(r, R.id.actvComunas, "Viña del Mar");
	}

	/**
	 * Saves and turns the phone before the answer: the account takes the change, and the answer opens no
	 * dialog on the destroyed screen's window (a phone throws there).
	 */
	static void girarAlGuardar(ActivityController<? extends Activity> c, String usuario, String clave) {
		pulsar(c.get(), R.id.btnGuardar);
		// Recreation destroys the screen while the save task is still in flight, as a rotation
		// would.
		c.recreate();
		// Only after the task has finished can the login below see the saved change.
		sinTareasEnCurso();
		assertNotNull(new USUARIOS(c.get()).doLogin(usuario, clave));
		// The progress dialog still being the latest one shows the answer raised no popup after
		// the recreation.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
	}

	// ------------------------------------------------------------------ Ingreso

	@Test
	public void ingresoDesdeElMenuVuelveAlPerfilYConRecordarSobreviveUnReinicio() {
		registrar("ana");
		Acciones acciones = Robolectric.buildActivity(Acciones.class).setup().get();
		ListView lv = (ListView) acciones.findViewById(R.id.lvAcciones);
		View perfil = null;
		// Rows are built one by one until one has its profile option visible. The loop has no
		// upper bound, so a list without that option ends in an exception from the adapter.
		for (int i = 0; perfil == null; i++) {
			View v = lv.getAdapter().getView(i, null, lv).findViewById(R.id.llOpcionPerfil);
			if (v.getVisibility() == View.VISIBLE)
				perfil = v;
		}
		perfil.performClick();
		IntentForResult[] pedido = new IntentForResult[1];
		// With nobody logged in, the profile option asks for Ingreso under ACCION_PERFIL instead
		// of opening Perfil.
		Ingreso ingreso = pedida(acciones, SemiNuevosConsts.ACCION_PERFIL, pedido);

		ingresar(ingreso, "ana", "clave-ana", true);
		Pantallas.esperar(ingreso::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(ingreso).getResultCode());
		// Handing Ingreso's OK result back to Acciones is what makes it start Perfil next.
		Pantallas.devolver(acciones, pedido[0].intent, ingreso);
		Perfil p = Pantallas.siguiente(acciones);
		Pantallas.esperar(() -> texto(p, R.id.txtNombres).equals("Nombre ana"));
		assertEquals("ana", SemiNuevoApp.getUsuario().getUsuario());

		// restart: the statics go, Inicio reloads them from the preferences
		SemiNuevoApp.clearUsuario();
		SemiNuevoApp.clearPropietario();
		Pantallas.siguiente(Robolectric.buildActivity(Inicio.class).setup().get());
		sinTareasEnCurso(); // the start's download of the owner has answered
		// User and owner come back only because this login was made with recordar set; the next
		// test checks that without it they do not.
		assertEquals("ana", SemiNuevoApp.getUsuario().getUsuario());
		assertEquals("Nombre ana", SemiNuevoApp.getPropietario().getNombres());
	}

	@Test
	public void ingresoPideAmbosCamposRechazaLaClaveMalaYSinRecordarNoSobrevive() {
		registrar("ana");
		Ingreso ingreso = Robolectric.buildActivity(Ingreso.class).setup().get();
		// An empty form and one with only the user filled both give the same required-fields
		// toast.
		assertEquals(s(R.string.MSG_USERPASS_REQUIRED), aviso(ingreso, R.id.btnIniciar));
		escribir(ingreso, R.id.edtUsuario, "ana");
		assertEquals(s(R.string.MSG_USERPASS_REQUIRED), aviso(ingreso, R.id.btnIniciar));
		escribir(ingreso, R.id.edtClave, "otra");
		// A wrong password gives the session error, and the screen neither finishes nor sets a
		// user.
		assertEquals(s(R.string.MSG_ERROR_SESION), aviso(ingreso, R.id.btnIniciar));
		assertFalse(ingreso.isFinishing());
		assertNull(SemiNuevoApp.getUsuario());

		ingresar(ingreso, "ana", "clave-ana", false);
		Pantallas.esperar(ingreso::isFinishing);
		assertEquals("ana", SemiNuevoApp.getUsuario().getUsuario());
		// a wrong password fails even while an earlier session's user is still held
		Ingreso otro = Robolectric.buildActivity(Ingreso.class).setup().get();
		escribir(otro, R.id.edtUsuario, "ana");
		escribir(otro, R.id.edtClave, "otra");
		assertEquals(s(R.string.MSG_ERROR_SESION), aviso(otro, R.id.btnIniciar));
		assertFalse(otro.isFinishing());
		SemiNuevoApp.clearUsuario();
		SemiNuevoApp.clearPropietario();
		// With recordar off, the simulated restart leaves both user and owner null.
		Pantallas.siguiente(Robolectric.buildActivity(Inicio.class).setup().get());
		assertNull(SemiNuevoApp.getUsuario());
		assertNull(SemiNuevoApp.getPropietario());
	}

	// ------------------------------------------------------------------ Registrarse

	@Test
	public void registroTrasLasCondicionesCreaLaCuentaConLaQueSeIngresa() {
		Ingreso ingreso = Robolectric.buildActivity(Ingreso.class).setup().get();
		// The register button is found by its text. Registration first opens the conditions
		// screen, and accepting there with btnSi and returning that result to Ingreso is what
		// opens Registrarse.
		pulsar(ingreso, "Registrarme");
		IntentForResult[] pedido = new IntentForResult[1];
		Condiciones c = pedida(ingreso, Ingreso.ACCION_CONDICIONES, pedido);
		pulsar(c, R.id.btnSi);
		Pantallas.devolver(ingreso, pedido[0].intent, c);
		Registrarse r = Pantallas.siguiente(ingreso);

		llenarRegistro(r, "rosa");
		pulsar(r, R.id.btnGuardar);
		AlertDialog d = dialogo();
		assertEquals(s(R.string.POPUP_REGISTRO_MSG_EXITO), mensaje(d));
		aceptar(d);
		assertTrue(r.isFinishing());

		// Ingreso stayed open under the registration screen, so the new account is used on it
		// directly.
		ingresar(ingreso, "rosa", "secreta", false);
		Pantallas.esperar(ingreso::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(ingreso).getResultCode());
		assertEquals("Rosa", SemiNuevoApp.getPropietario().getNombres());
	}

	@Test
	public void registroMuestraElMensajeDeCadaRevisionYElDelServidor() {
		// Registering the same name beforehand means that once every local check passes, the
		// server itself rejects the duplicate.
		registrar("ana");
		Registrarse r = Robolectric.buildActivity(Registrarse.class).setup().get();
		llenarRegistro(r, "ana");
		// Each bad value is set, its toast checked, then put right, so every toast comes from one
		// field. A RUT with no hyphen part and one with two characters after the hyphen both give
		// the same message.
		escribir(r, R.id.edtRUT, "11111111");
		assertEquals(s(R.string.PERFIL_ERROR_RUTNEEDDV), aviso(r, R.id.btnGuardar));
		escribir(r, R.id.edtRUT, "11111111-12");
		assertEquals(s(R.string.PERFIL_ERROR_RUTNEEDDV), aviso(r, R.id.btnGuardar));
		escribir(r, R.id.edtRUT, "11111111-1");
		escribir(r, R.id.edtCorreo, "ana.correo.cl");
		assertEquals(s(R.string.PERFIL_ERROR_CORREO_MUSTBEVALID), aviso(r, R.id.btnGuardar));
		escribir(r, R.id.edtCorreo, "otra@correo.cl");
		// Santiago is refused with the region llenarRegistro selected, while Viña del Mar is
		// accepted.
		escribir(r, R.id.actvComunas, "Santiago");
		assertEquals(s(R.string.PERFIL_ERROR_COMUNA), aviso(r, R.id.btnGuardar));
		escribir(r, R.id.actvComunas, "Viña del Mar");
		// Eight digits are refused and nine accepted.
		escribir(r, R.id.edtTelefono, "98765432");
		assertEquals(s(R.string.PERFIL_ERROR_FONO), aviso(r, R.id.btnGuardar));
		escribir(r, R.id.edtTelefono, "987654321");
		escribir(r, R.id.edtCalle, "");
		assertEquals(s(R.string.PERFIL_ERROR_ALL_YOUR_FIELDS_ARE_BELONG_TO_US), aviso(r, R.id.btnGuardar));
		escribir(r, R.id.edtCalle, "Providencia");
		// A street number with letters gives the same generic message as an empty street.
		escribir(r, R.id.edtNumero, "12 B");
		assertEquals(s(R.string.PERFIL_ERROR_ALL_YOUR_FIELDS_ARE_BELONG_TO_US), aviso(r, R.id.btnGuardar));
		escribir(r, R.id.edtNumero, "1234");
		escribir(r, R.id.edtConfirmar, "secreto");
		assertEquals(s(R.string.PERFIL_ERROR_PASS_NOTMATCH), aviso(r, R.id.btnGuardar));
		escribir(r, R.id.edtConfirmar, "secreta");

		pulsar(r, R.id.btnGuardar);
		AlertDialog d = dialogo();
		// The server's own text reaches the popup unchanged, and dismissing it leaves the form
		// open to correct.
		assertEquals("El usuario ana ya existe", mensaje(d));
		aceptar(d);
		assertFalse(r.isFinishing());
	}

	@Test
	public void registroGiradoMientrasSeEnviaNoSeCae() {
		ActivityController<Registrarse> c = Robolectric.buildActivity(Registrarse.class).setup();
		llenarRegistro(c.get(), "rosa");
		girarAlGuardar(c, "rosa", "secreta");
	}

	// ------------------------------------------------------------------ Reiniciar

	@Test
	public void reiniciarConUsuarioYCorreoConfirmaYVuelve() {
		registrar("ana");
		Ingreso ingreso = Robolectric.buildActivity(Ingreso.class).setup().get();
		// Found by text, like the register button; the reset screen opens with a plain start, not
		// for a result.
		pulsar(ingreso, "Olvidaste");
		Reiniciar r = Pantallas.siguiente(ingreso);
		escribir(r, R.id.edtUsuario, "ana");
		escribir(r, R.id.edtCorreo, "ana@correo.cl");
		pulsar(r, R.id.btnIniciar);
		AlertDialog d = dialogo();
		assertEquals(s(R.string.POPUP_REINICIO_MSG), mensaje(d));
		aceptar(d);
		assertTrue(r.isFinishing());
		// After the reset, the registered password no longer logs in.
		assertNull(new USUARIOS(r).doLogin("ana", "clave-ana"));
	}

	@Test
	public void reiniciarPideAmbosCamposYRechazaUnParDesconocido() {
		registrar("ana");
		Reiniciar r = Robolectric.buildActivity(Reiniciar.class).setup().get();
		escribir(r, R.id.edtUsuario, "ana");
		// With only the user filled in, the reset asks for both fields; a known user paired with a
		// different e-mail is refused by the server.
		assertEquals(s(R.string.USER_AND_MAIL_REQUIRED), aviso(r, R.id.btnIniciar));
		escribir(r, R.id.edtCorreo, "otra@correo.cl");
		assertEquals(s(R.string.MSG_ERROR_REINICIO_NOTPOSSIBLE), aviso(r, R.id.btnIniciar));
		assertFalse(r.isFinishing());
	}

	// ------------------------------------------------------------------ Perfil

	static Perfil perfil(String nombre) {
		// Pantallas.sesion logs in beforehand; the wait on the name is needed because Perfil shows
		// the owner's data only after a later load.
		Pantallas.sesion(nombre);
		Perfil p = Robolectric.buildActivity(Perfil.class).setup().get();
		Pantallas.esperar(() -> texto(p, R.id.txtNombres).equals("Nombre " + nombre));
		return p;
	}

	@Test
	public void perfilMuestraElNombreAbreSusPantallasYCierraLaSesion() {
		Perfil p = perfil("ana");
		assertEquals("Apellido", texto(p, R.id.txtApellidos));
		// Each pair is a button, given by id or by label text, and the activity it must start.
		// getNextStartedActivity consumes the intent, so each check sees only its own click.
		Object[][] botones = { { R.id.btnModificar, PerfilModificar.class }, { R.id.btnVehiculos, Publicadas.class },
				{ "Ayuda", Ayuda.class }, { "Acerca de", AcercaDe.class } };
		for (Object[] b : botones) {
			pulsar(p, b[0]);
			assertEquals(((Class<?>) b[1]).getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		}

		shadowOf(p).clickMenuItem(R.id.action_desloguear);
		AlertDialog d = dialogo();
		assertEquals(s(R.string.CERRARSESION_MSG), mensaje(d));
		// The negative button keeps the session, so the user is still held until the second,
		// accepted logout.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertNotNull(SemiNuevoApp.getUsuario());
		shadowOf(p).clickMenuItem(R.id.action_desloguear);
		aceptar(dialogo());
		assertTrue(p.isFinishing());
		assertNull(SemiNuevoApp.getUsuario());
		assertNull(SemiNuevoApp.getPropietario());
	}

	// ------------------------------------------------------------------ PerfilModificar

	/** Opens PerfilModificar from Perfil and waits until the address has loaded (save enabled). */
	static PerfilModificar modificar(Perfil p, IntentForResult[] pedido) {
		// Perfil's own tasks are let finish first, so their answers do not interleave with the
		// edit screen's loading.
		sinTareasEnCurso();
		pulsar(p, R.id.btnModificar);
		// Perfil asks for PerfilModificar with request code 0.
		PerfilModificar m = pedida(p, 0, pedido);
		Pantallas.esperar(() -> m.findViewById(R.id.btnGuardar).isEnabled());
		return m;
	}

	/** Saves, accepts the success popup and hands the result to Perfil. */
	static void guardar(Perfil p, IntentForResult pedido, PerfilModificar m) {
		pulsar(m, R.id.btnGuardar);
		AlertDialog d = dialogo();
		assertEquals(s(R.string.POPUP_ACTUALIZACION_MSG_EXITO), mensaje(d));
		aceptar(d);
		assertTrue(m.isFinishing());
		Pantallas.devolver(p, pedido.intent, m);
	}

	@Test
	public void modificarPerfilCargaLosDatosYGuardaCadaModo() {
		Perfil p = perfil("ana");
		IntentForResult[] pedido = new IntentForResult[1];
		PerfilModificar m = modificar(p, pedido);
		assertEquals("ana", texto(m, R.id.edtUsuario));
		assertEquals("ana@correo.cl", texto(m, R.id.edtCorreo));
		assertEquals("12345678-5", texto(m, R.id.edtRUT));
		assertEquals("912345678", texto(m, R.id.edtTelefono));
		assertEquals("Alameda", texto(m, R.id.edtCalle));
		assertEquals("100", texto(m, R.id.edtNumero));
		assertEquals("Santiago", texto(m, R.id.actvComunas));
		// The fields show the data given to registrar, including region 13's spinner position.
		assertEquals(posRegion(13), ((Spinner) m.findViewById(R.id.spnRegion)).getSelectedItemPosition());

		escribir(m, R.id.edtNombres, "Ana María");
		escribir(m, R.id.edtApellidos, "Soto");
		// The parking field is checked after the next opening to show it was saved.
		escribir(m, R.id.edtEstacionamiento, "Depto 21");
		guardar(p, pedido[0], m);
		Pantallas.esperar(() -> texto(p, R.id.txtNombres).equals("Ana María"));
		assertEquals("Soto", texto(p, R.id.txtApellidos));

		m = modificar(p, pedido);
		assertEquals("Depto 21", texto(m, R.id.edtEstacionamiento));
		// E-mail mode hides the name rows and needs the current password with the new address.
		pulsar(m, R.id.rbCorreo);
		assertEquals(View.GONE, m.findViewById(R.id.tblrNombres).getVisibility());
		escribir(m, R.id.edtClave, "clave-ana");
		escribir(m, R.id.edtCorreo, "ana@nuevo.cl");
		guardar(p, pedido[0], m);
		m = modificar(p, pedido);
		assertEquals("ana@nuevo.cl", texto(m, R.id.edtCorreo));

		pulsar(m, R.id.rbClave);
		// Password mode shows the confirmation row; a successful change updates the held user and
		// the stored account.
		assertEquals(View.VISIBLE, m.findViewById(R.id.tblrPassC).getVisibility());
		escribir(m, R.id.edtClave, "nueva");
		escribir(m, R.id.edtConfirmar, "nueva");
		guardar(p, pedido[0], m);
		assertEquals("nueva", SemiNuevoApp.getUsuario().getClave());
		assertNotNull(new USUARIOS(p).doLogin("ana", "nueva"));
	}

	@Test
	public void modificarPerfilMuestraElMensajeDeCadaRevisionYElFallo() {
		Perfil p = perfil("ana");
		PerfilModificar m = modificar(p, new IntentForResult[1]);
		escribir(m, R.id.actvComunas, "Narnia");
		assertEquals(s(R.string.PERFIL_ERROR_COMUNA), aviso(m, R.id.btnGuardar));
		escribir(m, R.id.actvComunas, "Santiago");
		escribir(m, R.id.edtNombres, "");
		assertEquals(s(R.string.PERFIL_ERROR_ALL_YOUR_FIELDS_ARE_BELONG_TO_US), aviso(m, R.id.btnGuardar));
		escribir(m, R.id.edtNombres, "Ana");
		// Here a RUT without its check part gives PERFIL_ERROR_RUT, not the registration screen's
		// PERFIL_ERROR_RUTNEEDDV; a two-character check part fails as well.
		escribir(m, R.id.edtRUT, "12345678");
		assertEquals(s(R.string.PERFIL_ERROR_RUT), aviso(m, R.id.btnGuardar));
		escribir(m, R.id.edtRUT, "12345678-55");
		assertEquals(s(R.string.PERFIL_ERROR_RUT), aviso(m, R.id.btnGuardar));
		escribir(m, R.id.edtRUT, "12345678-5");
		escribir(m, R.id.edtTelefono, "91234567");
		assertEquals(s(R.string.PERFIL_ERROR_FONO), aviso(m, R.id.btnGuardar));

		pulsar(m, R.id.rbCorreo);
		escribir(m, R.id.edtCorreo, "ana@nuevo.cl");
		assertEquals(s(R.string.PERFIL_ERROR_PASS_REQUIRED), aviso(m, R.id.btnGuardar));
		escribir(m, R.id.edtClave, "clave-ana");
		// An address differing only in letter case from the stored one counts as unchanged.
		escribir(m, R.id.edtCorreo, "ANA@correo.cl");
		assertEquals(s(R.string.PERFIL_ERROR_CORREO_UNCHANGEDEMPTY), aviso(m, R.id.btnGuardar));
		escribir(m, R.id.edtCorreo, "ana@nuevo.cl");
		// A wrong current password passes every local check and fails only on the server; the held
		// user keeps the old e-mail.
		escribir(m, R.id.edtClave, "mala");
		pulsar(m, R.id.btnGuardar);
		AlertDialog d = dialogo();
		assertEquals(s(R.string.POPUP_ACTUALIZACION_MSG_FAIL), mensaje(d));
		aceptar(d);
		assertFalse(m.isFinishing());
		assertEquals("ana@correo.cl", SemiNuevoApp.getUsuario().getCorreo());

		pulsar(m, R.id.rbClave);
		// A lone space counts as an empty password.
		escribir(m, R.id.edtClave, " ");
		assertEquals(s(R.string.PERFIL_ERROR_PASS_NOTEMPTY), aviso(m, R.id.btnGuardar));
		escribir(m, R.id.edtClave, "nueva");
		escribir(m, R.id.edtConfirmar, "nueve");
		assertEquals(s(R.string.PERFIL_ERROR_PASS_NOTMATCH), aviso(m, R.id.btnGuardar));
	}

	@Test
	public void modificarPerfilSinLaDireccionDejaGuardar() {
		Perfil p = perfil("ana");
		// With Servidor stopped the address load fails, yet the progress bar goes away and saving
		// stays enabled.
		Servidor.detener();
		pulsar(p, R.id.btnModificar);
		PerfilModificar m = pedida(p, 0, new IntentForResult[1]);
		Pantallas.esperar(() -> m.findViewById(R.id.pbDir).getVisibility() == View.GONE);
		assertTrue(m.findViewById(R.id.btnGuardar).isEnabled());
	}

	@Test
	public void modificarPerfilGiradoMientrasGuardaNoSeCae() {
		Pantallas.sesion("ana");
		// Built directly, with no Perfil underneath to return a result to.
		ActivityController<PerfilModificar> c = Robolectric.buildActivity(PerfilModificar.class).setup();
		Pantallas.esperar(() -> c.get().findViewById(R.id.btnGuardar).isEnabled());
		pulsar(c.get(), R.id.rbClave);
		escribir(c.get(), R.id.edtClave, "nueva");
		escribir(c.get(), R.id.edtConfirmar, "nueva");
		girarAlGuardar(c, "ana", "nueva");
	}

	@Test
	public void modificarPerfilGuardaElModoPedidoAunqueSeCambieAntesDeLaRespuesta() throws InterruptedException {
		Perfil p = perfil("ana");
		PerfilModificar m = modificar(p, new IntentForResult[1]);
		pulsar(m, R.id.rbCorreo);
		escribir(m, R.id.edtClave, "clave-ana");
		escribir(m, R.id.edtCorreo, "ana@nuevo.cl");
		List<Runnable> retenidas = new ArrayList<Runnable>();
		// The save task is held in a list instead of being run, so the mode can be changed before
		// any answer arrives.
		ShadowPausedAsyncTask.overrideExecutor(retenidas::add);
		pulsar(m, R.id.btnGuardar);
		// Later tasks go back to the normal executor; only the save stays held.
		ShadowPausedAsyncTask.reset();
		// the progress dialog can be cancelled: the user goes back to "Mis datos" before the answer
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		pulsar(m, R.id.rbDatos);
		// Running the held task on a plain thread and joining it finishes its background work
		// before the popup is awaited.
		Thread t = new Thread(retenidas.get(0));
		t.start();
		t.join();
		aceptar(dialogo());
		// The new e-mail is saved even though the screen was switched back to the data mode before
		// the answer.
		assertEquals("ana@nuevo.cl", SemiNuevoApp.getUsuario().getCorreo());
	}
}
