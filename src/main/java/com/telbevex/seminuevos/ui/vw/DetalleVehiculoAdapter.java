/*
 * Builds the rows of a flat list of vehicle details. Each call inflates a new row from one layout,
 * then shows the part that matches which fields of the ItemDetalle at that position are set.
 * getCount and getCustomView both read the detalles field rather than the list held by
 * ArrayAdapter, so setData changes both the data and the row count.
 */
package com.telbevex.seminuevos.ui.vw;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbevex.seminuevo.R;

import java.util.List;

public class DetalleVehiculoAdapter  extends ArrayAdapter<ItemDetalle>{

	  /**
	   * Starts as the constructor's list. setData replaces it and may set it to null, which
	   * getCount turns into zero rows.
	   */
	  List<ItemDetalle> detalles;
	 		
	  Context c;  
	 		
	  /**
	   * Holds the last row built. Each getCustomView call rewrites it, and nothing else in this
	   * class reads it.
	   */
	  View v; 
	  LayoutInflater vi;    
			 
	  public DetalleVehiculoAdapter(Context context, int resource, List<ItemDetalle> objects) {
		super(context, resource, objects);    
		detalles = objects; 
		c= context; 
		vi = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	} 
      
      /**
       * getCustomView reads this list, and the row count follows it too.
       */
      public void setData( List<ItemDetalle> m){
    	  this.detalles = m; 
    	  notifyDataSetChanged();
      }    
      @Override
      public int getCount() {
    	  return detalles == null ? 0 : detalles.size();
      }
      @Override   
      public View getView(int position, View convertView, ViewGroup parent) {  
    	  return getCustomView(position, convertView, parent);
      }   
      	    
      public View getCustomView(int position, View convertView, ViewGroup parent) { 
    	  v = convertView;
    	  // convertView is discarded, so every row is a fresh inflation whose parts start at the
    	  // layout's default visibility. That is why the branches below only switch on the part
    	  // they need and never reset the others.
    	  v = vi.inflate(R.layout.a_busqueda_detalle_lv_item ,null);
    	  // This reduces to "list present and position inside it". For position 5 in a 5-item list
    	  // nothing is filled, and the blank layout is returned.
    	  if (detalles!=null && (detalles==null || detalles.size()>position)){
    	      ItemDetalle reg = detalles.get(position); 
    	      if (reg!=null){
        		  // Branch order decides the row kind when several fields are set: a title wins,
        		  // then a description with no item, then any type, then a checkbox flag, and
        		  // otherwise a plain item/description pair. For example, an item built with item,
        		  // description and type "C" has no title and a non-null item, so it lands in the
        		  // type branch and shows as a link row.
        		  if (reg.getTitulo()!= null) {
        			  LinearLayout llItem = (LinearLayout)v.findViewById(R.id.llItemTexto);
            		  TextView tvItem = (TextView)v.findViewById(R.id.txtItemTitulo);
            		  tvItem.setText(reg.getTitulo());
            		  llItem.setVisibility(View.GONE);
            		  tvItem.setVisibility(View.VISIBLE);
        		  }else 
        		      if (reg.getItem()==null && reg.getDescripcion()!=null) {
        		    	  LinearLayout llItem = (LinearLayout)v.findViewById(R.id.llItemTexto);
            		      TextView tvItem = (TextView)v.findViewById(R.id.txtTexto);
            		      tvItem.setText(reg.getDescripcion());
            		      llItem.setVisibility(View.GONE);
            		      tvItem.setVisibility(View.VISIBLE); 
        		      } else if (reg.getTipo()!=null) {
        		    	  LinearLayout llItem = (LinearLayout)v.findViewById(R.id.llItemTexto);
        		    	  LinearLayout llLink = (LinearLayout)v.findViewById(R.id.llItemLink);
            		      TextView tvItem = (TextView)v.findViewById(R.id.txtItemLink);
            		      TextView tvLink = (TextView)v.findViewById(R.id.txtLink);
            		      tvItem.setText(reg.getItem());
            		      tvLink.setText(reg.getDescripcion());
            		      llItem.setVisibility(View.GONE);
            		      llLink.setVisibility(View.VISIBLE);      		      
        		      } else if (reg.getActivo()!=null) {
        		    	  LinearLayout llItemText = (LinearLayout)v.findViewById(R.id.llItemTexto);
        		    	  LinearLayout llItemBool = (LinearLayout)v.findViewById(R.id.llItemBool);
        		    	  TextView tvItem = (TextView)v.findViewById(R.id.txtItemBool);
        		    	  CheckBox chItem = (CheckBox)v.findViewById(R.id.chItem);
            		      tvItem.setText(reg.getItem());
            		      chItem.setChecked(reg.getActivo());
            		      llItemText.setVisibility(View.GONE);
            		      llItemBool.setVisibility(View.VISIBLE);      		      
        		      } 
        		      else  {
                		  // Fallback row: the default text part gets both the item and the
                		  // description, and either may be null.
                		  TextView tvItem = (TextView)v.findViewById(R.id.txtItemText);
            		      TextView tvDescripcion = (TextView)v.findViewById(R.id.txtItemDescripcion);
                		  tvItem.setText(reg.getItem());
                		  tvDescripcion.setText(reg.getDescripcion());
        		      }
        	  } 
    	  }
          return v; 
       }		  
      

}
