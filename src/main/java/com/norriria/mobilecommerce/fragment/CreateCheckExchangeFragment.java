/*
 * Screen for building an exchange check from two product lists: a "From" list whose quantities are
 * added back to stock, and a "To" list whose quantities are taken out of stock. Products arrive
 * from a product picker or a barcode scanner. They pass through a quantity dialog, or a
 * serial-number dialog fixed at one piece, and then land in the lists through AddToCheck or
 * AddProductWithSerialToCheck. The dialog methods store the current product (oq), its input fields
 * and product_code in fields that AddToCheck, the count TextWatcher and ValidateDataCheck read
 * later, so a dialog must be built before those run. The exchange button is enabled only while
 * both list totals are equal and nonzero. Pressing it runs a background loader that writes the
 * log, the rows, stock levels and serial counts, then opens the log screen.
 */
package com.norriria.mobilecommerce.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norriria.mobilecommerce.CheckExchangeLogActivity;
import com.norriria.mobilecommerce.ProductActivity;
import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.adapters.CheckExchangeTovarAdapter;
import com.norriria.mobilecommerce.adapters.CheckTovarAdapter;
import com.norriria.mobilecommerce.data.CheckTovarData;
import com.norriria.mobilecommerce.data.ProductData;
import com.norriria.mobilecommerce.db.DBHelper;
import com.norriria.mobilecommerce.db.DatabaseConnectorCheckExchangeLog;
import com.norriria.mobilecommerce.db.DatabaseConnectorCheckExchangeTovar;
import com.norriria.mobilecommerce.db.DatabaseConnectorPrices;
import com.norriria.mobilecommerce.db.DatabaseConnectorProduct;
import com.norriria.mobilecommerce.db.DatabaseConnectorSerialNumber;
import com.norriria.mobilecommerce.helper.TopRightMenuHelper;
import com.google.zxing.client.android.CaptureActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * The fragment is its own LoaderCallbacks, so the save loader created in onCreateLoader reports
 * back to onLoadFinished here.
 */
public class CreateCheckExchangeFragment extends Fragment implements LoaderManager.LoaderCallbacks<Void>{
	
	/**
	 * The two sides of the exchange. They are created once, guarded by mFirstRun, and kept across
	 * activity recreation because the instance is retained. Every method that reads them assumes
	 * they are non-null.
	 */
	private ArrayList<CheckTovarData> checkTovarListFrom = null;
	private ArrayList<CheckTovarData> checkTovarListTo = null;
	private ListView lvFrom = null;
	private ListView lvTo = null;
	/**
	 * Adapters are rebuilt in onResume against the current ListViews. AddToCheck creates them
	 * lazily when it finds them null.
	 */
	private CheckTovarAdapter saFrom = null;
	private CheckExchangeTovarAdapter saTo = null;
    private RelativeLayout btnAddFromDirectoryFrom = null;
    private RelativeLayout btnAddFromScannerFrom = null;
    private RelativeLayout btnDeleteAllFrom = null;
    private RelativeLayout btnAddFromDirectoryTo = null;
    private RelativeLayout btnAddFromScannerTo = null;
    private RelativeLayout btnDeleteAllTo = null;
	private Button btnExchange = null;
    private ImageButton icon = null;
	private Toast helpToast = null;
	
	private EditText etName = null;
	private EditText etUnit = null;
	private EditText etPrice = null;
	private EditText etLeft = null;
	private EditText etCount = null;
    private EditText etBarcode = null;
    private EditText etSerialNumberDialog = null;
	private Button btnAddProduct = null;
	/**
	 * Scratch totals that compareSums resets and refills on every call.
	 */
	private double productFromSum = 0.0;
	private double productToSum = 0.0;
	
	/**
	 * Product loaded by the last dialog opened. AddToCheck reads its Id, and the count watcher
	 * reads its Left to cap the entered quantity.
	 */
	private ProductData oq=null;
	private String strDate="";
	/**
	 * Product id of the current selection, set in onActivityResult before a dialog opens.
	 * AddToCheck matches it against IdTovara to merge repeated additions, and the count watcher
	 * uses it to total quantities already in the From list.
	 */
	private String product_code = "";
	private int Id = -1;
	/**
	 * Check id stamped on every row added in this session, taken as the log row count plus one by
	 * getNewLogId.
	 */
	private int newLogID = -1;
	/**
	 * Doubles as the Log tag and as the mode flag read by the loader: only the value "EXCHANGE"
	 * makes loadInBackground save anything.
	 */
	private String TAG = "";
    private ProgressBar pbL=null;
    /**
     * Set by the add buttons in both dialogs. While it is true, onBackPressed asks for
     * confirmation before finishing.
     */
    private boolean isEdit=false;
    /**
     * Keeps a retained instance from replacing its lists when onActivityCreated runs again for a
     * new activity.
     */
    private boolean mFirstRun = true;


    /**
     * Request codes for startActivityForResult. onActivityResult switches on them, so the four
     * values must stay distinct.
     */
    private final static int ID_PRODUCT_TO_RETURN_FROM_LIST=0;
    private final static int ID_PRODUCT_TO_RETURN_BY_SCANNER=1;
    private final static int ID_NEW_PRODUCT_FROM_LIST=2;
    private final static int ID_NEW_PRODUCT_BY_SCANNER=3;
    private final static int ID_SETTING=1;
    private final static int ID_EXIT=2;
    /**
     * Which side a dialog or add call targets. They are passed as exchange_state through the
     * dialogs down to AddToCheck and AddProductWithSerialToCheck.
     */
    private final static int ID_EXCHANGE_FROM=0;
    private final static int ID_EXCHANGE_TO=1;

    /**
     * Serial number row id chosen in the picker. It is read as a long by
     * showAddProductWithSerialNumberDialog and AddProductWithSerialToCheck, so it must hold digits
     * before those run.
     */
    String selectedSerialNumberId="";
    /**
     * Created lazily in showAddProductWithSerialNumberDialog and reused by
     * AddProductWithSerialToCheck for getUid, so that dialog has to run first.
     */
    DatabaseConnectorSerialNumber dbcsn=null;

	
	/**
	 * Returns true when nothing has been added through a dialog. Otherwise it shows a yes/no quit
	 * dialog and returns false; in that case only the Yes button finishes the activity.
	 */
	public boolean onBackPressed() {
		if (isEdit) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
			alertDialog.setTitle(getString(R.string.do_you_want_to_quit));
			alertDialog.setIcon(R.drawable.delete);
			alertDialog.setPositiveButton(getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							getActivity().finish();
						}
					});
			alertDialog.setNegativeButton(getString(R.string.no),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			AlertDialog ad = alertDialog.create();
			ad.show();
			return false;
		} else {
			return true;
		}
	}

	/**
	 * onActivityCreated leaves the exchange button disabled, so this pass rebinds fresh adapters
	 * to the current list views and restores the button state from the retained lists. The null
	 * checks skip this when the views have not been looked up yet.
	 */
	@Override
    public void onResume() {
		super.onResume();
        if (lvFrom!=null && lvTo!=null) {
            saFrom = new CheckTovarAdapter(getActivity(), checkTovarListFrom);
            lvFrom.setAdapter(saFrom);
            saTo = new CheckExchangeTovarAdapter(getActivity(), checkTovarListTo);
            lvTo.setAdapter(saTo);
            if (compareSums())
                enableExchangeButton();
            else
                disableExchangeButton();
        }
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Retaining the instance keeps the lists, field state and check id across configuration
        // changes, while the views are looked up again below.
        setRetainInstance(true);

        pbL=(ProgressBar) getActivity().findViewById(R.id.pbLoading);
        pbL.setVisibility(View.GONE);

        icon = (ImageButton) getActivity().findViewById(R.id.ibIcon);
        icon.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        TopRightMenuHelper.buildCreateCheckExchangeMenu(getActivity(), getActivity().findViewById(R.id.ibSettings));

        btnExchange = (Button) getActivity().findViewById(R.id.btnExchange);
        // TAG must be set before restarting, because loadInBackground and onLoadFinished both
        // branch on it.
        btnExchange.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {

                TAG="EXCHANGE";
                restartLoading();

            }
        });
        // Starts disabled. onResume, the list edits and the add methods enable it once compareSums
        // holds.
        btnExchange.setEnabled(false);

        // Called before any row exists, because every row built in AddToCheck and
        // AddProductWithSerialToCheck copies newLogID as its check id.
        getNewLogId();
        // One shared long-press handler shows a help toast chosen by the pressed view's id. It
        // returns true so the long press does not also fire a click.
        View.OnLongClickListener myListenerLong = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Cancelling the previous toast stops repeated long presses from queueing several
                // toasts.
                if (helpToast!=null)
                    helpToast.cancel();
                switch (v.getId()) {
                    case R.id.btnAddFromDirectoryFrom:
                        helpToast = Toast.makeText(getActivity(), getString(R.string.add_product_from_list_from), Toast.LENGTH_LONG);
                        helpToast.setGravity(Gravity.BOTTOM, 25, 100);
                        helpToast.show();
                        break;
                    case R.id.btnAddFromScannerFrom:
                        helpToast = Toast.makeText(getActivity(), getString(R.string.add_product_by_scanner_from), Toast.LENGTH_LONG);
                        helpToast.setGravity(Gravity.BOTTOM, 25, 100);
                        helpToast.show();
                        break;
                    case R.id.btnDeleteAllFrom:
                        helpToast = Toast.makeText(getActivity(), getString(R.string.delete_all_products_from_check_from), Toast.LENGTH_LONG);
                        helpToast.setGravity(Gravity.BOTTOM, 25, 100);
                        helpToast.show();
                        break;
                    case R.id.btnAddFromDirectoryTo:
                        helpToast = Toast.makeText(getActivity(), getString(R.string.add_product_from_list_to), Toast.LENGTH_LONG);
                        helpToast.setGravity(Gravity.BOTTOM, 25, 100);
                        helpToast.show();
                        break;
                    case R.id.btnAddFromScannerTo:
                        helpToast = Toast.makeText(getActivity(), getString(R.string.add_product_by_scanner_to), Toast.LENGTH_LONG);
                        helpToast.setGravity(Gravity.BOTTOM, 25, 100);
                        helpToast.show();
                        break;
                    case R.id.btnDeleteAllTo:
                        helpToast = Toast.makeText(getActivity(), getString(R.string.delete_all_products_from_check_to), Toast.LENGTH_LONG);
                        helpToast.setGravity(Gravity.BOTTOM, 25, 100);
                        helpToast.show();
                        break;
                }
            return true;
            }
        };


        btnAddFromDirectoryFrom = (RelativeLayout) getActivity().findViewById(R.id.btnAddFromDirectoryFrom);
        btnAddFromDirectoryFrom.setOnClickListener(new RelativeLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the product picker in request mode. The From side passes exchange type 1
                // and the To side 2. The serial ids already in either list go along as an extra,
                // and the answer comes back to onActivityResult under this side's request code.
                Intent intent = new Intent(v.getContext(), ProductActivity.class);
                intent.putExtra("request_tovar", true);
                intent.putExtra("request_tovar_activity", 4);
                intent.putExtra("request_tovar_exchange_type", 1);
                intent.putExtra("list_of_serial_number_ids_in_check", getSerialNumberIdsList());
                startActivityForResult(intent, ID_PRODUCT_TO_RETURN_FROM_LIST);
            }
        });
        btnAddFromDirectoryFrom.setOnLongClickListener(myListenerLong);

        btnAddFromScannerFrom = (RelativeLayout) getActivity().findViewById(R.id.btnAddFromScannerFrom);
        btnAddFromScannerFrom.setOnClickListener(new RelativeLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
			    // The scanner's answer returns to onActivityResult, which looks the code up with
			    // getProductWhere.
			    Intent intent = new Intent(getActivity(), CaptureActivity.class);
                intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
                startActivityForResult(intent, ID_PRODUCT_TO_RETURN_BY_SCANNER);
            }
        });
        btnAddFromScannerFrom.setOnLongClickListener(myListenerLong);

        btnDeleteAllFrom = (RelativeLayout) getActivity().findViewById(R.id.btnDeleteAllFrom);
        btnDeleteAllFrom.setOnClickListener(new RelativeLayout.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setTitle(getString(R.string.delete_confirmation));
                alertDialog.setMessage(getString(R.string.are_you_sure_you_want_to_delete));
                alertDialog.setIcon(R.drawable.delete);
                alertDialog.setPositiveButton(getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // With one side emptied, its total is zero, so compareSums cannot
                                // hold and the button is disabled directly.
                                checkTovarListFrom.clear();
                                saFrom.notifyDataSetChanged();

                                disableExchangeButton();

                                Toast.makeText(getActivity(), getString(R.string.deleted),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                alertDialog.setNegativeButton(getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(getActivity(),
                                        getString(R.string.delete_canceled),
                                        Toast.LENGTH_SHORT).show();
                                dialog.cancel();
                            }
                        });
                final AlertDialog ad = alertDialog.create();
                ad.show();
            }
        });
        btnDeleteAllFrom.setOnLongClickListener(myListenerLong);

        btnAddFromDirectoryTo = (RelativeLayout) getActivity().findViewById(R.id.btnAddFromDirectoryTo);
        btnAddFromDirectoryTo.setOnClickListener(new RelativeLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), ProductActivity.class);
                intent.putExtra("request_tovar", true);
                intent.putExtra("request_tovar_activity", 4);
                intent.putExtra("request_tovar_exchange_type", 2);
                intent.putExtra("list_of_serial_number_ids_in_check", getSerialNumberIdsList());
                startActivityForResult(intent, ID_NEW_PRODUCT_FROM_LIST);
            }
        });
        btnAddFromDirectoryTo.setOnLongClickListener(myListenerLong);

        btnAddFromScannerTo = (RelativeLayout) getActivity().findViewById(R.id.btnAddFromScannerTo);
        btnAddFromScannerTo.setOnClickListener(new RelativeLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
			    Intent intent = new Intent(getActivity(), CaptureActivity.class);
                intent.putExtra("SCAN_MODE", "PRODUCT_MODE");
                startActivityForResult(intent, ID_NEW_PRODUCT_BY_SCANNER);
            }
        });
        btnAddFromScannerTo.setOnLongClickListener(myListenerLong);

        btnDeleteAllTo = (RelativeLayout) getActivity().findViewById(R.id.btnDeleteAllTo);
        btnDeleteAllTo.setOnClickListener(new RelativeLayout.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setTitle(getString(R.string.delete_confirmation));
                alertDialog.setMessage(getString(R.string.are_you_sure_you_want_to_delete));
                alertDialog.setIcon(R.drawable.delete);
                alertDialog.setPositiveButton(getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                checkTovarListTo.clear();
                                saTo.notifyDataSetChanged();

                                disableExchangeButton();

                                Toast.makeText(getActivity(), getString(R.string.deleted),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                alertDialog.setNegativeButton(getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(getActivity(),
                                        getString(R.string.delete_canceled),
                                        Toast.LENGTH_SHORT).show();
                                dialog.cancel();
                            }
                        });
                final AlertDialog ad = alertDialog.create();
                ad.show();
            }
        });
        btnDeleteAllTo.setOnLongClickListener(myListenerLong);

        lvFrom = (ListView) getActivity().findViewById(R.id.listProductsFrom);
        // A tap on a From row offers Edit, which reopens the quantity dialog for that row's
        // product, and Delete, which removes the row and rechecks the totals.
        lvFrom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                final CharSequence[] items = { getString(R.string.edit),
                        getString(R.string.delete)
                };
                // Guards against taps that do not map to a row. An empty list also returns before
                // the menu is shown.
                if (position>checkTovarListFrom.size())
                    return;

                // The position is copied to a final local so the dialog's click listener can
                // capture it.
                final int itemPick=position;
                if (checkTovarListFrom.size()==0)
                    return;

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (item == 0) {
                            ShowAddTovarDialog(checkTovarListFrom.get(itemPick).IdTovara, itemPick, ID_EXCHANGE_FROM);
                        } else if(item == 1){
                            // Deleting changes the From total, so the exchange button state is
                            // recomputed right after.
                            checkTovarListFrom.remove(itemPick);
                            saFrom.notifyDataSetChanged();

                            if(compareSums())
                                enableExchangeButton();
                            else
                                disableExchangeButton();

                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        lvTo = (ListView) getActivity().findViewById(R.id.listProductsTo);
        lvTo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                final CharSequence[] items = { getString(R.string.edit),
                        getString(R.string.delete)
                };
                if (position>checkTovarListTo.size())
                    return;
                final int itemPick=position;

                if (checkTovarListTo.size()==0)
                    return;


                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (item == 0) {
                            ShowAddTovarDialog(checkTovarListTo.get(itemPick).IdTovara, itemPick, ID_EXCHANGE_TO);
                        } else if(item == 1){
                            checkTovarListTo.remove(itemPick);
                            saTo.notifyDataSetChanged();

                            if(compareSums())
                                enableExchangeButton();
                            else
                                disableExchangeButton();

                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        SharedPreferences settings = DBHelper.ctx.getSharedPreferences("MCver",
                DBHelper.ctx.MODE_PRIVATE);

        // On a recreated, retained instance this block is skipped, so rows entered before the
        // rotation survive.
        if(mFirstRun)
        {
            mFirstRun = false;
            checkTovarListFrom = new ArrayList<CheckTovarData>();
            checkTovarListTo = new ArrayList<CheckTovarData>();
        }

        LoaderManager lm = getLoaderManager();
        // When a save loader with id 0 already exists, initLoader reattaches this fragment as its
        // callbacks, so a save started before recreation still reaches onLoadFinished.
        Loader<Integer> loader = lm.getLoader(0);
        if (loader != null) {
            lm.initLoader(0, null, this);
        }
    }

	/**
	 * Enables the dialog's add button from the entered count. With the "sellMinus" preference off
	 * (it defaults to on), the count must be non-empty and above zero. With it on, only an exact
	 * zero disables the button, so negative counts pass. The watcher replaces empty text with "0"
	 * before calling, which keeps the Double parse from failing.
	 */
	private void ValidateDataCheck() {

        SharedPreferences settings = DBHelper.ctx.getSharedPreferences("MCver",
                DBHelper.ctx.MODE_PRIVATE);

        if (settings.getBoolean("sellMinus", true)==false) {
            if ((etCount.getText().toString().length()==0) || (Double.valueOf(etCount.getText().toString()) <= 0)) {
                disableAddProductButton();
            } else {
                enableAddProductButton();
            }
        } else {
            if (etCount.getText().toString().equals("0") || (Double.valueOf(etCount.getText().toString())==0))
                disableAddProductButton();
            else
                enableAddProductButton();
         }
	}
	
	/**
	 * Loads the product by id together with its current price and stock, then shows the quantity
	 * dialog. listPosition -1 means add and starts the count at 1. Any other position means edit:
	 * it copies that row's count and relabels the button, and the click handler later detects edit
	 * mode by that label.
	 */
	public void ShowAddTovarDialog(String product_code, final int listPosition, final int exchange_state) {
		
		DatabaseConnectorProduct dct = new DatabaseConnectorProduct();
		// moveToFirst is assumed to land on a row; the getters below throw if the id matches
		// nothing.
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

		
		// Stored prices may use a comma decimal separator, so "12,50" becomes "12.50" and parses
		// to 12.5.
		Double dTemp = Double.valueOf((cursor.getString(cursor.getColumnIndexOrThrow("prices_value"))).replace(",", "."));
		
		oq.SalePrice = dTemp;
		oq.Left = Double.valueOf(c.getString(c.getColumnIndexOrThrow("product_left")));

		// Id receives the product's _id column.
		Id = c.getInt(c.getColumnIndexOrThrow("_id"));
		
		c.moveToNext();
		c.close();

        cursor.close();
		
		final Dialog dialog = new Dialog(getActivity(), R.style.cust_dialog);
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialog.setContentView(R.layout.add_check_exchange_tovar);
	    dialog.setCanceledOnTouchOutside(true);
	    
	    etUnit = (EditText)dialog.findViewById(R.id.etUnit);
	    etUnit.setText(oq.Unit);
	    
	    etCount = (EditText)dialog.findViewById(R.id.etCount);
	    //Add decimal point (dot) to keypad for goods sold by weight
	    if (oq.Unit.equals("кг")) {
	    	etCount.setInputType(8194);
	    }
	    
	    // Posting the runnable lets focus settle first. The keyboard then opens, and the whole
	    // count is selected so the first keystroke replaces it.
	    etCount.setOnFocusChangeListener(new View.OnFocusChangeListener() {    
	    	 
            @Override
            public void onFocusChange(View v, boolean hasFocus) {  
            etCount.post(new Runnable() {
               @Override
              public void run() {
        	      InputMethodManager imm =  (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                  imm.showSoftInput(etCount, InputMethodManager.SHOW_IMPLICIT);
                  etCount.setSelection(0, etCount.getText().length());
               }
            });
         }});
	    
	    etLeft = (EditText)dialog.findViewById(R.id.etLeft);
	    etLeft.setText(String.valueOf(oq.Left));
	    
	    etPrice = (EditText)dialog.findViewById(R.id.etPrice);
        etBarcode = (EditText)dialog.findViewById(R.id.etBarcode);
        etName = (EditText)dialog.findViewById(R.id.etName);
        btnAddProduct = (Button)dialog.findViewById(R.id.btnAddProduct);
        
        etBarcode.setText(oq.Code);

        // charAt(0) throws on an empty name, so the catch shows the name unchanged instead.
        try
        {
        	etName.setText(Character.toUpperCase(oq.Name.charAt(0)) + oq.Name.substring(1));
        }
        catch (Exception e)
        {
        	etName.setText(oq.Name);
        }
        
        // String.format follows the default locale and can emit a comma. The replace keeps etPrice
        // parseable by Double.valueOf in AddToCheck; for example 12.5 shows as "12.50".
        etPrice.setText(String.format("%.2f", oq.SalePrice).replace(",","."));

        if (listPosition==-1)
            etCount.setText("1");
        else {
            if (exchange_state==ID_EXCHANGE_FROM)
                etCount.setText(String.valueOf(checkTovarListFrom.get(listPosition).Count));
            else
                etCount.setText(String.valueOf(checkTovarListTo.get(listPosition).Count));
            btnAddProduct.setText("Сохранить");
        }

        // The watcher is attached after the initial count is set, so filling the field does not
        // trigger clamping or validation.
        etCount.addTextChangedListener(twEtCount);

        btnAddProduct.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {

            	// Any confirmed add or save marks the screen as edited for onBackPressed.
            	isEdit=true;

                // Total quantity of this product already in the target list. It is gathered only
                // in add mode and subtracted from stock in the sellMinus check below.
                int sumCount = 0;

                switch (exchange_state) {
                    case ID_EXCHANGE_FROM:
                        if (!checkTovarListFrom.isEmpty()) {
                            for (int i = 0; i < checkTovarListFrom.size(); i++) {

                                // In add mode each matching row adds to sumCount. In edit mode the
                                // first matching row is rewritten and the method returns.
                                if (checkTovarListFrom.get(i).IdTovara.equals(product_code) && !btnAddProduct.getText().toString().equals("Сохранить"))
                                    sumCount += checkTovarListFrom.get(i).Count;

                                if (checkTovarListFrom.get(i).IdTovara.equals(product_code) && btnAddProduct.getText().toString().equals("Сохранить")) {
                                    // A nonzero count overwrites the row and recomputes its Sum as
                                    // Count times Price. A zero count removes the row instead.
                                    if (Double.valueOf(etCount.getText().toString()) != 0) {
                                        checkTovarListFrom.get(i).Count = Double.valueOf(etCount.getText().toString());
                                        checkTovarListFrom.get(i).Sum = checkTovarListFrom.get(i).Count * checkTovarListFrom.get(i).Price;
                                        if (compareSums())
                                            enableExchangeButton();
                                        else
                                            disableExchangeButton();
                                    } else {
                                        checkTovarListFrom.remove(i);

                                        if (checkTovarListFrom.isEmpty()) {
                                            // An emptied list is replaced by a new ArrayList, so
                                            // saFrom still holds the old list until onResume or
                                            // AddToCheck rebuilds the adapter.
                                            checkTovarListFrom = new ArrayList<CheckTovarData>();

                                            saFrom.notifyDataSetChanged();

                                            if (compareSums())
                                                enableExchangeButton();
                                            else
                                                disableExchangeButton();
                                        }
                                    }

                                    saFrom.notifyDataSetChanged();
                                    dialog.dismiss();
                                    return;
                                }
                            }
                        }


                        SharedPreferences settings = DBHelper.ctx.getSharedPreferences("MCver",
                                DBHelper.ctx.MODE_PRIVATE);
                        // Stock is checked only when "sellMinus" is off. The entered count must
                        // not exceed the stock left after rows already in this list. Example: Left
                        // 5, rows holding 2, entry 4; 4 > 3, so the toast reports 3.0 and nothing
                        // is added.
                        if ((settings.getBoolean("sellMinus", true)==false)) {

                            if (Double.valueOf(etCount.getText().toString()) <= (oq.Left - sumCount)) {

                                AddToCheck(listPosition, ID_EXCHANGE_FROM);

                                dialog.dismiss();

                            } else {

                                // The dialog closes even when the add is refused, so the user
                                // starts again from the picker.
                                Toast.makeText(getActivity(), getString(R.string.crete_check_fragment_not_enough_remains) + " " + (oq.Left - sumCount),
                                        Toast.LENGTH_SHORT).show();

                                dialog.dismiss();
                            }


                        } else {
                            // With sellMinus on, there is no stock check, and the count is merged
                            // or appended by AddToCheck.
                            AddToCheck(listPosition, ID_EXCHANGE_FROM);
                            dialog.dismiss();
                        }



                        break;
                    // The To branch mirrors the From branch against checkTovarListTo and saTo.
                    case ID_EXCHANGE_TO:
                        if (!checkTovarListTo.isEmpty()) {
                            for (int i = 0; i < checkTovarListTo.size(); i++) {

                                if (checkTovarListTo.get(i).IdTovara.equals(product_code) && !btnAddProduct.getText().toString().equals("Сохранить"))
                                    sumCount += checkTovarListTo.get(i).Count;

                                if (checkTovarListTo.get(i).IdTovara.equals(product_code) && btnAddProduct.getText().toString().equals("Сохранить")) {
                                    if (Double.valueOf(etCount.getText().toString()) != 0) {
                                        checkTovarListTo.get(i).Count = Double.valueOf(etCount.getText().toString());
                                        checkTovarListTo.get(i).Sum = checkTovarListTo.get(i).Count * checkTovarListTo.get(i).Price;
                                        if (compareSums())
                                            enableExchangeButton();
                                        else
                                            disableExchangeButton();
                                    } else {
                                        checkTovarListTo.remove(i);

                                        if (checkTovarListTo.isEmpty()) {
                                            checkTovarListTo = new ArrayList<CheckTovarData>();

                                            saTo.notifyDataSetChanged();

                                            if (compareSums())
                                                enableExchangeButton();
                                            else
                                                disableExchangeButton();
                                        }
                                    }

                                    saTo.notifyDataSetChanged();
                                    dialog.dismiss();
                                    return;
                                }
                            }
                        }


                        settings = DBHelper.ctx.getSharedPreferences("MCver",
                                DBHelper.ctx.MODE_PRIVATE);
                        if ((settings.getBoolean("sellMinus", true)==false)) {

                            if (Double.valueOf(etCount.getText().toString()) <= (oq.Left - sumCount)) {

                                AddToCheck(listPosition, ID_EXCHANGE_TO);

                                dialog.dismiss();

                            } else {

                                Toast.makeText(getActivity(), getString(R.string.crete_check_fragment_not_enough_remains) + " " + (oq.Left - sumCount),
                                        Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }

                        } else {
                            AddToCheck(listPosition, ID_EXCHANGE_TO);
                            dialog.dismiss();
                        }

                        break;
                }

                }
            });

	    // Width is forced to fill the parent, and the attributes are applied after show() so they
	    // replace the window's defaults.
	    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
	    dialog.show();
        dialog.getWindow().setAttributes(lp);
	}

    /**
     * Dialog for a product tracked by serial number. It loads the product as ShowAddTovarDialog
     * does and also shows the serial string for selectedSerialNumberId. There is no count field;
     * rows added here carry a count of 1.
     */
    public void showAddProductWithSerialNumberDialog(String product_code, final int listPosition, final int exchange_state) {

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


        Double dTemp = Double.valueOf((cursor.getString(cursor.getColumnIndexOrThrow("prices_value"))).replace(",", "."));

        oq.SalePrice = dTemp;
        oq.Left = Double.valueOf(c.getString(c.getColumnIndexOrThrow("product_left")));

        Id = c.getInt(c.getColumnIndexOrThrow("_id"));

        c.moveToNext();
        c.close();

        cursor.close();

        final Dialog dialog = new Dialog(getActivity(), R.style.cust_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.add_check_exchange_product_by_serial);
        dialog.setCanceledOnTouchOutside(true);

        // The connector is kept in the field, because AddProductWithSerialToCheck later uses it to
        // read the serial's uid.
        if(dbcsn == null)
            dbcsn = new DatabaseConnectorSerialNumber();

        // selectedSerialNumberId must be a numeric id set by onActivityResult, or Long.valueOf
        // throws.
        Cursor cursorSerialNumber=dbcsn.getSerialNumberCursor(Long.valueOf(selectedSerialNumberId));
        cursorSerialNumber.moveToFirst();
        etSerialNumberDialog = (EditText)dialog.findViewById(R.id.etSerialNumber);
        etSerialNumberDialog.setText(cursorSerialNumber.getString(cursorSerialNumber.getColumnIndexOrThrow("serial_number")));

        etUnit = (EditText)dialog.findViewById(R.id.etUnit);
        etUnit.setText(oq.Unit);

        etPrice = (EditText)dialog.findViewById(R.id.etPrice);
        etBarcode = (EditText)dialog.findViewById(R.id.etBarcode);
        etName = (EditText)dialog.findViewById(R.id.etName);
        btnAddProduct = (Button)dialog.findViewById(R.id.btnAddProduct);

        etBarcode.setText(oq.Code);

        try
        {
            etName.setText(Character.toUpperCase(oq.Name.charAt(0)) + oq.Name.substring(1));
        }
        catch (Exception e)
        {
            etName.setText(oq.Name);
        }

        etPrice.setText(String.format("%.2f", oq.SalePrice).replace(",","."));

        // Only edit mode relabels the button; the click handler branches on that label as in the
        // quantity dialog.
        if (listPosition!=-1) {
            btnAddProduct.setText("Сохранить");
        }


        btnAddProduct.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {

                isEdit=true;

                int sumCount = 0;

                switch (exchange_state) {
                    case ID_EXCHANGE_FROM:
                        if (!checkTovarListFrom.isEmpty()) {
                            for (int i = 0; i < checkTovarListFrom.size(); i++) {

                                if (checkTovarListFrom.get(i).IdTovara.equals(product_code) && !btnAddProduct.getText().toString().equals("Сохранить"))
                                    sumCount += checkTovarListFrom.get(i).Count;

                                if (checkTovarListFrom.get(i).IdTovara.equals(product_code) && btnAddProduct.getText().toString().equals("Сохранить")) {
                                    // A serialized From row is reset to one piece, and its Sum
                                    // becomes its Price.
                                    checkTovarListFrom.get(i).Count = 1;
                                    checkTovarListFrom.get(i).Sum = checkTovarListFrom.get(i).Count * checkTovarListFrom.get(i).Price;
                                    if (compareSums())
                                        enableExchangeButton();
                                    else
                                        disableExchangeButton();

                                    saFrom.notifyDataSetChanged();
                                    dialog.dismiss();
                                    return;
                                }
                            }
                        }

                        // In add mode a new row is appended every time. Rows with serial numbers
                        // are not merged by product, unlike AddToCheck.
                        AddProductWithSerialToCheck(listPosition, ID_EXCHANGE_FROM);
                        dialog.dismiss();
                        break;
                    case ID_EXCHANGE_TO:
                        if (!checkTovarListTo.isEmpty()) {
                            for (int i = 0; i < checkTovarListTo.size(); i++) {

                                if (checkTovarListTo.get(i).IdTovara.equals(product_code) && !btnAddProduct.getText().toString().equals("Сохранить"))
                                    sumCount += checkTovarListTo.get(i).Count;

                                if (checkTovarListTo.get(i).IdTovara.equals(product_code) && btnAddProduct.getText().toString().equals("Сохранить")) {
                                    // The To edit branch reads etCount, the count field of the
                                    // last quantity dialog that was opened.
                                    checkTovarListTo.get(i).Count = Double.valueOf(etCount.getText().toString());
                                    checkTovarListTo.get(i).Sum = checkTovarListTo.get(i).Count * checkTovarListTo.get(i).Price;
                                    if (compareSums())
                                        enableExchangeButton();
                                    else
                                        disableExchangeButton();

                                    if (compareSums())
                                        enableExchangeButton();
                                    else
                                        disableExchangeButton();

                                    saTo.notifyDataSetChanged();
                                    dialog.dismiss();
                                    return;
                                }
                            }
                        }
                        AddProductWithSerialToCheck(listPosition, ID_EXCHANGE_TO);
                        dialog.dismiss();


                        break;
                }

            }
        });

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);

    }
	
	/**
	 * Routes picker and scanner results to the right dialog and side. Results other than RESULT_OK
	 * are ignored. The picker's "is_serial" extra picks the plain dialog (0) or the serial dialog
	 * (1); its default of -1 matches neither, so nothing opens.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		    case ID_PRODUCT_TO_RETURN_FROM_LIST:
			    if (resultCode == Activity.RESULT_OK) {
                    int isSerialMode=intent.getIntExtra("is_serial",-1);
                    switch (isSerialMode) {
                        case 0:
                            // product_code is stored before the dialog opens because AddToCheck
                            // and the count watcher read the field, not the dialog's argument.
                            product_code = intent.getStringExtra("product_code");
                            ShowAddTovarDialog(product_code, -1, ID_EXCHANGE_FROM);
                            break;
                        case 1:
                            product_code = intent.getStringExtra("product_code");
                            // The serial id must be set before
                            // showAddProductWithSerialNumberDialog, which reads it at once.
                            selectedSerialNumberId = intent.getStringExtra("serial_number_id");
                            showAddProductWithSerialNumberDialog(product_code, -1, ID_EXCHANGE_FROM);
                            break;
                    }
			    }
			    break; 
		    case ID_PRODUCT_TO_RETURN_BY_SCANNER:
			    if (resultCode == Activity.RESULT_OK) {
				    String contents = intent.getStringExtra("SCAN_RESULT");
				    @SuppressWarnings("unused")
					String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
				    DatabaseConnectorProduct dct = new DatabaseConnectorProduct();
				    // The scanned text is looked up through getProductWhere. When it matches, the
				    // first row's _id becomes product_code and opens the plain quantity dialog on
				    // the From side.
				    Cursor cu = dct.getProductWhere(contents);
				    cu.moveToFirst();
				    if (cu.getCount() > 0) {
					    product_code = cu.getString(cu.getColumnIndexOrThrow("_id"));
					    ShowAddTovarDialog(cu.getString(cu.getColumnIndexOrThrow("_id")), -1, ID_EXCHANGE_FROM);
				    } else {
					    Toast.makeText(
							    getActivity(),
							    contents + " " + getString(R.string.crete_check_fragment_product_not_found),
							    Toast.LENGTH_SHORT).show();
				    }	
				}
			    break;
		    case ID_NEW_PRODUCT_FROM_LIST:
                if (resultCode == Activity.RESULT_OK) {
                    int isSerialMode=intent.getIntExtra("is_serial",-1);
                    switch (isSerialMode) {
                        case 0:
                            product_code = intent.getStringExtra("product_code");
                            ShowAddTovarDialog(product_code, -1, ID_EXCHANGE_TO);
                            break;
                        case 1:
                            product_code = intent.getStringExtra("product_code");
                            selectedSerialNumberId = intent.getStringExtra("serial_number_id");
                            showAddProductWithSerialNumberDialog(product_code, -1, ID_EXCHANGE_TO);
                            break;
                    }
                }
                break;
		    case ID_NEW_PRODUCT_BY_SCANNER:
			    if (resultCode == Activity.RESULT_OK) {
				    String contents = intent.getStringExtra("SCAN_RESULT");
				    @SuppressWarnings("unused")
					String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
				    DatabaseConnectorProduct dct = new DatabaseConnectorProduct();
				    Cursor cu = dct.getProductWhere(contents);
				    cu.moveToFirst();
				    if (cu.getCount() > 0) {
					    product_code = cu.getString(cu.getColumnIndexOrThrow("_id"));
					    ShowAddTovarDialog(cu.getString(cu.getColumnIndexOrThrow("_id")), -1, ID_EXCHANGE_TO);
				    } else {
					    Toast.makeText(
							    getActivity(),
							    contents + " " + getString(R.string.crete_check_fragment_product_not_found),
							    Toast.LENGTH_SHORT).show();
				    }	
			    }
			    break; 
		}
	}
	
	/**
	 * initLoader reuses an existing loader with id 0 instead of starting over, unlike
	 * restartLoading.
	 */
	protected void startLoading() {
        pbL.setVisibility(View.VISIBLE);
        Log.d(TAG, "startLoading(): starting loader");
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * restartLoader discards any earlier loader with id 0, so each press of the exchange button
     * runs a fresh loadInBackground.
     */
    protected void restartLoading() {
        pbL.setVisibility(View.VISIBLE);
        
        if (TAG.equals("EXCHANGE")) {
        	Log.d(TAG, "restartLoading(): re-starting loader");
        }
        
        getLoaderManager().restartLoader(0, null, this);
    }

	/**
	 * Builds the save loader. forceLoad is needed because a bare AsyncTaskLoader does not start
	 * loading on its own. When TAG is not "EXCHANGE" the load is a no-op that still delivers to
	 * onLoadFinished.
	 */
	@Override
	public Loader<Void> onCreateLoader(int id, Bundle args) {
		
		AsyncTaskLoader<Void> loader = new AsyncTaskLoader<Void>(getActivity()) {
            @Override
            public Void loadInBackground() {
            	
            	//Exchange process: saving the exchange check
            	if (TAG.equals("EXCHANGE"))
        		{
            	// The current time is split into fields to build the display string strDate.
            	int year;
            	int month;
            	int day;
            	int hour;
            	int minute;
            	int second;
            	String d;
         	    String mo;
            	String mi;
            	String se;
         	    
         	    Calendar cal= Calendar.getInstance();
         	    cal.setTime(new Date());
         	    
         	    year = cal.get(Calendar.YEAR);
         	    month = cal.get(Calendar.MONTH) + 1;
         	    day = cal.get(Calendar.DAY_OF_MONTH);
         	    hour = cal.get(Calendar.HOUR_OF_DAY);
         	    minute = cal.get(Calendar.MINUTE);
         	    second = cal.get(Calendar.SECOND);
         	    // Day, month, minute and second are zero-padded to two digits, while the hour is
         	    // not. Day 5, hour 9, minute 3 and second 7 give "05", "9", "03" and "07".
         	    if (day < 10)
         	    {
         		    d = "0" + String.valueOf(day);
         	    }
         	    else
         	    {
         		    d = String.valueOf(day);
         	    }
         	    if (month < 10)
         	    {
         		    mo = "0" + String.valueOf(month);
         	    }
         	    else
         	    {
         		    mo = String.valueOf(month);
         	    }
         	    if (minute < 10)
         	    {
         		    mi = "0" + String.valueOf(minute);
         	    }
         	    else
         	    {
         		    mi = String.valueOf(minute);
         	    }
         	    if (second < 10)
         	    {
         		    se = "0" + String.valueOf(second);
         	    }
         	    else
         	    {
         		    se = String.valueOf(second);
         	    }
         	    // strDate takes the form day.month.year hour:minute:second.
         	    strDate = d + "." + mo + "." + String.valueOf(year) + " " + String.valueOf(hour) + ":" + mi + ":" + se;

         	    //Save to local DB
         	    
         	    //CheckExchangeLog... 
         	    DatabaseConnectorCheckExchangeLog dccel = new DatabaseConnectorCheckExchangeLog();
         	    // A new log row is inserted with its time truncated to whole seconds; 1234567 ms
         	    // becomes 1234000.
         	    dccel.insertCheckExchangeLog(cal.getTimeInMillis()/1000*1000, "-");
         	    
         	    //CheckExchangelog (From)
         	    double tempCheckExchangeLogSumma=0;
         	    
         	    //Adding products...
         	    for (int i = 0; i < checkTovarListFrom.size(); i ++)
         	    {
         	    	//Products - Left
         	    	DatabaseConnectorProduct dcp = new DatabaseConnectorProduct();
         	    	Cursor cs = dcp.getOneproduct(Long.valueOf(checkTovarListFrom.get(i).IdTovara));
         	    	cs.moveToFirst();

         	    	// From rows return goods, so each row's Count is added to the product's stock.
         	    	// Example: stock 4 plus Count 2 gives 6.0, which is written back as a string.
         	    	double left = Double.valueOf(cs.getString(cs.getColumnIndexOrThrow("product_left")))+checkTovarListFrom.get(i).Count;

         	    	DatabaseConnectorProduct dcpi = new DatabaseConnectorProduct();
         	    	dcpi.updateproduct(Long.valueOf(checkTovarListFrom.get(i).IdTovara), String.valueOf(left));

         	    	//CheckExchangeTovar
         		    DatabaseConnectorCheckExchangeTovar dccet = new DatabaseConnectorCheckExchangeTovar();
         		    // The "true" flag marks this row as a From row, and the To loop writes
         		    // "false". Both loops use the same truncated timestamp as the log row.
         		    dccet.insertCheckExchangeTovar(checkTovarListFrom.get(i).IdCheck, checkTovarListFrom.get(i).IdTovara, checkTovarListFrom.get(i).IdSerialNumber, checkTovarListFrom.get(i).UidSerialNumber, String.valueOf(checkTovarListFrom.get(i).Count), "true", String.valueOf(checkTovarListFrom.get(i).Price), cal.getTimeInMillis()/1000*1000);

         		    cs.close();

                    //Serial number count set to 1
                    DatabaseConnectorSerialNumber dbcsn = new DatabaseConnectorSerialNumber();
                    // Rows without a serial number carry "-1", so this call then receives -1 as
                    // the serial id.
                    dbcsn.updateSerialNumberCount(Long.valueOf(checkTovarListFrom.get(i).IdSerialNumber), 1);

         	    	// Only the From side is totalled for the log. compareSums has already required
         	    	// it to equal the To total.
         	    	tempCheckExchangeLogSumma += checkTovarListFrom.get(i).Count * checkTovarListFrom.get(i).Price;
         	    }
         	    
         	    //Adding products...
         	    for (int i = 0; i < checkTovarListTo.size(); i ++)
         	    {
         	    	//Products - Left
         	    	DatabaseConnectorProduct dcp = new DatabaseConnectorProduct();
         	    	Cursor cs = dcp.getOneproduct(Long.valueOf(checkTovarListTo.get(i).IdTovara));
         	    	cs.moveToFirst();

         	    	// To rows hand goods out, so Count is subtracted from stock; with stock 4 and
         	    	// Count 1 the new value is 3.0.
         	    	double left = Double.valueOf(cs.getString(cs.getColumnIndexOrThrow("product_left")))-checkTovarListTo.get(i).Count;

         	    	DatabaseConnectorProduct dcpi = new DatabaseConnectorProduct();
         	    	dcpi.updateproduct(Long.valueOf(checkTovarListTo.get(i).IdTovara), String.valueOf(left));

         	    	//CheckExchangeTovar
         		    DatabaseConnectorCheckExchangeTovar dccet = new DatabaseConnectorCheckExchangeTovar();
         		    dccet.insertCheckExchangeTovar(checkTovarListTo.get(i).IdCheck, checkTovarListTo.get(i).IdTovara, checkTovarListTo.get(i).IdSerialNumber, checkTovarListTo.get(i).UidSerialNumber, String.valueOf(checkTovarListTo.get(i).Count), "false", String.valueOf(checkTovarListTo.get(i).Price), cal.getTimeInMillis()/1000*1000);

         		    cs.close();

                    //Serial number count set to 0
                    DatabaseConnectorSerialNumber dbcsn = new DatabaseConnectorSerialNumber();
                    // The To loop sets serial counts to 0, the From loop to 1.
                    dbcsn.updateSerialNumberCount(Long.valueOf(checkTovarListTo.get(i).IdSerialNumber), 0);
         	    }
         	    
         	    // The log total is stored under the first From row's check id, which is newLogID
         	    // for every row added in this session.
         	    dccel.updateCheckExchangeLogSumma(Long.valueOf(checkTovarListFrom.get(0).IdCheck), String.valueOf(tempCheckExchangeLogSumma));

            	return null;
        		}
        		else
        		{	
        			return null;
        		}
            }
        };

        loader.forceLoad();
        return loader;
	}

	/**
	 * After a save, TAG is cleared first so a later delivery does not navigate again. Then the log
	 * screen opens for the saved check id and this activity finishes.
	 */
	@Override
	public void onLoadFinished(Loader<Void> loader, Void result) {
		if (TAG.equals("EXCHANGE"))
		{
			TAG="";
			Intent intent = new Intent(getActivity(), CheckExchangeLogActivity.class);
			intent.putExtra("checkexchange_id", (checkTovarListFrom.get(0)).IdCheck);
			startActivity(intent);
            getActivity().finish();
            getActivity().finish();
		}
    
		pbL.setVisibility(View.GONE);
		Log.d(TAG, "onLoadFinished(): done loading!");
	}

	@Override
	public void onLoaderReset(Loader<Void> loader) {
	}
 
	/**
	 * Keeps the count field usable while typing. A leading dot is stripped, an empty field becomes
	 * a selected "0", and with "sellMinus" off the value is capped at the stock not yet in the
	 * From list. It finishes by revalidating the add button.
	 */
	TextWatcher twEtCount = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		public void afterTextChanged(Editable s) {

			// replace removes every dot, so ".5" becomes "5".
			if (etCount.getText().toString().startsWith(".")) {
				etCount.setText(etCount.getText().toString().replace(".", ""));
			}

			if (etPrice.getText().toString().equals("") || etCount.getText().toString().equals("")) {
				// The listener is detached around setText so its own edit does not re-enter this
				// method. selectAll lets the next digit replace the "0".
				etCount.removeTextChangedListener(twEtCount);
				etCount.setText("0");
				etCount.addTextChangedListener(twEtCount);
				etCount.selectAll();

			} else {

                // Only the From list is totalled here, for both sides, using the field
                // product_code.
                double sumCount = 0.0;
                if (!checkTovarListFrom.isEmpty()) {
                    for (int i = 0; i < checkTovarListFrom.size(); i++) {
                        if (checkTovarListFrom.get(i).IdTovara.equals(product_code))
                            sumCount += checkTovarListFrom.get(i).Count;
                    }
                }

				SharedPreferences settings = DBHelper.ctx.getSharedPreferences("MCver",
						DBHelper.ctx.MODE_PRIVATE);
				if ((settings.getBoolean("sellMinus", true)==false)) {

					// Example: Left 10, the From list already holds 3, and the user types 8. Since
					// 8 >= 7 the text becomes "7.0". An entry equal to the limit is rewritten the
					// same way.
					if (Double.valueOf(etCount.getText().toString()) >=  (oq.Left - sumCount)) {

				     	etCount.removeTextChangedListener(twEtCount);
				     	etCount.setText(String.valueOf(oq.Left - sumCount));
				     	etCount.addTextChangedListener(twEtCount);
				    }
				}
			}
			ValidateDataCheck();
		}
	};
	
	/**
	 * Adds the dialog's quantity to the chosen side, using the product_code field, oq and the
	 * dialog fields etCount and etPrice. An existing row for the product has its Count and Sum
	 * increased; otherwise a new row is built with newLogID as check id and "-1" serial
	 * placeholders. Example: an existing row with Count 2 and Price 5.0, plus 3, becomes Count 5
	 * and Sum 25.0.
	 */
	private void AddToCheck(int idTovar, int exchange_state) {

		Calendar cal= Calendar.getInstance();
	    cal.setTime(new Date());
	    int year = cal.get(Calendar.YEAR);
	    int month = cal.get(Calendar.MONTH) + 1;
	    int day = cal.get(Calendar.DAY_OF_MONTH);
	    int hour = cal.get(Calendar.HOUR_OF_DAY);
	    int minute = cal.get(Calendar.MINUTE);
	    int second = cal.get(Calendar.SECOND);
	    // The fields are not zero-padded and are parsed back with Joda to stamp the row with the
	    // current time at whole-second precision.
	    String str = String.valueOf(year) + "-" +
	    	String.valueOf(month) + "-" +
	    	String.valueOf(day) + " " +
	    	String.valueOf(hour) + ":" +
	    	String.valueOf(minute) + ":" +
	    	String.valueOf(second);
	    
	    DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
  		DateTime dt = formatter.parseDateTime(str);

  		boolean temp2 = false;

  		switch (exchange_state) {
  			case ID_EXCHANGE_FROM:
  				if (checkTovarListFrom.size() > 0)
  				{
                    for (int i = 0; i < checkTovarListFrom.size(); i++) {
                        // The loop runs to the end, so every row with this product id is
                        // increased, not only the first.
                        if (product_code.equals(checkTovarListFrom.get(i).IdTovara)) {
                            checkTovarListFrom.get(i).Count += Double.valueOf(etCount.getText().toString());
                            checkTovarListFrom.get(i).Sum = (checkTovarListFrom.get(i).Count * checkTovarListFrom.get(i).Price);

                            temp2 = true;
                        }
                    }
  				}

                if (!temp2) {
                    DatabaseConnectorProduct dcp = new DatabaseConnectorProduct();
                    // The product is reloaded by oq.Id only to copy its _id column into the new
                    // row.
                    Cursor cs = dcp.getOneproduct(Long.valueOf(oq.Id));
                    cs.moveToFirst();

                    CheckTovarData ctd = new CheckTovarData(
                            -1,
                            String.valueOf(newLogID),
                            cs.getString(cs.getColumnIndexOrThrow("_id")),
                            "-1",
                            "-1",
                            Double.valueOf(etCount.getText().toString()),
                            Double.valueOf(etPrice.getText().toString()),
                            Double.valueOf(etPrice.getText().toString()),
                            0,
                            dt);

                    cs.close();

                    checkTovarListFrom.add(ctd);
                }

                // Totals are compared only when the other side already has rows; with the other
                // side empty the sums cannot match, and the button keeps its current state.
                if (!checkTovarListTo.isEmpty()) {
                    if (compareSums())
                        enableExchangeButton();
                    else
                        disableExchangeButton();
                }

  				if (!checkTovarListFrom.isEmpty())
  				{
  					// A null adapter is created and bound here; otherwise the existing adapter is
  					// notified of the change.
  					if (saFrom == null)
  					{
  						saFrom = new CheckTovarAdapter(getActivity(), checkTovarListFrom);
  						lvFrom.setAdapter(saFrom);
  					}
  					else{
  						saFrom.notifyDataSetChanged();
  					}
  				}
  				break;
  			case ID_EXCHANGE_TO:
  			    if (checkTovarListTo.size() > 0) {
                    for (int i = 0; i < checkTovarListTo.size(); i++) {
                        if (product_code.equals(checkTovarListTo.get(i).IdTovara)) {
                            checkTovarListTo.get(i).Count += Double.valueOf(etCount.getText().toString());
                            checkTovarListTo.get(i).Sum = (checkTovarListTo.get(i).Count * checkTovarListTo.get(i).Price);

                            temp2 = true;
                        }
                    }
                }

                if (!temp2) {
                    DatabaseConnectorProduct dcp = new DatabaseConnectorProduct();
                    Cursor cs = dcp.getOneproduct(Long.valueOf(oq.Id));
                    cs.moveToFirst();

                    CheckTovarData ctd = new CheckTovarData(
                            -1,
                            String.valueOf(newLogID),
                            cs.getString(cs.getColumnIndexOrThrow("_id")),
                            "-1",
                            "-1",
                            Double.valueOf(etCount.getText().toString()),
                            Double.valueOf(etPrice.getText().toString()),
                            Double.valueOf(etPrice.getText().toString()),
                            0,
                            dt);

                    cs.close();

                    checkTovarListTo.add(ctd);
                }

                if (!checkTovarListFrom.isEmpty()) {
                    if (compareSums())
                        enableExchangeButton();
                    else
                        disableExchangeButton();
                }


  			    if (!checkTovarListTo.isEmpty()) {
                    if (saTo==null)
                    {
                        saTo = new CheckExchangeTovarAdapter(getActivity(), checkTovarListTo);
                        lvTo.setAdapter(saTo);
                    }
                    else
                    {
                        saTo.notifyDataSetChanged();
                    }
                }
                break;
  		}
    }

    /**
     * Appends one serialized unit to the chosen side, without merging. The serial id and its uid
     * come from selectedSerialNumberId and dbcsn, which showAddProductWithSerialNumberDialog must
     * have prepared. The count is fixed at 1, and the price is read from etPrice.
     */
    private void AddProductWithSerialToCheck(int idTovar, int exchange_state) {

        Calendar cal= Calendar.getInstance();
        cal.setTime(new Date());
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        String str = String.valueOf(year) + "-" +
                String.valueOf(month) + "-" +
                String.valueOf(day) + " " +
                String.valueOf(hour) + ":" +
                String.valueOf(minute) + ":" +
                String.valueOf(second);

        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
        DateTime dt = formatter.parseDateTime(str);


        switch (exchange_state) {
            case ID_EXCHANGE_FROM:

                DatabaseConnectorProduct dcp = new DatabaseConnectorProduct();
                Cursor cs = dcp.getOneproduct(Long.valueOf(oq.Id));
                cs.moveToFirst();

                CheckTovarData ctd = new CheckTovarData(
                        -1,
                        String.valueOf(newLogID),
                        cs.getString(cs.getColumnIndexOrThrow("_id")),
                        selectedSerialNumberId,
                        dbcsn.getUid(Long.valueOf(selectedSerialNumberId)),
                        1,
                        Double.valueOf(etPrice.getText().toString()),
                        Double.valueOf(etPrice.getText().toString()),
                        0,
                        dt);

                cs.close();

                checkTovarListFrom.add(ctd);

                // The button is re-evaluated only if the opposite side has rows, matching
                // AddToCheck.
                if (!checkTovarListTo.isEmpty()) {
                    if (compareSums())
                        enableExchangeButton();
                    else
                        disableExchangeButton();
                }

                if (!checkTovarListFrom.isEmpty())
                {
                    if (saFrom == null)
                    {
                        saFrom = new CheckTovarAdapter(getActivity(), checkTovarListFrom);
                        lvFrom.setAdapter(saFrom);
                    }
                    else{
                        saFrom.notifyDataSetChanged();
                    }
                }
                break;
            case ID_EXCHANGE_TO:

                DatabaseConnectorProduct dcp1 = new DatabaseConnectorProduct();
                Cursor cs1 = dcp1.getOneproduct(Long.valueOf(oq.Id));
                cs1.moveToFirst();

                CheckTovarData ctd1 = new CheckTovarData(
                        -1,
                        String.valueOf(newLogID),
                        cs1.getString(cs1.getColumnIndexOrThrow("_id")),
                        selectedSerialNumberId,
                        dbcsn.getUid(Long.valueOf(selectedSerialNumberId)),
                        1,
                        Double.valueOf(etPrice.getText().toString()),
                        Double.valueOf(etPrice.getText().toString()),
                        0,
                        dt);

                cs1.close();

                checkTovarListTo.add(ctd1);

                if (!checkTovarListFrom.isEmpty()) {
                    if (compareSums())
                        enableExchangeButton();
                    else
                        disableExchangeButton();
                }


                if (!checkTovarListTo.isEmpty()) {
                    if (saTo==null)
                    {
                        saTo = new CheckExchangeTovarAdapter(getActivity(), checkTovarListTo);
                        lvTo.setAdapter(saTo);
                    }
                    else
                    {
                        saTo.notifyDataSetChanged();
                    }
                }
                break;
        }
    }
	
	/**
	 * The next check id is the number of existing log rows plus one; with 4 rows it becomes 5.
	 * This id goes into every row added during the session.
	 */
	private void getNewLogId() {
		DatabaseConnectorCheckExchangeLog dccel = new DatabaseConnectorCheckExchangeLog();
		Cursor c = dccel.getAllCheckExchangeLog();
		newLogID = c.getCount() + 1;
		c.close();
	}
	
	private void disableExchangeButton() {
		btnExchange.setEnabled(false);
	}
	
	private void enableExchangeButton() {
		btnExchange.setEnabled(true);
	}

	private void disableAddProductButton() {
		btnAddProduct.setEnabled(false);
	}

	private void enableAddProductButton() {
		btnAddProduct.setEnabled(true);
	}
	
	/**
	 * Recomputes both totals from each row's Sum and reports whether the exchange balances. Both
	 * lists must be non-null.
	 */
	private boolean compareSums() {
		productFromSum = 0;
		productToSum = 0;
		
		for (CheckTovarData c : checkTovarListFrom)
			productFromSum += c.Sum;
	
		for (CheckTovarData c : checkTovarListTo)
			productToSum += c.Sum;
		
		// The totals must be exactly equal as doubles and not both zero. For example, From 150.0
		// against To 100.0 + 50.0 gives true, while two empty lists give false.
		if ((productFromSum == productToSum) && ((productFromSum != 0) || (productToSum != 0)))
			return true;
		else
			return false;
	}

    /**
     * Collects the serial ids used in both lists and skips the "-1" placeholder that rows without
     * a serial number carry. The picker receives the result as an extra when it opens.
     */
    private ArrayList<String> getSerialNumberIdsList() {
        ArrayList<String> serial_number_ids_list=new ArrayList<String>();
        for (int i=0; i<checkTovarListFrom.size(); i++) {
            if (!checkTovarListFrom.get(i).IdSerialNumber.equals("-1"))
            serial_number_ids_list.add(checkTovarListFrom.get(i).IdSerialNumber);
        }
        for (int i=0; i<checkTovarListTo.size(); i++) {
            if (!checkTovarListTo.get(i).IdSerialNumber.equals("-1"))
            serial_number_ids_list.add(checkTovarListTo.get(i).IdSerialNumber);
        }
        return serial_number_ids_list;
    }
	
}
