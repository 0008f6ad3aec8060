/*
 * Implements the extension lifecycle with hooks that do nothing, and answers every extension call
 * with "False", whatever its caller, action or parameters.
 */
package com.allatia;

public class BuildConfiguration implements ExtensionManager {

	@Override
	public final void initialize(JNexusInterface jNI) {
		// Do Nothing
	}
	
	@Override
	public final void shutdown() {
		// Do Nothing
	}

	@Override
	public final void start(JNexusInterface jNI) {
		// Do nothing
	}

	@Override
	public final void stop(JNexusInterface jNI) {
		// Do Nothing
	}

	@Override
	public String CallExtension(Object object, String action, String parameters) {
		// No argument is read, so null arguments also give this result.
		return "False";
	}
}
