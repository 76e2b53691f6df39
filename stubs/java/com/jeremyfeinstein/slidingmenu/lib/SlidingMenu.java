/*
 * Small stand-in written for this project for the SlidingMenu library
 * (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu): the original library isn't available here.
 * attachToActivity moves the activity's content into an "above" container of this view and puts
 * this view in the content frame; the menu layout is inflated into a "behind" container drawn over
 * it, which toggle shows and hides. No sliding animation or touch handling.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_CONTENT = 1;

	private final FrameLayout mAbove;
	private final FrameLayout mBehind;

	public SlidingMenu(Activity activity) {
		super(activity);
		mAbove = new FrameLayout(activity);
		mBehind = new FrameLayout(activity);
		// the menu covers the content: give it the window background and keep its taps
		TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		mBehind.setBackgroundDrawable(a.getDrawable(0));
		a.recycle();
		mBehind.setClickable(true);
		mBehind.setVisibility(View.GONE);
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int touchMode) {
	}

	public void setFadeDegree(float degree) {
	}

	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			mAbove.addView(child);
		}
		content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	// the content stays visible on the right of the menu for offset pixels
	public void setBehindOffset(int offset) {
		((LayoutParams) mBehind.getLayoutParams()).rightMargin = offset;
		mBehind.requestLayout();
	}

	public void setMenu(int layoutRes) {
		mBehind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutRes, mBehind, true);
	}

	public void toggle() {
		mBehind.setVisibility(isMenuShowing() ? View.GONE : View.VISIBLE);
	}

	public boolean isMenuShowing() {
		return mBehind.getVisibility() == View.VISIBLE;
	}
}
