package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the analytics SDK, under the short names that its shipped build is called by. It
 * sends nothing: it keeps the session and the events that it is given, for a run or a test to read.
 */
public final class f {

	/** The context of the open session, or null. */
	public static Context session;

	/** The app's key that the open session was started with. */
	public static String sessionKey;

	/** Each event as its name and its parameters, such as "LEVEL {score=3}". */
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	private f() {
	}

	/** Starts the session for the context, with the app's key. */
	public static void a(Context context, String key) {
		session = context;
		sessionKey = key;
	}

	/** Logs an event with its parameters. */
	public static void a(String event, Map<String, String> parameters) {
		events.add(event + " " + parameters);
	}

	/** Ends the context's session. */
	public static void a(Context context) {
		if (session == context) {
			session = null;
		}
	}
}
