/*
 * Settings screen that loads login credentials and notification switches from the "MYPREFS"
 * preferences, lets the user edit them and saves them from a "save" menu item. Saving runs
 * AsyncTaskLoad: if the company code, username and password are unchanged, it only sends the
 * notification flags to the server. Otherwise it logs in again with LoginEx. A successful login
 * stores the new credentials and chains AsyncTaskLoad2, which sends the flags with the new token.
 * Both paths end by writing the switch states to preferences, setting result 1 and finishing.
 */
package it.xeo4.rilheva;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.google.android.gcm.GCMRegistrar;

import it.xeo4.rilheva.datasource.DataLoginResponse;

public class Impostazioni extends SherlockActivity  { 
	
	LinearLayout advanced_settings;
	
	/**
	 * The first four toggles are the notification flags sent through SetDevice; the last two are
	 * stored as 0/1 ints rather than booleans.
	 */
	ToggleButton tbAnomalie, tbRientroAnomalie, tbImpiantiOffline, tbImpiantiOnline, tbAutoLogin, tbRicordaPassword;
	boolean banomalie = false, bRientroAnomalie = false, bImpiantiOffline = false, bImpiantiOnline = false;
	/**
	 * Holds the saved password even when "remember password" is off, so AsyncTaskLoad can compare
	 * it with the field.
	 */
	String password;
	EditText etCompany, etUsername, etPassword;
	ScrollView sc;
	
	DataLoginResponse res;
	private int auto_login;
	private int ricorda_pwd;
	String username, cod_azienda;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.settings_rilheva);
		
		res = new DataLoginResponse();
		
		tbAnomalie =(ToggleButton) findViewById(R.id.swAnomaliaImpianto);
		tbRientroAnomalie =(ToggleButton) findViewById(R.id.swWarningReset);
		tbImpiantiOffline =(ToggleButton) findViewById(R.id.swImpiantiOffline);
		tbImpiantiOnline =(ToggleButton) findViewById(R.id.swBackOnline);
		tbAutoLogin = (ToggleButton) findViewById(R.id.swAutoLogin);
		tbRicordaPassword = (ToggleButton) findViewById(R.id.swRicordaPassword);
		etCompany = (EditText) findViewById(R.id.etCompanySettings);
		etUsername = (EditText) findViewById(R.id.etUserNameSettings);
		etPassword = (EditText) findViewById(R.id.etPasswordSettings);
		sc = (ScrollView) findViewById(R.id.scrollView1);
		advanced_settings = (LinearLayout) findViewById(R.id.llAdvancedSettings);
		
		// The same preference keys are read here and written by both tasks, so a renamed key must
		// change in every place.
		SharedPreferences sp=getSharedPreferences("MYPREFS", Context.MODE_PRIVATE);
		banomalie = sp.getBoolean("ANOMALIE", false);
		bRientroAnomalie = sp.getBoolean("RIENTROANOMALIE", false);
		bImpiantiOffline = sp.getBoolean("IMPIANTIOFFLINE", false);
		bImpiantiOnline = sp.getBoolean("IMPIANTIONLINE", false);
		if(banomalie) tbAnomalie.setChecked(true);
		if(bRientroAnomalie) tbRientroAnomalie.setChecked(true);
		if(bImpiantiOffline) tbImpiantiOffline.setChecked(true);
		if(bImpiantiOnline) tbImpiantiOnline.setChecked(true);
		
		password = sp.getString("PASSWORDSALVATA", "");
		username = sp.getString("USERNAME", "");
		cod_azienda = sp.getString("CODAZIENDA", "");
		etCompany.setText(cod_azienda);
		etUsername.setText(username);
		ricorda_pwd = sp.getInt("RICORDAPWD", 0);
		auto_login = sp.getInt("AUTOLOGIN", 0);
		Log.i("AUTOLOGIN", ""+auto_login);
		// The password field is filled only when remembering is on. Example: saved password "abc"
		// with RICORDAPWD 0 leaves the field empty, so "" differs from "abc" and saving forces a
		// new login.
		if(ricorda_pwd != 0)
		{
			tbRicordaPassword.setChecked(true);
			etPassword.setText(password);
		}
		if(auto_login != 0)
		{
			tbAutoLogin.setChecked(true);
		}
		
		// The advanced options open as a separate screen; their changes are not part of the
		// credential comparison below.
		advanced_settings.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(Impostazioni.this, AdvancedSettings.class);
				startActivity(i);
				
			}
		});
		
		// Each of the three text-field listeners scrolls the ScrollView so the focused field's
		// window y coordinate becomes the scroll offset.
		etCompany.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
			        int[] location = new int[2];
			        // Or use getLocationOnScreen
			        etCompany.getLocationInWindow(location);

			        Log.v("TAG", "getLocationInWindow() - " + location[0] + " : " + location[1]);

			        sc.scrollTo(0, location[1]); //use values obtained instead of 0,0
			    }
			}
		});
		
		etPassword.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View arg0, boolean arg1) {
                if (arg1) {
                    int[] location = new int[2];
                    // Or use getLocationOnScreen
                    etPassword.getLocationInWindow(location);

                    Log.v("TAG", "getLocationInWindow() - " + location[0]
                            + " : " + location[1]);

                    sc.scrollTo(0, location[1]);
                }

            }
        });
		
		etUsername.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
			        int[] location = new int[2];
			        // Or use getLocationOnScreen
			        etUsername.getLocationInWindow(location);

			        Log.v("TAG", "getLocationInWindow() - " + location[0] + " : " + location[1]);

			        sc.scrollTo(0, location[1]); //use values obtained instead of 0,0
			    }
			}
		});
		
		
	}
	
	/**
	 * The save action is a submenu added at runtime, always shown in the action bar with its text.
	 */
	public boolean onCreateOptionsMenu(Menu menu)
	{
		SubMenu sub = menu.addSubMenu(getResources().getString(R.string.salva));
		sub.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS |MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The item is recognised by comparing its title with the same string resource, since no id
		// is assigned to it.
		if(item.getTitle().equals(getResources().getString(R.string.salva)))
		{
			AsyncTaskLoad as = new AsyncTaskLoad();
			as.execute(""); 
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Returns 1 for the "credentials unchanged" path and 0 after a login attempt; onPostExecute
	 * branches on that code and on the response left in res.
	 */
	private class AsyncTaskLoad extends AsyncTask<String, Void, Integer>{

		@Override
		protected void onPreExecute() {
			setSupportProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected Integer doInBackground(String... strings) {
			
			SynchroHelper sync = new SynchroHelper(Impostazioni.this);
			Integer integer;
			
			//Si sta gia modificando solo l'advanced setting 
			if( (etCompany.getText().toString().equals(cod_azienda)) && (etPassword.getText().toString().equals(password) && (etUsername.getText().toString().equals(username)) ) )
			{
				SharedPreferences sp = getSharedPreferences("MYPREFS", Context.MODE_PRIVATE);
				String tokenGuid = sp.getString("TOKEN", "");
				
                String idGoogle= GCMRegistrar.getRegistrationId(Impostazioni.this);
                
                //Se è fallita la registrazione gli rimando la richiesta se eè coretta allora eseguo
                if (idGoogle.equals(""))
                {
                	GCMRegistrar.register(Impostazioni.this, "YOUR_GCM_SENDER_ID");
                }
                else
                {
                	// Arguments go in the order anomalies, back from anomaly, online, offline,
                	// which differs from the order of the preference keys.
                	sync.SetDevice(tokenGuid, idGoogle, tbAnomalie.isChecked() ? 1 : 0,  tbRientroAnomalie.isChecked() ? 1 : 0  , tbImpiantiOnline.isChecked() ? 1 : 0 ,  tbImpiantiOffline.isChecked() ? 1 : 0);
                }
				
				integer = 1;
			}
			else
			{
				Log.i("RIFOLOGIN", "CIAO");
				// The response is kept in the outer field so onPostExecute, on the UI thread, can
				// read it.
				res = sync.LoginEx(etCompany.getText().toString(), etUsername.getText().toString(), etPassword.getText().toString());
				integer = 0;
			}
			
			return integer;
		}

		@Override
		protected void onPostExecute(Integer params) {
			setSupportProgressBarIndeterminateVisibility(false);
			// Code 0 means a login was attempted, and its outcome is decided by res.getStato().
			if(params == 0)
			{
				if(res != null)
				{
					Log.i("RES", res.getStato()+ " "+ res.getError());
					
					SharedPreferences sp = getSharedPreferences("MYPREFS", Context.MODE_PRIVATE);
					Editor et = sp.edit();
					et.putInt("STATO", res.getStato());
					if(res.getStato() == 0) // a refused login keeps the session in use
						et.putString("TOKEN", res.getTokenGuid());
					// STATO and ERROR are stored for every non-null response, whatever its state.
					et.putString("ERROR", res.getError());
					et.commit();
						
					// Only state 0 stores the typed credentials, and the same editor is committed
					// a second time for them.
					if(res.getStato() == 0)
					{
						
						et.putString("CODAZIENDA", etCompany.getText().toString());
						et.putString("PASSWORDSALVATA",  etPassword.getText().toString());					
						et.putString("USERNAME", etUsername.getText().toString());
						et.putInt("RICORDAPWD", tbRicordaPassword.isChecked() ? 1 : 0);
						et.putInt("AUTOLOGIN", tbAutoLogin.isChecked() ? 1 : 0);					
						et.commit();
						
						// Sending the flags is chained to a successful login so that it uses the
						// TOKEN just committed.
						AsyncTaskLoad2 as = new AsyncTaskLoad2();
						as.execute(""); 
						
					}
					else if (res.getStato() == 1)
					{
						Toast.makeText(Impostazioni.this, R.string.login_token_1, 1000).show();
					}
					else if (res.getStato() == 2)
					{
						Toast.makeText(Impostazioni.this, R.string.login_token_2, 1000).show();
					}
					else if (res.getStato() == 3)
					{
						Toast.makeText(Impostazioni.this, R.string.login_token_3, 1000).show();
					}
					else if (res.getStato() >= 4)
					{
						Toast.makeText(Impostazioni.this, R.string.login_token_99, 1000).show();
					}
				}
				else
					Toast.makeText(Impostazioni.this, R.string.login_token_99, 1000).show();
			}
			else
			{
				// Unchanged credentials: the toggles are saved and the screen closes, with result
				// 1 for the caller.
				SharedPreferences sp = getSharedPreferences("MYPREFS", Context.MODE_PRIVATE);
				Editor et = sp.edit();
				et.putBoolean("ANOMALIE", tbAnomalie.isChecked());
				et.putBoolean("RIENTROANOMALIE", tbRientroAnomalie.isChecked());
				et.putBoolean("IMPIANTIOFFLINE", tbImpiantiOffline.isChecked());
				et.putBoolean("IMPIANTIONLINE", tbImpiantiOnline.isChecked());
				et.putInt("RICORDAPWD", tbRicordaPassword.isChecked() ? 1 : 0);
				et.putInt("AUTOLOGIN", tbAutoLogin.isChecked() ? 1 : 0);
	    		et.commit();
	    		setResult(1);
				finish();
			}
		}
	}
	
	/**
	 * Second step after a successful login, run only from AsyncTaskLoad's state 0 branch. It reads
	 * the token committed there.
	 */
	private class AsyncTaskLoad2 extends AsyncTask<String, Void, Integer>{

		@Override
		protected void onPreExecute() {
			setSupportProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected Integer doInBackground(String... strings) {
			
			SynchroHelper sync = new SynchroHelper(Impostazioni.this);
			Integer integer;
			
			SharedPreferences sp = getSharedPreferences("MYPREFS", Context.MODE_PRIVATE);
			String tokenGuid = sp.getString("TOKEN", "");
			
            String idGoogle= GCMRegistrar.getRegistrationId(Impostazioni.this);
            
            //Se è fallita la registrazione gli rimando la richiesta se eè coretta allora eseguo
            if (idGoogle.equals(""))
            {
            	GCMRegistrar.register(Impostazioni.this, "YOUR_GCM_SENDER_ID");
            }
            else
            {
            	sync.SetDevice(tokenGuid, idGoogle, tbAnomalie.isChecked() ? 1 : 0,  tbRientroAnomalie.isChecked() ? 1 : 0  , tbImpiantiOnline.isChecked() ? 1 : 0 ,  tbImpiantiOffline.isChecked() ? 1 : 0);
            }
			// The result is always 1, so onPostExecute always saves and finishes, even when only a
			// push registration was requested.
			integer = 1;
			
			return integer;
		}

		@Override
		protected void onPostExecute(Integer params) {
			setSupportProgressBarIndeterminateVisibility(false);
			if(params == 1)
			{
				SharedPreferences sp = getSharedPreferences("MYPREFS", Context.MODE_PRIVATE);
				Editor et = sp.edit();
				// RICORDAPWD and AUTOLOGIN are not written here because the login branch already
				// committed them.
				et.putBoolean("ANOMALIE", tbAnomalie.isChecked());
				et.putBoolean("RIENTROANOMALIE", tbRientroAnomalie.isChecked());
				et.putBoolean("IMPIANTIOFFLINE", tbImpiantiOffline.isChecked());
				et.putBoolean("IMPIANTIONLINE", tbImpiantiOnline.isChecked());
	    		et.commit();
	    		setResult(1);
				finish();
			}
		}
	}

}
