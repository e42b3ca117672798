package unnamed;

/**
 * The platform of the plain client (no platform SDK): sign-in goes through the game's own
 * account forms, the channel is the one the client config names, and a payment request only
 * tells the player that it is not available (nothing is ever paid).
 */
public class DefaultPlatform implements PlatformSdk {
	private GameView view;
	private GameCanvas canvas;
	private int state;
	private int step;
	private String extra = "";

	public void attach(GameView view, GameCanvas canvas) {
		this.view = view;
		this.canvas = canvas;
	}

	public String getUserName() {
		return Settings.name;
	}

	/** Opens the account login form; the server's answer decides the sign-in. */
	public void login(GameView view, BoolSink callback) {
		if (canvas != null) {
			canvas.handleMenuCommand("登录游戏");
		}
		callback.onChanged(false);
	}

	public void pay(String order) {
		if (canvas != null) {
			canvas.showMessage("当前版本不支持充值", true);
		}
	}

	public int getPlatformId() {
		return 0;
	}

	public void onPayResult() {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}

	public void onBack() {
	}

	public void onExit() {
	}

	public int getState() {
		return state;
	}

	public void resume() {
		state = 0;
	}

	/** The channel number of the client config (GameCanvas.channel), 0 when it is not a number. */
	public int getChannelId() {
		try {
			return GameCanvas.channel == null ? 0 : Integer.parseInt(GameCanvas.channel.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public String getSuffix() {
		return extra;
	}

	/** The channel's start button: the login form. */
	public void activate() {
		login(view, new BoolSink());
	}

	public int getStep() {
		return step;
	}

	public void advanceStep() {
		step++;
	}

	/** A value the server sends for the platform (message 4304), appended to the login name. */
	public void update(String value) {
		extra = value == null ? "" : value;
	}
}
