/*
 * Records one owner's favourite on a publication, together with the dates it was marked and
 * unmarked.
 */
package com.telbevex.seminuevos.core;

import java.util.Date;

public class PropietarioFavs {
		/**
		 * Boxed ids, null until set.
		 */
		Integer propfav_id,propietario_id,publicacion_id;
		Date favoriteada, desfavoriteada;
		
		public Integer getPropfav_id() {
			return propfav_id;
		}
		public void setPropfav_id(Integer propfav_id) {
			this.propfav_id = propfav_id;
		}
		public Integer getPropietario_id() {
			return propietario_id;
		}
		public void setPropietario_id(Integer propietario_id) {
			this.propietario_id = propietario_id;
		}
		public Integer getPublicacion_id() {
			return publicacion_id;
		}
		public void setPublicacion_id(Integer publicacion_id_) {
			this.publicacion_id = publicacion_id_;
		}
		public Date getFavoriteada() {
			return favoriteada;
		}
		public void setFavoriteada(Date favoriteada) {
			this.favoriteada = favoriteada;
		}
		public Date getDesfavoriteada() {
			return desfavoriteada;
		}
		public void setDesfavoriteada(Date desfavoriteada) {
			this.desfavoriteada = desfavoriteada;
		}
		/**
		 * Active only while favoriteada is set and desfavoriteada is null. A record with both
		 * dates, or with no favoriteada, counts as inactive.
		 */
		public boolean isActiva() {
			return favoriteada!=null && desfavoriteada==null;
		}
		
		
}
