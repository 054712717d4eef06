/*
 * Robolectric tests that drive MainActivity as its page would. Setup goes through the splash,
 * idles so its ad closes and it starts MainActivity, then takes the WebView and the object
 * registered on it as "android". Each test calls bridge methods and reads the answer in one of
 * three places. These are the last URL loaded into the WebView (every javascript: call to the
 * page), the latest AlertDialog, or the next started activity. Keyboard and touch tests resize the
 * detector by hand to make a keyboard top, and ad tests step the main looper's timed tasks one at
 * a time.
 */
package net.norlatec.trans_022_ar_ru;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.ads.InterstitialAd;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

/** MainActivity's jobs, through the bridge it gives the page as "android". */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private WebView mv;
	private MainActivity.JavaScriptExtention bridge;

	@Before
	public void start() {
		// From the launcher, as the app runs: the splash hands on to MainActivity.
		BannerActivity banner = Robolectric.buildActivity(BannerActivity.class).setup().get();
		// Without this idle the splash's ad never closes, next is null, and MainActivity would be
		// built without the splash's intent.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(banner).getNextStartedActivity();
		// setup() runs create, start, postCreate, resume and visible, so the WebView and its
		// bridge exist when the fields below are read.
		controller = Robolectric.buildActivity(MainActivity.class, next).setup();
		activity = controller.get();
		mv = activity.findViewById(R.id.webview);
		bridge = (MainActivity.JavaScriptExtention) shadowOf(mv).getJavascriptInterface("android");
	}

	private String page() {
		return shadowOf(mv).getLastLoadedUrl();
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Idles after the click because an AlertDialog button reaches its listener through a message
	 * on the main looper, not during performClick.
	 */
	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sharing goes through a chooser, so the started intent is ACTION_CHOOSER carrying the
	 * ACTION_SEND intent in EXTRA_INTENT. This unwraps it and checks both actions.
	 */
	private Intent chooserTarget() {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send;
	}

	/**
	 * Searches only the direct children of android.R.id.content, so the detector must be added
	 * straight to the content frame, not nested.
	 */
	private SoftKeyboardDectectorView detector() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof SoftKeyboardDectectorView) {
				return (SoftKeyboardDectectorView) content.getChildAt(i);
			}
		}
		throw new AssertionError("no SoftKeyboardDectectorView over the content");
	}

	@Test
	public void pageLoadsWithBridgeAndIsToldThePair() {
		assertTrue(mv.getSettings().getJavaScriptEnabled());
		assertEquals("file:///android_asset/www/index.html", page());
		// From targetSdk 17 the page sees only the bridge's annotated methods.
		for (Method method : MainActivity.JavaScriptExtention.class.getDeclaredMethods()) {
			assertTrue(method.getName(), method.isAnnotationPresent(JavascriptInterface.class));
		}

		// Called by hand because the shadow WebView loads no page; the pair 'ar_ru' is what the
		// page is told.
		shadowOf(mv).getWebViewClient().onPageFinished(mv, "file:///android_asset/www/index.html");
		assertEquals("javascript:loaded('ar_ru');", page());
	}

	// The page is packed as an asset, defines what MainActivity calls, and lists its codes in the
	// order of nSelect2's items.
	@Test
	public void pageIsPackedWithWhatMainActivityCalls() throws Exception {
		String html;
		try (InputStream in = activity.getAssets().open("www/index.html")) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		for (String function : new String[] { "loaded(nation)", "setSelected(field, index)", "setSpeak(text)",
				"setMenu(n)", "exit()" }) {
			assertTrue(function, html.contains("function " + function));
		}
		// 13 is the length of "var codes = [", so the list starts just after the bracket. It ends
		// at the first "];" in the file, so no "];" may come earlier in the page.
		String list = html.substring(html.indexOf("var codes = [") + 13, html.indexOf("];"));
		// Drops whitespace and single quotes: " 'ar', 'en'" becomes "ar,en" and splits into two
		// codes.
		String[] codes = list.replaceAll("[\\s']", "").split(",");
		// The count and positions must match nSelect's items: index 30 is "ru" here and
		// "Russian(русский)" in the picker.
		assertEquals(40, codes.length);
		assertEquals("ar", codes[0]);
		assertEquals("zh-CHS", codes[3]);
		assertEquals("ru", codes[30]);
		assertEquals("vi", codes[39]);
	}

	@Test
	public void backAsksThePageWhoseExitOpensTheDialog() {
		// Back is consumed and only asks the page; the dialog opens when the page answers by
		// calling backout.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK)));
		assertEquals("javascript:exit();", page());

		bridge.backout();
		AlertDialog cancelled = dialog();
		assertEquals("Exit?", shadowOf(cancelled).getMessage());
		// Negative only closes the dialog; positive, tried next, finishes the activity.
		click(cancelled, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(cancelled.isShowing());
		assertFalse(activity.isFinishing());

		bridge.backout();
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void shareFromTheExitDialog() {
		bridge.backout();
		// Neutral is the share button.
		click(dialog(), DialogInterface.BUTTON_NEUTRAL);

		Intent send = chooserTarget();
		String name = activity.getString(R.string.app_name);
		assertEquals(name, send.getCharSequenceExtra(Intent.EXTRA_SUBJECT).toString());
		// The text is the quoted app name, " PlayStore Download", a newline, and the store link
		// built from the package name.
		assertEquals("'" + name + "' PlayStore Download\nhttps://play.google.com/store/apps/details?id="
				+ "net.norlatec.trans_022_ar_ru", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void languagePickerSendsTheIndex() {
		// "lang" comes back as setSelected's first argument, so the page knows which field the
		// index is for.
		bridge.nSelect("lang");
		CharSequence[] items = shadowOf(dialog()).getItems();
		assertEquals(40, items.length);
		assertEquals("Russian(русский)", items[30].toString());

		shadowOf(dialog()).clickOnItem(30);
		// The index is sent quoted, as a string.
		assertEquals("javascript:setSelected('lang', '30')", page());
	}

	// A code it doesn't know speaks nothing.
	@Test
	public void speakSetsTheLanguageBySuffix() {
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());

		bridge.ttsStart("ar", "مرحبا");
		assertNull(tts.getLastSpokenText());

		bridge.ttsStart("ru", "привет");
		// The "ru" code gives Locale("ru", "RUS"), with a three-letter country.
		assertEquals(new Locale("ru", "RUS"), tts.getCurrentLanguage());
		assertEquals("привет", tts.getLastSpokenText());
		// QUEUE_FLUSH means each call drops whatever is still being spoken.
		assertEquals(TextToSpeech.QUEUE_FLUSH, tts.getQueueMode());
	}

	// The chosen result reaches the page with its quote and backslash escaped.
	@Test
	public void voiceInputSendsTheChosenResult() {
		bridge.voiceIntend("ja");
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, started.intent.getAction());
		// The short code "ja" goes to the recognizer as "ja_JP".
		assertEquals("ja_JP", started.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));

		Intent data = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<>(Arrays.asList("first", "it's a\\b")));
		// receiveResult finds the pending request by its intent and hands the result to the
		// activity's onActivityResult.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
		assertArrayEquals(new CharSequence[] { "first", "it's a\\b" }, shadowOf(dialog()).getItems());

		shadowOf(dialog()).clickOnItem(1);
		// Traced: it's a\b becomes it\'s a\\b inside the JavaScript string, so the page gets the
		// text back unchanged.
		assertEquals("javascript:setSpeak('it\\'s a\\\\b')", page());
	}

	@Test
	public void cancelledRecognizerTellsThePageNothing() {
		bridge.voiceIntend("en");
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		AlertDialog before = dialog();

		shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, null);
		// The same dialog as before means no picker opened, and the page URL is still the first
		// load.
		assertEquals(before, dialog());
		assertEquals("file:///android_asset/www/index.html", page());
	}

	@Test
	public void memoMenuSendsTheChoiceAndSharesTheMemo() {
		bridge.menuSend();
		assertArrayEquals(new CharSequence[] { "Memo Share", "Memo Del" }, shadowOf(dialog()).getItems());
		shadowOf(dialog()).clickOnItem(1);
		// The chosen item's index is sent, so 1 is "Memo Del".
		assertEquals("javascript:setMenu('1')", page());

		bridge.nSend("memo text");
		assertEquals("memo text", chooserTarget().getStringExtra(Intent.EXTRA_TEXT));
	}

	// The detector's height changes reach the page as keyboard shown and hidden.
	@Test
	public void keyboardReport() {
		SoftKeyboardDectectorView detector = detector();
		int height = activity.getWindowManager().getDefaultDisplay().getHeight();
		int full = detector.getHeight();
		// Half the detector's height stands for a keyboard whose top is mid-screen.
		int top = full / 2;

		// The first layout, at start, reports nothing.
		assertEquals("0", bridge.nativekey());

		// Shrinking the detector calls onSizeChanged with h < oldh, the shown case.
		detector.layout(0, 0, detector.getWidth(), top);
		assertEquals("1", bridge.nativekey());
		// With a display height of 800 and a top of 400, nativeH gives "800//400.0" and
		// nativekeyboardH gives "50.0" (400 / 800 * 100).
		assertEquals(height + "//" + (double) top, bridge.nativeH());
		assertEquals(String.valueOf((double) top / height * 100), bridge.nativekeyboardH());

		// Growing back calls the hidden case, which reports "2".
		detector.layout(0, 0, detector.getWidth(), full);
		assertEquals("2", bridge.nativekey());
	}

	/**
	 * A tap at x, y percent of the screen: it passes through the detector laid over the content to
	 * the WebView's touch listener. True when the listener keeps it from the WebView.
	 */
	private boolean tap(double x, double y) {
		// Turns percent into pixels of the default display, e.g. 50% of a 320-pixel width gives x
		// 160.
		float px = (float) (x / 100 * activity.getWindowManager().getDefaultDisplay().getWidth());
		float py = (float) (y / 100 * activity.getWindowManager().getDefaultDisplay().getHeight());
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, py, 0);
		// The detector must not consume the down, or the WebView under it would never get it.
		assertFalse(detector().dispatchTouchEvent(down));
		// The listener is called directly with the down, then the up. The up is always delivered,
		// since its call is evaluated before "&& kept".
		boolean kept = shadowOf(mv).getOnTouchListener().onTouch(mv, down);
		return shadowOf(mv).getOnTouchListener().onTouch(mv,
				MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, px, py, 0)) && kept;
	}

	/** Shows the keyboard with its top at 80% of the screen and turns the zones on. */
	private void zonesOn() {
		int height = activity.getWindowManager().getDefaultDisplay().getHeight();
		// Makes the keyboard top 80% of the screen height.
		detector().layout(0, 0, detector().getWidth(), height * 80 / 100);
		// With these values the taps below fall in three columns at x 10, 50 and 90, sending 1, 2
		// and 3. Only heights from 71% to 79% land inside; 60% does not.
		bridge.setBox(33, 10, 33);
		// "1" turns the zones on; zoneEdges turns them off with "0".
		bridge.nativetouch("1");
	}

	@Test
	public void tapInTheMiddleZoneIsSent() {
		zonesOn();
		assertTrue(tap(50, 75));
		assertEquals("2", bridge.nativesend());
		// nIntSent0 resets the sent zone to "0", so every later check starts clear.
		bridge.nIntSent0();
		assertEquals("0", bridge.nativesend());
	}

	@Test
	public void zoneEdges() {
		zonesOn();
		// 79% is just above the keyboard top and still counts.
		tap(10, 79);
		assertEquals("1", bridge.nativesend());
		tap(90, 71);
		assertEquals("3", bridge.nativesend());
		bridge.nIntSent0();

		// Above the box nothing is sent.
		assertFalse(tap(10, 60));
		assertEquals("0", bridge.nativesend());

		// With the zones off, the WebView takes every touch.
		bridge.nativetouch("0");
		assertFalse(tap(50, 75));
		assertEquals("0", bridge.nativesend());
	}

	private InterstitialAd interstitial() throws Exception {
		// Reads MainActivity's private field named interstitial, so renaming that field breaks the
		// ad tests.
		Field field = MainActivity.class.getDeclaredField("interstitial");
		field.setAccessible(true);
		return (InterstitialAd) field.get(activity);
	}

	@Test
	public void adShowsAtTheNextPollAfterTheRequest() throws Exception {
		// One second runs the posted load and the timed polls, and the ad stays loaded because
		// nothing has asked for it yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(interstitial().isLoaded());

		bridge.ad();
		// The next poll alone, before the next ad loads.
		shadowOf(Looper.getMainLooper()).runOneTask();
		// Only show clears loaded here, so false proves the poll showed the ad.
		assertFalse(interstitial().isLoaded());
	}

	@Test
	public void adRequestIsConsumedByOnePoll() throws Exception {
		bridge.ad();
		// The request comes before any ad has loaded; a poll within this second uses it up without
		// showing, so the ad loads and stays loaded.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(interstitial().isLoaded());

		// The next poll finds no request left and shows nothing.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertTrue(interstitial().isLoaded());
	}

	@Test
	public void pollEndsWithTheActivity() {
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// ZERO means nothing is left scheduled, so destroy stopped the repeating poll.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	// Web links open a viewer, so no remote page gets the bridge; the app's own files stay
	// in the WebView.
	@Test
	public void webLinksOpenAViewer() {
		// Clears what setup started, such as the speech data check, so the null below comes from
		// this URL alone.
		shadowOf(activity).clearNextStartedActivities();
		WebViewClient client = shadowOf(mv).getWebViewClient();
		// False lets the WebView load the asset itself.
		assertFalse(client.shouldOverrideUrlLoading(mv, "file:///android_asset/www/index.html"));
		assertNull(shadowOf(activity).getNextStartedActivity());

		for (String url : new String[] { "http://example.com/", "https://example.com/" }) {
			assertTrue(client.shouldOverrideUrlLoading(mv, url));
			Intent view = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(url, view.getDataString());
		}
	}

	@Test
	public void failedSpeechDataCheckStartsTheInstall() {
		// The speech data check is the first activity started for a result during setup, and it
		// uses request code 1234.
		ShadowActivity.IntentForResult check = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.intent.getAction());
		assertEquals(1234, check.requestCode);
		// Clears the queue so the checks below see only what each result starts.
		shadowOf(activity).clearNextStartedActivities();

		shadowOf(activity).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
		// A passing check starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());

		shadowOf(activity).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
		assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA,
				shadowOf(activity).getNextStartedActivity().getAction());
	}
}
