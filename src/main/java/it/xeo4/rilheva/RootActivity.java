/*
 * Shows a navigable tree of sites and plants for a logged-in user, with a sliding side menu for
 * status filters, refresh, settings, about and logout. A stack of sites in navigazione_siti
 * records the path. Each load task reads the code of the top entry, fetches that site's child
 * sites and its filtered plants through SynchroHelper with the saved token, and rebuilds the row
 * lists and adapters. On phones one list mixes title, site and plant rows; on tablets plants fill
 * the main list and sites a lateral list. Clicking a site pushes it and reloads, Back pops one and
 * reloads, and an expired session starts a re-login task that reloads on success.
 */
package it.xeo4.rilheva;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.google.android.gcm.GCMRegistrar;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import it.xeo4.rilheva.datasource.AdapterRigaRoot;
import it.xeo4.rilheva.datasource.DataLoginResponse;
import it.xeo4.rilheva.datasource.DataRigaRoot;
import it.xeo4.rilheva.datasource.Impianto;
import it.xeo4.rilheva.datasource.RispostaImpianti;
import it.xeo4.rilheva.datasource.RispostaSiti;
import it.xeo4.rilheva.datasource.Sito;

import java.util.ArrayList;

public class RootActivity extends SherlockActivity {

	// our slding menu
	SlidingMenu menu;
	/**
	 * Plant status filter sent with each plant load: 0 all, 1 online, 2 offline, 3 anomalies,
	 * matching the four badge rows. Its first value comes from the FILTRO intent extra.
	 */
	int filtro_impostato=0;
	// the double-back exit function

	boolean doubleBackToExitPressedOnce = false;

	//two list views

	ListView lista,lista2laterale;
	/**
	 * Navigation stack of sites. Index 0 holds a root entry with code "0" and description "/", and
	 * the last entry is the site whose contents are shown. Codes are parsed with Integer.parseInt,
	 * so they must be numeric strings.
	 */
	ArrayList<Sito> navigazione_siti=new ArrayList<Sito>();

	//widget from the sliding menu
	LinearLayout lllogout;

	/**
	 * Value of the screen_type resource. "Phone" selects the single-list layout; any other value
	 * selects the tablet layout with a lateral list. Several listeners compare it again at click
	 * time.
	 */
	String tablet_phone;

	// the response data
	
	RispostaImpianti ris_impianti;
	/**
	 * Background registration with the app server; it is set back to null once it finishes.
	 */
	private AsyncTask<Void, Void, Void> mRegisterTask;
    LinearLayout llAbout;
	
	/**
	 * Latest site response, paired with the plant response in ris_impianti. Both are written by
	 * the load task's background step and read in its post-execute step.
	 */
	RispostaSiti ris;

	//badge widget

	TextView tvBadgeAll,tvBadgeOffline,tvBadgeOnline,tvBadgeWarnings;
	LinearLayout llFiltroAll,llFiltroOffline,llFiltroOnline,llFiltroWarn;
 
    //data response
	DataLoginResponse res;

	//adapter
	AdapterRigaRoot adapter,adapter2;

	//rows lists
    
	ArrayList<DataRigaRoot> elenco_righe = new ArrayList<DataRigaRoot>();
	/**
	 * Tablet main list rows: the plants title followed by the plant rows. elenco_righe above holds
	 * every row for the phone list.
	 */
	ArrayList<DataRigaRoot> elenco_r2 = new ArrayList<DataRigaRoot>();
	/**
	 * Tablet lateral list rows: the sites title and site rows, or only the title when the site has
	 * no children.
	 */
	ArrayList<DataRigaRoot> elenco_r1 = new ArrayList<DataRigaRoot>();

	//progressdialog

	ProgressDialog pd, pd2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// init the correct view :
		// phone or tablet
		//lock the rotation of screen
		tablet_phone = getResources().getString(R.string.screen_type);
		Log.i("TABLETOCELL", tablet_phone);
		// Phones are locked to portrait; tablets follow the sensor, so they can be recreated on
		// rotation.
		if (tablet_phone.equals("Phone")) {
			// PHONE
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			// TABLET
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		setContentView(R.layout.home_rilheva);

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(R.drawable.menu);
        
		// get point of the screen landscape o portrait
		Display display = getWindowManager().getDefaultDisplay();
		// Raw display size in pixels, used below to size the content strip left visible while the
		// menu is open.
		int width = display.getWidth();
		int height = display.getHeight();
		Log.i("ALTLARH", String.valueOf(height) + " " + width);
          
		// Defaults to 0, meaning all plants, when the extra is absent.
		filtro_impostato=this.getIntent().getIntExtra("FILTRO", 0);
		
		Log.i("FILTRO","FILTRO:"+filtro_impostato);
		
		//on tablet the main view has a second, lateral list
		if (tablet_phone.equals("Phone")){
			//PHONE
		}else{
			//TABLET
			lista2laterale = (ListView) findViewById(R.id.listalbero);
		}

		// sliding menu

		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

		// set width of update zone :

		int width_corretta = (int) (width * 0.3);

		// TABLET

		if (tablet_phone.equals("Tablet")) {

			// check if landscape or portrait

			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				width_corretta = (int) (width * 0.6);
			} else {
				width_corretta = (int) (width * 0.7);
			}
		}

		// setBehindOffset takes the width of content left visible beside the open menu. For a
		// display 800 px wide, a phone keeps 240 px; a tablet keeps 480 px in portrait (0.6) and
		// 560 px in landscape (0.7).
		menu.setBehindOffset(width_corretta);

		// set menu from layout/item_menu.xml
		menu.setMenu(R.layout.item_menu);

		// A fresh start seeds the stack with the root entry. A recreated activity restores the
		// stack saved in onSaveInstanceState, so the same site is loaded again.
		if (savedInstanceState == null) {

			// check if the variable is saved or not
			Sito s = new Sito();
			s.setCdSito("0");
			s.setDescrizione("/");

			navigazione_siti.add(s);
		} else {
			navigazione_siti = (ArrayList<Sito>) savedInstanceState.getSerializable("NAVI");
		}
		
		
		//get element of sliding menu
		
		tvBadgeAll=(TextView) findViewById(R.id.tvBadgeAll);
		tvBadgeOffline=(TextView) findViewById(R.id.tvBadgeOffline);
		tvBadgeOnline=(TextView) findViewById(R.id.tvBageOnline);
		tvBadgeWarnings=(TextView) findViewById(R.id.tvBadgeWarning);
        
		llFiltroAll=(LinearLayout) findViewById(R.id.llfiltroAll);
		llFiltroOnline=(LinearLayout) findViewById(R.id.llfiltroOnline);
		llFiltroOffline=(LinearLayout) findViewById(R.id.llfiltroOffline);
		llFiltroWarn=(LinearLayout) findViewById(R.id.llfiltrowarn);
		
		
        // Highlights the badge row of the filter passed in. For 0 no background is set here, so
        // the layout's own backgrounds stand.
        if (filtro_impostato==1){
        	//ONLINE
        	llFiltroAll.setBackgroundResource(R.drawable.filtro_tutti_b);
        	llFiltroOffline.setBackgroundResource(R.drawable.filtro_offline_b);
        	llFiltroOnline.setBackgroundResource(R.drawable.filtro_online_selected_b);
            llFiltroWarn.setBackgroundResource(R.drawable.filtro_anomalie_b);
        	
        }else{
        	if (filtro_impostato==2) {
        		//OFFLINE
            	llFiltroAll.setBackgroundResource(R.drawable.filtro_tutti_b);
            	llFiltroOffline.setBackgroundResource(R.drawable.filtro_offline_selected_b);
            	llFiltroOnline.setBackgroundResource(R.drawable.filtro_on_line_b);
                llFiltroWarn.setBackgroundResource(R.drawable.filtro_anomalie_b);
			}else{
				if (filtro_impostato==3) {
					//ANOMALIA
	            	llFiltroAll.setBackgroundResource(R.drawable.filtro_tutti_b);
	            	llFiltroOffline.setBackgroundResource(R.drawable.filtro_offline_b);
	            	llFiltroOnline.setBackgroundResource(R.drawable.filtro_on_line_b);
	                llFiltroWarn.setBackgroundResource(R.drawable.filtro_anomalie_selected_b);
				}
			}
        }
		
		// MAIN LIST tablet or phone

		lista = (ListView) findViewById(R.id.listtotal);
		lista.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (tablet_phone.equals("Phone")) {

					// PHONE
					// CHECK IF CLICCATO SITO OD IMPIANTO
					int tipo_riga = elenco_righe.get(position).getTipo_riga();

					if (tipo_riga == 0) {
						// SITO
						Sito s = elenco_righe.get(position).getSito();

						// The site is pushed before the load starts, so the task fetches that
						// site's children.
						navigazione_siti.add(s);

						// debug
						Log.i("SELEZIONATOSITO", s.getDescrizione());

						AsyncTaskLoad async = new AsyncTaskLoad();
						async.execute("");
					} else {

						if (tipo_riga == 1) {
							// IMPIANTO
							Impianto im = elenco_righe.get(position)
									.getImpianto();
							Log.i("SELEZIONATOIMPIANTO", im.getDescrizione());
							
							// The plant travels as an intent extra to the detail screen.
							Intent i=new Intent(RootActivity.this,DettaglioImpianto.class);
							i.putExtra("IMPIANTO", im);
							startActivity(i);
						}

					}

				} else {
					// TABLET
					//the main list holds the plants under their title row, which opens nothing
					if (elenco_r2.get(position).getTipo_riga() != 1)
						return;
					Impianto im = elenco_r2.get(position).getImpianto();
					Log.i("SELEZIONATOIMPIANTO", im.getDescrizione());
					
					Intent i=new Intent(RootActivity.this,DettaglioImpianto.class);
					i.putExtra("IMPIANTO", im);
					startActivity(i);

				}

			}
		});

		if (tablet_phone.equals("Phone")) {
			// PHONE
		} else {

			// TABLET
			// TABLET need the second list:
			lista2laterale.setOnItemClickListener(new OnItemClickListener() {

				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {

					// an item of the list 2 is cliccked

					Log.i("CLICCC", "Ci");

					// CHECK IF CLICCATO SITO OD IMPIANTO
					int tipo_riga = elenco_r1.get(position).getTipo_riga();

					// Positions index elenco_r1, but the site is read from elenco_righe. That list
					// begins with the same title and site rows, so the same position holds the
					// same site.
					if (tipo_riga == 0) {
						// SITO
						Sito s = elenco_righe.get(position).getSito();

						navigazione_siti.add(s);

						// debug
						Log.i("SELEZIONATOSITO", s.getDescrizione());

						AsyncTaskLoad async = new AsyncTaskLoad();
						async.execute("");
					}

				}
			});

		}

		// on click to the sliding menu : back to the root
		LinearLayout ll1 = (LinearLayout) findViewById(R.id.ll1);
		// Going to the root closes the menu, rebuilds the stack with only a root entry, and
		// reloads.
		ll1.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Log.i("CIAO", "CIAO");
				menu.toggle();

			    //relcearing the list
				navigazione_siti.clear();
				Sito s=new Sito();
				s.setCdSito("0");
				s.setDescrizione("/");
				navigazione_siti.add(s);
				
				AsyncTaskLoad loader=new AsyncTaskLoad();
				loader.execute("");
				
			}
		});

		// on click to the sliding menu : logout
		lllogout = (LinearLayout) findViewById(R.id.llLogout2);
		lllogout.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Log.i("CIAO", "CIAO2");

				
				//and go to MainActivity

				SharedPreferences sp = getSharedPreferences("MYPREFS", MODE_PRIVATE);
				Editor editor = sp.edit();

				//set token to blank
				editor.putString("TOKEN", "");
				// commit writes synchronously, so MainActivity already sees the blank token.
				editor.commit();

				Intent i = new Intent(RootActivity.this, MainActivity.class);

				// destroy the stack of activity and block backkeyevent
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// These flags clear the back stack, so Back from the login screen does not return
				// here.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);

			}
		});

		llAbout = (LinearLayout) findViewById(R.id.llAbout);
		// The About row closes the menu and shows a dialog without a title.
		llAbout.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				menu.toggle();
				//show about dialog
				
				final Dialog aboutDialog=new Dialog(RootActivity.this);
				aboutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				aboutDialog.setContentView(R.layout.about_rilheva);
				TextView tvmyguid=(TextView) aboutDialog.findViewById(R.id.tvguid);
				
				//get the guid from the shared preference
				SharedPreferences sp=getSharedPreferences("MYPREFS", MODE_PRIVATE);
				// Reads MYTOKEN, a key separate from the session TOKEN; with the empty default the
				// text is left as the layout set it.
				String myToken=sp.getString("MYTOKEN", "");

				//append to the view
				tvmyguid.append(myToken);
				
				aboutDialog.show();

				// The OK button is looked up in the dialog's own view, not the activity's.
				Button okButton=(Button) aboutDialog.findViewById(R.id.bOkAbout);
				
				okButton.setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						aboutDialog.cancel();
					}
				});
			}
		});

		LinearLayout llrefresh=(LinearLayout) findViewById(R.id.llRefresh);
		// Reloads the current top site with the current filter, keeping the navigation stack.
		llrefresh.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				menu.toggle();
				AsyncTaskLoad loader=new AsyncTaskLoad();
				loader.execute("");
				
				
			}
		});
		
		//impostazioni widget
		
		LinearLayout llimpostazioni=(LinearLayout) findViewById(R.id.llimpostazioni);
		// Both settings screens use request code 0. onActivityResult resets the tree when either
		// returns result code 1.
		llimpostazioni.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {

				//open activity impostazioni and wait result

				if (tablet_phone.equals("Phone")) {

					// PHONE
					Intent i = new Intent(RootActivity.this,Impostazioni
							.class);
					startActivityForResult(i, 0);
				} else {

					// TABLET
					Intent i = new Intent(RootActivity.this,ImpostazioniTablet
							.class);
					startActivityForResult(i, 0);
				}

				//if is the sliding menu showed it close
				if (menu.isMenuShowing()) {
					menu.toggle();
				}
				
				
				
				
				
			}
		});

		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		// An empty ID means the device has no GCM registration yet.
		final String regId = GCMRegistrar.getRegistrationId(this);
		if (regId.equals(""))
		{
		        // Automatically registers application on startup.
		        GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
		}
		else
		{
		        // Device is already registered on GCM, check server.
		        if (GCMRegistrar.isRegisteredOnServer(this))
		        {
		                // Skips registration.                          
		        }
		        else {
		             
		                final Context context = this;
		                // The device has a GCM ID but the app server lacks it, so the server call
		                // runs off the main thread.
		                mRegisterTask = new AsyncTask<Void, Void, Void>() {
		                        
		                	public void onPostExecute(Void result) {
		                		mRegisterTask = null;
	                        }
							protected Void doInBackground(Void... params) {
	                            boolean registered =
	                                    ServerUtilities.Register(context, regId);
	                            // At this point all attempts to register with the app
	                            // server failed, so we need to unregister the device
	                            // from GCM - the app will try to register again when
	                            // it is restarted.
	                            if (!registered) {
	                            	// Unregistering on failure makes the next start take the
	                            	// empty-ID path and register again.
	                            	GCMRegistrar.unregister(context);
	                            }
	                            return null;
	                    }

	                    

	                
	            };
	            mRegisterTask.execute(null, null, null);
		        }
		}
		// INIT ENV
		AsyncTaskLoad async = new AsyncTaskLoad();

		// First load of the current top site, which is the root entry or the restored site.
		async.execute("");

		
		//filtro buttons listener
		
		llFiltroAll.setOnClickListener(new OnClickListener() {
			
			// Each filter row stores its code, starts a load, and swaps the highlighted
			// backgrounds. execute returns at once, so the highlight changes before the new rows
			// arrive.
			public void onClick(View v) {
				filtro_impostato=0;
				AsyncTaskLoad async = new AsyncTaskLoad();
				async.execute("");
	            llFiltroAll.setBackgroundResource(R.drawable.filtro_tutti_selected_b);
	            llFiltroOffline.setBackgroundResource(R.drawable.filtro_offline_b);
	            llFiltroOnline.setBackgroundResource(R.drawable.filtro_on_line_b);
	            llFiltroWarn.setBackgroundResource(R.drawable.filtro_anomalie_b);
				
			}
		});
		
llFiltroOnline.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				filtro_impostato=1;
				AsyncTaskLoad async = new AsyncTaskLoad();
				async.execute("");
	            llFiltroAll.setBackgroundResource(R.drawable.filtro_tutti_b);
	            llFiltroOffline.setBackgroundResource(R.drawable.filtro_offline_b);
	            llFiltroOnline.setBackgroundResource(R.drawable.filtro_online_selected_b);
	            llFiltroWarn.setBackgroundResource(R.drawable.filtro_anomalie_b);
				
			}
		});

llFiltroOffline.setOnClickListener(new OnClickListener() {
	
	public void onClick(View v) {
		filtro_impostato=2;
		AsyncTaskLoad async = new AsyncTaskLoad();
		async.execute("");
       llFiltroAll.setBackgroundResource(R.drawable.filtro_tutti_b);
       llFiltroOffline.setBackgroundResource(R.drawable.filtro_offline_selected_b);
       llFiltroOnline.setBackgroundResource(R.drawable.filtro_on_line_b);
       llFiltroWarn.setBackgroundResource(R.drawable.filtro_anomalie_b);
		
	}
});

llFiltroWarn.setOnClickListener(new OnClickListener() {
	
	public void onClick(View v) {
		filtro_impostato=3;
		AsyncTaskLoad async = new AsyncTaskLoad();
		async.execute("");
       llFiltroAll.setBackgroundResource(R.drawable.filtro_tutti_b);
       llFiltroOffline.setBackgroundResource(R.drawable.filtro_offline_b);
       llFiltroOnline.setBackgroundResource(R.drawable.filtro_on_line_b);
       llFiltroWarn.setBackgroundResource(R.drawable.filtro_anomalie_selected_b);
		
	}
});
		
		
		
		
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// The search view is built on the action bar's themed context and attached as the action
		// view of an always-shown item with id 1.
		final SearchView searchView=new SearchView(getSupportActionBar().getThemedContext());
		searchView.setQueryHint("Search");
		searchView.setIconified(true);

		menu.add(0, 1, 1, "Search")
		.setIcon(R.drawable.search)
		.setActionView(searchView)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			
			public boolean onQueryTextSubmit(String query) {
				Log.i("SUBMIT", "OK");
				
				// Submitting only logs; returning true marks the event as handled.
				return true;
			}
			
			public boolean onQueryTextChange(String newText) {

				
				 // Typing in the search field filters the main list adapter, once a first load has
				 // created it.
				 if (adapter != null)
				 	adapter.filter(newText); 
				 Log.i("SUBMITCHANGED", "OK");
				return true;
			}
		});

		return super.onCreateOptionsMenu(menu);
		
		
	}


	@Override
	public void onBackPressed() {

		// Above the root, Back pops one site and reloads its parent. At the root it takes two
		// presses to leave.
		if (navigazione_siti.size() > 1) {
			// if there is only one page prevent to the navi list
			// This prevent to the double keyevent on the first menu level

			navigazione_siti.remove(navigazione_siti.size() - 1);
			AsyncTaskLoad async = new AsyncTaskLoad();
			async.execute("");

		} else {

			if (doubleBackToExitPressedOnce) {
				super.onBackPressed();
				return;
			} else {

				this.doubleBackToExitPressedOnce = true;
				Toast.makeText(this,R.string.please_click_back_again_to_exit,Toast.LENGTH_SHORT).show();

				// The flag resets after 2000 ms, so the second press must come within two seconds.
				new Handler().postDelayed(new Runnable() {

					public void run() {
						doubleBackToExitPressedOnce = false;
					}
				}, 2000);
			}
		}

	}

	/**
	 * Loads the top site's contents and rebuilds the lists. pd holds the progress dialog of the
	 * most recently started load.
	 */
	private class AsyncTaskLoad extends AsyncTask<String, Void, Void> {

		protected void onPreExecute() {

			pd = new ProgressDialog(RootActivity.this);
			pd.setTitle("");
			pd.setMessage(getResources().getString(R.string.loading_data));
			pd.setIndeterminate(true);
			// The dialog cannot be cancelled by the user; it is closed in onPostExecute or by a
			// dialog button.
			pd.setCancelable(false);

			pd.show();

		}


		@Override
		protected Void doInBackground(String... params) {

			SynchroHelper sync = new SynchroHelper(RootActivity.this);

			SharedPreferences sp = getSharedPreferences("MYPREFS", MODE_PRIVATE);
			String token = sp.getString("TOKEN", "");

			if (navigazione_siti.size() > 0) {
				// Both requests use the top site's code and the saved token; the plant request
				// also carries the current filter, and the site request carries none.
				ris = sync.CaricaSiti(token,Integer.parseInt(navigazione_siti.get(navigazione_siti.size()-1).getCdSito()));
				ris_impianti = sync.CaricaImpianti(token,Integer.parseInt(navigazione_siti.get(navigazione_siti.size()-1).getCdSito()),filtro_impostato,true);
			}

			return null;
		}

		protected void onPostExecute(Void params) {

			// A null site response is treated as no connection. A state other than 0 is treated as
			// an expired session.
			if (ris != null) {
				Sito padre = ris.getSitoPadre();

				if (ris.getStato() == 0) {

					// OK

					// LA SINGOLA PAGINA E LA PRIMA ?

					if (navigazione_siti.size() == 1) {

						// PRIMA PAGINA

						String impianti = getResources().getString(R.string.impianti);
						getSherlock().getActionBar().setTitle("   "+impianti);

					} else {

						// NON E LA PRIMA PAGINA

						getSherlock().getActionBar().setTitle("   "+navigazione_siti.get(navigazione_siti.size() - 1).getDescrizione());

					}

					// Get the information about the condition global

					int impiantiOnline = padre.getImpiantiOnlineGlobali();
					int impiantiOffline = padre.getImpiantiOffLineGlobali();
					int impiantiWarning = padre.getImpiantiAnomaliaGlobali();

					// Badges use the parent site's global counts. For 3 online, 5 offline and 2 in
					// anomaly, the total badge shows 10.
					int impianti_totali = impiantiOffline + impiantiOnline+ impiantiWarning;

					// set the value to the badges
					
					tvBadgeAll.setText(impianti_totali+"");
					tvBadgeOffline.setText(impiantiOffline+"");
					tvBadgeOnline.setText(impiantiOnline+"");
					tvBadgeWarnings.setText(impiantiWarning+"");

					// LETTURA SITI E IMPIANTI del sito selezionato

					ArrayList<Sito> siti_figli = ris.getSitiFigli();

					// riempire l'elenco righe con i siti

					elenco_righe.clear();
					// All three lists are cleared and refilled, so rows from the previously shown
					// site do not remain.
					elenco_r1.clear();
					elenco_r2.clear();

					// inseriamo per il tablet la voce "Impianti" affianco a
					// "siti"
					
					
					if (siti_figli.size() > 0) {

						// SITI FIGLI DIPRESENTI
						DataRigaRoot r = new DataRigaRoot();										
						// With 2 child sites and 3 plants, elenco_righe becomes title, site, site,
						// title, plant, plant, plant (7 rows). elenco_r1 gets the first 3 rows and
						// elenco_r2 the last 4. Each title is added only when its section has
						// rows.
						r.setTipo_riga(2); // riga titolo
						r.setNome(getResources().getString(R.string.sites));	
						
						elenco_righe.add(r);
						elenco_r1.add(r);
								
						
						for (int i = 0; i < siti_figli.size(); i++) {

							
							DataRigaRoot riga_sito = new DataRigaRoot();
							riga_sito.setTipo_riga(0); // riga sito
							riga_sito.setSito(siti_figli.get(i));
							
							elenco_righe.add(riga_sito);
							elenco_r1.add(riga_sito);

						}

					}

					// righe degli impianti

					
					ArrayList<Impianto> elenco_impianti = ris_impianti.getImpianti();
					
					if (elenco_impianti.size() > 0) {

						DataRigaRoot rigaint = new DataRigaRoot();
						rigaint.setTipo_riga(2); // riga titolo
						rigaint.setNome(getResources().getString(R.string.plants_));	
						
						elenco_righe.add(rigaint);
						elenco_r2.add(rigaint);
						

						for (int i = 0; i < elenco_impianti.size(); i++) {

							// AGGIUNTA IMPIANTO

							DataRigaRoot rimpi = new DataRigaRoot();
							rimpi.setTipo_riga(1); // riga impianto
							rimpi.setImpianto(elenco_impianti.get(i));

							elenco_righe.add(rimpi);
							elenco_r2.add(rimpi);
						}
					}
					
					// The screen type is read again from resources, which gives the same branch as
					// tablet_phone.
					if (getResources().getString(R.string.screen_type)
							.equals("Phone")) {
						// PHONE

						// set the ADAPTER to the LIST
						adapter = new AdapterRigaRoot(RootActivity.this,
								elenco_righe);
						// A new adapter replaces the old one on each load, so the search field
						// filters the latest rows.
						lista.setAdapter(adapter);

					} else {
						// TABLET

						// set the ADAPTER to the LIST

						adapter = new AdapterRigaRoot(RootActivity.this,
								elenco_r2);
						lista.setAdapter(adapter);

						// PER TABLET SI HA UNA SOLA COSA NELLA VISTA LATERALE

						if (elenco_r1.size() == 0) {
							// The lateral list keeps a sites title even when the site has no child
							// sites.
							DataRigaRoot riga = new DataRigaRoot();
							riga.setTipo_riga(2); // riga titolo
							riga.setNome(getResources().getString(R.string.sites));
							elenco_r1.add(riga);
						}
						adapter2 = new AdapterRigaRoot(RootActivity.this,
								elenco_r1);
						lista2laterale.setAdapter(adapter2);

					}

					if (pd.isShowing()) {
						pd.dismiss();
					}

				} else {
					
					SharedPreferences sp = getSharedPreferences("MYPREFS", MODE_PRIVATE);
					// With AUTOLOGIN set to 1, the app logs in again with the saved credentials
					// without asking. Otherwise the user chooses between re-login and the login
					// screen.
					final int autoLogin = sp.getInt("AUTOLOGIN", 0);
					
					
					if (autoLogin == 1) {
						
						if (pd.isShowing()) {
							pd.dismiss();
						}
						
						// autologin is on
						final AsyncTaskLoadEx asyncex=new AsyncTaskLoadEx();
						asyncex.execute("");
						
					} else {
						
						final SharedPreferences spp = getSharedPreferences("MYPREFS", MODE_PRIVATE);
						// ERROR
						Builder builder = new AlertDialog.Builder(RootActivity.this);
						builder.setTitle("Info");
					    builder.setMessage(R.string.session_expired_please_login_again);
					   		
						// Do Login runs the same re-login task as auto-login.
						builder.setPositiveButton("Do Login",
								new DialogInterface.OnClickListener() {
									
									public void onClick(DialogInterface dialog,int which) {

										if (pd.isShowing()) {
											pd.dismiss();
										}

									final	AsyncTaskLoadEx asyncex=new AsyncTaskLoadEx();
										asyncex.execute("");
									
									}
								});
					    					    
						builder.setNegativeButton(R.string.open_login_view,
								new DialogInterface.OnClickListener() {
									
									public void onClick(DialogInterface dialog,int which) {

										// The token is blanked before the login screen opens, as
										// logout does.
										spp.edit().putString("TOKEN", "").commit();
										
										Intent i=new Intent(RootActivity.this,MainActivity.class);
										i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
										i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(i);
										
							
										
									}
								});
						
						builder.setCancelable(true);

						AlertDialog alerta=builder.create();
						alerta.show();
												
					}
					

				}

			} else {

				// NULL RESPONSE

				// NO NET CONNECTION

				Builder builder = new AlertDialog.Builder(RootActivity.this);

				
				builder.setTitle("Info");
			    builder.setMessage(getResources().getString(R.string.error_net));
			   		
				// Retry starts a fresh load of the same top site; the negative button finishes
				// this activity.
				builder.setPositiveButton(getResources().getString(R.string.bretry),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								if (pd.isShowing()) {
									pd.dismiss();
								}
								dialog.cancel();

								AsyncTaskLoad loader = new AsyncTaskLoad();
								loader.execute("");

							}
						});
				
				
				builder.setNegativeButton(getResources().getString(R.string.bcloseapp),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								finish();
								
							}
						});

				builder.setCancelable(true);

				AlertDialog alerta=builder.create();
				alerta.show();
				
				

			}
			
			  // Closes the dialog on every path. When the success branch has already dismissed it,
			  // isShowing is false and nothing happens.
			  if (pd.isShowing()){
	      	    	pd.cancel();
	      	    }
		}

	}

	
	/**
	 * Logs in again with the saved company code, username and stored password, then stores the
	 * result. On state 0 it starts a new load with the new token.
	 */
	private class AsyncTaskLoadEx extends AsyncTask<String, Void, Void> {

		protected void onPreExecute() {

			pd2 = new ProgressDialog(RootActivity.this);
			pd2.setTitle("");
			pd2.setMessage(getResources().getString(R.string.loading_data));
			pd2.setIndeterminate(true);
			pd2.setCancelable(false);

			pd2.show();

		}

		@Override
		protected Void doInBackground(String... params) {

			SynchroHelper sync = new SynchroHelper(RootActivity.this);

			SharedPreferences sp = getSharedPreferences("MYPREFS", MODE_PRIVATE);
			String token = sp.getString("TOKEN", "");
			
			String username=sp.getString("USERNAME", "");
			String password=sp.getString("PASSWORDSALVATA", "");
			String cod_azienda=sp.getString("CODAZIENDA","");
			
			// When LoginEx yields null, res stays null, nothing is saved and no reload follows.
			res=sync.LoginEx(cod_azienda, username, password);
			
			
			return null;
		}

		protected void onPostExecute(Void params) {

			if (res != null) {
				Log.i("RES", res.getStato()+" "+res.getError());
				
				// SAVE THE VALUE
				SharedPreferences sp = getSharedPreferences("MYPREFS", MODE_PRIVATE);
				Editor editor = sp.edit();
				
				// save the state
				editor.putInt("STATO", res.getStato());
				
				editor.putString("TOKEN", res.getTokenGuid());
				editor.putString("ERROR",res.getError());
				
				// commit
				editor.commit();

				if (res.getStato() == 0) {

					// OK

					if (pd2.isShowing()) {
						pd2.dismiss();
					}
					
					// The new load reads the token committed just above.
					AsyncTaskLoad async = new AsyncTaskLoad();
					
					async.execute("");

				
					
					
				} 

			}
			
			// After a failed login the dialog just closes, and the rows from the earlier load stay
			// on screen.
			if (pd2.isShowing()) {
				pd2.dismiss();
			}

		}

	}

	/**
	 * Only the home icon is handled, by toggling the sliding menu. The method returns false for
	 * every item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case android.R.id.home:
			menu.toggle();
			break;

		

		}

		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Both settings screens start with request code 0. Result code 1 resets the stack to the
		// root and reloads.
		if (requestCode == 0 & resultCode == 1) {

			
			navigazione_siti.clear();
			Sito s=new Sito();
			s.setCdSito("0");
			s.setDescrizione("/");
			navigazione_siti.add(s);
			
			AsyncTaskLoad loader=new AsyncTaskLoad();
			loader.execute("");
		}
	}

	//save the navigation list for save the position in the tree
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saving the stack lets onCreate restore the current path after recreation, such as a
		// tablet rotation.
		outState.putSerializable("NAVI", navigazione_siti);
	}
	
}
