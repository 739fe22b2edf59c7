package com.norriria.mobilecommerce.fragment;

import android.database.Cursor;

import com.norriria.mobilecommerce.data.InventoryTovarData;
import com.norriria.mobilecommerce.db.DatabaseConnectorInventoryLog;
import com.norriria.mobilecommerce.db.DatabaseConnectorProduct;

import java.util.ArrayList;
import java.util.Date;

import org.joda.time.DateTime;

/**
 * A new inventory document. It works as InventoryLogSingleFragment does on a stored one, but
 * starts with every product listed, its stock as the current count and nothing counted yet. The
 * log row is inserted only on save, and then every line.
 */
public class CreateInventoryFragment extends InventoryLogSingleFragment {

	@Override
	protected long getInventoryDate() {
		// Whole seconds, as the date dialog gives
		return new Date().getTime() / 1000 * 1000;
	}

	@Override
	protected void fillNewInventory() {
		if (inventoryTovarDataList == null) {
			inventoryTovarDataList = new ArrayList<InventoryTovarData>();
			Cursor c = new DatabaseConnectorProduct().getAllproduct();
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				// Each line is also an added one, so the save inserts it
				InventoryTovarData itd = new InventoryTovarData(-1, "",
						c.getString(c.getColumnIndexOrThrow("_id")),
						c.getString(c.getColumnIndexOrThrow("product_code")),
						Double.valueOf(c.getString(c.getColumnIndexOrThrow("product_left"))),
						0, new DateTime(),
						c.getString(c.getColumnIndexOrThrow("product_name")));
				inventoryTovarDataList.add(itd);
				addedInventoryTovarList.add(itd);
			}
			c.close();
		}
	}

	@Override
	protected void insertNewInventoryLog(String sklad, String count, long date, String deviation) {
		DatabaseConnectorInventoryLog dcil = new DatabaseConnectorInventoryLog();
		dcil.insertInventoryLog(sklad, count, date, deviation, "-");
		// The row just inserted has the highest _id
		String id = String.valueOf(dcil.getLastID() - 1);
		getActivity().getIntent().putExtra("inventory_id", id);
		for (InventoryTovarData itd : addedInventoryTovarList)
			itd.idInventory = id;
	}
}
