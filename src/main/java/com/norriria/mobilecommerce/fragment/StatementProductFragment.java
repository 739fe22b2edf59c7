/*
 * Builds a per-product stock report for a user-chosen period and shows it as a sortable list that
 * can be exported. onActivityCreated wires the header views, the date dialogs, the filter checkbox
 * and the export button. Each change of period or filter sets TAG to "CHECK" and restarts loader
 * 0, whose background task runs one SQL query and replaces statementList with a name-sorted list.
 * onLoadFinished then binds a new StatementAdapter, clears TAG and hides the progress bar. Touches
 * on the five column headers sort statementList in place, by one column with a toggling direction,
 * or by two columns when a second header is pressed while another is held.
 */
package com.norriria.mobilecommerce.fragment;

import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.adapters.StatementAdapter;
import com.norriria.mobilecommerce.data.StatementData;
import com.norriria.mobilecommerce.db.DBHelper;
import com.norriria.mobilecommerce.helper.ExcelHelper;
import com.norriria.mobilecommerce.helper.TopRightMenuHelper;
import com.norriria.mobilecommerce.helper.Utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.apache.commons.collections.comparators.ComparatorChain;

/**
 * Shows a per-product stock statement for a chosen period: opening count, incoming, checked-out
 * and closing count for each product. The data is built by a loader whose result type is Void. The
 * background task fills a local list and assigns it to statementList only once it is complete, and
 * onLoadFinished reads that field to build the adapter.
 */
public class StatementProductFragment extends Fragment implements LoaderCallbacks<Void>, OnTouchListener {

    /**
     * Holds the rows shown by the list and passed to the export. It is null until the first
     * onActivityCreated creates an empty list. After that the loader replaces the whole reference,
     * and the header touch handlers sort the current list in place and rebind it.
     */
    ArrayList<StatementData> statementList = null;
    /**
     * The product list view. It is looked up again on every onActivityCreated, and every load or
     * sort gives it a new adapter.
     */
    ListView lv = null;
    /**
     * Adapter over statementList. It is recreated on each load and each sort, so it is always
     * built over the current statementList reference.
     */
    StatementAdapter sa = null;
    /**
     * Chosen period as calendar dates. The first run sets them to the start and end of the current
     * day, and the date dialog sets them to the parsed picked day. They feed the two labels and
     * are converted into dateFrom/dateTo for the query.
     */
    Date datePickFrom = new Date();
    Date datePickTo = new Date();
    /**
     * Picker of the dialog opened most recently, kept as a field so the Select button's listener
     * reads the same instance the dialog shows.
     */
    DatePicker dp = null;
    /**
     * Remember the last day chosen for each bound so the picker reopens on it. They start at the
     * current time and change only when the Select button is pressed.
     */
    Calendar selectedCalendarDateFrom = Calendar.getInstance();
    Calendar selectedCalendarDateTo = Calendar.getInstance();
    ImageButton icon = null;
    ImageButton ibtnDateFrom = null;
    ImageButton ibtnDateTo = null;
    ImageButton btnBetween = null;
    TextView tvDateFrom = null;
    TextView tvDateTo = null;
    ImageView sortNameImage = null;
    ImageView sortStartImage = null;
    ImageView sortIncomingImage = null;
    ImageView sortSellImage = null;
    ImageView sortCurrentImage = null;
    RelativeLayout rlName = null;
    RelativeLayout rlStart = null;
    RelativeLayout rlIncoming = null;
    RelativeLayout rlSell = null;
    RelativeLayout rlCurrent = null;
    /**
     * Ids for the five headers, used only as values of currentPressedHeaderId to remember which
     * header is held. They only need to differ from each other and from -1.
     */
    private static final int ID_NAME_HEADER = 1;
    private static final int ID_START_HEADER = 2;
    private static final int ID_INCOMING_HEADER = 3;
    private static final int ID_SELL_HEADER = 4;
    private static final int ID_CURRENT_HEADER = 5;
    /**
     * Header currently held down, or -1 when none is. Set on ACTION_DOWN when no header is held
     * and reset to -1 on ACTION_UP of any header, so a second header pressed in between sees the
     * first one's id and runs a two-column sort.
     */
    private int currentPressedHeaderId = -1;
    /**
     * Direction toggles for one-column and two-column sorts. Each is a single flag shared by all
     * headers, so the direction of a press depends on the previous press of any header, not only
     * of the same one.
     */
    private boolean sort1lvlState = false;
    private boolean sort2lvlState = false;
    /**
     * Period bounds in epoch milliseconds, cut to whole seconds and inserted as plain numbers into
     * the SQL. The loader reads them on its worker thread at the moment the query string is built.
     */
    long dateFrom = 0;
    long dateTo = 0;
    double sum = 0;
    /**
     * Serves both as the log tag and as a reload flag. "CHECK" makes loadInBackground run the
     * query and makes onLoadFinished rebind the adapter, and onLoadFinished sets it back to empty.
     * Every path that reloads for new data sets it first.
     */
    private String TAG = "Test";
    ProgressBar pbL = null;
    /**
     * Because setRetainInstance(true) keeps this object when the activity is recreated, this stays
     * false after the first onActivityCreated, and the period, the list and the flags are kept
     * instead of reset.
     */
    boolean mFirstRun = true;
    /**
     * Chooses the WHERE branch of the query. True keeps only products that have an incoming row
     * dated inside the period. False also keeps products whose left join found no incoming row at
     * all. Updated by the checkbox.
     */
    boolean withoutNull = true;

    @Override
    public void onResume() {
        super.onResume();

        // An empty list means either nothing has loaded yet or the last query returned no rows. In
        // both cases a reload is requested and the column header is hidden. Otherwise the kept
        // rows are bound to a new adapter, which is needed after recreation because lv is then a
        // new view.
        if (statementList.isEmpty()) {
            TAG = "CHECK";
            restartLoading();
            getActivity().findViewById(R.id.header).setVisibility(View.GONE);
        }else{
            sa = new StatementAdapter(getActivity(), statementList);
            lv.setAdapter(sa);
            getActivity().findViewById(R.id.header).setVisibility(View.VISIBLE);
        }

        // The labels are rewritten from the kept dates on every resume, so they are correct on the
        // new views after recreation.
        tvDateFrom.setText("с " + Utils.toDate(datePickFrom));
        tvDateTo.setText("по " + Utils.toDate(datePickTo));

    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps this instance and its fields across configuration changes. onActivityCreated still
        // runs again for the new activity, so every view reference below is refreshed from it.
        setRetainInstance(true);

        // The progress bar starts hidden; startLoading and restartLoading show it and
        // onLoadFinished hides it.
        pbL = (ProgressBar) getActivity().findViewById(R.id.pbLoading);
        pbL.setVisibility(View.GONE);

        ((CheckBox) getActivity().findViewById(R.id.cbNull)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Any change of the checkbox rebuilds the report with the new filter. TAG must be
                // set because the loader only queries when it is "CHECK".
                withoutNull = isChecked;
                TAG = "CHECK";
                restartLoading();
            }
        });

        icon = (ImageButton) getActivity().findViewById(R.id.ibIcon);
        icon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The icon works as a back button and closes the whole activity.
                getActivity().finish();

            }
        });

        TopRightMenuHelper.buildReportProductStatement(getActivity(), getActivity().findViewById(R.id.ibSettings));

        sortNameImage = (ImageView) getActivity().findViewById(R.id.sortNameImage);
        sortStartImage = (ImageView) getActivity().findViewById(R.id.sortStartImage);
        sortIncomingImage = (ImageView) getActivity().findViewById(R.id.sortIncomingImage);
        sortSellImage = (ImageView) getActivity().findViewById(R.id.sortSellImage);
        sortCurrentImage = (ImageView) getActivity().findViewById(R.id.sortCurrentImage);
        rlName = (RelativeLayout) getActivity().findViewById(R.id.rlName);
        rlStart = (RelativeLayout) getActivity().findViewById(R.id.rlStart);
        rlIncoming = (RelativeLayout) getActivity().findViewById(R.id.rlIncoming);
        rlSell = (RelativeLayout) getActivity().findViewById(R.id.rlSell);
        rlCurrent = (RelativeLayout) getActivity().findViewById(R.id.rlCurrent);

        // All five headers share one onTouch handler, which tells them apart by view id.
        rlName.setOnTouchListener(this);
        rlStart.setOnTouchListener(this);
        rlIncoming.setOnTouchListener(this);
        rlSell.setOnTouchListener(this);
        rlCurrent.setOnTouchListener(this);

        tvDateFrom = (TextView) getActivity().findViewById(R.id.tvDateFrom);
        tvDateTo = (TextView) getActivity().findViewById(R.id.tvDateTo);
        ibtnDateFrom = (ImageButton) getActivity().findViewById(R.id.ibDateFrom);
        ibtnDateTo = (ImageButton) getActivity().findViewById(R.id.ibDateTo);
        btnBetween = (ImageButton) getActivity().findViewById(R.id.btnShow);

        // Export button: passes the current rows and the period bounds in milliseconds to
        // ExcelHelper.
        btnBetween.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty list is not exported and the user gets a toast instead. A false return
                // from saveStatementFile is shown as a save error.
                if (statementList.size() > 0) {
                    if (!ExcelHelper.saveStatementFile(getActivity(), statementList, dateFrom, dateTo)) {
                        Toast toast6 = Toast.makeText(getActivity(), getString(R.string.error_save), Toast.LENGTH_LONG);
                        // Toasts in this class sit at the bottom of the screen, shifted 25 px to
                        // the right and 100 px up.
                        toast6.setGravity(Gravity.BOTTOM, 25, 100);
                        toast6.show();
                    }
                } else {
                    Toast toast6 = Toast.makeText(getActivity(), getString(R.string.table_is_empty), Toast.LENGTH_LONG);
                    toast6.setGravity(Gravity.BOTTOM, 25, 100);
                    toast6.show();
                }

            }
        });

        // The From button and the From label both open the dialog with isTo false; the To pair
        // below passes true.
        ibtnDateFrom.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ShowDateDialog(false);
            }
        });

        tvDateFrom.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ShowDateDialog(false);
            }
        });

        // isTo true makes the dialog edit the end of the period and check it against the current
        // start.
        ibtnDateTo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ShowDateDialog(true);
            }
        });

        tvDateTo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ShowDateDialog(true);
            }
        });

        lv = (ListView) getActivity().findViewById(R.id.listProducts);
        lv.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
                // Tapping a row only asks the adapter to redraw; the data is not changed.
                sa.notifyDataSetChanged();
            }
        });

        if (mFirstRun) {
            // On the first run the period defaults to the current day

            mFirstRun = false;

            datePickFrom = Utils.getDateBeginDay(Utils.currentDate());
            datePickTo = Utils.getDateEndDay(Utils.currentDate());

            // Integer division cuts the milliseconds to whole seconds: for example 1,234,567 ms /
            // 1000 = 1,234, times 1000 = 1,234,000 ms. The date dialog applies the same rounding.
            dateFrom = (datePickFrom.getTime() / 1000) * 1000;
            dateTo = (datePickTo.getTime() / 1000) * 1000;

            tvDateTo.setText(getString(R.string.to) + " " + Utils.toDate(datePickTo));
            tvDateFrom.setText(getString(R.string.from) + " " + Utils.toDate(datePickFrom));
            // An empty list here makes onResume start the first load. No loader exists yet at this
            // point, so the reconnect below does nothing on the first run.
            statementList = new ArrayList<>();
        }

        // Reconnect to an already existing loader

        LoaderManager lm = getLoaderManager();

        if (lm.getLoader(0) != null) {

            // After recreation the kept loader is attached to this callback target again.
            // initLoader reuses the existing loader instead of creating one, so onCreateLoader and
            // the query are not run here.
            lm.initLoader(0, null, this);

        }

    }

    /**
     * Opens a date dialog for one end of the period. isTo chooses which calendar seeds the picker,
     * which title is shown and which bound the Select button updates; the other bound is used only
     * to reject an inverted range.
     */
    private void ShowDateDialog(final boolean isTo) {
        final Dialog dialog = new Dialog(getActivity(), R.style.cust_dialog);
        dialog.setContentView(R.layout.datepicktask);
        // Tapping outside closes the dialog with no change, since only the Select button updates
        // state.
        dialog.setCanceledOnTouchOutside(true);
        if (isTo)
            dialog.setTitle(getString(R.string.select_date_to));
        else
            dialog.setTitle(getString(R.string.select_date_from));
        dp = (DatePicker) dialog.findViewById(R.id.datePicker1);
        if (isTo) {
            // The picker opens on the last day chosen for this bound. The change listeners are
            // empty, so nothing happens until Select is pressed.
            dp.init(selectedCalendarDateTo.get(Calendar.YEAR), selectedCalendarDateTo.get(Calendar.MONTH), selectedCalendarDateTo.get(Calendar.DAY_OF_MONTH), new OnDateChangedListener() {
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                }
            });
        } else {
            dp.init(selectedCalendarDateFrom.get(Calendar.YEAR), selectedCalendarDateFrom.get(Calendar.MONTH), selectedCalendarDateFrom.get(Calendar.DAY_OF_MONTH), new OnDateChangedListener() {
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                }
            });
        }
        Button btnSelect = (Button) dialog.findViewById(R.id.btnSelect);
        btnSelect.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing focus makes a value still being typed into the picker's fields count
                // before the year, month and day are read.
                dp.clearFocus();
                // Record the picked day so the next dialog for this bound opens on it.
                if (isTo)
                    selectedCalendarDateTo.set(dp.getYear(), dp.getMonth(), dp.getDayOfMonth());
                else
                    selectedCalendarDateFrom.set(dp.getYear(), dp.getMonth(), dp.getDayOfMonth());

                // DatePicker months are zero-based, hence the +1. Month and day are not
                // zero-padded, e.g. month index 0 and day 5 end in "-1-5", which the yyyy-MM-dd
                // parser still reads because the fields are separated by dashes.
                String dateTemp = String.valueOf(dp.getYear()) + "-" + String.valueOf(dp.getMonth() + 1) + "-" + String.valueOf(dp.getDayOfMonth());
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                // df is only for display: the system default date-time format of the parsed date,
                // which is at midnight.
                DateFormat df = SimpleDateFormat.getDateTimeInstance();

                try {
                    if (isTo) {
                        // A To date before the current From date is rejected with a toast and
                        // datePickTo stays unchanged. The same day on both ends is allowed because
                        // the comparison is strict.
                        if (datePickFrom.getTime() > format.parse(dateTemp).getTime())
                            Toast.makeText(getActivity(), getString(R.string.date_to_smaller_than_date_from), Toast.LENGTH_SHORT).show();
                        else {
                            datePickTo = format.parse(dateTemp);
                            // Strips the midnight time text when the default format renders it
                            // exactly as " 0:00:00", leaving only the date.
                            tvDateTo.setText("по " + df.format(datePickTo).replace(" 0:00:00", ""));
                        }
                    } else {
                        // The matching check for the start: a From date after the current To date
                        // is rejected and datePickFrom is kept.
                        if (datePickTo.getTime() < format.parse(dateTemp).getTime())
                            Toast.makeText(getActivity(), getString(R.string.date_from_bigger_than_date_to), Toast.LENGTH_SHORT).show();
                        else {
                            datePickFrom = format.parse(dateTemp);
                            tvDateFrom.setText("с " + df.format(datePickFrom).replace(" 0:00:00", ""));
                        }
                    }
                } catch (ParseException e) {
                    // A parse failure only prints the stack trace; the old dates stay in place and
                    // the steps below still run.
                    e.printStackTrace();
                }

                // Both bounds are recomputed from whichever dates are current, stretched to whole
                // days through Utils, then cut to whole seconds as on the first run.
                dateFrom = (Utils.getDateBeginDay(datePickFrom).getTime() / 1000) * 1000;
                dateTo = (Utils.getDateEndDay(datePickTo).getTime() / 1000) * 1000;
                TAG = "CHECK";
                // Each Select press reloads with the current bounds and closes the dialog, whether
                // or not the picked day was accepted.
                restartLoading();
                dialog.dismiss();
            }
        });
        // Window attributes are copied, set to full width and content height, and applied after
        // show(), so they take effect on the displayed window.
        LayoutParams lp = new LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = LayoutParams.MATCH_PARENT;
        lp.height = LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);

    }

    /**
     * Shows the progress bar and attaches to loader 0, creating it only if it does not exist.
     * Unlike restartLoading it does not throw away an existing loader.
     */
    protected void startLoading() {
        pbL.setVisibility(View.VISIBLE);
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * Shows the progress bar and replaces loader 0, so onCreateLoader runs again and the query
     * reads the current dateFrom, dateTo and withoutNull. Callers set TAG to "CHECK" first,
     * otherwise the new loader returns without querying.
     */
    protected void restartLoading() {
        pbL.setVisibility(View.VISIBLE);
        Log.d(TAG, "restartLoading(): re-starting loader");
        getLoaderManager().restartLoader(0, null, this);
    }

    /**
     * Creates an anonymous AsyncTaskLoader whose result type is Void. The real output is the new
     * statementList reference, which onLoadFinished reads on the main thread.
     */
    @Override
    public Loader<Void> onCreateLoader(int id, Bundle args) {
        AsyncTaskLoader<Void> loader = new AsyncTaskLoader<Void>(getActivity()) {
            @Override
            public Void loadInBackground() {
                // Without the "CHECK" flag the task does nothing and statementList keeps its
                // previous rows.
                if (TAG.equals("CHECK")) {
                    // A new list is built on the worker thread and assigned to statementList only
                    // when complete. The adapter is pointed at it only in onLoadFinished.
                    ArrayList<StatementData> loaded = new ArrayList<>();

                    // BeginCount and EndCount are stock on hand at dateFrom and at dateTo:
                    // conducted incoming quantity (prihod_conduct like 'true') dated at or before
                    // the bound, minus checked-out quantity at or before it. A checked-out row
                    // counts its full checktovar_count unless checktovar_allready_back is 'true';
                    // then it counts positive for a price of zero or more and negative for a
                    // negative price. Example: 10 conducted in, a row of 3 and a returned row of 1
                    // at a negative price give 10 - (3 - 1) = 8.
                    String sql = " SELECT\n" +
                            "     p.product_name,\n" +
                            " (\n" +
                            "       IFNULL((SELECT SUM(IFNULL(pt.prihodtovar_count, 0)) FROM prihodtovar pt LEFT JOIN prihod pri ON pri._id =  pt.prihodtovar_id_prihoda WHERE pt.prihodtovar_id_tovara = p._id AND pri.prihod_conduct like 'true'  AND pt.prihodtovar_date <= " + String.valueOf(dateFrom) + "), 0) - \n" +
                            "      IFNULL((SELECT SUM(IFNULL(CASE WHEN ct.checktovar_allready_back LIKE 'true' " +
                            "THEN CASE WHEN CAST(ct.checktovar_price as float) >= 0 THEN ct.checktovar_count ELSE -ct.checktovar_count END " +
                            "ELSE ct.checktovar_count END, 0)) FROM checktovar ct WHERE ct.checktovar_id = p._id AND ct.checktovar_date <= " + String.valueOf(dateFrom) + "), 0)\n" +
                            "  ) AS 'BeginCount',\n" +
                            "   IFNULL(SUM(IFNULL(pt1.prihodtovar_count, 0)), 0) AS 'TotalPrihod',\n" +
                            "  IFNULL((SELECT SUM(IFNULL(CASE WHEN ct.checktovar_allready_back LIKE 'true' THEN CASE WHEN CAST(ct.checktovar_price as float) >= 0 THEN ct.checktovar_count ELSE -ct.checktovar_count END ELSE ct.checktovar_count END, 0)) FROM checktovar ct WHERE ct.checktovar_id = p._id AND ct.checktovar_date BETWEEN " + String.valueOf(dateFrom) + " AND " + String.valueOf(dateTo) + "), 0) AS 'TotalCheck',\n" +
                            "  (\n" +
                            "      IFNULL((SELECT SUM(IFNULL(pt.prihodtovar_count, 0)) FROM prihodtovar pt LEFT JOIN prihod pri ON pri._id =  pt.prihodtovar_id_prihoda WHERE pt.prihodtovar_id_tovara = p._id AND pri.prihod_conduct like 'true'  AND pt.prihodtovar_date <= " + String.valueOf(dateTo) + "), 0) - \n" +
                            "      IFNULL((SELECT SUM(IFNULL(CASE WHEN ct.checktovar_allready_back LIKE 'true' THEN CASE WHEN CAST(ct.checktovar_price as float) >= 0 THEN ct.checktovar_count ELSE -ct.checktovar_count END ELSE ct.checktovar_count END, 0)) FROM checktovar ct WHERE ct.checktovar_id = p._id AND ct.checktovar_date <= " + String.valueOf(dateTo) + "), 0)\n" +
                            "  ) AS 'EndCount'\n" +
                            "FROM product p\n" +
                            "    LEFT JOIN prihodtovar pt1 ON pt1.prihodtovar_id_tovara = p._id\n" +
                            "WHERE\n" +
                            (withoutNull ? "    pt1.prihodtovar_date IS NOT NULL AND\n" : "    pt1.prihodtovar_date IS NULL OR\n") +
                            "    pt1.prihodtovar_date BETWEEN " + String.valueOf(dateFrom) + " AND " + String.valueOf(dateTo) + "\n" +
                            "GROUP BY p._id";

                    // The left join with prihodtovar is filtered by the WHERE branch and grouped
                    // by product id, so each product yields one row. TotalPrihod sums the joined
                    // incoming counts that pass the filter, without the conducted test, and
                    // TotalCheck sums checked-out quantity dated between dateFrom and dateTo
                    // inclusive by the same sign rule. Products removed by the WHERE clause are
                    // absent from the result.
                    Cursor c = DBHelper.Instance().db.rawQuery(sql, null);

                    // An empty result skips the loop and leaves loaded empty, which later makes
                    // onLoadFinished and onResume hide the column header.
                    if (c.getCount() > 0) {
                        c.moveToFirst();
                        // After moveToFirst each step reads the current row and then advances, so
                        // exactly getCount() rows are read.
                        for (int i = 0; i < c.getCount(); i++) {
                            // Columns are found by their SQL aliases, so these names must match
                            // the query; getColumnIndexOrThrow fails the load on a mismatch.
                            // Values go in the order name, BeginCount, TotalPrihod, TotalCheck,
                            // EndCount.
                            StatementData oq = new StatementData(c.getString(c.getColumnIndexOrThrow("product_name")), c.getDouble(c.getColumnIndexOrThrow("BeginCount")), c.getDouble(c.getColumnIndexOrThrow("TotalPrihod")), c.getDouble(c.getColumnIndexOrThrow("TotalCheck")), c.getDouble(c.getColumnIndexOrThrow("EndCount")));

                            loaded.add(oq);
                            c.moveToNext();
                        }
                    }
                    // The cursor is closed before the list is sorted and published.
                    c.close();
                    // A reload always starts in ascending name order, whatever sort the user chose
                    // before.
                    Collections.sort(loaded, new StatementNameComparator());
                    // A single reference assignment; the previous list object is not modified,
                    // only replaced.
                    statementList = loaded;
                }
                // Void result: the return value carries nothing.
                return null;
            }
        };

        // forceLoad starts loadInBackground at once, since a plain AsyncTaskLoader does not begin
        // loading on its own when started.
        loader.forceLoad();
        return loader;
    }

    /**
     * Every message dispatched to this handler, after the normal dispatch, shows the text in
     * exeption as a long toast at the bottom of the screen.
     */
    private Handler updateUI = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            Toast toast6 = Toast.makeText(getActivity(), exeption, Toast.LENGTH_LONG);
            toast6.setGravity(Gravity.BOTTOM, 25, 100);
            toast6.show();
        }
    };

    /**
     * Text shown by updateUI; starts empty.
     */
    private String exeption = "";

    @Override
    public void onLoadFinished(Loader<Void> loader, Void result) {
        // Only a load started with TAG "CHECK" rebinds the adapter. A delivery while TAG is empty
        // only refreshes the header and the progress bar.
        if (TAG.equals("CHECK")) {

            sa = new StatementAdapter(getActivity(), statementList);
            lv.setAdapter(sa);
            // Clearing the flag stops a later delivery from the same loader from rebuilding the
            // adapter; the next reload has to set it again.
            TAG = "";
        }
        // The column header is hidden whenever there are no rows, as in onResume.
        if (statementList.isEmpty())
            getActivity().findViewById(R.id.header).setVisibility(View.GONE);
        else
            getActivity().findViewById(R.id.header).setVisibility(View.VISIBLE);
        pbL.setVisibility(View.GONE);
        // Logged under TAG, which is empty at this point after a completed reload.
        Log.d(TAG, "onLoadFinished(): done loading!");
    }

    /**
     * Nothing to release here: the loader keeps no cursor, since loadInBackground closes it.
     */
    @Override
    public void onLoaderReset(Loader<Void> loader) {

    }

    /**
     * Resets all five headers to no arrow and a transparent background. Each sort calls it before
     * marking the headers it used, so only the current sort's headers stay marked.
     */
    private void GoneAll() {
        sortNameImage.setVisibility(View.GONE);
        sortStartImage.setVisibility(View.GONE);
        sortIncomingImage.setVisibility(View.GONE);
        sortSellImage.setVisibility(View.GONE);
        sortCurrentImage.setVisibility(View.GONE);
        rlName.setBackgroundColor(Color.TRANSPARENT);
        rlStart.setBackgroundColor(Color.TRANSPARENT);
        rlIncoming.setBackgroundColor(Color.TRANSPARENT);
        rlSell.setBackgroundColor(Color.TRANSPARENT);
        rlCurrent.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Case-insensitive name order: both names are lowercased with the default locale and compared
     * with String.compareTo, e.g. "apple", "Banana", "cherry" in that order. These comparators are
     * inner classes, so they are created from this fragment.
     */
    public class StatementNameComparator implements Comparator<StatementData> {
        @Override
        public int compare(StatementData left, StatementData right) {
            return left.Name.toLowerCase().compareTo(right.Name.toLowerCase());
        }
    }

    /**
     * Ascending order of the starting count through Double.compareTo, which puts NaN after every
     * other value and -0.0 before 0.0.
     */
    public class StatementStartComparator implements Comparator<StatementData> {
        @Override
        public int compare(StatementData left, StatementData right) {
            return Double.valueOf(left.StartCount).compareTo(right.StartCount);
        }
    }

    /**
     * Ascending order of the incoming quantity; used alone by the incoming header or as either
     * level of a chain.
     */
    public class StatementIncomingComparator implements Comparator<StatementData> {
        @Override
        public int compare(StatementData left, StatementData right) {
            return Double.valueOf(left.PrihodCount).compareTo(right.PrihodCount);
        }
    }

    /**
     * Ascending order of the checked-out quantity, with the same Double.compareTo rules.
     */
    public class StatementSellComparator implements Comparator<StatementData> {
        @Override
        public int compare(StatementData left, StatementData right) {
            return Double.valueOf(left.SaleCount).compareTo(right.SaleCount);
        }
    }

    /**
     * Ascending order of the closing count, with the same Double.compareTo rules.
     */
    public class StatementCurrentComparator implements Comparator<StatementData> {
        @Override
        public int compare(StatementData left, StatementData right) {
            return Double.valueOf(left.CurrentCount).compareTo(right.CurrentCount);
        }
    }


    /**
     * On ACTION_DOWN a header first sorts by its own column, with the direction toggled by
     * sort1lvlState. If another header is still held, it then sorts again by the held header's
     * column, with ties broken by its own column. ACTION_UP clears the held header. Every sort
     * works in place on statementList and rebinds the list.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A new, empty chain for every touch event. Comparators are added only in the two-column
        // branches, held header first, so the second comparator only decides ties of the first.
        @SuppressWarnings("deprecation")
        ComparatorChain chain = new ComparatorChain();

        // Touches on other views match no case and are still consumed by the return below.
        switch (v.getId()) {
            case R.id.rlName:
                // lv is null only before onActivityCreated has looked it up, and then no sort
                // happens.
                if (lv != null) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            // For the name header the press with the flag false sorts descending
                            // and shows the down arrow, the next press ascending with the up
                            // arrow; e.g. "apple", "Banana", "cherry" descending become "cherry",
                            // "Banana", "apple".
                            if (!sort1lvlState) {
                                Collections.sort(statementList, Collections.reverseOrder(new StatementNameComparator()));
                                refreshListView();

                                sort1lvlState = true;

                                GoneAll();
                                // 0xffaeaeae is an opaque grey that marks the header used by the
                                // current sort.
                                rlName.setBackgroundColor(0xffaeaeae);
                                sortNameImage.setVisibility(View.VISIBLE);
                                sortNameImage.setImageResource(R.drawable.sortdown);

                            } else {
                                Collections.sort(statementList, new StatementNameComparator());
                                refreshListView();

                                sort1lvlState = false;

                                GoneAll();
                                rlName.setBackgroundColor(0xffaeaeae);
                                sortNameImage.setVisibility(View.VISIBLE);
                                sortNameImage.setImageResource(R.drawable.sortup);
                            }

                            // If no header is held, this one becomes the held header. Otherwise
                            // the held header's column becomes the primary key and the name the
                            // secondary one.
                            if (currentPressedHeaderId == -1)
                                currentPressedHeaderId = ID_NAME_HEADER;
                            else
                                switch (currentPressedHeaderId) {
                                    // The held id equals this header's own, so no second column is
                                    // involved and the order stays as sorted above.
                                    case ID_NAME_HEADER:
                                        break;
                                    // Example with start primary and name secondary: rows A(5),
                                    // B(2), C(5) ascending give B, A, C; reversed, which reverses
                                    // both levels, they give C, A, B.
                                    case ID_START_HEADER:
                                        // Вторая сортировка по наименованию
                                        chain.addComparator(new StatementStartComparator());
                                        chain.addComparator(new StatementNameComparator());
                                        if (!sort2lvlState) {
                                            // The two-column direction toggles through
                                            // sort2lvlState, independent of the one-column toggle
                                            // applied just above.
                                            Collections.sort(statementList, Collections.reverseOrder(chain));
                                            refreshListView();
                                            sort2lvlState = true;

                                            // GoneAll also hides the arrow that the one-column
                                            // sort just showed, so a two-column sort is marked
                                            // only by the two grey backgrounds.
                                            GoneAll();
                                            rlStart.setBackgroundColor(0xffaeaeae);
                                            rlName.setBackgroundColor(0xffaeaeae);

                                        } else {
                                            Collections.sort(statementList, chain);
                                            refreshListView();
                                            sort2lvlState = false;

                                            GoneAll();
                                            rlStart.setBackgroundColor(0xffaeaeae);
                                            rlName.setBackgroundColor(0xffaeaeae);
                                        }
                                        break;
                                    case ID_INCOMING_HEADER:
                                        // Вторая сортировка по наименованию
                                        chain.addComparator(new StatementIncomingComparator());
                                        chain.addComparator(new StatementNameComparator());
                                        if (!sort2lvlState) {
                                            Collections.sort(statementList, Collections.reverseOrder(chain));
                                            refreshListView();

                                            sort2lvlState = true;

                                            GoneAll();
                                            rlIncoming.setBackgroundColor(0xffaeaeae);
                                            rlName.setBackgroundColor(0xffaeaeae);
                                        } else {
                                            Collections.sort(statementList, chain);
                                            refreshListView();
                                            sort2lvlState = false;

                                            GoneAll();
                                            rlIncoming.setBackgroundColor(0xffaeaeae);
                                            rlName.setBackgroundColor(0xffaeaeae);
                                        }
                                        break;
                                    case ID_SELL_HEADER:
                                        // Вторая сортировка по наименованию
                                        chain.addComparator(new StatementSellComparator());
                                        chain.addComparator(new StatementNameComparator());
                                        if (!sort2lvlState) {
                                            Collections.sort(statementList, Collections.reverseOrder(chain));
                                            refreshListView();

                                            sort2lvlState = true;

                                            GoneAll();
                                            rlSell.setBackgroundColor(0xffaeaeae);
                                            rlName.setBackgroundColor(0xffaeaeae);

                                        } else {
                                            Collections.sort(statementList, chain);
                                            refreshListView();
                                            sort2lvlState = false;

                                            GoneAll();
                                            rlSell.setBackgroundColor(0xffaeaeae);
                                            rlName.setBackgroundColor(0xffaeaeae);
                                        }
                                        break;
                                    case ID_CURRENT_HEADER:
                                        // Вторая сортировка по наименованию
                                        chain.addComparator(new StatementCurrentComparator());
                                        chain.addComparator(new StatementNameComparator());
                                        if (!sort2lvlState) {
                                            Collections.sort(statementList, Collections.reverseOrder(chain));
                                            refreshListView();

                                            sort2lvlState = true;

                                            GoneAll();
                                            rlCurrent.setBackgroundColor(0xffaeaeae);
                                            rlName.setBackgroundColor(0xffaeaeae);

                                        } else {
                                            Collections.sort(statementList, chain);
                                            refreshListView();
                                            sort2lvlState = false;

                                            GoneAll();
                                            rlCurrent.setBackgroundColor(0xffaeaeae);
                                            rlName.setBackgroundColor(0xffaeaeae);
                                        }
                                        break;

                                }
                            // Leaves the action switch; actions other than down and up are ignored
                            // here but still consumed.
                            break;
                        case MotionEvent.ACTION_UP:
                            // Releasing any header ends the two-header gesture, even if the other
                            // header is still held.
                            currentPressedHeaderId = -1;
                            break;
                    }
                }
                break;
            case R.id.rlStart:
                if (lv != null) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            // With the flag false the numeric headers sort ascending and show the
                            // down arrow; the next press sorts descending and shows the up arrow.
                            if (!sort1lvlState) {
                                Collections.sort(statementList, new StatementStartComparator());
                                refreshListView();

                                sort1lvlState = true;

                                GoneAll();
                                rlStart.setBackgroundColor(0xffaeaeae);
                                sortStartImage.setVisibility(View.VISIBLE);
                                sortStartImage.setImageResource(R.drawable.sortdown);

                            } else {
                                Collections.sort(statementList, Collections.reverseOrder(new StatementStartComparator()));
                                refreshListView();

                                sort1lvlState = false;

                                GoneAll();
                                rlStart.setBackgroundColor(0xffaeaeae);
                                sortStartImage.setVisibility(View.VISIBLE);
                                sortStartImage.setImageResource(R.drawable.sortup);
                            }

                            // Same held-header logic as for the name header, with the starting
                            // count as the secondary key.
                            if (currentPressedHeaderId == -1)
                                currentPressedHeaderId = ID_START_HEADER;
                            else
                                switch (currentPressedHeaderId) {
                                    case ID_START_HEADER:
                                        break;
                                    // Name primary, starting count secondary: the count only
                                    // orders products whose lowercased names are equal.
                                    case ID_NAME_HEADER:

                                        // Вторая сортировка по начальному остатку
                                        chain.addComparator(new StatementNameComparator());
                                        chain.addComparator(new StatementStartComparator());
                                        if (!sort2lvlState) {
                                            Collections.sort(statementList, Collections.reverseOrder(chain));
                                            refreshListView();

                                            sort2lvlState = true;

                                            GoneAll();
                                            rlName.setBackgroundColor(0xffaeaeae);
                                            rlStart.setBackgroundColor(0xffaeaeae);

                                        } else {
                                            Collections.sort(statementList, chain);
                                            refreshListView();
                                            sort2lvlState = false;

                                            GoneAll();
                                            rlName.setBackgroundColor(0xffaeaeae);
                                            rlStart.setBackgroundColor(0xffaeaeae);
                                        }
                                        break;
                                    // Incoming primary, start secondary: e.g. A(in 3, start 1),
                                    // B(in 3, start 4), C(in 0, start 9) ascending give C, A, B.
                                    case ID_INCOMING_HEADER:
                                        // Вторая сортировка по начальному остатку
                                        chain.addComparator(new StatementIncomingComparator());
                                        chain.addComparator(new StatementStartComparator());
                                        if (!sort2lvlState) {
                                            Collections.sort(statementList, Collections.reverseOrder(chain));
                                            refreshListView();

                                            sort2lvlState = true;

                                            GoneAll();
                                            rlIncoming.setBackgroundColor(0xffaeaeae);
                                            rlStart.setBackgroundColor(0xffaeaeae);

                                        } else {
                                            Collections.sort(statementList, chain);
                                            refreshListView();
                                            sort2lvlState = false;

                                            GoneAll();
                                            rlIncoming.setBackgroundColor(0xffaeaeae);
                                            rlStart.setBackgroundColor(0xffaeaeae);
                                        }
                                        break;
                                    case ID_SELL_HEADER:
                                        // Вторая сортировка по начальному остатку
                                        chain.addComparator(new StatementSellComparator());
                                        chain.addComparator(new StatementStartComparator());
                                        if (!sort2lvlState) {
                                            Collections.sort(statementList, Collections.reverseOrder(chain));
                                            refreshListView();

                                            sort2lvlState = true;

                                            GoneAll();
                                            rlSell.setBackgroundColor(0xffaeaeae);
                                            rlStart.setBackgroundColor(0xffaeaeae);

                                        } else {
                                            Collections.sort(statementList, chain);
                                            refreshListView();
                                            sort2lvlState = false;

                                            GoneAll();
                                            rlSell.setBackgroundColor(0xffaeaeae);
                                            rlStart.setBackgroundColor(0xffaeaeae);
                                        }
                                        break;
                                    case ID_CURRENT_HEADER:
                                        // Вторая сортировка по начальному остатку
                                        chain.addComparator(new StatementCurrentComparator());
                                        chain.addComparator(new StatementStartComparator());
                                        if (!sort2lvlState) {
                                            Collections.sort(statementList, Collections.reverseOrder(chain));
                                            refreshListView();

                                            sort2lvlState = true;

                                            GoneAll();
                                            rlCurrent.setBackgroundColor(0xffaeaeae);
                                            rlStart.setBackgroundColor(0xffaeaeae);

                                        } else {
                                            Collections.sort(statementList, chain);
                                            refreshListView();
                                            sort2lvlState = false;

                                            GoneAll();
                                            rlCurrent.setBackgroundColor(0xffaeaeae);
                                            rlStart.setBackgroundColor(0xffaeaeae);
                                        }
                                        break;

                                }
                            break;
                        case MotionEvent.ACTION_UP:
                            currentPressedHeaderId = -1;
                            break;
                    }
                }
                break;
            // Incoming header: same toggle and held-header handling as the start header, with the
            // incoming quantity as its own key and as the secondary key of a chain.
            case R.id.rlIncoming:
                if (lv != null) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            if (!sort1lvlState) {
                                Collections.sort(statementList, new StatementIncomingComparator());
                                refreshListView();

                                sort1lvlState = true;

                                GoneAll();
                                rlIncoming.setBackgroundColor(0xffaeaeae);
                                sortIncomingImage.setVisibility(View.VISIBLE);
                                sortIncomingImage.setImageResource(R.drawable.sortdown);

                            } else {
                                Collections.sort(statementList, Collections.reverseOrder(new StatementIncomingComparator()));
                                refreshListView();

                                sort1lvlState = false;

                                GoneAll();
                                rlIncoming.setBackgroundColor(0xffaeaeae);
                                sortIncomingImage.setVisibility(View.VISIBLE);
                                sortIncomingImage.setImageResource(R.drawable.sortup);
                            }

                            // The held header's column leads and the incoming quantity breaks its
                            // ties.
                            if (currentPressedHeaderId == -1)
                                currentPressedHeaderId = ID_INCOMING_HEADER;
                            else
                                switch (currentPressedHeaderId) {
                                    case ID_INCOMING_HEADER:
                                        break;
                                    case ID_NAME_HEADER:
                                        // Вторая сортировка по приходу
                                        chain.addComparator(new StatementNameComparator());
                                        chain.addComparator(new StatementIncomingComparator());
                                        if (!sort2lvlState) {
                                            Collections.sort(statementList, Collections.reverseOrder(chain));
                                            refreshListView();

                                            sort2lvlState = true;

                                            GoneAll();
                                            rlName.setBackgroundColor(0xffaeaeae);
                                            rlIncoming.setBackgroundColor(0xffaeaeae);

                                        } else {
                                            Collections.sort(statementList, chain);
                                            refreshListView();

                                            sort2lvlState = false;

                                            GoneAll();
                                            rlName.setBackgroundColor(0xffaeaeae);
                                            rlIncoming.setBackgroundColor(0xffaeaeae);
                                        }
                                        break;
                                    case ID_START_HEADER:
                                        // Вторая сортировка по приходу
                                        chain.addComparator(new StatementStartComparator());
                                        chain.addComparator(new StatementIncomingComparator());
                                        if (!sort2lvlState) {
                                            Collections.sort(statementList, Collections.reverseOrder(chain));
                                            refreshListView();

                                            sort2lvlState = true;

                                            GoneAll();
                                            rlStart.setBackgroundColor(0xffaeaeae);
                                            rlIncoming.setBackgroundColor(0xffaeaeae);

                                        } else {
                                            Collections.sort(statementList, chain);
                                            refreshListView();

                                            sort2lvlState = false;

                                            GoneAll();
                                            rlStart.setBackgroundColor(0xffaeaeae);
                                            rlIncoming.setBackgroundColor(0xffaeaeae);
                                        }
                                        break;
                                    case ID_SELL_HEADER:
                                        // Вторая сортировка по приходу
                                        chain.addComparator(new StatementSellComparator());
                                        chain.addComparator(new StatementIncomingComparator());
                                        if (!sort2lvlState) {
                                            Collections.sort(statementList, Collections.reverseOrder(chain));
                                            refreshListView();

                                            sort2lvlState = true;

                                            GoneAll();
                                            rlSell.setBackgroundColor(0xffaeaeae);
                                            rlIncoming.setBackgroundColor(0xffaeaeae);

                                        } else {
                                            Collections.sort(statementList, chain);
                                            refreshListView();
                                            sort2lvlState = false;

                                            GoneAll();
                                            rlSell.setBackgroundColor(0xffaeaeae);
                                            rlIncoming.setBackgroundColor(0xffaeaeae);
                                        }
                                        break;
                                    case ID_CURRENT_HEADER:
                                        // Вторая сортировка по приходу
                                        chain.addComparator(new StatementCurrentComparator());
                                        chain.addComparator(new StatementIncomingComparator());
                                        if (!sort2lvlState) {
                                            Collections.sort(statementList, Collections.reverseOrder(chain));
                                            refreshListView();

                                            sort2lvlState = true;

                                            GoneAll();
                                            rlCurrent.setBackgroundColor(0xffaeaeae);
                                            rlIncoming.setBackgroundColor(0xffaeaeae);

                                        } else {
                                            Collections.sort(statementList, chain);
                                            refreshListView();
                                            sort2lvlState = false;

                                            GoneAll();
                                            rlCurrent.setBackgroundColor(0xffaeaeae);
                                            rlIncoming.setBackgroundColor(0xffaeaeae);
                                        }
                                        break;

                                }
                            break;
                        case MotionEvent.ACTION_UP:
                            currentPressedHeaderId = -1;
                            break;
                    }
                }
                break;
            // Checked-out header: same pattern, keyed on the checked-out quantity.
            case R.id.rlSell:
                if (lv != null) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            if (!sort1lvlState) {
                                Collections.sort(statementList, new StatementSellComparator());
                                refreshListView();

                                sort1lvlState = true;

                                GoneAll();
                                rlSell.setBackgroundColor(0xffaeaeae);
                                sortSellImage.setVisibility(View.VISIBLE);
                                sortSellImage.setImageResource(R.drawable.sortdown);

                            } else {
                                Collections.sort(statementList, Collections.reverseOrder(new StatementSellComparator()));
                                refreshListView();

                                sort1lvlState = false;

                                GoneAll();
                                rlSell.setBackgroundColor(0xffaeaeae);
                                sortSellImage.setVisibility(View.VISIBLE);
                                sortSellImage.setImageResource(R.drawable.sortup);
                            }

                            // The held header's column leads and the checked-out quantity breaks
                            // its ties.
                            if (currentPressedHeaderId == -1)
                                currentPressedHeaderId = ID_SELL_HEADER;
                            else
                                switch (currentPressedHeaderId) {
                                    case ID_SELL_HEADER:
                                        break;
                                    case ID_NAME_HEADER:
                                        // Вторая сортировка по расходу
                                        chain.addComparator(new StatementNameComparator());
                                        chain.addComparator(new StatementSellComparator());
                                        if (!sort2lvlState) {
                                            Collections.sort(statementList, Collections.reverseOrder(chain));
                                            refreshListView();

                                            sort2lvlState = true;

                                            GoneAll();
                                            rlSell.setBackgroundColor(0xffaeaeae);
                                            rlName.setBackgroundColor(0xffaeaeae);

                                        } else {
                                            Collections.sort(statementList, chain);
                                            refreshListView();

                                            sort2lvlState = false;

                                            GoneAll();
                                            rlSell.setBackgroundColor(0xffaeaeae);
                                            rlName.setBackgroundColor(0xffaeaeae);
                                        }
                                        break;
                                    case ID_START_HEADER:
                                        // Вторая сортировка по расходу
                                        chain.addComparator(new StatementStartComparator());
                                        chain.addComparator(new StatementSellComparator());
                                        if (!sort2lvlState) {
                                            Collections.sort(statementList, Collections.reverseOrder(chain));
                                            refreshListView();

                                            sort2lvlState = true;

                                            GoneAll();
                                            rlStart.setBackgroundColor(0xffaeaeae);
                                            rlSell.setBackgroundColor(0xffaeaeae);

                                        } else {
                                            Collections.sort(statementList, chain);
                                            refreshListView();

                                            sort2lvlState = false;

                                            GoneAll();
                                            rlStart.setBackgroundColor(0xffaeaeae);
                                            rlSell.setBackgroundColor(0xffaeaeae);
                                        }
                                        break;
                                    case ID_INCOMING_HEADER:
                                        // Вторая сортировка по расходу
                                        chain.addComparator(new StatementIncomingComparator());
                                        chain.addComparator(new StatementSellComparator());
                                        if (!sort2lvlState) {
                                            Collections.sort(statementList, Collections.reverseOrder(chain));
                                            refreshListView();

                                            sort2lvlState = true;

                                            GoneAll();
                                            rlIncoming.setBackgroundColor(0xffaeaeae);
                                            rlSell.setBackgroundColor(0xffaeaeae);

                                        } else {
                                            Collections.sort(statementList, chain);
                                            refreshListView();

                                            sort2lvlState = false;

                                            GoneAll();
                                            rlIncoming.setBackgroundColor(0xffaeaeae);
                                            rlSell.setBackgroundColor(0xffaeaeae);
                                        }
                                        break;
                                    case ID_CURRENT_HEADER:
                                        // Вторая сортировка по расходу
                                        chain.addComparator(new StatementCurrentComparator());
                                        chain.addComparator(new StatementSellComparator());
                                        if (!sort2lvlState) {
                                            Collections.sort(statementList, Collections.reverseOrder(chain));
                                            refreshListView();

                                            sort2lvlState = true;

                                            GoneAll();
                                            rlCurrent.setBackgroundColor(0xffaeaeae);
                                            rlSell.setBackgroundColor(0xffaeaeae);

                                        } else {
                                            Collections.sort(statementList, chain);
                                            refreshListView();
                                            sort2lvlState = false;

                                            GoneAll();
                                            rlCurrent.setBackgroundColor(0xffaeaeae);
                                            rlSell.setBackgroundColor(0xffaeaeae);
                                        }
                                        break;

                                }
                            break;
                        case MotionEvent.ACTION_UP:
                            currentPressedHeaderId = -1;
                            break;
                    }
                }
                break;
            // Closing-count header: same pattern, keyed on the closing count.
            case R.id.rlCurrent:
                if (lv != null) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            if (!sort1lvlState) {
                                Collections.sort(statementList, new StatementCurrentComparator());
                                refreshListView();

                                sort1lvlState = true;

                                GoneAll();
                                rlCurrent.setBackgroundColor(0xffaeaeae);
                                sortCurrentImage.setVisibility(View.VISIBLE);
                                sortCurrentImage.setImageResource(R.drawable.sortdown);

                            } else {
                                Collections.sort(statementList, Collections.reverseOrder(new StatementCurrentComparator()));
                                refreshListView();

                                sort1lvlState = false;

                                GoneAll();
                                rlCurrent.setBackgroundColor(0xffaeaeae);
                                sortCurrentImage.setVisibility(View.VISIBLE);
                                sortCurrentImage.setImageResource(R.drawable.sortup);
                            }

                            // The held header's column leads and the closing count breaks ties;
                            // e.g. with start held, products with the same starting count are
                            // ordered by closing count.
                            if (currentPressedHeaderId == -1)
                                currentPressedHeaderId = ID_CURRENT_HEADER;
                            else
                                switch (currentPressedHeaderId) {
                                    case ID_CURRENT_HEADER:
                                        break;
                                    case ID_NAME_HEADER:
                                        // Вторая сортировка по остатку
                                        chain.addComparator(new StatementNameComparator());
                                        chain.addComparator(new StatementCurrentComparator());
                                        if (!sort2lvlState) {
                                            Collections.sort(statementList, Collections.reverseOrder(chain));
                                            refreshListView();

                                            sort2lvlState = true;

                                            GoneAll();
                                            rlName.setBackgroundColor(0xffaeaeae);
                                            rlCurrent.setBackgroundColor(0xffaeaeae);

                                        } else {
                                            Collections.sort(statementList, chain);
                                            refreshListView();

                                            sort2lvlState = false;

                                            GoneAll();
                                            rlName.setBackgroundColor(0xffaeaeae);
                                            rlCurrent.setBackgroundColor(0xffaeaeae);
                                        }
                                        break;
                                    case ID_START_HEADER:
                                        // Вторая сортировка по остатку
                                        chain.addComparator(new StatementStartComparator());
                                        chain.addComparator(new StatementCurrentComparator());
                                        if (!sort2lvlState) {
                                            Collections.sort(statementList, Collections.reverseOrder(chain));
                                            refreshListView();

                                            sort2lvlState = true;

                                            GoneAll();
                                            rlStart.setBackgroundColor(0xffaeaeae);
                                            rlCurrent.setBackgroundColor(0xffaeaeae);

                                        } else {
                                            Collections.sort(statementList, chain);
                                            refreshListView();

                                            sort2lvlState = false;

                                            GoneAll();
                                            rlStart.setBackgroundColor(0xffaeaeae);
                                            rlCurrent.setBackgroundColor(0xffaeaeae);
                                        }
                                        break;
                                    case ID_INCOMING_HEADER:
                                        // Вторая сортировка по остатку
                                        chain.addComparator(new StatementIncomingComparator());
                                        chain.addComparator(new StatementCurrentComparator());
                                        if (!sort2lvlState) {
                                            Collections.sort(statementList, Collections.reverseOrder(chain));
                                            refreshListView();

                                            sort2lvlState = true;

                                            GoneAll();
                                            rlIncoming.setBackgroundColor(0xffaeaeae);
                                            rlCurrent.setBackgroundColor(0xffaeaeae);

                                        } else {
                                            Collections.sort(statementList, chain);
                                            refreshListView();

                                            sort2lvlState = false;

                                            GoneAll();
                                            rlIncoming.setBackgroundColor(0xffaeaeae);
                                            rlCurrent.setBackgroundColor(0xffaeaeae);
                                        }
                                        break;
                                    case ID_SELL_HEADER:
                                        // Вторая сортировка по остатку
                                        chain.addComparator(new StatementSellComparator());
                                        chain.addComparator(new StatementCurrentComparator());
                                        if (!sort2lvlState) {
                                            Collections.sort(statementList, Collections.reverseOrder(chain));
                                            refreshListView();

                                            sort2lvlState = true;

                                            GoneAll();
                                            rlSell.setBackgroundColor(0xffaeaeae);
                                            rlCurrent.setBackgroundColor(0xffaeaeae);

                                        } else {
                                            Collections.sort(statementList, chain);
                                            refreshListView();
                                            sort2lvlState = false;

                                            GoneAll();
                                            rlSell.setBackgroundColor(0xffaeaeae);
                                            rlCurrent.setBackgroundColor(0xffaeaeae);
                                        }
                                        break;

                                }
                            break;
                        case MotionEvent.ACTION_UP:
                            currentPressedHeaderId = -1;
                            break;
                    }
                }
                break;
        }
        // Returning true consumes the gesture, which lets the header keep receiving its later
        // events, including the ACTION_UP that clears currentPressedHeaderId.
        return true;
    }

    /**
     * Rebinds the list after an in-place sort by wrapping statementList in a new StatementAdapter.
     */
    private void refreshListView() {
        sa = new StatementAdapter(getActivity(), statementList);
        lv.setAdapter(sa);
    }

}
