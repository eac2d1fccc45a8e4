/*
 * Exposed to the main page as NoScroll. lock(true) makes move events on the main view be consumed,
 * so it cannot scroll while taps still pass through. lock(false) swaps in a listener that consumes
 * nothing.
 */
package com.milenor.ige21lite;

import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.phonegap.DroidGap;

public class NoScroll {
	/*
	 * Locks scrolling of the main view by swallowing move events
	 * on its OnTouchListener.
	 */
	private WebView mAppView;
	private View.OnTouchListener tNoScroll;
	private View.OnTouchListener tScroll;
	
	public NoScroll(DroidGap gap, WebView view) {
		mAppView = view;
		tNoScroll = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return (event.getAction() == MotionEvent.ACTION_MOVE);
			}
		};
		tScroll = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		};
	}

	public void lock(boolean l) {
		mAppView.setOnTouchListener( (l) ? tNoScroll : tScroll );
	}
}
