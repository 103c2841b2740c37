/*
 * A data holder that extends Publicacion with several dozen fields, each stored and returned
 * unchanged by its getter and setter pair, plus a few methods that build web addresses. The photo
 * addresses join a fixed base path, an owner id, a vehicle id and a photo file name, with an
 * optional t or p segment before the name, while the detail address appends the listing id. The
 * owner, vehicle and listing ids are read through inherited getters rather than fields of this
 * class, and the creado, actualizado and eliminado overrides read and write inherited fields.
 * Every field is an object type (Integer, Boolean, Double, String), so any of them may be null,
 * and no method here checks for null before using a value.
 */
package com.telbevex.seminuevos.core;

import com.telbevex.seminuevos.web.SemiNuevosWeb;

import java.util.Date;

public class PublicacionFull extends Publicacion implements SemiNuevosWeb
{
	Integer propietario_id;
	Integer vehiculo_id;
	String patente;
	Integer addrId;
	Integer marca_id;
	Integer modelo_id;
	
	/**
	 * Photo file name that URLimg and getURLThumb append as the last path segment; string
	 * concatenation turns a null value into the literal text null in the address.
	 */
	String original;
	String lugar;
	String version_desc;
	
	Integer addr_id;
	String correo;
	String telefono;
	String calle;
	String numero;
	String tipo;
	/**
	 * Each *_id field in this group has a matching *_desc text field filled by a separate setter;
	 * nothing in the class checks that a description matches its id.
	 */
	Integer region_id;
	String region_desc;
	Integer comuna_id;
	String comuna_desc;
	String marca_desc;
	
	String combustible_desc;
	Integer foto_id;
	Boolean portada;
	
	/**
	 * Builds the full-size address from this object's own original file name: owner 12, vehicle
	 * 345 and original a.jpg give .../fotos/12/345/a.jpg. The name lacks the get prefix, so
	 * JavaBeans-style property lookups do not expose it as a property.
	 */
	public String URLimg()
	{
		String url = "https://www.carlistings.example/fotos/" + this.getPropietario_id() + "/" +  this.getVehiculo_id() + "/" + this.getOriginal();
        return url;
	}
	/**
	 * Same path as URLimg with a t segment before the file name, so the numbers above give
	 * .../fotos/12/345/t/a.jpg.
	 */
	public String getURLThumb()
	{
		String url = "https://www.carlistings.example/fotos/" + this.getPropietario_id() + "/" +  this.getVehiculo_id() + "/t/" + this.getOriginal();
        return url;
	}
	/**
	 * Owner and vehicle come from this object, but the file name comes from the given photo, with
	 * a p segment: a photo whose original is b.jpg gives .../fotos/12/345/p/b.jpg. The photo's own
	 * vehiculo_id is not used, and a null foto throws NullPointerException.
	 */
	public String getURLPreview(VehiculoFoto foto)
	{
		String url = "https://www.carlistings.example/fotos/" + this.getPropietario_id() + "/" +  this.getVehiculo_id() + "/p/" + foto.getOriginal();
        return url;
	}
	/**
	 * Detail-page address built from the inherited getPublicacion_id(): id 77 gives
	 * .../busquedaDetalle/77, and an unset id gives .../busquedaDetalle/null.
	 */
	public String getURL()
	{
		String url = "https://www.carlistings.example/busquedaDetalle/" + this.getPublicacion_id();
        return url;
	}
	/**
	 * Static counterpart of URLimg that works for any Publicacion. The ids come from p and the
	 * file name from vf, with no size segment. A null p or vf throws NullPointerException.
	 */
	static public String getURL(Publicacion p, VehiculoFoto vf)
	{
		String url = "https://www.carlistings.example/fotos/" + p.getPropietario_id() + "/" +  p.getVehiculo_id() + "/" + vf.getOriginal();
        return url;
	}
	
	public String getPatente() {
		return patente;
	}
	public void setPatente(String patente) {
		this.patente = patente;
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

	Integer combustible_id;
	public Integer getCombustible_id() {
		return combustible_id;
	}
	public void setCombustible_id(Integer combustible_id) {
		this.combustible_id = combustible_id;
	}
	
	Integer tipo_id;
	public Integer getTipo_id() {
		return tipo_id;
	}
	public void setTipo_id(Integer tipo_id) {
		this.tipo_id = tipo_id;
	}
	
	
	Integer carroceria_id;
	public Integer getCarroceria_id() {
		return carroceria_id;
	}
	public void setCarroceria_id(Integer carroceria_id) {
		this.carroceria_id = carroceria_id;
	}


	/**
	 * From here on the flags are Boolean objects, so a getter can return null as well as true or
	 * false. Unboxing that null in an if test or in an assignment to a boolean throws
	 * NullPointerException.
	 */
	Boolean transmisionAutomatica;
	public Boolean getTransmisionAutomatica() {
		return transmisionAutomatica;
	}
	public void setTransmisionAutomatica(Boolean transmisionAutomatica) {
		this.transmisionAutomatica = transmisionAutomatica;
	}
	
	
	Boolean aire;
	public Boolean getAire() {
		return aire;
	}
	public void setAire(Boolean aire) {
		this.aire = aire;
	}

	
	Boolean unico;
	public Boolean getUnico() {
		return unico;
	}
	public void setUnico(Boolean unico) {
		this.unico = unico;
	}
	
	Boolean centralizado;
	public Boolean getCentralizado() {
		return centralizado;
	}
	public void setCentralizado(Boolean centralizado) {
		this.centralizado = centralizado;
	}
	
	Boolean airbags;
	public Boolean getAirbags() {
		return airbags;
	}
	public void setAirbags(Boolean airbags) {
		this.airbags = airbags;
	}
	
	/**
	 * Stored independently of the airbags flag; nothing here keeps the count consistent with the
	 * flag, so either can be set without the other.
	 */
	Integer airbags_cant;
	public Integer getAirbags_cant() {
		return airbags_cant;
	}
	public void setAirbags_cant(Integer airbags_cant) {
		this.airbags_cant = airbags_cant;
	}
	
	Boolean abs;
	public Boolean getAbs() {
		return abs;
	}
	public void setAbs(Boolean abs) {
		this.abs = abs;
	}
	
	/**
	 * Like airbags_cant, this count is set separately from the abs flag and is not checked against
	 * it.
	 */
	Integer abs_cant;
	public Integer getAbs_cant() {
		return abs_cant;
	}
	public void setAbs_cant(Integer abs_cant) {
		this.abs_cant = abs_cant;
	}
	
	/**
	 * Integer caps this value at 2147483647, and nothing in the setter checks its sign or range;
	 * the same holds for cilindrada, year and precio below.
	 */
	Integer kilometraje;
	public Integer getKilometraje() {
		return kilometraje;
	}
	public void setKilometraje(Integer kilometraje) {
		this.kilometraje = kilometraje;
	}
	
	Integer cilindrada;
	public Integer getCilindrada() {
		return cilindrada;
	}
	public void setCilindrada(Integer cilindrada) {
		this.cilindrada = cilindrada;
	}
	
	Integer year;
	public Integer getYear() {
		return year;
	}
	public void setYear(Integer year) {
		this.year = year;
	}
	
	Integer precio;
	public Integer getPrecio() {
		return precio;
	}
	public void setPrecio(Integer precio) {
		this.precio = precio;
	}


	String direccion;
	public String getDireccion() {
		return direccion;
	}
	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}
	
	
	Integer puertas;
	public Integer getPuertas() {
		return puertas;
	}
	public void setPuertas(Integer puertas) {
		this.puertas = puertas;
	}

	
	Integer asientos;
	public Integer getAsientos() {
		return asientos;
	}
	public void setAsientos(Integer asientos) {
		this.asientos = asientos;
	}
	
	
	String comentario;
	public String getComentario() {
		return comentario;
	}
	public void setComentario(String comentario) {
		this.comentario = comentario;
	}
	
	
	Boolean radio;
	public Boolean getRadio() {
		return radio;
	}
	public void setRadio(Boolean radio) {
		this.radio = radio;
	}


	Boolean alzavidrios;
	public Boolean getAlzavidrios() {
		return alzavidrios;
	}
	public void setAlzavidrios(Boolean alzavidrios) {
		this.alzavidrios = alzavidrios;
	}
	
	Boolean espejos;
	public Boolean getEspejos() {
		return espejos;
	}
	public void setEspejos(Boolean espejos) {
		this.espejos = espejos;
	}
	
	Boolean catalitico;
	public Boolean getCatalitico() {
		return catalitico;
	}
	public void setCatalitico(Boolean catalitico) {
		this.catalitico = catalitico;
	}
	
	Boolean traccion;
	public Boolean getTraccion() {
		return traccion;
	}
	public void setTraccion(Boolean traccion) {
		this.traccion = traccion;
	}


	Boolean alarma;
	public Boolean getAlarma() {
		return alarma;
	}
	public void setAlarma(Boolean alarma) {
		this.alarma = alarma;
	}
	
	Integer version_id;
	public Integer getVersion_id() {
		return version_id;
	}
	public void setVersion_id(Integer version_id) {
		this.version_id = version_id;
	}
	
	String rut;
	public String getRut() {
		return rut;
	}
	public void setRut(String rut) {
		this.rut = rut;
	}
	String nombres;
	public String getNombres() {
		return nombres;
	}
	public void setNombres(String nombres) {
		this.nombres = nombres;
	}
	
	String apellidos;
	public String getApellidos() {
		return apellidos;
	}
	public void setApellidos(String apellidos) {
		this.apellidos = apellidos;
	}
	
	public String getTelefono() {
		return telefono;
	}
	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}
	
	public Integer getAddr_id() {
		return addr_id;
	}
	public void setAddr_id(Integer addr_id) {
		this.addr_id = addr_id;
	}
	
	
	public String getCalle() {
		return calle;
	}
	public void setCalle(String calle) {
		this.calle = calle;
	}


	public String getNumero() {
		return numero;
	}
	public void setNumero(String numero) {
		this.numero = numero;
	}
	
	String estacionamiento;
	public String getEstacionamiento() {
		return estacionamiento;
	}
	public void setEstacionamiento(String estacionamiento) {
		this.estacionamiento = estacionamiento;
	}
	
	Boolean privada;
	public Boolean getPrivada() {
		return privada;
	}
	public void setPrivada(Boolean privada) {
		this.privada = privada;
	}
	
	
	
	public String getTipo() {
		return tipo;
	}
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	
	public Integer getRegion_id() {
		return region_id;
	}
	public void setRegion_id(Integer region_id) {
		this.region_id = region_id;
	}
	public String getRegion_desc() {
		return region_desc;
	}
	public void setRegion_desc(String region_desc) {
		this.region_desc = region_desc;
	}
	
	
	public Integer getComuna_id() {
		return comuna_id;
	}
	public void setComuna_id(Integer comuna_id) {
		this.comuna_id = comuna_id;
	}
	public String getComuna_desc() {
		return comuna_desc;
	}
	public void setComuna_desc(String comuna_desc) {
		this.comuna_desc = comuna_desc;
	}
	
	
	
	
	public String getMarca_desc() {
		return marca_desc;
	}
	public void setMarca_desc(String marca_desc) {
		this.marca_desc = marca_desc;
	}
	
	public String getModelo_desc() {
		return modelo_desc;
	}
	public void setModelo_desc(String modelo_desc) {
		this.modelo_desc = modelo_desc;
	}
	String modelo_desc;
	
	
	public String getCarroceria_desc() {
		return carroceria_desc;
	}
	public void setCarroceria_desc(String carroceria_desc) {
		this.carroceria_desc = carroceria_desc;
	}

	String carroceria_desc;
	public String getCombustible_desc() {
		return combustible_desc;
	}
	public void setCombustible_desc(String combustible_desc) {
		this.combustible_desc = combustible_desc;
	}

	
	public Integer getFoto_id() {
		return foto_id;
	}
	public void setFoto_id(Integer foto_id) {
		this.foto_id = foto_id;
	}
	public String getOriginal() {
		return original;
	}
	public void setOriginal(String original) {
		this.original = original;
	}
	public String getLugar() {
		return lugar;
	}
	public void setLugar(String lugar) {
		this.lugar = lugar;
	}
	public Boolean getPortada() {
		return portada;
	}
	public void setPortada(Boolean portada) {
		this.portada = portada;
	}
	
	public String getVersion_desc() {
		return version_desc;
	}
	public void setVersion_desc(String version_desc) {
		this.version_desc = version_desc;
	}

	@Override
	public Date getCreado() {
		return creado;
	}
	@Override
	public void setCreado(Date creado) {
		this.creado = creado;
	}
	
	@Override
	public Date getActualizado() {
		return actualizado;
	}
	@Override
	public void setActualizado(Date actualizado) {
		this.actualizado = actualizado;
	}
	
	@Override
	public Date getEliminado() {
		return eliminado;
	}
	@Override
	public void setEliminado(Date eliminado) {
		this.eliminado = eliminado;
	}
	
	String modeloNuevo;
	public String getModeloNuevo() {
		return modeloNuevo;
	}
	public void setModeloNuevo(String modeloNuevo) {
		this.modeloNuevo = modeloNuevo;
	}


	Integer fav_id;
	public Integer getFav_id() {
		return fav_id;
	}
	public void setFav_id(Integer fav_id) {
		this.fav_id = fav_id;
	}
	
	
	/**
	 * Three latitude/longitude pairs are stored side by side: the Dir pair, the Veh pair and an
	 * unsuffixed pair. No method here derives one pair from another or checks that values fall
	 * within ±90 and ±180.
	 */
	Double gpsLatDir;
	Double gpsLonDir;
	Double gpsLatVeh;
	Double gpsLonVeh;
	Double gpsLat;
	Double gpsLon;
	
	public Double getGpsLatDir() {
		return gpsLatDir;
	}
	public void setGpsLatDir(Double gpsLatDir) {
		this.gpsLatDir = gpsLatDir;
	}
	public Double getGpsLonDir() {
		return gpsLonDir;
	}
	public void setGpsLonDir(Double gpsLonDir) {
		this.gpsLonDir = gpsLonDir;
	}
	public Double getGpsLatVeh() {
		return gpsLatVeh;
	}
	public void setGpsLatVeh(Double gpsLatVeh) {
		this.gpsLatVeh = gpsLatVeh;
	}
	public Double getGpsLonVeh() {
		return gpsLonVeh;
	}
	public void setGpsLonVeh(Double gpsLonVeh) {
		this.gpsLonVeh = gpsLonVeh;
	}
	public Double getGpsLat() {
		return gpsLat;
	}
	public void setGpsLat(Double gpsLat) {
		this.gpsLat = gpsLat;
	}
	public Double getGpsLon() {
		return gpsLon;
	}
	public void setGpsLon(Double gpsLon) {
		this.gpsLon = gpsLon;
	}


	public String getCorreo() {
		return correo;
	}
	public void setCorreo(String correo) {
		this.correo = correo;
	}


	/**
	 * Both fields start as null, and only their setters change them; no method here increments or
	 * resets them.
	 */
	Integer favoriteado;
	Integer visitado;

	public Integer getFavoriteado() {
		return favoriteado;
	}
	public void setFavoriteado(Integer favoriteado) {
		this.favoriteado = favoriteado;
	}
	public Integer getVisitado() {
		return visitado;
	}
	public void setVisitado(Integer visitado) {
		this.visitado = visitado;
	}

	
	/**
	 * The id and its description are set through separate setters, and nothing here keeps them in
	 * step.
	 */
	Integer tipoVehiculoId;
	String  tipovehiculo_desc;
	
	public Integer getTipoVehiculoId() {
		return tipoVehiculoId;
	}
	public void setTipoVehiculoId(Integer tipoVehiculoId) {
		this.tipoVehiculoId = tipoVehiculoId;
	}
	public String getTipovehiculo_desc() {
		return tipovehiculo_desc;
	}
	public void setTipovehiculo_desc(String tipovehiculo_desc) {
		this.tipovehiculo_desc = tipovehiculo_desc;
	}
	


}
