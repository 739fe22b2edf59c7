/*
 * Shows the items of one sale check so a cashier can return part of one item, and lets the list be
 * re-sorted by touching its column headers. onActivityCreated reads the check id from the
 * launching intent, loads the check's item rows together with product names into
 * checkTovarDataList, and binds that list to the ListView. Tapping a row opens a quantity dialog
 * whose OK button writes a new check log, a negative back row and increased stock, then opens
 * CheckLogActivity. onTouch sorts the same list in place by one header, or by two when a second
 * header is pressed while the first is still held, and refreshListView rebinds it, so the row
 * position saved in itemClick matches the order on screen.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norriria.mobilecommerce.CheckLogActivity;
import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.adapters.CheckTovarBackAdapter;
import com.norriria.mobilecommerce.data.CashiersData;
import com.norriria.mobilecommerce.data.CheckTovarData;
import com.norriria.mobilecommerce.db.DatabaseConnectorCheckLog;
import com.norriria.mobilecommerce.db.DatabaseConnectorCheckTovar;
import com.norriria.mobilecommerce.db.DatabaseConnectorProduct;
import com.norriria.mobilecommerce.helper.TopRightMenuHelper;
import com.norriria.mobilecommerce.helper.UserHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.apache.commons.collections.comparators.ComparatorChain;
import org.joda.time.DateTime;

/**
 * Implements the loader callbacks and acts as the single touch listener for all four header
 * layouts, telling them apart by view id in onTouch.
 */
public class CheckBackSearchResultsDetailsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Void>, View.OnTouchListener {

    /**
     * Top-left activity button; its click handler finishes the hosting activity without writing
     * anything.
     */
    ImageButton icon = null;

    /**
     * Values stored in currentPressedHeaderId to remember which header is held down; they only
     * need to differ from each other and from -1, the not-held value.
     */
    private static final int ID_NAME_HEADER = 1;
    private static final int ID_COUNT_HEADER = 2;
    private static final int ID_PRICE_HEADER = 3;
    private static final int ID_SUMMA_HEADER = 4;

    /**
     * Sort arrows, one per header; GoneAll hides all of them, and only a one-level sort makes one
     * visible again, on the header that was pressed.
     */
    ImageView sortNameImage = null;
    ImageView sortCountImage = null;
    ImageView sortPriceImage = null;
    ImageView sortSummaImage = null;

    /**
     * Header layouts that receive the touches; each one is tinted grey 0xffaeaeae while it takes
     * part in the current sort and reset to transparent by GoneAll.
     */
    RelativeLayout rlName = null;
    RelativeLayout rlCount = null;
    RelativeLayout rlPrice = null;
    RelativeLayout rlSumma = null;

    /**
     * Reset to -1 on ACTION_UP of any header; while it holds a header id, an ACTION_DOWN on a
     * different header switches to a two-level sort with the held header as the first key.
     */
    private int currentPressedHeaderId = -1; // which header was pressed first
    /**
     * Direction toggle for one-header sorts, shared by all four headers, so pressing Count right
     * after Name continues from whatever state Name left rather than starting from false.
     */
    private boolean sort1lvlState = false;
    /**
     * Separate direction toggle for two-header sorts, also shared by every header pair; true after
     * a reversed chained sort, false after an ascending one.
     */
    private boolean sort2lvlState = false;

    /**
     * Rows of the check whose product was found, filled once in onActivityCreated and then sorted
     * in place; it is the adapter's backing list and the list that itemClick indexes.
     */
    ArrayList<CheckTovarData> checkTovarDataList = null;

    /**
     * Null until onActivityCreated binds it; onTouch ignores header touches while it is still
     * null.
     */
    ListView lv = null;
    /**
     * Replaced with a new instance by refreshListView after every sort.
     */
    CheckTovarBackAdapter sa = null;

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Views of the return dialog opened most recently; each row click reassigns them, so the
     * watcher and OK handler read that dialog's field and button.
     */
    Button btnOk = null;
    EditText etCount = null;
    /**
     * Check id from the "checkId" intent extra; getStringExtra yields null when the extra is
     * absent, and the value goes straight into the item query.
     */
    String receivedCheckId = "";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up on the activity rather than on a fragment view, so these ids must
        // already exist in the hosting activity's layout at this point.
        icon = (ImageButton) getActivity().findViewById(R.id.ibIcon);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // Attaches the shared settings and exit menu to the activity's top-right ibSettings view.
        TopRightMenuHelper.buildSettingExitMenu(getActivity(), getActivity().findViewById(R.id.ibSettings));

        sortNameImage = (ImageView) getActivity().findViewById(R.id.sortNameImage);
        sortCountImage = (ImageView) getActivity().findViewById(R.id.sortCountImage);
        sortPriceImage = (ImageView) getActivity().findViewById(R.id.sortPriceImage);
        sortSummaImage = (ImageView) getActivity().findViewById(R.id.sortSummaImage);
        rlName = (RelativeLayout) getActivity().findViewById(R.id.rlName);
        rlCount = (RelativeLayout) getActivity().findViewById(R.id.rlCount);
        rlPrice = (RelativeLayout) getActivity().findViewById(R.id.rlPrice);
        rlSumma = (RelativeLayout) getActivity().findViewById(R.id.rlSumma);
        // One listener serves all four headers; onTouch switches on the view id to know which was
        // touched.
        rlName.setOnTouchListener(this);
        rlCount.setOnTouchListener(this);
        rlPrice.setOnTouchListener(this);
        rlSumma.setOnTouchListener(this);

        receivedCheckId = getActivity().getIntent().getStringExtra("checkId");

        // Loading runs synchronously on the calling thread; the loader callbacks below are not
        // involved in filling this list.
        checkTovarDataList = new ArrayList<CheckTovarData>();
        DatabaseConnectorCheckTovar dct1 = new DatabaseConnectorCheckTovar();
        // The cursor is walked by its row count rather than by moveToNext's return value, so
        // moveToFirst must come before the loop.
        Cursor c1 = dct1.getCheckTovarWhereIdWithoutBack(receivedCheckId);
        int count1 = c1.getCount();
        c1.moveToFirst();
        for (int i = 0; i < count1; i++) {

            DatabaseConnectorProduct dcttt = new DatabaseConnectorProduct();
            // Each row's checktovar_id is parsed as a long product id and looked up in a separate
            // product query; Long.valueOf throws NumberFormatException if the column text is not a
            // whole number.
            Cursor cc = dcttt.getOneproduct(Long.valueOf(c1.getString(c1.getColumnIndexOrThrow("checktovar_id"))));
            cc.moveToFirst();

            // Rows whose product lookup returns nothing are skipped, so the list can be shorter
            // than count1 and list positions need not match cursor positions.
            if (cc.getCount() > 0) {

                // Numeric columns are read as text and parsed with Double.valueOf, the date column
                // is read as epoch milliseconds for DateTime, and the display name comes from the
                // product cursor, not from the check row.
                CheckTovarData oq = new CheckTovarData(c1.getLong(c1.getColumnIndexOrThrow("_id")),
                        c1.getString(c1.getColumnIndexOrThrow("check_id")),
                        c1.getString(c1.getColumnIndexOrThrow("checktovar_id")),
                        c1.getString(c1.getColumnIndexOrThrow("checktovar_serial_id")),
                        Double.valueOf(c1.getString(c1.getColumnIndexOrThrow("checktovar_count"))),
                        Double.valueOf(c1.getString(c1.getColumnIndexOrThrow("checktovar_price"))),
                        Double.valueOf(c1.getString(c1.getColumnIndexOrThrow("checktovar_skidka"))),
                        new DateTime(c1.getLong(c1.getColumnIndexOrThrow("checktovar_date"))),
                        cc.getString(cc.getColumnIndexOrThrow("product_name"))
                );
                checkTovarDataList.add(oq);
            }
            // The check cursor advances for every row, matched or skipped; the product cursor is
            // closed each pass, so only one is open at a time.
            c1.moveToNext();
            cc.close();
        }

        // Closed only after the loop, because every iteration reads from it.
        c1.close();

        lv = (ListView) getActivity().findViewById(R.id.listContragents);
        // The adapter gets the same list instance that onTouch later sorts, which is why click
        // positions follow the sorted order.
        sa = new CheckTovarBackAdapter(getActivity(), checkTovarDataList);
        lv.setAdapter(sa);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int arg2,
                                    long arg3) {
                // Each row click builds a fresh dialog from the add_back layout; tapping outside
                // cancels it without any database writes.
                final Dialog dialog = new Dialog(getActivity(), R.style.cust_dialog);
                dialog.setContentView(R.layout.add_back);
                dialog.setTitle(getString(R.string.check_back_search_result_details_fragment_confirmation));
                dialog.setCanceledOnTouchOutside(true);
                // The clicked position indexes checkTovarDataList directly because the adapter
                // wraps that same list; it is kept in a field so the inner listeners can read it
                // later.
                itemClick = arg2;
                btnOk = (Button) dialog.findViewById(R.id.btnShow);
                etCount = (EditText) dialog.findViewById(R.id.etCount);
                // Prefills the full sold quantity; String.valueOf of a double gives text such as
                // 3.0 for a count of 3.
                etCount.setText(String.valueOf(checkTovarDataList.get(itemClick).Count));
                etCount.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        // Clamps a typed value above the row's quantity back to it, for example
                        // quantity 3 and input 5 becomes 3.0; calling setText here runs this
                        // watcher again with the clamped text.
                        if (!etCount.getText().toString().equals("")) {
                            if (Double.valueOf(etCount.getText().toString()) > checkTovarDataList.get(itemClick).Count) {
                                etCount.setText(String.valueOf(checkTovarDataList.get(itemClick).Count));
                            }
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Sets the OK button state from the current text; empty text is checked
                        // first because Double.valueOf cannot parse it.
                        if (!etCount.getText().toString().equals("")) {
                            if (Double.valueOf(etCount.getText().toString()) > checkTovarDataList.get(itemClick).Count) {
                                // Shows the allowed limit by appending the row's quantity after a
                                // dash to the message.
                                Toast.makeText(getActivity(),
                                        getString(R.string.check_back_search_result_details_fragment_specified_amount_larger_than_allowed) + " - " + checkTovarDataList.get(itemClick).Count,
                                        Toast.LENGTH_SHORT).show();
                            }
                            // A value of zero or less disables OK and marks the field as
                            // required.
                            if (Double.valueOf(etCount.getText().toString()) > 0) {
                                // A positive amount enables OK with white text and restores the
                                // normal field background.
                                btnOk.setEnabled(true);
                                btnOk.setClickable(true);
                                btnOk.setTextColor(Color.WHITE);
                                etCount.setBackgroundResource(R.drawable.et_selector);
                            } else {
                                btnOk.setEnabled(false);
                                btnOk.setClickable(false);
                                btnOk.setTextColor(0xFF9AABAC);
                                etCount.setBackgroundResource(R.drawable.et_need);
                            }
                        } else {
                            // Empty text takes the same disabled path as a non-positive number, so
                            // OK cannot be pressed with nothing entered.
                            btnOk.setEnabled(false);
                            btnOk.setClickable(false);
                            btnOk.setTextColor(0xFF9AABAC);
                            etCount.setBackgroundResource(R.drawable.et_need);
                        }
                    }
                });

                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        // Current time, used for both the log row and the back row; dividing by
                        // 1000 and multiplying back drops the milliseconds, for example 98765
                        // becomes 98000.
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(new Date());

                        // The current user's Id is stored on the new log row.
                        CashiersData currentUser = UserHelper.getCurrentUser(getActivity());

                        DatabaseConnectorCheckLog dct = new DatabaseConnectorCheckLog();
                        // Only this cursor's row count is used: the new log number is that count
                        // plus one, read before the insert, and it later keys both the back row
                        // and the sum update.
                        Cursor c = dct.getAllCheckLog();
                        c.moveToFirst();

                        int newLog = c.getCount() + 1;

                        // Inserts the log row with fixed literal values, the truncated timestamp
                        // and the user id; its sum is written afterwards by updateCheckLogSumma.
                        dct.insertCheckLog("false", "true",
                                (cal.getTimeInMillis() / 1000) * 1000,
                                "Наличные",
                                "-",
                                currentUser.Id
                        );

                        // Starts at zero and receives the single returned line's negated value
                        // below.
                        double tempCheckLogSumma = 0;

                        // The loop visits every row but acts only on the clicked one, so each
                        // confirmed dialog returns at most one item.
                        for (int i = 0; i < checkTovarDataList.size(); i++) {
                            if (i == itemClick) {
                                DatabaseConnectorProduct dcp = new DatabaseConnectorProduct();
                                // The product is looked up again by IdTovara to read its current
                                // stock, which may differ from the value at list load time.
                                Cursor cs = dcp.getOneproduct(Long.valueOf(checkTovarDataList.get(i).IdTovara));
                                cs.moveToFirst();

                                // New stock is the stored product_left plus the entered amount,
                                // for example 10 in stock and 2 returned gives 12.0, written back
                                // as text.
                                double left = Double.valueOf(cs.getString(cs.getColumnIndexOrThrow("product_left")))
                                        + Double.valueOf(etCount.getText().toString());

                                dcp.updateproduct(Long.valueOf(checkTovarDataList.get(i).IdTovara), String.valueOf(left));

                                DatabaseConnectorCheckTovar dcct = new DatabaseConnectorCheckTovar();
                                // Records the return under the new log number with the entered
                                // amount as typed and both prices as text prefixed with a minus
                                // sign, discounted price first and list price second, so 50.0 is
                                // stored as -50.0.
                                dcct.insertCheckTovarBack(String.valueOf(newLog),
                                        checkTovarDataList.get(i).IdTovara,
                                        etCount.getText().toString(),
                                        "-" + String.valueOf(checkTovarDataList.get(i).PriceSkidka),
                                        "-" + String.valueOf(checkTovarDataList.get(i).Price),
                                        (cal.getTimeInMillis() / 1000) * 1000
                                );
                                // Marks the original check row, addressed by its own row ID rather
                                // than by product id, through updateCheckTovarBack.
                                dcct.updateCheckTovarBack(Long.valueOf(checkTovarDataList.get(i).ID));

                                // Closed after the insert and update, since left was already read
                                // from it.
                                cs.close();

                                // Log sum is the entered amount times the discounted price,
                                // negated: 2 units at 50.0 give -100.0.
                                tempCheckLogSumma = tempCheckLogSumma + Double.valueOf(etCount.getText().toString())
                                        * (-1) * checkTovarDataList.get(i).PriceSkidka;

                            }
                        }

                        // Closed only after the loop, because newLog was read from it before the
                        // insert.
                        c.close();

                        // The sum is stored as String.valueOf of the double, for example -100.0,
                        // on the log numbered newLog.
                        dct.updateCheckLogSumma(newLog, String.valueOf(tempCheckLogSumma));

                        Intent intent = new Intent(getActivity(), CheckLogActivity.class);
                        // Uses the check id of the row at index 0, which exists because a row was
                        // just clicked; the next screen receives it under the "check_id" key.
                        intent.putExtra("check_id", checkTovarDataList.get(0).IdCheck);
                        startActivity(intent);
                        // The activity is finished before the dialog is dismissed; dismiss still
                        // runs on the same dialog reference afterwards.
                        getActivity().finish();

                        dialog.dismiss();
                    }
                });

                // Cancel only closes the dialog, leaving stock, logs and check rows untouched.
                Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Width is forced to fill the screen and height to wrap content; the attributes
                // are copied from the dialog's window and applied after show().
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialog.show();
                dialog.getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * -1 until the first row click; afterwards the clicked position, read by the watcher and OK
     * handler of the dialog that click opened.
     */
    int itemClick = -1;

    // ----------------------Loader realization----------------------------

    protected void startLoading() {
        // Loader id 0 is shared by startLoading and restartLoading; initLoader reuses an existing
        // loader with that id, while restartLoader discards it and creates a new one through
        // onCreateLoader.
        getLoaderManager().initLoader(0, null, this);
    }

    protected void restartLoading() {
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public Loader<Void> onCreateLoader(int id, Bundle args) {

        // The background work returns null and carries no data for onLoadFinished.
        AsyncTaskLoader<Void> loader = new AsyncTaskLoader<Void>(getActivity()) {

            @Override
            public Void loadInBackground() {
                return null;
            }
        };

        // Starts loading as soon as the loader is created, instead of waiting for the loader
        // manager to start it.
        loader.forceLoad();

        return loader;
    }

    /**
     * The loader delivers no result, so nothing is read or cleared in either callback.
     */
    @Override
    public void onLoadFinished(Loader<Void> loader, Void result) {
    }

    @Override
    public void onLoaderReset(Loader<Void> loader) {
    }

    // -----------------end Loader realization----------------------------

    // sort part
    public class CheckLogTovarNameComparator implements Comparator<CheckTovarData> {
        @Override
        public int compare(CheckTovarData left, CheckTovarData right) {
            // Case-insensitive by lower-casing both names; equal names return 0, which lets a
            // ComparatorChain fall through to its next comparator.
            return left.Name.toLowerCase().compareTo(right.Name.toLowerCase());
        }
    }

    /**
     * Ascending by Count using Double.compareTo, which orders -0.0 before 0.0 and NaN after every
     * other value.
     */
    public class CheckLogTovarCountComparator implements Comparator<CheckTovarData> {
        @Override
        public int compare(CheckTovarData left, CheckTovarData right) {
            return Double.valueOf(left.Count).compareTo(Double.valueOf(right.Count));
        }
    }

    /**
     * Ascending by list Price with the same Double ordering rules as the count comparator.
     */
    public class CheckLogTovarPriceComparator implements Comparator<CheckTovarData> {
        @Override
        public int compare(CheckTovarData left, CheckTovarData right) {
            return Double.valueOf(left.Price).compareTo(Double.valueOf(right.Price));
        }
    }

    /**
     * Ascending by the row's Sum value with the same Double ordering rules.
     */
    public class CheckLogTovarSummaComparator implements Comparator<CheckTovarData> {
        @Override
        public int compare(CheckTovarData left, CheckTovarData right) {
            return Double.valueOf(left.Sum).compareTo(Double.valueOf(right.Sum));
        }
    }

    /**
     * Resets every header to plain by hiding all four arrows and clearing all backgrounds; each
     * sort branch calls it first and then re-highlights only the headers in use.
     */
    private void GoneAll() {
        sortNameImage.setVisibility(ImageView.GONE);
        sortCountImage.setVisibility(ImageView.GONE);
        sortPriceImage.setVisibility(ImageView.GONE);
        sortSummaImage.setVisibility(ImageView.GONE);

        rlName.setBackgroundColor(Color.TRANSPARENT);
        rlCount.setBackgroundColor(Color.TRANSPARENT);
        rlPrice.setBackgroundColor(Color.TRANSPARENT);
        rlSumma.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Each header handles only ACTION_DOWN and ACTION_UP; other actions such as ACTION_MOVE
        // match no case and change nothing.
        switch (v.getId()) {

            case R.id.rlName:
                // Touches before the list exists are ignored but still consumed by the return true
                // at the end.
                if (lv != null) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            // Name is the one header whose false state sorts in reverse, Z to A;
                            // Count, Price and Summa sort ascending in that state, yet all four
                            // show sortdown then.
                            if (sort1lvlState == false) {
                                CheckLogTovarNameComparator nameComparator = new CheckLogTovarNameComparator();
                                Collections.sort(checkTovarDataList, Collections.reverseOrder(nameComparator));

                                refreshListView();

                                sort1lvlState = true;

                                GoneAll();
                                rlName.setBackgroundColor(0xffaeaeae);
                                sortNameImage.setVisibility(ImageView.VISIBLE);
                                sortNameImage.setImageResource(R.drawable.sortdown);
                            } else {
                                CheckLogTovarNameComparator nameComparator1 = new CheckLogTovarNameComparator();
                                Collections.sort(checkTovarDataList, nameComparator1);

                                refreshListView();

                                sort1lvlState = false;

                                GoneAll();
                                rlName.setBackgroundColor(0xffaeaeae);
                                sortNameImage.setVisibility(ImageView.VISIBLE);
                                sortNameImage.setImageResource(R.drawable.sortup);
                            }

                            // The first header down becomes the held one; if another header is
                            // already held, the one-level sort just done is replaced by a chain
                            // with the held header as primary key and Name as the tie-breaker. A
                            // held Name header matches no case, so only the one-level sort stays.
                            if (currentPressedHeaderId == -1) {
                                currentPressedHeaderId = ID_NAME_HEADER;
                            } else {
                                switch (currentPressedHeaderId) {
                                    case ID_COUNT_HEADER:

                                        ComparatorChain chainCount = new ComparatorChain();
                                        chainCount.addComparator(new CheckLogTovarCountComparator());
                                        chainCount.addComparator(new CheckLogTovarNameComparator());

                                        if (sort2lvlState == false) {
                                            // Reversing the whole chain flips both keys: rows
                                            // (B,2), (A,2), (C,5) sorted by Count then Name become
                                            // C 5, B 2, A 2.
                                            Collections.sort(checkTovarDataList, Collections.reverseOrder(chainCount));

                                            refreshListView();

                                            sort2lvlState = true;

                                            // Two-level sorts tint both headers but show no arrow,
                                            // because GoneAll hid them all.
                                            GoneAll();
                                            rlCount.setBackgroundColor(0xffaeaeae);
                                            rlName.setBackgroundColor(0xffaeaeae);
                                        } else {
                                            // Ascending on both keys: the same rows become A 2, B
                                            // 2, C 5.
                                            Collections.sort(checkTovarDataList, chainCount);

                                            refreshListView();

                                            sort2lvlState = false;

                                            GoneAll();
                                            rlCount.setBackgroundColor(0xffaeaeae);
                                            rlName.setBackgroundColor(0xffaeaeae);
                                        }

                                        break;
                                    case ID_PRICE_HEADER:

                                        // Held Price first, then Name to break ties between rows
                                        // with equal prices.
                                        ComparatorChain chainPrice = new ComparatorChain();
                                        chainPrice.addComparator(new CheckLogTovarPriceComparator());
                                        chainPrice.addComparator(new CheckLogTovarNameComparator());

                                        if (sort2lvlState == false) {
                                            Collections.sort(checkTovarDataList, Collections.reverseOrder(chainPrice));

                                            refreshListView();

                                            sort2lvlState = true;

                                            GoneAll();
                                            rlPrice.setBackgroundColor(0xffaeaeae);
                                            rlName.setBackgroundColor(0xffaeaeae);
                                        } else {
                                            Collections.sort(checkTovarDataList, chainPrice);

                                            refreshListView();

                                            sort2lvlState = false;

                                            GoneAll();
                                            rlPrice.setBackgroundColor(0xffaeaeae);
                                            rlName.setBackgroundColor(0xffaeaeae);
                                        }

                                        break;
                                    case ID_SUMMA_HEADER:

                                        // Held Summa first, then Name to break ties between rows
                                        // with equal sums.
                                        ComparatorChain chainSumma = new ComparatorChain();
                                        chainSumma.addComparator(new CheckLogTovarSummaComparator());
                                        chainSumma.addComparator(new CheckLogTovarNameComparator());

                                        if (sort2lvlState == false) {
                                            Collections.sort(checkTovarDataList, Collections.reverseOrder(chainSumma));

                                            refreshListView();

                                            sort2lvlState = true;

                                            GoneAll();
                                            rlSumma.setBackgroundColor(0xffaeaeae);
                                            rlName.setBackgroundColor(0xffaeaeae);
                                        } else {
                                            Collections.sort(checkTovarDataList, chainSumma);

                                            refreshListView();

                                            sort2lvlState = false;

                                            GoneAll();
                                            rlSumma.setBackgroundColor(0xffaeaeae);
                                            rlName.setBackgroundColor(0xffaeaeae);
                                        }

                                        break;
                                }
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            // Releasing any header clears the held state, so the next press starts
                            // a one-level sort again.
                            currentPressedHeaderId = -1;
                            break;
                    }
                }
                break;

            // Same scheme as the Name header, with Count as the tie-breaking key in every chain
            // below.
            case R.id.rlCount:
                if (lv != null) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            // The false state sorts ascending by count, lowest first.
                            if (sort1lvlState == false) {
                                CheckLogTovarCountComparator countComparator = new CheckLogTovarCountComparator();
                                Collections.sort(checkTovarDataList, countComparator);

                                refreshListView();

                                sort1lvlState = true;

                                GoneAll();
                                rlCount.setBackgroundColor(0xffaeaeae);
                                sortCountImage.setVisibility(ImageView.VISIBLE);
                                sortCountImage.setImageResource(R.drawable.sortdown);
                            } else {
                                CheckLogTovarCountComparator countComparator1 = new CheckLogTovarCountComparator();
                                Collections.sort(checkTovarDataList, Collections.reverseOrder(countComparator1));

                                refreshListView();

                                sort1lvlState = false;

                                GoneAll();
                                rlCount.setBackgroundColor(0xffaeaeae);
                                sortCountImage.setVisibility(ImageView.VISIBLE);
                                sortCountImage.setImageResource(R.drawable.sortup);
                            }

                            // Recorded as held only when no other header is down; otherwise the
                            // chain below replaces the one-level sort.
                            if (currentPressedHeaderId == -1) {
                                currentPressedHeaderId = ID_COUNT_HEADER;
                            } else {
                                switch (currentPressedHeaderId) {
                                    case ID_NAME_HEADER:

                                        // Held Name first, then Count, so rows with equal names
                                        // are ordered by quantity.
                                        ComparatorChain chainName = new ComparatorChain();
                                        chainName.addComparator(new CheckLogTovarNameComparator());
                                        chainName.addComparator(new CheckLogTovarCountComparator());

                                        if (sort2lvlState == false) {
                                            Collections.sort(checkTovarDataList, Collections.reverseOrder(chainName));

                                            refreshListView();

                                            sort2lvlState = true;

                                            GoneAll();
                                            rlName.setBackgroundColor(0xffaeaeae);
                                            rlCount.setBackgroundColor(0xffaeaeae);
                                        } else {
                                            Collections.sort(checkTovarDataList, chainName);

                                            refreshListView();

                                            sort2lvlState = false;

                                            GoneAll();
                                            rlName.setBackgroundColor(0xffaeaeae);
                                            rlCount.setBackgroundColor(0xffaeaeae);
                                        }

                                        break;
                                    case ID_PRICE_HEADER:

                                        // Held Price first, then Count for rows with equal prices.
                                        ComparatorChain chainPrice = new ComparatorChain();
                                        chainPrice.addComparator(new CheckLogTovarPriceComparator());
                                        chainPrice.addComparator(new CheckLogTovarCountComparator());

                                        if (sort2lvlState == false) {
                                            Collections.sort(checkTovarDataList, Collections.reverseOrder(chainPrice));

                                            refreshListView();

                                            sort2lvlState = true;

                                            GoneAll();
                                            rlPrice.setBackgroundColor(0xffaeaeae);
                                            rlCount.setBackgroundColor(0xffaeaeae);
                                        } else {
                                            Collections.sort(checkTovarDataList, chainPrice);

                                            refreshListView();

                                            sort2lvlState = false;

                                            GoneAll();
                                            rlPrice.setBackgroundColor(0xffaeaeae);
                                            rlCount.setBackgroundColor(0xffaeaeae);
                                        }

                                        break;
                                    case ID_SUMMA_HEADER:

                                        // Held Summa first, then Count for rows with equal sums.
                                        ComparatorChain chainSumma = new ComparatorChain();
                                        chainSumma.addComparator(new CheckLogTovarSummaComparator());
                                        chainSumma.addComparator(new CheckLogTovarCountComparator());

                                        if (sort2lvlState == false) {
                                            Collections.sort(checkTovarDataList, Collections.reverseOrder(chainSumma));

                                            refreshListView();

                                            sort2lvlState = true;

                                            GoneAll();
                                            rlSumma.setBackgroundColor(0xffaeaeae);
                                            rlCount.setBackgroundColor(0xffaeaeae);
                                        } else {
                                            Collections.sort(checkTovarDataList, chainSumma);

                                            refreshListView();

                                            sort2lvlState = false;

                                            GoneAll();
                                            rlSumma.setBackgroundColor(0xffaeaeae);
                                            rlCount.setBackgroundColor(0xffaeaeae);
                                        }

                                        break;
                                }
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            // Clears the held state on release of this header.
                            currentPressedHeaderId = -1;
                            break;
                    }
                }
                break;

            // Same scheme as the other headers, with Price as the tie-breaking key in every chain
            // below.
            case R.id.rlPrice:
                if (lv != null) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            // The false state sorts ascending by price, cheapest first.
                            if (sort1lvlState == false) {
                                CheckLogTovarPriceComparator priceComparator = new CheckLogTovarPriceComparator();
                                Collections.sort(checkTovarDataList, priceComparator);

                                refreshListView();

                                sort1lvlState = true;

                                GoneAll();
                                rlPrice.setBackgroundColor(0xffaeaeae);
                                sortPriceImage.setVisibility(ImageView.VISIBLE);
                                sortPriceImage.setImageResource(R.drawable.sortdown);
                            } else {
                                CheckLogTovarPriceComparator priceComparator1 = new CheckLogTovarPriceComparator();
                                Collections.sort(checkTovarDataList, Collections.reverseOrder(priceComparator1));

                                refreshListView();

                                sort1lvlState = false;

                                GoneAll();
                                rlPrice.setBackgroundColor(0xffaeaeae);
                                sortPriceImage.setVisibility(ImageView.VISIBLE);
                                sortPriceImage.setImageResource(R.drawable.sortup);
                            }

                            if (currentPressedHeaderId == -1) {
                                currentPressedHeaderId = ID_PRICE_HEADER;
                            } else {
                                switch (currentPressedHeaderId) {
                                    case ID_NAME_HEADER:

                                        // Held Name first, then Price for rows with equal names.
                                        ComparatorChain chainName = new ComparatorChain();
                                        chainName.addComparator(new CheckLogTovarNameComparator());
                                        chainName.addComparator(new CheckLogTovarPriceComparator());

                                        if (sort2lvlState == false) {
                                            Collections.sort(checkTovarDataList, Collections.reverseOrder(chainName));

                                            refreshListView();

                                            sort2lvlState = true;

                                            GoneAll();
                                            rlPrice.setBackgroundColor(0xffaeaeae);
                                            rlName.setBackgroundColor(0xffaeaeae);
                                        } else {
                                            Collections.sort(checkTovarDataList, chainName);

                                            refreshListView();

                                            sort2lvlState = false;

                                            GoneAll();
                                            rlPrice.setBackgroundColor(0xffaeaeae);
                                            rlName.setBackgroundColor(0xffaeaeae);
                                        }

                                        break;
                                    case ID_COUNT_HEADER:

                                        // Held Count first, then Price for rows with equal
                                        // quantities.
                                        ComparatorChain chainCount = new ComparatorChain();
                                        chainCount.addComparator(new CheckLogTovarCountComparator());
                                        chainCount.addComparator(new CheckLogTovarPriceComparator());

                                        if (sort2lvlState == false) {
                                            Collections.sort(checkTovarDataList, Collections.reverseOrder(chainCount));

                                            refreshListView();

                                            sort2lvlState = true;

                                            GoneAll();
                                            rlPrice.setBackgroundColor(0xffaeaeae);
                                            rlCount.setBackgroundColor(0xffaeaeae);
                                        } else {
                                            Collections.sort(checkTovarDataList, chainCount);

                                            refreshListView();

                                            sort2lvlState = false;

                                            GoneAll();
                                            rlPrice.setBackgroundColor(0xffaeaeae);
                                            rlCount.setBackgroundColor(0xffaeaeae);
                                        }

                                        break;
                                    case ID_SUMMA_HEADER:

                                        // Held Summa first, then Price for rows with equal sums.
                                        ComparatorChain chainSumma = new ComparatorChain();
                                        chainSumma.addComparator(new CheckLogTovarSummaComparator());
                                        chainSumma.addComparator(new CheckLogTovarPriceComparator());

                                        if (sort2lvlState == false) {
                                            Collections.sort(checkTovarDataList, Collections.reverseOrder(chainSumma));

                                            refreshListView();

                                            sort2lvlState = true;

                                            GoneAll();
                                            rlPrice.setBackgroundColor(0xffaeaeae);
                                            rlSumma.setBackgroundColor(0xffaeaeae);
                                        } else {
                                            Collections.sort(checkTovarDataList, chainSumma);

                                            refreshListView();

                                            sort2lvlState = false;

                                            GoneAll();
                                            rlPrice.setBackgroundColor(0xffaeaeae);
                                            rlSumma.setBackgroundColor(0xffaeaeae);
                                        }

                                        break;
                                }
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            // Clears the held state on release of this header.
                            currentPressedHeaderId = -1;
                            break;
                    }
                }
                break;

            // Same scheme as the other headers, with Summa as the tie-breaking key in every chain
            // below.
            case R.id.rlSumma:
                if (lv != null) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            // The false state sorts ascending by sum, smallest first.
                            if (sort1lvlState == false) {
                                CheckLogTovarSummaComparator summaComparator = new CheckLogTovarSummaComparator();
                                Collections.sort(checkTovarDataList, summaComparator);

                                refreshListView();

                                sort1lvlState = true;

                                GoneAll();
                                rlSumma.setBackgroundColor(0xffaeaeae);
                                sortSummaImage.setVisibility(ImageView.VISIBLE);
                                sortSummaImage.setImageResource(R.drawable.sortdown);
                            } else {
                                CheckLogTovarSummaComparator summaComparator1 = new CheckLogTovarSummaComparator();
                                Collections.sort(checkTovarDataList, Collections.reverseOrder(summaComparator1));

                                refreshListView();

                                sort1lvlState = false;

                                GoneAll();
                                rlSumma.setBackgroundColor(0xffaeaeae);
                                sortSummaImage.setVisibility(ImageView.VISIBLE);
                                sortSummaImage.setImageResource(R.drawable.sortup);
                            }

                            if (currentPressedHeaderId == -1) {
                                currentPressedHeaderId = ID_SUMMA_HEADER;
                            } else {
                                switch (currentPressedHeaderId) {
                                    case ID_NAME_HEADER:

                                        // Held Name first, then Summa for rows with equal names.
                                        ComparatorChain chainName = new ComparatorChain();
                                        chainName.addComparator(new CheckLogTovarNameComparator());
                                        chainName.addComparator(new CheckLogTovarSummaComparator());

                                        if (sort2lvlState == false) {
                                            Collections.sort(checkTovarDataList, Collections.reverseOrder(chainName));

                                            refreshListView();

                                            sort2lvlState = true;

                                            GoneAll();
                                            rlSumma.setBackgroundColor(0xffaeaeae);
                                            rlName.setBackgroundColor(0xffaeaeae);
                                        } else {
                                            Collections.sort(checkTovarDataList, chainName);

                                            refreshListView();

                                            sort2lvlState = false;

                                            GoneAll();
                                            rlSumma.setBackgroundColor(0xffaeaeae);
                                            rlName.setBackgroundColor(0xffaeaeae);
                                        }

                                        break;
                                    case ID_COUNT_HEADER:

                                        // Held Count first, then Summa for rows with equal
                                        // quantities.
                                        ComparatorChain chainCount = new ComparatorChain();
                                        chainCount.addComparator(new CheckLogTovarCountComparator());
                                        chainCount.addComparator(new CheckLogTovarSummaComparator());

                                        if (sort2lvlState == false) {
                                            Collections.sort(checkTovarDataList, Collections.reverseOrder(chainCount));

                                            refreshListView();

                                            sort2lvlState = true;

                                            GoneAll();
                                            rlSumma.setBackgroundColor(0xffaeaeae);
                                            rlCount.setBackgroundColor(0xffaeaeae);
                                        } else {
                                            Collections.sort(checkTovarDataList, chainCount);

                                            refreshListView();

                                            sort2lvlState = false;

                                            GoneAll();
                                            rlSumma.setBackgroundColor(0xffaeaeae);
                                            rlCount.setBackgroundColor(0xffaeaeae);
                                        }

                                        break;
                                    case ID_PRICE_HEADER:

                                        // Held Price first, then Summa for rows with equal prices.
                                        ComparatorChain chainPrice = new ComparatorChain();
                                        chainPrice.addComparator(new CheckLogTovarPriceComparator());
                                        chainPrice.addComparator(new CheckLogTovarSummaComparator());

                                        if (sort2lvlState == false) {
                                            Collections.sort(checkTovarDataList, Collections.reverseOrder(chainPrice));

                                            refreshListView();

                                            sort2lvlState = true;

                                            GoneAll();
                                            rlPrice.setBackgroundColor(0xffaeaeae);
                                            rlSumma.setBackgroundColor(0xffaeaeae);
                                        } else {
                                            Collections.sort(checkTovarDataList, chainPrice);

                                            refreshListView();

                                            sort2lvlState = false;

                                            GoneAll();
                                            rlPrice.setBackgroundColor(0xffaeaeae);
                                            rlSumma.setBackgroundColor(0xffaeaeae);
                                        }

                                        break;
                                }
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            // Clears the held state on release of this header.
                            currentPressedHeaderId = -1;
                            break;
                    }
                }
                break;
        }

        // Returning true consumes the event so the header keeps receiving the ACTION_UP that
        // resets currentPressedHeaderId.
        return true;
    }

    /**
     * Builds a new adapter over the same, now reordered, list and sets it on the ListView, so the
     * rows are drawn in the new order.
     */
    private void refreshListView() {
        sa = new CheckTovarBackAdapter(getActivity(), checkTovarDataList);
        lv.setAdapter(sa);
    }
    // end sort part
}
