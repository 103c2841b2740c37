/*
 * Holds the outcome of one web-service call as a status string and an optional message, both
 * filled by Servicio.procesaRespuesta. The is* methods check the status against the fixed codes in
 * RESPUESTAS.
 */
package com.telbevex.seminuevos.web;

/*
 * El principal objetivo de esta clase es transformar el XML que el servicio web devuelve en una clase.
 * Ø la respuesta del servicio web tiene 2 parámetros:
 * 		estado (nok, EEEXITO, exist, invalid o EEERROR)
 * 		mensaje (nullable) con un mensaje descriptivo de lo sucedido 
 * 
 */

public class RespuestaServicio {
	
	String respuesta;
	String mensaje;
	
	public String getRespuesta() {
		return respuesta;
	}

	public void setRespuesta(String respuesta) {
		this.respuesta = respuesta;
	}
	
	/**
	 * Each check is an exact, case-sensitive compareTo. A null status makes every check false, so
	 * a reply with no record counts as neither OK nor any kind of failure.
	 */
	public boolean isOK() {
		return (respuesta != null) && (respuesta.compareTo(RESPUESTAS.OK) == 0);
	}
	
	public boolean isNOK() {
		return (respuesta != null) && (respuesta.compareTo(RESPUESTAS.NO_OK) == 0);
	}
	
	public boolean isError() {
		return (respuesta != null) && (respuesta.compareTo(RESPUESTAS.ERROR) == 0);
	}
	
	public boolean isExist() {
		return (respuesta != null) && (respuesta.compareTo(RESPUESTAS.EXIST) == 0);
	}
	
	public boolean isInvalid() {
		return (respuesta != null) && (respuesta.compareTo(RESPUESTAS.INVALID) == 0);
	}

	public String getMensaje() {
		return mensaje;
	}

	public void setMensaje(String mensaje) {
		this.mensaje = mensaje;
	}
	
	/**
	 * Status codes exactly as the service sends them; the mixed casing matters because the
	 * comparisons are case-sensitive.
	 */
	static final class RESPUESTAS {
		public static final String OK = "EEEXITO";
		public static final String NO_OK = "nok";
		public static final String ERROR = "EEERROR";
		public static final String EXIST = "exist";
		public static final String INVALID = "invalid";
	}
	
}
