/*
 * Lists the saved checks dated inside a chosen day range and lets the user sort, export and open
 * them. onActivityCreated binds the hosting activity's widgets and, on this retained fragment's
 * first creation, sets the range to today; onResume and every confirmed pick in the date dialog
 * restart loader 0. Its worker thread reads DatabaseConnectorCheckLog rows into a new list that
 * onLoadFinished swaps into checkLogDataList and binds through a new CheckLogAdapter. Header
 * touches sort that list in place, a second held header adding a tie-break key, and item clicks
 * and the export read it in displayed order.
 */
package com.norriria.mobilecommerce.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.mobilecommerce.CheckLogSingleActivity;
import com.norriria.mobilecommerce.CreateCheckActivity;
import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.adapters.CheckLogAdapter;
import com.norriria.mobilecommerce.data.CheckLogData;
import com.norriria.mobilecommerce.db.DatabaseConnectorCheckLog;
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
 * Serves as the loader callbacks for the background read and as the single touch listener of all
 * three header cells.
 */
public class CheckLogFragment extends Fragment implements LoaderCallbacks<Void>, OnTouchListener {
	ImageButton icon = null;
	ImageButton ibtnAddCheck = null;
	ImageButton ibExcel = null;
	/**
	 * Rows currently shown; replaced whole by onLoadFinished and sorted in place by onTouch, so a
	 * list position always matches the adapter row built on it.
	 */
	ArrayList<CheckLogData> checkLogDataList = new ArrayList<CheckLogData>();
	/**
	 * List built by the last background load, put in place of checkLogDataList by onLoadFinished.
	 */
	private volatile ArrayList<CheckLogData> loadedList = null;
	ListView listView = null;
	CheckLogAdapter adapter = null;
	ImageView sortDateImage = null;
	ImageView sortTypePayImage = null;
	ImageView sortSummaImage = null;
	private static final int ID_DATE_HEADER = 1;
	private static final int ID_TYPEPAY_HEADER = 2;
	private static final int ID_SUMMA_HEADER = 3;
	/**
	 * Header held down by an earlier ACTION_DOWN, or -1; lets a second header touched while the
	 * first is held build a two-key sort. ACTION_UP on any header resets it to -1.
	 */
	private int currentPressedHeaderId = -1;
	/**
	 * Direction toggle for single-column sorts, shared by all three headers, so a press on one
	 * header continues from the direction left by the last press on any header.
	 */
	private boolean sort1lvlState = false;
	/**
	 * Direction toggle for two-key sorts, likewise shared by every header pair.
	 */
	private boolean sort2lvlState = false;
	RelativeLayout header = null;
	RelativeLayout rlDate = null;
	RelativeLayout rlTypePay = null;
	RelativeLayout rlSumma = null;
	/**
	 * Chosen range bounds as dates; changeDate checks a new pick against the opposite bound before
	 * replacing one of these.
	 */
	Date datePickFrom = new Date();
	Date datePickTo = new Date();
	DatePicker datePicker = null;
	ImageButton ibtnDateFrom = null;
	ImageButton ibtnDateTo = null;
	ImageButton btnBetween = null;
	TextView tvDateFrom = null;
	TextView tvDateTo = null;
	/**
	 * Millisecond bounds passed to getBetweenDate: the start and the end of the chosen days, with
	 * the milliseconds dropped.
	 */
	long dateFrom = 0;
	long dateTo = 0;
	/**
	 * Day each picker dialog opens on; both start at the current moment.
	 */
	Calendar selectedCalendarDateFrom = Calendar.getInstance();
	Calendar selectedCalendarDateTo = Calendar.getInstance();
	int selectedLinePosition = -1;
	String selectedItemDate = "";
	private boolean isProgressBarNeed = false;
	/**
	 * Also gates loading: loadInBackground queries and onLoadFinished swaps the list only while
	 * this equals "CHECK", and onLoadFinished clears it afterwards.
	 */
	private String TAG = "Test";
	ProgressBar progressBar = null;
	
	@Override
	public void onResume() {
		super.onResume();
		// Opens the load gate before restarting loader 0, so each resume re-reads the rows for the
		// current range.
		TAG = "CHECK";
		restartLoading();
		// The labels are redrawn from datePickFrom and datePickTo, which survive activity
		// re-creation on this retained fragment.
		tvDateFrom.setText("с " +  Utils.toDate(datePickFrom));
		tvDateTo.setText("по " +  Utils.toDate(datePickTo));
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        
		
		// Retain.
        setRetainInstance(true);
		// Every view is looked up in the activity's layout rather than a fragment view, so all of
		// them are fetched again each time the activity is created; the bar stays hidden until a
		// load starts.
		progressBar = (ProgressBar) getActivity().findViewById(R.id.pbLoading);
        progressBar.setVisibility(View.GONE);
        icon = (ImageButton) getActivity().findViewById(R.id.ibIcon);
        icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		TopRightMenuHelper.buildCheckLogMenu(getActivity(), getActivity().findViewById(R.id.ibSettings));
        ibExcel = (ImageButton) getActivity().findViewById(R.id.ibExcel);
        ibExcel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Exports the list in its current displayed order together with the end bound
				// dateTo; an empty list only shows a toast.
				if (checkLogDataList.size() > 0) {
					if (!ExcelHelper.saveCheckLogFile(getActivity(), checkLogDataList, dateTo)) {
						Toast toast = Toast.makeText(getActivity(), getString(R.string.error_save),Toast.LENGTH_LONG);
						toast.setGravity(Gravity.BOTTOM, 25, 100);
						toast.show();
					}
				} else {
					Toast toast = Toast.makeText(getActivity(), getString(R.string.table_is_empty),Toast.LENGTH_LONG);
					toast.setGravity(Gravity.BOTTOM, 25, 100);
					toast.show();
				}
			}
		});
        ibtnAddCheck = (ImageButton) getActivity().findViewById(R.id.ibtnAddCheck);
        ibtnAddCheck.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes the log screen before opening the check creation screen, so it is not
				// left on the back stack.
				getActivity().finish();
				Intent i = new Intent(getActivity(), CreateCheckActivity.class);
				startActivity(i);
			}
		});
        sortDateImage = (ImageView) getActivity().findViewById(R.id.sortDateImage);
        sortTypePayImage = (ImageView) getActivity().findViewById(R.id.sortTypePayImage);
        sortSummaImage = (ImageView) getActivity().findViewById(R.id.sortSummaImage);
        header = (RelativeLayout) getActivity().findViewById(R.id.header);
        rlDate = (RelativeLayout) getActivity().findViewById(R.id.rlDate);
    	rlDate.setOnTouchListener(this);
        rlTypePay = (RelativeLayout) getActivity().findViewById(R.id.rlTypePay);
        rlTypePay.setOnTouchListener(this);
        rlSumma = (RelativeLayout) getActivity().findViewById(R.id.rlSumma);
        rlSumma.setOnTouchListener(this);
        listView = (ListView) getActivity().findViewById(R.id.listProducts);
        listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				Intent intent = new Intent(view.getContext(), CheckLogSingleActivity.class);
				// The position indexes checkLogDataList directly, which holds because each adapter
				// is built on that same list and sorts reorder it in place before rebinding.
				intent.putExtra("check_id", checkLogDataList.get(position).Id);
        		startActivity(intent);
			}});
        tvDateFrom = (TextView) getActivity().findViewById(R.id.tvDateFrom);
        tvDateTo = (TextView) getActivity().findViewById(R.id.tvDateTo);
        ibtnDateFrom = (ImageButton) getActivity().findViewById(R.id.ibDateFrom);
        ibtnDateTo = (ImageButton) getActivity().findViewById(R.id.ibDateTo);
    	
        // The button and the label of each bound open the same dialog; false edits the start day,
        // true the end day.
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
		
		// mFirstRun lives on the retained instance, so defaults are set only on the first
		// creation; after activity re-creation the earlier range and list are kept.
		if (mFirstRun) {
        	mFirstRun = false;
        	
			datePickFrom = Utils.getDateBeginDay(Utils.currentDate());
			datePickTo = Utils.getDateEndDay(Utils.currentDate());
			// Drops the milliseconds by integer division, for example 1234567 becomes 1234000.
			dateFrom = (datePickFrom.getTime() / 1000) * 1000;
			dateTo = (datePickTo.getTime() / 1000) * 1000;
			tvDateTo.setText("по " +  Utils.toDate(datePickTo));
			tvDateFrom.setText("с " +  Utils.toDate(datePickFrom));
        } else {
			// A kept but empty list is bound through an empty adapter and the column header is
			// hidden.
			if (checkLogDataList.isEmpty()) {
				adapter = new CheckLogAdapter(getActivity(), checkLogDataList);
				listView.setAdapter(adapter);
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						header.setVisibility(View.GONE);
						
					}
				});
			}
        }
        
        // If loader 0 already exists, initLoader reconnects these callbacks to it instead of
        // starting a new one; otherwise nothing starts here and onResume starts the load.
        LoaderManager lm = getLoaderManager();
        Loader<String> loader = lm.getLoader(0);
        if (loader != null)  {
        	lm.initLoader(0, null, this);
        }
        
        
	}
	
	@SuppressWarnings("deprecation")
	private void ShowDateDialog(boolean isTo) {
		final Boolean valueIsTo;
		
		final Dialog dialog = new Dialog(getActivity(), R.style.cust_dialog);
		dialog.setContentView(R.layout.datepicktask);
		dialog.setCanceledOnTouchOutside(true);
	    if (isTo) {
	    	dialog.setTitle(getString(R.string.select_date_to));
	    	valueIsTo = isTo;
	    } else {
	    	dialog.setTitle(getString(R.string.select_date_from));
	    	valueIsTo = false;
	    }

		datePicker = (DatePicker) dialog.findViewById(R.id.datePicker1);
	    // The picker opens on the day last picked for that bound, or today; both change listeners
	    // are empty, so the values are read only when Select is pressed.
	    if (isTo)
	    	datePicker.init(selectedCalendarDateTo.get(Calendar.YEAR), selectedCalendarDateTo.get(Calendar.MONTH), selectedCalendarDateTo.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {

				@Override
				public void onDateChanged(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
				}
			});
	    else
	    	datePicker.init(selectedCalendarDateFrom.get(Calendar.YEAR), selectedCalendarDateFrom.get(Calendar.MONTH), selectedCalendarDateFrom.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {

				@Override
				public void onDateChanged(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
				}
			});
		
		Button btnSelect = (Button) dialog.findViewById(R.id.btnSelect);
		// Only the Select button applies the pick; closing the dialog by touching outside leaves
		// the range and the list unchanged.
		btnSelect.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Calendar calendar = Calendar.getInstance();
        	    calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        	    if (valueIsTo)
        	    	changeDate(valueIsTo, dialog);
        	    else
        	    	changeDate(false, dialog);
        	    
			}
		});
		
		// Copies the window attributes with full width and wrapped height, and applies them once
		// the dialog has been shown.
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
	    layoutParams.copyFrom(dialog.getWindow().getAttributes());
	    layoutParams.width = LayoutParams.FILL_PARENT;
	    layoutParams.height = LayoutParams.WRAP_CONTENT;
		dialog.show();
		dialog.getWindow().setAttributes(layoutParams);
	}
	
	
	/**
     * Starts Loading.
     */
    protected void startLoading() {
        // Shows the bar that onLoadFinished hides; initLoader reuses an existing loader 0 and its
        // result instead of reloading.
        progressBar.setVisibility(View.VISIBLE);
        getLoaderManager().initLoader(0, null, this);
    }
    
    /**
     * Restarts loading.
     */
    protected void restartLoading() {
        // Unlike startLoading, restartLoader drops any existing loader 0, so onCreateLoader builds
        // a new one that reads the current dateFrom and dateTo.
        progressBar.setVisibility(View.VISIBLE);
        Log.d(TAG, "restartLoading(): re-starting loader");
        getLoaderManager().restartLoader(0, null, this);
    }

	@Override
	public Loader<Void> onCreateLoader(int arg0, Bundle arg1) {
		// Runs on a worker thread. It builds a fresh list for [dateFrom, dateTo], which
		// onLoadFinished puts in place of checkLogDataList.
		AsyncTaskLoader<Void> loader = new AsyncTaskLoader<Void>(getActivity()) {
			// Returns nothing; the rows travel through the volatile loadedList field, which the
			// main thread reads in onLoadFinished.
			@Override
			public Void loadInBackground() {
				// With the gate closed the load does nothing, and onLoadFinished then only hides
				// the bar.
				if (TAG.equals("CHECK")) {
					ArrayList<CheckLogData> list = new ArrayList<CheckLogData>();
					DatabaseConnectorCheckLog databaseConnector = new DatabaseConnectorCheckLog();
					Cursor cursor = databaseConnector.getBetweenDate(dateFrom, dateTo);
					int countRows = cursor.getCount();
					// Walks exactly getCount rows from the first; an empty cursor skips the loop.
					cursor.moveToFirst();
					for (int i = 0; i < countRows; i++) {
						CheckLogData checkLogData = new CheckLogData();
						// Both flags are stored as text, and only the exact string "true" maps to
						// true.
						checkLogData.Type = cursor.getString(cursor.getColumnIndexOrThrow("checklog_obmen")).equals("true") ? true : false;
						checkLogData.Back = cursor.getString(cursor.getColumnIndexOrThrow("checklog_back")).equals("true") ? true : false;
						checkLogData.Id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
						checkLogData.TypePay = cursor.getString(cursor.getColumnIndexOrThrow("checklog_typepay"));
						checkLogData.Date = new DateTime(cursor.getLong(cursor.getColumnIndexOrThrow("checklog_date")));
						try {
                            // An amount that does not parse, or is missing, becomes 0 instead of
                            // failing the whole load.
                            checkLogData.Summa = Double.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("checklog_summa")));
                        } catch (Exception e) {
                            checkLogData.Summa = 0D;
                        }
						checkLogData.uid = cursor.getString(cursor.getColumnIndexOrThrow("checklog_uid"));
						
						list.add(checkLogData);
						cursor.moveToNext();
					}
					cursor.close();
					// Published only after the list is complete; the volatile write makes the
					// filled list visible to the main thread.
					loadedList = list;
					if (list.isEmpty()) {
						// Visibility is changed through the main looper because views may only be
						// touched on the UI thread; an empty range hides the column header, any
						// rows show it.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								header.setVisibility(View.GONE);
								
							}
						});
					} else {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								if (header != null)
									header.setVisibility(View.VISIBLE);
								
							}
						});
					}
					return null;
				}
				
				return null;
			}
		};
		// This loader does not override onStartLoading, so forceLoad is what starts the background
		// work.
		loader.forceLoad();
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Void> arg0, Void arg1) {
		if (TAG.equals("CHECK")) {
			// A null loadedList means this finish brought no new rows, so the current list is
			// kept; clearing it after the swap stops the same list being swapped in again.
			if (loadedList != null) {
				checkLogDataList = loadedList;
				loadedList = null;
			}
			
			adapter = new CheckLogAdapter(getActivity(), checkLogDataList);
			listView.setAdapter(adapter);
			
			try {
				// With a non-empty check_id extra on the activity, the last row is marked and
				// scrolled to. Without the extra, getStringExtra returns null and the exception is
				// swallowed by the catch, as is get(-1) on an empty list.
				if (!getActivity().getIntent().getStringExtra("check_id").equals("")) {
					adapter.setPositionOfSelectedItem(checkLogDataList.size() - 1);
					// Posted so setSelection runs after the list has taken the new adapter.
					listView.post(new Runnable() {
					    @Override
					    public void run() {
					        listView.setSelection(checkLogDataList.size() - 1);
					    }
					});
					listView.setAdapter(adapter);
					selectedItemDate = checkLogDataList.get(checkLogDataList.size() - 1).Date.toString();
				}
			} catch (Exception e) {
				
			}
			// Closes the gate; the next load runs only after onResume or changeDate sets it again.
			TAG = "";
			isProgressBarNeed = false;
		}
		
		progressBar.setVisibility(View.GONE);
		Log.d(TAG, "onLoadFinished(): done loading!");
		
	}

	@Override
	public void onLoaderReset(Loader<Void> arg0) {
		
	}
	
	/**
	 * Clears every header's icon and highlight before the touched header or header pair is marked.
	 */
	private void GoneAll() {
		sortDateImage.setVisibility(View.GONE);
		sortTypePayImage.setVisibility(View.GONE);
		sortSummaImage.setVisibility(View.GONE);
		rlDate.setBackgroundColor(Color.TRANSPARENT);
		rlTypePay.setBackgroundColor(Color.TRANSPARENT);
		rlSumma.setBackgroundColor(Color.TRANSPARENT);
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		switch (view.getId()) {
			case R.id.rlDate:
				if (listView != null) {
					switch (motionEvent.getActionMasked())
					{
						case MotionEvent.ACTION_DOWN:
							// A single press sorts by date, newest first when the shared toggle is
							// off and oldest first when it is on.
							if (!sort1lvlState) {
								// If a comparator throws, for example on a null field, the toggle
								// and the highlight stay as they were.
								try {
									Collections.sort(checkLogDataList, Collections.reverseOrder(new CheckLogDateComparator()));
									refreshListView();
									sort1lvlState = true;
									GoneAll();
								    rlDate.setBackgroundColor(0xffaeaeae);
									sortDateImage.setVisibility(View.VISIBLE);
									sortDateImage.setImageResource(R.drawable.sortdown);
								} catch (Exception e) {
			
								}
								
							} else {
								try {
									Collections.sort(checkLogDataList, new CheckLogDateComparator());
									refreshListView();
									sort1lvlState = false;
									GoneAll();
								    rlDate.setBackgroundColor(0xffaeaeae);
					    			sortDateImage.setVisibility(View.VISIBLE);
									sortDateImage.setImageResource(R.drawable.sortup);
								} catch (Exception e) {
			
								}
								
							}
							// The first held header is remembered; if another header is already
							// held, the earlier one becomes the primary key and date the
							// tie-break, replacing the single sort just made.
							if (currentPressedHeaderId == -1) {
								currentPressedHeaderId = ID_DATE_HEADER;
							} else {
								
								switch (currentPressedHeaderId)
								{
								case ID_TYPEPAY_HEADER:
									// ComparatorChain takes the result of the first comparator
									// that returns non-zero, and false keeps each comparator's own
									// order.
									ComparatorChain chain2 = new ComparatorChain();
					                chain2.addComparator(new CheckLogTypePayComparator(), false);
					                chain2.addComparator(new CheckLogDateComparator(), false);
					                // Two-key sorts alternate, descending through reverseOrder
					                // first and ascending on the next such press.
					                if (!sort2lvlState) {
					                	try {
											Collections.sort(checkLogDataList, Collections.reverseOrder(chain2));
											refreshListView();
											sort2lvlState = true;
											GoneAll();
											rlTypePay.setBackgroundColor(0xffaeaeae);
										    rlDate.setBackgroundColor(0xffaeaeae);
										} catch (Exception e) {
			
										}
					                	
									} else {
										try {
											Collections.sort(checkLogDataList, chain2);
											refreshListView();
											sort2lvlState = false;
											GoneAll();
											rlTypePay.setBackgroundColor(0xffaeaeae);
										    rlDate.setBackgroundColor(0xffaeaeae);
										} catch (Exception e) {
				
										}
									}
									break;
							
								case ID_SUMMA_HEADER:
									ComparatorChain chain1 = new ComparatorChain();
					                chain1.addComparator(new CheckLogSummaComparator(), false);
					                chain1.addComparator(new CheckLogDateComparator(), false);
					                if (!sort2lvlState) {
					                	try {
											Collections.sort(checkLogDataList, Collections.reverseOrder(chain1));
											refreshListView();
											sort2lvlState = true;
											GoneAll();
											rlSumma.setBackgroundColor(0xffaeaeae);
										    rlDate.setBackgroundColor(0xffaeaeae);
										} catch (Exception e) {
			
										}
					                	
									} else {
										try {
											Collections.sort(checkLogDataList, chain1);
											refreshListView();
											sort2lvlState = false;
											GoneAll();
											rlSumma.setBackgroundColor(0xffaeaeae);
										    rlDate.setBackgroundColor(0xffaeaeae);
										} catch (Exception e) {
				
										}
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
				case R.id.rlTypePay:
				if (listView != null) {
					switch (motionEvent.getActionMasked())
					{
					case MotionEvent.ACTION_DOWN:
						// Payment type sorts ascending first and descending on the next press, the
						// opposite start to the date header.
						if (!sort1lvlState) {
							try {
								Collections.sort(checkLogDataList, new CheckLogTypePayComparator());
								refreshListView();
								sort1lvlState = true;
								GoneAll();
								rlTypePay.setBackgroundColor(0xffaeaeae);
								sortTypePayImage.setVisibility(View.VISIBLE);
								sortTypePayImage.setImageResource(R.drawable.sortdown);
							} catch (Exception e) {
		
							}
						} else {
							try {
								Collections.sort(checkLogDataList, Collections.reverseOrder(new CheckLogTypePayComparator()));
								refreshListView();
								sort1lvlState = false;
								GoneAll();
								rlTypePay.setBackgroundColor(0xffaeaeae);
								sortTypePayImage.setVisibility(View.VISIBLE);
								sortTypePayImage.setImageResource(R.drawable.sortup);
							} catch (Exception e) {
		
							}
						}
						// As for date: a header already held becomes the primary key and payment
						// type the tie-break.
						if (currentPressedHeaderId == -1) {
							currentPressedHeaderId = ID_TYPEPAY_HEADER;
						} else {
						
							ComparatorChain chain;
							switch (currentPressedHeaderId)
							{
							// Date was held first, so date is the primary key and equal dates are
							// ordered by payment type.
							case ID_DATE_HEADER:
								chain = new ComparatorChain();
				                chain.addComparator(new CheckLogDateComparator(), false);
				                chain.addComparator(new CheckLogTypePayComparator(), false);
				                if (!sort2lvlState) {
				                	try {
										Collections.sort(checkLogDataList, Collections.reverseOrder(chain));
										refreshListView();
										sort2lvlState = true;
										GoneAll();
										rlDate.setBackgroundColor(0xffaeaeae);
										rlTypePay.setBackgroundColor(0xffaeaeae);
									} catch (Exception e) {
		
									}
				                
								} else {
									try {
										Collections.sort(checkLogDataList, chain);
										refreshListView();
										sort2lvlState = false;
										GoneAll();
										rlDate.setBackgroundColor(0xffaeaeae);
										rlTypePay.setBackgroundColor(0xffaeaeae);
									} catch (Exception e) {
			
									}
								}
								break;
							
							// Amount was held first, so amount is the primary key and equal
							// amounts are ordered by payment type.
							case ID_SUMMA_HEADER:
								chain = new ComparatorChain();
				                chain.addComparator(new CheckLogSummaComparator(), false);
				                chain.addComparator(new CheckLogTypePayComparator(), false);
				                if (!sort2lvlState) {
				                	try {
										Collections.sort(checkLogDataList, Collections.reverseOrder(chain));
										refreshListView();
										sort2lvlState = true;
										GoneAll();
										rlSumma.setBackgroundColor(0xffaeaeae);
										rlTypePay.setBackgroundColor(0xffaeaeae);
									} catch (Exception e) {
		
									}
				                
								} else {
									try {
										Collections.sort(checkLogDataList, chain);
										refreshListView();
										sort2lvlState = false;
										GoneAll();
										rlSumma.setBackgroundColor(0xffaeaeae);
										rlTypePay.setBackgroundColor(0xffaeaeae);
									} catch (Exception e) {
			
									}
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
				case R.id.rlSumma:
				if (listView != null) {
					switch (motionEvent.getActionMasked())
					{
					case MotionEvent.ACTION_DOWN:
						// Amount sorts ascending first and descending on the next press.
						if (!sort1lvlState) {
							try {
								Collections.sort(checkLogDataList, new CheckLogSummaComparator());
								refreshListView();
								sort1lvlState = true;
								GoneAll();
								rlSumma.setBackgroundColor(0xffaeaeae);
								sortSummaImage.setVisibility(View.VISIBLE);
								sortSummaImage.setImageResource(R.drawable.sortdown);
							} catch (Exception e) {
		
							}
						} else {
							try {
								Collections.sort(checkLogDataList, Collections.reverseOrder(new CheckLogSummaComparator()));
								refreshListView();
								sort1lvlState = false;
								GoneAll();
								rlSumma.setBackgroundColor(0xffaeaeae);
								sortSummaImage.setVisibility(View.VISIBLE);
								sortSummaImage.setImageResource(R.drawable.sortup);
							} catch (Exception e) {
		
							}
						}
						// A header already held becomes the primary key and amount the tie-break.
						if (currentPressedHeaderId == -1) {
							currentPressedHeaderId = ID_SUMMA_HEADER;
						} else {
						
							ComparatorChain chain;
							switch (currentPressedHeaderId)
							{
							case ID_DATE_HEADER:
								chain = new ComparatorChain();
				                chain.addComparator(new CheckLogDateComparator(), false);
				                chain.addComparator(new CheckLogSummaComparator(), false);
				                if (!sort2lvlState) {
				                	try {
										Collections.sort(checkLogDataList, Collections.reverseOrder(chain));
										refreshListView();
										sort2lvlState = true;
										GoneAll();
										rlSumma.setBackgroundColor(0xffaeaeae);
										rlDate.setBackgroundColor(0xffaeaeae);
									} catch (Exception e) {
		
									}
				                
								} else {
									try {
										Collections.sort(checkLogDataList, chain);
										refreshListView();
										sort2lvlState = false;
										GoneAll();
										rlSumma.setBackgroundColor(0xffaeaeae);
										rlDate.setBackgroundColor(0xffaeaeae);
									} catch (Exception e) {
			
									}
								}
								break;
							
							// Payment type was held first, so it is the primary key and equal
							// types are ordered by amount.
							case ID_TYPEPAY_HEADER:
								chain = new ComparatorChain();
				                chain.addComparator(new CheckLogTypePayComparator(), false);
				                chain.addComparator(new CheckLogSummaComparator(), false);
				                if (!sort2lvlState) {
				                	try {
										Collections.sort(checkLogDataList, Collections.reverseOrder(chain));
										refreshListView();
										sort2lvlState = true;
										GoneAll();
										rlSumma.setBackgroundColor(0xffaeaeae);
										rlTypePay.setBackgroundColor(0xffaeaeae);
									} catch (Exception e) {
		
									}
				                
								} else {
									try {
										Collections.sort(checkLogDataList, chain);
										refreshListView();
										sort2lvlState = false;
										GoneAll();
										rlSumma.setBackgroundColor(0xffaeaeae);
										rlTypePay.setBackgroundColor(0xffaeaeae);
									} catch (Exception e) {
			
									}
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
	 * Builds a new adapter on the reordered list instead of notifying the old one.
	 */
	private void refreshListView() {
		adapter = new CheckLogAdapter(getActivity(), checkLogDataList);
		listView.setAdapter(adapter);
	}
	
	public class CheckLogSummaComparator implements Comparator<CheckLogData> {

		@Override
		public int compare(CheckLogData left, CheckLogData right) {
			// Numeric ascending comparison of the amounts through Double.compareTo.
			return Double.valueOf(left.Summa).compareTo(right.Summa);
		}
		
	}

	public class CheckLogDateComparator implements Comparator<CheckLogData> {

		@Override
		public int compare(CheckLogData left, CheckLogData right) {
			// Compares the instants of the dates, independent of their zone offsets.
			return left.Date.compareTo(right.Date);
		}
	}
	
	public class CheckLogTypePayComparator implements Comparator<CheckLogData> {

		@Override
		public int compare(CheckLogData left, CheckLogData right) {
			// Case-insensitive order by lower-casing with the default locale; a null TypePay
			// throws, and the catch blocks in onTouch absorb it.
			return left.TypePay.toLowerCase().compareTo(right.TypePay.toLowerCase());
		}
	}
	
	/**
	 * Records the pick as that bound's next dialog day, checks it against the opposite bound,
	 * updates the bound and its label, then reloads and closes the dialog even when the pick was
	 * refused.
	 */
	private void changeDate(boolean isTo, Dialog dialog) {
		datePicker.clearFocus();
        if (isTo) {
        	selectedCalendarDateTo.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        } else {
        	selectedCalendarDateFrom.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        }
		// DatePicker months are zero-based, hence the +1; "yyyy-MM-dd" still parses single-digit
		// months and days, giving local midnight of the picked day.
		String dateTemp = datePicker.getYear() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getDayOfMonth();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        DateFormat df = SimpleDateFormat.getDateTimeInstance();
		try {
			if (isTo) {
				// An end day earlier than the start is refused; the same day as the start is
				// accepted.
				if (datePickFrom.getTime() > format.parse(dateTemp).getTime()) {
					Toast.makeText(getActivity(), getString(R.string.date_to_smaller_than_date_from), Toast.LENGTH_SHORT).show();
				} else {
					datePickTo = format.parse(dateTemp);
					// The replace removes a " 0:00:00" time part when the locale's date-time
					// format prints midnight that way, leaving only the date.
					tvDateTo.setText("по " +  df.format(datePickTo).replace(" 0:00:00", ""));
				}
			} else {
				// A start later than the current end is refused; datePickTo may still be the end
				// of today from the first run, so picking today as the start passes.
				if (datePickTo.getTime() < format.parse(dateTemp).getTime()) {
					Toast.makeText(getActivity(), getString(R.string.date_from_bigger_than_date_to), Toast.LENGTH_SHORT).show();
				} else {
					datePickFrom = format.parse(dateTemp);
					tvDateFrom.setText("с " +  df.format(datePickFrom).replace(" 0:00:00", ""));
				}
			}
		} catch (ParseException e) {
			// On a parse failure both bounds keep their values, and the reload below still runs.
			e.printStackTrace();
		}
		// Both bounds are widened to whole days, so checks from the end day are included, then cut
		// to whole seconds as in onActivityCreated.
		dateFrom = (Utils.getDateBeginDay(datePickFrom).getTime() / 1000) * 1000;
		dateTo = (Utils.getDateEndDay(datePickTo).getTime() / 1000) * 1000;
		TAG = "CHECK";
		restartLoading();
		dialog.dismiss();

	}
	
	/**
	 * Starts true on each new instance; because the instance is retained it stays false across
	 * activity re-creation.
	 */
	boolean mFirstRun = true;
}
