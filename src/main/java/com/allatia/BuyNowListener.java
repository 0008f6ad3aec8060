package com.allatia;

import android.content.DialogInterface;

/**
 * Buy button of the licence dialog: opens this app's page in the store.
 */
final class BuyNowListener implements DialogInterface.OnClickListener {
	final JNexusInterface nexus;
	BuyNowListener(JNexusInterface jnex) {
		nexus = jnex;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		AppRater.showStorePage(nexus);
	}
}
