/*
 * Lists notifications by their description text, reusing rows when the list offers one. Rows and
 * their count come from the list the ArrayAdapter was built with, through getItem and getCount,
 * not from the notificaciones field.
 */
package com.telbevex.seminuevos.ui.vw;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telbevex.seminuevo.R;
import com.telbevex.seminuevos.core.Notificacion;
import com.telbevex.seminuevos.data.NOTIFICACIONES;

public class NotificacionAdapter  extends ArrayAdapter<Notificacion>{

	  NOTIFICACIONES  notificaciones;
	  
	  Context c;  
		 		
	  View v; 
	  LayoutInflater vi;    
		
	  public NotificacionAdapter(Context context, int resource, NOTIFICACIONES notificaciones) {
		// The list is read from notificaciones before the field is set, so the argument has to be
		// non-null.
		super(context, resource, notificaciones.getLista());
        this.notificaciones = notificaciones; 
		c= context; 
		vi = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	} 
     
      /**
       * Rows are read from the list passed to the constructor, which also gives their count; a
       * download puts a new list into notificaciones and never changes that one.
       */
      public void setData( NOTIFICACIONES m){
    	  this.notificaciones = m; 
      }     
      @Override
      public View getView(int position, View convertView, ViewGroup parent) {  
    	  return getCustomView(position, convertView, parent);
      }   
      	    
      public View getCustomView(int position, View convertView, ViewGroup parent) {
    	  v = convertView;
    	  // Recycled rows are reused; only the description text changes per entry, and it is set
    	  // on every bind.
    	  if (v==null) {
    		  v = vi.inflate(R.layout.a_lv_notificacion_item ,null);
    	  }
    	  // getCount is the base list's size, so this bound keeps getItem in range.
    	  if (position>=0 && position<getCount()){
    			  
    		   Notificacion reg  = getItem(position);
        	       
        	   if (reg!=null){
            	  TextView tvDescripcion = (TextView)v.findViewById(R.id.txtDescripcion);
            	  // A layout without the description view still returns the row, unfilled.
            	  if (tvDescripcion!=null){
            		tvDescripcion.setText(reg.getDescripcion()); 
            	  }
        	   } 
    	  }
          return v;
       }		  
}
