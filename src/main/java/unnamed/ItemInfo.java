/*
 * Holds one item's fields, filled by either of two constructors that differ in storing a
 * description string or an options array, plus a bounds-checked lookup into a Vector of items.
 */
package unnamed;

import java.util.Vector;

public class ItemInfo {
    public byte quality;
    public boolean flagged;
    public byte rank;
    public String desc = "";
    public byte type;
    public String name;
    public byte group;
    public byte subtype;
    public int value;
    public int cost;
    public String code;
    public String[] options;

    public ItemInfo() {
    }

    /**
     * type, group and subtype are narrowed to bytes, so 200 is stored as -56, while value and cost
     * keep the full int.
     */
    public ItemInfo(int type, String code, String name, String desc, int group, int subtype, int value, int cost) {
        this.type = (byte) type;
        this.name = name;
        this.desc = desc;
        this.group = (byte) group;
        this.subtype = (byte) subtype;
        this.value = value;
        this.cost = cost;
        this.code = code;
    }

    /**
     * Sets options and leaves desc empty. Here cost keeps only the low byte of its argument, so 300 becomes 44.
     */
    public ItemInfo(int type, String code, String name, String[] options, int group, int subtype, int value, int cost) {
        this.type = (byte) type;
        this.name = name;
        this.options = options;
        this.group = (byte) group;
        this.subtype = (byte) subtype;
        this.value = value;
        this.cost = (byte) cost;
        this.code = code;
    }

    /**
     * Returns null for a null vector or an index outside 0..size-1 instead of throwing; an element
     * that is not an ItemInfo still fails the cast.
     */
    public static ItemInfo getItemAt(Vector vec, int idx) {
        if (vec == null || idx < 0 || idx >= vec.size()) {
            return null;
        }
        return (ItemInfo) vec.elementAt(idx);
    }
}
