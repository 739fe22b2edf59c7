/*
 * Binds OstatokData records to rows of the list_item_ostatok_new layout, showing article, name
 * with its first letter capitalized, remaining quantity and PrimalPrice. A caller marks one row
 * through setPositionOfSelectedItem, giving a substring and a column constant. On the next bind of
 * that position, getView paints the row teal and wraps the first case-insensitive match in that
 * column in a yellow background span. Other rows get plain text and stripes by position parity.
 * The record list is static, so every instance reads the list of the last constructed adapter.
 */
package com.norriria.mobilecommerce.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.data.OstatokData;

import java.util.ArrayList;

public class OstatokAdapterNew extends BaseAdapter { 
    private int[] colors = new int[] {0x00000000, 0x105A5A5A};
    private LayoutInflater mInflater;
    private static ArrayList<OstatokData> searchArrayList;
    /**
     * The value -1 matches no position, so no row is highlighted until setPositionOfSelectedItem
     * is called.
     */
    private int positionOfSelectedItem = -1;
    private String substringToHighlight = "";
    /**
     * Holds one of the ID_*_COLUMN constants. The value -1, or any other value, falls to the
     * switch default, so the selected row then gets only its background colour.
     */
    private int column_id = -1;
    
	private static final int ID_ARTICUL_COLUMN = 1;
	private static final int ID_NAME_COLUMN = 2;
	private static final int ID_OSTATOK_COLUMN = 3;
	private static final int ID_PRICE_COLUMN = 4;
         
    /**
     * Constructor
     * 
     * @param context - контекст
     * @param results - массив аткивов, которые нужно отобразить
     */
    public OstatokAdapterNew(Context context, ArrayList<OstatokData> results) {
    	searchArrayList = results;
        mInflater = LayoutInflater.from(context);
    }
    
    /**
     * Метод позвляет указать объект, который выделен.
     * У выделеннного объекта будет изменен цвет фона и ячейки с одержимым.
     * 
     * @param position - позиция элемента 
     * @param substringToHighlight - подстрока, которая будет подсвечена другим цветом
     * @param column_id - id колонки, в котрой нужно подсветить подстроку (см. константы)
     */
    public void setPositionOfSelectedItem(int position, String substringToHighlight, int column_id) {
    	// Only stores the values; the highlight appears when getView next binds that position.
    	positionOfSelectedItem = position;
    	this.substringToHighlight = substringToHighlight;
    	this.column_id = column_id;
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
            convertView = mInflater.inflate(R.layout.list_item_ostatok_new, null);
            
            holder = new ViewHolder();
            holder.txtArticul = (TextView) convertView.findViewById(R.id.tvArticul);
            holder.txtName = (TextView) convertView.findViewById(R.id.tvName);
            holder.txtOstatok = (TextView) convertView.findViewById(R.id.tvOstatok);
            holder.txtPrice = (TextView) convertView.findViewById(R.id.tvPrice);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
          
        // Every bind first sets plain text in all four fields, which also drops any highlight span
        // left on a recycled view from a previously selected row.
        holder.txtArticul.setText(searchArrayList.get(position).Article);
        // An empty name is cleared, as charAt(0) would throw. Otherwise the first letter is
        // upper-cased, so "молоко" becomes "Молоко".
        if (searchArrayList.get(position).Name.length() != 0) {
        	holder.txtName.setText(Character.toUpperCase(searchArrayList.get(position).Name.charAt(0)) + searchArrayList.get(position).Name.substring(1));
        } else {
        	holder.txtName.setText("");
        }
        holder.txtOstatok.setText(String.valueOf(searchArrayList.get(position).Left));
        // Shows the price with two decimals and a dot, so 7.5 becomes "7.50". The price-column
        // highlight below replaces this text with String.valueOf, which shows "7.5".
        holder.txtPrice.setText(String.format("%.2f", searchArrayList.get(position).PrimalPrice).replace(",", "."));
        
        //For changing every second item color
        @SuppressWarnings("static-access")
		int colorPos = position % colors.length;
        convertView.setBackgroundColor(colors[colorPos]);
        
        // Runs after the stripe colour is set, so the selected colour replaces the stripe for this
        // row only.
        if (positionOfSelectedItem == position) {
        	convertView.setBackgroundColor(0xFF43979B);
    		String origString;
    	    Spannable str;
    	    int startIndex;
    	    int endIndex;
    	    // Lower-cases the stored field itself. Article and name are lower-cased only for
    	    // searching, while the span goes on the original text, so the match ignores case but
    	    // the display keeps it.
    	    substringToHighlight = substringToHighlight.toLowerCase();
    	    
    	    switch (column_id) {
			case ID_ARTICUL_COLUMN:
				origString = searchArrayList.get(position).Article.toLowerCase();
	    	    str = new SpannableString(searchArrayList.get(position).Article);
	    	    
	    	    try {
	        	    // With Article "AB-12" and substring "b-1", the lowered text "ab-12" gives
	        	    // start 1 and end 4, so "B-1" is highlighted. With no match, indexOf returns
	        	    // -1 and setSpan throws; the catch prints the error and the article is shown
	        	    // without a highlight.
	        	    startIndex = origString.indexOf(substringToHighlight);
	        	    endIndex = origString.indexOf(substringToHighlight) + substringToHighlight.length();
	        	    str.setSpan( new BackgroundColorSpan(Color.YELLOW), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} catch (Exception e) {
					e.printStackTrace();
				}
	    	    holder.txtArticul.setText(str);
				break;

			case ID_NAME_COLUMN:
				origString = searchArrayList.get(position).Name.toLowerCase();
	    	    str = new SpannableString(searchArrayList.get(position).Name);
	    	    
	    	    try {
	        	    startIndex = origString.indexOf(substringToHighlight);
	        	    endIndex = origString.indexOf(substringToHighlight) + substringToHighlight.length();
	        	    str.setSpan( new BackgroundColorSpan(Color.YELLOW), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} catch (Exception e) {
					e.printStackTrace();
				}
	    	    holder.txtName.setText(str);
	    	    
				break;
			
			// Left and PrimalPrice are searched as String.valueOf text without lower-casing, and
			// the span text replaces the value shown for unselected rows.
			case ID_OSTATOK_COLUMN:
				origString = String.valueOf(searchArrayList.get(position).Left);
	    	    str = new SpannableString(String.valueOf(searchArrayList.get(position).Left));
	    	    
	    	    try {
	        	    startIndex = origString.indexOf(substringToHighlight);
	        	    endIndex = origString.indexOf(substringToHighlight) + substringToHighlight.length();
	        	    str.setSpan( new BackgroundColorSpan(Color.YELLOW), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} catch (Exception e) {
					e.printStackTrace();
				}
	    	    holder.txtOstatok.setText(str);
				break;
				
			case ID_PRICE_COLUMN:
				origString = String.valueOf(searchArrayList.get(position).PrimalPrice);
	    	    str = new SpannableString(String.valueOf(searchArrayList.get(position).PrimalPrice));
	    	    
	    	    try {
	        	    startIndex = origString.indexOf(substringToHighlight);
	        	    endIndex = origString.indexOf(substringToHighlight) + substringToHighlight.length();
	        	    str.setSpan( new BackgroundColorSpan(Color.YELLOW), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} catch (Exception e) {
					e.printStackTrace();
				}
	    	    holder.txtPrice.setText(str);
				break;

			default:
				break;
			}
        }

        // The tag is set on every bind so the else branch can read the holder back from a recycled
        // view.
        convertView.setTag(holder);
        return convertView;
    }
    
    
    static class ViewHolder {
    	TextView txtArticul;
    	TextView txtName;
    	TextView txtOstatok;
        TextView txtPrice;
    }
}
