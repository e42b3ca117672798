/*
 * Holds one item or skill entry and fills it from a DataInputStream. There is one read method for
 * each wire layout, and the order of reads in each must match that layout byte for byte. Each
 * layout sets a different set of fields and fills some others with fixed category and kind values.
 * Static helpers give range-checked access to item lists kept in a Vector or an array; an
 * out-of-range index returns null or changes nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class Item {
	public String description;
	public int itemId;
	public String itemName;
	public short slot;// Position / grid index
	public short level;
	public byte category;
	public byte quality;
	byte flag;
	byte kind;
	public byte rank;
	public int price;
	byte extra;
	public byte count;
	// Use state of a list entry, set by the server: 1 and 3 are swapped when items move between bag and store.
	public byte state;

	public Item() {
	}

	//复制构造
	public Item(Item item) {
		// Copies every field except description and state; a null argument leaves a default item.
		if (item != null) {
			itemId = item.itemId;
			itemName = item.itemName;
			slot = item.slot;
			level = item.level;
			category = item.category;
			quality = item.quality;
			flag = item.flag;
			kind = item.kind;
			rank = item.rank;
			price = item.price;
			extra = item.extra;
			count = item.count;
			GameCanvas.logDebug("物品: " + itemName + "," + itemId);
		}
	}

	public static Item getItemFromVector(Vector itemList, int index) {
		if ((itemList != null) && (index >= 0) && (index < itemList.size())) {
			return (Item) itemList.elementAt(index);
		}
		return null;
	}

	public static Item getItemFromArray(Item[] items, int index) {
		if ((items != null) && (index >= 0) && (index < items.length)) {
			return items[index];
		}
		return null;
	}

	public static void setItemInVector(Vector items, int index, Item item) {
		if ((items != null) && (index >= 0) && (index < items.size())) {
			// Removing and then inserting at the same index replaces the entry in place, keeping
			// the list size and the other positions. slot is renumbered to match the new index,
			// and a null item may be stored.
			items.removeElementAt(index);
			if (item != null) {
				item.slot = (short) index;
			}
			items.insertElementAt(item, index);
		}
	}

	public String getDisplayName() {
		// rank indexes BaseScreen.prefixes, so it must be a valid index into that array; format(0)
		// is appended after the name.
		return BaseScreen.format(BaseScreen.prefixes[rank]) + getBaseName() + BaseScreen.format(0);
	}

	public boolean matchesKind(int typeId) {
		return flag == typeId;
	}

	public boolean readIfPresent(DataInputStream in) throws IOException {
		itemId = in.readInt();
		// An id of 0 marks an empty entry: nothing more is read, and the other fields keep their
		// old values.
		if (itemId == 0) {
			return false;
		}
		itemName = in.readUTF();
		slot = in.readShort();
		level = in.readShort();
		category = in.readByte();
		quality = in.readByte();
		flag = in.readByte();
		kind = in.readByte();
		rank = in.readByte();
		price = in.readInt();
		extra = in.readByte();
		count = in.readByte();
		return true;
	}

	public String getBaseName() {
		int index = itemName.indexOf("/");
		// When the first "/" is at index 4 or later, the text from index 3 up to the slash is
		// returned; "ab:Sword/x" gives "Sword". With no slash, or an earlier one, the whole name
		// is returned.
		if (index < 4) {
			return itemName;
		}
		return itemName.substring(3, index);
	}

	public void readFromStream(DataInputStream in) throws IOException {
		itemId = in.readInt();
		itemName = in.readUTF();
		category = in.readByte();
		quality = in.readByte();
		flag = in.readByte();
		kind = 2;
		rank = in.readByte();
		price = in.readInt();
		// level is read as a byte in this layout but as a short in readIfPresent.
		level = in.readByte();
		extra = in.readByte();
		count = in.readByte();
		GameCanvas.logDebug(itemName + ": " + description);
	}

	public boolean isFixed() {
		return (kind == 3) || (kind == 0);
	}

	public boolean readCompact(DataInputStream in) throws IOException {
		itemId = in.readInt();
		if (itemId == 0) {
			return false;
		}
		itemName = in.readUTF();
		quality = in.readByte();
		rank = in.readByte();
		category = 1;
		kind = 2;
		GameCanvas.logDebug(itemName + ": " + description);
		return true;
	}

	public void readSkill(DataInputStream in) throws IOException {
		// Skill ids are read as a short, unlike the int used by most item layouts.
		itemId = in.readShort();
		itemName = in.readUTF();
		category = 4;
		quality = in.readByte();
		level = in.readByte();
		slot = in.readByte();
		System.out.println("技能: id=" + itemId + ", name=" + itemName + ", level=" + level + ", grid=" + slot);
	}

	public boolean isSpecial() {
		return itemId >= 30000;
	}

	public boolean readConsumable(DataInputStream in) throws IOException {
		itemId = in.readInt();
		if (itemId == 0) {
			return false;
		}
		itemName = in.readUTF();
		category = 4;
		quality = in.readByte();
		level = in.readByte();
		kind = 2;
		GameCanvas.logDebug("物品: " + itemName + "," + itemId);
		return true;
	}

	public void readBasic(DataInputStream in) throws IOException {
		// This layout has no id-0 check, reads the id as a short, and is the only one that reads
		// description.
		itemId = in.readShort();
		itemName = in.readUTF();
		slot = in.readShort();
		description = in.readUTF();
		level = in.readShort();
		category = in.readByte();
		quality = in.readByte();
		kind = in.readByte();
	}
}
