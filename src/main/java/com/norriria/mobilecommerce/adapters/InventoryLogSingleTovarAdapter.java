/*
 * Adapter that shows the items of one inventory check, one row per item. Each bind looks up the
 * item's product in the product database and builds a display name from the product name plus
 * whichever of its two characteristic fields are non-empty. It then shows the current, accounting
 * and deviation counts, and tints the row red when the deviation is negative. Rows are recycled
 * through a ViewHolder kept in the view's tag. The list passed to the constructor is held by
 * reference, and updateList refills that same list and asks the list view to redraw.
 */
package com.norriria.mobilecommerce.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.data.InventoryTovarData;
import com.norriria.mobilecommerce.data.ProductData;
import com.norriria.mobilecommerce.db.DatabaseConnectorProduct;

import java.util.ArrayList;

public class InventoryLogSingleTovarAdapter extends BaseAdapter {
    /**
     * Static, so every instance of this adapter shares the list last passed to a constructor.
     */
    private static ArrayList<InventoryTovarData> searchArrayList;
    private LayoutInflater mInflater;
    private static Context ctx;
    /**
     * Row stripes: even positions are transparent, odd positions a faint grey.
     */
    private int[] colors = new int[] { 0x00000000, 0x105A5A5A };
    public InventoryLogSingleTovarAdapter(Context context, ArrayList<InventoryTovarData> results) {
        searchArrayList = results;
        ctx = context.getApplicationContext();
        mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return searchArrayList.size();
    }

    public Object getItem(int position) {
        return searchArrayList.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever updateList changes the contents.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row inflates the layout and caches its text views in a new holder; a recycled row
        // reuses the holder stored in its tag by setTag below.
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.list_item_inventory_log_single, null);
            holder = new ViewHolder();
            holder.txtName = (TextView) convertView.findViewById(R.id.tvName);
            holder.txtCurrentCount = (TextView) convertView.findViewById(R.id.tvCurrentCount);
            holder.txtAccountingCount = (TextView) convertView.findViewById(R.id.tvAccountingCount);
            holder.txtDeviation = (TextView) convertView.findViewById(R.id.tvDeviation);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        DatabaseConnectorProduct dct = new DatabaseConnectorProduct();
        // One query per bind: the item's product id selects the product row, and only the cursor's
        // first row is read, so the product is expected to exist.
        Cursor c = dct.getOneproduct(Long.valueOf(searchArrayList.get(position).idTovara));
        c.moveToFirst();
        @SuppressWarnings("unused")
        ProductData oq = new ProductData();
        oq = new ProductData();
        // Name with a capitalized first letter, followed by whichever characteristics are set
        if (c.getString(c.getColumnIndexOrThrow("product_tthone")).equals("") && c.getString(c.getColumnIndexOrThrow("product_tthtwo")).equals("") ){
            // An empty name makes charAt(0) throw, so the catch shows the name without
            // capitalizing it.
            try {
                oq.Name =(Character.toUpperCase(c.getString(c.getColumnIndexOrThrow("product_name")).charAt(0))+c.getString(c.getColumnIndexOrThrow("product_name")).substring(1));
            }
            catch (Exception e) {
                oq.Name = c.getString(c.getColumnIndexOrThrow("product_name"));
            }
        }else {
            // Exactly one of these three tests matches. Example: name "milk" with first
            // characteristic "1 l" and an empty second gives "Milk, 1 l"; with a second
            // characteristic "white" as well it gives "Milk, 1 l, white".
            if (!c.getString(c.getColumnIndexOrThrow("product_tthone")).equals("") && c.getString(c.getColumnIndexOrThrow("product_tthtwo")).equals("")){
                try {
                    oq.Name =(Character.toUpperCase(c.getString(c.getColumnIndexOrThrow("product_name")).charAt(0))+c.getString(c.getColumnIndexOrThrow("product_name")).substring(1)+", "+c.getString(c.getColumnIndexOrThrow("product_tthone")));
                }
                catch (Exception e) {
                    oq.Name =(c.getString(c.getColumnIndexOrThrow("product_name"))+", "+c.getString(c.getColumnIndexOrThrow("product_tthone")));
                }
            }
            if (c.getString(c.getColumnIndexOrThrow("product_tthone")).equals("") && !c.getString(c.getColumnIndexOrThrow("product_tthtwo")).equals("")){
                try {
                    oq.Name =(Character.toUpperCase(c.getString(c.getColumnIndexOrThrow("product_name")).charAt(0))+c.getString(c.getColumnIndexOrThrow("product_name")).substring(1)+", "+c.getString(c.getColumnIndexOrThrow("product_tthtwo")));
                }
                catch (Exception e) {
                    oq.Name =(c.getString(c.getColumnIndexOrThrow("product_name"))+", "+c.getString(c.getColumnIndexOrThrow("product_tthtwo")));
                }
            }
            if (!c.getString(c.getColumnIndexOrThrow("product_tthone")).equals("") && !c.getString(c.getColumnIndexOrThrow("product_tthtwo")).equals("")){
                try {
                    oq.Name =(Character.toUpperCase(c.getString(c.getColumnIndexOrThrow("product_name")).charAt(0))+c.getString(c.getColumnIndexOrThrow("product_name")).substring(1)+", "+c.getString(c.getColumnIndexOrThrow("product_tthone"))+", "+c.getString(c.getColumnIndexOrThrow("product_tthtwo")));
                }
                catch (Exception e) {
                    oq.Name =(c.getString(c.getColumnIndexOrThrow("product_name"))+", "+c.getString(c.getColumnIndexOrThrow("product_tthone"))+", "+c.getString(c.getColumnIndexOrThrow("product_tthtwo")));
                }
            }
        }

        oq.Left = Double.valueOf(c.getString(c.getColumnIndexOrThrow("product_left")));

        c.moveToNext();
        // The cursor is closed before the views are filled; the name is already copied into oq.
        c.close();
        holder.txtName.setText(oq.Name);
        holder.txtCurrentCount.setText(String.valueOf(searchArrayList.get(position).currentCount));
        holder.txtAccountingCount.setText(String.valueOf(searchArrayList.get(position).accountingCount));
        holder.txtDeviation.setText(String.valueOf(searchArrayList.get(position).deviation));
        // The deviation is parsed back from the text just set, so -2.0 gives a translucent red
        // tint. Any other value resets the tint to transparent, so a recycled row does not keep an
        // earlier tint.
        if (  Double.valueOf(holder.txtDeviation.getText().toString()) < 0 ) {
            holder.txtDeviation.setBackgroundColor(0x30FF0000);
        } else {
            holder.txtDeviation.setBackgroundColor(0x00);
        }

        // Example: position 3 gives 3 % 2 = 1, the grey stripe.
        int colorPos = position % colors.length;
        convertView.setBackgroundColor(colors[colorPos]);
        convertView.setBackgroundColor(colors[colorPos]);
        convertView.setTag(holder);

        return convertView;
    }



    static class ViewHolder {
        TextView txtName;
        TextView txtCurrentCount;
        TextView txtAccountingCount;
        TextView txtDeviation;
    }

    /**
     * Replaces the contents in place and redraws. newlist must be a different list object, because
     * clearing first would otherwise empty it too.
     */
    public void updateList(ArrayList<InventoryTovarData> newlist){
        searchArrayList.clear();
        searchArrayList.addAll(newlist);
        this.notifyDataSetChanged();
    }
}
