/*
 * Hosts one inventory record in an InventoryLogSingleFragment tagged "ctf". The back key goes to
 * that fragment, which decides whether the activity may close, and onResume refills the shared
 * DBHelper state when it is null.
 */
package com.norriria.mobilecommerce;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.norriria.mobilecommerce.db.DBHelper;
import com.norriria.mobilecommerce.fragment.InventoryLogSingleFragment;

public class InventoryLogSingleActivity extends FragmentActivity 
{
	
	@Override
	public void onBackPressed() {
		// The fragment is fetched by tag rather than kept in a field, so after recreation the
		// fragment the system restored is the one asked. The tag must match the one used in
		// onCreate.
		InventoryLogSingleFragment ilsf = (InventoryLogSingleFragment) getSupportFragmentManager().findFragmentByTag("ctf");
		if (ilsf.onBackPressed()) {
			super.onBackPressed();
			this.finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inventory_log_single);
		if (savedInstanceState == null){
			getSupportFragmentManager().beginTransaction().replace(R.id.rl, new InventoryLogSingleFragment(), "ctf").commit();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (DBHelper.ctx == null)
			DBHelper.ctx = getApplicationContext();
		if (DBHelper.Instance().db == null)
			DBHelper.Instance().SetDB();
	}
	
}
