package com.mobclix.android.sdk;

public interface MobclixAdViewListener {
	String keywords();
	String query();
	void onCustomAdTouchThrough(MobclixAdView adView, String string);
	void onAdClick(MobclixAdView adView);
	void onSuccessfulLoad(MobclixAdView adView);
	void onFailedLoad(MobclixAdView adView, int errorCode);
	boolean onOpenAllocationLoad(MobclixAdView adView, int openAllocationCode);
}
