/*
 * Hosts the history screen for one plant, showing either a tabular or a chart fragment in ll_group
 * under the tags "1" and "2". The plant and signal list come from the launching intent. Three
 * calendars default to today at 00:00, 23:59 and 00:00 and, together with the graf_tab mode,
 * survive recreation through onSaveInstanceState. Both fragments are built with this activity, so
 * they can read and replace the calendars through the getters and setters and toggle the two
 * buttons. The button listeners swap fragments and keep graf_tab in step.
 */
package it.xeo4.rilheva;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import it.xeo4.rilheva.datasource.Impianto;
import it.xeo4.rilheva.datasource.Segnale;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class MainTabStorico extends SherlockFragmentActivity
{
	TextView tabularButton,chartButton;
	
	FragmentManager manager;
	
	Impianto impianto;
	ArrayList <Segnale> segnali=new ArrayList <Segnale>();
	/**
	 * Current mode, "TAB" or "GRAF"; saved and restored so the same fragment is rebuilt after
	 * recreation.
	 */
	String graf_tab = "TAB";
	
	Calendar cal1;
	Calendar cal2;
	Calendar cal3;
	
	protected void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		
		Log.i("ELENCO","ONCREATE");
		
		// Window features must be requested before setContentView, or the framework throws.
		this.requestWindowFeature(com.actionbarsherlock.view.Window.FEATURE_INDETERMINATE_PROGRESS);
		
		setContentView(R.layout.tab_storico);
		Calendar cinizio = new GregorianCalendar();
		
		// A null bundle means a fresh start: the calendars default to today and the mode comes
		// from the GRAFTAB extra; otherwise the saved values win.
		if(icicle==null)
		{	
			cal1=new GregorianCalendar(cinizio.get(Calendar.YEAR),cinizio.get(Calendar.MONTH),cinizio.get(Calendar.DAY_OF_MONTH),0,0);
			cal2=new GregorianCalendar(cinizio.get(Calendar.YEAR),cinizio.get(Calendar.MONTH),cinizio.get(Calendar.DAY_OF_MONTH),23,59);
			cal3=new GregorianCalendar(cinizio.get(Calendar.YEAR),cinizio.get(Calendar.MONTH),cinizio.get(Calendar.DAY_OF_MONTH),0,0);
			
			graf_tab = getIntent().getStringExtra("GRAFTAB");
		}	
		else 
		{
			Log.i("RIPRISTINO_STATO","CCC");
			cal1=(Calendar)icicle.getSerializable("CAL1");
			cal2=(Calendar)icicle.getSerializable("CAL2");
			cal3=(Calendar)icicle.getSerializable("CAL3");
			
			graf_tab = icicle.getString("GRAFTAB"); 
		}
		
		impianto =(Impianto) getIntent().getSerializableExtra("IMPIANTO");
		segnali =(ArrayList<Segnale>) getIntent().getSerializableExtra("SEGNALI");
		
		Log.i("GRAFTAB",graf_tab);
		
		getSupportActionBar().setTitle(impianto.getDescrizione());
		
		tabularButton=(TextView)findViewById(R.id.tv_storico_tabellare);
		chartButton=(TextView)findViewById(R.id.tvdisegnagrafico);
		
		manager =getSupportFragmentManager();
		// After recreation the fragment manager restores the old fragments. Any fragment under
		// either tag is removed, and one fresh fragment is added in the same transaction, so the
		// container never shows two.
		Fragment f1_t=manager.findFragmentByTag("1");
		Fragment f2_t=manager.findFragmentByTag("2");
		
		SherlockFragment f1 = Frag1Tabellare.newInstance(impianto,segnali,this);
		if(graf_tab.equals("GRAF")==true)
			f1 = Frag2Grafico.newInstance(impianto,segnali,this);
		
		FragmentTransaction transaction = manager.beginTransaction();
		if(f1_t!=null)
			transaction.remove(f1_t);
		if(f2_t!=null)
			transaction.remove(f2_t);
		
		if(graf_tab.equals("TAB")==true)
			transaction.add(R.id.ll_group, f1,"1");
		else
			transaction.add(R.id.ll_group, f1,"2");
		
		transaction.commit();
		
		tabularButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				// If the table is already shown, only a chart under tag "2" is removed and
				// graf_tab is left as is; a second tap therefore changes nothing.
				Fragment f1 = manager.findFragmentByTag("1");
				Fragment f2 = manager.findFragmentByTag("2");

			    FragmentTransaction transaction = manager.beginTransaction();
			    if(f2!=null)
			    {	
			    	transaction.remove(f2);
			    	Log.i("NULLO01","B1");
			    }	
			    if(f1==null)
			    {	
			    	Log.i("NULLO02","B1");
			    	f1 = Frag1Tabellare.newInstance(impianto,segnali,MainTabStorico.this);
			    	transaction.add(R.id.ll_group, f1,"1");
			    	graf_tab="TAB";
			    }	
			    transaction.commit();
			}
		});
		
		chartButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Log.i("FRAGG","CIAO");
				SherlockFragment f1 = (SherlockFragment)manager.findFragmentByTag("1");
				SherlockFragment f2 = (SherlockFragment)manager.findFragmentByTag("2");

			    FragmentTransaction transaction = manager.beginTransaction();
			    // Mirrors the tabular handler: the table is dropped, and the chart is added only
			    // when none exists under tag "2".
			    if(f1!=null)
			    {	
			    	transaction.remove(f1);
			    	Log.i("NULLO01","B2");
			    }	
			    if(f2==null)
			    {	
			    	Log.i("NULLO02","B2");
			    	f2 = Frag2Grafico.newInstance(impianto, segnali,MainTabStorico.this);
			    	transaction.add(R.id.ll_group, f2,"2");
			    	graf_tab="GRAF";
			    }	
			    transaction.commit();
			 }
		});
	}
	
	/**
	 * Only the superclass runs, so the layout, fragments and calendars stay as they are when the
	 * activity handles the change itself.
	 */
	public void onConfigurationChanged(Configuration newConfig) 
	{
        super.onConfigurationChanged(newConfig);
    }
	
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		
		outState.putSerializable("CAL1",cal1);
		outState.putSerializable("CAL2",cal2);
		outState.putSerializable("CAL3",cal3);
		
		outState.putString("GRAFTAB",graf_tab);
	}
	
	/**
	 * Android instantiates activities through a public no-argument constructor.
	 */
	public MainTabStorico() 
	{
		super();
	}
	
	public Calendar getCalendar1()
	{
		return cal1;
	}
	
	public Calendar getCalendar2()
	{
		return cal2;
	}
	
	public Calendar getCalendar3()
	{
		return cal3;
	}
	
	public void setCalendar1(Calendar cal)
	{
		cal1=cal;
	}
	
	public void setCalendar2(Calendar cal)
	{
		cal2=cal;
	}
	
	public void setCalendar3(Calendar cal)
	{
		cal3=cal;
	}
	
	/**
	 * Requires onCreate to have bound tabularButton; while disabled, the user cannot switch to the
	 * table.
	 */
	public void disableTabularButton()
	{
		tabularButton.setEnabled(false);
	}
	
	public void enableTabularButton()
	{
		tabularButton.setEnabled(true);
	}
	
	public void disableChartButton()
	{
		chartButton.setEnabled(false);
	}
	
	public void enableChartButton()
	{
		chartButton.setEnabled(true);
	}
}
