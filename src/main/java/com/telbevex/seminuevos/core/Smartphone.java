/*
 * Device registration record. The ids are boxed and stay null until the service supplies them, and
 * the registration time is held as a Date.
 */
package com.telbevex.seminuevos.core;

import java.util.Date;

/**
 * This device as registered for push notifications.
 */
public class Smartphone {
	/**
	 * The tests expect registering the same device id twice to return the same id, not a new
	 * record.
	 */
	Integer id;
	boolean activo;
	String deviceID;
	String deviceType;
	Integer propietarioID;
	Date registrado;

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public boolean isActivo() {
		return activo;
	}
	public void setActivo(boolean activo) {
		this.activo = activo;
	}
	public String getDeviceID() {
		return deviceID;
	}
	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}
	public String getDeviceType() {
		return deviceType;
	}
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
	public Integer getPropietarioID() {
		return propietarioID;
	}
	public void setPropietarioID(Integer propietarioID) {
		this.propietarioID = propietarioID;
	}
	/**
	 * Returns the stored Date object itself, so a caller that mutates it changes this record.
	 */
	public Date getRegistrado() {
		return registrado;
	}
	public void setRegistrado(Date registrado) {
		this.registrado = registrado;
	}
}
