/*
 * Sends one request to the REST service and returns the body as text. Callers set the URL, add
 * parameters with the addParam overloads, then call doPost or doGet. Each of these adds the app
 * version held in the shared static field, and both return null when the call fails or the reply
 * has no body.
 */
package com.telbevex.seminuevos.web;

import android.util.Log;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/* Clase que se encarga de efectuar el llamado al servicio REST 
 * 
 */
public class WEhttp {

	/**
	 * Shared by every instance; stays null until setVersion is given a non-null value.
	 */
	static String versionApp;	//  Versión de la app que se envía en cada llamada
	
	/*
	 * La versión de la app es estática y compartida por todas las llamadas;
	 * solo se asigna la primera vez
	 * 
	 */
	public static void setVersion(String versionAplicacion) {
		// The first non-null value wins and later calls are ignored, but a call with null leaves
		// the field open to the next call.
		if (versionApp == null) {
			versionApp = versionAplicacion;
		}
	}
	
	String url;
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}

	List<NameValuePair> parametros;
	public void setParams(List<NameValuePair> params) {
		parametros = params;
	}
	public List<NameValuePair> getParams() { 
		return parametros;
	}

	
	public WEhttp() {
		parametros = new ArrayList<NameValuePair>();
	}
	
	/*
	 * Métodos auxiliares que facilitan el ingreso de los parámetros a traves del metodo BasicNameValuePair 
	 */
	public void addParam(String id, String valor) {
		parametros.add(new BasicNameValuePair(id, valor));
	}
	/**
	 * Null Integer and Double values are skipped, String values are added as given, and a
	 * primitive int is always added.
	 */
	public void addParam(String id, Integer valor) {
		if (valor != null) {
			parametros.add(new BasicNameValuePair(id, String.valueOf(valor)));
		}
	}
	
	public void addParam(String id, int valor) {
		parametros.add(new BasicNameValuePair(id, String.valueOf(valor)));
	}
	
	
	/**
	 * Null and false both become "N" and only true becomes "S", which is what WExml.getBool reads
	 * back as true.
	 */
	public void addParam(String id, Boolean valor) {
		String v = "N";
		if (valor != null && valor) {
			v = "S";
		}
		parametros.add(new BasicNameValuePair(id, v));
	}
	
	public void addParam(String id, Double valor) {
		if (valor != null) {
			parametros.add(new BasicNameValuePair(id, String.valueOf(valor)));
		}
	}
	
	/*
	 * Realiza el llamado al servicio REST mediante el método Post
	 */
	public String doPost() {
		HttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(getUrl());
		String Respuesta = null;
		
		// Both are inserted at index 0, so the final order is av, as, then the caller's
		// parameters.
		parametros.add(0, new BasicNameValuePair("as", "a"));
		parametros.add(0, new BasicNameValuePair("av", versionApp));	// Se agrega la versión de la app
		Log.i("doPost", getUrl());
		Log.i("doPost", parametros.toString());
		try {
			// The body is form-encoded in UTF-8 and the reply is decoded as UTF-8; any exception
			// is printed and leaves the result null.
			post.setEntity(new UrlEncodedFormEntity(parametros, HTTP.UTF_8));
			HttpResponse responsePOST = client.execute(post);
			HttpEntity resEntity = responsePOST.getEntity();   
			if (resEntity != null) {    
				Respuesta = EntityUtils.toString(resEntity, HTTP.UTF_8);
			}            
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs on success and on failure alike, because exceptions are caught above, and releases
		// the client's connections after every call.
		client.getConnectionManager().shutdown();

		Log.d("DO POST", "URL :" + getUrl() + "\n" + Respuesta);
		
		return Respuesta;
	}

	
	/*
	 * Realiza el llamado al servicio REST mediante el método Get
	 */
	
	public String doGet() {
		String urlAndParams = "";
		HttpClient client = new DefaultHttpClient();
		String Respuesta = null;

		parametros.add(0, new BasicNameValuePair("appver", versionApp));	// Se agrega la versión de la app
		try {
			String separador = "";
			String paramString = "";
			// Names are appended as they are and values are URL-encoded; for example appver=1.0
			// and q="a b" give url?appver=1.0&q=a+b. A null value makes URLEncoder.encode throw,
			// which is caught, and the method then returns null.
			for (NameValuePair par : parametros) {
				paramString += separador;
				paramString += par.getName() + "=";
				paramString += URLEncoder.encode(par.getValue(), "UTF-8");
				separador = "&";
			}

			urlAndParams += getUrl() + "?" + paramString;
			HttpGet post = new HttpGet(urlAndParams);

			HttpResponse responsePOST = client.execute(post);
			HttpEntity resEntity = responsePOST.getEntity();   
			if (resEntity != null) {    
				// Without a charset argument the library picks the text encoding, unlike doPost.
				Respuesta = EntityUtils.toString(resEntity);
			}    
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Respuesta;
	}
	

}
