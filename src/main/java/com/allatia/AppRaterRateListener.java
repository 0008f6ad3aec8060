package com.allatia;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Rate button of the app-rating prompt: opens the store page and stops asking.
 */
final class AppRaterRateListener implements DialogInterface.OnClickListener {
	final Context context;
	AppRaterRateListener(Context context) {
		this.context = context;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		AppRater.stopAsking(context);
		AppRater.showStorePage(context);
	}
}
