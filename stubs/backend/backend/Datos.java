/*
 * Stand-in for the app's web service, for the tests and the start command (not app code): its in-memory
 * data. Tables of records whose keys are the XML tag names the app's parsers read (keys starting with "_"
 * are internal and never sent), ids assigned incrementally, seeded from stubs/backend/datos.xml.
 */
package backend;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

class Datos {

	/** One record: tag name → value (String, Integer, Double, Date). */
	static class Reg extends LinkedHashMap<String, Object> {
		Reg con(String k, Object v) { put(k, v); return this; }
		String s(String k) { Object v = get(k); return v == null ? null : v.toString(); }
		Integer i(String k) { Object v = get(k); return v instanceof Integer ? (Integer) v : Datos.entero(s(k)); }
		Double d(String k) { return Datos.decimal(s(k)); }
		int n(String k) { Integer v = i(k); return v == null ? 0 : v; }
	}

	/** A table: records by id, the id kept in the record under the key {@code id}. */
	static class Tabla {
		final String id;
		final TreeMap<Integer, Reg> regs = new TreeMap<>();
		int ultimo;
		Tabla(String id) { this.id = id; }
		Reg nuevo(Reg r) {
			Integer dado = r.i(id);
			int n = dado != null ? dado : ultimo + 1;
			ultimo = Math.max(ultimo, n);
			r.put(id, n);
			regs.put(n, r);
			return r;
		}
		Reg get(Integer n) { return n == null ? null : regs.get(n); }
		Reg quitar(Integer n) { return n == null ? null : regs.remove(n); }
		Collection<Reg> todos() { return regs.values(); }
		Reg primero(String k, Object v) {
			if (v == null) return null;
			for (Reg r : regs.values()) if (Objects.equals(r.get(k), v)) return r;
			return null;
		}
	}

	final Tabla usuarios = new Tabla("user_id"), propietarios = new Tabla("propietario_id"),
			direcciones = new Tabla("addr_id"), marcas = new Tabla("marca_id"), modelos = new Tabla("modelo_id"),
			vehiculos = new Tabla("vehiculo_id"), publicaciones = new Tabla("publicacion_id"),
			fotos = new Tabla("foto_id"), favoritos = new Tabla("fav_id"), busquedas = new Tabla("search_id"),
			notificaciones = new Tabla("notif_id"), smartphones = new Tabla("smartphone_id"),
			banners = new Tabla("banner_id"), consignaciones = new Tabla("consignacion_id"),
			reportes = new Tabla("reporte_id");
	/** Descriptions by catalog (region, comuna, combustible, carroceria, tipovehiculo) and id. */
	final Map<String, Map<Integer, String>> catalogos = new HashMap<>();
	/** Posted photo bytes by "owner/vehicle/file". */
	final Map<String, byte[]> archivos = new HashMap<>();

	/** Reads the seed file: brands with their models, banners, catalogs, and records given by their fields. */
	Datos(File semilla) {
		try {
			Element raiz = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(semilla).getDocumentElement();
			for (Node n = raiz.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (!(n instanceof Element)) continue;
				Element e = (Element) n;
				Integer id = entero(e.getAttribute("id"));
				switch (e.getTagName()) {
				case "marca":
					marcas.nuevo(new Reg().con("marca_id", id).con("nombre", e.getAttribute("nombre"))
							.con("tipo", e.getAttribute("tipo")));
					for (Node m = e.getFirstChild(); m != null; m = m.getNextSibling())
						if (m instanceof Element)
							modelos.nuevo(new Reg().con("modelo_id", entero(((Element) m).getAttribute("id")))
									.con("marca_id", id).con("descripcion", m.getTextContent().trim()));
					break;
				case "banner":
					banners.nuevo(new Reg().con("banner_id", id).con("propietario_id", 0)
							.con("imagen", e.getAttribute("imagen")).con("dest_url", e.getAttribute("url"))
							.con("activo", "S").con("_color", e.getAttribute("color")).con("_toques", 0));
					break;
				case "usuario": case "propietario": case "direccion": case "vehiculo": case "publicacion":
					Reg r = new Reg().con("creado", new Date());
					NamedNodeMap a = e.getAttributes();
					for (int k = 0; k < a.getLength(); k++) {
						String v = a.item(k).getNodeValue();
						r.put(a.item(k).getNodeName(), v.matches("-?\\d+") ? (Object) Integer.valueOf(v) : v);
					}
					Map.of("usuario", usuarios, "propietario", propietarios, "direccion", direcciones, "vehiculo", vehiculos,
							"publicacion", publicaciones).get(e.getTagName()).nuevo(r);
					break;
				default:
					catalogos.computeIfAbsent(e.getTagName(), k -> new HashMap<>()).put(id, e.getTextContent().trim());
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("No se pudo leer la semilla " + semilla.getAbsolutePath(), e);
		}
	}

	String catalogo(String nombre, Integer id) {
		return id == null ? null : catalogos.getOrDefault(nombre, Map.of()).get(id);
	}

	// ---- small helpers shared by the services ----

	/** Whole number in a text ("5.500.000" → 5500000); null when it has no digits. */
	static Integer entero(String s) {
		if (s == null) return null;
		String d = s.trim().replaceAll("[^0-9-]", "");
		try { return d.isEmpty() ? null : Integer.valueOf(d); } catch (NumberFormatException e) { return null; }
	}

	static Double decimal(String s) {
		try { return s == null || s.trim().isEmpty() ? null : Double.valueOf(s.trim()); }
		catch (NumberFormatException e) { return null; }
	}

	static boolean vacio(String s) { return s == null || s.trim().isEmpty(); }

	/** Dates as the app parses them: "yyyy-MM-dd HH:mm:ss", GMT. */
	static String fecha(Date d) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(d);
	}
}
