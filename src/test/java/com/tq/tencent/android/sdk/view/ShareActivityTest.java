/*
 * Signs in, installs a FeedListener that counts shares, and opens ShareActivity with a
 * description, as a game does. It then waits for the asynchronous parts: the app name from the
 * server and the stored app info. Finally it presses the share button and checks the finish, the
 * listener count, the last share request OpenApiServer recorded, and the success toast.
 */
package com.tq.tencent.android.sdk.view;

import static com.tq.tencent.android.sdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tq.tencent.android.sdk.OpenApiSdk;
import com.tq.tencent.android.sdk.SdkTestSupport;
import com.tq.tencent.android.sdk.Tencent;
import com.tq.tencent.android.sdk.viewutil.FeedListener;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.OpenApiServer;
import velsavan.etol.tencent.R;

/** J23: the share screen shows the game's info and shares the text to the hall. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

	@Test
	public void shareToTheHall() throws Exception {
		Activity game = Robolectric.setupActivity(Activity.class);
		SdkTestSupport.signIn(game, "40001");
		// A one-element array, so that the anonymous listener can change the count.
		final int[] shared = new int[1];
		Tencent.getInstance().setFeedListener(new FeedListener() {
			public void shareAppSucceedNotify() {
				shared[0]++;
			}

			public void inviteInstallSucceedNotify(ArrayList list) {
			}

			public void freeGiftSucceedNotify(ArrayList list) {
			}

			public void appRequestSucceedNotify(ArrayList list) {
			}
		});
		Intent start = new Intent(game, ShareActivity.class).putExtra(ShareActivity.DESC_BUNDLE_KEY, "我在玩天下");
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, start).setup().get();
		// started from the hall: only the hall box
		assertEquals(View.GONE, share.findViewById(R.id.checkBox1).getVisibility());
		assertFalse(((CheckBox) share.findViewById(R.id.checkBox1)).isChecked());
		TextView name = share.findViewById(R.id.textView3);
		// The name is filled in after a server answer, so it is polled for rather than read once.
		assertTrue(await(() -> "天下".equals(name.getText().toString())));
		// the game's icon is downloaded and kept
		assertTrue(await(() -> OpenApiSdk.getInstance().getOpenAppInfo() != null));

		share.findViewById(R.id.Button1).performClick();
		assertTrue(share.isFinishing());
		// The listener is told of the share once, after the activity has already started
		// finishing.
		assertTrue(await(() -> shared[0] == 1));
		// The most recent share request the stub server recorded.
		Map<String, String> sent = OpenApiServer.shares.get(OpenApiServer.shares.size() - 1);
		assertEquals("我在玩天下", sent.get("desc"));
		// The request carries no bqzone field.
		assertEquals(null, sent.get("bqzone"));
		assertEquals(share.getString(R.string.sdk_title_share_success), ShadowToast.getTextOfLatestToast());
	}
}
