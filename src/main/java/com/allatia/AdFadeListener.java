package com.allatia;

import android.view.animation.Animation;

import com.mobclix.android.sdk.MobclixAdView;

final class AdFadeListener implements Animation.AnimationListener {
	AdFadeListener(MobclixManager manager, MobclixAdView view, boolean fadeOut) { }
	public void onAnimationStart(Animation animation) { /* SKELETON */ }
	public void onAnimationEnd(Animation animation) { /* SKELETON */ }
	public void onAnimationRepeat(Animation animation) { /* SKELETON */ }
}
