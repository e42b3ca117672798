/*
 * Shows the user's friends grouped in an expandable list and lets them tick friends to invite,
 * refusing new ticks once 20 are chosen. Group and friend rows come from cursors on the friends
 * provider. On first open, the group friend list is fetched from the open API and stored in the
 * provider, and then the adapter's cursor is swapped. When a child row is bound, its avatar comes
 * from a soft-reference cache, then a file on storage, or else a download is queued; rows without
 * a fresh icon also trigger a delayed friend-info request in blocks of twenty, and the icon URLs
 * it returns are written back to the provider. Download and info callbacks post to mHandler, which
 * refreshes the list; back restores the selection taken on entry, and invite returns RESULT_OK
 * only when something is checked.
 */
package com.tq.tencent.android.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ResourceCursorTreeAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.tq.tencent.android.sdk.OpenApiSdk;
import com.tq.tencent.android.sdk.SdkCallException;
import com.tq.tencent.android.sdk.SdkCallbackHandler;
import com.tq.tencent.android.sdk.Tencent;
import com.tq.tencent.android.sdk.common.CommonUtil;
import com.tq.tencent.android.sdk.common.Logger;
import com.tq.tencent.android.sdk.download.FileDownLoad;
import com.tq.tencent.android.sdk.viewutil.FaceUtil;
import com.tq.tencent.android.sdk.viewutil.FriendsProvider;
import com.tq.tencent.android.sdk.viewutil.GroupInfo;
import com.tq.tencent.android.sdk.viewutil.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import velsavan.etol.tencent.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class InviteContactListActivity extends Activity implements
		View.OnClickListener, FileDownLoad.FileDownLoadListener {
	private static final String TAG = InviteContactListActivity.class
			.getSimpleName();
	private Button backBtn;
	private Button inviteBtn;
	private ExpandableListView listView;
	/**
	 * Rebuilt by notifyDataSetChanged from mHandler whenever provider data or a cached avatar
	 * changes.
	 */
	ResourceCursorTreeAdapter mAdapter;
	
	Cursor mGroupCursor;
	
	/**
	 * Snapshot of the checked list taken in onCreate, handed back to setCheckedList when the back
	 * button is pressed.
	 */
	private ArrayList originalList;
	ArrayList checkedList;
	/**
	 * Maps a friend's openId to a SoftReference of the decoded avatar Bitmap, so the garbage
	 * collector can reclaim bitmaps and bindChildView then reloads them from storage.
	 */
	HashMap mBitmapCache = new HashMap();

	TextView choosePersonTips;
	/**
	 * Keys have the form "groupId_blockStart" and mark which 20-friend blocks already had an info
	 * request scheduled, so each block is requested at most once per activity instance.
	 */
	HashMap requestInfosMap = new HashMap();
	FileDownLoad fileDownload;
	private static final int MAX_REQUEST_COUNT = 20;
	private static final int FRESH_ADAPTER = 0;
	private static final int REQUEST_USERS_INFO = 1;
	/**
	 * Network and download callbacks funnel through this Handler, so adapter updates and follow-up
	 * requests run on the looper of the thread that created the activity.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FRESH_ADAPTER:
				if (msg.obj != null) {
					// Drops the stale avatar for that openId so the next bind decodes the newly
					// downloaded file instead of reusing the old bitmap.
					mBitmapCache.remove(msg.obj);
				}
				mAdapter.notifyDataSetChanged();
				break;
			case REQUEST_USERS_INFO:
				int groupId = msg.arg1;
				int startIndex = msg.arg2;
				// arg1 and arg2 carry the group id and the block start computed in bindChildView.
				startRequestFriendsInfoFromLoad(groupId, startIndex);
				break;
			}
		}

	};

	/**
	 * Reads openIds from the group's child cursor starting at startIndex and sends them in one
	 * friend-info request; the cursor is always closed before returning.
	 */
	final void startRequestFriendsInfoFromLoad(int groupId, int startIndex) {
		
		Cursor cursor = Tencent.getInstance().getFriendsProvider()
				.getChildrenCursorByGroupId(groupId);
		if (cursor != null) {
			int groupCount = cursor.getCount();
			// A startIndex at or past the end sends nothing; for example, count 45 and start 40
			// send rows 40 to 44, five openIds.
			if (groupCount > startIndex) {
				cursor.moveToFirst();
				cursor.moveToPosition(startIndex);
				// request at most MAX_REQUEST_COUNT friends starting at startIndex
				int current = 0;
				ArrayList<UserInfo> tasksInfoList = new ArrayList<UserInfo>();
				// The do-while reads the current row before testing moveToNext, so the row at
				// startIndex is included and the loop stops after MAX_REQUEST_COUNT rows or at the
				// cursor's end.
				do {
					UserInfo userInfo = new UserInfo();
					userInfo.sOpenId = cursor.getString(FriendsProvider.ALLFRIENDS_OPENID_INDEX);
					tasksInfoList.add(userInfo);
					current++;
				} while (cursor.moveToNext() && current < MAX_REQUEST_COUNT);
				if (current > 0) {
					getFriendsUrlInfo(tasksInfoList);
				}

			}
			cursor.close();
		}
	}

	private void getFriendsUrlInfo(ArrayList userlist) {
		InviteContactListActivity.FriendInfoCallHandler callhander = new InviteContactListActivity.FriendInfoCallHandler(
				this);
		OpenApiSdk.getInstance().getFriendInfo(callhander, userlist);
		
	}

	private void getGroupFriends() {
		// Once a fetch has succeeded, the flag stays set and later openings show the friends
		// already stored in the provider.
		if (!Tencent.mIsGetFriendsList) {
			InviteContactListActivity.GroupFriendsCallHandler callhandler = new InviteContactListActivity.GroupFriendsCallHandler(
					this);
			OpenApiSdk.getInstance().getGroupFriends(callhandler, true);
		}
		
	}

	@Override
	public void fileDownloadError(String error, FileDownLoad.FDownLoadItem item) {
	}

	@Override
	public void fileDownloadFinnish(FileDownLoad.FDownLoadItem dItem) {
		Vector modifyFriendList = new Vector(1);
		// listenObject holds the friend's openId, as passed to addDownload in bindChildView.
		String openId = (String) dItem.listenObject;

		UserInfo userInfo = new UserInfo();
		userInfo.sOpenId = openId;
		// Stamping the icon time with now makes bindChildView's three-day age check treat this
		// avatar as fresh.
		userInfo.iIconTime = System.currentTimeMillis();
		modifyFriendList.add(userInfo);

		Tencent.getInstance().getFriendsProvider()
				.updateListUserInfo(modifyFriendList);
		modifyFriendList.clear();

		// The openId in obj tells the handler which cache entry to evict before refreshing.
		mHandler.obtainMessage(FRESH_ADAPTER, openId).sendToTarget();
	}

	@Override
	public void fileDownloadStart(long length, FileDownLoad.FDownLoadItem item) {
	}

	@Override
	public void fileDownloadUpdate(long progress, long total, FileDownLoad.FDownLoadItem item) {
	}
	/**
	 * Linear scan of checkedList comparing openIds; used both on tap and while binding each
	 * child's checkbox.
	 */
	public boolean isCheckByUin(String openId) {
		int total = checkedList.size();
		for (int i = 0; i < total; i++) {
			if (((UserInfo) checkedList.get(i)).sOpenId.equals(openId)) {
				return true;
			}
		}
		return false;
	}
	public void onClick(View v) {
		if (v == backBtn) {
			// Discards the changes made on this screen by restoring the entry snapshot.
			Tencent.getInstance().setCheckedList(originalList);
			finish();
		} else if (v == inviteBtn) {
			if (checkedList.size() > 0) {
				Intent intent = new Intent(this, InviteEditContactsActivity.class);
				// The intent carries no extras; the caller reads the selection kept by Tencent.
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else {
				Toast.makeText(this, R.string.sdk_select_empty, Toast.LENGTH_SHORT).show();
			}
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sdk_invite_expand);
		this.backBtn = ((Button) findViewById(R.id.Button2));
		this.backBtn.setOnClickListener(this);
		this.inviteBtn = ((Button) findViewById(R.id.Button1));
		this.inviteBtn.setOnClickListener(this);
		this.listView = ((ExpandableListView) findViewById(R.id.expand_list));
		choosePersonTips = ((TextView) findViewById(R.id.textView2));
		checkedList = Tencent.getInstance().getCheckedList();
		// A copy, so that later ticks on checkedList do not alter the snapshot.
		originalList = new ArrayList(checkedList);
		choosePersonTips.setText(this.createNumTipsCharSequence(checkedList
				.size()));
		mGroupCursor = Tencent.getInstance().getFriendsProvider().getGroupCursor();
		mAdapter = new MyExpandableListAdapter(this, mGroupCursor);
		listView.setAdapter(mAdapter);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The ChildHolder was attached as the tag in newChildView, and bindChildView has
				// filled in openId and nick.
				MyExpandableListAdapter.ChildHolder holder = (MyExpandableListAdapter.ChildHolder) v.getTag();
				boolean isChecked = isCheckByUin(holder.openId);
				if (isChecked) {
					holder.checkBox.setChecked(false);
					removeListItemByUin(holder.openId);
				} else {
					// Adding is refused at 20 entries; unticking is always allowed.
					if (checkedList.size() >= 20) {
						Toast.makeText(InviteContactListActivity.this,
								R.string.sdk_invite_max, Toast.LENGTH_LONG)
								.show();
						return false;
					} else {
						holder.checkBox.setChecked(true);
						UserInfo item = new UserInfo();
						item.sOpenId = holder.openId;
						item.sNickName = holder.nick;
						checkedList.add(item);
					}
				}
				choosePersonTips.setText(createNumTipsCharSequence(checkedList
						.size()));
				return false;
			}
		});
		this.getGroupFriends();
		fileDownload = new FileDownLoad();
		fileDownload.setDownLoadListener(this);

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mGroupCursor != null) {
			mGroupCursor.close();
		}
	}
	/**
	 * Removes only the first entry with a matching openId; the break also keeps the loop from
	 * running past the shortened list.
	 */
	public void removeListItemByUin(String openId) {
		int total = checkedList.size();
		for (int i = 0; i < total; i++) {
			if (((UserInfo) checkedList.get(i)).sOpenId.equals(openId)) {
				checkedList.remove(i);
				break;
			}
		}
	}
	/**
	 * Builds "tips1 + count + tips2" and colours only the digits; for count 12 the span runs from
	 * frontStr.length() to frontStr.length() + 2.
	 */
	final CharSequence createNumTipsCharSequence(int count) {
		String frontStr = getString( R.string.sdk_choose_person_tips1 );
		String countStr = count +"";
		String lastStr = getString( R.string.sdk_choose_person_tips2 );
		SpannableString span = new SpannableString( frontStr+countStr+lastStr );
		span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.qz_tips_num)),
				frontStr.length() , frontStr.length() + countStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}
	/**
	 * Groups come from the group cursor and children from a per-group cursor queried by group id;
	 * views use holders set up in newChildView and newGroupView.
	 */
	public class MyExpandableListAdapter extends ResourceCursorTreeAdapter {

		public MyExpandableListAdapter(Context context, Cursor cursor) {
			super(context, cursor, R.layout.sdk_expand_groups,
					R.layout.sdk_expand_childs);
		}

		@Override
		protected void bindChildView(View view, Context context, Cursor cursor,
				boolean isLastChild) {

			ChildHolder holder = (ChildHolder) view.getTag();
			holder.childTextView.setText((cursor.getString(FriendsProvider.ALLFRIENDS_NICK_INDEX)));
			holder.openId = cursor.getString(FriendsProvider.ALLFRIENDS_OPENID_INDEX);
			holder.nick = cursor.getString(FriendsProvider.ALLFRIENDS_NICK_INDEX);

			// A missing entry and a reclaimed reference both leave b null, which falls through to
			// loading the file from storage.
			SoftReference ref = (SoftReference) mBitmapCache.get(holder.openId);
			Bitmap b = null;
			if (ref != null) {
				b = (Bitmap) ref.get();

			}
			String openId = Tencent.getInstance().getOpenId();
			if (b == null) {
				// The file path depends on both the current user's openId and the friend's openId,
				// so the same name is used for reading here and for the download target below.
				String fileName = FaceUtil.uinToSDCardFileName(openId,
						holder.openId);
				File tempFile = new File(fileName);
				if (tempFile.exists()) {
					FileInputStream in = null;
					try {
						in = new FileInputStream(tempFile);
						b = BitmapFactory.decodeStream(in);
						// Only a successful decode is cached; an undecodable file leaves b null
						// and the default head is shown.
						if (b != null) {
							mBitmapCache.put(holder.openId, new SoftReference(
									b));
						}

					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						if (in != null) {
							try {
								in.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}

			boolean needUpdate = false;
			if (b != null) {
				holder.iconImage.setImageBitmap(b);
				long lastModifyTime = cursor.getLong(FriendsProvider.ALLFRIENDS_ICON_TIME_INDEX);
				long times = System.currentTimeMillis() - lastModifyTime;
				// refresh icons older than three days
				if (times > 1000 * 60 * 60 * 24 * 3) {
					needUpdate = true;
				}

			} else {
				holder.iconImage.setImageResource(R.drawable.sdk_default_head );
			}

			if (b == null || needUpdate == true) {
				String url = cursor.getString(FriendsProvider.ALLFRIENDS_ICON_URL_INDEX);
				// Skips queuing when this URL is already in the downloader, so repeated binds of
				// the same row do not start duplicate downloads.
				if (!fileDownload.isUrlExist(url)) {
					if (url != null && url.length() > 0) {
						String fileName = FaceUtil.uinToSDCardFileName(openId,
								holder.openId);
						fileDownload.addDownload(url, fileName, holder.openId);
					}
				}
				// request friend info once per block of 20 children in a group
				int loc = cursor.getPosition();
				int groupId = cursor.getInt(FriendsProvider.ALLFRIENDS_GROUP_ID_INDEX);
				// Rounds the row position down to its block of 20; for example, position 45 in
				// group 7 gives label "7_40" and requests rows 40 to 59.
				String groupLabel = groupId + "_" + (loc / MAX_REQUEST_COUNT * MAX_REQUEST_COUNT);
				if (requestInfosMap.get(groupLabel) == null) {
					requestInfosMap.put(groupLabel, "");
					Message msg = new Message();
					msg.what = REQUEST_USERS_INFO;
					msg.arg1 = groupId;
					msg.arg2 = loc / MAX_REQUEST_COUNT * MAX_REQUEST_COUNT;
					// The one-second delay lets a scroll's worth of binds settle before
					// startRequestFriendsInfoFromLoad queries the provider.
					mHandler.sendMessageDelayed(msg, 1000);
				}

			}

			boolean isChecked = isCheckByUin(holder.openId);
			// Set on every bind because recycled views may still show the previous row's state.
			holder.checkBox.setChecked(isChecked);
		}

		@Override
		protected void bindGroupView(View view, Context context, Cursor cursor,
				boolean isExpanded) {
			GroupHolder holder = (GroupHolder) view.getTag();
			int groupChildCount = cursor.getInt(FriendsProvider.GROUP_CHILD_COUNT_COL_INDEX);

			String groupTitle = cursor.getString(FriendsProvider.GROUPS_GROUP_NAME_COL_INDEX);
			StringBuilder sb = new StringBuilder();
			// A null group name still yields a label, as " ( 5 ) " for five children.
			if (groupTitle != null) {
				sb.append(groupTitle);
			}
			sb.append(" ( ").append(groupChildCount).append(" ) ");
			holder.groupTextView.setText(sb.toString());
			if (isExpanded) {
				holder.iconImage
						.setImageResource(R.drawable.sdk_arrow_select);

			} else {
				holder.iconImage.setImageResource(R.drawable.sdk_arrow);
			}

		}

		@Override
		protected Cursor getChildrenCursor(Cursor groupCursor) {
			// Children are matched to groups by this id, which is the hash that
			// GroupFriendsCallHandler stored for each group.
			int groupId = groupCursor.getInt(FriendsProvider.GROUPS_GROUNP_ID_COL_INDEX);
			return Tencent.getInstance().getFriendsProvider()
					.getChildrenCursorByGroupId(groupId);
		}

		@Override
		public View newChildView(Context context, Cursor cursor,
				boolean isLastChild, ViewGroup parent) {
			// Looks the child widgets up once and keeps them in the tag so bindChildView avoids
			// repeated findViewById calls.
			View v = super.newChildView(context, cursor, isLastChild, parent);
			ChildHolder holder = new ChildHolder();
			holder.iconImage = (ImageView) v.findViewById(R.id.imageView1);
			holder.childTextView = (TextView) v.findViewById(R.id.textChild);
			holder.checkBox = (CheckBox) v.findViewById(R.id.checkBox1);
			v.setTag(holder);
			return v;
		}

		@Override
		public View newGroupView(Context context, Cursor cursor,
				boolean isExpanded, ViewGroup parent) {
			View v = super.newGroupView(context, cursor, isExpanded, parent);
			GroupHolder holder = new GroupHolder();
			holder.iconImage = (ImageView) v.findViewById(R.id.imageView1);
			holder.groupTextView = (TextView) v.findViewById(R.id.textGroup);
			v.setTag(holder);
			return v;
		}

		class ChildHolder {
			public TextView childTextView;
			public String openId;
			public ImageView iconImage;
			public CheckBox checkBox;
			public String nick;
		}

		class GroupHolder {
			public TextView groupTextView;
			public ImageView iconImage;
		}
	}

	/**
	 * Handles the friend-info response: stores each friend's icon URL in the provider and
	 * refreshes the list, so the next bind can queue the avatar download.
	 */
	class FriendInfoCallHandler implements SdkCallbackHandler {
		final InviteContactListActivity activity;

		FriendInfoCallHandler(InviteContactListActivity activity) {
			this.activity = activity;
		}

		public void onFailure(SdkCallException e) {

			CommonUtil.showWaningToast(activity,
					getString( R.string.sdk_openapi_error_tips ));

		}

		public void onSuccess(String str, int statusCode) {

			try {
				JSONObject jObject = new JSONObject(str);
				int errorCode = jObject.getInt("ret");
				if (errorCode == 0) {
					JSONArray array = jObject.optJSONArray("items");
					if (array != null) {
						int total = array.length();
						Vector modifyFriendList = new Vector(1);
						String openId;
						String iconUrl;
						UserInfo userInfo;
						for (int i = 0; i < total; i++) {
							JSONObject iconInfo = (JSONObject) array.opt(i);
							iconUrl = iconInfo.optString("figureurl", "");
							openId = iconInfo.optString("openid", "");
							// Falls back to the "id" field when "openid" is absent or empty.
							if (TextUtils.isEmpty(openId)) {
								openId = iconInfo.optString("id", "");
							}
							userInfo = new UserInfo();
							userInfo.sOpenId = openId;
							userInfo.sIconUrl = iconUrl;
							modifyFriendList.add(userInfo);
						}
						Tencent.getInstance().getFriendsProvider()
								.updateListUserInfo(modifyFriendList);
						modifyFriendList.clear();
						// Sent without obj, so no cached bitmap is evicted; only the list is
						// refreshed.
						mHandler.sendEmptyMessage(FRESH_ADAPTER);
					}
				} else {
					CommonUtil.showWaningToast(activity, activity
							.getString(R.string.sdk_openapi_errorcode_tips, errorCode));
				}
			} catch (Exception e) {

				CommonUtil.showWaningToast(activity,
						getString( R.string.sdk_openapi_error_tips ));
			}

		}
	}

	/**
	 * Handles the group friend list: parses groups and their members, stores them in the provider,
	 * swaps the adapter's cursor and sets the flag that stops further fetches.
	 */
	class GroupFriendsCallHandler implements SdkCallbackHandler {

		final InviteContactListActivity activity;

		GroupFriendsCallHandler(InviteContactListActivity activity) {
			this.activity = activity;
		}

		public void onFailure(SdkCallException e) {
			
			CommonUtil.showWaningToast(activity,
					getString( R.string.sdk_openapi_error_tips ));

		}

		public void onSuccess(String str, int statusCode) {
			
			try {
				JSONObject root = new JSONObject(str);
				int errorCode = root.getInt("ret");
				if (errorCode == 0) {
					JSONArray entry = root.optJSONArray("entry");

					if (entry != null) {
						Vector groups = new Vector();
						Vector friends = new Vector();
						int groupTotal = entry.length();

						for (int i = 0; i < groupTotal; i++) {
							JSONObject groupItem = (JSONObject) entry.opt(i);
							GroupInfo groupInfo = new GroupInfo();

							String id = groupItem.getString("id");
							// The group's string id is reduced to an int via hashCode, so the same
							// id always maps to the same groupId in both groups and friends.
							int groupId = id.hashCode();
							groupInfo.groupId = groupId;
							groupInfo.groupName = groupItem.optString("name",
									"default");

							JSONArray data = groupItem.optJSONArray("data");
							// A group without a "data" array is left out of groups entirely, not
							// stored with zero children.
							if (data != null) {
								int groupChildCount = data.length();
								groupInfo.groupChildCount = groupChildCount;
								groups.add(groupInfo);
								UserInfo friendInfo = null;
								for (int j = 0; j < groupChildCount; j++) {
									JSONObject user = (JSONObject) data.opt(j);
									friendInfo = new UserInfo();
									friendInfo.sOpenId = user.optString("id",
											"");
									// A friend without a display name is shown by its id.
									friendInfo.sNickName = user.optString(
											"displayName",
											friendInfo.sOpenId);
									friendInfo.groupId = groupId;
									friends.add(friendInfo);
								}
							}

						}

						
						Tencent.getInstance().getFriendsProvider().addAllGroups(groups);
						Tencent.getInstance().getFriendsProvider().addAllFriends(friends);
						mGroupCursor = Tencent.getInstance().getFriendsProvider().getGroupCursor();
						// changeCursor closes the previous group cursor, and the field keeps the
						// new one so onDestroy closes it.
						mAdapter.changeCursor(mGroupCursor);
						Tencent.mIsGetFriendsList = true;
					}

				} else {

					CommonUtil.showWaningToast(activity, activity
							.getString( R.string.sdk_openapi_errorcode_tips, errorCode) );

				}

			} catch (Exception e) {
				// Each stack frame is logged separately before the user sees the generic error
				// toast.
				StackTraceElement[] eArray = e.getStackTrace();
				for (int i = 0; i != eArray.length; i++)
					Logger.error(eArray[i].toString());
				
				CommonUtil.showWaningToast(activity,
						getString( R.string.sdk_openapi_error_tips ));

			}

		}
	}
}
