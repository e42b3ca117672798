package unnamed;

/**
 * The platform of this build (Flags.store): the open platform's sign-in and pay page, as
 * TencentPlatform has them, with the plain client's channel (the one the client config names),
 * login-step state and name suffix, so the main menu keeps its entries for the account forms.
 */
public class DefaultPlatform extends TencentPlatform {
	private GameView view;
	private int state;
	private int step;
	private String extra = "";

	public void attach(GameView view, GameCanvas canvas) {
		this.view = view;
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

	/** The channel's start button: the platform's sign-in. */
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
