package unnamed;

/**
 * A piece of text shown as one item; Caption is its plain subclass.
 */
public class TextItem {

    public String text;

    public TextItem() {
        this("");
    }

    public TextItem(String text) {
        this.text = text;
    }
}
