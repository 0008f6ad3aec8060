package com.mobclix.android.sdk;

import android.content.Context;

/** Stand-in for the SDK's 320x50 banner. */
public class MobclixMMABannerXLAdView extends MobclixAdView {
	public MobclixMMABannerXLAdView(Context context) {
		super(context, 320, 50);
	}
}
