package unnamed;

/**
 * The game's colours are 0xRRGGBB; Android paints take 0xAARRGGBB. Every colour is drawn opaque.
 */
public class ColorUtil {
	public static int toColor(int rgb) {
		return 0xFF000000 | (rgb & 0xFFFFFF);
	}
}
