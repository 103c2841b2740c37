/*
 * Parses an XML reply and walks it as a list of records. startProcess parses the text and collects
 * every element with the record tag, nextReg moves a cursor through them, and getField reads a
 * named child's text from the current record. Calls must follow that order, since getField reads
 * whatever record nextReg loaded last. The static helpers convert field strings into booleans,
 * dates and numbers.
 */
package com.telbevex.seminuevos.web;

import android.util.Log;

import com.telbevex.seminuevos.data.Util;

import java.io.StringReader;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 *  Esta clase trabaja con el XML que el servicio devuelve.
 *  El XML entregado mediante el método new MÄS la llamada al método startProcess se cargan todos los nodos del XML en memoria.
 *  El método startProcess marca el inicio del procesamiento de las llamadas a getField y getBool, el método nextReg indica que es el siguiente registro
 *  Con los métodos getField se obtiene el valor de "TAG" según idField
 *  El TAG indica la etiqueta usada en el XML entregado por el servicio para la respectiva etiqueta.
 *
 */

public class WExml {
	
	String xml;		// XML que contiene los registros con los datos como ARREGLO 
	
	NodeList nodes;	// Contiene los nodos con los registros del XML -> lineas <>
	Node node;		// Contiene el registro o línea actual
	/**
	 * -1 means no record is loaded yet, so the first nextReg moves to index 0.
	 */
	int actual; 	// Contiene la ubicación del registro actual en cada. El valor inicial es -1
	int totalNodos;	// Total de registros que tiene el xml en "nodes"
	String TAG;		// Se indica cual es el grupo o nodo que debe tomarse cómo inicio de registro y que está en sobre los campos
	Document doc;

	
	public WExml(String _xml) {
		this.xml = _xml;
	}

	/*
	 * Este  procedimiento indica cual será el tag principal que contiene los registros o 
	 * 		los demás tag con los datos de cada registro según el servicio
	 */	
	public void startProcess(String idRegistro) {
		TAG = idRegistro;
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		actual = -1;
		DocumentBuilder docBuilder;
		try {
			docBuilder = docBuilderFactory.newDocumentBuilder();
			/* Parse the content to Document object */
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xml));
			// Failures here or while building the reader (a null text makes StringReader throw)
			// are only logged. nodes stays unset and totalNodos keeps its earlier value, zero on a
			// new instance, so nextReg then reports no records.
			try {
				doc = docBuilder.parse(is);		
				// Matches the tag at any depth in document order, so nested elements with the same
				// tag also count as records.
				nodes = doc.getElementsByTagName(TAG);
				totalNodos = nodes.getLength();
			} catch (Exception e) {
				Log.e("XML", e.toString());
			}
		} catch (Exception e1) {
			Log.e("XML", e1.toString());
		}
	}	
	
	/*
	 * Indica si existe o no un siguiente registro.
	 * Este método cargar el siguiente registro en caso de que exista
	 * mediante el cálculo actual < totalNodos. Si es más grande quiere decir
	 * que no hay mas registros.
	 * Si tiene más, entonces se carga el nodo en le variable node para ser procesado
	 * 
	 */
	
	public boolean nextReg() {
		boolean more;
		// With two records, actual goes from -1 to 0 and then 1, returning true each time, then to
		// 2, where 2 < 2 fails; node keeps the last record.
		actual++;
		more = actual < totalNodos;
		if (more) {
			node = nodes.item(actual);		// Node tiene todos los campos del XML de un registro
		}
		return more;
	}
	
	/*
	 * Método para obtener el valor de un campo según el TAG
	 * Sino encuento lo buscado devuelve NULL
	 * Usado por todos los demás métodos para obtener el valor
	 * de un campo según entrega el servicio. Como los campos que estoy buscando
	 * siempre están al mismo nivel [/campo] los obtengo por defecto de la primera
	 * aparición. Se procede a recorrer por todos los hijos obteniendo el valor
	 * si es que llega a tener un hijo.
	 */
	public String getField(String idField) {
		String valor = null;
		try {
			Element fstElmnt = (Element) node;		// Cuasi indica el registro 
			if (fstElmnt != null) {
				// Searches all descendants of the record and takes only the first match.
				NodeList nameList = fstElmnt.getElementsByTagName(idField);			// Obtengo una lista con los idField
				if (nameList != null) {												// si existen
					Element nameElement = (Element) nameList.item(0);				// un líea
					if (nameElement != null) {
						nameList = nameElement.getChildNodes();
						// The value is the concatenation of the child nodes' values, so text split
						// over several nodes is joined; <estado>EEEXITO</estado> gives "EEEXITO".
						// A missing field, or an element with no children, gives null rather than
						// an empty string.
						for (int i = 0; i < nameList.getLength(); i++) {
							Node n = nameList.item(i);
							if ((n != null) && 
									(
											(n.getLocalName() == null) ||
											((n.getLocalName() != null) && (n.getLocalName().compareTo(idField) == 0))
									)
								) {
								if (valor == null) {
									valor = "";
								}
								valor += n.getNodeValue();
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure, such as the record not being an Element, is logged and returns whatever
			// was collected so far.
			Log.e("XML", "Error al obtener el valor para " +  idField);
		}
		return valor;
	}

	/*
	 * Métodos auxiliares  - estáticos para transformar las respuestas en algo
	 * más entendible y dejar el código más limpio
	 */
	
	public static boolean getBool(String flag) {
		// Only "s" or "S" is true; null, empty and any other value are false.
		boolean b = false;
		if ((flag != null) && (flag.length() > 0)) {
			b = (flag.compareToIgnoreCase("s") == 0);
		}
		return b;
	}

	public static Date getDate(String fecha) {
		Date dt = null;
		if (fecha != null) {
			dt = Util.getDateAMDHMS(fecha);
		}
		return dt;
	}

	public static Integer getInt(String valor) {
		// Null or empty gives 0, where getDouble gives null; text such as "12.5" makes parseInt
		// throw NumberFormatException to the caller.
		Integer i = 0;
		if ((valor != null) && (valor.length() > 0)) {
			i = Integer.parseInt(valor);
		}
		return i;
	}
	
	public static Double getDouble(String value) {
		Double d = null;
		// Null or empty gives null, "3.5" gives 3.5, and text that is not a number throws
		// NumberFormatException.
		if ((value != null) && (value.length() > 0)) {
			d = Double.parseDouble(value);
		}
		return d;
	}

}
