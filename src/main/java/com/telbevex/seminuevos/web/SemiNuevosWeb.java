/*
 * Endpoint URLs, each built by joining one https root with a fixed path segment, so changing the
 * host constant moves every endpoint at once.
 */
package com.telbevex.seminuevos.web;

public interface SemiNuevosWeb {
	
	static final String MACHINE_SEMINUEVO_REL = "www.usados.example";
	/**
	 * Máquina que aloja el servicio
	 */
	static final String MACHINE = MACHINE_SEMINUEVO_REL;
	static final String URL_ROOT = "https://" + MACHINE;
	
	static final String URL_BASE = "services";
	/**
	 * Ends with a slash so callers can append a service name directly.
	 */
	static final String URL_SERVICIO = URL_ROOT + "/" + URL_BASE + "/";
	static final String URL_PUBLICACIONES = URL_ROOT + "/busquedaDetalle/";
	static final String URL_BANNERS = URL_ROOT + "/banners/";
	static final String URL_IMAGES = URL_ROOT + "/fotos/";
	
	
	

}
