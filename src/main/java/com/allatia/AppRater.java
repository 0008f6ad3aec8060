package com.allatia;

import android.content.Context;

final class AppRater {
	static void onAppLaunched(Context context, int daysUntilPrompt, int launchesUntilPrompt) { /* SKELETON */ }
}
