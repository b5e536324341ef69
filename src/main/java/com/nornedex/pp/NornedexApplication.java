/*
 * Loads the native library when the class is first used, then at application start creates a
 * private storage directory and starts the native core on it. The core's port and the directory
 * are kept in static fields for the rest of the app.
 */
package com.nornedex.pp;

import android.app.Application;
import android.util.Log;

import com.nornedex.pp.nativ.CoreIntface;

import java.io.File;


public class NornedexApplication extends Application{
	public Thread localServer;
	public static String  httpPath = null;
	public static File mediaFilesDir = null;

	public  static String  GURL = null;
	
	public static boolean firstBoot = true;
	
	public static long startTime   = System.currentTimeMillis();
	
	public static int port;
	
	public static int wPX;
	
	public static int hPX;
	
	public static int  wDIP;
	
	public static int  hDIP;
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		Log.d(TAG, "NornedexApplication firstBoot " + firstBoot);
       // getDir creates the directory if it does not exist yet, so the native core always gets an
       // existing path.
       mediaFilesDir = getDir("nornedexPP", MODE_PRIVATE);
       // the native core returns the local port it serves on
       port = CoreIntface.JCORE_inint(mediaFilesDir.getPath());
        
	}
	

	public static void receiveEvent(int nEvent)
	{
	}
	
	/**
	 * The static initializer runs before onCreate, so the library is loaded before JCORE_inint is
	 * called; without it that native call would fail with UnsatisfiedLinkError.
	 */
	static
	{
        System.loadLibrary("uuseepp0.72");
	}
	
	private static String  TAG = "com.nornedex.test";
	   
}
