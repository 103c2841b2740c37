/*
 * Collects a new user's account and address data, validates it, and registers it in the
 * background. onCreate wires the form, reads the registrarseEnSeminuevo extra, fills the region
 * spinner from SemiNuevoApp, and preloads the comunas of region 13. Picking a region narrows the
 * comuna autocomplete to that region's entries. doRegistrar checks the fields, builds a Usuario
 * and a PropietarioDir, and hands both to RegistroUser, which calls USUARIOS.doRegistrar.
 * doResultado then shows a dialog that closes the screen only on success.
 */
package com.telbevex.seminuevos.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.Toast;

import com.telbevex.seminuevo.R;
import com.telbevex.seminuevo.app.SemiNuevoApp;
import com.telbevex.seminuevos.core.Comuna;
import com.telbevex.seminuevos.core.PropietarioDir;
import com.telbevex.seminuevos.core.Region;
import com.telbevex.seminuevos.core.Usuario;
import com.telbevex.seminuevos.data.USUARIOS;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class Registrarse extends SemiNuevosActivity implements
		AdapterView.OnItemSelectedListener {

	/**
	 * Region id whose comunas are loaded first and whose comuna field gets a default text in
	 * doLimpiarComunas.
	 */
	static int REGION_METROPOLITANA = 13;

	Spinner spnRegion;
	AutoCompleteTextView actvComunas;

	ProgressBar pbDir;

	EditText edtRut, edtCorreo, edtTelefono, edtUsuario, edtPass1, edtPass2,
			edtNombres, edtApellidos, edtCalle, edtNro, edtEstacionamiento,
			edtLat, edtLon;

	TableRow tblrPass, tblrPassC;

	PropietarioDir direccion;

	int selectedRegionPos = -1;
	int selectedComunaPos = -1;

	ArrayList<Comuna> listaComunas;

	/**
	 * Stays 1 when the intent carries no extras, because the exception from the null bundle is
	 * swallowed; a bundle without the key yields Bundle.getInt's default of 0.
	 */
	int crearRegistro = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_perfil_modificar);

		tblrPass = (TableRow) findViewById(R.id.tblrPass);
		tblrPassC = (TableRow) findViewById(R.id.tblrPassC);

		edtRut = (EditText) findViewById(R.id.edtRUT);
		edtUsuario = (EditText) findViewById(R.id.edtUsuario);
		edtPass1 = (EditText) findViewById(R.id.edtClave);
		edtPass2 = (EditText) findViewById(R.id.edtConfirmar);
		edtCorreo = (EditText) findViewById(R.id.edtCorreo);
		edtTelefono = (EditText) findViewById(R.id.edtTelefono);
		edtNombres = (EditText) findViewById(R.id.edtNombres);
		edtApellidos = (EditText) findViewById(R.id.edtApellidos);

		pbDir = (ProgressBar) findViewById(R.id.pbDir);

		edtCalle = (EditText) findViewById(R.id.edtCalle);
		edtNro = (EditText) findViewById(R.id.edtNumero);
		edtEstacionamiento = (EditText) findViewById(R.id.edtEstacionamiento);
		edtLat = (EditText) findViewById(R.id.edtLatitud);
		edtLon = (EditText) findViewById(R.id.edtLongitud);

		spnRegion = (Spinner) findViewById(R.id.spnRegion);
		spnRegion.setOnItemSelectedListener(this);

		actvComunas = (AutoCompleteTextView) findViewById(R.id.actvComunas);
		actvComunas.setThreshold(1);

		Bundle extras = getIntent().getExtras();
		try {
			crearRegistro = extras.getInt("registrarseEnSeminuevo");
		} catch (Exception e) {

		}

		// Only the value 1 enables the username field and shows the two password rows; any other
		// value leaves the layout's defaults.
		if (crearRegistro == 1) {
			edtUsuario.setEnabled(true);
			tblrPass.setVisibility(View.VISIBLE);
			tblrPassC.setVisibility(View.VISIBLE);
		}

		doLimpiarRegiones();
		// Loads region 13's comunas before any spinner selection; onItemSelected later rebuilds
		// the list for whichever region is selected.
		doLimpiarComunas(REGION_METROPOLITANA);

		edtUsuario.requestFocus();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.publicar, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		if (item.getItemId() == R.id.action_guardar) {
			doRegistrar();
		} else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	public void doGuardar(View v) {
		doRegistrar();
	}

	void doRegistrar() {

		String rut = edtRut.getText().toString();
		String nombres = edtNombres.getText().toString();
		String apellidos = edtApellidos.getText().toString();
		String usuario = edtUsuario.getText().toString();
		// Only the passwords and the e-mail are trimmed; every other field is taken as typed.
		String pass1 = edtPass1.getText().toString().trim();
		String pass2 = edtPass2.getText().toString().trim();
		String correo = edtCorreo.getText().toString().trim();
		String telefono = edtTelefono.getText().toString();
		String calle = edtCalle.getText().toString();
		String nro = edtNro.getText().toString();
		String estac = edtEstacionamiento.getText().toString();

		int selRegion = spnRegion.getSelectedItemPosition();
		// The spinner position indexes the same region list that doLimpiarRegiones gave the
		// adapter.
		Region region = SemiNuevoApp.getRegiones().get(selRegion);
		Comuna comuna = this.getSelectedComuna();

		// The RUT must end with "-" followed by a single check digit
		int guion = rut.indexOf("-");
		// Length after the hyphen, counting the hyphen: "12345678-9" gives 10 - 8 = 2 and passes,
		// "12345678-10" gives 3 and fails, and with no hyphen guion is -1.
		int dvLen = rut.length() - guion;

		boolean correoValido = validarCorreo(correo);

		// The phone must be exactly 9 characters, and the street number 1 to 9 digits, so at most
		// 999999999 fits in an int.
		if (usuario == null || usuario.length() <= 0 || rut == null
				|| rut.length() <= 0 || nombres == null
				|| nombres.length() <= 0 || apellidos == null
				|| apellidos.length() <= 0 || correo == null
				|| correo.length() <= 0 || !correoValido || pass1 == null
				|| pass1.length() <= 0 || pass2 == null || pass2.length() <= 0
				|| telefono == null || telefono.length() != 9 || calle == null
				|| calle.length() <= 0 || nro == null || !nro.matches("[0-9]{1,9}")
				|| guion == -1 || dvLen != 2 || comuna == null) {

			// Only one message is shown, picked in order: RUT, e-mail, comuna, short phone, then a
			// generic one; for example a 10-character phone gets the generic message.
			if (guion == -1 || dvLen != 2) {
				Toast.makeText(this, R.string.PERFIL_ERROR_RUTNEEDDV,
						Toast.LENGTH_LONG).show();
			} else if (correo != null && !correoValido) {
				Toast.makeText(this, R.string.PERFIL_ERROR_CORREO_MUSTBEVALID,
						Toast.LENGTH_LONG).show();
			} else if (comuna == null) {
				Toast.makeText(this, R.string.PERFIL_ERROR_COMUNA,
						Toast.LENGTH_LONG).show();
			} else if (telefono != null && telefono.length() <= 8) {
				Toast.makeText(this, R.string.PERFIL_ERROR_FONO,
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this,
						R.string.PERFIL_ERROR_ALL_YOUR_FIELDS_ARE_BELONG_TO_US,
						Toast.LENGTH_LONG).show();
			}
		} else {
			// Passwords are compared only after every other check has passed, using exact string
			// comparison.
			if (pass1.compareTo(pass2) != 0) {
				Toast.makeText(this, R.string.PERFIL_ERROR_PASS_NOTMATCH,
						Toast.LENGTH_LONG).show();
			} else {

				Usuario u = new Usuario();
				u.setApellido(apellidos);
				u.setClave(pass1);
				u.setCorreo(correo);
				u.setNombre(nombres);
				u.setRut(rut);
				u.setTelefono(telefono);
				u.setUsuario(usuario);

				PropietarioDir pd = new PropietarioDir();

				pd.setCalle(calle);
				// Cannot throw here, because the regex above already limited nro to 1 to 9 digits.
				pd.setNro(Integer.parseInt(nro));
				pd.setEstacionamiento(estac);
				pd.setRegionId(region.getRegionId());
				pd.setComunaId(comuna.getComunaId());

				doRegistrarUsuario(u, pd);

			}
		}
	}

	/**
	 * Wraps both objects so they travel as the single AsyncTask parameter.
	 */
	class Registro {
		public Usuario u;
		public PropietarioDir pd;
	}

	void doRegistrarUsuario(final Usuario u, final PropietarioDir pd) {
		Registro r = new Registro();
		r.u = u;
		r.pd = pd;
		RegistroUser d = new RegistroUser(this);
		d.execute(r);
	}

	public class RegistroUser extends AsyncTask<Registro, Void, Usuario> {

		private final ProgressDialog dialog = new ProgressDialog(
				Registrarse.this);

		WeakReference<Registrarse> contexto;

		public RegistroUser(Registrarse activity) {
			this.contexto = new WeakReference<Registrarse>(activity);
		}

		@Override
		protected void onPreExecute() {
			CharSequence contentTitle = getString(R.string.ACCION_DO_REGISTRANDO);
			dialog.setMessage(contentTitle);
			dialog.show();
		}

		@Override
		protected Usuario doInBackground(Registro... params) {
			Registrarse activity = contexto.get();
			Registro r = params[0];
			// USUARIOS is built with the activity from the weak reference, on the background
			// thread.
			USUARIOS usuarios = new USUARIOS(activity);
			Usuario nuevo = usuarios.doRegistrar(r.u.getUsuario(),
					r.u.getClave(), r.u.getCorreo(), r.u.getRut(),
					r.u.getTelefono(), r.u.getNombre(), r.u.getApellido(),
					r.pd.getCalle(), r.pd.getNro(), r.pd.getEstacionamiento(),
					r.pd.getRegionId(), r.pd.getComunaId());

			return nuevo;
		}

		@Override
		protected void onPostExecute(Usuario nuevo) {
			Registrarse activity = contexto.get();
			// The progress dialog is dismissed while its window exists. The result is shown only if
			// the activity still exists and is not finishing; a destroyed one (rotated) has no window.
			if (activity != null && !activity.isDestroyed()) {
				dialog.dismiss();
				if (!activity.isFinishing()) {
					doResultado(nuevo);
				}
			}
		}
	}

	void doResultado(Usuario nuevo) {

		String msg;
		String tit;

		// Three outcomes: a null result means registration was not possible; a non-null estadoStr
		// is a failure carrying that text; otherwise it succeeded.
		if (nuevo != null) {
			if (nuevo.getEstadoStr() != null) {
				msg = nuevo.getEstadoStr();
				tit = getString(R.string.POPUP_REGISTRO_TITLE_FAIL);
			} else {
				msg = getString(R.string.POPUP_REGISTRO_MSG_EXITO);
				tit = getString(R.string.POPUP_REGISTRO_TITLE_EXITO);
			}

		} else {
			msg = getString(R.string.POPUP_REGISTRO_TITLE_FAIL);
			tit = getString(R.string.POPUP_REGISTRO_TITLE_NOTPOSSIBLE);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg).setTitle(tit);

		// Both branches use the same button text, but only the success branch finishes the screen
		// through doVolver.
		if (nuevo == null || (nuevo != null && nuevo.getEstadoStr() != null)) {
			builder.setPositiveButton(R.string.RESPUESTA_ENTIENDO,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// User clicked OK button
						}
					});
		} else {
			builder.setPositiveButton(R.string.RESPUESTA_ENTIENDO,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							doVolver();
						}
					});
		}
		builder.show();

	}

	void doVolver() {
		this.finish();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
		Spinner spn = (Spinner) parent;
		if (spn == spnRegion) {
			int region_id = getRegionSeleccionada();
			doLimpiarComunas(region_id);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	void doLimpiarRegiones() {
		if (SemiNuevoApp.getRegiones() != null) {
			ArrayAdapter<Region> aaRegiones = new ArrayAdapter<Region>(this,
					android.R.layout.simple_dropdown_item_1line,
					SemiNuevoApp.getRegiones());
			spnRegion.setAdapter(aaRegiones);
			aaRegiones.notifyDataSetChanged();
		}
	}

	void doLimpiarComunas(int idRegion) {

		// Region 13 gets the default comuna text; any other region clears the field.
		if (idRegion == REGION_METROPOLITANA) {
			actvComunas.setText(R.string.COMUNA_DEFAULT);
		} else {
			actvComunas.setText("");
		}

		// Region id 0, meaning no selection, keeps the previous list and adapter.
		if (SemiNuevoApp.getComunas() != null && idRegion != 0) {
			listaComunas = new ArrayList<Comuna>();

			for (Comuna c : SemiNuevoApp.getComunas()) {
				if (c.getRegionId() == idRegion) {
					listaComunas.add(c);
				}
			}

			ArrayAdapter<Comuna> aaComunas = new ArrayAdapter<Comuna>(this,
					android.R.layout.simple_dropdown_item_1line, listaComunas);
			actvComunas.setAdapter(aaComunas);
			aaComunas.notifyDataSetChanged();
		}

	}

	Comuna getSelectedComuna() {
		Comuna c = null;
		String comunaTxt = actvComunas.getEditableText().toString();

		// Needs an exact, case-sensitive match with the typed text; with no match the result is
		// null, which doRegistrar reports as a comuna error.
		for (Comuna i : listaComunas) {
			if (i != null && i.getNombre() != null
					&& i.getNombre().compareTo(comunaTxt) == 0) {
				c = i;
				break;
			}
		}
		return c;
	}

	int getRegionSeleccionada() {
		int id = 0;
		int m = spnRegion.getSelectedItemPosition();
		// With no selection the id stays 0, which doLimpiarComunas treats as "leave comunas
		// unchanged".
		if (m != AdapterView.INVALID_POSITION) {
			Region r = SemiNuevoApp.getRegiones().get(m);
			id = r.getRegionId();
		}
		return id;
	}
}
