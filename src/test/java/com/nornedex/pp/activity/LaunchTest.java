package com.nornedex.pp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;

import com.nornedex.pp.NornedexApplication;
import com.nornedex.stubs.ShadowCoreIntface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void appStartsFromManifestMakesMediaFolderAndKeepsCorePort() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof NornedexApplication);
		assertTrue(NornedexApplication.mediaFilesDir.isDirectory());
		assertEquals(ShadowCoreIntface.PORT, NornedexApplication.port);
	}

	@Test
	public void launcherOpensThePlayerThatFitsTheDevice() {
		int sdk = Build.VERSION.SDK_INT;
		try {
			// At the runner's own SDK level the launcher starts the TV player.
			assertEquals(NornedexTVActivity.class.getName(), launched());
			// At levels 13 and 12 it starts the P2P player instead.
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 13);
			assertEquals(NornedexP2pActivity.class.getName(), launched());
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 12);
			assertEquals(NornedexP2pActivity.class.getName(), launched());
			// The SDK is still at 12 here, yet the model U8860 alone brings back the TV player, so
			// in this case the model wins over the level.
			ShadowBuild.setModel("U8860");
			assertEquals(NornedexTVActivity.class.getName(), launched());
		} finally {
			// SDK_INT is a static that later tests read, so it is put back even when an assertion
			// fails.
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}

	/**
	 * Builds a fresh launcher with firstLaunch forced to true and returns the class of the
	 * activity it started; getNextStartedActivityForResult expects a start for a result.
	 */
	private String launched() {
		ReflectionHelpers.setStaticField(LaunchActivity.class, "firstLaunch", true);
		LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		return shadowOf(launcher).getNextStartedActivityForResult().intent.getComponent().getClassName();
	}
}
