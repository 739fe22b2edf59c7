package com.norriria.mobilecommerce.jobs;

import android.os.Environment;
import android.widget.TextView;

import com.norriria.mobilecommerce.*;
import com.norriria.mobilecommerce.db.*;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ExcelTest {
	static void xls(String name, Object[]... rows) throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		Sheet sheet = wb.createSheet();
		sheet.createRow(0).createCell(0).setCellValue("заголовок");
		for (int r = 0; r < rows.length; r++) {
			Row row = sheet.createRow(r + 1);
			for (int c = 0; c < rows[r].length; c++) {
				Object v = rows[r][c];
				if (v instanceof Double) row.createCell(c).setCellValue((Double) v);
				else if (v instanceof Date) row.createCell(c).setCellValue((Date) v);
				else row.createCell(c).setCellValue((String) v);
			}
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "MobileCommerce");
		dir.mkdirs();
		FileOutputStream os = new FileOutputStream(new File(dir, name));
		wb.write(os);
		os.close();
	}

	static int count(String table) {
		android.database.Cursor c = DBHelper.Instance().db.rawQuery("SELECT * FROM " + table, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	static String dump(String table) {
		android.database.Cursor c = DBHelper.Instance().db.rawQuery("SELECT * FROM " + table, null);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			for (int i = 0; i < c.getColumnCount(); i++) sb.append(c.getColumnName(i)).append('=').append(c.getString(i)).append(' ');
			sb.append('\n');
		}
		c.close();
		return sb.toString();
	}

	@Test
	public void explore() throws Exception {
		TestApp.mainMenu();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		System.out.println("EXT " + Environment.getExternalStorageDirectory());
		Date now = new Date();
		xls("sales.xls",
				new Object[] {"A1", "Красный", "", 50.0, 50.0, now, "Чай", now, "0", "1", "0"},
				new Object[] {"A1", "", "", 80.0, 80.0, now, "Кофе", now, "1", "1", "0"},
				new Object[] {"A1", "Красный", "", 50.0, 50.0, now, "Чай", now, "1", "2", "0"});
		xls("prihod.xls",
				new Object[] {"A1", "Чай", "Красный", "", 10.0, 40.0, "150114"});
		TestExcelLoadActivity a = Robolectric.buildActivity(TestExcelLoadActivity.class).setup().get();
		TestApp.idle();
		System.out.println(TestApp.texts(a.getWindow().getDecorView()));
		a.findViewById(R.id.btnLoadProducts).performClick();
		TestApp.idle();
		System.out.println("TOAST " + ShadowToast.getTextOfLatestToast() + " " + ((TextView) a.findViewById(R.id.tvProgress)).getText());
		System.out.println(dump("product") + dump("feature") + dump("prices"));
		a.findViewById(R.id.btnLoadIncome).performClick();
		TestApp.idle();
		System.out.println("TOAST " + ShadowToast.getTextOfLatestToast() + " " + ((TextView) a.findViewById(R.id.tvProgress)).getText());
		System.out.println(dump("product") + dump("prihod") + dump("prihodtovar"));
		a.findViewById(R.id.btnLoadSales).performClick();
		TestApp.idle();
		System.out.println("TOAST " + ShadowToast.getTextOfLatestToast() + " " + ((TextView) a.findViewById(R.id.tvProgress)).getText());
		System.out.println(dump("product") + dump("checklog") + dump("checktovar"));
		a.findViewById(R.id.btnDeleteSales).performClick();
		a.findViewById(R.id.btnDeleteIncome).performClick();
		a.findViewById(R.id.btnDeleteProducts).performClick();
		TestApp.idle();
		System.out.println(count("product") + " " + count("prihod") + " " + count("prihodtovar") + " " + count("checklog") + " " + count("checktovar"));
	}
}
