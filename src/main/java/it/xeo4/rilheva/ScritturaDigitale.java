/*
 * Shows an on/off signal as a toggle button and writes the chosen state to the server when the
 * write action is tapped. The initial state comes from the signal's numeric value. AsyncTaskLoad
 * picks the server call by plant type: plants whose getCdCustom is "MOD" get a register write of
 * "1" or "0", and all others get a digital write addressed by IMEI, peripheral and input code. The
 * reply in val_controllo decides the outcome, and "0" as the first element means success and
 * closes the activity.
 */
package it.xeo4.rilheva;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import it.xeo4.rilheva.datasource.Impianto;
import it.xeo4.rilheva.datasource.Segnale;

import java.util.ArrayList;

public class ScritturaDigitale extends SherlockActivity {
	
	Segnale segnale;
	Impianto impianto;
	ArrayList<String> val_controllo=new ArrayList<String>();
	ProgressDialog pd;
	String tablet_phone;
	
	ToggleButton bonOff;
	TextView tvNome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		tablet_phone = getResources().getString(R.string.screen_type);
		Log.i("TABLETOCELL", tablet_phone);
		
		if(tablet_phone.equals("Phone")){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		
		setContentView(R.layout.scrittura_digitale_on_off);
		
		segnale = (Segnale) getIntent().getSerializableExtra("SEGNALE");
		impianto = (Impianto) getIntent().getSerializableExtra("IMPIANTO");
		
		getSherlock().getActionBar().setTitle(impianto.getDescrizione());
		
		tvNome = (TextView) findViewById(R.id.tvScritturaDigitaleNome);
		bonOff = (ToggleButton) findViewById(R.id.tgScritturaDigitaleOnOff);
		
		tvNome.setText(segnale.getDeSegnale() + " "
				+ segnale.getDeUM());
		// Only an exact value of 1 switches the toggle on, so 0, 2 and 0.5 all show it off.
		if(segnale.getVlValoreNumerico() == 1)
			bonOff.setChecked(true);
		else
			bonOff.setChecked(false);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) { 
		SubMenu sub = menu.addSubMenu(getResources().getString(R.string.scrivi));
		
		sub.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT|MenuItem.SHOW_AS_ACTION_ALWAYS);
			
	    
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(
			com.actionbarsherlock.view.MenuItem item) {
		
		// No value check is done, unlike the analog screen, because the toggle can only give two
		// states.
		if(item.getTitle().equals(getResources().getString(R.string.scrivi))){
			
			AsyncTaskLoad as = new AsyncTaskLoad();
			as.execute("");
		}
				
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		setResult(1);
		super.onBackPressed();
	}
	
	private class AsyncTaskLoad extends AsyncTask<String, Void, Void> {
		
		@Override
		protected void onPreExecute() {
			// Progress Dialog
			pd = new ProgressDialog(ScritturaDigitale.this);
			pd.setTitle("");
			pd.setMessage(getResources().getString(R.string.writing_data));
			pd.setIndeterminate(true);
			pd.setCancelable(false);
			pd.show();						
		}
		
		@Override
		protected Void doInBackground(String... strings) {
			
			SynchroHelper sync = new SynchroHelper(ScritturaDigitale.this);
			
			SharedPreferences sp = getSharedPreferences("MYPREFS", Activity.MODE_PRIVATE); 
			String tokenGuid = sp.getString("TOKEN", "");			
			
			// getCdCustom is dereferenced, so the plant must carry a type code; the comparison is
			// case-sensitive, so "mod" takes the digital branch.
			if(impianto.getCdCustom().equals("MOD")){
				boolean val =bonOff.isChecked();
				
				String s="";
				
				if(val)
					s="1";
				else
					s="0";
				
				val_controllo=sync.RilhevaWriteRegister(tokenGuid, segnale.getIdRegistroD(), s);	
			}else{
				boolean val =bonOff.isChecked();
				// The boolean is concatenated into text, so this call sends "true" or "false"
				// rather than the "1" or "0" of the register branch.
				val_controllo=sync.RilhevaWriteDigital(tokenGuid,impianto.getCdImei(), segnale.getCdPeriferica(), segnale.getCdIngresso(), val+"");
			}						
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void params) {
			// The dialog is not cancelable, so it is normally still showing; if it is not, the
			// reply is ignored and no toast appears.
			if (pd.isShowing()) {
				pd.cancel();
				
				if(!val_controllo.isEmpty()){
					if(val_controllo.get(0).equals("0")){
						Toast.makeText(ScritturaDigitale.this, getResources().getString(R.string.writing_data_ok), Toast.LENGTH_LONG).show();
						
						finish();
					}
					else{
						Toast.makeText(ScritturaDigitale.this, getResources().getString(R.string.error_writing), Toast.LENGTH_LONG).show();
					}
					
				}else{
					Toast.makeText(ScritturaDigitale.this, getResources().getString(R.string.error_writing), Toast.LENGTH_LONG).show();
				}
												
			}
		}
	}
}
