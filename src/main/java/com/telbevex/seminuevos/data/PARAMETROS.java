/*
 * Supplies the vehicle catalogues (communes, regions, fuels, body types, vehicle types, makes and
 * models) as lists of core objects. Makes and models come from an HTTP POST to the service, while
 * the other catalogues are read from XML files bundled in the app's assets through LoadData. In
 * both paths the text is handed to a Servicio before a private get* method parses it with WExml.
 * Each parser opens the records named by one tag constant, builds one object per record and
 * appends it in document order. The Context given to the constructor is needed only for asset
 * access.
 */
package com.telbevex.seminuevos.data;

import android.content.Context;

import com.telbevex.seminuevos.core.Carroceria;
import com.telbevex.seminuevos.core.Comuna;
import com.telbevex.seminuevos.core.Marca;
import com.telbevex.seminuevos.core.Modelo;
import com.telbevex.seminuevos.core.Region;
import com.telbevex.seminuevos.core.TipoVehiculo;
import com.telbevex.seminuevos.core.Tipocombustible;
import com.telbevex.seminuevos.web.RespuestaServicio;
import com.telbevex.seminuevos.web.SemiNuevosWeb;
import com.telbevex.seminuevos.web.Servicio;
import com.telbevex.seminuevos.web.WEhttp;
import com.telbevex.seminuevos.web.WExml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class PARAMETROS implements SemiNuevosWeb
{
	/**
	 * Used only by LoadData to reach the asset manager; only IOException is caught there, so a
	 * null context makes every asset-based download throw NullPointerException.
	 */
	Context contextoApp;
	
	public PARAMETROS(Context c)
	{
		contextoApp=c;
	}

	/**
	 * Full endpoint URLs, each built on URL_SERVICIO inherited from SemiNuevosWeb.
	 */
	final static String URL_PARAMETROS_COMUNAS=URL_SERVICIO+"parametros/comunas";
	final static String URL_PARAMETROS_MARCAS=URL_SERVICIO+"marcas/listado";
	final static String URL_PARAMETROS_MODELOS=URL_SERVICIO+"modelos/porMarca";
	final static String URL_PARAMETROS_REGIONES=URL_SERVICIO+"parametros/regiones";
	final static String URL_PARAMETROS_COMBUSTIBLES=URL_SERVICIO+"parametros/combustibles";
	final static String URL_PARAMETROS_CARROCERIAS=URL_SERVICIO+"parametros/carrocerias";
	final static String URL_PARAMETROS_TIPOSVEHICULO=URL_SERVICIO+"parametros/tiposVehiculo";

	static final String SRV_COMUNAS="parametros/comunas";
	static final String SRV_MARCAS="marcas/listado";
	static final String SRV_MODELOS="modelos/porMarca";
	static final String SRV_REGIONES="parametros/regiones";
	static final String SRV_COMBUSTIBLES="parametros/combustibles";
	static final String SRV_CARROCERIAS="parametros/carrocerias";
	static final String SRV_TIPOSVEHICULO="parametros/tiposVehiculo";
	
	
	/**
	 * Tag names for the parsers: the underscore constants name the repeating record element passed
	 * to startProcess, and the rest name the fields read inside each record.
	 */
	final static class XML
	{
		final static String _TAG="resp";
		final static String _DATO="dato";
		final static String _COMUNA="comuna";
		final static String _REGION="region";
		final static String _MODELOS="modelo";
		final static String _COMBUSTIBLE="combustible";
		final static String _CARROCERIAS="carroceria";
		final static String _TIPOVEHICULO="tipovehiculo";
		
		final static String MODELO_ID="modelo_id";
		final static String COMUNA_ID="comuna_id";
		final static String NOMBRE="nombre";
		final static String MARCA_ID="marca_id";
		final static String DESCRIPCION="descripcion";
		final static String TIPO="tipo";
		final static String TOTAL_PUBLICADO="marca_total";
		final static String VALOR="valor";
		final static String REGION_ID="region_id";
		final static String ORDEN="orden";
		final static String CARROCERIA_ID="carroceria_id";
		final static String TIPOCOMBUSTIBLE_ID="combustible_id";
		final static String TIPOVEHICULO_ID="tipovehiculo_id";
	}

	/**
	 * Names of the request parameters sent with POST calls.
	 */
	final static class PARAMS
	{
		static final String MARCA_ID="marca_id";		
	}


	/**
	 * Reads a whole asset file into a String with the platform default charset; any IOException,
	 * such as a missing file, makes it return the empty string instead of throwing.
	 */
	public String LoadData(String inFile)
    {
      String tContents = "";
      try
      {
        InputStream stream = contextoApp.getAssets().open(inFile);
        int size = stream.available();
        byte[] buffer = new byte[size];
        stream.read(buffer);
        stream.close();
        tContents = new String(buffer);
      } 
      catch (IOException e)
      {
        // si falla la lectura se devuelve el contenido vacío
      }
      return tContents;
    }

	/**
	 * The commune list comes from the bundled comunas.xml asset; no request is sent, so the result
	 * does not depend on the network.
	 */
	public ArrayList<Comuna> descargaComunas()
	{
		WEhttp http=new WEhttp();
		Servicio s=new Servicio();
		
		http.setUrl(URL_PARAMETROS_COMUNAS);
		String Respuesta=LoadData("comunas.xml");
		s.setRespuesta(Respuesta);
		// The status returned by procesaRespuesta is not checked here, unlike in descargaMarcas;
		// whatever text getRespuesta then holds is parsed.
		s.procesaRespuesta();
		return getComunas(s.getRespuesta());
	}

	/**
	 * Each comuna record carries its own id and the id of its region; a non-numeric id makes
	 * Integer.parseInt throw NumberFormatException and the whole list is lost.
	 */
	private ArrayList<Comuna> getComunas(String	xmlStr)
	{
		ArrayList<Comuna> comunas=new ArrayList<Comuna>();
		
		WExml xml=new WExml(xmlStr);		
		xml.startProcess(XML._COMUNA);
		while (xml.nextReg())
		{
			Comuna c=new Comuna();
			c.setComunaId(Integer.parseInt(xml.getField(XML.COMUNA_ID)));
			c.setRegionId(Integer.parseInt(xml.getField(XML.REGION_ID)));
			c.setNombre(xml.getField(XML.NOMBRE));
			comunas.add(c);
		}
		return comunas;
	}


	/**
	 * Posts to the makes endpoint with no parameters and parses the reply only when the service
	 * status reports OK.
	 */
	public ArrayList<Marca> descargaMarcas()
	{
		WEhttp http=new WEhttp();
		Servicio s=new Servicio();
		// Starts empty so that a failed call still returns a non-null, empty list.
		ArrayList<Marca> lista=new ArrayList<Marca>();

		//No lleva parametros la llamada
		http.setUrl(URL_PARAMETROS_MARCAS);
		String	Respuesta=http.doPost();
		
		s.setRespuesta(Respuesta);
		RespuestaServicio r=s.procesaRespuesta();
		if (r.isOK())
			lista=getMarcas(s.getRespuesta());
		
		return lista;
	}

	/**
	 * Make records use the generic dato tag; marca_total is parsed as an int into the published
	 * total.
	 */
	private ArrayList<Marca> getMarcas(String	xmlStr)
	{
		ArrayList<Marca> lista=new ArrayList<Marca>();
		
		WExml xml=new WExml(xmlStr);		
		xml.startProcess(XML._DATO);
		while (xml.nextReg())
		{
			Marca m=new Marca();
			m.setMarcaId(Integer.parseInt(xml.getField(XML.MARCA_ID)));
			m.setNombre(xml.getField(XML.NOMBRE));
			m.setTipo(xml.getField(XML.TIPO));
			m.setTotalPublicado(Integer.parseInt(xml.getField(XML.TOTAL_PUBLICADO)));						
			lista.add(m);
		}
		return lista;
	}

	
	/**
	 * Regions come from the bundled regiones.xml asset, not from the network.
	 */
	public ArrayList<Region> descargaRegiones()
	{
		WEhttp http=new WEhttp();
		Servicio s=new Servicio();
		
		http.setUrl(URL_PARAMETROS_REGIONES);
		String Respuesta=LoadData("regiones.xml");
		s.setRespuesta(Respuesta);
		s.procesaRespuesta();
		return getRegiones(s.getRespuesta());
	}

	/**
	 * The list keeps document order; the parsed orden value is stored but not used to sort.
	 */
	private ArrayList<Region> getRegiones(String	xmlStr)
	{
		ArrayList<Region> lista=new ArrayList<Region>();
		
		WExml xml=new WExml(xmlStr);		
		xml.startProcess(XML._REGION);
		while (xml.nextReg())
		{
			Region m=new Region();
			m.setRegionId(Integer.parseInt(xml.getField(XML.REGION_ID)));
			m.setNombre(xml.getField(XML.NOMBRE));
			m.setOrden(Integer.parseInt(xml.getField(XML.ORDEN)));						
			lista.add(m);
		}
		return lista;
	}

	/**
	 * Fuel types come from the bundled combustibles.xml asset, not from the network.
	 */
	public ArrayList<Tipocombustible> descargaCombustibles()
	{
		WEhttp http=new WEhttp();
		Servicio s=new Servicio();
		
		http.setUrl(URL_PARAMETROS_COMBUSTIBLES);
		String Respuesta=LoadData("combustibles.xml");
		s.setRespuesta(Respuesta);
		s.procesaRespuesta();
		return getCombustibles(s.getRespuesta());
	}

	private ArrayList<Tipocombustible> getCombustibles(String	xmlStr)
	{
		ArrayList<Tipocombustible> lista=new ArrayList<Tipocombustible>();
		
		WExml xml=new WExml(xmlStr);		
		xml.startProcess(XML._COMBUSTIBLE);
		while (xml.nextReg())
		{
			Tipocombustible m=new Tipocombustible();
			m.setCombustible_id(Integer.parseInt(xml.getField(XML.TIPOCOMBUSTIBLE_ID)));
			m.setDescripcion(xml.getField(XML.DESCRIPCION));			
			
			lista.add(m);
		}
		return lista;
	}

	/**
	 * Fetches the models of one make by posting it as marca_id; for example descargaModelos(5)
	 * sends marca_id 5 and returns the parsed modelo records only when the service reports OK,
	 * otherwise an empty list.
	 */
	public ArrayList<Modelo> descargaModelos(int marca)
	{
		WEhttp http=new WEhttp();
		Servicio s=new Servicio();
		ArrayList<Modelo> lista=new ArrayList<Modelo>();
		
		http.setUrl(URL_PARAMETROS_MODELOS);
		http.addParam(PARAMS.MARCA_ID, marca);
		
		String	Respuesta=http.doPost();
		s.setRespuesta(Respuesta);
		RespuestaServicio r=s.procesaRespuesta();
		if (r.isOK())
			lista=getModelos(s.getRespuesta());
		return lista;
	}

	/**
	 * Each modelo record carries its own marca_id, read from the reply rather than copied from the
	 * requested make.
	 */
	private ArrayList<Modelo> getModelos(String	xmlStr)
	{
		ArrayList<Modelo> lista=new ArrayList<Modelo>();
		
		WExml xml=new WExml(xmlStr);		
		
		xml.startProcess(XML._MODELOS);
		while (xml.nextReg())
		{
			Modelo m=new Modelo();
			m.setModeloId(Integer.parseInt(xml.getField(XML.MODELO_ID)));
			m.setMarcaId(Integer.parseInt(xml.getField(XML.MARCA_ID)));
			m.setDescripcion(xml.getField(XML.DESCRIPCION));
			lista.add(m);
		}
		return lista;
	}


	/**
	 * Body types come from the bundled carrocerias.xml asset; unlike comunas and regiones, the raw
	 * asset text rather than s.getRespuesta() is passed to the parser, so procesaRespuesta has no
	 * effect on the result.
	 */
	public ArrayList<Carroceria> descargaCarrocerías()
	{
		WEhttp http=new WEhttp();
		Servicio s=new Servicio();
		ArrayList<Carroceria> lista=new ArrayList<Carroceria>();
		
		http.setUrl(URL_PARAMETROS_CARROCERIAS);
		String Respuesta=LoadData("carrocerias.xml");
		s.setRespuesta(Respuesta);
		s.procesaRespuesta();
		return getCarrocerias(Respuesta);
	}

	private ArrayList<Carroceria> getCarrocerias(String	xmlStr)
	{
		ArrayList<Carroceria> lista=new ArrayList<Carroceria>();
		
		WExml xml=new WExml(xmlStr);		
		xml.startProcess(XML._CARROCERIAS);
		while (xml.nextReg())
		{
			Carroceria c=new Carroceria();
			// The id goes through WExml.getInt, while the other parsers call Integer.parseInt
			// directly.
			c.setCarroceriaId(WExml.getInt(xml.getField(XML.CARROCERIA_ID)));
			c.setDescripcion(xml.getField(XML.DESCRIPCION));
			lista.add(c);
		}
		return lista;
	}

	/**
	 * Vehicle types come from the bundled tiposVehiculo.xml asset, and as with body types the raw
	 * text is parsed rather than the processed reply.
	 */
	public ArrayList<TipoVehiculo> descargaTiposVehiculo()
	{
		WEhttp http=new WEhttp();
		Servicio s=new Servicio();
		ArrayList<TipoVehiculo> lista=new ArrayList<TipoVehiculo>();
		
		http.setUrl(URL_PARAMETROS_TIPOSVEHICULO);
		String Respuesta=LoadData("tiposVehiculo.xml");
		s.setRespuesta(Respuesta);
		s.procesaRespuesta();
		return getTiposVehiculo(Respuesta);
	}

	/**
	 * Each tipovehiculo record gives a numeric id and a description.
	 */
	private ArrayList<TipoVehiculo> getTiposVehiculo(String	xmlStr)
	{
		ArrayList<TipoVehiculo> lista=new ArrayList<TipoVehiculo>();
		
		WExml xml=new WExml(xmlStr);		
		xml.startProcess(XML._TIPOVEHICULO);
		while (xml.nextReg())
		{
			TipoVehiculo m=new TipoVehiculo();
			m.setTipovehiculo_id(Integer.parseInt(xml.getField(XML.TIPOVEHICULO_ID)));
			m.setDescripcion(xml.getField(XML.DESCRIPCION));			
			
			lista.add(m);
		}
		return lista;
	}
}
