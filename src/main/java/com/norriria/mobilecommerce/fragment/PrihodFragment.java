/*
 * Shows a table of goods-receipt records whose dates fall between two chosen days, with sortable
 * column headers and an export button. The loader reads rows on a background thread, looks up the
 * contragent and sklad names for each row, and swaps the result into prihodList. onLoadFinished
 * then attaches a fresh PrihodAdapter on the UI thread. The TAG field acts as a reload flag: it is
 * set to "CHECK" before each restart and cleared once the adapter is rebuilt. Header touches
 * re-sort prihodList in place and rebuild the adapter, and a second header touched while one is
 * held sorts on two levels.
 */
package com.norriria.mobilecommerce.fragment;

import android.app.Activity;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.norriria.mobilecommerce.PrihodTovaraActivity;
import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.adapters.PrihodAdapter;
import com.norriria.mobilecommerce.data.PrihodData;
import com.norriria.mobilecommerce.db.DatabaseConnectorContra;
import com.norriria.mobilecommerce.db.DatabaseConnectorPrihod;
import com.norriria.mobilecommerce.db.DatabaseConnectorSklad;
import com.norriria.mobilecommerce.helper.ExcelHelper;
import com.norriria.mobilecommerce.helper.SearchDialog;
import com.norriria.mobilecommerce.helper.TopRightMenuHelper;
import com.norriria.mobilecommerce.helper.UserHelper;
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
 * Doubles as the touch listener for all five header layouts, so one onTouch serves every column
 * and tells them apart by view id.
 */
public class PrihodFragment extends Fragment implements LoaderManager.LoaderCallbacks<Void>,OnTouchListener {
	/**
	 * Values stored in currentPressedHeaderId to remember which header is being held; they are
	 * compared only with each other, never with view ids.
	 */
	private static final int ID_DATE_HEADER = 1;
	private static final int ID_CONTRA_HEADER = 2;
	private static final int ID_SKLAD_HEADER = 3;
	private static final int ID_COUNT_HEADER = 4;
	private static final int ID_SUMMA_HEADER = 5;
	/**
	 * Besides being a log tag, this string is the reload flag: loadInBackground and onLoadFinished
	 * do their work only while it equals "CHECK", and onLoadFinished sets it back to the empty
	 * string.
	 */
	private String TAG = "Test";
	 
	/**
	 * Each ListView position indexes straight into this list, because every adapter is built over
	 * the same list object; the loader replaces the reference rather than editing the old list.
	 */
	ArrayList<PrihodData> prihodList = new ArrayList<PrihodData>();	
	ListView lv = null;			
	PrihodAdapter sa = null;		
	ImageButton icon = null;		 
	ImageButton ibtnAddPrihod = null;
	ImageButton ibExcel = null;
	Button btnAdd = null;			 
		 
	EditText etINN = null;			
	EditText etName = null;		
	EditText etERDPOY = null;		 		 
	EditText etNameLong = null;		
	TextView tvLico = null;			 
	ImageView sortImage = null;	
	SearchDialog sd = null;			
	TextView tvDate = null;		
	/**
	 * Parses the "year-month-day" strings built in the date dialog; lenient parsing also accepts
	 * single-digit months and days such as "-3-7".
	 */
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	DatePicker dp = null;						 
	TimePicker tp = null;			
	/**
	 * Begin-of-day and end-of-day bounds of the chosen range as Date objects; the dialog checks
	 * new picks against these before accepting them.
	 */
	Date datePickFrom = new Date();
	Date datePickTo = new Date();
	/**
	 * Remember the last day picked in each dialog so it reopens on that day; they start at the
	 * current time and are not set from the first-run range.
	 */
	Calendar selectedCalendarDateFrom = Calendar.getInstance();
	Calendar selectedCalendarDateTo = Calendar.getInstance();
	/**
	 * Millisecond query bounds passed to getBetweenDate and to the export, cut to whole seconds;
	 * for example 1234567 becomes 1234000.
	 */
	long dateFrom = 0;
	long dateTo = 0;
	ImageButton ibtnDateFrom = null;
	ImageButton ibtnDateTo = null;
	TextView tvDateFrom = null;
	TextView tvDateTo = null;
	ImageButton ibtnDate = null;	
	ImageView sortDateImage = null;
	ImageView sortContraImage = null;
	ImageView sortSkladImage = null;
	ImageView sortCountImage = null;
	ImageView sortSummaImage = null;
	RelativeLayout rlDate = null;
	RelativeLayout rlContra = null;
	RelativeLayout rlSklad = null;
	RelativeLayout rlCount = null;
	RelativeLayout rlSumma = null;
	View dividerLineSumma = null;
	/**
	 * -1 means no header is held; otherwise it holds the ID_*_HEADER of the header pressed first,
	 * which becomes the primary key of a two-level sort.
	 */
	private int currentPressedHeaderId = -1;
	/**
	 * A single toggle shared by all headers, so the direction a header sorts in depends on the
	 * last header touched, not only on its own history.
	 */
	private boolean sort1lvlState = false;
	/**
	 * Direction toggle for two-level sorts, also shared across every header pair.
	 */
	private boolean sort2lvlState = false;
	/**
	 * Id handed to the receipt screen when adding a new record; it stays -1 until a load has
	 * finished.
	 */
	int newPrihod = -1;
	ProgressBar pbL = null;
	/**
	 * Because the instance is retained, this survives configuration changes, so the date range is
	 * set to today only once per fragment instance.
	 */
	boolean mFirstRun = true;
	/**
	 * When true, the screen only picks a record: tapping a row returns its id to the caller, and
	 * the loader skips rows whose prihod_contra_id is "-1".
	 */
	boolean request_prihod = false;
	
	/**
	 * Runs after onActivityCreated has bound the views, so the date labels and spinner are ready;
	 * every resume sets the reload flag and refetches, which picks up records added or changed in
	 * the receipt screen.
	 */
	@Override
	public void onResume() {
		super.onResume();		
		Log.d("TEST", "onResume()");
		// Overwrites the first-run labels with the localized prefixes from resources.
		tvDateFrom.setText(getString(R.string.from)+" "+Utils.toDate(datePickFrom));
		tvDateTo.setText(getString(R.string.to)+" "+Utils.toDate(datePickTo));
		TAG = "CHECK";
		restartLoading();		
	}
	
	/**
	 * Binds all views and listeners from the host activity's layout, sets the initial range on the
	 * first run and reattaches to a loader that already exists.
	 */
	@Override 
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Keeps the fields across activity recreation, which is why mFirstRun and the date range
		// outlive a rotation while the views are looked up again.
		setRetainInstance(true);	
		Log.d("TEST", "onActivityCreated()");
		// Read from the launching intent; the row-click listener and the loader both branch on it.
		request_prihod = getActivity().getIntent().getBooleanExtra("request_prihod", false);
		pbL = (ProgressBar)getActivity().findViewById(R.id.pbLoading);
		// Hidden until restartLoading shows it, and hidden again at the end of onLoadFinished.
		pbL.setVisibility(View.GONE);
		
		icon = (ImageButton)getActivity().findViewById(R.id.ibIcon);
		icon.setOnClickListener(new AdapterView.OnClickListener() {
			@Override
			public void onClick(View v) {					
				getActivity().finish();
			}
		});

		// Passes this fragment to the menu helper, which gives the menu a reference it can call
		// back into, for example applyEnteredPassword.
		TopRightMenuHelper.buildPrihodMenu(getActivity(), this, getActivity().findViewById(R.id.ibSettings));
		
		ibExcel = (ImageButton) getActivity().findViewById(R.id.ibExcel);
		ibExcel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Exports only when rows are loaded; an empty list shows a toast instead of
				// writing a file.
				if (prihodList.size() > 0) {					
					// The export gets the upper bound dateTo and the same two rights flags that
					// doDoChangesAccordingToRights uses, so the file matches what the table can
					// show; a false return shows an error toast.
					if (!ExcelHelper.savePrihodLogFile(getActivity(), prihodList, dateTo, UserHelper.isAdmin(getActivity()), Utils.isPurchasePriceProhibited(getActivity()))) {
						Toast toast = Toast.makeText(getActivity(), getString(R.string.error_save), Toast.LENGTH_LONG);
			        	toast.setGravity(Gravity.BOTTOM, 25, 100);
			        	toast.show();
					} 
				} else {
					Toast toast = Toast.makeText(getActivity(), getString(R.string.table_is_empty), Toast.LENGTH_LONG);
		        	toast.setGravity(Gravity.BOTTOM, 25, 100);
		        	toast.show();
				}										
			}
		});
		
		sortDateImage = (ImageView)getActivity().findViewById(R.id.sortDateImage);
		sortContraImage = (ImageView)getActivity().findViewById(R.id.sortContraImage);
		sortSkladImage = (ImageView)getActivity().findViewById(R.id.sortSkladImage);
		sortCountImage = (ImageView)getActivity().findViewById(R.id.sortCountImage);		
		sortSummaImage = (ImageView)getActivity().findViewById(R.id.sortSummaImage);
		
		rlDate = (RelativeLayout)getActivity().findViewById(R.id.rlDate);
		rlContra = (RelativeLayout)getActivity().findViewById(R.id.rlContra);
		rlSklad = (RelativeLayout)getActivity().findViewById(R.id.rlSklad);
		rlCount = (RelativeLayout)getActivity().findViewById(R.id.rlCount);
		rlSumma = (RelativeLayout)getActivity().findViewById(R.id.rlSumma);
		dividerLineSumma = (View)getActivity().findViewById(R.id.dividerLineSumma);		
		
		rlDate.setOnTouchListener(this);
		rlContra.setOnTouchListener(this);
		rlSklad.setOnTouchListener(this);
		rlCount.setOnTouchListener(this);
		rlSumma.setOnTouchListener(this);
							
		ibtnAddPrihod = (ImageButton)getActivity().findViewById(R.id.ibtnAddPrihod);
		
		// Opens the receipt screen in create mode, passing the id the last load computed, or -1
		// before any load has finished.
		ibtnAddPrihod.setOnClickListener(new AdapterView.OnClickListener() {
			@Override
			public void onClick(View v) {					
				Intent intent = new Intent(v.getContext(), PrihodTovaraActivity.class);
				intent.putExtra("new_prihod", true);
				intent.putExtra("new_prihod_id", newPrihod);
               	startActivity(intent);
			}
		});
		
		tvDateFrom = (TextView)getActivity().findViewById(R.id.tvDateFrom);
		tvDateTo = (TextView)getActivity().findViewById(R.id.tvDateTo);
		ibtnDateFrom = (ImageButton)getActivity().findViewById(R.id.ibDateFrom);
		ibtnDateTo = (ImageButton)getActivity().findViewById(R.id.ibDateTo);
		
		// Icon and label open the same dialog; false edits the lower bound and true the upper
		// bound.
		ibtnDateFrom.setOnClickListener(new AdapterView.OnClickListener() {
			@Override
			public void onClick(View v) {					
				ShowDateDialog(false);
			}
		});
		
		tvDateFrom.setOnClickListener(new AdapterView.OnClickListener() {
			@Override
			public void onClick(View v) {					
				ShowDateDialog(false);
			}
		});
		
		ibtnDateTo.setOnClickListener(new AdapterView.OnClickListener() {
			@Override
			public void onClick(View v) {					
				ShowDateDialog(true);
			}
		});
		
		tvDateTo.setOnClickListener(new AdapterView.OnClickListener() {
			@Override
			public void onClick(View v) {					
				ShowDateDialog(true);
			}
		});		
						
		lv = (ListView)getActivity().findViewById(R.id.listPrihod);										
		// Position indexes prihodList directly, which stays correct after header sorts because
		// each sort rebuilds the adapter over the reordered list.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        		// In picker mode the selected id goes back to the caller with RESULT_OK and the
        		// screen closes; otherwise the record opens for viewing or editing without the
        		// new_prihod flag.
        		if (request_prihod) {
                	Intent intent = new Intent();
                	intent.putExtra("prihod_id", prihodList.get(position).Id);                	
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
        		} else {
        			Intent intent = new Intent(view.getContext(), PrihodTovaraActivity.class);
                	intent.putExtra("new_prihod_id", prihodList.get(position).Id);
                	startActivity(intent);
        		}
        	}
        });			
		
		// First run sets the range to the current day, from its start to its end; later runs keep
		// the retained range.
		if (mFirstRun) {
			mFirstRun = false;
			datePickFrom = Utils.getDateBeginDay(Utils.currentDate());
			datePickTo = Utils.getDateEndDay(Utils.currentDate());
			// Cuts both bounds to whole seconds before they are used as query limits.
			dateFrom = datePickFrom.getTime()/1000*1000;
	        dateTo = datePickTo.getTime()/1000*1000;
	        
        	// These prefixes are replaced in onResume, which always follows.
        	tvDateTo.setText("по "+Utils.toDate(datePickTo));
        	tvDateFrom.setText("с "+Utils.toDate(datePickFrom));
		} else {
			// On a rerun with no rows loaded, an empty adapter is attached straight away with
			// rights applied; with rows present the list waits for the reload started in onResume.
			if (prihodList.isEmpty()) {
				sa = new PrihodAdapter(getActivity(), prihodList);
				doChangesAccordingToRights();
				lv.setAdapter(sa);									 
			}
		}
		
		// Calls initLoader only when loader 0 already exists, which reattaches this fragment's
		// callbacks; a missing loader is created by the restartLoading call in onResume.
		LoaderManager lm = getLoaderManager();
		Loader<Void> loader = lm.getLoader(0);
		if (loader != null) {
			lm.initLoader(0, null, this);
		}
	}	
		
	/**
	 * Shows a date picker for one bound; on Select it updates the matching Date and label if the
	 * new day keeps the range ordered, then reloads.
	 */
	@SuppressWarnings("deprecation")
	private void ShowDateDialog(final boolean isTo) {		
				
		final Dialog dialog = new Dialog(getActivity(), R.style.cust_dialog);
		dialog.setContentView(R.layout.datepicktask);
		// Tapping outside closes the dialog without changing anything.
		dialog.setCanceledOnTouchOutside(true);
				
		
		if (isTo){
			dialog.setTitle(getString(R.string.select_date_to));
		}else{
			dialog.setTitle(getString(R.string.select_date_from));
		}
		dp = (DatePicker) dialog.findViewById(R.id.datePicker1);

		
		
		// The picker opens on the day last picked for this bound; the change listeners are empty
		// because the value is read only when Select is pressed.
		if (isTo){
			dp.init(selectedCalendarDateTo.get(Calendar.YEAR), selectedCalendarDateTo.get(Calendar.MONTH), selectedCalendarDateTo.get(Calendar.DAY_OF_MONTH), new OnDateChangedListener() {
				
				@Override
				public void onDateChanged(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
					
				}
			});
		}else{
			dp.init(selectedCalendarDateFrom.get(Calendar.YEAR), selectedCalendarDateFrom.get(Calendar.MONTH), selectedCalendarDateFrom.get(Calendar.DAY_OF_MONTH), new OnDateChangedListener() {
				
				@Override
				public void onDateChanged(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
					
				}
			});
		}
		
		
		
		
		// All the work happens here, so closing the dialog any other way leaves the range
		// unchanged.
		Button btnSelect = (Button) dialog.findViewById(R.id.btnSelect);
		btnSelect.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// clearFocus commits a value still being typed into the picker's fields before
				// getYear, getMonth and getDayOfMonth are read.
				dp.clearFocus();
				// The remembered calendar is updated before validation, so a rejected pick is
				// still the day the dialog reopens on.
				if (isTo){
					selectedCalendarDateTo.set(dp.getYear(), dp.getMonth(), dp.getDayOfMonth());
				}else{
					selectedCalendarDateFrom.set(dp.getYear(), dp.getMonth(), dp.getDayOfMonth());
				}
				
				// DatePicker months run from zero, hence the +1; month index 0 becomes "1", which
				// the lenient parse of "yyyy-MM-dd" still accepts.
				String dateTemp = String.valueOf(dp.getYear()) + "-" + String.valueOf(dp.getMonth()+1) + "-" + String.valueOf(dp.getDayOfMonth());
				DateFormat df = SimpleDateFormat.getDateTimeInstance();
				
				try {
					if (isTo){
						// The parsed value is midnight of the picked day, and datePickFrom is the
						// start of its day, so picking the same day as the lower bound passes and
						// only an earlier day is rejected.
						if (datePickFrom.getTime() > format.parse(dateTemp).getTime()){							
							Toast.makeText(getActivity(), getString(R.string.date_to_smaller_than_date_from), Toast.LENGTH_SHORT).show();
						}
						else{
							// The label is formatted from midnight, where the locale format may
							// show " 0:00:00", so that suffix is removed before the bound is moved
							// to end of day.
							datePickTo = format.parse(dateTemp);
							tvDateTo.setText("по "+df.format(datePickTo).replace(" 0:00:00", ""));
							datePickTo = Utils.getDateEndDay(datePickTo);
						}						
					}else{
						// datePickTo is the end of its day, so a lower bound on that same day
						// passes and only a later day is rejected.
						if(datePickTo.getTime() < format.parse(dateTemp).getTime()){							
							Toast.makeText(getActivity(), getString(R.string.date_from_bigger_than_date_to), Toast.LENGTH_SHORT).show();
						}
						else{
							datePickFrom = format.parse(dateTemp);
							tvDateFrom.setText("с "+df.format(datePickFrom).replace(" 0:00:00", ""));
							// Moved to the start of the day after the label is set, so the stored
							// bound covers the whole picked day.
							datePickFrom = Utils.getDateBeginDay(datePickFrom);
						}						
					}
				
				// Recomputed and reloaded even when a pick was rejected, in which case both bounds
				// are unchanged and the reload just refreshes the same range.
				dateFrom = datePickFrom.getTime()/1000*1000;
		        dateTo = datePickTo.getTime()/1000*1000;
		        
		        TAG = "CHECK";
				restartLoading();
			} catch (ParseException e) {				
				e.printStackTrace();
			}					
			// Reached on success, rejection and parse failure alike, so the dialog always closes
			// after Select.
			dialog.dismiss();
			}
		});
		
			// The attributes are applied after show() so the dialog window takes the full screen
			// width.
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(dialog.getWindow().getAttributes());
			lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;		
			dialog.show();
			dialog.getWindow().setAttributes(lp);
			
		}

	
	 /**
	  * initLoader reuses loader 0 if it exists, so unlike restartLoading this does not start a new
	  * query when one has already run.
	  */
	 protected void startLoading() { 
		 pbL.setVisibility(View.VISIBLE);
		 getLoaderManager().initLoader(0, null, this);
	 }	
		 
	/**
	 * restartLoader throws away loader 0 and calls onCreateLoader again, which starts a fresh
	 * background run; callers set TAG to "CHECK" first, or the run does nothing.
	 */
	public void restartLoading() { 
		Log.d("TEST", "restartLoading()");
		pbL.setVisibility(View.VISIBLE);
		getLoaderManager().restartLoader(0, null, this); 
	}
	 
	/**
	 * Builds an inline loader that returns nothing; its result is the side effect of replacing
	 * prihodList and newPrihod.
	 */
	@Override
	public Loader<Void> onCreateLoader(int id, Bundle args) {		
		Log.d("TEST", "onCreateLoader()");
		AsyncTaskLoader<Void> loader = new AsyncTaskLoader<Void>(getActivity()) {
	         @Override
	         public Void loadInBackground() {	        	 
	         	// Runs on a background thread and reads dateFrom, dateTo and request_prihod as
	         	// they are at that moment. A fresh list is built and put in place of prihodList
	         	// once complete, rather than the old one being cleared.
	         	if (TAG.equals("CHECK"))
	         	{
	         		ArrayList<PrihodData> list = new ArrayList<PrihodData>();
	         		DatabaseConnectorPrihod dct = new DatabaseConnectorPrihod();
	         		// Rows come back in the order getBetweenDate returns them; any earlier header
	         		// sort is lost on reload.
	         		Cursor c = dct.getBetweenDate(dateFrom, dateTo);
	         		int count = c.getCount();	         		
	         		c.moveToFirst();
	         		// Both branches build records the same way; the picker branch below only adds
	         		// a skip for rows with no contragent.
	         		if (!request_prihod) {
	         			for (int i = 0; i < count; i++)
		         		{
		         			PrihodData oq = new PrihodData();
		         			oq.Id = c.getString(c.getColumnIndexOrThrow("_id"));		         			
		         			// "-1" marks a receipt with no contragent; an empty id is also sent to
		         			// the lookup as -1, and a lookup that finds nothing leaves the name
		         			// empty.
		         			if (!c.getString(c.getColumnIndexOrThrow("prihod_contra_id")).equals("-1")) {		         				
		         				DatabaseConnectorContra dctt = new DatabaseConnectorContra();
		         				// One extra query per row; the inner cursor is closed right after
		         				// reading the name.
		         				Cursor cu = dctt.getOneContragent(Long.valueOf((c.getString(c.getColumnIndexOrThrow("prihod_contra_id")).equals("") ? "-1" : c.getString(c.getColumnIndexOrThrow("prihod_contra_id")))));
		         				
		         				if (cu.getCount() > 0) {
		         					cu.moveToFirst();
		         					oq.Contragent = cu.getString(cu.getColumnIndexOrThrow("contra_name"));
		         				} else {
		         					oq.Contragent = "";
		         				}
		         				cu.close();
		         			} else {
		         				oq.Contragent = "";
		         			}
		         			oq.Comment = c.getString(c.getColumnIndexOrThrow("prihod_comment"));
		         			// Same rule for the sklad: "-1" means none, an empty id is looked up
		         			// as -1, and no match gives an empty name.
		         			if (!c.getString(c.getColumnIndexOrThrow("prihod_sklad")).equals("-1")) {		         				
		         				DatabaseConnectorSklad dcs = new DatabaseConnectorSklad();
		         				Cursor cs = dcs.getOneSklad(Long.valueOf((c.getString(c.getColumnIndexOrThrow("prihod_sklad")).equals("") ? "-1" : c.getString(c.getColumnIndexOrThrow("prihod_sklad")))));		         				
		         				if (cs.getCount() > 0) {
		         					cs.moveToFirst();
		         					oq.Sklad = cs.getString(cs.getColumnIndexOrThrow("sklad_name"));
		         				} else {
		         					oq.Sklad = "";
		         				}		         				
		         				cs.close();
		         			} else {
		         				oq.Sklad = "";
		         			}
		         			oq.UID = c.getString(c.getColumnIndexOrThrow("prihod_uid"));
		         			oq.SumNDS = c.getDouble(c.getColumnIndexOrThrow("prihod_summa_nds"));
		         			oq.Sum = c.getDouble(c.getColumnIndexOrThrow("prihod_summa"));
		         			oq.Count = c.getDouble(c.getColumnIndexOrThrow("prihod_count"));
		         			// Integer flags count as true only when they equal 1; any other value
		         			// is false.
		         			oq.isNDS = c.getInt(c.getColumnIndexOrThrow("prihod_is_sum_nds")) == 1 ? true : false; 
		         			oq.WithNDS = c.getInt(c.getColumnIndexOrThrow("prihod_with_sum")) == 1 ? true : false; 
		         			// This flag is stored as text and is true only for the exact string
		         			// "true".
		         			oq.isConduct = c.getString(c.getColumnIndexOrThrow("prihod_conduct")).equals("true") ? true : false;
		         			// The stored value is read as epoch milliseconds for the Joda DateTime
		         			// used by the date comparator.
		         			oq.Date = new DateTime(c.getLong(c.getColumnIndexOrThrow("prihod_date")));         			         		
		         			list.add(oq);
		         			c.moveToNext();
		         		}
	         		} else {
	         			for (int i = 0; i < count; i++) {
	         				// Picker mode leaves out receipts with no contragent; the cursor still
	         				// moves to the next row below, so skipped rows are not read again.
	         				if (!c.getString(c.getColumnIndexOrThrow("prihod_contra_id")).equals("-1")) {
			         			PrihodData oq = new PrihodData();
			         			oq.Id = c.getString(c.getColumnIndexOrThrow("_id"));
			         			if (!c.getString(c.getColumnIndexOrThrow("prihod_contra_id")).equals("-1")) {		         				
			         				DatabaseConnectorContra dctt = new DatabaseConnectorContra();
			         				Cursor cu = dctt.getOneContragent(Long.valueOf((c.getString(c.getColumnIndexOrThrow("prihod_contra_id")).equals("") ? "-1" : c.getString(c.getColumnIndexOrThrow("prihod_contra_id")))));
			         				
			         				if (cu.getCount() > 0) {
			         					cu.moveToFirst();
			         					oq.Contragent = cu.getString(cu.getColumnIndexOrThrow("contra_name"));
			         				} else {
			         					oq.Contragent = "";
			         				}
			         				cu.close();
			         			} else {
			         				oq.Contragent = "";
			         			}
			         			oq.Comment = c.getString(c.getColumnIndexOrThrow("prihod_comment"));
			         			if (!c.getString(c.getColumnIndexOrThrow("prihod_sklad")).equals("-1")) {		         				
			         				DatabaseConnectorSklad dcs = new DatabaseConnectorSklad();
			         				Cursor cs = dcs.getOneSklad(Long.valueOf((c.getString(c.getColumnIndexOrThrow("prihod_sklad")).equals("") ? "-1" : c.getString(c.getColumnIndexOrThrow("prihod_sklad")))));		         				
			         				if (cs.getCount() > 0) {
			         					cs.moveToFirst();
			         					oq.Sklad = cs.getString(cs.getColumnIndexOrThrow("sklad_name"));
			         				} else {
			         					oq.Sklad = "";
			         				}		         				
			         				cs.close();
			         			} else {
			         				oq.Sklad = "";
			         			}
			         			oq.UID = c.getString(c.getColumnIndexOrThrow("prihod_uid"));
			         			oq.SumNDS = c.getDouble(c.getColumnIndexOrThrow("prihod_summa_nds"));
			         			oq.Sum = c.getDouble(c.getColumnIndexOrThrow("prihod_summa"));
			         			oq.Count = c.getDouble(c.getColumnIndexOrThrow("prihod_count"));
			         			oq.isNDS = c.getInt(c.getColumnIndexOrThrow("prihod_is_sum_nds")) == 1 ? true : false; 
			         			oq.WithNDS = c.getInt(c.getColumnIndexOrThrow("prihod_with_sum")) == 1 ? true : false; 
			         			oq.isConduct = c.getString(c.getColumnIndexOrThrow("prihod_conduct")).equals("true") ? true : false;
			         			oq.Date = new DateTime(c.getLong(c.getColumnIndexOrThrow("prihod_date")));         			         		
			         			list.add(oq);
	         				}     			
		         			c.moveToNext();
	         				
	         			}
	         		}
	         		c.close();
	         		
	         		// Assigned from the background thread once the list is complete, so the UI
	         		// thread never sees a half-built list.
	         		prihodList = list;
	         		// The next new-record id is the _id of the cursor's last row plus one; if that
	         		// row's _id is 41 the next is 42, and an empty table gives 1.
	         		c = dct.getAllPrihod();
					c.moveToLast();
					if(c.getCount() > 0){ 
						newPrihod = c.getInt(c.getColumnIndexOrThrow("_id")) + 1;
					} else { 
						newPrihod = 1; 
					}
					c.close();
	         								
	         	}
	         	return null;
	         }
	     };
	     // forceLoad starts loadInBackground right away; this inline loader does not override
	     // onStartLoading, so it would not load on its own.
	     loader.forceLoad();
	     return loader;	    
	}

	/**
	 * Runs on the UI thread once loadInBackground returns.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onLoadFinished(Loader<Void> loader, Void result) {
		Log.d("TEST", "onLoadFinished()");
		
		// Only a run started with the reload flag rebuilds the adapter; otherwise it just hides
		// the spinner.
		if (TAG.equals("CHECK")) {
			sa = new PrihodAdapter(getActivity(), prihodList);			
			doChangesAccordingToRights();
			lv.setAdapter(sa);								
			// The column header row is shown only when the range has rows.
			if (prihodList.isEmpty()) {
				((RelativeLayout)getActivity().findViewById(R.id.header)).setVisibility(View.GONE);
			} else {
				((RelativeLayout)getActivity().findViewById(R.id.header)).setVisibility(View.VISIBLE);
			}
			// Clearing the flag makes any later loader callback without a new "CHECK" a no-op,
			// until onResume, a date pick or applyEnteredPassword sets it again.
			TAG = "";									
		}
		// Hidden in every case, including runs that skipped loading.
		pbL.setVisibility(View.GONE);
		
		Log.d(TAG, "onLoadFinished(): done loading!");
	}
	
	/**
	 * Nothing is cleared here, since the loader's only output lives in prihodList and newPrihod.
	 */
	@Override
	public void onLoaderReset(Loader<Void> loader) {
		Log.d("TEST", "onLoaderReset()");
	}
	
	/**
	 * Resets every header before the touched ones are marked; a background color of 0 is fully
	 * transparent.
	 */
	private void GoneAll() {
		sortDateImage.setVisibility(View.GONE);
		sortContraImage.setVisibility(View.GONE);
		sortSkladImage.setVisibility(View.GONE);
		sortCountImage.setVisibility(View.GONE);
		sortSummaImage.setVisibility(View.GONE);
		rlDate.setBackgroundColor(0);
	    rlContra.setBackgroundColor(0);
	    rlSklad.setBackgroundColor(0);
		rlCount.setBackgroundColor(0);
		rlSumma.setBackgroundColor(0);		
	}
	/**
	 * Orders receipts oldest first by their Joda DateTime; the other headers use
	 * Collections.reverseOrder or a ComparatorChain on top of these comparators.
	 */
	public class PrihodDateComparator implements Comparator<PrihodData> {
		@Override
	    public int compare(PrihodData left, PrihodData right) {
	    return left.Date.compareTo(right.Date);
	    }
	}
	/**
	 * Compares lower-cased names, so "abc" and "ABC" count as equal and fall through to the next
	 * comparator in a chain.
	 */
	public class PrihodContraComparator implements Comparator<PrihodData> {
		@Override
	    public int compare(PrihodData left, PrihodData right) {
	    // Depends on Contragent being set; the loader stores an empty string when there is no
	    // contragent or no match.
	    return left.Contragent.toLowerCase().compareTo(right.Contragent.toLowerCase());
	    }
	}
	public class PrihodSkladComparator implements Comparator<PrihodData> {
		@Override
	    public int compare(PrihodData left, PrihodData right) {
	    return left.Sklad.toLowerCase().compareTo(right.Sklad.toLowerCase());
	    }
	}
	/**
	 * Boxes the double fields to use Double.compareTo, which gives a total order, with NaN placed
	 * after every other value.
	 */
	public class PrihodCountComparator implements Comparator<PrihodData> {
		@Override
	    public int compare(PrihodData left, PrihodData right) {
	    return ((Double)left.Count).compareTo(((Double)right.Count));
	    }
	} 	
	public class PrihodSummaComparator implements Comparator<PrihodData> {
		@Override
	    public int compare(PrihodData left, PrihodData right) {
	    return ((Double)left.Sum).compareTo(((Double)right.Sum));
	    }
	} 
	/**
	 * Handles all five headers; the raw ComparatorChain type is what the warning suppression
	 * covers.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ComparatorChain chain;
		// Each header follows the same pattern. ACTION_DOWN sorts by that header alone, flipping
		// the shared sort1lvlState. If no other header is held, the touched one is recorded as
		// held. If another header is already held, the list is re-sorted by a chain with the held
		// header as primary key and this one as secondary. ACTION_UP clears the held header.
		switch (v.getId()) {
			case R.id.rlDate:
			{
				// Touches before the list is bound are consumed and ignored.
				if (lv == null)
					return true;
	            // The inner breaks leave this action switch, so ACTION_DOWN never falls into the
	            // ACTION_UP case.
	            switch (event.getActionMasked()) {
	            	case MotionEvent.ACTION_DOWN:
	            	{
		            	// Date sorts newest first when the shared toggle is false, showing the
		            	// sortdown arrow; the other headers sort ascending in that state.
		            	if (!sort1lvlState) {
		        			Collections.sort(prihodList, Collections.reverseOrder(new PrihodDateComparator()));
		        			refreshListView();
		        			sort1lvlState = true;
		        			GoneAll();
		        			rlDate.setBackgroundColor(0xFFAEAEAE);
		        			sortDateImage.setVisibility(View.VISIBLE);		        			
		        			sortDateImage.setImageResource(R.drawable.sortdown);
		        		} else {
		        			Collections.sort(prihodList, new PrihodDateComparator());
		        			refreshListView();
		        			sort1lvlState = false;
		        			GoneAll();
		        			rlDate.setBackgroundColor(0xFFAEAEAE);
		        			sortDateImage.setVisibility(View.VISIBLE);		        			
		        			sortDateImage.setImageResource(R.drawable.sortup);
		        		}
		            	
		            	// No other header held, so this one becomes the primary key for a second
		            	// header touched before release.
		            	if (currentPressedHeaderId == -1) {
		            		//Standard sorting
		            		currentPressedHeaderId = PrihodFragment.ID_DATE_HEADER; 
		            		break;
		            	}
		            	
		            	//Определяем, что есть 2-уровневый режим сортировки
		            	switch (currentPressedHeaderId) {
		            		// Reached when Contra is held and Date is touched: contragent is the
		            		// primary key and date breaks ties, after the one-level date sort
		            		// above has already run and flipped sort1lvlState.
		            		case PrihodFragment.ID_CONTRA_HEADER:
		            		{
			            		// ComparatorChain tries each comparator in turn and uses the first
			            		// non-zero result; with rows (A, older), (A, newer) and (B, any),
			            		// the reversed chain gives B, then A newer, then A older.
			            		chain = new ComparatorChain();
		            			chain.addComparator(new PrihodContraComparator());
				                chain.addComparator(new PrihodDateComparator());
	            	            
	            	            // The first two-level sort after launch is descending; each later
	            	            // one flips direction, whichever header pair is used.
	            	            if (!sort2lvlState) {
		    	            		Collections.sort(prihodList, Collections.reverseOrder(chain));
		    	            		refreshListView();
		    	        			sort2lvlState = true;
		    	        			// GoneAll also hides the arrow just shown by the one-level
		    	        			// sort, so a two-level sort is shown only by the two
		    	        			// highlighted headers.
		    	        			GoneAll();				        			
		    	        			rlContra.setBackgroundColor(0xFFAEAEAE);
		    	        			rlDate.setBackgroundColor(0xFFAEAEAE);
		            			} else {
		    	            		Collections.sort(prihodList, chain);
		    	            		refreshListView();
		    	        			sort2lvlState = false;
		    	        			GoneAll();				        			
		    	        			rlContra.setBackgroundColor(0xFFAEAEAE);
		    	        			rlDate.setBackgroundColor(0xFFAEAEAE);
		            			}
		            			break;
		            		}
		            		case PrihodFragment.ID_SKLAD_HEADER:
		            		{
			            		chain = new ComparatorChain();
		            			chain.addComparator(new PrihodSkladComparator());
				                chain.addComparator(new PrihodDateComparator());
	            	            
	            	            if (!sort2lvlState) {
		    	            		Collections.sort(prihodList, Collections.reverseOrder(chain));
		    	            		refreshListView();
		    	        			sort2lvlState = true;
		    	        			GoneAll();				        			
		    	        			rlSklad.setBackgroundColor(0xFFAEAEAE);
		    	        			rlDate.setBackgroundColor(0xFFAEAEAE);
		            			} else {
		    	            		Collections.sort(prihodList, chain);
		    	            		refreshListView();
		    	        			sort2lvlState = false;
		    	        			GoneAll();				        			
		    	        			rlSklad.setBackgroundColor(0xFFAEAEAE);
		    	        			rlDate.setBackgroundColor(0xFFAEAEAE);
		            			}
		            			break;
		            		}	            		
		            		case PrihodFragment.ID_COUNT_HEADER:
		            		{
			            		chain = new ComparatorChain();
		            			chain.addComparator(new PrihodCountComparator());
				                chain.addComparator(new PrihodDateComparator());
	            	            
	            	            if (!sort2lvlState) {
		    	            		Collections.sort(prihodList, Collections.reverseOrder(chain));
		    	            		refreshListView();
		    	        			sort2lvlState = true;
		    	        			GoneAll();				        			
		    	        			rlCount.setBackgroundColor(0xFFAEAEAE);
		    	        			rlDate.setBackgroundColor(0xFFAEAEAE);
		            			} else {
		    	            		Collections.sort(prihodList, chain);
		    	            		refreshListView();
		    	        			sort2lvlState = false;
		    	        			GoneAll();				        			
		    	        			rlCount.setBackgroundColor(0xFFAEAEAE);
		    	        			rlDate.setBackgroundColor(0xFFAEAEAE);
		            			}
		            			break;
		            		}		            		
		            		case PrihodFragment.ID_SUMMA_HEADER:
		            		{
			            		chain = new ComparatorChain();
		            			chain.addComparator(new PrihodSummaComparator());
				                chain.addComparator(new PrihodDateComparator());
	            	            
	            	            if (!sort2lvlState) {
		    	            		Collections.sort(prihodList, Collections.reverseOrder(chain));
		    	            		refreshListView();
		    	        			sort2lvlState = true;
		    	        			GoneAll();				        			
		    	        			rlSumma.setBackgroundColor(0xFFAEAEAE);
		    	        			rlDate.setBackgroundColor(0xFFAEAEAE);
		            			} else {
		    	            		Collections.sort(prihodList, chain);
		    	            		refreshListView();
		    	        			sort2lvlState = false;
		    	        			GoneAll();				        			
		    	        			rlSumma.setBackgroundColor(0xFFAEAEAE);
		    	        			rlDate.setBackgroundColor(0xFFAEAEAE);
		            			}
		            			break;
		            		}
	            		}
	            		// Ends the ACTION_DOWN case; currentPressedHeaderId stays on the held
	            		// header, so further touches on other headers chain onto it until it is
	            		// released.
	            		break;            			            		
	            	}
	            	// An ACTION_UP on any header clears the held header, so the next touch starts
	            	// a one-level sort again.
	            	case MotionEvent.ACTION_UP:
	            	{
	            		// ACTION_MOVE and other actions change nothing but are still consumed by
	            		// the return at the end.
	            		currentPressedHeaderId = -1;
	            		break;
	            	}
	            }
	            
	            break;
			}
			// Contra header: same flow as Date, but its first toggle state sorts A to Z.
			case R.id.rlContra:
			{
				if (lv == null)
					return true;
				
	            switch (event.getActionMasked()) {
	            	case MotionEvent.ACTION_DOWN:
	            	{		            
	            		// Because sort1lvlState is shared, touching Date (false to true, newest
	            		// first) and then Contra sorts Z to A with the sortup arrow, and sets the
	            		// toggle back to false.
	            		if (!sort1lvlState) {
		        		Collections.sort(prihodList, new PrihodContraComparator());
		        			refreshListView();
		        			sort1lvlState = true;
		        			GoneAll();
		        			rlContra.setBackgroundColor(0xFFAEAEAE);
		        			sortContraImage.setVisibility(View.VISIBLE);		        			
		        			sortContraImage.setImageResource(R.drawable.sortdown);
		        		} else {
		        			Collections.sort(prihodList, Collections.reverseOrder(new PrihodContraComparator()));
		        			refreshListView();
		        			sort1lvlState = false;
		        			GoneAll();
		        			rlContra.setBackgroundColor(0xFFAEAEAE);
		        			sortContraImage.setVisibility(View.VISIBLE);		        			
		        			sortContraImage.setImageResource(R.drawable.sortup);
		        		}
		            	
		            	// Records Contra as the held header when no other one is.
		            	if (currentPressedHeaderId == -1) {
		            		//Standard sorting
		            		currentPressedHeaderId = PrihodFragment.ID_CONTRA_HEADER;
		            		break;
		            	}
		            	
		            	//Определяем, что есть 2-уровневый режим сортировки
		            	switch (currentPressedHeaderId) {	            		
		            		// Date is held: the date is primary and the contragent name breaks
		            		// ties among receipts with equal DateTime values.
		            		case PrihodFragment.ID_DATE_HEADER:
		            		{
			            		// Built fresh for each sort, so every chain gets its own
			            		// comparator list.
			            		chain = new ComparatorChain();
		            			chain.addComparator(new PrihodDateComparator());
				                chain.addComparator(new PrihodContraComparator());
	            	            
	            	            if (!sort2lvlState) {
		    	            		Collections.sort(prihodList, Collections.reverseOrder(chain));
		    	            		refreshListView();
		    	        			sort2lvlState = true;
		    	        			GoneAll();				        			
		    	        			rlDate.setBackgroundColor(0xFFAEAEAE);
		    	        			rlContra.setBackgroundColor(0xFFAEAEAE);
		            			} else {
		    	            		Collections.sort(prihodList, chain);
		    	            		refreshListView();
		    	        			sort2lvlState = false;
		    	        			GoneAll();				        			
		    	        			rlDate.setBackgroundColor(0xFFAEAEAE);
		    	        			rlContra.setBackgroundColor(0xFFAEAEAE);
		            			}
		            			break;
		            		}
		            		case PrihodFragment.ID_SKLAD_HEADER:
		            		{
			            		chain = new ComparatorChain();
		            			chain.addComparator(new PrihodSkladComparator());
				                chain.addComparator(new PrihodContraComparator());
	            	            
	            	            if (!sort2lvlState) {
		    	            		Collections.sort(prihodList, Collections.reverseOrder(chain));
		    	            		refreshListView();
		    	        			sort2lvlState = true;
		    	        			GoneAll();				        			
		    	        			rlSklad.setBackgroundColor(0xFFAEAEAE);
		    	        			rlContra.setBackgroundColor(0xFFAEAEAE);
		            			} else {
		    	            		Collections.sort(prihodList, chain);
		    	            		refreshListView();
		    	        			sort2lvlState = false;
		    	        			GoneAll();				        			
		    	        			rlSklad.setBackgroundColor(0xFFAEAEAE);
		    	        			rlContra.setBackgroundColor(0xFFAEAEAE);
		            			}
		            			break;			            		
		            		}		            		
		            		case PrihodFragment.ID_COUNT_HEADER:
		            		{
			            		chain = new ComparatorChain();
		            			chain.addComparator(new PrihodCountComparator());
				                chain.addComparator(new PrihodContraComparator());
	            	            
	            	            if (!sort2lvlState) {
		    	            		Collections.sort(prihodList, Collections.reverseOrder(chain));
		    	            		refreshListView();
		    	        			sort2lvlState = true;
		    	        			GoneAll();				        			
		    	        			rlCount.setBackgroundColor(0xFFAEAEAE);
		    	        			rlContra.setBackgroundColor(0xFFAEAEAE);
		            			} else {
		    	            		Collections.sort(prihodList, chain);
		    	            		refreshListView();
		    	        			sort2lvlState = false;
		    	        			GoneAll();				        			
		    	        			rlCount.setBackgroundColor(0xFFAEAEAE);
		    	        			rlContra.setBackgroundColor(0xFFAEAEAE);
		            			}
		            			break;
		            		}
		            		case PrihodFragment.ID_SUMMA_HEADER:
		            		{
			            		chain = new ComparatorChain();
		            			chain.addComparator(new PrihodSummaComparator());
				                chain.addComparator(new PrihodContraComparator());
	            	            
	            	            if (!sort2lvlState) {
		    	            		Collections.sort(prihodList, Collections.reverseOrder(chain));
		    	            		refreshListView();
		    	        			sort2lvlState = true;
		    	        			GoneAll();				        			
		    	        			rlSumma.setBackgroundColor(0xFFAEAEAE);
		    	        			rlContra.setBackgroundColor(0xFFAEAEAE);
		            			} else {
		    	            		Collections.sort(prihodList, chain);
		    	            		refreshListView();
		    	        			sort2lvlState = false;
		    	        			GoneAll();				        			
		    	        			rlSumma.setBackgroundColor(0xFFAEAEAE);
		    	        			rlContra.setBackgroundColor(0xFFAEAEAE);
		            			}
		            			break;
		            		}
	            		}
	            		break;            			            		
	            	}
	            	case MotionEvent.ACTION_UP:
	            	{
	            		currentPressedHeaderId = -1;
	            		break;
	            	}
	            }
	            
	            break;
			}
			// Sklad header: same flow, with the sklad name lower-cased for comparison.
			case R.id.rlSklad:
			{
				if (lv == null)
					return true;
				
	            switch (event.getActionMasked()) {
	            	case MotionEvent.ACTION_DOWN:
	            	{		            
	            		// Ascending by sklad name when the shared toggle is false, descending when
	            		// true.
	            		if (!sort1lvlState) {
		        			Collections.sort(prihodList, new PrihodSkladComparator());
		        			refreshListView();
		        			sort1lvlState = true;
		        			GoneAll();
		        			rlSklad.setBackgroundColor(0xFFAEAEAE);
		        			sortSkladImage.setVisibility(View.VISIBLE);		        			
		        			sortSkladImage.setImageResource(R.drawable.sortdown);
		        		} else {
		        			Collections.sort(prihodList, Collections.reverseOrder(new PrihodSkladComparator()));
		        			refreshListView();
		        			sort1lvlState = false;
		        			GoneAll();
		        			rlSklad.setBackgroundColor(0xFFAEAEAE);
		        			sortSkladImage.setVisibility(View.VISIBLE);		        			
		        			sortSkladImage.setImageResource(R.drawable.sortup);
		        		}
		            	
		            	// Records Sklad as the held header when no other one is.
		            	if (currentPressedHeaderId == -1) {
		            		//Standard sorting
		            		currentPressedHeaderId = PrihodFragment.ID_SKLAD_HEADER;
		            		break;
		            	}
		            	
		            	//Определяем, что есть 2-уровневый режим сортировки
		            	switch (currentPressedHeaderId) {
		            		// The held header's comparator always comes first and the touched
		            		// header's second.
		            		case PrihodFragment.ID_DATE_HEADER:
		            		{
			            		chain = new ComparatorChain();
		            			chain.addComparator(new PrihodDateComparator());
				                chain.addComparator(new PrihodSkladComparator());
	            	            
	            	            if (!sort2lvlState) {
		    	            		Collections.sort(prihodList, Collections.reverseOrder(chain));
		    	            		refreshListView();
		    	        			sort2lvlState = true;
		    	        			GoneAll();				        			
		    	        			rlSklad.setBackgroundColor(0xFFAEAEAE);
		    	        			rlDate.setBackgroundColor(0xFFAEAEAE);
		            			} else {
		    	            		Collections.sort(prihodList, chain);
		    	            		refreshListView();
		    	        			sort2lvlState = false;
		    	        			GoneAll();				        			
		    	        			rlSklad.setBackgroundColor(0xFFAEAEAE);
		    	        			rlDate.setBackgroundColor(0xFFAEAEAE);
		            			}
		            			break;
		            		}
		            		case PrihodFragment.ID_CONTRA_HEADER:
		            		{
			            		chain = new ComparatorChain();
		            			chain.addComparator(new PrihodContraComparator());
				                chain.addComparator(new PrihodSkladComparator());
	            	            
	            	            if (!sort2lvlState) {
		    	            		Collections.sort(prihodList, Collections.reverseOrder(chain));
		    	            		refreshListView();
		    	        			sort2lvlState = true;
		    	        			GoneAll();				        			
		    	        			rlSklad.setBackgroundColor(0xFFAEAEAE);
		    	        			rlContra.setBackgroundColor(0xFFAEAEAE);
		            			} else {
		    	            		Collections.sort(prihodList, chain);
		    	            		refreshListView();
		    	        			sort2lvlState = false;
		    	        			GoneAll();				        			
		    	        			rlSklad.setBackgroundColor(0xFFAEAEAE);
		    	        			rlContra.setBackgroundColor(0xFFAEAEAE);
		            			}
		            			break;			            		
		            		}		            		
		            		case PrihodFragment.ID_COUNT_HEADER:
		            		{
			            		chain = new ComparatorChain();
		            			chain.addComparator(new PrihodCountComparator());
				                chain.addComparator(new PrihodSkladComparator());
	            	            
	            	            if (!sort2lvlState) {
		    	            		Collections.sort(prihodList, Collections.reverseOrder(chain));
		    	            		refreshListView();
		    	        			sort2lvlState = true;
		    	        			GoneAll();				        			
		    	        			rlSklad.setBackgroundColor(0xFFAEAEAE);
		    	        			rlCount.setBackgroundColor(0xFFAEAEAE);
		            			} else {
		    	            		Collections.sort(prihodList, chain);
		    	            		refreshListView();
		    	        			sort2lvlState = false;
		    	        			GoneAll();				        			
		    	        			rlSklad.setBackgroundColor(0xFFAEAEAE);
		    	        			rlCount.setBackgroundColor(0xFFAEAEAE);
		            			}
		            			break;
		            		}	            		
		            		case PrihodFragment.ID_SUMMA_HEADER:
		            		{
			            		chain = new ComparatorChain();
		            			chain.addComparator(new PrihodSummaComparator());
				                chain.addComparator(new PrihodSkladComparator());
	            	            
	            	            if (!sort2lvlState) {
		    	            		Collections.sort(prihodList, Collections.reverseOrder(chain));
		    	            		refreshListView();
		    	        			sort2lvlState = true;
		    	        			GoneAll();				        			
		    	        			rlSklad.setBackgroundColor(0xFFAEAEAE);
		    	        			rlSumma.setBackgroundColor(0xFFAEAEAE);
		            			} else {
		    	            		Collections.sort(prihodList, chain);
		    	            		refreshListView();
		    	        			sort2lvlState = false;
		    	        			GoneAll();				        			
		    	        			rlSklad.setBackgroundColor(0xFFAEAEAE);
		    	        			rlSumma.setBackgroundColor(0xFFAEAEAE);
		            			}
		            			break;
		            		}			            			
	            		}
	            		break;            			            		
	            	}
	            	case MotionEvent.ACTION_UP:
	            	{
	            		currentPressedHeaderId = -1;
	            		break;
	            	}
	            }
	            
	            break;
			}
			// Count header: same flow, comparing the numeric count field.
			case R.id.rlCount:
			{
				if (lv == null)
					return true;
				
	            switch (event.getActionMasked()) {
	            	case MotionEvent.ACTION_DOWN:
	            	{		            
	            		// Ascending by count when the shared toggle is false, descending when
	            		// true.
	            		if (!sort1lvlState) {
		        		Collections.sort(prihodList, new PrihodCountComparator());
		        			refreshListView();
		        			sort1lvlState = true;
		        			GoneAll();
		        			rlCount.setBackgroundColor(0xFFAEAEAE);
		        			sortCountImage.setVisibility(View.VISIBLE);		        			
		        			sortCountImage.setImageResource(R.drawable.sortdown);
		        		} else {
		        			Collections.sort(prihodList, Collections.reverseOrder(new PrihodCountComparator()));
		        			refreshListView();
		        			sort1lvlState = false;
		        			GoneAll();
		        			rlCount.setBackgroundColor(0xFFAEAEAE);
		        			sortCountImage.setVisibility(View.VISIBLE);		        			
		        			sortCountImage.setImageResource(R.drawable.sortup);
		        		}
		            	
		            	// Records Count as the held header when no other one is.
		            	if (currentPressedHeaderId == -1) {
		            		//Standard sorting
		            		currentPressedHeaderId = PrihodFragment.ID_COUNT_HEADER;
		            		break;
		            	}
		            	
		            	//Определяем, что есть 2-уровневый режим сортировки
		            	switch (currentPressedHeaderId) {
		            		// Date held: the date is primary and the count breaks ties between
		            		// equal dates.
		            		case PrihodFragment.ID_DATE_HEADER:
		            		{
			            		chain = new ComparatorChain();
		            			chain.addComparator(new PrihodDateComparator());
				                chain.addComparator(new PrihodCountComparator());
	            	            
	            	            if (!sort2lvlState) {
		    	            		Collections.sort(prihodList, Collections.reverseOrder(chain));
		    	            		refreshListView();
		    	        			sort2lvlState = true;
		    	        			GoneAll();				        			
		    	        			rlCount.setBackgroundColor(0xFFAEAEAE);
		    	        			rlDate.setBackgroundColor(0xFFAEAEAE);
		            			} else {
		    	            		Collections.sort(prihodList, chain);
		    	            		refreshListView();
		    	        			sort2lvlState = false;
		    	        			GoneAll();				        			
		    	        			rlCount.setBackgroundColor(0xFFAEAEAE);
		    	        			rlDate.setBackgroundColor(0xFFAEAEAE);
		            			}
		            			break;
		            		}
		            		case PrihodFragment.ID_CONTRA_HEADER:
		            		{
			            		chain = new ComparatorChain();
		            			chain.addComparator(new PrihodContraComparator());
				                chain.addComparator(new PrihodCountComparator());
				                
	            	            if (!sort2lvlState) {
		    	            		Collections.sort(prihodList, Collections.reverseOrder(chain));
		    	            		refreshListView();
		    	        			sort2lvlState = true;
		    	        			GoneAll();				        			
		    	        			rlCount.setBackgroundColor(0xFFAEAEAE);
		    	        			rlContra.setBackgroundColor(0xFFAEAEAE);
		            			} else {
		    	            		Collections.sort(prihodList, chain);
		    	            		refreshListView();
		    	        			sort2lvlState = false;
		    	        			GoneAll();				        			
		    	        			rlCount.setBackgroundColor(0xFFAEAEAE);
		    	        			rlContra.setBackgroundColor(0xFFAEAEAE);
		            			}
		            			break;			            		
		            		}		            		
		            		case PrihodFragment.ID_SKLAD_HEADER:
		            		{
			            		chain = new ComparatorChain();
		            			chain.addComparator(new PrihodSkladComparator());
				                chain.addComparator(new PrihodCountComparator());
	            	            
	            	            if (!sort2lvlState) {
		    	            		Collections.sort(prihodList, Collections.reverseOrder(chain));
		    	            		refreshListView();
		    	        			sort2lvlState = true;
		    	        			GoneAll();				        			
		    	        			rlSklad.setBackgroundColor(0xFFAEAEAE);
		    	        			rlCount.setBackgroundColor(0xFFAEAEAE);
		            			} else {
		    	            		Collections.sort(prihodList, chain);
		    	            		refreshListView();
		    	        			sort2lvlState = false;
		    	        			GoneAll();				        			
		    	        			rlSklad.setBackgroundColor(0xFFAEAEAE);
		    	        			rlCount.setBackgroundColor(0xFFAEAEAE);
		            			}
		            			break;
		            		}	            		
		            		case PrihodFragment.ID_SUMMA_HEADER:
		            		{
			            		chain = new ComparatorChain();
		            			chain.addComparator(new PrihodSummaComparator());
				                chain.addComparator(new PrihodCountComparator());
	            	            
	            	            if (!sort2lvlState) {
		    	            		Collections.sort(prihodList, Collections.reverseOrder(chain));
		    	            		refreshListView();
		    	        			sort2lvlState = true;
		    	        			GoneAll();				        			
		    	        			rlSumma.setBackgroundColor(0xFFAEAEAE);
		    	        			rlCount.setBackgroundColor(0xFFAEAEAE);
		            			} else {
		    	            		Collections.sort(prihodList, chain);
		    	            		refreshListView();
		    	        			sort2lvlState = false;
		    	        			GoneAll();				        			
		    	        			rlSumma.setBackgroundColor(0xFFAEAEAE);
		    	        			rlCount.setBackgroundColor(0xFFAEAEAE);
		            			}
		            			break;
		            		}			            			
	            		}
	            		break;            			            		
	            	}
	            	case MotionEvent.ACTION_UP:
	            	{
	            		currentPressedHeaderId = -1;
	            		break;
	            	}
	            }
	            
	            break;
			}
			// Summa header: same flow, comparing the Sum field; the column is hidden for non-admin
			// users when purchase prices are prohibited, so it can only be touched while visible.
			case R.id.rlSumma:
			{
				if (lv == null)
					return true;
				
	            switch (event.getActionMasked()) {
	            	case MotionEvent.ACTION_DOWN:
	            	{		            
	            		// Ascending by sum when the shared toggle is false, descending when true.
	            		if (!sort1lvlState) {
		        			Collections.sort(prihodList, new PrihodSummaComparator());
		        			refreshListView();
		        			sort1lvlState = true;
		        			GoneAll();
		        			rlSumma.setBackgroundColor(0xFFAEAEAE);
		        			sortSummaImage.setVisibility(View.VISIBLE);		        			
		        			sortSummaImage.setImageResource(R.drawable.sortdown);
		        		} else {
		        			Collections.sort(prihodList, Collections.reverseOrder(new PrihodSummaComparator()));
		        			refreshListView();
		        			sort1lvlState = false;
		        			GoneAll();
		        			rlSumma.setBackgroundColor(0xFFAEAEAE);
		        			sortSummaImage.setVisibility(View.VISIBLE);		        			
		        			sortSummaImage.setImageResource(R.drawable.sortup);
		        		}
		            	
		            	// Records Summa as the held header when no other one is.
		            	if (currentPressedHeaderId == -1) {
		            		//Standard sorting
		            		currentPressedHeaderId = PrihodFragment.ID_SUMMA_HEADER;
		            		break;
		            	}
		            	
		            	//Определяем, что есть 2-уровневый режим сортировки
		            	switch (currentPressedHeaderId) {
		            		// Date held: the date is primary and the sum breaks ties.
		            		case PrihodFragment.ID_DATE_HEADER:
		            		{
			            		chain = new ComparatorChain();
		            			chain.addComparator(new PrihodDateComparator());
				                chain.addComparator(new PrihodSummaComparator());
	            	            
	            	            if (!sort2lvlState) {
		    	            		Collections.sort(prihodList, Collections.reverseOrder(chain));
		    	            		refreshListView();
		    	        			sort2lvlState = true;
		    	        			GoneAll();				        			
		    	        			rlSumma.setBackgroundColor(0xFFAEAEAE);
		    	        			rlDate.setBackgroundColor(0xFFAEAEAE);
		            			} else {
		    	            		Collections.sort(prihodList, chain);
		    	            		refreshListView();
		    	        			sort2lvlState = false;
		    	        			GoneAll();				        			
		    	        			rlSumma.setBackgroundColor(0xFFAEAEAE);
		    	        			rlDate.setBackgroundColor(0xFFAEAEAE);
		            			}
		            			break;
		            		}
		            		case PrihodFragment.ID_CONTRA_HEADER:
		            		{
			            		chain = new ComparatorChain();
		            			chain.addComparator(new PrihodContraComparator());
				                chain.addComparator(new PrihodSummaComparator());
				                
	            	            if (!sort2lvlState) {
		    	            		Collections.sort(prihodList, Collections.reverseOrder(chain));
		    	            		refreshListView();
		    	        			sort2lvlState = true;
		    	        			GoneAll();				        			
		    	        			rlSumma.setBackgroundColor(0xFFAEAEAE);
		    	        			rlContra.setBackgroundColor(0xFFAEAEAE);
		            			} else {
		    	            		Collections.sort(prihodList, chain);
		    	            		refreshListView();
		    	        			sort2lvlState = false;
		    	        			GoneAll();				        			
		    	        			rlSumma.setBackgroundColor(0xFFAEAEAE);
		    	        			rlContra.setBackgroundColor(0xFFAEAEAE);
		            			}
		            			break;			            		
		            		}		            		
		            		case PrihodFragment.ID_SKLAD_HEADER:
		            		{
			            		chain = new ComparatorChain();
		            			chain.addComparator(new PrihodSkladComparator());
				                chain.addComparator(new PrihodSummaComparator());
	            	            
	            	            if (!sort2lvlState) {
		    	            		Collections.sort(prihodList, Collections.reverseOrder(chain));
		    	            		refreshListView();
		    	        			sort2lvlState = true;
		    	        			GoneAll();				        			
		    	        			rlSklad.setBackgroundColor(0xFFAEAEAE);
		    	        			rlSumma.setBackgroundColor(0xFFAEAEAE);
		            			} else {
		    	            		Collections.sort(prihodList, chain);
		    	            		refreshListView();
		    	        			sort2lvlState = false;
		    	        			GoneAll();				        			
		    	        			rlSklad.setBackgroundColor(0xFFAEAEAE);
		    	        			rlSumma.setBackgroundColor(0xFFAEAEAE);
		            			}
		            			break;
		            		}		            		
		            		case PrihodFragment.ID_COUNT_HEADER:
		            		{
			            		chain = new ComparatorChain();
		            			chain.addComparator(new PrihodCountComparator());
				                chain.addComparator(new PrihodSummaComparator());
	            	            
	            	            if (!sort2lvlState) {
		    	            		Collections.sort(prihodList, Collections.reverseOrder(chain));
		    	            		refreshListView();
		    	        			sort2lvlState = true;
		    	        			GoneAll();				        			
		    	        			rlCount.setBackgroundColor(0xFFAEAEAE);
		    	        			rlSumma.setBackgroundColor(0xFFAEAEAE);
		            			} else {
		    	            		Collections.sort(prihodList, chain);
		    	            		refreshListView();
		    	        			sort2lvlState = false;
		    	        			GoneAll();				        			
		    	        			rlCount.setBackgroundColor(0xFFAEAEAE);
		    	        			rlSumma.setBackgroundColor(0xFFAEAEAE);
		            			}
		            			break;
		            		}		            			
	            		}
	            		break;            			            		
	            	}
	            	case MotionEvent.ACTION_UP:
	            	{
	            		currentPressedHeaderId = -1;
	            		break;
	            	}
	            }
	            
	            break;
			}
		}
		
		// Returning true for every event keeps the header receiving the rest of the gesture,
		// including the ACTION_UP that clears currentPressedHeaderId.
		return true;
	}
	
	/**
	 * Builds a new adapter over the reordered list instead of notifying the old one, and applies
	 * rights again because they belong to each adapter.
	 */
	private void refreshListView() {
		sa = new PrihodAdapter(getActivity(), prihodList);
		doChangesAccordingToRights();
		lv.setAdapter(sa);
	}
	
	/**
	 * Public entry that sets the reload flag and refetches, so the new adapter built in
	 * onLoadFinished is checked against the rights at that moment.
	 */
	public void applyEnteredPassword() {
		TAG = "CHECK";
		restartLoading();
	}
	
	/**
	 * Needs sa to be assigned first, since it passes the result to the adapter; all callers create
	 * the adapter just before calling it.
	 */
	private void doChangesAccordingToRights() {
		boolean isAdmin = UserHelper.isAdmin(getActivity());
		boolean isPurchasePriceProhibited = Utils.isPurchasePriceProhibited(getActivity());
		
		// Admins always see the sum column, and the adapter gets admin rights.
		if (isAdmin) {
			rlSumma.setVisibility(View.VISIBLE);
			dividerLineSumma.setVisibility(View.VISIBLE);
			
			sa.setAdminRights(true);
		} else {
			// Non-admins lose the sum column and admin rights only when purchase prices are
			// prohibited; otherwise they see the same as an admin.
			if (isPurchasePriceProhibited) {
				rlSumma.setVisibility(View.GONE);
				dividerLineSumma.setVisibility(View.GONE);
				
				sa.setAdminRights(false);
			} else {
				rlSumma.setVisibility(View.VISIBLE);
				dividerLineSumma.setVisibility(View.VISIBLE);
				
				sa.setAdminRights(true);
			}
		}
	}
}
