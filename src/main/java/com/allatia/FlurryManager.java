package com.allatia;

import java.util.HashMap;
import java.util.Map;

public class FlurryManager implements ExtensionManager {

	public FlurryManager() { }

	boolean sessionStarted = false;
	
	public static void log( String message ) 
	{
		if( JNexusInterface.debugMode ) System.out.println( message );
	}

	@Override
	public String CallExtension(Object caller, String action, String parameters) 
	{
		String returnValue = "0";
		try
		{
			// All actions come in comma separated strings, so the first part is the event name
			String []parts = parameters.split(",");
			// Needs the event name plus at least one key/value pair, so "ev,k,v" is the smallest
			// accepted input.
			if( parts.length < 3 ) return returnValue;

			// Convert the parameters in a hash map that Flurry likes
			Map<String, String> parameterMap = new HashMap<String, String>();
			// Parts after the name pair up as key,value. An even count such as "ev,k1,v1,k2" makes
			// parts[i+1] throw, so nothing is sent and "0" comes back. A repeated key keeps its
			// last value.
			for( int i = 1; i < parts.length; i += 2 ) parameterMap.put( parts[i], parts[i+1]);
			
			// Try to log the event
			com.flurry.android.FlurryAgent.logEvent(parts[0], parameterMap);
			// Only the first pair is logged, even when more are sent.
			log( "Flurry logging event: " + parts[0]+ " where key='" + parts[1] + "' and value='" + parts[2] + "'" );
			returnValue = "YES";
		}
		catch( Exception e )
		{
			// A null parameters string also ends here.
			returnValue = "0";
		}
		
		return returnValue;
	}

	@Override
	public final void initialize(JNexusInterface jNI) 
	{
	}
	
	@Override
	public final void shutdown() 
	{
	}

	@Override
	public final void start(JNexusInterface jNI)
	{
		log( "FlurryManager.onStart" );
		FlurryEventSender fes = new FlurryEventSender( this, jNI );
		// run() is called directly, so it executes on the thread calling start.
		fes.run();
	}

	@Override
	public final void stop(JNexusInterface jNI) 
	{
		try
		{
			com.flurry.android.FlurryAgent.onEndSession( jNI );
		}
		catch( Exception e ) { }
	}

}
