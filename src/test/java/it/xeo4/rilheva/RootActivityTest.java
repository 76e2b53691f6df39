/*
 * Exercises the plant tree screen RootActivity against the local RilhevaWebService data. The
 * static helpers open it after a login, read each row's text through the list adapter, tap rows or
 * views and idle so loads finish; ImpostazioniTest reuses them together with RADICE. Tests cover
 * moving down and up between sites, the tablet's separate site and plant lists, the filters and
 * the FILTRO extra, search, the sliding menu, the double back to exit, and an expired session.
 */
package it.xeo4.rilheva;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.widget.SearchView;

import it.xeo4.rilheva.datasource.Impianto;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.RilhevaWebService;

public class RootActivityTest extends ConServer {

	/**
	 * Root rows on a phone, where one list holds the Sites and Plants headings, the two sites and
	 * the one plant placed at the root.
	 */
	static final List<String> RADICE = asList("Sites", "Stabilimento Nord", "Stabilimento Sud", "Plants", "Centrale termica sede");

	/** Logs in and opens the plant tree as LoginAsync does, with the FILTRO extra when given. */
	static RootActivity apri(Integer filtro) {
		// An existing token is kept, even an invalid one such as scaduto, so a test can set up the
		// session before opening.
		if (prefs().getString("TOKEN", "").isEmpty())
			login("mario", "mario01");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), RootActivity.class);
		if (filtro != null)
			i.putExtra("FILTRO", filtro);
		RootActivity a = Robolectric.buildActivity(RootActivity.class, i).setup().get();
		idle();
		return a;
	}

	/** The text of each row as the list's adapter draws it. */
	static List<String> righe(RootActivity a, int lista) {
		ListView l = (ListView) a.findViewById(lista);
		List<String> r = new ArrayList<String>();
		// A list with no adapter yet gives an empty result, which is what
		// searchBeforeAFirstLoadChangesNothing checks.
		for (int p = 0; l.getAdapter() != null && p < l.getAdapter().getCount(); p++) {
			View v = l.getAdapter().getView(p, null, l);
			// Headings, sites and plants each draw their text in one of these views; a row with
			// none of them adds nothing.
			for (int id : new int[] { R.id.tvRigaTitolo, R.id.tvRigaDescSito, R.id.tvRigaImpiantoNome })
				if (v.findViewById(id) != null)
					r.add(((TextView) v.findViewById(id)).getText().toString());
		}
		return r;
	}

	static void tocca(RootActivity a, int lista, int posizione) {
		ListView l = (ListView) a.findViewById(lista);
		// A freshly drawn row view is passed as the clicked view, and the position doubles as the
		// row id.
		l.performItemClick(l.getAdapter().getView(posizione, null, l), posizione, posizione);
		idle();
	}

	static void clicca(RootActivity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	private static String badge(RootActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void browsesDownAndUpTheTreeAndLeavesWithTwoBacks() {
		RootActivity a = apri(null);
		assertEquals(RADICE, righe(a, R.id.listtotal));
		assertEquals("   Plants", a.getSupportActionBar().getTitle());
		assertEquals("6", badge(a, R.id.tvBadgeAll));

		// Position 2 is Stabilimento Sud; the title becomes its name after three spaces and the
		// badges count only its two plants.
		tocca(a, R.id.listtotal, 2);
		assertEquals(asList("Plants", "Serbatoio acqua", "Cella frigorifera"), righe(a, R.id.listtotal));
		assertEquals("   Stabilimento Sud", a.getSupportActionBar().getTitle());
		assertEquals(asList("2", "0", "1", "1"), asList(badge(a, R.id.tvBadgeAll), badge(a, R.id.tvBageOnline),
				badge(a, R.id.tvBadgeOffline), badge(a, R.id.tvBadgeWarning)));

		// Back inside a site goes up one level instead of leaving.
		a.onBackPressed();
		idle();
		assertEquals(RADICE, righe(a, R.id.listtotal));
		assertEquals("   Plants", a.getSupportActionBar().getTitle());

		tocca(a, R.id.listtotal, 4);
		Intent dettaglio = shadowOf(a).getNextStartedActivity();
		assertEquals(DettaglioImpianto.class.getName(), dettaglio.getComponent().getClassName());
		assertEquals("351000000000001", ((Impianto) dettaglio.getSerializableExtra("IMPIANTO")).getCdImei());

		// At the root, back first shows a toast; after 2100 ms that chance has passed, so the next
		// back only warns again, and a back right after it finishes the activity.
		a.onBackPressed();
		assertEquals(a.getString(R.string.please_click_back_again_to_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		a.onBackPressed();
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void tabletShowsSitesAndPlantsInTwoLists() {
		RootActivity a = apri(null);
		assertEquals(asList("Sites", "Stabilimento Nord", "Stabilimento Sud"), righe(a, R.id.listalbero));
		assertEquals(asList("Plants", "Centrale termica sede"), righe(a, R.id.listtotal));
		tocca(a, R.id.listtotal, 0); // the title row opens nothing
		assertEquals(null, shadowOf(a).getNextStartedActivity());

		// Tapping Stabilimento Nord in the site list shows its sub-site Reparto presse there and
		// its own plants in the other list.
		tocca(a, R.id.listalbero, 1);
		assertEquals(asList("Sites", "Reparto presse"), righe(a, R.id.listalbero));
		assertEquals(asList("Plants", "Stazione di pompaggio", "Cabina elettrica"), righe(a, R.id.listtotal));

		a.onBackPressed();
		idle();
		// Back at the root, Stabilimento Sud has no sub-site, so only the Sites heading is left.
		tocca(a, R.id.listalbero, 2);
		assertEquals(asList("Sites"), righe(a, R.id.listalbero));
		assertEquals(asList("Plants", "Serbatoio acqua", "Cella frigorifera"), righe(a, R.id.listtotal));
	}

	@Test
	public void filtersReloadWithOnlyThosePlants() {
		RootActivity a = apri(null);
		// Inside Stabilimento Nord each filter reloads the same place, and it drops the Plants
		// heading when no plant matches.
		tocca(a, R.id.listtotal, 1);
		clicca(a, R.id.llfiltroOnline);
		assertEquals(asList("Sites", "Reparto presse", "Plants", "Stazione di pompaggio"), righe(a, R.id.listtotal));
		clicca(a, R.id.llfiltroOffline);
		assertEquals(asList("Sites", "Reparto presse", "Plants", "Cabina elettrica"), righe(a, R.id.listtotal));
		clicca(a, R.id.llfiltrowarn);
		assertEquals(asList("Sites", "Reparto presse"), righe(a, R.id.listtotal));
		clicca(a, R.id.llfiltroAll);
		assertEquals(asList("Sites", "Reparto presse", "Plants", "Stazione di pompaggio", "Cabina elettrica"), righe(a, R.id.listtotal));
	}

	@Test
	public void filtroExtraAppliesFromTheStart() {
		// FILTRO 3 applies before any tap: Centrale termica sede is gone at the root, and inside
		// Stabilimento Sud only Cella frigorifera remains.
		RootActivity a = apri(3);
		assertEquals(asList("Sites", "Stabilimento Nord", "Stabilimento Sud"), righe(a, R.id.listtotal));
		tocca(a, R.id.listtotal, 2);
		assertEquals(asList("Plants", "Cella frigorifera"), righe(a, R.id.listtotal));
	}

	@Test
	public void searchFiltersThePlantRowsByName() {
		RootActivity a = apri(null);
		tocca(a, R.id.listtotal, 1);
		MenuBuilder menu = new MenuBuilder(a);
		a.onCreateOptionsMenu(menu);
		// Item 1 of the options menu carries the SearchView; the match ignores case and hides
		// headings and sites.
		SearchView search = (SearchView) menu.findItem(1).getActionView();
		search.setQuery("CABINA", false);
		assertEquals(asList("Cabina elettrica"), righe(a, R.id.listtotal));
		search.setQuery("", false);
		assertEquals(asList("Sites", "Reparto presse", "Plants", "Stazione di pompaggio", "Cabina elettrica"), righe(a, R.id.listtotal));
	}

	@Test
	public void searchBeforeAFirstLoadChangesNothing() {
		login("mario", "mario01");
		// With the service down the tree never loads, and a search on the empty list must leave it
		// empty.
		RilhevaWebService.stop();
		RootActivity a = apri(null);
		MenuBuilder menu = new MenuBuilder(a);
		a.onCreateOptionsMenu(menu);
		((SearchView) menu.findItem(1).getActionView()).setQuery("CABINA", false);
		assertEquals(asList(), righe(a, R.id.listtotal));
	}

	@Test
	public void slidingMenuRootRefreshAboutAndLogout() {
		RootActivity a = apri(null);
		tocca(a, R.id.listtotal, 2);
		// The home item toggles the sliding menu held in the activity's menu field.
		a.onOptionsItemSelected(new MenuBuilder(a).add(0, android.R.id.home, 0, "home"));
		assertTrue(a.menu.isMenuShowing());
		clicca(a, R.id.ll1);
		assertFalse(a.menu.isMenuShowing());
		assertEquals(RADICE, righe(a, R.id.listtotal));
		assertEquals("   Plants", a.getSupportActionBar().getTitle());

		clicca(a, R.id.llAbout);
		Dialog about = ShadowDialog.getLatestDialog();
		// The about dialog ends its guid line with the MYTOKEN value.
		String guid = prefs().getString("MYTOKEN", "");
		assertFalse(guid.isEmpty());
		assertTrue(((TextView) about.findViewById(R.id.tvguid)).getText().toString().endsWith(guid));
		about.findViewById(R.id.bOkAbout).performClick();
		assertFalse(about.isShowing());

		RilhevaWebService.stop();
		clicca(a, R.id.llRefresh);
		assertEquals(a.getString(R.string.error_net), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		clicca(a, R.id.llLogout2);
		assertEquals("", prefs().getString("TOKEN", null));
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void expiredSessionWithAutoLoginLogsInSilentlyAndReloads() {
		login("mario", "mario01");
		// A stored but rejected token with AUTOLOGIN 1 makes the tree log in again on its own
		// behind a ProgressDialog, store a fresh token and load the root.
		prefs().edit().putInt("AUTOLOGIN", 1).putString("TOKEN", "scaduto").commit();
		RootActivity a = apri(null);
		assertEquals(RADICE, righe(a, R.id.listtotal));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		assertNotEquals("scaduto", prefs().getString("TOKEN", "scaduto"));
		assertFalse(prefs().getString("TOKEN", "").isEmpty());
	}

	@Test
	public void expiredSessionWithoutAutoLoginAsksWhatToDo() throws Exception {
		RootActivity a = apri(null);
		// Restarting the service on the same port keeps the address but drops the session it
		// issued, so the next refresh meets an expired session.
		RilhevaWebService.stop();
		RilhevaWebService.start(port);
		clicca(a, R.id.llRefresh);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.session_expired_please_login_again), shadowOf(d).getMessage());
		assertEquals("Do Login", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// Do Login logs in again and reloads the root rows.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(RADICE, righe(a, R.id.listtotal));

		prefs().edit().putString("TOKEN", "scaduto").commit();
		clicca(a, R.id.llRefresh);
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.open_login_view), d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// The negative button, open_login_view, empties TOKEN and starts MainActivity instead.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("", prefs().getString("TOKEN", null));
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
