/*
 * Reads and writes rows of the product table through the shared database handle from
 * DBHelper.Instance(), which every method here uses. Item codes, names, prices, stock left and
 * folder placement go in as strings, and two columns, product_tthone and product_tthtwo, hold
 * feature row ids. Most queries join those ids to feature.feature_name through subqueries,
 * returning an empty string when no feature row matches. Methods that return a Cursor leave it
 * open, so the caller must close it. Methods that return a String or boolean read their cursor and
 * close it themselves.
 */
package com.norriria.mobilecommerce.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.norriria.mobilecommerce.data.ProductData;

public class DatabaseConnectorProduct
{
	
	/**
	 * Adds one product row without folder or subfolder values. product_isEdit starts as an empty
	 * string, so the new row is not picked up by the 'true' test in getProductWithoutUIDAndEdited.
	 */
	public void insertproduct(String product_code, String product_name,
			String product_primal_price,String product_unit, String product_article,
			String product_nds,String product_left, String product_sale_price, String product_tthone, String product_tthtwo, String product_uid) 
	{
		ContentValues newCon = new ContentValues();
		newCon.put("product_uid", product_uid);
		newCon.put("product_code", product_code);
		newCon.put("product_name", product_name);
		newCon.put("product_primal_price", product_primal_price);
		newCon.put("product_sale_price", product_sale_price);
		newCon.put("product_unit", product_unit);
		newCon.put("product_article", product_article);
		newCon.put("product_nds", product_nds);
		newCon.put("product_left", product_left);
		newCon.put("product_tthone", product_tthone);
		newCon.put("product_tthtwo", product_tthtwo);
		newCon.put("product_isEdit", "");
		DBHelper.Instance().db.insert("product", null, newCon);
	}

	/**
	 * Same insert as the eleven-argument form, but it also stores product_folder and
	 * product_subfolder, which the folder queries below filter on.
	 */
	public void insertproduct(String product_code, String product_name,
			String product_primal_price,String product_unit, String product_article,
			String product_nds,String product_left, String product_sale_price, String product_tthone, String product_tthtwo,
		String product_uid, String product_folder, String product_subfolder)
	{
		ContentValues newCon = new ContentValues();
		newCon.put("product_uid", product_uid);
		newCon.put("product_code", product_code);
		newCon.put("product_name", product_name);
		newCon.put("product_primal_price", product_primal_price);
		newCon.put("product_sale_price", product_sale_price);
		newCon.put("product_unit", product_unit);
		newCon.put("product_article", product_article);
		newCon.put("product_nds", product_nds);
		newCon.put("product_left", product_left);
		newCon.put("product_tthone", product_tthone);
		newCon.put("product_tthtwo", product_tthtwo);
		newCon.put("product_isEdit", "");
		newCon.put("product_folder", product_folder);
		newCon.put("product_subfolder", product_subfolder);
		DBHelper.Instance().db.insert("product", null, newCon);
	}

	public void insertproduct(ProductData pd) 
	{
		ContentValues newCon = new ContentValues();
		DBHelper.Instance().db.insert("product", null, newCon);
	}
	
	/**
	 * Overwrites every product field except the folder columns on the row whose _id equals id.
	 * Unlike insert, the caller supplies product_isEdit, so passing "true" marks the row for
	 * getProductWithoutUIDAndEdited. The id is a long, so appending it into the where clause
	 * yields a plain number.
	 */
	public void updateproduct(long id, String product_code, String product_name,
			String product_primal_price,String product_unit, String product_article,
			String product_nds,String product_left, String product_sale_price, String product_tthone, String product_tthtwo,
			String product_uid, String product_isEdit) 
	{
		ContentValues editCon = new ContentValues();
		editCon.put("product_uid", product_uid);
		editCon.put("product_code", product_code);
		editCon.put("product_name", product_name);
		editCon.put("product_primal_price", product_primal_price);
		editCon.put("product_sale_price", product_sale_price);
		editCon.put("product_unit", product_unit);
		editCon.put("product_article", product_article);
		editCon.put("product_nds", product_nds);
		editCon.put("product_left", product_left);
		editCon.put("product_tthone", product_tthone);
		editCon.put("product_tthtwo", product_tthtwo);
		editCon.put("product_isEdit", product_isEdit);
		DBHelper.Instance().db.update("product", editCon, "_id=" + id, null);
	}

	/**
	 * Full update that also rewrites product_folder and product_subfolder. It is otherwise
	 * identical to the thirteen-argument updateproduct.
	 */
	public void updateproduct(long id, String product_code, String product_name,
			String product_primal_price,String product_unit, String product_article,
			String product_nds,String product_left, String product_sale_price, String product_tthone, String product_tthtwo,
			String product_uid, String product_isEdit, String product_folder, String product_subfolder) 
	{
		ContentValues editCon = new ContentValues();
		editCon.put("product_uid", product_uid);
		editCon.put("product_code", product_code);
		editCon.put("product_name", product_name);
		editCon.put("product_primal_price", product_primal_price);
		editCon.put("product_sale_price", product_sale_price);
		editCon.put("product_unit", product_unit);
		editCon.put("product_article", product_article);
		editCon.put("product_nds", product_nds);
		editCon.put("product_left", product_left);
		editCon.put("product_tthone", product_tthone);
		editCon.put("product_tthtwo", product_tthtwo);
		editCon.put("product_isEdit", product_isEdit);
		editCon.put("product_folder", product_folder);
		editCon.put("product_subfolder", product_subfolder);
		DBHelper.Instance().db.update("product", editCon, "_id=" + id, null);
	}
	
	/**
	 * Changes only product_left on one row and leaves all other columns, including product_isEdit,
	 * as they were.
	 */
	public void updateproduct(long id, String product_left) 
	{
		ContentValues editCon = new ContentValues();
		editCon.put("product_left", product_left);
		DBHelper.Instance().db.update("product", editCon, "_id=" + id, null);
	}
	
	/**
	 * Sets only product_uid. The value "-" would make the row match getProductWithoutUID again.
	 */
	public void updateproductUID(long id, String product_uid) 
	{
		ContentValues editCon = new ContentValues();
		editCon.put("product_uid", product_uid);
		DBHelper.Instance().db.update("product", editCon, "_id=" + id, null);
	}
	
	/**
	 * Moves one product to another folder and subfolder without touching its other columns.
	 */
	public void updateproductFolderAndSubfolder(long id, String product_folder,
										 String product_subfolder)
	{
		ContentValues editCon = new ContentValues();
		editCon.put("product_folder", product_folder);
		editCon.put("product_subfolder", product_subfolder);
		DBHelper.Instance().db.update("product", editCon, "_id=" + id, null);
	}

	/**
	 * Returns all products with their ids, prices, stock and folders. product_tthone and
	 * product_tthtwo come back as feature names, not the stored ids, because each is replaced by a
	 * subquery on feature._id wrapped in IFNULL(..., '').
	 */
	public Cursor getAllproduct() 
	{
		String sql = "SELECT p._id, p.product_uid, p.product_code, p.product_name, " +
				"p.product_primal_price, p.product_sale_price, p.product_unit, " +
				"p.product_article, p.product_nds, p.product_left," +
				"IFNULL((SELECT feature_name FROM feature WHERE _id=p.product_tthone), '') " +
				"product_tthone, " +
				"IFNULL((SELECT feature_name FROM feature WHERE _id=p.product_tthtwo), '') " +
				"product_tthtwo," +
				" product_folder, product_subfolder" +
				"  FROM product p";
		Cursor c = DBHelper.Instance().db.rawQuery(sql, null);
		return c;
	}

	/**
	 * Returns the highest _id plus one as a string. For example, if the largest _id is 41, it
	 * returns "42". It expects at least one row, since it reads the first row without checking
	 * moveToFirst.
	 */
	public String getLastProductId() {
		String sql = "SELECT p._id  FROM product p ORDER BY p._id DESC LIMIT 1";
		Cursor c = DBHelper.Instance().db.rawQuery(sql, null);
		c.moveToFirst();
		String result = c.getString(c.getColumnIndexOrThrow("_id"));
		result = String.valueOf(Long.valueOf(result) + 1);
		c.close();
		return result;
	}

	/**
	 * Same lookup as getLastProductId without the increment, so a largest _id of 41 gives "41".
	 */
	public String getLastProductIdNew() {
		String sql = "SELECT p._id  FROM product p ORDER BY p._id DESC LIMIT 1";
		Cursor c = DBHelper.Instance().db.rawQuery(sql, null);
		c.moveToFirst();
		String result = c.getString(c.getColumnIndexOrThrow("_id"));
		result = String.valueOf(Long.valueOf(result));
		c.close();
		return result;
	}

	/**
	 * Lists products whose product_left text is not '0.0'. LIKE without wildcards acts as a
	 * whole-value match, so stock stored as "0" or "0.00" still passes. The folder columns are not
	 * selected here.
	 */
	public Cursor getAllProductsWithoutNullOstatok()
	{
		String sql = "SELECT p._id, p.product_uid, p.product_code, p.product_name, " +
					 "p.product_primal_price, p.product_sale_price, p.product_unit, " +
					 "p.product_article, p.product_nds, p.product_left," +
					 "IFNULL((SELECT feature_name FROM feature WHERE _id=p.product_tthone), '') " +
					 "product_tthone, " +
					 "IFNULL((SELECT feature_name FROM feature WHERE _id=p.product_tthtwo), '') " +
					 "product_tthtwo " +
					 " FROM product p WHERE p.product_left NOT LIKE '0.0'";
		Cursor c = DBHelper.Instance().db.rawQuery(sql, null);
		return c;
	}

	/**
	 * Builds a stock list where products that share an article are merged into one row. The first
	 * SELECT groups non-empty articles and sums product_left, so rows of article "X" with 2.0 and
	 * 3.5 come out as one row with 5.5. The other non-aggregated columns in that row come from one
	 * row of the group chosen by SQLite. The second SELECT adds every product with an empty
	 * article unmerged. A NULL article fails both LIKE tests and appears in neither part. Rows
	 * with '0.0' stock are dropped before summing, and UNION removes exact duplicate rows.
	 */
	public  Cursor getAllProductsWithoutNullOstatokGroupByArticle()
	{
		String sql = "SELECT p._id, p.product_uid product_uid, p.product_code product_code, " +
					 "p.product_name product_name, p.product_primal_price product_primal_price, " +
					 "p.product_sale_price product_sale_price, p.product_unit product_unit, " +
					 "p.product_article product_article, p.product_nds product_nds, " +
					 "SUM(p.product_left) product_left, " +
					 "IFNULL((SELECT feature_name FROM feature WHERE _id=p.product_tthone), '') " +
					 "product_tthone, " +
					 "IFNULL((SELECT feature_name FROM feature WHERE _id=p.product_tthtwo), '') " +
					 "product_tthtwo " +
					 " FROM product p " +
					 "WHERE p.product_left NOT LIKE '0.0' AND p.product_article NOT LIKE '' " +
					 "GROUP BY p.product_article " +
					 "UNION " +
					 "SELECT p._id, p.product_uid product_uid, p.product_code product_code, " +
					 "p.product_name product_name, p.product_primal_price product_primal_price, " +
					 "p.product_sale_price product_sale_price, p.product_unit product_unit, " +
					 "p.product_article product_article, p.product_nds product_nds, " +
					 "p.product_left product_left, " +
					 "IFNULL((SELECT feature_name FROM feature WHERE _id=p.product_tthone), '') " +
					 "product_tthone, " +
					 "IFNULL((SELECT feature_name FROM feature WHERE _id=p.product_tthtwo), '') " +
					 "product_tthtwo " +
					 " FROM product p " +
					 "WHERE p.product_left NOT LIKE '0.0' AND p.product_article LIKE '';";
		Cursor c = DBHelper.Instance().db.rawQuery(sql, null);
		return c;
	}

	/**
	 * Matches folder and subfolder as substrings by wrapping each argument in %, so "Shoe" also
	 * matches "Shoes". SQLite's LIKE ignores case only for ASCII letters.
	 */
	public Cursor getAllProductsByFolderAndSubfolder(String folder, String subfolder)
	{
		String sql = "SELECT p._id, p.product_uid, p.product_code, p.product_name, " +
				"p.product_primal_price, p.product_sale_price, p.product_unit, " +
				"p.product_article, p.product_nds, p.product_left," +
				"IFNULL((SELECT feature_name FROM feature WHERE _id=p.product_tthone), '') " +
				"product_tthone, " +
				"IFNULL((SELECT feature_name FROM feature WHERE _id=p.product_tthtwo), '') " +
				"product_tthtwo, product_folder, product_subfolder" +
				" FROM product p WHERE p.product_folder LIKE ?" +
				" AND p.product_subfolder LIKE ?";
		Cursor c = DBHelper.Instance().db.rawQuery(sql,
				new String[] { "%" + folder + "%", "%" + subfolder + "%" });
		return c;
	}

	/**
	 * Substring match on product_folder alone, for any subfolder.
	 */
	public Cursor getAllProductsByFolder(String folder)
	{
		String sql = "SELECT p._id, p.product_uid, p.product_code, p.product_name, " +
				"p.product_primal_price, p.product_sale_price, p.product_unit, " +
				"p.product_article, p.product_nds, p.product_left," +
				"IFNULL((SELECT feature_name FROM feature WHERE _id=p.product_tthone), '') " +
				"product_tthone, " +
				"IFNULL((SELECT feature_name FROM feature WHERE _id=p.product_tthtwo), '') " +
				"product_tthtwo, product_folder, product_subfolder" +
				" FROM product p WHERE p.product_folder LIKE ?";
		Cursor c = DBHelper.Instance().db.rawQuery(sql, new String[] { "%" + folder + "%" });
		return c;
	}

	/**
	 * Fetches one row by _id. Unlike getAllproduct, it also selects product_isEdit, so callers
	 * reading that column need this query.
	 */
	public Cursor getOneproduct(long id) 
	{
		String sql = "SELECT p._id, p.product_uid, p.product_code, p.product_name, " +
				"p.product_primal_price, p.product_sale_price, p.product_unit, p.product_isEdit, " +
				"p.product_article, p.product_nds, p.product_left," +
				"IFNULL((SELECT feature_name FROM feature WHERE _id=p.product_tthone), '') " +
				"product_tthone, " +
				"IFNULL((SELECT feature_name FROM feature WHERE _id=p.product_tthtwo), '') " +
				"product_tthtwo, product_folder, product_subfolder " +
				" FROM product p WHERE p._id=" + id;
		Cursor c = DBHelper.Instance().db.rawQuery(sql, null);
		return c;
	}

	/**
	 * Returns only _id values. Name and barcode are bound without wildcards, so each must match
	 * the whole stored value, apart from ASCII case.
	 */
	public Cursor getProductByBarcodeAndName(String productBarCode, String productName)
	{
		String sql = "SELECT p._id FROM product p WHERE " +
					 "p.product_name LIKE ? AND p.product_code LIKE ?;";

		Cursor c = DBHelper.Instance().db.rawQuery(sql,
				new String[] { String.valueOf(productName), String.valueOf(productBarCode) });
		return c;
	}

	/**
	 * Always filters by _id and adds a LIKE test for each of Art, tth1 and tth2 that is non-empty,
	 * choosing among eight where clauses. For example, Art "A1", tth1 "" and tth2 "5" takes the
	 * third branch: _id, article and product_tthtwo. Patterns are bound as given with no % added,
	 * and tth1 and tth2 are compared against the stored feature ids, not feature names. Each of
	 * the three strings must be non-null because length() is called on it.
	 */
	public Cursor getWhereIdAndOther(String _id, String Art, String tth1, String tth2)
	{
		Cursor c;
		// All three filters are set.
		if (Art.length() > 0 && tth1.length() > 0 && tth2.length() > 0) {
			c = DBHelper.Instance().db.query("product", null,
					"_id=? AND product_article like ?"
							+ " AND product_tthone like ? AND product_tthtwo like ?",
					new String[] { String.valueOf(_id), Art, tth1, tth2 }, null,
					null, null);
		}
		else if (Art.length() > 0 && tth1.length() > 0) {
			c = DBHelper.Instance().db.query("product", null,
					"_id=? AND product_article like ?"
							+ " AND product_tthone like ?",
					new String[] { String.valueOf(_id), Art, tth1 }, null,
					null, null);
		}
		else if (Art.length() > 0 && tth2.length() > 0) {
			c = DBHelper.Instance().db.query("product", null,
					"_id=? AND product_article like ?"
							+ " AND product_tthtwo like ?",
					new String[] { String.valueOf(_id), Art, tth2 }, null,
					null, null);
		}
		else if (tth1.length() > 0 && tth2.length() > 0) {
			c = DBHelper.Instance().db.query("product", null,
					"_id=? AND product_tthone like ? AND product_tthtwo like ?",
					new String[] { String.valueOf(_id), tth1, tth2 }, null,
					null, null);
		}
		else {
			if (Art.length() > 0) {
				c = DBHelper.Instance().db.query("product", null, "_id=?"
						+ " AND product_article like ? ",
						new String[] { String.valueOf(_id), Art }, null,
						null, null);

			}
			else if (tth1.length() > 0) {
				c = DBHelper.Instance().db.query("product", null, "_id=?"
						+ " AND product_tthone like ?",
						new String[] { String.valueOf(_id), tth1 }, null,
						null, null);
			}
			else if (tth2.length() > 0) {
				c = DBHelper.Instance().db.query("product", null, "_id=?"
						+ " AND product_tthtwo like ?",
						new String[] { String.valueOf(_id), tth2 }, null,
						null, null);
			}
			else
			{
				// No extra filter, so the row is found by _id alone.
				c = DBHelper.Instance().db.query("product", null, "_id=?",
						new String[] { String.valueOf(_id) }, null, null, null);
			}
		}
		return c;
	}


	/**
	 * Finds products whose barcode contains product_code anywhere, because it is wrapped in %.
	 */
	public Cursor getProductWhere(String product_code) 
	{
		String sql = "SELECT p._id, p.product_uid, p.product_code, p.product_name, " +
				"p.product_primal_price, p.product_sale_price, p.product_unit, " +
				"p.product_article, p.product_nds, p.product_left," +
				"IFNULL((SELECT feature_name FROM feature WHERE _id=p.product_tthone), '') " +
				"product_tthone, " +
				"IFNULL((SELECT feature_name FROM feature WHERE _id=p.product_tthtwo), '') " +
				"product_tthtwo " +
				" FROM product p WHERE p.product_code like ?";
		Cursor c = DBHelper.Instance().db.rawQuery(sql, new String[] { "%" + product_code + "%" });
		return c;
	}
	
	/**
	 * Looks up by product_uid with the argument bound as given. A uid without % or _ behaves as an
	 * exact, ASCII case-insensitive match. This query also returns product_isEdit.
	 */
	public Cursor getProductUID(String product_uid) 
	{
		String sql = "SELECT p._id, p.product_uid, p.product_code, p.product_name, " +
				"p.product_primal_price, p.product_sale_price, p.product_unit, " +
				"p.product_isEdit, p.product_article, p.product_nds, p.product_left," +
				"IFNULL((SELECT feature_name FROM feature WHERE _id=p.product_tthone), '') " +
				"product_tthone, " +
				"IFNULL((SELECT feature_name FROM feature WHERE _id=p.product_tthtwo), '') " +
				"product_tthtwo " +
				" FROM product p WHERE p.product_uid like ?";
		Cursor c = DBHelper.Instance().db.rawQuery(sql, new String[] { String.valueOf(product_uid) });
		return c;
	}

	/**
	 * Selects rows whose product_uid is the placeholder "-", meaning no uid has been assigned yet.
	 */
	public Cursor getProductWithoutUID() 
	{
		String sql = "SELECT p._id, p.product_uid, p.product_code, p.product_name, " +
				"p.product_primal_price, p.product_sale_price, p.product_unit, " +
				"p.product_article, p.product_nds, p.product_left," +
				"IFNULL((SELECT feature_name FROM feature WHERE _id=p.product_tthone), '') " +
				"product_tthone, " +
				"IFNULL((SELECT feature_name FROM feature WHERE _id=p.product_tthtwo), '') " +
				"product_tthtwo " +
				" FROM product p WHERE p.product_uid like '-'";
		Cursor c = DBHelper.Instance().db.rawQuery(sql, null);
		return c;
	}

	/**
	 * Selects rows that either have no uid ("-") or were marked edited with product_isEdit 'true'.
	 * After setIsEditFalse runs, only the "-" rows still match.
	 */
	public Cursor getProductWithoutUIDAndEdited()
	{
		String sql = "SELECT p._id, p.product_uid, p.product_code, p.product_name, " +
				"p.product_primal_price, p.product_sale_price, p.product_unit, " +
				"p.product_isEdit, p.product_article, p.product_nds, p.product_left," +
				"IFNULL((SELECT feature_name FROM feature WHERE _id=p.product_tthone), '') " +
				"product_tthone, " +
				"IFNULL((SELECT feature_name FROM feature WHERE _id=p.product_tthtwo), '') " +
				"product_tthtwo " +
				" FROM product p " +
				"WHERE p.product_uid LIKE '-' OR p.product_isEdit LIKE 'true'";
		Cursor c = DBHelper.Instance().db.rawQuery(sql, null);
		return c;
	}
	
	/**
	 * Lists the variants of one article, ordered by product_tthone. In the ORDER BY, that name
	 * refers to the output alias, so rows sort by feature name rather than by stored id.
	 */
	public Cursor getProductArticul(String product_article) 
	{
		String sql = "SELECT p._id, p.product_uid, p.product_code, p.product_name, " +
				"p.product_primal_price, p.product_sale_price, p.product_unit, " +
				"p.product_article, p.product_nds, p.product_left," +
				"IFNULL((SELECT feature_name FROM feature WHERE _id=p.product_tthone), '') " +
				"product_tthone, " +
				"IFNULL((SELECT feature_name FROM feature WHERE _id=p.product_tthtwo), '') " +
				"product_tthtwo " +
				" FROM product p WHERE p.product_article like ? " +
				"ORDER BY product_tthone";
		Cursor c = DBHelper.Instance().db.rawQuery(sql, new String[] { String.valueOf(product_article) });
		return c;
	}

	/**
	 * The tth1 pattern sits inside the first feature subquery, not the outer WHERE, so every
	 * product of the article is returned. Products whose first feature name does not match get ''
	 * in product_tthone. The arguments are ordered tth1 then article to follow the placeholders in
	 * the SQL.
	 */
	public Cursor getCountTTX1(String product_article, String tth1) 
	{
		String sql = "SELECT p._id, p.product_uid, p.product_code, p.product_name, " +
				"p.product_primal_price, p.product_sale_price, p.product_unit, " +
				"p.product_article, p.product_nds, p.product_left," +
				"IFNULL((SELECT feature_name FROM feature WHERE _id=p.product_tthone " +
				"AND feature_name like ?), '') " +
				"product_tthone, " +
				"IFNULL((SELECT feature_name FROM feature WHERE _id=p.product_tthtwo), '') " +
				"product_tthtwo " +
				" FROM product p WHERE p.product_article like ?";
		Cursor c = DBHelper.Instance().db.rawQuery(sql,
				new String[] { String.valueOf(tth1), String.valueOf(product_article) });
		return c;
	}

	/**
	 * Mirror of getCountTTX2's counterpart for the second feature. Every row of the article is
	 * returned, and product_tthtwo is '' where the feature name does not match tth2.
	 */
	public Cursor getCountTTX2(String product_article, String tth2)
	{
		String sql = "SELECT p._id, p.product_uid, p.product_code, p.product_name, " +
				"p.product_primal_price, p.product_sale_price, p.product_unit, " +
				"p.product_article, p.product_nds, p.product_left," +
				"IFNULL((SELECT feature_name FROM feature WHERE _id=p.product_tthone ), '') " +
				"product_tthone, " +
				"IFNULL((SELECT feature_name FROM feature " +
				"WHERE _id=p.product_tthtwo AND feature_name like ?), '') " +
				"product_tthtwo " +
				" FROM product p WHERE p.product_article like ?";
		Cursor c = DBHelper.Instance().db.rawQuery(sql,
				new String[] { String.valueOf(tth2), String.valueOf(product_article) });
		return c;
	}

	/**
	 * Deletes the one row with this _id. A missing id deletes nothing.
	 */
	public void deleteproduct(long id) 
	{
		DBHelper.Instance().db.delete("product", "_id=" + id, null);
	}

	/**
	 * Searches by substring on article, name, stock and primal price. An empty name uses the
	 * single-name query, which also avoids calling charAt(0) on an empty string.
	 */
	public  Cursor getProductsByArticulNameOstatokPrice(String articul, String name,
														String ostatok, String price)
	{
		String sql;
		String[] args;
		if (name.length() == 0)
		{
			 sql = "SELECT p._id, p.product_uid, p.product_code, p.product_name, " +
					"p.product_primal_price, p.product_sale_price, p.product_unit, " +
					"p.product_article, p.product_nds, p.product_left, p.product_tthone, p.product_tthtwo" +
					" FROM product p WHERE p.product_article LIKE ?" +
					" AND p.product_name LIKE ?" +
					" AND p.product_left LIKE ?" +
					" AND p.product_primal_price LIKE ?;";
			 args = new String[] { "%" + articul + "%", "%" + name + "%",
					 "%" + ostatok + "%", "%" + price + "%" };
		}
		else
		{
			// The name is tried twice because SQLite's LIKE folds case only for ASCII. Searching
			// "milk" tests both "%milk%" and "%Milk%", so names starting with a capital non-ASCII
			// letter are also found.
			sql = "SELECT p._id, p.product_uid, p.product_code, p.product_name, " +
					"p.product_primal_price, p.product_sale_price, p.product_unit, " +
					"p.product_article, p.product_nds, p.product_left, p.product_tthone, p.product_tthtwo" +
					" FROM product p WHERE p.product_article LIKE ?" +
					" AND (p.product_name LIKE ?" +
					" OR p.product_name LIKE ?" +
					") AND p.product_left LIKE ?" +
					" AND p.product_primal_price LIKE ?;";
			// Builds the capitalised pattern by uppercasing the first character and appending the
			// rest unchanged.
			args = new String[] { "%" + articul + "%", "%" + name + "%",
					"%" + Character.toUpperCase(name.charAt(0)) + name.substring(1) + "%",
					"%" + ostatok + "%", "%" + price + "%" };
		}

		Cursor c = DBHelper.Instance().db.rawQuery(sql, args);
		return c;
	}

	/**
	 * Substring search on article, name and primal price, with no stock filter. Feature columns
	 * return the stored ids here, not names.
	 */
	public  Cursor getProductsByArticulNamePrice(String articul, String name, String price)
	{
		String sql = "SELECT p._id, p.product_uid, p.product_code, p.product_name, " +
				"p.product_primal_price, p.product_sale_price, p.product_unit, " +
				"p.product_article, p.product_nds, p.product_left, p.product_tthone, p.product_tthtwo" +
				" FROM product p WHERE p.product_article LIKE ?" +
				" AND p.product_name LIKE ?" +
				" AND p.product_primal_price LIKE ?;";

		Cursor c = DBHelper.Instance().db.rawQuery(sql,
				new String[] { "%" + articul + "%", "%" + name + "%", "%" + price + "%" });
		return c;
	}

	/**
	 * The article is bound without wildcards, so it must match the whole value, while the name is
	 * matched as a substring.
	 */
	public  Cursor getProductByArticulName(String articul, String name)
	{
		String sql = "SELECT p._id, p.product_uid, p.product_code, p.product_name, " +
				"p.product_primal_price, p.product_sale_price, p.product_unit, " +
				"p.product_article, p.product_nds, p.product_left," +
				"IFNULL((SELECT feature_name FROM feature WHERE _id=p.product_tthone), '') " +
				"product_tthone, " +
				"IFNULL((SELECT feature_name FROM feature WHERE _id=p.product_tthtwo), '') " +
				"product_tthtwo " +
				" FROM product p WHERE p.product_article like ?" +
				" AND p.product_name LIKE ?;";

		Cursor c = DBHelper.Instance().db.rawQuery(sql,
				new String[] { String.valueOf(articul), "%" + name + "%" });
		return c;
	}

	/**
	 * Returns the _id of the first product matching the article, a name substring and both
	 * features, or "" when none match.
	 */
	public String getProductIdByNameArticleFeatures(String name, String article,
												  String feature1, String feature2)
	{
		String resultProductId = "";
		DatabaseConnectorFeature tempDbcf = new DatabaseConnectorFeature();
		// The feature names are first turned into feature ids via DatabaseConnectorFeature,
		// because product_tthone and product_tthtwo store ids.
		String tempFeature1Id = tempDbcf.getFeatureByName(feature1);
		String tempFeature2Id = tempDbcf.getFeatureByName(feature2);
		String sql = "SELECT p._id, p.product_uid, p.product_code, p.product_name, " +
				"p.product_primal_price, p.product_sale_price, p.product_unit, " +
				"p.product_article, p.product_nds, p.product_left, " +
				"IFNULL((SELECT feature_name FROM feature WHERE _id=p.product_tthone), '') " +
				"product_tthone, " +
				"IFNULL((SELECT feature_name FROM feature WHERE _id=p.product_tthtwo), '') " +
				"product_tthtwo " +
				" FROM product p WHERE p.product_article like ?" +
				" AND p.product_name LIKE ?" +
				" AND p.product_tthone LIKE ?" +
				" AND p.product_tthtwo LIKE ?;";
		// The feature ids are wrapped in %, so they are compared to the stored id text as
		// substrings.
		Cursor c = DBHelper.Instance().db.rawQuery(sql,
				new String[] { String.valueOf(article), "%" + name + "%",
						"%" + tempFeature1Id + "%", "%" + tempFeature2Id + "%" });
		c.moveToFirst();
		// Only read _id when a row exists, because reading an empty cursor would throw.
		if (c.getCount() != 0)
		{
			resultProductId = String.valueOf(c.getLong(c.getColumnIndexOrThrow("_id")));
		}
		c.close();
		return resultProductId;
	}
	
	/**
	 * Reports whether any product has this barcode. An empty barcode returns false without
	 * querying. The barcode is bound without % as a whole-value, ASCII case-insensitive match.
	 */
	public boolean isProductExists(String barcode)
	{
		if(barcode.equals(""))
			return false;
		Cursor cur = DBHelper.Instance().db.query("product", null, "product_code like ?", new String[] { barcode }, null, null, null);
		if (cur.getCount() == 0)
		{
			cur.close();
			return false;
		}
		cur.close();
		return true;
	}

	/**
	 * Same barcode check but ignores the row with the given id, so a product being edited does not
	 * clash with its own barcode.
	 */
	public boolean isProductExistsWithId(String barcode, String id)
	{
		Cursor cur = DBHelper.Instance().db.query("product", null, "product_code like ? and _id != ?",
				new String[] { String.valueOf(barcode), String.valueOf(id) }, null, null, null);
		if (cur.getCount() == 0)
		{
			cur.close();
			return false;
		}
		cur.close();
		return true;
	}
	
	/**
	 * Resets product_isEdit to the empty string on every row, the same value insert uses. After
	 * this, no row matches the 'true' test in getProductWithoutUIDAndEdited.
	 */
	public void setIsEditFalse()
	{
		ContentValues editCon = new ContentValues();
		editCon.put("product_isEdit", "");
		DBHelper.Instance().db.update("product", editCon, null, null);
		
	}
	
	/**
	 * Stores the given double in the product_primal_price column of one row. product_sale_price is
	 * not changed.
	 */
	public void setProductPriceSale(Long product_id, double product_price_sale)
	{
		ContentValues editCon = new ContentValues();
		editCon.put("product_primal_price", product_price_sale);
		DBHelper.Instance().db.update("product", editCon, "_id=" + product_id, null);
	}
	
	/**
	 * Replaces the barcode (product_code) of one row. It does not check for duplicates, which
	 * isProductExistsWithId can do first.
	 */
	public void setProductBarcode(Long product_id, String product_barcode)
	{
		ContentValues editCon = new ContentValues();
		editCon.put("product_code", product_barcode);
		DBHelper.Instance().db.update("product", editCon, "_id=" + product_id, null);
	}

	/**
	 * Adds up product_left over every row whose name matches the pattern as given and returns the
	 * total as text. For example, rows with 2.0 and 1.5 give "3.5", and no matches give "0.0".
	 */
	public String getRemainsByProductName(String product_name)
	{
		String sql = "SELECT p._id, p.product_uid, p.product_code, p.product_name, " +
				"p.product_primal_price, p.product_sale_price, p.product_unit, " +
				"p.product_article, p.product_nds, p.product_left," +
				"IFNULL((SELECT feature_name FROM feature WHERE _id=p.product_tthone), '') " +
				"product_tthone, " +
				"IFNULL((SELECT feature_name FROM feature WHERE _id=p.product_tthtwo), '') " +
				"product_tthtwo, product_folder, product_subfolder" +
				" FROM product p WHERE p.product_name LIKE ?";
		Cursor c = DBHelper.Instance().db.rawQuery(sql, new String[] { String.valueOf(product_name) });
		c.moveToFirst();
		double temp = 0;
		// Steps through the rows by count after moveToFirst, so an empty result skips the loop.
		for (int i = 0; i < c.getCount() ; i++) {
			temp += c.getDouble(c.getColumnIndexOrThrow("product_left"));
			c.moveToNext();
		}
		c.close();
		return String.valueOf(temp);
	}

	/**
	 * Removes every product row. The feature table is not touched.
	 */
	public void deleteAllProducts()
	{
		DBHelper.Instance().db.delete("product", null, null);
	}

}
