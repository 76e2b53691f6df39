/*
 * Shows a server-rendered history chart for one plant and up to two of its signals over a date
 * range, and lets the user move or re-pick that range. The range lives in cal1 and cal2 and is
 * pushed back to the host MainTabStorico on each change. Every change also reformats strDateInizio
 * and strDate, because AsyncTaskLoad reads only those strings. The task asks SynchroHelper for an
 * image path sized to the display, downloads that image and puts it in the TouchImageView. A long
 * press can send the loaded chart as PNG bytes to a full-screen activity.
 */
package it.xeo4.rilheva;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import it.xeo4.rilheva.datasource.Impianto;
import it.xeo4.rilheva.datasource.Segnale;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Frag2Grafico extends SherlockFragment   {

	ArrayList<Segnale> segnali = new ArrayList<Segnale>();
	Impianto impianto;
	/**
	 * First and second entries of segnali; each stays null when the list is too short, and the
	 * loader then sends its default codes instead.
	 */
	Segnale s1;
	Segnale s2;
	TouchImageView imStorico;

	TextView data_da;
	TextView data_a;
	SimpleDateFormat sdflabel;
	Date d1;
	Date d2;
	LinearLayout llSel;
	ImageButton date_plus;
	ImageButton date_minus;

	/**
	 * Start and end of the charted range; cal2 is normally set to the last second of its day, so
	 * the whole end day is covered.
	 */
	Calendar cal1;
	Calendar cal2;
	/**
	 * Day step used by the plus and minus buttons. It starts at 1 and is recomputed from the span
	 * of each picked range.
	 */
	int intervallo_in_giorni=0;
	/**
	 * Server-side copies of the range in yyyy-MM-dd'T'HH:mm:ss form; whoever changes cal1 or cal2
	 * must refresh these before starting a load.
	 */
	CharSequence strDateInizio;
	CharSequence strDate;
	/**
	 * Seed dates for the two pickers. After a start pick, cinizio is set to that day; cfine is
	 * only read, so the end picker opens on the date the fragment was created.
	 */
	Calendar cinizio = new GregorianCalendar();
	Calendar cfine = new GregorianCalendar();


	/**
	 * Set while attached and cleared on detach; the loader checks it so that it does no work and
	 * touches no views when the fragment is detached.
	 */
	SherlockFragmentActivity acti = null;

	/**
	 * Stores the plant and signal list as serializable arguments under the keys that onCreateView
	 * reads back.
	 */
	public static final Frag2Grafico newInstance(Impianto imp,ArrayList<Segnale> segnali,SherlockFragmentActivity act) {
		Frag2Grafico f = new Frag2Grafico();
		Bundle b = new Bundle();
		b.putSerializable("IMPIANTO", imp);
		b.putSerializable("SEGNALI", segnali);
		f.setArguments(b);
		return f;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		acti = (SherlockFragmentActivity) activity;

	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance survives configuration changes, but onCreateView still runs again and
		// resets the range from the activity and the step to 1.
		setRetainInstance(true);


	}
	@Override
	public void onDetach() {
		super.onDetach();
		acti = null;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {


		View v = inflater.inflate(R.layout.date_grafico, container, false);

		sdflabel = new SimpleDateFormat("dd-MM-yyyy");
		d1 = new Date();d2 = new Date();

		llSel = (LinearLayout) v.findViewById(R.id.selDate);
		date_plus = (ImageButton) v.findViewById(R.id.ibplus);
		date_minus = (ImageButton) v.findViewById(R.id.ibminus);
		// prendo l'oggetto calendar
		cal1 = ((MainTabStorico)getActivity()).getCalendar1();
		// metto il calendar 2 uguale al calendar 1 ma alle 23:59
		cal2 = new GregorianCalendar(cal1.get(GregorianCalendar.YEAR), cal1.get(GregorianCalendar.MONTH), cal1.get(GregorianCalendar.DAY_OF_MONTH),23,59);
		// cal2 is built at 23:59:00.000 of cal1's day, so the two are equal only when cal1 is
		// exactly that instant. Then cal2 is pushed to 23:58:59 of the next day (23:59:00 + 23h +
		// 59m + 59s).
		if (cal1.compareTo(cal2) == 0) {
			cal2.add(GregorianCalendar.HOUR_OF_DAY, 23); // ad 0 ore mette le 23
			cal2.add(GregorianCalendar.MINUTE, 59); // a 0 minuti mette i 59
			cal2.add(GregorianCalendar.SECOND, 59); // a 0 secondi mette 59 secondi
		}

		// Format expected by the chart requests; the on-screen labels use sdflabel instead.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

		strDateInizio = sdf.format(cal1.getTime());
		strDate = sdf.format(cal2.getTime());

		// The initial range is a single day, so each plus or minus press moves it by one day.
		intervallo_in_giorni = 1 ;
		Log.i("DATAAAAA", strDate.toString());

		impianto = (Impianto) getArguments().getSerializable("IMPIANTO");
		segnali = (ArrayList<Segnale>) getArguments().getSerializable("SEGNALI");
		imStorico = (TouchImageView) v.findViewById(R.id.imStorico);

		// Only the first two signals are charted; an empty list leaves both null.
		if(segnali.size()>0)
			s1 = segnali.get(0);
		if(segnali.size()>1)
			s2 = segnali.get(1);




		data_da = (TextView) v.findViewById(R.id.tvDataDa);
		data_a= (TextView) v.findViewById(R.id.tvDataA);

		data_da.setText(sdflabel.format(cal1.getTime()));
		data_a.setText(sdflabel.format(cal2.getTime()));


		// Moves both ends forward by the same step, so the range keeps its length. For example,
		// 1st–4th with a step of 4 becomes 5th–8th. The activity and the request strings are
		// updated before the reload.
		date_plus.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				Log.i("INTERVALLO", ""+ intervallo_in_giorni );
				cal1.add(GregorianCalendar.DAY_OF_MONTH, intervallo_in_giorni);
				cal2.add(GregorianCalendar.DAY_OF_MONTH, intervallo_in_giorni);
				((MainTabStorico)(getActivity())).setCalendar1(cal1);
				((MainTabStorico)(getActivity())).setCalendar3(cal2);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
				strDateInizio = sdf.format(cal1.getTime());
				strDate = sdf.format(cal2.getTime());
				data_da.setText(sdflabel.format(cal1.getTime()));
				data_a.setText(sdflabel.format(cal2.getTime()));
				AsyncTaskLoad as = new AsyncTaskLoad();
				as.execute("");

			}
		});

		// Mirror of the plus button: both ends move back by the current step.
		date_minus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("INTERVALLO", ""+ intervallo_in_giorni );
				cal1.add(GregorianCalendar.DAY_OF_MONTH, -intervallo_in_giorni);
				cal2.add(GregorianCalendar.DAY_OF_MONTH, -intervallo_in_giorni);
				((MainTabStorico)(getActivity())).setCalendar1(cal1);
				((MainTabStorico)(getActivity())).setCalendar3(cal2);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
				strDateInizio = sdf.format(cal1.getTime());
				strDate = sdf.format(cal2.getTime());
				data_da.setText(sdflabel.format(cal1.getTime()));
				data_a.setText(sdflabel.format(cal2.getTime()));
				AsyncTaskLoad as = new AsyncTaskLoad();
				as.execute("");


			}
		});






		// Opens two pickers in sequence: the start picker's callback opens the end picker. The end
		// dialog is created first so that the start listener can refer to it.
		llSel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final DatePickerDialog dateDlg2 = new DatePickerDialog (getSherlockActivity(),
						new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

						// A picked end date is at midnight. It gets widened to 23:59:59 when it is
						// the start day or later, so the picked last day is covered whole, as a
						// single-day pick is.
						cal2 = new GregorianCalendar(year, monthOfYear, dayOfMonth);

						if (cal1.compareTo(cal2) <= 0) { // se data fine è lo stesso giorno o dopo...
							cal2.add(GregorianCalendar.HOUR_OF_DAY, 23); // ad 0 ore mette le 23
							cal2.add(GregorianCalendar.MINUTE, 59); // a 0 minuti mette i 59
							cal2.add(GregorianCalendar.SECOND, 59); // a 0 secondi mette 59 secondi
						}
						((MainTabStorico)(getActivity())).setCalendar3(cal2);
						long milliseconds1 = cal1.getTimeInMillis();
						long milliseconds2 = cal2.getTimeInMillis();
						long diff = milliseconds2 - milliseconds1;
						// Days covered, rounded, so a day of 23 or 25 hours across a daylight-saving
						// change still counts as one. For example, from 1st 00:00 to 4th 23:59:59
						// gives 4, and a same-day pick (0 days 23:59:59) gives 1.
						long diffDays = Math.round(diff / (24 * 60 * 60 * 1000.0));
						// A picked end date before the start is not widened and gives a negative
						// span, so the step becomes negative too.
						intervallo_in_giorni=(int)diffDays;

						// A span that rounds to 0 would make plus and minus do nothing, so it is
						// raised to one day.
						if(intervallo_in_giorni==0)
						{
							intervallo_in_giorni=1;
						}

						SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

						// Only the end string is refreshed here, because the start string was
						// already set by the start pick just before.
						strDate  = date_format.format(cal2.getTime());

						Log.i("data_scelta", "" + strDate);
						data_a.setText(sdflabel.format(cal2.getTime()));
						// Inizio AsyncTask
						AsyncTaskLoad as = new AsyncTaskLoad();
						as.execute("");
						// FINE AsyncTask
					}
				}, cfine.get(Calendar.YEAR), cfine.get(Calendar.MONTH), cfine.get(Calendar.DAY_OF_MONTH));



				final DatePickerDialog dateDlg = new DatePickerDialog(getSherlockActivity(),
						new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year, int monthOfYear,
							int dayOfMonth) {
						// The start is midnight of the picked day. No load starts here; it waits
						// for the end pick.
						cal1 = new GregorianCalendar(year, monthOfYear, dayOfMonth);
						((MainTabStorico)(getActivity())).setCalendar1(cal1);

						SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
						strDateInizio  = date_format.format(cal1.getTime());
						data_da.setText(sdflabel.format(cal1.getTime()));
						Log.i("data_scelta", "" + strDateInizio);
						// mostro il datepicker relativo alla data di fine
						dateDlg2.setMessage(getString(R.string.seleziona_la_data_fine));
						dateDlg2.show();
						// cinizio now refers to the same object as cal1, so the next time it is
						// opened the start picker shows this day.
						cinizio = cal1;

					}
				}, cinizio.get(Calendar.YEAR), cinizio.get(Calendar.MONTH), cinizio.get(Calendar.DAY_OF_MONTH));

				dateDlg.setMessage(getString(R.string.seleziona_la_data));
				dateDlg.show();


			}
		});



		// A long press asks for confirmation, then opens StoricoTuttoSchermo with the current
		// chart as PNG bytes under the "BitmapImage" extra.
		imStorico.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				
				
				AlertDialog.Builder builder2 = new AlertDialog.Builder(
						getActivity());

				builder2.setTitle("Info");

				builder2.setMessage(R.string.tapfullscreen);
				builder2.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {

								// The image view holds a bitmap only once a load has set one; before
								// that, or after a failed load, there is nothing to show.
								Bitmap bitmap = imStorico.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable)imStorico.getDrawable()).getBitmap() : null;
								if (bitmap == null)
									return;
								ByteArrayOutputStream stream = new ByteArrayOutputStream();
								// PNG is lossless, so the quality value of 100 has no effect on
								// the output.
								bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
								byte[] byteArray = stream.toByteArray();
								Intent intent = new Intent(getActivity(), StoricoTuttoSchermo.class);
								intent.putExtra("BitmapImage", byteArray);
								getActivity().startActivity(intent);


							}

						});
				builder2.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				builder2.setCancelable(true); // SE METTI A FALSE NON POTRAI PIU CHIUDERE
				AlertDialog dlg2 = builder2.create();
				dlg2.show();
				
				
				
				// Returning false reports the long press as not consumed.
				return false;
			}
		});

		// Inizio AsyncTask
		AsyncTaskLoad as = new AsyncTaskLoad();
		as.execute("");
		// FINE Async
		return v;
	}

	/**
	 * Runs the chart request and image download off the main thread. It reads the range strings,
	 * plant and signals as they are when it runs, and returns the decoded bitmap, or null when
	 * detached or when any step fails.
	 */
	private class AsyncTaskLoad extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected void onPreExecute() {
			// Mostro la progressbar

			if (acti != null) {
				// While loading, the spinner is shown, and the activity's tabular button and the
				// date selector are disabled; onPostExecute undoes all three.
				acti.setSupportProgressBarIndeterminateVisibility(true);
				((MainTabStorico)getActivity()).disableTabularButton();
				llSel.setEnabled(false);

			}
		}

		@Override
		protected Bitmap doInBackground(String... params) {


			Bitmap bitmap = null;
			if (acti != null) {
				try {



					Log.i("ASYNCDATEG", strDateInizio + " " + strDate);


					String path_immagine = "0";

					SynchroHelper sync = new SynchroHelper(acti);
					SharedPreferences sp = acti.getSharedPreferences("MYPREFS", Context.MODE_PRIVATE);
					// Session token from MYPREFS; it is empty when none is stored.
					String token = sp.getString("TOKEN", "");


					// Plants with custom code "MOD" address signals by register id. All others use
					// peripheral and input codes together with the plant IMEI.
					if (impianto.getCdCustom().equals("MOD")) {
						Log.i("MODBUS", "C");
						String idreg1 = "0";
						String idreg2 = "0";

						if (s1 != null)
							idreg1 = s1.getIdRegistroD() + "";
						if (s2 != null)
							idreg2 = s2.getIdRegistroD() + "";



						Display display = acti.getWindowManager().getDefaultDisplay();


						int width = display.getWidth();
						int height = display.getHeight();
						
						Log.i("ALTLARG",height+ " " + width);
						
						// The smaller dimension is always sent first. For example, a 1080x1920
						// portrait screen and a 1920x1080 landscape screen both send
						// "1080","1920".
						if (height <= width) { // se l'altezza è inferiore alla larghezza..
							
							path_immagine = sync.RilhevaStoricoMODBUSGrafico(token,idreg1,idreg2,strDateInizio.toString(),strDate.toString(),height+"",width+"");
						}
						else
							path_immagine = sync.RilhevaStoricoMODBUSGrafico(token, idreg1, idreg2, strDateInizio.toString(), strDate.toString(), width+"", height+"");
							
							
						
						
						

					} else {
						Log.i("STD", "C");

						String cdIngresso1 = "0";
						String cdIngresso2 = "255";
						String cdper1 = "0";
						String cdper2 = "0";



						if (s1 != null) {
							cdIngresso1 = s1.getCdIngresso() + "";
							cdper1 = s1.getCdPeriferica() + "";
						}
						if (s2 != null) {
							cdIngresso2 = s2.getCdIngresso() + "";
							cdper2 = s2.getCdPeriferica() + "";
						}
						
						Display display = acti.getWindowManager().getDefaultDisplay();


						int width = display.getWidth();
						int height = display.getHeight();
						
						Log.i("ALTLARG",height+ " " + width);
						
						if (height <= width) {
							
							path_immagine = sync.RilhevaStoricoSTANDARDGrafico(token,
									impianto.getCdImei(), cdper1, cdper2, cdIngresso1,cdIngresso2,
									strDateInizio.toString(),
									strDate.toString(), height+"",width+"");
						}
						
						
						else
							 {
								path_immagine = sync.RilhevaStoricoSTANDARDGrafico(token,
									impianto.getCdImei(), cdper1, cdper2, cdIngresso1,cdIngresso2,
									strDateInizio.toString(),
									strDate.toString(), width+"",height+"");
							}
						
						
						
					}



					// scarico l'immagine
					
					
					
					String server = sp.getString("SERVER", "chart-server.example");

					String base_path = "http://" + server
							+ "/rilhevaapp/ChartImages/" + path_immagine;
					Log.i("URL", base_path);

					// Download and decode errors are logged, and the bitmap stays null. The outer
					// catch turns failures in the chart request into a null result.
					try {
						InputStream in = new java.net.URL(base_path)
								.openStream();
						bitmap = BitmapFactory.decodeStream(in);
						in.close();
					} catch (Exception e) {
						Log.e("Error", e.getMessage());
						e.printStackTrace();
					}


				} catch (Exception e) {
					bitmap = null;
				}
			}

			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap results) {
			if (acti != null) {
				// A null result clears the image, so a failed load leaves the view empty rather
				// than showing the previous chart.
				imStorico.setImageBitmap(results);
				// Nascondo la progressbar
				getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
				((MainTabStorico)getActivity()).enableTabularButton();
				llSel.setEnabled(true);
			}
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		// Lets the sensor choose the orientation again after any change.
		unlockScreenOrientation();
	}
	
	
	/**
	 * Counts whole calendar days between two instants. It first estimates by dividing the
	 * millisecond gap by 24h, moves a copy of the start by that many days, then steps one day at a
	 * time until the instants match. For example, midnight on the 1st to midnight on the 31st
	 * across a one-hour spring-forward gap estimates 29 and then steps once, giving 30. The end
	 * must lie a whole number of calendar days from the start at the same time of day, or no step
	 * will ever match.
	 */
	public static long daysBetween(final Calendar startDate, final Calendar endDate) {
		long MILLIS_IN_DAY = 1000 * 60 * 60 * 24;


		  // Cloned so that the caller's start calendar is not moved.
		  Calendar date = (Calendar) startDate.clone();

		  final int presumedDays = (int)((endDate.getTimeInMillis() - date.getTimeInMillis()) / MILLIS_IN_DAY);
		  date.add(Calendar.DAY_OF_YEAR, presumedDays);
		  final long instant = date.getTimeInMillis();

		  if(instant == endDate.getTimeInMillis())
		  {
		   return presumedDays;
		  }
		  else {
		   final int oneDay = instant < endDate.getTimeInMillis() ? 1 : -1;
		   int days = presumedDays;

		   do {
		    date.add(Calendar.DAY_OF_MONTH, oneDay);
		    days += oneDay;

		   } // compare by the instant values, because equals() considers also the time zone
		   while (date.getTimeInMillis() != endDate.getTimeInMillis());

		   return days;
		  }
		 }
		
	
	/**
	 * Pins the activity to whichever of portrait or landscape is current.
	 */
	private void lockScreenOrientation() {
		 int currentOrientation = getResources().getConfiguration().orientation;
		 if (currentOrientation == Configuration.ORIENTATION_PORTRAIT)
		 {
		  getSherlockActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		 }
		 else
		 {
		  getSherlockActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		 }
		}
		
		private void unlockScreenOrientation() {
		 getSherlockActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
}
