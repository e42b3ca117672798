package unnamed;

import android.app.ProgressDialog;

import com.tq.tencent.android.sdk.SdkCallException;
import com.tq.tencent.android.sdk.SdkCallbackHandler;
import com.tq.tencent.android.sdk.Tencent;
import com.tq.tencent.android.sdk.common.CommonUtil;

/**
 * Stores the platform's open id and key in Settings on login, points the connection at the
 * returned proxy and logs in to the game server with them.
 */
class LoginCallback implements SdkCallbackHandler {
    final TencentPlatform owner;

    LoginCallback(TencentPlatform owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure(SdkCallException error) {
        CommonUtil.showWaningToast(GameCanvas.host.activity, "登录失败");
        // Confirming retries the login. Cancel has no listener and just closes.
        CommonUtil.showAlertDialog(GameCanvas.host.activity, "", "登录失败,是否要重新登录", "确定", new LoginRetryListener(this), "取消", null, null);
    }

    @Override
    public void onSuccess(String result, int code) {
        Settings.name = Tencent.getInstance().getOpenId();
        Settings.title = Tencent.getInstance().getOpenKey();
        CommonUtil.showWaningToast(GameCanvas.host.activity, "登录成功");
        String proxyIp = Tencent.getInstance().getProxyIp();
        // strip the port from the proxy address
        if(proxyIp.contains(":")) {
            proxyIp = proxyIp.substring(0, proxyIp.indexOf(":"));
        }

        ProgressDialog dialog = ProgressDialog.show(GameCanvas.host.activity, "", "正在初始化游戏资源...", true);
        GameCanvas.resourcesReady = false;
        String address = proxyIp + ":4~0";
        // The running connection is stopped before the mode and host change.
        GameCanvas.connection.stop();
        GameCanvas.connection.setNetworkMode(2);
        GameCanvas.connection.parseHost(address);
        GameCanvas.dialogs.connectAccount();

        GameCanvas.resourcesReady = true;
        dialog.dismiss();
    }
}
