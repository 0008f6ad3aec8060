package com.mobclix.android.sdk;

import android.content.Context;

/** Stand-in for the SDK's 300x250 rectangle. */
public class MobclixIABRectangleMAdView extends MobclixAdView {
	public MobclixIABRectangleMAdView(Context context) {
		super(context, 300, 250);
	}
}
