/*
 * Links an owner id to a vehicle id under its own link id; all three are primitive ints that
 * default to 0.
 */
package com.telbevex.seminuevos.core;

public class PropietarioVeh {
	int vehiculo_id;
	int propietario_id;
	int propveh_id;
	public int getPropveh_id() {
		return propveh_id;
	}
	public void setPropveh_id(int propveh_id) {
		this.propveh_id = propveh_id;
	}
	public int getPropietario_id() {
		return propietario_id;
	}
	public void setPropietario_id(int propietario_id) {
		this.propietario_id = propietario_id;
	}
	public int getVehiculo_id() {
		return vehiculo_id;
	}
	public void setVehiculo_id(int vehiculo_id) {
		this.vehiculo_id = vehiculo_id;
	}
	
}
