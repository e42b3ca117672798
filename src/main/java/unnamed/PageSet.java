/*
 * Builds a set of SocialMenu pages from a server stream, giving each page option buttons in
 * allItems and list cells in listItems. The current page is the shared BasePanel.currentIndex,
 * which load sets, getCurrentPage wraps into range and tab keys change. Keys and back presses go
 * to the current page, or are handed up to parent when one is set. Any load calls clear first, so
 * each stream replaces the previous pages.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

public class PageSet {
   /**
    * 0 is plain; any nonzero mode gives every page the list of all titles; mode 1 also enables tab
    * keys in handleEvent.
    */
   public byte mode = 0;
   public boolean initialized = true;
   /**
    * When set, handleEvent passes every key straight to it, and pressBack notifies it after
    * handling locally.
    */
   PageSet parent;
   Vector pages = new Vector();
   public GameCanvas context = GameCanvas.instance;

   /**
    * Adds a kind-6 list cell whose quality is its position in listItems; the byte cast wraps past
    * 127 items.
    */
   public ItemInfo addButton(SocialMenu page, String cellTitle, String text, String command, int iconType, int iconIndex, int iconValue, int menuHave) {
      ItemInfo item = new ItemInfo(6, cellTitle, text, command, iconType, iconIndex, iconValue, menuHave);
      item.quality = (byte)page.listItems.size();
      page.listItems.addElement(item);
      return item;
   }

   /**
    * Same as addButton, but the cell carries argument strings instead of a command and its desc is
    * marked "DYREQ&".
    */
   public ItemInfo addDynamicButton(SocialMenu page, String cellTitle, String text, String[] args, int iconType, int iconIndex, int iconValue, int menuHave) {
      ItemInfo item = new ItemInfo(6, cellTitle, text, args, iconType, iconIndex, iconValue, menuHave);
      item.quality = (byte)page.listItems.size();
      item.desc = "DYREQ&";
      page.listItems.addElement(item);
      return item;
   }

   /**
    * Wraps the shared index and writes it back: with 3 pages, -1 becomes 2 and 3 becomes 0.
    * Returns null when there are no pages.
    */
   public SocialMenu getCurrentPage() {
      SocialMenu page;
      if(this.pages != null && this.pages.size() > 0) {
         // wrap the selected index around the page list
         if(BasePanel.currentIndex < 0) {
            BasePanel.currentIndex = (byte)(this.pages.size() - 1);
         } else if(BasePanel.currentIndex >= this.pages.size()) {
            BasePanel.currentIndex = 0;
         }

         page = (SocialMenu)this.pages.elementAt(BasePanel.currentIndex);
      } else {
         page = null;
      }

      return page;
   }

   /**
    * Pages keep the order of their addition, so a page's position matches the index used to select
    * it.
    */
   public SocialMenu addPage(int type, String title, String body, String layout) {
      SocialMenu page = new SocialMenu((byte)type, title, body, layout);
      page.title = title;
      page.owner = this;
      this.pages.addElement(page);
      return page;
   }

   public void handleEvent(ServerLink link, int key) {
      if(this.parent != null) {
         this.parent.handleEvent(link, key);
      } else if(!this.pages.isEmpty() && BasePanel.currentIndex >= 0 && BasePanel.currentIndex < this.pages.size()) {
         SocialMenu page = null;
         if(BasePanel.currentIndex < this.pages.size()) {
            page = (SocialMenu)this.pages.elementAt(BasePanel.currentIndex);
         }

         switch(this.mode) {
         case 1:
            // in tab mode a tab key selects the matching page
            for(byte i = 0; i < this.pages.size(); ++i) {
               // The i-th key code selects the i-th page, and that key is not passed on to any
               // page; keyCodes needs at least as many entries as there are pages.
               if(key == GameCanvas.keyCodes[i]) {
                  BasePanel.currentIndex = i;
                  return;
               }
            }

            switch(key) {
            // The right soft key resets the current page and then still reaches page.onKey below.
            case GameCanvas.KEY_RIGHT_SOFT:
               page = (SocialMenu)this.pages.elementAt(BasePanel.currentIndex);
               page.reset(false);
            default:
               break;
            }
         }

         page.onKey(link, key);
      }
   }

   /**
    * The reads below define the stream layout. Any exception, including a bad DYREQ& count, ends
    * parsing, clears awaitingReply and closes the menu when in game; pages already built stay in
    * place.
    */
   public void load(GameCanvas canvas, DataInputStream in) {
      try {
         this.clear();
         if(GameCanvas.pageView != null) {
            GameCanvas.pageView.resetState();
         }

         this.mode = in.readByte();
         byte pageCount = in.readByte();
         BasePanel.currentIndex = in.readByte();
         // A negative index becomes 0; an index past the page count is left for getCurrentPage to
         // wrap.
         BasePanel.currentIndex = BasePanel.currentIndex < 0?0:BasePanel.currentIndex;
         String[] titles;
         if(this.mode != 0) {
            titles = new String[pageCount];
         } else {
            titles = null;
         }

         for(int i = 0; i < pageCount; ++i) {
            byte pageType = in.readByte();
            byte defaultCell = in.readByte();
            String title = in.readUTF();
            byte labelIndex = 0;

            // Each matching label removes one leading character and records its 1-based index, so
            // the last match wins and 0 means none; later labels are tested against the shortened
            // title.
            for(int j = 0; j < StringTable.labels.length; ++j) {
               if(title.startsWith(StringTable.labels[j])) {
                  title = title.substring(1);
                  labelIndex = (byte)(j + 1);
               }
            }

            GameCanvas.logDebug(new StringBuilder().append("title: ").append(title).toString());
            if(this.mode != 0) {
               titles[i] = title;
            }

            String body = in.readUTF();
            // The body is read before the layout string, matching the stream order.
            SocialMenu page = this.addPage(pageType, title, body, in.readUTF());
            page.state = labelIndex;
            page.defaultCell = defaultCell;
            // This value is what processBack reports for type-27 pages.
            page.listOffset = in.readInt();
            GameCanvas.logDebug(new StringBuilder().append(this.mode).append(", 页面类型: ").append(pageType).append(",  ").append(title).append(",  ").append(body).append(",  ").append(this.pages.size()).append(", bindParam=").append(page.listOffset).toString());
            page.leftCommand = in.readUTF();
            page.rightCommand = in.readUTF();
            // Type-10 pages carry a column count, then a name and width for each column.
            if(pageType == 10) {
               byte columnCount = in.readByte();
               String[] columns = new String[columnCount];
               byte[] columnWidths = new byte[columnCount];

               for(int c = 0; c < columnCount; ++c) {
                  columns[c] = in.readUTF();
                  GameCanvas.logDebug(new StringBuilder().append("columns[j]: ").append(columns[c]).toString());
                  columnWidths[c] = in.readByte();
               }

               page.setParts(columns, columnWidths);
            }

            byte buttonCount = in.readByte();

            for(byte b = 0; b < buttonCount; ++b) {
               String label = in.readUTF();
               String command = in.readUTF();
               // A button labelled "*" is not shown; its command is kept as pendingCommand, and a
               // later "*" replaces an earlier one.
               if(label.equals("*")) {
                  page.pendingCommand = command;
               } else {
                  this.addOption(page, label, command);
                  GameCanvas.logDebug(new StringBuilder().append("按钮: ").append(b).append(" : ").append(label).append(", ").append(command).toString());
               }
            }

            byte cellCount = in.readByte();

            for(byte cell = 0; cell < cellCount; ++cell) {
               String text = in.readUTF();
               String cellTitle = in.readUTF();
               // On the server-selection page, entries starting with the saved region get "[上次]"
               // added after each occurrence of the region.
               if(title.startsWith("选择服务器") && Settings.region != null && Settings.region.length() > 0 && text.startsWith(Settings.region)) {
                  text = TextUtil.replaceAll(text, Settings.region, Settings.region + "[上次]");
               }

               GameCanvas.logDebug(new StringBuilder().append("textStr: ").append(text).toString());
               GameCanvas.logDebug(new StringBuilder().append("cellTitle: ").append(cellTitle).toString());
               // packed cell attributes
               long flags = in.readLong();
               int iconType = (int)(flags & 7L);
               int iconIndex = (int)(flags >> 3 & 511L);
               int menuHave = (int)(flags >> 12 & 262143L);
               int iconValue = (int)(flags >> 30 & 2047L);
               boolean flagged = (flags >> 42 & 1L) == 1L;
               byte rank = (byte)((int)(flags >> 43 & 7L));
               String command = in.readUTF();
               GameCanvas.logDebug(new StringBuilder().append("第").append(cell).append("项: ").append(text).append(", ").append(command).append(",  ").append(cellTitle).append(", iconType=").append(iconType).append(", iconIndex=").append(iconIndex).append(", iconValue=").append(iconValue).append(", 按钮开关menuHave=").append(menuHave).toString());
               ItemInfo item;
               if(command.startsWith("DYREQ&")) {
                  // The number after "DYREQ&" is how many extra strings follow in the stream;
                  // "DYREQ&2" reads two more.
                  String[] args = new String[Integer.parseInt(command.substring(command.indexOf("DYREQ&") + "DYREQ&".length(), command.length()))];

                  for(int k = 0; k < args.length; ++k) {
                     args[k] = in.readUTF();
                  }

                  item = this.addDynamicButton(page, cellTitle, text, args, iconType, iconIndex, iconValue, menuHave);
               } else {
                  item = this.addButton(page, cellTitle, text, command, iconType, iconIndex, iconValue, menuHave);
               }

               item.flagged = flagged;
               item.rank = rank;
            }

            page.attach(this);
            // This is set again after attach, so the page keeps the stream's value whatever attach
            // does to it.
            page.defaultCell = defaultCell;
            GameCanvas.logDebug(page.title + "-defaultCellIdx=" + page.defaultCell);
         }

         // In tab mode every page gets the same titles array.
         if(this.mode != 0) {
            for(int i = 0; i < pageCount; ++i) {
               ((SocialMenu)this.pages.elementAt(i)).setLines(titles);
            }
         }
      } catch (Exception e) {
         GameCanvas.awaitingReply = false;
         if(GameCanvas.inGame) {
            canvas.closeMenu();
         }
      }

   }

   /**
    * Options are kind 5 with no cell title and zero icon values; quality is the position in
    * allItems.
    */
   public void addOption(SocialMenu page, String label, String command) {
      ItemInfo item = new ItemInfo(5, (String)null, label, command, 0, 0, 0, 0);
      item.quality = (byte)page.allItems.size();
      page.allItems.addElement(item);
   }

   /**
    * The result comes only from this set; the parent is always told it was a back press.
    */
   public boolean pressBack(boolean forward) {
      boolean result = this.processBack(forward);
      if(this.parent != null) {
         this.parent.pressBack(false);
      }

      return result;
   }

   /**
    * Both item lists of each page are emptied before the pages are dropped, and the shared index
    * and drag state are reset.
    */
   public void clear() {
      this.mode = 0;
      BasePanel.currentIndex = 0;
      ScrollPhysics.resetDrag();
      this.initialized = true;

      for(int i = 0; i < this.pages.size(); ++i) {
         SocialMenu page = (SocialMenu)this.pages.elementAt(i);
         page.allItems.removeAllElements();
         page.listItems.removeAllElements();
      }

      this.pages.removeAllElements();
      GameCanvas.logDebug("清空页面");
   }

   /**
    * Type-27 pages report listOffset before either branch. Forward on an interactive page, or back
    * on a non-interactive one, activates it; only the first returns true. With no page, the menu
    * closes when in game. Exceptions are swallowed and give false.
    */
   public boolean processBack(boolean forward) {
      try {
         SocialMenu page = this.getCurrentPage();
         if(page != null) {
            if(page.type == 27) {
               this.context.onStateChanged(page.listOffset);
            }

            if(forward && page.isInteractive()) {
               page.activate();
               return true;
            }

            if(!forward && !page.isInteractive()) {
               page.activate();
               return false;
            }
         } else if(GameCanvas.inGame) {
            this.context.closeMenu();
         }
      } catch (Exception e) {
         ;
      }

      return false;
   }
}
