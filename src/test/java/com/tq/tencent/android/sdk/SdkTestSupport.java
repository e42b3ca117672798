package com.tq.tencent.android.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until the SDK's background requests have come back. */
public final class SdkTestSupport {
	private SdkTestSupport() {
	}

	public static boolean await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/** Starts the app from the game hall signed in as user (hall stand-in and getkey). */
	public static void signIn(android.app.Activity host, String user) throws InterruptedException {
		Domain.setEndPoint(stubs.OpenApiServer.startAt(0));
		stubs.GameHallStandIn.install(host.getApplication(), user);
		Tencent.reset();
		Tencent.setContext(host);
		Result r = new Result();
		Tencent.getInstance().doRequestLogin(r, new android.content.Intent().putExtra("KEY_START_FROM_HALL", true));
		if (!await(() -> r.done) || r.error != null) {
			throw new AssertionError("sign-in failed: " + r.error);
		}
	}

	/** Records the callback as the game's LoginCallback gets it. */
	static class Result implements SdkCallbackHandler {
		String data;
		SdkCallException error;
		boolean done;

		public void onSuccess(String data, int flag) {
			this.data = data;
			done = true;
		}

		public void onFailure(SdkCallException e) {
			error = e;
			done = true;
		}
	}
}
