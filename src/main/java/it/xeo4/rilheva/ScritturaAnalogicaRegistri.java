/*
 * Lets the user pick one of a fixed set of register values for a signal and write the chosen value
 * to the server. onCreate starts AsyncTaskLoadRegistri, which fetches the allowed values with
 * GetValoriRegistri, fills the spinner and preselects the entry matching the signal's current
 * value. The write action then runs AsyncTaskLoad, which sends the selected entry's value with
 * RilhevaWriteRegister. Both tasks store their progress dialog in the pd field. The write reply
 * goes into val_controllo, where "0" as the first element means success and closes the screen.
 */
package it.xeo4.rilheva;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import it.xeo4.rilheva.datasource.DataRegistri;
import it.xeo4.rilheva.datasource.Impianto;
import it.xeo4.rilheva.datasource.RispostaRegistri;
import it.xeo4.rilheva.datasource.Segnale;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ScritturaAnalogicaRegistri extends SherlockActivity {

	Segnale segnale;
	Impianto impianto;
	ArrayList<String> val_controllo = new ArrayList<String>();
	ProgressDialog pd;
	String tablet_phone;
	String valore_segnale;

	TextView tvNome;
	/**
	 * Filled on a background thread by AsyncTaskLoadRegistri and read in its onPostExecute; the
	 * spinner has no entries until then.
	 */
	RispostaRegistri risp_registri;

	Spinner spinner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tablet_phone = getResources().getString(R.string.screen_type);
		Log.i("TABLETOCELL", tablet_phone);

		if (tablet_phone.equals("Phone")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}

		setContentView(R.layout.scrittura_registri);

		segnale = (Segnale) getIntent().getSerializableExtra("SEGNALE");
		impianto = (Impianto) getIntent().getSerializableExtra("IMPIANTO");

		getSherlock().getActionBar().setTitle(impianto.getDescrizione());

		spinner = (Spinner) findViewById(R.id.spinner1);

		Log.i("IDDDDDD", "" + segnale.getIdRegistroD());

		tvNome = (TextView) findViewById(R.id.tvScritturaAnIntestazione);

		if (segnale.getDeSegnale() != null)
			tvNome.setText(segnale.getDeSegnale());

		// valore_segnale is formatted as on the free-input screen (cifre_dec 2 gives the pattern
		// "0.00"), but here it is only logged; the spinner preselection compares the raw number
		// instead.
		double val = segnale.getVlValoreNumerico();
		int cifre_dec = segnale.getVlCifreDec();
		String formatter = "0";

		if (cifre_dec > 0) {
			formatter = "0.";
			for (int i = 0; i < cifre_dec; i++) {
				formatter += "0";
			}
		}

		DecimalFormat df = new DecimalFormat(formatter);

		valore_segnale = "" + df.format(val);

		Log.i("VALORESEGNALEREG", valore_segnale);

		// The list load starts at once, and the entry that the write action sends comes from the
		// spinner it fills.
		AsyncTaskLoadRegistri registers = new AsyncTaskLoadRegistri();
		registers.execute("");

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		SubMenu sub = menu.addSubMenu(getResources().getString(
				R.string.scrivi));

		sub.getItem().setShowAsAction(
				MenuItem.SHOW_AS_ACTION_WITH_TEXT
						| MenuItem.SHOW_AS_ACTION_ALWAYS);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(
			com.actionbarsherlock.view.MenuItem item) {

		// No input check happens here, because the value sent is the selected spinner entry taken
		// from the server's list.
		if (item.getTitle().equals(getResources().getString(R.string.scrivi))) {

			AsyncTaskLoad as = new AsyncTaskLoad();
			as.execute("");

		}

		return super.onOptionsItemSelected(item);
	}

	private class AsyncTaskLoad extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			// Progress Dialog
			pd = new ProgressDialog(ScritturaAnalogicaRegistri.this);
			pd.setTitle("");
			pd.setMessage(getResources().getString(R.string.writing_data));
			pd.setIndeterminate(true);
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected Void doInBackground(String... strings) {

			SynchroHelper sync = new SynchroHelper(
					ScritturaAnalogicaRegistri.this);

			SharedPreferences sp = getSharedPreferences("MYPREFS",
					Activity.MODE_PRIVATE);
			String tokenGuid = sp.getString("TOKEN", "");

			// The selected item is cast to DataRegistri, so the spinner must hold the list handed
			// to CustomSpinnerAdapter; its getValore is sent converted to text by string
			// concatenation.
			DataRegistri reg = (DataRegistri) spinner.getSelectedItem();
			// No entry to send when the server gave no values: nothing is written and
			// onPostExecute shows the write error.
			if (reg == null)
				return null;

			Log.i(
					"SELECTEDITEM",
					reg.getDescription() + " " + reg.getValore());

			val_controllo = sync.RilhevaWriteRegister(tokenGuid, segnale
					.getIdRegistroD(), reg.getValore()+"");

			return null;
		}

		@Override
		protected void onPostExecute(Void params) {
			if (pd.isShowing()) {
				pd.cancel();

				if (!val_controllo.isEmpty()) {
					if (val_controllo.get(0).equals("0")) {
						Toast.makeText(
								ScritturaAnalogicaRegistri.this,
								getResources().getString(
										R.string.writing_data_ok),
								Toast.LENGTH_LONG).show();

						finish();
					} else {
						Toast.makeText(ScritturaAnalogicaRegistri.this,
								getResources()
										.getString(R.string.error_writing),
								Toast.LENGTH_LONG).show();
					}

				} else {
					Toast.makeText(ScritturaAnalogicaRegistri.this,
							getResources().getString(R.string.error_writing),
							Toast.LENGTH_LONG).show();
				}

			}
		}
	}

	private class AsyncTaskLoadRegistri extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			// Progress Dialog
			pd = new ProgressDialog(ScritturaAnalogicaRegistri.this);
			pd.setTitle("");
			pd.setMessage(getResources().getString(R.string.loading_data));
			pd.setIndeterminate(true);
			pd.setCancelable(false);
			pd.show();

		}

		@Override
		protected Void doInBackground(String... param) {
			SynchroHelper sync = new SynchroHelper(
					ScritturaAnalogicaRegistri.this);

			SharedPreferences sp = getSharedPreferences("MYPREFS",
					Activity.MODE_PRIVATE);
			String tokenGuid = sp.getString("TOKEN", "");

			risp_registri = sync.GetValoriRegistri(tokenGuid, segnale
					.getIdRegistroD());

			return null;
		}

		@Override
		protected void onPostExecute(Void param) {

			// Null when the server can't be reached: the spinner stays empty.
			if (risp_registri == null) {
				pd.cancel();
				return;
			}

			// The adapter and the search below use the same list from risp_registri, so the index
			// found is the matching spinner position.
			CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(ScritturaAnalogicaRegistri.this,risp_registri.getRegistri());

			spinner.setAdapter(adapter);
			
			int posizione_ricerca=0;
			
			ArrayList<DataRegistri> reg_ok = risp_registri.getRegistri();
			
			// Preselect the entry matching the current value
			for(int i=0;i<reg_ok.size();i++){
				// Uses exact equality with the signal's numeric value. With entries valued 0, 1
				// and 2 and a current value of 1, the loop stops at index 1. If no entry matches,
				// posizione_ricerca stays 0 and the first entry is shown.
				if(reg_ok.get(i).getValore() == segnale.getVlValoreNumerico()){
					Log.i("CISIAMO", i+"");
					posizione_ricerca = i;
					break;
				}
				
			}

			spinner.setSelection(posizione_ricerca);

			Log.i("SEGNALEVLL", segnale.getVlValoreNumerico()+"");
			
			// The loading dialog is dismissed only after the adapter and the selection are in
			// place.
			if (pd.isShowing()) {
				pd.cancel();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Result code 1 is returned on back press regardless of any write.
		setResult(1);
		super.onBackPressed();
	}
}
