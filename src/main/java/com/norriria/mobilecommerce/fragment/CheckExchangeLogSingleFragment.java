/*
 * Shows the goods of one stored exchange document in two read-only lists, with every add, delete
 * and exchange control disabled. onActivityCreated finds the views in the host activity and sets
 * up empty lists. Each onResume restarts loader 0. The loader's background task reads the document
 * id from the activity intent, queries the incoming and outgoing rows, prices each row from the
 * product and price tables, and stores both results in fields. onLoadFinished then moves those
 * fields into the displayed lists and rebuilds both adapters.
 */
package com.norriria.mobilecommerce.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.adapters.CheckExchangeTovarAdapter;
import com.norriria.mobilecommerce.adapters.CheckTovarAdapter;
import com.norriria.mobilecommerce.data.CheckTovarData;
import com.norriria.mobilecommerce.db.DatabaseConnectorCheckExchangeTovar;
import com.norriria.mobilecommerce.db.DatabaseConnectorPrices;
import com.norriria.mobilecommerce.db.DatabaseConnectorProduct;
import com.norriria.mobilecommerce.helper.TopRightMenuHelper;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class CheckExchangeLogSingleFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<Void> {

	/**
	 * Progress spinner from the activity layout; shown when a load starts and hidden in
	 * onLoadFinished.
	 */
	private ProgressBar pbL = null;
	private ImageButton icon = null;

	/**
	 * Lists behind the two adapters; onLoadFinished replaces them rather than changing their
	 * contents.
	 */
	private ArrayList<CheckTovarData> checkTovarListFrom = null;
	private ArrayList<CheckTovarData> checkTovarListTo = null;
	/**
	 * Written by loadInBackground on the loader thread and read only in onLoadFinished, which
	 * hands them to the displayed lists.
	 */
	private ArrayList<CheckTovarData> loadedListFrom = null;
	private ArrayList<CheckTovarData> loadedListTo = null;

	private ListView lvFrom = null;
	private ListView lvTo = null;

	private CheckTovarAdapter saFrom = null;
	private CheckExchangeTovarAdapter saTo = null;
	
	private RelativeLayout btnAddFromDirectoryFrom = null;
	private RelativeLayout btnAddFromScannerFrom = null;
	private RelativeLayout btnDeleteAllFrom = null;
	
	private RelativeLayout btnAddFromDirectoryTo = null;
	private RelativeLayout btnAddFromScannerTo = null;
	private RelativeLayout btnDeleteAllTo = null;
	
	private Button btnExchange = null;
	
	private ImageView ivAddProductFromDirectoryFrom = null;
	private ImageView ivAddProductByScannerFrom = null;
	private ImageView ivDeleteAllFrom = null;
	
	private ImageView ivAddProductFromDirectoryTo = null;
	private ImageView ivAddProductByScannerTo = null;
	private ImageView ivDeleteAllTo = null;
	
	/**
	 * Serves as the log tag and as a mode flag: loading and publishing only happen while it equals
	 * "CHECK", and every assignment in this class sets that same value.
	 */
	private String TAG = "CHECK";
	/**
	 * setRetainInstance(true) keeps this object when the activity is recreated, so this flag stops
	 * a repeated onActivityCreated from replacing lists that were already loaded.
	 */
	private boolean mFirstRun = true;

	@Override
	public void onResume() {
		super.onResume();
		// If we're re-visiting the activity, trigger the loader to re-load the
		// data
		if (lvFrom != null && lvTo != null) {
			// Rebuilds the adapters around the retained lists so existing rows show while the
			// reload below runs.
			saFrom = new CheckTovarAdapter(getActivity(), checkTovarListFrom);
			lvFrom.setAdapter(saFrom);
			saTo = new CheckExchangeTovarAdapter(getActivity(), checkTovarListTo);
			lvTo.setAdapter(saTo);
		}
		TAG = "CHECK";
		// restartLoader drops any previous loader 0, so every resume reads the database again.
		restartLoading();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Keeps this fragment, with its lists and first-run flag, across activity recreation.
		setRetainInstance(true);
		// Views are looked up in the activity, not a fragment view, so the activity layout must
		// contain each of these ids.
		pbL = (ProgressBar) getActivity().findViewById(R.id.pbLoading);
		pbL.setVisibility(View.GONE);

		icon = (ImageButton) getActivity().findViewById(R.id.ibIcon);
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		TopRightMenuHelper.buildSettingExitMenu(getActivity(), getActivity().findViewById(R.id.ibSettings));
		btnExchange = (Button) getActivity().findViewById(R.id.btnExchange);
		// The exchange action is hidden here and also disabled in disableAllButtons.
		btnExchange.setVisibility(View.GONE);
		//Панель кнопок добавления товаров "ВОЗВРАТ"
		btnAddFromDirectoryFrom = (RelativeLayout) getActivity().findViewById(R.id.btnAddFromDirectoryFrom);
		btnAddFromScannerFrom = (RelativeLayout) getActivity().findViewById(R.id.btnAddFromScannerFrom);
		btnDeleteAllFrom = (RelativeLayout) getActivity().findViewById(R.id.btnDeleteAllFrom);
		//Панель кнопок добавления товаров "ОБМЕНЯН"
		btnAddFromDirectoryTo = (RelativeLayout) getActivity().findViewById(R.id.btnAddFromDirectoryTo);
		btnAddFromScannerTo = (RelativeLayout) getActivity().findViewById(R.id.btnAddFromScannerTo);
		btnDeleteAllTo = (RelativeLayout) getActivity().findViewById(R.id.btnDeleteAllTo);
		
		ivAddProductFromDirectoryFrom = (ImageView) getActivity().findViewById(R.id.ivAddProductFromDirectoryFrom);
		ivAddProductByScannerFrom = (ImageView) getActivity().findViewById(R.id.ivAddProductByScannerFrom);
		ivDeleteAllFrom = (ImageView) getActivity().findViewById(R.id.ivDeleteAllFrom);
		ivAddProductFromDirectoryTo = (ImageView) getActivity().findViewById(R.id.ivAddProductFromDirectoryTo); 
		ivAddProductByScannerTo = (ImageView) getActivity().findViewById(R.id.ivAddProductByScannerTo); 
		ivDeleteAllTo = (ImageView) getActivity().findViewById(R.id.ivDeleteAllTo); 
		
		// Must come after all the button and icon lookups above, because it calls a method on each
		// of them.
		disableAllButtons();
		
		lvFrom = (ListView) getActivity().findViewById(R.id.listProductsFrom);
		lvFrom.setSelector(android.R.color.transparent);
		
		lvTo = (ListView) getActivity().findViewById(R.id.listProductsTo);
		lvTo.setSelector(android.R.color.transparent);
		
		if (mFirstRun) {
			mFirstRun = false;
			checkTovarListFrom = new ArrayList<CheckTovarData>();
			checkTovarListTo = new ArrayList<CheckTovarData>();
		}

		LoaderManager lm = getLoaderManager();
		Loader<Void> l = lm.getLoader(0);
		// Reattaches a loader that survived recreation; when none exists nothing starts here, and
		// onResume creates one through restartLoading.
		if (l != null) {
			lm.initLoader(0, null, this);
		}
	}

	/**
	 * Unlike restartLoading, initLoader keeps an existing loader 0 and its data instead of
	 * creating a new one.
	 */
	protected void startLoading() {
		pbL.setVisibility(View.VISIBLE);
		Log.d(TAG, "startLoading(): starting loader");
		getLoaderManager().initLoader(0, null, this);
	}

	protected void restartLoading() {
		pbL.setVisibility(View.VISIBLE);
		// This check only controls the log line; the restart happens either way.
		if (TAG.equals("CHECK")) {
			Log.d(TAG, "restartLoading(): re-starting loader");
		}
		getLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public Loader<Void> onCreateLoader(int id, Bundle args) {
		// Create a new AsyncTaskLoader that loads data in a background task
		// when started.
		AsyncTaskLoader<Void> loader = new AsyncTaskLoader<Void>(getActivity()) {

			@Override
			public Void loadInBackground() {
				if (TAG.equals("CHECK")) {
					// Time to load data from database
					ArrayList<CheckTovarData> listFrom = new ArrayList<CheckTovarData>();
					ArrayList<CheckTovarData> listTo = new ArrayList<CheckTovarData>();
					DatabaseConnectorCheckExchangeTovar dccet = new DatabaseConnectorCheckExchangeTovar();
					// Получить идентификатор документа
					Intent intent = getActivity().getIntent();
					// The document id comes from the "checkexchange_id" extra; this first query
					// fills listFrom, and the second query fills listTo.
					Cursor c1 = dccet.getCheckProductsInWhereId(intent.getStringExtra("checkexchange_id"));
					int count = c1.getCount();
					c1.moveToFirst();
					// Runs count times with moveToNext, so an empty cursor leaves the list empty.
					for (int i = 0; i < count; i++) {
						// Получаем актуальную цену, используя id из справочника
						DatabaseConnectorProduct dcttt = new DatabaseConnectorProduct();
						// The stored product id string is parsed as a long to fetch the product
						// row, and that row's "_id" then selects the current price.
						Cursor cc = dcttt.getOneproduct(Long.valueOf(c1.getString(c1.getColumnIndexOrThrow("checkexchangetovar_id"))));
						cc.moveToFirst();
						DatabaseConnectorPrices dcp = new DatabaseConnectorPrices();
						Cursor cursor = dcp.getActualPrice(cc.getString(cc.getColumnIndexOrThrow("_id")));
						// Prices are stored as text and may use a comma as the decimal separator,
						// so "12,50" becomes "12.50" and parses to 12.5; that one price is passed
						// twice, and the date column is read as epoch milliseconds.
						cursor.moveToFirst();
						//Добавляем строку в список товара 
						CheckTovarData ctd = new CheckTovarData(c1.getLong(c1.getColumnIndexOrThrow("_id")), 
								c1.getString(c1.getColumnIndexOrThrow("checkexchange_id")), 
								c1.getString(c1.getColumnIndexOrThrow("checkexchangetovar_id")), 
								c1.getString(c1.getColumnIndexOrThrow("checkexchangetovar_serial_id")), 
								Double.valueOf(c1.getString(c1.getColumnIndexOrThrow("checkexchangetovar_count"))), 
								Double.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("prices_value")).replace(",", ".")), 
								Double.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("prices_value")).replace(",", ".")), 
								new DateTime(c1.getLong(c1.getColumnIndexOrThrow("checkexchangetovar_date"))));
						listFrom.add(ctd);
						c1.moveToNext();
						// Each row's product and price cursors are closed inside the loop, so only
						// c1 stays open across rows.
						cursor.close();
						cc.close();
					}
					c1.close();
					// c1 is reused for the outgoing rows after the first cursor is closed.
					c1 = dccet.getCheckProductsOutWhereId(intent.getStringExtra("checkexchange_id"));
					count = c1.getCount();
					c1.moveToFirst();
					// Same per-row product and price lookup as above, filling listTo.
					for (int i = 0; i < count; i++) {
						// Получаем актуальную цену, используя id из справочника
						DatabaseConnectorProduct dcttt = new DatabaseConnectorProduct();
						Cursor cc = dcttt.getOneproduct(Long.valueOf(c1.getString(c1.getColumnIndexOrThrow("checkexchangetovar_id"))));
						cc.moveToFirst();
						DatabaseConnectorPrices dcp = new DatabaseConnectorPrices();
						Cursor cursor = dcp.getActualPrice(cc.getString(cc.getColumnIndexOrThrow("_id")));
						cursor.moveToFirst();
						//Добавляем строку в список товара 
						CheckTovarData ctd = new CheckTovarData(c1.getLong(c1.getColumnIndexOrThrow("_id")), 
								c1.getString(c1.getColumnIndexOrThrow("checkexchange_id")), 
								c1.getString(c1.getColumnIndexOrThrow("checkexchangetovar_id")), 
								c1.getString(c1.getColumnIndexOrThrow("checkexchangetovar_serial_id")), 
								Double.valueOf(c1.getString(c1.getColumnIndexOrThrow("checkexchangetovar_count"))), 
								Double.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("prices_value")).replace(",", ".")), 
								Double.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("prices_value")).replace(",", ".")), 
								new DateTime(c1.getLong(c1.getColumnIndexOrThrow("checkexchangetovar_date"))));
						listTo.add(ctd);
						c1.moveToNext();
						cursor.close();
						cc.close();
					}
					c1.close();
					// Both fields are assigned only after both queries succeed.
					loadedListFrom = listFrom;
					loadedListTo = listTo;
					// The loader result type is Void; the data reaches onLoadFinished through the
					// fields instead.
					return null;
				}
				return null;
			}
		};
		// Необходимо вызвать метод forceLoad, так как в противном случае можем
		// не получить результат из класса AsyncTaskLoader.
		loader.forceLoad();
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Void> loader, Void result) {
		// We have now loaded the data; set it to the adapters
		if (TAG.equals("CHECK")) {
			// Publishes the loaded lists and builds new adapters instead of notifying the old
			// ones.
			checkTovarListFrom = loadedListFrom;
			checkTovarListTo = loadedListTo;
			saFrom = new CheckTovarAdapter(getActivity(), checkTovarListFrom);
			lvFrom.setAdapter(saFrom);
			saTo = new CheckExchangeTovarAdapter(getActivity(), checkTovarListTo);
			lvTo.setAdapter(saTo);
			TAG = "CHECK";
		}
		// The spinner is hidden whatever TAG holds.
		pbL.setVisibility(View.GONE);
		Log.d(TAG, "onLoadFinished(): done loading!");
	}

	@Override
	public void onLoaderReset(Loader<Void> loader) {
	}

	/**
	 * Makes the screen view-only: disables the clickable layouts and the exchange button, and
	 * swaps each icon for its "not enabled" drawable.
	 */
	private void disableAllButtons() {
		btnExchange.setEnabled(false);
		btnAddFromDirectoryFrom.setEnabled(false);
		btnAddFromScannerFrom.setEnabled(false);
		btnDeleteAllFrom.setEnabled(false);
		btnAddFromDirectoryTo.setEnabled(false);
		btnAddFromScannerTo.setEnabled(false);
		btnDeleteAllTo.setEnabled(false);
		ivAddProductFromDirectoryFrom.setImageResource(R.drawable.add_not_enabled);
		ivAddProductByScannerFrom.setImageResource(R.drawable.barcode_add_not_enabled);
		ivDeleteAllFrom.setImageResource(R.drawable.delete_all_not_enabled);
		ivAddProductFromDirectoryTo.setImageResource(R.drawable.add_not_enabled);
		ivAddProductByScannerTo.setImageResource(R.drawable.barcode_add_not_enabled);
		ivDeleteAllTo.setImageResource(R.drawable.delete_all_not_enabled);
	}
}
