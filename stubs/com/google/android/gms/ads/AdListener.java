// Stand-in for the ad SDK's AdListener, which no registry here serves: the callbacks the app overrides.
// This stand-in always fills; a test plays a failed load through onAdFailedToLoad.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdClosed() {
	}
}
