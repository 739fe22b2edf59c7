/*
 * Tracks the current user and lets people switch between users. The user id and admin password are
 * kept in the private "MCver" preferences, where id -1, which is also the default when nothing is
 * saved, means administrator. chooseCashierDialog lists the administrator followed by every
 * cashier in the database. showPasswordDialog checks the typed password against the chosen entry,
 * then saves its id and restarts either MCActivity or the current activity. getCurrentUser and
 * showCurrentUser read the saved id back, taking admin data from preferences and cashier data from
 * the database.
 */
package com.norriria.mobilecommerce.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.mobilecommerce.MCActivity;
import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.adapters.CashiersForSelectAdapter;
import com.norriria.mobilecommerce.data.CashiersData;
import com.norriria.mobilecommerce.db.DatabaseConnectorCashier;

import java.util.ArrayList;

public class UserHelper {

	/**
	 * The body runs only while first_app_launch is absent or true. It stores the initial admin
	 * password and then clears the flag, so later calls leave a changed password alone. The two
	 * values are committed separately, so a stop between the two commits makes the next call write
	 * the password again.
	 */
	public static void setAdminPassword(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
			"MCver", Context.MODE_PRIVATE
		);
		if (settings.getBoolean("first_app_launch", true)){
			settings.edit().putString("admin_password", "").commit();
			settings.edit().putBoolean("first_app_launch", false).commit();
		}
	}
	
	
	/**
	 * A missing current_user entry also counts as admin, because getInt falls back to -1.
	 */
	public static boolean isAdmin(Context context){
		SharedPreferences pref = context.getSharedPreferences(
				"MCver", Context.MODE_PRIVATE
			);
		int currentUserId = pref.getInt("current_user", -1);        

		if (currentUserId == -1)
			return true;
		else
			return false;

	}
			

	public static String getAdminPassword(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(
				"MCver", Context.MODE_PRIVATE);
		return settings.getString("admin_password", "");
	}

	/**
	 * Replaces the password that the administrator entry in chooseCashierDialog and getCurrentUser
	 * read back.
	 */
	public static void setAdminPassword(Context context, String password)
	{		
		SharedPreferences pref = context.getSharedPreferences(
				"MCver", Context.MODE_PRIVATE
			);
		pref.edit().putString("admin_password", password).commit();
	}

	/**
	 * For -1, the administrator is built from a string resource and the stored admin password.
	 * Otherwise the cashier row is read by id, and the cursor is closed once its fields are
	 * copied; this path expects the saved id to match an existing row.
	 */
	public static CashiersData getCurrentUser(Context context){
		int currentUserId = getCurrentUserId(context);
		Cursor cur;
		CashiersData data;
		if (currentUserId == -1){
			data =  new CashiersData("", "", context.getString(R.string.administrator), getAdminPassword(context));
		}
		else{
			DatabaseConnectorCashier dcc = new DatabaseConnectorCashier();
			cur = dcc.getOneCashier(currentUserId);
			cur.moveToFirst();
			data = new CashiersData(	cur.getInt(cur.getColumnIndexOrThrow("_id")), 
										cur.getString(cur.getColumnIndexOrThrow("cashier_uid")), 
										cur.getString(cur.getColumnIndexOrThrow("cashier_name")), 
										cur.getString(cur.getColumnIndexOrThrow("cashier_surname")),
										cur.getString(cur.getColumnIndexOrThrow("cashier_password")));
			cur.close();
			
		}
		return data;
	}

	public static int getCurrentUserId(Context context){
		SharedPreferences pref = context.getSharedPreferences(
				"MCver", Context.MODE_PRIVATE
			);
		return pref.getInt("current_user", -1);        
	}
	
	/*Boolean closeAndStartNewActivity используется при выборе пользователя
	 * true - после закрытия текущей активити запускается MCActivity
	 * false - текущая активити не закрывается окончательно, а перезапускается*/
	public static void chooseCashierDialog(final Activity activity, final boolean closeAndStartNewActivity)
	{
		// With no cashiers in the database, the selector is skipped: the activity finishes and
		// MCActivity starts, while current_user stays as it was.
		if (!new DatabaseConnectorCashier().isAnyCashiersExist())	{
			activity.finish();
			Intent mainIntent = new Intent(activity, MCActivity.class);
			activity.startActivity(mainIntent);
		}
		else{
			final ArrayList<CashiersData> cashierList = new ArrayList<CashiersData>();
			String currentAdminPassword = getAdminPassword(activity);
			// The administrator goes in first with id -1, so list position 0 always means the
			// admin; onItemClick relies on this.
			cashierList.add(
				new CashiersData(
					-1, "", "", activity.getString(R.string.administrator), 
					currentAdminPassword
				));		
			DatabaseConnectorCashier dcc = new DatabaseConnectorCashier();
			Cursor c = dcc.getAllCashiers();
			// Walks the cursor by its row count, copying each row before moving to the next.
			c.moveToFirst();
			for (int i = 0; i < c.getCount(); i++)	{
				CashiersData cashier = 
						new CashiersData(	c.getInt(c.getColumnIndexOrThrow("_id")), 
											c.getString(c.getColumnIndexOrThrow("cashier_uid")), 
											c.getString(c.getColumnIndexOrThrow("cashier_name")), 
											c.getString(c.getColumnIndexOrThrow("cashier_surname")),
											c.getString(c.getColumnIndexOrThrow("cashier_password")));
				cashierList.add(cashier);
				c.moveToNext();
			}
			c.close();
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			// When the activity will be replaced, back presses and outside touches cannot dismiss
			// the dialog, so a user has to be chosen.
			if (closeAndStartNewActivity)
				builder.setCancelable(false);
			builder.setTitle(R.string.user_selection);
			View view = activity.getLayoutInflater().inflate(R.layout.list_cashiers_for_select, null);
			final ListView lv = (ListView)view.findViewById(R.id.lvCashiers);
			final CashiersForSelectAdapter adapter = new CashiersForSelectAdapter(activity, cashierList);
			lv.setAdapter(adapter);
			builder.setView(view);
			// The shown dialog is kept so that a correct password in the nested dialog can dismiss
			// the list.
			final AlertDialog mainDialog = builder.show();
			lv.setOnItemClickListener(
				new AdapterView.OnItemClickListener() 
				{
					public void onItemClick( AdapterView<?> parent, View view, int position, long id )
					{
						if (position == 0)	{
							showPasswordDialog(activity, mainDialog, cashierList.get(position), true, closeAndStartNewActivity);
						}
						else
						{
							showPasswordDialog(activity, mainDialog, cashierList.get(position), false, closeAndStartNewActivity);
						}
					}
				});  
			}
	}

	/**
	 * The password dialog opens on top of the list. A wrong password only shows a toast, and the
	 * button press closes the password dialog, leaving the list open for another try.
	 */
	public static void showPasswordDialog(final Activity activity, final AlertDialog mainDialog, final CashiersData cashier, final boolean isAdmin, final boolean closeAndStartNewActivity) {
		final SharedPreferences pref = activity.getSharedPreferences(
				"MCver", Context.MODE_PRIVATE
			);
		AlertDialog.Builder enterPasswordDialog = new AlertDialog.Builder(activity);
		View tempView = activity.getLayoutInflater().inflate(R.layout.dialog_enter_admin_password, null);
		enterPasswordDialog.setView(tempView);
		enterPasswordDialog.setTitle(activity.getString(R.string.enter_password));
		final EditText etPassword = (EditText) tempView.findViewById(R.id.etEnterAdminPassword);
		enterPasswordDialog.setPositiveButton(activity.getString(R.string.enter_button), new DialogInterface.OnClickListener() {				
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Compares the typed text with the password copied into the list entry when the
				// list was built.
				if (cashier.Password.equals(etPassword.getText().toString())){
					if (isAdmin){
						// The admin is saved as -1 rather than cashier.Id, which matches what
						// isAdmin and getCurrentUserId test for.
						pref.edit().putInt("current_user", -1).commit();						
					}else{
						pref.edit().putInt("current_user", cashier.Id).commit();						
					}
					mainDialog.dismiss();
					if (closeAndStartNewActivity)
					{
						activity.finish();
						Intent mainIntent = new Intent(activity, MCActivity.class);
						activity.startActivity(mainIntent);
					}
					else
					{
						// Restarts the same activity with its original intent, so its screens
						// reload under the new user.
						activity.finish();
						activity.startActivity(activity.getIntent());
					}
				}
				else{
					Toast.makeText(activity, activity.getString(R.string.invalid_password), Toast.LENGTH_SHORT).show();
				}
			}
		});
		enterPasswordDialog.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {				
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		enterPasswordDialog.show();
	}
	
	public static void showCurrentUser(Context context){
		CashiersData user = getCurrentUser(context);
		TextView tvShowCurrentUser = (TextView)((Activity)context).findViewById(R.id.tvShowCurrentUser);
		// Shows the surname followed by the name. The context must be an Activity whose layout
		// contains tvShowCurrentUser.
		tvShowCurrentUser.setText(user.Surname + " " + user.Name);
	}
	
}
