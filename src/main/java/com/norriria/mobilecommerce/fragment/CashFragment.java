/*
 * Shows one day's cash total for a point of sale, records money put into or taken out of the
 * cashbox, and prints either a daily sales report or a cash-movement slip on a Bluetooth printer.
 * Sync() rebuilds the day's counters from the check log, check goods and cashbox tables for the
 * day in datePickFrom, and writes the total into tvProfit and into the static
 * CheckLogData.profitToday. The plus and minus buttons insert a cashbox row, set TAG to PRINT_CASH
 * and restart loader 0, while the print button sets TAG to PRINT. The loader's background task
 * reads TAG to pick which slip to send through the socket and stream held statically in BThelper,
 * and onLoadFinished clears TAG and removes the progress dialog. The twCash watcher and the
 * comment watcher keep the two buttons in step with the typed sum and the chosen operation.
 */
package com.norriria.mobilecommerce.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.mobilecommerce.BT.BThelper;
import com.norriria.mobilecommerce.PrihodActivity;
import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.data.CheckLogData;
import com.norriria.mobilecommerce.data.CheckTovarData;
import com.norriria.mobilecommerce.data.PrihodData;
import com.norriria.mobilecommerce.db.DatabaseConnectorCashbox;
import com.norriria.mobilecommerce.db.DatabaseConnectorCheckLog;
import com.norriria.mobilecommerce.db.DatabaseConnectorCheckTovar;
import com.norriria.mobilecommerce.db.DatabaseConnectorContra;
import com.norriria.mobilecommerce.db.DatabaseConnectorPrihod;
import com.norriria.mobilecommerce.db.DatabaseConnectorSklad;
import com.norriria.mobilecommerce.helper.ActionItem;
import com.norriria.mobilecommerce.helper.DecimalDigitsInputFilter;
import com.norriria.mobilecommerce.helper.QuickActionDropMenu;
import com.norriria.mobilecommerce.helper.TopRightMenuHelper;
import com.norriria.mobilecommerce.helper.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;

/**
 * Implements LoaderCallbacks<Void> so printing runs on a loader thread; the loader yields no
 * result, so all data passes through this fragment's fields and BThelper's static fields.
 */
public class CashFragment extends Fragment implements LoaderCallbacks<Void> {

    ImageButton icon=null;
    ProgressBar pbL=null;
    ImageButton ibtnDateFrom=null;
    TextView tvDateFrom=null;
    Button ibPrint=null;
    CheckBox cbCopy=null;
    Button btnPlus=null;
    Button btnMinus=null;
    EditText etSum=null;
    EditText etComm=null;
    TextView tvProfit=null;
    Button btnAllCash=null;
    TextView tvType=null;
    Button btnSelect=null;
    DatePicker dp=null;
    /**
     * The selected day; Sync() derives its day bounds from it, and the date dialog replaces it.
     */
    Date datePickFrom=new Date();
    /**
     * Date text printed on slips. Sync() sets it from Utils.toDate with every ".20" replaced by
     * ".", so a text such as 05.03.2024 becomes 05.03.24; the date dialog sets it from the default
     * date-time format instead.
     */
    String strDate="";


    /**
     * Seeds for the date picker; the picker writes the chosen day back here, so reopening it
     * starts on the last choice.
     */
    Calendar selectedCalendarDateFrom = Calendar.getInstance();
    Calendar selectedCalendarDateTo = Calendar.getInstance();

    /**
     * Counters below are zeroed and refilled by every Sync() call and then read by PrintReport.
     */
    int countCheck = 0;
    int countTovar = 0;
    double profit = 0;
    double profitDop = 0;
    double onCash = 0;
    double onCard = 0;
    int vozvratTovar = 0;
    double vozvratOnSum = 0;
    /**
     * Chooses the heading of the cash slip; plus sets it to true and minus to false just before
     * the slip is printed.
     */
    boolean isPlus=false;

    ArrayList<CheckLogData> checkList = null;
    ArrayList<CheckTovarData> tovarList = null;
    private PrihodData pd=null;
    /**
     * Passed as the reason of a minus cashbox row: "0" for a transfer, "1" for another takeaway,
     * and "-" followed by the receipt id for a delivery payment. Plus rows always store "-".
     */
    private String REASON="0";

    /**
     * Serves both as the log tag and as the mode read by the loader thread: "PRINT" prints the
     * sales report, "PRINT_CASH" the cash slip, and any other value prints nothing.
     */
    private String TAG ="Test";
    /**
     * Because setRetainInstance(true) keeps this instance across recreation, the first-run block
     * (disabling buttons, asking to enable Bluetooth) runs once per instance rather than on every
     * rotation.
     */
    boolean mFirstRun=true;
    /**
     * Created by showDialog(); the loader thread calls ChangeText on it, so it must exist before
     * the loader starts.
     */
    DictionaryDialog dicDialog=null;
    /**
     * Bound to the looper of the thread that builds the fragment; the loader thread posts UI work
     * through it.
     */
    private final Handler mHandler = new Handler();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Keeps field values such as the chosen day, TAG and mFirstRun across configuration
        // changes, while the views below are looked up again on each call.
        setRetainInstance(true);

        // Views are found on the activity, not on a fragment layout, so the hosting activity's
        // layout must contain all these ids.
        pbL=(ProgressBar)getActivity().findViewById(R.id.pbLoading);
        pbL.setVisibility(View.GONE);

        icon=(ImageButton)getActivity().findViewById(R.id.ibIcon);
        icon.setOnClickListener(new OnClickListener() {

            public void onClick(View arg0) {
                getActivity().finish();
            }
        });

        TopRightMenuHelper.buildSettingExitMenu(getActivity(), getActivity().findViewById(R.id.ibSettings));
        tvDateFrom=(TextView)getActivity().findViewById(R.id.tvDateFrom);
        ibtnDateFrom=(ImageButton)getActivity().findViewById(R.id.ibDateFrom);
        ibPrint = (Button)getActivity().findViewById(R.id.ibPrint);
        btnPlus=(Button)getActivity().findViewById(R.id.ibPlus);
        btnMinus=(Button)getActivity().findViewById(R.id.ibMinus);
        etSum=(EditText)getActivity().findViewById(R.id.etSum);
        etComm = (EditText)getActivity().findViewById(R.id.etComment);
        // Re-runs the sum check when the comment changes, so typing a comment can enable or
        // disable the buttons just as typing a sum does.
        etComm.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void afterTextChanged(Editable s) {
                // An empty sum or a literal "0" turns both buttons off; other zero forms such as
                // "0.0" reach twCash, which also disables both.
                if (etSum.getText().toString().trim().equals("")
                        || etSum.getText().toString().trim().equals("0")) {
                    disableButtons();
                } else {
                    // With the transfer or other-takeaway comment text the sum check is skipped,
                    // so the button state already set for that operation is kept.
                    if (!etComm.getText().toString().equals( "Перевод в основную кассу" ) &&
                            !etComm.getText().toString().equals( "Прочий вынос из кассы" )) {
                        // twCash is a field with an initializer, so it is already built when this
                        // listener can fire.
                        twCash.afterTextChanged(etSum.getText());
                    }
                }
            }
        });
        tvProfit=(TextView)getActivity().findViewById(R.id.tvProfitS);
        cbCopy=(CheckBox)getActivity().findViewById(R.id.cbCopy);
        btnAllCash=(Button)getActivity().findViewById(R.id.btnAllCash);
        tvType=(TextView)getActivity().findViewById(R.id.tvType);
        // Copies the current total into the sum field. setText fires twCash first, which sets both
        // buttons from the new sum; the lines that follow then adjust plus for the chosen
        // operation.
        btnAllCash.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

                // tvProfit holds a dot-separated number written by Sync(), so Double.valueOf can
                // parse it; a negative total clears the sum to 0 instead of copying it.
                if (Double.valueOf(tvProfit.getText().toString()) < 0) {
                    etSum.setText("0");
                    disableButtons();
                } else {
                    etSum.setText(tvProfit.getText().toString());
                    // Copying the full total for a transfer or other takeaway disables plus and
                    // enables minus.
                    if (etComm.getText().toString().equals( "Перевод в основную кассу" )) {
                        disablePlusButton();
                        enableMinusButton();
                    } else if (etComm.getText().toString().equals( "Прочий вынос из кассы" )) {
                        disablePlusButton();
                        enableMinusButton();
                    }
                }
            }
        });

        // Computes the total before the sum watcher is attached, so tvProfit holds a number before
        // any watcher parses it.
        Sync();

        etSum.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(20, 2)
        });
        etSum.addTextChangedListener(twCash);

        // Recomputes the counters for the chosen day before the report is printed, then switches
        // to report mode.
        ibPrint.setOnClickListener(new OnClickListener() {

            public void onClick(View arg0) {
                Sync();
                TAG = "PRINT";
                restartLoading();
            }
        });

        // Only a non-empty sum is stored; the typed text goes into the cashbox as a positive
        // amount with reason "-".
        btnPlus.setOnClickListener(new OnClickListener() {

            public void onClick(View arg0) {
                if (etSum.getText().toString().length()>0) {
                    Date datePick = new Date();
                    // Dividing and multiplying by 1000 drops the milliseconds: 12345 ms becomes 12
                    // s and then 12000 ms, matching the whole-second bounds used by Sync().
                    long dateFrom = datePick.getTime() / 1000 * 1000;
                    DatabaseConnectorCashbox dcc = new DatabaseConnectorCashbox();
                    dcc.insertCashbox(etSum.getText().toString(), "-",
                            etComm.getText().toString(), dateFrom, "0");
                    isPlus = true;
                    TAG = "PRINT_CASH";
                    restartLoading();
                    Toast toast = Toast.makeText(getActivity(), getString(R.string.cash_fragment_added_to_cashbox), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP, 25, 100);
                    toast.show();
                    // Recomputes the total so the new cashbox row shows at once in tvProfit.
                    Sync();
                }
            }
        });

        btnMinus.setOnClickListener(new OnClickListener(){

            public void onClick(View arg0) {
                if(etSum.getText().toString().length()>0) {
                    Date datePick = new Date();
                    long dateFrom = datePick.getTime() / 1000 * 1000;
                    DatabaseConnectorCashbox dcc = new DatabaseConnectorCashbox();
                    // Stores the amount negated, so "150.5" is saved as "-150.5"; Sync() adds
                    // cashbox rows as they are, which makes a minus row lower the total.
                    dcc.insertCashbox(
                            String.valueOf((Double.valueOf(etSum.getText().toString()) * -1)),
                            REASON, etComm.getText().toString(), dateFrom,
                            "0");
                    isPlus = false;
                    TAG = "PRINT_CASH";
                    restartLoading();
                    Toast toast = Toast.makeText(getActivity(), getString(R.string.cash_fragment_withdrawed_from_cashbox), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP, 25, 100);
                    toast.show();
                    Sync();
                }
            }
        });

        ibtnDateFrom.setOnClickListener(new OnClickListener() {

            public void onClick(View arg0) {
                ShowDateDialog(false);
            }
        });

        // The ids 1, 2 and 3 given here are the values the click switch below tests.
        ActionItem perItem = new ActionItem(1,getString(R.string.cash_fragment_transfer_to_main_cashbox), null);
        ActionItem yurItem = new ActionItem(2,getString(R.string.cash_fragment_other_takeaway_from_cashbox), null);
        ActionItem prihodItem = new ActionItem(3,getString(R.string.cash_fragment_payment_for_devilery), null);
        final QuickActionDropMenu quickAction2 = new QuickActionDropMenu(getActivity(),1);

        // Turns the pixel dimension back into a density-free size: 36 px at density 2.0 gives 18.
        int sizee = (int) (getResources().getDimension(R.dimen.AddCheckTextViewTextSize) / getResources().getDisplayMetrics().density);
        quickAction2.setTextSize(sizee);

        quickAction2.addActionItem(perItem);
        quickAction2.addActionItem(yurItem);
        quickAction2.addActionItem(prihodItem);
        quickAction2.setOnActionItemClickListener(new QuickActionDropMenu.OnActionItemClickListener() {


            public void onItemClick(QuickActionDropMenu source, int pos, int actionId) {
                // Cases 1 and 2 set the label, the comment and REASON, then enable only minus when
                // 0 < sum <= total. A sum outside that range leaves the buttons as they were, and
                // an empty sum disables both.
                switch (actionId) {
                    case 1:
                        tvType.setText(getString(R.string.cash_fragment_transfer_to_main_cashbox));
                        etComm.setText(getString(R.string.cash_fragment_transfer_to_main_cashbox));
                        REASON = "0";

                        if (!etSum.getText().toString().equals("")) {
                            if (Double.valueOf(etSum.getText().toString()) > 0 &&
                                    Double.valueOf(etSum.getText().toString()) <= Double.valueOf(tvProfit.getText().toString())) {
                                disablePlusButton();
                                enableMinusButton();
                            }
                        }
                        else
                            disableButtons();
                        break;
                    case 2:
                        tvType.setText(getString(R.string.cash_fragment_other_takeaway_from_cashbox));
                        etComm.setText(getString(R.string.cash_fragment_other_takeaway_from_cashbox));
                        REASON = "1";

                        if (!etSum.getText().toString().equals("")) {
                            if (Double.valueOf(etSum.getText().toString()) > 0 &&
                                    Double.valueOf(etSum.getText().toString()) <= Double.valueOf(tvProfit.getText().toString())) {
                                disablePlusButton();
                                enableMinusButton();
                            }
                        }
                        else
                            disableButtons();
                        break;
                    case 3:
                        // Opens the receipt screen asking for a selection; request code 0 is what
                        // onActivityResult reacts to.
                        Intent intent = new Intent(getActivity(), PrihodActivity.class);
                        intent.putExtra("request_prihod", true);
                        startActivityForResult(intent, 0);
                        break;
                }
            }
        });

        tvType.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                quickAction2.show(v);
            }
        });

        // The Bluetooth enable request uses request code 2, which onActivityResult ignores, so the
        // answer has no effect here beyond the adapter state.
        if (mFirstRun) {
            mFirstRun = false;
            disableButtons();
            Sync();
            if(BThelper.mBluetoothAdapter != null) {
                if (!BThelper.mBluetoothAdapter.isEnabled()) {
                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableIntent, 2);
                }
            }
        }

        // Reattaches to a loader 0 left over from an earlier instance, so its onLoadFinished
        // reaches this fragment; no new loader starts when none exists.
        LoaderManager lm = getLoaderManager();
        if (lm.getLoader(0) != null) {
            lm.initLoader(0, null, this);
        }
    }

    /**
     * Reads three tables for the day in datePickFrom and refreshes the counters, the shared total,
     * tvProfit, the date label and strDate. Callers run it before printing and after every cashbox
     * insert.
     */
    public void Sync(){
        countCheck = 0;
        countTovar = 0;
        profit = 0;
        profitDop = 0;
        onCash = 0;
        onCard = 0;
        vozvratTovar = 0;
        vozvratOnSum = 0;

        // Day bounds come from Utils and are truncated to whole seconds, the same way inserted
        // cashbox rows are stamped.
        long dateFrom = (Utils.getDateBeginDay(datePickFrom).getTime() / 1000) * 1000;
        long dateTo = (Utils.getDateEndDay(datePickFrom).getTime() / 1000) * 1000;

        checkList = new ArrayList<CheckLogData>();
        tovarList = new ArrayList<CheckTovarData>();

        DatabaseConnectorCheckLog dct = new DatabaseConnectorCheckLog();
        // Each check-log row becomes a CheckLogData; the obmen and back columns count as true only
        // when they hold the text "true".
        Cursor c = dct.getBetweenDate(dateFrom, dateTo);
        countCheck = c.getCount();
        c.moveToFirst();

        for (int i = 0; i < countCheck; i++) {
            CheckLogData checkLog = new CheckLogData();
            checkLog.Type = c.getString(c.getColumnIndexOrThrow("checklog_obmen")).equals("true");
            checkLog.Back = c.getString(c.getColumnIndexOrThrow("checklog_back")).equals("true");
            checkLog.Id = c.getString(c.getColumnIndexOrThrow("_id"));
            checkLog.TypePay = c.getString(c.getColumnIndexOrThrow("checklog_typepay"));
            checkLog.Date = new DateTime(c.getLong(c.getColumnIndexOrThrow("checklog_date")));
            checkList.add(checkLog);
            c.moveToNext();
        }
        c.close();

        // Summa is read only after this call, in the loop below.
        CheckLogData.CalculateSum(getActivity(), checkList);

        // Sales add to profit and to onCash when the pay type is the literal "Наличные", otherwise
        // to onCard; returns also add to profit and are counted apart. Checks of 100 in cash, 50
        // by card and one return with Summa s give profit 150 + s, onCash 100, onCard 50,
        // vozvratTovar 1 and vozvratOnSum s.
        for (int i = 0; i < countCheck; i++) {
            if (!checkList.get(i).Back) {
                profit += checkList.get(i).Summa;
                if (checkList.get(i).TypePay.equals("Наличные")) {
                    onCash += checkList.get(i).Summa;
                } else {
                    onCard += checkList.get(i).Summa;
                }
            } else {
                profit += checkList.get(i).Summa;
                vozvratTovar++;
                vozvratOnSum += checkList.get(i).Summa;
            }
        }

        DatabaseConnectorCheckTovar dct1 = new DatabaseConnectorCheckTovar();
        Cursor c1 = dct1.getBetweenDate(dateFrom, dateTo);

        int count = c1.getCount();
        c1.moveToFirst();
        for (int i = 0; i < count; i++) {
            // Compound assignment narrows the double sum back to int each time: countTovar 3 plus
            // a count of 1.5 gives 4.
            countTovar += Double.valueOf(c1.getString(c1.getColumnIndexOrThrow("checktovar_count")));
            c1.moveToNext();
        }
        c1.close();

        DatabaseConnectorCashbox dcc=new DatabaseConnectorCashbox();
        // The shown total is the day's check sums plus the day's cashbox movements, as at the end
        // of the day.
        Cursor cur=dcc.getBetweenDate(dateFrom, dateTo);

        int count2=cur.getCount();
        cur.moveToFirst();
        for (int i=0;i<count2;i++) {
            // Plus rows are stored positive and minus rows negative, so this sum is the day's net
            // cashbox movement.
            profitDop+=Double.valueOf(cur.getString(cur.getColumnIndexOrThrow("cashbox_cash")));
            cur.moveToNext();
        }
        cur.close();

        // Stored in a static field so both print methods read the same total the screen shows.
        CheckLogData.profitToday = profit + profitDop;

        TextView tv=(TextView)getActivity().findViewById(R.id.tvProfitS);
        DecimalFormat df = new DecimalFormat("##.##");
        // "##.##" rounds to two decimals with no grouping, and the replace turns a comma separator
        // into a dot: 1234.567 becomes "1234.57" in any locale.
        tv.setText(df.format(CheckLogData.profitToday).replace(",", "."));

        tvDateFrom.setText(getActivity().getString(R.string.from) + " " + Utils.toDate(datePickFrom));
        strDate = Utils.toDate(datePickFrom).replace(".20", ".");
    }

    /**
     * isTo picks which calendar and title are used; every call in this class passes false.
     */
    private void ShowDateDialog(final boolean isTo) {
        final Dialog dialog = new Dialog(getActivity(), R.style.cust_dialog);
        dialog.setContentView(R.layout.datepicktask);
        dialog.setCanceledOnTouchOutside(true);

        if (isTo)
            dialog.setTitle(getString(R.string.select_date_to));
        else
            dialog.setTitle(getString(R.string.select_date_from));

        dp = (DatePicker) dialog.findViewById(R.id.datePicker1);

        if (isTo)
            dp.init(selectedCalendarDateTo.get(Calendar.YEAR),  selectedCalendarDateTo.get(Calendar.MONTH),  selectedCalendarDateTo.get(Calendar.DATE), new OnDateChangedListener() {

                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                }
            });
        else
            dp.init(selectedCalendarDateFrom.get(Calendar.YEAR),  selectedCalendarDateFrom.get(Calendar.MONTH),  selectedCalendarDateFrom.get(Calendar.DATE), new OnDateChangedListener() {

                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                }
            });

        btnSelect = (Button) dialog.findViewById(R.id.btnSelect);
        btnSelect.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                dp.clearFocus();

                // Calendar.set takes the picker's zero-based month as it is, so both store the
                // same month index.
                if (isTo)
                    selectedCalendarDateTo.set(dp.getYear(), dp.getMonth(),  dp.getDayOfMonth());
                else
                    selectedCalendarDateFrom.set(dp.getYear(), dp.getMonth(),  dp.getDayOfMonth());

                // Picker months are zero-based, hence the +1; SimpleDateFormat's numeric fields
                // accept fewer digits than the pattern, so one-digit months and days still parse.
                String dateTemp = String.valueOf(dp.getYear()) + "-" +
                        String.valueOf((dp.getMonth() + 1)) + "-" +
                        String.valueOf(dp.getDayOfMonth());
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                DateFormat df = SimpleDateFormat.getDateTimeInstance();

                try {
                    // On a parse failure datePickFrom keeps the previous day.
                    datePickFrom = format.parse(dateTemp);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                tvDateFrom.setText(getActivity().getString(R.string.from) + " " + Utils.toDate(datePickFrom));

                // Builds the slip date from the default date-time format by removing a " 0:00:00"
                // time part; in a format that writes midnight differently, the time text stays in.
                strDate = df.format(datePickFrom).replace(" 0:00:00", "");

                // Choosing a day does not recompute totals; the next Sync() call (print, plus or
                // minus) uses the new day.
                dialog.dismiss();
            }
        });

        // Width and height are applied after show(), so the dialog fills the screen width.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.WRAP_CONTENT;
        dialog.show();

        dialog.getWindow().setAttributes(lp);
    }

    /**
     * initLoader reuses an existing loader 0 and its last result, whereas restartLoading()
     * discards it and runs a new load.
     */
    protected void startLoading() {
        pbL.setVisibility(View.VISIBLE);
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * Shows the progress dialog for both print modes before the loader starts, so dicDialog is set
     * when the background task calls ChangeText.
     */
    protected void restartLoading(){
        pbL.setVisibility(View.VISIBLE);
        if(TAG.equals("PRINT"))
            showDialog();

        if(TAG.equals("PRINT_CASH"))
            showDialog();

        Log.d(TAG, "restartLoading(): re-starting loader");
        // A new loader comes from onCreateLoader, whose forceLoad starts the background work.
        getLoaderManager().restartLoader(0, null, this);
    }

    /**
     * Writes the cash slip to BThelper.outStream, which the loader has just opened: a header, a
     * heading chosen by isPlus, the current total, the amount, the comment, and then the date and
     * footer. The two blocks sit in separate try statements, so a failure in the first still lets
     * the second be tried.
     */
    private void PrintCashReport() {
        try {
            BThelper.outStream.write(27);
            BThelper.outStream.write(33);
            BThelper.outStream.write(80);
            BThelper.outStream.write(27);
            BThelper.outStream.write(97);
            BThelper.outStream.write(3);

            // Every text is encoded with the "cp-1251" charset before it is sent.
            byte[] msgBuffer = "EXAMPLE TRADE".getBytes("cp-1251");
            BThelper.outStream.write(msgBuffer);
            BThelper.outStream.write(10);

            msgBuffer = "0000000000".getBytes("cp-1251");
            BThelper.outStream.write(msgBuffer);
            BThelper.outStream.write(10);

            msgBuffer = "Примерск, ул. Образцовая 1".getBytes("cp-1251");
            BThelper.outStream.write(msgBuffer);
            BThelper.outStream.write(10);

            msgBuffer = "Любой код".getBytes("cp-1251");
            BThelper.outStream.write(msgBuffer);
            BThelper.outStream.write(10);

            msgBuffer = ("_______________________").getBytes("cp-1251");
            BThelper.outStream.write(msgBuffer);
            BThelper.outStream.write(10);

            String str1="";

            if (isPlus)
                str1 = getString(R.string.cash_fragment_print_transfer_to_cashbox);
            else
                str1 = getString(R.string.cash_fragment_print_takeaway_from_cashbox);

            msgBuffer = (str1).getBytes("cp-1251");
            BThelper.outStream.write(msgBuffer);
            BThelper.outStream.write(10);
            BThelper.outStream.write(10);
            BThelper.outStream.flush();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            BThelper.outStream.write(27);
            BThelper.outStream.write(97);
            BThelper.outStream.write(1);

            BThelper.outStream.write(27);
            BThelper.outStream.write(33);
            BThelper.outStream.write(65);

            // "%.2f" follows the default locale, so "1234,50" is turned into "1234.50".
            byte[] msgBuffer = ("В кассе     : " + String.format("%.2f", CheckLogData.profitToday).replace(",", ".")).getBytes("cp-1251");
            BThelper.outStream.write(msgBuffer);
            BThelper.outStream.write(10);

            msgBuffer = (getString(R.string.cash_fragment_print_cash) + "    : " + etSum.getText().toString()).getBytes("cp-1251");
            BThelper.outStream.write(msgBuffer);
            BThelper.outStream.write(10);

            // An empty comment prints a fixed placeholder text instead.
            String str_temp=getString(R.string.cash_fragment_print_without_comment);

            if(etComm.getText().toString().length()>0) {
                str_temp=etComm.getText().toString();
            }

            msgBuffer = (getString(R.string.cash_fragment_print_comment) + " : " + str_temp).getBytes("cp-1251");
            BThelper.outStream.write(msgBuffer);
            BThelper.outStream.write(10);
            BThelper.outStream.flush();

            BThelper.outStream.write(27);
            BThelper.outStream.write(33);
            BThelper.outStream.write(81);

            BThelper.outStream.write(27);
            BThelper.outStream.write(97);
            BThelper.outStream.write(3);

            msgBuffer = ("_______________________").getBytes("cp-1251");
            BThelper.outStream.write(msgBuffer);
            BThelper.outStream.write(10);

            // Prints strDate as last set by Sync() or by the date dialog.
            msgBuffer = strDate.getBytes("cp-1251");
            BThelper.outStream.write(msgBuffer);
            BThelper.outStream.write(10);


            BThelper.outStream.write(10);

            msgBuffer = getString(R.string.cash_fragment_print_not_fiscal_check).getBytes("cp-1251");
            BThelper.outStream.write(msgBuffer);
            BThelper.outStream.write(10);
            BThelper.outStream.write(10);
            BThelper.outStream.write(10);
            BThelper.outStream.write(10);
            BThelper.outStream.write(10);
            BThelper.outStream.write(10);
            BThelper.outStream.flush();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the daily report from the counters of the last Sync(): number of checks, goods count,
     * total, returns, the cash total and two signature blocks. Doubles are printed with
     * String.valueOf, so 150 appears as "150.0", unlike the two-decimal amounts on the cash slip.
     */
    private void PrintReport() {
        try {
            BThelper.outStream.write(27);
            BThelper.outStream.write(97);
            BThelper.outStream.write(3);

            // The ".20" replace runs again here, so a strDate from the date dialog is shortened
            // too.
            byte[] msgBuffer = (getString(R.string.cash_fragment_print_selling_for) + " " + strDate.replace(".20", ".")).getBytes("cp-1251");
            BThelper.outStream.write(msgBuffer);
            BThelper.outStream.write(10);

            BThelper.outStream.write(10);
            BThelper.outStream.flush();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            BThelper.outStream.write(27);
            BThelper.outStream.write(97);
            BThelper.outStream.write(1);

            BThelper.outStream.write(27);
            BThelper.outStream.write(33);
            BThelper.outStream.write(65);

            byte[] msgBuffer = (getString(R.string.cash_fragment_print_total_checks_per_day) + "              : " + String.valueOf(countCheck)).getBytes("cp-1251");
            BThelper.outStream.write(msgBuffer);
            BThelper.outStream.write(10);

            msgBuffer = (getString(R.string.cash_fragment_print_total_count) + "              : " + String.valueOf(countTovar)).getBytes("cp-1251");
            BThelper.outStream.write(msgBuffer);
            BThelper.outStream.write(10);

            msgBuffer = (getString(R.string.cash_fragment_print_total_sum) + "                         : " + String.valueOf(profit) + "грн.").getBytes("cp-1251");
            BThelper.outStream.write(msgBuffer);
            BThelper.outStream.write(10);
            BThelper.outStream.flush();

            msgBuffer = (getString(R.string.cash_fragment_print_goods_return) + "                   : " + String.valueOf(vozvratTovar)).getBytes("cp-1251");
            BThelper.outStream.write(msgBuffer);
            BThelper.outStream.write(10);
            BThelper.outStream.flush();

            msgBuffer = (getString(R.string.cash_fragment_print_total_sum) + "                         : " + String.valueOf(vozvratOnSum) + "грн.").getBytes("cp-1251");
            BThelper.outStream.write(msgBuffer);
            BThelper.outStream.write(10);
            BThelper.outStream.flush();

            // Reads the shared total set by Sync(), which includes cashbox movements, while the
            // total line above shows check sums alone.
            msgBuffer = (getString(R.string.cash_fragment_print_cash_handover) + "                   : " + String.valueOf(CheckLogData.profitToday) + "грн.").getBytes("cp-1251");
            BThelper.outStream.write(msgBuffer);
            BThelper.outStream.write(10);
            BThelper.outStream.write(10);
            BThelper.outStream.write(10);
            BThelper.outStream.write(10);
            BThelper.outStream.write(10);
            BThelper.outStream.flush();

            msgBuffer = (getString(R.string.cash_fragment_print_report_signed_name)).getBytes("cp-1251");
            BThelper.outStream.write(msgBuffer);
            BThelper.outStream.write(10);
            BThelper.outStream.write(10);
            BThelper.outStream.flush();

            msgBuffer = (getString(R.string.cash_fragment_print_sign) + "            ___________________________").getBytes("cp-1251");
            BThelper.outStream.write(msgBuffer);
            BThelper.outStream.write(10);
            BThelper.outStream.write(10);
            BThelper.outStream.flush();

            msgBuffer = (getString(R.string.cash_fragment_print_report_signed_name)).getBytes("cp-1251");
            BThelper.outStream.write(msgBuffer);
            BThelper.outStream.write(10);
            BThelper.outStream.write(10);
            BThelper.outStream.flush();

            msgBuffer = (getString(R.string.cash_fragment_print_sign) + "            ___________________________").getBytes("cp-1251");
            BThelper.outStream.write(msgBuffer);
            BThelper.outStream.write(10);
            BThelper.outStream.write(10);
            BThelper.outStream.write(10);
            BThelper.outStream.write(10);
            BThelper.outStream.write(10);
            BThelper.outStream.write(10);
            BThelper.outStream.write(10);
            BThelper.outStream.flush();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call builds a fresh loader and calls forceLoad, so the background work starts as soon
     * as restartLoader creates it.
     */
    @Override
    public Loader<Void> onCreateLoader(int id, Bundle args) {
        AsyncTaskLoader<Void> loader = new AsyncTaskLoader<Void>(getActivity()) {

            @Override
            public Void loadInBackground() {

                // Nothing is printed when no printer address is stored; the load then finishes at
                // once.
                if(TAG.equals("PRINT")) {
                    if(!BThelper.addressPrinter.equals("")) {
                        try {
                            // ChangeText is safe to call from this thread because the dialog
                            // updates its text through its own handler.
                            dicDialog.ChangeText(getString(R.string.cash_fragment_connect_to_printer) + " \"" + BThelper.addressPrinter + "\"");

                            BluetoothDevice device = BThelper.mBluetoothAdapter.getRemoteDevice(BThelper.addressPrinter);
                            // A new socket is created only when the flag says none is connected;
                            // otherwise the stored socket is reused. The stream is taken before
                            // connect().
                            if (!BThelper.bts_connected)
                                BThelper.btSocket = device.createRfcommSocketToServiceRecord(BThelper.MY_UUID);
                            BThelper.outStream = BThelper.btSocket.getOutputStream();

                            BThelper.btSocket.connect();
                            BThelper.bts_connected = true;

                            dicDialog.ChangeText(getString(R.string.cash_fragment_print_printing));

                            // With the copy box checked the report is printed twice and the task
                            // waits 4000 ms instead of 2000 ms before the socket is closed.
                            if (cbCopy.isChecked()) {
                                PrintReport();
                                PrintReport();
                                Thread.sleep(4000);
                            } else {
                                PrintReport();
                                Thread.sleep(2000);
                            }

                            try {
                                BThelper.btSocket.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Clearing the flag makes the next print create a fresh socket.
                            BThelper.bts_connected = false;

                            Log.d("Cash", "...Connection established and data link opened...");

                        } catch (IOException e) {
                            // On a connection or write failure the socket is closed and the flag
                            // cleared; if closing fails, the toast is posted through mHandler
                            // because a toast must be shown on the UI thread.
                            try {
                                if (BThelper.btSocket != null)
                                    BThelper.btSocket.close();
                                BThelper.bts_connected = false;
                            } catch (IOException e2) {
                                BThelper.bts_connected = false;
                                mHandler.post(new Runnable() {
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
                else if(TAG.equals("PRINT_CASH")) {
                    if(!BThelper.addressPrinter.equals("")) {
                        try {
                            dicDialog.ChangeText(getString(R.string.cash_fragment_connect_to_printer) + " \"" + BThelper.addressPrinter + "\"");

                            BluetoothDevice device = BThelper.mBluetoothAdapter.getRemoteDevice(BThelper.addressPrinter);
                            if (!BThelper.bts_connected)
                                BThelper.btSocket = device.createRfcommSocketToServiceRecord(BThelper.MY_UUID);
                            BThelper.outStream = BThelper.btSocket.getOutputStream();

                            BThelper.btSocket.connect();
                            BThelper.bts_connected = true;

                            PrintCashReport();

                            Thread.sleep(2000);

                            try {
                                BThelper.btSocket.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            BThelper.bts_connected = false;

                            Log.d("Cash", "...Connection established and data link opened...");

                        } catch (IOException e) {
                            try {
                                if (BThelper.btSocket != null)
                                    BThelper.btSocket.close();
                                BThelper.bts_connected = false;
                            } catch (IOException e2) {
                                BThelper.bts_connected = false;
                                mHandler.post(new Runnable() {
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
                // The result is always null; onLoadFinished reads only TAG.
                return null;
            }
        };
        loader.forceLoad();
        return loader;
    }

    /**
     * Runs on the UI thread. Clearing TAG keeps a reattached or restarted loader from printing
     * again.
     */
    @Override
    public void onLoadFinished(Loader<Void> loader, Void result) {
        if(TAG.equals("PRINT")) {
            hideDialog();
            TAG="";
        }

        if(TAG.equals("PRINT_CASH")) {
            hideDialog();
            // Clearing the sum fires twCash, which disables both buttons; clearing the comment
            // does the same through the comment watcher.
            etSum.setText("");
            etComm.setText("");
            TAG="";
        }
        pbL.setVisibility(View.GONE);
        Log.d(TAG, "onLoadFinished(): done loading!");
    }


    @Override
    public void onLoaderReset(Loader<Void> arg0) {

    }

    /**
     * Removes any earlier dialog with the "dialog" tag and shows a new, non-cancelable one in the
     * same transaction, so only one progress dialog is shown.
     */
    private void showDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }

        dicDialog = new DictionaryDialog();
        dicDialog.setCancelable(false);
        dicDialog.show(ft, "dialog");
    }

    /**
     * Posted to the UI thread; when the dialog is found it is removed and the hosting activity is
     * finished, so the screen closes after a print.
     */
    private void hideDialog() {
        mHandler.post(new Runnable() {
            public void run() {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                Fragment prev = getFragmentManager().findFragmentByTag("dialog");

                if (prev != null) {
                    ft.remove(prev).commit();
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Static nested so the framework can rebuild it; the text is kept in a field, so a dialog
     * built after ChangeText still shows the latest message.
     */
    public static class DictionaryDialog extends DialogFragment{
        ProgressDialog dialog = null;
        String message="";

        // Updates the progress text on the UI thread
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                dialog.setMessage(message);
            }
        };

        /**
         * Callable from the loader thread: stores the text, then sends an empty message so the
         * handler applies it.
         */
        public void ChangeText(String msg){
            GetMessage(msg);
            handler.sendEmptyMessage(0);
        }

        private void GetMessage(String msg){
            message=msg;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // A plain ProgressDialog seeded with the current message.
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage(message);
            return dialog;
        }
    };

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // Only the receipt request (code 0) with RESULT_OK is handled; the receipt id arrives as a
        // string extra and is parsed to long.
        if (requestCode == 0 && responseCode == Activity.RESULT_OK) {
            DatabaseConnectorPrihod dcp = new DatabaseConnectorPrihod();
            Cursor c = dcp.getOnePrihod(Long.valueOf(intent.getStringExtra("prihod_id")));
            c.moveToFirst();

            // Fills pd from each row of the cursor, so after the loop it holds the last row read.
            for (int i = 0; i < c.getCount(); i++) {
                pd = new PrihodData();
                pd.Id = c.getString(c.getColumnIndexOrThrow("_id"));

                // A contragent id of "-1", or an id with no matching row, yields the fixed
                // no-contragent text.
                if(!c.getString(c.getColumnIndexOrThrow("prihod_contra_id")).equals("-1")){
                    DatabaseConnectorContra dctt=new DatabaseConnectorContra();
                    Cursor cu=dctt.getOneContragent(Long.valueOf(c.getString(c.getColumnIndexOrThrow("prihod_contra_id"))));
                    if(cu.getCount()>0) {
                        cu.moveToFirst();
                        pd.Contragent=cu.getString(cu.getColumnIndexOrThrow("contra_name"));
                    }
                    else
                        pd.Contragent = getString(R.string.cash_fragment_without_contra);
                    cu.close();
                }else
                    pd.Contragent = getString(R.string.cash_fragment_without_contra);

                pd.Comment = c.getString(c.getColumnIndexOrThrow("prihod_comment"));

                DatabaseConnectorSklad dcs=new DatabaseConnectorSklad();
                Cursor cs=dcs.getOneSklad(Long.valueOf(c.getString(c.getColumnIndexOrThrow("prihod_sklad"))));

                // The warehouse name is set only when a matching row exists.
                if(cs.getCount()>0){
                    cs.moveToFirst();
                    pd.Sklad=cs.getString(cs.getColumnIndexOrThrow("sklad_name"));
                }
                cs.close();

                pd.UID = (c.getString(c.getColumnIndexOrThrow(
                        "prihod_uid")));
                pd.SumNDS = c.getDouble(c.getColumnIndexOrThrow("prihod_summa_nds"));
                pd.Sum = c.getDouble(c.getColumnIndexOrThrow("prihod_summa"));
                // Integer flags count as true only when equal to 1, and the conduct column only
                // when it holds "true".
                pd.isNDS = c.getInt(c.getColumnIndexOrThrow("prihod_is_sum_nds")) == 1;
                pd.WithNDS = c.getInt(c.getColumnIndexOrThrow("prihod_with_sum")) == 1;
                pd.isConduct = c.getString(c.getColumnIndexOrThrow("prihod_conduct")).equals("true");
                pd.Date = new DateTime(c.getLong(c.getColumnIndexOrThrow("prihod_date")));
            }
            c.close();

            etComm.setText(getString(R.string.cash_fragment_payment_for_devilery));
            // Fills the sum with two decimals and a dot: 1500.5 becomes "1500.50". This fires
            // twCash, whose button choice the lines below then override.
            etSum.setText(String.format("%.2f",pd.Sum).replace(",", "."));
            tvType.setText(getString(R.string.cash_fragment_payment_for_devilery) + " №" + pd.Id);
            // A receipt id of 42 gives "-42", which cannot clash with the "0" and "1" reasons.
            REASON="-" + pd.Id;

            disablePlusButton();
            enableMinusButton();
        }
    }

    private void enablePlusButton() {
        btnPlus.setEnabled(true);
    }

    private void disablePlusButton() {
        btnPlus.setEnabled(false);
    }

    private void enableMinusButton() {
        btnMinus.setEnabled(true);
    }

    private void disableMinusButton() {
        btnMinus.setEnabled(false);
    }

    private void enableButtons() {
        enableMinusButton();
        enablePlusButton();
    }

    /**
     * Used whenever the sum is empty or zero, so neither plus nor minus can store an empty or zero
     * amount.
     */
    private void disableButtons() {
        disableMinusButton();
        disablePlusButton();
    }

    /**
     * Sets the buttons from the sum: minus needs 0 < sum <= total, and plus needs sum > 0. With a
     * total of 500, a sum of 200 enables both, 600 enables only plus, and 0 disables both.
     */
    TextWatcher twCash = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void afterTextChanged(Editable s) {
            if (etSum.getText().toString().length()>0) {
                if(etSum.getText().toString().equals(".")) {
                    // A lone decimal point is cleared without re-triggering this watcher
                    etSum.removeTextChangedListener(twCash);
                    etSum.setText("");
                    etSum.addTextChangedListener(twCash);
                }
                else {
                    // tvProfit is parsed on every change, so it must hold a number whenever the
                    // sum is edited.
                    if (Double.valueOf(etSum.getText().toString()) <= Double.valueOf(tvProfit.getText().toString()) &&
                            Double.valueOf(etSum.getText().toString()) > 0) {
                        enableMinusButton();
                    } else {
                        disableMinusButton();
                    }
                    if (Double.valueOf(etSum.getText().toString()) > 0) {
                        enablePlusButton();
                    } else {
                        disablePlusButton();
                    }

                    // With the transfer or other-takeaway comment text, plus is turned off and
                    // only minus can stay enabled.
                    if (etComm.getText().toString().equals("Перевод в основную кассу")) {
                        disablePlusButton();
                    }

                    if (etComm.getText().toString().equals("Прочий вынос из кассы")) {
                        disablePlusButton();
                    }
                }
            } else {
                disableButtons();
            }
        }
    };
}
