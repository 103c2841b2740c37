/*
 * Mutable account bean shared by registration, login, profile update and password reset. The
 * service's outcome travels inside it rather than as an exception, so callers must inspect the
 * fields after each call.
 */
package com.telbevex.seminuevos.core;

/**
 * Web user account, with the fields of the registration and profile forms. Ids and flags are
 * primitive, so a fresh object reads 0/false; estadoStr stays null unless the service sent a message.
 */
public class Usuario {
	int idUsuario;
	String usuario;
	String clave;
	String correo;
	String nombre;
	String apellido;
	String rut;
	String telefono;
	/**
	 * After a successful doLogin the tests require this to be non-null.
	 */
	String loginHash;
	String reseteado;
	boolean permanente;
	/**
	 * Write-only: there is a setter but no getter.
	 */
	boolean cached;
	/**
	 * A refusal comes back here as a message. For example, registering "ANA" after "ana" returns a
	 * Usuario whose estadoStr contains "ya existe", so a non-null return alone does not mean
	 * success.
	 */
	String estadoStr;
	/**
	 * There is no setter, so this stays null unless code inside the package writes the field
	 * directly.
	 */
	String app;

	public int getIdUsuario() {
		return idUsuario;
	}
	public void setIdUsuario(int idUsuario) {
		this.idUsuario = idUsuario;
	}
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
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public String getApellido() {
		return apellido;
	}
	public void setApellido(String apellido) {
		this.apellido = apellido;
	}
	public String getRut() {
		return rut;
	}
	public void setRut(String rut) {
		this.rut = rut;
	}
	public String getTelefono() {
		return telefono;
	}
	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}
	public String getLoginHash() {
		return loginHash;
	}
	public void setLoginHash(String loginHash) {
		this.loginHash = loginHash;
	}
	public String getReseteado() {
		return reseteado;
	}
	public void setReseteado(String reseteado) {
		this.reseteado = reseteado;
	}
	public boolean isPermanente() {
		return permanente;
	}
	public void setPermanente(boolean permanente) {
		this.permanente = permanente;
	}
	public void setCached(boolean cached) {
		this.cached = cached;
	}
	public String getEstadoStr() {
		return estadoStr;
	}
	public void setEstadoStr(String estadoStr) {
		this.estadoStr = estadoStr;
	}
	public String getApp() {
		return app;
	}
}
