/*
 * Shows an array of phone number strings as list_item_phone_number rows, caching each row's
 * TextView in a ViewHolder stored as the view's tag and alternating the row background by position
 * parity.
 */
package com.norriria.mobilecommerce.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norriria.mobilecommerce.R;

public class PhoneNumberAdapter extends BaseAdapter { 

    private int[] colors = new int[] {0x313131, 0x5a5a5a};
    private LayoutInflater mInflater;
    private String[] phone_numbers = null;
    
    public PhoneNumberAdapter(Context context, String[] phone_numbers) {
    	mInflater = LayoutInflater.from(context);
    	this.phone_numbers = phone_numbers;
    }
    
    public int getCount() {
        // Sized by the array given to the constructor; a null array makes this throw a
        // NullPointerException.
        return phone_numbers.length;
    }

    public Object getItem(int position) {
        // Returns the boxed position, not the phone number string at that position.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_phone_number, null);
            holder = new ViewHolder();
            holder.tvPhoneNumber = (TextView) convertView.findViewById(R.id.tvPhoneNumber);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
          
        holder.tvPhoneNumber.setText(phone_numbers[position]); 

        //Меняет каждый второй элеменют другим цветом
        int colorPos = position % colors.length;
        convertView.setBackgroundColor(colors[colorPos]);
        convertView.setTag(holder);
        
        return convertView;
    }
    
    static class ViewHolder {
    	TextView tvPhoneNumber;
    }
}
