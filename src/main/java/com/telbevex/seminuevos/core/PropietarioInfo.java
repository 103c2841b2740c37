/*
 * Owner record that links a seller's personal data to a web user id. Some fields are write-only
 * from outside the package because they have setters but no getters. The flags default to false
 * and the strings to null.
 */
package com.telbevex.seminuevos.core;

/**
 * Owner (seller) record linked to the web user. The id is a primitive int, 0 until set.
 */
public class PropietarioInfo {
	int propietario_id;
	/**
	 * Like estado, this field has only a setter, so callers outside the package can store it but
	 * never read it back.
	 */
	int user_web;
	String nombres;
	String apellidos;
	String rut;
	String telefono;
	String estado;
	boolean cached;
	boolean permanente;

	/**
	 * In the tests, this is the id that identifies the owner to notifications, saved searches and
	 * photo URLs.
	 */
	public int getPropietario_id() {
		return propietario_id;
	}
	public void setPropietario_id(int propietario_id) {
		this.propietario_id = propietario_id;
	}
	public void setUser_web(int user_web) {
		this.user_web = user_web;
	}
	public String getNombres() {
		return nombres;
	}
	public void setNombres(String nombres) {
		this.nombres = nombres;
	}
	public String getApellidos() {
		return apellidos;
	}
	public void setApellidos(String apellidos) {
		this.apellidos = apellidos;
	}
	public String getRut() {
		return rut;
	}
	public void setRut(String rut) {
		this.rut = rut;
	}
	public String getTelefono() {
		return telefono;
	}
	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}
	public void setEstado(String estado) {
		this.estado = estado;
	}
	public boolean isCached() {
		return cached;
	}
	public void setCached(boolean cached) {
		this.cached = cached;
	}
	public boolean isPermanente() {
		return permanente;
	}
	public void setPermanente(boolean permanente) {
		this.permanente = permanente;
	}
}
