/*
 * Client for the user account services: fetching a user, login, password reset, registration and
 * profile update. Each network method posts form fields to a fixed URL through a fresh WEhttp,
 * passes the reply to a Servicio whose procesaRespuesta gives the status, and turns resp elements
 * into a Usuario with WExml. The signed-in user is kept locally in the PREFERENCIAS instance owned
 * by this object, which gets its Context in the constructor or setContexto. getUser, getUsuario,
 * setUser and clearUser work only on that store. Users returned from the server carry the password
 * the caller supplied, because the parsed reply has no password field.
 */
package com.telbevex.seminuevos.data;

import android.content.Context;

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

public class USUARIOS implements SemiNuevosWeb {
    static final String URL_USER_OBTENER = "https://www.autos.example/services/usuarios/obtenerUser";
    static final String URL_USER_LOGIN = "https://www.autos.example/services/usuarios/iniciarSesion";
    static final String URL_USER_RESET = "https://www.autos.example/services/usuarios/reiniciarPassword";
    static final String URL_USER_REGISTER = "https://www.autos.example/services/usuarios/registrar";
    static final String URL_USER_UPDATE = "https://www.autos.example/services/usuarios/cambiarUsuario";
    static final String URL_USER_UPDATE_PASS = "https://www.autos.example/services/usuarios/cambiarClave";

    static final String SRV_BASE = "usuarios/";
    static final String SRV_USER_OBTENER = "usuarios/obtenerUser";
    static final String SRV_USER_LOGIN = "usuarios/iniciarSesion";
    static final String SRV_USER_RESET = "usuarios/reiniciarPassword";
    static final String SRV_USER_REGISTER = "usuarios/registrar";
    static final String SRV_USER_UPDATE = "usuarios/cambiarUsuario";
    static final String SRV_USER_UPDATE_PASS = "usuarios/cambiarClave";

    public static final class BUNDLES {
        public static final String RECOVER_ID = "SN_ID";
    }

    /**
     * USUARIO and USUARIO_TO_RST both send the key user. EMAIL sends the key correo while CORREO
     * sends email, and PASS sends clave while CLAVE sends pass. getLoginParams and
     * getRegisterParams use one set of keys, doRegistrar and doActualizar the other.
     */
    static final class PARAMS {
        static final String USUARIO_TO_RST = "user";
        static final String CORREO_TO_RST = "mail";
        static final String USUARIO = "user";
        static final String IDUSUARIO = "usuario_id";
        static final String CLAVE = "pass";
        static final String USER = "usuario";
        static final String NOMBRE = "nombre";
        static final String EMAIL = "correo";
        static final String CORREO = "email";
        static final String PASS = "clave";
        static final String APPLICACION = "ua";
        static final String RUT = "rut";
        static final String TELEFONO = "telefono";
        static final String NOMBRES = "nombres";
        static final String APELLIDOS = "apellidos";
        static final String DIR_CALLE = "calle";
        static final String DIR_NRO = "nro";
        static final String DIR_ESTAC = "estac";
        static final String DIR_REGION = "region";
        static final String DIR_COMUNA = "comuna";
    }

    /**
     * Fields read inside each resp element by getUser; none holds a password.
     */
    static final class XML {
        static final String _TAG = "resp";
        static final String USERID = "user_id";
        static final String USUARIO = "username";
        static final String CORREO = "email";
        static final String LOGIN_HASH = "login_hash";
        static final String RESETEADO = "reseteado";
    }

    Context contexto;
    /**
     * Created with the object and pointed at a Context by the constructor and setContexto.
     * getPrefs hands out this same instance, so changes made through it are seen here.
     */
    PREFERENCIAS prefs = new PREFERENCIAS();// tambien podria hacerlo con un singleton

    public USUARIOS(Context c) {
        super();
        // Keeps the application context rather than c, so the field does not hold a short-lived
        // component such as an Activity; prefs is still given c itself.
        contexto = c.getApplicationContext();
        prefs.setContexto(c);
    }

    public void setContexto(Context c) {
        contexto = c.getApplicationContext();
        prefs.setContexto(c);
    }

    public PREFERENCIAS getPrefs() {
        return prefs;
    }

    /**
     * Sends user and pass plus nombre, the address under key email, and ua; nombre is filled from
     * getUsuario, the same value as user.
     */
    public List<NameValuePair> getRegisterParams(Usuario u) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair(PARAMS.USUARIO, u.getUsuario()));
        nameValuePairs.add(new BasicNameValuePair(PARAMS.CLAVE, u.getClave()));
        nameValuePairs.add(new BasicNameValuePair(PARAMS.NOMBRE, u.getUsuario()));
        nameValuePairs.add(new BasicNameValuePair(PARAMS.CORREO, u.getCorreo()));
        nameValuePairs.add(new BasicNameValuePair(PARAMS.APPLICACION, u.getApp()));
        return nameValuePairs;
    }

    public List<NameValuePair> getLoginParams(String u, String c) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair(PARAMS.USUARIO, u));
        nameValuePairs.add(new BasicNameValuePair(PARAMS.CLAVE, c));
        return nameValuePairs;
    }

    /**
     * Parses the raw reply only when Servicio reports OK, then copies pass into the parsed user.
     * Returns null on a non-OK reply or when no resp element is found.
     */
    public Usuario doObtener(String id, String pass) {
        WEhttp http = new WEhttp();
        Servicio s = new Servicio();

        http.setUrl(URL_USER_OBTENER);
        http.setParams(getLoginParams(id, pass));
        String Respuesta = http.doPost();
        s.setRespuesta(Respuesta);

        RespuestaServicio r = s.procesaRespuesta();
        Usuario u = null;
        if (r.isOK())
            u = getUser(Respuesta);
        if (u != null)
            u.setClave(pass);
        return u;

    }

    /**
     * Same request shape as doObtener but against the login service; the processed text from
     * s.getRespuesta() is parsed instead of the raw reply.
     */
    public Usuario doLogin(String id, String pass) {
        WEhttp http = new WEhttp();
        Servicio s = new Servicio();

        Usuario u = null;

        http.setUrl(URL_USER_LOGIN);
        http.setParams(getLoginParams(id, pass));
        String Respuesta = http.doPost();
        s.setRespuesta(Respuesta);

        RespuestaServicio r = s.procesaRespuesta();
        if (r.isOK()) {
            u = new Usuario();
            u = getUser(s.getRespuesta());
            u.setClave(pass);
        }
        return u;
    }

    /**
     * Walks every resp element and keeps only the last, so earlier records are discarded; returns
     * null when there is none. user_id goes through Integer.parseInt and must be numeric.
     */
    private Usuario getUser(String xmlUser) {
        Usuario u = null;
        WExml xml = new WExml(xmlUser);
        xml.startProcess(XML._TAG);

        while (xml.nextReg()) {
            u = new Usuario();
            u.setUsuario(xml.getField(XML.USUARIO));
            u.setIdUsuario(Integer.parseInt(xml.getField(XML.USERID)));
            u.setCorreo(xml.getField(XML.CORREO));
            u.setLoginHash(xml.getField(XML.LOGIN_HASH));
            u.setReseteado(xml.getField(XML.RESETEADO));
        }
        return u;
    }

    /**
     * Builds a user from stored preferences with no request and marks it cached. It always returns
     * an object, even when nothing is stored.
     */
    public Usuario getUser() {
        Usuario u = null;
        u = new Usuario();
        u.setClave(prefs.getPreferencias().getClave());
        u.setUsuario(prefs.getPreferencias().getUsuario());
        u.setIdUsuario(prefs.getPreferencias().getIdUsuario());
        u.setCorreo(prefs.getPreferencias().getCorreo());
        u.setReseteado(prefs.getPreferencias().getReseteado());
        u.setPermanente(prefs.getPreferencias().isUserPermanente());
        u.setCached(true);
        return u;
    }

    public Usuario getUsuario() {
        Usuario u = prefs.getUsuario();
        return u;
    }

    public void setUser(Usuario u) {
        prefs.updateUser(u);
    }

    /**
     * The user id is sent under key user and the address under mail. The result is true only when
     * Servicio reports the reply OK.
     */
    public boolean doResetPass(String idUsuario, String correo) {
        boolean exito = false;

        WEhttp http = new WEhttp();
        Servicio s = new Servicio();

        http.setUrl(URL_USER_RESET);
        http.addParam(PARAMS.USUARIO_TO_RST, idUsuario);
        http.addParam(PARAMS.CORREO_TO_RST, correo);
        String Respuesta = http.doPost();

        s.setRespuesta(Respuesta);

        RespuestaServicio r = s.procesaRespuesta();
        if (r.isOK()) {
            exito = true;
        }
        return exito;
    }

    /**
     * The result is settled in order, each step overriding the one before. An OK reply, or the
     * EEEXITO marker anywhere in the raw text, gives an empty Usuario. Any message from Servicio
     * then replaces it with a Usuario holding that message in estadoStr. With none of these the
     * result is null.
     */
    public Usuario doRegistrar(String usuario, String pass, String correo, String rut, String telefono, String nombres,
            String apellidos, String calle, int nro, String estac, int region, int comuna) {
        WEhttp http = new WEhttp();
        Servicio s = new Servicio();

        Usuario u = null;

        http.setUrl(URL_USER_REGISTER);
        http.addParam(PARAMS.USER, usuario);
        http.addParam(PARAMS.PASS, pass);
        http.addParam(PARAMS.RUT, rut);
        http.addParam(PARAMS.EMAIL, correo);
        http.addParam(PARAMS.TELEFONO, telefono);
        http.addParam(PARAMS.NOMBRES, nombres);
        http.addParam(PARAMS.APELLIDOS, apellidos);
        http.addParam(PARAMS.DIR_CALLE, calle);
        http.addParam(PARAMS.DIR_NRO, nro);
        http.addParam(PARAMS.DIR_ESTAC, estac);
        http.addParam(PARAMS.DIR_REGION, region);
        http.addParam(PARAMS.DIR_COMUNA, comuna);

        String Respuesta = http.doPost();
        s.setRespuesta(Respuesta);

        boolean exito = false;
        // el exito se detecta buscando el texto directamente en la respuesta

        if (Respuesta != null && Respuesta.length() > 0) {
            // The marker is searched in the raw reply before procesaRespuesta, so a reply
            // containing EEEXITO counts as success even when its status is not OK.
            int indexExito = Respuesta.indexOf("EEEXITO");

            if (indexExito != -1) {
                exito = true;
            } else {
                exito = false;
            }
        }

        RespuestaServicio r = s.procesaRespuesta();
        if (r.isOK()) {
            u = new Usuario();
        }
        if (exito) {
            u = new Usuario();
        }

        // si el servicio devuelve un mensaje, se entrega en el estado del usuario
        if (r.getMensaje() != null) {
            // A message wins over success: even after OK or the marker, u is replaced, and
            // estadoStr is its only field set.
            u = new Usuario();
            u.setEstadoStr(r.getMensaje());
        }

        return u;
    }

    /**
     * On an OK reply the user echoed back in resp is parsed from the processed text. When only the
     * EEEXITO marker is found and nothing was parsed, an empty Usuario signals success. Otherwise
     * it returns null; unlike doRegistrar, a service message is not passed on.
     */
    public Usuario doActualizar(String usuario, String claveNueva, String correo, String rut, String telefono,
            String nombres, String apellidos, String calle, int nro, String estac, int region, int comuna) {
        WEhttp http = new WEhttp();
        Servicio s = new Servicio();

        Usuario u = null;

        http.setUrl(URL_USER_UPDATE);
        http.addParam(PARAMS.USER, usuario);
        http.addParam(PARAMS.RUT, rut);
        http.addParam(PARAMS.EMAIL, correo);
        http.addParam(PARAMS.TELEFONO, telefono);
        http.addParam(PARAMS.NOMBRES, nombres);
        http.addParam(PARAMS.APELLIDOS, apellidos);
        http.addParam(PARAMS.DIR_CALLE, calle);
        http.addParam(PARAMS.DIR_NRO, nro);
        http.addParam(PARAMS.DIR_ESTAC, estac);
        http.addParam(PARAMS.DIR_REGION, region);
        http.addParam(PARAMS.DIR_COMUNA, comuna);
        http.addParam(PARAMS.PASS, claveNueva);

        String Respuesta = http.doPost();
        s.setRespuesta(Respuesta);

        boolean exito = false;
        // el exito se detecta buscando el texto directamente en la respuesta

        if (Respuesta != null && Respuesta.length() > 0) {
            int indexExito = Respuesta.indexOf("EEEXITO");

            if (indexExito != -1) {
                exito = true;
            } else {
                exito = false;
            }
        }

        RespuestaServicio r = s.procesaRespuesta();
        if (r.isOK()) {
            u = new Usuario();
            u = getUser(s.getRespuesta());
        }
        if (exito && u == null) {
            u = new Usuario();
        }

        return u;
    }

    /**
     * Signs out locally by saving a blank Usuario through prefs.updateUser; no service is called.
     */
    public void clearUser() {
        Usuario u = new Usuario();
        setUser(u);

    }
}
