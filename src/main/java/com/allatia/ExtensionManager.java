package com.allatia;

/**
 * An optional extension of JNexusInterface: told of the activity's lifecycle and answering the
 * engine's string commands.
 */
public interface ExtensionManager {

	void initialize(JNexusInterface jNI);

	void start(JNexusInterface jNI);

	void stop(JNexusInterface jNI);

	void shutdown();

	String CallExtension(Object caller, String action, String parameters);
}
