/*
 * Robolectric test that boots the real application and checks the catalogs it loads from bundled
 * assets. It covers the version string, region 13's communes, the region count, and the first
 * fuel, body and vehicle-type entries.
 */
package com.telbevex.seminuevo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telbevex.seminuevos.core.Comuna;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SemiNuevoAppTest {

	@Test
	public void laAppCargaLosCatalogosDeLosAssets() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof SemiNuevoApp);
		assertEquals("1.0", SemiNuevoApp.versionApplication);

		List<String> deLaMetropolitana = new ArrayList<String>();
		// Communes are filtered by regionId and compared through toString, which for Comuna is the
		// bare name.
		for (Comuna c : SemiNuevoApp.getComunas())
			if (c.getRegionId() == 13)
				deLaMetropolitana.add(c.toString());
		assertTrue(deLaMetropolitana.contains("Santiago"));
		assertTrue(deLaMetropolitana.contains("Ñuñoa"));

		assertEquals(16, SemiNuevoApp.getRegiones().size());
		// These first-entry checks depend on the order of the asset files, so reordering them
		// breaks the test.
		assertEquals("Bencina", SemiNuevoApp.getCombustibles().get(0).toString());
		assertEquals("Sedán", SemiNuevoApp.getCarrocerias().get(0).toString());
		assertEquals("Automóvil", SemiNuevoApp.getTiposVehiculo().get(0).toString());
	}
}
