/*
 * Shows the stored cashiers in a list and lets the user add, edit or pick one, and sort the list
 * by surname or name from the column headers. One background loader with id 0 does all database
 * work, and the string field TAG tells it which job to run: "CHECK" reads the whole table into
 * cashiersList, "ADD_CASHIER" inserts and "EDIT_CASHIER" updates, both from the open dialog's text
 * fields. In onLoadFinished each insert or update is followed by a reload with "CHECK", and after
 * that reload TAG becomes empty. Sorting reorders cashiersList in place and rebuilds the adapter,
 * and touching one header while the other is held sorts by both fields. When the launching intent
 * carries request_cashier, tapping a row returns that cashier's id instead of opening the edit
 * dialog.
 */
package com.norriria.mobilecommerce.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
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

import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.adapters.CashiersAdapter;
import com.norriria.mobilecommerce.data.CashiersData;
import com.norriria.mobilecommerce.db.DatabaseConnectorCashier;
import com.norriria.mobilecommerce.helper.TopRightMenuHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.commons.collections.comparators.ComparatorChain;

/**
 * Cashiers Fragment —
 * Фрагмент со списком кассиров
 */
public class CashiersFragment extends Fragment implements LoaderManager.LoaderCallbacks<Void>, View.OnTouchListener {

	/**
	 * Serves both as the log tag and as the job selector read by the loader and by onLoadFinished;
	 * its values are "CHECK", "ADD_CASHIER", "EDIT_CASHIER", and the empty string once a reload
	 * has been shown. It must be set before restartLoading, because loadInBackground reads it when
	 * the task runs.
	 */
	private String TAG = "Test";

	/**
	 * Header ids stored in currentPressedHeaderId, so a touch on one header can tell which other
	 * header is already held.
	 */
	private static final int ID_SURNAME_HEADER = 1;
	private static final int ID_NAME_HEADER = 2;

	// список кассиров
	ArrayList<CashiersData> cashiersList = null;
	// listview-элемент для отображения списка
	ListView listView = null;
	/**
	 * Replaced by a new adapter on each load or sort rather than updated in place.
	 */
	CashiersAdapter adapter = null;
	// кнопка закрытия экрана
	ImageButton iconButton = null;
	// кнопка добавления кассира
	ImageButton ibtnAddCashier = null;
	// progressbar
	ProgressBar progressBar = null;
	// кнопки диалогового окна добаления кассира
	Button btnAdd = null;
	/**
	 * Reassigned each time a dialog opens, so the shared textWatcher and the background task
	 * always work with the fields of the most recent dialog.
	 */
	EditText etSurname = null;
	EditText etName = null;
	EditText etPassword = null;
	ImageView sortSurnameImage = null;
	ImageView sortNameImage = null;
	RelativeLayout rlSurname = null;
	RelativeLayout rlName = null;

	/**
	 * -1 while no header is held; otherwise the id of the header that received the first
	 * ACTION_DOWN.
	 */
	private int currentPressedHeaderId = -1;
	/**
	 * Toggled on each single-header touch to alternate the direction. Both headers share this one
	 * flag, so touching surname and then name sends the name touch into its second branch.
	 * sort2lvlState does the same for two-field sorts.
	 */
	private boolean sort1lvlState = false;
	private boolean sort2lvlState = false;
	
	private DatabaseConnectorCashier cashierConnector = null;

	/**
	 * Filled by the edit dialog's save button; the edit task uses only its Id and reads the new
	 * text straight from the dialog fields.
	 */
	private CashiersData cashierDataForChange = null;

	private TextWatcher textWatcher = null;

	/**
	 * True when the launching intent asks for a cashier to be picked, which turns row taps into a
	 * selection that finishes the activity.
	 */
	boolean request_cashier = false;
	
	// диалог добавления кассира
	Dialog dialogAdd = null;
	
	/**
	 * Keeps its value across activity recreation because setRetainInstance keeps this object, so
	 * the list is loaded only on the first onActivityCreated.
	 */
	boolean mFirstRun = true;

	/**
	 * Rebinds the list view to a fresh adapter when data is already loaded, for example after the
	 * retained fragment's views were recreated; an empty list is left for onLoadFinished to bind.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		if ( ! cashiersList.isEmpty() ) {
			adapter = new CashiersAdapter(getActivity(), cashiersList);
			listView.setAdapter(adapter);
			}
	}
		
	/**
	 * Looks up the activity's views, wires every listener and, on the first run only, starts the
	 * "CHECK" load. For a retained fragment it runs again when the activity is recreated, so view
	 * references are refreshed each time while cashiersList and the mode fields keep their values.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Keeps this fragment object across activity recreation, which is what lets mFirstRun and
		// cashiersList outlive a rotation.
		setRetainInstance(true);
		
		// flag запрашивает ли экврн для работы список кассиров
		request_cashier = getActivity().getIntent().getBooleanExtra("request_cashier", false);
		
		// класс для работы с таблицей БД
		cashierConnector = new DatabaseConnectorCashier();
		
		sortSurnameImage = (ImageView) getActivity().findViewById(R.id.sortSurnameImage);
		sortNameImage = (ImageView) getActivity().findViewById(R.id.sortNameImage);
		rlName = (RelativeLayout) getActivity().findViewById(R.id.rlName);
		rlSurname = (RelativeLayout) getActivity().findViewById(R.id.rlSurname);
		// The headers take raw touch events rather than clicks so that onTouch can see one header
		// still held while the other is pressed.
		rlName.setOnTouchListener(this);
		rlSurname.setOnTouchListener(this);
		
		// создаем ListView для списка кассиров
		listView = (ListView) getActivity().findViewById(R.id.lvCashiers);
		// слушатель выбора элемента списка
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// если запрашиваеви список кассиров, то работаем в режиме выбора
				// а не в режиме интерфейса редактирования списка кассиров
				if ( request_cashier == true) {
					//добавляем в данные интента id выбранного кассира
					Intent intent = new Intent();
					// The tapped position indexes cashiersList directly, which matches the rows on
					// screen because the adapter is rebuilt from that list after every sort; the
					// id goes back as a string extra with RESULT_OK.
					intent.putExtra("cashier_id", String.valueOf(cashiersList.get(position).Id));
					getActivity().setResult(Activity.RESULT_OK, intent);
					
					getActivity().finish();
					}
				// редактирование списка
				else // показываем диалог редактирования
					ShowCashierDialog(cashiersList.get(position));
				}
		});
		
		// инициализация progressbar
		progressBar = (ProgressBar) getActivity().findViewById(R.id.pbLoading);
		// Hidden until a load starts.
		progressBar.setVisibility(View.GONE);

		// кнопка закрытия экрана
		iconButton = (ImageButton) getActivity().findViewById(R.id.ibIcon);
		iconButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		// инициализация правого верхнего меню
		TopRightMenuHelper.buildPrihodTovarMenu(getActivity(), getActivity().findViewById(R.id.ibSettings));
		
		// кнопка добавления кассира
		ibtnAddCashier = (ImageButton) getActivity().findViewById(R.id.ibtnAddCashier);
		ibtnAddCashier.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowAddCashierDialog();
			}
		});

		// слушатель textWatcher для диалогового окна
		// если заполнены фамилия и пароль, включаем кнопку Add, иначе отключаем
		textWatcher = new TextWatcher() { 
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Name may stay blank; only a surname and a password that are non-blank after
				// trimming enable the button. Example: surname "  " with password "123" leaves it
				// disabled.
				if ( ! etSurname.getText().toString().trim().equals("") &&
						! etPassword.getText().toString().trim().equals("") ) 
					btnAdd.setEnabled(true);
				else
					btnAdd.setEnabled(false);
			}
		};
		
		if ( mFirstRun ) {
			
			// Флаг первого запуска фрагмента
			mFirstRun = false;
			
			cashiersList = new ArrayList<CashiersData>();
			
			// Selects the full read before restartLoading creates the task that will look at TAG.
			TAG = "CHECK";
				
			restartLoading();
			}
		
		// ищем потерянный фоновый поток
	    LoaderManager lm = getLoaderManager();
	    // After a recreation, a loader started earlier may still exist; initLoader with the same
	    // id reattaches this fragment as its callbacks without starting a new task, so its result
	    // still reaches the current views.
	    Loader<Void> activityLoader = lm.getLoader(0);
	    
	    // переподключаемся к загрузчику, если он найден
	    if (activityLoader != null) 
	      lm.initLoader(0, null, this);
	    }
	
	// Начинаем инициализацию фрагмента
	protected void startLoading() {
		// initLoader reuses an existing loader 0 and its result if there is one, while
		// restartLoading always discards it and runs a new task.
		progressBar.setVisibility(View.VISIBLE);
		getLoaderManager().initLoader(0, null, this);
		}
	
	// Перезагружаем AsyncTaskLoader
	protected void restartLoading() {
		progressBar.setVisibility(View.VISIBLE);
		
		Log.d(TAG, "restartLoading(): re-starting loader");
		// Restarting replaces loader 0, so onCreateLoader builds a new task that reads TAG afresh;
		// this is how insert, update and reload are chained on one id.
		getLoaderManager().restartLoader(0, null, this);
		}

	// создаем и запускаем задачу
	@Override
	public Loader<Void> onCreateLoader(int id, Bundle args) {
		
		// Runs the job chosen by TAG off the main thread and returns no data; results travel
		// through cashiersList and the database. forceLoad is called below because this loader has
		// no onStartLoading to begin the work.
		AsyncTaskLoader<Void> loader = new AsyncTaskLoader<Void>(getActivity()) {
			@Override
			public Void loadInBackground() {
				if (CashiersFragment.this.TAG.equals("CHECK") ) {
					// получаем список кассиров; на место cashiersList он встаёт только заполненным
					ArrayList<CashiersData> list = new ArrayList<CashiersData>();
					// курсор для перемещения по таблице
					// передаем ему всю таблицу целиком
					Cursor cursor = cashierConnector.getAllCashiers();
					// The loop runs getCount times from the first row. For an empty table the
					// count is 0, the loop is skipped and cashiersList becomes an empty list.
					int cashierCount = cursor.getCount();
					cursor.moveToFirst();
							
					for (int i = 0; i < cashierCount; i++) {
						CashiersData cashiersTmp = new CashiersData();
						cashiersTmp.Id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
						cashiersTmp.UID = cursor.getString(cursor.getColumnIndexOrThrow("cashier_uid"));
						cashiersTmp.Surname = cursor.getString(cursor.getColumnIndexOrThrow("cashier_surname"));
						cashiersTmp.Name = cursor.getString(cursor.getColumnIndexOrThrow("cashier_name"));
						cashiersTmp.Password = cursor.getString(cursor.getColumnIndexOrThrow("cashier_password"));
						// добавляем в список кассиров
						list.add(cashiersTmp);
						// убираем курсор на следующую позицию
						cursor.moveToNext();
						}
						
					cursor.close();
					// The finished list replaces the field in one assignment, so the list seen by
					// the UI is never half filled; onLoadFinished then binds it.
					cashiersList = list;
					}
				else if ( CashiersFragment.this.TAG.equals("ADD_CASHIER") ) {
					// Для новых кассиров UID по умолчанию "-"
					cashierConnector.insertCashier("-", 
							etSurname.getText().toString().trim(), 
							etName.getText().toString().trim(), 
							etPassword.getText().toString().trim());

					}
				else if ( CashiersFragment.this.TAG.equals("EDIT_CASHIER") ) {

					// получаем данные кассира
					Cursor cursor = cashierConnector.getOneCashier(cashierDataForChange.Id);
					// The row is read again by Id so its stored _id and cashier_uid are written
					// back unchanged. Surname, name and password come from the dialog fields, not
					// from cashierDataForChange.
					cursor.moveToFirst();
		
					// производим обновлние во таблице
					cashierConnector.updateCashier(
											cursor.getLong(cursor.getColumnIndexOrThrow("_id")),
											cursor.getString(cursor.getColumnIndexOrThrow("cashier_uid")), 
											etSurname.getText().toString().trim(), 
											etName.getText().toString().trim(), 
											etPassword.getText().toString().trim() );

					cursor.close();
					}
				// The task has no result; onLoadFinished decides what to do from TAG alone.
				return null;
			}
		};

		// обязательно запускаем загрузчик принудительно
		loader.forceLoad();
		return loader;
	}
	
	// задача завершена
	@Override
	public void onLoadFinished(Loader<Void> loader, Void data) {

		// A finished "CHECK" binds the freshly read list and clears TAG, so the two checks below
		// do not fire for it.
		if ( TAG.equals("CHECK") ) {
			// заполняем ListView
			adapter = new CashiersAdapter(getActivity(), cashiersList);
			listView.setAdapter(adapter);

			TAG = "";
			}
		
		// After an insert or update the list is read again: TAG switches to "CHECK" and a new task
		// starts, and its finish shows the changed rows.
		if ( TAG.equals("ADD_CASHIER") ) {
			TAG = "CHECK";
			restartLoading();
		}
		
		if ( TAG.equals("EDIT_CASHIER") ) {
			TAG = "CHECK";
			restartLoading();
			}
		
		progressBar.setVisibility(View.GONE);
		
		Log.d(TAG, "onLoadFinished(): done loading!");
	}
	
	/**
	 * Nothing from the loader is held here, so there is nothing to release.
	 */
	@Override
	public void onLoaderReset(Loader<Void> loader) {
	}

	// Диалог заведения кассира
	private void ShowAddCashierDialog() {
		
		// create a dialog
		dialogAdd = new Dialog ( getActivity(), R.style.cust_dialog);
		// The title bar must be removed before setContentView, because Dialog accepts window
		// features only before its content is set.
		dialogAdd.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialogAdd.setContentView (R.layout.add_cashier );
		// Touching outside the dialog dismisses it without saving.
		dialogAdd.setCanceledOnTouchOutside(true);

		// кнопка Cancel
		//==============
		ImageButton ibtnCancel = (ImageButton) dialogAdd.findViewById(R.id.ibCancel);
		ibtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogAdd.dismiss();	
			}
			});
		
		// кнопка Добавить
		//================
		btnAdd = (Button) dialogAdd.findViewById(R.id.btnShow);
		// The layout's btnShow button acts as Add here and as Save in the edit dialog.
		etSurname = (EditText) dialogAdd.findViewById(R.id.etSurname);		
		
		// черный цвет текста
		etSurname.setTextColor(Color.BLACK);
		
		etSurname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The keyboard request is posted so it runs after the focus change has been
				// handled; it is made on every focus change, whether focus is gained or lost.
				etSurname.post(new Runnable() {
			        @Override
			        public void run() {
			        	InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			        	imm.showSoftInput(etSurname, InputMethodManager.SHOW_IMPLICIT);
			        }
			    });
        }});
		// Surname and password are the two watched fields, which lets the watcher enable Add once
		// both have text; name is optional and not watched.
		etSurname.addTextChangedListener(textWatcher);

		etName = (EditText) dialogAdd.findViewById(R.id.etName);
		// черный цвет текста
		etName.setTextColor(Color.BLACK);

		etPassword = (EditText) dialogAdd.findViewById(R.id.etPassword);		
		
		etPassword.addTextChangedListener(textWatcher);
		
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// TAG is set before restartLoading so the new task inserts, and onLoadFinished
				// then reloads. The dialog is dismissed at once, but its fields stay referenced so
				// the task can still read them.
				TAG = "ADD_CASHIER";
				restartLoading();
				
				dialogAdd.dismiss();
				}
		});
				
		// show a dialog
		//==============
		WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
		// Copying the current window attributes keeps the style's other settings, and only the
		// size is changed: full screen width, with the height fitting the content.
		wlp.copyFrom(dialogAdd.getWindow().getAttributes());
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		
		dialogAdd.show();
		dialogAdd.getWindow().setAttributes(wlp);
	}
	
	// Диалог коррекции кассира
	private void ShowCashierDialog(final CashiersData cashierData) {
		
		// create a dialog
		dialogAdd = new Dialog ( getActivity(), R.style.cust_dialog);
		// Uses the same layout as the add dialog, prefilled with the tapped cashier's values and
		// relabelled Save; the row object is captured for its Id.
		dialogAdd.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		dialogAdd.setContentView (R.layout.add_cashier );
		dialogAdd.setCanceledOnTouchOutside(true);
		
		// кнопка Cancel
		//==============
		ImageButton ibtnCancel = (ImageButton) dialogAdd.findViewById(R.id.ibCancel);
		ibtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogAdd.dismiss();	
			}
		});
		
		// кнопка Сохранить
		//================
		btnAdd = (Button) dialogAdd.findViewById(R.id.btnShow);
		
		btnAdd.setText(getActivity().getString(R.string.save));
		// Enabled here because the fields are filled before the watcher is attached, so the
		// watcher has not run for the prefilled text; later edits can still disable it if surname
		// or password becomes blank.
		btnAdd.setEnabled(true);
		
		etSurname = (EditText) dialogAdd.findViewById(R.id.etSurname);
		etSurname.setText(cashierData.Surname);
		// черный цвет текста
		etSurname.setTextColor(Color.BLACK);
		
		etSurname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				etSurname.post(new Runnable() {
					@Override
					public void run() {
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(etSurname, InputMethodManager.SHOW_IMPLICIT);
					}
				});
			}});
		etSurname.addTextChangedListener(textWatcher);
		
		etName = (EditText) dialogAdd.findViewById(R.id.etName);
		etName.setText(cashierData.Name);
		// черный цвет текста
		etName.setTextColor(Color.BLACK);
		
		etPassword = (EditText) dialogAdd.findViewById(R.id.etPassword);
		etPassword.setText(cashierData.Password);
		
		etPassword.addTextChangedListener(textWatcher);
		
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cashierDataForChange is filled before restartLoading so the edit task knows
				// which row to update; its UID of "-" is not written, since the task takes the UID
				// from the stored row.
				TAG = "EDIT_CASHIER";
				
				cashierDataForChange = new CashiersData();
				
				cashierDataForChange.Id = cashierData.Id;
				cashierDataForChange.UID = "-";
				cashierDataForChange.Surname = etSurname.getText().toString().trim();
				cashierDataForChange.Name = etName.getText().toString().trim();
				cashierDataForChange.Password = etPassword.getText().toString().trim();
				
				restartLoading();
				
				dialogAdd.dismiss();
			}
		});
		
		// show a dialog
		//==============
		WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
		wlp.copyFrom(dialogAdd.getWindow().getAttributes());
		wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		
		dialogAdd.show();
		dialogAdd.getWindow().setAttributes(wlp);
	}

    /**
     * Orders by surname without regard to case by lowercasing both sides, so "ivanov" and "Ivanov"
     * compare equal and keep their relative order, because Collections.sort is stable.
     */
    public class CashierSurnameComparator implements Comparator<CashiersData> {
		@Override
		public int compare(CashiersData left, CashiersData right) {
			return left.Surname.toLowerCase()
	            .compareTo(right.Surname.toLowerCase());
			}
    }

    /**
     * Same rule as the surname comparator, applied to the first name.
     */
    public class CashierNameComparator implements Comparator<CashiersData> {
		@Override
		public int compare(CashiersData left, CashiersData right) {
			return left.Name.toLowerCase()
	            .compareTo(right.Name.toLowerCase());
			}
    }

    /**
     * Resets both headers to no arrow and a transparent background; every sort calls it before
     * highlighting the header or headers it used.
     */
    private void GoneAll() {

		sortSurnameImage.setVisibility(View.GONE);
		sortNameImage.setVisibility(View.GONE);
		rlSurname.setBackgroundColor(0x00000000);
		rlName.setBackgroundColor(0x00000000);
    	}
        
	/**
	 * Each ACTION_DOWN on a header sorts at once and toggles the direction. Returning true for
	 * every event keeps the touch stream on this view, so its ACTION_UP arrives and clears
	 * currentPressedHeaderId.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent ev) {
	    switch (v.getId()) {
	        case R.id.rlSurname:
	
	        	if ( listView != null ) {
	        		switch (ev.getActionMasked()) {

						case MotionEvent.ACTION_DOWN:
				    		// For surname, a false sort1lvlState sorts Z to A with the down arrow,
				    		// otherwise A to Z with the up arrow.
				    		if ( !sort1lvlState ) {
				    			Collections.sort(cashiersList, Collections.reverseOrder( new CashierSurnameComparator() ) );
					    		
					    		refreshListView();
					    		// значит теперь следующий обратится к сортировке ниже
					    		sort1lvlState = true;

					    		GoneAll();
					    		rlSurname.setBackgroundColor(0xffaeaeae);

					    		sortSurnameImage.setVisibility(View.VISIBLE);
					    		sortSurnameImage.setImageResource(R.drawable.sortdown);
				    		  	}
				    		else {
				    			Collections.sort(cashiersList, new CashierSurnameComparator());
					    		
					    		refreshListView();
					    		sort1lvlState = false;

					    		GoneAll();
					    		rlSurname.setBackgroundColor(0xffaeaeae);

					    		sortSurnameImage.setVisibility(View.VISIBLE);
					    		sortSurnameImage.setImageResource(R.drawable.sortup);
				    			}
				    		
				    		// If no header is held, this touch becomes the held one and the
				    		// handler stops. Otherwise the name header is already held, and a
				    		// two-field sort follows that replaces the single sort just made.
				    		if ( currentPressedHeaderId == -1) {
				    			currentPressedHeaderId = ID_SURNAME_HEADER;
				    			return true;
				    			}

				    		// вторая кнопка нажата, пока удерживается первая: сортировка по двум полям
				    		switch (currentPressedHeaderId) {
				    			case ID_NAME_HEADER:
				    				// ComparatorChain tries its comparators in the order they were
				    				// added, so the held header's field, name here, is the primary
				    				// key and surname breaks ties. Example: (Petrov, Anna) and
				    				// (Ivanov, Anna) tie on name, so the ascending order puts
				    				// Ivanov first.
				    				ComparatorChain comparatorChain = new ComparatorChain();
				    				comparatorChain.addComparator(new CashierNameComparator());
				    				comparatorChain.addComparator(new CashierSurnameComparator());
				    				// sort2lvlState alternates the two-field direction, starting
				    				// with the reversed order; arrows are hidden and both headers
				    				// are highlighted to mark the combined sort.
				    				if (!sort2lvlState) {
				    					Collections.sort(cashiersList, Collections.reverseOrder( comparatorChain ));
							    		
						    			refreshListView();
						    			sort2lvlState = true;

					    				GoneAll();
					    				rlName.setBackgroundColor(0xffaeaeae);
					    				rlSurname.setBackgroundColor(0xffaeaeae);
					    				}
				    				else {
				    					Collections.sort(cashiersList, comparatorChain);
							    		
						    			refreshListView();
						    			sort2lvlState = false;

					    				GoneAll();
					    				rlName.setBackgroundColor(0xffaeaeae);
					    				rlSurname.setBackgroundColor(0xffaeaeae);
				    					}
						    		break;
				    			}
						    break;
		
						// Releasing either header clears the held state, even while the other
						// header is still down.
						case MotionEvent.ACTION_UP:
				    		// сброс текущей нажатой кнопки
				    		currentPressedHeaderId = -1;
						    break;
		        		}
	        	} // listView != null
	        	
	            break;

	        case R.id.rlName:
	        	
	        	if ( listView != null ) {
	        		
	        		switch (ev.getActionMasked()) {

						case MotionEvent.ACTION_DOWN:
				    		// For name, a false sort1lvlState sorts A to Z under the down arrow,
				    		// otherwise Z to A under the up arrow.
				    		if ( !sort1lvlState ) {
				    			Collections.sort(cashiersList, new CashierNameComparator());
					    		
					    		refreshListView();
					    		// значит теперь следующий обратится к сортировке ниже
					    		sort1lvlState = true;

					    		GoneAll();
					    		rlName.setBackgroundColor(0xffaeaeae);

					    		sortNameImage.setVisibility(View.VISIBLE);
					    		sortNameImage.setImageResource(R.drawable.sortdown);
				    		  	}
				    		else {
				    			Collections.sort(cashiersList, Collections.reverseOrder( new CashierNameComparator() ) );
					    		
					    		refreshListView();
					    		sort1lvlState = false;
	
					    		GoneAll();
					    		rlName.setBackgroundColor(0xffaeaeae);
	
					    		sortNameImage.setVisibility(View.VISIBLE);
					    		sortNameImage.setImageResource(R.drawable.sortup);
				    			}
				    		
				    		if ( currentPressedHeaderId == -1) {
				    			currentPressedHeaderId = ID_NAME_HEADER;
				    			return true;
				    			}
				    		
				    		// вторая кнопка нажата, пока удерживается первая: сортировка по двум полям
				    		switch (currentPressedHeaderId) {
				    			case ID_SURNAME_HEADER:
				    				// Mirror of the surname case: surname was held, so it is the
				    				// primary key and name breaks ties.
				    				ComparatorChain comparatorChain = new ComparatorChain();
				    				comparatorChain.addComparator(new CashierSurnameComparator());
				    				comparatorChain.addComparator(new CashierNameComparator());
				    				if (!sort2lvlState) {
				    					Collections.sort(cashiersList, Collections.reverseOrder( comparatorChain ));
							    		
						    			refreshListView();
						    			sort2lvlState = true;
						    			
					    				GoneAll();
					    				rlSurname.setBackgroundColor(0xffaeaeae);
					    				rlName.setBackgroundColor(0xffaeaeae);
					    				}
				    				else {
				    					Collections.sort(cashiersList, comparatorChain);
							    		
						    			refreshListView();
						    			sort2lvlState = false;
						    			
					    				GoneAll();
					    				rlSurname.setBackgroundColor(0xffaeaeae);
					    				rlName.setBackgroundColor(0xffaeaeae);
				    					}
						    		break;
				    			}
						    break;
		
						case MotionEvent.ACTION_UP:
				    		// сброс текущей нажатой кнопки
				    		currentPressedHeaderId = -1;
						    break;
		        		}
	        	}
	            break;
	        default:
	            break;
	    }

	    return true;
	}
    
    // Обновляем список
    private void refreshListView() {

		// A new adapter over the same list is set after each sort so the list view redraws in the
		// new order.
		adapter = new CashiersAdapter(getActivity(), cashiersList);
		listView.setAdapter(adapter);
    	}
}
