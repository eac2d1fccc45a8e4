/*
 * Each instance is exposed to a page's JavaScript and bound to one target WebView and the activity
 * handler. Layout requests are posted as Messages with a what code and arg1 and applied by the
 * handler. sendJS runs script in the target view. Globals read and write the shared int array, and
 * preferences are stored as strings. An instance can own one Clock that draws into the target and
 * restarts itself through RESTART messages.
 */
package com.milenor.ige21lite;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONObject;

public class SubView {
	public static final int SLIDE = 1;
	public static final int SLIDE_END = 2;
	public static final int SET_HT = 3;
	public static final int KBD = 4;
	public static final int KBD_HT = 5;
	public static final int QUIT = 6;

	private WebView hView;
	private Handler mHandler;
	private boolean show;
	private Clock timer;
	int cDuration;
	boolean cSnd;
	int count;
	public int lastTime;
	public int[] data;
	public SharedPreferences prefs;
	boolean kbd;

	public SubView(WebView v, Handler h, int[] g, SharedPreferences p) {
		hView = v;
		mHandler = h;
		show = true;
		data = g;
		prefs = p;
		kbd = false;
	}

	public void sendJS (String js) {
 		hView.loadUrl("javascript:" + js);
	}

	public int height() {
		return hView.getHeight();
	}

	public int visHeight() {
		SlidingPanel p = (SlidingPanel)hView.getParent();
		// Only valid when the target sits in a SlidingPanel (footer or keyboard); the header's
		// parent is a plain FrameLayout.
		return p.height();
	}

	public void setHeight(int h) {
		sendMessage(SET_HT,h);
	}

	public void resetKbd(int h) {
		sendMessage(KBD_HT,h);
	}

	public void sendMessage(int flag, int height) {
		Message msg = mHandler.obtainMessage();
		msg.what = flag;
		msg.arg1 = height;
		mHandler.sendMessage(msg);
	}

	public boolean toggleShow() {
		show = !show;
		sendMessage(SLIDE,0);
		return show;
	}

	public boolean showKeyboard(int kbd) {
		sendMessage(KBD,kbd);
		// Records the last keyboard request in the shared slot 4.
		data[4] = kbd;
		return this.kbd;
	}

	public int getGlobal(int index) {
		// Valid indexes are 0 to 9, the size of the activity's array.
		return data[index];
	}

	public void setGlobal(int index, int value) {
		data[index] = value;
	}

	// JSON representation of preferences
	public String getPreferences() {
		// Builds {"key":"value",...} from all preferences, with keys and values quoted as JSON strings
		// and values written through their string form.
		Map<String,?> m = prefs.getAll();
		String out = "{";
		Entry<String,?> e;
		for (Iterator<? extends Entry<String,?>> i = m.entrySet().iterator(); i.hasNext();) {
			if (out != "{") out = out +',';
			e = i.next();
			out = out + JSONObject.quote(e.getKey()) + ':' + JSONObject.quote(String.valueOf(e.getValue()));
		}
		out = out +'}';
		return out;
	}

	public String getPreference(String key) {
		return prefs.getString(key,"");
	}

	public void setPreference(String key, String pref) {
		SharedPreferences.Editor ed = prefs.edit();
		// An empty string removes the key, so getPreference then returns "" again.
		if ("".equals(pref)) {
			ed.remove(key);
		}
		else {
		    ed.putString(key,pref);
		}
		ed.commit();
	}
	
	public void quit() {
		sendMessage(QUIT,0);
	}
	
	public void startClock(int duration, boolean sound, boolean end) {
		cDuration = duration;
		cSnd = sound;
		// Any running clock is cancelled first, so only one timer updates the view.
		if (timer != null) timer.cancel();
		timer = new Clock(cDuration,sound,hView,end,mHandler);
		timer.start();
		sendJS("initClock()");
		// Resetting count allows 101 more restarts (count 0 through 100) before cycling stops.
		count = 0;
	}

	public void restartClock() {
		if (count<=100) {
			count += 1;
			// Restarted clocks always use end false, so they repeat rather than finish.
			timer = new Clock(cDuration,cSnd,hView,false,mHandler);
			timer.start();
		}
	}
	
	public void stopClock() {
		if (timer != null) {
            timer.cancel();
		    // Elapsed seconds are saved for Time() before the timer is dropped.
		    lastTime = timer.getTime();
		    timer = null;
		}
	}

	public void pauseClock() {
		if (timer != null) {
		  // The timer is kept so resumeClock() can rebuild it from its remaining time.
		  timer.cancel();
		}
	}

	public void resumeClock() {
		if (timer != null) {
			// A cancelled CountDownTimer restarts from its full length on start(), so a new one is
			// built from the remaining time. A running timer is cancelled first.
			timer.cancel();
			timer = new Clock(timer);
			timer.start();
		}
	}
	
	public int Time() {
		return lastTime;
	}
	
	public void playSound(int index) {
		SoundManager.playSound(index,1);
	}

	public void playSoundV(int index, int divide) {
		SoundManager.playSound(index,divide);
	}
	

}
