/*
 * Model record linked to its brand by marcaId, with an optional published count in its display
 * text.
 */
package com.telbevex.seminuevos.core;

/**
 * Model of a brand. Shown by its description, followed by its published count once
 * setQuieroConteo(true); the wildcard entry (no description, id 0) shows nothing.
 */
public class Modelo {
	int modeloId;
	int marcaId;
	String descripcion;
	int totalPublicado;
	boolean quieroConteo;

	public int getModeloId() {
		return modeloId;
	}
	public void setModeloId(int modeloId) {
		this.modeloId = modeloId;
	}
	public int getMarcaId() {
		return marcaId;
	}
	public void setMarcaId(int marcaId) {
		this.marcaId = marcaId;
	}
	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	public int getTotalPublicado() {
		return totalPublicado;
	}
	public void setTotalPublicado(int totalPublicado) {
		this.totalPublicado = totalPublicado;
	}
	public void setQuieroConteo(boolean quieroConteo) {
		this.quieroConteo = quieroConteo;
	}
	@Override
	public String toString() {
		// The null check runs first, so an entry with no description renders as "" instead of
		// "null".
		if (descripcion == null)
			return "";
		// For example, Corolla with id 14, a total of 1 and the flag on shows "Corolla (1)". Any
		// id-0 entry shows the bare description.
		if (quieroConteo && modeloId != 0)
			return descripcion + " (" + totalPublicado + ")";
		return descripcion;
	}
}
