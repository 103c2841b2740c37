/*
 * Adapter whose items are view ids rather than data. Each row is the whole options layout with
 * every child but one hidden, so a click on a row reaches the handler declared on the visible
 * child.
 */
package com.telbevex.seminuevos.ui.vw;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

/**
 * Home options. Every row inflates the layout that holds all the options and shows only the one
 * whose view id is the row's item. The context must be the activity that defines the options'
 * onClick handlers.
 */
public class OpcionesAdapter extends ArrayAdapter<Integer> {

	int recurso;

	public OpcionesAdapter(Context context, int resource, Integer[] opciones) {
		super(context, resource, opciones);
		recurso = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Assumes the layout root is a ViewGroup. A recycled row keeps whatever the previous item
		// showed, which is why the loop below resets every child.
		ViewGroup v = (ViewGroup) convertView;
		if (v == null)
			v = (ViewGroup) LayoutInflater.from(getContext()).inflate(recurso, parent, false);

		// Unboxing a null item would throw.
		int opcion = getItem(position);
		// With children A, B and C and item B, only B becomes VISIBLE, while A and C become GONE.
		for (int i = 0; i < v.getChildCount(); i++) {
			View hijo = v.getChildAt(i);
			hijo.setVisibility(hijo.getId() == opcion ? View.VISIBLE : View.GONE);
		}
		return v;
	}
}
