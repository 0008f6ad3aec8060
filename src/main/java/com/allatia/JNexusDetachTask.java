/*
 * Runnable that logs and detaches the held interface's surface view from its window, then kills
 * the current process, so the detach has to come first.
 */
package com.allatia;

final class JNexusDetachTask implements Runnable {
	final JNexusInterface nexus;
	JNexusDetachTask(JNexusInterface jnexus) {
		nexus = jnexus;
	}
	@Override
	public final void run() {
		JNexusInterface.log("Detaching GLThread from Window at onDrawFrame");
		nexus.surfaceView.onDetachedFromWindow();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
