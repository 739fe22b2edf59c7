/*
 * Shows the inventory log entries whose date falls between two user-chosen days, loaded from
 * DatabaseConnectorInventoryLog on an AsyncTaskLoader and bound to a ListView through
 * InventoryLogAdapter. onActivityCreated wires the views and sets the initial range to today;
 * onResume and each accepted or rejected date pick call restartLoading, which runs
 * onCreateLoader's background query and then onLoadFinished on the UI thread. inventoryLogDataList
 * is shared by the loader, the adapter, the Excel export, item clicks and the header sorts. TAG
 * doubles as a gate: the background query and the rebinding only run while it equals "CHECK", and
 * onLoadFinished clears it.
 */
package com.norriria.mobilecommerce.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.mobilecommerce.CreateInventoryActivity;
import com.norriria.mobilecommerce.InventoryLogSingleActivity;
import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.adapters.InventoryLogAdapter;
import com.norriria.mobilecommerce.data.InventoryLogData;
import com.norriria.mobilecommerce.db.DatabaseConnectorInventoryLog;
import com.norriria.mobilecommerce.helper.ExcelHelper;
import com.norriria.mobilecommerce.helper.TopRightMenuHelper;
import com.norriria.mobilecommerce.helper.Utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.apache.commons.collections.comparators.ComparatorChain;
import org.joda.time.DateTime;

/**
 * Also its own touch listener for the three column headers, so one onTouch drives every sort.
 */
public class InventoryLogFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<Void>, OnTouchListener {

	// Инициализация связанных переменных
	ArrayList<InventoryLogData> inventoryLogDataList = null;
	ListView listView = null;
	InventoryLogAdapter adapter = null;

	ImageButton ibAddInventory = null;
	ImageButton ibIcon = null;
	ImageButton ibExcel = null;

	private static final int ID_DATE_HEADER = 1;
	private static final int ID_COUNT_HEADER = 2;
	private static final int ID_DEVIATION_HEADER = 3;

	ImageView sortDateImage = null;
	ImageView sortCountImage = null;
	ImageView sortDeviationImage = null;

	RelativeLayout header = null;
	RelativeLayout rlDate = null;
	RelativeLayout rlCount = null;
	RelativeLayout rlDeviation = null;

	/**
	 * Header held down right now (one of the ID_*_HEADER values) or -1 when none is; a press on a
	 * second header while this is set triggers a two-key sort.
	 */
	private int currentPressedHeaderId = -1;

	private static final int ID_SETTING = 1;
	private static final int ID_EXIT = 2;

	/**
	 * Direction toggles shared by all headers: sort1lvlState flips on every single-header press
	 * whichever header it is, and sort2lvlState flips on every two-header sort.
	 */
	private boolean sort1lvlState = false;
	private boolean sort2lvlState = false;

	/**
	 * Chosen range as shown in the date labels; the "to" value holds the end of the day until the
	 * dialog replaces it with the picked day's midnight.
	 */
	Date datePickFrom = new Date();
	Date datePickTo = new Date();

	DatePicker datePicker = null;

	/**
	 * Seed the date picker with the day last chosen in each dialog.
	 */
	Calendar selectedCalendarDateFrom = Calendar.getInstance();
	Calendar selectedCalendarDateTo = Calendar.getInstance();

	ImageButton ibtnDateFrom = null;
	ImageButton ibtnDateTo = null;
	ImageButton btnBetween = null;

	TextView tvDateFrom = null;
	TextView tvDateTo = null;

	int selectedLinePosition = -1;
	/**
	 * Date text of the highlighted row, used by verifyAfterSort to find that row again after the
	 * list is reordered.
	 */
	String selectedItemDate = "";

	/**
	 * Query bounds in epoch milliseconds, cut to whole seconds; dateTo is also handed to the Excel
	 * export.
	 */
	long dateFrom = 0;
	long dateTo = 0;

	/**
	 * Used as the log tag and as the load gate: only the value "CHECK" lets the loader query and
	 * onLoadFinished rebind the list.
	 */
	private String TAG = "Test";
	private static final int ID_LOADER = 0;

	ProgressBar progressBar = null;

	// Определим, первый ли это запуск или же это пересоздание фрагамента
	boolean mFirstRun = true;

	/**
	 * Reloads every time the fragment resumes, so entries added in CreateInventoryActivity appear
	 * on return, and rewrites both date labels from string resources.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Must be set before the restart, otherwise loadInBackground skips the query.
		TAG = "CHECK";

		restartLoading();

		tvDateFrom.setText(getString(R.string.from) + " "
				+ Utils.toDate(datePickFrom));
		tvDateTo.setText(getString(R.string.to) + " "
				+ Utils.toDate(datePickTo));
	}

	/**
	 * Finds every view in the host activity's layout, attaches the click and touch listeners and,
	 * on first run only, sets the date range to the current day.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Устанавливаем, чтобы фрагмент не уничтожался при перевороте
		setRetainInstance(true);

		progressBar = (ProgressBar) getActivity()
				.findViewById(R.id.pbLoading);
		progressBar.setVisibility(View.GONE);

		ibExcel = (ImageButton) getActivity().findViewById(
				R.id.ibExcel);
		// Exports the list in its current order; an empty list only shows a toast, and a false
		// return from saveInventoryLogFile shows the save error.
		ibExcel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (inventoryLogDataList.size() > 0) {

					if (!ExcelHelper.saveInventoryLogFile(getActivity(),
							inventoryLogDataList, dateTo)) {
						Toast toast = Toast.makeText(getActivity(),
								getString(R.string.error_save),
								Toast.LENGTH_LONG);
						// Places the toast at the bottom, offset 25 px horizontally and 100 px
						// vertically.
						toast.setGravity(Gravity.BOTTOM, 25, 100);
						toast.show();
					}
				} else {
					Toast toast = Toast.makeText(getActivity(),
							getString(R.string.table_is_empty),
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.BOTTOM, 25, 100);
					toast.show();
				}
			}
		});

		ibAddInventory = (ImageButton) getActivity().findViewById(
				R.id.ibtnAddInventory);
		ibAddInventory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						CreateInventoryActivity.class);
				startActivity(intent);
			}
		});

		ibIcon = (ImageButton) getActivity().findViewById(R.id.ibIcon);
		ibIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the host activity, not just this fragment.
				getActivity().finish();
			}
		});


		// top-right menu setup
		TopRightMenuHelper.buildInventoryLogMenu(getActivity(), getActivity().findViewById(R.id.ibSettings));

		sortDateImage = (ImageView) getActivity().findViewById(
				R.id.sortDateImage);
		sortCountImage = (ImageView) getActivity().findViewById(
				R.id.sortCountImage);
		sortDeviationImage = (ImageView) getActivity().findViewById(
				R.id.sortDeviationImage);
		header = (RelativeLayout) getActivity().findViewById(R.id.header);
		rlDate = (RelativeLayout) getActivity().findViewById(
				R.id.rlDate);
		// Each header uses onTouch rather than a click listener so that ACTION_DOWN and ACTION_UP
		// can be tracked separately for the held-header logic.
		rlDate.setOnTouchListener(this);
		rlCount = (RelativeLayout) getActivity().findViewById(
				R.id.rlCount);
		rlCount.setOnTouchListener(this);

		rlDeviation = (RelativeLayout) getActivity().findViewById(
				R.id.rlDeviation);
		rlDeviation.setOnTouchListener(this);

		listView = (ListView) getActivity().findViewById(R.id.listProducts);
		// The position indexes inventoryLogDataList directly, which lines up with the rows because
		// the adapter is rebuilt over that same list after every load and sort.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> avParent, View view,
					int position, long id) {
				Intent intent = new Intent(view.getContext(),
						InventoryLogSingleActivity.class);
				intent.putExtra("inventory_id",
						inventoryLogDataList.get(position).id);
				startActivity(intent);
			}
		});

		tvDateFrom = (TextView) getActivity().findViewById(
				R.id.tvDateFrom);
		tvDateTo = (TextView) getActivity().findViewById(
				R.id.tvDateTo);
		ibtnDateFrom = (ImageButton) getActivity().findViewById(
				R.id.ibDateFrom);
		ibtnDateTo = (ImageButton) getActivity().findViewById(
				R.id.ibDateTo);

		// The icon and the text of each date open the same dialog; false edits the start date,
		// true the end date.
		ibtnDateFrom.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowDateDialog(false);
			}
		});

		tvDateFrom.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowDateDialog(false);
			}
		});

		ibtnDateTo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowDateDialog(true);
			}
		});

		tvDateTo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowDateDialog(true);
			}
		});

		// First run takes today's start and end of day; the labels set here are replaced by
		// onResume, which runs afterwards.
		if (mFirstRun) {
			mFirstRun = false;
			datePickFrom = Utils.getDateBeginDay(Utils.currentDate());
			datePickTo = Utils.getDateEndDay(Utils.currentDate());
			// Integer division then multiplication drops the milliseconds, e.g. 12345678 becomes
			// 12345000.
			dateFrom = datePickFrom.getTime() / 1000 * 1000;
			dateTo = datePickTo.getTime() / 1000 * 1000;
			tvDateTo.setText("по " + Utils.toDate(datePickTo));
			tvDateFrom.setText("с " + Utils.toDate(datePickFrom));
		} else {
			// After recreation an empty retained list is rebound to the new ListView and the
			// header is hidden; a non-empty list is rebound when the reload started in onResume
			// finishes.
			if (inventoryLogDataList.isEmpty()) {
				adapter = new InventoryLogAdapter(getActivity(),
						inventoryLogDataList);
				listView.setAdapter(adapter);
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						header.setVisibility(View.GONE);
					}
				});
			}
		}

		// Reattaches this fragment as the callbacks of a loader that already exists; when none
		// exists nothing starts here, since onResume starts one.
		LoaderManager loaderManager = getLoaderManager();
		Loader<Void> loader = loaderManager.getLoader(ID_LOADER);

		if (loader != null) {
			loaderManager.initLoader(ID_LOADER, null, this);
		}

	}


	/**
	 * Builds a date picker dialog for one end of the range; isTo selects which calendar seeds the
	 * picker, which date is updated and which label changes.
	 */
	private void ShowDateDialog(final boolean isTo) {
		final Dialog dialog = new Dialog(getActivity(), R.style.cust_dialog);
		dialog.setContentView(R.layout.datepicktask);
		dialog.setCanceledOnTouchOutside(true);
		if (isTo) {
			dialog.setTitle(getString(R.string.select_date_to));
		} else {
			dialog.setTitle(getString(R.string.select_date_from));
		}
		datePicker = (DatePicker) dialog.findViewById(R.id.datePicker1);
		if (isTo) {
			datePicker.init(selectedCalendarDateTo.get(Calendar.YEAR),
					selectedCalendarDateTo.get(Calendar.MONTH),
					selectedCalendarDateTo.get(Calendar.DAY_OF_MONTH),
					new OnDateChangedListener() {
						@Override
						public void onDateChanged(DatePicker datePicker,
								int year, int month, int day) {
						}
					});
		} else {
			datePicker.init(selectedCalendarDateFrom.get(Calendar.YEAR),
					selectedCalendarDateFrom.get(Calendar.MONTH),
					selectedCalendarDateFrom.get(Calendar.DAY_OF_MONTH),
					new OnDateChangedListener() {
						@Override
						public void onDateChanged(DatePicker datePicker,
								int year, int month, int day) {
						}
					});
		}
		Button btnSelect = (Button) dialog.findViewById(R.id.btnSelect);
		// On select the picked day is stored in the calendar, checked against the other end of the
		// range, and the list is reloaded.
		btnSelect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				datePicker.clearFocus();
				if (isTo) {
					selectedCalendarDateTo.set(datePicker.getYear(),
							datePicker.getMonth(), datePicker.getDayOfMonth());
				} else {
					selectedCalendarDateFrom.set(datePicker.getYear(),
							datePicker.getMonth(), datePicker.getDayOfMonth());
				}

				// DatePicker months start at 0, so month index 2 becomes "3"; SimpleDateFormat
				// accepts the single digit for MM when parsing this string.
				String dateTemp = String.valueOf(datePicker.getYear()) + "-"
						+ String.valueOf(datePicker.getMonth() + 1) + "-"
						+ String.valueOf(datePicker.getDayOfMonth());
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				DateFormat df = SimpleDateFormat.getDateTimeInstance();

				try {
					if (isTo) {
						// The picked day parses to midnight, so picking the same day as the start
						// date is allowed because equality is not rejected.
						if (datePickFrom.getTime() > sdf.parse(dateTemp)
								.getTime()) {
							// Если дата 2 меньше даты 1, выводим ошибку
							Toast.makeText(
									getActivity(),
									getString(R.string.date_to_smaller_than_date_from),
									Toast.LENGTH_SHORT).show();
						} else {
							datePickTo = sdf.parse(dateTemp);
							tvDateTo.setText("по "
									+ df.format(datePickTo).replace(
											" 0:00:00", ""));

						}

					} else {
						// datePickTo keeps its end-of-day time until replaced, so a start date on
						// the same day passes this check.
						if (datePickTo.getTime() < sdf.parse(dateTemp)
								.getTime()) {
							// Если дата 1 больше даты 2, выводим ошибку.
							Toast.makeText(
									getActivity(),
									getString(R.string.date_from_bigger_than_date_to),
									Toast.LENGTH_SHORT).show();
						} else {
							datePickFrom = sdf.parse(dateTemp);
							tvDateFrom.setText("с "
									+ df.format(datePickFrom).replace(
											" 0:00:00", ""));
						}
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Recomputed whether or not the pick was accepted, so a rejected pick reloads the
				// unchanged range; the end bound is widened to the end of the picked day.
				dateFrom = (Utils.getDateBeginDay(datePickFrom).getTime() / 1000) * 1000;
				dateTo = (Utils.getDateEndDay(datePickTo).getTime() / 1000) * 1000;

				TAG = "CHECK";
				restartLoading();

				dialog.dismiss();
			}
		});
		// Copies the dialog window's attributes and widens them to full width; they are applied
		// after show() so they take effect on the live window.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.show();
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * initLoader reuses an existing loader with ID_LOADER, creating one through onCreateLoader
	 * only when none exists.
	 */
	protected void startLoading() {
		progressBar.setVisibility(View.VISIBLE);
		getLoaderManager().initLoader(ID_LOADER, null, this);
	}

	/**
	 * restartLoading discards any running loader and builds a fresh one through onCreateLoader, so
	 * the latest dateFrom and dateTo are used.
	 */
	protected void restartLoading() {
		progressBar.setVisibility(View.VISIBLE);
		Log.d(TAG, "restartLoading(): re-starting loader");
		getLoaderManager().restartLoader(ID_LOADER, null, this);
	}

	/**
	 * Creates a loader that reads the rows in the background and writes them into
	 * inventoryLogDataList; it returns nothing, onLoadFinished reads the field.
	 */
	@Override
	public Loader<Void> onCreateLoader(int id, Bundle args) {
		AsyncTaskLoader<Void> loader = new AsyncTaskLoader<Void>(getActivity()) {
			@Override
			public Void loadInBackground() {

				// Without the "CHECK" gate the loader finishes with no query and the list is left
				// as it was.
				if (TAG.equals("CHECK")) {

					// A new list is built on the background thread and put in place of
					// inventoryLogDataList only once complete; onLoadFinished hands it to a new
					// adapter.
					ArrayList<InventoryLogData> list = new ArrayList<InventoryLogData>();
					DatabaseConnectorInventoryLog databaseConnectorInventoryLog = new DatabaseConnectorInventoryLog();
					Cursor cursor = databaseConnectorInventoryLog
							.getBetweenDate(dateFrom, dateTo);
					// A cursor with no rows skips the loop and yields an empty list, which hides
					// the header.
					final int iCount = cursor.getCount();
					cursor.moveToFirst();
					for (int i = 0; i < iCount; i++) {
						InventoryLogData row = new InventoryLogData();
						row.id = cursor.getString(cursor
								.getColumnIndexOrThrow("_id"));
						row.sklad = cursor
								.getString(cursor
										.getColumnIndexOrThrow("inventorylog_sklad"));
						// Count and deviation are read as text and parsed, so a non-numeric value
						// throws NumberFormatException on the loader thread and a null one throws
						// NullPointerException.
						row.count = Double.valueOf(cursor.getString(cursor
								.getColumnIndexOrThrow("inventorylog_count")));
						row.deviation = Double.valueOf(cursor
								.getString(cursor
										.getColumnIndexOrThrow("inventorylog_deviation")));
						// The date column holds epoch milliseconds, wrapped in a Joda DateTime.
						row.date = new DateTime(
								cursor.getLong(cursor
										.getColumnIndexOrThrow("inventorylog_date")));
						row.uid = cursor
								.getString(cursor
										.getColumnIndexOrThrow("inventorylog_uid"));
						list.add(row);
						cursor.moveToNext();
					}
					cursor.close();
					inventoryLogDataList = list;

					if (inventoryLogDataList.isEmpty()) {
						// This runs on the loader's worker thread, so the header visibility change
						// is posted to the UI thread.
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								header.setVisibility(View.GONE);
							}
						});
					} else {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								header.setVisibility(View.VISIBLE);
							}
						});
					}
				}

				return null;
			}
		};
		// AsyncTaskLoader does not start work on its own when the LoaderManager starts it, so
		// forceLoad begins the background load immediately.
		loader.forceLoad();
		return loader;
	}

	/**
	 * Runs on the UI thread after loadInBackground and binds the new list through a fresh adapter;
	 * the progress bar is hidden even when the gate was closed.
	 */
	@Override
	public void onLoadFinished(Loader<Void> loader, Void products) {

		if (TAG.equals("CHECK")) {
			adapter = new InventoryLogAdapter(getActivity(),
					inventoryLogDataList);
			listView.setAdapter(adapter);

			// When the host intent carries a non-empty "inventory_id", the last row is highlighted
			// and scrolled to, and its date is stored for verifyAfterSort; a missing extra makes
			// getStringExtra return null and the resulting exception is swallowed by the empty
			// catch.
			try {
				if (!getActivity().getIntent().getStringExtra("inventory_id")
						.equals("")) {
					adapter.setPositionOfSelectedItem(inventoryLogDataList
							.size() - 1);
					// Selection is posted so it runs after the ListView has laid out the new
					// adapter's rows.
					listView.post(new Runnable() {
						@Override
						public void run() {
							listView.setSelection(inventoryLogDataList.size() - 1);
						}
					});
					listView.setAdapter(adapter);
					selectedItemDate = inventoryLogDataList
							.get(inventoryLogDataList.size() - 1).date
							.toString();
				}
			} catch (Exception e) {
			}

			// Closes the gate so a later load that does not first set "CHECK" leaves the list
			// untouched.
			TAG = "";

		}
		progressBar.setVisibility(View.GONE);
		Log.d(TAG, "onLoadFinished(): done loading!");
	}

	@Override
	public void onLoaderReset(Loader<Void> loader) {
	}

	/**
	 * Finds the highlighted row by comparing each row's date text with selectedItemDate and
	 * re-marks it; when several rows share that text, each is marked in turn and the last one
	 * wins.
	 */
	private void verifyAfterSort() {
		if (!inventoryLogDataList.isEmpty()) {
			for (int i = 0; i < inventoryLogDataList.size(); i++) {
				if (inventoryLogDataList.get(i).date.toString().equals(
						selectedItemDate)) {
					adapter.setPositionOfSelectedItem(i);
					final int position = i;
					listView.post(new Runnable() {
						@Override
						public void run() {
							listView.setSelection(position);
						}
					});
					listView.setAdapter(adapter);
				}
			}
		}
	}

	/**
	 * Resets all headers: hides the three arrows and sets each background to colour 0, which is
	 * fully transparent.
	 */
	private void GoneAll() {
		sortDateImage.setVisibility(View.GONE);
		sortCountImage.setVisibility(View.GONE);
		sortDeviationImage.setVisibility(View.GONE);

		rlDate.setBackgroundColor(0);
		rlCount.setBackgroundColor(0);
		rlDeviation.setBackgroundColor(0);
	}

	/**
	 * On ACTION_DOWN sorts by the touched column, flipping direction each press; if another header
	 * is still held, it then sorts again by the held column first and the touched one as
	 * tie-breaker. ACTION_UP clears the held header.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.rlDate:
			if (listView != null) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					// сортировка по возрастанию-убыванию
					if (!sort1lvlState) {
						Collections.sort(inventoryLogDataList,
								Collections.reverseOrder(new InventoryLogDateComparator()));
						refreshListView();
						sort1lvlState = true;

						GoneAll();
						rlDate.setBackgroundColor(0xFFAEAEAE);
						sortDateImage.setVisibility(View.VISIBLE);
						sortDateImage.setImageResource(R.drawable.sortdown);
					} else {
						Collections.sort(inventoryLogDataList,
								new InventoryLogDateComparator());
						refreshListView();
						sort1lvlState = false;

						GoneAll();
						rlDate.setBackgroundColor(0xFFAEAEAE);
						sortDateImage.setVisibility(View.VISIBLE);
						sortDateImage.setImageResource(R.drawable.sortup);
					}

					// Another header is held: re-sort by its column, then by date, and highlight
					// both headers without arrows; reverseOrder reverses both keys together.
					if (!(currentPressedHeaderId == -1)) {
						switch (currentPressedHeaderId) {
						case ID_COUNT_HEADER:
							ComparatorChain commomComparator = new ComparatorChain();
							commomComparator
									.addComparator(new InventoryLogCountComparator());
							commomComparator
									.addComparator(new InventoryLogDateComparator());

							if (!sort2lvlState) {
								Collections.sort(inventoryLogDataList,
										Collections.reverseOrder(commomComparator));
								refreshListView();
								sort2lvlState = true;

								GoneAll();
								rlCount.setBackgroundColor(0xFFAEAEAE);
								rlDate.setBackgroundColor(0xFFAEAEAE);
							} else {
								Collections.sort(inventoryLogDataList,
										commomComparator);
								refreshListView();
								sort2lvlState = false;

								GoneAll();
								rlCount.setBackgroundColor(0xFFAEAEAE);
								rlDate.setBackgroundColor(0xFFAEAEAE);
							}
							break;
						case ID_DEVIATION_HEADER:
							ComparatorChain commomComparator_1 = new ComparatorChain();
							commomComparator_1
									.addComparator(new InventoryLogDeviationComparator());
							commomComparator_1
									.addComparator(new InventoryLogDateComparator());

							if (!sort2lvlState) {
								Collections.sort(inventoryLogDataList,
										Collections.reverseOrder(commomComparator_1));
								refreshListView();
								sort2lvlState = true;

								GoneAll();
								rlDeviation.setBackgroundColor(0xFFAEAEAE);
								rlDate.setBackgroundColor(0xFFAEAEAE);
							} else {
								Collections.sort(inventoryLogDataList,
										commomComparator_1);
								refreshListView();
								sort2lvlState = false;

								GoneAll();
								rlDeviation.setBackgroundColor(0xFFAEAEAE);
								rlDate.setBackgroundColor(0xFFAEAEAE);
							}
							break;
						}
					} else {
						// No header held, so this one becomes the held header until its ACTION_UP.
						currentPressedHeaderId = ID_DATE_HEADER;
					}
					break;
				case MotionEvent.ACTION_UP:
					currentPressedHeaderId = -1;
					break;
				}
			}
			break;
		case R.id.rlCount:
			if (listView != null) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					// Count sorts ascending when sort1lvlState is false, the opposite direction to
					// the date header's first branch.
					if (!sort1lvlState) {
						Collections.sort(inventoryLogDataList,
								new InventoryLogCountComparator());
						refreshListView();
						sort1lvlState = true;

						GoneAll();
						rlCount.setBackgroundColor(0xFFAEAEAE);

						sortCountImage.setVisibility(View.VISIBLE);
						sortCountImage.setImageResource(R.drawable.sortdown);
					} else {
						Collections.sort(inventoryLogDataList,
								Collections.reverseOrder(new InventoryLogCountComparator()));
						refreshListView();
						sort1lvlState = false;

						GoneAll();
						rlCount.setBackgroundColor(0xFFAEAEAE);

						sortCountImage.setVisibility(View.VISIBLE);
						sortCountImage.setImageResource(R.drawable.sortup);
					}

					if (!(currentPressedHeaderId == -1)) {
						switch (currentPressedHeaderId) {
						// Held date header: order by date, then by count for equal dates.
						case ID_DATE_HEADER:
							ComparatorChain commomComparator = new ComparatorChain();
							commomComparator
									.addComparator(new InventoryLogDateComparator());
							commomComparator
									.addComparator(new InventoryLogCountComparator());

							if (!sort2lvlState) {
								Collections.sort(inventoryLogDataList,
										Collections.reverseOrder(commomComparator));
								refreshListView();
								sort2lvlState = true;

								GoneAll();
								rlDate.setBackgroundColor(0xFFAEAEAE);
								rlCount.setBackgroundColor(0xFFAEAEAE);
							} else {
								Collections.sort(inventoryLogDataList,
										commomComparator);
								refreshListView();
								sort2lvlState = false;

								GoneAll();
								rlDate.setBackgroundColor(0xFFAEAEAE);
								rlCount.setBackgroundColor(0xFFAEAEAE);
							}

							break;
						// Held deviation header: order by deviation, then by count for equal
						// deviations.
						case ID_DEVIATION_HEADER:
							ComparatorChain commomComparator_1 = new ComparatorChain();
							commomComparator_1
									.addComparator(new InventoryLogDeviationComparator());
							commomComparator_1
									.addComparator(new InventoryLogCountComparator());

							if (!sort2lvlState) {
								Collections.sort(inventoryLogDataList,
										Collections.reverseOrder(commomComparator_1));
								refreshListView();
								sort2lvlState = true;

								GoneAll();
								rlDeviation.setBackgroundColor(0xFFAEAEAE);
								rlCount.setBackgroundColor(0xFFAEAEAE);
							} else {
								Collections.sort(inventoryLogDataList,
										commomComparator_1);
								refreshListView();
								sort2lvlState = false;

								GoneAll();
								rlDeviation.setBackgroundColor(0xFFAEAEAE);
								rlCount.setBackgroundColor(0xFFAEAEAE);
							}
							break;
						}
					} else {
						currentPressedHeaderId = ID_COUNT_HEADER;
					}

					break;
				case MotionEvent.ACTION_UP:
					currentPressedHeaderId = -1;
					break;
				}
			}
			break;
		case R.id.rlDeviation:
			if (listView != null) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					// Deviation sorts ascending when sort1lvlState is false, as count does.
					if (!sort1lvlState) {
						Collections.sort(inventoryLogDataList,
								new InventoryLogDeviationComparator());
						refreshListView();
						sort1lvlState = true;

						GoneAll();
						rlDeviation.setBackgroundColor(0xFFAEAEAE);

						sortDeviationImage.setVisibility(View.VISIBLE);
						sortDeviationImage
								.setImageResource(R.drawable.sortdown);
					} else {
						Collections.sort(inventoryLogDataList,
								Collections.reverseOrder(new InventoryLogDeviationComparator()));
						refreshListView();
						sort1lvlState = false;

						GoneAll();
						rlDeviation.setBackgroundColor(0xFFAEAEAE);

						sortDeviationImage.setVisibility(View.VISIBLE);
						sortDeviationImage.setImageResource(R.drawable.sortup);
					}

					if (!(currentPressedHeaderId == -1)) {
						switch (currentPressedHeaderId) {
						// Held date header: order by date, then by deviation for equal dates.
						case ID_DATE_HEADER:
							ComparatorChain commomComparator = new ComparatorChain();
							commomComparator
									.addComparator(new InventoryLogDateComparator());
							commomComparator
									.addComparator(new InventoryLogDeviationComparator());

							if (!sort2lvlState) {
								Collections.sort(inventoryLogDataList,
										Collections.reverseOrder(commomComparator));
								refreshListView();
								sort2lvlState = true;

								GoneAll();
								rlDeviation.setBackgroundColor(0xFFAEAEAE);
								rlDate.setBackgroundColor(0xFFAEAEAE);
							} else {
								Collections.sort(inventoryLogDataList,
										commomComparator);
								refreshListView();
								sort2lvlState = false;

								GoneAll();
								rlDeviation.setBackgroundColor(0xFFAEAEAE);
								rlDate.setBackgroundColor(0xFFAEAEAE);
							}
							break;
						// Held count header: order by count, then by deviation for equal counts.
						case ID_COUNT_HEADER:
							ComparatorChain commomComparator_1 = new ComparatorChain();
							commomComparator_1
									.addComparator(new InventoryLogCountComparator());
							commomComparator_1
									.addComparator(new InventoryLogDeviationComparator());

							if (!sort2lvlState) {
								Collections.sort(inventoryLogDataList,
										Collections.reverseOrder(commomComparator_1));
								refreshListView();
								sort2lvlState = true;

								GoneAll();
								rlDeviation.setBackgroundColor(0xFFAEAEAE);
								rlCount.setBackgroundColor(0xFFAEAEAE);
							} else {
								Collections.sort(inventoryLogDataList,
										commomComparator_1);
								refreshListView();
								sort2lvlState = false;

								GoneAll();
								rlDeviation.setBackgroundColor(0xFFAEAEAE);
								rlCount.setBackgroundColor(0xFFAEAEAE);
							}

							break;
						}
					} else {
						currentPressedHeaderId = ID_DEVIATION_HEADER;
					}
					break;
				case MotionEvent.ACTION_UP:
					currentPressedHeaderId = -1;
					break;
				}
			}
			break;
		}

		// Consuming every event keeps later events, including ACTION_UP, coming to this listener.
		return true;
	}

	/**
	 * Orders rows by the text of their Joda DateTime, whose ISO form sorts in time order when the
	 * rows share the same zone offset.
	 */
	public class InventoryLogDateComparator implements Comparator<InventoryLogData> {
		@Override
		public int compare(InventoryLogData first, InventoryLogData second) {
			return first.date.toString().compareTo(second.date.toString());
		}
	}

	/**
	 * Numeric order of count via Double.compareTo, which puts NaN after every other value and -0.0
	 * before 0.0.
	 */
	public class InventoryLogCountComparator implements Comparator<InventoryLogData> {

		@Override
		public int compare(InventoryLogData first, InventoryLogData second) {
			return (Double.valueOf(first.count))
					.compareTo(Double.valueOf(second.count));
		}
	}

	/**
	 * Numeric order of deviation, with the same Double.compareTo rules as the count comparator.
	 */
	public class InventoryLogDeviationComparator implements
			Comparator<InventoryLogData> {

		@Override
		public int compare(InventoryLogData first, InventoryLogData second) {
			return (Double.valueOf(first.deviation))
					.compareTo(Double.valueOf(second.deviation));
		}
	}

	/**
	 * Rebinds the freshly sorted list and then restores the highlight, since sorting moves the
	 * highlighted row to a new position.
	 */
	private void refreshListView() {
		adapter = new InventoryLogAdapter(getActivity(), inventoryLogDataList);
		listView.setAdapter(adapter);
		verifyAfterSort();
	}

}
