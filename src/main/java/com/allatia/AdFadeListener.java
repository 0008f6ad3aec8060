package com.allatia;

import android.view.View;
import android.view.animation.Animation;

import com.mobclix.android.sdk.MobclixAdView;

/**
 * Ends a fade that MobclixManager started: after a fade-out the view is hidden, after a fade-in
 * it plays.
 */
final class AdFadeListener implements Animation.AnimationListener {
	final MobclixManager manager;
	final MobclixAdView view;
	final boolean fadeOut;
	AdFadeListener(MobclixManager manager, MobclixAdView view, boolean fadeOut) {
		this.manager = manager;
		this.view = view;
		this.fadeOut = fadeOut;
	}
	@Override
	public final void onAnimationStart(Animation animation) {
	}
	@Override
	public final void onAnimationEnd(Animation animation) {
		if (fadeOut) {
			view.setVisibility(View.INVISIBLE);
		} else {
			view.resume();
		}
	}
	@Override
	public final void onAnimationRepeat(Animation animation) {
	}
}
