package it.xeo4.rilheva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import it.xeo4.rilheva.datasource.AdapterRigaDettaglio;
import it.xeo4.rilheva.datasource.DataRigaDettaglio;
import it.xeo4.rilheva.datasource.Impianto;
import it.xeo4.rilheva.datasource.ImpiantoDettaglio;
import it.xeo4.rilheva.datasource.Segnale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.RilhevaWebService;

public class DettaglioImpiantoTest extends ConServer {

	/** The plant as the plant tree hands it on, after logging in. */
	private static Impianto impianto(int cdSito, String descrizione) {
		String token = login("mario", "mario01");
		for (Impianto i : new SynchroHelper(RuntimeEnvironment.getApplication()).CaricaImpianti(token, cdSito, 0, false).getImpianti())
			if (i.getDescrizione().equals(descrizione))
				return i;
		return null;
	}

	private static DettaglioImpianto apri(Impianto impianto) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DettaglioImpianto.class).putExtra("IMPIANTO", impianto);
		DettaglioImpianto a = Robolectric.buildActivity(DettaglioImpianto.class, i).setup().get();
		idle();
		return a;
	}

	private static ListView lista(DettaglioImpianto a) {
		return (ListView) a.findViewById(R.id.lvDettaglio);
	}

	private static View riga(DettaglioImpianto a, int posizione) {
		return lista(a).getAdapter().getView(posizione, null, lista(a));
	}

	private static TextView testo(DettaglioImpianto a, int posizione, int id) {
		return (TextView) riga(a, posizione).findViewById(id);
	}

	private static String descrizione(DettaglioImpianto a, int posizione, int id) {
		return testo(a, posizione, id).getText().toString().trim();
	}

	private static int lampadina(DettaglioImpianto a, int posizione) {
		return shadowOf(((ImageView) riga(a, posizione).findViewById(R.id.ibLampadinaDigitale)).getDrawable()).getCreatedFromResId();
	}

	private static int scrivibile(DettaglioImpianto a, int posizione, int id) {
		return riga(a, posizione).findViewById(id).getVisibility();
	}

	@Test
	public void detailListsLastUpdatePeripheralsAndSignalsWithValues() {
		DettaglioImpianto a = apri(impianto(1, "Stazione di pompaggio"));

		assertEquals(8, lista(a).getAdapter().getCount());
		assertTrue(descrizione(a, 0, R.id.tvLastData).matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:00"));
		assertNotEquals(Color.RED, testo(a, 0, R.id.tvLastData).getCurrentTextColor());
		assertEquals("PLC pompe", descrizione(a, 1, R.id.tvIntestazionePer));
		// writable first, analog before digital
		assertEquals("Pressione", descrizione(a, 2, R.id.tvNomeAnalogico));
		assertEquals("4.25 bar", descrizione(a, 2, R.id.tvValoreanalogico));
		assertEquals(View.VISIBLE, scrivibile(a, 2, R.id.ivscrivibilean));
		assertEquals("Modo pompe", descrizione(a, 3, R.id.tvNomeAnalogico));
		assertEquals("Automatico", descrizione(a, 3, R.id.tvValoreanalogico));
		assertEquals("Pompa 1", descrizione(a, 4, R.id.tvNomeDigitale));
		assertEquals(R.drawable.lampadina_on, lampadina(a, 4));
		assertEquals(View.VISIBLE, scrivibile(a, 4, R.id.ivscrivibiledig));
		// a counter: its value beside a bulb that follows the timer state
		assertEquals("Ore pompa 1", descrizione(a, 5, R.id.tvNomeDigitale));
		assertEquals("812 h", descrizione(a, 5, R.id.tvDescrizioneDigitale));
		assertEquals(R.drawable.lampadina_off, lampadina(a, 5));
		assertEquals(View.GONE, scrivibile(a, 5, R.id.ivscrivibiledig));
		assertEquals("Misuratore portata", descrizione(a, 6, R.id.tvIntestazionePer));
		assertEquals("35 m3/h", descrizione(a, 7, R.id.tvValoreanalogico));
		assertEquals(View.GONE, scrivibile(a, 7, R.id.ivscrivibilean));
	}

	@Test
	public void lateLastUpdateAndSignalsInAnomalyAreRed() {
		DettaglioImpianto late = apri(impianto(1, "Cabina elettrica"));
		assertEquals("02-05-2024 06:45:00", descrizione(late, 0, R.id.tvLastData));
		assertEquals(Color.RED, testo(late, 0, R.id.tvLastData).getCurrentTextColor());

		// Pressa idraulica: Temperatura olio (analog) and Filtro intasato (digital) in anomaly
		DettaglioImpianto anomalia = apri(impianto(3, "Pressa idraulica"));
		assertEquals("Temperatura olio", descrizione(anomalia, 2, R.id.tvNomeAnalogico));
		assertEquals(Color.RED, testo(anomalia, 2, R.id.tvNomeAnalogico).getCurrentTextColor());
		assertEquals(Color.RED, testo(anomalia, 2, R.id.tvValoreanalogico).getCurrentTextColor());
		assertEquals("Motore", descrizione(anomalia, 3, R.id.tvNomeDigitale));
		assertNotEquals(Color.RED, testo(anomalia, 3, R.id.tvNomeDigitale).getCurrentTextColor());
		assertEquals("Filtro intasato", descrizione(anomalia, 4, R.id.tvNomeDigitale));
		assertEquals(Color.RED, testo(anomalia, 4, R.id.tvNomeDigitale).getCurrentTextColor());
	}

	@Test
	public void serverNotReachableShowsErrorNet() {
		Impianto impianto = impianto(1, "Stazione di pompaggio");
		RilhevaWebService.stop();
		DettaglioImpianto a = apri(impianto);
		assertEquals(a.getString(R.string.error_net), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(lista(a).getAdapter());
	}

	@Test
	public void tappingAWritableSignalOpensItsWriteScreen() {
		DettaglioImpianto a = apri(impianto(1, "Stazione di pompaggio"));
		Class<?>[] schermate = { ScritturaAnalogica.class, ScritturaAnalogicaRegistri.class, ScritturaDigitale.class };
		String[] segnali = { "Pressione", "Modo pompe", "Pompa 1" };
		for (int k = 0; k < 3; k++) {
			lista(a).performItemClick(riga(a, k + 2), k + 2, k + 2);
			Intent i = shadowOf(a).getNextStartedActivity();
			assertEquals(schermate[k].getName(), i.getComponent().getClassName());
			assertEquals(segnali[k], ((Segnale) i.getSerializableExtra("SEGNALE")).getDeSegnale());
			assertEquals("351000000000002", ((Impianto) i.getSerializableExtra("IMPIANTO")).getCdImei());
		}
		// the last update, a peripheral and a read-only signal open nothing
		for (int posizione : new int[] { 0, 1, 5 }) {
			lista(a).performItemClick(riga(a, posizione), posizione, posizione);
			assertNull(shadowOf(a).getNextStartedActivity());
		}
	}

	@Test
	public void recycledRowsShowOnlyTheirOwnSignal() {
		DettaglioImpianto anomalia = apri(impianto(3, "Pressa idraulica"));
		DettaglioImpianto normale = apri(impianto(1, "Stazione di pompaggio"));
		int colore = testo(anomalia, 3, R.id.tvNomeDigitale).getCurrentTextColor();
		// Filtro intasato's row (red) reused for Motore, Temperatura olio's for Pressione
		View v = lista(anomalia).getAdapter().getView(3, riga(anomalia, 4), lista(anomalia));
		assertEquals(colore, ((TextView) v.findViewById(R.id.tvNomeDigitale)).getCurrentTextColor());
		v = lista(normale).getAdapter().getView(2, riga(anomalia, 2), lista(normale));
		assertEquals(colore, ((TextView) v.findViewById(R.id.tvNomeAnalogico)).getCurrentTextColor());
		assertEquals(colore, ((TextView) v.findViewById(R.id.tvValoreanalogico)).getCurrentTextColor());

		// a counter whose timer state is not sent, on Ore pompa 1's row (812 h)
		Segnale ore = new Segnale();
		ore.setDeSegnale("Ore pompa 2");
		ore.setFlContatore(true);
		ore.setFlStatoContatempo2("null");
		DataRigaDettaglio r = new DataRigaDettaglio();
		r.setTipo_riga(2);
		r.setSegnale(ore);
		v = new AdapterRigaDettaglio(normale, Arrays.asList(r)).getView(0, riga(normale, 5), null);
		assertEquals("", ((TextView) v.findViewById(R.id.tvDescrizioneDigitale)).getText().toString());
	}

	@Test
	public void timeStampWithMicrosecondsKeepsItsSeconds() {
		ImpiantoDettaglio d = new ImpiantoDettaglio();
		d.setTimeStampLastUpdate("2014-08-01T09:32:25.123456");
		assertEquals("01-08-2014 09:32:25", d.getTimeStampLastUpdate());
	}
}
