package com.mobclix.android.sdk;

/** Stand-in for the SDK's listener of an interstitial's loads and showing. */
public interface MobclixFullScreenAdViewListener {
	void onFailedLoad(MobclixFullScreenAdView adView, int errorCode);
	void onFinishLoad(MobclixFullScreenAdView adView);
	void onDismissAd(MobclixFullScreenAdView adView);
	void onPresentAd(MobclixFullScreenAdView adView);
}
