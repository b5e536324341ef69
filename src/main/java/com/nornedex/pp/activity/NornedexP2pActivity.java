/*
 * Hosts a full-screen WebView player page and links it to the CoreIntface playback core, using a
 * JavaScript bridge one way and a main-thread Handler the other way. onCreate checks the network,
 * collects app, channel and device details and sets up the WebView. onStart then schedules a size
 * probe, which picks one of two page paths by the screen size in dp and loads it. The page sends
 * commands to JSIntface.perform_cmd, which starts, seeks or stops playback in the core and passes
 * UI work to MHandler as messages. A background thread polls the core's buffer state every second
 * and pushes status, stream-URL and timeout calls into the page as javascript: URLs, while
 * lifecycle callbacks manage a wake lock, a network and screen-off receiver, and foreground-loss
 * events.
 */
package com.nornedex.pp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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
import com.nornedex.tools.Shared;
import com.nornedex.tools.NornedexWebChromeClient;
import com.nornedex.tools.NornedexWebClient;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class NornedexP2pActivity extends Activity {

    /**
     * Playback states held in play_state; only PLAY and SEEK make processState count waits and
     * announce the stream URL.
     */
    private int UU_IDLE = 0;
    private int UU_PLAY = 1;
    private int UU_PAUSE = 2;
    private int UU_STOP = 3;
    private int UU_SEEK = 4;

    /**
     * Channel text read from config.txt by getChannel; it stays empty if reading fails and is sent
     * to the page as the second version argument.
     */
    private String dictName = "";
    private String packageName;
    private int versionCode;
    private String versionName;
    private String versionBuild;
    private String androidId;
    private String deviceModel;
    /**
     * Screen size in dp, first taken from the display metrics in onCreate and then replaced by the
     * measured background view size in the mwGetSize case.
     */
    private int wDIP;
    private int hDIP;
    /**
     * Set when the large page is chosen; onKeyDown handles the volume keys itself only while this
     * is true.
     */
    private boolean isLarge;
    private LinearLayout background;

    private WebView webView;
    private WebChromeClient mWebChromeClient;
    private WebViewClient mWebViewClient;
    private PowerManager pm;
    private PowerManager.WakeLock wl;
    private ConnectivityManager cm;
    /**
     * ConnectivityManager network type from the last successful getNetInfo, mapped to a name for
     * the page in the mwPageFinish case.
     */
    private int typeNet;
    private AudioManager am;
    private Shared mShared;

    private AlertDialog exitDialog;
    private static final String TAG = "com.nornedex.test";
    private static String url = null;
    /**
     * Static guard so that only the first PLAY command starts bufferInfoThread; the thread's loop
     * ends once this reads false.
     */
    private static boolean notifystatus = false;
    /**
     * Static; after one connectivity broadcast has been handled, the next one makes the receiver
     * unregister itself.
     */
    private static boolean netNotifystatus = false;

    /**
     * Values for the what field of messages handled by MHandler; mwPageStart has no case there, so
     * such a message only reaches the base handler.
     */
    public static final int mwP2pErrorEvent = 110;
    public static final int mwPageStart = 200;
    public static final int mwPageFinish = 201;
    public static final int mwAudioChange = 202;
    public static final int mwGetSize = 203;
    public static final int mwAudioChangeEX = 205;
    public static final int mwShared = 206;
    public static final int mwHideStatus = 214;
    public static final int mwShowStatus = 215;
    public static final int mwHARDWARE = 216;
    /**
     * Maximum music stream volume read in onCreate, used as the divisor for the ratio reported to
     * the page in the mwAudioChangeEX case.
     */
    public static int MAX_AUDIO_VALUE;

    private int play_state = UU_IDLE;
    /**
     * JavaScript call carrying the local stream URL; rebuilt on each PLAY and loaded by
     * processState once the polled status first contains StatusCode=3 after a PLAY or SEEK.
     */
    private StringBuilder js_server_url;
    /**
     * Event codes passed to the page's event function through sendEvent or processState; code 0 is
     * used when the wait for the stream times out.
     */
    private int NORNEDEX_M3U8_TIMEOUT = 0;
    private int NORNEDEX_TS_TIMEOUT = 1;
    private int NORNEDEX_RESIGNACTIVE = 2;
    private int NORNEDEX_TERMINATE = 3;
    private int NORNEDEX_PLAYING = 4;

    /**
     * Number of one-second polls processState waits for StatusCode=3 before it posts the timeout
     * event; an eighth PLAY parameter can raise it above 60 but never lower it.
     */
    private int g_waittime = 60;
    /**
     * Polls without StatusCode=3 counted since the last PLAY, SEEK or timeout.
     */
    private int g_waitcount = 0;
    /**
     * 1 while the stream-URL call is still owed to the page; cleared once it has been posted.
     */
    private int notify_serverurl = 0;

    private IntentFilter mIntentFilter;

    public final String KEY_SHARE_URL = "key_share_url";
    public final String KEY_SHARE_TITLE = "key_share_title";
    /**
     * Page paths chosen in the mwGetSize case; onCreate assigns the same values again before use.
     */
    private String largePath = "http://player.video.example/mobile/apple/ipad2/pAndroid.html";
    private String smallPath = "http://player.video.example/mobile/apple/ipad2/pAndroid3.html";

    /**
     * Makes onStart schedule the size probe, and with it the page load, only on the first start.
     */
    private boolean firstCreateFlg = true;
    private MHandler handler;
    private FrameLayout mLayout;
    private FrameLayout.LayoutParams mLayoutParams;
    /**
     * Port copied from the application class in onCreate and used to build the local m3u8 URL on
     * PLAY.
     */
    private int port = -1;
    private boolean exitFlg = false;
    /**
     * Set when SAFARI opens ShreadActivity, so the onStop that follows skips the resign event;
     * every onStart clears it.
     */
    private boolean sharedFlg = false;
    private ProgressDialog mDialog;

    boolean b = true;
    /**
     * True between onStart and onStop; processState does nothing while it is false, and it is read
     * from the polling thread.
     */
    boolean sendStatusToWeb;

    // 获取渠道号
    @SuppressLint("NewApi")
    private void getChannel() {
        // Parses config.txt from the assets as XML and keeps the text of the first string element
        // inside the first dict element. Any failure, such as a missing file, a parse error or an
        // absent element, is swallowed and leaves dictName as it was.
        AssetManager mAssetManager = getAssets();
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // try-with-resources closes the asset stream even when parsing throws.
        try (InputStream in = mAssetManager.open("config.txt")) {
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document dom = builder.parse(in);
            Element rootElement = dom.getDocumentElement();

            Element elementDict = (Element) rootElement.getElementsByTagName("dict").item(0);
            Node nodeString = elementDict.getElementsByTagName("string").item(0);
            dictName = nodeString.getTextContent();
            if (dictName == null) {
                dictName = "";
            }
            Log.d(TAG, dictName);
        } catch (Exception e) {

        }
    }

    /**
     * Looks up this app's own package to cache its name, version code and version name, plus the
     * OS release string; on NameNotFoundException the fields keep their defaults.
     */
    private void getVersion() {
        PackageManager manager = this.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            packageName = info.packageName;
            versionCode = info.versionCode;
            versionName = info.versionName;
            versionBuild = Build.VERSION.RELEASE;
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * Returns true and stores the network type when there is an available active network.
     * Otherwise it shows the exit dialog and returns false, building its own dialog first only if
     * none exists yet; from onCreate that is always the case, while from the receiver it reuses
     * whichever dialog is already there.
     */
    private boolean getNetInfo() {
        boolean isAvailable = false;
        cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null || !ni.isAvailable()) {
            if (exitDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("确认退出？");
                builder.setTitle("当前无网络！");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming sets exitFlg so that onStop ends the process after finish.
                        exitFlg = true;
                        finish();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                exitDialog = builder.create();
            }
            exitDialog.show();
        } else {
            isAvailable = true;
            typeNet = ni.getType();
        }
        return isAvailable;
    }

    public void getPhoneInfo() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        largePath = "http://player.video.example/mobile/apple/ipad2/pAndroid.html";
        smallPath = "http://player.video.example/mobile/apple/ipad2/pAndroid3.html";
        super.onCreate(savedInstanceState);
        // The handler is created on the main thread, so messages and posts from the JavaScript
        // bridge and the polling thread run where WebView and window calls must run.
        handler = new MHandler();
        CoreIntface.setHandler(handler);
        port = NornedexApplication.port;
        // requestWindowFeature has to come before setContentView, since Android rejects feature
        // requests once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        wDIP = px2dip(dm.widthPixels);
        hDIP = px2dip(dm.heightPixels);
        mLayout = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.web, null);
        mLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT,
                Gravity.CENTER);
        setContentView(mLayout);
        background = (LinearLayout) this.findViewById(R.id.background);
        webView = (WebView) findViewById(R.id.web1);
        webView.requestFocus();
        // Without a network, everything below is skipped: no progress dialog, wake lock, device
        // info or WebView setup happens, and only the no-network dialog is shown.
        boolean netState = getNetInfo();

        if (netState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("确认退出？");
            builder.setTitle("提示！");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exitFlg = true;
                    finish();
                }
            });
            // A null listener means cancel just dismisses the dialog.
            builder.setNegativeButton("取消", null);
            exitDialog = builder.create();

            mDialog = new ProgressDialog(this);
            mDialog.setProgress(0);
            mDialog.setMessage("请稍候...");
            mDialog.setCancelable(false);
            // The progress dialog cannot be cancelled, so Back is handled here: it sets exitFlg,
            // queues the terminate event for the page and finishes the activity. Returning false
            // lets the dialog go on with its own key handling.
            mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode != KeyEvent.KEYCODE_BACK) {
                        return false;
                    }
                    exitFlg = true;
                    // Queued on the handler, so the event runs after this key callback has
                    // returned and finish has been called.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            sendEvent(NORNEDEX_TERMINATE);
                        }
                    });
                    finish();
                    return false;
                }
            });

            // 获取窗口
            Window mwindow = mDialog.getWindow();
            // 获取窗口属性
            WindowManager.LayoutParams lp = mwindow.getAttributes();
            // 获取相对位置
            lp.x = 0;
            // Moves the dialog 150 px down from the position its gravity gives it.
            lp.y = 150;
            mwindow.setAttributes(lp);
            mDialog.show();
            pm = (PowerManager) getSystemService(POWER_SERVICE);
            am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            MAX_AUDIO_VALUE = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // The lock taken here keeps the screen on from launch; acquireWakeLock in the first
            // onStart sees it is non-null and does not take another.
            wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, TAG);
            wl.acquire();
            // Fills in the values the page's version call needs and configures the WebView; the
            // page itself is loaded later, in the mwGetSize case.
            getChannel();
            getVersion();
            getDeviceInfo();
            initWebView();

        }

    }

    private void getDeviceInfo() {
        // Both values are sent to the page in the mwPageFinish case.
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceModel = Build.MODEL;

    }

    @Override
    protected void onStart() {
        super.onStart();
        sendStatusToWeb = true;
        sharedFlg = false;
        if (firstCreateFlg) {
            // First size probe runs 500 ms after the first start so the layout can measure
            // background; the handler re-queues it every 500 ms until the size is non-zero.
            handler.sendEmptyMessageDelayed(mwGetSize, 500);
            firstCreateFlg = false;
        }
        // Takes a new lock after onStop released the previous one.
        acquireWakeLock();
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        mIntentFilter.addAction("android.intent.action.SCREEN_OFF");
        try {
            // Registration errors are ignored; onStop's unregister likewise catches the
            // IllegalArgumentException Android raises when the receiver is not registered, for
            // example after it unregistered itself.
            registerReceiver(mReceiver, mIntentFilter);
        } catch (Exception e) {

        }

    }

    protected void onPause() {
        super.onPause();
    }

    protected void onStop() {
        super.onStop();
        sendStatusToWeb = false;
        try {
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }
        releaseWakeLock();
        // The page is told the activity is leaving the foreground unless the stop comes from
        // opening ShreadActivity.
        if (!sharedFlg) {
            sendEvent(NORNEDEX_RESIGNACTIVE);
        }

        // On a confirmed exit the event is sent, a second time when sharedFlg is false, and
        // System.exit ends the process right away.
        if (exitFlg) {
            sendEvent(NORNEDEX_RESIGNACTIVE);
            System.exit(0);
        }
    }

    private void sendEvent(final int event) {
        // Calls the page's event function with the code through a javascript: URL; it does nothing
        // before the WebView has been found.
        if (webView != null) {
            webView.loadUrl("javascript:window.NORNEDEX_EVENT(" + event + ")");
        }
    }

    private void setState(int s) {
        play_state = s;
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Whenever the configuration reports portrait, landscape is requested, which keeps the
        // activity in landscape.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    public void onDetachedFromWindow() {
        try {
            // An IllegalArgumentException from the superclass here is swallowed.
            super.onDetachedFromWindow();
        } catch (IllegalArgumentException e) {
        }
    }

    protected void onDestroy() {
        // After normal teardown the whole process is killed, so static fields such as notifystatus
        // and url start fresh on the next launch.
        super.onDestroy();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Volume keys are handled here only on the large page: the music stream moves one step and
        // mwAudioChangeEX reports the new ratio, e.g. 7 of 15 going up becomes 8, about 0.533. On
        // the small page they fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && isLarge) {
            if (am != null) {
                int value = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                value--;
                am.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
            }
            handler.sendEmptyMessage(mwAudioChangeEX);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && isLarge) {
            if (am != null) {
                int value = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                value++;
                am.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
            }
            handler.sendEmptyMessage(mwAudioChangeEX);
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Back shows the exit dialog and is consumed; the dialog itself decides whether to
                // finish.
                exitDialog.show();
                return true;
            }
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
    @SuppressWarnings("deprecation")
    public void initWebView() {
        // Turns on JavaScript, DOM storage, plugins, file access, app cache and databases, with
        // database files kept under a private app directory from getDir.
        webView.setHorizontalFadingEdgeEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        WebSettings setting = webView.getSettings();
        setting.setUseWideViewPort(true);

        setting.setJavaScriptEnabled(true);
        setting.setDomStorageEnabled(true);
        setting.setPluginsEnabled(true);
        setting.setAllowFileAccess(true);
        setting.setAppCacheEnabled(true);
        setting.setBuiltInZoomControls(false);
        setting.setDatabaseEnabled(true);
        File workPath = getDir("nornedexData2", Context.MODE_PRIVATE);
        setting.setDatabasePath(workPath.getPath());
        setting.setDomStorageEnabled(true);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebChromeClient = new NornedexWebChromeClient(this, handler);
        mWebViewClient = new NornedexWebClient(this, handler);
        webView.setWebChromeClient(mWebChromeClient);
        webView.setWebViewClient(mWebViewClient);
        // Page script reaches JSIntface under the name given here and calls perform_cmd with
        // command strings.
        webView.addJavascriptInterface(new JSIntface(), "nornedex");
        // Back on the WebView shows the exit dialog but returns false, so the event still goes on
        // to onKeyDown.
        webView.setOnKeyListener(new android.view.View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    exitDialog.show();
                }
                return false;
            }
        });
    }

    /**
     * Bridge object called by page script; calls come in on the WebView's JavaScript thread, so UI
     * changes go through handler messages.
     */
    public class JSIntface {
        public void perform_cmd(String cmdurl) {
            // Only the text from the last marker onward is parsed. With ref
            // "NORNEDEX_CMD:PLAY|'g'|x", the command is the text between the first colon and the
            // first "|" (PLAY), and the parameters are ['g', x].
            if (cmdurl.contains("NORNEDEX_CMD")) {
                int index = cmdurl.lastIndexOf("NORNEDEX_CMD");
                String ref = cmdurl.substring(index, cmdurl.length());

                List<String> paraSet = null;

                // If ref has no colon, indexOf gives -1, so the command starts at index 0.
                int cmdStartIndex = ref.indexOf(":") + 1;
                int cmdEndIndex = ref.length();

                if (ref.contains("|")) // have params
                {
                    cmdEndIndex = ref.indexOf("|");
                    // parameters keeps the leading "|", which split then drops as an empty piece.
                    String parameters = ref.substring(cmdEndIndex);
                    System.out.println(parameters);
                    paraSet = split(parameters);
                }

                String cmd = ref.substring(cmdStartIndex, cmdEndIndex);

                if (cmd.equals("PLAY")) {
                    // PLAY needs at least six parameters; a seventh is the local info and an
                    // eighth the wait time. Integer.valueOf throws NumberFormatException on
                    // non-numeric text, and that exception leaves perform_cmd.
                    if (paraSet != null && paraSet.size() >= 6) {
                        handler.sendEmptyMessage(mwHARDWARE);
                        String guid = paraSet.get(0);
                        // Drops the first and last character, e.g. 'abc' in quotes becomes abc.
                        guid = guid.substring(1, guid.length() - 1);
                        String info = paraSet.get(1);
                        info = removeFlagInString(info, "//");

                        int type = Integer.valueOf(paraSet.get(2));
                        int curunp = Integer.valueOf(paraSet.get(3));
                        int seekare = Integer.valueOf(paraSet.get(4));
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
                        // Type 1 passes 0 in place of the current and end values; other types pass
                        // them from the parameters.
                        if (type == 1) {
                            CoreIntface.JCORE_play6(type, guid, 36, info, 0, localinfo, 0, g_waittime);
                        } else {
                            CoreIntface.JCORE_play6(type, guid, 36, info, curunp, localinfo, endunp, g_waittime);
                        }
                        js_server_url = new StringBuilder("javascript:window.NORNEDEX_SERVER(");

                        js_server_url.append("'");
                        // The stream URL points at localhost on the app's port, with the guid plus
                        // ".m3u8" as the path.
                        String strurl = "http://localhost:" + port + "/" + guid + ".m3u8";
                        js_server_url.append(strurl);
                        js_server_url.append("')");

                        // Only the first PLAY starts the polling thread; later PLAYs reuse it
                        // through the shared fields below.
                        if (notifystatus == false) {
                            notifystatus = true;
                            bufferInfoThread.start();

                        }
                        // Resetting these restarts the timeout count and makes processState
                        // announce the stream URL once the status again contains StatusCode=3.
                        setState(UU_PLAY);
                        notify_serverurl = 1;
                        g_waitcount = 0;

                    }
                } else if (cmd.equals("PAUSE")) {
                    // PAUSE and RESUME only change play_state, which stops or restarts the wait
                    // counting and the URL announcement.
                    setState(UU_PAUSE);

                } else if (cmd.equals("STOP")) {
                    // STOP acts only when exactly one parameter is present.
                    if (paraSet != null && paraSet.size() == 1) {
                        CoreIntface.JCORE_stop6();
                        setState(UU_STOP);
                    }
                } else if (cmd.equals("SEEK")) {
                    // SEEK needs exactly two parameters; the second is the position handed to the
                    // core, and the counters are reset as for PLAY.
                    if (paraSet != null && paraSet.size() == 2) {
                        String curpg = paraSet.get(0);
                        curpg = curpg.substring(1, curpg.length() - 1);

                        int curpos = Integer.valueOf(paraSet.get(1));

                        CoreIntface.JCORE_seekpack6(curpos);
                        setState(UU_SEEK);
                        notify_serverurl = 1;
                        g_waitcount = 0;

                    }
                } else if (cmd.equals("RESUME")) {
                    setState(UU_PLAY);
                } else if (cmd.equals("VOLUME")) {
                    // The ratio is parsed as a float and passed in a Bundle; the handler scales it
                    // by the stream maximum.
                    if (paraSet != null && paraSet.size() == 1) {
                        Message msg = new Message();
                        msg.what = mwAudioChange;
                        Bundle data = new Bundle();
                        float value = Float.valueOf(paraSet.get(0));
                        data.putFloat(AUDIO_EXPECT_VALUE, value);
                        msg.setData(data);
                        handler.sendMessage(msg);
                    }

                } else if (cmd.equals("VERSION")) {
                } else if (cmd.equals("HIDESTATUS")) {
                    handler.sendEmptyMessage(mwHideStatus);
                } else if (cmd.equals("SHOWSTATUS")) {
                    handler.sendEmptyMessage(mwShowStatus);
                } else if (cmd.equals("SAFARI")) {
                    // Opens ShreadActivity with the first parameter as the URL; sharedFlg makes
                    // the resulting onStop skip the resign event.
                    if (paraSet != null) {
                        String safariUrl = paraSet.get(0);
                        Bundle data = new Bundle();
                        data.putString(KEY_SHARE_URL, safariUrl);
                        Intent intent = new Intent(NornedexP2pActivity.this, ShreadActivity.class);
                        intent.putExtras(data);
                        startActivity(intent);
                        sharedFlg = true;
                    }

                }
            }
        }
    }

    public static final String AUDIO_CURRENT_VALUE = "current_value";
    public static final String AUDIO_EXPECT_VALUE = "expect_value";

    /**
     * Runs on the main thread; every WebView, dialog and window change requested from other
     * threads goes through here.
     */
    private class MHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case mwP2pErrorEvent:
                    // arg1 carries the event code that is passed on to the page.
                    int event = msg.arg1;
                    webView.loadUrl("javascript:window.NORNEDEX_EVENT(" + event + ")");
                    break;
                case mwPageFinish:
                    // Sends the page its version call (version code, channel, Android ID, OS
                    // release, uptime, network name, model), then hides the progress dialog and
                    // background and sets the music volume to half.
                    String nameNet = "unknown";
                    switch (typeNet) {
                        case ConnectivityManager.TYPE_MOBILE:
                            nameNet = "WWAN";
                            break;
                        case ConnectivityManager.TYPE_WIFI:
                            nameNet = "WIFI";
                            break;
                        default:
                            nameNet = "unknown";
                            break;
                    }
                    StringBuilder sb = new StringBuilder("javascript:window.NORNEDEX_VERSION('");
                    sb.append(versionCode);
                    sb.append("','");
                    sb.append(dictName);
                    sb.append("','");
                    sb.append(androidId);
                    sb.append("',");
                    sb.append("'");
                    sb.append(versionBuild);
                    sb.append("',");
                    long ctime = System.currentTimeMillis();
                    // Whole seconds since the application's start time, e.g. 125400 ms gives 125.
                    long duration = (ctime - NornedexApplication.startTime) / 1000;
                    sb.append("'");
                    sb.append(duration);
                    sb.append("',");
                    sb.append("'");
                    sb.append(nameNet);
                    sb.append("',");
                    sb.append("'");
                    sb.append(deviceModel);
                    sb.append("')");
                    Log.e(TAG, sb.toString());
                    webView.loadUrl(sb.toString());
                    mDialog.dismiss();
                    if (background != null) {
                        background.setVisibility(View.GONE);
                    }
                    // default level
                    if (am != null) {
                        // Half the maximum, truncated, e.g. a maximum of 15 gives 7; the page is
                        // then told 0.5.
                        int volume = (int) (am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.5);
                        am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                    }
                    webView.loadUrl("javascript:window.NORNEDEX_VOLUME(0.5)");
                    break;
                case mwAudioChange:
                    Bundle data = msg.getData();
                    float ratio = data.getFloat(AUDIO_EXPECT_VALUE);
                    if (am != null) {
                        // Truncated scaling, e.g. ratio 0.3 with a maximum of 15 gives 4.5, which
                        // becomes 4.
                        int volume = (int) (am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * ratio);
                        am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                    }
                    break;
                case mwGetSize:
                    // The background measures zero until it is laid out, so the probe is retried
                    // every 500 ms until both sides are non-zero.
                    int w = px2dip(background.getWidth());
                    int h = px2dip(background.getHeight());

                    if (w == 0 || h == 0) {
                        sendEmptyMessageDelayed(mwGetSize, 500);
                    } else {
                        hDIP = h;
                        wDIP = w;
                        // Large when the size reaches 700 by 450 dp in either orientation, e.g.
                        // 800x480 gives the large page and 640x400 the small one.
                        if ((wDIP >= 700 && hDIP >= 450) || (wDIP >= 450 && hDIP >= 700)) {
                            // The size is passed as query parameters, with the height key spelled
                            // heigth.
                            url = largePath + "?" + "width=" + wDIP + "&heigth=" + hDIP;
                            isLarge = true;
                        } else {
                            url = smallPath + "?" + "width=" + wDIP + "&heigth=" + hDIP;
                            isLarge = false;
                        }
                        webView.loadUrl(url);
                    }
                    break;

                case mwAudioChangeEX:
                    if (am != null) {
                        int value = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                        // E.g. volume 7 with a maximum of 15 reports about 0.4667 to the page.
                        float currentRatio = (float) value / MAX_AUDIO_VALUE;
                        webView.loadUrl("javascript:window.NORNEDEX_VOLUME(" + currentRatio + ")");
                    }
                    break;
                // Opens ShreadActivity with the URL from the bundle; unlike SAFARI, this path does
                // not set sharedFlg.
                case mwShared:
                    Bundle sharedData = msg.getData();
                    String url = sharedData.getString(KEY_SHARE_URL);
                    Intent intent = new Intent(NornedexP2pActivity.this, ShreadActivity.class);
                    intent.putExtra(KEY_SHARE_URL, url);
                    startActivity(intent);
                    break;
                case mwHideStatus:
                    // Hides the status bar by adding FLAG_FULLSCREEN and lets the layout extend
                    // past the screen limits; mwShowStatus removes both flags.
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    getWindow().setAttributes(attrs);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                    break;
                case mwShowStatus:
                    WindowManager.LayoutParams attrs2 = getWindow().getAttributes();
                    attrs2.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getWindow().setAttributes(attrs2);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                    break;
            }
            super.handleMessage(msg);

        }
    }

    public int dip2px(Context context, float dipValue) {
        // Rounds to the nearest pixel, e.g. 10 dp at density 1.5 gives 15.5, which becomes 15.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    public int px2dip(float pxValue) {
        // Rounds to the nearest dp, e.g. 1080 px at density 2.0 gives 540.5, which becomes 540.
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    private String removeFlagInString(String str, String flg) {

        // Returns the text after the first occurrence of flg; if flg is absent, index + length
        // skips the first flg.length() - 1 characters.
        int index = str.indexOf(flg);
        return str.substring(index + flg.length());
    }

    private void acquireWakeLock() {
        // Creates and acquires a lock only when wl is null, which after onCreate happens only once
        // releaseWakeLock has run.
        if (wl == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, getClass().getCanonicalName());
            wl.acquire();
        }
    }

    private void releaseWakeLock() {
        // Setting wl to null after release lets the next onStart acquire a new lock.
        if (wl != null && wl.isHeld()) {
            wl.release();
            wl = null;
        }
    }

    /**
     * Polls once a second while notifystatus stays true; exceptions from the sleep or from
     * processState are logged and the loop goes on. A Thread can only be started once, which the
     * notifystatus check in PLAY relies on.
     */
    private Thread bufferInfoThread = new Thread() {
        @Override
        public void run() {
            do {
                if (notifystatus == false) {
                    break;
                }
                try {
                    Thread.sleep(1000);
                    processState();
                } catch (Exception e) {
                    Log.e(TAG, "processState", e);
                }
            } while (true);

            notifystatus = true;
        }
    };
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The first connectivity broadcast re-checks the network, which shows the exit dialog
            // if it is gone; the next one unregisters this receiver.
            if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                if (netNotifystatus == false) {
                    getNetInfo();
                    netNotifystatus = true;
                } else {
                    NornedexP2pActivity.this.unregisterReceiver(this);
                }

            } else if (action.equals("android.intent.action.SCREEN_OFF")) {
                // Screen off tells the page the activity is leaving the foreground.
                sendEvent(NORNEDEX_RESIGNACTIVE);
            }
        }
    };

    private void processState() {
        // Runs on the polling thread and returns at once when the activity is stopped or the core
        // reports no state.
        if (sendStatusToWeb) {
            CoreState state = CoreIntface.JCORE_getBufferState();

            if (state == null) {
                return;
            }
            int _starunp = state.getStarunpid();
            int _endunp = state.getEndunpid();
            int _curpos = state.getCurpos();
            int _cursec = state.getCursec();
            final String _status = state.getStrStatus();

            if (play_state == UU_PLAY || play_state == UU_SEEK) {
                // While playing or seeking, each poll without StatusCode=3 counts as one; at
                // g_waittime the count resets and the timeout event is posted, e.g. after 60 such
                // polls by default.
                if (_status.contains("StatusCode=3") == false) {
                    g_waitcount++;
                    if (g_waitcount >= g_waittime) {
                        g_waitcount = 0;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:window.NORNEDEX_EVENT(" + NORNEDEX_M3U8_TIMEOUT + ")");
                            }
                        });
                    }
                }

            }

            if ((play_state == UU_PLAY || play_state == UU_SEEK) && notify_serverurl == 1) {

                // The stream URL call is posted only once per PLAY or SEEK, on the first poll
                // whose status contains StatusCode=3.
                if (_status.contains("StatusCode=3")) {
                    notify_serverurl = 0;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(js_server_url.toString());
                        }
                    });
                }
            }

            // Builds the status call with five quoted arguments: start, end, current position,
            // current seconds and the raw status string.
            StringBuilder builder = new StringBuilder("javascript:window.NORNEDEX_STATUS(");
            builder.append("'");
            builder.append(_starunp);
            builder.append("'");
            builder.append(",");
            builder.append("'");
            builder.append(_endunp);
            builder.append("'");
            builder.append(",");
            builder.append("'");
            builder.append(_curpos);
            builder.append("'");
            builder.append(",");
            builder.append("'");
            builder.append(_cursec);
            builder.append("'");
            builder.append(",");
            builder.append("'");
            builder.append(_status);
            builder.append("'");

            builder.append(")");

            // Posted to the main thread because the WebView is touched only there.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(builder.toString());
                }
            });
        }
    }

    // Splits on '|', skipping empty pieces before each separator; the remainder is always added last.
    private static List<String> split(String s) {
        // E.g. "|a||b" gives [a, b], "a|" gives [a, ""] and "" gives [""].
        String temp = s;
        List<String> list = new ArrayList<String>();
        String str;
        while (true) {
            if (temp.contains("|")) {
                int endIndex = temp.indexOf('|');
                str = temp.substring(0, endIndex);
                temp = temp.substring(endIndex + 1, temp.length());
                if (str.length() > 0) {
                    list.add(str);
                }
            } else
                break;
        }
        list.add(temp);

        return list;
    }
}
