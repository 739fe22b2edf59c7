package com.norriria.mobilecommerce.helper;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norriria.mobilecommerce.R;

import java.util.ArrayList;

/**
 * Drop-down list of ActionItems shown under a field, as wide as the field (unit, payment type,
 * folder, characteristic suggestions). It takes no focus, so a field that opens it while typing
 * keeps the keyboard. A tap on an item closes the list and hands the listener the item's position
 * and action id.
 */
public class QuickActionDropMenu
{
	private LayoutInflater inflater;
	private PopupWindow popup;
	private LinearLayout tracks;
	private ArrayList<ActionItem> actionItems = new ArrayList<ActionItem>();
	private ArrayList<TextView> titles = new ArrayList<TextView>();
	private OnActionItemClickListener itemClickListener;
	private int textSize = 0;

	/**
	 * orientation: only 1 (vertical) is used.
	 */
	public QuickActionDropMenu(Context context, int orientation)
	{
		inflater = LayoutInflater.from(context);

		View root = inflater.inflate(R.layout.popup_vertical_dropmenu, null);
		tracks = (LinearLayout) root.findViewById(R.id.tracks);

		popup = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		// A background lets a touch outside close the popup.
		popup.setBackgroundDrawable(new ColorDrawable(0));
		popup.setOutsideTouchable(true);
	}

	/**
	 * Item text size in sp, for items already added and those added later.
	 */
	public void setTextSize(int size)
	{
		textSize = size;
		for (TextView tv : titles)
			tv.setTextSize(size);
	}

	public void addActionItem(ActionItem action)
	{
		actionItems.add(action);

		View item = inflater.inflate(R.layout.action_item_vertical, tracks, false);
		ImageView ivIcon = (ImageView) item.findViewById(R.id.iv_icon);
		TextView tvTitle = (TextView) item.findViewById(R.id.tv_title);

		if (action.getIcon() != null)
			ivIcon.setImageDrawable(action.getIcon());
		else
			ivIcon.setVisibility(View.GONE);
		tvTitle.setText(action.getTitle());
		if (textSize > 0)
			tvTitle.setTextSize(textSize);
		titles.add(tvTitle);

		final int pos = actionItems.size() - 1;
		final int actionId = action.getActionId();
		item.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				popup.dismiss();
				if (itemClickListener != null)
					itemClickListener.onItemClick(QuickActionDropMenu.this, pos, actionId);
			}
		});

		tracks.addView(item);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener)
	{
		itemClickListener = listener;
	}

	public void show(View anchor)
	{
		popup.setWidth(anchor.getWidth());
		popup.showAsDropDown(anchor);
	}

	/**
	 * Does nothing when the list is not shown.
	 */
	public void dismiss()
	{
		popup.dismiss();
	}

	public interface OnActionItemClickListener
	{
		public abstract void onItemClick(QuickActionDropMenu source, int pos, int actionId);
	}
}
