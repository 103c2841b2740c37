/*
 * Downloads the car models of one brand from the web service. descargaModelosPorMarca posts the
 * brand id and passes the reply through Servicio. getModelos then reads each "modelo" record into
 * a Modelo holding its brand, id, description and number of published listings.
 */
package com.telbevex.seminuevos.data;

import com.telbevex.seminuevos.core.Marca;
import com.telbevex.seminuevos.core.Modelo;
import com.telbevex.seminuevos.web.SemiNuevosWeb;
import com.telbevex.seminuevos.web.Servicio;
import com.telbevex.seminuevos.web.WEhttp;
import com.telbevex.seminuevos.web.WExml;

import java.util.ArrayList;

public class MODELOS implements SemiNuevosWeb {
    static final String SRV_MODELOS_FOR_MARCA = "modelos/porMarca";
    static final String URL_MODELOS_FOR_MARCA = "https://www.vehiculos.example/services/" + SRV_MODELOS_FOR_MARCA;

    static final class PARAMS {
        static final String MARCA_ID = "marca_id";
    }

    static final class XML {
        static final String _TAG = "resp";
        static final String __MODELO = "modelo";
        static final String MARCA_ID = "marca_id";
        static final String MODELO_ID = "modelo_id";
        static final String DESCRIPCION = "descripcion";
        static final String PUBLICADOS = "modelo_total";
        static final String _DATO = "dato";
    }

    public ArrayList<Modelo> descargaModelosPorMarca(Marca m) {
        WEhttp http = new WEhttp();
        Servicio s = new Servicio();
        ArrayList<Modelo> lista = new ArrayList<Modelo>();

        http.setUrl(URL_MODELOS_FOR_MARCA);
        http.addParam(PARAMS.MARCA_ID, m.getMarcaId());
        String Respuesta = http.doPost();

        s.setRespuesta(Respuesta);
        // The status from procesaRespuesta is not consulted, so records are read from the
        // Servicio's text whatever it reports. A reply without "modelo" records yields an empty
        // list.
        s.procesaRespuesta();

        return getModelos(s.getRespuesta());

    }
    private ArrayList<Modelo> getModelos(String xmlStr) {
        ArrayList<Modelo> lista = new ArrayList<Modelo>();

        WExml xml = new WExml(xmlStr);
        xml.startProcess(XML.__MODELO);
        while (xml.nextReg()) {
            Modelo m = new Modelo();
            // Integer.parseInt throws NumberFormatException for a field that is not a decimal
            // integer. Nothing here catches it, so one bad record aborts the whole download.
            m.setMarcaId( Integer.parseInt( xml.getField(XML.MARCA_ID) ) );
            m.setModeloId( Integer.parseInt(xml.getField(XML.MODELO_ID)) );
            m.setDescripcion( xml.getField(XML.DESCRIPCION) );
            m.setTotalPublicado( Integer.parseInt(xml.getField(XML.PUBLICADOS))  );
            lista.add(m);
        }


        return lista;
    }
}
