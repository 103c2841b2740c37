/*
 * A data holder for a min and max price kept alongside a brand id, model id, free-text model,
 * owner id, year and a habia flag, each set and read through a plain accessor pair. No method
 * compares min with max or fills any field, so nothing here enforces min ≤ max.
 */
package com.telbevex.seminuevos.core;

public class RangoPrecio {
	Integer max;		
	Integer min;		
	Integer marca_id	;
	Integer modelo_id	;
	String modelo_txt	;
	Integer propietario_id;
	Integer year; 
	
	/**
	 * Leaves every field null; callers populate the object through the setters before reading it.
	 */
	public RangoPrecio()	{}

	public Integer getMax() {
		return max;
	}

	public void setMax(Integer max) {
		this.max = max;
	}

	public Integer getMin() {
		return min;
	}

	public void setMin(Integer min) {
		this.min = min;
	}
	/**
	 * Boxed, so getHabia returns null until setHabia is called, and unboxing that null throws
	 * NullPointerException.
	 */
	Boolean habia	;

	public Boolean getHabia() {
		return habia;
	}

	public void setHabia(Boolean habia) {
		this.habia = habia;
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

	public String getModelo_txt() {
		return modelo_txt;
	}

	public void setModelo_txt(String modelo_txt) {
		this.modelo_txt = modelo_txt;
	}

	public Integer getYear() {
		return year;
	}

	public void setYear(Integer year) {
		this.year = year;
	}

	public Integer getPropietario_id() {
		return propietario_id;
	}

	public void setPropietario_id(Integer propietario_id) {
		this.propietario_id = propietario_id;
	}
	
	
	
}
