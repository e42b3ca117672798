/*
 * Groups a kind, a count and an index, set once by the constructor.
 */
package unnamed;

public class ItemSlot {
    byte kind;
    int count;
    short index;

    public ItemSlot(byte k, int c, short i) {
        this.kind = k;
        this.count = c;
        this.index = i;
    }
}
