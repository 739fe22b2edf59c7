/*
 * Drives the main menu screen of a point-of-sale app. It wires the nine mode buttons, the settings
 * quick-action menu, a shift-unlock dialog and a demo countdown, and fills today's sales tiles
 * from the local database each time Sync runs. All network work runs in one AsyncTaskLoader with
 * id 0, and the mutable TAG field picks its step: the UI thread writes TAG before restartLoading,
 * and the loader thread reads it in loadInBackground. onLoadFinished and the runnable posted by
 * hideDialog move TAG through a fixed exchange chain: "1C_CON" fetches organizations and
 * cashboxes, the pickers lead to "SET", then "1C" settles the warehouse and "SYNC_STORE" runs the
 * full exchange in Sync1C. Background steps reach the UI only through the Handler fields and the
 * SyncDialog text, and they share results through fields such as selectedStore, haveMain, stopSync
 * and the reply lists; a separate "CHECK" step looks for a newer build on first run, and "UPDATE"
 * downloads and installs it.
 */
package com.norriria.mobilecommerce.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.mobilecommerce.AdminPanelActivity;
import com.norriria.mobilecommerce.BT.BThelper;
import com.norriria.mobilecommerce.CallByPhoneActivity;
import com.norriria.mobilecommerce.CashActivity;
import com.norriria.mobilecommerce.CheckBackActivity;
import com.norriria.mobilecommerce.CreateCheckActivity;
import com.norriria.mobilecommerce.CreateCheckExchangeActivity;
import com.norriria.mobilecommerce.EndDayActivity;
import com.norriria.mobilecommerce.ListDirActivity;
import com.norriria.mobilecommerce.OstatokActivity;
import com.norriria.mobilecommerce.PrihodActivity;
import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.ReportsActivity;
import com.norriria.mobilecommerce.SettingsActivity;
import com.norriria.mobilecommerce.data.CheckLogData;
import com.norriria.mobilecommerce.data.CheckTovarData;
import com.norriria.mobilecommerce.db.DBHelper;
import com.norriria.mobilecommerce.db.DatabaseConnectorCashbox;
import com.norriria.mobilecommerce.db.DatabaseConnectorCashier;
import com.norriria.mobilecommerce.db.DatabaseConnectorCheckLog;
import com.norriria.mobilecommerce.db.DatabaseConnectorCheckTovar;
import com.norriria.mobilecommerce.db.DatabaseConnectorContra;
import com.norriria.mobilecommerce.db.DatabaseConnectorFeature;
import com.norriria.mobilecommerce.db.DatabaseConnectorInventoryLog;
import com.norriria.mobilecommerce.db.DatabaseConnectorInventoryTovar;
import com.norriria.mobilecommerce.db.DatabaseConnectorPrices;
import com.norriria.mobilecommerce.db.DatabaseConnectorPrihod;
import com.norriria.mobilecommerce.db.DatabaseConnectorPrihodTovar;
import com.norriria.mobilecommerce.db.DatabaseConnectorProduct;
import com.norriria.mobilecommerce.db.DatabaseConnectorSerialNumber;
import com.norriria.mobilecommerce.db.DatabaseConnectorSklad;
import com.norriria.mobilecommerce.db.DatabaseConnectorUserData;
import com.norriria.mobilecommerce.helper.ActionItem;
import com.norriria.mobilecommerce.helper.AlertDialogManager;
import com.norriria.mobilecommerce.helper.ConnectionDetector;
import com.norriria.mobilecommerce.helper.GetNames;
import com.norriria.mobilecommerce.helper.QuickAction;
import com.norriria.mobilecommerce.helper.SearchDialog;
import com.norriria.mobilecommerce.helper.UserHelper;
import com.norriria.mobilecommerce.helper.Utils;
import com.norriria.mobilecommerce.ksoap.fsSoap;
import com.norriria.mobilecommerce.ksoap1C.AppCashier;
import com.norriria.mobilecommerce.ksoap1C.AppKontragent;
import com.norriria.mobilecommerce.ksoap1C.CashDocuments;
import com.norriria.mobilecommerce.ksoap1C.CashFlag;
import com.norriria.mobilecommerce.ksoap1C.Cashier;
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
import com.norriria.mobilecommerce.ksoap1C.ListCashiers;
import com.norriria.mobilecommerce.ksoap1C.ListGoods;
import com.norriria.mobilecommerce.ksoap1C.ListIncoming;
import com.norriria.mobilecommerce.ksoap1C.ListIncomingFlag;
import com.norriria.mobilecommerce.ksoap1C.ListInventoryFlag;
import com.norriria.mobilecommerce.ksoap1C.ListKontragents;
import com.norriria.mobilecommerce.ksoap1C.ListOfCash;
import com.norriria.mobilecommerce.ksoap1C.ListOfCashiers;
import com.norriria.mobilecommerce.ksoap1C.ListOfCharacteristics;
import com.norriria.mobilecommerce.ksoap1C.ListOfConstants;
import com.norriria.mobilecommerce.ksoap1C.ListOfKontragents;
import com.norriria.mobilecommerce.ksoap1C.ListOfPutGoods;
import com.norriria.mobilecommerce.ksoap1C.ListOfPutIncomingDocuments;
import com.norriria.mobilecommerce.ksoap1C.ListOfPutIncomingGoods;
import com.norriria.mobilecommerce.ksoap1C.ListOfPutInventoryDocuments;
import com.norriria.mobilecommerce.ksoap1C.ListOfPutInventoryGoods;
import com.norriria.mobilecommerce.ksoap1C.ListOfPutStores;
import com.norriria.mobilecommerce.ksoap1C.ListOfSelling;
import com.norriria.mobilecommerce.ksoap1C.ListOfSellingGoods;
import com.norriria.mobilecommerce.ksoap1C.ListOfSerials;
import com.norriria.mobilecommerce.ksoap1C.ListRemains;
import com.norriria.mobilecommerce.ksoap1C.ListSellingFlag;
import com.norriria.mobilecommerce.ksoap1C.ListStores;
import com.norriria.mobilecommerce.ksoap1C.PutGoods;
import com.norriria.mobilecommerce.ksoap1C.PutIncomingDocuments;
import com.norriria.mobilecommerce.ksoap1C.PutIncomingGoods;
import com.norriria.mobilecommerce.ksoap1C.PutInventoryDocuments;
import com.norriria.mobilecommerce.ksoap1C.PutInventoryGoods;
import com.norriria.mobilecommerce.ksoap1C.PutStores;
import com.norriria.mobilecommerce.ksoap1C.Remain;
import com.norriria.mobilecommerce.ksoap1C.RowCashOrg;
import com.norriria.mobilecommerce.ksoap1C.SellingDocumets;
import com.norriria.mobilecommerce.ksoap1C.SellingFlag;
import com.norriria.mobilecommerce.ksoap1C.SellingGoods;
import com.norriria.mobilecommerce.ksoap1C.Serial;
import com.norriria.mobilecommerce.ksoap1C.Stores;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Every load uses loader id 0, so restartLoader always replaces the running step. TAG holds the
 * step name ("CHECK", "1C_CON", "SET", "1C", "SYNC_STORE", "UPDATE", or "" when idle) and also
 * serves as the Log tag. loadInBackground reads it on the loader thread, so changing TAG before
 * that thread reaches its if-chain changes which step runs.
 */
public class MCFragment extends Fragment implements LoaderManager.LoaderCallbacks<Void> {
	// QR-Barcode...
	private static final int REQUEST_BARCODE = 0;
	//
	private String TAG = "Test";
	/**
	 * Last error text to show. Background steps assign it and then send updateUI, which reads the
	 * field only when its thread handles the message, so the toast shows whatever the field holds
	 * at that moment, not at the moment the message was sent.
	 */
	private String exeption = "";
	/**
	 * Bound to the thread that constructs the fragment. hideDialog and the "SET" branch of
	 * onLoadFinished post through it, so their fragment transactions and the next restartLoading
	 * run after onLoadFinished has returned.
	 */
	private final Handler mHandler = new Handler();
	//
	Button buttonDictionary, buttonBack, buttonCreateCheck, buttonOb, buttonPrihod, buttonLog, buttonEnd, buttonLEFT, buttonCash = null;
	//
	SearchDialog sd = null;
	/**
	 * Each reply list below is replaced with a new empty list at the start of the step that fills
	 * it, and is filled on the loader thread. When the web-service call throws, the list keeps
	 * what it had gathered (normally nothing), and the database loop that follows simply has less
	 * to do.
	 */
	ArrayList<Constant> constantList = null;
	ArrayList<Stores> skladList = null;
	ArrayList<Goods> goodsList = null;
	ArrayList<Serial> serialsList = null;
	ArrayList<Kontragent> kontragentsList = null;
	ArrayList<Cashier> cashiersList = null;
	ArrayList<Incoming> incomingList = null;
	ArrayList<AppKontragent> putKontragentsList = null;
	ArrayList<PutGoods> putGoodsList = null;
	ArrayList<PutStores> putStoresList = null;
	ArrayList<IncomingFlag> putIncomingFlag = null;
	ArrayList<InventoryFlag> putInventoryFlag = null;
	ArrayList<SellingFlag> putSellingFlag = null;
	ArrayList<CashFlag> putCashList = null;
	ArrayList<Characteristic> featuresList = null;
	ArrayList<Remain> remainsList = null;
	/**
	 * Set by showDialog. The "1C_CON", "1C" and "SYNC_STORE" loader steps call ChangeText on it
	 * from the loader thread; this works because restartLoading calls showDialog for exactly those
	 * three tags before restarting the loader.
	 */
	SyncDialog dicDialog = null;
	// Переменные для отчета
	int countCheck = 0;
	/**
	 * Report counters, reset to zero at the top of each Sync call and rebuilt from today's rows.
	 * The quantity counters are ints, so fractional item counts are truncated as they are added
	 * (see Sync).
	 */
	int countTovar = 0;
	double profit = 0;
	double profitDop = 0;
	double onCash = 0;
	double onCard = 0;
	int vozvratTovar = 0;
	int vozvratTovarCount = 0;
	double vozvratOnSum = 0;
	//
	ArrayList<CheckLogData> checkList = null;
	ArrayList<CheckTovarData> tovarList = null;
	/**
	 * Written by Sync from the SHIFT_open and SHIFT_date preferences and read by enableAllBTN,
	 * which leaves the four shift buttons disabled while this is false.
	 */
	boolean shiftOpen = true;
	/**
	 * Set by the "1C" loader step. It is true when the database already has a main warehouse;
	 * selectedStore was then read from that row, and onLoadFinished skips the warehouse picker.
	 */
	boolean haveMain = false;
	// Диалог разблокировки смены
	Button btnAdd = null;
	/**
	 * btnAdd and etCode are looked up again each time the unlock dialog is built from the settings
	 * menu; pbL and ibDownload come from the activity layout in onActivityCreated.
	 */
	EditText etCode = null;
	ProgressBar pbL = null;
	ImageButton ibDownload = null;
	EditText etOst = null;
	Button btnShow = null;
	/**
	 * versionName of the installed package, filled in onActivityCreated. It stays empty if the
	 * package lookup fails, and it is the value the "CHECK" step sends to GetUpdate.
	 */
	String CurrentVersion = "";
	/**
	 * Empty until a "CHECK" reply other than "NONE" arrives. onLoadFinished shows the download
	 * button when it is non-empty, and the "UPDATE" step downloads from it.
	 */
	String NewVersionURL = "";
	/**
	 * Result text built by the "SET" step, one line for the cashbox and one for the organization,
	 * and shown by the setUI handler.
	 */
	String resultSetConst = "";
	/**
	 * Warehouse the full exchange works on, taken from the database main warehouse or from the
	 * picker before "SYNC_STORE" starts. Sync1C and most Sync* methods read its uid without a null
	 * check, so it has to be set before that step runs.
	 */
	Stores selectedStore = null;
	/**
	 * Both start as empty Constant objects, so the single-list branches in onLoadFinished can
	 * blank the uid1C of the kind that had no entries; "SET" then sends that empty value.
	 */
	Constant selectedOrganization = new Constant();
	Constant selectedCash = new Constant();
	/**
	 * Guards the once-per-instance work at the end of onActivityCreated. setRetainInstance keeps
	 * this object when the activity is recreated, so the update check and the printer setup do not
	 * run again on rotation.
	 */
	boolean mFirstRun = true;
	/**
	 * Set when fetching constants fails. onLoadFinished then opens no picker, and hideDialog does
	 * not move on to the warehouse step.
	 */
	boolean stopSync = false;
	// Таймер демоверсии
	private Timer timer = new Timer();
	/**
	 * Remembers that an update was found, so onResume can show the download button again after the
	 * view was rebuilt.
	 */
	boolean isVisibleBtnDownload = false;

	// Toast (подсказки при долгом нажатии на кнопки главного меню)
	private Toast helpToast = null;

	// Общие хендлеры
	private Handler setUITimer = new Handler() {
		// Runs on the handler's thread for each tick of firstTask and redraws the countdown from
		// the stored time left. For 3,725,000 ms the arithmetic gives 3725 s % 60 = 5 seconds, 62
		// min % 60 = 2 minutes and 1 hour, shown as "DEMO: 1:2:5" without zero padding.
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			DatabaseConnectorUserData dcc = new DatabaseConnectorUserData();
			long milliseconds = dcc.getTimeLeft();
			long seconds = (milliseconds / 1000) % 60;
			long minutes = (milliseconds / (60 * 1000)) % 60;
			long hours = (milliseconds / (60 * 60 * 1000));

			//
			TextView tv = null;
			// Once the fragment is detached, getActivity returns null and this lookup throws; the
			// exception is dropped and the Timer keeps ticking.
			try {
				tv = (TextView)getActivity().findViewById(R.id.tvTimer);
				tv.setText("DEMO: "+hours+":"+minutes+":"+seconds);
			} catch (Exception e) {
			}
		}
	};
	
	/**
	 * Shows a quit confirmation and returns false at once, before the user answers. The positive
	 * button finishes the activity and ends the process; the negative one only closes the dialog.
	 */
	public boolean onBackPressed() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				getActivity());
		alertDialog.setTitle(getString(R.string.mc_fragment_quit_dialog_title));
		alertDialog.setIcon(R.drawable.delete);
		alertDialog.setPositiveButton(getString(R.string.mc_fragment_quit_dialog_positive_button), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				getActivity().finish();
				System.exit(0);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});

		alertDialog.setNegativeButton(getString(R.string.mc_fragment_quit_dialog_negative_button), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});

		AlertDialog ad = alertDialog.create();
		ad.show();
		return false;
	}
	
	
	/**
	 * Builds the main screen once the activity exists: status bar and demo check, the quick-action
	 * menu, button sizes and fonts, then (first run only) the update check and Bluetooth printer
	 * address, and finally reattaches a loader that survived recreation.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Сохраняем фрагмент
		setRetainInstance(true);
		
		// --------------------------------------------------
		// Настройка статус-бара на главной
		UserHelper.setAdminPassword(getActivity());
		UserHelper.showCurrentUser(getActivity());
		DatabaseConnectorUserData dcc = new DatabaseConnectorUserData();
		// Получим IMEI телефона
		final TelephonyManager tManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		// The telephony device id identifies the device to the demo check and to the web service;
		// when it is null, the secure ANDROID_ID is used instead. The Sync* methods that fill
		// AppID repeat the same fallback.
		String uuid = tManager.getDeviceId();
		if (uuid == null) uuid = Settings.Secure.getString(getActivity().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
			// The countdown starts when any of three conditions holds: the stored key is "-", the
			// stored IMEI differs from this device's id, or the time left is negative. Otherwise
			// the timer view is hidden. An exception from any of these calls skips both actions
			// and leaves the timer view as the layout has it.
			if (dcc.getKey().equals("-") || !dcc.getIMEI().equals(uuid) || dcc.getTimeLeft() < 0) {
				timer = new Timer();
				// The Timer thread fires after 100 ms and then every 1000 ms. firstTask only sends
				// a message, so the TextView is updated by setUITimer on the handler's thread.
				timer.scheduleAtFixedRate(new firstTask(), 100, 1000);
			} else {
			    TextView tv = (TextView)getActivity().findViewById(R.id.tvTimer);
			    tv.setVisibility(View.GONE);
			}
		} catch (Exception e1) {
			e1.toString();
		}
		// --------------------------------------------------
		//
		getActivity().getIntent().setAction("Already created");
		// Дополнительно: Проверка интернета
		ConnectionDetector.CheckInternetConnection(getActivity());

		// Создаем меню
		final ActionItem settingsItem = new ActionItem(1, getString(R.string.menu_settings), getResources().getDrawable(R.drawable.menu_settings));
		final ActionItem feedbackItem = new ActionItem(2, getString(R.string.menu_feedback), getResources().getDrawable(R.drawable.menu_chat));
		final ActionItem adminPanelItem = new ActionItem(7, getString(R.string.menu_admin_panel), getResources().getDrawable(R.drawable.admin_panel_icon));
		final ActionItem changeUserItem = new ActionItem(8, getString(R.string.menu_change_user), getResources().getDrawable(R.drawable.ic_user));
		final ActionItem unlockItem = new ActionItem(3, getString(R.string.menu_shift_unlock), getResources().getDrawable(R.drawable.menu_unlock));
		final ActionItem syncItem = new ActionItem(4, getString(R.string.menu_1c_sync), getResources().getDrawable(R.drawable.sync1c));
		final ActionItem exitItem = new ActionItem(5, getString(R.string.menu_exit), getResources().getDrawable(R.drawable.menu_exit));

		// The numbers given to each ActionItem above are the action ids the click switch tests,
		// not positions. The order of the addActionItem calls below sets the menu order, so ids 7
		// and 8 appear before 3.
		final QuickAction quickAction = new QuickAction(getActivity(), 1);
		// Заносим все действия
		quickAction.addActionItem(settingsItem);
		quickAction.addActionItem(feedbackItem);
		quickAction.addActionItem(adminPanelItem);
		quickAction.addActionItem(changeUserItem);
		quickAction.addActionItem(unlockItem);
		quickAction.addActionItem(syncItem);
		quickAction.addActionItem(exitItem);

		// Слушатель нажатий для меню
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				switch (actionId) {
				case 1:
					// Переходим на экран настроек
					final Intent intent3 = new Intent(getActivity(), SettingsActivity.class);
					startActivity(intent3);
					break;
				case 2:
					// Отправить сообщение через приложение или позвонить
					TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

					// Если сим карты нет
					if (telephonyManager.getLine1Number() == null) {
						// A null Line1Number is taken to mean no usable SIM, so only the in-app
						// feedback form is offered; otherwise the user chooses between the form
						// and the call screen.
						new AlertDialogManager().ShowFeedbackDialog(getActivity());
					} else {
						String[] pathes = getResources().getStringArray(R.array.feedback_types_array);
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setTitle(getString(R.string.select_feedback_type));
						builder.setItems(pathes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int item) {
								// item is the index in feedback_types_array: 0 opens the feedback
								// form, 1 opens the call screen, and any other index does nothing.
								switch (item) {
								case 0:
									new AlertDialogManager().ShowFeedbackDialog(getActivity());
									break;
								case 1:
								    startActivity(new Intent(getActivity(), CallByPhoneActivity.class));
									break;
								default:
									break;
								}
							}
						});

						builder.setCancelable(false);
						builder.show();
					}

					break;
				case 3:
					// Инициализируем диалового окна
					final Dialog dialog1 = new Dialog(getActivity(), R.style.cust_dialog);
					// Case 3 builds the unlock dialog from scratch on each selection, so btnAdd
					// and etCode are rebound to the new dialog's views every time.
					dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog1.setContentView(R.layout.unlock_shift);
					dialog1.setCanceledOnTouchOutside(true);

					// Закрыть диалоговое окно
					final ImageButton ibtnCancel = (ImageButton) dialog1.findViewById(R.id.ibCancel);
					ibtnCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog1.dismiss();
						}
					});
					
					btnAdd = (Button) dialog1.findViewById(R.id.btnShow);
					etCode = (EditText) dialog1.findViewById(R.id.etCode);
					// The listener fires both on gaining and on losing focus and asks for the
					// keyboard either way. The request is posted so that it runs after the focus
					// change has been handled.
					etCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							// При фокусе на поле, разворачиваем софт клавиатуру
							etCode.post(new Runnable() {
								public void run() {
									InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.showSoftInput(etCode, InputMethodManager.SHOW_IMPLICIT);
								}
							});
						}
					});
					// При нажатие на ОК
					btnAdd.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Убираем подсказки при долгом нажатии
							if (helpToast != null) helpToast.cancel();
							SharedPreferences pref = getActivity().getSharedPreferences("MCver", 0);
							// The entered code must be non-empty and equal the PIN stored under
							// "PIN" in the "MCver" preferences. On a match the shift is marked
							// open and the unlock time is saved.
							if (etCode.getText().length() > 0 && etCode.getText().toString().equals(pref.getString("PIN", "0000"))) {
								DateTime dt = new DateTime();
								SharedPreferences.Editor editor = pref.edit();
								editor.putBoolean("SHIFT_open", true);
								// The date parts are appended without zero padding, so
								// single-digit months, days, hours, minutes and seconds come out
								// as one digit. Sync reads SHIFT_date only while SHIFT_open is
								// false, using the pattern yyyy-MM-dd HH:mm:ss.
								editor.putString("SHIFT_date", new StringBuilder().append(dt.getYear()).append("-").append(dt.getMonthOfYear()).append("-").append(dt.getDayOfMonth()).append(" ")
								        .append(dt.getHourOfDay()).append(":").append(dt.getMinuteOfHour()).append(":").append(dt.getSecondOfMinute()).toString());
								editor.commit();
								// Toast
								helpToast = Toast.makeText(getActivity(), getString(R.string.unlock_shift_toast_shift_unlocked), Toast.LENGTH_LONG);
								// Стандартный
								helpToast.setGravity(Gravity.BOTTOM, 25, 100);
								helpToast.show();
							} else {
								// Toast
								helpToast = Toast.makeText(getActivity(), getString(R.string.unlock_shift_toast_shift_locked_invalid_pin_code), Toast.LENGTH_LONG);
								// Стандартный
								helpToast.setGravity(Gravity.BOTTOM, 25, 100);
								helpToast.show();
							}
							// The dialog closes and Sync runs whether or not the PIN matched, so
							// the buttons reflect the preferences just written or left as they
							// were.
							dialog1.dismiss();
							Sync();
						}
					});

					final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
					lp.copyFrom(dialog1.getWindow().getAttributes());
					lp.width = WindowManager.LayoutParams.MATCH_PARENT;
					lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
					// ShowDialog
					dialog1.show();
					// lp was copied from the window before show(), so only width and height
					// differ. Applying it after show() makes the shown dialog span the screen
					// width.
					dialog1.getWindow().setAttributes(lp);

					break;
				case 4:
					// CheckInternetConnection refreshes the static IsConnectedToInternet flag that
					// the next line reads.
					ConnectionDetector.CheckInternetConnection(getActivity());
					// Если есть интернет, запускаем синхронизацию с 1С
					if (ConnectionDetector.IsConnectedToInternet) {
					    // Starts the exchange chain at the constants step. restartLoading shows
					    // the sync dialog for this tag, and onLoadFinished and hideDialog carry
					    // the chain on from there.
					    TAG = "1C_CON";
						restartLoading();
					} else
						Toast.makeText(getActivity(), getString(R.string.mc_fragment_1c_sync_toast_no_internet_connection), Toast.LENGTH_SHORT).show();
					break;
				case 5:
					// Выходим из приложения
					getActivity().finish();
					System.exit(0);
					android.os.Process.killProcess(android.os.Process.myPid());
					break;
					// Панель администратора
				case 7:
					final Intent intentAdmin = new Intent(getActivity(), AdminPanelActivity.class);
					startActivity(intentAdmin);
					break;
				case 8:
				    UserHelper.chooseCashierDialog(getActivity(), false);
				    break;
				default:
					Toast.makeText(getActivity(), "Report", Toast.LENGTH_LONG).show();
				}
			}
		});

		// Слушатель закрытия меню
		quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Действие при уходе меню
			}
		});

		// Показать контекстное меню
		final ImageButton btnSettings = (ImageButton) getActivity().findViewById(R.id.ibSettings);
		btnSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				quickAction.show(v);
			}
		});

		// Кнопка обновления статистики на главной
		final ImageButton ibSync = (ImageButton) getActivity().findViewById(R.id.ibSync);
		ibSync.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sync recomputes the shift state and today's totals from the local database only;
				// it does no network work.
				Sync();
			}
		});

		// Показываем текущую версию приложения
		final TextView tvCV = (TextView) getActivity().findViewById(R.id.currentVersion);
		final PackageManager manager = getActivity().getPackageManager();
		PackageInfo info;
		try {
			// If the lookup fails, CurrentVersion stays empty, the version label keeps its layout
			// text, and the update check later sends "".
			info = manager.getPackageInfo(getActivity().getPackageName(), 0);
			tvCV.setText("ver.: " + info.versionName);
			CurrentVersion = info.versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		// ProgrssBAr
		pbL = (ProgressBar) getActivity().findViewById(R.id.pbLoading);
		// Hidden until restartLoading or startLoading shows it; onLoadFinished hides it again
		// after every step.
		pbL.setVisibility(View.GONE);
		// Кнока закачки
		ibDownload = (ImageButton) getActivity().findViewById(R.id.ibDownload);
		ibDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Runs the "UPDATE" step, which downloads from NewVersionURL. onLoadFinished makes
				// this button visible only after a "CHECK" reply has set that URL.
				TAG = "UPDATE";
				restartLoading();
			}
		});

		// Высота кнопок рассчитывается динамически: от высоты экрана
		// отнимаем 90 dp и делим остаток на 9 кнопок главного меню
		final int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getActivity().getWindowManager().getDefaultDisplay().getHeight(), getActivity().getResources().getDisplayMetrics());
		// applyDimension treats the display height in pixels as dp, which multiplies it by
		// density, and temp divides it back, so temp ends up as the raw pixel height. Example:
		// 1280 px at density 2 gives height = 2560, temp2 = (int)(180 + 0.5) = 180, temp =
		// (int)(1280 + 0.5) = 1280.
		final int temp2 = (int) ((90 * (getActivity().getResources().getDisplayMetrics().density)) + 0.5);
		final int temp = (int) (height / (getActivity().getResources().getDisplayMetrics().density) + 0.5);
		// The divisor 9 matches the nine mode buttons sized below, and integer division drops the
		// remainder: (1280 - 180) / 9 = 1100 / 9 = 122 px per button.
		final int heightButton = (temp - temp2) / 9;

		// Кнопки режимов
		buttonDictionary = (Button) getActivity().findViewById(R.id.btnDictionarys);
		buttonBack = (Button) getActivity().findViewById(R.id.btnBack);
		buttonCreateCheck = (Button) getActivity().findViewById(R.id.btnCreateCheck);
		buttonOb = (Button) getActivity().findViewById(R.id.btnObmen);
		buttonPrihod = (Button) getActivity().findViewById(R.id.btnPrihod);
		buttonLog = (Button) getActivity().findViewById(R.id.btnCheckList);
		buttonEnd = (Button) getActivity().findViewById(R.id.btnEnd);
		buttonLEFT = (Button) getActivity().findViewById(R.id.btnLeft);
		buttonCash = (Button) getActivity().findViewById(R.id.btnCash);
		
		// All nine buttons share one click listener and one long-click listener, which tell the
		// buttons apart by view id.
		buttonDictionary.setOnClickListener(myListenerWork);
		buttonBack.setOnClickListener(myListenerWork);
		buttonCreateCheck.setOnClickListener(myListenerWork);
		buttonOb.setOnClickListener(myListenerWork);
		buttonPrihod.setOnClickListener(myListenerWork);
		buttonLog.setOnClickListener(myListenerWork);
		buttonEnd.setOnClickListener(myListenerWork);
		buttonLEFT.setOnClickListener(myListenerWork);
		buttonCash.setOnClickListener(myListenerWork);
		
		//
		
		buttonDictionary.setOnLongClickListener(myListenerLong);
		buttonBack.setOnLongClickListener(myListenerLong);
		buttonCreateCheck.setOnLongClickListener(myListenerLong);
		buttonOb.setOnLongClickListener(myListenerLong);
		buttonPrihod.setOnLongClickListener(myListenerLong);
		buttonLog.setOnLongClickListener(myListenerLong);
		buttonEnd.setOnLongClickListener(myListenerLong);
		buttonLEFT.setOnLongClickListener(myListenerLong);
		buttonCash.setOnLongClickListener(myListenerLong);

		// Устанавливаем высоту кнопок
		buttonDictionary.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightButton));
		buttonBack.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightButton));
		buttonCreateCheck.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightButton));
		buttonOb.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightButton));
		buttonPrihod.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightButton));
		buttonLog.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightButton));
		buttonEnd.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightButton));
		buttonLEFT.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightButton));
		buttonCash.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightButton));

		// Шрифты кнопок
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/BAUHAUSCLIGHT.TTF");
		// Устанавливаем шрифт кнопкам
		buttonDictionary.setTypeface(font);
		buttonBack.setTypeface(font);
		buttonCreateCheck.setTypeface(font);
		buttonOb.setTypeface(font);
		buttonPrihod.setTypeface(font);
		buttonLog.setTypeface(font);
		buttonEnd.setTypeface(font);
		buttonLEFT.setTypeface(font);
		buttonCash.setTypeface(font);
		// The medium-weight face is used only for the title view; the buttons keep the light face
		// loaded above.
		font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/BAUHAUSCMEDIUM.TTF");
		final TextView title = (TextView) getActivity().findViewById(R.id.master_id);
		title.setTypeface(font);
		// ****************************************************************
		// * Закачка данных!
		// ****************************************************************
		if (mFirstRun) {
			// mFirstRun is cleared before the load starts. "CHECK" gets no sync dialog, only the
			// progress bar.
			mFirstRun = false;
			TAG = "CHECK";
			restartLoading();
			
			// Получаем Bluetooth-адаптер
		    BThelper.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		        
		    // The Bluetooth adapter and the printer address saved under "BTAdress" in the
		    // "FileName" preferences go into static BThelper fields for other screens. The address
		    // is "" when none was saved.
		    final SharedPreferences sharedPref = getActivity().getSharedPreferences("FileName", Context.MODE_PRIVATE);
		    BThelper.addressPrinter = sharedPref.getString("BTAdress", "");
		}
		// ****************************************************************
		// Добавляем наш лоадер
		final LoaderManager lm = getLoaderManager();
		// When loader 0 already exists, as after recreation while the LoaderManager still holds
		// it, initLoader reconnects it to this fragment's callbacks. When it does not exist,
		// nothing is started here.
		final Loader<Void> test = lm.getLoader(0);
		// Если лоадер уже существует, переподключаемся к нему
		if (test != null) {
			lm.initLoader(0, null, this);
		}
	}

	// При нажатии на кнопку запускаем соответствующее активити
	private View.OnClickListener myListenerWork = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every branch disables all nine buttons before starting its activity, so a second tap
			// cannot start another one. onResume calls enableAllBTN when the menu is shown again.
			switch (v.getId()) {
			case R.id.btnCreateCheck:
				disableAllBTN();
				final Intent intent = new Intent(v.getContext(), CreateCheckActivity.class);
				startActivity(intent);
				break;
			case R.id.btnBack:
				disableAllBTN();
				final Intent intent3 = new Intent(v.getContext(), CheckBackActivity.class);
				startActivity(intent3);
				break;
			case R.id.btnObmen:
				disableAllBTN();
				final Intent intent11 = new Intent(v.getContext(), CreateCheckExchangeActivity.class);
				startActivity(intent11);
				break;
			case R.id.btnEnd:
				disableAllBTN();
				final Intent intent7 = new Intent(v.getContext(), EndDayActivity.class);
				startActivity(intent7);
				break;
			case R.id.btnCash:
				disableAllBTN();
				final Intent intent17 = new Intent(v.getContext(), CashActivity.class);
				startActivity(intent17);
				break;
			case R.id.btnDictionarys:
				disableAllBTN();
				final Intent intent2 = new Intent(v.getContext(), ListDirActivity.class);
				startActivity(intent2);
				break;
			case R.id.btnPrihod:
				disableAllBTN();
				final Intent intent4 = new Intent(v.getContext(), PrihodActivity.class);
				startActivity(intent4);
				break;
			case R.id.btnCheckList:
				disableAllBTN();
				final Intent intent1 = new Intent(v.getContext(), ReportsActivity.class);
				startActivity(intent1);
				break;
			case R.id.btnLeft:
				disableAllBTN();
				final Intent intent14 = new Intent(v.getContext(), OstatokActivity.class);
				startActivity(intent14);
				break;
			default:
				break;
			}
		}
	};

	private View.OnLongClickListener myListenerLong = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// Убираем подсказки при долгом нажатии
			if (helpToast != null) helpToast.cancel();
			// The previous hint was cancelled just above, so quick long presses on several buttons
			// do not queue toasts behind each other.
			switch (v.getId()) {
			case R.id.btnCreateCheck:
				helpToast = Toast.makeText(getActivity(), getString(R.string.mc_fragment_toast_create_check), Toast.LENGTH_LONG);
				// Стандартный
				helpToast.setGravity(Gravity.BOTTOM, 25, 100);
				helpToast.show();
				break;
			case R.id.btnBack:
				helpToast = Toast.makeText(getActivity(), getString(R.string.mc_fragment_toast_return_check), Toast.LENGTH_LONG);
				// Стандартный
				helpToast.setGravity(Gravity.BOTTOM, 25, 100);
				helpToast.show();
				break;
			case R.id.btnObmen:
				helpToast = Toast.makeText(getActivity(), getString(R.string.mc_fragment_toast_check_exchange), Toast.LENGTH_LONG);
				// Стандартный
				helpToast.setGravity(Gravity.BOTTOM, 25, 100);
				helpToast.show();
				break;
			case R.id.btnEnd:
				helpToast = Toast.makeText(getActivity(), getString(R.string.mc_fragment_toast_shift_closing), Toast.LENGTH_LONG);
				// Стандартный
				helpToast.setGravity(Gravity.BOTTOM, 25, 100);
				helpToast.show();
				break;
			case R.id.btnCash:
				helpToast = Toast.makeText(getActivity(), getString(R.string.mc_fragment_toast_working_with_cashbox), Toast.LENGTH_LONG);
				// Стандартный
				helpToast.setGravity(Gravity.BOTTOM, 25, 100);
				helpToast.show();
				break;
			case R.id.btnDictionarys:
				helpToast = Toast.makeText(getActivity(), getString(R.string.mc_fragment_toast_directories), Toast.LENGTH_LONG);
				// Стандартный
				helpToast.setGravity(Gravity.BOTTOM, 25, 100);
				helpToast.show();
				break;
			case R.id.btnPrihod:
				helpToast = Toast.makeText(getActivity(), getString(R.string.mc_fragment_toast_goods_arrival), Toast.LENGTH_LONG);
				// Стандартный
				helpToast.setGravity(Gravity.BOTTOM, 25, 100);
				helpToast.show();
				break;
			case R.id.btnCheckList:
				helpToast = Toast.makeText(getActivity(), getString(R.string.mc_fragment_toast_reports), Toast.LENGTH_LONG);
				// Стандартный
				helpToast.setGravity(Gravity.BOTTOM, 25, 100);
				helpToast.show();
				break;
			case R.id.btnLeft:
				helpToast = Toast.makeText(getActivity(), getString(R.string.mc_fragment_toast_product_residue), Toast.LENGTH_LONG);
				// Стандартный
				helpToast.setGravity(Gravity.BOTTOM, 25, 100);
				helpToast.show();
				break;
			default:
				break;
			}
			// Returning true consumes the long press, so the click listener does not also start
			// the activity.
			return true;
		}
	};

// ****************************************************************	
// * Различные хендлеры в этом фрагменте
// ****************************************************************
	@Override
	public void onResume() {
		// Sync runs before enableAllBTN because it sets shiftOpen, which enableAllBTN reads to
		// decide whether the four shift buttons may be enabled.
		super.onResume();
		
		Sync();
		
		enableAllBTN();
		// The download button is shown again if an update was found earlier; a rebuilt view would
		// otherwise start with its layout visibility.
		if (isVisibleBtnDownload)
			ibDownload.setVisibility(View.VISIBLE);
	}

	// Сервисный метод, где делаем всю работу и формируем данные для отчета
	public void Sync() {
		// Проверяем активна смена или нет (со следующего дня будет активной автоматически) 
		SharedPreferences pref = DBHelper.ctx.getSharedPreferences("MCver", 0);
		// SHIFT_open defaults to true, so a device that never stored a shift state treats the
		// shift as open.
		shiftOpen = pref.getBoolean("SHIFT_open", true);
		if (!shiftOpen) {
			String tempDate = pref.getString("SHIFT_date", "0000-00-00 00:00:00");
			// The default date means no close time was stored. The shift is reopened, and true is
			// written back so this branch is not taken again.
			if (tempDate.equals("0000-00-00 00:00:00")) {
				shiftOpen = true;
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean("SHIFT_open", true);
				editor.commit();
			} else {
				// A closed shift reopens on the calendar day after the close: the close time plus
				// one day is compared by date only. Closed at 23:00 on day D gives D+1. On day D,
				// D+1 is after today and the shift stays closed; from day D+1 on, it is not after
				// today and shiftOpen becomes true.
				DateTime dateClose = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").parseDateTime(tempDate);
				DateTime dateNow = new DateTime();
				dateClose = dateClose.plus(Period.days(1));
				// Сравниваем только даты, без времени
				if (!dateClose.toLocalDate().isAfter(dateNow.toLocalDate())) {
					// Only the field changes. SHIFT_open stays false in the preferences, so each
					// later Sync repeats this date test.
					shiftOpen = true;
				}
			}
			// Only buttonCreateCheck, buttonBack, buttonEnd and buttonOb depend on the shift; the
			// other five buttons are never locked here.
			if (!shiftOpen) {
				// Таким образом блокируем операционные кнопки, если смена закрыта
				buttonCreateCheck.setEnabled(false);
				buttonBack.setEnabled(false);
				buttonEnd.setEnabled(false);
				buttonOb.setEnabled(false);
				buttonCreateCheck.setBackgroundResource(R.drawable.main_b_selector_dis);
				buttonBack.setBackgroundResource(R.drawable.main_b_selector_dis);
				buttonEnd.setBackgroundResource(R.drawable.main_b_selector_dis);
				buttonOb.setBackgroundResource(R.drawable.main_b_selector_dis);
				// Padding is set after each setBackgroundResource because applying a background
				// drawable takes on that drawable's padding. Setting it afterwards restores the 50
				// px left inset every time.
				buttonCreateCheck.setPadding(50, 0, 0, 0);
				buttonBack.setPadding(50, 0, 0, 0);
				buttonEnd.setPadding(50, 0, 0, 0);
				buttonOb.setPadding(50, 0, 0, 0);	
			} else {
				// А это вариант, когда смена закрыта, но по времени уже открылась обратно
				buttonCreateCheck.setEnabled(true);
				buttonBack.setEnabled(true);
				buttonEnd.setEnabled(true);
				buttonOb.setEnabled(true);
				buttonCreateCheck.setBackgroundResource(R.drawable.main_b_selector);
				buttonBack.setBackgroundResource(R.drawable.main_b_selector);
				buttonEnd.setBackgroundResource(R.drawable.main_b_selector);
				buttonOb.setBackgroundResource(R.drawable.main_b_selector);
				buttonCreateCheck.setPadding(50, 0, 0, 0);
				buttonBack.setPadding(50, 0, 0, 0);
				buttonEnd.setPadding(50, 0, 0, 0);
				buttonOb.setPadding(50, 0, 0, 0);
			}
		} else {
			// А это вариант, когда смена просто открыта
			buttonCreateCheck.setEnabled(true);
			buttonBack.setEnabled(true);
			buttonEnd.setEnabled(true);
			buttonOb.setEnabled(true);
			buttonCreateCheck.setBackgroundResource(R.drawable.main_b_selector);
			buttonBack.setBackgroundResource(R.drawable.main_b_selector);
			buttonEnd.setBackgroundResource(R.drawable.main_b_selector);
			buttonOb.setBackgroundResource(R.drawable.main_b_selector);
			buttonCreateCheck.setPadding(50, 0, 0, 0);
			buttonBack.setPadding(50, 0, 0, 0);
			buttonEnd.setPadding(50, 0, 0, 0);
			buttonOb.setPadding(50, 0, 0, 0);
		}
		
		// Делаем статистику
		final Date datePick = new Date();
		// Переменная для отчета
		countCheck = 0; countTovar = 0; profit = 0; profitDop = 0; onCash = 0; onCard = 0;
		// All counters are zeroed so that repeated Sync calls, such as the one on every resume, do
		// not add today's rows twice.
		vozvratTovar = 0; vozvratOnSum = 0; vozvratTovarCount = 0;
		// Получаем дату начала дня
		long dateFrom = Utils.getDateBeginDay(datePick).getTime() / 1000 * 1000 ;
		// Получаем дату конца дня
		long dateTo = Utils.getDateEndDay(datePick).getTime() / 1000 * 1000;
		// Получим Cursor
		checkList = new ArrayList<CheckLogData>();
		tovarList = new ArrayList<CheckTovarData>();
		
		DatabaseConnectorCheckLog dct = new DatabaseConnectorCheckLog();
		// dateFrom and dateTo come from Utils.getDateBeginDay/EndDay for the current moment and
		// are cut to whole seconds by /1000*1000, so 1234567 becomes 1234000. The check query and
		// the cashbox query use the same bounds.
		Cursor c = dct.getBetweenDate(dateFrom, dateTo);
		// countCheck counts every check of the day, returns included. Returns are not subtracted
		// from it but shown as a separate suffix below.
		countCheck = c.getCount();
		c.moveToFirst();
		for (int i = 0; i < countCheck; i++) {
			CheckLogData oq = new CheckLogData();
			// The flag columns hold strings, and only the exact text "true" counts as set.
			oq.Type = c.getString(c.getColumnIndexOrThrow("checklog_obmen")).equals("true") ? true : false;
			oq.Back = c.getString(c.getColumnIndexOrThrow("checklog_back")).equals("true") ? true : false;
			oq.Id = c.getString(c.getColumnIndexOrThrow("_id"));
			oq.TypePay = c.getString(c.getColumnIndexOrThrow("checklog_typepay"));
			oq.Id = c.getString(c.getColumnIndexOrThrow("_id"));
			oq.Date = new DateTime(c.getLong(c.getColumnIndexOrThrow("checklog_date")));
			checkList.add(oq);
			c.moveToNext();
		}
		c.close();
		// Summa is read below only after CalculateSum has been given the whole list.
		CheckLogData.CalculateSum(getActivity(), checkList);
		for (int i = 0; i < countCheck; i++) {
			DatabaseConnectorCheckTovar dct1 = new DatabaseConnectorCheckTovar();
			// Lines are fetched per check by its _id. The loop uses countCheck, so it visits
			// exactly the rows loaded above.
			Cursor c1 = dct1.getCheckTovarWhereId(checkList.get(i).Id);
			int count = c1.getCount();
			c1.moveToFirst();
			// Returns add their Summa to profit and to the cash or card total exactly as sales do.
			// In addition, each return adds one to vozvratTovar, adds its Summa to vozvratOnSum,
			// and puts its line quantities into vozvratTovarCount instead of countTovar.
			if (checkList.get(i).Back) {
				profit = profit + checkList.get(i).Summa;
				// Only the exact payment type "Наличные" counts as cash; any other value,
				// including an empty one, goes to the card total.
				if (checkList.get(i).TypePay.equals("Наличные")) {
					onCash = onCash + checkList.get(i).Summa; 
				} else {
					onCard = onCard + checkList.get(i).Summa;
				}
				for (int k = 0; k < count; k++) {
					// Each quantity is parsed as a double, added, and the sum cast back to int.
					// With a running total of 2 and a line of 1.5, (int)3.5 gives 3, so fractions
					// are dropped at every step.
					vozvratTovarCount = (int) (vozvratTovarCount + Double.valueOf(c1.getString(c1.getColumnIndexOrThrow("checktovar_count"))));
					c1.moveToNext();
				}
				vozvratTovar++;
				vozvratOnSum = vozvratOnSum + checkList.get(i).Summa;
			} else {
				profit = profit + checkList.get(i).Summa;
				if (checkList.get(i).TypePay.equals("Наличные")) {
					onCash = onCash + checkList.get(i).Summa; 
				} else {
					onCard = onCard + checkList.get(i).Summa;
				}
				for (int k = 0; k < count; k++) {
					countTovar = (int) (countTovar + Double.valueOf(c1.getString(c1.getColumnIndexOrThrow("checktovar_count"))));
					c1.moveToNext();	
				}
			}
			c1.close();
		}
		// Получаем сумму с кассы
		DatabaseConnectorCashbox dcc = new DatabaseConnectorCashbox();
		// Cashbox movements in the same day range are summed into profitDop. They are not shown in
		// the tiles but are added into CheckLogData.profitToday at the end.
		Cursor cur = dcc.getBetweenDate(dateFrom, dateTo);
		int count = cur.getCount();
		cur.moveToFirst();
		for (int k = 0; k < count; k++) {
			profitDop = profitDop + Double.valueOf(cur.getString(cur.getColumnIndexOrThrow("cashbox_cash")));
			cur.moveToNext();	
		}
		cur.close();
		
		// Формируем строку с общим количество
		String AllCheckSTR = String.valueOf(countCheck);
		// The two count strings go through Html.fromHtml. The money tiles use DecimalFormat
		// "##.##", which prints at most two decimals with no grouping; the result then has a
		// locale comma turned into a dot and spaces removed, so 1234.567 is shown as "1234.57".
		String AllTovarSTR = String.valueOf(countTovar);
		// Резмечаем с помощью HTML
		if (vozvratTovar > 0) {
			// With any return, both counts get a coloured suffix: 12 checks with 2 returns become
			// "12 <font color='red'>- 2</font>", shown as 12 followed by a red "- 2".
			AllCheckSTR = String.valueOf(countCheck) + " <font color='red'>- " + vozvratTovar + "</font>";
			AllTovarSTR = String.valueOf(countTovar) + " <font color=#10C40000>- " + vozvratTovarCount + "</font>";
		}

		((TextView) getActivity().findViewById(R.id.tvCountSaleS)).setText(Html.fromHtml(AllTovarSTR), TextView.BufferType.SPANNABLE);
		((TextView) getActivity().findViewById(R.id.tvCountCheckS)).setText(Html.fromHtml(AllCheckSTR), TextView.BufferType.SPANNABLE);
		((TextView) getActivity().findViewById(R.id.tvProfitS)).setText(new DecimalFormat("##.##").format(profit).replace(",", ".").replace(" ", ""));
		((TextView) getActivity().findViewById(R.id.tvOnCashS)).setText(new DecimalFormat("##.##").format(onCash).replace(",", ".").replace(" ", ""));
		((TextView) getActivity().findViewById(R.id.tvOnCardS)).setText(new DecimalFormat("##.##").format(onCard).replace(",", ".").replace(" ", ""));
		
		// Добавляем в класс остальной сумма, не с чеков
		CheckLogData.profitToday = (profit + profitDop);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only the barcode request code is handled, and a successful scan just shows its content
		// and format in a toast.
		if (requestCode == REQUEST_BARCODE) {
			if (resultCode == Activity.RESULT_OK) {
				final String contents = intent.getStringExtra("SCAN_RESULT");
				final String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
				// Handle successful scan
				Toast msg = Toast.makeText(getActivity(), "Content:" + contents + " Format:" + format, Toast.LENGTH_LONG);
				msg.setGravity(Gravity.TOP, 25, 100);
				msg.show();
			}
		}
	}

	// --------------------------------------------------------------//
	// -----------------------1C-----------------------------------//
	// --------------------------------------------------------------//

	// Запускаем нашу закачку
    protected void startLoading() {
    	// initLoader reuses loader 0 when it already exists, so this starts work only when there
    	// is none; restartLoading always starts a fresh load.
    	pbL.setVisibility(View.VISIBLE);
    	getLoaderManager().initLoader(0, null, this);
    }
 
    // Перезапускаем закачку
    protected void restartLoading() {
    	// The progress bar shows for every step. The blocking sync dialog shows only for "1C_CON",
    	// "1C" and "SYNC_STORE", whose loader code writes to dicDialog. restartLoader drops the
    	// old loader 0 and calls onCreateLoader again.
    	pbL.setVisibility(View.VISIBLE);
    	if (TAG.equals("1C_CON")) showDialog();
    	if (TAG.equals("1C")) showDialog();
    	if (TAG.equals("SYNC_STORE")) showDialog();
        // TAG is used as the log tag here, so the tag changes with the step being started.
        Log.d(TAG, "restartLoading(): re-starting loader");
        getLoaderManager().restartLoader(0, null, this);
    }
    
    @Override
	public Loader<Void> onCreateLoader(int id, Bundle args) {
		// The loader ignores id and args. Which step runs is decided by TAG when loadInBackground
		// executes on the loader thread, and all results are left in fields for onLoadFinished.
		AsyncTaskLoader<Void> loader = new AsyncTaskLoader<Void>(getActivity()) {
			@Override
			public Void loadInBackground() {
				// Проверяем есть ли обновление
				if (TAG.equals("CHECK")) {
					// GetUpdate returns "NONE" when there is nothing newer and otherwise a URL,
					// which is kept in NewVersionURL. On an exception the field keeps its old
					// value and only the log records the error.
					String resul = "NONE";
					fsSoap soap = new fsSoap();
					// Указываем адрес сервиса
					soap.Address = getResources().getString(R.string.WebServiceUrl);
					try {
						resul = soap.GetUpdate(CurrentVersion);
						if (!resul.toString().equals("NONE")) {
							NewVersionURL = resul;
						}
					} catch (final Exception e) {
						e.printStackTrace();
						Log.e("lol", e.toString());
					}
				} else if (TAG.equals("1C")) {
					// Warehouse step: local warehouses without a service uid are sent first, then
					// either the main warehouse from the database or the service's full list is
					// taken.
					dicDialog.ChangeText(getString(R.string.mc_fragment_1c_synchronization));
					skladList = new ArrayList<Stores>();
					// Объект веб-сервиса
					GetStoreGoodsSoap gsgs = new GetStoreGoodsSoap();
					// Адрес веб-сервиса
					gsgs.Address = DBHelper.ctx.getSharedPreferences("MCver", 0).getString("wsWeb", "");
					// Если адрес не указан, выводим Toast
					if (gsgs.Address.equals(""))
						adressUI.sendEmptyMessage(0);
					else {
						// SyncPutStores runs before the main-warehouse lookup and GetStores, so
						// warehouses created on the device are sent and receive their uids first.
						SyncPutStores(gsgs);
						// Сначала проверим, есть ли в БД основной склад
						DatabaseConnectorSklad dcs = new DatabaseConnectorSklad();
						Cursor c = dcs.getMainSklad();
						// With a main warehouse on record, selectedStore is built from its name
						// and uid and haveMain becomes true. Otherwise the service list fills
						// skladList for the picker that onLoadFinished opens.
						if (c.getCount() > 0) {
							c.moveToFirst();
							selectedStore = new Stores();
							selectedStore.Name = c.getString(c.getColumnIndexOrThrow("sklad_name"));
							selectedStore.uid = c.getString(c.getColumnIndexOrThrow("sklad_uid"));
							haveMain = true;
						} else {
							try {
								// Получаем и разбиваем те данные, которые пришли
								final ListStores resul = gsgs.GetStores();
								final int pCount = resul.size();
								for (int i = 0; i < pCount; i++) {
									final Stores ow = (Stores) resul.get(i);
									skladList.add(ow);
								}
								haveMain = false;
							} catch (final Exception e) {
								e.printStackTrace();
								exeption = e.toString();
								updateUI.sendEmptyMessage(0);
							}
						}
						c.close();
					}
				} else if (TAG.equals("1C_CON")) {
					dicDialog.ChangeText(getString(R.string.mc_fragment_1c_synchronization));
					constantList = new ArrayList<Constant>();
					// stopSync is reset here so an earlier failure does not block this run.
					// Constants with an empty name are dropped before the pickers see them.
					stopSync = false;
					// Объект веб-сервиса
					GetStoreGoodsSoap gsgs = new GetStoreGoodsSoap();
					// Адрес веб-сервиса
					gsgs.Address = DBHelper.ctx.getSharedPreferences("MCver", 0).getString("wsWeb", "");
					// Если адрес не указан, выводим Toast
					if (gsgs.Address.equals("")) {
						adressUI.sendEmptyMessage(0);
					} else {
						try {
							// Получаем и разбиваем те данные, которые пришли
							final ListOfConstants resul = gsgs.GetConst();
							final int pCount = resul.size();
							for (int i = 0; i < pCount; i++) {
								final Constant ow = (Constant) resul.get(i);
								if (!ow.name.equals("")) constantList.add(ow);
							}
						} catch (final Exception e) {
							e.printStackTrace();
							exeption = e.toString();
							updateUI.sendEmptyMessage(0);
							// This flag stops onLoadFinished from opening pickers and stops
							// hideDialog from moving on to "1C".
							stopSync = true;
						}
					}
				} else if (TAG.equals("SET")) {
					constantList = new ArrayList<Constant>();
					// Объект веб-сервиса
					GetStoreGoodsSoap gsgs = new GetStoreGoodsSoap();
					// Адрес веб-сервиса
					gsgs.Address = DBHelper.ctx.getSharedPreferences("MCver", 0).getString("wsWeb", "");
					// Если адрес не указан, выводим Toast
					if (gsgs.Address.equals("")) {
						adressUI.sendEmptyMessage(0);
					} else {
						try {
							resultSetConst = "Касса: ";
							// One of the two uids can be "" when the service listed only one kind.
							// Each answer counts as set only when its value reads "1", and the
							// resulting text goes to the setUI toast.
							final RowCashOrg resul = gsgs.SetConst(selectedCash.uid1C, selectedOrganization.uid1C);
							if (resul.SetCashBox.toString().equals("1")) resultSetConst = resultSetConst + "установлена\n";
							else resultSetConst = resultSetConst + "НЕ установлена\n";
							resultSetConst = resultSetConst + "Организация: ";
							if (resul.SetOrg.toString().equals("1")) resultSetConst = resultSetConst + "установлена\n";
							else resultSetConst = resultSetConst + "НЕ установлена\n";
							setUI.sendEmptyMessage(0);
						} catch (final Exception e) {
							e.printStackTrace();
							exeption = e.toString();
							updateUI.sendEmptyMessage(0);
						}
					}
				} else if (TAG.equals("SYNC_STORE")) {
					// Full exchange for selectedStore. Everything runs on the loader thread while
					// the sync dialog shows the current stage.
					Sync1C();
				} else if (TAG.equals("UPDATE"))
					Update(NewVersionURL);
				// Nothing is returned; each step leaves its outcome in fields.
				return null;
			}
			
		};
		// forceLoad starts the background work as soon as the loader is created, so a
		// restartLoader call alone is enough to run the step.
		loader.forceLoad();
		return loader;
	}

	/**
	 * Runs after each step. The blocks below test TAG one after another, and some of them change
	 * it, so a block can hand over to a later one within the same call and their order is part of
	 * the chain. "SET" becomes "1C" only after the "1C" block has been passed, so that step starts
	 * from the posted restartLoading instead.
	 */
	@Override
	public void onLoadFinished(Loader<Void> loader, Void result) {
		// Когда закончили закачку
		if (TAG.equals("CHECK")) {
			// A non-empty NewVersionURL means the check found a build. The download button is
			// shown and a dialog informs the user; its OK button does nothing further.
			if (!NewVersionURL.equals("")) {
				ibDownload.setClickable(true);
				ibDownload.setEnabled(true);
				ibDownload.setVisibility(View.VISIBLE);
				isVisibleBtnDownload = true;
				AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
				builder1.setTitle(getString(R.string.mc_fragment_update_dialog_title))
				.setMessage(getString(R.string.mc_fragment_update_dialog_message))
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				}).show();
			}
			// Clearing TAG keeps the blocks below from reacting to this step.
			TAG = "";
		}
		if (TAG.equals("1C")) {
			// Without a main warehouse, TAG is cleared so hideDialog does not jump to
			// "SYNC_STORE", and the picker continues the chain itself. With one, TAG stays "1C"
			// and hideDialog's runnable starts "SYNC_STORE".
			if (!haveMain) {
				// Запускаем ДиалоговоеОкно со списком данных
				TAG = "";
				// With no service address the "1C" step fetched nothing, so no picker opens and
				// the chain ends here.
				if (!DBHelper.ctx.getSharedPreferences("MCver", 0).getString("wsWeb", "").equals("")) {
					sd = new SearchDialog(getActivity(), new GetNames().GetNames_Stores(skladList), getString(R.string.mc_fragment_1c_synchronization_select_warehouse), new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> a, View v, int position, long id) {
							// The chosen label is mapped back to a Stores entry from skladList,
							// then "SYNC_STORE" starts with its own sync dialog.
							selectedStore = new GetNames().GetItem_Stores(a.getItemAtPosition(position).toString(), skladList);
							TAG = "SYNC_STORE";
							restartLoading();
							sd.dismiss();
							sd = null;
						}
					});
					// Cancelling only closes the picker; TAG is already "", so nothing further
					// runs.
					sd.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							sd.dismiss();
						}
					});
					sd.show();
				}
			}
			hideDialog();
		}
		if (TAG.equals("1C_CON")) {
			// Если получение констант прошло успешно, выбираем организацию и кассу
			if (!stopSync && !DBHelper.ctx.getSharedPreferences("MCver", 0).getString("wsWeb", "").equals("")) {
				// Constants of kind 1 count as organizations, and every other kind counts as a
				// cashbox.
				int countOrg = 0;
				int countCash = 0;
				// Считаем организации и кассы
				for (int i = 0; i < constantList.size(); i++) {
					if (constantList.get(i).kind == 1) {
						countOrg++;
					} else {
						countCash++;
					}
				}
				// Both kinds: pick an organization, then a cashbox. One kind only: a single
				// picker, and the other uid is blanked. Neither: no picker, TAG stays "1C_CON",
				// and hideDialog's runnable moves straight on to "1C" without a "SET" step, as
				// long as the sync dialog is still there to remove.
				if (countOrg > 0 && countCash > 0) {
					sd = new SearchDialog(getActivity(), new GetNames().GetNames_Org(constantList), getString(R.string.mc_fragment_1c_synchronization_select_organization), new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> a, View v, int position, long id) {
							// Записываем выбранное в элемент
							selectedOrganization = new GetNames().GetItem_Const(a.getItemAtPosition(position).toString(), constantList);
							// The organization picker is dismissed before sd is pointed at the
							// cashbox picker, since both use the same field.
							sd.dismiss();
							// Теперь выбираем кассу
							sd = new SearchDialog(getActivity(), new GetNames().GetNames_Cash(constantList), getString(R.string.mc_fragment_1c_synchronization_select_cashbox), new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> a, View v, int position, long id) {
									// Записываем выбранное в элемент
									selectedCash = new GetNames().GetItem_Const(a.getItemAtPosition(position).toString(), constantList);
									// Choosing the cashbox completes the selection and starts
									// "SET", which shows only the progress bar and reports by
									// toast.
									TAG = "SET";
									restartLoading();
									sd.dismiss();
									sd = null;
								}
							});
							sd.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									sd.dismiss();
								}
							});
							sd.show();
						}
					});
					sd.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							sd.dismiss();
						}
					});
					sd.show();
				} else if (countCash > 0 && countOrg == 0) {
					sd = new SearchDialog(getActivity(), new GetNames().GetNames_Cash(constantList), getString(R.string.mc_fragment_1c_synchronization_select_cashbox), new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> a, View v, int position, long id) {
							// Записываем выбранное в элемент
							selectedCash = new GetNames().GetItem_Const(a.getItemAtPosition(position).toString(), constantList);
							// Only cashboxes were listed, so an empty organization uid is sent
							// with the chosen cashbox.
							selectedOrganization.uid1C = "";
							TAG = "SET";
							restartLoading();
							sd.dismiss();
							sd = null;
						}
					});
					sd.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							sd.dismiss();
						}
					});
					sd.show();
				} else if (countOrg > 0 && countCash == 0) {
					sd = new SearchDialog(getActivity(), new GetNames().GetNames_Org(constantList), getString(R.string.mc_fragment_1c_synchronization_select_organization), new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> a, View v, int position, long id) {
							// Записываем выбранное в элемент
							selectedOrganization = new GetNames().GetItem_Const(a.getItemAtPosition(position).toString(), constantList);
							// Only organizations were listed, so an empty cashbox uid is sent with
							// the chosen organization.
							selectedCash.uid1C = "";
							TAG = "SET";
							restartLoading();
							sd.dismiss();
							sd = null;
						}
					});
					sd.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							sd.dismiss();
						}
					});
					sd.show();
				}
				// As for the store picker: the chain goes on through the pickers and "SET", not hideDialog.
				if (countOrg > 0 || countCash > 0) TAG = "";
			}
			// Removing the constants dialog is posted, and its runnable decides whether to go on
			// to "1C" from the TAG and stopSync values left above.
			hideDialog();
		}
		// After SetConst the warehouse step follows. restartLoading shows the sync dialog again
		// for "1C", so it is posted: no fragment transaction may be committed in onLoadFinished.
		if (TAG.equals("SET")) {
			// Both runnables go onto mHandler in this order, so the old dialog's removal runs
			// before restartLoading shows the dialog for "1C".
			TAG = "1C";
			hideDialog();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					restartLoading();
				}
			});
		}
		// End of the chain: the sync dialog is removed and TAG is cleared, so hideDialog's
		// runnable starts nothing.
		if (TAG.equals("SYNC_STORE")) {
			hideDialog();
			TAG = "";
		}
		if (TAG.equals("UPDATE"))
			TAG = "";
		// Hidden after every step, including steps that queue a further one.
		pbL.setVisibility(View.GONE);
		// TAG is often "" at this point and is still used as the log tag.
		Log.d(TAG, "onLoadFinished(): done loading!");
	}
    
    /**
     * Results live in fields, so there is nothing to release when the loader is reset.
     */
    @Override
	public void onLoaderReset(Loader<Void> loader) {
	}
    
	/**
	 * Any fragment tagged "dialog" is removed in the same transaction that adds the new
	 * SyncDialog, so at most one sync dialog exists at a time.
	 */
	private void showDialog() {
		final FragmentTransaction ft = getFragmentManager().beginTransaction();
		final Fragment prev = getFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		dicDialog = new SyncDialog();
		// Not cancelable, so the Back key cannot close the dialog while a step is running.
		dicDialog.setCancelable(false);
		dicDialog.show(ft, "dialog");
	}

	/**
	 * The removal is posted because this is called from onLoadFinished. The runnable also
	 * continues the exchange chain, but only when it found a dialog to remove.
	 */
	private void hideDialog() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				final FragmentTransaction ft = getFragmentManager().beginTransaction();
				final Fragment prev = getFragmentManager().findFragmentByTag("dialog");
				if (prev != null) {
					ft.remove(prev).commit();
					// TAG is still "1C" here only when the "1C" block left it unchanged, that is,
					// when haveMain was true; the full exchange then starts without a picker.
					if (TAG.equals("1C")) {
						TAG = "SYNC_STORE";
						restartLoading();
					}
					// Moves from fetching constants on to the warehouse step only when the
					// constants call did not fail and no picker was opened.
					if (TAG.equals("1C_CON") && !stopSync) {
						TAG = "1C";
						restartLoading();
					}
				}
			}
		});
	}

	// Апдейтер
	public void Update(String apkurl) {
		// Runs on the loader thread for the "UPDATE" step. It downloads the APK, refuses it unless
		// its package name and signatures match the installed app, and hands it to the package
		// installer.
		final String path;
		try {
			// The path is fixed, so each download overwrites the previous app.apk in the external
			// download folder.
			path = Environment.getExternalStorageDirectory() + "/download/app.apk";
			final URL url = new URL(apkurl);
			final URLConnection connection = url.openConnection();
			connection.connect();
			// download the file
			final InputStream input = new BufferedInputStream(url.openStream());
			try {
				final OutputStream output = new FileOutputStream(path);
				try {
					// Copies in 1024-byte chunks until read returns -1. Output and input are
					// closed in finally blocks even when the copy throws.
					final byte data[] = new byte[1024];
					int count;
					while ((count = input.read(data)) != -1) {
						output.write(data, 0, count);
					}
					output.flush();
				} finally {
					output.close();
				}
			} finally {
				input.close();
			}
			// Устанавливаем только пакет этого же приложения, подписанный тем же сертификатом
			final PackageManager pm = getActivity().getPackageManager();
			final PackageInfo archiveInfo = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
			final PackageInfo installedInfo = pm.getPackageInfo(getActivity().getPackageName(), PackageManager.GET_SIGNATURES);
			// The archive is rejected when it cannot be parsed, has no signatures, names another
			// package, or has a different signature array; Arrays.equals compares the arrays
			// element by element in order. A rejected file is deleted and nothing is installed.
			if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
					|| !installedInfo.packageName.equals(archiveInfo.packageName)
					|| !Arrays.equals(installedInfo.signatures, archiveInfo.signatures)) {
				new File(path).delete();
				return;
			}
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
			// FLAG_ACTIVITY_NEW_TASK starts the installer screen as its own task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
			// Any failure, from a bad URL to missing storage, ends the update quietly: no toast is
			// shown and no field is changed.
			e.toString();
		}
	}

	// Полная синхронизация с 1С по выбранному складу
	private void Sync1C() {
		// Снимаем признак главного со всех складов
		final DatabaseConnectorSklad dct = new DatabaseConnectorSklad();
		// Sync1C first makes selectedStore the only main warehouse: every row is set to "false",
		// then the selected uid is updated to "true" or inserted as a new main row, so the next
		// "1C" step finds it and skips the picker.
		final Cursor c = dct.getAllSklad();
		c.moveToFirst();
		for (int i = 0; i < c.getCount(); i++) {
			dct.updateSkladMain(Integer.valueOf(c.getString(c.getColumnIndexOrThrow("_id"))), "false");
			c.moveToNext();
		}
		c.close();
		// Теперь получаем выбранный склад и ставим ему признак главного
		final DatabaseConnectorSklad dcts = new DatabaseConnectorSklad();
		final Cursor tr = dcts.getSkladUID(selectedStore.uid);
		if (tr.getCount() > 0) {
			tr.moveToFirst();
			dcts.updateSklad(tr.getInt(tr.getColumnIndexOrThrow("_id")), selectedStore.Name, "true", selectedStore.uid);
		} else {
			dcts.insertSklad(selectedStore.Name, "true", selectedStore.uid);
		}
		tr.close();
		// Открываем Web-Service
		GetStoreGoodsSoap gsgs = new GetStoreGoodsSoap();
		// Адрес веб-сервиса
		gsgs.Address = DBHelper.ctx.getSharedPreferences("MCver", 0).getString("wsWeb", "");
		// Если адрес не указан, выводим Toast
		if (gsgs.Address.equals("")) {
			adressUI.sendEmptyMessage(0);
		} else {
			// Следует заметить, что порядок важен!
			SyncKontragents(gsgs);
			// The order of these calls matters. Goods are stored before serials and incoming
			// documents, which look products up by uid. SyncGoods runs before SyncPutGoods, so
			// products edited on the device are skipped before their edit flag is cleared.
			// SyncPutGoods runs before the incoming, selling and inventory uploads, which send
			// each product's uid. Incoming documents are sent before the cashbox movements that
			// refer to them, and remains come last, overwriting the stock SyncIncoming increased.
			SyncPutKontragents(gsgs);
			SyncPutCashiers(gsgs);
			SyncCharacteristics(gsgs);
			SyncGoods(gsgs);
			SyncSerials(gsgs);
			SyncIncoming(gsgs);
			SyncPutGoods(gsgs);
			SyncPutIncoming(gsgs);
			SyncSendSelling(gsgs);
			SyncCashList(gsgs);
			SyncPutInventory(gsgs);
			// Остатки загружаем, только если включена настройка "sync_remains" (по умолчанию включена)
			if (DBHelper.ctx.getSharedPreferences("MCver", 0).getBoolean("sync_remains", true))
				SyncRemains(gsgs);
		}
	}

	// Получение справочника характеристик
	private void SyncCharacteristics(GetStoreGoodsSoap gsgs) {
		// Both characteristic values of each reply row go through insertFeature. A failed call
		// leaves featuresList empty, so nothing is inserted.
		dicDialog.ChangeText(getString(R.string.mc_fragment_1c_synchronization_features));
		featuresList = new ArrayList<Characteristic>();
		try {
			// Получаем и разбиваем те данные, которые пришли
			final ListOfCharacteristics resul = gsgs.GetCharacteristics();
			final int pCount = resul.size();
			for (int i = 0; i < pCount; i++) {
				final Characteristic ow = (Characteristic) resul.get(i);
				featuresList.add(ow);
			}
		} catch (final Exception e) {
			e.printStackTrace();
			exeption = e.toString();
			updateUI.sendEmptyMessage(0);
		}
		// INSERT DATA IN LOCAL DB
		for (int i =0; i < featuresList.size(); i++) {
			new DatabaseConnectorFeature().insertFeature(featuresList.get(i).char1);
			new DatabaseConnectorFeature().insertFeature(featuresList.get(i).char2);
		}
	}

	// Получение справочника контрагентов (из 1С)
	private void SyncKontragents(GetStoreGoodsSoap gsgs) {
		// Rows are matched by service uid: a found row is updated, otherwise a new row is
		// inserted. The "-" arguments and the "false" flag are fixed values for the columns the
		// service does not supply.
		dicDialog.ChangeText(getString(R.string.mc_fragment_1c_synchronization_contra));
		kontragentsList = new ArrayList<Kontragent>();
		try {
			// Получаем и разбиваем те данные, которые пришли
			final ListOfKontragents resul = gsgs.GetKontragents();
			final int pCount = resul.size();
			for (int i = 0; i < pCount; i++) {
				final Kontragent ow = (Kontragent) resul.get(i);
				kontragentsList.add(ow);
			}
		} catch (final Exception e) {
			e.printStackTrace();
			exeption = e.toString();
			updateUI.sendEmptyMessage(0);
		}
		// Заносим в БД данные: существующие обновляем, новые добавляем
		final DatabaseConnectorContra dct = new DatabaseConnectorContra();
		for (int i = 0; i < kontragentsList.size(); i++) {
			final Cursor cr = dct.getContraUID(kontragentsList.get(i).uid);
			if (cr.getCount() > 0) {
				cr.moveToFirst();
				dct.updateContragent(cr.getLong(cr.getColumnIndexOrThrow("_id")), "-", kontragentsList.get(i).uid, kontragentsList.get(i).name, "-", kontragentsList.get(i).edrpo,
				        kontragentsList.get(i).JurFiz, "false");
			} else {
				dct.insertContragent("-", kontragentsList.get(i).uid, kontragentsList.get(i).name, "-", kontragentsList.get(i).edrpo, kontragentsList.get(i).JurFiz, "false");
			}
			cr.close();
		}
	}

	// Передача новых контрагентов в 1С
	private void SyncPutKontragents(GetStoreGoodsSoap gsgs) {
		// Contragents created on the device have no service uid yet. They are sent with their
		// local _id as appKontragentId and the device id as AppID, and the reply's appUid carries
		// that _id back, so each returned uid is written to the right row.
		dicDialog.ChangeText(getString(R.string.mc_fragment_1c_synchronization_send_new_contra));
		// Выбираем контрагентов без UID 1С
		final DatabaseConnectorContra dcpn = new DatabaseConnectorContra();
		final Cursor dcpnc = dcpn.getContraWithoutUID();
		if (dcpnc.getCount() > 0) {
			final ListKontragents lg = new ListKontragents();
			dcpnc.moveToFirst();
			for (int d = 0; d < dcpnc.getCount(); d++) {
				final AppKontragent goo = new AppKontragent();
				// У новых контрагентов еще нет uid 1С, поэтому сопоставляем
				// ответ по нашему id из локальной БД
				goo.appKontragentId = dcpnc.getString(dcpnc.getColumnIndexOrThrow("_id"));
				goo.edrpo = dcpnc.getString(dcpnc.getColumnIndexOrThrow("contra_erdpoy"));
				goo.name = dcpnc.getString(dcpnc.getColumnIndexOrThrow("contra_name"));
				// Получим IMEI телефона
				final TelephonyManager tManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
				String uuid = tManager.getDeviceId();
				if (uuid == null) uuid = Settings.Secure.getString(getActivity().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
				goo.AppID = uuid;
				lg.add(goo);
				dcpnc.moveToNext();
			}
			// Если эта штука не пустая, то вызываем метод веб сервиса
			if (!lg.isEmpty()) {
				// Заполняем массив, с которым будем в дальшейщем распаковывать данные
				kontragentsList = new ArrayList<Kontragent>();
				try {
					final ListOfKontragents resul = gsgs.PutKontragents(lg);
					final int pCount = resul.size();
					for (int i = 0; i < pCount; i++) {
						final Kontragent ow = (Kontragent) resul.get(i);
						kontragentsList.add(ow);
					}
				} catch (final Exception e) {
					e.printStackTrace();
					exeption = e.toString();
					updateUI.sendEmptyMessage(0);
				}
				if (!kontragentsList.isEmpty()) {
					// Выбираем по нашему appUid всех и записываем в БД uid, присланные с 1С
					for (int i = 0; i < kontragentsList.size(); i++) {
						// appUid has to parse as a long; it is the local _id sent above.
						dcpn.updateContraUID(Long.valueOf(kontragentsList.get(i).appUid), kontragentsList.get(i).uid);
					}
				}
			}
		}
		dcpnc.close();
	}

	// Передача новых кассиров в 1С
	private void SyncPutCashiers(GetStoreGoodsSoap gsgs) {
		// Cashiers without a service uid are sent with their local _id, and the id in each reply
		// row names the local cashier whose uid is then stored.
		dicDialog.ChangeText(getString(R.string.mc_fragment_1c_synchronization_send_new_cashiers));
		final DatabaseConnectorCashier dcpn = new DatabaseConnectorCashier();
		final Cursor dcpnc = dcpn.getAllCashiersWithoutUID();
		if (dcpnc.getCount() > 0) {
			final ListCashiers lc = new ListCashiers();
			dcpnc.moveToFirst();
			for (int d = 0; d < dcpnc.getCount(); d++) {
				final AppCashier goo = new AppCashier();
				goo.id= dcpnc.getString(dcpnc.getColumnIndexOrThrow("_id"));
				goo.name = dcpnc.getString(dcpnc.getColumnIndexOrThrow("cashier_name"));
				goo.surname = dcpnc.getString(dcpnc.getColumnIndexOrThrow("cashier_surname"));
				lc.add(goo);
				dcpnc.moveToNext();
			}
			// Если эта штука не пустая, то вызываем метод веб сервиса
			if (!lc.isEmpty()) {
				// Заполняем массив, с которым будем в дальшейщем распаковывать данные
				cashiersList = new ArrayList<Cashier>();
				try {
					final ListOfCashiers resul = gsgs.PutCashiers(lc);
					final int pCount = resul.size();
					for (int i = 0; i < pCount; i++) {
						final Cashier ow = (Cashier) resul.get(i);
						cashiersList.add(ow);
					}
				} catch (final Exception e) {
					e.printStackTrace();
					exeption = e.toString();
					updateUI.sendEmptyMessage(0);
				}
				// Выбираем по нашему id всех и записываем в БД uid, присланные с 1С
				if (!cashiersList.isEmpty()) {
					for (int i = 0; i < cashiersList.size(); i++) {
						// id in the reply has to parse as a long; it is the local _id sent above.
						dcpn.updateCashierUID(Long.valueOf(cashiersList.get(i).id), cashiersList.get(i).uid);
					}
				}
			}
		}
		dcpnc.close();
	}

	// Получение справочника товары (из 1С)
	private void SyncGoods(GetStoreGoodsSoap gsgs) {
		// Downloads the goods of selectedStore and merges them into the product table, adding a
		// price-history row for each product it writes. Products flagged as edited on the device
		// are left untouched and get no price row.
		dicDialog.ChangeText(getString(R.string.mc_fragment_1c_synchronization_goods));
		goodsList = new ArrayList<Goods>();
		try {
			// Получаем и разбиваем те данные, которые пришли
			final ListGoods resul = gsgs.GetGoods(selectedStore.uid);
			final int pCount = resul.size();
			for (int i = 0; i < pCount; i++) {
				final Goods ow = (Goods) resul.get(i);
				goodsList.add(ow);
			}
		} catch (final Exception e) {
			e.printStackTrace();
			exeption = e.toString();
			updateUI.sendEmptyMessage(0);
		}
		
		// Для прайса
		final DateTime datePick = new DateTime();
		// One timestamp, cut to whole seconds, is used for every price row written in this run.
		final long prihodDate = datePick.getMillis() / 1000 * 1000;
				
		// Заносим в БД данные: существующие обновляем, новые добавляем
		final DatabaseConnectorProduct dct = new DatabaseConnectorProduct();
		for (int i = 0; i < goodsList.size(); i++) {
			
			final DatabaseConnectorPrices dcpr = new DatabaseConnectorPrices();
			// The price cursor is opened for each product only for its row count, and that count
			// plus one is passed to the product writes as a string.
			final Cursor cc = dcpr.getAll();
			
			final Cursor cr = dct.getProductUID(goodsList.get(i).uid);
			if (cr.getCount() > 0) {
				cr.moveToFirst();
				// Товары, отредактированные на устройстве, не перезаписываем
				if (!cr.getString(cr.getColumnIndexOrThrow("product_isEdit")).equals("true")) {
					// Штрих-код из 1С берем, только если в локальной БД он пустой
					if (!goodsList.get(i).BarCode.equals("") && cr.getString(cr.getColumnIndexOrThrow("product_code")).equals("")) {
						dct.updateproduct(cr.getLong(cr.getColumnIndexOrThrow("_id")), goodsList.get(i).BarCode, goodsList.get(i).Name, goodsList.get(i).PriceForSell.replace(",", ".").replace("\u00a0", "").equals(
						        "0") ? cr.getString(cr.getColumnIndexOrThrow("product_primal_price")) : goodsList.get(i).PriceForSell.replace(",", ".").replace("\u00a0", ""), goodsList.get(i).EdIzm, goodsList.get(i).Article,
						        "-", cr.getString(cr.getColumnIndexOrThrow("product_left")), String.valueOf(cc.getCount() + 1), goodsList.get(i).Char1.equals("") ? "" : String.valueOf(new DatabaseConnectorFeature().insertFeature(goodsList.get(i).Char1)),
						        goodsList.get(i).Char2.equals("") ? "" : String.valueOf(new DatabaseConnectorFeature().insertFeature(goodsList.get(i).Char2)), goodsList.get(i).uid, ""); // Характеристики 1 и 2
					} else {
						// Here the local barcode is kept, because either the service sent none or
						// the product already has one.
						dct.updateproduct(cr.getLong(cr.getColumnIndexOrThrow("_id")), cr.getString(cr.getColumnIndexOrThrow("product_code")), goodsList.get(i).Name, goodsList.get(i).PriceForSell.replace(",", ".").replace("\u00a0", "").equals(
						        "0") ? cr.getString(cr.getColumnIndexOrThrow("product_primal_price")) : goodsList.get(i).PriceForSell.replace(",", ".").replace("\u00a0", ""), goodsList.get(i).EdIzm, goodsList.get(i).Article,
						        "-", cr.getString(cr.getColumnIndexOrThrow("product_left")), String.valueOf(cc.getCount() + 1), goodsList.get(i).Char1.equals("") ? "" : String.valueOf(new DatabaseConnectorFeature().insertFeature(goodsList.get(i).Char1)),
						        goodsList.get(i).Char2.equals("") ? "" : String.valueOf(new DatabaseConnectorFeature().insertFeature(goodsList.get(i).Char2)), goodsList.get(i).uid, ""); // Характеристики 1 и 2
					}
					// Вставляем в прайс
					dcpr.insertCashbox(cr.getString(cr.getColumnIndexOrThrow("_id")), 
							goodsList.get(i).PriceForSell.replace(",", ".").replace("\u00a0", "").equals("0") ? cr.getString(cr.getColumnIndexOrThrow("product_primal_price")) : goodsList.get(i).PriceForSell.replace(",", ".").replace("\u00a0", ""), prihodDate);
				}
			} else {
				// New products start with stock "0" and take the service price as sent, even when
				// it is "0". An empty characteristic is stored as ""; a non-empty one is stored as
				// the value insertFeature returns.
				dct.insertproduct(goodsList.get(i).BarCode, goodsList.get(i).Name, goodsList.get(i).PriceForSell.replace(",", ".").replace("\u00a0", ""), goodsList.get(i).EdIzm, goodsList.get(i).Article, 
						"-", "0", String.valueOf(cc.getCount() + 1), goodsList.get(i).Char1.equals("") ? "" : String.valueOf(new DatabaseConnectorFeature().insertFeature(goodsList.get(i).Char1)), 
								goodsList.get(i).Char2.equals("") ? "" : String.valueOf(new DatabaseConnectorFeature().insertFeature(goodsList.get(i).Char2)),
						        goodsList.get(i).uid);
				// Нам надо получить ID добавленного элемента
				final Cursor cur = dct.getAllproduct();
				// The new row's _id is read from the last row of getAllproduct, which relies on
				// the insert landing last in that cursor's order.
				cur.moveToLast();
				// Вставляем в прайс
				dcpr.insertCashbox(cur.getString(cur.getColumnIndexOrThrow("_id")), 
						goodsList.get(i).PriceForSell.replace(",", ".").replace("\u00a0", ""), prihodDate);
				cur.close();
			}
			//
			cc.close();
			cr.close();
		}
	}

	// Получение справочника серийных номеров (из 1С)
	private void SyncSerials(GetStoreGoodsSoap gsgs) {
		// Serial numbers are only added, never updated: a uid already in the table is skipped.
		dicDialog.ChangeText(getString(R.string.mc_fragment_1c_synchronization_serials));
		serialsList = new ArrayList<Serial>();
		try {
			// Получаем и разбиваем те данные, которые пришли
			final ListOfSerials resul = gsgs.GetSerials(selectedStore.uid);
			final int pCount = resul.size();
			for (int i = 0; i < pCount; i++) {
				final Serial ow = (Serial) resul.get(i);
				serialsList.add(ow);
			}
		} catch (final Exception e) {
			e.printStackTrace();
			exeption = e.toString();
			updateUI.sendEmptyMessage(0);
		}

		// Подключаемся к БД с серийниками
		DatabaseConnectorSerialNumber dbcsn = new DatabaseConnectorSerialNumber();
		// Добавляем только те серийные номера, которых еще нет
		for (Serial serial : serialsList)
			if (!dbcsn.isSerialNumberAlreadyExist(serial.uid))
				dbcsn.insertSerialNumber(serial.uid, serial.serialName, serial.uidProduct);
	}

	// Получение списка приходов от 1С
	private void SyncIncoming(GetStoreGoodsSoap gsgs) {
		// Downloads incoming documents for selectedStore and stores each new one with its lines,
		// raising product stock by each line's amount. Documents already stored under their uidDoc
		// are skipped.
		dicDialog.ChangeText(getString(R.string.mc_fragment_1c_synchronization_incoming));
		incomingList = new ArrayList<Incoming>();
		try {
			// Получаем и разбиваем те данные, которые пришли
			final ListIncoming resul = gsgs.GetIncoming(selectedStore.uid);
			final int pCount = resul.size();
			for (int i = 0; i < pCount; i++) {
				final Incoming ow = (Incoming) resul.get(i);
				incomingList.add(ow);
			}
		} catch (final Exception e) {
			e.printStackTrace();
			exeption = e.toString();
			updateUI.sendEmptyMessage(0);
		}

		// Заносим в БД только новые приходы
		final DatabaseConnectorPrihod dcp = new DatabaseConnectorPrihod();
		for (int i = 0; i < incomingList.size(); i++) {
			// Смотрим, есть ли такой приход в нашей БД
			final Cursor curs = dcp.getPrihodUID(incomingList.get(i).uidDoc);
			// A document whose goods are not all stored yet waits for a later sync.
			boolean goodsKnown = true;
			// Product uids are checked only for documents not yet stored, and the loop stops at
			// the first unknown product; such a document is left for a later run.
			for (int j = 0; goodsKnown && !(curs.getCount() > 0) && j < incomingList.get(i).ListOfIncomingGoods.size(); j++) {
				final Cursor k = new DatabaseConnectorProduct().getProductUID(((IncomingGoods) incomingList.get(i).ListOfIncomingGoods.get(j)).uidGoods);
				goodsKnown = k.getCount() > 0;
				k.close();
			}
			// Если это новый приход, то сохраняем его в БД
			if (!(curs.getCount() > 0) && goodsKnown) {
				// Отыскиваем последний item, тем самым получает его ИД, для последующей вставки в таблицу самих значений
				final Cursor c = dcp.getAllPrihod();
				int newPrihod = 1;
				c.moveToLast();
				// The header id is predicted as the last _id + 1 (1 for an empty table) because
				// the lines are inserted before the header; a last _id of 41 gives 42. This relies
				// on insertPrihod below receiving that same id.
				if (c.getCount() > 0) newPrihod = c.getInt(c.getColumnIndexOrThrow("_id")) + 1;
				c.close();
				// Переведем дату
				final DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss");
				// DateDoc has to match yyyy-MM-dd'T'HH:mm:ss. The parsed time is cut to whole
				// seconds like the other stored dates.
				final DateTime dt = formatter.parseDateTime(incomingList.get(i).DateDoc);
				final long tempDate = dt.getMillis() / 1000 * 1000;
				//
				double sumPrihod = 0;
				double tempCount = 0;
				// А тут заносим сами значения
				for (int j = 0; j < incomingList.get(i).ListOfIncomingGoods.size(); j++) {
					final DatabaseConnectorPrihodTovar dct1 = new DatabaseConnectorPrihodTovar();
					// Находим товар по uid 1С
					final DatabaseConnectorProduct dcpp = new DatabaseConnectorProduct();
					// Price on a line is its total: the stored unit price is Price / Amount, and
					// sumPrihod adds Price. Price "150,00" with Amount "3" stores 50.0 per unit,
					// and every line gets the unit string "шт.".
					Cursor t = dcpp.getProductUID(((IncomingGoods) incomingList.get(i).ListOfIncomingGoods.get(j)).uidGoods);
					// The goodsKnown check above makes sure the product exists, so the cursor is
					// positioned on its row.
					if (t.getCount() > 0) {
						t.moveToFirst();
					}
					// Теперь вставляем данные
					dct1.insertPrihodTovar(t.getString(t.getColumnIndexOrThrow("_id")), String.valueOf(newPrihod), ((IncomingGoods) incomingList.get(i).ListOfIncomingGoods.get(j)).Amount.replace(",", "."), "шт.", 
							String.valueOf(Double.valueOf(((IncomingGoods) incomingList.get(i).ListOfIncomingGoods.get(j)).Price.replace(",", ".")) / Double.valueOf(((IncomingGoods) incomingList.get(i).ListOfIncomingGoods.get(j)).Amount.replace(",", "."))), tempDate);
					
					//
					sumPrihod = sumPrihod + Double.valueOf(((IncomingGoods) incomingList.get(i).ListOfIncomingGoods.get(j)).Price.replace(",", "."));
					tempCount = tempCount + Double.valueOf(((IncomingGoods) incomingList.get(i).ListOfIncomingGoods.get(j)).Amount.replace(",", ".")); 
					// Менеятем кол-во
					final double left = Double.valueOf(t.getString(t.getColumnIndexOrThrow("product_left"))) + Double.valueOf(((IncomingGoods) incomingList.get(i).ListOfIncomingGoods.get(j)).Amount.replace(",", "."));
					// Stock is increased, not replaced: a product_left of 4 plus an amount of
					// "2,5" gives 6.5.
					dcpp.updateproduct(Long.valueOf(t.getString(t.getColumnIndexOrThrow("_id"))), String.valueOf(left));
					t.close();
				}
				// Находим склад прихода
				DatabaseConnectorSklad dcs = new DatabaseConnectorSklad();
				// The header row is written only when the document's warehouse uid is known
				// locally; the lines and stock changes above have already been written either way.
				Cursor cs = dcs.getSkladUID(incomingList.get(i).Store);
				if (cs.getCount() > 0) {
					cs.moveToFirst();
					// The supplier is kept as the local contragent id found by its 1C uid, "-1" when none.
					final Cursor cc = new DatabaseConnectorContra().getContraUID(incomingList.get(i).Supplier);
					final String supplier = cc.moveToFirst() ? cc.getString(cc.getColumnIndexOrThrow("_id")) : "-1";
					cc.close();
					// Вставляем запись в Prihod (с uid 1С, проведен)
					dcp.insertPrihod(tempDate/*дата*/, supplier/*контрагент*/, cs.getString(cs.getColumnIndexOrThrow("_id")), String.valueOf(tempCount)/*количество*/, 
							"-"/*Комментарий*/, "-"/*возврат*/, String.valueOf(sumPrihod), 0/*полученная наценка*/, 0/*всего с наценкой*/, "true"/*проведен*/, incomingList.get(i).uidDoc);
				}
				cs.close();
			}
			curs.close();
		}
	}

	// Передача новых и отредактированных товаров в 1С
	private void SyncPutGoods(GetStoreGoodsSoap gsgs) {
		// Sends the products returned by getProductWithoutUIDAndEdited. The uid field carries the
		// local _id, so UidApp in the reply maps back to the local row. Afterwards the edit flag
		// is cleared on every product unless the call failed, so the next SyncGoods may
		// overwrite them.
		dicDialog.ChangeText(getString(R.string.mc_fragment_1c_synchronization_send_new_goods));
		final DatabaseConnectorProduct dcpn = new DatabaseConnectorProduct();
		final Cursor dcpnc = dcpn.getProductWithoutUIDAndEdited();
		if (dcpnc.getCount() > 0) {
			final ListGoods lg = new ListGoods();
			dcpnc.moveToFirst();
			for (int d = 0; d < dcpnc.getCount(); d++) {
				final Goods goo = new Goods();
				// Unit names other than the three listed keep the first code, which is also the
				// default.
				String tempProductUnit = "796";
				// Сразу преобразуем в международный код
				if (dcpnc.getString(dcpnc.getColumnIndexOrThrow("product_unit")).equals("шт"))
					tempProductUnit = "796";
				else if (dcpnc.getString(dcpnc.getColumnIndexOrThrow("product_unit")).equals("упак"))
					tempProductUnit = "778";
				else if (dcpnc.getString(dcpnc.getColumnIndexOrThrow("product_unit")).equals("кг"))
					tempProductUnit = "166";
				goo.Article = dcpnc.getString(dcpnc.getColumnIndexOrThrow("product_article"));
				goo.BarCode = dcpnc.getString(dcpnc.getColumnIndexOrThrow("product_code"));
				// Характеристики товара
				goo.Char1 = dcpnc.getString(dcpnc.getColumnIndexOrThrow("product_tthone"));
				goo.Char2 = dcpnc.getString(dcpnc.getColumnIndexOrThrow("product_tthtwo"));
				goo.Name = dcpnc.getString(dcpnc.getColumnIndexOrThrow("product_name"));
				goo.EdIzm = tempProductUnit;
				// PriceForSell is sent as "-", so prices are not uploaded with the goods.
				goo.PriceForSell = "-";
				goo.uid = dcpnc.getString(dcpnc.getColumnIndexOrThrow("_id"));
				lg.add(goo);
				dcpnc.moveToNext();
			}
			// Если эта штука не пустая, то вызываем метод веб сервиса
			if (!lg.isEmpty()) {
				// Заполняем массив, с которым будем в дальшейщем распаковывать данные
				putGoodsList = new ArrayList<PutGoods>();
				try {
					final ListOfPutGoods resul = gsgs.PutGoods(lg);
					final int pCount = resul.size();
					for (int i = 0; i < pCount; i++) {
						final PutGoods ow = (PutGoods) resul.get(i);
						putGoodsList.add(ow);
					}
				} catch (final Exception e) {
					e.printStackTrace();
					exeption = e.toString();
					updateUI.sendEmptyMessage(0);
					dcpnc.close();
					// The cursor is closed here because the early return skips the close at the
					// end of the method.
					return;
				}
				if (!putGoodsList.isEmpty()) {
					// Выбираем по нашему id всех и записываем в БД uid, присланные с 1С
					for (int i = 0; i < putGoodsList.size(); i++) {
						dcpn.updateproductUID(Long.valueOf(putGoodsList.get(i).UidApp), putGoodsList.get(i).Uid1c);
					}
				}
			}
		}
		// Снимаем со всех товаров признак редактирования на устройстве
		dcpn.setIsEditFalse();
		dcpnc.close();
	}

	// Передача новых складов в 1С
	private void SyncPutStores(GetStoreGoodsSoap gsgs) {
		// Warehouses without a service uid are sent with their local _id in the uid field, and
		// UidApp in each reply names the local row that receives Uid1c.
		dicDialog.ChangeText(getString(R.string.mc_fragment_1c_synchronization_send_new_warehouses));
		final DatabaseConnectorSklad dcpn = new DatabaseConnectorSklad();
		final Cursor dcpnc = dcpn.getSkladWithoutUID();
		if (dcpnc.getCount() > 0) {
			final ListStores lg = new ListStores();
			dcpnc.moveToFirst();
			for (int d = 0; d < dcpnc.getCount(); d++) {
				final Stores goo = new Stores();
				goo.Name = dcpnc.getString(dcpnc.getColumnIndexOrThrow("sklad_name"));
				goo.uid = dcpnc.getString(dcpnc.getColumnIndexOrThrow("_id"));
				lg.add(goo);
				dcpnc.moveToNext();
			}
			// Если эта штука не пустая, то вызываем метод веб сервиса
			if (!lg.isEmpty()) {
				// Заполняем массив, с которым будем в дальшейщем распаковывать данные
				putStoresList = new ArrayList<PutStores>();
				try {
					final ListOfPutStores resul = gsgs.PutStores(lg);
					final int pCount = resul.size();
					for (int i = 0; i < pCount; i++) {
						final PutStores ow = (PutStores) resul.get(i);
						putStoresList.add(ow);
					}
				} catch (final Exception e) {
					e.printStackTrace();
					exeption = e.toString();
					updateUI.sendEmptyMessage(0);
				}
				// Выбираем по нашему id всех и записываем в БД uid, присланные с 1С
				if (!putStoresList.isEmpty()) {
					for (int i = 0; i < putStoresList.size(); i++) {
						// UidApp has to parse as a long; it is the local _id sent as uid above.
						dcpn.updateSkladUID(Long.valueOf(putStoresList.get(i).UidApp), putStoresList.get(i).Uid1c);
					}
				}
			}
		}
		dcpnc.close();
	}

	// Передача движений по кассе
	private void SyncCashList(GetStoreGoodsSoap gsgs) {
		// Sends unsent cashbox movements in two batches: plain movements through PutCashInList,
		// and movements tied to a document through PutCashOutList. Each reply's NumDoc is the
		// local _id whose CashComplete flag is stored.
		dicDialog.ChangeText(getString(R.string.mc_fragment_1c_synchronization_send_cashbox_movements));
		// Выбираем неотправленные движения по кассе
		final DatabaseConnectorCashbox dcpn = new DatabaseConnectorCashbox();
		final Cursor dcpnc = dcpn.getSkladWithoutUID();
		if (dcpnc.getCount() > 0) {
			final ListOfCash lgOut = new ListOfCash();
			final ListOfCash lgIn = new ListOfCash();
			dcpnc.moveToFirst();
			for (int d = 0; d < dcpnc.getCount(); d++) {
				final CashDocuments goo = new CashDocuments();
				// Получим IMEI телефона
				final TelephonyManager tManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
				String uuid = tManager.getDeviceId();
				if (uuid == null) uuid = Settings.Secure.getString(getActivity().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
				goo.AppID = uuid;
				// NumDoc is the local row id, which is how the reply flags find their rows again.
				goo.NumDoc = dcpnc.getString(dcpnc.getColumnIndexOrThrow("_id"));
				goo.Date = new Date(dcpnc.getLong(dcpnc.getColumnIndexOrThrow("cashbox_date")));
				//
				if (dcpnc.getString(dcpnc.getColumnIndexOrThrow("cashbox_reason")).equals("-")) {
					// Это обычная операция
					goo.Cash = dcpnc.getString(dcpnc.getColumnIndexOrThrow("cashbox_cash"));
					goo.CashBoxIn = "";
				} else {
					// А это операция по приходу.
					// Отрицательное основание - это id прихода со знаком минус, берем его uid
					if (dcpnc.getLong(dcpnc.getColumnIndexOrThrow("cashbox_reason")) < 0) {
						// A negative reason is an incoming id with its sign flipped: -42 looks up
						// incoming 42 and sends its prihod_uid.
						final DatabaseConnectorPrihod dcp = new DatabaseConnectorPrihod();
						final Cursor c = dcp.getOnePrihod(dcpnc.getLong(dcpnc.getColumnIndexOrThrow("cashbox_reason")) * -1);
						c.moveToFirst();
						goo.CashBoxIn = c.getString(c.getColumnIndexOrThrow("prihod_uid"));
						c.close();
					} else {
						// A positive reason is sent as it is.
						goo.CashBoxIn = dcpnc.getString(dcpnc.getColumnIndexOrThrow("cashbox_reason"));
					}
					// Если сумма меньше нуля, превращаем её в плюс
					goo.Cash = dcpnc.getString(dcpnc.getColumnIndexOrThrow("cashbox_cash")).replace("-", "");
				}
				// CashBoxOut is always empty. For reason rows, every minus sign has been removed
				// from the amount above, so "-150.00" is sent as "150.00".
				goo.CashBoxOut = "";
				// Обычные операции идут в lgIn, операции по приходам - в lgOut, "-" пропускаем
				if (goo.CashBoxIn.equals(""))
				lgIn.add(goo);
				else if (!goo.CashBoxIn.equals("-"))
				lgOut.add(goo);
				//
				dcpnc.moveToNext();
			}
			// Если эта штука не пустая, то вызываем метод веб сервиса
			if (!lgOut.isEmpty()) {
				// Заполняем массив, с которым будем в дальшейщем распаковывать данные
				putCashList = new ArrayList<CashFlag>();
				// A movement whose reference came out as "-" went into neither batch and stays
				// unsent for a later run; SyncPutIncoming stores "-" for documents the service
				// refused.
				try {
					final ListCashFlag resul = gsgs.PutCashOutList(lgOut);
					final int pCount = resul.size();
					for (int i = 0; i < pCount; i++) {
						final CashFlag ow = (CashFlag) resul.get(i);
						putCashList.add(ow);
					}
				} catch (final Exception e) {
					e.printStackTrace();
					exeption = e.toString();
					updateUI.sendEmptyMessage(0);
				}
				// Записываем в БД признаки, присланные с 1С
				if (!putCashList.isEmpty()) {
					for (int i = 0; i < putCashList.size(); i++) {
						// CashComplete is stored as given on the row named by NumDoc, which has to
						// parse as a long.
						dcpn.updateCashUID(Long.valueOf(putCashList.get(i).NumDoc), putCashList.get(i).CashComplete);
					}
				}
			}
			// Если эта штука не пустая, то вызываем метод веб сервиса
			if (!lgIn.isEmpty()) {
				// Заполняем массив, с которым будем в дальшейщем распаковывать данные
				putCashList = new ArrayList<CashFlag>();
				try {
					final ListCashFlag resul = gsgs.PutCashInList(lgIn);
					final int pCount = resul.size();
					for (int i = 0; i < pCount; i++) {
						final CashFlag ow = (CashFlag) resul.get(i);
						putCashList.add(ow);
					}
				} catch (final Exception e) {
					e.printStackTrace();
					exeption = e.toString();
					updateUI.sendEmptyMessage(0);
				}
				// Записываем в БД признаки, присланные с 1С
				if (!putCashList.isEmpty()) {
					for (int i = 0; i < putCashList.size(); i++) {
						dcpn.updateCashUID(Long.valueOf(putCashList.get(i).NumDoc), putCashList.get(i).CashComplete);
					}
				}
			}
		}
		dcpnc.close();
	}

	// Передача приходов
	private void SyncPutIncoming(GetStoreGoodsSoap gsgs) {
		// Sends local incoming documents that are not yet accepted, each with its lines and every
		// line's product uid, all addressed to selectedStore.
		dicDialog.ChangeText(getString(R.string.mc_fragment_1c_synchronization_send_new_incoming));
		final DatabaseConnectorPrihod dcpn = new DatabaseConnectorPrihod();
		// Выбираем только НЕ проведенные
		final Cursor dcpnc = dcpn.getPrihodWithoutUIDandConduct();
		if (dcpnc.getCount() > 0) {
			final ListOfPutIncomingDocuments lpid = new ListOfPutIncomingDocuments();
			dcpnc.moveToFirst();
			for (int d = 0; d < dcpnc.getCount(); d++) {
				// Просто заполним сам приходной документ
				final PutIncomingDocuments goo = new PutIncomingDocuments();
				// Заполняем список для самого item'а документа
				final ListOfPutIncomingGoods lpig = new ListOfPutIncomingGoods();
				// Позиции приходной накладной
				final DatabaseConnectorPrihodTovar dcpt = new DatabaseConnectorPrihodTovar();
				// Lines are read by the header's local _id, which is also sent as NumDoc so that
				// the reply flags can find the header.
				final Cursor dcptc = dcpt.getPrihodTovarWhereId(Long.valueOf(dcpnc.getString(dcpnc.getColumnIndexOrThrow("_id"))));
				dcptc.moveToFirst();
				for (int v = 0; v < dcptc.getCount(); v++) {
					// Самые-самые позиции
					final PutIncomingGoods pig = new PutIncomingGoods();
					pig.Amount = dcptc.getString(dcptc.getColumnIndexOrThrow("prihodtovar_count"));
					pig.Price = dcptc.getString(dcptc.getColumnIndexOrThrow("prihodtovar_price"));
					// Находим товар по id, чтобы получить его uid 1С
					final DatabaseConnectorProduct dcp = new DatabaseConnectorProduct();
					final Cursor dcpc = dcp.getOneproduct(Long.valueOf(dcptc.getString(dcptc.getColumnIndexOrThrow("prihodtovar_id_tovara"))));
					dcpc.moveToFirst();
					pig.uidGoods = dcpc.getString(dcpc.getColumnIndexOrThrow("product_uid"));
					dcpc.close();
					// После всех инициализаций, таки добавляем в список item
					lpig.add(pig);
					dcptc.moveToNext();
				}
				dcptc.close();
				// Все, что касается отдельно прихода
				// Получим IMEI телефона
				final TelephonyManager tManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
				String uuid = tManager.getDeviceId();
				if (uuid == null) uuid = Settings.Secure.getString(getActivity().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
				goo.AppID = uuid;
				goo.Comment = dcpnc.getString(dcpnc.getColumnIndexOrThrow("prihod_comment"));
				goo.Date = new Date(dcpnc.getLong(dcpnc.getColumnIndexOrThrow("prihod_date")));
				goo.NumDoc = dcpnc.getString(dcpnc.getColumnIndexOrThrow("_id"));
				//
				final DatabaseConnectorContra dcc = new DatabaseConnectorContra();
				final Cursor tr = dcc.getOneContragent(Long.valueOf(dcpnc.getString(dcpnc.getColumnIndexOrThrow("prihod_contra_id"))));
				// Supplier stays unset when the contragent row is missing.
				if (tr.getCount() > 0) {
					tr.moveToFirst();
					goo.Supplier = tr.getString(tr.getColumnIndexOrThrow("contra_uid"));
				}
				tr.close();
				// Все приходы отправляем на текущий выбранный склад
				goo.uidStore = selectedStore.uid;
				// Every document in this batch names selectedStore as its warehouse, whatever
				// warehouse it was stored under locally.
				goo.ListOfPutIncomingGoods = lpig;

				lpid.add(goo);
				dcpnc.moveToNext();
			}
			// Если эта штука не пустая, то вызываем метод веб сервиса
			if (!lpid.isEmpty()) {
				// Заполняем массив, с которым будем в дальшейщем распаковывать данные
				putIncomingFlag = new ArrayList<IncomingFlag>();
				try {
					final ListIncomingFlag resul = gsgs.PutIncoming(lpid);
					final int pCount = resul.size();
					for (int i = 0; i < pCount; i++) {
						final IncomingFlag ow = (IncomingFlag) resul.get(i);
						putIncomingFlag.add(ow);
					}
				} catch (final Exception e) {
					e.printStackTrace();
					exeption = e.toString();
					updateUI.sendEmptyMessage(0);
				}
				// Записываем в БД признаки, присланные с 1С
				if (!putIncomingFlag.isEmpty()) {
					for (int i = 0; i < putIncomingFlag.size(); i++) {
						// Если приходит "0", сохраняем "-" как признак неотправленного
						dcpn.updatePrihodUID(Long.valueOf(putIncomingFlag.get(i).NumDoc), putIncomingFlag.get(i).SendingComplete.equals("0") ? "-" : putIncomingFlag.get(i).SendingComplete);
						//
						if (putIncomingFlag.get(i).SendingComplete.equals("0")) {
							// Each refused document overwrites exeption with its Comment before a
							// toast is queued.
							exeption = putIncomingFlag.get(i).Comment;
							updateUI.sendEmptyMessage(0);
						}
					}
				}
			}
		}
		dcpnc.close();
	}

	// Передача продаж (чеков), в том числе возвратов
	private void SyncSendSelling(GetStoreGoodsSoap gsgs) {
		// Sends unsent checks, returns included, with their lines. Each reply flag is stored on
		// its check by NumDoc, and a "0" flag stores "-" and shows the service's comment.
		dicDialog.ChangeText(getString(R.string.mc_fragment_1c_synchronization_send_new_checks));
		final DatabaseConnectorCheckLog dcpn = new DatabaseConnectorCheckLog();
		// Выбираем только неотправленные
		final Cursor dcpnc = dcpn.getSkladWithoutUIDno();
		if (dcpnc.getCount() > 0) {
			final ListOfSelling lpid = new ListOfSelling();
			dcpnc.moveToFirst();
			for (int d = 0; d < dcpnc.getCount(); d++) {
				// Документ продажи
				final SellingDocumets goo = new SellingDocumets();
				// Заполняем список для самого item'а документа
				final ListOfSellingGoods lpig = new ListOfSellingGoods();
				Date dtt = new Date();
				 dtt = new Date(dcpnc.getLong(dcpnc.getColumnIndexOrThrow("checklog_date")));
				final DatabaseConnectorCheckTovar dcpt = new DatabaseConnectorCheckTovar();
				final Cursor dcptc = dcpt.getCheckTovarWhereId(dcpnc.getString(dcpnc.getColumnIndexOrThrow("_id")));
				dcptc.moveToFirst();
				for (int v = 0; v < dcptc.getCount(); v++) {
					// Самые-самые позиции
					final SellingGoods pig = new SellingGoods();
					pig.Amount = dcptc.getString(dcptc.getColumnIndexOrThrow("checktovar_count"));
					pig.PriceDiscount = dcptc.getString(dcptc.getColumnIndexOrThrow("checktovar_skidka"));
					// Находим товар по id, чтобы получить его uid 1С
					final DatabaseConnectorProduct dcp = new DatabaseConnectorProduct();
					final Cursor dcpc = dcp.getOneproduct(Long.valueOf(dcptc.getString(dcptc.getColumnIndexOrThrow("checktovar_id"))));
					dcpc.moveToFirst();
					// Line data comes partly from the product row (uid, characteristics, name) and
					// partly from the check line (amount, discount, serial uid, price).
					pig.uidGoods = dcpc.getString(dcpc.getColumnIndexOrThrow("product_uid"));
					pig.Char1 = dcpc.getString(dcpc.getColumnIndexOrThrow("product_tthone"));
					pig.Char2 = dcpc.getString(dcpc.getColumnIndexOrThrow("product_tthtwo"));
					pig.GoodsName = dcpc.getString(dcpc.getColumnIndexOrThrow("product_name"));
					pig.uidSerial = dcptc.getString(dcptc.getColumnIndexOrThrow("checktovar_serial_uid"));
					// Актуальная цена товара
					DatabaseConnectorPrices dcp1 = new DatabaseConnectorPrices();
					Cursor cursor = dcp1.getActualPrice(dcpc.getString(dcpc.getColumnIndexOrThrow("_id")));
					cursor.moveToFirst();
					// The price sent is the one stored on the check line.
					pig.Price = dcptc.getString(dcptc.getColumnIndexOrThrow("checktovar_price"));
					cursor.close();
					dcpc.close();
					// После всех инициализаций, таки добавляем в список item
					lpig.add(pig);
					dcptc.moveToNext();
				}
				dcptc.close();
				// Все, что касается отдельно документа
				// Получим IMEI телефона
				final TelephonyManager tManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
				String uuid = tManager.getDeviceId();
				if (uuid == null) uuid = Settings.Secure.getString(getActivity().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
				goo.AppID = uuid;
				goo.Date = dtt;
				goo.NumDoc = dcpnc.getString(dcpnc.getColumnIndexOrThrow("_id"));
				goo.uidStore = selectedStore.uid;
				// Возврат - "1", продажа - "0"
				goo.TypeDoc = dcpnc.getString(dcpnc.getColumnIndexOrThrow("checklog_back")).equals("true") ? "1" : "0";

				goo.ListOfSellingGoods = lpig;

				lpid.add(goo);
				dcpnc.moveToNext();
			}
			// Если эта штука не пустая, то вызываем метод веб сервиса
			if (!lpid.isEmpty()) {
				// Заполняем массив, с которым будем в дальшейщем распаковывать данные
				putSellingFlag = new ArrayList<SellingFlag>();
				try {
					final ListSellingFlag resul = gsgs.PutSellingList(lpid);
					final int pCount = resul.size();
					for (int i = 0; i < pCount; i++) {
						final SellingFlag ow = (SellingFlag) resul.get(i);
						putSellingFlag.add(ow);
					}
				} catch (final Exception e) {
					e.printStackTrace();
					exeption = e.toString();
					updateUI.sendEmptyMessage(0);
				}
				// Each reply flag is written to the check named by NumDoc. An empty or failed
				// reply runs this loop zero times, so those checks stay unsent.
				for (int i = 0; i < putSellingFlag.size(); i++) {
					// Записываем в БД признаки, присланные с 1С
					dcpn.updateCheckLogUID(Long.valueOf(putSellingFlag.get(i).NumDoc), putSellingFlag.get(i).SellingComplete.equals("0") ? "-" : putSellingFlag.get(i).SellingComplete);
					//
					if (putSellingFlag.get(i).SellingComplete.equals("0")) {
						exeption = putSellingFlag.get(i).Comment;
						updateUI.sendEmptyMessage(0);
					}
				}
			}
		}
		dcpnc.close();
	}

	// Передача инвентаризаций
	private void SyncPutInventory(GetStoreGoodsSoap gsgs) {
		// Sends unsent inventory documents with the current count, accounted count and deviation
		// of each product. Replies are handled as for incoming documents: a "0" stores "-" and
		// shows the comment.
		dicDialog.ChangeText(getString(R.string.mc_fragment_1c_synchronization_send_new_inventory));
		DatabaseConnectorInventoryLog dcil = new DatabaseConnectorInventoryLog();
		// Выбираем только неотправленные
		final Cursor dcpnc = dcil.getInventoryWithoutUID();
		if (dcpnc.getCount() > 0) {
			final ListOfPutInventoryDocuments lpid = new ListOfPutInventoryDocuments();
			dcpnc.moveToFirst();
			for (int d = 0; d < dcpnc.getCount(); d++) {
				// Документ инвентаризации
				final PutInventoryDocuments goo = new PutInventoryDocuments();
				// Заполняем список для самого item'а документа
				final ListOfPutInventoryGoods lpig = new ListOfPutInventoryGoods();
				// Позиции инвентаризации
				final DatabaseConnectorInventoryTovar dcit = new DatabaseConnectorInventoryTovar();
				final Cursor dcptc = dcit.getInventoryTovarWhereId(dcpnc.getString(dcpnc.getColumnIndexOrThrow("_id")));
				dcptc.moveToFirst();
				for (int v = 0; v < dcptc.getCount(); v++) {
					// Самые-самые позиции
					final PutInventoryGoods pig = new PutInventoryGoods();
					pig.CurrentCount = dcptc.getString(dcptc.getColumnIndexOrThrow("inventorytovar_current_count"));
					pig.AccountingCount = dcptc.getString(dcptc.getColumnIndexOrThrow("inventorytovar_accounting_count"));
					pig.Deviation = dcptc.getString(dcptc.getColumnIndexOrThrow("inventorytovar_deviation"));
					// Нам надо найти id item'а
					final DatabaseConnectorProduct dcp = new DatabaseConnectorProduct();
					final Cursor dcpc = dcp.getOneproduct(Long.valueOf(dcptc.getString(dcptc.getColumnIndexOrThrow("inventorytovar_id"))));
					dcpc.moveToFirst();
					pig.uidGoods = dcpc.getString(dcpc.getColumnIndexOrThrow("product_uid"));
					dcpc.close();
					// После всех инициализаций, таки добавляем в список item
					lpig.add(pig);
					dcptc.moveToNext();
				}
				dcptc.close();
				// Все, что касается отдельно документа
				// Получим IMEI телефона
				final TelephonyManager tManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
				String uuid = tManager.getDeviceId();
				if (uuid == null) uuid = Settings.Secure.getString(getActivity().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
				goo.AppID = uuid;
				goo.Count = dcpnc.getString(dcpnc.getColumnIndexOrThrow("inventorylog_count"));
				goo.Date = new Date(dcpnc.getLong(dcpnc.getColumnIndexOrThrow("inventorylog_date")));
				goo.Deviation = dcpnc.getString(dcpnc.getColumnIndexOrThrow("inventorylog_deviation"));
				goo.NumDoc = dcpnc.getString(dcpnc.getColumnIndexOrThrow("_id"));
				// Every inventory document in the batch names selectedStore as its warehouse.
				goo.uidStore = selectedStore.uid;

				goo.ListOfPutInventoryGoods = lpig;
				lpid.add(goo);
				dcpnc.moveToNext();
			}
			// Если эта штука не пустая, то вызываем метод веб сервиса
			if (!lpid.isEmpty()) {
				// Заполняем массив, с которым будем в дальшейщем распаковывать данные
				putInventoryFlag = new ArrayList<InventoryFlag>();
				try {
					final ListInventoryFlag resul = gsgs.PutInventory(lpid);
					final int pCount = resul.size();
					for (int i = 0; i < pCount; i++) {
						final InventoryFlag ow = (InventoryFlag) resul.get(i);
						putInventoryFlag.add(ow);
					}
				} catch (final Exception e) {
					e.printStackTrace();
					exeption = e.toString();
					updateUI.sendEmptyMessage(0);
				}
				// Записываем в БД признаки, присланные с 1С
				if (!putInventoryFlag.isEmpty()) {
					for (int i = 0; i < putInventoryFlag.size(); i++) {
						// Если приходит "0", сохраняем "-" как признак неотправленного
						dcil.updateInventoryLogUID(Long.valueOf(putInventoryFlag.get(i).NumDoc), putInventoryFlag.get(i).SendingComplete.equals("0") ? "-" : putInventoryFlag.get(i).SendingComplete);
						//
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

	// Получение остатков на складе из 1С
	private void SyncRemains(GetStoreGoodsSoap gsgs) {
		// Replaces local stock with the service's remains for selectedStore.
		dicDialog.ChangeText(getString(R.string.mc_fragment_1c_synchronization_remains));
		remainsList = new ArrayList<Remain>();
		try {
			// Получаем и разбиваем те данные, которые пришли
			final ListRemains resul = gsgs.GetRemains(selectedStore.uid);
			final int pCount = resul.size();
			for (int i = 0; i < pCount; i++) {
				final Remain ow = (Remain) resul.get(i);
				remainsList.add(ow);
			}
		} catch (final Exception e) {
			e.printStackTrace();
			exeption = e.toString();
			updateUI.sendEmptyMessage(0);
			// A failed call returns before any stock is changed.
			return;
		}
		// Обнуляем остатки всех товаров
		DatabaseConnectorProduct dcpp1 = new DatabaseConnectorProduct();
		Cursor cursorAllProducts = dcpp1.getAllproduct();
		// Every product's stock is set to "0" first, so products missing from the reply end with
		// zero stock.
		if (cursorAllProducts.moveToFirst()) {
		   for (int i = 0; i < cursorAllProducts.getCount(); i++) {
			   dcpp1.updateproduct(Long.valueOf(cursorAllProducts.getString(cursorAllProducts.getColumnIndexOrThrow("_id"))), "0");
			   cursorAllProducts.moveToNext();
		   }
		}
		cursorAllProducts.close();
		//
		for (int i = 0; i < remainsList.size(); i++) {
			final DatabaseConnectorProduct dcpp = new DatabaseConnectorProduct();
			final Cursor t = dcpp.getProductUID(remainsList.get(i).uid);
			t.moveToFirst();
			if (t.getCount() > 0) {
				// Остаток заменяем значением из 1С, а не суммируем
				final double left = Double.valueOf(remainsList.get(i).Left);
				// Left is parsed and written back as a double string, so "5" is stored as "5.0".
				// Remains whose uid is not in the product table are ignored.
				dcpp.updateproduct(Long.valueOf(t.getString(t.getColumnIndexOrThrow("_id"))), String.valueOf(left));
			}
			t.close();
		}
	}
	// --------------------------------------------------------------//
	private void disableAllBTN() {
		// Disables all nine mode buttons; the click listener calls this before starting any mode
		// activity.
		buttonBack.setEnabled(false);
		buttonCreateCheck.setEnabled(false);
		buttonOb.setEnabled(false);
		buttonEnd.setEnabled(false);
		buttonCash.setEnabled(false);
		buttonDictionary.setEnabled(false);
		buttonPrihod.setEnabled(false);
		buttonLog.setEnabled(false);
		buttonLEFT.setEnabled(false);
	}

	/**
	 * Re-enables the buttons on resume. The four shift buttons are enabled only when shiftOpen is
	 * true, so a closed shift keeps them disabled.
	 */
	private void enableAllBTN() {
		if (shiftOpen) {
			buttonBack.setEnabled(true);
			buttonCreateCheck.setEnabled(true);
			buttonOb.setEnabled(true);
			buttonEnd.setEnabled(true);
		}
		buttonCash.setEnabled(true);
		buttonDictionary.setEnabled(true);
		buttonPrihod.setEnabled(true);
		buttonLog.setEnabled(true);
		buttonLEFT.setEnabled(true);
	}

	// Диалоговые окна
	public static class MyAlertDialog extends DialogFragment {
		/**
		 * Plain progress dialog showing the update-check message.
		 */
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final ProgressDialog progress = new ProgressDialog(getActivity());
			progress.setMessage(getString(R.string.mc_fragment_update_check));
			return progress;
		}
	}

	// Таймер демоверсии
	class firstTask extends TimerTask {
		/**
		 * Runs on the Timer thread and only sends an empty message, leaving the UI work to
		 * setUITimer.
		 */
		@Override
		public void run() {
			setUITimer.sendEmptyMessage(0);
		}
	}
	
	// Класс, чисто для изменения текста в диалоге при Sync
	public static class SyncDialog extends DialogFragment {

		/**
		 * dialog stays null until onCreateDialog runs. message keeps the latest text, so a dialog
		 * created later still starts with it.
		 */
		ProgressDialog dialog = null;
		String message = "";

		// Обновляет текст диалога в UI-потоке
		private Handler handler = new Handler() {
			// Created when showDialog builds the fragment, so setMessage runs on that thread even
			// when ChangeText is called from the loader thread.
			@Override
			public void handleMessage(Message msg) {
				if (dialog != null) dialog.setMessage(message);
			}
		};

		/**
		 * Stores the text, then signals the handler; a call made before the dialog exists only
		 * updates message.
		 */
		public void ChangeText(String msg) {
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

	// результат установки кассы и организации
	private Handler setUI = new Handler() {
		// Shows resultSetConst from the "SET" step. The message is sent from the loader thread and
		// handled on this handler's thread.
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			final Toast toast6 = Toast.makeText(getActivity(), resultSetConst, Toast.LENGTH_LONG);
			toast6.setGravity(Gravity.BOTTOM, 25, 100);
			toast6.show();
		}
	};

	// какая-то ошибка связи
	private Handler updateUI = new Handler() {
		// Shows the current exeption text, and returns without a toast once the fragment is
		// detached, since getActivity is then null.
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (getActivity() == null) {
				return;
			}
			final Toast toast6 = Toast.makeText(getActivity(), exeption, Toast.LENGTH_LONG);
			toast6.setGravity(Gravity.BOTTOM, 25, 100);
			toast6.show();
		}
	};

	// не указан адрес веб-сервиса
	private Handler adressUI = new Handler() {
		// Shown by any step that finds the "wsWeb" preference empty.
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			final Toast toast6 = Toast.makeText(getActivity(), getString(R.string.mc_fragment_web_service_url_is_not_specified), Toast.LENGTH_LONG);
			toast6.setGravity(Gravity.BOTTOM, 25, 100);
			toast6.show();
		}
	};
}
