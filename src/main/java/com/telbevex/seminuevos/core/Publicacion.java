/*
 * Models a vehicle listing by an owner: lifecycle dates, a visit count, a status code and a
 * featured date. ESTADOS lists the status codes, but setEstado accepts any string, so nothing here
 * keeps estado within that set. getURL builds a listing's page address from its id alone and needs
 * no instance.
 */
package com.telbevex.seminuevos.core;

import java.util.Date;

public class Publicacion {
	/**
	 * Primitive, so 0 until set; the other ids are boxed and start null.
	 */
	int publicacion_id;
	Date creado;
	Date actualizado;
	Date publicado;
	Date eliminado;
	Integer vehiculo_id;
	Integer propietario_id;
	Integer visitas;
	String estado;
	Date destacada;
	
	/**
	 * Codes meant for estado, each a short string such as PUB for PUBLICADA.
	 */
	public static final class ESTADOS{
		public static final String REMOVIDA="REM";
		public static final String PUBLICADA="PUB";
		public static final String ELIMINADA="DEL";
		public static final String UPLOADFOTOS="UP";
		public static final String UPDATING="MOD";
	}
	
	
	
	
	
	
	/**
	 * Appends /busquedaDetalle/ and the id to the fixed site address; for id 42 the result ends in
	 * /busquedaDetalle/42.
	 */
	public static String getURL(int publicacion_id) {
		String URL="https://www.carmarket.example" + "/busquedaDetalle/" + publicacion_id;
		return URL;
	}
	
	public int getPublicacion_id() {
		return publicacion_id;
	}
	public void setPublicacion_id(int publicacion_id) {
		this.publicacion_id = publicacion_id;
	}
	public Date getCreado() {
		return creado;
	}
	public void setCreado(Date creado) {
		this.creado = creado;
	}
	public Date getActualizado() {
		return actualizado;
	}
	public void setActualizado(Date actualizado) {
		this.actualizado = actualizado;
	}
	public Date getPublicado() {
		return publicado;
	}
	public void setPublicado(Date publicado) {
		this.publicado = publicado;
	}
	public Date getEliminado() {
		return eliminado;
	}
	public void setEliminado(Date eliminado) {
		this.eliminado = eliminado;
	}
	public Integer getVehiculo_id() {
		return vehiculo_id;
	}
	public void setVehiculo_id(Integer vehiculo_id) {
		this.vehiculo_id = vehiculo_id;
	}
	public Integer getPropietario_id() {
		return propietario_id;
	}
	public void setPropietario_id(Integer propietario_id) {
		this.propietario_id = propietario_id;
	}
	public Integer getVisitas() {
		return visitas;
	}
	public void setVisitas(Integer visitas) {
		this.visitas = visitas;
	}
	public String getEstado() {
		return estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}

	public Date getDestacada() {
		return destacada;
	}

	public void setDestacada(Date destacada) {
		this.destacada = destacada;
	}

}
