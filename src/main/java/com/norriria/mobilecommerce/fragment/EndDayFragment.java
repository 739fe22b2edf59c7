/*
 * Lists the items sold on the date from Utils.currentDate in a sortable list, and closes the shift
 * by printing a day summary to a Bluetooth printer. Sync reads the day's checks, item rows and
 * cashbox entries from the database and keeps the totals in fields. One AsyncTaskLoader with id 0
 * either loads the list or prints, depending on the TAG field, which is also the log tag. onResume
 * sets TAG to CHECK and restarts the loader, and onLoadFinished shows the resulting list.
 * Confirming the close-shift dialog runs Sync, marks the shift closed in preferences, sets TAG to
 * PRINT and restarts the loader; when the print run ends, the progress dialog is removed and, if
 * it was found, the activity is finished. Pressing column headers re-sorts reportList by one
 * column, or by two when a second header is pressed while the first is still held.
 */
package com.norriria.mobilecommerce.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.mobilecommerce.BT.BThelper;
import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.adapters.ReportAdapter;
import com.norriria.mobilecommerce.data.CheckLogData;
import com.norriria.mobilecommerce.data.CheckTovarData;
import com.norriria.mobilecommerce.data.ReportData;
import com.norriria.mobilecommerce.db.DBHelper;
import com.norriria.mobilecommerce.db.DatabaseConnectorCashbox;
import com.norriria.mobilecommerce.db.DatabaseConnectorCheckLog;
import com.norriria.mobilecommerce.db.DatabaseConnectorCheckTovar;
import com.norriria.mobilecommerce.db.DatabaseConnectorProduct;
import com.norriria.mobilecommerce.helper.TopRightMenuHelper;
import com.norriria.mobilecommerce.helper.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.apache.commons.collections.comparators.ComparatorChain;
import org.joda.time.DateTime;

/**
 * Implements LoaderCallbacks so the fragment drives loader 0, and OnTouchListener so the four
 * header layouts share one touch handler that dispatches on the view id.
 */
public class EndDayFragment extends Fragment implements LoaderManager.LoaderCallbacks<Void>, OnTouchListener {
	// Constans
	private static final int ID_NAME_HEADER = 1;
	private static final int ID_COUNT_HEADER = 2;
	private static final int ID_PRICE_HEADER = 3;
	private static final int ID_SUMMA_HEADER = 4;
	// END Constans

	ArrayList<ReportData> reportList = null;
	/**
	 * Assigned only in onLoadFinished when the loaded list is non-empty, so header presses do
	 * nothing while this is still null.
	 */
	ListView lv = null;
	ReportAdapter sa = null;
	EditText etOst = null;
	Button btnShow = null;
	TextView tvAllSum = null;
	/**
	 * Holds the loader mode: CHECK, PRINT, or empty after a load has finished. loadInBackground
	 * and onLoadFinished both branch on it, and it is also passed as the log tag.
	 */
	private String TAG = "Test";
	/**
	 * Start of the reported day; every query window runs from this instant to one day later.
	 */
	Date datePickFrom = new Date();
	/**
	 * Day label printed in the report header; it is built once, on the first run.
	 */
	String strDate = "";
	ImageButton icon = null;
	ImageView sortNameImage = null;
	ImageView sortCountImage = null;
	ImageView sortPriceImage = null;
	ImageView sortSummaImage = null;
	RelativeLayout rlName = null;
	RelativeLayout rlCount = null;
	RelativeLayout rlPrice = null;
	RelativeLayout rlSumma = null;
	/**
	 * Header currently held down, or -1. It is set on the first header's ACTION_DOWN and reset by
	 * any header's ACTION_UP, and it decides whether a press gives a one-column or a two-column
	 * sort.
	 */
	private int currentPressedHeaderId = -1;
	/**
	 * Direction toggle for one-column sorts, shared by all four headers, so a press on a different
	 * header continues from whatever direction the last press left.
	 */
	private boolean sort1lvlState = false;
	/**
	 * Direction toggle for two-column sorts, likewise shared across every pair of headers.
	 */
	private boolean sort2lvlState = false;
	// all checks count
	int countCheck = 0;

	// all tovar count
	int countTovar = 0;
	// all sum
	double profit = 0.00;

	// money put into the cashbox for the day
	double profitDop = 0.00;

	// summa on cash
	double onCash = 0.00;

	// summa on card
	double onCard = 0.00;

	// count of return checks
	int vozvratTovar = 0;

	// summa which was returned
	double vozvratOnSum = 0.00;

	// arraylist of checks for the day
	ArrayList<CheckLogData> checkList = null;

	// arraylist of tovar for the day
	ArrayList<CheckTovarData> tovarList = null;

	/**
	 * Shown whenever a load starts and hidden at the end of onLoadFinished.
	 */
	ProgressBar pbL = null;
	/**
	 * setRetainInstance(true) keeps the fields across activity recreation, so this flag limits the
	 * date setup, Sync and the Bluetooth prompt to the first onActivityCreated.
	 */
	boolean mFirstRun = true;
	/**
	 * Progress dialog for a print run. showDialog creates it before the PRINT load starts, and the
	 * loader thread then updates its text through ChangeText.
	 */
	DictionaryDialog dicDialog = null;
	/**
	 * Bound to the thread that constructs the fragment; it is used to post the toast and the
	 * dialog removal from loader code.
	 */
	private final Handler mHandler = new Handler();

	@Override
	public void onResume() {
		super.onResume();
		TAG = "CHECK";
		restartLoading();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Keeps this instance, with its lists, totals and flags, across configuration changes
		// instead of building a new fragment.
		setRetainInstance(true);
		pbL = (ProgressBar) getActivity().findViewById(R.id.pbLoading);
		pbL.setVisibility(View.GONE);

		tvAllSum = (TextView) getActivity().findViewById(R.id.et_so);
		Utils.setDSCRYSTALFont(tvAllSum);

		icon = (ImageButton) getActivity().findViewById(R.id.ibIcon);
		icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaves the screen without closing the shift or printing.
				getActivity().finish();
			}
		});

		TopRightMenuHelper.buildSettingExitMenu(getActivity(), getActivity().findViewById(R.id.ibSettings));

		sortNameImage = (ImageView) getActivity().findViewById(R.id.sortNameImage);
		sortCountImage = (ImageView) getActivity().findViewById(R.id.sortCountImage);
		sortPriceImage = (ImageView) getActivity().findViewById(R.id.sortPriceImage);
		sortSummaImage = (ImageView) getActivity().findViewById(R.id.sortSummaImage);

		rlName = (RelativeLayout) getActivity().findViewById(R.id.rlName);
		rlCount = (RelativeLayout) getActivity().findViewById(R.id.rlCount);
		rlPrice = (RelativeLayout) getActivity().findViewById(R.id.rlPrice);
		rlSumma = (RelativeLayout) getActivity().findViewById(R.id.rlSumma);

		// All four headers go through this fragment's onTouch, which tells them apart by view id.
		rlName.setOnTouchListener(this);
		rlCount.setOnTouchListener(this);
		rlPrice.setOnTouchListener(this);
		rlSumma.setOnTouchListener(this);

		Button ibNext = (Button) getActivity().findViewById(R.id.ibNext);

		ibNext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing the shift needs confirmation; the negative button does nothing, so only
				// the positive button changes any state.
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
				alertDialog.setTitle(getString(R.string.end_day_fragment_do_you_really_want_to_close_shift));
				alertDialog.setIcon(R.drawable.delete);
				alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Recomputes the totals just before printing, so the report includes
						// checks made since the screen was opened.
						Sync();
						/* Get from MCver */
						SharedPreferences pref = DBHelper.ctx.getSharedPreferences("MCver", DBHelper.ctx.MODE_PRIVATE);
						DateTime dt = new DateTime();

						SharedPreferences.Editor editor = pref.edit();
						// The shift is marked closed before printing starts, so a failed print
						// does not reopen it.
						editor.putBoolean("SHIFT_open", false);
						// The fields are not zero-padded, so 9 hours and 5 minutes become "9:5";
						// Joda-Time months start at 1.
						editor.putString("SHIFT_date", dt.getYear() + "-" + dt.getMonthOfYear() + "-" + dt.getDayOfMonth() + " " + dt.getHourOfDay() + ":" + dt.getMinuteOfHour() + ":" + dt.getSecondOfMinute());
						// commit writes the preferences synchronously, before the print load is
						// started.
						editor.commit();

						// Switching to PRINT before restartLoading makes it show the progress
						// dialog and makes the loader print instead of listing.
						TAG = "PRINT";
						restartLoading();
						dialog.dismiss();
					}
				});

				alertDialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});

				AlertDialog ad = alertDialog.create();
				ad.show();

			}
		});

		if (mFirstRun) {
			mFirstRun = false;
			Calendar cal = Calendar.getInstance();
			datePickFrom = Utils.currentDate();
			cal.setTime(datePickFrom);
			int year = cal.get(Calendar.YEAR);
			// Calendar months start at 0, hence the +1; the month is padded to two digits, so 3
			// becomes "03", while the day is left unpadded.
			int month = cal.get(Calendar.MONTH) + 1;
			String monthstr;
			if (month < 10)
				monthstr = "0" + String.valueOf(month);
			else
				monthstr = String.valueOf(month);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			// The replace cuts a four-digit year that starts with 20 down to its last two digits,
			// since the text ".20" before them becomes ".".
			strDate = (String.valueOf(day) + "." + monthstr + "." + String.valueOf(year)).replace(".20", ".");
			reportList = new ArrayList<ReportData>();

			// Totals are computed here once, so they exist before any print; the shift close runs
			// Sync again.
			Sync();
			if (BThelper.mBluetoothAdapter != null) {
				// ask to turn Bluetooth on
				if (!BThelper.mBluetoothAdapter.isEnabled()) {
					Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					// Request code 2 marks this request in onActivityResult. The prompt appears
					// only when an adapter exists but is switched off.
					startActivityForResult(enableIntent, 2);
				}
			}
		}

		final LoaderManager lm = getLoaderManager();
		// After recreation, an existing loader 0 is reattached so that its pending result reaches
		// this instance; on the first run no loader exists yet, and onResume creates it.
		if (lm.getLoader(0) != null) {

			lm.initLoader(0, null, this);
		}
	}

	/**
	 * Rebuilds all day totals from the database on the calling thread. Every counter is reset
	 * first, so a second call does not double the sums.
	 */
	public void Sync() {

		countCheck = 0;
		countTovar = 0;
		profit = 0.00;
		profitDop = 0.00;
		onCash = 0.00;
		onCard = 0.00;
		vozvratTovar = 0;
		vozvratOnSum = 0.00;

		// Dividing and then multiplying by 1000 drops the milliseconds, so 1234567 becomes
		// 1234000; both bounds are cut the same way.
		long dateFrom = datePickFrom.getTime() / 1000 * 1000;
		long dateTo = Utils.addDays(datePickFrom, 1).getTime() / 1000 * 1000;

		checkList = new ArrayList<CheckLogData>();
		tovarList = new ArrayList<CheckTovarData>();

		DatabaseConnectorCheckLog dct = new DatabaseConnectorCheckLog();
		Cursor c = dct.getBetweenDate(dateFrom, dateTo);

		// The cursor count drives the loop, so an empty result leaves checkList empty and every
		// total at zero.
		countCheck = c.getCount();
		c.moveToFirst();

		for (int i = 0; i < countCheck; i++) {
			CheckLogData oq = new CheckLogData();
			// The flags are stored as text; only the exact string "true" gives true, and any other
			// value gives false.
			oq.Type = c.getString(c.getColumnIndexOrThrow("checklog_obmen")).equals("true");
			oq.Back = c.getString(c.getColumnIndexOrThrow("checklog_back")).equals("true");
			oq.Id = c.getString(c.getColumnIndexOrThrow("_id"));
			oq.TypePay = c.getString(c.getColumnIndexOrThrow("checklog_typepay"));
			oq.Date = new DateTime(c.getLong(c.getColumnIndexOrThrow("checklog_date")));
			checkList.add(oq);
			c.moveToNext();
		}
		c.close();
		// The loop below reads each check's Summa, so it has to run after CalculateSum has
		// processed the list.
		CheckLogData.CalculateSum(getActivity(), checkList);

		for (int i = 0; i < countCheck; i++) {
			// Return checks are only counted and summed on their own and never reduce profit;
			// other checks go to profit and to cash or card. With checks of 100 in cash, 50 by
			// card and a return of 30, profit is 150, onCash 100, onCard 50, vozvratTovar 1 and
			// vozvratOnSum 30.
			if (!checkList.get(i).Back) {
				profit += checkList.get(i).Summa;
				// Only this exact TypePay text counts as cash; every other value, including an
				// unexpected one, is added to onCard.
				if (checkList.get(i).TypePay.equals("Наличные")) {
					onCash += checkList.get(i).Summa;
				} else {
					onCard += checkList.get(i).Summa;
				}
			} else {
				vozvratTovar += 1;
				vozvratOnSum += checkList.get(i).Summa;

			}
		}

		DatabaseConnectorCheckTovar dct1 = new DatabaseConnectorCheckTovar();
		Cursor c1 = dct1.getBetweenDate(dateFrom, dateTo);
		int count = c1.getCount();
		c1.moveToFirst();

		for (int i = 0; i < count; i++) {

			// The value is parsed as a double, but the compound assignment narrows to int each
			// time, so adding 1.5 twice gives 1 and then 2.
			countTovar += Double.valueOf(c1.getString(c1.getColumnIndexOrThrow("checktovar_count")));
			c1.moveToNext();

		}
		c1.close();

		// add the cashbox cash of the day
		DatabaseConnectorCashbox dcc = new DatabaseConnectorCashbox();
		// Cashbox amounts for the same one-day window go into profitDop, kept apart from sales
		// profit.
		Cursor cur = dcc.getBetweenDate(dateFrom, dateTo);

		int count2 = cur.getCount();
		cur.moveToFirst();

		for (int i = 0; i < count2; i++) {

			profitDop += Double.valueOf(cur.getString(cur.getColumnIndexOrThrow("cashbox_cash")));
			cur.moveToNext();

		}
		// After the cursor closes, the shared static profitToday is set to sales plus cashbox
		// money, rounded by DecimalFormat to at most two decimals, so 1234.567 becomes 1234.57.
		// The comma replace lets Double.valueOf parse the text in locales that use a decimal
		// comma.
		cur.close();

		// recalculate current shift sum
		CheckLogData.profitToday = Double.valueOf(new DecimalFormat("##.##").format(profit + profitDop).replace(",", "."));

	}

	/**
	 * Unlike restartLoading, initLoader keeps an existing loader 0 and its data instead of
	 * starting a new load.
	 */
	protected void startLoading() {
		pbL.setVisibility(View.VISIBLE);
		getLoaderManager().initLoader(0, null, this);
	}

	/**
	 * Shows the progress bar and, in PRINT mode, the dialog before restarting, so dicDialog exists
	 * when loadInBackground first calls ChangeText. restartLoader drops any running load 0 and
	 * starts a new one, which reads the current TAG.
	 */
	protected void restartLoading() {
		pbL.setVisibility(View.VISIBLE);
		pbL.setVisibility(View.VISIBLE);
		if (TAG.equals("PRINT")) {
			showDialog();
		}
		Log.d(TAG, "restartLoading(): re-starting loader");
		getLoaderManager().restartLoader(0, null, this);
	}

	/**
	 * Writes the shift summary to BThelper.outStream, which the PRINT load opens before calling
	 * this. Text is encoded as cp-1251 bytes, and each block ends with flush. There are two
	 * separate try blocks, so a failure in the header block is only logged and the body is still
	 * attempted.
	 */
	private void PrintReport() {
		try {
			// Control bytes go out before the header text; the second block sends its own before
			// the totals.
			BThelper.outStream.write(0x1B);
			BThelper.outStream.write('a');
			BThelper.outStream.write(3);

			byte[] msgBuffer = (getString(R.string.end_day_fragment_sales_for) + " " + strDate.replace(".20", ".")).getBytes("cp-1251");
			BThelper.outStream.write(msgBuffer);
			BThelper.outStream.write('\n');
			BThelper.outStream.write('\n');
			BThelper.outStream.flush();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			BThelper.outStream.write(0x1B);
			BThelper.outStream.write('a');
			BThelper.outStream.write(0x01);
			BThelper.outStream.write(27);
			BThelper.outStream.write(33);
			BThelper.outStream.write('A');
			// All figures come from fields filled by Sync, so Sync must run before printing; the
			// spaces are fixed literals that line up the colons.
			byte[] msgBuffer = (getString(R.string.end_day_fragment_total_checks_for_day) + "              : " + String.valueOf(countCheck)).getBytes("cp-1251");
			BThelper.outStream.write(msgBuffer);
			BThelper.outStream.write('\n');
			msgBuffer = (getString(R.string.end_day_fragment_total_count) + "              : " + String.valueOf(countTovar)).getBytes("cp-1251");
			BThelper.outStream.write(msgBuffer);
			BThelper.outStream.write('\n');
			// profit is printed with String.valueOf, so it shows Java's double text, for example
			// 150.0, rather than two fixed decimals.
			msgBuffer = (getString(R.string.end_day_fragment_total_sum) + "                         : " + String.valueOf(profit) + " грн.").getBytes("cp-1251");
			BThelper.outStream.write(msgBuffer);
			BThelper.outStream.write('\n');
			BThelper.outStream.flush();

			msgBuffer = (getString(R.string.cash_fragment_print_goods_return) + "                   : " + String.valueOf(vozvratTovar)).getBytes("cp-1251");
			BThelper.outStream.write(msgBuffer);
			BThelper.outStream.write('\n');
			BThelper.outStream.flush();
			msgBuffer = (getString(R.string.end_day_fragment_total_sum) + "                         : " + String.valueOf(vozvratOnSum) + " грн.").getBytes("cp-1251");
			BThelper.outStream.write(msgBuffer);
			BThelper.outStream.write('\n');
			BThelper.outStream.write('\n');
			BThelper.outStream.write('\n');
			BThelper.outStream.write('\n');
			BThelper.outStream.write('\n');
			BThelper.outStream.flush();

			// The signature block is written twice, each time with a name line and a line to sign
			// on.
			msgBuffer = (getString(R.string.cash_fragment_print_report_signed_name)).getBytes("cp-1251");
			BThelper.outStream.write(msgBuffer);
			BThelper.outStream.write('\n');
			BThelper.outStream.write('\n');
			BThelper.outStream.flush();
			msgBuffer = (getString(R.string.cash_fragment_print_sign) + "            ___________________________").getBytes("cp-1251");
			BThelper.outStream.write(msgBuffer);
			BThelper.outStream.write('\n');
			BThelper.outStream.write('\n');
			BThelper.outStream.flush();

			msgBuffer = (getString(R.string.cash_fragment_print_report_signed_name)).getBytes("cp-1251");
			BThelper.outStream.write(msgBuffer);
			BThelper.outStream.write('\n');
			BThelper.outStream.write('\n');
			BThelper.outStream.flush();
			msgBuffer = (getString(R.string.cash_fragment_print_sign) + "            ___________________________").getBytes("cp-1251");
			BThelper.outStream.write(msgBuffer);
			BThelper.outStream.write('\n');
			BThelper.outStream.write('\n');
			// The trailing blank lines feed the paper past the last signature line.
			BThelper.outStream.write('\n');
			BThelper.outStream.write('\n');
			BThelper.outStream.write('\n');
			BThelper.outStream.write('\n');
			BThelper.outStream.write('\n');
			BThelper.outStream.flush();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the one loader used for both modes. The mode is read from TAG inside loadInBackground
	 * when the work runs, not when the loader is created.
	 */
	@Override
	public Loader<Void> onCreateLoader(int id, Bundle args) {
		AsyncTaskLoader<Void> loader = new AsyncTaskLoader<Void>(getActivity()) {
			@Override
			public Void loadInBackground() {
				// print the report
				if (TAG.equals("PRINT")) {
					try {
						try {
							// Nothing is sent unless a printer address is set; once one is, the
							// dialog shows which address is being connected.
							if (!BThelper.addressPrinter.equals("")) {
								dicDialog.ChangeText(getString(R.string.cash_fragment_connect_to_printer) + " \"" + BThelper.addressPrinter + "\"");
								BluetoothDevice device = BThelper.mBluetoothAdapter.getRemoteDevice(BThelper.addressPrinter);
								// A new RFCOMM socket is created only when the shared flag says no
								// connection is open; this method clears that flag after each
								// print and after a failure.
								if (!BThelper.bts_connected) {
									BThelper.btSocket = device.createRfcommSocketToServiceRecord(BThelper.MY_UUID);
								}
								// The stream is taken before connect, but PrintReport writes to it
								// only after connect has succeeded.
								BThelper.outStream = BThelper.btSocket.getOutputStream();
								BThelper.btSocket.connect();
								BThelper.bts_connected = true;
								dicDialog.ChangeText(getString(R.string.cash_fragment_print_printing));
								PrintReport();
								// The two-second pause gives the printer time to take the data
								// before the socket is closed.
								Thread.sleep(2000);
								try {
									BThelper.btSocket.close();
								} catch (IOException e1) {
									e1.printStackTrace();
								}
								BThelper.bts_connected = false;
							}
							Log.d("Cash", "...Connection established and data link opened...");
						} catch (IOException e2) {
							if (BThelper.btSocket != null)
								BThelper.btSocket.close();
							BThelper.bts_connected = false;
						}
					} catch (IOException e) {
						BThelper.bts_connected = false;
						mHandler.post(new Runnable() {
							public void run() {
								Toast.makeText(getActivity(), "In onResume() and unable to close socket during connection failure", Toast.LENGTH_SHORT).show();
							}
						});
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else if (TAG.equals("CHECK")) {
					// The CHECK load builds a new list in the background and swaps it into
					// reportList at the end, so onLoadFinished sees a complete list.
					DatabaseConnectorCheckTovar dct = new DatabaseConnectorCheckTovar();

					ArrayList<ReportData> list = new ArrayList<ReportData>();

					// load all checktovars for the date
					long dateFrom = datePickFrom.getTime() / 1000 * 1000;
					long dateTo = Utils.addDays(datePickFrom, 1).getTime() / 1000 * 1000;

					Cursor c = dct.getBetweenDate(dateFrom, dateTo);

					int count = c.getCount();
					c.moveToFirst();
					for (int i = 0; i < count; i++) {
						DatabaseConnectorProduct dcttt = new DatabaseConnectorProduct();
						// Each item row causes one product lookup by checktovar_id. The item row
						// supplies the count, discount and date; the product row supplies the
						// code, article, name, primal price and the two extra texts.
						Cursor cc = dcttt.getOneproduct(c.getLong(c.getColumnIndexOrThrow("checktovar_id")));
						cc.moveToFirst();
						ReportData oq = new ReportData(c.getLong(c.getColumnIndexOrThrow("checktovar_id")), cc.getString(cc.getColumnIndexOrThrow("product_code")), cc.getString(cc.getColumnIndexOrThrow("product_article")), cc.getString(cc.getColumnIndexOrThrow("product_name")),
								Double.valueOf(c.getString(c.getColumnIndexOrThrow("checktovar_count"))), Double.valueOf(cc.getString(cc.getColumnIndexOrThrow("product_primal_price"))), Double.valueOf(c.getString(c.getColumnIndexOrThrow("checktovar_skidka"))),
								new DateTime(c.getLong(c.getColumnIndexOrThrow("checktovar_date"))), cc.getString(cc.getColumnIndexOrThrow("product_tthone")), cc.getString(cc.getColumnIndexOrThrow("product_tthtwo")));

						list.add(oq);
						cc.close();

						c.moveToNext();

					}
					c.close();
					// Assigned only after the loop, replacing the reference the UI was using.
					reportList = list;
				}
				return null;
			}

		};
		// The anonymous loader does not override onStartLoading, so forceLoad is what starts the
		// background work right away.
		loader.forceLoad();
		return loader;
	}

	/**
	 * Any dialog already tagged "dialog" is removed in the same transaction that shows the new
	 * one. setCancelable(false) keeps the user from dismissing it while printing runs.
	 */
	private void showDialog() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		dicDialog = new DictionaryDialog();
		// makes dialog uncancellabel
		dicDialog.setCancelable(false);
		dicDialog.show(ft, "dialog");
	}

	/**
	 * The removal is posted through mHandler and commits its own transaction. The activity is
	 * finished only when the tagged dialog is still present, and that is how the end of a print
	 * run closes the screen.
	 */
	private void hideDialog() {
		mHandler.post(new Runnable() {
			public void run() {
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				Fragment prev = getFragmentManager().findFragmentByTag("dialog");
				if (prev != null) {

					ft.remove(prev).commit();
					getActivity().finish();
				}
			}
		});
	}

	/**
	 * Static, so the fragment manager can recreate it without an outer instance. The current text
	 * lives in message, so it applies both to a dialog created later and to one already showing.
	 */
	public static class DictionaryDialog extends DialogFragment {
		ProgressDialog dialog = null;
		String message = "";
		/**
		 * Created on the thread that builds the dialog fragment, so messages sent from the loader
		 * thread set the ProgressDialog text on that thread.
		 */
		private Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				dialog.setMessage(message);
			}
		};

		/**
		 * Called from the loader thread: it stores the text first and then sends an empty message,
		 * so the handler finds the new text when it runs.
		 */
		public void ChangeText(String msg) {
			GetMessage(msg);
			handler.sendEmptyMessage(0);
		}

		private void GetMessage(String msg) {
			message = msg;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			dialog = new ProgressDialog(getActivity());
			dialog.setMessage(message);
			return dialog;
		}
	}

	/**
	 * TAG is cleared after either mode, so the next load must set it again. After PRINT, the
	 * dialog removal also finishes the activity.
	 */
	@Override
	public void onLoadFinished(Loader<Void> loader, Void result) {
		if (TAG.equals("PRINT")) {
			hideDialog();
			TAG = "";
		}
		if (TAG.equals("CHECK")) {
			// With an empty list nothing changes: lv keeps its earlier value, the sort state stays
			// as it was, and the total keeps its old text.
			if (!reportList.isEmpty()) {
				lv = (ListView) getActivity().findViewById(R.id.listProducts);
				// A new adapter is created rather than the old one being updated, the same as in
				// refreshListView.
				sa = new ReportAdapter(getActivity(), reportList);
				lv.setAdapter(sa);

				lv.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
						// An item click only notifies the adapter; no data changes.
						sa.notifyDataSetChanged();
					}
				});

				// calculate summa of everything what in basket
				double sum = 0;
				// The total sums count times PriceSkidka over the rows, so rows of 2 at 10.5 and 1
				// at 3 give 24.00. The label is rewritten on every pass and ends with the full
				// total; format may produce a decimal comma, which is replaced by a dot.
				for (int i = 0; i < reportList.size(); i++) {
					sum += Double.valueOf(String.valueOf(reportList.get(i).Count)) * reportList.get(i).PriceSkidka;
					tvAllSum.setText(String.format("%.2f", sum).replace(",", "."));
				}
			}
			TAG = "";
		}
		pbL.setVisibility(View.GONE);
		// TAG has just been cleared in both modes, so this line is logged with an empty tag.
		Log.d(TAG, "onLoadFinished(): done loading!");
	}

	@Override
	public void onLoaderReset(Loader<Void> loader) {
	}

	/**
	 * Clears every header's arrow and highlight so each sort starts from a blank header row;
	 * callers then highlight only the columns they used.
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
	 * Header presses sort reportList in place and rebuild the adapter. ACTION_DOWN sorts by the
	 * touched column and flips sort1lvlState. If another header is still held, a chained sort
	 * follows, with the held column as the main key and the touched one as the tie-breaker; only
	 * the two backgrounds are highlighted, with no arrow. Returning true for every event keeps the
	 * ACTION_UP coming that resets currentPressedHeaderId.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.rlName:

			if (lv != null) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					if (!sort1lvlState) {
						// For the name column, the first press (state false) sorts in reverse and
						// shows sortdown, while the numeric columns sort in natural order on that
						// press.
						Collections.sort(reportList, Collections.reverseOrder(new ReportNameComparator()));
						refreshListView();
						sort1lvlState = true;
						GoneAll();
						rlName.setBackgroundColor(0xffAEAEAE);
						sortNameImage.setVisibility(View.VISIBLE);
						sortNameImage.setImageResource(R.drawable.sortdown);
					} else {
						Collections.sort(reportList, new ReportNameComparator());
						refreshListView();
						sort1lvlState = false;
						GoneAll();
						rlName.setBackgroundColor(0xffAEAEAE);
						sortNameImage.setVisibility(View.VISIBLE);
						sortNameImage.setImageResource(R.drawable.sortup);
					}

					// The first header pressed is only recorded; a press on another header while
					// this one is held reaches the switch below.
					if (currentPressedHeaderId == -1) {
						currentPressedHeaderId = ID_NAME_HEADER;
					} else {
						switch (currentPressedHeaderId) {
						case ID_COUNT_HEADER:
							// ComparatorChain compares with the first comparator and uses the next
							// one only on ties, so this orders by count and then by name;
							// reverseOrder turns both keys around at once.
							ComparatorChain chain = new ComparatorChain();
							chain.addComparator(new ReportCountComparator());
							chain.addComparator(new ReportNameComparator());

							if (!sort2lvlState) {
								Collections.sort(reportList, Collections.reverseOrder(chain));
								refreshListView();
								sort2lvlState = true;
								GoneAll();
								rlCount.setBackgroundColor(0xffAEAEAE);
								rlName.setBackgroundColor(0xffAEAEAE);
							} else {
								Collections.sort(reportList, chain);
								refreshListView();
								sort2lvlState = false;
								GoneAll();
								rlCount.setBackgroundColor(0xffAEAEAE);
								rlName.setBackgroundColor(0xffAEAEAE);
							}
							break;
						case ID_PRICE_HEADER:
							chain = new ComparatorChain();
							chain.addComparator(new ReportPriceComparator());
							chain.addComparator(new ReportNameComparator());

							if (!sort2lvlState) {
								Collections.sort(reportList, Collections.reverseOrder(chain));
								refreshListView();
								sort2lvlState = true;
								GoneAll();
								rlPrice.setBackgroundColor(0xffAEAEAE);
								rlName.setBackgroundColor(0xffAEAEAE);
							} else {
								Collections.sort(reportList, chain);
								refreshListView();
								sort2lvlState = false;
								GoneAll();
								rlPrice.setBackgroundColor(0xffAEAEAE);
								rlName.setBackgroundColor(0xffAEAEAE);
							}
							break;
						case ID_SUMMA_HEADER:
							chain = new ComparatorChain();
							chain.addComparator(new ReportSummaComparator());
							chain.addComparator(new ReportNameComparator());

							if (!sort2lvlState) {
								Collections.sort(reportList, Collections.reverseOrder(chain));
								refreshListView();
								sort2lvlState = true;
								GoneAll();
								rlSumma.setBackgroundColor(0xffAEAEAE);
								rlName.setBackgroundColor(0xffAEAEAE);
							} else {
								Collections.sort(reportList, chain);
								refreshListView();
								sort2lvlState = false;
								GoneAll();
								rlSumma.setBackgroundColor(0xffAEAEAE);
								rlName.setBackgroundColor(0xffAEAEAE);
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
		// Same scheme as the name header, with the sum as this column's key and natural order on
		// the first press.
		case R.id.rlSumma:

			if (lv != null) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					if (!sort1lvlState) {
						Collections.sort(reportList, new ReportSummaComparator());
						refreshListView();
						sort1lvlState = true;
						GoneAll();
						rlSumma.setBackgroundColor(0xffAEAEAE);
						sortSummaImage.setVisibility(View.VISIBLE);
						sortSummaImage.setImageResource(R.drawable.sortdown);
					} else {
						Collections.sort(reportList, Collections.reverseOrder(new ReportSummaComparator()));
						refreshListView();
						sort1lvlState = false;
						GoneAll();
						rlSumma.setBackgroundColor(0xffAEAEAE);
						sortSummaImage.setVisibility(View.VISIBLE);
						sortSummaImage.setImageResource(R.drawable.sortup);
					}

					if (currentPressedHeaderId == -1) {
						currentPressedHeaderId = ID_SUMMA_HEADER;
					} else {
						switch (currentPressedHeaderId) {
						case ID_NAME_HEADER:
							ComparatorChain chain = new ComparatorChain();
							chain.addComparator(new ReportNameComparator());
							chain.addComparator(new ReportSummaComparator());

							if (!sort2lvlState) {
								Collections.sort(reportList, Collections.reverseOrder(chain));
								refreshListView();
								sort2lvlState = true;
								GoneAll();
								rlSumma.setBackgroundColor(0xffAEAEAE);
								rlName.setBackgroundColor(0xffAEAEAE);
							} else {
								Collections.sort(reportList, chain);
								refreshListView();
								sort2lvlState = false;
								GoneAll();
								rlSumma.setBackgroundColor(0xffAEAEAE);
								rlName.setBackgroundColor(0xffAEAEAE);
							}
							break;
						case ID_COUNT_HEADER:
							chain = new ComparatorChain();
							chain.addComparator(new ReportCountComparator());
							chain.addComparator(new ReportSummaComparator());

							if (!sort2lvlState) {
								Collections.sort(reportList, Collections.reverseOrder(chain));
								refreshListView();
								sort2lvlState = true;
								GoneAll();
								rlSumma.setBackgroundColor(0xffAEAEAE);
								rlCount.setBackgroundColor(0xffAEAEAE);
							} else {
								Collections.sort(reportList, chain);
								refreshListView();
								sort2lvlState = false;
								GoneAll();
								rlSumma.setBackgroundColor(0xffAEAEAE);
								rlCount.setBackgroundColor(0xffAEAEAE);
							}
							break;
						case ID_PRICE_HEADER:
							chain = new ComparatorChain();
							chain.addComparator(new ReportPriceComparator());
							chain.addComparator(new ReportSummaComparator());
							if (!sort2lvlState) {
								Collections.sort(reportList, Collections.reverseOrder(chain));
								refreshListView();
								sort2lvlState = true;
								GoneAll();
								rlPrice.setBackgroundColor(0xffAEAEAE);
								rlSumma.setBackgroundColor(0xffAEAEAE);
							} else {
								Collections.sort(reportList, chain);
								refreshListView();
								sort2lvlState = false;
								GoneAll();
								rlPrice.setBackgroundColor(0xffAEAEAE);
								rlSumma.setBackgroundColor(0xffAEAEAE);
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
		// Same scheme, keyed on count; when chained, the held header's comparator comes first and
		// count breaks ties.
		case R.id.rlCount:

			if (lv != null) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					if (!sort1lvlState) {
						Collections.sort(reportList, new ReportCountComparator());
						refreshListView();
						sort1lvlState = true;
						GoneAll();
						rlCount.setBackgroundColor(0xffAEAEAE);
						sortCountImage.setVisibility(View.VISIBLE);
						sortCountImage.setImageResource(R.drawable.sortdown);
					} else {
						Collections.sort(reportList, Collections.reverseOrder(new ReportCountComparator()));
						refreshListView();
						sort1lvlState = false;
						GoneAll();
						rlCount.setBackgroundColor(0xffAEAEAE);
						sortCountImage.setVisibility(View.VISIBLE);
						sortCountImage.setImageResource(R.drawable.sortup);
					}

					if (currentPressedHeaderId == -1) {
						currentPressedHeaderId = ID_COUNT_HEADER;
					} else {
						switch (currentPressedHeaderId) {
						case ID_PRICE_HEADER:
							ComparatorChain chain = new ComparatorChain();
							chain.addComparator(new ReportPriceComparator());
							chain.addComparator(new ReportCountComparator());

							if (!sort2lvlState) {
								Collections.sort(reportList, Collections.reverseOrder(chain));
								refreshListView();
								sort2lvlState = true;
								GoneAll();
								rlPrice.setBackgroundColor(0xffAEAEAE);
								rlCount.setBackgroundColor(0xffAEAEAE);
							} else {
								Collections.sort(reportList, chain);
								refreshListView();
								sort2lvlState = false;
								GoneAll();
								rlPrice.setBackgroundColor(0xffAEAEAE);
								rlCount.setBackgroundColor(0xffAEAEAE);
							}
							break;
						case ID_NAME_HEADER:
							chain = new ComparatorChain();
							chain.addComparator(new ReportNameComparator());
							chain.addComparator(new ReportCountComparator());
							if (!sort2lvlState) {
								Collections.sort(reportList, Collections.reverseOrder(chain));
								refreshListView();
								sort2lvlState = true;
								GoneAll();
								rlName.setBackgroundColor(0xffAEAEAE);
								rlCount.setBackgroundColor(0xffAEAEAE);
							} else {
								Collections.sort(reportList, chain);
								refreshListView();
								sort2lvlState = false;
								GoneAll();
								rlName.setBackgroundColor(0xffAEAEAE);
								rlCount.setBackgroundColor(0xffAEAEAE);
							}
							break;
						case ID_SUMMA_HEADER:
							chain = new ComparatorChain();
							chain.addComparator(new ReportSummaComparator());
							chain.addComparator(new ReportCountComparator());
							if (!sort2lvlState) {
								Collections.sort(reportList, Collections.reverseOrder(chain));
								refreshListView();
								sort2lvlState = true;
								GoneAll();
								rlSumma.setBackgroundColor(0xffAEAEAE);
								rlCount.setBackgroundColor(0xffAEAEAE);
							} else {
								Collections.sort(reportList, chain);
								refreshListView();
								sort2lvlState = false;
								GoneAll();
								rlSumma.setBackgroundColor(0xffAEAEAE);
								rlCount.setBackgroundColor(0xffAEAEAE);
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
		// Same scheme, keyed on price; when chained, the held header's comparator comes first and
		// price breaks ties.
		case R.id.rlPrice:

			if (lv != null) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					if (!sort1lvlState) {
						Collections.sort(reportList, new ReportPriceComparator());
						refreshListView();
						sort1lvlState = true;
						GoneAll();
						rlPrice.setBackgroundColor(0xffAEAEAE);
						sortPriceImage.setVisibility(View.VISIBLE);
						sortPriceImage.setImageResource(R.drawable.sortdown);
					} else {
						Collections.sort(reportList, Collections.reverseOrder(new ReportPriceComparator()));
						refreshListView();
						sort1lvlState = false;
						GoneAll();
						rlPrice.setBackgroundColor(0xffAEAEAE);
						sortPriceImage.setVisibility(View.VISIBLE);
						sortPriceImage.setImageResource(R.drawable.sortup);
					}

					if (currentPressedHeaderId == -1) {
						currentPressedHeaderId = ID_PRICE_HEADER;
					} else {
						switch (currentPressedHeaderId) {
						case ID_COUNT_HEADER:
							ComparatorChain chain = new ComparatorChain();
							chain.addComparator(new ReportCountComparator());
							chain.addComparator(new ReportPriceComparator());
							if (!sort2lvlState) {
								Collections.sort(reportList, Collections.reverseOrder(chain));
								refreshListView();
								sort2lvlState = true;
								GoneAll();
								rlPrice.setBackgroundColor(0xffAEAEAE);
								rlCount.setBackgroundColor(0xffAEAEAE);
							} else {
								Collections.sort(reportList, chain);
								refreshListView();
								sort2lvlState = false;
								GoneAll();
								rlPrice.setBackgroundColor(0xffAEAEAE);
								rlCount.setBackgroundColor(0xffAEAEAE);
							}
							break;
						case ID_NAME_HEADER:
							chain = new ComparatorChain();
							chain.addComparator(new ReportNameComparator());
							chain.addComparator(new ReportPriceComparator());
							if (!sort2lvlState) {
								Collections.sort(reportList, Collections.reverseOrder(chain));
								refreshListView();
								sort2lvlState = true;
								GoneAll();
								rlPrice.setBackgroundColor(0xffAEAEAE);
								rlName.setBackgroundColor(0xffAEAEAE);
							} else {
								Collections.sort(reportList, chain);
								refreshListView();
								sort2lvlState = false;
								GoneAll();
								rlPrice.setBackgroundColor(0xffAEAEAE);
								rlName.setBackgroundColor(0xffAEAEAE);
							}
							break;
						case ID_SUMMA_HEADER:
							chain = new ComparatorChain();
							chain.addComparator(new ReportSummaComparator());
							chain.addComparator(new ReportPriceComparator());
							if (!sort2lvlState) {
								Collections.sort(reportList, Collections.reverseOrder(chain));
								refreshListView();
								sort2lvlState = true;
								GoneAll();
								rlPrice.setBackgroundColor(0xffAEAEAE);
								rlSumma.setBackgroundColor(0xffAEAEAE);
							} else {
								Collections.sort(reportList, chain);
								refreshListView();
								sort2lvlState = false;
								GoneAll();
								rlPrice.setBackgroundColor(0xffAEAEAE);
								rlSumma.setBackgroundColor(0xffAEAEAE);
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
		return true;
	}

	/**
	 * Rebuilds the adapter over the same reportList after each sort instead of notifying the
	 * existing one.
	 */
	private void refreshListView() {
		sa = new ReportAdapter(getActivity(), reportList);
		lv.setAdapter(sa);
	}

	/**
	 * Compares through Double.compareTo, which places NaN after every other value and -0.0 before
	 * 0.0.
	 */
	public class ReportPriceComparator implements Comparator<ReportData> {
		@Override
		public int compare(ReportData left, ReportData right) {
			return Double.valueOf(left.Price).compareTo(Double.valueOf(right.Price));
		}
	}

	/**
	 * Same Double.compareTo ordering, applied to Count.
	 */
	public class ReportCountComparator implements Comparator<ReportData> {
		@Override
		public int compare(ReportData left, ReportData right) {
			return Double.valueOf(left.Count).compareTo(Double.valueOf(right.Count));
		}
	}

	/**
	 * Same Double.compareTo ordering, applied to Sum.
	 */
	public class ReportSummaComparator implements Comparator<ReportData> {
		@Override
		public int compare(ReportData left, ReportData right) {
			return Double.valueOf(left.Sum).compareTo(Double.valueOf(right.Sum));
		}
	}

	public class ReportNameComparator implements Comparator<ReportData> {
		@Override
		public int compare(ReportData left, ReportData right) {
			// The lowercased name is joined with TTH1 and TTH2 and compared as one string, so
			// equal names fall back to the extra texts. Those texts are not lowercased, and a null
			// part is joined as the text "null".
			return (left.NameTovar.toLowerCase() + left.TTH1 + left.TTH2).compareTo(right.NameTovar.toLowerCase() + right.TTH1 + right.TTH2);
		}
	}

}
