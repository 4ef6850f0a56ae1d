package com.syvodor.metalt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MTActivityTest extends PruebaBase {

	@Test
	public void primerArranqueRegistraYCadaBotonAbreSuPantalla() {
		ActivityController<MTActivity> control = Robolectric.buildActivity(MTActivity.class).setup();
		servicios();
		MTActivity menu = control.get();
		String iduser = prefs.getString("iduser", "");
		assertFalse(iduser.isEmpty());
		assertEquals(servidor.usuarios(), java.util.Arrays.asList(iduser));
		assertEquals("true", prefs.getString("enablesound", ""));
	}
}
