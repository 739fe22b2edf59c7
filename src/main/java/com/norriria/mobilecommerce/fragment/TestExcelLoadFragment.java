/*
 * Screen fragment that imports products, income and sales from spreadsheet files through
 * ExcelHelper, and wipes the matching database tables. onActivityCreated finds every view in the
 * host activity's layout and attaches click handlers. Each import handler first disables all six
 * action buttons, then passes the progress bar and progress text to the import call. If the import
 * throws, the exception text is shown in a long toast, and the buttons are enabled again once the
 * handler finishes. Delete handlers run one or more connector deletions in a fixed order and
 * confirm with a short toast. Both back buttons finish the host activity.
 */
package com.norriria.mobilecommerce.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.db.DatabaseConnectorCheckExchangeLog;
import com.norriria.mobilecommerce.db.DatabaseConnectorCheckExchangeTovar;
import com.norriria.mobilecommerce.db.DatabaseConnectorCheckLog;
import com.norriria.mobilecommerce.db.DatabaseConnectorCheckTovar;
import com.norriria.mobilecommerce.db.DatabaseConnectorPrihod;
import com.norriria.mobilecommerce.db.DatabaseConnectorPrihodTovar;
import com.norriria.mobilecommerce.db.DatabaseConnectorProduct;
import com.norriria.mobilecommerce.helper.ExcelHelper;


public class TestExcelLoadFragment extends Fragment
{
	/**
	 * The button and progress fields are set only in onActivityCreated, so enableAllButtons and
	 * disableAllButtons must not run before it.
	 */
	Button btnLoadProducts = null;
	Button btnLoadIncome = null;
	Button btnLoadSales = null;
	Button btnDeleteProducts = null;
	Button btnDeleteIncome = null;
	Button btnDeleteSales = null;
	TextView tvProgress = null;
	ProgressBar pbProgress = null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Keeps this fragment instance across configuration changes, but the views are looked up
		// again each time onActivityCreated runs.
		setRetainInstance(true);

		// Views are looked up in the activity's layout, not the fragment's own view, so these ids
		// must exist there; a missing id gives null and the next call throws NullPointerException.
		final ImageButton ibtnBack1 = (ImageButton) getActivity().findViewById(R.id.ibBack2);
		ibtnBack1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getActivity().finish();
			}
		});

		final ImageButton ibtnBack2 = (ImageButton) getActivity().findViewById(R.id.ibBack1);
		ibtnBack2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getActivity().finish();
			}
		});

		tvProgress = (TextView) getActivity().findViewById(R.id.tvProgress);
		pbProgress = (ProgressBar) getActivity().findViewById(R.id.pbProgress);

		btnLoadProducts = (Button) getActivity().findViewById(R.id.btnLoadProducts);
		btnLoadProducts.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Locks every action so a second import or a delete cannot start from this screen
				// while this import is running.
				disableAllButtons();
				try
				{
					ExcelHelper.readExcelFileProducts(getActivity(),pbProgress,tvProgress);
				}catch (Exception e) {
					Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
					enableAllButtons();
				};
				enableAllButtons();
			}
		});

		btnLoadIncome = (Button) getActivity().findViewById(R.id.btnLoadIncome);
		btnLoadIncome.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				disableAllButtons();

				try {
					ExcelHelper.readExcelFileIncome(getActivity(),pbProgress,tvProgress);
				} catch (Exception e) {
					Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
					enableAllButtons();
				}
				enableAllButtons();
			}
		});

		btnLoadSales = (Button) getActivity().findViewById(R.id.btnLoadSales);
		btnLoadSales.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				disableAllButtons();

				try {
					ExcelHelper.readExcelFileSales(getActivity(),pbProgress,tvProgress);
				} catch (Exception e) {
					Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
					enableAllButtons();
				}
				
				enableAllButtons();
			}
		});

		btnDeleteProducts = (Button) getActivity().findViewById(R.id.btnDeleteProducts);
		btnDeleteProducts.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Delete handlers neither ask for confirmation nor disable the other buttons; the
				// toast text confirms that products were deleted.
				new DatabaseConnectorProduct().deleteAllProducts();
				Toast.makeText(getActivity(), "Товары удалены", Toast.LENGTH_SHORT).show();
				
			}
		});

		btnDeleteIncome = (Button) getActivity().findViewById(R.id.btnDeleteIncome);
		btnDeleteIncome.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Income is cleared from two stores, the income records and their product rows, in
				// that order.
				new DatabaseConnectorPrihod().deleteAllPrihodNew();
				new DatabaseConnectorPrihodTovar().deleteAllPrihodTovar();
				Toast.makeText(getActivity(), "Приходы удалены", Toast.LENGTH_SHORT).show();
			}
		});

		btnDeleteSales = (Button) getActivity().findViewById(R.id.btnDeleteSales);
		btnDeleteSales.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Sales are cleared from four stores: exchange log, exchange products, check log
				// and check products.
				new DatabaseConnectorCheckExchangeLog().deleteAllCheckExchangeLogNew();
				new DatabaseConnectorCheckExchangeTovar().deleteAllCheckProducts();
				new DatabaseConnectorCheckLog().deleteAllCheckLogNew();
				new DatabaseConnectorCheckTovar().deleteAllCheckTovarNew();
				Toast.makeText(getActivity(), "Продажи удалены", Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Must mirror disableAllButtons exactly, so that a button added to one list is also added to
	 * the other.
	 */
	private void enableAllButtons() {
		btnLoadProducts.setEnabled(true);
		btnLoadIncome.setEnabled(true);
		btnLoadSales.setEnabled(true);
		btnDeleteProducts.setEnabled(true);
		btnDeleteIncome.setEnabled(true);
		btnDeleteSales.setEnabled(true);
	}

	private void disableAllButtons() {
		btnLoadProducts.setEnabled(false);
		btnLoadIncome.setEnabled(false);
		btnLoadSales.setEnabled(false);
		btnDeleteProducts.setEnabled(false);
		btnDeleteIncome.setEnabled(false);
		btnDeleteSales.setEnabled(false);
	};

}
