/*
 * Shows warehouses fetched from a web service and offers a popup menu on the settings button. Each
 * load replaces skladList on the loader's background thread with the result of
 * GetStoreGoodsSoap.GetStores, using the service address kept in shared preferences. A missing
 * address or a failed call is reported through two Handlers, so the toasts run on the thread that
 * created them. onLoadFinished then builds a SkladTestAdapter over skladList. TAG set to "CHECK"
 * decides whether a load runs and whether its result is applied, and mFirstRun limits the
 * automatic load to the first onActivityCreated call of the retained instance.
 */
package com.norriria.mobilecommerce.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.adapters.SkladTestAdapter;
import com.norriria.mobilecommerce.data.SkladData;
import com.norriria.mobilecommerce.db.DBHelper;
import com.norriria.mobilecommerce.db.DatabaseConnectorSklad;
import com.norriria.mobilecommerce.helper.ActionItem;
import com.norriria.mobilecommerce.helper.QuickAction;
import com.norriria.mobilecommerce.helper.SearchDialog;
import com.norriria.mobilecommerce.ksoap1C.GetStoreGoodsSoap;
import com.norriria.mobilecommerce.ksoap1C.ListStores;
import com.norriria.mobilecommerce.ksoap1C.Stores;

import java.util.ArrayList;
import java.util.Comparator;

public class SkladTestFragment extends Fragment implements LoaderManager.LoaderCallbacks<Void> {
	/**
	 * Ids given to the popup menu items and passed back as actionId to the item click listener.
	 */
	private static final int ID_REPORT = 2;
    private static final int ID_FEEDBACK = 3;
    private static final int ID_EXIT = 5;
    private static final int ID_INFO = 4;
    private static final int ID_SETTING = 1;
	
	ArrayList<Stores> skladList=null;
	ListView lv=null;
	SkladTestAdapter sa=null;
	ImageButton ibtnAddSklad=null;
	Button btnAdd=null;
	EditText etName=null;
	ImageView sortImage;
	boolean request_sklad=false;
	private String TAG = "Test";
	/**
	 * Written on the loader thread with the exception text just before updateUI is signalled, so
	 * the toast shows that text.
	 */
	private String exeption = "";
	ProgressBar pbL = null;
	SearchDialog sd = null;
	boolean mFirstRun = true;
		
    /**
     * Created with the fragment, so its messages are dispatched on that thread's looper; it skips
     * the toast if the fragment is no longer attached.
     */
    private Handler updateUI = new Handler() {
    	public void dispatchMessage(Message msg) {
    		super.dispatchMessage(msg);
    		if (getActivity() == null) {
    			return;
    		}
    		Toast toast6 = Toast.makeText(getActivity(), exeption, Toast.LENGTH_LONG);
    		toast6.setGravity(Gravity.BOTTOM, 25, 100);
    		toast6.show();
    	}
    }; 
    
	/**
	 * Signalled from the loader when no web service address is stored.
	 */
	private Handler adressUI = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			Toast toast6 = Toast.makeText(getActivity(), "Адресс веб-сервиса не указан..", Toast.LENGTH_LONG);
			toast6.setGravity(Gravity.BOTTOM, 25, 100);
			toast6.show();
		}
	}; 
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Разрешаем сохранение фрагмента при пересоздании активити (поворот экрана).
		setRetainInstance(true);
		pbL = (ProgressBar) getActivity().findViewById(R.id.pbLoading);
    	pbL.setVisibility(View.GONE);
        request_sklad=getActivity().getIntent().getBooleanExtra("request_sklad", false);
        lv = (ListView) getActivity().findViewById(R.id.listSklads);

        // Five menu entries; every choice shows the same "Report" toast, whatever its id.
        ActionItem settingsItem		= new ActionItem(ID_SETTING,		"Настройки",	getResources().getDrawable(R.drawable.menu_settings));
        ActionItem reportItem     	= new ActionItem(ID_REPORT,			"Не отправленные отчёты", 	getResources().getDrawable(R.drawable.menu_noupload));
        ActionItem feedbackItem		= new ActionItem(ID_FEEDBACK,		"Обратная связь",getResources().getDrawable(R.drawable.menu_chat));
        ActionItem infoItem     	= new ActionItem(ID_INFO,    		"Информация",	getResources().getDrawable(R.drawable.menu_info));
        ActionItem exitItem			= new ActionItem(ID_EXIT,			"Выход", 	getResources().getDrawable(R.drawable.menu_exit));
        final QuickAction quickAction = new QuickAction(getActivity(), QuickAction.VERTICAL);

        //Добавляем элементы в меню
        quickAction.addActionItem(settingsItem);
        quickAction.addActionItem(reportItem);
        quickAction.addActionItem(feedbackItem);
        quickAction.addActionItem(infoItem);
        quickAction.addActionItem(exitItem);
        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				switch (actionId) {
				case ID_REPORT:
					Toast.makeText(getActivity(), "Report", Toast.LENGTH_SHORT).show();
					break;
				case ID_EXIT:
					Toast.makeText(getActivity(), "Report", Toast.LENGTH_SHORT).show();
					break;
				case ID_FEEDBACK:
					Toast.makeText(getActivity(), "Report", Toast.LENGTH_SHORT).show();
					break;
				case ID_INFO:
					Toast.makeText(getActivity(), "Report", Toast.LENGTH_SHORT).show();
					break;
				case ID_SETTING:
					Toast.makeText(getActivity(), "Report", Toast.LENGTH_SHORT).show();
					break;
				default: Toast.makeText(getActivity(), "Report", Toast.LENGTH_SHORT).show();
				}
			}
		});
        
        //добавляем слушатель закрытия меню
        quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
			@Override
			public void onDismiss() {
				Toast.makeText(getActivity(), "Dismissed", Toast.LENGTH_SHORT).show();
			}
		});
		ImageButton btnSettings = (ImageButton)getActivity().findViewById(R.id.ibSettings);
		btnSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//запускаем меню, передавая кнопку, по которой было произведено нажатие
				quickAction.show (v);
			}
		});
		ibtnAddSklad = (ImageButton)getActivity().findViewById(R.id.ibtnAddContra);
		// The add button is hidden on this screen.
		ibtnAddSklad.setVisibility(View.GONE);
		RelativeLayout layout = (RelativeLayout)getActivity().findViewById(R.id.rl1);
		// The first call starts the load; on later calls after recreation, the retained list is
		// shown again if it holds any stores.
		if (mFirstRun) {
			mFirstRun = false; 
			TAG = "CHECK";
 			restartLoading();
		} else if (skladList != null && !skladList.isEmpty()) {
			sa = new SkladTestAdapter (getActivity(), skladList);
			lv.setAdapter(sa);
		}

		LoaderManager lm = getLoaderManager();

        // After recreation an existing loader 0 is reconnected to this fragment's callbacks
        // without starting a new load.
        if (lm.getLoader(0) != null)
            lm.initLoader(0, null, this);
	}

	protected void startLoading() {
    	pbL.setVisibility(View.VISIBLE);
		getLoaderManager().initLoader(0, null, this);
	}

  	protected void restartLoading() {
    	pbL.setVisibility(View.VISIBLE);
    	Log.d(TAG, "restartLoading(): re-starting loader");
    	getLoaderManager().restartLoader(0, null, this);
  	}
        
    @Override
    public Loader<Void> onCreateLoader(int id, Bundle args) {
    	// The loader manager refuses a non-static member class; an anonymous subclass is not one.
    	ContragentLoader loader = new ContragentLoader(getActivity()) {};
      	loader.forceLoad();
      	return loader;
    }
        
    @Override
    public void onLoadFinished(Loader<Void> loader, Void result) {
    	// Applies whatever skladList holds once the load ends, which is empty or partly filled
    	// when the service failed, then clears TAG.
    	if (TAG.equals("CHECK")) {
			sa = new SkladTestAdapter (getActivity(), skladList);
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
		public ContragentLoader(Context context) {
			super(context);
		}
  	
		@Override
		public Void loadInBackground() {       	
			if (TAG.equals("CHECK")) {
				// A new list is assigned before the request, and the list view keeps its adapter
				// on the previous list until onLoadFinished.
				skladList=new ArrayList<Stores> ();
		        GetStoreGoodsSoap gsgs=new GetStoreGoodsSoap();
		        // Reads "wsWeb" from the "MCver" preferences; an empty value skips the request and
		        // leaves skladList empty.
		        gsgs.Address=DBHelper.ctx.getSharedPreferences("MCver", 0).getString("wsWeb", "");
		        if (gsgs.Address.equals("")) {
		        	adressUI.sendEmptyMessage(0);
		        } else {
		        	try {
		        		ListStores stores=gsgs.GetStores();
		        		int pCount = stores.size();
	
		        		// Copies the stores one at a time, so an exception partway through keeps
		        		// those already added.
		        		for (int i=0; i<pCount; i++) {
		        			Stores store = stores.get(i);
		        			skladList.add(store);
		        		} 
		        	} catch (Exception e) {
		        		e.printStackTrace();
		        		exeption=e.toString();
		        		updateUI.sendEmptyMessage(0);
		        	}
		        }
	            return null;
        	} else {
        		return null;
        	}
    	}
    }
    
	/**
	 * Dialog for adding a warehouse to the local database. The button is enabled and shown dark
	 * only while the text is not empty. It inserts the name as typed, not main, with uid "-", then
	 * reloads.
	 */
	private void ShowAddContragentDialog() {
		final Dialog dialog = new Dialog(getActivity(), R.style.cust_dialog);
		dialog.setContentView(R.layout.add_sklad);
		dialog.setTitle("Добавить склад");
		dialog.setCanceledOnTouchOutside(true);

        btnAdd = (Button)dialog.findViewById(R.id.btnShow);
        etName = (EditText)dialog.findViewById(R.id.etName);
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
				// Only an exactly empty string disables the button; a single space enables it and
				// is stored as typed.
				if (etName.getText().toString().equals("")) {
					btnAdd.setEnabled(false);
 					btnAdd.setClickable(false);
					btnAdd.setTextColor(Color.parseColor("#A3A3A3"));
				} else {
					btnAdd.setEnabled(true);
 					btnAdd.setClickable(true);
					btnAdd.setTextColor(Color.parseColor("#393939"));
 				}
			}
		});
		btnAdd.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								DatabaseConnectorSklad dct = new DatabaseConnectorSklad();
								dct.insertSklad(etName.getText().toString(), "false", "-");
								TAG = "CHECK";
								restartLoading();
								dialog.dismiss();
							}
					});

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The attributes are applied after show, which stretches the dialog to full width with a
		// height that fits its content.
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
