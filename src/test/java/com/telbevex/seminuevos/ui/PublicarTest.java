/*
 * UI tests for publishing and managing vehicle listings. They start from the Acciones home screen
 * and go through Condiciones, Publicar, Perfil, Publicadas, Favoritos and BusquedaDetalle, then
 * check the backend through PUBLICACIONES. Each test resets the backend, logs in with
 * Pantallas.sesion, may seed listings directly with sembrar, and then clicks through the screens
 * while Pantallas.esperar drains the looper. The Medios provider answers the app's media-store
 * requests, so the camera and gallery flows resolve to real JPEG files. Their solid colours are
 * later read back from the served images to show which photo ended up where.
 */
package com.telbevex.seminuevos.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telbevex.seminuevo.R;
import com.telbevex.seminuevos.core.*;
import com.telbevex.seminuevos.data.PUBLICACIONES;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.NumberFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Servidor;

/** Publish a car (create, price suggestion, edit), my publications and favourites, from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class PublicarTest {
	/**
	 * Brand and model ids used for seeded vehicles and search filters; they must match what the
	 * form's brand spinner and model box list.
	 */
	static final int TOYOTA = 5, YARIS = 13, COROLLA = 14;
	/**
	 * Data-layer client used to seed listings and to read back what the screens saved.
	 */
	PUBLICACIONES pubs = new PUBLICACIONES();
	Medios medios;

	@Before
	public void backend() {
		Pantallas.limpiar();
		// Registers Medios under the authority media, so the content URIs that uri() builds
		// resolve to this provider.
		medios = Robolectric.setupContentProvider(Medios.class, "media");
	}

	/** The host's media store: where the camera writes (scan_file of EXTRA_OUTPUT) and the file of a picked image. */
	public static class Medios extends ContentProvider {
		/**
		 * The number at the end of a URI is one more than the file's index here; files are only
		 * appended, so URIs handed out earlier stay valid.
		 */
		final List<File> archivos = new ArrayList<File>();
		/**
		 * The first file registered gets a URI ending in /1, the second one ending in /2, and so
		 * on.
		 */
		Uri uri(File f) { archivos.add(f); return Uri.parse("content://media/external/images/media/" + archivos.size()); }
		File archivo(Uri u) { return archivos.get(Integer.parseInt(u.getLastPathSegment()) - 1); }
		/**
		 * The method name is ignored: any call registers the path passed in arg and returns its
		 * new URI under EXTRA_STREAM.
		 */
		@Override public Bundle call(String metodo, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, uri(new File(arg)));
			return b;
		}
		/**
		 * The single row holds only the file path picked by the URI's last segment, so the
		 * projection must have exactly one column or addRow throws.
		 */
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(p);
			c.addRow(new Object[] { archivo(u).getPath() });
			return c;
		}
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri u) { return "image/jpeg"; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	// ------------------------------------------------------------------ helpers

	static File foto(File f, int color) throws Exception {
		// Writes a 64x48 JPEG of one colour at quality 90; a uniform colour survives compression
		// closely enough for parecido to match it.
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	/** The colour in the middle of the picture the backend serves. */
	static int color(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			Bitmap b = BitmapFactory.decodeStream(in);
			// Samples the centre pixel, which for a picture of one colour is that colour even
			// after resizing into a thumbnail.
			return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		}
	}

	/** The colour in the middle of the thumbnail a photo button shows. */
	static int fondo(View boton) {
		// Casts the background to BitmapDrawable, so call this only once a photo's thumbnail is on
		// the button.
		Bitmap b = ((BitmapDrawable) boton.getBackground()).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/**
	 * Matches when the per-channel differences add up to less than 60, allowing for JPEG drift.
	 * Pure red against (250,8,4) differs by 5+8+4=17 and matches; red against green differs by
	 * 510.
	 */
	static boolean parecido(int esperado, int c) {
		return Math.abs(Color.red(esperado) - Color.red(c)) + Math.abs(Color.green(esperado) - Color.green(c))
				+ Math.abs(Color.blue(esperado) - Color.blue(c)) < 60;
	}

	/** A published car of the owner, with one photo per colour (the first one the cover), through the data layer. */
	Publicacion sembrar(PropietarioInfo pi, int modelo, int year, int precio, int... colores) throws Exception {
		// Seeds without the UI. It creates the listing, then for each colour writes img_n.jpg,
		// uploads it and registers it; photo 1 is flagged S and the rest N. Finally it switches
		// the listing to PUB.
		Vehiculo v = Pantallas.vehiculo(TOYOTA, modelo, year, precio);
		Publicacion p = pubs.crear(v, pi, null);
		for (int i = 1; i <= colores.length; i++) {
			File f = foto(new File(RuntimeEnvironment.getApplication().getCacheDir(), "img_" + i + ".jpg"), colores[i - 1]);
			// The upload must succeed before the photo's registration is recorded with the same
			// position and total count.
			assertTrue(pubs.uploadFoto(p, i == 1 ? "S" : "N", i, colores.length, i, null, "C", f.getPath()));
			pubs.registrarFoto(p, i == 1 ? "S" : "N", i, colores.length, i, null, "C");
		}
		assertTrue(pubs.cambiarEstado(p.getPublicacion_id(), "PUB"));
		return p;
	}

	static Acciones inicio() {
		// Opens the home screen directly, without going through Inicio.
		return Robolectric.buildActivity(Acciones.class).setup().get();
	}

	static void opcion(Acciones a, int id) {
		ListView lv = (ListView) a.findViewById(R.id.lvAcciones);
		// Inflates row 0 and clicks the given option inside it; performClick fires the listener
		// whether or not that view is visible.
		lv.getAdapter().getView(0, null, lv).findViewById(id).performClick();
	}

	/** Home → Publicar, accepting the terms the first time; returns the form once the brands are in. */
	static Publicar publicar(Acciones a) {
		opcion(a, R.id.llOpcionPublicar);
		Condiciones c = Pantallas.siguiente(a);
		c.findViewById(R.id.btnSi).performClick();
		// Robolectric does not route a child's result on its own, so the accepted terms are handed
		// back to Acciones here; Acciones can then start Publicar.
		Pantallas.devolver(a, shadowOf(a).getNextStartedActivityForResult().intent, c);
		Publicar p = Pantallas.siguiente(a);
		Pantallas.esperar(() -> p.btnGuardar.isEnabled());
		return p;
	}

	/** Home → Perfil → Mis publicaciones, loaded, with its help overlay dismissed. */
	static Publicadas publicadas(Acciones a) {
		opcion(a, R.id.llOpcionPerfil);
		Perfil perfil = Pantallas.siguiente(a);
		// as for a user, the profile's blocking dialog holds the screen until the owner is loaded
		Pantallas.esperar(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		perfil.findViewById(R.id.btnVehiculos).performClick();
		Publicadas pub = Pantallas.siguiente(perfil);
		Pantallas.esperar(() -> pub.lvResultados.isEnabled());
		// The help overlay may never have been created or may already be hidden; only one that is
		// showing gets dismissed.
		if (pub.sv != null && pub.sv.isShowing()) {
			pub.sv.findViewById(R.id.showcase_button).performClick();
			// Runs two seconds of posted work so the overlay is gone before any row is clicked.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		}
		return pub;
	}

	static void elegir(Spinner s, String texto) {
		// Compares items by exact, case-sensitive toString; the first match wins and no match
		// fails the test.
		for (int i = 0; i < s.getAdapter().getCount(); i++)
			if (s.getAdapter().getItem(i).toString().equals(texto)) {
				s.setSelection(i);
				return;
			}
		fail("No está " + texto);
	}

	/** Picks Toyota and waits for its models in the model box. */
	static void toyota(Publicar p) {
		elegir(p.spnMarca, "Toyota");
		// Requires exactly three models with the expected first entry, so a list that is still
		// loading or left from another brand is not taken as ready.
		Pantallas.esperar(() -> p.atvModelos.getAdapter() != null && p.atvModelos.getAdapter().getCount() == 3
				&& p.atvModelos.getAdapter().getItem(0).toString().equals("COROLLA"));
	}

	/** The dialog on screen, once the work behind a progress dialog is done. */
	static AlertDialog dialogo() {
		Pantallas.esperar(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// ProgressDialog is an AlertDialog, so it is excluded; this skips the busy indicator
			// and waits for the dialog that follows it.
			return d != null && d.isShowing() && !(d instanceof ProgressDialog);
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String mensaje() {
		AlertDialog d = dialogo();
		String m = shadowOf(d).getMessage().toString();
		// Dismissed so the next dialogo() call does not find this same dialog still showing.
		d.dismiss();
		return m;
	}

	static View boton(View v, String texto) {
		// Depth-first search for the first TextView, buttons included, whose text equals texto;
		// returns null when there is none.
		if (v instanceof TextView && texto.equals(((TextView) v).getText().toString())) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View b = boton(((ViewGroup) v).getChildAt(i), texto);
			if (b != null) return b;
		}
		return null;
	}

	/** The host's camera: writes a photo where the screen asked and answers for that request. */
	void camara(Publicar p, int color) throws Exception {
		// Item 0 of the photo-source dialog is the camera. Its capture intent must carry a Medios
		// URI in EXTRA_OUTPUT so that archivo can find the file to write.
		shadowOf(dialogo()).clickOnItem(0);
		Intent i = shadowOf(p).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, i.getAction());
		// The result carries no data, so the screen must read the photo from the location it set
		// in EXTRA_OUTPUT.
		foto(medios.archivo(i.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), color);
		shadowOf(p).receiveResult(i, Activity.RESULT_OK, null);
	}

	/** The host's gallery: the user picks an image; its content URI comes back for the screen's request. */
	void galeria(Publicar p, int color) throws Exception {
		shadowOf(dialogo()).clickOnItem(1);
		Intent i = shadowOf(p).getNextStartedActivityForResult().intent;
		// Item 1 opens a chooser that wraps the pick intent in EXTRA_INTENT. The chosen image goes
		// back as the result's data URI, which Medios.query resolves to galeria.jpg.
		assertEquals(Intent.ACTION_PICK, ((Intent) i.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		Uri elegida = medios.uri(foto(new File(p.getCacheDir(), "galeria.jpg"), color));
		shadowOf(p).receiveResult(i, Activity.RESULT_OK, new Intent().setData(elegida));
	}

	/** Long-press on a row and pick an item of its menu. */
	static void menu(ListView lv, int fila, int item) {
		// A ListView creates no child views until it is measured and laid out; a 480x800 size
		// makes getChildAt(fila) non-null for the rows used here.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 800);
		assertTrue(lv.getChildAt(fila).performLongClick());
		// Picks from the context dialog that the long press opened.
		shadowOf(dialogo()).clickOnItem(item);
	}

	static void guardar(Publicar p) {
		p.btnGuardar.performClick();
		AlertDialog d = dialogo();
		// Saving must first show the in-progress message; pressing OK and draining the looper must
		// then close the form.
		assertEquals(p.getString(R.string.POPUP_PUBL_ENPROGRESO_MSG), shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(p.isFinishing());
	}

	// ------------------------------------------------------------------ Publicar, Publicadas, Favoritos

	@Test
	public void publicarUnAutoConSusFotosLoMuestraEnLaBusquedaConLaPrimeraDePortada() throws Exception {
		Pantallas.sesion("ana");
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(-33.45);
		fix.setLongitude(-70.66);
		fix.setTime(System.currentTimeMillis());
		// This last known fix is what gets saved: its latitude -33.45 is checked on the listing
		// found later.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Publicar p = publicar(inicio());
		// With GPS disabled, checking the box warns and leaves it unchecked; GPS is then enabled
		// for the second attempt below.
		p.chbGeolocalizar.performClick(); // GPS apagado
		assertEquals(p.getString(R.string.POPUP_GPSINACTIVO_MSG), mensaje());
		assertFalse(p.chbGeolocalizar.isChecked());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		assertEquals(5, p.spnMarca.getCount());
		assertEquals("Sedán", p.spnCarrocerias.getAdapter().getItem(1).toString());
		toyota(p);
		p.atvModelos.setText("COROLLA");
		elegir(p.cbYear, "2015");
		elegir(p.spnCarrocerias, "Sedán");
		elegir(p.spnCombustible, "Diésel");
		p.edtKilometraje.setText("40000");
		p.edtPrecio.setText("8000000");
		// new char[1001] holds NUL characters, replaced by x. The counter shows -1 here and 989
		// for the 11-character text below, so the limit is 1000, and saving is disabled only once
		// it is exceeded.
		p.edtObservaciones.setText(new String(new char[1001]).replace('\0', 'x'));
		assertEquals("Caracteres disponibles: -1", p.txtCaracteres.getText().toString());
		assertFalse(p.btnGuardar.isEnabled());
		p.edtObservaciones.setText("Único dueño");
		assertEquals("Caracteres disponibles: 989", p.txtCaracteres.getText().toString());
		assertTrue(p.btnGuardar.isEnabled());
		p.chbAirbags.performClick();
		assertEquals(View.VISIBLE, p.cbAirbags.getVisibility());
		elegir(p.cbAirbags, "4");
		p.chbGeolocalizar.performClick();
		assertEquals(p.getString(R.string.POPUP_COORDS_ACCEPT_MSG), shadowOf(dialogo()).getMessage().toString());
		dialogo().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(p.chbGeolocalizar.isChecked());

		// Saving is refused with the incomplete-publication message while no photo has been added.
		p.btnGuardar.performClick(); // sin fotos
		assertEquals(p.getString(R.string.POPUP_PUBLICAR_MSG_INCOMPLETA), mensaje());

		int[] colores = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.MAGENTA };
		Object vacio = p.btnFoto1.getBackground();
		p.btnFoto1.performClick();
		camara(p, colores[0]);
		// The fifth photo button only has to be visible after the first photo is taken.
		assertEquals(View.VISIBLE, p.btnFoto5.getVisibility());
		assertNotSame(vacio, p.btnFoto1.getBackground()); // su miniatura
		p.btnFoto2.performClick();
		galeria(p, colores[1]);
		p.btnFoto3.performClick();
		camara(p, colores[2]);
		p.btnFoto4.performClick();
		camara(p, colores[3]);
		p.btnFoto5.performClick();
		camara(p, colores[4]);
		guardar(p);

		// The search goes through the static PUBLICACIONES.filtro: page 1 of up to 50 results. The
		// lowercase model text must still find the saved listing.
		Filtro f = PUBLICACIONES.filtro = new Filtro();
		f.setBusquedaNormal(true);
		f.setConGPS(false);
		f.setMarcaId(TOYOTA);
		f.setModeloTxt("corolla");
		f.setNroPagina(1);
		f.setNroRegistros(50);
		ArrayList<PublicacionFull> hallados = pubs.obtenerMasDatos();
		assertEquals(1, hallados.size());
		PublicacionFull auto = hallados.get(0);
		assertEquals("Corolla", auto.getModelo_desc());
		assertEquals(2015, (int) auto.getYear());
		assertEquals(8000000, (int) auto.getPrecio());
		assertEquals("Diésel", auto.getCombustible_desc());
		assertEquals("Único dueño", auto.getComentario());
		assertEquals(4, (int) auto.getAirbags_cant());
		assertEquals(-33.45, auto.getGpsLatVeh(), 1e-6);
		// The listing's thumbnail must be red, the first photo's colour, which shows that photo
		// became the cover.
		assertTrue(parecido(Color.RED, color(auto.getURLThumb())));
		ArrayList<VehiculoFoto> fotos = pubs.descargaFotosVehiculo(auto.getVehiculo_id());
		assertEquals(5, fotos.size());
		for (VehiculoFoto vf : fotos) {
			// The photo number comes from the digits in the original name, so a name containing
			// only the digit 3 gives n = 3. Only n = 1 may be the cover, and each photo's colour
			// must match colores[n - 1].
			int n = Integer.parseInt(vf.getOriginal().replaceAll("\\D", ""));
			assertEquals(vf.getOriginal(), n == 1, vf.isPortada());
			assertTrue(vf.getOriginal(), parecido(colores[n - 1], color(vf.getURLThumb(auto.getPropietario_id()))));
		}
	}

	@Test
	public void siElServidorNoGuardaLaPublicacionSeAvisaYElFormularioQueda() throws Exception {
		Pantallas.sesion("ana");
		Publicar p = publicar(inicio());
		toyota(p);
		p.atvModelos.setText("COROLLA");
		elegir(p.cbYear, "2015");
		elegir(p.spnCarrocerias, "Sedán");
		p.edtKilometraje.setText("40000");
		p.edtPrecio.setText("8000000");
		p.btnFoto1.performClick();
		camara(p, Color.RED);
		// Stopping the backend makes the save fail; the form must show the failure message and
		// stay open.
		Servidor.detener();
		p.btnGuardar.performClick();
		assertEquals(p.getString(R.string.POPUP_PUBL_FALLO_MSG), mensaje());
		assertFalse(p.isFinishing());
	}

	@Test
	public void laSugerenciaDePrecioPideMarcaModeloYAnoYMuestraElRangoPublicado() throws Exception {
		PropietarioInfo beto = Pantallas.sesion("beto");
		// Two published listings of the same model and year, priced 8,000,000 and 9,500,000, set
		// the range the suggestion must report as its maximum and minimum.
		sembrar(beto, COROLLA, 2015, 8000000);
		sembrar(beto, COROLLA, 2015, 9500000);
		Pantallas.sesion("ana");
		Publicar p = publicar(inicio());
		// Found by its visible label, searching from the window's root view.
		View sugerir = boton(p.getWindow().getDecorView(), "Sugerir precio");
		toyota(p);
		elegir(p.cbYear, "2015");
		// With brand and year set but no model, the suggestion only asks for the missing data.
		sugerir.performClick();
		assertEquals(p.getString(R.string.POPUP_PUBL_SUG_MSG), mensaje());

		p.atvModelos.setText("COROLLA");
		sugerir.performClick();
		NumberFormat nf = NumberFormat.getInstance();
		assertEquals(p.getString(R.string.POPUP_SUG_PRECIOS_MSG_MAX) + nf.format(9500000)
				+ p.getString(R.string.POPUP_SUG_PRECIOS_MSG_MIN) + nf.format(8000000), mensaje());

		// No listing exists for 2014, so the suggestion reports that there are too few prices.
		elegir(p.cbYear, "2014");
		sugerir.performClick();
		assertEquals(p.getString(R.string.POPUP_MSG_PRECIOS_INSUFICIENTES), mensaje());
	}

	@Test
	public void editarDesdeMisPublicacionesCambiaElAutoYSusFotos() throws Exception {
		PropietarioInfo ana = Pantallas.sesion("ana");
		Publicacion pub = sembrar(ana, COROLLA, 2015, 8000000, Color.RED, Color.GREEN, Color.BLUE);
		Acciones a = inicio();
		Publicadas lista = publicadas(a);
		// Long-pressing row 0 and choosing item 2 edits the listing: the list finishes and starts
		// Publicar with that listing's id.
		menu(lista.lvResultados, 0, 2);
		assertTrue(lista.isFinishing());
		Intent i = shadowOf(lista).getNextStartedActivityForResult().intent;
		assertEquals(pub.getPublicacion_id(), i.getIntExtra("publicacion_id", 0));
		// Opened through abrir so the form's loading tasks wait for its first frame.
		Publicar p = (Publicar) Pantallas.abrir(i);
		Pantallas.esperar(() -> p.btnGuardar.isEnabled() && p.atvModelos.getText().length() > 0);
		assertEquals("8000000", p.edtPrecio.getText().toString());
		assertEquals("40000", p.edtKilometraje.getText().toString());
		assertEquals("Corolla", p.atvModelos.getText().toString());
		assertEquals("Toyota", p.spnMarca.getSelectedItem().toString());
		assertEquals("2015", p.cbYear.getSelectedItem().toString());
		assertEquals("Sedán", p.spnCarrocerias.getSelectedItem().toString());
		// While editing, the photo buttons stay hidden until btnEditarFotos is pressed.
		assertEquals(View.GONE, p.llFotosBotones.getVisibility());

		p.btnEditarFotos.performClick();
		Pantallas.esperar(() -> p.llFotosBotones.getVisibility() == View.VISIBLE);
		// Button 3 shows the blue third photo, so existing photos fill the buttons in their order.
		assertTrue(parecido(Color.BLUE, fondo(p.btnFoto3)));
		p.btnFoto2.performClick(); // cambiar
		// On a filled button, item 0 replaces the photo through the same camera flow and item 1
		// deletes it.
		shadowOf(dialogo()).clickOnItem(0);
		camara(p, Color.YELLOW);
		p.btnFoto3.performClick(); // eliminar
		shadowOf(dialogo()).clickOnItem(1);
		// Waits until the static flag at index 2 reads false before the price is changed.
		Pantallas.esperar(() -> !Publicar.imagenesToDelete[2]);
		p.edtPrecio.setText("7500000");
		guardar(p);
		// The edit's result must carry RETURN_FROM_PUBLICATION_EDIT set to true for the list that
		// started it.
		assertTrue(shadowOf(p).getResultIntent().getBooleanExtra("RETURN_FROM_PUBLICATION_EDIT", false));

		Publicadas otra = publicadas(a);
		assertEquals(1, otra.lvResultados.getAdapter().getCount());
		View fila = otra.lvResultados.getAdapter().getView(0, null, otra.lvResultados);
		// Prices are shown with dots as thousands separators, so 7500000 appears as $ 7.500.000.
		assertEquals("$ 7.500.000", ((TextView) fila.findViewById(R.id.txtPrecio)).getText().toString());
		ArrayList<VehiculoFoto> fotos = pubs.descargaFotosVehiculo(pub.getVehiculo_id());
		// Two photos remain after the edit: the first is unchanged and red, and the second was
		// replaced and is now yellow.
		assertEquals("img_1.jpg", fotos.get(0).getOriginal());
		assertTrue(parecido(Color.RED, color(fotos.get(0).getURLThumb(ana.getPropietario_id()))));
		assertEquals("img_2.jpg", fotos.get(1).getOriginal());
		assertTrue(parecido(Color.YELLOW, color(fotos.get(1).getURLThumb(ana.getPropietario_id()))));
	}

	@Test
	public void editarTrasGirarLaPantallaGuardaLaMismaPublicacion() throws Exception {
		PropietarioInfo ana = Pantallas.sesion("ana");
		sembrar(ana, COROLLA, 2015, 8000000);
		Acciones a = inicio();
		Publicadas lista = publicadas(a);
		menu(lista.lvResultados, 0, 2);
		ActivityController<Publicar> c = Robolectric.buildActivity(Publicar.class, shadowOf(lista).getNextStartedActivityForResult().intent).setup();
		Pantallas.esperar(() -> c.get().btnGuardar.isEnabled() && c.get().atvModelos.getText().length() > 0);
		// recreate destroys and rebuilds the activity as a rotation would. The rebuilt form must
		// still save to the same listing, so the list ends with one row at the new price rather
		// than two.
		c.recreate();
		Publicar p = c.get();
		Pantallas.esperar(() -> p.btnGuardar.isEnabled() && p.atvModelos.getText().length() > 0);
		p.edtPrecio.setText("7500000");
		guardar(p);
		Publicadas otra = publicadas(a);
		assertEquals(1, otra.lvResultados.getAdapter().getCount());
		View fila = otra.lvResultados.getAdapter().getView(0, null, otra.lvResultados);
		assertEquals("$ 7.500.000", ((TextView) fila.findViewById(R.id.txtPrecio)).getText().toString());
	}

	@Test
	public void misPublicacionesAbreVeYEliminaTrasConfirmar() throws Exception {
		PropietarioInfo ana = Pantallas.sesion("ana");
		Publicacion corolla = sembrar(ana, COROLLA, 2015, 8000000);
		Publicacion yaris = sembrar(ana, YARIS, 2012, 5000000);
		Publicadas lista = publicadas(inicio());
		ListView lv = lista.lvResultados;
		assertEquals(2, lv.getAdapter().getCount());
		// The listing seeded second is row 0 and the first one is row 1.
		View fila = lv.getAdapter().getView(1, null, lv);
		assertEquals("TOYOTA COROLLA", ((TextView) fila.findViewById(R.id.txtMarca)).getText().toString());

		// A tap opens that listing's detail with publ_propias set to true.
		lv.performItemClick(fila, 1, 1);
		Intent i = shadowOf(lista).getNextStartedActivityForResult().intent;
		assertEquals(BusquedaDetalle.class.getName(), i.getComponent().getClassName());
		assertEquals(corolla.getPublicacion_id(), i.getIntExtra("publicacion_id", 0));
		assertTrue(i.getBooleanExtra("publ_propias", false));
		menu(lv, 0, 0); // ver
		i = shadowOf(lista).getNextStartedActivityForResult().intent;
		assertEquals(BusquedaDetalle.class.getName(), i.getComponent().getClassName());
		assertEquals(yaris.getPublicacion_id(), i.getIntExtra("publicacion_id", 0));

		// Item 1 asks for confirmation naming the vehicle; declining must not start the deletion's
		// progress dialog.
		menu(lv, 1, 1); // eliminar, no
		AlertDialog d = dialogo();
		assertEquals("¿Quieres eliminar la publicación del Toyota Corolla?", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog); // no elimina
		menu(lv, 1, 1); // eliminar, sí
		dialogo().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After confirming, the list must reload with only the other listing left, and the backend
		// must no longer return the deleted one.
		Pantallas.esperar(() -> lv.isEnabled() && lv.getAdapter().getCount() == 1);
		assertEquals(yaris.getPublicacion_id(), (int) lista.publicaciones.getListado().get(0).getPublicacion_id());
		assertNull(pubs.getPublicacion(corolla.getPublicacion_id(), ana, ""));
	}

	@Test
	public void favoritosAbreElDetalleYAlDesmarcarloSeRecarga() throws Exception {
		PropietarioInfo beto = Pantallas.sesion("beto");
		Publicacion p = sembrar(beto, COROLLA, 2015, 8000000);
		PropietarioInfo ana = Pantallas.sesion("ana");
		// The favourite is set through the data layer, for a listing that belongs to the other
		// user.
		pubs.updateFav(p, ana, true);
		Acciones a = inicio();
		opcion(a, R.id.llOpcionFavs);
		Favoritos favs = Pantallas.siguiente(a);
		Pantallas.esperar(() -> favs.lvResultados.isEnabled());
		assertEquals(1, favs.lvResultados.getAdapter().getCount());
		assertEquals(View.GONE, favs.llNoHay.getVisibility());

		favs.lvResultados.performItemClick(null, 0, 0);
		Intent i = shadowOf(favs).getNextStartedActivityForResult().intent;
		assertEquals(p.getPublicacion_id(), i.getIntExtra("publicacion_id", 0));
		BusquedaDetalle detalle = (BusquedaDetalle) Pantallas.abrir(i);
		// A non-zero fav id marks the listing as a favourite; the menu action must bring it back
		// to 0.
		Pantallas.esperar(() -> detalle.publicacionActual != null && detalle.publicacionActual.getFav_id() != 0);
		shadowOf(detalle).clickMenuItem(R.id.accion_fav);
		Pantallas.esperar(() -> detalle.publicacionActual.getFav_id() == 0);
		detalle.onBackPressed();
		// The detail's result goes back to Favoritos, which must reload and show llNoHay once no
		// favourite is left.
		Pantallas.devolver(favs, i, detalle);
		Pantallas.esperar(() -> favs.lvResultados.isEnabled() && favs.lvResultados.getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, favs.llNoHay.getVisibility());
	}
}
