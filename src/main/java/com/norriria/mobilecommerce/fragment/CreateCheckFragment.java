/*
 * Builds a sales check in a list with a header and a footer, then saves and prints it. Lines come
 * from the product list screen, from a camera scan, or from a Bluetooth scanner whose text chunks
 * reach setUI. Each line is held in checkTovarList, and the item dialogs keep discount amount,
 * percent, unit price and line sum in step through linked TextWatchers. One loader (id 0) does the
 * slow work, and TAG selects its mode: "CONNECT" reads the scanner stream, "CREATE_CHECK" writes
 * the check to the database and prints it. After a "CREATE_CHECK" run, hideDialog opens the check
 * log screen and finishes the activity.
 */
package com.norriria.mobilecommerce.fragment;

import android.annotation.SuppressLint;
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
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.norriria.mobilecommerce.BT.BThelper;
import com.norriria.mobilecommerce.BT.IBluetoothServiceEventReceiver;
import com.norriria.mobilecommerce.CheckLogActivity;
import com.norriria.mobilecommerce.ProductActivity;
import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.adapters.CheckTovarAdapter;
import com.norriria.mobilecommerce.data.CashiersData;
import com.norriria.mobilecommerce.data.CheckTovarData;
import com.norriria.mobilecommerce.data.PrihodData;
import com.norriria.mobilecommerce.data.ProductData;
import com.norriria.mobilecommerce.db.DBHelper;
import com.norriria.mobilecommerce.db.DatabaseConnectorCheckLog;
import com.norriria.mobilecommerce.db.DatabaseConnectorCheckTovar;
import com.norriria.mobilecommerce.db.DatabaseConnectorPrices;
import com.norriria.mobilecommerce.db.DatabaseConnectorProduct;
import com.norriria.mobilecommerce.db.DatabaseConnectorSerialNumber;
import com.norriria.mobilecommerce.helper.ActionItem;
import com.norriria.mobilecommerce.helper.DecimalDigitsInputFilter;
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
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Uses LoaderCallbacks<Void> because the background work only reports that it finished; all
 * results are written to fields, the database or the printer stream.
 */
public class CreateCheckFragment extends Fragment implements LoaderManager.LoaderCallbacks<Void>{
	
	/**
	 * Action ids for the payment-type drop menu in ShowCheckDialog; its click listener switches on
	 * them to set the label in tvType.
	 */
	private static final int ID_CASH = 1;
	private static final int ID_CART = 2;
	
	//BT-connector variables
	private static final UUID uuidSpp = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/**
	 * Static Bluetooth state is shared by every instance of this fragment. initialize sets the
	 * adapter and context, connectToDevice sets the device, socket and buffered streams, and
	 * disconnect clears them.
	 */
	private static Context applicationContext;
	private static BluetoothAdapter btAdapter;
	private static IBluetoothServiceEventReceiver eventReceiver;
	/**
	 * Guards initialize so the adapter lookup is done once; it stays false when the device has no
	 * Bluetooth adapter, so later calls try again.
	 */
	private static boolean initialized = false;
	private static BroadcastReceiver broadcastReceiver;
	private static BluetoothDevice connectedDevice;
	/**
	 * Set by connectToDevice before the socket connects; the loader's "CONNECT" branch reads
	 * scanner data from it, and disconnect closes it and sets it to null.
	 */
	private static BluetoothSocket connectedSocket;

	private static final IntentFilter broadcastIntentFilter = new IntentFilter();
	private static BufferedInputStream inputStream;
	private static BufferedOutputStream outputStream;
	private static final Handler eventReceiverHandler = new Handler();
    
	
	ImageButton icon = null;
	TextView tvSummaSkidka = null;
	Button ibNext = null;
	/**
	 * The lines of the check being built. ListView positions are shifted by one against this list
	 * because of the header view, so list position p maps to index p-1.
	 */
	ArrayList<CheckTovarData> checkTovarList = null;
	ListView lv = null;
	CheckTovarAdapter sa = null;

	TextView tvSumFooter = null;
	TextView tvSkidkaFooter = null;
	TextView tvDateFooter = null;
	TextView tvPriceSkidka = null;
	RelativeLayout btnAddFromDirectory = null;
	RelativeLayout btnAddFromScanner = null;
	RelativeLayout btnDeleteAll = null;
	
	Typeface totalFont = null;
	Toast helpToast = null;
	
	TextView tvKOplate = null;
	TextView tvTotal = null;
	TextView tvSkidka = null;
	TextView tvSkidkaPer = null;
	TextView tvSumma = null;
	TextView tvReturn = null;
	TextView tvAllSum = null;
	TextView tvType = null;
	TextView tvSanks = null;
	TextView tvTE = null;
	EditText etGet = null;
	
	TextView etPriceInCheck = null;
	EditText etCount = null;
	EditText etSum = null;
	EditText etOst = null;
	
	Button btnAddTovar = null;
	Button btnAdd = null;
	DatePicker dp = null;
	TimePicker tp = null;
	DateTime datePick = null;
	EditText etSkidka = null;
	EditText etSkidkaPer = null;
	ImageButton ibtnDate = null;
	
	/**
	 * Product loaded by the last item dialog; twEtCount reads oq.Left to cap the quantity, and
	 * AddToCheck and AddProductWithSerialToCheck read oq.Id to fetch the product row again.
	 */
	ProductData oq = null;
	PrihodData pd = null;
	
	EditText etUnitDialog = null;
	EditText etSerialNumberDialog = null;
	
	String strDate = "";
	
	/**
	 * Id of the product in the open dialog, set from the list or scan result before the dialog
	 * opens; AddToCheck and twEtCount compare it with IdTovara to find lines of the same product.
	 */
	String product_code = "";
	/**
	 * Serial number row id from the product list result; the serial dialog and
	 * AddProductWithSerialToCheck parse it with Long.valueOf, so it has to hold digits.
	 */
	String selectedSerialNumberId = "";
	DatabaseConnectorSerialNumber dbcsn = null;
	
	/**
	 * Undiscounted sale price of the product in the open dialog and the base of all discount math;
	 * while it is 0 the discount watchers take their reset branch and clear both discount fields.
	 */
	double prcSkidka = 0;
	
	boolean isNew = false;
	int newId = -1;
	int Id = -1;
	/**
	 * Check id given to new lines: the current number of check log rows plus one, counted once in
	 * onActivityCreated. All lines added here carry String.valueOf(newLog) as IdCheck.
	 */
	int newLog = -1;
	
	boolean isObmen = false;
	
	/**
	 * Selects the loader's mode: "CONNECT" reads the scanner, "CREATE_CHECK" saves and prints, and
	 * onLoadFinished resets it to "" after a save. It is also passed as the log tag.
	 */
	private String TAG = "CONNECT";
	ProgressBar pbL = null;
	/**
	 * Set to true when a line is added or edited; onBackPressed then asks for confirmation before
	 * leaving.
	 */
	boolean isEdit = false;
	
	/**
	 * onActivityCreated can run again on the retained instance; this flag lets the list be created
	 * and the loader started on the first run only, so lines already entered are kept.
	 */
	boolean mFirstRun = true;
	boolean scanRunning = false;
	/**
	 * Last raw text chunk received from the Bluetooth scanner, kept by setUI for the lookup and
	 * the "not found" toast.
	 */
	String resultSetConst = "";
	
	View headerView = null;
	View footerView = null;
	DictionaryDialog dicDialog = null;
	
	private final Handler mHandler = new Handler();
	
	/**
	 * Idempotent setup of the static Bluetooth adapter. It returns false, leaving initialized
	 * unset, when BluetoothAdapter.getDefaultAdapter() gives null, and true once an adapter has
	 * been stored.
	 */
	public static synchronized boolean initialize(final Context applicationContext, final IBluetoothServiceEventReceiver eventReceiver) {
		if (!initialized) {
			CreateCheckFragment.applicationContext = applicationContext;
			
			btAdapter = BluetoothAdapter.getDefaultAdapter();
			if (btAdapter == null) {
				return false;
			}
			
			initialized = true;
		}
		
		return true;
	}
	
	private void BluetoothService(){
	}
	
	/**
	 * Returns true when there is nothing unsaved, so the caller can go back. When isEdit is set it
	 * shows a Yes/No dialog and returns false; Yes finishes the activity and No only closes the
	 * dialog.
	 */
	public boolean onBackPressed() {
		if(isEdit){
			AlertDialog.Builder alertDialog=new AlertDialog.Builder(getActivity());
			alertDialog.setTitle(getString(R.string.do_you_want_to_quit));
			alertDialog.setIcon(R.drawable.delete);
			alertDialog.setPositiveButton(getString(R.string.yes),new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					getActivity().finish();
				}
			});
			alertDialog.setNegativeButton(getString(R.string.no),new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			AlertDialog ad=alertDialog.create();
			ad.show();
			return false;
		} else{
			return true;
		} 
	};
	
	@Override
	public void onResume(){
		super.onResume();
		if(!checkTovarList.isEmpty()){
			sa = new CheckTovarAdapter(getActivity(), checkTovarList);
			lv.setAdapter(sa);
			
		double sum = 0;
		double skidka = 0;
		for(int i=0;i<checkTovarList.size();i++){
			// Count goes through its string form to become a double; tvAllSum is set on each pass,
			// so it ends up holding the full sum.
			double doubleValue = Double.valueOf(String.valueOf(checkTovarList.get(i).Count));
			sum +=  doubleValue *checkTovarList.get(i).PriceSkidka;
			// "%.2f" follows the default locale and can give a comma; the comma is swapped for a
			// dot so Double.valueOf can parse the text again later, as ShowCheckDialog does with
			// tvAllSum.
			tvAllSum.setText(String.format("%.2f",sum).replace(",", "."));
			skidka += checkTovarList.get(i).SumSkidkaNew;
		}
		 
		tvSumFooter.setText(String.format("%.2f",sum).replace(",", "."));
		tvSkidkaFooter.setText(String.format("%.2f",skidka).replace(",", "."));
		ibNext.setEnabled(true);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Keeps this instance over configuration changes so checkTovarList, mFirstRun and the
		// loader callbacks survive a rotation.
		setRetainInstance(true);
		
		initialize(getActivity().getApplicationContext(), eventReceiver);
		
		pbL = (ProgressBar) getActivity().findViewById(R.id.pbLoading);
		pbL.setVisibility(View.GONE);
		
		// The "obmen" extra only swaps the top icon here; it has no other effect in this method.
		isObmen = getActivity().getIntent().getBooleanExtra("obmen", false);
		
		icon = (ImageButton)getActivity().findViewById(R.id.ibIcon);
		if(isObmen){
			icon.setImageResource(R.drawable.mm_exchange);
		}
		
		icon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		TopRightMenuHelper.buildCreateCheckMenu(getActivity(), getActivity().findViewById(R.id.ibSettings));
		
		tvTotal = (TextView)getActivity().findViewById(R.id.tv_so);
		
		tvKOplate = (TextView)getActivity().findViewById(R.id.tv_k_oplate);
		Utils.setDSCRYSTALFont(tvKOplate);
		tvAllSum = (TextView)getActivity().findViewById(R.id.et_so);
		Utils.setDSCRYSTALFont(tvAllSum);
		
		ibNext = (Button) getActivity().findViewById(R.id.ibNext);
		ibNext.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					ShowCheckDialog();
			}
		});
		// Stays disabled until a line is added; the add methods and onResume enable it, and
		// emptying the list disables it again.
		ibNext.setEnabled(false);
		
		// Counts the check log rows so that newLog is one past that count; the cursor is closed
		// straight after.
		DatabaseConnectorCheckLog dccl = new DatabaseConnectorCheckLog();
		Cursor c = dccl.getAllCheckLog();
		newLog = c.getCount() + 1;
		c.close();
		
		// Long press shows a hint toast for the pressed button; any earlier hint is cancelled
		// first so toasts don't queue up. Returning true consumes the long press, so no click
		// follows it.
		OnLongClickListener myListenerLong = new OnLongClickListener() {
			public boolean onLongClick(View v) { 
				if(helpToast!=null){
					helpToast.cancel();
				}
				switch(v.getId()){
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
						helpToast = Toast.makeText(getActivity(), getString(R.string.delete_all_products_from_check), Toast.LENGTH_LONG);
						helpToast.setGravity(Gravity.BOTTOM, 25, 100);
						helpToast.show();
						break;
					default:
						break;
				}
				return true;
			} 
		};
		
		btnAddFromDirectory = (RelativeLayout)getActivity().findViewById(R.id.btnAddFromDirectory);
		btnAddFromDirectory.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Request code 0 opens the product list in picking mode; onActivityResult case 0
				// handles the answer.
				Intent intent = new Intent(v.getContext(), ProductActivity.class);
				intent.putExtra("request_tovar", true);
				intent.putExtra("request_tovar_activity", 1);
				
				// Collects the serial number ids already on the check and sends them to
				// ProductActivity; lines without a serial number carry "-1" and are skipped.
				ArrayList<String> serial_number_ids_list = new ArrayList<String>();
				for(int i=0; i<checkTovarList.size(); i++){
					if(checkTovarList.get(i).IdSerialNumber.equals("-1")){
						continue;
					}
					serial_number_ids_list.add(checkTovarList.get(i).IdSerialNumber);
				}
				intent.putExtra("list_of_serial_number_ids_in_check", serial_number_ids_list);
				
				startActivityForResult(intent, 0);
			}
		});
		btnAddFromDirectory.setOnLongClickListener(myListenerLong);
		
		btnAddFromScanner = (RelativeLayout)getActivity().findViewById(R.id.btnAddFromScanner);
		btnAddFromScanner.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Request code 1 starts the camera scanner in product mode; onActivityResult case
				// 1 looks the result up.
				Intent intent = new Intent(getActivity(), CaptureActivity.class);
				intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
				startActivityForResult(intent, 1);
			}
			
		});
		btnAddFromScanner.setOnLongClickListener(myListenerLong);
		
		btnDeleteAll = (RelativeLayout)getActivity().findViewById(R.id.btnDeleteAll);
		btnDeleteAll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				AlertDialog.Builder alertDialog=new AlertDialog.Builder(getActivity());
				alertDialog.setTitle(getString(R.string.delete_confirmation));
				alertDialog.setMessage(getString(R.string.are_you_sure_you_want_to_delete));
				alertDialog.setIcon(R.drawable.delete);
				alertDialog.setPositiveButton(getString(R.string.yes),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// Confirmed delete: hides header and footer, replaces the list with a new
						// empty one, resets the on-screen total and disables the next button.
						headerView.setVisibility(View.INVISIBLE);
						footerView.setVisibility(View.INVISIBLE);
						
						checkTovarList = new ArrayList<CheckTovarData>();		
						sa = new CheckTovarAdapter(getActivity(), checkTovarList);
						lv.setAdapter(sa);
						tvAllSum.setText("0.00");
						ibNext.setEnabled(false);
						Toast.makeText(getActivity(), getString(R.string.deleted), Toast.LENGTH_SHORT).show();
					}
				});
				alertDialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(getActivity(), getString(R.string.delete_canceled), Toast.LENGTH_SHORT).show();
						dialog.cancel();
					}
				});
				AlertDialog ad=alertDialog.create();
				ad.show();
			}
		});
		btnDeleteAll.setOnLongClickListener(myListenerLong);
		
		lv = (ListView)getActivity().findViewById(R.id.listProducts);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				
				// Position 0 is the header and positions past the list size are the footer, so
				// neither opens the menu. For example, with 3 lines positions 1–3 map to indices
				// 0–2 and position 4 is ignored.
				CharSequence[] items = {getString(R.string.edit), getString(R.string.delete)};
				
				if(position==0){
					return;
				}
				if(position>checkTovarList.size()){
					return;
				}
				
				final int itemPick = position-1;
				
				if(checkTovarList.size()!=0){
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setItems(items, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int item) {
					    	// Edit opens the dialog that fits the line: IdSerialNumber "-1" means
					    	// a plain product, anything else a serial-numbered one.
					    	if(item==0){
						    	if(checkTovarList.get(itemPick).IdSerialNumber.equals("-1") ){
						    		ShowAddTovarDialog(checkTovarList.get(itemPick).IdTovara, itemPick);
						    	} else{
						    		showAddProductWithSerialNumberDialog(checkTovarList.get(itemPick).IdTovara, itemPick);
						    	}
					        } else if(item==1){
					        	// Delete removes the line, rebuilds the adapter and totals, and
					        	// when the list becomes empty resets the total, disables the next
					        	// button and hides the header and footer.
					        	checkTovarList.remove(itemPick);
					        	
								sa = new CheckTovarAdapter(getActivity(), checkTovarList);
								lv.setAdapter(sa);

								double sum = 0;
								double skidka = 0;
								for(int i=0;i<checkTovarList.size();i++){
									double doubleValue = Double.valueOf(String.valueOf(checkTovarList.get(i).Count));
									sum +=  doubleValue *checkTovarList.get(i).PriceSkidka;
									tvAllSum.setText(String.format("%.2f",sum).replace(",", "."));
									skidka += checkTovarList.get(i).SumSkidkaNew;
								}
								tvSumFooter.setText(String.format("%.2f",sum).replace(",", "."));
								tvSkidkaFooter.setText(String.format("%.2f",skidka).replace(",", "."));
					        	
								if(checkTovarList.size() == 0){
									tvAllSum.setText("0.00");
									ibNext.setEnabled(false);
									headerView.setVisibility(View.INVISIBLE);
									footerView.setVisibility(View.INVISIBLE);	
								}
					        }
					    }
					});
					AlertDialog alert = builder.create();
					alert.show();	
				}
				else{
					return;
				}
			}
			
		});
		
		// The "MCver" preferences hold the printed header and footer text and the "sellMinus" flag
		// read by the stock checks.
		SharedPreferences pref = DBHelper.ctx.getSharedPreferences("MCver", Context.MODE_PRIVATE);
		
		//Список
		headerView = getActivity().getLayoutInflater().inflate(R.layout.checklist_header, null);
		headerView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
			}
		});
		TextView tvHF = (TextView)headerView.findViewById(R.id.tvHF);
		// Shows the receipt header text from "wsPrint", with a built-in default when it is unset;
		// the same text is printed in the "CREATE_CHECK" branch.
		tvHF.setText(pref.getString("wsPrint","MYSHOP\n0000000000\nГород, ул. Примерная 1"));
		lv.addHeaderView(headerView);
		
		footerView = getActivity().getLayoutInflater().inflate(R.layout.checklist_footer, null);
		footerView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
			}
		});
		
		String d = "";
		String mo = "";
		String mi = "";
		String se = "";
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		
		int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
		
		// Day, month, minute and second are padded to two digits while the hour is not; day 5,
		// month 3, hour 9, minute 7, second 3 gives "05.03.<year> 9:07:03".
		if(day<10){
			d = "0" + String.valueOf(day);
		} else{
			d = String.valueOf(day);
		}
		
		if(month<10){
			mo = "0" + String.valueOf(month);
		} else{
			mo = String.valueOf(month);
		}
		
		if(minute<10){
			mi = "0" + String.valueOf(minute);
		} else{
			mi = String.valueOf(minute);
		}
		
		if(second<10){
			se = "0" + String.valueOf(second);
		} else{
			se = String.valueOf(second);
		}
		
		strDate = d+"."+mo+"."+String.valueOf(year)+" "+String.valueOf(hour)+":"+ mi +":"+ se;
		
		tvDateFooter = (TextView)footerView.findViewById(R.id.tvDateFt);
		tvDateFooter.setText(strDate);
		
		tvSkidkaFooter = (TextView)footerView.findViewById(R.id.tvSkidkaFt);
		// Placeholder shown until the first recalculation overwrites it with a plain two-decimal
		// amount.
		tvSkidkaFooter.setText("0 грн");
		
		tvSumFooter = (TextView)footerView.findViewById(R.id.tvSumFt);
		tvSumFooter.setText("0.00");
		
		lv.addFooterView(footerView);
		
		tvSanks = (TextView)getActivity().findViewById(R.id.tvSanks);
		SharedPreferences pref1 = DBHelper.ctx.getSharedPreferences("MCver", Context.MODE_PRIVATE);
		// Footer text from "wsPrintFooter" with a built-in default; the same setting is printed at
		// the end of the receipt.
		tvSanks.setText(pref1.getString("wsPrintFooter", "Спасибо за покупку! :)\n\nНЕ ФИСКАЛЬНЫЙ ЧЕК").toString());
		
		// On the first run the list is created. If the adapter is off, the user is asked to enable
		// it (request code 2 restarts the loader in "CONNECT" mode). The call after the inner
		// block runs in every case, and initLoader with existing id 0 reuses that loader.
		if(mFirstRun){
			mFirstRun = false;
			checkTovarList = new ArrayList<CheckTovarData>();
			
			if (scanRunning == false){
				if(BThelper.mBluetoothAdapter != null){
					if (!BThelper.mBluetoothAdapter.isEnabled()) {
						Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						startActivityForResult(enableIntent, 2);
					} else{
						startLoading();
					}
				}
				startLoading();	
			}
		}
		
		// After a recreation, reattaches this fragment's callbacks to a loader that already
		// exists; none is created here.
		LoaderManager lm = getLoaderManager();
		Loader<String> loader = lm.getLoader(0);
		if (loader != null) {
			lm.initLoader(0, null, this);
		}
	}
	
	
	/**
	 * Discount-amount watcher for the plain product dialog; the work is in changeSkidka.
	 */
	TextWatcher twSkidka = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) { }

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) { }

		@Override
		public void afterTextChanged(Editable s) {
			changeSkidka();
		}
	};
	
	/**
	 * Discount-amount watcher for the serial-number dialog; the work is in changeSkidkaSerial.
	 */
	TextWatcher twSkidkaSerial = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) { }

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) { }

		@Override
		public void afterTextChanged(Editable s) {
			changeSkidkaSerial();
		}
	};
	
	/**
	 * Discount-percent watcher for the plain product dialog. It derives the discounted price and
	 * the per-unit discount amount from the percent. Each programmatic setText is wrapped in
	 * remove/add of the matching watcher so the fields don't trigger each other without end.
	 */
	TextWatcher twSkidkaPer = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) { }

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) { }

		@Override
		public void afterTextChanged(Editable s) {
			if(prcSkidka != 0 && !etSkidkaPer.getText().toString().equals("")){
				
				// A lone "." cannot be parsed, so the field is cleared and the method returns
				// before any arithmetic.
				if(etSkidkaPer.getText().toString().equals(".")){
					etSkidkaPer.removeTextChangedListener(twSkidkaPer);
					etSkidka.removeTextChangedListener(twSkidka);
					etSkidkaPer.setText("");
					etSkidkaPer.addTextChangedListener(twSkidkaPer);
					etSkidka.addTextChangedListener(twSkidka);
					return;
				}
				// Percent is clamped to 100, so the discounted price can fall to 0 but not below.
				if((Double.valueOf(etSkidkaPer.getText().toString()) > 100)){
					etSkidkaPer.removeTextChangedListener(twSkidkaPer);
					etSkidka.removeTextChangedListener(twSkidka);
					etSkidkaPer.setText("100");
					etSkidkaPer.addTextChangedListener(twSkidkaPer);
					etSkidka.addTextChangedListener(twSkidka);
				}
				
				// Example: prcSkidka 200 and 15 % give v = 200 × 0.85 = 170.00 and t = 30.00.
				// Adding 0.005 and taking the floor of t × 100 rounds to cents.
				double v = prcSkidka * (1.00d - (Double.valueOf(etSkidkaPer.getText().toString()) / 100d));
				double skidkaper = v;
				double t = (prcSkidka - skidkaper);
				t = Math.floor((t + 0.005)*100)/100;
				
				tvPriceSkidka.setText(String.format("%.2f",v).replace(",", "."));
				etSkidka.removeTextChangedListener(twSkidka);
				etSkidka.setText(String.format("%.2f",t).replace(",", "."));
				etSkidka.addTextChangedListener(twSkidka);
				
				// Summary reads "full - discount = total" with the total in bold; with count 2 and
				// price 200 it shows "400.00 - 60.00 = 340.00", and etSum becomes 340.00.
				tvSummaSkidka.setText(Html.fromHtml(String.format("%.2f", (Double.valueOf(etCount.getText().toString()) * Double.valueOf(etPriceInCheck.getText().toString()))).replace(",", ".") + " - " + String.format("%.2f", (Double.valueOf(etCount.getText().toString()) * Double.valueOf(etPriceInCheck.getText().toString())) - Double.valueOf(etCount.getText().toString()) * Double.valueOf(tvPriceSkidka.getText().toString())).replace(",", ".") + " = " + "<b>" + String.format("%.2f", Double.valueOf(etCount.getText().toString()) * Double.valueOf(tvPriceSkidka.getText().toString())).replace(",", ".") + "</b>"));
				etSum.removeTextChangedListener(twEtSum);
				etSum.setText(String.format("%.2f",(Double.valueOf(etCount.getText().toString())*Double.valueOf(tvPriceSkidka.getText().toString()))).replace(",", "."));
				etSum.addTextChangedListener(twEtSum);

			} else{
				// Empty percent or zero price clears both discount fields and restores the full
				// price in the price, summary and sum fields.
				etSkidkaPer.removeTextChangedListener(twSkidkaPer);
				etSkidka.removeTextChangedListener(twSkidka);
				etSkidka.setText("");
				etSkidkaPer.setText("");
				tvPriceSkidka.setText(String.format("%.2f", prcSkidka).replace(",", "."));
				etSkidkaPer.addTextChangedListener(twSkidkaPer);
				etSkidka.addTextChangedListener(twSkidka);
				
				tvSummaSkidka.setText(String.format("%.2f",(Double.valueOf(etCount.getText().toString())*Double.valueOf(etPriceInCheck.getText().toString()))).replace(",", "."));
				etSum.removeTextChangedListener(twEtSum);
				etSum.setText(String.format("%.2f",(Double.valueOf(etCount.getText().toString()) * Double.valueOf(etPriceInCheck.getText().toString()))).replace(",", "."));
				etSum.addTextChangedListener(twEtSum);
			}
			ValidateDataCheck();
		}	
	};
	
	/**
	 * Same percent logic for the serial-number dialog with the quantity fixed at 1. No sum watcher
	 * is attached in that dialog, so etSum is set directly, and ValidateDataCheck is not called
	 * here.
	 */
	TextWatcher twSkidkaPerSerial = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) { }

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) { }

		@Override
		public void afterTextChanged(Editable s) {
			if(prcSkidka != 0 && !etSkidkaPer.getText().toString().equals("")){
				
				// Unlike twSkidkaPer, the lone-"." case is an else branch rather than an early
				// return; the effect is the same, the field is cleared and nothing is computed.
				if(etSkidkaPer.getText().toString().equals(".")){
					etSkidkaPer.removeTextChangedListener(twSkidkaPerSerial);
					etSkidka.removeTextChangedListener(twSkidkaSerial);
					etSkidkaPer.setText("");
					etSkidkaPer.addTextChangedListener(twSkidkaPerSerial);
					etSkidka.addTextChangedListener(twSkidkaSerial);
				} else{
					if((Double.valueOf(etSkidkaPer.getText().toString()) > 100)){
						etSkidkaPer.removeTextChangedListener(twSkidkaPerSerial);
						etSkidka.removeTextChangedListener(twSkidkaSerial);
						etSkidkaPer.setText("100");
						etSkidkaPer.addTextChangedListener(twSkidkaPerSerial);
						etSkidka.addTextChangedListener(twSkidkaSerial);
					}
					
					double v = prcSkidka * (1.00d - (Double.valueOf(etSkidkaPer.getText().toString()) / 100d));
					double skidkaper = v;
					double t = (prcSkidka - skidkaper);
					t = Math.floor((t + 0.005)*100)/100;
					
					tvPriceSkidka.setText(String.format("%.2f",v).replace(",", "."));
					etSkidka.removeTextChangedListener(twSkidkaSerial);
					etSkidka.setText(String.format("%.2f",t).replace(",", "."));
					etSkidka.addTextChangedListener(twSkidkaSerial);
					
					tvSummaSkidka.setText(Html.fromHtml(String.format("%.2f", (1.00f * Double.valueOf(etPriceInCheck.getText().toString()))).replace(",", ".") + " - " + String.format("%.2f", (1.00f * Double.valueOf(etPriceInCheck.getText().toString())) - 1.00f * Double.valueOf(tvPriceSkidka.getText().toString())).replace(",", ".") + " = " + "<b>" + String.format("%.2f", 1.00f * Double.valueOf(tvPriceSkidka.getText().toString())).replace(",", ".") + "</b>"));
					etSum.setText(String.format("%.2f",(1.00f*Double.valueOf(tvPriceSkidka.getText().toString()))).replace(",", "."));
				}
			} else{
				etSkidkaPer.removeTextChangedListener(twSkidkaPerSerial);
				etSkidka.removeTextChangedListener(twSkidkaSerial);
				etSkidka.setText("");
				etSkidkaPer.setText("");
				tvPriceSkidka.setText(String.format("%.2f", prcSkidka).replace(",", "."));
				etSkidkaPer.addTextChangedListener(twSkidkaPerSerial);
				etSkidka.addTextChangedListener(twSkidkaSerial);
				
				tvSummaSkidka.setText(String.format("%.2f",(1.00f*Double.valueOf(etPriceInCheck.getText().toString()))).replace(",", "."));
				etSum.setText(String.format("%.2f",(1.00f*Double.valueOf(etPriceInCheck.getText().toString()))).replace(",", "."));
			}
		}
	};
	
	/**
	 * Quantity watcher for the plain product dialog: it cleans the input, applies the stock cap,
	 * updates summary and sum, then revalidates the add button.
	 */
	TextWatcher twEtCount = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) { }
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) { }
		
		@Override
		public void afterTextChanged(Editable s) {
			
			// Removes dots from text that starts with one, so ".5" becomes "5".
			if(etCount.getText().toString().startsWith(".")){
				etCount.setText(etCount.getText().toString().replace(".", ""));
			}
			// An empty quantity becomes "0" and is selected, so the next keystroke replaces it;
			// the summary shows 0.00.
			if((etPriceInCheck.getText().toString().equals("")) || (etCount.getText().toString().equals(""))){
				etCount.removeTextChangedListener(twEtCount);
				etCount.setText("0");
				etCount.addTextChangedListener(twEtCount);
				
				etCount.selectAll();
				tvSummaSkidka.setText("0.00");
				
			} else{ 
				// Adds up the quantity of this product already on the check, to compare with
				// stock.
				double sumCount = 0.0;
				if(!checkTovarList.isEmpty()){
					for(int i=0;i<checkTovarList.size();i++){	
						if(checkTovarList.get(i).IdTovara.equals(product_code)){
							sumCount += checkTovarList.get(i).Count;
						}
					}
				}

				// When "sellMinus" is off, the quantity is capped to the remaining stock: Left 10
				// with 3 already on the check turns an entry of 8 into "7.0". Entries equal to the
				// remainder are rewritten as well.
				if(!DBHelper.ctx.getSharedPreferences("MCver", Context.MODE_PRIVATE).getBoolean("sellMinus", true)){
					if(Double.valueOf(etCount.getText().toString()) >= (oq.Left - sumCount)){
						etCount.removeTextChangedListener(twEtCount);
						etCount.setText(String.valueOf(oq.Left - sumCount));
						etCount.addTextChangedListener(twEtCount);
					}
				}
					
				// With no discount the line sum is count × list price; with a discount it is count
				// × discounted price, and the summary shows the breakdown.
				if(etSkidka.getText().toString().equals("")){
					tvSummaSkidka.setText(String.format("%.2f", (Double.valueOf(etCount.getText().toString()) * Double.valueOf(etPriceInCheck.getText().toString()))).replace(",", "."));
					etSum.removeTextChangedListener(twEtSum);
					etSum.setText(String.format("%.2f",(Double.valueOf(etCount.getText().toString()) * Double.valueOf(etPriceInCheck.getText().toString()))).replace(",", "."));
					etSum.addTextChangedListener(twEtSum);
				} else{
					tvSummaSkidka.setText(Html.fromHtml(String.format("%.2f", (Double.valueOf(etCount.getText().toString()) * Double.valueOf(etPriceInCheck.getText().toString()))).replace(",", ".") + " - " + String.format("%.2f", (Double.valueOf(etCount.getText().toString()) * Double.valueOf(etPriceInCheck.getText().toString())) - Double.valueOf(etCount.getText().toString()) * Double.valueOf(tvPriceSkidka.getText().toString())).replace(",", ".") + " = " + "<b>" + String.format("%.2f", Double.valueOf(etCount.getText().toString()) * Double.valueOf(tvPriceSkidka.getText().toString())).replace(",", ".") + "</b>"));
					etSum.removeTextChangedListener(twEtSum);
					etSum.setText(String.format("%.2f",(Double.valueOf(etCount.getText().toString())*Double.valueOf(tvPriceSkidka.getText().toString()))).replace(",", "."));
					etSum.addTextChangedListener(twEtSum);
				}
			}
			ValidateDataCheck();
		}


	};
	
	/**
	 * Line-sum watcher: the user types the total for the line and the unit discount and percent
	 * are worked out backwards from it.
	 */
	TextWatcher twEtSum = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) { }
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) { }
		
		@Override
		public void afterTextChanged(Editable s) {
			if(! etSum.getText().toString().equals("")){
				// A sum above count × list price resets the field to "0", selects it and shows the
				// full amount in the summary.
				if(Double.valueOf(etSum.getText().toString()) > (Double.valueOf(etCount.getText().toString()) * Double.valueOf(etPriceInCheck.getText().toString()))){
					etSum.removeTextChangedListener(twEtSum);
					etSum.setText("0");
					etSum.addTextChangedListener(twEtSum);
					etSum.selectAll();
					tvSummaSkidka.setText(String.format("%.2f", (Double.valueOf(etCount.getText().toString()) * Double.valueOf(etPriceInCheck.getText().toString()))).replace(",", "."));
				} else{
					etSkidka.removeTextChangedListener(twSkidka);
					// Unit discount = (count × prcSkidka − sum) / count and percent = unit
					// discount / prcSkidka × 100; count 2, price 200, sum 340 give discount 30.00,
					// percent 15.00 and unit price 170.00.
					etSkidka.setText(String.format("%.2f",((Double.valueOf(etCount.getText().toString()) * prcSkidka) - Double.valueOf(etSum.getText().toString())) / Double.valueOf(etCount.getText().toString())).replace(",", "."));
					etSkidka.addTextChangedListener(twSkidka);
					
					etSkidkaPer.removeTextChangedListener(twSkidkaPer);
					etSkidkaPer.setText(String.format("%.2f", (((Double.valueOf(etCount.getText().toString()) * prcSkidka) - Double.valueOf(etSum.getText().toString())) / Double.valueOf(etCount.getText().toString()) / prcSkidka) * 100).replace(",", "."));
					etSkidkaPer.addTextChangedListener(twSkidkaPer);
				
					tvPriceSkidka.setText(String.format("%.2f", prcSkidka - ((Double.valueOf(etCount.getText().toString()) * prcSkidka) - Double.valueOf(etSum.getText().toString())) / Double.valueOf(etCount.getText().toString())).replace(",", "."));
					
					tvSummaSkidka.setText(Html.fromHtml(String.format("%.2f", (Double.valueOf(etCount.getText().toString()) * Double.valueOf(etPriceInCheck.getText().toString()))).replace(",", ".") + " - " + String.format("%.2f", (Double.valueOf(etCount.getText().toString()) * Double.valueOf(etPriceInCheck.getText().toString())) - Double.valueOf(etCount.getText().toString()) * Double.valueOf(tvPriceSkidka.getText().toString())).replace(",", ".") + " = " + "<b>" + String.format("%.2f", Double.valueOf(etCount.getText().toString())*Double.valueOf(tvPriceSkidka.getText().toString())).replace(",", ".") + "</b>"));
				}
			}
			ValidateDataCheck();
		}
	};
	
	
	/**
	 * Bound to the looper of the thread that created the fragment; the loader's background read
	 * loop posts each scanner chunk here, so the lookup and the UI changes run on that thread.
	 */
	private Handler setUI = new Handler() {   
		
		   @Override
		   public void dispatchMessage(Message msg) {
		         super.dispatchMessage(msg);
		         resultSetConst = (String) msg.obj;

				   DatabaseConnectorProduct dcp = new DatabaseConnectorProduct();
					// Strips "X", CR and LF from the chunk before looking up the product by that
					// text.
					Cursor c = dcp.getProductWhere(resultSetConst.replace("X", "").replace("\r", "").replace("\n", ""));
					if(c.getCount()>0){
						c.moveToFirst();
						// Count is added into an int, so fractional quantities already on the
						// check are truncated by the compound assignment.
						int sumCount = 0;
						if(!checkTovarList.isEmpty()){
							for(int i=0;i<checkTovarList.size();i++){	
								if(checkTovarList.get(i).IdTovara.equals(c.getString(c.getColumnIndexOrThrow("_id")))){
									sumCount += checkTovarList.get(i).Count;
								}
							}
						}
						
						// When "sellMinus" is off, at least one unit must remain after the lines
						// already on the check: product_left 5 with 4 on the check allows the
						// scan, with 5 it shows the toast with "= 0".
						if(!DBHelper.ctx.getSharedPreferences("MCver", Context.MODE_PRIVATE).getBoolean("sellMinus", true)){
							if(1 > (c.getInt(c.getColumnIndexOrThrow("product_left"))-sumCount)){
								Toast toast = Toast.makeText(getActivity(), getString(R.string.crete_check_fragment_not_enough_remains) + " = " + (c.getInt(c.getColumnIndexOrThrow("product_left")) - sumCount), Toast.LENGTH_LONG);
								toast.setGravity(Gravity.BOTTOM, 25, 100);
								toast.show();
							} else{
								AddToCheckScan(c);
							}
						} else{
							AddToCheckScan(c);
						}
					} else{
						Toast toast = Toast.makeText(getActivity(), resultSetConst + ": " + getString(R.string.crete_check_fragment_product_not_found), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.BOTTOM, 25, 100);
						toast.show();
					}
					c.close();
					

		   }
		   
		};	
	
	/**
	 * Payment dialog: shows the total, lets the user pick cash or card, takes the amount received
	 * and shows the change. Its print button starts the save-and-print loader run.
	 */
	public void ShowCheckDialog() {
			final Dialog dialog = new Dialog(getActivity(), R.style.cust_dialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.add_check);
			dialog.setCanceledOnTouchOutside(true);
			
			btnAdd = (Button)dialog.findViewById(R.id.btnCheck);
			//Print Check
			btnAdd.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	// TAG is switched before restartLoading so that restartLoading shows the
	            	// progress dialog, which sets dicDialog before loadInBackground calls
	            	// ChangeText on it.
	            	TAG = "CREATE_CHECK";
	    			restartLoading();

	            	dialog.dismiss();
	            }
	        });
			
			ImageButton ibtnCancel = (ImageButton) dialog.findViewById(R.id.ibCancel);
			ibtnCancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			tvSumma = (TextView)dialog.findViewById(R.id.tvSumma);
			tvSumma.setText(String.format("%.2f",Double.valueOf(tvAllSum.getText().toString())).replace(",", "."));
			tvReturn = (TextView)dialog.findViewById(R.id.tvReturn);
			
			tvType = (TextView)dialog.findViewById(R.id.et_contra_name_short);
			// Default payment label; whatever tvType shows is saved as the payment type in the
			// check log.
			tvType.setText("Наличные");
			
			ActionItem cashItem  = new ActionItem(ID_CASH, getString(R.string.check_back_activity_cash), null);
			ActionItem cartItem = new ActionItem(ID_CART, getString(R.string.check_back_activity_cart), null);
			
			final QuickActionDropMenu quickAction2 = new QuickActionDropMenu(getActivity(), 1);

			// Divides the pixel dimension by the display density to get a value in dp for the menu
			// text size.
			int sizee = (int) (getResources().getDimension(R.dimen.AddCheckTextViewTextSize) / getResources().getDisplayMetrics().density);
			quickAction2.setTextSize(sizee);
			
			quickAction2.addActionItem(cashItem);
			quickAction2.addActionItem(cartItem);
			
			
			quickAction2.setOnActionItemClickListener(new QuickActionDropMenu.OnActionItemClickListener() {

				
				public void onItemClick(QuickActionDropMenu source, int pos,
						int actionId) {
					switch (actionId){

						case ID_CASH:
							tvType.setText(getString(R.string.check_back_activity_cash));
							break;
						case ID_CART:
							tvType.setText(getString(R.string.check_back_activity_cart));
							break;
					}
					

				}
			});
			
			tvType.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					quickAction2.show(v);
				}
			});

			
			etGet = (EditText)dialog.findViewById(R.id.etGet);
			
			etGet.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Posted so the keyboard is requested and the text selected after the focus
					// change has been handled; the whole amount is selected so typing replaces it.
					etGet.post(new Runnable() {
						
						@Override
						public void run() {
							InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.showSoftInput(etGet, InputMethodManager.SHOW_IMPLICIT);
							etGet.setSelection(0, etGet.getText().length());	
						}
					});
				}
			});
			// Amount received starts equal to the total, so the change starts at 0.00 and printing
			// is allowed at once.
			etGet.setText(String.format("%.2f",Double.valueOf(tvAllSum.getText().toString())).replace(",", "."));
			etGet.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) { }
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) { }
				
				@Override
				public void afterTextChanged(Editable s) {
					if(!etGet.getText().toString().equals("")){
						try{
							// Change = received − total, e.g. 500 − 340.00 = 160.00. Unparsable
							// input leaves the old change in place; a negative change disables the
							// print button.
							tvReturn.setText(String.valueOf(String.format("%.2f",Double.valueOf(etGet.getText().toString())-Double.valueOf(tvSumma.getText().toString()))).replace(",", "."));
						} catch(NumberFormatException e){ }
						try{
							if(Double.valueOf(tvReturn.getText().toString().replace(",", "."))<0){
								btnAdd.setEnabled(false);
							} else{
								btnAdd.setEnabled(true);
							}
						} catch(NumberFormatException e){ }
					} else{
						tvReturn.setText("");
						btnAdd.setEnabled(false);
					}
				}
			});
			
			// Layout size is set after show(), with the window's existing attributes copied first.
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(dialog.getWindow().getAttributes());
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT; // ширина
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // высота
			dialog.show();
			dialog.getWindow().setAttributes(lp);
		}

	/**
	 * Opens the dialog for a product without a serial number. idTovar -1 adds a new line; any
	 * other value is the index of the line being edited. It reads the product and its current
	 * price, then fills the fields.
	 */
	public void ShowAddTovarDialog(String product_code, final int idTovar){
		DatabaseConnectorProduct dct = new DatabaseConnectorProduct();
		Cursor c = dct.getOneproduct(Long.valueOf(product_code));
		c.moveToFirst();
		
		oq = new ProductData();
		oq.Code = c.getString(c.getColumnIndexOrThrow("product_code"));
		oq.Name = c.getString(c.getColumnIndexOrThrow("product_name"));
		oq.Unit = c.getString(c.getColumnIndexOrThrow("product_unit"));
		oq.Id = product_code;
		
		DatabaseConnectorPrices dcp = new DatabaseConnectorPrices();
		Cursor cursor = dcp.getActualPrice(c.getString(c.getColumnIndexOrThrow("_id")));
		cursor.moveToFirst();
		
		// The stored price may use a comma, which is swapped for a dot before parsing.
		Double dTemp = Double.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("prices_value")).replace(",", "."));
		oq.SalePrice = dTemp;

		oq.Left = Double.valueOf(c.getString(c.getColumnIndexOrThrow("product_left")));

		Id = c.getInt(c.getColumnIndexOrThrow("_id"));		
		
		c.moveToNext();
		c.close();
		cursor.close();
	
		
		final Dialog dialog = new Dialog(getActivity(), R.style.cust_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.add_check_tovar);
		dialog.setCanceledOnTouchOutside(true);
		
		etSum = (EditText)dialog.findViewById(R.id.etSum);
		
		etUnitDialog = (EditText)dialog.findViewById(R.id.etUnit);
		etUnitDialog.setText(oq.Unit);
		
		etCount = (EditText)dialog.findViewById(R.id.etCount);
		// Unit "кг" allows decimal quantities; for other units the layout's input type is kept.
		if(oq.Unit.equals("кг")){
			etCount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}
		
		etCount.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				etCount.post(new Runnable() {
					
					@Override
					public void run() {
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(etCount, InputMethodManager.SHOW_IMPLICIT);
						etCount.setSelection(0, etCount.getText().length());	
					}
				});
			}
		});
		
		etOst = (EditText)dialog.findViewById(R.id.etOst);
		etOst.setText(String.valueOf(oq.Left));
		etSkidka = (EditText)dialog.findViewById(R.id.et_skidka);
		etSkidka.setSelectAllOnFocus(true);
		
		etSkidkaPer = (EditText)dialog.findViewById(R.id.et_skidkainper);
		etSkidkaPer.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(3, 2)});
		etSkidkaPer.setSelectAllOnFocus(true);
		
		tvPriceSkidka = (TextView)dialog.findViewById(R.id.etSkidka);
		tvSummaSkidka = (TextView)dialog.findViewById(R.id.etSkidkaSum);
		
		etPriceInCheck = (TextView)dialog.findViewById(R.id.etPrice);
		
		TextView tvCode = (TextView)dialog.findViewById(R.id.etCode);
		
		TextView tvName = (TextView)dialog.findViewById(R.id.etName);
		
		btnAddTovar = (Button)dialog.findViewById(R.id.btnShow);
		
		tvCode.setText(oq.Code);
		
		try{
			// Capitalises the first letter; an empty name throws and the name is shown as stored.
			tvName.setText(Character.toUpperCase(oq.Name.charAt(0)) + oq.Name.substring(1));
		}	catch(Exception e){
			tvName.setText(oq.Name);
		}
		
		prcSkidka = oq.SalePrice;
		etPriceInCheck.setText(String.format("%.2f",oq.SalePrice).replace(",", "."));
		tvPriceSkidka.setText(String.format("%.2f",prcSkidka).replace(",", "."));
		
		// New lines start with quantity 1. Editing fills in the stored count (String.valueOf gives
		// e.g. "2.0") and the unit discount Price − PriceSkidka, e.g. 200 − 170 = 30.0, and
		// renames the button.
		if(idTovar==-1){
			etCount.setText("1");
		} else
		{
			etCount.setText(String.valueOf(checkTovarList.get(idTovar).Count));
			etSkidka.setText(String.valueOf(checkTovarList.get(idTovar).Price - checkTovarList.get(idTovar).PriceSkidka));
			// The click handler tests for this button label to tell editing from adding.
			btnAddTovar.setText("Сохранить");
			
			changeSkidka();
		}
		
		etSum = (EditText)dialog.findViewById(R.id.etSum);
		if(etSkidka.getText().toString().equals("")){
			etSum.setText(String.format("%.2f",(Double.valueOf(etCount.getText().toString())*Double.valueOf(etPriceInCheck.getText().toString()))).replace(",", "."));
		} else{
			etSum.setText(String.format("%.2f",(Double.valueOf(etCount.getText().toString())*Double.valueOf(tvPriceSkidka.getText().toString()))).replace(",", "."));
		}
		
		// The watchers are attached after the start values are set, so filling the fields did not
		// run the recalculation.
		etCount.addTextChangedListener(twEtCount);
		etSkidka.addTextChangedListener(twSkidka);
		etSkidkaPer.addTextChangedListener(twSkidkaPer);
		etSum.addTextChangedListener(twEtSum);
		
		btnAddTovar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Marks the check as unsaved, so onBackPressed asks before leaving.
				isEdit = true;
				
				int sumCount = 0;
				if(!checkTovarList.isEmpty()){
					for(int i=0;i<checkTovarList.size();i++){	
						// When adding, this totals the quantity of the same product already on the
						// check for the stock check below.
						if(checkTovarList.get(i).IdTovara.equals(product_code) && (!btnAddTovar.getText().toString().equals("Сохранить"))){
							sumCount += checkTovarList.get(i).Count;
						}
						// When saving, the line at idTovar is updated in place with SumSkidkaNew =
						// unit discount × count (30 × 2 = 60), or removed when the count is 0.
						// Totals are then rebuilt and the dialog closes without the stock check.
						if(checkTovarList.get(i).IdTovara.equals(product_code) && (btnAddTovar.getText().toString().equals("Сохранить")) && (i == (idTovar))){
							if(Double.valueOf(etCount.getText().toString())!=0){
								checkTovarList.get(i).Count = Double.valueOf(etCount.getText().toString());
								checkTovarList.get(i).PriceSkidka = Double.valueOf(tvPriceSkidka.getText().toString());
								if(!etSkidka.getText().toString().equals("")){
									checkTovarList.get(i).SumSkidkaNew = Double.valueOf(etSkidka.getText().toString()) *  Double.valueOf(etCount.getText().toString());
								} else{
									checkTovarList.get(i).SumSkidkaNew = 0.00d * Double.valueOf(etCount.getText().toString());
								}
							} else{
								checkTovarList.remove(i);
								if(checkTovarList.isEmpty()){
									headerView.setVisibility(View.INVISIBLE);
									footerView.setVisibility(View.INVISIBLE);
									
									checkTovarList = new ArrayList<CheckTovarData>();		
									sa = new CheckTovarAdapter(getActivity(), checkTovarList);
									lv.setAdapter(sa);
									tvAllSum.setText("0.00");
									ibNext.setEnabled(false);
								}
							}
							sa = new CheckTovarAdapter(getActivity(), checkTovarList);
							lv.setAdapter(sa);
							
							double sum = 0;
							double skidka = 0;
							
							for(int j=0;j<checkTovarList.size();j++){
								double doubleValue = Double.valueOf(checkTovarList.get(j).Count);
								sum +=  doubleValue * checkTovarList.get(j).PriceSkidka;
								tvAllSum.setText(String.format("%.2f",sum).replace(",", "."));
								skidka += checkTovarList.get(j).SumSkidkaNew;
							}
							tvSumFooter.setText(String.format("%.2f",sum).replace(",", "."));
							tvSkidkaFooter.setText(String.format("%.2f",skidka).replace(",", "."));
							
							dialog.dismiss();
							return;
						}
					}
				}
				
				// When "sellMinus" is off the line is added only if count ≤ stock − quantity
				// already on the check; otherwise a toast shows the remaining amount and the
				// dialog closes.
				if(!DBHelper.ctx.getSharedPreferences("MCver", Context.MODE_PRIVATE).getBoolean("sellMinus", true)){
					if(Double.valueOf(etCount.getText().toString()) <= (oq.Left - sumCount)){
						AddToCheck(idTovar);
					    dialog.dismiss();
					} else{
						Toast.makeText(getActivity(), getString(R.string.crete_check_fragment_not_enough_remains) + " " + (oq.Left - sumCount), Toast.LENGTH_SHORT).show();
						dialog.dismiss();
						return;
					}
				}else{
					AddToCheck(idTovar);
					dialog.dismiss();
				}
			}
		});
		
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; // ширина
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // высота
		dialog.show();
		dialog.getWindow().setAttributes(lp);
	}
	
	
	/**
	 * Opens the dialog for a serial-numbered product; the quantity is fixed at 1 and the serial
	 * number text is read from the row chosen by selectedSerialNumberId.
	 */
	public void showAddProductWithSerialNumberDialog(String product_code, final int idTovar)
	{
			DatabaseConnectorProduct dct = new DatabaseConnectorProduct();
			Cursor c = dct.getOneproduct(Long.valueOf(product_code));
			c.moveToFirst();
			
			oq = new ProductData();
			oq.Code = c.getString(c.getColumnIndexOrThrow("product_code"));
			oq.Name = c.getString(c.getColumnIndexOrThrow("product_name"));
			oq.Unit = c.getString(c.getColumnIndexOrThrow("product_unit"));
			oq.Id = product_code;
			
			DatabaseConnectorPrices dcp = new DatabaseConnectorPrices();
			Cursor cursor = dcp.getActualPrice(c.getString(c.getColumnIndexOrThrow("_id")));
			cursor.moveToFirst();
			
			Double dTemp = Double.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("prices_value")).replace(",", "."));
			oq.SalePrice = dTemp;
			Id = c.getInt(c.getColumnIndexOrThrow("_id"));		
			
			c.moveToNext();
			c.close();
			cursor.close();
			
			final Dialog dialog = new Dialog(getActivity(), R.style.cust_dialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.add_check_product_by_serial);
			dialog.setCanceledOnTouchOutside(true);
			
			// The serial number connector is created on first use and reused afterwards.
			if (dbcsn == null){
				dbcsn = new DatabaseConnectorSerialNumber();
			}
			Cursor cursorSerialNumber = dbcsn.getSerialNumberCursor(Long.valueOf(selectedSerialNumberId));
			cursorSerialNumber.moveToFirst();
			
			etSerialNumberDialog = (EditText)dialog.findViewById(R.id.etSerialNumber);
			etSerialNumberDialog.setText(cursorSerialNumber.getString(cursorSerialNumber.getColumnIndexOrThrow("serial_number")));
			
			etUnitDialog = (EditText)dialog.findViewById(R.id.etUnit);
			etUnitDialog.setText(oq.Unit);
			
			etSkidka = (EditText)dialog.findViewById(R.id.et_skidka);
			etSkidka.setSelectAllOnFocus(true);
			
			etSkidkaPer = (EditText)dialog.findViewById(R.id.et_skidkainper);
			etSkidkaPer.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(3, 2)});
			etSkidkaPer.setSelectAllOnFocus(true);
			
			tvPriceSkidka = (TextView)dialog.findViewById(R.id.etSkidka);
			tvSummaSkidka = (TextView)dialog.findViewById(R.id.etSkidkaSum);
			
			etPriceInCheck = (TextView)dialog.findViewById(R.id.etPrice);
			
			TextView tvCode = (TextView)dialog.findViewById(R.id.etCode);
			
			TextView tvName = (TextView)dialog.findViewById(R.id.etName);
			
			btnAddTovar = (Button)dialog.findViewById(R.id.btnShow);
			
			tvCode.setText(oq.Code);
			
			try{
				tvName.setText(Character.toUpperCase(oq.Name.charAt(0)) + oq.Name.substring(1));
			}	catch(Exception e){
				tvName.setText(oq.Name);
			}
			
			prcSkidka = oq.SalePrice;
			etPriceInCheck.setText(String.format("%.2f",oq.SalePrice).replace(",", "."));
			tvPriceSkidka.setText(String.format("%.2f",prcSkidka).replace(",", "."));
			
			// When editing, fills in the unit discount from the stored line and renames the
			// button, then recalculates as the serial watchers would.
			if(idTovar!=-1){
				etSkidka.setText(String.valueOf(checkTovarList.get(idTovar).Price - checkTovarList.get(idTovar).PriceSkidka));
				btnAddTovar.setText("Сохранить");
				
				changeSkidkaSerial();
			}
			
			etSum = (EditText)dialog.findViewById(R.id.etSum);
			if(etSkidka.getText().toString().equals("")){
				etSum.setText(String.format("%.2f", (1.0d * Double.valueOf(etPriceInCheck.getText().toString()))).replace(",", "."));
			} else{
				etSum.setText(String.format("%.2f", (1.0d * Double.valueOf(tvPriceSkidka.getText().toString()))).replace(",", "."));
			}
			
			// Only the discount watchers are attached; this dialog has no quantity input and no
			// sum watcher.
			etSkidka.addTextChangedListener(twSkidkaSerial);
			etSkidkaPer.addTextChangedListener(twSkidkaPerSerial);
			
			btnAddTovar.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Save writes count 1, the discounted price and the unit discount straight
					// into the line at idTovar and rebuilds totals. New lines go through
					// AddProductWithSerialToCheck.
					if(btnAddTovar.getText().toString().equals("Сохранить")){
						checkTovarList.get(idTovar).Count = 1;
						checkTovarList.get(idTovar).PriceSkidka = Double.valueOf(tvPriceSkidka.getText().toString());
						if(!etSkidka.getText().toString().equals("")){
							checkTovarList.get(idTovar).SumSkidkaNew = Double.valueOf(etSkidka.getText().toString()) *  1.0;
						} else{
							checkTovarList.get(idTovar).SumSkidkaNew = 0.00d * 1.0;
						}
						
						sa = new CheckTovarAdapter(getActivity(), checkTovarList);
						lv.setAdapter(sa);
						
						double sum = 0;
						double skidka = 0;
						for(int j=0;j<checkTovarList.size();j++){
							double doubleValue = Double.valueOf(String.valueOf(checkTovarList.get(j).Count));
							sum +=  doubleValue *checkTovarList.get(j).PriceSkidka;
							tvAllSum.setText(String.format("%.2f",sum).replace(",", "."));
							skidka += checkTovarList.get(j).SumSkidkaNew;
						}
						tvSumFooter.setText(String.format("%.2f", sum).replace(",", "."));
						tvSkidkaFooter.setText(String.format("%.2f", skidka).replace(",", "."));
						
						dialog.dismiss();
						
						return;
					}
					AddProductWithSerialToCheck(idTovar);
				    dialog.dismiss();
				}
			});
			
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(dialog.getWindow().getAttributes());
			lp.width = WindowManager.LayoutParams.MATCH_PARENT; // ширина
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // высота
			dialog.show();
			dialog.getWindow().setAttributes(lp);
		}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch(requestCode){
			case 0:{ // Данные по товару после выбора в списке
				switch(resultCode){
					case -1:{
						switch(intent.getIntExtra("is_serial", -1)){
							case 0:{ // тип "без серийного номера"
								product_code = intent.getStringExtra("product_code");
								ShowAddTovarDialog(product_code, -1);
								break;
							}
							case 1:{ // тип "с серийным номером"
								product_code = intent.getStringExtra("product_code");
								selectedSerialNumberId = intent.getStringExtra("serial_number_id");
								showAddProductWithSerialNumberDialog(product_code, -1);
								break;
							}
						}
						break;
					}
					default:{
						break;
					}
				}
				break;
			}
			case 1:{ // Данные по товару после сканирования штрих-код
				if (resultCode == Activity.RESULT_OK) {
					String contents = intent.getStringExtra("SCAN_RESULT");
					@SuppressWarnings("unused")
					String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
					
					
					DatabaseConnectorProduct dct = new DatabaseConnectorProduct();
					// A scanned code is looked up as product text; a match opens the plain dialog
					// and no match does nothing.
					Cursor cu = dct.getProductWhere(contents);
					cu.moveToFirst();
					
					if(cu.getCount()>0){
						product_code = cu.getString(cu.getColumnIndexOrThrow("_id"));
						ShowAddTovarDialog(cu.getString(cu.getColumnIndexOrThrow("_id")), -1);
					}
					cu.close();
				}
				break;
			}
			case 2:{
				if (resultCode == Activity.RESULT_OK) {
					// Once Bluetooth has been enabled, the scanner loader is restarted in
					// "CONNECT" mode.
					TAG = "CONNECT";
					restartLoading();
				}
				break;
			}
			default:{
				break;
			}
		}
	}
	
	@SuppressLint("ParserError")
	@Override
	public  Loader<Void> onCreateLoader(int id, Bundle args) {
		AsyncTaskLoader<Void> loader = new AsyncTaskLoader<Void>(getActivity()) {
			
			
			@Override
			public Void loadInBackground() {
				
				////////BT_Scan_In/////
				if(TAG.equals("CONNECT")){
					// The scanner address comes from the "FileName" preferences; an empty address
					// ends the run at once.
					SharedPreferences sharedPref = getActivity().getSharedPreferences("FileName", Context.MODE_PRIVATE);
				    String add = sharedPref.getString("BTAdressS", "");
				    if(add.equals("")){
				    	return null;
				    }
				    if (BThelper.mBluetoothAdapter.isEnabled()) 
				    {
				    	BluetoothDevice device;
				    	device = BThelper.mBluetoothAdapter.getRemoteDevice(add);
				    	try{
				    		// BThelper's scan socket is created here, but the data is read from
				    		// connectedSocket, which connectToDevice opens on the same address.
				    		BThelper.btSocketScan = device.createRfcommSocketToServiceRecord(BThelper.MY_UUID);
				    		 
				    	connectToDevice(add);
						int read = 0;
						if (connectedSocket != null) 
						{
							InputStream stream = connectedSocket.getInputStream();
							// This loop blocks on the scanner stream. Each chunk of up to 128
							// bytes travels in its own message, which makes setUI run the
							// product lookup on the handler's thread. A read that returns -1
							// or throws ends the loop. With -1, building the String throws first,
							// and the catch sets read to -1.
							byte[] buffer = new byte[128];
							do 
							{
								try{
									read = stream.read(buffer);
									setUI.obtainMessage(0, new String(buffer, 0, read)).sendToTarget();
								}
								catch (Exception e) {
									read = -1;
								}		
							} while (read > 0);
							BThelper.btSocketScan.close();
						}
				    	} 
				    	catch (IOException m){
				    		m.printStackTrace();
				    		try{
				    			
				    			if(BThelper.btSocketScan!=null)
				    			{
				    				BThelper.btSocketScan.close();
				    			}
				    			  BThelper.bts_connected_scan = false;
				    		} 
				    		catch (IOException ee)
				    		{
				    			ee.printStackTrace();	
				    		}
				    	}
				    	catch (IllegalArgumentException m){
				    		m.printStackTrace();
				    	}
				    	return null;
				    }
				    	
				}
				
				////////BT_Scan_Out/////
				
				////////CREATE_CHECK/////
				if (TAG.equals("CREATE_CHECK"))
				{
		    		// Updates the progress dialog text from this background thread;
		    		// DictionaryDialog passes the change to its handler.
		    		dicDialog.ChangeText(getString(R.string.crete_check_fragment_adding_check_to_database));
			    	
					String d = "";
					String mo = "";
					String mi = "";
					String se = "";
					
					Calendar cal = Calendar.getInstance();
					cal.setTime(new Date());
					
					int year = cal.get(Calendar.YEAR);
			        int month = cal.get(Calendar.MONTH) + 1;
			        int day = cal.get(Calendar.DAY_OF_MONTH);
			        int hour = cal.get(Calendar.HOUR_OF_DAY);
			        int minute = cal.get(Calendar.MINUTE);
			        int second = cal.get(Calendar.SECOND);
					
					if(day<10){
						d = "0" + String.valueOf(day);
					} else{
						d = String.valueOf(day);
					}
					
					if(month<10){
						mo = "0" + String.valueOf(month);
					} else{
						mo = String.valueOf(month);
					}
					
					if(minute<10){
						mi = "0" + String.valueOf(minute);
					} else{
						mi = String.valueOf(minute);
					}
					
					if(second<10){
						se = "0" + String.valueOf(second);
					} else{
						se = String.valueOf(second);
					}
					
					strDate = d+"."+mo+"."+String.valueOf(year)+" "+String.valueOf(hour)+":"+ mi +":"+ se;
				  
				    CashiersData currentUser = UserHelper.getCurrentUser(getActivity());
					
				   DatabaseConnectorCheckLog dccl = new DatabaseConnectorCheckLog();
				   // Stores the check header with a time cut to whole seconds (e.g. 1234567 ms
				   // becomes 1234000), the payment label from tvType and the current cashier's id.
				   dccl.insertCheckLog(String.valueOf("false"), String.valueOf("false"), cal.getTimeInMillis() / 1000L * 1000L, tvType.getText().toString(), "-", currentUser.Id);
				   
				   double tempCheckLogSumma = 0.00d ;
				   
				   for(int i=0;i < checkTovarList.size(); i++){
						DatabaseConnectorProduct dcp = new DatabaseConnectorProduct();
						Cursor cs = dcp.getOneproduct(Long.valueOf(checkTovarList.get(i).IdTovara));
						cs.moveToFirst();
						
						// New stock = stored product_left − line count; with "sellMinus" on, this
						// can go below zero.
						double left = Double.valueOf(cs.getString(cs.getColumnIndexOrThrow("product_left")))-checkTovarList.get(i).Count;
						
						DatabaseConnectorProduct dcpi = new DatabaseConnectorProduct();
						dcpi.updateproduct(Long.valueOf(checkTovarList.get(i).IdTovara), String.valueOf(left));
						
						DatabaseConnectorCheckTovar dcct = new DatabaseConnectorCheckTovar();	
						dcct.insertCheckTovar(
								checkTovarList.get(i).IdCheck,
								checkTovarList.get(i).IdTovara,
								checkTovarList.get(i).IdSerialNumber,
								checkTovarList.get(i).UidSerialNumber,
								String.valueOf(checkTovarList.get(i).Count),
								String.valueOf(checkTovarList.get(i).PriceSkidka),
								String.valueOf(checkTovarList.get(i).Price),
								cal.getTimeInMillis() / 1000L * 1000L
						);
						cs.close();
						
						// change serial number count
						DatabaseConnectorSerialNumber dbcsn = new DatabaseConnectorSerialNumber();
						// Sets the serial number count to 0 for each line, including plain lines
						// whose IdSerialNumber is "-1".
						dbcsn.updateSerialNumberCount(Long.valueOf(checkTovarList.get(i).IdSerialNumber), 0);

						tempCheckLogSumma = tempCheckLogSumma + (checkTovarList.get(i).Count*checkTovarList.get(i).PriceSkidka);
					}
					// The summed total is stored against the first line's IdCheck, which needs at
					// least one line on the check.
					dccl.updateCheckLogSumma(Long.valueOf(checkTovarList.get(0).IdCheck), String.valueOf(tempCheckLogSumma));
					
					//PRINT
					if (BThelper.mBluetoothAdapter != null){
						// Printing happens only when an adapter exists, is enabled and a printer
						// address is set; otherwise the run ends after the database writes.
						if (BThelper.mBluetoothAdapter.isEnabled() && !BThelper.addressPrinter.equals("")){
							dicDialog.ChangeText(getString(R.string.cash_fragment_connect_to_printer) + " \"" + BThelper.addressPrinter + "\"");
							BluetoothDevice device = BThelper.mBluetoothAdapter.getRemoteDevice(BThelper.addressPrinter);
							
							try{
								// A new socket is made unless BThelper reports a live printer
								// connection; the end of this block closes it and clears the flag.
								if (!BThelper.bts_connected) {
									BThelper.btSocket = device.createRfcommSocketToServiceRecord(BThelper.MY_UUID); 
								}
							}
							catch (IOException e) {
								Toast.makeText(getActivity(), "In onResume() and socket create failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
							} 
							
							try{
								BThelper.outStream = BThelper.btSocket.getOutputStream();
							} 
							catch (IOException e) {
								Toast.makeText(getActivity(),"In onResume() and output stream creation failed:" + e.getMessage() + ".", Toast.LENGTH_SHORT).show();
							}
							
							try{
								BThelper.btSocket.connect();
								BThelper.bts_connected = true;

								dicDialog.ChangeText("Печать ...");
								try {   
									BThelper.outStream.write(0x1B); //set print mode
								    BThelper.outStream.write(0x21);
								    BThelper.outStream.write(0x50);
								    
									BThelper.outStream.write(0x1B); //init for alignment
									BThelper.outStream.write(0x61);
									BThelper.outStream.write(0x03);
									
									SharedPreferences pref = DBHelper.ctx.getSharedPreferences("MCver", Context.MODE_PRIVATE);
									// Prints each non-empty header line from "wsPrint", then one
									// blank line.
									String[] strings = pref.getString("wsPrint","MYSHOP\n0000000000\nГород, ул. Примерная 1").split("\n");
								    for(int i=0; i<strings.length; i++){
								    	if(strings[i].length()>0){
							    	    	String str = strings[i];
							    	    	byte[] msgBuffer = str.getBytes("cp-1251");
									    	BThelper.outStream.write(msgBuffer);
									    	BThelper.outStream.write('\n');
								    	}
								    }
								   
								    BThelper.outStream.write('\n');
									
						                BThelper.outStream.flush();


								} catch (UnsupportedEncodingException e1) {
									e1.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
						 
								//Print items, totals and footer
								try {   
									BThelper.outStream.write(0x1B); //init for align center
									BThelper.outStream.write(0x61);
									BThelper.outStream.write(0x01);
									
									BThelper.outStream.write(0x1B); //set print mode
								    BThelper.outStream.write(0x21);
								    BThelper.outStream.write(0x50);
								    
									for(int i = 0;i < checkTovarList.size(); i++){
										
										DatabaseConnectorProduct dcp = new DatabaseConnectorProduct();
										Cursor c = dcp.getOneproduct(Long.valueOf(checkTovarList.get(i).IdTovara));
										c.moveToFirst();

								
								    	String text = "";
								    	
								    	// The printed name is the capitalised product name with
								    	// each non-empty extra field appended after a comma: name
								    	// "cable" with tthone "2m" and empty tthtwo prints
								    	// "Cable,2m".
								    	if(c.getString(c.getColumnIndexOrThrow("product_tthone")).equals("") && c.getString(c.getColumnIndexOrThrow("product_tthtwo")).equals("")){
											try{
												text = (Character.toUpperCase(c.getString(c.getColumnIndexOrThrow("product_name")).charAt(0)) + c.getString(c.getColumnIndexOrThrow("product_name")).substring(1));
											} catch(Exception e){
												text = (c.getString(c.getColumnIndexOrThrow("product_name")));
											}
										} else{
											if(!c.getString(c.getColumnIndexOrThrow("product_tthone")).equals("") && c.getString(c.getColumnIndexOrThrow("product_tthtwo")).equals("")){
												try{
													text = (Character.toUpperCase(c.getString(c.getColumnIndexOrThrow("product_name")).charAt(0)) + c.getString(c.getColumnIndexOrThrow("product_name")).substring(1) + ",") + c.getString(c.getColumnIndexOrThrow("product_tthone"));
												} catch(Exception e){
													text = (c.getString(c.getColumnIndexOrThrow("product_name")) + ",") + c.getString(c.getColumnIndexOrThrow("product_tthone"));
												}				
											}
											if(c.getString(c.getColumnIndexOrThrow("product_tthone")).equals("") && !c.getString(c.getColumnIndexOrThrow("product_tthtwo")).equals("")){
												try{
													text = (Character.toUpperCase(c.getString(c.getColumnIndexOrThrow("product_name")).charAt(0)) + c.getString(c.getColumnIndexOrThrow("product_name")).substring(1) + ",") + c.getString(c.getColumnIndexOrThrow("product_tthtwo"));		
												} catch(Exception e){
													text = (c.getString(c.getColumnIndexOrThrow("product_name")) + ",") + c.getString(c.getColumnIndexOrThrow("product_tthtwo"));	
												}			
											}
											if(!c.getString(c.getColumnIndexOrThrow("product_tthone")).equals("") && !c.getString(c.getColumnIndexOrThrow("product_tthtwo")).equals("")){
												try{
													text = (Character.toUpperCase(c.getString(c.getColumnIndexOrThrow("product_name")).charAt(0)) + c.getString(c.getColumnIndexOrThrow("product_name")).substring(1) + ",") + c.getString(c.getColumnIndexOrThrow("product_tthone")) + ",";
												} catch(Exception e){
													text = (c.getString(c.getColumnIndexOrThrow("product_name")) + ",") + c.getString(c.getColumnIndexOrThrow("product_tthone")) + ",";
												}								
												text = text + c.getString(c.getColumnIndexOrThrow("product_tthtwo"));
											}
								    	}
								    	 
								    	byte[] msgBuffer = text.getBytes("cp-1251");
								    	BThelper.outStream.write(msgBuffer);
								    	BThelper.outStream.write('\n');
								    	
								    	text = String.valueOf(checkTovarList.get(i).Count)  + " X " + String.valueOf(checkTovarList.get(i).PriceSkidka);
								    	
								    	// Pads "count X price" to 15 characters before " :" and
								    	// the line total: "2.0 X 170.0" has 11, gets 4 spaces and
								    	// prints "2.0 X 170.0     :340.00".
								    	int len = 15 - text.length();
								    	if (len > 0){
								    		for (int j = 0; j < len; j++){
								    		text += " "; 
								    		}
								    	}
								    	
								    	text += " :"+String.format("%.2f",(checkTovarList.get(i).PriceSkidka * checkTovarList.get(i).Count)).replace(",", ".");
								    	
								    	msgBuffer = text.getBytes("cp-1251");
								    	BThelper.outStream.write(msgBuffer);
								    	BThelper.outStream.write('\n');
								    }
								    
									//Horizontal Line
								    String text = "------------------------";
							    	byte[] msgBuffer = text.getBytes("cp-1251");
							    	BThelper.outStream.write(msgBuffer);
							    	BThelper.outStream.write('\n');		
							    	
							    	//Итого
								    BThelper.outStream.write(0x1D); //Increase char size
								    BThelper.outStream.write(0x21); 
								    BThelper.outStream.write(0x01);
								    
								    // The printed total is taken from the payment dialog's
								    // tvSumma.
								    text = getString(R.string.crete_check_fragment_total) + "           :" + tvSumma.getText().toString();
							    	msgBuffer = text.getBytes("cp-1251");
							    	BThelper.outStream.write(msgBuffer);
							    	BThelper.outStream.write('\n');
									
								    BThelper.outStream.write(0x1D); //Reset char size
								    BThelper.outStream.write(0x21); 
								    BThelper.outStream.write(0x00);

								    
							    	// The discount line is printed only when the footer discount
							    	// is not "0.00".
							    	if(!tvSkidkaFooter.getText().toString().equals("0.00")){
							    		text = getString(R.string.crete_check_fragment_discount) + "          :" + tvSkidkaFooter.getText().toString();
								    	msgBuffer = text.getBytes("cp-1251");
								    	BThelper.outStream.write(msgBuffer);
								    	BThelper.outStream.write('\n');
							    	}

							    	//Horizontal Line
								    text = "------------------------";
							    	msgBuffer = text.getBytes("cp-1251");
							    	BThelper.outStream.write(msgBuffer);
							    	BThelper.outStream.write('\n');
							    	
							    	//Date/Time
							    	text = strDate;
								    msgBuffer = text.getBytes("cp-1251");
							    	BThelper.outStream.write(msgBuffer);
							    	BThelper.outStream.write('\n');
							    	BThelper.outStream.write('\n');
							    	
			                        BThelper.outStream.flush();
							    	 
									//SPASIBO ZA POKUPKU
									BThelper.outStream.write(0x1B); //set print mode
								    BThelper.outStream.write(0x21);
								    BThelper.outStream.write(0x51);
								    
									BThelper.outStream.write(0x1B); //init for alignment
									BThelper.outStream.write(0x61);
									BThelper.outStream.write(0x03);
									
									SharedPreferences pref = DBHelper.ctx.getSharedPreferences("MCver", Context.MODE_PRIVATE);
									// Prints each non-empty footer line from "wsPrintFooter", then
									// five line feeds.
									String[] stringsFooter = pref.getString("wsPrintFooter","Спасибо за покупку! :)\n\nНЕ ФИСКАЛЬНЫЙ ЧЕК").split("\n");
								    for(int i=0; i<stringsFooter.length; i++){
								    	if(stringsFooter[i].length()>0){
							    	    	String str = stringsFooter[i];
							    	    	byte[] msgBuffer1 = str.getBytes("cp-1251");
									    	BThelper.outStream.write(msgBuffer1);
									    	BThelper.outStream.write('\n');
								    	}
								    }
								   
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
								
								// Waits 500 ms per line before closing the socket, e.g. 1.5 s for
								// three lines.
								Thread.sleep(500*checkTovarList.size());
								
								try {
									BThelper.btSocket.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
								BThelper.bts_connected = false;
								Log.d("Cash", "...Connection established and data link opened...");
							} catch (IOException e1) {
								try{
									BThelper.btSocket.close();
									BThelper.bts_connected = false;
								} catch (IOException e2) {
									BThelper.bts_connected = false;
									getActivity().runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(getActivity(), "In onResume() and unable to close socket during connection failure", Toast.LENGTH_SHORT).show();
										}
									});
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							} 
						}
					}
				}
				return null;
			}
		};
		loader.forceLoad();
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Void> loader, Void result) {
		// After a save the adapter is rebuilt and hideDialog moves on to the check log; TAG is
		// cleared so a later run does not repeat this. In any mode the progress bar is hidden.
		if(TAG.equals("CREATE_CHECK")){
			sa = new CheckTovarAdapter(getActivity(), checkTovarList);
			lv.setAdapter(sa);
			hideDialog();
			TAG = "";
		}
		
		pbL.setVisibility(View.GONE);
		Log.d(TAG, "onLoadFinished(): done loading!");
	}

	@Override
	public void onLoaderReset(Loader<Void> loader) {
		
	}
	
	/**
	 * initLoader reuses loader 0 if it exists, so repeated calls don't start a second run.
	 */
	protected void startLoading() {
		pbL.setVisibility(View.VISIBLE);
		Log.d(TAG, "startLoading(): starting loader");
		getLoaderManager().initLoader(0, null, this);
	}
	
	/**
	 * restartLoader drops the old loader and calls onCreateLoader again, which runs the current
	 * TAG at once. For "CREATE_CHECK" the progress dialog is shown first.
	 */
	protected void restartLoading() {
		pbL.setVisibility(View.VISIBLE);
		if(TAG.equals("CREATE_CHECK")){
			showDialog();
		}
		Log.d(TAG, "restartLoading(): re-starting loader");
		getLoaderManager().restartLoader(0, null, this);
	}
	
	public synchronized static void disconnect()
	{
		if (outputStream != null) {
			try { outputStream.flush();
			outputStream.close(); } catch (IOException e) { e.printStackTrace(); } catch (NullPointerException e) {}
		}
		outputStream = null;
		
		if (inputStream != null) {
			try { inputStream.close(); } catch (IOException e) { e.printStackTrace(); } catch (NullPointerException e) {}
		}
		inputStream = null;
		
		if (connectedSocket != null) {
			try {
				connectedSocket.getOutputStream().close();
				connectedSocket.getInputStream().close();
				connectedSocket.close();
			} catch (IOException e) { e.printStackTrace(); } catch (NullPointerException e) {}
		}
		connectedSocket = null;
		
		connectedDevice = null;
	}
	
	public synchronized static void connectToDevice(final String macAddress) {
		// Drops any earlier connection, then opens an RFCOMM socket to the given address with
		// uuidSpp and wraps its streams in buffers. Discovery is cancelled before connecting; a
		// failed connect or stream fetch returns without throwing.
		assert(eventReceiver != null);
		
		disconnect();
		
		BluetoothDevice device = btAdapter.getRemoteDevice(macAddress);
		connectedDevice = device;
		
		connectedDevice.getName();
		
		try {
			final BluetoothSocket socket = device.createRfcommSocketToServiceRecord(uuidSpp);
			connectedSocket = socket;
			
			if (socket != null) {
				if (btAdapter.isDiscovering()) {
					btAdapter.cancelDiscovery();
				}
				try {
					socket.connect();
				} catch (IOException ex) {
					ex.toString();
					return;
				}
				
				// Get the input and output streams
				try {
					final InputStream realInputStream = socket.getInputStream();
					if (realInputStream == null) {
						return;
					}
					inputStream = new BufferedInputStream(realInputStream);
				} catch (IOException ex) {
					ex.toString();
					return;
				}
				
				try {
					final OutputStream realOutputStream = socket.getOutputStream();
					if (realOutputStream == null) {
						return;
					}
					outputStream = new BufferedOutputStream(realOutputStream);
				} catch (IOException c) { 
					c.toString();
				}
			}
		} catch (IOException e) { e.printStackTrace(); } catch (NullPointerException e) {}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		if(BThelper.bts_connected_scan)
		{
			try{
				BThelper.btSocketScan.close();
			}catch (IOException e1)
			{
				e1.printStackTrace();
			}
			BThelper.bts_connected_scan = false;
		}
		disconnect();
	}
	
	private void AddToCheckScan(Cursor c)
	{	
		// a scanned line is unsaved, as one added through the dialog
		isEdit = true;
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		
		int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        
        // Builds a "yyyy-MM-dd HH:mm:ss" string from Calendar fields, with the hour from
        // Calendar.HOUR (0–11), and parses it with Joda into the line's time.
        String dateTemp = String.valueOf(year) + "-" + String.valueOf(month) + "-" + String.valueOf(day) + " " + String.valueOf(hour) + ":" + String.valueOf(minute) + ":" + String.valueOf(second);
        
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
        DateTime dt = formatter.parseDateTime(dateTemp);
	
        DatabaseConnectorPrices dcpr = new DatabaseConnectorPrices();
		Cursor cursor = dcpr.getActualPrice(c.getString(c.getColumnIndexOrThrow("_id")));
		cursor.moveToFirst();
		
		Double dTemp = Double.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("prices_value")));
		
		boolean temp = false;
		if(checkTovarList.size()>0){
			for(int i=0;i < checkTovarList.size(); i++){
				// A scan adds 1 to each line of the same product whose discounted price equals the
				// current price exactly; if none matches, a new line is made with list and
				// discounted price both set to that price.
				if((dTemp == checkTovarList.get(i).PriceSkidka) && c.getString(c.getColumnIndexOrThrow("_id")).equals(checkTovarList.get(i).IdTovara)){
					checkTovarList.get(i).Count += 1.0;
					temp = true;
				}
			}
		}
		if(temp==false){
			CheckTovarData ctd = new CheckTovarData(-1, String.valueOf(newLog), c.getString(c.getColumnIndexOrThrow("_id")), "-1", 1, dTemp,dTemp, dt);
			checkTovarList.add(ctd);
		}
		
		ibNext.setEnabled(true);
		
		if(!checkTovarList.isEmpty()){
			double sum = 0;
			double skidka = 0;
			for(int i=0;i<checkTovarList.size();i++){
				double doubleValue = Double.valueOf(String.valueOf(checkTovarList.get(i).Count));
				sum +=  doubleValue *checkTovarList.get(i).PriceSkidka;
				tvAllSum.setText(String.format("%.2f",sum).replace(",", "."));
				skidka += checkTovarList.get(i).SumSkidkaNew;
			}
			sa = new CheckTovarAdapter(getActivity(), checkTovarList);
			tvSumFooter.setText(String.format("%.2f", sum).replace(",", "."));
			tvSkidkaFooter.setText(String.format("%.2f", skidka).replace(",", "."));
			
			headerView.setVisibility(View.VISIBLE);
			footerView.setVisibility(View.VISIBLE);
			
			lv.setAdapter(sa);
		}
	}
	
	/**
	 * Adds the product from the plain dialog, or replaces the edited line when idTovar is not -1,
	 * then rebuilds totals and shows the header and footer.
	 */
	private void AddToCheck(int idTovar) {
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		
		int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        
        String dateTemp = String.valueOf(year) + "-" + String.valueOf(month) + "-" + String.valueOf(day) + " " + String.valueOf(hour) + ":" + String.valueOf(minute) + ":" + String.valueOf(second);
        
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
        DateTime dt = formatter.parseDateTime(dateTemp);
		
		boolean temp = false;
		if(checkTovarList.size()>0){
			for(int i=0;i < checkTovarList.size(); i++){
				// Lines of the same product at the same discounted price are merged by adding the
				// quantity: A at 170.00 × 2 plus A at 170.00 × 1 becomes one line × 3, while A at
				// 200.00 gets its own line.
				if((Double.valueOf(tvPriceSkidka.getText().toString()) == checkTovarList.get(i).PriceSkidka) && product_code.equals(checkTovarList.get(i).IdTovara)){
					checkTovarList.get(i).Count += Double.valueOf(etCount.getText().toString());
					temp = true;
				}
			}
		}
		if(temp==false){
			CheckTovarData ctd;
			// A new line keeps the list price, the discounted price and the per-unit discount,
			// with 0 used when the discount field is empty.
			if(etSkidka.getText().toString().equals("")){
				DatabaseConnectorProduct dcp = new DatabaseConnectorProduct();
				Cursor cs = dcp.getOneproduct(Long.valueOf(oq.Id));
				cs.moveToFirst();
				
				ctd = new CheckTovarData(-1, String.valueOf(newLog), cs.getString(cs.getColumnIndexOrThrow("_id")), "-1", "-1", Double.valueOf(etCount.getText().toString()), Double.valueOf(etPriceInCheck.getText().toString()), Double.valueOf(tvPriceSkidka.getText().toString()), 0, dt);
				
				cs.close();
			} else{
				DatabaseConnectorProduct dcp = new DatabaseConnectorProduct();
				Cursor cs = dcp.getOneproduct(Long.valueOf(oq.Id));
				cs.moveToFirst();
				
				ctd = new CheckTovarData(-1, String.valueOf(newLog), cs.getString(cs.getColumnIndexOrThrow("_id")), "-1", "-1", Double.valueOf(etCount.getText().toString()), Double.valueOf(etPriceInCheck.getText().toString()), Double.valueOf(tvPriceSkidka.getText().toString()), Double.valueOf(etSkidka.getText().toString()), dt);
				
				cs.close();
			}
			checkTovarList.add(ctd);
		}
		// The replacement is appended first and the old line removed afterwards; since appending
		// doesn't shift earlier indices, idTovar still points at the old line.
		if(idTovar!=-1){
			checkTovarList.remove(idTovar);
		}
		
		ibNext.setEnabled(true);
		if(!checkTovarList.isEmpty()){
			double sum = 0;
			double skidka = 0;
			for(int i=0;i<checkTovarList.size();i++){
				double doubleValue = Double.valueOf(String.valueOf(checkTovarList.get(i).Count));
				sum +=  doubleValue *checkTovarList.get(i).PriceSkidka;
				tvAllSum.setText(String.format("%.2f",sum).replace(",", "."));
				skidka += checkTovarList.get(i).SumSkidkaNew;
			}
			sa = new CheckTovarAdapter(getActivity(), checkTovarList);
			tvSumFooter.setText(String.format("%.2f",sum).replace(",", "."));
			tvSkidkaFooter.setText(String.format("%.2f",skidka).replace(",", "."));
			
			headerView.setVisibility(View.VISIBLE);
			footerView.setVisibility(View.VISIBLE);

			lv.setAdapter(sa);
		}
	}
	
	
	/**
	 * Adds a serial-numbered product as its own line with quantity 1, the serial id and its uid;
	 * unlike AddToCheck it never merges lines.
	 */
	private void AddProductWithSerialToCheck(int idTovar) {
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		
		int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        
        String dateTemp = String.valueOf(year) + "-" + String.valueOf(month) + "-" + String.valueOf(day) + " " + String.valueOf(hour) + ":" + String.valueOf(minute) + ":" + String.valueOf(second);
        
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
        DateTime dt = formatter.parseDateTime(dateTemp);
        
        CheckTovarData ctd;
		if(etSkidka.getText().toString().equals("")){
			DatabaseConnectorProduct dcp = new DatabaseConnectorProduct();
			Cursor cs = dcp.getOneproduct(Long.valueOf(oq.Id));
			cs.moveToFirst();
			
			DatabaseConnectorSerialNumber dbcsn = new DatabaseConnectorSerialNumber();
			
			ctd = new CheckTovarData(-1, String.valueOf(newLog), cs.getString(cs.getColumnIndexOrThrow("_id")), selectedSerialNumberId, dbcsn.getUid(Long.valueOf(selectedSerialNumberId)), 1.0, Double.valueOf(etPriceInCheck.getText().toString()), Double.valueOf(tvPriceSkidka.getText().toString()), 0, dt);
			
			cs.close();
		} else{
			DatabaseConnectorProduct dcp = new DatabaseConnectorProduct();
			Cursor cs = dcp.getOneproduct(Long.valueOf(oq.Id));
			cs.moveToFirst();
			
			ctd = new CheckTovarData(-1, String.valueOf(newLog), cs.getString(cs.getColumnIndexOrThrow("_id")), selectedSerialNumberId, dbcsn.getUid(Long.valueOf(selectedSerialNumberId)), 1.0, Double.valueOf(etPriceInCheck.getText().toString()), Double.valueOf(tvPriceSkidka.getText().toString()), Double.valueOf(etSkidka.getText().toString()), dt);
			
			cs.close();
		}
		
		checkTovarList.add(ctd);
		if(idTovar!=-1){
			checkTovarList.remove(idTovar);
		}
		ibNext.setEnabled(true);
		if(!checkTovarList.isEmpty()){
			double sum = 0;
			double skidka = 0;
			for(int i=0;i<checkTovarList.size();i++){
				double doubleValue = Double.valueOf(String.valueOf(checkTovarList.get(i).Count));
				sum +=  doubleValue *checkTovarList.get(i).PriceSkidka;
				tvAllSum.setText(String.format("%.2f",sum).replace(",", "."));
				skidka += checkTovarList.get(i).SumSkidkaNew;
			}
			sa = new CheckTovarAdapter(getActivity(), checkTovarList);
			tvSumFooter.setText(String.format("%.2f",sum).replace(",", "."));
			tvSkidkaFooter.setText(String.format("%.2f",skidka).replace(",", "."));
			
			headerView.setVisibility(View.VISIBLE);
			footerView.setVisibility(View.VISIBLE);

			lv.setAdapter(sa);
		}
	}
	
	// пересчёт цены и процента скидки по сумме скидки
	private void changeSkidka() {
		// The discount is clamped to the list price, and the percent is truncated to two places:
		// price 200 with discount 30 gives t 170 and 15.00 %, price 30 with discount 7 gives t 23
		// and (23.333 + 0.005) × 100 → 2333 → 23.33 %.
		if(prcSkidka != 0 && !etSkidka.getText().toString().equals("")){
			if(etSkidka.getText().toString().equals(".")){
				etSkidkaPer.removeTextChangedListener(twSkidkaPer);
				etSkidka.removeTextChangedListener(twSkidka);
				etSkidka.setText("");
				etSkidkaPer.addTextChangedListener(twSkidkaPer);
				etSkidka.addTextChangedListener(twSkidka);
				return;
			}
			if(Double.valueOf(etSkidka.getText().toString()) >= Double.valueOf(etPriceInCheck.getText().toString())){
				etSkidkaPer.removeTextChangedListener(twSkidkaPer);
				etSkidka.removeTextChangedListener(twSkidka);
				etSkidka.setText(etPriceInCheck.getText().toString());
				etSkidkaPer.addTextChangedListener(twSkidkaPer);
				etSkidka.addTextChangedListener(twSkidka);
			}
			
			double t = prcSkidka - Double.valueOf(etSkidka.getText().toString());
			
			double b = Double.valueOf(String.valueOf((int) (((100-((t / prcSkidka)*100) + 0.005) * 100))));
			double skidkaper = b / 100;
			
			tvPriceSkidka.setText(String.format("%.2f",t).replace(",", "."));
			etSkidkaPer.removeTextChangedListener(twSkidkaPer);
			etSkidkaPer.setText(String.format("%.2f",skidkaper).replace(",", "."));
			etSkidkaPer.addTextChangedListener(twSkidkaPer);
			
			tvSummaSkidka.setText(Html.fromHtml(String.format("%.2f", (Double.valueOf(etCount.getText().toString()) * Double.valueOf(etPriceInCheck.getText().toString()))).replace(",", ".") + " - " + String.format("%.2f", (Double.valueOf(etCount.getText().toString()) * Double.valueOf(etPriceInCheck.getText().toString())) - Double.valueOf(etCount.getText().toString()) * Double.valueOf(tvPriceSkidka.getText().toString())).replace(",", ".") + " = " + "<b>" + String.format("%.2f", Double.valueOf(etCount.getText().toString()) * Double.valueOf(tvPriceSkidka.getText().toString())).replace(",", ".") + "</b>"));
			etSum.removeTextChangedListener(twEtSum);
			etSum.setText(String.format("%.2f",(Double.valueOf(etCount.getText().toString())*Double.valueOf(tvPriceSkidka.getText().toString()))).replace(",", "."));
			etSum.addTextChangedListener(twEtSum);

		} else{
			etSkidkaPer.removeTextChangedListener(twSkidkaPer);
			etSkidka.removeTextChangedListener(twSkidka);
			etSkidka.setText("");
			etSkidkaPer.setText("");
			tvPriceSkidka.setText(String.format("%.2f", prcSkidka).replace(",", "."));
			etSkidkaPer.addTextChangedListener(twSkidkaPer);
			etSkidka.addTextChangedListener(twSkidka);
			
			tvSummaSkidka.setText(String.format("%.2f",(Double.valueOf(etCount.getText().toString())*Double.valueOf(etPriceInCheck.getText().toString()))).replace(",", "."));
			etSum.removeTextChangedListener(twEtSum);
			etSum.setText(String.format("%.2f",(Double.valueOf(etCount.getText().toString()) * Double.valueOf(etPriceInCheck.getText().toString()))).replace(",", "."));
			etSum.addTextChangedListener(twEtSum);
		}
		ValidateDataCheck();
	}
	
	private void changeSkidkaSerial() {
		// Same calculation as changeSkidka with the quantity fixed at 1; etSum is set directly and
		// the add button is not revalidated.
		if(prcSkidka != 0 && !etSkidka.getText().toString().equals("")){
			if(etSkidka.getText().toString().equals(".")){
				etSkidkaPer.removeTextChangedListener(twSkidkaPerSerial);
				etSkidka.removeTextChangedListener(twSkidkaSerial);
				etSkidka.setText("");
				etSkidkaPer.addTextChangedListener(twSkidkaPerSerial);
				etSkidka.addTextChangedListener(twSkidkaSerial);
			} else{
				if(Double.valueOf(etSkidka.getText().toString()) >= Double.valueOf(etPriceInCheck.getText().toString())){
					etSkidkaPer.removeTextChangedListener(twSkidkaPerSerial);
					etSkidka.removeTextChangedListener(twSkidkaSerial);
					etSkidka.setText(etPriceInCheck.getText().toString());
					etSkidkaPer.addTextChangedListener(twSkidkaPerSerial);
					etSkidka.addTextChangedListener(twSkidkaSerial);
				}
				
				double t = prcSkidka - Double.valueOf(etSkidka.getText().toString());
				
				double b = Double.valueOf(String.valueOf((int) (((100-((t / prcSkidka)*100) + 0.005) * 100))));
				double skidkaper = b / 100;
				
				tvPriceSkidka.setText(String.format("%.2f",t).replace(",", "."));
				etSkidkaPer.removeTextChangedListener(twSkidkaPerSerial);
				etSkidkaPer.setText(String.format("%.2f",skidkaper).replace(",", "."));
				etSkidkaPer.addTextChangedListener(twSkidkaPerSerial);

				tvSummaSkidka.setText(Html.fromHtml(String.format("%.2f", (1.0d * Double.valueOf(etPriceInCheck.getText().toString()))).replace(",", ".") + " - " + String.format("%.2f", (1.0d * Double.valueOf(etPriceInCheck.getText().toString())) - 1.0d * Double.valueOf(tvPriceSkidka.getText().toString())).replace(",", ".") + " = " + "<b>" + String.format("%.2f", 1.0d * Double.valueOf(tvPriceSkidka.getText().toString())).replace(",", ".") + "</b>"));
				etSum.setText(String.format("%.2f",(1.0d*Double.valueOf(tvPriceSkidka.getText().toString()))).replace(",", "."));
			}
		} else{
			etSkidkaPer.removeTextChangedListener(twSkidkaPerSerial);
			etSkidka.removeTextChangedListener(twSkidkaSerial);
			etSkidka.setText("");
			etSkidkaPer.setText("");
			tvPriceSkidka.setText(String.format("%.2f", prcSkidka).replace(",", "."));
			etSkidkaPer.addTextChangedListener(twSkidkaPerSerial);
			etSkidka.addTextChangedListener(twSkidkaSerial);
			
			tvSummaSkidka.setText(String.format("%.2f",(1.0d*Double.valueOf(etPriceInCheck.getText().toString()))).replace(",", "."));
			etSum.setText(String.format("%.2f",(1.0d * Double.valueOf(etPriceInCheck.getText().toString()))).replace(",", "."));
		}
	}
	
	private void ValidateDataCheck(){
		// With "sellMinus" off the add button needs a quantity above 0; with it on, the button is
		// disabled only when the quantity parses to 0, so "0.0" disables it as well.
		if(!DBHelper.ctx.getSharedPreferences("MCver", Context.MODE_PRIVATE).getBoolean("sellMinus", true)){
			if(!(etCount.getText().toString().length() > 0) || Double.valueOf(etCount.getText().toString()) <= 0){
				btnAddTovar.setEnabled(false);
			}  else{
				btnAddTovar.setEnabled(true);
			}
		} else{
			btnAddTovar.setEnabled(true);
			if(etCount.getText().toString().equals("0") || Double.valueOf(etCount.getText().toString()) == 0){
				btnAddTovar.setEnabled(false);
			}
		}
	}
	
	private void showDialog() {
		// Removes any fragment tagged "dialog", then shows a non-cancellable progress dialog and
		// keeps it in dicDialog for the loader's text updates.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		
        dicDialog = new DictionaryDialog();
        dicDialog.setCancelable(false);
        dicDialog.show(ft, "dialog");
    }
	
	private void hideDialog() {
		// Runs later through mHandler rather than inside onLoadFinished. If the progress dialog is
		// found it is removed, the check log screen opens for the first line's check id, and this
		// activity finishes.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
		        FragmentTransaction ft = getFragmentManager().beginTransaction();
		        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
		        if (prev != null) {
		        	ft.remove(prev).commit();
		        	Intent intent = new Intent(getActivity(), CheckLogActivity.class);
					intent.putExtra("check_id", checkTovarList.get(0).IdCheck);
					startActivity(intent);
					getActivity().finish();
		        }
			}
		});
    }
	
    /**
     * Progress dialog whose text can be changed from the loader thread: ChangeText stores the
     * message and sends an empty message to the handler, which applies it on the handler's thread.
     * If the dialog does not exist yet, onCreateDialog uses the stored message.
     */
    @SuppressLint("ValidFragment")
	public static class DictionaryDialog extends DialogFragment {
        ProgressDialog dialog = null;
        String message = "";
        
        // updates the shown message on the UI thread
        private Handler handler = new Handler() {
        	@Override
        	public void handleMessage(Message msg) {
        		if (dialog != null) {
        			dialog.setMessage(message);
        		}
        	}
        };
        
        public void ChangeText(String msg){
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
}
