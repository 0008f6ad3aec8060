/*
 * Dialog button listener that ends the app by killing the current process, whichever button was
 * pressed.
 */
package com.allatia;

import android.content.DialogInterface;

final class JNexusExitListener implements DialogInterface.OnClickListener {
	final JNexusInterface nexus;
	JNexusExitListener(JNexusInterface jnex) {
		nexus = jnex;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
