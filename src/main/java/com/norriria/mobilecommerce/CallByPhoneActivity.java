/*
 * Shows CallByPhoneFragment in the R.id.rl container of a window with no title bar. On every
 * resume it sets DBHelper's static context and calls SetDB while the shared db is still null.
 */
package com.norriria.mobilecommerce;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.norriria.mobilecommerce.db.DBHelper;
import com.norriria.mobilecommerce.fragment.CallByPhoneFragment;

public class CallByPhoneActivity extends FragmentActivity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_call_by_phone);
		
		if (savedInstanceState == null) 
		{
			// Skipped on recreation, when the fragment manager restores the fragment it already
			// holds; adding it again would stack a second copy in the same container.
			getSupportFragmentManager().beginTransaction()
			.replace(R.id.rl, new CallByPhoneFragment()).commit();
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
