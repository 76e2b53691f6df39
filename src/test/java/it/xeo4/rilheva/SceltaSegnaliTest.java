/*
 * Checks the signal picker with the pumping-station plant. apri logs in, loads the plant, its
 * peripherals and its signals through SynchroHelper, and starts SceltaSegnali with them as extras,
 * as the detail screen does. The helpers find a row by signal name, tap rows, read a row's check
 * image, and list the names carried in an intent's SEGNALI extra. The tests check that a tap
 * toggles a row. They check that the table and chart buttons start MainTabStorico with the checked
 * signals in tap order. They also check the limits: at least one signal, at most 2 for the chart
 * and at most 4 for the table.
 */
package it.xeo4.rilheva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import it.xeo4.rilheva.datasource.DataRigaDettaglio;
import it.xeo4.rilheva.datasource.Impianto;
import it.xeo4.rilheva.datasource.Segnale;

/** Choosing the signals of the history (MOD plant "Stazione di pompaggio", 5 signals). */
public class SceltaSegnaliTest extends ConServer {

	/**
	 * IMEI of the plant, matched against getCdImei when the plant is picked from site 1.
	 */
	static final String MOD = "351000000000002";

	SceltaSegnali scelta;
	ListView lista;

	/** Starts SceltaSegnali as DettaglioImpianto does, with the plant, its peripherals and signals. */
	@Before
	public void apri() {
		Application app = RuntimeEnvironment.getApplication();
		String token = login("mario", "mario01");
		SynchroHelper sh = new SynchroHelper(app);
		Intent i = new Intent(app, SceltaSegnali.class);
		// If no plant matches, the IMPIANTO extra is never set; if several match, the last one
		// wins.
		for (Impianto imp : sh.CaricaImpianti(token, 1, 0, false).getImpianti())
			if (imp.getCdImei().equals(MOD))
				i.putExtra("IMPIANTO", imp);
		i.putExtra("RISPOSTAPER", sh.CaricaPeriferiche(token, MOD));
		i.putExtra("RISPOSTASEG", sh.CaricaSegnali(token, MOD));
		// setup() runs create, start and resume, so the list view exists before findViewById.
		scelta = Robolectric.buildActivity(SceltaSegnali.class, i).setup().get();
		lista = (ListView) scelta.findViewById(R.id.lvsceltasegnali);
	}

	/**
	 * Scans the adapter for the first row whose Segnale has this description. Peripheral header
	 * rows carry a null Segnale and are skipped. A missing name fails the test with that name in
	 * the message.
	 */
	private int riga(String segnale) {
		for (int k = 0; k < lista.getAdapter().getCount(); k++) {
			Segnale s = ((DataRigaDettaglio) lista.getAdapter().getItem(k)).getSegnale();
			if (s != null && s.getDeSegnale().equals(segnale))
				return k;
		}
		throw new AssertionError("no row " + segnale);
	}

	/**
	 * Passes the row index as both position and id. Tapping a row that is already checked unchecks
	 * it, as the second tap on Portata shows.
	 */
	private void tocca(String... segnali) {
		for (String s : segnali)
			lista.performItemClick(null, riga(s), riga(s));
	}

	/** The image the adapter shows on the signal's row: check or checked. */
	private int immagine(String segnale) {
		// Builds a new row view from the adapter instead of reading an on-screen child, so the
		// result follows the adapter's selection state whatever the scroll position. The
		// Robolectric shadow gives the resource id the drawable came from.
		ImageView im = (ImageView) lista.getAdapter().getView(riga(segnale), null, lista).findViewById(R.id.ibSelStorico);
		return shadowOf(im.getDrawable()).getCreatedFromResId();
	}

	private ArrayList<String> nomi(Intent i) {
		ArrayList<String> n = new ArrayList<String>();
		// The unchecked cast assumes SEGNALI holds an ArrayList of Segnale; without the extra the
		// loop throws a NullPointerException.
		for (Segnale s : (ArrayList<Segnale>) i.getSerializableExtra("SEGNALI"))
			n.add(s.getDeSegnale());
		return n;
	}

	@Test
	public void tappedSignalsAreCheckedAndOpenTheTableOrTheChart() {
		assertEquals(R.drawable.check, immagine("Pressione"));
		tocca("Pressione", "Pompa 1", "Portata");
		assertEquals(R.drawable.checked, immagine("Pressione"));
		assertEquals(R.drawable.checked, immagine("Portata"));
		tocca("Portata");
		assertEquals(R.drawable.check, immagine("Portata"));

		scelta.findViewById(R.id.tv_storico_tabellare).performClick();
		Intent tab = shadowOf(scelta).getNextStartedActivity();
		assertEquals(MainTabStorico.class.getName(), tab.getComponent().getClassName());
		assertEquals("TAB", tab.getStringExtra("GRAFTAB"));
		assertEquals(MOD, ((Impianto) tab.getSerializableExtra("IMPIANTO")).getCdImei());
		// Portata was unchecked again, so only the first two taps remain, in the order they were
		// made.
		assertEquals("[Pressione, Pompa 1]", nomi(tab).toString());

		scelta.findViewById(R.id.tvdisegnagrafico).performClick();
		Intent graf = shadowOf(scelta).getNextStartedActivity();
		assertEquals(MainTabStorico.class.getName(), graf.getComponent().getClassName());
		assertEquals("GRAF", graf.getStringExtra("GRAFTAB"));
		assertEquals("[Pressione, Pompa 1]", nomi(graf).toString());
	}

	@Test
	public void tooFewOrTooManySignalsAreRefusedWithAToast() {
		// a peripheral header is not a signal: nothing is selected
		lista.performItemClick(null, 0, 0);
		// Row 0 is a peripheral header, so nothing is selected and both buttons must refuse.
		scelta.findViewById(R.id.tv_storico_tabellare).performClick();
		assertEquals(scelta.getString(R.string.seleziona_almeno_un_segnale), ShadowToast.getTextOfLatestToast());
		// Clears the recorded toasts so the next assertion can't pass on the toast that is already
		// shown.
		ShadowToast.reset();
		scelta.findViewById(R.id.tvdisegnagrafico).performClick();
		assertEquals(scelta.getString(R.string.seleziona_almeno_un_segnale), ShadowToast.getTextOfLatestToast());

		tocca("Pressione", "Pompa 1", "Portata");
		scelta.findViewById(R.id.tvdisegnagrafico).performClick();
		// With three signals the chart refuses, and no activity is started.
		assertEquals(scelta.getString(R.string.seleziona_massimo_2_segnali), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(scelta).getNextStartedActivity());

		// The fourth signal is accepted. The fifth raises the 4-signal toast and stays unchecked,
		// so the table then opens with exactly four.
		tocca("Modo pompe", "Ore pompa 1");
		assertEquals(scelta.getString(R.string.seleziona_massimo_4_segnali), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.check, immagine("Ore pompa 1"));
		scelta.findViewById(R.id.tv_storico_tabellare).performClick();
		assertEquals("[Pressione, Pompa 1, Portata, Modo pompe]", nomi(shadowOf(scelta).getNextStartedActivity()).toString());
	}
}
