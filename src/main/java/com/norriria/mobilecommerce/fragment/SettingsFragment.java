/*
 * Backs a settings screen: it fills the host activity's views from shared preferences and saves
 * each edit or checkbox change straight back, so there is no separate save step. Initialize looks
 * every view up through getActivity() and wires all listeners; it runs from onActivityCreated and
 * runs again after a database file is picked, because picking swaps the activity's content view.
 * Bluetooth printer and scanner selection uses startActivityForResult with request codes 1, 2 and
 * 3, and onActivityResult stores the chosen address. isPrinter carries which device was being
 * chosen across the enable-Bluetooth round trip. The PIN dialog's three fields share one
 * TextWatcher that calls ValidateData.
 */
package com.norriria.mobilecommerce.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.mobilecommerce.BT.BThelper;
import com.norriria.mobilecommerce.DeviceListActivity;
import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.db.DBHelper;
import com.norriria.mobilecommerce.helper.SDCardManager;
import com.norriria.mobilecommerce.helper.SearchDialog;

import java.io.File;
import java.util.LinkedList;

public class SettingsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Void>  {
	
	/**
	 * Absolute path of the .sqlite file last tapped in the browse list; it is passed to testDB and
	 * saved as base_path when accepted.
	 */
	String fileName;
	/**
	 * Filled by visitAllFiles and then drained by the browse click, so it is empty again after
	 * each browse.
	 */
	private LinkedList<String> fileList = new LinkedList<String>();

	ImageButton ibBTpriner = null;
	TextView tvAdressPrinter = null;
	ImageButton ibBTscan = null;
	TextView tvAdressScan = null;
	
	SearchDialog sd = null;
	/** Button of the PIN dialog */
	Button btnAdd = null;
	EditText etCode = null;
	EditText etCodeNew = null;
	EditText etCodeCor = null;
	EditText etWeb = null;
	EditText etLogin = null;
	EditText etPass = null;
	EditText etPrint = null;
	EditText etPrintFooter = null;

	/**
	 * Set by the printer or scanner button just before asking to enable Bluetooth; request code 2
	 * in onActivityResult reads it to decide whether to continue with request 1 or 3.
	 */
	boolean isPrinter = true;

	CheckBox cbMinusSell = null;
	CheckBox cbSyncRemains = null;

	/**
	 * Shared by the three PIN fields, so a change in any of them re-checks whether the confirm
	 * button may be enabled.
	 */
	private TextWatcher tw = new TextWatcher() {

        public void afterTextChanged(Editable s) {
        	ValidateData();
        }
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        public void onTextChanged(CharSequence s, int start, int before,int count) {}
    };
    
	/**
	 * Must run while the activity shows the settings layout, since every lookup goes through
	 * getActivity().findViewById; a missing view would throw on the first setText or listener
	 * call.
	 */
	private void Initialize(){
		
		// Same "MCver" file that the field and checkbox listeners below write to, opened through
		// DBHelper.ctx.
		SharedPreferences pref = DBHelper.ctx.getSharedPreferences("MCver", 0);

		etWeb = (EditText) getActivity().findViewById(R.id.etWeb);
		etLogin = (EditText) getActivity().findViewById(R.id.etLogin);
		etPass = (EditText) getActivity().findViewById(R.id.etPass);
		etPrint = (EditText) getActivity().findViewById(R.id.etPrint);
		etPrintFooter = (EditText) getActivity().findViewById(R.id.etPrintFooter);

		// Defaults apply only when a key was never saved; the receipt header and footer get sample
		// text so a receipt never starts blank.
		etWeb.setText(pref.getString("wsWeb", ""));
		etLogin.setText(pref.getString("wsLogin", ""));
		etPass.setText(pref.getString("wsPass", ""));
		etPrint.setText(pref.getString("wsPrint", "MAGAZIN\n0000000000\nГород, ул. Примерная 1"));
		etPrintFooter.setText(pref.getString("wsPrintFooter", "Спасибо за покупку! :)\n\nНЕ ФИСКАЛЬНЫЙ ЧЕК"));
		
		// Each of these five watchers saves only non-empty text, so clearing a field keeps the
		// last stored value and the stored key never becomes empty through this screen.
		etWeb.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				if(etWeb.getText().toString().length() > 0){
					SharedPreferences pref = DBHelper.ctx.getSharedPreferences("MCver", 0);
					SharedPreferences.Editor editor = pref.edit();
					editor.putString("wsWeb", etWeb.getText().toString());
					editor.commit();
				}
			}
		});
		
		etLogin.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				if(etLogin.getText().toString().length() > 0){
					SharedPreferences pref = DBHelper.ctx.getSharedPreferences("MCver", 0);
					SharedPreferences.Editor editor = pref.edit();
					editor.putString("wsLogin", etLogin.getText().toString());
					editor.commit();
				}
			}
		});

		etPass.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				if(etPass.getText().toString().length() > 0){
					SharedPreferences pref = DBHelper.ctx.getSharedPreferences("MCver", 0);
					SharedPreferences.Editor editor = pref.edit();
					editor.putString("wsPass", etPass.getText().toString());
					editor.commit();
				}
			}
		});

		etPrint.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				if(etPrint.getText().toString().length() > 0){
					SharedPreferences pref = DBHelper.ctx.getSharedPreferences("MCver", 0);
					SharedPreferences.Editor editor = pref.edit();
					editor.putString("wsPrint", etPrint.getText().toString());
					editor.commit();
				}
			}
		});

		etPrintFooter.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				if(etPrintFooter.getText().toString().length() > 0){
					SharedPreferences pref = DBHelper.ctx.getSharedPreferences("MCver", 0);
					SharedPreferences.Editor editor = pref.edit();
					editor.putString("wsPrintFooter", etPrintFooter.getText().toString());
					editor.commit();
				}
			}
		});

        TextView tvPath = (TextView) getActivity().findViewById(R.id.tvSave);
        // Shortens the app's cache directory prefix for display, e.g.
        // "/data/data/com.norriria.mobilecommerce/cache/x.sqlite" is shown as ".../x.sqlite"; an
        // external path is shown in full.
        tvPath.setText(pref.getString("base_path", "").replace("/data/data/com.norriria.mobilecommerce/cache", "..."));
        
        ImageButton ibtnBack = (ImageButton) getActivity().findViewById(R.id.ibBack2);
        ibtnBack.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
 				getActivity().finish();
        	}
        });
        
        ImageButton ibtnBack1 = (ImageButton) getActivity().findViewById(R.id.ibBack1);
        ibtnBack1.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
 				getActivity().finish();
        	}
        });

        tvAdressPrinter = (TextView) getActivity().findViewById(R.id.tvBTprinter);
		
		// Device addresses live in a separate preferences file, "FileName", not in "MCver".
		SharedPreferences sharedPref = getActivity().getSharedPreferences("FileName", Context.MODE_PRIVATE);
		String add = sharedPref.getString("BTAdress", "");
		// With nothing saved, the layout's own text stays in place.
		if(!add.equals("")) tvAdressPrinter.setText(add);
		
        ibBTpriner = (ImageButton) getActivity().findViewById(R.id.ibBTprinter);
        ibBTpriner.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
                // Turn on bluetooth if not enabled...
                if (!BThelper.mBluetoothAdapter.isEnabled()) {
                	isPrinter = true;
                	Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                	startActivityForResult(enableIntent, 2);
                } else {
                	// The adapter is re-read before the device list opens; a null adapter only
                	// shows a toast, and the list activity is started anyway with request code 1.
                	BThelper.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                	if (BThelper.mBluetoothAdapter == null) {
            		    Toast.makeText(getActivity(), "Bluetooth is not available", Toast.LENGTH_LONG).show();
            		}

              	Intent serverIntent = new Intent(getActivity(), DeviceListActivity.class);
            	startActivityForResult(serverIntent, 1);
                }
         	}
        });

        tvAdressScan = (TextView) getActivity().findViewById(R.id.tvBTscan);
		
		add = sharedPref.getString("BTAdressS", "");
		if(!add.equals("")) tvAdressScan.setText(add);
        
        ibBTscan = (ImageButton) getActivity().findViewById(R.id.ibBTscan);
        ibBTscan.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
                // Turn on bluetooth if not enabled...
                if (!BThelper.mBluetoothAdapter.isEnabled()) {
                	// false marks that the pending enable request belongs to the scanner, so code
                	// 2 continues with request 3.
                	isPrinter = false;
                	Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                	startActivityForResult(enableIntent, 2);
                } else {
                	BThelper.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                	if (BThelper.mBluetoothAdapter == null) {
            		    Toast.makeText(getActivity(), "Bluetooth is not available", Toast.LENGTH_LONG).show();
            		}
              	Intent serverIntent = new Intent(getActivity(), DeviceListActivity.class);
            	// Request code 3 is what tells onActivityResult to store the result as the scanner
            	// address instead of the printer's.
            	startActivityForResult(serverIntent, 3);
                }
        	}
        });
        
        ImageButton ibPIN = (ImageButton) getActivity().findViewById(R.id.ibPIN);
        ibPIN.setOnClickListener(new OnClickListener() {
        	@Override
			public void onClick(View v) {
				
        		// A new dialog is built on every click and the etCode, etCodeNew, etCodeCor and
        		// btnAdd fields are reassigned to its views, so ValidateData always reads the
        		// latest dialog.
        		final Dialog dialog = new Dialog(getActivity(), R.style.cust_dialog);
		        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		        dialog.setContentView(R.layout.new_pin);
		        dialog.setCanceledOnTouchOutside(true);

		        ImageButton ibtnCancel = (ImageButton) dialog.findViewById(R.id.ibCancel);
		        ibtnCancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
		        btnAdd = (Button) dialog.findViewById(R.id.btnShow);
		        etCode = (EditText) dialog.findViewById(R.id.etCode);
		        etCode.setOnFocusChangeListener(new OnFocusChangeListener() {
		        	@Override
		        	public void onFocusChange(View v, boolean hasFocus) {
		                // Posting defers showing the keyboard until the focus change has been
		                // handled; it runs on both gaining and losing focus.
		                etCode.post(new Runnable() {
		                  @Override
		                  public void run() {
		                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		                    imm.showSoftInput(etCode, InputMethodManager.SHOW_IMPLICIT);
		                  }
		                });
		              }
		         });
		        
		        
				etCodeNew = (EditText) dialog.findViewById(R.id.etCodeNew);
				etCodeCor = (EditText) dialog.findViewById(R.id.etCodeCorrect);		        
				//Listener
		        etCode.addTextChangedListener(tw);
		        etCodeNew.addTextChangedListener(tw);
		        etCodeCor.addTextChangedListener(tw);
				
		        btnAdd.setOnClickListener(new View.OnClickListener() {
		        	@Override
		        	public void onClick(View v) {

		        		SharedPreferences pref = getActivity().getSharedPreferences("MCver", 0);
		        		// The entered current PIN is compared with the stored one, which is "0000"
		        		// when none was saved; only on a match is the new PIN written and the
		        		// dialog closed, otherwise it stays open with an error toast.
		        		if(pref.getString("PIN", "0000").equals(etCode.getText().toString())){
		        			SharedPreferences.Editor editor = pref.edit();
		        			editor.putString("PIN", etCodeNew.getText().toString());
		        			editor.commit();
		        		   	Toast.makeText(getActivity(), getString(R.string.pin_code_changed), Toast.LENGTH_SHORT).show();
		        			dialog.dismiss();
		        		}
		        		else {
			        		Toast.makeText(getActivity(), getString(R.string.invalid_pin_code), Toast.LENGTH_SHORT).show();		        		
		        		}
		        	}
		        });

		        // initial state of the button
		        ValidateData();
        		// The window attributes are copied and re-applied after show(), widening the
        		// dialog to full width while keeping its height to its content.
        		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		        lp.copyFrom(dialog.getWindow().getAttributes());
		        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		        dialog.show();
		        dialog.getWindow().setAttributes(lp);
			}
		});

        ImageButton ibBrowsePath = (ImageButton) getActivity().findViewById(R.id.ibBrowsePath);
        ibBrowsePath.setOnClickListener(new OnClickListener() {
        	@Override
			public void onClick(View v) {
        		
        	   	// The whole external storage tree is walked synchronously inside this click
        	   	// handler, so the time taken grows with the number of files.
        	   	File file = Environment.getExternalStorageDirectory();
        	   	visitAllFiles(file);

        	   	// Draining with remove() keeps the visit order and leaves fileList empty for the
        	   	// next browse.
        	   	String[] al = new String[fileList.size()];
        	   	int i = 0;
        	   	while (fileList.size() > 0)
        	   	    al[i++] = fileList.remove();
        	   	
        	   	ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
        	   	        android.R.layout.simple_list_item_1, al);
        	   	ListView lv = new ListView(getActivity());
        	   	lv.setBackgroundColor(Color.LTGRAY);
        	   	lv.setAdapter(adapter);
        	   	TextView rv = new TextView(getActivity());
        	   	TextView sv = new TextView(getActivity());
        	   	
        	   	// With no match only the "not found" text is shown above an empty list, and there
        	   	// is no way back except the system back navigation.
        	   	if(al.length > 0) {
	        	   	rv.setText(getString(R.string.select_database));
	        	   	rv.setPadding(0, 0, 0, 50);	
        	   	}
        	   	else
        	   		rv.setText(getString(R.string.another_db_not_found));

        	   	LinearLayout mll = new LinearLayout(getActivity());
        	   	mll.setOrientation(LinearLayout.VERTICAL);
        	   	mll.setGravity(Gravity.CENTER_HORIZONTAL);
        	   	mll.addView(rv);
        	   	mll.addView(sv);
        	   	mll.addView(lv);
				
        	   	// Replaces the activity's whole content view, so the settings views are gone until
        	   	// an item is tapped and the layout is restored.
        	   	getActivity().setContentView(mll);
        	   	
        	   	lv.setOnItemClickListener(new OnItemClickListener() {
        	   		@Override
        	   	    public void onItemClick(AdapterView<?> parent, View view,
        	   		        int position, long id) {
        	   			// Rows come from simple_list_item_1, so each row view is a TextView whose
        	   			// text is the file's absolute path.
        	   			CharSequence selectionCS = ((TextView) view).getText();
        	   			String selection = selectionCS.toString();

        				fileName = selection;
        	   			// The layout is restored before Initialize because Initialize finds its
        	   			// views on the activity; it runs before testDB, so the path label still
        	   			// shows the old base_path.
        	   			getActivity().setContentView(R.layout.activity_settings);
        	   			Initialize();

        	   			// Only a file accepted by testDB is stored, marked with int_ext true, and
        	   			// the preferences are committed before CloseDB and SetDB run.
        	   			if(DBHelper.Instance().testDB(fileName)){
        	   				SharedPreferences pref = DBHelper.ctx.getSharedPreferences("MCver", 0);
        	   				SharedPreferences.Editor editor = pref.edit();
        	   				editor.putBoolean("int_ext", true);
        	   				editor.putString("base_path", fileName);
        	   				editor.commit();
            				DBHelper.Instance().CloseDB();
            				DBHelper.Instance().SetDB();
        	   			}
        	   			else {
        					Toast toast = Toast.makeText(getActivity(),	getString(R.string.database_dont_fit), Toast.LENGTH_LONG);
        					toast.setGravity(Gravity.BOTTOM, 25, 100);
        					toast.show();
        	   			}
        	   	    }
        	   	});
			}
		});
        
        cbMinusSell = (CheckBox) getActivity().findViewById(R.id.cbMinusSell);
        // The listener is set before setChecked; setChecked fires it only when the state actually
        // changes, and then it just writes the loaded value back.
        cbMinusSell.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences pref = DBHelper.ctx.getSharedPreferences("MCver", 0);
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean("sellMinus", isChecked);
				editor.commit();
			}
		});
        // With no stored value, selling into minus starts enabled.
        cbMinusSell.setChecked(pref.getBoolean("sellMinus", true));
        
        cbSyncRemains = (CheckBox) getActivity().findViewById(R.id.cbSyncRemains);
        cbSyncRemains.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences pref = DBHelper.ctx.getSharedPreferences("MCver", 0);
				SharedPreferences.Editor editor = pref.edit();
				editor.putBoolean("sync_remains", isChecked);
				editor.commit();
			}
		});
        // With no stored value, remains syncing starts enabled.
        cbSyncRemains.setChecked(pref.getBoolean("sync_remains", true));

        ImageButton bChangeDictionaryPath = (ImageButton) getActivity().findViewById(R.id.ibSave);
		// Without the storage that SDCardManager.IsExists checks, the path button is disabled and
		// gets no listener, so ShowPathDialog cannot be reached.
		if (!SDCardManager.IsExists()){
			bChangeDictionaryPath.setEnabled(false);
			bChangeDictionaryPath.setClickable(false);
		}
		else {
			bChangeDictionaryPath.setEnabled(true);
			bChangeDictionaryPath.setClickable(true);
			bChangeDictionaryPath.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ShowPathDialog();
				}
			});
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The fragment instance is kept across configuration changes, so fields such as isPrinter
		// keep their values there.
		setRetainInstance(true);
		Initialize();
	}

	/**
	 * Depth-first walk: folders are descended only when readable, and any file whose absolute path
	 * ends in ".sqlite" is appended, e.g. "/sdcard/a/b.sqlite" is added but "/sdcard/a/b.SQLITE"
	 * is not because the match is case-sensitive.
	 */
	void visitAllFiles(File dir) {
		if (dir.isDirectory()) {
			
		    String[] children = dir.list();
		    if(dir.canRead()){
		        for (int i = 0; i < children.length; i++) {
		            visitAllFiles(new File(dir, children[i]));
		        }
		      }
		      
		} else {
			String ap = dir.getAbsolutePath();
			if(ap.endsWith(".sqlite"))
				fileList.add(ap); 
		}
	}

    @Override
	public android.support.v4.content.Loader<Void> onCreateLoader(int id, Bundle args) {
		return null;
	}

	@Override
	public void onLoadFinished(android.support.v4.content.Loader<Void> loader, Void data) {
		
	}

	@Override
	public void onLoaderReset(android.support.v4.content.Loader<Void> loader) {
	}
    
    /**
     * Does nothing when DBHelper.paths is null; otherwise it offers the entries of DBHelper.paths
     * as storage places.
     */
    private void ShowPathDialog(){
		if (DBHelper.paths != null) {
			sd = new SearchDialog(getActivity(), DBHelper.paths.ToArray(), getString(R.string.directories_place), new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					
					SharedPreferences pref = DBHelper.ctx.getSharedPreferences("MCver", 0);
					Boolean oldPath = pref.getBoolean("int_ext", false);
					String oldPathStr = pref.getString("base_path", "");
					// The tapped label is looked up in DBHelper.paths and its Value is parsed with
					// Boolean.valueOf, so only "true" in any letter case picks the SD folder and
					// any other value picks the cache folder.
					Boolean newPath = Boolean.valueOf(DBHelper.paths.Get(parent.getItemAtPosition(position).toString()).Value);
					String s;
					if(newPath) s = SDCardManager.GetSDFolder();
					else s = SDCardManager.GetCacheFolder(DBHelper.ctx);
					
					// Both Booleans come from autoboxing or Boolean.valueOf, which give the shared
					// TRUE and FALSE instances, so != here compares their values; picking the
					// current place changes nothing.
					if(oldPath != newPath){
						SharedPreferences.Editor editor = pref.edit();
						editor.putBoolean("int_ext", newPath);
						// base_path always becomes the chosen folder plus "/" plus DB_NAME, while
						// ReplaceDictionaries receives the old full path and the bare new folder.
						editor.putString("base_path", s + "/" + DBHelper.DB_NAME);
						editor.commit();

						DBHelper.ReplaceDictionaries(oldPathStr, s);
						
						TextView tvPath = (TextView) getActivity().findViewById(R.id.tvSave);
				        tvPath.setText((s + "/" + DBHelper.DB_NAME).replace("/data/data/com.norriria.mobilecommerce/cache", "..."));
					}
					// The dialog is closed and released on every pick, including a pick of the
					// current place.
					sd.dismiss();
					sd = null;
				}
			});
			
			// Cancelling only dismisses; sd keeps its reference until the next ShowPathDialog
			// replaces it.
			sd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					sd.dismiss();
				}
			});
			
			sd.show();
		}
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1 is a printer pick, 2 is the answer to the enable-Bluetooth request and 3 is a scanner
        // pick.
        switch (requestCode) {
	        case 1:
	            if (resultCode == Activity.RESULT_OK) {
	                // Remember the selected printer MAC address
	            	BThelper. addressPrinter = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
	        		SharedPreferences sharedPref = getActivity().getSharedPreferences("FileName", Context.MODE_PRIVATE);
	        		SharedPreferences.Editor prefEditor = sharedPref.edit();
	        		prefEditor.putString("BTAdress", data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
	        		prefEditor.commit();
	        		tvAdressPrinter.setText(data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
	        		BThelper. mBluetoothAdapter.cancelDiscovery();
	        		Log.d("Cash","...Connecting to Remote...");
	        		Log.d("Cash","...Creating Socket...");
	            }
	            break;
	        	case 2:
	            // When the request to enable Bluetooth returns
	            if (resultCode == Activity.RESULT_OK) {
	            		// isPrinter, set by whichever button started the enable request, decides
	            		// whether the device list now opens for the printer (1) or for the scanner
	            		// (3).
	            		if(isPrinter){
		                	BThelper.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		                	if (BThelper.mBluetoothAdapter == null) {
		            		    Toast.makeText(getActivity(), "Bluetooth is not available", Toast.LENGTH_LONG).show();
		            		}
		                		
		                  	Intent serverIntent = new Intent(getActivity(), DeviceListActivity.class);
		                	startActivityForResult(serverIntent, 1);
	            		}
	            		else{
		            		// Bluetooth is now enabled, so pick the scanner
		                	BThelper.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		                	if (BThelper.mBluetoothAdapter == null) {
		            		    Toast.makeText(getActivity(), "Bluetooth is not available", Toast.LENGTH_LONG).show();
		            		}
		                  	Intent serverIntent = new Intent(getActivity(), DeviceListActivity.class);
		                	startActivityForResult(serverIntent, 3);
	            		}
	            	
	            	
	            } else {
	                // User did not enable Bluetooth or an error occured
	                Toast.makeText(getActivity(), getString(R.string.bluetooth_dont_connected), Toast.LENGTH_SHORT).show();
	            }
	            break;
	            
	        case 3:
	            if (resultCode == Activity.RESULT_OK) {
	                // Remember the selected scanner MAC address
	            	BThelper. addressScan = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
	        		SharedPreferences sharedPref = getActivity().getSharedPreferences("FileName", Context.MODE_PRIVATE);
	        		SharedPreferences.Editor prefEditor = sharedPref.edit();
	        		prefEditor.putString("BTAdressS", data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
	        		prefEditor.commit();
	        		tvAdressScan.setText(data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
	        		BThelper. mBluetoothAdapter.cancelDiscovery();
	        		Log.d("Cash","...Connecting to Remote...");
	        		Log.d("Cash","...Creating Socket...");
	            }
	            break;
        	}
        
    }

    @Override
    public void onStart() {
        super.onStart();
    }
        
    /**
     * Enables the button only when all three fields are non-empty and the new PIN equals its
     * confirmation, e.g. "1234"/"1234" enables and "1234"/"123" disables; the current PIN is
     * checked only when the button is clicked.
     */
    private void ValidateData(){
    	if(etCode.getText().toString().length() > 0 && etCodeNew.getText().toString().length() > 0 && 
    			etCodeCor.getText().toString().length() > 0 && etCodeNew.getText().toString().equals(etCodeCor.getText().toString()))
    		btnAdd.setEnabled(true);
    	else 
    		btnAdd.setEnabled(false);
    	
    }
}
