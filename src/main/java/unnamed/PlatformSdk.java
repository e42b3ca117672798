package unnamed;

/**
 * The sign-in and payment platform the client runs under (Flags.store). A platform SDK adapter
 * implements the login, pay and lifecycle calls; the login-step state, channel and login key have
 * plain defaults that a platform may override.
 */
public interface PlatformSdk {
	String getUserName();

	void login(GameView view, BoolSink callback);

	void pay(String order);

	int getPlatformId();

	void onPayResult();

	void onPause();

	void onResume();

	void onDestroy();

	void onBack();

	void onExit();

	default void attach(GameView view, GameCanvas canvas) {
	}

	/** 20 while a platform sign-in is under way and must be resumed when the activity resumes. */
	default int getState() {
		return 0;
	}

	default void resume() {
	}

	default int getChannelId() {
		return 0;
	}

	/** The login packet's type byte; 0 or less uses the account type picked in the login form. */
	default int getLoginKey() {
		return 0;
	}

	default String getSuffix() {
		return "";
	}

	default void activate() {
	}

	default int getStep() {
		return 0;
	}

	default void advanceStep() {
	}

	default void update(String value) {
	}
}
