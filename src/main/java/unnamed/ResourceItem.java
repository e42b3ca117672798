/*
 * Represents a map resource read from the stream and placed at a tile index. handleClick draws its
 * marker only while isInView holds, meaning state 0 and a clear area at the tile centre. A touch
 * on that tile in world state either confirms the resource as the current action target by queuing
 * the fire key, or clears the old target and asks the player to act on it. The action point is the
 * bottom centre of the tile, relative to the camera.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class ResourceItem {
  short resourceId;
  
  byte frame;
  
  byte state;
  
  short tileIndex;
  
  String name = "";
  
  short kind;
  
  public ResourceItem() {
    this.name = "";
    this.kind = (short)GameCanvas.defaultCode;
  }
  
  public void handleClick() {
    if (isInView()) {
      int i = getTileX() - TileMap.cameraX;
      int j = getTileY() - TileMap.cameraY;
      BasePanel.drawMarker(i, j, 1, this.frame, 20);
      if (GameCanvas.gameState == GameCanvas.STATE_WORLD && 
        GameCanvas.isTouchInRect(i, j, GameCanvas.tileSize, GameCanvas.tileSize))
        if (GameRole.isActionTarget((byte)5, this.resourceId)) {
          GameCanvas.pendingAction = GameCanvas.KEY_FIRE;
        } else {
          GameRole.clearTarget();
          GameCanvas.player.considerAction((byte)5, this.resourceId, i + GameCanvas.tileSize / 2, j + GameCanvas.tileSize);
        }  
    } 
  }
  
  /**
   * Field order is byte state, short kind, short resource id, byte frame, UTF name, short tile
   * index, matching the server record.
   */
  public void readFromStream(DataInputStream in) throws IOException {
    this.state = in.readByte();
    this.kind = in.readShort();
    this.resourceId = in.readShort();
    this.frame = in.readByte();
    this.name = in.readUTF();
    this.tileIndex = in.readShort();
    GameCanvas.logDebug("资源： " + this.name + ", " + this.tileIndex + ", " + this.resourceId + ", , " + this.frame + "," + this.state);
  }
  
  public boolean isInView() {
    if (!GameCanvas.isAreaClear(GameCanvas.gameMap.tileCenterX(this.tileIndex), GameCanvas.gameMap.tileCenterY(this.tileIndex), GameCanvas.tileSize, GameCanvas.tileSize))
      return false; 
    if (this.state != 0)
      return false; 
    return true;
  }
  
  public int getTileX() {
    return GameCanvas.gameMap.tileCenterX(this.tileIndex);
  }
  
  public int getTileY() {
    return GameCanvas.gameMap.tileCenterY(this.tileIndex);
  }
}
