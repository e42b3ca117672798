/*
 * Holds the client's chat state: a history list per chat tab, short-lived overlays (popup lines,
 * floating bubbles, centred notices, a scrolling banner) and the outgoing draft. readMessage
 * parses each incoming record and routes it by type. Type 20 goes to the centred queue and type 11
 * to bubbles. Other known types are formatted with colour and icon tags, wrapped into a popup and
 * inserted at the front of tab 0 and of the tab for that type. tick runs once per frame to advance
 * cooldowns and expire overlays, and the draw methods render what is left. handleKey,
 * handleMenuCommand and sendMessage turn the selected message and draft into requests through the
 * GameCanvas client and share BasePanel.channelIndex and BasePanel.selectedMessage with the chat
 * screen.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class ChatBox implements JobConstants {
  /**
   * Maps each tab index to the message type it lists; for example, type 1 belongs to tab 3. Tab 0
   * also receives every message, whatever its type.
   */
  public static final byte[] channelOrder = {0, 2, 3, 1, 6, 5};
  
  /**
   * One history per tab, newest message at index 0 and capped by channelLimits; the constructor
   * fills every slot.
   */
  public Vector[] messagesByChannel = new Vector[6];
  
  /**
   * Type 20 texts waiting for showNextPending, kept index-aligned with pendingTimes.
   */
  public Vector pendingTexts = new Vector();
  
  // The two sides of a trade (readResponse 21/23): id and name of each.
  public int priceA, priceB;
  
  public String labelA, labelB;
  
  /**
   * Remaining draw count for the pendingTexts entry at the same index, starting at 16.
   */
  public Vector pendingTimes = new Vector();
  
  /**
   * Live ChatBubble objects; readMessage keeps at most six and tick drops those whose ttl runs
   * out.
   */
  public Vector bubbles = new Vector();
  
  /**
   * Queue of wrapped line arrays; the head is rendered into buffer and shown by drawPopup.
   */
  public Vector popups = new Vector();
  
  /**
   * Banner texts that scrollNotice shows one at a time through scrollText.
   */
  Vector scrollQueue = new Vector();
  
  /**
   * Recipient field of the outgoing packet: the sender id as text for whispers (type 1), otherwise
   * empty.
   */
  public String inputText = "";
  
  String scrollText;
  
  int scrollX;
  
  /**
   * Outgoing channel, written first in packet 2601; setInputText turns 0 and 2 into 3.
   */
  public byte channelType = 3;
  
  /**
   * Message being composed, kept to 100 characters; each "/-1" marks a placeholder that
   * replacePlaceholders fills in at send time.
   */
  String draft = "";
  
  /**
   * Cleared by clearAll together with lastTarget, historyCount and historyIndex.
   */
  String lastChannel;
  
  String lastTarget;
  
  int historyCount;
  
  int historyIndex;
  
  /**
   * Created on the first scrollNotice call with a size of half the screen width by one line
   * height.
   */
  ColorKeyImage scrollPanel;
  
  /**
   * Frames left in the incoming-whisper warning; ChatMessage sets it, tick counts it down and
   * drawCooldown blinks while it is positive.
   */
  short warnTimer;
  
  /**
   * selRow and selCol address a grid of 21 cells, laid out in `columns` columns, that
   * moveSelection walks.
   */
  public int selRow;
  
  /**
   * Cap per tab, indexed like channelOrder; a full tab loses its oldest (last) entry before an
   * insert.
   */
  public static final byte[] channelLimits = new byte[] { 20, 15, 20, 20, 20, 15 };
  
  public int selCol;
  
  /**
   * Message the context menu acts on, refreshed by handleKey from the open tab at selectedMessage.
   */
  ChatMessage selected;
  
  /**
   * Frames since the last send, clamped at 60; sendMessage needs the full 60 unless the channel is
   * 7.
   */
  public short sendCooldown;
  
  /**
   * Cached popup image for the head of popups; null makes the next drawPopup rebuild it.
   */
  public Image buffer;
  
  /**
   * Reset to screenHeight whenever the popup changes and decremented by tick.
   */
  public int timer;
  
  /**
   * Frames until the head popup expires in tick.
   */
  public int popupTimer;
  
  /**
   * Column count of the selection grid; it must be non-zero because moveSelection divides by it.
   */
  public byte columns;
  
  GameCanvas client;
  
  /**
   * Colour code for codeTag by message type; unlisted types give 11, and for example type 5 gives
   * 2.
   */
  public static final byte toColorCode(int type) {
    byte b = 11;
    switch (type) {
      case 1:
        b = 12;
        break;
      case 2:
        b = 6;
        break;
      case 5:
        b = 2;
        break;
      case 6:
        b = 4;
        break;
      case 7:
        b = 5;
        break;
    } 
    return b;
  }
  
  /**
   * Draws the lines on a panel-wide black image that is lineHeight per line plus 10 pixels tall,
   * with an outline. It swaps every pure-black pixel for a translucent value so the scene shows
   * through the background. The theme is off while drawing and back on at the end, so text is
   * measured and drawn in the untinted style. popupTimer restarts at 5 units for a lone popup, or
   * 1 when more are queued so the backlog drains quickly.
   */
  private void buildBubbleImage(String[] lines) {
    GameCanvas.applyTheme(false);
    int width = BasePanel.panelWidth, height = lines.length * GameCanvas.lineHeight + 10;
    this.buffer = Image.create(width, height);
    Graphics graphics = this.buffer.getGraphics();
    graphics.setFont(headerFont);
    graphics.setColor(0);
    graphics.fillRect(0, 0, width, height);
    graphics.setColor(13420203);
    graphics.strokeRect(0, 0, width, height);
    for (int b1 = 0; b1 < lines.length; b1++) {
      GameCanvas.applyTheme(false);
      BasePanel.drawLabel(graphics, lines[b1], 10, GameCanvas.lineHeight * b1 + 5, graphics.getColor());
    } 
    // Reads the pixels back because the alpha swap needs the raw ARGB array.
    int[] pixels = new int[width * height];
    this.buffer.getPixels(pixels, 0, width, 0, 0, width, height);
    // black background pixels become translucent
    for (int b2 = 0; b2 < width * height; b2++) {
      if ((pixels[b2] & 0xFFFFFF) == 0)
        pixels[b2] = -1442840576; 
    } 
    // Rebuilt with alpha enabled so the swapped pixels stay translucent.
    this.buffer = Image.fromPixels(pixels, width, height, true);
    this.popupTimer = GameCanvas.framesToMs((this.popups.size() == 1) ? 5 : 1);
    GameCanvas.applyTheme(true);
  }
  
  /**
   * The first call after buffer is cleared only builds the image and draws nothing. Later calls
   * draw it at the anchor and return y raised by its height, so the caller can stack the next
   * overlay above.
   */
  public int drawPopup(int x, int y) {
    if (this.popups.size() > 0)
      if (this.buffer == null) {
        buildBubbleImage((String[])GameCanvas.instance.tradeView.popups.elementAt(0));
      } else {
        ImageUtil.drawImage(GameCanvas.screen, this.buffer, x, y, 36);
        if (this.buffer != null)
          y -= this.buffer.getHeight(); 
      }  
    return y;
  }
  
  public void tick() {
    // Clamped so the short counter stays at 60 and cannot wrap negative.
    if (++this.sendCooldown > 60)
      this.sendCooldown = 60; 
    if (this.warnTimer > 0)
      this.warnTimer = (short)(this.warnTimer - 1); 
    this.timer--;
    if (this.popups.size() > 0) {
      this.popupTimer--;
      // On expiry the head (or backlog) is dropped, and clearing buffer forces drawPopup to render
      // the new head.
      if (this.popupTimer <= 0) {
        if (this.popups.size() == 1) {
          this.popups.removeElementAt(0);
        } else {
          for (int b = 0; b < this.popups.size() - 1; b++)
            this.popups.removeElementAt(0); 
        } 
        this.popupTimer = GameCanvas.framesToMs((this.popups.size() == 1) ? 5 : 1);
        this.timer = GameCanvas.screenHeight;
        this.buffer = null;
      } 
    } 
    for (int b = 0; b < this.bubbles.size(); b++) {
      ChatBubble chatBubble = (ChatBubble)this.bubbles.elementAt(b);
      chatBubble.ttl--;
      if (chatBubble.ttl <= 0)
        this.bubbles.removeElementAt(b--); 
    } 
  }
  
  /**
   * Whisper (channel 1) with an empty target returns early and changes nothing. freshDraft clears
   * the draft; otherwise the draft is cut to 100 characters. refreshChat(4) then redraws the
   * input.
   */
  public void setInputText(byte channelType, String target, boolean freshDraft) {
    if (channelType == 0 || channelType == 2)
      channelType = 3; 
    if (channelType == 1 && target.equals(""))
      return; 
    this.channelType = channelType;
    this.inputText = target;
    if (freshDraft) {
      this.draft = "";
    } else if (this.draft.length() >= 100) {
      this.draft = this.draft.substring(0, 100);
    } 
    this.client.refreshChat((byte)4);
  }
  
  /**
   * Reads the fields in the order byte type, UTF sender name, int sender id, UTF text; this must
   * match what the server writes.
   */
  public void readMessage(DataInputStream in) throws IOException {
    byte type = in.readByte();
    String senderName = in.readUTF();
    int senderId = in.readInt();
    String text = in.readUTF();
    GameCanvas.logDebug("收到聊天信息:  " + type + ", " + senderName + ": " + senderId + "/" + GameCanvas.player.typeId + "," + text);
    // Only whispers from someone other than the player count as unread.
    if (type == 1 && senderId != GameCanvas.player.typeId)
      GameCanvas.instance.unreadWhispers++; 
    if (type == 20) {
      this.pendingTexts.addElement(text);
      this.pendingTimes.addElement(new Integer(16));
      if (GameCanvas.awaitingReply && GameCanvas.gameState != GameCanvas.STATE_WORLD)
        GameCanvas.awaitingReply = false; 
    } else if (type == 11) {
      // Dropping the oldest when more than five exist keeps the list at six bubbles after the add.
      if (this.bubbles.size() > 5)
        this.bubbles.removeElementAt(0); 
      ChatBubble chatBubble = new ChatBubble(this, text);
      this.bubbles.addElement(chatBubble);
    } else {
      // Types 10 and 12 are shown and filed exactly as type 2.
      if (type == 10 || type == 12)
        type = 2; 
      // Types with no prefix entry are discarded, neither shown nor stored.
      if (type < 0 || type >= GameStrings.channelPrefixes.length)
        return; 
      // Colour tag, bracketed channel prefix, then (except type 2) icon tag, sender name and
      // colour tag again, then a full-width colon and the text.
      String line = BasePanel.codeTag(toColorCode(type)) + "[" + GameStrings.channelPrefixes[type] + "]" + ((type == 2) ? "" : (BasePanel.codeTag(toIconCode(type)) + senderName + BasePanel.codeTag(toColorCode(type)))) + "：" + text;
      // Setting bits 10 reduce the popup height: a value of 1 allows 2 lines, and 3 or more
      // disables popups entirely.
      int lineBudget = 3 - Settings.getBits(10);
      if (lineBudget > 0) {
        GameCanvas.applyTheme(false);
        String[] wrapped = TextUtil.splitLines(line, BasePanel.panelWidth - 20);
        GameCanvas.applyTheme(true);
        String[] kept = null;
        // Longer text keeps only the first lineBudget wrapped lines and marks the last kept line with
        // "...".
        if (wrapped.length > lineBudget) {
          kept = new String[lineBudget];
          for (int index = 0; index < lineBudget; index++) {
            if (index == lineBudget - 1)
              wrapped[index] = wrapped[index].substring(0, wrapped[index].length()) + "..."; 
            kept[index] = wrapped[index];
            GameCanvas.logDebug("聊天:  " + kept[index] + ", " + text);
          } 
        } else {
          kept = wrapped;
        } 
        // A lone popup with at most 4 units left is replaced at once with a fresh 5-unit timer.
        // With a backlog, the timer is cut to 1 unit so it moves on quickly. Otherwise the new
        // popup waits behind the current one with 5 units.
        if (this.popups.size() == 1 && this.popupTimer <= GameCanvas.framesToMs(4)) {
          this.popups.removeAllElements();
          this.buffer = null;
          this.popupTimer = GameCanvas.framesToMs(5);
        } else if (this.popups.size() > 1) {
          for (int index = 1; index < this.popups.size(); index++)
            this.popups.removeElementAt(index); 
          this.popupTimer = GameCanvas.framesToMs(1);
        } else {
          this.popupTimer = GameCanvas.framesToMs(5);
        } 
        this.popups.addElement(kept);
        this.timer = GameCanvas.screenHeight;
      } 
      ChatMessage chatMessage = new ChatMessage(this, type, senderId, senderName, line);
      int tab = -1;
      // tab is the one whose channelOrder entry equals the type. Types without one, such as 4 or 7,
      // live only in tab 0.
      for (int index = 0; index < channelOrder.length; index++) {
        if (type == channelOrder[index]) {
          tab = index;
          break;
        } 
      } 
      // Every stored message enters tab 0 first, capped the same way as the type's own tab.
      if (this.messagesByChannel[0].size() >= channelLimits[0])
        this.messagesByChannel[0].removeElementAt(this.messagesByChannel[0].size() - 1); 
      this.messagesByChannel[0].insertElementAt(chatMessage, 0);
      // On the chat screen (state 23) with this tab open, selectedMessage moves down one so the
      // same message stays highlighted after the front insert, clamped to the last index.
      if (GameCanvas.gameState == 23 && BasePanel.channelIndex == 0 && ++BasePanel.selectedMessage >= this.messagesByChannel[BasePanel.channelIndex].size())
        BasePanel.selectedMessage = this.messagesByChannel[BasePanel.channelIndex].size() - 1; 
      if (tab != -1) {
        if (this.messagesByChannel[tab].size() >= channelLimits[tab])
          this.messagesByChannel[tab].removeElementAt(this.messagesByChannel[tab].size() - 1); 
        this.messagesByChannel[tab].insertElementAt(chatMessage, 0);
        if (GameCanvas.gameState == 23 && BasePanel.channelIndex == tab && ++BasePanel.selectedMessage >= this.messagesByChannel[BasePanel.channelIndex].size()) {
          BasePanel.selectedMessage = this.messagesByChannel[BasePanel.channelIndex].size() - 1;
          return;
        } 
      } 
    } 
  }
  
  /**
   * Icon tag by message type: types 1 and 3 give 3, type 2 gives 1, and unlisted types give 11.
   */
  public static final byte toIconCode(int type) {
    byte b = 3;
    switch (type) {
      case 1:
      case 3:
        b = 3;
        break;
      case 2:
        b = 1;
        break;
      case 5:
        b = 4;
        break;
      case 6:
        b = 2;
        break;
      case 7:
        b = 5;
        break;
      default:
        b = 11;
        break;
    } 
    return b;
  }
  
  /**
   * The first command needs no selection and sends L:114 with the open tab's type. Each other
   * recognised command sends its request with the selected sender's id appended. The final branch
   * opens the message's link menu when it has one.
   */
  public void handleMenuCommand(String command) {
    if (GameData.equalsSafe(command, "频道发言")) {
      this.client.sendCommand("L:114", "" + channelOrder[BasePanel.channelIndex]);
    } else {
      // Without a selected message or with a null command, nothing happens.
      if (this.selected == null || command == null)
        return; 
      if (GameData.equalsSafe(command, "私聊")) {
        this.client.sendCommand("L:27", "" + this.selected.senderId);
      } else if (GameData.equalsSafe(command, "邀请组队")) {
        this.client.sendCommand("S:12903&0&", "" + this.selected.senderId);
      } else if (GameData.equalsSafe(command, "查看此人")) {
        this.client.sendCommand("S:12215&12&", "" + this.selected.senderId);
      } else if (GameData.equalsSafe(command, "加为好友")) {
        this.client.sendCommand("S:12207&0&0", "" + this.selected.senderId);
      } else if (GameData.equalsSafe(command, "加黑名单")) {
        this.client.sendCommand("S:12207&1&0", "" + this.selected.senderId);
      } else if (GameData.equalsSafe(command, "查看资料") && this.selected.menuLabels != null) {
        GameCanvas.pendingTarget = 0;
        this.client.openMenu(this.selected.menuLabels, 0);
      } 
    } 
  }
  
  /**
   * Draws the oldest pending text centred on screen and counts it down. Because removal waits
   * until the count goes below zero, a start of 16 gives 17 draws.
   */
  public void showNextPending() {
    if (!this.pendingTexts.isEmpty()) {
      int b = GameCanvas.screenHeight >> 1;
      String str = (String)this.pendingTexts.elementAt(0);
      int i = ((Integer)this.pendingTimes.elementAt(0)).intValue();
      (GameCanvas.basePanel).drawCenteredText(GameCanvas.screenWidth >> 1, b, str, 17);
      i--;
      this.pendingTimes.setElementAt(new Integer(i), 0);
      if (i < 0) {
        this.pendingTexts.removeElementAt(0);
        this.pendingTimes.removeElementAt(0);
      } 
    } 
  }
  
  /**
   * Caps the draft at 100 characters and redraws the input through refreshChat(4).
   */
  public void trimInput() {
    if (this.draft.length() >= 100)
      this.draft = this.draft.substring(0, 100); 
    this.client.refreshChat((byte)4);
  }
  
  /**
   * Stacks bubbles upward from y with the newest nearest: bubble b sits (size - b) rows of
   * lineHeight+2 above y. With three bubbles, the last one is one row up. No bubbles are drawn in
   * state 21.
   */
  public void drawBubbles(int y) {
    for (int b = 0; b < this.bubbles.size(); b++) {
      ChatBubble chatBubble = (ChatBubble)this.bubbles.elementAt(b);
      if (GameCanvas.gameState != 21)
        (GameCanvas.basePanel).drawBubble(chatBubble, y - (GameCanvas.lineHeight + 2) * (this.bubbles.size() - b)); 
    } 
  }
  
  public void resetSelection() {
    this.selRow = 0;
    this.selCol = 0;
  }
  
  /**
   * Returns true while the whisper warning runs so the caller can reserve room for the marker.
   */
  public boolean drawCooldown(int y) {
    boolean bool = false;
    if (this.warnTimer > 0) {
      bool = true;
      // blinks while a whisper warning is active
      if (this.warnTimer / 4 % 2 == 0)
        BasePanel.drawMarker(GameCanvas.screenWidth - 5, y, 0, 53,
            24); 
      int b = (GameCanvas.lineHeight - 10) / 2;
    } 
    return bool;
  }
  
  /**
   * Builds a {...} token from the selected card's size, label and remaining count. It is added
   * only if the draft length plus 10 per stored placeholder plus the token length stays under 100.
   * The draft gets a "/-1" marker that is replaced at send time.
   */
  public void sendCardInfo() {
    String str = "{" + BasePanel.formatPair(GameCanvas.selectedCard.width, GameCanvas.selectedCard.height);
    str = str + GameCanvas.selectedCard.getLabel() + "^" + GameCanvas.selectedCard.remaining + "}";
    if (this.draft.length() + GameCanvas.placeholderValues.size() * 10 + str.length() < 100) {
      GameCanvas.placeholderValues.addElement(str);
      this.draft += "/-1";
    } 
    trimInput();
  }
  
  public void moveSelection(int key) {
    // Row count is the ceiling of 21/columns; with 5 columns that gives 5 rows, and the last row
    // holds only cell 20.
    int b = 21 / this.columns + ((21 % this.columns > 0) ? 1 : 0);
    switch (key) {
      case GameCanvas.KEY_RIGHT:
        this.selCol++;
        if (this.selCol > this.columns - 1)
          this.selCol = 0; 
        // Moving into the short last row past cell 20 wraps the column back to 0.
        if (this.selRow * this.columns + this.selCol >= 21)
          this.selCol = 0; 
        break;
      case GameCanvas.KEY_LEFT:
        this.selCol--;
        if (this.selCol < 0)
          this.selCol = (byte)(this.columns - 1); 
        if (this.selRow * this.columns + this.selCol >= 21)
          this.selCol = (byte)(21 - this.selRow * this.columns - 1); 
        break;
      case GameCanvas.KEY_UP:
        this.selRow--;
        if (this.selRow < 0)
          this.selRow = (byte)(b - 1); 
        // Landing past cell 20 while moving up skips one more row.
        if (this.selRow * this.columns + this.selCol >= 21)
          this.selRow--; 
        break;
      case GameCanvas.KEY_DOWN:
        this.selRow++;
        if (this.selRow > b - 1)
          this.selRow = 0; 
        if (this.selRow * this.columns + this.selCol >= 21)
          this.selCol = 0; 
        break;
      // Appends the chosen cell index as a formatPair(3, index) tag to the draft, kept within 97
      // characters, or to commandParts[1] when no draft is active.
      case GameCanvas.KEY_FIRE:
      case GameCanvas.KEY_LEFT_SOFT:
        if (GameCanvas.draftActive) {
          if (this.draft.length() <= 97)
            this.draft += BasePanel.formatPair(3, this.selRow * this.columns + this.selCol); 
          setInputText(this.channelType, this.inputText, false);
        } else {
          this.client.commandParts[1] = this.client.commandParts[1] + BasePanel.formatPair(3, this.selRow * this.columns + this.selCol);
          this.client.refreshChat((byte)9);
        } 
        this.selCol = 2;
        break;
      case GameCanvas.KEY_RIGHT_SOFT:
        GameCanvas.display.setScreen(GameDialogs.currentForm);
        break;
    } 
  }
  
  public void sendLinkedItem() {
    String str = "{" + "κ032".toString();
    str = str + SocialMenu.selectedEntry.name.substring(0, SocialMenu.selectedEntry.name.indexOf("&")) + "^" + SocialMenu.selectedEntry.value + "}";
    if (this.draft.length() + GameCanvas.placeholderValues.size() * 10 + str.length() < 100) {
      GameCanvas.placeholderValues.addElement(str);
      this.draft += "/-1";
    } 
    trimInput();
  }
  
  /**
   * Indices outside the tab array are ignored before any history list is touched.
   */
  public void handleKey(int key) {
    if (BasePanel.channelIndex < 0 || BasePanel.channelIndex >= this.messagesByChannel.length)
      return; 
    // Up and down only move the cursor; the next other key picks up the message under it.
    if (BasePanel.selectedMessage < this.messagesByChannel[BasePanel.channelIndex].size() && key != GameCanvas.KEY_UP && key != GameCanvas.KEY_DOWN)
      this.selected = (ChatMessage)this.messagesByChannel[BasePanel.channelIndex].elementAt(BasePanel.selectedMessage); 
    byte b;
    String target;
    int b1;
    switch (key) {
      // Left soft key order: finish pending input, then an open list, then channel speech with no
      // selection, else the message's context menu. In tab 0 that menu is found by the message
      // type's tab.
      case GameCanvas.KEY_LEFT_SOFT:
        if (GameCanvas.inputOpen) {
          GameCanvas.inputOpen = false;
          handleMenuCommand(this.client.pendingName);
        } else if (GameCanvas.listOpen) {
          GameCanvas.listOpen = false;
          handleMenuCommand(this.client.getSelectedOption());
        } else if (this.selected == null) {
          handleMenuCommand("频道发言");
        } else if (BasePanel.channelIndex == 0) {
          for (b = 0; b < channelOrder.length; b++) {
            if (this.selected.type == channelOrder[b]) {
              this.client.runChatMenu(GameStrings.chatContextMenus[b], BasePanel.selectedMessage);
              break;
            } 
          } 
        } else {
          this.client.runChatMenu(GameStrings.chatContextMenus[BasePanel.channelIndex], BasePanel.selectedMessage);
        } 
        break;
      // Starts a fresh reply on the tab's channel, or on the selected message's type in tab 0. A
      // whisper is addressed to the sender's id; with no selection it falls back to channel 3.
      case 2:
        b = channelOrder[BasePanel.channelIndex];
        target = null;
        if (this.selected != null) {
          if (BasePanel.channelIndex == 0)
            b = this.selected.type; 
          if (b == 1) {
            target = "" + this.selected.senderId;
          } else {
            target = "";
          } 
        } else {
          b = 3;
          target = "";
        } 
        this.client.tradeView.setInputText(b, target, true);
        break;
      case GameCanvas.KEY_FIRE:
        if (this.selected != null) {
          if (GameCanvas.detailRequested) {
            // The last menu entry is the exit item, so only earlier entries send a detail request;
            // code 14 is used for labels with the marker prefix and 0 otherwise.
            if (this.selected.menuValues != null && this.client.menuIndex < this.selected.menuValues.length - 1) {
              b1 = this.selected.menuLabels[this.client.menuIndex].startsWith("κ032") ? 14 : 0;
              GameCanvas.connection.handleRequest(GameCanvas.connection, "S:12215&" + b1 + "&2&" + this.selected.menuValues[this.client.menuIndex]);
            } 
            GameCanvas.detailRequested = false;
            break;
          } 
          if (GameCanvas.listOpen) {
            GameCanvas.listOpen = false;
            handleMenuCommand(this.client.getSelectedOption());
            break;
          } 
          String str = "";
          for (b1 = 0; b1 < this.selected.lines.length; b1++)
            str += this.selected.lines[b1]; 
          // The action offered depends on the message: its links if any, a whisper reply for type
          // 1, else channel speech.
          String str1 = "频道发言";
          if (this.selected.menuValues != null && this.selected.menuValues.length > 0) {
            str1 = "查看资料";
          } else if (this.selected.type == 1) {
            str1 = "私聊";
          } 
          this.client.openChannel(str1, str);
        } 
        break;
      case GameCanvas.KEY_UP:
        BasePanel.selectedMessage--;
        if (BasePanel.selectedMessage < 0)
          BasePanel.selectedMessage = 0; 
        break;
      case GameCanvas.KEY_DOWN:
        BasePanel.selectedMessage++;
        // With an empty tab the clamp leaves selectedMessage at 0 rather than -1.
        if (BasePanel.selectedMessage > this.messagesByChannel[BasePanel.channelIndex].size() - 1)
          BasePanel.selectedMessage = Math.max(0, this.messagesByChannel[BasePanel.channelIndex].size() - 1); 
        break;
      // This first closes detail mode or an open list; it logs out only when no list was open.
      case GameCanvas.KEY_RIGHT_SOFT:
        GameCanvas.detailRequested = false;
        if (GameCanvas.listOpen) {
          GameCanvas.listOpen = false;
          break;
        } 
        this.client.logout();
        break;
    } 
  }
  
  /**
   * Each call moves the banner 5 pixels left inside a clip over the middle half of the screen at y
   * 50, starting from three quarters of the width. The text is dropped once its estimated end
   * passes a fifth of the screen width, and the next queued text loads on the following call.
   */
  public void scrollNotice() {
    if (this.scrollText != null) {
      int b1 = GameCanvas.screenWidth / 4;
      int b2 = GameCanvas.screenWidth / 2;
      byte b3 = GameCanvas.lineHeight;
      if (this.scrollPanel == null)
        this.scrollPanel = new ColorKeyImage(b2, b3); 
      this.scrollPanel.draw(GameCanvas.screen, b1, 50);
      GameCanvas.screen.clipRect(b1, 50, b2 - 2, b3);
      BasePanel.drawTextBox(GameCanvas.screen, this.scrollText, this.scrollX, 50, 20, BasePanel.textColor);
      // Restoring the full clip keeps later drawing in the frame from being cut off.
      GameCanvas.screen.clipRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      this.scrollX -= 5;
      if (this.scrollX + this.scrollText.length() * GameCanvas.fullCharWidth / 3 < GameCanvas.screenWidth / 5)
        this.scrollText = null; 
    } else if (this.scrollQueue.size() > 0) {
      this.scrollText = (String)this.scrollQueue.elementAt(0);
      this.scrollX = GameCanvas.screenWidth * 3 / 4;
      this.scrollQueue.removeElementAt(0);
    } 
  }
  
  public void clearAll() {
    for (int b = 0; b < this.messagesByChannel.length; b++)
      this.messagesByChannel[b].removeAllElements(); 
    this.popups.removeAllElements();
    this.pendingTexts.removeAllElements();
    this.pendingTimes.removeAllElements();
    this.bubbles.removeAllElements();
    this.buffer = null;
    this.lastChannel = "";
    this.lastTarget = "";
    this.historyCount = 0;
    this.historyIndex = 0;
  }
  
  public ChatBox(GameCanvas client) {
    this.client = client;
    // Every tab gets an empty list up front, since readMessage and handleKey index them without
    // null checks.
    for (int b = 0; b < this.messagesByChannel.length; b++)
      this.messagesByChannel[b] = new Vector(); 
  }
  
  public void sendMessage() {
    // Channel 7 skips the cooldown. Any send resets it, and the packet carries the channel,
    // recipient and draft in that order.
    if (this.channelType == 7 || this.sendCooldown >= 60) {
      this.sendCooldown = 0;
      // Placeholders are filled into the draft itself before it is written, so the stored draft
      // afterwards holds the expanded text.
      this.draft = GameCanvas.replacePlaceholders(this.draft);
      ByteArrayOutputStream byteArrayOutputStream = GameCanvas.connection.beginPacket(2601);
      GameCanvas.connection.writeByte(byteArrayOutputStream, channelType);
      GameCanvas.connection.writeString(byteArrayOutputStream, inputText);
      GameCanvas.connection.writeString(byteArrayOutputStream, draft);
      GameCanvas.logDebug("发送聊天:" + channelType + " ,  " + inputText + ", " + draft);
      GameCanvas.connection.flushPacket(byteArrayOutputStream);
    } else {
      client.showNotice("你发送聊天信息的频率太快了,请稍候再发!", true);
    }
  }
}
