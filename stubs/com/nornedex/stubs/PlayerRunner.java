/*
 * Stand-in for the device and the player page, which is a web page on the product's server and
 * can't be had here. README's start command runs it on Robolectric: it creates the app from its
 * manifest and starts the launcher (or the activity named by -Dactivity), follows every activity
 * the app starts, tells the web view client when a page has loaded, then hands each line of the
 * command file (-Dpage, default stubs/page.txt) to the page's "nornedex" interface, as the
 * page's script does, letting about a second and a half pass after each; a line CORE_EVENT:CODE
 * raises that core event, as the native core does. The device's media
 * player plays any stream it is given. It prints every URL and javascript: call loaded into a
 * web view, each activity started with its extras, and the media player's source and state.
 */
package com.nornedex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.nornedex.pp.nativ.CoreIntface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerRunner.PrintingWebView.class)
public class PlayerRunner {

	/** Prints what the app loads into a web view and keeps the pages still to finish loading. */
	@Implements(WebView.class)
	public static class PrintingWebView extends ShadowWebView {
		static final List<WebView> loading = new ArrayList<WebView>();
		static WebView page;
		@RealObject
		WebView real;

		@Implementation
		protected void loadUrl(String url) {
			System.out.println("web view: " + url);
			super.loadUrl(url);
			// Unlike a real WebView, which calls its client's onPageFinished once a page loads,
			// this shadow only queues the view, and pass() makes that call; javascript: calls are
			// not queued.
			if (!url.startsWith("javascript:")) {
				loading.add(real);
			}
		}
	}

	private ActivityController<? extends Activity> current;
	private final Map<ShadowMediaPlayer, ShadowMediaPlayer.State> players =
			new HashMap<ShadowMediaPlayer, ShadowMediaPlayer.State>();

	@Test
	public void run() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			System.out.println("media player source: " + ReflectionHelpers.getField(source, "dataSource"));
			return new ShadowMediaPlayer.MediaInfo(3600000, 0);
		});
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.put(shadow, null));
		String name = System.getProperty("activity", "com.nornedex.pp.activity.LaunchActivity");
		start(new Intent(Intent.ACTION_MAIN).setClassName(RuntimeEnvironment.getApplication(), name));
		pass(3000);
		for (String line : Files.readAllLines(Paths.get(System.getProperty("page", "stubs/page.txt")))) {
			if (line.trim().isEmpty()) {
				continue;
			}
			if (line.startsWith("CORE_EVENT:")) {
				System.out.println("core event: " + line.substring(11));
				CoreIntface.receiveEvent(Integer.parseInt(line.substring(11).trim()));
				pass(1500);
				continue;
			}
			System.out.println("page: " + line);
			perform(PrintingWebView.page, line);
			pass(1500);
		}
	}

	/** Hands a command to the page's "nornedex" interface, as the page's script does. */
	public static void perform(WebView view, String cmd) throws Exception {
		Object bridge = shadowOf(view).getJavascriptInterface("nornedex");
		Method perform = bridge.getClass().getMethod("perform_cmd", String.class);
		perform.setAccessible(true);
		perform.invoke(bridge, cmd);
	}

	private void start(Intent intent) throws ClassNotFoundException {
		StringBuilder line = new StringBuilder("activity started: ").append(intent.getComponent() != null
				? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getData());
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				line.append(' ').append(key).append('=').append(extras.get(key));
			}
		}
		System.out.println(line);
		if (intent.getComponent() == null) {
			return;
		}
		if (current != null) {
			current.pause().stop();
		}
		current = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup();
	}

	/** Lets time pass as the device would, doing the host's part every tenth of a second. */
	private void pass(long millis) throws Exception {
		for (long t = 0; t < millis; t += 100) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			while (!PrintingWebView.loading.isEmpty()) {
				WebView view = PrintingWebView.loading.remove(0);
				if (shadowOf(view).getJavascriptInterface("nornedex") != null) {
					PrintingWebView.page = view;
				}
				shadowOf(view).getWebViewClient().onPageFinished(view, view.getUrl());
			}
			Intent next;
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				start(next);
			}
			for (Map.Entry<ShadowMediaPlayer, ShadowMediaPlayer.State> player : players.entrySet()) {
				if (player.getKey().getState() != player.getValue()) {
					player.setValue(player.getKey().getState());
					System.out.println("media player: " + player.getValue());
				}
			}
		}
	}
}
