package host;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tq.tencent.android.sdk.Domain;
import com.tq.tencent.android.sdk.OpenApiSdk;
import com.tq.tencent.android.sdk.SdkCallException;
import com.tq.tencent.android.sdk.SdkCallbackHandler;
import com.tq.tencent.android.sdk.Tencent;
import com.tq.tencent.android.sdk.view.InviteEditContactsActivity;
import com.tq.tencent.android.sdk.view.ShareActivity;
import com.tq.tencent.android.sdk.viewutil.FeedListener;
import com.tq.tencent.android.sdk.viewutil.UserInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import velsavan.etol.tencent.R;

/**
 * The open-platform SDK's example: the caller's part of the calls a game makes. Started with
 * -Dactivity=host.OpenSdkExample; it signs in as the game's TencentPlatform.login does, then each
 * button makes one call: 应用信息 (getGameInfo, getGroupFriends), 邀请好友 (the invite screen),
 * 分享 (the share screen), 支付 (the pay page, as TencentPlatform.pay). The text below the buttons
 * shows what the callbacks and the FeedListener got, newest first.
 */
public class OpenSdkExample extends Activity implements View.OnClickListener, FeedListener {
	private TextView out;
	private int orders;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout page = new LinearLayout(this);
		page.setOrientation(LinearLayout.VERTICAL);
		LinearLayout row = new LinearLayout(this);
		for (String label : new String[] { "应用信息", "邀请好友", "分享", "支付" }) {
			Button b = new Button(this);
			b.setText(label);
			b.setOnClickListener(this);
			row.addView(b);
		}
		page.addView(row);
		out = new TextView(this);
		page.addView(out);
		setContentView(page);
		// as TencentPlatform.login
		Tencent.setContext(this);
		Tencent.getInstance().setFeedListener(this);
		Tencent.getInstance().doRequestLogin(new Shown("登录"), getIntent());
	}

	public void onClick(View v) {
		String label = ((Button) v).getText().toString();
		if (label.equals("应用信息")) {
			OpenApiSdk.getInstance().getGameInfo(new Shown("getGameInfo"));
			OpenApiSdk.getInstance().getGroupFriends(new Shown("getGroupFriends"), true);
		} else if (label.equals("邀请好友")) {
			startActivity(new Intent(this, InviteEditContactsActivity.class)
					.putExtra(InviteEditContactsActivity.STYLE_BUNDLE_KEY, InviteEditContactsActivity.STYLE_INSTALL)
					.putExtra(InviteEditContactsActivity.TITLE_BUNDLE_KEY, "一起来玩天下")
					.putExtra(InviteEditContactsActivity.MSG_BUNDLE_KEY, "我在天下等你")
					.putExtra(InviteEditContactsActivity.IMG_BUNDLE_KEY, Domain.getEndPoint() + "/icon/invite.png")
					.putExtra(InviteEditContactsActivity.DESC_BUNDLE_KEY, "新手送坐骑"));
		} else if (label.equals("分享")) {
			startActivity(new Intent(this, ShareActivity.class).putExtra(ShareActivity.DESC_BUNDLE_KEY, "我在玩天下"));
		} else {
			// as TencentPlatform.pay
			Tencent.getInstance().showPayproxyActivity(this, "order-" + ++orders);
		}
	}

	private void show(String line) {
		out.setText(line + "\n" + out.getText());
	}

	/** Shows what a callback got: the answer, the error text of an answer with ret != 0, or the failure. */
	private class Shown implements SdkCallbackHandler {
		private final String call;

		Shown(String call) {
			this.call = call;
		}

		public void onSuccess(String data, int status) {
			JSONObject o = null;
			try {
				o = new JSONObject(data);
			} catch (JSONException e) {
				// the sign-in hands over the openid
			}
			int ret = o == null ? 0 : o.optInt("ret");
			show(call + ": " + (ret == 0 ? data : getString(R.string.sdk_openapi_errorcode_tips, ret) + " " + o.optString("msg")));
		}

		public void onFailure(SdkCallException e) {
			show(call + " 失败: " + e.getMessage());
		}
	}

	private void shown(String what, ArrayList list) {
		StringBuilder s = new StringBuilder(what);
		for (Object u : list) {
			s.append(' ').append(((UserInfo) u).sNickName);
		}
		show(s.toString());
	}

	public void shareAppSucceedNotify() {
		show("FeedListener: 分享成功");
	}

	public void inviteInstallSucceedNotify(ArrayList list) {
		shown("FeedListener: 邀请成功", list);
	}

	public void freeGiftSucceedNotify(ArrayList list) {
		shown("FeedListener: 赠送成功", list);
	}

	public void appRequestSucceedNotify(ArrayList list) {
		shown("FeedListener: 请求成功", list);
	}
}
