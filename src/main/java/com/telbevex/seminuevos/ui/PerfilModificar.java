/*
 * Lets the signed-in user change one of three things: personal data with address, e-mail, or
 * password. A radio group picks the mode, and each mode shows or hides table rows. On creation the
 * views are wired, data mode is applied, the region spinner is filled from the app-wide lists, and
 * a background download of the owner's address starts. When that download finishes, the fields are
 * filled, the region and comuna are selected, and only then is saving enabled. Saving validates
 * the current mode, packs a Usuario and a PropietarioDir into a Registro, and sends it with
 * RegistroUser. On success the result dialog finishes the screen with a result flag.
 */
package com.telbevex.seminuevos.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.Toast;

import com.telbevex.seminuevo.R;
import com.telbevex.seminuevo.app.SemiNuevoApp;
import com.telbevex.seminuevos.core.Comuna;
import com.telbevex.seminuevos.core.PropietarioDir;
import com.telbevex.seminuevos.core.PropietarioInfo;
import com.telbevex.seminuevos.core.Region;
import com.telbevex.seminuevos.core.Usuario;
import com.telbevex.seminuevos.data.USUARIOS;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Actualizar perfil de usuario
 */
public class PerfilModificar extends SemiNuevosActivity
		                     implements AdapterView.OnItemSelectedListener{

	/**
	 * Text inputs read by doActualizar; doFillData fills the personal ones and doLlenarDireccion
	 * the address ones.
	 */
	EditText edtRut, edtUsuario, edtPass1, edtPass2,
	         edtCorreo, edtTelefono, edtNombres, edtApellidos,
	         edtCalle, edtNro, edtEstacionamiento, edtLat, edtLon;

	Spinner spnRegion;
	ProgressBar pbDir;
	AutoCompleteTextView actvComunas;
	/**
	 * Comunas of the region currently in the spinner; doLimpiarComunas rebuilds it on each region
	 * change and getSelectedComuna searches it.
	 */
	ArrayList<Comuna> listaComunas;
	/**
	 * Owner address set by DownDireccion on its background thread; doLlenarDireccion,
	 * doSelectRegion and doLimpiarComunas read it later on the UI thread.
	 */
	PropietarioDir direccion;
	
	/**
	 * Start at -1 and are set to spinner and comuna positions by doSelectRegion.
	 */
	int selectedRegionPos = -1, selectedComunaPos = -1;
	RadioGroup rgModificaciones;
	RadioButton rbDatos, rbCorreo, rbClave;
	Button btnGuardar;
	
	TableRow trPass, trPassC, trCorreo;
	Usuario actual;
	
	/**
	 * Row lists for doCambiarControles, where a positive row id is shown and a negated one hidden;
	 * data mode shows names, RUT, phone and address rows and hides both password rows and the
	 * e-mail row.
	 */
	int[] controlesDatos = {
			-R.id.tblrPass, -R.id.tblrPassC, R.id.tblrNombres, R.id.tblrApellidos, R.id.tblrRUT,
			-R.id.tblrCorreo, R.id.tblrTelefono,
			R.id.tblrDireccion, R.id.tblrCalle, R.id.tblrNro, R.id.tblrRegion, R.id.tblrComuna
	};

	/**
	 * E-mail mode shows only the first password row and the e-mail row.
	 */
	int[] controlesCorreo = {
			R.id.tblrPass, -R.id.tblrPassC,-R.id.tblrNombres, -R.id.tblrApellidos, -R.id.tblrRUT,
			R.id.tblrCorreo, -R.id.tblrTelefono,
			-R.id.tblrDireccion, -R.id.tblrCalle, -R.id.tblrNro, -R.id.tblrRegion, -R.id.tblrComuna
	};

	
	/**
	 * Password mode shows only the two password rows.
	 */
	int[] controlesPass = {
			R.id.tblrPass, R.id.tblrPassC,-R.id.tblrNombres, -R.id.tblrApellidos, -R.id.tblrRUT,
			-R.id.tblrCorreo, -R.id.tblrTelefono,
			-R.id.tblrDireccion, -R.id.tblrCalle, -R.id.tblrNro, -R.id.tblrRegion, -R.id.tblrComuna
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_perfil_modificar);

		edtRut = (EditText)findViewById(R.id.edtRUT);
		edtUsuario = (EditText)findViewById(R.id.edtUsuario);
		edtPass1 = (EditText)findViewById(R.id.edtClave);
		edtPass2 = (EditText)findViewById(R.id.edtConfirmar);
		edtCorreo = (EditText)findViewById(R.id.edtCorreo);
		edtTelefono = (EditText)findViewById(R.id.edtTelefono);
		edtNombres = (EditText)findViewById(R.id.edtNombres);
		edtApellidos = (EditText)findViewById(R.id.edtApellidos);

		pbDir = (ProgressBar)findViewById(R.id.pbDir);
		edtCalle = (EditText)findViewById(R.id.edtCalle); // el actvComunas se toma del combo
		edtNro = (EditText)findViewById(R.id.edtNumero);
		edtEstacionamiento = (EditText)findViewById(R.id.edtEstacionamiento);
		edtLat = (EditText)findViewById(R.id.edtLatitud);
		edtLon = (EditText)findViewById(R.id.edtLongitud);

		rgModificaciones = (RadioGroup)findViewById(R.id.rgModificaciones);
		rbDatos = (RadioButton)findViewById(R.id.rbDatos);
		rbCorreo = (RadioButton)findViewById(R.id.rbCorreo);
		rbClave = (RadioButton)findViewById(R.id.rbClave);

		trPass = (TableRow)findViewById(R.id.tblrPass);
		trPass = (TableRow)findViewById(R.id.tblrPassC);
		trPass = (TableRow)findViewById(R.id.tblrCorreo);

		btnGuardar = (Button)findViewById(R.id.btnGuardar);

		spnRegion = (Spinner)findViewById(R.id.spnRegion);
		spnRegion.setOnItemSelectedListener(this);

		actvComunas =(AutoCompleteTextView) findViewById(R.id.actvComunas);
		actvComunas.setThreshold(1);

		// Starts in data mode; its rows are applied directly below through doSoloDatos(null),
		// since the view argument is unused.
		rgModificaciones.setVisibility(View.VISIBLE);
		rbDatos.setChecked(true);
		
		// Saving stays off until doSelectRegion runs at the end of the address download, so
		// neither the button nor the menu can submit half-filled fields.
		btnGuardar.setEnabled(false);
		edtRut.requestFocus();
		
		// Datos del usuario
		doSoloDatos(null);
		
		// Regiones y comunas
		doLimpiarRegiones();
		
		// Bajar dirección
		doGetDireccion();
	} // onCreate
	
	
	/**
	 * Rellenar datos al iniciar
	 */
	void doFillData() {

		// Fills only when an owner exists; username and e-mail come from the app-wide user, the
		// rest from the owner.
		if (SemiNuevoApp.getPropietario() != null) {
			// cliente simple
			
			edtRut.setText(SemiNuevoApp.getPropietario().getRut());
			edtUsuario.setText(SemiNuevoApp.getUsuario().getUsuario());
			edtCorreo.setText(SemiNuevoApp.getUsuario().getCorreo());
			edtTelefono.setText(SemiNuevoApp.getPropietario().getTelefono());
			edtNombres.setText(SemiNuevoApp.getPropietario().getNombres());
			edtApellidos.setText(SemiNuevoApp.getPropietario().getApellidos());								
		}
	} // doFillData
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.perfil_modificar, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean s = true;
		
		int id = item.getItemId();

		// The menu save obeys the button's enabled state, so it also waits for the address
		// download.
		if (id == R.id.action_guardar) {
			if (btnGuardar.isEnabled()) 
				doActualizar();
		} else {
			s = super.onOptionsItemSelected(item);
		}
		return s;
	}

	public void doGuardar (View v) {
		doActualizar();
	} // doGuardar
	
	/**
	 * Llenar regiones
	 */
	void doLimpiarRegiones() {
		// The adapter uses the app-wide region list itself; getRegionSeleccionada and doActualizar
		// index that same list by spinner position, so the two must stay the same list.
		if (SemiNuevoApp.getRegiones() != null) {
			ArrayAdapter<Region> aaRegiones =
					new ArrayAdapter<Region>(this, 
												 android.R.layout.simple_dropdown_item_1line,
												 SemiNuevoApp.getRegiones());
			spnRegion.setAdapter(aaRegiones);
			aaRegiones.notifyDataSetChanged();
		}
	} // doLimpiarRegiones
	
	
	/**
	 * Rellenar comunas. Tiene que filtrar por región que se especifica en la edición
	 */
	void doLimpiarComunas(int idRegion) {
		// With no comunas loaded, or region id 0 (no selection), the previous adapter and list are
		// left in place.
		if (SemiNuevoApp.getComunas() == null) return;
		if (idRegion == 0) return;
		
		// Filtro las comunas por región.
		listaComunas = new ArrayList<Comuna>();
		for (Comuna c: SemiNuevoApp.getComunas()) {
			if (c.getRegionId() == idRegion) {
				listaComunas.add(c);
			}
		} // for
		
		ArrayAdapter<Comuna> aaComunas;
		aaComunas =
				new ArrayAdapter<Comuna>(this, 
						android.R.layout.simple_dropdown_item_1line,
						listaComunas);
		actvComunas.setAdapter(aaComunas);
		aaComunas.notifyDataSetChanged();
		
		// Cuando se muestre por primera vez el combo muestro la comuna seleccionada solo si corresponde a la misma región
		if (direccion != null) {
			for (Comuna c: listaComunas) {
				if (c.getComunaId()==direccion.getComunaId()) {
					if (c.getRegionId() == idRegion) {
						actvComunas.setText( c.getNombre());
						break;
					}
				}
			} // for
		}
	} // doLimpiarComunas
	
	
	/**
	 * Obtener la comuna seleccionada desde el texbox. Retorna null si dicha búsqueda no tiene resultado
	 */
	Comuna getSelectedComuna() {
		Comuna c = null;
		
		// Exact, case-sensitive comparison with the typed or picked text; a name with a trailing
		// space matches nothing and returns null, which doActualizar reports as
		// PERFIL_ERROR_COMUNA.
		String comunaTxt = actvComunas.getEditableText().toString();
		for (Comuna i : listaComunas){
			if (i!=null)
				if (i.getNombre() != null)
					if (i.getNombre().compareTo(comunaTxt) == 0) {
						c = i;
						break;
					}
		}
		return c;
	}
	
	
	/**
	 * Se escoge una región. Cambiar las comunas correspondientes
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
		Spinner spn = (Spinner) parent;
		
		// Clears the comuna text before refiltering, so a comuna from the previous region is not
		// kept; doLimpiarComunas may then put back the saved one.
		if (spn == spnRegion) {
			actvComunas.setText("");
			int region_id = getRegionSeleccionada();
			doLimpiarComunas(region_id);
		}
	} // onItemSelected
	
	
	/**
	 * Obtener el ID de la región seleccionada en el spinner (0 si no hay selección)
	 */
	int getRegionSeleccionada() {
		Region r;
		int id=0;
		
		// The spinner position maps straight to an index in the app-wide region list, because the
		// adapter was built on that list.
		int m = spnRegion.getSelectedItemPosition();
		
		if (m!=Spinner.INVALID_POSITION) {
			r = SemiNuevoApp.getRegiones().get(m);
			id = r.getRegionId();
		}
		return id;
	} // getRegionSeleccionada		 

	
	/**
	 * El spinner con las regiones no presenta ninguna selección.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	
	/**
	 * Marcar la región seleccionada en el combo.
	 */
	void doSelectRegion() {
		Region r = null;
		
		// Falls back to the first region when there is no address or no region matches its id.
		selectedRegionPos=0;
		selectedComunaPos=0;
		
		if (direccion != null)
			if (SemiNuevoApp.getRegiones() != null) {
				for (int i=0; i< SemiNuevoApp.getRegiones().size(); i++) {
					r =  SemiNuevoApp.getRegiones().get(i);
					if (r.getRegionId() == direccion.getRegionId()) {
						selectedRegionPos = i;
						break;
					}
				} // for
			}
		
		// Changing the selection lets onItemSelected clear and refilter the comunas for the region
		// found.
		spnRegion.setSelection(selectedRegionPos);
		
		// Aparte, seleccionar la comuna
		if (direccion != null) {
			// Sets the comuna text from the current filtered list when both the comuna id and the
			// region match the saved address.
			for (Comuna c: listaComunas) {
				if (c.getComunaId()==direccion.getComunaId()) {
					if (c.getRegionId() == r.getRegionId()) {
						actvComunas.setText( c.getNombre());
						break;
					}
				}
			} // for
		}
		
		// Habilitar el guardar luego de cargados los datos por última vez
		btnGuardar.setEnabled(true);

	} // doSelectRegion
	

	/**
	 * Copies the downloaded address into the fields, skipping null parts; a street number of 0
	 * counts as absent and leaves the number field blank.
	 */
	void doLlenarDireccion() {
		if (direccion != null) {
			if (direccion.getCalle() != null)
				edtCalle.setText(direccion.getCalle());
			if (direccion.getNro() != 0)
				edtNro.setText(""+direccion.getNro());
			if (direccion.getEstacionamiento() != null)
				edtEstacionamiento.setText(direccion.getEstacionamiento());
			if (direccion.getLat() != null)
				edtLat.setText(direccion.getLat());
			if (direccion.getLon() != null)
				edtLon.setText(direccion.getLon());
		}
		// Runs with or without an address (none arrived, or its download failed): it is the only
		// path that enables saving, and the e-mail and password modes need no address.
		doSelectRegion();
	} // doLlenarDireccion

	
	/**
	 * Reads every field whatever the mode, checks only the fields of the checked mode, and submits
	 * only when canUpdate stays true, showing one toast per failed check.
	 */
	void doActualizar() {
		String 	rut, nombres, apellidos, usuario, pass1, pass2, correo, 
				telefono, calle, nro, estacionamiento;

		Region region;
		Comuna comuna;
		
		// Estos datos permanecen (valen igual)
		rut = edtRut.getText().toString();
		nombres = edtNombres.getText().toString();
		apellidos = edtApellidos.getText().toString();
		usuario = edtUsuario.getText().toString();
		pass1 = edtPass1.getText().toString();
		pass2 = edtPass2.getText().toString();
		correo = edtCorreo.getText().toString();
		telefono = edtTelefono.getText().toString();
		calle = edtCalle.getText().toString();
		nro = edtNro.getText().toString();
		estacionamiento = edtEstacionamiento.getText().toString();

		// Region and comuna are looked up in every mode, although only data mode uses them.
		int  selRegion = spnRegion.getSelectedItemPosition();
		region = SemiNuevoApp.getRegiones().get(selRegion);

		comuna = getSelectedComuna();
		
		boolean canUpdate=true;

		// Actualización de datos
		if (rbDatos.isChecked()) {
			// Data mode needs every field non-empty and a number of 1 to 9 digits; nine digits at
			// most (999999999) stay below Integer.MAX_VALUE, so parseInt later cannot overflow. A
			// missing comuna gets its own message.
			if (usuario == null || usuario.length() == 0
					|| rut == null || rut.length() == 0
					|| nombres == null || nombres.length() == 0
					|| apellidos == null || apellidos.length() == 0
					|| telefono == null || telefono.length() == 0
					|| calle == null || calle.length() == 0
					|| nro == null || !nro.matches("[0-9]{1,9}")
					|| comuna == null
				) {
				canUpdate = false;
				if (comuna == null)
					Toast.makeText(this, R.string.PERFIL_ERROR_COMUNA, Toast.LENGTH_LONG).show();
				else
					Toast.makeText(this, R.string.PERFIL_ERROR_ALL_YOUR_FIELDS_ARE_BELONG_TO_US, Toast.LENGTH_LONG).show();
			} else {
				// Validar rut (debe tener guion y un dígito verificador de a lo más un carácter)
				int posGuion, p;
				int largoDV;
				// RUT needs a dash followed by at most one character: "12345678-9" gives dash at
				// 8, p 9, length after dash 1, accepted; "1234-56" gives 2 and is rejected;
				// "123456789" has no dash; "12345678-" gives 0 and passes.
				posGuion = rut.indexOf("-");
				p = posGuion + 1;
				largoDV = rut.length() - p;
				if (posGuion == -1 || largoDV > 1) {
					// error
					canUpdate = false;
					Toast.makeText(this, R.string.PERFIL_ERROR_RUT, Toast.LENGTH_LONG).show();
				} else {
					// Revisar teléfono solo si el rut está ok
					if (telefono.length() < 9) {
						canUpdate = false;
						Toast.makeText(this, R.string.PERFIL_ERROR_FONO, Toast.LENGTH_LONG).show();						
					}
				}
			}

		// Actualización de correo
		} else if (rbCorreo.isChecked()) {
			// A null original e-mail becomes "" so the case-insensitive comparison works; a new
			// e-mail differing only in letter case counts as unchanged.
			String cOrig = SemiNuevoApp.getUsuario().getCorreo();
			if (cOrig == null) cOrig = "";
			// An empty password is reported before the e-mail check, so with both missing the
			// password message is the one shown.
			if (pass1!=null &&pass1.length() == 0) {
				canUpdate = false;
				Toast.makeText(this, R.string.PERFIL_ERROR_PASS_REQUIRED, Toast.LENGTH_LONG).show();
			} else if (correo == null || correo.length() == 0 || correo.compareToIgnoreCase(cOrig)==0) {
				canUpdate = false;
				Toast.makeText(this, R.string.PERFIL_ERROR_CORREO_UNCHANGEDEMPTY, Toast.LENGTH_LONG).show();
			} else if (pass1 == null || pass1.length() == 0) {
				canUpdate = false;
				Toast.makeText(this, R.string.PERFIL_ERROR_PASS_REQUIRED, Toast.LENGTH_LONG).show();
			} else
				canUpdate = true;
			
		// Actualización de clave
		} else if (rbClave.isChecked()) {
			// Both passwords must be non-null and non-blank after trimming, then equal untrimmed;
			// "abc " and "abc" fail as not matching.
			canUpdate = (pass1 != null && pass2 != null);
			if (canUpdate) {
				canUpdate = (pass1.trim().length() > 0) && (pass2.trim().length() > 0);
				if (canUpdate) {
					canUpdate = (pass1.compareTo(pass2) == 0);
					if (!canUpdate) Toast.makeText(this, R.string.PERFIL_ERROR_PASS_NOTMATCH, Toast.LENGTH_LONG).show();
				} else Toast.makeText(this, R.string.PERFIL_ERROR_PASS_NOTEMPTY, Toast.LENGTH_LONG).show();
			} else  Toast.makeText(this, R.string.PERFIL_ERROR_PASS_NOTEMPTY, Toast.LENGTH_LONG).show();
		}
	
		// Enviar la actualización si se tiene todo en orden
		if (canUpdate) {
			// The username is always sent; other fields are set only for the checked mode, and pd
			// is filled only in data mode.
			Usuario u;
			PropietarioDir pd;
			
			u = new Usuario();
			pd = new PropietarioDir();

			u.setUsuario(usuario);

			if (rbDatos.isChecked()) {
				u.setNombre(nombres);
				u.setApellido(apellidos);
				u.setRut(rut);
				u.setTelefono(telefono);
				
				pd = new PropietarioDir();
				pd.setCalle(calle);
				// Cannot throw, because nro already matched 1 to 9 digits.
				pd.setNro(Integer.parseInt(nro));
				pd.setEstacionamiento(estacionamiento);
				pd.setRegionId(region.getRegionId());
				pd.setComunaId(comuna.getComunaId());
			} else if (rbCorreo.isChecked()) {
				u.setClave(pass1);
				u.setCorreo(correo);
			} else if (rbClave.isChecked()) {
				u.setClave(pass1);
			}
			
			// The three mode flags travel with the payload so RegistroUser knows which fields to
			// copy back.
			doRegistrarUsuario(u, pd, rbDatos.isChecked(), rbCorreo.isChecked(), rbClave.isChecked());
		}
		
	} // doActualizar
	
	
	/** Enviar la actualización del usuario al servidor.
	 */
	void doRegistrarUsuario(Usuario u, PropietarioDir pd, boolean datos, boolean correo, boolean clave) {
		
		// Bundles the payload and mode flags into the single parameter that RegistroUser.execute
		// takes.
		Registro r = new Registro();
		r.u = u;
		r.pd = pd;
		
		r.datos = datos;
		r.clave = clave;
		r.correo = correo;
		
		RegistroUser ru = new RegistroUser(this);
		ru.execute(r);
	} // doRegistrarUsuario

	
	/**
	 * Holder passed to RegistroUser; only one of the three flags is true for a given save.
	 */
	class Registro {
		public Usuario u;
		public PropietarioDir pd;
		public Boolean datos;
		public Boolean correo;
		public Boolean clave;
	}
	
	/** Ejecutar actualización en paralelo 
	 */
	public class RegistroUser extends AsyncTask<Registro, Void, Usuario> {
		
		/**
		 * Progress dialog tied to this activity; shown in onPreExecute and dismissed in
		 * onPostExecute.
		 */
		private final ProgressDialog dialog = new ProgressDialog(PerfilModificar.this);
		/**
		 * Holds the activity weakly, so a closed screen can be collected while the request runs.
		 */
		WeakReference<PerfilModificar> contexto;
		
		public RegistroUser(PerfilModificar activity) {
			contexto = new WeakReference<PerfilModificar>(activity);
		}
		
		@Override
		protected void onPreExecute() {
			CharSequence contentTitle = getString(R.string.ACCION_DO_ACTUALIZANDO);
			dialog.setMessage(contentTitle);
			dialog.show();
		}

		@Override
		protected Usuario doInBackground(Registro... params) {
			PerfilModificar activity = contexto.get();

			// Only the first Registro is used.
			Registro r = params[0];
			USUARIOS usuarios = new USUARIOS(activity);
			// Sends every field to USUARIOS.doActualizar; fields not set for the current mode are
			// passed as the unset getters return them.
			Usuario actualizado = usuarios.doActualizar(r.u.getUsuario(), r.u.getClave(), r.u.getCorreo(),
								   r.u.getRut(), r.u.getTelefono(), r.u.getNombre(), r.u.getApellido(),
								   r.pd.getCalle(), r.pd.getNro(), r.pd.getEstacionamiento(),
								   r.pd.getRegionId(), r.pd.getComunaId());
			// On success, copies only the changed fields into the app-wide user and saves it with
			// updateUsuario; data mode copies names and phone, not RUT or address.
			if (actualizado != null) {
				if (r.clave) {
					SemiNuevoApp.getUsuario().setClave(r.u.getClave());
					SemiNuevoApp.updateUsuario();
				} else if (r.correo) {
					SemiNuevoApp.getUsuario().setCorreo(r.u.getCorreo());
					SemiNuevoApp.updateUsuario();
				} else if (r.datos) {
					SemiNuevoApp.getUsuario().setApellido(r.u.getApellido());
					SemiNuevoApp.getUsuario().setNombre(r.u.getNombre());
					SemiNuevoApp.getUsuario().setTelefono(r.u.getTelefono());
					SemiNuevoApp.updateUsuario();
				}
			}
			
			// Null means the update failed, and doResultado then shows the failure popup.
			return actualizado;
		}
		
		@Override 
		protected void onPostExecute(Usuario actualizado) {
			PerfilModificar activity = contexto.get();

			// The dialog is dismissed while its window exists (a destroyed, rotated screen has none).
			// The result popup appears only if the activity is still running.
			if (activity != null && !activity.isDestroyed()) {
				dialog.dismiss();
				if (!activity.isFinishing())
					doResultado(actualizado);
			}
		}
	} // RegistroUser
	

	/** Mostrar si salió todo ok
	 */
	void doResultado(Usuario nuevo) {
		// Success sets debeSalir and fueActualizado, so the dialog button finishes with RESULT_OK;
		// failure clears debeSalir so the screen stays open for another attempt.
		String msg, tit;

		if (nuevo != null) {
			msg = getString(R.string.POPUP_ACTUALIZACION_MSG_EXITO);
			tit = getString(R.string.POPUP_ACTUALIZACION_TITLE_EXITO);
			debeSalir = true; fueActualizado = true;
		} else {
			msg = getString(R.string.POPUP_ACTUALIZACION_MSG_FAIL);
			tit = getString(R.string.POPUP_ACTUALIZACION_TITLE_FAIL);
			debeSalir = false;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(msg)
		.setTitle(tit)
		.setPositiveButton(R.string.RESPUESTA_ENTIENDO,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				doVolver();
			}
		});

		builder.show();
	} // doResultado
	
	
	/**
	 * Volver a la actividad anterior. Debe medir el resultado de la actualización del usuario.
	 * Cuando se ha producido una actualización exitosa se debe ordenar que el PERFIL actual se refresque.
	 */
	boolean debeSalir=true, fueActualizado = false;
	/**
	 * Does nothing when debeSalir is false; on a successful update it returns
	 * RETURN_FROM_UPDATED_PROFILE = true so the caller can refresh the profile.
	 */
	void doVolver() {
		if (debeSalir) {
			if (fueActualizado) {
				Intent result = new Intent(); result.putExtra("RETURN_FROM_UPDATED_PROFILE", true);
			    // Activity finished ok, return the data
			    setResult(RESULT_OK, result);
			    finish();
			} else {
				finish();
			}
		}
	} // doVolver
	
	
	/**
	 * Ordena la visibilidad de los controles: ID positivo se muestra, negativo se oculta
	 */
	void doCambiarControles(int[] lista) {
		TableRow tr;
		int id;
		
		for (int tblr: lista) {
			// Multiplying by the sign gives the absolute id, for example -7 × -1 = 7; the sign
			// alone decides visibility.
			id = tblr * Integer.signum(tblr);
			tr = (TableRow)findViewById(id);
			if (tblr>0)
				tr.setVisibility(View.VISIBLE);
			else
				tr.setVisibility(View.GONE);
		}
	} // doCambiarControles
	
	
	/**
	 * Cambiar a visualización del grupo "datos"
	 */
	public void doSoloDatos(View v) {
		// Each mode switch clears both password fields, so a password typed in one mode is not
		// sent in another.
		edtPass1.setText(""); edtPass2.setText("");
		doCambiarControles(controlesDatos);
	} // doSoloDatos
	
	
	/**
	 * Cambiar a visualización del grupo "correo"
	 */
	public void doSoloCorreo(View v) {
		edtPass1.setText(""); edtPass2.setText("");
		doCambiarControles(controlesCorreo);
	}

	
	/**
	 * Cambiar a visualización del grupo "clave"
	 */
	public void doSoloClave(View v) {
		edtPass1.setText(""); edtPass2.setText("");
		doCambiarControles(controlesPass);
	}	
	
	
	/***
	 * ****************************************************************************************************
	 *  
	 * Descarga de la información de dirección
	 *  
	 * ****************************************************************************************************
	 */
	 	
	void doGetDireccion() {
		// The download is keyed by the owner id from the app, so an owner must be loaded before
		// this screen opens.
		DownDireccion d = new DownDireccion(this);
		d.execute(SemiNuevoApp.getPropietario().getPropietario_id());
	}
	
	public class DownDireccion extends AsyncTask<Integer, Void, PropietarioDir> {
		WeakReference<PerfilModificar> contexto;
		
		public DownDireccion(PerfilModificar activity) {
			contexto = new WeakReference<PerfilModificar>(activity);
		}

		@Override
		protected void onPreExecute() {
			PerfilModificar activity = contexto.get();
			// Shows the address progress bar until onPostExecute hides it.
			activity.pbDir.setVisibility(View.VISIBLE);
		}

		@Override
		protected PropietarioDir doInBackground(Integer... params) {
			PerfilModificar activity = contexto.get();

			int propid = params[0];
			
			// Obtener mis datos 
			PropietarioInfo pi;
			pi = SemiNuevoApp.getPropietario();
			// When the owner info is cached, doObtener is called for the current user before the
			// address is read.
			if (pi != null) if (pi.isCached()) SemiNuevoApp.getPropietarios().doObtener(SemiNuevoApp.getUsuario());  
			
			// Written on the background thread and read on the UI thread after onPostExecute,
			// which runs once this method returns.
			activity.direccion = SemiNuevoApp.getPropietarios().getDireccion(pi);
			
			return activity.direccion;
		}

		@Override 
		protected void onPostExecute(PropietarioDir resultado) {
			PerfilModificar activity = contexto.get();
			// Hides the progress bar however the download ended.
			activity.pbDir.setVisibility(View.GONE);
			
			// doFillData runs before doLlenarDireccion, whose last step enables saving, so the
			// button turns on only after every field is filled.
			if (activity != null && !activity.isFinishing()) {
				// Rellenar aquí
				doFillData();
				doLlenarDireccion();
			}
		}
	} // DownDireccion
} // PerfilModificar
