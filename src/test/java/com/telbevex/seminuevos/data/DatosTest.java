/*
 * Drives the data-layer classes end to end against backend.Servidor. The server is reset to its
 * seed data before every test and stopped once after the class. The helpers chain the usual flow:
 * registrar creates an account; entrar registers, logs in and fetches the owner record; crear
 * makes an unpublished listing; publicar moves it to PUBLICADA. buscar replaces the static
 * PUBLICACIONES.filtro with a new Filtro and asks for the results, so no test inherits another's
 * criteria.
 */
package com.telbevex.seminuevos.data;

import static org.junit.Assert.*;

import android.content.Context;

import backend.Servidor;

import com.telbevex.seminuevos.core.*;
import com.telbevex.seminuevos.ui.Pantallas;
import com.telbevex.seminuevos.web.SemiNuevosWeb;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The data layer against the web-service stand-in (stubs/backend), through the app's own classes. */
@RunWith(RobolectricTestRunner.class)
public class DatosTest {
	/**
	 * Seed catalog ids, with Toyota as brand 5. The tests also assume the seed gives Toyota
	 * exactly three models.
	 */
	static final int TOYOTA = 5, YARIS = 13, COROLLA = 14;
	Context ctx;
	USUARIOS usuarios;
	/**
	 * JUnit makes a new instance per test, so the listing state held here never carries over
	 * between tests.
	 */
	PUBLICACIONES publicaciones = new PUBLICACIONES();

	@Before
	public void datosDeLaSemilla() {
		// The reset runs before the context and USUARIOS are created, so each test starts with no
		// accounts from earlier tests.
		Servidor.reiniciar();
		ctx = RuntimeEnvironment.getApplication();
		usuarios = new USUARIOS(ctx);
	}

	@AfterClass
	public static void detener() {
		Servidor.detener();
	}

	Usuario registrar(String nombre) {
		return usuarios.doRegistrar(nombre, "clave-" + nombre, nombre + "@correo.cl", "12345678-9", "912345678",
				"Nombre " + nombre, "Apellido", "Alameda", 100, "", 13, 19);
	}

	PropietarioInfo entrar(String nombre) {
		registrar(nombre);
		// Java evaluates the call target first, so the PROPIETARIOS is built over the prefs before
		// doLogin runs.
		return new PROPIETARIOS(usuarios.getPrefs()).doObtener(usuarios.doLogin(nombre, "clave-" + nombre));
	}

	Publicacion crear(PropietarioInfo pi, int modelo, int year, int precio) {
		// Every listing is a Toyota; only the model, year and price vary.
		Vehiculo v = Pantallas.vehiculo(TOYOTA, modelo, year, precio);
		return publicaciones.crear(v, pi, null);
	}

	Publicacion publicar(PropietarioInfo pi, int modelo, int year, int precio) {
		Publicacion p = crear(pi, modelo, year, precio);
		// A newly created listing is not searchable until this state change, as the unpublished
		// twin in loPublicadoSeEncuentraPorMarcaYModelo shows.
		assertTrue(publicaciones.cambiarEstado(p.getPublicacion_id(), Publicacion.ESTADOS.PUBLICADA));
		return p;
	}

	ArrayList<PublicacionFull> buscar(int marca, String modelo, String orden, String precioMax) {
		Filtro f = PUBLICACIONES.filtro = new Filtro();
		// A null precioMax means a normal search. A cap such as "6.000.000" switches to the
		// price-limited mode and is passed as text.
		f.setBusquedaNormal(precioMax == null);
		f.setPrecio(precioMax);
		f.setConGPS(false);
		f.setAutomatico(false);
		f.setManual(false);
		f.setMarcaId(marca);
		f.setModeloTxt(modelo);
		f.setBuscarPor(orden);
		f.setBuscarOrden("asc");
		// Page 1 of 50 rows holds every listing these tests create.
		f.setNroPagina(1);
		f.setNroRegistros(50);
		return publicaciones.obtenerMasDatos();
	}

	static byte[] descargar(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void registrarseEIniciarSesion() {
		Usuario nuevo = registrar("ana");
		assertNotNull(nuevo);
		// A null estadoStr is what marks a successful registration.
		assertNull(nuevo.getEstadoStr());

		Usuario u = usuarios.doLogin("ana", "clave-ana");
		assertEquals("ana@correo.cl", u.getCorreo());
		assertNotNull(u.getLoginHash());
		PropietarioInfo pi = new PROPIETARIOS(usuarios.getPrefs()).doObtener(u);
		assertEquals("Nombre ana", pi.getNombres());
		assertEquals("Alameda", new PROPIETARIOS(usuarios.getPrefs()).getDireccion(pi).getCalle());

		// A wrong password and an unknown user both give null, not an object carrying a message.
		assertNull(usuarios.doLogin("ana", "otra"));
		assertNull(usuarios.doLogin("nadie", "clave-ana"));
		assertNull(usuarios.doObtener("ana", "otra"));
	}

	@Test
	public void elHashMd5TomaCadaByteYGuardaSusCerosIniciales() {
		// The accented "camión" checks that every byte of the text is hashed. The digest starting
		// with 03 checks that leading zeros are kept, so the result is always 32 hex characters.
		assertEquals("bf482c3b650d8176dd855a085005600a", Util.MD5_Hash("camión"));
		assertEquals("03dd756b38c0670f58784289db2de843", Util.MD5_Hash("clave14"));
	}

	@Test
	public void unNombreDeUsuarioTomadoVuelveComoMensaje() {
		registrar("ana");
		// The name check ignores case, and the refusal arrives as a message, not as null.
		assertTrue(registrar("ANA").getEstadoStr().contains("ya existe"));
	}

	@Test
	public void reiniciarLaClaveExigeElCorreoDelUsuario() {
		registrar("ana");
		// A mismatched email leaves the password alone. A matching one resets it, after which the
		// old password no longer logs in.
		assertFalse(usuarios.doResetPass("ana", "otro@correo.cl"));
		assertTrue(usuarios.doResetPass("ana", "ana@correo.cl"));
		assertNull(usuarios.doLogin("ana", "clave-ana"));
	}

	@Test
	public void cambiarElCorreoPideLaClaveActual() {
		registrar("ana");
		// Only the new email is supplied; a wrong current password makes the update return null.
		assertNull(usuarios.doActualizar("ana", "mala", "nuevo@correo.cl", null, null, null, null, null, 0, null, 0, 0));
		assertNotNull(usuarios.doActualizar("ana", "clave-ana", "nuevo@correo.cl", null, null, null, null, null, 0, null, 0, 0));
		assertEquals("nuevo@correo.cl", usuarios.doLogin("ana", "clave-ana").getCorreo());
	}

	@Test
	public void marcasYModelosConSusPublicados() {
		publicar(entrar("ana"), COROLLA, 2015, 8000000);
		Marca toyota = null;
		// Counts come only from published listings: one published Corolla makes Toyota's total 1.
		for (Marca m : new PARAMETROS(ctx).descargaMarcas())
			if (m.getMarcaId() == TOYOTA) toyota = m;
		assertEquals("Toyota", toyota.getNombre());
		assertEquals(1, toyota.getTotalPublicado());

		List<Modelo> modelos = new MODELOS().descargaModelosPorMarca(toyota);
		assertEquals(3, modelos.size());
		// Only the Corolla has a listing, so it counts 1 and the other two models count 0.
		for (Modelo m : modelos)
			assertEquals(m.getModeloId() == COROLLA ? 1 : 0, m.getTotalPublicado());
		// PARAMETROS, looking up by brand id, must agree with MODELOS on the same three models.
		assertEquals(3, new PARAMETROS(ctx).descargaModelos(TOYOTA).size());
	}

	@Test
	public void loPublicadoSeEncuentraPorMarcaYModelo() {
		PropietarioInfo ana = entrar("ana");
		Publicacion p = publicar(ana, COROLLA, 2015, 8000000);
		// This unpublished draft proves that drafts stay out of search results.
		crear(ana, COROLLA, 2016, 9000000); // sin publicar

		// The lower-case "corolla" still finds Corolla, so the model text matches regardless of
		// case.
		ArrayList<PublicacionFull> hallados = buscar(TOYOTA, "corolla", "creado", null);
		assertEquals(1, hallados.size());
		PublicacionFull pf = hallados.get(0);
		assertEquals(p.getPublicacion_id(), pf.getPublicacion_id());
		assertEquals("Corolla", pf.getModelo_desc());
		assertEquals(8000000, (int) pf.getPrecio());
		assertEquals("Santiago", pf.getComuna_desc());
		// Brand 1 has no listings, so the search returns an empty list, not null.
		assertTrue(buscar(1, null, "creado", null).isEmpty());
	}

	@Test
	public void laBusquedaOrdenaYFiltraPorPrecio() {
		PropietarioInfo ana = entrar("ana");
		publicar(ana, COROLLA, 2015, 9000000);
		publicar(ana, YARIS, 2012, 5000000);
		// Sorted ascending by price, Yaris at 5,000,000 comes before Corolla at 9,000,000, the
		// reverse of the order they were published.
		ArrayList<PublicacionFull> porPrecio = buscar(TOYOTA, null, "precio", null);
		assertEquals("Yaris", porPrecio.get(0).getModelo_desc());
		assertEquals("Corolla", porPrecio.get(1).getModelo_desc());
		// With a cap of 6.000.000 only the Yaris at 5,000,000 passes; the Corolla at 9,000,000 is
		// dropped.
		ArrayList<PublicacionFull> baratos = buscar(TOYOTA, null, "precio", "6.000.000");
		assertEquals(1, baratos.size());
		assertEquals("Yaris", baratos.get(0).getModelo_desc());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes real files, so a missing one gives no picture
	public void publicarConFotoLaPublicaYLaSirve() throws Exception {
		PropietarioInfo ana = entrar("ana");
		Publicacion p = crear(ana, COROLLA, 2015, 8000000);
		File foto = new File(ctx.getCacheDir(), "img_1.jpg");
		// The photo's bytes are a banner PNG from the server saved under a jpg name. That name is
		// what registrarFoto later reports back.
		Files.write(foto.toPath(), descargar(SemiNuevosWeb.URL_BANNERS + "banner1.png"));

		// A path to a file that does not exist makes uploadFoto return false instead of throwing.
		assertFalse(publicaciones.uploadFoto(p, "S", 1, 1, 1, null, "C", new File(ctx.getCacheDir(), "no-hay.jpg").getPath()));
		assertTrue(publicaciones.uploadFoto(p, "S", 1, 1, 1, null, "C", foto.getPath()));
		assertEquals("img_1.jpg", publicaciones.registrarFoto(p, "S", 1, 1, 1, null, "C").getOriginal());

		PublicacionFull pf = publicaciones.getPublicacion(p.getPublicacion_id(), ana, "");
		// There is no cambiarEstado call here, so uploading and registering the photo is what
		// leaves the listing PUBLICADA.
		assertEquals(Publicacion.ESTADOS.PUBLICADA, pf.getEstado());
		VehiculoFoto vf = publicaciones.descargaFotosVehiculo(p.getVehiculo_id()).get(0);
		// The only photo becomes the cover.
		assertTrue(vf.isPortada());
		assertTrue(descargar(vf.getURLThumb(ana.getPropietario_id())).length > 0);
		assertTrue(publicaciones.eliminarFoto(vf.getFoto_id()));
		// After the photo is deleted by its id, the vehicle's photo list is empty.
		assertTrue(publicaciones.descargaFotosVehiculo(p.getVehiculo_id()).isEmpty());
	}

	@Test
	public void unaBusquedaGuardadaAvisaDeLasPublicacionesNuevas() {
		PropietarioInfo ana = entrar("ana"), beto = entrar("beto");
		// The search is saved for beto as Toyota Corolla from 2014, before any listing exists.
		Filtro f = PUBLICACIONES.filtro = new Filtro();
		f.setMarcaId(TOYOTA);
		f.setModeloId(COROLLA);
		f.setModeloTxt("Corolla");
		f.setYearDesde("2014");
		publicaciones.guardarBusqueda(beto);

		// Only the 2015 Corolla matches: the 2010 one is older than 2014, and the Yaris is another
		// model.
		Publicacion corolla = publicar(ana, COROLLA, 2015, 8000000);
		publicar(ana, COROLLA, 2010, 4000000);
		publicar(ana, YARIS, 2016, 6000000);

		NOTIFICACIONES notificaciones = new NOTIFICACIONES();
		List<Notificacion> alertas = notificaciones.descargaNotificaciones(beto.getPropietario_id());
		// beto gets two alerts. The first points at the matching listing; the second has
		// publicacionId 0 and carries the searchId used below.
		assertEquals(2, alertas.size());
		assertEquals(corolla.getPublicacion_id(), (int) alertas.get(0).getPublicacionId());
		Notificacion busqueda = alertas.get(1);
		assertEquals(0, (int) busqueda.getPublicacionId());
		// ana saved no search, so she gets no alerts, even for her own listings.
		assertTrue(notificaciones.descargaNotificaciones(ana.getPropietario_id()).isEmpty());

		assertTrue(new PROPIETARIOS(usuarios.getPrefs()).eliminarBusqueda(busqueda.getSearchId()));
		// Removing the saved search also clears beto's remaining alerts.
		assertTrue(notificaciones.descargaNotificaciones(beto.getPropietario_id()).isEmpty());
	}

	@Test
	public void elDetalleCuentaVisitasYFavoritos() {
		PropietarioInfo ana = entrar("ana"), beto = entrar("beto");
		Publicacion p = publicar(ana, COROLLA, 2015, 8000000);
		// Each detail fetch counts a visit. beto's view makes it 1, and ana's view of her own
		// listing leaves it at 1, so the owner's views are not counted.
		assertEquals(1, (int) publicaciones.getPublicacion(p.getPublicacion_id(), beto, "").getVisitas());
		assertEquals(1, (int) publicaciones.getPublicacion(p.getPublicacion_id(), ana, "").getVisitas());

		// Marking your own listing as a favourite returns null.
		assertNull(publicaciones.updateFav(p, ana, true)); // la propia no
		int fav = publicaciones.updateFav(p, beto, true).getPropfav_id();
		// The propfav_id returned by marking is the fav_id the detail then reports for beto.
		assertEquals(fav, (int) publicaciones.getPublicacion(p.getPublicacion_id(), beto, "").getFav_id());
		// favoritas fills the list that getListado reads, so it must be called before each check.
		publicaciones.favoritas(beto);
		assertEquals(1, publicaciones.getListado().size());
		// Unmarking returns an object whose propfav_id is 0.
		assertEquals(0, (int) publicaciones.updateFav(p, beto, false).getPropfav_id());
		publicaciones.favoritas(beto);
		assertTrue(publicaciones.getListado().isEmpty());
	}

	@Test
	public void loEliminadoDejaDeVerse() {
		PropietarioInfo ana = entrar("ana");
		Publicacion p = publicar(ana, COROLLA, 2015, 8000000);
		publicaciones.publicadas(ana.getPropietario_id());
		assertEquals(1, publicaciones.getListado().size());
		// After eliminar the listing is gone from the owner's list and from search, and its detail
		// returns null.
		assertTrue(publicaciones.eliminar(p.getPublicacion_id()));
		publicaciones.publicadas(ana.getPropietario_id());
		assertTrue(publicaciones.getListado().isEmpty());
		assertTrue(buscar(TOYOTA, null, "creado", null).isEmpty());
		assertNull(publicaciones.getPublicacion(p.getPublicacion_id(), ana, ""));
	}

	@Test
	public void laSugerenciaDePrecioSaleDeLoPublicado() {
		PropietarioInfo ana = entrar("ana"), beto = entrar("beto");
		publicar(ana, COROLLA, 2015, 8000000);
		publicar(ana, COROLLA, 2015, 9500000);
		publicar(ana, COROLLA, 2016, 20000000);
		// Only the 2015 Corollas count, giving min 8,000,000 and max 9,500,000; the 2016 one at
		// 20,000,000 is left out.
		RangoPrecio r = publicaciones.doObtenerSugerencia(TOYOTA, COROLLA, "Corolla", 2015, beto.getPropietario_id());
		assertTrue(r.getHabia());
		assertEquals(8000000, (int) r.getMin());
		assertEquals(9500000, (int) r.getMax());
		// With no Yaris listed, getHabia is false.
		assertFalse(publicaciones.doObtenerSugerencia(TOYOTA, YARIS, "Yaris", 2015, beto.getPropietario_id()).getHabia());
	}

	@Test
	public void bannersConSusImagenes() throws Exception {
		BANNERS banners = new BANNERS(ctx);
		assertTrue(banners.doObtenerLista());
		assertEquals(2, banners.getBanners().size());
		byte[] png = descargar(banners.getBanners().get(0).getBannerURL());
		// In a PNG file, bytes 1 to 3 read "PNG" in ASCII, after the leading signature byte.
		assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
		assertTrue(BANNERS.doBannerTocado(banners.getBanners().get(0), ctx));
	}

	@Test
	public void vendeTuAutoPideNombreYContacto() {
		CONSIGNACIONES consignaciones = new CONSIGNACIONES();
		// An email is enough contact even with an empty phone; with no email and no phone the
		// request is refused.
		assertTrue(consignaciones.doQuiereVender("Juan", "juan@correo.cl", "", "Vendo mi auto", "0"));
		assertFalse(consignaciones.doQuiereVender("Juan", "", "", "Sin contacto", "0"));
	}

	@Test
	public void registrarElTelefonoParaAvisos() {
		PropietarioInfo ana = entrar("ana");
		Smartphone s = new NOTIFICACIONES().registrar(ana.getPropietario_id(), "gcm-123");
		assertEquals("gcm-123", s.getDeviceID());
		assertTrue(s.isActivo());
		// Registering the same device again returns the same record id, not a new one.
		assertEquals(s.getId(), new NOTIFICACIONES().registrar(ana.getPropietario_id(), "gcm-123").getId());
	}
}
