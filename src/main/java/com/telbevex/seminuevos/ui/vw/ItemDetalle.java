/*
 * Holds one row of a vehicle detail list. Which constructor builds the item decides which fields
 * are set, and the adapters in this package pick the row layout from exactly those null checks. An
 * item can also carry child rows in detalles, which DetallesVehiculoAdapter shows under it as a
 * group. The static add helpers build an item, append it to the given list and return it, so the
 * caller can fill its detalles or set more fields.
 */
package com.telbevex.seminuevos.ui.vw;

import java.util.ArrayList;

public class ItemDetalle {

	  /**
	   * Non-null on every new item, but public and replaceable, which is why the expandable
	   * adapter still checks it for null.
	   */
	  public  ArrayList<ItemDetalle> detalles =new ArrayList<ItemDetalle>(); 
			
	  String titulo; 
	  String item;
	  String descripcion;
	  String tipo; 
		  
	  Boolean  activo;
	  
	  public ItemDetalle(String t) {
		this.titulo = t;
	  } 
	  public ItemDetalle(String t, Boolean b) { 
		// A null flag is stored as false, so an item built this way has a non-null activo. Unless
		// setters later change its other fields, it reaches the adapters' checkbox branch.
		b = (b == null ) ? false : b;
		item = t;
		activo = b; 
	  }

	  public ItemDetalle(String t, String d) {
		this.item = t;
		this.descripcion = d;
	  }

	  public ItemDetalle(String t, String d, String c) {
		this.item = t;
		this.descripcion = d;
		this.tipo = c;
	  }

	  /**
	   * Type codes stored in tipo. Only DESTACADO is compared by value, ignoring case; in the
	   * adapters, any other non-null type gives a link row.
	   */
	  public static class TIPO{
		public static final String DESTACADO = "D";  
		public static final String CORREO  = "C"; 
		public static final String FONO    = "T";
		public static final String WEB     = "W";
	  }	
		
		public String getItem() {
			return item;
		}
		public void setItem(String item) {
			this.item = item;
		}
		public String getDescripcion() {
			return descripcion;
		}
		public void setDescripcion(String descripcion) {
			this.descripcion = descripcion;
		}
			public Boolean getActivo() {
				return activo;
			}
			public void setActivo(Boolean activo) {
				this.activo = activo;
			}
			public String getTitulo() {
				return titulo;
			}
			public void setTitulo(String titulo) {
				this.titulo = titulo;
			}
			public void setItem(String i, String d) {
				this.item = i; 
				this.descripcion = d;
			}
			
			public String getTipo() {
				return tipo;
			}
			public void setTipo(String tipo) {
				this.tipo = tipo;
			}
			
			/**
			 * Only titulo is set, so the adapters show this item as a heading.
			 */
			public static ItemDetalle addTitulo(String titulo, ArrayList<ItemDetalle> l) {
				ItemDetalle itm = new ItemDetalle(titulo);
				l.add(itm); 
				return itm;
			}

			/**
			 * Stores titulo in item, not in the titulo field, together with the description and
			 * type DESTACADO. DetallesVehiculoAdapter shows it as a highlighted name/value row.
			 */
			public static ItemDetalle addTitulo(String titulo, String descripcion, ArrayList<ItemDetalle> l) {
				ItemDetalle itm = new ItemDetalle(titulo, descripcion, ItemDetalle.TIPO.DESTACADO);
				l.add(itm); 
				return itm;
			}
			
			public static ItemDetalle addTitulo(String titulo, ArrayList<ItemDetalle> l, Boolean isExpanded) {
				ItemDetalle itm = new ItemDetalle(titulo);
				l.add(itm); 
				return itm;
			}
		
			
			public static ItemDetalle addItem(String titulo, String descripcion, ArrayList<ItemDetalle> l) {
				ItemDetalle itm = new ItemDetalle(titulo, descripcion);
				l.add(itm);
				return itm;
			}
			
			public static  ItemDetalle addItem(String titulo,  Boolean activo, ArrayList<ItemDetalle> l) {
				ItemDetalle itm = new ItemDetalle(titulo, activo);
				l.add(itm);
				return itm;
			}
			
			public static  ItemDetalle addItem(String titulo, String descripcion, ArrayList<ItemDetalle> l, String tipo) {
				ItemDetalle itm = new ItemDetalle(titulo, descripcion, tipo);
				l.add(itm);
				return itm;
			}
			
}
