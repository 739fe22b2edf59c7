/*
 * Finds past checks by sum and day. The sum field gates the search button through ValidateData,
 * and a date dialog sets datePick. A search asks DatabaseConnectorCheckLog for checks within that
 * day with the entered sum, runs CalculateSum on them and hands the list to
 * CheckBackSearchResultsActivity, or shows a toast if none match. Three buttons open
 * ProductActivity for a result and fill the article and two tth fields from the chosen product,
 * while a drop menu switches tvType between the cash and cart strings.
 */
package com.norriria.mobilecommerce;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.mobilecommerce.adapters.CheckLogBackAdapterNew;
import com.norriria.mobilecommerce.adapters.CheckTovarBackAdapter;
import com.norriria.mobilecommerce.data.CheckLogData;
import com.norriria.mobilecommerce.data.ProductData;
import com.norriria.mobilecommerce.db.DBHelper;
import com.norriria.mobilecommerce.db.DatabaseConnectorCheckLog;
import com.norriria.mobilecommerce.db.DatabaseConnectorProduct;
import com.norriria.mobilecommerce.helper.ActionItem;
import com.norriria.mobilecommerce.helper.DecimalDigitsInputFilter;
import com.norriria.mobilecommerce.helper.QuickActionDropMenu;
import com.norriria.mobilecommerce.helper.TopRightMenuHelper;
import com.norriria.mobilecommerce.helper.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CheckBackActivity extends Activity 
{
	/**
	 * Result of the last search; LoadingBackProduct reads it and passes it on.
	 */
	ArrayList<CheckLogData> checkLogDataList = null;
	ListView lv = null;
	CheckLogBackAdapterNew sa = null;
	CheckTovarBackAdapter cta = null;
	ImageButton icon = null;
	EditText etSum = null;
	EditText etCount = null;
	TextView tvDate = null;
	TextView tvArticul = null;
	TextView tvTth1 = null;
	TextView tvTth2 = null;
	TextView tvType = null;
	DatePicker dp = null;
	/**
	 * Start of the chosen day. onCreate sets it to today, the date dialog replaces it, and the
	 * search takes both day bounds from it.
	 */
	Date datePick = null;   
	/**
	 * Seeds the date picker each time the dialog opens and keeps the last picked day, so reopening
	 * shows the previous choice.
	 */
	Calendar selectedCalendarDate = Calendar.getInstance();
    ImageButton ibtnDate = null;
	ImageButton ibtnArticul = null;
	ImageButton ibtnTth1 = null;
	ImageButton ibtnTth2 = null;
	Button btnSearch = null;
	Button btnShow = null;
	
    boolean isNew = false;
	/**
	 * A fresh instance starts at true, so the block at the end of onCreate sets today as the date
	 * on each creation.
	 */
	boolean mFirstRun = true;
	
	ProductData oq = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_back);
		
		icon = (ImageButton)findViewById(R.id.ibIcon);
		icon.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		TopRightMenuHelper.buildCheckBackMenu(this, findViewById(R.id.ibSettings));
		

		etSum = (EditText)findViewById(R.id.etSum);
		etSum.setFilters(new InputFilter[] 
	    		{ new DecimalDigitsInputFilter(20,2) });
		
		// Re-runs ValidateData after every edit, so the search button tracks whether the sum field
		// is empty.
		etSum.addTextChangedListener(new TextWatcher() {
			  public void onTextChanged(CharSequence s, int start,
			      int before, int count)
			    {
			    }
			  public void beforeTextChanged(CharSequence s, int start, int count,
			      int after)
			   {
			   }
			   public void afterTextChanged(Editable s)
			   {
				   ValidateData();
			   }
		});		
		
		tvDate = (TextView)findViewById(R.id.tvDate);
	    tvArticul = (TextView)findViewById(R.id.tvArticul);
	    tvTth1 = (TextView)findViewById(R.id.tvTth1);
	    tvTth2 = (TextView)findViewById(R.id.tvTth2);
	    tvType = (TextView)findViewById(R.id.tvType);
		ibtnDate = (ImageButton)findViewById(R.id.ibtnPickDate);
		ibtnArticul = (ImageButton)findViewById(R.id.ibtnArticul);
		ibtnTth1 = (ImageButton)findViewById(R.id.ibtnTth1);
		ibtnTth2 = (ImageButton)findViewById(R.id.ibtnTth2);
		// The search button is the view with id btnShow.
		btnSearch = (Button)findViewById(R.id.btnShow);
		
		
		
		// Ids 1 and 2 are the values the click handler below compares with ID_SETTING and
		// ID_REPORT.
		ActionItem fizItem = new ActionItem(1,getString(R.string.check_back_activity_cash), null);
		ActionItem yurItem = new ActionItem(2,getString(R.string.check_back_activity_cart), null);
		
		final QuickActionDropMenu quickAction = new QuickActionDropMenu(this, 1);
		
		// Converts the pixel dimension back to dp. For example, 27 px at density 1.5 gives 18.0,
		// and the int cast drops any fraction, so 27.9 px would also give 18.
		float dpi = getResources().getDimension(R.dimen.CheckBackTextSize)/getResources().getDisplayMetrics().density;
		int sizee = (int)dpi;
		quickAction.setTextSize(sizee);
	
		quickAction.addActionItem(fizItem);
		quickAction.addActionItem(yurItem);
		quickAction.setOnActionItemClickListener(new QuickActionDropMenu.OnActionItemClickListener() 
		{			
				@Override
				public void onItemClick(QuickActionDropMenu source, int pos, int actionId) 
				{				
					// actionId 1 sets the cash string and 2 the cart string; any other id leaves
					// tvType unchanged.
					switch (actionId) 
					{
						case ID_SETTING:
							tvType.setText(getString(R.string.check_back_activity_cash));
							break;
						case ID_REPORT:
							tvType.setText(getString(R.string.check_back_activity_cart));
							break;
		
						default:
							break;
					}
				}
		});	
					
	
		ibtnDate.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				ShowDateDialog();
			}
		});
		
		
		tvType.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				quickAction.show(v);
			}
		});
		
		Button.OnClickListener pickProduct = new Button.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(CheckBackActivity.this, ProductActivity.class);
				intent.putExtra("request_tovar", true);
				intent.putExtra("request_tovar_activity", 5);
				// Request code 0, 1 or 2 depends on which of the three buttons was tapped;
				// onActivityResult treats all three codes the same way.
				startActivityForResult(intent, v == ibtnArticul ? 0 : (v == ibtnTth1 ? 1 : 2));
			}
		};
		ibtnArticul.setOnClickListener(pickProduct);
		ibtnTth1.setOnClickListener(pickProduct);
		ibtnTth2.setOnClickListener(pickProduct);
		
		
		
		btnSearch.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{	
				checkLogDataList = new ArrayList<CheckLogData>();
				DatabaseConnectorCheckLog dct = new DatabaseConnectorCheckLog();
				
				// Dividing and multiplying by 1000 drops the milliseconds from both bounds, so
				// 1700000000123 becomes 1700000000000 and the query works on whole seconds.
				long date = Utils.getDateBeginDay(datePick).getTime() / 1000 * 1000;
				long dateEndDay = Utils.getDateEndDay(datePick).getTime() / 1000 * 1000;
				
				// The sum goes to the query as the raw text of the field. It is never empty here,
				// because ValidateData keeps the button disabled while the field is empty.
				checkLogDataList = dct.getBetweenDateWithSumma(date, dateEndDay, etSum.getText().toString());
				
				// CalculateSum runs on the found list before LoadingBackProduct passes it on, so
				// whatever it sets on the entries travels with them.
				CheckLogData.CalculateSum(CheckBackActivity.this,checkLogDataList);

			
				LoadingBackProduct();
				
			}
		});
		
		ValidateData();
		
		if (mFirstRun)
        {
        	mFirstRun = false;
            	datePick = Utils.getDateBeginDay(Utils.currentDate());
            	tvDate.setText(Utils.toDate(datePick));
        }
		
	}
	

	
	/**
	 * Opens a wrap-content dialog with a DatePicker seeded from selectedCalendarDate. On Select it
	 * stores the picked day in that calendar, turns it into datePick at the start of the day and
	 * shows it in tvDate.
	 */
	private void ShowDateDialog()
	{
		final Dialog dialog = new Dialog(this,R.style.cust_dialog);
		dialog.setContentView(R.layout.datepicktask);
		dialog.setTitle("Выберите дату:");	
		dialog.setCanceledOnTouchOutside(true);
		
		dp = (DatePicker) dialog.findViewById(R.id.datePicker1);  
		
		dp.init(selectedCalendarDate.get(Calendar.YEAR), selectedCalendarDate.get(Calendar.MONTH),
				selectedCalendarDate.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener(){
					public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth)
					{
					}
			});

		
		Button btnSelect = (Button) dialog.findViewById(R.id.btnSelect); 
		btnSelect.setOnClickListener(new Button.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Clears focus so that a value still being typed into the picker is taken before
				// it is read.
				dp.clearFocus();
				selectedCalendarDate.set(dp.getYear(), dp.getMonth(), dp.getDayOfMonth());
				
				// DatePicker months count from 0, hence the +1; month index 0 becomes "1", which
				// the yyyy-MM-dd pattern still parses.
				String dateTemp =  String.valueOf(dp.getYear()) + "-" + String.valueOf((dp.getMonth()+1)) + "-" + String.valueOf(dp.getDayOfMonth());
				
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");		
				
				// parse string to java.util.Date
		        try 
		        {
					datePick = Utils.getDateBeginDay(format.parse(dateTemp));
				} 
		        catch (ParseException e) 
		        {
					// On a parse failure datePick keeps its previous value, and tvDate shows that
					// value again.
					e.printStackTrace();
				}
	            tvDate.setText(Utils.toDate(datePick));
			
				dialog.dismiss();
			}
		});
		
		// The wrap-content size is applied after show(), once the dialog window is set up, so it
		// replaces the window's default size.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		
		dialog.show();
		dialog.getWindow().setAttributes(lp);
	}
	
	/**
	 * Opens the results screen only when the search found at least one check; otherwise it shows
	 * the not-found toast and stays on this screen.
	 */
	private void LoadingBackProduct()
	{					
		if (checkLogDataList.size() == 0)
		{
			Toast.makeText(this,getString(R.string.check_back_activity_check_not_found), Toast.LENGTH_SHORT).show();
		}
		else
		{
			Intent i = new Intent(this,CheckBackSearchResultsActivity.class);
	          // An ArrayList goes as a Serializable extra, so its CheckLogData entries must be
	          // serializable as well.
	          i.putExtra("checkLogDataList",checkLogDataList);
			startActivity(i);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
	    // All three request codes run the same steps: the picked product_code is parsed as a long,
	    // that product is read, and its article and two tth values overwrite the three text
	    // fields. A result other than RESULT_OK changes nothing.
	    if (requestCode == 0)
	    {
		    if(resultCode == RESULT_OK)
		    {
		      String product_code = intent.getStringExtra("product_code");
		      DatabaseConnectorProduct dct = new DatabaseConnectorProduct();
		      // product_code must be a numeric string, or Long.valueOf throws
		      // NumberFormatException.
		      Cursor c = dct.getOneproduct(Long.valueOf(product_code));
		      c.moveToFirst();
		      
		      tvArticul.setText(c.getString(c.getColumnIndexOrThrow("product_article")));
		      tvTth1.setText(c.getString(c.getColumnIndexOrThrow("product_tthone")));
		      tvTth2.setText(c.getString(c.getColumnIndexOrThrow("product_tthtwo")));
		      
		      c.close();
		    }
	    }
	    else if (requestCode == 1)
	    {
		    if(resultCode == RESULT_OK)
		    {
		      String product_code = intent.getStringExtra("product_code");
		      DatabaseConnectorProduct dct = new DatabaseConnectorProduct();
		      Cursor c = dct.getOneproduct(Long.valueOf(product_code));
		      c.moveToFirst();
		      
		      tvArticul.setText(c.getString(c.getColumnIndexOrThrow("product_article")));
		      tvTth1.setText(c.getString(c.getColumnIndexOrThrow("product_tthone")));
		      tvTth2.setText(c.getString(c.getColumnIndexOrThrow("product_tthtwo")));
		      
		      c.close();
		    }
	    }
	    else if (requestCode == 2)
	    {
		    if(resultCode == RESULT_OK)
		    {
		      String product_code = intent.getStringExtra("product_code");
		      DatabaseConnectorProduct dct = new DatabaseConnectorProduct();
		      Cursor c = dct.getOneproduct(Long.valueOf(product_code));
		      c.moveToFirst();
		      
		      tvArticul.setText(c.getString(c.getColumnIndexOrThrow("product_article")));
		      tvTth1.setText(c.getString(c.getColumnIndexOrThrow("product_tthone")));
		      tvTth2.setText(c.getString(c.getColumnIndexOrThrow("product_tthtwo")));
		      
		      c.close();
		    }
	    }
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Same guard as the other screens: the static context and db are filled in again whenever
		// a resume finds them null.
		if (DBHelper.ctx == null)
			DBHelper.ctx = getApplicationContext();
		
		if (DBHelper.Instance().db == null)
		{
			DBHelper.Instance().SetDB();
		}
	}
	
	/**
	 * Non-empty sum text enables the search and shows the normal background; empty text disables
	 * it and shows the et_need background. Called once in onCreate and after each edit.
	 */
	private void ValidateData()
	{
		if (etSum.getText().toString().length() >0)
		{
			btnSearch.setEnabled(true);
			etSum.setBackgroundResource(R.drawable.et_selector);
		}
		else
		{
			btnSearch.setEnabled(false);
			etSum.setBackgroundResource(R.drawable.et_need);
		}
	}
	
    /**
     * ID_SETTING (1) and ID_REPORT (2) match the ids given to the cash and cart menu items.
     */
    private static final int ID_SETTING = 1;
    private static final int ID_EXIT = 2;
    private static final int ID_REPORT = 2;
}
