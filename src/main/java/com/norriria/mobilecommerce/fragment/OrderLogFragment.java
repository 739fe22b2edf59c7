/*
 * Shows the orders saved between two chosen days in a list, lets the user re-sort it by tapping
 * column headers, export it to a spreadsheet and open a single order. onActivityCreated wires the
 * views and, on the first run only, sets the range to the current day. onResume and the date
 * dialog set TAG to "CHECK" and restart loader 0, whose background task reads the rows from
 * DatabaseConnectorOrderLog into loadedOrderLogDataList. onLoadFinished then swaps that list into
 * orderLogDataList and rebuilds the adapter, and clears TAG so later deliveries are ignored.
 * Header touches sort orderLogDataList in place, then rebuild the adapter and restore the
 * highlighted row by its date text.
 */
package com.norriria.mobilecommerce.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.mobilecommerce.CreateOrderActivity;
import com.norriria.mobilecommerce.OrderLogSingleActivity;
import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.adapters.OrderLogAdapter;
import com.norriria.mobilecommerce.data.OrderLogData;
import com.norriria.mobilecommerce.db.DatabaseConnectorOrderLog;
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
import org.joda.time.DateTime;

/**
 * The loader produces no value (Void), so the loaded rows travel from the background thread to
 * onLoadFinished through the loadedOrderLogDataList field instead.
 */
public class OrderLogFragment extends Fragment implements LoaderManager.LoaderCallbacks<Void>,
        View.OnTouchListener {

    /**
     * The list the adapter shows, the Excel export writes and the sorts reorder; it is replaced by
     * the loaded list after each successful load.
     */
    ArrayList<OrderLogData> orderLogDataList = new ArrayList<OrderLogData>();
    /**
     * Written on the loader's worker thread and read on the UI thread in onLoadFinished; volatile
     * makes the new reference visible across those threads. It stays null until the first load
     * completes.
     */
    private volatile ArrayList<OrderLogData> loadedOrderLogDataList = null;
    ListView listView = null;
    OrderLogAdapter orderLogAdapter = null;
    ImageButton ibAddOrder = null;
    ImageButton icon = null;
    ImageButton ibExcel = null;
    ImageView sortDateImage = null;
    ImageView sortCountImage = null;
    RelativeLayout header = null;
    RelativeLayout rlDate = null;
    RelativeLayout rlCount = null;
    /**
     * Ids recorded in currentPressedHeaderId so that a touch on one header can tell whether the
     * other header is still held down; -1 means none is held.
     */
    private static final int ID_DATE_HEADER = 1, ID_COUNT_HEADER = 2;
    // any other headers can be added

    // last pressed header
    private int currentPressedHeaderId = -1;

    // lvl 1 sort state
    private boolean sort1lvlState = false;
    /**
     * Direction flag for the two-column sort, flipped each time a combined sort runs;
     * sort1lvlState does the same for single-column sorts and is shared by both headers.
     */
    private boolean sort2lvlState = false;

    /**
     * Picked day boundaries shown in the date labels and used to validate new picks; dateFrom and
     * dateTo are the millisecond bounds actually passed to the query.
     */
    Date datePickFrom = new Date(); //текущая дата для старта
    Date datePickTo = new Date();

    DatePicker dp = null;
    /**
     * Hold the last day chosen in each dialog and only preset the DatePicker when the dialog opens
     * again; the query bounds come from datePickFrom and datePickTo.
     */
    Calendar selectedCalendarDateFrom = Calendar.getInstance();
    Calendar selectedCalendarDateTo = Calendar.getInstance();
    ImageButton ibtnDateFrom = null;
    ImageButton ibtnDateTo = null;
    ImageButton btnBetween = null;
    TextView tvDateFrom = null;
    TextView tvDateTo = null;
    int selectedLinePosition = -1;
    /**
     * Date text (DateTime.toString) of the highlighted order. After a sort, verifyAfterSort finds
     * the row again by matching this text, because its position has changed.
     */
    String selectedItemDate = ""; // данные выделенной строки для восстановления

    /**
     * Query bounds in epoch milliseconds, truncated to whole seconds: start of the from-day and
     * end of the to-day.
     */
    long dateFrom = 0;
    long dateTo = 0;
    /**
     * Besides being the log tag, the value "CHECK" gates the work in loadInBackground and
     * onLoadFinished; onLoadFinished resets it to "".
     */
    private String TAG = "Test";
    ProgressBar progressBar = null;
    /**
     * Because the instance is retained, this is true only on the first onActivityCreated, so a
     * rotation keeps the chosen range and the loaded list.
     */
    boolean mFirstRun = true;


    @Override
    public void onResume() {
        super.onResume();
        TAG = "CHECK";
        // Reloads every time the fragment resumes, for example on return from the order-creation
        // or single-order screens, so the list reflects any changes made there.
        restartLoading();
        tvDateFrom.setText(getString(R.string.from) + " "
                + Utils.toDate(datePickFrom));
        tvDateTo.setText(getString(R.string.to) + " "
                + Utils.toDate(datePickTo));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Keeps this fragment object, and so its fields, across activity recreation; the views are
        // still looked up again below because the activity's view tree is new.
        setRetainInstance(true);
        progressBar = (ProgressBar) getActivity().findViewById(R.id.pbLoading);
        progressBar.setVisibility(View.GONE);

        ibExcel = (ImageButton) getActivity().findViewById(R.id.ibExcel);
        ibExcel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Exports only when rows are loaded; dateTo is passed along with the rows, and a
                // false result is reported as a save error.
                if (orderLogDataList.size() > 0) {
                    boolean result = ExcelHelper.saveOrderLogFile(getActivity(),
                            orderLogDataList, dateTo);
                    if (!result) {
                        Toast toast = Toast.makeText(getActivity(), getString(R.string.error_save),
                                Toast.LENGTH_LONG);
                        // Places the toast near the bottom, shifted 25 px horizontally and 100 px
                        // up.
                        toast.setGravity(Gravity.BOTTOM, 25, 100);
                        toast.show();
                    }
                } else {
                    Toast toast = Toast.makeText(getActivity(), getString(R.string.table_is_empty),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.BOTTOM, 25, 100);
                    toast.show();
                }

            }
        });

        ibAddOrder = (ImageButton) getActivity().findViewById(R.id.ibtnAddOrder);
        ibAddOrder.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        CreateOrderActivity.class);
                startActivity(intent);
            }
        });

        icon = (ImageButton) getActivity().findViewById(R.id.ibIcon);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        TopRightMenuHelper.buildOrderLogMenu(getActivity(),
                getActivity().findViewById(R.id.ibSettings));

        // header initialization
        sortDateImage = (ImageView) getActivity()
                .findViewById(R.id.sortDateImage);
        sortCountImage = (ImageView) getActivity().findViewById(
                R.id.sortCountImage);

        header = (RelativeLayout) getActivity().findViewById(R.id.header);
        rlDate = (RelativeLayout) getActivity().findViewById(R.id.rlDate);
        rlCount = (RelativeLayout) getActivity().findViewById(R.id.rlCount);

        rlDate.setOnTouchListener(this);
        rlCount.setOnTouchListener(this);

        listView = (ListView) getActivity().findViewById(R.id.listProducts);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(view.getContext(), OrderLogSingleActivity.class);
                // position indexes orderLogDataList directly. This is valid because every load and
                // every sort rebuilds the adapter from that same list, so both share one order.
                intent.putExtra("order_id", orderLogDataList.get(position).id);
                startActivity(intent);
            }
        });

        // dates TextViews
        tvDateFrom = (TextView) getActivity().findViewById(R.id.tvDateFrom);
        tvDateTo = (TextView) getActivity().findViewById(R.id.tvDateTo);

        ibtnDateFrom = (ImageButton) getActivity().findViewById(R.id.ibDateFrom);
        ibtnDateTo = (ImageButton) getActivity().findViewById(R.id.ibDateTo);

        ibtnDateFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDateDialog(false);
            }
        });

        tvDateFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDateDialog(false);
            }
        });

        ibtnDateTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDateDialog(true);
            }
        });

        tvDateTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDateDialog(true);
            }
        });

        // First run only: the range becomes the whole current day. Later runs keep the retained
        // range and list.
        if (mFirstRun) {
            mFirstRun = false;
            datePickFrom = Utils.getDateBeginDay(Utils.currentDate());
            datePickTo = Utils.getDateEndDay(Utils.currentDate());
            // округляем даты
            dateFrom = datePickFrom.getTime() / 1000;
            // Dropping the milliseconds: for example 1234567 ms becomes 1234 and then 1234000.
            dateFrom *= 1000;
            dateTo = datePickTo.getTime() / 1000;
            dateTo *= 1000;
            tvDateTo.setText("по " + Utils.toDate(datePickTo));
            tvDateFrom.setText("с " + Utils.toDate(datePickFrom));
        } else {
            // After recreation with no loaded rows, an empty adapter is attached and the column
            // header is hidden, so an empty table shows no headings.
            if(orderLogDataList.isEmpty()) {
                orderLogAdapter = new OrderLogAdapter(getActivity(), orderLogDataList);
                listView.setAdapter(orderLogAdapter);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        header.setVisibility(View.GONE);
                    }
                });
            }
        }

        // If loader 0 already exists, for example while still running across a rotation,
        // initLoader reconnects it to this fragment's callbacks instead of creating a new one.
        LoaderManager loaderManager = getLoaderManager();
        Loader<Void> loader = loaderManager.getLoader(0);
        if (loader != null) {
            loaderManager.initLoader(0, null, this);
        }
    }


    /**
     * отображает диалог выбора даты
     */
    @SuppressWarnings("deprecation")
    private void ShowDateDialog(final boolean isTo) {

        final Dialog dialog = new Dialog(getActivity(), R.style.cust_dialog);
        dialog.setContentView(R.layout.datepicktask);
        dialog.setCanceledOnTouchOutside(true);
        if (isTo) {
            dialog.setTitle(getString(R.string.select_date_to));
        } else {
            dialog.setTitle(getString(R.string.select_date_from));
        }

        dp = (DatePicker) dialog.findViewById(R.id.datePicker1);
        // Presets the picker with the day last chosen for this bound; the change listeners do
        // nothing, so the value is read only when Select is pressed.
        if (isTo) {
            dp.init(selectedCalendarDateTo.get(Calendar.YEAR),
                    selectedCalendarDateTo.get(Calendar.MONTH),
                    selectedCalendarDateTo.get(Calendar.DAY_OF_MONTH),
                    new DatePicker.OnDateChangedListener() {

                        @Override
                        public void onDateChanged(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                        }
                    });
        } else {
            dp.init(selectedCalendarDateFrom.get(Calendar.YEAR),
                    selectedCalendarDateFrom.get(Calendar.MONTH),
                    selectedCalendarDateFrom.get(Calendar.DAY_OF_MONTH),
                    new DatePicker.OnDateChangedListener() {

                        @Override
                        public void onDateChanged(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                        }
                    });
        }

        Button btnSelect = (Button) dialog.findViewById(R.id.btnSelect);
        btnSelect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing focus makes the picker commit a value still being typed in its field
                // before the fields are read.
                dp.clearFocus();
                if (isTo) {
                    // The calendar is updated before validation, so a rejected pick still becomes
                    // the preset for the next time this dialog opens.
                    selectedCalendarDateTo
                            .set(dp.getYear(), dp.getMonth(), dp.getDayOfMonth());
                } else {
                    selectedCalendarDateFrom
                            .set(dp.getYear(), dp.getMonth(), dp.getDayOfMonth());
                }
                // DatePicker months are zero-based, hence +1. A pick of year 2000, month index 0,
                // day 5 becomes "2000-1-5", which the "yyyy-MM-dd" format parses back to that day
                // at midnight.
                String DT = String.valueOf(dp.getYear()) + "-"
                        + String.valueOf(dp.getMonth() + 1) + "-"
                        + String.valueOf(dp.getDayOfMonth());
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                DateFormat df = SimpleDateFormat.getDateTimeInstance();
                try {
                    if (isTo) {
                        // A to-day earlier than the current from-day is rejected with a toast, and
                        // datePickTo keeps its value. Equal days are accepted.
                        if (datePickFrom.getTime() > format.parse(DT)
                                .getTime()) {
                            Toast.makeText(
                                    getActivity(),
                                    getString(R.string.date_to_smaller_than_date_from),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            datePickTo = format.parse(DT);
                            // Uses the locale's date-time text and strips " 0:00:00" when the
                            // format renders midnight that way, leaving only the date.
                            tvDateTo.setText("по "
                                    + df.format(
                                    datePickTo).replace(" 0:00:00",
                                    ""));
                        }
                    } else {
                        // Mirror check: a from-day later than the current to-day is rejected.
                        if (datePickTo.getTime() < format.parse(DT)
                                .getTime()) {
                            Toast.makeText(getActivity(),
                                    getString(R.string.date_from_bigger_than_date_to),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            datePickFrom = format.parse(DT);
                            tvDateFrom.setText("с "
                                    + df.format(
                                    datePickFrom)
                                    .replace(" 0:00:00", ""));
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Runs even when the pick was rejected or failed to parse, so the reload then uses
                // the unchanged dates. getDateBeginDay and getDateEndDay widen the range to whole
                // days before the milliseconds are cut.
                dateFrom = Utils.getDateBeginDay(datePickFrom).getTime() / 1000;
                dateFrom *= 1000;
                dateTo = Utils.getDateEndDay(datePickTo).getTime() / 1000;
                dateTo *= 1000;
                // Setting TAG before restarting is required; without it loadInBackground would
                // skip the query and onLoadFinished would keep the old list.
                TAG = "CHECK";
                restartLoading();
                dialog.dismiss();
            }
        });
        // The full-width layout is copied from the window's attributes and applied after show().
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Starts the loader for loading the data. <br />
     */
    protected void startLoading() {
        progressBar.setVisibility(View.VISIBLE);
        LoaderManager lm = getLoaderManager();
        lm.initLoader(0, null, this);
    }

    /**
     * Restarts the loader for loading the data. This has
     * the effect of running the task again!
     * This method also makes the progress bar visible, so that the user understands
     * that the content is refreshing.
     */
    protected void restartLoading() {
        progressBar.setVisibility(View.VISIBLE);
        Log.d(TAG, "restartLoading(): re-starting loader");
        LoaderManager lm = getLoaderManager();
        // restartLoader discards any existing loader 0 and calls onCreateLoader again, so the
        // query reads the current dateFrom and dateTo.
        lm.restartLoader(0, null, this);
    }

    /**
     * This method is called from the LoaderManager to create the loader! <br />
     * <br />
     * We create a simple <code>AsyncTaskLoader</code> that reads the orders
     * between the selected dates from the database.
     */
    @Override
    public Loader<Void> onCreateLoader(int id, final Bundle args) {

        // The anonymous loader does not override onStartLoading, so it runs only because of the
        // forceLoad call below.
        AsyncTaskLoader<Void> loader = new AsyncTaskLoader<Void>(getActivity()) {
            @Override
            public Void loadInBackground() {
                // загрузка заказов за выбранный период

                if (TAG.equals("CHECK")) {
                    final ArrayList<OrderLogData> loadedList = new ArrayList<OrderLogData>();
                    DatabaseConnectorOrderLog connectorOrderLog = new DatabaseConnectorOrderLog();
                    OrderLogData orderLog = null;
                    // dateFrom and dateTo are read when the task runs on the worker thread, not
                    // when the loader is created.
                    Cursor cursor = connectorOrderLog.getBetweenDate(dateFrom,
                            dateTo);
                    // Reads exactly getCount() rows, advancing the cursor once per row; for an
                    // empty result the loop body never runs.
                    int countRow = cursor.getCount();
                    cursor.moveToFirst();
                    for (int i = 0; i < countRow; i++) {
                        orderLog = new OrderLogData();
                        orderLog.id = cursor.getString(cursor
                                .getColumnIndexOrThrow("_id"));
                        // orderlog_count is read as a string and parsed; non-numeric text would
                        // throw NumberFormatException out of the loader.
                        orderLog.count = Double
                                .valueOf(cursor
                                        .getString(cursor
                                                .getColumnIndexOrThrow("orderlog_count")));

                        // orderlog_date is stored as epoch milliseconds and wrapped in a DateTime,
                        // whose toString is later used for sorting and for restoring the
                        // selection.
                        orderLog.date = new DateTime(
                                (long) cursor
                                        .getLong(cursor
                                                .getColumnIndexOrThrow("orderlog_date")));

                        orderLog.uid = cursor
                                .getString(cursor
                                        .getColumnIndexOrThrow("orderlog_uid"));

                        loadedList.add(orderLog);
                        cursor.moveToNext();
                    }
                    cursor.close();
                    // The list is fully built before it is published through the volatile field,
                    // so onLoadFinished never sees a partial list.
                    loadedOrderLogDataList = loadedList;
                    if(loadedList.isEmpty()) {
                        // loadInBackground runs off the UI thread, so the header visibility change
                        // is posted to the UI thread. The header is hidden for an empty result and
                        // shown otherwise.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                header.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                header.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
                return null;
            }
        };

        // Starts the background work immediately when the loader is created.
        loader.forceLoad();
        return loader;
    }


    /**
     * Here we receive the result of the loader and fill the list. <br />
     */
    @Override
    public void onLoadFinished(Loader<Void> loader, Void result) {
        // Only a load started with TAG "CHECK" updates the list. A redelivery after TAG has been
        // cleared just hides the progress bar.
        if (TAG.equals("CHECK")) {
            // Null only if no load has completed yet; the current list is then kept.
            if (loadedOrderLogDataList != null) {
                orderLogDataList = loadedOrderLogDataList;
            }
            orderLogAdapter = new OrderLogAdapter(getActivity(), orderLogDataList);
            listView.setAdapter(orderLogAdapter);

            try {
                // When the host activity was started with a non-empty order_id extra, the last row
                // is highlighted and scrolled to. A missing extra makes getStringExtra return
                // null, and the resulting exception is swallowed, so nothing is selected.
                if (!getActivity().getIntent().getStringExtra("order_id")
                        .equals("")) {
                    orderLogAdapter
                            .setPositionOfSelectedItem(orderLogDataList
                                    .size() - 1);
                    // Posting defers setSelection until the list has been laid out with the new
                    // adapter.
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.setSelection(orderLogDataList.size() - 1);
                        }
                    });
                    listView.setAdapter(orderLogAdapter);
                    // Records the highlighted row's date text so that verifyAfterSort can find it
                    // again after a sort.
                    selectedItemDate = orderLogDataList
                            .get(orderLogDataList.size() - 1).date
                            .toString();
                }
            } catch (Exception e) {

            }

            // Cleared so that only one delivery per requested load replaces the list.
            TAG = "";
        }
        progressBar.setVisibility(View.GONE);
        Log.d(TAG, "onLoadFinished(): done loading!");
    }


    @Override
    public void onLoaderReset(Loader<Void> loader) {
    }

    /**
     * получает номер позиции в массиве orderLogDataList и выделяет нужное
     */
    private void verifyAfterSort() {
        // Compares every row with selectedItemDate. If several rows share that date text, each
        // match overrides the previous one and the last match stays highlighted.
        if (!orderLogDataList.isEmpty()) {
            for (int i = 0; i < orderLogDataList.size(); i++) {
                if (orderLogDataList.get(i).date.toString().equals(
                        selectedItemDate)) {
                    orderLogAdapter.setPositionOfSelectedItem(i);
                    final int position = i;
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.setSelection(position);
                        }
                    });
                    // Re-setting the adapter makes the list redraw with the new highlighted
                    // position.
                    listView.setAdapter(orderLogAdapter);
                }
            }
        }
    }

    /**
     * Clears the arrows and highlights of both headers before the active header is marked again.
     */
    private void GoneAll() {
        sortDateImage.setVisibility(View.GONE);
        sortCountImage.setVisibility(View.GONE);
        rlDate.setBackgroundColor(Color.TRANSPARENT);
        rlCount.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Handles touches on both column headers. ACTION_DOWN sorts, and a second header pressed
        // while the first is still held sorts by both columns. Returning true consumes the event,
        // which keeps the ACTION_UP events coming that reset the pressed-header id.
        switch (v.getId()) {
            case R.id.rlDate:
                if (listView != null) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            // sort1lvlState is shared with the count header, so the direction
                            // alternates on every header tap regardless of which header was tapped
                            // last. From false, dates sort descending with the down arrow; from
                            // true, ascending with the up arrow.
                            if (!sort1lvlState) {
                                Collections.sort(orderLogDataList,
                                        Collections.reverseOrder(
                                                new OrderLogDateComparator()));
                                refreshListView();
                                sort1lvlState = true;
                                GoneAll();
                                rlDate.setBackgroundColor(Color.rgb(
                                        174, 174, 174));
                                sortDateImage.setVisibility(View.VISIBLE);
                                sortDateImage
                                        .setImageResource(R.drawable.sortdown);
                            } else {
                                Collections.sort(orderLogDataList,
                                        new OrderLogDateComparator());
                                refreshListView();
                                sort1lvlState = false;
                                GoneAll();
                                rlDate.setBackgroundColor(Color.rgb(174, 174, 174));
                                sortDateImage.setVisibility(View.VISIBLE);
                                sortDateImage.setImageResource(R.drawable.sortup);
                            }
                            // If no other header is held down, this header becomes the held one
                            // and the single-column sort stands.
                            if (currentPressedHeaderId == -1) {
                                currentPressedHeaderId = ID_DATE_HEADER;
                                break;
                            }
                            switch (currentPressedHeaderId) {
                                case ID_COUNT_HEADER:
                                    // With the count header still held down, the list is re-sorted
                                    // by count and then by date for equal counts. This replaces
                                    // the date-only sort just done and highlights both headers
                                    // with no arrows.
                                    @SuppressWarnings("unchecked")
                                    ComparatorChain comps = new ComparatorChain();
                                    comps.addComparator(new OrderLogCountComparator());
                                    comps.addComparator(new OrderLogDateComparator());

                                    // проверка на текущий уровень состояния сортировки
                                    if (!sort2lvlState) {
                                        // sort2lvlState false gives descending order and flips the
                                        // flag; the next combined sort is ascending.
                                        Collections.sort(orderLogDataList,
                                                Collections
                                                        .reverseOrder(comps));
                                        refreshListView();
                                        sort2lvlState = true;
                                        GoneAll();

                                        rlCount.setBackgroundColor(Color.rgb(174, 174, 174));
                                        rlDate.setBackgroundColor(Color.rgb(174, 174, 174));
                                    } else {
                                        Collections.sort(orderLogDataList, comps);
                                        refreshListView();
                                        sort2lvlState = false;
                                        GoneAll();

                                        rlCount.setBackgroundColor(Color.rgb(174, 174, 174));
                                        rlDate.setBackgroundColor(Color.rgb(174, 174, 174));
                                    }
                                    break;

                                default:
                                    break;
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            // Releasing this header marks no header as held, so the next press
                            // starts a single-column sort again.
                            currentPressedHeaderId = -1;
                            break;
                    }

                }
                break;

            case R.id.rlCount:
                if (listView != null) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            // From false, counts sort ascending but the down arrow is shown; from
                            // true, counts sort descending with the up arrow.
                            if (!sort1lvlState) {
                                Collections.sort(orderLogDataList,
                                        new OrderLogCountComparator());
                                refreshListView();
                                sort1lvlState = true;
                                GoneAll();
                                rlCount.setBackgroundColor(Color.rgb(174, 174, 174));
                                sortCountImage.setVisibility(View.VISIBLE);
                                sortCountImage.setImageResource(R.drawable.sortdown);
                            } else {
                                Collections.sort(orderLogDataList,
                                        Collections.reverseOrder(
                                                new OrderLogCountComparator()));
                                refreshListView();
                                sort1lvlState = false;
                                GoneAll();
                                rlCount.setBackgroundColor(Color.rgb(174, 174, 174));
                                sortCountImage.setVisibility(View.VISIBLE);
                                sortCountImage.setImageResource(R.drawable.sortup);
                            }
                            // Same hand-off as for the date header: the first header pressed is
                            // recorded and its sort stands.
                            if (currentPressedHeaderId == -1) {
                                currentPressedHeaderId = ID_COUNT_HEADER;
                                break;
                            }
                            switch (currentPressedHeaderId) {
                                case ID_DATE_HEADER:
                                    @SuppressWarnings("unchecked")
                                    ComparatorChain comps = new ComparatorChain();
                                    comps.addComparator(new OrderLogDateComparator());
                                    comps.addComparator(new OrderLogCountComparator());

                                    // проверка на текущий уровень состояния сортировки
                                    if (!sort2lvlState) {
                                        Collections.sort(orderLogDataList,
                                                Collections
                                                        .reverseOrder(comps));
                                        refreshListView();
                                        sort2lvlState = true;
                                        GoneAll();

                                        rlDate.setBackgroundColor(Color.rgb(174, 174, 174));
                                        rlCount.setBackgroundColor(Color.rgb(174, 174, 174));
                                    } else {
                                        Collections.sort(orderLogDataList, comps);
                                        refreshListView();
                                        sort2lvlState = false;
                                        GoneAll();

                                        rlDate.setBackgroundColor(Color.rgb(174, 174, 174));
                                        rlCount.setBackgroundColor(Color.rgb(174, 174, 174));
                                    }
                                    break;

                                default:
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
        return true;
    }

    /**
     * A new adapter is built over the reordered list, and the highlighted row is then found again
     * by its date, because sorting moved it to a new position.
     */
    private void refreshListView() {
        orderLogAdapter = new OrderLogAdapter(getActivity(), orderLogDataList);
        listView.setAdapter(orderLogAdapter);
        verifyAfterSort();
    }

    public class OrderLogCountComparator implements
            Comparator<OrderLogData> {
        @Override
        public int compare(OrderLogData o1, OrderLogData o2) {
            // Compares the numeric count values, so for example 2.5 sorts before 10.0.
            return Double.valueOf(o1.count).compareTo(Double.valueOf(o2.count));
        }
    }

    public class OrderLogDateComparator implements
            Comparator<OrderLogData> {

        @Override
        public int compare(OrderLogData lhs, OrderLogData rhs) {
            // Orders rows by the DateTime's text. This matches time order only while all values
            // format the same way, including the same offset; rows with equal text compare as
            // equal, which lets a chained comparator break the tie.
            return lhs.date.toString().compareTo(rhs.date.toString());
        }

    }
}
