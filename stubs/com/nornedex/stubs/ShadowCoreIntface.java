/*
 * Stand-in for the native P2P core (library uuseepp0.72), the maker's streaming engine, which
 * can't be had here: a Robolectric shadow of CoreIntface's natives that keeps one channel's
 * state from the calls made. It raises no events; the real core calls CoreIntface.receiveEvent.
 */
package com.nornedex.stubs;

import android.os.SystemClock;

import com.nornedex.pp.CoreState;
import com.nornedex.pp.nativ.CoreIntface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CoreIntface.class)
public class ShadowCoreIntface {
	/** The local port the stand-in says it serves the stream on. */
	public static final int PORT = 9906;

	/** The channel last opened: its guid, info and type as the core was given them. */
	public static String guid;
	public static String info;
	public static int type;
	private static boolean open;
	private static int starunpid;
	private static int endunpid;
	private static int curpos;
	private static long since;

	@Implementation
	public static int JCORE_inint(String httpPath) {
		return PORT;
	}

	@Implementation
	public static void JCORE_play6(int chid, String mUrl, int start, String name, int bitrate,
			String afilename, int rate, int chnum) {
		open = true;
		guid = mUrl;
		info = name;
		type = chid;
		starunpid = bitrate;
		endunpid = rate;
		curpos = bitrate;
		since = SystemClock.uptimeMillis();
	}

	@Implementation
	public static void JCORE_seekpack6(int pos) {
		curpos = pos;
		since = SystemClock.uptimeMillis();
	}

	@Implementation
	public static void JCORE_stop6() {
		open = false;
	}

	@Implementation
	public static void JCORE_quit6() {
		open = false;
	}

	@Implementation
	public static CoreState JCORE_getBufferState() {
		CoreState state = new CoreState();
		state.setStarunpid(starunpid);
		state.setEndunpid(endunpid);
		state.setCurpos(curpos);
		state.setCursec(open ? (int) ((SystemClock.uptimeMillis() - since) / 1000) : 0);
		state.setStrStatus(open ? "StatusCode=3" : "StatusCode=0");
		return state;
	}

	@Implementation
	public static void JCORE_lockTSBuffer() {
	}
}
