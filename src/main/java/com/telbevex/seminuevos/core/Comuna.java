/*
 * Commune record tied to its region by regionId, which is the field callers filter on. The app
 * test keeps region 13's communes this way.
 */
package com.telbevex.seminuevos.core;

/**
 * Commune of a region, from the asset comunas.xml. Shown by its name.
 */
public class Comuna {
	int comunaId;
	int regionId;
	String nombre;

	public int getComunaId() {
		return comunaId;
	}
	public void setComunaId(int comunaId) {
		this.comunaId = comunaId;
	}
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
	/**
	 * Only the bare name, with no region attached.
	 */
	@Override
	public String toString() {
		return nombre;
	}
}
