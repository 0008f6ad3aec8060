/*
 * Dialog button listener that answers any button with the static call
 * JNexusInterface.showMessage(false).
 */
package com.allatia;

import android.content.DialogInterface;

final class JNexusCloseListener implements DialogInterface.OnClickListener {
	final JNexusInterface nexus;
	JNexusCloseListener(JNexusInterface jnex) {
		nexus = jnex;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		JNexusInterface.showMessage(false);
	}
}
