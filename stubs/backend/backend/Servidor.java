/*
 * Stand-in for the app's web service, for the tests and the start command (not app code). An HTTPS server
 * (JDK com.sun.net.httpserver) on 127.0.0.1 port 443 (-Dbackend.puerto to change it), with the certificate the
 * build makes for the app's host names (servidor.p12 beside this class; the tests trust it through
 * confianza.p12); stubs/hosts sends every host name the app uses here, so requests are routed by path only:
 *   POST /services/<servicio>, /fotoUpload.php  → Servicios (form fields in, XML out)
 *   GET  /fotos/<propietario>/<vehiculo>/[t/|p/]<archivo>  → the bytes posted to fotoUpload.php
 *   GET  /banners/<archivo>  → a solid-colour PNG in the banner's colour
 * Data live in memory, seeded from stubs/backend/datos.xml (-Dbackend.datos to change it).
 * From tests: Servidor.iniciar() (idempotent), Servidor.reiniciar() (back to the seed), Servidor.detener().
 * Standalone: java -cp <classes> backend.Servidor   (from the project directory).
 */
package backend;

import backend.Servicios.Pedido;
import backend.Servicios.Resp;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Servidor {

	/**
	 * The running HttpServer is also kept in the system properties, so that a second copy of this class
	 * (another Robolectric sandbox loads its own) stops it and takes the port over instead of failing to bind.
	 */
	static final String EN_MARCHA = "backend.Servidor.http";
	private static Servidor actual;
	static boolean registrar;

	final HttpServer http;
	final File semilla = new File(System.getProperty("backend.datos", "stubs/backend/datos.xml"));
	private Servicios servicios;

	private Servidor(int puerto) throws IOException {
		reiniciarDatos();
		HttpsServer https = HttpsServer.create(new InetSocketAddress(direccion(), puerto), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(tls()));
		http = https;
		http.createContext("/", this::atender);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		}));
	}

	/** The TLS context of the certificate the build made (target/test-classes/backend/servidor.p12). */
	static SSLContext tls() throws IOException {
		try (InputStream in = Servidor.class.getResourceAsStream("servidor.p12")) {
			if (in == null) throw new IOException("Falta servidor.p12: se crea con mvn test-compile");
			char[] clave = "stand-in".toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(in, clave);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, clave);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			return ssl;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/** Where the hosts file (-Djdk.net.hosts.file) sends the app's host names; loopback without one. */
	static InetAddress direccion() {
		try {
			return InetAddress.getByName("www.usados.example");
		} catch (IOException e) {
			return InetAddress.getLoopbackAddress();
		}
	}

	/** Starts the server if it is not running; returns the running one. */
	public static synchronized Servidor iniciar() {
		if (actual != null && System.getProperties().get(EN_MARCHA) == actual.http) return actual;
		Object otro = System.getProperties().get(EN_MARCHA);
		if (otro instanceof HttpServer) ((HttpServer) otro).stop(0);
		try {
			actual = new Servidor(Integer.getInteger("backend.puerto", 443));
		} catch (IOException e) {
			throw new IllegalStateException("No se pudo abrir el puerto del backend", e);
		}
		actual.http.start();
		System.getProperties().put(EN_MARCHA, actual.http);
		return actual;
	}

	/** Starts the server if needed and puts its data back to the seed. */
	public static synchronized Servidor reiniciar() {
		Servidor s = iniciar();
		s.reiniciarDatos();
		return s;
	}

	public static synchronized void detener() {
		if (actual == null) return;
		System.getProperties().remove(EN_MARCHA, actual.http);
		actual.http.stop(0);
		actual = null;
	}

	public synchronized void reiniciarDatos() {
		servicios = new Servicios(new Datos(semilla));
	}

	/** For tests: a copy of the records of one of Datos' tables (smartphones, banners, ...). */
	public static synchronized List<Map<String, Object>> registros(String tabla) throws ReflectiveOperationException {
		Datos.Tabla t = (Datos.Tabla) Datos.class.getDeclaredField(tabla).get(iniciar().servicios.d);
		List<Map<String, Object>> copia = new ArrayList<>();
		for (Datos.Reg r : t.todos()) copia.add(new LinkedHashMap<>(r));
		return copia;
	}

	public int getPuerto() { return http.getAddress().getPort(); }

	public static void main(String[] args) {
		registrar = true;
		Servidor s = iniciar();
		System.out.println("[backend] escuchando en https://" + direccion().getHostAddress() + ":" + s.getPuerto() + "/ con la semilla "
				+ s.semilla.getAbsolutePath() + " (Ctrl-C para detener)");
	}

	// ---------------------------------------------------------------- HTTP

	private void atender(HttpExchange ex) throws IOException {
		try {
			String ruta = ex.getRequestURI().getPath();
			if (ruta.startsWith("/services/") || ruta.equals("/fotoUpload.php")) {
				Pedido p = new Pedido();
				leerFormulario(ex.getRequestURI().getRawQuery(), p);
				leerFormulario(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
				String servicio = ruta.startsWith("/services/") ? ruta.substring("/services/".length()) : "fotoUpload.php";
				Resp r;
				synchronized (this) {
					r = servicios.atender(servicio, p);
				}
				if (registrar) {
					p.computeIfPresent("image", (k, v) -> v.length() + " caracteres");
					System.out.println("[backend] " + servicio + " " + p + " → " + (r == null ? 404 : r.sb.substring(0, Math.min(r.sb.length(), 160))));
				}
				if (r == null) enviar(ex, 404, "text/xml; charset=UTF-8", new Resp("EEERROR", "Servicio desconocido: " + servicio).toString().getBytes(StandardCharsets.UTF_8));
				else enviar(ex, 200, "text/xml; charset=UTF-8", r.toString().getBytes(StandardCharsets.UTF_8));
			} else {
				byte[] b;
				synchronized (this) {
					b = archivo(ruta);
				}
				if (registrar) System.out.println("[backend] GET " + ruta + " → " + (b == null ? 404 : b.length + " bytes"));
				if (b == null) enviar(ex, 404, "text/plain; charset=UTF-8", "No encontrado".getBytes(StandardCharsets.UTF_8));
				else enviar(ex, 200, ruta.endsWith(".png") ? "image/png" : "image/jpeg", b);
			}
		} catch (Exception e) {
			e.printStackTrace();
			enviar(ex, 500, "text/xml; charset=UTF-8", new Resp("EEERROR", String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** application/x-www-form-urlencoded; a name without '=' (a null value from the app) is kept with null. */
	static void leerFormulario(String texto, Pedido p) {
		if (texto == null || texto.isEmpty()) return;
		for (String par : texto.split("&")) {
			if (par.isEmpty()) continue;
			int i = par.indexOf('=');
			String nombre = URLDecoder.decode(i < 0 ? par : par.substring(0, i), StandardCharsets.UTF_8);
			p.put(nombre, i < 0 ? null : URLDecoder.decode(par.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	private static void enviar(HttpExchange ex, int codigo, String tipo, byte[] cuerpo) throws IOException {
		ex.getResponseHeaders().set("Content-Type", tipo);
		ex.sendResponseHeaders(codigo, cuerpo.length);
		ex.getResponseBody().write(cuerpo);
	}

	/** Photos: /fotos/<propietario>/<vehiculo>/[t/|p/]<archivo> (thumbnail and preview are the same bytes). Banners. */
	private byte[] archivo(String ruta) throws IOException {
		String[] partes = ruta.split("/");
		Datos d = servicios.d;
		if (partes.length >= 5 && partes[1].equals("fotos") && (partes.length == 5 || partes.length == 6 && partes[4].matches("[tp]")))
			return d.archivos.get(partes[2] + "/" + partes[3] + "/" + partes[partes.length - 1]);
		if (partes.length == 3 && partes[1].equals("banners"))
			for (Datos.Reg b : d.banners.todos())
				if (b.s("imagen").equals(partes[2])) return png(Integer.decode(b.s("_color")));
		return null;
	}

	/** A 320x100 PNG of one colour. */
	static byte[] png(int rgb) throws IOException {
		BufferedImage img = new BufferedImage(320, 100, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < img.getWidth(); x++)
			for (int y = 0; y < img.getHeight(); y++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
