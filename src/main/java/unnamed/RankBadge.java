/*
 * Keeps a single object holding a level and a rank read as shorts from a server stream. A static
 * helper draws a slider and, when the total is positive, the current and total values on either
 * side of a '/'.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class RankBadge {
   private static RankBadge instance;
   private int level;
   private int rank;

   private RankBadge() {
   }

   public static RankBadge getInstance() {
      if(instance == null) {
         instance = new RankBadge();
         instance.init();
      }

      return instance;
   }

   public static void drawSeparator(int x, int y, int width, int current, int total) {
      GameCanvas.menu.drawSlider(x, y, width, current, total, (byte)3, false);
      // When total is 0 only the slider is drawn; the two values sit 6 px either side of the
      // centre.
      if(total > 0) {
         GameCanvas.menu.drawIconAt(BasePanel.loadIcon(223), width / 2 + x - 6, y + 2, current, 24);
         GameCanvas.menu.drawOperatorKey('/', width / 2 + x, y, 17);
         GameCanvas.menu.drawIconAt(BasePanel.loadIcon(223), width / 2 + x + 6, y + 2, total, 20);
      }

   }

   /**
    * Level is read before rank.
    */
   public void load(DataInputStream in) throws IOException {
      this.level = in.readShort();
      this.rank = in.readShort();
   }

   /**
    * Called once by getInstance.
    */
   public void init() {
   }
}
