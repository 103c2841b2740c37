/*
 * Runs the password reset screen. A tap handler checks that the user and e-mail fields are not
 * empty, then starts a ReiniciarDo task with both values. The task shows a non-cancelable progress
 * dialog and calls USUARIOS.doResetPass off the UI thread. Back on the UI thread, it shows either
 * a confirmation alert or an error toast. Only the alert's button finishes the activity, so the
 * screen stays open after a failure and the user can retry.
 */
package com.telbevex.seminuevos.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.telbevex.seminuevo.R;
import com.telbevex.seminuevos.data.USUARIOS;

import java.lang.ref.WeakReference;

public class Reiniciar extends SemiNuevosActivity {
	Button btnIniciarSesion;
	USUARIOS users;

    int accionDeEntrada=0;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_olvido);
		btnIniciarSesion=(Button) findViewById(R.id.btnIniciar);
		users= new USUARIOS(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Both fields need at least one character; the text is not trimmed, so a lone space counts as
	 * filled in.
	 */
	void doValidar(){
		TextView txtUsuario = (TextView) findViewById(R.id.edtUsuario);
		TextView txtCorreo = (TextView) findViewById(R.id.edtCorreo);
		if ((txtUsuario.getText().length()>0)&&(txtCorreo.getText().length()>0))
			doReiniciar(txtUsuario.getText().toString(),txtCorreo.getText().toString());
		else
			Toast.makeText(this, R.string.USER_AND_MAIL_REQUIRED, Toast.LENGTH_LONG).show();

	}

	public void doReiniciar(String User,String pMail){
        // Order matters: the task reads the user from index 0 and the e-mail from index 1.
        String[] params = {  User,pMail  };
        // Each call builds a new task, since an AsyncTask instance can be executed only once.
        ReiniciarDo servicio= new ReiniciarDo(this);
        servicio.execute(params);
	}

	public void doIniciarSesion(View v){
		doValidar();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public static class PlaceholderFragment extends Fragment {

		public PlaceholderFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {
			// attachToRoot is false, so the caller's container adds the view itself.
			View rootView = inflater.inflate(R.layout.f_ingreso, container, false);

			return rootView;
		}
	}

    public void doReinicioFinalizado() {
        finish();
    }

    public  void doReinicioOK() {
        // Only the positive button finishes the activity, so the screen closes only after the user
        // acknowledges the reset.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.POPUP_REINICIO_MSG)
                .setTitle(R.string.POPUP_REINICIO_TITLE)
                .setPositiveButton(R.string.RESPUESTA_ENTIENDO, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        doReinicioFinalizado();
                    }
                });
        builder.show();
    }

    public class ReiniciarDo extends AsyncTask<String, Void, Boolean> {

        // Diálogo de progreso.
        private final ProgressDialog dialog = new ProgressDialog(Reiniciar.this);
        /**
         * Held weakly so that a running request does not keep a closed activity alive.
         */
        WeakReference<Reiniciar> contexto;

        public ReiniciarDo(Reiniciar activity) {
            contexto = new WeakReference<Reiniciar>(activity);
        }

        @Override
        protected void onPreExecute() {
            CharSequence contentTitle = getString(R.string.ACCION_DO_REINICIANDO);
            this.dialog.setMessage(contentTitle);
            // Non-cancelable, so the back key cannot dismiss the dialog while the request is
            // running.
            this.dialog.setCancelable(false);
            dialog.show();
        }

        protected Boolean doInBackground(String... s) {
            Reiniciar reiniciar = contexto.get();
            Boolean exito=false;
            // Any exception, including a missing parameter, leaves exito false, so onPostExecute
            // shows the error toast.
            try {
                String id= s[0];
                String mail= s[1];
                USUARIOS p = new USUARIOS(contexto.get());
                exito=p.doResetPass(id,mail);
            }
            catch(Exception e) {
                e.printStackTrace();
            }
            return exito;

        }
        @Override
        protected void onPostExecute(Boolean exito) {
            Reiniciar ej = contexto.get();
            // Skips all UI work, including dismissing the dialog, once the activity is gone,
            // finishing or destroyed (rotated: its window is gone).
            if (ej != null) {
                if (!ej.isFinishing() && !ej.isDestroyed()) {
                    dialog.dismiss();
                    if (exito) {
                        doReinicioOK();
                    } else {
                        Toast.makeText(ej, R.string.MSG_ERROR_REINICIO_NOTPOSSIBLE, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }
}
