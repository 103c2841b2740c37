/*
 * Fuel-type record whose toString shows the description. The app test expects "Bencina" as the
 * first entry.
 */
package com.telbevex.seminuevos.core;

/**
 * Fuel type, from the asset combustibles.xml. Shown by its description.
 */
public class Tipocombustible {
	int combustible_id;
	String descripcion;

	public int getCombustible_id() {
		return combustible_id;
	}
	public void setCombustible_id(int combustible_id) {
		this.combustible_id = combustible_id;
	}
	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	@Override
	public String toString() {
		return descripcion;
	}
}
