/*
 * Holds one gem's attributes as read from a binary stream, and builds a display label from its
 * grade, level and attribute type. readFrom does not read gemId; callers read it first and assign
 * it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Gem slot data.
 */
class Gem {
	int gemId;
	byte type;
	byte level;
	int progress;
	int maxProgress;
	/** Progress added per gem consumed. */
	int increment;
	String name;
	String nextName;
	byte color;
	byte width;
	byte height;
	byte flagValue;
	/** gem availability count. */
	byte remaining;
	byte used;
	final InlayManager owner;

	Gem(InlayManager owner) {
        this.owner = owner;
    }
	public String getLabel() {
		// type indexes InlayManager.attributeNames, so it must lie between 0 and 10.
		return BasePanel.getGradeName(this.color) + ((int) this.level) + "级" + InlayManager.attributeNames[this.type] + "石";
	}

	public void readFrom(DataInputStream dis) throws IOException {
		this.type = dis.readByte();
		this.level = dis.readByte();
		this.color = dis.readByte();
		this.width = dis.readByte();
		this.height = dis.readByte();
		this.flagValue = dis.readByte();
		this.progress = dis.readInt();
		this.maxProgress = dis.readInt();
		this.increment = dis.readInt();
		this.name = dis.readUTF();
		this.nextName = dis.readUTF();
		this.remaining = dis.readByte();
	}
}
