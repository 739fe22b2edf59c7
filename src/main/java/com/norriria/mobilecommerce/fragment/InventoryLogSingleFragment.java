/*
 * Shows the product rows of one stored inventory, lets the user change each row's accounting
 * count, and writes the result back to the database. Counts change in three ways: tapping a row
 * opens an edit dialog, a product picked in ProductActivity is added as a new row, and barcodes
 * read from a Bluetooth scanner add one to matching rows. All background work runs on a single
 * loader with id 0, and the TAG value at the moment the loader is created chooses its job: load
 * rows, read the scanner, or save. inventoryTovarDataList is the one list that the adapter,
 * dialogs, header sorting, scan handler and save all read and change. The Bluetooth connection
 * lives in static fields shared by every instance.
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
import android.media.AudioManager;
import android.media.SoundPool;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.norriria.mobilecommerce.BT.BThelper;
import com.norriria.mobilecommerce.BT.IBluetoothServiceEventReceiver;
import com.norriria.mobilecommerce.ProductActivity;
import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.adapters.InventoryLogSingleTovarAdapter;
import com.norriria.mobilecommerce.data.InventoryTovarData;
import com.norriria.mobilecommerce.db.DatabaseConnectorInventoryLog;
import com.norriria.mobilecommerce.db.DatabaseConnectorInventoryTovar;
import com.norriria.mobilecommerce.db.DatabaseConnectorProduct;
import com.norriria.mobilecommerce.db.DatabaseConnectorSklad;
import com.norriria.mobilecommerce.helper.ExcelHelper;
import com.norriria.mobilecommerce.helper.TopRightMenuHelper;
import com.norriria.mobilecommerce.helper.Utils;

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
 * Serves as the loader callback for its single loader and as the touch listener for the four
 * column headers. Its protected hooks getInventoryDate, fillNewInventory and insertNewInventoryLog
 * are where a subclass can change how an inventory is started and stored.
 */
public class InventoryLogSingleFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<Void>, View.OnTouchListener {

	/* Headers id */
	private final static int ID_NAME_HEADER = 1;
	/**
	 * These header ids, with ID_NAME_HEADER above, are what currentPressedHeaderId holds while a
	 * header is held down. A second header pressed during that time sorts by both columns, with
	 * the held one first.
	 */
	private final static int ID_CURRENT_COUNT_HEADER = 2;
	private final static int ID_ACCOUNTING_COUNT_HEADER = 3;
	private final static int ID_DEVIATION_HEADER = 4;
	/**
	 * Null until the INVENTORY job builds it. While it is null, that job reads rows from the
	 * database. Once it is set, later INVENTORY loads keep it as it is, so edits survive reloads
	 * and, through setRetainInstance, recreation. Sorting reorders it in place, so list positions
	 * always index into its current order.
	 */
	ArrayList<InventoryTovarData> inventoryTovarDataList = null;
	ListView lv = null;
	/**
	 * Rebuilt over inventoryTovarDataList after loads, sorts and scans. The two edit dialogs call
	 * notifyDataSetChanged on it instead.
	 */
	InventoryLogSingleTovarAdapter sa = null;
	ProgressBar pbL = null;

	ImageButton ibExcel = null;
	ImageButton ibAddProduct = null;
	TextView tvInventoryDate = null;
	DatePicker dp = null;
	TimePicker tp = null;
	/**
	 * Holds the date and time parsed when Select is pressed in the date dialog; inventoryDateLong
	 * is then derived from it.
	 */
	Date datePick = null;
	/**
	 * Supplies the starting values of the date and time pickers. It starts at the current time and
	 * is overwritten each time Select is pressed.
	 */
	Calendar selectedCalendarDate = Calendar.getInstance();
	TextView tvTotalDevotion = null;

	ImageButton icon = null;

	ImageView sortNameImage = null;
	ImageView sortCurrentCountImage = null;
	ImageView sortAccountingCountImage = null;
	ImageView sortDeviationImage = null;
	RelativeLayout rlName = null;
	RelativeLayout rlCurrentCount = null;
	RelativeLayout rlAccountingCount = null;
	RelativeLayout rlDeviation = null;
	/**
	 * Holds -1 when no header is held, otherwise the id of the header that went down first. Each
	 * header's ACTION_UP sets it back to -1.
	 */
	private int currentPressedHeaderId = -1;
	/**
	 * Sets the direction of a single-column sort. One flag serves all four headers, so pressing a
	 * different header still flips the direction left by the previous one.
	 */
	private boolean sort1lvlState = false;
	/**
	 * Sets the direction of a two-column sort in the same way. It is shared across all header
	 * pairs.
	 */
	private boolean sort2lvlState = false;
	Button btnSaveInventory = null;
	Button btnCancelInventory = null;

	/**
	 * Holds the last toast shown. Each new message cancels it first so that messages replace each
	 * other and do not queue behind slow scans.
	 */
	Toast helpToast = null;

	/**
	 * These dialog widgets are shared by the add dialog and the edit dialog. Each dialog reassigns
	 * them when it opens, so the text watcher and save handlers always act on the most recently
	 * opened dialog.
	 */
	Button btnSaveChanges = null;
	ImageButton ibCancel = null;
	EditText etNameDialog = null;
	EditText etCodeDialog = null;
	EditText etUnitDialog = null;
	EditText etCurrentCountDialog = null;
	EditText etAccountingCountDialog = null;
	EditText etDeviationDialog = null;

	private DateTime inventoryDate = null;

	/**
	 * The inventory time in milliseconds. It is read from the database on the first run and
	 * replaced by the date dialog. The save writes it to the log row and to every product row.
	 */
	private long inventoryDateLong = 0;

	/**
	 * Set from the first stored row when rows load. Rows added through the add dialog take it as
	 * their date, so it stays null when the inventory loaded with no rows.
	 */
	private DateTime dt = null;

	/**
	 * Rows added during this session with id -1. Each is also placed in inventoryTovarDataList for
	 * display, and the save inserts the rows from this list as new database rows.
	 */
	protected ArrayList<InventoryTovarData> addedInventoryTovarList = new ArrayList<InventoryTovarData>();

	// -------------------------BLUETOOTH CODE---------------------
	private String TAG = "CONNECT";
	/**
	 * Stays true only until the first onActivityCreated finishes. Because the instance is
	 * retained, later calls skip reading the date and starting the scanner. TAG starts as
	 * "CONNECT", so the first loader created runs the scanner job.
	 */
	boolean mFirstRun = true;
	boolean scanRunning = false;
	/**
	 * Raw text of the latest chunk read from the scanner. It is shown as-is in the not-found
	 * toast.
	 */
	String resultSetConst = "";
	/**
	 * Holds the scanned code after stripping, or the product id returned by ProductActivity,
	 * depending on which path set it last.
	 */
	String product_code = "";
	/**
	 * Rebuilt on each onActivityCreated and released in onDestroy; it only plays the not-found
	 * sound.
	 */
	SoundPool sp;
	int soundIdNotFound;
	final int MAX_SOUND_STREAMS = 5;
	// ---------------------------------------------------------------------
	private static BluetoothAdapter btAdapter;
	/**
	 * SPP UUID.
	 */
	private final static UUID uuidSpp = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/**
	 * Application context
	 */
	private static Context applicationContext;
	/**
	 * Connected device
	 */
	private static BluetoothDevice connectedDevice;
	/**
	 * Socket that is holding connection
	 */
	private static BluetoothSocket connectedSocket;
	/**
	 * Instance of event receiver
	 */
	private static IBluetoothServiceEventReceiver eventReceiver;
	/**
	 * <code>true</code> if the Bluetooth adapter was successfully obtained
	 */
	private static boolean initialized;
	/**
	 * Input stream attached to opened socket
	 */
	private static BufferedInputStream inputStream;
	/**
	 * Output stream attached to opened socket
	 */
	private static BufferedOutputStream outputStream;
	/**
	 * Broadcast receiver
	 */
	private static BroadcastReceiver broadcastReceiver;
	/**
	 * Intent filter for {@link #broadcastReceiver}
	 */
	private final static IntentFilter broadcastIntentFilter = new IntentFilter();
	/**
	 * Android handler
	 */
	private static final Handler eventReceiverHandler = new Handler();

	private void BluetoothService() {
		// empty body
	}

	/**
	 * Initializes Bluetooth module: obtains the default Bluetooth adapter
	 * 
	 * @param applicationContext
	 *            application context
	 * @param eventReceiver
	 *            event receiver
	 * @return <code>true</code> if initialized successfully
	 */
	public synchronized static boolean initialize(
			Context applicationContext,
			IBluetoothServiceEventReceiver eventReceiver) {
		// The adapter and context are static, so they are set up once per process. If no adapter
		// exists, initialized stays false and the next call tries again.
		if (!initialized) {
			InventoryLogSingleFragment.applicationContext = applicationContext;
			InventoryLogSingleFragment.btAdapter = BluetoothAdapter
					.getDefaultAdapter();
			// A null adapter means the device has no Bluetooth, so the caller gets false.
			if (InventoryLogSingleFragment.btAdapter == null) {
				return false;
			}
			InventoryLogSingleFragment.initialized = true;
		}
		// Also returns true when an earlier call has already initialized the module.
		return true;
	}

	// ------------------------------------------------------------------------------------------------

	public InventoryLogSingleFragment() {
	}

	/**
	 * A retained instance gets new views after recreation, so the adapter is rebuilt here over the
	 * kept list before the loader reloads.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Null until the first INVENTORY load finishes. The first time through, onLoadFinished
		// fills the list view instead.
		if (inventoryTovarDataList != null) {
			sa = new InventoryLogSingleTovarAdapter(
					InventoryLogSingleFragment.this.getActivity(),
					inventoryTovarDataList);
			lv.setAdapter(sa);
			recalculateTotalDevotion();
		}
		// restartLoading makes a new loader that captures this TAG, so the INVENTORY job replaces
		// any loader onActivityCreated created with "CONNECT".
		TAG = "INVENTORY";
		restartLoading();
	}

	/**
	 * Returns false at once, before the user answers. The answer is acted on later through the
	 * dialog buttons.
	 */
	public boolean onBackPressed() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				getActivity());
		alertDialog.setTitle(getString(R.string.contra_fragment_save_changes));

		alertDialog.setIcon(R.drawable.delete);

		alertDialog.setPositiveButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// A new UPDATE_INVENTORY loader saves the data and finishes the activity
						// itself when it succeeds. If the save fails, the activity stays open.
						TAG = "UPDATE_INVENTORY";
						restartLoading();

					}
				});

		alertDialog.setNegativeButton(getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// Leaves without saving. Counts changed in memory are dropped.
						getActivity().finish();

					}
				});

		AlertDialog ad = alertDialog.create();
		ad.show();

		// False is returned whatever the later choice is.
		return false;
	}

	/**
	 * Views are looked up on the activity, not on a fragment view, so the activity layout must
	 * contain every id used below.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Keeps this instance and its fields through configuration changes. That is why mFirstRun
		// and the null checks below guard against repeating first-run work.
		setRetainInstance(true);
		initialize(this.getActivity().getApplicationContext(), eventReceiver);
		// ----------------------------------
		pbL = (ProgressBar) getActivity().findViewById(R.id.pbLoading);
		pbL.setVisibility(View.GONE);
		// ------------------------------------------------------------------------

		if (sp != null) {
			// A retained instance can reach this point again with an old pool. It is released
			// before a new one replaces it.
			sp.release();
		}
		// Up to 5 sounds can play at once on the music stream; only the not-found sound is loaded.
		sp = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		soundIdNotFound = sp.load(this.getActivity(), R.raw.not_found, 1);

		sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) {

			}
		});
		ibExcel = (ImageButton) getActivity().findViewById(R.id.ibExcel);
		ibExcel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Exports the rows as currently sorted, together with the inventory time. Only a
				// failure is reported to the user.
				if (!ExcelHelper.saveInventoryExtFile(getActivity(),
						inventoryTovarDataList, inventoryDateLong)) {
					Toast toast6 = Toast.makeText(getActivity(),
							getString(R.string.error_save), Toast.LENGTH_LONG);
					toast6.setGravity(Gravity.BOTTOM, 25, 100);
					toast6.show();
				}
			}
		});
		ibAddProduct = (ImageButton) getActivity().findViewById(
				R.id.ibAddProduct);
		ibAddProduct.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// ProductActivity returns with request code 0. onActivityResult then reads the
				// chosen product id from the "product_code" extra.
				Intent intent2 = new Intent(v.getContext(),
						ProductActivity.class);
				intent2.putExtra("request_tovar", true);
				intent2.putExtra("request_tovar_activity", 6);
				startActivityForResult(intent2, 0);
			}
		});
		// ---------------------------------------------------------------------------------
		tvInventoryDate = (TextView) getActivity().findViewById(
				R.id.tvInventoryDate);
		// Only the first run reads the date through the getInventoryDate hook. Later runs keep the
		// value, including one changed in the date dialog.
		if (mFirstRun) {
			inventoryDateLong = getInventoryDate();
		}
		// Shows the date through Utils.toDateTime, while the date dialog shows its result through
		// the default date-time format.
		tvInventoryDate.setText(Utils.toDateTime(new Date(inventoryDateLong)));

		tvInventoryDate.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				ShowDateDialog();
			}
		});
		tvTotalDevotion = (TextView) getActivity().findViewById(
				R.id.tvTotalDevotion);
		// ---------------------------------------------------------------------------------
		sortNameImage = (ImageView) getActivity().findViewById(
				R.id.sortNameImage);
		sortCurrentCountImage = (ImageView) getActivity().findViewById(
				R.id.sortCurrentCountImage);
		sortAccountingCountImage = (ImageView) getActivity().findViewById(
				R.id.sortAccountingCountImage);
		sortDeviationImage = (ImageView) getActivity().findViewById(
				R.id.sortDeviationImage);

		rlName = (RelativeLayout) getActivity().findViewById(R.id.rlName);
		rlCurrentCount = (RelativeLayout) getActivity().findViewById(
				R.id.rlCurrentCount);
		rlAccountingCount = (RelativeLayout) getActivity().findViewById(
				R.id.rlAccountingCount);
		rlDeviation = (RelativeLayout) getActivity()
				.findViewById(R.id.rlDeviation);

		// All four headers share this fragment's onTouch, which uses the view id to tell them
		// apart.
		rlName.setOnTouchListener(this);
		rlCurrentCount.setOnTouchListener(this);
		rlAccountingCount.setOnTouchListener(this);
		rlDeviation.setOnTouchListener(this);
		// ---------------------------------------------------------------------------------
		btnSaveInventory = (Button) getActivity().findViewById(
				R.id.btnSaveInventoryButton);
		btnSaveInventory.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Disabled so that a second tap cannot start a second save. The error path turns
				// it back on, and a successful save finishes the activity.
				btnSaveInventory.setEnabled(false);
				TAG = "UPDATE_INVENTORY";
				restartLoading();
			}
		});

		btnCancelInventory = (Button) getActivity().findViewById(
				R.id.btnCancelInventoryButton);
		btnCancelInventory.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		// ---------------------------------------------------------------------------------

		lv = (ListView) getActivity().findViewById(R.id.listProducts);
		// The position indexes inventoryTovarDataList directly, so the adapter must show that list
		// in the same order.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int itemPick = position;

				ShowInventoryTovarDialog(itemPick);

			}
		});
		// ---------------------------------------------------------------------------------
		icon = (ImageButton) getActivity().findViewById(R.id.ibIcon);
		icon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		// ---------------------------------------------------------------------------------
		// ==========================================================================
		TopRightMenuHelper.buildSettingExitMenu(getActivity(), getActivity()
				.findViewById(R.id.ibSettings));
		// ======================================================================================================================
		// ----------------------------------InitScan--------------
		if (mFirstRun) {
			mFirstRun = false;
			if (scanRunning == false) {
				// When the device has no Bluetooth adapter, no enable request is made and only the
				// loader below starts.
				if (BThelper.mBluetoothAdapter != null) {
					if (!BThelper.mBluetoothAdapter.isEnabled()) {
						Intent enableIntent = new Intent(
								BluetoothAdapter.ACTION_REQUEST_ENABLE);
						// Request code 2 comes back to onActivityResult. If the user turns
						// Bluetooth on, the loader restarts with "CONNECT".
						startActivityForResult(enableIntent, 2);

					} else {
						startLoading();
					}
				}
				// Runs on every first run, even after the else branch has already called it.
				// initLoader reuses a loader with id 0 if one exists, so the second call creates
				// nothing new. With TAG still "CONNECT", the scanner job returns early while
				// Bluetooth is off.
				startLoading();

			}
		} else {
			// Not the first run: only an empty list gets its adapter here, and onResume rebuilds
			// it when the list has rows.
			if (inventoryTovarDataList.isEmpty()) {
				sa = new InventoryLogSingleTovarAdapter(
						InventoryLogSingleFragment.this.getActivity(),
						inventoryTovarDataList);
				lv.setAdapter(sa);
			}
		}
		// ----------------------------------------------------------

		// Re-connect with an existing loader, if there is one.
		LoaderManager lm = getLoaderManager();

		// A loader that outlived the old activity is reconnected so that its onLoadFinished
		// reaches this instance.
		Loader<Void> loader = lm.getLoader(0);

		if (loader != null) {
			lm.initLoader(0, null, this);
		}
	}

	/**
	 * Reads the date of the stored inventory. CreateInventoryFragment gives the current time.
	 */
	protected long getInventoryDate() {
		// get inventory date from db
		DatabaseConnectorInventoryLog dcil = new DatabaseConnectorInventoryLog();
		// The "inventory_id" extra holds a numeric string. If it is missing or not a number,
		// parseLong throws.
		Cursor c = dcil.getOneInventoryLog(Long.parseLong(getActivity()
				.getIntent().getStringExtra("inventory_id")));
		// The code assumes the row exists. The date is read from the first row of the cursor.
		c.moveToFirst();
		long date = c.getLong(c.getColumnIndexOrThrow("inventorylog_date"));
		c.close();
		return date;
	}

	/**
	 * A stored inventory has its rows read in the loader. CreateInventoryFragment fills the list
	 * here first.
	 */
	protected void fillNewInventory() {
	}

	/**
	 * A stored inventory already has its log row. CreateInventoryFragment inserts it here and
	 * names it in the inventory_id extra, so the UPDATE_INVENTORY save then works as for a
	 * stored one.
	 */
	protected void insertNewInventoryLog(String sklad, String count, long date, String deviation) {
	}

	/**
	 * The dialog's pickers start from selectedCalendarDate. Select stores the picked values back
	 * into it and updates inventoryDateLong and the label.
	 */
	private void ShowDateDialog() {

		final Dialog dialog = new Dialog(getActivity(), R.style.cust_dialog);
		dialog.setContentView(R.layout.datepick);
		dialog.setTitle(getString(R.string.SelectDate));

		dialog.setCanceledOnTouchOutside(true);
		// -----------------------------------------------------------

		dp = (DatePicker) dialog.findViewById(R.id.datePicker1);
		tp = (TimePicker) dialog.findViewById(R.id.timePicker1);
		// The pickers are filled from selectedCalendarDate, so reopening the dialog shows the last
		// value selected.
		tp.setCurrentHour(selectedCalendarDate.get(Calendar.HOUR_OF_DAY));
		tp.setCurrentMinute(selectedCalendarDate.get(Calendar.MINUTE));

		dp.init(selectedCalendarDate.get(Calendar.YEAR),
				selectedCalendarDate.get(Calendar.MONTH),
				selectedCalendarDate.get(Calendar.DAY_OF_MONTH),
				new DatePicker.OnDateChangedListener() {
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {

					}
				});

		Button btnSelect = (Button) dialog.findViewById(R.id.btnSelect);
		btnSelect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dp.clearFocus();
				// The DatePicker month is zero-based, as Calendar's is, so it can be passed
				// straight to set.
				selectedCalendarDate.set(dp.getYear(), dp.getMonth(),
						dp.getDayOfMonth(), tp.getCurrentHour(),
						tp.getCurrentMinute());

				// The text is built without zero padding and with a dash between hour and minute.
				// The format below uses the same separators, and its numeric fields also accept
				// one-digit values, so the parse matches. The month gets +1 here because text
				// months count from 1.
				String dateTemp = String.valueOf(dp.getYear()) + "-"
						+ String.valueOf(dp.getMonth() + 1) + "-"
						+ String.valueOf(dp.getDayOfMonth()) + " "
						+ String.valueOf(tp.getCurrentHour()) + "-"
						+ String.valueOf(tp.getCurrentMinute());

				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH-mm");
				DateFormat df = SimpleDateFormat.getDateTimeInstance();
				try {
					datePick = format.parse(dateTemp);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// Integer division drops any milliseconds, for example 1234567 becomes 1234000. If
				// the parse fails, datePick keeps its previous value.
				inventoryDateLong = new DateTime(datePick.getTime()).getMillis() / 1000 * 1000;
				// The label uses the default locale's date-time format, not the pattern used to
				// parse.
				tvInventoryDate.setText(df.format(datePick));
				dialog.dismiss();
			}
		});

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// The attributes are copied here but applied only after show. Width and height then wrap
		// the content and do not take the theme's size.
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.show();
		// The window exists only once the dialog is shown, which is why the size is applied after
		// show.
		dialog.getWindow().setAttributes(lp);

	}

	/**
	 * initLoader keeps an existing loader with id 0 and its captured job. A new TAG therefore
	 * takes effect only through restartLoading.
	 */
	protected void startLoading() {
		pbL.setVisibility(View.VISIBLE);
		getLoaderManager().initLoader(0, null, this);
	}

	/**
	 * A new loader is always built through onCreateLoader, so it picks up the TAG value at this
	 * moment.
	 */
	protected void restartLoading() {
		pbL.setVisibility(View.VISIBLE);
		Log.d(TAG, "restartLoading(): re-starting loader");
		getLoaderManager().restartLoader(0, null, this);
	}

	// ***********************************************************
	public static synchronized void disconnect() {
		// The buffered streams are closed before the socket. Errors are printed or ignored and
		// every reference is set to null anyway, so the method runs without effect when nothing is
		// connected.
		if (outputStream != null) {
			try {
				outputStream.flush();
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {

			}

		}
		outputStream = null;

		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {

			}

		}
		inputStream = null;

		// The socket's own streams are closed before the socket itself. A NullPointerException
		// from a socket that was never connected is ignored.
		if (connectedSocket != null) {
			try {
				connectedSocket.getOutputStream().close();
				connectedSocket.getInputStream().close();
				connectedSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {

			}

		}

		// Clearing both fields leaves the static state at "not connected" whether or not the close
		// steps succeeded.
		connectedSocket = null;
		connectedDevice = null;
	}

	/**
	 * Connects to the device over SPP. If there was a connection before, it
	 * is closed first. The connection is performed synchronously; failures
	 * are ignored.
	 * 
	 * @param macAddress
	 *            MAC address of device to connect to
	 * @see #initialize
	 */
	public static synchronized void connectToDevice(String macAddress) {
		assert (eventReceiver != null);

		// Dropping the old connection first keeps at most one socket in the static fields.
		disconnect();

		BluetoothDevice device = InventoryLogSingleFragment.btAdapter
				.getRemoteDevice(macAddress);
		connectedDevice = device;
		device.getName();

		try {
			InventoryLogSingleFragment.connectedSocket = device
					.createRfcommSocketToServiceRecord(InventoryLogSingleFragment.uuidSpp);
			// The method returns without connecting if no socket could be created. Streams stay
			// null, as disconnect left them.
			if (InventoryLogSingleFragment.connectedSocket == null) {
				return;
			}

			// Discovery is stopped before connect, because an RFCOMM connect made during discovery
			// is slow and can fail.
			if (InventoryLogSingleFragment.btAdapter.isDiscovering()) {
				InventoryLogSingleFragment.btAdapter.cancelDiscovery();
			}

			BluetoothSocket socket = InventoryLogSingleFragment.connectedSocket;
			try {
				socket.connect();
				final InputStream realInputStream = socket.getInputStream();
				// These early returns leave the socket connected but one or both buffered streams
				// null.
				if (realInputStream == null) {
					return;
				}
				InventoryLogSingleFragment.inputStream = new BufferedInputStream(
						realInputStream);

				OutputStream realOutputStream = socket.getOutputStream();
				if (realOutputStream == null) {
					return;
				}
				InventoryLogSingleFragment.outputStream = new BufferedOutputStream(
						realOutputStream);

			} catch (IOException e) {
				// connection failure is ignored
			}

		} catch (IOException e) {
			e.printStackTrace();

		} catch (NullPointerException e) {

		}
	}

	// ************************************************************

	public Loader<Void> onCreateLoader(int arg0, Bundle arg1) {
		// Copied into a final local so that the anonymous loader keeps the job as it was at
		// creation. TAG keeps changing on the main thread.
		final String job = TAG;
		// One new loader is built on each creation or restart. All three jobs share loader id 0.
		AsyncTaskLoader<Void> loader = new AsyncTaskLoader<Void>(getActivity()) {
			@Override
			public Void loadInBackground() {

				// The loader's job is TAG as it was when the loader was created (job), not when
				// loadInBackground runs, since onResume sets "INVENTORY" just after the "CONNECT"
				// loader is created: "INVENTORY" loads rows from the database, "CONNECT" reads
				// the scanner, and "UPDATE_INVENTORY" saves. Any other value does nothing.
				if (job.equals("INVENTORY")) {
					// The hook runs first, so a subclass that fills the list skips the database
					// read below.
					fillNewInventory();
					// A list that already exists is kept as it is, including any edits and added
					// rows.
					if (inventoryTovarDataList == null) {
						inventoryTovarDataList = new ArrayList<InventoryTovarData>();
						DatabaseConnectorInventoryTovar dct = new DatabaseConnectorInventoryTovar();

						Intent intent = getActivity().getIntent();

						Cursor c = dct.getInventoryTovarWhereId(intent
								.getStringExtra("inventory_id"));

						int count = c.getCount();

						// The first row's date becomes dt, the date given to rows added later.
						// With no rows, dt stays null.
						if (c.moveToFirst()) {
							dt = new DateTime(c.getLong(c
									.getColumnIndexOrThrow("inventorytovar_date")));
						}

						// The cursor moves forward by hand, once per pass. For each row, a product
						// lookup by the stored product id supplies the barcode and the name.
						for (int i = 0; i < count; i++) {
							DatabaseConnectorProduct dcp = new DatabaseConnectorProduct();
							// inventorytovar_id holds the product's numeric id as a string. If it
							// is not numeric, Long.valueOf throws.
							Cursor cp = dcp.getOneproduct(Long.valueOf(c
									.getString(c
											.getColumnIndexOrThrow("inventorytovar_id"))));
							cp.moveToFirst();

							InventoryTovarData oq = new InventoryTovarData(
									c.getLong(c
											.getColumnIndexOrThrow("_id")),
									c.getString(c
											.getColumnIndexOrThrow("inventory_id")),
									c.getString(c
											.getColumnIndexOrThrow("inventorytovar_id")),
									cp.getString(cp
											.getColumnIndexOrThrow("product_code")),
									Double.valueOf(
											c.getString(c
													.getColumnIndexOrThrow("inventorytovar_current_count")))
											.doubleValue(),
									Double.valueOf(
											c.getString(c
													.getColumnIndexOrThrow("inventorytovar_accounting_count")))
											.doubleValue(),
									new DateTime(
											c.getLong(c
													.getColumnIndexOrThrow("inventorytovar_date"))),
									cp.getString(cp
											.getColumnIndexOrThrow("product_name")));

							inventoryTovarDataList.add(oq);
							// Moves to the next row for the following pass. The product cursor is
							// closed because a new one opens on each pass.
							c.moveToNext();
							cp.close();
						}

						c.close();
					}
				} else {
					if (job.equals("CONNECT")) {
						String add = "";

						// The scanner address is read from shared preferences. An empty value
						// means no scanner is set up.
						SharedPreferences sharedPref = getActivity()
								.getSharedPreferences("FileName", 0);
						add = sharedPref.getString("BTAdressS", "");

						// The job returns without changing TAG, so onLoadFinished only hides the
						// progress bar.
						if (add.equals("")) {

							return null;
						}

						// Nothing is read while Bluetooth is off. Turning it on goes through
						// request code 2 in onActivityResult.
						if (BThelper.mBluetoothAdapter != null
								&& BThelper.mBluetoothAdapter.isEnabled()) {

							BluetoothDevice device = BThelper.mBluetoothAdapter
									.getRemoteDevice(add);

							try {
								// The socket is stored in BThelper, but the connection is actually
								// opened by connectToDevice. Reading uses the socket that
								// connectToDevice stores in connectedSocket.
								BThelper.btSocketScan = device
										.createRfcommSocketToServiceRecord(BThelper.MY_UUID);

								// connectToDevice replaces any earlier static connection before
								// opening a new one to the same address.
								connectToDevice(add);

								InputStream stream = connectedSocket
										.getInputStream();
								// One read gets at most 128 bytes, and each read is handled on its
								// own as one message.
								byte[] buffer = new byte[128];

								int bytes = -1;

								// Each chunk of up to 128 bytes is handed to setUI on the main
								// thread in its own message. When read returns -1, new String
								// throws; the catch sets -1 and the loop ends.
								do {
									try {
										bytes = stream.read(buffer);

										setUI.obtainMessage(0, new String(buffer, 0,
												bytes)).sendToTarget();
									} catch (Exception e) {
										bytes = -1;

									}
								} while (bytes > 0);
								// The loop ends when the read ends or fails. The BThelper socket
								// is then closed, while the static connection stays open until
								// disconnect.
								BThelper.btSocketScan.close();

							} catch (IOException e) {
								e.printStackTrace();
								try {
									BThelper.btSocketScan.close();

									// The flag is cleared only on this failure path. onDestroy
									// checks it to decide whether to close the scan socket.
									BThelper.bts_connected_scan = false;
								} catch (IOException e1) {

									e1.printStackTrace();
								}
							}catch(IllegalArgumentException e2){
								e2.printStackTrace();
							}

							// This sets the TAG field from the background thread so that
							// onLoadFinished for this loader rebuilds the list view.
							TAG = "INVENTORY";
						}

					}

					if (job.equals("UPDATE_INVENTORY")) {
						// Any exception in the steps below, such as a missing main warehouse row,
						// lands in the catch. The catch shows a warning and turns Save back on.
						try {
							// date current
							Calendar cal = Calendar.getInstance();
							cal.setTime(new Date());

							// main sklad
							DatabaseConnectorSklad dbcs = new DatabaseConnectorSklad();
							// If there is no main warehouse, the cursor is empty and getString
							// throws into the catch.
							Cursor mainSkladCursor = dbcs.getMainSklad();
							mainSkladCursor.moveToFirst();
							String mainSklad = mainSkladCursor
									.getString(mainSkladCursor
											.getColumnIndexOrThrow("sklad_name"));
							mainSkladCursor.close();

							// set counts
							double currentCountSum = 0;
							double deviationSum = 0;

							for (InventoryTovarData itd : inventoryTovarDataList) {
								currentCountSum += itd.currentCount;
								deviationSum += itd.deviation;
							}

							// The hook does nothing in this class. A subclass can use it to create
							// the log row before the update below.
							insertNewInventoryLog(mainSklad, String.valueOf(currentCountSum),
									inventoryDateLong, String.valueOf(deviationSum));

							// start edit inventory record in db
							DatabaseConnectorInventoryLog dcil = new DatabaseConnectorInventoryLog();
							// Updates the log row named by the intent's inventory_id with the
							// warehouse, the totals and the inventory time.
							dcil.updateInventoryLog(Long
									.parseLong(getActivity().getIntent()
											.getStringExtra("inventory_id")), // inventory_id
									mainSklad,
									String.valueOf(currentCountSum),
									inventoryDateLong,
									String.valueOf(deviationSum),
									"-"
							);

							DatabaseConnectorInventoryTovar dcit = new DatabaseConnectorInventoryTovar();
							// Every displayed row is updated by its database id, and each gets the
							// same inventory time as its date.
							for (int i = 0; i < inventoryTovarDataList.size(); i++) {
								dcit.updateInventoryTovar(
										inventoryTovarDataList.get(i).id, // tovar
																			// id
																			// in
																			// db
										inventoryTovarDataList.get(i).idInventory, // inventory
																					// log
																					// id
										inventoryTovarDataList.get(i).idTovara, // tovar_id
																				// from_product
																				// id
										String.valueOf(inventoryTovarDataList
												.get(i).currentCount), // current
																		// count
										String.valueOf(inventoryTovarDataList
												.get(i).accountingCount), // accounting
																			// count
										String.valueOf(inventoryTovarDataList
												.get(i).deviation), // deviation
										inventoryDateLong // date
								);
							}

							// Rows added in this session are inserted as new database rows.
							for (int i = 0; i < addedInventoryTovarList.size(); i++) {
								dcit.insertInventoryTovar(
										addedInventoryTovarList.get(i).idInventory,
										addedInventoryTovarList.get(i).idTovara,
										String.valueOf(addedInventoryTovarList
												.get(i).currentCount),
										String.valueOf(addedInventoryTovarList
												.get(i).accountingCount),
										String.valueOf(addedInventoryTovarList
												.get(i).deviation),
										inventoryDateLong // date
								);
							}

							// TAG is cleared so that onLoadFinished does no list rebuild before
							// the activity closes.
							TAG = "";
							getActivity().finish();

							return null;
						} catch (Exception e) {
							// Toasts and button state must be changed on the UI thread, while this
							// catch runs on the loader's thread.
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast toast = Toast
											.makeText(
													getActivity(),
													getString(R.string.create_inventory_fragment_default_warehouse_is_not_selected),
													Toast.LENGTH_LONG);
									toast.setGravity(Gravity.BOTTOM, 25, 100);
									toast.show();
									btnSaveInventory.setEnabled(true);
								}
							});
						}
					}
				}

				return null;
			}

		};

		// AsyncTaskLoader does not start by itself on init, so forceLoad starts loadInBackground
		// at once.
		loader.forceLoad();
		return loader;
	}

	/**
	 * Uses the TAG field, not the job the loader ran. The field is "INVENTORY" after an INVENTORY
	 * or a finished CONNECT job.
	 */
	public void onLoadFinished(Loader<Void> arg0, Void arg1) {
		// Only after a row load or a scanner session is the list view rebuilt from the current
		// list, and the total recalculated.
		if (TAG.equals("INVENTORY")) {

			sa = new InventoryLogSingleTovarAdapter(
					InventoryLogSingleFragment.this.getActivity(),
					inventoryTovarDataList);
			lv.setAdapter(sa);
			recalculateTotalDevotion();
			hideDialog();
			// Clearing TAG makes later loads skip this rebuild unless something sets "INVENTORY"
			// again.
			TAG = "";

		}
		// Runs for every job, so the progress bar that startLoading or restartLoading showed is
		// always hidden.
		pbL.setVisibility(View.GONE);

		Log.d(TAG, "onLoadFinished(): done loading!");

	}

	public void onLoaderReset(Loader<Void> arg0) {

	}

	/**
	 * Removes any fragment tagged "dialog". When none is found, nothing happens.
	 */
	private void hideDialog() {
		// Posted through mHandler, so the transaction runs on the handler's thread after the
		// current callback returns.
		mHandler.post(new Runnable() {
			public void run() {

				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();
				Fragment prev = getFragmentManager().findFragmentByTag("dialog");
				if (prev != null) {
					ft.remove(prev).commit();
				}
			}
		});
	}

	/**
	 * A progress dialog fragment whose message can be replaced while it is shown.
	 */
	public static class DictionaryDialog extends DialogFragment {
		ProgressDialog dialog = null;

		String message = "";

		/**
		 * Created when the fragment is constructed, so handleMessage runs on that thread's looper.
		 * It uses dialog, so ChangeText must not be called before onCreateDialog.
		 */
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				dialog.setMessage(message);

			}
		};

		/**
		 * Stores the text and then asks the handler to apply it. A caller on another thread
		 * therefore never touches the dialog directly.
		 */
		public void ChangeText(String msg) {

			this.GetMessage(msg);

			handler.sendEmptyMessage(0);
		}

		private void GetMessage(String msg) {
			message = msg;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The stored message is applied on creation, so text set before the dialog shows is
			// not lost.
			dialog = new ProgressDialog(getActivity());
			dialog.setMessage(message);
			return dialog;
		}
	}

	DictionaryDialog dicDialog = null;

	// =====================BluetoothHandler=============================
	private final Handler mHandler = new Handler();
	/**
	 * Bound to the thread that built the fragment, normally the main thread. The scanner loop on
	 * the loader thread posts each read chunk here.
	 */
	private Handler setUI = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {

			// The base handling runs first, and then each message is treated as one scanned chunk.
			super.dispatchMessage(msg);
			resultSetConst = (String) msg.obj;

			DatabaseConnectorProduct dcp = new DatabaseConnectorProduct();
			// Removes every "X", carriage return and line feed. For example, "X123\r\n" becomes
			// "123", which is then looked up as a product code.
			product_code = resultSetConst.replace("X", "").replace("\r", "")
					.replace("\n", "");
			Cursor c = dcp.getProductWhere(resultSetConst.replace("X", "")
					.replace("\r", "").replace("\n", ""));

			// A known product adds to matching rows. An unknown code plays the not-found sound and
			// shows the raw text.
			if (c.getCount() > 0) {
				c.moveToFirst();
				// A product that is found but not in the list changes nothing, and no toast is
				// shown.
				if (!inventoryTovarDataList.isEmpty()) {
					for (int i = 0; i < inventoryTovarDataList.size(); i++) {
						if (inventoryTovarDataList.get(i).barcode
								.equals(product_code)) {
							// Every row with this barcode gains 1, and deviation becomes
							// accounting minus current. For example, current 3 and accounting 2
							// become accounting 3 and deviation 0.0.
							inventoryTovarDataList.get(i).accountingCount += 1.0;
							inventoryTovarDataList.get(i).deviation = inventoryTovarDataList
									.get(i).accountingCount
									- inventoryTovarDataList.get(i).currentCount;
							if (helpToast != null) {
								helpToast.cancel();
							}
							helpToast = Toast.makeText(
									getActivity(),
									getString(R.string.product)
											+ " "
											+ c.getString(c
													.getColumnIndexOrThrow("product_name"))
											+ " " + product_code + " "
											+ getString(R.string.added),
									Toast.LENGTH_LONG);
							helpToast.setGravity(Gravity.BOTTOM, 25, 100);
							helpToast.show();

						}
					}
					// The adapter is rebuilt after each known scan, even when no row matched.
					sa = new InventoryLogSingleTovarAdapter(getActivity(),
							inventoryTovarDataList);
					lv.setAdapter(sa);

					recalculateTotalDevotion();
				}

			} else {
				// Plays the sound at full volume on both channels, once, at normal speed.
				sp.play(soundIdNotFound, 1, 1, 0, 0, 1);
				if (helpToast != null) {
					helpToast.cancel();
				}
				helpToast = Toast.makeText(
						getActivity(),
						resultSetConst
								+ ": "
								+ getString(R.string.crete_check_fragment_product_not_found),
						Toast.LENGTH_LONG);
				helpToast.setGravity(Gravity.BOTTOM, 25, 100);
				helpToast.show();

			}
			c.close();

		}
	};

	// -----------------------------------------------------------------------------------------
	@Override
	public void onDestroy() {
		// The scan socket is closed only while the BThelper flag marks it as connected.
		super.onDestroy();
		// The check guards the close so that a socket never opened in this session is not closed.
		if (BThelper.bts_connected_scan) {
			try {
				BThelper.btSocketScan.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			BThelper.bts_connected_scan = false;
		}
		// Also closes the static connection. Because that state is static, this affects any other
		// instance using it.
		disconnect();
		if (sp != null) {
			sp.release();
		}
	}

	// ------------------------------------------------------------------------------------------

	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		// Request code 2 is the Bluetooth enable request. Success restarts the loader with the
		// scanner job.
		if (reqCode == 2 && resultCode == Activity.RESULT_OK) {
			TAG = "CONNECT";
			restartLoading();
		}
		// Request code 0 is the product picker. The returned "product_code" holds the product's
		// database id, so it is compared with idTovara, not with the barcode.
		if (reqCode == 0 && resultCode == Activity.RESULT_OK) {
			product_code = data.getStringExtra("product_code");
			boolean isInList = false;
			// The search stops at the first row with the same product id. A product already in the
			// list is never added twice.
			for (int i = 0; i < inventoryTovarDataList.size(); i++) {
				if (inventoryTovarDataList.get(i).idTovara.equals(product_code)) {
					isInList = true;
					break;

				}
			}

			// A product already in the list only shows a toast. Its count is edited by tapping its
			// row instead.
			if (isInList == true) {
				if (helpToast != null) {
					helpToast.cancel();
				}
				helpToast = Toast.makeText(getActivity(),
						getString(R.string.product_is_already_in_list),
						Toast.LENGTH_LONG);
				helpToast.setGravity(Gravity.BOTTOM, 25, 100);
				helpToast.show();
			} else {

				// ShowAddTovarDialog parses this id with Long.valueOf, so the result must carry a
				// numeric id.
				ShowAddTovarDialog(product_code);
			}
		}
	}

	/**
	 * Opens the edit dialog for a product not yet in the list. Save adds it with current count 0
	 * to both the displayed list and the insert list.
	 */
	private void ShowAddTovarDialog(String product_code) {
		final Dialog dialog = new Dialog(getActivity(), R.style.cust_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.change_accounting_count);
		dialog.setCanceledOnTouchOutside(true);
		// -----------------------------------------------------------
		String nameWithTTH = "";

		final InventoryTovarData itd = new InventoryTovarData();
		DatabaseConnectorProduct dct = new DatabaseConnectorProduct();
		Cursor c = dct.getOneproduct(Long.valueOf(product_code));
		c.moveToFirst();

		// The four conditions cover each mix of empty and non-empty extra fields, and exactly one
		// of them matches. The name gets its first letter upper-cased, followed by ", field" for
		// each field that is not empty. For example, "milk" with tthone "1L" and an empty tthtwo
		// gives "Milk, 1L". An empty name makes charAt throw, and the catch then uses the name
		// unchanged.
		if (c.getString(
				c.getColumnIndexOrThrow("product_tthone")).equals("")
				&& c.getString(
						c.getColumnIndexOrThrow("product_tthtwo"))
						.equals("")) {

			try {
				nameWithTTH = Character.toUpperCase(c.getString(
						c.getColumnIndexOrThrow("product_name"))
						.charAt(0))
						+ c.getString(
								c.getColumnIndexOrThrow("product_name"))
								.substring(1);
			} catch (Exception e) {
				nameWithTTH = c.getString(c
						.getColumnIndexOrThrow("product_name"));
			}
		} else if (!c.getString(
				c.getColumnIndexOrThrow("product_tthone")).equals("")
				&& c.getString(
						c.getColumnIndexOrThrow("product_tthtwo"))
						.equals("")) {

			try {
				nameWithTTH = Character.toUpperCase(c.getString(
						c.getColumnIndexOrThrow("product_name"))
						.charAt(0))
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

		// This is a separate if, not part of the chain above. It still cannot overlap those cases,
		// because here tthone is empty and tthtwo is not.
		if (c.getString(
				c.getColumnIndexOrThrow("product_tthone")).equals("")
				&& !c
						.getString(
								c.getColumnIndexOrThrow("product_tthtwo"))
						.equals("")) {

			try {
				nameWithTTH = Character.toUpperCase(c.getString(
						c.getColumnIndexOrThrow("product_name"))
						.charAt(0))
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

		if (!c.getString(
				c.getColumnIndexOrThrow("product_tthone")).equals("")
				&& !c
						.getString(
								c.getColumnIndexOrThrow("product_tthtwo"))
						.equals("")) {

			try {
				nameWithTTH = Character.toUpperCase(c.getString(
						c.getColumnIndexOrThrow("product_name"))
						.charAt(0))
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

		// The id, barcode and raw name are kept for the row that Save creates. The display name
		// built above is used only in the dialog.
		itd.idTovara = c.getString(c
				.getColumnIndexOrThrow("_id"));
		itd.barcode = c.getString(c
				.getColumnIndexOrThrow("product_code"));
		itd.Name = c.getString(c
				.getColumnIndexOrThrow("product_name"));

		btnSaveChanges = (Button) dialog.findViewById(R.id.btnSaveChanges);
		btnSaveChanges.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The new row gets id -1 because it is not in the database yet. Its current count
				// is 0, its accounting count comes from the field, and its date is dt.
				InventoryTovarData itdata = new InventoryTovarData(-1,
						getActivity().getIntent().getStringExtra("inventory_id"),
						itd.idTovara, itd.barcode, 0, Double
								.parseDouble(etAccountingCountDialog.getText()
										.toString()), dt, itd.Name);
				// The row goes into the displayed list for totals and sorting, and into the insert
				// list so the save inserts it rather than updating it.
				inventoryTovarDataList.add(itdata);
				addedInventoryTovarList.add(itdata);
				sa.notifyDataSetChanged();

				recalculateTotalDevotion();
				dialog.dismiss();
			}
		});

		ibCancel = (ImageButton) dialog.findViewById(R.id.ibCancel);
		ibCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				dialog.dismiss();
			}
		});

		etNameDialog = (EditText) dialog.findViewById(R.id.etName);
		etNameDialog.setText(nameWithTTH);

		etCodeDialog = (EditText) dialog.findViewById(R.id.etCode);
		etCodeDialog
				.setText(c.getString(c
						.getColumnIndexOrThrow("product_code")));

		etUnitDialog = (EditText) dialog.findViewById(R.id.etUnit);
		etUnitDialog
				.setText(c.getString(c
						.getColumnIndexOrThrow("product_unit")));

		etCurrentCountDialog = (EditText) dialog
				.findViewById(R.id.etCurrentCount);
		etCurrentCountDialog.setText("0");

		etAccountingCountDialog = (EditText) dialog
				.findViewById(R.id.etAccountingCount);

		// Only products whose unit matches the kg resource accept decimal input. Other units keep
		// the layout's input type.
		if (c.getString(c
				.getColumnIndexOrThrow("product_unit")).equals(
				getString(R.string.kg))) {
			etAccountingCountDialog
					.setInputType(InputType.TYPE_CLASS_NUMBER
							| InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}

		// Starts at 0. The shared watcher added below keeps the field from ever staying empty.
		etAccountingCountDialog.setText("0");

		// show the keyboard and select the text when focus changes
		etAccountingCountDialog
				.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

					public void onFocusChange(View v, boolean hasFocus) {
						etAccountingCountDialog.post(new Runnable() {
							public void run() {
								InputMethodManager imm = (InputMethodManager) getActivity()
										.getSystemService(
												Context.INPUT_METHOD_SERVICE);
								imm.showSoftInput(etAccountingCountDialog,
										InputMethodManager.SHOW_IMPLICIT);
								etAccountingCountDialog.setSelection(0,
										etAccountingCountDialog.getText()
												.length());
							}
						});
					}
				});

		etAccountingCountDialog.addTextChangedListener(twetAccountingCountDialog);

		// -----------------------------------------------------------------------------------------------
		etDeviationDialog = (EditText) dialog.findViewById(R.id.etDeviation);
		// A new row starts with 0 in the current count and deviation fields. Save does not read
		// the deviation field.
		etDeviationDialog.setText("0");
		c.close();

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.show();
		dialog.getWindow().setAttributes(lp);

	}

	/**
	 * Clears every header's arrow and highlight, so each sort then marks only the headers it used.
	 */
	private void GoneAll() {
		sortNameImage.setVisibility(View.GONE);
		sortCurrentCountImage.setVisibility(View.GONE);
		sortAccountingCountImage.setVisibility(View.GONE);
		sortDeviationImage.setVisibility(View.GONE);

		rlName.setBackgroundColor(0x00000000);
		rlCurrentCount.setBackgroundColor(0x00000000);
		rlAccountingCount.setBackgroundColor(0x00000000);
		rlDeviation.setBackgroundColor(0x00000000);

	}

	/**
	 * Sums every row's deviation into the total label. For example, -1.0 and 2.5 give "1.5". With
	 * a null list, the label is left unchanged.
	 */
	private void recalculateTotalDevotion() {
		if (inventoryTovarDataList != null) {
			double total = 0.0;
			for (InventoryTovarData itd : inventoryTovarDataList) {
				total += itd.deviation;
			}

			// The sum is shown as Java's plain double text.
			tvTotalDevotion.setText(String.valueOf(total));
		}
	}

	/**
	 * Opens the edit dialog for the row at the given position. Save replaces its accounting count
	 * and recomputes the deviation from it.
	 */
	private void ShowInventoryTovarDialog(final int position) {
		final int pos = position;

		final Dialog dialog = new Dialog(getActivity(), R.style.cust_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.change_accounting_count);
		dialog.setCanceledOnTouchOutside(true);
		// -----------------------------------------------------------
		String nameWithTTH = "";

		DatabaseConnectorProduct dct = new DatabaseConnectorProduct();
		// The row's product id picks the product row that supplies the name, fields, barcode and
		// unit shown in the dialog.
		Cursor c = dct.getOneproduct(Long
				.valueOf(inventoryTovarDataList.get(position).idTovara));
		c.moveToFirst();

		if (c.getString(
				c.getColumnIndexOrThrow("product_tthone")).equals("")
				&& c.getString(
						c.getColumnIndexOrThrow("product_tthtwo"))
						.equals("")) {

			try {
				nameWithTTH = Character.toUpperCase(c.getString(
						c.getColumnIndexOrThrow("product_name"))
						.charAt(0))
						+ c.getString(
								c.getColumnIndexOrThrow("product_name"))
								.substring(1);
			} catch (Exception e) {
				nameWithTTH = c.getString(c
						.getColumnIndexOrThrow("product_name"));
			}
		} else if (!c.getString(
				c.getColumnIndexOrThrow("product_tthone")).equals("")
				&& c.getString(
						c.getColumnIndexOrThrow("product_tthtwo"))
						.equals("")) {

			try {
				nameWithTTH = Character.toUpperCase(c.getString(
						c.getColumnIndexOrThrow("product_name"))
						.charAt(0))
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

		if (c.getString(
				c.getColumnIndexOrThrow("product_tthone")).equals("")
				&& !c
						.getString(
								c.getColumnIndexOrThrow("product_tthtwo"))
						.equals("")) {

			try {
				nameWithTTH = Character.toUpperCase(c.getString(
						c.getColumnIndexOrThrow("product_name"))
						.charAt(0))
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

		if (!c.getString(
				c.getColumnIndexOrThrow("product_tthone")).equals("")
				&& !c
						.getString(
								c.getColumnIndexOrThrow("product_tthtwo"))
						.equals("")) {

			try {
				nameWithTTH = Character.toUpperCase(c.getString(
						c.getColumnIndexOrThrow("product_name"))
						.charAt(0))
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

		String barcode = c.getString(c
				.getColumnIndexOrThrow("product_code"));

		btnSaveChanges = (Button) dialog.findViewById(R.id.btnSaveChanges);
		btnSaveChanges.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The field text is parsed as a double. The watcher keeps the field from being
				// empty.
				inventoryTovarDataList.get(pos).accountingCount = Double
						.parseDouble(etAccountingCountDialog.getText()
								.toString());
				// Deviation is accounting minus current. For example, current 10 and accounting 7
				// give -3.0.
				inventoryTovarDataList.get(pos).deviation = inventoryTovarDataList
						.get(pos).accountingCount
						- inventoryTovarDataList.get(pos).currentCount;
				sa.notifyDataSetChanged();
				recalculateTotalDevotion();
				dialog.dismiss();
			}
		});

		ibCancel = (ImageButton) dialog.findViewById(R.id.ibCancel);
		ibCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				dialog.dismiss();
			}
		});

		etNameDialog = (EditText) dialog.findViewById(R.id.etName);
		etNameDialog.setText(nameWithTTH);

		etCodeDialog = (EditText) dialog.findViewById(R.id.etCode);
		etCodeDialog.setText(barcode);

		etUnitDialog = (EditText) dialog.findViewById(R.id.etUnit);
		etUnitDialog
				.setText(c.getString(c
						.getColumnIndexOrThrow("product_unit")));

		etCurrentCountDialog = (EditText) dialog
				.findViewById(R.id.etCurrentCount);
		// Current count is shown but never read back, so only the accounting count can change
		// here.
		etCurrentCountDialog
				.setText(String
						.valueOf(inventoryTovarDataList.get(position).currentCount));

		etAccountingCountDialog = (EditText) dialog
				.findViewById(R.id.etAccountingCount);
		// Decimal input is enabled only for this literal unit value, compared with the unit column
		// of the product.
		if (c.getString(
				c.getColumnIndexOrThrow("product_unit")).equals(
				"кг")) {
			etAccountingCountDialog
					.setInputType(InputType.TYPE_CLASS_NUMBER
							| InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}

		// Shows the row's current accounting count so the user edits from it.
		etAccountingCountDialog
				.setText(String
						.valueOf(inventoryTovarDataList.get(position).accountingCount));

		etAccountingCountDialog
				.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

					public void onFocusChange(View v, boolean hasFocus) {
						etAccountingCountDialog.post(new Runnable() {
							public void run() {
								InputMethodManager imm = (InputMethodManager) getActivity()
										.getSystemService(
												Context.INPUT_METHOD_SERVICE);
								imm.showSoftInput(etAccountingCountDialog,
										InputMethodManager.SHOW_IMPLICIT);
								etAccountingCountDialog.setSelection(0,
										etAccountingCountDialog.getText()
												.length());
							}
						});
					}
				});

		etAccountingCountDialog.addTextChangedListener(twetAccountingCountDialog);

		etDeviationDialog = (EditText) dialog.findViewById(R.id.etDeviation);
		etDeviationDialog
				.setText(String
						.valueOf(inventoryTovarDataList.get(position).deviation));
		c.close();

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.show();
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * Shared by both dialogs. It always acts on etAccountingCountDialog, which is the field of the
	 * dialog opened last.
	 */
	TextWatcher twetAccountingCountDialog = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void afterTextChanged(Editable s) {
			// an emptied field is reset to "0"
			if (etAccountingCountDialog.getText().toString().equals("")) {
				// The watcher is removed while it writes "0", so that setText does not call
				// afterTextChanged again.
				etAccountingCountDialog
						.removeTextChangedListener(twetAccountingCountDialog);
				etAccountingCountDialog.setText("0");

				etAccountingCountDialog
						.addTextChangedListener(twetAccountingCountDialog);

				// Selecting the "0" lets the next keystroke replace it.
				etAccountingCountDialog.selectAll();
			}

		}
	};

	// ---------------------------Call
	// onTouch---------------------------------------------------------------------------
	public boolean onTouch(View v, MotionEvent event) {
		// The view id tells which header was touched. A touch on any other view is still consumed
		// through the final return.
		switch (v.getId()) {
		case R.id.rlName:
			if (lv != null) {
				int action = event.getActionMasked();
				switch (action) {
				case (MotionEvent.ACTION_DOWN):
					// The name header sorts descending when the flag is false, by reversing the
					// comparator. The count and deviation headers sort ascending in the same
					// state.
					if (sort1lvlState == false) {
						Collections.sort(inventoryTovarDataList,
								Collections.reverseOrder(new InventoryLogTovarNameComparator()));
						refreshListView();
						sort1lvlState = true;
						GoneAll();
						rlName.setBackgroundColor(0xffaeaeae);
						sortNameImage.setVisibility(View.VISIBLE);
						sortNameImage.setImageResource(R.drawable.sortdown);

					} else {
						Collections.sort(inventoryTovarDataList, new InventoryLogTovarNameComparator());
						refreshListView();
						sort1lvlState = false;
						GoneAll();
						rlName.setBackgroundColor(0xffaeaeae);
						sortNameImage.setVisibility(View.VISIBLE);
						sortNameImage.setImageResource(R.drawable.sortup);
					}

					// -----------------------SECOND
					// LVL----------------------------

					if (currentPressedHeaderId == -1) {
						// This header becomes the held one only when none was held before, so a
						// two-column sort always puts the first held header's column first.
						currentPressedHeaderId = ID_NAME_HEADER;

					} else {

						// For example, holding Current Count and then pressing Name gives a chain
						// of current count, then name. Rows with equal counts are ordered by name,
						// and the whole order is reversed when sort2lvlState is false.
						ComparatorChain chain;
						switch (currentPressedHeaderId) {
						case ID_CURRENT_COUNT_HEADER:
							chain = new ComparatorChain();
							chain.addComparator(new InventoryLogTovarCurrentCountComparator());
							chain.addComparator(new InventoryLogTovarNameComparator());
							// The reverse order applies to the whole chain, so both columns are
							// reversed together.
							if (sort2lvlState == false) {
								Collections.sort(inventoryTovarDataList,
										Collections.reverseOrder(chain));
								refreshListView();
								sort2lvlState = true;
								GoneAll();
								rlCurrentCount.setBackgroundColor(0xffaeaeae);
								rlName.setBackgroundColor(0xffaeaeae);
							} else {
								Collections.sort(inventoryTovarDataList, chain);
								refreshListView();
								sort2lvlState = false;
								GoneAll();
								rlCurrentCount.setBackgroundColor(0xffaeaeae);
								rlName.setBackgroundColor(0xffaeaeae);
							}
							break;
						case ID_ACCOUNTING_COUNT_HEADER:
							chain = new ComparatorChain();
							chain.addComparator(new InventoryLogTovarAccountingCountComparator());
							chain.addComparator(new InventoryLogTovarNameComparator());
							if (sort2lvlState == false) {
								Collections.sort(inventoryTovarDataList,
										Collections.reverseOrder(chain));
								refreshListView();
								sort2lvlState = true;
								GoneAll();
								rlAccountingCount.setBackgroundColor(0xffaeaeae);
								rlName.setBackgroundColor(0xffaeaeae);
							} else {
								Collections.sort(inventoryTovarDataList, chain);
								refreshListView();
								sort2lvlState = false;
								GoneAll();
								rlAccountingCount.setBackgroundColor(0xffaeaeae);
								rlName.setBackgroundColor(0xffaeaeae);
							}

							break;
						case ID_DEVIATION_HEADER:
							chain = new ComparatorChain();
							chain.addComparator(new InventoryLogTovarDeviationComparator());
							chain.addComparator(new InventoryLogTovarNameComparator());
							if (sort2lvlState == false) {
								Collections.sort(inventoryTovarDataList,
										Collections.reverseOrder(chain));
								refreshListView();
								sort2lvlState = true;
								GoneAll();
								rlDeviation.setBackgroundColor(0xffaeaeae);
								rlName.setBackgroundColor(0xffaeaeae);
							} else {
								Collections.sort(inventoryTovarDataList, chain);
								refreshListView();
								sort2lvlState = false;
								GoneAll();
								rlDeviation.setBackgroundColor(0xffaeaeae);
								rlName.setBackgroundColor(0xffaeaeae);
							}

							break;
						default:
							break;
						}
					}

					break;
				case (MotionEvent.ACTION_MOVE):
					break;
				// Lifting any header clears the held id, even if a second finger is still down on
				// another header.
				case (MotionEvent.ACTION_UP):
					currentPressedHeaderId = -1;
					break;
				case (MotionEvent.ACTION_CANCEL):
					break;
				}

			}
			break;
		case R.id.rlCurrentCount:
			if (lv != null) {
				int action = event.getActionMasked();
				switch (action) {
				case (MotionEvent.ACTION_DOWN):
					// Unlike the name header, a false flag here sorts ascending, with the lowest
					// current count first.
					if (sort1lvlState == false) {
						Collections.sort(inventoryTovarDataList, new InventoryLogTovarCurrentCountComparator());
						refreshListView();
						sort1lvlState = true;
						GoneAll();
						rlCurrentCount.setBackgroundColor(0xffaeaeae);
						sortCurrentCountImage.setVisibility(View.VISIBLE);
						sortCurrentCountImage
								.setImageResource(R.drawable.sortdown);
					} else {
						Collections.sort(inventoryTovarDataList,
								Collections.reverseOrder(new InventoryLogTovarCurrentCountComparator()));
						refreshListView();
						sort1lvlState = false;
						GoneAll();
						rlCurrentCount.setBackgroundColor(0xffaeaeae);
						sortCurrentCountImage.setVisibility(View.VISIBLE);
						sortCurrentCountImage.setImageResource(R.drawable.sortup);
					}

					// -----------------------SECOND
					// LVL----------------------------

					if (currentPressedHeaderId == -1) {
						// Recorded so that a second header pressed while this one is held will
						// sort with current count first.
						currentPressedHeaderId = ID_CURRENT_COUNT_HEADER;

					} else {

						// Each case puts the held header's comparator first and this header's
						// comparator second as the tie-break.
						ComparatorChain chain;
						switch (currentPressedHeaderId) {
						case ID_NAME_HEADER:
							chain = new ComparatorChain();
							chain.addComparator(new InventoryLogTovarNameComparator());
							chain.addComparator(new InventoryLogTovarCurrentCountComparator());
							if (sort2lvlState == false) {
								Collections.sort(inventoryTovarDataList,
										Collections.reverseOrder(chain));
								refreshListView();
								sort2lvlState = true;
								GoneAll();
								rlName.setBackgroundColor(0xffaeaeae);
								rlCurrentCount.setBackgroundColor(0xffaeaeae);
							} else {
								Collections.sort(inventoryTovarDataList, chain);
								refreshListView();
								sort2lvlState = false;
								GoneAll();
								rlName.setBackgroundColor(0xffaeaeae);
								rlCurrentCount.setBackgroundColor(0xffaeaeae);
							}
							break;
						case ID_ACCOUNTING_COUNT_HEADER:
							chain = new ComparatorChain();
							chain.addComparator(new InventoryLogTovarAccountingCountComparator());
							chain.addComparator(new InventoryLogTovarCurrentCountComparator());
							if (sort2lvlState == false) {
								Collections.sort(inventoryTovarDataList,
										Collections.reverseOrder(chain));
								refreshListView();
								sort2lvlState = true;
								GoneAll();
								rlAccountingCount.setBackgroundColor(0xffaeaeae);
								rlCurrentCount.setBackgroundColor(0xffaeaeae);
							} else {
								Collections.sort(inventoryTovarDataList, chain);
								refreshListView();
								sort2lvlState = false;
								GoneAll();
								rlAccountingCount.setBackgroundColor(0xffaeaeae);
								rlCurrentCount.setBackgroundColor(0xffaeaeae);
							}

							break;
						case ID_DEVIATION_HEADER:
							chain = new ComparatorChain();
							chain.addComparator(new InventoryLogTovarDeviationComparator());
							chain.addComparator(new InventoryLogTovarCurrentCountComparator());
							if (sort2lvlState == false) {
								Collections.sort(inventoryTovarDataList,
										Collections.reverseOrder(chain));
								refreshListView();
								sort2lvlState = true;
								GoneAll();
								rlDeviation.setBackgroundColor(0xffaeaeae);
								rlCurrentCount.setBackgroundColor(0xffaeaeae);
							} else {
								Collections.sort(inventoryTovarDataList, chain);
								refreshListView();
								sort2lvlState = false;
								GoneAll();
								rlDeviation.setBackgroundColor(0xffaeaeae);
								rlCurrentCount.setBackgroundColor(0xffaeaeae);
							}

							break;
						default:
							break;
						}
					}

					break;
				case (MotionEvent.ACTION_MOVE):
					break;
				case (MotionEvent.ACTION_UP):
					currentPressedHeaderId = -1;
					break;
				case (MotionEvent.ACTION_CANCEL):
					break;
				}

			}
			break;
		case R.id.rlAccountingCount:
			if (lv != null) {
				int action = event.getActionMasked();
				switch (action) {
				case (MotionEvent.ACTION_DOWN):
					if (sort1lvlState == false) {
						Collections.sort(inventoryTovarDataList,
								new InventoryLogTovarAccountingCountComparator());
						refreshListView();
						sort1lvlState = true;
						GoneAll();
						rlAccountingCount.setBackgroundColor(0xffaeaeae);
						sortAccountingCountImage.setVisibility(View.VISIBLE);
						sortAccountingCountImage
								.setImageResource(R.drawable.sortdown);
					} else {
						Collections.sort(inventoryTovarDataList,
								Collections.reverseOrder(new InventoryLogTovarAccountingCountComparator()));
						refreshListView();
						sort1lvlState = false;
						GoneAll();
						rlAccountingCount.setBackgroundColor(0xffaeaeae);
						sortAccountingCountImage.setVisibility(View.VISIBLE);
						sortAccountingCountImage
								.setImageResource(R.drawable.sortup);
					}

					// -----------------------SECOND
					// LVL----------------------------

					if (currentPressedHeaderId == -1) {
						currentPressedHeaderId = ID_ACCOUNTING_COUNT_HEADER;

					} else {

						ComparatorChain chain;
						switch (currentPressedHeaderId) {
						case ID_NAME_HEADER:
							chain = new ComparatorChain();
							chain.addComparator(new InventoryLogTovarNameComparator());
							chain.addComparator(new InventoryLogTovarAccountingCountComparator());
							if (sort2lvlState == false) {
								Collections.sort(inventoryTovarDataList,
										Collections.reverseOrder(chain));
								refreshListView();
								sort2lvlState = true;
								GoneAll();
								rlAccountingCount
										.setBackgroundColor(0xffaeaeae);
								rlName.setBackgroundColor(0xffaeaeae);
							} else {
								Collections.sort(inventoryTovarDataList, chain);
								refreshListView();
								sort2lvlState = false;
								GoneAll();
								rlAccountingCount
										.setBackgroundColor(0xffaeaeae);
								rlName.setBackgroundColor(0xffaeaeae);
							}
							break;
						case ID_CURRENT_COUNT_HEADER:
							chain = new ComparatorChain();
							chain.addComparator(new InventoryLogTovarCurrentCountComparator());
							chain.addComparator(new InventoryLogTovarAccountingCountComparator());
							if (sort2lvlState == false) {
								Collections.sort(inventoryTovarDataList,
										Collections.reverseOrder(chain));
								refreshListView();
								sort2lvlState = true;
								GoneAll();
								rlAccountingCount
										.setBackgroundColor(0xffaeaeae);
								rlCurrentCount.setBackgroundColor(0xffaeaeae);
							} else {
								Collections.sort(inventoryTovarDataList, chain);
								refreshListView();
								sort2lvlState = false;
								GoneAll();
								rlAccountingCount
										.setBackgroundColor(0xffaeaeae);
								rlCurrentCount.setBackgroundColor(0xffaeaeae);
							}

							break;
						case ID_DEVIATION_HEADER:
							chain = new ComparatorChain();
							chain.addComparator(new InventoryLogTovarDeviationComparator());
							chain.addComparator(new InventoryLogTovarAccountingCountComparator());
							if (sort2lvlState == false) {
								Collections.sort(inventoryTovarDataList,
										Collections.reverseOrder(chain));
								refreshListView();
								sort2lvlState = true;
								GoneAll();
								rlAccountingCount
										.setBackgroundColor(0xffaeaeae);
								rlDeviation.setBackgroundColor(0xffaeaeae);
							} else {
								Collections.sort(inventoryTovarDataList, chain);
								refreshListView();
								sort2lvlState = false;
								GoneAll();
								rlAccountingCount
										.setBackgroundColor(0xffaeaeae);
								rlDeviation.setBackgroundColor(0xffaeaeae);
							}

							break;
						default:
							break;
						}
					}

					break;
				case (MotionEvent.ACTION_MOVE):
					break;
				case (MotionEvent.ACTION_UP):
					currentPressedHeaderId = -1;
					break;
				case (MotionEvent.ACTION_CANCEL):
					break;
				}

			}
			break;
		case R.id.rlDeviation:
			if (lv != null) {
				int action = event.getActionMasked();
				switch (action) {
				case (MotionEvent.ACTION_DOWN):
					if (sort1lvlState == false) {
						Collections.sort(inventoryTovarDataList,
								new InventoryLogTovarDeviationComparator());
						refreshListView();
						sort1lvlState = true;
						GoneAll();
						rlDeviation.setBackgroundColor(0xffaeaeae);
						sortDeviationImage.setVisibility(View.VISIBLE);
						sortDeviationImage.setImageResource(R.drawable.sortdown);
					} else {
						Collections.sort(inventoryTovarDataList,
								Collections.reverseOrder(new InventoryLogTovarDeviationComparator()));
						refreshListView();
						sort1lvlState = false;
						GoneAll();
						rlDeviation.setBackgroundColor(0xffaeaeae);
						sortDeviationImage.setVisibility(View.VISIBLE);
						sortDeviationImage.setImageResource(R.drawable.sortup);
					}

					// -----------------------SECOND
					// LVL----------------------------

					if (currentPressedHeaderId == -1) {
						currentPressedHeaderId = ID_DEVIATION_HEADER;

					} else {

						ComparatorChain chain;
						switch (currentPressedHeaderId) {
						case ID_NAME_HEADER:
							chain = new ComparatorChain();
							chain.addComparator(new InventoryLogTovarNameComparator());
							chain.addComparator(new InventoryLogTovarDeviationComparator());
							if (sort2lvlState == false) {
								Collections.sort(inventoryTovarDataList,
										Collections.reverseOrder(chain));
								refreshListView();
								sort2lvlState = true;
								GoneAll();
								rlDeviation.setBackgroundColor(0xffaeaeae);
								rlName.setBackgroundColor(0xffaeaeae);
							} else {
								Collections.sort(inventoryTovarDataList, chain);
								refreshListView();
								sort2lvlState = false;
								GoneAll();
								rlDeviation.setBackgroundColor(0xffaeaeae);
								rlName.setBackgroundColor(0xffaeaeae);
							}
							break;
						case ID_CURRENT_COUNT_HEADER:
							chain = new ComparatorChain();
							chain.addComparator(new InventoryLogTovarCurrentCountComparator());
							chain.addComparator(new InventoryLogTovarDeviationComparator());
							if (sort2lvlState == false) {
								Collections.sort(inventoryTovarDataList,
										Collections.reverseOrder(chain));
								refreshListView();
								sort2lvlState = true;
								GoneAll();
								rlDeviation.setBackgroundColor(0xffaeaeae);
								rlCurrentCount.setBackgroundColor(0xffaeaeae);
							} else {
								Collections.sort(inventoryTovarDataList, chain);
								refreshListView();
								sort2lvlState = false;
								GoneAll();
								rlDeviation.setBackgroundColor(0xffaeaeae);
								rlCurrentCount.setBackgroundColor(0xffaeaeae);
							}

							break;
						case ID_ACCOUNTING_COUNT_HEADER:
							chain = new ComparatorChain();
							chain.addComparator(new InventoryLogTovarAccountingCountComparator());
							chain.addComparator(new InventoryLogTovarDeviationComparator());
							if (sort2lvlState == false) {
								Collections.sort(inventoryTovarDataList,
										Collections.reverseOrder(chain));
								refreshListView();
								sort2lvlState = true;
								GoneAll();
								rlAccountingCount
										.setBackgroundColor(0xffaeaeae);
								rlDeviation.setBackgroundColor(0xffaeaeae);
							} else {
								Collections.sort(inventoryTovarDataList, chain);
								refreshListView();
								sort2lvlState = false;
								GoneAll();
								rlAccountingCount
										.setBackgroundColor(0xffaeaeae);
								rlDeviation.setBackgroundColor(0xffaeaeae);
							}

							break;

						default:
							break;
						}
					}

					break;
				case (MotionEvent.ACTION_MOVE):
					break;

				case (MotionEvent.ACTION_UP):
					currentPressedHeaderId = -1;
					break;
				case (MotionEvent.ACTION_CANCEL):
					break;
				}

			}
			break;

		}
		// Always true, so every touch on these headers is consumed.
		return true;
	}

	/**
	 * A new adapter replaces the old one, so the list redraws in the new order.
	 */
	private void refreshListView() {
		sa = new InventoryLogSingleTovarAdapter(getActivity(),
				inventoryTovarDataList);
		lv.setAdapter(sa);
	}

	/**
	 * Compares names case-insensitively after lower-casing them in the default locale. A null name
	 * throws.
	 */
	public class InventoryLogTovarNameComparator implements
			Comparator<InventoryTovarData> {

		public int compare(InventoryTovarData left, InventoryTovarData right) {
			// Both names are lowered before the ordinary string compare. For example, "apple"
			// comes before "Banana".
			return left.Name.toLowerCase().compareTo(
					right.Name.toLowerCase());
		}
	}

	/**
	 * Orders rows by current count using Double.compareTo.
	 */
	public class InventoryLogTovarCurrentCountComparator implements
			Comparator<InventoryTovarData> {
		public int compare(InventoryTovarData left, InventoryTovarData right) {
			// Double.compareTo puts NaN after every number and -0.0 before 0.0, so the comparator
			// stays consistent for sorting.
			return Double.valueOf(left.currentCount).compareTo(
					right.currentCount);
		}
	}

	public class InventoryLogTovarAccountingCountComparator implements
			Comparator<InventoryTovarData> {
		public int compare(InventoryTovarData left, InventoryTovarData right) {
			return Double.valueOf(left.accountingCount).compareTo(
					right.accountingCount);
		}
	}

	public class InventoryLogTovarDeviationComparator implements
			Comparator<InventoryTovarData> {
		/**
		 * Orders by deviation, so the largest shortages come first in ascending order.
		 */
		public int compare(InventoryTovarData left, InventoryTovarData right) {
			return Double.valueOf(left.deviation).compareTo(right.deviation);
		}
	}

}
