package com.mobclix.android.sdk;

import android.content.Context;
import android.view.View;

public class MobclixAdView extends View {
	public MobclixAdView(Context context) { super(context); }
	public void pause() { /* SKELETON */ }
	public void resume() { /* SKELETON */ }
	public void getAd() { /* SKELETON */ }
	public void setAllowAutoplay(boolean allow) { /* SKELETON */ }
	public void setAutoStart(boolean autoStart) { /* SKELETON */ }
	public void addMobclixAdViewListener(MobclixAdViewListener listener) { /* SKELETON */ }
}
