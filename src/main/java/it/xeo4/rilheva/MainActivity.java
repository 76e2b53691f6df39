/*
 * Shows the login form, or skips it when a saved token exists. onCreate reads the shared
 * preferences file MYPREFS. A non-empty TOKEN sends the user straight to RootActivity. Otherwise
 * the company code and username are prefilled, and the stored password appears only when the
 * remember flag is set. Two image toggles flip the int fields ricorda_pwd and auto_login between 0
 * and 1, and the login button saves username and company code before passing all five values,
 * flags as strings, to LoginAsync. onConfigurationChanged repeats the same setup on a fresh layout
 * while carrying over the toggles and the typed text.
 */
package it.xeo4.rilheva;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockActivity;

public class MainActivity extends SherlockActivity
{
	EditText etCodiceAzienda,etUsername, etPassword;
	Button bLogin;
	ImageView ivAutoLogin, ivRicordaPassword;
	/**
	 * Used as booleans: 0 shows the check drawable and 1 the checked one; they are read from
	 * preferences in onCreate and sent to LoginAsync as "0" or "1".
	 */
	int ricorda_pwd, auto_login; 
	/**
	 * Filter value taken from the launching intent's FILTRO extra, 0 when absent, and forwarded
	 * unchanged to RootActivity.
	 */
	int filtro_impostato=0;
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// The string resource can vary by device qualifier; only the exact value "Phone" locks
		// portrait, and any other value lets the sensor rotate the screen.
		String tablet_phone=this.getResources().getString(R.string.screen_type);
		Log.i("TABLETOCELL",tablet_phone);
		
		if(tablet_phone.equals("Phone")==true)
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		else
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);	
		
		this.setContentView(R.layout.login_rilheva);
		this.getSupportActionBar().hide();
		
		// getExtras returns null when the intent carries no extras, in which case filtro_impostato
		// keeps its default 0.
		Bundle extras = getIntent().getExtras(); 
		if(extras!=null)
		{
			filtro_impostato=extras.getInt("FILTRO",0);
		}
		
		Log.i("FILTRO",""+filtro_impostato);
		
		etCodiceAzienda=(EditText)findViewById(R.id.etCompany);
		etUsername=(EditText)findViewById(R.id.etUserName);
		etPassword =(EditText)findViewById(R.id.etPassword);
		ivRicordaPassword=(ImageView)findViewById(R.id.ivRemeberPassword);
		ivAutoLogin=(ImageView)findViewById(R.id.ivAutoLogin);
		bLogin=(Button)findViewById(R.id.bLogin);
		
		final SharedPreferences sp = getSharedPreferences("MYPREFS", MODE_PRIVATE);
		
		String password=sp.getString("PASSWORDSALVATA", "");
		String username=sp.getString("USERNAME", "");
		String cod_azienda=sp.getString("CODAZIENDA", "");
		String token_salvato= sp.getString("TOKEN", "");
		
		// A non-empty saved token skips the form entirely and no listeners are attached.
		// CLEAR_TASK together with NEW_TASK replaces the whole task, so Back does not return to
		// this login screen.
		if(token_salvato.equals("")== false)
		{
			Intent intent = new Intent(MainActivity.this,RootActivity.class);
			intent.putExtra("FILTRO",filtro_impostato);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
		}
		else
		{
			etCodiceAzienda.setText(cod_azienda);
			etUsername.setText(username);
			
			ricorda_pwd=sp.getInt("RICORDAPWD", 0);
			auto_login=sp.getInt("AUTOLOGIN", 0);
			
			Log.i("RICORDAPWD",""+ricorda_pwd);
			Log.i("AUTOLOGININIZIO",""+auto_login);
			
			// The saved password fills the field only when remember-password is on; with 0 the
			// field stays empty.
			if(ricorda_pwd==0)
				ivRicordaPassword.setImageResource(R.drawable.check);
			else
			{
				ivRicordaPassword.setImageResource(R.drawable.checked);
				etPassword.setText(password);
			}
			
			if(auto_login==0)
				ivAutoLogin.setImageResource(R.drawable.check);
			else
				ivAutoLogin.setImageResource(R.drawable.checked);
			
			ivRicordaPassword.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					// Each tap flips the flag and its drawable together, so the image always
					// matches the value later sent to LoginAsync.
					if(ricorda_pwd==0)
					{
						ivRicordaPassword.setImageResource(R.drawable.checked);
						ricorda_pwd=1;
					}
					else
					{
						ivRicordaPassword.setImageResource(R.drawable.check);
						ricorda_pwd=0;
					}
				}
			});
			
			ivAutoLogin.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View view) 
				{
					if(auto_login==0)
					{
						ivAutoLogin.setImageResource(R.drawable.checked);
						auto_login=1;
					}	
					else
					{	
						ivAutoLogin.setImageResource(R.drawable.check);
						auto_login=0;
					}
				}
			});
			
			bLogin.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View view) 
				{
					// Username and company code are committed before the login starts, so the next
					// launch prefills them whatever the login outcome; the password is not written
					// here.
					Editor ed = sp.edit();
					ed.putString("USERNAME", etUsername.getText().toString());
					ed.putString("CODAZIENDA", etCodiceAzienda.getText().toString());
					ed.commit();
					
					LoginAsync login = new LoginAsync(MainActivity.this,MainActivity.this);
					// Parameters in order: company code, username, password, auto-login flag,
					// remember flag; the ints become strings, e.g. auto_login 1 gives "1".
					login.execute(etCodiceAzienda.getText().toString(),etUsername.getText().toString(),etPassword.getText().toString(),auto_login+"",ricorda_pwd+"");
				}
			});
		}
	}
	
	/**
	 * Runs when the activity handles a configuration change itself instead of being recreated, so
	 * it rebuilds the layout by hand; the typed text and toggles are captured first because
	 * setContentView replaces every view.
	 */
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		String codiceAzienda_saved=etCodiceAzienda.getText().toString();
		String username_saved=etUsername.getText().toString();
		String password_saved=etPassword.getText().toString();
		int ricorda_pwd_saved=ricorda_pwd, auto_login_saved=auto_login;
		
		Log.i("ETCODICEAZIENDA",etCodiceAzienda.getText().toString());
		
		// A new content view means every view field below must be looked up again; the old
		// references point to views no longer on screen.
		this.setContentView(R.layout.login_rilheva);
		this.getSupportActionBar().hide();
		
		Bundle extras = getIntent().getExtras(); 
		if(extras!=null)
		{
			filtro_impostato=extras.getInt("FILTRO",0);
		}
		
		Log.i("FILTRO",""+filtro_impostato);
		
		etCodiceAzienda=(EditText)findViewById(R.id.etCompany);
		etUsername=(EditText)findViewById(R.id.etUserName);
		etPassword =(EditText)findViewById(R.id.etPassword);
		ivRicordaPassword=(ImageView)findViewById(R.id.ivRemeberPassword);
		ivAutoLogin=(ImageView)findViewById(R.id.ivAutoLogin);
		bLogin=(Button)findViewById(R.id.bLogin);
		
		final SharedPreferences sp = getSharedPreferences("MYPREFS", MODE_PRIVATE);
		
		String password=sp.getString("PASSWORDSALVATA", "");
		String username=sp.getString("USERNAME", "");
		String cod_azienda=sp.getString("CODAZIENDA", "");
		String token_salvato= sp.getString("TOKEN", "");
		
		if(token_salvato.equals("")==false)
		{
			Intent intent = new Intent(MainActivity.this,RootActivity.class);
			intent.putExtra("FILTRO",filtro_impostato);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
		}
		else
		{
			etCodiceAzienda.setText(cod_azienda);
			etUsername.setText(username);
			
			// the toggles keep what the user chose before the rotation
			ricorda_pwd=ricorda_pwd_saved;
			auto_login=auto_login_saved;
			
			Log.i("RICORDAPWD",""+ricorda_pwd);
			Log.i("AUTOLOGIN",""+auto_login);
			
			if(ricorda_pwd==0)
				ivRicordaPassword.setImageResource(R.drawable.check);
			else
			{
				ivRicordaPassword.setImageResource(R.drawable.checked);
				etPassword.setText(password);
			}
			
			if(auto_login==0)
				ivAutoLogin.setImageResource(R.drawable.check);
			else
				ivAutoLogin.setImageResource(R.drawable.checked);
			
			ivRicordaPassword.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					if(ricorda_pwd==0)
					{
						ivRicordaPassword.setImageResource(R.drawable.checked);
						ricorda_pwd=1;
					}
					else
					{
						ivRicordaPassword.setImageResource(R.drawable.check);
						ricorda_pwd=0;
					}
				}
			});
			
			ivAutoLogin.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View view) 
				{
					if(auto_login==0)
					{
						ivAutoLogin.setImageResource(R.drawable.checked);
						auto_login=1;
					}	
					else
					{	
						ivAutoLogin.setImageResource(R.drawable.check);
						auto_login=0;
					}
				}
			});
			
			bLogin.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View view) 
				{
					Editor ed = sp.edit();
					ed.putString("USERNAME", etUsername.getText().toString());
					ed.putString("CODAZIENDA", etCodiceAzienda.getText().toString());
					ed.commit();
					
					LoginAsync login = new LoginAsync(MainActivity.this,MainActivity.this);
					login.execute(etCodiceAzienda.getText().toString(),etUsername.getText().toString(),etPassword.getText().toString(),auto_login+"",ricorda_pwd+"");
				}
			});
		}
		
		// Applied after both branches, this puts back what the user had typed, overriding the
		// stored company code, username and password just loaded; e.g. a half-typed username
		// survives rotation.
		etCodiceAzienda.setText(codiceAzienda_saved);
		etUsername.setText(username_saved);
		etPassword.setText(password_saved);
	}
}
