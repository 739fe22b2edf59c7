/*
 * Hosts the main MCFragment under tag "mcf" and runs a trial-time countdown. onResume refills the
 * shared DBHelper state and calls startTimer, which creates the static Timer only when none
 * exists, so repeated resumes never stack tasks. The static stopTimer cancels the timer and clears
 * the field so a later start builds a new one.
 */
package com.norriria.mobilecommerce;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.norriria.mobilecommerce.db.DBHelper;
import com.norriria.mobilecommerce.db.DatabaseConnectorUserData;
import com.norriria.mobilecommerce.fragment.MCFragment;

import java.util.Timer;
import java.util.TimerTask;

public class MCActivity extends FragmentActivity
{	
	private static Timer timer = null;
	private long Trial = 889032704;
	@Override
	public void onBackPressed()
	{
		MCFragment ptff = (MCFragment) getSupportFragmentManager().findFragmentByTag("mcf");
		if(ptff.onBackPressed())
		{
			super.onBackPressed();
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mc);
		if (savedInstanceState == null)
		{
			getSupportFragmentManager().beginTransaction().replace(R.id.rl, new MCFragment(), "mcf").commit();
		}
	}
	
	// Без ключа каждую секунду уменьшает оставшееся пробное время
	class firstTask extends TimerTask 
	{
        /**
         * Runs once a second on the timer's thread. When the stored key is "-", it reads the
         * remaining time and, if that is above zero, subtracts 1000 and saves it: 5000 becomes
         * 4000. A value of 500 becomes -500 and then stays, since later runs skip values that are
         * not positive.
         */
        public void run() 
        {
        	DatabaseConnectorUserData dcc = new DatabaseConnectorUserData();
        	if (dcc.getKey().equals("-"))
        	{
        		Trial = dcc.getTimeLeft();
        		if (Trial > 0)
        		{
        			Trial -= 1000L;
        			dcc.updateUserTimeLeft(Trial);
        		}	
        	}
        }
	}
	
	public void startTimer()
	{
		if (timer == null)
		{
			timer = new Timer();
			timer.scheduleAtFixedRate(new firstTask(), 0L, 1000L);
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		if (DBHelper.ctx == null)
			DBHelper.ctx = getApplicationContext();
		if (DBHelper.Instance().db == null)
			DBHelper.Instance().SetDB();
		startTimer();
	}
	
	public static void stopTimer()
	{
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
	}
}
