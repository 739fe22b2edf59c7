/*
 * Binds a list of ProductData records to product rows that show the name, the article, two feature
 * lines, the remaining quantity and the price. getView inflates or reuses a row and fills its text
 * according to currentViewState. It then stripes the row background. If the row is the position
 * set through setPositionOfSelectedItem, it recolors the row and marks the search text in the
 * field chosen by searchType. The product list is kept in a static field, so every instance reads
 * the list passed to the most recent constructor. llSecondLine and the two divider fields are
 * shared by all rows.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.data.ProductData;

import java.util.ArrayList;

public class ProductAdapter extends BaseAdapter {
	private static ArrayList<ProductData> searchArrayList;
	/**
	 * Alternating row backgrounds: fully transparent for even positions and a faint translucent
	 * gray for odd ones.
	 */
	private int colors[] = { 0x00000000, 0x105A5A5A };
	private LayoutInflater mInflater;
	/**
	 * Chooses which parts getView fills: 0 shows article and features, 1 article only, 2 features
	 * only, 3 neither. Any other value, including the initial -1, sets none of those three fields.
	 */
	public int currentViewState = -1;
	/**
	 * Assigned only when getView inflates a new row, so hideFeatures and hideArticle act on the
	 * views of the most recently inflated row.
	 */
	LinearLayout llSecondLine = null;
	View viewUnderFirstLineDivider = null;
	View viewNameArticleDivider = null;

	public ProductAdapter(Context context, ArrayList<ProductData> results) {
		searchArrayList = results;
		mInflater = LayoutInflater.from(context);
	}

	private int positionOfSelectedItem = -1;
	private String substringToHighlight = "";
	private int searchType = -1;

	/**
	 * Records which row to mark and what text to highlight in it. searchType 0 targets the name, 1
	 * the article and 2 both feature lines; any other value only recolors the row. Rows bound
	 * after this call use the new values.
	 */
	public void setPositionOfSelectedItem(int positionOfSelectedItem, String substringToHighlight,
			int searchType) {
		this.positionOfSelectedItem = positionOfSelectedItem;
		this.substringToHighlight = substringToHighlight;
		this.searchType = searchType;
	}

	@Override
	public int getCount() {
		return searchArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return searchArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so the same record gets a different id if the list order
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when no view is offered for reuse. Otherwise the holder
		// stored by setTag at the end of an earlier call is recovered.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_product, null);
			holder = new ViewHolder();
			holder.txtINN = (TextView) convertView.findViewById(R.id.tvCode);
			holder.txtName = (TextView) convertView.findViewById(R.id.tvName);
			holder.txtArticle = (TextView) convertView
					.findViewById(R.id.tvArticle);
			holder.txtCount = (TextView) convertView
					.findViewById(R.id.tvCount);
			holder.txtPrice = (TextView) convertView
					.findViewById(R.id.tvPrice);
			holder.txtTTX1 = (TextView) convertView.findViewById(R.id.tvTTX1);
			holder.txtTTX2 = (TextView) convertView.findViewById(R.id.tvTTX2);
			llSecondLine = (LinearLayout) convertView
					.findViewById(R.id.llSecondLine);
			viewUnderFirstLineDivider = (View) convertView
					.findViewById(R.id.viewUnderFirstLineDivider);
			viewNameArticleDivider = (View) convertView
					.findViewById(R.id.viewNameArticleDivider);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Capitalizes the first letter. An empty name makes charAt(0) throw, and the catch then
		// shows the name unchanged.
		try {
			holder.txtName.setText(Character.toUpperCase(searchArrayList
					.get(position).Name.charAt(0))
					+ searchArrayList.get(position).Name.substring(1));
		} catch (Exception e) {
			holder.txtName.setText(searchArrayList.get(position).Name);
		}

		switch (currentViewState) {
		case 0:
			holder.txtArticle.setText(searchArrayList.get(position).Article);
			holder.txtTTX1.setText(searchArrayList.get(position).TTH1);
			holder.txtTTX2.setText(searchArrayList.get(position).TTH2);
			break;
		case 1:
			hideFeatures();
			holder.txtArticle.setText(searchArrayList.get(position).Article);
			break;
		case 2:
			hideArticle();
			// Zero width, zero height and zero weight make the article view take no space in its
			// row.
			LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(0,
					0, 0f); // invisible status
			holder.txtArticle.setLayoutParams(param1);
			holder.txtTTX1.setText(searchArrayList.get(position).TTH1);
			holder.txtTTX2.setText(searchArrayList.get(position).TTH2);
			break;
		case 3:
			hideArticle();
			hideFeatures();
			LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(0,
					0, 0f); // invisible status
			holder.txtArticle.setLayoutParams(param2);
			break;
		}

		// Default-locale formatting may use a comma as the decimal separator, and replacing it
		// gives a dot. For example, 2.5 may format as "2,500" and becomes "2.500".
		holder.txtCount.setText(String.format("%.3f",
				searchArrayList.get(position).Left).replace(",", "."));
		holder.txtPrice.setText(String.format("%.2f",
				searchArrayList.get(position).PrimalPrice).replace(",", "."));

		// For example, position 3 gives 3 % 2 = 1, which is the gray entry.
		int colorPos = position % colors.length;
		convertView.setBackgroundColor(colors[colorPos]);

		if (positionOfSelectedItem == position) {
			// An opaque color replaces the stripe on the selected row.
			convertView.setBackgroundColor(0xFF43979B);
			// Both sides are lowercased so the match ignores case, and the lowered query is stored
			// back in the field.
			substringToHighlight = substringToHighlight.toLowerCase();
			String origString;
			Spannable str;
			int startIndex;
			int endIndex;

			switch (searchType) {
			// Rebuilds the name from the raw Name, replacing the capitalized text set above. For
			// example, Name "Bolt M8" with query "m8" gives start 5 and end 7, so "M8" gets a
			// yellow background. If the query is absent, indexOf returns -1 and setSpan throws;
			// the catch leaves the text without a highlight.
			case 0:
				origString = searchArrayList.get(position).Name.toLowerCase();
				str = new SpannableString(searchArrayList.get(position).Name);
				try {
					startIndex = origString.indexOf(substringToHighlight);
					endIndex = origString.indexOf(substringToHighlight)
							+ substringToHighlight.length();
					str.setSpan(new BackgroundColorSpan(Color.YELLOW),
							startIndex, endIndex,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				} catch (Exception e) {
					e.printStackTrace();
				}
				holder.txtName.setText(str);
				break;

			case 1:
				origString = searchArrayList.get(position).Article.toLowerCase();
				str = new SpannableString(searchArrayList.get(position).Article);
				try {
					startIndex = origString.indexOf(substringToHighlight);
					endIndex = origString.indexOf(substringToHighlight)
							+ substringToHighlight.length();
					str.setSpan(new BackgroundColorSpan(Color.YELLOW),
							startIndex, endIndex,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				} catch (Exception e) {
					e.printStackTrace();
				}
				holder.txtArticle.setText(str);
				break;

			// Each feature line is matched in its own try, so one line can be marked while the
			// other is not.
			case 2:
				origString = searchArrayList.get(position).TTH1.toLowerCase();
				str = new SpannableString(searchArrayList.get(position).TTH1);
				try {
					startIndex = origString.indexOf(substringToHighlight);
					endIndex = origString.indexOf(substringToHighlight)
							+ substringToHighlight.length();
					str.setSpan(new BackgroundColorSpan(Color.YELLOW),
							startIndex, endIndex,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				} catch (Exception e) {
					e.printStackTrace();
				}
				holder.txtTTX1.setText(str);

				origString = searchArrayList.get(position).TTH2.toLowerCase();
				str = new SpannableString(searchArrayList.get(position).TTH2);
				try {
					startIndex = origString.indexOf(substringToHighlight);
					endIndex = origString.indexOf(substringToHighlight)
							+ substringToHighlight.length();
					str.setSpan(new BackgroundColorSpan(Color.YELLOW),
							startIndex, endIndex,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				} catch (Exception e) {
					e.printStackTrace();
				}
				holder.txtTTX2.setText(str);

				break;

			default:
				break;
			}
		}
		// The holder is stored on every call so that a recycled row hands it back through getTag.
		convertView.setTag(holder);

		return convertView;
	}

	/**
	 * Removes the second line and its divider from the layout; they stay GONE on that view
	 * afterwards.
	 */
	private void hideFeatures() {
		llSecondLine.setVisibility(View.GONE);
		viewUnderFirstLineDivider.setVisibility(View.GONE);
	}

	private void hideArticle() {
		viewNameArticleDivider.setVisibility(View.GONE);
	}

	static class ViewHolder {
		TextView txtINN;
		TextView txtName;
		TextView txtArticle;
		TextView txtCount;
		TextView txtPrice;
		TextView txtTTX1;
		TextView txtTTX2;
	}
}
