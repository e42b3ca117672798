/*
 * An NPC read from the map stream and placed by tile index. The constructor needs the current
 * map's column count. drawOnScreen and drawNameLabel shift its world position by the shared
 * camera. drawAt also turns a pointer over its hit box into an action on the player.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class Npc extends MapObject {

    /**
     * Built from the name on the first drawIcon call in image mode, and dropped again in text
     * mode.
     */
    private Image iconImage;
    
    public byte iconIndex = -1;

    public short spriteId = -1;

    public byte frame = 0;

    public short tileIndex;
    public byte state;

    public Npc(DataInputStream in, byte layerId) throws IOException {
        layer = (short) layerId;
        typeId = in.readShort();
        name = in.readUTF();
        tileIndex = in.readShort();
        // Without columns the position stays 0. With 20 columns and pixel size 24, tile 45 gives
        // pixelX 5*24+12 = 132 (the column centre) and pixelY 2*24+24 = 72 (the row bottom).
        if (GameCanvas.gameMap.mapColumns > 0) {
            pixelX = (short) (tileIndex % GameCanvas.gameMap.mapColumns * GameView.pixelSize + GameView.pixelSize / 2);
            pixelY = (short) (tileIndex / GameCanvas.gameMap.mapColumns * GameView.pixelSize + GameView.pixelSize);
        }
        // At least 20; a byte never exceeds 127, so the cast keeps the value.
        height = (byte) Math.max(20, in.readByte());
        // A byte plus 2500 puts the sprite id in 2372..2627.
        spriteId = (short) (in.readByte() + 2500);
        state = in.readByte();
        frame = in.readByte();
        GameCanvas.logDebug("NPC：　" + name +", " + tileIndex+", "+spriteId);
    }
    
    public void drawAt(int offsetX, int offsetY) {
        int rawY = offsetY + 5;
        GameCanvas.touchX.mark(offsetX, rawY - 5);
        SpriteAnimation npcSprite = GameCanvas.getSprite(spriteId);
        if (npcSprite != null) {
            AnimationLoader.drawSprite(npcSprite, offsetX, rawY - 5, frame);
        } else {
            AnimationLoader.drawSprite(GameCanvas.getSprite(2501), offsetX, rawY - 5, frame);
        }
        // The hit box runs 30 px to each side, and from height+25 above the foot to 15 below it. A
        // hit while already targeted sets the pending flags instead of targeting again.
        if (GameCanvas.gameState == GameCanvas.STATE_WORLD && GameCanvas.isPointerInside(offsetX - 30, rawY - height - 30, 60, height + 40)) {
            
            if(GameRole.isActionTarget((byte)4, layer)){
                GameCanvas.pendingFlags = 131072;
            }else{
            GameRole.clearTarget();
            GameCanvas.player.considerAction((byte)4, layer, pixelX, pixelY);
                }
        }
    }
    
    public void drawIcon(int offsetX, int offsetY,int offsetW, boolean offsetMode) {
        if(offsetMode){
            // The first call only builds the image, so it appears from the next frame.
            if (GameCanvas.instance.assetBundle == null && !GameCanvas.isLocalMode()) {
                if (iconImage == null) {
                    iconImage = ImageUtil.loadImage(name, 0x1ca4ff, 0x1d1d);
                } else {
                    ImageUtil.drawImage(GameCanvas.screen, iconImage, offsetX, offsetY, offsetW);
                }
            } else {
                if (iconImage != null) {
                    iconImage = null;
                }
                GameCanvas.applyTheme(true);
                TextUtil.drawStringWithOutline(GameCanvas.screen, name,offsetX,offsetY, 0x1ca4ff, 0x1d1d, offsetW);
            }
        }
    }
    
    public boolean isVisible() {
        // State 1 hides the NPC even when it is on screen.
        return GameCanvas.isOnScreen(pixelX, pixelY, width, height) && state != 1;
    }

    public void drawOnScreen() {
        if (isVisible()) {
            drawAt((pixelX - TileMap.cameraX), (pixelY - TileMap.cameraY));
        }
    }

    public void drawNameLabel() {
        if (isVisible()) {
            drawIcon((pixelX - TileMap.cameraX), (pixelY - height - 20 - TileMap.cameraY),33, true);
            // Indices 0 to 3 select loadSprite(0, 3) to loadSprite(0, 6).
            if (iconIndex >= 0 && iconIndex <= 3) {
                Image npcIcon = GameCanvas.loadSprite(0, iconIndex + 3);
                int npcIconY = pixelY - TileMap.cameraY - height - 20 - GameCanvas.nameOffset * 2;
                ImageUtil.drawImage(GameCanvas.screen, npcIcon, pixelX - TileMap.cameraX + 4, npcIconY, 24);
            }
        }
    }

}
