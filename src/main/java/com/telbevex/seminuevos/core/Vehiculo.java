/*
 * A data holder for one vehicle record with about forty object-typed fields, each stored and
 * returned unchanged by a getter and setter pair, plus three nested classes of String code
 * constants. No method in the class reads the constants or validates any field, so every value is
 * whatever the last setter call stored, and null until set. The constants are public static final
 * compile-time strings, which Java copies into the classes that use them, so changing a value here
 * requires recompiling those classes as well.
 */
package com.telbevex.seminuevos.core;

import java.util.Date;

public class Vehiculo
{
	/**
	 * No field of Vehiculo holds a state code; other classes reach these two codes as
	 * Vehiculo.ESTADOS.UPLOADING and Vehiculo.ESTADOS.PUBLICADA without creating a Vehiculo.
	 */
	static public class ESTADOS
	{
		public static final String UPLOADING = "UP";
		public static final String PUBLICADA = "PUB";
	}
	/**
	 * Single-letter codes that the String field direccion can carry. A and M also appear in
	 * TRANSMISION, so a stored letter alone does not show which set it came from.
	 */
	static public class DIRECCION
	{
		public static final String ASISTIDA	= "A";
		public static final String HIDRAULICA = "H";
		public static final String MECANICA = "M";
	}
	/**
	 * The record itself keeps transmission as the Boolean transmisionAutomatica, so these codes
	 * have to be mapped to true or false by whatever code uses them.
	 */
	static public class TRANSMISION
	{
		public static final String AUTOMATICA = "A";
		public static final String MANUAL = "M";
		
	}
	
	
	Integer vehiculo_id;
	Integer propietario_id;
	Integer addrId;
	String patente;
	Integer marca_id;
	Integer modelo_id;
	Integer combustible_id;
	Integer tipo_id;
	Integer carroceria_id;
	/**
	 * Three-valued: true, false, or null when never set.
	 */
	Boolean transmisionAutomatica; 
	Boolean aire;
	Boolean unico;
	Boolean centralizado;
	Boolean airbags;
	/**
	 * Set independently of airbags, with no check that a count is given only when the flag is
	 * true; abs_cant relates to abs in the same way.
	 */
	Integer airbags_cant;
	Boolean abs;
	Integer abs_cant;
	Integer kilometraje;
	Integer cilindrada;
	Integer year;
	Integer precio;
	/**
	 * Free text rather than a typed value, so any string is accepted, not only the DIRECCION
	 * codes.
	 */
	String direccion;
	Integer puertas;
	Integer asientos;
	String comentario;
	Boolean radio;
	Boolean alzavidrios;
	Boolean espejos;
	Boolean catalitico;
	Boolean traccion;
	Boolean alarma;
	Integer version_id;
	/**
	 * java.util.Date is mutable, and getCreado, getActualizado and getEliminado return the stored
	 * object itself. A caller that calls setTime on the result therefore changes this record as
	 * well.
	 */
	Date creado;
	Date actualizado;
	Date eliminado;
	String modeloNuevo;
	/**
	 * Named gps_lat_veh and gps_lon_veh here but gpsLatVeh and gpsLonVeh in PublicacionFull, so
	 * code that copies properties by name between the two classes has to map these pairs
	 * explicitly.
	 */
	Double gps_lat_veh;
	Double gps_lon_veh;
	Integer tipoVehiculoId;
	
	
	public String getPatente() {
		return patente;
	}
	public void setPatente(String patente) {
		this.patente = patente;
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
	public Integer getAddrId() {
		return addrId;
	}
	public void setAddrId(Integer addrId) {
		this.addrId = addrId;
	}
	
	public Integer getMarca_id() {
		return marca_id;
	}
	public void setMarca_id(Integer marca_id) {
		this.marca_id = marca_id;
	}

	public Integer getModelo_id() {
		return modelo_id;
	}
	public void setModelo_id(Integer modelo_id) {
		this.modelo_id = modelo_id;
	}

	public Integer getCombustible_id() {
		return combustible_id;
	}
	public void setCombustible_id(Integer combustible_id) {
		this.combustible_id = combustible_id;
	}
	
	public Integer getTipo_id() {
		return tipo_id;
	}
	public void setTipo_id(Integer tipo_id) {
		this.tipo_id = tipo_id;
	}
	
	
	public Integer getCarroceria_id() {
		return carroceria_id;
	}
	public void setCarroceria_id(Integer carroceria_id) {
		this.carroceria_id = carroceria_id;
	}

	public Boolean getTransmisionAutomatica() {
		return transmisionAutomatica;
	}
	public void setTransmisionAutomatica(Boolean transmisionAutomatica) {
		this.transmisionAutomatica = transmisionAutomatica;
	}
	
	public Boolean getAire() {
		return aire;
	}
	public void setAire(Boolean aire) {
		this.aire = aire;
	}

	public Boolean getUnico() {
		return unico;
	}
	public void setUnico(Boolean unico) {
		this.unico = unico;
	}

	public Boolean getCentralizado() {
		return centralizado;
	}
	public void setCentralizado(Boolean centralizado) {
		this.centralizado = centralizado;
	}

	public Boolean getAirbags() {
		return airbags;
	}
	public void setAirbags(Boolean airbags) {
		this.airbags = airbags;
	}
	
	public Integer getAirbags_cant() {
		return airbags_cant;
	}
	public void setAirbags_cant(Integer airbags_cant) {
		this.airbags_cant = airbags_cant;
	}
	public Boolean getAbs() {
		return abs;
	}
	public void setAbs(Boolean abs) {
		this.abs = abs;
	}
	public Integer getAbs_cant() {
		return abs_cant;
	}
	public void setAbs_cant(Integer abs_cant) {
		this.abs_cant = abs_cant;
	}
	public Integer getKilometraje() {
		return kilometraje;
	}
	public void setKilometraje(Integer kilometraje) {
		this.kilometraje = kilometraje;
	}
	public Integer getCilindrada() {
		return cilindrada;
	}
	public void setCilindrada(Integer cilindrada) {
		this.cilindrada = cilindrada;
	}
	public Integer getYear() {
		return year;
	}
	public void setYear(Integer year) {
		this.year = year;
	}
	
	public Integer getPrecio() {
		return precio;
	}
	public void setPrecio(Integer precio) {
		this.precio = precio;
	}

	public String getDireccion() {
		return direccion;
	}
	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}
	public Integer getPuertas() {
		return puertas;
	}
	public void setPuertas(Integer puertas) {
		this.puertas = puertas;
	}
	public Integer getAsientos() {
		return asientos;
	}
	public void setAsientos(Integer asientos) {
		this.asientos = asientos;
	}
	public String getComentario() {
		return comentario;
	}
	public void setComentario(String comentario) {
		this.comentario = comentario;
	}

	public Boolean getRadio() {
		return radio;
	}
	public void setRadio(Boolean radio) {
		this.radio = radio;
	}
	public Boolean getAlzavidrios() {
		return alzavidrios;
	}
	public void setAlzavidrios(Boolean alzavidrios) {
		this.alzavidrios = alzavidrios;
	}
	public Boolean getEspejos() {
		return espejos;
	}
	public void setEspejos(Boolean espejos) {
		this.espejos = espejos;
	}
	public Boolean getCatalitico() {
		return catalitico;
	}
	public void setCatalitico(Boolean catalitico) {
		this.catalitico = catalitico;
	}
	public Boolean getTraccion() {
		return traccion;
	}
	public void setTraccion(Boolean traccion) {
		this.traccion = traccion;
	}
	public Boolean getAlarma() {
		return alarma;
	}
	public void setAlarma(Boolean alarma) {
		this.alarma = alarma;
	}
	public Integer getVersion_id() {
		return version_id;
	}
	public void setVersion_id(Integer version_id) {
		this.version_id = version_id;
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
	public Date getEliminado() {
		return eliminado;
	}
	public void setEliminado(Date eliminado) {
		this.eliminado = eliminado;
	}
	public String getModeloNuevo() {
		return modeloNuevo;
	}
	public void setModeloNuevo(String modeloNuevo) {
		this.modeloNuevo = modeloNuevo;
	}
	/**
	 * Plain pass-through; no range check on the latitude or longitude is applied.
	 */
	public Double getGps_lat_veh() {
		return gps_lat_veh;
	}
	public void setGps_lat_veh(Double gps_lat_veh) {
		this.gps_lat_veh = gps_lat_veh;
	}
	public Double getGps_lon_veh() {
		return gps_lon_veh;
	}
	public void setGps_lon_veh(Double gps_lon_veh) {
		this.gps_lon_veh = gps_lon_veh;
	}
	public Integer getTipoVehiculoId() {
		return tipoVehiculoId;
	}
	public void setTipoVehiculoId(Integer tipoVehiculoId) {
		this.tipoVehiculoId = tipoVehiculoId;
	}


}
