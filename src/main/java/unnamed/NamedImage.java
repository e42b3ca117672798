/*
 * Holds a label, an image and a visibility flag in public fields.
 */
package unnamed;

public class NamedImage {

	public String text;
	public Image image;
	public boolean visible;

	public NamedImage(String text, Image image,boolean visible) {
		this.text = text;
		this.image = image;
		this.visible = visible;
	}
}
