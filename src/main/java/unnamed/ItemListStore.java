/*
 * Keeps item lists in GameCanvas.instance.itemLists: fills one from a stream, swaps items in list
 * 0 by itemId, and hands a copy of a list to showItems.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class ItemListStore {

	/**
	 * Gives showItems a new Vector holding the same Item objects, so changes to its order leave
	 * the stored list alone.
	 */
	public static void showList(int idx, String caption) {
		Vector vItems = new Vector();
		for (int i = 0; i < GameCanvas.instance.itemLists[idx].size(); i++) {
			vItems.addElement(((Item) GameCanvas.instance.itemLists[idx]
					.elementAt(i)));
		}
		GameCanvas.instance.showItems(caption, vItems);
	}

	/**
	 * Puts the given object itself, at the same index, in place of every list 0 entry whose itemId
	 * matches; with no match the list is unchanged.
	 */
	public static void replaceItem(Item it) {
		for (int i = 0; i < GameCanvas.instance.itemLists[0].size(); i++) {
			if (((Item) GameCanvas.instance.itemLists[0].elementAt(i)).itemId == it.itemId) {
				GameCanvas.instance.itemLists[0].removeElementAt(i);
				new Item(it);
				GameCanvas.instance.itemLists[0].insertElementAt(it, i);
			}
		}
	}

	public static void load(DataInputStream dis) throws IOException {
		loadList(dis, 0);
	}

	/**
	 * Clears list idx, then reads a signed count byte and that many items; a negative count leaves
	 * the list empty.
	 */
	public static void loadList(DataInputStream dis, int idx) throws IOException {
		byte size = dis.readByte();
		GameCanvas.instance.itemLists[idx].removeAllElements();

		for (int i = 0; i < size; i++) {
			Item it = new Item();
			it.readIfPresent(dis);
			GameCanvas.instance.itemLists[idx].addElement(it);
		}
	}
}
