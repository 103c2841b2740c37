/*
 * Carries the criteria of a vehicle search as plain fields with getters and setters, with no
 * validation or other logic. The primitive int fields (brand, model, fuel, region, commune)
 * default to 0 and cannot be unset. The boxed fields start null, so a reader can tell an untouched
 * boxed criterion from a zero.
 */
package com.telbevex.seminuevos.core;

public class Filtro {
	/**
	 * 0 means not set; nothing here tells it apart from a real id of 0.
	 */
	int marcaId,modeloId;
	/**
	 * Prices are held as text and never parsed or range-checked here.
	 */
	String precio, precioMin;
	/**
	 * kms, yearDesde and yearHasta are also unparsed strings, so an empty or non-numeric value is
	 * kept exactly as given.
	 */
	String modeloTxt, buscarPor, buscarOrden,kms, yearDesde, yearHasta;
	/**
	 * Paging values; null until set, since no defaults are applied.
	 */
	Integer nroPagina,nroRegistros;
	Integer propietarioId, tipoVehiculoId;
	int combustible, region, comuna;
	boolean busquedaNormal;
	Integer carroceriaId,distance;
	/**
	 * Boolean wrappers give three states: true, false, or null when the criterion was never set.
	 */
	Boolean automatico, manual, conGPS;
	/**
	 * Nothing requires latitud, longitud and distance to be set together.
	 */
	Double latitud, longitud;
	
	public int getMarcaId() {
		return marcaId;
	}
	public void setMarcaId(int marcaId) {
		this.marcaId = marcaId;
	}
	public int getModeloId() {
		return modeloId;
	}
	public void setModeloId(int modeloId) {
		this.modeloId = modeloId;
	}
	public String getModeloTxt() {
		return modeloTxt;
	}
	public void setModeloTxt(String modeloTxt) {
		this.modeloTxt = modeloTxt;
	}
	public int getRegion() {
		return region;
	}
	public void setRegion(int region) {
		this.region = region;
	}
	public int getComuna() {
		return comuna;
	}
	public void setComuna(int comuna) {
		this.comuna = comuna;
	}	
	public int getCombustible() {
		return combustible;
	}
	public void setCombustible(int combustible) {
		this.combustible = combustible;
	}
	public String getPrecio() {
		return precio;
	}
	public void setPrecio(String precio) {
		this.precio = precio;
	}
	public String getKms() {
		return kms;
	}
	public void setKms(String kms) {
		this.kms = kms;
	}
	public boolean isBusquedaNormal() {
		return busquedaNormal;
	}
	public void setBusquedaNormal(boolean busquedaNormal) {
		this.busquedaNormal = busquedaNormal;
	}
	public Integer getPropietarioId() {
		return propietarioId;
	}
	/**
	 * int overload: it boxes the value, so after this call getPropietarioId never returns null. A
	 * call with an int argument picks this overload; one with an Integer, including null, picks
	 * the Integer overload further down.
	 */
	public void setPropietarioId(int propietarioId) {
		this.propietarioId = propietarioId;
	}
	public String getPrecioMin() {
		return precioMin;
	}
	public void setPrecioMin(String precioMin) {
		this.precioMin = precioMin;
	}
	public String getYearDesde() {
		return yearDesde;
	}
	public void setYearDesde(String yearDesde) {
		this.yearDesde = yearDesde;
	}
	public String getYearHasta() {
		return yearHasta;
	}
	public void setYearHasta(String yearHasta) {
		this.yearHasta = yearHasta;
	}
	public Boolean getAutomatico() {
		return automatico;
	}
	public void setAutomatico(Boolean automatico) {
		this.automatico = automatico;
	}
	public Boolean getManual() {
		return manual;
	}
	public void setManual(Boolean manual) {
		this.manual = manual;
	}
	public Boolean getConGPS() {
		return conGPS;
	}
	public void setConGPS(Boolean conGPS) {
		this.conGPS = conGPS;
	}
	/**
	 * Integer overload; passing null clears the owner criterion, which the int overload cannot do.
	 */
	public void setPropietarioId(Integer propietarioId) {
		this.propietarioId = propietarioId;
	}
	public Double getLatitud() {
		return latitud;
	}
	public void setLatitud(Double latitud) {
		this.latitud = latitud;
	}
	public Double getLongitud() {
		return longitud;
	}
	public void setLongitud(Double longitud) {
		this.longitud = longitud;
	}
	public Integer getDistance() {
		return distance;
	}
	public void setDistance(Integer distance) {
		this.distance = distance;
	}
	public Integer getCarroceriaId() {
		return carroceriaId;
	}
	public void setCarroceriaId(Integer carroceriaId) {
		this.carroceriaId = carroceriaId;
	}
	public Integer getTipoVehiculoId() {
		return tipoVehiculoId;
	}
	public void setTipoVehiculoId(Integer tipoVehiculoId) {
		this.tipoVehiculoId = tipoVehiculoId;
	}
	public Integer getNroPagina() {
		return nroPagina;
	}
	public void setNroPagina(Integer nroPagina) {
		this.nroPagina = nroPagina;
	}
	public Integer getNroRegistros() {
		return nroRegistros;
	}
	public void setNroRegistros(Integer nroRegistros) {
		this.nroRegistros = nroRegistros;
	}
	public String getBuscarPor() {
		return buscarPor;
	}
	public void setBuscarPor(String buscarPor) {
		this.buscarPor = buscarPor;
	}
	public String getBuscarOrden() {
		return buscarOrden;
	}
	public void setBuscarOrden(String buscarOrden) {
		this.buscarOrden = buscarOrden;
	}


}
