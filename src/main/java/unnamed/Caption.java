/*
 * A text item, built either empty or from the given text.
 */
package unnamed;

public class Caption extends TextItem {

    public Caption() {
        super();
    }

    public Caption(String text) {
        super(text);
    }
}
