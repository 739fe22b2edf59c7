/*
 * Shows a sales report for a chosen day range, read from the checktovar and product tables, with a
 * grand total, sortable columns and a spreadsheet export. onActivityCreated finds the views, wires
 * the listeners and, on the first run only, sets the range to the current day. onResume either
 * redraws a list that is already loaded or starts the loader. The background query runs only when
 * TAG holds "CHECK" and fills reportList, and onLoadFinished then rebuilds the adapter and total
 * and clears the flag. Picking a date in the dialog recomputes the millisecond bounds and starts a
 * reload.
 */
package com.norriria.mobilecommerce.fragment;

import android.app.Dialog;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.adapters.ReportAdapter;
import com.norriria.mobilecommerce.data.ReportData;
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

import org.joda.time.DateTime;

public class SaleFragment extends Fragment implements LoaderManager.LoaderCallbacks<Void>{

	/**
	 * Stays null until the first onActivityCreated creates it; after that the loader replaces it
	 * wholesale rather than editing it.
	 */
	ArrayList<ReportData>	reportList	= null;
	ListView	lv					= null;
	ReportAdapter sa				= null;
	/**
	 * The chosen first and last report days; datePickTo is inclusive, so the query bound is one
	 * day past it.
	 */
	Date datePickFrom  = new Date();
	Date datePickTo = new Date();
	DatePicker dp = null;
	
	/**
	 * Seeds the date picker each time the dialog opens; it is updated on every Select, even when
	 * the pick is then rejected.
	 */
	Calendar selectedCalendarDateFrom =  Calendar.getInstance();
	Calendar selectedCalendarDateTo =  Calendar.getInstance();
	
	ImageButton ibtnDateFrom = null;
	ImageButton ibtnDateTo = null;
	ImageButton btnExcel = null;
	
	TextView tvDateFrom = null;
	TextView tvDateTo = null;
	
	TextView tvAllSum = null;
	
	/**
	 * Query bounds in epoch milliseconds, truncated to whole seconds; dateTo is the start of the
	 * day after the last included day.
	 */
	long dateFrom = 0;
	long dateTo = 0;
	
	double sum = 0;

	// Also used as a flag: "CHECK" means the report must be reloaded from the database
	private String TAG = "Test";
	ProgressBar pbL = null;
	/**
	 * Kept across configuration changes by setRetainInstance, so the range and list are set up
	 * only once per fragment instance.
	 */
	boolean mFirstRun = true;
	
	/**
	 * Runs after onActivityCreated, so reportList is already non-null here; a retained non-empty
	 * list is redrawn without a new query.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The views are new after a recreation, so the adapter and total must be rebuilt even
		// though the data is retained.
		if(!reportList.isEmpty()){
			sa = new ReportAdapter(getActivity(), reportList);
			lv.setAdapter(sa);
			sum =0;
			for (int i = 0; i < reportList.size(); i++) {
				// Line total is count times discounted price; e.g. Count 3 and PriceSkidka 12.5
				// add 37.5 to the sum.
				sum+=(Double.valueOf(String.valueOf(reportList.get(i).Count)) * reportList.get(i).PriceSkidka);
			}
			// Locales that use a decimal comma would print "37,50", so the comma is swapped to
			// give "37.50".
			tvAllSum.setText(String.format("%.2f", sum).replace(",", "."));
			TAG="";
			// The loader leaves the list sorted by count in descending order, so only the count
			// arrow is shown, in its "up" form.
			if(reportList.size()>0){
				((LinearLayout)getActivity().findViewById(R.id.lll1)).setVisibility(View.VISIBLE);
				((ImageView)getActivity().findViewById(R.id.sortName)).setVisibility(View.GONE);
				((ImageView)getActivity().findViewById(R.id.sortCount)).setVisibility(View.VISIBLE);
				((ImageView)getActivity().findViewById(R.id.sortSum)).setVisibility(View.GONE);
				((ImageView)getActivity().findViewById(R.id.sortCount)).setImageResource(R.drawable.sortup);
			} else {
				((LinearLayout)getActivity().findViewById(R.id.lll1)).setVisibility(View.GONE);
			}
		} else{
			// An empty list means nothing has been loaded yet, so the flag is set first and the
			// background query will run.
			TAG = "CHECK";
			restartLoading();
		}
		Calendar cal = Calendar.getInstance();
			// dateTo is midnight after the last day; stepping back 50 ms lands on the last
			// included day, e.g. the 6th at 00:00 becomes the 5th at 23:59:59.950, so the label
			// shows the 5th.
			cal.setTime(new Date(dateTo-50));
			int year = cal.get(cal.YEAR);
			int month = cal.get(cal.MONTH)+1;
			String monthstr="";
			// Month is zero-padded (3 gives "03", 11 stays "11"), but the day is not padded.
			if(month<10) monthstr="0".concat(String.valueOf(month));
			else monthstr=String.valueOf(month);
			int day = cal.get(cal.DAY_OF_MONTH);
		tvDateTo.setText("по ".concat(String.valueOf(day)).concat(".").concat(monthstr).concat(".").concat(String.valueOf(year)));
		
		cal.setTime(new Date(dateFrom));
		 year = cal.get(cal.YEAR);
		 month = cal.get(cal.MONTH)+1;
		 if(month<10) monthstr="0".concat(String.valueOf(month));
			else monthstr=String.valueOf(month);
		 day = cal.get(cal.DAY_OF_MONTH);
		tvDateFrom.setText("с ".concat(String.valueOf(day)).concat(".").concat(monthstr).concat(".").concat(String.valueOf(year)));
	}
	
	/**
	 * Sets up the views and listeners each time the activity is created, and the default one-day
	 * range only on the first run.
	 */
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
		// Keeps this instance and its fields alive across rotation, which is what lets onResume
		// reuse reportList.
		setRetainInstance(true);
	
        pbL = (ProgressBar)getActivity().findViewById(R.id.pbLoading);
        pbL.setVisibility(View.GONE);
        
        tvAllSum = (TextView) getActivity().findViewById(R.id.et_so);
        
        ((LinearLayout)getActivity().findViewById(R.id.lll1)).setVisibility(View.GONE);
        
        RelativeLayout tvCode = (RelativeLayout)getActivity().findViewById(R.id.rl1);
        // Each header has its own toggle: odd clicks sort by name in descending order with the up
        // arrow, even clicks sort ascending with the down arrow.
        tvCode.setOnClickListener(new View.OnClickListener() {
			boolean temp = false;
			@Override
			public void onClick(View v) {
				if(!temp){
					Collections.sort(reportList, new NameComparatorRL());
					sa = new ReportAdapter(getActivity(), reportList);
					lv.setAdapter(sa);
					temp = true;
					GoneAll();
					((ImageView)getActivity().findViewById(R.id.sortName)).setVisibility(View.VISIBLE);
					((ImageView)getActivity().findViewById(R.id.sortName)).setImageResource(R.drawable.sortup);
				} else {
					Collections.sort(reportList, new NameComparatorLR());
					sa = new ReportAdapter(getActivity(), reportList);
					lv.setAdapter(sa);
					temp = false;
					GoneAll();
					((ImageView)getActivity().findViewById(R.id.sortName)).setVisibility(View.VISIBLE);
					((ImageView)getActivity().findViewById(R.id.sortName)).setImageResource(R.drawable.sortdown);
				}
			}
		}
        );
        TopRightMenuHelper.buildSettingExitMenu(getActivity(),getActivity().findViewById(R.id.ibSettings));
      
        
        RelativeLayout tvCount = (RelativeLayout)getActivity().findViewById(R.id.rl2);
        tvCount.setOnClickListener(new View.OnClickListener() {
    		// Starts true, unlike the other headers, so the first click gives ascending order;
    		// this matches the descending order the loader already applied.
    		boolean temp = true;
    		@Override
    		public void onClick(View v) {
    			
    			if(!temp){
    				Collections.sort(reportList, new SalesComparatorRL());
    				sa = new ReportAdapter(getActivity(), reportList);
    				lv.setAdapter(sa);
    				temp = true;
    				GoneAll();
    				((ImageView)getActivity().findViewById(R.id.sortCount)).setVisibility(View.VISIBLE);
    				((ImageView)getActivity().findViewById(R.id.sortCount)).setImageResource(R.drawable.sortup);
    			} else {
    				Collections.sort(reportList, new SalesComparatorLR());
    				sa = new ReportAdapter(getActivity(), reportList);
    				lv.setAdapter(sa);
    				temp = false;
    				GoneAll();
    				((ImageView)getActivity().findViewById(R.id.sortCount)).setVisibility(View.VISIBLE);
    				((ImageView)getActivity().findViewById(R.id.sortCount)).setImageResource(R.drawable.sortdown);
    			}
    		}
    	}
        );
        
        RelativeLayout tvPrice = (RelativeLayout)getActivity().findViewById(R.id.rl3);
        tvPrice.setOnClickListener(new View.OnClickListener() {
    		boolean temp = false;
    		@Override
    		public void onClick(View v) {
    			
    			if(!temp){
    				Collections.sort(reportList, new PriceComparatorRL());
    				sa = new ReportAdapter(getActivity(), reportList);
    				lv.setAdapter(sa);
    				temp = true;
    				GoneAll();
    				((ImageView)getActivity().findViewById(R.id.sortPrice)).setVisibility(View.VISIBLE);
    				((ImageView)getActivity().findViewById(R.id.sortPrice)).setImageResource(R.drawable.sortup);
    			} else {
    				Collections.sort(reportList, new PriceComparatorLR());
    				sa = new ReportAdapter(getActivity(), reportList);
    				lv.setAdapter(sa);
    				temp = false;
    				GoneAll();
    				((ImageView)getActivity().findViewById(R.id.sortPrice)).setVisibility(View.VISIBLE);
    				((ImageView)getActivity().findViewById(R.id.sortPrice)).setImageResource(R.drawable.sortdown);
    			}
    		}
    	}
        );
        
        RelativeLayout tvSum = (RelativeLayout)getActivity().findViewById(R.id.rl4);
        tvSum.setOnClickListener(new View.OnClickListener() {
    		boolean temp = false;
    		@Override
    		public void onClick(View v) {
    			
    			if(!temp){
    				Collections.sort(reportList, new SumComparatorRL());
    				sa = new ReportAdapter(getActivity(), reportList);
    				lv.setAdapter(sa);
    				temp = true;
    				GoneAll();
    				((ImageView)getActivity().findViewById(R.id.sortSum)).setVisibility(View.VISIBLE);
    				((ImageView)getActivity().findViewById(R.id.sortSum)).setImageResource(R.drawable.sortup);
    			} else {
    				Collections.sort(reportList, new SumComparatorLR());
    				sa = new ReportAdapter(getActivity(), reportList);
    				lv.setAdapter(sa);
    				temp = false;
    				GoneAll();
    				((ImageView)getActivity().findViewById(R.id.sortSum)).setVisibility(View.VISIBLE);
    				((ImageView)getActivity().findViewById(R.id.sortSum)).setImageResource(R.drawable.sortdown);
    			}
    		}
    	}
        );
      

        tvDateFrom = (TextView)getActivity().findViewById(R.id.tvDateFrom);
        tvDateTo = (TextView)getActivity().findViewById(R.id.tvDateTo);
        
        ibtnDateFrom = (ImageButton) getActivity().findViewById(R.id.ibDateFrom);
        ibtnDateTo = (ImageButton) getActivity().findViewById(R.id.ibDateTo);
        btnExcel = (ImageButton)getActivity().findViewById(R.id.btnShow); 
        btnExcel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Export runs only when there are rows; a false result from the helper shows the
				// save-error toast.
				if(reportList.size()>0){
					if(!ExcelHelper.saveRealFile(getActivity(), reportList, dateFrom, dateTo)){
				    	Toast toast = Toast.makeText(getActivity(), getString(R.string.error_save), Toast.LENGTH_LONG);
				        toast.setGravity(Gravity.BOTTOM, 25, 100);
				        toast.show();
					}
				}
			        else {
			        	
			        	Toast toast = Toast.makeText(getActivity(), getString(R.string.table_is_empty), Toast.LENGTH_LONG);
				        toast.setGravity(Gravity.BOTTOM, 25, 100);
				        toast.show();
			        }
			}
		});
        
        ibtnDateFrom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShowDateDialog(false);
			}
		});
        tvDateFrom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShowDateDialog(false);
			}
		});
        ibtnDateTo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShowDateDialog(true);
			}
		});
        tvDateTo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShowDateDialog(true);
			}
		});
        lv = (ListView)getActivity().findViewById(R.id.listProducts);
        
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Clicking a row only makes the list redraw its rows; the data is unchanged.
				sa.notifyDataSetChanged();
			}
		});
        
       
        // The labels are set to today's date, and the query covers today from midnight to the next
        // midnight.
        if (this.mFirstRun) {
        	
      	  mFirstRun = false;
    		datePickFrom = Utils.currentDate();
    		// datePickTo starts one day ahead of datePickFrom, which is the value the from-date
    		// check in the dialog compares against.
    		datePickTo = Utils.addDays(Utils.currentDate(), 1);
    		
    		Calendar cal = Calendar.getInstance();
    		 cal.setTime(datePickFrom);
    		 int year = cal.get(cal.YEAR);
    		 int month = cal.get(cal.MONTH)+1;
    		 String monthstr="";
    		 if(month<10) monthstr="0".concat(String.valueOf(month));
    		else monthstr=String.valueOf(month);
    		 int day = cal.get(cal.DAY_OF_MONTH);
    		
    		tvDateTo.setText("по ".concat(String.valueOf(day)).concat(".").concat(monthstr).concat(".").concat(String.valueOf(year)));
    		tvDateFrom.setText("с ".concat(String.valueOf(day)).concat(".").concat(monthstr).concat(".").concat(String.valueOf(year)));
    		// Zeroes the time of day so dateFrom is exactly midnight.
    		cal.set(Calendar.HOUR_OF_DAY, 0);
    		cal.clear(Calendar.MINUTE);
    		cal.clear(Calendar.SECOND);
    		cal.clear(Calendar.MILLISECOND);
    		
    		reportList = new ArrayList<ReportData>();

			// Dividing and multiplying by 1000 drops the milliseconds, e.g. 1234567 becomes
			// 1234000.
			dateFrom = cal.getTimeInMillis()/ 1000L * 1000L;
			dateTo = Utils.addDays(cal.getTime(), 1).getTime()/ 1000L * 1000L;
        }
      LoaderManager lm = getLoaderManager();
  		
  		// Reattaches this fragment to a loader that already exists; when there is none, the first
  		// load is started from onResume instead.
  		if (lm.getLoader(0) != null) {
  			
  			lm.initLoader(0, null, this);
  		}
			
		}
	
	/**
	 * isTo chooses which bound the dialog edits: true edits the last day, false edits the first
	 * day.
	 */
	private void ShowDateDialog(final boolean isTo) {
		
		// Create custom dialog object
		final Dialog dialog = new Dialog(getActivity(), R.style.cust_dialog);
		dialog.setContentView(R.layout.datepicktask);
		dialog.setCanceledOnTouchOutside(true);
		
		// Set dialog title
		if(isTo)dialog.setTitle(getString(R.string.select_date_to));
		else dialog.setTitle(getString(R.string.select_date_from));
	dp = (DatePicker) dialog.findViewById(R.id.datePicker1);
	// The date-change listeners are empty, so nothing changes until Select is pressed.
	if(isTo){
	dp.init( selectedCalendarDateTo.get(Calendar.YEAR),
	         selectedCalendarDateTo.get(Calendar.MONTH),
	         selectedCalendarDateTo.get(Calendar.DAY_OF_MONTH), 
	         new DatePicker.OnDateChangedListener()  
	{   
	   public void onDateChanged(DatePicker view, int year,   
	                                 int monthOfYear, int dayOfMonth) 
	   {
	  
	   }  
	 });
	} else {
		dp.init( selectedCalendarDateFrom.get(Calendar.YEAR),
		         selectedCalendarDateFrom.get(Calendar.MONTH),
		         selectedCalendarDateFrom.get(Calendar.DAY_OF_MONTH), 
		         new DatePicker.OnDateChangedListener()  
		{   
		   public void onDateChanged(DatePicker view, int year,   
		                                 int monthOfYear, int dayOfMonth) 
		   {
		  
		   }  
		 });
	}
		
		
		Button btnSelect = (Button) dialog.findViewById(R.id.btnSelect);

		btnSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dp.clearFocus();
			
			if(isTo){
				selectedCalendarDateTo.set(dp.getYear(), dp.getMonth(), dp.getDayOfMonth());
			} else {
				selectedCalendarDateFrom.set(dp.getYear(), dp.getMonth(), dp.getDayOfMonth());
			}
			
			
			// Builds a string such as "yyyy-3-5" with month and day unpadded; the yyyy-MM-dd
			// pattern still parses it.
			String dateTemp = String.valueOf(dp.getYear())+"-"+String.valueOf(dp.getMonth()+1)+"-"+String.valueOf(dp.getDayOfMonth());
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			
			
			// The locale's date-time format is used for the label, and a midnight " 0:00:00"
			// suffix is cut off when that format prints one.
			DateFormat df = SimpleDateFormat.getDateTimeInstance();
			try {
				if(isTo){
					// A last day earlier than the first day is refused with a toast, and
					// datePickTo keeps its old value.
					if(datePickFrom.getTime()>format.parse(dateTemp).getTime()){
						
						Toast.makeText(getActivity(), getString(R.string.date_to_smaller_than_date_from), Toast.LENGTH_SHORT).show();
					}
						else {
							datePickTo = format.parse(dateTemp);
							tvDateTo.setText("по ".concat(df.format(datePickTo).replace(" 0:00:00", "")));
						}
					}
					else {
						// A first day later than the last day is refused with a toast, and
						// datePickFrom keeps its old value.
						if(datePickTo.getTime()<format.parse(dateTemp).getTime()){
							Toast.makeText(getActivity(), getString(R.string.date_from_bigger_than_date_to), Toast.LENGTH_SHORT).show();
						}
							else{
								datePickFrom = format.parse(dateTemp);
								tvDateFrom.setText("с ".concat(df.format(datePickFrom).replace(" 0:00:00", "")));
							}
					}
				
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			// Runs even after a refused pick, so the reload then uses the previous, still valid,
			// range; adding one day makes the last day fully included.
			dateFrom = datePickFrom.getTime()/ 1000L * 1000L;
			dateTo = Utils.addDays(datePickTo, 1).getTime()/ 1000L * 1000L;
			
				// The flag must be set before restartLoader, because loadInBackground reads it to
				// decide whether to query.
				TAG = "CHECK";
	    		restartLoading();
			dialog.dismiss();
			}
		});
		
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

		// Copies the current window attributes and widens them; they are applied after show() so
		// the dialog spans the full screen width.
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.show();
		dialog.getWindow().setAttributes(lp);
	}
	 /**
	  * Starts the loader, or reuses an existing one with the same id, and shows the progress bar
	  * until onLoadFinished hides it.
	  */
	 protected void startLoading() {
			pbL.setVisibility(View.VISIBLE);
	       
	        getLoaderManager().initLoader(0, null, this);
	    }

	    /**
	     * Throws away any running load of id 0 and starts a new one, so a changed range is always
	     * queried again.
	     */
	    protected void restartLoading() {
	    	 pbL.setVisibility(View.VISIBLE);
	        Log.d(TAG, "restartLoading(): re-starting loader");
	        getLoaderManager().restartLoader(0, null, this);
	    }
	
	/**
	 * The loader returns no value; its result is passed back through the reportList field, and
	 * forceLoad starts it at once.
	 */
	@Override
	public Loader<Void> onCreateLoader(int id, Bundle args) {
		AsyncTaskLoader<Void> loader = new AsyncTaskLoader<Void>(getActivity()){

			@Override
			public Void loadInBackground() {
				
					
					// Without the flag the load does nothing, so the existing reportList is left
					// as it is.
					if(TAG.equals("CHECK")){
					// Fills a local list and assigns it to the field only at the end, so the field
					// never points at a list that is half filled.
					ArrayList<ReportData> reportList = new ArrayList<ReportData>();
					
					// Groups rows by product id and discounted price, summing the counts; BETWEEN
					// includes both bounds, so a row stamped exactly at dateTo is counted.
					String sql = "SELECT\n    p.product_code,\n    p.product_article,\n    p.product_name,\n    p.product_primal_price,\n    ct.checktovar_id,\n    ct.checktovar_date,\n    ct.checktovar_skidka,\n    SUM(ct.checktovar_count) checktovar_count \n    FROM checktovar ct \n    LEFT JOIN product p ON (p._id = ct.checktovar_id)\nWHERE ct.checktovar_date BETWEEN ? AND ?\nGROUP BY ct.checktovar_id, ct.checktovar_skidka \nORDER by ct.checktovar_count, p.product_name";
					Cursor c = DBHelper.Instance().db.rawQuery(sql, new String[]{String.valueOf(dateFrom), String.valueOf(dateTo)});
					
					if(c.getCount()>0){
						c.moveToFirst();
					for(int i=0; i<c.getCount();i++){
						// Count and price columns are read as strings and parsed, so a null or
						// non-numeric column value throws here.
						ReportData reportItem = new ReportData(c.getLong(c.getColumnIndexOrThrow("checktovar_id")), 
								c.getString(c.getColumnIndexOrThrow("product_code")), 
								c.getString(c.getColumnIndexOrThrow("product_article")), 
								c.getString(c.getColumnIndexOrThrow("product_name")), 
								Integer.valueOf(c.getString(c.getColumnIndexOrThrow("checktovar_count"))),
								Double.valueOf(c.getString(c.getColumnIndexOrThrow("product_primal_price"))), 
								Double.valueOf(c.getString(c.getColumnIndexOrThrow("checktovar_skidka"))),
								new DateTime(c.getLong(c.getColumnIndexOrThrow("checktovar_date")))
								);
						
						reportList.add(reportItem);
						c.moveToNext();
					}
					}
					c.close();
					// Returns are stored with a negative price: show them as a positive price with a negative count
					for (int i = 0; i < reportList.size(); i++) {
						if(reportList.get(i).PriceSkidka<0){
							reportList.get(i).PriceSkidka*=-1;
							reportList.get(i).Count*=-1;
						}
					}
					
					// Sorts by count in descending order, the order that onResume marks with the
					// count "up" arrow.
					Collections.sort(reportList, new SalesComparatorRL());
					SaleFragment.this.reportList = reportList;
					
					}
				
				return null;
			}};
			loader.forceLoad();
			return loader;
	}

	@Override
	public void onLoadFinished(Loader<Void> loader, Void result) {

		// Rebuilds the list and total only after a load that actually queried, then clears the
		// flag so later callbacks leave the view alone.
		if (TAG.equals("CHECK")) {
			
			
			
			sa = new ReportAdapter(getActivity(), reportList);
			lv.setAdapter(sa);
			sum =0;
			for (int i = 0; i < reportList.size(); i++) {
				sum+=(Double.valueOf(String.valueOf(reportList.get(i).Count)) * reportList.get(i).PriceSkidka);
			}
			tvAllSum.setText(String.format("%.2f", sum).replace(",", "."));
			((LinearLayout)getActivity().findViewById(R.id.lll1)).setVisibility(reportList.size()>0 ? View.VISIBLE : View.GONE);
			TAG="";
			}
		pbL.setVisibility(View.GONE);
		Log.d(TAG, "onLoadFinished(): done loading!");
	}

	@Override
	public void onLoaderReset(Loader<Void> loader) {
		
	}
	
	/**
	 * Each comparator pair has an LR form for ascending order and an RL form, which swaps the
	 * operands, for descending order.
	 */
	public class PriceComparatorLR implements Comparator<ReportData>
	{
	    public int compare(ReportData left, ReportData right) {
	        return Double.valueOf(left.PriceSkidka).compareTo(Double.valueOf(right.PriceSkidka)) ;
	    }
	}

	public class PriceComparatorRL implements Comparator<ReportData>
	{
	    public int compare(ReportData left, ReportData right) {
	        return Double.valueOf(right.PriceSkidka).compareTo(Double.valueOf(left.PriceSkidka)) ;
	    }
	}
	public class NameComparatorLR implements Comparator<ReportData>
	{
	    public int compare(ReportData left, ReportData right) {
	        // Both names are lowercased, so the order ignores case.
	        return left.NameTovar.toLowerCase().compareTo(right.NameTovar.toLowerCase()) ;
	    }
	}

	public class NameComparatorRL implements Comparator<ReportData>
	{
	    public int compare(ReportData left, ReportData right) {
	        return right.NameTovar.toLowerCase().compareTo(left.NameTovar.toLowerCase()) ;
	    }
	}
	public class SumComparatorLR implements Comparator<ReportData>
	{
	    public int compare(ReportData left, ReportData right) {
	        return Double.valueOf(left.SumSkidka).compareTo(Double.valueOf(right.SumSkidka)) ;
	    }
	}

	public class SumComparatorRL implements Comparator<ReportData>
	{
	    public int compare(ReportData left, ReportData right) {
	        return Double.valueOf(right.SumSkidka).compareTo(Double.valueOf(left.SumSkidka)) ;
	    }
	}
	public class SalesComparatorLR implements Comparator<ReportData>
	{
	    public int compare(ReportData left, ReportData right) {
	        // Count is boxed as Double only in order to use compareTo.
	        return Double.valueOf(left.Count).compareTo(Double.valueOf(right.Count)) ;
	    }
	}

	public class SalesComparatorRL implements Comparator<ReportData>
	{
	    public int compare(ReportData left, ReportData right) {
	        return Double.valueOf(right.Count).compareTo(Double.valueOf(left.Count)) ;
	    }
	}

	/**
	 * Hides all four sort arrows so that only the column just sorted shows one.
	 */
	private void GoneAll(){
		((ImageView)getActivity().findViewById(R.id.sortName)).setVisibility(View.GONE);
		((ImageView)getActivity().findViewById(R.id.sortCount)).setVisibility(View.GONE);
		((ImageView)getActivity().findViewById(R.id.sortSum)).setVisibility(View.GONE);
		((ImageView)getActivity().findViewById(R.id.sortPrice)).setVisibility(View.GONE);
	}
	
	
	
	  private Handler updateUI = new Handler() {
		  
	        public void dispatchMessage(Message msg) {
	            super.dispatchMessage(msg);
	            
	            Toast toast = Toast.makeText(getActivity(), exeption, Toast.LENGTH_LONG);
	            
	        	   toast.setGravity(Gravity.BOTTOM, 25, 100);
	 
		        toast.show();
	        }

	  };
	  
	  private String exeption="";

}
