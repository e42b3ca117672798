package unnamed;

/**
 * What the client asks of its platform build: ids and limits, the menu screen instance, and the
 * feature switches.
 */
public interface PlatformInterface {
	int resolveMapId(int code);

	String getTag();

	BasePanel getResource();

	int getId();

	int getMaxNameLength();

	String getPrefix();

	boolean isFeatureF();

	boolean isFeatureG();

	boolean isFeatureH();

	boolean isFeatureI();

	boolean isFeatureJ();

	boolean isFeatureK();

	boolean isFeatureL();

	boolean isFeatureM();

	boolean isFeatureN();

	boolean isFeatureO();

	boolean isFeatureP();

	boolean isFeatureQ();

	boolean isFeatureR();

	boolean isFeatureS();

	boolean isFeatureT();

	boolean isFeatureU();

	boolean isFeatureV();

	boolean isFeatureW();

	boolean isFeatureX();

	boolean hasAudio();

	boolean hasTouch();

	boolean hasChat();

	boolean hasRefine();

	boolean hasLong();

	boolean hasEquipUp();

	boolean hasStar();

	boolean hasStage();

	boolean hasManager();

	boolean hasBadge();

	boolean hasFeatureX();

	boolean isTouchDevice();

	boolean usesIntStats();

	boolean isAlternateChannel();

	boolean canReply();

	boolean isBonusEnabled();
}
