/*
 * Holds one floating bubble built from text: "id]number" yields a user id and a count, text
 * without ']' becomes the label, and ttl counts down in ChatBox.tick.
 */
package unnamed;

public class ChatBubble {
  final ChatBox owner;
  
  int userId;
  
  int count;
  
  int ttl;
  
  String label;
  
  ChatBubble(ChatBox owner, String text) {
    this.owner = owner;
    int i = text.indexOf(']');
    this.userId = (i >= 0) ? Integer.parseInt(text.substring(0, i)) : -1;
    if (this.userId != -1) {
      i++;
      this.count = (int)Double.parseDouble(text.substring(i));
    } else {
      this.label = text.substring(++i);
    } 
    this.ttl = GameCanvas.framesToMs(2);
  }
}
