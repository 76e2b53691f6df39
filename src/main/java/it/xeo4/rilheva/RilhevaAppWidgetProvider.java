/*
 * Drives a home-screen widget that shows three plant counts (online, offline, in anomaly) and has
 * three buttons that open MainActivity with a filter position. Enabling or disabling the widget
 * sets the notificheWidget flag in MYPREFS and then runs GCM registration, which posts an existing
 * registration id to the app server on a background task. An update reads autologin, token and
 * server from MYPREFS. With autologin on, it calls a SOAP summary service in the background and
 * redraws every widget from the parsed counts, while also redrawing them at once from the current
 * field values. Each widget id is kept under a widget_<id> key in the default preferences and
 * removed when the widget is deleted.
 */
package it.xeo4.rilheva;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Implementation of App Widget functionality.
 */
public class RilhevaAppWidgetProvider extends AppWidgetProvider {

    /**
     * Background task that posts the stored GCM registration id to the app server; it nulls itself
     * when done, and onDeleted cancels it if it is still set.
     */
    AsyncTask<Void, Void, Void> mRegisterTask;
    /**
     * Background task that fetches the summary counts for the widgets; it is started only from
     * onUpdate when autologin is on.
     */
    AsyncTask<Void, Void, Void> mRegisterTask2;
    /**
     * Session token read from MYPREFS in onUpdate and sent to the summary service as tokenGuid.
     */
    String tok;

    // null until the server answered, shown as N/D
    Integer anomaly = null;
    Integer offline = null;
    Integer online = null;

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        //Registro la preferenza per riavviare le notifiche delle anomalie
        SharedPreferences sp = context.getSharedPreferences("MYPREFS", Context.MODE_PRIVATE);
        // commit writes the flag synchronously, so it is stored before GCM registration starts.
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("notificheWidget", true);
        editor.commit();

        //Registro GCM
        _registerServer(context);
    }

    /**
     * checkDevice and checkManifest throw if the device or the manifest cannot use GCM, so nothing
     * after them runs in that case. With no stored registration id it asks GCM to register;
     * otherwise it posts the stored id to the app server off the main thread.
     */
    private void _registerServer(Context context) {
        GCMRegistrar.checkDevice(context);
        GCMRegistrar.checkManifest(context);
        final String regId = GCMRegistrar.getRegistrationId(context);
        if (regId.equals("")) {
            // Registers the application on GCM.
            GCMRegistrar.register(context.getApplicationContext(), "");
        } else {
            // Device is already registered on GCM: register it on the server,
            // but not in the UI thread.
            final Context context_buf = context.getApplicationContext();
            mRegisterTask = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    boolean registered = ServerUtilities.Register(context_buf, regId);
                    // Registration with the app server failed, so the device
                    // is unregistered from GCM.
                    if (!registered) {
                        GCMRegistrar.unregister(context_buf);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // Clearing the field stops onDeleted from cancelling a task that has already
                    // finished.
                    mRegisterTask = null;
                }

            };
            mRegisterTask.execute(null, null, null);
        }
    }

    @Override
    public void onUpdate(final Context context,final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {

        //recupero il token salvato nelle preferenze
        final SharedPreferences sp = context.getSharedPreferences("MYPREFS", Context.MODE_PRIVATE);
        // autologin is true only when the stored AUTOLOGIN value is exactly 1; any other value, or
        // no value, leaves it false.
        boolean autologin = false;
        if(sp.getInt("AUTOLOGIN", 0)==1)
            autologin = true;
        tok = sp.getString("TOKEN", "");

        // When no server is stored, the default host is used to build every SOAP address below.
        final String server = sp.getString("SERVER", "monitoring.example");


        // Without autologin no network call is made and the loop below shows N/D in all three
        // fields.
        if(autologin){ //se l'autologin è stato attivato nell'app

            mRegisterTask2 = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {

                    //get riepilogo
                    String SOAP_ACTION = "http://"+server+"/GetImpiantiRiepilogo";
                    String METHOD_NAME = "GetImpiantiRiepilogo";
                    String NAMESPACE = "http://"+server+"/";
                    String URL = "http://"+server+"/rilhevaapp/datarequest.asmx";

                    //IMPIANTI
                    SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
                    PropertyInfo tokenPI = new PropertyInfo();
                    tokenPI.setName("tokenGuid");
                    tokenPI.setValue(tok);
                    Request.addProperty(tokenPI);
                    // A SOAP 1.2 envelope with dotNet set, so ksoap2 encodes the tokenGuid
                    // parameter the way an ASP.NET web service expects.
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(Request);
                    HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                    try
                    {
                        // The call blocks until the server answers, which is why it runs in
                        // doInBackground.
                        androidHttpTransport.call(SOAP_ACTION, envelope);
                        SoapObject response = (SoapObject) envelope.getResponse();
                        // Each count arrives as text and is parsed to an Integer; on an
                        // IOException or XmlPullParserException the three fields keep whatever
                        // they held and are drawn as N/D if null.
                        anomaly = Integer.parseInt(response.getPropertyAsString("impiantiInAnomalia"));
                        offline = Integer.parseInt(response.getPropertyAsString("impiantiOffline"));
                        online = Integer.parseInt(response.getPropertyAsString("impiantiOnline"));
                        response.getPropertyAsString("error");

                        Log.i("ANOMALIE", String.valueOf(anomaly)+" "+String.valueOf(offline));

                    } catch (IOException e) {
                        e.printStackTrace();

                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {

                    //aggiorno il widget
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

                    // There may be multiple widgets active, so update all of them
                    for (int i = 0; i < appWidgetIds.length; i++) {
                        int appWidgetId = appWidgetIds[i];
                        RilhevaAppWidgetProvider.updateAppWidget(context, appWidgetManager, appWidgetId, online, offline, anomaly, null, null, null);
                        String key = "widget_"+appWidgetId;
                        // The key widget_<id> maps each widget id to itself, which records which
                        // widgets exist.
                        prefs.edit().putInt(key, appWidgetId).commit();
                    }
                }
            };
            mRegisterTask2.execute(null, null, null);
        }

        // This loop runs straight away, before the background fetch finishes, so with autologin it
        // draws the counts the fields hold at this moment.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // There may be multiple widgets active, so update all of them
        for (int i = 0; i < appWidgetIds.length; i++) {
            int appWidgetId = appWidgetIds[i];
            if(!autologin)
                RilhevaAppWidgetProvider.updateAppWidget(context, appWidgetManager, appWidgetId, null, null, null,null, null, null);
            else
                RilhevaAppWidgetProvider.updateAppWidget(context, appWidgetManager, appWidgetId, online, offline, anomaly, null, null, null);
            String key = "widget_"+appWidgetId;
            prefs.edit().putInt(key, appWidgetId).commit();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        Log.i("DELETEDWIDGET", "CANCELLATO");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Remove the saved key of every deleted widget
        for (int i = 0; i < appWidgetIds.length; i++) {
            int appWidgetId = appWidgetIds[i];
            String key = "widget_"+appWidgetId;
            // Removing the key undoes what onUpdate stored for each deleted widget.
            prefs.edit().remove(key).commit();
        }

        // Only the GCM registration task is cancelled here.
        if(mRegisterTask!=null)
            mRegisterTask.cancel(true);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        //elimino la preferenza per terminare le notifiche delle anomalie
        SharedPreferences sp = context.getSharedPreferences("MYPREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Sets the flag to false instead of removing it, so a later read sees an explicit false.
        editor.putBoolean("notificheWidget", false);
        editor.commit();

        //Registro GCM
        _registerServer(context);
    }

    /**
     * Builds the whole widget view and pushes it to the manager. If any one of the three
     * notification values is non-null, all three texts come from the notification values. For
     * example, notifOnline=5 with the other two null gives 5, N/D, N/D, even when online, offline
     * and warning hold numbers. Only when all three are null are the plain counts used.
     */
    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                       int appWidgetId, Integer online, Integer offline,Integer warning,Integer notifOnline, Integer notifOffline,Integer notifWarning) {
        Log.i("ONUPDATEDIO", "OSTIS");
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_provider);
        // The buttons carry filter positions 1, 2 and 3, which are also used as request codes;
        // since PendingIntents differing only in extras would be matched, the distinct codes keep
        // three separate intents.
        views.setOnClickPendingIntent(R.id.button1, createPendingIntent(context,1));
        views.setOnClickPendingIntent(R.id.button2, createPendingIntent(context,2));
        views.setOnClickPendingIntent(R.id.button3, createPendingIntent(context,3));
        //Se non ho un update notifica setto i testi recuperati
        if(notifOffline==null && notifOnline ==null && notifWarning==null){
            views.setTextViewText(R.id.online_text, getTextValue(online));
            views.setTextViewText(R.id.offline_text, getTextValue(offline));
            views.setTextViewText(R.id.warning_text, getTextValue(warning));
        }
        else{ //altrimenti uso i valori della notifica
            views.setTextViewText(R.id.online_text, getTextValue(notifOnline));
            views.setTextViewText(R.id.offline_text, getTextValue(notifOffline));
            views.setTextViewText(R.id.warning_text, getTextValue(notifWarning));
        }

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    private static CharSequence getTextValue(Integer value) {
        // Null becomes N/D; any other value becomes its decimal text, for example 12 becomes "12".
        return (value==null)?"N/D":String.valueOf(value) ;
    }

    /**
     * Crea l'intent che apre MainActivity con il filtro indicato
     */
    public static Intent createIntent(Context ctx, int pos){
        // Builds the same MainActivity intent with the FILTRO extra as createPendingIntent, but
        // without wrapping it.
        Log.i("POSWIDGET",String.valueOf(pos));
        Intent intent = new Intent(ctx, MainActivity.class);
        intent.putExtra("FILTRO", pos);

        return intent;
    }

    public static PendingIntent createPendingIntent(Context ctx, int pos){
        Log.i("WIDGETPENDING", String.valueOf(pos));
        Intent intent = new Intent(ctx, MainActivity.class);
        intent.putExtra("FILTRO", pos);

        // With flags 0, an existing PendingIntent with the same request code and intent is
        // returned as is, with its original extras.
        return  PendingIntent.getActivity(ctx, pos, intent, 0);
    }

    /**
     * Service nested in the provider; onBind returns null, so it cannot be bound, and starting it
     * only runs the default Service behaviour.
     */
    public class RilhevaAppWidgetService extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public int onStartCommand(Intent intent, int flags,int startId) {

            return super.onStartCommand(intent, flags, startId);
        }


    }
}
