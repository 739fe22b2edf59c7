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
 * Popup menu of ActionItems shown under a view (the top-right menus). A tap on an item closes the
 * popup and hands the listener the item's position and action id.
 */
public class QuickAction implements PopupWindow.OnDismissListener
{
	public static final int VERTICAL = 1;

	private LayoutInflater inflater;
	private PopupWindow popup;
	private LinearLayout tracks;
	private ArrayList<ActionItem> actionItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener itemClickListener;
	private OnDismissListener dismissListener;

	/**
	 * orientation: only VERTICAL (1) is used, the items stand one under another.
	 */
	public QuickAction(Context context, int orientation)
	{
		inflater = LayoutInflater.from(context);

		View root = inflater.inflate(R.layout.popup_vertical, null);
		tracks = (LinearLayout) root.findViewById(R.id.tracks);

		popup = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside and the Back key close the popup.
		popup.setBackgroundDrawable(new ColorDrawable(0));
		popup.setOutsideTouchable(true);
		popup.setOnDismissListener(this);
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

		final int pos = actionItems.size() - 1;
		final int actionId = action.getActionId();
		item.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Closed first, so a listener that finishes the activity leaves no window behind.
				popup.dismiss();
				if (itemClickListener != null)
					itemClickListener.onItemClick(QuickAction.this, pos, actionId);
			}
		});

		tracks.addView(item);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener)
	{
		itemClickListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener)
	{
		dismissListener = listener;
	}

	/**
	 * Shows the popup under the anchor; PopupWindow moves it left when it would leave the screen.
	 */
	public void show(View anchor)
	{
		popup.showAsDropDown(anchor);
	}

	@Override
	public void onDismiss()
	{
		if (dismissListener != null)
			dismissListener.onDismiss();
	}

	public interface OnActionItemClickListener
	{
		public abstract void onItemClick(QuickAction source, int pos, int actionId);
	}

	public interface OnDismissListener
	{
		public abstract void onDismiss();
	}
}
