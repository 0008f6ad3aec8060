package com.allatia;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Notes what the game hands the analytics SDK, for the tests to read, and passes each call on to
 * the SDK. robolectric.properties puts it in front of FlurryAgent for every test.
 */
@Implements(FlurryAgent.class)
public class FlurryRecorder {

	/** The context that the SDK was last set up with, until its session ends; or null. */
	static Context session;

	/** The app's key that the SDK was last set up with. */
	static String sessionKey;

	/** Each event as its name and its parameters, such as "LEVEL {score=3}". */
	static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	@Implementation
	protected static FlurryEventRecordStatus logEvent(String event, Map<String, String> parameters) {
		events.add(event + " " + parameters);
		return reflector(Agent.class).logEvent(event, parameters);
	}

	@Implementation
	protected static void onEndSession(Context context) {
		if (session == context) {
			session = null;
		}
		reflector(Agent.class).onEndSession(context);
	}

	@Implements(FlurryAgent.Builder.class)
	public static class BuilderRecorder {
		@RealObject
		FlurryAgent.Builder builder;

		@Implementation
		protected void build(Context context, String key) {
			session = context;
			sessionKey = key;
			reflector(Builder.class, builder).build(context, key);
		}
	}

	@ForType(FlurryAgent.class)
	interface Agent {
		@Static
		@Direct
		FlurryEventRecordStatus logEvent(String event, Map<String, String> parameters);

		@Static
		@Direct
		void onEndSession(Context context);
	}

	@ForType(FlurryAgent.Builder.class)
	interface Builder {
		@Direct
		void build(Context context, String key);
	}
}
