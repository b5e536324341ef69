/*
 * Keeps the context and handler it is given but overrides nothing, so every WebChromeClient
 * callback keeps its default behavior.
 */
package com.nornedex.tools;

import android.content.Context;
import android.os.Handler;
import android.webkit.WebChromeClient;

public class NornedexWebChromeClient extends WebChromeClient {
	private Context mContext;
	private Handler mHandler;

	public NornedexWebChromeClient(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}
}
