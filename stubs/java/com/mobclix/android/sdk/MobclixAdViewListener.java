package com.mobclix.android.sdk;

/** Stand-in for the SDK's listener of an ad view's loads and clicks. */
public interface MobclixAdViewListener {
	String keywords();
	String query();
	void onCustomAdTouchThrough(MobclixAdView adView, String string);
	void onAdClick(MobclixAdView adView);
	void onSuccessfulLoad(MobclixAdView adView);
	void onFailedLoad(MobclixAdView adView, int errorCode);
	boolean onOpenAllocationLoad(MobclixAdView adView, int openAllocationCode);
}
