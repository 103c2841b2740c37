/*
 * Handles push notifications for this device: downloading a user's notifications, registering the
 * device with the web service, and keeping the push registration id and smartphone id in
 * SharedPreferences. The network methods post one request through WEhttp and read the reply's
 * records with WExml, logging records whose fields fail to parse. The static preference helpers
 * depend on setSimpleName and setVersion having run first, because the preference file name and
 * the version check come from those static fields. Other classes such as BANNERS read the
 * smartphone id through getSmartphoneId.
 */
package com.telbevex.seminuevos.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.telbevex.seminuevos.core.Notificacion;
import com.telbevex.seminuevos.core.Smartphone;
import com.telbevex.seminuevos.web.SemiNuevosWeb;
import com.telbevex.seminuevos.web.Servicio;
import com.telbevex.seminuevos.web.WEhttp;
import com.telbevex.seminuevos.web.WExml;

import java.util.ArrayList;

public class NOTIFICACIONES implements SemiNuevosWeb  {

    static final String SRV_NOTIFICACIONES = "notificaciones";
    static final String SRV_NOTIFICACIONES_OBTENER = "notificaciones/obtener";
    static final String SRV_NOTIFICACIONES_REGISTRAR = "notificaciones/registrar";


    static final String URL_NOTIFICACIONES_OBTENER = "https://www.vehiculos.example/services/" + SRV_NOTIFICACIONES_OBTENER;
    static final String URL_NOTIFICACIONES_REGISTRAR = "https://www.vehiculos.example/services/" + SRV_NOTIFICACIONES_REGISTRAR;

    /**
     * Static, so every NOTIFICACIONES instance shares one list; descargaNotificaciones swaps in a
     * new list, and getLista returns whichever list was stored last.
     */
    static ArrayList<Notificacion> lista = new ArrayList<Notificacion>();

    /**
     * Used as the log tag for parse errors.
     */
    static final String RESULT = "com.telbevex.seminuevo.";

    /**
     * Name of the SharedPreferences file, set by setSimpleName; every preference helper below
     * reads it.
     */
    static String simpleName;
    /**
     * Current app version, set by setVersion; it is saved with the registration id and compared
     * against the saved value in getRegistrationId.
     */
    static int  nroVersionApplicacion;

    /**
     * Estos son los valores que espera el web-server para identificar
     * el DEVICE-TYPE
     */
    static final class DEVICETYPE {
        static final String ANDROID = "A";
        static final String IOS = "I";
    }

    static final class PARAMS {
        static final String DEVICE_ID = "dID";
            /*
                La plataforma del móvil: ANDROID ó IOS (ver DEVICETYPE).
             */
        static final String DEVICE_TYPE = "dT";
        /*
            El codigo de usuario (propietario).
         */
        static final String PROPIETARIO_ID = "propietario_id";
        /*
            El codigo de la publicación.
         */
        static final String PUBLICACION_ID = "publicacion_id";

    }

    static final class XML {
        static final String _NOTIFICACION = "notif";

        static final String PUBLICACION_ID = "publicacion_id";
        static final String SEARCH_ID =  "search_id";

        static final String PROPIETARIO_ID = "propietario_id";
        static final String DESCRIPCION = "descripcion";
        static final String ACTIVO = "activo";
        static final String CREADO  = "creado";
        static final String _DEVICE = "device";
        static final String DEVICE_ID = "device_id";
        static final String DEVICE_TYPE = "device_type";
        static final String SMARTHONE_ID = "smartphone_id";
        static final String REGISTRADO = "registrado";


    }


    public NOTIFICACIONES() {

    }

    public ArrayList<Notificacion> getLista() {
        return lista;
    }

    public ArrayList<Notificacion> descargaNotificaciones(int propietario_id) {
        WEhttp http = new WEhttp();
        Servicio s = new Servicio();
        // The shared list is emptied before the request, so getLista returns an empty list until
        // the parsed result is assigned.
        lista = new ArrayList<Notificacion>();
        http.setUrl(URL_NOTIFICACIONES_OBTENER);
        http.addParam(PARAMS.PROPIETARIO_ID, propietario_id);
        String Respuesta = http.doPost();

        s.setRespuesta(Respuesta);

        // The raw reply is parsed without Servicio's status check, so a reply with no "notif"
        // records simply produces an empty list.
        lista = getNotificaciones(Respuesta);
        return lista;
    }

    private ArrayList<Notificacion> getNotificaciones(String xmlStr) {
        ArrayList<Notificacion> lista = new ArrayList<Notificacion>();

        WExml xml = new WExml(xmlStr);
        xml.startProcess(XML._NOTIFICACION);

        while (xml.nextReg()) {
            Notificacion m = new Notificacion();
            // A record whose fields fail to parse is logged and left out, and the loop goes on to
            // the next record.
            try {
                m.setPublicacionId( WExml.getInt(xml.getField(XML.PUBLICACION_ID)) );
                m.setSearchId( WExml.getInt(xml.getField(XML.SEARCH_ID)) );
                m.setDescripcion(xml.getField(XML.DESCRIPCION));
                lista.add(m);
            } catch (Exception e) {
                Log.e(RESULT, "ERROR AL LEER NOTIFIACIONES. ID PUBL = " + m.getPublicacionId() );
            }
        }


        return lista;
    }


    public Smartphone registrar(Integer propietario_id, String deviceID) {
        WEhttp http = new WEhttp();
        Servicio s = new Servicio();
        ArrayList<Notificacion> lista = new ArrayList<Notificacion>();

        http.setUrl(URL_NOTIFICACIONES_REGISTRAR);
        http.addParam(PARAMS.PROPIETARIO_ID, propietario_id);
        http.addParam(PARAMS.DEVICE_ID, deviceID);
        // The platform is always sent as the ANDROID value from DEVICETYPE.
        http.addParam(PARAMS.DEVICE_TYPE, DEVICETYPE.ANDROID);
        String Respuesta = http.doPost();

        s.setRespuesta(Respuesta);
        // Returns null when the reply holds no "device" record.
        return getDevice(Respuesta);
    }


    private Smartphone getDevice(String xmlStr) {
        Smartphone reg = null;
        WExml xml = new WExml(xmlStr);
        xml.startProcess(XML._DEVICE);
        // With several device records, each pass replaces reg, so the last record wins.
        while (xml.nextReg()) {
            reg = new Smartphone();

            // reg is assigned before the try, so a record that fails partway is still returned
            // with only the fields set before the failure.
            try {
                reg.setId(WExml.getInt(xml.getField(XML.SMARTHONE_ID)));
                reg.setActivo(WExml.getBool(xml.getField(XML.ACTIVO)));
                reg.setDeviceID(xml.getField(XML.DEVICE_ID));
                reg.setDeviceType(xml.getField(XML.DEVICE_TYPE));
                reg.setPropietarioID(WExml.getInt(xml.getField(XML.PROPIETARIO_ID)));
                reg.setRegistrado(WExml.getDate(xml.getField(XML.REGISTRADO)));
            } catch (Exception e) {
                Log.e(RESULT, "ERROR AL LEER DEVICE DESDE\n" + xmlStr);
            }
        }


        return reg;
    }

    public static void setVersion(int version) {
        NOTIFICACIONES.nroVersionApplicacion = version;
    }

    public static void setSimpleName(String simple) {
        NOTIFICACIONES.simpleName = simple;
    }

    /**
     * Both ids live under separate keys of the same preference file named by simpleName.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String PROPERTY_SMARTPHONE_ID = "smartphone_id";


    private static final String PROPERTY_APP_VERSION = "appVersion";

    public static SharedPreferences getGcmPreferences(Context context) {
        return context.getSharedPreferences(NOTIFICACIONES.simpleName,
                Context.MODE_PRIVATE);
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId registration ID
     */
    public static void storeRegistrationId(Context context, String regId) {
        // commit writes synchronously, and the version saved here is what getRegistrationId later
        // compares.
        final SharedPreferences prefs = getGcmPreferences(context);
        Log.i("SMARTPHONE", "GCM REG ID " + nroVersionApplicacion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, nroVersionApplicacion);
        editor.commit();
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * If result is empty, the app needs to register.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    public static String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGcmPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i("SMARTPHONE", "No hay registro con GCM");
            return "";
        } else {
            // Check if app was updated; if so, it must clear the registration ID
            // since the existing regID is not guaranteed to work with the new
            // app version.
            int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
            if (registeredVersion != nroVersionApplicacion) {
                Log.i("SMARTPHONE", "Version de la APP cambiada");
                return "";
            }
        }
        return registrationId;
    }

    /**
     * Stores the Smartphone ID in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId registration ID (not stored)
     * @param smartphone_id smartphone-ID
     */
    public static void storeSmartphoneId(Context context, String regId, int smartphone_id) {
        final SharedPreferences prefs = getGcmPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Written under smartphone_id, the key getSmartphoneId reads.
        editor.putInt(PROPERTY_SMARTPHONE_ID, smartphone_id);
        editor.commit();
    }

    public static int getSmartphoneId(Context context) {
        final SharedPreferences prefs = getGcmPreferences(context);
        // 0 marks that no smartphone id is stored; it is logged and still returned, so callers get
        // 0 rather than an error.
        int registrationId = prefs.getInt(PROPERTY_SMARTPHONE_ID, 0);
        if (registrationId == 0) {
            Log.i("SMARTPHONE", "No hay registro de smartphone");
        }
        return registrationId;
    }

}
