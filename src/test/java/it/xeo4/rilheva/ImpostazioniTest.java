/*
 * Drives the settings screens Impostazioni, ImpostazioniTablet and AdvancedSettings under
 * Robolectric against the local RilhevaWebService. Each test sets up a session with login, prefs
 * and loggatoERegistrato, builds the activity, flips switches or types into fields, then taps Save
 * through salva. Assertions read what the save sent in RilhevaWebService.lastSetDevice, what it
 * stored in preferences, and the activity's result code and finishing state; the last test hands
 * that result back to RootActivity.
 */
package it.xeo4.rilheva;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.RilhevaWebService;

public class ImpostazioniTest extends ConServer {

	/** Logged in with remember-password on (so the settings show the password) and a push registration id. */
	private static void loggatoERegistrato() {
		login("mario", "mario01");
		prefs().edit().putInt("RICORDAPWD", 1).commit();
		// The registration id is read from the com.google.android.gcm preferences file, and saving
		// must forward reg-1 as registrationId.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gcm", 0).edit().putString("regId", "reg-1").commit();
	}

	/** Taps the action bar's Save item. */
	private static void salva(com.actionbarsherlock.app.SherlockActivity a) {
		MenuBuilder menu = new MenuBuilder(a);
		// The activity fills a fresh MenuBuilder itself, so item 0 is the first item it adds,
		// Save, and selecting it runs the real save path without a visible action bar.
		a.onCreateOptionsMenu(menu);
		a.onOptionsItemSelected(menu.getItem(0));
		// Lets the save's server calls finish before the caller asserts.
		idle();
	}

	private static void scrivi(Activity a, int id, String testo) {
		((EditText) a.findViewById(id)).setText(testo);
	}

	@Test
	public void saveSendsTheTogglesAndReturnsOne() {
		loggatoERegistrato();
		Impostazioni a = Robolectric.setupActivity(Impostazioni.class);
		// No toggle is stored yet, so every switch starts off and these clicks turn on anomaly,
		// offline and auto-login, giving the 1,0,0,1 pattern below.
		a.findViewById(R.id.swAnomaliaImpianto).performClick();
		a.findViewById(R.id.swImpiantiOffline).performClick();
		a.findViewById(R.id.swAutoLogin).performClick();
		salva(a);
		Map<String, String> reg = RilhevaWebService.lastSetDevice();
		assertEquals(prefs().getString("TOKEN", ""), reg.get("tokenGuid"));
		assertEquals("reg-1", reg.get("registrationId"));
		assertEquals(asList("1", "0", "0", "1"), asList(reg.get("notificheAnomalia"), reg.get("notificheRientroAnomalia"),
				reg.get("notificheImpiantoOnline"), reg.get("notificheImpiantoOffline")));
		assertEquals(asList(true, false, false, true), asList(prefs().getBoolean("ANOMALIE", false), prefs().getBoolean("RIENTROANOMALIE", false),
				prefs().getBoolean("IMPIANTIONLINE", false), prefs().getBoolean("IMPIANTIOFFLINE", false)));
		assertEquals(1, prefs().getInt("AUTOLOGIN", 0));
		// Result code 1 is what makes RootActivity reload the tree from its root, as
		// plantTreeReloadsFromTheRootOnResultOne shows.
		assertEquals(1, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test
	public void changedCredentialsLogInAgainFirst() {
		loggatoERegistrato();
		Impostazioni a = Robolectric.setupActivity(Impostazioni.class);
		// Turns the online toggle on; it must stay unsaved while the new credentials are refused.
		a.findViewById(R.id.swBackOnline).performClick();
		scrivi(a, R.id.etUserNameSettings, "anna");
		scrivi(a, R.id.etPasswordSettings, "sbagliata");
		salva(a);
		// A refused login for the changed user shows its toast and aborts the whole save: no
		// registration, the old USERNAME, no toggle stored, and the screen left open.
		assertEquals(a.getString(R.string.login_token_2), ShadowToast.getTextOfLatestToast());
		assertNull(RilhevaWebService.lastSetDevice());
		assertEquals("mario", prefs().getString("USERNAME", ""));
		assertFalse(prefs().contains("IMPIANTIONLINE"));
		assertFalse(a.isFinishing());

		// With the right password the same save logs in as anna, stores her credentials, then
		// registers with the pending online toggle.
		scrivi(a, R.id.etPasswordSettings, "anna02");
		salva(a);
		assertEquals("anna", prefs().getString("USERNAME", ""));
		assertEquals("anna02", prefs().getString("PASSWORDSALVATA", ""));
		assertEquals("anna", RilhevaWebService.lastSetDevice().get("username"));
		assertEquals("1", RilhevaWebService.lastSetDevice().get("notificheImpiantoOnline"));
		assertTrue(prefs().getBoolean("IMPIANTIONLINE", false));
		assertEquals(1, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test
	public void advancedSettingsStoreTheServer() {
		Impostazioni a = Robolectric.setupActivity(Impostazioni.class);
		a.findViewById(R.id.llAdvancedSettings).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(AdvancedSettings.class.getName(), i.getComponent().getClassName());
		AdvancedSettings adv = Robolectric.buildActivity(AdvancedSettings.class, i).setup().get();
		// AdvancedSettings opens showing the server in use, here the local service.
		assertEquals("127.0.0.1:" + port, ((EditText) adv.findViewById(R.id.etServer)).getText().toString());
		scrivi(adv, R.id.etServer, "rilheva.example:8080");
		salva(adv);
		assertEquals("rilheva.example:8080", prefs().getString("SERVER", ""));
		assertTrue(adv.isFinishing());
	}

	/**
	 * The sw600dp qualifier selects tablet resources, where ImpostazioniTablet shows the server
	 * field beside the credentials.
	 */
	@Test
	@Config(qualifiers = "sw600dp")
	public void tabletStoresTheServerAndTheNewUser() {
		loggatoERegistrato();
		prefs().edit().putString("SERVER", "vecchio.example").commit();
		ImpostazioniTablet a = Robolectric.setupActivity(ImpostazioniTablet.class);
		assertEquals("vecchio.example", ((EditText) a.findViewById(R.id.etServer)).getText().toString());
		// The save logs anna in, which only works against the running service, so the new address
		// has to be in use before that login.
		scrivi(a, R.id.etServer, "127.0.0.1:" + port);
		// changed credentials: the new user logs in and is kept for the next logins
		scrivi(a, R.id.etUserNameSettings, "anna");
		scrivi(a, R.id.etPasswordSettings, "anna02");
		salva(a);
		assertEquals("127.0.0.1:" + port, prefs().getString("SERVER", ""));
		assertEquals("anna", prefs().getString("USERNAME", ""));
		assertEquals("anna", RilhevaWebService.lastSetDevice().get("username"));
		assertEquals("reg-1", RilhevaWebService.lastSetDevice().get("registrationId"));
		assertEquals(1, shadowOf(a).getResultCode());

		// unchanged credentials: the toggles are kept too
		a = Robolectric.setupActivity(ImpostazioniTablet.class);
		a.findViewById(R.id.swAutoLogin).performClick();
		salva(a);
		assertEquals(1, prefs().getInt("AUTOLOGIN", 0));
	}

	@Test
	public void plantTreeReloadsFromTheRootOnResultOne() {
		RootActivity root = RootActivityTest.apri(null);
		RootActivityTest.tocca(root, R.id.listtotal, 2);
		RootActivityTest.clicca(root, R.id.llimpostazioni);
		ShadowActivity.IntentForResult richiesta = shadowOf(root).getNextStartedActivityForResult();
		assertEquals(Impostazioni.class.getName(), richiesta.intent.getComponent().getClassName());
		assertEquals(0, richiesta.requestCode);

		loggatoERegistrato();
		Impostazioni a = Robolectric.buildActivity(Impostazioni.class, richiesta.intent).setup().get();
		salva(a);
		// Robolectric does not route a finished activity's result back by itself, so it is
		// delivered by hand to root's onActivityResult.
		shadowOf(root).receiveResult(richiesta.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		idle();
		// Starting from Stabilimento Sud, the tree is back at its root rows and title.
		assertEquals(RootActivityTest.RADICE, RootActivityTest.righe(root, R.id.listtotal));
		assertEquals("   Plants", root.getSupportActionBar().getTitle());
	}
}
