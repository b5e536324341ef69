package com.nornedex.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nornedex.pp.activity.NornedexP2pActivity;

/**
 * Page client of the P2P player: a finished page goes to the player's handler as mwPageFinish,
 * a load error asks to check the network and leave.
 */
public class NornedexWebClient extends WebViewClient {
	private Activity mActivity;
	private Handler mHandler;

	public NornedexWebClient(Activity activity, Handler handler) {
		mActivity = activity;
		mHandler = handler;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Sent for every page that finishes, not only the first, so the handler sees mwPageFinish
		// once per load.
		mHandler.sendEmptyMessage(NornedexP2pActivity.mwPageFinish);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// Shown on the activity given to the constructor: OK finishes it, and Cancel only
		// dismisses the dialog, leaving the failed page in place.
		new AlertDialog.Builder(mActivity).setTitle("请确认当前网络正常").setMessage("确认退出？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mActivity.finish();
					}
				}).setNegativeButton("取消", null).show();
		super.onReceivedError(view, errorCode, description, failingUrl);
	}
}
