package unnamed;

import java.util.Vector;

/**
 * An NPC or quest dialog as MenuScreen's dialog, event and quest panels draw it: a title, the text
 * lines, a scrollable list of lines, the reply options and the task entries, with the selection
 * and scroll state those panels keep between frames. The list pages (SocialMenu) are drawn by the
 * same panels, so they are dialogs too; the options a list page shows are those its selected row
 * (SocialMenu.selectedEntry) switches on.
 */
public class DialogData extends ItemInfo {
    public String title;
    public String[] text;
    public String[] lines;
    public String note;
    public Vector options = new Vector();
    public Vector tasks = new Vector();
    public byte selectedIndex;
    public byte selectedOption;
    public byte scrollOffset;
    public byte maxScroll;
    public int countdown;

    public DialogData() {
    }

    public DialogData(int type, String code, String name, String desc, int group, int subtype, int value, int cost) {
        super(type, code, name, desc, group, subtype, value, cost);
    }
}
