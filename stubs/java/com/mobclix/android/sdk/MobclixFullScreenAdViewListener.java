package com.mobclix.android.sdk;

public interface MobclixFullScreenAdViewListener {
	void onFailedLoad(MobclixFullScreenAdView adView, int errorCode);
	void onFinishLoad(MobclixFullScreenAdView adView);
	void onDismissAd(MobclixFullScreenAdView adView);
	void onPresentAd(MobclixFullScreenAdView adView);
}
