/*
 * Screen with no title bar that puts SkladTestFragment into R.id.rl, reusing the activity_sklad
 * layout. On resume it restores DBHelper's static context and database when either is null.
 */
package com.norriria.mobilecommerce;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.norriria.mobilecommerce.db.DBHelper;
import com.norriria.mobilecommerce.fragment.SkladTestFragment;

public class SkladTestActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sklad);
		// Skipping the transaction when there is saved state keeps R.id.rl from getting a second
		// restored copy of the fragment.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.rl, new SkladTestFragment()).commit();
		}
	}

	/**
	 * The context is set before SetDB, and each value is filled in only when it is null.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (DBHelper.ctx == null) {
			DBHelper.ctx = getApplicationContext();
		}
		if (DBHelper.Instance().db == null) {
			DBHelper.Instance().SetDB();
		}
	}
}
