/*
 * A dialog page held by a PageSet that turns key presses into local actions or server requests.
 * onKey routes each key by the inherited type to one handler; the handlers move scrollOffset,
 * selectedIndex or cursorIndex, and most end by calling runCommand. runCommand reads a command
 * string by its first letter: F jumps to another page, L runs a client action on owner.context, S
 * goes to GameCanvas.connection, R replays the chosen row and B opens a URL. The static
 * selectedEntry and subListOpen are shared by every instance. attach must run before reset,
 * because reset writes owner.initialized.
 */
package unnamed;

import java.util.Vector;

/**
 * The inherited type decides how keys are handled in onKey and how activate shows the page;
 * allItems holds the page's options and listItems its rows.
 */
public class SocialMenu extends DialogData implements JobConstants, StringTable {
  /**
   * Static, so one chosen row is shared by all instances; reset clears it, and runCommand appends
   * its desc or options to outgoing 'S' and 'R' commands.
   */
  public static ItemInfo selectedEntry;
  /**
   * Holds the index last passed to openSubList; -1 makes handleSubListKey send the chosen option
   * straight to the connection instead of through runCommand.
   */
  int actionFlag;
  public PageSet owner;
  int listOffset;
  /**
   * Run by onKey for key code 2048; in a type 26 page it is also placed inside the request built
   * on fire.
   */
  String leftCommand;
  String rightCommand;
  /**
   * Upper bound for the wraps and clamps on scrollOffset in several handlers; reset sets it to 0.
   */
  public byte visibleRows;
  /**
   * Each ItemInfo's desc is the command string run when that option is chosen.
   */
  public Vector allItems = new Vector();
  /**
   * The filtered subset of allItems shown in the open sub-list; openSubList rebuilds it and reset
   * empties it.
   */
  public Vector visibleItems = new Vector();
  /**
   * The page's rows, indexed by scrollOffset or cursorIndex depending on type.
   */
  public Vector listItems = new Vector();
  /**
   * When longer than one char, the fire key in handleFallbackKey sends it joined by "&" to the
   * chosen row's desc.
   */
  public String pendingCommand = null;
  /**
   * Value 2 makes activate snapshot the player's attrs and scroll the view.
   */
  public byte state = 0;
  public SocialMenu(byte page, String title, String label1, String label2) {
    super(page, null, label1, label2, 0, 0, 0, 0);
    this.title = title;
    // the page's buttons are the options its dialog panel draws
    options = allItems;
  }
  // Runs a command string of the form "X:...", where X selects the kind of action.
  private void runCommand(ServerLink conn, String command) {
    try {
      // Commands shorter than two chars, or without ':' as their second char, are ignored without
      // any effect.
      if (command == null || command.length() < 2) {
        return;
      }
      char prefix = command.charAt(0);
      if (command.charAt(1) != ':') {
        return;
      }
      switch (prefix) {
        case 'F':
          int target;
          // "F:0" takes the target page from the desc of the row under scrollOffset; otherwise the
          // digits from index 3 on are used, so "F:05" jumps to page 5.
          if (command.equals("F:0")) {
            target = Integer.parseInt(((ItemInfo) listItems.elementAt(scrollOffset)).desc);
          } else {
            target = Integer.parseInt(command.substring("F:0".length(), command.length()));
          }
          GameCanvas.logDebug("本地跳: " + target);
          // Targets outside the owner's page list are ignored rather than stored in
          // BasePanel.choice.
          if (target >= 0 && target < owner.pages.size()) {
            BasePanel.choice = (byte) target;
          }
          break;
        case 'L':
          // The decimal code after "L:" picks a client action; a non-numeric code throws and falls
          // to the outer catch, which logs out.
          int param = Integer.parseInt(command.substring(2, command.length()));
          switch (param) {
            case 120:
              owner.context.selectTab((byte) 11);
              break;
            case 260:
              owner.context.openInput("", true);
              break;
            case 33:
              owner.context.setState((byte) 1);
              break;
            case 34:
              owner.context.setState((byte) 2);
              break;
            case 36:
              String sender = "";
              // On pages whose title starts with either of these words, the input opens prefilled
              // with the name taken from the current row; elsewhere it opens empty with the flag
              // false.
              if (title.trim().startsWith("好友") || title.trim().startsWith("黑名单")) {
                if (listItems.size() > scrollOffset) {
                  sender = extractName(((ItemInfo) listItems.elementAt(scrollOffset)).name);
                }
                owner.context.openInput(sender, true);
              } else {
                owner.context.openInput("", false);
              }
              break;
            case 52:
              owner.context.setState((byte) 20);
              break;
            case 4:
              GameCanvas.menuOpen = false;
              owner.context.logout();
              break;
            case 27:
              if (selectedEntry != null) owner.context.tradeView.setInputText((byte) 1, selectedEntry.desc, true);
              break;
            case 24:
              // Offline, this code logs out instead of switching the canvas state.
              if (GameCanvas.offline) owner.context.logout();
              else GameCanvas.setState(24);
              break;
            case 150:
              if (scrollOffset < listItems.size()) {
                selectedEntry = (ItemInfo) listItems.elementAt(scrollOffset);
                owner.context.openDialog(selectedEntry.name);
              }
              break;
            case 70:
              if (scrollOffset < listItems.size()) {
                selectedEntry = (ItemInfo) listItems.elementAt(scrollOffset);
                GameView.logEventWithCount(GameCanvas.instance, selectedEntry.desc, (short) 166, selectedEntry.value);
              }
              break;
            case 71:
              if (scrollOffset < listItems.size()) {
                selectedEntry = (ItemInfo) listItems.elementAt(scrollOffset);
                GameView.logEvent(GameCanvas.instance, selectedEntry.desc, (short) 166);
              }
              break;
            case 119:
              owner.context.setState((byte) 0);
              break;
            case 123:
              if (scrollOffset < listItems.size()) {
                ItemInfo option = (ItemInfo) listItems.elementAt(scrollOffset);
                owner.context.showOption(option.desc);
              }
              break;
            default:
              // Every unlisted code reaches enterState; on a server-selection page, code 1 also
              // calls returnToServer first.
              if (title.startsWith("选择服务器") && param == 1) owner.context.returnToServer();
              owner.context.enterState(param);
              break;
          }
          break;
        case 'S':
          // "S:0…" is forwarded unchanged; other S commands on types 3, 10, 19 and 16 are rebuilt
          // from the current selection.
          if (command.charAt(2) == '0') {
            GameCanvas.connection.handleRequest(conn, command);
          } else {
            switch (type) {
              case 3:
              case 10:
              case 19:
              case 16:
                String result;
                if (selectedIndex >= 0) {
                  // An index past the end of visibleItems reads allItems instead, so it still
                  // works when no sub-list was built.
                  ItemInfo selected = selectedIndex >= visibleItems.size() ? (ItemInfo) allItems.elementAt(selectedIndex) : (ItemInfo) visibleItems.elementAt(selectedIndex);
                  // With no row chosen yet, the row under scrollOffset is used, or row 0 if
                  // scrollOffset is past the end.
                  if (selectedEntry == null && listItems.size() >= 1) selectedEntry = (ItemInfo) listItems.elementAt(scrollOffset < listItems.size() ? (int) scrollOffset : 0);
                  result = selected.desc;
                  if (selectedEntry != null) {
                    // The row's desc is appended unless it is empty or "DYREQ&"; options[k] is
                    // then added for the chosen item's position k in allItems, so choosing
                    // allItems[2] appends options[2].
                    if (!selectedEntry.desc.equals("") && !selectedEntry.desc.equals("DYREQ&")) result += "&" + selectedEntry.desc;
                    if (selectedEntry.options != null && selectedIndex >= 0 && selectedIndex < visibleItems.size()) {
                      for (int k = 0; k < allItems.size(); k++)
                        if (allItems.elementAt(k).equals(visibleItems.elementAt(selectedIndex))) {
                          result += "&" + selectedEntry.options[k];
                          break;
                        }
                    }
                  }
                } else {
                  // A negative selectedIndex, set by onKey and handleFallbackKey before running
                  // soft commands, sends the command as given.
                  result = command;
                }
                if (type == 10) {
                  // Reads the number from two chars after ':' up to the first '&', so "S:12706&x"
                  // yields "2706" and gets "&" plus BasePanel.choice; a missing '&' throws and the
                  // empty catch leaves result unchanged.
                  int start = result.indexOf(":") + 2, end = result.indexOf("&");
                  try {
                    if (Integer.parseInt(result.substring(start, end)) == 2706) result += "&" + BasePanel.choice;
                  } catch (Exception ex) {
                  }
                }
                GameCanvas.connection.handleRequest(conn, result);
                break;
              default:
                GameCanvas.connection.handleRequest(conn, command);
                break;
            }
          }
          break;
        case 'R':
          // Replays the chosen row's command: "S:" rows go to the connection directly, others back
          // through runCommand, and "R:" rows are skipped so this never recurses into itself.
          if (selectedEntry != null && !selectedEntry.desc.startsWith("R:")) {
            if (selectedEntry.desc.startsWith("S:")) GameCanvas.connection.handleRequest(conn, selectedEntry.desc);
            else runCommand(conn, selectedEntry.desc);
          }
          break;
        case 'B':
          try {
            // Everything after "B:" is the URL; its own catch keeps a failed open from reaching
            // the outer catch and logging out.
            String url = command.substring(2, command.length());
            GameCanvas.platform.openUrl(url);
          } catch (Exception ex) {
          }
          break;
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      owner.context.logout();
    }
  }
  /**
   * Returns the text starting three chars after the first '|', or the whole line when there is
   * none; "ab|xyName" gives "Name".
   */
  private String stripPrefix(String line) {
    int index = line.indexOf('|');
    String result = line;
    if (index != -1) {
      index = index + 3;
      result = line.substring(index);
    }
    return result;
  }
  /**
   * Type 2 handler: up and down clamp scrollOffset, and fire runs the only option directly or
   * opens a sub-list of several.
   */
  private void handleListKey(ServerLink link, int key) {
    if (subListOpen) handleSubListKey(link, key);
    else
      switch (key) {
        case GameCanvas.KEY_UP:
          if (--scrollOffset < 0) scrollOffset = 0;
          break;
        case GameCanvas.KEY_DOWN:
          ++scrollOffset;
          if (scrollOffset > visibleRows - 1) scrollOffset = (byte) (visibleRows - 1);
          break;
        case GameCanvas.KEY_FIRE:
        case GameCanvas.KEY_LEFT_SOFT:
          if (allItems.size() == 1) runCommand(link, "" + ((ItemInfo) allItems.elementAt(selectedIndex)).desc);
          else if (allItems.size() > 1) openSubList(0);
          break;
        case GameCanvas.KEY_RIGHT_SOFT:
          runCommand(link, desc);
          break;
      }
  }
  /**
   * Types 1, 18 and 22: up and down wrap selectedIndex over allItems, left and right wrap
   * scrollOffset over visibleRows.
   */
  private void handleScrollKey(ServerLink link, int key) {
    switch (key) {
      case GameCanvas.KEY_UP:
        if (allItems.size() > 0) {
          --selectedIndex;
          // With 3 options, pressing up at index 0 wraps to index 2.
          if (selectedIndex < 0) selectedIndex = (byte) (allItems.size() - 1);
        }
        break;
      case GameCanvas.KEY_DOWN:
        ++selectedIndex;
        if (selectedIndex > allItems.size() - 1) selectedIndex = 0;
        break;
      case GameCanvas.KEY_LEFT:
        --scrollOffset;
        if (scrollOffset < 0) scrollOffset = (byte) (visibleRows - 1);
        break;
      case GameCanvas.KEY_RIGHT:
        ++scrollOffset;
        if (scrollOffset > visibleRows - 1) scrollOffset = 0;
        break;
      case GameCanvas.KEY_LEFT_SOFT:
        // With no options the page's own desc runs; the fall-through then finds allItems empty and
        // only clears selectedEntry.
        if (allItems.size() == 0) runCommand(link, desc);
        // falls through
      case GameCanvas.KEY_FIRE:
        if (allItems.size() > 0 && selectedIndex < allItems.size()) runCommand(link, ((ItemInfo) allItems.elementAt(selectedIndex)).desc);
        // Cleared after fire so a later 'S' or 'R' command does not pick up this row again.
        selectedEntry = null;
        break;
      case GameCanvas.KEY_RIGHT_SOFT:
        // A "POP" page runs nothing on back: it only drops the selected row.
        if (desc.equals("POP")) {
          selectedEntry = null;
          return;
        }
        runCommand(link, desc);
        break;
    }
  }
  private void handleDefaultKey(ServerLink conn, int key) {
    if (GameCanvas.tradeActive && (key == GameCanvas.KEY_LEFT_SOFT || key == GameCanvas.KEY_FIRE)) GameCanvas.instance.tradeView.resetSelection();
    else if (title.trim().startsWith(GameStrings.expLabels[0]) && GameCanvas.selecting) owner.context.handleKeyCode(key);
    else if (subListOpen) handleSubListKey(conn, key);
    else handleFallbackKey(conn, key);
  }
  /**
   * Type 20 handler; rows per screen are (viewHeight - 80) / (lineHeight + 2), so viewHeight 320
   * and lineHeight 14 give 15 rows, and scrolling happens only when there are more entries than
   * that.
   */
  private void handlePagedKey(ServerLink link, int key) {
    switch (key) {
      case GameCanvas.KEY_UP:
        --scrollOffset;
        if (scrollOffset < 0) scrollOffset = 0;
        break;
      case GameCanvas.KEY_DOWN:
        int lineHeight = GameCanvas.lineHeight;
        int rows = (GameCanvas.viewHeight - 80) / (lineHeight + 2);
        int total = listItems.size();
        if (total > rows) {
          ++scrollOffset;
          if (scrollOffset > total - rows) scrollOffset = (byte) (total - rows);
          // skip the extra lines taken by wrapped entries
          int extra = 0;
          for (int i = scrollOffset; i < scrollOffset + rows; ++i)
            extra += TextUtil.splitLines(((ItemInfo) listItems.elementAt(i)).name, GameCanvas.viewWidth - BasePanel.marginX).length - 1;
          // Each entry in the window that wraps to n lines pushes the offset n - 1 further, after
          // the clamp above.
          scrollOffset += extra;
        }
        break;
      case GameCanvas.KEY_LEFT_SOFT:
        if (allItems.size() == 1) runCommand(link, ((ItemInfo) allItems.elementAt(0)).desc);
        break;
      case GameCanvas.KEY_RIGHT_SOFT:
        runCommand(link, desc);
        break;
    }
  }
  /**
   * Types 19 and 26: total counts list rows plus the header lines in parts, against the row count
   * the page view can show.
   */
  private void handleCursorKey(ServerLink link, int key) {
    int total = listItems.size() + parts.length;
    byte visible = GameCanvas.pageView.visibleRowCount;
    switch (key) {
      case GameCanvas.KEY_UP:
        // Type 26 wraps cursorIndex over listItems; other types stop at 0.
        if (type == 26) {
          --cursorIndex;
          if (cursorIndex < 0) cursorIndex = (byte) (listItems.size() - 1);
        } else {
          --cursorIndex;
          if (cursorIndex < 0) cursorIndex = 0;
        }
        break;
      case GameCanvas.KEY_DOWN:
        // When rows overflow, the cursor acts as a scroll position capped at total - visible, so
        // 12 rows in 8 visible allow 0..4; otherwise it wraps to 0 past the last row.
        if (type != 26 && total > visible) {
          ++cursorIndex;
          if (cursorIndex > total - visible) {
            cursorIndex = (byte) (total - visible);
            if (cursorIndex < 0) cursorIndex = 0;
          }
        } else {
          ++cursorIndex;
          if (cursorIndex > listItems.size() - 1) cursorIndex = 0;
        }
        break;
      case GameCanvas.KEY_LEFT:
        --scrollOffset;
        if (scrollOffset < 0) scrollOffset = (byte) (visibleRows - 1);
        break;
      case GameCanvas.KEY_RIGHT:
        ++scrollOffset;
        if (scrollOffset > visibleRows - 1) scrollOffset = 0;
        break;
      case GameCanvas.KEY_FIRE:
        if (type == 26) {
          if (listItems.size() > cursorIndex) {
            selectedEntry = (ItemInfo) listItems.elementAt(cursorIndex);
            if (selectedEntry != null && !leftCommand.equals("")) {
              // Goes through runCommand's 'S' case; type 26 is not among the rebuilt types there,
              // so the string is sent unchanged.
              runCommand(link, "S:14100&2&" + leftCommand + "&" + selectedEntry.desc);
            }
          }
        } else {
          // Maps the scroll position to the bottom visible row minus the header lines: cursor 4,
          // visible 8 and 2 header lines give row 9; when everything fits, the cursor is the row
          // index.
          int index = cursorIndex + (visible - 1) - parts.length;
          if (total <= visible) index = cursorIndex;
          if (listItems.size() > 0 && index >= 0 && index < listItems.size()) {
            ItemInfo selected = (ItemInfo) listItems.elementAt(index);
            GameCanvas.connection.handleRequest(link, "S:12215&" + selected.desc);
          }
        }
        break;
      case GameCanvas.KEY_LEFT_SOFT:
        if (allItems.size() == 1) {
          String command = ((ItemInfo) allItems.elementAt(selectedIndex)).desc;
          // Chars 3 to 6 of the single option's command form a number; 2703 adds the first row's
          // desc before sending.
          int code = Integer.parseInt(command.substring(3, 7));
          if (code == 2703 && listItems.size() > 0) {
            command += "&" + ((ItemInfo) listItems.elementAt(0)).desc;
          }
          GameCanvas.connection.handleRequest(link, command);
        } else if (allItems.size() > 1) {
          // Type 26 filters the sub-list by the chosen row's cost bits; -1 shows every option and
          // makes the sub-list send raw requests.
          if (type == 26) openSubList(cursorIndex);
          else openSubList(-1);
        } else {
          runCommand(link, desc);
        }
        break;
      case GameCanvas.KEY_RIGHT_SOFT:
        runCommand(link, desc);
        break;
    }
  }
  /**
   * Used when no other handler claims the key: up and down move scrollOffset without bounds and
   * clear the message, left and right shift BasePanel.scrollPos.
   */
  private void handleFallbackKey(ServerLink link, int key) {
    switch (key) {
      case GameCanvas.KEY_UP:
        --scrollOffset;
        GameCanvas.clearMessage();
        break;
      case GameCanvas.KEY_DOWN:
        ++scrollOffset;
        GameCanvas.clearMessage();
        break;
      case GameCanvas.KEY_LEFT:
        --BasePanel.scrollPos;
        break;
      case GameCanvas.KEY_RIGHT:
        ++BasePanel.scrollPos;
        break;
      case GameCanvas.KEY_RIGHT_SOFT:
        if (GameCanvas.sending) GameCanvas.sending = false;
        selectedIndex = -1;
        runCommand(link, desc);
        break;
      case GameCanvas.KEY_FIRE:
        // The pending command is sent only when both it and the row's desc are non-empty;
        // otherwise fire acts like the left soft key.
        if (selectedEntry != null && pendingCommand != null && pendingCommand.length() > 1 && selectedEntry.desc.length() > 0) {
          GameCanvas.connection.handleRequest(link, pendingCommand + "&" + selectedEntry.desc);
          break;
        }
        // otherwise handled like the confirm key
      case GameCanvas.KEY_LEFT_SOFT:
        // On these two list titles the extracted name goes to textSlots[0], and a null name stops
        // here; on a server-selection page it becomes Settings.region.
        if (title.trim().equals("周围玩家") || title.trim().equals("好友")) {
          if (allItems.size() == 1 && selectedEntry != null) {
            String name = extractName(selectedEntry.name);
            if (name == null) return;
            owner.context.textSlots[0] = name;
          }
        } else if (title.startsWith("选择服务器") && selectedEntry != null) {
          Settings.region = extractName(selectedEntry.name);
        }
        // Bit 0 of the row's cost, or having no row, lets a single option run directly, unless the
        // row's desc is empty; with several options a filtered sub-list opens at scrollOffset.
        if (allItems.size() == 1 && (selectedEntry == null || (selectedEntry.cost & 1) > 0)) {
          String command = ((ItemInfo) allItems.elementAt(0)).desc;
          if (selectedEntry == null || selectedEntry.desc == null || !selectedEntry.desc.equals("")) runCommand(link, command);
        } else if (selectedEntry != null) {
          if (allItems.size() > 1) openSubList(scrollOffset);
          else if (allItems.size() == 1 && !selectedEntry.desc.equals("")) {
            String command = ((ItemInfo) allItems.elementAt(0)).desc;
            runCommand(link, command);
          }
        }
        break;
    }
  }
  /**
   * Up and down wrap over visibleItems; fire closes the list and then runs the choice, while the
   * right soft key only closes it.
   */
  private void handleSubListKey(ServerLink link, int key) {
    switch (key) {
      case GameCanvas.KEY_UP:
        if (--selectedIndex < 0) selectedIndex = (byte) (visibleItems.size() - 1);
        break;
      case GameCanvas.KEY_DOWN:
        if (++selectedIndex >= visibleItems.size()) selectedIndex = 0;
        break;
      case GameCanvas.KEY_FIRE:
      case GameCanvas.KEY_LEFT_SOFT:
        subListOpen = false;
        if (selectedIndex < visibleItems.size()) {
          String command = ((ItemInfo) visibleItems.elementAt(selectedIndex)).desc;
          // A sub-list opened with -1 sends the option's desc as a raw request, bypassing
          // runCommand's parsing.
          if (actionFlag == -1) {
            GameCanvas.connection.handleRequest(link, command);
            break;
          }
          runCommand(link, command);
        }
        break;
      case GameCanvas.KEY_RIGHT_SOFT:
        subListOpen = false;
        break;
    }
  }
  /**
   * Tries the text patterns in order and returns the first that matches: text before "/n", the two
   * private-message forms, a ']' followed by a full-width colon past index 4, then '&'-separated
   * columns.
   */
  public String extractName(String text) {
    int index = -1;
    String result = text;
    if (text.indexOf("/n") != -1) result = text.substring(0, text.indexOf("/n"));
    else if (text.indexOf("[私]") != -1 && text.indexOf("对你说：") != -1) result = text.substring(text.indexOf(']') + 1, text.indexOf("对你说："));
    else if (text.indexOf("[私]你对") != -1 && text.indexOf("说：") != -1) result = text.substring(text.indexOf("对") + 1, text.indexOf("说："));
    else if (text.indexOf(']') != -1 && text.indexOf('：') > 4) result = text.substring(text.indexOf(']') + 1, text.indexOf("："));
    else {
      if (text.indexOf('&') != -1 && parts != null) {
        // pick the '&'-separated field whose column header is a name keyword
        int target = 0;
        for (int i = 0; i < parts.length; i++) {
          for (int j = 0; j < GameStrings.nameKeywords.length; j++) if (parts[i].equals(GameStrings.nameKeywords[j])) target = i;
        }
        index = text.indexOf('&');
        int cur = 0;
        int start = 0;
        // start tracks the previous '&'; for "a&b|xyName&c" with target 1 the column "b|xyName" is
        // cut out and stripPrefix returns "Name".
        while (index != -1) {
          if (cur == target) {
            if (target == 0) return text.substring(start, index);
            start++;
            return stripPrefix(text.substring(start, index));
          }
          start = index;
          index = text.indexOf('&', index + 1);
          cur++;
        }
        // The last column is returned as is, without stripPrefix.
        if (cur == target) {
          start++;
          return text.substring(start);
        }
      }
      // Without usable columns, the name is the text between ']' and '(', the text before '(', or
      // the text between the '|'+3 offset and three chars before the end.
      if (text.indexOf(']') != -1 && text.indexOf('(') != -1) result = text.substring(text.indexOf(']') + 1, text.indexOf("("));
      else if (text.indexOf('(') != -1) result = text.substring(0, text.indexOf("("));
      else if (text.indexOf('|') != -1) result = text.substring(text.indexOf('|') + 3, text.length() - 3);
    }
    return result;
  }
  /**
   * Every caller reaches this only with more than one option. Options are kept when there is no
   * chosen row, when index is -1, or when bit i of the row's cost is set: cost 5 keeps options 0
   * and 2. itemWidth becomes the longest kept name plus two chars, times fullCharWidth, starting
   * from the first option.
   */
  public void openSubList(int index) {
    actionFlag = index;
    selectedIndex = 0;
    visibleItems.removeAllElements();
    GameCanvas.tradeActive = false;
    itemWidth = (short) ((((ItemInfo) allItems.elementAt(0)).name.length() + 2) * GameCanvas.fullCharWidth);
    for (int i = 0; i < allItems.size(); i++) {
      ItemInfo item = (ItemInfo) allItems.elementAt(i);
      if (selectedEntry == null || index == -1 || (selectedEntry.cost & 1 << i) > 0) {
        visibleItems.addElement(item);
        if ((item.name.length() + 2) * GameCanvas.fullCharWidth > itemWidth) itemWidth = (short) ((item.name.length() + 2) * GameCanvas.fullCharWidth);
      }
    }
    subListOpen = true;
  }
  /**
   * Key codes 2048 and 4096 run leftCommand or rightCommand with selectedIndex -1, so an 'S'
   * command is sent unchanged and the type handlers are skipped.
   */
  public void onKey(ServerLink conn, int key) {
    switch (key) {
      case 2048:
        if (leftCommand != null && !leftCommand.equals("")) {
          selectedIndex = -1;
          runCommand(conn, leftCommand);
        }
        return;
      case 4096:
        if (rightCommand != null && !rightCommand.equals("")) {
          selectedIndex = -1;
          runCommand(conn, rightCommand);
        }
        return;
    }
    if (GameCanvas.pendingSelect && GameCanvas.selecting) {
      // A positive result sends the selection and ends selection mode, zero ends it without
      // sending, and a negative result keeps waiting for more keys.
      int result = owner.context.handleSelection(key);
      if (result > 0) {
        GameCanvas.pendingSelect = false;
        GameCanvas.selecting = false;
        conn.handleRequest(conn, "S:1" + owner.context.pendingKind + "&" + owner.context.pendingTarget + "&" + result);
      } else if (result == 0) {
        GameCanvas.pendingSelect = false;
        GameCanvas.selecting = false;
      }
    } else
      switch (type) {
        case 1:
        case 18:
        case 22:
          handleScrollKey(conn, key);
          break;
        case 26:
        case 19:
          if (subListOpen) handleSubListKey(conn, key);
          else handleCursorKey(conn, key);
          break;
        case 2:
          handleListKey(conn, key);
          break;
        case 8:
          break;
        case 20:
          handlePagedKey(conn, key);
          break;
        default:
          handleDefaultKey(conn, key);
          break;
      }
  }
  /**
   * owner is set before reset, which writes owner.initialized. Menu types take cursorIndex from
   * GameRole.actionTarget, replace "(N)" in name with the player's name and wrap it to at most 370
   * pixels on wide screens; other types split the title and name into lines and parts.
   */
  public void attach(PageSet owner) {
    BasePanel.scrollPos = 0;
    this.owner = owner;
    int width = GameCanvas.viewWidth - BasePanel.marginX;
    reset(true);
    switch (type) {
      case 1:
      case 22:
      case 18:
        cursorIndex = (byte) GameRole.actionTarget;
        width -= BasePanel.marginY;
        name = TextUtil.replaceAll(name, "(N)", GameCanvas.player.name);
        GameCanvas.pendingSelect = false;
        GameCanvas.selecting = false;
        if (GameCanvas.viewWidth >= 400) width = 370;
        lines = TextUtil.splitLines(name, width);
        break;
      case 2:
        parts = TextUtil.splitLines(name, width);
        break;
      case 19:
      case 26:
        lines = TextUtil.splitLines(title, width);
        parts = TextUtil.splitLines(name, width);
        break;
      case 16:
        GameCanvas.refreshing = false;
        break;
    }
  }
  /**
   * Also clears the static selectedEntry shared by all pages; passing false keeps an open
   * sub-list.
   */
  public void reset(boolean resetSub) {
    selectedEntry = null;
    actionFlag = 0;
    selectedIndex = 0;
    visibleRows = 0;
    if (resetSub) subListOpen = false;
    visibleItems.removeAllElements();
    owner.initialized = true;
    cursorIndex = 0;
    scrollOffset = 0;
  }
  public void setLines(String[] lines) {
    this.lines = lines;
  }
  public void setParts(String[] parts, byte[] forms) {
    this.parts = parts;
  }
  /**
   * Returns true for types 2, 3, 10, 16, 19, 20 and 26, and false for every other type.
   */
  public boolean isInteractive() {
    switch (type) {
      default:
        return false;
      case 2:
      case 3:
      case 19:
      case 10:
      case 16:
      case 20:
      case 26:
        return true;
    }
  }
  /**
   * Each type is handed to a different page view call; type 1 shows the menu with the flag set
   * unless desc is "POP", and types 3, 10 and 16 hide the page.
   */
  public void activate() {
    switch (type) {
      case 1:
        GameCanvas.pageView.showMenu(this, !desc.equals("POP"), false);
        break;
      case 2:
        GameCanvas.pageView.showPage(this);
        break;
      case 3:
      case 10:
      case 16:
        GameCanvas.pageView.hidePage(this);
        break;
      case 18:
        GameCanvas.pageView.showMenu(this, false, false);
        break;
      case 19:
      case 26:
        GameCanvas.pageView.showTyped(this, type);
        break;
      case 20:
        GameCanvas.pageView.showBack(this);
        break;
      case 22:
        GameCanvas.pageView.showMenu(this, false, true);
        break;
    }
    if (state == 2) {
      // Snapshots the player's attrs into savedAttrs before scrolling the view to (viewWidth - 50,
      // 100).
      for (int i = 0; i < GameCanvas.instance.savedAttrs.length; i++) GameCanvas.instance.savedAttrs[i] = GameCanvas.player.attrs[i];
      GameCanvas.instance.scrollTo(GameCanvas.viewWidth - 50, 100, false);
    }
  }
  /**
   * Static, so an open sub-list on one page changes key routing for every instance until a handler
   * or reset(true) clears it.
   */
  public static boolean subListOpen;
  public static final int[] keyCodes = {20, 24, 17};
  public short itemWidth;
  /**
   * Header lines set by attach or setParts; extractName searches them for a name column and
   * handleCursorKey counts them into the total.
   */
  public String[] parts;
  /**
   * In type 26 the index of the chosen row; in other cursor types the scroll position.
   */
  public byte cursorIndex;
  public byte defaultCell;
}
