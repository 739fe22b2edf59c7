/*
 * Supplies group and child rows for an expandable folder tree. Group names come from one list, and
 * each group's children come from the ArrayList<String> at the same index in the children list.
 * Group rows switch between open and closed folder icons, and their checked state follows
 * expansion. Child rows show their text and collapse to zero height when it is empty; the one
 * child set by setSelectedChild shows an open folder. setInflater must be called before the list
 * first asks for a view, because every new row is inflated through it.
 */
package com.norriria.mobilecommerce.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norriria.mobilecommerce.R;

import java.util.ArrayList;

public class ProductExpandableAdapter extends BaseExpandableListAdapter {
	private ArrayList<String> parentItems;
	/**
	 * Each element must be an ArrayList<String>, since getChildView and getChildrenCount cast it
	 * without checking.
	 */
	private ArrayList<Object> childtems;
	/**
	 * Holds the children of the group most recently drawn by getChildView.
	 */
	private ArrayList<String> child;

	private LayoutInflater inflater;

	private Activity activity;
	private Context context = null;
	private int selectedChildPosition = -1;
	private int selectedGroupPosition = -1;

	public ProductExpandableAdapter(ArrayList<String> parents,
			ArrayList<Object> children, Context context) {
		this.parentItems = parents;
		this.childtems = children;
		this.context = context;
	}

	public void setInflater(LayoutInflater inflater, Activity activity) {
		this.inflater = inflater;
		this.activity = activity;
	}

	/**
	 * Marks one child by its group and child index. A value of -1 in either matches no row.
	 */
	public void setSelectedChild(int selectedGroupPosition, int selectedChildPosition) {
		this.selectedGroupPosition = selectedGroupPosition;
		this.selectedChildPosition = selectedChildPosition;
	}

	/**
	 * Returns null and id 0 for every child, so the list cannot look up child objects or tell
	 * children apart by id.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		child = (ArrayList<String>) childtems.get(groupPosition);
		TextView textView = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.expandable_product_child_view, null);
		}
		textView = (TextView) convertView.findViewById(R.id.textViewChild);
		textView.setText(child.get(childPosition));
		LinearLayout layout = (LinearLayout) convertView
				.findViewById(R.id.llChild);
		android.view.ViewGroup.LayoutParams params = (android.view.ViewGroup.LayoutParams) layout
				.getLayoutParams();
		// Empty text collapses the row to zero height, so blank entries take no space.
		if (textView.getText().toString().equals("")) {
			params.height = 0;
		} else {
			// The next assignment replaces this dp conversion, so the height used is 50 pixels
			// regardless of screen density.
			params.height = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources()
							.getDisplayMetrics());
			params.height = 50;
		}

		// Both indices must match. The else branch resets the icon so that a reused view does not
		// keep the open folder of another row.
		if (selectedGroupPosition == groupPosition
				&& selectedChildPosition == childPosition) {
			ImageView image = (ImageView) convertView
					.findViewById(R.id.childImage);
			image.setBackgroundResource(R.drawable.folder_open);
		} else {
			ImageView image = (ImageView) convertView
					.findViewById(R.id.childImage);
			image.setBackgroundResource(R.drawable.folder);
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return ((ArrayList<String>) childtems.get(groupPosition)).size();
	}

	/**
	 * Like children, groups return null objects and id 0.
	 */
	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return parentItems.size();
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.expandable_product_parent_view, null);
		}

		// Both icons are set in each branch, so a recycled group view always matches its current
		// expansion state.
		if (isExpanded) {
			((ImageView) convertView.findViewById(R.id.parentImageIndicator))
					.setBackgroundResource(R.drawable.folder_circle_open);
			((ImageView) convertView.findViewById(R.id.parentImage))
					.setBackgroundResource(R.drawable.folder_open);
		} else {
			((ImageView) convertView.findViewById(R.id.parentImageIndicator))
					.setBackgroundResource(R.drawable.folder_circle_closed);
			((ImageView) convertView.findViewById(R.id.parentImage))
					.setBackgroundResource(R.drawable.folder);
		}

		((CheckedTextView) convertView.findViewById(R.id.textViewGroupName))
				.setText(parentItems.get(groupPosition));
		((CheckedTextView) convertView.findViewById(R.id.textViewGroupName))
				.setChecked(isExpanded);

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Returns false because every id is 0.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returns true so that child clicks reach the list's child click handling.
		return true;
	}
}
