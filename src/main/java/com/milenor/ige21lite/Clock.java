/*
 * Counts down a number of seconds in one-second ticks and, on each tick, sends the elapsed second
 * to the page's setHand() in the given WebView, optionally with a tick sound. With end set,
 * finishing calls endClock() and plays sound 3. Without it, finishing posts RESTART to the handler
 * so the owner can start another cycle. timeLeft is refreshed on every tick, so the copy
 * constructor can resume from it and getTime() can report elapsed seconds.
 */
package com.milenor.ige21lite;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

public class Clock extends CountDownTimer {
  public static final int RESTART = 10;  
  private WebView view;
  long duration;
  long timeLeft;
  boolean sound;
  boolean end;
  Handler mHandler;

	public Clock(int duration, boolean sound, WebView v, boolean end, Handler h) {
    super(duration*1000, 1000);	
    this.duration = this.timeLeft = duration*1000;
    this.view = v;
    this.sound = sound;
    this.end = end;
    this.mHandler = h;
  }
  
	public Clock(Clock c) {
    // Runs only for the remaining time but keeps the original duration, so elapsed time stays
    // continuous: with duration 60000 and timeLeft 25000, the first tick shows about 35 s.
    super(c.timeLeft, 1000);	
    this.timeLeft = c.timeLeft;
    this.duration = c.duration;
    this.view = c.view;
    this.sound = c.sound;
    this.end = c.end;
    this.mHandler = c.mHandler;
  }
	
	@Override
	public void onFinish() {
    if (this.end) {
      this.timeLeft = 0;
      // Duration seconds modulo 60, e.g. 90 s gives 30.
      int secs = (int) (duration/1000) % 60;
      view.loadUrl("javascript:endClock("+secs+")");
      if (sound) 
        SoundManager.playSound(3, 1);
    }
    else {
      Message msg = mHandler.obtainMessage();   
      msg.what = RESTART;
      mHandler.sendMessage(msg);	    
    }	  
	}
	@Override
	public void onTick(long millisUntilFinished) {
    float vol;
	  this.timeLeft = millisUntilFinished;
	  int ms = (int) (duration-millisUntilFinished);
    int secs = ms/1000;
    int mins = secs/60;
    secs = secs%60;
    view.loadUrl("javascript:setHand("+secs+")");
    if (sound) {
      vol = 0.25f;
      if (this.end) {
        // Example: with timeLeft 5000, t is 0.25, so vol is 0.25 + 0.75*0.75 = 0.8125, rising
        // toward 1.0 at zero.
        float t = timeLeft/20000f; // last 20 seconds
        if (t<1) vol += 0.75*(1-t);
      }
      SoundManager.clockSound(1, vol);
    }
    // Rings at each whole elapsed minute, e.g. duration 90000 with 30000 left gives mins 1 and
    // secs 0; the >999 test skips the last tick.
    if (mins>0 && secs==0 && millisUntilFinished>999) ringClock();
	}
	
	void ringClock() {
    view.loadUrl("javascript:flipClass('clock','ring',100)");
    if (sound)  
      SoundManager.playSound(2, 1);
	}
	int getTime() {
     // Elapsed whole seconds, e.g. (60000-25000)/1000 = 35.
     return (int)((duration-timeLeft)/1000);
  }
}
