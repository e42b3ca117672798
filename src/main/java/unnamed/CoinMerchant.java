/*
 * Keeps a single coin-exchange page that is registered with the quest view and shows the player's
 * level and coin count. getInstance builds it once and init adds the page and its two options.
 * load reads the player's values from a server stream and then loads the icon and switches the
 * canvas to state 323, so drawing happens only after data has arrived. openExchange sends request
 * 5005 with one zero byte. draw paints the game screen, the quest panel, the icon and two boxes
 * holding the level and the coin count.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class CoinMerchant {
   private Image sprite;
   private Image icon;
   private int level;
   private int coins;
   private int vip;
   private static CoinMerchant instance;
   private SocialMenu page;

   private CoinMerchant() {
      this.page = new SocialMenu((byte)1, "金币商人", "每天可以用紫水晶来找金币商人兑换金币哦！/n您的阶级越高，能够获得的金币数量就越多。/n/n", "L:4");
   }

   /**
    * The first call builds the object and runs init, which reads GameCanvas.instance.questView, so
    * that view must exist before this is first called.
    */
   public static CoinMerchant getInstance() {
      if(instance == null) {
         instance = new CoinMerchant();
         instance.init();
      }

      return instance;
   }

   public void onPageAction(int key) {
      this.page.onKey(GameCanvas.connection, key);
   }

   /**
    * The stream must hold a short level, an int coin count and a byte VIP value, in that order.
    * loadResources runs only after all three reads succeed.
    */
   public void load(DataInputStream in) throws IOException {
      this.level = in.readShort();
      this.coins = in.readInt();
      this.vip = in.readByte();
      this.loadResources();
   }

   public void init() {
      this.sprite = BasePanel.loadImage(75);
      this.page.attach(GameCanvas.instance.questView);
      this.page.title = "金币商人";
      GameCanvas.instance.questView.addOption(this.page, "兑换", "S:1&5006");
      GameCanvas.instance.questView.addOption(this.page, "充值", "S:1&4300");
   }

   public void openExchange() {
      // The packet is built, given its single zero byte and sent in that order on the shared
      // connection.
      ByteArrayOutputStream packet = GameCanvas.connection.beginPacket(5005);
      GameCanvas.connection.writeByte(packet, 0);
      GameCanvas.connection.flushPacket(packet);
   }

   public void draw() {
      GameScreen.getInstance().render();
      GameCanvas.menu.drawQuestPanel(this.page, false, false);
      int x = GameCanvas.menu.originX + 295;
      // Text rows are capped at 6; each option adds 30 px. For example, 4 lines at rowHeight 20
      // with 2 options gives 80 + 50 + 60 = 190, so y = (screenHeight - 190) / 2 - 16.
      int panelHeight = GameCanvas.rowHeight * Math.min(6, this.page.lines.length) + 50 + this.page.allItems.size() * 30;
      int y = (GameCanvas.screenHeight - panelHeight) / 2 - 16;
      GameCanvas.screen.drawImage(this.icon, x, y, 0);
      y += 80;
      // 295 - 235 puts the first box at originX + 60, under the panel's left side rather than
      // under the icon.
      int buttonX = x - 235;
      GameCanvas.menu.checkWideButton(buttonX, y, 85, false);
      BasePanel.drawCenteredText(this.level + "κ009", 85 / 2 + buttonX, y + 2, 17, BasePanel.getFont(11));
      int step = 85 + 2;
      buttonX += step;
      BasePanel.drawText("换", buttonX, y, 20, BasePanel.getFont(11));
      // The second box starts one column width plus 2 px after the label.
      buttonX += GameCanvas.columnWidth + 2;
      GameCanvas.menu.checkWideButton(buttonX, y, 85, false);
      BasePanel.drawCenteredText(this.coins + "κ010", 85 / 2 + buttonX, y + 2, 17, BasePanel.getFont(11));
      step = 85 + 4;
      buttonX -= GameCanvas.columnWidth + step;
   }

   public void loadResources() {
      this.icon = BasePanel.loadIcon(219);
      GameCanvas.instance.enterState(323);
   }
}
