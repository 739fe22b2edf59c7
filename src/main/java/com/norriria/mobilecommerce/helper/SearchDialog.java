package com.norriria.mobilecommerce.helper;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.norriria.mobilecommerce.R;

/**
 * Dialog that lists names under a search field; typing narrows the list. A tap hands the listener
 * the list, so the caller reads the chosen name with getItemAtPosition(position) and closes the
 * dialog itself.
 */
public class SearchDialog extends Dialog
{
	private String[] names;
	private AdapterView.OnItemClickListener listener;

	public SearchDialog(Context context, String[] names, String title, AdapterView.OnItemClickListener listener)
	{
		super(context);
		this.names = names;
		this.listener = listener;
		setTitle(title);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);

		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, names);
		ListView lv = (ListView) findViewById(R.id.listview);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(listener);

		EditText etSearch = (EditText) findViewById(R.id.etSearch);
		etSearch.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				adapter.getFilter().filter(s);
			}
		});
	}
}
