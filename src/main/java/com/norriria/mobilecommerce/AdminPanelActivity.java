/*
 * Shows the admin panel as one fragment in R.id.rl. Each time the activity resumes, it checks that
 * the shared DBHelper singleton has a context and an open database before the fragment uses it.
 */
package com.norriria.mobilecommerce;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.norriria.mobilecommerce.db.DBHelper;
import com.norriria.mobilecommerce.fragment.AdminPanelFragment;

public class AdminPanelActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_admin_panel);
		
		// A non-null bundle means the system recreated the activity and restores its fragments
		// itself, so adding one here again would stack a duplicate.
		if (savedInstanceState == null) 
		{
				getSupportFragmentManager().beginTransaction().replace(R.id.rl, new AdminPanelFragment()).commit();
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// The application context is stored rather than the activity, so the static reference does
		// not hold this screen alive.
		if (DBHelper.ctx == null)
			DBHelper.ctx = getApplicationContext();
		
		if (DBHelper.Instance().db == null)
		{
			DBHelper.Instance().SetDB();
		}
	}
}
