/*
 * Shows the warehouse rows stored in the local database, sorts them by name, adds new rows, marks
 * one row as main and deletes rows. When the activity is opened with the request_sklad extra,
 * tapping a row returns that row's id to the caller. Every change writes through
 * DatabaseConnectorSklad, sets TAG to "CHECK" and calls restartLoading. The AsyncTaskLoader then
 * reads all rows into a new list off the main thread, and onLoadFinished puts that list in
 * skladList with a new SkladAdapter. The fragment is retained, so skladList and the flags outlive
 * activity recreation.
 */
package com.norriria.mobilecommerce.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.adapters.SkladAdapter;
import com.norriria.mobilecommerce.data.SkladData;
import com.norriria.mobilecommerce.db.DatabaseConnectorSklad;
import com.norriria.mobilecommerce.helper.TopRightMenuHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SkladFragment extends Fragment implements LoaderManager.LoaderCallbacks<Void> {
	
	ImageButton icon=null, ibtnAddSklad=null;
	ProgressBar pbL = null;
	ArrayList<SkladData> skladList = null;
	ListView lv=null;
	SkladAdapter sa = null;
	RelativeLayout rlName;
	ImageView sortNameImage;
	Button btnAdd = null;
	EditText etName = null;
	/**
	 * Read from the launching intent; when true, a tap on a row returns its id as the activity
	 * result, otherwise taps do nothing.
	 */
	boolean request_sklad=false;
	/**
	 * Used both as the log tag and as a reload flag: it is set to "CHECK" before each reload,
	 * loadInBackground only queries while it holds that value, and onLoadFinished sets it to ""
	 * after applying a result, so a later delivery from the same loader leaves the list alone.
	 */
	private String TAG = "Test";
	/**
	 * The instance is retained, so onActivityCreated runs again after a rotation with the fields
	 * intact; this flag limits creating the list and the first load to the first call.
	 */
	boolean mFirstRun = true;
				

	@Override
	public void onResume() {
		super.onResume();
    	if (!skladList.isEmpty()) {
    		sa = new SkladAdapter (this.getActivity(), skladList);
			lv.setAdapter(sa);
    	};
    }
		
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Разрешаем сохранение фрагмента при пересоздании активити (поворот экрана).
        setRetainInstance(true);
		pbL = (ProgressBar) getActivity().findViewById(R.id.pbLoading);
    	pbL.setVisibility(View.GONE);
        request_sklad=getActivity().getIntent().getBooleanExtra("request_sklad", false);
        rlName = (RelativeLayout)getActivity().findViewById(R.id.rlName);
		sortNameImage = (ImageView)getActivity().findViewById(R.id.sortNameImage);
        lv = (ListView) getActivity().findViewById(R.id.listSklads);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (request_sklad) {
				            Intent intent = new Intent();
				            // position indexes skladList directly, which matches the rows shown
				            // because every adapter here is built over skladList itself.
				            intent.putExtra("sklad_id", skladList.get(position).Id);
				            getActivity().setResult(Activity.RESULT_OK, intent);
							getActivity().finish();
                        }
					}
		});
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Choice 0 marks the pressed row as main, choice 1 deletes it after a yes/no
				// confirmation; itemPick keeps the row for both inner listeners.
				final CharSequence[] items = {getString(R.string.set_default), getString(R.string.delete)};
				final int itemPick = position;
				
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(getString(R.string.make_your_choise));
				builder.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {
							DatabaseConnectorSklad dct = new DatabaseConnectorSklad();
							// Clears the flag on each listed row marked main before setting the
							// picked one, e.g. rows A (main) and B: picking B writes A "false",
							// then B "true".
							for (int i = 0; i < skladList.size(); i++)
								if (skladList.get(i).Main) {
									dct.updateSkladMain(skladList.get(i).Id, "false");
								}
							dct.updateSkladMain(skladList.get(itemPick).Id, "true");
							TAG = "CHECK";
							// The flag is stored as the text "true" or "false", which
							// loadInBackground turns back into a boolean when the reload reads the
							// rows.
							restartLoading();
						} else if (item == 1) {
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
							alertDialog.setTitle(getString(R.string.delete_confirmation));
							alertDialog.setMessage(getString(R.string.are_you_sure_you_want_to_delete));
							alertDialog.setIcon(R.drawable.delete);
							alertDialog.setPositiveButton(getString(R.string.yes),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									DatabaseConnectorSklad dct = new DatabaseConnectorSklad();
									dct.deleteSklad(skladList.get(itemPick).Id);
									TAG = "CHECK";
									restartLoading();
									Toast.makeText(getActivity(), getString(R.string.deleted), Toast.LENGTH_SHORT).show();
								}
							});

							alertDialog.setNegativeButton(getString(R.string.no),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									Toast.makeText(getActivity(), getString(R.string.delete_canceled), Toast.LENGTH_SHORT).show();
									dialog.cancel();
								}
							});
							alertDialog.create().show();
						}
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
				return true;
			}
		});
        icon=(ImageButton)getActivity().findViewById(R.id.ibIcon);
        icon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getActivity().finish();
					}
		});
		View btnSettings = getActivity().findViewById(R.id.ibSettings);
		TopRightMenuHelper.buildSettingExitMenu(getActivity(), btnSettings);
		ibtnAddSklad = (ImageButton)getActivity().findViewById(R.id.ibtnAddContra);

		ibtnAddSklad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowAddSkladDialog();
			}
		});
		// temp keeps the last direction for this listener: the first click sorts Z to A and shows
		// the down arrow, the next sorts A to Z with the up arrow, and so on. The sort is in
		// place, so item clicks still index the shown order.
		rlName.setOnClickListener(new View.OnClickListener() {
			boolean temp = false;
	
			@Override
			public void onClick(View v) {
				if (lv != null) {
					if (!temp) {
						Collections.sort(skladList, Collections.reverseOrder(new SkladNameComparator()));
						sa = new SkladAdapter (getActivity(), skladList);
						lv.setAdapter(sa);
						temp = true;
			
						rlName.setBackgroundColor(0xFFAEAEAE);
						sortNameImage.setVisibility(View.VISIBLE);
						sortNameImage.setImageResource(R.drawable.sortdown);
					} else {
						Collections.sort(skladList, new SkladNameComparator());
						sa = new SkladAdapter (getActivity(), skladList);
						lv.setAdapter(sa);
						temp = false;
			
						rlName.setBackgroundColor(0xFFAEAEAE);
						sortNameImage.setVisibility(View.VISIBLE);
						sortNameImage.setImageResource(R.drawable.sortup);
					}
 				}
			}
		});
		// Only the first call creates the list and loads it; after recreation the retained list is
		// shown again by onResume.
		if (mFirstRun) {
			mFirstRun = false; 
			skladList=new ArrayList<SkladData>();
			TAG = "CHECK";
 			restartLoading();
		}

        LoaderManager lm = getLoaderManager();

        // After recreation an existing loader 0 is reconnected to this fragment's callbacks;
        // initLoader reuses it and does not start a new load.
        if (lm.getLoader(0) != null)
            lm.initLoader(0, null, this);
	}
	
	protected void startLoading() {
    	pbL.setVisibility(View.VISIBLE);
		getLoaderManager().initLoader(0, null, this);
	}
	
  	/**
  	 * restartLoader drops any current loader 0 and calls onCreateLoader again, so each change
  	 * leads to a full new read.
  	 */
  	protected void restartLoading() {
    	pbL.setVisibility(View.VISIBLE);
    	Log.d(TAG, "restartLoading(): re-starting loader");
    	getLoaderManager().restartLoader(0, null, this);
  	}
        
    @Override
    public Loader<Void> onCreateLoader(int id, Bundle args) {
    	// AsyncTaskLoader does not begin work on its own, so the load is forced as soon as the
    	// loader is created.
    	// The loader manager refuses a non-static member class; an anonymous subclass is not one.
    	ContragentLoader loader = new ContragentLoader(getActivity()) {};
      	loader.forceLoad();
      	return loader;
    }
        
    @Override
    public void onLoadFinished(Loader<Void> loader, Void result) {
    	// mList stays null when loadInBackground skipped the query, and the current list is then
    	// kept.
    	ArrayList<SkladData> loaded = ((ContragentLoader) loader).mList;
    	if (TAG.equals("CHECK") && loaded != null) {
    		skladList = loaded;
			sa = new SkladAdapter (getActivity(), skladList);
			lv.setAdapter(sa);
			TAG = "";
    	}
    	pbL.setVisibility(View.GONE);
	    Log.d(TAG, "onLoadFinished(): done loading!");
    }

    @Override
    public void onLoaderReset(Loader<Void> loader) {
    }
        
    private class ContragentLoader extends AsyncTaskLoader<Void> {
		ArrayList<SkladData> mList = null;

		public ContragentLoader(Context context) {
			super(context);
		}
  	
		@Override
		public Void loadInBackground() {       	
			if (TAG.equals("CHECK")) {
				// A new list is built here rather than clearing the old one. The adapter keeps
				// showing the old list until onLoadFinished swaps it in.
				ArrayList<SkladData> list = new ArrayList<SkladData>();
		        DatabaseConnectorSklad dct = new DatabaseConnectorSklad();
		        Cursor c = dct.getAllSklad();
		        SkladData skladData;
		        // The loop counts rows after moveToFirst, so a table with no rows skips it and
		        // leaves the list empty.
		        int numR = c.getCount();
		        c.moveToFirst();
		        for (int i=0; i<numR; i++){
		            // sklad_main becomes false when it is null or exactly "false" and true for any
		            // other text, e.g. "true"; a null sklad_uid becomes the empty string.
		            skladData=new SkladData(c.getInt(c.getColumnIndexOrThrow("_id")), c.getString(c.getColumnIndexOrThrow("sklad_name")), (c.getString(c.getColumnIndexOrThrow("sklad_main")) == null ? false : (!c.getString(c.getColumnIndexOrThrow("sklad_main")).equals("false"))), (c.getString(c.getColumnIndexOrThrow("sklad_uid")) == null ? "" : c.getString(c.getColumnIndexOrThrow("sklad_uid"))));
		        	list.add(skladData);
		        	c.moveToNext();
		        }
		        c.close();
		        // Set only after the whole cursor has been read, so onLoadFinished gets either
		        // null or a complete list.
		        mList = list;
	            return null;
        	} else {
        		return null;
        	}
    	}
    }

	/**
	 * Builds a dialog without a title from R.layout.add_sklad; its add button inserts a new row
	 * that is not main, with uid "-", and reloads the list.
	 */
	private void ShowAddSkladDialog() {
		final Dialog dialog = new Dialog(getActivity(), R.style.cust_dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.add_sklad);
		dialog.setCanceledOnTouchOutside(true);

		ImageButton ibtnCancel = (ImageButton)dialog.findViewById(R.id.ibCancel);
        ibtnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

        btnAdd = (Button)dialog.findViewById(R.id.btnShow);
        etName = (EditText)dialog.findViewById(R.id.etName);
		etName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Posted so that the keyboard request runs after the view has finished handling
				// the focus change.
				etName.post(new Runnable() {
					@Override
					public void run() {
						final InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(etName, InputMethodManager.SHOW_IMPLICIT);
					}
				});
			}
		});
        etName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Text made only of space characters counts as empty, e.g. "   " disables the
				// button while "A b" enables it.
				if (etName.getText().toString().equals("") || etName.getText().toString().replace(" ", "").equals("")) {
					btnAdd.setEnabled(false);
				} else {
					btnAdd.setEnabled(true);
 				}
			}
		});
		btnAdd.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								DatabaseConnectorSklad dct = new DatabaseConnectorSklad();
								// The name is trimmed before the insert, so " Main " is stored as
								// "Main".
								dct.insertSklad(etName.getText().toString().trim(), "false", "-");
								TAG = "CHECK";
								restartLoading();
								dialog.dismiss();
							}
					});

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The attributes are applied after show, which stretches the dialog window to full width
		// with a height that fits its content.
		dialog.show();
		dialog.getWindow().setAttributes(lp);
	}

    /**
     * Compares lower-cased names, so "apple" and "Apple" tie and "apple" sorts before "Banana".
     */
    public class SkladNameComparator implements Comparator<SkladData> {
		@Override
		public int compare(SkladData left, SkladData right) {
			return left.Name.toLowerCase().compareTo(right.Name.toLowerCase());
		}
    }
}
