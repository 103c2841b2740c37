/*
 * Turns the raw reply text into a RespuestaServicio: the text is cleaned, WExml parses it, and the
 * estado and mensaje fields are read from each resp element.
 */
package com.telbevex.seminuevos.web;

import org.w3c.dom.Document;

/*
 * El principal objetivo de esta clase es transformar el XML que el servicio web devuelve en una clase.
 * Ø la respuesta del servicio web tiene 2 parámetros
 * 		estado (nok, EEEXITO, exist, invalid o EEERROR)
 * 		mensaje (nullable) con un mensaje descriptivo de lo sucedido 
 * 
 */

public class Servicio {

	public static class XML {
		static final String _TAG = "resp";
		static final String STATUS = "estado"; 	//  nok, EEEXITO, exist, invalid o EEERROR
		static final String MSG = "mensaje";
	}
	
	String respuesta;
	String estado;
	String mensaje;
	Document doc;
	
	public String getRespuesta() {
		return respuesta;
	}

	public void setRespuesta(String respuesta) {
		this.respuesta = respuesta;
	}
	
	public Servicio(){}
	
	public Servicio(String _respuesta) {
		respuesta = _respuesta;
	}
	
	public RespuestaServicio procesaRespuesta() {
		RespuestaServicio r = new RespuestaServicio();
		
		String s = null;
		if (respuesta != null) {
			// A tab before the XML declaration would make the parser reject the document, since
			// the declaration must come first.
			s = respuesta.replace("\t<?xml", "<?xml");
		}
		// With a null reply the parse fails inside WExml and is only logged, so no record is found
		// and the result keeps a null status and message.
		WExml xml = new WExml(s);
		xml.startProcess(Servicio.XML._TAG);
		// Si hay varios registros, prevalece el último
		while ( xml.nextReg() ) {
			r.setRespuesta(xml.getField(Servicio.XML.STATUS));
			r.setMensaje(xml.getField(Servicio.XML.MSG));
		}
		return r;	
	}

}
