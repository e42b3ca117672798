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
     * Sets desc and leaves options null. type, group and subtype keep only their low byte.
     */
    public ItemInfo(int t, String c, String n, String d, int g, int s, int v, int co) {
        this.type = (byte) t;
        this.name = n;
        this.desc = d;
        this.group = (byte) g;
        this.subtype = (byte) s;
        this.value = v;
        this.cost = co;
        this.code = c;
    }

    /**
     * Sets options and leaves desc empty. Here cost keeps only co's low byte, so 300 becomes 44.
     */
    public ItemInfo(int t, String c, String n, String[] ops, int g, int s, int v, int co) {
        this.type = (byte) t;
        this.name = n;
        this.options = ops;
        this.group = (byte) g;
        this.subtype = (byte) s;
        this.value = v;
        this.cost = (byte) co;
        this.code = c;
    }

    /**
     * Returns null instead of throwing for a null vector or an out-of-range index.
     */
    public static ItemInfo getItemAt(Vector vec, int idx) {
        if (vec == null || idx < 0 || idx >= vec.size()) {
            return null;
        }
        return (ItemInfo) vec.elementAt(idx);
    }
}
