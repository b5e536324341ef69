package com.nornedex.pp.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/**
 * Plays the page's part in the tests beside PlayerRunner.perform: a loaded page enters the web
 * view's history, and what the app loads is kept.
 */
@Implements(WebView.class)
public class Page extends ShadowWebView {
	/**
	 * One list per web view, in load order, javascript: calls included.
	 */
	private final List<String> loads = new ArrayList<String>();

	@Implementation
	protected void loadUrl(String url) {
		loads.add(url);
		super.loadUrl(url);
		// Only real pages enter the history, so back and forward follow pages, not script calls.
		if (!url.startsWith("javascript:")) {
			pushEntryToHistory(url);
		}
	}

	static List<String> loads(WebView view) {
		return ((Page) Shadow.extract(view)).loads;
	}

	static void finish(WebView view) {
		shadowOf(view).getWebViewClient().onPageFinished(view, view.getUrl());
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets about this many milliseconds of real time pass, the device's clock going along. */
	static void pass(long millis) throws InterruptedException {
		// Rounds up to 50 ms steps: 1100 gives 22 steps of real sleep plus looper time.
		for (long t = 0; t < millis; t += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Lets the device's time pass until the condition holds, for five seconds at most. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		// At most 100 steps of 50 ms, about five seconds; the assert fails the test if the
		// condition still does not hold.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			pass(50);
		}
		assertTrue(condition.getAsBoolean());
	}
}
