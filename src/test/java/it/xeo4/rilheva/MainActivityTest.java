/*
 * Drives the login screen MainActivity under Robolectric against the local RilhevaWebService,
 * checking the toast shown, the STATO, TOKEN, RICORDAPWD and AUTOLOGIN preferences, and whether
 * RootActivity is started. accedi fills company, user and password, presses bLogin and idles so
 * the request completes before any assertion; a stored token instead skips the form.
 */
package it.xeo4.rilheva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.RilhevaWebService;

public class MainActivityTest extends ConServer {

	private MainActivity accedi(String azienda, String utente, String password) {
		// Each call builds a new activity, so repeated calls in one test start from a new form but
		// share the preferences.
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
		// With no stored token the form stays and nothing is started.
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

	@Test
	public void refusedLoginsShowTheirToastsAndStayOnTheForm() {
		// The ACME company, a wrong password and user luca give login_token_1, 2 and 3 in turn;
		// STATO keeps the last code, 3.
		MainActivity a = accedi("ACME", "mario", "mario01");
		assertEquals(a.getString(R.string.login_token_1), ShadowToast.getTextOfLatestToast());
		a = accedi("DEMO", "mario", "sbagliata");
		assertEquals(a.getString(R.string.login_token_2), ShadowToast.getTextOfLatestToast());
		a = accedi("DEMO", "luca", "luca03");
		assertEquals(a.getString(R.string.login_token_3), ShadowToast.getTextOfLatestToast());
		assertEquals(3, prefs().getInt("STATO", -1));
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void unreachableServerShowsLoginFailed() {
		// With the service stopped the request gets no answer and the generic login_token_99 toast
		// appears.
		RilhevaWebService.stop();
		MainActivity a = accedi("DEMO", "mario", "mario01");
		assertEquals(a.getString(R.string.login_token_99), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void togglesAndPasswordAreKeptForTheNextLogin() {
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		// Both image toggles start off and one click each turns them on; the login then stores
		// them as 1.
		a.findViewById(R.id.ivRemeberPassword).performClick();
		a.findViewById(R.id.ivAutoLogin).performClick();
		((EditText) a.findViewById(R.id.etCompany)).setText("DEMO");
		((EditText) a.findViewById(R.id.etUserName)).setText("anna");
		((EditText) a.findViewById(R.id.etPassword)).setText("anna02");
		a.findViewById(R.id.bLogin).performClick();
		idle();
		assertEquals(1, prefs().getInt("RICORDAPWD", 0));
		assertEquals(1, prefs().getInt("AUTOLOGIN", 0));

		// Clearing TOKEN keeps the next MainActivity on its form, which is then prefilled with the
		// remembered user and password.
		prefs().edit().putString("TOKEN", "").commit();
		MainActivity b = Robolectric.setupActivity(MainActivity.class);
		assertEquals("anna", ((EditText) b.findViewById(R.id.etUserName)).getText().toString());
		assertEquals("anna02", ((EditText) b.findViewById(R.id.etPassword)).getText().toString());
	}

	@Test
	public void storedTokenSkipsTheFormAndHandsOnFiltro() {
		login("mario", "mario01");
		// FILTRO 2, as a widget button sends it, is forwarded unchanged to RootActivity.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("FILTRO", 2);
		MainActivity a = Robolectric.buildActivity(MainActivity.class, i).setup().get();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(RootActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("FILTRO", -1));
	}
}
