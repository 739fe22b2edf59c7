/*
 * Screen that places TestExcelLoadFragment into R.id.rl of activity_test_excel_load. On resume it
 * restores DBHelper's static context and database when either is null.
 */
package com.norriria.mobilecommerce;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.norriria.mobilecommerce.db.DBHelper;
import com.norriria.mobilecommerce.fragment.TestExcelLoadFragment;

public class TestExcelLoadActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Here the title feature is requested after super.onCreate but still before
		// setContentView, which is the step Android requires it to precede.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_test_excel_load);
		// The fragment is added only when there is no saved state, so recreation does not add a
		// duplicate.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.rl, new TestExcelLoadFragment()).commit();
		}
	}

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
