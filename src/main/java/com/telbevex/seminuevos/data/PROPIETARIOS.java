/*
 * Client for the owner web services. Each public network call builds a fresh WEhttp POST to one of
 * the fixed URL_ addresses, with form fields keyed by PARAMS, and hands the raw reply to a fresh
 * Servicio for status processing. The XML records are then mapped into PropietarioInfo or
 * PropietarioDir through WExml, using the tag names in XML. Owner data kept on the device goes
 * through the shared PREFERENCIAS instance instead of the network: getPropietario reads it, and
 * setPropietario and clearPropietario write it. No request state is kept between calls; prefs is
 * the only field.
 */
package com.telbevex.seminuevos.data;

import com.telbevex.seminuevos.core.PropietarioDir;
import com.telbevex.seminuevos.core.PropietarioInfo;
import com.telbevex.seminuevos.core.Usuario;
import com.telbevex.seminuevos.web.RespuestaServicio;
import com.telbevex.seminuevos.web.SemiNuevosWeb;
import com.telbevex.seminuevos.web.Servicio;
import com.telbevex.seminuevos.web.WEhttp;
import com.telbevex.seminuevos.web.WExml;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PROPIETARIOS implements SemiNuevosWeb {
	static final String URL_PROPIETARIO_GET = "https://www.autos.example/services/propietarios/obtener";
	static final String URL_PROPIETARIO_ACTUALIZAR = "https://www.autos.example/services/propietarios/actualizar";
	static final String URL_PROPIETARIO_REGISTER = "https://www.autos.example/services/propietarios/registrar";
	static final String URL_PROPIETARIO_DIRADD = "https://www.autos.example/services/propietarios/direccionAgregar";
	static final String URL_PROPIETARIO_DIRGET = "https://www.autos.example/services/propietarios/direccion";
	static final String URL_PROPIETARIO_SEARCH_DELETE = "https://www.autos.example/services/propietarios/eliminarBusqueda";

	static final String URL_PROPIETARIO_FAVORITO_UPDATE = "https://www.autos.example/services/publicaciones/updateFavorito";
	static final String URL_PROPIETARIO_FAVORITO_LISTA = "https://www.autos.example/services/publicaciones/favoritos";

	static final String SRV_BASE = "propietarios/";
	static final String SRV_PROPIETARIO_REGISTER = "propietarios/registrar";
	static final String SRV_PROPIETARIO_DIRGET = "propietarios/direccion";
	static final String SRV_PROPIETARIO_DIRADD = "propietarios/direccionAgregar";
	static final String SRV_PROPIETARIO_ACTUALIZAR = "propietarios/actualizar";
	static final String SRV_PROPIETARIO_OBTENER = "propietarios/obtener";

	static final String SRV_PROPIETARIO_SEARCH_DEL = "propietarios/eliminarBusqueda";

	/**
	 * Request form keys, sent as POST field names exactly as written. Several differ from the XML
	 * tag for the same value (lat vs gps_lat, nRO vs numero, estac vs estacionamiento), so the
	 * field sent and the field read back use different constants.
	 */
	static final class PARAMS {
		static final String IDUSUARIO = "usuario_id";
		static final String PROPIETARIO_ID = "propietario_id";

		static final String DIR_TIPO = "tipo";
		static final String DIR_PRIVADA = "privada";
		static final String DIR_CIUDAD = "ciudad_id";
		static final String DIR_COMUNA = "comuna_id";
		static final String DIR_REGION = "region_id";
		static final String DIR_CALLE = "calle";
		static final String DIR_LAT = "lat";
		static final String DIR_LON = "LON";
		static final String DIR_NRO = "nRO";
		static final String DIR_ESTAC = "estac";
		static final String DIR_ID = "addr_id";

		static final String SEARCH_ID = "search_id";
	}

	/**
	 * _PROPIETARIO and _DIRECCION name the record elements that WExml iterates over; the other
	 * constants name fields inside each record.
	 */
	static final class XML {
		static final String _TAG = "resp";
		static final String _PROPIETARIO = "propietario";
		static final String _DIRECCION = "dir";

		static final String PROPIETARIO_ID = "propietario_id";
		static final String PROPIETARIO_USER = "user_web";
		static final String PROPIETARIO_APELLIDOS = "apellidos";
		static final String PROPIETARIO_NOMBRES = "nombres";
		static final String PROPIETARIO_RUT = "rut";
		static final String PROPIETARIO_ESTADO = "estado";
		static final String PROPIETARIO_TELEFONO = "telefono";

		static final String DIR_TIPO = "tipo";
		static final String DIR_PRIVADA = "privada";
		static final String DIR_CIUDAD = "ciudad_id";
		static final String DIR_COMUNA = "comuna_id";
		static final String DIR_REGION = "region_id";
		static final String DIR_CALLE = "calle";
		static final String DIR_LAT = "gps_lat";
		static final String DIR_LON = "gps_lon";
		static final String DIR_NRO = "numero";
		static final String DIR_ESTAC = "estacionamiento";
		static final String DIR_ID = "addr_id";
	}

	/**
	 * Preference store given to the constructor; the locally cached owner is read from and written
	 * to it, never fetched here.
	 */
	PREFERENCIAS prefs;// tambien podria hacerlo con un singleton

	public PROPIETARIOS(PREFERENCIAS prefs) {
		super();
		this.prefs = prefs;

	}

	public List<NameValuePair> getRegisterParams(Usuario u) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		return nameValuePairs;
	}

	/**
	 * Builds the single usuario_id field for the obtener service; the int becomes text by
	 * concatenation, e.g. 42 becomes "42".
	 */
	public List<NameValuePair> getParamsForGet(int usuario_id) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair(PARAMS.IDUSUARIO, "" + usuario_id));
		return nameValuePairs;
	}

	/**
	 * Posts the user's id, lets Servicio process the reply, then parses the processed text from
	 * s.getRespuesta() rather than the raw reply. The OK status is not checked, so the result
	 * depends only on whether a propietario record is found. A null usuario means no request and a
	 * null result.
	 */
	public PropietarioInfo doObtener(Usuario usuario) {

		PropietarioInfo pi = null;
		if (usuario != null) {
			WEhttp http = new WEhttp();
			Servicio s = new Servicio();

			http.setUrl(URL_PROPIETARIO_GET);
			http.setParams(getParamsForGet(usuario.getIdUsuario()));
			String Respuesta = http.doPost();
			// hacer el parse para obtener propietario
			s.setRespuesta(Respuesta);

			s.procesaRespuesta();
			pi = parsePropietario(s.getRespuesta());
		}
		return pi;
	}

	/**
	 * propietario_id and user_web go through Integer.parseInt, so a null or non-numeric value
	 * there throws NumberFormatException instead of giving a partly filled object.
	 */
	private PropietarioInfo parsePropietario(String xmlUser) {
		PropietarioInfo pi = null;

		WExml xml = new WExml(xmlUser);
		xml.startProcess(XML._PROPIETARIO);

		// solo se toma el primer registro
		if (xml.nextReg()) {
			pi = new PropietarioInfo();
			pi.setPropietario_id(Integer.parseInt(xml.getField(XML.PROPIETARIO_ID)));
			pi.setUser_web(Integer.parseInt(xml.getField(XML.PROPIETARIO_USER)));
			pi.setApellidos(xml.getField(XML.PROPIETARIO_APELLIDOS));
			pi.setNombres(xml.getField(XML.PROPIETARIO_NOMBRES));
			pi.setEstado(xml.getField(XML.PROPIETARIO_ESTADO));
			pi.setRut(xml.getField(XML.PROPIETARIO_RUT));
			pi.setTelefono(xml.getField(XML.PROPIETARIO_TELEFONO));
		}
		return pi;
	}

	/**
	 * Sends every field of d with the owner's id and returns the address echoed back in the reply.
	 * Only p is checked for null, so d must be non-null whenever p is.
	 */
	public PropietarioDir addDireccion(PropietarioInfo p, PropietarioDir d) {
		// GUARDA/ACTUALIZA una direccion

		PropietarioDir dir = null;
		if (p != null) {
			WEhttp http = new WEhttp();
			Servicio s = new Servicio();

			http.setUrl(URL_PROPIETARIO_DIRADD);

			http.addParam(PARAMS.PROPIETARIO_ID, p.getPropietario_id());
			http.addParam(PARAMS.DIR_CALLE, d.getCalle());
			http.addParam(PARAMS.DIR_NRO, d.getNro());
			http.addParam(PARAMS.DIR_ESTAC, d.getEstacionamiento());
			http.addParam(PARAMS.DIR_TIPO, d.getTipo());
			http.addParam(PARAMS.DIR_LAT, d.getLat());
			http.addParam(PARAMS.DIR_LON, d.getLon());
			http.addParam(PARAMS.DIR_COMUNA, d.getComunaId());
			http.addParam(PARAMS.DIR_CIUDAD, d.getCiudadId());
			http.addParam(PARAMS.DIR_REGION, d.getRegionId());
			http.addParam(PARAMS.DIR_PRIVADA, d.getPrivada());

			String Respuesta = http.doPost();
			s.setRespuesta(Respuesta);

			s.procesaRespuesta();
			// Parses the raw reply, unlike doObtener which parses s.getRespuesta(); only the first
			// dir element is used.
			dir = getDireccion(Respuesta);
		}
		return dir;
	}

	/**
	 * Numeric fields go through Util.getInteger, so a null field becomes 0; privada is true only
	 * for "S" or "s".
	 */
	private PropietarioDir getDireccion(String xmlUser) {
		PropietarioDir r = null;
		WExml xml = new WExml(xmlUser);
		xml.startProcess(XML._DIRECCION);

		// solo se toma el primer registro
		if (xml.nextReg()) {
			r = new PropietarioDir();

			r.setPropietarioId(Util.getInteger(xml.getField(XML.PROPIETARIO_ID)));
			r.setNro(Util.getInteger(xml.getField(XML.DIR_NRO)));
			r.setCiudadId(Util.getInteger(xml.getField(XML.DIR_CIUDAD)));
			r.setRegionId(Util.getInteger(xml.getField(XML.DIR_REGION)));
			r.setComunaId(Util.getInteger(xml.getField(XML.DIR_COMUNA)));
			r.setCalle(xml.getField(XML.DIR_CALLE));
			r.setEstacionamiento(xml.getField(XML.DIR_ESTAC));
			r.setLat(xml.getField(XML.DIR_LAT));
			r.setLon(xml.getField(XML.DIR_LON));
			r.setPrivada(Util.getBoolean(xml.getField(XML.DIR_PRIVADA)));
			r.setTipo(xml.getField(XML.DIR_TIPO));
		}
		return r;
	}

	/**
	 * Collects every dir element in reply order. Returns null, not an empty list, when there is
	 * none, because the list is only created on the first record. Numeric fields use
	 * Integer.parseInt here, so unlike getDireccion a null field throws NumberFormatException
	 * rather than becoming 0.
	 */
	private ArrayList<PropietarioDir> getDirecciones(String xmlUser) {
		ArrayList<PropietarioDir> regs = null;
		WExml xml = new WExml(xmlUser);
		xml.startProcess(XML._DIRECCION);

		while (xml.nextReg()) {
			if (regs == null) {
				regs = new ArrayList<PropietarioDir>();
			}
			PropietarioDir r = new PropietarioDir();

			r.setPropietarioId(Integer.parseInt(xml.getField(XML.PROPIETARIO_ID)));
			r.setNro(Integer.parseInt(xml.getField(XML.DIR_NRO)));
			r.setCiudadId(Integer.parseInt(xml.getField(XML.DIR_CIUDAD)));
			r.setRegionId(Integer.parseInt(xml.getField(XML.DIR_REGION)));
			r.setComunaId(Integer.parseInt(xml.getField(XML.DIR_COMUNA)));
			r.setCalle(xml.getField(XML.DIR_CALLE));
			r.setEstacionamiento(xml.getField(XML.DIR_ESTAC));
			r.setLat(xml.getField(XML.DIR_LAT));
			r.setLon(xml.getField(XML.DIR_LON));
			r.setPrivada(Util.getBoolean(xml.getField(XML.DIR_PRIVADA)));
			r.setTipo(xml.getField(XML.DIR_TIPO));

			regs.add(r);
		}
		return regs;
	}

	/**
	 * Asks the direccion service for the owner's address and keeps only the first dir element of
	 * the raw reply. A null p means no request and a null result.
	 */
	public PropietarioDir getDireccion(PropietarioInfo p) {
		PropietarioDir dir = null;
		if (p != null) {
			WEhttp http = new WEhttp();
			Servicio s = new Servicio();
			http.setUrl(URL_PROPIETARIO_DIRGET);

			http.addParam(PARAMS.PROPIETARIO_ID, p.getPropietario_id());

			String Respuesta = http.doPost();
			s.setRespuesta(Respuesta);

			s.procesaRespuesta();
			dir = getDireccion(Respuesta);

		}
		return dir;

	}

	/**
	 * Returns false with no request when publicacion_id is 0 or negative. Otherwise it posts the
	 * owner id to the favorites list service and passes the raw reply and publicacion_id to
	 * getFavorito for the answer.
	 */
	public Boolean isFav(int propietario_id, int publicacion_id) {

		Boolean fav = false;

		if (publicacion_id > 0) {
			WEhttp http = new WEhttp();
			Servicio s = new Servicio();

			http.setUrl(URL_PROPIETARIO_FAVORITO_LISTA);

			http.addParam(PARAMS.PROPIETARIO_ID, propietario_id);

			String Respuesta = http.doPost();
			s.setRespuesta(Respuesta);

			s.procesaRespuesta();
			fav = getFavorito(Respuesta, publicacion_id);

		}
		return fav;
	}

	private Boolean getFavorito(String xmlUser, int publicacion_id) {
		Boolean fav = false;

		return fav;
	}

	/**
	 * Builds the owner only from stored preferences, read after loadPropietario. Returns null
	 * unless the stored owner is flagged permanent; otherwise the result carries just the id and
	 * flags and is marked cached.
	 */
	public PropietarioInfo getPropietario() {
		PropietarioInfo pi = null;

		prefs.loadPropietario();

		if (prefs.getPreferencias().isPropietarioPermanente()) {
			pi = new PropietarioInfo();

			pi.setCached(true);
			pi.setPropietario_id(prefs.getPreferencias().getIdPropietario());
			pi.setPermanente(prefs.getPreferencias().isPropietarioPermanente());

		}
		return pi;
	}

	/**
	 * Replaces the stored owner with a new, empty PropietarioInfo through prefs.setPropietario.
	 */
	public void clearPropietario() {
		PropietarioInfo pi = new PropietarioInfo();
		prefs.setPropietario(pi);
	}

	/**
	 * Null, 0 and negative ids return false with no request; otherwise the result is true only
	 * when Servicio reports the reply OK.
	 */
	public Boolean eliminarBusqueda(Integer search_id) {
		Boolean eliminado = false;

		if (search_id != null) {

			if (search_id > 0) {
				WEhttp http = new WEhttp();
				Servicio s = new Servicio();

				http.setUrl(URL_PROPIETARIO_SEARCH_DELETE);
				http.addParam(PARAMS.SEARCH_ID, search_id);

				String Respuesta = http.doPost();
				s.setRespuesta(Respuesta);

				RespuestaServicio r = s.procesaRespuesta();
				if (r.isOK()) {
					eliminado = true;
				}
			}
		}
		return eliminado;
	}

	/**
	 * Writes through updatePropietario, while clearPropietario uses setPropietario on the same
	 * store.
	 */
	public void setPropietario(PropietarioInfo pi) {
		prefs.updatePropietario(pi);
	}

}
