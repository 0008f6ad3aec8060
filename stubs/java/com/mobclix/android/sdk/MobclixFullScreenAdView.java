/*
 * Serves interstitials without a network: Mobclix.request decides each load, which reaches every
 * listener later on the main thread, and a loaded ad shows once as a white full-screen dialog.
 */
package com.mobclix.android.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SDK's interstitial. A loaded ad is shown once, as a blank full-screen dialog;
 * the player closes it by dismissing or cancelling that dialog, which tells onDismissAd.
 */
public class MobclixFullScreenAdView {
	private final Activity activity;
	private final List<MobclixFullScreenAdViewListener> listeners = new ArrayList<MobclixFullScreenAdViewListener>();
	private boolean loaded;

	public MobclixFullScreenAdView(Activity activity) {
		this.activity = activity;
	}

	public void requestAd() {
		final int error = Mobclix.request();
		Mobclix.answer(new Runnable() {
			@Override
			public void run() {
				loaded = error == 0;
				for (MobclixFullScreenAdViewListener listener : listeners) {
					if (loaded) {
						listener.onFinishLoad(MobclixFullScreenAdView.this);
					} else {
						listener.onFailedLoad(MobclixFullScreenAdView.this, error);
					}
				}
			}
		});
	}

	public boolean hasAd() {
		return loaded;
	}

	public void displayRequestedAd() {
		if (!loaded) {
			return;
		}
		loaded = false;
		Dialog player = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		View ad = new View(activity);
		ad.setBackgroundColor(Color.WHITE);
		player.setContentView(ad);
		player.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				for (MobclixFullScreenAdViewListener listener : listeners) {
					listener.onDismissAd(MobclixFullScreenAdView.this);
				}
			}
		});
		player.show();
		for (MobclixFullScreenAdViewListener listener : listeners) {
			listener.onPresentAd(this);
		}
	}

	public void addMobclixAdViewListener(MobclixFullScreenAdViewListener listener) {
		listeners.add(listener);
	}
}
