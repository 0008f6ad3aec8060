/*
 * Runnable holding a message that, when run, shows it in a popup titled "Nexus warning".
 */
package com.allatia;

final class JNexusWarningTask implements Runnable {
	final JNexusInterface nexus;
	final String message;
	JNexusWarningTask(JNexusInterface jnexus, String message) {
		nexus = jnexus;
		this.message = message;
	}
	@Override
	public final void run() {
		nexus.showPopup("Nexus warning", message);
	}
}
