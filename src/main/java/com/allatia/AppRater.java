package com.allatia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks the player to rate the app once it has been launched launchesUntilPrompt times and
 * daysUntilPrompt days have passed since the first launch. The count and the first launch are kept
 * in the "apprater" preferences; "dontshowagain" stops the asking.
 */
final class AppRater {

	static void onAppLaunched(Context context, int daysUntilPrompt, int launchesUntilPrompt) {
		SharedPreferences prefs = context.getSharedPreferences("apprater", 0);
		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();
		long launchCount = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launchCount);
		long firstLaunch = prefs.getLong("date_firstlaunch", 0);
		if (firstLaunch == 0) {
			firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", firstLaunch);
		}
		editor.commit();

		if (launchCount >= launchesUntilPrompt
				&& System.currentTimeMillis() >= firstLaunch + daysUntilPrompt * 24L * 60 * 60 * 1000) {
			// "Remind me later" only closes the dialog, so a later launch asks again.
			new AlertDialog.Builder(context)
			.setTitle("Rate this game")
			.setMessage("If you enjoy playing, please take a moment to rate it. Thanks for your support!")
			.setPositiveButton("Rate now", new AppRaterRateListener(context))
			.setNeutralButton("Remind me later", null)
			.setNegativeButton("No, thanks", new AppRaterNoThanksListener(context))
			.create().show();
		}
	}

	static void stopAsking(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences("apprater", 0).edit();
		editor.putBoolean("dontshowagain", true);
		editor.commit();
	}

	/**
	 * Opens this app's page in the store.
	 */
	static void showStorePage(Context context) {
		context.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + context.getPackageName())));
	}
}
