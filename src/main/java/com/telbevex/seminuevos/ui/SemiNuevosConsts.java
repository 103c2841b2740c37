/*
 * Holds shared keys and codes; SemiNuevosActivity implements this interface, so its subclasses use
 * these names unqualified.
 */
package com.telbevex.seminuevos.ui;

public interface SemiNuevosConsts {
	public static final String TAG ="ams.seminuevo";
    public static final String RETURN_FROM_DETAIL="RETURN_FROM_VEHICLE_DETAIL";
    public static final String RETURN_FROM_EDIT="RETURN_FROM_PUBLICATION_EDIT";
    public static final String RETURN_FROM_UPDATED_PROFILE="RETURN_FROM_UPDATED_PROFILE";

    /**
     * A request code that lies outside the 9990 to 9999 block below.
     */
    public static final int ACCION_PERFIL =9102;

    /**
     * Keys for values passed in Bundle extras; the sender and the receiver must use the same
     * constant.
     */
    public static final String BUNDLE_SEARCH_ID ="search_id";
    public static final String BUNDLE_NOTIFICADO ="notificado";
    public static final String BUNDLE_PROPIAS ="publ_propias";
    public static final String BUNDLE_PUBLICACION_ID ="publicacion_id";
    public static final String BUNDLE_EDITPUB ="editPub";
    public static final String BUNDLE_REGISTRAR ="registrarseEnSeminuevo";


	/**
	 * Ten consecutive ids, 9990 to 9999, kept clear of ACCION_PERFIL at 9102.
	 */
	public static final int HLPMSG = 9990;
	public static final int HLPMSG_ACCIONES_PUBLICAR = 9991;
	public static final int HLPMSG_FOTOPORTADA = 9992;
	public static final int HLPMSG_PUBL_ACCIONESLIST = 9993;
    public static final int HLPMSG_BUSQUEDA_NOTIFICAR = 9994;
	public static final int HLPMSG_ACCIONES_NOTIFICACIONES = 9995;
	public static final int HLPMSG_DETALLE_ELIMINAR = 9996;
	public static final int HLPMSG_DETALLE_MODIFICAR = 9997;
	public static final int HLPMSG_DETALLE_FAV = 9998;
	public static final int HLPMSG_PUBLICADAS_CONTEXT = 9999;

	/**
	 * Storage keys; STORAGE_SI and STORAGE_NO below are one-letter flag values.
	 */
	public static final String STORAGE_AYUDA = "AYUDA_ENTENDIDA";
	public static final String STORAGE_CONDICIONES = "CONDICIONES_ACEPTADAS";
	public static final String STORAGE_ELIMINAR = "ELIMINAR_ENTENDIDA";
	public static final String STORAGE_SI = "s";
	public static final String STORAGE_NO = "n";


	
}
