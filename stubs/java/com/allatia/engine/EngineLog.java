package com.allatia.engine;

/**
 * Part of the game engine's stand-in (stubs/native/native-activity.c): hands over the lines that
 * the engine was told, one call a line, such as "androidinit(800, 480)".
 */
public final class EngineLog {

	static {
		System.loadLibrary("native-activity");
	}

	private EngineLog() {
	}

	/**
	 * The lines kept since the last call, each ended by '\n'; they are forgotten.
	 */
	public static native String drain();
}
