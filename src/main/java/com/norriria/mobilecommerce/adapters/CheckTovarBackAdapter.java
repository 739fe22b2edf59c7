/*
 * Renders the lines of a check being returned, one row each with name, quantity, discounted price
 * and line total. Each getView call reads the product row through DatabaseConnectorProduct,
 * composes a name from product_name and the two characteristic columns, and appends the serial
 * number looked up through DatabaseConnectorSerialNumber when the line has one. Views are recycled
 * with a ViewHolder kept in the row tag. The item list and context are static, so every instance
 * shares whatever the latest constructor stored.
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
import com.norriria.mobilecommerce.data.CheckTovarData;
import com.norriria.mobilecommerce.data.ProductData;
import com.norriria.mobilecommerce.db.DatabaseConnectorProduct;
import com.norriria.mobilecommerce.db.DatabaseConnectorSerialNumber;

import java.util.ArrayList;

public class CheckTovarBackAdapter extends BaseAdapter {
	private static ArrayList<CheckTovarData> searchArrayList;
	/**
	 * Holds the application context rather than the caller's, so the stored object does not tie
	 * the static field to the calling screen.
	 */
	private static Context ctx;

	private LayoutInflater mInflater;
	private int[] colors = new int[] { 0x313131, 0x5A5A5A };

	public CheckTovarBackAdapter(Context context, ArrayList<CheckTovarData> results) {
		searchArrayList = results;
		ctx = context.getApplicationContext();
		mInflater = LayoutInflater.from(context);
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
		// The position doubles as the item id, so ids track positions, not items.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Inflation and the findViewById lookups happen only for a fresh row; a recycled row gets
		// its holder back from the tag set at the end of getView.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_back_tovar, null);
			holder = new ViewHolder();
			holder.txtName = (TextView) convertView.findViewById(R.id.tvName);
			holder.txtCount = (TextView) convertView.findViewById(R.id.tvCount);
			holder.txtPrice = (TextView) convertView.findViewById(R.id.tvPrice);
			holder.txtSumma = (TextView) convertView.findViewById(R.id.tvSum);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		DatabaseConnectorProduct dct = new DatabaseConnectorProduct();

		// IdTovara is parsed directly, so each line must carry a numeric product id; an empty or
		// non-numeric value throws NumberFormatException here.
		Cursor cursor = dct.getOneproduct(Long.valueOf(searchArrayList.get(
				position).IdTovara));

		// The cursor must be positioned on its first row before any column is read.
		cursor.moveToFirst();

		ProductData product = new ProductData();

		product.Code = cursor.getString(cursor
				.getColumnIndexOrThrow("product_code"));

		// When both characteristic columns are empty, the name is just product_name with its first
		// letter upper-cased, e.g. "bread" becomes "Bread".
		if (cursor.getString(cursor.getColumnIndexOrThrow("product_tthone"))
				.equals("")
				&& cursor.getString(
						cursor.getColumnIndexOrThrow("product_tthtwo"))
						.equals("")) {
			// charAt(0) throws on an empty name; the catch then uses the stored name as it is.
			try {
				product.Name = String
						.valueOf(Character.toUpperCase(cursor
								.getString(
										cursor.getColumnIndexOrThrow("product_name"))
								.charAt(0)))
						+ cursor.getString(
								cursor.getColumnIndexOrThrow("product_name"))
								.substring(1);
			} catch (Exception e) {
				product.Name = cursor.getString(
						cursor.getColumnIndexOrThrow("product_name"));
			}
		} else {
			// The three checks below are mutually exclusive and, since both columns cannot be
			// empty here, exactly one of them runs. For example, tthone "500 g" and tthtwo "white"
			// give "Bread, 500 g, white".
			if (!cursor.getString(
					cursor.getColumnIndexOrThrow("product_tthone")).equals("")
					&& !cursor.getString(
							cursor.getColumnIndexOrThrow("product_tthtwo"))
							.equals("")) {
				try {
					product.Name = String.valueOf(Character.toUpperCase(cursor
							.getString(
									cursor.getColumnIndexOrThrow("product_name"))
							.charAt(0)))
							+ cursor.getString(
									cursor.getColumnIndexOrThrow("product_name"))
									.substring(1)
							+ ", "
							+ cursor.getString(cursor.getColumnIndexOrThrow(
									"product_tthone")) + ", "
							+ cursor.getString(cursor.getColumnIndexOrThrow(
									"product_tthtwo"));
				} catch (Exception e) {
					product.Name = String.valueOf(cursor
							.getString(
									cursor.getColumnIndexOrThrow("product_name")))
							+ ", "
							+ cursor.getString(cursor.getColumnIndexOrThrow(
									"product_tthone"))
							+ ", "
							+ cursor.getString(cursor.getColumnIndexOrThrow(
									"product_tthtwo"));
				}
			}

			// Only the first characteristic is present, so it alone follows the name.
			if (!cursor.getString(
					cursor.getColumnIndexOrThrow("product_tthone")).equals("")
					&& cursor.getString(
							cursor.getColumnIndexOrThrow("product_tthtwo"))
							.equals("")) {
				try {
					product.Name = String.valueOf(Character.toUpperCase(cursor
							.getString(
									cursor.getColumnIndexOrThrow("product_name"))
							.charAt(0)))
							+ cursor.getString(
									cursor.getColumnIndexOrThrow("product_name"))
									.substring(1)
							+ ", "
							+ cursor.getString(cursor.getColumnIndexOrThrow(
									"product_tthone"));
				} catch (Exception e) {
					product.Name = String.valueOf(cursor
							.getString(
									cursor.getColumnIndexOrThrow("product_name")))
							+ ", "
							+ cursor.getString(cursor.getColumnIndexOrThrow(
									"product_tthone"));
				}
			}

			// Only the second characteristic is present, so it alone follows the name.
			if (cursor.getString(cursor.getColumnIndexOrThrow("product_tthone"))
					.equals("")
					&& !cursor.getString(
							cursor.getColumnIndexOrThrow("product_tthtwo"))
							.equals("")) {
				try {
					product.Name = String.valueOf(Character.toUpperCase(cursor
							.getString(
									cursor.getColumnIndexOrThrow("product_name"))
							.charAt(0)))
							+ cursor.getString(
									cursor.getColumnIndexOrThrow("product_name"))
									.substring(1)
							+ ", "
							+ cursor.getString(cursor.getColumnIndexOrThrow(
									"product_tthtwo"));
				} catch (Exception e) {
					product.Name = String.valueOf(cursor
							.getString(
									cursor.getColumnIndexOrThrow("product_name")))
							+ ", "
							+ cursor.getString(cursor.getColumnIndexOrThrow(
									"product_tthtwo"));
				}
			}
		}

		// "-1" means no serial number; otherwise the id is parsed as a long and its serial is
		// added after a single space.
		if (!searchArrayList.get(position).IdSerialNumber.equals("-1")) {
			DatabaseConnectorSerialNumber dbcsn = new DatabaseConnectorSerialNumber();

			product.Name = product.Name
					+ " "
					+ dbcsn.getSerialNumber(Long.valueOf(
							searchArrayList.get(position).IdSerialNumber)
							.longValue());
		}

		// Price and stock are stored as text; a value Double.valueOf cannot parse stops the bind
		// with NumberFormatException.
		product.SalePrice = Double.valueOf(cursor
				.getString(cursor.getColumnIndexOrThrow("product_sale_price")));
		product.Left = Double.valueOf(cursor.getString(cursor
				.getColumnIndexOrThrow("product_left")));

		cursor.moveToNext();
		// Closing releases the cursor per row, so all column reads must come before this line.
		cursor.close();

		holder.txtName.setText(product.Name);
		holder.txtCount.setText(String.valueOf(searchArrayList.get(position).Count));
		// The replace swaps a locale decimal comma for a point, e.g. "7,25" becomes "7.25".
		holder.txtPrice.setText(String.format("%.2f",
						searchArrayList.get(position).PriceSkidka)
						.replace(",", "."));
		// The total multiplies Count by PriceSkidka, e.g. 2 × 7.25 = "14.50"; Count is turned into
		// a double via its string form.
		holder.txtSumma
				.setText(String.format(
						"%.2f",
						Double.valueOf(
								String.valueOf(searchArrayList.get(position).Count))
								.doubleValue()
								* searchArrayList.get(position).PriceSkidka)
						.replace(",", "."));

		// Even positions take the first colour and odd positions the second; it is reset each bind
		// so recycled rows do not keep an old colour.
		final int colorPos = position % colors.length;
		convertView.setBackgroundColor(colors[colorPos]);

		convertView.setTag(holder);

		return convertView;
	}

	static class ViewHolder {
		TextView txtName;
		TextView txtCount;
		TextView txtPrice;
		TextView txtSumma;
		TextView txtId;
	}
}
