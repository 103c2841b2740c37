/*
 * Checks that the launch screen Inicio loads its data, finishes itself and starts Acciones. It
 * then inspects that screen's action list and banner slider. Pantallas.limpiar runs first, and
 * Pantallas.siguiente waits for the started activity and opens it.
 */
package com.telbevex.seminuevos.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.daimajia.slider.library.SliderLayout;
import com.telbevex.seminuevo.R;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InicioTest {

	@Before
	public void backend() {
		// Without this reset, a user or owner set by an earlier test would stay in the app's
		// statics.
		Pantallas.limpiar();
	}

	@Test
	public void inicioCargaLosDatosYAbreElMenuConSusOpcionesYBanners() {
		Inicio inicio = Robolectric.buildActivity(Inicio.class).setup().get();
		Acciones acciones = Pantallas.siguiente(inicio);
		assertTrue(inicio.isFinishing());

		ListView lv = (ListView) acciones.findViewById(R.id.lvAcciones);
		assertEquals(7, lv.getAdapter().getCount());
		// Each row inflates every option view; in row 2 the search option must show and the
		// publish option must be hidden.
		View fila = lv.getAdapter().getView(2, null, lv);
		assertEquals(View.VISIBLE, fila.findViewById(R.id.llOpcionBuscar).getVisibility());
		assertEquals(View.GONE, fila.findViewById(R.id.llOpcionPublicar).getVisibility());

		SliderLayout slider = (SliderLayout) acciones.findViewById(R.id.slrBanners);
		Pantallas.diapositiva(slider);
		Set<String> urls = new HashSet<String>();
		for (int i = 0; i < 6; i++) {
			// Six steps record each slide's URL with any ?t= suffix removed, so one banner seen
			// twice with different suffixes counts once. The set size must then equal the banner
			// count.
			urls.add(slider.getCurrentSlider().getUrl().replaceAll("\\?t=.*", ""));
			slider.moveNextPosition(false);
		}
		assertEquals(acciones.banners.getBanners().size(), urls.size());
		assertTrue(urls.contains(acciones.banners.getBanners().get(0).getBannerURL()));
	}
}
