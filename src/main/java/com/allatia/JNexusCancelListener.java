/*
 * Dialog cancel listener tied to a JNexusInterface, whose gameCenterManager field it reads on
 * cancel when that field is non-null.
 */
package com.allatia;

import android.content.DialogInterface;

final class JNexusCancelListener implements DialogInterface.OnCancelListener {
	final JNexusInterface nexus;
	JNexusCancelListener(JNexusInterface jnex) {
		nexus = jnex;
	}
	@Override
	public final void onCancel(DialogInterface dialog) {
		if (nexus.gameCenterManager != null) {
			GameCenterManager gameCenterManager = nexus.gameCenterManager;
		}
	}
}
