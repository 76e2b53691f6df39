/*
 * Sends this device's push registration id and its notification preferences to the application
 * server, retrying with growing delays after I/O failures. Register drives the loop, and once
 * RegisteredOnServer returns without an exception it records the success with GCMRegistrar.
 */
package it.xeo4.rilheva;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.util.Random;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Registers the device for push notifications on the server.
 */
public final class ServerUtilities {

	private static final int MAX_ATTEMPTS = 5;
	private static final int BACKOFF_MILLI_SECONDS = 2000;
	private static final Random random = new Random();

	public static boolean Register(final Context context, final String regId){
		
		// The first delay falls between 2000 and 2999 ms. With 2500, the waits after failed
		// attempts 1 to 4 are 2500, 5000, 10000 and 20000 ms, and no wait follows the fifth
		// attempt.
		long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
		for (int i = 1; i <= MAX_ATTEMPTS; i++) {
			
			try {
				Log.i("REGID", regId);
				RegisteredOnServer(context, regId);

				GCMRegistrar.setRegisteredOnServer(context, true);
				return true;
			} catch (IOException e) {
				// Retry on any I/O error.
				
				if (i == MAX_ATTEMPTS) {
					break;
				}
				try {
					
					Thread.sleep(backoff);
				} catch (InterruptedException e1) {
					// Interrupted - stop retrying.
					Thread.currentThread().interrupt();
					return false;
				}
				// increase backoff exponentially
				backoff *= 2;
			}
			catch (XmlPullParserException e) {
				// A parse error is not retried: the loop ends and Register returns false.
				break;
			}
			
		}
		return false;	
	}
	
	/**
	 * Marks this device as no longer registered on the server.
	 */
	static void unregister(final Context context, final String regId) {		
		
		GCMRegistrar.setRegisteredOnServer(context, false);				
	}

	public static void RegisteredOnServer(Context context, String registrationId) throws IOException, XmlPullParserException {
		
		SynchroHelper sync = new SynchroHelper(context);
		Log.i("QUICI", "ciao");
		SharedPreferences sp = context.getSharedPreferences("MYPREFS", Activity.MODE_PRIVATE);		
		

		// Each preference becomes 1 when set and 0 otherwise; a missing key reads as false and so
		// gives 0.
		int notificheAnomalia = 0, notificheRientroAnomalia = 0, notificheImpiantoOnline, notificheImpiantoOffline;
		if (sp.getBoolean("ANOMALIE", false))
			notificheAnomalia = 1;
		if (sp.getBoolean("RIENTROANOMALIE", false))
			notificheRientroAnomalia = 1;
		if (sp.getBoolean("IMPIANTIONLINE", false))
			notificheImpiantoOnline = 1;
		else
			notificheImpiantoOnline = 0;
		if (sp.getBoolean("IMPIANTIOFFLINE", false))
			notificheImpiantoOffline = 1;
		else
			notificheImpiantoOffline = 0;

		
		// A missing token is sent as an empty string.
		String tokenGuid = sp.getString("TOKEN", "");
		
		sync.SetDevice(tokenGuid,
				registrationId,
				notificheAnomalia,
				notificheRientroAnomalia,
				notificheImpiantoOnline,
				notificheImpiantoOffline);
		
	}
	
}
