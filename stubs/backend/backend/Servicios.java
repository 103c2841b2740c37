/*
 * Stand-in for the app's web service, for the tests and the start command (not app code): the services.
 * Each /services/<servicio> (and /fotoUpload.php) computes its reply from the posted form and the data in
 * memory (Datos), answering the XML its caller in com.telbevex.seminuevos.data parses:
 * <resp><estado>EEEXITO|nok|exist|invalid</estado><mensaje>..</mensaje> then the records. The record fields are
 * flat (WExml.getField takes the first descendant with a tag name), and the reply's own <estado> comes first.
 */
package backend;

import backend.Datos.Reg;
import java.text.NumberFormat;
import java.util.*;

class Servicios {

	static final String EXITO = "EEEXITO";
	static final String PUBLICADA = "PUB", ELIMINADA = "DEL";
	static final Set<String> ESTADOS = Set.of("UP", "MOD", PUBLICADA, "REM", ELIMINADA);
	/** Vehicle fields posted by PUBLICACIONES.crearVehiculo and kept as given (tag name = parameter name). */
	static final String[] CAMPOS_VEHICULO = { "patente", "precio", "kilometraje", "year", "transmision", "abs",
			"abs_cant", "airbags", "airbags_cant", "aire", "alarma", "alzavidrios", "asientos", "catalitico",
			"carroceria_id", "direccion", "espejos", "puertas", "radio", "unico", "comentario", "cilindrada",
			"combustible_id", "tipovehiculo_id", "centralizado" };

	/** The posted form (and query string); names compared ignoring case, as the app sends "nRO" and "LON". */
	static class Pedido extends TreeMap<String, String> {
		Pedido() { super(String.CASE_INSENSITIVE_ORDER); }
		String s(String k) { return get(k); }
		Integer i(String k) { return Datos.entero(get(k)); }
		int n(String k) { Integer v = i(k); return v == null ? 0 : v; }
		boolean si(String k) { return "S".equalsIgnoreCase(get(k)); }
	}

	/** A reply: <resp> with estado, mensaje, then fields or records. */
	static class Resp {
		final StringBuilder sb = new StringBuilder();
		Resp(String estado, String mensaje) { campo("estado", estado); campo("mensaje", mensaje); }
		Resp campo(String tag, Object v) {
			if (v instanceof Date) v = Datos.fecha((Date) v);
			if (v != null) sb.append('<').append(tag).append('>').append(esc(v.toString())).append("</").append(tag).append('>');
			return this;
		}
		/** The record's public fields directly under resp. */
		Resp campos(Map<String, Object> r) {
			r.forEach((k, v) -> { if (!k.startsWith("_")) campo(k, v); });
			return this;
		}
		Resp reg(String tag, Map<String, Object> r) {
			sb.append('<').append(tag).append('>');
			campos(r);
			sb.append("</").append(tag).append(">\n");
			return this;
		}
		Resp regs(String tag, Collection<Reg> rs) { rs.forEach(r -> reg(tag, r)); return this; }
		static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }
		@Override public String toString() { return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<resp>" + sb + "</resp>\n"; }
	}

	static Resp ok() { return new Resp(EXITO, null); }
	static Resp no(String mensaje) { return new Resp("nok", mensaje); }

	final Datos d;
	Servicios(Datos d) { this.d = d; }

	/** Dispatches a service by its path after /services/ (or "fotoUpload.php"); null when there is none. */
	Resp atender(String servicio, Pedido p) {
		switch (servicio) {
		case "usuarios/iniciarSesion": return iniciarSesion(p, true);
		case "usuarios/obtenerUser": return iniciarSesion(p, false);
		case "usuarios/registrar": return registrar(p);
		case "usuarios/reiniciarPassword": return reiniciarPassword(p);
		case "usuarios/cambiarUsuario": return cambiarUsuario(p);
		case "usuarios/cambiarClave": return cambiarClave(p);
		case "propietarios/obtener": return propietario(p);
		case "propietarios/direccion": return direccion(p, false);
		case "propietarios/direccionAgregar": return direccion(p, true);
		case "propietarios/eliminarBusqueda": return eliminarBusqueda(p);
		case "marcas/listado": return marcas();
		case "modelos/porMarca": return modelos(p);
		case "vehiculos/registrar": return registrarVehiculo(p);
		case "vehiculos/fotos": return fotos(p);
		case "vehiculos/fotoRegistrar": return registrarFoto(p);
		case "vehiculos/fotoDel": return eliminarFoto(p);
		case "fotoUpload.php": return subirFoto(p);
		case "publicaciones/agregar": return agregar(p);
		case "publicaciones/obtener": return obtener(p);
		case "publicaciones/buscar": return buscar(p);
		case "publicaciones/favoritas": case "publicaciones/favoritos": return favoritas(p);
		case "publicaciones/publicadas": return publicadas(p);
		case "publicaciones/updateFavorito": return favorito(p);
		case "publicaciones/eliminar": return cambiarEstado(p.i("publicacion_id"), ELIMINADA);
		case "publicaciones/cambiarEstado": return cambiarEstado(p.i("publicacion_id"), p.s("estado"));
		case "publicaciones/precioslimite": return preciosLimite(p);
		case "publicaciones/guardarBusqueda": return guardarBusqueda(p);
		case "notificaciones/obtener": return notificaciones(p);
		case "notificaciones/registrar": return registrarSmartphone(p);
		case "banners/listaRandomApp": return banners();
		case "banners/touch": return tocarBanner(p);
		case "consignaciones/agregar": return consignacion(p);
		case "acra": d.reportes.nuevo(new Reg()).putAll(p); return ok();
		default: return null;
		}
	}

	// ---------------------------------------------------------------- usuarios

	Reg usuario(String nombre) {
		for (Reg u : d.usuarios.todos()) if (u.s("username").equalsIgnoreCase(String.valueOf(nombre).trim())) return u;
		return null;
	}

	Reg porCorreo(String correo) {
		for (Reg u : d.usuarios.todos()) if (u.s("email").equalsIgnoreCase(String.valueOf(correo).trim())) return u;
		return null;
	}

	/** iniciarSesion (a new login_hash each time) and obtenerUser: user and pass must match. */
	Resp iniciarSesion(Pedido p, boolean sesionNueva) {
		Reg u = usuario(p.s("user"));
		if (u == null || !u.s("_clave").equals(p.s("pass"))) return no("Usuario o clave incorrectos");
		if (sesionNueva) u.put("login_hash", UUID.randomUUID().toString().replace("-", ""));
		return ok().campos(u);
	}

	/** Creates the user, its owner record and its address. An existing user name or mail is refused. */
	Resp registrar(Pedido p) {
		String nombre = p.s("usuario"), clave = p.s("clave"), correo = p.s("correo");
		if (Datos.vacio(nombre) || Datos.vacio(clave) || Datos.vacio(correo))
			return no("Faltan el usuario, la clave o el correo");
		if (usuario(nombre) != null) return new Resp("exist", "El usuario " + nombre.trim() + " ya existe");
		if (porCorreo(correo) != null) return new Resp("exist", "El correo " + correo.trim() + " ya está registrado");
		Reg u = d.usuarios.nuevo(new Reg().con("username", nombre.trim()).con("email", correo.trim())
				.con("reseteado", "N").con("_clave", clave));
		Reg o = d.propietarios.nuevo(new Reg().con("user_web", u.i("user_id")).con("nombres", p.s("nombres"))
				.con("apellidos", p.s("apellidos")).con("rut", p.s("rut")).con("telefono", p.s("telefono"))
				.con("estado", "A"));
		d.direcciones.nuevo(new Reg().con("propietario_id", o.i("propietario_id")).con("calle", p.s("calle"))
				.con("numero", p.n("nro")).con("estacionamiento", p.s("estac")).con("tipo", "P")
				.con("ciudad_id", 0).con("region_id", p.n("region")).con("comuna_id", p.n("comuna")).con("privada", "N"));
		return ok().campos(u);
	}

	/** Checks user and mail, then gives the user a new temporary password (the "mail" goes to the console). */
	Resp reiniciarPassword(Pedido p) {
		Reg u = usuario(p.s("user"));
		if (u == null || !u.s("email").equalsIgnoreCase(String.valueOf(p.s("mail")).trim()))
			return no("El usuario y el correo no coinciden");
		String clave = UUID.randomUUID().toString().substring(0, 8);
		u.con("_clave", clave).put("reseteado", "S");
		System.out.println("[backend] correo a " + u.s("email") + ": su nueva clave es " + clave);
		return new Resp(EXITO, "Se envió una clave nueva a " + u.s("email"));
	}

	/**
	 * The profile form's three modes share this service: a new mail (confirmed by the current password in
	 * clave), else a new password in clave; owner data and address when they are sent.
	 */
	Resp cambiarUsuario(Pedido p) {
		Reg u = usuario(p.s("usuario"));
		if (u == null) return no("Usuario desconocido");
		String correo = p.s("correo"), clave = p.s("clave");
		if (!Datos.vacio(correo)) {
			if (!u.s("_clave").equals(clave)) return no("La clave no es correcta");
			Reg otro = porCorreo(correo);
			if (otro != null && otro != u) return new Resp("exist", "El correo " + correo.trim() + " ya está registrado");
			u.put("email", correo.trim());
		} else if (!Datos.vacio(clave)) {
			u.con("_clave", clave).put("reseteado", "N");
		}
		Reg o = d.propietarios.primero("user_web", u.i("user_id"));
		for (String k : new String[] { "nombres", "apellidos", "rut", "telefono" })
			if (!Datos.vacio(p.s(k))) o.put(k, p.s(k));
		if (!Datos.vacio(p.s("calle"))) {
			Reg dir = dirDe(o.i("propietario_id"));
			dir.con("calle", p.s("calle")).con("numero", p.n("nro")).con("region_id", p.n("region"))
					.put("comuna_id", p.n("comuna"));
			if (p.s("estac") != null) dir.put("estacionamiento", p.s("estac"));
		}
		return ok().campos(u);
	}

	/** user, pass (current) and clave (new). */
	Resp cambiarClave(Pedido p) {
		Reg u = usuario(p.s("user"));
		if (u == null || !u.s("_clave").equals(p.s("pass"))) return no("Usuario o clave incorrectos");
		if (Datos.vacio(p.s("clave"))) return no("Falta la clave nueva");
		u.con("_clave", p.s("clave")).put("reseteado", "N");
		return ok().campos(u);
	}

	// ---------------------------------------------------------------- propietarios

	Resp propietario(Pedido p) {
		Reg o = d.propietarios.primero("user_web", p.i("usuario_id"));
		return o == null ? no("Propietario no encontrado") : ok().reg("propietario", o);
	}

	/** The owner's address, created empty when missing. */
	Reg dirDe(Integer propietario) {
		Reg dir = d.direcciones.primero("propietario_id", propietario);
		if (dir == null) dir = d.direcciones.nuevo(new Reg().con("propietario_id", propietario).con("numero", 0)
				.con("ciudad_id", 0).con("region_id", 0).con("comuna_id", 0).con("privada", "N").con("tipo", "P"));
		return dir;
	}

	/** direccion reads the owner's address; direccionAgregar saves the fields sent. */
	Resp direccion(Pedido p, boolean guardar) {
		Reg o = d.propietarios.get(p.i("propietario_id"));
		if (o == null) return no("Propietario no encontrado");
		if (!guardar && d.direcciones.primero("propietario_id", o.i("propietario_id")) == null)
			return no("El propietario no tiene dirección");
		Reg dir = dirDe(o.i("propietario_id"));
		if (guardar) {
			String[][] campos = { { "calle", "calle" }, { "nro", "numero" }, { "estac", "estacionamiento" },
					{ "tipo", "tipo" }, { "lat", "gps_lat" }, { "lon", "gps_lon" }, { "comuna_id", "comuna_id" },
					{ "ciudad_id", "ciudad_id" }, { "region_id", "region_id" }, { "privada", "privada" } };
			for (String[] c : campos) if (p.get(c[0]) != null) dir.put(c[1], p.get(c[0]));
			for (String k : new String[] { "numero", "comuna_id", "ciudad_id", "region_id" }) dir.put(k, dir.n(k));
		}
		return ok().reg("dir", dir);
	}

	/** Forgets a kept search and the alerts it produced. */
	Resp eliminarBusqueda(Pedido p) {
		Integer id = p.i("search_id");
		if (d.busquedas.quitar(id) == null) return no("Búsqueda no encontrada");
		d.notificaciones.regs.values().removeIf(n -> id.equals(n.i("search_id")));
		return ok();
	}

	// ---------------------------------------------------------------- marcas y modelos

	List<Reg> publicadasTodas() {
		List<Reg> l = new ArrayList<>();
		for (Reg pub : d.publicaciones.todos()) if (PUBLICADA.equals(pub.s("estado"))) l.add(pub);
		return l;
	}

	Reg vehiculo(Reg pub) { return d.vehiculos.get(pub.i("vehiculo_id")); }

	/** Published publications whose vehicle has this value in this field. */
	int publicadas(String campo, Integer valor) {
		int n = 0;
		for (Reg pub : publicadasTodas()) if (Objects.equals(vehiculo(pub).i(campo), valor)) n++;
		return n;
	}

	Resp marcas() {
		List<Reg> l = new ArrayList<>();
		for (Reg m : d.marcas.todos()) {
			Reg r = new Reg();
			r.putAll(m);
			l.add(r.con("marca_total", publicadas("marca_id", m.i("marca_id"))));
		}
		l.sort(Comparator.comparing(r -> r.s("nombre")));
		return ok().regs("dato", l);
	}

	Resp modelos(Pedido p) {
		Integer marca = p.i("marca_id");
		if (d.marcas.get(marca) == null) return no("Marca desconocida");
		List<Reg> l = new ArrayList<>();
		for (Reg m : d.modelos.todos()) {
			if (!marca.equals(m.i("marca_id"))) continue;
			Reg r = new Reg();
			r.putAll(m);
			l.add(r.con("modelo_total", publicadas("modelo_id", m.i("modelo_id"))));
		}
		l.sort(Comparator.comparing(r -> r.s("descripcion").toUpperCase()));
		return ok().regs("modelo", l);
	}

	// ---------------------------------------------------------------- vehículos y fotos

	/** Creates or updates (vehiculo_id) a vehicle; a model given only by its text is added to the brand. */
	Resp registrarVehiculo(Pedido p) {
		Reg o = d.propietarios.get(p.i("propietario_id"));
		if (o == null) return no("Propietario desconocido");
		Reg marca = d.marcas.get(p.i("marca_id"));
		if (marca == null) return no("Marca desconocida");
		Reg modelo = d.modelos.get(p.i("modelo_id"));
		String texto = p.s("modelo");
		if (modelo == null && Datos.vacio(texto)) return no("Falta el modelo");
		if (modelo != null && !modelo.i("marca_id").equals(marca.i("marca_id"))) return no("El modelo no es de esa marca");
		if (p.n("precio") <= 0 || p.n("year") <= 0) return no("Faltan el precio o el año");
		if (modelo == null) {
			for (Reg m : d.modelos.todos())
				if (m.i("marca_id").equals(marca.i("marca_id")) && m.s("descripcion").equalsIgnoreCase(texto.trim())) modelo = m;
			if (modelo == null) modelo = d.modelos.nuevo(new Reg().con("marca_id", marca.i("marca_id"))
					.con("descripcion", texto.trim().toUpperCase()));
		}
		Reg v = d.vehiculos.get(p.i("vehiculo_id"));
		if (v != null && !v.i("propietario_id").equals(o.i("propietario_id"))) return no("El vehículo es de otro propietario");
		if (v == null) v = d.vehiculos.nuevo(new Reg().con("propietario_id", o.i("propietario_id")).con("creado", new Date()));
		v.con("marca_id", marca.i("marca_id")).con("modelo_id", modelo.i("modelo_id")).put("actualizado", new Date());
		for (String k : CAMPOS_VEHICULO) if (p.get(k) != null) v.put(k, p.get(k));
		if (p.get("gps_lat") != null && p.get("gps_lon") != null)
			v.con("gps_lat_veh", p.get("gps_lat")).put("gps_lon_veh", p.get("gps_lon"));
		return ok().reg("vehiculo", v);
	}

	List<Reg> fotosDe(Integer vehiculo) {
		List<Reg> l = new ArrayList<>();
		for (Reg f : d.fotos.todos()) if (f.i("vehiculo_id").equals(vehiculo)) l.add(f);
		l.sort(Comparator.comparing(f -> f.s("original")));
		return l;
	}

	Resp fotos(Pedido p) {
		if (d.vehiculos.get(p.i("vehiculo_id")) == null) return no("Vehículo desconocido");
		return ok().regs("foto", fotosDe(p.i("vehiculo_id")));
	}

	/** The vehicle the photo form names, if it belongs to the owner sent; null otherwise. */
	Reg vehiculoDe(Pedido p) {
		Reg v = d.vehiculos.get(p.i("vehiculo_id"));
		return v != null && v.i("propietario_id").equals(p.i("propietario_id")) ? v : null;
	}

	/** The file a photo form refers to: the edited photo's, else img_<pos>.jpg (Publicar's slot names). */
	String archivo(Pedido p, Reg v) {
		Reg f = d.fotos.get(p.i("foto_id"));
		String nombre = f != null && f.i("vehiculo_id").equals(v.i("vehiculo_id")) ? f.s("original") : "img_" + p.n("pos") + ".jpg";
		return v.s("propietario_id") + "/" + v.s("vehiculo_id") + "/" + nombre;
	}

	/** fotoUpload.php: PUBLICACIONES.uploadFoto posts the JPEG base64-encoded in the form field image. */
	Resp subirFoto(Pedido p) {
		Reg v = vehiculoDe(p);
		if (v == null) return no("Vehículo desconocido");
		if (d.fotos.get(p.i("foto_id")) == null && p.n("pos") < 1) return no("Falta la posición de la foto");
		byte[] imagen;
		try {
			imagen = Base64.getMimeDecoder().decode(String.valueOf(p.s("image")));
		} catch (IllegalArgumentException e) {
			return no("La imagen no viene en base64");
		}
		if (imagen.length == 0) return no("Falta la imagen");
		String ruta = archivo(p, v);
		d.archivos.put(ruta, imagen);
		return ok().campo("original", ruta.substring(ruta.lastIndexOf('/') + 1));
	}

	/** Records an uploaded photo (create or edit); the first one registered publishes the publication. */
	Resp registrarFoto(Pedido p) {
		Reg v = vehiculoDe(p);
		if (v == null) return no("Vehículo desconocido");
		String ruta = archivo(p, v), original = ruta.substring(ruta.lastIndexOf('/') + 1);
		if (!d.archivos.containsKey(ruta)) return no("La foto " + original + " no ha sido subida");
		Reg f = null;
		for (Reg x : fotosDe(v.i("vehiculo_id"))) if (x.s("original").equals(original)) f = x;
		if (f == null) f = d.fotos.nuevo(new Reg().con("vehiculo_id", v.i("vehiculo_id")).con("original", original)
				.con("creado", new Date()));
		boolean portada = p.si("portada");
		if (portada) for (Reg x : fotosDe(v.i("vehiculo_id"))) x.put("portada", "N");
		f.con("portada", portada ? "S" : "N").put("actualizado", new Date());
		Reg pub = d.publicaciones.get(p.i("publicacion_id"));
		if (pub != null && pub.i("vehiculo_id").equals(v.i("vehiculo_id")) && Set.of("UP", "MOD").contains(pub.s("estado")))
			cambiarEstado(pub.i("publicacion_id"), PUBLICADA);
		return ok().reg("foto", f);
	}

	Resp eliminarFoto(Pedido p) {
		Reg f = d.fotos.quitar(p.i("foto_id"));
		if (f == null) return no("Foto no encontrada");
		Reg v = d.vehiculos.get(f.i("vehiculo_id"));
		d.archivos.remove(v.s("propietario_id") + "/" + v.s("vehiculo_id") + "/" + f.s("original"));
		List<Reg> resto = fotosDe(v.i("vehiculo_id"));
		if ("S".equals(f.s("portada")) && !resto.isEmpty()) resto.get(0).put("portada", "S");
		return ok();
	}

	// ---------------------------------------------------------------- publicaciones

	/** Creates (or reuses, publicacion_id) the owner's publication of a vehicle. */
	Resp agregar(Pedido p) {
		Integer dueno = p.i("propietario_id");
		Reg v = d.vehiculos.get(p.i("vehiculo_id"));
		if (v == null || !v.i("propietario_id").equals(dueno)) return no("Vehículo desconocido");
		String estado = Datos.vacio(p.s("estado")) ? "UP" : p.s("estado");
		if (!ESTADOS.contains(estado)) return new Resp("invalid", "Estado desconocido: " + estado);
		Reg pub = d.publicaciones.get(p.i("publicacion_id"));
		if (pub != null && !pub.i("propietario_id").equals(dueno)) return no("La publicación es de otro propietario");
		if (pub == null) pub = d.publicaciones.nuevo(new Reg().con("propietario_id", dueno).con("creado", new Date())
				.con("visitado", 0));
		pub.con("vehiculo_id", v.i("vehiculo_id")).con("estado", "UP").put("actualizado", new Date());
		if (!"UP".equals(estado)) cambiarEstado(pub.i("publicacion_id"), estado);
		return ok().reg("pub", pub);
	}

	/** Changes a publication's state; publishing dates it and alerts the kept searches it matches. */
	Resp cambiarEstado(Integer id, String estado) {
		Reg pub = d.publicaciones.get(id);
		if (pub == null) return no("Publicación no encontrada");
		if (!ESTADOS.contains(String.valueOf(estado))) return new Resp("invalid", "Estado desconocido: " + estado);
		boolean publicar = PUBLICADA.equals(estado) && !PUBLICADA.equals(pub.s("estado"));
		pub.con("estado", estado).put("actualizado", new Date());
		if (ELIMINADA.equals(estado)) pub.put("eliminado", new Date());
		if (publicar) {
			pub.put("publicado", new Date());
			alertar(pub);
		}
		return ok();
	}

	/** The listing row the app parses: publication, vehicle, owner, address, cover photo and counts. */
	Reg completa(Reg pub, Integer quienPregunta) {
		Reg v = vehiculo(pub), o = d.propietarios.get(pub.i("propietario_id"));
		Reg dir = d.direcciones.primero("propietario_id", o.i("propietario_id"));
		Reg r = new Reg();
		r.putAll(v);
		r.con("marca_desc", d.marcas.get(v.i("marca_id")).s("nombre"))
				.con("modelo_desc", d.modelos.get(v.i("modelo_id")).s("descripcion"))
				.con("carroceria_desc", d.catalogo("carroceria", v.i("carroceria_id")))
				.con("combustible_desc", d.catalogo("combustible", v.i("combustible_id")))
				.con("tipovehiculo_desc", d.catalogo("tipovehiculo", v.i("tipovehiculo_id")))
				.con("nombres", o.s("nombres")).con("apellidos", o.s("apellidos")).con("rut", o.s("rut"))
				.con("telefono", o.s("telefono")).con("correo", d.usuarios.get(o.i("user_web")).s("email"));
		if (dir != null)
			r.con("calle", dir.s("calle")).con("numero", dir.s("numero")).con("estacionamiento", dir.s("estacionamiento"))
					.con("comuna_id", dir.i("comuna_id")).con("region_id", dir.i("region_id"))
					.con("comuna_desc", d.catalogo("comuna", dir.i("comuna_id")))
					.con("region_desc", d.catalogo("region", dir.i("region_id")))
					.con("gps_lat_dir", dir.d("gps_lat")).con("gps_lon_dir", dir.d("gps_lon"));
		boolean enVehiculo = v.d("gps_lat_veh") != null && v.d("gps_lon_veh") != null;
		r.con("gps_lat", enVehiculo ? v.d("gps_lat_veh") : r.d("gps_lat_dir"))
				.con("gps_lon", enVehiculo ? v.d("gps_lon_veh") : r.d("gps_lon_dir"));
		List<Reg> fotos = fotosDe(v.i("vehiculo_id"));
		Reg portada = fotos.stream().filter(f -> "S".equals(f.s("portada"))).findFirst().orElse(fotos.isEmpty() ? null : fotos.get(0));
		if (portada != null) r.con("foto_id", portada.i("foto_id")).con("original", portada.s("original")).con("portada", "S");
		int favoriteado = 0;
		for (Reg f : d.favoritos.todos()) {
			if (!f.i("publicacion_id").equals(pub.i("publicacion_id")) || f.get("desfavoriteada") != null) continue;
			favoriteado++;
			if (f.i("propietario_id").equals(quienPregunta)) r.put("fav_id", f.i("fav_id"));
		}
		r.con("favoriteado", favoriteado).con("marca_total", publicadas("marca_id", v.i("marca_id")))
				.con("modelo_total", publicadas("modelo_id", v.i("modelo_id")));
		r.putAll(pub);
		return r;
	}

	/** One publication (not deleted); a look by anyone but its owner counts as a visit. */
	Resp obtener(Pedido p) {
		Reg pub = d.publicaciones.get(p.i("publicacion_id"));
		if (pub == null || ELIMINADA.equals(pub.s("estado"))) return no("Publicación no encontrada");
		Integer quien = p.i("propietario_id");
		if (PUBLICADA.equals(pub.s("estado")) && !pub.i("propietario_id").equals(quien))
			pub.put("visitado", pub.n("visitado") + 1);
		return ok().reg("pub", completa(pub, quien));
	}

	/** The published publications that pass the filters of PUBLICACIONES.addParams, sorted and paged. */
	Resp buscar(Pedido p) {
		List<Reg> l = new ArrayList<>();
		for (Reg pub : publicadasTodas()) {
			Reg r = completa(pub, p.i("filtro_propietario"));
			if (cumple(r, p)) l.add(r);
		}
		String campo = Set.of("creado", "precio", "year", "kilometraje", "modelo_total", "marca_total")
				.contains(String.valueOf(p.s("sortname"))) ? p.s("sortname") : "creado";
		Comparator<Reg> orden = Comparator.comparing(r -> campo.equals("creado") ? ((Date) r.get("creado")).getTime() : (long) r.n(campo));
		orden = orden.thenComparing(r -> r.i("publicacion_id"));
		l.sort("asc".equalsIgnoreCase(p.s("sortorder")) ? orden : orden.reversed());
		int pagina = Math.max(1, p.n("page")), filas = p.n("rp") > 0 ? p.n("rp") : 50;
		int desde = Math.min(l.size(), (pagina - 1) * filas);
		return ok().campo("total", l.size()).regs("pub", l.subList(desde, Math.min(l.size(), desde + filas)));
	}

	boolean cumple(Reg r, Pedido p) {
		String[][] iguales = { { "filtro_marca", "marca_id" }, { "filtro_combustible", "combustible_id" },
				{ "filtro_region", "region_id" }, { "filtro_comuna", "comuna_id" }, { "filtro_carroceria", "carroceria_id" },
				{ "filtro_tipovehiculo", "tipovehiculo_id" } };
		for (String[] c : iguales) if (p.n(c[0]) != 0 && p.n(c[0]) != r.n(c[1])) return false;
		String modelo = p.s("filtro_modelo");
		if (!Datos.vacio(modelo) && !r.s("modelo_desc").toUpperCase().contains(modelo.trim().toUpperCase())) return false;
		String[][] topes = { { "filtro_maxPrecio", "precio" }, { "filtro_maxKMs", "kilometraje" }, { "filtro_finYear", "year" } };
		for (String[] c : topes) if (p.i(c[0]) != null && r.n(c[1]) > p.i(c[0])) return false;
		String[][] pisos = { { "filtro_minPrecio", "precio" }, { "filtro_iniYear", "year" } };
		for (String[] c : pisos) if (p.i(c[0]) != null && r.n(c[1]) < p.i(c[0])) return false;
		boolean automatico = p.si("cambio_automatico"), manual = p.si("cambio_manual");
		if (automatico != manual && !(automatico ? "A" : "M").equals(r.s("transmision"))) return false;
		Double lat = Datos.decimal(p.s("gps_lat")), lon = Datos.decimal(p.s("gps_lon"));
		if (p.si("gps_habilitado") && lat != null && lon != null && p.i("gps_dist") != null)
			return r.d("gps_lat") != null && metros(lat, lon, r.d("gps_lat"), r.d("gps_lon")) <= p.n("gps_dist");
		return true;
	}

	/** Great-circle distance in metres. */
	static double metros(double lat1, double lon1, double lat2, double lon2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** The owner's current favourites that are still published. */
	Resp favoritas(Pedido p) {
		Integer quien = p.i("propietario_id");
		if (d.propietarios.get(quien) == null) return no("Propietario no encontrado");
		Resp r = ok();
		for (Reg f : d.favoritos.todos()) {
			Reg pub = d.publicaciones.get(f.i("publicacion_id"));
			if (f.i("propietario_id").equals(quien) && f.get("desfavoriteada") == null && PUBLICADA.equals(pub.s("estado")))
				r.reg("pub", completa(pub, quien));
		}
		return r;
	}

	/** The owner's own publications in any state but deleted, newest first. */
	Resp publicadas(Pedido p) {
		Integer quien = p.i("propietario_id");
		if (d.propietarios.get(quien) == null) return no("Propietario no encontrado");
		List<Reg> l = new ArrayList<>();
		for (Reg pub : d.publicaciones.todos())
			if (pub.i("propietario_id").equals(quien) && !ELIMINADA.equals(pub.s("estado"))) l.add(completa(pub, quien));
		Collections.reverse(l);
		return ok().regs("pub", l);
	}

	/** fav_acc A adds, D removes. A removal answers the record without fav_id, which the app reads as "none". */
	Resp favorito(Pedido p) {
		Integer quien = p.i("propietario_id");
		Reg pub = d.publicaciones.get(p.i("publicacion_id"));
		if (d.propietarios.get(quien) == null) return no("Propietario no encontrado");
		if (pub == null || ELIMINADA.equals(pub.s("estado"))) return no("Publicación no encontrada");
		if (pub.i("propietario_id").equals(quien)) return no("No puede marcar como favorita su propia publicación");
		Reg fav = null;
		for (Reg f : d.favoritos.todos())
			if (f.i("propietario_id").equals(quien) && f.i("publicacion_id").equals(pub.i("publicacion_id"))
					&& f.get("desfavoriteada") == null) fav = f;
		if ("A".equals(p.s("fav_acc"))) {
			if (fav == null) fav = d.favoritos.nuevo(new Reg().con("propietario_id", quien)
					.con("publicacion_id", pub.i("publicacion_id")).con("favoriteada", new Date()));
			return ok().reg("fav", fav);
		}
		if (!"D".equals(p.s("fav_acc"))) return new Resp("invalid", "fav_acc debe ser A o D");
		if (fav == null) return no("La publicación no estaba entre sus favoritas");
		fav.put("desfavoriteada", new Date());
		Reg r = new Reg();
		r.putAll(fav);
		r.remove("fav_id");
		return ok().reg("fav", r);
	}

	/** Lowest and highest published price of that brand, model and year, the asker's own aside. */
	Resp preciosLimite(Pedido p) {
		List<Integer> precios = new ArrayList<>();
		for (Reg pub : publicadasTodas()) {
			Reg v = vehiculo(pub);
			boolean modelo = p.n("modelo_id") != 0 ? p.n("modelo_id") == v.n("modelo_id")
					: Datos.vacio(p.s("modelo_txt")) || d.modelos.get(v.i("modelo_id")).s("descripcion").equalsIgnoreCase(p.s("modelo_txt").trim());
			if (v.n("marca_id") == p.n("marca_id") && modelo && v.n("year") == p.n("year")
					&& !pub.i("propietario_id").equals(p.i("propietario_id"))) precios.add(v.n("precio"));
		}
		Reg r = new Reg().con("habia", precios.isEmpty() ? "N" : "S");
		if (!precios.isEmpty()) r.con("precio_min", Collections.min(precios)).con("precio_max", Collections.max(precios));
		return ok().reg("precio", r);
	}

	// ---------------------------------------------------------------- búsquedas guardadas y alertas

	/** Keeps brand, model and years of a search; later publications that match it become alerts. */
	Resp guardarBusqueda(Pedido p) {
		Reg o = d.propietarios.get(p.i("propietario_id"));
		if (o == null) return no("Debe iniciar sesión para guardar la búsqueda");
		Reg marca = d.marcas.get(p.i("marca_id"));
		if (marca == null) return no("Indique al menos la marca");
		Reg modelo = d.modelos.get(p.i("modelo_id"));
		String texto = modelo != null ? modelo.s("descripcion") : Datos.vacio(p.s("modelo_txt")) ? null : p.s("modelo_txt").trim();
		String anos = p.i("year_desde") == null && p.i("year_hasta") == null ? ""
				: " (" + (p.i("year_desde") == null ? "" : p.s("year_desde")) + "-" + (p.i("year_hasta") == null ? "" : p.s("year_hasta")) + ")";
		Reg b = d.busquedas.nuevo(new Reg().con("propietario_id", o.i("propietario_id"))
				.con("tipobusqueda", p.s("tipobusqueda")).con("marca_id", marca.i("marca_id"))
				.con("modelo_id", modelo == null ? null : modelo.i("modelo_id")).con("modelo_txt", texto)
				.con("year_desde", p.i("year_desde")).con("year_hasta", p.i("year_hasta")).con("creado", new Date())
				.con("descripcion", "Búsqueda guardada: " + marca.s("nombre") + (texto == null ? "" : " " + texto) + anos));
		return ok().reg("notificacion", b);
	}

	/** A new alert for every kept search (of another owner) the just-published publication matches. */
	void alertar(Reg pub) {
		Reg r = completa(pub, null);
		for (Reg b : d.busquedas.todos()) {
			if (b.i("propietario_id").equals(pub.i("propietario_id")) || b.n("marca_id") != r.n("marca_id")) continue;
			if (b.i("modelo_id") != null ? b.n("modelo_id") != r.n("modelo_id")
					: b.s("modelo_txt") != null && !b.s("modelo_txt").equalsIgnoreCase(r.s("modelo_desc"))) continue;
			if (b.i("year_desde") != null && r.n("year") < b.n("year_desde") || b.i("year_hasta") != null && r.n("year") > b.n("year_hasta")) continue;
			boolean ya = false;
			for (Reg n : d.notificaciones.todos())
				ya |= n.i("search_id").equals(b.i("search_id")) && n.i("publicacion_id").equals(pub.i("publicacion_id"));
			if (!ya) d.notificaciones.nuevo(new Reg().con("propietario_id", b.i("propietario_id"))
					.con("publicacion_id", pub.i("publicacion_id")).con("search_id", b.i("search_id"))
					.con("descripcion", "Nueva publicación: " + r.s("marca_desc") + " " + r.s("modelo_desc") + " " + r.s("year")
							+ ", $" + NumberFormat.getIntegerInstance(new Locale("es", "CL")).format(r.n("precio")))
					.con("activo", "S").con("creado", new Date()));
		}
	}

	/** The owner's alerts, newest first (only for publications still published), then the owner's kept searches. */
	Resp notificaciones(Pedido p) {
		Integer quien = p.i("propietario_id");
		if (d.propietarios.get(quien) == null) return no("Propietario no encontrado");
		List<Reg> l = new ArrayList<>();
		for (Reg n : d.notificaciones.todos())
			if (n.i("propietario_id").equals(quien) && PUBLICADA.equals(d.publicaciones.get(n.i("publicacion_id")).s("estado")))
				l.add(0, n);
		for (Reg b : d.busquedas.todos())
			if (b.i("propietario_id").equals(quien))
				l.add(new Reg().con("publicacion_id", 0).con("search_id", b.i("search_id")).con("propietario_id", quien)
						.con("descripcion", b.s("descripcion")).con("activo", "S").con("creado", b.get("creado")));
		return ok().regs("notif", l);
	}

	/** Registers (or updates, by device id) a phone for push messages. */
	Resp registrarSmartphone(Pedido p) {
		if (Datos.vacio(p.s("dID"))) return no("Falta el identificador del dispositivo");
		Reg s = d.smartphones.primero("device_id", p.s("dID"));
		if (s == null) s = d.smartphones.nuevo(new Reg().con("device_id", p.s("dID")).con("registrado", new Date()));
		s.con("device_type", p.s("dT")).con("activo", "S");
		if (p.i("propietario_id") != null) s.put("propietario_id", p.i("propietario_id"));
		return ok().reg("device", s);
	}

	// ---------------------------------------------------------------- banners y consignaciones

	Resp banners() {
		List<Reg> l = new ArrayList<>();
		for (Reg b : d.banners.todos()) if ("S".equals(b.s("activo"))) l.add(b);
		Collections.shuffle(l);
		return ok().regs("banner", l);
	}

	Resp tocarBanner(Pedido p) {
		Reg b = d.banners.get(p.i("bId"));
		if (b == null) return no("Banner desconocido");
		b.put("_toques", b.n("_toques") + 1);
		return ok();
	}

	Resp consignacion(Pedido p) {
		if (Datos.vacio(p.s("nombre")) || Datos.vacio(p.s("correo")) && Datos.vacio(p.s("fono")))
			return no("Indique su nombre y un correo o teléfono");
		Date ahora = new Date();
		return ok().reg("consignacion", d.consignaciones.nuevo(new Reg().con("nombres", p.s("nombre"))
				.con("correo", p.s("correo")).con("telefono", p.s("fono")).con("comentario", p.s("coment"))
				.con("smartphone_id", p.s("sp")).con("estado", "P").con("creado", ahora).con("actualizado", ahora)));
	}
}
