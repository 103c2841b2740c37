/*
 * Sends a request to consign a vehicle for sale to the web service. Both doQuiereVender overloads
 * end in one POST of name, mail, phone, comment and smartphone id. The reply must pass Servicio's
 * status check and then contain a "consignacion" record for the call to count as successful.
 */
package com.telbevex.seminuevos.data;

import com.telbevex.seminuevos.core.Consignacion;
import com.telbevex.seminuevos.web.RespuestaServicio;
import com.telbevex.seminuevos.web.SemiNuevosWeb;
import com.telbevex.seminuevos.web.Servicio;
import com.telbevex.seminuevos.web.WEhttp;
import com.telbevex.seminuevos.web.WExml;

public class CONSIGNACIONES implements SemiNuevosWeb {
    static final String SRV_CONSIGNACIONES = "consignaciones";
    static final String SRV_CONSIGNACION_CREAR = "consignaciones/agregar";
    static final String URL_CONSIGNACION_CREAR = "https://www.vehiculos.example/services/" + SRV_CONSIGNACION_CREAR;

    static final class PARAMS {
        static final String NOMBRE = "nombre";
        static final String CORREO = "correo";
        static final String TELEFONO = "fono";
        static final String COMENTARIO = "coment";
        /**
         * The smartphone id goes out under the key "sp" here, while BANNERS sends it as "spId".
         */
        static final String SMARTPHONE_ID = "sp";
    }

    public static final class XML {
        static final String _TAG = "resp";
        static final String _CONSIGNACION = "consignacion";
        static final  String NOMBRES = "nombres";
        static final   String CONSIGNACION_ID = "consignacion_id";
        static final   String CORREO = "correo";
        static final   String TELEFONO = "telefono";
        static final   String CREADO = "creado";
        static final  String ESTADO = "estado";
        static final   String ACTUALIZADO = "actualizado";
    }

    public boolean doQuiereVender(String nombre, String correo, String telefono, String comentario, String smartphoneId) {
        boolean exito = false;
        WEhttp http = new WEhttp();
        Servicio s = new Servicio();

        http.setUrl(URL_CONSIGNACION_CREAR);
        http.addParam(PARAMS.NOMBRE, nombre);
        http.addParam(PARAMS.CORREO, correo);
        http.addParam(PARAMS.TELEFONO, telefono);
        http.addParam(PARAMS.COMENTARIO, comentario);
        http.addParam(PARAMS.SMARTPHONE_ID, smartphoneId);

        String Respuesta = http.doPost();

        s.setRespuesta(Respuesta);
        RespuestaServicio r = s.procesaRespuesta();

        // A reply whose status is not OK leaves exito false without parsing any records.
        if (r.isOK()) {
            WExml xml = new WExml(Respuesta);
            xml.startProcess(XML._CONSIGNACION);
            // Only the first record is looked at. Its id is parsed into a local Consignacion that
            // is not passed back, so the caller learns only true or false.
            if (xml.nextReg()) {
                Consignacion c = new Consignacion();
                c.setConsignacion_id(WExml.getInt(xml.getField(XML.CONSIGNACION_ID)));
                exito = true;
            }

        }

        return exito;
    }
    /**
     * Unpacks the consignment's fields and delegates to the five-argument overload, so both
     * overloads send the same request.
     */
    public boolean doQuiereVender(Consignacion c) {
        return doQuiereVender(c.getNombre(), c.getCorreo(), c.getTelefono(), c.getComentario(), c.getSmartphone_id());
    }
}
