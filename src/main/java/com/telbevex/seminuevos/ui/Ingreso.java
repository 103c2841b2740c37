/*
 * Login screen that also gates registration behind acceptance of the terms. Iniciar calls
 * doValidar, which requires both fields to be non-empty before LoginDo runs. LoginDo authenticates
 * in the background and, on success, fetches the owner info and stores both user and owner in
 * SemiNuevoApp, passing along the checkbox state. On success the activity finishes with RESULT_OK;
 * on failure a toast is shown. Registering first opens Condiciones for a result unless
 * SharedPreferences already record acceptance, and a back press returns RESULT_CANCELED.
 */
package com.telbevex.seminuevos.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.telbevex.seminuevo.R;
import com.telbevex.seminuevo.app.SemiNuevoApp;
import com.telbevex.seminuevos.core.PropietarioInfo;
import com.telbevex.seminuevos.core.Usuario;

import java.lang.ref.WeakReference;

public class Ingreso extends SemiNuevosActivity {


	int accionDeEntrada = 0;
	
	Button btnIniciarSesion;
	CheckBox chbRecordar;
	TextView edtUsuario;
	TextView edtClave;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_ingreso);
		
		btnIniciarSesion = (Button) findViewById(R.id.btnIniciar);
		chbRecordar = (CheckBox) findViewById(R.id.chbRecordar);
		edtUsuario = (TextView) findViewById(R.id.edtUsuario);
		edtClave = (TextView) findViewById(R.id.edtClave);
		
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.gral, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed without doing anything.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	
	void doValidar() {
        // Looks up the same two views held in edtUsuario and edtClave.
        TextView txtUsuario = (TextView) findViewById( R.id.edtUsuario );
        TextView txtClave = (TextView) findViewById( R.id.edtClave );
		// Both fields must have text: with an empty password only the toast appears and no task
		// starts.
		if ( txtUsuario.getText().toString().length() > 0 
				&& txtClave.getText().toString().length() > 0 ) {
			doLogin( txtUsuario.getText().toString(), txtClave.getText().toString() );
		} else {
			Toast.makeText(this, R.string.MSG_USERPASS_REQUIRED, Toast.LENGTH_LONG).show();
		}
	}

	
    public void doLogin( String id, String clave ) {
    	LoginDo servicio = new LoginDo( this );
    	// The order matters: LoginDo reads the id as s[0] and the password as s[1].
    	servicio.execute( new String[] { id, clave } );
    }    
	

	
    private Usuario getUserLogin( String u, String c ) {
    	// Called from LoginDo.doInBackground, so the network work runs off the UI thread.
    	Usuario usuario = SemiNuevoApp.getUsuarios().doLogin(u, c);
    	return( usuario );
    }
    
    
    public void doIniciarSesion( View v ) {
    	doValidar();
    }    
    
    
    public void doRegistrarse( View v ) {
    	// se usan preferences para guardar si el usuario aceptó las condiciones.
    	String aceptado = getAceptacion( this );
    	// An empty value (nothing stored yet) or "n" in any case means the terms are still
    	// pending; storeAceptacion only ever writes "s".
    	if ( aceptado.isEmpty() || aceptado.compareToIgnoreCase("n") == 0 ) {
    		Intent intent = new Intent(this, Condiciones.class);
    		// The answer comes back in onActivityResult under ACCION_CONDICIONES.
    		startActivityForResult( intent, ACCION_CONDICIONES );
    	} else {
	    	Intent intent = new Intent(this, Registrarse.class);
	    	startActivity( intent );
    	}
    }
    
    
    
    public void doOlvidaste( View v ) {
		Intent intent = new Intent(this, Reiniciar.class);
		startActivity(intent);
    }
    
     
    
    
    void doLoginCorrecto() {
		Intent intent = new Intent();
		setResult( RESULT_OK, intent );
		finish();
    }
    
    
    /**
     * Only sets the result without finishing; onBackPressed finishes through super.
     */
    void doLoginIncorrecto() {
		Intent intent = new Intent();
		setResult( RESULT_CANCELED, intent );
    }
    

    @Override
    public void onBackPressed() {
    	// The result is set before super finishes the activity, so the caller receives
    	// RESULT_CANCELED.
    	doLoginIncorrecto();
    	super.onBackPressed();
    }
            
	
	public static class PlaceholderFragment extends Fragment {

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.f_ingreso, container, false);
			return rootView;
		}
	}

    
    public class LoginDo extends AsyncTask<String, Void, Usuario> { 

    	/**
    	 * Non-cancelable, so the user cannot act on the form while the login runs.
    	 */
    	private final ProgressDialog dialog = new ProgressDialog(Ingreso.this);
    	
    	WeakReference<Ingreso> contexto;

    	public LoginDo( Ingreso activity ) {
            contexto = new WeakReference<Ingreso>( activity );
    	}
    	
        @Override
        protected void onPreExecute() {
            CharSequence contentTitle = getString(R.string.ACCION_DO_INICIANDO_SESION);
            dialog.setMessage(contentTitle);
            dialog.setCancelable(false);
            dialog.show();          
        }
    	
        
        @Override
        protected Usuario doInBackground(String... s) {
        	Ingreso activity = contexto.get();
        	Usuario usuario = null;
        	try {
                String id = s[0];
                String clave = s[1];
                usuario = activity.getUserLogin( id, clave );
                if ( usuario != null ) {
                	PropietarioInfo pi = null;
                	// Owner info is fetched only after a successful login, and user and owner are
                	// both stored with the same checkbox state.
                	pi = SemiNuevoApp.getPropietarios().doObtener( usuario );
        	        SemiNuevoApp.setUsuario( usuario, activity.chbRecordar.isChecked() );
        	        SemiNuevoApp.setPropietario( pi, activity.chbRecordar.isChecked() );
        		}
        	} catch ( Exception e ) {
    			// A failure counts as a failed login; the user the app already held is not returned.
    			Log.e("ams.seminuevo", String.valueOf( e.getMessage() ) );
    			usuario = null;
    		}
        	// Only this login's own result counts, so a user set in an earlier session is no success.
        	return( usuario );
        }

        @Override
        protected void onPostExecute( Usuario usuario ) {
        	Ingreso activity = contexto.get();
            // Skips the UI work when the activity is gone, finishing or destroyed (rotated: its
            // window, and the dialog's, are gone).
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed() ) {
            	dialog.dismiss();
                if ( usuario != null ) {
                     // Calls the outer Ingreso, which returns RESULT_OK and finishes.
                     doLoginCorrecto();
                }
                else {
                	Toast.makeText(activity, R.string.MSG_ERROR_SESION, Toast.LENGTH_LONG).show();
                }
            }
        }
        
    }
    

	// se agrega el manejo de preferences para guardar la aceptación de las condiciones.
	private void storeAceptacion( Context context ){
	    // commit writes synchronously, so the value is in place when onActivityResult calls
	    // doRegistrarse again.
	    final SharedPreferences prefs = getAceptacionPreferences( context );
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putString("CONDICIONES_ACEPTADAS", "s");
	    editor.commit();
	}


	private String getAceptacion( Context context ){
	    final SharedPreferences prefs = getAceptacionPreferences( context );
	    String registrationId = prefs.getString("CONDICIONES_ACEPTADAS", "");
	    return registrationId;
	}


	private SharedPreferences getAceptacionPreferences( Context context ){
	    // The file is named after the Acciones class, so any code that opens that same name shares
	    // the CONDICIONES_ACEPTADAS key.
	    return getSharedPreferences( Acciones.class.getSimpleName(), Context.MODE_PRIVATE );
	}
	

	/**
	 * Request code that identifies the terms screen's answer in onActivityResult.
	 */
	public static final int ACCION_CONDICIONES = 9105;

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data ) {
	    super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from Condiciones stores "s" and re-runs doRegistrarse, which now opens
		// Registrarse; a decline stores nothing, so the next attempt shows the terms again.
		if ( ACCION_CONDICIONES == requestCode ) {
			if ( RESULT_OK == resultCode) {
				storeAceptacion( this );
				doRegistrarse( null );
			}
		}
	}

	
}
