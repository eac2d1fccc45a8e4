/*
 * Builds the screen from DroidGap's main web view with three more WebViews layered over it inside
 * a KbdFrameLayout: a header at the top in a plain FrameLayout, and a footer and a keyboard page,
 * each at the bottom in a SlidingPanel. The pages reach each other through JavaScript interfaces,
 * each a SubView aimed at another view, and all of them share one data array and one preferences
 * file. SubViews, panels, clocks and the body post Messages to one handler, which applies layout
 * changes and JavaScript calls.
 */
package com.milenor.ige21lite;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.phonegap.DroidGap;

public class IGE21liteActivity extends DroidGap {

	WebView appView, header, footer, keybd;
	SubView headerSubView;
	KeyBoard keyBoard; // told by body of its size changes
	SharedPreferences prefs;
	/**
	 * Ten slots starting at zero; slots 8 and 9 get the display size, and SubView.showKeyboard
	 * writes slot 4.
	 */
	int[] data; 	//Shared Data
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before init() so DroidGap shows this layout as its splash screen.
        super.setIntegerProperty("splashscreen", R.layout.back);
        super.init();
        appView = super.appView;
        WebSettings webSet = appView.getSettings(); 
        webSet.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // The container DroidGap built around appView is kept and re-added below as the bottom
        // layer of body.
        View pgap = (View)appView.getParent(); 
        prefs = this.getSharedPreferences("igelite.dat",MODE_PRIVATE);
        data = new int[10];
        for (int i=0; i<10; i++) data[i]=0;
        getDimensions();
        /*
		 * add views above the html: header (head.html), footer (foot.html)
		 * and keyboard (kbd.html)
		 */
        setContentView(R.layout.blank);  
        // body's onMeasure reads this activity's keyBoard field, which is assigned further down
        // before any layout pass needs it.
        KbdFrameLayout body = new KbdFrameLayout(this,handler);
        body.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
        // Children added later are drawn on top, so the stacking is main page, header, footer,
        // keyboard.
        body.addView(pgap);
        header = new WebView(this);
        header = addSubview(header, body,
        		new FrameLayout(this),Gravity.TOP);
        footer = new WebView(this);
        footer = addSubview(footer, body,
        		new SlidingPanel(this,handler,true,false),
        		Gravity.BOTTOM);
        keybd = new WebView(this);
        keybd = addSubview(keybd, body,
        		new SlidingPanel(this,handler,false,true),
        		Gravity.BOTTOM);
        setContentView(body);
        /*
         * addJavascriptInterface is used to allow webpages to call java actions,
         * allowing interaction between the different views.
         * Each webview has actions appropriate for the location.
         */
        appView.addJavascriptInterface(new NoScroll(this,appView),"NoScroll");
        keyBoard = new KeyBoard(this);
        // Focus goes to the main view so the soft keyboard attaches to it.
        keyBoard.direct(appView);
        appView.addJavascriptInterface(keyBoard,"KeyBoard");
        // Kept in a field because Clock RESTART messages and onDestroy reach the main page's clock
        // through this object, whose clock draws into the header.
        headerSubView = new SubView(header,handler,data,prefs);
        appView.addJavascriptInterface(headerSubView,"Head");
        appView.addJavascriptInterface(
        		new SubView(footer,handler,data,prefs),"Foot");
        header.addJavascriptInterface(
        		new SubView(appView,handler,data,prefs),"App");
        footer.addJavascriptInterface(
        		new SubView(appView,handler,data,prefs),"App");
        // A separate SubView from headerSubView, so a clock started from the keyboard page has its
        // own timer state.
        keybd.addJavascriptInterface(
        		new SubView(header,handler,data,prefs),"Head");
        appView.addJavascriptInterface(
        		new SubView(keybd,handler,data,prefs),"Kbd");
        // Load sounds:
        SoundManager.getInstance();
        // The pool must exist before loadSounds() fills it.
        SoundManager.initSounds(this);
        SoundManager.loadSounds();
        // load pages:
        keybd.loadUrl("file:///android_asset/www/kbd.html");
        header.loadUrl("file:///android_asset/www/head.html");
        footer.loadUrl("file:///android_asset/www/foot.html");
        super.loadUrl("file:///android_asset/www/index.html");
        this.getWindow().setBackgroundDrawable(null); // remove colours
    }
    
    /**
     * Fills the subholder with view and pins the subholder to gravity g inside holder, at full
     * width and content height. It then enables JavaScript and logs page console output under the
     * tag WebConsole. It returns the same view it was given.
     */
    WebView addSubview(WebView view, FrameLayout holder, FrameLayout subholder, int g) {
    	view.setLayoutParams(new ViewGroup.LayoutParams(
    			ViewGroup.LayoutParams.FILL_PARENT, 
    			ViewGroup.LayoutParams.FILL_PARENT));
    	view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		view.setVerticalScrollBarEnabled(false); // eliminates scrollbars
		view.setHorizontalScrollBarEnabled(false);
        subholder.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT,
				g));
        subholder.addView(view);
		holder.addView(subholder);
        view.setWebChromeClient(new WebChromeClient() {
        	@Override 
        	public boolean onJsAlert(WebView view, String url, String message, 
    	              JsResult result) {
        		// Alerts keep the default behaviour.
        		return super.onJsAlert(view, url, message, result);
    		}
		    @Override  
		    public void onConsoleMessage(String message, int lineNumber, 
		    		String sourceID) {  
		    	Log.d("WebConsole", message + " in line " + lineNumber + ", " + 
		    			sourceID);  
		    } 
		});
		WebSettings set = view.getSettings();
		set.setJavaScriptEnabled(true); 
		set.setLightTouchEnabled(true);
		return view;
    }
    
    // necessary to release memory allocated to sounds
    @Override
    public void onDestroy() {
      // The header's clock is stopped and sounds are released before the activity is torn down.
      headerSubView.stopClock();
      SoundManager.cleanup();
      super.onDestroy();
    }
    
    /**
     * Pages read the size through getGlobal(8) and getGlobal(9).
     */
    public void getDimensions () {
		Display display = getWindowManager().getDefaultDisplay();
		data[8] = display.getWidth();
		data[9] = display.getHeight();
    }
    
	// Handler for messages from SubViews
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ViewGroup.LayoutParams lp;
			// The codes come from SubView (1 to 6), Clock (10) and KbdFrameLayout (20, 21); they
			// must stay distinct because they share this switch.
			switch (msg.what) {
			case SubView.SLIDE: //toggle footer
				((SlidingPanel)footer.getParent()).toggle();
				break;
			case SubView.SLIDE_END: // refresh main page after slide
				appView.loadUrl("javascript: refreshSlide()");
				break;
			case SubView.SET_HT: //reset header height
				lp = header.getLayoutParams();
				// arg1 carries the new header height in pixels.
				lp.height = msg.arg1;
				header.setLayoutParams(lp);
				break;
			case SubView.KBD: //show or hide keybd
				((SlidingPanel)keybd.getParent()).show(msg.arg1);
				break;
			case SubView.KBD_HT: //reset keybd height
				((SlidingPanel)keybd.getParent()).resetHeight(msg.arg1);
				break;
			case SubView.QUIT: //quit
				// SubView.QUIT closes the activity directly, while KbdFrameLayout.QUIT below only
				// asks the page to run quit().
				finish();
				break;
			case Clock.RESTART: //restart clock
				headerSubView.restartClock();
				break;
			case KbdFrameLayout.BACK: 
				appView.loadUrl("javascript: backKeyDown()");
				break;
			case KbdFrameLayout.QUIT: 
				appView.loadUrl("javascript: quit()");
				break;
			}
		}
	};

}
