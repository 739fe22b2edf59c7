/*
 * Starts ACRA crash reporting, replaces its report address with the crash_report_uri string
 * resource, and stores the application context statically for getContext, which returns null until
 * onCreate runs.
 */
package com.norriria.mobilecommerce;

import android.app.Application;
import android.content.Context;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "",
formUri = "http://203.0.113.13:8081/crash.aspx")
public class MobileCommerce extends Application 
{
	private static Context _context;
	@Override
    public void onCreate() 
	{
        super.onCreate();
        ACRA.init(this);
        ACRA.getConfig().setFormUri(getString(R.string.crash_report_uri));
        _context = getApplicationContext();
    }
	
	public static Context getContext()
	{
		return _context;
	}
}
