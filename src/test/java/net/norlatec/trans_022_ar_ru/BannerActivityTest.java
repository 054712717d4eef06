/*
 * Robolectric tests of the splash screen's one choice. With no connection it starts MainActivity
 * and finishes; otherwise it waits for the interstitial to load, show and close. The network state
 * must be set through the shadow ConnectivityManager before create, because the first test expects
 * the handoff to be done by the end of create. The InterstitialAd here finishes a load only when
 * the main looper runs its posted task, and its show calls onAdClosed at once. So idling the
 * looper is what moves a connected splash on, and a failed load is played through the listener the
 * activity installed.
 */
package net.norlatec.trans_022_ar_ru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The splash screen. */
@RunWith(RobolectricTestRunner.class)
public class BannerActivityTest {

	private static ConnectivityManager connect() {
		return (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * Keeps the two states in step: CONNECTED gives DetailedState.CONNECTED and any other state
	 * gives DISCONNECTED. Subtype 0 and available true are the same for every call.
	 */
	private static void network(int type, NetworkInfo.State state) {
		NetworkInfo.DetailedState detailed = state == NetworkInfo.State.CONNECTED
				? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
		shadowOf(connect()).setNetworkInfo(type,
				ShadowNetworkInfo.newInstance(detailed, type, 0, true, state));
	}

	/**
	 * getNextStartedActivity removes the intent it returns and gives null when nothing was
	 * started. A missing handoff therefore fails on next.getComponent() with a
	 * NullPointerException rather than on the assertion.
	 */
	private static void assertStartedMain(BannerActivity banner) {
		Intent next = shadowOf(banner).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(banner.isFinishing());
	}

	@Test
	public void withoutNetworkGoesStraightToMain() {
		network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED);
		network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);

		// Started as the launcher starts it.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("net.norlatec.trans_022_ar_ru");
		// Fails if the manifest's launcher entry points anywhere but BannerActivity.
		assertEquals(BannerActivity.class.getName(), launch.getComponent().getClassName());
		BannerActivity banner = Robolectric.buildActivity(BannerActivity.class, launch).create().get();

		assertStartedMain(banner);
		WebView mv = banner.findViewById(R.id.webview);
		// The loading page stays as the WebView's last URL even though the activity has already
		// finished.
		assertEquals("file:///android_asset/www/loading.html", shadowOf(mv).getLastLoadedUrl());
	}

	@Test
	public void withNetworkShowsTheAdThenMain() {
		network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED);
		network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);

		ActivityController<BannerActivity> controller = Robolectric.buildActivity(BannerActivity.class);
		// create() only, so the ad load the activity asks for is still waiting on the paused main
		// looper.
		BannerActivity banner = controller.create().get();

		// Until the ad has loaded, shown and closed, the splash stays.
		assertNull(shadowOf(banner).getNextStartedActivity());
		assertFalse(banner.isFinishing());

		// Runs the posted load. onAdLoaded follows, the show that comes after it closes at once,
		// and that close is what starts MainActivity.
		shadowOf(Looper.getMainLooper()).idle();

		assertStartedMain(banner);
	}

	// A Wi-Fi-only device has no mobile network info at all.
	@Test
	public void wifiOnlyDeviceShowsTheAdThenMain() {
		network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
		// Setting null makes getNetworkInfo(TYPE_MOBILE) give null to the activity instead of a
		// disconnected entry.
		shadowOf(connect()).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);

		BannerActivity banner = Robolectric.buildActivity(BannerActivity.class).create().get();
		shadowOf(Looper.getMainLooper()).idle();

		assertStartedMain(banner);
	}

	@Test
	public void adThatFailsToLoadGoesOnToMain() throws Exception {
		network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
		// With no idle, the posted load never finishes, so the failure below is the only ad event
		// the activity sees.
		BannerActivity banner = Robolectric.buildActivity(BannerActivity.class).create().get();

		// Reads the activity's private field named interstitial, so renaming that field breaks
		// this test at getDeclaredField.
		Field field = BannerActivity.class.getDeclaredField("interstitial");
		field.setAccessible(true);
		// 3 is the SDK's "no fill".
		((InterstitialAd) field.get(banner)).getAdListener().onAdFailedToLoad(3);

		assertStartedMain(banner);
	}
}
