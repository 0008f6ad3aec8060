/*
 * Dialog button listener tied to a JNexusInterface, whose gameCenterManager field it reads on
 * click when that field is non-null.
 */
package com.allatia;

import android.content.DialogInterface;

final class JNexusRetryListener implements DialogInterface.OnClickListener {
	final JNexusInterface nexus;
	JNexusRetryListener(JNexusInterface nexus) {
		this.nexus = nexus;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (nexus.gameCenterManager != null) {
			GameCenterManager gameCenterManager = nexus.gameCenterManager;
		}
	}
}
