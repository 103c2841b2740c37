/*
 * Exercises search from the home screen: choosing brand, model, place and distance on
 * BusquedaNormal, paging, ordering and map pins on BusquedaResultados, and the favourite, share,
 * map, edit and delete actions of BusquedaDetalle. Before each test shared state is cleared, a
 * user is logged in through entrar and the device's last known GPS fix is set; cars are then
 * created for that user and moved to PUBLICADA. The helpers chain in order: busqueda leads from
 * Inicio to the search screen with the first brand chosen, buscar or resultados lead to results
 * with their help overlay dismissed, and detalle opens one car. Time passes on the main looper's
 * clock through pasar and Pantallas.esperar.
 */
package com.telbevex.seminuevos.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.daimajia.slider.library.SliderLayout;
import com.google.android.gms.maps.model.Marker;
import com.telbevex.seminuevo.R;
import com.telbevex.seminuevo.app.SemiNuevoApp;
import com.telbevex.seminuevos.core.*;
import com.telbevex.seminuevos.data.NOTIFICACIONES;
import com.telbevex.seminuevos.data.PUBLICACIONES;
import com.telbevex.seminuevos.web.SemiNuevosWeb;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import backend.Servidor;

/** Search, results and detail, from the home screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BusquedaTest {
	/**
	 * CHEVROLET and SPARK share the value 1 because one is a brand id and the other a model id.
	 */
	static final int TOYOTA = 5, YARIS = 13, COROLLA = 14, CHEVROLET = 1, SPARK = 1;
	PUBLICACIONES publicaciones = new PUBLICACIONES();
	PropietarioInfo ana;

	@Before
	public void datos() {
		Pantallas.limpiar();
		PUBLICACIONES.filtro = new Filtro();
		// Each test starts logged in and located at the coordinates most cars below are published
		// at.
		ana = entrar("ana");
		ubicacion(-33.44, -70.65);
	}

	/** Logs in and keeps the session, so that it outlives the app's start. */
	static PropietarioInfo entrar(String nombre) {
		PropietarioInfo pi = Pantallas.sesion(nombre);
		SemiNuevoApp.setUsuario(SemiNuevoApp.getUsuario(), true);
		SemiNuevoApp.setPropietario(pi, true);
		return pi;
	}

	void ubicacion(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	Publicacion publicar(int marca, int modelo, int year, int precio, double lat, double lon) {
		Vehiculo v = Pantallas.vehiculo(marca, modelo, year, precio);
		// Every car gets the same comment, which the detail test expects, and its own coordinates,
		// which the distance and map tests rely on.
		v.setComentario("Único dueño");
		v.setGps_lat_veh(lat);
		v.setGps_lon_veh(lon);
		Publicacion p = publicaciones.crear(v, ana, null);
		assertTrue(publicaciones.cambiarEstado(p.getPublicacion_id(), Publicacion.ESTADOS.PUBLICADA));
		return p;
	}

	void foto(Publicacion p, int pos) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img_" + pos + ".jpg");
		try (InputStream in = new URL(SemiNuevosWeb.URL_BANNERS + "banner" + pos + ".png").openStream()) {
			// The image is fetched from the banners address and stored in the cache as
			// img_<pos>.jpg, the file name the detail's photo addresses end in.
			Files.write(f.toPath(), in.readAllBytes());
		}
		// Only the photo at position 1 is marked as the cover, S; any other is N.
		String portada = pos == 1 ? "S" : "N";
		assertTrue(publicaciones.uploadFoto(p, portada, pos, 2, pos, null, "C", f.getPath()));
		// The upload and the record must both succeed for the detail to list the photo.
		assertNotNull(publicaciones.registrarFoto(p, portada, pos, 2, pos, null, "C"));
	}

	static void pasar(Duration d) {
		// Runs the main looper's tasks that fall due within d on its clock; Duration.ZERO runs
		// only those already due.
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}

	/** Dismisses a help overlay with its button, as a user would. */
	static void entendido(Activity a) {
		// A short pass lets the overlay appear; when none shows, nothing is clicked, so the helper
		// also suits screens whose overlay is already gone.
		pasar(Duration.ofMillis(100));
		View b = a.findViewById(com.github.amlcurran.showcaseview.R.id.showcase_button);
		if (b != null && b.isShown()) {
			b.performClick();
			pasar(Duration.ofSeconds(2));
		}
	}

	/** From the home screen to the search screen. */
	BusquedaNormal busqueda() {
		// Inicio moves on to Acciones by itself, whose overlay is closed before the search option
		// in row 2 is clicked.
		Acciones acciones = Pantallas.siguiente(Robolectric.buildActivity(Inicio.class).setup().get());
		entendido(acciones);
		ListView lv = (ListView) acciones.findViewById(R.id.lvAcciones);
		lv.getAdapter().getView(2, null, lv).findViewById(R.id.llOpcionBuscar).performClick();
		BusquedaNormal b = Pantallas.siguiente(acciones);
		// More than one brand entry means the brand list has arrived; choosing the first brand
		// then lets its models settle before the test changes anything.
		Pantallas.esperar(() -> b.spnMarca.getCount() > 1);
		marca(b, 0);
		return b;
	}

	/**
	 * Chooses a brand and waits for its models (the brand list stays disabled meanwhile; an earlier brand's
	 * download can enable it again, so the models shown must be this brand's), and for any further download
	 * the choice started (one that answers later sets the model list again).
	 */
	static void marca(BusquedaNormal b, int pos) {
		b.spnMarca.setSelection(pos);
		pasar(Duration.ofMillis(100));
		// The brand is read back from the spinner so the wait can compare model entries with its
		// id.
		int id = ((Marca) b.spnMarca.getItemAtPosition(pos)).getMarcaId();
		Pantallas.esperar(() -> {
			// Only the last model entry is checked: once it belongs to this brand, this brand's
			// download filled the list, e.g. choosing position 5 keeps waiting while the earlier
			// brand's models still show.
			Object ultimo = b.spnModelo.getItemAtPosition(b.spnModelo.getCount() - 1);
			return b.spnMarca.isEnabled() && ultimo instanceof Modelo && ((Modelo) ultimo).getMarcaId() == id;
		});
		CuentaTest.sinTareasEnCurso();
	}

	static String texto(ListView lv, int fila, int id) {
		return ((TextView) lv.getAdapter().getView(fila, null, lv).findViewById(id)).getText().toString();
	}

	/** The years of the rows shown, which tell the cars apart. */
	static String anos(ListView lv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			sb.append(texto(lv, i, R.id.txtYearComuna), 0, 4).append(' ');
		return sb.toString().trim();
	}

	/** From the home screen, the advanced search in Santiago: every car of the test (the seed's are in Providencia). */
	BusquedaResultados resultados() {
		BusquedaNormal b = busqueda();
		b.findViewById(R.id.tbtnAvanzada).performClick();
		b.spnRegion.setSelection(7); // Metropolitana
		pasar(Duration.ofMillis(100));
		((AutoCompleteTextView) b.findViewById(R.id.acComuna)).setText("Santiago");
		// The place is typed into the field rather than picked from its suggestions.
		return buscar(b);
	}

	static BusquedaResultados buscar(BusquedaNormal b) {
		BusquedaResultados r = buscarConAyuda(b);
		entendido(r);
		return r;
	}

	/** Searches and waits for the results, their help overlay still on screen. */
	static BusquedaResultados buscarConAyuda(BusquedaNormal b) {
		b.findViewById(R.id.btnBuscarVehiculo).performClick();
		BusquedaResultados r = Pantallas.siguiente(b);
		// updatingData is false only after the first page has arrived, so the list is read no
		// earlier.
		Pantallas.esperar(() -> !r.updatingData);
		return r;
	}

	/** From the results, the detail of the car in that row. */
	static BusquedaDetalle detalle(BusquedaResultados r, int fila) {
		ListView lv = r.lvResultados;
		// The row view comes from the adapter, and both the position and the id passed are the row
		// index.
		lv.performItemClick(lv.getAdapter().getView(fila, null, lv), fila, fila);
		BusquedaDetalle d = Pantallas.siguiente(r);
		// pbDetalle leaving VISIBLE marks the end of the detail's download.
		Pantallas.esperar(() -> d.pbDetalle.getVisibility() != View.VISIBLE);
		return d;
	}

	/** The texts a row shows, each followed by '|'. */
	static String textos(View v) {
		// A hidden view adds nothing, a TextView adds its own text and stops, and a group adds its
		// children in order, e.g. two texts A and B give A|B|.
		if (v.getVisibility() != View.VISIBLE)
			return "";
		if (v instanceof TextView)
			return ((TextView) v).getText() + "|";
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(textos(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	/** The slides' addresses, without the time stamp. */
	static Set<String> imagenes(SliderLayout slider) {
		Set<String> urls = new HashSet<String>();
		// At most six moves, and the set drops repeats once the slider wraps around; the
		// replaceAll strips everything from ?t= to the end.
		for (int i = 0; i < 6 && slider.getCurrentSlider() != null; i++) {
			urls.add(slider.getCurrentSlider().getUrl().replaceAll("\\?t=.*", ""));
			slider.moveNextPosition(false);
		}
		return urls;
	}

	static int icono(MenuItem item) {
		// The resource id the icon drawable was created from, which tells the full and empty
		// hearts apart.
		return shadowOf(item.getIcon()).getCreatedFromResId();
	}

	/** The dialog on screen with this title. */
	static AlertDialog dialogo(String titulo) {
		// Only AlertDialogs still showing are compared, by title text; when none matches the test
		// fails.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d instanceof AlertDialog && titulo.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
				return (AlertDialog) d;
		throw new AssertionError("No se ve el diálogo " + titulo);
	}

	static void responder(String titulo, int boton) {
		dialogo(titulo).getButton(boton).performClick();
		// Runs what the click posted to the looper before returning.
		pasar(Duration.ZERO);
	}

	static String s(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void buscarPorMarcaModeloYComuna() {
		publicar(TOYOTA, COROLLA, 2015, 8000000, -33.44, -70.65);
		publicar(TOYOTA, COROLLA, 2010, 4000000, -33.44, -70.65);
		publicar(TOYOTA, YARIS, 2012, 5000000, -33.44, -70.65);
		BusquedaNormal b = busqueda();
		// Each brand entry shows its count of published cars: position 5 holds all three, position
		// 1 none.
		assertEquals("Toyota (3)", b.spnMarca.getItemAtPosition(5).toString());
		assertEquals("Chevrolet (0)", b.spnMarca.getItemAtPosition(1).toString());
		marca(b, 5);
		// Four model entries, with the COROLLA entry and its count of 2 at position 1.
		assertEquals(4, b.spnModelo.getCount());
		assertEquals("COROLLA (2)", b.spnModelo.getItemAtPosition(1).toString());
		b.spnModelo.setSelection(1);

		b.findViewById(R.id.tbtnAvanzada).performClick();
		// The advanced toggle reveals the place row.
		assertTrue(b.findViewById(R.id.tblrComuna).isShown());
		b.spnRegion.setSelection(7); // Metropolitana
		pasar(Duration.ofMillis(100));
		AutoCompleteTextView comuna = (AutoCompleteTextView) b.findViewById(R.id.acComuna);
		ListAdapter sugeridas = comuna.getAdapter();
		// Once the region is chosen, eight places are suggested.
		assertEquals(8, sugeridas.getCount());
		assertEquals("Providencia", sugeridas.getItem(2).toString());
		comuna.setText("Santiago");
		((EditText) b.findViewById(R.id.txtacPrecio)).setText("6.000.000");
		// The price is typed with dots as thousand separators; only the 4.000.000 car is under
		// 6.000.000, and the YARIS is left out by the chosen model.
		BusquedaResultados r = buscar(b);
		// The region and place chosen travel to the results as int extras.
		assertEquals(13, r.getIntent().getIntExtra("region", 0));
		assertEquals(19, r.getIntent().getIntExtra("comuna", 0));
		assertEquals(1, r.lvResultados.getCount());
		assertEquals("TOYOTA COROLLA", texto(r.lvResultados, 0, R.id.txtMarca));
		assertEquals("$ 4.000.000", texto(r.lvResultados, 0, R.id.txtPrecio));
	}

	@Test
	public void buscarCercaDeMiConElMapaYLaDistancia() {
		publicar(TOYOTA, COROLLA, 2015, 8000000, -33.40, -70.60); // a 7 km
		publicar(TOYOTA, YARIS, 2012, 5000000, -33.20, -70.65); // a 27 km
		BusquedaNormal b = busqueda();
		b.findViewById(R.id.tbtnAvanzada).performClick();
		// The GPS section is hidden in advanced mode and shows again in normal mode, with its box
		// checked.
		assertFalse(b.findViewById(R.id.llGPS).isShown());
		b.findViewById(R.id.tbtnNormal).performClick();
		assertTrue(((CheckBox) b.findViewById(R.id.chbGPS)).isChecked());
		assertTrue(b.findViewById(R.id.llGPS).isShown());
		assertFalse(b.findViewById(R.id.tbllyAvanzados).isShown());
		TextView distancia = (TextView) b.findViewById(R.id.txtDistancia);
		// The bar starts at its lowest step, shown as 1 km, and the camera centres on the fix set
		// in datos.
		assertEquals("Distancia máxima: 1 km", distancia.getText().toString());
		assertEquals(-33.44, b.gm.getCameraTarget().latitude, 1e-9);
		SeekBar barra = (SeekBar) b.findViewById(R.id.sbDistMax);
		for (int i = 0; i < 3; i++)
			barra.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		// Three right steps take the maximum to 10 km, so only the car about 7 km away is found
		// and the one about 27 km away is not.
		assertEquals("Distancia máxima: 10 km", distancia.getText().toString());
		BusquedaResultados r = buscar(b);
		assertEquals(1, r.lvResultados.getCount());
		assertEquals("TOYOTA COROLLA", texto(r.lvResultados, 0, R.id.txtMarca));
	}

	@Test
	public void sinGpsSeOfreceActivarloYSeBuscaPorRegion() {
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// With the GPS provider off, the screen opens in advanced mode and raises the GPS dialog.
		BusquedaNormal b = busqueda();
		dialogo(s(R.string.GPS_TITLE));
		assertTrue(((ToggleButton) b.findViewById(R.id.tbtnAvanzada)).isChecked());
		assertFalse(((ToggleButton) b.findViewById(R.id.tbtnNormal)).isChecked());
		assertTrue(b.findViewById(R.id.tblrRegion).isShown());
		CheckBox gps = (CheckBox) b.findViewById(R.id.chbGPS);
		gps.performClick();
		// Unchecking the box hides the GPS section.
		assertFalse(gps.isChecked());
		assertFalse(b.findViewById(R.id.llGPS).isShown());
		// Accepting the dialog opens the location settings.
		responder(s(R.string.GPS_TITLE), DialogInterface.BUTTON_POSITIVE);
		assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS,
				shadowOf(b).getNextStartedActivity().getAction());
	}

	@Test
	public void losResultadosMuestranCadaAutoYSusFavoritos() {
		Publicacion corolla = publicar(TOYOTA, COROLLA, 2015, 8000000, -33.44, -70.65);
		publicar(TOYOTA, YARIS, 2012, 5000000, -33.44, -70.65);
		PropietarioInfo beto = entrar("beto");
		// The second user marks the first car as a favourite; entrar has left that user as the
		// session.
		publicaciones.updateFav(corolla, beto, true);
		BusquedaNormal b = busqueda();
		b.findViewById(R.id.tbtnAvanzada).performClick();
		BusquedaResultados r = buscar(b);
		ListView lv = r.lvResultados;
		// The YARIS is row 0, showing its price, 40.000 km, year and place, and today's date as
		// the publishing day.
		assertEquals("TOYOTA YARIS", texto(lv, 0, R.id.txtMarca));
		assertEquals("$ 5.000.000", texto(lv, 0, R.id.txtPrecio));
		assertEquals("40.000 kms.", texto(lv, 0, R.id.txtKMs));
		assertEquals("2012, Santiago", texto(lv, 0, R.id.txtYearComuna));
		assertEquals(new java.text.SimpleDateFormat("dd-MM-yyyy").format(new Date()),
				texto(lv, 0, R.id.txtPublicadoEl));
		// Views for rows 0 and 1 are built separately; row 1 is the favourite.
		View fila = lv.getAdapter().getView(0, null, lv), favorita = lv.getAdapter().getView(1, null, lv);
		assertEquals(View.VISIBLE, fila.findViewById(R.id.imgvwFavNO).getVisibility());
		assertEquals(View.GONE, fila.findViewById(R.id.imgvwFavSI).getVisibility());
		assertEquals(View.VISIBLE, favorita.findViewById(R.id.imgvwFavSI).getVisibility());
		assertFalse(r.llNoHay.isShown());
		// to their owner, a row that showed a favourite shows the counts and no heart
		SemiNuevoApp.setPropietario(ana, true);
		// The favourite row's view is passed back as convertView, so the adapter must undo what
		// that row showed before.
		View propia = lv.getAdapter().getView(0, favorita, lv);
		assertEquals(View.VISIBLE, propia.findViewById(R.id.llConteos).getVisibility());
		assertEquals(View.GONE, propia.findViewById(R.id.imgvwFavSI).getVisibility());

		marca(b, 1); // Chevrolet, sin autos
		r = buscar(b);
		// A brand with no cars shows llNoHay in place of the list.
		assertTrue(r.llNoHay.isShown());
		assertFalse(r.lvResultados.isShown());
	}

	@Test
	public void alDesplazarseSeCarganMasPaginas() throws InterruptedException {
		// Fifty-three cars, years 1960 to 2012, so the first page holds 50 and three are left for
		// the next.
		for (int i = 0; i < 53; i++)
			publicar(TOYOTA, YARIS, 1960 + i, 5000000, -33.44, -70.65);
		BusquedaResultados r = resultados();
		ListView lv = r.lvResultados;
		assertEquals(50, lv.getCount());
		lv.setSelection(49); // al final, y la lista se detiene
		pasar(Duration.ofMillis(100));
		// the next page is asked for, and a new order chosen before it answers: only the new order shows
		List<Runnable> retenidas = new ArrayList<Runnable>();
		// Holds both the next page's task and the reorder's task, so they run only after the new
		// order is chosen; the old order's page must not show.
		ShadowPausedAsyncTask.overrideExecutor(retenidas::add);
		r.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		shadowOf(r).clickMenuItem(R.id.mnuitmOrdenar);
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4); // newest cars first
		ShadowPausedAsyncTask.reset();
		// Runs every held task on its own thread, in the order they were queued.
		for (Runnable tarea : retenidas)
			AlertasTest.correr(tarea);
		Pantallas.esperar(() -> !r.updatingData);
		assertEquals(50, lv.getCount());
		// Only the new order's first page shows: 50 rows, the 2012 car first.
		assertEquals("2012, Santiago", texto(lv, 0, R.id.txtYearComuna));
		lv.setSelection(49);
		pasar(Duration.ofMillis(100));
		r.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Scrolling to the end again loads the three remaining rows, ending with 1960.
		Pantallas.esperar(() -> lv.getCount() == 53);
		assertEquals("1960, Santiago", texto(lv, 52, R.id.txtYearComuna));
	}

	@Test
	public void cadaOrdenReordenaLosResultados() {
		publicar(TOYOTA, COROLLA, 2015, 8000000, -33.44, -70.65);
		publicar(TOYOTA, YARIS, 2012, 5000000, -33.44, -70.65);
		publicar(TOYOTA, COROLLA, 2018, 12000000, -33.44, -70.65);
		publicar(CHEVROLET, SPARK, 2019, 3000000, -33.44, -70.65);
		BusquedaResultados r = resultados();
		// The order shown before any choice is made.
		assertEquals("2019 2018 2012 2015", anos(r.lvResultados));
		// One expected year order for each entry of the order dialog, positions 0 to 9.
		String[] esperados = { "2019 2018 2012 2015", "2015 2012 2018 2019", "2018 2015 2012 2019",
				"2019 2012 2015 2018", "2019 2018 2015 2012", "2012 2015 2018 2019", "2018 2015 2019 2012",
				"2012 2019 2015 2018", "2018 2012 2015 2019", "2019 2015 2012 2018" };
		for (int i = 0; i < esperados.length; i++) {
			shadowOf(r).clickMenuItem(R.id.mnuitmOrdenar);
			shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
			Pantallas.esperar(() -> !r.updatingData);
			// Each choice reloads the list; the message names the order index when a check fails.
			assertEquals("orden " + i, esperados[i], anos(r.lvResultados));
		}
	}

	@Test
	public void elMapaMuestraUnPinPorLugar() {
		publicar(TOYOTA, COROLLA, 2015, 8000000, -33.44, -70.65);
		publicar(TOYOTA, YARIS, 2012, 5000000, -33.44, -70.65);
		// Two cars share one place and one stands apart, which gives two pins.
		Publicacion sola = publicar(TOYOTA, COROLLA, 2018, 12000000, -33.45, -70.60);
		BusquedaResultados r = resultados();
		r.findViewById(R.id.tbtnMapa).performClick();
		assertTrue(r.findViewById(R.id.llMapa).isShown());
		assertFalse(r.lvResultados.isShown());
		List<Marker> pines = r.gm.getMarkers();
		assertEquals(2, pines.size());
		// The single car's pin comes first, then the group's, whose title is its count of cars.
		Marker pin = pines.get(0), grupo = pines.get(1);
		assertEquals("TOYOTA COROLLA", pin.getTitle().toUpperCase());
		assertEquals("$ 12.000.000, 2018", pin.getSnippet());
		assertEquals(-33.45, pin.getPosition().latitude, 1e-9);
		assertEquals("2", grupo.getTitle());

		r.gm.performInfoWindowClick(pin);
		Intent i = shadowOf(r).getNextStartedActivity();
		assertEquals(BusquedaDetalle.class.getName(), i.getComponent().getClassName());
		// A single pin's info window opens that car's detail.
		assertEquals(sola.getPublicacion_id(), i.getIntExtra("publicacion_id", 0));

		r.gm.performInfoWindowClick(grupo);
		assertTrue(r.lvResultados.isShown());
		// A group's info window switches to the list, showing only its two cars.
		assertEquals("2012 2015", anos(r.lvResultados));
		// a page asked for from the group's list: a row opens the car it shows
		r.onScrollStateChanged(r.lvResultados, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Pantallas.esperar(() -> !r.updatingData);
		String ano = anos(r.lvResultados).substring(0, 4);
		r.lvResultados.performItemClick(r.lvResultados.getAdapter().getView(0, null, r.lvResultados), 0, 0);
		int abierta = shadowOf(r).getNextStartedActivity().getIntExtra("publicacion_id", 0);
		// The year in row 0 must match the publication its tap opened, so row and car still agree
		// after the page load.
		assertEquals(ano, "" + publicaciones.getPublicacion(abierta, ana, "").getYear());
		r.findViewById(R.id.tbtnLista).performClick();
		// Back to the full list, all three cars show.
		assertEquals(3, r.lvResultados.getCount());
	}

	@Test
	public void avisamePideSesionLuegoMarcaYModeloYGuardaLaBusqueda() {
		publicar(TOYOTA, COROLLA, 2015, 8000000, -33.44, -70.65);
		// deleteData drops the session, so the first notify attempt asks for a login.
		SemiNuevoApp.deleteData();
		BusquedaNormal b = busqueda();
		b.findViewById(R.id.tbtnAvanzada).performClick();
		BusquedaResultados r = buscarConAyuda(b);
		// The overlay is still up when Pantallas.senala is given the notify item; only then is it
		// dismissed.
		Pantallas.senala(r, R.id.mnuitmNotificar);
		entendido(r);
		shadowOf(r).clickMenuItem(R.id.mnuitmNotificar);
		responder(s(R.string.SHOWCASE_NOTIFICACIONES_TITLE), DialogInterface.BUTTON_POSITIVE);
		PropietarioInfo beto = entrar("beto");
		shadowOf(r).clickMenuItem(R.id.mnuitmNotificar);
		// Logged in but with no brand or model chosen, the notify item answers with the
		// NOTIFICACIONES_MEJORBUSQUEDA_TITLE dialog.
		responder(s(R.string.NOTIFICACIONES_MEJORBUSQUEDA_TITLE), DialogInterface.BUTTON_POSITIVE);

		marca(b, 5);
		b.spnModelo.setSelection(1);
		BusquedaResultados r2 = buscar(b);
		shadowOf(r2).clickMenuItem(R.id.mnuitmNotificar);
		responder(s(R.string.NOTIFICACIONES_NOTIFICARA_TITLE), DialogInterface.BUTTON_POSITIVE);
		NOTIFICACIONES n = new NOTIFICACIONES();
		// The save happens in the background, so the owner's notifications are polled until the
		// saved search is there.
		Pantallas.esperar(() -> !n.descargaNotificaciones(beto.getPropietario_id()).isEmpty());
		assertEquals("Búsqueda guardada: Toyota Corolla",
				n.descargaNotificaciones(beto.getPropietario_id()).get(0).getDescripcion());
	}

	@Test
	public void elDetalleMuestraDatosFotosYContacto() throws Exception {
		Publicacion p = publicar(TOYOTA, COROLLA, 2015, 8000000, -33.44, -70.65);
		foto(p, 1);
		// Two photos are stored, the first as the cover.
		foto(p, 2);
		BusquedaDetalle d = detalle(resultados(), 0);
		ExpandableListView lv = (ExpandableListView) d.findViewById(R.id.lvPublicacion);
		ExpandableListAdapter a = lv.getExpandableListAdapter();
		StringBuilder sb = new StringBuilder();
		// Walks every group and child of the expandable list, joining their texts with |.
		for (int g = 0; g < a.getGroupCount(); g++) {
			sb.append(textos(a.getGroupView(g, true, null, lv)));
			for (int c = 0; c < a.getChildrenCount(g); c++)
				sb.append(textos(a.getChildView(g, c, false, null, lv)));
		}
		String todo = sb.toString();
		assertTrue(todo, todo.startsWith("TOYOTA COROLLA|$ 8.000.000|"));
		for (String t : new String[] { "Marca|Toyota|", "Año|2015|", "Kilometraje|40.000|", "Comentarios|Único dueño|",
				"Contacto|Nombre|Nombre ana Apellido|Correo|ana@correo.cl|Teléfono|+56 912345678|" })
			assertTrue(todo, todo.contains(t));

		SliderLayout fotos = (SliderLayout) d.findViewById(R.id.slrFotos);
		String base = "https://www.carlistings.example/fotos/" + ana.getPropietario_id() + "/" + p.getVehiculo_id();
		// Photo addresses are built from the owner and vehicle ids; the slider uses the /p/ form
		// and the full-screen viewer the plain one.
		assertEquals(Set.of(base + "/p/img_1.jpg", base + "/p/img_2.jpg"), imagenes(fotos));
		SliderLayout banners = (SliderLayout) d.findViewById(R.id.slrBanners);
		Pantallas.diapositiva(banners);
		// The banner slider shows two distinct images.
		assertEquals(2, imagenes(banners).size());

		while (!fotos.getCurrentSlider().getUrl().contains("img_2"))
			fotos.moveNextPosition(false);
		// Moves to the second photo and taps it, so the viewer must open at index 1.
		fotos.getCurrentSlider().getView().performClick();
		VehiculoFotos vf = Pantallas.siguiente(d);
		ViewPager pager = (ViewPager) vf.findViewById(R.id.pagerFotos);
		// The viewer hides its action bar.
		assertFalse(vf.getSupportActionBar().isShowing());
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		assertEquals(base + "/img_2.jpg", vf.listaImagenes.get(1));
		pager.setCurrentItem(0);
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void favoritoPideSesionYLuegoSeAgregaYSeQuita() {
		Publicacion p = publicar(TOYOTA, COROLLA, 2015, 8000000, -33.44, -70.65);
		SemiNuevoApp.deleteData();
		BusquedaDetalle d = detalle(resultados(), 0);
		// Without a session the owner's actions are hidden while the heart item still shows.
		assertFalse(d.findViewById(R.id.llVehicleActions).isShown());
		MenuItem fav = d.menuAcciones.findItem(R.id.accion_fav);
		assertTrue(fav.isVisible());
		shadowOf(d).clickMenuItem(R.id.accion_fav);
		// Asking for a favourite without a session raises the login dialog.
		responder(s(R.string.LOGINNEED_FAV_TITLE), DialogInterface.BUTTON_POSITIVE);

		PropietarioInfo beto = entrar("beto");
		shadowOf(d).clickMenuItem(R.id.accion_fav);
		Pantallas.esperar(() -> d.pbDetalle.getVisibility() != View.VISIBLE);
		// After the backend answers, the icon becomes the full heart and the car is among the
		// user's favourites.
		assertEquals(R.drawable.corazon, icono(fav));
		publicaciones.favoritas(beto);
		assertEquals(p.getPublicacion_id(), publicaciones.getListado().get(0).getPublicacion_id());

		shadowOf(d).clickMenuItem(R.id.accion_fav);
		Pantallas.esperar(() -> d.pbDetalle.getVisibility() != View.VISIBLE);
		// A second tap removes it: empty heart and no favourites left.
		assertEquals(R.drawable.corazon_vacio, icono(fav));
		publicaciones.favoritas(beto);
		assertTrue(publicaciones.getListado().isEmpty());
	}

	@Test
	public void compartirOfreceElEnlace() {
		Publicacion p = publicar(TOYOTA, COROLLA, 2015, 8000000, -33.44, -70.65);
		BusquedaDetalle d = detalle(resultados(), 0);
		shadowOf(d).clickMenuItem(R.id.action_compartir);
		Intent eleccion = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, eleccion.getAction());
		// Share goes through a chooser; the wrapped intent's text is the car's link ending in its
		// publication id.
		Intent envio = eleccion.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("https://www.carlistings.example/busquedaDetalle/" + p.getPublicacion_id(),
				envio.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void elMapaMuestraElLugarYWazeOfreceInstalarse() {
		publicar(TOYOTA, COROLLA, 2015, 8000000, -33.45, -70.60);
		BusquedaDetalle d = detalle(resultados(), 0);
		d.findViewById(R.id.btnMapaMostrar).performClick();
		assertTrue(d.findViewById(R.id.llMapa).isShown());
		// The map shows one marker at the car's place and centres on it.
		assertEquals(1, d.gm.getMarkers().size());
		assertEquals("Toyota Corolla", d.gm.getMarkers().get(0).getTitle());
		assertEquals(-33.45, d.gm.getCameraTarget().latitude, 1e-9);
		assertEquals(-70.60, d.gm.getCameraTarget().longitude, 1e-9);

		// Un teléfono con la tienda y sin Waze.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ResolveInfo tienda = new ResolveInfo();
		tienda.activityInfo = new ActivityInfo();
		tienda.activityInfo.packageName = "com.android.vending";
		tienda.activityInfo.name = "Tienda";
		shadowOf(d.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze")), tienda);
		d.findViewById(R.id.btnWaze).performClick();
		responder(s(R.string.ADV_PRECBUSQ_TITLE), DialogInterface.BUTTON_POSITIVE);
		// Two dialogs come in turn, a notice and then the install offer; yes on both opens the
		// store link.
		responder(s(R.string.WAZE_INST_TITLE), DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.waze", shadowOf(d).getNextStartedActivity().getDataString());
	}

	@Test
	public void elDuenoEditaYEliminaYLaListaSeRecarga() {
		publicar(TOYOTA, COROLLA, 2015, 8000000, -33.44, -70.65);
		Publicacion yaris = publicar(TOYOTA, YARIS, 2012, 5000000, -33.44, -70.65);
		Publicacion spark = publicar(CHEVROLET, SPARK, 2019, 3000000, -33.44, -70.65);
		BusquedaResultados r = resultados();
		// All three cars belong to the logged-in user, and row 0 is the 2019 car, which comes
		// first in the default order.
		BusquedaDetalle d = detalle(r, 0);
		// The owner gets no favourite item.
		assertFalse(d.menuAcciones.findItem(R.id.accion_fav).isVisible());
		d.findViewById(R.id.imgbtnEdit).performClick();
		responder(s(R.string.PUBL_EDIT_TITLE), DialogInterface.BUTTON_POSITIVE);
		Intent editar = shadowOf(d).getNextStartedActivity();
		assertEquals(Publicar.class.getName(), editar.getComponent().getClassName());
		assertTrue(editar.getBooleanExtra("editPub", false));
		// Edit, once confirmed, opens Publicar in edit mode for this car.
		assertEquals(spark.getPublicacion_id(), editar.getIntExtra("publicacion_id", 0));

		d.findViewById(R.id.imgbtnDel).performClick();
		responder(s(R.string.POPUP_PUBL_DEL_TITLE), DialogInterface.BUTTON_POSITIVE);
		Pantallas.esperar(d::isFinishing);
		// Delete, once confirmed, finishes the detail and the car is gone for its owner.
		assertNull(publicaciones.getPublicacion(spark.getPublicacion_id(), ana, ""));

		// Handing the detail's result back to the results makes them reload without the deleted
		// car.
		Pantallas.devolver(r, d.getIntent(), d);
		Pantallas.esperar(() -> !r.updatingData);
		assertEquals("2012 2015", anos(r.lvResultados));
		r.lvResultados.performItemClick(r.lvResultados.getAdapter().getView(0, null, r.lvResultados), 0, 0);
		// The first row now opens the YARIS.
		assertEquals(yaris.getPublicacion_id(), shadowOf(r).getNextStartedActivity().getIntExtra("publicacion_id", 0));

		// a deletion the server does not confirm keeps the detail open and says so
		BusquedaDetalle otro = detalle(r, 0);
		// With the backend stopped after the detail loaded, the delete fails: a toast with
		// POPUP_PUBL_DEL_FALLO shows and the detail stays open.
		Servidor.detener();
		otro.findViewById(R.id.imgbtnDel).performClick();
		responder(s(R.string.POPUP_PUBL_DEL_TITLE), DialogInterface.BUTTON_POSITIVE);
		Pantallas.esperar(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(s(R.string.POPUP_PUBL_DEL_FALLO), ShadowToast.getTextOfLatestToast());
		assertFalse(otro.isFinishing());
	}
}
