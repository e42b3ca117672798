package unnamed;

import android.graphics.Paint;
import android.graphics.Typeface;

/*
 * This class represents fonts and font metrics.
 */

public final class Font {

	/**
	 * This constant specifies the system font. The system font is an
	 * application's default font.
	 */
	public static final int FACE_SYSTEM = 0;
	/**
	 * This constant specifies the proportional font.
	 */
	public static final int FACE_PROPORTIONAL = 64;
	/**
	 * This constant specifies the plain font, this is default font
	 */
	public static final int STYLE_PLAIN = 0;
	/**
	 * This constant specifies the bold font.
	 */
	public static final int STYLE_BOLD = 1;
	/**
	 * This constant specifies the italic font.
	 */
	public static final int STYLE_ITALIC = 2;
	/**
	 * This constant specifies the underlined font.
	 */
	public static final int STYLE_UNDERLINED = 4;

	private int family = FACE_SYSTEM;
	private int style = STYLE_PLAIN;
	private int size;
	private Paint paint;
	private Typeface typeface;

	private static Font defaultFont;

	/**
	 * Plain system or proportional faces take the application typeface. Any other face or style
	 * takes the platform default typeface, with the bold and italic bits mapped onto Typeface
	 * styles. Underline is applied later, in setPaint.
	 */
	private Font(int face, int style) {
		this.family = face;
		this.style = style;
		if (style == STYLE_PLAIN && (face == FACE_SYSTEM | face == FACE_PROPORTIONAL)) {
			typeface = AppContext.getTypeface();
		} else {
			int fontStyle = 0;
			if ((style & STYLE_BOLD) == STYLE_BOLD) {
				fontStyle = Typeface.BOLD;
				if ((style & STYLE_ITALIC) == STYLE_ITALIC) {
					fontStyle = Typeface.BOLD_ITALIC;
				}
			} else {
				if ((style & STYLE_ITALIC) == STYLE_ITALIC) {
					fontStyle = Typeface.ITALIC;
				}
			}
			typeface = Typeface.create(Typeface.DEFAULT, fontStyle);
		}
	}

	/**
	 * Every font built through create gets its own configured paint here, so measuring and metrics
	 * never see a null paint.
	 */
	private Font(int face, int style, int size) {
		this(face, style);
		this.size = size;
		setPaint(new Paint());
	}

	/**
	 * Creates a font based on style, face and size.
	 * 
	 * @param face
	 *            one of the face constants.
	 * @param style
	 *            one of the style constants.
	 * @param size
	 *            the font size.
	 * 
	 * @return a new font.
	 */
	public static Font create(int face, int style, int size) {
		return new Font(face, style, size);
	}

	/**
	 * Gets the default font, which is: (FACE_SYSTEM, STYLE_PLAIN, size 16).
	 * 
	 * @return the shared default font.
	 */
	public static Font getDefault() {

		// Lazily built once and then shared. If construction throws, null is returned and the next
		// call tries again.
		if (defaultFont == null) {
			try {
				defaultFont = new Font(FACE_SYSTEM, STYLE_PLAIN, 16);
			} catch (Exception e) {
				System.out.println("Unable to create a default font");
			}
		}
		return defaultFont;
	}

	/**
	 * It returns the advance width of a character.
	 * 
	 * @param charCode
	 * @return width in pixels.
	 */
	public int charWidth(char charCode) {

		// The measured width is truncated, so a fractional advance of 7.8 pixels is reported as 7.
		return (int) paint.measureText(charCode + "");
	}

	/**
	 * It returns the advance width of a String.
	 * 
	 * @param txtString
	 * @return width in pixels.
	 */
	public int stringWidth(String txtString) {
		return (int) paint.measureText(txtString);
	}

	/**
	 * It return the Paint native objetc from Android.
	 * @return
	 */
	public Paint getPaint() {
		return paint;
	}

	/**
	 * Copies this font's typeface, underline and italic skew onto the given paint, which then
	 * belongs to this font. The paint's text size is set to 16 whatever size the font was created
	 * with.
	 */
	public void setPaint(Paint paint) {
		this.paint = paint;
		this.paint.setTypeface(this.typeface);
		this.paint.setUnderlineText(isUnderlined());

		// Italic is also drawn as a -0.25 skew, on top of any italic typeface.
		if (isItalic())
			this.paint.setTextSkewX(-0.25f);
		else
			this.paint.setTextSkewX(0);

		this.paint.setTextSize(16);
	}

	/**
	 * Return Line height of font in pixels
	 * 
	 * @return Line height in pixels
	 */
	public int getLineHeight() {
		Paint.FontMetrics fm = this.paint.getFontMetrics();
		// Ascent is negative, so this is the full height rounded up: an ascent of -14.8 and a
		// descent of 3.9 give 19.
		return (int) Math.ceil(fm.descent - fm.ascent);
	}

	/**
	 * It returns the size given when the font was created.
	 * @return size
	 */
	public int getSize() {
		return size;
	}

	public boolean isItalic() {
		return (style & Font.STYLE_ITALIC) == Font.STYLE_ITALIC;
	}

	public boolean isUnderlined() {
		return (style & Font.STYLE_UNDERLINED) == Font.STYLE_UNDERLINED;
	}

	public Paint.FontMetrics getFontMetrics() {
		return this.paint.getFontMetrics();
	}
}
