/*
 * A replacement for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib), which is not
 * served. It has only what ProductFragment calls: the menu layout is held as a panel at the
 * activity's left, over its content, and toggle() shows or hides it; in TOUCHMODE_FULLSCREEN a
 * sideways swipe anywhere does the same, and a tap beside the open panel hides it.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_WINDOW = 0;

	private int touchModeAbove = 0;
	private int behindWidth = ViewGroup.LayoutParams.MATCH_PARENT;
	private View menu = null;
	private final int touchSlop;
	private float downX = 0;
	private float downY = 0;

	public SlidingMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** Only LEFT is used, which is where the panel is. */
	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	/** The panel does not slide, so nothing fades. */
	public void setFadeDegree(float degree) {
	}

	/** Takes the window's content into this layout, which then stands in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View content = decor.getChildAt(0);
		decor.removeView(content);
		addView(content);
		decor.addView(this);
	}

	/** Width of the panel; set before setMenu. */
	public void setBehindWidth(int width) {
		behindWidth = width;
	}

	/** The panel starts hidden. */
	public void setMenu(int res) {
		menu = LayoutInflater.from(getContext()).inflate(res, this, false);
		// The content lies under the panel, so the panel needs a background of its own
		if (menu.getBackground() == null)
			menu.setBackgroundColor(Color.WHITE);
		menu.setVisibility(View.GONE);
		addView(menu, new FrameLayout.LayoutParams(behindWidth, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT));
	}

	public View getMenu() {
		return menu;
	}

	public void toggle() {
		show(menu.getVisibility() != View.VISIBLE);
	}

	private void show(boolean visible) {
		menu.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return handleTouch(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		handleTouch(ev);
		return true;
	}

	/** Returns true when the gesture opened or closed the panel, so the views under it get no more of it. */
	private boolean handleTouch(MotionEvent ev) {
		boolean showing = menu.getVisibility() == View.VISIBLE;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			if (showing && downX > menu.getWidth()) {
				show(false);
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			if (touchModeAbove == TOUCHMODE_FULLSCREEN && Math.abs(dx) > touchSlop
					&& Math.abs(dx) > Math.abs(ev.getY() - downY) && (dx > 0) != showing) {
				show(dx > 0);
				return true;
			}
			break;
		}
		return false;
	}
}
