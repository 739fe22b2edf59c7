package com.norriria.mobilecommerce.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.norriria.mobilecommerce.*;
import com.norriria.mobilecommerce.db.DBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DirectoriesTest {
	@Before
	public void servers() throws Exception {
		TestApp.startServers();
	}

	static String rows(String sql) {
		Cursor c = DBHelper.Instance().db.rawQuery(sql, null);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			for (int i = 0; i < c.getColumnCount(); i++)
				sb.append(c.getColumnName(i)).append('=').append(c.getString(i)).append(' ');
			sb.append('\n');
		}
		c.close();
		return sb.toString();
	}

	static void popup(int pos) {
		ViewGroup tracks = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tracks);
		System.out.println("POPUP " + TestApp.texts(tracks));
		tracks.getChildAt(pos).performClick();
		TestApp.idle();
	}

	static void touch(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		TestApp.idle();
	}

	static void type(Dialog d, int id, String s) {
		((EditText) d.findViewById(id)).setText(s);
		TestApp.idle();
	}

	@Test
	public void explore() {
		MCActivity main = TestApp.mainMenu();
		main.findViewById(R.id.btnDictionarys).performClick();
		TestApp.idle();
		ListDirActivity dirs = TestApp.next(main, ListDirActivity.class);
		ListView lv = dirs.findViewById(R.id.listContragents);
		try {
			shadowOf(lv).performItemClick(0);
			TestApp.idle();
			ContraActivity contra = TestApp.next(dirs, ContraActivity.class);
			System.out.println("CONTRA " + rows("select * from contragent"));
			contra.findViewById(R.id.ibtnAddContra).performClick();
			TestApp.idle();
			Dialog d = ShadowDialog.getLatestDialog();
			System.out.println("ADD enabled=" + d.findViewById(R.id.btnShow).isEnabled() + "\n" + TestApp.texts(d));
			d.findViewById(R.id.tv_lico_act).performClick();
			TestApp.idle();
			popup(0);
			type(d, R.id.etName, "Альфа");
			type(d, R.id.etERDPOY, "123456789");
			System.out.println("9 digits enabled=" + d.findViewById(R.id.btnShow).isEnabled());
			type(d, R.id.etERDPOY, "12345678");
			System.out.println("8 digits enabled=" + d.findViewById(R.id.btnShow).isEnabled());
			d.findViewById(R.id.btnShow).performClick();
			TestApp.idle();
			contra.findViewById(R.id.ibtnAddContra).performClick();
			TestApp.idle();
			d = ShadowDialog.getLatestDialog();
			type(d, R.id.etName, "Бета");
			type(d, R.id.etERDPOY, "1234567890");
			d.findViewById(R.id.btnShow).performClick();
			TestApp.idle();
			System.out.println("CONTRA " + rows("select * from contragent"));
			ListView clv = contra.findViewById(R.id.listContragents);
			System.out.println("LIST " + TestApp.texts(clv));
			touch(contra.findViewById(R.id.rlName));
			System.out.println("SORTED " + TestApp.texts(clv));
			shadowOf(clv).performItemClick(0);
			TestApp.idle();
			System.out.println("CARD " + TestApp.texts(ShadowDialog.getLatestDialog()));
			ShadowDialog.getLatestDialog().dismiss();
			clv.getOnItemLongClickListener().onItemLongClick(clv, null, 1, 1);
			TestApp.idle();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			TestApp.idle();
			System.out.println("DEFAULT " + rows("select contra_name, contra_main from contragent"));
			clv.getOnItemLongClickListener().onItemLongClick(clv, null, 0, 0);
			TestApp.idle();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			TestApp.idle();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			TestApp.idle();
			System.out.println("DELETED " + rows("select contra_name, contra_main from contragent") + ShadowToast.getTextOfLatestToast());
		} catch (Throwable t) {
			t.printStackTrace(System.out);
		}
		try {
			shadowOf(lv).performItemClick(2);
			TestApp.idle();
			SkladActivity sk = TestApp.next(dirs, SkladActivity.class);
			System.out.println("SKLAD " + rows("select * from sklad"));
			sk.findViewById(R.id.ibtnAddContra).performClick();
			TestApp.idle();
			Dialog d = ShadowDialog.getLatestDialog();
			System.out.println("ADD enabled=" + d.findViewById(R.id.btnShow).isEnabled() + "\n" + TestApp.texts(d));
			type(d, R.id.etName, " Второй ");
			d.findViewById(R.id.btnShow).performClick();
			TestApp.idle();
			ListView slv = sk.findViewById(R.id.listSklads);
			System.out.println("SKLAD " + rows("select * from sklad") + TestApp.texts(slv));
			sk.findViewById(R.id.rlName).performClick();
			TestApp.idle();
			System.out.println("SORTED " + TestApp.texts(slv));
			slv.getOnItemLongClickListener().onItemLongClick(slv, null, 0, 0);
			TestApp.idle();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			TestApp.idle();
			System.out.println("MAIN " + rows("select * from sklad"));
		} catch (Throwable t) {
			t.printStackTrace(System.out);
		}
		try {
			shadowOf(lv).performItemClick(3);
			TestApp.idle();
			CashiersActivity ca = TestApp.next(dirs, CashiersActivity.class);
			ca.findViewById(R.id.ibtnAddCashier).performClick();
			TestApp.idle();
			Dialog d = ShadowDialog.getLatestDialog();
			System.out.println("ADD enabled=" + d.findViewById(R.id.btnShow).isEnabled() + "\n" + TestApp.texts(d));
			type(d, R.id.etSurname, "Иванов");
			type(d, R.id.etName, "Иван");
			type(d, R.id.etPassword, "111");
			d.findViewById(R.id.btnShow).performClick();
			TestApp.idle();
			ListView clv = ca.findViewById(R.id.lvCashiers);
			System.out.println("CASHIERS " + rows("select * from cashier") + TestApp.texts(clv));
			shadowOf(clv).performItemClick(0);
			TestApp.idle();
			d = ShadowDialog.getLatestDialog();
			System.out.println("EDIT " + TestApp.texts(d));
			type(d, R.id.etPassword, "222");
			d.findViewById(R.id.btnShow).performClick();
			TestApp.idle();
			System.out.println("CASHIERS " + rows("select * from cashier"));
		} catch (Throwable t) {
			t.printStackTrace(System.out);
		}
		try {
			SkladTestActivity st = Robolectric.buildActivity(SkladTestActivity.class).setup().get();
			TestApp.idle();
			System.out.println("SKLADTEST " + TestApp.texts(st.findViewById(R.id.listSklads)) + " toast " + ShadowToast.getTextOfLatestToast());
		} catch (Throwable t) {
			t.printStackTrace(System.out);
		}
	}

	static void popupText(String text) {
		ViewGroup tracks = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tracks);
		System.out.println("POPUP " + TestApp.texts(tracks).replace('\n', '|'));
		for (int i = 0; i < tracks.getChildCount(); i++)
			if (TestApp.texts(tracks.getChildAt(i)).startsWith(text)) {
				tracks.getChildAt(i).performClick();
				TestApp.idle();
				return;
			}
		throw new AssertionError("no " + text);
	}

	@Test
	public void exploreProducts() {
		MCActivity main = TestApp.mainMenu();
		main.findViewById(R.id.btnDictionarys).performClick();
		TestApp.idle();
		ListDirActivity dirs = TestApp.next(main, ListDirActivity.class);
		ListView lv = dirs.findViewById(R.id.listContragents);
		shadowOf(lv).performItemClick(1);
		TestApp.idle();
		ProductActivity pa = TestApp.next(dirs, ProductActivity.class);
		System.out.println("PRODUCTS " + TestApp.texts(pa.getWindow().getDecorView()).replace('\n', '|'));
		try {
			// folder
			pa.findViewById(R.id.ivAddFolder).performClick();
			TestApp.idle();
			Dialog d = ShadowDialog.getLatestDialog();
			System.out.println("FOLDER create enabled=" + d.findViewById(R.id.btnCreateFolder).isEnabled() + " " + TestApp.texts(d).replace('\n', '|'));
			type(d, R.id.etFolderName, "Обувь");
			d.findViewById(R.id.btnCreateFolder).performClick();
			TestApp.idle();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			TestApp.idle();
			System.out.println("FOLDERS " + rows("select * from productfolder"));
			android.widget.ExpandableListView el = pa.findViewById(R.id.expListView);
			System.out.println("MENU " + TestApp.texts(el).replace('\n', '|') + " count " + el.getCount());
			shadowOf(el).performItemClick(0);
			TestApp.idle();
			pa.findViewById(R.id.ivAddFolder).performClick();
			TestApp.idle();
			d = ShadowDialog.getLatestDialog();
			System.out.println("SUBFOLDER " + TestApp.texts(d).replace('\n', '|'));
			type(d, R.id.etSubfolderName, "Зима");
			d.findViewById(R.id.btnCreateFolder).performClick();
			TestApp.idle();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			TestApp.idle();
			System.out.println("SUBFOLDERS " + rows("select * from productsubfolder"));
			System.out.println("MENU " + TestApp.texts(el).replace('\n', '|') + " count " + el.getCount());
		} catch (Throwable t) {
			t.printStackTrace(System.out);
		}
		try {
			pa.findViewById(R.id.ibtnAddProduct).performClick();
			TestApp.idle();
			Dialog d = ShadowDialog.getLatestDialog();
			System.out.println("ADD enabled=" + d.findViewById(R.id.btnShow).isEnabled() + " " + TestApp.texts(d).replace('\n', '|'));
			type(d, R.id.etName, "Ботинки");
			type(d, R.id.etCode, "4820000000011");
			type(d, R.id.etPrimalPrice, "150.5");
			type(d, R.id.etArticle, "B-1");
			type(d, R.id.etTth1, "Черный");
			type(d, R.id.etTth2, "42");
			d.findViewById(R.id.tvUnit).performClick();
			TestApp.idle();
			popup(1);
			d.findViewById(R.id.tvFolder).performClick();
			TestApp.idle();
			popup(0);
			d.findViewById(R.id.tvSubfolder).performClick();
			TestApp.idle();
			popup(0);
			System.out.println("FILLED " + TestApp.texts(d).replace('\n', '|'));
			d.findViewById(R.id.btnShow).performClick();
			TestApp.idle();
			System.out.println("PRODUCT " + rows("select * from product") + rows("select * from prices") + rows("select * from feature"));
			ListView plv = pa.findViewById(R.id.listContragents);
			System.out.println("LIST " + TestApp.texts(plv).replace('\n', '|'));
			shadowOf(plv).performItemClick(0);
			TestApp.idle();
			d = ShadowDialog.getLatestDialog();
			System.out.println("EDIT " + TestApp.texts(d).replace('\n', '|') + " price enabled " + d.findViewById(R.id.etPrimalPrice).isEnabled());
			type(d, R.id.etPrimalPrice, "175");
			d.findViewById(R.id.btnShow).performClick();
			TestApp.idle();
			System.out.println("PRODUCT " + rows("select * from product") + rows("select * from prices"));
			plv.getOnItemLongClickListener().onItemLongClick(plv, null, 0, 0);
			TestApp.idle();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			TestApp.idle();
			d = ShadowDialog.getLatestDialog();
			System.out.println("COPY " + TestApp.texts(d).replace('\n', '|'));
			type(d, R.id.etName, "Ботинки 2");
			type(d, R.id.etPrimalPrice, "160");
			d.findViewById(R.id.btnShow).performClick();
			TestApp.idle();
			System.out.println("PRODUCT " + rows("select * from product") + rows("select * from prices"));
			System.out.println("LIST " + TestApp.texts(plv).replace('\n', '|'));
			((EditText) pa.findViewById(R.id.etSearch)).setText("ботин");
			TestApp.idle();
			System.out.println("SEARCH sel " + plv.getSelectedItemPosition());
			pa.findViewById(R.id.ivNextResult).performClick();
			TestApp.idle();
			System.out.println("NEXT sel " + plv.getSelectedItemPosition());
			pa.findViewById(R.id.ibSettings).performClick();
			TestApp.idle();
			popup(0);
			ProductSettingsActivity ps = TestApp.next(pa, ProductSettingsActivity.class);
			System.out.println("SETTINGS " + TestApp.texts(ps.getWindow().getDecorView()).replace('\n', '|'));
		} catch (Throwable t) {
			t.printStackTrace(System.out);
		}
	}
}
