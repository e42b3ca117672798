package unnamed;

/**
 * The red scrolling line a form page (Menu) shows under its title.
 */
public class OptionStyle {
	private final String text;

	public OptionStyle(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
