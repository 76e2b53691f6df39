/*
 * Displays a server-drawn chart image of up to two signals of one plant over a date range, which
 * the user can shift with two arrow buttons or pick with a two-step date dialog. The range lives
 * in cal1 and cal2 and is copied into strDateInizio and strDate, which are the values the loader
 * actually sends. Every change to the range starts a new AsyncTaskLoad. The task asks
 * SynchroHelper for an image path and downloads the image from the host saved in preferences. It
 * then shows the image in imStorico and switches the window's progress spinner on and off around
 * the work.
 */
package it.xeo4.rilheva;

import android.app.DatePickerDialog;
import android.content.Context;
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

public class StoricoTabellare extends SherlockActivity{
	
	SimpleDateFormat sdflabel;
	ArrayList<Segnale> segnali = new ArrayList<Segnale>();
	Segnale s1,s2,s3,s4;
	Impianto impianto;
	TextView data_da, data_a;
	ImageButton date_plus, date_minus;
	LinearLayout llSel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

	    super.onCreate(savedInstanceState);
	    // The window feature has to be requested before setContentView, and it is the spinner that
	    // AsyncTaskLoad turns on and off.
	    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	    setContentView(R.layout.date_grafico);
	    
	    sdflabel = new SimpleDateFormat("dd-MM-yyyy");
	    d1 = new Date();
	    d2 = new Date();

		llSel = (LinearLayout) findViewById(R.id.selDate);
		
		date_plus = (ImageButton) findViewById(R.id.ibplus);
		date_minus = (ImageButton) findViewById(R.id.ibminus);
	    
		final Calendar cinizio = new GregorianCalendar();
		// The starting range is today from 00:00 to 23:59, which is why intervallo_in_giorni
		// starts at 1 and each arrow press moves the range by one day.
		cal1 = new GregorianCalendar( cinizio.get(Calendar.YEAR), cinizio.get(Calendar.MONTH), cinizio.get(Calendar.DAY_OF_MONTH), 0, 0);
		cal2 = new GregorianCalendar( cinizio.get(Calendar.YEAR), cinizio.get(Calendar.MONTH), cinizio.get(Calendar.DAY_OF_MONTH), 23, 59);
		
		
		// The strings sent to the server use the yyyy-MM-dd'T'HH:mm:ss pattern, while the
		// on-screen labels use the shorter day-month-year sdflabel.
		SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss" );
		strDateInizio = sdf.format(cal1.getTime());
		strDate = sdf.format(cal2.getTime());
		intervallo_in_giorni = 1;
		Log.i("DATAAAAA", strDate.toString());
	    
	    
	    // Both extras must be in the launching intent; without SEGNALI the list is null and the
	    // size check below throws.
	    impianto = (Impianto)getIntent().getSerializableExtra("IMPIANTO");
	    segnali = (ArrayList<Segnale>) getIntent().getSerializableExtra("SEGNALI");
	    
	    
	    
	    
	    imStorico = (TouchImageView) findViewById(R.id.imStorico);
	    
	    
	    // Each signal field stays null when the list is too short, and the loader checks s1 and s2
	    // for null before reading them.
	    if(segnali.size() >0)
	    	s1 = segnali.get(0);
	    if(segnali.size() >1)
	    	s2 = segnali.get(1);
	    if(segnali.size() >2)
	    	s3 = segnali.get(2);
	    if(segnali.size() >3)
	    	s4 = segnali.get(3);
	    
	    
	    
	    // UI
		data_da = (TextView) findViewById(R.id.tvDataDa);
		data_a = (TextView) findViewById(R.id.tvDataA);
		
		data_da.setText(sdflabel.format(cal1.getTime()));
		data_a.setText(sdflabel.format(cal2.getTime()));
		date_plus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Log.i("INTERVALLO",intervallo_in_giorni+"");
				// Both ends move by the same number of days, so the width of the range is kept.
				// With a three-day range, plus moves 1–3 to 4–6.
				cal1.add(Calendar.DATE, intervallo_in_giorni);
				cal2.add(Calendar.DATE, intervallo_in_giorni);
				SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss" );
				strDateInizio = sdf.format(cal1.getTime());
				strDate = sdf.format(cal2.getTime());
				
				data_da.setText(sdflabel.format(cal1.getTime()));
				data_a.setText(sdflabel.format(cal2.getTime()));
				
				AsyncTaskLoad as = new AsyncTaskLoad();
		    	as.execute("");
				
			}
		});
		
		// This is the plus handler in reverse: both ends move back by intervallo_in_giorni, so the
		// width of the range is unchanged.
		date_minus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i("INTERVALLO",intervallo_in_giorni+"");
				cal1.add(Calendar.DATE, -intervallo_in_giorni);
				cal2.add(Calendar.DATE, -intervallo_in_giorni);
				SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss" );
				strDateInizio = sdf.format(cal1.getTime());
				strDate = sdf.format(cal2.getTime());
				
				data_da.setText(sdflabel.format(cal1.getTime()));
				data_a.setText(sdflabel.format(cal2.getTime()));
				
				AsyncTaskLoad as = new AsyncTaskLoad();
		    	as.execute("");
				
			}
		});
		
		
		
		// A tap opens the start-date dialog, and confirming it opens the end-date dialog. dateDlg2
		// is built first because the start callback has to reference it as a final local.
		llSel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				final DatePickerDialog dateDlg2 = new DatePickerDialog(StoricoTabellare.this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					
						//Store the selected date in cal2.
						cal2 = new GregorianCalendar( year, monthOfYear, dayOfMonth);
						
						// Both are at midnight: on the start day or a later one the end moves to
						// 23:59:59, so the picked last day is covered whole.
						if(cal1.compareTo(cal2)<=0)
						{
							cal2.add(Calendar.HOUR_OF_DAY, 23);
							cal2.add(Calendar.MINUTE, 59);
							cal2.add(Calendar.SECOND, 59);
						}
						
						long milliseconds1 = cal1.getTimeInMillis();
						long milliseconds2 = cal2.getTimeInMillis();
						
						// Days covered, rounded, so a day of 23 or 25 hours across a daylight-saving
						// change still counts as one. A same-day range of 00:00 to 23:59:59 gives
						// 1, and a start of the 1st with an end of the 4th gives 4.
						long diffDays = Math.round((milliseconds2-milliseconds1) / (24 * 60 * 60 * 1000.0));
						intervallo_in_giorni = (int) diffDays;
						SimpleDateFormat date_format = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss" );
						// Only the end string changes here, because the start string was already
						// set when the first dialog was confirmed.
						strDate = date_format.format(cal2.getTime()); 
						Log.i("data_scelta",""+strDate);
						
						data_a.setText(sdflabel.format(cal2.getTime()));
				    	AsyncTaskLoad as = new AsyncTaskLoad();
				    	as.execute("");
				    	
					}
				}, cinizio.get(Calendar.YEAR), cinizio.get(Calendar.MONTH), cinizio.get(Calendar.DAY_OF_MONTH));
			
			
			
			DatePickerDialog dateDlg = new DatePickerDialog(StoricoTabellare.this, new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			
				// The new start is midnight of the picked day. intervallo_in_giorni and the end
				// keep their old values until the second dialog is confirmed, and nothing is
				// loaded at this step.
				cal1 = new GregorianCalendar( year, monthOfYear, dayOfMonth);
				SimpleDateFormat date_format = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss" );
				strDateInizio = date_format.format(cal1.getTime()); 
				data_da.setText(sdflabel.format(cal1.getTime()));
				Log.i("data_scelta",""+strDateInizio);
				
				dateDlg2.setMessage(getString(R.string.seleziona_la_data_fine));
				dateDlg2.show();
			}
			}, cinizio.get(Calendar.YEAR), cinizio.get(Calendar.MONTH), cinizio.get(Calendar.DAY_OF_MONTH));
			
			
			dateDlg.setMessage(getString(R.string.seleziona_la_data));
			dateDlg.show();
			}
		});
	    AsyncTaskLoad as = new AsyncTaskLoad();
    	as.execute("");
	    
	    
	    
	    
	}
	
	
	
	/**
	 * onPreExecute and onPostExecute run on the UI thread around doInBackground, so the spinner
	 * stays visible for the whole request and download.
	 */
	private class AsyncTaskLoad extends AsyncTask<String, Void, Bitmap> {
	    
	    @Override
	    protected void onPreExecute() {
	        
	    	setSupportProgressBarIndeterminateVisibility(true);
	    }
	    
	    
	    @Override
	    protected Bitmap doInBackground(String... strings) {
	    	
	    	SynchroHelper sync = new SynchroHelper(StoricoTabellare.this);
	    	SharedPreferences sp = getSharedPreferences("MYPREFS", Context.MODE_PRIVATE);
			// If no token has been stored, an empty string is sent.
			String token = sp.getString("TOKEN", "");
			String path_immagine;
	    	// There are two server calls. Plants whose custom code is "MOD" send the register ids
	    	// of the first two signals. All other plants send the plant IMEI plus the peripheral
	    	// and input codes of the first two signals. When a signal is missing, fixed values are
	    	// sent in its place.
	    	if(impianto.getCdCustom().equals("MOD"))
	    	{
	    		Log.i("MODBUS","C");
	    		String idreg0, idreg1;
	    		if(s1!=null)
	    		idreg0= s1.getIdRegistroD()+"";
	    		else
	    		idreg0="0";
	    		
	    		if(s2!=null)
	    		idreg1= s2.getIdRegistroD()+"";
	    		else
	    		idreg1="0";
	    		
	    		// The display size goes to the server so the image is drawn at the screen's
	    		// dimensions.
	    		Display display = getWindowManager().getDefaultDisplay(); 
	    		int width = display.getWidth();
	    		int height = display.getHeight();
	    		
	    		path_immagine = sync.RilhevaStoricoMODBUSGrafico(token,idreg0,idreg1,strDateInizio.toString(),strDate.toString(),width+"",height+"");
	    	}
	    	else
	    	{
	    		Log.i("STD","C");
	    		String cdIngresso0;
	    		if(s1!=null)
	    			cdIngresso0= s1.getCdIngresso()+"";
	    		else
	    			cdIngresso0="0";
	    			
	    		String cdIngresso1;
	    		if(s2!=null)
	    			cdIngresso1= s2.getCdIngresso()+"";
	    		else
	    			cdIngresso1="255";
	    			

	    		
	    		String cdper1; 
	    		if(s1!=null)
	    			cdper1= s1.getCdPeriferica()+"";
	    		else
	    			cdper1="0";
	    			
	    		String cdper2;
	    		if(s2!=null)
	    			cdper2= s2.getCdPeriferica()+"";
	    		else
	    			cdper2="0";
	    		
	    		Display display = getWindowManager().getDefaultDisplay(); 
	    		int width = display.getWidth();
	    		int height = display.getHeight();
	    		
	    		path_immagine = sync.RilhevaStoricoSTANDARDGrafico(token,impianto.getCdImei(),cdper1,cdper2,cdIngresso0,cdIngresso1,strDateInizio.toString(),strDate.toString(),width+"",height+"");
	    	
	    	}
	    	
	    	// The path returned by the server call is appended to the ChartImages folder on the
	    	// host held in the SERVER preference.
	    	String base_path = "http://"+sp.getString("SERVER", "server.example")+"/app/ChartImages/"+path_immagine;
	    	Log.i("URL", base_path);
	    	
	    	Bitmap bitmap = null;
	      
	        // Any failure, such as a bad URL or a network error, is logged and leaves bitmap null.
	        // BitmapFactory.decodeStream also returns null when the data is not an image.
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
	    
	    @Override
	    protected void onPostExecute(Bitmap result) {
	        
	    	// A null result clears whatever chart was shown before.
	    	imStorico.setImageBitmap(result);
	    
	    	setSupportProgressBarIndeterminateVisibility(false);
	    
	    
	    }
	}
	
	/**
	 * Counts calendar days by first estimating with integer division over a fixed 24-hour day,
	 * then stepping the cursor one day at a time until it lands exactly on endDate. For example,
	 * from midnight to the next midnight across a 23-hour day, the estimate is 82800000/86400000 =
	 * 0 and one step gives 1. Because the loop stops only on an exact match, endDate is expected
	 * to fall a whole number of calendar days after or before startDate, at the same clock time.
	 */
	public static long daysBetween(Calendar startDate, Calendar endDate) {
	    
	    final int MILLIS_IN_DAY = 1000 * 60 * 60 * 24;
	    long endInstant = endDate.getTimeInMillis();
	    int presumedDays = (int) ((endInstant - startDate.getTimeInMillis()) / MILLIS_IN_DAY);
	    // The cursor is a clone, so the caller's startDate is not changed by the day stepping.
	    Calendar cursor = (Calendar) startDate.clone();
	    cursor.add(Calendar.DAY_OF_YEAR, presumedDays);
	    long instant = cursor.getTimeInMillis();
	    if (instant == endInstant)
	        return presumedDays;

	    final int step = instant < endInstant ? 1 : -1;
	    do {
	        cursor.add(Calendar.DAY_OF_MONTH, step);
	        presumedDays += step;
	    } while (cursor.getTimeInMillis() != endInstant);
	    return presumedDays;
	}
	

	
	
	
	
	/**
	 * These are the start and end of the range shown. All three click handlers replace or shift
	 * them, and then refresh the strings the loader reads.
	 */
	Calendar cal1;
	Calendar cal2;
	
	TouchImageView imStorico;
	Date d1,d2;
	/**
	 * These are read by AsyncTaskLoad on its background thread. Each handler updates them before
	 * it starts a new task.
	 */
	CharSequence strDate, strDateInizio;
	/**
	 * This is how many days the arrow buttons move the range. It is 1 at start and is recomputed
	 * only when an end date is picked.
	 */
	int intervallo_in_giorni;
	
}
