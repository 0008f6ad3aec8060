/*
 * Dialog button listener that keeps a reference to the GoogleIAPManager it was created for.
 */
package com.allatia;

import android.content.DialogInterface;

final class GoogleIAPDialogListener implements DialogInterface.OnClickListener {
	final GoogleIAPManager manager;
	GoogleIAPDialogListener(GoogleIAPManager googleIAPManager) {
		manager = googleIAPManager;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {

	}
}
