/*
 * Robolectric tests that build the activity fully, then drive it by calling the JavaScript bridge
 * objects registered on its WebViews and by advancing the main looper's virtual clock. Results are
 * read back through shadows: the last URL loaded into a WebView (javascript: calls count as
 * loads), the visibility and layout height of panels, SoundPool playbacks and shared preferences.
 * The @Before method builds a new activity for each test. The sound pool is read from a static
 * field, so it is not tied to one activity instance.
 */
package com.milenor.ige21lite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;

/** Each job of the app, started by its host and driven through the objects bound on its pages. */
@RunWith(RobolectricTestRunner.class)
public class IGE21liteActivityTest {
	/**
	 * Kept so that a test can drive pause, stop and destroy.
	 */
	ActivityController<IGE21liteActivity> controller;
	IGE21liteActivity a;
	/**
	 * These are the objects the main page sees as Head, Foot and Kbd. Several tests also fetch the
	 * objects bound on the sub-pages to show that both reach the same views.
	 */
	SubView head, foot, kbd;

	@Before
	public void start() {
		controller = Robolectric.buildActivity(IGE21liteActivity.class).setup();
		a = controller.get();
		head = (SubView) bound(a.appView, "Head");
		foot = (SubView) bound(a.appView, "Foot");
		kbd = (SubView) bound(a.appView, "Kbd");
	}

	static Object bound(WebView v, String name) {
		return shadowOf(v).getJavascriptInterface(name);
	}

	static String url(WebView v) {
		return shadowOf(v).getLastLoadedUrl();
	}

	/**
	 * Runs main-looper tasks that fall due within the next ms of virtual time, so delayed posts
	 * and animations finish without real waiting. idle(0) runs only the tasks that are already
	 * due.
	 */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * The app shows, hides and sizes the container around each sub-WebView, so tests check the
	 * parent and not the WebView.
	 */
	static View panel(WebView v) {
		return (View) v.getParent();
	}

	/**
	 * f.get(null) reads a static field. A null pool means the sounds were released.
	 */
	static ShadowSoundPool sounds() throws Exception {
		Field f = SoundManager.class.getDeclaredField("mSoundPool");
		f.setAccessible(true);
		SoundPool pool = (SoundPool) f.get(null);
		return pool == null ? null : shadowOf(pool);
	}

	@Test
	public void startLoadsPagesBindsBridgesAndShowsSplashUntilLoaded() {
		assertEquals("file:///android_asset/www/index.html", url(a.appView));
		assertEquals("file:///android_asset/www/head.html", url(a.header));
		assertEquals("file:///android_asset/www/foot.html", url(a.footer));
		assertEquals("file:///android_asset/www/kbd.html", url(a.keybd));
		for (String name : new String[] {"NoScroll", "Head", "Foot", "Kbd", "KeyBoard"})
			assertNotNull(name, bound(a.appView, name));
		assertTrue(bound(a.header, "App") instanceof SubView);
		assertTrue(bound(a.footer, "App") instanceof SubView);
		assertTrue(bound(a.keybd, "Head") instanceof SubView);
		assertEquals(View.VISIBLE, panel(a.footer).getVisibility());
		assertEquals(View.GONE, panel(a.keybd).getVisibility());
		// body holds four children, the first being the frame around the main page. That frame
		// holds the WebView and the splash until page-finished fires, and then only the WebView.
		ViewGroup page = (ViewGroup) a.appView.getParent();
		ViewGroup body = (ViewGroup) page.getParent();
		assertEquals(4, body.getChildCount());
		assertSame(page, body.getChildAt(0));
		assertSame(body, panel(a.keybd).getParent());
		assertEquals(2, page.getChildCount());
		// The page-finished callback is fired by hand, which lets the test see the splash removed.
		shadowOf(a.appView).getWebViewClient().onPageFinished(a.appView, url(a.appView));
		assertEquals(1, page.getChildCount());
	}

	@Test
	public void footerSlidesClosedAndOpenThenRefreshesMainPage() {
		foot.toggleShow();
		idle(1000);
		assertEquals(View.GONE, panel(a.footer).getVisibility());
		assertEquals("javascript: refreshSlide()", url(a.appView));
		// Clears the last URL, so the next assertion proves that refreshSlide was sent again and
		// was not left over from the first toggle.
		a.appView.loadUrl("about:blank");
		((SubView) bound(a.footer, "App")).toggleShow();
		idle(1000);
		assertEquals(View.VISIBLE, panel(a.footer).getVisibility());
		assertEquals("javascript: refreshSlide()", url(a.appView));
	}

	@Test
	public void headerTakesHeight() {
		head.setHeight(42);
		// The height is expected to arrive through a posted task, hence idle(0).
		idle(0);
		assertEquals(42, a.header.getLayoutParams().height);
	}

	@Test
	public void keyboardPanelShowsTakesHeightAndHides() {
		kbd.showKeyboard(1);
		idle(1000);
		assertEquals(View.VISIBLE, panel(a.keybd).getVisibility());
		// Global slot 4 is expected to mirror the keyboard state: 1 when open, 0 when closed.
		assertEquals(1, kbd.getGlobal(4));
		kbd.resetKbd(120);
		idle(100);
		assertEquals(120, panel(a.keybd).getLayoutParams().height);
		kbd.showKeyboard(0);
		idle(1000);
		assertEquals(View.GONE, panel(a.keybd).getVisibility());
		assertEquals(0, kbd.getGlobal(4));
	}

	@Test
	public void keyboardPanelIgnoresRepeatedRequestAndHeightWhileClosed() {
		// While the panel is closed, a height request must not apply. A second open request while
		// already open must not close it.
		kbd.resetKbd(80);
		idle(100);
		assertNotEquals(80, panel(a.keybd).getLayoutParams().height);
		kbd.showKeyboard(1);
		idle(1000);
		kbd.showKeyboard(1);
		idle(1000);
		assertEquals(View.VISIBLE, panel(a.keybd).getVisibility());
	}

	@Test
	public void quitFinishesActivity() {
		((SubView) bound(a.keybd, "Head")).quit();
		idle(0);
		assertTrue(a.isFinishing());
	}

	@Test
	public void clockTicksRingsAndEnds() throws Exception {
		// Trace with a limit of 90 seconds: at 5 s the hand is at 5, so one tick per second. At 60
		// s the clock rings with the ring sound and no alarm yet. At 91 s, just past the limit,
		// endClock(30) is sent and the alarm has played.
		head.startClock(90, true, true);
		assertEquals("javascript:initClock()", url(a.header));
		idle(5000);
		assertEquals("javascript:setHand(5)", url(a.header));
		idle(55000);
		assertEquals("javascript:flipClass('clock','ring',100)", url(a.header));
		assertTrue(sounds().wasResourcePlayed(R.raw.ring));
		assertFalse(sounds().wasResourcePlayed(R.raw.alarm));
		idle(31000);
		assertEquals("javascript:endClock(30)", url(a.header));
		assertTrue(sounds().wasResourcePlayed(R.raw.alarm));
	}

	@Test
	public void clockThatDoesNotEndRestartsAtMost101Times() {
		// A one-second clock that never ends keeps restarting. Across 200 seconds the count must
		// stop at 101.
		head.startClock(1, false, false);
		idle(200000);
		assertEquals(101, a.headerSubView.count);
	}

	@Test
	public void pausedClockResumesFromRemainingTime() {
		// 10 s running plus 5 s after resume gives 15. The 20 s spent paused are not counted.
		head.startClock(60, false, true);
		idle(10000);
		head.pauseClock();
		idle(20000);
		head.resumeClock();
		idle(5000);
		head.stopClock();
		assertEquals(15, head.Time());
	}

	@Test
	public void startOrResumeReplacesRunningClock() {
		head.startClock(60, false, true);
		idle(5000);
		head.startClock(60, false, true);
		head.resumeClock();
		idle(2000);
		head.stopClock();
		a.header.loadUrl("about:blank");
		idle(5000);
		assertEquals("about:blank", url(a.header));
	}

	@Test
	public void globalsAreSharedAndHoldDisplaySize() {
		head.setGlobal(2, 7);
		assertEquals(7, ((SubView) bound(a.footer, "App")).getGlobal(2));
		// Slots 8 and 9 are expected to hold the display width and height.
		assertEquals(a.getWindowManager().getDefaultDisplay().getWidth(), kbd.getGlobal(8));
		assertEquals(a.getWindowManager().getDefaultDisplay().getHeight(), kbd.getGlobal(9));
	}

	@Test
	public void preferencesAreStoredSharedAndListed() throws Exception {
		SubView app = (SubView) bound(a.header, "App");
		app.setPreference("level", "3");
		app.setPreference("name", "ann");
		assertEquals("3", head.getPreference("level"));
		assertEquals("3", a.getSharedPreferences("igelite.dat", Context.MODE_PRIVATE).getString("level", ""));
		JSONObject all = new JSONObject(foot.getPreferences());
		assertEquals(2, all.length());
		assertEquals("ann", all.getString("name"));
		head.setPreference("level", "");
		assertEquals("", app.getPreference("level"));
		assertEquals("{\"name\":\"ann\"}", foot.getPreferences());
		app.setPreference("say", "a \"b\" \\ c");
		assertEquals("a \"b\" \\ c", new JSONObject(foot.getPreferences()).getString("say"));
	}

	@Test
	public void soundsPlayAtStreamVolumeDivided() throws Exception {
		// playSound takes a 1-based index, so sound i plays raw[i - 1].
		int[] raw = {R.raw.clock, R.raw.ring, R.raw.alarm, R.raw.button, R.raw.button2, R.raw.button16,
				R.raw.whoosh, R.raw.unwhoosh, R.raw.whoosh2, R.raw.unwhoosh2, R.raw.drop, R.raw.undrop};
		for (int i = 1; i <= 12; i++) {
			head.playSound(i);
			assertTrue("sound " + i, sounds().wasResourcePlayed(raw[i - 1]));
		}
		AudioManager am = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
		// The expected volume is the stream volume divided by twice the maximum. If the maximum
		// were 15, the left volume would be 6 / 30 = 0.2.
		float expected = 6 / (am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 2f);
		head.playSoundV(5, 2);
		List<ShadowSoundPool.Playback> played = sounds().getResourcePlaybacks(R.raw.button2);
		assertEquals(expected, played.get(played.size() - 1).leftVolume, 1e-6);
	}

	@Test
	public void crossViewScriptAndVisibleHeight() {
		// sendJS prepends "javascript:" with no space.
		foot.sendJS("go(1)");
		assertEquals("javascript:go(1)", url(a.footer));
		kbd.showKeyboard(1);
		idle(1000);
		kbd.resetKbd(120);
		idle(100);
		// visHeight is expected to report the panel height while open and 0 when closed.
		assertEquals(120, kbd.visHeight());
		kbd.showKeyboard(0);
		idle(1000);
		assertEquals(0, kbd.visHeight());
	}

	@Test
	public void backKeyPostsToMainPageOncePerPressAndQuitMessageQuits() {
		// body is the grandparent of the main WebView and receives the key before the input method
		// does.
		View body = (View) ((View) a.appView.getParent()).getParent();
		assertTrue(body.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		idle(0);
		assertEquals("javascript: backKeyDown()", url(a.appView));
		a.handler.sendEmptyMessage(KbdFrameLayout.QUIT);
		idle(0);
		assertEquals("javascript: quit()", url(a.appView));
		// The back key-up is consumed but posts nothing new, so the last URL stays quit().
		assertTrue(body.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		idle(0);
		assertEquals("javascript: quit()", url(a.appView));
	}

	@Test
	public void scrollLockSwallowsMovesOnly() {
		// With the lock on, the touch listener consumes ACTION_MOVE but lets ACTION_DOWN through.
		// The listener is fetched again after unlocking because it may have been replaced.
		NoScroll lock = (NoScroll) bound(a.appView, "NoScroll");
		MotionEvent move = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, 1, 0);
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
		lock.lock(true);
		View.OnTouchListener l = shadowOf(a.appView).getOnTouchListener();
		assertTrue(l.onTouch(a.appView, move));
		assertFalse(l.onTouch(a.appView, down));
		lock.lock(false);
		assertFalse(shadowOf(a.appView).getOnTouchListener().onTouch(a.appView, move));
	}

	@Test
	public void softKeyboardFollowsBodySizeChanges() {
		// After show, a shrink from 400 to 300 marks the keyboard visible and growing back hides
		// it. After hide(), a new show at the unchanged 300 height is not counted as visible, and
		// neither is the later growth.
		KeyBoard keys = (KeyBoard) bound(a.appView, "KeyBoard");
		View body = (View) ((View) a.appView.getParent()).getParent();
		keys.show(false);
		measure(body, 300);
		assertTrue(keys.isVisible());
		measure(body, 400);
		assertFalse(keys.isVisible());
		keys.show(false);
		measure(body, 300);
		keys.hide();
		assertFalse(keys.isVisible());
		keys.show(false);
		measure(body, 300);
		assertFalse(keys.isVisible());
		measure(body, 400);
		assertFalse(keys.isVisible());
	}

	static void measure(View v, int height) {
		// Without forceLayout, a repeat measure with the same specs can be skipped and the size
		// change would never be seen.
		v.forceLayout();
		v.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
	}

	@Test
	public void closeReleasesSoundsAndStopsClock() throws Exception {
		head.startClock(60, true, true);
		controller.pause().stop().destroy();
		assertNull(sounds());
		// Lets any clock task still posted run after teardown; the test passes only if none of
		// them throws.
		idle(2000);
	}
}
