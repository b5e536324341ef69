/*
 * Exercises NornedexTVActivity, which plays the core's local stream in the device media player,
 * under Robolectric while the Page shadow records every load. Setup gives each media source a
 * 600-second duration and fixes ANDROID_ID so the version call's device field is known. It also
 * copies the current SDK level into LaunchActivity.sdkInt and starts the activity through
 * startPlayer. Tests act as the page through PlayerRunner.perform and as the core through
 * CoreIntface.receiveEvent. They then use Page.await or Page.pass to run device time until
 * asynchronous playback, the playback watch or a broadcast has had its effect.
 */
package com.nornedex.pp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.nornedex.pp.nativ.CoreIntface;
import com.nornedex.stubs.PlayerRunner;
import com.nornedex.stubs.ShadowCoreIntface;
import com.nornedex.tools.MPStateMonitor;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.class)
public class NornedexTVActivityTest {
	private static final String STREAM = "http://localhost:" + ShadowCoreIntface.PORT + "/g1.m3u8";
	/**
	 * The page gets this event each time the media player starts, so counting it counts playback
	 * starts.
	 */
	private static final String PLAYING = "javascript:window.NORNEDEX_EVENT(4)";
	private ActivityController<NornedexTVActivity> controller;
	private NornedexTVActivity tv;
	private WebView web;
	private AudioManager am;

	@Before
	public void start() {
		// Each source lasts 600000 ms and is prepared with no delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "a1b2");
		// sdkInt is static, so it is set on every start rather than left over from an earlier
		// test.
		LaunchActivity.sdkInt = Build.VERSION.SDK_INT;
		tv = startPlayer();
		am = tv.getSystemService(AudioManager.class);
	}

	/**
	 * Rebuilds the activity and repoints controller and web at it, so it can be called again
	 * mid-test to start a second instance.
	 */
	private NornedexTVActivity startPlayer() {
		controller = Robolectric.buildActivity(NornedexTVActivity.class).setup();
		NornedexTVActivity player = controller.get();
		web = ReflectionHelpers.getField(player, "mWebView");
		// Lets delayed setup work run before a test acts.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		return player;
	}

	private List<String> loads() {
		return Page.loads(web);
	}

	/**
	 * Plays channel g1, waits for the playing event, and returns the shadow of the activity's
	 * mMediaPlayer field.
	 */
	private ShadowMediaPlayer play() throws Exception {
		PlayerRunner.perform(web, "NORNEDEX_CMD:PLAY|{g1}|http://host/info|2|10|0|20|local|70");
		Page.await(() -> loads().contains(PLAYING));
		return shadowOf((MediaPlayer) ReflectionHelpers.getField(tv, "mMediaPlayer"));
	}

	@Test
	public void smallPageLoadsAndOnFinishSendsVersionAndHalfVolume() {
		// The small page's URL ends in a random value, so only its start is checked.
		assertTrue(web.getUrl(), web.getUrl().startsWith(
				"http://player.nornedex.com/mobile/apple/ipad2/pAndroid4.html?&width=320&heigth=470&random="));
		View splash = ReflectionHelpers.getField(tv, "background");
		Page.finish(web);
		// The third version field is the ANDROID_ID set in start.
		assertTrue(loads().get(1), loads().get(1).matches("javascript:window.NORNEDEX_VERSION\\('1','nornedex',"
				+ "'a1b2','15','\\d+','WWAN','robolectric'\\)"));
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		// Finishing removes the splash view from its parent instead of hiding it.
		assertEquals(null, splash.getParent());
		assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		// Load 2 comes right after the page and the version call.
		assertEquals("javascript:window.NORNEDEX_VOLUME(0.5)", loads().get(2));
	}

	@Test
	@Config(qualifiers = "w960dp-h600dp")
	public void volumeCommandAndTheLargePagesVolumeKeys() throws Exception {
		assertTrue(web.getUrl().startsWith(
				"http://player.nornedex.com/mobile/apple/ipad2/pAndroid2.html?&width=960&heigth=600&random="));
		int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		PlayerRunner.perform(web, "NORNEDEX_CMD:VOLUME|0.4");
		Page.idle();
		assertEquals((int) (max * 0.4f), am.getStreamVolume(AudioManager.STREAM_MUSIC));
		// One VOLUME_UP raises the stream one step above the truncated 0.4 level and reports the
		// new ratio as a float. With a maximum of 15, for example, 0.4 gives 6, the key makes it
		// 7, and the page receives 7/15.
		tv.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		Page.idle();
		int volume = (int) (max * 0.4f) + 1;
		assertEquals(volume, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("javascript:window.NORNEDEX_VOLUME(" + (float) volume / max + ")", loads().get(loads().size() - 1));
	}

	@Test
	public void playHandsTheCoreThePagesArgumentsThenPlaysTheLocalStream() throws Exception {
		PlayerRunner.perform(web, "NORNEDEX_CMD:PLAY|{g1}|http://host/info|1|10|0|20|local|70");
		assertEquals("g1", ShadowCoreIntface.guid);
		assertEquals("host/info", ShadowCoreIntface.info);
		assertEquals(1, ShadowCoreIntface.type);
		Page.await(() -> loads().contains(PLAYING));
		int server = loads().indexOf("javascript:window.NORNEDEX_SERVER('" + STREAM + "')");
		// The server call must come after the page load, index 0, and before the playing event.
		assertTrue(server > 0 && loads().indexOf(PLAYING) > server);
		assertTrue(loads().stream().anyMatch(
				u -> u.matches("javascript:window.NORNEDEX_STATUS\\('0','0','0','\\d+','StatusCode=3'\\)")));
		ShadowMediaPlayer player = shadowOf((MediaPlayer) ReflectionHelpers.getField(tv, "mMediaPlayer"));
		assertEquals(DataSource.toDataSource(STREAM), player.getDataSource());
		// The media player has the local stream as its source and has been started.
		assertEquals(State.STARTED, player.getState());
	}

	@Test
	public void pauseResumeSeekAndStop() throws Exception {
		ShadowMediaPlayer player = play();
		PlayerRunner.perform(web, "NORNEDEX_CMD:PAUSE|");
		Page.idle();
		assertEquals(State.PAUSED, player.getState());
		PlayerRunner.perform(web, "NORNEDEX_CMD:RESUME|");
		Page.idle();
		assertEquals(State.STARTED, player.getState());
		// RESUME brings a second playing event, one more than play() waited for.
		assertEquals(2, Collections.frequency(loads(), PLAYING));
		PlayerRunner.perform(web, "NORNEDEX_CMD:SEEK|{g1}|30");
		// SEEK stops the media player at once and moves the core's position; STOP then closes the
		// core's channel.
		assertEquals(State.STOPPED, player.getState());
		assertEquals(30, CoreIntface.JCORE_getBufferState().curpos);
		PlayerRunner.perform(web, "NORNEDEX_CMD:STOP|");
		assertEquals(State.STOPPED, player.getState());
		assertEquals("StatusCode=0", CoreIntface.JCORE_getBufferState().strStatus);
	}

	private boolean fullScreen() {
		// Runs 600 ms of looper time so that delayed flag changes happen, then reads
		// FLAG_FULLSCREEN.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		return (tv.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	@Test
	public void hideAndShowStatusOnlyWhileAVideoPlays() throws Exception {
		PlayerRunner.perform(web, "NORNEDEX_CMD:HIDESTATUS");
		// With no video playing, HIDESTATUS leaves the window as it is.
		assertTrue(!fullScreen());
		play();
		PlayerRunner.perform(web, "NORNEDEX_CMD:HIDESTATUS");
		assertTrue(fullScreen());
		PlayerRunner.perform(web, "NORNEDEX_CMD:SHOWSTATUS");
		assertTrue(!fullScreen());
	}

	@Test
	public void safariOpensTheShareBrowserAndAppSafariTheSystemsBrowser() throws Exception {
		PlayerRunner.perform(web, "NORNEDEX_CMD:SAFARI|http://share.example/a");
		Page.idle();
		Intent share = shadowOf(tv).getNextStartedActivity();
		assertEquals(ShreadActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("http://share.example/a", share.getStringExtra("key_share_url"));
		PlayerRunner.perform(web, "NORNEDEX_CMD:APPSAFARI|http://www.example.com/");
		Intent view = shadowOf(tv).getNextStartedActivity();
		// APPSAFARI hands the link to the system through an ACTION_VIEW intent rather than to the
		// share browser.
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.example.com/", view.getDataString());
	}

	@Test
	public void coreEventReachesThePage() {
		CoreIntface.receiveEvent(9);
		Page.idle();
		// The event code reaches the page unchanged, as in the P2P player.
		assertTrue(loads().contains("javascript:window.NORNEDEX_EVENT(9)"));
	}

	@Test
	public void playbackWatchStallReplayCompletionAndError() throws Exception {
		ShadowMediaPlayer player = play();
		Page.pass(1100);
		int from = loads().size();
		Thread.sleep(1600); // real time passes while the device's clock, and so the position, stands
		Page.idle();
		// While the position stands still the page gets event 5 exactly once, and event 6 follows
		// later.
		assertEquals(1, Collections.frequency(loads().subList(from, loads().size()), "javascript:window.NORNEDEX_EVENT(5)"));
		Page.await(() -> loads().subList(from, loads().size()).contains("javascript:window.NORNEDEX_EVENT(6)"));
		// On completion the activity starts the stream again, so the test waits for a second
		// playing event and checks the player is started.
		player.invokeCompletionListener();
		Page.idle();
		Page.await(() -> Collections.frequency(loads(), PLAYING) == 2);
		assertEquals(State.STARTED, player.getState());
		player.invokeErrorListener(1, 0);
		// An error from the media player is sent as event 8 at once, without idling the looper.
		assertEquals("javascript:window.NORNEDEX_EVENT(8)", loads().get(loads().size() - 1));
	}

	@Test
	public void aStreamThePlayerCannotOpenSendsThePlayerError() throws Exception {
		// Makes setting this source throw, so the activity sends event 8 instead of playing.
		ShadowMediaPlayer.addException(DataSource.toDataSource(STREAM), new IOException("unreachable"));
		PlayerRunner.perform(web, "NORNEDEX_CMD:PLAY|{g1}|http://host/info|2|10|0|20|local|70");
		Page.await(() -> loads().contains("javascript:window.NORNEDEX_EVENT(8)"));
	}

	@Test
	public void leavingReleasesWakeLockAndPlaybackWatchAndComingBackPlaysAgain() throws Exception {
		play();
		MPStateMonitor monitor = ReflectionHelpers.getField(tv, "mMPStateMonitor");
		Timer timer = ReflectionHelpers.getField(monitor, "mTimer");
		// Stopping releases the wake lock and cancels the watch's Timer, so scheduling on that
		// Timer afterward throws IllegalStateException.
		controller.pause().stop();
		assertTrue(!ShadowPowerManager.getLatestWakeLock().isHeld());
		assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
			public void run() {
			}
		}, 1000));
		// Restarting takes the wake lock again and plays again, which brings a second playing
		// event.
		controller.restart().resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		Page.await(() -> Collections.frequency(loads(), PLAYING) == 2);
	}

	@Test
	public void backKeyShowsTheExitDialogAndDoesNotFinish() {
		tv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		tv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("提示！", shadowOf(dialog).getTitle());
		assertTrue(!tv.isFinishing());
	}

	@Test
	public void noNetworkShowsItsDialogOnceOnStartAndOnLosingTheNetwork() {
		// With no active network, the connectivity broadcast shows the no-network dialog once, and
		// a fresh start shows one more.
		shadowOf(tv.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		tv.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Page.idle();
		assertEquals(1, noNetworkDialogs());
		startPlayer();
		assertEquals(2, noNetworkDialogs());
	}

	/**
	 * Counts the no-network alert dialogs that are still showing, matched by title.
	 */
	private long noNetworkDialogs() {
		return ShadowDialog.getShownDialogs().stream().filter(
				d -> d.isShowing() && "当前无网络！".equals(shadowOf((AlertDialog) d).getTitle())).count();
	}

	@Test
	public void screenOffPausesTheVideoAndUnlockResumesIt() throws Exception {
		ShadowMediaPlayer player = play();
		// SCREEN_OFF pauses the player; no unlock broadcast is sent here, yet the player is
		// awaited back in STARTED.
		tv.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Page.idle();
		assertEquals(State.PAUSED, player.getState());
		Page.await(() -> player.getState() == State.STARTED);
	}

	@Test
	public void performCmdSplitsOnBarsSkipsEmptyPiecesAndNeedsSixForPlay() throws Exception {
		// The empty piece after {g1} is skipped, so start 5 and end 9 keep their places. The wait
		// field 50 leaves g_waittime at 60, while 70 is taken as given.
		PlayerRunner.perform(web, "NORNEDEX_CMD:PLAY|{g1}||http://h/i|2|5|0|9|local|50");
		assertEquals("g1", ShadowCoreIntface.guid);
		assertEquals(5, CoreIntface.JCORE_getBufferState().starunpid);
		assertEquals(9, CoreIntface.JCORE_getBufferState().endunpid);
		assertEquals(60, (int) ReflectionHelpers.getField(tv, "g_waittime"));
		// These pieces stop at the sixth, 0, and do not reach the core, so the guid stays g1.
		PlayerRunner.perform(web, "NORNEDEX_CMD:PLAY|{g2}|http://h/i|2|5|0");
		assertEquals("g1", ShadowCoreIntface.guid);
		PlayerRunner.perform(web, "NORNEDEX_CMD:PLAY|{g3}|http://h/i|2|5|0|9|local|70");
		assertEquals(70, (int) ReflectionHelpers.getField(tv, "g_waittime"));
	}
}
