/*
 * Shows the saved contragents in a list, adds new ones through a dialog, and lets the user view,
 * delete or mark one as main. All database work runs on one AsyncTaskLoader with id 0. The TAG
 * field picks what that loader does: "CHECK" rebuilds the list from the contragent table, and
 * "ADD_CONTRA" inserts a row, after which onLoadFinished starts a "CHECK" load to show it.
 * Touching the Name or ERDPOY header sorts contragentList in place and rebuilds the adapter.
 * Pressing one header while the other is still held sorts by both columns. When the host intent
 * carries request_contra, tapping a row returns its id to the caller instead of opening the
 * details dialog.
 */
package com.norriria.mobilecommerce.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.adapters.ContragentAdapter;
import com.norriria.mobilecommerce.data.ContragentData;
import com.norriria.mobilecommerce.db.DatabaseConnectorContra;
import com.norriria.mobilecommerce.helper.ActionItem;
import com.norriria.mobilecommerce.helper.GetNames;
import com.norriria.mobilecommerce.helper.QuickActionDropMenu;
import com.norriria.mobilecommerce.helper.SearchDialog;
import com.norriria.mobilecommerce.helper.TopRightMenuHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.commons.collections.comparators.ComparatorChain;

/**
 * The fragment receives the results of its own loader and handles touches on the two sort headers.
 * It keeps state in fields that the dialogs, the loader and the touch handler all read and
 * overwrite.
 */
public class ContraFragment extends Fragment implements LoaderManager.LoaderCallbacks<Void>, OnTouchListener {

    /**
     * Values for currentPressedHeaderId that record which header is being held, so a press on the
     * other header can tell that a two-column sort was requested.
     */
    private static final int ID_NAME_HEADER = 1;
    private static final int ID_EDRPOY_HEADER = 2;
    /**
     * Rows currently shown. A "CHECK" load replaces this reference, and the sort handlers reorder
     * it in place. Row positions from the ListView index straight into it, because every adapter
     * is built from this same list.
     */
    ArrayList<ContragentData> contragentList = null;
    ListView lv = null;
    ContragentAdapter sa = null;
    ImageButton icon = null;
    ImageButton ibtnAddContragent = null;
    Button btnAdd = null;
    EditText etEDRPOY = null;
    EditText etName = null;
    EditText etERDPOY = null;
    EditText etNameLong = null;
    TextView tvLico = null;
    SearchDialog sd = null;
    ImageView sortNameImage = null;
    ImageView sortEDRPOYImage = null;
    RelativeLayout rlName = null;
    RelativeLayout rlEDRPOY = null;
    /**
     * Serves both as the log tag and as the loader mode. It starts as "Test", then takes "CHECK",
     * "ADD_CONTRA" or "" (after a CHECK result is bound). It must be set before restartLoading,
     * because loadInBackground reads it when it runs.
     */
    private String TAG = "Test";
    /**
     * Holds -1 while no header is held, otherwise ID_NAME_HEADER or ID_EDRPOY_HEADER, until that
     * header's ACTION_UP arrives.
     */
    private int currentPressedHeaderId = -1;
    /**
     * One toggle shared by both headers, so the sort direction alternates across headers. For
     * example, a Name tap followed by an ERDPOY tap gives Name descending and then ERDPOY
     * descending, not ascending.
     */
    private boolean sort1lvlState = false;
    /**
     * Direction toggle for the two-column chained sort. It flips on each chained sort, whichever
     * header started it.
     */
    private boolean sort2lvlState = false;
    ProgressBar pbL = null;
    /**
     * When true, the list works as a picker: a row tap returns its id with RESULT_OK and closes
     * the activity.
     */
    boolean request_contra = false;
    Dialog dialogAdd = null;
    /**
     * Works with setRetainInstance so the first "CHECK" load starts only once for the retained
     * instance, not on each new activity.
     */
    boolean mFirstRun = true;
    /**
     * True while the add dialog holds input that passes the name and code rule. onBackPressed
     * reads it to decide whether to ask about saving.
     */
    boolean isEdit = false;

    @Override
    public void onResume() {
        super.onResume();
        // If the list is empty, the existing adapter stays as it is. Otherwise a fresh adapter is
        // built over the current list.
        if (!contragentList.isEmpty()) {
            sa = new ContragentAdapter(getActivity(), contragentList);
            lv.setAdapter(sa);
        }
    }

    /**
     * Returns false to consume the back press while the add dialog holds valid unsaved input, and
     * asks instead. "Yes" saves through the same duplicate check and ADD_CONTRA load as the Add
     * button. "No" discards the input and closes the dialog.
     */
    public boolean onBackPressed() {
        boolean result = true;
        if (isEdit) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle(getString(R.string.contra_fragment_save_changes));
            alertDialog.setIcon(R.drawable.delete);
            alertDialog.setPositiveButton(getString(R.string.yes), new
                    DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Checks the raw, untrimmed code text, the same value the Add button
                            // checks and the insert stores. On a duplicate, the dialog stays open
                            // and nothing is saved.
                            if (new DatabaseConnectorContra().isContragentExists(etERDPOY.getText().toString())) {
                                Toast.makeText(getActivity(), getString(R.string.contra_fragment_contractor_with_this_EDRPOY_already_exists),
                                        Toast.LENGTH_LONG).show();
                                return;
                            }
                            // Setting the mode before restarting makes the background task insert
                            // the dialog's values. onLoadFinished then clears isEdit and reloads
                            // the list.
                            TAG = "ADD_CONTRA";
                            restartLoading();
                            dialogAdd.dismiss();
                        }
                    });
            alertDialog.setNegativeButton(getString(R.string.no), new
                    DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            isEdit = false;
                            dialogAdd.dismiss();
                        }
                    });
            AlertDialog ad = alertDialog.create();
            ad.show();
            // Returning false tells the caller the back press was handled here, so the screen
            // stays open while the question is shown.
            result = false;
        }
        return result;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps field values, including contragentList and mFirstRun, across activity re-creation.
        // That is why the first load is guarded by mFirstRun and not run on every call.
        setRetainInstance(true);

        request_contra = getActivity().getIntent().getBooleanExtra("request_contra", false);
        sortNameImage = (ImageView) getActivity().findViewById(R.id.sortNameImage);
        sortEDRPOYImage = (ImageView) getActivity().findViewById(R.id.sortEDRPOYImage);
        rlName = (RelativeLayout) getActivity().findViewById(R.id.rlName);
        rlEDRPOY = (RelativeLayout) getActivity().findViewById(R.id.rlEDRPOY);
        // Both headers report raw touch events to onTouch. ACTION_DOWN and ACTION_UP are used to
        // detect one header being held while the other is pressed.
        rlName.setOnTouchListener(this);
        rlEDRPOY.setOnTouchListener(this);
        lv = (ListView) getActivity().findViewById(R.id.listContragents);
        lv.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (request_contra) {
                    Intent intent = new Intent();
                    // The id is sent as a String extra under "contra_id". Position indexes
                    // contragentList directly, which holds because the adapter is always built
                    // from that list.
                    intent.putExtra("contra_id", String.valueOf(contragentList.get(position).Id));
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                } else {
                    ShowContraDialog(contragentList.get(position));
                }
            }
        });
        lv.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0,
                     View arg1, final int itemPick, long arg3) {

            // The item index chosen in the dialog follows this order: 0 makes the row the default,
            // 1 deletes it.
            CharSequence[] items = {getString(R.string.set_default), getString(R.string.delete)};

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.make_your_choise));
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    if (item == 0) {
                        DatabaseConnectorContra dct = new DatabaseConnectorContra();
                        // Clears the flag on every row the in-memory list shows as main, then sets
                        // it on the picked row. Values are the strings "true" and "false",
                        // matching how the loader parses contra_main.
                        for (int i = 0; i < contragentList.size();i++) {
                            if (contragentList.get(i).Main) {
                                dct.updateContraMain(contragentList.get(i).Id, "false");
                            }
                        }
                        dct.updateContraMain(contragentList.get(itemPick).Id, "true");

                        // Reloads from the database so the Main flags shown match the updates just
                        // written.
                        TAG = "CHECK";
                        restartLoading();
                    } else if (item == 1) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                        alertDialog.setTitle("Подтверждение удаления");
                        alertDialog.setMessage(getString(R.string.are_you_sure_you_want_to_delete));
                        alertDialog.setIcon(R.drawable.delete);
                        alertDialog.setPositiveButton(getString(R.string.yes), new

                                DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    DatabaseConnectorContra dct = new DatabaseConnectorContra();
                                    // itemPick is the position captured at the long press, read
                                    // against contragentList when "Yes" is tapped.
                                    dct.deleteContragent(contragentList.get(itemPick).Id);
                                    TAG = "CHECK";
                                    restartLoading();
                                    Toast.makeText(getActivity(), getString(R.string.deleted), Toast.LENGTH_SHORT).show();
                                }
                        });
                        alertDialog.setNegativeButton(getString(R.string.no),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Toast.makeText(getActivity(), getString(R.string.delete_canceled), Toast.LENGTH_SHORT).show();
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog ad = alertDialog.create();
                        ad.show();
                    }
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
            // Returning true consumes the long click, so the ordinary item click does not also
            // fire.
            return true;
            }
        });
        pbL = (ProgressBar) getActivity().findViewById(R.id.pbLoading);
        pbL.setVisibility(View.GONE);
        icon = (ImageButton) getActivity().findViewById(R.id.ibIcon);
        icon.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        TopRightMenuHelper.buildSettingExitMenu(getActivity(), getActivity().findViewById(R.id.ibSettings));
        ibtnAddContragent = (ImageButton) getActivity().findViewById(R.id.ibtnAddContra);
        ibtnAddContragent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowAddContragentDialog();
            }
        });
        // the fragment is retained, so the initial load runs only once
        if (mFirstRun) {
            mFirstRun = false;
            contragentList = new ArrayList<ContragentData>();
            TAG = "CHECK";
            restartLoading();
        }

        // reconnect to an already existing loader
        LoaderManager lm = getLoaderManager();
        // If a loader with id 0 already exists, initLoader reuses it and connects its callbacks to
        // this fragment instance. If none exists, nothing starts here.
        Loader<Void> l = lm.getLoader(0);
        if (l != null) {
            lm.initLoader(0, null, this);
        }
    }


    /**
     * Shows the progress bar and starts the loader, reusing an existing one.
     */
    protected void startLoading() {
        // initLoader starts loading only when no loader with id 0 exists. An existing loader is
        // reused without running again.
        pbL.setVisibility(View.VISIBLE);
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * Shows the progress bar and restarts the loader, discarding any previous one.
     */
    protected void restartLoading() {
        pbL.setVisibility(View.VISIBLE);
        Log.d(TAG, "restartLoading(): re-starting loader");
        // restartLoader drops any loader with id 0 and calls onCreateLoader again, which starts a
        // new background run in the current TAG mode.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public Loader<Void> onCreateLoader(int id, Bundle args) {
        // The task reads TAG and the dialog fields when it runs in the background, not when it is
        // created, so the values set just before restartLoading are the ones used.
        AsyncTaskLoader<Void> loader = new AsyncTaskLoader<Void>(getActivity()) {

            @Override
            public Void loadInBackground() {
                if (TAG.equals("CHECK")) {
                    // A new list is built rather than the old one cleared, and put in place of
                    // contragentList only once complete, so taps and sorts meanwhile use the old one.
                    ArrayList<ContragentData> list = new ArrayList<ContragentData>();
                    DatabaseConnectorContra dct = new DatabaseConnectorContra();
                    Cursor c = dct.getAllContragent();
                    // Walks the rows by count after moveToFirst. With an empty table the count is
                    // 0, the loop is skipped, and an empty list replaces the old one.
                    int count = c.getCount();
                    c.moveToFirst();
                    for (int i = 0; i < count; i++) {
                        ContragentData oq = new ContragentData();
                        oq.Id = c.getInt(c.getColumnIndexOrThrow("_id"));
                        oq.UID = c.getString(c.getColumnIndexOrThrow("contra_uid"));
                        oq.INN = c.getString(c.getColumnIndexOrThrow("contra_inn"));
                        oq.Name = c.getString(c.getColumnIndexOrThrow("contra_name"));
                        oq.NameLong = c.getString(c.getColumnIndexOrThrow("contra_namelong"));
                        oq.ERDPOY = c.getString(c.getColumnIndexOrThrow("contra_erdpoy"));
                        // A stored "1" becomes the legal-entity label and any other value the
                        // individual label. The details dialog shows this label as is.
                        oq.Lico = c.getString(c.getColumnIndexOrThrow("contra_lico")).equals("1") ? "Юр. лицо" : "Физ. лицо";
                        // Any stored value other than the exact string "false" counts as main, so
                        // "true" and any other text set the flag.
                        oq.Main  = !c.getString(c.getColumnIndexOrThrow("contra_main")).equals("false");
                        list.add(oq);
                        c.moveToNext();
                    }
                    c.close();
                    // The completed list replaces the old one in one assignment. onLoadFinished
                    // then binds it on the UI thread.
                    contragentList = list;
                    return null;
                } else if (TAG.equals("ADD_CONTRA")) {
                    DatabaseConnectorContra dct = new DatabaseConnectorContra();
                    // Placeholder "-" fills the unused columns. The name is trimmed, but the code
                    // is stored exactly as typed. The person type is "0" only when the label text
                    // equals the individual literal used by the loader, otherwise "1". New rows
                    // are never main.
                    dct.insertContragent("-", "-", etName.getText().toString().trim(), "-",
                            etERDPOY.getText().toString(), tvLico.getText().toString().equals("Физ. лицо") ? "0" : "1", "false");
                }
                return null;
            }
        };
        // force the Loader to fully load
        loader.forceLoad();
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Void> loader, Void data) {
        // The CHECK branch clears TAG to "", so the ADD_CONTRA check below cannot match the same
        // result. After an insert, the first finish triggers a reload, and the second finish binds
        // the list.
        if (TAG.equals("CHECK")) {
            sa = new ContragentAdapter(getActivity(), contragentList);
            lv.setAdapter(sa);
            TAG = "";
        }
        if (TAG.equals("ADD_CONTRA")) {
            // Clears the unsaved-input flag once the row is stored, so a later back press does not
            // ask again.
            isEdit = false;
            TAG = "CHECK";
            restartLoading();
        }



        pbL.setVisibility(View.GONE);
        Log.d(TAG, "onLoadFinished(): done loading!");
    }


    @Override
    public void onLoaderReset(Loader<Void> loader) {
    }

    /**
     * Builds a fresh add dialog on each call and points the shared fields etName, etERDPOY, tvLico
     * and btnAdd at its views. The ADD_CONTRA load and onBackPressed then read those views.
     */
    private void ShowAddContragentDialog() {
        dialogAdd = new Dialog(getActivity(), R.style.cust_dialog);
        dialogAdd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogAdd.setContentView(R.layout.add_contragent);
        dialogAdd.setCanceledOnTouchOutside(true);
        // isEdit is cleared on every way the dialog closes (cancel button, outside touch, Add, or
        // the back-press choices), so a closed dialog never blocks the back press.
        dialogAdd.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                isEdit = false;
            }
        });
        ImageButton ibtnCancel = (ImageButton) dialogAdd.findViewById(R.id.ibCancel);
        ibtnCancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialogAdd.dismiss();
            }
        });
        // The same layout is used for the details dialog. Here the two rows and the long-name
        // field are hidden, leaving the name, code and person type.
        LinearLayout contraName = (LinearLayout) dialogAdd.findViewById(R.id.menu1rl1);
        contraName.setVisibility(View.GONE);
        LinearLayout linearlayout31 = (LinearLayout) dialogAdd.findViewById(R.id.menu1rl3);
        linearlayout31.setVisibility(View.GONE);
        tvLico = (TextView) dialogAdd.findViewById(R.id.tv_lico_act);

        // Action ids 1 and 2 are matched in the listener below to set the person-type label.
        ActionItem fizItem    = new ActionItem(1, getString(R.string.contra_fragment_individual), null);
        ActionItem yurItem = new ActionItem(2, getString(R.string.contra_fragment_legal_entity), null);
        final QuickActionDropMenu quickAction2 = new QuickActionDropMenu(getActivity(), 1);
        quickAction2.setTextSize(16);
        quickAction2.addActionItem(fizItem);
        quickAction2.addActionItem(yurItem);
        quickAction2.setOnActionItemClickListener(new QuickActionDropMenu.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickActionDropMenu source, int pos, int actionId) {
                switch (actionId) {
                    case 1:
                        tvLico.setText(getString(R.string.contra_fragment_individual));
                        break;
                    case 2:
                        tvLico.setText(getString(R.string.contra_fragment_legal_entity));
                        break;
                }
            }
        });
        tvLico.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the person-type menu under the label. The chosen label text later decides
                // the "0" or "1" stored for the person type.
                quickAction2.show(v);
            }
        });

        btnAdd = (Button) dialogAdd.findViewById(R.id.btnShow);
        etName = (EditText) dialogAdd.findViewById(R.id.etName);
        etName.setTextColor(Color.BLACK);
        etName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
             // Posting the keyboard request makes it run after the current focus change has been
             // handled.
             etName.post(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(etName, InputMethodManager.SHOW_IMPLICIT);
                }
            });
            }
        });
        etName.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // The same rule as the ERDPOY watcher below.
                if (!etName.getText().toString().replace(" ", "").equals("") &&
                    !etERDPOY.getText().toString().equals("") &&
                    (etERDPOY.getText().toString().replace(" ", "").length() == 8 || etERDPOY.getText().toString().replace(" ", "").length() == 10)) {
                        isEdit = true;
                        btnAdd.setEnabled(true);
                } else {
                    isEdit = false;
                    btnAdd.setEnabled(false);
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });
        etName.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        etERDPOY = (EditText) dialogAdd.findViewById(R.id.etERDPOY);
        etERDPOY.setTextColor(Color.BLACK);
        etERDPOY.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Add is enabled only when the name has a non-space character and the code, with
                // spaces removed, has exactly 8 or 10 characters. For example, "1234 5678" gives 8
                // and enables it, while "1234567" gives 7, disables it and clears isEdit.
                if (!etName.getText().toString().replace(" ", "").equals("") &&
                        !etERDPOY.getText().toString().equals("") &&
                        (etERDPOY.getText().toString().replace(" ", "").length() == 8 || etERDPOY.getText().toString().replace(" ", "").length() == 10)){
                    isEdit = true;
                    btnAdd.setEnabled(true);
                }
                else {
                    isEdit = false;
                    btnAdd.setEnabled(false);
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
        });

        etNameLong = (EditText) dialogAdd.findViewById(R.id.etNameLong);
        etNameLong.setVisibility(View.GONE);
        btnAdd.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                DatabaseConnectorContra dcc = new DatabaseConnectorContra();
                // The duplicate check uses the untrimmed code, so it compares the same string the
                // insert will store.
                if (dcc.isContragentExists(etERDPOY.getText().toString())){
                    Toast.makeText(getActivity(), getString(R.string.contra_fragment_contractor_with_this_EDRPOY_already_exists),
                            Toast.LENGTH_LONG).show();
                } else {
                    TAG = "ADD_CONTRA";
                    restartLoading();
                    // Closing the dialog here also clears isEdit through the dismiss listener. The
                    // onLoadFinished path clears it again after the insert.
                    dialogAdd.dismiss();
                }
            }
        });

        // Makes the dialog window as wide as the screen and as tall as its content. The attributes
        // are applied after show() so they are set on the shown window.
        LayoutParams lp = new LayoutParams();
        lp.copyFrom(dialogAdd.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogAdd.show();
        dialogAdd.getWindow().setAttributes(lp);
    }

    private void ShowContragentsDialog() {
        // Shows a search list of contragent names. The picked name is mapped back to its row
        // through GetItem_Contragent, and that row opens in the details dialog.
        sd = new SearchDialog(getActivity(), new GetNames().GetNames_Contragent(contragentList),
                getActivity().getResources().getString(R.string.SelectContragent),
                new OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        ContragentData newProvider = new GetNames().GetItem_Contragent(parent.getItemAtPosition(position).toString(), contragentList);
                        ShowContraDialog(newProvider);
                        sd.dismiss();
                        // The reference is cleared after a pick, so the next call builds a fresh
                        // dialog.
                        sd = null;
                    }
                });

        sd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                sd.dismiss();
            }
        });
        sd.show();
    }

    /**
     * Shows one contragent read-only in the add layout. Add and the hidden rows are removed, and
     * the fields get a muted text colour and lose focusability. The shared etName, etERDPOY,
     * tvLico and btnAdd fields now point at this dialog's views until the add dialog is opened
     * again.
     */
    private void ShowContraDialog(ContragentData pd) {
        final Dialog dialog = new Dialog(getActivity(), R.style.cust_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.add_contragent);
        dialog.setCanceledOnTouchOutside(true);
        ImageButton ibtnCancel = (ImageButton) dialog.findViewById(R.id.ibCancel);
        ibtnCancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnAdd = (Button) dialog.findViewById(R.id.btnShow);
        LinearLayout contraName = (LinearLayout) dialog.findViewById(R.id.menu1rl1);
        contraName.setVisibility(View.GONE);
        LinearLayout linearlayout31 = (LinearLayout) dialog.findViewById(R.id.menu1rl3);
        linearlayout31.setVisibility(View.GONE);
        btnAdd.setVisibility(View.GONE);
        etName = (EditText) dialog.findViewById(R.id.etName);
        etName.setTextColor(0xff778899);
        etERDPOY = (EditText) dialog.findViewById(R.id.etERDPOY);
        etERDPOY.setTextColor(0xff778899);
        tvLico = (TextView) dialog.findViewById(R.id.tv_lico_act);
        tvLico.setTextColor(0xff778899);
        etName.setText(pd.Name);
        etERDPOY.setText(pd.ERDPOY);
        // Lico already holds the display label made by the loader, so it is shown without mapping.
        tvLico.setText(pd.Lico);
        etName.setFocusable(false);
        etERDPOY.setFocusable(false);

        LayoutParams lp = new LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Resets both headers to no arrow and a transparent background before the handler highlights
     * the active one.
     */
    private void GoneAll() {
        sortNameImage.setVisibility(View.GONE);
        sortEDRPOYImage.setVisibility(View.GONE);
        rlName.setBackgroundColor(0);
        rlEDRPOY.setBackgroundColor(0);
    }

    /**
     * On ACTION_DOWN, a header flips the shared sort1lvlState and sorts by its own column. Name
     * starts descending and ERDPOY starts ascending, because their branches are mirrored. If the
     * other header is still held, the list is then sorted again by both columns. ACTION_UP on
     * either header clears the held id. Returning true consumes every event, so ACTION_UP is
     * delivered back to this listener.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.rlName:
                if (lv != null) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            if (!sort1lvlState) {
                                // reverseOrder inverts the case-insensitive name order, which
                                // gives a descending sort with the sortdown arrow.
                                Collections.sort(contragentList,
                                        Collections.reverseOrder(new ContragentNameComparator()));
                                refreshListView();
                                sort1lvlState = true;
                                GoneAll();
                                rlName.setBackgroundColor(0xffAEAEAE);
                                sortNameImage.setVisibility(View.VISIBLE);
                                sortNameImage.setImageResource(R.drawable.sortdown);
                            } else {
                                Collections.sort(contragentList, new ContragentNameComparator());
                                refreshListView();
                                sort1lvlState = false;
                                GoneAll();
                                rlName.setBackgroundColor(0xffAEAEAE);
                                sortNameImage.setVisibility(View.VISIBLE);
                                sortNameImage.setImageResource(R.drawable.sortup);
                            }
                            // Records this header as held only if none is held. Otherwise the
                            // chained sort below runs against the header already held.
                            if (currentPressedHeaderId == -1) {
                                currentPressedHeaderId = ID_NAME_HEADER;
                            } else {
                                switch (currentPressedHeaderId) {
                                    case ID_EDRPOY_HEADER: {
                                        // ComparatorChain tries the comparators in order: ERDPOY
                                        // decides first, and name breaks ties. Reversing the chain
                                        // flips both levels together.
                                        ComparatorChain chain = new ComparatorChain();
                                        chain.addComparator(new ContragentINNComparator());
                                        chain.addComparator(new ContragentNameComparator());
                                        if (!sort2lvlState) {
                                            Collections.sort(contragentList,
                                                    Collections.reverseOrder(chain));
                                            refreshListView();
                                            sort2lvlState = true;
                                            // GoneAll hides both arrows, so a chained sort shows
                                            // only the two highlighted headers, with no direction
                                            // arrow.
                                            GoneAll();
                                            rlEDRPOY.setBackgroundColor(0xffAEAEAE);
                                            rlName.setBackgroundColor(0xffAEAEAE);
                                        } else {
                                            Collections.sort(contragentList, chain);
                                            refreshListView();
                                            sort2lvlState = false;
                                            GoneAll();
                                            rlEDRPOY.setBackgroundColor(0xffAEAEAE);
                                            rlName.setBackgroundColor(0xffAEAEAE);
                                        }
                                    }
                                    break;
                                    default:
                                        break;
                                }
                            }
                            break;

                        case MotionEvent.ACTION_UP:
                            currentPressedHeaderId = -1;
                            break;

                        case MotionEvent.ACTION_CANCEL:
                            // No need to do anything.
                            break;
                    }
                }
                break;
            case R.id.rlEDRPOY:
                if (lv != null) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            if (!sort1lvlState) {
                                // Unlike the Name header, the first ERDPOY press sorts ascending
                                // (lexicographic strings), yet it shows the sortdown arrow.
                                Collections.sort(contragentList, new ContragentINNComparator());
                                refreshListView();
                                sort1lvlState = true;
                                GoneAll();
                                rlEDRPOY.setBackgroundColor(0xffAEAEAE);
                                sortEDRPOYImage.setVisibility(View.VISIBLE);
                                sortEDRPOYImage.setImageResource(R.drawable.sortdown);
                            } else {
                                Collections.sort(contragentList, Collections.reverseOrder(new ContragentINNComparator()));
                                refreshListView();
                                sort1lvlState = false;
                                GoneAll();
                                rlEDRPOY.setBackgroundColor(0xffAEAEAE);
                                sortEDRPOYImage.setVisibility(View.VISIBLE);
                                sortEDRPOYImage.setImageResource(R.drawable.sortup);
                            }
                            // Same hold detection as the Name header. If Name is held, this press
                            // runs a Name-then-ERDPOY chain.
                            if (currentPressedHeaderId == -1) {
                                currentPressedHeaderId = ID_EDRPOY_HEADER;
                            } else {
                                switch (currentPressedHeaderId) {
                                    case ID_NAME_HEADER: {
                                        // Here name decides first and ERDPOY breaks ties, the
                                        // reverse of the chain built when Name is pressed while
                                        // ERDPOY is held.
                                        ComparatorChain chain = new ComparatorChain();
                                        chain.addComparator(new ContragentNameComparator());
                                        chain.addComparator(new ContragentINNComparator());
                                        if (!sort2lvlState) {
                                            Collections.sort(contragentList, Collections.reverseOrder(chain));
                                            refreshListView();
                                            sort2lvlState = true;
                                            GoneAll();
                                            rlName.setBackgroundColor(0xffAEAEAE);
                                            rlEDRPOY.setBackgroundColor(0xffAEAEAE);
                                        } else {
                                            Collections.sort(contragentList, chain);
                                            refreshListView();
                                            sort2lvlState = false;
                                            GoneAll();
                                            rlName.setBackgroundColor(0xffAEAEAE);
                                            rlEDRPOY.setBackgroundColor(0xffAEAEAE);
                                        }
                                    }
                                    break;
                                    default:
                                        break;
                                }
                            }
                            break;

                        case MotionEvent.ACTION_UP:
                            currentPressedHeaderId = -1;
                            break;

                        case MotionEvent.ACTION_CANCEL:
                            // No need to do anything.
                            break;
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Builds a new adapter over the same list after each in-place sort, so row positions keep
     * matching contragentList indexes.
     */
    private void refreshListView() {
        sa = new ContragentAdapter(getActivity(), contragentList);
        lv.setAdapter(sa);
    }

    /**
     * Orders rows by the ERDPOY field as plain strings, char by char. For example, "12345678"
     * sorts before "1234567890" because it is a prefix, and "9" sorts after "10". A null ERDPOY
     * throws NullPointerException.
     */
    public class ContragentINNComparator implements Comparator<ContragentData> {
        @Override
        public int compare(ContragentData my, ContragentData other) {
            return my.ERDPOY.compareTo(other.ERDPOY);
        }
    }

    /**
     * Compares names lower-cased, so "alpha" and "Alpha" are equal and their relative order is
     * kept by the stable Collections.sort. A null Name throws NullPointerException.
     */
    public class ContragentNameComparator implements Comparator<ContragentData> {
        @Override
        public int compare(ContragentData my, ContragentData other) {
            return my.Name.toLowerCase().compareTo(other.Name.toLowerCase());
        }
    }

}
