/*
 * Moves and draws a sprite that follows a target point. updatePosition acts in only one of two
 * layer passes, then moves the sprite, centres the map view, draws it and advances the frame state
 * kept in frames between calls.
 */
package unnamed;

public class Chaser {
   public short x;
   public short y;
   public short[] frames;
   short spriteId;

   public Chaser(int spriteId) {
      this.spriteId = (short)spriteId;
   }

   public void updatePosition(int targetX, int targetY, int speed, boolean frontLayer) {
      // With frontLayer true this passes only when y >= targetY, with false only when y < targetY,
      // so just one of the two passes draws the sprite.
      if((!frontLayer || this.y >= targetY) && (frontLayer || this.y < targetY)) {
         if(this.frames == null) {
            this.frames = new short[3];
         }

         SpriteAnimation animation = GameCanvas.getAnimation(this.spriteId);
         int distance = MathUtil.distance(this.x, this.y, targetX, targetY);
         // When its 5x5 spot is not blocked the sprite jumps onto the target; otherwise it walks
         // only while more than 30 away.
         if(!GameCanvas.isBlocked(this.x, this.y, 5, 5)) {
            this.x = (short)targetX;
            this.y = (short)targetY;
         } else if(distance > 30) {
            AnimationLoader.setFrames(animation, this.frames, 1);
            if(Math.abs(targetX - this.x) > 20) {
               // Each step is the gap's sign times two thirds of speed: a gap of 50 with speed 9
               // adds 6 to x.
               this.x = (short)(this.x + (targetX - this.x) / Math.abs(targetX - this.x) * speed * 2 / 3);
            }

            if(Math.abs(targetY - this.y) > 20) {
               this.y = (short)(this.y + (targetY - this.y) / Math.abs(targetY - this.y) * speed * 2 / 3);
            }
         } else {
            AnimationLoader.setFrames(animation, this.frames, 0);
         }

         GameCanvas.mapView.centerOn(this.x - TileMap.cameraX, this.y - TileMap.cameraY);
         AnimationLoader.runSprite(animation, this.x - TileMap.cameraX, this.y - TileMap.cameraY, this.frames, targetX < this.x?(byte)0:(byte)2);
         AnimationLoader.advanceFrames(animation, this.frames);
      }

   }
}
