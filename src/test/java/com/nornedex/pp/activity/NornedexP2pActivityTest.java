package com.nornedex.pp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.nornedex.pp.R;
import com.nornedex.pp.nativ.CoreIntface;
import com.nornedex.stubs.PlayerRunner;
import com.nornedex.stubs.ShadowCoreIntface;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.class)
public class NornedexP2pActivityTest {
	private NornedexP2pActivity p2p;
	private WebView web;
	private AudioManager am;

	@Before
	public void start() {
		p2p = Robolectric.buildActivity(NornedexP2pActivity.class).setup().get();
		web = p2p.findViewById(R.id.web1);
		am = p2p.getSystemService(AudioManager.class);
		// Lets delayed work posted during setup run before a test acts.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
	}

	private List<String> loads() {
		return Page.loads(web);
	}

	/**
	 * Reads the live list kept by the Page shadow; an empty list would throw here.
	 */
	private String last() {
		return loads().get(loads().size() - 1);
	}

	@Test
	public void smallPageLoadsAndItsClientSendsVersionOnFinish() {
		// The default screen selects the small page, with the display's width and height in the
		// query.
		assertEquals("http://player.video.example/mobile/apple/ipad2/pAndroid3.html?width=320&heigth=470", web.getUrl());
		Page.finish(web);
		// Load 0 is the page itself, so the version call has to be the first load that follows the
		// finish; the pattern leaves the third and fifth fields open.
		assertTrue(loads().get(1), loads().get(1).matches(
				"javascript:window.NORNEDEX_VERSION\\('1','nornedex','.*','15','\\d+','WWAN','robolectric'\\)"));
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.GONE, p2p.findViewById(R.id.background).getVisibility());
		// Finishing sets the music stream to half its maximum, rounded down by integer division,
		// and sends the page the ratio 0.5 as its last load.
		assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("javascript:window.NORNEDEX_VOLUME(0.5)", last());
	}

	@Test
	public void pageLoadErrorShowsTheNetworkDialogWhoseOkFinishes() {
		// Calls the installed client's error callback directly, as a failed load would; the
		// dialog's title is the one NornedexWebClient shows.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", web.getUrl());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请确认当前网络正常", shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the dismissal and the finish posted by the click before the check.
		Page.idle();
		assertTrue(p2p.isFinishing());
	}

	@Test
	public void playHandsTheCoreThePagesArgumentsThenTheServerUrl() throws Exception {
		ReflectionHelpers.setStaticField(NornedexP2pActivity.class, "notifystatus", false);
		PlayerRunner.perform(web, "NORNEDEX_CMD:PLAY|{g1}|http://host/info|2|10|0|20|local|70");
		assertEquals("g1", ShadowCoreIntface.guid);
		assertEquals("host/info", ShadowCoreIntface.info);
		assertEquals(2, ShadowCoreIntface.type);
		String server = "javascript:window.NORNEDEX_SERVER('http://localhost:" + ShadowCoreIntface.PORT + "/g1.m3u8')";
		// Both loads come from asynchronous work, so device time is advanced until they appear,
		// and the test fails after five seconds.
		Page.await(() -> loads().contains(server) && loads().stream().anyMatch(
				u -> u.matches("javascript:window.NORNEDEX_STATUS\\('10','20','10','\\d+','StatusCode=3'\\)")));
	}

	@Test
	public void stopStopsTheCoreAndSeekSeeksIt() throws Exception {
		PlayerRunner.perform(web, "NORNEDEX_CMD:PLAY|{g1}|http://host/info|2|10|0|20|local|70");
		PlayerRunner.perform(web, "NORNEDEX_CMD:SEEK|{g1}|30");
		assertEquals(30, CoreIntface.JCORE_getBufferState().curpos);
		PlayerRunner.perform(web, "NORNEDEX_CMD:STOP|");
		assertEquals("StatusCode=0", CoreIntface.JCORE_getBufferState().strStatus);
	}

	@Test
	@Config(qualifiers = "w960dp-h600dp")
	public void largePageAndTheVolumeCommand() throws Exception {
		// A 960 by 600 dp screen selects the large page instead.
		assertEquals("http://player.video.example/mobile/apple/ipad2/pAndroid.html?width=960&heigth=600", web.getUrl());
		PlayerRunner.perform(web, "NORNEDEX_CMD:VOLUME|0.4");
		Page.idle();
		// VOLUME 0.4 sets the stream to its maximum times 0.4, cut down to an int.
		assertEquals((int) (am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.4f),
				am.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void hideAndShowStatusSetAndClearFullScreen() throws Exception {
		PlayerRunner.perform(web, "NORNEDEX_CMD:HIDESTATUS");
		Page.idle();
		// HIDESTATUS sets FLAG_FULLSCREEN and SHOWSTATUS clears it; both take effect only after
		// the main looper runs.
		assertTrue((p2p.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		PlayerRunner.perform(web, "NORNEDEX_CMD:SHOWSTATUS");
		Page.idle();
		assertEquals(0, p2p.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Test
	public void safariOpensTheShareBrowser() throws Exception {
		PlayerRunner.perform(web, "NORNEDEX_CMD:SAFARI|http://share.example/a");
		Intent share = shadowOf(p2p).getNextStartedActivity();
		// SAFARI starts ShreadActivity with the link under key_share_url.
		assertEquals(ShreadActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("http://share.example/a", share.getStringExtra("key_share_url"));
	}

	@Test
	public void coreEventReachesThePage() {
		CoreIntface.receiveEvent(9);
		Page.idle();
		// A core event is passed to the page as NORNEDEX_EVENT with the same code.
		assertEquals("javascript:window.NORNEDEX_EVENT(9)", last());
	}

	@Test
	public void backKeyShowsTheExitDialogWhoseCancelKeepsTheApp() {
		// A full press, down then up, raises the exit dialog without finishing the activity.
		p2p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		p2p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("提示！", shadowOf(dialog).getTitle());
		assertTrue(!p2p.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Cancel leaves exitFlg false; the field is read through reflection.
		assertEquals(false, ReflectionHelpers.getField(p2p, "exitFlg"));
	}

	@Test
	public void onlyBackOnTheWaitDialogEndsThePlayer() {
		// At this point the latest dialog is the wait dialog shown during setup.
		Dialog wait = ShadowDialog.getLatestDialog();
		wait.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertTrue(!p2p.isFinishing());
		// A volume key on it is ignored; only BACK finishes the activity.
		wait.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(p2p.isFinishing());
	}
}
