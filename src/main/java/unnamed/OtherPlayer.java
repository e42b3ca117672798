/*
 * Represents another player seen in the world, filled from a network stream and drawn each frame
 * in two passes. tryAttack runs first: when the unit is visible and the per-frame budget allows,
 * it draws the body, counts the unit in GameRole.roleMode and sets attacking. abortAction then
 * draws the overhead labels, status and damage only for units that tryAttack marked, so the two
 * calls must come in that order each frame. Visibility and the crowd limit both come from the
 * quality setting held in Settings bits 6.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class OtherPlayer extends Unit {
   public int kind2;
   public String title;
   public String guildName;
   public short rank;
   public long syncTime;
   private boolean attacking;

   public OtherPlayer() {
      super((byte) 1);
      this.title = "";
      this.attacking = false;
      this.resetPath();
   }

   /**
    * Rank below 16 gets the same colour as an invisible unit; otherwise the name is red (0xFF0000)
    * when the local player can attack this unit and yellow otherwise.
    */
   private int nameColor() {
      return this.rank < 16 ? 1877247 : (GameCanvas.player.canAttackTarget(this, false) ? 16711680 : (this.isInvisible() ? 1877247 : 16773120));
   }

   /**
    * Fields are read in a fixed wire order. The method returns true even when a read throws, and
    * fields read before the failure keep their new values.
    */
   public boolean readFrom(DataInputStream stream) {
      try {
         this.fromPlayer = false;
         this.busy = false;
         this.kind2 = GameCanvas.serverKind;
         this.name = stream.readUTF();
         this.rank = (short)stream.readUnsignedByte();
         this.lives = stream.readByte();
         this.title = stream.readUTF();
         this.guildName = stream.readUTF();
         // Coordinates arrive as signed bytes in tile units and are scaled to pixels, e.g. byte 10
         // with a pixelSize of 16 gives 160.
         short startX = (short)(stream.readByte() * GameView.pixelSize);
         short startY = (short)(stream.readByte() * GameView.pixelSize);
         this.level = stream.readByte();
         this.flags = stream.readLong();

         // One byte is consumed per attrs entry, so the array length decides how much of the
         // stream this record uses.
         for(int i = 0; i < this.attrs.length; ++i) {
            this.attrs[i] = stream.readByte();
         }

         this.teleport(startX, startY);
         this.hitWidth = GameCanvas.player.hitWidth;
         this.hitHeight = GameCanvas.player.hitHeight;
         this.setState(0);
         GameCanvas.logDebug("初始化其他玩家对象: " + this.name + ", 性别:" + this.attrs[1] + ",职业:" + this.attrs[0] + ",VIP:" + this.level + "ID:" + this.typeId + "公会: " + this.guildName + ",,,, " + startX + "," + startY + "," + System.currentTimeMillis() + ",");
      } catch (IOException e) {
         e.printStackTrace();
      }

      return true;
   }

   @Override
   public boolean isShown() {
      if (this.typeId <= 0) {
         return false;
      } else if (!GameCanvas.isInView(this.pixelX, this.pixelY, this.hitWidth, this.hitHeight)) {
         return false;
      } else {
         // the visible range doubles on large screens
         int scale;
         if (GameCanvas.isLarge()) {
            scale = 2;
         } else {
            scale = 1;
         }
         // Shown when the crowd is within the limit for the quality setting, when fromPlayer is
         // set, when the setting has no range entry, or when the unit lies within the range on
         // both axes. For example, a threshold of 100 on a large screen allows up to 200 pixels
         // each way.
         return GameCanvas.creatureTable.size() <= GameStrings.dropRates[Settings.getBits(6)] || this.fromPlayer || Settings.getBits(6) >= GameStrings.qualityThresholds.length || Math.abs(this.pixelX - GameCanvas.player.pixelX) <= GameStrings.qualityThresholds[Settings.getBits(6)] * scale && Math.abs(this.pixelY - GameCanvas.player.pixelY) <= scale * GameStrings.qualityThresholds[Settings.getBits(6)];
      }
   }

   @Override
   public void resetPath() {
      super.resetPath();
      this.fromPlayer = false;
      this.busy = false;
      this.name = "";
      this.lives = 1;
      this.title = "";
      this.guildName = "";
      this.hitWidth = GameCanvas.player.hitWidth;
      this.hitHeight = GameCanvas.player.hitHeight;
      this.setState(0);
   }

   /**
    * Labels stack upward from above the head. For example, with pixelY 300, hitHeight 40 and
    * cameraY 100, textY is 300 - 50 - 100 - 5 = 145, or 137 when boosted.
    */
   public void startAction() {
      int headHeight = this.hitHeight + 10;
      int textY = this.pixelY - headHeight - TileMap.cameraY - 5;
      if (this.isBoosted()) {
         textY -= 8;
      }

      if (this.name != null) {
         int color = this.nameColor();
         GameCanvas.applyTheme(false);
         BasePanel.drawText(this.name, this.pixelX - TileMap.cameraX, textY, color, 0, 33, true);
         if (this.hasFlag(1)) {
            Image badge;
            if (this.hasFlag(2)) {
               badge = GameCanvas.loadSprite(0, 11);
            } else {
               badge = GameCanvas.loadSprite(0, 12);
            }

            ImageUtil.drawImageRegion(GameCanvas.screen, badge, 0, 0, badge.getWidth(), badge.getHeight(), 0, this.pixelX - TileMap.cameraX + TextUtil.measureWidth(this.name) / 2 + 5, textY - 14, 20);
         }

         if (this.level > 0) {
            Image vipIcon;
            if (this.level == 1) {
               vipIcon = GameCanvas.loadSprite(0, 17);
            } else {
               vipIcon = GameCanvas.loadSprite(0, 18);
            }

            ImageUtil.drawImage(GameCanvas.screen, vipIcon, this.pixelX - TileMap.cameraX - (TextUtil.measureWidth(this.name) >> 1) - vipIcon.getWidth() - 2, textY - vipIcon.getHeight() - 3, 20);
         }

         // The step after the name is two pixels tighter than the steps after the guild and title
         // lines.
         textY -= GameCanvas.lineHeight - 2;
      }

      if (this.guildName != null && !this.guildName.equals("")) {
         String guildLabel = this.guildName;
         if (this.hasFlag(4)) {
            guildLabel = guildLabel + "的会长";
         }

         BasePanel.drawText(guildLabel, this.pixelX - TileMap.cameraX, textY, 16101403, 0, 33, true);
         textY -= GameCanvas.lineHeight;
      }

      if (this.title != null && !this.title.equals("") && !this.title.equals("无")) {
         BasePanel.useFont(0);
         GameCanvas.inventory.drawString(this.title, this.pixelX - TileMap.cameraX, textY, 33, BasePanel.getFont(11));
         textY -= GameCanvas.lineHeight;
         BasePanel.restoreFont();
      }

      GameCanvas.applyTheme(true);
   }

   public void abortAction() {
      if (this.isShown() && this.attacking) {
         // With bits 4 at zero every marked unit gets labels; otherwise only the current action
         // target whose kind and typeId both match.
         if (Settings.getBits(4) == 0 || GameRole.actionType == this.kind && GameRole.actionTarget == this.typeId) {
            this.startAction();
         }

         this.drawLabel();
         this.tick();
         this.updateDamage();
      }
   }

   public void tryAttack() {
      if (!this.isShown()) {
         if (this.onSameMap()) {
            GameRole.clearTarget();
         }

      } else {
         this.attacking = false;
         switch(this.state) {
         case 0:
            this.setRank(0);
            break;
         case 1:
            this.setRank(6);
            break;
         default:
            break;
         }

         // roleMode counts the units drawn this frame. Once it reaches the limit for the setting,
         // further units not marked fromPlayer are skipped; with a limit of 10, the eleventh is
         // not drawn.
         if (!this.fromPlayer && Settings.getBits(6) < GameStrings.dropRates.length && GameRole.roleMode >= GameStrings.dropRates[Settings.getBits(6)]) {
            if (this.onSameMap()) {
               GameRole.clearTarget();
            }

         } else {
            ++GameRole.roleMode;
            this.attacking = true;
            int screenX = this.pixelX - TileMap.cameraX;
            int screenY = this.pixelY - TileMap.cameraY;
            GameCanvas.inventory.selectAt(screenX, screenY);
            if (this.isDead()) {
               AnimationLoader.drawSpriteAt(GameCanvas.getSprite(2202), screenX, screenY, 0, 0);
            } else {
               this.drawStatus(screenX, screenY);
               if (this.isBoosted()) {
                  screenY -= 8;
               }

               // ticks must be set from the facing before the effects and layers are drawn.
               this.ticks = (byte)(this.direction == 1 ? 2 : 0);
               this.drawEffects(false);
               AnimationLoader.updateSpriteLayers(this.getSprites(), screenX, screenY, this.stats, this.direction == 1, this.attrs);
               AnimationLoader.advanceFrames(this.getSprites(), this.stats);
               this.drawEffects(true);
            }

            if (GameCanvas.gameState == GameCanvas.STATE_WORLD && GameCanvas.hitRect(screenX - this.hitWidth / 2, screenY - this.hitHeight - 10, this.hitWidth, this.hitHeight + 14) && this.onSameMap()) {
               GameCanvas.actionFlags = 131072;
            }

            // The request is sent only while walkTimer is zero, and setting it to 100 holds back
            // repeats until it is back at zero.
            if (this.rank <= 0 && this.walkTimer == 0) {
               this.walkTimer = 100;
               GameCanvas.connection.sendItemUse(7, this.typeId);
            }

         }
      }
   }

   /**
    * Runs only Unit's reset and keeps this class's name, guild and title fields.
    */
   public void resetBase() {
      super.resetPath();
   }
}
