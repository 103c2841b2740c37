/*
 * Keeps the signed-in user's and owner's data in the app's private SharedPreferences file named by
 * ID and mirrors it in a Preferencias object. setContexto opens the file and loads both groups, so
 * it must run, directly or through the one-argument constructor, before any method that touches
 * storage. Writes go through the update methods and commit; the get methods reload from storage
 * first and build fresh Usuario or PropietarioInfo objects marked as cached. The nested classes
 * hold the storage key names.
 */
package com.telbevex.seminuevos.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.telbevex.seminuevos.core.Preferencias;
import com.telbevex.seminuevos.core.PropietarioInfo;
import com.telbevex.seminuevos.core.Usuario;

public class PREFERENCIAS
{
	public final static String ID="SemiNuevos";
	/**
	 * In-memory copy of the stored values, overwritten by every loadUser and loadPropietario.
	 */
	Preferencias userPrefs;	
	
	SharedPreferences wePrefs;
	Context c;

	/**
	 * Leaves wePrefs null, so any storage method throws NullPointerException until setContexto is
	 * called.
	 */
	public PREFERENCIAS()
	{
		userPrefs=new Preferencias();
	}
	
	public PREFERENCIAS(Context c)
	{
		setContexto(c);
	}
	
	/**
	 * Creates a new Preferencias, so an object returned by an earlier getPreferencias call no
	 * longer sees later loads.
	 */
	public void setContexto(Context c)
	{
		this.c=c;
		userPrefs=new Preferencias();
		//ID es el APP tag
		wePrefs=this.c.getApplicationContext().getSharedPreferences(ID, Context.MODE_PRIVATE);
		loadUser();
		loadPropietario();
	}
	
	public Preferencias getPreferencias() { return userPrefs; }
	
	/**
	 * Missing keys give null strings, id -1 and a false permanent flag; the stored login hash is
	 * not loaded.
	 */
	public void loadUser()
	{
		userPrefs.setUsuario(wePrefs.getString(USUARIO.USUARIO, null));
		userPrefs.setClave(wePrefs.getString(USUARIO.CLAVE, null));
		userPrefs.setCorreo(wePrefs.getString(USUARIO.CORREO, null));
		userPrefs.setIdUsuario(wePrefs.getInt(USUARIO.IDUSUARIO, -1));		
		userPrefs.setReseteado(wePrefs.getString(USUARIO.RESETEADO, null));
		userPrefs.setUserPermanente(wePrefs.getBoolean(USUARIO.PERMANENTE, false));
	}

	public void loadPropietario()
	{
		userPrefs.setIdPropietario(wePrefs.getInt(PROPIETARIO.IDPROPIETARIO, 0));
		userPrefs.setPropietarioPermanente(wePrefs.getBoolean(PROPIETARIO.PERMANENTE, false));
	}

	
	/**
	 * Copies the user fields into memory only; nothing is written to storage, and the next
	 * loadUser overwrites them.
	 */
	public void updateUser(Preferencias nuevo)
	{
		userPrefs.setUsuario(nuevo.getUsuario());
		userPrefs.setClave(nuevo.getClave());
		userPrefs.setCorreo(nuevo.getCorreo());
		userPrefs.setIdUsuario(nuevo.getIdUsuario());		
		userPrefs.setReseteado(nuevo.getReseteado());
		userPrefs.setUserPermanente(nuevo.isUserPermanente());
	}

	/**
	 * Persists the user together with the login hash; userPrefs is not refreshed until the next
	 * loadUser.
	 */
	public void updateUser(Usuario u)
	{
		SharedPreferences.Editor editor=wePrefs.edit();
		
		editor.putInt(USUARIO.IDUSUARIO, u.getIdUsuario());
		editor.putString(USUARIO.USUARIO, u.getUsuario());
		editor.putString(USUARIO.CLAVE, u.getClave());
		editor.putString(USUARIO.CORREO, u.getCorreo());
		
		editor.putString(USUARIO.RESETEADO, u.getReseteado());
		editor.putBoolean(USUARIO.PERMANENTE, u.isPermanente());
		
		editor.putString(USUARIO.LOGIN_HASH, u.getLoginHash());
			
		editor.commit();
	}

	public void updatePropietario(PropietarioInfo pi)
	{
		SharedPreferences.Editor editor=wePrefs.edit();
		editor.putInt(PROPIETARIO.IDPROPIETARIO, pi.getPropietario_id());
		editor.putBoolean(PROPIETARIO.PERMANENTE, pi.isPermanente());
		
		editor.commit();
	}
	
	public static final class SESION  
	{
		public static final String FIELD="sesion_fld";
		public static final String VALUE="sesion_val";
	}

	public static final class USUARIO  
	{
		public static final String IDUSUARIO="id";
		public static final String CLAVE="clave";
		public static final String USUARIO="usuario";
		public static final String CORREO="correo";
		public static final String RESETEADO="reseteado";
		public static final String PERMANENTE="permanenteU";
		public static final String LOGIN_HASH="loginhash";
		public static final String APP="app";
    }

	public static final class PROPIETARIO  
	{
		public static final String PERMANENTE="permanenteP";
		public static final String IDPROPIETARIO="propietario_id";
		public static final String RUT="rut";
		public static final String USUARIO_EB="user_web";
		
	}

	/**
	 * Reloads before copying, so the result reflects the last committed updatePropietario, with id
	 * 0 when none was stored.
	 */
	public PropietarioInfo getPropietario()
	{
		PropietarioInfo pi=new PropietarioInfo();
		pi.setCached(true);
		loadPropietario();
		pi.setPropietario_id(userPrefs.getIdPropietario());
		pi.setPermanente(userPrefs.isPropietarioPermanente());
		
		return pi;
	}
	
	/**
	 * Returns null unless the stored permanenteU flag is true; for example, after updateUser with
	 * a Usuario whose isPermanente() is false, this returns null even though the other fields were
	 * saved.
	 */
	public Usuario getUsuario()
	{
		Usuario u=null;
		loadUser();
		if (userPrefs.isUserPermanente())
		{
			u=new Usuario();
			u.setCached(true);
			u.setIdUsuario(userPrefs.getIdUsuario());
			u.setUsuario(userPrefs.getUsuario());
			u.setClave(userPrefs.getClave());
			u.setCorreo(userPrefs.getCorreo());
			u.setReseteado(userPrefs.getReseteado());
			u.setPermanente(userPrefs.isUserPermanente());
		}
		return u;
	}

	/**
	 * Persists the owner through updatePropietario and hands back the same object.
	 */
	public PropietarioInfo setPropietario(PropietarioInfo pi)
	{
		updatePropietario(pi);
		return pi;
	}
}
