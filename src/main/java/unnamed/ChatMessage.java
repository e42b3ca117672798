/*
 * Stores one tab entry with its type, sender id, sender name (whisper wording removed) and wrapped
 * display lines. Any links found during wrapping become parallel label and value arrays that end
 * with an exit entry of value "0". Building a whisper from another player starts the owner's
 * warning blink.
 */
package unnamed;

import java.util.Vector;

class ChatMessage {
  final ChatBox owner;
  
  byte type;
  
  int senderId;
  
  String text;
  
  String[] lines;
  
  String[] menuLabels;
  
  String[] menuValues;
  
  /**
   * With the outgoing-whisper marker, it keeps what follows the marker minus the final character.
   * With the incoming marker, it keeps what precedes it. Otherwise the name is returned unchanged.
   */
  private String stripPrefix(String name) {
    String str = null;
    int i = name.indexOf("你对");
    if (i != -1) {
      i += 2;
      str = name.substring(i, name.length() - 1);
    } else {
      i = name.indexOf("对你说");
      str = (i != -1) ? name.substring(0, i) : name;
    } 
    return str;
  }
  
  ChatMessage(ChatBox owner, byte type, int senderId, String sender, String line) {
    this.owner = owner;
    this.type = type;
    this.senderId = senderId;
    this.text = stripPrefix(sender);
    if (this.type == 1 && GameCanvas.player.typeId != this.senderId)
      owner.warnTimer = (short)GameCanvas.framesToMs(10); 
    Vector vector = new Vector();
    GameCanvas.applyTheme(false);
    int b = 0;
    this.lines = TextUtil.splitLinesWithTags(line, GameCanvas.basePanel.textWidth, GameCanvas.tileSize, vector);
    GameCanvas.applyTheme(true);
    if (vector.size() > 0) {
      // One extra slot holds the exit entry, which handleKey excludes by testing against length -
      // 1.
      this.menuLabels = new String[vector.size() + 1];
      this.menuValues = new String[vector.size() + 1];
      for (b = 0; b < vector.size(); b++) {
        String[] arrayOfString = (String[])vector.elementAt(b);
        this.menuLabels[b] = arrayOfString[0];
        this.menuValues[b] = arrayOfString[1];
      } 
      this.menuLabels[vector.size()] = BasePanel.codeTag(0) + "退出";
      this.menuValues[vector.size()] = "0";
    } 
  }
}
