/*
 * Edits one document of product rows. Its header (date, contragent, sklad, comment) sits on the
 * first tab, and its rows, held in prihodTovaraList, sit on the second. Rows come from the product
 * picker, the camera scanner, a saved Bluetooth scanner whose barcodes reach the setUI handler, or
 * a new-product form, and every change rebuilds the PrihodTovarAdapter and reapplies rights. One
 * loader, id 0, runs the work that TAG names: reading the Bluetooth stream, the header or the
 * stored rows. Saving replaces all stored rows and writes the header; the conduct button also
 * records sale prices and adds counts to product_left.
 */
package com.norriria.mobilecommerce.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.norriria.mobilecommerce.BT.BThelper;
import com.norriria.mobilecommerce.BT.IBluetoothServiceEventReceiver;
import com.norriria.mobilecommerce.ContraActivity;
import com.norriria.mobilecommerce.ProductActivity;
import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.SkladActivity;
import com.norriria.mobilecommerce.adapters.PrihodTovarAdapter;
import com.norriria.mobilecommerce.data.ContragentData;
import com.norriria.mobilecommerce.data.PrihodData;
import com.norriria.mobilecommerce.data.PrihodTovarData;
import com.norriria.mobilecommerce.data.ProductData;
import com.norriria.mobilecommerce.data.SkladData;
import com.norriria.mobilecommerce.db.DatabaseConnectorContra;
import com.norriria.mobilecommerce.db.DatabaseConnectorFeature;
import com.norriria.mobilecommerce.db.DatabaseConnectorPrices;
import com.norriria.mobilecommerce.db.DatabaseConnectorPrihod;
import com.norriria.mobilecommerce.db.DatabaseConnectorPrihodTovar;
import com.norriria.mobilecommerce.db.DatabaseConnectorProduct;
import com.norriria.mobilecommerce.db.DatabaseConnectorSklad;
import com.norriria.mobilecommerce.helper.ActionItem;
import com.norriria.mobilecommerce.helper.DecimalDigitsInputFilter;
import com.norriria.mobilecommerce.helper.ExcelHelper;
import com.norriria.mobilecommerce.helper.QuickActionDropMenu;
import com.norriria.mobilecommerce.helper.TopRightMenuHelper;
import com.norriria.mobilecommerce.helper.UserHelper;
import com.norriria.mobilecommerce.helper.Utils;
import com.google.zxing.client.android.CaptureActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.collections.comparators.ComparatorChain;
import org.joda.time.DateTime;

/**
 * The fragment is both the callback for its own loader, id 0, and the touch listener for the four
 * column headers. As a result, onLoadFinished drives the TAG chain and onTouch receives events
 * from rlName, rlCount, rlPrice and rlSumma.
 */
public class PrihodTovaraFragment extends Fragment implements android.support.v4.app.LoaderManager.LoaderCallbacks<Void>, OnTouchListener {
	
		/**
		 * Found in the activity layout by setupTabHost and given two tabs in onActivityCreated.
		 * Each tab's label text also serves as its tag, which onTabChanged compares.
		 */
		private TabHost mTabHost;
		ImageButton icon=null;
		ImageButton ibExcel=null;
		ProgressBar pbL=null;
		/**
		 * Holds the label string of the tab to select, not an index. It is empty until
		 * onActivityCreated sets it, and it is compared with getString results to choose tab 0 or
		 * 1 at the end of onActivityCreated.
		 */
		private String currentTab="";
		   
		TextView tvDate=null; 
		TextView tvContra=null;
		TextView tvSklad=null;
		EditText etComent=null;
		ImageButton ibtnAddContragent=null;
		ImageButton ibtnAddSklad=null;
		RelativeLayout btnAddFromDirectory=null;
		RelativeLayout btnAddFromScanner=null;
		RelativeLayout btnDeleteAll=null;
		
		ImageView sortNameImage=null;
		ImageView sortCountImage=null;
		ImageView sortPriceImage=null;
		ImageView sortSummaImage=null;
		
		RelativeLayout header = null;
		RelativeLayout rlName = null;
		RelativeLayout rlCount = null;
		RelativeLayout rlPrice = null;
		RelativeLayout rlSumma = null;

		View dividerLinePrice = null;
		View dividerLineSumma = null;
		
		/**
		 * Holds the ID_*_HEADER value of the header that is currently pressed, or -1. It is set on
		 * ACTION_DOWN only when it is -1 and is reset on any header's ACTION_UP. A second header
		 * pressed while the first is still held therefore finds it set and sorts by two columns.
		 */
		private int currentPressedHeaderId = -1;
		
		/**
		 * Flips on every single-column sort so that the next press reverses the direction. All
		 * four headers share it, so pressing a different header continues from the last state
		 * rather than starting fresh.
		 */
		private boolean sort1lvlState = false;
		/**
		 * Flips on every two-column sort. Like the single-level flag, it is shared by all header
		 * pairs.
		 */
		private boolean sort2lvlState = false;
		
		/**
		 * The in-memory rows and the only copy of unsaved edits. It is null until
		 * onActivityCreated assigns it. A CHECK load replaces it with a new list object instead of
		 * clearing it.
		 */
		ArrayList<PrihodTovarData> prihodTovaraList=null;
		ListView lv=null;
		/**
		 * Never notified of changes. Every edit builds a new adapter over prihodTovaraList and
		 * sets it on lv, after which doChangesAccordingToRights pushes the rights flag into it.
		 */
		PrihodTovarAdapter sa=null;
	
		Button addSavePrihod=null;
		Button addPrihod=null;
		Button btnAdd=null;
		
		/**
		 * Fields of the new-product form opened by ShowAddContragentDialog; ValidateData reads
		 * them and the shared watcher tw calls it.
		 */
		EditText etName=null;
		TextView etUnit=null;
		EditText etArticle=null;
		EditText etCode=null;
		EditText etPrimalPrice=null;
		EditText etTth2=null;
		EditText etTth1=null;
		EditText etERDPOY=null;
		
		/**
		 * Views of the count dialog that follows creating a new product. They are separate from
		 * the row-dialog fields so that ValidateDataProductNew and ValidateDataProduct do not act
		 * on each other's views.
		 */
		TextView tvNameInAdd=null;
		TextView tvCodeInAdd=null;
		TextView tvUnitInAdd=null;
		TextView tvCountInAdd=null;
		TextView tvPriceInAdd=null;
		TextView tvPriceSaleInAdd=null;
		Button btnInAdd=null;
		
	/**
	 * Rebound every time a row dialog opens. ValidateDataProduct, the twet watchers and the save
	 * and restore methods therefore always act on the views of the most recent dialog.
	 */
	RelativeLayout btnScan=null;
	TextView tvCode=null;
	TextView tvName=null;
	TextView tvUnit=null;
	EditText etCount=null;
	EditText etPrice=null;
	EditText etPriceSale=null;
	Button btnAddTovar=null;
	LinearLayout llPrice=null;
	
	/**
	 * Tells the scanner result (request 4) which dialog to rebuild. When false it rebuilds the add
	 * dialog; when true it rebuilds the edit dialog. The cancel buttons and the new-product form
	 * reset it to false.
	 */
	private boolean isPrihodTovarEdit = false;
	
	/**
	 * Copies of the row dialog's text, taken just before that dialog is dismissed to start the
	 * camera scanner, and written back into the rebuilt dialog when the scan returns.
	 */
	private String beforeGettingBarcodeName="";
	private String beforeGettingBarcodeUnit="";
	private String beforeGettingBarcodeCount="";
	private String beforeGettingBarcodePriceZakup="";
	private String beforeGettingBarcodeSalePrice="";
	/**
	 * Product id of the row being added or edited. ShowAddTovarDialogAfterScan takes no argument
	 * and reads the product from here.
	 */
	private String tempTovarId = "";
	/**
	 * List index of the row being edited, set by ShowEditTovatDialog and used by
	 * ShowEditTovarDialogAfterScan. It stays -1 until an edit dialog has opened.
	 */
	private int tempTovarPosition = -1;
	
	DatePicker dp=null;
	TimePicker tp=null;
	/**
	 * The document date. It is set to now for a new document, from the stored header by a LOAD
	 * run, and from the date dialog. New rows copy it, and the header is saved with it truncated
	 * to whole seconds.
	 */
	Date datePick=null;
	/**
	 * Seeds the date and time pickers. It starts at the moment the fragment is built and changes
	 * only when the date dialog's select button is pressed, not when a LOAD run reads a stored
	 * date.
	 */
	Calendar selectedCalendarDate=Calendar.getInstance();
	ImageButton ibtnDate=null;
	
	/**
	 * Chosen contragent. Its Id must be non-null and non-zero for the conduct button to save.
	 */
	ContragentData cd=null;
	/**
	 * Chosen sklad. The conduct button refuses to save while it is null.
	 */
	SkladData sd=null;
	/**
	 * Product shown in the current row dialog. It is filled from the database by the add and edit
	 * dialogs, and by the new-product form after its insert. ShowEditTovarDialogAfterScan reads
	 * its Unit without loading it again.
	 */
	ProductData oq=null;
	/**
	 * Header data. For a new document it is built in memory; otherwise a LOAD run fills it. Every
	 * stored row takes its date from pd.Date.
	 */
	PrihodData pd=null;
	
	/**
	 * The one help or status toast kept at a time. Each new message cancels the previous one so
	 * that messages do not queue up behind each other.
	 */
	Toast helpToast = null;
	
	/**
	 * Document id taken from the "new_prihod_id" extra. A new document reads it as an int and an
	 * existing one parses it from a String. When it is -1, the save paths use the "prihod_id" int
	 * extra instead.
	 */
	int newId=-1;
	int newPrihod=-1;
	
	/**
	 * Drives what the next loader run does, so it must be set before restartLoading(). "CONNECT"
	 * opens the saved Bluetooth scanner and reads barcodes until the stream ends, then switches to
	 * "CHECK". "LOAD" reads the document header; onLoadFinished then switches to "CHECK", or to
	 * "" while rows have unsaved changes, and restarts. "CHECK" rebuilds the row list from the
	 * database, and onLoadFinished then clears
	 * TAG to "". Any other value only hides the progress bar.
	 */
	private String TAG="Test";
	
	/**
	 * Stays true only for a new document's first onActivityCreated. The edit path and the
	 * Bluetooth block both clear it. Because setRetainInstance keeps this instance, the fields
	 * survive activity recreation and the scanner connect runs once.
	 */
	boolean mFirstRun = true;
	/**
	 * Marks unsaved changes. onBackPressed then asks before leaving, and onLoadFinished skips
	 * reloading rows from the database after a LOAD run.
	 */
	boolean isEdit=false;
	/**
	 * Read from the "new_prihod" extra. It decides whether saving inserts a new header or updates
	 * the stored one.
	 */
	boolean isNew=false;
	/**
	 * Cleared when a loader run starts and set when one finishes. onTouch ignores header presses
	 * while it is false, so rows are not sorted while a background run may be replacing the list.
	 */
	boolean isPrihodProductsLoaded = false;

	boolean scanRunning = false;

	private final Handler mHandler = new Handler();
		
		  /**
		   * The last barcode text received. setUI overwrites it from each message it handles.
		   */
		  String resultSetConst="";
		  /**
		   * The received barcode with X, carriage return and line feed removed. It is compared
		   * with each row's Barcode.
		   */
		  String product_code="";
		   
		   // Handles a barcode received from the Bluetooth scanner
		   private Handler setUI = new Handler(){
		       // Handles one barcode from the Bluetooth scanner. It runs on the thread that
		       // created the fragment, so it may touch the list and views. The barcode arrives in
		       // the message and is kept in resultSetConst.
		       @Override
		       public void dispatchMessage(Message msg) {
		          // Calls the superclass first. The barcode work below runs after that on the
		          // handler's thread, which is the thread that created the fragment.
		          super.dispatchMessage(msg);
		          resultSetConst = (String) msg.obj;
		          
		          DatabaseConnectorProduct dcp=new DatabaseConnectorProduct();
		          // Every X and every line-end character is removed, not only those at the ends.
		          // Example: "X123\r\n" becomes "123". The same cleaned text is used for the
		          // product lookup.
		          product_code=resultSetConst.replace("X", "").replace("\r", "").replace("\n", "");
		          Cursor c= dcp.getProductWhere( resultSetConst.replace("X", "").replace("\r", "").replace("\n", ""));
		          // Any row returned counts as a match. Only the first row's columns are read.
		          if (c.getCount()>0) {
			          c.moveToFirst();  
			          // Marks the document as changed before any list change, so leaving asks to
			          // save even after a single scan.
			          isEdit = true;
			            
			            	if (!prihodTovaraList.isEmpty()){
			            		
			            		// Becomes true when some row already carries this barcode. In that
			            		// case no row is added here and only the count loop below applies.
			            		boolean checkNew = false;
			            		for (int i=0;i<prihodTovaraList.size();i++)
			            		{
			            			if (prihodTovaraList.get(i).Barcode.equals(product_code)) checkNew = true;
			            		}
			            		
			            		if(!checkNew) 
			            		{
				            		// A local that shadows the oq field; the field is left
				            		// untouched by scans.
				            		ProductData oq=new ProductData();
					            	  oq.Id=c.getString(c.getColumnIndexOrThrow("_id"));
					            	  oq.Code=c.getString(c.getColumnIndexOrThrow("product_code"));
					            	  oq.Name=c.getString(c.getColumnIndexOrThrow("product_name"));
					            	  oq.Unit=c.getString(c.getColumnIndexOrThrow("product_unit"));
					            	  oq.SalePrice=Double.valueOf(c.getString(c.getColumnIndexOrThrow("product_primal_price")));
				            		
				            		// Appended with Count 0 and purchase price 0. The loop below
				            		// finds this row by its barcode and raises it to 1. Example:
				            		// the first scan of "123" into a list holding other rows adds
				            		// it at 0 and ends at 1. The sale price is taken from
				            		// product_primal_price.
				            		prihodTovaraList.add(new PrihodTovarData(oq.Id, String.valueOf(newId), 0,oq.Unit, 0, oq.SalePrice, new DateTime(datePick.getTime()), oq.Code, oq.Name));
				    			
				    				if (helpToast!=null) helpToast.cancel();
				    				helpToast=Toast.makeText(getActivity(), getString(R.string.product)+" "+c.getString(c.getColumnIndexOrThrow("product_name"))+" "+product_code+" "+getString(R.string.added),Toast.LENGTH_LONG);
				    				 helpToast.setGravity(Gravity.BOTTOM, 25, 100); 
				    				 helpToast.show();
				                 
				    				sa=new PrihodTovarAdapter(getActivity(), prihodTovaraList);
				    				header.setVisibility(View.VISIBLE);
				    				doChangesAccordingToRights();
					            	lv.setAdapter(sa);
			            		}
			            	
				            // Every row whose barcode matches gains one unit and has recountSums
				            // called. If two rows share the barcode, each of them is raised.
				            for (int i=0;i<prihodTovaraList.size();i++)
				            {
				            	if (prihodTovaraList.get(i).Barcode.equals(product_code))
				            	{          
				            		prihodTovaraList.get(i).Count+=1;
				            		prihodTovaraList.get(i).recountSums();
				            		if (helpToast!=null) helpToast.cancel();
				            		helpToast=Toast.makeText(getActivity(), getString(R.string.product)+" "+c.getString(c.getColumnIndexOrThrow("product_name"))+" "+product_code+" "+getString(R.string.added),Toast.LENGTH_LONG);
				    				 helpToast.setGravity(Gravity.BOTTOM, 25, 100); 
				    				 helpToast.show();
				            	}
				            }
				            
				            // Rebuilt after every scan, whether a row was added or only counted
				            // up.
				            sa=new PrihodTovarAdapter(getActivity(), prihodTovaraList);
				            doChangesAccordingToRights();
				        	lv.setAdapter(sa);
	
			            	// Returns here so that the empty-list code below, which adds a row
			            	// with Count 1, does not also run for the same scan.
			            	c.close();
			            	return;
			            }
			            // Reached only when the list is empty. The first scanned product is added
			            // with Count 1, as one scan counts one unit.
			            ProductData oq=new ProductData();
		            	  oq.Id=c.getString(c.getColumnIndexOrThrow("_id"));
		            	  oq.Code=c.getString(c.getColumnIndexOrThrow("product_code"));
		            	  oq.Name=c.getString(c.getColumnIndexOrThrow("product_name"));
		            	  oq.Unit=c.getString(c.getColumnIndexOrThrow("product_unit"));
		            	  oq.SalePrice=Double.valueOf(c.getString(c.getColumnIndexOrThrow("product_primal_price")));
	            		
	            		prihodTovaraList.add(new PrihodTovarData(oq.Id, String.valueOf(newId), 1,oq.Unit, 0, oq.SalePrice, new DateTime(datePick.getTime()), oq.Code, oq.Name));
    			
	    				if (helpToast!=null) helpToast.cancel();
	    				helpToast=Toast.makeText(getActivity(), getString(R.string.product)+" "+c.getString(c.getColumnIndexOrThrow("product_name"))+" "+product_code+" "+getString(R.string.added),Toast.LENGTH_LONG);
	    				 helpToast.setGravity(Gravity.BOTTOM, 25, 100); 
	    				 helpToast.show();
	                 
	    				sa=new PrihodTovarAdapter(getActivity(), prihodTovaraList);
	    				// The header row is hidden while the list is empty, so the first row must
	    				// show it.
	    				header.setVisibility(View.VISIBLE);
	    				doChangesAccordingToRights();
		            	lv.setAdapter(sa);
		            	c.close();
	            }
	            else
	            {
	            	// Product not found. The toast shows the raw received text, X and line ends
	            	// included, followed by the not-found message.
	            	c.close();
	            	if (helpToast!=null) helpToast.cancel();
	            	helpToast=Toast.makeText(getActivity(), resultSetConst+": "+getString(R.string.crete_check_fragment_product_not_found),Toast.LENGTH_LONG);					
	 				 helpToast.setGravity(Gravity.BOTTOM, 25, 100); 
	 				 helpToast.show(); 
	            	}
	            
		       }   
		       
		   };
		   
//BT CODE
		   
		   private static BluetoothAdapter btAdapter;
		   private static final IntentFilter broadcastIntentFilter = new IntentFilter();
		   private static final Handler eventReceiverHandler = new Handler();
		   
		   /**
		    * Service UUID passed to createRfcommSocketToServiceRecord in connectToDevice.
		    */
		   private static final UUID uuidSpp = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
		   
		   /**
		    * Static, so it is shared by every instance. Once set, later initialize calls return
		    * true without looking up the adapter again.
		    */
		   private static boolean initialized;
		   /**
		    * Receives the application context rather than the activity, so this static field holds
		    * no reference to a particular activity.
		    */
		   private static Context applicationContext;

		   private static BroadcastReceiver broadcastReceiver;
		   private static IBluetoothServiceEventReceiver eventReceiver;
		   /**
		    * Static connection state shared by all instances. connectToDevice fills these fields,
		    * and disconnect closes them and sets them to null.
		    */
		   private static BluetoothDevice connectedDevice;
		   private static BluetoothSocket connectedSocket;
		   private static BufferedInputStream inputStream;
		   private static BufferedOutputStream outputStream;

		   /**
		    * Called from onActivityCreated. It stores the context and the default adapter only on
		    * the first successful call. On a device without Bluetooth it returns false and leaves
		    * initialized false, so the next call looks again.
		    */
		   public static synchronized boolean initialize(Context applicationContext,
	           final IBluetoothServiceEventReceiver eventReceiver) {
		   
		   if(!initialized) {
		      PrihodTovaraFragment.applicationContext = applicationContext;
		      PrihodTovaraFragment.btAdapter = BluetoothAdapter.getDefaultAdapter();

		      if(PrihodTovaraFragment.btAdapter == null)
		    	  return false;
		      else
		    	  initialized = true;
		   }
		   return true;
		   }
		   
		   private void BluetoothService(){
		   }
		   
//END BT CODE
	
	@Override
	public void onResume() {
		// Rebuilds the adapter whenever rows exist, so the rights-based price and sum columns are
		// set again after returning from another activity. It relies on onActivityCreated, which
		// runs earlier in the lifecycle, having assigned the list.
		super.onResume();
		Log.v("TEST","onResume()");

		if (!prihodTovaraList.isEmpty())
		{	
			sa=new PrihodTovarAdapter(getActivity(), prihodTovaraList);
			doChangesAccordingToRights();
			lv.setAdapter(sa);
		}
		

	}

	

	/**
	 * The content factory returns the view passed in, so each tab shows a view that already exists
	 * in the activity layout rather than creating one. The tag is the visible label text.
	 */
	private void setupTab(final View view, final String tag) {
		View tabview = createTabView(mTabHost.getContext(), tag);
		TabSpec setContent = mTabHost.newTabSpec(tag).setIndicator(tabview)
				.setContent(new TabContentFactory() {
					public View createTabContent(String tag) {
						return view;
					}
				});
		mTabHost.addTab(setContent);
	}

	/**
	 * Inflates tabs_bg once per tab and writes the label into its tabsText view. The view is not
	 * attached to a parent here; the TabHost attaches it as the indicator.
	 */
	private static View createTabView(final Context context, final String text) {
		View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		tv.setText(text);
		return view;
	}

	/**
	 * The TabHost is looked up in the activity, not in a fragment layout. setup() must run before
	 * addTab for a TabHost that is not hosted by a TabActivity.
	 */
	private void setupTabHost() {
		mTabHost = (TabHost)getActivity().findViewById(android.R.id.tabhost);
		mTabHost.setup();
	}
	
	/**
	 * Returns true when there are no unsaved changes, so the caller may go back. Otherwise it
	 * shows a dialog and returns false. Yes calls addSavePrihod, which finishes the activity only
	 * when rows exist and otherwise shows a toast. No finishes without saving. Dismissing the
	 * dialog keeps the activity open.
	 */
	public boolean onBackPressed(){
		if (isEdit)
	    {
			AlertDialog.Builder alertDialog=new AlertDialog.Builder(getActivity()); 
	        alertDialog.setTitle(getString(R.string.contra_fragment_save_changes)); 
	        alertDialog.setIcon(R.drawable.delete); 
	        alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() { 
	         
	        	@Override
				public void onClick(DialogInterface dialog, int which) {
			        addSavePrihod();
	         		
	         	 }    
	          }); 
	        
	        alertDialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() { 
	            @Override
				public void onClick(DialogInterface dialog, int which) {
	            	getActivity().finish();//When no to save changes
	             } 
	          });
	       
	       AlertDialog ad=alertDialog.create();
		   	ad.show();
		   	return false;
	
	    }
		else
		{
			return true;
		}
	}

	
	  @Override
		public void onActivityCreated(Bundle savedInstanceState) {
		   super.onActivityCreated(savedInstanceState);
		   
		   // Keeps this instance, with its rows, flags and selections, across activity recreation.
		   // mFirstRun and the cd and sd name restore below depend on it.
		   setRetainInstance(true);
		   Log.v("TEST","onActivityCreated()");
		   
		   // The return value is not checked. connectToDevice later uses the stored adapter
		   // directly.
		   initialize(getActivity().getApplicationContext(), eventReceiver);
			   
		   // Hidden at start. startLoading and restartLoading show it, and onLoadFinished hides it
		   // at the end of a chain.
		   pbL=(ProgressBar)getActivity().findViewById(R.id.pbLoading);
		   pbL.setVisibility(View.GONE);
		   
		    setupTabHost();
			// Tab order matters: tab 0 is the information tab and tab 1 is the goods list. The
			// setCurrentTab calls below rely on this order.
			mTabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);
			setupTab(getActivity().findViewById(R.id.tab1), getString(R.string.information));
			setupTab(getActivity().findViewById(R.id.tab2), getString(R.string.list_dir_activity_goods));
			
			tvDate=(TextView)getActivity().findViewById(R.id.tvDate);
			tvContra=(TextView)getActivity().findViewById(R.id.et_contra_name_short);
			tvSklad=(TextView)getActivity().findViewById(R.id.et_sklad);
			etComent=(EditText)getActivity().findViewById(R.id.et_comment);
			ibtnAddContragent=(ImageButton)getActivity().findViewById(R.id.ibtn_contra_name_short);
			ibtnAddSklad=(ImageButton)getActivity().findViewById(R.id.ibtn_sklad);
			addPrihod=(Button)getActivity().findViewById(R.id.btnShow);
			addSavePrihod=(Button)getActivity().findViewById(R.id.btnShowTemp);
			 
			icon=(ImageButton)getActivity().findViewById(R.id.ibIcon);
			
			 icon.setOnClickListener(new OnClickListener() {
		            @Override
		            public void onClick(final View v) {
		            	getActivity().finish();
		            }
		        });
			
			 // The top-right menu is built entirely by the helper from the settings button view.
			 TopRightMenuHelper.buildPrihodTovarMenu(getActivity(), getActivity().findViewById(R.id.ibSettings));

			
			ibExcel=(ImageButton)getActivity().findViewById(R.id.ibExcel);
			// Exports the current in-memory rows, including unsaved ones. The admin and
			// purchase-price flags are passed so that the file can follow the same rights as the
			// screen. An export that fails or an empty list each shows its own toast.
			ibExcel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					
					if (prihodTovaraList.size()>0)
					{
						if(!ExcelHelper.savePrihodLogSingleFile(getActivity(), prihodTovaraList, UserHelper.isAdmin(getActivity()), Utils.isPurchasePriceProhibited(getActivity())))
						{
							Toast toast6=Toast.makeText(getActivity(), getString(R.string.error_save), Toast.LENGTH_LONG);
			        		toast6.setGravity(Gravity.BOTTOM, 25, 100);
			        		toast6.show();
						}
					}
					else
					{
						Toast toast6=Toast.makeText(getActivity(), getString(R.string.table_is_empty), Toast.LENGTH_LONG);
		        		toast6.setGravity(Gravity.BOTTOM, 25, 100);
		        		toast6.show();
					}
				}
			});

			sortNameImage = (ImageView)getActivity().findViewById(R.id.sortNameImage);
			sortCountImage = (ImageView)getActivity().findViewById(R.id.sortCountImage);
			sortPriceImage = (ImageView)getActivity().findViewById(R.id.sortPriceImage);
			sortSummaImage = (ImageView)getActivity().findViewById(R.id.sortSummaImage);
			
			header = (RelativeLayout)getActivity().findViewById(R.id.header);
			rlName = (RelativeLayout)getActivity().findViewById(R.id.rlName);
			rlCount = (RelativeLayout)getActivity().findViewById(R.id.rlCount);
			rlPrice = (RelativeLayout)getActivity().findViewById(R.id.rlPrice);
			rlSumma = (RelativeLayout)getActivity().findViewById(R.id.rlSumma);

			dividerLinePrice = (View)getActivity().findViewById(R.id.dividerLinePrice);
			dividerLineSumma = (View)getActivity().findViewById(R.id.dividerLineSumma);

			// Runs before any adapter exists. It shows or hides only the header columns;
			// doChangesAccordingToRights cannot be used yet because it calls sa.
			applyHeadersVisibilityAccordingToRights();
			
			// All four headers share one listener, onTouch, which tells them apart by view id.
			rlName.setOnTouchListener(this);
			rlCount.setOnTouchListener(this);
			rlPrice.setOnTouchListener(this);
			rlSumma.setOnTouchListener(this);
			
			
			// On a retained instance whose views are recreated, cd and sd still hold the earlier
			// choices, so their names are written into the new views.
			if (cd!=null) tvContra.setText(cd.Name);
			if (sd!=null) tvSklad.setText(sd.Name);
			
			// Conducts the document. Checks run in this order: the list is not empty, a contragent
			// with a non-zero Id is chosen, a sklad is chosen. Only then does saving start: rows
			// are replaced, price history and product prices are written, the header is flagged
			// "true", and product_left is raised.
			addPrihod.setOnClickListener(new OnClickListener() {
				@Override
			public void onClick(final View v) {
					if (prihodTovaraList.size()==0)
					{
						Toast toast1=Toast.makeText(getActivity(), getString(R.string.you_can_not_add_empty_incoming), Toast.LENGTH_LONG);
		        		toast1.setGravity(Gravity.BOTTOM, 25, 100);
		        		toast1.show();
					}
					else
						if (cd==null || cd.Id==0)
							{
								Toast toast2=Toast.makeText(getActivity(), getString(R.string.SelectContragent), Toast.LENGTH_LONG);
				        		toast2.setGravity(Gravity.BOTTOM, 25, 100);
				        		toast2.show();
								
							}
						else
							if (sd==null)
							{
								Toast toast5=Toast.makeText(getActivity(), getString(R.string.SelectWarehouse), Toast.LENGTH_LONG);
				        		toast5.setGravity(Gravity.BOTTOM, 25, 100);
				        		toast5.show();
								
							}
						else
							{
								
								// Disabled before the writes so a second tap cannot run the save
								// again. The button is not enabled again, because the activity
								// finishes at the end.
								addPrihod.setEnabled(false);
								// Totals over all rows. Example: rows with Count 2 and Sum 10, and
								// Count 3 and Sum 6, give tempCount 5 and sum 16. sumnds adds
								// SumNDS the same way.
								double sum = 0;
								double sumnds = 0;
								double tempCount = 0;
								for (int i=0;i<prihodTovaraList.size();i++)
								{
									sum += prihodTovaraList.get(i).Sum;
									sumnds += prihodTovaraList.get(i).SumNDS;
									tempCount += prihodTovaraList.get(i).Count;
								}
								
								{
								
								DatabaseConnectorPrihodTovar dcpt=new DatabaseConnectorPrihodTovar();
										
										
										// When newId is -1, the document id comes from the
										// "prihod_id" extra. Every stored row of the document is
										// deleted first, so rows removed from the list in memory
										// are not left behind by the inserts below.
										if (newId==-1) //if editing
										{
										Intent i = getActivity().getIntent(); 
										int prihod_id =i.getIntExtra("prihod_id", -1);
										dcpt.deleteAllPrihodTovar(prihod_id);
										}
										else
										{
											dcpt.deleteAllPrihodTovar(newId);
										}
									
									
									for (int j=0;j<prihodTovaraList.size();j++)
									{
										// Truncates to whole seconds. Example: 12345 ms becomes
										// 12000 ms. Each row is stored with the header's date,
										// pd.Date, not with the row's own date.
										long tmpDate=pd.Date.getMillis()/1000*1000;
										DatabaseConnectorPrihodTovar dct11 = new DatabaseConnectorPrihodTovar();
										if (newId==-1) //if editing
										{
											Intent i = getActivity().getIntent(); 
											int prihod_id =i.getIntExtra("prihod_id", -1);
											// The unit column is always written as the same fixed
											// string, whatever the row's Unit field holds.
											dct11.insertPrihodTovar(prihodTovaraList.get(j).IdTovara, String.valueOf(prihod_id), String.valueOf(prihodTovaraList.get(j).Count), "шт.", String.valueOf(prihodTovaraList.get(j).Price), tmpDate, String.valueOf(prihodTovaraList.get(j).PriceSale), prihodTovaraList.get(j).Barcode);
										}
										else
										{
											dct11.insertPrihodTovar(prihodTovaraList.get(j).IdTovara, String.valueOf(newId), String.valueOf(prihodTovaraList.get(j).Count), "шт.", String.valueOf(prihodTovaraList.get(j).Price), tmpDate, String.valueOf(prihodTovaraList.get(j).PriceSale), prihodTovaraList.get(j).Barcode);
										}

										
										// A local that shadows the datePick field. The price
										// history below is stamped with the current time, not with
										// the document date.
										DateTime datePick = new DateTime();
										long prih_date=datePick.getMillis()/1000*1000;
										
											DatabaseConnectorPrices dcpr=new DatabaseConnectorPrices();
										 
										
										DatabaseConnectorProduct dct=new DatabaseConnectorProduct();
										// Reads the product by the row's IdTovara, which must name
										// an existing product, because the cursor is read right
										// after moveToFirst.
										Cursor cur=dct.getOneproduct(Long.valueOf(prihodTovaraList.get(j).IdTovara));
										cur.moveToFirst();
									 
										 // Adds a price-history entry holding the row's sale price
										 // for this product.
										 dcpr.insertCashbox(cur.getString(cur.getColumnIndexOrThrow("_id")), String.valueOf(prihodTovaraList.get(j).PriceSale), prih_date);
									
									 
									//Update price sale and barcode of the product
									 dct.setProductPriceSale(Long.valueOf(prihodTovaraList.get(j).IdTovara), prihodTovaraList.get(j).PriceSale); 
									 dct.setProductBarcode(Long.valueOf(prihodTovaraList.get(j).IdTovara),  prihodTovaraList.get(j).Barcode);
									 cur.close();
									}


									// A new document inserts its header. An existing one updates
									// it under "prihod_id" or newId, matching the id used for the
									// rows above. The "true" argument is the conduct flag: a later
									// LOAD run reads prihod_conduct equal to "true" as isConduct
									// and locks the screen.
									DatabaseConnectorPrihod dct= new DatabaseConnectorPrihod();
									if (isNew)
										dct.insertPrihod(datePick.getTime()/1000*1000, (cd==null) ? "" :String.valueOf(cd.Id), (sd==null) ? "" :String.valueOf(sd.Id), String.valueOf(tempCount), etComent.getText().toString(), String.valueOf(sumnds), String.valueOf(sum), 0, 0, "true", "-");
									else 
									{
										if (newId==-1)
										{
											Intent i = getActivity().getIntent(); 
											
											int prihod_id =i.getIntExtra("prihod_id", -1);
											
											// sd.Id is used without a null check. The checks at
											// the start of this handler have already refused a
											// null sd.
											dct.updatePrihod(prihod_id, datePick.getTime()/1000*1000, (cd==null) ? "" :String.valueOf(cd.Id), String.valueOf(sd.Id), String.valueOf(tempCount), etComent.getText().toString(), String.valueOf(sumnds), String.valueOf(sum), 0, 0, "true", "-");
										}
									
										else
											dct.updatePrihod(newId, datePick.getTime()/1000*1000, (cd==null) ? "" :String.valueOf(cd.Id), (sd==null) ? "" :String.valueOf(sd.Id), String.valueOf(tempCount), etComent.getText().toString(), String.valueOf(sumnds), String.valueOf(sum), 0, 0, "true", "-");
									}
									
									// Reads the stored rows back by newId and pairs cursor row i
									// with list row i. Each pair adds the list row's Count to the
									// product's product_left, which is stored as a String.
									// Example: left "7" plus Count 3 stores "10.0".
									DatabaseConnectorPrihodTovar dctt=new DatabaseConnectorPrihodTovar();
									Cursor c=dctt.getPrihodTovarWhereId(newId);
									int count= c.getCount();
									c.moveToFirst();
									
									
									for (int i1=0;i1<count;i1++)
									{
										DatabaseConnectorProduct dcp=new DatabaseConnectorProduct();
										Cursor cs=dcp.getOneproduct(Long.valueOf(c.getString(c.getColumnIndexOrThrow("prihodtovar_id_tovara"))));
										cs.moveToFirst();
										double left=Double.valueOf(cs.getString(cs.getColumnIndexOrThrow("product_left")))+prihodTovaraList.get(i1).Count;
										dcp.updateproduct(Long.valueOf(cs.getString(cs.getColumnIndexOrThrow("_id"))), String.valueOf(left));
										c.moveToNext();
										cs.close();
									}
									c.close();
									// Finishing ends the editing session. The document is now
									// conducted, and reopening it shows it read-only.
									getActivity().finish();
								}
							}
			}
		});
		
			// Saves without conducting. There is no contragent or sklad check, no price history
			// and no change to product_left.
			addSavePrihod.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					addSavePrihod();				
					
		}});
		
			// Opens the contragent list in pick mode with request 2. onActivityResult tells this
			// result apart from the Bluetooth enable request by its non-null intent.
			ibtnAddContragent.setOnClickListener(new OnClickListener() 
			{
	         	public void onClick(View v)   
				{
	         		Intent intent = new Intent(v.getContext(), ContraActivity.class);
		    		intent.putExtra("request_contra", true);
		            startActivityForResult(intent,2);
		    	}
			});
			 
			// Opens the sklad list in pick mode with request 3. The result carries "sklad_id".
			ibtnAddSklad.setOnClickListener(new OnClickListener() 
			{
	         	public void onClick(View v)   
				{
	         		Intent intent = new Intent(v.getContext(), SkladActivity.class);
		    		intent.putExtra("request_sklad", true);
		            startActivityForResult(intent,3);
		    	}
			});
	        
			
			
			
			// Long-press help for the three add and delete buttons, chosen by view id. It returns
			// true so that the press is consumed and no click follows.
			View.OnLongClickListener myListenerLong=new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					if (helpToast!=null) helpToast.cancel();
					
					switch (v.getId()) {
					case R.id.btnAddFromDirectory:
						helpToast = Toast.makeText(getActivity(), getString(R.string.add_product_from_list), Toast.LENGTH_LONG);
		 				helpToast.setGravity(Gravity.BOTTOM, 25, 100); 
		 				helpToast.show(); 
						break;
					case R.id.btnAddFromScanner:
						helpToast = Toast.makeText(getActivity(), getString(R.string.add_product_by_scanner), Toast.LENGTH_LONG);
		 				helpToast.setGravity(Gravity.BOTTOM, 25, 100); 
		 				helpToast.show(); 
						break;
					case R.id.btnDeleteAll:
						helpToast = Toast.makeText(getActivity(), getString(R.string.delete_all_products_from_list), Toast.LENGTH_LONG);
		 				helpToast.setGravity(Gravity.BOTTOM, 25, 100); 
		 				helpToast.show(); 
						break;
					}
						
					return true;
				}
			};
			
			
			
			// Opens the product list in pick mode with request 0. The chosen id comes back as
			// "product_code" and goes to ShowAddTovatDialog.
			btnAddFromDirectory=(RelativeLayout)getActivity().findViewById(R.id.btnAddFromDirectory);
			btnAddFromDirectory.setOnClickListener(new OnClickListener() 
			{
	         	public void onClick(View v)   
				{
	         		    Intent intent = new Intent(v.getContext(), ProductActivity.class);
	         		    intent.putExtra("request_tovar", true);
	        		    intent.putExtra("request_tovar_activity", 2);
			            startActivityForResult(intent,0);
			            
			    	}
			});
			
			btnAddFromDirectory.setOnLongClickListener(myListenerLong);
			
			// Starts the camera scanner in product mode with request 1. A known barcode opens the
			// add dialog; an unknown one opens the new-product form.
			btnAddFromScanner=(RelativeLayout)getActivity().findViewById(R.id.btnAddFromScanner);
			btnAddFromScanner.setOnClickListener(new OnClickListener()
			{
	         	public void onClick(View v)   
				{
	         		Intent intent = new Intent(getActivity(), CaptureActivity.class);
					intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
					startActivityForResult(intent, 1);

		    	}
			});
			
			btnAddFromScanner.setOnLongClickListener(myListenerLong);
	        
			
			// After confirmation, the stored rows are deleted from the database at once, not at
			// the next save. The list is cleared, isEdit is set, and a CHECK load confirms the now
			// empty table.
			btnDeleteAll=(RelativeLayout)getActivity().findViewById(R.id.btnDeleteAll);
			btnDeleteAll.setOnClickListener(new OnClickListener()
			{
	         	public void onClick(View v)   
				{
				
					 AlertDialog.Builder alertDialog=new AlertDialog.Builder(getActivity()); 
		        	 alertDialog.setTitle(getString(R.string.delete_confirmation)); 
		        	 alertDialog.setMessage(getString(R.string.are_you_sure_you_want_to_delete)); 
		        	 alertDialog.setIcon(R.drawable.delete); 
		        	 alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

		             @Override
					public void onClick(DialogInterface dialog, int which) 
		             {
		            	 // Uses the same document id rule as saving: the "prihod_id" extra when
		            	 // newId is -1, otherwise newId.
		            	 DatabaseConnectorPrihodTovar dct=new DatabaseConnectorPrihodTovar();
							
							
							if (newId==-1) //if editing
							{
							Intent i = getActivity().getIntent(); 
							int prihod_id =i.getIntExtra("prihod_id", -1);
							dct.deleteAllPrihodTovar(prihod_id);
							
							isEdit = true;
							TAG = "CHECK";
							restartLoading();
							
							}
							else
							{
								dct.deleteAllPrihodTovar(newId);
								
								isEdit = true;
								TAG = "CHECK";
								restartLoading();
							}
		            	 
		            	 
		            	 // The list is cleared right away so the screen empties without waiting
		            	 // for the loader. The CHECK run then replaces the list with a new, empty
		            	 // one.
		            	 prihodTovaraList.clear();
		            	 sa=new PrihodTovarAdapter(getActivity(), prihodTovaraList);
		 				header.setVisibility(View.GONE);
		 				doChangesAccordingToRights();
		 				lv.setAdapter(sa);
		 				
		 				Toast.makeText( getActivity().getApplicationContext(),
		 						getString(R.string.deleted),
		 						Toast.LENGTH_SHORT).show();
		             }
		             
		          });
		          alertDialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
		              @Override
					public void onClick(DialogInterface dialog, int which) {
		                  Toast.makeText( getActivity().getApplicationContext(),
		  						getString(R.string.delete_canceled),
		  						Toast.LENGTH_SHORT).show();
		                  dialog.cancel();
		              }
		          });
		          AlertDialog ad=alertDialog.create();
		          ad.show();
		         
		    	}
			});
		
			btnDeleteAll.setOnLongClickListener(myListenerLong);
			
			// Opens the date and time dialog, which updates datePick, pd.Date and the date label.
			ibtnDate=(ImageButton)getActivity().findViewById(R.id.ibtnPickDate);
			ibtnDate.setOnClickListener(new OnClickListener()
			{
	         	public void onClick(View v)   
				{
	         		ShowDateDialog();
		    	}
			});
			
			// Sets the visibility of tab1 and tab2 directly on every change. Each tab's content
			// view stays in the activity layout and is only shown or hidden.
			mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()     
			{
				@Override
			public void onTabChanged(String tabId) {
					if (getString(R.string.information).equals(tabId))
					{
						currentTab=getString(R.string.information);
						
						
						getActivity().findViewById(R.id.tab1).setVisibility(View.VISIBLE);
						getActivity().findViewById(R.id.tab2).setVisibility(View.INVISIBLE);
						
																
					}
					 if (getString(R.string.list_dir_activity_goods).equals(tabId))
			        	{	                 
								currentTab = getString(R.string.list_dir_activity_goods);
								
								getActivity().findViewById(R.id.tab1).setVisibility(View.INVISIBLE);
								getActivity().findViewById(R.id.tab2).setVisibility(View.VISIBLE);
							
						}
			        
								
			    }});
			
			
			// Tapping a row offers Edit or Delete. Edit opens ShowEditTovatDialog for that
			// position. Delete removes the row only from memory; the stored rows change at the
			// next save.
			lv = (ListView) getActivity().findViewById(R.id.listProducts);
	        
	        lv.setOnItemClickListener(new OnItemClickListener() 
	        {
	            @Override
				public void onItemClick(AdapterView<?> arg0, View view,
	                    final int position, long arg3) {
	               
	                CharSequence[] items = { getString(R.string.edit), getString(R.string.delete)};
	                // Guards against a position beyond the list and against an empty list before
	                // any row is read.
	                if (position<=prihodTovaraList.size())
	                {
		                final int itemPick = position;

		                if (prihodTovaraList.size()!=0){
		                	
		                
		                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		                
		                builder.setItems(items, new DialogInterface.OnClickListener() {

		                    @Override
							public void onClick(DialogInterface dialog, int item) {
		                        if (item == 0) 
		                        {
		                        	ShowEditTovatDialog(prihodTovaraList.get(itemPick), itemPick);
		                            
		                        }
		                        else 
		                        	if (item == 1)
		                        	{
		                        		prihodTovaraList.remove(itemPick);
		                        		sa=new PrihodTovarAdapter(getActivity(), prihodTovaraList);
		    		    				if (prihodTovaraList.isEmpty())
		    		    					header.setVisibility(View.GONE);
		                        	
		    		    				doChangesAccordingToRights();
		                        		lv.setAdapter(sa);
		                        		// A removed row counts as an unsaved change, so leaving
		                        		// asks to save.
		                        		isEdit = true;
		                        	}
		                            		
		                    }
		                });
                        
		                AlertDialog alert = builder.create();
		                alert.show();
		                
		            }
	                }
	        }});
	        
	        
	        // The "new_prihod" extra picks the path. A new document takes defaults from the
	        // database and builds pd in memory; an existing one starts a LOAD run that later
	        // chains into CHECK.
	        Intent intent = getActivity().getIntent();
	        isNew= intent.getBooleanExtra("new_prihod", false);
	        if (isNew)
	        	
	        {
	        	// Presets the sklad from getMainSklad and the contragent from getMainContra. Each
	        	// is set only when its cursor returns a row.
	        	DatabaseConnectorSklad dcs=new DatabaseConnectorSklad();
				Cursor c=dcs.getMainSklad();
				c.moveToFirst();
				if (c.getCount()>0)
				{ 		
					// sklad_main becomes true only when the stored text equals "true".
					sd = (new SkladData(c.getInt(c.getColumnIndexOrThrow("_id")), c.getString(c.getColumnIndexOrThrow("sklad_name")), c.getString(c.getColumnIndexOrThrow("sklad_main")).equals("true"), c.getString(c.getColumnIndexOrThrow("sklad_uid"))));
			        if (sd!=null) tvSklad.setText(sd.Name);

				}	 
				
				
				DatabaseConnectorContra dcc=new DatabaseConnectorContra();
		         c.close();
		         c=dcc.getMainContra();
		         c.moveToFirst();
		         if (c.getCount()>0)
		          {
		     	 		cd =new ContragentData();
		     	 		
		     	 		cd.Id=c.getInt(c.getColumnIndexOrThrow("_id"));
		     	 		cd.INN=c.getString(c.getColumnIndexOrThrow("contra_inn"));
		     	 		cd.Name=c.getString(c.getColumnIndexOrThrow("contra_name"));
		     	 		cd.NameLong=c.getString(c.getColumnIndexOrThrow("contra_namelong"));
		     	 		cd.ERDPOY=c.getString(c.getColumnIndexOrThrow("contra_erdpoy"));
		     	 		cd.Lico=c.getString(c.getColumnIndexOrThrow("contra_lico"));
		     	 		// Main becomes true for any stored text except "false". This is the
		     	 		// reverse test of the sklad flag above.
		     	 		cd.Main=!(c.getString(c.getColumnIndexOrThrow("contra_main")).equals("false"));
		     	 
		     	 	    if (cd!=null) tvContra.setText(cd.Name);
		          }
		         c.close();
		            	
	        	
	        pd=new PrihodData();
	        // For a new document the id arrives as an int extra. It defaults to -1 when absent,
	        // and the save paths then switch to "prihod_id".
	        newId=intent.getIntExtra("new_prihod_id",-1);
	        pd.Id=String.valueOf(newId);
	        
			
	        datePick=Utils.currentDateTime();
	        pd.Date=new DateTime(datePick.getTime());
	        // Fields are joined without zero padding. Example: hour 9 and minute 7 show as 9:7.
	        tvDate.setText(getString(R.string.date)+": "+pd.Date.getYear()+"-"+pd.Date.getMonthOfYear()+"-"+pd.Date.getDayOfMonth()+" "+pd.Date.getHourOfDay()+":"+pd.Date.getMinuteOfHour()+":"+pd.Date.getSecondOfMinute());
		    
	        
	        }
	        else 
	        {
	        	// For an existing document the id arrives as a String extra and is parsed. A
	        	// missing or non-numeric extra throws here.
	        	newId=Integer.valueOf(intent.getStringExtra("new_prihod_id"));
	        	TAG="LOAD"; 
	        	restartLoading();
	            currentTab=getString(R.string.information);
	            if (prihodTovaraList==null) prihodTovaraList=new ArrayList<PrihodTovarData>();
	            // Cleared so that the Bluetooth connect block below runs only for new documents.
	            mFirstRun=false;
	        	
	        }
	       
	        // Runs once per retained instance. If a Bluetooth adapter exists but is off, it asks
	        // the user to turn it on with request 2. When that result comes back without an
	        // intent, onActivityResult starts the CONNECT run.
	        if (mFirstRun) {
	            mFirstRun = false;
	            
	            if (!scanRunning){
	    		
	    		if (BThelper.mBluetoothAdapter != null)
	    			  {
	    			   if (!BThelper.mBluetoothAdapter.isEnabled())
	    			   {
	    			    Intent enableIntent = new Intent(android.bluetooth.BluetoothAdapter.ACTION_REQUEST_ENABLE);
	    			    startActivityForResult(enableIntent, 2);
	    			   }
	    			   else
	    			   startLoading();
	    			   
	    			  } 
	    		
	    		startLoading();
	    		
	            }
	            
	            currentTab=getString(R.string.information);
				// A new document starts with an empty list, replacing any earlier one.
				prihodTovaraList=new ArrayList<PrihodTovarData>();
				// TAG must be set before the restart, because the background run reads TAG to
				// choose its work. CONNECT reads barcodes until the stream ends, then continues as
				// CHECK.
				TAG="CONNECT"; restartLoading();
				
				
	        }
	        
	        // Selects the tab whose label currentTab holds, and sets the tab views to match.
	        if (currentTab.equals(getString(R.string.information))) 
			{
	        	mTabHost.setCurrentTab(0); 
	        	getActivity().findViewById(R.id.tab1).setVisibility(View.VISIBLE);
				getActivity().findViewById(R.id.tab2).setVisibility(View.INVISIBLE);
			}
	        if (currentTab.equals(getString(R.string.list_dir_activity_goods))) 
	        	{
	        	mTabHost.setCurrentTab(1);
	        	}
	        
	        LoaderManager lm=this.getLoaderManager();
	        // After recreation a loader may still exist. initLoader then attaches this fragment as
	        // its callbacks instead of creating a new one.
	        if (lm.<Void>getLoader(0)!=null) lm.initLoader(0, null, this);
	        
		}

	    /**
	     * Pickers start from selectedCalendarDate. Select stores the picked values back into it
	     * and parses a "y-M-d H-m" string into datePick. A parse failure leaves datePick at its
	     * previous value, which still updates pd.Date and the label.
	     */
	    private void ShowDateDialog() 
	    {
	    	final Dialog dialog = new Dialog(getActivity(), R.style.cust_dialog);
	      	
	      	dialog.setContentView(R.layout.datepick);
	      	dialog.setTitle(getString(R.string.SelectDate));
	      	
	      	dialog.setCanceledOnTouchOutside(true);
	      	dp=(DatePicker)dialog.findViewById(R.id.datePicker1);
	      	
	      	tp=(TimePicker)dialog.findViewById(R.id.timePicker1);
	      	tp.setCurrentHour(selectedCalendarDate.get(Calendar.HOUR_OF_DAY));
	      	tp.setCurrentMinute(selectedCalendarDate.get(Calendar.MINUTE));
			
	      	dp.init(selectedCalendarDate.get(Calendar.YEAR), selectedCalendarDate.get(Calendar.MONTH), selectedCalendarDate.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() 
	      	{
               
			public void onDateChanged(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) 
	               {
                  
         
                }
			});
	             
	    	Button btnSelect=(Button)dialog.findViewById(R.id.btnSelect);
	    	btnSelect.setOnClickListener(new OnClickListener() 
	    		{
	        	@Override
				public void onClick(View v) {
	           
	        	dp.clearFocus();
	        	
	        	// Calendar and DatePicker both count months from 0, so the picker month is stored
	        	// unchanged here.
	        	selectedCalendarDate.set(dp.getYear(), dp.getMonth(), dp.getDayOfMonth(), tp.getCurrentHour(), tp.getCurrentMinute());

              // Adds 1 to the month for the text form, which is parsed with MM as 1 to 12.
              // Example: picker month 2 is written as "3".
              String dateTemp = String.valueOf(dp.getYear()) + "-" + String.valueOf((dp.getMonth() + 1)) + "-" + String.valueOf(dp.getDayOfMonth()) + " " + String.valueOf(tp.getCurrentHour()) + "-" + String.valueOf(tp.getCurrentMinute());
			
              	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH-mm");
				DateFormat df=SimpleDateFormat.getDateTimeInstance();
				
              try {
                      datePick = format.parse(dateTemp);
                      
                      
                  }
                  catch (ParseException e)
                  {
                      e.printStackTrace();
                  }
              
			
              pd.Date=new DateTime(datePick.getTime());
              
              // The label uses the device's default date-time format, unlike the padded-free
              // manual format used when the document opens.
              tvDate.setText(getString(R.string.date)+": "+ df.format(datePick));
              
           	dialog.dismiss();
           
	           }
	       });
	       

	    	
	    	
	    	WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
	         
	         // The window attributes are copied and changed to wrap content, then applied after
	         // show().
	         lp.copyFrom(dialog.getWindow().getAttributes());
	         lp.width = LayoutParams.WRAP_CONTENT;
	         lp.height = LayoutParams.WRAP_CONTENT;
	         dialog.show();   
	         
	         dialog.getWindow().setAttributes(lp);
	    		
	    }
	      	

	    
		/**
		 * Saves without conducting. The rows are replaced and the header is written with conduct
		 * flag "false", so the document reopens editable. An empty list shows a toast and stays
		 * open; otherwise the activity finishes.
		 */
		private void addSavePrihod() 
		{
			if (prihodTovaraList.size()!=0)
			{
				addSavePrihod.setEnabled(false);
				double sum = 0;
				double sumnds = 0;
				double tempCount = 0;
				for (int i=0;i<prihodTovaraList.size();i++)
				{
					sum += prihodTovaraList.get(i).Sum;
					sumnds += prihodTovaraList.get(i).SumNDS;
					tempCount += prihodTovaraList.get(i).Count;
				}
				
				DatabaseConnectorPrihodTovar dcpt=new DatabaseConnectorPrihodTovar();
				
				
				// Uses the same id rule as conducting: "prihod_id" when newId is -1, otherwise
				// newId. The delete and the inserts must use the same id.
				if (newId==-1) //if editing
				{
				Intent i = getActivity().getIntent(); 
				int prihod_id =i.getIntExtra("prihod_id", -1);
				dcpt.deleteAllPrihodTovar(prihod_id);
				}
				else
				{
					dcpt.deleteAllPrihodTovar(newId);
				}
				
				
				for (int j=0;j<prihodTovaraList.size();j++)
				{
					// Truncates to whole seconds, as conducting does. Every row is stored with the
					// header date.
					long tmpDate=pd.Date.getMillis()/1000*1000;
					DatabaseConnectorPrihodTovar dct11 = new DatabaseConnectorPrihodTovar();
					if (newId==-1) //if editing
					{
						Intent i = getActivity().getIntent(); 
						int prihod_id =i.getIntExtra("prihod_id", -1);
						dct11.insertPrihodTovar(prihodTovaraList.get(j).IdTovara, String.valueOf(prihod_id), String.valueOf(prihodTovaraList.get(j).Count), "шт.", String.valueOf(prihodTovaraList.get(j).Price), tmpDate, String.valueOf(prihodTovaraList.get(j).PriceSale), prihodTovaraList.get(j).Barcode);
					}
					else
					{
						dct11.insertPrihodTovar(prihodTovaraList.get(j).IdTovara, String.valueOf(newId), String.valueOf(prihodTovaraList.get(j).Count), "шт.", String.valueOf(prihodTovaraList.get(j).Price), tmpDate, String.valueOf(prihodTovaraList.get(j).PriceSale), prihodTovaraList.get(j).Barcode);
					}
				}


				DatabaseConnectorPrihod dct= new DatabaseConnectorPrihod();
				// The "false" flag leaves prihod_conduct unequal to "true", so a LOAD run keeps
				// the document editable.
				if (isNew)
					dct.insertPrihod(datePick.getTime()/1000*1000, (cd==null) ? "" :String.valueOf(cd.Id), (sd==null) ? "" :String.valueOf(sd.Id), String.valueOf(tempCount), etComent.getText().toString(), String.valueOf(sumnds), String.valueOf(sum), 0, 0, "false", "-");
				else 
				{
					if (newId==-1)
					{
						Intent i = getActivity().getIntent(); 
						
						int prihod_id =i.getIntExtra("prihod_id", -1);
						
						dct.updatePrihod(prihod_id, datePick.getTime()/1000*1000, (cd==null) ? "" :String.valueOf(cd.Id), String.valueOf(sd.Id), String.valueOf(tempCount), etComent.getText().toString(), String.valueOf(sumnds), String.valueOf(sum), 0, 0, "false", "-");
					}
				
					else
						dct.updatePrihod(newId, datePick.getTime()/1000*1000, (cd==null) ? "" :String.valueOf(cd.Id), (sd==null) ? "" :String.valueOf(sd.Id), String.valueOf(tempCount), etComent.getText().toString(), String.valueOf(sumnds), String.valueOf(sum), 0, 0, "false", "-");
				}
				getActivity().finish();
			}
			else
			{
				Toast toast=Toast.makeText(getActivity(), getString(R.string.you_can_not_add_empty_incoming), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.BOTTOM, 25, 100); 	 	  			
				toast.show();
			}
		}
	    
		/**
		 * Enables the add button only when the count is non-empty, is not "." and is greater than
		 * zero, and the price is non-empty. Example: "5", "1.5" and "0.5" pass; "0" and "0.0" fail.
		 */
		private void ValidateDataProduct() {
			// The "." test comes before Double.valueOf, which would throw on "." alone. Because
			// the conditions short-circuit, the parse runs only on non-empty text other than ".".
			if (!etCount.getText().toString().equals("") && !etCount.getText().toString().equals(".") && Double.valueOf(etCount.getText().toString()) > 0 && !etPrice.getText().toString().equals("")){
	    		btnAddTovar.setEnabled(true);		    		
	    	}
	    	else
	    		btnAddTovar.setEnabled(false);
			
	    	
	    	// Marks the count field with the et_need background while it is empty.
	    	if (etCount.getText().toString().length()>0)
	    	 {
	    		 etCount.setBackgroundResource(R.drawable.et_selector);
	    	 }
	    	 else
	    	 {
	    		 etCount.setBackgroundResource(R.drawable.et_need);
	    	 }
	    	
	    	if (etPrice.getText().length()==8)
	    	 {
	    		 etPrice.setBackgroundResource(R.drawable.et_selector);
	    	 }
	    	 else
	    	 {
	    		 etPrice.setBackgroundResource(R.drawable.et_need);
	    	 }
		}
	
		/**
		 * Same enabling rule as ValidateDataProduct, applied to the count and price views of the
		 * dialog that follows creating a new product.
		 */
		private void ValidateDataProductNew() {
			if (!tvCountInAdd.getText().toString().equals("") && !tvCountInAdd.getText().toString().equals(".") && Double.valueOf(tvCountInAdd.getText().toString()) > 0 && !tvPriceInAdd.getText().toString().equals("")){
	    		btnInAdd.setEnabled(true);		    		
	    	}
	    	else
	    		btnInAdd.setEnabled(false);
				
	    	
	    	if (tvCountInAdd.getText().toString().length()>0)
	    	 {
	    		 tvCountInAdd.setBackgroundResource(R.drawable.et_selector);
	    	 }
	    	 else
	    	 {
	    		 tvCountInAdd.setBackgroundResource(R.drawable.et_need);
	    	 }
	    	
	    	if (tvPriceInAdd.getText().length()==8)
	    	 {
	    		 tvPriceInAdd.setBackgroundResource(R.drawable.et_selector);
	    	 }
	    	 else
	    	 {
	    		 tvPriceInAdd.setBackgroundResource(R.drawable.et_need);
	    	 }
		}
	
		/**
		 * The argument is a product row id. It is parsed with Long.valueOf for getOneproduct and
		 * compared with each row's IdTovara. If the product exists, a count and price dialog
		 * opens; otherwise the new-product form opens with the same string as its code.
		 */
		public void ShowAddTovatDialog(final String product_code) 
		{
			this.tempTovarId = product_code;
			this.isPrihodTovarEdit = false;
			
			DatabaseConnectorProduct dct = new DatabaseConnectorProduct();
			Cursor c = dct.getOneproduct(Long.valueOf(product_code));
			c.moveToFirst();
			int i = c.getCount();

			oq = new ProductData();
			oq.Code = c.getString(c.getColumnIndexOrThrow("product_code"));
			oq.Name = c.getString(c.getColumnIndexOrThrow("product_name"));
			oq.Unit = c.getString(c.getColumnIndexOrThrow("product_unit"));

			oq.SalePrice = Double.valueOf(c.getString(c.getColumnIndexOrThrow("product_primal_price")));
			
			c.close();
			
			if (i != 0) {
				final Dialog dialog = new Dialog(getActivity(), R.style.cust_dialog);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.add_prihod_tovar);
				dialog.setCanceledOnTouchOutside(true);
				ImageButton ibtnCancel = (ImageButton) dialog.findViewById(R.id.ibCancel);

				ibtnCancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						isPrihodTovarEdit = false;
						dialog.dismiss();
					}
				});
				
				this.tvCode = (TextView) dialog.findViewById(R.id.etCode);
				this.tvName = (TextView) dialog.findViewById(R.id.etName);
				this.tvUnit = (TextView) dialog.findViewById(R.id.etUnit);
				this.etCount = (EditText) dialog.findViewById(R.id.etCount);
				// Count input gets a DecimalDigitsInputFilter(7, 3). For products whose unit
				// equals the kg string, the input type also allows a decimal point.
				this.etCount.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(7, 3) });
				if (oq.Unit.equals(this.getString(R.string.kg)))
					etCount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL); 
				
				
				// On a focus change, a posted runnable asks the input method to show the keyboard
				// for the count field after the focus change has been handled.
				this.etCount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				    @Override
				    public void onFocusChange(View v, boolean hasFocus) {
				        etCount.post(new Runnable() {
				            @Override
				            public void run() {
				                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				                imm.showSoftInput(etCount, InputMethodManager.SHOW_IMPLICIT);
				            }
				        });
				    }
				});

				this.llPrice = (LinearLayout) dialog.findViewById(R.id.llPrice);

				//Check price zakup rights
				if (UserHelper.isAdmin(getActivity()))
					this.llPrice.setVisibility(View.VISIBLE);
				else
				{
					if (Utils.isPurchasePriceProhibited(getActivity()))
						this.llPrice.setVisibility(View.GONE);
					else
						this.llPrice.setVisibility(View.VISIBLE);
				}
				
				this.etPrice = (EditText) dialog.findViewById(R.id.etPrice);
				
				//Disable price zakup
				if (!UserHelper.isAdmin(getActivity())) {
					if (Utils.isPurchasePriceProhibited(getActivity())) {
						this.etPrice.setText("0");
					}
				}
				
				this.etPriceSale = (EditText) dialog.findViewById(R.id.etPriceSale);
				// The sale price starts at the product's product_primal_price, read into
				// oq.SalePrice.
				this.etPriceSale.setText(String.valueOf(oq.SalePrice));
				this.btnAddTovar = (Button) dialog.findViewById(R.id.btnShow);

				this.etPrice.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(7, 2) });

				// Revalidates after every change, so the add button follows the count and price
				// fields as they are typed.
				this.etCount.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
					}

					@Override
					public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
					}

					@Override
					public void afterTextChanged(final Editable s) {
						ValidateDataProduct();
					}
				});

				this.etPrice.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
					}

					@Override
					public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
					}

					@Override
					public void afterTextChanged(final Editable s) {
						ValidateDataProduct();
					}
				});
				
				
				

				// Keeps the typed values and closes this dialog before starting the scanner with
				// request 4. onActivityResult then builds ShowAddTovarDialogAfterScan, restores
				// the values and writes the scanned code.
				btnScan = (RelativeLayout) dialog.findViewById(R.id.btnScan);
				btnScan.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						saveEditTextFieldsState();
						dialog.dismiss();
						Intent intent = new Intent(getActivity(), CaptureActivity.class);
						intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
						startActivityForResult(intent, 4);
					}
				});

				this.tvCode.setText(oq.Code);
				// A product without a stored code gets an editable barcode field and a visible
				// scan button. Otherwise the layout's default state for these views is kept.
				if (oq.Code.equals("")) {
					tvCode.setEnabled(true);
					tvCode.setFocusable(true);
					tvCode.setFocusableInTouchMode(true);
					tvCode.setTextColor(Color.BLACK);
					tvCode.setBackgroundResource(R.drawable.et_selector);
					btnScan.setVisibility(View.VISIBLE);
				}

				try {
					// Upper-cases the first letter. Example: "milk" becomes "Milk". An empty name
					// throws in charAt, and the catch shows the name unchanged.
					this.tvName.setText(new StringBuilder().append(Character.toUpperCase(oq.Name.charAt(0))).append(oq.Name.substring(1)).toString());
				} catch (Exception e2) {
					this.tvName.setText(oq.Name);
				}

				this.tvUnit.setText(oq.Unit);

				// Merges by product and purchase price. Example: with a row for product 5 at price
				// 10 and count 2, adding 3 at price 10 makes it 5, while adding 1 at price 12
				// appends a new row. The sale price of a merged row is not changed.
				this.btnAddTovar.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						EditText etCount = (EditText) dialog.findViewById(R.id.etCount);
						EditText etPrice = (EditText) dialog.findViewById(R.id.etPrice);		
						
						boolean CheckTovaraIsInList=false;
						
						for (int i=0;i<prihodTovaraList.size();i++)
						{
							if (prihodTovaraList.get(i).IdTovara.equals(product_code)
									&& prihodTovaraList.get(i).Price==Double.valueOf(etPrice.getText().toString()).doubleValue())
								{
									prihodTovaraList.get(i).Count+=Double.valueOf(etCount.getText().toString()).doubleValue();
									prihodTovaraList.get(i).recountSums();
									CheckTovaraIsInList=true;
									break;
								}
						}
						
						if (CheckTovaraIsInList==false)
						{
							// The new row takes its barcode from the dialog's code field and its
							// name from oq.Name, without the capitalisation shown in the dialog.
							prihodTovaraList.add(
									new PrihodTovarData(
											product_code,
											String.valueOf(newId),
											Double.valueOf(etCount.getText().toString()).doubleValue(),
											"шт.",
											Double.valueOf(etPrice.getText().toString()).doubleValue(),
											Double.valueOf(etPriceSale.getText().toString()).doubleValue(),
											new DateTime(datePick.getTime()),
											tvCode.getText().toString(),
											oq.Name));
													
										}
						
						sa = new PrihodTovarAdapter(getActivity(), prihodTovaraList);
						header.setVisibility(View.VISIBLE);
						doChangesAccordingToRights();
						lv.setAdapter(sa);
						isEdit = true;
						

						dialog.dismiss();
					}
				});
				// Runs once before showing, so the add button starts disabled until the count and
				// price are valid.
				ValidateDataProduct();

				final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

				lp.copyFrom(dialog.getWindow().getAttributes());
				lp.width = LayoutParams.WRAP_CONTENT;
				lp.height = LayoutParams.WRAP_CONTENT;
				dialog.show();
				dialog.getWindow().setAttributes(lp);
			}
			else {
				this.ShowAddContragentDialog(product_code);
			}
		}
		
		
		
		/**
		 * Rebuilt after a scan, without reading the database. The product id comes from
		 * tempTovarId, and the name, count and prices come from restoreEditTextFieldsState, which
		 * the caller runs after this. The barcode field is always editable here.
		 */
		public void ShowAddTovarDialogAfterScan() 
		{
			
				final Dialog dialog = new Dialog(getActivity(), R.style.cust_dialog);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.add_prihod_tovar);
				dialog.setCanceledOnTouchOutside(true);
				ImageButton ibtnCancel = (ImageButton) dialog.findViewById(R.id.ibCancel);

				ibtnCancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						isPrihodTovarEdit = false;
						dialog.dismiss();
					}
				});
				
				this.tvCode = (TextView) dialog.findViewById(R.id.etCode);
				this.tvName = (TextView) dialog.findViewById(R.id.etName);
				this.tvUnit = (TextView) dialog.findViewById(R.id.etUnit);
				this.etCount = (EditText) dialog.findViewById(R.id.etCount);
				this.etCount.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(7, 3) });
				
				this.etCount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				    @Override
				    public void onFocusChange(View v, boolean hasFocus) {
				        etCount.post(new Runnable() {
				            @Override
				            public void run() {
				                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				                imm.showSoftInput(etCount, InputMethodManager.SHOW_IMPLICIT);
				            }
				        });
				    }
				});
				this.llPrice = (LinearLayout) dialog.findViewById(R.id.llPrice);
				

				//Check price zakup rights
				if (UserHelper.isAdmin(getActivity()))
					this.llPrice.setVisibility(View.VISIBLE);
				else
				{
					if (Utils.isPurchasePriceProhibited(getActivity()))
						this.llPrice.setVisibility(View.GONE);
					else
						this.llPrice.setVisibility(View.VISIBLE);
				}
				
				this.etPrice = (EditText) dialog.findViewById(R.id.etPrice);
				
				//Disable price zakup
				if (!UserHelper.isAdmin(getActivity())) {
					if (Utils.isPurchasePriceProhibited(getActivity())) {
						this.etPrice.setText("0");
					}
				}
				
				this.etPriceSale = (EditText) dialog.findViewById(R.id.etPriceSale);
				this.btnAddTovar = (Button) dialog.findViewById(R.id.btnShow);

				this.etPrice.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(7, 2) });

				this.etCount.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
					}

					@Override
					public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
					}

					@Override
					public void afterTextChanged(final Editable s) {
						ValidateDataProduct();
					}
				});

				this.etPrice.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
					}

					@Override
					public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
					}

					@Override
					public void afterTextChanged(final Editable s) {
						ValidateDataProduct();
					}
				});

				// The barcode field is always editable in this dialog, because the scanned code is
				// written into it just after it is built.
				this.tvCode.setEnabled(true);
				this.tvCode.setFocusable(true);
				this.tvCode.setFocusableInTouchMode(true);
				tvCode.setTextColor(Color.BLACK);
				tvCode.setBackgroundResource(R.drawable.et_selector);
				btnScan = (RelativeLayout) dialog.findViewById(R.id.btnScan);
				btnScan.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						saveEditTextFieldsState();
						dialog.dismiss();
						Intent intent = new Intent(getActivity(), CaptureActivity.class);
						intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
						startActivityForResult(intent, 4);
					}
				});
				btnScan.setVisibility(View.VISIBLE);

				this.btnAddTovar.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						EditText etCount = (EditText) dialog.findViewById(R.id.etCount);
						EditText etPrice = (EditText) dialog.findViewById(R.id.etPrice);		
						
						boolean CheckTovaraIsInList=false;
						
						for (int i=0;i<prihodTovaraList.size();i++)
						{
							// Same merge rule as the first add dialog: the same product id and the
							// same purchase price add to the existing count.
							if (prihodTovaraList.get(i).IdTovara.equals(tempTovarId)
									&& prihodTovaraList.get(i).Price==Double.valueOf(etPrice.getText().toString()).doubleValue())
								{
									prihodTovaraList.get(i).Count+=Double.valueOf(etCount.getText().toString()).doubleValue();
									prihodTovaraList.get(i).recountSums();
									CheckTovaraIsInList=true;
									break;
								}
						}
						
						if (CheckTovaraIsInList==false)
						{
							prihodTovaraList.add(
									new PrihodTovarData(
											tempTovarId,
											String.valueOf(newId),
											Double.valueOf(etCount.getText().toString()).doubleValue(),
											"шт.",
											Double.valueOf(etPrice.getText().toString()).doubleValue(),
											Double.valueOf(etPriceSale.getText().toString()).doubleValue(),
											new DateTime(datePick.getTime()),
											tvCode.getText().toString(),
											tvName.getText().toString()));
													
										}
						
						sa = new PrihodTovarAdapter(getActivity(), prihodTovaraList);
						
						header.setVisibility(View.VISIBLE);
						doChangesAccordingToRights();
						lv.setAdapter(sa);
						isEdit = true;
						

						dialog.dismiss();
					}
				});
				ValidateDataProduct();

				final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

				lp.copyFrom(dialog.getWindow().getAttributes());
				lp.width = LayoutParams.WRAP_CONTENT;
				lp.height = LayoutParams.WRAP_CONTENT;
				dialog.show();
				dialog.getWindow().setAttributes(lp);
			
		}
		
		
		
		/**
		 * Stores the row's product id and position for a possible rescan, then fills the dialog
		 * from the row. Only the product's code, name and unit are read from the database. Saving
		 * overwrites the row in place and never merges it with another row.
		 */
		public void ShowEditTovatDialog(PrihodTovarData ptd, final int itemPick) 
		{
			this.tempTovarId = ptd.IdTovara;
			this.tempTovarPosition = itemPick;
			this.isPrihodTovarEdit = true;
			
			DatabaseConnectorProduct dct = new DatabaseConnectorProduct();
			Cursor c = dct.getOneproduct(Long.valueOf(ptd.IdTovara));
			c.moveToFirst();

			oq = new ProductData();
			oq.Code = c.getString(c.getColumnIndexOrThrow("product_code"));
			oq.Name = c.getString(c.getColumnIndexOrThrow("product_name"));
			oq.Unit = c.getString(c.getColumnIndexOrThrow("product_unit"));
			
			c.close();
			
				final Dialog dialog = new Dialog(getActivity(), R.style.cust_dialog);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.add_prihod_tovar);
				dialog.setCanceledOnTouchOutside(true);

				this.tvCode = (TextView) dialog.findViewById(R.id.etCode);
				this.tvName = (TextView) dialog.findViewById(R.id.etName);
				this.tvUnit = (TextView) dialog.findViewById(R.id.etUnit);
				this.etCount = (EditText) dialog.findViewById(R.id.etCount);
				this.etCount.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(7, 3) });
				if (oq.Unit.equals(this.getString(R.string.kg)))
					etCount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL); 
				
				

				this.etCount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				    @Override
				    public void onFocusChange(View v, boolean hasFocus) {
				        etCount.post(new Runnable() {
				            @Override
				            public void run() {
				                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				                imm.showSoftInput(etCount, InputMethodManager.SHOW_IMPLICIT);
				            }
				        });
				    }
				});
				
				this.llPrice = (LinearLayout) dialog.findViewById(R.id.llPrice);
				
				//Check price zakup rights
				if (UserHelper.isAdmin(getActivity()))
					this.llPrice.setVisibility(View.VISIBLE);
				else
				{
					if (Utils.isPurchasePriceProhibited(getActivity()))
						this.llPrice.setVisibility(View.GONE);
					else
						this.llPrice.setVisibility(View.VISIBLE);
				}
				
				this.etPrice = (EditText) dialog.findViewById(R.id.etPrice);
	  
				//Disable price zakup
				if (!UserHelper.isAdmin(getActivity())) {
					if (Utils.isPurchasePriceProhibited(getActivity())) {
						this.etPrice.setText("0");
					}
				}
				
				this.etPrice.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(7, 2) });
				this.etPriceSale = (EditText) dialog.findViewById(R.id.etPriceSale);
				this.etPriceSale.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(7, 2) });
				this.btnAddTovar = (Button) dialog.findViewById(R.id.btnShow);
				ImageButton ibtnCancel = (ImageButton) dialog.findViewById(R.id.ibCancel);

				ibtnCancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						isPrihodTovarEdit = false;
						dialog.dismiss();
					}
				});
				
				// This watcher validates only non-empty text. The twet watchers added later turn
				// an emptied field into "0" instead.
				this.etCount.addTextChangedListener(new TextWatcher() 
				{
					@Override
					public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
					}

					@Override
					public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) 
					{
					}

					@Override
					public void afterTextChanged(final Editable s) 
					{
						if (etCount.getText().toString().length()>0)
						ValidateDataProduct();
					}
				});

				this.etPrice.addTextChangedListener(new TextWatcher() 
				{
					@Override
					public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
					}

					@Override
					public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) 
					{
					}

					@Override
					public void afterTextChanged(final Editable s) 
					{
						if (etPrice.getText().toString().length()>0)
						ValidateDataProduct();
					}
				});

				this.btnScan = (RelativeLayout)dialog.findViewById(R.id.btnScan);
				btnScan.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						saveEditTextFieldsState();
						dialog.dismiss();
						Intent intent = new Intent(getActivity(), CaptureActivity.class);
						intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
						startActivityForResult(intent, 4);
					}
				});
				
				this.tvCode.setText(ptd.Barcode);
				
				
				// A row without a barcode, null or empty, gets an editable barcode field and a
				// visible scan button.
				if(ptd.Barcode == null)
				{
					tvCode.setEnabled(true);
					tvCode.setFocusable(true);
					tvCode.setFocusableInTouchMode(true);
					tvCode.setTextColor(Color.BLACK);
					tvCode.setBackgroundResource(R.drawable.et_selector);
					btnScan.setVisibility(View.VISIBLE);
				}
				else if (ptd.Barcode.equals("")) {
					tvCode.setEnabled(true);
					tvCode.setFocusable(true);
					tvCode.setFocusableInTouchMode(true);
					tvCode.setTextColor(Color.BLACK);
					tvCode.setBackgroundResource(R.drawable.et_selector);
					btnScan.setVisibility(View.VISIBLE);
				}

				try {
					this.tvName.setText(new StringBuilder().append(Character.toUpperCase(oq.Name.charAt(0))).append(oq.Name.substring(1)).toString());
				} catch (Exception e2) {
					this.tvName.setText(oq.Name);
				}

				this.tvUnit.setText(oq.Unit);
				// The fields are filled before the twet watchers are attached. The validation
				// watchers above are already attached, so they run on these calls.
				this.etCount.setText(String.valueOf(ptd.Count));
				this.etCount.addTextChangedListener(this.twetCount);
				this.etPrice.setText(String.valueOf(ptd.Price));
				this.etPrice.addTextChangedListener(this.twetPrice);
				this.etPriceSale.setText(String.valueOf(ptd.PriceSale));
				this.etPriceSale.addTextChangedListener(this.twetPriceSale);

				this.btnAddTovar.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						isEdit = true;

						EditText etCount = (EditText) dialog.findViewById(R.id.etCount);
						EditText etPrice = (EditText) dialog.findViewById(R.id.etPrice);
						
						// Count, purchase price and sale price are parsed from the fields. An
						// empty field cannot reach this point, because the twet watchers replace
						// it with "0".
						prihodTovaraList.get(itemPick).Count=Double.valueOf(etCount.getText().toString()).doubleValue();
						prihodTovaraList.get(itemPick).Price=Double.valueOf(etPrice.getText().toString()).doubleValue();
						prihodTovaraList.get(itemPick).PriceSale=Double.valueOf(etPriceSale.getText().toString()).doubleValue();
						prihodTovaraList.get(itemPick).Sum=Double.valueOf(String.valueOf(prihodTovaraList.get(itemPick).Count)) *prihodTovaraList.get(itemPick).Price;
						prihodTovaraList.get(itemPick).SumIsNds=true;
						// Rounds to cents with floor of value plus 0.005, using a factor of 1.2.
						// Example: Count 2 at Price 10 gives Sum 20, SumWithNDS 24.0 and SumNDS
						// 4.0.
						prihodTovaraList.get(itemPick).SumWithNDS=Math.floor((prihodTovaraList.get(itemPick).Count * prihodTovaraList.get(itemPick).Price*1.2 + 0.005) * 100) / 100;
							prihodTovaraList.get(itemPick).SumNDS=Math.floor((prihodTovaraList.get(itemPick).SumWithNDS-prihodTovaraList.get(itemPick).Sum+0.005) * 100) / 100;
						prihodTovaraList.get(itemPick).Barcode=tvCode.getText().toString();
				
						sa=new PrihodTovarAdapter(getActivity(), prihodTovaraList);

						doChangesAccordingToRights();
						lv.setAdapter(sa);
					
						dialog.dismiss();
					}
				});
				ValidateDataProduct();

				final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

				lp.copyFrom(dialog.getWindow().getAttributes());
				lp.width = LayoutParams.WRAP_CONTENT;
				lp.height = LayoutParams.WRAP_CONTENT;
				dialog.show();
				dialog.getWindow().setAttributes(lp);
			
		}
		
		
		
		/**
		 * Does the same Bluetooth read as the CONNECT branch of the loader, but on the calling
		 * thread. It returns null when no scanner address is saved; otherwise it returns the last
		 * text read, or the previous value when nothing was read.
		 */
		public String barCodeScanAdd() 
		{
			// Bluetooth socket scan
			   
			if (this.TAG.equals("CONNECT")) 
			{
				// The scanner address is read from the "FileName" preferences under "BTAdressS".
				// An empty value means no scanner has been saved.
				SharedPreferences sharedPref = getActivity().getSharedPreferences("FileName",Context.MODE_PRIVATE);
				String add = sharedPref.getString("BTAdressS", "");
		 	if (add.equals("")) 	return null;
		 	
		 	
		 	// With no adapter, or with Bluetooth off, nothing is read and the method returns the
		 	// last stored text.
		 	if (BThelper.mBluetoothAdapter == null || !BThelper.mBluetoothAdapter.isEnabled())
		 		;
		 	else 
		 	{
			 				 	
				BluetoothDevice device = BThelper.mBluetoothAdapter.getRemoteDevice(add);
			 				 	
		 	try 
		 	{

				BThelper.btSocketScan = device.createRfcommSocketToServiceRecord(BThelper.MY_UUID);
		 	
				connectToDevice(add);
           
				InputStream tmpIn = connectedSocket.getInputStream();

		   		// Each read fills up to 128 bytes. One chunk may hold part of a barcode or several
		   		// barcodes, and each chunk is sent to setUI as it arrives.
		   		byte[] buffer= new byte[128];
		   		int bytes=-1;
		   		do {
		   			try {
		   				bytes = tmpIn.read(buffer);
		   				resultSetConst=new String(buffer, 0, bytes); 
              
		   				setUI.obtainMessage(0, resultSetConst).sendToTarget();
		   			} catch (Exception e) 
		   				{ bytes = -1;}
            
		   		} while (bytes > 0);
		   		BThelper.btSocketScan.close();

			} catch (IOException e) {
				e.printStackTrace();
				try 
				{
					if (BThelper.btSocketScan!=null) BThelper.btSocketScan.close();
					BThelper.bts_connected_scan=false;
				} catch (IOException e1) 
				{
					e1.printStackTrace();
				}
		   } catch (IllegalArgumentException e) 
		   {
			   e.printStackTrace();
		   }
			 
			}
			}
			
	        return resultSetConst;
		}
		
		/**
		 * Rebuilt after a scan during an edit. It writes to the row at tempTovarPosition and reads
		 * oq.Unit as left by ShowEditTovatDialog, so that dialog must have opened first. The
		 * caller restores the field values after this returns.
		 */
		public void ShowEditTovarDialogAfterScan() 
		{
			this.isPrihodTovarEdit = true;
			
			final Dialog dialog = new Dialog(getActivity(), R.style.cust_dialog);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.add_prihod_tovar);
				dialog.setCanceledOnTouchOutside(true);

				this.tvCode = (TextView) dialog.findViewById(R.id.etCode);
				this.tvName = (TextView) dialog.findViewById(R.id.etName);
				this.tvUnit = (TextView) dialog.findViewById(R.id.etUnit);
				this.etCount = (EditText) dialog.findViewById(R.id.etCount);
				this.etCount.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(7, 3) });
				if (oq.Unit.equals(this.getString(R.string.kg)))
					etCount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL); 
				
				

				this.etCount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				    @Override
				    public void onFocusChange(View v, boolean hasFocus) {
				        etCount.post(new Runnable() {
				            @Override
				            public void run() {
				                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				                imm.showSoftInput(etCount, InputMethodManager.SHOW_IMPLICIT);
				            }
				        });
				    }
				});
				
				this.llPrice = (LinearLayout) dialog.findViewById(R.id.llPrice);
								
				//Show or hide price zakup
				if (UserHelper.isAdmin(getActivity()))
					this.llPrice.setVisibility(View.VISIBLE);
				else
				{
					if (Utils.isPurchasePriceProhibited(getActivity()))
						this.llPrice.setVisibility(View.GONE);
					else
						this.llPrice.setVisibility(View.VISIBLE);
				}
				this.etPrice = (EditText) dialog.findViewById(R.id.etPrice);
				
				//Disable price zakup
				if (!UserHelper.isAdmin(getActivity())) {
					if (Utils.isPurchasePriceProhibited(getActivity())) {
						this.etPrice.setText("0");
					}
				}
				
				this.etPrice.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(7, 2) });
				this.etPriceSale = (EditText) dialog.findViewById(R.id.etPriceSale);
				this.etPriceSale.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(7, 2) });
				this.btnAddTovar = (Button) dialog.findViewById(R.id.btnShow);
				ImageButton ibtnCancel = (ImageButton) dialog.findViewById(R.id.ibCancel);

				ibtnCancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						isPrihodTovarEdit = false;
						dialog.dismiss();
					}
				});
				
				this.etCount.addTextChangedListener(new TextWatcher() 
				{
					@Override
					public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
					}

					@Override
					public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) 
					{
					}

					@Override
					public void afterTextChanged(final Editable s) 
					{
						if (etCount.getText().toString().length()>0)
						ValidateDataProduct();
					}
				});

				this.etPrice.addTextChangedListener(new TextWatcher() 
				{
					@Override
					public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
					}

					@Override
					public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) 
					{
					}

					@Override
					public void afterTextChanged(final Editable s) 
					{
						if (etPrice.getText().toString().length()>0)
						ValidateDataProduct();
					}
				});

				this.btnScan = (RelativeLayout)dialog.findViewById(R.id.btnScan);
				btnScan.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						saveEditTextFieldsState();
						dialog.dismiss();
						Intent intent = new Intent(getActivity(), CaptureActivity.class);
						intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
						startActivityForResult(intent, 4);
					}
				});
				
				tvCode.setEnabled(true);
				tvCode.setFocusable(true);
				tvCode.setFocusableInTouchMode(true);
				tvCode.setTextColor(Color.BLACK);
				tvCode.setBackgroundResource(R.drawable.et_selector);
				btnScan.setVisibility(View.VISIBLE);

				// The twet watchers are attached while the fields are still empty.
				// restoreEditTextFieldsState then sets the saved values, and any that are empty
				// become "0".
				this.etCount.addTextChangedListener(this.twetCount);
				this.etPrice.addTextChangedListener(this.twetPrice);
				this.etPriceSale.addTextChangedListener(this.twetPriceSale);

				this.btnAddTovar.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						isEdit = true;

						EditText etCount = (EditText) dialog.findViewById(R.id.etCount);
						EditText etPrice = (EditText) dialog.findViewById(R.id.etPrice);
						
						// Overwrites the row in place with the same fields and rounding as the
						// edit dialog, and takes the barcode from the code field, which then holds
						// the scanned code.
						prihodTovaraList.get(tempTovarPosition).Count=Double.valueOf(etCount.getText().toString()).doubleValue();
						prihodTovaraList.get(tempTovarPosition).Price=Double.valueOf(etPrice.getText().toString()).doubleValue();
						prihodTovaraList.get(tempTovarPosition).PriceSale=Double.valueOf(etPriceSale.getText().toString()).doubleValue();
						prihodTovaraList.get(tempTovarPosition).Sum=Double.valueOf(String.valueOf(prihodTovaraList.get(tempTovarPosition).Count)) *prihodTovaraList.get(tempTovarPosition).Price;
						prihodTovaraList.get(tempTovarPosition).SumIsNds=true;
						prihodTovaraList.get(tempTovarPosition).SumWithNDS=Math.floor((prihodTovaraList.get(tempTovarPosition).Count * prihodTovaraList.get(tempTovarPosition).Price*1.2 + 0.005) * 100) / 100;
							prihodTovaraList.get(tempTovarPosition).SumNDS=Math.floor((prihodTovaraList.get(tempTovarPosition).SumWithNDS-prihodTovaraList.get(tempTovarPosition).Sum+0.005) * 100) / 100;
						prihodTovaraList.get(tempTovarPosition).Barcode=tvCode.getText().toString();
				
						sa=new PrihodTovarAdapter(getActivity(), prihodTovaraList);

						doChangesAccordingToRights();
						lv.setAdapter(sa);
					
						dialog.dismiss();
					}
				});
				ValidateDataProduct();

				final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

				lp.copyFrom(dialog.getWindow().getAttributes());
				lp.width = LayoutParams.WRAP_CONTENT;
				lp.height = LayoutParams.WRAP_CONTENT;
				dialog.show();
				dialog.getWindow().setAttributes(lp);
			
		}
		
	    
		/**
		 * Request codes: 0 is the product picker, 1 a camera scan to add, 2 the contragent picker
		 * or the Bluetooth enable request, 3 the sklad picker, and 4 a rescan from a row dialog. A
		 * resultCode of -1 is Activity.RESULT_OK.
		 */
		@Override
		public void onActivityResult(final int requestCode, final int resultCode,final Intent intent) 
		{
			Log.v("TEST","onActivityResult()");
			if (requestCode==0)
			{
				if (resultCode==-1)
				{
					String product_code=intent.getStringExtra("product_code");
				    ShowAddTovatDialog(product_code);
				}

			}
			else
			if (requestCode==1)
			{
				if (resultCode==-1)
				{
					String contents = intent.getStringExtra("SCAN_RESULT");
					String format = intent.getStringExtra("SCAN_RESULT_FORMAT");

				    DatabaseConnectorProduct dct=new DatabaseConnectorProduct();
					// A barcode found in the products opens the add dialog with that product's
					// _id. An unknown barcode opens the new-product form with the code filled in.
					Cursor cu=dct.getProductWhere(contents);
					cu.moveToFirst();
					int i=cu.getCount();
		            if (i!=0)
		            {
		            	ShowAddTovatDialog(cu.getString(cu.getColumnIndexOrThrow("_id")));
		            }
					else
					{
						ShowAddContragentDialog(contents);
					}
					cu.close();
				}
			}
			else
			if (requestCode==2)
			{
				// The contragent picker returns an intent, and the Bluetooth enable request is
				// handled as the case without one. An accepted enable request starts the CONNECT
				// run.
				if (resultCode==-1 && intent!=null)
				{
					String contra_id=intent.getStringExtra("contra_id");
					DatabaseConnectorContra dct=new DatabaseConnectorContra();
					Cursor c=dct.getOneContragent(Long.valueOf(contra_id));
					c.moveToFirst();
					cd =new ContragentData();
					cd.Id=c.getInt(c.getColumnIndexOrThrow("_id"));
	         	 	cd.INN=c.getString(c.getColumnIndexOrThrow("contra_inn"));
	         	 	cd.Name=c.getString(c.getColumnIndexOrThrow("contra_name"));
	         	 	cd.NameLong=c.getString(c.getColumnIndexOrThrow("contra_namelong"));
	         	 	cd.ERDPOY=c.getString(c.getColumnIndexOrThrow("contra_erdpoy"));
	         	 	cd.Lico=c.getString(c.getColumnIndexOrThrow("contra_lico"));
	         	 	// Main is true for any stored text except "false".
	         	 	cd.Main=!(c.getString(c.getColumnIndexOrThrow("contra_main")).equals("false"));
		    		
					c.moveToNext();
					
					
					c.close();
					tvContra.setText(cd.Name);
				}
				else if (resultCode==-1)
				{
					TAG="CONNECT"; restartLoading();
				}
			}
			else
			if (requestCode==3)
			{
				if (resultCode==-1)
				{
						// A missing "sklad_id" arrives as -1, and the current sklad is then kept.
						int sklad_id=intent.getIntExtra("sklad_id", -1);
						if (sklad_id!=-1)
						{
							DatabaseConnectorSklad dct=new DatabaseConnectorSklad();
							Cursor c=dct.getOneSklad(sklad_id);
							c.moveToFirst();					
							sd = (new SkladData(c.getInt(c.getColumnIndexOrThrow("_id")), c.getString(c.getColumnIndexOrThrow("sklad_name")), !(c.getString(c.getColumnIndexOrThrow("sklad_main")).equals("false")), c.getString(c.getColumnIndexOrThrow("sklad_uid"))));
							c.moveToNext();
							tvSklad.setText(sd.Name);
							c.close();
						}
				}
			}
			else
				if (requestCode == 4) {

					if (resultCode == Activity.RESULT_OK) 
					{
						
						// The dialog must be rebuilt first so that the view fields point at its
						// new views. The restore then fills them, and the scanned code is written
						// last so that it replaces the saved barcode text.
						if (!isPrihodTovarEdit)
						{
							ShowAddTovarDialogAfterScan();
						}
						else
						{
							ShowEditTovarDialogAfterScan();
						}
						
						String contents = intent.getStringExtra("SCAN_RESULT");
						String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
						
						restoreEditTextFieldsState();
						
						tvCode.setText(contents);
						
						// Shows the scanned content and the format name that the scanner returned.
						Toast toast = Toast.makeText(getActivity(), "Content:" + contents + " Format:" + format, Toast.LENGTH_LONG);
						toast.setGravity(Gravity.TOP, 25, 100);
						toast.show();
				
					}
				}
		}
	    
	    /**
	     * Creates a product from the given code and then asks for its count and prices. Saving
	     * inserts the product, a price-history entry and features, then opens a second dialog that
	     * appends a row. A barcode that is already stored stops with a toast and leaves this form
	     * open.
	     */
	    private void ShowAddContragentDialog(final String code) 
	    {
	    	final Dialog dialog = new Dialog(getActivity(), R.style.cust_dialog);
	    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	
	      	dialog.setContentView(R.layout.add_product);
	      	
	      	dialog.setCanceledOnTouchOutside(true);
	             
	             ImageButton ibtnCancel=(ImageButton)dialog.findViewById(R.id.ibCancel);
	             ibtnCancel.setOnClickListener(new OnClickListener() {
	            	 @Override
	 			public void onClick(View v) {
	            		 dialog.dismiss();
	               }
	           });
	             
	    	btnAdd=(Button)dialog.findViewById(R.id.btnShow);
	    	
	    	etArticle=(EditText)dialog.findViewById(R.id.etArticle);
	    	
	    	etName=(EditText)dialog.findViewById(R.id.etName);
	    	
	    	etUnit=(TextView)dialog.findViewById(R.id.tvUnit);
	    	
	    	// The three unit choices use action ids 1 to 3, and picking one writes its string into
	    	// etUnit.
	    	ActionItem perItem = new ActionItem(1, getString(R.string.piesces), null);
	    	ActionItem yurItem = new ActionItem(2, getString(R.string.upak), null);
	    	ActionItem prihodItem = new ActionItem(3, getString(R.string.kg), null);
	    	
	    	final	QuickActionDropMenu quickAction2 = new QuickActionDropMenu(getActivity(), 1);
	    	float dim = getResources().getDimension(R.dimen.AddCheckTextViewTextSize);
			float den = getResources().getDisplayMetrics().density;
			// Converts the dimension from pixels by dividing by the screen density. Example: 36 px
			// at density 2.0 gives 18.
			int sizee = (int) (dim / den);
			quickAction2.setTextSize(sizee);
	    	quickAction2.addActionItem(perItem);
	    	quickAction2.addActionItem(yurItem);
	    	quickAction2.addActionItem(prihodItem);
	    	
	    	quickAction2.setOnActionItemClickListener(new QuickActionDropMenu.OnActionItemClickListener() {
				
				@Override
				public void onItemClick(QuickActionDropMenu source, int pos, int actionId) {
		       	 
		       	 switch (actionId) {
					case 1:
						etUnit.setText(getString(R.string.piesces));
						break;
					case 2:
						etUnit.setText(getString(R.string.upak));
						break;
					case 3:
						etUnit.setText(getString(R.string.kg));
						break;
					default:
						break;
					}
				}
			});
	    	
	    	etUnit.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
		       	 quickAction2.show(v);
		        }
		    });

	    		etCode = (EditText) dialog.findViewById(R.id.etCode);
	    		// The code field starts with the scanned or given code, and the tw watcher
	    		// attached below validates it together with the other fields.
	    		etCode.setText(code);
	    		
	    	etPrimalPrice=(EditText)dialog.findViewById(R.id.etPrimalPrice);
	    	etTth1=(EditText)dialog.findViewById(R.id.etTth1);
	    	etTth2=(EditText)dialog.findViewById(R.id.etTth2);
	    	etPrimalPrice.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(7,2)});
	    
	    	etArticle.addTextChangedListener(tw);
	       	etName.addTextChangedListener(tw);
	       	etCode.addTextChangedListener(tw);
	       	etPrimalPrice.addTextChangedListener(tw);
	       	etTth1.addTextChangedListener(tw);
	       	etTth2.addTextChangedListener(tw);
	    	
	    	btnAdd.setOnClickListener(new OnClickListener() 
	    	{
	        	@Override
				public void onClick(View v) 
	        	{
	        		// Check whether the product already exists
	        		DatabaseConnectorProduct dbcptemp = new DatabaseConnectorProduct();
	        		// Checked against the code field's current text, which the user may have
	        		// changed from the given code.
	        		if (dbcptemp.isProductExists(etCode.getText().toString()))
	        			{
	        			    Toast.makeText(getActivity(), getString(R.string.product_with_this_barcode_already_exists), Toast.LENGTH_LONG).show();
	        			}
	        		else
	        		{
	        			isPrihodTovarEdit = false;
	        		
	        		DateTime datePickt=new DateTime();
	        		
	        		DatabaseConnectorPrices dcpr=new DatabaseConnectorPrices();
	        		Cursor cc = dcpr.getAll();
	        		
	        		DatabaseConnectorProduct dct=new DatabaseConnectorProduct();
	        		
	        		// The eighth argument is the number of rows from dcpr.getAll() plus one. Each
	        		// feature is inserted only when its text is non-empty, and its returned id is
	        		// passed as a String; otherwise an empty string is passed.
	        		dct.insertproduct(etCode.getText().toString(), etName.getText().toString(), etPrimalPrice.getText().toString(), etUnit.getText().toString(), etArticle.getText().toString(), "-","0", String.valueOf(cc.getCount()+1), 
	        						(etTth1.getText().toString().equals("")) ? "" : String.valueOf(new DatabaseConnectorFeature().insertFeature(etTth1.getText().toString())),
	        						(etTth2.getText().toString().equals("")) ? "" : String.valueOf(new DatabaseConnectorFeature().insertFeature(etTth2.getText().toString())), 
	        						"-"
	        						);
	        		
	        		cc.close();
	        		// The new product's _id is taken from the last row that getAllproduct returns,
	        		// so the insert above is expected to appear there.
	        		Cursor cur=dct.getAllproduct();
	        		cur.moveToLast();
	    	
	        		// Records the entered primal price, stamped with the current time truncated to
	        		// whole seconds.
	        		dcpr.insertCashbox(cur.getString(cur.getColumnIndexOrThrow("_id")), etPrimalPrice.getText().toString(), datePickt.getMillis()/1000*1000);
	        		
	        		oq=new ProductData(cur.getString(cur.getColumnIndexOrThrow("_id")), 
							etCode.getText().toString(), 
							etName.getText().toString(),
							"-", 
							etUnit.getText().toString(), 
							etArticle.getText().toString(), 
							Double.valueOf(etPrimalPrice.getText().toString()).doubleValue(), 0, Double.valueOf(etPrimalPrice.getText().toString()).doubleValue(),
								etTth1.getText().toString(),
								etTth2.getText().toString(),
								"-"
							);
							cur.close();
							dialog.dismiss();
											
						
						 final Dialog dialog1 = new Dialog(getActivity(), R.style.cust_dialog);  
						
						 	dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
					      	dialog1.setContentView(R.layout.add_prihod_tovar);
					      	
					      	dialog1.setCanceledOnTouchOutside(true);
					             
					             ImageButton ibtnCancel=(ImageButton)dialog1.findViewById(R.id.ibCancel);
					             ibtnCancel.setOnClickListener(new OnClickListener() {
					            	 @Override
					 			public void onClick(View v) {
					            		 dialog1.dismiss();
					               }
					           });
								
								btnInAdd=(Button)dialog1.findViewById(R.id.btnShow);
								// Starts disabled. ValidateDataProductNew enables it once the
								// count is greater than zero and the price is non-empty.
								btnInAdd.setEnabled(false);	
								btnInAdd.setOnClickListener(new OnClickListener() 
								{
						        	@Override
									public void onClick(View v) 
						        	{
					
										DatabaseConnectorProduct dconpr=new DatabaseConnectorProduct();
										// Finds the new product again by oq.Code, the entered
										// code. The row's barcode is the code passed to this
										// method.
										Cursor tempCur = dconpr.getProductWhere(oq.Code); 
										tempCur.moveToFirst();
										
					
										prihodTovaraList.add(new PrihodTovarData(tempCur.getString(tempCur.getColumnIndexOrThrow("_id")), String.valueOf(newId),Double.valueOf(tvCountInAdd.getText().toString()).doubleValue(),tvUnitInAdd.getText().toString(), Double.valueOf(tvPriceInAdd.getText().toString()).doubleValue(),Double.valueOf(tvPriceSaleInAdd.getText().toString()).doubleValue(), new DateTime(datePick.getTime()), code,tvNameInAdd.getText().toString()));
										
										
										tempCur.close();
										isEdit = true;
										sa=new PrihodTovarAdapter(getActivity(), prihodTovaraList);
										header.setVisibility(View.VISIBLE);
										doChangesAccordingToRights();
										lv.setAdapter(sa);
										
					
					
										dialog1.dismiss();
									}});
								
								tvCodeInAdd=(TextView)dialog1.findViewById(R.id.etCode);
								tvNameInAdd=(TextView)dialog1.findViewById(R.id.etName);
								tvUnitInAdd=(TextView)dialog1.findViewById(R.id.etUnit);
								tvCountInAdd=(EditText)dialog1.findViewById(R.id.etCount);
								tvCountInAdd.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(7,3)});
								if (oq.Unit.equals(getString(R.string.kg)))
									tvCountInAdd.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL); 
								
								tvCountInAdd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
								    @Override
								    public void onFocusChange(View v, boolean hasFocus) {
								        tvCountInAdd.post(new Runnable() {
								            @Override
								            public void run() {
								                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
								                imm.showSoftInput(tvCountInAdd, InputMethodManager.SHOW_IMPLICIT);
								            }
								        });
								    }
								});
								
								
								llPrice=(LinearLayout)dialog1.findViewById(R.id.llPrice);
								
								//Check price zakup rights
								if (UserHelper.isAdmin(getActivity()))
									llPrice.setVisibility(View.VISIBLE);
								else
								{
									if (Utils.isPurchasePriceProhibited(getActivity()))
										llPrice.setVisibility(View.GONE);
									else
										llPrice.setVisibility(View.VISIBLE);
								}
								
								tvPriceInAdd=(EditText)dialog1.findViewById(R.id.etPrice);
								
								//Disable price zakup
								if (!UserHelper.isAdmin(getActivity())) {
									if (Utils.isPurchasePriceProhibited(getActivity())) {
										tvPriceInAdd.setText("0");
									}
								}
								
								tvPriceInAdd.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(7,2)});
								
								tvPriceSaleInAdd=(EditText)dialog1.findViewById(R.id.etPriceSale);
								// The sale price starts at the primal price just entered for the
								// product.
								tvPriceSaleInAdd.setText(String.valueOf(oq.PrimalPrice));
								tvPriceSaleInAdd.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(7,2)});
								
								tvCountInAdd.addTextChangedListener(new TextWatcher() {
											@Override
											public void onTextChanged(CharSequence s, int start, int before, int count) {
											}
											  
											@Override
											public void beforeTextChanged(CharSequence s, int start, int count, int after) {
											}

											@Override
											
											public void afterTextChanged(Editable s) {
												
												
												ValidateDataProductNew();
												
											}
											});
								
								tvPriceInAdd.addTextChangedListener(new TextWatcher() {
											@Override
											public void onTextChanged(CharSequence s, int start, int before, int count) {
											}
											  
											@Override
											public void beforeTextChanged(CharSequence s, int start, int count, int after) {
											}

											@Override
											
											public void afterTextChanged(Editable s) {
												
												
												ValidateDataProductNew();
												
											}
											});
								
								tvCodeInAdd.setText(oq.Code);

								
								try	{
										tvNameInAdd.setText(new StringBuilder().append(Character.toUpperCase(oq.Name.charAt(0))).append(oq.Name.substring(1)).toString());
									}
								catch (Exception e2)
									{
										tvNameInAdd.setText(oq.Name);
									}

								tvUnitInAdd.setText(oq.Unit);
								
							
								   final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
						         
						         lp.copyFrom(dialog1.getWindow().getAttributes());
						         lp.width = LayoutParams.WRAP_CONTENT;
						         lp.height = LayoutParams.WRAP_CONTENT;
						         dialog1.show();   
						         
						         dialog1.getWindow().setAttributes(lp);
					
					
						
	        	}
	        	
	        	}
			});
	    	
	    	
	    	
	    	// Runs once before showing, so the add button starts disabled until price, code and
	    	// name are all filled.
	    	ValidateData();
	    	
	    	btnScan=(RelativeLayout)dialog.findViewById(R.id.btnScan);
	        btnScan.setOnClickListener(new OnClickListener()
	        {
	         	public void onClick(View v)   
				{
	         		// Request 1, as for a first scan: an unknown code reopens this dialog with it.
	         		dialog.dismiss();
			        Intent intent = new Intent(getActivity(), CaptureActivity.class);
					intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
			    	startActivityForResult(intent, 1);
			    	
			    	   
	        	}
	        });
	    	
	    	
	    	final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
	         
	         lp.copyFrom(dialog.getWindow().getAttributes());
	         // This form is as wide as the screen; the row dialogs wrap their content.
	         lp.width = LayoutParams.MATCH_PARENT;
	         lp.height =  LayoutParams.WRAP_CONTENT;
	         dialog.show();   
	         
	        dialog.getWindow().setAttributes(lp);	
	    	   
	    }
	    
	    /**
	     * Shared by all six fields of the new-product form. Any edit revalidates the whole form.
	     */
	    private TextWatcher tw = new TextWatcher() 
	       {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				ValidateData();
			}
 	   };
	    

		
		
		/**
		 * Enables saving only when primal price, code and name are all non-empty. Each of these
		 * three fields shows the et_need background while it is empty.
		 */
		private void ValidateData()
	    {
	    	if (this.etPrimalPrice.getText().toString().length()>0 && this.etCode.getText().toString().length()>0 && this.etName.getText().toString().length()>0)
	    		this.btnAdd.setEnabled(true);
	    	else
	    		this.btnAdd.setEnabled(false);
	    	
	    	if (this.etPrimalPrice.getText().toString().length()>0)
	    	 {
	    		 this.etPrimalPrice.setBackgroundResource(R.drawable.et_selector);
	    	 }
	    	 else
	    	 {
	    		 this.etPrimalPrice.setBackgroundResource(R.drawable.et_need);
	    	 }
	    	 
	    	if (this.etCode.getText().toString().length()>0)
	    	 {
	    		 this.etCode.setBackgroundResource(R.drawable.et_selector);
	    	 }
	    	 else
	    	 {
	    		 this.etCode.setBackgroundResource(R.drawable.et_need);
	    	 }
	    	 
	    	if (this.etName.getText().toString().length()>0)

	    	 {
	    		 this.etName.setBackgroundResource(R.drawable.et_selector);
	    	 }
	    	 else
	    	 {
	    		 this.etName.setBackgroundResource(R.drawable.et_need);
	    	 }
	    }
	    
	    /**
	     * initLoader reuses an existing loader 0 without running it again, so TAG changes made
	     * after the first run have no effect through this call.
	     */
	    protected void startLoading()
	    {
	        pbL.setVisibility(View.VISIBLE);
	        
	        getLoaderManager().initLoader(0, null, this);
	    }

	    /**
	     * Discards loader 0 and creates a new one, so the background work runs again with the
	     * current TAG.
	     */
	    protected void restartLoading()
	    {
	    	Log.v("TEST","restartLoading()");

	        pbL.setVisibility(View.VISIBLE);
	        
	        getLoaderManager().restartLoader(0, null, this);
	    }
	    
	    //Bt service
	    public static synchronized void disconnect() 
		{
			if (outputStream != null) {
				try {
					outputStream.flush();
					outputStream.close();
				}
				catch (IOException ioException) {
					ioException.printStackTrace();
				}

				catch (NullPointerException nullPointer) {
				}
			}
			outputStream = null;
			if (inputStream != null) {
				try {
					inputStream.close();
				}
				catch (IOException ioException) {
					ioException.printStackTrace();
				}

				catch (NullPointerException nullPointer) {
				}
			}
			inputStream = null;

			if (connectedSocket != null) {
				try {
					connectedSocket.getOutputStream().close();
					connectedSocket.getInputStream().close();
					connectedSocket.close();

				}
				catch (IOException ioException) {
					ioException.printStackTrace();
				}

				catch (NullPointerException nullPointer) {
				}
			}
			connectedSocket = null;
			connectedDevice = null;
		}
	    
	    /**
	     * Connects the static socket to the device at macAddress using uuidSpp. When the connect
	     * fails, the IOException is swallowed and connectedSocket still holds the unconnected
	     * socket, whose input stream the callers then read.
	     */
	    public static synchronized void connectToDevice(final String macAddress) 
		{
			assert (PrihodTovaraFragment.eventReceiver != null);

			BluetoothDevice device = btAdapter.getRemoteDevice(macAddress);
			connectedDevice = device;
			device.getName();

			try {
				BluetoothSocket socket = device.createRfcommSocketToServiceRecord(uuidSpp);
				connectedSocket = socket;

				if (connectedSocket == null) {
					return;
				}

				// Discovery is cancelled before connect(), because an ongoing discovery slows down
				// Bluetooth connections.
				if (btAdapter.isDiscovering()) {
					btAdapter.cancelDiscovery();
				}
			} catch (IOException ioException) {
				ioException.printStackTrace();
				return;
			} catch (NullPointerException nullPointerException) {
				nullPointerException.printStackTrace();
				return;
			}

			try {
				// Blocks until the connection is made or fails, which is why the callers run it
				// from the loader's background work.
				connectedSocket.connect();

				InputStream realInputStream = connectedSocket.getInputStream();

				if (realInputStream == null) {
					return;
				} else {
					inputStream = new BufferedInputStream(realInputStream);
				}

				OutputStream realOutputStream = connectedSocket.getOutputStream();

				if (realOutputStream == null) {
					return;
				} else {
					outputStream = new BufferedOutputStream(realOutputStream);
				}
			} catch (IOException ioException) {
				// connection errors are ignored
			} catch (NullPointerException nullPointerException) {
				nullPointerException.printStackTrace();
			}
		}
	    //end bt service
	    
	    @Override
		public Loader<Void> onCreateLoader(final int id, final Bundle args) {
	    	Log.v("TEST","onCreateLoader()");
	    	AsyncTaskLoader<Void> loader = new AsyncTaskLoader<Void>(getActivity())
	    	{   	
	    		@Override
				public Void loadInBackground() {
	    			
	    			pbL.setVisibility(View.VISIBLE);
	    			
	    			// Header sorting stays off from the start of the run until onLoadFinished sets
	    			// this again.
	    			isPrihodProductsLoaded = false;
	    			
	    			
	    			if (TAG.equals("CONNECT")) 
	    	        {
	    				SharedPreferences sharedPref = getActivity().getSharedPreferences("FileName",Context.MODE_PRIVATE);
	    				String add = sharedPref.getString("BTAdressS", "");
	    		 	// With no saved scanner the run ends at once and TAG stays CONNECT.
	    		 	// onLoadFinished then only hides the progress bar.
	    		 	if (add.equals("")) 	return null;
	    		 	
	    		 	
	    		 	// With no adapter, or with Bluetooth off, nothing is read and TAG stays
	    		 	// CONNECT as well.
	    		 	if (BThelper.mBluetoothAdapter == null || !BThelper.mBluetoothAdapter.isEnabled())
	    		 		;
	    		 	else 
	    		 	{
	    			 				 	
	    				BluetoothDevice device = BThelper.mBluetoothAdapter.getRemoteDevice(add);
	    			 				 	
	    		 	try 
	    		 	{

	    				BThelper.btSocketScan = device.createRfcommSocketToServiceRecord(BThelper.MY_UUID);
	    		 	
	    				connectToDevice(add);
	    	           
	    				InputStream tmpIn = connectedSocket.getInputStream();

	    		   		// Reads in chunks of up to 128 bytes. A chunk may hold part of a barcode
	    		   		// or several barcodes.
	    		   		byte[] buffer= new byte[128];
	    		   		int bytes=-1;
	    		   		do {
	    		   			try {
	    		   				bytes = tmpIn.read(buffer);
	    		   				// At end of stream read returns -1. The String constructor then
	    		   				// throws for the negative length, the catch sets -1 and the loop
	    		   				// ends; any other read error ends it the same way.
	    		   				// The text travels in the message, so a later read cannot
	    		   				// replace it before setUI handles it.
	    		   				setUI.obtainMessage(0, new String(buffer, 0, bytes)).sendToTarget();
	    		   			} catch (Exception e) 
	    		   				{ bytes = -1;}
	    	            
	    		   		} while (bytes > 0);
	    		   		// Runs after the stream has ended. It closes the scan socket created
	    		   		// above.
	    		   		BThelper.btSocketScan.close();

	    			} catch (IOException e) {
	    				e.printStackTrace();
	    				try 
	    				{
	    					if (BThelper.btSocketScan!=null) BThelper.btSocketScan.close();
	    					BThelper.bts_connected_scan=false;
	    				} catch (IOException e1) 
	    				{
	    					e1.printStackTrace();
	    				}
	    		   } catch (IllegalArgumentException e) 
	    		   {
	    			   e.printStackTrace();
	    		   }
	    			 
	    	        // Set only after a read attempt. onLoadFinished then builds the adapter over
	    	        // the list as setUI left it, since this run did not reload rows.
	    	        TAG="CHECK";
	    			}
	    	        }	
	    	        
	    			 else if (TAG.equals("LOAD"))
	    			 {
	    				 DatabaseConnectorPrihod dcp = new DatabaseConnectorPrihod();
	    				 Cursor c = dcp.getOnePrihod(newId);
	    				 c.moveToFirst();
	    			     pd=new PrihodData();
	 		    		 pd.Id=c.getString(c.getColumnIndexOrThrow("_id"));
	 		    		 	// A contragent id of "-1" gives "-1" directly. An empty id is looked
	 		    		 	// up as -1, and an id with no matching contragent also gives "-1".
	 		    		 	if (!c.getString(c.getColumnIndexOrThrow("prihod_contra_id")).equals("-1"))
	 		    		 	{
	 		    		 		DatabaseConnectorContra dctt=new DatabaseConnectorContra();
	 		    		 		Cursor cu=dctt.getOneContragent(Long.valueOf( ((c.getString(c.getColumnIndexOrThrow("prihod_contra_id")).equals("")) ? "-1" : c.getString(c.getColumnIndexOrThrow("prihod_contra_id")))));
	 		    		 		if (cu.getCount()>0)
	 		    		 		{
	 		    		 			cu.moveToFirst();
	 		    		 			pd.Contragent=cu.getString(cu.getColumnIndexOrThrow("_id"));
	 		    		 			
	 		    		 			
	 		    		 		}
	 		    		 		else
	 		    		 			pd.Contragent="-1";
	 		    		 		cu.close();
	 		    		 	}
	 		    		 	else
	 		    		 		pd.Contragent="-1";
	 		    		 	
	 		    		 	pd.Comment=c.getString(c.getColumnIndexOrThrow("prihod_comment"));
	 		    		 	
	 		    		 	// The sklad id follows the same rules as the contragent id.
	 		    		 	if (!c.getString(c.getColumnIndexOrThrow("prihod_sklad")).equals("-1"))
	 		    		 	{
	 		    		 		DatabaseConnectorSklad dcs=new DatabaseConnectorSklad();
	 		    		 		Cursor cs=dcs.getOneSklad(Long.valueOf( ((c.getString(c.getColumnIndexOrThrow("prihod_sklad")).equals("")) ? "-1" : c.getString(c.getColumnIndexOrThrow("prihod_sklad")))));
	 		    		 		if (cs.getCount()>0)
	 		    		 		{
	 		    		 			cs.moveToFirst();
	 		    		 			pd.Sklad=cs.getString(cs.getColumnIndexOrThrow("_id"));
	 		    		 			
	 		    		 			
	 		    		 		}
	 		    		 		else
	 		    		 		pd.Sklad="-1";
	 		    		 		
	 		    		 		cs.close();
	 		    		 	}
	 		    		 	else
	 		    		 		pd.Sklad="-1";
	 		    		 		
	 		    		 	
	 		    		 	
	 		    		 	pd.SumNDS=c.getDouble(c.getColumnIndexOrThrow("prihod_summa_nds"));
	 		    		 	pd.Sum=c.getDouble(c.getColumnIndexOrThrow("prihod_summa"));
	 		    		 	// The stored integer flags are true only when they equal 1.
	 		    		 	pd.isNDS=(c.getInt(c.getColumnIndexOrThrow("prihod_is_sum_nds"))==1);
	 		    		 	pd.WithNDS=(c.getInt(c.getColumnIndexOrThrow("prihod_with_sum"))==1);
	 		    		 	// Conducted only when the stored text equals "true". The conduct
	 		    		 	// button writes "true" and the save button writes "false".
	 		    		 	pd.isConduct=c.getString(c.getColumnIndexOrThrow("prihod_conduct")).equals("true");
	 		    		 	
	 		    		 	// A datePick already set, for example on a retained instance or after
	 		    		 	// picking a date, wins over the stored date. datePick is then synced
	 		    		 	// so that new rows get the same time.
	 		    		 	pd.Date= datePick == null ? new DateTime(c.getLong(c.getColumnIndexOrThrow("prihod_date"))) : new DateTime(datePick.getTime());
	 		    		 	datePick=new Date(pd.Date.getMillis());
	 		    		 	c.close();	
	    				 
	    			 }
	    			 
	    			
	    			  
	    			  else if (TAG.equals("CHECK"))
				        {
	    				  

				            // Builds a new list and assigns it to the field, instead of clearing
				            // the old one. The adapter on screen keeps the old list until
				            // onLoadFinished sets a new adapter.
				            prihodTovaraList=new ArrayList<PrihodTovarData>();
				            DatabaseConnectorPrihodTovar dct= new DatabaseConnectorPrihodTovar();
				            Cursor c=dct.getPrihodTovarWhereId(newId);
				            
				            int count= c.getCount();
				            c.moveToFirst();
				     
				            PrihodTovarData oq = null;
				            	DatabaseConnectorProduct dcp=new DatabaseConnectorProduct();
				            	DatabaseConnectorProduct dcp1=new DatabaseConnectorProduct();
				            	for (int i=0;i<count;i++)
				            	{
				            		Cursor dcpcursor=dcp.getOneproduct(Long.valueOf(c.getString(c.getColumnIndexOrThrow("prihodtovar_id_tovara"))));
				            		dcpcursor.moveToFirst();
				            		Cursor tempCursor = dcp1.getOneproduct(Long.valueOf(c.getString(c.getColumnIndexOrThrow("prihodtovar_id_tovara"))));
				            		tempCursor.moveToFirst();
				            		
				            		// A null sale price becomes 0, and an empty purchase or sale
				            		// price is read as "0". Names come from the product table, and
				            		// every row gets datePick as its date.
				            		if (c.getString(c.getColumnIndexOrThrow("prihodtovar_price_sale")) == null)
				            			 oq= new PrihodTovarData(c.getString(c.getColumnIndexOrThrow("prihodtovar_id_tovara")),c.getString(c.getColumnIndexOrThrow("prihodtovar_id_prihoda")),Double.valueOf(c.getString(c.getColumnIndexOrThrow("prihodtovar_count"))).doubleValue(),c.getString(c.getColumnIndexOrThrow("prihodtovar_ed")),Double.valueOf((c.getString(c.getColumnIndexOrThrow("prihodtovar_price")).equals("")) ? "0" : c.getString(c.getColumnIndexOrThrow("prihodtovar_price"))).doubleValue(),Double.valueOf("0").doubleValue(),new DateTime(datePick.getTime()), c.getString(c.getColumnIndexOrThrow("prihodtovar_barcode")), tempCursor.getString(tempCursor.getColumnIndexOrThrow("product_name")));
				            		else
				            			 oq= new PrihodTovarData(c.getString(c.getColumnIndexOrThrow("prihodtovar_id_tovara")),c.getString(c.getColumnIndexOrThrow("prihodtovar_id_prihoda")),Double.valueOf(c.getString(c.getColumnIndexOrThrow("prihodtovar_count"))).doubleValue(),c.getString(c.getColumnIndexOrThrow("prihodtovar_ed")),Double.valueOf((c.getString(c.getColumnIndexOrThrow("prihodtovar_price")).equals("")) ? "0" : c.getString(c.getColumnIndexOrThrow("prihodtovar_price"))).doubleValue(), Double.valueOf((c.getString(c.getColumnIndexOrThrow("prihodtovar_price_sale")).equals("")) ? "0" : c.getString(c.getColumnIndexOrThrow("prihodtovar_price_sale"))).doubleValue(),new DateTime(datePick.getTime()), c.getString(c.getColumnIndexOrThrow("prihodtovar_barcode")), tempCursor.getString(tempCursor.getColumnIndexOrThrow("product_name")));        		 
						            prihodTovaraList.add(oq);
						            c.moveToNext();
						            
						      
						            dcpcursor.close();
						            tempCursor.close();
						            
				            	}
				            	c.close();
				            
        }
	    			
	    	return null;
	    		}
	    	};
	    	
	    	loader.forceLoad();    	
	    	
	    	return loader;
	    }
	    
	    /**
	     * Continues the TAG chain. CHECK shows the rows, clears TAG and enables sorting. LOAD
	     * fills the header views and restarts as CHECK or as "". Any other value only hides the
	     * progress bar and enables sorting.
	     */
	    @Override
		public void onLoadFinished(final Loader<Void> loader, final Void result) {
	    	
    		Log.v("TEST","onLoadFinished()");
	    	if (TAG.equals("CHECK"))
	    	{
	    		    sa=new PrihodTovarAdapter(getActivity(), prihodTovaraList);
	    		    
	    		    // Rights are applied only when rows exist. The header row is hidden for an
	    		    // empty list.
	    		    if (!prihodTovaraList.isEmpty())
	    				doChangesAccordingToRights();
	    		    
				    lv.setAdapter(sa);
				    
				    if (prihodTovaraList.isEmpty())
	    		    	header.setVisibility(View.GONE);
	    		    else
	    		    	header.setVisibility(View.VISIBLE);
				    
				    TAG="";
				    
				    pbL.setVisibility(View.GONE);
				    
				    isPrihodProductsLoaded = true;
	    	}
	    	   else 
			 if (TAG.equals("LOAD"))
		        {
	    		   
	    		   // Uses the date_ string and unpadded fields, like the label of a new document.
	    		   tvDate.setText(getString(R.string.date_)+" "+pd.Date.getYear()+"-"+pd.Date.getMonthOfYear()+"-"+pd.Date.getDayOfMonth()+" "+pd.Date.getHourOfDay()+":"+pd.Date.getMinuteOfHour()+":"+pd.Date.getSecondOfMinute());
	    		   
	    		   DatabaseConnectorContra dcc=new DatabaseConnectorContra();
			         
	    		     // A Contragent of "-1" finds no row, and the name is then cleared.
	    		     Cursor c=dcc.getOneContragent(Long.valueOf(pd.Contragent));
				         c.moveToFirst();
				         if (c.getCount()>0)
				          {
			         	 		cd =new ContragentData();
			         	 		
			         	 		cd.Id=c.getInt(c.getColumnIndexOrThrow("_id"));
			         	 		cd.INN=c.getString(c.getColumnIndexOrThrow("contra_inn"));
			         	 		cd.Name=c.getString(c.getColumnIndexOrThrow("contra_name"));
			         	 		cd.NameLong=c.getString(c.getColumnIndexOrThrow("contra_namelong"));
			         	 		cd.ERDPOY=c.getString(c.getColumnIndexOrThrow("contra_erdpoy"));
			         	 		cd.Lico=c.getString(c.getColumnIndexOrThrow("contra_lico"));
			         	 		cd.Main=!(c.getString(c.getColumnIndexOrThrow("contra_main")).equals("false"));
			         	 
					               if (cd!=null) tvContra.setText(cd.Name);
	    		   
				          }
				         else
				        	 tvContra.setText("");
						         c.close();
				            	
				         DatabaseConnectorSklad dct=new DatabaseConnectorSklad();
	    		     // A Sklad of "-1" finds no row, the name is cleared, and sd keeps any earlier
	    		     // value.
	    		     Cursor c1=dct.getOneSklad(Long.valueOf(pd.Sklad));
				         c1.moveToFirst();
				         if (c1.getCount()>0)
				          {
				        	 sd = (new SkladData(c1.getInt(c1.getColumnIndexOrThrow("_id")), c1.getString(c1.getColumnIndexOrThrow("sklad_name")), (c1.getString(c1.getColumnIndexOrThrow("sklad_main")).equals("false")) ? false : true, c1.getString(c1.getColumnIndexOrThrow("sklad_uid"))));
				               if (sd!=null) tvSklad.setText(sd.Name);
				          }
				         
				         else
				        	 tvSklad.setText("");
	    		 
	    		     
					         c1.close();
				
				    etComent.setText(pd.Comment);
				    
				    // A conducted document becomes read-only. The button panel and the pick and
				    // date buttons are hidden, row taps are removed, the comment is disabled and
				    // greyed, and the export button is shown.
				    if (pd.isConduct){
				    	   ((LinearLayout)getActivity().findViewById(R.id.button_panel)).setVisibility(View.GONE);
						   ibExcel.setVisibility(View.VISIBLE);
						   lv.setOnItemClickListener(null);
						   ibtnAddContragent.setVisibility(View.GONE);
						   ibtnAddSklad.setVisibility(View.GONE);
						   ibtnDate.setVisibility(View.GONE);
						   addPrihod.setVisibility(View.GONE);
						   addSavePrihod.setVisibility(View.GONE);
						   tvContra.setTextColor(0xff778899);
						   tvSklad.setTextColor(0xff778899);
						   etComent.setEnabled(false);
						   etComent.setTextColor(0xff778899);
						   etComent.setBackgroundResource(R.drawable.et_dis);
							  
						   
	        		}
				    
				    // Rows with unsaved changes are kept in memory instead of being reloaded.
				    TAG = isEdit ? "" : "CHECK";
				    
				    restartLoading();
				    
	    		   
		        }
		    else
		    {
		    	pbL.setVisibility(View.GONE);
		    	
		    	isPrihodProductsLoaded = true;
		    }
		   
		    
		    
	    }
	    
	    
	    /**
	     * The scan socket is closed only when its connected flag is set. The static connection is
	     * then closed through disconnect. Because both are static, this also affects any other
	     * instance that is using them.
	     */
	    @Override
	    public void onDestroy() {
	     super.onDestroy();
	     if (BThelper.bts_connected_scan)
	     {
         try 
         {
				BThelper.btSocketScan.close();
			} catch (IOException e) {
           e.printStackTrace();
         }
         BThelper.bts_connected_scan = false;
	     }
	     disconnect();
	    }
	    
	    
	    /**
	     * Nothing to release: the loader keeps no data, and its results live in the fragment's
	     * fields.
	     */
	    @Override
	    public void onLoaderReset(final Loader<Void> loader) {
        
	    }
		
		/**
		 * Compares names in lower case, so "apple" and "Apple" are equal. A null Name throws here.
		 */
		public class PrihodTovarNameComparator implements Comparator<PrihodTovarData> 
		{
		  @Override
		  public int compare(PrihodTovarData left, PrihodTovarData right) 
		  {
			  return left.Name.toLowerCase().compareTo(right.Name.toLowerCase());
		  }
		}
		
		/**
		 * Values stored in currentPressedHeaderId to tell which header is held.
		 */
		private static final int ID_NAME_HEADER = 1;
		private static final int ID_COUNT_HEADER = 2;
		private static final int ID_PRICE_HEADER = 3;
		private static final int ID_SUMMA_HEADER = 4;
		
		/**
		 * Match the action ids 1 to 3 of the unit menu in the new-product form, where the literals
		 * are used directly.
		 */
		private static final int ID_SHTUKA = 1;
		private static final int ID_UPAKOVKA = 2;
		private static final int ID_KG = 3;
		
		/**
		 * Ascending by Count using Double.compareTo, which orders -0.0 before 0.0 and places NaN
		 * last.
		 */
		public class PrihodTovarCountComparator implements Comparator<PrihodTovarData> 
		{
		  @Override
		  public int compare(PrihodTovarData left, PrihodTovarData right) 
		  {
			  return Double.valueOf(left.Count).compareTo(Double.valueOf(right.Count));
		  }
		}
		
		public class PrihodTovarPriceComparator implements Comparator<PrihodTovarData> 
		{
		  @Override
		  public int compare(PrihodTovarData left, PrihodTovarData right) 
		  {
			  return Double.valueOf(left.Price).compareTo(Double.valueOf(right.Price));
		  }
		}
		
		public class PrihodTovarSummaComparator implements Comparator<PrihodTovarData> 
		{
		  @Override
		  public int compare(PrihodTovarData left, PrihodTovarData right) 
		  {
			  return Double.valueOf(left.Sum).compareTo(Double.valueOf(right.Sum));
		  }
		}
		
		
		/**
		 * Clears every sort arrow and makes every header background transparent, so that only the
		 * header or headers set afterwards appear highlighted.
		 */
		private void GoneAll()
		{
			this.sortNameImage.setVisibility(View.GONE);
			this.sortCountImage.setVisibility(View.GONE);
			this.sortPriceImage.setVisibility(View.GONE);
			this.sortSummaImage.setVisibility(View.GONE);
			
			
			this.rlName.setBackgroundColor(0x00000000);
			this.rlCount.setBackgroundColor(0x00000000);
			this.rlPrice.setBackgroundColor(0x00000000);
			this.rlSumma.setBackgroundColor(0x00000000);
			

		}
		
		/**
		 * Must run while the dialog views still hold the user's input, before the dialog is
		 * dismissed for a scan.
		 */
		public void saveEditTextFieldsState()
		{
			this.beforeGettingBarcodeName = this.tvName.getText().toString();
			this.beforeGettingBarcodeUnit = this.tvUnit.getText().toString();
			this.beforeGettingBarcodeCount = this.etCount.getText().toString();
			this.beforeGettingBarcodePriceZakup = this.etPrice.getText().toString();
			this.beforeGettingBarcodeSalePrice = this.etPriceSale.getText().toString();
		}
		
		/**
		 * Writes into whichever views the fields point at, so it must run after the rebuilt dialog
		 * has rebound them.
		 */
		public void restoreEditTextFieldsState()
		{
			tvName.setText(this.beforeGettingBarcodeName);
			tvUnit.setText(this.beforeGettingBarcodeUnit);
			etCount.setText(this.beforeGettingBarcodeCount);
			etPrice.setText(this.beforeGettingBarcodePriceZakup);
			etPriceSale.setText(this.beforeGettingBarcodeSalePrice);
		}
		
		
		/**
		 * Replaces an emptied price with "0". The watcher is removed around the setText so that it
		 * does not call itself, and selectAll lets the next keystroke replace the 0. Example:
		 * deleting "12" leaves "0" selected.
		 */
		TextWatcher twetPrice = new TextWatcher() {
			  
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			  
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
					
				  if (etPrice.getText().toString().equals("")) {
					  etPrice.removeTextChangedListener(twetPrice);
					  	  etPrice.setText("0");
					  	  etPrice.addTextChangedListener(twetPrice);
					  	  etPrice.selectAll();
					  	  
					  }
			}
			};
			
			/**
			 * Same rule for the sale price: empty text becomes a selected "0" without the watcher
			 * calling itself again.
			 */
			TextWatcher twetPriceSale = new TextWatcher() {
				  
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}
				  
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
					  if (etPriceSale.getText().toString().equals("")) {
						  etPriceSale.removeTextChangedListener(twetPriceSale);
						  etPriceSale.setText("0");
						  etPriceSale.addTextChangedListener(twetPriceSale);
						  etPriceSale.selectAll();
					  }
				}
				};
				
				TextWatcher twetCount = new TextWatcher() {
					  
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
					}
					  
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						
						  // Example: clearing the count leaves "0" selected, and
						  // ValidateDataProduct then disables the button because the count is
						  // zero.
						  if (etCount.getText().toString().equals("")) {
							  
							  etCount.removeTextChangedListener(twetCount);
							  etCount.setText("0");
							  etCount.addTextChangedListener(twetCount);
							  
							  etCount.selectAll();
							  
						  }
					}
					};
			
					/**
					 * Always returns true, so each header keeps receiving its own ACTION_UP.
					 * Touches are ignored until isPrihodProductsLoaded is set.
					 */
					@Override
				  public boolean onTouch(View v, MotionEvent event) {
					
					// A press with no header held sorts by that column alone, flipping direction
					// each time. While another header is held, a press first sorts by its own
					// column and then by a chain with the held column first and the pressed column
					// breaking ties.
					if (this.isPrihodProductsLoaded) {

						switch (v.getId()) {
						case R.id.rlName:
							if (this.lv != null)
						    {
								
								switch (event.getActionMasked()) 
								{
	                            
					            case MotionEvent.ACTION_DOWN:

					            	if (!this.sort1lvlState) {
					        		    	
					        		    	// With sort1lvlState false, names sort Z to A. The
					        		    	// next press sorts A to Z, and so on.
					        		    	Collections.sort(this.prihodTovaraList, Collections.reverseOrder(new PrihodTovarNameComparator()));
					        		    	refreshListView();
					        		    	
					        		    	this.sort1lvlState = true;
					        		    	
					        		    	GoneAll();
					        		    	
					        		    	this.rlName.setBackgroundColor(0xffaeaeae);	
					        		    	this.sortNameImage.setVisibility(View.VISIBLE);
					        				this.sortNameImage.setImageResource(R.drawable.sortdown);
					        				
									} else {
											
												Collections.sort(this.prihodTovaraList, new PrihodTovarNameComparator());
												refreshListView();
												
												this.sort1lvlState = false;
												
												GoneAll();
												
												this.rlName.setBackgroundColor(0xffaeaeae);
												this.sortNameImage.setVisibility(View.VISIBLE);
												this.sortNameImage.setImageResource(R.drawable.sortup);
									}
									
									// The first held header is recorded here and stays recorded
									// while a second one is pressed. Any header's ACTION_UP clears
									// it.
									if (this.currentPressedHeaderId == -1) {
										
										this.currentPressedHeaderId = ID_NAME_HEADER;
										
									} else {
										
										switch (this.currentPressedHeaderId) {
										case ID_COUNT_HEADER:
											 // Primary key Count (the held header), then Name.
											 // Example: (2,"b"), (2,"a"), (1,"c") sorted in
											 // reverse order stay in that order, descending by
											 // count and then Z to A.
											 ComparatorChain cc = new ComparatorChain();
					                    	    cc.addComparator(new PrihodTovarCountComparator()); 
					                    	    cc.addComparator(new PrihodTovarNameComparator());
					                    	    
					                    	    if (!this.sort2lvlState) {
					                    			
					                    	    	Collections.sort(this.prihodTovaraList, Collections.reverseOrder(cc));
					                    	    	refreshListView();
					                    	    	
					                    	    	this.sort2lvlState = true;
					                    	    	
					                    	    	GoneAll();
					                    	    	
					                    	    	this.rlCount.setBackgroundColor(0xffaeaeae);
					                    	    	this.rlName.setBackgroundColor(0xffaeaeae);
					                    									                    				
												} else {
														
													Collections.sort(this.prihodTovaraList, cc);
													refreshListView();
													
													this.sort2lvlState = false;
													
													GoneAll();
													
													this.rlCount.setBackgroundColor(0xffaeaeae);
													this.rlName.setBackgroundColor(0xffaeaeae);
												}				
											break;
											
										case ID_PRICE_HEADER:
												ComparatorChain ccp = new ComparatorChain();
					                    	    ccp.addComparator(new PrihodTovarPriceComparator()); 
					                    	    ccp.addComparator(new PrihodTovarNameComparator());
					                    	    
					                    	    if (!this.sort2lvlState) {
					                    			
					                    	    	Collections.sort(this.prihodTovaraList, Collections.reverseOrder(ccp));
					                    	    	refreshListView();
						                    	    this.sort2lvlState = true;
					                    	    	
						                    	    GoneAll();
						                    	    
						                    	    this.rlPrice.setBackgroundColor(0xffaeaeae);
						                    	    this.rlName.setBackgroundColor(0xffaeaeae);
					                    									                    				
												} else {
														
														Collections.sort(this.prihodTovaraList, ccp);
														refreshListView();
														this.sort2lvlState = false;
														
														GoneAll();
														
														this.rlPrice.setBackgroundColor(0xffaeaeae);
														this.rlName.setBackgroundColor(0xffaeaeae);
												}
												break;
											
										case ID_SUMMA_HEADER:
											ComparatorChain cs = new ComparatorChain();
					                    	    cs.addComparator(new PrihodTovarSummaComparator()); 
					                    	    cs.addComparator(new PrihodTovarNameComparator());
					                    	    
					                    	    if (!this.sort2lvlState) {
					                    			
					                    	    	Collections.sort(this.prihodTovaraList, Collections.reverseOrder(cs));
					                    	    	refreshListView();
					                       	    	this.sort2lvlState = true;
					                    	    	
					                    	    	GoneAll();
					                    	    	
					                    	    	this.rlSumma.setBackgroundColor(0xffaeaeae);
					                    	    	this.rlName.setBackgroundColor(0xffaeaeae);
					                    									                    				
												} else {
														
														Collections.sort(this.prihodTovaraList, cs);
														refreshListView();
														this.sort2lvlState = false;
														
														GoneAll();
														
														this.rlSumma.setBackgroundColor(0xffaeaeae);
														this.rlName.setBackgroundColor(0xffaeaeae);
												}
										}
									}
									
					            		break;
	                            
					            // Releasing any header ends the two-column mode, so the next press
					            // sorts by one column again.
					            case MotionEvent.ACTION_UP:
					            	
					            	this.currentPressedHeaderId = -1;
	                            
					            	break;
	                        
					            default:
	                            	break;
								}
						    }
							
							break;

						case R.id.rlCount:
							if (this.lv != null) {
								
								switch (event.getActionMasked()) {
	                            
					            case MotionEvent.ACTION_DOWN:
					            	
					            	if (!this.sort1lvlState) {
							    		  
							    		  // With sort1lvlState false, counts sort ascending,
							    		  // unlike names, which start Z to A.
							    		  Collections.sort(this.prihodTovaraList, new PrihodTovarCountComparator());
							    		  refreshListView();
							    		
							    		  this.sort1lvlState = true;
					        		    	
					        		    	GoneAll();
					        		        
					        		    	this.rlCount.setBackgroundColor(0xffaeaeae);
					        		    	this.sortCountImage.setVisibility(View.VISIBLE);			  
					        		  		this.sortCountImage.setImageResource(R.drawable.sortdown);
									} else {
											
													Collections.sort(this.prihodTovaraList, Collections.reverseOrder(new PrihodTovarCountComparator()));
													refreshListView();
													
													this.sort1lvlState = false;
														
													GoneAll();
											    
													this.rlCount.setBackgroundColor(0xffaeaeae);
													this.sortCountImage.setVisibility(View.VISIBLE);
													this.sortCountImage.setImageResource(R.drawable.sortup);
									}
							    	
									if (this.currentPressedHeaderId == -1) {
										
										this.currentPressedHeaderId = ID_COUNT_HEADER;
										
									} else {
										
										switch (this.currentPressedHeaderId) {
										case ID_NAME_HEADER:
												// Primary key Name (the held header), then Count,
												// which breaks ties between rows whose names are
												// equal ignoring case.
												ComparatorChain cc = new ComparatorChain();
					                    	    cc.addComparator(new PrihodTovarNameComparator()); 
					                    	    cc.addComparator(new PrihodTovarCountComparator());
					                    	    
					                    	    if (!this.sort2lvlState) {
					                    			
					                    	    	Collections.sort(this.prihodTovaraList, Collections.reverseOrder(cc));
					                    	    	refreshListView();
					                    	    	
					                    	    	this.sort2lvlState = true;
					                    	    	
					                    	    	GoneAll();
					                    	    	
					                    	    	this.rlName.setBackgroundColor(0xffaeaeae);
					                       	    	this.rlCount.setBackgroundColor(0xffaeaeae);
					                    	    	
					                    									                    				
												} else {
														
														Collections.sort(this.prihodTovaraList, cc);
														refreshListView();
														this.sort2lvlState = false;
														
														GoneAll();
														
														this.rlName.setBackgroundColor(0xffaeaeae);
				                       	    			this.rlCount.setBackgroundColor(0xffaeaeae);
												}
												
											break;
											
										case ID_PRICE_HEADER:
												ComparatorChain cp = new ComparatorChain();
												cp.addComparator(new PrihodTovarPriceComparator()); 
												cp.addComparator(new PrihodTovarCountComparator());
					                    	    
												if (!this.sort2lvlState) {
					                    			
					                    	    	Collections.sort(this.prihodTovaraList, Collections.reverseOrder(cp));
					                    	    	refreshListView();
					                    	    	
					                    	    	this.sort2lvlState = true;
					                    	    	
					                    	    	GoneAll();
					                    	    	
					                    	    	this.rlPrice.setBackgroundColor(0xffaeaeae);
					                       	    	this.rlCount.setBackgroundColor(0xffaeaeae);
					                    									                    				
												} else {
														
														Collections.sort(this.prihodTovaraList, cp);
														refreshListView();
														this.sort2lvlState = false;
														
														GoneAll();
														
														this.rlPrice.setBackgroundColor(0xffaeaeae);
				                       	    			this.rlCount.setBackgroundColor(0xffaeaeae);
												}
												
												break;
											
										case ID_SUMMA_HEADER:
											ComparatorChain cs = new ComparatorChain();
											cs.addComparator(new PrihodTovarSummaComparator()); 
											cs.addComparator(new PrihodTovarCountComparator());
												
											if (!this.sort2lvlState) {
					                    			
					                    	    Collections.sort(this.prihodTovaraList, Collections.reverseOrder(cs));
					                    	    refreshListView();
					                    	    this.sort2lvlState = true;
													
												GoneAll();
													
												this.rlSumma.setBackgroundColor(0xffaeaeae);
												this.rlCount.setBackgroundColor(0xffaeaeae);
					                    									                    				
											} else {
														
												Collections.sort(this.prihodTovaraList, cs);
												refreshListView();
												this.sort2lvlState = false;
														
												GoneAll();
														
												this.rlSumma.setBackgroundColor(0xffaeaeae);
												this.rlCount.setBackgroundColor(0xffaeaeae);
											}
										}
										
									}
									
					            		break;
	                            
					            case MotionEvent.ACTION_UP:
					            	
					            	this.currentPressedHeaderId = -1;
	                            
					            	break;
	                        
					            default:
	                            	break;
								}
						    }
							
							break;
							
						case R.id.rlPrice:
							if (this.lv != null) {
								
								switch (event.getActionMasked()) {
	                            
					            case MotionEvent.ACTION_DOWN:
					            	
					            	if (!this.sort1lvlState) {
					        		  
					        		  // Prices start ascending when sort1lvlState is false, the
					        		  // same as counts.
					        		  Collections.sort(this.prihodTovaraList, new PrihodTovarPriceComparator());
					        		  refreshListView();
					        		
					        		  this.sort1lvlState = true;
					        		    	
					        		  GoneAll();
					        		    	
					        		  this.rlPrice.setBackgroundColor(0xffaeaeae);
					        		  this.sortPriceImage.setVisibility(View.VISIBLE);				  
					        		  this.sortPriceImage.setImageResource(R.drawable.sortdown);
									} else {
											
											Collections.sort(this.prihodTovaraList, Collections.reverseOrder(new PrihodTovarPriceComparator()));
				    		        	  	refreshListView();
				    		        	  
				    		        	  	this.sort1lvlState = false;
				    		        	  	
				    		        	  GoneAll();
											    
											this.rlPrice.setBackgroundColor(0xffaeaeae);
											this.sortPriceImage.setVisibility(View.VISIBLE);
											this.sortPriceImage.setImageResource(R.drawable.sortup);
									}
									
									if (this.currentPressedHeaderId == -1) {
										
										this.currentPressedHeaderId = ID_PRICE_HEADER;
										
									} else {
										
										switch (this.currentPressedHeaderId) {
										case ID_NAME_HEADER:
												// Held Name first, then Price for rows with equal
												// names.
												ComparatorChain cn = new ComparatorChain();
					                    	    cn.addComparator(new PrihodTovarNameComparator()); 
					                    	    cn.addComparator(new PrihodTovarPriceComparator());
					                    	    
					                    	    if (!this.sort2lvlState) {
					                    			
					                    	    	Collections.sort(this.prihodTovaraList, Collections.reverseOrder(cn));
					                    	    	refreshListView();
					                    	    	
					                    	    	this.sort2lvlState = true;
					                    	    	
					                    	    	GoneAll();
					                    	    	
					                    	    	this.rlPrice.setBackgroundColor(0xffaeaeae);
					                    	    	this.rlName.setBackgroundColor(0xffaeaeae);
					                    									                    				
												} else {
														
														Collections.sort(this.prihodTovaraList, cn);
														refreshListView();
														this.sort2lvlState = false;
														
														GoneAll();
														
														this.rlPrice.setBackgroundColor(0xffaeaeae);
				                    	    			this.rlName.setBackgroundColor(0xffaeaeae);
												}		
												break;
											
										case ID_COUNT_HEADER:
											ComparatorChain cc = new ComparatorChain();
											cc.addComparator(new PrihodTovarCountComparator()); 
											cc.addComparator(new PrihodTovarPriceComparator());
					                    	    
					                    	    if (!this.sort2lvlState) {
					                    			
					                    	    	Collections.sort(this.prihodTovaraList, Collections.reverseOrder(cc));
					                    	    	refreshListView();
					                    	    	this.sort2lvlState = true;
					                    	    	
													GoneAll();
													
													this.rlPrice.setBackgroundColor(0xffaeaeae);
				                	    			this.rlCount.setBackgroundColor(0xffaeaeae);
					                    									                    				
												} else {
														
														Collections.sort(this.prihodTovaraList, cc);
														refreshListView();
														this.sort2lvlState = false;
														
														GoneAll();
														
														this.rlPrice.setBackgroundColor(0xffaeaeae);
					                    	    		this.rlCount.setBackgroundColor(0xffaeaeae);
												}
												
												break;
											
										case ID_SUMMA_HEADER:
											// Held Summa first, then Price for rows with equal
											// sums.
											ComparatorChain cs = new ComparatorChain();
											cs.addComparator(new PrihodTovarSummaComparator()); 
											cs.addComparator(new PrihodTovarPriceComparator());
											
											if (!this.sort2lvlState) {
					                    			
					                    	    Collections.sort(this.prihodTovaraList, Collections.reverseOrder(cs));
					                    	    refreshListView();
					                    	    this.sort2lvlState = true;
				                    	    	
				                    	    	GoneAll();
				                    	    	
				                    	    	this.rlPrice.setBackgroundColor(0xffaeaeae);
					                    		this.rlSumma.setBackgroundColor(0xffaeaeae);
					                    									                    				
											} else {
													
													Collections.sort(this.prihodTovaraList, cs);
													refreshListView();
													this.sort2lvlState = false;
													
													GoneAll();
													
													this.rlPrice.setBackgroundColor(0xffaeaeae);
				                    	    		this.rlSumma.setBackgroundColor(0xffaeaeae);
											}										
										}										
									}									
					            		break;
	                            
					            case MotionEvent.ACTION_UP:
					            	
					            	this.currentPressedHeaderId = -1;
	                            
					            	break;
	                        
					            default:
	                            	break;
								}
						    }
							
							break;
							
						case R.id.rlSumma:
							if (this.lv != null) {
									
								switch (event.getActionMasked()) {
	                            		
									case MotionEvent.ACTION_DOWN:
	                            	
			                            if (!this.sort1lvlState) {
			                        	  
			                        	  // Sums start ascending when sort1lvlState is false.
			                        	  Collections.sort(this.prihodTovaraList, new PrihodTovarSummaComparator());
			                        	  refreshListView();
			                        	
									      this.sort1lvlState = true;
									    	
									      GoneAll();
			                        	    
									      
			                        	  this.rlSumma.setBackgroundColor(0xffaeaeae);	
			                        	  this.sortSummaImage.setVisibility(View.VISIBLE);
			                        	  this.sortSummaImage.setImageResource(R.drawable.sortdown);
			                            	
			                            } else {
			                              
			                            	Collections.sort(this.prihodTovaraList, Collections.reverseOrder(new PrihodTovarSummaComparator()));
			                            	refreshListView();
												    
			                            	this.sort1lvlState = false;
			                            	
			                            	GoneAll();
			                            	
			                            	this.rlSumma.setBackgroundColor(0xffaeaeae);	                                
			                            	this.sortSummaImage.setVisibility(View.VISIBLE);
			                            	this.sortSummaImage.setImageResource(R.drawable.sortup);	                                	
			                            }
			                            
									if (this.currentPressedHeaderId == -1) {
										
										this.currentPressedHeaderId = ID_SUMMA_HEADER;
										
									} else {
										
										switch (this.currentPressedHeaderId) {
										case ID_NAME_HEADER:
											// Held Name first, then Summa for rows with equal
											// names.
											ComparatorChain cn = new ComparatorChain();
											cn.addComparator(new PrihodTovarNameComparator()); 
											cn.addComparator(new PrihodTovarSummaComparator());
												
											if (!this.sort2lvlState) {
					                    			
					                    	    Collections.sort(this.prihodTovaraList, Collections.reverseOrder(cn));
					                    	    refreshListView();
					                    	    this.sort2lvlState = true;
													
												GoneAll();
													
												this.rlSumma.setBackgroundColor(0xffaeaeae);
												this.rlName.setBackgroundColor(0xffaeaeae);
					                    									                    				
											} else {
														
												Collections.sort(this.prihodTovaraList, cn);
												refreshListView();
												this.sort2lvlState = false;
														
												GoneAll();
														
												this.rlSumma.setBackgroundColor(0xffaeaeae);
												this.rlName.setBackgroundColor(0xffaeaeae);
											}		
											break;
											
										case ID_COUNT_HEADER:
											ComparatorChain cc = new ComparatorChain();
											cc.addComparator(new PrihodTovarCountComparator()); 
											cc.addComparator(new PrihodTovarSummaComparator());
					                    	    
											if (!this.sort2lvlState) {
					                    			
					                    	    Collections.sort(this.prihodTovaraList, Collections.reverseOrder(cc));
					                    	    refreshListView();
					                    	    this.sort2lvlState = true;
		                                    	    	
												GoneAll();
													
												this.rlSumma.setBackgroundColor(0xffaeaeae);
												this.rlCount.setBackgroundColor(0xffaeaeae);
					                    									                    				
											} else {
														
												Collections.sort(this.prihodTovaraList, cc);
												refreshListView();
												this.sort2lvlState = false;
														
												GoneAll();
														
												this.rlSumma.setBackgroundColor(0xffaeaeae);
												this.rlCount.setBackgroundColor(0xffaeaeae);
											}		
											break;
											
										case ID_PRICE_HEADER:
											ComparatorChain cp = new ComparatorChain();
											cp.addComparator(new PrihodTovarPriceComparator()); 
											cp.addComparator(new PrihodTovarSummaComparator());
											
											if (!this.sort2lvlState) {
					                    			
					                    	    Collections.sort(this.prihodTovaraList, Collections.reverseOrder(cp));
					                    	    refreshListView();
					                    	    this.sort2lvlState = true;
					                    	    												
												GoneAll();
													
												this.rlSumma.setBackgroundColor(0xffaeaeae);
												this.rlPrice.setBackgroundColor(0xffaeaeae);
					                       	    			
											} else {
														
												Collections.sort(this.prihodTovaraList, cp);
												refreshListView();
												this.sort2lvlState = false;
												
												GoneAll();
													
												this.rlSumma.setBackgroundColor(0xffaeaeae);
												this.rlPrice.setBackgroundColor(0xffaeaeae);	
											}
										}										
									}
	                            	
	                            	break;
	                           
	                            case MotionEvent.ACTION_UP:
	                            	
	                            	this.currentPressedHeaderId = -1;
	                            
	                            	break;
	                        
								default:
	                            	break;
								}
								
							}
							
							break;

						default:
							break;
						}
					}
				    
				    return true;
				  }
					
					
					
					/**
					 * Sorting changes prihodTovaraList in place. A new adapter then makes lv show
					 * the new order, with rights applied.
					 */
					private void refreshListView() {
						this.sa = new PrihodTovarAdapter(getActivity(), this.prihodTovaraList);
						doChangesAccordingToRights();
						this.lv.setAdapter(this.sa);
					}
					
					
					/**
					 * Static nested progress dialog. ChangeText stores the text and posts a
					 * message, and the handler sets the message and shows the dialog if it is
					 * hidden. Nothing happens until onCreateDialog has created the dialog.
					 */
					public static class DictionaryDialog extends DialogFragment{
				    	
				    	ProgressDialog dialog = null;
				    	String message="";
				    	
				    	/**
				    	 * The handler is bound to the looper of the thread that creates the
				    	 * fragment, so ChangeText may be called from other threads.
				    	 */
				    	private Handler handler = new Handler() {
				             @Override
							public void handleMessage(Message msg) {
				            	
				            	if (dialog!=null){
				            		dialog.setMessage(message);
				            		if (!dialog.isShowing())
				            		dialog.show();
				            	 
				            	
				            	 }
				             }
				         };
				         
				         public void ChangeText(String msg)
				         {
				        	 GetMessage(msg);
				        	 handler.sendEmptyMessage(0);
				         }
				         
				         private void GetMessage(String msg)
				         {
				        	 message=msg;
				         }
				         
				         
				         @Override
				         public Dialog onCreateDialog(Bundle savedInstanceState) {
				          
				        	 dialog = new ProgressDialog(getActivity());
				             dialog.setMessage(message);
				             return dialog;
				         }
				    }
				            
					DictionaryDialog dicDialog=null;
					
					/**
					 * Reloads the stored rows through a CHECK run, discarding rows that are only
					 * in memory.
					 */
					public void applyEnteredPassword() {
						this.TAG = "CHECK";
						restartLoading();
					}
					
					/**
					 * Do changes according to rights(show or hide product price, product summa etc.)
					 */
					private void doChangesAccordingToRights()
					{
						// Must run only after sa is assigned, because it passes the rights flag to
						// the adapter. The price and sum columns are hidden only for a non-admin
						// user when the purchase price is prohibited.
						boolean isAdmin = UserHelper.isAdmin(getActivity());
						boolean isPurchasePriceProhibited = Utils.isPurchasePriceProhibited(getActivity());
						
						if (isAdmin) {
							this.rlPrice.setVisibility(View.VISIBLE);
							this.dividerLinePrice.setVisibility(View.VISIBLE);
							this.rlSumma.setVisibility(View.VISIBLE);
							this.dividerLineSumma.setVisibility(View.VISIBLE);
							this.sa.setAdminRights(true);
						}
						else
						{
							if (isPurchasePriceProhibited) {
								this.rlPrice.setVisibility(View.GONE);
								this.dividerLinePrice.setVisibility(View.GONE);
								this.rlSumma.setVisibility(View.GONE);
								this.dividerLineSumma.setVisibility(View.GONE);
								this.sa.setAdminRights(false);
							}
							else
							{
								this.rlPrice.setVisibility(View.VISIBLE);
								this.dividerLinePrice.setVisibility(View.VISIBLE);
								this.rlSumma.setVisibility(View.VISIBLE);
								this.dividerLineSumma.setVisibility(View.VISIBLE);
								this.sa.setAdminRights(true);
							}
						}
					}
					
					/**
					 * Apply changes for headers according to rights(show or hide)
					 */
					private void applyHeadersVisibilityAccordingToRights()
					{
						// The same visibility rule as doChangesAccordingToRights, without the
						// adapter, so it can run before sa exists.
						boolean isAdmin = UserHelper.isAdmin(getActivity());
						boolean isPurchasePriceProhibited = Utils.isPurchasePriceProhibited(getActivity());
						
						if (isAdmin) {
							this.rlPrice.setVisibility(View.VISIBLE);
							this.dividerLinePrice.setVisibility(View.VISIBLE);
							this.rlSumma.setVisibility(View.VISIBLE);
							this.dividerLineSumma.setVisibility(View.VISIBLE);
						}
						else
						{
							if (isPurchasePriceProhibited) {
								this.rlPrice.setVisibility(View.GONE);
								this.dividerLinePrice.setVisibility(View.GONE);
								this.rlSumma.setVisibility(View.GONE);
								this.dividerLineSumma.setVisibility(View.GONE);
							}
							else
							{
								this.rlPrice.setVisibility(View.VISIBLE);
								this.dividerLinePrice.setVisibility(View.VISIBLE);
								this.rlSumma.setVisibility(View.VISIBLE);
								this.dividerLineSumma.setVisibility(View.VISIBLE);
							}
						}
					}
}
