/*
 * Vehicle-type record whose toString shows the description. The app test expects "Automóvil" as
 * the first entry.
 */
package com.telbevex.seminuevos.core;

/**
 * Vehicle type, from the asset tiposVehiculo.xml. Shown by its description.
 */
public class TipoVehiculo {
	int tipovehiculo_id;
	String descripcion;

	public int getTipovehiculo_id() {
		return tipovehiculo_id;
	}
	public void setTipovehiculo_id(int tipovehiculo_id) {
		this.tipovehiculo_id = tipovehiculo_id;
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
