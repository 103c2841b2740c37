/*
 * Client for the listings web service. Each method builds a WEhttp POST from form keys in PARAMS,
 * sends it to a URL made from the SRV constants, and parses the XML reply with WExml into core
 * objects, using the tag and field names in XML. Search requests are built from the static filtro,
 * which every instance shares. Results from searches, favourites and own listings are kept in the
 * instance field listado, and photos in listaFotos, so callers read them back through the getters
 * after the call that fills them. crear calls crearVehiculo first, because the publication request
 * needs the vehicle id it returns.
 */
package com.telbevex.seminuevos.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.telbevex.seminuevos.core.Filtro;
import com.telbevex.seminuevos.core.Notificacion;
import com.telbevex.seminuevos.core.PropietarioFavs;
import com.telbevex.seminuevos.core.PropietarioInfo;
import com.telbevex.seminuevos.core.Publicacion;
import com.telbevex.seminuevos.core.PublicacionFull;
import com.telbevex.seminuevos.core.RangoPrecio;
import com.telbevex.seminuevos.core.Vehiculo;
import com.telbevex.seminuevos.core.VehiculoFoto;
import com.telbevex.seminuevos.web.RespuestaServicio;
import com.telbevex.seminuevos.web.SemiNuevosWeb;
import com.telbevex.seminuevos.web.Servicio;
import com.telbevex.seminuevos.web.WEhttp;
import com.telbevex.seminuevos.web.WExml;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class PUBLICACIONES
	implements
		SemiNuevosWeb
{	
	/**
	 * Static, so every instance and every caller sees the same search criteria. addParams and
	 * guardarBusqueda read this field directly whenever they build a request.
	 */
	public static Filtro filtro = new Filtro();
	/**
	 * Current result list. It is replaced on page 1 by realizarBusquedaOnList and on every call to
	 * favoritas or publicadas. It is appended to on later pages, so its contents depend on the
	 * last of these calls.
	 */
	ArrayList<PublicacionFull> listado = new ArrayList<PublicacionFull> ();
	/**
	 * Photos of the last vehicle fetched; obtenerFotos and descargaFotosVehiculo both overwrite
	 * it.
	 */
	ArrayList<VehiculoFoto> listaFotos = new ArrayList<VehiculoFoto>();
	// Marcador al final del listado para pedir mas resultados
	static PublicacionFull publicacionMore;
	/**
	 * Returns the live list object held in the field, so later searches change what an earlier
	 * caller sees once the field is reassigned or appended to.
	 */
	public ArrayList<PublicacionFull> getListado () { return listado; }
	public ArrayList<VehiculoFoto> getFotos () { return listaFotos; }
	/**
	 * Grows or resets the result list according to the static filtro's page number, and keeps the
	 * sentinel publicacionMore as the last element. Page 1 with 10 results gives 10 items plus the
	 * sentinel, 11 in all. Page 2 with 10 more first removes the sentinel, leaving 10, then
	 * appends the 10 new ones to reach 20, then re-adds the sentinel for 21.
	 */
	public ArrayList<PublicacionFull> realizarBusquedaOnList()
	{
		// The sentinel is created lazily once and kept in a static field, so all instances share
		// the same marker object with id -1.
		if( publicacionMore == null )
		{
			publicacionMore = new PublicacionFull();
			publicacionMore.setPublicacion_id( -1 );
		}

		// Pages after the first append to the existing list. The sentinel must come out first or
		// it would end up in the middle of the results. contains and remove match it through
		// PublicacionFull's equals.
		if( filtro.getNroPagina() > 1 ) {
			if( listado.contains( publicacionMore ) )
				listado.remove( publicacionMore );
			listado.addAll( descargaPublicacionesPorFiltro (	filtro ) );
		}
		else
			listado = descargaPublicacionesPorFiltro ( filtro );
		// The sentinel is added only when something is listed. An empty first page stays empty,
		// but a later empty page still gets the sentinel back because the earlier rows remain.
		if( listado.size() > 0 )
			listado.add( publicacionMore );
		return listado;
	}
	 
	/**
	 * Fetches the current page of the static filtro without touching listado. The caller must
	 * advance the page number and merge the rows itself.
	 */
	public ArrayList<PublicacionFull> obtenerMasDatos()
	{  
		ArrayList<PublicacionFull> results = descargaPublicacionesPorFiltro( filtro );
		return results;
	}
	// Servicios
	public ArrayList<PublicacionFull> descargaPublicacionesPorFiltro (	Filtro filtro )
	{
		// The request parameters come from addParams, which reads the static filtro field rather
		// than the method argument. The reply passes through Servicio before being parsed into
		// publications.
		WEhttp http = new WEhttp ();
		Servicio s = new Servicio ();
		ArrayList<VehiculoFoto> fotos = new ArrayList<VehiculoFoto> ();
		http.setUrl( PUBLICACIONES.URL_BUSQUEDA_FILTRADA );
		addParams( http );			
		String Respuesta = http.doPost();
		s.setRespuesta( Respuesta );
		return getPublicaciones( s.getRespuesta() );
	}
	/**
	 * Only the exact text "s", in either case, gives true. Null, empty, "n" and longer words such
	 * as "si" all give false, because compareToIgnoreCase compares the whole string.
	 */
	boolean getBool( String flag )
	{
		boolean exito = false;
		if( flag != null && flag.length() > 0 && flag.compareToIgnoreCase( "s" ) == 0 )
			exito = true;
		return exito;
	}
	/**
	 * A missing field stays null; any other text, including empty, is handed to Util.getDateAMDHMS
	 * for parsing.
	 */
	Date getDate ( String fecha )
	{
		Date dt = null;
		if ( fecha != null )
			dt = Util.getDateAMDHMS( fecha );
		return dt;
	}
	/**
	 * A missing or empty field gives 0 rather than null, so a zero id is indistinguishable from an
	 * absent one. Non-numeric text such as "12a" makes Integer.parseInt throw
	 * NumberFormatException. getPublicaciones catches that exception; the other parsers do not.
	 */
	Integer getInt( String valor )
	{
		Integer i = 0;
		if ( valor != null && valor.length() > 0 )
			i = Integer.parseInt( valor );
		return i;
	}
	/**
	 * Turns every publication record in the reply into a PublicacionFull. startProcess selects the
	 * record tag, and each nextReg call moves to the next record, whose fields getField then
	 * reads.
	 */
	private ArrayList<PublicacionFull> getPublicaciones(	String xmlStr)
			{
		ArrayList<PublicacionFull> lista = new ArrayList<PublicacionFull>();

		WExml xml = new WExml ( xmlStr );
		xml.startProcess( PUBLICACIONES.XML._PUBLICACION );
		while( xml.nextReg() ) {
			PublicacionFull m = new PublicacionFull ();
			// The try is per record. A failing field, such as a malformed number or date, drops
			// only that publication, logs it, and continues with the next record.
			try
			{					
				// The id is read first so that the error log in the catch can report it if a later
				// field fails.
				m.setPublicacion_id( getInt( xml.getField( PUBLICACIONES.XML.PUBLICACION_ID ) ) );
				// Los valores booleanos
				m.setAbs( getBool( xml.getField( PUBLICACIONES.XML.ABS ) ) );
				m.setAirbags( getBool( xml.getField( PUBLICACIONES.XML.AIRBAGS ) ) );
				m.setAire( getBool( xml.getField( PUBLICACIONES.XML.AIRE ) ) );
				m.setCentralizado( getBool( xml.getField( PUBLICACIONES.XML.CENTRALIZADO ) ) );
				m.setPortada( getBool( xml.getField( PUBLICACIONES.XML.FOTO_PORTADA ) ) );
				m.setUnico( getBool( xml.getField( PUBLICACIONES.XML.UNICO ) ) );
				// Valores enteros
				m.setAirbags_cant( getInt( xml.getField( PUBLICACIONES.XML.AIRBAGS_CANT ) ) );
				m.setCarroceria_id( getInt( xml.getField( PUBLICACIONES.XML.CARROCERIA_ID ) ) );
				m.setCilindrada( getInt( xml.getField( PUBLICACIONES.XML.CILINDRADA ) ) );
				m.setCombustible_id( getInt( xml.getField( PUBLICACIONES.XML.COMBUSTIBLE_ID ) ) );
				m.setComuna_id( getInt( xml.getField( PUBLICACIONES.XML.COMUNA_ID ) ) );
				m.setFoto_id( getInt( xml.getField( PUBLICACIONES.XML.FOTO_ID ) ) );
				m.setKilometraje( getInt( xml.getField( PUBLICACIONES.XML.KILOMETRAJE ) ) );
				m.setMarca_id( getInt( xml.getField( PUBLICACIONES.XML.MARCA_ID ) ) );
				m.setModelo_id( getInt( xml.getField( PUBLICACIONES.XML.MODELO_ID ) ) );
				m.setVersion_id( getInt( xml.getField( PUBLICACIONES.XML.VERSION_ID ) ) );
				m.setPrecio( getInt( xml.getField( PUBLICACIONES.XML.PRECIO ) ) );
				m.setPropietario_id( getInt( xml.getField( PUBLICACIONES.XML.PROPIETARIO_ID ) ) );
				m.setPuertas( getInt( xml.getField( PUBLICACIONES.XML.PUERTAS ) ) );
				m.setTipoVehiculoId( getInt( xml.getField( PUBLICACIONES.XML.TIPOVEHICULO_ID ) ) );
				m.setVehiculo_id( getInt( xml.getField( PUBLICACIONES.XML.VEHICULO_ID ) ) );
				m.setYear( getInt( xml.getField( PUBLICACIONES.XML.YEAR ) ) );
				m.setAsientos( getInt( xml.getField( PUBLICACIONES.XML.ASIENTOS ) ) );
				m.setVisitas( getInt( xml.getField( PUBLICACIONES.XML.VISITADO ) ) );
				m.setFavoriteado( getInt( xml.getField( PUBLICACIONES.XML.FAVORITEADO ) ) );
				// Los valores string
				m.setApellidos( xml.getField( PUBLICACIONES.XML.APELLIDOS ) );
				m.setCalle( xml.getField( PUBLICACIONES.XML.CALLE ) );		
				m.setCarroceria_desc( xml.getField( PUBLICACIONES.XML.CARROCERIA ) );
				m.setTipovehiculo_desc( xml.getField( PUBLICACIONES.XML.TIPOVEHICULO ) );
				m.setCombustible_desc( xml.getField( PUBLICACIONES.XML.COMBUSTIBLE ) );
				m.setComentario( xml.getField( PUBLICACIONES.XML.COMENTARIO ) );
				m.setComuna_desc( xml.getField( PUBLICACIONES.XML.COMUNA_DESC ) );
				m.setEstacionamiento( xml.getField( PUBLICACIONES.XML.CALLE_ESTAC ) );
				m.setEstado( xml.getField( PUBLICACIONES.XML.ESTADO ) );		
				m.setMarca_desc( xml.getField( PUBLICACIONES.XML.MARCA ) );
				m.setModelo_desc( xml.getField( PUBLICACIONES.XML.MODELO ) );
				m.setVersion_desc( xml.getField( PUBLICACIONES.XML.VERSION ) );
				m.setNumero( xml.getField( PUBLICACIONES.XML.CALLE_NRO ) );
				m.setNombres( xml.getField( PUBLICACIONES.XML.NOMBRES ) );
				m.setOriginal( xml.getField( PUBLICACIONES.XML.FOTO_ORIGINAL ) );
				m.setPatente( xml.getField( PUBLICACIONES.XML.PATENTE ) );
				m.setRegion_desc( xml.getField( PUBLICACIONES.XML.REGION_DESC ) );
				m.setRut( xml.getField( PUBLICACIONES.XML.RUT ) );
				m.setTelefono( xml.getField( PUBLICACIONES.XML.TELEFONO ) );
				m.setTipo( xml.getField( PUBLICACIONES.XML.TIPO ) );									
				m.setDireccion( xml.getField( PUBLICACIONES.XML.DIRECCION ) );	
				m.setCorreo( xml.getField( PUBLICACIONES.XML.CORREO ) );
				// Transmission is a letter code. Only "A", in either case, marks it automatic; any
				// other value leaves PublicacionFull's default untouched.
				String tipoTransmision = xml.getField( PUBLICACIONES.XML.TRANSMISION  );
				if ( tipoTransmision != null && tipoTransmision.compareToIgnoreCase( "A" ) == 0 )
					m.setTransmisionAutomatica ( true );
				m.setActualizado( getDate ( xml.getField( PUBLICACIONES.XML.ACTUALIZADO   ) ) );
				m.setCreado( getDate ( xml.getField( PUBLICACIONES.XML.CREADO   ) ) );
				m.setDestacada( getDate ( xml.getField( PUBLICACIONES.XML.DESTACADA   ) ) );
				m.setEliminado( getDate ( xml.getField( PUBLICACIONES.XML.ELIMINADA   ) ) );
				m.setPublicado( getDate ( xml.getField( PUBLICACIONES.XML.PUBLICADO   ) ) );
				m.setFav_id( getInt( xml.getField( XML.FAV_ID ) ) );
				// GPS
				m.setGpsLat( getDouble( xml.getField( XML.GPS_LAT ) ) );
				m.setGpsLon( getDouble( xml.getField( XML.GPS_LON ) ) );
				m.setGpsLatDir( getDouble( xml.getField( XML.GPS_LAT_DIR ) ) );
				m.setGpsLonDir( getDouble( xml.getField( XML.GPS_LON_DIR ) ) );
				m.setGpsLatVeh( getDouble( xml.getField( XML.GPS_LAT_VEH ) ) );
				m.setGpsLonVeh( getDouble( xml.getField( XML.GPS_LON_VEH ) ) );				
				// Reached only when every field parsed, so the list never holds a half-filled
				// record.
				lista.add( m );
			}
			catch ( Exception e ) {
				// Logs the id read before the failure; the record is not added.
				Log.e("com.telbevex.seminuevo", "ERROR AL LEER PUBLICACIONES. ID = " + m.getPublicacion_id() );
			}
		}
		return lista;
			}

	/**
	 * Returns null for a missing or empty value, unlike getInt, which returns 0. Non-numeric text
	 * throws NumberFormatException.
	 */
	Double getDouble( String value )
	{
		Double d = null;
		if ( value != null && value.length() > 0 )
			d = Double.parseDouble ( value );
		return d;
	}

	/**
	 * Copies the static filtro into request parameters and skips anything unset. Ids of 0 and
	 * empty strings count as unset, so the server applies no restriction for them. Example: marca
	 * 0 and precio "" send neither filtro_marca nor filtro_maxPrecio.
	 */
	void addParams(	WEhttp http )
	{
		if ( filtro.getBuscarOrden() != null )
			http.addParam( PUBLICACIONES.PARAMS.FILTRO_BUSCAR_ORDEN, filtro.getBuscarOrden() );
		if ( filtro.getBuscarPor() != null )
			http.addParam( PUBLICACIONES.PARAMS.FILTRO_BUSCAR_POR, filtro.getBuscarPor() );
		// Page number and page size are sent whenever they are non-null, which drives the paging
		// in realizarBusquedaOnList.
		if ( filtro.getNroPagina() != null )
			http.addParam( PUBLICACIONES.PARAMS.FILTRO_PAG_ACTUAL, filtro.getNroPagina() );
		if ( filtro.getNroRegistros() != null )
			http.addParam( PUBLICACIONES.PARAMS.FILTRO_PAG_REGISTROS, filtro.getNroRegistros() );
		if ( filtro.getMarcaId() != 0 )
			http.addParam( PUBLICACIONES.PARAMS.FILTRO_MARCA_ID, filtro.getMarcaId() );
		if ( filtro.getModeloTxt() != null )
			http.addParam( PUBLICACIONES.PARAMS.FILTRO_MODELO, filtro.getModeloTxt() );
		// The advanced criteria, from fuel through transmission, are sent only when the filter is
		// not in normal search mode. A normal search sends only order, paging, brand, model and
		// the trailing GPS and id criteria.
		if( ! filtro.isBusquedaNormal() )
		{
			if ( filtro.getCombustible() != 0 )
				http.addParam( PUBLICACIONES.PARAMS.FILTRO_COMBUSTIBLE_ID, filtro.getCombustible() );
			if ( filtro.getRegion() != 0 )
				http.addParam( PUBLICACIONES.PARAMS.FILTRO_REGION_ID, filtro.getRegion() );
			if ( filtro.getComuna() != 0 )
				http.addParam( PUBLICACIONES.PARAMS.FILTRO_COMUNA_ID, filtro.getComuna() );
			if ( filtro.getPrecio() != null && filtro.getPrecio().length() > 0 )
				http.addParam( PUBLICACIONES.PARAMS.FILTRO_PRECIO_MAX, filtro.getPrecio() );
			if ( filtro.getPrecioMin() != null && filtro.getPrecioMin().length() > 0 )
				http.addParam( PUBLICACIONES.PARAMS.FILTRO_PRECIO_MIN, filtro.getPrecioMin() );
			if ( filtro.getKms() != null && filtro.getKms().length() > 0 )
				http.addParam( PUBLICACIONES.PARAMS.FILTRO_KMS_MAX, filtro.getKms() );
			if ( filtro.getYearDesde() != null && filtro.getYearDesde().length() > 0 )
				http.addParam( PUBLICACIONES.PARAMS.FILTRO_YEAR_INI, filtro.getYearDesde() );
			if ( filtro.getYearHasta() != null && filtro.getYearHasta().length() > 0 )
				http.addParam( PUBLICACIONES.PARAMS.FILTRO_YEAR_FIN, filtro.getYearHasta() );
			// The transmission flags are sent only when true, so a false flag is simply absent
			// rather than sent as false.
			if ( filtro.getAutomatico() )
				http.addParam( PUBLICACIONES.PARAMS.FILTRO_AUTOMATICO, filtro.getAutomatico() );
			if ( filtro.getManual() )
				http.addParam( PUBLICACIONES.PARAMS.FILTRO_MANUAL, filtro.getManual() );	
		}	
		// Distance, latitude and longitude below are sent whenever they are non-null,
		// independently of the GPS-enabled flag sent here.
		if ( filtro.getConGPS() )
			http.addParam( PUBLICACIONES.PARAMS.FILTRO_GPS_ENABLED, filtro.getConGPS() );
		if ( filtro.getDistance() != null )
			http.addParam( PUBLICACIONES.PARAMS.FILTRO_GPS_DISTANCE, filtro.getDistance() );
		if ( filtro.getLatitud() != null )
			http.addParam( PUBLICACIONES.PARAMS.FILTRO_GPS_LAT, filtro.getLatitud() );
		if ( filtro.getLongitud() != null )
			http.addParam( PUBLICACIONES.PARAMS.FILTRO_GPS_LON, filtro.getLongitud() );
		// The owner, body and vehicle-type ids each need a non-null value; the owner also needs to
		// be non-zero, and the other two positive.
		if( filtro.getPropietarioId() != null && filtro.getPropietarioId() != 0 )
			http.addParam( PUBLICACIONES.PARAMS.FILTRO_PROPIETARIO, filtro.getPropietarioId() );
		if( filtro.getCarroceriaId() != null && filtro.getCarroceriaId() > 0 )
			http.addParam( PUBLICACIONES.PARAMS.FILTRO_CARROCERIA, filtro.getCarroceriaId() );
		if( filtro.getTipoVehiculoId() != null && filtro.getTipoVehiculoId() > 0 )
			http.addParam( PUBLICACIONES.PARAMS.FILTRO_TIPOVEHICULO, filtro.getTipoVehiculoId() );
	}

	/**
	 * Fetches and stores the photos, so getFotos() returns the same list afterwards.
	 */
	public ArrayList<VehiculoFoto> obtenerFotos(int vehiculo_id) {
		listaFotos = descargaFotosVehiculo( vehiculo_id );
		return listaFotos;
	}


	/**
	 * Posts only the vehicle id. The parsed photos are stored in listaFotos as well as returned.
	 */
	public ArrayList<VehiculoFoto> descargaFotosVehiculo(	int vehiculo_id)
	{
		WEhttp http = new WEhttp ();
		Servicio s = new Servicio ();
		ArrayList<VehiculoFoto> fotos = new ArrayList<VehiculoFoto> ();
		http.setUrl( PUBLICACIONES.URL_FOTOS_VEHICULO );
		http.addParam( PUBLICACIONES.PARAMS.VEHICULO_ID , vehiculo_id );
		String Respuesta = http.doPost();
		s.setRespuesta( Respuesta );
		listaFotos = getFotos ( s.getRespuesta() );
		return listaFotos;
	}
	/**
	 * Private overload of getFotos that parses an XML reply, unlike the public no-argument getter.
	 * Each photo record becomes a VehiculoFoto. A malformed number propagates out of getInt, since
	 * there is no try around the loop.
	 */
	private ArrayList<VehiculoFoto> getFotos(	String xmlStr) {
		ArrayList<VehiculoFoto> lista = new ArrayList<VehiculoFoto>();
		WExml xml = new WExml ( xmlStr );
		xml.startProcess( PUBLICACIONES.XML._FOTO );
		while( xml.nextReg() ) {
			VehiculoFoto m = new VehiculoFoto ();
			m.setVehiculo_id( getInt ( xml.getField( PUBLICACIONES.XML.VEHICULO_ID ) ) );
			m.setFoto_id( getInt ( xml.getField( PUBLICACIONES.XML.FOTO_ID ) ) );			
			m.setOriginal( xml.getField( PUBLICACIONES.XML.FOTO_ORIGINAL ) );
			m.setLugar( xml.getField( PUBLICACIONES.XML.FOTO_LUGAR ) );	
			m.setPortada( getBool ( xml.getField( PUBLICACIONES.XML.FOTO_PORTADA ) ) );	
			m.setActualizado ( getDate( xml.getField( PUBLICACIONES.XML.ACTUALIZADO ) ) );
			m.setCreado ( getDate( xml.getField( PUBLICACIONES.XML.CREADO ) ) );						
			lista.add( m );
		}
		return lista;
	}
	/**
	 * Loads one publication through the same full parser used by searches and returns its first
	 * record, or null when the reply holds none. The owner id is sent only for a known owner; the
	 * smartphone id is always added.
	 */
	public PublicacionFull getPublicacion( int publicacion_id, PropietarioInfo pi, String smartphone_id ) {
		WEhttp http = new WEhttp ();
		Servicio s = new Servicio ();
		ArrayList<PublicacionFull> fotos = new ArrayList<PublicacionFull> ();
		PublicacionFull publicacion = null;
		http.setUrl( PUBLICACIONES.URL_PUBLICACION_POR_ID );
		http.addParam( PUBLICACIONES.PARAMS.PUBLICACION_ID , publicacion_id );
		http.addParam( PUBLICACIONES.PARAMS.SMARTPHONE_ID , smartphone_id );
		if ( pi != null )
			http.addParam( PUBLICACIONES.PARAMS.PROPIETARIO_ID , pi.getPropietario_id() );
		String Respuesta = http.doPost();
		s.setRespuesta( Respuesta );
		ArrayList<PublicacionFull> lista  =getPublicaciones( s.getRespuesta() );
		if( lista.size() > 0 )
			publicacion = lista.get( 0 );
		return publicacion;
	}

	/**
	 * Registra en backend  los datos de un nuevo vehiculo y nos resportas los IDs , si todo ocurre ok
	 * @param v
	 * @param p
	 * @param pub_id - OPCIONAL , permite re-utilizar publicaion vacia.
	 */
	public Publicacion crear ( Vehiculo v, PropietarioInfo p, Integer pub_id ) {
		// The vehicle is registered first. Only if the reply contains a vehicle record is the
		// publication created, using that vehicle's new id; otherwise no second request is made
		// and null is returned.
		Publicacion publicacion = null;
		// Primero vehiculo
		Vehiculo vehiculo = crearVehiculo( v, p );
		if ( vehiculo != null ) {
			WEhttp http = new WEhttp ();
			Servicio s = new Servicio ();
			ArrayList<PublicacionFull> fotos = new ArrayList<PublicacionFull> ();
			http.setUrl( PUBLICACIONES.URL_PUBLICACION_CREAR );
			http.addParam( PUBLICACIONES.PARAMS.PROPIETARIO_ID , p.getPropietario_id() );
			http.addParam( PUBLICACIONES.PARAMS.VEHICULO_ID , vehiculo.getVehiculo_id() );
			// New publications are always created with state "UP".
			http.addParam( PUBLICACIONES.PARAMS.ESTADO , "UP" );
			// With pub_id the server receives an existing publication id to reuse; without it the
			// parameter is omitted.
			if ( pub_id != null) 
				http.addParam( PUBLICACIONES.PARAMS.PUBLICACION_ID , pub_id );
			String Respuesta = http.doPost();
			s.setRespuesta( Respuesta );
			publicacion  = getPublicacion( s.getRespuesta() );
		}
		return publicacion;
	}

	/**
	 * Overload by parameter type of the public getPublicacion. It reads only the first publication
	 * record into the slimmer Publicacion and returns null when there is none.
	 */
	private Publicacion getPublicacion( String xmlStr) {
		Publicacion reg = null;
		WExml xml = new WExml ( xmlStr );
		xml.startProcess( PUBLICACIONES.XML._PUBLICACION );
		if ( xml.nextReg() ) {
			reg = new Publicacion();
			reg.setVehiculo_id( getInt ( xml.getField( PUBLICACIONES.XML.VEHICULO_ID ) ) );
			reg.setPublicacion_id( getInt ( xml.getField( PUBLICACIONES.XML.PUBLICACION_ID ) ) );
			reg.setPropietario_id( getInt ( xml.getField(PUBLICACIONES.XML.PROPIETARIO_ID ) ) );			
			reg.setEstado( xml.getField( PUBLICACIONES.XML.ESTADO) );
			reg.setActualizado ( getDate( xml.getField(PUBLICACIONES.XML.ACTUALIZADO ) ) );		
			reg.setCreado ( getDate( xml.getField(PUBLICACIONES.XML.CREADO ) ) );		
			reg.setDestacada ( getDate( xml.getField(PUBLICACIONES.XML.DESTACADA ) ) );	
			reg.setPublicado ( getDate( xml.getField(PUBLICACIONES.XML.PUBLICADA ) ) );						
		}
		return reg;
	}
	/**
	 * Sends the full vehicle description and returns the vehicle the server reports back, or null
	 * when the reply has no vehicle record.
	 */
	public Vehiculo crearVehiculo(	Vehiculo v, PropietarioInfo p) {
		WEhttp http = new WEhttp ();
		Servicio s = new Servicio ();
		http.setUrl( PUBLICACIONES.URL_VEHICULO_CREAR );
		http.addParam( PUBLICACIONES.PARAMS.PATENTE , v.getPatente() );
		http.addParam( PUBLICACIONES.PARAMS.MARCA_ID , v.getMarca_id() );
		http.addParam( PUBLICACIONES.PARAMS.MODELO_ID , v.getModelo_id() );
		http.addParam( PUBLICACIONES.PARAMS.MODELO_NUEVO , v.getModeloNuevo() );
		http.addParam( PUBLICACIONES.PARAMS.PRECIO , v.getPrecio() );
		http.addParam( PUBLICACIONES.PARAMS.KILOMETRAJE , v.getKilometraje() );
		http.addParam( PUBLICACIONES.PARAMS.PROPIETARIO_ID , p.getPropietario_id() );
		http.addParam( PUBLICACIONES.PARAMS.YEAR , v.getYear() );		
		// Transmission is encoded as "A" for automatic and "M" for manual, the same letters the
		// parsers test for.
		http.addParam( PUBLICACIONES.PARAMS.TRANSMISION , ( v.getTransmisionAutomatica() )?"A":"M" );
		http.addParam( PUBLICACIONES.PARAMS.ABS , v.getAbs() );	
		http.addParam( PUBLICACIONES.PARAMS.ABS_CANT , v.getAbs_cant() );		
		http.addParam( PUBLICACIONES.PARAMS.AIRBAGS , v.getAirbags() );
		http.addParam( PUBLICACIONES.PARAMS.AIRBAGS_CANT , v.getAirbags_cant() );		
		http.addParam( PUBLICACIONES.PARAMS.AIRE , v.getAire() );
		http.addParam( PUBLICACIONES.PARAMS.ALARMA , v.getAlarma() );
		http.addParam( PUBLICACIONES.PARAMS.ALZAVIDRIOS , v.getAlzavidrios() );
		http.addParam( PUBLICACIONES.PARAMS.ASIENTOS , v.getAsientos() );
		http.addParam( PUBLICACIONES.PARAMS.CATALITICO , v.getCatalitico() );
		http.addParam( PUBLICACIONES.PARAMS.CARROCERIA_ID , v.getCarroceria_id() );
		http.addParam( PUBLICACIONES.PARAMS.DIRECCION , v.getDireccion() );
		http.addParam( PUBLICACIONES.PARAMS.ESPEJOS , v.getEspejos() );
		http.addParam( PUBLICACIONES.PARAMS.GPS_LAT , v.getGps_lat_veh() );
		http.addParam( PUBLICACIONES.PARAMS.GPS_LON , v.getGps_lon_veh() );
		http.addParam( PUBLICACIONES.PARAMS.PUERTAS , v.getPuertas() );
		http.addParam( PUBLICACIONES.PARAMS.RADIO , v.getRadio() );
		http.addParam( PUBLICACIONES.PARAMS.UNICO , v.getUnico() );
		http.addParam( PUBLICACIONES.PARAMS.COMENTARIO , v.getComentario() );
		http.addParam( PUBLICACIONES.PARAMS.CILINDRADA , v.getCilindrada() );
		http.addParam( PUBLICACIONES.PARAMS.COMBUSTIBLE , v.getCombustible_id() );
		http.addParam( PUBLICACIONES.PARAMS.TIPOVEHICULO_ID , v.getTipoVehiculoId() );
		// Centralised locking is sent as "S" or "N", matching the "s" flag convention that getBool
		// reads back.
		http.addParam( PUBLICACIONES.PARAMS.CENTRALIZADO , ( v.getCentralizado() )?"S":"N" );

		// The vehicle id is sent only when the vehicle already carries one; a new vehicle goes
		// without it.
		if ( v.getVehiculo_id() != null )
			http.addParam( PUBLICACIONES.PARAMS.VEHICULO_ID, v.getVehiculo_id() );

		String Respuesta = http.doPost();
		s.setRespuesta( Respuesta );
		return getVehiculo( s.getRespuesta() );

	}
	/**
	 * Reads the first vehicle record. Booleans use the "s" convention, and numbers default to 0
	 * when missing.
	 */
	private Vehiculo getVehiculo(	String xmlStr) {
		Vehiculo reg = null;
		WExml xml = new WExml ( xmlStr );
		xml.startProcess( XML._VEHICULO );
		if ( xml.nextReg() ) {
			reg = new Vehiculo();
			reg.setPatente( xml.getField( PUBLICACIONES.XML.PATENTE ) );
			reg.setAbs( getBool ( xml.getField( PUBLICACIONES.XML.ABS ) ) );
			reg.setAirbags( getBool ( xml.getField( PUBLICACIONES.XML.AIRBAGS ) ) );
			reg.setAire( getBool ( xml.getField( PUBLICACIONES.XML.AIRE ) ) );						
			reg.setCentralizado( getBool ( xml.getField( PUBLICACIONES.XML.CENTRALIZADO ) ) );		
			reg.setUnico( getBool ( xml.getField( PUBLICACIONES.XML.UNICO ) ) );	
			reg.setAirbags_cant( getInt ( xml.getField( PUBLICACIONES.XML.AIRBAGS_CANT ) ) );
			reg.setCarroceria_id( getInt ( xml.getField( PUBLICACIONES.XML.CARROCERIA_ID ) ) );
			reg.setCilindrada( getInt ( xml.getField( PUBLICACIONES.XML.CILINDRADA ) ) );
			reg.setCombustible_id( getInt ( xml.getField( PUBLICACIONES.XML.COMBUSTIBLE_ID ) ) );
			reg.setKilometraje( getInt ( xml.getField( PUBLICACIONES.XML.KILOMETRAJE ) ) );
			reg.setMarca_id( getInt ( xml.getField( PUBLICACIONES.XML.MARCA_ID ) ) );
			reg.setModelo_id( getInt ( xml.getField( PUBLICACIONES.XML.MODELO_ID ) ) );
			reg.setVehiculo_id( getInt ( xml.getField( PUBLICACIONES.XML.VEHICULO_ID ) ) );
			reg.setYear( getInt ( xml.getField( PUBLICACIONES.XML.YEAR ) ) );
			reg.setPuertas( getInt ( xml.getField( PUBLICACIONES.XML.PUERTAS ) ) );	
			reg.setAsientos( getInt ( xml.getField( PUBLICACIONES.XML.ASIENTOS ) ) );	
			reg.setPrecio( getInt ( xml.getField( PUBLICACIONES.XML.PRECIO ) ) );	
			reg.setPropietario_id( getInt ( xml.getField( PUBLICACIONES.XML.PROPIETARIO_ID ) ) );	
			reg.setTipoVehiculoId( getInt ( xml.getField( PUBLICACIONES.XML.TIPOVEHICULO_ID ) ) );	
			reg.setComentario( xml.getField( PUBLICACIONES.XML.COMENTARIO ) );
			reg.setDireccion( xml.getField( PUBLICACIONES.XML.DIRECCION ) );
			reg.setActualizado ( getDate( xml.getField( PUBLICACIONES.XML.ACTUALIZADO ) ) );
			reg.setCreado ( getDate( xml.getField( PUBLICACIONES.XML.CREADO ) ) );
			reg.setEliminado ( getDate( xml.getField( PUBLICACIONES.XML.ELIMINADA ) ) );
			// TRANSMISION
			String automatica = xml.getField( PUBLICACIONES.XML.TRANSMISION );
			// Unlike the publication parser, this test is case-sensitive, so "a" does not mark the
			// vehicle automatic.
			if ( automatica != null && automatica.compareTo( "A" ) == 0 )
				reg.setTransmisionAutomatica( true );			
		}
		return reg;
	}

	/**
	 * Adds or removes a favourite for the owner: action "A" when agregar is true, "D" otherwise.
	 * It returns the favourite record from the reply, or null when there is none.
	 */
	public PropietarioFavs updateFav( Publicacion p, PropietarioInfo pi, boolean agregar )
	{
		PropietarioFavs pf = null;
		String accion_fav = "A";
		WEhttp http = new WEhttp ();
		Servicio s = new Servicio ();
		http.setUrl( PUBLICACIONES.URL_FAVORITO_ACTUALIZAR );
		http.addParam( PUBLICACIONES.PARAMS.PROPIETARIO_ID , pi.getPropietario_id() );
		http.addParam( PUBLICACIONES.PARAMS.PUBLICACION_ID , p.getPublicacion_id() );
		if ( ! agregar )
			accion_fav = "D";
		http.addParam( PUBLICACIONES.PARAMS.FAV_ACCION , accion_fav );
		String Respuesta = http.doPost();
		s.setRespuesta( Respuesta );
		// The raw response text is parsed directly here, not the value passed through Servicio.
		WExml xml = new WExml ( Respuesta );
		xml.startProcess( PUBLICACIONES.XML._FAVORITO );
		if ( xml.nextReg() ) {
			pf = getFavorito( xml );
		}
		return pf;
	}

	/**
	 * Reads fields from whatever record xml currently points at, so the caller must have called
	 * nextReg and got true first.
	 */
	private PropietarioFavs getFavorito(	WExml xml ) {
		PropietarioFavs reg = new PropietarioFavs();
		reg.setPropfav_id( getInt ( xml.getField( PUBLICACIONES.XML.FAV_ID ) ) );
		reg.setPropietario_id( getInt ( xml.getField( PUBLICACIONES.XML.PROPIETARIO_ID ) ) );
		reg.setPublicacion_id( getInt ( xml.getField( PUBLICACIONES.XML.PUBLICACION_ID ) ) );
		// Los nombres de estas constantes estan cruzados respecto de su valor
		reg.setFavoriteada( getDate( xml.getField( PUBLICACIONES.XML.FAV_DESFAVORITEADA ) ) );
		reg.setDesfavoriteada( getDate( xml.getField( PUBLICACIONES.XML.FAV_FAVORITEADA ) ) );
		return reg;
	}

	// Obtiene favoritos de un usuario
	public void favoritas(	PropietarioInfo pi) {
		WEhttp http = new WEhttp ();
		Servicio s = new Servicio ();
		// listado is emptied before anything else. Without an owner no request is sent and
		// getListado returns an empty list.
		listado = new ArrayList<PublicacionFull> ();
		http.setUrl( PUBLICACIONES.URL_BUSQUEDA_FAVORITOS );
		if ( pi != null ) {
			http.addParam( PUBLICACIONES.PARAMS.PROPIETARIO_ID , pi.getPropietario_id() );
			String Respuesta = http.doPost();
			s.setRespuesta( Respuesta );
			listado = getPublicaciones( s.getRespuesta() );
		}			
	}

	public void publicadas( Integer propietario_id) {
		WEhttp http = new WEhttp ();
		Servicio s = new Servicio ();
		// Same pattern as favoritas: an empty list when propietario_id is null, otherwise the
		// owner's listings parsed into listado.
		listado = new ArrayList<PublicacionFull> ();
		http.setUrl( PUBLICACIONES.URL_BUSQUEDA_PUBLICADAS );
		if ( propietario_id != null ) {
			http.addParam( PUBLICACIONES.PARAMS.PROPIETARIO_ID , propietario_id );
			String Respuesta = http.doPost();
			s.setRespuesta( Respuesta );
			listado = getPublicaciones( s.getRespuesta() );
		}			
	}

	/**
	 * Asks for the price range for a brand, model and year. A RangoPrecio is always returned; when
	 * the reply has no price record its fields keep their defaults.
	 */
	public RangoPrecio doObtenerSugerencia(Integer marca_id, Integer modelo_id, String modeloTxt, int y,
			Integer propietario_id ) {

		WEhttp http = new WEhttp ();
		Servicio s = new Servicio ();
		RangoPrecio rp = new RangoPrecio();
		http.setUrl( PUBLICACIONES.URL_PUBLICACION_PRECIOSLIMITE );
		http.addParam( PUBLICACIONES.PARAMS.MARCA_ID , marca_id );
		http.addParam( PUBLICACIONES.PARAMS.MODELO_ID , modelo_id );
		http.addParam( PUBLICACIONES.PARAMS.MODELO_TXT , modeloTxt );
		http.addParam( PUBLICACIONES.PARAMS.YEAR , y );
		http.addParam( PUBLICACIONES.PARAMS.PROPIETARIO_ID , propietario_id );
		String Respuesta = http.doPost();
		s.setRespuesta( Respuesta );			
		WExml xml = new WExml ( Respuesta );
		xml.startProcess( XML._PRECIO );
		if ( xml.nextReg() ) {
			rp.setMax( getInt ( xml.getField( XML.PRECIO_MAX ) ) );
			rp.setMin( getInt ( xml.getField( XML.PRECIO_MIN ) ) );
			// The habia flag follows getBool, so only "s" sets it.
			rp.setHabia( getBool ( xml.getField( XML.PRECIO_HABIA ) ) );
		}			
		return rp;
	}
	/**
	 * Saves the current static filtro as a search of type "N". Brand and model text are always
	 * sent, even when zero or null; the model id and the year bounds are sent only when set.
	 */
	public Notificacion guardarBusqueda( PropietarioInfo propietario )
	{
		WEhttp http = new WEhttp ();
		Servicio s = new Servicio ();
		Integer pid = null;
		Notificacion n = new Notificacion();
		http.setUrl( PUBLICACIONES.URL_PUBLICACION_GUARDARBUSQUEDA );	
		http.addParam( PUBLICACIONES.PARAMS.TIPOBUSQUEDA , "N" );
		http.addParam( PUBLICACIONES.PARAMS.MARCA_ID , filtro.getMarcaId() );
		if ( filtro.getModeloId() != 0 )
			http.addParam( PUBLICACIONES.PARAMS.MODELO_ID , filtro.getModeloId() );
		http.addParam( PUBLICACIONES.PARAMS.MODELO_TXT , filtro.getModeloTxt() );
		if ( filtro.getYearDesde() != null && filtro.getYearDesde().length() > 0 )
			http.addParam( PUBLICACIONES.PARAMS.YEAR_DESDE , filtro.getYearDesde() );	
		if ( filtro.getYearHasta() != null && filtro.getYearHasta().length() > 0 )
			http.addParam( PUBLICACIONES.PARAMS.YEAR_HASTA , filtro.getYearHasta() );	
		// Without an owner, pid stays null and is still added as a parameter.
		if( propietario != null )
			pid = propietario.getPropietario_id(); 
		http.addParam( PUBLICACIONES.PARAMS.PROPIETARIO_ID , pid );	
		String Respuesta = http.doPost();
		s.setRespuesta( Respuesta );			
		WExml xml = new WExml ( Respuesta );
		xml.startProcess( PUBLICACIONES.XML._NOTIFICACION );
		xml.nextReg();
		return n;
	}

	/**
	 * Success requires that the response, once processed by Servicio, is exactly "EEEXITO".
	 */
	public Boolean eliminar( Integer publicacion_id ) {
		WEhttp http = new WEhttp ();
		Servicio s = new Servicio ();
		Boolean exito = false;
		http.setUrl( PUBLICACIONES.URL_PUBLICACION_ELIMINAR );		
		http.addParam( PUBLICACIONES.PARAMS.PUBLICACION_ID , publicacion_id );
		String Respuesta = http.doPost();
		s.setRespuesta( Respuesta );
		RespuestaServicio rs = s.procesaRespuesta();
		if ( "EEEXITO".equals( rs.getRespuesta() ) )
			exito = true;
		return exito;		
	}

	public Boolean eliminarFoto(Integer foto_id) {
		WEhttp http = new WEhttp ();
		Servicio s = new Servicio ();
		Boolean exito = false;
		http.setUrl( PUBLICACIONES.URL_PUBLICACION_DELFOTO );	

		http.addParam( PUBLICACIONES.PARAMS.FOTO_ID , foto_id );
		String Respuesta = http.doPost();
		s.setRespuesta( Respuesta );
		// Here success means the raw response merely contains "EEEXITO" anywhere, which is looser
		// than the exact match in eliminar.
		if ( Respuesta.indexOf( "EEEXITO" ) >= 0 )
			exito = true;
		return exito;
	}
	/**
	 * Sends the new state string unchanged and reports success by the same substring test as
	 * eliminarFoto.
	 */
	public boolean cambiarEstado(Integer pub_id, String updating ) {
		WEhttp http = new WEhttp ();
		Servicio s = new Servicio ();
		Boolean exito = false;
		http.setUrl( PUBLICACIONES.URL_PUBLICACION_CAMBIARESTADO );	

		http.addParam( PUBLICACIONES.PARAMS.PUBLICACION_ID , pub_id );
		http.addParam( PUBLICACIONES.PARAMS.ESTADO , updating );
		String Respuesta = http.doPost();
		s.setRespuesta( Respuesta );
		if ( Respuesta.indexOf( "EEEXITO" ) >= 0 )
			exito = true;
		return exito;
	}

	/**
	 * Uploads one photo as form data. The file is decoded to a Bitmap, re-encoded as JPEG at
	 * quality 30 to keep the request small, and sent Base64-encoded under the key "image". The
	 * position and count arguments are only forwarded to the server.
	 */
	public Boolean uploadFoto(Publicacion p, String portada, int nroArchivo, final int totalFiles,
			final int pos, Integer foto_id, String foto_accion, String fileToUpload) {
		WEhttp http = new WEhttp ();
		Servicio s = new Servicio ();
		Boolean exito = false;
		http.setUrl( PUBLICACIONES.URL_PUBLICACION_SUBIR_FOTO );		
		if ( foto_id != null )
			http.addParam( PUBLICACIONES.PARAMS.FOTO_ID , foto_id );
		http.addParam( PUBLICACIONES.PARAMS.FOTO_ACCION , foto_accion );
		http.addParam( PUBLICACIONES.PARAMS.VEHICULO_ID , p.getVehiculo_id() );
		http.addParam( PUBLICACIONES.PARAMS.PUBLICACION_ID , p.getPublicacion_id() );
		http.addParam( PUBLICACIONES.PARAMS.PROPIETARIO_ID , p.getPropietario_id() );		
		http.addParam( PUBLICACIONES.PARAMS.FOTO_PORTADA , portada );
		http.addParam( PUBLICACIONES.PARAMS.FOTO_NROACTUAL , nroArchivo );
		http.addParam( PUBLICACIONES.PARAMS.FOTO_NROTOTAL , totalFiles );
		http.addParam( PUBLICACIONES.PARAMS.FOTO_POS , pos	 );
		File f = new File( fileToUpload );
		Bitmap bitmap = BitmapFactory.decodeFile( f.getPath() );
		// A missing or undecodable file is no photo: nothing is sent and the upload fails.
		if ( bitmap == null )
			return exito;
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress( Bitmap.CompressFormat.JPEG, 30, stream);
		// Base64.DEFAULT wraps the output with line breaks, so the server receives multi-line
		// text.
		String image_str = Base64.encodeToString( stream.toByteArray(), Base64.DEFAULT);
		http.addParam( PUBLICACIONES.PARAMS.FOTO_ENCODED, image_str );
		String Respuesta = http.doPost();
		s.setRespuesta( Respuesta );
		if ( Respuesta.indexOf( "EEEXITO" ) >= 0 )
			exito = true;
		return exito;
	}
	/**
	 * Sends the same photo metadata as uploadFoto but no image, to the registration endpoint. It
	 * returns the first photo record of the reply, or null when there is none.
	 */
	public VehiculoFoto registrarFoto(Publicacion p, String portada, int nroArchivo, final int totalFiles,
			final int pos, Integer foto_id, String foto_accion ) {
		WEhttp http = new WEhttp ();
		Servicio s = new Servicio ();
		Boolean exito = false;
		http.setUrl( PUBLICACIONES.URL_PUBLICACION_REGISTAR_FOTO );		
		if ( foto_id != null )
			http.addParam( PUBLICACIONES.PARAMS.FOTO_ID , foto_id );
		http.addParam( PUBLICACIONES.PARAMS.FOTO_ACCION , foto_accion );
		http.addParam( PUBLICACIONES.PARAMS.VEHICULO_ID , p.getVehiculo_id() );
		http.addParam( PUBLICACIONES.PARAMS.PUBLICACION_ID , p.getPublicacion_id() );
		http.addParam( PUBLICACIONES.PARAMS.PROPIETARIO_ID , p.getPropietario_id() );			
		http.addParam( PUBLICACIONES.PARAMS.FOTO_PORTADA , portada );
		http.addParam( PUBLICACIONES.PARAMS.FOTO_NROACTUAL , nroArchivo );
		http.addParam( PUBLICACIONES.PARAMS.FOTO_NROTOTAL , totalFiles );
		http.addParam( PUBLICACIONES.PARAMS.FOTO_POS , pos	 );

		String Respuesta = http.doPost();
		s.setRespuesta( Respuesta );
		VehiculoFoto foto = null;
		// Reuses the private photo parser, so a malformed number in the reply propagates as an
		// exception.
		ArrayList<VehiculoFoto> fotos = getFotos ( Respuesta );
		if ( fotos != null )
		{
			if( fotos.size() > 0 )
				foto = fotos.get( 0 );
		}
		return foto;

	}
	// Datos internos
	static final class PARAMS
	{
		// ENTRADA
		static final String FOTO_ID = "foto_id";
		/**
		 * Form keys sent to the server; each value must match the name the service expects.
		 */
		static final String FOTO_PORTADA = "portada";
		static final String FOTO_ENCODED = "image";
		static final String FOTO_ACCION = 	"foto_accion";
		static final String FOTO_NROACTUAL = "nroActual";
		static final String FOTO_NROTOTAL = "nroTotal";
		static final String FOTO_POS = "pos";
		// FILTRO
		static final String FILTRO_BUSCAR_POR = "sortname";
		static final String FILTRO_BUSCAR_ORDEN = "sortorder";
		static final String FILTRO_MARCA_ID = "filtro_marca";
		static final String FILTRO_MODELO = "filtro_modelo";
		static final String FILTRO_COMBUSTIBLE_ID = "filtro_combustible";
		static final String FILTRO_REGION_ID = "filtro_region";
		static final String FILTRO_COMUNA_ID = "filtro_comuna";
		static final String FILTRO_PRECIO_MAX = "filtro_maxPrecio";
		static final String FILTRO_PRECIO_MIN = "filtro_minPrecio";
		static final String FILTRO_KMS_MAX = "filtro_maxKMs";
		static final String FILTRO_YEAR_INI = "filtro_iniYear";
		static final String FILTRO_YEAR_FIN = "filtro_finYear";
		static final String FILTRO_AUTOMATICO = "cambio_automatico";
		static final String FILTRO_MANUAL = "cambio_manual";
		static final String FILTRO_PAG_ACTUAL = "page";
		static final String FILTRO_PAG_REGISTROS = "rp";
		static final String FILTRO_GPS_ENABLED = "gps_habilitado";
		static final String FILTRO_GPS_DISTANCE = "gps_dist";
		static final String FILTRO_GPS_LAT = "gps_lat";
		static final String FILTRO_GPS_LON = "gps_lon";
		static final String FILTRO_PROPIETARIO = "filtro_propietario";
		static final String FILTRO_CARROCERIA = "filtro_carroceria";
		static final String FILTRO_TIPOVEHICULO = "filtro_tipovehiculo";
		static final String PROPIETARIO_ID = "propietario_id";
		static final String VEHICULO_ID = "vehiculo_id";
		static final String PUBLICACION_ID = "publicacion_id";
		static final String FAV_ID = "fav_id";
		static final String FAV_ACCION = "fav_acc";
		static final String TIPOBUSQUEDA = "tipobusqueda";
		static final String MARCA_ID = "marca_id";
		static final String MODELO_ID = "modelo_id";
		static final String MODELO_TXT = "modelo_txt";
		static final String YEAR_DESDE = "year_desde";
		static final String YEAR_HASTA = "year_hasta";
		static final String ESTADO = "estado";
		static final String ABS = "abs";
		static final String AIRBAGS = "airbags";
		static final String AIRE = "aire";
		static final String CENTRALIZADO = "centralizado";
		static final String UNICO = "unico";
		static final String AIRBAGS_CANT = "airbags_cant";
		static final String CARROCERIA_ID = "carroceria_id";
		static final String CILINDRADA = "cilindrada";
		static final String COMBUSTIBLE = "combustible_id";
		static final String KILOMETRAJE = "kilometraje";
		static final String YEAR = "year";
		static final String ASIENTOS = "asientos";
		static final String PRECIO = "precio";
		static final String TRANSMISION = "transmision";
		// Extras
		static final String ABS_CANT = "abs_cant";
		static final String ALARMA = "alarma";
		static final String ALZAVIDRIOS = "alzavidrios";
		static final String CATALITICO = "catalitico";
		static final String DIRECCION = "direccion";
		static final String ESPEJOS = "espejos";
		/**
		 * Shares the key "gps_lat" with FILTRO_GPS_LAT; which one applies depends on the request
		 * it is sent with.
		 */
		static final String GPS_LAT = "gps_lat";
		static final String GPS_LON = "gps_lon";
		static final String PATENTE = "patente";
		static final String PUERTAS = "puertas";
		static final String RADIO = "radio";
		static final String COMENTARIO = "comentario";
		static final String RADIO_DESMONTABLE = "radio_desmontable";
		static final String TIPOVEHICULO_ID = "tipovehiculo_id";
		static final String SMARTPHONE_ID = "smartphone_id";
		/**
		 * Carries the free-text model from getModeloNuevo under the key "modelo", separate from
		 * modelo_id and modelo_txt.
		 */
		static final String MODELO_NUEVO = "modelo";
	}
	/**
	 * Every endpoint URL is the service base followed by a resource ("publicaciones" or
	 * "vehiculos"), a slash and an action.
	 */
	static final String SRV_PUBLICACIONES = "publicaciones";
	// Obtiene publicaion por ID
	static final String SRV_PUBLICACION_OBTENER = SRV_PUBLICACIONES + "/obtener";
	static final String URL_PUBLICACION_POR_ID = "https://www.portal.example/services/" + SRV_PUBLICACION_OBTENER;
	// Rango de precios
	static final String SRV_PUBLICACION_PRECIOSLIMITE = SRV_PUBLICACIONES + "/precioslimite";
	static final String URL_PUBLICACION_PRECIOSLIMITE = "https://www.portal.example/services/" + SRV_PUBLICACION_PRECIOSLIMITE;
	// Obtiene publicaciones normales por filto
	static final String SRV_BUSCAR_POR_FILTRO = SRV_PUBLICACIONES + "/buscar";
	static final String URL_BUSQUEDA_FILTRADA = "https://www.portal.example/services/" + SRV_BUSCAR_POR_FILTRO;
	// Obtiene publicaciones favoritas
	static final String SRV_FAVORITOS_BUSCAR = SRV_PUBLICACIONES + "/favoritas";
	static final String URL_BUSQUEDA_FAVORITOS = "https://www.portal.example/services/" + SRV_FAVORITOS_BUSCAR;
	// Obtiene publicaciones publicadas
	static final String SRV_PUBLICACION_PUBLICADAS = SRV_PUBLICACIONES + "/publicadas";
	static final String URL_BUSQUEDA_PUBLICADAS = "https://www.portal.example/services/" + SRV_PUBLICACION_PUBLICADAS;
	// Guarda busqueda y agrega una notificacion
	static final String SRV_GUARDARBUSQUEDA = SRV_PUBLICACIONES + "/guardarBusqueda";
	static final String URL_PUBLICACION_GUARDARBUSQUEDA = "https://www.portal.example/services/" + SRV_GUARDARBUSQUEDA;
	// Crea publicacion
	static final String SRV_PUBLICACION_CREAR = SRV_PUBLICACIONES + "/agregar";
	static final String URL_PUBLICACION_CREAR = "https://www.portal.example/services/" + SRV_PUBLICACION_CREAR;
	/**
	 * Vehicle endpoints live under their own resource, separate from publications.
	 */
	static final String SRV_VEHICULOS = "vehiculos";
	static final String SRV_VEHICULO_CREAR = SRV_VEHICULOS + "/registrar";
	static final String URL_VEHICULO_CREAR = "https://www.portal.example/services/" + SRV_VEHICULO_CREAR;
	// Agrega o quita un favorito
	static final String SRV_FAVORITO_ACTUALIZAR = SRV_PUBLICACIONES + "/" + "updateFavorito";
	static final String URL_FAVORITO_ACTUALIZAR = "https://www.portal.example/services/" + SRV_FAVORITO_ACTUALIZAR;	
	// Elimina publicacion
	static final String SRV_PUBLICACION_ELIMINAR = SRV_PUBLICACIONES + "/" + "eliminar";
	static final String URL_PUBLICACION_ELIMINAR = "https://www.portal.example/services/" + SRV_PUBLICACION_ELIMINAR;	
	// Elimina una foto
	static final String SRV_FOTO_DEL = SRV_VEHICULOS + "/" + "fotoDel";
	static final String URL_PUBLICACION_DELFOTO = "https://www.portal.example/services/" + SRV_FOTO_DEL;	
	// Registra una foto
	static final String SRV_FOTO_REGISTRAR = SRV_VEHICULOS + "/" + "fotoRegistrar";
	static final String URL_PUBLICACION_REGISTAR_FOTO = "https://www.portal.example/services/" + SRV_FOTO_REGISTRAR;	
	// Cambiar estado
	static final String SRV_PUBLICACION_CAMBIARESTADO = SRV_PUBLICACIONES + "/" + "cambiarEstado";
	static final String URL_PUBLICACION_CAMBIARESTADO = "https://www.portal.example/services/" + SRV_PUBLICACION_CAMBIARESTADO;	
	// Obtener fotos
	static final String SRV_FOTOS = SRV_VEHICULOS + "/" + "fotos";
	static final String URL_FOTOS_VEHICULO = "https://www.portal.example/services/" + SRV_FOTOS;	
	// Foto add 
	static final String SRV_FOTOS_ADD = SRV_VEHICULOS + "/" + "fotoAdd";
	/**
	 * Public, unlike the other URLs, so it can be read outside this package.
	 */
	public static final String URL_PUBLICACION_ADDFOTO = "https://www.portal.example/services/" + SRV_FOTOS_ADD;	
	// Upload files
	static final String URL_PUBLICACION_SUBIR_FOTO = "https://www.portal.example/" + "fotoUpload.php";

	// XML
	public static final class XML
	{
		/**
		 * Names beginning with an underscore are record tags passed to startProcess; the others
		 * are field names read with getField inside a record.
		 */
		static final String _TAG = "resp";

		// PUBLICACION
		static final String _PUBLICACION = "pub";
		/**
		 * Record tag used by getVehiculo for the vehicle returned on registration.
		 */
		public static String _VEHICULO = "vehiculo";
		// FAVORITO
		static final String _FAVORITO = "fav";
		public static final String MARCA_TOTAL = "marca_total";
		public static final String MODELO_TOTAL = "modelo_total";
		static final String PRECIO_MAX = "precio_max";
		static final String PRECIO_MIN = "precio_min";
		static final String PRECIO_HABIA = "habia";
		/**
		 * _PRECIO is the record tag for the price-range reply, and PRECIO is the price field
		 * inside publication and vehicle records; both use the same text.
		 */
		static final String _PRECIO = "precio";
		public static final String PRECIO = "precio";
		static final String DESCRIPCION = "descripcion";		
		/**
		 * ID and PUBLICACION_ID name the same field.
		 */
		static final String ID = "publicacion_id";	
		static final String PUBLICACION_ID = "publicacion_id";
		/**
		 * The visit count is read from this field into setVisitas.
		 */
		static final String VISITADO = "visitado";	
		static final String VISITAS = "visitas";	
		static final String PATENTE = "patente";	
		public static final String YEAR = "year";
		static final String MARCA = "marca_desc";	
		static final String MARCA_ID = "marca_id";
		static final String MODELO = "modelo_desc";
		static final String MODELO_ID = "modelo_id";
		static final String VERSION_ID = "version_id";
		static final String VERSION = "version_desc";		
		// Propietario
		static final String PROPIETARIO_ID = "propietario_id";
		// Vehiculo_id
		static final String VEHICULO_ID = "vehiculo_id";
		static final String KILOMETRAJE = "kilometraje";
		static final String COMENTARIO = "comentario";
		static final String DIRECCION = "direccion";
		static final String TIPO = "tipo_desc";
		static final String TIPO_ID = "tipo_id";
		// Comuna - region - direccion
		static final String COMUNA_DESC = "comuna_desc";
		static final String CORREO = "correo";
		static final String COMUNA_ID = "comuna_id";
		static final String REGION_DESC = "region_desc";
		static final String REGION_ID = "region_id";
		static final String CALLE = "calle";
		static final String CALLE_NRO = "numero";
		static final String CALLE_ESTAC = "estacionamiento";
		// PROPIETARIO
		static final String FAVORITEADO = "favoriteado";	
		/**
		 * Used both in publication records and in the favourite reply read by getFavorito.
		 */
		static final String FAV_ID = "fav_id";	
		static final String NOMBRES = "nombres";
		static final String APELLIDOS = "apellidos";
		static final String RUT = "rut";
		static final String TELEFONO = "telefono";
		static final String FAV_FAVORITEADA = "desfavoriteada";
		static final String FAV_DESFAVORITEADA = "favoriteada";
		// CARROCERIA
		static final String CARROCERIA = "carroceria_desc";		
		static final String CARROCERIA_ID = "carroceria_id";
		// TIPOVEHICULO
		static final String TIPOVEHICULO = "tipovehiculo_desc";		
		static final String TIPOVEHICULO_ID = "tipovehiculo_id";
		// COMBUSTIBLE
		static final String COMBUSTIBLE = "combustible_desc";
		static final String COMBUSTIBLE_ID = "combustible_id";
		// ACC
		static final String ABS = "abs";		
		static final String ASIENTOS = "asientos";
		static final String AIRBAGS = "airbags";		
		static final String AIRBAGS_CANT = "airbags_cant";
		static final String AIRE = "aire";
		static final String CENTRALIZADO = "centralizado";
		static final String UNICO = "unico";
		static final String CILINDRADA = "cilindrada";
		static final String TRANSMISION = "transmision";
		static final String PUERTAS = "puertas";
		static final String ESTADO = "estado";
		/**
		 * Record tag selected by guardarBusqueda before it moves to the first record.
		 */
		static final String _NOTIFICACION = "notificacion";
		// Estado
		static final String ACTUALIZADO = "actualizado";
		public static final String CREADO = "creado";
		static final String ELIMINADA = "eliminado";
		static final String DESTACADA = "destacada";
		/**
		 * PUBLICADO and PUBLICADA hold the same text, so the full and slim publication parsers
		 * read the same date field.
		 */
		static final String PUBLICADO = "publicado";
		static final String PUBLICADA = "publicado";
		// FOTOS
		static final String _FOTO = "foto";
		static final String FOTO_ID = "foto_id";
		static final String FOTO_PORTADA = "portada";
		static final String FOTO_ORIGINAL = "original";
		static final String FOTO_LUGAR = "lugar";
		// GPS
		static final String GPS_LAT = "gps_lat";
		static final String GPS_LON = "gps_lon";
		static final String GPS_LAT_DIR = "gps_lat_dir";
		static final String GPS_LON_DIR = "gps_lon_dir";
		static final String GPS_LAT_VEH = "gps_lat_veh";
		static final String GPS_LON_VEH = "gps_lon_veh";
	}
}
