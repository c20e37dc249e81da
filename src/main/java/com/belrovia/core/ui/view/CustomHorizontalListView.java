package com.belrovia.core.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.devsmart.android.ui.HorizontalListView;

public class CustomHorizontalListView extends HorizontalListView {

	/**
	 * These are static, so all instances share the values read by the most recently constructed
	 * one.
	 */
	private static int swipeMinDistance;
	private static int swipeMinVelocity;

	/**
	 * -1 means no ACTION_DOWN has been seen, so moves arriving before a down are never
	 * intercepted.
	 */
	private float lastXPress = -1;

	public CustomHorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		final ViewConfiguration vc = ViewConfiguration.get(context);
		swipeMinDistance = vc.getScaledTouchSlop();
		swipeMinVelocity = vc.getScaledMinimumFlingVelocity();
	}

	/*
	 * Takes over the gesture only once a move has travelled horizontally
	 * beyond the touch slop; presses and short moves stay with the children.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			lastXPress = ev.getX();
		} else if (lastXPress != -1 && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			if (Math.abs(ev.getX() - lastXPress) > swipeMinDistance){
				return true;
			}
		}

		return false;
	}

}
