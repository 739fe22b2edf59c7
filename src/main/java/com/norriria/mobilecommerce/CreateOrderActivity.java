/*
 * Hosts the order-creation screen: onCreate places a CreateOrderFragment under tag "ctf" in
 * R.id.rl, the back key goes to that fragment first, and onResume restores the shared DBHelper
 * context and database when they are null.
 */
package com.norriria.mobilecommerce;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.norriria.mobilecommerce.db.DBHelper;
import com.norriria.mobilecommerce.fragment.CreateOrderFragment;

public class CreateOrderActivity extends FragmentActivity {

	
	@Override
	public void onBackPressed() {
		// The lookup relies on the "ctf" tag set in onCreate. The activity closes only when the
		// fragment's onBackPressed returns true.
		CreateOrderFragment cif = (CreateOrderFragment) getSupportFragmentManager().findFragmentByTag("ctf");
		if (cif.onBackPressed()) {
			super.onBackPressed();
			this.finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_log_single);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.rl, new CreateOrderFragment(), "ctf").commit();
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
