package com.tq.tencent.android.sdk;

import static com.tq.tencent.android.sdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.tq.tencent.android.sdk.view.InviteContactListActivity;
import com.tq.tencent.android.sdk.view.InviteContactsViewGroup;
import com.tq.tencent.android.sdk.view.InviteEditContactsActivity;
import com.tq.tencent.android.sdk.viewutil.FaceUtil;
import com.tq.tencent.android.sdk.viewutil.FeedListener;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.OpenApiServer;
import velsavan.etol.tencent.R;

/**
 * J22: the invite screen opens the friend list, the user picks friends from the groups (at most
 * 20), and confirming sends the invite.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendsTest {

	@Test
	public void pickFriendsFromGroupsAndInviteThem() throws Exception {
		Activity game = Robolectric.setupActivity(Activity.class);
		SdkTestSupport.signIn(game, "30001");
		final ArrayList<Object> notified = new ArrayList<Object>();
		Tencent.getInstance().setFeedListener(new FeedListener() {
			public void shareAppSucceedNotify() {
			}

			public void inviteInstallSucceedNotify(ArrayList list) {
				notified.addAll(list);
			}

			public void freeGiftSucceedNotify(ArrayList list) {
			}

			public void appRequestSucceedNotify(ArrayList list) {
			}
		});

		Intent start = new Intent(game, InviteEditContactsActivity.class)
				.putExtra(InviteEditContactsActivity.STYLE_BUNDLE_KEY, InviteEditContactsActivity.STYLE_INSTALL)
				.putExtra(InviteEditContactsActivity.TITLE_BUNDLE_KEY, "来玩吧");
		InviteEditContactsActivity edit = Robolectric.buildActivity(InviteEditContactsActivity.class, start).setup().get();
		TextView gameName = edit.findViewById(R.id.textView3);
		assertTrue(await(() -> "天下".equals(gameName.getText().toString())));

		edit.findViewById(R.id.addImageButton).performClick();
		Intent toList = shadowOf(edit).getNextStartedActivity();
		assertEquals(InviteContactListActivity.class.getName(), toList.getComponent().getClassName());
		InviteContactListActivity list = Robolectric.buildActivity(InviteContactListActivity.class, toList).setup().get();
		ExpandableListView groups = list.findViewById(R.id.expand_list);
		ExpandableListAdapter adapter = groups.getExpandableListAdapter();
		assertTrue(await(() -> adapter.getGroupCount() == 2));

		// pick 15 from the first group and 6 from the second: the 21st is refused
		int picked = 0;
		for (int g = 0; g < 2; g++) {
			groups.expandGroup(g);
			int n = adapter.getChildrenCount(g);
			for (int c = 0; c < n && picked < 21; c++, picked++) {
				View child = adapter.getChildView(g, c, c == n - 1, null, groups);
				groups.performItemClick(child, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
			}
		}
		assertEquals(20, Tencent.getInstance().getCheckedList().size());
		assertEquals(list.getString(R.string.sdk_invite_max), ShadowToast.getTextOfLatestToast());

		// the icons of the shown friends are fetched into their files
		String own = Tencent.getInstance().getOpenId();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(await(() -> new File(FaceUtil.uinToSDCardFileName(own, "F01")).length() > 0));

		list.findViewById(R.id.Button1).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		shadowOf(edit).receiveResult(toList, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		InviteContactsViewGroup contacts = edit.findViewById(R.id.MyViewGroup);
		assertEquals(21, contacts.getChildCount());

		edit.findViewById(R.id.Button1).performClick();
		assertTrue(await(() -> notified.size() == 20));
		Map<String, String> invite = OpenApiServer.invites.get(OpenApiServer.invites.size() - 1);
		assertEquals(20, invite.get("receiver").split(",").length);
		assertEquals("install", invite.get("type"));
		assertEquals("来玩吧", invite.get("title"));
		assertNotNull(ShadowToast.getTextOfLatestToast());
	}
}
