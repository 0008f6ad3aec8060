/*
 * Declares what an ad provider must offer: hooks tied to the activity's lifecycle, then calls that
 * create ads by format and query, show, hide, place or move them by integer id.
 */
package com.allatia;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * The ad provider that JNexusInterface drives for the ADS_* commands.
 */
public interface AdBridge {

	void init(Activity activity, ViewGroup container);

	void onCreate(Activity activity);

	void onResume();

	void onPause();

	void onStop(Activity activity);

	boolean isVisible(int id);

	boolean isFullScreenShowing();

	boolean isFullScreenAd(int id);

	boolean isReady(int id);

	/**
	 * Returns an int id for the new ad, of the same kind that the other id-taking calls accept.
	 */
	int createAd(String format);

	boolean hideAllAds();

	boolean showAd(int id);

	void positionAd(int id, String location);

	void moveAd(int id, float x, float y);
}
