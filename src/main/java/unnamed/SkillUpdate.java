/*
 * Decodes one skill record from a stream and logs the result, reading every field in a fixed order
 * that must match the sender.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

class SkillUpdate {
    int skillId;
    byte category;
    short cdBase;
    short cost;
    byte unlockLevel;
    short power;
    short range;
    String label;
    short damage;
    byte mastery;
    short duration;
    byte slot;
    short cooldown;

    public SkillUpdate(DataInputStream stream) throws IOException {
        this.skillId = stream.readInt();
        this.category = stream.readByte();
        // Offsets the signed byte by 400, so -5 becomes 395 and 10 becomes 410.
        this.cdBase = (short) (stream.readByte() + 400);
        this.cost = stream.readShort();
        this.unlockLevel = stream.readByte();
        this.power = stream.readShort();
        this.range = (short) GameCanvas.framesToMs(stream.readShort());
        this.label = "9";
        // The string is read only to keep the stream aligned; label stays "9".
        stream.readUTF();
        this.damage = stream.readShort();
        this.mastery = stream.readByte();
        this.duration = stream.readShort();
        this.slot = stream.readByte();
        this.cooldown = (short) 0;
        GameCanvas.logDebug("收到技能更新:  " + this.skillId + "-" + this.power + "- " + this.damage + "=" + this.duration + "- " + this.label + "," + this.range);
    }
}
