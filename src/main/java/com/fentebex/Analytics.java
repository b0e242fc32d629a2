/*
 * Static analytics hooks. startSession keeps the MadDragon context, and logEventWithParams parses
 * its input and passes it on; stopSession, logEvent and logEventWithMap have empty bodies.
 */
package com.fentebex;

import android.content.Context;

import com.fentebex.maddragonmt.MadDragon;

import java.util.HashMap;
import java.util.Map;

public class Analytics 
{
	private static Context mContext  = null;
	public static void startSession(String _apiKey) 
	{
		mContext = MadDragon.getContext();
	}
	
	public static void stopSession() 
	{
	}
	
	public static void logEvent(String event) 
	{
	}
	
	public static void logEventWithParams(String event) 
	{
		// Field 0 is the event name, and each later pair is stored with its second field as key.
		// For example, "buy,5,coins" gives event buy with {coins=5}.
		String[] params = event.split(",");
		Map<String,String> mapParam = new HashMap<String,String>();
		for(int i=1;i<params.length;i+=2) {
			mapParam.put(params[i+1], params[i]);
		}
		logEventWithMap(params[0],mapParam);
	}
	
	public static void logEventWithMap(String event, Map<String,String> params) 
	{
	}

}
