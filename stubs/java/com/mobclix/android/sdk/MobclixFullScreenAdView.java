package com.mobclix.android.sdk;

import android.app.Activity;

public class MobclixFullScreenAdView {
	public MobclixFullScreenAdView(Activity activity) { }
	public void requestAd() { /* SKELETON */ }
	public boolean hasAd() { return false; /* SKELETON */ }
	public void displayRequestedAd() { /* SKELETON */ }
	public void addMobclixAdViewListener(MobclixFullScreenAdViewListener listener) { /* SKELETON */ }
}
