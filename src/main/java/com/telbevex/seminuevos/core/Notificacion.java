/*
 * Holds a notification's text and the ids of the publication, owner and search it refers to, as
 * plain fields with getters and setters.
 */
package com.telbevex.seminuevos.core;

public class Notificacion {
	/**
	 * All three ids are boxed and start null.
	 */
	Integer publicacionId,propietarioId, searchId;
	String descripcion;
	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	
	public Integer getPublicacionId() {
		return publicacionId;
	}
	public void setPublicacionId(Integer publicacionId) {
		this.publicacionId = publicacionId;
	}
	public Integer getPropietarioId() {
		return propietarioId;
	}
	public void setPropietarioId(Integer propietarioId) {
		this.propietarioId = propietarioId;
	}
	public Integer getSearchId() {
		return searchId;
	}
	public void setSearchId(Integer searchId) {
		this.searchId = searchId;
	}
	
	
}
