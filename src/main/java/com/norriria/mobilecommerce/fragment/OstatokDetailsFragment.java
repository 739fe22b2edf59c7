/*
 * Shows stock remains for one product. The header line is built from the launching activity's
 * intent extras, and when the remaining-quantity extra is not zero, createOstatokTable queries all
 * matching product rows and lays them out in the TableLayout. The table shape follows the
 * characteristics present in the rows: a single total cell when no row has any, a two-column list
 * when rows have one, and a grid with one characteristic down the side and the other across the
 * top when any row has both. The loader callbacks run an empty background load and react to
 * nothing.
 */
package com.norriria.mobilecommerce.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.data.OstatokDataNew;
import com.norriria.mobilecommerce.db.DatabaseConnectorProduct;
import com.norriria.mobilecommerce.helper.TopRightMenuHelper;

import java.util.ArrayList;

public class OstatokDetailsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Void> {
    ArrayList<OstatokDataNew> ostatokDataList = null;
    Intent intent=null;
    TextView tvDetails=null;
    TableLayout table=null;
    ImageButton icon=null;
    /**
     * Opaque ARGB color used for the text of every cell the table builder creates.
     */
    static final int TABLE_TEXT_COLOR = 0xff778899;

    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        // The top-left icon closes the hosting activity rather than navigating elsewhere.
        icon = (ImageButton) getActivity().findViewById(R.id.ibIcon);
        icon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        TopRightMenuHelper.buildSettingExitMenu(getActivity(), getActivity().findViewById(R.id.ibSettings));

        intent=getActivity().getIntent();
        tvDetails = (TextView) getActivity().findViewById(R.id.tvDetails);
        String tempName = "";
        // Upper-cases only the first character of a non-empty name, e.g. "milk bottle" becomes
        // "Milk bottle"; an empty name leaves tempName empty.
        if (intent.getStringExtra("product_name").length() != 0) tempName = Character.toUpperCase(intent.getStringExtra("product_name").charAt(0))+intent.getStringExtra("product_name").substring(1);
        // The header joins article, name, remaining quantity and primal price with runs of spaces;
        // absent numeric extras show as -1.0.
        tvDetails.setText(intent.getStringExtra("product_article") + "   " + tempName + "    " +intent.getDoubleExtra("product_left",-1)+"    "+intent.getDoubleExtra("product_primal_price",-1));

        table=(TableLayout) getActivity().findViewById(R.id.tableLayout);
        table.setStretchAllColumns(true);
        table.bringToFront();

        // A remaining quantity of exactly zero skips the table; a missing extra yields -1 and
        // still builds it.
        if (intent.getDoubleExtra("product_left",-1)!=0) createOstatokTable();
    }

    /**
     * Uses loader id 0; initLoader reuses an existing loader with that id, while restartLoading
     * discards it and creates a new one through onCreateLoader.
     */
    protected void startLoading() {
        getLoaderManager().initLoader(0, null, this);
    }

    protected void restartLoading() {
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public Loader<Void> onCreateLoader(int id, Bundle bundle)
    {
        // The background work returns null without doing anything; forceLoad starts it at once
        // instead of waiting for content changes, and the finish and reset callbacks below ignore
        // the result.
        AsyncTaskLoader<Void> loader = new AsyncTaskLoader<Void>(getActivity())
        {
            @Override
            public Void loadInBackground()
            {
                return null;
            }
        };
        loader.forceLoad();
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Void> voidLoader, Void obj) {
    }

    @Override
    public void onLoaderReset(Loader<Void> voidLoader) {
    }

    /**
     * Reads every row for this article and name once to choose a layout, then walks the cursor
     * again to build table rows; the cursor is closed at the end whichever layout was built.
     */
    private void createOstatokTable() {
        DatabaseConnectorProduct dbcp = new DatabaseConnectorProduct();
        Cursor c = dbcp.getProductByArticulName(intent.getStringExtra("product_article"), intent.getStringExtra("product_name"));
        TableRow tr;
        TextView tv;
        // Converts 60 dp to pixels with rounding, e.g. density 1.5 gives 90.5, truncated to 90; h
        // is the fixed height of the table cells.
        int h=(int) (60 * getActivity().getResources().getDisplayMetrics().density + 0.5f);
        int row_height=(int) (60 * getActivity().getResources().getDisplayMetrics().density + 0.5f);
        // -1 means no characteristic seen yet; a row with exactly one of the two characteristics
        // sets 1, and the first row with both sets 2 and ends the scan, so 2 wins whatever the row
        // order. Rows with zero remaining still take part in this choice.
        int typeOfTable = -1;
        c.moveToFirst();

        for (int i=0;i<c.getCount();i++)
        {
            if (!c.getString(c.getColumnIndexOrThrow("product_tthone")).equals("") && !c.getString(c.getColumnIndexOrThrow("product_tthtwo")).equals("")) {
                typeOfTable = 2;
                break;
            }
            else if ((c.getString(c.getColumnIndexOrThrow("product_tthone")).equals("") && !c.getString(c.getColumnIndexOrThrow("product_tthtwo")).equals("")) ||
                    (!c.getString(c.getColumnIndexOrThrow("product_tthone")).equals("") && c.getString(c.getColumnIndexOrThrow("product_tthtwo")).equals("")))
                typeOfTable = 1;
            c.moveToNext();
        }
        // No row had any characteristic, which includes an empty cursor, so a single total cell is
        // shown.
        if (typeOfTable == -1) typeOfTable = 0;

        switch (typeOfTable) {
            case 0:
                tr = new TableRow(getActivity());
                tv = new TextView(getActivity());
                tv.setGravity(Gravity.CENTER);
                tv.setHeight(h);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
                tv.setTextColor(TABLE_TEXT_COLOR);
                // Layout 0 takes the total from the intent extra, not from the cursor.
                tv.setText(getString(R.string.remains) + ": "+ String.valueOf(intent.getDoubleExtra("product_left",-1)));
                tr.addView(tv);
                table.addView(tr);
                c.moveToNext();
                break;
            case 1:
                c.moveToFirst();
                // Layout 1: one table row per cursor row with non-zero remaining, holding the
                // characteristic label and the quantity.
                for (int i=0;i<c.getCount();i++) {
                    tr = new TableRow(getActivity());
                    tv = new TextView(getActivity());
                    tv.setTextColor(TABLE_TEXT_COLOR);
                    // Zero-quantity rows are skipped, but the cursor is still advanced so it stays
                    // in step with i.
                    if (c.getDouble(c.getColumnIndexOrThrow("product_left")) == 0) {
                        c.moveToNext();
                        continue;
                    }
                    // Shows whichever characteristic is filled; no row here has both, because such
                    // a row would have selected layout 2, and a row with neither shows the empty
                    // first one.
                    if (c.getString(c.getColumnIndexOrThrow("product_tthone")).equals("") && !c.getString(c.getColumnIndexOrThrow("product_tthtwo")).equals(""))  {
                        tv.setText(c.getString(c.getColumnIndexOrThrow("product_tthtwo")));
                        tv.setGravity(Gravity.CENTER);
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                        tv.setBackgroundResource(R.drawable.cell_shape);
                    }
                    else {
                        tv.setText(c.getString(c.getColumnIndexOrThrow("product_tthone")));
                        tv.setGravity(Gravity.CENTER);
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                        tv.setBackgroundResource(R.drawable.cell_shape);
                    }
                    tr.addView(tv, new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, h));
                    tv = new TextView(getActivity());
                    tv.setTextColor(TABLE_TEXT_COLOR);
                    tv.setText(String.valueOf(c.getDouble(c.getColumnIndexOrThrow("product_left"))));
                    tv.setGravity(Gravity.CENTER);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                    tv.setBackgroundResource(R.drawable.cell_shape);
                    tr.addView(tv, new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, h));
                    table.addView(tr);
                    c.moveToNext();
                }

                break;
            case 2:
                // Layout 2: headers collects distinct second characteristics and vertical distinct
                // first characteristics, in cursor order, counting only rows with non-zero
                // remaining. E.g. rows (S, Red, 2), (M, Red, 1), (S, Blue, 0) give headers [Red]
                // and vertical [S, M], so Blue gets no column.
                ArrayList<String> headers = new ArrayList<String>();
                ArrayList<String> vertical = new ArrayList<String>();
                c.moveToFirst();
                for (int i=0;i<c.getCount();i++) {
                    if (!headers.contains(c.getString(c.getColumnIndexOrThrow("product_tthtwo"))) && (c.getDouble(c.getColumnIndexOrThrow("product_left"))!=0)) headers.add(c.getString(c.getColumnIndexOrThrow("product_tthtwo")));
                    c.moveToNext();
                }
                c.moveToFirst();
                for (int i=0;i<c.getCount();i++) {
                    if (!vertical.contains(c.getString(c.getColumnIndexOrThrow("product_tthone"))) && (c.getDouble(c.getColumnIndexOrThrow("product_left"))!=0)) vertical.add(c.getString(c.getColumnIndexOrThrow("product_tthone")));
                    c.moveToNext();
                }
                tr = new TableRow(getActivity());

                // Empty top-left corner cell, so the header labels line up above the value
                // columns.
                tv = new TextView(getActivity());
                tv.setTextColor(TABLE_TEXT_COLOR);
                tv.setText("");
                tv.setBackgroundResource(R.drawable.cell_shape);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                tv.setGravity(Gravity.CENTER);
                tr.addView(tv, new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, h));

                for (int i=0;i<headers.size();i++) {
                    tv = new TextView(getActivity());
                    tv.setTextColor(TABLE_TEXT_COLOR);
                    tv.setGravity(Gravity.CENTER);
                    tv.setBackgroundResource(R.drawable.cell_shape);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                    // An empty characteristic value still gets its own column, labelled "-".
                    if (headers.get(i).equals("")) tv.setText("-");
                    else tv.setText(headers.get(i));
                    tr.addView(tv, new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, h));
                }
                table.addView(tr);

                for (int i=0;i<vertical.size();i++) {
                    String tthone=vertical.get(i);
                    tr = new TableRow(getActivity());
                    tv = new TextView(getActivity());
                    tv.setTextColor(TABLE_TEXT_COLOR);
                    tv.setGravity(Gravity.CENTER);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                    // an empty characteristic is shown as '-'
                    if (tthone.equals("")) tv.setText("-");
                    else tv.setText(tthone);
                    tv.setBackgroundResource(R.drawable.cell_shape);
                    tr.addView(tv, new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, h));
                    tv = new TextView(getActivity());

                    // For each column the cursor is rescanned from the first row; the first row
                    // matching both characteristics with non-zero remaining supplies the cell, and
                    // later duplicates are ignored. Work grows as row labels times columns times
                    // cursor rows.
                    boolean wasAdded=false;
                    for (int j=0;j<headers.size();j++)
                    {
                        String tthtwo=headers.get(j);
                        c.moveToFirst();
                        tv = new TextView(getActivity());
                        tv.setTextColor(TABLE_TEXT_COLOR);
                        wasAdded=false;
                        for (int k=0;k<c.getCount();k++) {
                            if (c.getString(c.getColumnIndexOrThrow("product_tthtwo")).equals(tthtwo) && c.getString(c.getColumnIndexOrThrow("product_tthone")).equals(tthone) &&
                                    c.getDouble(c.getColumnIndexOrThrow("product_left")) != 0) {
                                tv.setText(String.valueOf(c.getDouble(c.getColumnIndexOrThrow("product_left"))));
                                tv.setGravity(Gravity.CENTER);
                                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                                tv.setBackgroundResource(R.drawable.cell_shape);
                                tr.addView(tv, new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, h));
                                wasAdded=true;
                                break;
                            }
                            c.moveToNext();
                        }
                        // No match: an empty bordered cell is still added so later cells keep
                        // their column; in the example above, S under Red shows 2.0, and a pair
                        // with no row would show blank.
                        if (!wasAdded) {
                            tv.setGravity(Gravity.CENTER);
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                            tv.setBackgroundResource(R.drawable.cell_shape);
                            tr.addView(tv, new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, h));
                        }
                    }
                    table.addView(tr);
                }
                break;
        }
        c.close();
    }
}
