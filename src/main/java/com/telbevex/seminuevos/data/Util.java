/*
 * Static helpers for MD5 hex hashes, GMT date formatting and parsing, and lenient conversion of
 * XML text to Boolean and Integer; the two date formats are shared static instances.
 */
package com.telbevex.seminuevos.data;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Util {
	static final DateFormat dfAMD_minus = new SimpleDateFormat("yyyy-MM-dd");
	static final DateFormat dfAMDHMS_minus =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public Util() {
		
	}

	/**
	 * Hashes the string's bytes in the platform default charset. Signum 1 keeps the BigInteger
	 * positive, and %032x pads the hex back to 32 digits when the digest starts with zero bytes.
	 */
	public static String MD5_Hash(String s) {
		MessageDigest m = null;
	 
		try {
			m = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		m.update(s.getBytes());
		String hash = String.format("%032x", new BigInteger(1, m.digest()));
		return hash;
	}
	
	/**
	 * Formats as yyyy-MM-dd in GMT; any exception leaves the empty string.
	 */
	public static String getDateAMD(Date dt){
		String dts = "";
		try{
			dfAMD_minus.setTimeZone(TimeZone.getTimeZone("GMT"));
			dts = dfAMD_minus.format(dt);
		}
		catch(Exception ex){
			
		}
		return dts;
	}
	
	/**
	 * Parses as midnight GMT; text that fails to parse gives null.
	 */
	public static Date getDateAMD(String dts){
		Date dt = null;
		try{
			dfAMD_minus.setTimeZone(TimeZone.getTimeZone("GMT"));
			dt = dfAMD_minus.parse(dts);
		}
		catch(ParseException ex){
			
		}
		return dt;
	}

	public static Date getDateAMDHMS(String dts){
		Date dt = null;
		try{
			dfAMDHMS_minus.setTimeZone(TimeZone.getTimeZone("GMT"));
			dt = dfAMDHMS_minus.parse(dts);
		}
		catch(ParseException ex){
			
		}
		return dt;
	}
	
	
	// "S" (sin importar mayusculas) significa verdadero
	public static Boolean getBoolean(String value){
		Boolean b = false; 
		if(value != null){
			if(value.compareToIgnoreCase("S") == 0)
				b = true;
		}
		return b;
	}
	
	/**
	 * Null maps to 0; other text goes to Integer.parseInt, so "12" gives 12 and "abc" throws
	 * NumberFormatException.
	 */
	public static Integer getInteger(String value){
		Integer i = 0;
		if(value != null)
			i = Integer.parseInt(value);
		return i;
	}
	
}
