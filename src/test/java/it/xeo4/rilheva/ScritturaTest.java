/*
 * Checks the write screens for digital, analog and register signals on both plant kinds. Each test
 * logs in, opens the screen with SEGNALE and IMPIANTO extras freshly loaded through SynchroHelper,
 * changes the control, and triggers the write from the first options-menu item. It then reloads
 * the signal with CaricaSegnali to confirm the value stored on the server. Invalid analog values
 * must be refused without writing. A register screen must not write after an expired token or an
 * unreachable server.
 */
package it.xeo4.rilheva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import it.xeo4.rilheva.datasource.DataRegistri;
import it.xeo4.rilheva.datasource.Impianto;
import it.xeo4.rilheva.datasource.Segnale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.RilhevaWebService;

public class ScritturaTest extends ConServer {

	/**
	 * Set anew before each test by accedi; every lookup helper uses it.
	 */
	private String token;

	@Before
	public void accedi() {
		token = login("mario", "mario01");
	}

	private SynchroHelper sync() {
		return new SynchroHelper(RuntimeEnvironment.getApplication());
	}

	/**
	 * Returns null when no plant on the site has this IMEI, and the intent then carries a null
	 * IMPIANTO.
	 */
	private Impianto impianto(int cdSito, String imei) {
		for (Impianto i : sync().CaricaImpianti(token, cdSito, 0, false).getImpianti())
			if (i.getCdImei().equals(imei))
				return i;
		return null;
	}

	/** The signal as CaricaSegnali gives it now. */
	private Segnale segnale(String imei, String nome) {
		for (Segnale s : sync().CaricaSegnali(token, imei).getSegnali())
			if (s.getDeSegnale().equals(nome))
				return s;
		return null;
	}

	/** Opens the write screen as DettaglioImpianto does. */
	private <T extends SherlockActivity> T apri(Class<T> schermata, int cdSito, String imei, String nome) {
		// The signal and the plant are read from the server at the moment of opening, so a screen
		// shows the value left by any earlier write in the same test.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), schermata).putExtra("SEGNALE", segnale(imei, nome))
				.putExtra("IMPIANTO", impianto(cdSito, imei));
		T a = Robolectric.buildActivity(schermata, i).setup().get();
		// Callers read values loaded at start-up right after apri returns (4.25 in the analog
		// field, the preselected register), so this step comes before the return.
		idle();
		return a;
	}

	/** Taps the action bar's write action. */
	private static void scrivi(SherlockActivity a) {
		// Builds the action bar menu with ActionBarSherlock's MenuBuilder and the activity's own
		// onCreateOptionsMenu. It asserts that item 0 is the write action before selecting it, so
		// a change in menu order fails here rather than triggering another action.
		MenuBuilder menu = new MenuBuilder(a);
		a.onCreateOptionsMenu(menu);
		assertEquals(a.getString(R.string.scrivi), menu.getItem(0).getTitle());
		a.onOptionsItemSelected(menu.getItem(0));
		idle();
	}

	private static void scritto(SherlockActivity a) {
		// A successful write shows the OK toast and closes the screen.
		assertEquals(a.getString(R.string.writing_data_ok), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	/** Switches the signal off and checks the server has it off. */
	private void spegni(int cdSito, String imei, String nome) {
		ScritturaDigitale a = apri(ScritturaDigitale.class, cdSito, imei, nome);
		ToggleButton onOff = (ToggleButton) a.findViewById(R.id.tgScritturaDigitaleOnOff);
		// Precondition: the signal starts switched on, so one click switches it off and the server
		// value must read 0.
		assertTrue(onOff.isChecked());
		onOff.performClick();
		scrivi(a);
		scritto(a);
		// Delta 0 demands the exact value 0 from the reloaded signal.
		assertEquals(0, segnale(imei, nome).getVlValoreNumerico(), 0);
	}

	@Test
	public void digitalWriteOnModPlantByRegisterAndOnStdPlantByImeiPeripheralInput() {
		// Site 1 holds the MOD plant and site 0 the STD one.
		spegni(1, "351000000000002", "Pompa 1");
		spegni(0, "351000000000001", "Bruciatore");
	}

	@Test
	public void analogWriteRefusesEmptyAndOutOfRangeValuesThenWrites() {
		ScritturaAnalogica a = apri(ScritturaAnalogica.class, 1, "351000000000002", "Pressione");
		EditText valore = (EditText) a.findViewById(R.id.etScritturaAnalogicaVal);
		// The field opens with the signal's current value.
		assertEquals("4.25", valore.getText().toString());

		valore.setText("");
		scrivi(a);
		assertEquals(a.getString(R.string.insert_a_correct_value), ShadowToast.getTextOfLatestToast());
		valore.setText("-");
		scrivi(a);
		// The count proves that "-" raised a second toast instead of the first one being read
		// again.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(a.getString(R.string.insert_a_correct_value), ShadowToast.getTextOfLatestToast());

		// allowed range 0-10, bounds excluded
		valore.setText("10");
		scrivi(a);
		// An out-of-range value is refused with an alert dialog, not a toast. The screen stays
		// open and the server keeps 4.25.
		assertEquals(a.getString(R.string.valore_non_consentito), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(a.isFinishing());
		assertEquals(4.25, segnale("351000000000002", "Pressione").getVlValoreNumerico(), 0);

		valore.setText("7.5");
		scrivi(a);
		scritto(a);
		// 7.5 lies inside the range, so it is written and read back unchanged.
		assertEquals(7.5, segnale("351000000000002", "Pressione").getVlValoreNumerico(), 0);
	}

	@Test
	public void registerWritePreselectsTheCurrentValueAndWritesTheChosenOne() {
		ScritturaAnalogicaRegistri a = apri(ScritturaAnalogicaRegistri.class, 0, "351000000000001", "Modo caldaia");
		Spinner spinner = (Spinner) a.findViewById(R.id.spinner1);
		assertNotNull(spinner.getAdapter());
		// The spinner opens on the register entry matching the signal's current value.
		assertEquals("Inverno", ((DataRegistri) spinner.getSelectedItem()).getDescription());

		// With these register entries, position 2 writes numeric value 2 and the description
		// "Estate".
		spinner.setSelection(2);
		scrivi(a);
		scritto(a);
		Segnale scritto = segnale("351000000000001", "Modo caldaia");
		assertEquals(2, scritto.getVlValoreNumerico(), 0);
		assertEquals("Estate", scritto.getVlValoreStringa());
	}

	@Test
	public void registerScreenWithoutValuesWritesNothing() {
		// the session expired: the server sends no values
		prefs().edit().putString("TOKEN", "scaduto").commit();
		// The screen is opened after the token is replaced, so the value load runs with the
		// expired session.
		ScritturaAnalogicaRegistri a = apri(ScritturaAnalogicaRegistri.class, 0, "351000000000001", "Modo caldaia");
		scrivi(a);
		// With no values loaded, the write shows an error toast instead of sending anything.
		assertEquals(a.getString(R.string.error_writing), ShadowToast.getTextOfLatestToast());

		// the server can't be reached
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ScritturaAnalogicaRegistri.class)
				.putExtra("SEGNALE", segnale("351000000000001", "Modo caldaia")).putExtra("IMPIANTO", impianto(0, "351000000000001"));
		// Stopping the service before building the activity makes both the value load and the
		// write fail.
		RilhevaWebService.stop();
		a = Robolectric.buildActivity(ScritturaAnalogicaRegistri.class, i).setup().get();
		idle();
		scrivi(a);
		// Exactly one more toast than before, and the screen stays open.
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(a.isFinishing());
	}
}
