package com.allatia;

import android.content.DialogInterface;

final class BuyNowListener implements DialogInterface.OnClickListener {
	BuyNowListener(JNexusInterface jnex) { }
	public void onClick(DialogInterface dialog, int which) { /* SKELETON */ }
}
