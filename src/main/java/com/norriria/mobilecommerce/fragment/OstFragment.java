/*
 * Shows a product report in a list, read from DatabaseConnectorProduct on a background loader,
 * with a total of count times price, an end-date picker, a spreadsheet export through ExcelHelper
 * and sorting from the column headers. A checkbox switches between an extended mode, whose rows
 * carry two extra text columns, and a plain mode that uses a grouped query; each switch and each
 * new date reloads through loader 0. The String TAG is both the log tag and a "CHECK" flag: set
 * before restartLoading, it makes loadInBackground query and onLoadFinished rebind, after which it
 * is cleared.
 */
package com.norriria.mobilecommerce.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.norriria.mobilecommerce.adapters.OstWNAdapter;
import com.norriria.mobilecommerce.adapters.OstWNExtAdapter;
import com.norriria.mobilecommerce.data.OstatokWithoutNullData;
import com.norriria.mobilecommerce.db.DatabaseConnectorProduct;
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

/**
 * Fragment that is also the loader callback and the one touch listener for all six column headers.
 * With setRetainInstance(true), its fields, reportList included, survive activity re-creation,
 * while every view reference is looked up again in onActivityCreated.
 */
public class OstFragment extends Fragment implements LoaderCallbacks<Void>, OnTouchListener {
	
	/**
	 * Rows currently shown; null until the first onActivityCreated creates an empty list. A load
	 * replaces it with a new list, and header touches reorder it in place. Both adapters and the
	 * export read this same list, so the export follows the on-screen order.
	 */
	ArrayList<OstatokWithoutNullData> reportList = null;
	/**
	 * Report list view; header touches do nothing while this is still null.
	 */
	ListView lv = null;	
	 
	/**
	 * Adapter used when extend is true; sa below is used otherwise. Every rebind and every sort
	 * builds a new one over reportList.
	 */
	OstWNExtAdapter sae = null;
	OstWNAdapter sa = null;
	/**
	 * End of the chosen period. It starts as the current moment, is replaced on the first run and
	 * after each dialog selection, and is what the date label shows.
	 */
	Date datePickTo = new Date();
	/**
	 * Picker of the open date dialog, kept in a field so the Select button's listener can read its
	 * year, month and day.
	 */
	DatePicker dp = null;
	/**
	 * Last dates chosen in the dialog; each dialog opens at its calendar's day. The shown calls
	 * all pass true, so only the To calendar changes.
	 */
	Calendar selectedCalendarDateFrom = Calendar.getInstance();
	Calendar selectedCalendarDateTo = Calendar.getInstance();
	ImageButton icon = null;
	ImageButton ibtnDateTo = null;
	ImageButton btnExcel = null;
	TextView tvDateTo = null;
	/**
	 * Shows the total of count times price over all rows, with two decimals.
	 */
	TextView tvAllSum = null;
	
	/**
	 * Arrow icons, one per header; only a single-key sort shows one, and GoneAll hides them all.
	 */
	ImageView sortNameImage = null;
	ImageView sortCountImage = null;
	ImageView sortPriceImage = null;
	ImageView sortSumImage = null;
	ImageView sortTTH1Image = null;
	ImageView sortTTH2Image = null;
	
	/**
	 * Header cells that receive touches. underCountView, underPriceView and underSumView are
	 * highlighted together with their cell on a single-key sort.
	 */
	RelativeLayout rlName = null;
	RelativeLayout rlCount = null;
	View underCountView = null;
	RelativeLayout rlPrice = null;
	View underPriceView = null;
	RelativeLayout rlSum = null;
	View underSumView = null;
	RelativeLayout rlTTH1 = null;
	RelativeLayout rlTTH2 = null;
	
	/**
	 * Values stored in currentPressedHeaderId. onTouch also writes 1 to 6 as literals, so those
	 * must stay equal to these constants.
	 */
	private final static int ID_NAME_HEADER = 1;
	private final static int ID_COUNT_HEADER = 2;
	private final static int ID_PRICE_HEADER = 3;
	private final static int ID_SUMMA_HEADER = 4;
	private final static int ID_TTH1_HEADER = 5;
	private final static int ID_TTH2_HEADER = 6;
	
	/**
	 * Header currently held down, or -1 when none is. Set by the first ACTION_DOWN and cleared by
	 * any header's ACTION_UP; a second header touched while it is set causes a two-key sort.
	 */
	private int currentPressedHeaderId = -1;
	/**
	 * Direction toggles shared by all headers: sort1lvlState flips on every ACTION_DOWN and
	 * sort2lvlState on every two-key sort, so the direction a press picks depends on earlier
	 * presses on any header.
	 */
	private boolean sort1lvlState = false;
	private boolean sort2lvlState = false;
	
	/**
	 * Chosen end in milliseconds with the sub-second part dropped; passed to the export.
	 */
	long dateTo =  0;
	/**
	 * Last total; reset to 0 and summed again on every rebind.
	 */
	double sum = 0;
	/**
	 * Holds "CHECK" from the moment a reload is requested until onLoadFinished binds its result,
	 * then "". It is also passed to Log.d, so the log tag text follows this state.
	 */
	private String TAG = "Test";
	
	/**
	 * Loading spinner: shown by startLoading and restartLoading, hidden at the end of
	 * onLoadFinished.
	 */
	ProgressBar pbL = null;
	
	/**
	 * Guards the one-time setup in onActivityCreated. Because the instance is retained, it stays
	 * false after re-creation, so the chosen date and the loaded list are kept.
	 */
	boolean mFirstRun = true;
	
	/**
	 * True selects the extended query, OstWNExtAdapter and the extended export; it follows the
	 * checkbox after the box's first change.
	 */
	boolean extend = true;
	
	// Shows the text of "exeption" as a toast
	private Handler updateUI = new Handler(){
		// dispatchMessage is overridden instead of handleMessage, so every message sent to this
		// handler, whatever it holds, shows the toast after the normal dispatch.
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// The text is read when the message is dispatched, so exeption has to be set before a
			// message is sent.
			Toast toast = Toast.makeText(getActivity(), exeption, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM, 25, 100);
			toast.show();
		}
	};
	private String exeption = "";
	
	/**
	 * Rebinds the list whenever the fragment returns to the foreground, because the adapter and
	 * total belong to views that may have been re-created. A pending reload only keeps the spinner
	 * up, a filled list is rebound without a query, and an empty list starts a load. The first
	 * resume after creation takes the last branch, since onActivityCreated has just created an
	 * empty list.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		
		if(TAG.equals("CHECK")){
			// A requested reload is still running. onLoadFinished binds its result.
			pbL.setVisibility(View.VISIBLE);
		}
		else if(!reportList.isEmpty()){
			// Same binding as in onLoadFinished: choose the adapter by mode, recompute the total,
			// clear the flag and set which header rows are visible.
			if(extend){
				sae = new OstWNExtAdapter(getActivity(), reportList);
				lv.setAdapter(sae);
				// The total adds count times price per row; for rows (3, 12.5) and (2, 0.25) it is
				// 37.5 + 0.5 = 38.0, shown as "38.00".
				sum = 0;
				for(int i=0; i<reportList.size(); i++)
					sum = sum + Double.valueOf(String.valueOf(reportList.get(i).Count)) * reportList.get(i).Price;
				// String.format uses the default locale, which may write a decimal comma; the
				// replace turns "38,00" into "38.00". %.2f adds no grouping separators, so only
				// the decimal comma is changed.
				tvAllSum.setText(String.format("%.2f", sum).replace(",", "."));
				
				// Clearing the flag keeps a later onLoadFinished for the same load from rebinding
				// a second time.
				TAG = "";
				
				// The extended layout shows both header lines and hides the name, count and sum
				// arrows; the count arrow's image is set back to sortup for its next use.
				if(reportList.size() > 0){
					((RelativeLayout) getActivity().findViewById(R.id.header)).setVisibility(View.VISIBLE);
					((LinearLayout)getActivity().findViewById(R.id.line1header)).setVisibility(View.VISIBLE);
					((LinearLayout)getActivity().findViewById(R.id.line2header)).setVisibility(View.VISIBLE);
					((ImageView)getActivity().findViewById(R.id.sortNameImage)).setVisibility(View.GONE);
					((ImageView)getActivity().findViewById(R.id.sortCountImage)).setVisibility(View.GONE);
					((ImageView)getActivity().findViewById(R.id.sortSumImage)).setVisibility(View.GONE);
					((ImageView)getActivity().findViewById(R.id.sortCountImage)).setImageResource(R.drawable.sortup);
				}
				else{
					((RelativeLayout) getActivity().findViewById(R.id.header)).setVisibility(View.GONE);
					((LinearLayout)getActivity().findViewById(R.id.line1header)).setVisibility(View.GONE);
					((LinearLayout)getActivity().findViewById(R.id.line2header)).setVisibility(View.GONE);
				}
				
			}
			else{
				// Plain mode: same total and flag handling, but only the first header line is made
				// visible; line2header stays hidden.
				sa = new OstWNAdapter(getActivity(), reportList);
				lv.setAdapter(sa);
				sum = 0;
				for(int i=0; i<reportList.size(); i++)
					sum = sum + Double.valueOf(String.valueOf(reportList.get(i).Count)) * reportList.get(i).Price;
				tvAllSum.setText(String.format("%.2f", sum).replace(",", "."));
				
				TAG = "";
				
				if(reportList.size() > 0){
					((RelativeLayout) getActivity().findViewById(R.id.header)).setVisibility(View.VISIBLE);
					((LinearLayout)getActivity().findViewById(R.id.line1header)).setVisibility(View.VISIBLE);
					((LinearLayout)getActivity().findViewById(R.id.line2header)).setVisibility(View.GONE);
					((ImageView)getActivity().findViewById(R.id.sortNameImage)).setVisibility(View.GONE);
					((ImageView)getActivity().findViewById(R.id.sortCountImage)).setVisibility(View.GONE);
					((ImageView)getActivity().findViewById(R.id.sortSumImage)).setVisibility(View.GONE);
					((ImageView)getActivity().findViewById(R.id.sortCountImage)).setImageResource(R.drawable.sortup);
				}
				else{
					((RelativeLayout) getActivity().findViewById(R.id.header)).setVisibility(View.GONE);
					((LinearLayout)getActivity().findViewById(R.id.line1header)).setVisibility(View.GONE);
					((LinearLayout)getActivity().findViewById(R.id.line2header)).setVisibility(View.GONE);
				}
				
			}
		}
		else{
			// Nothing to show and no load pending, so the flag is set and a load requested; this
			// is the path of the first resume.
			TAG = "CHECK";
			restartLoading();
		}
		
		// Refreshes the label from datePickTo, which the retained instance keeps across
		// re-creation; a fixed prefix is placed before the formatted date.
		tvDateTo.setText("\u043f\u043e " + Utils.toDate(datePickTo));
	}

	/**
	 * Wires up the current activity's views each time it is created, since references from a
	 * previous activity no longer point at visible views. Date and empty list are set only on the
	 * first run, and an existing loader is re-attached so a load started before re-creation still
	 * reports to this fragment.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		
        // Keeps this instance, and so reportList, the dates and the flags, across configuration
        // changes.
        setRetainInstance(true);
		
        // Hidden until a load starts.
        pbL = ((ProgressBar)getActivity().findViewById(R.id.pbLoading));
        pbL.setVisibility(View.GONE);
        
        tvAllSum = ((TextView)getActivity().findViewById(R.id.et_so));
        
        // Every change of the box switches the mode and reloads, because the two modes use
        // different queries and rows built by different constructors, so the current list cannot
        // be reused.
        CheckBox cb = ((CheckBox)getActivity().findViewById(R.id.cbExt));
	    cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				extend = isChecked;
				TAG = "CHECK";
				restartLoading();
			}
		});
        
        // The top-left icon closes the whole activity.
        icon = ((ImageButton)getActivity().findViewById(R.id.ibIcon));
		icon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		// Builds the menu on the top-right settings button, then hides the header rows until a
		// load finishes with rows to show.
		TopRightMenuHelper.buildReportRemainsWithoutNullMenu(getActivity(), getActivity().findViewById(R.id.ibSettings));
		
		((RelativeLayout) getActivity().findViewById(R.id.header)).setVisibility(View.GONE);
		((LinearLayout)getActivity().findViewById(R.id.line1header)).setVisibility(View.GONE);
		((LinearLayout)getActivity().findViewById(R.id.line2header)).setVisibility(View.GONE);
		
		// Kept in fields so GoneAll and onTouch reach them without a lookup on every touch.
		sortNameImage = (ImageView)getActivity().findViewById(R.id.sortNameImage);
		sortCountImage = (ImageView)getActivity().findViewById(R.id.sortCountImage);
		sortPriceImage = (ImageView)getActivity().findViewById(R.id.sortPriceImage);
		sortSumImage = (ImageView)getActivity().findViewById(R.id.sortSumImage);
		sortTTH1Image = (ImageView)getActivity().findViewById(R.id.sortTTH1Image);
		sortTTH2Image = (ImageView)getActivity().findViewById(R.id.sortTTH2Image);
		rlName = (RelativeLayout)getActivity().findViewById(R.id.rlName);
		rlCount = (RelativeLayout)getActivity().findViewById(R.id.rlCount);
		underCountView = (View)getActivity().findViewById(R.id.underCountView);
		rlPrice = (RelativeLayout)getActivity().findViewById(R.id.rlPrice);
		underPriceView = (View)getActivity().findViewById(R.id.underPriceView);
		rlSum = (RelativeLayout)getActivity().findViewById(R.id.rlSum);
		underSumView = (View)getActivity().findViewById(R.id.underSumView);
		rlTTH1 = (RelativeLayout)getActivity().findViewById(R.id.rlTTH1);
		rlTTH2 = (RelativeLayout)getActivity().findViewById(R.id.rlTTH2);
		// All six cells share one listener, onTouch, which tells them apart by view id.
		rlName.setOnTouchListener(this);
		rlCount.setOnTouchListener(this);
		rlPrice.setOnTouchListener(this);
		rlSum.setOnTouchListener(this);
		rlTTH1.setOnTouchListener(this);
		rlTTH2.setOnTouchListener(this);
		
		tvDateTo = ((TextView)getActivity().findViewById(R.id.tvDateTo));
		ibtnDateTo = ((ImageButton)getActivity().findViewById(R.id.ibDateTo));
		
		// Export button: an empty list only shows a message; otherwise the file kind follows the
		// current mode, and a false return from ExcelHelper shows the save-error toast.
		btnExcel = ((ImageButton)getActivity().findViewById(R.id.btnShow));
		btnExcel.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				if(reportList.size() > 0){
					if(extend){
						// The extended export gets the same list the screen shows, in its current
						// sort order, together with dateTo.
						if(!ExcelHelper.saveOstExtFile(getActivity(), reportList, dateTo)){
							Toast toast = Toast.makeText(getActivity(), OstFragment.this.getString(R.string.error_save), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.BOTTOM, 25, 100);
							toast.show();
						}
					}
					else{
						// Plain export, with the same list, dateTo and error handling.
						if(!ExcelHelper.saveOstFile(getActivity(), reportList, dateTo)){
							Toast toast = Toast.makeText(getActivity(), OstFragment.this.getString(R.string.error_save), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.BOTTOM, 25, 100);
							toast.show();
						}
					}
				}
				else{
					Toast toast = Toast.makeText(getActivity(), OstFragment.this.getString(R.string.table_is_empty), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.BOTTOM, 25, 100);
					toast.show();
				}
			}
		});
		
		// Both the date button and its label open the end-date dialog.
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
		
		// Looked up last; onTouch skips its work while this is null.
		lv = (ListView)getActivity().findViewById(R.id.listProducts);
		
		// Runs once per retained instance; later calls keep the user's date and the loaded list.
		if(mFirstRun){
	        mFirstRun= false;
			
			// The initial end is today passed through Utils.getDateEndDay, the same helper the
			// dialog applies to a picked day.
			datePickTo = Utils.getDateEndDay(Utils.currentDate());
			// Integer division drops the milliseconds: 123456789 becomes 123456 * 1000 =
			// 123456000.
			dateTo =  ((long)((long)(datePickTo.getTime()/1000*1000)));
			
			tvDateTo.setText("\u043f\u043e " + Utils.toDate(datePickTo));
			
			// An empty list here makes the following onResume start the first load.
			reportList = new ArrayList<OstatokWithoutNullData>();
		}
		
        // Re-connect with an existing loader, if there is one.
		LoaderManager lm = getLoaderManager();
		// getLoader returns null when no load exists yet, and initLoader would then create one
		// through onCreateLoader, which starts querying at once; the check limits this call to
		// re-attaching a loader that already exists.
		Loader<?> loader = lm.getLoader(0);
		if (loader != null) {
			lm.initLoader(0, null, this);
		}
	}
	
	/**
	 * Opens a dialog with a date picker. Select stores the day in the calendar chosen by isTo; in
	 * both cases it then sets datePickTo, dateTo and the label and reloads. isTo only picks the
	 * title, the starting day and the calendar that is written.
	 */
	@SuppressWarnings("deprecation")
	private void ShowDateDialog(final boolean isTo)
	{
		// Custom dialog style; tapping outside closes it without changing any date.
		final Dialog dialog = new Dialog(getActivity(), R.style.cust_dialog);
		dialog.setContentView(R.layout.datepicktask);
        dialog.setCanceledOnTouchOutside(true);
        if(isTo)
        	dialog.setTitle(OstFragment.this.getString(R.string.select_date_to));
        else
			dialog.setTitle(OstFragment.this.getString(R.string.select_date_from));
		dp = (DatePicker) dialog.findViewById(R.id.datePicker1);
		// The picker's change listeners are empty, so nothing changes until Select is pressed.
		if(isTo){
			dp.init(selectedCalendarDateTo.get(Calendar.YEAR), selectedCalendarDateTo.get(Calendar.MONTH), selectedCalendarDateTo.get(Calendar.DAY_OF_MONTH),
					new OnDateChangedListener(){
						@Override
						public void onDateChanged(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
						}}
			);
		}
		else{
			dp.init(selectedCalendarDateFrom.get(Calendar.YEAR), selectedCalendarDateFrom.get(Calendar.MONTH), selectedCalendarDateFrom.get(Calendar.DAY_OF_MONTH),
					new OnDateChangedListener(){
						@Override
						public void onDateChanged(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
						}}
			);
		}
    	// All results of the dialog are applied in this listener.
    	Button btnSelect = (Button) dialog.findViewById(R.id.btnSelect);
	    btnSelect.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing focus applies a value still being typed into the picker's text fields
				// before the getters below read it.
				dp.clearFocus();
				if(isTo)
					selectedCalendarDateTo.set(dp.getYear(), dp.getMonth(), dp.getDayOfMonth());
				else
					selectedCalendarDateFrom.set(dp.getYear(), dp.getMonth(), dp.getDayOfMonth());
				
				// DatePicker months are zero-based, hence the + 1. The parts are not zero-padded;
				// parsing with "yyyy-MM-dd" still accepts one-digit month and day fields.
				String dateTemp = (String.valueOf(dp.getYear()) +
						"-" + String.valueOf(dp.getMonth() + 1) + 
						"-" + String.valueOf(dp.getDayOfMonth()));
				// Used only to turn the picker's three fields into a Date.
				@SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				// Locale date-time format, used only for the label.
				DateFormat df = SimpleDateFormat.getDateTimeInstance();
				
				try{
					// If parsing throws, the label keeps its old text and datePickTo its previous
					// value, and the steps below still run with that value.
					datePickTo = format.parse(dateTemp);
					// The label is formatted before the shift to end of day, when the time is
					// midnight; the replace removes a " 0:00:00" suffix where the locale writes
					// midnight that way and changes nothing in other formats.
					tvDateTo.setText("\u043f\u043e " + df.format(datePickTo).replace(" 0:00:00", ""));
					datePickTo = Utils.getDateEndDay(datePickTo);
				}catch(ParseException e){
					e.printStackTrace();
				}
				
				// dateTo is derived from datePickTo as in onActivityCreated, with the milliseconds
				// truncated.
				dateTo =  ((long)((long)(Utils.getDateEndDay(datePickTo).getTime()/1000*1000)));
				
				// The flag is set before the restart, so the new loader queries and onLoadFinished
				// rebinds.
				TAG = "CHECK";
				restartLoading();
				
				dialog.dismiss();
			}
		   
		});

	    // Copies the dialog's window attributes and widens it to full screen width; they are
	    // applied after show().
	    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
	    lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        
        dialog.show();
        dialog.getWindow().setAttributes(lp);
	}

    /**
     * Creates loader 0 if it does not exist, or re-attaches to the existing one without starting a
     * new query.
     */
    protected void startLoading() {
        // Start with a progress bar.
        pbL.setVisibility(View.VISIBLE);
        // Start the loader.
        getLoaderManager().initLoader(0, null, this);
    }
    
    /**
     * Discards any current loader 0 and creates a new one through onCreateLoader, which starts at
     * once. Callers set TAG to "CHECK" first; without it the new load returns without querying.
     */
    protected void restartLoading() {
	    // Start with a progress bar.
	    pbL.setVisibility(View.VISIBLE);
	    Log.d(TAG, "restartLoading(): re-starting loader");
	    getLoaderManager().restartLoader(0, null, this);		    
    }

	/**
	 * Builds the loader that fills reportList off the UI thread. It returns Void, so the result
	 * travels through the reportList field. forceLoad starts the work here, since AsyncTaskLoader
	 * does not load on its own when started.
	 */
	@Override
	public Loader<Void> onCreateLoader(int id, Bundle args) {
		Loader<Void> loader = new AsyncTaskLoader<Void>(getActivity()) {
			@Override
			public Void loadInBackground() {
				// Without the flag the task does nothing, so a loader created while the flag is
				// clear leaves the list untouched.
				if(TAG.equals("CHECK")){
					// A new list is filled and assigned only once complete, so the list the UI
					// reads is not changed while this thread fills the new one.
					ArrayList<OstatokWithoutNullData> newList = new ArrayList<OstatokWithoutNullData>();
					// extend is read on the loader's thread when the task runs, not when the load
					// was requested.
					if(extend){
						DatabaseConnectorProduct dct = new DatabaseConnectorProduct();
						// Extended query; each row is read with its name, the two TTH columns, the
						// remains and the price.
						Cursor c = dct.getAllProductsWithoutNullOstatok();
						// The loop runs count times, moving to the next row after each read; with
						// 0 rows it does not run and the list stays empty.
						int count = c.getCount();
						
						c.moveToFirst();
						for(int i=0; i<count; i++){
							newList.add(new OstatokWithoutNullData(c.getString(c.getColumnIndexOrThrow("product_name")),
									c.getString(c.getColumnIndexOrThrow("product_tthone")),c.getString(c.getColumnIndexOrThrow("product_tthtwo")),
									Double.valueOf(c.getString(c.getColumnIndexOrThrow("product_left"))),
									Double.valueOf(c.getString(c.getColumnIndexOrThrow("product_primal_price")).replace("\u00a0", "").replace(",", "."))));
							c.moveToNext();
						}
						
						c.close();
					}else{
						DatabaseConnectorProduct dct = new DatabaseConnectorProduct();
						// Plain mode uses the grouped query and the three-argument constructor, so
						// rows carry no TTH text.
						Cursor c = dct.getAllProductsWithoutNullOstatokGroupByArticle();
						int count = c.getCount();
						
						c.moveToFirst();
						for(int i=0; i<count; i++){
							newList.add(new OstatokWithoutNullData(c.getString(c.getColumnIndexOrThrow("product_name")), 
									Double.valueOf(c.getString(c.getColumnIndexOrThrow("product_left"))),
									Double.valueOf(c.getString(c.getColumnIndexOrThrow("product_primal_price")).replace("\u00a0", "").replace(",", "."))));
							c.moveToNext();
						}
						
						c.close();
					}
					// The field is replaced in one assignment, only after every row has been read.
					reportList = newList;
				}
				
				return null;
			}
		}; 
		// Starts the background task as soon as the loader is created.
		loader.forceLoad();
		
		return loader;
	}

	
	/**
	 * Runs on the UI thread after each load. It binds only while the flag is set and then always
	 * hides the spinner, so a load that found the flag clear only takes the spinner down.
	 */
	@Override
	public void onLoadFinished(Loader<Void> loader, Void result) {
		if(TAG.equals("CHECK")){
			if(extend){
				sae = new OstWNExtAdapter(getActivity(), reportList);
				lv.setAdapter(sae);
				sum = 0;
				for(int i=0; i<reportList.size(); i++)
					sum = sum + Double.valueOf(String.valueOf(reportList.get(i).Count)) * reportList.get(i).Price;
				tvAllSum.setText(String.format("%.2f", sum).replace(",", "."));
				
				TAG = "";
				
				// A result with rows shows both header lines in extended mode; an empty result
				// hides every header row.
				if(reportList.size() > 0){
					((RelativeLayout) getActivity().findViewById(R.id.header)).setVisibility(View.VISIBLE);
					((LinearLayout)getActivity().findViewById(R.id.line1header)).setVisibility(View.VISIBLE);
					((LinearLayout)getActivity().findViewById(R.id.line2header)).setVisibility(View.VISIBLE);
					((ImageView)getActivity().findViewById(R.id.sortNameImage)).setVisibility(View.GONE);
					((ImageView)getActivity().findViewById(R.id.sortCountImage)).setVisibility(View.GONE);
					((ImageView)getActivity().findViewById(R.id.sortSumImage)).setVisibility(View.GONE);
					((ImageView)getActivity().findViewById(R.id.sortCountImage)).setImageResource(R.drawable.sortup);
				}
				else{
					((RelativeLayout) getActivity().findViewById(R.id.header)).setVisibility(View.GONE);
					((LinearLayout)getActivity().findViewById(R.id.line1header)).setVisibility(View.GONE);
					((LinearLayout)getActivity().findViewById(R.id.line2header)).setVisibility(View.GONE);
				}
			}
			else{
				// Plain-mode binding: same total, but only the first header line is shown.
				sa = new OstWNAdapter(getActivity(), reportList);
				lv.setAdapter(sa);
				sum = 0;
				for(int i=0; i<reportList.size(); i++)
					sum = sum + Double.valueOf(String.valueOf(reportList.get(i).Count)) * reportList.get(i).Price;
				tvAllSum.setText(String.format("%.2f", sum).replace(",", "."));
				
				TAG = "";
				
				if(reportList.size() > 0){
					((RelativeLayout) getActivity().findViewById(R.id.header)).setVisibility(View.VISIBLE);
					((LinearLayout)getActivity().findViewById(R.id.line1header)).setVisibility(View.VISIBLE);
					((LinearLayout)getActivity().findViewById(R.id.line2header)).setVisibility(View.GONE);
					((ImageView)getActivity().findViewById(R.id.sortNameImage)).setVisibility(View.GONE);
					((ImageView)getActivity().findViewById(R.id.sortCountImage)).setVisibility(View.GONE);
					((ImageView)getActivity().findViewById(R.id.sortSumImage)).setVisibility(View.GONE);
					((ImageView)getActivity().findViewById(R.id.sortCountImage)).setImageResource(R.drawable.sortup);
				}
				else{
					((RelativeLayout) getActivity().findViewById(R.id.header)).setVisibility(View.GONE);
					((LinearLayout)getActivity().findViewById(R.id.line1header)).setVisibility(View.GONE);
					((LinearLayout)getActivity().findViewById(R.id.line2header)).setVisibility(View.GONE);
				}
			}
		}
		
        // The list should now be shown.
        pbL.setVisibility(View.GONE);
        Log.d(TAG, "onLoadFinished(): done loading!");
	}

	/**
	 * The loader holds no data of its own, so there is nothing to release.
	 */
	@Override
	public void onLoaderReset(Loader<Void> loader) {
	}	
	
	/**
	 * Returns every header to the unsorted look: arrows hidden and all cell and underline
	 * backgrounds set to fully transparent (alpha 0). Each sort calls it first and then highlights
	 * only the cells it used.
	 */
	private void GoneAll(){
		sortNameImage.setVisibility(View.GONE);
		sortCountImage.setVisibility(View.GONE);
		sortPriceImage.setVisibility(View.GONE);
		sortSumImage.setVisibility(View.GONE);
		sortTTH1Image.setVisibility(View.GONE);
		sortTTH2Image.setVisibility(View.GONE);

		// A transparent background lets the header layout's own background show through.
		rlName.setBackgroundColor(0X00000000);
		rlCount.setBackgroundColor(0X00000000);
		underCountView.setBackgroundColor(0X00000000);
		rlPrice.setBackgroundColor(0X00000000);
		underPriceView.setBackgroundColor(0X00000000);
		rlSum.setBackgroundColor(0X00000000);
		underSumView.setBackgroundColor(0X00000000);
		rlTTH1.setBackgroundColor(0X00000000);
		rlTTH2.setBackgroundColor(0X00000000);
	}
	
	/**
	 * Sorts reportList from header presses. On ACTION_DOWN the touched header's key sorts alone,
	 * with the direction from the shared sort1lvlState. If another header is still held, a two-key
	 * sort follows at once: held header's key first, touched header's key for ties, direction from
	 * sort2lvlState. ACTION_UP clears the held id. The six cases differ only in keys, cells and
	 * arrow.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// Dispatch by the touched view's id; other ids match no case and the event is still
		// consumed.
		switch(v.getId()){
		case R.id.rlName:
			if(lv != null){
				switch(event.getActionMasked()){
		        	// Releasing this header clears the held id whichever header set it, so a
		        	// two-key sort needs the first header still down.
		        	case MotionEvent.ACTION_UP:
		        		currentPressedHeaderId = -1;
		        		break;
		        	case MotionEvent.ACTION_DOWN:
		        		// With sort1lvlState false, names are sorted in reverse order, Z to A with
		        		// case ignored, and the sortdown arrow is shown; the next press flips to A
		        		// to Z with sortup.
		        		if(!sort1lvlState){
		        			// refreshListView rebuilds the adapter over the reordered list so the
		        			// view shows the new order.
		        			Collections.sort(reportList, Collections.reverseOrder(new RemainsNameComparator()));
		        			refreshListView();
		        			sort1lvlState = true;
		        			// GoneAll runs before highlighting, so only this header stays marked.
		        			GoneAll();
		        			rlName.setBackgroundColor(0Xffaeaeae);
		        			sortNameImage.setVisibility(View.VISIBLE);
		        			sortNameImage.setImageResource(R.drawable.sortdown);
		        		}
		        		else{
		        			Collections.sort(reportList, new RemainsNameComparator());
		        			refreshListView();
		        			sort1lvlState = false;
		        			GoneAll();
		        			rlName.setBackgroundColor(0Xffaeaeae);
		        			sortNameImage.setVisibility(View.VISIBLE);
		        			sortNameImage.setImageResource(R.drawable.sortup);
		        		}
		        		
		        		//1 - name, 2 - count, 3 - price, 4 - summa, 5 - tth1, 6 - tth2
		        		if(currentPressedHeaderId == -1){
		        			// Only this header is held: remember it, so another header touched
		        			// before release sorts by both keys.
		        			currentPressedHeaderId = 1;
		        		}else{
		        			// Another header is held: its key is primary and the name breaks ties.
		        			// The single-key sort above has already run and is replaced here.
		        			// There is no case for ID_NAME_HEADER, so a repeated press on the name
		        			// cell keeps only the single-key sort.
		        			switch(currentPressedHeaderId){
			        			case ID_COUNT_HEADER:
			        				// ComparatorChain applies its comparators in order and returns
			        				// the first non-zero result. Holding Count and touching Name,
			        				// rows (5,"a"), (2,"c"), (5,"b") sort to (5,"b"), (5,"a"),
			        				// (2,"c") in reverse order and to (2,"c"), (5,"a"), (5,"b") in
			        				// natural order.
			        				ComparatorChain chain = new ComparatorChain();
			        				chain.addComparator(new RemainsCountComparator());
			        				chain.addComparator(new RemainsNameComparator());
			        				// The first two-key sort uses the reversed chain; each later
			        				// two-key sort, from any pair of headers, flips the direction.
			        				if(!sort2lvlState){
				            			Collections.sort(reportList, Collections.reverseOrder(chain));
				            			refreshListView();
				            			sort2lvlState = true;
				            			GoneAll();
				            			// Two-key sorts highlight both cells but show no arrow.
				            			rlCount.setBackgroundColor(0Xffaeaeae);
				            			rlName.setBackgroundColor(0Xffaeaeae);
				            		}
				            		else{
				            			Collections.sort(reportList, chain);
				            			refreshListView();
				            			sort2lvlState = false;
				            			GoneAll();
				            			rlCount.setBackgroundColor(0Xffaeaeae);
				            			rlName.setBackgroundColor(0Xffaeaeae);
				            		}
			        				break;
			        			case ID_PRICE_HEADER:
			        				ComparatorChain chain2 = new ComparatorChain();
			        				chain2.addComparator(new RemainsPriceComparator());
			        				chain2.addComparator(new RemainsNameComparator());
			        				if(!sort2lvlState){
				            			Collections.sort(reportList, Collections.reverseOrder(chain2));
				            			refreshListView();
				            			sort2lvlState = true;
				            			GoneAll();
				            			rlPrice.setBackgroundColor(0Xffaeaeae);
				            			rlName.setBackgroundColor(0Xffaeaeae);
				            		}
				            		else{
				            			Collections.sort(reportList, chain2);
				            			refreshListView();
				            			sort2lvlState = false;
				            			GoneAll();
				            			rlPrice.setBackgroundColor(0Xffaeaeae);
				            			rlName.setBackgroundColor(0Xffaeaeae);
				            		}
			        				break;
			        			case ID_SUMMA_HEADER:
			        				ComparatorChain chain3 = new ComparatorChain();
			        				chain3.addComparator(new RemainsSummaComparator());
			        				chain3.addComparator(new RemainsNameComparator());
			        				if(!sort2lvlState){
				            			Collections.sort(reportList, Collections.reverseOrder(chain3));
				            			refreshListView();
				            			sort2lvlState = true;
				            			GoneAll();
				            			rlSum.setBackgroundColor(0Xffaeaeae);
				            			rlName.setBackgroundColor(0Xffaeaeae);
				            		}
				            		else{
				            			Collections.sort(reportList, chain3);
				            			refreshListView();
				            			sort2lvlState = false;
				            			GoneAll();
				            			rlSum.setBackgroundColor(0Xffaeaeae);
				            			rlName.setBackgroundColor(0Xffaeaeae);
				            		}
			        				break;
			        			case ID_TTH1_HEADER:
			        				ComparatorChain chain4 = new ComparatorChain();
			        				chain4.addComparator(new RemainsTTH1Comparator());
			        				chain4.addComparator(new RemainsNameComparator());
			        				if(!sort2lvlState){
				            			Collections.sort(reportList, Collections.reverseOrder(chain4));
				            			refreshListView();
				            			sort2lvlState = true;
				            			GoneAll();
				            			rlTTH1.setBackgroundColor(0Xffaeaeae);
				            			rlName.setBackgroundColor(0Xffaeaeae);
				            		}
				            		else{
				            			Collections.sort(reportList, chain4);
				            			refreshListView();
				            			sort2lvlState = false;
				            			GoneAll();
				            			rlTTH1.setBackgroundColor(0Xffaeaeae);
				            			rlName.setBackgroundColor(0Xffaeaeae);
				            		}
			        				break;
			        			case ID_TTH2_HEADER:
			        				ComparatorChain chain5 = new ComparatorChain();
			        				chain5.addComparator(new RemainsTTH2Comparator());
			        				chain5.addComparator(new RemainsNameComparator());
			        				if(!sort2lvlState){
				            			Collections.sort(reportList, Collections.reverseOrder(chain5));
				            			refreshListView();
				            			sort2lvlState = true;
				            			GoneAll();
				            			rlTTH2.setBackgroundColor(0Xffaeaeae);
				            			rlName.setBackgroundColor(0Xffaeaeae);
				            		}
				            		else{
				            			Collections.sort(reportList, chain5);
				            			refreshListView();
				            			sort2lvlState = false;
				            			GoneAll();
				            			rlTTH2.setBackgroundColor(0Xffaeaeae);
				            			rlName.setBackgroundColor(0Xffaeaeae);
				            		}
			        				break;
			        		}
		        		}
		        		break;
		        }
			}
			break;
		case R.id.rlCount:
			if(lv != null){
				switch(event.getActionMasked()){
		        	case MotionEvent.ACTION_UP:
		        		currentPressedHeaderId = -1;
		        		break;
		        	case MotionEvent.ACTION_DOWN:
		        		// Count header: with sort1lvlState false, it sorts ascending, smallest
		        		// remains first, and shows the sortdown arrow; the next press sorts
		        		// descending with sortup. The underline below the cell is highlighted as
		        		// well.
		        		if(!sort1lvlState){
		        			Collections.sort(reportList, new RemainsCountComparator());
		        			refreshListView();
		        			sort1lvlState = true;
		        			GoneAll();
		        			rlCount.setBackgroundColor(0Xffaeaeae);
		        			underCountView.setBackgroundColor(0Xffaeaeae);
		        			sortCountImage.setVisibility(View.VISIBLE);
		        			sortCountImage.setImageResource(R.drawable.sortdown);
		        		}
		        		else{
		        			Collections.sort(reportList, Collections.reverseOrder(new RemainsCountComparator()));
		        			refreshListView();
		        			sort1lvlState = false;
		        			GoneAll();
		        			rlCount.setBackgroundColor(0Xffaeaeae);
		        			underCountView.setBackgroundColor(0Xffaeaeae);
		        			sortCountImage.setVisibility(View.VISIBLE);
		        			sortCountImage.setImageResource(R.drawable.sortup);
		        		}
		        		
		        		//1 - name, 2 - count, 3 - price, 4 - summa, 5 - tth1, 6 - tth2
		        		if(currentPressedHeaderId == -1){
		        			// Remember the count header as held.
		        			currentPressedHeaderId = 2;
		        		}else{
		        			// The held header's key is primary and count breaks ties; for example,
		        			// holding Name then touching Count orders by name, then by remains.
		        			switch(currentPressedHeaderId){
			        			case ID_NAME_HEADER:
			        				// With the name held, the chain is name first, count second.
			        				ComparatorChain chain = new ComparatorChain();
			        				chain.addComparator(new RemainsNameComparator());
			        				chain.addComparator(new RemainsCountComparator());
			        				if(!sort2lvlState){
				            			Collections.sort(reportList, Collections.reverseOrder(chain));
				            			refreshListView();
				            			sort2lvlState = true;
				            			GoneAll();
				            			rlName.setBackgroundColor(0Xffaeaeae);
				            			rlCount.setBackgroundColor(0Xffaeaeae);
				            		}
				            		else{
				            			Collections.sort(reportList, chain);
				            			refreshListView();
				            			sort2lvlState = false;
				            			GoneAll();
				            			rlName.setBackgroundColor(0Xffaeaeae);
				            			rlCount.setBackgroundColor(0Xffaeaeae);
				            		}
			        				break;
			        			case ID_PRICE_HEADER:
			        				ComparatorChain chain2 = new ComparatorChain();
			        				chain2.addComparator(new RemainsPriceComparator());
			        				chain2.addComparator(new RemainsCountComparator());
			        				if(!sort2lvlState){
				            			Collections.sort(reportList, Collections.reverseOrder(chain2));
				            			refreshListView();
				            			sort2lvlState = true;
				            			GoneAll();
				            			rlPrice.setBackgroundColor(0Xffaeaeae);
				            			rlCount.setBackgroundColor(0Xffaeaeae);
				            		}
				            		else{
				            			Collections.sort(reportList, chain2);
				            			refreshListView();
				            			sort2lvlState = false;
				            			GoneAll();
				            			rlPrice.setBackgroundColor(0Xffaeaeae);
				            			rlCount.setBackgroundColor(0Xffaeaeae);
				            		}
			        				break;
			        			case ID_SUMMA_HEADER:
			        				ComparatorChain chain3 = new ComparatorChain();
			        				chain3.addComparator(new RemainsSummaComparator());
			        				chain3.addComparator(new RemainsCountComparator());
			        				if(!sort2lvlState){
				            			Collections.sort(reportList, Collections.reverseOrder(chain3));
				            			refreshListView();
				            			sort2lvlState = true;
				            			GoneAll();
				            			rlSum.setBackgroundColor(0Xffaeaeae);
				            			rlCount.setBackgroundColor(0Xffaeaeae);
				            		}
				            		else{
				            			Collections.sort(reportList, chain3);
				            			refreshListView();
				            			sort2lvlState = false;
				            			GoneAll();
				            			rlSum.setBackgroundColor(0Xffaeaeae);
				            			rlCount.setBackgroundColor(0Xffaeaeae);
				            		}
			        				break;
			        			case ID_TTH1_HEADER:
			        				ComparatorChain chain4 = new ComparatorChain();
			        				chain4.addComparator(new RemainsTTH1Comparator());
			        				chain4.addComparator(new RemainsCountComparator());
			        				if(!sort2lvlState){
				            			Collections.sort(reportList, Collections.reverseOrder(chain4));
				            			refreshListView();
				            			sort2lvlState = true;
				            			GoneAll();
				            			rlTTH1.setBackgroundColor(0Xffaeaeae);
				            			rlCount.setBackgroundColor(0Xffaeaeae);
				            		}
				            		else{
				            			Collections.sort(reportList, chain4);
				            			refreshListView();
				            			sort2lvlState = false;
				            			GoneAll();
				            			rlTTH1.setBackgroundColor(0Xffaeaeae);
				            			rlCount.setBackgroundColor(0Xffaeaeae);
				            		}
			        				break;
			        			case ID_TTH2_HEADER:
			        				ComparatorChain chain5 = new ComparatorChain();
			        				chain5.addComparator(new RemainsTTH2Comparator());
			        				chain5.addComparator(new RemainsCountComparator());
			        				if(!sort2lvlState){
				            			Collections.sort(reportList, Collections.reverseOrder(chain5));
				            			refreshListView();
				            			sort2lvlState = true;
				            			GoneAll();
				            			rlTTH2.setBackgroundColor(0Xffaeaeae);
				            			rlCount.setBackgroundColor(0Xffaeaeae);
				            		}
				            		else{
				            			Collections.sort(reportList, chain5);
				            			refreshListView();
				            			sort2lvlState = false;
				            			GoneAll();
				            			rlTTH2.setBackgroundColor(0Xffaeaeae);
				            			rlCount.setBackgroundColor(0Xffaeaeae);
				            		}
			        				break;
			        		}
		        		}
		        		break;
		        }
			}
			break;
		case R.id.rlPrice:
			if(lv != null){
				switch(event.getActionMasked()){
		        	case MotionEvent.ACTION_UP:
		        		currentPressedHeaderId = -1;
		        		break;
		        	case MotionEvent.ACTION_DOWN:
		        		// Price header: with sort1lvlState false, ascending with the sortdown
		        		// arrow, then descending with sortup; the price underline is highlighted
		        		// too.
		        		if(!sort1lvlState){
		        			Collections.sort(reportList, new RemainsPriceComparator());
		        			refreshListView();
		        			sort1lvlState = true;
		        			GoneAll();
		        			rlPrice.setBackgroundColor(0Xffaeaeae);
		        			underPriceView.setBackgroundColor(0Xffaeaeae);
		        			sortPriceImage.setVisibility(View.VISIBLE);
		        			sortPriceImage.setImageResource(R.drawable.sortdown);
		        		}
		        		else{
		        			Collections.sort(reportList, Collections.reverseOrder(new RemainsPriceComparator()));
		        			refreshListView();
		        			sort1lvlState = false;
		        			GoneAll();
		        			rlPrice.setBackgroundColor(0Xffaeaeae);
		        			underPriceView.setBackgroundColor(0Xffaeaeae);
		        			sortPriceImage.setVisibility(View.VISIBLE);
		        			sortPriceImage.setImageResource(R.drawable.sortup);
		        		}
		        		//1 - name, 2 - count, 3 - price, 4 - summa, 5 - tth1, 6 - tth2
		        		
		        		if(currentPressedHeaderId == -1){
		        			currentPressedHeaderId = 3;
		        		}else{
		        			// The held header's key is primary and price breaks ties.
		        			switch(currentPressedHeaderId){
			        			case ID_NAME_HEADER:
			        				ComparatorChain chain = new ComparatorChain();
			        				chain.addComparator(new RemainsNameComparator());
			        				chain.addComparator(new RemainsPriceComparator());
			        				if(!sort2lvlState){
				            			Collections.sort(reportList, Collections.reverseOrder(chain));
				            			refreshListView();
				            			sort2lvlState = true;
				            			GoneAll();
				            			rlPrice.setBackgroundColor(0Xffaeaeae);
				            			rlName.setBackgroundColor(0Xffaeaeae);
				            		}
				            		else{
				            			Collections.sort(reportList, chain);
				            			refreshListView();
				            			sort2lvlState = false;
				            			GoneAll();
				            			rlPrice.setBackgroundColor(0Xffaeaeae);
				            			rlName.setBackgroundColor(0Xffaeaeae);
				            		}
			        				break;
			        			case ID_COUNT_HEADER:
			        				ComparatorChain chain2 = new ComparatorChain();
			        				chain2.addComparator(new RemainsCountComparator());
			        				chain2.addComparator(new RemainsPriceComparator());
			        				if(!sort2lvlState){
				            			Collections.sort(reportList, Collections.reverseOrder(chain2));
				            			refreshListView();
				            			sort2lvlState = true;
				            			GoneAll();
				            			rlPrice.setBackgroundColor(0Xffaeaeae);
				            			rlCount.setBackgroundColor(0Xffaeaeae);
				            		}
				            		else{
				            			Collections.sort(reportList, chain2);
				            			refreshListView();
				            			sort2lvlState = false;
				            			GoneAll();
				            			rlPrice.setBackgroundColor(0Xffaeaeae);
				            			rlCount.setBackgroundColor(0Xffaeaeae);
				            		}
			        				break;
			        			case ID_SUMMA_HEADER:
			        				ComparatorChain chain3 = new ComparatorChain();
			        				chain3.addComparator(new RemainsSummaComparator());
			        				chain3.addComparator(new RemainsPriceComparator());
			        				if(!sort2lvlState){
				            			Collections.sort(reportList, Collections.reverseOrder(chain3));
				            			refreshListView();
				            			sort2lvlState = true;
				            			GoneAll();
				            			rlPrice.setBackgroundColor(0Xffaeaeae);
				            			rlSum.setBackgroundColor(0Xffaeaeae);
				            		}
				            		else{
				            			Collections.sort(reportList, chain3);
				            			refreshListView();
				            			sort2lvlState = false;
				            			GoneAll();
				            			rlPrice.setBackgroundColor(0Xffaeaeae);
				            			rlSum.setBackgroundColor(0Xffaeaeae);
				            		}
			        				break;
			        			case ID_TTH1_HEADER:
			        				ComparatorChain chain4 = new ComparatorChain();
			        				chain4.addComparator(new RemainsTTH1Comparator());
			        				chain4.addComparator(new RemainsPriceComparator());
			        				if(!sort2lvlState){
				            			Collections.sort(reportList, Collections.reverseOrder(chain4));
				            			refreshListView();
				            			sort2lvlState = true;
				            			GoneAll();
				            			rlPrice.setBackgroundColor(0Xffaeaeae);
				            			rlTTH1.setBackgroundColor(0Xffaeaeae);
				            		}
				            		else{
				            			Collections.sort(reportList, chain4);
				            			refreshListView();
				            			sort2lvlState = false;
				            			GoneAll();
				            			rlPrice.setBackgroundColor(0Xffaeaeae);
				            			rlTTH1.setBackgroundColor(0Xffaeaeae);
				            		}
			        				break;
			        			case ID_TTH2_HEADER:
			        				ComparatorChain chain5 = new ComparatorChain();
			        				chain5.addComparator(new RemainsTTH2Comparator());
			        				chain5.addComparator(new RemainsPriceComparator());
			        				if(!sort2lvlState){
				            			Collections.sort(reportList, Collections.reverseOrder(chain5));
				            			refreshListView();
				            			sort2lvlState = true;
				            			GoneAll();
				            			rlPrice.setBackgroundColor(0Xffaeaeae);
				            			rlTTH2.setBackgroundColor(0Xffaeaeae);
				            		}
				            		else{
				            			Collections.sort(reportList, chain5);
				            			refreshListView();
				            			sort2lvlState = false;
				            			GoneAll();
				            			rlPrice.setBackgroundColor(0Xffaeaeae);
				            			rlTTH2.setBackgroundColor(0Xffaeaeae);
				            		}
			        				break;
			        		}
		        		}
		        		break;
		        }
			}
			break;
		case R.id.rlSum:
			if(lv != null){
				switch(event.getActionMasked()){
		        	case MotionEvent.ACTION_UP:
		        		currentPressedHeaderId = -1;
		        		break;
		        	case MotionEvent.ACTION_DOWN:
		        		// Sum header: orders by each row's Sum field, ascending first with the
		        		// sortdown arrow; the sum underline is highlighted too.
		        		if(!sort1lvlState){
		        			Collections.sort(reportList, new RemainsSummaComparator());
		        			refreshListView();
		        			sort1lvlState = true;
		        			GoneAll();
		        			rlSum.setBackgroundColor(0Xffaeaeae);
		        			underSumView.setBackgroundColor(0Xffaeaeae);
		        			sortSumImage.setVisibility(View.VISIBLE);
		        			sortSumImage.setImageResource(R.drawable.sortdown);
		        		}
		        		else{
		        			Collections.sort(reportList, Collections.reverseOrder(new RemainsSummaComparator()));
		        			refreshListView();
		        			sort1lvlState = false;
		        			GoneAll();
		        			rlSum.setBackgroundColor(0Xffaeaeae);
		        			underSumView.setBackgroundColor(0Xffaeaeae);
		        			sortSumImage.setVisibility(View.VISIBLE);
		        			sortSumImage.setImageResource(R.drawable.sortup);
		        		}
		        		//1 - name, 2 - count, 3 - price, 4 - summa, 5 - tth1, 6 - tth2
		        		if(currentPressedHeaderId == -1){
		        			currentPressedHeaderId = 4;
		        		}else{
		        			switch(currentPressedHeaderId){
			        			// With the name held, rows sort by name and equal names by Sum.
			        			case ID_NAME_HEADER:
			        				ComparatorChain chain = new ComparatorChain();
			        				chain.addComparator(new RemainsNameComparator());
			        				chain.addComparator(new RemainsSummaComparator());
			        				if(!sort2lvlState){
				            			Collections.sort(reportList, Collections.reverseOrder(chain));
				            			refreshListView();
				            			sort2lvlState = true;
				            			GoneAll();
				            			rlSum.setBackgroundColor(0Xffaeaeae);
				            			rlName.setBackgroundColor(0Xffaeaeae);
				            		}
				            		else{
				            			Collections.sort(reportList, chain);
				            			refreshListView();
				            			sort2lvlState = false;
				            			GoneAll();
				            			rlSum.setBackgroundColor(0Xffaeaeae);
				            			rlName.setBackgroundColor(0Xffaeaeae);
				            		}
			        				break;
			        			case ID_COUNT_HEADER:
			        				ComparatorChain chain2 = new ComparatorChain();
			        				chain2.addComparator(new RemainsCountComparator());
			        				chain2.addComparator(new RemainsSummaComparator());
			        				if(!sort2lvlState){
				            			Collections.sort(reportList, Collections.reverseOrder(chain2));
				            			refreshListView();
				            			sort2lvlState = true;
				            			GoneAll();
				            			rlSum.setBackgroundColor(0Xffaeaeae);
				            			rlCount.setBackgroundColor(0Xffaeaeae);
				            		}
				            		else{
				            			Collections.sort(reportList, chain2);
				            			refreshListView();
				            			sort2lvlState = false;
				            			GoneAll();
				            			rlSum.setBackgroundColor(0Xffaeaeae);
				            			rlCount.setBackgroundColor(0Xffaeaeae);
				            		}
			        				break;
			        			case ID_PRICE_HEADER:
			        				ComparatorChain chain3 = new ComparatorChain();
			        				chain3.addComparator(new RemainsPriceComparator());
			        				chain3.addComparator(new RemainsSummaComparator());
			        				if(!sort2lvlState){
				            			Collections.sort(reportList, Collections.reverseOrder(chain3));
				            			refreshListView();
				            			sort2lvlState = true;
				            			GoneAll();
				            			rlPrice.setBackgroundColor(0Xffaeaeae);
				            			rlSum.setBackgroundColor(0Xffaeaeae);
				            		}
				            		else{
				            			Collections.sort(reportList, chain3);
				            			refreshListView();
				            			sort2lvlState = false;
				            			GoneAll();
				            			rlPrice.setBackgroundColor(0Xffaeaeae);
				            			rlSum.setBackgroundColor(0Xffaeaeae);
				            		}
			        				break;
			        			case ID_TTH1_HEADER:
			        				ComparatorChain chain4 = new ComparatorChain();
			        				chain4.addComparator(new RemainsTTH1Comparator());
			        				chain4.addComparator(new RemainsSummaComparator());
			        				if(!sort2lvlState){
				            			Collections.sort(reportList, Collections.reverseOrder(chain4));
				            			refreshListView();
				            			sort2lvlState = true;
				            			GoneAll();
				            			rlSum.setBackgroundColor(0Xffaeaeae);
				            			rlTTH1.setBackgroundColor(0Xffaeaeae);
				            		}
				            		else{
				            			Collections.sort(reportList, chain4);
				            			refreshListView();
				            			sort2lvlState = false;
				            			GoneAll();
				            			rlSum.setBackgroundColor(0Xffaeaeae);
				            			rlTTH1.setBackgroundColor(0Xffaeaeae);
				            		}
			        				break;
			        			case ID_TTH2_HEADER:
			        				ComparatorChain chain5 = new ComparatorChain();
			        				chain5.addComparator(new RemainsTTH2Comparator());
			        				chain5.addComparator(new RemainsSummaComparator());
			        				if(!sort2lvlState){
				            			Collections.sort(reportList, Collections.reverseOrder(chain5));
				            			refreshListView();
				            			sort2lvlState = true;
				            			GoneAll();
				            			rlSum.setBackgroundColor(0Xffaeaeae);
				            			rlTTH2.setBackgroundColor(0Xffaeaeae);
				            		}
				            		else{
				            			Collections.sort(reportList, chain5);
				            			refreshListView();
				            			sort2lvlState = false;
				            			GoneAll();
				            			rlSum.setBackgroundColor(0Xffaeaeae);
				            			rlTTH2.setBackgroundColor(0Xffaeaeae);
				            		}
			        				break;
			        		}
		        		}
		        		break;
		        }
			}
			break;
		case R.id.rlTTH1:
			if(lv != null){
				switch(event.getActionMasked()){
		        	case MotionEvent.ACTION_UP:
		        		currentPressedHeaderId = -1;
		        		break;
		        	case MotionEvent.ACTION_DOWN:
		        		// TTH1 header: text key with case ignored, ascending first with sortdown;
		        		// this cell has no underline view.
		        		if(!sort1lvlState){
		        			Collections.sort(reportList, new RemainsTTH1Comparator());
		        			refreshListView();
		        			sort1lvlState = true;
		        			GoneAll();
		        			rlTTH1.setBackgroundColor(0Xffaeaeae);
		        			sortTTH1Image.setVisibility(View.VISIBLE);
		        			sortTTH1Image.setImageResource(R.drawable.sortdown);
		        		}
		        		else{
		        			Collections.sort(reportList, Collections.reverseOrder(new RemainsTTH1Comparator()));
		        			refreshListView();
		        			sort1lvlState = false;
		        			GoneAll();
		        			rlTTH1.setBackgroundColor(0Xffaeaeae);
		        			sortTTH1Image.setVisibility(View.VISIBLE);
		        			sortTTH1Image.setImageResource(R.drawable.sortup);
		        		}
		        		//1 - name, 2 - count, 3 - price, 4 - summa, 5 - tth1, 6 - tth2
		        		if(currentPressedHeaderId == -1){
		        			currentPressedHeaderId = 5;
		        		}else{
		        			// The held header's key is primary and TTH1 breaks ties.
		        			switch(currentPressedHeaderId){
			        			case ID_NAME_HEADER:
			        				ComparatorChain chain = new ComparatorChain();
			        				chain.addComparator(new RemainsNameComparator());
			        				chain.addComparator(new RemainsTTH1Comparator());
			        				if(!sort2lvlState){
				            			Collections.sort(reportList, Collections.reverseOrder(chain));
				            			refreshListView();
				            			sort2lvlState = true;
				            			GoneAll();
				            			rlName.setBackgroundColor(0Xffaeaeae);
				            			rlTTH1.setBackgroundColor(0Xffaeaeae);
				            		}
				            		else{
				            			Collections.sort(reportList, chain);
				            			refreshListView();
				            			sort2lvlState = false;
				            			GoneAll();
				            			rlName.setBackgroundColor(0Xffaeaeae);
				            			rlTTH1.setBackgroundColor(0Xffaeaeae);
				            		}
			        				break;
			        			case ID_COUNT_HEADER:
			        				ComparatorChain chain2 = new ComparatorChain();
			        				chain2.addComparator(new RemainsCountComparator());
			        				chain2.addComparator(new RemainsTTH1Comparator());
			        				if(!sort2lvlState){
				            			Collections.sort(reportList, Collections.reverseOrder(chain2));
				            			refreshListView();
				            			sort2lvlState = true;
				            			GoneAll();
				            			rlCount.setBackgroundColor(0Xffaeaeae);
				            			rlTTH1.setBackgroundColor(0Xffaeaeae);
				            		}
				            		else{
				            			Collections.sort(reportList, chain2);
				            			refreshListView();
				            			sort2lvlState = false;
				            			GoneAll();
				            			rlCount.setBackgroundColor(0Xffaeaeae);
				            			rlTTH1.setBackgroundColor(0Xffaeaeae);
				            		}
			        				break;
			        			case ID_PRICE_HEADER:
			        				ComparatorChain chain3 = new ComparatorChain();
			        				chain3.addComparator(new RemainsPriceComparator());
			        				chain3.addComparator(new RemainsTTH1Comparator());
			        				if(!sort2lvlState){
				            			Collections.sort(reportList, Collections.reverseOrder(chain3));
				            			refreshListView();
				            			sort2lvlState = true;
				            			GoneAll();
				            			rlPrice.setBackgroundColor(0Xffaeaeae);
				            			rlTTH1.setBackgroundColor(0Xffaeaeae);
				            		}
				            		else{
				            			Collections.sort(reportList, chain3);
				            			refreshListView();
				            			sort2lvlState = false;
				            			GoneAll();
				            			rlPrice.setBackgroundColor(0Xffaeaeae);
				            			rlTTH1.setBackgroundColor(0Xffaeaeae);
				            		}
			        				break;
			        			case ID_SUMMA_HEADER:
			        				ComparatorChain chain4 = new ComparatorChain();
			        				chain4.addComparator(new RemainsSummaComparator());
			        				chain4.addComparator(new RemainsTTH1Comparator());
			        				if(!sort2lvlState){
				            			Collections.sort(reportList, Collections.reverseOrder(chain4));
				            			refreshListView();
				            			sort2lvlState = true;
				            			GoneAll();
				            			rlSum.setBackgroundColor(0Xffaeaeae);
				            			rlTTH1.setBackgroundColor(0Xffaeaeae);
				            		}
				            		else{
				            			Collections.sort(reportList, chain4);
				            			refreshListView();
				            			sort2lvlState = false;
				            			GoneAll();
				            			rlSum.setBackgroundColor(0Xffaeaeae);
				            			rlTTH1.setBackgroundColor(0Xffaeaeae);
				            		}
			        				break;
			        			case ID_TTH2_HEADER:
			        				ComparatorChain chain5 = new ComparatorChain();
			        				chain5.addComparator(new RemainsTTH2Comparator());
			        				chain5.addComparator(new RemainsTTH1Comparator());
			        				if(!sort2lvlState){
				            			Collections.sort(reportList, Collections.reverseOrder(chain5));
				            			refreshListView();
				            			sort2lvlState = true;
				            			GoneAll();
				            			rlTTH2.setBackgroundColor(0Xffaeaeae);
				            			rlTTH1.setBackgroundColor(0Xffaeaeae);
				            		}
				            		else{
				            			Collections.sort(reportList, chain5);
				            			refreshListView();
				            			sort2lvlState = false;
				            			GoneAll();
				            			rlTTH2.setBackgroundColor(0Xffaeaeae);
				            			rlTTH1.setBackgroundColor(0Xffaeaeae);
				            		}
			        				break;
			        		}
		        		}
		        		break;
		        }
			}
			break;
		case R.id.rlTTH2:
			if(lv != null){
				switch(event.getActionMasked()){
		        	case MotionEvent.ACTION_UP:
		        		currentPressedHeaderId = -1;
		        		break;
		        	case MotionEvent.ACTION_DOWN:
		        		// TTH2 header: same pattern as TTH1, ascending first with sortdown and no
		        		// underline.
		        		if(!sort1lvlState){
		        			Collections.sort(reportList, new RemainsTTH2Comparator());
		        			refreshListView();
		        			sort1lvlState = true;
		        			GoneAll();
		        			rlTTH2.setBackgroundColor(0Xffaeaeae);
		        			sortTTH2Image.setVisibility(View.VISIBLE);
		        			sortTTH2Image.setImageResource(R.drawable.sortdown);
		        		}
		        		else{
		        			Collections.sort(reportList, Collections.reverseOrder(new RemainsTTH2Comparator()));
		        			refreshListView();
		        			sort1lvlState = false;
		        			GoneAll();
		        			rlTTH2.setBackgroundColor(0Xffaeaeae);
		        			sortTTH2Image.setVisibility(View.VISIBLE);
		        			sortTTH2Image.setImageResource(R.drawable.sortup);
		        		}
		        		//1 - name, 2 - count, 3 - price, 4 - summa, 5 - tth1, 6 - tth2
		        		if(currentPressedHeaderId == -1){
		        			currentPressedHeaderId = 6;
		        		}else{
		        			// The held header's key is primary and TTH2 breaks ties.
		        			switch(currentPressedHeaderId){
			        			case ID_NAME_HEADER:
			        				ComparatorChain chain = new ComparatorChain();
			        				chain.addComparator(new RemainsNameComparator());
			        				chain.addComparator(new RemainsTTH2Comparator());
			        				if(!sort2lvlState){
				            			Collections.sort(reportList, Collections.reverseOrder(chain));
				            			refreshListView();
				            			sort2lvlState = true;
				            			GoneAll();
				            			rlTTH2.setBackgroundColor(0Xffaeaeae);
				            			rlName.setBackgroundColor(0Xffaeaeae);
				            		}
				            		else{
				            			Collections.sort(reportList, chain);
				            			refreshListView();
				            			sort2lvlState = false;
				            			GoneAll();
				            			rlTTH2.setBackgroundColor(0Xffaeaeae);
				            			rlName.setBackgroundColor(0Xffaeaeae);
				            		}
			        				break;
			        			case ID_COUNT_HEADER:
			        				ComparatorChain chain2 = new ComparatorChain();
			        				chain2.addComparator(new RemainsCountComparator());
			        				chain2.addComparator(new RemainsTTH2Comparator());
			        				if(!sort2lvlState){
				            			Collections.sort(reportList, Collections.reverseOrder(chain2));
				            			refreshListView();
				            			sort2lvlState = true;
				            			GoneAll();
				            			rlTTH2.setBackgroundColor(0Xffaeaeae);
				            			rlCount.setBackgroundColor(0Xffaeaeae);
				            		}
				            		else{
				            			Collections.sort(reportList, chain2);
				            			refreshListView();
				            			sort2lvlState = false;
				            			GoneAll();
				            			rlTTH2.setBackgroundColor(0Xffaeaeae);
				            			rlCount.setBackgroundColor(0Xffaeaeae);
				            		}
			        				break;
			        			case ID_PRICE_HEADER:
			        				ComparatorChain chain3 = new ComparatorChain();
			        				chain3.addComparator(new RemainsPriceComparator());
			        				chain3.addComparator(new RemainsTTH2Comparator());
			        				if(!sort2lvlState){
				            			Collections.sort(reportList, Collections.reverseOrder(chain3));
				            			refreshListView();
				            			sort2lvlState = true;
				            			GoneAll();
				            			rlTTH2.setBackgroundColor(0Xffaeaeae);
				            			rlPrice.setBackgroundColor(0Xffaeaeae);
				            		}
				            		else{
				            			Collections.sort(reportList, chain3);
				            			refreshListView();
				            			sort2lvlState = false;
				            			GoneAll();
				            			rlTTH2.setBackgroundColor(0Xffaeaeae);
				            			rlPrice.setBackgroundColor(0Xffaeaeae);
				            		}
			        				break;
			        			case ID_SUMMA_HEADER:
			        				ComparatorChain chain4 = new ComparatorChain();
			        				chain4.addComparator(new RemainsSummaComparator());
			        				chain4.addComparator(new RemainsTTH2Comparator());
			        				if(!sort2lvlState){
				            			Collections.sort(reportList, Collections.reverseOrder(chain4));
				            			refreshListView();
				            			sort2lvlState = true;
				            			GoneAll();
				            			rlTTH2.setBackgroundColor(0Xffaeaeae);
				            			rlSum.setBackgroundColor(0Xffaeaeae);
				            		}
				            		else{
				            			Collections.sort(reportList, chain4);
				            			refreshListView();
				            			sort2lvlState = false;
				            			GoneAll();
				            			rlTTH2.setBackgroundColor(0Xffaeaeae);
				            			rlSum.setBackgroundColor(0Xffaeaeae);
				            		}
			        				break;
			        			// Holding TTH1 makes it primary, with TTH2 breaking ties.
			        			case ID_TTH1_HEADER:
			        				ComparatorChain chain5 = new ComparatorChain();
			        				chain5.addComparator(new RemainsTTH1Comparator());
			        				chain5.addComparator(new RemainsTTH2Comparator());
			        				if(!sort2lvlState){
				            			Collections.sort(reportList, Collections.reverseOrder(chain5));
				            			refreshListView();
				            			sort2lvlState = true;
				            			GoneAll();
				            			rlTTH2.setBackgroundColor(0Xffaeaeae);
				            			rlTTH1.setBackgroundColor(0Xffaeaeae);
				            		}
				            		else{
				            			Collections.sort(reportList, chain5);
				            			refreshListView();
				            			sort2lvlState = false;
				            			GoneAll();
				            			rlTTH2.setBackgroundColor(0Xffaeaeae);
				            			rlTTH1.setBackgroundColor(0Xffaeaeae);
				            		}
			        				break;
			        		}
		        		}
		        		break;
		        }
			}
			break;
		}
		
        // Returning true consumes every event, which keeps a header's later events, ACTION_UP
        // included, coming to this listener after its ACTION_DOWN.
        return true;
	}
	
	/**
	 * Builds a new adapter of the current mode over reportList after an in-place sort; every sort
	 * in onTouch calls it.
	 */
	private void refreshListView(){
		if(extend){
			sae = new OstWNExtAdapter(getActivity(), reportList);
			lv.setAdapter(sae);
		}
		else{
			sa = new OstWNAdapter(getActivity(), reportList);
			lv.setAdapter(sa);
		}
	}
	
	/**
	 * Orders rows by name, lower-cased in the default locale so case does not change the order.
	 */
	public class RemainsNameComparator implements Comparator<OstatokWithoutNullData>{
		@Override
	    public int compare(OstatokWithoutNullData left, OstatokWithoutNullData right) {
	    	// String.compareTo compares UTF-16 code units, so the order follows character codes
	    	// rather than any language's sorting rules.
	    	return (left.NameTovar.toLowerCase().compareTo(right.NameTovar.toLowerCase()));
	    }
	}
	
	/**
	 * Orders by each row's Sum field, smallest first; Double.compareTo places NaN after every
	 * other value and -0.0 before 0.0.
	 */
	public class RemainsSummaComparator implements Comparator<OstatokWithoutNullData>{
		@Override
	    public int compare(OstatokWithoutNullData left, OstatokWithoutNullData right) {
	    	return (((Double)left.Sum).compareTo((Double)right.Sum));
	    }
	}
	
	/**
	 * Orders by Count, smallest first, with the same Double rules.
	 */
	public class RemainsCountComparator implements Comparator<OstatokWithoutNullData>{
		@Override
	    public int compare(OstatokWithoutNullData left, OstatokWithoutNullData right) {
	    	return (((Double)left.Count).compareTo((Double)right.Count));
	    }
	}
	
	/**
	 * Orders by Price, smallest first, with the same Double rules.
	 */
	public class RemainsPriceComparator implements Comparator<OstatokWithoutNullData>{
		@Override
	    public int compare(OstatokWithoutNullData left, OstatokWithoutNullData right) {
	    	return (((Double)left.Price).compareTo((Double)right.Price));
	    }
	}

	/**
	 * Orders by the TTH1 text, lower-cased as in the name comparator.
	 */
	public class RemainsTTH1Comparator implements Comparator<OstatokWithoutNullData>{
		@Override
	    public int compare(OstatokWithoutNullData left, OstatokWithoutNullData right) {
	    	return (left.TTH1.toLowerCase().compareTo(right.TTH1.toLowerCase()));
	    }
	}
	
	/**
	 * Orders by the TTH2 text, lower-cased as in the name comparator.
	 */
	public class RemainsTTH2Comparator implements Comparator<OstatokWithoutNullData>{
		@Override
	    public int compare(OstatokWithoutNullData left, OstatokWithoutNullData right) {
	    	return (left.TTH2.toLowerCase().compareTo(right.TTH2.toLowerCase()));
	    }
	}

	
}
