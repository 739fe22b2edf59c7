/*
 * Runs the app's start-up flow. It decides where the dictionary database lives, checks the stored
 * license key against this device, and then either asks for a key or opens the cashier-selection
 * dialog. onActivityCreated reads the "MCver" preferences: with no saved storage choice, or with
 * an SD-card path whose file is gone, it shows a storage dialog; otherwise, after a one-second
 * delay, it compares the stored key, device id and time left. The string field TAG doubles as the
 * state flag that restartLoading, the background loader and onLoadFinished all read. The values
 * "REG" and "CHECK" make the loader call fsSoap.Register and keep its short code in resul, which
 * onLoadFinished acts on before clearing TAG.
 */
package com.norriria.mobilecommerce.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.data.NameValueStruct;
import com.norriria.mobilecommerce.data.NameValueStructList;
import com.norriria.mobilecommerce.db.DBHelper;
import com.norriria.mobilecommerce.db.DatabaseConnectorUserData;
import com.norriria.mobilecommerce.helper.SDCardManager;
import com.norriria.mobilecommerce.helper.UserHelper;
import com.norriria.mobilecommerce.ksoap.fsSoap;

import java.io.File;

@SuppressWarnings("deprecation")
public class SplashFragment extends Fragment implements LoaderManager.LoaderCallbacks<Void> {
    /**
     * Serves both as the log tag and as the state selector read by restartLoading,
     * loadInBackground and onLoadFinished. Its values are "", "DICTIONARY_DIALOG", "CHECK" and
     * "REG".
     */
    public String TAG = "Test";

    /**
     * Delay in milliseconds before the license check runs when a usable storage choice is already
     * saved.
     */
    private final int SPLASH_DISPLAY_LENGTH = 1000;
    /**
     * Holds the items of the storage dialog, so the click handler can map an index back to its
     * text. The last entry is always the exit option.
     */
    String[] pathes = null;
    boolean isFirstLoad = true;
    /**
     * Holds the code returned by Register, written on the loader thread and read in
     * onLoadFinished. 1 leads to saving data, while -1, -2 and -3 each show a toast. If Register
     * throws, it keeps whatever value it had before.
     */
    short resul = (short) 0;
    /**
     * Set once any field of the license dialog gains focus, and never reset. It decides whether
     * the soft keyboard is toggled when that flow ends.
     */
    boolean isAnyFocus = false;
    Button btnDemo = null;
    Button btnOK = null;
    /**
     * The three key parts, joined with "-", form the key sent to Register. etPass holds the pin
     * that is saved on success.
     */
    EditText etPassSMS1 = null;
    EditText etPassSMS2 = null;
    EditText etPassSMS3 = null;
    EditText etPass = null;
    public boolean isDemo = true;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this fragment instance, and so TAG, resul and the dialog fields, across
        // configuration changes.
        setRetainInstance(true);
        // An "EXIT" extra on the launching intent ends the process before any other start-up step.
        if (getActivity().getIntent().getBooleanExtra("EXIT", false)) {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
            getActivity().finish();
        }
        // Static application context that restartLoading and the storage dialog later use to reach
        // the "MCver" preferences.
        DBHelper.ctx = getActivity().getApplicationContext();

        // Two storage options: Value "false" for phone memory and "true" for the SD card, matching
        // the int_ext flag stored below.
        DBHelper.paths = new NameValueStructList();
        NameValueStruct phone = new NameValueStruct();
        phone.Name = "Память телефона";
        phone.Value = "false";
        DBHelper.paths.add(phone);
        NameValueStruct card = new NameValueStruct();
        card.Name = "Память sd-карты";
        card.Value = "true";
        DBHelper.paths.add(card);
        // "MCver" stores int_ext (true means SD card) and base_path (the full database file path).
        SharedPreferences pref = DBHelper.ctx.getSharedPreferences("MCver", Context.MODE_PRIVATE);

        // No int_ext means first start, so the storage dialog is shown. With int_ext true and no
        // file at base_path, the dialog is shown again with an SD-specific header. Phone storage
        // is never checked for a missing file.
        if (pref.contains("int_ext")) {
            if (pref.getBoolean("int_ext", false) && !new File((pref.getString("base_path", ""))).exists()) {
                TAG = "DICTIONARY_DIALOG";
                isFirstLoad = false;
                restartLoading();
            } else {
                // Runs on the main thread after SPLASH_DISPLAY_LENGTH, so the splash stays visible
                // for about a second.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // SetDB is called before any DatabaseConnectorUserData read.
                        DBHelper.Instance().SetDB();
                        DatabaseConnectorUserData dcc = new DatabaseConnectorUserData();
                        // Uses the telephony device id, falling back to Settings.Secure.ANDROID_ID
                        // when it is null. The same lookup recurs in every branch below.
                        TelephonyManager tManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                        String uuid = tManager.getDeviceId();
                        if (uuid == null)
                            uuid = Settings.Secure.getString(getActivity().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

                        // The license dialog is shown when the stored key is "-", the stored IMEI
                        // differs from this device, or time left is negative. For example, a
                        // stored key "1234-5678-9012" with a matching id and time left 0 passes,
                        // because 0 is not below 0.
                        if (dcc.getKey().equals("-") || !dcc.getIMEI().equals(uuid) || dcc.getTimeLeft() < 0) {
                            ShowLicence();
                        } else {
                            // When online, the stored key is re-checked by the server through the
                            // CHECK loader pass. When offline, the app goes straight to cashier
                            // selection.
                            if (isNetworkAvailable()) {
                                TAG = "CHECK";
                                restartLoading();
                            } else {
                                UserHelper.chooseCashierDialog(getActivity(), true);
                            }
                        }

                    }
                }, SPLASH_DISPLAY_LENGTH);
            }
        } else {
            TAG = "DICTIONARY_DIALOG";
            restartLoading();
        }
        // If loader 0 already exists, for example on a retained instance, this reconnects it to
        // this fragment's callbacks. initLoader reuses the existing loader rather than creating a
        // new one.
        LoaderManager lm = getLoaderManager();
        Loader loader = lm.getLoader(0);
        if (loader != null)
            lm.initLoader(0, null, this);
    }

    protected void startLoading() {
        // initLoader reuses an existing loader 0, whereas restartLoading always replaces it.
        getLoaderManager().initLoader(0, null, this);
    }

    protected void restartLoading() {
        // Only the dictionary state shows the storage dialog. Every call, whatever TAG holds, ends
        // by restarting loader 0 so that onCreateLoader reads the current TAG.
        if (TAG == "DICTIONARY_DIALOG") {
            String header;
            boolean exists = SDCardManager.IsExists();
            // A saved int_ext here means an earlier SD choice lost its file. The header then
            // reports either missing dictionaries or a missing SD card, depending on exists.
            if (DBHelper.ctx.getSharedPreferences("MCver", Context.MODE_PRIVATE).contains("int_ext"))
            {
                if (exists)
                    header = "Справочники на SD-карте отсутствуют! Выберите действие";
                else
                    header = "SD-карта отсутствует! Выберите действие";
            }
            else
                header = getString(R.string.splash_fragment_select_dictionaries_path);

            // With an SD card there are three items and index 2 exits. Without one there are two
            // items and index 1 exits, so the SD option is offered only when the card exists.
            if (exists)
                pathes = new String[]{"Загрузить справочники в память телефона",
                        "Загрузить справочники на установленную карту памяти", "Отмена, выйти из приложения"};
            else
                pathes = new String[]{"Загрузить справочники в память телефона", "Отмена, выйти из приложения"};
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(header);
            builder.setItems(pathes, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int item) {
                    // The last item is always the cancel option, whatever the list length.
                    if (item == pathes.length - 1) {
                        System.exit(0);
                        android.os.Process.killProcess(android.os.Process.myPid());
                    } else {
                        boolean int_ext;
                        // The choice is matched by item text. Any non-last item other than the
                        // phone-memory text counts as the SD option.
                        if (pathes[item].equals("Загрузить справочники в память телефона"))
                            int_ext = false;
                        else
                            int_ext = true;
                        String dictionary_path;
                        if (pathes[item].equals("Загрузить справочники в память телефона"))
                            dictionary_path = SDCardManager.GetCacheFolder(DBHelper.ctx);
                        else
                            dictionary_path = SDCardManager.GetSDFolder();

                        SharedPreferences pref = DBHelper.ctx.getSharedPreferences("MCver", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putBoolean("int_ext", int_ext);
                        // Stores the folder plus "/" plus DB_NAME. onActivityCreated tests this
                        // full path for existence on the next start.
                        editor.putString("base_path", dictionary_path + "/" + DBHelper.DB_NAME);
                        // commit writes synchronously, so both keys are stored before SetDB is
                        // called.
                        editor.commit();
                        DBHelper.Instance().SetDB();

                        // The loader was already restarted when the dialog appeared, with TAG
                        // still set to "DICTIONARY_DIALOG". That pass did nothing in the
                        // background, and this line clears TAG for later checks.
                        TAG = "";
                        dialog.dismiss();
                        DatabaseConnectorUserData dcc = new DatabaseConnectorUserData();
                        TelephonyManager tManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                        String uuid = tManager.getDeviceId();
                        if (uuid == null)
                            uuid = Settings.Secure.getString(getActivity().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

                        // After a storage choice no network check is made. A valid local license
                        // goes directly to cashier selection.
                        if (dcc.getKey().equals("-") || !dcc.getIMEI().equals(uuid) || dcc.getTimeLeft() < 0)
                            ShowLicence();
                        else
                            UserHelper.chooseCashierDialog(getActivity(), true);

                    }
                }

            });

            // The dialog cannot be dismissed without picking an item, so a storage choice or an
            // exit is forced.
            builder.setCancelable(false);
            builder.show();
        }
        // Logs under the current TAG value as its tag.
        Log.d(TAG, "restartLoading(): re-starting loader");
        // restartLoader discards any existing loader 0 and builds a new one through
        // onCreateLoader.
        getLoaderManager().restartLoader(0, null, this);
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    // LoaderManager.LoaderCallbacks<Void>
    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public Loader<Void> onCreateLoader(int id, Bundle args) {
        // loadInBackground runs on a worker thread. It reads TAG and the dialog fields from there
        // and leaves its result in resul rather than returning one.
        AsyncTaskLoader<Void> loader = new AsyncTaskLoader<Void>(getActivity()) {
            @Override
            public Void loadInBackground() {
                // Registration joins the three typed parts with "-". For example, "1234", "5678"
                // and "9012" become "1234-5678-9012", which is sent with the device id.
                if (TAG.equals("REG")) {
                    fsSoap soap = new fsSoap();
                    soap.Address = getResources().getString(R.string.WebServiceUrl);
                    TelephonyManager tManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                    String uuid = tManager.getDeviceId();
                    if (uuid == null)
                        uuid = Settings.Secure.getString(getActivity().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

                    try {
                        resul = soap.Register(etPassSMS1.getText().toString() + "-" + etPassSMS2.getText().toString() + "-"
                                + etPassSMS3.getText().toString(), uuid);
                    } catch (Exception e) {
                        // The exception is swallowed, so onLoadFinished then acts on the previous
                        // resul.
                        e.toString();
                    }
                }
                // The online check re-sends the key already stored in the user data.
                if (TAG.equals("CHECK")) {
                    DatabaseConnectorUserData dcc = new DatabaseConnectorUserData();
                    fsSoap soap = new fsSoap();
                    soap.Address = getResources().getString(R.string.WebServiceUrl);
                    TelephonyManager tManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                    String uuid = tManager.getDeviceId();
                    if (uuid == null)
                        uuid = Settings.Secure.getString(getActivity().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

                    try {
                        resul = soap.Register(dcc.getKey(), uuid);
                    } catch (Exception e) {
                        e.toString();
                    }
                }
                // The dictionary state does no background work; the loader finishes at once.
                if (TAG.equals("DICTIONARY_DIALOG")) {

                }
                return null;
            }
        };
        // The anonymous loader does not override onStartLoading, so forceLoad is what starts
        // loadInBackground.
        loader.forceLoad();
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Void> loader, Void result) {
        // Clears the dictionary state so the REG and CHECK branches below do not fire.
        if (TAG.equals("DICTIONARY_DIALOG"))
            TAG = "";
        if (TAG.equals("REG")) {
            if (resul == (short) 1) {
                TelephonyManager tManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                String uuid = tManager.getDeviceId();
                if (uuid == null)
                    uuid = Settings.Secure.getString(getActivity().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

                DatabaseConnectorUserData dcc = new DatabaseConnectorUserData();
                // On success, time left is set to 0, and the typed key, device id and pin are
                // saved. The local check in onActivityCreated then passes on later starts.
                dcc.updateUserTimeLeft(0);
                dcc.updateUserKey(etPassSMS1.getText().toString() + "-" + etPassSMS2.getText().toString() + "-"
                        + etPassSMS3.getText().toString(), uuid);
                dcc.updateUserPin(etPass.getText().toString());
                // Toggles the soft keyboard, which was raised once a dialog field got focus.
                if (isAnyFocus)
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
                            InputMethodManager.SHOW_IMPLICIT, 0);
                UserHelper.chooseCashierDialog(getActivity(), true);
            } else if (resul == (short) -1) {
                Toast toast = Toast.makeText(getActivity(), getString(R.string.splash_fragment_key_is_not_found),
                        Toast.LENGTH_LONG);
                toast.setGravity(Gravity.BOTTOM, 25, 100);
                toast.show();
            } else if (resul == (short) -2) {
                Toast toast = Toast.makeText(getActivity(),
                        getString(R.string.splash_fragment_key_is_not_connected_with_client), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.BOTTOM, 25, 100);
                toast.show();
            } else if (resul == (short) -3) {
                Toast toast = Toast.makeText(getActivity(),
                        getString(R.string.splash_fragment_key_connected_with_another_device), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.BOTTOM, 25, 100);
                toast.show();
            }
            // Cleared so that a later loader restart does not repeat the registration.
            TAG = "";
        }
        if (TAG.equals("CHECK")) {
            DatabaseConnectorUserData dcc = new DatabaseConnectorUserData();
            if (resul == (short) 1) {
                TelephonyManager tManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                String uuid = tManager.getDeviceId();
                if (uuid == null)
                    uuid = Settings.Secure.getString(getActivity().getApplicationContext().getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                // A confirmed stored key is written back with the current device id, and time left
                // is set to 0.
                dcc.updateUserTimeLeft(0);
                dcc.updateUserKey(dcc.getKey(), uuid);
                dcc.updateUserPin(dcc.getPin());
                // выбор кассира
                UserHelper.chooseCashierDialog(getActivity(), true);
            } else if (resul == (short) -1) {
                Toast toast = Toast.makeText(getActivity(), getString(R.string.splash_fragment_key_is_not_found),
                        Toast.LENGTH_LONG);
                toast.setGravity(Gravity.BOTTOM, 25, 100);
                toast.show();
                // On a rejected key with time left exactly 0, the stored key, trial time and pin
                // are reset to "-", the default and "0000". With time left above 0 the stored data
                // is kept. Either way the license dialog follows.
                if (dcc.getTimeLeft() == 0) {
                    TelephonyManager tManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                    String uuid = tManager.getDeviceId();
                    if (uuid == null)
                        uuid = Settings.Secure.getString(getActivity().getApplicationContext().getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                    dcc.updateUserKey("-", uuid);
                    dcc.setTrialTimeDefault();
                    dcc.updateUserPin("0000");
                }
                ShowLicence();
            } else if (resul == (short) -2) {
                Toast toast = Toast.makeText(getActivity(),
                        getString(R.string.splash_fragment_key_is_not_connected_with_client), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.BOTTOM, 25, 100);
                toast.show();
                if (dcc.getTimeLeft() == 0) {
                    TelephonyManager tManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                    String uuid = tManager.getDeviceId();
                    if (uuid == null)
                        uuid = Settings.Secure.getString(getActivity().getApplicationContext().getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                    dcc.updateUserKey("-", uuid);
                    dcc.setTrialTimeDefault();
                    dcc.updateUserPin("0000");
                }
                ShowLicence();
            } else if (resul == (short) -3) {
                Toast toast = Toast.makeText(getActivity(),
                        getString(R.string.splash_fragment_key_connected_with_another_device), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.BOTTOM, 25, 100);
                toast.show();
                if (dcc.getTimeLeft() == 0) {
                    TelephonyManager tManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                    String uuid = tManager.getDeviceId();
                    if (uuid == null)
                        uuid = Settings.Secure.getString(getActivity().getApplicationContext().getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                    dcc.updateUserKey("-", uuid);
                    dcc.setTrialTimeDefault();
                    dcc.updateUserPin("0000");
                }
                ShowLicence();
            }
            // Cleared so that a later restart does not repeat the check.
            TAG = "";
        }

        // In the REG, CHECK and dictionary cases TAG is already "", so this log uses an empty tag.
        Log.d(TAG, "onLoadFinished(): done loading!");
    }

    @Override
    public void onLoaderReset(Loader<Void> loader) {
    }

    /**
     * Builds the key-entry dialog and keeps its views in fields, because the loader and
     * onLoadFinished read them after OK is pressed.
     */
    public void ShowLicence() {

        final Dialog dialog = new Dialog(getActivity(), R.style.cust_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_login_main);

        btnDemo = (Button) dialog.findViewById(R.id.btnDemo);
        btnOK = (Button) dialog.findViewById(R.id.btnOK);

        android.view.View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    isAnyFocus = true;
            }
        };

        etPassSMS1 = (EditText) dialog.findViewById(R.id.etPassSMS1);
        etPassSMS2 = (EditText) dialog.findViewById(R.id.etPassSMS2);
        etPassSMS3 = (EditText) dialog.findViewById(R.id.etPassSMS3);
        etPass = (EditText) dialog.findViewById(R.id.etPass);

        etPassSMS1.setOnFocusChangeListener(focusListener);
        etPassSMS2.setOnFocusChangeListener(focusListener);
        etPassSMS3.setOnFocusChangeListener(focusListener);
        etPass.setOnFocusChangeListener(focusListener);

        // Prefills the pin with the stored value, which can be "0000" after a reset.
        etPass.setText(new DatabaseConnectorUserData().getPin());

        etPassSMS1.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reaching four characters moves focus to the next part. Any other length disables
                // OK, so editing an earlier part disables OK until the third part is edited again
                // to four characters.
                if (etPassSMS1.getText().toString().length() == 4) {
                    etPassSMS2.setFocusableInTouchMode(true);
                    etPassSMS2.requestFocus();
                } else
                    btnOK.setEnabled(false);
            }
        });
        etPassSMS2.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (etPassSMS2.getText().toString().length() == 4) {
                    etPassSMS3.setFocusableInTouchMode(true);
                    etPassSMS3.requestFocus();
                } else
                    btnOK.setEnabled(false);
            }
        });
        etPassSMS3.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the third part can enable OK, and only at exactly four characters.
                if (etPassSMS3.getText().toString().length() == 4)
                    btnOK.setEnabled(true);
                else
                    btnOK.setEnabled(false);
            }
        });

        DatabaseConnectorUserData dcc = new DatabaseConnectorUserData();
        // Demo is disabled once time left is 0 or below. At 0 a registered key is expected
        // instead.
        if (dcc.getTimeLeft() <= 0) {
            btnDemo.setEnabled(false);
            btnDemo.setBackgroundResource(R.drawable.main_b_selector_dis);
        } else
            btnDemo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Demo skips registration and opens cashier selection directly.
                    isDemo = true;
                    // выбор кассира
                	UserHelper.chooseCashierDialog(getActivity(), true);
                    dialog.dismiss();
                    if (isAnyFocus)
                        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
                                InputMethodManager.SHOW_IMPLICIT, 0);
                }
            });

        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sets the REG state before restarting the loader. The dialog is not dismissed
                // here, so failure toasts appear over it.
                TAG = "REG";
                restartLoading();
            }
        });

        // Cancelling, for example with the back key, closes the activity instead of continuing
        // without a license.
        dialog.setOnCancelListener(new Dialog.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                getActivity().finish();
            }
        });

        // Copies the window attributes and sets both sizes to WRAP_CONTENT. They are applied after
        // show().
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());

        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Returns true only when an active network exists and reports connected; with no active
     * network it returns false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

}
