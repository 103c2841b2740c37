/*
 * Brand record whose display text can carry its count of published listings. Counting is off by
 * default.
 */
package com.telbevex.seminuevos.core;

/**
 * Brand. Shown by its name, followed by its published count once setQuieroConteo(true)
 * (the wildcard entry, id 0, shows no count).
 */
public class Marca {
	int marcaId;
	String nombre;
	String tipo;
	int totalPublicado;
	boolean quieroConteo;

	public int getMarcaId() {
		return marcaId;
	}
	public void setMarcaId(int marcaId) {
		this.marcaId = marcaId;
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public String getTipo() {
		return tipo;
	}
	public void setTipo(String tipo) {
		this.tipo = tipo;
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
	/**
	 * With the flag on, id 5, name Toyota and total 1 give "Toyota (1)". Id 0 gives only the name
	 * even with the flag on.
	 */
	@Override
	public String toString() {
		if (quieroConteo && marcaId != 0)
			return nombre + " (" + totalPublicado + ")";
		return nombre;
	}
}
