/*
 * Checks the history screens: MainTabStorico in table mode (fragment tag "1") and chart mode (tag
 * "2"), the stand-alone StoricoGrafico and StoricoTabellare, and the full-screen chart. dati fills
 * the shared impianto and segnali fields from the server, and avvia starts an activity with them
 * as extras, so dati must run first. Dates are moved with the minus and plus buttons or with date
 * pickers. They are checked in the tvDataDa and tvDataA texts and in getCalendar1 and
 * getCalendar3, formatted by giorno. Table checks cover row counts, times, decimal places and
 * value ranges; chart checks cover bitmap presence and size.
 */
package it.xeo4.rilheva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import it.xeo4.rilheva.datasource.AdapterRigaTabellaMod;
import it.xeo4.rilheva.datasource.AdapterRigaTabellaSTD;
import it.xeo4.rilheva.datasource.Impianto;
import it.xeo4.rilheva.datasource.RispostaSegnale;
import it.xeo4.rilheva.datasource.Segnale;

import standin.RilhevaWebService;

/** History table and chart (MainTabStorico, Frag1Tabellare, Frag2Grafico), full screen, stand-alone charts. */
public class StoricoTest extends ConServer {

	static final String STD = "351000000000001"; // site 0, "Centrale termica sede"
	static final String MOD = "351000000000002"; // site 1, "Stazione di pompaggio"

	/**
	 * Robolectric's application, used as the context for intents and SynchroHelper.
	 */
	Application app = RuntimeEnvironment.getApplication();
	Impianto impianto;
	/**
	 * Accumulates across dati calls; a test that loads a second plant must clear it first.
	 */
	ArrayList<Segnale> segnali = new ArrayList<Segnale>();

	/** Loads the plant and the named signals as the app does (CaricaImpianti, CaricaSegnali). */
	private void dati(int sito, String imei, String... nomi) {
		// Each call logs in afresh, so the token is current for both loads.
		String token = login("mario", "mario01");
		SynchroHelper sh = new SynchroHelper(app);
		// If several plants match, the last one wins; if none matches, impianto keeps its earlier
		// value.
		for (Impianto i : sh.CaricaImpianti(token, sito, 0, false).getImpianti())
			if (i.getCdImei().equals(imei))
				impianto = i;
		ArrayList<Segnale> tutti = sh.CaricaSegnali(token, imei).getSegnali();
		// The outer loop over nomi keeps the requested order, not the server's. That order decides
		// the table columns and the first header (e.g. "Pressione (bar)").
		for (String n : nomi)
			for (Segnale s : tutti)
				if (s.getDeSegnale().equals(n))
					segnali.add(s);
		// Fails when a name is missing, or when a name matches more than one signal.
		assertEquals(nomi.length, segnali.size());
	}

	/**
	 * A null grafTab omits the extra; the stand-alone screens are started that way.
	 */
	private <T extends Activity> T avvia(Class<T> c, String grafTab) {
		Intent i = new Intent(app, c);
		if (grafTab != null)
			i.putExtra("GRAFTAB", grafTab);
		i.putExtra("IMPIANTO", impianto);
		i.putExtra("SEGNALI", segnali);
		T a = Robolectric.buildActivity(c, i).setup().get();
		idle();
		return a;
	}

	private static void clic(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	private static String testo(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Formats a day counted from today as the screens show it. Calendar.add carries across month
	 * and year ends, e.g. -1 on the 1st gives the last day of the previous month.
	 */
	private static String giorno(int daOggi) {
		Calendar c = new GregorianCalendar();
		c.add(Calendar.DAY_OF_MONTH, daOggi);
		return new SimpleDateFormat("dd-MM-yyyy").format(c.getTime());
	}

	private static String giorno(Calendar c) {
		return new SimpleDateFormat("dd-MM-yyyy").format(c.getTime());
	}

	/** Picks the day (days from today) in the date dialog last shown and confirms it. */
	private static void scegli(int daOggi) {
		// Takes the latest dialog as a DatePickerDialog; any other dialog type throws
		// ClassCastException. Calendar.MONTH is 0-based, as updateDate expects.
		Calendar c = new GregorianCalendar();
		c.add(Calendar.DAY_OF_MONTH, daOggi);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.getDatePicker().updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * The cast assumes the chart is set as a BitmapDrawable.
	 */
	private static Bitmap grafico(Activity a, int id) {
		ImageView im = (ImageView) a.findViewById(id);
		assertNotNull("no chart", im.getDrawable());
		return ((BitmapDrawable) im.getDrawable()).getBitmap();
	}

	private static ListView tabella(Activity a) {
		ListView lv = (ListView) a.findViewById(R.id.listView1);
		assertNotNull("no rows (see what the stand-in answered)", lv.getAdapter());
		return lv;
	}

	/**
	 * Accepts a dot or a comma, so the locale's decimal separator doesn't matter: "4,25" gives
	 * 4.25.
	 */
	private static double numero(String s) {
		assertTrue(s, s.matches("-?[0-9]+([.,][0-9]+)?"));
		return Double.parseDouble(s.replace(',', '.'));
	}

	@Test
	public void modTableShowsYesterdaysRowsAndStepsByADay() {
		dati(1, MOD, "Pressione", "Pompa 1");
		MainTabStorico a = avvia(MainTabStorico.class, "TAB");
		assertNotNull(a.getSupportFragmentManager().findFragmentByTag("1"));
		assertEquals("Pressione (bar)", testo(a.getWindow().getDecorView(), R.id.tvtabs1));
		assertEquals(giorno(0), testo(a.getWindow().getDecorView(), R.id.tvDataDa));

		clic(a, R.id.ibminus);
		assertEquals(giorno(-1), testo(a.getWindow().getDecorView(), R.id.tvDataDa));
		assertEquals(giorno(-1), giorno(a.getCalendar1()));
		ListView lv = tabella(a);
		assertTrue(lv.getAdapter() instanceof AdapterRigaTabellaMod);
		// One row every 15 minutes: 24 × 4 = 96, from 00:00:00 to 23:45:00.
		assertEquals(96, lv.getAdapter().getCount());
		View prima = lv.getAdapter().getView(0, null, lv);
		assertEquals("00:00:00", testo(prima, R.id.textView1));
		assertEquals("23:45:00", testo(lv.getAdapter().getView(95, null, lv), R.id.textView1));
		// Samples rows 0, 5, …, 95, which is 20 rows.
		for (int k = 0; k < 96; k += 5) {
			View r = lv.getAdapter().getView(k, null, lv);
			String pressione = testo(r, R.id.textView2);
			assertTrue(pressione, pressione.matches("[0-9]+[.,][0-9]{2}")); // vlCifreDec 2
			// The value stays within 1 of 4.25, the signal's current pressure.
			assertTrue(pressione, Math.abs(numero(pressione) - 4.25) <= 1);
			// The digital column shows 0 or 1 on the MOD table, while the STD table shows ON and
			// OFF.
			assertTrue(testo(r, R.id.textView3).matches("[01]"));
		}

		clic(a, R.id.ibplus);
		assertEquals(giorno(0), testo(a.getWindow().getDecorView(), R.id.tvDataDa));
		assertEquals(giorno(0), giorno(a.getCalendar1()));
	}

	@Test
	public void stdTableWithFourSignalsAndADayFromThePicker() {
		dati(0, STD, "Temperatura mandata", "Bruciatore", "Ore bruciatore", "Modo caldaia");
		MainTabStorico a = avvia(MainTabStorico.class, "TAB");
		assertEquals("Temperatura mandata (°C)", testo(a.getWindow().getDecorView(), R.id.tvtabs1));

		clic(a, R.id.selDate);
		scegli(-2);
		assertEquals(giorno(-2), testo(a.getWindow().getDecorView(), R.id.tvDataDa));
		assertEquals(giorno(-2), giorno(a.getCalendar1()));
		ListView lv = tabella(a);
		assertTrue(lv.getAdapter() instanceof AdapterRigaTabellaSTD);
		int n = lv.getAdapter().getCount();
		// the picked day runs from 00:00:01 to 23:59:59
		assertEquals(95, n);
		assertEquals("23:45:00", testo(lv.getAdapter().getView(n - 1, null, lv), R.id.textView1));
		boolean acceso = false, spento = false;
		for (int k = 0; k < n; k++) {
			View r = lv.getAdapter().getView(k, null, lv);
			String t = testo(r, R.id.textView2);
			assertTrue(t, t.matches("[0-9]+[.,][0-9]")); // vlCifreDec 1
			// The temperature stays within 7 of 68.5.
			assertTrue(t, Math.abs(numero(t) - 68.5) < 7);
			acceso |= testo(r, R.id.textView3).equals("ON");
			spento |= testo(r, R.id.textView3).equals("OFF");
			assertTrue(testo(r, R.id.textView4).matches("ON|OFF"));
			numero(testo(r, R.id.textView5));
		}
		// Over the whole day the burner is seen both on and off.
		assertTrue(acceso && spento);
	}

	@Test
	public void modChartStepsByADayAndOpensFullScreenOnLongPress() {
		dati(1, MOD, "Pressione", "Pompa 1");
		MainTabStorico a = avvia(MainTabStorico.class, "GRAF");
		assertNotNull(a.getSupportFragmentManager().findFragmentByTag("2"));
		Bitmap oggi = grafico(a, R.id.imStorico);
		Display d = a.getWindowManager().getDefaultDisplay();
		// The chart is sized with the shorter screen side as width and the longer as height.
		assertEquals(Math.min(d.getWidth(), d.getHeight()), oggi.getWidth());
		assertEquals(Math.max(d.getWidth(), d.getHeight()), oggi.getHeight());

		clic(a, R.id.ibminus);
		assertEquals(giorno(-1), testo(a.getWindow().getDecorView(), R.id.tvDataDa));
		assertEquals(giorno(-1), testo(a.getWindow().getDecorView(), R.id.tvDataA));
		Bitmap ieri = grafico(a, R.id.imStorico);
		// Checks only that a new Bitmap object was made after the step back, not that its pixels
		// differ.
		assertNotSame(oggi, ieri);
		clic(a, R.id.ibplus);
		assertEquals(giorno(0), testo(a.getWindow().getDecorView(), R.id.tvDataA));
		assertEquals(giorno(0), giorno(a.getCalendar3()));

		Bitmap b = grafico(a, R.id.imStorico);
		// A long press asks for confirmation. The positive button starts StoricoTuttoSchermo with
		// the chart as PNG bytes in BitmapImage, and decoding them gives the same width.
		a.findViewById(R.id.imStorico).performLongClick();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.tapfullscreen), shadowOf(dlg).getMessage().toString());
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(StoricoTuttoSchermo.class.getName(), i.getComponent().getClassName());
		byte[] png = i.getByteArrayExtra("BitmapImage");
		assertEquals(b.getWidth(), BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());

		// The full-screen activity is built from the same intent, so it must show a bitmap of the
		// chart's exact size.
		StoricoTuttoSchermo t = Robolectric.buildActivity(StoricoTuttoSchermo.class, i).setup().get();
		Bitmap tutto = grafico(t, R.id.imTuttoSchermo);
		assertEquals(b.getWidth(), tutto.getWidth());
		assertEquals(b.getHeight(), tutto.getHeight());
	}

	@Test
	@Config(qualifiers = "land")
	public void stdChartRangeFromThePickersAndTabsSwapTheFragments() {
		dati(0, STD, "Temperatura mandata", "Bruciatore");
		MainTabStorico a = avvia(MainTabStorico.class, "GRAF");
		Display d = a.getWindowManager().getDefaultDisplay();
		// With the landscape qualifier the display is wider than tall.
		assertTrue(d.getWidth() > d.getHeight());
		// smaller screen side first, as in portrait
		assertEquals(d.getHeight(), grafico(a, R.id.imStorico).getWidth());

		// start 3 days ago, then end yesterday: 3 whole days
		clic(a, R.id.selDate);
		// The first pick sets the start. A dialog then asks for the end date, and the second pick
		// sets it.
		scegli(-3);
		assertEquals(a.getString(R.string.seleziona_la_data_fine), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		scegli(-1);
		assertEquals(giorno(-3), testo(a.getWindow().getDecorView(), R.id.tvDataDa));
		assertEquals(giorno(-1), testo(a.getWindow().getDecorView(), R.id.tvDataA));
		assertNotNull(grafico(a, R.id.imStorico));
		// The range end is set at hour 23, so the last day is included in full.
		assertEquals(23, a.getCalendar3().get(Calendar.HOUR_OF_DAY));
		// The minus step moves back by the range length: from -3..-1 to -6..-4.
		clic(a, R.id.ibminus);
		assertEquals(giorno(-6), testo(a.getWindow().getDecorView(), R.id.tvDataDa));
		assertEquals(giorno(-4), testo(a.getWindow().getDecorView(), R.id.tvDataA));
		assertEquals(giorno(-6), giorno(a.getCalendar1()));
		assertEquals(giorno(-4), giorno(a.getCalendar3()));

		// the table tab shows the day the chart starts on
		clic(a, R.id.tv_storico_tabellare);
		// Switching tabs replaces one fragment with the other, never showing both.
		assertNull(a.getSupportFragmentManager().findFragmentByTag("2"));
		assertNotNull(a.getSupportFragmentManager().findFragmentByTag("1"));
		assertEquals(giorno(-6), testo(a.getWindow().getDecorView(), R.id.tvDataDa));
		// The table shows one full day, 96 rows, for the chart's start day.
		assertEquals(96, tabella(a).getAdapter().getCount());
		clic(a, R.id.tvdisegnagrafico);
		assertNull(a.getSupportFragmentManager().findFragmentByTag("1"));
		assertNotNull(a.getSupportFragmentManager().findFragmentByTag("2"));
		assertNotNull(grafico(a, R.id.imStorico));
	}

	@Test
	public void standAloneChartScreensLoadTheirChart() {
		dati(1, MOD, "Pressione", "Pompa 1");
		assertTrue(grafico(avvia(StoricoGrafico.class, null), R.id.imStorico).getWidth() > 0);
		// Cleared so that the second dati checks only the STD signals.
		segnali.clear();
		dati(0, STD, "Temperatura mandata", "Bruciatore");
		assertTrue(grafico(avvia(StoricoTabellare.class, null), R.id.imStorico).getWidth() > 0);
	}

	@Test
	public void standAloneChartsStepByThePickedDays() {
		dati(1, MOD, "Pressione");
		for (Class<? extends Activity> c : Arrays.asList(StoricoGrafico.class, StoricoTabellare.class)) {
			Activity a = avvia(c, null);
			View v = a.getWindow().getDecorView();
			clic(a, R.id.selDate);
			// Picking the same day twice makes a one-day range, so plus moves by one day to
			// yesterday.
			scegli(-2);
			scegli(-2);
			clic(a, R.id.ibplus);
			assertEquals(giorno(-1), testo(v, R.id.tvDataDa));
			assertEquals(giorno(-1), testo(v, R.id.tvDataA));
			// two whole days
			clic(a, R.id.selDate);
			// A two-day range from -5 to -4; plus moves it by two days, to -3..-2.
			scegli(-5);
			scegli(-4);
			clic(a, R.id.ibplus);
			assertEquals(giorno(-3), testo(v, R.id.tvDataDa));
			assertEquals(giorno(-2), testo(v, R.id.tvDataA));
		}
	}

	@Test
	public void chartLongPressAfterAFailedLoadOpensNothing() {
		dati(1, MOD, "Pressione");
		MainTabStorico a = avvia(MainTabStorico.class, "GRAF");
		// The service is stopped before the step, so the reload fails. The confirmed long press
		// must then start no activity.
		RilhevaWebService.stop();
		clic(a, R.id.ibminus);
		a.findViewById(R.id.imStorico).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void modTableRowWithoutSignalsShowsItsTime() {
		// A row built by hand with an empty signal list: the adapter still shows the time part of
		// DtLastUpd.
		RispostaSegnale r = new RispostaSegnale();
		r.setDtLastUpd("2024-05-03 10:15:00");
		r.setSegnali(new ArrayList<Segnale>());
		// The signals list is empty here, since dati isn't called, and the parent view is null.
		View v = new AdapterRigaTabellaMod(app, Arrays.asList(r), segnali).getView(0, null, null);
		assertEquals("10:15:00", testo(v, R.id.textView1));
	}
}
