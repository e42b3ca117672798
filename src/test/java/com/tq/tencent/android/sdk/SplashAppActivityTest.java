/*
 * Drives SplashAppActivity on Robolectric's paused main looper, moving the clock by hand so that
 * the two-second delay before the game starts can be checked from either side. The first test
 * covers the platform chosen from the start intent's KEY_START_FROM_HALL extra and what the
 * Tencent singleton keeps: the context, the platform id and the start intent. The second test
 * shows that leaving the splash holds back the game start, and that coming back starts a fresh
 * full delay.
 */
package com.tq.tencent.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tq.tencent.android.sdk.view.SplashAppActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The launcher: platform from the start intent, 2 s splash, then the game's _main action. */
@RunWith(RobolectricTestRunner.class)
public class SplashAppActivityTest {

	@Test
	public void splashPicksPlatformThenStartsTheGameAfterTwoSeconds() {
		Intent start = new Intent(Intent.ACTION_MAIN).putExtra("KEY_START_FROM_HALL", true);
		ActivityController<SplashAppActivity> c = Robolectric.buildActivity(SplashAppActivity.class, start).setup();
		SplashAppActivity splash = c.get();
		// The hall flag in the start intent selects platform id "1003" in the shared OAuth state.
		assertEquals("1003", Tencent.getInstance().mOauth.getPlatformId());
		assertSame(splash, Tencent.getContext());
		// the manifest's OpenAppId agrees with AppInfoConfig: no warning
		assertNull(ShadowToast.getTextOfLatestToast());

		// 1900 ms is just under the two-second delay, so nothing may have been started yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(splash).getNextStartedActivity());

		// Another 200 ms gives 2100 ms in total, which crosses the delay and lets the splash start
		// the game's main action.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent main = shadowOf(splash).getNextStartedActivity();
		assertEquals("velsavan.etol.tencent_main", main.getAction());
		assertTrue(main.hasCategory(Intent.CATEGORY_DEFAULT));
		// The same Intent object that launched the splash is kept, not a copy of it.
		assertSame(start, Tencent.getInstance().dataIntent);
		assertTrue(splash.isFinishing());

		// a plain launch is the login app's platform (1002)
		Robolectric.buildActivity(SplashAppActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		// The Tencent state is a singleton, so this second launch, without the hall flag, replaces
		// the platform that the first launch chose.
		assertTrue(OpenApiSdk.isQzone());
	}

	/** The user leaves the splash (HOME) within its 2 s: no game starts while away; back, it starts 2 s later. */
	@Test
	public void leavingTheSplashWaitsForTheUsersReturnToStartTheGame() {
		ActivityController<SplashAppActivity> c = Robolectric.buildActivity(SplashAppActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		SplashAppActivity splash = c.get();
		// The splash is left after 1000 ms of its 2000 ms countdown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		c.pause().stop();
		// 5 s is well past the first deadline, so a start that was still pending would have
		// happened by now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());

		c.restart().start().resume();
		// 1900 ms after resuming still starts nothing, so the countdown runs again from the start
		// and does not finish the 1000 ms that was left.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("velsavan.etol.tencent_main", shadowOf(splash).getNextStartedActivity().getAction());
		assertTrue(splash.isFinishing());
	}
}
