/*
 * Shows the stored owner's first and last names. A background task loads them when the screen
 * opens, and loads them again when the edit screen returns with its update flag set. The task
 * clears the cached owner and reads the stored user. If that user has a non-empty name, it fetches
 * the owner info through the owners store and caches it with the user's permanence flag. The names
 * are then read back from the app-wide cache. The menu offers going back and, after confirmation,
 * logging out, and the View handlers open help, about, profile editing and published vehicles.
 */
package com.telbevex.seminuevos.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbevex.seminuevo.R;
import com.telbevex.seminuevo.app.SemiNuevoApp;
import com.telbevex.seminuevos.core.PropietarioInfo;
import com.telbevex.seminuevos.core.Usuario;

import java.lang.ref.WeakReference;

public class Perfil extends SemiNuevosActivity {
	
	Button btnModificar;
	Button btnVehiculos;
	TextView txtNombres;
	TextView txtApellidos;
	ImageView imgPerfil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_perfil);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		btnModificar = (Button) this.findViewById(R.id.btnModificar);
		btnVehiculos = (Button) this.findViewById(R.id.btnVehiculos);
		txtNombres = (TextView) this.findViewById(R.id.txtNombres);
		txtApellidos = (TextView) this.findViewById(R.id.txtApellidos);
		imgPerfil = (ImageView) this.findViewById(R.id.imgvwPerfil);
		
		doLoadPropietario();

	}
	
	/**
	 * Reads the app-wide cached owner rather than the task's result, and blanks both fields when
	 * nothing is cached.
	 */
	void doFillData(){
		if (SemiNuevoApp.getPropietario() != null) {
			txtNombres.setText(SemiNuevoApp.getPropietario().getNombres());
			txtApellidos.setText(SemiNuevoApp.getPropietario().getApellidos());
		} else {
			txtNombres.setText("");
			txtApellidos.setText("");
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.perfil, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			break;
		case R.id.action_desloguear:
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.CERRARSESION_MSG)
				.setTitle(R.string.CERRARSESION_TITLE)
				.setPositiveButton(R.string.RESPUESTA_SI, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   // Deletes the stored data first and then closes this screen.
			        	   SemiNuevoApp.deleteData();
			        	   Perfil.this.finish();
			           }
			       })
				.setNegativeButton(R.string.RESPUESTA_NO, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			           }
			       }
					);

			builder.show();
			
			break;
		default:
			break;
		}

		// Both handled cases only break out of the switch, so they also reach the superclass call.
		return super.onOptionsItemSelected(item);
	}
	
	public void doAyuda(View v) {
		Intent i = new Intent(this, Ayuda.class);
		startActivity(i);
	}
	
	// métodos de los botones de la pantalla
	public void doModificar(View v) {
		Intent i = new Intent(this, PerfilModificar.class);
		// Only the returned extras are checked in onActivityResult, so request code 0 and the
		// result code are never compared.
		startActivityForResult(i, 0);
	}
	
	public void doAcercaDe(View v){
		Intent i = new Intent(this, AcercaDe.class);
		startActivity(i);
	}
	
	public void doVehiculos(View v){
		Intent i = new Intent(this, Publicadas.class);
		startActivity(i);
	}
	
	void doLoadPropietario(){
		DownParametros d = new DownParametros(this);
		d.execute("");
	}
	
	/**
	 * Returns the fetched owner info, or null when there is no stored user or the user name is
	 * empty.
	 */
	public class DownParametros extends AsyncTask<String, Void, PropietarioInfo> {

		WeakReference<Perfil> contexto;
		/**
		 * Tied to the Perfil that created the task. It is shown non-cancelable in onPreExecute, so
		 * the screen stays blocked until onPostExecute dismisses it.
		 */
		private final ProgressDialog dialog = new ProgressDialog(Perfil.this);		
		
		public DownParametros(Perfil a) {
			this.contexto = new WeakReference<Perfil>(a);
		}

		@Override
		protected void onPreExecute() {
			CharSequence contentTitle=getString(R.string.ACCION_PERFIL_GET);
			
			dialog.setMessage(contentTitle);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected PropietarioInfo doInBackground(String... params) {
			
			Log.i("ams.seminuevo","doInBackground loadPropietario");
			Perfil a = this.contexto.get();
			
			PropietarioInfo pi = null;
			
			{			
				// elimina los datos almacenados del usuario
				// se cargarán para poder trabajar en offline
				SemiNuevoApp.clearPropietario();
				
				// cargar los datos del usuario que existan en el dispositivo
				Usuario u = SemiNuevoApp.getUsuario();
				// The cached owner was already cleared, so with no usable user the cache stays
				// empty and the task returns null.
				if (u != null) {
					if (u.getUsuario() != null && u.getUsuario().length() > 0) {
						pi = SemiNuevoApp.getPropietarios().doObtener(
								u);
						
						SemiNuevoApp.setPropietario(pi,u.isPermanente());
					}

				}				
			}		
			
			return pi;
			
		}

		@Override
		protected void onPostExecute(PropietarioInfo result) {
			Log.i("ams.seminuevo","onPostExecute");
			Perfil a = this.contexto.get();
			// A destroyed (rotated) screen has no window left for the dialog.
			if ( a != null && !a.isFinishing() && !a.isDestroyed()){
				dialog.dismiss();
				// With a null result the name fields keep whatever text they showed before.
				if (result != null ){
					doFillData();
				}
			}
			
		}

	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// si el perfil fue actualizado, vuelve a cargar los datos del propietario
		if ( data != null){
			Bundle b = data.getExtras();
			Boolean hasVariable = false;
			if ( b != null ){
				
				// getBoolean yields false when the key is absent, so the reload runs only if the
				// edit screen explicitly put true under this key.
				hasVariable = b.getBoolean("RETURN_FROM_UPDATED_PROFILE");
				if (hasVariable != null && hasVariable) {
					doLoadPropietario();
				}
				
			}
		}
		
		
	};	
		
}
