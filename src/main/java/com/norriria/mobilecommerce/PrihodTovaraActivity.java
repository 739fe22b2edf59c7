/*
 * Hosts the entry form in a PrihodTovaraFragment tagged "ptf", which is pushed onto the back stack
 * and can veto back presses. onResume refills the shared DBHelper context and database when they
 * are null.
 */
package com.norriria.mobilecommerce;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.norriria.mobilecommerce.db.DBHelper;
import com.norriria.mobilecommerce.fragment.PrihodTovaraFragment;

// Страница ввода Приходов и Расходов, а также покупки на разбитые фрагменты
public class PrihodTovaraActivity extends FragmentActivity 
{
	/**
	 * This fragment is created with each activity instance but placed only on a fresh start. After
	 * recreation the system restores its own fragment, which is why onBackPressed looks it up by
	 * tag instead of using this field.
	 */
	final PrihodTovaraFragment ptf = new PrihodTovaraFragment();
	
	@Override
	public void onBackPressed() 
	{
		PrihodTovaraFragment ptff = (PrihodTovaraFragment) getSupportFragmentManager().findFragmentByTag("ptf");
		if(ptff.onBackPressed())
		{
			super.onBackPressed();
			this.finish();
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_prihod);
		if (savedInstanceState == null)
		{
			// Because of addToBackStack, the fragment transaction itself is a back-stack entry.
			// onBackPressed still calls finish so the activity closes once the fragment agrees.
			getSupportFragmentManager().beginTransaction().replace(R.id.rl, ptf, "ptf")
											.addToBackStack(null).commit();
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
	}
}
