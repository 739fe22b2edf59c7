/*
 * Builds a stock order from local products, checks the requested quantities against a web service,
 * and then either sends the order or saves it locally. All background work runs through one
 * loader, and the TAG string picks its job. onLoadFinished and the step posted by hideDialog
 * change TAG and restart the loader, chaining the jobs: fetch cash-box and organization constants,
 * choose a warehouse, then run the full Sync1C exchange. Sync1C pulls contragents,
 * characteristics, goods, incoming documents and, if enabled, remains into local tables; it pushes
 * local records and fills each row's available count. The loader thread writes shared fields, and
 * the main thread reads them through Handler messages.
 */
package com.norriria.mobilecommerce.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.mobilecommerce.ProductActivity;
import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.adapters.OrderLogSingleTovarAdapter;
import com.norriria.mobilecommerce.data.OrderTovarData;
import com.norriria.mobilecommerce.db.DBHelper;
import com.norriria.mobilecommerce.db.DatabaseConnectorCashbox;
import com.norriria.mobilecommerce.db.DatabaseConnectorCheckLog;
import com.norriria.mobilecommerce.db.DatabaseConnectorCheckTovar;
import com.norriria.mobilecommerce.db.DatabaseConnectorContra;
import com.norriria.mobilecommerce.db.DatabaseConnectorFeature;
import com.norriria.mobilecommerce.db.DatabaseConnectorInventoryLog;
import com.norriria.mobilecommerce.db.DatabaseConnectorInventoryTovar;
import com.norriria.mobilecommerce.db.DatabaseConnectorOrderLog;
import com.norriria.mobilecommerce.db.DatabaseConnectorOrderTovar;
import com.norriria.mobilecommerce.db.DatabaseConnectorPrices;
import com.norriria.mobilecommerce.db.DatabaseConnectorPrihod;
import com.norriria.mobilecommerce.db.DatabaseConnectorPrihodTovar;
import com.norriria.mobilecommerce.db.DatabaseConnectorProduct;
import com.norriria.mobilecommerce.db.DatabaseConnectorSklad;
import com.norriria.mobilecommerce.helper.ConnectionDetector;
import com.norriria.mobilecommerce.helper.DecimalDigitsInputFilter;
import com.norriria.mobilecommerce.helper.ExcelHelper;
import com.norriria.mobilecommerce.helper.GetNames;
import com.norriria.mobilecommerce.helper.SearchDialog;
import com.norriria.mobilecommerce.helper.TopRightMenuHelper;
import com.norriria.mobilecommerce.helper.Utils;
import com.norriria.mobilecommerce.ksoap1C.AppKontragent;
import com.norriria.mobilecommerce.ksoap1C.CashDocuments;
import com.norriria.mobilecommerce.ksoap1C.CashFlag;
import com.norriria.mobilecommerce.ksoap1C.Characteristic;
import com.norriria.mobilecommerce.ksoap1C.Constant;
import com.norriria.mobilecommerce.ksoap1C.GetStoreGoodsSoap;
import com.norriria.mobilecommerce.ksoap1C.Goods;
import com.norriria.mobilecommerce.ksoap1C.Incoming;
import com.norriria.mobilecommerce.ksoap1C.IncomingFlag;
import com.norriria.mobilecommerce.ksoap1C.IncomingGoods;
import com.norriria.mobilecommerce.ksoap1C.InventoryFlag;
import com.norriria.mobilecommerce.ksoap1C.Kontragent;
import com.norriria.mobilecommerce.ksoap1C.ListCashFlag;
import com.norriria.mobilecommerce.ksoap1C.ListGoods;
import com.norriria.mobilecommerce.ksoap1C.ListIncoming;
import com.norriria.mobilecommerce.ksoap1C.ListIncomingFlag;
import com.norriria.mobilecommerce.ksoap1C.ListInventoryFlag;
import com.norriria.mobilecommerce.ksoap1C.ListKontragents;
import com.norriria.mobilecommerce.ksoap1C.ListOfCash;
import com.norriria.mobilecommerce.ksoap1C.ListOfCharacteristics;
import com.norriria.mobilecommerce.ksoap1C.ListOfConstants;
import com.norriria.mobilecommerce.ksoap1C.ListOfKontragents;
import com.norriria.mobilecommerce.ksoap1C.ListOfPutGoods;
import com.norriria.mobilecommerce.ksoap1C.ListOfPutIncomingDocuments;
import com.norriria.mobilecommerce.ksoap1C.ListOfPutIncomingGoods;
import com.norriria.mobilecommerce.ksoap1C.ListOfPutInventoryDocuments;
import com.norriria.mobilecommerce.ksoap1C.ListOfPutInventoryGoods;
import com.norriria.mobilecommerce.ksoap1C.ListOfPutOrderDocuments;
import com.norriria.mobilecommerce.ksoap1C.ListOfPutOrderGoods;
import com.norriria.mobilecommerce.ksoap1C.ListOfPutStores;
import com.norriria.mobilecommerce.ksoap1C.ListOfSelling;
import com.norriria.mobilecommerce.ksoap1C.ListOfSellingGoods;
import com.norriria.mobilecommerce.ksoap1C.ListOrderFlag;
import com.norriria.mobilecommerce.ksoap1C.ListRemains;
import com.norriria.mobilecommerce.ksoap1C.ListSellingFlag;
import com.norriria.mobilecommerce.ksoap1C.ListStores;
import com.norriria.mobilecommerce.ksoap1C.OrderFlag;
import com.norriria.mobilecommerce.ksoap1C.PutGoods;
import com.norriria.mobilecommerce.ksoap1C.PutIncomingDocuments;
import com.norriria.mobilecommerce.ksoap1C.PutIncomingGoods;
import com.norriria.mobilecommerce.ksoap1C.PutInventoryDocuments;
import com.norriria.mobilecommerce.ksoap1C.PutInventoryGoods;
import com.norriria.mobilecommerce.ksoap1C.PutOrderDocuments;
import com.norriria.mobilecommerce.ksoap1C.PutOrderGoods;
import com.norriria.mobilecommerce.ksoap1C.PutStores;
import com.norriria.mobilecommerce.ksoap1C.Remain;
import com.norriria.mobilecommerce.ksoap1C.RowCashOrg;
import com.norriria.mobilecommerce.ksoap1C.SellingDocumets;
import com.norriria.mobilecommerce.ksoap1C.SellingFlag;
import com.norriria.mobilecommerce.ksoap1C.SellingGoods;
import com.norriria.mobilecommerce.ksoap1C.Stores;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.apache.commons.collections.comparators.ComparatorChain;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Acts as its own loader callback and as the touch listener of the three column headers. The
 * loader returns Void, so every job writes its output into fields that onLoadFinished reads
 * afterwards.
 */
public class CreateOrderFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<Void>, View.OnTouchListener {
	/**
	 * Created on the main thread, so the runnable posted by hideDialog runs there after the
	 * current onLoadFinished call has returned.
	 */
	private final Handler mHandler = new Handler();

	/**
	 * Stays null until the first "ORDER" load builds it. The instance is retained, so a rebuilt
	 * activity gets the same list and the prefill is skipped. onBackPressed, the header sorts and
	 * the dialogs use it without a null check, so they assume that load has finished.
	 */
	ArrayList<OrderTovarData> orderTovarDataList = null;
	ListView lv = null;
	OrderLogSingleTovarAdapter sa = null;

	ProgressBar pbL = null;
	/**
	 * Progress dialog opened by showDialog for the "1C_CON", "1C" and "SYNC_STORE" jobs. Among the
	 * loader jobs, only those three call its ChangeText from the background.
	 */
	SyncDialog dicDialog = null;

	ImageButton ibExcel = null;
	ImageButton ibAddProduct = null;

	TextView tvOrderDate = null;
	TextView tvTotalCount = null;

	ImageButton icon = null;

	ImageView sortNameImage = null;
	ImageView sortRequiredCountImage = null;
	ImageView sortAvailableCountImage = null;

	RelativeLayout rlName = null;
	RelativeLayout rlRequiredCount = null;
	RelativeLayout rlAvailableCount = null;

	/**
	 * Identify the header that is being held down, so that a press on a second header can build a
	 * two-key sort.
	 */
	private static final int ID_NAME_HEADER = 1;
	private static final int ID_REQUIRED_COUNT_HEADER = 2;
	private static final int ID_AVAILABLE_COUNT_HEADER = 3;

	/**
	 * Is -1 while no header is held. The first header's ACTION_DOWN sets it, and any header's
	 * ACTION_UP resets it.
	 */
	private int currentPressedHeaderId = -1;

	/**
	 * Direction toggles for one-column and two-column sorts. All headers share them, so a press on
	 * one header continues the toggle left by another. Example: pressing Name (false to true,
	 * reverse order) and then Required count (true, so reverse order, back to false).
	 */
	private boolean sort1lvlState = false;
	private boolean sort2lvlState = false;

	Button btnCheckCountButton = null;
	Button btnOrder = null;

	Toast helpToast = null;

	Button btnSaveChanges = null;
	ImageButton ibCancel = null;

	EditText etNameDialog = null;
	EditText etCodeDialog = null;
	EditText etUnitDialog = null;
	EditText etRequiredCountDialog = null;
	EditText etAvailableCountDialog = null;

	/**
	 * Order time, truncated to whole seconds: a clock reading of 1234567 ms becomes 1234000.
	 * orderDateLong holds the same millis and is the timestamp that is saved and sent with the
	 * order.
	 */
	private DateTime orderDate = null;
	private long orderDateLong = 0;
	/**
	 * Picks the job of the next loader run and the follow-up step in onLoadFinished. The values
	 * are "ORDER" (prefill), "1C_CON" (read constants), "SET" (send the chosen cash box and
	 * organization), "1C" (find or choose a warehouse), "SYNC_STORE" (full sync) and "ADD_ORDER"
	 * (save locally). An empty string makes both methods run no branch. It also serves as the log
	 * tag.
	 */
	private String TAG = "ORDER";
	boolean mFirstRun = true;
	String product_code = "";
	String resultSetConst = "";
	/**
	 * Last error text. The loader thread writes it, and it is read when updateUI's message is
	 * dispatched. A later write before dispatch replaces the text that the toast shows.
	 */
	private String exeption = "";

	/**
	 * Warehouse whose uid scopes goods, incoming documents, remains and every pushed document in
	 * Sync1C. Set by the "1C" job or by the warehouse dialog.
	 */
	Stores selectedStore = null;
	/**
	 * Both start as empty Constant objects, so the "SET" job can read uid1C even when only one of
	 * the two kinds was offered. The single-kind dialogs blank the uid of the other kind.
	 */
	Constant selectedOrganization = new Constant();
	Constant selectedCash = new Constant();
	/**
	 * True when a local warehouse is marked main, which lets the "1C" step skip the warehouse
	 * dialog. A failed store fetch leaves it at its earlier value.
	 */
	boolean haveMain = false;
	ArrayList<Constant> constantList = null;
	/**
	 * Set when fetching constants fails. It keeps the selection dialogs from opening and stops
	 * hideDialog from moving the chain on to "1C".
	 */
	boolean stopSync = false;

	/**
	 * The search dialog currently on screen. Each pick handler dismisses it and clears the field,
	 * while cancelling only dismisses it.
	 */
	SearchDialog sd = null;

	@Override
	public void onResume() {
		super.onResume();
		// Rebinds a retained list to this activity's ListView and total label. Every resume then
		// restarts the loader as "ORDER"; on an already built list, that load only rebinds the
		// adapter again in onLoadFinished.
		if (orderTovarDataList != null) {
			sa = new OrderLogSingleTovarAdapter(getActivity(),
					orderTovarDataList);
			lv.setAdapter(sa);
			recalculateTotalCount();
		}
		TAG = "ORDER";
		restartLoading();
	}

	/**
	 * Returns false in every case. With a non-empty list, the user chooses to save locally
	 * ("ADD_ORDER", which closes the activity when the save succeeds) or to leave without saving.
	 * An empty list closes the activity at once.
	 */
	public boolean onBackPressed() {
		if (!orderTovarDataList.isEmpty()) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(
					getActivity());
			alertDialog.setTitle(getString(R.string.contra_fragment_save_changes));
			alertDialog.setIcon(R.drawable.delete);
			alertDialog.setPositiveButton(getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							TAG = "ADD_ORDER";
							restartLoading();
						}
					});
			alertDialog.setNegativeButton(getString(R.string.no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							getActivity().finish();
						}
					});
			AlertDialog ad = alertDialog.create();
			ad.setCanceledOnTouchOutside(true);
			ad.show();
		} else {
			getActivity().finish();
		}
		return false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Retains this fragment across activity recreation, which keeps orderTovarDataList, the
		// selections and the TAG state. The views are looked up again below because they belong to
		// the new activity.
		setRetainInstance(true);

		pbL = (ProgressBar) getActivity().findViewById(R.id.pbLoading);
		pbL.setVisibility(View.GONE);

		ibExcel = (ImageButton) getActivity().findViewById(R.id.ibExcel);
		ibExcel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Writes the current list with the order timestamp through ExcelHelper. Only a
				// false return is reported, as a long toast.
				if (!ExcelHelper.saveOrderExtFile(getActivity(), orderTovarDataList,
						orderDateLong)) {
					Toast toast6 = Toast.makeText(getActivity(),
							getString(R.string.error_save), Toast.LENGTH_LONG);
					toast6.setGravity(Gravity.BOTTOM, 25, 100);
					toast6.show();
				}
			}
		});

		ibAddProduct = (ImageButton) getActivity()
				.findViewById(R.id.ibAddProduct);
		ibAddProduct.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent2 = new Intent(v.getContext(), ProductActivity.class);
				intent2.putExtra("request_tovar", true);
				intent2.putExtra("request_tovar_activity", 3);
				// requestCode 0 is the code that onActivityResult answers by opening the add
				// dialog for the returned product.
				startActivityForResult(intent2, 0);
			}
		});

		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		orderDate = new DateTime(cal.getTimeInMillis() / 1000 * 1000);
		orderDateLong = orderDate.getMillis() / 1000 * 1000;
		tvOrderDate = (TextView) getActivity()
				.findViewById(R.id.tvOrderDate);
		tvOrderDate.setText(Utils.toDateTime(new Date(orderDate.getMillis())));
		tvTotalCount = (TextView) getActivity()
				.findViewById(R.id.tvTotalCount);

		sortNameImage = (ImageView) getActivity().findViewById(
				R.id.sortNameImage);
		sortRequiredCountImage = (ImageView) getActivity().findViewById(
				R.id.sortRequiredCountImage);
		sortAvailableCountImage = (ImageView) getActivity().findViewById(
				R.id.sortAvailableCountImage);
		rlName = (RelativeLayout) getActivity().findViewById(R.id.rlName);
		rlRequiredCount = (RelativeLayout) getActivity().findViewById(
				R.id.rlRequiredCount);
		rlAvailableCount = (RelativeLayout) getActivity().findViewById(
				R.id.rlAvailableCount);
		// All three headers share onTouch, which tells them apart by view id.
		rlName.setOnTouchListener(this);
		rlRequiredCount.setOnTouchListener(this);
		rlAvailableCount.setOnTouchListener(this);

		btnCheckCountButton = (Button) getActivity().findViewById(
				R.id.btnCheckCountButton);
		// On recreation with a retained list, the check button follows the list's emptiness.
		// Before the first load it stays disabled.
		if (orderTovarDataList != null) {
			checkIsListEmpty();
		} else {
			btnCheckCountButton.setEnabled(false);
		}
		btnCheckCountButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The connectivity check sets a static flag that is read right after it. Only with
				// a connection does the sync chain start at "1C_CON".
				ConnectionDetector.CheckInternetConnection(getActivity());
				if (ConnectionDetector.IsConnectedToInternet) {
					TAG = "1C_CON";
					restartLoading();
				} else {
					Toast.makeText(
							getActivity(),
							getString(R.string.mc_fragment_1c_sync_toast_no_internet_connection),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		btnOrder = (Button) getActivity().findViewById(R.id.btnOrder);
		// Starts disabled on every creation. Only SyncPutOrderForCheck can enable it, once every
		// available count covers its required count.
		btnOrder.setEnabled(false);
		btnOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the order on an AsyncTask outside the loader chain. The task finishes the
				// activity when it ends.
				AsyncCallPutOrder task = new AsyncCallPutOrder();
				task.execute();

			}
		});

		lv = (ListView) getActivity().findViewById(R.id.listProducts);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				final CharSequence[] items = {
						getString(R.string.edit),
						getString(R.string.delete) };
				final int itemPick = position;
				// The empty-list guard keeps the menu from opening when there is nothing to edit.
				// itemPick indexes orderTovarDataList directly.
				if (orderTovarDataList.size() != 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					
							builder.setItems(items, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int item) {
									if (item == 0) {
										ShowOrderTovarDialog(itemPick);
									} else if (item == 1) {
										// Deleting rebuilds the adapter and refreshes the total
										// and the check button.
										orderTovarDataList.remove(itemPick);
										sa = new OrderLogSingleTovarAdapter(
												getActivity(),
												orderTovarDataList);
										lv.setAdapter(sa);
										recalculateTotalCount();
										checkIsListEmpty();
										// The order button can stay enabled or be turned off here,
										// never turned on. It turns off, for example, when the
										// list becomes empty.
										btnOrder.setEnabled(btnOrder.isEnabled() && !orderTovarDataList.isEmpty() && isAvailableCountEnough());
									}
								}
							});
					AlertDialog alert = builder.create();
					alert.setCanceledOnTouchOutside(true);
					alert.show();
				}
			}
		});
		
		icon = (ImageButton) getActivity().findViewById(R.id.ibIcon);
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		TopRightMenuHelper.buildSettingExitMenu(getActivity(),
				getActivity().findViewById(R.id.ibSettings));

		// The list stays null on first creation, so the first "ORDER" load fills it from stock.
		if (mFirstRun) {
			mFirstRun = false;
		}
		// A loader exists here only after recreation. initLoader then reuses it and reconnects
		// this retained fragment as its callback. New loads come from restartLoading in onResume.
		LoaderManager lm = getLoaderManager();
		Loader<Void> loader = lm.getLoader(0);
		if (loader != null) {
			lm.initLoader(0, null, this);
		}
	}

	protected void startLoading() {
		pbL.setVisibility(View.VISIBLE);
		getLoaderManager().initLoader(0, null, this);
	}

	/**
	 * Shows the spinner; for the three network-chain tags it also shows the blocking sync dialog.
	 * It then discards any running load and starts a new one, and that run reads TAG when it
	 * executes.
	 */
	protected void restartLoading() {
		pbL.setVisibility(View.VISIBLE);
		if (TAG.equals("1C_CON"))
			showDialog();
		if (TAG.equals("1C"))
			showDialog();
		if (TAG.equals("SYNC_STORE"))
			showDialog();
		Log.d(TAG, "restartLoading(): re-starting loader");
		getLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public Loader<Void> onCreateLoader(int id, Bundle args) {
		// The anonymous loader reads the TAG field when loadInBackground runs, not when the loader
		// is created. A tag changed in between therefore picks the branch.
		AsyncTaskLoader<Void> loader = new AsyncTaskLoader<Void>(getActivity()) {

			@Override
			public Void loadInBackground() {
				// The product prefill only runs when the list is still null, on the first load;
				// a retained list survives recreation.
				if (TAG.equals("ORDER")) {
					if (orderTovarDataList == null) {
						orderTovarDataList = new ArrayList<OrderTovarData>();

						Calendar cal = Calendar.getInstance();
						cal.setTime(new Date());
						int year = cal.get(Calendar.YEAR);
						int month = cal.get(Calendar.MONTH) + 1;
						int day = cal.get(Calendar.DATE);
						int hour = cal.get(Calendar.HOUR_OF_DAY);
						int minute = cal.get(Calendar.MINUTE);
						int second = cal.get(Calendar.SECOND);
						// The time is rebuilt from calendar parts without zero padding (minute 5
						// becomes "5") and parsed back with the pattern. The result is the current
						// local time at whole seconds.
						String dateTemp = String.valueOf(year) + "-"
								+ String.valueOf(month) + "-"
								+ String.valueOf(day) + " "
								+ String.valueOf(hour) + ":"
								+ String.valueOf(minute) + ":"
								+ String.valueOf(second);

						DateTimeFormatter formatter = DateTimeFormat
								.forPattern("yyyy-MM-dd HH:mm:ss");
						DateTime dt = formatter.parseDateTime(dateTemp);

						DatabaseConnectorProduct dct = new DatabaseConnectorProduct();
						// Adds one row per local product, in cursor order. Each row takes the
						// order log's getLastID as its order id, plus the product's _id, code and
						// name.
						Cursor c = dct.getAllproduct();
						int count = c.getCount();
						c.moveToFirst();
						DatabaseConnectorOrderLog dcil = new DatabaseConnectorOrderLog();
						for (int i = 0; i < count; i++) {
							// product_left fills the argument slot that ShowAddTovarDialog fills
							// with the typed quantity. The next slot gets 0, as the add dialog's
							// available count does. So a product with 7 units left starts with a
							// required count of 7.
							OrderTovarData oq = new OrderTovarData(
									-1,
									String.valueOf(dcil.getLastID()),
									c.getString(c.getColumnIndexOrThrow("_id")),
									c.getString(c
											.getColumnIndexOrThrow("product_code")),
									Double.valueOf(c.getString(c
											.getColumnIndexOrThrow("product_left"))),
									0, dt,
									c.getString(c
											.getColumnIndexOrThrow("product_name")));
							orderTovarDataList.add(oq);
							c.moveToNext();
						}
						c.close();
					}

				} else if (TAG.equals("1C")) {
					// Runs after "1C_CON" or "SET". ChangeText updates the blocking dialog from
					// this thread through the dialog's own handler.
					dicDialog.ChangeText(getString(R.string.mc_fragment_1c_synchronization));
					skladList = new ArrayList<Stores>();
					GetStoreGoodsSoap gsgs = new GetStoreGoodsSoap();

					SharedPreferences pref = DBHelper.ctx.getSharedPreferences(
							"MCver", Context.MODE_PRIVATE);
					gsgs.Address = pref.getString("wsWeb", "");
					if (gsgs.Address.equals("")) {
						adressUI.sendEmptyMessage(0);
					} else {
						// Local warehouses without a server uid are pushed before the main
						// warehouse is looked up or the store list is fetched.
						SyncPutStores(gsgs);
						DatabaseConnectorSklad dcs = new DatabaseConnectorSklad();
						// A local warehouse marked main is reused as the selection. Only when
						// there is none is the store list fetched for the dialog in
						// onLoadFinished.
						Cursor c = dcs.getMainSklad();
						if (c.getCount() > 0) {
							c.moveToFirst();
							selectedStore = new Stores();
							selectedStore.Name = c.getString(c
									.getColumnIndexOrThrow("sklad_name"));
							selectedStore.uid = c.getString(c
									.getColumnIndexOrThrow("sklad_uid"));
							haveMain = true;
						} else {
							try {
								ListStores resul = gsgs.GetStores();
								int pCount = resul.size();
								for (int i = 0; i < pCount; i++) {
									Stores ow = (Stores) resul.get(i);
									skladList.add(ow);
								}
								haveMain = false;
							} catch (Exception e) {
								e.printStackTrace();
								// On failure the error is toasted, and skladList keeps whatever
								// was added before the error, possibly nothing.
								exeption = e.toString();
								updateUI.sendEmptyMessage(0);
							}
						}
						c.close();
					}
				} else if (TAG.equals("1C_CON")) {
					// First step of the chain: fetches the constants that name organizations and
					// cash boxes. stopSync is reset here, so an earlier failure does not block
					// this run.
					dicDialog.ChangeText(getString(R.string.mc_fragment_1c_synchronization));
					constantList = new ArrayList<Constant>();
					stopSync = false;
					GetStoreGoodsSoap gsgs = new GetStoreGoodsSoap();

					SharedPreferences pref = DBHelper.ctx.getSharedPreferences(
							"MCver", Context.MODE_PRIVATE);
					gsgs.Address = pref.getString("wsWeb", "");
					if (gsgs.Address.equals("")) {
						adressUI.sendEmptyMessage(0);
					} else {
						try {
							ListOfConstants resul = gsgs.GetConst();
							int pCount = resul.size();
							for (int i = 0; i < pCount; i++) {
								Constant ow = (Constant) resul.get(i);
								// Constants with a blank name are dropped before onLoadFinished
								// counts the kinds.
								if (!ow.name.equals(""))
									constantList.add(ow);
							}
						} catch (Exception e) {
							e.printStackTrace();
							exeption = e.toString();
							updateUI.sendEmptyMessage(0);
							// stopSync blocks both the selection dialogs and hideDialog's move to
							// "1C".
							stopSync = true;
						}
					}
				} else if (TAG.equals("SET")) {
					constantList = new ArrayList<Constant>();
					GetStoreGoodsSoap gsgs = new GetStoreGoodsSoap();

					SharedPreferences pref = DBHelper.ctx.getSharedPreferences(
							"MCver", Context.MODE_PRIVATE);
					gsgs.Address = pref.getString("wsWeb", "");
					if (gsgs.Address.equals("")) {
						adressUI.sendEmptyMessage(0);
					} else {
						try {
							resultSetConst = "Касса: ";
							// Sends the chosen cash box and organization uids. A blank uid is what
							// the single-kind dialogs set for the kind that was not offered.
							RowCashOrg resul = gsgs.SetConst(selectedCash.uid1C, selectedOrganization.uid1C);
							// For each flag, a value equal to "1" selects the positive word for
							// its line, and any other value selects the negative word. setUI shows
							// the resulting two-line text.
							if (resul.SetCashBox.toString().equals("1")) {
								resultSetConst += "установлена\n";
							} else {
								resultSetConst += "НЕ установлена\n";
							}
							resultSetConst += "Организация: ";
							if (resul.SetOrg.toString().equals("1")) {
								resultSetConst += "установлена\n";
							} else {
								resultSetConst += "НЕ установлена\n";
							}
							setUI.sendEmptyMessage(0);
						} catch (Exception e) {
							e.printStackTrace();
							exeption = e.toString();
							updateUI.sendEmptyMessage(0);
						}
					}
				} else if (TAG.equals("SYNC_STORE")) {
					// Runs the whole Sync1C sequence on this loader thread, so selectedStore must
					// be set by now.
					Sync1C();
				} else if (TAG.equals("ADD_ORDER")) {
					try {
						Calendar cal = Calendar.getInstance();
						cal.setTime(new Date());
						// Saves locally only. The log row gets the summed required count, the
						// order timestamp and "-" as its last argument. For example, required
						// counts 2.5 and 4 give a log total of 6.5.
						double requiredCountSum = 0.0;
						for (OrderTovarData itd : orderTovarDataList) {
							requiredCountSum += itd.requiredCount;
						}
						DatabaseConnectorOrderLog dcol = new DatabaseConnectorOrderLog();
						dcol.insertOrderLog(String.valueOf(requiredCountSum),
								orderDateLong, "-");
						DatabaseConnectorOrderTovar dcot = new DatabaseConnectorOrderTovar();
						for (int i = 0; i < orderTovarDataList.size(); i++) {
							// Each item row is written with its stored idOrder and idTovara, both
							// counts and the same timestamp.
							dcot.insertOrderTovar(
									orderTovarDataList.get(i).idOrder,
									orderTovarDataList.get(i).idTovara,
									String.valueOf(orderTovarDataList.get(i).requiredCount),
									String.valueOf(orderTovarDataList.get(i).availableCount),
									orderDateLong);
						}
						// Clearing TAG keeps onLoadFinished from running any branch for this job.
						// If an exception is thrown, the activity stays open and the error is shown.
						TAG = "";
						getActivity().finish();
					} catch (Exception e) {
						e.printStackTrace();
						exeption = e.toString();
						updateUI.sendEmptyMessage(0);

					}
				}

				// No result is returned; onLoadFinished reads the fields set above.
				return null;

			}
		};
		loader.forceLoad();
		return loader;
	}

	// This is called when a previously created loader has finished its load.
	@Override
	public void onLoadFinished(Loader<Void> loader, Void result) {
		// Binds the list that the load built or kept, updates the total and the check button, and
		// clears TAG so that no later block in this call runs.
		if (TAG.equals("ORDER")) {
			sa = new OrderLogSingleTovarAdapter(getActivity(), orderTovarDataList);
			lv.setAdapter(sa);
			recalculateTotalCount();
			checkIsListEmpty();
			TAG = "";
		}
		if (TAG.equals("1C")) {
			// Without a main warehouse, TAG is cleared first, so the step posted by hideDialog
			// does not advance to "SYNC_STORE". The warehouse pick advances instead.
			if (!haveMain) {
				TAG = "";
				SharedPreferences pref = DBHelper.ctx.getSharedPreferences(
						"MCver", Context.MODE_PRIVATE);
				String _nameMCWebServiceURL = pref.getString("wsWeb", "");
				if (!_nameMCWebServiceURL.equals("")) {
					sd = new SearchDialog(getActivity(), new GetNames()
							.GetNames_Stores(skladList),
							getString(R.string.mc_fragment_1c_synchronization_select_warehouse),
							new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> a,
										View v, int position, long id) {
									// GetNames maps the picked name back to a Stores object from
									// skladList.
									selectedStore = new GetNames()
											.GetItem_Stores(a
													.getItemAtPosition(position)
													.toString(), skladList);
									TAG = "SYNC_STORE";
									restartLoading();
									sd.dismiss();
									sd = null;
								}
							});
					// Cancelling only closes the dialog. TAG is already empty, so the chain ends
					// here.
					sd.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							sd.dismiss();
						}
					});
					sd.show();
				}
			}
			// With a main warehouse, TAG is still "1C". The step posted by hideDialog then
			// switches it to "SYNC_STORE" and restarts the loader.
			hideDialog();
		}
		if (TAG.equals("1C_CON")) {
			// Skipped when the constant fetch failed; hideDialog then removes the progress dialog
			// without advancing the chain.
			if (!stopSync) {
				SharedPreferences pref = DBHelper.ctx.getSharedPreferences(
						"MCver", Context.MODE_PRIVATE);
				String _nameMCWebServiceURL = pref.getString("wsWeb", "");
				if (!_nameMCWebServiceURL.equals("")) {
					// kind 1 counts as an organization and any other kind as a cash box. For
					// example, kinds 1, 1 and 2 give countOrg 2 and countCash 1.
					int countOrg = 0, countCash = 0;
					for (int i = 0; i < constantList.size(); i++) {
						if (constantList.get(i).kind == 1) {
							countOrg++;
						} else {
							countCash++;
						}
					}
					// With both kinds, picking an organization replaces the dialog with the
					// cash-box list. Only the cash-box pick starts "SET".
					if (countOrg > 0 && countCash > 0) {
						sd = new SearchDialog(getActivity(), new GetNames()
								.GetNames_Org(constantList),
								getString(R.string.mc_fragment_1c_synchronization_select_organization),
								new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> a, View v,
											int position, long id) {
										selectedOrganization = new GetNames()
												.GetItem_Const(
														a.getItemAtPosition(
																position)
																.toString(),
														constantList);
										sd.dismiss();
										sd = new SearchDialog(
												getActivity(),
												new GetNames()
														.GetNames_Cash(constantList),
												getString(R.string.mc_fragment_1c_synchronization_select_cashbox),
												new AdapterView.OnItemClickListener() {
													@Override
													public void onItemClick(AdapterView<?> a,
															View v, int position,
															long id) {
														selectedCash = new GetNames()
														.GetItem_Const(
																a.getItemAtPosition(
																		position)
																		.toString(),
																constantList);
														
														TAG = "SET";
														restartLoading();
														sd.dismiss();
														sd = null;
													}
												});
										sd.setOnCancelListener(new DialogInterface.OnCancelListener() {
											public void onCancel(DialogInterface dialog) {
												sd.dismiss();
											}
										});
										sd.show();
									}
								});
						sd.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								sd.dismiss();
							}
						});
						sd.show();
					} else if (countCash > 0 && countOrg == 0){
						sd = new SearchDialog(
								getActivity(),
								new GetNames()
										.GetNames_Cash(constantList),
								getString(R.string.mc_fragment_1c_synchronization_select_cashbox),
								new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> a,
											View v, int position,
											long id) {
										selectedCash = new GetNames()
										.GetItem_Const(
												a.getItemAtPosition(
														position)
														.toString(),
												constantList);
										selectedOrganization.uid1C = "";
										TAG = "SET";
										restartLoading();
										sd.dismiss();
										sd = null;
									}
								});
						sd.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								sd.dismiss();
							}
						});
						sd.show();
					} else if (countOrg > 0 && countCash == 0) {
						sd = new SearchDialog(getActivity(), new GetNames()
								.GetNames_Org(constantList),
								getString(R.string.mc_fragment_1c_synchronization_select_organization),
								new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> a, View v,
											int position, long id) {
										selectedOrganization = new GetNames()
												.GetItem_Const(
														a.getItemAtPosition(
																position)
																.toString(),
														constantList);
										selectedCash.uid1C = "";
										TAG = "SET";
										restartLoading();
										sd.dismiss();
										sd = null;
									}
								});
						sd.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								sd.dismiss();
							}
						});
						sd.show();
					}
				}
			}
			// Called right after the dialogs are shown. If TAG is still "1C_CON" when the posted
			// step runs, the step moves on to "1C" and restarts the loader, even with a selection
			// dialog open.
			hideDialog();
		}
		// After "SET", the chain returns to the warehouse step: TAG becomes "1C" before hideDialog
		// is posted and the loader is restarted.
		if (TAG.equals("SET")) {
			TAG = "1C";
			hideDialog();
			restartLoading();
		}
		// End of the full sync: the progress dialog is removed and TAG is cleared, so a later
		// hideDialog step restarts nothing.
		if (TAG.equals("SYNC_STORE")) {
			hideDialog();
			TAG = "";
		}
		// The spinner is hidden after every load, whatever the tag. The log line uses the tag as
		// it stands now, which may be empty.
		pbL.setVisibility(View.GONE);
		Log.d(TAG, "onLoadFinished(): done loading!");
	}

	// This is called when a previously created loader is reset, making the data
	// unavailable.
	@Override
	public void onLoaderReset(Loader<Void> loader) {
	}

	/**
	 * Resets all three headers to no arrow and no highlight, before a sort marks the active ones.
	 */
	private void GoneAll() {
		sortNameImage.setVisibility(View.GONE);
		sortRequiredCountImage.setVisibility(View.GONE);
		sortAvailableCountImage.setVisibility(View.GONE);

		rlName.setBackgroundColor(Color.TRANSPARENT);
		rlRequiredCount.setBackgroundColor(Color.TRANSPARENT);
		rlAvailableCount.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Sums requiredCount over all rows; for example, 2.5, 4 and 0 show "6.5". Before the first
	 * load the list is null and the label is left unchanged.
	 */
	private void recalculateTotalCount() {
		if (orderTovarDataList != null) {
			double total = 0;
			for (OrderTovarData itd : orderTovarDataList) {
				total += itd.requiredCount;
			}
			tvTotalCount.setText(String.valueOf(total));
		}
	}

	/**
	 * Opens the edit dialog for one row. The text fields and the Save button are stored in fields
	 * shared with the add dialog, and the text watcher reads those fields.
	 */
	private void ShowOrderTovarDialog(int position) {
		final int pos = position;
		final Dialog dialog = new Dialog(getActivity(),
				R.style.cust_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.change_required_count);
		dialog.setCanceledOnTouchOutside(true);

		String nameWithTTH = "";

		DatabaseConnectorProduct dct = new DatabaseConnectorProduct();
		Cursor c = dct.getOneproduct(Long
				.valueOf(orderTovarDataList.get(position).idTovara));
		c.moveToFirst();
		// The name is capitalised and followed by whichever of product_tthone and product_tthtwo
		// are non-empty. "milk" with "1 l" and "" gives "Milk, 1 l"; with both set it gives "Milk,
		// 1 l, fat". The four empty/non-empty cases exclude each other.
		if (c.getString(c.getColumnIndexOrThrow("product_tthone")).equals("")
				&& c.getString(c.getColumnIndexOrThrow("product_tthtwo"))
						.equals("")) {
			try {
				nameWithTTH = String.valueOf(Character.toUpperCase(c
						.getString(c.getColumnIndexOrThrow("product_name"))
						.charAt(0)))
						+ c.getString(
								c.getColumnIndexOrThrow("product_name"))
								.substring(1);
			} catch (Exception e) {
				// If capitalising throws, as charAt(0) does on an empty name, the raw name is
				// used.
				nameWithTTH = c.getString(c
						.getColumnIndexOrThrow("product_name"));
			}
		} else {
			if (!c.getString(c.getColumnIndexOrThrow("product_tthone"))
					.equals("")
					&& c.getString(c.getColumnIndexOrThrow("product_tthtwo"))
							.equals("")) {
				try {
					nameWithTTH = String.valueOf(Character.toUpperCase(c
							.getString(
									c.getColumnIndexOrThrow("product_name"))
							.charAt(0)))
							+ c.getString(
									c.getColumnIndexOrThrow("product_name"))
									.substring(1)
							+ ", "
							+ c.getString(c
									.getColumnIndexOrThrow("product_tthone"));
				} catch (Exception e) {
					nameWithTTH = c.getString(c
							.getColumnIndexOrThrow("product_name"))
							+ ", "
							+ c.getString(c
									.getColumnIndexOrThrow("product_tthone"));
				}
			}
			if (c.getString(c.getColumnIndexOrThrow("product_tthone"))
					.equals("")
					&& !c.getString(c.getColumnIndexOrThrow("product_tthtwo"))
							.equals("")) {
				try {
					nameWithTTH = String.valueOf(Character.toUpperCase(c
							.getString(
									c.getColumnIndexOrThrow("product_name"))
							.charAt(0)))
							+ c.getString(
									c.getColumnIndexOrThrow("product_name"))
									.substring(1)
							+ ", "
							+ c.getString(c
									.getColumnIndexOrThrow("product_tthtwo"));
				} catch (Exception e) {
					nameWithTTH = c.getString(c
							.getColumnIndexOrThrow("product_name"))
							+ ", "
							+ c.getString(c
									.getColumnIndexOrThrow("product_tthtwo"));
				}
			}
			if (!c.getString(c.getColumnIndexOrThrow("product_tthone"))
					.equals("")
					&& !c.getString(c.getColumnIndexOrThrow("product_tthtwo"))
							.equals("")) {
				try {
					nameWithTTH = String.valueOf(Character.toUpperCase(c
							.getString(
									c.getColumnIndexOrThrow("product_name"))
							.charAt(0)))
							+ c.getString(
									c.getColumnIndexOrThrow("product_name"))
									.substring(1)
							+ ", "
							+ c.getString(c
									.getColumnIndexOrThrow("product_tthone"))
							+ ", "
							+ c.getString(c
									.getColumnIndexOrThrow("product_tthtwo"));
				} catch (Exception e) {
					nameWithTTH = c.getString(c
							.getColumnIndexOrThrow("product_name"))
							+ ", "
							+ c.getString(c
									.getColumnIndexOrThrow("product_tthone"))
							+ ", "
							+ c.getString(c
									.getColumnIndexOrThrow("product_tthtwo"));
				}
			}
		}
		String barcode = c.getString(c.getColumnIndexOrThrow("product_code"));

		btnSaveChanges = (Button) dialog
				.findViewById(R.id.btnSaveChanges);
		btnSaveChanges.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Save parses the field as a double. A zero removes the row and rebuilds the
				// adapter; any other value updates the row in place.
				if (Double.parseDouble(etRequiredCountDialog.getText()
						.toString()) == 0) {
					// Zero can reach Save when the row already held 0. The field is filled before
					// the watcher is attached, so Save starts enabled, as for a prefilled product
					// with nothing left.
					orderTovarDataList.remove(pos);
					sa = new OrderLogSingleTovarAdapter(getActivity(),
							orderTovarDataList);
					lv.setAdapter(sa);
				} else {
					orderTovarDataList.get(pos).requiredCount = Double
							.parseDouble(etRequiredCountDialog.getText()
									.toString());
					sa.notifyDataSetChanged();
				}
				recalculateTotalCount();
				// Editing can keep or clear the order button's enabled state but never set it,
				// because the new state is ANDed with the current one. Raising a count above its
				// available count turns the button off.
				btnOrder.setEnabled(btnOrder.isEnabled() && !orderTovarDataList.isEmpty() && isAvailableCountEnough());
				dialog.dismiss();
			}
		});
		ibCancel = (ImageButton) dialog.findViewById(R.id.ibCancel);
		ibCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		etNameDialog = (EditText) dialog.findViewById(R.id.etName);
		etNameDialog.setText(nameWithTTH);
		etCodeDialog = (EditText) dialog.findViewById(R.id.etCode);
		etCodeDialog.setText(barcode);
		etUnitDialog = (EditText) dialog.findViewById(R.id.etUnit);
		etUnitDialog.setText(c.getString(c
				.getColumnIndexOrThrow("product_unit")));
		etRequiredCountDialog = (EditText) dialog
				.findViewById(R.id.etRequiredCount);
		// Filled before the watcher is attached below, so this initial text does not change the
		// Save button's state.
		etRequiredCountDialog.setText(String
				.valueOf(orderTovarDataList.get(position).requiredCount));
		
		etRequiredCountDialog.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(7,3)});
		
		etRequiredCountDialog
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// Posted to the view's queue. When it runs, it shows the keyboard and
						// selects the whole value, so typing replaces the value.
						etRequiredCountDialog.post(new Runnable() {
							public void run() {
								InputMethodManager imm = (InputMethodManager) getActivity()
										.getSystemService(
												Context.INPUT_METHOD_SERVICE);
								imm.showSoftInput(etRequiredCountDialog,
										InputMethodManager.SHOW_IMPLICIT);
								etRequiredCountDialog.setSelection(0,
										etRequiredCountDialog.getText()
												.length());
							}
						});
					}
				});
		etRequiredCountDialog.addTextChangedListener(twetRequiredCountDialog);
		// Only products whose unit equals the localized kg string get a decimal input type. Other
		// products keep the input type from the layout.
		if (c.getString(c.getColumnIndexOrThrow("product_unit")).equals(
				getString(R.string.kg))) {
			etRequiredCountDialog.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}
		etAvailableCountDialog = (EditText) dialog
				.findViewById(R.id.etAvailableCount);
		etAvailableCountDialog.setText(String
				.valueOf(orderTovarDataList.get(position).availableCount));

		c.close();

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		// The width and height are set to wrap content and applied after show().
		dialog.show();
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * Keeps the shared etRequiredCountDialog from holding an empty value and enables Save only for
	 * values that do not parse to zero. It acts on whichever dialog set the fields last.
	 */
	TextWatcher twetRequiredCountDialog = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void afterTextChanged(Editable s) {
			if (etRequiredCountDialog.getText().toString().equals("")) {
				// The watcher is removed around setText("0"), because setText would otherwise call
				// afterTextChanged again from inside itself.
				etRequiredCountDialog
						.removeTextChangedListener(twetRequiredCountDialog);
				etRequiredCountDialog.setText("0");
				etRequiredCountDialog
						.addTextChangedListener(twetRequiredCountDialog);
				// Selecting the inserted "0" lets the next key replace it. Save stays disabled
				// until a non-zero value is typed.
				etRequiredCountDialog.selectAll();
				btnSaveChanges.setEnabled(false);
			} else if (etRequiredCountDialog.getText().toString().equals(".")) {
				etRequiredCountDialog
						.removeTextChangedListener(twetRequiredCountDialog);
				etRequiredCountDialog.setText("0");
				etRequiredCountDialog
						.addTextChangedListener(twetRequiredCountDialog);
				etRequiredCountDialog.selectAll();
				btnSaveChanges.setEnabled(false);
			} else if (Double.parseDouble(etRequiredCountDialog.getText()
					.toString()) == 0) {
				btnSaveChanges.setEnabled(false);
			} else {
				btnSaveChanges.setEnabled(true);
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// requestCode 0 answers ibAddProduct. ShowAddTovarDialog parses the "product_code" extra
		// as a product row id.
		if (requestCode == 0) {
			if (resultCode == Activity.RESULT_OK) {
				product_code = intent.getStringExtra("product_code");
				ShowAddTovarDialog(product_code, -1);
			}
		}
	}

	/**
	 * Opens the same layout as the edit dialog, but for adding a product. The product is looked up
	 * by Long.valueOf(product_code), so the extra must be a numeric row id.
	 */
	private void ShowAddTovarDialog(String product_code, int idTovar) {
		Dialog dialog = new Dialog(getActivity(), R.style.cust_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.change_required_count);
		dialog.setCanceledOnTouchOutside(true);

		String nameWithTTH = "";

		DatabaseConnectorProduct dct = new DatabaseConnectorProduct();
		Cursor c = dct.getOneproduct(Long.valueOf(product_code));
		c.moveToFirst();
		if (c.getString(c.getColumnIndexOrThrow("product_tthone")).equals("")
				&& c.getString(c.getColumnIndexOrThrow("product_tthtwo"))
						.equals("")) {
			try {
				nameWithTTH = String.valueOf(Character.toUpperCase(c
						.getString(c.getColumnIndexOrThrow("product_name"))
						.charAt(0)))
						+ c.getString(
								c.getColumnIndexOrThrow("product_name"))
								.substring(1);
			} catch (Exception e) {
				nameWithTTH = c.getString(c
						.getColumnIndexOrThrow("product_name"));
			}
		} else {
			if (!c.getString(c.getColumnIndexOrThrow("product_tthone"))
					.equals("")
					&& c.getString(c.getColumnIndexOrThrow("product_tthtwo"))
							.equals("")) {
				try {
					nameWithTTH = String.valueOf(Character.toUpperCase(c
							.getString(
									c.getColumnIndexOrThrow("product_name"))
							.charAt(0)))
							+ c.getString(
									c.getColumnIndexOrThrow("product_name"))
									.substring(1)
							+ ", "
							+ c.getString(c
									.getColumnIndexOrThrow("product_tthone"));
				} catch (Exception e) {
					nameWithTTH = c.getString(c
							.getColumnIndexOrThrow("product_name"))
							+ ", "
							+ c.getString(c
									.getColumnIndexOrThrow("product_tthone"));
				}
			}
			if (c.getString(c.getColumnIndexOrThrow("product_tthone"))
					.equals("")
					&& !c.getString(c.getColumnIndexOrThrow("product_tthtwo"))
							.equals("")) {
				try {
					nameWithTTH = String.valueOf(Character.toUpperCase(c
							.getString(
									c.getColumnIndexOrThrow("product_name"))
							.charAt(0)))
							+ c.getString(
									c.getColumnIndexOrThrow("product_name"))
									.substring(1)
							+ ", "
							+ c.getString(c
									.getColumnIndexOrThrow("product_tthtwo"));
				} catch (Exception e) {
					nameWithTTH = c.getString(c
							.getColumnIndexOrThrow("product_name"))
							+ ", "
							+ c.getString(c
									.getColumnIndexOrThrow("product_tthtwo"));
				}
			}
			if (!c.getString(c.getColumnIndexOrThrow("product_tthone"))
					.equals("")
					&& !c.getString(c.getColumnIndexOrThrow("product_tthtwo"))
							.equals("")) {
				try {
					nameWithTTH = String.valueOf(Character.toUpperCase(c
							.getString(
									c.getColumnIndexOrThrow("product_name"))
							.charAt(0)))
							+ c.getString(
									c.getColumnIndexOrThrow("product_name"))
									.substring(1)
							+ ", "
							+ c.getString(c
									.getColumnIndexOrThrow("product_tthone"))
							+ ", "
							+ c.getString(c
									.getColumnIndexOrThrow("product_tthtwo"));
				} catch (Exception e) {
					nameWithTTH = c.getString(c
							.getColumnIndexOrThrow("product_name"))
							+ ", "
							+ c.getString(c
									.getColumnIndexOrThrow("product_tthone"))
							+ ", "
							+ c.getString(c
									.getColumnIndexOrThrow("product_tthtwo"));
				}
			}
		}
		String barcode = c.getString(c.getColumnIndexOrThrow("product_code"));

		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DATE);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);
		String dateTemp = String.valueOf(year) + "-" + String.valueOf(month)
				+ "-" + String.valueOf(day) + " " + String.valueOf(hour) + ":"
				+ String.valueOf(minute) + ":" + String.valueOf(second);

		DateTimeFormatter formatter = DateTimeFormat
				.forPattern("yyyy-MM-dd HH:mm:ss");
		// Creation time for a new row, built the same way as in the "ORDER" prefill.
		final DateTime dat = formatter.parseDateTime(dateTemp);

		// Copied out of the cursor into finals, because the cursor is closed before Save can be
		// pressed.
		final String tempId = c.getString(c.getColumnIndexOrThrow("_id"));
		final String tempBarcode = c.getString(c
				.getColumnIndexOrThrow("product_code"));
		final String tempName = c.getString(c
				.getColumnIndexOrThrow("product_name"));

		btnSaveChanges = (Button) dialog
				.findViewById(R.id.btnSaveChanges);
		btnSaveChanges.setText(R.string.add_btn);
		// Disabled from the start: the field is set to "0" before the watcher is attached, so only
		// a typed non-zero value enables Save.
		btnSaveChanges.setEnabled(false);
		btnSaveChanges.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isExists = false;
				// A product already in the list gets the quantity added to its row instead of a
				// second row. For example, 2 required plus 3 typed gives 5.
				for (int i = 0; i < orderTovarDataList.size(); i++) {
					if (orderTovarDataList.get(i).idTovara
							.equals(tempId)) {
						orderTovarDataList.get(i).requiredCount += Double.valueOf(etRequiredCountDialog.getText().toString());
						isExists = true;
						break;
					}
				}
				// A new row gets the order log's getLastID, the product's id, code and name, the
				// typed count and an available count of 0.
				if (!isExists) {
					DatabaseConnectorOrderLog dcol = new DatabaseConnectorOrderLog();
					orderTovarDataList.add(new OrderTovarData(-1, String
							.valueOf(dcol.getLastID()), tempId,
							tempBarcode, Double.valueOf(etRequiredCountDialog
									.getText().toString()), Double
									.valueOf("0"), dat, tempName));
				}
				recalculateTotalCount();
				checkIsListEmpty();
				// Adding never enables the order button. A new row with 0 available and a positive
				// count turns it off.
				btnOrder.setEnabled(btnOrder.isEnabled() && !orderTovarDataList.isEmpty() && isAvailableCountEnough());
				dialog.dismiss();
			}
		});
		ibCancel = (ImageButton) dialog.findViewById(R.id.ibCancel);
		ibCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		etNameDialog = (EditText) dialog.findViewById(R.id.etName);
		etNameDialog.setText(nameWithTTH);
		etCodeDialog = (EditText) dialog.findViewById(R.id.etCode);
		etCodeDialog.setText(barcode);
		etUnitDialog = (EditText) dialog.findViewById(R.id.etUnit);
		etUnitDialog.setText(c.getString(c
				.getColumnIndexOrThrow("product_unit")));
		etRequiredCountDialog = (EditText) dialog
				.findViewById(R.id.etRequiredCount);
		
		etRequiredCountDialog.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(7,3)});
		
		etRequiredCountDialog.setText(String.valueOf("0"));
		etRequiredCountDialog
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						etRequiredCountDialog.post(new Runnable() {
							public void run() {
								InputMethodManager imm = (InputMethodManager) getActivity()
										.getSystemService(
												Context.INPUT_METHOD_SERVICE);
								imm.showSoftInput(etRequiredCountDialog,
										InputMethodManager.SHOW_IMPLICIT);
								etRequiredCountDialog.setSelection(0,
										etRequiredCountDialog.getText()
												.length());
							}
						});
					}
				});
		etRequiredCountDialog.addTextChangedListener(twetRequiredCountDialog);
		if (c.getString(c.getColumnIndexOrThrow("product_unit")).equals(
				getString(R.string.kg))) {
			etRequiredCountDialog.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}
		etAvailableCountDialog = (EditText) dialog
				.findViewById(R.id.etAvailableCount);
		etAvailableCountDialog.setText("0");

		c.close();

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		dialog.show();
		dialog.getWindow().setAttributes(lp);
	}
	
	/**
	 * Handlers created on the main thread, so the loader thread and the AsyncTask show toasts by
	 * sending empty messages. The message's what value is ignored. This handler reports an empty
	 * "wsWeb" address.
	 */
	private Handler adressUI = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			Toast toast6 = Toast
					.makeText(
							getActivity(),
							getString(R.string.mc_fragment_web_service_url_is_not_specified),
							Toast.LENGTH_LONG);
			toast6.setGravity(Gravity.BOTTOM, 25, 100);
			toast6.show();
		}
	};
	
	/**
	 * Shows resultSetConst as built by the "SET" job.
	 */
	private Handler setUI = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			Toast toast6 = Toast
					.makeText(
							getActivity(),
							resultSetConst,
							Toast.LENGTH_LONG);
			toast6.setGravity(Gravity.BOTTOM, 25, 100);
			toast6.show();
		}
	};

	private Handler updateUI = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// Skips the toast once the fragment is detached, for example after AsyncCallPutOrder
			// has finished the activity.
			if (getActivity() == null) {
				return;
			}
			Toast toast6 = Toast.makeText(getActivity(), exeption, Toast.LENGTH_LONG);
			toast6.setGravity(Gravity.BOTTOM, 25, 100);
			toast6.show();
		}
	};
	
	/**
	 * Removes any existing "dialog" fragment in the same transaction and keeps the new one in
	 * dicDialog for ChangeText. It cannot be cancelled, so it stays until hideDialog or the next
	 * showDialog removes it.
	 */
	private void showDialog() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		dicDialog = new SyncDialog();
		dicDialog.setCancelable(false);
		dicDialog.show(ft, "dialog");
	}

	/**
	 * Posts the removal so that it runs after the current callback. The chain advances only while
	 * a "dialog" fragment is still present: "1C" moves on to "SYNC_STORE", and "1C_CON" moves on
	 * to "1C" unless stopSync is set.
	 */
	private void hideDialog() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				Fragment prev = getFragmentManager().findFragmentByTag("dialog");
				if (prev != null) {
					ft.remove(prev).commit();
					if (TAG.equals("1C")) {
						TAG = "SYNC_STORE";
						restartLoading();
					}
					if (TAG.equals("1C_CON") && !stopSync) {
						TAG = "1C";
						restartLoading();
					}
				}
			}
		});
	}
	
	/**
	 * Static so the fragment manager can recreate it without an outer instance. The message is
	 * kept in a field, so onCreateDialog shows the latest text.
	 */
	public static class SyncDialog extends DialogFragment {
		ProgressDialog dialog = null;
		String message = "";

		/**
		 * Callable from the loader thread. The text is stored first; then the handler, which
		 * belongs to the thread that created this fragment, applies it to the ProgressDialog.
		 */
		public void ChangeText(String msg) {
			GetMessage(msg);
			handler.sendEmptyMessage(0);
		}

		private Handler handler = new Handler() {

			@SuppressWarnings("deprecation")
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				dialog.setMessage(message);
			}
		};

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
	
	/**
	 * The check button is enabled exactly when the list has rows.
	 */
	private void checkIsListEmpty() {
		if (orderTovarDataList.isEmpty()) {
			btnCheckCountButton.setEnabled(false);
		} else {
			btnCheckCountButton.setEnabled(true);
		}
	}
	
	/**
	 * True when every row's availableCount is at least its requiredCount, and also for an empty
	 * list. For example, 3 available against 5 required gives false.
	 */
	private boolean isAvailableCountEnough() {
		boolean isEnough = true;
		for (int i = 0; i < orderTovarDataList.size(); i++) {
			if (orderTovarDataList.get(i).availableCount < orderTovarDataList
					.get(i).requiredCount) {
				isEnough = false;
				break;
			}
		}
		return isEnough;
	}

	/**
	 * Leaves selectedStore as the only warehouse written with "true" as main, then runs every sync
	 * step against it.
	 */
	private void Sync1C() {
		DatabaseConnectorSklad dct = new DatabaseConnectorSklad();
		Cursor c = dct.getAllSklad();
		c.moveToFirst();
		// Every local warehouse's main flag is first written as "false".
		for (int i = 0; i < c.getCount(); i++) {
			dct.updateSkladMain(
					Integer.valueOf(c.getString(c.getColumnIndexOrThrow("_id"))),
					"false");
			c.moveToNext();
		}
		c.close();

		DatabaseConnectorSklad dcts = new DatabaseConnectorSklad();
		// The selected warehouse is found by its server uid and updated to main, or inserted when
		// unknown. The next "1C" step then finds it through getMainSklad.
		Cursor tr = dcts.getSkladUID(selectedStore.uid);
		if (tr.getCount() > 0) {
			tr.moveToFirst();
			dcts.updateSklad(tr.getInt(tr.getColumnIndexOrThrow("_id")),
					selectedStore.Name, "true", selectedStore.uid);
		} else {
			dcts.insertSklad(selectedStore.Name, "true", selectedStore.uid);
		}
		tr.close();

		GetStoreGoodsSoap gsgs = new GetStoreGoodsSoap();

		SharedPreferences pref = DBHelper.ctx.getSharedPreferences("MCver",
				Context.MODE_PRIVATE);
		gsgs.Address = pref.getString("wsWeb", "");
		if (gsgs.Address.equals("")) {
			adressUI.sendEmptyMessage(0);
		} else {
			// The order of calls matters. Contragents are pulled before new ones are pushed. Goods
			// come before incoming documents, so goods received in this run count as known.
			// SyncPutIncoming runs before SyncCashList, whose rows read the prihod_uid of incoming
			// documents. The order check runs after goods, so its products have uids. Remains run
			// last, and only when "sync_remains" is not false.
			SyncKontragents(gsgs);
			SyncPutKontragents(gsgs);
			SyncCharacteristics(gsgs);
			SyncGoods(gsgs);
			SyncIncoming(gsgs);
			SyncPutGoods(gsgs);
			SyncPutIncoming(gsgs);
			SyncSendSelling(gsgs);
			SyncCashList(gsgs);
			SyncPutInventory(gsgs);
			SyncPutOrderForCheck(gsgs);
			if (pref.getBoolean("sync_remains", true)) {
				SyncRemains(gsgs);
			}
		}
	}

	/**
	 * Each fetched characteristic inserts both of its values through the feature connector. After
	 * a failed fetch the list holds whatever was read before the error.
	 */
	private void SyncCharacteristics(GetStoreGoodsSoap gsgs) {
		dicDialog.ChangeText(getString(R.string.mc_fragment_1c_synchronization_features));
		featuresList = new ArrayList<Characteristic>();
		try {
			ListOfCharacteristics resul = gsgs.GetCharacteristics();
			int pCount = resul.size();
			for (int i = 0; i < pCount; i++) {
				Characteristic ow = (Characteristic) resul.get(i);
				featuresList.add(ow);
			}
		} catch (Exception e) {
			e.printStackTrace();
			exeption = e.toString();
			updateUI.sendEmptyMessage(0);
		}

		for (int i = 0; i < featuresList.size(); i++) {
			new DatabaseConnectorFeature().insertFeature(featuresList.get(i).char1);
			new DatabaseConnectorFeature().insertFeature(featuresList.get(i).char2);
		}
	}

	/**
	 * Upserts every server contragent by uid, writing "-" and "false" into the fields the server
	 * does not supply.
	 */
	private void SyncKontragents(GetStoreGoodsSoap gsgs) {
		dicDialog.ChangeText(getString(R.string.mc_fragment_1c_synchronization_contra));
		kontragentsList = new ArrayList<Kontragent>();
		try {
			ListOfKontragents resul = gsgs.GetKontragents();
			int pCount = resul.size();
			for (int i = 0; i < pCount; i++) {
				Kontragent ow = (Kontragent) resul.get(i);
				kontragentsList.add(ow);
			}
		} catch (Exception e) {
			e.printStackTrace();
			exeption = e.toString();
			updateUI.sendEmptyMessage(0);
		}

		DatabaseConnectorContra dct = new DatabaseConnectorContra();
		for (int i = 0; i < kontragentsList.size(); i++) {
			Cursor cr = dct.getContraUID(kontragentsList.get(i).uid);
			if (cr.getCount() > 0) {
				cr.moveToFirst();
				dct.updateContragent(
						cr.getLong(cr.getColumnIndexOrThrow("_id")), "-",
						kontragentsList.get(i).uid,
						kontragentsList.get(i).name, "-",
						kontragentsList.get(i).edrpo,
						kontragentsList.get(i).JurFiz, "false");
			} else {
				dct.insertContragent("-", kontragentsList.get(i).uid,
						kontragentsList.get(i).name, "-",
						kontragentsList.get(i).edrpo,
						kontragentsList.get(i).JurFiz, "false");
			}
			cr.close();
		}
	}

	/**
	 * Pushes the contragents returned by getContraWithoutUID. The reply pairs each local row id
	 * (appUid) with its new uid, and updateContraUID writes that uid back.
	 */
	private void SyncPutKontragents(GetStoreGoodsSoap gsgs) {
		dicDialog.ChangeText(getString(R.string.mc_fragment_1c_synchronization_send_new_contra));
		DatabaseConnectorContra dcpn = new DatabaseConnectorContra();
		Cursor dcpnc = dcpn.getContraWithoutUID();
		if (dcpnc.getCount() > 0) {
			ListKontragents lg = new ListKontragents();
			dcpnc.moveToFirst();
			for (int d = 0; d < dcpnc.getCount(); d++) {
				AppKontragent goo = new AppKontragent();
				goo.appKontragentId = dcpnc.getString(dcpnc
						.getColumnIndexOrThrow("_id"));
				goo.edrpo = dcpnc.getString(dcpnc
						.getColumnIndexOrThrow("contra_erdpoy"));
				goo.name = dcpnc.getString(dcpnc
						.getColumnIndexOrThrow("contra_name"));
				final TelephonyManager tManager = (TelephonyManager) getActivity()
						.getSystemService(Context.TELEPHONY_SERVICE);
				// The telephony device id serves as the app id, with ANDROID_ID as the fallback
				// when it is null. The same fallback is repeated in each push step.
				String uuid = tManager.getDeviceId();
				if (uuid == null) {
					uuid = Settings.Secure.getString(getActivity()
							.getApplicationContext().getContentResolver(),
							Settings.Secure.ANDROID_ID);
				}
				goo.AppID = uuid;
				lg.add(goo);
				dcpnc.moveToNext();
			}
			if (!lg.isEmpty()) {
				kontragentsList = new ArrayList<Kontragent>();
				try {
					ListOfKontragents resul = gsgs.PutKontragents(lg);
					int pCount = resul.size();
					for (int i = 0; i < pCount; i++) {
						Kontragent ow = (Kontragent) resul.get(i);
						kontragentsList.add(ow);
					}
				} catch (Exception e) {
					e.printStackTrace();
					exeption = e.toString();
					updateUI.sendEmptyMessage(0);
				}
				// After a failed push the list is the fresh empty one, so no uids are written.
				if (!kontragentsList.isEmpty()) {
					for (int i = 0; i < kontragentsList.size(); i++) {
						dcpn.updateContraUID(
								Long.valueOf(kontragentsList.get(i).appUid),
								kontragentsList.get(i).uid);
					}
				}
			}
		}
		dcpnc.close();
	}

	/**
	 * Pulls the goods of selectedStore and merges them into the local products, recording a price
	 * row for each product. Products whose product_isEdit is "true" are left untouched.
	 */
	private void SyncGoods(GetStoreGoodsSoap gsgs) {
		dicDialog.ChangeText(getString(R.string.mc_fragment_1c_synchronization_goods));
		goodsList = new ArrayList<Goods>();
		try {
			ListGoods resul = gsgs.GetGoods(selectedStore.uid);
			int pCount = resul.size();
			for (int i = 0; i < pCount; i++) {
				Goods ow = (Goods) resul.get(i);
				goodsList.add(ow);
			}
		} catch (Exception e) {
			e.printStackTrace();
			exeption = e.toString();
			updateUI.sendEmptyMessage(0);
		}

		DateTime datePick = new DateTime();
		long prihodDate = (datePick.getMillis() / 1000) * 1000L;

		DatabaseConnectorProduct dct = new DatabaseConnectorProduct();
		for (int i = 0; i < goodsList.size(); i++) {
			// Opened again for each good, so its count includes the price rows inserted for
			// earlier goods in this loop.
			DatabaseConnectorPrices dcpr = new DatabaseConnectorPrices();
			Cursor cc = dcpr.getAll();
			Cursor cr = dct.getProductUID(goodsList.get(i).uid);
			if (cr.getCount() > 0) {
				cr.moveToFirst();
				if (!cr.getString(
						cr.getColumnIndexOrThrow("product_isEdit")).equals(
						"true")) {
					// A server barcode is used only when it is non-empty and the local barcode is
					// empty; otherwise the local barcode stays.
					if (!goodsList.get(i).BarCode.equals("")
							&& cr.getString(
									cr.getColumnIndexOrThrow("product_code"))
									.equals("")) {
						// The price is normalized by turning commas into dots and removing
						// non-breaking spaces: 1 250,50 written with a non-breaking space becomes
						// "1250.50". A result of exactly "0" keeps product_primal_price instead.
						// The stock left is kept from the local row.
						dct.updateproduct(
								cr.getLong(cr.getColumnIndexOrThrow("_id")),
								goodsList.get(i).BarCode,
								goodsList.get(i).Name,
								goodsList.get(i).PriceForSell.replace(",", ".")
										.replace("\u00A0", "").equals("0") ? cr
										.getString(cr
												.getColumnIndexOrThrow("product_primal_price"))
										: goodsList.get(i).PriceForSell
												.replace(",", ".").replace(
														"\u00A0", ""),
								goodsList.get(i).EdIzm,
								goodsList.get(i).Article,
								"-",
								cr.getString(cr
										.getColumnIndexOrThrow("product_left")),
								String.valueOf(cc.getCount() + 1),
								(goodsList.get(i).Char1.equals("")) ? ""
										: String.valueOf(new DatabaseConnectorFeature()
												.insertFeature(goodsList.get(i).Char1)),
								(goodsList.get(i).Char2.equals("")) ? ""
										: String.valueOf(new DatabaseConnectorFeature()
												.insertFeature(goodsList.get(i).Char2)),
								goodsList.get(i).uid, "");
					} else {
						dct.updateproduct(
								cr.getLong(cr.getColumnIndexOrThrow("_id")),
								cr.getString(cr
										.getColumnIndexOrThrow("product_code")),
								goodsList.get(i).Name,
								goodsList.get(i).PriceForSell.replace(",", ".")
										.replace("\u00A0", "").equals("0") ? cr
										.getString(cr
												.getColumnIndexOrThrow("product_primal_price"))
										: goodsList.get(i).PriceForSell
												.replace(",", ".").replace(
														"\u00A0", ""),
								goodsList.get(i).EdIzm,
								goodsList.get(i).Article,
								"-",
								cr.getString(cr
										.getColumnIndexOrThrow("product_left")),
								String.valueOf(cc.getCount() + 1),
								(goodsList.get(i).Char1.equals("")) ? ""
										: String.valueOf(new DatabaseConnectorFeature()
												.insertFeature(goodsList.get(i).Char1)),
								(goodsList.get(i).Char2.equals("")) ? ""
										: String.valueOf(new DatabaseConnectorFeature()
												.insertFeature(goodsList.get(i).Char2)),
								goodsList.get(i).uid, "");
					}
					// The price history gets the same normalized price, stamped with prihodDate
					// (the current time at whole seconds).
					dcpr.insertCashbox(
							cr.getString(cr.getColumnIndexOrThrow("_id")),
							goodsList.get(i).PriceForSell.replace(",", ".")
									.replace("\u00A0", "").equals("0") ? cr
									.getString(cr
											.getColumnIndexOrThrow("product_primal_price"))
									: goodsList.get(i).PriceForSell.replace(",",
											".").replace("\u00A0", ""),
							prihodDate);
				}
			} else {
				// New goods start with stock "0" and the price as sent, without the "0"
				// replacement used for existing goods.
				dct.insertproduct(goodsList.get(i).BarCode,
						goodsList.get(i).Name,
						goodsList.get(i).PriceForSell.replace(",", ".")
								.replace("\u00A0", ""), goodsList.get(i).EdIzm,
						goodsList.get(i).Article, "-", "0",
						String.valueOf(cc.getCount() + 1),
						(goodsList.get(i).Char1.equals("")) ? ""
								: String.valueOf(new DatabaseConnectorFeature()
										.insertFeature(goodsList.get(i).Char1)),
						(goodsList.get(i).Char2.equals("")) ? ""
								: String.valueOf(new DatabaseConnectorFeature()
										.insertFeature(goodsList.get(i).Char2)),
						goodsList.get(i).uid);
				// The new row's id is read from the last row of getAllproduct. This assumes that
				// cursor ends with the row just inserted.
				Cursor cur = dct.getAllproduct();
				cur.moveToLast();
				dcpr.insertCashbox(
						cur.getString(cur.getColumnIndexOrThrow("_id")),
						goodsList.get(i).PriceForSell.replace(",", ".")
								.replace("\u00A0", ""), prihodDate);
				cur.close();
			}
			cc.close();
			cr.close();
		}
	}

	/**
	 * Imports the incoming documents of selectedStore that are not yet stored locally, adding
	 * their lines and raising stock.
	 */
	private void SyncIncoming(GetStoreGoodsSoap gsgs) {
		dicDialog.ChangeText(getString(R.string.mc_fragment_1c_synchronization_incoming));
		incomingList = new ArrayList<Incoming>();
		try {
			ListIncoming resul = gsgs.GetIncoming(selectedStore.uid);
			int pCount = resul.size();
			for (int i = 0; i < pCount; i++) {
				Incoming ow = (Incoming) resul.get(i);
				incomingList.add(ow);
			}
		} catch (Exception e) {
			e.printStackTrace();
			exeption = e.toString();
			updateUI.sendEmptyMessage(0);
		}

		DatabaseConnectorPrihod dcp = new DatabaseConnectorPrihod();
		for (int i = 0; i < incomingList.size(); i++) {
			Cursor curs = dcp.getPrihodUID(incomingList.get(i).uidDoc);
			// A document whose goods are not all stored yet waits for a later sync.
			boolean goodsKnown = true;
			for (int j = 0; goodsKnown && curs.getCount() <= 0 && j < incomingList.get(i).ListOfIncomingGoods.size(); j++) {
				Cursor k = new DatabaseConnectorProduct().getProductUID(((IncomingGoods) incomingList.get(i).ListOfIncomingGoods.get(j)).uidGoods);
				goodsKnown = k.getCount() > 0;
				k.close();
			}
			if (curs.getCount() <= 0 && goodsKnown) {
				Cursor c = dcp.getAllPrihod();
				// The header id is predicted as the last _id plus one, or 1 for an empty table;
				// for example, 41 gives 42. The lines are written under that id before the header
				// is inserted.
				int newPrihod = 1;
				c.moveToLast();
				if (c.getCount() > 0) {
					newPrihod = (c.getInt(c.getColumnIndexOrThrow("_id")) + 1);
				}
				c.close();

				DateTimeFormatter formatter = DateTimeFormat
						.forPattern("yyyy-MM-dd'T'HH:mm:ss");
				// DateDoc must match yyyy-MM-dd'T'HH:mm:ss; otherwise parseDateTime throws, and
				// nothing here catches it.
				DateTime dt = formatter.parseDateTime(
						incomingList.get(i).DateDoc);
				long tempDate = (dt.getMillis() / 1000) * 1000L;

				double sumPrihod = 0;
				double tempCount = 0;
				for (int j = 0; j < incomingList.get(i).ListOfIncomingGoods
						.size(); j++) {
					DatabaseConnectorPrihodTovar dctPrihodTovar = new DatabaseConnectorPrihodTovar();
					DatabaseConnectorProduct dcpp = new DatabaseConnectorProduct();
					Cursor t = dcpp.getProductUID(
							((IncomingGoods) incomingList.get(i).ListOfIncomingGoods
									.get(j)).uidGoods);
					if (t.getCount() > 0) {
						t.moveToFirst();
					}
					// Price is treated as the line total, so the stored unit price is Price /
					// Amount: "150,00" for amount "3" gives 50.0. The unit written is always the
					// literal shown.
					dctPrihodTovar.insertPrihodTovar(
							t.getString(t.getColumnIndexOrThrow("_id")),
							String.valueOf(newPrihod),
							((IncomingGoods) incomingList.get(i).ListOfIncomingGoods
									.get(j)).Amount.replace(",", "."),
							"шт.",
							String.valueOf(Double.valueOf(((IncomingGoods) incomingList
									.get(i).ListOfIncomingGoods.get(j)).Price
									.replace(",", "."))
									/ Double.valueOf(((IncomingGoods) incomingList
											.get(i).ListOfIncomingGoods.get(j)).Amount
											.replace(",", ".")).doubleValue()),
							tempDate);

					// The header's sum adds up the line totals, and its count adds up the amounts.
					sumPrihod += Double
							.valueOf(((IncomingGoods) incomingList.get(i).ListOfIncomingGoods
									.get(j)).Price.replace(",", "."));
					tempCount += Double
							.valueOf(((IncomingGoods) incomingList.get(i).ListOfIncomingGoods
									.get(j)).Amount.replace(",", "."));
					// Stock grows by the received amount. This Amount is parsed after turning a
					// comma into a dot.
					double left = Double
							.valueOf(t.getString(t.getColumnIndexOrThrow("product_left")))
							+ Double.valueOf(((IncomingGoods) incomingList
									.get(i).ListOfIncomingGoods.get(j)).Amount.replace(",", "."));
					dcpp.updateproduct(
							Long.valueOf(t.getString(t.getColumnIndexOrThrow("_id"))),
							String.valueOf(left));
					t.close();
				}

				// The header row is written only when the document's store uid matches a local
				// warehouse.
				DatabaseConnectorSklad dcs = new DatabaseConnectorSklad();
				Cursor cs = dcs.getSkladUID(incomingList.get(i).Store);
				if (cs.getCount() > 0) {
					cs.moveToFirst();
					// The supplier is kept as the local contragent id found by its 1C uid, "-1" when none.
					Cursor cc = new DatabaseConnectorContra().getContraUID(incomingList.get(i).Supplier);
					String supplier = cc.moveToFirst() ? cc.getString(cc.getColumnIndexOrThrow("_id")) : "-1";
					cc.close();
					dcp.insertPrihod(tempDate,
							supplier,
							cs.getString(cs.getColumnIndexOrThrow("_id")),
							String.valueOf(tempCount), "-", "-",
							String.valueOf(sumPrihod), 0, 0, "true",
							incomingList.get(i).uidDoc);
				}
				cs.close();
			}
			curs.close();
		}
	}

	/**
	 * Pushes the products returned by getProductWithoutUIDAndEdited and stores the uids the server
	 * returns.
	 */
	private void SyncPutGoods(GetStoreGoodsSoap gsgs) {
		dicDialog.ChangeText(getString(R.string.mc_fragment_1c_synchronization_send_new_goods));
		DatabaseConnectorProduct dcpn = new DatabaseConnectorProduct();
		Cursor dcpnc = dcpn.getProductWithoutUIDAndEdited();
		if (dcpnc.getCount() > 0) {
			ListGoods lg = new ListGoods();
			dcpnc.moveToFirst();
			for (int d = 0; d < dcpnc.getCount(); d++) {
				Goods goo = new Goods();
				// Units map to fixed codes. "796" is both the default and the code for the first
				// unit string; "778" and "166" are the codes for the other two. Any other unit is
				// sent as "796".
				String tempProductUnit = "796";
				if (dcpnc.getString(
						dcpnc.getColumnIndexOrThrow("product_unit")).equals(
						"шт"))
					tempProductUnit = "796";
				else if (dcpnc.getString(
						dcpnc.getColumnIndexOrThrow("product_unit")).equals(
						"упак"))
					tempProductUnit = "778";
				else if (dcpnc.getString(
						dcpnc.getColumnIndexOrThrow("product_unit")).equals(
						"кг"))
					tempProductUnit = "166";
				goo.Article = dcpnc.getString(dcpnc
						.getColumnIndexOrThrow("product_article"));
				goo.BarCode = dcpnc.getString(dcpnc
						.getColumnIndexOrThrow("product_code"));
				goo.Char1 = dcpnc.getString(dcpnc
						.getColumnIndexOrThrow("product_tthone"));
				goo.Char2 = dcpnc.getString(dcpnc
						.getColumnIndexOrThrow("product_tthtwo"));
				goo.Name = dcpnc.getString(dcpnc
						.getColumnIndexOrThrow("product_name"));
				goo.EdIzm = tempProductUnit;
				// PriceForSell is sent as "-". The uid field carries the local _id, which comes
				// back as UidApp.
				goo.PriceForSell = "-";
				goo.uid = dcpnc.getString(dcpnc.getColumnIndexOrThrow("_id"));
				lg.add(goo);
				dcpnc.moveToNext();
			}
			if (!lg.isEmpty()) {
				putGoodsList = new ArrayList<PutGoods>();
				try {
					ListOfPutGoods resul = gsgs.PutGoods(lg);
					int pCount = resul.size();
					for (int i = 0; i < pCount; i++) {
						PutGoods ow = (PutGoods) resul.get(i);
						putGoodsList.add(ow);
					}
				} catch (Exception e) {
					e.printStackTrace();
					exeption = e.toString();
					updateUI.sendEmptyMessage(0);
					dcpnc.close();
					// A failed push closes the cursor and returns before setIsEditFalse, so the
					// edit flags stay set.
					return;
				}
				if (!putGoodsList.isEmpty()) {
					for (int i = 0; i < putGoodsList.size(); i++) {
						dcpn.updateproductUID(
								Long.valueOf(putGoodsList.get(i).UidApp),
								putGoodsList.get(i).Uid1c);
					}
				}
			}
		}
		// The edit flag is cleared for all products unless the send failed. SyncGoods
		// ran earlier in this sync, so edited products were protected from overwrite during that
		// run only.
		dcpn.setIsEditFalse();
		dcpnc.close();
	}

	/**
	 * Pushes the warehouses returned by getSkladWithoutUID. UidApp in the reply is the local _id
	 * that was sent in uid, and Uid1c is written back for it.
	 */
	private void SyncPutStores(GetStoreGoodsSoap gsgs) {
		dicDialog.ChangeText(getString(R.string.mc_fragment_1c_synchronization_send_new_warehouses));
		DatabaseConnectorSklad dcpn = new DatabaseConnectorSklad();
		Cursor dcpnc = dcpn.getSkladWithoutUID();
		if (dcpnc.getCount() > 0) {
			ListStores lg = new ListStores();
			dcpnc.moveToFirst();
			for (int d = 0; d < dcpnc.getCount(); d++) {
				Stores goo = new Stores();
				goo.Name = dcpnc.getString(dcpnc
						.getColumnIndexOrThrow("sklad_name"));
				goo.uid = dcpnc.getString(dcpnc.getColumnIndexOrThrow("_id"));
				lg.add(goo);
				dcpnc.moveToNext();
			}
			if (!lg.isEmpty()) {
				putStoresList = new ArrayList<PutStores>();
				try {
					ListOfPutStores resul = gsgs.PutStores(lg);
					int pCount = resul.size();
					for (int i = 0; i < pCount; i++) {
						PutStores ow = (PutStores) resul.get(i);
						putStoresList.add(ow);
					}
				} catch (Exception e) {
					e.printStackTrace();
					exeption = e.toString();
					updateUI.sendEmptyMessage(0);
				}
				if (!putStoresList.isEmpty()) {
					for (int i = 0; i < putStoresList.size(); i++) {
						dcpn.updateSkladUID(
								Long.valueOf(putStoresList.get(i).UidApp),
								putStoresList.get(i).Uid1c);
					}
				}
			}
		}
		dcpnc.close();
	}

	/**
	 * Sends the rows returned by the cashbox connector's getSkladWithoutUID, split by
	 * cashbox_reason into two lists for two separate calls.
	 */
	private void SyncCashList(GetStoreGoodsSoap gsgs) {
		dicDialog.ChangeText(getString(R.string.mc_fragment_1c_synchronization_send_cashbox_movements));
		DatabaseConnectorCashbox dcpn = new DatabaseConnectorCashbox();
		Cursor dcpnc = dcpn.getSkladWithoutUID();
		if (dcpnc.getCount() > 0) {
			ListOfCash lgOut = new ListOfCash();
			ListOfCash lgIn = new ListOfCash();
			dcpnc.moveToFirst();
			for (int d = 0; d < dcpnc.getCount(); d++) {
				CashDocuments goo = new CashDocuments();

				final TelephonyManager tManager = (TelephonyManager) getActivity()
						.getSystemService(Context.TELEPHONY_SERVICE);
				String uuid = tManager.getDeviceId();
				if (uuid == null) {
					uuid = Settings.Secure.getString(getActivity()
							.getApplicationContext().getContentResolver(),
							Settings.Secure.ANDROID_ID);
				}
				goo.AppID = uuid;

				goo.NumDoc = dcpnc.getString(dcpnc
						.getColumnIndexOrThrow("_id"));
				goo.Date = new Date(dcpnc.getLong(dcpnc
						.getColumnIndexOrThrow("cashbox_date")));
				// With reason "-", the amount is sent as is with an empty CashBoxIn, which puts
				// the row in lgIn.
				if (dcpnc.getString(dcpnc.getColumnIndexOrThrow("cashbox_reason")).equals("-")) {
					goo.Cash = dcpnc.getString(dcpnc
							.getColumnIndexOrThrow("cashbox_cash"));
					goo.CashBoxIn = "";
				} else {
					// A negative reason is a negated incoming-document id, so -12 reads the uid of
					// document 12; any other reason is sent as is. The amount loses its minus
					// sign: "-250" becomes "250".
					if (dcpnc.getLong(dcpnc.getColumnIndexOrThrow("cashbox_reason")) < 0) {
						DatabaseConnectorPrihod dcp = new DatabaseConnectorPrihod();
						Cursor c = dcp.getOnePrihod(dcpnc.getLong(dcpnc.getColumnIndexOrThrow("cashbox_reason"))*-1);
						c.moveToFirst();
						goo.CashBoxIn = c.getString(c.getColumnIndexOrThrow("prihod_uid"));
						c.close();
					} else {
						goo.CashBoxIn = dcpnc.getString(dcpnc
								.getColumnIndexOrThrow("cashbox_reason"));
					}
					goo.Cash = dcpnc.getString(dcpnc
							.getColumnIndexOrThrow("cashbox_cash")).replace("-", "");
				}
				goo.CashBoxOut = "";
				// Rows whose CashBoxIn is "-" go into neither list. SyncPutIncoming passes "-" to
				// updatePrihodUID for a refused document.
				if (goo.CashBoxIn.equals("")) {
					lgIn.add(goo);
				} else {
					if (!goo.CashBoxIn.equals("-"))
						lgOut.add(goo);
				}
				dcpnc.moveToNext();
			}
			// Each reply pairs a local NumDoc with CashComplete, which is stored through
			// updateCashUID. lgOut is sent before lgIn.
			if (!lgOut.isEmpty()) {
				putCashList = new ArrayList<CashFlag>();
				try {
					ListCashFlag resul = gsgs.PutCashOutList(lgOut);
					int pCount = resul.size();
					for (int i = 0; i < pCount; i++) {
						CashFlag ow = (CashFlag) resul.get(i);
						putCashList.add(ow);
					}
				} catch (Exception e) {
					e.printStackTrace();
					exeption = e.toString();
					updateUI.sendEmptyMessage(0);
				}
				if (!putCashList.isEmpty()) {
					for (int i = 0; i < putCashList.size(); i++) {
						dcpn.updateCashUID(
								Long.valueOf(putCashList.get(i).NumDoc),
								putCashList.get(i).CashComplete);
					}
				}
			}
			if (!lgIn.isEmpty()) {
				putCashList = new ArrayList<CashFlag>();
				try {
					ListCashFlag resul = gsgs.PutCashInList(lgIn);
					int pCount = resul.size();
					for (int i = 0; i < pCount; i++) {
						CashFlag ow = (CashFlag) resul.get(i);
						putCashList.add(ow);
					}
				} catch (Exception e) {
					e.printStackTrace();
					exeption = e.toString();
					updateUI.sendEmptyMessage(0);
				}
				if (!putCashList.isEmpty()) {
					for (int i = 0; i < putCashList.size(); i++) {
						dcpn.updateCashUID(
								Long.valueOf(putCashList.get(i).NumDoc),
								putCashList.get(i).CashComplete);
					}
				}
			}
		}
		dcpnc.close();
	}
	
	/**
	 * Pushes the incoming documents returned by getPrihodWithoutUIDandConduct, each with its
	 * lines, supplier uid and selectedStore.
	 */
	private void SyncPutIncoming(GetStoreGoodsSoap gsgs) {
		dicDialog.ChangeText(getString(R.string.mc_fragment_1c_synchronization_send_new_incoming));
		DatabaseConnectorPrihod dcpn = new DatabaseConnectorPrihod();
		Cursor dcpnc = dcpn.getPrihodWithoutUIDandConduct();
		if (dcpnc.getCount() > 0) {
			ListOfPutIncomingDocuments lpid = new ListOfPutIncomingDocuments();
			dcpnc.moveToFirst();
			for (int d = 0; d < dcpnc.getCount(); d++) {
				PutIncomingDocuments goo = new PutIncomingDocuments();

				ListOfPutIncomingGoods lpig = new ListOfPutIncomingGoods();
				DatabaseConnectorPrihodTovar dcpt = new DatabaseConnectorPrihodTovar();
				// Each line sends its stored count and price together with the product's server
				// uid.
				Cursor dcptc = dcpt.getPrihodTovarWhereId(Long.valueOf(dcpnc.getString(dcpnc.getColumnIndexOrThrow("_id"))));
				dcptc.moveToFirst();
				for (int v = 0; v < dcptc.getCount(); v++) {
					PutIncomingGoods pig = new PutIncomingGoods();
					pig.Amount = dcptc.getString(dcptc.getColumnIndexOrThrow("prihodtovar_count"));
					pig.Price = dcptc.getString(dcptc.getColumnIndexOrThrow("prihodtovar_price"));
					DatabaseConnectorProduct dcp = new DatabaseConnectorProduct();
					Cursor dcpc = dcp.getOneproduct(Long.valueOf(dcptc.getString(dcptc.getColumnIndexOrThrow("prihodtovar_id_tovara"))));
					dcpc.moveToFirst();
					pig.uidGoods = dcpc.getString(dcpc.getColumnIndexOrThrow("product_uid"));
					dcpc.close();
					lpig.add(pig);
					dcptc.moveToNext();
				}
				dcptc.close();

				final TelephonyManager tManager = (TelephonyManager) getActivity()
						.getSystemService(Context.TELEPHONY_SERVICE);
				String uuid = tManager.getDeviceId();
				if (uuid == null) {
					uuid = Settings.Secure.getString(getActivity()
							.getApplicationContext().getContentResolver(),
							Settings.Secure.ANDROID_ID);
				}
				goo.AppID = uuid;

				goo.Comment = dcpnc.getString(dcpnc.getColumnIndexOrThrow("prihod_comment"));
				goo.Date = new Date(dcpnc.getLong(dcpnc.getColumnIndexOrThrow("prihod_date")));
				goo.NumDoc = dcpnc.getString(dcpnc.getColumnIndexOrThrow("_id"));
				DatabaseConnectorContra dcc = new DatabaseConnectorContra();
				// Supplier stays unset when no contragent row is found.
				Cursor tr = dcc.getOneContragent(Long.valueOf(dcpnc.getString(dcpnc.getColumnIndexOrThrow("prihod_contra_id"))));
				if (tr.getCount() > 0) {
					tr.moveToFirst();
					goo.Supplier = tr.getString(tr.getColumnIndexOrThrow("contra_uid"));
				}
				tr.close();
				goo.uidStore = selectedStore.uid;
				goo.ListOfPutIncomingGoods = lpig;
				lpid.add(goo);
				dcpnc.moveToNext();
			}
			if (!lpid.isEmpty()) {
				putIncomingFlag = new ArrayList<IncomingFlag>();
				try {
					ListIncomingFlag resul = gsgs.PutIncoming(lpid);
					int pCount = resul.size();
					for (int i = 0; i < pCount; i++) {
						IncomingFlag ow = (IncomingFlag) resul.get(i);
						putIncomingFlag.add(ow);
					}
				} catch (Exception e) {
					e.printStackTrace();
					exeption = e.toString();
					updateUI.sendEmptyMessage(0);
				}
				if (!putIncomingFlag.isEmpty()) {
					for (int i = 0; i < putIncomingFlag.size(); i++) {
						// A SendingComplete of "0" stores "-" through updatePrihodUID and toasts
						// the server's comment. Any other value is stored as the document's uid.
						dcpn.updatePrihodUID(Long.valueOf(putIncomingFlag.get(i).NumDoc), putIncomingFlag.get(i).SendingComplete.equals("0")?"-":putIncomingFlag.get(i).SendingComplete);
						if (putIncomingFlag.get(i).SendingComplete.equals("0")) {
							exeption = putIncomingFlag.get(i).Comment;
							updateUI.sendEmptyMessage(0);
						}
					}
				}
			}
		}
		dcpnc.close();
	}

	/**
	 * Pushes check documents. Each line carries count, discount and price together with the
	 * product's uid, characteristics and name.
	 */
	private void SyncSendSelling(GetStoreGoodsSoap gsgs) {
		dicDialog.ChangeText(getString(R.string.mc_fragment_1c_synchronization_send_new_checks));
		DatabaseConnectorCheckLog dcpn = new DatabaseConnectorCheckLog();
		Cursor dcpnc = dcpn.getSkladWithoutUIDno();
		if (dcpnc.getCount() > 0) {
			ListOfSelling lpid = new ListOfSelling();
			dcpnc.moveToFirst();
			for (int d = 0; d < dcpnc.getCount(); d++) {
				SellingDocumets goo = new SellingDocumets();

				ListOfSellingGoods lpig = new ListOfSellingGoods();
				Date dt = new Date();
				Date dtt = new Date(dcpnc.getLong(dcpnc.getColumnIndexOrThrow("checklog_date")));
				DatabaseConnectorCheckTovar dcpt = new DatabaseConnectorCheckTovar();
				Cursor dcptc = dcpt.getCheckTovarWhereId(dcpnc.getString(dcpnc.getColumnIndexOrThrow("_id")));
				dcptc.moveToFirst();
				for (int v = 0; v < dcptc.getCount(); v++) {
					SellingGoods pig = new SellingGoods();
					pig.Amount = dcptc.getString(dcptc.getColumnIndexOrThrow("checktovar_count"));
					pig.PriceDiscount = dcptc.getString(dcptc.getColumnIndexOrThrow("checktovar_skidka"));
					DatabaseConnectorProduct dcp = new DatabaseConnectorProduct();
					Cursor dcpc = dcp.getOneproduct(Long.valueOf(dcptc.getString(dcptc.getColumnIndexOrThrow("checktovar_id"))));
					dcpc.moveToFirst();
					pig.uidGoods = dcpc.getString(dcpc.getColumnIndexOrThrow("product_uid"));
					pig.Char1 = dcpc.getString(dcpc.getColumnIndexOrThrow("product_tthone"));
					pig.Char2 = dcpc.getString(dcpc.getColumnIndexOrThrow("product_tthtwo"));
					pig.GoodsName = dcpc.getString(dcpc.getColumnIndexOrThrow("product_name"));
					DatabaseConnectorPrices dcp1 = new DatabaseConnectorPrices();
					Cursor cursor = dcp1.getActualPrice(dcpc.getString(dcpc.getColumnIndexOrThrow("_id")));
					cursor.moveToFirst();
					pig.Price = dcptc.getString(dcptc.getColumnIndexOrThrow("checktovar_price"));
					cursor.close();
					dcpc.close();
					lpig.add(pig);
					dcptc.moveToNext();
				}
				dcptc.close();

				final TelephonyManager tManager = (TelephonyManager) getActivity()
						.getSystemService(Context.TELEPHONY_SERVICE);
				String uuid = tManager.getDeviceId();
				if (uuid == null) {
					uuid = Settings.Secure.getString(getActivity()
							.getApplicationContext().getContentResolver(),
							Settings.Secure.ANDROID_ID);
				}
				goo.AppID = uuid;
				goo.Date = dtt;
				goo.NumDoc = dcpnc.getString(dcpnc
						.getColumnIndexOrThrow("_id"));
				goo.uidStore = selectedStore.uid;
				// TypeDoc is "1" for a check whose checklog_back is "true", and "0" otherwise.
				goo.TypeDoc = dcpnc
						.getString(dcpnc
								.getColumnIndexOrThrow("checklog_back"))
						.equals("true") ? "1" : "0";
				goo.ListOfSellingGoods = lpig;
				lpid.add(goo);
				dcpnc.moveToNext();
			}
			if (!lpid.isEmpty()) {
				putSellingFlag = new ArrayList<SellingFlag>();
				try {
					ListSellingFlag resul = gsgs.PutSellingList(lpid);
					int pCount = resul.size();
					for (int i = 0; i < pCount; i++) {
						SellingFlag ow = (SellingFlag) resul.get(i);
						putSellingFlag.add(ow);
					}
				} catch (Exception e) {
					e.printStackTrace();
					exeption = e.toString();
					updateUI.sendEmptyMessage(0);
				}
				// Runs even after a failed call; the list is then the new empty one and nothing is
				// written.
				for (int i = 0; i < putSellingFlag.size(); i++) {
					dcpn.updateCheckLogUID(Long.valueOf(putSellingFlag.get(i).NumDoc), putSellingFlag.get(i).SellingComplete.equals("0")?"-":putSellingFlag.get(i).SellingComplete);
					if (putSellingFlag.get(i).SellingComplete.equals("0")) {
						exeption = putSellingFlag.get(i).Comment;
						updateUI.sendEmptyMessage(0);
					}
				}
			}
		}
		dcpnc.close();
	}

	/**
	 * Pushes inventory documents, with the current, accounting and deviation counts for each
	 * product.
	 */
	private void SyncPutInventory(GetStoreGoodsSoap gsgs) {
		dicDialog.ChangeText(getString(R.string.mc_fragment_1c_synchronization_send_new_inventory));
		DatabaseConnectorInventoryLog dcil = new DatabaseConnectorInventoryLog();
		Cursor dcpnc = dcil.getInventoryWithoutUID();
		if (dcpnc.getCount() > 0) {
			ListOfPutInventoryDocuments lpid = new ListOfPutInventoryDocuments();
			dcpnc.moveToFirst();
			for (int d = 0; d < dcpnc.getCount(); d++) {
				PutInventoryDocuments goo = new PutInventoryDocuments();

				ListOfPutInventoryGoods lpig = new ListOfPutInventoryGoods();
				DatabaseConnectorInventoryTovar dcit = new DatabaseConnectorInventoryTovar();
				Cursor dcptc = dcit.getInventoryTovarWhereId(dcpnc.getString(dcpnc.getColumnIndexOrThrow("_id")));
				dcptc.moveToFirst();
				for (int v = 0; v < dcptc.getCount(); v++) {
					PutInventoryGoods pig = new PutInventoryGoods();
					pig.CurrentCount = dcptc.getString(dcptc.getColumnIndexOrThrow("inventorytovar_current_count"));
					pig.AccountingCount = dcptc.getString(dcptc.getColumnIndexOrThrow("inventorytovar_accounting_count"));
					pig.Deviation = dcptc.getString(dcptc.getColumnIndexOrThrow("inventorytovar_deviation"));
					DatabaseConnectorProduct dcp = new DatabaseConnectorProduct();
					Cursor dcpc = dcp.getOneproduct(Long.valueOf(dcptc.getString(dcptc.getColumnIndexOrThrow("inventorytovar_id"))));
					dcpc.moveToFirst();
					pig.uidGoods = dcpc.getString(dcpc.getColumnIndexOrThrow("product_uid"));
					dcpc.close();
					lpig.add(pig);
					dcptc.moveToNext();
				}
				dcptc.close();

				final TelephonyManager tManager = (TelephonyManager) getActivity()
						.getSystemService(Context.TELEPHONY_SERVICE);
				String uuid = tManager.getDeviceId();
				if (uuid == null) {
					uuid = Settings.Secure.getString(getActivity()
							.getApplicationContext().getContentResolver(),
							Settings.Secure.ANDROID_ID);
				}
				goo.AppID = uuid;
				goo.Count = dcpnc.getString(dcpnc.getColumnIndexOrThrow("inventorylog_count"));
				goo.Date = new Date(dcpnc.getLong(dcpnc.getColumnIndexOrThrow("inventorylog_date")));
				goo.Deviation = dcpnc.getString(dcpnc.getColumnIndexOrThrow("inventorylog_deviation"));
				goo.NumDoc = dcpnc.getString(dcpnc.getColumnIndexOrThrow("_id"));
				goo.uidStore = selectedStore.uid;
				goo.ListOfPutInventoryGoods = lpig;
				lpid.add(goo);
				dcpnc.moveToNext();
			}
			if (!lpid.isEmpty()) {
				putInventoryFlag = new ArrayList<InventoryFlag>();
				try {
					ListInventoryFlag resul = gsgs.PutInventory(lpid);
					int pCount = resul.size();
					for (int i = 0; i < pCount; i++) {
						InventoryFlag ow = (InventoryFlag) resul.get(i);
						putInventoryFlag.add(ow);
					}
				} catch (Exception e) {
					e.printStackTrace();
					exeption = e.toString();
					updateUI.sendEmptyMessage(0);
				}
				if (!putInventoryFlag.isEmpty()) {
					for (int i = 0; i < putInventoryFlag.size(); i++) {
						// Follows the same reply rule as incoming documents: "0" stores "-" and
						// toasts the comment.
						dcil.updateInventoryLogUID(Long.valueOf(putInventoryFlag.get(i).NumDoc), putInventoryFlag.get(i).SendingComplete.equals("0")?"-":putInventoryFlag.get(i).SendingComplete);
						if (putInventoryFlag.get(i).SendingComplete.equals("0")) {
							exeption = putInventoryFlag.get(i).Comment;
							updateUI.sendEmptyMessage(0);
						}
					}
				}
			}
		}
		dcpnc.close();
	}
	
	/**
	 * Asks the server how much of each row is available and stores nothing locally. Each line
	 * sends its required count, "0" as available and the product uid, under one document numbered
	 * by the order log's getLastID.
	 */
	private void SyncPutOrderForCheck(GetStoreGoodsSoap gsgs) {
		dicDialog.ChangeText(getString(R.string.mc_fragment_1c_synchronization_remains_checking));
		ListOfPutOrderDocuments lpid = new ListOfPutOrderDocuments();
		PutOrderDocuments goo = new PutOrderDocuments();

		ListOfPutOrderGoods lpig = new ListOfPutOrderGoods();
		for (int i = 0; i < orderTovarDataList.size(); i++) {
			PutOrderGoods pig = new PutOrderGoods();
			pig.RequiredCount = String.valueOf(orderTovarDataList.get(i).requiredCount);
			pig.AvailableCount = "0";
			DatabaseConnectorProduct dcp = new DatabaseConnectorProduct();
			Cursor dcpc = dcp.getOneproduct(Long.valueOf(orderTovarDataList.get(i).idTovara));
			dcpc.moveToFirst();
			pig.uidGoods = dcpc.getString(dcpc.getColumnIndexOrThrow("product_uid"));
			dcpc.close();
			lpig.add(pig);
		}

		final TelephonyManager tManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		String uuid = tManager.getDeviceId();
		if (uuid == null) {
			uuid = Settings.Secure.getString(getActivity().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		goo.AppID = uuid;
		double tempCount = 0;
		for (int i = 0; i < orderTovarDataList.size(); i++) {
			tempCount += orderTovarDataList.get(i).requiredCount;
		}
		goo.Count = String.valueOf(tempCount);
		goo.Date = new Date(orderDateLong);
		DatabaseConnectorOrderLog dbcol = new DatabaseConnectorOrderLog();
		goo.NumDoc = String.valueOf(dbcol.getLastID());
		goo.uidStore = selectedStore.uid;
		goo.ListOfPutOrderGoods = lpig;
		lpid.add(goo);

		if (!lpid.isEmpty()) {
			try {
				ListOfPutOrderDocuments resul = gsgs.PutOrderForCheck(lpid);
				// Replies are matched to rows by index. The first document's goods must therefore
				// come back in the order they were sent, and no more of them than there are rows;
				// reply item 0 sets row 0's available count.
				ListOfPutOrderGoods ordergoods = ((PutOrderDocuments) resul.get(0)).ListOfPutOrderGoods;
				for (int i = 0; i < ordergoods.size(); i++) {
					orderTovarDataList.get(i).availableCount = Double
							.valueOf(((PutOrderGoods) ordergoods.get(i)).AvailableCount);
				}
				// The adapter and the button belong to the main thread, so they are updated there.
				// The order button is enabled exactly when every row's available count covers its
				// required count.
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						sa.notifyDataSetChanged();
						if (isAvailableCountEnough()) {
							btnOrder.setEnabled(true);
						} else {
							btnOrder.setEnabled(false);
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				exeption = e.toString();
				updateUI.sendEmptyMessage(0);
			}
		}
	}
	
	/**
	 * Every product's stock is set to "0" first, then overwritten from the server. Products
	 * missing from the response end at 0. If the request fails, stock is left as it was.
	 */
	private void SyncRemains(GetStoreGoodsSoap gsgs) {
		dicDialog.ChangeText(getString(R.string.mc_fragment_1c_synchronization_remains));
		remainsList = new ArrayList<Remain>();
		try {
			ListRemains resul = gsgs.GetRemains(selectedStore.uid);
			int pCount = resul.size();
			for (int i = 0; i < pCount; i++) {
				Remain ow = (Remain) resul.get(i);
				remainsList.add(ow);
			}
		} catch (Exception e) {
			e.printStackTrace();
			exeption = e.toString();
			updateUI.sendEmptyMessage(0);
			return;
		}
		DatabaseConnectorProduct dcpp1 = new DatabaseConnectorProduct();
		Cursor cursorAllProducts = dcpp1.getAllproduct();
		if (cursorAllProducts.moveToFirst()) {
			for (int i = 0; i < cursorAllProducts.getCount(); i++) {
				dcpp1.updateproduct(Long.valueOf(cursorAllProducts.getString(cursorAllProducts.getColumnIndexOrThrow("_id"))), "0");
				cursorAllProducts.moveToNext();
			}
		}
		cursorAllProducts.close();
		
		for (int i = 0; i < remainsList.size(); i++) {
			DatabaseConnectorProduct dcpp = new DatabaseConnectorProduct();
			Cursor t = dcpp.getProductUID(remainsList.get(i).uid);
			// Remains whose uid matches no local product are skipped.
			if (!t.moveToFirst()) {
				t.close();
				continue;
			}
			double left = Double.valueOf(remainsList.get(i).Left);
			dcpp.updateproduct(
					Long.valueOf(t.getString(t.getColumnIndexOrThrow("_id"))),
					String.valueOf(left));
			t.close();
		}
	}
	
	/**
	 * Sends the finished order from AsyncCallPutOrder, outside the loader, using the same document
	 * layout as the availability check.
	 */
	private void SyncPutOrder(GetStoreGoodsSoap gsgs) {
		dicDialog.ChangeText(getString(R.string.mc_fragment_1c_synchronization_remains_checking));
		ListOfPutOrderDocuments lpid = new ListOfPutOrderDocuments();
		PutOrderDocuments goo = new PutOrderDocuments();

		ListOfPutOrderGoods lpig = new ListOfPutOrderGoods();
		for (int i = 0; i < orderTovarDataList.size(); i++) {
			PutOrderGoods pig = new PutOrderGoods();
			pig.RequiredCount = String.valueOf(orderTovarDataList.get(i).requiredCount);
			// Unlike the check, this call sends each row's available count as returned by the
			// check.
			pig.AvailableCount = String.valueOf(orderTovarDataList.get(i).availableCount);
			DatabaseConnectorProduct dcp = new DatabaseConnectorProduct();
			Cursor dcpc = dcp.getOneproduct(Long.valueOf(orderTovarDataList.get(i).idTovara));
			dcpc.moveToFirst();
			pig.uidGoods = dcpc.getString(dcpc.getColumnIndexOrThrow("product_uid"));
			dcpc.close();
			lpig.add(pig);
		}

		final TelephonyManager tManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		String uuid = tManager.getDeviceId();
		if (uuid == null) {
			uuid = Settings.Secure.getString(getActivity().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		goo.AppID = uuid;
		double tempCount = 0;
		for (int i = 0; i < orderTovarDataList.size(); i++) {
			tempCount += orderTovarDataList.get(i).requiredCount;
		}
		goo.Count = String.valueOf(tempCount);
		goo.Date = new Date(orderDateLong);
		DatabaseConnectorOrderLog dbcol = new DatabaseConnectorOrderLog();
		goo.NumDoc = String.valueOf(dbcol.getLastID());
		goo.uidStore = selectedStore.uid;
		goo.ListOfPutOrderGoods = lpig;
		lpid.add(goo);
		if (!lpid.isEmpty()) {
			putOrderFlag = new ArrayList<OrderFlag>();
			try {
				ListOrderFlag resul = gsgs.PutOrder(lpid);
				int pCount = resul.size();
				for (int i = 0; i < pCount; i++) {
					OrderFlag ow = (OrderFlag) resul.get(i);
					putOrderFlag.add(ow);
				}
			} catch (Exception e) {
				e.printStackTrace();
				exeption = e.toString();
				updateUI.sendEmptyMessage(0);
			}
			if (!putOrderFlag.isEmpty()) {
				double requiredCountSum = 0.0;
				for (OrderTovarData itd : orderTovarDataList) {
					requiredCountSum += itd.requiredCount;
				}
				// Writes one order-log row per reply flag, with the total required count and the
				// flag as the last argument, or "-" when the flag is "0". No item rows are saved
				// here.
				for (int i = 0; i < putOrderFlag.size(); i++) {
					dbcol.insertOrderLog(String.valueOf(requiredCountSum),
							orderDateLong,
							putOrderFlag.get(i).SendingComplete.equals("0")?"-":putOrderFlag.get(i).SendingComplete);
					if (putOrderFlag.get(i).SendingComplete.equals("0")) {
						exeption = putOrderFlag.get(i).Comment;
						updateUI.sendEmptyMessage(0);
					}
				}
			}
		}
	}
	
	/**
	 * Per-step buffers of the sync. Each Sync method creates its list anew before filling it.
	 */
	ArrayList<Stores> skladList = null;
	ArrayList<Goods> goodsList = null;
	ArrayList<Kontragent> kontragentsList = null;
	ArrayList<Incoming> incomingList = null;
	ArrayList<AppKontragent> putKontragentsList = null;
	ArrayList<PutGoods> putGoodsList = null;
	ArrayList<PutStores> putStoresList = null;
	ArrayList<IncomingFlag> putIncomingFlag = null;
	ArrayList<InventoryFlag> putInventoryFlag = null;
	ArrayList<OrderFlag> putOrderFlag = null;
	ArrayList<SellingFlag> putSellingFlag = null;
	ArrayList<CashFlag> putCashList = null;
	ArrayList<Characteristic> featuresList = null;
	ArrayList<Remain> remainsList = null;

	/**
	 * Sorts by one column on ACTION_DOWN. If another header is still held, a two-key sort follows:
	 * the held header's column is the first key, and the newly pressed column breaks ties. Its
	 * direction toggles through sort2lvlState.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.rlName:
			if (lv != null) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					// The name header's first press sorts in reverse order with the sortdown
					// arrow; the next press sorts in natural order with the sortup arrow.
					if (!sort1lvlState) {
						Collections.sort(orderTovarDataList,
								Collections.reverseOrder(new OrderLogTovarNameComparator()));
						refreshListView();
						sort1lvlState = true;
						GoneAll();
						rlName.setBackgroundColor(-5329234);
						sortNameImage.setVisibility(View.VISIBLE);
						sortNameImage.setImageResource(R.drawable.sortdown);
					} else {
						Collections.sort(orderTovarDataList, new OrderLogTovarNameComparator());
						refreshListView();
						sort1lvlState = false;
						GoneAll();
						rlName.setBackgroundColor(-5329234);
						sortNameImage.setVisibility(View.VISIBLE);
						sortNameImage.setImageResource(R.drawable.sortup);
					}
					if (currentPressedHeaderId == -1) {
						currentPressedHeaderId = ID_NAME_HEADER;
					} else {
						switch (currentPressedHeaderId) {
						case ID_REQUIRED_COUNT_HEADER:
							// For example, holding Required count and touching Name sorts by
							// required count, with name breaking ties.
							ComparatorChain chain = new ComparatorChain();
							chain.addComparator(new OrderLogTovarRequiredCountComparator());
							chain.addComparator(new OrderLogTovarNameComparator());
							if (!sort2lvlState) {
								Collections.sort(orderTovarDataList, Collections.reverseOrder(chain));
								refreshListView();
								sort2lvlState = true;
								GoneAll();
								rlRequiredCount.setBackgroundColor(-5329234);
								rlName.setBackgroundColor(-5329234);
							} else {
								Collections.sort(orderTovarDataList, chain);
								refreshListView();
								sort2lvlState = false;
								GoneAll();
								rlRequiredCount.setBackgroundColor(-5329234);
								rlName.setBackgroundColor(-5329234);
							}
							break;
						case ID_AVAILABLE_COUNT_HEADER:
							chain = new ComparatorChain();
							chain.addComparator(new OrderLogTovarAvailableCountComparator());
							chain.addComparator(new OrderLogTovarNameComparator());
							if (!sort2lvlState) {
								Collections.sort(orderTovarDataList, Collections.reverseOrder(chain));
								refreshListView();
								sort2lvlState = true;
								GoneAll();
								rlAvailableCount.setBackgroundColor(-5329234);
								rlName.setBackgroundColor(-5329234);
							} else {
								Collections.sort(orderTovarDataList, chain);
								refreshListView();
								sort2lvlState = false;
								GoneAll();
								rlAvailableCount.setBackgroundColor(-5329234);
								rlName.setBackgroundColor(-5329234);
							}
							break;
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					// Any release clears the held header, even if another header is still pressed.
					currentPressedHeaderId = -1;
					break;
				}
			}
			break;

		case R.id.rlRequiredCount:
			if (lv != null) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					// Unlike the name header, the count headers sort ascending on the press that
					// sets the state to true.
					if (!sort1lvlState) {
						Collections.sort(orderTovarDataList, new OrderLogTovarRequiredCountComparator());
						refreshListView();
						sort1lvlState = true;
						GoneAll();
						rlRequiredCount.setBackgroundColor(-5329234);
						sortRequiredCountImage.setVisibility(View.VISIBLE);
						sortRequiredCountImage.setImageResource(R.drawable.sortdown);
					} else {
						Collections.sort(orderTovarDataList,
								Collections.reverseOrder(new OrderLogTovarRequiredCountComparator()));
						refreshListView();
						sort1lvlState = false;
						GoneAll();
						rlRequiredCount.setBackgroundColor(-5329234);
						sortRequiredCountImage.setVisibility(View.VISIBLE);
						sortRequiredCountImage.setImageResource(R.drawable.sortup);
					}
					if (currentPressedHeaderId == -1) {
						currentPressedHeaderId = ID_REQUIRED_COUNT_HEADER;
					} else {
						switch (currentPressedHeaderId) {
						case ID_NAME_HEADER:
							ComparatorChain chain = new ComparatorChain();
							chain.addComparator(new OrderLogTovarNameComparator());
							chain.addComparator(new OrderLogTovarRequiredCountComparator());
							if (!sort2lvlState) {
								Collections.sort(orderTovarDataList, Collections.reverseOrder(chain));
								refreshListView();
								sort2lvlState = true;
								GoneAll();
								rlName.setBackgroundColor(-5329234);
								rlRequiredCount.setBackgroundColor(-5329234);
							} else {
								Collections.sort(orderTovarDataList, chain);
								refreshListView();
								sort2lvlState = false;
								GoneAll();
								rlName.setBackgroundColor(-5329234);
								rlRequiredCount.setBackgroundColor(-5329234);
							}
							break;
						case ID_AVAILABLE_COUNT_HEADER:
							chain = new ComparatorChain();
							chain.addComparator(new OrderLogTovarAvailableCountComparator());
							chain.addComparator(new OrderLogTovarRequiredCountComparator());
							if (!sort2lvlState) {
								Collections.sort(orderTovarDataList, Collections.reverseOrder(chain));
								refreshListView();
								sort2lvlState = true;
								GoneAll();
								rlRequiredCount.setBackgroundColor(-5329234);
								rlAvailableCount.setBackgroundColor(-5329234);
							} else {
								Collections.sort(orderTovarDataList, chain);
								refreshListView();
								sort2lvlState = false;
								GoneAll();
								rlRequiredCount.setBackgroundColor(-5329234);
								rlAvailableCount.setBackgroundColor(-5329234);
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

		case R.id.rlAvailableCount:
			if (lv != null) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					if (!sort1lvlState) {
						Collections.sort(orderTovarDataList, new OrderLogTovarAvailableCountComparator());
						refreshListView();
						sort1lvlState = true;
						GoneAll();
						rlAvailableCount.setBackgroundColor(-5329234);
						sortAvailableCountImage.setVisibility(View.VISIBLE);
						sortAvailableCountImage.setImageResource(R.drawable.sortdown);
					} else {
						Collections.sort(orderTovarDataList,
								Collections.reverseOrder(new OrderLogTovarAvailableCountComparator()));
						refreshListView();
						sort1lvlState = false;
						GoneAll();
						rlAvailableCount.setBackgroundColor(-5329234);
						sortAvailableCountImage.setVisibility(View.VISIBLE);
						sortAvailableCountImage.setImageResource(R.drawable.sortup);
					}
					if (currentPressedHeaderId == -1) {
						currentPressedHeaderId = ID_AVAILABLE_COUNT_HEADER;
					} else {
						ComparatorChain chain;
						switch (currentPressedHeaderId) {
						case ID_NAME_HEADER:
							chain = new ComparatorChain();
							chain.addComparator(new OrderLogTovarNameComparator());
							chain.addComparator(new OrderLogTovarAvailableCountComparator());
							if (!sort2lvlState) {
								Collections.sort(orderTovarDataList, Collections.reverseOrder(chain));
								refreshListView();
								sort2lvlState = true;
								GoneAll();
								rlAvailableCount.setBackgroundColor(-5329234);
								rlName.setBackgroundColor(-5329234);
							} else {
								Collections.sort(orderTovarDataList, chain);
								refreshListView();
								sort2lvlState = false;
								GoneAll();
								rlAvailableCount.setBackgroundColor(-5329234);
								rlName.setBackgroundColor(-5329234);
							}
							break;
						case ID_REQUIRED_COUNT_HEADER:
							chain = new ComparatorChain();
							chain.addComparator(new OrderLogTovarRequiredCountComparator());
							chain.addComparator(new OrderLogTovarAvailableCountComparator());
							if (!sort2lvlState) {
								Collections.sort(orderTovarDataList, Collections.reverseOrder(chain));
								refreshListView();
								sort2lvlState = true;
								GoneAll();
								rlAvailableCount.setBackgroundColor(-5329234);
								rlRequiredCount.setBackgroundColor(-5329234);
							} else {
								Collections.sort(orderTovarDataList, chain);
								refreshListView();
								sort2lvlState = false;
								GoneAll();
								rlAvailableCount.setBackgroundColor(-5329234);
								rlRequiredCount.setBackgroundColor(-5329234);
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
		// Consuming every event makes this view receive the ACTION_UP that resets
		// currentPressedHeaderId.
		return true;
	}

	/**
	 * A new adapter is set rather than notifying the old one. The sort has already changed the
	 * list in place.
	 */
	private void refreshListView() {
		sa = new OrderLogSingleTovarAdapter(getActivity(), orderTovarDataList);
		lv.setAdapter(sa);
	}

	/**
	 * Runs SyncPutOrder off the main thread; the other callbacks only log.
	 */
	private class AsyncCallPutOrder extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			Log.i(TAG, "onPreExecute");
		}

		@Override
		protected Void doInBackground(Void... params) {
			Log.i(TAG, "doInBackground");
			GetStoreGoodsSoap gsgs = new GetStoreGoodsSoap();

			SharedPreferences pref = DBHelper.ctx.getSharedPreferences(
					"MCver", Context.MODE_PRIVATE);
			gsgs.Address = pref.getString("wsWeb", "");
			if (gsgs.Address.equals("")) {
				adressUI.sendEmptyMessage(0);
			} else {
				SyncPutOrder(gsgs);
			}
			// The activity is finished whether or not the send succeeded. updateUI shows errors
			// only while the fragment is still attached.
			getActivity().finish();
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			Log.i(TAG, "onProgressUpdate");
		}

		@Override
		protected void onPostExecute(Void result) {
			Log.i(TAG, "onPostExecute");
		}
	}
	
	public class OrderLogTovarNameComparator implements Comparator<OrderTovarData> {

		@Override
		public int compare(OrderTovarData left,
				OrderTovarData right) {
			// Case-insensitive, because both names are lowercased with the default locale.
			return left.Name.toLowerCase().compareTo(
					right.Name.toLowerCase());
		}
	}
	
	public class OrderLogTovarRequiredCountComparator implements
			Comparator<OrderTovarData> {

		@Override
		public int compare(OrderTovarData left,
				OrderTovarData right) {
			// Double.compareTo orders -0.0 before 0.0 and places NaN after every other value,
			// unlike the < operator.
			return Double.valueOf(left.requiredCount).compareTo(
					Double.valueOf(right.requiredCount));
		}
	}
	
	public class OrderLogTovarAvailableCountComparator implements
			Comparator<OrderTovarData> {

		@Override
		public int compare(OrderTovarData left,
				OrderTovarData right) {
			// Uses the same ordering for available counts, which SyncPutOrderForCheck fills.
			return Double.valueOf(left.availableCount).compareTo(
					Double.valueOf(right.availableCount));
		}
	}
}
