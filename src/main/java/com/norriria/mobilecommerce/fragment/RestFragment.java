/*
 * Shows a day-by-day cash movement report for a chosen date range in a list and can export it to a
 * spreadsheet file. The date dialogs change the from/to bounds and restart loader 0, whose
 * background task queries the local database once per day and builds one MovedCashData row per
 * day. The string field TAG works as a flag: only while it holds "CHECK" does the loader compute
 * rows and onLoadFinished install a new adapter. A horizontal progress dialog counts processed
 * days, and because the instance is retained, the list, dates and progress survive activity
 * recreation.
 */
package com.norriria.mobilecommerce.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.adapters.RestAdapter;
import com.norriria.mobilecommerce.data.MovedCashData;
import com.norriria.mobilecommerce.db.DBHelper;
import com.norriria.mobilecommerce.helper.ExcelHelper;
import com.norriria.mobilecommerce.helper.TopRightMenuHelper;
import com.norriria.mobilecommerce.helper.Utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class RestFragment extends Fragment implements	LoaderManager.LoaderCallbacks<Void> {
	ProgressDialog pdialog = null;
	/**
	 * Last day index reported by the loader, so onResume can rebuild the progress dialog at the
	 * same position.
	 */
	private int progress = 0;
	ArrayList<MovedCashData> movedCashList = null;
	ListView lv = null;
	RestAdapter sa = null;
	Date datePickFrom = new Date();
	Date datePickTo = new Date();
	DatePicker dp = null;
	Calendar selectedCalendarDateFrom = Calendar.getInstance();
	Calendar selectedCalendarDateTo = Calendar.getInstance();
	ImageButton icon = null;
	ImageButton ibtnDateFrom = null;
	ImageButton ibtnDateTo = null;
	ImageButton btnExcel = null;
	TextView tvDateFrom = null;
	TextView tvDateTo = null;
	/**
	 * Range bounds in epoch milliseconds, truncated to whole seconds; the SQL, the day loop and
	 * the progress maximum all use them.
	 */
	long dateFrom = 0;
	long dateTo = 0;
	double sum = 0;
	/**
	 * Set to "CHECK" to request a fresh computation; onLoadFinished clears it once the rows are
	 * shown.
	 */
	private String TAG = "Test";
	ProgressBar pbL = null;
	/**
	 * The instance is retained, so the default range and the empty list are set up only on the
	 * first onActivityCreated.
	 */
	boolean mFirstRun = true;
	private String exeption="";

	@Override
	public void onResume() {
		super.onResume();
		Log.v("TEST", "onResume");
		// An empty list triggers a new load; otherwise the retained rows get a new adapter bound
		// to the current activity's list view.
		if (movedCashList.isEmpty()) {
			TAG = "CHECK";
			restartLoading();
		} else {
			sa = new RestAdapter(getActivity(), movedCashList);
			lv.setAdapter(sa);
		}
		tvDateFrom.setText("с " + Utils.toDate(datePickFrom));
		tvDateTo.setText("по " + Utils.toDate(datePickTo));
		// A non-null pdialog means a load was still running when the fragment paused, so the
		// dialog is rebuilt at the saved progress.
		if (pdialog != null)
			createProgressDialog(progress);

	}

	@Override
	public void onPause() {
		super.onPause();
		// The dialog belongs to the current activity; onResume rebuilds it while pdialog is set.
		if (pdialog != null && pdialog.isShowing())
			pdialog.dismiss();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Retaining keeps the fields across recreation, which is why the defaults below are
		// guarded by mFirstRun.
		setRetainInstance(true);
		Log.v("TEST", "onActivityCreated");
		pbL = (ProgressBar) getActivity().findViewById(R.id.pbLoading);
		pbL.setVisibility(View.GONE);
		icon = (ImageButton) getActivity().findViewById(R.id.ibIcon);
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		TopRightMenuHelper.buildReportCashMovements(getActivity(), getActivity().findViewById(R.id.ibSettings));
		tvDateFrom = (TextView) getActivity().findViewById(R.id.tvDateFrom);
		tvDateTo = (TextView) getActivity().findViewById(R.id.tvDateTo);
		ibtnDateFrom = (ImageButton) getActivity().findViewById(
				R.id.ibDateFrom);
		ibtnDateTo = (ImageButton) getActivity().findViewById(R.id.ibDateTo);
		btnExcel = (ImageButton) getActivity().findViewById(R.id.btnShow);
		btnExcel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Export runs only when rows exist; a false result from saveRestFile shows an
				// error toast instead.
				if (movedCashList.size() > 0) {
					if (!ExcelHelper.saveRestFile(getActivity(), movedCashList,
							dateFrom, dateTo)) {
						Toast toast6 = Toast.makeText(getActivity(),
								getString(R.string.error_save), Toast.LENGTH_LONG);
						toast6.setGravity(Gravity.BOTTOM, 25, 100);
						toast6.show();
					}
				} else {
					Toast toast6 = Toast.makeText(getActivity(),
							getString(R.string.table_is_empty), Toast.LENGTH_LONG);
					toast6.setGravity(Gravity.BOTTOM, 25, 100);
					toast6.show();
				}

			}
		});

		ibtnDateFrom.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShowDateDialog(false);
			}
		});

		tvDateFrom.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShowDateDialog(false);
			}
		});

		ibtnDateTo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShowDateDialog(true);
			}
		});

		tvDateTo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShowDateDialog(true);
			}
		});

		lv = (ListView) getActivity().findViewById(R.id.listProducts);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				sa.notifyDataSetChanged();
			}
		});
		if (mFirstRun) {
			mFirstRun = false;
			datePickFrom = Utils.getDateBeginDay(Utils.currentDate());
			datePickTo = Utils.getDateEndDay(Utils.currentDate());
			// Dividing and multiplying by 1000 drops the milliseconds, e.g. 1234567 becomes
			// 1234000, so an end-of-day time ending in .999 ends in .000.
			dateFrom = (datePickFrom.getTime() / 1000) * 1000;
			dateTo = (datePickTo.getTime() / 1000) * 1000;
			tvDateTo.setText(getString(R.string.to) + " "
					+ Utils.toDate(datePickTo));
			tvDateFrom.setText(getString(R.string.from) + " "
					+ Utils.toDate(datePickFrom));
			movedCashList = new ArrayList<>();
		}

		LoaderManager lm = getLoaderManager();
		// Reattaches only to a loader that already exists after recreation, so its callbacks reach
		// this instance; a first load is started from onResume.
		if (lm.<Cursor> getLoader(0) != null) {
			lm.initLoader(0, null, this);
		}
	}

	/**
	 * isTo picks which bound the dialog edits; the picker opens on the last date chosen for that
	 * bound.
	 */
	private void ShowDateDialog(final boolean isTo) {
		final Dialog dialog = new Dialog(getActivity(), R.style.cust_dialog);
		dialog.setContentView(R.layout.datepicktask);
		dialog.setCanceledOnTouchOutside(true);
		if (isTo)
			dialog.setTitle(getString(R.string.select_date_to));
		else
			dialog.setTitle(getString(R.string.select_date_from));
		dp = (DatePicker) dialog.findViewById(R.id.datePicker1);
		if (isTo)
			dp.init(selectedCalendarDateTo.get(Calendar.YEAR),
					selectedCalendarDateTo.get(Calendar.MONTH),
					selectedCalendarDateTo.get(Calendar.DATE),
					new DatePicker.OnDateChangedListener() {

						// The listener does nothing; the picked values are read only when Select
						// is pressed.
						public void onDateChanged(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {

						}
					});
		else
			dp.init(selectedCalendarDateFrom.get(Calendar.YEAR),
					selectedCalendarDateFrom.get(Calendar.MONTH),
					selectedCalendarDateFrom.get(Calendar.DATE),
					new DatePicker.OnDateChangedListener() {

						public void onDateChanged(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {

						}
					});

		Button btnSelect = (Button) dialog.findViewById(R.id.btnSelect);
		btnSelect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dp.clearFocus();
				// The calendar keeps the pick even if the checks below reject it, so the next
				// dialog reopens on it.
				if (isTo) {
					selectedCalendarDateTo.set(dp.getYear(), dp.getMonth(),
							dp.getDayOfMonth());
				} else {
					selectedCalendarDateFrom.set(dp.getYear(), dp.getMonth(),
							dp.getDayOfMonth());
				}
				// Month is zero-based in DatePicker, hence the +1; fields are not zero-padded,
				// which the yyyy-MM-dd parse still accepts.
				String dateTemp = String.valueOf(dp.getYear()) + "-"
						+ String.valueOf(dp.getMonth() + 1) + "-"
						+ String.valueOf(dp.getDayOfMonth());
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				DateFormat df = SimpleDateFormat.getDateTimeInstance();
				try {
					if (isTo) {
						// The parsed date is midnight, so a To date on the same day as From
						// passes, while an earlier one is refused with a toast and datePickTo is
						// left unchanged.
						if (datePickFrom.getTime() > format.parse(dateTemp)
								.getTime()) {
							Toast.makeText(getActivity(), getString(R.string.date_to_smaller_than_date_from),
									Toast.LENGTH_SHORT).show();
						} else {
							datePickTo = format.parse(dateTemp);
							tvDateTo.setText("по "
									+ df.format(datePickTo).replace(" 0:00:00",
											""));
						}
					} else {
						if (datePickTo.getTime() < format.parse(dateTemp)
								.getTime()) {
							Toast.makeText(getActivity(), getString(R.string.date_from_bigger_than_date_to),
									Toast.LENGTH_SHORT).show();
						} else {
							datePickFrom = format.parse(dateTemp);
							tvDateFrom.setText("с "
									+ df.format(datePickFrom).replace(
											" 0:00:00", ""));
						}
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Both bounds are recomputed from the current picks and a reload is requested even
				// when the pick was refused.
				dateFrom = (Utils.getDateBeginDay(datePickFrom).getTime() / 1000) * 1000;
				dateTo = (Utils.getDateEndDay(datePickTo).getTime() / 1000) * 1000;
				TAG = "CHECK";
				restartLoading();
				dialog.dismiss();
			}
		});
		// Width is widened to the full screen by copying the window attributes and applying them
		// after show().
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.show();
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * initLoader reuses an existing loader with id 0, while restartLoading discards it so
	 * onCreateLoader builds and starts a new one.
	 */
	protected void startLoading() {
		Log.d("TEST", "startLoading");
		pbL.setVisibility(View.VISIBLE);
		getLoaderManager().initLoader(0, null, this);
	}

	protected void restartLoading() {
		Log.d("TEST", "restartLoading");
		pbL.setVisibility(View.VISIBLE);
		getLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public Loader<Void> onCreateLoader(int id, Bundle args) {
		Log.d("TEST", "onCreateLoader");
		// forceLoad below starts the background work as soon as the loader is created.
		AsyncTaskLoader<Void> loader = new AsyncTaskLoader<Void>(getActivity()) {
			@Override
			public Void loadInBackground() {
				Log.d("TEST", "loadInBackground");
				// Without the flag nothing is computed and movedCashList is left as it was.
				if (TAG.equals("CHECK")) {
					// The dialog must be created on the UI thread; it starts at 0 days done.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							createProgressDialog(0);
						}
					});
					int myTempIterator = 1;
					ArrayList<MovedCashData> tempMovedCashList = new ArrayList<>();
					// Steps of 86400000 ms (one day) from dateFrom while below dateTo: a range
					// from the start of one day to the end of the third day runs three times, a
					// single day once.
					long dateFromTemp = dateFrom;
					// One entry per day of the selected range
					while (dateFromTemp < dateTo) {
						MovedCashData mcd = new MovedCashData();
						SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
						mcd.StringDate = sdf.format(new Date(dateFromTemp));

						// End of the current day, used as the inclusive upper bound of the BETWEEN
						// clauses.
						long dateTemp = Utils
								.getDateEndDay(new Date(dateFromTemp))
								.getTime();
						// BeginSum and EndSum add every cashbox amount plus count times skidka of
						// every check line up to the start or end of the day; Realize and Back sum
						// the lines within the day whose checklog_back is 'false' or 'true'.
						// IFNULL turns empty results into 0.
						String sql = " SELECT "
								+ " 	("
								+ "     IFNULL((SELECT SUM(IFNULL(c1.cashbox_cash, 0)) FROM cashbox c1 WHERE c1.cashbox_date <= "
								+ dateFromTemp
								+ "), 0) + "
								+ "     IFNULL((SELECT SUM(IFNULL(ct1.checktovar_count, 0) * IFNULL(ct1.checktovar_skidka, 0)) FROM checktovar ct1 WHERE ct1.checktovar_date <= "
								+ dateFromTemp
								+ "), 0) ) BeginSum, "
								+ " (     SELECT IFNULL(SUM(IFNULL(ct1.checktovar_count, 0) * IFNULL(ct1.checktovar_skidka, 0)), 0)     FROM checktovar ct1     LEFT JOIN checklog cl1 ON cl1._id = ct1.check_id     WHERE (ct1.checktovar_date BETWEEN "
								+ dateFromTemp
								+ " AND "
								+ dateTemp
								+ ") AND cl1.checklog_back LIKE 'false' ) Realize, "
								+ " (     SELECT IFNULL(SUM(IFNULL(ct1.checktovar_count, 0) * (IFNULL(ct1.checktovar_skidka, 0))), 0)     FROM checktovar ct1     LEFT JOIN checklog cl1 ON cl1._id = ct1.check_id     WHERE (ct1.checktovar_date BETWEEN "
								+ dateFromTemp
								+ " AND "
								+ dateTemp
								+ ") AND cl1.checklog_back LIKE 'true' ) Back, "
								+ " (     IFNULL((SELECT SUM(IFNULL(c1.cashbox_cash, 0)) FROM cashbox c1 WHERE c1.cashbox_date <= "
								+ dateTemp
								+ "), 0) + "
								+ "     IFNULL((SELECT SUM(IFNULL(ct1.checktovar_count, 0) * IFNULL(ct1.checktovar_skidka, 0)) FROM checktovar ct1 WHERE ct1.checktovar_date <= "
								+ dateTemp + "), 0) ) EndSum";
						Cursor c = DBHelper.Instance().db.rawQuery(sql, null);
						c.moveToFirst();
						// The aggregate query yields one row; if none comes back the row keeps its
						// default sums.
						if (c.getCount() > 0) {
							mcd.BeginSum = c.getDouble(c
									.getColumnIndexOrThrow("BeginSum"));
							mcd.SumSelling = c.getDouble(c
									.getColumnIndexOrThrow("Realize"));
							mcd.SumBack = c.getDouble(c
									.getColumnIndexOrThrow("Back"));
							mcd.EndSum = c.getDouble(c
									.getColumnIndexOrThrow("EndSum"));
						}
						c.close();

						// Lists the day's cashbox entries: negative amounts go to Outcome, zero
						// and positive to Income, each as "amount | comment" joined by "; ", two
						// decimals with a comma turned into a period, e.g. "-12.50 | comment".
						sql = "SELECT cashbox_cash, cashbox_comment,  cashbox_date " +
								" FROM cashbox " +
								" WHERE  cashbox_date BETWEEN  " + dateFromTemp + " AND " + dateTemp;
						Cursor cc = DBHelper.Instance().db.rawQuery(sql, null);
						cc.moveToFirst();
						for (int i = 0; i < cc.getCount(); i++) {
							if (cc.getDouble(cc.getColumnIndexOrThrow("cashbox_cash")) < 0)
								mcd.Outcome += (mcd.Outcome.isEmpty() ? "" : "; ") + String.format(
										"%.2f",
										cc.getDouble(cc
												.getColumnIndexOrThrow("cashbox_cash")))
										.replace(",", ".") +
										" | " +
										cc.getString(cc.getColumnIndexOrThrow("cashbox_comment"));
							else
								mcd.Income += (mcd.Income.isEmpty() ? "" : "; ") + String.format(
										"%.2f",
										cc.getDouble(cc
												.getColumnIndexOrThrow("cashbox_cash")))
										.replace(",", ".") +
										" | " +
										cc.getString(cc.getColumnIndexOrThrow("cashbox_comment"));
							cc.moveToNext();
						}
						cc.close();
						tempMovedCashList.add(mcd);
						dateFromTemp += 86400000;
						// Progress is set on the dialog from the background thread and copied to
						// the field for onResume.
						if (pdialog != null) {
							pdialog.setProgress(myTempIterator);
							progress = myTempIterator;
						}
						myTempIterator++;
					}

					// The whole list is replaced at once after the last day, so the screen never
					// sees a partial result.
					movedCashList = tempMovedCashList;
				}
				return null;
			}
		};
		loader.forceLoad();
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Void> loader, Void result) {
		Log.d("TEST", "onLoadFinished");
		// Only a computed load replaces the adapter; clearing the flag keeps a later redelivery
		// from rebuilding it. Dismissal errors are ignored and pdialog is nulled so onResume won't
		// recreate the dialog.
		if (TAG.equals("CHECK")) {
			sa = new RestAdapter(getActivity(), movedCashList);
			lv.setAdapter(sa);
			TAG = "";
			try {
				if (pdialog != null && pdialog.isShowing())
					pdialog.dismiss();
			} catch (final IllegalArgumentException e) {
			} catch (final Exception e) {
			} finally {
				pdialog = null;
			}
		}
		// The loading bar is hidden after every load, computed or not.
		pbL.setVisibility(View.GONE);
	}

	@Override
	public void onLoaderReset(Loader<Void> loader) {
		Log.v("TEST", "onLoaderReset");
	}

	/**
	 * The parameter shadows the field; the maximum is the number of days, e.g. start to end of one
	 * day is 86399000 ms, giving 86399000 / 86400000 + 1 = 1.
	 */
	private void createProgressDialog(int progress){
		pdialog = new ProgressDialog(getActivity());
		pdialog.setCancelable(false);
		pdialog.setTitle("Загрузка движений по кассе...");
		pdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pdialog.setMax((int) ((dateTo - dateFrom) / 86400000 + 1));
		pdialog.setProgress(progress);
		pdialog.show();
	}

	/**
	 * After normal dispatch of any message, shows the current exeption text in a long toast near
	 * the bottom.
	 */
	private Handler updateUI = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			Toast toast6 = Toast.makeText(getActivity(), exeption,
					Toast.LENGTH_LONG);
			toast6.setGravity(Gravity.BOTTOM, 25, 100);
			toast6.show();
		}
	};
}
