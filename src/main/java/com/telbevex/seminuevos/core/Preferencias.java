/*
 * Plain bean with no behaviour of its own: setters copy values in and getters hand them back.
 * Nothing here reads or writes storage, so keeping it in step with the stored preferences is up to
 * its callers. A fresh object has both ids at 0, both flags false and all strings null.
 */
package com.telbevex.seminuevos.core;

/**
 * In-memory copy of the values kept in the SharedPreferences.
 */
public class Preferencias {
	String usuario;
	/**
	 * Kept exactly as the caller passes it; this class neither hashes nor encodes it.
	 */
	String clave;
	String correo;
	int idUsuario;
	String reseteado;
	boolean userPermanente;
	int idPropietario;
	boolean propietarioPermanente;

	public String getUsuario() {
		return usuario;
	}
	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}
	public String getClave() {
		return clave;
	}
	public void setClave(String clave) {
		this.clave = clave;
	}
	public String getCorreo() {
		return correo;
	}
	public void setCorreo(String correo) {
		this.correo = correo;
	}
	public int getIdUsuario() {
		return idUsuario;
	}
	public void setIdUsuario(int idUsuario) {
		this.idUsuario = idUsuario;
	}
	public String getReseteado() {
		return reseteado;
	}
	public void setReseteado(String reseteado) {
		this.reseteado = reseteado;
	}
	public boolean isUserPermanente() {
		return userPermanente;
	}
	public void setUserPermanente(boolean userPermanente) {
		this.userPermanente = userPermanente;
	}
	public int getIdPropietario() {
		return idPropietario;
	}
	public void setIdPropietario(int idPropietario) {
		this.idPropietario = idPropietario;
	}
	public boolean isPropietarioPermanente() {
		return propietarioPermanente;
	}
	public void setPropietarioPermanente(boolean propietarioPermanente) {
		this.propietarioPermanente = propietarioPermanente;
	}
}
