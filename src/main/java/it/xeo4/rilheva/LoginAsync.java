/*
 * Background login task: shows a progress dialog, calls LoginEx with the first three parameters,
 * then on the UI thread stores status, token and error in MYPREFS. Callers pass five strings, the
 * last two being the auto-login and remember-password flags as integer text. A zero status also
 * stores the password and both flags and opens RootActivity as a new task; other statuses, a null
 * response or an exception in the background step show a toast.
 */
package it.xeo4.rilheva;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import it.xeo4.rilheva.datasource.DataLoginResponse;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class LoginAsync extends AsyncTask<String, String, String>{
	int eccezioni=0;
	int value=0;
	DataLoginResponse res;
	String id_utente="";
	String us ="";
	Context cxt;
	Activity act;
	File f;
	String percorso;
	String path_ok;
	int ricorda_pwd=0;
	int autoLogin=0;
	String pwd="";
	Dialog dialog;
	boolean exception=false;
	SynchroHelper synchelper;
	/**
	 * The Activity is used for the dialog and the intent, the Context for preferences, toasts and
	 * SynchroHelper.
	 */
	public LoginAsync(Activity activity, Context context){
		cxt=context;
		act=activity;
		dialog= new ProgressDialog(activity);
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog.setTitle("Login in ...");
		dialog.show();
		synchelper = new SynchroHelper(cxt);
	}
	@Override
	protected String doInBackground(String... params) {
		try {
			// Fewer than five parameters or non-numeric flags set exception even after LoginEx
			// returned, so the response is ignored and only the error toast shows.
			res=synchelper.LoginEx(params[0], params[1], params[2]);
			pwd=params[2];
			autoLogin=Integer.parseInt(params[3]);
			ricorda_pwd=Integer.parseInt(params[4]);
		} catch (Exception e) {
			exception=true;
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(String result) {
		 
		super.onPostExecute(result);
		if(!exception){
		if(res!=null){
			Log.i("RES",res.getStato()+" "+res.getError());
			SharedPreferences sp = cxt.getSharedPreferences("MYPREFS",cxt.MODE_PRIVATE);
			SharedPreferences.Editor et = sp.edit();

			et.putInt("STATO", res.getStato());
			// The token is stored for every status, including refused logins.
			et.putString("TOKEN", res.getTokenGuid());
			et.putString("ERROR", res.getError());
			et.commit();
			dialog.dismiss();
			if(res.getStato()==0){

				et.putString("PASSWORDSALVATA", pwd);
				et.putInt("RICORDAPWD", ricorda_pwd);
				et.putInt("AUTOLOGIN", autoLogin);
				et.commit();
				Intent i1 = new Intent(act,RootActivity.class);
				// Together these flags clear the current task so RootActivity becomes its root and
				// Back does not return to the login screen.
				i1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				cxt.startActivity(i1);
			}
			else if(res.getStato()==1){
				Toast.makeText(cxt, R.string.login_token_1, 1000).show();

			}
			else if(res.getStato()==2){
				Toast.makeText(cxt, R.string.login_token_2, 1000).show();
			}
			else if(res.getStato()==3){

				Toast.makeText(cxt, R.string.login_token_3, 1000).show();
			}
			else if(res.getStato()>=4){
				Toast.makeText(cxt, R.string.login_token_99, 1000).show();
			}
		}
		else{
			Toast.makeText(cxt, R.string.login_token_99, 1000).show();
		}
		if(dialog.isShowing()){
			dialog.dismiss();
		}
	}
		else
		{
			Toast.makeText(cxt, R.string.login_token_99, 2000).show();
			if(dialog.isShowing()){
				dialog.dismiss();
			}
		}
	}
	/**
	 * Hex MD5 of s in the platform default encoding; OR-ing 0x100 then dropping the first
	 * character keeps two digits per byte, so 0x0A gives "10a" and then "0a". Returns an empty
	 * string if MD5 is unavailable.
	 */
	public String md5(String s) {
		try {
			// Create MD5 Hash
			MessageDigest digest = MessageDigest
			.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++)
			hexString.append(Integer.toHexString((0xFF & messageDigest[i]) | 0x100).substring(1));
			return hexString.toString();
			

		} catch (NoSuchAlgorithmException e) {
		e.printStackTrace();
		}
		return "";
	}
	/**
	 * Produces the same digest text as md5, since substring(1,3) of a three-character string
	 * equals substring(1); it returns null rather than an empty string when MD5 is unavailable.
	 */
	public String MD5(String md5) {
		   try {
		        java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
		        byte[] array = md.digest(md5.getBytes());
		        StringBuffer sb = new StringBuffer();
		        for (int i = 0; i < array.length; ++i) {
		          sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
		       }
		        return sb.toString();
		    } catch (java.security.NoSuchAlgorithmException e) {
		    }
		    return null;
		}    
}
