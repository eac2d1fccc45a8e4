package com.milenor.ige21lite;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.FrameLayout;

public class KbdFrameLayout extends FrameLayout {
	Handler mHandler;  
    long t;
	Context gap;
    int old_ht; 
    public static final int BACK = 20;
    public static final int QUIT = 21;

	public KbdFrameLayout(Context c, Handler mH)  {
         super(c);
         gap = c;
         mHandler = mH;
         old_ht = 0;
	}

	// Tells the activity's KeyBoard whether the height changed since the last measure.
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int ht = MeasureSpec.getSize(heightMeasureSpec);
		((IGE21liteActivity)gap).keyBoard.onMeasure(ht != old_ht);
		old_ht = ht;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Back is handled before any IME gets it, so the page's backKeyDown() decides what happens.
	 * Only the down event posts BACK; both events are consumed. With no dispatcher state, default
	 * handling applies.
	 */
	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
       if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
	     KeyEvent.DispatcherState state;
           state = getKeyDispatcherState();
           if (state != null) { 
        	  if (event.getAction() == KeyEvent.ACTION_DOWN) {
        	    Message msg = mHandler.obtainMessage();
        	    msg.what = BACK;
        	    mHandler.sendMessage(msg);
        	  }
        	  return true;
           } 
      }
	  return super.dispatchKeyEventPreIme(event);
	}
 }
