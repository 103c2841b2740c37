/*
 * Backs an expandable list of vehicle details. Each group is one ItemDetalle from heads, and its
 * children are that item's own detalles list. Group and child views are both built by
 * getCustomView, which inflates a fresh row and picks a layout part from the item's fields. That
 * choice works like DetalleVehiculoAdapter, plus a highlighted row for type "D" that is tested
 * first. getChild and getGroup return null, both id methods return 0 and ids are declared
 * unstable, so the list can rely only on positions.
 */
package com.telbevex.seminuevos.ui.vw;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbevex.seminuevo.R;

import java.util.ArrayList;
import java.util.List;

public class DetallesVehiculoAdapter  extends BaseExpandableListAdapter {

	  Context c;  
	 		
	  View v; 
	  LayoutInflater vi;    
	  public Activity activity; 

	  public LayoutInflater minflater; 
	  List<ItemDetalle> heads;        
	  /**
	   * Scratch field holding the child last looked up by getChildView. It is overwritten on every
	   * call and only passed straight on to getCustomView.
	   */
	  ItemDetalle tempChild; 
		 // Constructor   
	  public DetallesVehiculoAdapter(Context context, ArrayList<ItemDetalle> drgList ) {
		  // The caller's list is kept by reference, so later changes to it show on the next
		  // redraw.
		  heads      = drgList;
		  c= context; 
		  vi = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	  }  
		  
	  public void setInflater (LayoutInflater mInflater, Activity act ){  
		  this.minflater = mInflater; 
		  this.activity = act; 
	  }
	 

	  @Override
	  public Object getChild(int groupPosition, int childPosition) { 
		    return null;
		  }  
	  
	  @Override 
	  public long getChildId(int groupPosition, int childPosition) {
		   return 0; 
	  }

	  @Override
	  public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) { 
		  // Children come from the group's own detalles list. The expandable list asks only for
		  // child positions below getChildrenCount, which keeps this index in range.
		  tempChild = heads.get(groupPosition).detalles.get(childPosition); 
		    
		  return getCustomView(tempChild, childPosition, convertView, parent);
	  }

	  @Override
	  public int getChildrenCount(int groupPosition) {
		int nroDetalles = 0;
	    // Gives zero children for a null heads list, a group index past the end, or a null child
	    // list. A heading made by ItemDetalle.addTitulo has an empty, non-null detalles list, so
	    // it reports 0.
	    if (this.heads!=null && groupPosition<heads.size() && this.heads.get(groupPosition).detalles!=null) {
	       nroDetalles = this.heads.get(groupPosition).detalles.size(); 
	    }
	    return nroDetalles;
	  } 
		
	  @Override  
	  public Object getGroup(int groupPosition) {
		   return null;
	  }

	  @Override
	  public int getGroupCount() {
		   return heads.size();	
	  }

	  @Override
	  public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
	  } 

	  @Override
	  public void onGroupExpanded(int groupPosition) { 
		super.onGroupExpanded(groupPosition);
	  } 

	  @Override
	  public long getGroupId(int groupPosition) { 
		  return 0; 
	  }    
			
	  @Override
	  public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {  
		
		  // A group header goes through the same code as a child, so its look depends only on
		  // which fields the head item has set.
		  return getCustomView(heads.get(groupPosition), groupPosition, convertView, parent);   
	  }  

	  @Override
	  public boolean hasStableIds() {
		   // Combined with the 0 returned by getGroupId and getChildId, items cannot be tracked by
		   // id across data changes.
		   return false;
	  }

	  @Override
	  public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows never take selection.
		return false;
	  }
	  
      public View getCustomView(ItemDetalle reg, int position, View convertView, ViewGroup parent) {
    	  	v = convertView;
    	  	// Each call inflates a new row and ignores convertView, so no visibility set for an
    	  	// earlier item carries over. The branches only switch on what they need.
    	  	v = vi.inflate(R.layout.a_busqueda_detalle_lv_item ,null);
    	      if (reg!=null){ 
      	            
        		  // This is tested before the title on purpose. ItemDetalle.addTitulo with a
        		  // description stores item, description and type "D" but no titulo. Without this
        		  // branch, that item would fall through to the link branch below. Here it shows
        		  // as a name/value pair in the highlighted part, and the case of "D" is ignored.
        		  if (reg.getTipo()!= null && reg.getTipo().compareToIgnoreCase("D")==0) {
        			  LinearLayout llItem = (LinearLayout)v.findViewById(R.id.llItemTexto);
        			  LinearLayout llTitulo = (LinearLayout)v.findViewById(R.id.llItemDestacado); 

        			  TextView tvItem = (TextView)v.findViewById(R.id.txtItemName);
            		  TextView tvValue = (TextView)v.findViewById(R.id.txtItemValue);
            		  tvValue.setText(reg.getDescripcion());
            		  tvItem.setText(reg.getItem());
                	  
            		  llTitulo.setVisibility(View.VISIBLE);
            		  llItem.setVisibility(View.GONE);
            		  tvItem.setVisibility(View.VISIBLE);
        		  }else    
        			  if (reg.getTitulo()!= null) {
        				  // A title row hides the text part and shows only the title view.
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
                		  // Fallback for a plain item/description pair, shown in the layout's
                		  // default text part.
                		  TextView tvItem = (TextView)v.findViewById(R.id.txtItemText);
            		      TextView tvDescripcion = (TextView)v.findViewById(R.id.txtItemDescripcion);
                		  tvItem.setText(reg.getItem());
                		  tvDescripcion.setText(reg.getDescripcion());
        		      }
        	  }   
          return v;   
       }	
		  
	  
}
