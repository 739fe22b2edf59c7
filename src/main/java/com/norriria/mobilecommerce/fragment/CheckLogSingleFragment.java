/*
 * Shows the goods lines of one check, chosen by the "check_id" extra of the hosting activity's
 * intent, in a list with four sortable column headers and an export button. Each onResume restarts
 * loader 0. Its background task reads the check's lines, joins each with its product and actual
 * price, and swaps the result into prihodTovaraList; onLoadFinished then binds that list to a
 * fresh adapter. The TAG field also acts as a gate: only the value "CHECK", set in onResume and
 * cleared in onLoadFinished, lets a load run and its result be bound. Touching headers re-sorts
 * the same list in place, by one column or, while another header is still held, by two.
 */
package com.norriria.mobilecommerce.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.adapters.CheckLogSingleTovarAdapter;
import com.norriria.mobilecommerce.data.CheckTovarData;
import com.norriria.mobilecommerce.data.ProductData;
import com.norriria.mobilecommerce.db.DatabaseConnectorCheckTovar;
import com.norriria.mobilecommerce.db.DatabaseConnectorPrices;
import com.norriria.mobilecommerce.db.DatabaseConnectorProduct;
import com.norriria.mobilecommerce.helper.ExcelHelper;
import com.norriria.mobilecommerce.helper.TopRightMenuHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.commons.collections.comparators.ComparatorChain;
import org.joda.time.DateTime;

/**
 * Fragment that is its own loader callback and the touch listener of all four header layouts, so
 * one onTouch handles every header by view id.
 */
public class CheckLogSingleFragment extends Fragment implements LoaderManager.LoaderCallbacks<Void>, View.OnTouchListener {

	/**
	 * Header codes stored in currentPressedHeaderId to remember which header is held down; they
	 * are only compared with each other, never with view ids.
	 */
	private static final int ID_NAME_HEADER = 1, ID_COUNT_HEADER = 2,
			ID_PRICE_HEADER = 3, ID_SUMMA_HEADER = 4;
	/**
	 * Rows shown in the list, replaced as a whole by each finished load and sorted in place by the
	 * header handlers; null until the first load assigns it.
	 */
	ArrayList<CheckTovarData> prihodTovaraList = null;
	/**
	 * Product records built alongside the rows, one per check line, in the same order.
	 */
	ArrayList<ProductData> productList = null;
	ListView lv = null;
	/**
	 * Adapter over prihodTovaraList; a new instance replaces it after every load and every sort.
	 */
	CheckLogSingleTovarAdapter sa = null;

	ImageButton icon = null;
	ImageButton ibExcel = null;
	ImageView sortNameImage = null;
	ImageView sortCountImage = null;
	ImageView sortPriceImage = null;
	ImageView sortSummaImage = null;
	RelativeLayout rlName = null;
	RelativeLayout rlCount = null;
	RelativeLayout rlPrice = null;
	RelativeLayout rlSumma = null;	
	
	
	/**
	 * Code of the header currently held, or -1 when none is; set on ACTION_DOWN only if it was -1
	 * and reset by any header's ACTION_UP, so a second press while one header is held still sees
	 * the first header's code.
	 */
	private int currentPressedHeaderId = -1;
	/**
	 * Direction toggle for single-column sorts, shared by all four headers, so pressing a
	 * different header continues the alternation rather than starting fresh.
	 */
	private boolean sort1lvlState = false;
	/**
	 * Separate direction toggle for two-column sorts; true right after a reversed chain sort.
	 */
	private boolean sort2lvlState = false;
	/**
	 * Log tag that also gates loading; see onResume, loadInBackground and onLoadFinished.
	 */
	private String TAG = "Test";
	/**
	 * Kept across activity re-creation because the instance is retained, so onActivityCreated can
	 * tell its first call from later ones.
	 */
	boolean mFirstRun = true;

	

	@Override
	public void onResume() {
		super.onResume();
		// Must be set before the restart, since loadInBackground and onLoadFinished both check for
		// this exact value.
		TAG = "CHECK";
		// restartLoader discards any previous loader 0, so the check lines are read from the
		// database again on every resume.
		restartLoading();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Keeps this fragment object, and with it the loaded lists and flags, across configuration
		// changes; the views are still looked up again below because the activity is new.
		setRetainInstance(true);

		// Views are found in the activity's layout, not in a view inflated by this fragment.
		sortNameImage = (ImageView) getActivity().findViewById(
				R.id.sortNameImage);
		sortCountImage = (ImageView) getActivity().findViewById(
				R.id.sortCountImage);
		sortPriceImage = (ImageView) getActivity().findViewById(
				R.id.sortPriceImage);
		sortSummaImage = (ImageView) getActivity().findViewById(
				R.id.sortSummaImage);
		rlName = (RelativeLayout) getActivity().findViewById(R.id.rlName);
		rlCount = (RelativeLayout) getActivity().findViewById(R.id.rlCount);
		rlPrice = (RelativeLayout) getActivity().findViewById(R.id.rlPrice);
		rlSumma = (RelativeLayout) getActivity().findViewById(R.id.rlSumma);
		
		// All four headers route to onTouch, which tells them apart by view id.
		rlName.setOnTouchListener(this);
		rlCount.setOnTouchListener(this);
		rlPrice.setOnTouchListener(this);
		rlSumma.setOnTouchListener(this);

		lv = (ListView) getActivity().findViewById(R.id.listProducts);
		// A tap on a row only redraws the current adapter; nothing about the tapped row is stored.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				sa.notifyDataSetChanged();
			}
		});

		// The top-left icon acts as back and finishes the hosting activity.
		icon = (ImageButton) getActivity().findViewById(R.id.ibIcon);
		icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();// back
			}
		});

		TopRightMenuHelper.buildSettingExitMenu(getActivity(), getActivity()
				.findViewById(R.id.ibSettings));

		ibExcel = (ImageButton) getActivity().findViewById(R.id.ibExcel);
		ibExcel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast toast = null;
				// Export runs only on a non-empty table; an empty one gets a toast instead.
				// Success shows nothing here, and only a false result from ExcelHelper leads to
				// the error toast.
				if (prihodTovaraList.size() > 0) {
					if (ExcelHelper.saveCheckLogSingleFile(getActivity(),
							prihodTovaraList) == false) {
						toast = Toast.makeText(
								getActivity(),
								getString(R.string.error_save),
								Toast.LENGTH_LONG);
						// Toast is placed at the bottom with an x offset of 25 and a y offset of
						// 100.
						toast.setGravity(Gravity.BOTTOM, 25, 100);
						toast.show();
					}
				} else {
					toast = Toast.makeText(
							getActivity(),
							getString(R.string.table_is_empty),
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.BOTTOM, 25, 100);
					toast.show();
				}
			}
		});
		
		
		// The first call only clears the flag. On later calls the retained list is bound to the
		// new ListView here only when it is empty; otherwise binding is left to onLoadFinished
		// after the loader that onResume restarts.
		if (mFirstRun) {
			mFirstRun = false;
		} else {
			if (prihodTovaraList.isEmpty()) {
				sa = new CheckLogSingleTovarAdapter(getActivity(),
						prihodTovaraList);
				lv.setAdapter(sa);
			}
		}

		// Если загрузчик уже существует, переподключаемся к нему.
		LoaderManager lm = getLoaderManager();
		// Reconnects the callbacks to a loader that already exists; the null check keeps
		// initLoader from creating one here.
		if (lm.getLoader(0) != null) {
			lm.initLoader(0, null, this);
		}

	}

	
	/**
	 * initLoader keeps an existing loader 0 and its result, unlike restartLoading, which replaces
	 * it.
	 */
	protected void startLoading() {
		getLoaderManager().initLoader(0, null, this);
	}

	/**
	 * Перезапускает загрузчик.
	 */
	protected void restartLoading() {
		Log.d(TAG, "restartLoading(): re-starting loader");
		getLoaderManager().restartLoader(0, null, this);
	}

	/**
	 * Builds an unnamed AsyncTaskLoader with a Void result: the loaded data is handed back through
	 * the fragment's fields, not through the loader's result.
	 */
	@Override
	public Loader<Void> onCreateLoader(int id, Bundle args) {
		AsyncTaskLoader<Void> loader = new AsyncTaskLoader<Void>(getActivity()) {

			@Override
			public Void loadInBackground() {
				// Reads TAG on the background thread; when it is not "CHECK" the load does nothing
				// and returns at once, leaving both lists as they were.
				if (CheckLogSingleFragment.this.TAG.equals("CHECK")) {
					ArrayList<CheckTovarData> newTovarList = new ArrayList<CheckTovarData>();
					ArrayList<ProductData> newProductList = new ArrayList<ProductData>();
					DatabaseConnectorCheckTovar db = new DatabaseConnectorCheckTovar();
					// The check to show comes from the hosting activity's intent extra "check_id".
					Intent intent = getActivity().getIntent();
					Cursor cursor = db
							.getCheckTovarWhereId(intent.getStringExtra("check_id"));
					// The row count is taken once and the cursor is advanced by hand at the end of
					// each pass, so every check line is visited exactly once.
					int count = cursor.getCount();
					cursor.moveToFirst();

					for (int i = 0; i < count; i++) {
						DatabaseConnectorProduct db_p = new DatabaseConnectorProduct();
						// Each line's checktovar_id is parsed as a long and used as the product
						// key; a non-numeric value makes Long.valueOf throw.
						Cursor cursor_p = db_p.getOneproduct(Long
								.valueOf(cursor.getString(cursor
										.getColumnIndexOrThrow("checktovar_id"))));
						cursor_p.moveToFirst();

						DatabaseConnectorPrices db_prices = new DatabaseConnectorPrices();

						// The actual price is looked up by the product's _id, so a line's price
						// comes from the price table, not from the check line itself.
						Cursor cursor_prices = db_prices
								.getActualPrice(cursor_p.getString(cursor_p
										.getColumnIndexOrThrow("_id")));
						cursor_prices.moveToFirst();

						// Price strings may use a comma as the decimal mark; replacing it with a
						// dot lets Double.valueOf parse them, e.g. "12,50" becomes 12.5. Count and
						// checktovar_skidka are parsed without that replacement, and
						// checktovar_date is read as epoch milliseconds for the Joda DateTime.
						CheckTovarData tovar = new CheckTovarData(
								cursor.getLong(cursor
										.getColumnIndexOrThrow("_id")),
								cursor.getString(cursor
										.getColumnIndexOrThrow("check_id")),
								cursor.getString(cursor
										.getColumnIndexOrThrow("checktovar_id")),
								cursor.getString(cursor
										.getColumnIndexOrThrow("checktovar_serial_id")),
								Double.valueOf(cursor.getString(cursor
										.getColumnIndexOrThrow("checktovar_count"))),
								Double.valueOf(cursor_prices.getString(
										cursor_prices
												.getColumnIndexOrThrow("prices_value"))
										.replace(",", ".")),
								Double.valueOf(cursor.getString(cursor
										.getColumnIndexOrThrow("checktovar_skidka"))),
								new DateTime(
										cursor.getLong(cursor
												.getColumnIndexOrThrow("checktovar_date"))),
								cursor_p.getString(cursor_p
										.getColumnIndexOrThrow("product_name")));

						// The product record reuses the same parsed actual price for all three of
						// its price arguments; product_left is parsed as a double.
						ProductData product = new ProductData(
								cursor_p.getString(cursor_p
										.getColumnIndexOrThrow("_id")),
								cursor_p.getString(cursor_p
										.getColumnIndexOrThrow("product_code")),
								cursor_p.getString(cursor_p
										.getColumnIndexOrThrow("product_name")),
								cursor_p.getString(cursor_p
										.getColumnIndexOrThrow("product_nds")),
								cursor_p.getString(cursor_p
										.getColumnIndexOrThrow("product_unit")),
								cursor_p.getString(cursor_p
										.getColumnIndexOrThrow("product_article")),
								Double.valueOf(cursor_prices.getString(
										cursor_prices
												.getColumnIndexOrThrow("prices_value"))
										.replace(",", ".")),
								Double.valueOf(cursor_p.getString(cursor_p
										.getColumnIndexOrThrow("product_left"))),
								Double.valueOf(cursor_prices.getString(
										cursor_prices
												.getColumnIndexOrThrow("prices_value"))
										.replace(",", ".")),
								cursor_p.getString(cursor_p
										.getColumnIndexOrThrow("product_tthone")),
								cursor_p.getString(cursor_p
										.getColumnIndexOrThrow("product_tthtwo")),
								cursor_p.getString(cursor_p
										.getColumnIndexOrThrow("product_uid")));

						// Both lists grow in step, so index i in productList matches index i in
						// the row list.
						newProductList.add(product);

						newTovarList.add(tovar);
						// The two per-line cursors are closed on every pass; the outer cursor is
						// closed only once, after the loop.
						cursor.moveToNext();
						cursor_prices.close();
						cursor_p.close();
					}
					cursor.close();
					// The fields are assigned only after the whole loop, so the UI never sees a
					// half-filled list; an exception inside the loop leaves the previous lists in
					// place.
					productList = newProductList;
					prihodTovaraList = newTovarList;
				}
				return null;
			}
		};
		// AsyncTaskLoader does not start on its own unless onStartLoading is overridden, so
		// forceLoad starts the background work right away.
		loader.forceLoad();
		return loader;
	}

	/**
	 * Runs on the UI thread after loadInBackground. A fresh adapter is bound only when TAG is
	 * still "CHECK"; clearing TAG afterwards means a repeated delivery of a finished result does
	 * not rebind until onResume sets it again.
	 */
	@Override
	public void onLoadFinished(Loader<Void> loader, Void result) {
		if (TAG.equals("CHECK")) {
			sa = new CheckLogSingleTovarAdapter(getActivity(), prihodTovaraList);
			lv.setAdapter(sa);
			TAG="";
		}		
		Log.d(TAG, "onLoadFinished(): done loading!");
	}

	/**
	 * Nothing to release: the loaded data lives in the fragment's fields.
	 */
	@Override
	public void onLoaderReset(Loader<Void> loader) {
	}

	/**
	 * Resets every header to its idle look by hiding all four arrows and clearing all backgrounds,
	 * so each sort branch can then highlight only its own headers.
	 */
	private void GoneAll() {
		sortNameImage.setVisibility(View.GONE);
		sortCountImage.setVisibility(View.GONE);
		sortPriceImage.setVisibility(View.GONE);
		sortSummaImage.setVisibility(View.GONE);
		rlName.setBackgroundColor(Color.TRANSPARENT);
		rlCount.setBackgroundColor(Color.TRANSPARENT);
		rlPrice.setBackgroundColor(Color.TRANSPARENT);
		rlSumma.setBackgroundColor(Color.TRANSPARENT);		
	}

	/**
	 * On ACTION_DOWN the pressed column sorts alone, its direction flipping on the shared
	 * sort1lvlState. If another header is still held (currentPressedHeaderId not -1), the list is
	 * sorted again by a two-key chain, with the held header's column first and the new one as
	 * tie-breaker, its direction flipping on sort2lvlState. Returning true consumes every event,
	 * which keeps the later ACTION_UP coming to the same header.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.rlName:
			// Sorting needs the list view found in onActivityCreated; without it a touch only
			// returns true.
			if (lv != null) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					// For the name column the first press sorts names descending through
					// reverseOrder and shows the sortdown arrow; the next press sorts ascending
					// and shows sortup.
					if (sort1lvlState == false) {
						Collections
								.sort(prihodTovaraList,
										Collections
												.reverseOrder(new CheckLogTovarNameComparator()));
						refreshListView();
						sort1lvlState = true;
						GoneAll();
						rlName.setBackgroundColor(0xFFAEAEAE);
						sortNameImage.setVisibility(View.VISIBLE);
						sortNameImage.setImageResource(R.drawable.sortdown);
					} else {
						Collections.sort(prihodTovaraList,
								new CheckLogTovarNameComparator());
						refreshListView();
						sort1lvlState = false;
						GoneAll();
						rlName.setBackgroundColor(0xFFAEAEAE);
						sortNameImage.setVisibility(View.VISIBLE);
						sortNameImage.setImageResource(R.drawable.sortup);
					}

					// The first header down only records itself; a chain is built only when this
					// press comes while another header is held.
					if (currentPressedHeaderId == -1) {
						currentPressedHeaderId = ID_NAME_HEADER;
						break;
					} else {
						ComparatorChain chain;
						// With name itself recorded, nothing beyond the single sort is done.
						switch (currentPressedHeaderId) {
						case ID_NAME_HEADER:
							break;

						// Example: holding Count, then pressing Name, sorts by count and orders
						// lines with equal count by name; the first chain sort is reversed, so
						// both keys run descending, and the next one runs ascending.
						case ID_COUNT_HEADER:
							chain = new ComparatorChain();
							chain.addComparator(new CheckLogTovarCountComparator());
							chain.addComparator(new CheckLogTovarNameComparator());
							if (sort2lvlState == false) {
								Collections.sort(prihodTovaraList,
										Collections.reverseOrder(chain));
								refreshListView();
								sort2lvlState = true;
								// The two-column state hides all arrows and highlights both
								// headers involved.
								GoneAll();
								rlCount.setBackgroundColor(0xFFAEAEAE);
								rlName.setBackgroundColor(0xFFAEAEAE);
							} else {
								Collections.sort(prihodTovaraList, chain);
								refreshListView();
								sort2lvlState = false;
								GoneAll();
								rlCount.setBackgroundColor(0xFFAEAEAE);
								rlName.setBackgroundColor(0xFFAEAEAE);
							}
							break;

						case ID_PRICE_HEADER:
							chain = new ComparatorChain();
							chain.addComparator(new CheckLogTovarPriceComparator());
							chain.addComparator(new CheckLogTovarNameComparator());
							if (sort2lvlState == false) {
								Collections.sort(prihodTovaraList,
										Collections.reverseOrder(chain));
								refreshListView();
								sort2lvlState = true;
								GoneAll();
								rlPrice.setBackgroundColor(0xFFAEAEAE);
								rlName.setBackgroundColor(0xFFAEAEAE);
							} else {
								Collections.sort(prihodTovaraList, chain);
								refreshListView();
								sort2lvlState = false;
								GoneAll();
								rlPrice.setBackgroundColor(0xFFAEAEAE);
								rlName.setBackgroundColor(0xFFAEAEAE);
							}
							break;
						case ID_SUMMA_HEADER:
							chain = new ComparatorChain();
							chain.addComparator(new CheckLogTovarSummaComparator());
							chain.addComparator(new CheckLogTovarNameComparator());
							if (sort2lvlState == false) {
								Collections.sort(prihodTovaraList,
										Collections.reverseOrder(chain));
								refreshListView();
								sort2lvlState = true;
								GoneAll();
								rlSumma.setBackgroundColor(0xFFAEAEAE);
								rlName.setBackgroundColor(0xFFAEAEAE);
							} else {
								Collections.sort(prihodTovaraList, chain);
								refreshListView();
								sort2lvlState = false;
								GoneAll();
								rlSumma.setBackgroundColor(0xFFAEAEAE);
								rlName.setBackgroundColor(0xFFAEAEAE);
							}
							break;

						default:
							break;
						}
					}

					break;
				// Release of any header forgets the held one, whichever it was.
				case MotionEvent.ACTION_UP:
					currentPressedHeaderId = -1;
					break;
				default:
					break;
				}
			}
			break;

		case R.id.rlSumma:
			if (lv != null) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					// For the sum column the first press sorts ascending and shows the sortdown
					// arrow; the next press reverses the order and shows sortup.
					if (sort1lvlState == false) {
						Collections.sort(prihodTovaraList,
								new CheckLogTovarSummaComparator());
						refreshListView();
						sort1lvlState = true;
						GoneAll();
						rlSumma.setBackgroundColor(0xFFAEAEAE);
						sortSummaImage.setVisibility(View.VISIBLE);
						sortSummaImage.setImageResource(R.drawable.sortdown);
					} else {
						Collections
								.sort(prihodTovaraList,
										Collections
												.reverseOrder(new CheckLogTovarSummaComparator()));
						refreshListView();
						sort1lvlState = false;
						GoneAll();
						rlSumma.setBackgroundColor(0xFFAEAEAE);
						sortSummaImage.setVisibility(View.VISIBLE);
						sortSummaImage.setImageResource(R.drawable.sortup);
					}
					if (currentPressedHeaderId == -1) {
						currentPressedHeaderId = ID_SUMMA_HEADER;
						break;
					} else {
						ComparatorChain chain;
						switch (currentPressedHeaderId) {
						// With Name held, name is the main key and sum breaks ties, e.g. two lines
						// with the same name are ordered by their sums.
						case ID_NAME_HEADER:
							chain = new ComparatorChain();
							chain.addComparator(new CheckLogTovarNameComparator());
							chain.addComparator(new CheckLogTovarSummaComparator());
							if (sort2lvlState == false) {
								Collections.sort(prihodTovaraList,
										Collections.reverseOrder(chain));
								refreshListView();
								sort2lvlState = true;
								GoneAll();
								rlSumma.setBackgroundColor(0xFFAEAEAE);
								rlName.setBackgroundColor(0xFFAEAEAE);
							} else {
								Collections.sort(prihodTovaraList, chain);
								refreshListView();
								sort2lvlState = false;
								GoneAll();
								rlSumma.setBackgroundColor(0xFFAEAEAE);
								rlName.setBackgroundColor(0xFFAEAEAE);
							}
							break;

						case ID_COUNT_HEADER:
							chain = new ComparatorChain();
							chain.addComparator(new CheckLogTovarCountComparator());
							chain.addComparator(new CheckLogTovarSummaComparator());
							if (sort2lvlState == false) {
								Collections.sort(prihodTovaraList,
										Collections.reverseOrder(chain));
								refreshListView();
								sort2lvlState = true;
								GoneAll();
								rlSumma.setBackgroundColor(0xFFAEAEAE);
								rlCount.setBackgroundColor(0xFFAEAEAE);
							} else {
								Collections.sort(prihodTovaraList, chain);
								refreshListView();
								sort2lvlState = false;
								GoneAll();
								rlSumma.setBackgroundColor(0xFFAEAEAE);
								rlCount.setBackgroundColor(0xFFAEAEAE);
							}
							break;

						case ID_PRICE_HEADER:
							chain = new ComparatorChain();
							chain.addComparator(new CheckLogTovarPriceComparator());
							chain.addComparator(new CheckLogTovarSummaComparator());
							if (sort2lvlState == false) {
								Collections.sort(prihodTovaraList,
										Collections.reverseOrder(chain));
								refreshListView();
								sort2lvlState = true;
								GoneAll();
								rlPrice.setBackgroundColor(0xFFAEAEAE);
								rlSumma.setBackgroundColor(0xFFAEAEAE);
							} else {
								Collections.sort(prihodTovaraList, chain);
								refreshListView();
								sort2lvlState = false;
								GoneAll();
								rlPrice.setBackgroundColor(0xFFAEAEAE);
								rlSumma.setBackgroundColor(0xFFAEAEAE);
							}
							break;
						case ID_SUMMA_HEADER:
							break;

						default:
							break;
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					currentPressedHeaderId = -1;
					break;

				default:
					break;
				}
			}
			break;

		case R.id.rlCount:
			if (lv != null) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					// The count column follows the sum pattern: ascending on the first press,
					// descending on the next, and in chains the held header's column is the main
					// key with count second.
					if (sort1lvlState == false) {
						Collections.sort(prihodTovaraList,
								new CheckLogTovarCountComparator());
						refreshListView();
						sort1lvlState = true;
						GoneAll();
						rlCount.setBackgroundColor(0xFFAEAEAE);
						sortCountImage.setVisibility(View.VISIBLE);
						sortCountImage.setImageResource(R.drawable.sortdown);
					} else {
						Collections
								.sort(prihodTovaraList,
										Collections
												.reverseOrder(new CheckLogTovarCountComparator()));
						refreshListView();
						sort1lvlState = false;
						GoneAll();
						rlCount.setBackgroundColor(0xFFAEAEAE);
						sortCountImage.setVisibility(View.VISIBLE);
						sortCountImage.setImageResource(R.drawable.sortup);
					}
					if (currentPressedHeaderId == -1) {
						currentPressedHeaderId = ID_COUNT_HEADER;
						break;
					} else {
						ComparatorChain chain;
						switch (currentPressedHeaderId) {
						case ID_NAME_HEADER:
							chain = new ComparatorChain();
							chain.addComparator(new CheckLogTovarNameComparator());
							chain.addComparator(new CheckLogTovarCountComparator());
							if (sort2lvlState == false) {
								Collections.sort(prihodTovaraList,
										Collections.reverseOrder(chain));
								refreshListView();
								sort2lvlState = true;
								GoneAll();
								rlName.setBackgroundColor(0xFFAEAEAE);
								rlCount.setBackgroundColor(0xFFAEAEAE);
							} else {
								Collections.sort(prihodTovaraList, chain);
								refreshListView();
								sort2lvlState = false;
								GoneAll();
								rlName.setBackgroundColor(0xFFAEAEAE);
								rlCount.setBackgroundColor(0xFFAEAEAE);
							}
							break;

						case ID_COUNT_HEADER:
							break;

						case ID_PRICE_HEADER:
							chain = new ComparatorChain();
							chain.addComparator(new CheckLogTovarPriceComparator());
							chain.addComparator(new CheckLogTovarCountComparator());
							if (sort2lvlState == false) {
								Collections.sort(prihodTovaraList,
										Collections.reverseOrder(chain));
								refreshListView();
								sort2lvlState = true;
								GoneAll();
								rlPrice.setBackgroundColor(0xFFAEAEAE);
								rlCount.setBackgroundColor(0xFFAEAEAE);
							} else {
								Collections.sort(prihodTovaraList, chain);
								refreshListView();
								sort2lvlState = false;
								GoneAll();
								rlPrice.setBackgroundColor(0xFFAEAEAE);
								rlCount.setBackgroundColor(0xFFAEAEAE);
							}
							break;

						case ID_SUMMA_HEADER:
							chain = new ComparatorChain();
							chain.addComparator(new CheckLogTovarSummaComparator());
							chain.addComparator(new CheckLogTovarCountComparator());
							if (sort2lvlState == false) {
								Collections.sort(prihodTovaraList,
										Collections.reverseOrder(chain));
								refreshListView();
								sort2lvlState = true;
								GoneAll();
								rlSumma.setBackgroundColor(0xFFAEAEAE);
								rlCount.setBackgroundColor(0xFFAEAEAE);
							} else {
								Collections.sort(prihodTovaraList, chain);
								refreshListView();
								sort2lvlState = false;
								GoneAll();
								rlSumma.setBackgroundColor(0xFFAEAEAE);
								rlCount.setBackgroundColor(0xFFAEAEAE);
							}
							break;

						default:
							break;
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					currentPressedHeaderId = -1;
					break;

				default:
					break;
				}
			}
			break;

		case R.id.rlPrice:
			if (lv != null) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					// The price column likewise starts ascending; its chains put the held header's
					// column first and price second.
					if (sort1lvlState == false) {
						Collections.sort(prihodTovaraList,
								new CheckLogTovarPriceComparator());
						refreshListView();
						sort1lvlState = true;
						GoneAll();
						rlPrice.setBackgroundColor(0xFFAEAEAE);
						sortPriceImage.setVisibility(View.VISIBLE);
						sortPriceImage.setImageResource(R.drawable.sortdown);						
					} else {
						Collections
								.sort(prihodTovaraList,
										Collections
												.reverseOrder(new CheckLogTovarPriceComparator()));
						refreshListView();
						sort1lvlState = false;
						GoneAll();
						rlPrice.setBackgroundColor(0xFFAEAEAE);
						sortPriceImage.setVisibility(View.VISIBLE);
						sortPriceImage.setImageResource(R.drawable.sortup);
					}
					if (currentPressedHeaderId == -1) {
						currentPressedHeaderId = ID_PRICE_HEADER;
						break;
					} else {
						ComparatorChain chain;
						switch (currentPressedHeaderId) {
						case ID_NAME_HEADER:
							chain = new ComparatorChain();
							chain.addComparator(new CheckLogTovarNameComparator());
							chain.addComparator(new CheckLogTovarPriceComparator());
							if (sort2lvlState == false) {
								Collections.sort(prihodTovaraList,
										Collections.reverseOrder(chain));
								refreshListView();
								sort2lvlState = true;
								GoneAll();
								rlPrice.setBackgroundColor(0xFFAEAEAE);
								rlName.setBackgroundColor(0xFFAEAEAE);
							} else {
								Collections.sort(prihodTovaraList, chain);
								refreshListView();
								sort2lvlState = false;
								GoneAll();
								rlPrice.setBackgroundColor(0xFFAEAEAE);
								rlName.setBackgroundColor(0xFFAEAEAE);
							}
							break;

						case ID_COUNT_HEADER:
							chain = new ComparatorChain();
							chain.addComparator(new CheckLogTovarCountComparator());
							chain.addComparator(new CheckLogTovarPriceComparator());
							if (sort2lvlState == false) {
								Collections.sort(prihodTovaraList,
										Collections.reverseOrder(chain));
								refreshListView();
								sort2lvlState = true;
								GoneAll();
								rlPrice.setBackgroundColor(0xFFAEAEAE);
								rlCount.setBackgroundColor(0xFFAEAEAE);
							} else {
								Collections.sort(prihodTovaraList, chain);
								refreshListView();
								sort2lvlState = false;
								GoneAll();
								rlPrice.setBackgroundColor(0xFFAEAEAE);
								rlCount.setBackgroundColor(0xFFAEAEAE);
							}
							break;

						case ID_PRICE_HEADER:
							break;

						case ID_SUMMA_HEADER:
							chain = new ComparatorChain();
							chain.addComparator(new CheckLogTovarSummaComparator());
							chain.addComparator(new CheckLogTovarPriceComparator());
							if (sort2lvlState == false) {
								Collections.sort(prihodTovaraList,
										Collections.reverseOrder(chain));
								refreshListView();
								sort2lvlState = true;
								GoneAll();
								rlPrice.setBackgroundColor(0xFFAEAEAE);
								rlSumma.setBackgroundColor(0xFFAEAEAE);
							} else {
								Collections.sort(prihodTovaraList, chain);
								refreshListView();
								sort2lvlState = false;
								GoneAll();
								rlPrice.setBackgroundColor(0xFFAEAEAE);
								rlSumma.setBackgroundColor(0xFFAEAEAE);
							}
							break;

						default:
							break;
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					currentPressedHeaderId = -1;
					break;

				default:
					break;
				}
			}
			break;

		default:
			break;
		}
		return true;
	}

	/**
	 * A new adapter over the same, now re-ordered list makes the ListView show the new order; each
	 * sort branch calls this before changing the header look.
	 */
	private void refreshListView() {
		sa = new CheckLogSingleTovarAdapter(getActivity(), prihodTovaraList);
		lv.setAdapter(sa);
	}

	/**
	 * Orders lines by Name, ignoring case by lowercasing both sides with the default locale; a
	 * null Name throws.
	 */
	public class CheckLogTovarNameComparator implements Comparator<CheckTovarData> {
		@Override
		public int compare(CheckTovarData lhs, CheckTovarData rhs) {
			return lhs.Name.toLowerCase().compareTo(
					rhs.Name.toLowerCase().toString());
		}

	}

	/**
	 * Compares Count numerically through Double.compareTo, which places NaN after every other
	 * value and counts -0.0 as below 0.0.
	 */
	public class CheckLogTovarCountComparator implements Comparator<CheckTovarData> {
		@Override
		public int compare(CheckTovarData lhs, CheckTovarData rhs) {
			return Double.valueOf(lhs.Count).compareTo(Double.valueOf(rhs.Count));
		}
	}

	/**
	 * Same numeric ordering, applied to Price.
	 */
	public class CheckLogTovarPriceComparator implements Comparator<CheckTovarData> {
		@Override
		public int compare(CheckTovarData lhs, CheckTovarData rhs) {
			return Double.valueOf(lhs.Price).compareTo(Double.valueOf(rhs.Price));
		}
	}

	/**
	 * Same numeric ordering, applied to Sum.
	 */
	public class CheckLogTovarSummaComparator implements Comparator<CheckTovarData> {
		@Override
		public int compare(CheckTovarData lhs, CheckTovarData rhs) {
			return Double.valueOf(lhs.Sum).compareTo(Double.valueOf(rhs.Sum));
		}
	}
	
}
