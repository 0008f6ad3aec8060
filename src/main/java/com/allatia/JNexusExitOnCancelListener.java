/*
 * Dialog cancel listener that kills the current process, so backing out of the dialog exits the
 * app outright.
 */
package com.allatia;

import android.content.DialogInterface;

final class JNexusExitOnCancelListener implements DialogInterface.OnCancelListener {
	final JNexusInterface nexus;
	JNexusExitOnCancelListener(JNexusInterface nexus) {
		this.nexus = nexus;
	}
	@Override
	public final void onCancel(DialogInterface dialog) {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
