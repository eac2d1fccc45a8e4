/*
 * Infers whether the soft keyboard is open from height changes of the root layout. show() asks the
 * input method to toggle the keyboard and sets listen to OPENING. KbdFrameLayout then calls
 * onMeasure on each measure, passing whether the height changed. A change while OPENING marks the
 * keyboard shown, and a later change while OPEN marks it hidden. The toggle is sent only while the
 * hardware keyboard is hidden.
 */
package com.milenor.ige21lite;

import android.content.Context;
import android.content.res.Configuration;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.phonegap.DroidGap;

public class KeyBoard {
	
	public static final int NO = 0;
	public static final int OPENING = 1; // waiting for the keyboard to open
	public static final int OPEN = 2;
	private DroidGap mGap;
	public View mView;
	private boolean shown;
	private int listen;
	
	public KeyBoard(DroidGap g) {
		mGap = g;
		shown = false;
		listen = NO;
	}
	
	public void direct(WebView v) {
		mView = v;
		v.requestFocus();
	}
	
	public void show(boolean isFocus) {
	  // isFocus forces another attempt even when the keyboard is believed shown.
	  if (!shown||isFocus) { 
		Log.v("WebConsole","show");
		InputMethodManager mgr = 
			(InputMethodManager) mGap.getSystemService(
					Context.INPUT_METHOD_SERVICE);
		if (!mgr.isAcceptingText()) {
		  mgr.restartInput(mView);	
		  listen = OPENING;	
		  if (invokeKeyboard()) {
		    Log.v("WebConsole","showing");
		    mgr.toggleSoftInputFromWindow(mView.getWindowToken(),
				           InputMethodManager.SHOW_IMPLICIT,0);
		  }
	    }
	  }
    }
	
	public void hide() {
		InputMethodManager mgr = 
				(InputMethodManager) mGap.getSystemService(
						Context.INPUT_METHOD_SERVICE);
		IBinder tok = mView.getWindowToken();
		if (shown) {
		  Log.v("WebConsole","hide");
		  Log.v("WebConsole","hide2");
		  listen = NO;
		  // Toggling a keyboard that is already open closes it, so the same call serves for
		  // hiding.
		  if (invokeKeyboard()) {
			  Log.v("WebConsole","hide3");
			  mgr.toggleSoftInputFromWindow(tok,
		           InputMethodManager.SHOW_IMPLICIT,0);
		  }
		  shown = false;
		}
		// Runs whether or not shown was set.
		mgr.hideSoftInputFromWindow(tok, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	public boolean isVisible() {
		return shown;
	}
	
	public boolean invokeKeyboard() {
		Configuration config = mGap.getResources().getConfiguration();
		return (config.hardKeyboardHidden == 
					Configuration.HARDKEYBOARDHIDDEN_YES);
	}
	
	public void onMeasure(boolean size) {
		if (size) {
		 switch (listen) {
		  case OPENING: // keyboard open - now listen again
			Log.v("WebConsole","listen open");
			shown = true;
			listen = OPEN;
			break;
		  case OPEN: // keyboard closed - no listen again
			Log.v("WebConsole","listen close");
			shown = false;
			listen = NO;
			break;
		 }
		}
		else {
			// A measure with no height change drops any pending OPENING, so a later unrelated
			// resize is not taken as the keyboard opening.
			listen = NO;
		}
	}
	
}
