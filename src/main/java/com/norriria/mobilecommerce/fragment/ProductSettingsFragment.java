/*
 * Settings screen for product search: three checkboxes store useArticle, useCharacteristics and
 * openFolderMenu in the "MCver" shared preferences, and a tappable label picks productSearchType
 * (0 name, 1 article, 2 features) from a drop-down menu. The menu offers article and features only
 * while their checkboxes are on, and is rebuilt each time either of those checkboxes changes.
 * Turning one off while its search type is selected falls back to name search.
 */
package com.norriria.mobilecommerce.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norriria.mobilecommerce.R;
import com.norriria.mobilecommerce.db.DBHelper;
import com.norriria.mobilecommerce.helper.ActionItem;
import com.norriria.mobilecommerce.helper.QuickActionDropMenu;

import java.util.ArrayList;

public class ProductSettingsFragment extends Fragment{


    CheckBox cbArticle = null;
    CheckBox cbCharacteristics = null;
    CheckBox cbShowFolderMenu = null;
    TextView tvSearchType = null;

    /**
     * Read during construction, so DBHelper.ctx must already be set when the fragment is created.
     */
    SharedPreferences pref = DBHelper.ctx.getSharedPreferences("MCver", 0);
    ArrayList<ActionItem> searchTypeListItems = new ArrayList<ActionItem>();
    /**
     * Mirrors the stored productSearchType; stays -1 until getCurrentSearchType runs near the end
     * of onActivityCreated.
     */
    int currentSearchType = -1;

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        setRetainInstance(true);
        tvSearchType = (TextView) getActivity().findViewById(R.id.tvSearchType);

        ImageButton ibtnBack = (ImageButton) getActivity().findViewById(R.id.ibBack2);
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        ImageButton ibtnBack1 = (ImageButton) getActivity().findViewById(R.id.ibBack1);
        ibtnBack1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        cbArticle = (CheckBox) getActivity().findViewById(R.id.cbArticle);
        // The listener is attached before setChecked restores the stored value, so a restored
        // state that differs from the layout's initial one is written back and rebuilds the list;
        // currentSearchType is still -1 then, so the fallback cannot fire during setup.
        cbArticle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("useArticle", isChecked);
                editor.commit();
                buildSearchTypeList();
                // Search type 1 depends on the article option that was just removed from the list.
                if (!isChecked && currentSearchType == 1) setDefaultSearchType();
            }
        });
        cbArticle.setChecked(pref.getBoolean("useArticle", true));

        cbCharacteristics = (CheckBox) getActivity().findViewById(R.id.cbCharacteristics);
        cbCharacteristics.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("useCharacteristics", isChecked);
                editor.commit();
                buildSearchTypeList();
                // Same fallback for type 2 when characteristics are turned off.
                if (!isChecked && currentSearchType == 2) setDefaultSearchType();
            }
        });
        cbCharacteristics.setChecked(pref.getBoolean("useCharacteristics", true));

        cbShowFolderMenu = (CheckBox) getActivity().findViewById(R.id.cbShowFolderMenu);
        cbShowFolderMenu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("openFolderMenu", isChecked);
                editor.commit();
            }
        });
        cbShowFolderMenu.setChecked(pref.getBoolean("openFolderMenu", true));


        // Builds the menu before showing the stored type; getCurrentSearchType also loads
        // currentSearchType, which the checkbox listeners compare against from then on.
        buildSearchTypeList();
        tvSearchType.setText(getCurrentSearchType());
    }

    /**
     * Maps the stored value to its label; an absent key (-1) or any other unknown value yields an
     * empty label.
     */
    private String getCurrentSearchType() {
        currentSearchType = pref.getInt("productSearchType", -1);
        String s = "";
        switch (currentSearchType) {
            case 0:
                s = getString(R.string.search_by_name);
                break;
            case 1:
                s = getString(R.string.search_by_article);
                break;
            case 2:
                s = getString(R.string.search_by_features);
                break;
        }
        return s;
    }

    /**
     * Each call creates a fresh menu from the current preferences and replaces the label's click
     * listener, so only the latest menu is shown. Name search (0) is always offered.
     */
    protected void buildSearchTypeList() {
        searchTypeListItems.clear();
        searchTypeListItems.add(new ActionItem(0, getString(R.string.search_by_name), null));
        if (pref.getBoolean("useArticle", false))
            searchTypeListItems.add(new ActionItem(1, getString(R.string.search_by_article), null));
        if (pref.getBoolean("useCharacteristics", false))
            searchTypeListItems.add(new ActionItem(2, getString(R.string.search_by_features), null));


        final QuickActionDropMenu quickAction = new QuickActionDropMenu(getActivity(), 1);

        // Dimension in pixels divided by density gives a density-independent size, e.g. 24 px at
        // density 1.5 gives 16.
        int textSize = (int) (getResources().getDimension(
                R.dimen.AddCheckTextViewTextSize) / getResources()
                .getDisplayMetrics().density);
        quickAction.setTextSize(textSize);

        for (ActionItem ai: searchTypeListItems) quickAction.addActionItem(ai);

        quickAction.setOnActionItemClickListener(new QuickActionDropMenu.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickActionDropMenu source, int pos,
                                    int actionId) {
                SharedPreferences.Editor editor = pref.edit();
                // The action id equals the stored productSearchType, so label, preference and
                // field are updated together with a single commit.
                switch (actionId) {
                    case 0:
                        tvSearchType.setText(getString(R.string.search_by_name));
                        editor.putInt("productSearchType", 0);
                        currentSearchType = 0;
                        break;
                    case 1:
                        tvSearchType.setText(getString(R.string.search_by_article));
                        editor.putInt("productSearchType", 1);
                        currentSearchType = 1;
                        break;
                    case 2:
                        tvSearchType.setText(getString(R.string.search_by_features));
                        editor.putInt("productSearchType", 2);
                        currentSearchType = 2;
                        break;
                }
                editor.commit();
            }
        });

        tvSearchType.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                quickAction.show(v);
            }
        });
    }

    /**
     * Name search is the fallback because it is the only option always present in the menu.
     */
    private void setDefaultSearchType() {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("productSearchType", 0);
        editor.commit();
        tvSearchType.setText(getString(R.string.search_by_name));
    }
}
