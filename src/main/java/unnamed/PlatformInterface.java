/*
 * Declares only abstract methods with no defaults, so a platform build must answer every query
 * itself, unlike PlatformSdk, whose optional hooks fall back to plain defaults.
 */
package unnamed;

/**
 * What the client asks of its platform build: ids and limits, the menu screen instance, and the
 * feature switches.
 */
public interface PlatformInterface {
	int resolveMapId(int code);

	String getTag();

	BasePanel getBasePanel();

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

	/**
	 * The named has* switches follow the lettered isFeature ones, and each of them likewise takes
	 * no argument and answers with a boolean.
	 */
	boolean hasEnhance();

	boolean hasIdentify();

	boolean hasInlay();

	boolean hasRefine();

	boolean hasStarUp();

	boolean hasEquipUp();

	boolean hasGemMining();

	boolean hasStage();

	boolean hasCoinMerchant();

	boolean hasBadge();

	boolean hasGameScreen();

	boolean isTouchDevice();

	boolean usesIntStats();

	boolean isAlternateChannel();

	boolean canReply();

	boolean isBonusEnabled();
}
