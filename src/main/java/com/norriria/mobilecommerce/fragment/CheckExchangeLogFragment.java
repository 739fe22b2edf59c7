/*
 * Shows check-exchange log records for a chosen date range as a list that can be sorted from its
 * header. onActivityCreated wires the toolbar, header and date controls. onResume and each
 * confirmed date choice set TAG to CHECK and restart loader 0. The loader's background task reads
 * the rows between dateFrom and dateTo into checkExchangeLogDataList, and onLoadFinished binds
 * that list to the ListView and then clears TAG. Header touches sort the same list in place and
 * rebuild the adapter, after which verifyAfterSort puts the highlight back on the item whose date
 * was recorded on load.
 */
package com.norriria.mobilecommerce.fragment;

import android.app.Dialog;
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

import com.norriria.mobilecommerce.CheckExchangeLogSingleActivity;
import com.norriria.mobilecommerce.CreateCheckExchangeActivity;
import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.adapters.CheckExchangeLogAdapter;
import com.norriria.mobilecommerce.data.CheckExchangeLogData;
import com.norriria.mobilecommerce.db.DatabaseConnectorCheckExchangeLog;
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
 * Acts as the callbacks for loader 0, whose result type is Void because the loaded rows are handed
 * over through checkExchangeLogDataList. It also acts as the touch listener for the two sortable
 * header cells.
 */
public class CheckExchangeLogFragment extends Fragment implements LoaderManager.LoaderCallbacks<Void>, OnTouchListener {
	ImageButton icon = null; 
	ImageButton ibtnAddCheckExchange = null;
	ImageButton ibExcel = null;
	
	/**
	 * Bounds shown in the date labels. After a dialog choice they hold midnight of the picked day,
	 * while the first run stores the start and end of today.
	 */
	Date datePickFrom = new Date();
	Date datePickTo = new Date();
	
	DatePicker dp = null;
	ImageButton ibtnDateFrom = null;
	ImageButton ibtnDateTo = null;
	ImageButton btnBetween = null;
	TextView tvDateFrom = null;
	TextView tvDateTo = null;
	
	/**
	 * Millisecond bounds passed to the database query. They are cut to whole seconds and derived
	 * from datePickFrom and datePickTo.
	 */
	long dateFrom = 0;
	long dateTo = 0;
	
	/**
	 * Remember the last picked day of each bound, so that the date dialog opens on that day.
	 */
	Calendar selectedCalendarDateFrom = Calendar.getInstance();
	Calendar selectedCalendarDateTo = Calendar.getInstance();
	
	ArrayList<CheckExchangeLogData> checkExchangeLogDataList = null;
	ListView lv = null;
	CheckExchangeLogAdapter sa = null;
	
	ImageView sortDateImage = null;
	ImageView sortSummaImage = null;
	
	RelativeLayout header = null;
	RelativeLayout rlDate = null;
	RelativeLayout rlSumma = null;
	
	private static final int ID_DATE_HEADER = 1;
	private static final int ID_SUMMA_HEADER = 2;

	
	/**
	 * Id of the header held down at this moment, or -1. It lets a press on the second header while
	 * the first is held be treated as a two-key sort.
	 */
	private int currentPressedHeaderId = -1;
	/**
	 * A single toggle shared by both headers. The sort direction a header gets therefore depends
	 * on which header was pressed before, not only on its own past presses.
	 */
	private boolean sort1lvlState = false;
	private boolean sort2lvlState = false;

	int selectedLinePosition = -1;
	String selectedItemDate="";
	
	/**
	 * Doubles as a load flag: loadInBackground and onLoadFinished only act while it equals CHECK.
	 */
	private String TAG="Test"; 
	ProgressBar pbL = null;
	/**
	 * Kept across configuration changes by setRetainInstance, so the default date range is set
	 * only once per fragment instance.
	 */
	boolean mFirstRun = true;
	
	 @Override
     public void onResume() {
	    super.onResume();
	    TAG="CHECK";
	    restartLoading();
	    tvDateFrom.setText("с " + Utils.toDate(datePickFrom));
		tvDateTo.setText("по " + Utils.toDate(datePickTo));
    }
	 


    @Override
    public void onActivityCreated(Bundle savedInstanceState){
    super.onActivityCreated(savedInstanceState);

    // Keeps this instance and its fields, including the loaded list and mFirstRun, when the
    // activity is recreated.
    setRetainInstance(true);
    
    pbL=(ProgressBar) getActivity().findViewById(R.id.pbLoading);
    pbL.setVisibility(View.GONE);
	
	icon = (ImageButton)getActivity().findViewById(R.id.ibIcon);
	icon.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			getActivity().finish();
		}
	});
	
	TopRightMenuHelper.buildExchangeLogMenu(getActivity(), getActivity().findViewById(R.id.ibSettings));
	
  	ibExcel = (ImageButton)getActivity().findViewById(R.id.ibExcel);
  	ibExcel.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Export runs only when the loaded list has rows. dateTo is passed along with the
			// rows, and a failed save or an empty table each shows a toast near the bottom.
			if (checkExchangeLogDataList.size() > 0){
			
				if (!ExcelHelper.saveCheckExchangeLogFile(getActivity(), checkExchangeLogDataList, dateTo)){
					Toast toast = Toast.makeText(getActivity(), getString(R.string.error_save), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.BOTTOM,25,100);
					toast.show();
				}
				}else{
					Toast toast = Toast.makeText(getActivity(), getString(R.string.table_is_empty), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.BOTTOM,25,100);
					toast.show();
				}
			}
		});
	
	
  
  
 	ibtnAddCheckExchange = (ImageButton)getActivity().findViewById(R.id.ibtnAddCheckExchange);
 	ibtnAddCheckExchange.setOnClickListener(new OnClickListener() {
 		
 		@Override
 		public void onClick(View v) {
 			// Closes this screen before opening the creation screen, so going back from creation
 			// does not return here.
 			getActivity().finish();
			startActivity(new Intent(getActivity(), CreateCheckExchangeActivity.class));
 		}
 	});
    
    //header
    
    sortDateImage = (ImageView)getActivity().findViewById(R.id.sortDateImage);
    sortSummaImage = (ImageView)getActivity().findViewById(R.id.sortSummaImage);
    
    header = (RelativeLayout) getActivity().findViewById(R.id.header);
    rlDate = (RelativeLayout) getActivity().findViewById(R.id.rlDate);
    rlSumma = (RelativeLayout) getActivity().findViewById(R.id.rlSumma);

    rlDate.setOnTouchListener(this);
    rlSumma.setOnTouchListener(this);
    
    
    // list of check-exchange-document
	lv = (ListView) getActivity().findViewById(R.id.listProducts);
	
	lv.setOnItemClickListener(new OnItemClickListener() 
    {
	    public void onItemClick(AdapterView<?> parent, View view,int position,long id) { 
	    	Intent intent = new Intent(view.getContext(), CheckExchangeLogSingleActivity.class);
			// The row position indexes checkExchangeLogDataList directly. This holds because every
			// sort is followed by refreshListView, which builds a new adapter from the reordered
			// list.
			intent.putExtra("checkexchange_id", checkExchangeLogDataList.get(position).Id);
			startActivity(intent);
	    }
    });
	
	tvDateFrom = (TextView) getActivity().findViewById(R.id.tvDateFrom);
	tvDateTo = (TextView) getActivity().findViewById(R.id.tvDateTo);
	ibtnDateFrom = (ImageButton) getActivity().findViewById(R.id.ibDateFrom);
	ibtnDateTo = (ImageButton) getActivity().findViewById(R.id.ibDateTo);

	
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
	
	// On the first run the range defaults to today, from the start to the end of the day. Both
	// bounds are rounded down to whole seconds; for example, 12345 ms becomes 12000 ms.
	if (mFirstRun) {
		mFirstRun = false;
		datePickFrom = Utils.getDateBeginDay(Utils.currentDate()); 		
		datePickTo = Utils.getDateEndDay(Utils.currentDate());
		dateFrom = (datePickFrom.getTime()/1000L) * 1000L;
	    dateTo = (datePickTo.getTime()/1000L) * 1000L;
	    
	    tvDateTo.setText("по "  + Utils.toDate(datePickTo));
		tvDateFrom.setText("с " + Utils.toDate(datePickFrom));
	}
	else if (checkExchangeLogDataList.isEmpty()) {
		sa = new CheckExchangeLogAdapter(getActivity(), checkExchangeLogDataList);
		lv.setAdapter(sa);
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				header.setVisibility(View.GONE);
			}
		});
	}
	
	// When a loader already exists, initLoader only reconnects these callbacks to it and does not
	// start a new query.
	final LoaderManager lm = getLoaderManager();
    final Loader<Void> loader = lm.getLoader(0);
    if (loader != null)
      lm.initLoader(0, null, this);
}
	
	/**
	 * isTo picks the bound being edited: true for the end date, false for the start date. The
	 * dialog opens on the day last stored for that bound.
	 */
	private void ShowDateDialog(boolean isTo) {
		final Dialog dialog = new Dialog(getActivity(), R.style.cust_dialog);
		dialog.setContentView(R.layout.datepicktask);

		dialog.setCanceledOnTouchOutside(true);

		if (isTo)
			dialog.setTitle(getString(R.string.select_date_to));
		else
			dialog.setTitle(getString(R.string.select_date_from));
		
		dp = (DatePicker) dialog.findViewById(R.id.datePicker1);
		
		if (isTo) 
			dp.init(selectedCalendarDateTo.get(Calendar.YEAR),selectedCalendarDateTo.get(Calendar.MONTH),selectedCalendarDateTo.get(Calendar.DAY_OF_MONTH), new OnDateChangedListener() {	
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
					}
		});
		else 
			dp.init(selectedCalendarDateFrom.get(Calendar.YEAR),selectedCalendarDateFrom.get(Calendar.MONTH),selectedCalendarDateFrom.get(Calendar.DAY_OF_MONTH), new OnDateChangedListener() {	
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
					}
		});
		
		Button btnSelect = (Button) dialog.findViewById(R.id.btnSelect);
		btnSelect.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				dp.clearFocus();
				
				if (isTo)
					selectedCalendarDateTo.set(dp.getYear(), dp.getMonth(), dp.getDayOfMonth());
				else
					selectedCalendarDateFrom.set(dp.getYear(), dp.getMonth(), dp.getDayOfMonth());
				
				// DatePicker months start at zero, hence the +1. The text can have one-digit
				// fields, such as 2020-3-7 style values, and the parse still accepts them.
				String dateTemp = String.valueOf(dp.getYear()) + "-" + String.valueOf(dp.getMonth() + 1) + "-" + String.valueOf(dp.getDayOfMonth());
				
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				DateFormat df = SimpleDateFormat.getDateTimeInstance();
				
				try {
					// A pick that would put the end before the start, or the start after the end,
					// only shows a toast and leaves the old bound. Midnight of the picked day is
					// compared with the other bound as it is stored.
					if (isTo) {
						if (datePickFrom.getTime() > format.parse(dateTemp).getTime())
							Toast.makeText(getActivity(),  getString(R.string.date_to_smaller_than_date_from), Toast.LENGTH_SHORT).show();
						else {
							datePickTo = format.parse(dateTemp);
							// Strips the midnight time from the locale's date-time text when the
							// text ends that way.
							tvDateTo.setText("по "  + df.format(datePickTo).replace(" 0:00:00", ""));
						}
					} else {
						if (datePickTo.getTime() < format.parse(dateTemp).getTime())
							Toast.makeText(getActivity(),  getString(R.string.date_from_bigger_than_date_to), Toast.LENGTH_SHORT).show();
						else {
							datePickFrom = format.parse(dateTemp); 
							tvDateFrom.setText("с " + df.format(datePickFrom).replace(" 0:00:00", ""));
						}	
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
					
				// Recomputed and reloaded even when the pick was refused. The query bounds run
				// from the start of the first day to the end of the last day, rounded down to
				// whole seconds.
				dateFrom = (Utils.getDateBeginDay(datePickFrom).getTime()/1000L) * 1000L;
			    dateTo = (Utils.getDateEndDay(datePickTo).getTime()/1000L) * 1000L;
			    
			    // TAG must be CHECK before the restart, or the background task skips the query.
			    TAG="CHECK";
			    restartLoading();
			    
			    dialog.dismiss();
			}
		});
		
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		
		// The width and height settings are applied after show(), so the dialog spans the screen
		// width.
		dialog.show();
		dialog.getWindow().setAttributes(lp);
		
		
	}
	
	/**
	 * initLoader keeps an existing loader and its data. restartLoading instead drops it and
	 * queries again.
	 */
	protected void startLoading() {
	    pbL.setVisibility(View.VISIBLE);
	    getLoaderManager().initLoader(0, null, this);
	  }
	  
	  protected void restartLoading() {
	    pbL.setVisibility(View.VISIBLE);
	    
	    Log.d(TAG, "restartLoading(): re-starting loader");
	    getLoaderManager().restartLoader(0, null, this);
	  }
	  
	  @Override
	  public Loader<Void> onCreateLoader(int id, Bundle args) {
	    // The anonymous loader does not start itself, so forceLoad below is what runs
	    // loadInBackground.
	    AsyncTaskLoader<Void> loader = new AsyncTaskLoader<Void>(getActivity()) {
	 
		@Override
		public Void loadInBackground() {
			if (TAG.equals("CHECK")) {
				ArrayList<CheckExchangeLogData> list = new ArrayList<CheckExchangeLogData>();
				DatabaseConnectorCheckExchangeLog connector = new DatabaseConnectorCheckExchangeLog();	
				Cursor c = connector.getBetweenDate(dateFrom, dateTo);
				// Walks the cursor by its count and fills a new list. The field is replaced only
				// after the cursor is closed, so readers never see a list that is only partly
				// filled.
				int count = c.getCount();
				c.moveToFirst();
				
				for (int i = 0; i < count; i++) {
					CheckExchangeLogData data = new CheckExchangeLogData();
					data.Id = c.getString(c.getColumnIndexOrThrow("_id"));
					data.Date = new DateTime(c.getLong(c.getColumnIndexOrThrow("checkexchangelog_date")));
					data.uid = c.getString(c.getColumnIndexOrThrow("checkexchangelog_uid"));
					// The sum column is read as text and parsed into a double. A value that is not
					// a number throws here.
					data.Summa = Double.valueOf(c.getString(c.getColumnIndexOrThrow("checkexchangelog_summa")));
					list.add(data);
					c.moveToNext();
				}
				c.close();
				checkExchangeLogDataList = list;
				
				// The header is shown or hidden on the UI thread, because this method runs on a
				// worker thread.
				if (checkExchangeLogDataList.isEmpty()) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							header.setVisibility(View.GONE);
						}
					});
					return null;
				}
				else 
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							header.setVisibility(View.VISIBLE);
						}
					});
			} 
			return null;
	      }
	    };
	    // Force an asynchronous load.
	    loader.forceLoad();
	    return loader;
	  }
	
	  @Override
	  public void onLoadFinished(Loader<Void> loader, Void result) {
	    if (TAG.equals("CHECK")) {
	    	// Creates a new adapter for each finished load, so the list shows the rows just read.
	    	sa = new CheckExchangeLogAdapter(getActivity(), checkExchangeLogDataList);
			lv.setAdapter(sa);
	    
	    	try {
				// When the hosting intent carries a non-empty document id, the last row is
				// highlighted and scrolled to. Its date text is kept in selectedItemDate so that
				// later sorts can find the row again.
				if (!getActivity().getIntent().getStringExtra("checkexchange_id").equals("")) {
					sa.setPositionOfSelectedItem(checkExchangeLogDataList.size()-1);
					lv.post(new Runnable() {
						@Override
						public void run() {
							lv.setSelection(checkExchangeLogDataList.size()-1);
						}
					});
					lv.setAdapter(sa);
					
					selectedItemDate = checkExchangeLogDataList.get(checkExchangeLogDataList.size()-1).Date.toString();
				}
			} catch (Exception e) {
				// no selected document passed in, or the list is empty
			}
	    
	    	// Clearing the flag keeps a later callback for this loader from rebinding the list
	    	// until the next restartLoading.
	    	TAG="";
	    }
	    pbL.setVisibility(View.GONE);
	    Log.d(TAG, "onLoadFinished(): done loading!");
	  }
	  
	  @Override
	  public void onLoaderReset(Loader<Void> loader) {
	  }
	
	  /**
	   * Matches rows by the text of their date, not by position, because a sort moves rows. If
	   * several rows share that text, the last match keeps the highlight.
	   */
	  private void verifyAfterSort() {
		  if(checkExchangeLogDataList.isEmpty() == false) 
		  		for (int i = 0; i < checkExchangeLogDataList.size(); i++)
		  			if (checkExchangeLogDataList.get(i).Date.toString().equals(selectedItemDate)) {
		  				sa.setPositionOfSelectedItem(i);
		  				
		  				final int position = i;
		  				lv.post(new Runnable() {
		  					@Override
		  					public void run() {
		  						lv.setSelection(position);
		  					}
		  				});
						lv.setAdapter(sa);
		  			}
  }		  
		  
	/**
	 * Clears the sort arrows and highlights of both header cells, so each sort can mark only the
	 * cells it used.
	 */
	private void GoneAll() {
				sortDateImage.setVisibility(View.GONE);
				sortSummaImage.setVisibility(View.GONE);
				rlDate.setBackgroundColor(Color.TRANSPARENT);
				rlSumma.setBackgroundColor(Color.TRANSPARENT);
	
	 }

	 
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.rlDate: {
			if(lv!= null) {
				// Only ACTION_DOWN sorts. ACTION_UP clears the held header, and returning true
				// below keeps the view receiving the events up to that release.
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN: {
					
					// With the shared toggle false the date sort is newest first, then oldest
					// first on the next press. For example, pressing Date and then Date again
					// gives descending and then ascending order.
					if(sort1lvlState == false) {
						Collections.sort(checkExchangeLogDataList,Collections.reverseOrder(new CheckExchangeLogDateComparator()));
						refreshListView();
						sort1lvlState = true;
						
						GoneAll();
	                    rlDate.setBackgroundColor(0xffaeaeae);
	                    sortDateImage.setVisibility(View.VISIBLE);
	                    sortDateImage.setImageResource(R.drawable.sortdown);
						
					}else {
						Collections.sort(checkExchangeLogDataList,new CheckExchangeLogDateComparator());
						refreshListView();
						sort1lvlState = false;
						
						GoneAll();
                        rlDate.setBackgroundColor(0xffaeaeae);
                        sortDateImage.setVisibility(View.VISIBLE);
                        sortDateImage.setImageResource(R.drawable.sortup);
						
					}
					// The first header pressed becomes the held one and the sort is a single-key
					// sort. The id is not replaced while a header is held.
					if(currentPressedHeaderId == -1) {
						currentPressedHeaderId = ID_DATE_HEADER;
						break;
					}
					 // The sum header is already held, so the list is sorted by sum and then by
					 // date. The header held first supplies the main key.
					 switch (currentPressedHeaderId) {
		                    case ID_SUMMA_HEADER:
		                        ComparatorChain chain = new ComparatorChain();
		                        chain.addComparator(new CheckExchangeLogSummaComparator());
		                        chain.addComparator(new CheckExchangeLogDateComparator());

		                        // This toggle is separate from the single-key one. False gives the
		                        // reversed chain (largest first), true gives ascending order, and
		                        // both cells are highlighted with no arrow.
		                        if (sort2lvlState == false) {
		                            Collections.sort(checkExchangeLogDataList, Collections.reverseOrder(chain));
		                            refreshListView();
		                            sort2lvlState = true;
		                            
		                            GoneAll();
		                            rlSumma.setBackgroundColor(0xffaeaeae);
		                            rlDate.setBackgroundColor(0xffaeaeae);                           
		                        } else {
		                            Collections.sort(checkExchangeLogDataList, chain);
		                            refreshListView();
		                            sort2lvlState = false;
		                            
		                            GoneAll();
		                            rlSumma.setBackgroundColor(0xffaeaeae);
		                            rlDate.setBackgroundColor(0xffaeaeae);
		                        }
		                        break;
		                    default:
		                        break;
		                }
					break;
				}
				case MotionEvent.ACTION_UP: {
                    currentPressedHeaderId = -1;
                    break;
                }
				}
			}
			break;
		}
		case R.id.rlSumma: {
			if(lv!= null) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN: {
					// Unlike the date header, a false toggle here sorts sums in ascending order.
					// The order is reversed on the next press through the shared toggle.
					if(sort1lvlState == false) {
						Collections.sort(checkExchangeLogDataList, new CheckExchangeLogSummaComparator());
						refreshListView();
						sort1lvlState = true;
						
						GoneAll();
	                    rlSumma.setBackgroundColor(0xffaeaeae);
	                    sortSummaImage.setVisibility(View.VISIBLE);
                        sortSummaImage.setImageResource(R.drawable.sortdown);
						
					}else {
						Collections.sort(checkExchangeLogDataList, Collections.reverseOrder(new CheckExchangeLogSummaComparator()));
						refreshListView();
						sort1lvlState = false;
						
						GoneAll();
                        rlSumma.setBackgroundColor(0xffaeaeae);
                        sortSummaImage.setVisibility(View.VISIBLE);
	                    sortSummaImage.setImageResource(R.drawable.sortup);
						
					}
					if(currentPressedHeaderId == -1) {
						currentPressedHeaderId = ID_SUMMA_HEADER;
						break;
					}
					 // The date header is already held, so the order is by date and then by sum.
					 // The descending and ascending choice follows sort2lvlState as in the date
					 // branch.
					 switch (currentPressedHeaderId) {
		                    case ID_DATE_HEADER:
		                        ComparatorChain chain = new ComparatorChain();
		                        chain.addComparator(new CheckExchangeLogDateComparator());
		                        chain.addComparator(new CheckExchangeLogSummaComparator());

		                        if (sort2lvlState == false) {
		                            Collections.sort(checkExchangeLogDataList, Collections.reverseOrder(chain));
		                            refreshListView();
		                            sort2lvlState = true;
		                            
		                            GoneAll();
		                            rlDate.setBackgroundColor(0xffaeaeae);
		                            rlSumma.setBackgroundColor(0xffaeaeae);                           
		                        } else {
		                            Collections.sort(checkExchangeLogDataList, chain);
		                            refreshListView();
		                            sort2lvlState = false;
		                            
		                            GoneAll();
		                            rlDate.setBackgroundColor(0xffaeaeae);
		                            rlSumma.setBackgroundColor(0xffaeaeae);
		                        }
		                        break;
		                    default:
		                        break;
		                }
					break;
				}
				case MotionEvent.ACTION_UP: {
                    currentPressedHeaderId = -1;
                    break;
                }
				}
			}
			break;
		}
	
		}
		return true;
	}
	
	/**
	 * Rebuilds the adapter from the reordered list and then restores the remembered highlight.
	 */
	private void refreshListView() {
    	sa = new CheckExchangeLogAdapter(getActivity(), checkExchangeLogDataList);
		lv.setAdapter(sa);
		verifyAfterSort();
	 }
    
    /**
     * Orders rows by their date-time, earliest first. It is used alone, reversed, and as a key in
     * the two-key chains.
     */
    public class CheckExchangeLogDateComparator implements Comparator<CheckExchangeLogData> {
        @Override
        public int compare(CheckExchangeLogData left, CheckExchangeLogData right) {
            // Compares the instants of the dates, independent of their zone offsets.
            return left.Date.compareTo(right.Date);
        }
    }

    /**
     * Orders rows by sum, smallest first. Double.compareTo gives a total order, with NaN after
     * every other value and -0.0 before 0.0.
     */
    public class CheckExchangeLogSummaComparator implements Comparator<CheckExchangeLogData> {
        @Override
        public int compare(CheckExchangeLogData left, CheckExchangeLogData right) {
            return Double.valueOf(left.Summa).compareTo(Double.valueOf(right.Summa));
        }
    }
    

}
