/*
 * Shows the lines of one order, whose id comes from the hosting activity's "order_id" intent
 * extra, and lets the user sort them by touching three column headers. onResume sets TAG to
 * "CHECK" and restarts loader 0. The loader's background task reads the order rows and their
 * product rows into a new list and puts it in orderTovarList, then onLoadFinished wraps that list
 * in a fresh adapter and clears the flag. Each header press sorts the same list in place and
 * rebuilds the adapter, flipping direction on each press. Holding one header while pressing
 * another sorts by the held column first and by the newly pressed column second.
 */
package com.norriria.mobilecommerce.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.adapters.OrderLogSingleTovarAdapter;
import com.norriria.mobilecommerce.data.OrderTovarData;
import com.norriria.mobilecommerce.db.DatabaseConnectorOrderTovar;
import com.norriria.mobilecommerce.db.DatabaseConnectorPrices;
import com.norriria.mobilecommerce.db.DatabaseConnectorProduct;
import com.norriria.mobilecommerce.helper.TopRightMenuHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.commons.collections.comparators.ComparatorChain;
import org.joda.time.DateTime;

/**
 * Acts as its own loader callback and header touch listener. The loader's result type is Void
 * because the rows reach the UI through the orderTovarList field, not through the result passed to
 * onLoadFinished.
 */
public class OrderLogSingleFragment extends Fragment implements LoaderManager.LoaderCallbacks<Void>, View.OnTouchListener {

    /**
     * Values stored in currentPressedHeaderId for the header whose finger is still down. They only
     * need to differ from each other and from -1, which means no header is held.
     */
    private static final int ID_NAME_HEADER = 1;
    private static final int ID_REQUIRED_COUNT_HEADER = 2;
    private static final int ID_AVAILABLE_COUNT_HEADER = 3;

    /**
     * Stays null until the first load finishes. After that the background task replaces it as a
     * whole, and the header handlers reorder it in place.
     */
    ArrayList<OrderTovarData> orderTovarList = null;

    ListView lv = null;
    /**
     * A new adapter is built after every load and every sort instead of reusing this one, and each
     * time it is assigned here just before it is set on lv.
     */
    OrderLogSingleTovarAdapter sa = null;

    ImageButton icon = null;
    /**
     * The arrow icons appear only for single-column sorts; a two-column sort hides all three.
     */
    ImageView sortNameImage = null, sortRequiredCountImage = null, sortAvailableCountImage = null;

    RelativeLayout rlName = null, rlRequiredCount = null, rlAvailableCount = null;

    /**
     * Holds the header pressed first while its finger is down. If a second header goes down before
     * ACTION_UP, this header becomes the primary sort key.
     */
    private int currentPressedHeaderId = -1;
    /**
     * sort1lvlState is one flag for all three headers, so switching headers continues the
     * alternation instead of restarting it. E.g. name pressed with false sorts descending and sets
     * true; required count pressed next takes its true branch and sorts descending too.
     * sort2lvlState plays the same role for two-column sorts.
     */
    private boolean sort1lvlState = false, sort2lvlState = false;

    Button btnCheckCountButton = null;
    Button btnOrder = null;
    ImageButton ibAddProduct = null;
    LinearLayout ll000 = null;
    View dividerline1 = null;

    /**
     * Serves as both the log tag and the load flag. "CHECK" means onResume asked for a load, and
     * onLoadFinished resets it to "" so a later finish with no new onResume leaves the adapter
     * alone.
     */
    private String TAG = "Test";
    /**
     * Because the instance is retained, this is still false when onActivityCreated runs again for
     * a recreated activity.
     */
    boolean mFirstRun = true;

    @Override
    public void onResume() {
        super.onResume();

        // Must be set before restartLoading, because loadInBackground reads nothing from the
        // database unless TAG equals "CHECK".
        TAG = "CHECK";

        // Every return to the foreground discards loader 0 and rereads the order from the
        // database.
        restartLoading();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Keeps fields such as the list, sort flags and mFirstRun across activity recreation. The
        // views below are still looked up again because they belong to the new activity.
        setRetainInstance(true);

        // Controls in the activity layout that this fragment does not use are hidden. INVISIBLE
        // keeps their space in the layout, while GONE on ll000 removes it.
        btnCheckCountButton = (Button) getActivity().findViewById(R.id.btnCheckCountButton);
        btnCheckCountButton.setVisibility(View.INVISIBLE);

        btnOrder = (Button) getActivity().findViewById(R.id.btnOrder);
        btnOrder.setVisibility(View.INVISIBLE);

        ll000 = (LinearLayout) getActivity().findViewById(R.id.ll000);
        ll000.setVisibility(View.GONE);

        dividerline1 = getActivity().findViewById(R.id.dividerline1);
        dividerline1.setVisibility(View.INVISIBLE);

        ibAddProduct = (ImageButton) getActivity().findViewById(R.id.ibAddProduct);
        ibAddProduct.setVisibility(View.INVISIBLE);

        sortNameImage = (ImageView) getActivity().findViewById(R.id.sortNameImage);
        sortRequiredCountImage = (ImageView) getActivity().findViewById(R.id.sortRequiredCountImage);
        sortAvailableCountImage = (ImageView) getActivity().findViewById(R.id.sortAvailableCountImage);

        rlName = (RelativeLayout) getActivity().findViewById(R.id.rlName);
        rlRequiredCount = (RelativeLayout) getActivity().findViewById(R.id.rlRequiredCount);
        rlAvailableCount = (RelativeLayout) getActivity().findViewById(R.id.rlAvailableCount);

        // All three headers share the single onTouch below, which tells them apart by view id.
        rlName.setOnTouchListener(this);
        rlRequiredCount.setOnTouchListener(this);
        rlAvailableCount.setOnTouchListener(this);

        lv = (ListView) getActivity().findViewById(R.id.listProducts);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view,
                                    int arg2, long arg3) {
                // Tapping a row selects or stores nothing; it only asks the current adapter to
                // redraw.
                sa.notifyDataSetChanged();
            }

        });

        icon = (ImageButton) getActivity().findViewById(R.id.ibIcon);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The top-left icon closes the hosting activity.
                getActivity().finish();
            }
        });

        // TopRightMenuHelper builds the settings and exit menu on the ibSettings view.
        TopRightMenuHelper.buildSettingExitMenu(getActivity(), getActivity().findViewById(R.id.ibSettings));

        // The first call only clears the flag. On a later call, with retained fields, an empty
        // list gets a new adapter bound to the new ListView. A non-empty list is bound when the
        // reload started by onResume finishes.
        if (mFirstRun) {
            mFirstRun = false;
        } else {
            if (orderTovarList.isEmpty()) {
                sa = new OrderLogSingleTovarAdapter(getActivity(), orderTovarList);
                lv.setAdapter(sa);
            }
        }

        LoaderManager lm = getLoaderManager();
        Loader<Void> loader = lm.getLoader(0);

        // When loader 0 already exists, initLoader does not create a new one; it attaches this
        // fragment as that loader's callbacks. When no loader exists, nothing starts here and
        // loading waits for onResume.
        if (loader != null) {
            //Reinitialize the loader
            lm.initLoader(0, null, this);
        }
    }

    /**
     * initLoader reuses an existing loader 0 and its last result, while restartLoading below
     * throws it away and builds a new one through onCreateLoader.
     */
    protected void startLoading() {
        getLoaderManager().initLoader(0, null, this);
    }

    protected void restartLoading() {
        Log.d(TAG, "restartLoading(): re-starting loader");
        getLoaderManager().restartLoader(0, null, this);
    }

    public Loader<Void> onCreateLoader(int id, Bundle args) {
        // The anonymous loader holds no data of its own. It fills orderTovarList as a side effect
        // and returns null.
        AsyncTaskLoader<Void> loader = new AsyncTaskLoader<Void>(getActivity()) {
            @Override
            public Void loadInBackground() {

                // With the flag not set, the task returns at once and leaves orderTovarList as it
                // was.
                if (TAG.equals("CHECK")) {
                    // Rows are collected in a local list so orderTovarList changes only once,
                    // after the cursor loop completes.
                    ArrayList<OrderTovarData> list = new ArrayList<OrderTovarData>();

                    DatabaseConnectorOrderTovar dct = new DatabaseConnectorOrderTovar();
                    Intent intent = getActivity().getIntent();
                    // c holds one row per line of the order. Its ordertovar_id column names the
                    // product row to look up.
                    Cursor c = dct.getOrderTovarWhereId(intent.getStringExtra("order_id"));

                    // The loop runs once per row counted up front, advancing with moveToNext after
                    // each row is read. Each pass opens a product cursor and a price cursor and
                    // closes both before the next pass.
                    int count = c.getCount();
                    c.moveToFirst();
                    for (int i = 0; i < count; i++) {
                        DatabaseConnectorProduct dcttt = new DatabaseConnectorProduct();
                        String id = c.getString(c.getColumnIndexOrThrow("ordertovar_id"));
                        // The text id is parsed with Long.valueOf for getOneproduct, so a
                        // non-numeric value would raise NumberFormatException and end the load.
                        Cursor cc = dcttt.getOneproduct(Long.valueOf(id));
                        cc.moveToFirst();

                        DatabaseConnectorPrices dcp = new DatabaseConnectorPrices();
                        Cursor cursor = dcp.getActualPrice(cc.getString(cc.getColumnIndexOrThrow("_id")));
                        cursor.moveToFirst();

                        // Required count is stored with a decimal comma allowed: "2,5" becomes
                        // "2.5" and parses to 2.5. The date column holds epoch milliseconds for
                        // DateTime. Code and name come from the product cursor.
                        OrderTovarData oq = new OrderTovarData(c.getLong(c.getColumnIndexOrThrow("_id")),
                                c.getString(c.getColumnIndexOrThrow("order_id")),
                                c.getString(c.getColumnIndexOrThrow("ordertovar_id")),
                                cc.getString(cc.getColumnIndexOrThrow("product_code")),
                                Double.valueOf(c.getString(c.getColumnIndexOrThrow("ordertovar_required_count")).replace(",", ".")),
                                Double.valueOf(c.getString(c.getColumnIndexOrThrow("ordertovar_available_count"))),
                                new DateTime(c.getLong(c.getColumnIndexOrThrow("ordertovar_date"))),
                                cc.getString(cc.getColumnIndexOrThrow("product_name")));
                        list.add(oq);
                        // The cursor is advanced only after all columns of the current row have
                        // been read into oq.
                        c.moveToNext();

                        cursor.close();
                        cc.close();
                    }
                    c.close();
                    // Published only once complete, so header sorts never touch a list being filled.
                    orderTovarList = list;
                }

                return (null);
            }
        };

        // An AsyncTaskLoader does not begin work by itself unless onStartLoading starts it.
        // forceLoad starts the background read as soon as the loader is created.
        loader.forceLoad();

        return (loader);
    }

    /**
     * Runs on the main thread after loadInBackground. The flag check keeps a reconnected loader's
     * repeated finish from rebuilding the adapter when no new load was requested.
     */
    public void onLoadFinished(Loader<Void> loader, Void result) {
        if (TAG.equals("CHECK")) {
            sa = new OrderLogSingleTovarAdapter(getActivity(), orderTovarList);
            lv.setAdapter(sa);
            // Clearing the flag means the next background run does nothing until onResume sets
            // "CHECK" again.
            TAG = "";
        }

        Log.d(TAG, "onLoadFinished(): done loading!");
    }

    public void onLoaderReset(Loader<Void> loader) {
    }

    /**
     * Resets every header to its idle look, with arrows hidden and a fully transparent background
     * (alpha 0). Each sort calls it before highlighting the headers that now apply.
     */
    private void GoneAll() {
        sortNameImage.setVisibility(View.GONE);
        sortRequiredCountImage.setVisibility(View.GONE);
        sortAvailableCountImage.setVisibility(View.GONE);
        rlName.setBackgroundColor(0x00000000);
        rlRequiredCount.setBackgroundColor(0x00000000);
        rlAvailableCount.setBackgroundColor(0x00000000);
    }

    /**
     * On ACTION_DOWN a header first sorts by its own column. If another header is still held, it
     * then re-sorts with a chain whose first key is the held header's column and whose second key
     * is its own, replacing the single sort just done. ACTION_UP on any header clears the held
     * marker.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.rlName:
                if (lv != null) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            // The name header sorts descending with the sortdown arrow on a false
                            // flag, and ascending with sortup on a true flag.
                            if (sort1lvlState == false) {
                                Collections.sort(orderTovarList, Collections.reverseOrder(new OrderLogTovarNameComparator()));
                                refreshListView();
                                sort1lvlState = true;
                                GoneAll();
                                rlName.setBackgroundColor(0xFFAEAEAE);
                                sortNameImage.setVisibility(View.VISIBLE);
                                sortNameImage.setImageResource(R.drawable.sortdown);
                            } else {
                                Collections.sort(orderTovarList, new OrderLogTovarNameComparator());
                                refreshListView();
                                sort1lvlState = false;
                                GoneAll();
                                rlName.setBackgroundColor(0xFFAEAEAE);
                                sortNameImage.setVisibility(View.VISIBLE);
                                sortNameImage.setImageResource(R.drawable.sortup);
                            }

                            // Pressing the same header twice without releasing it matches no case
                            // below, so only the single-column sort applies.
                            if (currentPressedHeaderId == -1) {
                                //Первое нажатие на шапку таблицы
                                currentPressedHeaderId = ID_NAME_HEADER;
                            } else {
                                //Уже жалось, нужно добавлять компаратор
                                switch (currentPressedHeaderId) {
                                    // Here required count is held and name was just pressed.
                                    // ComparatorChain returns the first non-zero comparison, so
                                    // name only breaks ties in required count. E.g. (Tea,2),
                                    // (Apple,2), (Bread,1) sort ascending to Bread, Apple, Tea and
                                    // reversed to Tea, Apple, Bread.
                                    case ID_REQUIRED_COUNT_HEADER: {
                                        ComparatorChain chain = new ComparatorChain();
                                        chain.addComparator(new OrderLogTovarRequiredCountComparator());
                                        chain.addComparator(new OrderLogTovarNameComparator());

                                        // Reversing the chain flips both keys together. GoneAll
                                        // then leaves no arrow, so only the two highlighted
                                        // backgrounds show that a two-column sort is in effect.
                                        if (sort2lvlState == false) {
                                            Collections.sort(orderTovarList, Collections.reverseOrder(chain));
                                            refreshListView();
                                            sort2lvlState = true;
                                            GoneAll();
                                            rlRequiredCount.setBackgroundColor(0xFFAEAEAE);
                                            rlName.setBackgroundColor(0xFFAEAEAE);
                                        } else {
                                            Collections.sort(orderTovarList, chain);
                                            refreshListView();
                                            sort2lvlState = false;
                                            GoneAll();
                                            rlRequiredCount.setBackgroundColor(0xFFAEAEAE);
                                            rlName.setBackgroundColor(0xFFAEAEAE);
                                        }
                                        break;
                                    }
                                    case ID_AVAILABLE_COUNT_HEADER: {
                                        ComparatorChain chain = new ComparatorChain();
                                        chain.addComparator(new OrderLogTovarAvailableCountComparator());
                                        chain.addComparator(new OrderLogTovarNameComparator());

                                        if (sort2lvlState == false) {
                                            Collections.sort(orderTovarList, Collections.reverseOrder(chain));
                                            refreshListView();
                                            sort2lvlState = true;
                                            GoneAll();
                                            rlAvailableCount.setBackgroundColor(0xFFAEAEAE);
                                            rlName.setBackgroundColor(0xFFAEAEAE);
                                        } else {
                                            Collections.sort(orderTovarList, chain);
                                            refreshListView();
                                            sort2lvlState = false;
                                            GoneAll();
                                            rlAvailableCount.setBackgroundColor(0xFFAEAEAE);
                                            rlName.setBackgroundColor(0xFFAEAEAE);
                                        }
                                        break;
                                    }
                                    default: {
                                        break;
                                    }
                                }
                            }
                            break;
                        // Releasing any header ends the pairing, so the next press begins a fresh
                        // single-column sort.
                        case MotionEvent.ACTION_UP:
                            currentPressedHeaderId = -1;
                            break;
                    }
                }

                break;
            case R.id.rlRequiredCount:
                if (lv != null) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            // Count headers run the opposite way from the name header: a false
                            // flag sorts ascending with the sortdown arrow, and a true flag sorts
                            // descending with sortup.
                            if (sort1lvlState == false) {
                                Collections.sort(orderTovarList, new OrderLogTovarRequiredCountComparator());
                                refreshListView();
                                sort1lvlState = true;
                                GoneAll();
                                rlRequiredCount.setBackgroundColor(0xFFAEAEAE);
                                sortRequiredCountImage.setVisibility(View.VISIBLE);
                                sortRequiredCountImage.setImageResource(R.drawable.sortdown);
                            } else {
                                Collections.sort(orderTovarList, Collections.reverseOrder(new OrderLogTovarRequiredCountComparator()));
                                refreshListView();
                                sort1lvlState = false;
                                GoneAll();
                                rlRequiredCount.setBackgroundColor(0xFFAEAEAE);
                                sortRequiredCountImage.setVisibility(View.VISIBLE);
                                sortRequiredCountImage.setImageResource(R.drawable.sortup);
                            }

                            if (currentPressedHeaderId == -1) {
                                //Первое нажатие на шапку таблицы
                                currentPressedHeaderId = ID_REQUIRED_COUNT_HEADER;
                            } else {
                                //Уже жалось, нужно добавлять компаратор
                                switch (currentPressedHeaderId) {
                                    // Name was held and required count was pressed, so rows are
                                    // ordered by name and required count only separates equal
                                    // names.
                                    case ID_NAME_HEADER: {
                                        ComparatorChain chain = new ComparatorChain();
                                        chain.addComparator(new OrderLogTovarNameComparator());
                                        chain.addComparator(new OrderLogTovarRequiredCountComparator());

                                        if (sort2lvlState == false) {
                                            Collections.sort(orderTovarList, Collections.reverseOrder(chain));
                                            refreshListView();
                                            sort2lvlState = true;
                                            GoneAll();
                                            rlName.setBackgroundColor(0xFFAEAEAE);
                                            rlRequiredCount.setBackgroundColor(0xFFAEAEAE);
                                        } else {
                                            Collections.sort(orderTovarList, chain);
                                            refreshListView();
                                            sort2lvlState = false;
                                            GoneAll();
                                            rlName.setBackgroundColor(0xFFAEAEAE);
                                            rlRequiredCount.setBackgroundColor(0xFFAEAEAE);
                                        }
                                        break;
                                    }
                                    // Available count was held, so it is the primary key and
                                    // required count breaks its ties.
                                    case ID_AVAILABLE_COUNT_HEADER: {
                                        ComparatorChain chain = new ComparatorChain();
                                        chain.addComparator(new OrderLogTovarAvailableCountComparator());
                                        chain.addComparator(new OrderLogTovarRequiredCountComparator());

                                        if (sort2lvlState == false) {
                                            Collections.sort(orderTovarList, Collections.reverseOrder(chain));
                                            refreshListView();
                                            sort2lvlState = true;
                                            GoneAll();
                                            rlRequiredCount.setBackgroundColor(0xFFAEAEAE);
                                            rlAvailableCount.setBackgroundColor(0xFFAEAEAE);
                                        } else {
                                            Collections.sort(orderTovarList, chain);
                                            refreshListView();
                                            sort2lvlState = false;
                                            GoneAll();
                                            rlRequiredCount.setBackgroundColor(0xFFAEAEAE);
                                            rlAvailableCount.setBackgroundColor(0xFFAEAEAE);
                                        }
                                        break;
                                    }
                                    default: {
                                        break;
                                    }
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
                            // Same pattern as the required-count header: ascending on a false
                            // flag, descending on a true one.
                            if (sort1lvlState == false) {
                                Collections.sort(orderTovarList, new OrderLogTovarAvailableCountComparator());
                                refreshListView();
                                sort1lvlState = true;
                                GoneAll();
                                rlAvailableCount.setBackgroundColor(0xFFAEAEAE);
                                sortAvailableCountImage.setVisibility(View.VISIBLE);
                                sortAvailableCountImage.setImageResource(R.drawable.sortdown);
                            } else {
                                Collections.sort(orderTovarList, Collections.reverseOrder(new OrderLogTovarAvailableCountComparator()));
                                refreshListView();
                                sort1lvlState = false;
                                GoneAll();
                                rlAvailableCount.setBackgroundColor(0xFFAEAEAE);
                                sortAvailableCountImage.setVisibility(View.VISIBLE);
                                sortAvailableCountImage.setImageResource(R.drawable.sortup);
                            }

                            if (currentPressedHeaderId == -1) {
                                //Первое нажатие на шапку таблицы
                                currentPressedHeaderId = ID_AVAILABLE_COUNT_HEADER;
                            } else {
                                //Уже жалось, нужно добавлять компаратор
                                switch (currentPressedHeaderId) {
                                    // Name was held, so rows are ordered by name with available
                                    // count as the tie-breaker.
                                    case ID_NAME_HEADER: {
                                        ComparatorChain chain = new ComparatorChain();
                                        chain.addComparator(new OrderLogTovarNameComparator());
                                        chain.addComparator(new OrderLogTovarAvailableCountComparator());

                                        if (sort2lvlState == false) {
                                            Collections.sort(orderTovarList, Collections.reverseOrder(chain));
                                            refreshListView();
                                            sort2lvlState = true;
                                            GoneAll();
                                            rlAvailableCount.setBackgroundColor(0xFFAEAEAE);
                                            rlName.setBackgroundColor(0xFFAEAEAE);
                                        } else {
                                            Collections.sort(orderTovarList, chain);
                                            refreshListView();
                                            sort2lvlState = false;
                                            GoneAll();
                                            rlAvailableCount.setBackgroundColor(0xFFAEAEAE);
                                            rlName.setBackgroundColor(0xFFAEAEAE);
                                        }
                                        break;
                                    }
                                    // Required count was held, so it is the primary key and
                                    // available count breaks its ties.
                                    case ID_REQUIRED_COUNT_HEADER: {
                                        ComparatorChain chain = new ComparatorChain();
                                        chain.addComparator(new OrderLogTovarRequiredCountComparator());
                                        chain.addComparator(new OrderLogTovarAvailableCountComparator());

                                        if (sort2lvlState == false) {
                                            Collections.sort(orderTovarList, Collections.reverseOrder(chain));
                                            refreshListView();
                                            sort2lvlState = true;
                                            GoneAll();
                                            rlAvailableCount.setBackgroundColor(0xFFAEAEAE);
                                            rlRequiredCount.setBackgroundColor(0xFFAEAEAE);
                                        } else {
                                            Collections.sort(orderTovarList, chain);
                                            refreshListView();
                                            sort2lvlState = false;
                                            GoneAll();
                                            rlAvailableCount.setBackgroundColor(0xFFAEAEAE);
                                            rlRequiredCount.setBackgroundColor(0xFFAEAEAE);
                                        }
                                        break;
                                    }
                                    default: {
                                        break;
                                    }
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
        // Consuming every event keeps the header receiving the rest of the gesture. That includes
        // the ACTION_UP that resets currentPressedHeaderId.
        return true;
    }

    /**
     * The new adapter wraps the same list object that was just sorted in place. Setting it on lv
     * redraws the rows in their new order.
     */
    private void refreshListView() {
        sa = new OrderLogSingleTovarAdapter(getActivity(), orderTovarList);
        lv.setAdapter(sa);
    }

    /**
     * Lower-casing both names makes the order ignore case: "apple" comes before "Banana", where a
     * plain compareTo would put "Banana" first because 'B' sorts before 'a'.
     */
    public class OrderLogTovarNameComparator implements Comparator<OrderTovarData> {
        @Override
        public int compare(OrderTovarData left, OrderTovarData right) {
            return left.Name.toLowerCase().compareTo(right.Name.toLowerCase());
        }
    }

    /**
     * Compares as Double values, so the order is numeric: 9.5 comes before 10.0. Double.compareTo
     * also places NaN after every number.
     */
    public class OrderLogTovarRequiredCountComparator implements Comparator<OrderTovarData> {
        @Override
        public int compare(OrderTovarData left, OrderTovarData right) {
            return Double.valueOf(left.requiredCount).compareTo(Double.valueOf(right.requiredCount));
        }
    }

    /**
     * Same numeric ordering as the required-count comparator, applied to the available count.
     */
    public class OrderLogTovarAvailableCountComparator implements Comparator<OrderTovarData> {
        @Override
        public int compare(OrderTovarData left, OrderTovarData right) {
            return Double.valueOf(left.availableCount).compareTo(Double.valueOf(right.availableCount));
        }
    }


}
