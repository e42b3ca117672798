/*
 * Tracks a global loading state. startLoading either shows a single scroll effect and sets
 * loading, or only sets GameCanvas.awaitingReply; finishLoading clears loading and step.
 * startLoading does nothing while loading is set, and finishLoading does nothing unless it is set.
 */
package unnamed;

public class ResourceLoader implements JobConstants {
	static GameCanvas game = GameCanvas.instance;
	static short step = 0;
	static boolean ready = true;
	static String statusText = "解析资源";
	static boolean loading = false;

	public static void finishLoading() {
		if (loading) {
			loading = false;
			step = 0;
		}
	}

	public static void startLoading(boolean animate) {
		if (!loading) {
			step = 0;
			if (animate) {
				statusText = "读取中...";
				loading = true;
				GameCanvas.scrollEffects.removeAllElements();
				ScrollEffect effect = new ScrollEffect();
				GameCanvas.scrollEffects.addElement(effect);
			} else {
				GameCanvas.awaitingReply = true;
			}
			GameCanvas.clearPointer();
		}
	}
}
