/*
 * Decodes one replay entry: a packed flag byte, owner id and damage, then either text with effect
 * details or a short number with a range set by player type. Construction also updates the
 * player's actionKeys and logs the entry.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

class ReplayRecord {
   short range = 40;
   short damage = -50;
   byte mode;
   byte hasText;
   byte state;
   int ownerId;
   String text;
   int effectId;
   short targetEffectId;
   byte effectLevel;
   byte effectVariant;

   public ReplayRecord(DataInputStream in, byte playerType, int index, int rangeIndex) throws IOException {
      byte flags = in.readByte();
      //动作类型
      mode = (byte)(flags & 7);
      //是否有特效
      hasText = (byte)(flags >> 3 & 1);
      //是否命中或死亡
      state = (byte)(flags >> 4 & 7);
      ownerId = in.readInt();
      damage = in.readShort();
      if(hasText == 1) {
         text = in.readUTF();
         range = (short)in.readUnsignedByte();
         effectId = in.readByte();
         targetEffectId = (short)in.readByte();
         // The low nibble is the level; the high nibble comes from shifting a signed byte, so 0x95
         // gives variant -7.
         byte effectByte = in.readByte();
         effectLevel = (byte)(effectByte & 15);
         effectVariant = (byte)(effectByte >> 4);
         // Positive ids are offset by 2300, so 5 becomes 2305, or replaced by a fixed id in local
         // mode.
         if(effectId > 0) {
            effectId = (short)(GameCanvas.isLocalMode()?22300:effectId + 2300);
         }

         if(targetEffectId > 0) {
            targetEffectId = (short)(GameCanvas.isLocalMode()?12300:targetEffectId + 2300);
         }
      } else {
         // The read byte is raised to at least 9, so 3 gives 9; range keeps its default of 40
         // unless playerType is 1 or 2.
         text = "" + Math.max(in.readByte(), 9);
         if(playerType == 1) {
            range = (short)Unit.ATTACK_RANGES[rangeIndex];
         } else if(playerType == 2) {
            range = (short)((byte)MathUtil.randomRange(25, 50));
         }
      }

      // A mode 1 entry whose owner is the player's own type is handled as mode 0.
      if(mode == 1 && ownerId == GameCanvas.player.typeId) {
         mode = 0;
      }

      if(mode == 0 && (state == 1 || state == 3 || state == 2)) {
         GameCanvas.player.actionKeys.put(playerType + "," + index, "");
      }

      if(playerType == 1 && mode != 2) {
         GameCanvas.logDebug("\u6536\u5230\u56de\u653e\u6570\u636e: " + index + ": " + mode + ", " + ownerId + "," + hasText + ", " + text + ",\u76ee\u6807\u7279\u6548:" + targetEffectId + "," + effectVariant + "," + effectId + "," + effectLevel+",\u4f24\u5bb3:"+damage +", ");
      }

   }
}
