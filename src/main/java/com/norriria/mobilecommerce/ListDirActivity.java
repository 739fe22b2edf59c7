/*
 * Presents a menu of reference lists and opens the chosen one's activity. onCreate builds the list
 * labels, adding the cashiers entry only for admins, binds them through DirectoryAdapter, and maps
 * each tapped position to an activity. A header icon closes the screen, and a settings button pops
 * up a QuickAction with settings and exit entries. onResume refills the shared DBHelper context
 * and database when they are null.
 */
package com.norriria.mobilecommerce;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.mobilecommerce.adapters.DirectoryAdapter;
import com.norriria.mobilecommerce.db.DBHelper;
import com.norriria.mobilecommerce.helper.ActionItem;
import com.norriria.mobilecommerce.helper.QuickAction;
import com.norriria.mobilecommerce.helper.UserHelper;

import java.util.ArrayList;

public class ListDirActivity extends Activity 
{
	ImageButton icon 	= null;
	ListView lv 		= null;
	DirectoryAdapter sa = null;
	
	/**
	 * These IDs are given to the popup items. They are the values the action listener's switch
	 * checks, written there as the literals 1 and 5.
	 */
	private static final int ID_SETTING 	= 1;
	private static final int ID_EXIT 		= 5;

	@Override
	protected void onResume() 
	{
		super.onResume();
		if (DBHelper.ctx == null)
			DBHelper.ctx = getApplicationContext();
		if (DBHelper.Instance().db == null)
			DBHelper.Instance().SetDB();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.activity_directory);
        ((TextView)findViewById(R.id.textView1)).setText(this.getString(R.string.directories));
        lv = (ListView) findViewById(R.id.listContragents);
        
        // The order of the labels fixes the positions the click listener checks: 0 contracting
        // parties, 1 goods, 2 warehouses, 3 cashiers.
        ArrayList<String> al = new ArrayList<String>();
        al.add(this.getString(R.string.list_dir_activity_contracting_parties));
        al.add(this.getString(R.string.list_dir_activity_goods));
        al.add(this.getString(R.string.list_dir_activity_warehouses));
        // For a non-admin the list has three rows, so position 3 never occurs and the cashiers
        // screen cannot be reached from here.
        if (UserHelper.isAdmin(this))
        	al.add(this.getString(R.string.list_dir_activity_cashiers));
        sa = new DirectoryAdapter(this, al);
        
        lv.setAdapter(sa);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        	{
        		// Each branch starts a new activity from the tapped row's context without
        		// finishing this one, so Back returns to this menu.
        		if (position == 0)
        		{
        			Intent intent = new Intent(view.getContext(), ContraActivity.class);
        			startActivity(intent);
        		}
        		else if (position == 1)
        		{
        			Intent intent = new Intent(view.getContext(), ProductActivity.class);
        			startActivity(intent);
        		}
        		else if (position == 2)
        		{
        			Intent intent = new Intent(view.getContext(), SkladActivity.class);
        			startActivity(intent);
        		}
        		else if (position == 3)
        		{
        			Intent intent = new Intent(view.getContext(), CashiersActivity.class);
        			startActivity(intent);
        		}
        	}
        });
        
        icon = ((ImageButton)findViewById(R.id.ibIcon));
        icon.setOnClickListener(new View.OnClickListener()
        {
    		public void onClick(View v) 
    		{
    			ListDirActivity.this.finish();
    		}
        });
        
        ActionItem settingsItem = new ActionItem(ID_SETTING, this.getString(R.string.menu_settings), getResources().getDrawable(R.drawable.menu_settings));
		ActionItem exitItem = new ActionItem(ID_EXIT, this.getString(R.string.menu_exit), getResources().getDrawable(R.drawable.menu_exit));
		// The popup is built once and held in a final local so the settings button listener can
		// show it anchored to the tapped view.
		final QuickAction quickAction = new QuickAction(this, 1);
		
		quickAction.addActionItem(settingsItem);
		quickAction.addActionItem(exitItem);
		
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() 
		{
			public void onItemClick(QuickAction source, int pos, int actionId) 
			{
				// Case 1 opens SettingsActivity and case 5 closes this screen. Any other action ID
				// only shows a short "Report" toast.
				switch (actionId) 
				{
					
					case 1:
						Intent intent = new Intent(ListDirActivity.this, SettingsActivity.class);
						startActivity(intent);
						break;
						
					case 5: 
						ListDirActivity.this.finish();
						break;
					default: 
						Toast.makeText(ListDirActivity.this, "Report", Toast.LENGTH_SHORT).show();
						break;
				}
			}
		});
		
		quickAction.setOnDismissListener(new QuickAction.OnDismissListener() 
        {
			@Override
			public void onDismiss() {}
		});
		
		ImageButton btnSettings = (ImageButton) findViewById(R.id.ibSettings);
		btnSettings.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				quickAction.show(v);
			}
		});
	}
}
