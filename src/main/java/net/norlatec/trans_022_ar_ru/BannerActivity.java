/*
 * Shows a local loading page and, when a network is up, an interstitial ad, then hands off to
 * MainActivity. onCreate checks the mobile and Wi-Fi states: offline it starts MainActivity at
 * once, online it loads an ad whose listener shows it once loaded and starts MainActivity when it
 * closes or fails to load. In both branches the layout's WebView is then set up to show the
 * loading page.
 */
package net.norlatec.trans_022_ar_ru;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class BannerActivity extends Activity {

	private static final String interstitial_ID = "ca-app-pub-0000000000000000/1111111111";
	private InterstitialAd interstitial;
	private WebView mv;
	private Handler mHandler;
	private Runnable mRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		ConnectivityManager connect = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = connect.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = connect.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// With neither mobile nor Wi-Fi connected, or a device without them, skip straight to
		// MainActivity.
		if ((mobile == null || mobile.getState() != NetworkInfo.State.CONNECTED)
				&& (wifi == null || wifi.getState() != NetworkInfo.State.CONNECTED)) {

			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			// Finishing takes this splash off the back stack, so Back from MainActivity doesn't
			// return to it.
			finish();

		} else {

			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId(interstitial_ID);
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitial.loadAd(adRequest);

			// The ad is shown only from onAdLoaded, and MainActivity starts when the ad closes or
			// fails to load.
			interstitial.setAdListener(new AdListener() {
				public void onAdLoaded() {
					displayInterstitial();
				}

				public void onAdFailedToLoad(int errorCode) {
					// Reusing the close handler means a failed load still reaches MainActivity and
					// finishes this activity.
					onAdClosed();
				}

				public void onAdClosed() {

					Intent intent = new Intent(BannerActivity.this,
							MainActivity.class);
					startActivity(intent);
					finish();

				}
			});
		}

		// mv stays null until this lookup, so it must run before any WebView setting below.
		setLayout();

		mv.getSettings().setUseWideViewPort(true);
		mv.getSettings().setLoadWithOverviewMode(true);
		mv.setVerticalScrollBarEnabled(false);
		mv.setHorizontalScrollBarEnabled(false);
		mv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mv.getSettings().setAllowFileAccess(true);
		// Clearing the cache and turning caching off makes the WebView read loading.html from the
		// assets each time.
		mv.clearCache(true);
		mv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mv.loadUrl("file:///android_asset/www/loading.html");

	}

	private void setLayout() {
		mv = findViewById(R.id.webview);
	}

	/**
	 * Does nothing while the ad isn't loaded yet; here it is reached from onAdLoaded.
	 */
	public void displayInterstitial() {
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}
}
