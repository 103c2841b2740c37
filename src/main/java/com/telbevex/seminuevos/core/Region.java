/*
 * Region record whose toString shows its name. The tests expect 16 regions to be loaded.
 */
package com.telbevex.seminuevos.core;

/**
 * Region, from the asset regiones.xml. Shown by its name.
 */
public class Region {
	int regionId;
	String nombre;
	/**
	 * Has only a setter, so nothing outside this package can read the order back.
	 */
	int orden;

	public int getRegionId() {
		return regionId;
	}
	public void setRegionId(int regionId) {
		this.regionId = regionId;
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public void setOrden(int orden) {
		this.orden = orden;
	}
	@Override
	public String toString() {
		return nombre;
	}
}
