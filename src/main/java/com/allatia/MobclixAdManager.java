/*
 * Creates Mobclix banner, rectangle and full-screen ad views and tracks them under integer ids the
 * engine uses. The public AdBridge calls work out ids and positions on the calling thread, then
 * hand each change to activity.runOnUiThread through a task object whose static run method touches
 * the views. Mobclix listener callbacks keep a per-id ready flag, post load success or failure
 * tasks, show an ad whose load finished after it was asked for, and retry failed full-screen loads
 * a limited number of times. init must run before anything else because it creates the tables. The
 * running flag, kept by the lifecycle calls, decides whether runShowAd shows anything.
 */
package com.allatia;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mobclix.android.sdk.Mobclix;
import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixFullScreenAdView;
import com.mobclix.android.sdk.MobclixFullScreenAdViewListener;
import com.mobclix.android.sdk.MobclixIABRectangleMAdView;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;

import java.util.Enumeration;
import java.util.Hashtable;

public class MobclixAdManager implements MobclixAdViewListener, MobclixFullScreenAdViewListener, AdBridge {

    // References
    Activity activity;
    /**
     * Maps each Integer id to its Mobclix view object; entries are added only on the UI thread by
     * runCreateAd.
     */
    Hashtable adViews;
    /**
     * Keyed by the ad view object itself, not by id; only full-screen failures add entries.
     */
    Hashtable failCounts;
    ViewGroup container;

    // State
    boolean running;
    boolean fullScreenShowing;
    /**
     * Keyed by id and holding Boolean; a view findAdId cannot match is stored under -1.
     */
    Hashtable readyStates;
    /**
     * The id runShowAd last showed, or -1 when none is showing.
     */
    int showingAdId;

    int offsetX = 0;
    int offsetY = 0;
    /**
     * Ids start at 1 and only go up, so -1 stays free to mean "not found".
     */
    int nextAdId = 1;

    // UI-thread workers, invoked by the task runnables
    static void runRefreshAd(MobclixAdManager $manager, int $id) {
        if ($manager.adViews.containsKey($id)) {
            Object adObject = $manager.adViews.get($id);
            log("Runner_refreshAd(" + $id + ")");
            // Full-screen views load through requestAd and banners through getAd; each failure is
            // swallowed.
            if (adObject instanceof MobclixFullScreenAdView) {
                MobclixFullScreenAdView fullScreenView = (MobclixFullScreenAdView) adObject;
                try {
                    fullScreenView.requestAd();
                } catch (Exception ex) {
                }
            } else {
                MobclixAdView view = (MobclixAdView) adObject;
                try {
                    view.getAd();
                } catch (Exception ex) {
                }
            }
        }
    }

    static void runPlaceAd(MobclixAdManager $manager, int $id, int $x, int $y) {
        if ($manager.adViews.containsKey($id)) {
            Object adObject = $manager.adViews.get($id);
            if (!(adObject instanceof MobclixFullScreenAdView)) {
                MobclixAdView view = (MobclixAdView) adObject;
                if (view != null) {
                    try {
                        view.getWidth();
                        view.getHeight();
                        // The params span the whole container and the x and y margins place the
                        // ad's top-left corner; bringToFront keeps it above the game surface.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams($manager.container.getWidth(),
                                $manager.container.getHeight());
                        params.setMargins($x, $y, 0, 0);
                        view.setLayoutParams(params);
                        $manager.forceLayoutContainer();
                        view.bringToFront();
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    /**
     * "300x250" gives a rectangle view, "FULLSCREEN" a full-screen view and any other string a
     * banner XL view, matched without regard to case.
     */
    static void runCreateAd(MobclixAdManager $manager, int $id, String $format) {
        MobclixAdView view;
        if ($format.compareToIgnoreCase("300x250") == 0) {
            view = new MobclixIABRectangleMAdView($manager.activity);
        } else {
            if ($format.compareToIgnoreCase("FULLSCREEN") == 0) {
                // Full-screen views are asked for an ad at once and stored, but never added to the
                // container.
                MobclixFullScreenAdView fullScreenView = new MobclixFullScreenAdView($manager.activity);
                try {
                    fullScreenView.addMobclixAdViewListener($manager);
                    fullScreenView.requestAd();
                    $manager.adViews.put($id, fullScreenView);
                    return;
                } catch (Exception ex) {
                    return;
                }
            }
            view = new MobclixMMABannerXLAdView($manager.activity);
        }
        try {
            // The banner begins paused, hidden and without autostart, so loading here shows
            // nothing until runShowAd.
            view.setAllowAutoplay(false);
            view.pause();
            view.addMobclixAdViewListener($manager);
            view.setVisibility(View.INVISIBLE);
            view.setAutoStart(false);
            view.getAd();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams($manager.container.getWidth(),
                    $manager.container.getHeight());
            params.setMargins(0, 0, 0, 0);
            view.setLayoutParams(params);
            $manager.container.addView(view);
            // Stored only when every step above worked; after an exception the id createAd
            // returned finds no view.
            $manager.adViews.put($id, view);
        } catch (Exception ex) {
        }
    }

    static void runShowAd(MobclixAdManager $manager, int $id) {
        if (!$manager.running) {
            log("Exit at Runner_showAd because isRunning == false");
        } else if (!$manager.adViews.containsKey($id)) {
            log("Exit at Runner_showAd because no ad with id " + $id);
        } else {
            Object adObject = $manager.adViews.get($id);
            // Recorded before showing, so onSuccessfulLoad can show this ad again if its load
            // finishes later.
            $manager.showingAdId = $id;
            if (adObject instanceof MobclixFullScreenAdView) {
                log("Runner_showAd(" + $id + "), it's a full screen ad");
                MobclixFullScreenAdView fullScreenView = (MobclixFullScreenAdView) adObject;
                try {
                    log("Full Mobad at show");
                    fullScreenView.displayRequestedAd();
                } catch (Exception ex) {
                    log(ex.getMessage());
                }
            } else {
                MobclixAdView view = (MobclixAdView) adObject;
                try {
                    log("Mobad at show - width: " + view.getWidth() + " height: " + view.getHeight());
                    view.setVisibility(View.VISIBLE);
                    // A banner with no ready flag, or a false one, is asked for a new ad at the
                    // moment it is shown.
                    if (!$manager.readyStates.containsKey($id) || !(Boolean) $manager.readyStates.get($id)) {
                        view.getAd();
                    }
                    view.resume();
                    view.setEnabled(true);
                    view.clearFocus();
                } catch (Exception ex) {
                    log(ex.getMessage());
                    // Returning here skips the container layout request below.
                    return;
                }
                try {
                    $manager.container.requestLayout();
                } catch (Exception ex) {
                }
            }
        }
    }

    static void runHideAd(MobclixAdManager $manager, int $id) {
        if ($manager.adViews.containsKey($id)) {
            Object adObject = $manager.adViews.get($id);
            // Clears the showing id whichever id is hidden, so a late load does not show an ad
            // that was hidden.
            $manager.showingAdId = -1;
            if (!(adObject instanceof MobclixFullScreenAdView)) {
                MobclixAdView view = (MobclixAdView) adObject;
                try {
                    view.pause();
                    view.setVisibility(View.INVISIBLE);
                } catch (Exception ex) {
                }
            }
        }
    }

    // Utility
    private void clearFailCount(Object $ad) {
        if(failCounts.containsKey($ad)) {
            failCounts.remove($ad);
        }
    }

    private void setReadyState(Object $adView, boolean $state) {
        int adId = findAdId($adView);

        if ($state) {
            log("UpdateReadyState(" + adId +", true)");
        }
        else {
            log("UpdateReadyState(" + adId +", false)");
        }

        readyStates.put(adId, $state);

        // Only a matched id while running gets past this check.
        if (adId != -1 && running) {
            try {
            } catch (Exception ex) {
                
            }
        }
    }

    // returns the unique ad id
    // returns -1 if not found
    private int findAdId(Object $adView) {
        // Searches by object identity across all ids; returns -1 when the view is absent.
        int result = -1;
        Enumeration keys = adViews.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            if (adViews.get(key) == $adView) {
                return (Integer) key;
            }
        }

        return result;
    }

    private static void log(String $msg) {
        if (JNexusInterface.debugMode) {
            System.out.println($msg);
        }
    }

    final void forceLayoutContainer() {
        try {
            container.forceLayout();
        } catch (Exception ex) {
        }
    }

    /* AdBridge implementation */

    @Override
    public final void init(Activity $activity, ViewGroup $container) {
        // Makes fresh tables, dropping any ids and ready flags from an earlier init.
        activity = $activity;
        adViews = new Hashtable();
        failCounts = new Hashtable();
        readyStates  = new Hashtable();
        container = $container;
        showingAdId = -1;
        fullScreenShowing = false;
    }

    @Override
    public final void onCreate(Activity $activity) {
        log("MobclixAdManager.onCreate");
        Mobclix.onCreate($activity);
        // running gates runShowAd; onPause and onStop set it back to false.
        running = true;
    }

    @Override
    public final void onResume() {
        log("MobclixAdManager.onResume");
        running = true;
    }

    @Override
    public final void onPause() {
        log("MobclixAdManager.onPause");
        running = false;
    }

    @Override
    public final void onStop(Activity $activity) {
        log("MobclixAdManager.onStop");
        running = false;
        Mobclix.onStop($activity);
    }

    @Override
    public final boolean isVisible(final int $id) {
        // Full-screen ads always report false; a banner is visible only when its view is VISIBLE
        // and its ready flag is true; an unknown id gives null, which matches neither branch.
        boolean result = false;

        Object adObj = adViews.get($id);
        if (adObj instanceof MobclixFullScreenAdView) {
            result = false;
        }
        else if (adObj instanceof MobclixAdView) {
            MobclixAdView adView = (MobclixAdView) adObj;
            result = adView.getVisibility() == View.VISIBLE && Boolean.TRUE.equals(readyStates.get($id));
        }

        return result;
    }

    @Override
    public final boolean isFullScreenShowing() {
        return fullScreenShowing;
    }

    @Override
    public final boolean isFullScreenAd(final int $id) {
        Object adObject = adViews.get($id);
        return (adObject instanceof MobclixFullScreenAdView);
    }

    @Override
    public final boolean isReady(final int $id) {
        Enumeration keys = readyStates.keys();
        boolean result = false;

        // do we have a handle?
        Object adObject = adViews.get($id);
        if (adObject == null) {
            result = false;
        }
        // is it a fullscreen you are looking for?
        else if (adObject instanceof MobclixFullScreenAdView) {
            MobclixFullScreenAdView fsv = (MobclixFullScreenAdView) adObject;
            result = fsv.hasAd();
        }
        // is this a banner ad, which we always want to return true on?
        else if (adObject instanceof MobclixMMABannerXLAdView || adObject instanceof MobclixIABRectangleMAdView) {
            result = true;
        }
        else {
            // keep for finding problems
            while (keys.hasMoreElements()) {
                int key = (Integer) keys.nextElement();
                log("Ad #" + key + " ready: " + readyStates.get(key));
            }

            if (!readyStates.containsKey($id)) {
                result = false;
            }
            else {
                result = (Boolean) readyStates.get($id);
            }
        }

        return result;
    }

    @Override
    public final int createAd(final String $format) {
        // An empty format returns -1 and creates nothing.
        if (!$format.isEmpty()) {
            Class adClass;
            if (0 == $format.compareToIgnoreCase("300x250")) {
                adClass = MobclixIABRectangleMAdView.class;
            } else if (0 == $format.compareToIgnoreCase("FULLSCREEN")) {
                adClass = MobclixFullScreenAdView.class;
            } else {
                adClass = MobclixMMABannerXLAdView.class;
            }

            // One view per class: a format whose class already has a stored view returns that
            // view's id, so "320x50" and "banner" both map to the single banner XL. The search
            // only sees views the UI thread has already stored, so two calls made before the first
            // task runs get two ids.
            Enumeration keys = adViews.keys();
            while (keys.hasMoreElements()) {
                Object key = keys.nextElement();
                if (adViews.get(key).getClass() == adClass) {
                    return (Integer) key;
                }
            }

            // The id is handed out now, while the view itself is built later on the UI thread.
            final int newKey = nextAdId;
            nextAdId++;
            activity.runOnUiThread(new CreateAdTask(this, newKey, $format));
            return newKey;
        }
        return -1;

    }

    @Override
    public final boolean hideAllAds() {
        int key;
        Enumeration keys = adViews.keys();
        while (keys.hasMoreElements()) {
            key = (Integer) keys.nextElement();
            // Posts one hide task per stored id; the result is always true.
            activity.runOnUiThread(new HideAdTask(this, key));
        }
        return true;
    }

    @Override
    public final boolean showAd(final int $id) {
        // Always returns true, even for an id with no view, since runShowAd checks later.
        activity.runOnUiThread(new ShowAdTask(this, $id));
        return true;
    }

    @Override
    public final void positionAd(final int $id, String $location) {
        // The location reads vertical_horizontal, such as "BOTTOM_CENTER"; a string without "_"
        // does nothing.
        if ($location.contains("_")) {
            String[] split = $location.split("_");
            if (adViews.containsKey($id)) {
                Object adObject = adViews.get($id);
                if (adObject instanceof MobclixAdView) {
                    MobclixAdView view = (MobclixAdView) adObject;
                    int width = view.getWidth();
                    int height = view.getHeight();
                    // The division is on ints before widening, so a width of 321 gives 160.
                    float semiWidth = (width / 2);
                    float semiHeight = (height / 2);
                    float x = 0;
                    float y = 0;
                    // TOP, LEFT and unknown words all leave their coordinate at 0.
                    if (0 == split[0].compareTo("TOP")) {
                        // leave y as is
                    }

                    if (0 == split[0].compareTo("CENTER")) {
                        y = (container.getHeight() / 2.0F) - semiHeight;
                    }

                    if (0 == split[0].compareTo("BOTTOM")) {
                        // With an 800-pixel-high container and a 50-pixel ad, BOTTOM gives y = 750
                        // and CENTER gives y = 400 - 25 = 375.
                        y = container.getHeight() - height;
                    }

                    if (0 == split[1].compareTo("LEFT")) {
                        // leave x as is
                    }

                    if (0 == split[1].compareTo("CENTER")) {

                        x = container.getWidth() / 2.0F - semiWidth;
                    }

                    if (0 == split[1].compareTo("RIGHT")) {
                        // With a 480-pixel-wide container and a 320-pixel ad, RIGHT gives x = 160
                        // and CENTER gives x = 240 - 160 = 80.
                        x = container.getWidth() - width;
                    }

                    log("Layout" + " width:" + container.getWidth() + " height: " + container.getHeight());
                    log("Mobad" + " width:" + view.getWidth() + " height: " + view.getHeight());
                    log("Ad #" + $id + " position is x:" + x + " y:" + y);
                    activity.runOnUiThread(new PlaceAdTask(this, $id, (int) x, (int) y));
                }
            }
        }


    }

    @Override
    public final void moveAd(final int $id, float $x, float $y) {
        if (adViews.containsKey($id)) {
            Object adObject = adViews.get($id);
            if (adObject instanceof MobclixAdView) {
                MobclixAdView view = (MobclixAdView) adObject;
                int width = view.getWidth();
                int height = view.getHeight();
                // The given point is the ad's center: (240, 400) with a 320x50 ad places its
                // top-left corner at (80, 375).
                float actualX = $x - (width / 2);
                float actualY = $y - (height / 2);
                activity.runOnUiThread(new PlaceAdTask(this, $id, (int) actualX, (int) actualY));
            }
        }
    }


    /* MobclixAdViewListener implementation */
    @Override
    public String keywords() {
        return null;
    }

    @Override
    public String query() {
        return null;
    }
    
    @Override
    public void onCustomAdTouchThrough(MobclixAdView adView, String string) {

    }
    

    @Override
    public void onAdClick(MobclixAdView adView) {

    }

    @Override
    public void onSuccessfulLoad(MobclixAdView $view) {
        
        // A loaded banner is paused again so it stays idle until runShowAd resumes it.
        $view.pause();
        $view.setAllowAutoplay(false);
        log("Ad " + "successfully loaded" + " with class " + $view.getClass().toString());
        setReadyState($view, true);

        isReady(0);

        // launch the callback
        int id = findAdId($view);
        activity.runOnUiThread(new SuccessLoadTask(this));

        // if we were waiting to spawn then load and show later
        if (showingAdId == id && showingAdId != -1) {
            log("show ad after loading");
            activity.runOnUiThread(new ShowAfterLoadTask(this, id));
        }

        clearFailCount($view);
    }

    @Override
    public void onFailedLoad(MobclixAdView $view, int error) {
        log("* * * * * * * * Ad failed" + " because of ");

        if (error == 0) {
            log("unknown error.");
        }

        if (error == -503) {
            log("advertisement is not available at this time.");
        }

        if (error == -999999) {
            log("ad size has been disabled.");

        }


        // A banner failure only clears the ready flag and posts the failure task; banners are not
        // retried here.
        setReadyState($view,false);
        
        isReady(0);
        activity.runOnUiThread(new FailedLoadTask(this));
    }

    @Override
    public boolean onOpenAllocationLoad(MobclixAdView adview, int code) {

        boolean loadLocal = false;

        if ((code == -750) || (code == -10100)) {
            log("OpenAllocation! from ADMOB/GOOGLE");
        } else if (code == -1006) {
            log("OpenAllocation! from OTHER");
            loadLocal = true;
        }

        // True only for code -1006; -750, -10100 and every other code return false.
        return loadLocal;
    }


    /* MobclixFullScreenAdViewListener implementation */

    @Override
    public void onFailedLoad(MobclixFullScreenAdView $adView, int error) {
        log("Ad " + "failed" + " because of ");

        if (error == 0) {
            log("unknown error.");
        }

        if (error == -503) {
            log("advertisement is not available at this time.");
        }

        if (error == -999999) {
            log("ad size has been disabled.");

        }


        if (error == -999998) {
            log("ad request was cancelled.");

        }

        if (error == -888888) {
            log("ads are not started.");

        }

        if (error == -777777) {
            log("app is not in foreground.");

        }


        setReadyState($adView,false);
        isReady(0);
        // if the ad failed to load, retry a number of times,
        // picking up failcounts in the meantime
        int failCount = 0;
        // The stored count is read back through toString and parsed.
        if (failCounts.containsKey($adView)) {
            failCount = Integer.parseInt(failCounts.get($adView).toString());
        }

        failCount++;
        failCounts.put($adView, failCount);
        // Counts 1 to 6 trigger a reload, so the seventh straight failure of the same view stores
        // 7 and stops the retries until a finished load clears the count.
        if (failCount <= 6) {
            log("ReloadAD");
            final int id = findAdId($adView);
            if (id != -1) {
                // The reload is started with start() rather than posted to the UI thread.
                new ReloadAdTask(this, id).start();
            }
        }
    }

    @Override
    public void onFinishLoad(MobclixFullScreenAdView $adView) {
        log("onFinishLoad fullscreen AD #" + findAdId($adView));
        // A finished load resets the retry count, so later failures get the full six retries
        // again.
        clearFailCount($adView);
        setReadyState($adView, true);
        isReady(0);

    }

    @Override
    public void onDismissAd(MobclixFullScreenAdView $adView) {
        log("onDismissAd fullscreen AD #" + findAdId($adView));
        // isFullScreenShowing reports false from here on; the watching-state update is started as
        // its own task.
        fullScreenShowing = false;
        setReadyState($adView, false);
        isReady(0);

        log("onDismissAd");
        try {
            int id = findAdId($adView);
            new UpdateWatchingTask(this, id).start();
        } catch (Exception e) {
            log("Error: " + "updateiswatchingfullscreen - " + e.getMessage());
        }
    }

    @Override
    public void onPresentAd(MobclixFullScreenAdView $adView) {
        log("OnPresent fullscreen AD #" + findAdId($adView));
        // Set when the full-screen ad appears; onDismissAd sets it back to false.
        fullScreenShowing = true;
        isReady(0);
    }
}
