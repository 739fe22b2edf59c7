/*
 * Hosts one of four report fragments, chosen by the integer "rep" extra from the starting Intent.
 * Each case sets its own layout and then places the fragment into that layout's R.id.rl container.
 * On resume it restores DBHelper's static context and database when either is null.
 */
package com.norriria.mobilecommerce;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.Toast;

import com.norriria.mobilecommerce.db.DBHelper;
import com.norriria.mobilecommerce.fragment.OstFragment;
import com.norriria.mobilecommerce.fragment.RestFragment;
import com.norriria.mobilecommerce.fragment.SaleExtFragment;
import com.norriria.mobilecommerce.fragment.StatementProductFragment;

public class SaleActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Intent data = this.getIntent();
		// A missing extra reads as 0 and is handled the same way as an unknown value.
		int rep = data.getIntExtra("rep", 0);
		switch (rep) {
		// For 0 or any value outside 1 to 4, only a toast is shown and no content view is set, so
		// the screen stays empty.
		case 0:
			Toast.makeText(this, "ERROR LOAD", Toast.LENGTH_SHORT).show();
			break;
		case 1:
			setContentView(R.layout.activity_ost);
			// After recreation the fragment manager restores the fragment it already had. Adding a
			// new one only when there is no saved state stops a second copy from being stacked in
			// R.id.rl.
			if (savedInstanceState == null) {
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.rl, new OstFragment()).commit();
			}
			break;
		case 2:
			setContentView(R.layout.activity_sale_ext);
			if (savedInstanceState == null) {
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.rl, new SaleExtFragment()).commit();
			}
			break;
		case 3:
			setContentView(R.layout.activity_statement);
			if (savedInstanceState == null) {
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.rl, new StatementProductFragment())
						.commit();
			}
			break;
		case 4:
			setContentView(R.layout.activity_rest);
			if (savedInstanceState == null) {
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.rl, new RestFragment()).commit();
			}
			break;
		default:
			Toast.makeText(this, "ERROR LOAD", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * The context is restored before SetDB runs, and each step happens only when its value is
	 * null.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		/**** Восстанавливаем значения контекста и Бд ****/
		if (DBHelper.ctx == null) {
			DBHelper.ctx = getApplicationContext();
		}
		if (DBHelper.Instance().db == null) {
			DBHelper.Instance().SetDB();
		}
	}
}
