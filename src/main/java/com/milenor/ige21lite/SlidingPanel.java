/*
 * Moves a page panel vertically in and out with a TranslateAnimation. toggle() takes the target
 * state from the current visibility. At the end of the animation collapseListener sets newOpen,
 * sets the panel GONE if it closed, and for a non-keyboard panel posts SLIDE_END. height() reports
 * the panel's previous state until the slide finishes.
 */
package com.milenor.ige21lite;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
* FrameLayout that can be animated via sliding.
*
* animate(dur)
* toggle() 
* setHeight(h, dur)
*/ 

public class SlidingPanel extends FrameLayout {           
	private int speed = 300;
	private boolean isOpen = true;
	private boolean isKbd;
	/**
	 * Lags isOpen during a slide; toggle sets it to the old state and collapseListener updates it
	 * at the end.
	 */
	private boolean newOpen = true;
	private Handler mHandler;
	private int old_ht;
	
	public SlidingPanel(Context context, Handler h, boolean open, boolean kbd) {
		super(context);
		mHandler = h;
		isKbd = kbd;
		isOpen = open;
		// A panel created closed runs a zero-length close, whose end listener sets it GONE.
		if (!open) animate(0);
		setBackgroundColor(Color.BLACK);
	}

	public void setHeight(int h, int dur) {
	    final ResizeAnimation a = new ResizeAnimation(this, h);
	    a.setDuration(dur);
	    a.setAnimationListener(defaultListener);
	    startAnimation(a);		
	}
	
	/**
	 * Example: show 1 while hidden toggles it open, and show 1 while visible does nothing. Returns
	 * whether it was hidden before.
	 */
	public boolean show(int show) {
		boolean toShow = (show != 0);
		boolean hidden = (getVisibility() != View.VISIBLE);
		if (toShow == hidden) toggle();
		return hidden;
	}
	
	public boolean toggle() {
		isOpen = (getVisibility() != View.VISIBLE);
		newOpen = !isOpen;
		// Made visible before opening so the slide-in is drawn, while closing waits for the
		// animation end to hide it.
		if (isOpen) setVisibility(View.VISIBLE);
		animate(speed);
		return isOpen;
	}
	
	public void animate(int dur) {
		TranslateAnimation slide;
		if (isOpen) {
			// Starts one panel height below and moves up into place.
			slide = new TranslateAnimation(0,0, getHeight(),0);
		} else { 
		    slide = new TranslateAnimation(0,0, 0,getHeight());
		}		        
	    slide.setAnimationListener(collapseListener);	        		                
	    slide.setDuration(dur);
	    slide.setInterpolator(new AccelerateInterpolator(1.0f));
	    startAnimation(slide);
	}

	public int height() {
		return (newOpen ? getHeight() : 0);
	}
	
	public void resetHeight(int ht) {
		// Ignored while closed, but old_ht is still recorded, so reopening does not apply a height
		// that arrived while closed.
		if (isOpen) {
			if (ht != old_ht)
		        setHeight(ht,0);
		}
		old_ht = ht;
	}
	
	Animation.AnimationListener defaultListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {}
		@Override
		public void onAnimationRepeat(Animation animation) {}
		@Override
		public void onAnimationStart(Animation animation) {}
    };
    
    Animation.AnimationListener collapseListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
        	newOpen = isOpen; // set after end of animation
            if (!isOpen) setVisibility(View.GONE);
			if (!isKbd) {
			    Message msg = mHandler.obtainMessage(); // refresh page
			    msg.what = SubView.SLIDE_END;
		        mHandler.sendMessage(msg);
			}
        }
		@Override
		public void onAnimationRepeat(Animation animation) {}
		@Override
		public void onAnimationStart(Animation animation) {}
	};
}
