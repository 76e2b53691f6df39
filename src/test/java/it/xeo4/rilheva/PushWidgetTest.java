/*
 * Covers push registration, incoming pushes and the home-screen widget. Registration intents
 * started by RootActivity or RilhevaAppWidgetProvider are handed by gestisci to GCMIntentService,
 * which ends in a setDevice call to RilhevaWebService carrying the stored notification toggles.
 * RECEIVE intents built by push either post a notification or update widgets, depending on the
 * message prefix. Widgets are created through ShadowAppWidgetManager and read back from their
 * views, and each widget's id is kept in the default shared preferences as widget_<id>.
 */
package it.xeo4.rilheva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import standin.RilhevaWebService;

public class PushWidgetTest extends ConServer {

	/**
	 * C2DM intent actions used by the GCM library for a registration answer and for an incoming
	 * message.
	 */
	private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	private final Application app = RuntimeEnvironment.getApplication();

	/** Hands the intent to GCMIntentService as its IntentService worker would. */
	private static void gestisci(Intent intent) {
		// A new service per intent; calling onHandleIntent directly runs the work synchronously on
		// the test thread, so no idle is needed.
		Robolectric.buildService(GCMIntentService.class).create().get().onHandleIntent(intent);
	}

	private static void push(String messaggio) {
		gestisci(new Intent(RECEIVE).putExtra("message", messaggio));
	}

	private ShadowAppWidgetManager widgets() {
		return shadowOf(AppWidgetManager.getInstance(app));
	}

	/** online, offline and anomaly counts shown by the widget. */
	private String conteggi(int id) {
		// Same order as the counts in a 00 message, so 0003_01_02 reads 3 1 2.
		return testo(id, R.id.online_text) + " " + testo(id, R.id.offline_text) + " " + testo(id, R.id.warning_text);
	}

	private String testo(int id, int vista) {
		return ((TextView) widgets().getViewFor(id).findViewById(vista)).getText().toString();
	}

	private SharedPreferences widgetPrefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	@Test
	public void rootStartRegistersTheDeviceWithItsNotificationSettings() {
		login("mario", "mario01");
		prefs().edit().putBoolean("ANOMALIE", true).putBoolean("RIENTROANOMALIE", false).putBoolean("IMPIANTIONLINE", true)
				.putBoolean("IMPIANTIOFFLINE", false).commit();
		// With no GCM registration yet, starting the tree asks for one: the next started service
		// carries the REGISTRATION action.
		Robolectric.buildActivity(RootActivity.class).setup();
		idle();
		Intent registrazione = shadowOf(app).getNextStartedService();
		assertEquals(REGISTRATION, registrazione.getAction());
		gestisci(registrazione);

		Map<String, String> p = RilhevaWebService.lastSetDevice();
		assertEquals("mario", p.get("username"));
		// The registration id carried by that intent is the one sent to the server.
		assertEquals(registrazione.getStringExtra("registration_id"), p.get("registrationId"));
		assertEquals("1", p.get("notificheAnomalia"));
		assertEquals("0", p.get("notificheRientroAnomalia"));
		assertEquals("1", p.get("notificheImpiantoOnline"));
		assertEquals("0", p.get("notificheImpiantoOffline"));
		// GCMRegistrar now records the server registration, which is why the next start below asks
		// for nothing.
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));

		// registered on GCM and on the server: a later start asks for nothing
		Robolectric.buildActivity(RootActivity.class).setup();
		idle();
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void pushesOfType10To13PostTheirNotification() {
		push("10Pressa idraulica: Temperatura olio alta");
		push("11Pressa idraulica: Temperatura olio normale");
		push("12Stazione di pompaggio");
		push("13Cabina elettrica");

		// Keyed by title, so matching the four expected pairs needs four notifications with
		// distinct titles all still posted.
		Map<String, String> notifiche = new HashMap<String, String>();
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
			notifiche.put(shadowOf(n).getContentTitle().toString(), shadowOf(n).getContentText().toString());
		Map<String, String> attese = new HashMap<String, String>();
		attese.put("Anomalia", "Pressa idraulica: Temperatura olio alta");
		attese.put("Rientro anomalia", "Pressa idraulica: Temperatura olio normale");
		attese.put("Impianto online", "Stazione di pompaggio");
		attese.put("Impianto offline", "Cabina elettrica");
		assertEquals(attese, notifiche);
	}

	@Test
	public void pushOfType00UpdatesTheWidgetsOnlyWithAutoLogin() {
		int id = widgets().createWidget(RilhevaAppWidgetProvider.class, R.layout.appwidget_provider);
		// Writes the same widget_<id> entry the provider writes when a widget is created with
		// auto-login on.
		widgetPrefs().edit().putInt("widget_" + id, id).commit();

		push("0003_01_02");
		// Without AUTOLOGIN the 00 push leaves the N/D placeholders.
		assertEquals("N/D N/D N/D", conteggi(id));

		prefs().edit().putInt("AUTOLOGIN", 1).commit();
		push("0003_01_02");
		assertEquals("3 1 2", conteggi(id));
		// A 00 push updates widgets only and posts no notification.
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	@Test
	public void widgetShowsTheServerCountsWithAutoLoginElseND() throws Exception {
		// the stand-in's plants are 2 online, 2 offline, 2 in anomaly: make the counts differ
		datiCon("stato=\"3\" descrizione=\"Cella frigorifera\"", "stato=\"1\" descrizione=\"Cella frigorifera\"");
		// The datiCon edit moves Cella frigorifera from stato 3 to stato 1, turning the 2, 2, 2
		// split into 3 online, 2 offline and 1 in anomaly, so each count below is distinct.
		login("mario", "mario01");

		// Without AUTOLOGIN a new widget shows N/D at once.
		int senza = widgets().createWidget(RilhevaAppWidgetProvider.class, R.layout.appwidget_provider);
		assertEquals("N/D N/D N/D", conteggi(senza));

		prefs().edit().putInt("AUTOLOGIN", 1).commit();
		int con = widgets().createWidget(RilhevaAppWidgetProvider.class, R.layout.appwidget_provider);
		// Lets the provider's count request finish before the views are read.
		idle();
		assertEquals("3 2 1", conteggi(con));
		assertEquals(con, widgetPrefs().getInt("widget_" + con, -1));

		RilhevaWebService.stop(); // no answer: no counts
		int senzaRete = widgets().createWidget(RilhevaAppWidgetProvider.class, R.layout.appwidget_provider);
		idle();
		assertEquals("N/D N/D N/D", conteggi(senzaRete));
	}

	@Test
	public void widgetButtonsOpenTheAppFiltered1To3() {
		int id = widgets().createWidget(RilhevaAppWidgetProvider.class, R.layout.appwidget_provider);
		int[] bottoni = { R.id.button1, R.id.button2, R.id.button3 };
		// Buttons 1 to 3 open MainActivity with FILTRO 1 to 3, and no login is needed for that
		// intent.
		for (int f = 1; f <= 3; f++) {
			widgets().getViewFor(id).findViewById(bottoni[f - 1]).performClick();
			Intent aperto = shadowOf(app).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), aperto.getComponent().getClassName());
			assertEquals(f, aperto.getIntExtra("FILTRO", 0));
		}
	}

	@Test
	public void widgetEnableDisableDeleteKeepTheirPreferencesAndRegister() {
		login("mario", "mario01");
		RilhevaAppWidgetProvider provider = new RilhevaAppWidgetProvider();

		// Enabling the first widget turns notificheWidget on and, with no GCM registration yet,
		// asks for one.
		provider.onEnabled(app);
		assertTrue(prefs().getBoolean("notificheWidget", false));
		Intent registrazione = shadowOf(app).getNextStartedService();
		assertEquals(REGISTRATION, registrazione.getAction());
		gestisci(registrazione);
		assertEquals(registrazione.getStringExtra("registration_id"), RilhevaWebService.lastSetDevice().get("registrationId"));

		// already registered on GCM: the settings go straight to the server
		prefs().edit().putBoolean("ANOMALIE", true).commit();
		provider.onDisabled(app);
		assertFalse(prefs().getBoolean("notificheWidget", true));
		assertEquals("1", RilhevaWebService.lastSetDevice().get("notificheAnomalia"));

		widgetPrefs().edit().putInt("widget_7", 7).putInt("widget_8", 8).commit();
		// Only the ids passed in lose their widget_<id> entry.
		provider.onDeleted(app, new int[] { 7 });
		assertFalse(widgetPrefs().contains("widget_7"));
		assertTrue(widgetPrefs().contains("widget_8"));
	}

	/** Restarts the stand-in on its data with one text replaced. */
	private void datiCon(String da, String a) throws Exception {
		// Copies the service's data file, with one replacement, into a temporary file removed when
		// the JVM exits.
		File f = File.createTempFile("rilheva-data", ".xml");
		f.deleteOnExit();
		String xml = new String(Files.readAllBytes(Paths.get(RilhevaWebService.DATI)), "UTF-8");
		Files.write(f.toPath(), xml.replace(da, a).getBytes("UTF-8"));
		// The service is restarted on that file, and the port start returns goes into SERVER so
		// later requests reach it.
		RilhevaWebService.stop();
		prefs().edit().putString("SERVER", "127.0.0.1:" + RilhevaWebService.start(0, f.getPath())).commit();
	}
}
