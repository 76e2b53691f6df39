package it.xeo4.rilheva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends ConServer {

	private MainActivity accedi(String azienda, String utente, String password) {
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		((EditText) a.findViewById(R.id.etCompany)).setText(azienda);
		((EditText) a.findViewById(R.id.etUserName)).setText(utente);
		((EditText) a.findViewById(R.id.etPassword)).setText(password);
		a.findViewById(R.id.bLogin).performClick();
		idle();
		return a;
	}

	@Test
	public void launcherShowsTheLoginForm() {
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		assertNotNull(a.findViewById(R.id.etCompany));
		assertNotNull(a.findViewById(R.id.bLogin));
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void loginOpensThePlantTreeAndKeepsTheToken() {
		MainActivity a = accedi("DEMO", "mario", "mario01");
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(RootActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, prefs().getInt("STATO", -1));
		assertEquals(false, prefs().getString("TOKEN", "").isEmpty());
	}
}
