/*
 * Holds one photo's ids, file name, dates, lugar text and portada flag, and builds its web
 * addresses from an owner id supplied by the caller plus its own vehiculo_id and original.
 * foto_id, vehiculo_id and portada are primitives, so they default to 0 and false rather than
 * null.
 */
package com.telbevex.seminuevos.core;

import java.util.Date;

public class VehiculoFoto {
	
	int foto_id;
	int vehiculo_id;
	String  original;
	Date creado;
	Date actualizado;
	String lugar;
	boolean portada;
	public int getFoto_id() {
		return foto_id;
	}
	public void setFoto_id(int foto_id) {
		this.foto_id = foto_id;
	}
	public int getVehiculo_id() {
		return vehiculo_id;
	}
	public void setVehiculo_id(int vehiculo_id) {
		this.vehiculo_id = vehiculo_id;
	}
	public String getOriginal() {
		return original;
	}
	public void setOriginal(String original) {
		this.original = original;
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
	public String getLugar() {
		return lugar;
	}
	public void setLugar(String lugar) {
		this.lugar = lugar;
	}
	public boolean isPortada() {
		return portada;
	}
	public void setPortada(boolean portada) {
		this.portada = portada;
	}


	/**
	 * Owner 12, vehiculo_id 345 and original a.jpg give .../fotos/12/345/a.jpg. The owner id is a
	 * parameter because the class stores none.
	 */
	public String getURL(int propietario_id)
	{
		String url = "https://www.carlistings.example/fotos/" + propietario_id + "/" +  this.vehiculo_id + "/" + this.original;
        return url;
	}
	
	/**
	 * Same path with a t segment before the file name: .../fotos/12/345/t/a.jpg.
	 */
	public String getURLThumb(int propietario_id)
	{
		String url = "https://www.carlistings.example/fotos/" + propietario_id + "/" +  this.vehiculo_id + "/t/" + this.original;
        return url;
	}
	
}
