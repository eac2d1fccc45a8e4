package com.phonegap;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.HashMap;

/**
 * Stand-in for PhoneGap's DroidGap activity, which no package registry serves. It holds only what
 * this app calls: the page's WebView appView in a parent layout that init() makes the content
 * view, integer properties, and loadUrl. The "splashscreen" property names a layout shown over the
 * page until the page has finished loading.
 */
public class DroidGap extends Activity {

	protected WebView appView;
	private HashMap<String, Integer> properties = new HashMap<String, Integer>();

	public void setIntegerProperty(String name, int value) {
		properties.put(name, value);
	}

	public void init() {
		final FrameLayout root = new FrameLayout(this);
		appView = new WebView(this);
		root.addView(appView);
		Integer splash = properties.get("splashscreen");
		final View splashView = (splash == null) ? null
				: getLayoutInflater().inflate(splash, root, false);
		if (splashView != null) root.addView(splashView);
		appView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				if (splashView != null) root.removeView(splashView);
			}
		});
		setContentView(root);
	}

	public void loadUrl(String url) {
		appView.loadUrl(url);
	}
}
