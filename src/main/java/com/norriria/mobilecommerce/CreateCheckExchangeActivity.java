/*
 * Hosts the exchange-check fragment and routes Back through it as CreateCheckActivity does, under
 * the same "ccf" tag. Each resume restores the DBHelper context and database if they are missing.
 */
package com.norriria.mobilecommerce;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.norriria.mobilecommerce.db.DBHelper;
import com.norriria.mobilecommerce.fragment.CreateCheckExchangeFragment;

public class CreateCheckExchangeActivity extends FragmentActivity {

	@Override
	public void onBackPressed() 
	{
		// The tag is shared with the plain check screen, but here it is registered with a
		// CreateCheckExchangeFragment, so this cast matches what onCreate added.
		CreateCheckExchangeFragment ccef = (CreateCheckExchangeFragment) getSupportFragmentManager().findFragmentByTag("ccf");
		// The fragment's answer gates leaving: true closes the activity, false keeps the user on
		// the unfinished exchange.
		if (ccef.onBackPressed())
		{
			super.onBackPressed();
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_check_exchange);
		
		if (savedInstanceState == null) 
		{
				getSupportFragmentManager().beginTransaction().replace(R.id.rl, new CreateCheckExchangeFragment(), "ccf").commit();
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		if (DBHelper.ctx == null)
			DBHelper.ctx = getApplicationContext();
		
		if (DBHelper.Instance().db == null)
		{
			DBHelper.Instance().SetDB();
		}
	}
}
