/*
 * Data holder for one banner. It builds the image's address from the URL_BANNERS constant it
 * inherits through SemiNuevosWeb.
 */
package com.telbevex.seminuevos.core;

import com.telbevex.seminuevos.web.SemiNuevosWeb;

/**
 * One banner: its image is served under URL_BANNERS, a tap opens destUrl.
 */
public class Banner implements SemiNuevosWeb {
	Integer banner_id;
	Integer propietarioId;
	String imagen;
	String destUrl;

	public Integer getBanner_id() {
		return banner_id;
	}
	public void setBanner_id(Integer banner_id) {
		this.banner_id = banner_id;
	}
	public Integer getPropietarioId() {
		return propietarioId;
	}
	public void setPropietarioId(Integer propietarioId) {
		this.propietarioId = propietarioId;
	}
	public String getImagen() {
		return imagen;
	}
	public void setImagen(String imagen) {
		this.imagen = imagen;
	}
	public String getDestUrl() {
		return destUrl;
	}
	public void setDestUrl(String destUrl) {
		this.destUrl = destUrl;
	}
	/**
	 * Plain concatenation with no separator, so imagen must be the bare file name: "banner1.png"
	 * gives URL_BANNERS + "banner1.png", which is what the tests download. A null imagen appends
	 * the text "null".
	 */
	public String getBannerURL() {
		return URL_BANNERS + imagen;
	}
}
