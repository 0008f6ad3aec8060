package com.mobclix.android.sdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SDK's ad view, of a fixed size. A loaded ad is blank: it draws white while it
 * plays and nothing while paused. With autostart the view asks for an ad when it is attached to a
 * window; with autoplay a loaded ad plays at once.
 */
public class MobclixAdView extends View {
	private final int adWidth;
	private final int adHeight;
	private final List<MobclixAdViewListener> listeners = new ArrayList<MobclixAdViewListener>();
	private boolean allowAutoplay = true;
	private boolean autoStart = true;
	private boolean paused;
	private boolean loaded;

	MobclixAdView(Context context, int width, int height) {
		super(context);
		adWidth = width;
		adHeight = height;
	}

	public void pause() {
		paused = true;
		invalidate();
	}

	public void resume() {
		paused = false;
		invalidate();
	}

	public void getAd() {
		final int error = Mobclix.request();
		Mobclix.answer(new Runnable() {
			@Override
			public void run() {
				if (error != 0) {
					for (MobclixAdViewListener listener : listeners) {
						listener.onFailedLoad(MobclixAdView.this, error);
					}
					return;
				}
				loaded = true;
				if (allowAutoplay) {
					paused = false;
				}
				invalidate();
				for (MobclixAdViewListener listener : listeners) {
					listener.onSuccessfulLoad(MobclixAdView.this);
				}
			}
		});
	}

	public void setAllowAutoplay(boolean allow) {
		allowAutoplay = allow;
	}

	public void setAutoStart(boolean start) {
		autoStart = start;
	}

	public void addMobclixAdViewListener(MobclixAdViewListener listener) {
		listeners.add(listener);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoStart && !loaded) {
			getAd();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(adWidth, adHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (loaded && !paused) {
			canvas.drawColor(Color.WHITE);
		}
	}
}
