/*
 * Tests the share browser started with a key_share_url extra. It loads that link behind a wait
 * dialog that closes when the page finishes, and its back and forward buttons follow the web
 * view's history. Page adds each non-javascript load to the shadow's history, so the buttons have
 * a history to follow.
 */
package com.nornedex.pp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.nornedex.pp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.class)
public class ShreadActivityTest {
	private ShreadActivity share;
	private WebView web;

	@Before
	public void start() {
		Intent intent = new Intent().putExtra("key_share_url", "http://share.example/a");
		share = Robolectric.buildActivity(ShreadActivity.class, intent).setup().get();
		web = share.findViewById(R.id.shareweb);
	}

	private View button(int id) {
		return share.findViewById(id);
	}

	@Test
	public void loadsTheLinkWaitsForItAndButtonsFollowTheHistory() {
		assertEquals("http://share.example/a", web.getUrl());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Each button check comes after Page.finish, which runs the client's finish callback.
		Page.finish(web);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(button(R.id.bank).isEnabled());
		assertFalse(button(R.id.forward).isEnabled());
		// Loading b puts a behind it, so back becomes enabled while forward stays disabled.
		web.loadUrl("http://share.example/b");
		Page.finish(web);
		assertTrue(button(R.id.bank).isEnabled());
		assertFalse(button(R.id.forward).isEnabled());
		// Going back to a leaves b ahead, so the two buttons swap states.
		button(R.id.bank).performClick();
		Page.finish(web);
		assertFalse(button(R.id.bank).isEnabled());
		assertTrue(button(R.id.forward).isEnabled());
	}

	@Test
	public void buttonsMoveAndReloadTheWebViewAndCloseFinishes() {
		web.loadUrl("http://share.example/b");
		ShadowWebView shadow = shadowOf(web);
		// The buttons move through the same history without a finish callback being run.
		button(R.id.bank).performClick();
		assertEquals("http://share.example/a", web.getUrl());
		button(R.id.forward).performClick();
		assertEquals("http://share.example/b", web.getUrl());
		button(R.id.updata).performClick();
		// updata reloads the web view once.
		assertEquals(1, shadow.getReloadInvocations());
		button(R.id.close).performClick();
		// close finishes the activity.
		assertTrue(share.isFinishing());
	}
}
