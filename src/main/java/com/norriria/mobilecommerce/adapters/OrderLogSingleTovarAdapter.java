/*
 * Adapter that shows the items of one order, one row per item. Each bind looks up the item's
 * product in the product database and builds a display name from the product name plus whichever
 * of its two characteristic fields are non-empty. It then shows the required and available counts.
 * Rows are recycled through a ViewHolder kept in the view's tag. The list passed to the
 * constructor is held by reference, and updateList refills that same list and redraws.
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
import com.norriria.mobilecommerce.data.OrderTovarData;
import com.norriria.mobilecommerce.data.ProductData;
import com.norriria.mobilecommerce.db.DatabaseConnectorProduct;

import java.util.ArrayList;

public class OrderLogSingleTovarAdapter extends BaseAdapter {
    private ArrayList<OrderTovarData> searchArrayList;
    private LayoutInflater mInflater;
    private static Context ctx;
    /**
     * Row stripes: even positions are transparent, odd positions a faint grey.
     */
    private int[] colors = new int[] { 0x00000000, 0x105A5A5A };
    public OrderLogSingleTovarAdapter(Context context, ArrayList<OrderTovarData> results) {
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
        // A new row inflates the layout and caches its three text views; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.list_item_order_log_single, null);
            holder = new ViewHolder();
            holder.txtName = (TextView) convertView.findViewById(R.id.tvName);
            holder.txtRequiredCount = (TextView) convertView.findViewById(R.id.tvRequiredCount);
            holder.txtAvailableCount = (TextView) convertView.findViewById(R.id.tvAvailableCount);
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
            // Exactly one of these three tests matches. Example: name "bread" with an empty first
            // characteristic and "400 g" as the second gives "Bread, 400 g".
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
        holder.txtRequiredCount.setText(String.valueOf(searchArrayList.get(position).requiredCount));
        holder.txtAvailableCount.setText(String.valueOf(searchArrayList.get(position).availableCount));
        // Example: position 4 gives 4 % 2 = 0, the transparent stripe.
        int colorPos = position % colors.length;
        convertView.setBackgroundColor(colors[colorPos]);
        convertView.setBackgroundColor(colors[colorPos]);
        // Stores the holder so the next recycling of this view can find it.
        convertView.setTag(holder);

        return convertView;
    }



    static class ViewHolder {
        TextView txtName;
        TextView txtRequiredCount;
        TextView txtAvailableCount;
    }

    /**
     * Replaces the contents in place and redraws. newlist must be a different list object, because
     * clearing first would otherwise empty it too.
     */
    public void updateList(ArrayList<OrderTovarData> newlist){
        searchArrayList.clear();
        searchArrayList.addAll(newlist);
        this.notifyDataSetChanged();
    }
}
