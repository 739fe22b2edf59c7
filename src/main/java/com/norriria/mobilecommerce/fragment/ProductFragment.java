/*
 * Shows the product catalogue as a list filtered by a folder and subfolder picked from a sliding
 * left menu, and lets the user search it, sort it by pressing column headers, and add, edit or
 * copy products through one shared form dialog. Database reads and writes run in a single
 * AsyncTaskLoader whose job is chosen by the TAG field: "CHECK" rebuilds productList, while
 * "ADD_PRODUCT" and "CHANGE_PRICE" write from the dialog's fields and then chain a "CHECK" reload
 * from onLoadFinished. The dialog's EditText and TextView fields are shared state read by the
 * loader, by ValidateData and by the barcode round trip, which saves the form, starts
 * CaptureActivity and rebuilds the dialog in onActivityResult. When the hosting Intent carries
 * request_tovar, a row click hands the product, or a chosen serial number, back to the calling
 * activity instead of opening the editor.
 */
package com.norriria.mobilecommerce.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.adapters.ProductAdapter;
import com.norriria.mobilecommerce.adapters.ProductExpandableAdapter;
import com.norriria.mobilecommerce.adapters.SerialNumbersForSelectAdapter;
import com.norriria.mobilecommerce.data.FeatureData;
import com.norriria.mobilecommerce.data.ProductData;
import com.norriria.mobilecommerce.data.SerialNumberData;
import com.norriria.mobilecommerce.db.DBHelper;
import com.norriria.mobilecommerce.db.DatabaseConnectorFeature;
import com.norriria.mobilecommerce.db.DatabaseConnectorPrices;
import com.norriria.mobilecommerce.db.DatabaseConnectorProduct;
import com.norriria.mobilecommerce.db.DatabaseConnectorProductFolder;
import com.norriria.mobilecommerce.db.DatabaseConnectorProductSubfolder;
import com.norriria.mobilecommerce.db.DatabaseConnectorSerialNumber;
import com.norriria.mobilecommerce.helper.ActionItem;
import com.norriria.mobilecommerce.helper.DecimalDigitsInputFilter;
import com.norriria.mobilecommerce.helper.QuickActionDropMenu;
import com.norriria.mobilecommerce.helper.TopRightMenuHelper;
import com.norriria.mobilecommerce.helper.UserHelper;
import com.norriria.mobilecommerce.helper.Utils;
import com.google.zxing.client.android.CaptureActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.commons.collections.comparators.ComparatorChain;
import org.joda.time.DateTime;

/**
 * The loader result type is Void because the load works purely by side effects: it either refills
 * productList or writes rows, and onLoadFinished looks at TAG to decide what happens next. The
 * View.OnTouchListener part is the column-header sort handler in onTouch, shared by all header
 * views registered in initializeViews.
 */
public class ProductFragment extends Fragment implements LoaderCallbacks<Void>, View.OnTouchListener{	
	/**
	 * Row in the left menu that clears both folder filters and reloads the whole catalogue.
	 */
	private LinearLayout llAllProducts = null;
	// Sliding Menu
	private SlidingMenu menu;
	/**
	 * Folder names shown as the groups of the left menu, kept sorted. Index i here lines up with
	 * index i of childItems, so any insertion must be mirrored there at the same position.
	 */
	private ArrayList<String> parentItems = new ArrayList<String>();
	/**
	 * Each element is an ArrayList<String> of one folder's sorted subfolder names; a folder
	 * without subfolders holds a list with a single empty string, so every group has a child list
	 * at its index.
	 */
	private ArrayList<Object> childItems = new ArrayList<Object>();
	/**
	 * Expandable folder tree inside the sliding menu; its adapter is built from parentItems and
	 * childItems in fillLeftMenu.
	 */
	private ExpandableListView expandableList = null;
	private ProductExpandableAdapter productExpandableAdapter = null;
	/**
	 * Held so the previous selection toast can be cancelled before the next one is shown, which
	 * stops toasts from stacking up while the user clicks through folders.
	 */
	private Toast toastSelectedItem = null;
	/**
	 * Folder filter for the CHECK load; an empty string means no folder filter. The loader chooses
	 * its query from this pair: both empty loads every product, folder alone loads that folder,
	 * both set loads one subfolder.
	 */
	private String selectedFolder = "";
	/**
	 * Meaningful together with selectedFolder; the group click and the all-products row reset it
	 * to empty, and the child click sets it together with the folder.
	 */
	private String selectedSubfolder = "";
	private ImageButton icon = null;
	/**
	 * Progress bar shown while a load runs; restartLoading and the background thread (through
	 * runOnUiThread) show it, onLoadFinished hides it.
	 */
	private ProgressBar pbL = null;
	//Drawer
	private ImageView ivSearch = null;
	private EditText etSearch = null;
	private ImageView ivNextResult = null;
	private SlidingDrawer drawer = null;
	private RelativeLayout rlSearchDrawer = null;
	/**
	 * Copied from the productSearchType preference: 0 searches Name, 1 searches Article, 2
	 * searches TTH1 or TTH2. Another value matches no case in the search switch, so nothing is
	 * found.
	 */
	private int currentSearchType = 0;
	/**
	 * Ids of the products matched by the latest search text, in productList order;
	 * goToNextSearchResult walks through them in a circle.
	 */
	private ArrayList<String> foundedBySearchProductIds = new ArrayList<String>();
	/**
	 * Id of the match currently highlighted. It is empty after clearSearchResults, and in that
	 * state goToNextSearchResult finds no position and leaves the list where it is.
	 */
	private String currentFoundedBySearchProductId = "";
	//FolderSubFolder
	private ImageView ivAddFolder = null;
	private ImageButton ibtnAddProduct = null;
	/**
	 * Suggestion menu shared by the TTH1 and TTH2 watchers; a non-empty edit in either field
	 * dismisses the menu that is open before a new one is built.
	 */
	private QuickActionDropMenu quickActionMenu = null;
	private Button btnCreateFolder = null;
	private EditText etFolderName = null;
	private EditText etSubfolderName = null;
	private LinearLayout llSubfolder = null;
	//Sort
	private RelativeLayout rlName = null;
	private RelativeLayout rlCount = null;
	private View underCountView = null;
	private RelativeLayout rlPrice = null;
	private View underPriceView = null;
	private RelativeLayout rlTTH1 = null;
	private RelativeLayout rlTTH2 = null;
	//SecondLine
	private LinearLayout llSecondLine = null;
	private ImageView sortNameImage = null;
	private ImageView sortCountImage = null;
	private ImageView sortPriceImage = null;
	private ImageView sortTTH1Image = null;
	private ImageView sortTTH2Image = null;
	/**
	 * Header recorded by the last ACTION_DOWN that found no other header pressed, -1 when none. A
	 * second header pressed while this is set produces a two-level sort with the recorded header
	 * as the primary key; ACTION_UP on a header resets it to -1.
	 */
	private int currentPressedHeaderId = -1;
	/**
	 * Direction toggle shared by the single-header sorts rather than kept per column: pressing
	 * Price and then Count flips it twice, so Count sorts in its second direction on its first
	 * press.
	 */
	private boolean sort1lvlState = false;
	/**
	 * Direction toggle for two-header sorts: when false the chain is applied in reverse and the
	 * flag becomes true, when true the chain is applied as is and the flag becomes false.
	 */
	private boolean sort2lvlState = false;
	/**
	 * Header ids stored in currentPressedHeaderId; they only need to differ from each other and
	 * from -1, which means no header is held.
	 */
	private static final int ID_NAME_HEADER = 1;
	private static final int ID_COUNT_HEADER = 2;
	private static final int ID_PRICE_HEADER = 3;
	private static final int ID_TTH1_HEADER = 4;
	private static final int ID_TTH2_HEADER = 5;
	//List of Product
	private ArrayList<ProductData> productList = null;
	/**
	 * Feature suggestions last loaded by twTTH1 or twTTH2. The suggestion click listeners read
	 * this field at click time, so they see whichever list was loaded most recently by either
	 * watcher.
	 */
	private ArrayList<FeatureData> featureList = new ArrayList<FeatureData>();
	private ListView lv = null;
	private ProductAdapter sa = null;
	/**
	 * Layout variant from 0 to 3 chosen by setCurrentViewState from the article and
	 * characteristics preferences, and copied into the adapter by notifyAdapterAboutViewState; -1
	 * until the preferences are read.
	 */
	private int currentViewState = -1;
	/**
	 * False while a CHECK load replaces productList; row clicks, the add button and the search
	 * watcher do nothing until onLoadFinished sets it back to true, so they never index a list
	 * that is being rebuilt.
	 */
	boolean isProductListLoaded = false;
	/**
	 * These form fields point into whichever product dialog was built last. The ADD_PRODUCT and
	 * CHANGE_PRICE branches of the loader read them on the background thread after the dialog has
	 * been dismissed, so they must not be rebound before that load runs.
	 */
	private EditText etCode = null;
	private EditText etPrimalPrice = null;
	private EditText etName = null;
	private EditText etArticle = null;
	private EditText etTth2 = null;
	private EditText etTth1 = null;
	private TextView tvFolder = null;
	private TextView tvSubfolder = null;
	/**
	 * Names behind the dialog's subfolder menu. Menu action ids are positions in this list, so it
	 * has to be refilled whenever the menu items are rebuilt, or the id will pick the wrong name.
	 */
	private ArrayList<String> subfolderNames = null;
	/**
	 * Subfolder menu of the product dialog. recreateSubfolderQuickActionDropMenu replaces it when
	 * another folder is picked, and the subfolder click listener reads the field at click time, so
	 * the newest menu is the one shown.
	 */
	private QuickActionDropMenu quickAction2 = null;
	private TextView tvUnit = null;
	/**
	 * Action ids of the unit menu. Each id maps to a string resource (piesces, upak, kg) whose
	 * text is written into tvUnit and stored as the product's unit.
	 */
	private static final int ID_SHTUKA = 1;
	private static final int ID_UPAKOVKA = 2;
	private static final int ID_KG = 3;
	private RelativeLayout btnScan = null;
	private Button btnAdd = null;
	/**
	 * True while ShowProductDialog is the form in use. After a barcode scan onActivityResult uses
	 * it to rebuild either the edit dialog or the add dialog. The cancel buttons and the edit save
	 * path set it back to false.
	 */
	private boolean isEdit = false;
	/**
	 * Holds a product Id, not a list index: onLoadFinished looks up that Id in the reloaded list
	 * and scrolls to its new position.
	 */
	private String editedProductPosition = "";
	/**
	 * Product opened from a row click; onActivityResult hands it back to ShowProductDialog when
	 * the edit form is rebuilt after a scan.
	 */
	private ProductData editTovar = null;
	/**
	 * Snapshots of the form taken by saveEditTextFieldsState before the scanner starts;
	 * restoreEditTextFieldsState writes them into the new dialog's views once the scan returns.
	 */
	private String beforeGettingBarcodeName = "";
	private String beforeGettingBarcodeArticul = "";
	private String beforeGettingBarcodePrice = "";
	private String beforeGettingBarcodeTTH1 = "";
	private String beforeGettingBarcodeTTH2 = "";
	/**
	 * Product shown by the last ShowProductDialog call; the CHANGE_PRICE load reads its database
	 * row by this object's Id.
	 */
	private		ProductData proDataForChange = null;
	/**
	 * Soft-keyboard service, fetched again just before each use and used to show or hide the
	 * keyboard for the search box and the folder dialogs.
	 */
	private		InputMethodManager imm = null;
	/**
	 * Read from the hosting Intent's request_tovar extra; when true a row click returns a product
	 * to the calling activity as its result instead of opening the editor.
	 */
	boolean request_tovar = false;
	/**
	 * Selects the row-click rule in request_tovar mode: 1 and 4 may ask for a serial number, 2
	 * refuses products that have serial numbers, 3, 5 and 6 return the product at once; other
	 * values match no case and do nothing.
	 */
	int request_tovar_activity = 0;
	/**
	 * ARGB text colour written to fields that this fragment locks, next to the et_dis background.
	 */
	private static final int NOT_TOUCHABLE_TEXT_COLOR = 0xFF778899;
	/**
	 * Serves both as the log tag and as the loader's job selector: "CHECK" reloads the list,
	 * "ADD_PRODUCT" inserts the add form's product, "CHANGE_PRICE" updates the edited one, and ""
	 * means no job. It must be set before restartLoading, because loadInBackground reads it when
	 * it runs.
	 */
	private	String		TAG = "Test";
	/**
	 * With setRetainInstance(true) the fragment object survives activity recreation, so this flag
	 * keeps onActivityCreated from replacing productList and starting a second load when the
	 * activity is rebuilt.
	 */
	boolean mFirstRun = true;
	private boolean isSomethingCopied = false;
	/**
	 * Copy of the long-pressed product filled by copyProductDialog and copyProduct;
	 * pasteCopyProduct clears its Code and Left before the insert.
	 */
	private ProductData copiedProduct = null;
	/**
	 * Serial-number queries used by row clicks in request_tovar mode to decide whether a serial
	 * number must be chosen.
	 */
	private DatabaseConnectorSerialNumber dbcsn = new DatabaseConnectorSerialNumber();
	
	/**
	 * Re-reads the view-state and search-type preferences, which may have been changed on another
	 * screen, and rebuilds the adapter so the new view state takes effect. The rebuild is skipped
	 * until a load has produced an adapter and a non-empty list.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		setCurrentViewState();
		
		// A new adapter is created rather than notifying the old one, because the view state is
		// pushed into the adapter object before it is attached.
		if (!productList.isEmpty() && sa != null) {
			sa = new ProductAdapter(getActivity(), productList);
			notifyAdapterAboutViewState();
			lv.setAdapter(sa);
			sa.notifyDataSetChanged();
		}
		setCurrentSearchType();
		// Stored matches are dropped because the adapter was just replaced and the search type may
		// have changed, so old ids could point at stale highlights.
		clearSearchResults();
	}
	
    /**
     * Runs on first creation and again after each activity recreation, since the retained instance
     * keeps its fields. It binds the views, reads the request extras and starts the first load
     * only once, guarded by mFirstRun.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this fragment object, and with it productList, the folder lists and the sort
        // flags, across activity recreation.
        setRetainInstance(true);
        setCurrentViewState();
        
        setCurrentSearchType();
        
        // Initialize sliding menu
        createLeftMenu();
		
		// The progress bar stays hidden until restartLoading shows it.
		pbL = (ProgressBar)getActivity().findViewById(R.id.pbLoading);
		pbL.setVisibility(View.GONE);
	
        // The request extras decide whether row clicks return a product to the caller; with no
        // extras request_tovar is false and clicks open the editor.
        Intent intent = getActivity().getIntent();
        request_tovar = intent.getBooleanExtra("request_tovar", false);
        request_tovar_activity = intent.getIntExtra("request_tovar_activity", 0);
        // Views are bound before the first load so that onLoadFinished and the search watcher find
        // lv, sa's list view and etSearch set.
        initializeViews();
        // On later calls productList is kept from before, so the list is not emptied and no reload
        // is started.
        if (mFirstRun){
            mFirstRun = false;
            productList = new ArrayList<ProductData>();
            // Setting TAG to CHECK selects the list-reload branch of loadInBackground.
            TAG = "CHECK";
            restartLoading();        
        } 
 		// Prepare the loader ->
 		LoaderManager lm = getLoaderManager();
 		Loader<Void> loader = lm.getLoader(0);
 	    if (loader != null)
 	    	lm.initLoader(0, null, this);
    }
    
	// Loader methods ->
	protected void startLoading() {
		pbL.setVisibility(View.VISIBLE);
		// Start out with a progress indicator.
		getLoaderManager().initLoader(0, null, this);
	}

	/**
	 * Reloads and writes are started here: restartLoader drops any loader with id 0 and calls
	 * onCreateLoader again, which builds a fresh loader that reads TAG when it runs.
	 */
	protected void restartLoading() {
		pbL.setVisibility(View.VISIBLE);
		// Start out with a progress indicator.
	    Log.d(TAG, "restartLoading(): re-starting loader");
		getLoaderManager().restartLoader(0, null, this);
	}

  	// Loader value methods ->
  	@Override
  	public Loader<Void> onCreateLoader(int id, Bundle args) {
  		// The anonymous loader reads fragment fields directly instead of taking arguments, so TAG,
  		// selectedFolder, selectedSubfolder and the form fields must hold the wanted values before
  		// the restart. It returns nothing; its work is the side effects below.
  		AsyncTaskLoader<Void> loader = new AsyncTaskLoader<Void>(getActivity()) {

 			@Override
 			public Void loadInBackground() {
 				// loadInBackground runs off the main thread, so the progress bar is shown by
 				// posting to the UI thread.
 				getActivity().runOnUiThread(new Runnable() {				
					@Override
					public void run() {
						pbL.setVisibility(View.VISIBLE);
					}
				});
 		        // CHECK replaces productList with the rows matching the folder filters.
 		        if (TAG.equals("CHECK")){
 		        	// Row clicks, search and the add button are blocked while the list is
 		        	// replaced; onLoadFinished sets this back to true.
 		        	isProductListLoaded = false;
 		        	
 		        	// Stored search matches refer to the old list, so they are cleared before it
 		        	// is replaced.
 		        	clearSearchResults();
 		        	
 		        	// A new list object is assigned rather than clearing the old one, so the list
 		        	// object that was passed to the current adapter is not modified by this load.
 		        	productList = new ArrayList<ProductData>();
                    DatabaseConnectorProduct dct = new DatabaseConnectorProduct();
                    Cursor c = null;
                    
                    // The query is chosen from the folder pair. The add-folder button is shown at
                    // the top level and inside a folder, and hidden inside a subfolder, because
                    // ivAddFolder creates a folder or, with a folder selected, a subfolder.
                    if (selectedFolder.equals("") && selectedSubfolder.equals(""))
                    {
                        c = dct.getAllproduct();
                        
                        showAddFolderButton();
                    }
                    else if (!selectedFolder.equals("") && selectedSubfolder.equals(""))
                    {
                        c = dct.getAllProductsByFolder(selectedFolder);

                        showAddFolderButton();
                    }
                    else if (!selectedFolder.equals("") && !selectedSubfolder.equals(""))
                    {
                        c = dct.getAllProductsByFolderAndSubfolder(selectedFolder, selectedSubfolder);
                        
                        hideAddFolderButton();
                    }

                    // Walks the cursor by its count instead of testing moveToNext; an empty result
                    // gives a count of 0 and the loop body does not run.
                    int count = c.getCount();
                    c.moveToFirst();
                    
                    for (int i =0; i < count; i++) 
                    {
                        // Prices are stored as text: the replace calls remove a marker character
                        // and turn a decimal comma into a dot, so "12,50" becomes 12.5.
                        // product_left is parsed without cleaning, and text Double.valueOf cannot
                        // parse throws NumberFormatException.
                        productList.add(new ProductData(c.getString(c.getColumnIndexOrThrow("_id")),
                                    c.getString(c.getColumnIndexOrThrow("product_code")),
                                    c.getString(c.getColumnIndexOrThrow("product_name")),
                                    c.getString(c.getColumnIndexOrThrow("product_nds")),
                                    c.getString(c.getColumnIndexOrThrow("product_unit")),
                                    c.getString(c.getColumnIndexOrThrow("product_article")),
                                    Double.valueOf(c.getString(c.getColumnIndexOrThrow("product_primal_price")).replace("\ufffd", "").replace(",", ".")),
                                    Double.valueOf(c.getString(c.getColumnIndexOrThrow("product_left"))),
                                    Double.valueOf(c.getString(c.getColumnIndexOrThrow("product_sale_price")).replace("\ufffd", "").replace(",", ".")),
                                    c.getString(c.getColumnIndexOrThrow("product_tthone")),
                                    c.getString(c.getColumnIndexOrThrow("product_tthtwo")),
                                    c.getString(c.getColumnIndexOrThrow("product_uid")),
                                    c.getString(c.getColumnIndexOrThrow("product_folder")),
                                	c.getString(c.getColumnIndexOrThrow("product_subfolder")) ));
                        c.moveToNext();
                    }
                    // The cursor is closed once its rows have been copied into ProductData
                    // objects.
                    c.close();
 			        // EXPENSIVE OPERATION -> So let's do this off the UI thread!
 			    }else if (TAG.equals("ADD_PRODUCT")){
 		            
		 	       	// ADD_PRODUCT inserts the product typed into the add form and gives it a first
		 	       	// price row.
		 	       	DateTime datePick = new DateTime();
 	            	// Milliseconds are truncated to whole seconds before storing: 12345 ms becomes
 	            	// 12000 ms.
 	            	long prihodDate = (datePick.getMillis() / 1000 * 1000);
 			       	
 	            	// The number of price rows is read before the insert; that count plus one is
 	            	// stored as the product's cashbox id, so 41 price rows give "42".
 	            	DatabaseConnectorPrices dcpr = new DatabaseConnectorPrices();
 		            Cursor cc = dcpr.getAll();

 		            DatabaseConnectorProduct dct = new DatabaseConnectorProduct();
 		            // The name is trimmed, the start quantity is "0", and an empty TTH field
 		            // stores "" while a non-empty one stores the value returned by insertFeature
 		            // for that text.
 		            dct.insertproduct(
         					  			etCode.getText().toString(), 						//code
         					   			etName.getText().toString().trim(), 				//name
         					  			etPrimalPrice.getText().toString(), 				//prprice
         					  			tvUnit.getText().toString(), 						//UNIT
         					  			etArticle.getText().toString(), 					//article
         		                		"-",	 											//ndss
         		                        "0",												//start left
         		                        String.valueOf(cc.getCount() + 1),					//id in cashbox
         		                        (etTth1.getText().toString().equals("") ? "" : 
         		                        	String.valueOf(new DatabaseConnectorFeature().insertFeature(etTth1.getText().toString()))),
         		                       	(etTth2.getText().toString().equals("") ? "" : 
         		                       		String.valueOf(new DatabaseConnectorFeature().insertFeature(etTth2.getText().toString()))),         					    														//characteristics
         					            "-",                                                //uid
         					            tvFolder.getText().toString(),
         					           	tvSubfolder.getText().toString());

 		            // The row taken as the new product is the last row returned by getAllproduct;
 		            // its _id links the price row below.
 		            Cursor cur = dct.getAllproduct();
 		            cur.moveToLast();

 		            // The first price row for the product records the entered primal price and the
 		            // truncated time.
 		            dcpr.insertCashbox(
	            		cur.getString(cur.getColumnIndexOrThrow("_id")),
	            		etPrimalPrice.getText().toString(), //actual_product_primal_price 
	            		prihodDate);//insert_date

 		            // Both cursors are closed after the price row is written, since cc was read
 		            // before the insert and cur after it.
 		            cur.close();
 		            cc.close();
 			    	
 			    }else if (TAG.equals("CHANGE_PRICE")){

                       // CHANGE_PRICE saves the edit form over the existing product and adds a
                       // price row.
                       DateTime datePick = new DateTime();
                       // Truncated to whole seconds in the same way as in ADD_PRODUCT.
                       long prihodDate = (datePick.getMillis() / 1000 * 1000);
 		            	
 		            	DatabaseConnectorPrices dcpr = new DatabaseConnectorPrices();
 		            	DatabaseConnectorProduct dct = new DatabaseConnectorProduct();
 		            	
 		            	// The product's stored row is read by proDataForChange.Id; its quantity,
 		            	// sale price and UID are carried over from the database rather than from
 		            	// the form.
 		            	Cursor cur = dct.getOneproduct(Long.valueOf(proDataForChange.Id));
 		            	cur.moveToFirst();
 		            	
 		                // A price row is added on every save from the edit form, whether or not
 		                // the price text was changed.
 		                dcpr.insertCashbox(
 		                   		cur.getString(cur.getColumnIndexOrThrow("_id")), 	 //already_uid (row id from db)
 		                   		etPrimalPrice.getText().toString(), 					//actual_product_primal_price
 		                   		prihodDate);	//insert_date 
 		            	
                           // The isEdit column keeps its stored value when the code text equals
                           // the stored product_code, and becomes "true" when the code was
                           // changed. TTH fields go through insertFeature again when non-empty.
                           dct.updateproduct(
                                   cur.getLong(cur.getColumnIndexOrThrow("_id")),
							       etCode.getText().toString(), 						//code
	         				   	   etName.getText().toString().trim(), 					//name
	    					  	   etPrimalPrice.getText().toString(), 					//prprice
	    					       tvUnit.getText().toString(), 						//unit
	    					       etArticle.getText().toString(), 						//article
		                	       "-", 										    //ndss
		                	       cur.getString(cur.getColumnIndexOrThrow("product_left")), //current_count
	         				       cur.getString(cur.getColumnIndexOrThrow("product_sale_price")), //ACTUAL_product_sale_price
			                	   (etTth1.getText().toString().equals("") ? "" : 
		                           	 String.valueOf(new DatabaseConnectorFeature().insertFeature(etTth1.getText().toString()))),//TTH_one
	    	                   	   (etTth2.getText().toString().equals("") ? "" : 
	                        		   	 String.valueOf(new DatabaseConnectorFeature().insertFeature(etTth2.getText().toString()))),//TTH_two
		                           cur.getString(cur.getColumnIndexOrThrow("product_uid")),//UID
		                           cur.getString(cur.getColumnIndexOrThrow("product_code")).equals(etCode.getText().toString()) ? cur.getString(cur.getColumnIndexOrThrow("product_isEdit")) : ("true"),
		                           tvFolder.getText().toString(),
		                           tvSubfolder.getText().toString() );
 		            	
 		            	// The cursor was needed until after the update because the kept values are
 		            	// read from it.
 		            	cur.close(); 
 				}
 				
 				return null;
 			}
 		};

 		// Force an initial load to run and deliver results.
 		loader.forceLoad();
 		return loader;
 	}

 	/**
 	 * Nothing to release: the loader holds no cursor or data of its own.
 	 */
 	@Override
 	public void onLoaderReset(Loader<Void> loader) {
 	}

 	/**
 	 * Runs on the UI thread. The three TAG tests run in sequence and each branch changes TAG:
 	 * CHECK sets it to "" so the later tests fail, while ADD_PRODUCT and CHANGE_PRICE set it to
 	 * CHECK and restart, so a write is followed by a reload that comes back through here.
 	 */
 	@Override
 	// Called when we get new values.
 	public void onLoadFinished(Loader<Void> loader, Void nothing) {
 		// Use the results
 		if (TAG.equals("CHECK")) {
 			// A new adapter is built over the new productList and receives the view state before
 			// it is attached.
 			sa = new ProductAdapter(getActivity(), productList);
			notifyAdapterAboutViewState();
 			lv.setAdapter(sa);
 			// Restores the position of the product saved from the edit form: if
 			// editedProductPosition is "17" and the product with Id "17" is now at index 5, the
 			// selection becomes 5; if that Id is no longer listed, tempI stays -1.
 			int tempI = -1;
 			if (!editedProductPosition.equals(""))
 			{
	 			for (int k = 0; k < productList.size(); k++)
	 			{
	 				if (productList.get(k).Id.equals(editedProductPosition))
	 					tempI = k;
	 			}
 			
	 			lv.setSelection(tempI);
 			}
 			// Clearing TAG means a restart without a new TAG does no work in loadInBackground.
 			TAG = "";
 			isProductListLoaded = true;
 		}
 		// Reached after a write; the CHECK branch above did not match because TAG still held the
 		// write job.
 		if (TAG.equals("ADD_PRODUCT")){
 			// The list is hidden until the chained reload has finished.
 			if(lv!=null) lv.setVisibility(View.GONE);
 			TAG = "CHECK";
 			restartLoading();
 		}
 		// The CHANGE_PRICE reload keeps editedProductPosition, so the CHECK pass that follows
 		// scrolls back to the edited product.
 		if (TAG.equals("CHANGE_PRICE")){
 			if(lv!=null) lv.setVisibility(View.GONE);
 			TAG = "CHECK";
 			restartLoading();
 		}
 		// Runs after every job, including the write branches that just restarted a reload; that
 		// reload shows the bar again from its background thread.
 		pbL.setVisibility(View.GONE);
 		if(lv!=null) lv.setVisibility(View.VISIBLE);
 		// TAG is also the log tag here, so the message is logged under the value left by the
 		// branches above.
 		Log.d(TAG, "onLoadFinished(): done loading!");
 	}
  	// <- Loader stuff

    private void initializeViews()
    {
    	//Second Line (Headers)
        sortNameImage = (ImageView) getActivity().findViewById(R.id.sortNameImage);
        // Sort arrows for each header; GoneAll hides them all before a branch shows the one it
        // used.
        sortCountImage = (ImageView) getActivity().findViewById(R.id.sortCountImage);
        sortPriceImage = (ImageView) getActivity().findViewById(R.id.sortPriceImage);
        sortTTH1Image = (ImageView) getActivity().findViewById(R.id.sortTTH1Image);
        sortTTH2Image = (ImageView) getActivity().findViewById(R.id.sortTTH2Image);

    	// The headers below share this fragment's onTouch, which tells them apart by view id.
    	rlName = (RelativeLayout) getActivity().findViewById(R.id.rlName);
    	rlName.setOnTouchListener(this);

    	rlCount = (RelativeLayout) getActivity().findViewById(R.id.rlCount);
    	rlCount.setOnTouchListener(this);
        
    	// underCountView and underPriceView get the same listener, but onTouch has no case for
    	// their ids, so touches on them are consumed without sorting; they are only coloured by
    	// the Count and Price branches.
    	underCountView = getActivity().findViewById(R.id.underCountView);
    	underCountView.setOnTouchListener(this);
        
    	rlPrice = (RelativeLayout) getActivity().findViewById(R.id.rlPrice);
    	rlPrice.setOnTouchListener(this);
        
    	underPriceView = getActivity().findViewById(R.id.underPriceView);
    	underPriceView.setOnTouchListener(this);
        
    	rlTTH1 = (RelativeLayout) getActivity().findViewById(R.id.rlTTH1);
    	rlTTH1.setOnTouchListener(this);
        
    	rlTTH2 = (RelativeLayout) getActivity().findViewById(R.id.rlTTH2);
    	rlTTH2.setOnTouchListener(this);

        // Second header row whose visibility setCurrentViewState controls.
        llSecondLine = (LinearLayout) getActivity().findViewById(R.id.llSecondLine);

        //LIST VIEW
        lv = (ListView) getActivity().findViewById(R.id.listContragents);
        // Ignores clicks while a load is running. In request_tovar mode the click returns a
        // product to the calling activity, following request_tovar_activity; otherwise it opens
        // the edit form for that row.
        lv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) 
            {
            	if (isProductListLoaded) {
            		if (request_tovar){
                    	switch (request_tovar_activity) {
                    	case 1:
                    		// Ids of serial numbers already in the caller's check, passed to the
                    		// serial-number query together with the product UID.
                    		ArrayList<String> serial_number_ids_list = getActivity().getIntent().getStringArrayListExtra("list_of_serial_number_ids_in_check");
                    		
                    		// A product with serial numbers needs one chosen: the dialog lists
                    		// those with a positive count; when there are none a toast is shown
                    		// and the activity stays open.
                    		if (dbcsn.isProductHaveAnySerialNumbers(productList.get(position).UID)) // If product have any serial numbers.
                    		{
                            	ArrayList<SerialNumberData> serialNumbersList = dbcsn.getAllSerialNumberDataWithPositiveCountByProductId(productList.get(position).UID, serial_number_ids_list);
                            	if (serialNumbersList.size() != 0) // If is any serial numbers in base with positive count. 
                            		chooseSerialDialog(serialNumbersList, productList.get(position).Id);
                            	else
                            		Toast.makeText(getActivity(), "\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd \ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
                    		}
                    		else
                    		{
		                    	// A product without serial numbers is returned at once, with
		                    	// is_serial 0 and the row's Id under the product_code key.
		                    	Intent intent = new Intent();
		                    	intent.putExtra("is_serial", 0); 
		                    	intent.putExtra("product_code", productList.get(position).Id);
		
		                    	// The keyboard is hidden before finishing, since the search box
		                    	// may still hold focus.
		                    	imm = null;
		                        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		                        imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
		                    	
		                    	getActivity().setResult(android.app.Activity.RESULT_OK, intent);
		                    	getActivity().finish();
                    		}
                    		break;
                    	case 2:
                    		// Mode 2 returns products that have no serial numbers; a product with
                    		// serial numbers is refused with a toast.
                    		if (!dbcsn.isProductWithSerialNumbers(productList.get(position).UID)) {
		                    	Intent intent = new Intent();
		                    	intent.putExtra("is_serial", 0);  
		                    	intent.putExtra("product_code", productList.get(position).Id);
		
		                    	imm = null;
		                        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		                        imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
		                    	
		                    	getActivity().setResult(android.app.Activity.RESULT_OK, intent);
		                    	getActivity().finish();
                    		}else
                    			Toast.makeText(getActivity(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
                    		
		                    break;
                    	case 3:
                    	case 5:
                    	case 6:
		                	// Modes 3, 5 and 6 return the product directly without checking serial
		                	// numbers.
		                	Intent intent = new Intent();
		                	intent.putExtra("is_serial", 0); 
		                	intent.putExtra("product_code", productList.get(position).Id);
		
		                	imm = null;
		                    imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		                    imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
		                	
		                	getActivity().setResult(android.app.Activity.RESULT_OK, intent);
		                	getActivity().finish();
		                    break;
                    	case 4:
                    		// Exchange mode: request_tovar_exchange_type 1 offers serial numbers
                    		// with a negative count, 2 offers those with a positive count; another
                    		// type matches no case, so a product with serial numbers does nothing.
                    		ArrayList<String> serial_number_ids_list_exchange = getActivity().getIntent().getStringArrayListExtra("list_of_serial_number_ids_in_check");
                    		
                    		if (dbcsn.isProductHaveAnySerialNumbers(productList.get(position).UID)) // If product have any serial numbers.
                    		{
                    			switch (getActivity().getIntent().getIntExtra("request_tovar_exchange_type", 0)) {
                    			case 1:
                    				ArrayList<SerialNumberData> serialNumbersListFrom = dbcsn.getAllSerialNumberDataWithNegativeCountByProductId(productList.get(position).UID, serial_number_ids_list_exchange);
		                        	if (serialNumbersListFrom.size() != 0) // If is any serial numbers in base with negative count. 
		                        		chooseSerialDialog(serialNumbersListFrom, productList.get(position).Id);
		                        	else
		                        		Toast.makeText(getActivity(), "\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd \ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
		                        	
		                        	break;
                    			case 2:
		                        	ArrayList<SerialNumberData> serialNumbersListTo = dbcsn.getAllSerialNumberDataWithPositiveCountByProductId(productList.get(position).UID, serial_number_ids_list_exchange);
		                        	if (serialNumbersListTo.size() != 0) // If is any serial numbers in base with positive count. 
		                        		chooseSerialDialog(serialNumbersListTo, productList.get(position).Id);
		                        	else
		                        		Toast.makeText(getActivity(), "\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd \ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_SHORT).show();
		                        	
		                        	break;
                    			}
                    		}
                    		else
                    		{
		                    	// Reuses the intent variable declared under case 3, since a
		                    	// variable declared in a switch case is in scope for the rest of
		                    	// the switch block.
		                    	intent = new Intent();
		                    	intent.putExtra("is_serial", 0); 
		                    	intent.putExtra("product_code", productList.get(position).Id);
		
		                    	imm = null;
		                        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		                        imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
		                    	
		                    	getActivity().setResult(android.app.Activity.RESULT_OK, intent);
		                    	getActivity().finish();
                    		}
                    		break;
                    	}
            		}else{
            			// Remembered so onActivityResult can rebuild this edit form after a
            			// barcode scan.
            			editTovar = productList.get(position);
                        ShowProductDialog(productList.get(position), 0);
            		}
            		// Redraws the rows after the click whichever branch ran.
            		sa.notifyDataSetChanged();
            	}
            }
        });
        // A long press offers a single copy action that opens the form in copy mode (typeSave 1).
        // Returning true stops the long press from also firing the row click.
        lv.setOnItemLongClickListener(new OnItemLongClickListener() {
    		public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
    				long id) {
    			final CharSequence[] items = { getString(R.string.to_copy) };
    			final int itemPick = position;
    			// If adapter is empty than show
    			// nothing        
    			if (productList.size() != 0) {
    				// The dialog is built only when productList has rows, so itemPick indexes an
    				// existing element.
    				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    				builder.setItems(items, new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int item) {
    						switch (item) {
    						case 0:
    							// copyProductDialog and copyProduct fill copiedProduct from the
    							// same row; the form receives the object from the first call and
    							// the field then points at the second copy, which pasteCopyProduct
    							// later changes.
    							ShowProductDialog(copyProductDialog(itemPick), 1);
    							copyProduct(itemPick);
    							break;
    						default: break;
    						}
    					}
    				});
    					AlertDialog alert = builder.create();
    					alert.show();            
    				}
    				return true;
    			}

    	});
        
        // Top right menu
        icon = (ImageButton)getActivity().findViewById(R.id.ibIcon);
        // The top-left icon closes the activity.
        icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
        TopRightMenuHelper.buildProductMenu(getActivity(), getActivity().findViewById(R.id.ibSettings));
        
        //FolderSubfolder
        ivAddFolder = (ImageView) getActivity().findViewById(R.id.ivAddFolder); 
        // Creates a top-level folder when no folder is selected, otherwise a subfolder of
        // selectedFolder; the loader hides this button inside a subfolder.
        ivAddFolder.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (selectedFolder.equals(""))
					createFolderDialog();
				else
					createSubfolderDialog();
			}
		});
        
        //Add Product
        ibtnAddProduct = (ImageButton)getActivity().findViewById(R.id.ibtnAddProduct);
        // The add form opens only after a load has finished, so the form does not race a running
        // reload.
        ibtnAddProduct.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if (isProductListLoaded){
        			ShowAddProductDialog();
        		}
        	}
        });
        
        //Search
        ivSearch = (ImageView) getActivity().findViewById(R.id.handle);
        
        rlSearchDrawer = (RelativeLayout) getActivity().findViewById(R.id.rlSearchDrawer);
        
        drawer = (SlidingDrawer) getActivity().findViewById(R.id.drawer);
        // Opening the search drawer hides the top icon, focuses the search box and forces the soft
        // keyboard; the toggle is posted to etSearch so it runs on a later pass of the UI loop,
        // after requestFocus.
        drawer.setOnDrawerOpenListener(new OnDrawerOpenListener() {
			
			@Override
			public void onDrawerOpened() {
				icon.setVisibility(View.INVISIBLE);
				etSearch.requestFocus();
				etSearch.post(new Runnable(){
					@Override
				    public void run() {
						imm = null;
						imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
				    }
				});
			}
		});
        
        // Closing the drawer brings the icon back and hides the keyboard.
        drawer.setOnDrawerCloseListener(new OnDrawerCloseListener() {

			
			@Override
			public void onDrawerClosed() {
				icon.setVisibility(View.VISIBLE);
				imm = null;
				imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
			}
		});
        
        // etSearch is bound after the drawer listeners that use it; they read the field when the
        // drawer moves, by which time it is set.
        etSearch = (EditText) getActivity().findViewById(R.id.etSearch); 
        // Searches the whole productList on each text change. Each match is appended to
        // foundedBySearchProductIds and becomes the current one, so after the loop the list is
        // scrolled to and highlights the last match. With matches at indexes 2 and 7, index 7
        // stays selected and the next-result button wraps to 2.
        etSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (isProductListLoaded){
					// Text made only of spaces counts as empty and clears the highlight with
					// position -1.
					if (!etSearch.getText().toString().trim().equals("")) {
						clearSearchResults();
						
						for (int i = 0; i < productList.size(); i++) {
							switch (currentSearchType) {
							//By name
							case 0:
								// Case-insensitive containment on Name: "Bolt" matches the text
								// "bo".
								if (productList.get(i).Name.toLowerCase().contains(etSearch.getText().toString().toLowerCase())) {
									foundedBySearchProductIds.add(productList.get(i).Id);
									currentFoundedBySearchProductId = productList.get(i).Id;
									lv.setSelection(i);
									
									sa.setPositionOfSelectedItem(i, etSearch.getText().toString().toLowerCase(), currentSearchType);
									sa.notifyDataSetInvalidated();
								}
								break;
							//By article	
							case 1:
								if (productList.get(i).Article.toLowerCase().contains(etSearch.getText().toString().toLowerCase())) {
									foundedBySearchProductIds.add(productList.get(i).Id);
									currentFoundedBySearchProductId = productList.get(i).Id;
									lv.setSelection(i);
									
									sa.setPositionOfSelectedItem(i, etSearch.getText().toString().toLowerCase(), currentSearchType);
									sa.notifyDataSetInvalidated();
								}
								break;
							//By characteristic
							case 2:
								// Characteristic search matches when either TTH1 or TTH2 contains
								// the text.
								if (productList.get(i).TTH1.toLowerCase().contains(etSearch.getText().toString().toLowerCase()) ||
									productList.get(i).TTH2.toLowerCase().contains(etSearch.getText().toString().toLowerCase())) {
									foundedBySearchProductIds.add(productList.get(i).Id);
									currentFoundedBySearchProductId = productList.get(i).Id;
									lv.setSelection(i);
									
									sa.setPositionOfSelectedItem(i, etSearch.getText().toString().toLowerCase(), currentSearchType);
									sa.notifyDataSetInvalidated();
								}
								break;
							}
						}
					}else {
						sa.setPositionOfSelectedItem(-1, "", currentSearchType);
						sa.notifyDataSetInvalidated();
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
        // Jumps to the following match found by the search watcher.
        ivNextResult = (ImageView) getActivity().findViewById(R.id.ivNextResult);
        ivNextResult.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				goToNextSearchResult();
			}
		});
    }

    /**
     * Builds the add form: folder, subfolder and unit pickers, text fields wired to ValidateData,
     * a save button that starts the ADD_PRODUCT load, and a scan button that leaves for the
     * barcode scanner and comes back through onActivityResult. Folder and subfolder start from the
     * left-menu selection.
     */
    private void ShowAddProductDialog()
    {
        // A new dialog and new views are created on each call, and the form fields are rebound to
        // them below.
        final Dialog dialog = new Dialog(getActivity(), R.style.cust_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.add_product);
        dialog.setCanceledOnTouchOutside(true);

        ImageButton ibtnCancel = (ImageButton) dialog.findViewById(R.id.ibCancel);
        ibtnCancel.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
			    // Cancel clears the edit state so a later scan result rebuilds the add form.
			    isEdit = false;
			    editTovar = null;
			    dialog.dismiss();
			}
		});

        // Kept in a field because ValidateData enables or disables it from the text watchers.
        btnAdd = (Button)dialog.findViewById(R.id.btnShow);

        tvFolder = (TextView) dialog.findViewById(R.id.tvFolder);
        
        // Folder names in database order; menu action ids are indexes into this list.
        final ArrayList<String> folders = new ArrayList<String>();
        
        Cursor c = new DatabaseConnectorProductFolder().getAllproductfolders();

        c.moveToFirst();
        
        for (int i = 0; i < c.getCount(); i++)
        {
            folders.add(c.getString(c.getColumnIndexOrThrow("productfolder_name")));
            c.moveToNext();
        }
        
        c.close();
        
        ArrayList<ActionItem> folderActionItems = new ArrayList<ActionItem>();
        for (int i = 0; i < folders.size(); i++)
            folderActionItems.add(new ActionItem(i, folders.get(i), null));
        
        final QuickActionDropMenu quickAction1 = new QuickActionDropMenu(getActivity(), 1);
        // Text size in dp: the dimension in pixels divided by the screen density, truncated, so 24
        // px at density 1.5 gives 16.
        int size1 = (int)(getResources().getDimension(R.dimen.AddCheckTextViewTextSize) / getResources().getDisplayMetrics().density);
        quickAction1.setTextSize(size1);
        
        for(ActionItem item : folderActionItems)
            quickAction1.addActionItem(item);
        
        tvFolder.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                quickAction1.show(v);
            }
        });
        
        // The form starts in the folder chosen in the left menu; empty when none is chosen.
        tvFolder.setText(selectedFolder);

        tvSubfolder = (TextView) dialog.findViewById(R.id.tvSubfolder);
        
        ArrayList<ActionItem> actionItems = new ArrayList<ActionItem>();
        for (int i = 0; i < folders.size(); i++)
            actionItems.add(new ActionItem(i, folders.get(i), null));
        
        quickAction2 = new QuickActionDropMenu(getActivity(), 1);
        int size2 = (int)(getResources().getDimension(R.dimen.AddCheckTextViewTextSize) / getResources().getDisplayMetrics().density);
        quickAction2.setTextSize(size2);
        
        // Subfolder items are loaded only when a folder is already selected; with none selected
        // the subfolder menu starts empty until a folder is picked in the form.
        if (!selectedFolder.equals(""))
        {
        	subfolderNames = new ArrayList<String>();
        	
            DatabaseConnectorProductSubfolder dbcpsf = new DatabaseConnectorProductSubfolder();

            Cursor subfolderCursor = dbcpsf.getProductSubfoldersByFolderName(selectedFolder);
            
            subfolderCursor.moveToFirst();
            
            for (int i = 0; i < subfolderCursor.getCount(); i++)
            {
            	subfolderNames.add(subfolderCursor.getString(subfolderCursor.getColumnIndexOrThrow("productsubfolder_name")));
            	subfolderCursor.moveToNext();
            }
            
            subfolderCursor.close();
            
            for (int i = 0; i < subfolderNames.size(); i++)
            	quickAction2.addActionItem(new ActionItem(i, subfolderNames.get(i), null));
        }
        
        if (!selectedSubfolder.equals(""))
        	tvSubfolder.setText(selectedSubfolder);
        
        // Action ids are the positions given to the items below, so the name is looked up in
        // subfolderNames by id.
        quickAction2.setOnActionItemClickListener(new QuickActionDropMenu.OnActionItemClickListener()
        {
            public void onItemClick(QuickActionDropMenu source, int pos, int actionId)
            {
                tvSubfolder.setText(subfolderNames.get(actionId));
            }
        });
        
        tvSubfolder.setOnClickListener(new OnClickListener()
        {            
            @Override
            public void onClick(View v)
            {
                quickAction2.show(v);
            }
        });
        
        // Picking a different folder clears the subfolder, replaces the quickAction2 field with a
        // fresh menu, attaches a listener to it and fills it with that folder's subfolders. The
        // listener is set again because the previous one belongs to the replaced menu. Picking the
        // folder already shown does nothing.
        quickAction1.setOnActionItemClickListener(new QuickActionDropMenu.OnActionItemClickListener()
        {
            @Override
            public void onItemClick(QuickActionDropMenu source, int pos, int actionId)
            {
                if (!tvFolder.getText().toString().equals(folders.get(actionId)))
                {
        	        tvFolder.setText(folders.get(actionId));
        	        
        	        tvSubfolder.setText("");
        	        
        	        recreateSubfolderQuickActionDropMenu();
        	        
        	        quickAction2.setOnActionItemClickListener(new QuickActionDropMenu.OnActionItemClickListener()
        	        {
        	            public void onItemClick(QuickActionDropMenu source, int pos, int actionId)
        	            {
        	                tvSubfolder.setText(subfolderNames.get(actionId));
        	            }
        	        });
        	        
        	        // The listener reads subfolderNames when clicked, so assigning the new list
        	        // after attaching the listener is in time.
        	        subfolderNames = new ArrayList<String>();
        	        
        	        DatabaseConnectorProductSubfolder dbcpsf = new DatabaseConnectorProductSubfolder();

        	        Cursor subfolderCursor = dbcpsf.getProductSubfoldersByFolderName(folders.get(actionId));
        	        
        	        subfolderCursor.moveToFirst();
        	        
        	        for (int i = 0; i < subfolderCursor.getCount(); i++)
        	        {
        	        	subfolderNames.add(subfolderCursor.getString(subfolderCursor.getColumnIndexOrThrow("productsubfolder_name")));
        	        	subfolderCursor.moveToNext();
        	        }
        	        
        	        subfolderCursor.close();
        	        
        	        for (int i = 0; i < subfolderNames.size(); i++)
        	        	quickAction2.addActionItem(new ActionItem(i, subfolderNames.get(i), null));
                }
            }
        });

        // Unit picker: the chosen resource string is written into tvUnit and later stored as the
        // unit text.
        tvUnit = (TextView) dialog.findViewById(R.id.tvUnit);
        
        ActionItem perItem = new ActionItem(ID_SHTUKA, getString(R.string.piesces), null);
        ActionItem yurItem = new ActionItem(ID_UPAKOVKA, getString(R.string.upak), null);
        ActionItem prihodItem = new ActionItem(ID_KG, getString(R.string.kg), null);
        
        final QuickActionDropMenu quickAction3 = new QuickActionDropMenu(getActivity(), 1);
        int size3 = (int)(getResources().getDimension(R.dimen.AddCheckTextViewTextSize) / getResources().getDisplayMetrics().density);
        quickAction3.setTextSize(size3);
        quickAction3.addActionItem(perItem);
        quickAction3.addActionItem(yurItem);
        quickAction3.addActionItem(prihodItem);
        
        quickAction3.setOnActionItemClickListener(new QuickActionDropMenu.OnActionItemClickListener()
        {
            @Override
            public void onItemClick(QuickActionDropMenu source, int pos, int actionId)
            {
                // Ids are the ID_ constants given to the three items above.
                switch (actionId)
                {
                    case ID_SHTUKA:
                        tvUnit.setText(getString(R.string.piesces));
                        break;
                    case ID_UPAKOVKA:
                        tvUnit.setText(getString(R.string.upak));
                        break;
                    case ID_KG:
                        tvUnit.setText(getString(R.string.kg));
                        break;
                }
            }
        });
        
        tvUnit.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                quickAction3.show(v);
            }
        });
        
        // Article, name and code share tw, which reruns ValidateData after each edit.
        etArticle = (EditText) dialog.findViewById(R.id.etArticle);
        etArticle.addTextChangedListener(tw);

        etName = (EditText) dialog.findViewById(R.id.etName);
    	etName.addTextChangedListener(tw);

        etCode = (EditText) dialog.findViewById(R.id.etCode);
        etCode.addTextChangedListener(tw);

        etPrimalPrice = (EditText) dialog.findViewById(R.id.etPrimalPrice);
        // Selecting the whole price on focus lets one tap and a keystroke replace it.
        etPrimalPrice.setSelectAllOnFocus(true);
        etPrimalPrice.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(7,2)});    //Install filter
    	etPrimalPrice.addTextChangedListener(tw);

        etTth1 = (EditText) dialog.findViewById(R.id.etTth1);
        // TTH fields get suggestion watchers that also rerun ValidateData.
        etTth1.addTextChangedListener(twTTH1);

        etTth2 = (EditText) dialog.findViewById(R.id.etTth2);
        etTth2.addTextChangedListener(twTTH2);


        
        // Refuses a code that already exists; otherwise sets TAG to ADD_PRODUCT and restarts the
        // loader, which reads this form's fields on the background thread. Dismissing the dialog
        // leaves the views' text in place, so the load still sees what was typed.
        btnAdd.setOnClickListener(new OnClickListener()
        {
        	@Override
        	public void onClick(View v)
        	{
        		DatabaseConnectorProduct dbcptemp = new DatabaseConnectorProduct();
        		// An empty code is checked like any other here, unlike the edit form, which skips
        		// the check for an empty code.
        		if (dbcptemp.isProductExists(etCode.getText().toString()))
                    Toast.makeText(getActivity(), getString(R.string.product_with_this_barcode_already_exists), Toast.LENGTH_LONG).show();
        		else
        		{
	        		TAG = "ADD_PRODUCT";
	        		restartLoading();
	                dialog.dismiss();
        		}
        	}
        });
        
        btnScan = (RelativeLayout) dialog.findViewById(R.id.btnScan);
        // The form is copied to the snapshot fields before the dialog goes away, because
        // onActivityResult builds a new dialog with new views. Request code 0 is the one
        // onActivityResult handles.
        btnScan.setOnClickListener(new OnClickListener()
        {        	
        	@Override
        	public void onClick(View v)
        	{
        		saveEditTextFieldsState();
        		dialog.dismiss();
        		Intent intent = new Intent(getActivity(), CaptureActivity.class);
        		intent.putExtra("SCAN_MODE", "PRODUCT_MODE"); 
        		startActivityForResult(intent, 0); 
        	}
        });

        // Sets the button state and field backgrounds for the empty form before it is shown.
        ValidateData();

        // The window attributes are copied from the dialog, widened to MATCH_PARENT and applied
        // after show().
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }
    
    /**
     * Opens the same add_product layout filled from pd. typeSave 0 edits pd: TTH fields are
     * locked, the price field follows the user's rights, and saving runs the CHANGE_PRICE load.
     * typeSave 1 copies pd: the price is blanked, TTH fields stay editable and saving inserts a
     * new product through pasteCopyProduct.
     */
    private void ShowProductDialog(final ProductData pd, final int typeSave)
    {
        // Set for both modes, so a scan from the copy form also comes back to ShowProductDialog
        // with editTovar.
        isEdit = true;
        final Dialog dialog = new Dialog(getActivity(), R.style.cust_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.add_product);
        dialog.setCanceledOnTouchOutside(true);

        ImageButton ibtnCancel = (ImageButton)dialog.findViewById(R.id.ibCancel);
        ibtnCancel.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v) {
			    isEdit = false;
			    editTovar = null;
			    dialog.dismiss();
			}
		});

        btnAdd = (Button)dialog.findViewById(R.id.btnShow);
        // Relabels the save button for this form.
        btnAdd.setText("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");

        etArticle = (EditText) dialog.findViewById(R.id.etArticle);

        etName = (EditText) dialog.findViewById(R.id.etName);

        tvUnit = (TextView) dialog.findViewById(R.id.tvUnit);
        
        tvFolder = (TextView) dialog.findViewById(R.id.tvFolder);
        
        final ArrayList<String> folders = new ArrayList<String>();
        
        Cursor c = new DatabaseConnectorProductFolder().getAllproductfolders();

        c.moveToFirst();
        
        for (int i = 0; i < c.getCount(); i++)
        {
            folders.add(c.getString(c.getColumnIndexOrThrow("productfolder_name")));
            c.moveToNext();
        }
        
        c.close();
        
        ArrayList<ActionItem> folderActionItems = new ArrayList<ActionItem>();
        for (int i = 0; i < folders.size(); i++)
            folderActionItems.add(new ActionItem(i, folders.get(i), null));
        
        final QuickActionDropMenu quickAction1 = new QuickActionDropMenu(getActivity(), 1);
        int size1 = (int)(getResources().getDimension(R.dimen.AddCheckTextViewTextSize) / getResources().getDisplayMetrics().density);
        quickAction1.setTextSize(size1);
        
        for(ActionItem item : folderActionItems)
            quickAction1.addActionItem(item);
        
        tvFolder.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                quickAction1.show(v);
            }
        });
        
        // The folder text starts from the left-menu selection but is replaced further down by
        // pd.Folder.
        tvFolder.setText(selectedFolder);

        tvSubfolder = (TextView) dialog.findViewById(R.id.tvSubfolder);
        
        ArrayList<ActionItem> actionItems = new ArrayList<ActionItem>();
        for (int i = 0; i < folders.size(); i++)
            actionItems.add(new ActionItem(i, folders.get(i), null));
        
        quickAction2 = new QuickActionDropMenu(getActivity(), 1);
        int size2 = (int)(getResources().getDimension(R.dimen.AddCheckTextViewTextSize) / getResources().getDisplayMetrics().density);
        quickAction2.setTextSize(size2);
        
        // The subfolder menu is filled from the left-menu folder, not from pd.Folder; picking a
        // folder in the form reloads it for that folder.
        if (!selectedFolder.equals(""))
        {
        	subfolderNames = new ArrayList<String>();
        	
            DatabaseConnectorProductSubfolder dbcpsf = new DatabaseConnectorProductSubfolder();

            Cursor subfolderCursor = dbcpsf.getProductSubfoldersByFolderName(selectedFolder);
            
            subfolderCursor.moveToFirst();
            
            for (int i = 0; i < subfolderCursor.getCount(); i++)
            {
            	subfolderNames.add(subfolderCursor.getString(subfolderCursor.getColumnIndexOrThrow("productsubfolder_name")));
            	subfolderCursor.moveToNext();
            }
            
            subfolderCursor.close();
            
            for (int i = 0; i < subfolderNames.size(); i++)
            	quickAction2.addActionItem(new ActionItem(i, subfolderNames.get(i), null));
        }
        
        if (!selectedSubfolder.equals(""))
        	tvSubfolder.setText(selectedSubfolder);
        
        // Same id-to-name lookup as in the add form.
        quickAction2.setOnActionItemClickListener(new QuickActionDropMenu.OnActionItemClickListener()
        {
            public void onItemClick(QuickActionDropMenu source, int pos, int actionId)
            {
                tvSubfolder.setText(subfolderNames.get(actionId));
            }
        });
        
        tvSubfolder.setOnClickListener(new OnClickListener()
        {            
            @Override
            public void onClick(View v)
            {
                quickAction2.show(v);
            }
        });
        
        // Same folder-change handling as in the add form: subfolder cleared, menu replaced,
        // listener reattached and items refilled.
        quickAction1.setOnActionItemClickListener(new QuickActionDropMenu.OnActionItemClickListener()
        {
            @Override
            public void onItemClick(QuickActionDropMenu source, int pos, int actionId)
            {
                if (!tvFolder.getText().toString().equals(folders.get(actionId)))
                {
        	        tvFolder.setText(folders.get(actionId));
        	        
        	        tvSubfolder.setText("");
        	        
        	        recreateSubfolderQuickActionDropMenu();
        	        
        	        quickAction2.setOnActionItemClickListener(new QuickActionDropMenu.OnActionItemClickListener()
        	        {
        	            public void onItemClick(QuickActionDropMenu source, int pos, int actionId)
        	            {
        	                tvSubfolder.setText(subfolderNames.get(actionId));
        	            }
        	        });
        	        
        	        subfolderNames = new ArrayList<String>();
        	        
        	        DatabaseConnectorProductSubfolder dbcpsf = new DatabaseConnectorProductSubfolder();

        	        Cursor subfolderCursor = dbcpsf.getProductSubfoldersByFolderName(folders.get(actionId));
        	        
        	        subfolderCursor.moveToFirst();
        	        
        	        for (int i = 0; i < subfolderCursor.getCount(); i++)
        	        {
        	        	subfolderNames.add(subfolderCursor.getString(subfolderCursor.getColumnIndexOrThrow("productsubfolder_name")));
        	        	subfolderCursor.moveToNext();
        	        }
        	        
        	        subfolderCursor.close();
        	        
        	        for (int i = 0; i < subfolderNames.size(); i++)
        	        	quickAction2.addActionItem(new ActionItem(i, subfolderNames.get(i), null));
                }
            }
        });

        ActionItem perItem = new ActionItem(ID_SHTUKA, getString(R.string.piesces), null);
        ActionItem yurItem = new ActionItem(ID_UPAKOVKA, getString(R.string.upak), null);
        ActionItem prihodItem = new ActionItem(ID_KG, getString(R.string.kg), null);
        
        // This local hides the quickAction2 field from here to the end of the method: the unit
        // click listener below shows this unit menu, while the subfolder click listener set
        // earlier still reads the field.
        final QuickActionDropMenu quickAction2 = new QuickActionDropMenu(getActivity(), 1);
        int sizee = (int)(getResources().getDimension(R.dimen.AddCheckTextViewTextSize) / getResources().getDisplayMetrics().density);
        quickAction2.setTextSize(sizee);
        quickAction2.addActionItem(perItem);
        quickAction2.addActionItem(yurItem);
        quickAction2.addActionItem(prihodItem);
        
        quickAction2.setOnActionItemClickListener(new QuickActionDropMenu.OnActionItemClickListener()
        {
            @Override
            public void onItemClick(QuickActionDropMenu source, int pos, int actionId)
            {
                switch (actionId)
                {
                    case ID_SHTUKA:
                        tvUnit.setText(getString(R.string.piesces));
                        break;
                    case ID_UPAKOVKA:
                        tvUnit.setText(getString(R.string.upak));
                        break;
                    case ID_KG:
                        tvUnit.setText(getString(R.string.kg));
                        break;
                }
            }
        });
        
        tvUnit.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                quickAction2.show(v);
            }
        });

        etCode = (EditText) dialog.findViewById(R.id.etCode);

        etPrimalPrice = (EditText) dialog.findViewById(R.id.etPrimalPrice);
        etPrimalPrice.setSelectAllOnFocus(true);
        
        // Price rights are applied before the field is filled, so a locked price still shows the
        // stored value.
        setChangePriceAccessAccordingToRights();

        etTth1 = (EditText) dialog.findViewById(R.id.etTth1);

        etTth2 = (EditText) dialog.findViewById(R.id.etTth2);
        
        // Watchers are attached before the fields are filled, so each setText below reruns
        // ValidateData; the TTH fields get no suggestion watchers in this form.
        etPrimalPrice.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(7,2)});    //Install filter
        etArticle.addTextChangedListener(tw);
        etName.addTextChangedListener(tw);
        etCode.addTextChangedListener(tw);
        etPrimalPrice.addTextChangedListener(tw);
        // Fields are filled from pd; onActivityResult may overwrite them afterwards with the
        // snapshot taken before a scan.
        etArticle.setText(pd.Article);
        etName.setText(pd.Name);
        
    	tvUnit.setText(pd.Unit);
    	
        tvFolder.setText(pd.Folder);
        tvSubfolder.setText(pd.Subfolder);
        
        etCode.setText(pd.Code);
        // %.2f follows the default locale, which may write a decimal comma; the replace turns 12.5
        // into "12.50" either way.
        etPrimalPrice.setText(String.format("%.2f",pd.PrimalPrice).replace(",", "."));
        // A copy starts with no price, so ValidateData keeps save disabled until one is typed.
        if (typeSave == 1) etPrimalPrice.setText("");
        etTth1.setText(pd.TTH1);
        etTth2.setText(pd.TTH2);
        
        // In edit mode the TTH fields are locked; a copy keeps them editable.
        if (typeSave != 1) disableFeaturesChangeAccess();
        
        // The CHANGE_PRICE load reads this object's Id to find the row to update.
        proDataForChange = pd;
        // Captured for the save listener, since proDataForChange can be replaced by a later
        // dialog.
        final String tempId = pd.Id;

        btnAdd.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	// Copy mode inserts a new product at once on the UI thread and reloads.
            	if (typeSave == 1) {
            		pasteCopyProduct();
            		dialog.dismiss();
            	}else{
            		DatabaseConnectorProduct dbcptemp = new DatabaseConnectorProduct();
        			// isProductExistsWithId is asked about the code and this product's Id; an
        			// empty code skips the refusal.
        			if (dbcptemp.isProductExistsWithId(etCode.getText().toString(), tempId) && !etCode.getText().toString().equals(""))
            			Toast.makeText(getActivity(), getString(R.string.product_with_this_barcode_already_exists), Toast.LENGTH_LONG).show();
            		else{
            			isEdit = false;
            		    editTovar = null;
            			
            			// editedProductPosition is set with the job so the chained reload scrolls
            			// back to this product.
            			TAG = "CHANGE_PRICE";
            			editedProductPosition = tempId;
            			restartLoading();
            			
            			dialog.dismiss();
            		}
            	}
            }
        });
        
        // Sets the button state for the filled form.
        ValidateData();

        btnScan = (RelativeLayout)dialog.findViewById(R.id.btnScan);
        btnScan.setOnClickListener(new OnClickListener()
        {            
            @Override
            public void onClick(View v)
            {
            	// Same scan round trip as in the add form; isEdit stays true so the edit form is
            	// rebuilt.
            	saveEditTextFieldsState();
        		dialog.dismiss();
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                intent.putExtra("SCAN_MODE", "PRODUCT_MODE"); 
                startActivityForResult(intent, 0); 
            }
        });

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Inserts the copy as a new product on the UI thread, taking name, price, unit, article, TTH
     * and folders from the form with an empty code and a start quantity of "0", then adds its
     * first price row and reloads the list.
     */
    private void pasteCopyProduct()
    {
    	// The copy is stored with an empty code; Left is zeroed on the object, while the insert
    	// passes "0" as the start quantity.
    	copiedProduct.Code = "";
    	copiedProduct.Left = 0d;
    	
	  	// Price rows are counted before the insert; the count plus one becomes the cashbox id, as
	  	// in ADD_PRODUCT.
	  	DatabaseConnectorPrices dcpr = new DatabaseConnectorPrices();
	  	Cursor cc = dcpr.getAll();

        DatabaseConnectorProduct dcp = new DatabaseConnectorProduct();
        dcp.insertproduct(
		  			copiedProduct.Code, 	      //code
		  			etName.getText().toString().trim(), 				//name
		  			etPrimalPrice.getText().toString(), 				//prprice
		  			tvUnit.getText().toString(), 						//UNIT
		  			etArticle.getText().toString(), 					//article
        			"-",												//ndss
		            "0",												//start left
		            String.valueOf(cc.getCount() + 1),					//id in cashbox
		            (etTth1.getText().toString().equals("") ? "" : 
		            	String.valueOf(new DatabaseConnectorFeature().insertFeature(etTth1.getText().toString()))),
		           	(etTth2.getText().toString().equals("") ? "" : 
		           		String.valueOf(new DatabaseConnectorFeature().insertFeature(etTth2.getText().toString()))),         					    														//characteristics
		            "-",                                                //uid
		            tvFolder.getText().toString(),
		           	tvSubfolder.getText().toString());

        // The last row of getAllproduct is taken as the inserted product, whose _id links the
        // price row.
        Cursor cur = dcp.getAllproduct();
        cur.moveToLast();
 		// The price row time is truncated to whole seconds, as in the loader.
 		DateTime datePick = new DateTime();
        dcpr.insertCashbox(
     cur.getString(cur.getColumnIndexOrThrow("_id")),
     etPrimalPrice.getText().toString(), 		//actual_product_primal_price
     (datePick.getMillis() / 1000 * 1000));	//insert_date

    	cur.close();
      	cc.close();
      	
		// Reload through the loader so the new product appears in the list.
		TAG = "CHECK";
		restartLoading();
    }
    
    /**
     * Enables save when the price text and the trimmed name are non-empty, and sets backgrounds:
     * et_need marks an empty required field, et_selector a filled one, et_dis a price the user may
     * not change. The name background tests the untrimmed text, so a name of two spaces shows
     * et_selector while save stays disabled.
     */
    private void ValidateData()
    {
        if ((etPrimalPrice.getText().toString().length() > 0) && (etName.getText().toString().trim().length() > 0))
        {
        	btnAdd.setEnabled(true);
        }
        else
        {
        	btnAdd.setEnabled(false);
        }
        
        // Admins get the normal filled or empty marking for the price.
        if (UserHelper.isAdmin(getActivity())) {
	        if (etPrimalPrice.getText().toString().length() > 0)
	            etPrimalPrice.setBackgroundResource(R.drawable.et_selector);
	        else
	            etPrimalPrice.setBackgroundResource(R.drawable.et_need);
        } else {
        	// For other users a prohibited price change shows the disabled background whatever the
        	// price text is.
        	if (Utils.isPriceChangeProhibited(getActivity()))
                etPrimalPrice.setBackgroundResource(R.drawable.et_dis);
        	else
        		if (etPrimalPrice.getText().toString().length() > 0)
                    etPrimalPrice.setBackgroundResource(R.drawable.et_selector);
        		else
        			etPrimalPrice.setBackgroundResource(R.drawable.et_need);
        }
        
        if (etName.getText().toString().length() > 0)
            etName.setBackgroundResource(R.drawable.et_selector);
        else
            etName.setBackgroundResource(R.drawable.et_need);
    }
    
    /**
     * Shared by article, name, code and price fields in both forms; it only reruns ValidateData
     * after the text has changed.
     */
    private TextWatcher tw = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }
        @Override
        public void afterTextChanged(Editable s)
        {
            ValidateData();
        }
    };
    
    /**
     * Hides the sort arrows and clears the header highlights; each sort branch calls it and then
     * marks the headers it used.
     */
    private void GoneAll()
    {
    	sortNameImage.setVisibility(View.GONE);
    	sortCountImage.setVisibility(View.GONE);
    	sortPriceImage.setVisibility(View.GONE);
    	sortTTH1Image.setVisibility(View.GONE);
    	sortTTH2Image.setVisibility(View.GONE);

    	rlName.setBackgroundColor(0x00000000);
    	rlCount.setBackgroundColor(0x00000000);
    	underCountView.setBackgroundColor(0x00000000);
    	rlPrice.setBackgroundColor(0x00000000);
    	underPriceView.setBackgroundColor(0x00000000);
    	rlTTH1.setBackgroundColor(0x00000000);
    	rlTTH2.setBackgroundColor(0x00000000);
    }
    
    /**
     * Copies the form texts before the scanner starts; the code field is not saved because the
     * scan result is written into it.
     */
    public void saveEditTextFieldsState()
    {
    	beforeGettingBarcodeName = etName.getText().toString();
    	beforeGettingBarcodeArticul = etArticle.getText().toString();
    	beforeGettingBarcodePrice = etPrimalPrice.getText().toString();
    	beforeGettingBarcodeTTH1 = etTth1.getText().toString();
    	beforeGettingBarcodeTTH2 = etTth2.getText().toString();
    }

    /**
     * Has to run after the dialog is rebuilt in onActivityResult, since it writes into the new
     * dialog's views through the same fields.
     */
    public void restoreEditTextFieldsState()
    {
    	etName.setText(beforeGettingBarcodeName);
    	etArticle.setText(beforeGettingBarcodeArticul);
    	etPrimalPrice.setText(beforeGettingBarcodePrice);
    	etTth1.setText(beforeGettingBarcodeTTH1);
    	etTth2.setText(beforeGettingBarcodeTTH2);
    }
    
    /**
     * Field-by-field copy of the row at position into a new ProductData; Id is not copied.
     */
    private void copyProduct(int position)
    {
    	copiedProduct = new ProductData();
    	copiedProduct.Code = productList.get(position).Code;
    	copiedProduct.Name = productList.get(position).Name;
    	copiedProduct.IsNds = productList.get(position).IsNds;
    	copiedProduct.Unit = productList.get(position).Unit;
    	copiedProduct.Article = productList.get(position).Article;
    	copiedProduct.PrimalPrice = productList.get(position).PrimalPrice;
    	copiedProduct.Left = productList.get(position).Left;
    	copiedProduct.SalePrice = productList.get(position).SalePrice;
    	copiedProduct.TTH1 = productList.get(position).TTH1;
    	copiedProduct.TTH2 = productList.get(position).TTH2;
    	copiedProduct.UID = productList.get(position).UID;
    	copiedProduct.Folder = productList.get(position).Folder;
    	copiedProduct.Subfolder = productList.get(position).Subfolder;
    	
    	// Marks that a copy exists.
    	isSomethingCopied = true;
    }
    
    /**
     * Same copy as copyProduct, returning the new object so it can be passed to ShowProductDialog.
     */
    private ProductData copyProductDialog(int position)
    {
    	copiedProduct = new ProductData();
    	copiedProduct.Code = productList.get(position).Code;
    	copiedProduct.Name = productList.get(position).Name;
    	copiedProduct.IsNds = productList.get(position).IsNds;
    	copiedProduct.Unit = productList.get(position).Unit;
    	copiedProduct.Article = productList.get(position).Article;
    	copiedProduct.PrimalPrice = productList.get(position).PrimalPrice;
    	copiedProduct.Left = productList.get(position).Left;
    	copiedProduct.SalePrice = productList.get(position).SalePrice;
    	copiedProduct.TTH1 = productList.get(position).TTH1;
    	copiedProduct.TTH2 = productList.get(position).TTH2;
    	copiedProduct.UID = productList.get(position).UID;
    	copiedProduct.Folder = productList.get(position).Folder;
    	copiedProduct.Subfolder = productList.get(position).Subfolder;
    	
    	isSomethingCopied = true;
    	
    	return copiedProduct;
    }
    
    private void pasteProduct()
    {
    	copiedProduct.Code = "";
    	copiedProduct.Left = 0d;
    	
	  	DatabaseConnectorPrices dcpr = new DatabaseConnectorPrices();
	  	Cursor cc = dcpr.getAll();

        DatabaseConnectorProduct dcp = new DatabaseConnectorProduct();
        dcp.insertproduct(
		  			copiedProduct.Code, 	      //code
		  			copiedProduct.Name, 				//name
		  			String.valueOf(copiedProduct.PrimalPrice), 				//prprice
		  			copiedProduct.Unit, 						//UNIT
		  			copiedProduct.Article, 					//article
        			"-",												//ndss
		             "0",												//start left
		            String.valueOf(copiedProduct.PrimalPrice),
		            (copiedProduct.TTH1.equals("") ? "" : 
		            	String.valueOf(new DatabaseConnectorFeature().insertFeature(copiedProduct.TTH1))),
		           	(copiedProduct.TTH2.equals("") ? "" : 
		           		String.valueOf(new DatabaseConnectorFeature().insertFeature(copiedProduct.TTH2))),         					    														//characteristics
		            "-",                                                //uid
		            copiedProduct.Folder,
		           	copiedProduct.Subfolder);

        Cursor cur = dcp.getAllproduct();
        cur.moveToLast();
 		DateTime datePick = new DateTime();
        dcpr.insertCashbox(
     cur.getString(cur.getColumnIndexOrThrow("_id")),
     String.valueOf(copiedProduct.PrimalPrice), 		//actual_product_primal_price
     (datePick.getMillis() / 1000 * 1000));	//insert_date

    	cur.close();
      	cc.close();
      	
		TAG = "CHECK";
		restartLoading();
    }

	/**
	 * Attaches a left SlidingMenu to the activity window, sized to the screen width divided by 2.5
	 * (1080 px gives 432 px), fills it and opens it at start when the openFolderMenu preference is
	 * true.
	 */
	private void createLeftMenu() {
		// configure the SlidingMenu
		menu = new SlidingMenu(getActivity());
		menu.setMode(SlidingMenu.LEFT);
		// Fullscreen touch mode lets a swipe anywhere on the screen pull the menu out.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setFadeDegree(0.0f);
		menu.attachToActivity(getActivity(), SlidingMenu.SLIDING_WINDOW);
		menu.setBehindWidth((int)(getScreenWidth() / 2.5));
		menu.setMenu(R.layout.product_left_menu);
	    fillLeftMenu();
	    
	    // Preferences are read from DBHelper's static context under the MCver name, the same store
	    // used for the view and search settings.
	    if (DBHelper.ctx.getSharedPreferences("MCver", Context.MODE_PRIVATE).getBoolean("openFolderMenu", false))
	    	menu.toggle();
	}
	
	/**
	 * Wires the all-products row, the folder groups and the subfolder children so that each sets
	 * the folder filters, sets TAG to CHECK and reloads.
	 */
	private void fillLeftMenu()
	{
        llAllProducts = (LinearLayout) getActivity().findViewById(R.id.llAllProducts);
        // Clears both filters and reloads the whole catalogue.
        llAllProducts.setOnClickListener(new OnClickListener() {
        public void onClick(View v) 
        {
        	selectedFolder = "";
        	selectedSubfolder = "";
        	
        	TAG = "CHECK";
        	restartLoading();
        	}
        });
		
		// The tree is looked up in the menu's own view, not the activity layout.
		expandableList = (ExpandableListView) menu.getMenu().findViewById(R.id.expListView);
		
		expandableList.setDividerHeight(1);
		expandableList.setGroupIndicator(null);
		
		// The lists are built from the database only while both are empty; after recreation of the
		// retained instance they are reused, including folders and subfolders added later.
		if (parentItems.isEmpty() && childItems.isEmpty())
		{
			setGroupParents();
			setChildData();
		}
		
		productExpandableAdapter = new ProductExpandableAdapter(parentItems, childItems, getActivity());
		productExpandableAdapter.setInflater((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE), getActivity());
		expandableList.setAdapter(productExpandableAdapter);
		
		expandableList.setOnChildClickListener(new OnChildClickListener()
		{
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
			{
				// The previous toast is cancelled before a new one is shown.
				if (toastSelectedItem != null)
					toastSelectedItem.cancel();
				
				toastSelectedItem = Toast.makeText(getActivity(), parentItems.get(groupPosition)+ " " + (String) ((ArrayList<?>) childItems.get(groupPosition)).get(childPosition), Toast.LENGTH_SHORT);
				toastSelectedItem.show();
				
				// A child click sets both filters; for a folder with no subfolders the child is
				// the "" placeholder, which selects the folder alone.
				selectedFolder = parentItems.get(groupPosition);
				selectedSubfolder = (String) ((ArrayList<?>) childItems.get(groupPosition)).get(childPosition);
				
			    // Converts group and child position to a flat list index for the checked state.
			    int index = parent.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition));
			    parent.setItemChecked(index, true);
			    
			    // The adapter is told the selected child and redrawn.
			    productExpandableAdapter.setSelectedChild(groupPosition, childPosition);
				productExpandableAdapter.notifyDataSetInvalidated();
				
				TAG = "CHECK";
				restartLoading();
				
				return true;
			}
		});

		// Toggles the group, selects the folder alone and reloads; returning true replaces the
		// list's own expand handling with the toggle here.
		expandableList.setOnGroupClickListener(new OnGroupClickListener()
		{
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
			{
				parent.smoothScrollToPosition(groupPosition);
				
				if (parent.isGroupExpanded(groupPosition))
					parent.collapseGroup(groupPosition);
				else
					parent.expandGroup(groupPosition);

				if (toastSelectedItem != null)
					toastSelectedItem.cancel();
				
				toastSelectedItem = Toast.makeText(getActivity(), parentItems.get(groupPosition), Toast.LENGTH_SHORT);
				toastSelectedItem.show();
				
				selectedFolder = (String) parentItems.get(groupPosition);
				
				selectedSubfolder = "";
				
				TAG = "CHECK";
				restartLoading();
				
				return true;
			}
		});
        

        // Groups start expanded.
        for (int i = 0; i < productExpandableAdapter.getGroupCount(); i++)
        	expandableList.expandGroup(i);
	}
	
    /**
     * Loads folder names into parentItems and sorts them; setChildData relies on this order to
     * build childItems.
     */
    private void setGroupParents()
    {
        DatabaseConnectorProductFolder dcpf = new DatabaseConnectorProductFolder();
        Cursor c = dcpf.getAllproductfolders();
        
        c.moveToFirst();
        
        for (int i = 0; i < c.getCount(); i++) 
        {
            parentItems.add(c.getString(c.getColumnIndexOrThrow("productfolder_name")));
            c.moveToNext();
        }
        
        c.close();
        
        Collections.sort(parentItems);
    }
    
    /**
     * Builds one child list per folder in parentItems order, sorted, with a single "" when the
     * folder has no subfolders, so the two lists stay aligned.
     */
    private void setChildData()
    {
        DatabaseConnectorProductSubfolder dcsf = new DatabaseConnectorProductSubfolder();
        for (int i = 0; i < parentItems.size(); i++)
        {
            Cursor c = dcsf.getProductSubfoldersByFolderName(parentItems.get(i));
            
            if (c.getCount() != 0)
            {
                c.moveToFirst();
                
                ArrayList<String> child = new ArrayList<String>();
                
                for (int y = 0; y < c.getCount(); y++)
                {
                    child.add(c.getString(c.getColumnIndexOrThrow("productsubfolder_name")));
                    c.moveToNext();
                }
                Collections.sort(child);
                childItems.add(child);
            }
            else
            {
                ArrayList<String> child = new ArrayList<String>();
                child.add("");
                childItems.add(child);
            }
            
            c.close();
        }
    }
    
    /**
     * Adds a folder after the sort and inserts a placeholder child list at the folder's new index,
     * so childItems shifts along with parentItems. Folders [A, C] plus B give [A, B, C] and the
     * new child list goes to index 1.
     */
    private void updateGroupParents(String newFolderName)
    {
    	parentItems.add(newFolderName);
    	Collections.sort(parentItems);
    	
    	for (int i = 0; i < parentItems.size(); i++)
    	{
    		if (parentItems.get(i).equals(newFolderName))
    		{
    	        ArrayList<String> child = new ArrayList<String>();
    	        
    	        child.add("");
    	        
    	        childItems.add(i, child);
    		}
    	}
    	
    	productExpandableAdapter.notifyDataSetChanged();
    }
    
    /**
     * Adds a subfolder to selectedFolder's group: the "" placeholder is removed first, the name
     * appended and the group sorted; the adapter is then told its data changed.
     */
    private void updateChildData(String newSubfolderName)
    {
    	for (int i = 0; i < parentItems.size(); i++)
    	{
    		if (parentItems.get(i).equals(selectedFolder))
    		{
    			ArrayList<String> folderChilds = (ArrayList<String>) childItems.get(i);

    			if (folderChilds.size() != 0 && folderChilds.get(0).equals(""))
    				folderChilds.remove(0);
    			
    			folderChilds.add(newSubfolderName);
    			
    			Collections.sort(folderChilds);
    			
    			break;
    		}
    	}
    	
    	productExpandableAdapter.notifyDataSetChanged();
    }
    
    /**
     * Called from loadInBackground, so the visibility change is posted to the UI thread.
     */
    private void showAddFolderButton()
    {
		getActivity().runOnUiThread(new Runnable() {				
			@Override
			public void run() {
				ivAddFolder.setVisibility(View.VISIBLE);
			}
		});
    }
    
    /**
     * Posted to the UI thread for the same reason as showAddFolderButton.
     */
    private void hideAddFolderButton()
    {
		getActivity().runOnUiThread(new Runnable() {				
			@Override
			public void run() {
				ivAddFolder.setVisibility(View.GONE);
			}
		});
    }
    
	/**
	 * Asks for a folder name, confirms it in an AlertDialog, refuses a name that
	 * isProductFolderExists reports, else inserts the folder and adds it to the menu lists without
	 * a database reload.
	 */
	private void createFolderDialog()
	{
	    final Dialog dialog1 = new Dialog(getActivity(), R.style.cust_dialog);
	    dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialog1.setContentView(R.layout.add_product_folder);
	    // Touching outside does not close it; the cancel button does.
	    dialog1.setCanceledOnTouchOutside(false);

	    ImageButton ibtnCancel = (ImageButton) dialog1.findViewById(R.id.ibCancel);
	    ibtnCancel.setOnClickListener(new OnClickListener()
	    {
			@Override
			public void onClick(View v)
			{
			    dialog1.dismiss();
			}
		});

	    btnCreateFolder = (Button) dialog1.findViewById(R.id.btnCreateFolder);
	    btnCreateFolder.setOnClickListener(new OnClickListener()
	    {	
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setTitle(getString(R.string.do_you_want_to_create) + " " + getString(R.string.folder_small) + " " + etFolderName.getText().toString() + "?");
                alertDialog.setIcon(R.drawable.delete);
                
                alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
                {
                	@Override
                	public void onClick(DialogInterface dialog, int which) {
                		// The existence check runs after the user confirms, so a duplicate leaves
                		// the dialog open with a toast.
                		DatabaseConnectorProductFolder dbcftemp = new DatabaseConnectorProductFolder();
                		if (dbcftemp.isProductFolderExists(etFolderName.getText().toString()))
                	        Toast.makeText(getActivity(), getString(R.string.folder_name_already_exists), Toast.LENGTH_LONG).show();
                		else
                		{
	                		DatabaseConnectorProductFolder dcpf = new DatabaseConnectorProductFolder();
	                		dcpf.insertproductfolder(etFolderName.getText().toString(), "-");
	                	                		
	                		dialog1.dismiss();
	                		// The menu lists are updated in memory; the new folder has no products
	                		// yet, so no reload is started.
	                		updateGroupParents(etFolderName.getText().toString());
                		}
                	}
                });

                alertDialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
                {
                	@Override
                	public void onClick(DialogInterface dialog, int which) {
                	}
                });
                
                AlertDialog ad = alertDialog.create();
                ad.show();
            }
        });
	    
	    etFolderName = (EditText) dialog1.findViewById(R.id.etFolderName);
	    // On focus the keyboard is shown in a posted runnable, after the focus change has been
	    // handled.
	    etFolderName.setOnFocusChangeListener(new OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                etFolderName.post(new Runnable(){
                    @Override
                    public void run() {
                        imm = null;
                        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(etFolderName, InputMethodManager.SHOW_IMPLICIT);  
                    }
                });
                
            }
        });
	    // The create button is enabled when the trimmed name is non-empty.
	    etFolderName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (etFolderName.getText().toString().trim().length() > 0)
					btnCreateFolder.setEnabled(true);
				else
					btnCreateFolder.setEnabled(false);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	    
	    // The layout is shared with the subfolder dialog; its subfolder section is hidden here.
	    llSubfolder = (LinearLayout) dialog1.findViewById(R.id.llSubfolder);
	    llSubfolder.setVisibility(View.GONE);

	    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
	    lp.copyFrom(dialog1.getWindow().getAttributes());
	    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
	    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
	    dialog1.show();
	    dialog1.getWindow().setAttributes(lp);
	}
	
	/**
	 * Same flow as createFolderDialog for a subfolder of selectedFolder: the folder field is
	 * filled and locked, and only the subfolder name is typed.
	 */
	private void createSubfolderDialog()
	{
	    final Dialog dialog1 = new Dialog(getActivity(), R.style.cust_dialog);
	    dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialog1.setContentView(R.layout.add_product_folder);
	    dialog1.setCanceledOnTouchOutside(false);

	    ImageButton ibtnCancel = (ImageButton) dialog1.findViewById(R.id.ibCancel);
	    ibtnCancel.setOnClickListener(new OnClickListener()
	    {
			@Override
			public void onClick(View v)
			{
			    dialog1.dismiss();
			}
		});

	    btnCreateFolder = (Button) dialog1.findViewById(R.id.btnCreateFolder);
	    btnCreateFolder.setOnClickListener(new OnClickListener()
	    {	
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setTitle(getString(R.string.do_you_want_to_create) + " " + getString(R.string.subfolder_small) + " " + etSubfolderName.getText().toString() + "?");
                alertDialog.setIcon(R.drawable.delete);
                
                alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
                {
                	@Override
                	public void onClick(DialogInterface dialog, int which) {
                		DatabaseConnectorProductSubfolder dbcstemp = new DatabaseConnectorProductSubfolder();
                		// isProductSubfolderExists is given only the subfolder name, not the
                		// folder.
                		if (dbcstemp.isProductSubfolderExists(etSubfolderName.getText().toString()))
                	        Toast.makeText(getActivity(), getString(R.string.subfolder_name_already_exists), Toast.LENGTH_LONG).show();
                		else
                		{
	                		DatabaseConnectorProductSubfolder dcps = new DatabaseConnectorProductSubfolder();
	                		// The folder is taken from the locked field, which holds
	                		// selectedFolder.
	                		dcps.insertproductsubfolder(etFolderName.getText().toString(), etSubfolderName.getText().toString(), "-");
	                	                		
	                		dialog1.dismiss();
	                		updateChildData(etSubfolderName.getText().toString());
                		}
                	}
                });

                alertDialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
                {
                	@Override
                	public void onClick(DialogInterface dialog, int which) {
                	}
                });
                
                AlertDialog ad = alertDialog.create();
                ad.show();
            }
        });
	    
	    // Rebinds etFolderName to this dialog's field, which the insert above reads.
	    etFolderName = (EditText) dialog1.findViewById(R.id.etFolderName);
	    etFolderName.setText(selectedFolder);
	    etFolderName.setEnabled(false);
	    etFolderName.setFocusable(false);
	    etFolderName.setTextColor(NOT_TOUCHABLE_TEXT_COLOR);
	    etFolderName.setBackgroundResource(R.drawable.et_dis);

	    etSubfolderName = (EditText) dialog1.findViewById(R.id.etSubfolderName);
	    etSubfolderName.setOnFocusChangeListener(new OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                etSubfolderName.post(new Runnable(){
                    @Override
                    public void run() {
                        imm = null;
                        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(etSubfolderName, InputMethodManager.SHOW_IMPLICIT);  
                    }
                });
                
            }
        });
	    etSubfolderName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (etSubfolderName.getText().toString().trim().length() > 0)
					btnCreateFolder.setEnabled(true);
				else
					btnCreateFolder.setEnabled(false);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
	    lp.copyFrom(dialog1.getWindow().getAttributes());
	    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
	    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
	    dialog1.show();
	    dialog1.getWindow().setAttributes(lp);
	}
	
	/**
	 * Drops stored matches and the current one; a failure is shown in a toast rather than thrown.
	 */
	private void clearSearchResults() {
		try {
			foundedBySearchProductIds.clear();
			currentFoundedBySearchProductId = "";
		} catch (Exception ex) {
			Toast.makeText(getActivity(), ex.toString(), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Moves to the match after the current one, wrapping: with ids [4, 9, 15] and current 15 the
	 * next is 4. If the current id is not in the list, nextProductId stays "" and the second loop
	 * finds no product, so the view stays put.
	 */
	private void goToNextSearchResult() {
		String nextProductId = "";
		for (int i = 0; i < foundedBySearchProductIds.size(); i++) {
			if (foundedBySearchProductIds.get(i).equals(currentFoundedBySearchProductId)) {
				if (i + 1 == foundedBySearchProductIds.size()) {
					nextProductId = foundedBySearchProductIds.get(0);
					currentFoundedBySearchProductId = nextProductId;
				} else {
					nextProductId = foundedBySearchProductIds.get(i + 1);
					currentFoundedBySearchProductId = nextProductId;
				}
				break;
			}
		}
		
		// The Id is mapped back to its present index in productList, since a sort may have moved
		// it.
		for (int i = 0; i < productList.size(); i++) {
			if (productList.get(i).Id.equals(nextProductId)) {
				lv.setSelection(i);
				sa.setPositionOfSelectedItem(i, etSearch.getText().toString().toLowerCase(), currentSearchType);
				sa.notifyDataSetInvalidated();
				break;
			}
		}
	}
	
	/**
	 * Replaces the quickAction2 field with an empty menu; callers must attach a listener and items
	 * to the new one.
	 */
	private void recreateSubfolderQuickActionDropMenu()
	{
		quickAction2 = new QuickActionDropMenu(getActivity(), 1);
        int size2 = (int)(getResources().getDimension(R.dimen.AddCheckTextViewTextSize) / getResources().getDisplayMetrics().density);
        quickAction2.setTextSize(size2);
	}
	
	/**
	 * Uses Display.getWidth up to API level 13 (HONEYCOMB_MR2) and Display.getSize above it; the
	 * heights read are discarded.
	 */
	private int getScreenWidth()
	{
	    @SuppressWarnings("deprecation")
		final Display display = getActivity().getWindowManager().getDefaultDisplay();
	    int width = 0;
	    if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
	        width = display.getWidth();  // deprecated
	        display.getHeight(); // deprecated
	    } else {
	        Point size = new Point();
	        display.getSize(size);
	        width = size.x;
	        @SuppressWarnings("unused")
			int height = size.y;
	    }
	    
	    return width;
	}
	
    /**
     * Case-insensitive name order through toLowerCase; used alone and as a link of the
     * ComparatorChain in onTouch.
     */
    public class ProductNameComparator implements Comparator<ProductData> {
        @Override
        public int compare(ProductData p1, ProductData p2) {
			return (p1.Name.toLowerCase().compareTo(p2.Name.toLowerCase()));
		}
    }
	
    /**
     * Orders by the stock quantity Left, smallest first.
     */
    public class ProductCountComparator implements Comparator<ProductData> {
        @Override
        public int compare(ProductData p1, ProductData p2) {
			return (Double.valueOf(p1.Left).compareTo(Double.valueOf(p2.Left)));
		}
    }
	
    /**
     * Orders by SalePrice, not PrimalPrice, smallest first.
     */
    public class ProductPriceComparator implements Comparator<ProductData> {
        @Override
        public int compare(ProductData p1, ProductData p2) {
			return (Double.valueOf(p1.SalePrice).compareTo(Double.valueOf(p2.SalePrice)));
		}
    }
    
    /**
     * Compares TTH1 as lower-case text, so "10" sorts before "9".
     */
    public class ProductTTH1Comparator implements Comparator<ProductData> {
        @Override
        public int compare(ProductData p1, ProductData p2) {
			return (p1.TTH1.toLowerCase().compareTo(p2.TTH1.toLowerCase()));
		}
    }
    
    /**
     * Compares TTH2 as lower-case text, like the TTH1 comparator.
     */
    public class ProductTTH2Comparator implements Comparator<ProductData> {
        @Override
        public int compare(ProductData p1, ProductData p2) {
			return (p1.TTH2.toLowerCase().compareTo(p2.TTH2.toLowerCase()));
		}
    }
    
    /**
     * Pushes the view state to the adapter and redraws it after productList was sorted in place.
     */
    private void refreshListView()
    {
    	notifyAdapterAboutViewState();
    	sa.notifyDataSetChanged();
    }
    
    /**
     * Sorts productList when a column header is pressed. On ACTION_DOWN the pressed column sorts
     * alone, flipping sort1lvlState; if another header is still recorded in
     * currentPressedHeaderId, the list is then re-sorted by a ComparatorChain with the held header
     * first and the pressed one as tie-breaker, flipping sort2lvlState. Returning true keeps the
     * header receiving the rest of the gesture, including the ACTION_UP that resets the record.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        try
        {
            switch (v.getId())
            {
                // The header branches differ in comparator and colours but follow the same
                // pattern.
                case R.id.rlName:
                    if (lv != null)
                    {
                    	switch (event.getActionMasked())
	                    	{
	                             case MotionEvent.ACTION_DOWN:
	                                 // Name is the one column whose first direction is descending:
	                                 // with the flag false, "pear", "apple", "Banana" become pear,
	                                 // Banana, apple.
	                                 if (!sort1lvlState)
	                                 {
	                                    Collections.sort(productList, Collections.reverseOrder(new ProductNameComparator()));
	                                    
	                                    refreshListView();
	                                    
	                                    sort1lvlState = true;
	                                    
	                                    GoneAll();
	                                    
	                                    rlName.setBackgroundColor(0xFFAEAEAE);
	                                    sortNameImage.setVisibility(View.VISIBLE);
	                                    sortNameImage.setImageResource(R.drawable.sortdown);
	                                 }
	                                 else
	                                 {
	                                     Collections.sort(productList, new ProductNameComparator());
	                                     
	                                     refreshListView();
	                                     
	                                     sort1lvlState = false;
	                                     
	                                     GoneAll();
	                                     
	                                     rlName.setBackgroundColor(0xFFAEAEAE);
	                                     sortNameImage.setVisibility(View.VISIBLE);
	                                     sortNameImage.setImageResource(R.drawable.sortup);
	                                 }
	                                 
	                                 // The first held header is the one recorded; a second header
	                                 // pressed meanwhile uses it as primary key without replacing
	                                 // it.
	                                 if (currentPressedHeaderId == -1)
	                                	 currentPressedHeaderId = ID_NAME_HEADER;
	                                 else
	                                 {
	                                	 // The single-column sort above is overwritten by the
	                                	 // chain sort when a header is held.
	                                	 switch (currentPressedHeaderId)
	                                	 {
			                                 case ID_COUNT_HEADER:
			                                     // Held Count header is primary: rows sort by Left
			                                     // and ties fall back to name. Left 3 "b", Left 3
			                                     // "a", Left 1 "c" in natural order give c, a, b.
			                                     @SuppressWarnings({ "unchecked", "rawtypes" })
                                                ComparatorChain chain = new ComparatorChain();
			                                     chain.addComparator(new ProductCountComparator());
			                                     chain.addComparator(new ProductNameComparator());
                                                 
			                                     if (!sort2lvlState)
			                                     {
			                                        // reverseOrder flips the whole chain, so both keys
			                                        // run descending.
			                                        Collections.sort(productList, Collections.reverseOrder(chain));
			                                        
			                                        refreshListView();
			                                        
			                                        sort2lvlState = true;
			                                        
			                                        // GoneAll hides the arrows, so a combined sort shows
			                                        // only the two highlighted headers.
			                                        GoneAll();
			                                        
			                                        rlCount.setBackgroundColor(0xFFAEAEAE);
			                                        rlName.setBackgroundColor(0xFFAEAEAE);
			                                     }
			                                     else
			                                     {
			                                         Collections.sort(productList, chain);
			                                         
			                                         refreshListView();
			                                         
			                                         sort2lvlState = false;
			                                         
			                                         GoneAll();
			                                         
			                                         rlCount.setBackgroundColor(0xFFAEAEAE);
			                                         rlName.setBackgroundColor(0xFFAEAEAE);
			                                     }
			                                     break;
			                                 case ID_PRICE_HEADER:
			                                     @SuppressWarnings({ "unchecked", "rawtypes" })
                                                ComparatorChain chain1 = new ComparatorChain();
			                                     chain1.addComparator(new ProductPriceComparator());
			                                     chain1.addComparator(new ProductNameComparator());
                                                 
			                                     if (!sort2lvlState)
			                                     {
			                                        Collections.sort(productList, Collections.reverseOrder(chain1));
			                                        
			                                        refreshListView();
			                                        
			                                        sort2lvlState = true;
			                                        
			                                        GoneAll();
			                                        
			                                        rlPrice.setBackgroundColor(0xFFAEAEAE);
			                                        rlName.setBackgroundColor(0xFFAEAEAE);
			                                     }
			                                     else
			                                     {
			                                         Collections.sort(productList, chain1);
			                                         
			                                         refreshListView();
			                                         
			                                         sort2lvlState = false;
			                                         
			                                         GoneAll();
			                                         
			                                         rlPrice.setBackgroundColor(0xFFAEAEAE);
			                                         rlName.setBackgroundColor(0xFFAEAEAE);
			                                     }
			                                     break;
			                                 case ID_TTH1_HEADER:
			                                     @SuppressWarnings({ "unchecked", "rawtypes" })
                                                ComparatorChain chain4 = new ComparatorChain();
			                                     chain4.addComparator(new ProductTTH1Comparator());
			                                     chain4.addComparator(new ProductNameComparator());
                                                 
			                                     if (!sort2lvlState)
			                                     {
			                                        Collections.sort(productList, Collections.reverseOrder(chain4));
			                                        
			                                        refreshListView();
			                                        
			                                        sort2lvlState = true;
			                                        
			                                        GoneAll();
			                                        
			                                        rlTTH1.setBackgroundColor(0xFFAEAEAE);
			                                        rlName.setBackgroundColor(0xFFAEAEAE);
			                                     }
			                                     else
			                                     {
			                                         Collections.sort(productList, chain4);
			                                         
			                                         refreshListView();
			                                         
			                                         sort2lvlState = false;
			                                         
			                                         GoneAll();
			                                         
			                                         rlTTH1.setBackgroundColor(0xFFAEAEAE);
			                                         rlName.setBackgroundColor(0xFFAEAEAE);
			                                     }
			                                     break;
			                                 case ID_TTH2_HEADER:
			                                     @SuppressWarnings({ "unchecked", "rawtypes" })
                                                ComparatorChain chain5 = new ComparatorChain();
			                                     chain5.addComparator(new ProductTTH2Comparator());
			                                     chain5.addComparator(new ProductNameComparator());
                                                 
			                                     if (!sort2lvlState)
			                                     {
			                                        Collections.sort(productList, Collections.reverseOrder(chain5));
			                                        
			                                        refreshListView();
			                                        
			                                        sort2lvlState = true;
			                                        
			                                        GoneAll();
			                                        
			                                        rlTTH2.setBackgroundColor(0xFFAEAEAE);
			                                        rlName.setBackgroundColor(0xFFAEAEAE);
			                                     }
			                                     else
			                                     {
			                                         Collections.sort(productList, chain5);
			                                         
			                                         refreshListView();
			                                         
			                                         sort2lvlState = false;
			                                         
			                                         GoneAll();
			                                         
			                                         rlTTH2.setBackgroundColor(0xFFAEAEAE);
			                                         rlName.setBackgroundColor(0xFFAEAEAE);
			                                     }
			                                     break;
		                                 	}
	                                 }
									break;
		                         // Releasing the header ends the two-level window.
		                         case MotionEvent.ACTION_UP:
		                        	 currentPressedHeaderId = -1;
		                        	 break;
	                    	 	}
                    	}
                    break;
                // Count, Price, TTH1 and TTH2 sort ascending when sort1lvlState is false, opposite
                // to the Name header.
                case R.id.rlCount:
                    if (lv != null)
                    {
                    	switch (event.getActionMasked())
	                    	{
	                             case MotionEvent.ACTION_DOWN:
	                                 if (!sort1lvlState)
	                                 {
	                                    Collections.sort(productList, new ProductCountComparator());
	                                    
	                                    refreshListView();
	                                    
	                                    sort1lvlState = true;
	                                    
	                                    GoneAll();
	                                    
	                                    rlCount.setBackgroundColor(0xFFAEAEAE);
	                                    underCountView.setBackgroundColor(0xFFAEAEAE);
	                                    sortCountImage.setVisibility(View.VISIBLE);
	                                    sortCountImage.setImageResource(R.drawable.sortdown);
	                                 }
	                                 else
	                                 {
	                                     Collections.sort(productList, Collections.reverseOrder(new ProductCountComparator()));
	                                     
	                                     refreshListView();
	                                     
	                                     sort1lvlState = false;
	                                     
	                                     GoneAll();
	                                     
	                                     rlCount.setBackgroundColor(0xFFAEAEAE);
	                                     underCountView.setBackgroundColor(0xFFAEAEAE);
	                                     sortCountImage.setVisibility(View.VISIBLE);
	                                     sortCountImage.setImageResource(R.drawable.sortup);
	                                 }
	                                 
	                                 if (currentPressedHeaderId == -1)
	                                	 currentPressedHeaderId = ID_COUNT_HEADER;
	                                 else
	                                 {
	                                	 switch (currentPressedHeaderId)
	                                	 {
			                                 // With Name held, name is the primary key and Left
			                                 // breaks ties.
			                                 case ID_NAME_HEADER:
			                                     @SuppressWarnings({ "unchecked", "rawtypes" })
                                                ComparatorChain chain = new ComparatorChain();
			                                     chain.addComparator(new ProductNameComparator());
			                                     chain.addComparator(new ProductCountComparator());
                                                 
			                                     if (!sort2lvlState)
			                                     {
			                                        Collections.sort(productList, Collections.reverseOrder(chain));
			                                        
			                                        refreshListView();
			                                        
			                                        sort2lvlState = true;
			                                        
			                                        GoneAll();
			                                        
			                                        rlName.setBackgroundColor(0xFFAEAEAE);
			                                        rlCount.setBackgroundColor(0xFFAEAEAE);
			                                     }
			                                     else
			                                     {
			                                         Collections.sort(productList, chain);
			                                         
			                                         refreshListView();
			                                         
			                                         sort2lvlState = false;
			                                         
			                                         GoneAll();
			                                         
			                                         rlName.setBackgroundColor(0xFFAEAEAE);
			                                         rlCount.setBackgroundColor(0xFFAEAEAE);
			                                     }
			                                     break;
			                                 case ID_PRICE_HEADER:
			                                     @SuppressWarnings({ "unchecked", "rawtypes" })
                                                ComparatorChain chain1 = new ComparatorChain();
			                                     chain1.addComparator(new ProductPriceComparator());
			                                     chain1.addComparator(new ProductCountComparator());
                                                 
			                                     if (!sort2lvlState)
			                                     {
			                                        Collections.sort(productList, Collections.reverseOrder(chain1));
			                                        
			                                        refreshListView();
			                                        
			                                        sort2lvlState = true;
			                                        
			                                        GoneAll();
			                                        
			                                        rlPrice.setBackgroundColor(0xFFAEAEAE);
			                                        rlCount.setBackgroundColor(0xFFAEAEAE);
			                                     }
			                                     else
			                                     {
			                                         Collections.sort(productList, chain1);
			                                         
			                                         refreshListView();
			                                         
			                                         sort2lvlState = false;
			                                         
			                                         GoneAll();
			                                         
			                                         rlPrice.setBackgroundColor(0xFFAEAEAE);
			                                         rlCount.setBackgroundColor(0xFFAEAEAE);
			                                     }
			                                     break;
			                                 case ID_TTH1_HEADER:
			                                     @SuppressWarnings({ "unchecked", "rawtypes" })
                                                ComparatorChain chain4 = new ComparatorChain();
			                                     chain4.addComparator(new ProductTTH1Comparator());
			                                     chain4.addComparator(new ProductCountComparator());
                                                 
			                                     if (!sort2lvlState)
			                                     {
			                                        Collections.sort(productList, Collections.reverseOrder(chain4));
			                                        
			                                        refreshListView();
			                                        
			                                        sort2lvlState = true;
			                                        
			                                        GoneAll();
			                                        
			                                        rlTTH1.setBackgroundColor(0xFFAEAEAE);
			                                        rlCount.setBackgroundColor(0xFFAEAEAE);
			                                     }
			                                     else
			                                     {
			                                         Collections.sort(productList, chain4);
			                                         
			                                         refreshListView();
			                                         
			                                         sort2lvlState = false;
			                                         
			                                         GoneAll();
			                                         
			                                         rlTTH1.setBackgroundColor(0xFFAEAEAE);
			                                         rlCount.setBackgroundColor(0xFFAEAEAE);
			                                     }
			                                     break;
			                                 case ID_TTH2_HEADER:
			                                     @SuppressWarnings({ "unchecked", "rawtypes" })
                                                ComparatorChain chain5 = new ComparatorChain();
			                                     chain5.addComparator(new ProductTTH2Comparator());
			                                     chain5.addComparator(new ProductCountComparator());
                                                 
			                                     if (!sort2lvlState)
			                                     {
			                                        Collections.sort(productList, Collections.reverseOrder(chain5));
			                                        
			                                        refreshListView();
			                                        
			                                        sort2lvlState = true;
			                                        
			                                        GoneAll();
			                                        
			                                        rlTTH2.setBackgroundColor(0xFFAEAEAE);
			                                        rlCount.setBackgroundColor(0xFFAEAEAE);
			                                     }
			                                     else
			                                     {
			                                         Collections.sort(productList, chain5);
			                                         
			                                         refreshListView();
			                                         
			                                         sort2lvlState = false;
			                                         
			                                         GoneAll();
			                                         
			                                         rlTTH2.setBackgroundColor(0xFFAEAEAE);
			                                         rlCount.setBackgroundColor(0xFFAEAEAE);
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
                // Price sorts by SalePrice through ProductPriceComparator.
                case R.id.rlPrice:
                    if (lv != null)
                    {
                    	switch (event.getActionMasked())
	                    	{
	                             case MotionEvent.ACTION_DOWN:
	                                 if (!sort1lvlState)
	                                 {
	                                    Collections.sort(productList, new ProductPriceComparator());
	                                    
	                                    refreshListView();
	                                    
	                                    sort1lvlState = true;
	                                    
	                                    GoneAll();
	                                    
	                                    rlPrice.setBackgroundColor(0xFFAEAEAE);
	                                    underPriceView.setBackgroundColor(0xFFAEAEAE);
	                                    sortPriceImage.setVisibility(View.VISIBLE);
	                                    sortPriceImage.setImageResource(R.drawable.sortdown);
	                                 }
	                                 else
	                                 {
	                                     Collections.sort(productList, Collections.reverseOrder(new ProductPriceComparator()));
	                                     
	                                     refreshListView();
	                                     
	                                     sort1lvlState = false;
	                                     
	                                     GoneAll();
	                                     
	                                     rlPrice.setBackgroundColor(0xFFAEAEAE);
	                                     underPriceView.setBackgroundColor(0xFFAEAEAE);
	                                     sortPriceImage.setVisibility(View.VISIBLE);
	                                     sortPriceImage.setImageResource(R.drawable.sortup);
	                                 }
	                                 
	                                 if (currentPressedHeaderId == -1)
	                                	 currentPressedHeaderId = ID_PRICE_HEADER;
	                                 else
	                                 {
	                                	 switch (currentPressedHeaderId)
	                                	 {
										     // With Name held, name is primary and sale price
										     // breaks ties.
										     case ID_NAME_HEADER:
										         @SuppressWarnings({ "unchecked", "rawtypes" })
	                                            ComparatorChain chain = new ComparatorChain();
										         chain.addComparator(new ProductNameComparator());
                                                 chain.addComparator(new ProductPriceComparator());
	                                             
										         if (!sort2lvlState)
										         {
	                                                Collections.sort(productList, Collections.reverseOrder(chain));
	                                                
	                                                refreshListView();
	                                                
	                                                sort2lvlState = true;
	                                                
	                                                GoneAll();
	                                                
	                                                rlPrice.setBackgroundColor(0xFFAEAEAE);
	                                                rlName.setBackgroundColor(0xFFAEAEAE);
										         }
										         else
	                                             {
                                                    Collections.sort(productList, chain);
                                                    
                                                    refreshListView();
                                                    
                                                    sort2lvlState = false;
                                                    
                                                    GoneAll();
                                                    
                                                    rlPrice.setBackgroundColor(0xFFAEAEAE);
                                                    rlName.setBackgroundColor(0xFFAEAEAE);
                                                 }
	                                             break;
										     case ID_COUNT_HEADER:
										         @SuppressWarnings({ "unchecked", "rawtypes" })
	                                            ComparatorChain chain1 = new ComparatorChain();
										         chain1.addComparator(new ProductCountComparator());
										         chain1.addComparator(new ProductPriceComparator());
	                                             
										         if (!sort2lvlState)
										         {
	                                                Collections.sort(productList, Collections.reverseOrder(chain1));
	                                                
	                                                refreshListView();
	                                                
	                                                sort2lvlState = true;
	                                                
	                                                GoneAll();
	                                                
	                                                rlPrice.setBackgroundColor(0xFFAEAEAE);
	                                                rlCount.setBackgroundColor(0xFFAEAEAE);
										         }
										         else
	                                             {
                                                    Collections.sort(productList, chain1);
                                                    
                                                    refreshListView();
                                                    
                                                    sort2lvlState = false;
                                                    
                                                    GoneAll();
                                                    
                                                    rlPrice.setBackgroundColor(0xFFAEAEAE);
                                                    rlCount.setBackgroundColor(0xFFAEAEAE);
                                                 }
	                                             break;
										     case ID_TTH1_HEADER:
										         @SuppressWarnings({ "unchecked", "rawtypes" })
	                                            ComparatorChain chain4 = new ComparatorChain();
										         chain4.addComparator(new ProductTTH1Comparator());
										         chain4.addComparator(new ProductPriceComparator());
	                                             
										         if (!sort2lvlState)
										         {
	                                                Collections.sort(productList, Collections.reverseOrder(chain4));
	                                                
	                                                refreshListView();
	                                                
	                                                sort2lvlState = true;
	                                                
	                                                GoneAll();
	                                                
	                                                rlPrice.setBackgroundColor(0xFFAEAEAE);
	                                                rlTTH1.setBackgroundColor(0xFFAEAEAE);
										         }
										         else
	                                             {
                                                    Collections.sort(productList, chain4);
                                                    
                                                    refreshListView();
                                                    
                                                    sort2lvlState = false;
                                                    
                                                    GoneAll();
                                                    
                                                    rlPrice.setBackgroundColor(0xFFAEAEAE);
                                                    rlTTH1.setBackgroundColor(0xFFAEAEAE);
                                                 }
	                                             break;
										     case ID_TTH2_HEADER:
										         @SuppressWarnings({ "unchecked", "rawtypes" })
	                                            ComparatorChain chain5 = new ComparatorChain();
										         chain5.addComparator(new ProductTTH2Comparator());
										         chain5.addComparator(new ProductPriceComparator());
	                                             
										         if (!sort2lvlState)
										         {
	                                                Collections.sort(productList, Collections.reverseOrder(chain5));
	                                                
	                                                refreshListView();
	                                                
	                                                sort2lvlState = true;
	                                                
	                                                GoneAll();
	                                                
	                                                rlPrice.setBackgroundColor(0xFFAEAEAE);
	                                                rlTTH2.setBackgroundColor(0xFFAEAEAE);
										         }
										         else
	                                             {
                                                    Collections.sort(productList, chain5);
                                                    
                                                    refreshListView();
                                                    
                                                    sort2lvlState = false;
                                                    
                                                    GoneAll();
                                                    
                                                    rlPrice.setBackgroundColor(0xFFAEAEAE);
                                                    rlTTH2.setBackgroundColor(0xFFAEAEAE);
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
                // TTH1 sorts the feature text lexically, as in its comparator.
                case R.id.rlTTH1:
                    if (lv != null)
                    {
                    	switch (event.getActionMasked())
	                    	{
	                             case MotionEvent.ACTION_DOWN:
	                                 if (!sort1lvlState)
	                                 {
	                                     Collections.sort(productList, new ProductTTH1Comparator());
	                                     
	                                     refreshListView();
	                                     
	                                     sort1lvlState = true;
	                                     
	                                     GoneAll();
	                                     
	                                     rlTTH1.setBackgroundColor(0xFFAEAEAE);
	                                     sortTTH1Image.setVisibility(View.VISIBLE);
	                                     sortTTH1Image.setImageResource(R.drawable.sortdown);
	                                 }
	                                 else
	                                 {
	                                     Collections.sort(productList, Collections.reverseOrder(new ProductTTH1Comparator()));
	                                     
	                                     refreshListView();
	                                     
	                                     sort1lvlState = false;
	                                     
	                                     GoneAll();
	                                     
	                                     rlTTH1.setBackgroundColor(0xFFAEAEAE);
	                                     sortTTH1Image.setVisibility(View.VISIBLE);
	                                     sortTTH1Image.setImageResource(R.drawable.sortup);
	                                 }
	                                 
	                                 if (currentPressedHeaderId == -1)
	                                	 currentPressedHeaderId = ID_TTH1_HEADER;
	                                 else
	                                 {
	                                	 switch (currentPressedHeaderId)
	                                	 {
										     case ID_NAME_HEADER:
										         @SuppressWarnings({ "unchecked", "rawtypes" })
	                                            ComparatorChain chain = new ComparatorChain();
										         chain.addComparator(new ProductNameComparator());
										         chain.addComparator(new ProductTTH1Comparator());
	                                             
										         if (!sort2lvlState)
										         {
	                                                Collections.sort(productList, Collections.reverseOrder(chain));
	                                                
	                                                refreshListView();
	                                                
	                                                sort2lvlState = true;
	                                                
	                                                GoneAll();
	                                                
	                                                rlName.setBackgroundColor(0xFFAEAEAE);
	                                                rlTTH1.setBackgroundColor(0xFFAEAEAE);
										         }
										         else
	                                             {
                                                    Collections.sort(productList, chain);
                                                    
                                                    refreshListView();
                                                    
                                                    sort2lvlState = false;
                                                    
                                                    GoneAll();
                                                    
                                                    rlName.setBackgroundColor(0xFFAEAEAE);
                                                    rlTTH1.setBackgroundColor(0xFFAEAEAE);
                                                 }
	                                             break;
										     case ID_COUNT_HEADER:
										         @SuppressWarnings({ "unchecked", "rawtypes" })
	                                            ComparatorChain chain1 = new ComparatorChain();
										         chain1.addComparator(new ProductCountComparator());
										         chain1.addComparator(new ProductTTH1Comparator());
	                                             
										         if (!sort2lvlState)
										         {
	                                                Collections.sort(productList, Collections.reverseOrder(chain1));
	                                                
	                                                refreshListView();
	                                                
	                                                sort2lvlState = true;
	                                                
	                                                GoneAll();
	                                                
	                                                rlCount.setBackgroundColor(0xFFAEAEAE);
	                                                rlTTH1.setBackgroundColor(0xFFAEAEAE);
										         }
										         else
	                                             {
                                                    Collections.sort(productList, chain1);
                                                    
                                                    refreshListView();
                                                    
                                                    sort2lvlState = false;
                                                    
                                                    GoneAll();
                                                    
                                                    rlCount.setBackgroundColor(0xFFAEAEAE);
                                                    rlTTH1.setBackgroundColor(0xFFAEAEAE);
                                                 }
	                                             break;
										     case ID_PRICE_HEADER:
										         @SuppressWarnings({ "unchecked", "rawtypes" })
	                                            ComparatorChain chain4 = new ComparatorChain();
										         chain4.addComparator(new ProductPriceComparator());
										         chain4.addComparator(new ProductTTH1Comparator());
	                                             
										         if (!sort2lvlState)
										         {
	                                                Collections.sort(productList, Collections.reverseOrder(chain4));
	                                                
	                                                refreshListView();
	                                                
	                                                sort2lvlState = true;
	                                                
	                                                GoneAll();
	                                                
	                                                rlPrice.setBackgroundColor(0xFFAEAEAE);
	                                                rlTTH1.setBackgroundColor(0xFFAEAEAE);
										         }
										         else
	                                             {
                                                    Collections.sort(productList, chain4);
                                                    
                                                    refreshListView();
                                                    
                                                    sort2lvlState = false;
                                                    
                                                    GoneAll();
                                                    
                                                    rlPrice.setBackgroundColor(0xFFAEAEAE);
                                                    rlTTH1.setBackgroundColor(0xFFAEAEAE);
                                                 }
	                                             break;
										     case ID_TTH2_HEADER:
										         @SuppressWarnings({ "unchecked", "rawtypes" })
	                                            ComparatorChain chain5 = new ComparatorChain();
										         chain5.addComparator(new ProductTTH2Comparator());
										         chain5.addComparator(new ProductTTH1Comparator());
	                                             
										         if (!sort2lvlState)
										         {
	                                                Collections.sort(productList, Collections.reverseOrder(chain5));
	                                                
	                                                refreshListView();
	                                                
	                                                sort2lvlState = true;
	                                                
	                                                GoneAll();
	                                                
	                                                rlTTH2.setBackgroundColor(0xFFAEAEAE);
	                                                rlTTH1.setBackgroundColor(0xFFAEAEAE);
										         }
										         else
	                                             {
                                                    Collections.sort(productList, chain5);
                                                    
                                                    refreshListView();
                                                    
                                                    sort2lvlState = false;
                                                    
                                                    GoneAll();
                                                    
                                                    rlTTH2.setBackgroundColor(0xFFAEAEAE);
                                                    rlTTH1.setBackgroundColor(0xFFAEAEAE);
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
                // TTH2 follows the same pattern as TTH1 with its own comparator.
                case R.id.rlTTH2:
                    if (lv != null)
                    {
                    	switch (event.getActionMasked())
	                    	{
	                             case MotionEvent.ACTION_DOWN:
	                                 if (!sort1lvlState)
	                                 {
	                                     Collections.sort(productList, new ProductTTH2Comparator());
	                                     
	                                     refreshListView();
	                                     
	                                     sort1lvlState = true;
	                                     
	                                     GoneAll();
	                                     
	                                     rlTTH2.setBackgroundColor(0xFFAEAEAE);
	                                     sortTTH2Image.setVisibility(View.VISIBLE);
	                                     sortTTH2Image.setImageResource(R.drawable.sortdown);
	                                 }
	                                 else
	                                 {
	                                     Collections.sort(productList, Collections.reverseOrder(new ProductTTH2Comparator()));
	                                     
	                                     refreshListView();
	                                     
	                                     sort1lvlState = false;
	                                     
	                                     GoneAll();
	                                     
	                                     rlTTH2.setBackgroundColor(0xFFAEAEAE);
	                                     sortTTH2Image.setVisibility(View.VISIBLE);
	                                     sortTTH2Image.setImageResource(R.drawable.sortup);
	                                 }
	                                 
	                                 // A first press records TTH2; with another header held the
	                                 // chain uses that header first.
	                                 if (currentPressedHeaderId == -1)
	                                	 currentPressedHeaderId = ID_TTH2_HEADER;
	                                 else
	                                 {
	                                	 switch (currentPressedHeaderId)
	                                	 {
										     case ID_NAME_HEADER:
										         @SuppressWarnings({ "unchecked", "rawtypes" })
	                                            ComparatorChain chain = new ComparatorChain();
										         chain.addComparator(new ProductNameComparator());
										         chain.addComparator(new ProductTTH2Comparator());
	                                             
										         if (!sort2lvlState)
										         {
	                                                Collections.sort(productList, Collections.reverseOrder(chain));
	                                                
	                                                refreshListView();
	                                                
	                                                sort2lvlState = true;
	                                                
	                                                GoneAll();
	                                                
	                                                rlTTH2.setBackgroundColor(0xFFAEAEAE);
	                                                rlName.setBackgroundColor(0xFFAEAEAE);
										         }
										         else
	                                             {
                                                    Collections.sort(productList, chain);
                                                    
                                                    refreshListView();
                                                    
                                                    sort2lvlState = false;
                                                    
                                                    GoneAll();
                                                    
                                                    rlTTH2.setBackgroundColor(0xFFAEAEAE);
                                                    rlName.setBackgroundColor(0xFFAEAEAE);
                                                 }
	                                             break;
										     case ID_COUNT_HEADER:
										         @SuppressWarnings({ "unchecked", "rawtypes" })
	                                            ComparatorChain chain1 = new ComparatorChain();
										         chain1.addComparator(new ProductCountComparator());
										         chain1.addComparator(new ProductTTH2Comparator());
	                                             
										         if (!sort2lvlState)
										         {
	                                                Collections.sort(productList, Collections.reverseOrder(chain1));
	                                                
	                                                refreshListView();
	                                                
	                                                sort2lvlState = true;
	                                                
	                                                GoneAll();
	                                                
	                                                rlTTH2.setBackgroundColor(0xFFAEAEAE);
	                                                rlCount.setBackgroundColor(0xFFAEAEAE);
										         }
										         else
	                                             {
                                                    Collections.sort(productList, chain1);
                                                    
                                                    refreshListView();
                                                    
                                                    sort2lvlState = false;
                                                    
                                                    GoneAll();
                                                    
                                                    rlTTH2.setBackgroundColor(0xFFAEAEAE);
                                                    rlCount.setBackgroundColor(0xFFAEAEAE);
                                                 }
	                                             break;
										     case ID_PRICE_HEADER:
										         @SuppressWarnings({ "unchecked", "rawtypes" })
	                                            ComparatorChain chain4 = new ComparatorChain();
										         chain4.addComparator(new ProductPriceComparator());
										         chain4.addComparator(new ProductTTH2Comparator());
	                                             
										         if (!sort2lvlState)
										         {
	                                                Collections.sort(productList, Collections.reverseOrder(chain4));
	                                                
	                                                refreshListView();
	                                                
	                                                sort2lvlState = true;
	                                                
	                                                GoneAll();
	                                                
	                                                rlTTH2.setBackgroundColor(0xFFAEAEAE);
	                                                rlPrice.setBackgroundColor(0xFFAEAEAE);
										         }
										         else
	                                             {
                                                    Collections.sort(productList, chain4);
                                                    
                                                    refreshListView();
                                                    
                                                    sort2lvlState = false;
                                                    
                                                    GoneAll();
                                                    
                                                    rlTTH2.setBackgroundColor(0xFFAEAEAE);
                                                    rlPrice.setBackgroundColor(0xFFAEAEAE);
                                                 }
	                                             break;
										     case ID_TTH1_HEADER:
										         @SuppressWarnings({ "unchecked", "rawtypes" })
	                                            ComparatorChain chain5 = new ComparatorChain();
										         chain5.addComparator(new ProductTTH1Comparator());
										         chain5.addComparator(new ProductTTH2Comparator());
	                                             
										         if (!sort2lvlState)
										         {
	                                                Collections.sort(productList, Collections.reverseOrder(chain5));
	                                                
	                                                refreshListView();
	                                                
	                                                sort2lvlState = true;
	                                                
	                                                GoneAll();
	                                                
	                                                rlTTH2.setBackgroundColor(0xFFAEAEAE);
	                                                rlTTH1.setBackgroundColor(0xFFAEAEAE);
										         }
										         else
	                                             {
                                                    Collections.sort(productList, chain5);
                                                    
                                                    refreshListView();
                                                    
                                                    sort2lvlState = false;
                                                    
                                                    GoneAll();
                                                    
                                                    rlTTH2.setBackgroundColor(0xFFAEAEAE);
                                                    rlTTH1.setBackgroundColor(0xFFAEAEAE);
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
        }
        catch (Exception ex)
        {

        }
        // true is returned for every id, including ones with no case, and after an exception
        // caught above.
        return true;
    }
	
    /**
     * Maps the useArticle and useCharacteristics preferences to a layout variant: both on gives 0,
     * article only 1, characteristics only 2, neither 3. The second header row is shown for 0 and
     * 2, the variants with characteristics on.
     */
    private void setCurrentViewState()
    {
    	try {
        	SharedPreferences pref = DBHelper.ctx.getSharedPreferences("MCver", Context.MODE_PRIVATE);
            
                if (pref.getBoolean("useCharacteristics", false) && pref.getBoolean("useArticle", false))
                    currentViewState = 0;
                else if (!pref.getBoolean("useArticle", false) && !pref.getBoolean("useCharacteristics", false))
                    currentViewState = 3;
                else if (pref.getBoolean("useCharacteristics", false) && !pref.getBoolean("useArticle", true))
                    currentViewState = 2;
                else if (pref.getBoolean("useArticle", false) && !pref.getBoolean("useCharacteristics", true))
                    currentViewState = 1;
            
            // Looked up here because onActivityCreated calls this before initializeViews binds the
            // field.
            if (llSecondLine == null)
            	llSecondLine = (LinearLayout) getActivity().findViewById(R.id.llSecondLine);
            
            switch (currentViewState)
            {
                case 0:
                	llSecondLine.setVisibility(View.VISIBLE);
                    break;

                case 1:
                	llSecondLine.setVisibility(View.GONE);
                    break;

                case 2:
                	llSecondLine.setVisibility(View.VISIBLE);
                    break;

                case 3:
                	llSecondLine.setVisibility(View.GONE);
                    break;
            }
    	} catch (Exception ex) {}
    }
    
    /**
     * Read at creation and on every resume, so a changed preference applies to the next search.
     */
    private void setCurrentSearchType()
    {
    	currentSearchType = DBHelper.ctx.getSharedPreferences("MCver", Context.MODE_PRIVATE).getInt("productSearchType", 0);
    }
    
    private void notifyAdapterAboutViewState()
    {
    	// Copies only the values 0 to 3; with -1 the adapter keeps whatever view state it had.
    	if (sa != null) {
	        switch (currentViewState)
	        {
	            case 0:
	                sa.currentViewState = 0;
	                break;
	            case 1:
	                sa.currentViewState = 1;
	                break;
	            case 2:
	                sa.currentViewState = 2;
	                break;
	            case 3:
	                sa.currentViewState = 3;
	                break;
	        }
    	}
    }
    
    /**
     * Admins can edit the price; other users can unless the price-change prohibition is on, in
     * which case the field is disabled, made unfocusable and drawn with the locked colour and
     * et_dis background.
     */
    private void setChangePriceAccessAccordingToRights()
    {
    	boolean isAdmin = UserHelper.isAdmin(getActivity());
    	boolean isPriceChangeProhibited = Utils.isPriceChangeProhibited(getActivity());
    	
    	if (isAdmin)
    		etPrimalPrice.setEnabled(true);
    	else
    		if (isPriceChangeProhibited) {
    			etPrimalPrice.setEnabled(false);
    			etPrimalPrice.setFocusable(false);
    			etPrimalPrice.setTextColor(NOT_TOUCHABLE_TEXT_COLOR);
    			etPrimalPrice.setBackgroundResource(R.drawable.et_dis);
    		} else
    			etPrimalPrice.setEnabled(true);
    }
    
    /**
     * Locks both TTH fields in the edit form so the stored features are saved as shown.
     */
    private void disableFeaturesChangeAccess()
    {
		etTth1.setEnabled(false);
		etTth1.setFocusable(false);
		etTth1.setTextColor(NOT_TOUCHABLE_TEXT_COLOR);
		etTth1.setBackgroundResource(R.drawable.et_dis);
				
		etTth2.setEnabled(false);
		etTth2.setFocusable(false);
		etTth2.setTextColor(NOT_TOUCHABLE_TEXT_COLOR);
		etTth2.setBackgroundResource(R.drawable.et_dis);
    }

    /**
     * Shows the given serial numbers in a list; tapping one returns is_serial 1, that serial
     * number's Id and the product Id to the caller and finishes the activity.
     */
    private void chooseSerialDialog(final ArrayList<SerialNumberData> serialNumbersList, final String product_code)
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      builder.setTitle(R.string.serial_number_selection);                   
      View view = getActivity().getLayoutInflater().inflate(R.layout.list_serial_numbers_for_select, null);
      
      ListView lv = (ListView) view.findViewById(R.id.lvSerialNumbers);

  	  SerialNumbersForSelectAdapter adapter = new SerialNumbersForSelectAdapter(getActivity(), serialNumbersList);
  	  lv.setAdapter(adapter);
      
      builder.setView(view);
      
  	  // builder.show returns the dialog so the item listener below can cancel it.
  	  final Dialog mainDialog = builder.show();
  	  
  	  lv.setOnItemClickListener(new OnItemClickListener() {
  		@Override
  		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          	Intent intent = new Intent();
          	intent.putExtra("is_serial", 1); 
      	  	intent.putExtra("serial_number_id", serialNumbersList.get(position).Id); 
          	intent.putExtra("product_code", product_code);
          	
          	mainDialog.cancel();
          	
          	getActivity().setResult(android.app.Activity.RESULT_OK, intent);
          	getActivity().finish();
  		}
  	  });
    }
    
	/**
	 * Handles request 0 with RESULT_OK: the form dismissed before scanning is rebuilt (edit if
	 * isEdit, otherwise add), the saved texts are put back, the scanned text goes into the code
	 * field and the result is shown in a toast. A cancelled scan leaves no form open.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    if (requestCode == 0) {
	    	if (resultCode == android.app.Activity.RESULT_OK) {
	    		if (!isEdit) {
	    			ShowAddProductDialog();
	    		}else{
	    			ShowProductDialog(editTovar, 0);
	    		}
		    	String contents = intent.getStringExtra("SCAN_RESULT");
		        String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
		        
		        // Restoring after the form is rebuilt overwrites pd's values with what the user
		        // had typed before scanning.
		        restoreEditTextFieldsState();
		        
		    	etCode.setText(contents);
		    	
                Toast toast = Toast.makeText(getActivity(), "Content:" + contents + " Format:" + format, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP, 25, 100);
                toast.show();
	    	
		    	// Runs once more after the code is set, so the button and backgrounds match the
		    	// restored form.
		    	ValidateData();
	    	}
	    }
	}
	
	/**
	 * Suggests stored features while TTH1 is typed: a non-empty edit dismisses the open menu,
	 * queries features filtered by the text and, when there are results, shows a new menu under
	 * the field; emptying the field dismisses the menu.
	 */
	private TextWatcher twTTH1 = new TextWatcher()
	{
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }
        @Override
        public void afterTextChanged(Editable s)
        {
        	ValidateData();
    		if (etTth1.getText().toString().length() > 0)
    		{
    			// On the first use the menu is created only to be replaced below; later uses
    			// dismiss the open one.
    			if (quickActionMenu == null)
    				quickActionMenu = new QuickActionDropMenu(getActivity(), 1);
    			else
    				quickActionMenu.dismiss();
    			
    			featureList = new ArrayList<FeatureData>();
    		    
    		    DatabaseConnectorFeature dbcf = new DatabaseConnectorFeature();
    		    
    		    // The results replace featureList, which the click listener reads by index.
    		    featureList = dbcf.getFeatureFilted(etTth1.getText().toString());
    		    
    		    if (featureList.size() > 0)
    		    {
    		        quickActionMenu = new QuickActionDropMenu(getActivity(), 1);
                    quickActionMenu.setTextSize(16);
					
					for (int i = 0; i < featureList.size(); i++)
					{
						ActionItem yurItem = new ActionItem(i, featureList.get(i).Name, null);
	    	    		quickActionMenu.addActionItem(yurItem);
					}
	    	    	
	    	    	// Action ids are the indexes given above, so the loop picks featureList
	    	    	// element actionId.
	    	    	quickActionMenu.setOnActionItemClickListener(new QuickActionDropMenu.OnActionItemClickListener()
	    			{
	    	           public void onItemClick(QuickActionDropMenu source, int pos, int actionId)
	    				{
	    	        	   for (int i = 0; i < featureList.size(); i++)
        					{
        						if (actionId == i)
        	        			{
	        						// The watcher is detached while the chosen name is written, so
	        						// setText does not rebuild and reopen the suggestion menu.
	        						etTth1.removeTextChangedListener(twTTH1);
	    	        				etTth1.setText(featureList.get(i).Name);
	    	        				etTth1.addTextChangedListener(twTTH1);
	    	        			}
        					}
    	 				}
    		    	});
	    	    	
	    	    	quickActionMenu.show(etTth1);
    		    }
    		}else{
    			if(quickActionMenu!=null) quickActionMenu.dismiss();
    		}
        }
    };
    /**
     * Same suggestions for TTH2. It shares quickActionMenu and featureList with twTTH1, so editing
     * this field dismisses a menu opened for TTH1.
     */
    private TextWatcher twTTH2 = new TextWatcher()
	{
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }
        @Override
        public void afterTextChanged(Editable s)
        {
        	ValidateData();
    		if (etTth2.getText().toString().length() > 0)
    		{
    			if (quickActionMenu == null)
    				quickActionMenu = new QuickActionDropMenu(getActivity(), 1);
    			else
    				quickActionMenu.dismiss();
    			
    			featureList = new ArrayList<FeatureData>();
    		    
    		    DatabaseConnectorFeature dbcf = new DatabaseConnectorFeature();
    		    
    		    featureList = dbcf.getFeatureFilted(etTth2.getText().toString());
    		    
    		    if (featureList.size() > 0)
    		    {
    		        quickActionMenu = new QuickActionDropMenu(getActivity(), 1);
                    quickActionMenu.setTextSize(16);
					
					for (int i = 0; i < featureList.size(); i++)
					{
						ActionItem yurItem = new ActionItem(i, featureList.get(i).Name, null);
	    	    		quickActionMenu.addActionItem(yurItem);
					}
	    	    	
	    	    	quickActionMenu.setOnActionItemClickListener(new QuickActionDropMenu.OnActionItemClickListener()
	    			{
	    	           public void onItemClick(QuickActionDropMenu source, int pos, int actionId)
	    				{
	    	        	   for (int i = 0; i < featureList.size(); i++)
        					{
        						if (actionId == i)
        	        			{
	        						// Detached for the same reason as in twTTH1, so writing the
	        						// choice does not reopen the menu.
	        						etTth2.removeTextChangedListener(twTTH2);
	    	        				etTth2.setText(featureList.get(i).Name);
	    	        				etTth2.addTextChangedListener(twTTH2);
	    	        			}
        					}
    	 				}
    		    	});
	    	    	
	    	    	quickActionMenu.show(etTth2);
    		    }
    		}else{
    			if(quickActionMenu!=null) quickActionMenu.dismiss();
    		}
        }
    };
}
