/*
 * Owner address bean. The numeric ids and the house number are ints defaulting to 0, the
 * coordinates are plain text, and privada is the only boxed value.
 */
package com.telbevex.seminuevos.core;

/**
 * Owner address. Numbers are primitive ints, 0 until set.
 */
public class PropietarioDir {
	/**
	 * Has a setter but no getter, so outside this package it can be written but not read back.
	 */
	int propietarioId;
	String calle;
	int nro;
	String estacionamiento;
	int ciudadId;
	int regionId;
	int comunaId;
	/**
	 * Coordinates are kept as unparsed text, so whatever format the source supplies passes through
	 * unchanged.
	 */
	String lat;
	String lon;
	/**
	 * Boxed Boolean, so it can be null for "not given" besides true and false. Unboxing a null
	 * into a boolean would throw.
	 */
	Boolean privada;
	String tipo;

	public void setPropietarioId(int propietarioId) {
		this.propietarioId = propietarioId;
	}
	public String getCalle() {
		return calle;
	}
	public void setCalle(String calle) {
		this.calle = calle;
	}
	public int getNro() {
		return nro;
	}
	public void setNro(int nro) {
		this.nro = nro;
	}
	public String getEstacionamiento() {
		return estacionamiento;
	}
	public void setEstacionamiento(String estacionamiento) {
		this.estacionamiento = estacionamiento;
	}
	public int getCiudadId() {
		return ciudadId;
	}
	public void setCiudadId(int ciudadId) {
		this.ciudadId = ciudadId;
	}
	public int getRegionId() {
		return regionId;
	}
	public void setRegionId(int regionId) {
		this.regionId = regionId;
	}
	public int getComunaId() {
		return comunaId;
	}
	public void setComunaId(int comunaId) {
		this.comunaId = comunaId;
	}
	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getLon() {
		return lon;
	}
	public void setLon(String lon) {
		this.lon = lon;
	}
	public Boolean getPrivada() {
		return privada;
	}
	public void setPrivada(Boolean privada) {
		this.privada = privada;
	}
	public String getTipo() {
		return tipo;
	}
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
}
