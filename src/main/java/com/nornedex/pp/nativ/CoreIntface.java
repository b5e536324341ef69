/*
 * Bridges Java to a native playback core through static native methods, and routes the core's
 * event codes back to the UI as Handler messages. The Handler and WebView are held in static
 * fields shared by every caller. init or setHandler must run before events arrive, because
 * receiveEvent drops any event while no handler is set.
 */
package com.nornedex.pp.nativ;

import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import com.nornedex.pp.CoreState;

import java.util.Timer;
import java.util.TimerTask;

public class CoreIntface {
	private final String TAG = "com.nornedex.test";

	public static native int JCORE_inint(String httpPath);
	public static native void JCORE_play6(int chid, String mUrl, int start,String name, int bitrate, String afilename, int rate, int chnum);
	public static native void JCORE_stop6();
	public static native void JCORE_quit6();
	public static native void JCORE_seekpack6(int pos);
	public static native CoreState JCORE_getBufferState();
	public static native void JCORE_lockTSBuffer();

	// use to update ui when core receive event ,full , suspend ,over
	private static Handler handler;

	private static Timer mTimer = new Timer("Inquiry_Buffer_State", true);
	private static TimerTask task = null;

	private static WebView mWebView = null;
	public static WebView getmWebView() {
		return mWebView;
	}

	public static void setmWebView(WebView mWebView) {
		CoreIntface.mWebView = mWebView;
	}

	/**
	 * Stores the handler and WebView before calling into the native core, so events the core
	 * reports after initialisation can reach the handler. Returns the native result unchanged.
	 */
	public static int init(String path, WebView mWebView2,Handler handler) {
		CoreIntface.handler = handler;
		mWebView = mWebView2;
		return JCORE_inint(path);
	}

	/**
	 * Wraps the event code in a Message with what 110 and the code in arg1, then queues it on the
	 * handler's thread. With a null handler the event is discarded without error.
	 */
	public static void receiveEvent(int event){
		
		if(handler != null){
			Message msg = new Message();
			msg.what = 110;
			msg.arg1 = event;
			handler.sendMessage(msg);
		}
	}
	public static void setHandler(Handler handler) {
		CoreIntface.handler = handler;
	}

	// ###################用于交互JS中播放器状态##################//

	private final String js_f_status = "NORNEDEX_STATUS";
	private final String durationKey = "duration";
	private final String curposKey = "curpos";
	private final String cursecKey = "cursec";
	private final String statusKey = "status";

}
