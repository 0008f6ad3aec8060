/*
 * Turns ad commands arriving through CallExtension into tasks posted to the UI thread of jNexus,
 * and manages three lazily created ad views: a banner, a rectangle and a fullscreen ad. Banner and
 * rectangle views are added to jNexus.rootLayout paused and invisible, then faded in by showAd and
 * out by hideAd. A fullscreen request with no ad ready falls back to a centered rectangle while a
 * fullscreen ad loads. The same object receives the SDK's load, failure and dismissal callbacks.
 * initialize must run first, since it sets both jNexus and the listener that the views register.
 */
package com.allatia;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixFullScreenAdView;
import com.mobclix.android.sdk.MobclixFullScreenAdViewListener;
import com.mobclix.android.sdk.MobclixIABRectangleMAdView;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;

public class MobclixManager implements MobclixAdViewListener, MobclixFullScreenAdViewListener, ExtensionManager {
	JNexusInterface jNexus;
	/**
	 * Set to this by initialize and registered on every view createAd builds; it is null until
	 * initialize runs.
	 */
	MobclixManager listener;
	MobclixMMABannerXLAdView bannerAd;
	MobclixIABRectangleMAdView rectangleAd;
	MobclixFullScreenAdView fullscreenAd;

	/**
	 * Picks the largest kind that fits the view: 480x200 gives Banner, 280x400 keeps Banner
	 * because the width is under 300, 320x480 gives Rectangle because the width is under 600, and
	 * 800x600 gives Fullscreen.
	 */
	public static AdSize chooseAdSize(int viewWidth, int viewHeight) {
		AdSize adSize = AdSize.Banner;
		
		// Fit for this screen?
		if ((viewHeight < 250) && (viewWidth >= 320)) {
			adSize = AdSize.Banner;
		} else if ((viewWidth < 300) || (viewHeight < 250)) {
			// Nothing larger fits, keep the banner default
		} else if ((viewWidth < 600) || (viewHeight < 480)) {
			adSize = AdSize.Rectangle;
		} else {
			adSize = AdSize.Fullscreen;
		}
		
		JNexusInterface.log(viewWidth + "x" + viewHeight + " is " + adSize.toString());
		
		return adSize;
	}

	/**
	 * Pauses each banner or rectangle view that exists and fades it out over 500 ms; views never
	 * created are skipped, and none are removed from the layout here.
	 */
	void hideAd() {
		JNexusInterface.log("MobclixManager Hide ad");
		if (bannerAd != null) {
			JNexusInterface.log("Hiding banner");
			bannerAd.pause();
			Animation animation = new AlphaAnimation(1.0F, 0.0F);
			animation.setDuration(500L);
			animation.setInterpolator(new AccelerateInterpolator());
			animation.setAnimationListener(new AdFadeListener(this, bannerAd, true));
			bannerAd.startAnimation(animation);
		}
		if (rectangleAd != null) {
			JNexusInterface.log("Hiding rectangle");
			rectangleAd.pause();
			Animation animation = new AlphaAnimation(1.0F, 0.0F);
			animation.setDuration(500L);
			animation.setInterpolator(new AccelerateInterpolator());
			animation.setAnimationListener(new AdFadeListener(this, rectangleAd, true));
			rectangleAd.startAnimation(animation);
		}
	}

	/**
	 * Shows the ad of the given size at (x, y) in the root layout, creating the view on first use.
	 */
	void showAd(int x, int y, AdSize size) {
		JNexusInterface.log("MobclixManager Show ad");
		MobclixAdView view = null;
		if (size == AdSize.Fullscreen) {
			if (fullscreenAd == null) {
				createAd(AdSize.Fullscreen);
			}
			if (fullscreenAd.hasAd()) {
				fullscreenAd.displayRequestedAd();
				return;
			}
			// No fullscreen ad ready yet: show a centered rectangle and request one
			size = AdSize.Rectangle;
			createAd(size);
			int width = rectangleAd.getWidth();
			int height = rectangleAd.getHeight();
			// Integer division runs before the float conversion, so a 301-pixel width gives 150.
			// With a 300x250 rectangle in an 800x480 root, x becomes 400 - 150 = 250 and y becomes
			// 240 - 125 = 115.
			float halfWidth = width / 2;
			float halfHeight = height / 2;
			y = (int) (jNexus.rootLayout.getHeight() / 2.0F - halfHeight);
			x = (int) (jNexus.rootLayout.getWidth() / 2.0F - halfWidth);
			// Asks for a fullscreen ad so that a later fullscreen showAd can display it directly
			// through displayRequestedAd.
			fullscreenAd.requestAd();
		}
		if (size == AdSize.Banner) {
			view = bannerAd;
		}
		if (size == AdSize.Rectangle) {
			view = rectangleAd;
		}
		// createAd assigns the field, not this local, so the view is read again from the field
		// below.
		if (view == null) {
			createAd(size);
		}
		if (size == AdSize.Banner) {
			view = bannerAd;
		}
		if (size == AdSize.Rectangle) {
			view = rectangleAd;
		}
		if (view != null) {
			JNexusInterface.log("Showing ad");
			// The view is sized to the whole root layout and placed by its top and left margins.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(jNexus.rootLayout.getWidth(),
					jNexus.rootLayout.getHeight());
			params.setMargins(x, y, 0, 0);
			view.setLayoutParams(params);
			view.setEnabled(true);
			// The fade starts at 0.01 rather than 0, and the view becomes visible before the 750
			// ms fade begins.
			Animation animation = new AlphaAnimation(0.01F, 1.0F);
			animation.setInterpolator(new DecelerateInterpolator());
			animation.setDuration(750L);
			animation.setAnimationListener(new AdFadeListener(this, view, false));
			view.setVisibility(View.VISIBLE);
			view.startAnimation(animation);
		}
	}
	
	/**
	 * Builds at most one view of the requested kind and does nothing when that view already
	 * exists. Banner and rectangle views are paused, hidden, kept from autoplay, asked for an ad
	 * and added to the root layout; the fullscreen view is only asked for an ad. Any exception is
	 * logged and swallowed.
	 */
	void createAd(AdSize preloadSize) {
		try {
			if ((bannerAd == null) && (preloadSize == AdSize.Banner)) {
				JNexusInterface.log("Creating banner");
				
				bannerAd = new MobclixMMABannerXLAdView(jNexus);
		        bannerAd.setAllowAutoplay(false);
		        bannerAd.pause();
		        // The listener is only set in initialize, so initialize must run before any ad is created.
		        bannerAd.addMobclixAdViewListener(listener);
		        bannerAd.setVisibility(View.INVISIBLE);
		        bannerAd.setAutoStart(false);
		        bannerAd.getAd();
		        jNexus.rootLayout.addView(bannerAd);
			} else if ((rectangleAd == null) && (preloadSize == AdSize.Rectangle)) {
				JNexusInterface.log("Creating rectangle");

				rectangleAd = new MobclixIABRectangleMAdView(jNexus);
				rectangleAd.setAllowAutoplay(false);
				rectangleAd.pause();
				rectangleAd.addMobclixAdViewListener(listener);
				rectangleAd.setVisibility(View.INVISIBLE);
				rectangleAd.setAutoStart(false);
				rectangleAd.getAd();
				jNexus.rootLayout.addView(rectangleAd);
			} else if ((fullscreenAd == null) && (preloadSize == AdSize.Fullscreen)) {
				JNexusInterface.log("Creating fullscreen");
				fullscreenAd = new MobclixFullScreenAdView(jNexus);
				fullscreenAd.addMobclixAdViewListener(listener);
				fullscreenAd.requestAd();
			}
		
		} catch (Exception e) {
			JNexusInterface.log("error " + e.getMessage());
		}
	}

	@Override
	public String CallExtension(Object from, String name, String data) {
		JNexusInterface.log("MobclixManager CallExtension ");
		String result = "0";
		
		if (name.compareTo("ADS_PreloadAd") == 0) {
			String[] params = data.split(",");
			PreloadAdTask preloadTask = new PreloadAdTask(this, params);
			jNexus.runOnUiThread(preloadTask);
			result = "OK";
		} else if (name.compareTo("ADS_ShowAd") == 0) {
			ShowFittingAdTask showTask = new ShowFittingAdTask(this, data);
			jNexus.runOnUiThread(showTask);
			result = "OK";
		} else if (name.compareTo("ADS_HideAd") == 0) {
			FadeOutAdsTask hideTask = new FadeOutAdsTask(this);
			jNexus.runOnUiThread(hideTask);
			result = "OK";
		}
		
		return result;
	}
	
	@Override
	public final void start(JNexusInterface nexus) {
	}

	@Override
	public final void initialize(JNexusInterface nexus) {
		jNexus = nexus;
		listener = this;
	}

	@Override
	public final void stop(JNexusInterface nexus) {
	}

	@Override
	public final void shutdown() {
	}

	
	// MobClix listener callbacks
	@Override
	public void onAdClick(MobclixAdView adview) {
		JNexusInterface.log("MobclixManager: onAdClick");
	}
	@Override
	public void onCustomAdTouchThrough(MobclixAdView adview, String string) {
		JNexusInterface.log("MobclixManager: onCustomAdTouchThrough");
	}
	@Override
	public String keywords() {
		return null;
	}
	@Override
	public String query() {
		return null;
	}
	/**
	 * Keeps a freshly loaded ad paused, without autoplay and invisible, so it appears only when
	 * showAd fades it in.
	 */
	@Override
	public void onSuccessfulLoad(MobclixAdView adview) {
		JNexusInterface.log("MobclixManager: onSuccessfulLoad");
		adview.pause();
		adview.setAllowAutoplay(false);
		adview.setVisibility(View.INVISIBLE);
	}
	/**
	 * Logs a reason for the six known error codes; any other code logs only the opening line.
	 */
	@Override
	public void onFailedLoad(MobclixAdView adview, int errorId) {
		JNexusInterface.log("Ad failed because of ");
		if (errorId == 0) {
			JNexusInterface.log("unknown error.");
		}
		if (errorId == -503) {
			JNexusInterface.log("advertisement is not available at this time.");
		}
		if (errorId == -999999) {
			JNexusInterface.log("ad size has been disabled.");
		}
		if (errorId == -999998) {
			JNexusInterface.log("ad request was cancelled.");
		}
		if (errorId == -888888) {
			JNexusInterface.log("ads are not started.");
		}
		if (errorId == -777777) {
			JNexusInterface.log("app is not in foreground.");
		}
	}
	/**
	 * Returns true only for code -1006 and false for every other code, including -10100 and -750.
	 */
	@Override
	public boolean onOpenAllocationLoad(MobclixAdView adview, int openAllocationCode) {
		if (openAllocationCode == -10100 || openAllocationCode == -750) {
			JNexusInterface.log("OpenAllocation! from ADMOB/GOOGLE");
			return false;
		} else if (openAllocationCode == -1006) {
			JNexusInterface.log("OpenAllocation! from OTHER");
			return true;
		} else {
			return false;
		}
	}

	// Fullscreen (interstitial) listener callbacks
	static native int fullscreenadclosed();

	/**
	 * Requests the next fullscreen ad so one can be ready for the next show, then notifies native
	 * code through fullscreenadclosed.
	 */
	@Override
	public void onDismissAd(MobclixFullScreenAdView adview) {
		JNexusInterface.log("MobclixManager: onDismissAd");
		
		adview.requestAd();
		fullscreenadclosed();
	}

	/**
	 * Uses the same error-code messages as the view failure callback above.
	 */
	@Override
	public void onFailedLoad(MobclixFullScreenAdView adview, int errorId) {
		JNexusInterface.log("MobclixManager: onFullscreenFailedLoad");
		if (errorId == 0) {
			JNexusInterface.log("unknown error.");
		}
		if (errorId == -503) {
			JNexusInterface.log("advertisement is not available at this time.");
		}
		if (errorId == -999999) {
			JNexusInterface.log("ad size has been disabled.");
		}
		if (errorId == -999998) {
			JNexusInterface.log("ad request was cancelled.");
		}
		if (errorId == -888888) {
			JNexusInterface.log("ads are not started.");
		}
		if (errorId == -777777) {
			JNexusInterface.log("app is not in foreground.");
		}
	}
	@Override
	public void onFinishLoad(MobclixFullScreenAdView adview) {
		JNexusInterface.log("MobclixManager: onFinishLoad");
	}
	@Override
	public void onPresentAd(MobclixFullScreenAdView adview) {
		JNexusInterface.log("MobclixManager: onPresentAd");
	}
}
