/*
 * Routes the app to one of two player activities and ends the process when that activity returns.
 * onCreate calls readVersion, which starts the chosen activity only once per process because of a
 * static flag. readHttpPath and MListener load a saved URL from a private file into the edit field
 * and save it back.
 */
package com.nornedex.pp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class LaunchActivity extends Activity{
	public   static  String httpPath = null;
	public    static  int   sdkInt;
	/**
	 * Static, so it survives this activity being recreated within the same process and keeps a
	 * second child from being started.
	 */
	private static boolean firstLaunch = true;
	private EditText mEditText;
	private Button mButton;
	private File file;
	public  String fileName;
    @Override
	protected void onCreate(Bundle b)
	{
    	super.onCreate(b);
    	readVersion();
	}   
    
    public  void  readHttpPath()  throws IOException
    {
    	// A single read into a 2048-char buffer, so at most 2048 chars of the file are loaded.
    	char[] chars = new char[2048];
    	file = new File( getDir("test", MODE_PRIVATE).getAbsolutePath()+"/"+"httppath.text");
    	if (!file.exists())
    	{
    		
    		// Creates an empty file on first use so the FileReader below does not throw
    		// FileNotFoundException.
    		file.createNewFile();
    	}
    	try (FileReader fReader = new FileReader(file)) {
    	int len = fReader.read(chars);
    	// An empty file makes read return -1, so httpPath and the field keep their previous
    	// values.
    	if (len > 0)
    	{
    		httpPath = new String(chars, 0, len);
    		if (httpPath != null)
    		{
    			// Requires mEditText to be set before this method is called.
    			mEditText.setText(httpPath);
    		}
    	}
    	}
    }
    
    public class MListener  implements View.OnClickListener  {

		@Override
		public void onClick(View v) {
			// file is set only by readHttpPath, so clicks before that call save nothing.
			if (file != null)
			{
				try {
					FileWriter mWriter = new FileWriter(file);
					httpPath = mEditText.getText().toString();
					mWriter.write(httpPath);
					mWriter.flush();
					mWriter.close();
					// Once the first launch has cleared firstLaunch, this call starts nothing.
					readVersion();
					
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			
			
		}
    	
    }
    
    private  void readVersion()
    {
       if (firstLaunch)
       {
    	   firstLaunch = false;
           sdkInt = android.os.Build.VERSION.SDK_INT;
           Intent intent = new Intent();
           intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
           String dev_name = android.os.Build.MODEL;
           // SDK 12 and 13 (except the U8860) use the P2P player, everything else the TV one
           if (sdkInt > Build.VERSION_CODES.HONEYCOMB && !dev_name.equals("U8860") && sdkInt < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
           { 
        	   intent.setClass(LaunchActivity.this,NornedexP2pActivity.class);
           }
           else
           {
        	  intent.setClass(LaunchActivity.this,NornedexTVActivity.class);
           }
           Log.e("td_atgs", "LaunchActivity");
           startActivityForResult(intent, 170);
       }
    }
    
    @Override
    protected void onActivityResult(int requestCode,  int resultCode,  Intent data)
    {
       super.onActivityResult(requestCode, resultCode, data);
       // Any result from the started activity, whatever its code, ends the whole process.
       System.exit(0);
    }
    
    
}
