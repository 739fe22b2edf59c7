/*
 * Shows a report of goods sold between two chosen days, read from the local SQLite tables
 * checktovar and product, in an extended layout (rows grouped by product name, two feature names
 * and discount) or a plain one (rows grouped by article and discount), chosen by the cbExt
 * checkbox. Changing the range or the mode sets TAG to "CHECK" and restarts loader 0. Its
 * background task builds a fresh list with footer totals and assigns it to reportList, then
 * onLoadFinished binds that list to the list view, fills the grand total and the footer, and
 * clears TAG. Touching a column header sorts reportList in place and rebinds it; touching a second
 * header while the first is still held sorts by two keys, with the held column first. The fragment
 * instance is retained, so the dates, the list and mFirstRun survive a configuration change and
 * onResume can rebind without querying again.
 */
package com.norriria.mobilecommerce.fragment;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.adapters.ReportSoldGoodsAdapter;
import com.norriria.mobilecommerce.adapters.ReportSoldGoodsExtAdapter;
import com.norriria.mobilecommerce.data.ReportSoldGoodsData;
import com.norriria.mobilecommerce.db.DBHelper;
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
 * The fragment is the callback for a loader of Void, so loaded data travels through fields rather
 * than through the loader's result. It is also the touch listener for every sortable header cell.
 */
public class SaleExtFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<Void>, OnTouchListener {

	
	/**
	 * Current report rows. The background load replaces the whole list, and header touches sort it
	 * in place. It stays null until the first onActivityCreated, which therefore has to run before
	 * onResume reads it.
	 */
	ArrayList<ReportSoldGoodsData> reportList = null;
	ListView lv = null;
	/**
	 * Adapter for the extended layout. It is rebuilt on every bind rather than notified, so it
	 * always wraps whatever list reportList points to at that moment.
	 */
	ReportSoldGoodsExtAdapter sae = null;
	/**
	 * Adapter for the plain layout, used whenever extend is false.
	 */
	ReportSoldGoodsAdapter sa = null;
	/**
	 * Chosen range as whole days: datePickFrom is kept at the start of its day and datePickTo at
	 * the end of its day. On the first run onActivityCreated replaces both.
	 */
	Date datePickFrom = new Date();
	Date datePickTo = new Date();
	/**
	 * Picker inside the date dialog that is currently open; the dialog's select button reads it.
	 */
	DatePicker dp = null;
	/**
	 * Day each picker opens on, one calendar per end of the range. Both start at the current
	 * moment and are updated when a date is confirmed.
	 */
	Calendar selectedCalendarDateFrom = Calendar.getInstance();
	Calendar selectedCalendarDateTo = Calendar.getInstance();
	ImageButton icon = null;
	ImageButton ibtnDateFrom = null;
	ImageButton ibtnDateTo = null;
	ImageButton btnExcel = null;
	TextView tvDateFrom = null;
	TextView tvDateTo = null;
	TextView tvAllSum = null;
	ImageView sortNameImage = null;
	ImageView sortCountImage = null;
	ImageView sortPriceImage = null;
	ImageView sortSumImage = null;
	ImageView sortOstatokImage = null;
	ImageView sortTTH1Image = null;
	ImageView sortTTH2Image = null;
	RelativeLayout rlName = null;
	RelativeLayout rlCount = null;
	View underCountView = null;
	RelativeLayout rlPrice = null;
	View underPriceView = null;
	RelativeLayout rlSum = null;
	View underSumView = null;
	RelativeLayout rlOstatok = null;
	View underOstatokView = null;
	RelativeLayout rlTTH1 = null;
	RelativeLayout rlTTH2 = null;

	/**
	 * Values for currentPressedHeaderId that name the held header. They only need to differ from
	 * each other and from -1, which means no header is held.
	 */
	private static final int ID_NAME_HEADER = 1;
	private static final int ID_COUNT_HEADER = 2;
	private static final int ID_PRICE_HEADER = 3;
	private static final int ID_SUMMA_HEADER = 4;
	private static final int ID_REMAINS_HEADER = 5;
	private static final int ID_TTH1_HEADER = 6;
	private static final int ID_TTH2_HEADER = 7;

	/**
	 * Footer row added below the list. It shows running totals of count, sum and remains, which
	 * the background load accumulates in the three doubles below.
	 */
	View footerView = null;
	TextView tvFooterCount = null;
	TextView tvFooterSum = null;
	TextView tvFooterOstatok = null;
	double footerCount = 0;
	double footerSum = 0;
	double footerOstatok = 0;

	/**
	 * Header whose touch went down and has not yet come up, or -1. A second header pressed while
	 * this is set triggers a two-key sort.
	 */
	private int currentPressedHeaderId = -1;
	/**
	 * Direction toggles shared by every header: each single-key press flips sort1lvlState, and
	 * each two-key sort flips sort2lvlState. The next press on any header therefore takes the
	 * opposite direction of the last one.
	 */
	private boolean sort1lvlState = false;
	private boolean sort2lvlState = false;

	/**
	 * Range bounds in epoch milliseconds, rounded down to a whole second. They are bound into SQL
	 * BETWEEN and passed to the Excel export.
	 */
	long dateFrom = 0;
	long dateTo = 0;
	/**
	 * Grand total of Count times PriceSkidka over the bound rows.
	 */
	double sum = 0;

	/**
	 * Used as a load flag, not as a log tag. "CHECK" makes the background task query and makes
	 * onLoadFinished rebind. Binding resets it to an empty string, so a repeated onLoadFinished
	 * for the same load only hides the progress bar.
	 */
	private String TAG = "Test";
	ProgressBar pbL = null;
	/**
	 * True until the first onActivityCreated. Because the instance is retained, later re-creations
	 * keep the stored dates and list instead of resetting them.
	 */
	boolean mFirstRun = true;
	/**
	 * Selects the layout, adapter and SQL used; it follows the cbExt checkbox. It starts true, so
	 * the extended report is used until the box is changed.
	 */
	boolean extend = true;

	/**
	 * Rebinds a retained, non-empty list without querying; an empty list sets the flag and
	 * restarts a load instead. In both cases the two date labels are rewritten from the stored
	 * range.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (!reportList.isEmpty()) {
			if (extend) {
				// Extended branch: a new adapter over the same list, followed by the grand total.
				sae = new ReportSoldGoodsExtAdapter(getActivity(), reportList);
				lv.setAdapter(sae);

				// The total is recomputed from the rows. For example, Count 3 at PriceSkidka 12.5
				// adds 37.5 and is shown as "37.50". Count passes through a String into a Double,
				// so only its numeric value counts.
				sum = 0;
				for (int i = 0; i < reportList.size(); i++) {
					sum += Double
							.valueOf(String.valueOf(reportList.get(i).Count))
							* reportList.get(i).PriceSkidka;
				}
				// Replacing the comma turns a locale decimal comma into a dot, so the total always
				// reads with a dot.
				tvAllSum.setText(String.format("%.2f", sum).replace(",", "."));
				// The list is already bound, so the load flag is cleared.
				TAG = "";

				// This is always true here, because the branch is entered only for a non-empty
				// list. The header row is shown with only the count arrow visible, pointing up.
				if (reportList.size() > 0) {
					((RelativeLayout) getActivity().findViewById(R.id.header))
							.setVisibility(View.VISIBLE);
					((ImageView) getActivity().findViewById(R.id.sortNameImage))
							.setVisibility(View.GONE);
					((ImageView) getActivity()
							.findViewById(R.id.sortCountImage))
							.setVisibility(View.VISIBLE);
					((ImageView) getActivity().findViewById(R.id.sortSumImage))
							.setVisibility(View.GONE);
					((ImageView) getActivity()
							.findViewById(R.id.sortOstatokImage))
							.setVisibility(View.GONE);
					((ImageView) getActivity()
							.findViewById(R.id.sortCountImage))
							.setImageResource(R.drawable.sortup);
				} else {
					((RelativeLayout) getActivity().findViewById(R.id.header))
							.setVisibility(View.GONE);
				}
			} else {
				// Plain branch: binding and total work as in the extended branch, but the header
				// also shows line1header and hides line2header.
				sa = new ReportSoldGoodsAdapter(getActivity(), reportList);
				lv.setAdapter(sa);

				// Same total as in the extended branch; both modes price a row as Count times
				// PriceSkidka.
				sum = 0;
				for (int i = 0; i < reportList.size(); i++) {
					sum += Double
							.valueOf(String.valueOf(reportList.get(i).Count))
							* reportList.get(i).PriceSkidka;
				}
				tvAllSum.setText(String.format("%.2f", sum).replace(",", "."));
				TAG = "";

				// As in the extended branch, this test is always true, because the list was
				// checked as non-empty above.
				if (reportList.size() > 0) {
					((RelativeLayout) getActivity().findViewById(R.id.header))
							.setVisibility(View.VISIBLE);
					((LinearLayout) getActivity().findViewById(R.id.line1header))
							.setVisibility(View.VISIBLE);
					((LinearLayout) getActivity().findViewById(R.id.line2header))
							.setVisibility(View.GONE);
					((ImageView) getActivity().findViewById(R.id.sortNameImage))
							.setVisibility(View.GONE);
					((ImageView) getActivity()
							.findViewById(R.id.sortCountImage))
							.setVisibility(View.VISIBLE);
					((ImageView) getActivity().findViewById(R.id.sortSumImage))
							.setVisibility(View.GONE);
					((ImageView) getActivity()
							.findViewById(R.id.sortOstatokImage))
							.setVisibility(View.GONE);
					((ImageView) getActivity()
							.findViewById(R.id.sortCountImage))
							.setImageResource(R.drawable.sortup);
				} else {
					((RelativeLayout) getActivity().findViewById(R.id.header))
							.setVisibility(View.GONE);
				}
			}

		} else {
			// An empty list, including the one on the very first resume, triggers a fresh query
			// for the stored range.
			TAG = "CHECK";
			restartLoading();
		}

		// Here the labels come from Utils.toDate, while the date dialog writes them with the
		// default date-time format; both render the same stored dates.
		tvDateFrom.setText("с " + Utils.toDate(datePickFrom));
		tvDateTo.setText("по " + Utils.toDate(datePickTo));
		Log.d("TEST", "onResume()");
	}

	/**
	 * Text that updateUI shows.
	 */
	private String exeption = "";
	/**
	 * The no-argument Handler constructor binds to the looper of the thread that constructs the
	 * fragment, so the toast is built on that thread whichever thread sends the message. Every
	 * dispatched message shows the current exeption text; the message content is ignored.
	 */
	private Handler updateUI = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			Toast toast = Toast.makeText(getActivity(), exeption,
					Toast.LENGTH_LONG);
			// The toast sits at the bottom of the screen, offset 25 pixels across and 100 up.
			toast.setGravity(Gravity.BOTTOM, 25, 100);
			toast.show();
		}
	};

	/**
	 * Looks up every view in the activity layout and wires its listeners, sets the default range
	 * on the first run, and reconnects a loader that already exists. Views are found through the
	 * activity, so its layout must already contain them when this runs.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// With the instance retained, fields such as reportList, the dates and mFirstRun outlive a
		// configuration change. The view fields are looked up again below on each call.
		this.setRetainInstance(true);

		// The progress bar stays hidden until a load starts: restartLoading shows it and
		// onLoadFinished hides it.
		pbL = (ProgressBar) getActivity().findViewById(R.id.pbLoading);
		pbL.setVisibility(View.GONE);

		// Grand total field that onResume and onLoadFinished fill.
		tvAllSum = (TextView) getActivity().findViewById(R.id.et_so);

		((CheckBox) getActivity().findViewById(R.id.cbExt))
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Changing the mode always reloads rather than rebinds, because the two
						// SQL statements group rows differently and the plain one returns no
						// feature names.
						extend = isChecked;
						TAG = "CHECK";
						restartLoading();
					}
				});

		// The top-left icon closes the whole activity.
		icon = (ImageButton) (getActivity().findViewById(R.id.ibIcon));
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		// The menu helper receives the settings button. The header row stays hidden until a load
		// returns rows.
		TopRightMenuHelper.buildReportSoldGoods(getActivity(), getActivity()
				.findViewById(R.id.ibSettings));
		((RelativeLayout) getActivity().findViewById(R.id.header))
				.setVisibility(View.GONE);

		// Arrow images and header cells are cached for onTouch and GoneAll, which change them on
		// every sort.
		sortNameImage = (ImageView) getActivity().findViewById(
				R.id.sortNameImage);
		sortCountImage = (ImageView) getActivity().findViewById(
				R.id.sortCountImage);
		sortPriceImage = (ImageView) getActivity().findViewById(
				R.id.sortPriceImage);
		sortSumImage = (ImageView) getActivity().findViewById(R.id.sortSumImage);
		sortOstatokImage = (ImageView) getActivity().findViewById(
				R.id.sortOstatokImage);
		sortTTH1Image = (ImageView) getActivity().findViewById(R.id.sortTTH1Image);
		sortTTH2Image = (ImageView) getActivity().findViewById(R.id.sortTTH2Image);

		rlName = (RelativeLayout) getActivity().findViewById(R.id.rlName);
		rlCount = (RelativeLayout) getActivity().findViewById(R.id.rlCount);
		underCountView = (View) getActivity().findViewById(R.id.underCountView);
		rlPrice = (RelativeLayout) getActivity().findViewById(R.id.rlPrice);
		underPriceView = (View) getActivity().findViewById(R.id.underPriceView);
		rlSum = (RelativeLayout) getActivity().findViewById(R.id.rlSum);
		underSumView = (View) getActivity().findViewById(R.id.underSumView);
		rlOstatok = (RelativeLayout) getActivity().findViewById(R.id.rlOstatok);
		underOstatokView = (View) getActivity().findViewById(
				R.id.underOstatokView);
		rlTTH1 = (RelativeLayout) getActivity().findViewById(R.id.rlTTH1);
		rlTTH2 = (RelativeLayout) getActivity().findViewById(R.id.rlTTH2);

		// Every header shares this fragment's onTouch, which branches on the view id.
		rlName.setOnTouchListener(this);
		rlCount.setOnTouchListener(this);
		rlPrice.setOnTouchListener(this);
		rlSum.setOnTouchListener(this);
		rlOstatok.setOnTouchListener(this);
		rlTTH1.setOnTouchListener(this);
		rlTTH2.setOnTouchListener(this);

		// The footer is inflated without a parent and added to the list below. restartLoading and
		// onLoadFinished toggle its visibility.
		footerView = (View) getActivity().getLayoutInflater().inflate(
				R.layout.footer_sold_goods_report, null);
		tvFooterCount = (TextView) footerView.findViewById(R.id.tvFooterCount);
		tvFooterSum = (TextView) footerView.findViewById(R.id.tvFooterSum);
		tvFooterOstatok = (TextView) footerView
				.findViewById(R.id.tvFooterOstatok);

		tvDateFrom = (TextView) getActivity().findViewById(R.id.tvDateFrom);
		tvDateTo = (TextView) getActivity().findViewById(R.id.tvDateTo);
		ibtnDateFrom = (ImageButton) getActivity().findViewById(R.id.ibDateFrom);
		ibtnDateTo = (ImageButton) getActivity().findViewById(R.id.ibDateTo);
		// The button with id btnShow is the Excel export button.
		btnExcel = (ImageButton) getActivity().findViewById(R.id.btnShow);

		btnExcel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Export uses the writer for the active mode and passes the current list with the
				// millisecond bounds. A false return is shown as a save-error toast, and an empty
				// list shows a table-is-empty toast instead of exporting.
				if (reportList.size() > 0) {
					if (extend) {
						boolean flag = ExcelHelper.saveSoldGoodsExtFile(
								getActivity(), reportList, dateFrom, dateTo);
						if (flag == false) {
							Toast toast = Toast.makeText(getActivity(),
									getString(R.string.error_save),
									Toast.LENGTH_LONG);
							toast.setGravity(Gravity.BOTTOM, 25, 100);
							toast.show();
						}
					} else {
						boolean flag = ExcelHelper.saveSoldGoodsFile(
								getActivity(), reportList, dateFrom, dateTo);
						if (flag == false) {
							Toast toast = Toast.makeText(getActivity(),
									getString(R.string.error_save),
									Toast.LENGTH_LONG);
							toast.setGravity(Gravity.BOTTOM, 25, 100);
							toast.show();
						}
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
		// The icon and the text label of each date both open the same dialog: false edits the
		// start of the range, true edits the end.
		ibtnDateFrom.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ShowDateDialog(false);
			}
		});
		tvDateFrom.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ShowDateDialog(false);
			}
		});
		ibtnDateTo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ShowDateDialog(true);
			}
		});
		tvDateTo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ShowDateDialog(true);
			}
		});

		// The footer is added here, before any adapter is set on the list.
		lv = (ListView) getActivity().findViewById(R.id.listProducts);
		lv.addFooterView(footerView);

		// First run only: the range defaults to the whole current day, from its start to its end.
		if (mFirstRun) {
			mFirstRun = false;
			datePickFrom = Utils.getDateBeginDay(Utils.currentDate());
			datePickTo = Utils.getDateEndDay(Utils.currentDate());

			// Dividing by 1000 and then multiplying drops the milliseconds; for example, 1000999
			// becomes 1000000, so both SQL bounds fall on whole seconds.
			dateFrom = (datePickFrom.getTime() / 1000) * 1000;
			dateTo = (datePickTo.getTime() / 1000) * 1000;

			tvDateTo.setText("по " + Utils.toDate(datePickTo));
			tvDateFrom.setText("с " + Utils.toDate(datePickFrom));

			// An empty list here makes the onResume that follows start the first query.
			reportList = new ArrayList<ReportSoldGoodsData>();
		}

		// Only a loader that already exists, such as one kept across a configuration change, is
		// reconnected here. A new loader is created only through restartLoading.
		LoaderManager loaderManager = getLoaderManager();
		Loader<Void> getInvoicesLoader = loaderManager.getLoader(0);

		if (getInvoicesLoader != null) {
			loaderManager.initLoader(0, null, this);
		}
		Log.d("TEST", "onActivityCreated()");
	}

	/**
	 * Opens a date picker for one end of the range. On confirm it checks the picked day against
	 * the other end, stores it as a whole day, recomputes the millisecond bounds and restarts the
	 * load.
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

		// The picker opens on the last day confirmed for this end. Its change listeners do
		// nothing, so the picker is read only when the select button is pressed.
		dp = (DatePicker) dialog.findViewById(R.id.datePicker1);
		if (isTo) {
			dp.init(selectedCalendarDateTo.get(Calendar.YEAR),
					selectedCalendarDateTo.get(Calendar.MONTH),
					selectedCalendarDateTo.get(Calendar.DAY_OF_MONTH),
					new OnDateChangedListener() {

						@Override
						public void onDateChanged(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {

						}
					});
		} else {
			dp.init(selectedCalendarDateFrom.get(Calendar.YEAR),
					selectedCalendarDateFrom.get(Calendar.MONTH),
					selectedCalendarDateFrom.get(Calendar.DAY_OF_MONTH),
					new OnDateChangedListener() {

						@Override
						public void onDateChanged(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {

						}
					});
		}

		Button btnSelect = (Button) dialog.findViewById(R.id.btnSelect);
		btnSelect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dp.clearFocus();

				// The calendar for the next opening is updated before validation, so it holds the
				// picked day even when the pick is refused below.
				if (isTo) {
					selectedCalendarDateTo.set(dp.getYear(), dp.getMonth(),
							dp.getDayOfMonth());
				} else {
					selectedCalendarDateFrom.set(dp.getYear(), dp.getMonth(),
							dp.getDayOfMonth());
				}
				// DatePicker months are zero-based, hence the +1. The string is parsed back to
				// midnight of that day in the default time zone.
				String dateTemp = String.valueOf(dp.getYear()) + "-"
						+ String.valueOf(dp.getMonth() + 1) + "-"
						+ String.valueOf(dp.getDayOfMonth());

				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				// Default date-time format for the label. The label loses its time part only where
				// that format writes midnight as " 0:00:00".
				DateFormat df = SimpleDateFormat.getDateTimeInstance();

				try {
					if (isTo) {
						// An end day is refused only if it starts before the stored start, so
						// picking the start day itself gives a one-day range.
						if (datePickFrom.getTime() > format.parse(dateTemp)
								.getTime()) {
							Toast.makeText(
									getActivity(),
									getString(R.string.date_to_smaller_than_date_from),
									Toast.LENGTH_SHORT).show();
						} else {
							datePickTo = format.parse(dateTemp);
							tvDateTo.setText("по "
									+ df.format(datePickTo).replace(" 0:00:00",
											""));
							// The end is stored as the end of the picked day, so rows from the
							// whole day fall inside BETWEEN.
							datePickTo = Utils.getDateEndDay(datePickTo);
						}
					} else {
						// A start day is refused only if it begins after the stored end. The end
						// sits at the end of its day, so picking the end day itself is accepted.
						if (datePickTo.getTime() < format.parse(dateTemp)
								.getTime()) {
							Toast.makeText(
									getActivity(),
									getString(R.string.date_from_bigger_than_date_to),
									Toast.LENGTH_SHORT).show();
						} else {
							datePickFrom = format.parse(dateTemp);
							tvDateFrom.setText("с "
									+ df.format(datePickFrom).replace(
											" 0:00:00", ""));
							datePickFrom = Utils.getDateBeginDay(datePickFrom);
						}
					}
				} catch (ParseException e) {
					// A parse failure is only printed, and the stored dates keep their previous
					// values.
					e.printStackTrace();
				}

				// Bounds are recomputed and the report reloaded on every confirm. After a refused
				// pick this reloads the unchanged range.
				dateFrom = (Utils.getDateBeginDay(datePickFrom).getTime() / 1000) * 1000;
				dateTo = (Utils.getDateEndDay(datePickTo).getTime() / 1000) * 1000;
				TAG = "CHECK";
				restartLoading();
				dialog.dismiss();
			}
		});

		// Layout params are copied from the window, widened to full width and applied once show()
		// has run.
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.copyFrom(dialog.getWindow().getAttributes());
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.show();
		dialog.getWindow().setAttributes(layoutParams);
	}

	/**
	 * Starts or reconnects loader 0 without discarding an existing one, and shows the progress
	 * bar.
	 */
	protected void startLoading() {
		pbL.setVisibility(View.VISIBLE);

		final LoaderManager loaderManager = getLoaderManager();
		loaderManager.initLoader(0, null, this);
		Log.d("TEST", "startLoading()");
	}

	/**
	 * Discards any load of id 0 and creates a new one through onCreateLoader. Callers set TAG to
	 * "CHECK" first; without that the new load does no work and onLoadFinished only hides the
	 * progress bar. Hiding the footer keeps old totals out of view while the load runs.
	 */
	protected void restartLoading() {
		pbL.setVisibility(View.VISIBLE);
		footerView.setVisibility(View.GONE);

		Log.d("TEST", "restartLoading()");
		getLoaderManager().restartLoader(0, null, this);
	}

	/**
	 * Builds an AsyncTaskLoader whose work lands in fields (reportList and the footer totals)
	 * rather than in its Void result. The anonymous loader does not override onStartLoading, so
	 * the forceLoad call below is what runs loadInBackground.
	 */
	@Override
	public Loader<Void> onCreateLoader(int id, Bundle args) {
		final AsyncTaskLoader<Void> loader = new AsyncTaskLoader<Void>(
				getActivity()) {
			@Override
			public Void loadInBackground() {

					// Without the flag the background step does nothing and the previous list
					// stays in place.
					if (TAG.equals("CHECK")) {
						String sql;
						// Footer totals restart at zero for each load and are summed row by row
						// below, on the background thread.
						footerCount = 0;
						footerSum = 0;
						footerOstatok = 0;
						// A new local list is filled instead of clearing the old one, so the list
						// still held by the visible adapter is not changed while this background
						// query runs. It replaces reportList only once it is complete.
						ArrayList<ReportSoldGoodsData> reportList = new ArrayList<ReportSoldGoodsData>();
						if (extend) {
							// Extended query: one row per product name, pair of feature names and
							// discount value, with the sold counts summed over the range. Feature
							// names come from the feature table, or '' when the product has none.
							// BETWEEN includes both bounds.
							sql = "SELECT "
									+ "    p.product_code, "
									+ "    p.product_article, "
									+ "    p.product_name, "
									+ "    p.product_primal_price, "
									+ "    p.product_left, "
                                    + "IFNULL((SELECT feature_name FROM feature WHERE _id=p.product_tthone), '') product_tthone, "
                                    + "IFNULL((SELECT feature_name FROM feature WHERE _id=p.product_tthtwo), '') product_tthtwo, "
									+ "    ct.checktovar_id, "
									+ "    ct.checktovar_date, "
									+ "    ct.checktovar_skidka, "
									+ "    SUM(ct.checktovar_count) checktovar_count "
									+ "    FROM checktovar ct "
									+ "    LEFT JOIN product p ON (p._id = ct.checktovar_id) "
									+ "WHERE ct.checktovar_date BETWEEN ? AND ? "
									+ "GROUP BY p.product_name, product_tthone, product_tthtwo, ct.checktovar_skidka "
									+ "ORDER by ct.checktovar_count, p.product_name";

							// Both placeholders are bound to the millisecond bounds as strings.
							Cursor arts = DBHelper
									.Instance()
									.db
									.rawQuery(
											sql,
											new String[] { String.valueOf(dateFrom),
													  String.valueOf(dateTo) });

							// Each cursor row becomes one ReportSoldGoodsData. Numbers are read as
							// strings and parsed, and a comma in the stored price is swapped for a
							// dot first, so "12,50" parses as 12.5. A string that Double.valueOf
							// cannot parse throws and ends the load.
							if (arts.getCount() > 0) {
								arts.moveToFirst();
								for (int i = 0; i < arts.getCount(); i++) {
									ReportSoldGoodsData data = new ReportSoldGoodsData(
											arts.getLong(arts
													.getColumnIndexOrThrow("checktovar_id")),
											arts.getString(arts
													.getColumnIndexOrThrow("product_code")),
											arts.getString(arts
													.getColumnIndexOrThrow("product_article")),
											arts.getString(arts
													.getColumnIndexOrThrow("product_name")),
											Double.valueOf(
													arts.getString(arts
                                                       		   .getColumnIndexOrThrow("checktovar_count"))).doubleValue(), 
                                            Double.valueOf(
       											arts.getString(arts
		 										   .getColumnIndexOrThrow("product_primal_price")).replace(",", ".")).doubleValue(), 
											Double.valueOf(
        										arts.getString(arts
                                                   .getColumnIndexOrThrow("checktovar_skidka"))).doubleValue(), 
											new DateTime(
                                                arts.getLong(arts
                                                .getColumnIndexOrThrow("checktovar_date"))),
                                            arts.getString(arts
                                                .getColumnIndexOrThrow("product_tthone")),
                                            arts.getString(arts
                                                .getColumnIndexOrThrow("product_tthtwo")),
                                            arts.getString(arts
                                                .getColumnIndexOrThrow("product_left"))
											);
									// Totals use the row values as constructed, before the sign
									// flip below.
									footerCount += data.Count;
									footerSum += data.Sum;
									footerOstatok += Double.valueOf(data.Ostatok);
									reportList.add(data);
									arts.moveToNext();
								}
							}

							// The cursor is closed before the fix-ups; everything after this works
							// on the list alone.
							arts.close();

							// returns are stored with a negative price; flip both signs
							for (int i = 0; i < reportList.size(); i++) {
								// Flipping both signs keeps their product unchanged. For example,
								// price -50 with count 2 becomes price 50 with count -2, still
								// -100 toward the grand total.
								if (reportList.get(i).PriceSkidka < 0) {
									reportList.get(i).PriceSkidka *= -1;
									reportList.get(i).Count *= -1;
								}
							}

							// The initial order is by Count, largest first.
							Collections.sort(reportList,
									Collections.reverseOrder(new SalesComparator()));
						} else {
							// Plain query in two parts joined by UNION. The first part groups
							// products with a non-empty article by article and discount, and adds
							// up their distinct remains values. The second part groups products
							// with an empty article per product id. UNION also drops rows that
							// come out identical in both parts.
							sql = "SELECT "
									+ "    p.product_code product_code, "
									+ "    p.product_article product_article, "
									+ "    p.product_name product_name, "
									+ "    SUM(DISTINCT p.product_left) product_left, "
									+ "    p.product_primal_price product_primal_price, "
									+ "    ct.checktovar_id checktovar_id, "
									+ "    ct.checktovar_date checktovar_date, "
									+ "    ct.checktovar_skidka checktovar_skidka, "
									+ "    SUM(ct.checktovar_count) checktovar_count "
									+ "    FROM checktovar ct "
									+ "    LEFT JOIN product p ON (p._id = ct.checktovar_id) "
									+ "WHERE ct.checktovar_date BETWEEN ? AND ? AND p.product_article NOT LIKE '' "
									+ "GROUP BY p.product_article, ct.checktovar_skidka "

									+ "UNION "

									+ "SELECT "
									+ "    p.product_code product_code, "
									+ "    p.product_article product_article, "
									+ "    p.product_name product_name, "
									+ "    p.product_left product_left, "
									+ "    p.product_primal_price product_primal_price, "
									+ "    ct.checktovar_id checktovar_id, "
									+ "    ct.checktovar_date checktovar_date, "
									+ "    ct.checktovar_skidka checktovar_skidka, "
									+ "    SUM(ct.checktovar_count) checktovar_count "
									+ "    FROM checktovar ct "
									+ "    LEFT JOIN product p ON (p._id = ct.checktovar_id) "
									+ "WHERE p.product_article LIKE '' AND ct.checktovar_date BETWEEN ? AND ? "
									+ "GROUP BY p._id;";

							// Four placeholders, because each part of the UNION has its own
							// BETWEEN on the same range.
							Cursor arts = DBHelper
									.Instance()
									.db
									.rawQuery(
											sql,
											new String[] { String.valueOf(dateFrom),
													  String.valueOf(dateTo),
													  String.valueOf(dateFrom),
													  String.valueOf(dateTo) });

							if (arts.getCount() > 0) {
								arts.moveToFirst();
								for (int i = 0; i < arts.getCount(); i++) {
									// Parsed the same way as in the extended branch, but this
									// constructor takes no feature names.
									ReportSoldGoodsData data = new ReportSoldGoodsData(
											arts.getLong(arts
													.getColumnIndexOrThrow("checktovar_id")),
											arts.getString(arts
													.getColumnIndexOrThrow("product_code")),
											arts.getString(arts
													.getColumnIndexOrThrow("product_article")),
											arts.getString(arts
													.getColumnIndexOrThrow("product_name")),
											Double.valueOf(
													arts.getString(arts
															.getColumnIndexOrThrow("checktovar_count"))).doubleValue(), 
														Double.valueOf(
																arts.getString(arts
																		.getColumnIndexOrThrow("product_primal_price")).replace(",", ".")).doubleValue(), 
														Double.valueOf(
																arts.getString(arts
																		.getColumnIndexOrThrow("checktovar_skidka"))).doubleValue(), 
											new DateTime(
                                                arts.getLong(arts
                                                .getColumnIndexOrThrow("checktovar_date"))),
                                            arts.getString(arts
                                                .getColumnIndexOrThrow("product_left"))
														);
									// Same accumulation as in the extended branch, also before the
									// sign flip.
									footerCount += data.Count;
									footerSum += data.Sum;
									footerOstatok += Double.valueOf(data.Ostatok);
									reportList.add(data);
									arts.moveToNext();
								}
							}

							arts.close();

							// returns are stored with a negative price; flip both signs
							for (int i = 0; i < reportList.size(); i++) {
								if (reportList.get(i).PriceSkidka < 0) {
									reportList.get(i).PriceSkidka *= -1;
									reportList.get(i).Count *= -1;
								}
							}

							// The plain list also starts sorted by Count, largest first.
							Collections.sort(reportList,
									Collections.reverseOrder(new SalesComparator()));
						}
						// The finished list is published by a single field write at the end of the
						// task. Until then, the list held by the visible adapter is never touched
						// from this thread.
						SaleExtFragment.this.reportList = reportList;
					}

				return null;
			}
		};

		// Starts the background task now. Loader ids and callbacks come from the restartLoader or
		// initLoader call that invoked this method.
		loader.forceLoad();
		Log.d("TEST", "onCreateLoader()");

		return loader;
	}

	/**
	 * Binds the newly loaded list only when the flag is set, choosing the adapter of the active
	 * mode, then shows the totals. The progress bar is hidden in every case.
	 */
	@Override
	public void onLoadFinished(Loader<Void> loader, Void result) {
		if (TAG.equals("CHECK")) {
			if (extend) {
				// In this extended branch the header also shows line2header, and every arrow,
				// including the count arrow, stays hidden until a header is touched.
				sae = new ReportSoldGoodsExtAdapter(getActivity(), reportList);
				lv.setAdapter(sae);

				sum = 0;
				for (int i = 0; i < reportList.size(); i++) {
					sum += Double
							.valueOf(String.valueOf(reportList.get(i).Count))
							* reportList.get(i).PriceSkidka;
				}
				tvAllSum.setText(String.format("%.2f", sum).replace(",", "."));
				TAG = "";

				if (reportList.size() > 0) {
					
					((RelativeLayout) getActivity().findViewById(R.id.header))
					.setVisibility(View.VISIBLE);
                        
                    ((LinearLayout) getActivity().findViewById(R.id.line2header))
    					.setVisibility(View.VISIBLE);

					((ImageView) getActivity().findViewById(R.id.sortNameImage))
							.setVisibility(View.GONE);
					((ImageView) getActivity()
							.findViewById(R.id.sortCountImage))
							.setVisibility(View.GONE);
					((ImageView) getActivity().findViewById(R.id.sortSumImage))
							.setVisibility(View.GONE);
					((ImageView) getActivity()
							.findViewById(R.id.sortOstatokImage))
							.setVisibility(View.GONE);
					((ImageView) getActivity()
							.findViewById(R.id.sortCountImage))
							.setImageResource(R.drawable.sortup);
				} else {
					((RelativeLayout) getActivity().findViewById(R.id.header))
							.setVisibility(View.GONE);
				}
			} else {
				// Plain branch: line1header is shown and line2header hidden, with every arrow
				// hidden as well.
				sa = new ReportSoldGoodsAdapter(getActivity(), reportList);
				lv.setAdapter(sa);

				sum = 0;
				for (int i = 0; i < reportList.size(); i++) {
					sum += Double
							.valueOf(String.valueOf(reportList.get(i).Count))
							* reportList.get(i).PriceSkidka;
				}
				tvAllSum.setText(String.format("%.2f", sum).replace(",", "."));
				TAG = "";

				if (reportList.size() > 0) {
					((RelativeLayout) getActivity().findViewById(R.id.header))
							.setVisibility(View.VISIBLE);
					
			        ((LinearLayout) getActivity().findViewById(R.id.line1header))
						.setVisibility(View.VISIBLE);

					((LinearLayout) getActivity().findViewById(R.id.line2header))
							.setVisibility(View.GONE);

					((ImageView) getActivity().findViewById(R.id.sortNameImage))
							.setVisibility(View.GONE);
					((ImageView) getActivity()
							.findViewById(R.id.sortCountImage))
							.setVisibility(View.GONE);
					((ImageView) getActivity().findViewById(R.id.sortSumImage))
							.setVisibility(View.GONE);
					((ImageView) getActivity()
							.findViewById(R.id.sortOstatokImage))
							.setVisibility(View.GONE);
					((ImageView) getActivity()
							.findViewById(R.id.sortCountImage))
							.setImageResource(R.drawable.sortup);
				} else {
					((RelativeLayout) getActivity().findViewById(R.id.header))
							.setVisibility(View.GONE);
				}
			}

			// The footer shows raw double text, so a count of 5 appears as 5.0. With no rows it
			// stays hidden, as restartLoading left it.
			if (reportList.size() != 0) {
				tvFooterCount.setText(String.valueOf(footerCount));
				tvFooterSum.setText(String.valueOf(footerSum));
				tvFooterOstatok.setText(String.valueOf(footerOstatok));
				footerView.setVisibility(View.VISIBLE);
			}
		}

		pbL.setVisibility(View.GONE);
		Log.d("TEST", "onLoadFinished()");
	}

	@Override
	public void onLoaderReset(Loader<Void> loader) {
		// Nothing is released here; adapters keep their list until they are replaced.
		Log.d("TEST", "onLoaderReset()");

	}

	/**
	 * Orders by product name, ignoring case through toLowerCase.
	 */
	public class NameComparator implements Comparator<ReportSoldGoodsData> {
		@Override
		public int compare(ReportSoldGoodsData left, ReportSoldGoodsData right) {
			return left.NameTovar.toLowerCase().compareTo(
					right.NameTovar.toLowerCase());
		}
	}

	/**
	 * Orders by Count, ascending; used for the initial order and for the count column.
	 */
	public class SalesComparator implements Comparator<ReportSoldGoodsData> {
		@Override
		public int compare(ReportSoldGoodsData left, ReportSoldGoodsData right) {
			return Double.valueOf(left.Count).compareTo(
					Double.valueOf(right.Count));
		}
	}

	/**
	 * Orders by PriceSkidka, ascending.
	 */
	public class PriceComparator implements Comparator<ReportSoldGoodsData> {
		@Override
		public int compare(ReportSoldGoodsData left, ReportSoldGoodsData right) {
			return Double.valueOf(left.PriceSkidka).compareTo(
					Double.valueOf(right.PriceSkidka));
		}
	}

	/**
	 * Orders by SumSkidka; the sum column sorts by this value, not by Count times PriceSkidka.
	 */
	public class SumComparator implements Comparator<ReportSoldGoodsData> {
		@Override
		public int compare(ReportSoldGoodsData left, ReportSoldGoodsData right) {
			return Double.valueOf(left.SumSkidka).compareTo(
					Double.valueOf(right.SumSkidka));
		}
	}

	/**
	 * Orders by Ostatok, compared as doubles.
	 */
	public class OstatokComparator implements Comparator<ReportSoldGoodsData> {
		@Override
		public int compare(ReportSoldGoodsData left, ReportSoldGoodsData right) {
			return Double.valueOf(left.Ostatok).compareTo(
					Double.valueOf(right.Ostatok));
		}
	}

	/**
	 * Orders by the first feature name, ignoring case.
	 */
	public class TTH1Comparator implements Comparator<ReportSoldGoodsData> {

		@Override
		public int compare(ReportSoldGoodsData left, ReportSoldGoodsData right) {
			return left.TTH1.toLowerCase().compareTo(
					right.TTH1.toLowerCase());
		}
		
	}

	/**
	 * Orders by the second feature name, ignoring case.
	 */
	public class TTH2Comparator implements Comparator<ReportSoldGoodsData> {

		@Override
		public int compare(ReportSoldGoodsData left, ReportSoldGoodsData right) {
			return left.TTH2.toLowerCase().compareTo(
					right.TTH2.toLowerCase());
		}
		
	}

	/**
	 * Resets every header to the unsorted look: arrows hidden and backgrounds transparent,
	 * including the strips under count, price, sum and remains. Each sort calls it before
	 * highlighting the headers it uses.
	 */
	private void GoneAll() {
		sortNameImage.setVisibility(View.GONE);
		sortCountImage.setVisibility(View.GONE);
		sortPriceImage.setVisibility(View.GONE);
		sortSumImage.setVisibility(View.GONE);
		sortOstatokImage.setVisibility(View.GONE);
        sortTTH1Image.setVisibility(View.GONE);
        sortTTH2Image.setVisibility(View.GONE);

		rlName.setBackgroundColor(Color.TRANSPARENT);
		rlCount.setBackgroundColor(Color.TRANSPARENT);
		underCountView.setBackgroundColor(Color.TRANSPARENT);
		rlPrice.setBackgroundColor(Color.TRANSPARENT);
		underPriceView.setBackgroundColor(Color.TRANSPARENT);
		rlSum.setBackgroundColor(Color.TRANSPARENT);
		underSumView.setBackgroundColor(Color.TRANSPARENT);
		rlOstatok.setBackgroundColor(Color.TRANSPARENT);
		underOstatokView.setBackgroundColor(Color.TRANSPARENT);
        rlTTH1.setBackgroundColor(Color.TRANSPARENT);
        rlTTH2.setBackgroundColor(Color.TRANSPARENT);
	}
	
	/**
	 * Handles presses on the header cells. On ACTION_DOWN it sorts by that column, flipping
	 * direction with each press, and records the header as held. If another header is already
	 * held, it sorts again with a ComparatorChain whose first key is the held column and whose
	 * second key is the pressed one. ACTION_UP on any header clears the held id. Returning true
	 * claims the gesture, which is what lets a header receive its ACTION_UP.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.rlName:
			// lv is null only before onActivityCreated, so touches before then are ignored.
			if (lv != null) {
				final int action = event.getActionMasked();
				switch (action) {

				case MotionEvent.ACTION_DOWN:
					// In the first state names sort Z to A with the down arrow, and in the next A
					// to Z with the up arrow.
					if (!sort1lvlState) {
						Collections.sort(reportList, Collections.reverseOrder(new NameComparator()));
						refreshListView();
						sort1lvlState = true;

						GoneAll();
						rlName.setBackgroundColor(0xffaeaeae);
						sortNameImage.setVisibility(View.VISIBLE);
						sortNameImage.setImageResource(R.drawable.sortdown);
					} else {
						Collections.sort(reportList, new NameComparator());
						refreshListView();
						sort1lvlState = false;

						GoneAll();
						rlName.setBackgroundColor(0xffaeaeae);
						sortNameImage.setVisibility(View.VISIBLE);
						sortNameImage.setImageResource(R.drawable.sortup);
					}
					// With no header held, this one becomes the held header. Otherwise the held
					// header supplies the primary key below and name breaks ties. No case matches
					// this header's own id, so a repeated down here keeps only the single-key
					// sort.
					if (currentPressedHeaderId == -1) {
						currentPressedHeaderId = ID_NAME_HEADER;
					} else {
						switch (currentPressedHeaderId) {
						case ID_COUNT_HEADER:
							// The descending variant, for example: rows c(5), b(2), a(2) stay in
							// that order, sorted by count first and by name only among equal
							// counts.
							ComparatorChain countChain = new ComparatorChain();
							countChain.addComparator(new SalesComparator());
							countChain.addComparator(new NameComparator());

							if (!sort2lvlState) {
								Collections.sort(reportList, Collections.reverseOrder(countChain));
								refreshListView();
								sort2lvlState = true;

								// Two-key sorts hide every arrow and highlight both headers
								// involved.
								GoneAll();
								rlCount.setBackgroundColor(0xffaeaeae);
								rlName.setBackgroundColor(0xffaeaeae);
							} else {
								Collections.sort(reportList, countChain);
								refreshListView();
								sort2lvlState = false;

								GoneAll();
								rlCount.setBackgroundColor(0xffaeaeae);
								rlName.setBackgroundColor(0xffaeaeae);
							}
							break;
						case ID_PRICE_HEADER:
							ComparatorChain priceChain = new ComparatorChain();
							priceChain.addComparator(new PriceComparator());
							priceChain.addComparator(new NameComparator());

							if (!sort2lvlState) {
								Collections.sort(reportList, Collections.reverseOrder(priceChain));
								refreshListView();
								sort2lvlState = true;

								GoneAll();
								rlPrice.setBackgroundColor(0xffaeaeae);
								rlName.setBackgroundColor(0xffaeaeae);
							} else {
								// The ascending variant, for example: prices 10, 10, 4 with names
								// b, a, c give c(4), a(10), b(10).
								Collections.sort(reportList, priceChain);
								refreshListView();
								sort2lvlState = false;

								GoneAll();
								rlPrice.setBackgroundColor(0xffaeaeae);
								rlName.setBackgroundColor(0xffaeaeae);
							}
							break;
						case ID_SUMMA_HEADER:
							ComparatorChain sumChain = new ComparatorChain();
							sumChain.addComparator(new SumComparator());
							sumChain.addComparator(new NameComparator());

							if (!sort2lvlState) {
								Collections.sort(reportList, Collections.reverseOrder(sumChain));
								refreshListView();
								sort2lvlState = true;

								GoneAll();
								rlSum.setBackgroundColor(0xffaeaeae);
								rlName.setBackgroundColor(0xffaeaeae);
							} else {
								Collections.sort(reportList, sumChain);
								refreshListView();
								sort2lvlState = false;

								GoneAll();
								rlSum.setBackgroundColor(0xffaeaeae);
								rlName.setBackgroundColor(0xffaeaeae);
							}
							break;
						case ID_REMAINS_HEADER:
							ComparatorChain remainsChain = new ComparatorChain();
							remainsChain.addComparator(new OstatokComparator());
							remainsChain.addComparator(new NameComparator());

							if (!sort2lvlState) {
								Collections.sort(reportList,
										Collections.reverseOrder(remainsChain));
								refreshListView();
								sort2lvlState = true;

								GoneAll();
								rlOstatok.setBackgroundColor(0xffaeaeae);
								rlName.setBackgroundColor(0xffaeaeae);
							} else {
								// Ascending remains, then name: a remains tie is settled
								// alphabetically.
								Collections.sort(reportList, remainsChain);
								refreshListView();
								sort2lvlState = false;

								GoneAll();
								rlOstatok.setBackgroundColor(0xffaeaeae);
								rlName.setBackgroundColor(0xffaeaeae);
							}
							break;
						case ID_TTH1_HEADER:
							ComparatorChain tth1Chain = new ComparatorChain();
							tth1Chain.addComparator(new TTH1Comparator());
							tth1Chain.addComparator(new NameComparator());

							if (!sort2lvlState) {
								Collections.sort(reportList,
										Collections.reverseOrder(tth1Chain));
								refreshListView();
								sort2lvlState = true;

								GoneAll();
								rlTTH1.setBackgroundColor(0xffaeaeae);
								rlName.setBackgroundColor(0xffaeaeae);
							} else {
								// Ascending by first feature name, then product name.
								Collections.sort(reportList, tth1Chain);
								refreshListView();
								sort2lvlState = false;

								GoneAll();
								rlTTH1.setBackgroundColor(0xffaeaeae);
								rlName.setBackgroundColor(0xffaeaeae);
							}
							break;
						case ID_TTH2_HEADER:
							ComparatorChain tth2Chain = new ComparatorChain();
							tth2Chain.addComparator(new TTH2Comparator());
							tth2Chain.addComparator(new NameComparator());

							if (!sort2lvlState) {
								Collections.sort(reportList,
										Collections.reverseOrder(tth2Chain));
								refreshListView();
								sort2lvlState = true;

								GoneAll();
								rlTTH2.setBackgroundColor(0xffaeaeae);
								rlName.setBackgroundColor(0xffaeaeae);
							} else {
								Collections.sort(reportList, tth2Chain);
								refreshListView();
								sort2lvlState = false;

								GoneAll();
								rlTTH2.setBackgroundColor(0xffaeaeae);
								rlName.setBackgroundColor(0xffaeaeae);
							}
							break;
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					// Releasing clears the held header, so the next press starts a single-key sort
					// again.
					currentPressedHeaderId = -1;
					break;
				}
			}
			break;
		case R.id.rlCount:
			if (lv != null) {
				final int action = event.getActionMasked();
				switch (action) {

				case MotionEvent.ACTION_DOWN:
					// Count sorts ascending in the first state and descending in the next, and the
					// strip under the cell is highlighted with it.
					if (!sort1lvlState) {
						Collections.sort(reportList, new SalesComparator());
						refreshListView();
						sort1lvlState = true;

						GoneAll();
						rlCount.setBackgroundColor(0xffaeaeae);
						underCountView.setBackgroundColor(0xffaeaeae);
						sortCountImage.setVisibility(View.VISIBLE);
						sortCountImage.setImageResource(R.drawable.sortdown);
					} else {
						Collections.sort(reportList, Collections.reverseOrder(new SalesComparator()));
						refreshListView();
						sort1lvlState = false;

						GoneAll();
						rlCount.setBackgroundColor(0xffaeaeae);
						underCountView.setBackgroundColor(0xffaeaeae);
						sortCountImage.setVisibility(View.VISIBLE);
						sortCountImage.setImageResource(R.drawable.sortup);
					}
					// A held header supplies the primary key, and count breaks ties.
					if (currentPressedHeaderId == -1) {
						currentPressedHeaderId = ID_COUNT_HEADER;
					} else {
						switch (currentPressedHeaderId) {
						case ID_NAME_HEADER:
							ComparatorChain nameChain = new ComparatorChain();
							nameChain.addComparator(new NameComparator());
							nameChain.addComparator(new SalesComparator());

							if (!sort2lvlState) {
								Collections.sort(reportList,
										Collections.reverseOrder(nameChain));
								refreshListView();
								sort2lvlState = true;

								GoneAll();
								rlName.setBackgroundColor(0xffaeaeae);
								rlCount.setBackgroundColor(0xffaeaeae);
							} else {
								// The ascending variant, for example: names a, a, b with counts 3,
								// 1, 2 give a(1), a(3), b(2).
								Collections.sort(reportList, nameChain);
								refreshListView();
								sort2lvlState = false;

								GoneAll();
								rlName.setBackgroundColor(0xffaeaeae);
								rlCount.setBackgroundColor(0xffaeaeae);
							}
							break;
						case ID_PRICE_HEADER:
							ComparatorChain priceChain = new ComparatorChain();
							priceChain.addComparator(new PriceComparator());
							priceChain.addComparator(new SalesComparator());

							if (!sort2lvlState) {
								Collections.sort(reportList,
										Collections.reverseOrder(priceChain));
								refreshListView();
								sort2lvlState = true;

								GoneAll();
								rlPrice.setBackgroundColor(0xffaeaeae);
								rlCount.setBackgroundColor(0xffaeaeae);
							} else {
								// Ascending by price, then by count among equal prices.
								Collections.sort(reportList, priceChain);
								refreshListView();
								sort2lvlState = false;

								GoneAll();
								rlPrice.setBackgroundColor(0xffaeaeae);
								rlCount.setBackgroundColor(0xffaeaeae);
							}
							break;
						case ID_SUMMA_HEADER:
							ComparatorChain sumChain = new ComparatorChain();
							sumChain.addComparator(new SumComparator());
							sumChain.addComparator(new SalesComparator());

							if (!sort2lvlState) {
								Collections.sort(reportList,
										Collections.reverseOrder(sumChain));
								refreshListView();
								sort2lvlState = true;

								GoneAll();
								rlSum.setBackgroundColor(0xffaeaeae);
								rlCount.setBackgroundColor(0xffaeaeae);
							} else {
								Collections.sort(reportList, sumChain);
								refreshListView();
								sort2lvlState = false;

								GoneAll();
								rlSum.setBackgroundColor(0xffaeaeae);
								rlCount.setBackgroundColor(0xffaeaeae);
							}
							break;
						case ID_REMAINS_HEADER:
							ComparatorChain remainsChain = new ComparatorChain();
							remainsChain.addComparator(new OstatokComparator());
							remainsChain.addComparator(new SalesComparator());

							if (!sort2lvlState) {
								Collections.sort(reportList,
										Collections.reverseOrder(remainsChain));
								refreshListView();
								sort2lvlState = true;

								GoneAll();
								rlOstatok.setBackgroundColor(0xffaeaeae);
								rlCount.setBackgroundColor(0xffaeaeae);
							} else {
								// Ascending by remains, then by count.
								Collections.sort(reportList, remainsChain);
								refreshListView();
								sort2lvlState = false;

								GoneAll();
								rlOstatok.setBackgroundColor(0xffaeaeae);
								rlCount.setBackgroundColor(0xffaeaeae);
							}
							break;
						case ID_TTH1_HEADER:
							ComparatorChain tth1Chain = new ComparatorChain();
							tth1Chain.addComparator(new TTH1Comparator());
							tth1Chain.addComparator(new SalesComparator());

							if (!sort2lvlState) {
								Collections.sort(reportList,
										Collections.reverseOrder(tth1Chain));
								refreshListView();
								sort2lvlState = true;

								GoneAll();
								rlTTH1.setBackgroundColor(0xffaeaeae);
								rlCount.setBackgroundColor(0xffaeaeae);
							} else {
								Collections.sort(reportList, tth1Chain);
								refreshListView();
								sort2lvlState = false;

								GoneAll();
								rlTTH1.setBackgroundColor(0xffaeaeae);
								rlCount.setBackgroundColor(0xffaeaeae);
							}
							break;
						case ID_TTH2_HEADER:
							ComparatorChain tth2Chain = new ComparatorChain();
							tth2Chain.addComparator(new TTH2Comparator());
							tth2Chain.addComparator(new SalesComparator());

							if (!sort2lvlState) {
								Collections.sort(reportList,
										Collections.reverseOrder(tth2Chain));
								refreshListView();
								sort2lvlState = true;

								GoneAll();
								rlTTH2.setBackgroundColor(0xffaeaeae);
								rlCount.setBackgroundColor(0xffaeaeae);
							} else {
								Collections.sort(reportList, tth2Chain);
								refreshListView();
								sort2lvlState = false;

								GoneAll();
								rlTTH2.setBackgroundColor(0xffaeaeae);
								rlCount.setBackgroundColor(0xffaeaeae);
							}
							break;
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					currentPressedHeaderId = -1;
					break;
				}
			}
			break;
		case R.id.rlPrice:
			if (lv != null) {
				final int action = event.getActionMasked();
				switch (action) {

				case MotionEvent.ACTION_DOWN:
					// Price toggles like count: ascending in the first state, then descending.
					if (!sort1lvlState) {
						Collections.sort(reportList, new PriceComparator());
						refreshListView();
						sort1lvlState = true;

						GoneAll();
						rlPrice.setBackgroundColor(0xffaeaeae);
						underPriceView.setBackgroundColor(0xffaeaeae);
						sortPriceImage.setVisibility(View.VISIBLE);
						sortPriceImage.setImageResource(R.drawable.sortdown);
					} else {
						Collections.sort(reportList,
								Collections.reverseOrder(new PriceComparator()));
						refreshListView();
						sort1lvlState = false;

						GoneAll();
						rlPrice.setBackgroundColor(0xffaeaeae);
						underPriceView.setBackgroundColor(0xffaeaeae);
						sortPriceImage.setVisibility(View.VISIBLE);
						sortPriceImage.setImageResource(R.drawable.sortup);
					}
					// A held header makes price the tie-breaker.
					if (currentPressedHeaderId == -1) {
						currentPressedHeaderId = ID_PRICE_HEADER;
					} else {
						switch (currentPressedHeaderId) {
						case ID_NAME_HEADER:
							ComparatorChain nameChain = new ComparatorChain();
							nameChain.addComparator(new NameComparator());
							nameChain.addComparator(new PriceComparator());

							if (!sort2lvlState) {
								Collections.sort(reportList,
										Collections.reverseOrder(nameChain));
								refreshListView();
								sort2lvlState = true;

								GoneAll();
								rlPrice.setBackgroundColor(0xffaeaeae);
								rlName.setBackgroundColor(0xffaeaeae);
							} else {
								// Names first; equal names are ordered by price.
								Collections.sort(reportList, nameChain);
								refreshListView();
								sort2lvlState = false;

								GoneAll();
								rlPrice.setBackgroundColor(0xffaeaeae);
								rlName.setBackgroundColor(0xffaeaeae);
							}
							break;
						case ID_COUNT_HEADER:
							ComparatorChain countChain = new ComparatorChain();
							countChain.addComparator(new SalesComparator());
							countChain.addComparator(new PriceComparator());

							if (!sort2lvlState) {
								Collections.sort(reportList,
										Collections.reverseOrder(countChain));
								refreshListView();
								sort2lvlState = true;

								GoneAll();
								rlPrice.setBackgroundColor(0xffaeaeae);
								rlCount.setBackgroundColor(0xffaeaeae);
							} else {
								Collections.sort(reportList, countChain);
								refreshListView();
								sort2lvlState = false;

								GoneAll();
								rlPrice.setBackgroundColor(0xffaeaeae);
								rlCount.setBackgroundColor(0xffaeaeae);
							}
							break;
						case ID_SUMMA_HEADER:
							ComparatorChain sumChain = new ComparatorChain();
							sumChain.addComparator(new SumComparator());
							sumChain.addComparator(new PriceComparator());

							if (!sort2lvlState) {
								Collections.sort(reportList,
										Collections.reverseOrder(sumChain));
								refreshListView();
								sort2lvlState = true;

								GoneAll();
								rlPrice.setBackgroundColor(0xffaeaeae);
								rlSum.setBackgroundColor(0xffaeaeae);
							} else {
								// Ascending by sum, with price as the tie-breaker.
								Collections.sort(reportList, sumChain);
								refreshListView();
								sort2lvlState = false;

								GoneAll();
								rlPrice.setBackgroundColor(0xffaeaeae);
								rlSum.setBackgroundColor(0xffaeaeae);
							}
							break;
						case ID_REMAINS_HEADER:
							ComparatorChain remainsChain = new ComparatorChain();
							remainsChain.addComparator(new OstatokComparator());
							remainsChain.addComparator(new PriceComparator());

							if (!sort2lvlState) {
								Collections.sort(reportList,
										Collections.reverseOrder(remainsChain));
								refreshListView();
								sort2lvlState = true;

								GoneAll();
								rlPrice.setBackgroundColor(0xffaeaeae);
								rlOstatok.setBackgroundColor(0xffaeaeae);
							} else {
								Collections.sort(reportList, remainsChain);
								refreshListView();
								sort2lvlState = false;

								GoneAll();
								rlPrice.setBackgroundColor(0xffaeaeae);
								rlOstatok.setBackgroundColor(0xffaeaeae);
							}
							break;
						case ID_TTH1_HEADER:
							ComparatorChain tth1Chain = new ComparatorChain();
							tth1Chain.addComparator(new TTH1Comparator());
							tth1Chain.addComparator(new PriceComparator());

							if (!sort2lvlState) {
								Collections.sort(reportList,
										Collections.reverseOrder(tth1Chain));
								refreshListView();
								sort2lvlState = true;

								GoneAll();
								rlPrice.setBackgroundColor(0xffaeaeae);
								rlTTH1.setBackgroundColor(0xffaeaeae);
							} else {
								Collections.sort(reportList, tth1Chain);
								refreshListView();
								sort2lvlState = false;

								GoneAll();
								rlPrice.setBackgroundColor(0xffaeaeae);
								rlTTH1.setBackgroundColor(0xffaeaeae);
							}
							break;
						case ID_TTH2_HEADER:
							ComparatorChain tth2Chain = new ComparatorChain();
							tth2Chain.addComparator(new TTH2Comparator());
							tth2Chain.addComparator(new PriceComparator());

							if (!sort2lvlState) {
								Collections.sort(reportList,
										Collections.reverseOrder(tth2Chain));
								refreshListView();
								sort2lvlState = true;

								GoneAll();
								rlPrice.setBackgroundColor(0xffaeaeae);
								rlTTH2.setBackgroundColor(0xffaeaeae);
							} else {
								Collections.sort(reportList, tth2Chain);
								refreshListView();
								sort2lvlState = false;

								GoneAll();
								rlPrice.setBackgroundColor(0xffaeaeae);
								rlTTH2.setBackgroundColor(0xffaeaeae);
							}
							break;
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					currentPressedHeaderId = -1;
					break;
				}
			}
			break;
		case R.id.rlSum:
			if (lv != null) {
				final int action = event.getActionMasked();
				switch (action) {

				case MotionEvent.ACTION_DOWN:
					// The sum column uses SumComparator, ascending in the first state, then
					// descending.
					if (!sort1lvlState) {
						Collections.sort(reportList, new SumComparator());
						refreshListView();
						sort1lvlState = true;

						GoneAll();
						rlSum.setBackgroundColor(0xffaeaeae);
						underSumView.setBackgroundColor(0xffaeaeae);
						sortSumImage.setVisibility(View.VISIBLE);
						sortSumImage.setImageResource(R.drawable.sortdown);
					} else {
						Collections.sort(reportList,
								Collections.reverseOrder(new SumComparator()));
						refreshListView();
						sort1lvlState = false;

						GoneAll();
						rlSum.setBackgroundColor(0xffaeaeae);
						underSumView.setBackgroundColor(0xffaeaeae);
						sortSumImage.setVisibility(View.VISIBLE);
						sortSumImage.setImageResource(R.drawable.sortup);
					}
					// With another header held, sum becomes the secondary key.
					if (currentPressedHeaderId == -1) {
						currentPressedHeaderId = ID_SUMMA_HEADER;
					} else {
						switch (currentPressedHeaderId) {
						case ID_NAME_HEADER:
							ComparatorChain nameChain = new ComparatorChain();
							nameChain.addComparator(new NameComparator());
							nameChain.addComparator(new SumComparator());

							if (!sort2lvlState) {
								Collections.sort(reportList,
										Collections.reverseOrder(nameChain));
								refreshListView();
								sort2lvlState = true;

								GoneAll();
								rlSum.setBackgroundColor(0xffaeaeae);
								rlName.setBackgroundColor(0xffaeaeae);
							} else {
								Collections.sort(reportList, nameChain);
								refreshListView();
								sort2lvlState = false;

								GoneAll();
								rlSum.setBackgroundColor(0xffaeaeae);
								rlName.setBackgroundColor(0xffaeaeae);
							}
							break;
						case ID_COUNT_HEADER:
							ComparatorChain countChain = new ComparatorChain();
							countChain.addComparator(new SalesComparator());
							countChain.addComparator(new SumComparator());

							if (!sort2lvlState) {
								Collections.sort(reportList,
										Collections.reverseOrder(countChain));
								refreshListView();
								sort2lvlState = true;

								GoneAll();
								rlSum.setBackgroundColor(0xffaeaeae);
								rlCount.setBackgroundColor(0xffaeaeae);
							} else {
								Collections.sort(reportList, countChain);
								refreshListView();
								sort2lvlState = false;

								GoneAll();
								rlSum.setBackgroundColor(0xffaeaeae);
								rlCount.setBackgroundColor(0xffaeaeae);
							}
							break;
						case ID_PRICE_HEADER:
							ComparatorChain priceChain = new ComparatorChain();
							priceChain.addComparator(new PriceComparator());
							priceChain.addComparator(new SumComparator());

							if (!sort2lvlState) {
								Collections.sort(reportList,
										Collections.reverseOrder(priceChain));
								refreshListView();
								sort2lvlState = true;

								GoneAll();
								rlPrice.setBackgroundColor(0xffaeaeae);
								rlSum.setBackgroundColor(0xffaeaeae);
							} else {
								// Ascending by price, then by sum among equal prices.
								Collections.sort(reportList, priceChain);
								refreshListView();
								sort2lvlState = false;

								GoneAll();
								rlPrice.setBackgroundColor(0xffaeaeae);
								rlSum.setBackgroundColor(0xffaeaeae);
							}
							break;
						case ID_REMAINS_HEADER:
							ComparatorChain remainsChain = new ComparatorChain();
							remainsChain.addComparator(new OstatokComparator());
							remainsChain.addComparator(new SumComparator());

							if (!sort2lvlState) {
								Collections.sort(reportList,
										Collections.reverseOrder(remainsChain));
								refreshListView();
								sort2lvlState = true;

								GoneAll();
								rlOstatok.setBackgroundColor(0xffaeaeae);
								rlSum.setBackgroundColor(0xffaeaeae);
							} else {
								Collections.sort(reportList, remainsChain);
								refreshListView();
								sort2lvlState = false;

								GoneAll();
								rlOstatok.setBackgroundColor(0xffaeaeae);
								rlSum.setBackgroundColor(0xffaeaeae);
							}
							break;
						case ID_TTH1_HEADER:
							ComparatorChain tth1Chain = new ComparatorChain();
							tth1Chain.addComparator(new TTH1Comparator());
							tth1Chain.addComparator(new SumComparator());

							if (!sort2lvlState) {
								Collections.sort(reportList,
										Collections.reverseOrder(tth1Chain));
								refreshListView();
								sort2lvlState = true;

								GoneAll();
								rlSum.setBackgroundColor(0xffaeaeae);
								rlTTH1.setBackgroundColor(0xffaeaeae);
							} else {
								Collections.sort(reportList, tth1Chain);
								refreshListView();
								sort2lvlState = false;

								GoneAll();
								rlSum.setBackgroundColor(0xffaeaeae);
								rlTTH1.setBackgroundColor(0xffaeaeae);
							}
							break;
						case ID_TTH2_HEADER:
							ComparatorChain tth2Chain = new ComparatorChain();
							tth2Chain.addComparator(new TTH2Comparator());
							tth2Chain.addComparator(new SumComparator());

							if (!sort2lvlState) {
								Collections.sort(reportList,
										Collections.reverseOrder(tth2Chain));
								refreshListView();
								sort2lvlState = true;

								GoneAll();
								rlSum.setBackgroundColor(0xffaeaeae);
								rlTTH2.setBackgroundColor(0xffaeaeae);
							} else {
								Collections.sort(reportList, tth2Chain);
								refreshListView();
								sort2lvlState = false;

								GoneAll();
								rlSum.setBackgroundColor(0xffaeaeae);
								rlTTH2.setBackgroundColor(0xffaeaeae);
							}
							break;
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					currentPressedHeaderId = -1;
					break;
				}
			}
			break;
		case R.id.rlOstatok:
			if (lv != null) {
				final int action = event.getActionMasked();
				switch (action) {

				case MotionEvent.ACTION_DOWN:
					// Remains toggles ascending, then descending, by Ostatok.
					if (!sort1lvlState) {
						Collections.sort(reportList, new OstatokComparator());
						refreshListView();
						sort1lvlState = true;

						GoneAll();
						rlOstatok.setBackgroundColor(0xffaeaeae);
						underOstatokView.setBackgroundColor(0xffaeaeae);
						sortOstatokImage.setVisibility(View.VISIBLE);
						sortOstatokImage.setImageResource(R.drawable.sortdown);
					} else {
						Collections.sort(reportList,
								Collections.reverseOrder(new OstatokComparator()));
						refreshListView();
						sort1lvlState = false;

						GoneAll();
						rlOstatok.setBackgroundColor(0xffaeaeae);
						underOstatokView.setBackgroundColor(0xffaeaeae);
						sortOstatokImage.setVisibility(View.VISIBLE);
						sortOstatokImage.setImageResource(R.drawable.sortup);
					}
					// Remains becomes the tie-breaker under a held header.
					if (currentPressedHeaderId == -1) {
						currentPressedHeaderId = ID_REMAINS_HEADER;
					} else {
						switch (currentPressedHeaderId) {
						case ID_NAME_HEADER:
							ComparatorChain nameChain = new ComparatorChain();
							nameChain.addComparator(new NameComparator());
							nameChain.addComparator(new OstatokComparator());

							if (!sort2lvlState) {
								Collections.sort(reportList,
										Collections.reverseOrder(nameChain));
								refreshListView();
								sort2lvlState = true;

								GoneAll();
								rlOstatok.setBackgroundColor(0xffaeaeae);
								rlName.setBackgroundColor(0xffaeaeae);
							} else {
								Collections.sort(reportList, nameChain);
								refreshListView();
								sort2lvlState = false;

								GoneAll();
								rlOstatok.setBackgroundColor(0xffaeaeae);
								rlName.setBackgroundColor(0xffaeaeae);
							}
							break;
						case ID_COUNT_HEADER:
							ComparatorChain countChain = new ComparatorChain();
							countChain.addComparator(new SalesComparator());
							countChain.addComparator(new OstatokComparator());

							if (!sort2lvlState) {
								Collections.sort(reportList,
										Collections.reverseOrder(countChain));
								refreshListView();
								sort2lvlState = true;

								GoneAll();
								rlOstatok.setBackgroundColor(0xffaeaeae);
								rlCount.setBackgroundColor(0xffaeaeae);
							} else {
								Collections.sort(reportList, countChain);
								refreshListView();
								sort2lvlState = false;

								GoneAll();
								rlOstatok.setBackgroundColor(0xffaeaeae);
								rlCount.setBackgroundColor(0xffaeaeae);
							}
							break;
						case ID_PRICE_HEADER:
							ComparatorChain priceChain = new ComparatorChain();
							priceChain.addComparator(new PriceComparator());
							priceChain.addComparator(new OstatokComparator());

							if (!sort2lvlState) {
								Collections.sort(reportList,
										Collections.reverseOrder(priceChain));
								refreshListView();
								sort2lvlState = true;

								GoneAll();
								rlPrice.setBackgroundColor(0xffaeaeae);
								rlOstatok.setBackgroundColor(0xffaeaeae);
							} else {
								Collections.sort(reportList, priceChain);
								refreshListView();
								sort2lvlState = false;

								GoneAll();
								rlPrice.setBackgroundColor(0xffaeaeae);
								rlOstatok.setBackgroundColor(0xffaeaeae);
							}
							break;
						case ID_SUMMA_HEADER:
							ComparatorChain sumChain = new ComparatorChain();
							sumChain.addComparator(new SumComparator());
							sumChain.addComparator(new OstatokComparator());

							if (!sort2lvlState) {
								Collections.sort(reportList,
										Collections.reverseOrder(sumChain));
								refreshListView();
								sort2lvlState = true;

								GoneAll();
								rlOstatok.setBackgroundColor(0xffaeaeae);
								rlSum.setBackgroundColor(0xffaeaeae);
							} else {
								// Ascending by sum, then by remains.
								Collections.sort(reportList, sumChain);
								refreshListView();
								sort2lvlState = false;

								GoneAll();
								rlOstatok.setBackgroundColor(0xffaeaeae);
								rlSum.setBackgroundColor(0xffaeaeae);
							}
							break;
						case ID_TTH1_HEADER:
							ComparatorChain tth1Chain = new ComparatorChain();
							tth1Chain.addComparator(new TTH1Comparator());
							tth1Chain.addComparator(new OstatokComparator());

							if (!sort2lvlState) {
								Collections.sort(reportList,
										Collections.reverseOrder(tth1Chain));
								refreshListView();
								sort2lvlState = true;

								GoneAll();
								rlOstatok.setBackgroundColor(0xffaeaeae);
								rlTTH1.setBackgroundColor(0xffaeaeae);
							} else {
								Collections.sort(reportList, tth1Chain);
								refreshListView();
								sort2lvlState = false;

								GoneAll();
								rlOstatok.setBackgroundColor(0xffaeaeae);
								rlTTH1.setBackgroundColor(0xffaeaeae);
							}
							break;
						case ID_TTH2_HEADER:
							ComparatorChain tth2Chain = new ComparatorChain();
							tth2Chain.addComparator(new TTH2Comparator());
							tth2Chain.addComparator(new OstatokComparator());

							if (!sort2lvlState) {
								Collections.sort(reportList,
										Collections.reverseOrder(tth2Chain));
								refreshListView();
								sort2lvlState = true;

								GoneAll();
								rlOstatok.setBackgroundColor(0xffaeaeae);
								rlTTH2.setBackgroundColor(0xffaeaeae);
							} else {
								Collections.sort(reportList, tth2Chain);
								refreshListView();
								sort2lvlState = false;

								GoneAll();
								rlOstatok.setBackgroundColor(0xffaeaeae);
								rlTTH2.setBackgroundColor(0xffaeaeae);
							}
							break;
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					currentPressedHeaderId = -1;
					break;
				}
			}
			break;
		case R.id.rlTTH1:
			if (lv != null) {
				final int action = event.getActionMasked();
				switch (action) {

				case MotionEvent.ACTION_DOWN:
					// The first feature column has no strip underneath, so only its cell and arrow
					// change.
					if (!sort1lvlState) {
						Collections.sort(reportList, new TTH1Comparator());
						refreshListView();
						sort1lvlState = true;

						GoneAll();
						rlTTH1.setBackgroundColor(0xffaeaeae);
						sortTTH1Image.setVisibility(View.VISIBLE);
						sortTTH1Image.setImageResource(R.drawable.sortdown);
					} else {
						Collections.sort(reportList,
								Collections.reverseOrder(new TTH1Comparator()));
						refreshListView();
						sort1lvlState = false;

						GoneAll();
						rlTTH1.setBackgroundColor(0xffaeaeae);
						sortTTH1Image.setVisibility(View.VISIBLE);
						sortTTH1Image.setImageResource(R.drawable.sortup);
					}
					// The held header supplies the primary key and TTH1 breaks ties; with TTH2
					// held, the order goes feature by feature.
					if (currentPressedHeaderId == -1) {
						currentPressedHeaderId = ID_TTH1_HEADER;
					} else {
						switch (currentPressedHeaderId) {
						case ID_NAME_HEADER:
							ComparatorChain nameChain = new ComparatorChain();
							nameChain.addComparator(new NameComparator());
							nameChain.addComparator(new TTH1Comparator());

							if (!sort2lvlState) {
								Collections.sort(reportList,
										Collections.reverseOrder(nameChain));
								refreshListView();
								sort2lvlState = true;

								GoneAll();
								rlName.setBackgroundColor(0xffaeaeae);
								rlTTH1.setBackgroundColor(0xffaeaeae);
							} else {
								Collections.sort(reportList, nameChain);
								refreshListView();
								sort2lvlState = false;

								GoneAll();
								rlName.setBackgroundColor(0xffaeaeae);
								rlTTH1.setBackgroundColor(0xffaeaeae);
							}
							break;
						case ID_COUNT_HEADER:
							ComparatorChain countChain = new ComparatorChain();
							countChain.addComparator(new SalesComparator());
							countChain.addComparator(new TTH1Comparator());

							if (!sort2lvlState) {
								Collections.sort(reportList,
										Collections.reverseOrder(countChain));
								refreshListView();
								sort2lvlState = true;

								GoneAll();
								rlCount.setBackgroundColor(0xffaeaeae);
								rlTTH1.setBackgroundColor(0xffaeaeae);
							} else {
								Collections.sort(reportList, countChain);
								refreshListView();
								sort2lvlState = false;

								GoneAll();
								rlCount.setBackgroundColor(0xffaeaeae);
								rlTTH1.setBackgroundColor(0xffaeaeae);
							}
							break;
						case ID_PRICE_HEADER:
							ComparatorChain priceChain = new ComparatorChain();
							priceChain.addComparator(new PriceComparator());
							priceChain.addComparator(new TTH1Comparator());

							if (!sort2lvlState) {
								Collections.sort(reportList,
										Collections.reverseOrder(priceChain));
								refreshListView();
								sort2lvlState = true;

								GoneAll();
								rlPrice.setBackgroundColor(0xffaeaeae);
								rlTTH1.setBackgroundColor(0xffaeaeae);
							} else {
								Collections.sort(reportList, priceChain);
								refreshListView();
								sort2lvlState = false;

								GoneAll();
								rlPrice.setBackgroundColor(0xffaeaeae);
								rlTTH1.setBackgroundColor(0xffaeaeae);
							}
							break;
						case ID_SUMMA_HEADER:
							ComparatorChain sumChain = new ComparatorChain();
							sumChain.addComparator(new SumComparator());
							sumChain.addComparator(new TTH1Comparator());

							if (!sort2lvlState) {
								Collections.sort(reportList,
										Collections.reverseOrder(sumChain));
								refreshListView();
								sort2lvlState = true;

								GoneAll();
								rlSum.setBackgroundColor(0xffaeaeae);
								rlTTH1.setBackgroundColor(0xffaeaeae);
							} else {
								Collections.sort(reportList, sumChain);
								refreshListView();
								sort2lvlState = false;

								GoneAll();
								rlSum.setBackgroundColor(0xffaeaeae);
								rlTTH1.setBackgroundColor(0xffaeaeae);
							}
							break;
						case ID_REMAINS_HEADER:
							ComparatorChain remainsChain = new ComparatorChain();
							remainsChain.addComparator(new OstatokComparator());
							remainsChain.addComparator(new TTH1Comparator());

							if (!sort2lvlState) {
								Collections.sort(reportList,
										Collections.reverseOrder(remainsChain));
								refreshListView();
								sort2lvlState = true;

								GoneAll();
								rlOstatok.setBackgroundColor(0xffaeaeae);
								rlTTH1.setBackgroundColor(0xffaeaeae);
							} else {
								Collections.sort(reportList, remainsChain);
								refreshListView();
								sort2lvlState = false;

								GoneAll();
								rlOstatok.setBackgroundColor(0xffaeaeae);
								rlTTH1.setBackgroundColor(0xffaeaeae);
							}
							break;
						case ID_TTH2_HEADER:
							ComparatorChain tth2Chain = new ComparatorChain();
							tth2Chain.addComparator(new TTH2Comparator());
							tth2Chain.addComparator(new TTH1Comparator());

							if (!sort2lvlState) {
								Collections.sort(reportList,
										Collections.reverseOrder(tth2Chain));
								refreshListView();
								sort2lvlState = true;

								GoneAll();
								rlTTH2.setBackgroundColor(0xffaeaeae);
								rlTTH1.setBackgroundColor(0xffaeaeae);
							} else {
								// Ascending by the second feature name, then by the first.
								Collections.sort(reportList, tth2Chain);
								refreshListView();
								sort2lvlState = false;

								GoneAll();
								rlTTH2.setBackgroundColor(0xffaeaeae);
								rlTTH1.setBackgroundColor(0xffaeaeae);
							}
							break;

						}
					}
					break;

				case MotionEvent.ACTION_UP:
					currentPressedHeaderId = -1;
					break;
				}
			}
			break;
		case R.id.rlTTH2:
			if (lv != null) {
				final int action = event.getActionMasked();
				switch (action) {

				case MotionEvent.ACTION_DOWN:
					// The second feature column toggles like the first and also has no strip
					// underneath.
					if (!sort1lvlState) {
						Collections.sort(reportList, new TTH2Comparator());
						refreshListView();
						sort1lvlState = true;

						GoneAll();
						rlTTH2.setBackgroundColor(0xffaeaeae);
						sortTTH2Image.setVisibility(View.VISIBLE);
						sortTTH2Image.setImageResource(R.drawable.sortdown);
					} else {
						Collections.sort(reportList,
								Collections.reverseOrder(new TTH2Comparator()));
						refreshListView();
						sort1lvlState = false;

						GoneAll();
						rlTTH2.setBackgroundColor(0xffaeaeae);
						sortTTH2Image.setVisibility(View.VISIBLE);
						sortTTH2Image.setImageResource(R.drawable.sortup);
					}
					// Primary key from the held header, with TTH2 second.
					if (currentPressedHeaderId == -1) {
						currentPressedHeaderId = ID_TTH2_HEADER;
					} else {
						switch (currentPressedHeaderId) {
						case ID_NAME_HEADER:
							ComparatorChain nameChain = new ComparatorChain();
							nameChain.addComparator(new NameComparator());
							nameChain.addComparator(new TTH2Comparator());

							if (!sort2lvlState) {
								Collections.sort(reportList,
										Collections.reverseOrder(nameChain));
								refreshListView();
								sort2lvlState = true;

								GoneAll();
								rlTTH2.setBackgroundColor(0xffaeaeae);
								rlName.setBackgroundColor(0xffaeaeae);
							} else {
								Collections.sort(reportList, nameChain);
								refreshListView();
								sort2lvlState = false;

								GoneAll();
								rlTTH2.setBackgroundColor(0xffaeaeae);
								rlName.setBackgroundColor(0xffaeaeae);
							}
							break;
						case ID_COUNT_HEADER:
							ComparatorChain countChain = new ComparatorChain();
							countChain.addComparator(new SalesComparator());
							countChain.addComparator(new TTH2Comparator());

							if (!sort2lvlState) {
								Collections.sort(reportList,
										Collections.reverseOrder(countChain));
								refreshListView();
								sort2lvlState = true;

								GoneAll();
								rlTTH2.setBackgroundColor(0xffaeaeae);
								rlCount.setBackgroundColor(0xffaeaeae);
							} else {
								Collections.sort(reportList, countChain);
								refreshListView();
								sort2lvlState = false;

								GoneAll();
								rlTTH2.setBackgroundColor(0xffaeaeae);
								rlCount.setBackgroundColor(0xffaeaeae);
							}
							break;
						case ID_PRICE_HEADER:
							ComparatorChain priceChain = new ComparatorChain();
							priceChain.addComparator(new PriceComparator());
							priceChain.addComparator(new TTH2Comparator());

							if (!sort2lvlState) {
								Collections.sort(reportList,
										Collections.reverseOrder(priceChain));
								refreshListView();
								sort2lvlState = true;

								GoneAll();
								rlTTH2.setBackgroundColor(0xffaeaeae);
								rlPrice.setBackgroundColor(0xffaeaeae);
							} else {
								Collections.sort(reportList, priceChain);
								refreshListView();
								sort2lvlState = false;

								GoneAll();
								rlTTH2.setBackgroundColor(0xffaeaeae);
								rlPrice.setBackgroundColor(0xffaeaeae);
							}
							break;
						case ID_SUMMA_HEADER:
							ComparatorChain sumChain = new ComparatorChain();
							sumChain.addComparator(new SumComparator());
							sumChain.addComparator(new TTH2Comparator());

							if (!sort2lvlState) {
								Collections.sort(reportList,
										Collections.reverseOrder(sumChain));
								refreshListView();
								sort2lvlState = true;

								GoneAll();
								rlTTH2.setBackgroundColor(0xffaeaeae);
								rlSum.setBackgroundColor(0xffaeaeae);
							} else {
								Collections.sort(reportList, sumChain);
								refreshListView();
								sort2lvlState = false;

								GoneAll();
								rlTTH2.setBackgroundColor(0xffaeaeae);
								rlSum.setBackgroundColor(0xffaeaeae);
							}
							break;
						case ID_REMAINS_HEADER:
							ComparatorChain remainsChain = new ComparatorChain();
							remainsChain.addComparator(new OstatokComparator());
							remainsChain.addComparator(new TTH2Comparator());

							if (!sort2lvlState) {
								Collections.sort(reportList,
										Collections.reverseOrder(remainsChain));
								refreshListView();
								sort2lvlState = true;

								GoneAll();
								rlTTH2.setBackgroundColor(0xffaeaeae);
								rlOstatok.setBackgroundColor(0xffaeaeae);
							} else {
								Collections.sort(reportList, remainsChain);
								refreshListView();
								sort2lvlState = false;

								GoneAll();
								rlTTH2.setBackgroundColor(0xffaeaeae);
								rlOstatok.setBackgroundColor(0xffaeaeae);
							}
							break;
						case ID_TTH1_HEADER:
							ComparatorChain tth1Chain = new ComparatorChain();
							tth1Chain.addComparator(new TTH1Comparator());
							tth1Chain.addComparator(new TTH2Comparator());

							if (!sort2lvlState) {
								Collections.sort(reportList,
										Collections.reverseOrder(tth1Chain));
								refreshListView();
								sort2lvlState = true;

								GoneAll();
								rlTTH2.setBackgroundColor(0xffaeaeae);
								rlTTH1.setBackgroundColor(0xffaeaeae);
							} else {
								// Ascending by the first feature name, then by the second.
								Collections.sort(reportList, tth1Chain);
								refreshListView();
								sort2lvlState = false;

								GoneAll();
								rlTTH2.setBackgroundColor(0xffaeaeae);
								rlTTH1.setBackgroundColor(0xffaeaeae);
							}
							break;
						}
					}
					break;

				case MotionEvent.ACTION_UP:
					currentPressedHeaderId = -1;
					break;
				}
			}
			break;
		}
		// true is returned for every header and every action, including moves and cancels.
		return true;
	}
	
	/**
	 * Rebinds after an in-place sort by wrapping the same list in a new adapter for the active
	 * mode.
	 */
	private void refreshListView() {
		if(extend) {
			sae = new ReportSoldGoodsExtAdapter(
					getActivity(), reportList);
			lv.setAdapter(sae);
		} else {
			sa = new ReportSoldGoodsAdapter(
					getActivity(), reportList);
			lv.setAdapter(sa);
		}
	}
	
}
