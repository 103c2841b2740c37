/*
 * Fetches the promotional banners for this device from the web service and reports banner taps
 * back to it. doObtenerLista posts the smartphone id stored by NOTIFICACIONES and checks the reply
 * status through Servicio. It then walks each "banner" record with WExml into Banner objects kept
 * in listaBanners, which getBanners hands out afterwards. Tap reports go through doBannerTocar,
 * which runs doBannerTocado on a new thread and ignores the reply.
 */
package com.telbevex.seminuevos.data;

import android.content.Context;

import com.telbevex.seminuevos.core.Banner;
import com.telbevex.seminuevos.web.RespuestaServicio;
import com.telbevex.seminuevos.web.SemiNuevosWeb;
import com.telbevex.seminuevos.web.Servicio;
import com.telbevex.seminuevos.web.WEhttp;
import com.telbevex.seminuevos.web.WExml;

import java.util.ArrayList;

public class BANNERS implements SemiNuevosWeb {
    static final String SRV_BANNERS = "banners";
    static final String SRV_BANNER_OBTENER = "banners/listaRandomApp";
    static final String SRV_BANNER_TOUCH = "banners/touch";

    static final String URL_BANNER_OBTENER = "https://www.vehiculos.example/services/" + SRV_BANNER_OBTENER;
    static final String URL_BANNER_TOUCH = "https://www.vehiculos.example/services/" + SRV_BANNER_TOUCH;

    /**
     * Null until doObtenerLista gets an OK reply; each OK reply replaces it with a fresh list, and
     * any other reply leaves it as it was.
     */
    ArrayList<Banner> listaBanners;
    Context contexto;

    static final class PARAMS {
        static final String SMARTPHONE_ID = "spId";
        static final String BANNER_ID = "bId";
    }

    /**
     * Element names in the reply; of these, doObtenerLista reads only banner_id, propietario_id,
     * imagen and dest_url.
     */
    public static final class XML {
        static final String _TAG = "resp";
        static final String _BANNER = "banner";

        static final String BANNER_ID = "banner_id";
        static final String PROPIETARIO = "propietario_id";
        static final String IMAGEN	 = "imagen";
        static final String DEST_URL = "dest_url";
        static final String DEST_APP = "dest_app";
        static final String SEGS = "segs";
        static final String DESDE = "desde";
        static final String HASTA = "hasta";
        static final String ACTIVO = "activo";
        static final String ELIMINADO = "eliminado";
        static final String CREADO = "creado";
        static final String ESTADO = "estado";
        static final String TIPO = "tipo";
        static final String APP = "app";
        static final String DESCRIPCION = "descripcion";
        static final String AB = "AP";
        static final String WB = "WB";
        static final String WL = "WL";
        static final String WP = "WP";
        static final String WT = "WT";
        static final String WR = "WR";
        static final String WEB = "web";
        static final String ACTUALIZADO = "actualizado";
    }

    public BANNERS(Context c) {
        this.contexto = c;
    }

    public boolean doObtenerLista() {
        boolean exito = false;

        WEhttp http = new WEhttp();
        Servicio s = new Servicio();

        http.setUrl(URL_BANNER_OBTENER);
        // getSmartphoneId yields 0 when no smartphone id was ever stored, and that 0 is then sent
        // as spId.
        http.addParam(PARAMS.SMARTPHONE_ID, NOTIFICACIONES.getSmartphoneId(this.contexto));
        String Respuesta = http.doPost();

        s.setRespuesta(Respuesta);
        RespuestaServicio r = s.procesaRespuesta();

        if (r.isOK()) {
            WExml xml = new WExml(Respuesta);
            xml.startProcess(XML._BANNER);
            // The list is created on any OK reply, so an OK reply with no banner records leaves an
            // empty list while the method returns false.
            listaBanners = new ArrayList<Banner>();
            while (xml.nextReg()) {
                Banner b = new Banner();
                b.setBanner_id(WExml.getInt(xml.getField(XML.BANNER_ID)));
                b.setPropietarioId(WExml.getInt(xml.getField(XML.PROPIETARIO)));
                b.setImagen(xml.getField(XML.IMAGEN));
                b.setDestUrl(xml.getField(XML.DEST_URL));
                // exito turns true on the first record read, so a true result means at least one
                // banner was loaded.
                exito = true;
                listaBanners.add(b);
            }
        }

        return exito;
    }

    /**
     * The caller's thread does not wait, and neither the result of doBannerTocado nor any failure
     * reaches the caller.
     */
    public static void doBannerTocar(final Banner b, final Context c) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                BANNERS.doBannerTocado(b, c);
            }
        });
        thread.start();
    }


    public static boolean doBannerTocado(Banner b, Context c) {
        // exito is never changed, so callers always get true whatever the POST returns.
        boolean exito = true;

        WEhttp http = new WEhttp();

        http.setUrl(URL_BANNER_TOUCH);
        http.addParam(PARAMS.BANNER_ID,b.getBanner_id());
        http.addParam(PARAMS.SMARTPHONE_ID, NOTIFICACIONES.getSmartphoneId(c));

        http.doPost();

        return exito;
    }

    public ArrayList<Banner> getBanners() {
        return listaBanners;
    }
}
