/*
 * Option holding text, an optional extra string, style and weight, all set in the constructor;
 * only text is readable.
 */
package unnamed;

public class OptionItem
{
    private String text;
    private String extra;
    private int style;
    private int weight;

    public OptionItem(String text, int style, int weight)
    {
        // Leaves extra null.
        this(text, null, style, weight);
    }

    public OptionItem(String text, String extra, int style, int weight)
    {
        this.text = text;
        this.extra = extra;
        this.style = style;
        this.weight = weight;
    }

    public String getText()
    {
        return text;
    }
}
