package it.xeo4.rilheva;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

/**
 * Phone screen for the address of the web service (host[:port]), kept in MYPREFS "SERVER".
 */
public class AdvancedSettings extends SherlockActivity {

	EditText etServer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advanced_settings);
		getSherlock().getActionBar().setTitle(getResources().getString(R.string.advanced_settings));

		etServer = (EditText) findViewById(R.id.etServer);

		SharedPreferences sp = getSharedPreferences("MYPREFS", Context.MODE_PRIVATE);
		etServer.setText(sp.getString("SERVER", "server.example"));
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		SubMenu sub = menu.addSubMenu(getResources().getString(R.string.salva));
		sub.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS |MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getTitle().equals(getResources().getString(R.string.salva)))
		{
			SharedPreferences sp = getSharedPreferences("MYPREFS", Context.MODE_PRIVATE);
			Editor et = sp.edit();
			et.putString("SERVER", etServer.getText().toString());
			et.commit();
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
