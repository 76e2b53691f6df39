/*
 * Handles GCM callbacks. A new registration id is forwarded to ServerUtilities, and an
 * unregistration is forwarded only if the device is recorded as registered on the server. Each
 * incoming message is parsed by NotificationUtil. Messages other than widget updates become a
 * notification that opens RootActivity with the raw payload. Widget-update messages, only when
 * autologin is on, refresh every home-screen widget recorded in the default preferences with the
 * online, offline and anomaly counts.
 */
package it.xeo4.rilheva;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.util.Map;

public class GCMIntentService extends GCMBaseIntentService {

    private static final String TAG = "GCMIntentService";
 
    public GCMIntentService() {
    	super("YOUR_GCM_SENDER_ID");
    }
 
    @Override
    protected void onRegistered(Context context, String registrationId) {
    	
    	Log.i("CIAO", "Device registered: regId = " + registrationId);
    	ServerUtilities.Register(context, registrationId);
    	
    }
 
    @Override
    public void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
    }
 
    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "Device unregistered");
        if (GCMRegistrar.isRegisteredOnServer(context)) {
            ServerUtilities.unregister(context, registrationId);
        } else {
            Log.i(TAG, "Ignoring unregister callback");
        }
    }
 
    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.i(TAG, "Received message");
        String message = intent.getExtras().getString("message");
        
        Log.d("handleMessage", "message: " + message);		
        

		
		String msg = NotificationUtil.getNotificationMessage(message);
		
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
			long when = System.currentTimeMillis();

			// The id comes from a fresh boxed Long, so successive notifications normally get
			// different ids and stack rather than replace each other.
			int codeNotification = System.identityHashCode(when);

			CharSequence testoNotifica = msg;
			Notification notification = new Notification(R.drawable.logo, testoNotifica, when);
			// Plays the default sound, vibration and lights, and removes the notification once it
			// is tapped.
			notification.defaults = Notification.DEFAULT_ALL;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			CharSequence pushTitle = NotificationUtil.getNotificationTitle(message);
			CharSequence pushText = msg;

			Intent notificationIntent = new Intent(context, RootActivity.class);

			// A distinct action per millisecond makes each PendingIntent distinct even with
			// request code 0, so every notification keeps its own payload.
			notificationIntent.setAction(Long.toString(System.currentTimeMillis()));
			notificationIntent.putExtra("msgNotification", message);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,	notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_ONE_SHOT);
			notification.setLatestEventInfo(context, pushTitle, pushText, contentIntent);
			// Widget-update messages still have a notification built, but it is never posted.
			if (!NotificationUtil.getNotificationType(message).equals(NotificationUtil.MSG_AGGIORNAMENTO_WIDGET))
				mNotificationManager.notify(codeNotification, notification);
			
			
			
			
			
			
			
			SharedPreferences sp = getSharedPreferences("MYPREFS", Context.MODE_PRIVATE);
			// Autologin is on only when the stored value is 1; a missing key reads as 0, which
			// means off.
			int au = sp.getInt("AUTOLOGIN", 0);
			boolean autologin = false;
			if(au ==1){
				autologin=true;}

			if(NotificationUtil.getNotificationType(message).equals(NotificationUtil.MSG_AGGIORNAMENTO_WIDGET) && autologin  ){
				// *************************************************
				// Aggiorno in tempo reale i widget------------

				// get info on on-line / off-line devices		
				// get the number of anomalies
				int anomaly = NotificationUtil.getAnomalyOnWidget(message);

				int online = NotificationUtil.getOnlineOnWidget(message);

				int offline = NotificationUtil.getOfflineOnWidget(message);					


				// add codes for theWidget updates
				for (Map.Entry<String, ?> prefEntry : PreferenceManager.getDefaultSharedPreferences(context).getAll().entrySet()) {
					// Widgets are recorded in the default preferences under keys starting with
					// "widget_", each holding an Integer widget id. Each one is redrawn with the
					// three counts and null for the other fields.
					if (prefEntry.getKey().startsWith("widget_")) {
						// the current entry is a widget
						// update it
						Integer appWidgetId = (Integer)prefEntry.getValue();
						RilhevaAppWidgetProvider.updateAppWidget(context, AppWidgetManager.getInstance(context), appWidgetId, null, null, null, online, offline,anomaly );
					}

				}

				// Aggiornato i widget
				// ---------------
				// **************************************************



			}									

			else return;
		
    }
 
    
    
      
}
