/*
 * Body-type record holding an id and a description. Any list that renders items by toString shows
 * the description.
 */
package com.telbevex.seminuevos.core;

/**
 * Body type, from the asset carrocerias.xml. Shown by its description.
 */
public class Carroceria {
	int carroceriaId;
	String descripcion;

	public int getCarroceriaId() {
		return carroceriaId;
	}
	public void setCarroceriaId(int carroceriaId) {
		this.carroceriaId = carroceriaId;
	}
	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	/**
	 * Returns null if no description was ever set.
	 */
	@Override
	public String toString() {
		return descripcion;
	}
}
