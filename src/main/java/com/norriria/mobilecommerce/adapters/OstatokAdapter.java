/*
 * Binds a list of OstatokData records to rows of the list_item_ostatok layout for an Android list.
 * getView inflates a row once and caches its views in a ViewHolder stored as the view's tag. On
 * each bind it then clears lines added on an earlier bind, appends one line per TTH2List entry,
 * fills the fixed fields, tints the sum by its sign and stripes the row by position parity. The
 * record list is held in a static field, so every instance reads the list given to the most
 * recently constructed adapter.
 */
package com.norriria.mobilecommerce.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.data.OstatokData;

import java.util.ArrayList;

public class OstatokAdapter extends BaseAdapter { 
    private int[] colors = new int[] {0x313131, 0x5a5a5a};
    private LayoutInflater mInflater;
    private static ArrayList<OstatokData> searchArrayList;
         
    public OstatokAdapter(Context context, ArrayList<OstatokData> results) {
    	searchArrayList = results;
        mInflater = LayoutInflater.from(context);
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
            convertView = mInflater.inflate(R.layout.list_item_ostatok, null);
            
            holder = new ViewHolder();
            holder.txtArt = (TextView) convertView.findViewById(R.id.tvArt);
            holder.txtName = (TextView) convertView.findViewById(R.id.tvName);
            holder.txtCount = (TextView) convertView.findViewById(R.id.tvCount);
            holder.txtPrice = (TextView) convertView.findViewById(R.id.tvPrice);
            holder.txtTTX1 = (TextView) convertView.findViewById(R.id.tvTTX1);
            holder.txtSum = (TextView) convertView.findViewById(R.id.tvSum);
            holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
            // Remembers how many children the inflated layout has on its own, so later binds can
            // tell these fixed children from the lines appended below them.
            holder.llBase = holder.ll.getChildCount();
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Removes only the lines appended on an earlier bind of this recycled row. For example, a
        // layout with 3 own children that had 2 lines added gives removeViews(3, 2), and a freshly
        // inflated row removes 0.
        holder.ll.removeViews(holder.llBase, holder.ll.getChildCount() - holder.llBase);
           
            // Appends one TextView per TTH2List entry to the layout with id ll, beneath the fixed
            // fields of the row.
            for (int i = 0; i < searchArrayList.get(position).TTH2List.size(); i++) {
        		int TTH2Id = (int) System.currentTimeMillis();
        		TextView txtTTH = new TextView(mInflater.getContext());
        		txtTTH.setId(TTH2Id);
        		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        		txtTTH.setText(searchArrayList.get(position).TTH2List.get(i).Name + ". Остаток: " + searchArrayList.get(position).TTH2List.get(i).Left);
        		txtTTH.setPadding(10, 0, 0, 0);
        		
        		holder.ll.addView(txtTTH, params);
            }
          
        
        holder.txtArt.setText(searchArrayList.get(position).Article);
        holder.txtName.setText(searchArrayList.get(position).Name);
        holder.txtTTX1.setText(searchArrayList.get(position).TTH1);
        // Sum and SalePrice use two decimals with any comma swapped for a dot, so 1234.5 shows as
        // "1234.50" under any locale; Left uses three decimals and keeps the locale's separator.
        holder.txtSum.setText(String.format("%.2f", searchArrayList.get(position).Sum).replace(",", "."));
        holder.txtCount.setText(String.format("%.3f", searchArrayList.get(position).Left));
        holder.txtPrice.setText(String.format("%.2f", searchArrayList.get(position).SalePrice).replace(",", "."));
        
	    // Parses the text just set rather than the field, which works because the sum text was
	    // forced to a dot separator. A Sum of -3.2 ("-3.20") gets a translucent red background,
	    // and zero or above gets translucent green.
	    if (Double.valueOf(holder.txtSum.getText().toString()) < 0) {
	    	holder.txtSum.setBackgroundColor(0x30FF0000);
	    } else {
	    	holder.txtSum.setBackgroundColor(0x3000FF00);
	    }
	    
        //For changing every second item color
        @SuppressWarnings("static-access")
		int colorPos = position % colors.length;
        // Rows 0, 2 and 4 get colors[0], and rows 1, 3 and 5 get colors[1].
        convertView.setBackgroundColor(colors[colorPos]);

        // The holder is tagged on every bind, so a recycled view carries the holder that the else
        // branch reads back.
        convertView.setTag(holder);
        
        return convertView;
    }
    
    
    /**
     * Caches the row's views plus llBase, so findViewById runs only when a row is first inflated.
     */
    static class ViewHolder {
    	TextView txtArt;
    	TextView txtName;
    	TextView txtCount;
        TextView txtPrice;
        TextView txtSum;
        TextView txtTTX1;
        LinearLayout ll;
        int llBase;
    }
}
