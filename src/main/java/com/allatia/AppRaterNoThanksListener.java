/*
 * A button listener that records the player's refusal, so that AppRater does not prompt for a
 * rating again.
 */
package com.allatia;

import android.content.Context;
import android.content.DialogInterface;

/**
 * No-thanks button of the app-rating prompt: stops asking.
 */
final class AppRaterNoThanksListener implements DialogInterface.OnClickListener {
	final Context context;
	AppRaterNoThanksListener(Context context) {
		this.context = context;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Sets the dontshowagain preference, which onAppLaunched checks before anything else.
		AppRater.stopAsking(context);
	}
}
