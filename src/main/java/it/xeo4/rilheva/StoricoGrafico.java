/*
 * Shows a history chart image for a plant and up to two of its signals, all received in the
 * launching Intent, over a date range the user can shift or pick. The range is held in cal1 and
 * cal2 and in their formatted copies strDateInizio and strDate. Every change to the range rewrites
 * these before it starts a new AsyncTaskLoad. That task asks SynchroHelper for an image path,
 * using the session token and server host from shared preferences, downloads the image, and hands
 * the bitmap to the TouchImageView on the UI thread.
 */
package it.xeo4.rilheva;

import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

import it.xeo4.rilheva.datasource.Impianto;
import it.xeo4.rilheva.datasource.Segnale;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * The range fields are shared by onCreate, its click listeners and the background task, which
 * reads them when it runs.
 */
public class StoricoGrafico extends SherlockActivity{
	Impianto impianto;
	ArrayList<Segnale> segnali=new ArrayList<Segnale>();
	Segnale s1;
	Segnale s2;
	TouchImageView imStorico;
	/**
	 * Start of the range; the arrows, the start picker and the initial setup all replace or move
	 * it.
	 */
	Calendar cal1;
	/**
	 * End of the range; its time of day sets how long the range is.
	 */
	Calendar cal2;
	Date d1;
	Date d2;
	/**
	 * End of the range as yyyy-MM-dd'T'HH:mm:ss, the form passed to the chart request.
	 */
	CharSequence strDate;
	CharSequence strDateInizio;
	/**
	 * Number of days one arrow press moves both ends: 1 at start, then reset by the end-date
	 * picker.
	 */
	int intervallo_in_giorni=0;
	SimpleDateFormat sdflabel;
	LinearLayout llSel;
	TextView data_a;
	TextView data_da;
	ImageButton date_plus;
	ImageButton date_minus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the progress indicator shown
		// during loads is unavailable.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.date_grafico);
		
		sdflabel=new SimpleDateFormat("dd-MM-yyyy");
		
		d1=new Date();
        d2=new Date();
        
        llSel=(LinearLayout) findViewById(R.id.selDate);
        
        
        
        date_plus=(ImageButton) findViewById(R.id.ibplus);
        date_minus=(ImageButton) findViewById(R.id.ibminus);
        
        Calendar cinizio=new GregorianCalendar();
        // Today from 00:00 to 23:59 with zero seconds, so the first chart covers the current day.
        cal1=new GregorianCalendar(cinizio.get(Calendar.YEAR),cinizio.get(Calendar.MONTH),cinizio.get(Calendar.DAY_OF_MONTH),0,0);
        cal2=new GregorianCalendar(cinizio.get(Calendar.YEAR),cinizio.get(Calendar.MONTH),cinizio.get(Calendar.DAY_OF_MONTH),23,59);
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        strDateInizio = sdf.format(cal1.getTime());
        strDate = sdf.format(cal2.getTime());
        intervallo_in_giorni=1;
        
        Log.i("DATAAAAA",strDate.toString());
        
		// The SEGNALI extra must be present, because size() is called on it right after.
		impianto=(Impianto) getIntent().getSerializableExtra("IMPIANTO");
		segnali=(ArrayList<Segnale>) getIntent().getSerializableExtra("SEGNALI");
		
		imStorico=(TouchImageView) findViewById(R.id.imStorico);
		
		// Only the first two signals are charted; with one signal s2 stays null and the request
		// sends defaults for it.
		if(segnali.size()>0)
			s1=segnali.get(0);
		if(segnali.size()>1)
			s2=segnali.get(1);
		
		data_da=(TextView) findViewById(R.id.tvDataDa);
		data_a=(TextView) findViewById(R.id.tvDataA);
		
		data_da.setText(sdflabel.format(cal1.getTime()));
		data_a.setText(sdflabel.format(cal2.getTime()));
		
		
		date_plus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i("INTERVALLO", ""+intervallo_in_giorni);
				
				// Moving both ends by the same amount keeps the span. For example, the 1st–4th
				// with an interval of 4 becomes the 5th–8th. Adding DAY_OF_MONTH rolls over into
				// the next month or year.
				cal1.add(Calendar.DAY_OF_MONTH, intervallo_in_giorni);
				cal2.add(Calendar.DAY_OF_MONTH, intervallo_in_giorni);
				
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		        strDateInizio = sdf.format(cal1.getTime());
		        strDate = sdf.format(cal2.getTime());
		        
		        data_da.setText(sdflabel.format(cal1.getTime()));
		        data_a.setText(sdflabel.format(cal2.getTime()));
		        
		        
		        AsyncTaskLoad as=new AsyncTaskLoad();
				as.execute("");

			}
		});

		date_minus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i("INTERVALLO", ""+intervallo_in_giorni);
				
				// Same as the plus button but backwards, so the 5th–8th with an interval of 4
				// returns to the 1st–4th.
				cal1.add(Calendar.DAY_OF_MONTH, -intervallo_in_giorni);
				cal2.add(Calendar.DAY_OF_MONTH, -intervallo_in_giorni);
				
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		        strDateInizio = sdf.format(cal1.getTime());
		        strDate = sdf.format(cal2.getTime());
		        
		        data_da.setText(sdflabel.format(cal1.getTime()));
		        data_a.setText(sdflabel.format(cal2.getTime()));
		        
		        AsyncTaskLoad as=new AsyncTaskLoad();
				as.execute("");
			}
		});
        
        // A tap opens two pickers in turn: the start date first, whose listener then shows the
        // end-date dialog. Only the end listener recomputes the interval and reloads.
        llSel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				// Built before the start dialog so that dialog's listener can show it. Both
				// dialogs open on cinizio, the day the activity was created.
				DatePickerDialog dateDlg2=new DatePickerDialog(StoricoGrafico.this, new DatePickerDialog.OnDateSetListener() {
					
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,
							int dayOfMonth) {
		                // The three-argument constructor sets the time to midnight.
		                cal2=new GregorianCalendar(year,monthOfYear,dayOfMonth);
		                
		                // Both picked dates are at midnight. On the same day or a later one the end
		                // moves to 23:59:59, so the range spans the picked last day whole.
		                if(cal1.compareTo(cal2)<=0){
		                	cal2.add(GregorianCalendar.HOUR_OF_DAY, 23);
		                	cal2.add(GregorianCalendar.MINUTE, 59);
		                	cal2.add(GregorianCalendar.SECOND, 59);
		                }
		                
		                long milliseconds1 = cal1.getTimeInMillis();
		                long milliseconds2 = cal2.getTimeInMillis();
		                // Days covered, rounded, so a day of 23 or 25 hours across a daylight-saving
		                // change still counts as one. For example, day 1 00:00 to day 4 23:59:59
		                // gives 4 days, and the same day extended to 23:59:59 gives 1.
		                long diffDays = Math.round((milliseconds2 - milliseconds1) / (24 * 60 * 60 * 1000.0));
		                intervallo_in_giorni=(int) diffDays;
		                
		                SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		                // Only the end string is rebuilt here; the start string was set when the
		                // start date was picked.
		                strDate = date_format.format(cal2.getTime());
		                
		                Log.i("data_scelta", ""+strDate);
		                
		                data_a.setText(sdflabel.format(cal2.getTime()));

		                AsyncTaskLoad as=new AsyncTaskLoad();
						as.execute("");
						
					}
				}, cinizio.get(Calendar.YEAR), cinizio.get(Calendar.MONTH), cinizio.get(Calendar.DAY_OF_MONTH));
				
				
				DatePickerDialog dateDlg=new DatePickerDialog(StoricoGrafico.this, new DatePickerDialog.OnDateSetListener() {
					
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,
							int dayOfMonth) {
						
						
						// Loading waits for the end date, so the chart is not refreshed when only
						// the start is chosen.
						cal1=new GregorianCalendar(year,monthOfYear,dayOfMonth);
		                
						SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
					    strDateInizio = date_format.format(cal1.getTime());
					    
					    data_da.setText(sdflabel.format(cal1.getTime()));
					    
					    
		                
		                Log.i("data_scelta", ""+strDateInizio);
		                
		                dateDlg2.setMessage(getString(R.string.seleziona_la_data_fine));
		                dateDlg2.show();
		                
					}
				}, cinizio.get(Calendar.YEAR), cinizio.get(Calendar.MONTH), cinizio.get(Calendar.DAY_OF_MONTH));
				
				dateDlg.setMessage(getString(R.string.seleziona_la_data));
		        dateDlg.show();


			}
		});
        
        
        // First load, for today's range set above.
        AsyncTaskLoad as=new AsyncTaskLoad();
		as.execute("");

	}
	
	/**
	 * Runs one chart request and image download off the UI thread; a new instance is made for
	 * every load, as an AsyncTask runs only once.
	 */
	private class AsyncTaskLoad extends AsyncTask<String, Void, Bitmap>{

		@Override
		protected void onPreExecute() {
			setSupportProgressBarIndeterminateVisibility(true);
		}

		/**
		 * The string argument is not read; the request is built from the activity's current
		 * fields.
		 */
		protected Bitmap doInBackground(String... params) {
			
			//richiesta per il grafico
			SynchroHelper sync=new SynchroHelper(StoricoGrafico.this);
			
			SharedPreferences preferenze=getSharedPreferences("MYPREFS", MODE_PRIVATE);
			// Without a stored token an empty string is sent as the session key.
			String session_key_sp=preferenze.getString("TOKEN", "");
			
			String img_path="";
			
			// A custom code of "MOD" selects a request keyed by each signal's register ID. Any
			// other code sends the plant IMEI plus each signal's peripheral and input codes.
			// Missing signals send "0", except a missing second input code, which sends "255".
			if(impianto.getCdCustom().equals("MOD")){
				Log.i("MODBUS", "C");
				String cdIngrMOD_1="0";
				String cdIngrMOD_2="0";
				
				
				if(s1!=null)
					cdIngrMOD_1=""+s1.getIdRegistroD();
				
				if(s2!=null)
					cdIngrMOD_2=""+s2.getIdRegistroD();
				
				// The display size in pixels is sent along with the request.
				Display display = getWindowManager().getDefaultDisplay();
				int width = display.getWidth();
				int height = display.getHeight();
		        
				img_path=sync.RilhevaStoricoMODBUSGrafico(session_key_sp, cdIngrMOD_1, cdIngrMOD_2, strDateInizio.toString(), strDate.toString(),""+width,""+height);
			
			}
			else{
				Log.i("STD", "C");
				String cdIngr_1="0";
				String cdIngr_2="0";
				String cdPer_1="0";
				String cdPer_2="0";
				
				if(s1!=null)
					cdIngr_1=""+s1.getCdIngresso();
				
				if(s2!=null)
					cdIngr_2=""+s2.getCdIngresso();
				else
					cdIngr_2="255";
				
				if(s1!=null)
					cdPer_1=""+s1.getCdPeriferica();
				
				if(s2!=null)
					cdPer_2=""+s2.getCdPeriferica();

				Display display = getWindowManager().getDefaultDisplay();
				int width = display.getWidth();
				int height = display.getHeight();
				
				img_path=sync.RilhevaStoricoSTANDARDGrafico(session_key_sp, impianto.getCdImei(), cdPer_1,cdPer_2, cdIngr_1, cdIngr_2, strDateInizio.toString(), strDate.toString(),""+width,""+height);
			}
			
			
			// The returned path is appended to a chart-images folder on the host stored under
			// SERVER.
			String base_path="http://"+preferenze.getString("SERVER", "server.example")+"/chartapp/ChartImages/"+img_path;
			
			Log.i("URL", base_path);
			Bitmap bitmap = null;
            // Any network or stream error is logged and leaves bitmap null; BitmapFactory also
            // returns null for data it cannot decode.
            try {
                    InputStream in = new java.net.URL(base_path).openStream();
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
            } catch (Exception e) {
                    Log.e("Error", "" + e.getMessage());
                    e.printStackTrace();
            }
            
            return bitmap;
			
		}
		
		protected void onPostExecute(Bitmap result) {
			// Runs on the UI thread with whatever doInBackground returned, then turns off the
			// progress indicator.
			imStorico.setImageBitmap(result);
			setSupportProgressBarIndeterminateVisibility(false);
		}
		
	}
	
	/**
	 * Counts calendar days between two instants. It first guesses the count from elapsed
	 * milliseconds, then steps a cursor a day at a time until it lands exactly on endDate. The
	 * loop stops only on that exact match, so both dates should share a time of day. For example,
	 * 1 March 00:00 to 3 March 00:00 returns 2.
	 */
	public static long daysBetween(final Calendar startDate, final Calendar endDate) {
		final int MILLIS_IN_DAY = 1000 * 60 * 60 * 24;
		final long endInstant = endDate.getTimeInMillis();
		// Integer division truncates, so across a daylight-saving change the guess can be one day
		// short; the stepping below corrects it.
		int presumedDays = (int) ((endInstant - startDate.getTimeInMillis()) / MILLIS_IN_DAY);
		final Calendar cursor = (Calendar) startDate.clone();
		cursor.add(Calendar.DAY_OF_YEAR, presumedDays);
		long instant = cursor.getTimeInMillis();
		if (instant == endInstant)
			return presumedDays;
		// Steps forward when the cursor is still before the end and backward when it has passed
		// it, adjusting the count by the same step.
		final int step = instant < endInstant ? 1 : -1;
		do {
			cursor.add(Calendar.DAY_OF_MONTH, step);
			presumedDays += step;
		} while (cursor.getTimeInMillis() != endInstant);
		return presumedDays;
	}

}
