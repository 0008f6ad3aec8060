package com.mobclix.android.sdk;

import android.app.Activity;

public class Mobclix {
	public static void onCreate(Activity activity) { /* SKELETON */ }
	public static void onStop(Activity activity) { /* SKELETON */ }
}
