package com.allatia;

/**
 * The ads that MobclixManager shows: a 320x50 banner, a 300x250 rectangle or an interstitial.
 */
enum AdSize { Banner, Rectangle, Fullscreen }
