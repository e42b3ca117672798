package com.tq.tencent.android.sdk;

import static com.tq.tencent.android.sdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.tq.tencent.android.sdk.download.FileDownLoad;
import com.tq.tencent.android.sdk.view.InviteContactListActivity;
import com.tq.tencent.android.sdk.view.InviteContactsViewGroup;
import com.tq.tencent.android.sdk.view.InviteEditContactsActivity;
import com.tq.tencent.android.sdk.viewutil.FaceUtil;
import com.tq.tencent.android.sdk.viewutil.FeedListener;
import com.tq.tencent.android.sdk.viewutil.FriendsProvider;
import com.tq.tencent.android.sdk.viewutil.GroupInfo;
import com.tq.tencent.android.sdk.viewutil.UserInfo;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.OpenApiServer;
import velsavan.etol.tencent.R;

/**
 * J22: the invite screen opens the friend list, the user picks friends from the groups (at most
 * 20), and confirming sends the invite.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendsTest {

	/**
	 * Signs in, picks 21 friends, confirms, and checks both the listener and the invite the server
	 * received.
	 */
	@Test
	public void pickFriendsFromGroupsAndInviteThem() throws Exception {
		Activity game = Robolectric.setupActivity(Activity.class);
		SdkTestSupport.signIn(game, "30001");
		final ArrayList<Object> notified = new ArrayList<Object>();
		// Only the install callback records anything; the invited friends it reports are compared
		// with the 20 picks.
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

		// The install style and the title extra both reach the server's invite entry, as its
		// "type" and "title".
		Intent start = new Intent(game, InviteEditContactsActivity.class)
				.putExtra(InviteEditContactsActivity.STYLE_BUNDLE_KEY, InviteEditContactsActivity.STYLE_INSTALL)
				.putExtra(InviteEditContactsActivity.TITLE_BUNDLE_KEY, "来玩吧");
		InviteEditContactsActivity edit = Robolectric.buildActivity(InviteEditContactsActivity.class, start).setup().get();
		TextView gameName = edit.findViewById(R.id.textView3);
		// The game name comes from the server's app info, so the screen is ready once it is shown.
		assertTrue(await(() -> "天下".equals(gameName.getText().toString())));

		edit.findViewById(R.id.addImageButton).performClick();
		// Robolectric records the started intent without running it; the list activity is built
		// from that intent.
		Intent toList = shadowOf(edit).getNextStartedActivity();
		assertEquals(InviteContactListActivity.class.getName(), toList.getComponent().getClassName());
		InviteContactListActivity list = Robolectric.buildActivity(InviteContactListActivity.class, toList).setup().get();
		ExpandableListView groups = list.findViewById(R.id.expand_list);
		ExpandableListAdapter adapter = groups.getExpandableListAdapter();
		assertTrue(await(() -> adapter.getGroupCount() == 2));

		// pick 15 from the first group and 6 from the second: the 21st is refused
		int picked = 0;
		// The shared "picked" counter stops the clicks at 21 in total across both groups, so the
		// second group gets only the clicks left over from the first.
		for (int g = 0; g < 2; g++) {
			groups.expandGroup(g);
			int n = adapter.getChildrenCount(g);
			for (int c = 0; c < n && picked < 21; c++, picked++) {
				// isLastChild is true for the group's last row. A null convertView gives a fresh
				// row, and the click uses the flat position of the expanded child.
				View child = adapter.getChildView(g, c, c == n - 1, null, groups);
				groups.performItemClick(child, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
			}
		}
		// The 21st click is refused: 20 stay checked, and the latest toast is the maximum-reached
		// message.
		assertEquals(20, Tencent.getInstance().getCheckedList().size());
		assertEquals(list.getString(R.string.sdk_invite_max), ShadowToast.getTextOfLatestToast());

		// the icons of the shown friends are fetched into their files
		String own = Tencent.getInstance().getOpenId();
		// Letting two seconds of main-looper work run lets the icon fetches proceed before the
		// file is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(await(() -> new File(FaceUtil.uinToSDCardFileName(own, "F01")).length() > 0));

		list.findViewById(R.id.Button1).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		// The list's OK result is handed to the edit screen by hand, since nothing routes it
		// between built activities.
		shadowOf(edit).receiveResult(toList, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		InviteContactsViewGroup contacts = edit.findViewById(R.id.MyViewGroup);
		// One child besides the picked friends sits at index 0; the second test shows the same
		// thing with 2 children for 1 pick.
		assertEquals(21, contacts.getChildCount());

		edit.findViewById(R.id.Button1).performClick();
		// The invite is sent asynchronously; the listener's 20 entries and the server's 20
		// comma-separated receivers show that every pick went out.
		assertTrue(await(() -> notified.size() == 20));
		Map<String, String> invite = OpenApiServer.invites.get(OpenApiServer.invites.size() - 1);
		assertEquals(20, invite.get("receiver").split(",").length);
		assertEquals("install", invite.get("type"));
		assertEquals("来玩吧", invite.get("title"));
		assertNotNull(ShadowToast.getTextOfLatestToast());
		// the list's icon downloads are all done, so none of them refreshes the list in a later test
		FileDownLoad icons = ReflectionHelpers.getField(list, "fileDownload");
		assertTrue(await(() -> ReflectionHelpers.<Vector<?>>getField(icons, "objArr").isEmpty()));
	}

	/**
	 * Uses the request style, and nothing in it reaches the server, as the final invite count
	 * shows.
	 */
	@Test
	public void selectionRules() throws Exception {
		Activity game = Robolectric.setupActivity(Activity.class);
		SdkTestSupport.signIn(game, "30002");
		int invitesBefore = OpenApiServer.invites.size();
		Intent start = new Intent(game, InviteEditContactsActivity.class)
				.putExtra(InviteEditContactsActivity.STYLE_BUNDLE_KEY, InviteEditContactsActivity.STYLE_REQUEST)
				.putExtra(InviteEditContactsActivity.MSG_BUNDLE_KEY, "帮帮我");
		InviteEditContactsActivity edit = Robolectric.buildActivity(InviteEditContactsActivity.class, start).setup().get();
		// nobody picked: nothing is sent
		edit.findViewById(R.id.Button1).performClick();
		assertEquals(edit.getString(R.string.sdk_invite_empty), ShadowToast.getTextOfLatestToast());
		// An empty confirm only shows a toast and keeps the screen open.
		assertTrue(!edit.isFinishing());

		edit.findViewById(R.id.addImageButton).performClick();
		Intent toList = shadowOf(edit).getNextStartedActivity();
		InviteContactListActivity list = Robolectric.buildActivity(InviteContactListActivity.class, toList).setup().get();
		// the list's own button with nobody picked
		list.findViewById(R.id.Button1).performClick();
		assertEquals(list.getString(R.string.sdk_select_empty), ShadowToast.getTextOfLatestToast());
		ExpandableListView groups = list.findViewById(R.id.expand_list);
		ExpandableListAdapter adapter = groups.getExpandableListAdapter();
		assertTrue(await(() -> adapter.getGroupCount() == 2));
		// Two children of the second group are picked, and then the second one is clicked again,
		// which toggles it off.
		groups.expandGroup(1);
		for (int c = 0; c < 2; c++) {
			View child = adapter.getChildView(1, c, false, null, groups);
			groups.performItemClick(child, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, c)), 0);
		}
		// picking one again unpicks it
		View again = adapter.getChildView(1, 1, false, null, groups);
		groups.performItemClick(again, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1)), 0);
		assertEquals(1, Tencent.getInstance().getCheckedList().size());
		list.findViewById(R.id.Button1).performClick();
		shadowOf(edit).receiveResult(toList, Activity.RESULT_OK, shadowOf(list).getResultIntent());

		// back from a second visit keeps the earlier pick
		edit.findViewById(R.id.addImageButton).performClick();
		Intent second = shadowOf(edit).getNextStartedActivity();
		InviteContactListActivity list2 = Robolectric.buildActivity(InviteContactListActivity.class, second).setup().get();
		// Clearing the shared list first shows that Button2 restores the pick from the edit
		// screen's state, not from the list itself.
		Tencent.getInstance().getCheckedList().clear();
		list2.findViewById(R.id.Button2).performClick();
		assertEquals(1, Tencent.getInstance().getCheckedList().size());

		// tapping the picked friend on the invite screen takes them off
		InviteContactsViewGroup contacts = edit.findViewById(R.id.MyViewGroup);
		assertEquals(2, contacts.getChildCount());
		// Index 1 is the picked friend; removing it also empties the shared checked list.
		contacts.getChildAt(1).performClick();
		assertEquals(1, contacts.getChildCount());
		assertEquals(0, Tencent.getInstance().getCheckedList().size());
		assertEquals(invitesBefore, OpenApiServer.invites.size());
	}

	/** Icons come in for a friend without an avatar and for one with: the second friend's icon is kept. */
	@Test
	public void friendWithoutAvatarDoesNotLoseTheOthersIcons() throws Exception {
		Activity game = Robolectric.setupActivity(Activity.class);
		// The provider is filled with one group holding two friends, and then updated with icon
		// data.
		FriendsProvider provider = new FriendsProvider(game, null, "30003");
		GroupInfo group = new GroupInfo();
		group.groupId = 1;
		group.groupName = "好友";
		group.groupChildCount = 2;
		provider.addAllGroups(new Vector<GroupInfo>(Collections.singleton(group)));
		Vector<UserInfo> friends = new Vector<UserInfo>();
		for (String id : new String[] { "F01", "F02" }) {
			UserInfo friend = new UserInfo();
			friend.sOpenId = id;
			friend.sNickName = id;
			friend.groupId = 1;
			friends.add(friend);
		}
		provider.addAllFriends(friends);

		// F01 gets an empty icon URL and F02 a real one with icon time 5; the update must not let
		// F01's empty URL overwrite F02's.
		friends.get(0).sIconUrl = "";
		friends.get(1).sIconUrl = "http://127.0.0.1/icon/F02";
		friends.get(1).iIconTime = 5;
		provider.updateListUserInfo(friends);
		Cursor stored = provider.getChildrenCursorByGroupId(1);
		// Row 1 of group 1 is F02, in the order the friends were added.
		assertTrue(stored.moveToPosition(1));
		assertEquals("F02", stored.getString(FriendsProvider.ALLFRIENDS_OPENID_INDEX));
		assertEquals("http://127.0.0.1/icon/F02", stored.getString(FriendsProvider.ALLFRIENDS_ICON_URL_INDEX));
	}
}
