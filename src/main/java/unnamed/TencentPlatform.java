/*
 * Connects the game's platform interface to the imported SDK. Login prepares game resources before
 * asking the SDK to log in, pay opens the SDK payment screen for an order, and a pay result sends
 * request code 3 over the connection. No user name is reported, and the lifecycle hooks do
 * nothing.
 */
package unnamed;

import com.tq.tencent.android.sdk.Tencent;

public class TencentPlatform implements PlatformSdk {

	@Override
	public String getUserName() {
		return null;
	}
 
	@Override
	public void login(GameView player, BoolSink callback) {

		GameCanvas.instance.initResources();

        Tencent.setContext(AppContext.context);
        Tencent.getInstance().doRequestLogin(new LoginCallback(this), player.activity.getIntent());
	}

	@Override
	public void pay(String order) {
		Tencent.getInstance().showPayproxyActivity(GameCanvas.view.activity, order);
	}
	
	@Override
	public int getPlatformId() {
		return 15;
	}

	@Override
	public void onPayResult() {
		GameCanvas.connection.sendRequestCode(3);
	}

	@Override
	public void onPause(){}

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onBack() {

    }

	@Override
	public void onExit() {

	}
}
