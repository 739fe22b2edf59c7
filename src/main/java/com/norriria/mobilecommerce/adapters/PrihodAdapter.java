/*
 * Binds PrihodData records to list_item_prihod rows showing date, contragent, sklad, count and
 * sum. A row is inflated once and its views are cached in a ViewHolder set as its tag. Each bind
 * fills the texts and shows or hides the sum column according to the flag from setAdminRights. It
 * also gives rows whose isConduct is true the selected_gradient background. The record list is
 * static and shared by all instances.
 */
package com.norriria.mobilecommerce.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.data.PrihodData;
import com.norriria.mobilecommerce.helper.Utils;

import java.sql.Date;
import java.util.ArrayList;

public class PrihodAdapter extends BaseAdapter { 
    private LayoutInflater mInflater;
    private static ArrayList<PrihodData> searchArrayList;
    private boolean isAdminRights = false;
    
    public PrihodAdapter(Context context, ArrayList<PrihodData> results) {
    	searchArrayList = results;
        mInflater = LayoutInflater.from(context);
    }
    
    public void setAdminRights(boolean isAdminRights) {
    	// Read on each bind, so rows already on screen change only when they are bound again.
    	this.isAdminRights = isAdminRights;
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_prihod, null);
            
            holder = new ViewHolder();
            holder.rl = (RelativeLayout) convertView.findViewById(R.id.ll0);
            holder.txtDate = (TextView) convertView.findViewById(R.id.tvDate);
            holder.txtContra = (TextView) convertView.findViewById(R.id.tvContragent);
            holder.txtSklad = (TextView) convertView.findViewById(R.id.tvSklad);
            holder.txtCount = (TextView) convertView.findViewById(R.id.tvCount);
            holder.txtSumma = (TextView) convertView.findViewById(R.id.tvSumma);
            holder.dividerLineSumma = (View) convertView.findViewById(R.id.dividerLineSumma);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
          
        // The record's Date gives milliseconds through getMillis; these are wrapped in a
        // java.sql.Date for Utils.toDateTime to format.
        holder.txtDate.setText(Utils.toDateTime(new java.sql.Date(searchArrayList.get(position).Date.getMillis())));
        holder.txtContra.setText(searchArrayList.get(position).Contragent);
        holder.txtSklad.setText(searchArrayList.get(position).Sklad);
        // Count has three decimals and Sum two, each with any comma swapped for a dot, so a Count
        // of 2.5 shows as "2.500".
        holder.txtCount.setText(String.format("%.3f", searchArrayList.get(position).Count).replace(",", "."));
        holder.txtSumma.setText(String.format("%.2f", searchArrayList.get(position).Sum).replace(",", "."));
       
        // Both branches set visibility, since a recycled row may carry the state of the record it
        // showed before.
        if (isAdminRights) {
        	holder.txtSumma.setVisibility(View.VISIBLE);
        	holder.dividerLineSumma.setVisibility(View.VISIBLE);
        } else {
        	holder.txtSumma.setVisibility(View.GONE);
        	holder.dividerLineSumma.setVisibility(View.GONE);
        }
        
        if (searchArrayList.get(position).isConduct) {
        	convertView.setBackgroundResource(R.layout.selected_gradient);
        } else {
        	// Resource 0 removes the background, so a recycled row that had the gradient loses it.
        	convertView.setBackgroundResource(0);
        }
        
        return convertView;
    }
    
    
    static class ViewHolder {
    	TextView txtId;
    	TextView txtDate;
    	TextView txtContra;
        TextView txtSklad;
        TextView txtCount;
        TextView txtSumma;
        TextView txtSummaNDS;
        ImageView ivIsConduct;
        ImageView ivIsNDS;
        RelativeLayout rl;
        View dividerLineSumma;
    }
}
