/*
 * Adapter that lists order log entries, one row per entry showing its formatted date and count.
 * Rows alternate between two background stripes, and one row can be highlighted. Rows are recycled
 * through a ViewHolder kept in the view's tag.
 */
package com.norriria.mobilecommerce.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.data.OrderLogData;
import com.norriria.mobilecommerce.helper.Utils;

import java.sql.Date;
import java.util.ArrayList;

public class OrderLogAdapter extends BaseAdapter {
    private ArrayList<OrderLogData> searchArrayList;
    private LayoutInflater mInflater;
    private int[] colors = new int[] { 0x00000000, 0x105A5A5A };
    /**
     * -1 selects no row, since list positions start at 0.
     */
    private int positionOfSelectedItem = -1;

    public OrderLogAdapter(Context context, ArrayList<OrderLogData> results) {
        searchArrayList = results;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Only stores the position; the highlight appears when rows are next rebound, for example
     * after notifyDataSetChanged.
     */
    public void setPositionOfSelectedItem(int position) {
        this.positionOfSelectedItem = position;
    }

    public int getCount() {
        return searchArrayList.size();
    }

    public Object getItem(int position) {
        return searchArrayList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.list_item_order_log, null);
            holder = new ViewHolder();
            holder.txtDate = (TextView) convertView.findViewById(R.id.tvDate);
            holder.txtCount = (TextView) convertView.findViewById(R.id.tvCount);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The entry's date is taken as milliseconds and wrapped in a java.sql.Date for
        // Utils.toDateTime.
        holder.txtDate.setText(Utils.toDateTime(new Date(searchArrayList.get(position).date.getMillis())));
        holder.txtCount.setText(String.valueOf(searchArrayList.get(position).count));

        int colorPos = position % colors.length;
        convertView.setBackgroundColor(colors[colorPos]);
        // This runs after the stripe colour, so the opaque highlight overrides it. Every other row
        // gets its stripe back, which clears a highlight left on a recycled view.
        if (positionOfSelectedItem == position) {
            convertView.setBackgroundColor(0xFF43979B);
        }
        convertView.setTag(holder);



        return convertView;
    }

    static class ViewHolder {
        TextView txtDate;
        TextView txtCount;
    }

}
