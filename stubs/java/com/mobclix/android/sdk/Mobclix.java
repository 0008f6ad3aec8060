package com.mobclix.android.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Mobclix ad network's SDK, which can't be had. It serves blank ads from its own
 * state instead of the network: ads are served while a session runs and the network has ads in
 * stock. The session runs from onCreate until the activity's last onStop, when it finishes: its
 * caller calls onCreate only once, so a stop on leaving the game keeps the session for the return.
 * A test may set the stock and read the count of requests.
 */
public class Mobclix {

	/** Whether the network has ads to give; without, a request fails with -503. */
	public static boolean adsInStock = true;

	/** The ad requests received, from banners and full-screen views alike. */
	public static int requests;

	private static Activity session;

	public static void onCreate(Activity activity) {
		session = activity;
	}

	public static void onStop(Activity activity) {
		if (session == activity && activity.isFinishing()) {
			session = null;
		}
	}

	/**
	 * Takes a request and gives the error code of its answer, 0 for an ad: -888888 when no session
	 * runs, -503 when no ad is in stock.
	 */
	static int request() {
		requests++;
		if (session == null) {
			return -888888;
		}
		return adsInStock ? 0 : -503;
	}

	/**
	 * Delivers an answer later on the main thread, as a network answer would come, never inside the
	 * request call: a caller may register the view it asked with only after the request returns
	 * (MobclixAdManager.runCreateAd does), and must know it when the listener is told.
	 */
	static void answer(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}
}
