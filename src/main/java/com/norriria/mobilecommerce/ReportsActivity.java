/*
 * Menu screen that lists eight report entries and opens a different screen for each tapped row.
 * Four rows start their own log activities. The other four start SaleActivity with a "rep" extra
 * of 1 to 4, which picks the fragment shown there. A quick-action popup on the settings button
 * offers Settings or closing the screen, and the title icon also closes it.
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

import java.util.ArrayList;

public class ReportsActivity extends Activity {
	private static final int ID_SETTING = 1;
	private static final int ID_EXIT = 2;
	ListView lv = null;
	DirectoryAdapter sa = null;
	ImageButton icon = null;

	/**
	 * DBHelper keeps its context and database in static fields that can be null when this screen
	 * comes back. Each one is set only when it is missing, and the context is restored before
	 * SetDB runs.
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, or Android rejects the feature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_directory);
		TextView tv = (TextView) findViewById(R.id.textView1);
		tv.setText(getString(R.string.reports_activity_logs_and_reports));
		ImageButton im = (ImageButton) findViewById(R.id.ibIcon);
		im.setImageResource(R.drawable.mm_checks_journal);
		lv = (ListView) findViewById(R.id.listContragents);
		// The order of these strings must match the switch cases below. For example, the fifth
		// entry (index 4) opens SaleActivity with rep 1.
		ArrayList<String> al = new ArrayList<String>();
		al.add(getString(R.string.reports_activity_check_log));
		al.add(getString(R.string.reports_activity_inventories_report));
		al.add(getString(R.string.reports_activity_orders_log));
		al.add(getString(R.string.reports_activity_check_exchange_log));
		al.add(getString(R.string.reports_activity_remaining_balance_report_without_null));
		al.add(getString(R.string.reports_activity_sold_goods_report));
		al.add(getString(R.string.reports_activity_goods_statement_report));
		al.add(getString(R.string.reports_activity_cash_movements_report));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				Intent intent;
				switch (position) {
				case 0:
					intent = new Intent(view.getContext(), CheckLogActivity.class);
					startActivity(intent);
					break;
				case 1:
					intent = new Intent(view.getContext(),
							InventoryLogActivity.class);
					startActivity(intent);
					break;
				case 2:
					intent = new Intent(view.getContext(), OrderLogActivity.class);
					startActivity(intent);
					break;
				case 3:
					intent = new Intent(view.getContext(),
							CheckExchangeLogActivity.class);
					startActivity(intent);
					break;
				// The rep values 1 to 4 map to the four report fragments in SaleActivity.
				// Reordering them here or there changes which report each row opens.
				case 4:
					intent = new Intent(view.getContext(), SaleActivity.class);
					intent.putExtra("rep", 1);
					startActivity(intent);
					break;
				case 5:
					intent = new Intent(view.getContext(), SaleActivity.class);
					intent.putExtra("rep", 2);
					startActivity(intent);
					break;
				case 6:
					intent = new Intent(view.getContext(), SaleActivity.class);
					intent.putExtra("rep", 3);
					startActivity(intent);
					break;
				case 7:
					intent = new Intent(view.getContext(), SaleActivity.class);
					intent.putExtra("rep", 4);
					startActivity(intent);
					break;
				// The list holds exactly eight entries, so a tap gives a position from 0 to 7 and
				// this branch does not run for list taps.
				default:
					Toast.makeText(ReportsActivity.this, "Report",
							Toast.LENGTH_SHORT).show();
					break;
				}

			}
		});
		sa = new DirectoryAdapter(this, al);
		lv.setAdapter(sa);
		// This looks up the same view as im above. Its click finishes the activity and returns to
		// the caller.
		icon = (ImageButton) findViewById(R.id.ibIcon);
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Setup Quick Menu
		ActionItem settingsItem = new ActionItem(ID_SETTING,
				getString(R.string.menu_settings),
				getResources().getDrawable(R.drawable.menu_settings));
		ActionItem exitItem = new ActionItem(ID_EXIT,
				getString(R.string.menu_exit), getResources().getDrawable(R.drawable.menu_exit));
		final QuickAction quickAction = new QuickAction(this, 1);
		quickAction.addActionItem(settingsItem);
		quickAction.addActionItem(exitItem);

		quickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					@Override
					public void onItemClick(QuickAction source, int pos,
							int actionId) {
						// The branch uses actionId, the ID given to each ActionItem, not pos, so
						// reordering the menu items does not change what they do.
						switch (actionId) {
						case ID_SETTING:
							Intent intent = new Intent(ReportsActivity.this,
									SettingsActivity.class);
							startActivity(intent);
							break;
						case ID_EXIT:
							finish();
							break;
						default:
							Toast.makeText(ReportsActivity.this, "Report",
									Toast.LENGTH_SHORT).show();
							break;
						}
					}
				});
		// The popup opens anchored to the tapped settings button.
		ImageButton btnSettings = (ImageButton) findViewById(R.id.ibSettings);
		btnSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				quickAction.show(arg0);
			}
		});

	}
}
