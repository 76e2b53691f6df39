/*
 * Shows a one-day table of historical readings for one plant, with buttons that step the day back
 * or forward and a dialog that picks a day. onCreateView reads the plant and up to four signals
 * from the arguments and labels one column per signal. It takes the day's start from the host
 * MainTabStorico and starts an AsyncTaskLoad. Each change of date rebuilds the start and end
 * strings, writes cal1 back to the host, and starts a new load. The load turns off the date
 * selector, fetches rows through SynchroHelper on a background thread, and binds an adapter chosen
 * by the plant's type. Fields such as cal1, cal2, the date strings, s1 to s4 and ris are shared
 * between the click handlers and the task.
 */
package it.xeo4.rilheva;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import it.xeo4.rilheva.datasource.AdapterRigaTabellaMod;
import it.xeo4.rilheva.datasource.AdapterRigaTabellaSTD;
import it.xeo4.rilheva.datasource.Impianto;
import it.xeo4.rilheva.datasource.RispostaSegnale;
import it.xeo4.rilheva.datasource.Segnale;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Frag1Tabellare extends SherlockFragment {
	TextView data_da, data_a;    
	LinearLayout llSel;
	ImageButton date_minus, date_plus;
	Calendar cal1, cal2;
	ListView lv;
	Impianto impianto;	
	ViewPager viewPager;
	ArrayList<Segnale> segnali=new ArrayList<Segnale>();
	/**
	 * Start and end of the window in yyyy-MM-dd'T'HH:mm:ss form; doInBackground sends these
	 * strings to SynchroHelper.
	 */
	CharSequence strDate,strDateInizio;
	Date d1,d2;
	/**
	 * First four entries of segnali, or null when fewer signals exist. The load replaces each null
	 * one with "0".
	 */
	Segnale s1,s2,s3,s4;
	SimpleDateFormat sdflabel;
	TextView tvora, tvtabs1,tvtabs2, tvtabs3, tvtabs4;
	/**
	 * Number of days each plus or minus press shifts the window; onCreateView sets it to 1.
	 */
	int intervallo_in_giorni=0;	
	/**
	 * Rows from the last load; read on the UI thread in onPostExecute.
	 */
	ArrayList<RispostaSegnale> ris;
	/**
	 * Host activity while attached; null after onDetach, and every stage of the task checks it
	 * first.
	 */
	SherlockFragmentActivity acti = null;
	
	
	
	/**
	 * Stores the plant and signal list in the arguments Bundle, which onCreateView reads back
	 * under the same keys.
	 */
	public static final Frag1Tabellare newInstance(Impianto imp,ArrayList<Segnale> segnali,SherlockFragmentActivity act)
	{
	    Frag1Tabellare f = new Frag1Tabellare();	    
	    Bundle b = new Bundle();
	    b.putSerializable("IMPIANTO", imp);
	    b.putSerializable("SEGNALI", segnali);	    
	    f.setArguments(b);
	    return f;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {  
		Log.i("QUICI", "CIAO");
		View v = inflater.inflate(R.layout.date_tabellare,container, false);
		sdflabel = new SimpleDateFormat("dd-MM-yyyy");
		    
		d1=new Date();
		d2=new Date();

		llSel = (LinearLayout) v.findViewById(R.id.selDate);
		date_plus = (ImageButton) v.findViewById(R.id.ibplus);
		date_minus = (ImageButton) v.findViewById(R.id.ibminus);
		Calendar cinizio = new GregorianCalendar();
		lv = (ListView) v.findViewById(R.id.listView1);
		tvora=(TextView) v.findViewById(R.id.tvtabora);
		tvtabs1=(TextView) v.findViewById(R.id.tvtabs1);
		tvtabs2=(TextView) v.findViewById(R.id.tvtabs2);
		tvtabs3=(TextView) v.findViewById(R.id.tvtabs3);
		tvtabs4=(TextView) v.findViewById(R.id.tvtabs4);
	

		cal1 = ((MainTabStorico)getActivity()).getCalendar1();
		// End of the window is the same calendar day as cal1 at 23:59, so with a start at 00:00
		// the window spans almost one whole day.
		cal2 = new GregorianCalendar(cal1.get(Calendar.YEAR), cal1.get(Calendar.MONTH), cal1.get(Calendar.DATE),23,59);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");	
		strDateInizio = sdf.format(cal1.getTime());
		strDate = sdf.format(cal2.getTime());

		//l'intervallo si riferisce inizialmente a un giorno
		intervallo_in_giorni=1;

		Log.i("DATAAAAA", strDate.toString());
		impianto=(Impianto) getArguments().getSerializable("IMPIANTO");
		segnali=(ArrayList<Segnale>) getArguments().getSerializable("SEGNALI"); 

		// in base al numero reale di segnali associati materializzati nell array provvedo ad impostare le 4 tab relative ai segnali: ne comparira' una per ogni segnale
		if (segnali.size()>0)
		{
			s1=segnali.get(0);
			tvtabs1.setText(s1.getDeSegnale()+" ("+s1.getDeUM()+")");
		}
		if (segnali.size()>1)
		{
			s2=segnali.get(1);
			tvtabs2.setText(s2.getDeSegnale()+" ("+s2.getDeUM()+")");
		}
		if (segnali.size()>2)
		{
			s3=segnali.get(2);
			tvtabs3.setText(s3.getDeSegnale()+" ("+s3.getDeUM()+")");
		}
		if (segnali.size()>3)
		{
			s4=segnali.get(3);
			tvtabs4.setText(s4.getDeSegnale()+" ("+s4.getDeUM()+")");
		}		
		

		data_da = (TextView) v.findViewById(R.id.tvDataDa);
		// Label shows only the start day, as dd-MM-yyyy.
		data_da.setText(sdflabel.format(cal1.getTime()));

		date_plus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.i("INTERVALLO",String.valueOf(intervallo_in_giorni));
				// Moves start and end by the same amount, so the span stays fixed: with interval
				// 1, a window ending at 23:59 ends at 23:59 of the next day.
				cal1.add(Calendar.DAY_OF_MONTH, intervallo_in_giorni);
				((MainTabStorico)getActivity()).setCalendar1(cal1);
				cal2.add(Calendar.DAY_OF_MONTH, intervallo_in_giorni);	
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");	
				strDateInizio = sdf.format(cal1.getTime());
				strDate = sdf.format(cal2.getTime());	
				data_da.setText(sdflabel.format(cal1.getTime()));
				
				AsyncTaskLoad as = new AsyncTaskLoad();				
				as.execute("");
			}
		});

		date_minus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				Log.i("INTERVALLO",String.valueOf(intervallo_in_giorni));
				// Mirror of the plus handler, moving both ends back by the interval.
				cal1.add(Calendar.DAY_OF_MONTH, -intervallo_in_giorni);
				((MainTabStorico)getActivity()).setCalendar1(cal1);
				cal2.add(Calendar.DAY_OF_MONTH, -intervallo_in_giorni);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");	
				strDateInizio = sdf.format(cal1.getTime());
				strDate = sdf.format(cal2.getTime());		
				data_da.setText(sdflabel.format(cal1.getTime()));
				
				AsyncTaskLoad as = new AsyncTaskLoad();				
				as.execute("");
			}
		});
		llSel.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View view) {
				
				Log.i("TESTATA",((MainTabStorico)getActivity()).getCalendar1().toString());
				DatePickerDialog dateDlg = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

						// A picked day D gives a window from D 00:00:01 to D 23:59:59, built by
						// adding the offsets to midnight.
						cal1 = new GregorianCalendar(year, monthOfYear, dayOfMonth);
						cal2 = new GregorianCalendar(year, monthOfYear, dayOfMonth);
						cal1.add(Calendar.SECOND, 1); 
						cal2.add(Calendar.HOUR_OF_DAY, 23);	
						cal2.add(Calendar.MINUTE, 59);	
						cal2.add(Calendar.SECOND, 59);	
						
						((MainTabStorico)getActivity()).setCalendar1(cal1);//riporto il calendar scelto
						SimpleDateFormat date_format=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
						strDateInizio=date_format.format(cal1.getTime());
						strDate=date_format.format(cal2.getTime());
						data_da.setText(sdflabel.format(cal1.getTime()));
						Log.i("data_scelta",strDateInizio+" "+strDate+" "+sdflabel.format(cal1.getTime()));		
						AsyncTaskLoad as = new AsyncTaskLoad();				
						as.execute("");
					}

				},
				cinizio.get(Calendar.YEAR),
				cinizio.get(Calendar.MONTH),
				cinizio.get(Calendar.DAY_OF_MONTH) 
						);	
				dateDlg.setMessage(getString(R.string.seleziona_la_data));			
				dateDlg.show();	
			}
		});

		
		// First load for the initial window; later loads come only from the three date handlers.
		AsyncTaskLoad as = new AsyncTaskLoad();				
		as.execute("");
		
		return v;
	}
	
	public void onAttach(Activity activity) 
	{
	    super.onAttach(activity);
	    acti = (SherlockFragmentActivity) activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	   // Keeps this instance across configuration changes, so fields such as ris and s1 to s4
	   // survive, while onAttach and onDetach swap acti.
	   setRetainInstance(true);
	}
	
	@Override
	public void onDetach() {
	    super.onDetach();
	    acti = null;
	}
	
	private void lockScreenOrientation() {
		 // Pins the activity to whichever of portrait or landscape is current.
		 int currentOrientation = getResources().getConfiguration().orientation;
		 if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
		  getSherlockActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		 } else {
		  getSherlockActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		 }
		}
	
	private void unlockScreenOrientation() {
		 // Lets the sensor choose the orientation again.
		 getSherlockActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	
	
	/**
	 * One instance runs per load; onPreExecute and onPostExecute run on the UI thread and
	 * doInBackground off it.
	 */
	private class AsyncTaskLoad extends AsyncTask<String, Void, String> {

		public AsyncTaskLoad() {
		}

		@Override
		protected void onPreExecute() 
		{
			if(acti!=null)
			{
				try
				{
					// Date selection and the activity's chart button stay disabled while a load
					// runs. They are turned back on in onPostExecute.
					acti.setSupportProgressBarIndeterminateVisibility(true);
					((MainTabStorico)getActivity()).disableChartButton();		
					llSel.setEnabled(false);
					
					
					Display display = acti.getWindowManager().getDefaultDisplay(); 
					int width = display.getWidth();  // deprecated  
					int height = display.getHeight();  // deprecated  
					Log.i("ALTLARG", String.valueOf(height)+" "+String.valueOf(width));
				  }
				  catch(Exception ex)
				  {}
			}
		}

		@Override
		protected String doInBackground(String... strings) 
		{
			if(acti!=null)
			{
				try
				{
					// The token is read from the private MYPREFS preferences; when none is stored,
					// an empty string is sent.
					SynchroHelper sync = new SynchroHelper(acti);
					Log.i("ASYNCDATE", strDateInizio+" "+strDate);				
					SharedPreferences sp = acti.getSharedPreferences("MYPREFS", Activity.MODE_PRIVATE);
					final String token = sp.getString("TOKEN", "");
					// Plants with custom code MOD are queried by register id, all others by IMEI
					// plus a peripheral and input pair per signal.
					if(impianto.getCdCustom().equals("MOD"))
					{
						Log.i("MODBUS","C");
						String idreg0=(s1!=null)?String.valueOf(s1.getIdRegistroD()):"0";
						String idreg1=(s2!=null)?String.valueOf(s2.getIdRegistroD()):"0";
						String idreg3=(s3!=null)?String.valueOf(s3.getIdRegistroD()):"0";
						String idreg4=(s4!=null)?String.valueOf(s4.getIdRegistroD()):"0";
						Log.i("IDREG0",idreg0);
						Log.i("IDREG1",idreg1);
						Log.i("IDREG2",idreg3);
						Log.i("IDREG3",idreg4);						
						// On any exception ris is emptied below, so no rows of an earlier load show
						// under the new dates.
						ris=sync.RilhevaStoricoMODBUSTabella(token, idreg0, idreg1, idreg3, idreg4, strDateInizio.toString(), strDate.toString());	
						
					}
					else
					{
						Log.i("STD","C");
						// Each missing signal sends "0" for both its input and peripheral, so the
						// call always gets four pairs.
						String cdingresso0=(s1!=null)?String.valueOf(s1.getCdIngresso()):"0";
						String cdingresso1=(s2!=null)?String.valueOf(s2.getCdIngresso()):"0";
						String cdperiferica0=(s1!=null)?String.valueOf(s1.getCdPeriferica()):"0";
						String cdperiferica1=(s2!=null)?String.valueOf(s2.getCdPeriferica()):"0";
						String cdingresso2=(s3!=null)?String.valueOf(s3.getCdIngresso()):"0";
						String cdingresso3=(s4!=null)?String.valueOf(s4.getCdIngresso()):"0";
						String cdperiferica2=(s3!=null)?String.valueOf(s3.getCdPeriferica()):"0";
						String cdperiferica3=(s4!=null)?String.valueOf(s4.getCdPeriferica()):"0";
						ris=sync.RilhevaStoricoSTANDARDTabella(token, impianto.getCdImei(), cdperiferica0, cdingresso0, cdperiferica1, cdingresso1, cdperiferica2, cdingresso2,cdperiferica3, cdingresso3, strDateInizio.toString(), strDate.toString());
					}		
				}
				catch(Exception ex)
				{ris=new ArrayList<RispostaSegnale>();}
			}
			// The returned string carries nothing; results travel through ris.
			return "";
		}

		@Override
		protected void onPostExecute(final String result) 
		{
			
			try
			{
				if(acti!=null)
				{
					// The adapter type follows the same MOD test as doInBackground, so rows are
					// read by the matching layout.
					if(impianto.getCdCustom().equals("MOD"))
					{	
						AdapterRigaTabellaMod adapter = new AdapterRigaTabellaMod(acti,ris,segnali);	
						lv.setAdapter(adapter); 	
					}
					else
					{
						AdapterRigaTabellaSTD adapter = new AdapterRigaTabellaSTD(acti,ris,segnali);	
						lv.setAdapter(adapter); 	
					}	
					// Turns the progress indicator off and the chart button and date selector back
					// on, undoing onPreExecute.
					acti.setSupportProgressBarIndeterminateVisibility(false);
					((MainTabStorico)getActivity()).enableChartButton();
					llSel.setEnabled(true);
				}
			}
			catch(Exception ex)
			{}
		}
	}

}
