/*
 * Mutable bean for a request to have a car sold, filled field by field through its setters. It
 * holds the requester's name, email, phone, comment and a device id as text. The bean does no
 * validation, so any check on required contact data is left to the code that sends it.
 */
package com.telbevex.seminuevos.core;

/**
 * A request to have the car sold for its owner. The id reads 0 until the service gives one.
 */
public class Consignacion {
	int consignacion_id;
	String nombre;
	String correo;
	String telefono;
	String comentario;
	String smartphone_id;

	public int getConsignacion_id() {
		return consignacion_id;
	}
	public void setConsignacion_id(int consignacion_id) {
		this.consignacion_id = consignacion_id;
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public String getCorreo() {
		return correo;
	}
	public void setCorreo(String correo) {
		this.correo = correo;
	}
	public String getTelefono() {
		return telefono;
	}
	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}
	public String getComentario() {
		return comentario;
	}
	public void setComentario(String comentario) {
		this.comentario = comentario;
	}
	public String getSmartphone_id() {
		return smartphone_id;
	}
	public void setSmartphone_id(String smartphone_id) {
		this.smartphone_id = smartphone_id;
	}
}
