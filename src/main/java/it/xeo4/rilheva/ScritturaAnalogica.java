/*
 * Shows one analog signal of a plant in an editable field and sends the typed number to the server
 * as a register write when the user taps the write action. The Segnale and Impianto arrive as
 * serializable intent extras and are read once in onCreate. The menu handler checks the input and
 * starts AsyncTaskLoad, whose background step fills the shared val_controllo list for
 * onPostExecute to inspect. A first element of "0" closes the activity, and anything else leaves
 * the screen open with an error toast.
 */
package it.xeo4.rilheva;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import it.xeo4.rilheva.datasource.Impianto;
import it.xeo4.rilheva.datasource.Segnale;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ScritturaAnalogica extends SherlockActivity {

	Segnale segnale;
	Impianto impianto;
	/**
	 * Holds the server reply of the last write; doInBackground replaces it and onPostExecute reads
	 * it once the task has completed.
	 */
	ArrayList<String> val_controllo = new ArrayList<String>();
	ProgressDialog pd;
	String tablet_phone;
	String valore_segnale;

	TextView tvIntestazione;
	TextView tvNome;
	EditText et_valore;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The exact string "Phone" locks the screen to portrait, and any other value of
		// screen_type lets the sensor rotate it.
		tablet_phone = getResources().getString(R.string.screen_type);
		Log.i("TABLETOCELL", tablet_phone);
		
		if(tablet_phone.equals("Phone")){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		
		setContentView(R.layout.scrittura_digitale_dati);

		segnale = (Segnale) getIntent().getSerializableExtra("SEGNALE");
		impianto = (Impianto) getIntent().getSerializableExtra("IMPIANTO");

		getSherlock().getActionBar().setTitle(impianto.getDescrizione());

		Log.i("IDDDDDD", "" + segnale.getIdRegistroD());

		tvIntestazione = (TextView) findViewById(R.id.tvScritturaAnaSegnale);
		tvNome = (TextView) findViewById(R.id.tvScritturaAnIntestazione);
		et_valore = (EditText) findViewById(R.id.etScritturaAnalogicaVal);
		
		if (segnale.getDeSegnale() != null)
			tvNome.setText(segnale.getDeSegnale());
		if (segnale.getDeUM() != null)
			tvIntestazione.setText(segnale.getDeUM().replace("Â", ""));
		
		double val = segnale.getVlValoreNumerico();
		int cifre_dec = segnale.getVlCifreDec();
		// Builds a DecimalFormat pattern with exactly cifre_dec zeros after the point, so the
		// value always shows that many decimals: for cifre_dec 2 the pattern is "0.00" and 3.14159
		// shows as 3.14, while zero or a negative count gives "0" and a whole number.
		String formatter = "0";
		
		if(cifre_dec >0){
			formatter = "0.";
			for(int i =0;i<cifre_dec;i++){
				formatter+= "0";
			}
		}
		 
		DecimalFormat df = new DecimalFormat(formatter);
		
		valore_segnale = ""+df.format(val);
		
		// DecimalFormat uses the default locale's separator, so a value formatted as 3,14 is shown
		// as 3.14; the same replacement is made before parsing and before sending.
		et_valore.setText(valore_segnale.replace(",", "."));
		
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
		
		if (item.getTitle().equals(getResources().getString(R.string.scrivi))) {
							
			if(et_valore.getText().toString().isEmpty()){
				Toast.makeText(ScritturaAnalogica.this, R.string.insert_a_correct_value, Toast.LENGTH_LONG).show();
			}else{
				
				String valor_check = et_valore.getText().toString().replace(",", ".");
							
				double  valore_corrente;
				try {
					valore_corrente =  Double.parseDouble(valor_check);
				} catch (NumberFormatException e) {
					// Not a number, such as "-" or ".": the same message as an empty field.
					Toast.makeText(ScritturaAnalogica.this, R.string.insert_a_correct_value, Toast.LENGTH_LONG).show();
					return super.onOptionsItemSelected(item);
				}
				double max = segnale.getVlValoreMassimoConsentito();
				double min = segnale.getVlValoreMinimoConsentito();
				
				Log.i("MAXPASSATOMIN", segnale.getVlValoreMassimoConsentito()+" "+segnale.getVlValoreMinimoConsentito());
				
				// When the signal's isIsnullvlValoreMaxoMin flag is set, the bounds are ignored
				// and the write starts at once.
				if(segnale.isIsnullvlValoreMaxoMin()){
					AsyncTaskLoad as = new AsyncTaskLoad();
					as.execute("");
				}else{
					// Both bounds are exclusive: with min 0 and max 100, the value 50 is written,
					// but 0 and 100 raise the not-allowed dialog and nothing is sent.
					if(valore_corrente > min && valore_corrente < max){
						AsyncTaskLoad as = new AsyncTaskLoad();
						as.execute("");
					}else{
						AlertDialog.Builder builder2 = new AlertDialog.Builder(
								ScritturaAnalogica.this);
						builder2.setTitle("Info");
						builder2.setMessage(R.string.valore_non_consentito);
						builder2.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {
													dialog.cancel();
											}
										});
						builder2.setCancelable(true);
						AlertDialog dlg2 = builder2.create();
						dlg2.show();							
					}
				}					
								
			}						
			
		}

		return super.onOptionsItemSelected(item);
	}
	
	private class AsyncTaskLoad extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			// Progress Dialog
			pd = new ProgressDialog(ScritturaAnalogica.this);
			pd.setTitle("");
			pd.setMessage(getResources().getString(R.string.writing_data));
			pd.setIndeterminate(true);
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected Void doInBackground(String... strings) {

			SynchroHelper sync = new SynchroHelper(ScritturaAnalogica.this);

			SharedPreferences sp = getSharedPreferences("MYPREFS",
					Activity.MODE_PRIVATE);
			String tokenGuid = sp.getString("TOKEN", "");

			// The value sent is read again from the field here rather than taken from the parsed
			// double, so the user's digits are kept; for example, "12.50" stays "12.50".
			val_controllo = sync
					.RilhevaWriteRegister(tokenGuid, segnale
							.getIdRegistroD(), et_valore.getText().toString().replace(",", "."));

			return null;
		}

		@Override
		protected void onPostExecute(Void params) {
			if (pd.isShowing()) {
				pd.cancel();

				if (!val_controllo.isEmpty()) {
					// Only the string "0" as the first element counts as success, and only that
					// case finishes the activity.
					if (val_controllo.get(0).equals("0")) {
						Toast.makeText(
								ScritturaAnalogica.this,
								getResources().getString(
										R.string.writing_data_ok),
								Toast.LENGTH_LONG).show();

						finish();
					} else {
						Toast.makeText(
								ScritturaAnalogica.this,
								getResources().getString(R.string.error_writing),
								Toast.LENGTH_LONG).show();
					}

				} else {
					Toast.makeText(ScritturaAnalogica.this,
							getResources().getString(R.string.error_writing),
							Toast.LENGTH_LONG).show();
				}

			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Result code 1 is set on every back press, whether or not a write was made.
		setResult(1);
		super.onBackPressed();
	}	
	
	
}
