/*
 * Fixed item kinds compared by reference; the protected constructor limits new instances to
 * subclasses and this package.
 */
package unnamed;

public class ItemKind
{
    public static final ItemKind TEXT = new ItemKind();
    public static final ItemKind NUMBER = new ItemKind();
    public static final ItemKind CHECKBOX = new ItemKind();
    public static final ItemKind RADIO = new ItemKind();
    public static final ItemKind BUTTON = new ItemKind();

    protected ItemKind()
    {
    }
}
