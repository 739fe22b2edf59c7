/*
 * Starts the app by adding SplashFragment with the tag "splash" and no container id, so the
 * fragment gets no slot in the layout. It is added only on a fresh start, not after recreation.
 */
package com.norriria.mobilecommerce;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.norriria.mobilecommerce.fragment.SplashFragment;

public class SplashActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(new SplashFragment(), "splash").commit();
	}
}
