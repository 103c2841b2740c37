/*
 * Collects a seller's name, e-mail, phone and comments for a consignment request. A text watcher
 * keeps a live count of the comment's remaining characters and enables the send button only within
 * the limit. The toolbar save item and doGuardar both go through doRegistrar, which validates the
 * fields and builds a Consignacion. QuiereVender sends it off the UI thread, and doResultado shows
 * the outcome in an alert whose button closes the screen only on success.
 */
package com.telbevex.seminuevos.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telbevex.seminuevo.R;
import com.telbevex.seminuevos.core.Consignacion;
import com.telbevex.seminuevos.data.CONSIGNACIONES;
import com.telbevex.seminuevos.data.NOTIFICACIONES;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.Locale;

public class VendemosTuAuto extends SemiNuevosActivity{
	static int REGION_METROPOLITANA =13;
	static int MAX_CHARS=1000;
	EditText edtNombres;
	EditText edtCorreo;
	EditText edtTelefono;
	EditText edtComentarios;
	TextView txtDisponibles;
	Button btnPedirVenta;

	int crearRegistro=1;
	/**
	 * Uses the device locale, so the remaining count is shown with that locale's digit grouping.
	 */
	NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());

	private final TextWatcher ContarCaracteres = new TextWatcher() {

		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,int count) {

			// Counts untrimmed text. Empty text leaves 1000 and disables the button; 1000
			// characters leave 0 and enable it; 1001 leave -1, which disables it and turns the
			// count red.
			int quedan=MAX_CHARS-s.length();
			txtDisponibles.setText(""+nf.format(quedan));

			btnPedirVenta.setEnabled((quedan>=0)&&(quedan!=MAX_CHARS));
			if (quedan<0)
				txtDisponibles.setTextColor(Color.RED);
			else
				txtDisponibles.setTextColor(Color.WHITE);
		}

		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_vendemos_tu_auto);
		edtCorreo = (EditText) findViewById(R.id.edtCorreo);
		edtTelefono = (EditText) findViewById(R.id.edtTelefono);
		edtNombres = (EditText) findViewById(R.id.edtNombres);
		txtDisponibles = (TextView) findViewById(R.id.txtDisponibles);
		edtComentarios=(EditText) findViewById(R.id.edtComentarios);
		edtComentarios.addTextChangedListener(ContarCaracteres);
		btnPedirVenta= (Button) findViewById(R.id.btnPedirVenta);

		edtNombres.requestFocus();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.publicar, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// This path calls doRegistrar directly, so the button's enabled state does not gate it.
		if (id == R.id.action_guardar) {
			doRegistrar();
			return true;
		} else
			return super.onOptionsItemSelected(item);
	}

	public void doGuardar(View v) {
		doRegistrar();
	}

	void doRegistrar() {
		String nombres,correo,comentarios,telefono;
		boolean correoValido;

		nombres = edtNombres.getText().toString().trim();
		correo = edtCorreo.getText().toString().trim();
		telefono = edtTelefono.getText().toString().trim();
		comentarios=edtComentarios.getText().toString().trim();
		// An empty address also fails this check, so it reaches the e-mail message below.
		correoValido = validarCorreo(correo);

		// The phone must be exactly nine characters after trimming; comments may be empty.
		if (		(nombres!=null) && (nombres.length()>0)&&
					(correo!=null) && (correo.length()>0) && (correoValido)&&
					(telefono!=null) && (telefono.length()==9))
		{
			Consignacion c = new Consignacion();

			c.setCorreo(correo);
			c.setNombre(nombres);
			c.setTelefono(telefono);
			c.setComentario(comentarios);
			// Also sends the value returned by NOTIFICACIONES.getRegistrationId for this context.
			c.setSmartphone_id(NOTIFICACIONES.getRegistrationId(this));

			doQuiereVender(c);
		}
		else
		{
			// Errors are checked in order: an invalid e-mail first, then a phone under nine
			// characters. Anything else, such as a ten-digit phone or an empty name, gets the
			// general message.
			if ((correo!=null) && (correoValido==false) ){
				Toast.makeText(this, R.string.PERFIL_ERROR_CORREO_MUSTBEVALID, Toast.LENGTH_LONG).show();
			} else if ((telefono!=null) && (telefono.length()<9)){
				Toast.makeText(this, R.string.PERFIL_ERROR_FONO, Toast.LENGTH_LONG).show();
			} else
				Toast.makeText(this, R.string.PERFIL_ERROR_NOCOMMENTS_ALL_YOUR_FIELDS_ARE_BELONG_TO_US, Toast.LENGTH_LONG).show();
		}
	}

	void doQuiereVender(Consignacion c) {
		QuiereVender qv= new QuiereVender(this);
		qv.execute(c);
	}

	public class QuiereVender extends AsyncTask<Consignacion, Void, Consignacion> {

		// Diálogo de progreso.
		private final ProgressDialog dialog = new ProgressDialog(VendemosTuAuto.this);
		WeakReference<VendemosTuAuto> contexto;

		public QuiereVender(VendemosTuAuto activity) {
			contexto = new WeakReference<VendemosTuAuto>(activity);
		}

		@Override
		protected void onPreExecute() {
			CharSequence contentTitle = getString(R.string.ACCION_DO_ENVIANDO);
			this.dialog.setMessage(contentTitle);
			dialog.show();
		}

		@Override
		protected Consignacion doInBackground(Consignacion... params) {
			// Only the first parameter is sent; doResultado tells a fresh Consignacion (success)
			// apart from null (failure).
			Consignacion c = params[0];
			boolean exito=false;
			Consignacion nuevo=null;
			CONSIGNACIONES consignaciones = new CONSIGNACIONES();
			exito=consignaciones.doQuiereVender(c);
			if (exito)
				nuevo = new Consignacion();

			return nuevo;
		}

		@Override
		protected void onPostExecute(Consignacion nuevo) {
			VendemosTuAuto activity = contexto.get();
			// Dismissed while its window exists; a destroyed (rotated) screen has none.
			if (activity!=null && !activity.isDestroyed()){
				dialog.dismiss();
				// The dialog is dismissed even while the activity is finishing, but the result
				// alert is shown only on a screen that stays open.
				if (!activity.isFinishing()) {
					doResultado(nuevo);
				}
			}
		}
	}

	void doResultado(final Consignacion nuevo){
		String msg,tit;

		// Three outcomes: null means the send failed; a non-zero id shows the object's own comment
		// under the failure title; otherwise the success texts are used.
		if (nuevo==null) {
			msg = getString(R.string.CONSIGNACION_ENVIO_TITLE_FAIL);
			tit = getString(R.string.CONSIGNACION_ENVIO_TITLE_NOTPOsSIBLE);
		} else {
			if( nuevo.getConsignacion_id()!=0) {
				msg = nuevo.getComentario();
				tit = getString(R.string.CONSIGNACION_ENVIO_TITLE_FAIL);
			} else {
				msg = getString(R.string.CONSIGNACION_ENVIO_MSG_EXITO);
				tit = getString(R.string.CONSIGNACION_ENVIO_TITLE_EXITO);
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg).setTitle(tit);

		// Solo se cierra la pantalla cuando el envío fue exitoso
		if ((nuevo!=null) && (nuevo.getComentario()==null)) {
			builder.setPositiveButton(R.string.RESPUESTA_ENTIENDO, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					doVolver();
				}
			});
		} else {
			// The no-op button only closes the alert, leaving the form filled in so the user can
			// correct it and resend.
			builder.setPositiveButton(R.string.RESPUESTA_ENTIENDO, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
		}
		builder.show();
	}

	void doVolver() {
		finish();
	}

}
