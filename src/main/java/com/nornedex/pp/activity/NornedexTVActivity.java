/*
 * Hosts a landscape web page drawn over a video surface and links that page to a native streaming
 * core and a MediaPlayer. The page sends text commands to perform_cmd through the JavaScript
 * interface. Those commands start, stop and seek the core and build the local stream URL. Once
 * PLAY runs, a polling thread reads the core's buffer state about once a second and pushes it to
 * the page as javascript: URLs. When the status shows StatusCode=3, the thread tells the page the
 * server URL and posts mwLocalPlay, which prepares MediaPlayer on that URL. Work that touches
 * views goes through the main-thread Handler, and lifecycle callbacks move nornedexState into wait
 * states that onStart uses to restart playback.
 */
package com.nornedex.pp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.nornedex.pp.CoreState;
import com.nornedex.pp.R;
import com.nornedex.pp.NornedexApplication;
import com.nornedex.pp.nativ.CoreIntface;
import com.nornedex.tools.MPStateListener;
import com.nornedex.tools.MPStateMonitor;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class NornedexTVActivity extends Activity implements MediaPlayer.OnInfoListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,
		SurfaceHolder.Callback, MediaPlayer.OnErrorListener, MPStateListener {

	/**
	 * Set once onVideoSizeChanged reports a non-zero size; doCleanUp clears it along with the size
	 * fields below.
	 */
	private boolean mIsVideoSizeKnown = false;
	/**
	 * Set in onPrepared before startVideoPlayback is chosen; doCleanUp resets it.
	 */
	private boolean mIsVideoReadyToBePlayed = false;
	/**
	 * Video dimensions given to holder.setFixedSize in startVideoPlayback; they stay 0 until
	 * onVideoSizeChanged supplies a non-zero pair.
	 */
	private int mVideoWidth;
	private int mVideoHeight;
	
	
	/**
	 * 状态轮询线程是否已启动
	 */
	private boolean notifystatus = false;

	private SurfaceView mPreview;
	private SurfaceHolder holder;
	private ProgressDialog mDialog;

	/**
	 * Local stream URL built by the PLAY command (or by resume); the mwLocalPlay case hands it to
	 * playVideo.
	 */
	private String currentPlayPath;

	/**
	 * Holds the text javascript:window.NORNEDEX_SERVER('<currentPlayPath>'). processState loads it
	 * into the page only when notify_serverurl is 1 and the core status contains StatusCode=3.
	 */
	private StringBuilder js_server_url;
	/**
	 * Copied from NornedexApplication.port in initData and used as the localhost port in the
	 * stream URLs.
	 */
	private static int port;

	private ConnectivityManager cm;
	private MediaPlayer mMediaPlayer;
	/**
	 * Created together with the player in playVideo and given this activity, which implements
	 * MPStateListener's onBuffering and onReplay. It is suspended whenever playback stops and
	 * unsuspended only when playback starts or resumes.
	 */
	private MPStateMonitor mMPStateMonitor;

	private WebView mWebView;
	
	/**
	 * Values of Message.what handled by the handler below. The handler is also passed to
	 * CoreIntface in onCreate, and mwP2pErrorEvent carries its event code in arg1.
	 */
	public static final int mwPageStart = 200;
	public static final int mwPageFinish = 201;
	public static final int mwAudioChange = 202;
	/** 音量变化 */
	public static final int mwAudioChangeEX = 205;
	/** 获取窗口宽高 */
	public static final int mwGetSize = 203;
	/** 恢复播放 */
	public static final int mwLocalResume = 208;
	/** 暂停播放 */
	public static final int mwLocalPause = 207;
	/** 停止播放 */
	public static final int mwLocalStop = 209;
	/** 开始播放 */
	public static final int mwLocalPlay = 206;
	/** P2P 出错 */
	public static final int mwLocalP2PInitError = 210;
	/**
	 * Posted by onBuffering and onReplay so that the matching page event is sent from the handler.
	 */
	private static final int mwSendBUFFERING = 211;
	private static final int mwSendREPLAYING = 212;
	/** 拖动直播 */
	public static final int mwLocalSeek = 213;
	/** 隐藏状态栏 */
	public static final int mwHideStatus = 214;
	/** 显示状态栏 */
	public static final int mwShowStatus = 215;
	/** 代理服务错误 */
	public static final int mwP2pErrorEvent = 110;
	/** 分享 */
	public static final int mwShared = 216;
	/** 开屏 */
	public static final int mwLocalScreenOn = 217;
	public static final int mwflashScreen = 218;

	/** 最大音量 */
	public static int MAX_AUDIO_VALUE;
	/** 从WEB传入的期望的音量 */
	public final static String AUDIO_EXPECT_VALUE = "expect_value";
	/** 当前播放器系统中的实际音量 */
	public final static String AUDIO_CURRENT_VALUE = "current_value";

	private AudioManager am;

	/**
	 * Default page addresses for large and small windows; onCreate replaces both with
	 * LaunchActivity.httpPath whenever that value is non-empty.
	 */
	private String largePath = "http://player.nornedex.com/mobile/apple/ipad2/pAndroid2.html";
	private String smallPath = "http://player.nornedex.com/mobile/apple/ipad2/pAndroid4.html";

	/**
	 * Window size in dp. initState stores the longer side in wDIP, and mwGetSize later replaces
	 * both with the measured size of the background view.
	 */
	private int wDIP;
	private int hDIP;

	/**
	 * Chosen in mwGetSize. The volume keys change the music stream only while this is true.
	 */
	private boolean isLarge;

	/**
	 * Number of polls in UU_PLAY or UU_SEEK without StatusCode=3 before the page receives
	 * NORNEDEX_M3U8_TIMEOUT; with one poll per second the default is about 60 s. PLAY's eighth
	 * parameter can raise it (90 gives about 90 s) but never lower it, and the value is also
	 * passed to JCORE_play6.
	 */
	private int g_waittime = 60;
	/**
	 * Counts those polls. It resets only on reaching g_waittime, on PLAY, on SEEK and in resume;
	 * polls that do see StatusCode=3 leave it unchanged.
	 */
	private int g_waitcount = 0;
	/**
	 * 1 means the page has not yet been sent js_server_url for the current play or seek;
	 * processState sets it back to 0 when it sends the URL.
	 */
	private int notify_serverurl = 0;

	/**
	 * True below Ice Cream Sandwich. PLAY then serves the stream as /{guid}.ts instead of
	 * /guid.m3u8.
	 */
	private boolean sdkFlg;

	// VERSION_CODE
	private int versionCode;
	/**
	 * Text read from assets/config.txt by getChannel; it stays empty when that read fails.
	 */
	private String dictName = "";
	private String versionBuild;
	private String androidId;
	private String deviceModel;
	/**
	 * True between onResume and onPause; processState skips the core query entirely while it is
	 * false.
	 */
	private boolean sendStatusToWeb = true;
	private IntentFilter mIntentFilter;

	/**
	 * Parameters of the last PLAY command, kept so that resume() can restart the core on the same
	 * stream.
	 */
	private int gtype;
	private String glocalinfo;
	private String gguid;
	private String ginfo;
	private int gcurunp;
	private int gendunp;

	/**
	 * Values of nornedexState. A PLAY command sets UU_PLAY, startVideoPlayback and mwLocalResume
	 * set UU_WORK, and onPause turns UU_WORK or UU_PAUSE into UU_waite4Resume and UU_PLAY or
	 * UU_SEEK into UU_waite4WebPlayer. Player failures set UU_ERROR.
	 */
	private final int UU_IDLE = 0;
	private final int UU_PLAY = 1;
	private final int UU_PAUSE = 2;
	private final int UU_STOP = 3;
	private final int UU_SEEK = 4;
	private final int UU_WORK = 5;
	private final int UU_waite4Resume = 6;
	private final int UU_waite4WebPlayer = 7;
	private final int UU_SCREENOFF = 9;
	private final int UU_ERROR = 8;
	private int nornedexState = 0;

	/**
	 * Event codes sent to the page as window.NORNEDEX_EVENT(code).
	 */
	private int NORNEDEX_M3U8_TIMEOUT = 0;
	private int NORNEDEX_TERMINATE = 3;
	private int NORNEDEX_PLAYING = 4;
	private int NORNEDEX_BUFFERING = 5;
	private int NORNEDEX_REPLAYING = 6;
	private int NORNEDEX_MEDIAERROR = 7;
	private int NORNEDEX_PLAYERERROR = 8;

	@Override
	public void onCreate(Bundle icicle) {

		// When the launcher supplies a path, both the large and the small layout load that one
		// page.
		if (LaunchActivity.httpPath != null
				&& LaunchActivity.httpPath.length() > 0) {
			largePath = LaunchActivity.httpPath;
			smallPath = LaunchActivity.httpPath;
		} else {
			largePath = "http://player.nornedex.com/mobile/apple/ipad2/pAndroid2.html";
			smallPath = "http://player.nornedex.com/mobile/apple/ipad2/pAndroid4.html";
		}
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		LayoutInflater inLayoutInflater;
		super.onCreate(icicle);
		// Hands the handler to the native interface before any view or command exists.
		CoreIntface.setHandler(handler);
		inLayoutInflater = LayoutInflater.from(this);
		mLayoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View root = inLayoutInflater.inflate(R.layout.mediaplayer_2, null);
		// The framework requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(root);
		mLayout = (FrameLayout) root;
		// The order matters: initElement sets cm, which getNetInfo inside initState uses, and
		// initComponent adds views to mLayout, which is assigned just above.
		getChannel();
		initElement();
		initState();
		initComponent();
		initData();

	}

	private void initState() {
		getVersion();
		getNetInfo();
		getDeviceInfo();
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		mIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
		// Receives connectivity and screen on/off broadcasts; onDestroy unregisters it.
		registerReceiver(mReceiver, mIntentFilter);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		wDIP = px2dip(dm.widthPixels);
		hDIP = px2dip(dm.heightPixels);
		// Because the activity is forced to landscape, the longer side goes into wDIP. For
		// example, 720x1280 px at density 2 gives 360x640 dp, which is swapped to wDIP 640 and
		// hDIP 360.
		if (hDIP > wDIP) {
			int temp = wDIP;
			wDIP = hDIP;
			hDIP = temp;
		}
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	@SuppressLint({ "NewApi", "NewApi", "NewApi" })
	private void initComponent() {

		mPreview = (SurfaceView) findViewById(R.id.surface);
		holder = mPreview.getHolder();
		holder.addCallback(this);
		// The video is pushed into this surface by MediaPlayer through setDisplay in playVideo.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mWebView = new WebView(this);
		// A transparent background keeps the SurfaceView underneath visible through the page.
		mWebView.setBackgroundColor(0);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);

		WebSettings setting = mWebView.getSettings();
		setting.setUseWideViewPort(true);
		setting.setJavaScriptEnabled(true);
		setting.setDomStorageEnabled(true);
		setting.setPluginsEnabled(true);
		setting.setAllowFileAccess(true);
		setting.setAppCacheEnabled(true); // 启用或禁用WebView缓存API

		setting.setBuiltInZoomControls(false);
		setting.setDatabaseEnabled(true);
		// Private app directory used as the WebView database location.
		File workPath = this.getDir("nornedexData", Context.MODE_PRIVATE); // 数据文件路径
		setting.setDatabasePath(workPath.getPath()); // 缓冲信息的存储位置
		setting.setDomStorageEnabled(true);
		setting.setJavaScriptCanOpenWindowsAutomatically(true); // javascript 直接打开新窗口
		mWebView.setWebChromeClient(new WebChromeClient());

		// A finished page load posts mwPageFinish, which sends device details to the page and
		// removes the loading UI. A load error removes the WebView and offers to close the
		// activity.
		mWebView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				handler.sendEmptyMessage(mwPageFinish);
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				mLayout.removeView(mWebView);
				AlertDialog.Builder builder = new AlertDialog.Builder(NornedexTVActivity.this);
				builder.setMessage("确认退出？");
				builder.setTitle("请确认当前网络正常");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								NornedexTVActivity.this.finish();
							}
						});
				builder.setNegativeButton("取消", null);
				builder.create().show();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		/*
		 * The Object that was bound should probably not implement methods that
		 * could be used to access the system, such as getClass() which would
		 * allow the javascript to then access Java Reflection and the classes
		 * ClassLoader.
		 */

		mWebView.addJavascriptInterface(new JSIntface(), "nornedex");
		// Added after the inflated surface, so the page sits on top of the video in the
		// FrameLayout.
		mLayout.addView(mWebView, mLayoutParams);
		// Exit confirmation built once here and shown by onKeyDown on the back key.
		builder = new AlertDialog.Builder(NornedexTVActivity.this);
		builder.setMessage("确认退出？");
		builder.setTitle("提示！");
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						NornedexTVActivity.this.finish();
					}
				});
		builder.setNegativeButton("取消", null);
		exitDialog = builder.create();
		mDialog = new ProgressDialog(this);
		mDialog.setProgress(0);
		mDialog.setMessage("请稍候...");
		mDialog.setCancelable(false);
		// The dialog cannot be cancelled, so the back key pressed during loading finishes the
		// activity directly.
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean flag = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					flag = true;
					NornedexTVActivity.this.finish();
				}
				return flag;
			}
		});
		Window mwindow = mDialog.getWindow();
		WindowManager.LayoutParams lp = mwindow.getAttributes();
		// Moves the progress dialog window 100 px down from its default position.
		lp.x = 0;
		lp.y = 100;
		mwindow.setAttributes(lp);
		// Placeholder layout that covers the screen until mwPageFinish removes it; mwGetSize
		// measures its size to choose the page.
		background = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.bankgrout_layout, null);
		mLayout.addView(background, mLayoutParams);
		mDialog.show();
	}

	private AlertDialog.Builder builder;

	private FrameLayout mLayout;

	private FrameLayout.LayoutParams mLayoutParams;

	private LinearLayout background;

	private int typeNet;

	private void initElement() {
		// Compares the SDK level recorded by LaunchActivity, not the build constant of this
		// device.
		sdkFlg = LaunchActivity.sdkInt < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH;
		am = (AudioManager) this.getSystemService(AUDIO_SERVICE);
		// Static maximum of the music stream; mwAudioChangeEX divides by it to report a 0–1 ratio.
		MAX_AUDIO_VALUE = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		cm = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private void initData() {
		port = NornedexApplication.port;
	}

	@SuppressLint("NewApi")
	private void getChannel() {
		// Parses assets/config.txt as XML and takes the text of the first string element inside
		// the first dict element. A missing file or element makes item(0) null, and the resulting
		// exception is swallowed, which leaves dictName empty.
		AssetManager mAssetManager = getAssets();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try (InputStream in = mAssetManager.open("config.txt")) {
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dom = builder.parse(in);
			Node dictNode = ((Element) dom.getDocumentElement()
					.getElementsByTagName("dict").item(0))
					.getElementsByTagName("string")
					.item(0);
			dictName = dictNode.getTextContent();
			if (dictName == null) {
				dictName = "";
			}
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Volume keys step the music stream by one without system UI (flag 0) and then report the
		// new ratio to the page, but only in the large layout. Otherwise they fall through to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && isLarge) {
			if (am != null) {
				int value = am.getStreamVolume(AudioManager.STREAM_MUSIC);
				am.setStreamVolume(AudioManager.STREAM_MUSIC, value - 1, 0);
			}
			handler.sendEmptyMessage(mwAudioChangeEX);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && isLarge) {
			if (am != null) {
				int value = am.getStreamVolume(AudioManager.STREAM_MUSIC);
				am.setStreamVolume(AudioManager.STREAM_MUSIC, value + 1, 0);
			}
			handler.sendEmptyMessage(mwAudioChangeEX);
		} else {
			// Back always opens the exit dialog and is consumed.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				exitDialog.show();
				return true;
			}
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	private void getDeviceInfo() {
		androidId = android.provider.Settings.Secure.getString(
				NornedexTVActivity.this.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);

		deviceModel = android.os.Build.MODEL;
	}

	private void setState(int state) {
		nornedexState = state;
	}

	private int getPlayState() {
		return nornedexState;
	}

	/**
	 * Runs on bufferInfoThread. It is synchronized on the activity, the same lock perform_cmd and
	 * resume use, so a command cannot change the play fields in the middle of a poll.
	 */
	private synchronized void processState() {

		if (sendStatusToWeb) {
			CoreState state = CoreIntface.JCORE_getBufferState();
			if (state != null && sendStatusToWeb) {
				final int _starunp = state.getStarunpid();
				final int _endunp = state.getEndunpid();
				final int _curpos = state.getCurpos();
				final int _cursec = state.getCursec();
				final String _status = state.getStrStatus();
				if (nornedexState == UU_PLAY
						|| nornedexState == UU_SEEK) {
					// StatusCode=3 in the core status means the stream is ready. Each poll without
					// it while playing or seeking adds one to g_waitcount, and reaching g_waittime
					// sends the timeout event and restarts the count.
					if (_status.contains("StatusCode=3")) {

					} else {
						g_waitcount++;
						if (g_waitcount >= g_waittime) {
							g_waitcount = 0;
							// WebView calls must run on the main thread, so each page call here is
							// posted to the handler.
							handler.post(new Runnable() {
								public void run() {
									mWebView.loadUrl("javascript:window.NORNEDEX_EVENT("
											+ NORNEDEX_M3U8_TIMEOUT + ")");
								}
							});
						}
					}
				}

				// When the core becomes ready and the page has not been told yet, this sends the
				// server URL once and posts mwLocalPlay. This is the only place the polling path
				// starts MediaPlayer after PLAY or SEEK. UU_waite4WebPlayer is included so a play
				// that was pending when the activity paused can still complete.
				if (nornedexState == UU_PLAY
						|| nornedexState == UU_SEEK
						|| nornedexState == UU_waite4WebPlayer) {
					if (notify_serverurl == 1
							&& _status.contains("StatusCode=3")) {
						notify_serverurl = 0;
						handler.post(new Runnable() {
							@Override
							public void run() {
								mWebView.loadUrl(js_server_url.toString());
							}
						});
						handler.sendEmptyMessage(mwLocalPlay);
					}
				}

				// Builds the status call with five quoted arguments. For example, start 10, end
				// 20, position 15, second 30 and status StatusCode=3 give
				// javascript:window.NORNEDEX_STATUS('10','20','15','30','StatusCode=3').
				final StringBuilder jsCallBufferData = new StringBuilder(
						"javascript:").append(
						"window.NORNEDEX_STATUS").append("(");
				jsCallBufferData.append("'").append(_starunp).append("'")
						.append(",");
				jsCallBufferData.append("'").append(_endunp).append("'")
						.append(",");
				jsCallBufferData.append("'").append(_curpos).append("'")
						.append(",");
				jsCallBufferData.append("'").append(_cursec).append("'")
						.append(",");
				jsCallBufferData.append("'").append(_status).append("'")
						.append(")");

				this.handler.post(new Runnable() {
					@Override
					public void run() {
						mWebView.loadUrl(jsCallBufferData.toString());
					}
				});
			}
		}
	}

	/**
	 * Created in a field initializer on the main thread, so every case below runs there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Returns early when no player exists yet, which also skips super.handleMessage.
			case mwLocalResume:
				if (mMediaPlayer == null)
					return;
				setState(UU_WORK);
				mMPStateMonitor.setSuspend(false);
				mMediaPlayer.start();
				sendEvent(NORNEDEX_PLAYING);
				break;
			// Pauses only a player that is actually playing and leaves nornedexState unchanged.
			case mwLocalPause:
				if (mMediaPlayer == null)
					return;
				if (mMediaPlayer.isPlaying()) {
					mMPStateMonitor.setSuspend(true);
					mMediaPlayer.pause();
				}
				break;
			case mwLocalStop:
				if (mMediaPlayer != null) {
					mMPStateMonitor.setSuspend(true);
					mMediaPlayer.stop();
				}
				break;
			case mwLocalPlay:
				playVideo(currentPlayPath);
				break;
			// Forwards the code in arg1 to the page unchanged.
			case mwP2pErrorEvent:
				int eventCode = msg.arg1;
				sendEvent(eventCode);
				break;
			case mwPageFinish:
				String nameNet = null;
				// WIMAX and the other mobile subtypes leave nameNet null, and the StringBuilder
				// then sends the text null to the page.
				switch (typeNet) {
				case ConnectivityManager.TYPE_MOBILE:
					nameNet = "WWAN";
					break;
				case ConnectivityManager.TYPE_WIFI:
					nameNet = "WIFI";
					break;
				case ConnectivityManager.TYPE_WIMAX:
				case ConnectivityManager.TYPE_MOBILE_MMS:
				case ConnectivityManager.TYPE_MOBILE_SUPL:
				case ConnectivityManager.TYPE_MOBILE_DUN:
				case ConnectivityManager.TYPE_MOBILE_HIPRI:
					break;
				default:
					nameNet = "unknown";
				}
				StringBuilder sb = new StringBuilder("javascript:");
				// Argument order: app version code, dictName, ANDROID_ID, OS release, whole
				// seconds since NornedexApplication.startTime, network label, device model.
				sb.append("window.NORNEDEX_VERSION").append("('")
						.append(versionCode).append("',")
						.append("'").append(dictName).append("','")
						.append(androidId).append("',")
						.append("'").append(versionBuild).append("',");
				long ctime = System.currentTimeMillis();
				long duration = (ctime - NornedexApplication.startTime) / 1000;
				sb.append("'").append(duration).append("',")
						.append("'").append(nameNet).append("',")
						.append("'").append(deviceModel).append("')");
				mWebView.loadUrl(sb.toString());

				mDialog.dismiss();
				mLayout.removeView(background);
				mLayout.invalidate();
				// Sets the system volume to half of its maximum and tells the page 0.5 so both
				// start in step. With a maximum of 15, (int) 7.5 gives 7.
				if (am != null) {
					int volume = (int) (am
							.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.5);
					am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
				}
				mWebView.loadUrl("javascript:window.NORNEDEX_VOLUME(0.5)");
				break;
			case mwGetSize:
				// The background view may not be laid out yet. A zero width or height re-posts
				// this message every 500 ms until a size is measured.
				int w = px2dip(background.getWidth());
				int h = px2dip(background.getHeight());
				if (w != 0 && h != 0) {
					hDIP = h;
					wDIP = w;
					double random = Math.random();
					String url;
					// Large means both sides are at least 450 dp and one side is at least 700 dp.
					// For example, 960x540 picks largePath and 640x360 picks smallPath. The random
					// value makes every request URL different.
					if ((wDIP >= 700 && hDIP >= 450)
							|| (wDIP >= 450 && hDIP >= 700)) {
						url = largePath + "?" + "&width=" + wDIP + "&heigth="
								+ hDIP + "&random=" + random;
						isLarge = true;
					} else {
						url = smallPath + "?" + "&width=" + wDIP + "&heigth="
								+ hDIP + "&random=" + random;
						isLarge = false;
					}
					mWebView.loadUrl(url);
				} else {
					this.sendEmptyMessageDelayed(mwGetSize, 500);
				}
				break;
			case mwAudioChange:
				Bundle data = msg.getData();
				// Scales the page's 0–1 ratio by the stream maximum and truncates it. For example,
				// 0.3 with a maximum of 15 gives 4.
				float ratio = data.getFloat(AUDIO_EXPECT_VALUE);
				if (am != null) {
					int volume = (int) (am
							.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * ratio);
					am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
				}
				break;
			case mwAudioChangeEX:
				if (am != null) {
					int value = am.getStreamVolume(AudioManager.STREAM_MUSIC);
					// Reports the current level as a ratio. For example, level 7 of 15 sends about
					// 0.4667.
					float currentRatio = (float) value / MAX_AUDIO_VALUE;
					mWebView.loadUrl("javascript:"
							+ "window.NORNEDEX_VOLUME" + "("
							+ currentRatio + ")");
				}
				break;
			case mwSendREPLAYING:
				sendEvent(NORNEDEX_REPLAYING);
				break;
			case mwSendBUFFERING:
				sendEvent(NORNEDEX_BUFFERING);
				break;
			// Only stops the player; SEEK itself restarts the core, and playback resumes through
			// processState.
			case mwLocalSeek:
				if (mMediaPlayer != null) {
					mMPStateMonitor.setSuspend(true);
					mMediaPlayer.stop();
				}
				break;

			case mwHideStatus:
				// Status-bar changes apply only while video is active or waiting to resume.
				// titleFlg records the result so the screen-off watcher can restore it.
				if (getPlayState() == UU_WORK
						|| getPlayState() == UU_SCREENOFF
						|| getPlayState() == UU_waite4Resume) {
					titleFlg = false;
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
					getWindow().setAttributes(lp);
					getWindow().addFlags(
							WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
				}
				break;

			// 显示状态栏
			case mwShowStatus:
				if (getPlayState() == UU_WORK
						|| getPlayState() == UU_SCREENOFF
						|| getPlayState() == UU_waite4Resume) {
					titleFlg = true;
					WindowManager.LayoutParams lp2 = getWindow()
							.getAttributes();
					lp2.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
					getWindow().setAttributes(lp2);
					getWindow().clearFlags(
							WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
				}
				break;
			// 分享
			case mwShared:
				// The URL arrives in the message Bundle under KEY_SHARE_URL and is passed on to
				// ShreadActivity.
				Bundle bundleData = msg.getData();
				String url = bundleData.getString(KEY_SHARE_URL);
				Intent intent = new Intent(NornedexTVActivity.this,
						ShreadActivity.class);
				intent.putExtra(KEY_SHARE_URL, url);
				startActivity(intent);
				break;

			case mwLocalScreenOn:
				if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void playVideo(String data) {
		try {
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

			// The player and its monitor are built once and reused. releaseMediaPlayer nulls the
			// player so the next call builds new ones.
			if (mMediaPlayer == null) {
				mMediaPlayer = new MediaPlayer();
				mMPStateMonitor = new MPStateMonitor(mMediaPlayer, this);
				mMPStateMonitor.setActivity(this);
				mMediaPlayer.setDisplay(holder);
				mMediaPlayer.setOnCompletionListener(this);
				mMediaPlayer.setOnPreparedListener(this);
				mMediaPlayer.setOnVideoSizeChangedListener(this);
				mMediaPlayer.setOnInfoListener(this);
				mMediaPlayer.setOnErrorListener(this);
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mMPStateMonitor.setSuspend(true);
				mMPStateMonitor.run();
			}

			// The monitor stays suspended until startVideoPlayback or mwLocalResume clears it.
			// prepareAsync returns at once, and onPrepared starts playback.
			mMPStateMonitor.setSuspend(true);
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(data);
			mMediaPlayer.prepareAsync();
			mMediaPlayer.setDisplay(holder);
		} catch (Exception e) {
			// Any failure here, such as from setDataSource, leaves UU_ERROR set, which makes
			// onStart retry playback.
			sendEvent(NORNEDEX_PLAYERERROR);
			setState(UU_ERROR);
		}
	}

	private PowerManager.WakeLock wl;

	/*
	 * 持有电源锁，唤醒设备让其处于运转状态
	 */
	private void acquireWakeLock() {
		// A full wake lock is taken only if none is held and kept from onStart until onStop.
		if (wl == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, getClass()
					.getCanonicalName());
			wl.acquire();
		}
	}

	/*
	 * 释放设备电源锁，允许设备因无特定操作而进入休眠
	 */
	private void releaseWakeLock() {
		// Nulling the field lets the next onStart create and acquire a new lock.
		if (wl != null && wl.isHeld()) {
			wl.release();
			wl = null;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// After a normal end of stream, the player is stopped, the core is called to lock its TS
		// buffer, and the same path is prepared again through mwLocalPlay. After an error the
		// replay is skipped.
		if (getPlayState() != UU_ERROR) {
			if (mMediaPlayer != null) {
				mMPStateMonitor.setSuspend(true);
				mMediaPlayer.stop();
			}
			setState(UU_STOP);
			CoreIntface.JCORE_lockTSBuffer();
			handler.sendEmptyMessage(mwLocalPlay);
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		// Zero sizes are ignored, so the fields keep the last real dimensions.
		if (width != 0 && height != 0) {
			mIsVideoSizeKnown = true;
			mVideoWidth = width;
			mVideoHeight = height;
			if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
				if (getPlayState() == UU_WORK)
					;
			}
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {

		mIsVideoReadyToBePlayed = true;
		// Starts playback unless the state already shows video running.
		if (mIsVideoReadyToBePlayed && getPlayState() != UU_WORK) {
			startVideoPlayback();
		}
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// An info code equal to MEDIA_ERROR_UNKNOWN is reported as a media error and stops the
		// player; returning false leaves the info otherwise unhandled.
		if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
			sendEvent(NORNEDEX_MEDIAERROR);
			if (mMediaPlayer != null) {
				mMPStateMonitor.setSuspend(true);
				mMediaPlayer.stop();
			}
		}
		return false;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {

		// Returning false makes MediaPlayer call onCompletion next. UU_ERROR is set first so that
		// onCompletion does not replay.
		sendEvent(NORNEDEX_PLAYERERROR);
		setState(UU_ERROR);
		mMPStateMonitor.setSuspend(true);

		return false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int j, int k) {
		Log.d("com.seraph.td", "i=====" + i + "\tj=====" + j + "\tk======" + k);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	protected void onStart() {
		super.onStart();
		acquireWakeLock();
		// 首次启动时按窗口尺寸加载播放页面
		if (firstLoad) {
			// Later starts replay after 2 s when playback was interrupted by onPause or by an
			// error. Since onStop released the player, playVideo builds a new one.
			handler.sendEmptyMessageDelayed(mwGetSize, 500);
			firstLoad = false;
		} else if ((resumeFlg && getPlayState() == UU_waite4Resume) || getPlayState() == UU_ERROR) {
			// 如果恢复PLAY，则直接恢复
			handler.sendEmptyMessageDelayed(mwLocalPlay, 2000);
		}
	}

	private boolean firstLoad = true;
	/**
	 * True while the status bar is shown, matching the last mwShowStatus or mwHideStatus that took
	 * effect.
	 */
	private boolean titleFlg = true;
	/**
	 * Cleared at the end of every onReceive call, including the screen-off call that sets it.
	 */
	private boolean isScreenOff = false;
	/**
	 * Set by the first onPause, so onStart's replay for UU_waite4Resume never happens on the first
	 * start.
	 */
	private boolean resumeFlg = false;
	private AlertDialog exitDialog;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			int playState = getPlayState();
			Log.d("", "a" + playState);

			// Refreshes typeNet, and shows the no-network dialog when nothing usable is connected.
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				getNetInfo();
			} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				// When video is active or waiting, the player is paused at once while a watcher
				// thread waits for the device to be usable again.
				if (getPlayState() == UU_waite4Resume
						|| getPlayState() == UU_PAUSE
						|| getPlayState() == UU_WORK) {
					isScreenOff = true;
					if (mKeyguardManager == null) {
						mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
					}
					new Thread() {
						private int countNO = 0;

						@Override
						public void run() {
							super.run();
							mKeyguardManager.inKeyguardRestrictedInputMode();
							try {
								sleep(2000);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							// After a 2 s delay, the thread polls the keyguard every 100 ms and
							// counts the polls where input is not restricted. Five such polls, not
							// necessarily consecutive, end the loop.
							while (countNO < 5 || isScreenOff) {
								if (!mKeyguardManager
										.inKeyguardRestrictedInputMode()) {
									countNO++;
								}
								try {
									sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							// Toggles the status bar twice at 1 s and 2 s, ending in the state
							// titleFlg recorded. Playback then resumes unless the state is
							// UU_PAUSE.
							if (titleFlg) {
								handler.sendEmptyMessageDelayed(
										mwHideStatus, 1000);
								handler.sendEmptyMessageDelayed(
										mwShowStatus, 2000);
							} else {
								handler.sendEmptyMessageDelayed(
										mwShowStatus, 1000);
								handler.sendEmptyMessageDelayed(
										mwHideStatus, 2000);
							}
							if (!(getPlayState() == UU_PAUSE)) {
								handler.sendEmptyMessage(mwLocalResume);
							}
						};
					}.start();
					handler.sendEmptyMessage(mwLocalPause);
				}
			} else if (action.equals(Intent.ACTION_SCREEN_ON)) {
			}
			isScreenOff = false;
		}
	};
	private KeyguardManager mKeyguardManager;

	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables the page status updates that onPause turned off.
		sendStatusToWeb = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		sendStatusToWeb = false;
		resumeFlg = true;
		// 如果有视频播放
		if (getPlayState() == UU_WORK
				|| getPlayState() == UU_PAUSE) {
			setState(UU_waite4Resume);
		}
		if (getPlayState() == UU_PLAY
				|| getPlayState() == UU_SEEK) {
			setState(UU_waite4WebPlayer);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Releasing here means playback always goes back through playVideo after the activity
		// returns.
		releaseMediaPlayer();
		releaseWakeLock();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// releaseMediaPlayer checks for null, so calling it again after onStop does nothing.
		releaseMediaPlayer();
		doCleanUp();
		sendEvent(NORNEDEX_TERMINATE);
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		releaseWakeLock();
		// Ends the whole process. Nothing in this class sets notifystatus to false, so this is
		// what stops the polling thread.
		System.exit(0);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forces landscape again whenever a configuration change reports portrait.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	@Override
	public void onBuffering(MediaPlayer mediaPlayer) {
		// Page events go through the handler and are sent only while video is running.
		if (getPlayState() == UU_WORK) {
			handler.sendEmptyMessage(mwSendBUFFERING);
		}
	}

	@Override
	public void onReplay(MediaPlayer mediaPlayer) {
		if (getPlayState() == UU_WORK) {
			handler.sendEmptyMessage(mwSendREPLAYING);
		}
	}

	private void releaseMediaPlayer() {
		if (mMediaPlayer != null) {
			// The monitor is cancelled with the player; the next playVideo creates a new one.
			mMPStateMonitor.setSuspend(true);
			mMPStateMonitor.cancel();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	private void doCleanUp() {
		mVideoWidth = 0;
		mVideoHeight = 0;
		mIsVideoReadyToBePlayed = false;
		mIsVideoSizeKnown = false;
		if (mDialog != null)
			mDialog.dismiss();
	}

	private void startVideoPlayback() {
		// Sizes the surface to the reported video, which is 0x0 if no size has arrived yet. The
		// page receives NORNEDEX_PLAYING 500 ms after start.
		holder.setFixedSize(mVideoWidth, mVideoHeight);
		Log.d("media.player", "startVideoPlayback start");
		mMediaPlayer.start();
		mMPStateMonitor.setSuspend(false);
		setState(UU_WORK);
		
		handler.postDelayed(new Runnable() {
			public void run() {
				mWebView.loadUrl("javascript:" + "window.NORNEDEX_EVENT"
						+ "(" + NORNEDEX_PLAYING + ")");
			};
		}, 500);
	}

	/**
	 * Splits on '|'. Empty pieces before the last are dropped, and the final remainder is always
	 * added even when empty. For example, |{G}||7| gives [{G}, 7, ""].
	 */
	private List<String> split(String str) {
		List<String> back = new ArrayList<String>();
		while (str.contains("|")) {
			int index = str.indexOf('|');
			String flg = str.substring(0, index);
			str = str.substring(index + 1, str.length());
			if (flg.length() > 0)
				back.add(flg);
		}
		back.add(str);
		return back;
	}

	/**
	 * 去掉字符串中标记及其之前的内容
	 */
	private String removeFlagInString(String str, String flg) {
		int index = str.indexOf(flg);
		str = str.substring(index + flg.length());
		return str;
	}

	private void getVersion() {
		PackageManager manager = this.getPackageManager();
		try {
			// If the lookup fails, versionCode stays 0 and versionBuild stays null.
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			versionCode = info.versionCode;
			versionBuild = android.os.Build.VERSION.RELEASE;
		} catch (PackageManager.NameNotFoundException e) {

		}

	}

	/**
	 * Bound to the page as window.nornedex. Its method runs on the WebView's JavaScript thread,
	 * which is why it locks the activity and posts view work to the handler.
	 */
	class JSIntface {
		public void perform_cmd(String cmdurl) {
			synchronized (NornedexTVActivity.this) {
				if (cmdurl.contains("NORNEDEX_CMD")) {
					// Uses the text from the last NORNEDEX_CMD. The command name lies between the
					// first ':' and the first '|', and the rest is split into parameters. For
					// example, NORNEDEX_CMD:SEEK|{G}|120 gives SEEK with [{G}, 120].
					int index = cmdurl.lastIndexOf("NORNEDEX_CMD");
					String content = cmdurl.substring(index, cmdurl.length());
					List<String> paraSet = null;
					int cmdIndex = content.indexOf(":");
					int cmdEndIndex = content.length();
					if (content.contains("|")) {
						cmdEndIndex = content.indexOf("|");
						String parameters = content.substring(cmdEndIndex);
						System.out.println(parameters);
						paraSet = split(parameters);
					}
					String cmd = content.substring(cmdIndex + 1, cmdEndIndex);
					if (cmd.equals("PLAY")) {
						if (paraSet != null && paraSet.size() >= 6) {
							String guid = paraSet.get(0).substring(1,
									paraSet.get(0).length() - 1);
							String info = removeFlagInString(paraSet.get(1), "//");
							int type = Integer.valueOf(paraSet.get(2));
							int curunp = Integer.valueOf(paraSet.get(3));
							int endunp = Integer.valueOf(paraSet.get(5));
							String localinfo = "";
							if (paraSet.size() >= 7) {
								localinfo = paraSet.get(6);
							}
							if (paraSet.size() >= 8) {
								int waittime = Integer.valueOf(paraSet.get(7));
								if (waittime > 60) {
									g_waittime = waittime;
								}
							}
							if (mMediaPlayer != null
									&& getPlayState() != NORNEDEX_PLAYERERROR) {
								mMPStateMonitor.setSuspend(true);
								mMediaPlayer.stop();
							}
							// Any running video is stopped and the core is stopped before it is
							// started again; type 1 passes 0 for both unp values.
							CoreIntface.JCORE_stop6();

							if (type == 1) {
								CoreIntface.JCORE_play6(type, guid,
										36, info, 0, localinfo,
										0, g_waittime);
							} else {
								CoreIntface.JCORE_play6(type, guid,
										36, info, curunp,
										localinfo, endunp, g_waittime);
							}

							js_server_url = new StringBuilder(
									"javascript:window.NORNEDEX_SERVER(");
							js_server_url.append("'");
							// sdkFlg selects /{guid}.ts or /guid.m3u8 on localhost at the stored
							// port.
							if (sdkFlg)
								currentPlayPath = "http://localhost:" + port
										+ "/{" + guid + "}.ts";
							else
								currentPlayPath = "http://localhost:" + port
										+ "/" + guid + ".m3u8";
							js_server_url.append(currentPlayPath);
							js_server_url.append("')");

							// A Thread can be started only once, so the flag makes sure the shared
							// polling thread is started a single time.
							if (!notifystatus) {
								notifystatus = true;
								bufferInfoThread.start();
							}
							// MediaPlayer is not started here. processState posts mwLocalPlay once
							// the core reports StatusCode=3.
							setState(UU_PLAY);
							notify_serverurl = 1;
							g_waitcount = 0;
							gtype = type;
							glocalinfo = localinfo;
							gguid = guid;
							ginfo = info;
							gcurunp = curunp;
							gendunp = endunp;
						}
					} else if (cmd.equals("PAUSE")) {
						handler.sendEmptyMessage(mwLocalPause);
					} else if (cmd.equals("STOP")) {
						// STOP acts only with exactly one parameter.
						if (paraSet != null && paraSet.size() == 1) {
							if (mMediaPlayer != null
									&& getPlayState() != NORNEDEX_PLAYERERROR) {
								mMPStateMonitor.setSuspend(true);
								mMediaPlayer.stop();
								setState(UU_STOP);
							}
							CoreIntface.JCORE_stop6();
						}
					} else if (cmd.equals("SEEK")) {
						if (paraSet != null && paraSet.size() == 2) {
							for (String str : paraSet)
								Log.d("TTTTEMP", str);
							String guid = paraSet.get(0).substring(1,
									paraSet.get(0).length() - 1);
							// The second parameter is the position given to JCORE_seekpack6.
							// notify_serverurl makes the next ready poll resend the server URL and
							// restart the player.
							int curpos = Integer.valueOf(paraSet.get(1));
							if (mMediaPlayer != null
									&& getPlayState() != NORNEDEX_PLAYERERROR) {
								mMPStateMonitor.setSuspend(true);
								mMediaPlayer.stop();
								setState(UU_SEEK);
							}
							CoreIntface.JCORE_seekpack6(curpos);
							notify_serverurl = 1;
							g_waitcount = 0;
						}
					} else if (cmd.equals("RESUME")) {
						if (paraSet != null && paraSet.size() == 1) {
							handler.sendEmptyMessage(mwLocalResume);
						}
					} else if (cmd.equals("VOLUME")) {
						// VOLUME carries one float ratio, which is forwarded to mwAudioChange
						// through a Bundle.
						if (paraSet != null && paraSet.size() == 1) {
							Message msg = new Message();
							msg.what = mwAudioChange;
							Bundle data = new Bundle();
							float value = Float.valueOf(paraSet.get(0));
							data.putFloat(AUDIO_EXPECT_VALUE, value);
							msg.setData(data);
							handler.sendMessage(msg);
						}
					} else if (cmd.equals("APPSAFARI")) {
						if (paraSet != null && paraSet.size() == 1) {
							Intent intent = new Intent();
							intent.setDataAndType(
									Uri.parse(paraSet.get(0)),
									"http/*");
							intent.setAction(Intent.ACTION_VIEW);
							NornedexTVActivity.this.startActivity(intent);
						}
					} else if (cmd.equals("HIDESTATUS")) {
						handler.sendEmptyMessageDelayed(mwHideStatus, 500);
					} else if (cmd.equals("SHOWSTATUS")) {
						handler.sendEmptyMessageDelayed(mwShowStatus, 500);
					} else if (cmd.equals("SAFARI")) {

						// Message.getData creates an empty Bundle when none exists, so the share
						// URL can be put into it directly.
						if (paraSet != null) {
							String safariUrl = paraSet.get(0);
							Message msg = new Message();
							msg.what = mwShared;
							msg.getData().putString(KEY_SHARE_URL, safariUrl);
							handler.sendMessage(msg);
						}

					} else if (cmd
							.equals("HIDEWEB")) {
					}
				}
			}
		}
	}
	
	public final String KEY_SHARE_URL = "key_share_url";
	public final String KEY_SHARE_TITLE = "key_share_title";

	/**
	 * Polls about once per second. Exceptions are swallowed so that one failed poll does not end
	 * the loop.
	 */
	private Thread bufferInfoThread = new Thread() {

		@Override
		public void run() {
			while (notifystatus) {
				try {
					sleep(1000);
					processState();
				} catch (Exception e) {

				}
			}
			notifystatus = true;
		}
	};

	public int dip2px(Context context, float dipValue) {
		// Rounds to the nearest pixel for positive values. For example, 10 dp at density 1.5 gives
		// 15.5, which becomes 15.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率PX的单位转成DP
	 */
	public int px2dip(float pxValue) {
		// For example, 1281 px at density 2 gives 640.5 + 0.5, which becomes 641.
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Restarts the core with the saved PLAY parameters and always uses the .ts path, whatever
	 * sdkFlg says. MediaPlayer starts later through processState.
	 */
	private synchronized void resume() {
		if (gtype == 1) {
			CoreIntface.JCORE_play6(gtype, gguid, 36, ginfo, 0,
					glocalinfo, 0, g_waittime);
		} else {
			CoreIntface.JCORE_play6(gtype, gguid, 36, ginfo,
					gcurunp, glocalinfo, gendunp, g_waittime);
		}

		js_server_url = new StringBuilder("javascript:window.NORNEDEX_SERVER(");
		js_server_url.append("'");
		currentPlayPath = "http://localhost:" + port + "/{" + gguid + "}.ts";
		js_server_url.append(currentPlayPath);
		js_server_url.append("')");
		if (!notifystatus) {
			notifystatus = true;
			bufferInfoThread.start();
		}
		setState(UU_PLAY);
		notify_serverurl = 1;
		g_waitcount = 0;
	}

	private boolean getNetInfo() {
		// Stores the active network type for mwPageFinish. It returns false after showing a dialog
		// that offers to close when no usable network exists.
		NetworkInfo ni = cm.getActiveNetworkInfo();
		boolean result = false;
		if (ni != null && ni.isAvailable()) {
			typeNet = ni.getType();
			result = true;
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("确认退出？");
			builder.setTitle("当前无网络！");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							NornedexTVActivity.this.finish();
						}
					});
			builder.setNegativeButton("取消", null);
			builder.create().show();
		}
		return result;
	}

	private void sendEvent(int event) {
		// Does nothing before initComponent has created the WebView.
		if (mWebView != null) {
			mWebView.loadUrl("javascript:" + "window.NORNEDEX_EVENT"
					+ "(" + event + ")");
		}
	}

	public boolean isFlashEnable() {
		int state = getPlayState();
		// False while video plays or waits to resume after onPause.
		return state != UU_WORK && state != UU_waite4Resume;
	}

	public Handler getHandler() {
		return handler;
	}

	public View getView() {
		// Returns the video SurfaceView, not the WebView.
		return mPreview;
	}
}
