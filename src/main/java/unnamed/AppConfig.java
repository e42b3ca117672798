package unnamed;

/**
 * Names of the record stores the client keeps: the one-byte status and the account settings.
 */
public class AppConfig {
	public static final AppConfig instance = new AppConfig();

	public String statusStoreName() {
		return "status";
	}

	public String settingsStoreName() {
		return "settings";
	}
}
