package net.norlatec.trans_022_ar_ru;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** MainActivity's jobs, through the bridge it gives the page as "android". */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity activity;
	private WebView mv;
	private MainActivity.JavaScriptExtention bridge;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		mv = activity.findViewById(R.id.webview);
		bridge = (MainActivity.JavaScriptExtention) shadowOf(mv).getJavascriptInterface("android");
	}

	private SoftKeyboardDectectorView detector() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof SoftKeyboardDectectorView) {
				return (SoftKeyboardDectectorView) content.getChildAt(i);
			}
		}
		throw new AssertionError("no SoftKeyboardDectectorView over the content");
	}

	// Job 9: the detector's height changes reach the page as keyboard shown and hidden.
	@Test
	public void keyboardReport() {
		SoftKeyboardDectectorView detector = detector();
		int height = activity.getWindowManager().getDefaultDisplay().getHeight();
		int full = detector.getHeight();
		int top = full / 2;

		// The first layout, at start, reports nothing.
		assertEquals("0", bridge.nativekey());

		detector.layout(0, 0, detector.getWidth(), top);
		assertEquals("1", bridge.nativekey());
		assertEquals(height + "//" + (double) top, bridge.nativeH());
		assertEquals(String.valueOf((double) top / height * 100), bridge.nativekeyboardH());

		detector.layout(0, 0, detector.getWidth(), full);
		assertEquals("2", bridge.nativekey());
	}
}
