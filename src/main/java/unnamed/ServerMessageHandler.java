/*
 * Decodes the server's messages for the game client and applies them to shared static client
 * state: the player, monsters, NPCs, item lists, settings and the current screen. onTick takes raw
 * packets from the incoming queue, splits each into commands, and passes every successful command
 * body to onMessage. onMessage switches on the numeric message id and either handles the message
 * inline or calls one reader method. Each command gets its own body stream, so each reader must
 * consume fields in exactly the order the server wrote them, or the rest of that body is misread.
 * Many handlers clear GameCanvas.awaitingReply and switch screens through view.changeState. A few
 * handlers also write replies with the inherited beginPacket, write helpers and flushPacket.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Extends ServerLink and uses its connection, incoming and outgoing queues, accountName and
 * packet-writing helpers. A single instance both dispatches incoming commands and sends the
 * replies that some handlers need.
 */
public final class ServerMessageHandler extends ServerLink {
    public static int primaryCount = 0;
    public static int secondaryCount = 0;
    /**
     * Set once, when the class is first initialised, and not per instance. Both counters above
     * start at zero for the same reason.
     */
    public static long startTime = System.currentTimeMillis();

    /**
     * Filled by readDialogTitle (message 2005) and consumed by handleLoginResult while
     * ServerLink.reconnecting is set. Starting as empty strings lets trim() work even if message
     * 2005 never arrived.
     */
    String pendingAccount = "";
    String pendingPassword = "";

    /**
     * Hands host, port and timeout straight to ServerLink. No other setup happens here.
     */
    public ServerMessageHandler(String host, int port, int timeout) {
        super(host, port, timeout);
    }

    /**
     * The record has a fixed 12-byte layout: kind byte, int id, status byte, short value and int
     * hit. Every field is read before the target is chosen, so the stream ends in the same place
     * whichever branch is taken or when no target is found.
     */
    private void updateObjectState(DataInputStream stream) throws IOException {
        byte kind = stream.readByte();
        int targetId = stream.readInt();
        byte statusType = stream.readByte();
        short statusValue = stream.readShort();
        int hitValue = stream.readInt();
        Unit target;
        // The local player wins whenever kind is 0 or the id equals the player's typeId, whatever
        // the kind. Kind 1 looks up an OtherPlayer in creatureTable, keyed by the id's decimal
        // string. Any other kind is a monster index. For example, kind 2 with id 5 and 8 monsters
        // selects Monster.monsters[5], while id 8 finds nothing and the record is dropped.
        if (kind == 0 || targetId == GameCanvas.player.typeId) {
            target = GameCanvas.player;
        } else if (kind == 1) {
            target = (OtherPlayer) GameCanvas.creatureTable.get("" + targetId);
        } else if (Monster.monsters != null && targetId < Monster.monsters.length) {
            target = Monster.monsters[targetId];
        } else {
            target = null;
        }

        if (target != null) {
            // Status type 6 suppresses the floating damage number, but a positive hit value is
            // still applied below.
            if (statusType != 6) {
                target.addDamagePop(statusType, (int) statusValue);
            }

            // A hit value of zero or less triggers no action on the target.
            if (hitValue > 0) {
                target.actAt(hitValue);
            }
        }
    }

    /**
     * Kind 2 means the rest of the body is a monster action; any other kind means other-player
     * data. When the monster is missing or has no lives, or the id is the local player's, the rest
     * of the body is left unread. This does no harm, because each command body has its own stream.
     */
    private void handleEntityData(DataInputStream stream) throws IOException {
        byte kind = stream.readByte();
        int entityId = stream.readInt();
        if (kind == 2) {
            if (Monster.monsters != null && entityId < Monster.monsters.length) {
                Monster monster = Monster.monsters[entityId];
                if (monster != null && monster.lives > 0) {
                    monster.readAction(stream);
                }
            }
        } else if (entityId != GameCanvas.player.typeId) {
            // The creature is looked up or created with zero coordinates and sync time; readFrom
            // then reads that player's data from the rest of the body.
            OtherPlayer other = GameCanvas.findOrCreateCreature(entityId, 0, 0, 0L);
            other.readFrom(stream);
        }

    }

    /**
     * The layout is a byte count n followed by n pairs of shorts, stored as rows of
     * view.safePoints. A count of 0 leaves an empty array, so no points remain from an earlier
     * message.
     */
    private void readSafePoints(DataInputStream stream) throws IOException {
        byte count = stream.readByte();
        view.safePoints = new short[count][2];

        for (int i = 0; i < count; ++i) {
            view.safePoints[i][0] = stream.readShort();
            view.safePoints[i][1] = stream.readShort();
            GameCanvas.logDebug("安全点: " + i + " , " + view.safePoints[i][0] + "-" + view.safePoints[i][1]);
        }

    }

    /**
     * Removal is skipped for the local player's own id, so the player never leaves creatureTable
     * through this message. The key is the decimal string form, matching every other creatureTable
     * lookup in this class.
     */
    private void removePlayer(DataInputStream stream) throws IOException {
        int playerId = stream.readInt();
        if (playerId != GameCanvas.player.typeId) {
            GameCanvas.logDebug("REMOVE PLAYER..." + playerId);
            GameCanvas.creatureTable.remove("" + playerId);
        }

    }

    /**
     * Fresh arrays replace the old ones. Only the six values come from the stream; the three
     * bonuses stay zero until something else fills them. After that the screen switches to state
     * 46.
     */
    private void readPlayerStats(DataInputStream stream) throws IOException {
        view.statValues = new int[6];
        view.statBonuses = new int[3];

        for (int i = 0; i < 6; ++i) {
            view.statValues[i] = stream.readInt();
        }

        view.changeState(46);
    }

    /**
     * The body holds a count of NPC entries (short id, then UTF name), followed by one flag byte
     * for each GameStrings.npcTypeNames entry plus one. The number of flag bytes is not sent, so
     * client and server must agree on that table's length. For example, with 10 type names the
     * reader expects 11 flag bytes.
     */
    private void readTerrainInfo(DataInputStream stream) throws IOException {
        GameCanvas.awaitingReply = false;
        byte count = stream.readByte();
        view.npcFlags = new byte[GameStrings.npcTypeNames.length + 1];
        view.npcNames = new String[count];
        view.npcIds = new short[count];

        int i;
        for (i = 0; i < count; ++i) {
            view.npcIds[i] = stream.readShort();
            view.npcNames[i] = stream.readUTF();
        }

        for (i = 0; i < view.npcFlags.length; ++i) {
            view.npcFlags[i] = stream.readByte();
        }

        // The screen switches only after both arrays are filled, so the new screen never sees
        // half-read data.
        view.changeState(320);
    }

    /**
     * The first byte picks the sub-command. Sub-command 0 carries the full scene (monster types,
     * monsters, NPCs and map safe points). Sub-command 1 reads nothing more and only makes sure a
     * map image is present. Any other value is ignored.
     */
    private void handleSceneLoad(DataInputStream stream) throws IOException {
        switch (stream.readByte()) {
            case 0:
                int i;
                short x;
                short y;
                ResourceLoader.statusText = "加载场景信息...";
                // gameMap.lastTileY, stored by readMapChange, is used here as a linear tile index.
                // The player is placed at the horizontal centre and bottom edge of that tile. For
                // example, with 40 columns, index 85 and pixelSize 16, the tile is column 5, row
                // 2, giving x = 5*16+8 = 88 and y = 2*16+16 = 48.
                if (GameCanvas.player != null) {
                    if (GameCanvas.gameMap.lastTileY > 0) {
                        x = (short) (GameCanvas.gameMap.lastTileY % GameCanvas.gameMap.mapColumns * GameView.pixelSize + (GameView.pixelSize >> 1));
                        y = (short) (GameCanvas.gameMap.lastTileY / GameCanvas.gameMap.mapColumns * GameView.pixelSize + GameView.pixelSize);
                        GameCanvas.player.teleport(x, y);
                        GameCanvas.player.updateCamera();
                    }

                    // If no route can be started, the current view is closed; otherwise the
                    // loading screen is finished.
                    if (!GameCanvas.player.startRouteToTarget()) {
                        view.closeView();
                    } else {
                        ResourceLoader.finishLoading();
                    }
                }

                // The flag is cleared before the data arrives, so the teleport above does not
                // leave the map marked for a rebuild.
                GameCanvas.gameMap.needsRebuild = false;
                byte typeCount = stream.readByte();
                // This runs before the per-type arrays are written. The loop below writes indexes
                // 0 to typeCount-1 into Monster.monsterIds and the related arrays, so each must be
                // at least that long.
                view.resizeNpcs(typeCount);

                for (i = 0; i < typeCount; ++i) {
                    Monster.monsterIds[i] = stream.readShort();
                    // Base attack is clamped to at least 1, so a byte of 0 or a negative byte is
                    // stored as 1.
                    Monster.baseAttack[i] = (byte) Math.max(1, stream.readByte());
                    Monster.names[i] = stream.readUTF();
                    Monster.spriteOffsets[i] = stream.readShort();
                    Monster.widths[i] = stream.readShort();
                    Monster.heights[i] = stream.readShort();
                    GameCanvas.logDebug(Monster.names[i] + ":  " + Monster.spriteOffsets[i] + ":" + Monster.heights[i]);
                }

                // Each monster record is a short type id, two tile bytes and then its own spawn
                // record. All of these are read in sequence per monster.
                byte monsterCount = stream.readByte();
                GameCanvas.logDebug("怪： " + typeCount + ", " + monsterCount);
                Monster.monsters = new Monster[monsterCount];

                // The index wraps through a byte cast. For counts up to 127 this behaves the same
                // as a plain increment.
                for (i = 0; i < monsterCount; i = (byte) (i + 1)) {
                    Monster.monsters[i] = new Monster();
                    short typeId = stream.readShort();
                    // The tile coordinates are multiplied by pixelSize, which gives the tile's
                    // top-left pixel. For example, tile byte 3 with pixelSize 16 gives 48.
                    x = (short) (stream.readByte() * GameView.pixelSize);
                    y = (short) (stream.readByte() * GameView.pixelSize);

                    // The first type whose id matches is used. If no type matches, the monster
                    // stays a bare new Monster() with no init call, though its spawn record is
                    // still read.
                    for (int type = 0; type < Monster.monsterIds.length; type = (byte) (type + 1)) {
                        if (typeId == Monster.monsterIds[type]) {
                            Monster.monsters[i].init((byte) i, (byte) type, x, y);
                            // tileX is overwritten with the type id right after init, whatever
                            // init stored there.
                            Monster.monsters[i].tileX = typeId;
                            break;
                        }
                    }

                    // Each monster's status record follows directly after its position.
                    // readMonsterSpawn finds the monster through the index packed into that
                    // record, not through the loop variable.
                    this.readMonsterSpawn(stream);
                }

                byte npcCount = stream.readByte();
                // Each Npc constructor reads its own fields from the stream and receives its index
                // as a byte.
                GameCanvas.npcs = new Npc[npcCount];
                GameCanvas.logDebug("。。。。。。。加载NPC数据。。。。。。。" + npcCount);

                for (i = 0; i < npcCount; i = (byte) (i + 1)) {
                    GameCanvas.npcs[i] = new Npc(stream, (byte) i);
                }

                // Map safe points have three columns: two shorts and a byte widened to short.
                byte pointCount = stream.readByte();
                GameCanvas.gameMap.safePoints = new short[pointCount][3];

                for (i = 0; i < pointCount; ++i) {
                    GameCanvas.gameMap.safePoints[i][0] = stream.readShort();
                    GameCanvas.gameMap.safePoints[i][1] = stream.readShort();
                    GameCanvas.gameMap.safePoints[i][2] = (short) stream.readByte();
                }

                // The points are read even when the helper is off and then discarded, so the
                // stream still reaches its end in step.
                if (!GameCanvas.isHelperEnabled()) {
                    GameCanvas.gameMap.safePoints = (short[][]) null;
                }

                // The scene is marked ready, and byte command 1 is sent only after every field of
                // the body has been read.
                ResourceLoader.ready = true;
                GameCanvas.connection.sendByteCommand((byte) 1);
                break;
            case 1:
                // This runs only when Settings.getBits(2) is 0. In local mode no image file is
                // loaded, so the image stays as it was. If there is still no image, a 4200 request
                // is sent, and the server's reply is decoded by readRemoteFile.
                if (Settings.getBits(2) == 0) {
                    if (!GameCanvas.isLocalMode()) {
                        int mapId = Platforms.PLATFORM.resolveMapId(GameCanvas.currentMapId);
                        GameCanvas.mapImage = ImageUtil.loadImage(GameView.imageDir + mapId);
                    }

                    if (GameCanvas.mapImage == null) {
                        // the image is not available locally, so ask the server for it
                        ByteArrayOutputStream request = GameCanvas.connection.beginPacket(4200);
                        GameCanvas.connection.writeByte(request, (byte) 0);
                        GameCanvas.connection.flushPacket(request);
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * The body holds count pairs of UTF strings, stored side by side in mailTitles and mailBodies
     * so that both arrays share indexes.
     */
    private void readQuestList(DataInputStream stream) throws IOException {
        byte count = stream.readByte();
        view.mailTitles = new String[count];
        view.mailBodies = new String[count];

        for (int i = 0; i < count; ++i) {
            view.mailTitles[i] = stream.readUTF();
            view.mailBodies[i] = stream.readUTF();
            GameCanvas.logDebug("漫游任务： " + i + ": " + view.mailTitles[i] + ", " + view.mailBodies[i]);
        }

    }

    /**
     * List 0 is replaced with count items. Unlike most readers here, an item that readIfPresent
     * reports as absent is still added as an empty Item, not null. readTradeState (sub-kind 0) and
     * messages 3464/3465 also call this method, and it always ends by switching to state 54.
     */
    private void readBagItems(DataInputStream stream) throws IOException {
        byte count = stream.readByte();
        view.itemLists[0].removeAllElements();

        for (int i = 0; i < count; ++i) {
            Item item = new Item();
            item.readIfPresent(stream);
            view.itemLists[0].addElement(item);
        }

        view.changeState(54);
    }

    /**
     * Nothing is read until NPCs are loaded. Only NPCs whose typeId matches and whose state is
     * exactly 1 take the new state byte; NPCs in any other state keep theirs.
     */
    private void updateNpcFlag(DataInputStream stream) throws IOException {
        if (GameCanvas.npcs != null) {
            short npcId = stream.readShort();

            for (int i = 0; i < GameCanvas.npcs.length; ++i) {
                if (npcId == GameCanvas.npcs[i].typeId && GameCanvas.npcs[i].state == 1) {
                    GameCanvas.npcs[i].state = stream.readByte();
                }
            }
        }

    }

    /**
     * Each (id, icon) pair is applied to every NPC with that typeId, so NPCs that share a type all
     * change icon together. Nothing is read while GameCanvas.npcs is null.
     */
    private void updateNpcStatus(DataInputStream stream) throws IOException {
        if (GameCanvas.npcs != null) {
            byte count = stream.readByte();

            for (int i = 0; i < count; ++i) {
                short npcId = stream.readShort();
                byte icon = stream.readByte();

                for (int j = 0; j < GameCanvas.npcs.length; ++j) {
                    if (npcId == GameCanvas.npcs[j].typeId) {
                        GameCanvas.npcs[j].iconIndex = icon;
                    }
                }
            }
        }

    }

    /**
     * The tile bytes are widened to short and scaled by pixelSize. In each axis,
     * MathUtil.randomRange(0, pixelSize - 1) is then added. For example, tile (3,4) with pixelSize
     * 16 gives a base of (48,64) before the offsets. Records about the local player are fully read
     * and then ignored.
     */
    private void syncOtherPlayer(DataInputStream stream) throws IOException {
        int playerId = stream.readInt();
        short tileX = (short) stream.readByte();
        short tileY = (short) stream.readByte();
        byte status = stream.readByte();
        long syncTime = stream.readLong();
        if (playerId != GameCanvas.player.typeId) {
            GameCanvas.logDebug("同步其他玩家对象: " + playerId + ", " + status + ", " + syncTime);
            short baseX = (short) (tileX * GameView.pixelSize);
            short baseY = (short) (tileY * GameView.pixelSize);
            short x = (short) (baseX + MathUtil.randomRange(0, GameView.pixelSize - 1));
            short y = (short) (baseY + MathUtil.randomRange(0, GameView.pixelSize - 1));
            OtherPlayer other = GameCanvas.findOrCreateCreature(playerId, x, y, syncTime);
            if (other != null) {
                // A living player whose status drops to zero or below is reset rather than having
                // lives overwritten. If that player is the current trade partner in state 35, the
                // trade view is closed and a message is shown. In every other case the status byte
                // becomes the lives value.
                if (other.lives > 0 && status <= 0) {
                    other.resetBase();
                    if (GameCanvas.gameState == 35 && view.tradeObjectId == other.typeId) {
                        view.closeView();
                        view.showMessage("对方交易取消.", (byte) 0);
                    }
                } else {
                    other.lives = status;
                }

                // The sync time and the move request apply in both branches, so even a player who
                // was just reset walks toward the new position.
                other.syncTime = syncTime;
                other.requestMove(x, y);
            }
        }

    }

    /**
     * The account name is stored on the shared connection before the hello flag is read. Message
     * 2005 also arrives here, after readDialogTitle has consumed its two strings.
     */
    private void readServerList(DataInputStream stream) throws IOException {
        GameCanvas.connection.accountName = stream.readUTF();
        boolean sendHello = stream.readBoolean();
        ResourceLoader.statusText = "获取服务器列表";
        if (sendHello) {
            this.sendClientHello();
        }

    }

    /**
     * The prompt note is cleared before the notice is shown. Kinds 0 and 2 both call showMessage
     * and differ only in the boolean; kind 1 opens a dialog with no title; other kinds are
     * ignored.
     */
    public void handleNotice(DataInputStream stream) throws IOException {
        GameCanvas.awaitingReply = false;
        view.promptNote = "";
        byte kind = stream.readByte();
        String text = stream.readUTF();
        switch (kind) {
            case 0:
                view.showMessage(text, true);
                break;
            case 1:
                view.showDialog((String) null, text);
                break;
            case 2:
                view.showMessage(text, false);
                break;
            default:
                break;
        }

    }

    /**
     * The second string becomes view.promptNote before the message is shown with type 0.
     */
    public void handleDialog(DataInputStream stream) throws IOException {
        GameCanvas.awaitingReply = false;
        String text = stream.readUTF();
        view.promptNote = stream.readUTF();
        view.showMessage(text, (byte) 0);
    }

    /**
     * Two lists are read, each an unsigned byte count (0 to 255) followed by that many slots.
     * Absent items are stored as null so that slot positions are kept, and itemCounts counts only
     * the items that are present. For example, 4 slots with 2 items give a list of size 4 and a
     * count of 2. The screen switches to 44 only if it is not already showing.
     */
    public void readStorageBags(DataInputStream stream) throws IOException {
        GameCanvas.awaitingReply = false;

        for (int list = 0; list < 2; ++list) {
            view.itemLists[list].removeAllElements();
            view.itemCounts[list] = 0;
            int count = stream.readUnsignedByte();

            for (int i = 0; i < count; ++i) {
                Item item = new Item();
                if (!item.readIfPresent(stream)) {
                    item = null;
                } else {
                    ++view.itemCounts[list];
                }

                view.itemLists[list].addElement(item);
            }
        }

        if (GameCanvas.gameState != 44) {
            view.changeState(44);
        }

    }

    public void moveItemToBag(DataInputStream stream) throws IOException {
        GameCanvas.awaitingReply = false;
        if (stream.readByte() == 1) {
            // The selected cell is turned into a flat index in row-major order. For example, row
            // 2, column 3 with 5 columns gives index 13.
            int index = BasePanel.selectedRow * BasePanel.columns + BasePanel.selectedCol;
            Item item = (Item) view.itemLists[0].elementAt(index);
            if (item != null) {
                // The item goes into the first null slot of list 1.
                for (int i = 0; i < view.itemLists[1].size(); ++i) {
                    if ((Item) view.itemLists[1].elementAt(i) == null) {
                        view.itemLists[1].removeElementAt(i);
                        view.itemLists[1].insertElementAt(item, i);
                        break;
                    }
                }

                // The source position in list 0 is replaced with null instead of being removed, so
                // later bag indexes do not shift. The two present-item counts move by one in
                // opposite directions.
                view.itemLists[0].removeElementAt(index);
                view.itemLists[0].insertElementAt((Item) null, index);
                --view.itemCounts[0];
                ++view.itemCounts[1];
            }
        }

    }

    /**
     * Sub-kind 0 reads a tab byte, a full bag and an auto-mode byte. Sub-kinds 1 to 5 all read the
     * same five sections in a fixed order, and each section starts with its own current item. Any
     * other sub-kind ignores the rest of the body.
     */
    public void readTradeState(DataInputStream stream) throws IOException {
        GameCanvas.awaitingReply = false;
        switch (stream.readByte()) {
            case 0:
                BasePanel.currentTab = stream.readByte();
                this.readBagItems(stream);
                BasePanel.autoMode = stream.readByte() != 0;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                BasePanel.autoMode = false;
                this.readTradeOffer(stream);
                this.readTradeOther(stream);
                this.readTradeItems(stream);
                this.readTradeTimes(stream);
                this.readTradeConfirm(stream);
                break;
            default:
                break;
        }

    }

    /**
     * The body holds the current item, two trade items, a status byte, an int of gold, title,
     * subtitle and a short count. The index resets to 0 and the confirmed flag clears. The first
     * bag entry with the same itemId is then replaced by the freshly read current item, so the bag
     * shows the updated copy.
     */
    public void readTradeOffer(DataInputStream stream) throws IOException {
        view.currentItem = new Item();
        view.currentItem.readIfPresent(stream);
        view.tradeItems = new Item[2];

        int i;
        for (i = 0; i < 2; ++i) {
            view.tradeItems[i] = new Item();
            view.tradeItems[i].readIfPresent(stream);
        }

        view.tradeIndex = 0;
        view.tradeStatus = stream.readByte();
        view.tradeGold = stream.readInt();
        view.tradeTitle = stream.readUTF();
        view.tradeSubtitle = stream.readUTF();
        view.tradeCount = stream.readShort();
        view.tradeConfirmed = false;

        for (i = 0; i < view.itemLists[0].size(); ++i) {
            Item item = Item.getItemFromVector(view.itemLists[0], i);
            if (item != null && item.itemId == view.currentItem.itemId) {
                Item.setItemInVector(view.itemLists[0], i, view.currentItem);
                break;
            }
        }

    }

    /**
     * Three optional slots are read. A slot whose item has itemId 0 is stored as null and has no
     * description on the wire. Any other slot is followed by a UTF description, so the wire length
     * depends on which slots are filled.
     */
    public void readTradeOther(DataInputStream stream) throws IOException {
        view.currentItem = new Item();
        view.currentItem.readIfPresent(stream);
        view.itemSlots = new Item[3];

        int i;
        for (i = 0; i < 3; ++i) {
            view.itemSlots[i] = new Item();
            view.itemSlots[i].readIfPresent(stream);
            if (view.itemSlots[i].itemId == 0) {
                view.itemSlots[i] = null;
            } else {
                view.itemSlots[i].description = stream.readUTF();
            }
        }

        // Three flag bytes and an int mask always follow the slots, whichever slots were empty.
        view.slotFlags = new byte[3];

        for (i = 0; i < 3; ++i) {
            view.slotFlags[i] = stream.readByte();
        }

        view.slotMask = stream.readInt();

        for (i = 0; i < view.itemLists[0].size(); ++i) {
            Item item = Item.getItemFromVector(view.itemLists[0], i);
            if (item != null && item.itemId == view.currentItem.itemId) {
                Item.setItemInVector(view.itemLists[0], i, item);
                break;
            }
        }

    }

    /**
     * The body holds the current item, a target item, an int stat and exactly three UTF labels.
     */
    public void readTradeItems(DataInputStream stream) throws IOException {
        view.currentItem = new Item();
        view.currentItem.readIfPresent(stream);
        view.targetItem = new Item();
        view.targetItem.readIfPresent(stream);
        view.tradeStat = stream.readInt();
        view.tradeLabels = new String[3];

        int i;
        for (i = 0; i < 3; ++i) {
            view.tradeLabels[i] = stream.readUTF();
        }

        for (i = 0; i < view.itemLists[0].size(); ++i) {
            Item item = Item.getItemFromVector(view.itemLists[0], i);
            if (item != null && item.itemId == view.currentItem.itemId) {
                Item.setItemInVector(view.itemLists[0], i, item);
                break;
            }
        }

    }

    /**
     * Two count-prefixed sections are read: extra items, then notes. Between them come an int
     * value and a tab byte. A count of 0 gives an empty array.
     */
    public void readTradeTimes(DataInputStream stream) throws IOException {
        view.currentItem = new Item();
        view.currentItem.readIfPresent(stream);
        byte extraCount = stream.readByte();
        view.tradeExtras = new Item[extraCount];

        int i;
        for (i = 0; i < extraCount; ++i) {
            view.tradeExtras[i] = new Item();
            view.tradeExtras[i].readIfPresent(stream);
        }

        view.tradeValue = stream.readInt();
        view.tabIndex = stream.readByte();
        byte noteCount = stream.readByte();
        view.tradeNotes = new String[noteCount];

        for (i = 0; i < noteCount; ++i) {
            view.tradeNotes[i] = stream.readUTF();
        }

        for (i = 0; i < view.itemLists[0].size(); ++i) {
            Item item = Item.getItemFromVector(view.itemLists[0], i);
            if (item != null && item.itemId == view.currentItem.itemId) {
                Item.setItemInVector(view.itemLists[0], i, item);
                break;
            }
        }

    }

    /**
     * The trade object is cleared before the money value is read. Every bag entry whose itemId
     * matches the current item is visited, not just the first.
     */
    public void readTradeConfirm(DataInputStream stream) throws IOException {
        view.currentItem = new Item();
        view.currentItem.readIfPresent(stream);
        view.tradeObject = null;
        view.tradeMoney = stream.readInt();

        for (int i = 0; i < view.itemLists[0].size(); ++i) {
            Item item = Item.getItemFromVector(view.itemLists[0], i);
            if (item != null && item.itemId == view.currentItem.itemId) {
                Item.setItemInVector(view.itemLists[0], i, item);
            }
        }

    }

    /**
     * List 0 is rebuilt from consumable records. An entry that readConsumable reports as absent
     * becomes null, so shop positions keep their place. The shop coordinates and type byte come
     * before the item count.
     */
    public void readShopItems(DataInputStream stream) throws IOException {
        GameCanvas.awaitingReply = false;
        view.itemLists[0].removeAllElements();
        view.shopX = stream.readShort();
        view.shopY = stream.readShort();
        view.shopType = stream.readByte();
        byte itemCount = stream.readByte();

        for (int i = 0; i < itemCount; ++i) {
            Item item = new Item();
            if (!item.readConsumable(stream)) {
                item = null;
            }

            view.itemLists[0].addElement(item);
        }

        // soulNames always has exactly 5 entries, each starting with a fixed placeholder label.
        // The other soul arrays are sized to soulCount.
        byte soulCount = stream.readByte();
        view.soulIds = new long[soulCount];
        view.soulNames = new String[5];

        int i;
        for (i = 0; i < 5; ++i) {
            view.soulNames[i] = "无";
        }

        view.soulFlags = new boolean[soulCount];
        view.soulLevels = new byte[soulCount];
        view.soulTitles = new String[soulCount];
        view.soulItems = new Item[soulCount][];

        for (i = 0; i < soulCount; i = (byte) (i + 1)) {
            view.soulIds[i] = stream.readLong();
            GameCanvas.logDebug("魂器ID:  " + view.soulIds[i]);
            // An id of 0 marks an empty entry, and nothing more is read for it. Its flag stays
            // false, its level 0, and its title and item array null.
            if (view.soulIds[i] != 0L) {
                view.soulNames[i] = stream.readUTF();
                view.soulFlags[i] = stream.readByte() == 1;
                view.soulLevels[i] = stream.readByte();
                view.soulTitles[i] = stream.readUTF();
                byte count = stream.readByte();
                view.soulItems[i] = new Item[count];

                for (int j = 0; j < count; ++j) {
                    view.soulItems[i][j] = new Item();
                    if (!view.soulItems[i][j].readConsumable(stream)) {
                        view.soulItems[i][j] = null;
                    }
                }
            }
        }

        // The screen switches to 80 only if it is not already showing, so a refresh keeps the
        // current screen state.
        if (GameCanvas.gameState != 80) {
            view.changeState(80);
        }

    }

    /**
     * This mirrors moveItemToBag in the other direction. The selected item in list 1 goes into the
     * first null slot of list 0, and the source slot is set to null through setItemInVector so
     * that positions stay fixed.
     */
    public void moveItemFromBag(DataInputStream stream) throws IOException {
        GameCanvas.awaitingReply = false;
        if (stream.readByte() == 1) {
            int index = BasePanel.selectedRow * BasePanel.columns + BasePanel.selectedCol;
            Item item = (Item) view.itemLists[1].elementAt(index);
            if (item != null) {
                for (int i = 0; i < view.itemLists[0].size(); ++i) {
                    if ((Item) view.itemLists[0].elementAt(i) == null) {
                        Item.setItemInVector(view.itemLists[0], i, item);
                        break;
                    }
                }

                Item.setItemInVector(view.itemLists[1], index, (Item) null);
                ++view.itemCounts[0];
                --view.itemCounts[1];
            }
        }

    }

    /**
     * The layout is the same as readStorageBags, but the screen is 300. The caller sets
     * view.pageMode beforehand: 0 for message 6001 and 1 for message 8243.
     */
    public void readWarehouse(DataInputStream stream) throws IOException {
        GameCanvas.awaitingReply = false;

        for (int list = 0; list < 2; ++list) {
            view.itemLists[list].removeAllElements();
            view.itemCounts[list] = 0;
            int count = stream.readUnsignedByte();
            GameCanvas.logDebug(list + " 仓库数量 :  " + count);

            for (int i = 0; i < count; ++i) {
                Item item = new Item();
                if (!item.readIfPresent(stream)) {
                    item = null;
                } else {
                    ++view.itemCounts[list];
                }

                view.itemLists[list].addElement(item);
            }
        }

        if (GameCanvas.gameState != 300) {
            view.changeState(300);
        }

    }

    /**
     * A bag slot of -1 means the body ends there. Otherwise an item id and a store slot follow.
     * The move happens only when the stored item in list 1 at that slot has the same id. Items
     * moved in either direction have state 1 promoted to 3.
     */
    public void swapItems(DataInputStream stream) throws IOException {
        GameCanvas.awaitingReply = false;
        short bagSlot = stream.readShort();
        if (bagSlot != -1) {
            int itemId = stream.readInt();
            short storeSlot = stream.readShort();
            Item stored = Item.getItemFromVector(view.itemLists[1], storeSlot);
            Item carried = Item.getItemFromVector(view.itemLists[0], bagSlot);
            if (stored != null && stored.itemId == itemId) {
                if (stored.state == 1) {
                    stored.state = 3;
                }

                Item.setItemInVector(view.itemLists[0], bagSlot, stored);
                Item.setItemInVector(view.itemLists[1], storeSlot, (Item) null);
                // If the bag slot was occupied, a further short gives the list-1 slot where the
                // displaced item goes, and the store count does not change. If the bag slot was
                // empty, no short follows and the store count drops by one.
                if (carried != null) {
                    if (carried.state == 1) {
                        carried.state = 3;
                    }

                    short targetSlot = stream.readShort();
                    Item.setItemInVector(view.itemLists[1], targetSlot, carried);
                } else {
                    --view.itemCounts[1];
                }
            }
        }

    }

    /**
     * The first bag item with the given id moves into the given list-1 slot. Its bag position
     * becomes null, and the store count rises.
     */
    public void moveToSlot(DataInputStream stream) throws IOException {
        GameCanvas.awaitingReply = false;
        int itemId = stream.readInt();
        short slot = stream.readShort();

        for (int i = 0; i < view.itemLists[0].size(); ++i) {
            Item item = Item.getItemFromVector(view.itemLists[0], i);
            if (item != null && item.itemId == itemId) {
                Item.setItemInVector(view.itemLists[0], i, (Item) null);
                Item.setItemInVector(view.itemLists[1], slot, item);
                ++view.itemCounts[1];
                break;
            }
        }

    }

    /**
     * Only the slot is cleared; itemCounts is left unchanged.
     */
    public void clearSlot(DataInputStream stream) throws IOException {
        GameCanvas.awaitingReply = false;
        short slot = stream.readShort();
        Item.setItemInVector(view.itemLists[1], slot, (Item) null);
    }

    /**
     * The change applies only while the storage screen (state 44, set by readStorageBags) is
     * showing. The slot byte is used both as the list-1 index and as a check against item.slot,
     * and the id must match as well. When the count reaches zero, the slot is cleared and the
     * store count drops. For example, count 1 becomes 0 and the slot turns null.
     */
    public void reduceItem(DataInputStream stream) throws IOException {
        GameCanvas.awaitingReply = false;
        int itemId = stream.readInt();
        byte slot = stream.readByte();
        if (GameCanvas.gameState == 44) {
            Item item = Item.getItemFromVector(view.itemLists[1], slot);
            if (item != null && item.itemId == itemId && item.slot == slot) {
                --item.count;
                if (item.count <= 0) {
                    Item.setItemInVector(view.itemLists[1], slot, (Item) null);
                    --view.itemCounts[1];
                }
            }
        }

    }

    /**
     * The side byte selects the list in reverse: side 0 refills list 1 and side 1 refills list 0,
     * through 1 - side. A count of 0 leaves the list untouched rather than clearing it. Side
     * values other than 0 and 1 read nothing more.
     */
    public void readBagSnapshot(DataInputStream stream) throws IOException {
        GameCanvas.awaitingReply = false;
        byte side = stream.readByte();
        if (side == 0 || side == 1) {
            int count = stream.readUnsignedByte();
            if (count > 0) {
                view.itemLists[1 - side].removeAllElements();
                view.itemCounts[1 - side] = 0;

                for (int i = 0; i < count; ++i) {
                    Item item = new Item();
                    if (!item.readIfPresent(stream)) {
                        item = null;
                    } else {
                        ++view.itemCounts[1 - side];
                    }

                    view.itemLists[1 - side].addElement(item);
                }
            }
        }

    }

    /**
     * Nine shorts are widened into statValues. Then three lists are read, each with exactly 18
     * compact records; records that readCompact rejects become null.
     */
    public void readLayout(DataInputStream stream) throws IOException {
        view.statValues = new int[9];

        int i;
        for (i = 0; i < 9; ++i) {
            view.statValues[i] = stream.readShort();
        }

        for (i = 0; i < 3; ++i) {
            view.itemLists[i].removeAllElements();

            for (int j = 0; j < 18; ++j) {
                Item item = new Item();
                if (!item.readCompact(stream)) {
                    item = null;
                }

                view.itemLists[i].addElement(item);
            }
        }

        // The tab is taken from GameCanvas.instance.tabIndex only when entering state 214, and
        // values of 3 or more fall back to 0. A refresh while state 214 is already showing keeps
        // the current tab.
        if (GameCanvas.gameState != 214) {
            view.changeState(214);
            BasePanel.currentTab = GameCanvas.instance.tabIndex;
            if (BasePanel.currentTab >= 3) {
                BasePanel.currentTab = 0;
            }
        }

    }

    /**
     * viewMode is set to 0 first. The gold int, a flag byte and a short count of full items (read
     * with readFromStream) fill list 0. A second count of -1 leaves list 1 as it was.
     */
    public void readPlayerInfo(DataInputStream stream) throws IOException {
        view.viewMode = 0;
        view.bagGoldValue = stream.readInt();
        view.bagFlag = stream.readByte();
        short count = stream.readShort();
        view.itemLists[0].removeAllElements();

        int i;
        Item item;
        for (i = 0; i < count; ++i) {
            item = new Item();
            item.readFromStream(stream);
            view.itemLists[0].addElement(item);
        }

        byte secondCount = stream.readByte();
        if (secondCount != -1) {
            view.itemLists[1].removeAllElements();

            for (i = 0; i < secondCount; ++i) {
                item = new Item();
                item.readIfPresent(stream);
                view.itemLists[1].addElement(item);
            }
        }

        if (GameCanvas.gameState != 39) {
            view.changeState(39);
        }

    }

    /**
     * A leading int of -1 means the whole first section is absent: no flag byte and no count
     * follow. Otherwise the byte after the int is read and discarded, and list 0 is rebuilt. The
     * second section follows the same -1 rule as readPlayerInfo.
     */
    public void readInventory(DataInputStream stream) throws IOException {
        GameCanvas.awaitingReply = false;
        if (stream.readInt() != -1) {
            stream.readByte();
            short count = stream.readShort();
            view.itemLists[0].removeAllElements();

            for (int i = 0; i < count; ++i) {
                Item item = new Item();
                item.readFromStream(stream);
                view.itemLists[0].addElement(item);
            }
        }

        byte secondCount = stream.readByte();
        if (secondCount != -1) {
            view.itemLists[1].removeAllElements();

            for (int i = 0; i < secondCount; ++i) {
                Item item = new Item();
                item.readIfPresent(stream);
                view.itemLists[1].addElement(item);
            }
        }

    }

    /**
     * List 1 is searched for the first item whose slot field matches. A positive count is narrowed
     * to a byte, so 300 would be stored as 44. A count of zero or less removes the element, which
     * shifts later entries down.
     */
    public void updateItemCount(DataInputStream stream) throws IOException {
        short slot = stream.readShort();
        short count = stream.readShort();
        int i = 0;

        while (i < view.itemLists[1].size()) {
            Item item = (Item) view.itemLists[1].elementAt(i);
            if (item.slot != slot) {
                ++i;
                continue;
            }

            if (count > 0) {
                item.count = (byte) count;
            } else {
                view.itemLists[1].removeElementAt(i);
            }
            break;
        }

    }

    public void readTradeObject(DataInputStream stream) throws IOException {
        view.tradeObjectId = stream.readInt();
        // a new trade: nothing offered or locked on either side (own 0-1, the partner's 2-3)
        view.tradeState = 0;
        view.tradeSlots = new int[4];
        view.tradeItems = new Item[4];
        byte count = stream.readByte();
        view.itemLists[0].removeAllElements();

        for (int i = 0; i < count; ++i) {
            Item item = new Item();
            item.readIfPresent(stream);
            view.itemLists[0].addElement(item);
        }

        view.changeState(35);
        GameCanvas.logDebug("交易对象ID:   " + view.tradeObjectId);
    }

    /**
     * tradeState encodes both sides in two decimal digits. A ones digit of 1 means own data
     * follows (two ints and two items); a tens digit of 1 means partner data follows. For example,
     * 11 carries both, 10 only the partner and 1 only own. Items that readIfPresent rejects leave
     * the previous entry in place.
     */
    public void readTradeLock(DataInputStream stream) throws IOException {
        GameCanvas.awaitingReply = false;
        view.tradeState = stream.readByte();
        GameCanvas.logDebug("view.tradeState:   " + view.tradeState);
        int i;
        Item item;
        if (view.tradeState % 10 == 1) {
            view.tradeSlots[0] = stream.readInt();
            view.tradeSlots[1] = stream.readInt();

            for (i = 0; i < 2; ++i) {
                item = new Item();
                if (item.readIfPresent(stream)) {
                    view.tradeItems[i] = item;
                }
            }
        }

        if (view.tradeState / 10 == 1) {
            view.tradeSlots[2] = stream.readInt();
            view.tradeSlots[3] = stream.readInt();

            for (i = 2; i < 4; ++i) {
                item = new Item();
                if (item.readIfPresent(stream)) {
                    view.tradeItems[i] = item;
                }
            }
        } else {
            // Without partner data the partner's two slots and items are cleared. Own entries are
            // never cleared here; they simply keep their earlier values.
            view.tradeSlots[2] = 0;
            view.tradeSlots[3] = 0;

            for (i = 2; i < 4; ++i) {
                view.tradeItems[i] = null;
            }
        }

    }

    /**
     * One byte packs the collectible index in its low 7 bits and its state in bit 7. readByte
     * sign-extends, but the mask and the single-bit shift still give the right values. For
     * example, byte 0x85 reads as -123, giving index 5 and state 1. The state-0 test is passed to
     * findOrCreateCollectible.
     */
    public void readGatherItem(DataInputStream stream) throws IOException {
        GameCanvas.awaitingReply = false;
        short packed = (short) stream.readByte();
        byte index = (byte) (packed & 127);
        byte state = (byte) (packed >> 7 & 1);
        ResourceItem resource = GameCanvas.findOrCreateCollectible(index, state == 0);
        if (resource != null) {
            resource.state = state;
        }

        GameCanvas.logDebug("采集物:  " + index + ", " + state);
    }

    /**
     * The short packs the monster index in bits 0 to 6. Bit 15 clear sets the first flag and bit
     * 14 clear sets the second; bits 7 to 13 are not used. For example, 0x4003 gives index 3,
     * first flag true and second flag false.
     */
    public void readMonsterSpawn(DataInputStream stream) throws IOException {
        short packed = stream.readShort();
        byte index = (byte) (packed & 127);
        boolean firstFlag;
        if ((packed >> 15 & 1) == 0) {
            firstFlag = true;
        } else {
            firstFlag = false;
        }

        boolean secondFlag;
        if ((packed >> 14 & 1) == 0) {
            secondFlag = true;
        } else {
            secondFlag = false;
        }

        // Status, extra and label are always read, even when GameCanvas.getItemSlot returns null,
        // so a scene body that holds many of these records stays aligned.
        byte status = stream.readByte();
        byte extra = stream.readByte();
        String label = stream.readUTF();
        Monster monster = GameCanvas.getItemSlot((int) index);
        if (monster != null) {
            monster.setStatus(status, firstFlag, secondFlag, extra);
            monster.label = label;
        }

        GameCanvas.logDebug("怪: " + index + ",," + firstFlag + "," + secondFlag + "," + status + "," + extra + "," + label);
    }

    /**
     * Synchronized, so commands are dispatched one at a time on this handler. Message ids with no
     * case are counted and recorded, and their bodies are ignored.
     */
    public synchronized void onMessage(int messageId, DataInputStream stream) throws IOException {
        // 9104 is left out of the log line; it is the message that toggles debugEnabled.
        if (messageId != 9104) {
            GameCanvas.logDebug("客户端收到信息:   " + messageId);
        }

        GameCanvas.lastMessageId = messageId;
        ++GameCanvas.messageCount;
        switch (messageId) {
            // Redirect to another server. Both strings are read before the old link is torn down.
            // Closing streams, stopping and clearing both queues are all done inside a catch-all,
            // so any failure there still leads on to parseHost. After a 100 ms sleep, a 2206
            // packet built from a fixed prefix and the token is sent.
            case 1000: {
                String host = stream.readUTF();
                String token = stream.readUTF();

                try {
                    if (this.connection != null) {
                        this.closeStreams();
                    }

                    this.connection = null;
                    this.stop();
                    if (this.incomingQueue != null) {
                        this.incomingQueue.removeAllElements();
                    }

                    if (this.outgoingQueue != null) {
                        this.outgoingQueue.removeAllElements();
                    }
                } catch (Exception ignored) {
                    // the old link may already be closed
                }

                this.parseHost(host);
                GameCanvas.connection.sleep(100L);
                ByteArrayOutputStream reply = this.beginPacket(2206);
                this.writeString(reply, "S:12100&" + token);
                this.flushPacket(reply);
                break;
            }
            case 2000:
                this.handleLoginResult(stream);
                break;
            // Reads the pending account strings, then continues into the 2001 handler below.
            case 2005:
                this.readDialogTitle(stream);
                // falls through
            case 2001:
                this.readServerList(stream);
                break;
            case 2002:
                view.changeState(GameCanvas.STATE_SERVERS);
                break;
            case 2004:
            // Three success messages share one path: show the text, end the loading screen and
            // stop waiting for a reply.
            case 2101:
            case 2102:
                GameCanvas.logDebug("---- 成功-----" + messageId);
                view.showMessage(stream.readUTF(), (byte) 0);
                ResourceLoader.finishLoading();
                GameCanvas.awaitingReply = false;
                break;
            case 2007:
                // The value goes into Flags.label; the log line deliberately prints a masked
                // placeholder instead.
                Flags.label = stream.readUTF();
                GameCanvas.logDebug("SID=***");
                break;
            case 2100:
                this.readRoleList(stream);
                break;
            case 2104:
                this.readPlayerData(stream);
                break;
            case 2107:
                this.readStats(stream);
                break;
            case 2112:
                // Messages 2112 and 2153 read the same grid-state layout and differ only in the
                // boolean passed to readGridState.
                GameCanvas.player.readGridState(stream, true);
                break;
            case 2130:
            case 2135:
                GameCanvas.awaitingReply = false;
                // Both ids set view.mode from a short and drop the current role target.
                view.mode = stream.readShort();
                GameRole.clearTarget();
                break;
            case 2134:
                this.readTerrainInfo(stream);
                break;
            case 2139:
                this.readSafePoints(stream);
                break;
            case 2153:
                GameCanvas.player.readGridState(stream, false);
                break;
            case 2161:
                // The parent page set is replaced with a fresh PageSet that loads itself from the
                // body.
                view.questView.parent = new PageSet();
                view.questView.parent.load(view, stream);
                GameCanvas.awaitingReply = false;
                break;
            case 2162:
                BasePanel.serverName = stream.readUTF();
                BasePanel.serverStatus = stream.readShort();
                BasePanel.serverLoad = stream.readShort();
                BasePanel.serverPing = stream.readShort();
                break;
            case 2163:
                // Feature messages follow one pattern: the body is read only when the platform
                // reports the feature. Otherwise it is ignored, which is fine because each command
                // has its own stream.
                if (Platforms.PLATFORM.hasGameScreen()) {
                    GameScreen.getInstance().load(stream);
                }
                break;
            case 2200:
            case 3005:
                this.readMapChange(stream);
                break;
            case 2201:
                this.handleSceneLoad(stream);
                break;
            case 2206:
                // The quest view is created lazily the first time 2206 arrives. lastState records
                // the screen being left before the switch to state 21.
                if (view.questView == null) {
                    view.questView = new PageSet();
                }

                GameCanvas.lastState = GameCanvas.gameState;
                view.questView.load(view, stream);
                view.changeState(21);
                GameCanvas.logDebug("CHANGESTATE=21");
                ResourceLoader.finishLoading();
                break;
            case 2209:
                view.villageView.load(stream);
                break;
            case 2210:
                this.readStorageBags(stream);
                break;
            case 2213:
                view.villageView.load(stream);
                break;
            case 2215:
                this.readViewMessage(stream);
                break;
            case 2222: {
                // The server-requested state is ignored when it equals the current state, but
                // waiting and loading are ended in every case. Negative values are special: -3 and
                // -2 start the loading screen (with true only for -2) and -1 does nothing.
                int state = stream.readInt();
                GameCanvas.awaitingReply = false;
                ResourceLoader.finishLoading();
                if (state != GameCanvas.gameState) {
                    switch (state) {
                        case -3:
                        case -2:
                            ResourceLoader.startLoading(state == -2);
                            break;
                        case -1:
                            break;
                        case 4:
                            view.closeView();
                            break;
                        case 36:
                            view.showPrompt("", false);
                            break;
                        default:
                            view.changeState(state);
                            break;
                    }

                    GameCanvas.logDebug("2222..changeState=" + state);
                }
                break;
            }
            case 2223: {
                byte target = stream.readByte();
                GameCanvas.instance.showView(target);
                break;
            }
            case 2300:
                GameCanvas.player.readAction(stream);
                break;
            case 2301:
                this.readMonsterSpawn(stream);
                break;
            case 2302:
                this.syncOtherPlayer(stream);
                break;
            case 2303: {
                // Labels are read only for the current map. For any other map id the rest of the
                // body is left unread.
                int mapId = stream.readInt();
                if (mapId == GameCanvas.currentMapId) {
                    GameCanvas.gameMap.readLabels(stream);
                }

                GameCanvas.logDebug("切换点： " + mapId + ", " + GameCanvas.currentMapId + ", " + GameCanvas.gameMap.labelCount);
                break;
            }
            case 2304:
                this.updateNpcStatus(stream);
                break;
            case 2306:
                this.readBagInfo(stream);
                break;
            case 2307:
                this.readPlayerField(stream);
                break;
            case 2308:
                this.readGatherItem(stream);
                break;
            case 2309:
                this.readCharacterUpdate(stream);
                break;
            case 2310:
                Monster.loadMonsterBonus(stream);
                break;
            case 2402:
                this.removePlayer(stream);
                break;
            case 2502:
                this.handleEntityData(stream);
                break;
            case 2503:
                this.updateObjectState(stream);
                break;
            case 2600:
                this.readResponse(stream);
                break;
            case 2601:
                view.tradeView.readMessage(stream);
                break;
            case 2602:
                this.readSimpleNotice(stream);
                break;
            case 2603:
                this.readQuestion(stream);
                break;
            case 2604:
                this.handleNotice(stream);
                break;
            case 2605:
                this.readBagPacket(stream, messageId);
                break;
            case 2606:
                this.readOptions(stream);
                break;
            case 2607:
                this.readAnswerPrompt(stream);
                break;
            case 2608:
                this.readBoolFlag(stream);
                break;
            case 2609:
                this.handleDialog(stream);
                break;
            case 2610:
                this.readTradeFlag(stream);
                break;
            case 2611: {
                String line = stream.readUTF();
                // A line is kept only when no text is already pending, so a line arriving while
                // another waits is dropped.
                if (view.tradeView.pendingTexts.isEmpty()) {
                    view.tradeView.pendingTexts.addElement(line);
                }
                break;
            }
            case 2713:
                this.readQuestList(stream);
                break;
            case 2802:
                this.reduceItem(stream);
                break;
            case 2804:
                this.readBagSnapshot(stream);
                break;
            case 2805:
                this.clearSlot(stream);
                break;
            case 2806:
                this.swapItems(stream);
                break;
            case 2807:
                this.moveToSlot(stream);
                break;
            case 2904:
                view.reloadItems();
                break;
            case 3004:
            case 3007:
            case 3016:
                GameCanvas.player.readAutoRoute(stream);
                break;
            case 3100:
                this.readTradeObject(stream);
                break;
            case 3102:
                this.readTradeLock(stream);
                break;
            case 3202:
                this.readShortcut(stream);
                break;
            case 3213:
                // The quest view's parent is cleared before the item is read into
                // GameCanvas.instance.currentItem.
                GameCanvas.awaitingReply = false;
                GameCanvas.instance.questView.parent = null;
                GameCanvas.instance.currentItem = new Item();
                GameCanvas.instance.currentItem.readIfPresent(stream);
                break;
            case 3300:
            case 8261:
                this.readPlayerInfo(stream);
                break;
            case 3301:
                this.readInventory(stream);
                break;
            case 3302:
                this.updateItemCount(stream);
                break;
            case 3354:
                this.readServerInfo(stream);
                break;
            case 3400:
                this.readTradeState(stream);
                break;
            case 3403:
                this.readTradeTimes(stream);
                break;
            case 3408:
                this.readTradeOffer(stream);
                break;
            case 3450:
                // keyViewNames is grown to 16 before any entry is written. readKeyView grows
                // keyViewTexts itself, but not the names.
                if (view.keyViewNames.length < 16) {
                    view.keyViewNames = new String[16];
                }

                this.readKeyViews(stream);
                break;
            case 3451:
                this.readBagInitAlt(stream);
                break;
            case 3452:
            case 3454:
                if (view.keyViewNames.length < 16) {
                    view.keyViewNames = new String[16];
                }

                // A single key view is read, with its index taken from the first byte of the body.
                this.readKeyView(stream.readByte(), stream);
                break;
            case 3463:
                this.readTradeItems(stream);
                break;
            case 3464:
            // The other-side section is followed by a full bag, and the bag reader switches the
            // screen to 54.
            case 3465:
                this.readTradeOther(stream);
                this.readBagItems(stream);
                break;
            case 3480: {
                String text = stream.readUTF();
                // An empty string reads the body and does nothing else.
                if (!text.equals("")) {
                    view.showMessage(text, (byte) 2);
                    // no screen has the number 118: back to the world, as 2222 names it (state 4)
                    view.closeView();
                }
                break;
            }
            case 3521:
                this.readSkillSlots(stream);
                break;
            case 3524:
                this.readItemDescription(stream);
                break;
            case 3800:
                this.readTimeSync(stream);
                break;
            case 4200:
                this.readRemoteFile(stream);
                break;
            case 4210:
                if (Platforms.PLATFORM.hasEnhance()) {
                    Enhance.getInstance().load(stream);
                }
                break;
            case 4211:
                if (Platforms.PLATFORM.hasIdentify()) {
                    Identify.getInstance().load(stream);
                }
                break;
            case 4212:
                if (Platforms.PLATFORM.hasInlay()) {
                    InlayManager.getInstance().load(stream);
                }
                break;
            case 4213:
                if (Platforms.PLATFORM.hasRefine()) {
                    RefineManager.getInstance().load(stream);
                }
                break;
            case 4214:
                if (Platforms.PLATFORM.hasStarUp()) {
                    StarUp.getInstance().load(stream);
                }
                break;
            case 4215:
                if (Platforms.PLATFORM.hasEquipUp()) {
                    EquipUpgrade.getInstance().load(stream);
                }
                break;
            case 4216:
                if (Platforms.PLATFORM.hasGemMining()) {
                    GemMining.getInstance().load(stream);
                }
                break;
            case 4220:
                if (Platforms.PLATFORM.hasStage()) {
                    StageMapScreen.getInstance().load(stream);
                }
                break;
            case 4304:
                Flags.store.update(stream.readUTF());
                break;
            case 4403:
                this.readPlayerStateExtra(stream);
                break;
            case 4404:
                this.readEquipStats(stream);
                break;
            case 4501:
                this.readBagItemsBulk(stream);
                break;
            case 4580:
                this.readPlayerStats(stream);
                break;
            case 4824:
                view.showMessage(stream.readUTF(), (byte) 0);
                GameCanvas.awaitingReply = false;
                break;
            case 5000:
                PacketHandler.handlePacket(stream);
                break;
            case 5005:
                if (Platforms.PLATFORM.hasCoinMerchant()) {
                    CoinMerchant.getInstance().load(stream);
                }
                break;
            case 6001:
                // Warehouse messages 6001 and 8243 share one reader and differ only in the
                // pageMode set beforehand.
                view.pageMode = 0;
                this.readWarehouse(stream);
                break;
            case 6002:
                this.moveItemFromBag(stream);
                break;
            case 6003:
                this.moveItemToBag(stream);
                break;
            case 6010:
                // Six strings fill the mail view in a fixed order before view 34 opens.
                view.mailView.title = stream.readUTF();
                view.mailView.firstLabel = stream.readUTF();
                view.mailView.message = stream.readUTF();
                view.mailView.targetName = stream.readUTF();
                view.mailView.defaultValue = stream.readUTF();
                view.mailView.secondLabel = stream.readUTF();
                view.showView((byte) 34);
                break;
            case 6020:
                this.readPosition(stream);
                break;
            case 8106:
                this.updateNpcFlag(stream);
                break;
            case 8121:
            case 8124:
            case 8126:
            case 8130:
                this.readShopItems(stream);
                break;
            case 8122: {
                // The inactive id is tested first for each entry, so if both ids are equal the
                // entry ends up false. Entries matching neither id keep their flag.
                long activeId = stream.readLong();
                long inactiveId = stream.readLong();

                for (int i = 0; i < view.soulIds.length; ++i) {
                    if (inactiveId == view.soulIds[i]) {
                        view.soulFlags[i] = false;
                    } else if (activeId == view.soulIds[i]) {
                        view.soulFlags[i] = true;
                    }
                }
                break;
            }
            case 8125: {
                GameCanvas.awaitingReply = false;
                // Only the first bag item with the id is removed. removeElement shifts later
                // entries down, unlike the null-slotting used by the storage handlers.
                int itemId = stream.readInt();

                for (int i = 0; i < view.itemLists[0].size(); ++i) {
                    Item item = Item.getItemFromVector(view.itemLists[0], i);
                    if (item != null && item.itemId == itemId) {
                        view.itemLists[0].removeElement(item);
                        break;
                    }
                }
                break;
            }
            case 8241:
                this.readLayout(stream);
                break;
            case 8243:
                view.pageMode = 1;
                this.readWarehouse(stream);
                break;
            case 8310:
                this.readBagSlotsDefault(stream);
                break;
            case 9003:
                this.readResetMessage(stream);
                break;
            case 9100: {
                // A short length prefix is followed by exactly that many bytes, which are handed
                // to Decompressor.
                byte[] data = new byte[stream.readShort()];
                stream.readFully(data);
                Decompressor.decompress(data);
                break;
            }
            case 9104:
                // Any positive byte turns debug logging on; zero or a negative byte turns it off.
                GameCanvas.debugEnabled = stream.readByte() > 0;
                break;
            case 9120:
                GameCanvas.logDebug("指令已废除: 9120");
                break;
            case 9200: {
                byte requestId = stream.readByte();
                // The property name comes from the body. The reply echoes the request id followed
                // by that property's value.
                String property = System.getProperty(stream.readUTF());
                ByteArrayOutputStream reply = this.beginPacket(9200);
                this.writeByte(reply, requestId);
                this.writeString(reply, property);
                this.flushPacket(reply);
                break;
            }
            case 9201: {
                byte requestId = stream.readByte();
                // Every named class must load for the reply to be 1. Checking stops at the first
                // failure, leaving later names unread.
                boolean allFound = true;

                // the class count is read once, before the names
                byte classCount = stream.readByte();
                for (int i = 0; i < classCount; ++i) {
                    String className = stream.readUTF();

                    try {
                        Class.forName(className);
                    } catch (Exception e) {
                        allFound = false;
                        break;
                    }
                }

                ByteArrayOutputStream reply = this.beginPacket(9201);
                this.writeByte(reply, requestId);
                this.writeByte(reply, (byte) (allFound ? 1 : 0));
                this.flushPacket(reply);
                break;
            }
            case 9202: {
                byte requestId = stream.readByte();
                long memory = 0L;
                // Request 0 reports total memory, 2 reports free memory, and any other id reports
                // 0. The request id is echoed in every case.
                switch (requestId) {
                    case 0:
                        memory = Runtime.getRuntime().totalMemory();
                        break;
                    case 2:
                        memory = Runtime.getRuntime().freeMemory();
                        break;
                    default:
                        break;
                }

                ByteArrayOutputStream reply = this.beginPacket(9202);
                this.writeByte(reply, requestId);
                this.writeLong(reply, memory);
                this.flushPacket(reply);
                break;
            }
            case 9203:
                this.accountName = stream.readUTF();
                GameCanvas.logDebug("SESSIONID=***");
                break;
            case 9205:
                // The second byte is inverted: 0 allows sleeping and any other value forbids it.
                GameCanvas.sleepValue = stream.readByte();
                GameCanvas.instance.sleepAllowed = stream.readByte() == 0;
                GameCanvas.logDebug("SLEEP=" + GameCanvas.sleepValue + ", USE=" + GameCanvas.instance.sleepAllowed);
                break;
            case 9206: {
                // The reply carries the frame rate as an int, followed by the player's speed and
                // attrs[5] as bytes.
                ByteArrayOutputStream reply = this.beginPacket(9206);
                this.writeInt(reply, GameCanvas.fps);
                this.writeByte(reply, GameCanvas.player.speed);
                this.writeByte(reply, GameCanvas.player.attrs[5]);
                this.flushPacket(reply);
                break;
            }
            case 9207: {
                // The reply carries the client name, two fixed strings and the client version int,
                // in that order.
                ByteArrayOutputStream reply = this.beginPacket(9207);
                this.writeString(reply, GameCanvas.clientName);
                this.writeString(reply, "Nokia/N73");
                this.writeString(reply, "1.50");
                this.writeInt(reply, GameCanvas.clientVersion);
                this.flushPacket(reply);
                break;
            }
            case 9208: {
                // The arrays are sized to the requested count, but only the first found entries
                // are filled. A resource that fails to load or checksum is skipped, so found can
                // be smaller than count. The reply lists each found name with its length and
                // CRC32.
                byte count = stream.readByte();
                String[] names = new String[count];
                int[] lengths = new int[count];
                long[] checksums = new long[count];
                int found = 0;

                for (int i = 0; i < count; ++i) {
                    try {
                        String resourceName = stream.readUTF();
                        byte[] data = GameData.readResource(resourceName);
                        long checksum = ImageSet.crc32(data, 0, data.length);
                        names[found] = resourceName;
                        lengths[found] = data.length;
                        checksums[found] = checksum;
                        ++found;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                ByteArrayOutputStream reply = this.beginPacket(9208);
                // The number of entries actually found leads the reply, not the requested count.
                this.writeByte(reply, (byte) found);

                for (int i = 0; i < found; ++i) {
                    this.writeString(reply, names[i]);
                    this.writeInt(reply, lengths[i]);
                    this.writeLong(reply, checksums[i]);
                }

                this.flushPacket(reply);
                break;
            }
            default:
                break;
        }

    }

    /**
     * Sub-kinds 21 and 23 each set one price and label pair on the trade view. Sub-kind 22
     * replaces the status labels, reusing the array when its length already matches.
     */
    public void readResponse(DataInputStream stream) throws IOException {
        switch (stream.readByte()) {
            case 21:
                view.tradeView.priceA = stream.readInt();
                view.tradeView.labelA = stream.readUTF();
                break;
            case 22: {
                byte count = stream.readByte();
                if (GameCanvas.instance.statusLabels == null || GameCanvas.instance.statusLabels.length != count) {
                    GameCanvas.instance.statusLabels = new String[count];
                }

                for (int i = 0; i < count; ++i) {
                    GameCanvas.instance.statusLabels[i] = stream.readUTF();
                    GameCanvas.logDebug("size:" + GameCanvas.instance.statusLabels[i] + "," + count);
                }
                break;
            }
            case 23:
                view.tradeView.priceB = stream.readInt();
                view.tradeView.labelB = stream.readUTF();
                break;
            default:
                break;
        }

    }

    /**
     * List 0 is rebuilt with null for absent items and shown under view.pendingName, the name that
     * readViewMessage stored. The message id is passed in but not read.
     */
    public void readBagPacket(DataInputStream stream, int messageId) throws IOException {
        GameCanvas.awaitingReply = false;
        view.itemLists[0].removeAllElements();
        int count = stream.readUnsignedByte();

        for (int i = 0; i < count; ++i) {
            Item item = new Item();
            if (!item.readIfPresent(stream)) {
                item = null;
            }

            view.itemLists[0].addElement(item);
        }

        view.showBag(view.pendingName, view.itemLists[0]);
        GameCanvas.logDebug("玩家收到物品背包。。。");
    }

    /**
     * Field codes 8, 11, 13 and 14 mean the same as in readPlayerField: attributes, name, speed
     * and level. For a player not in creatureTable, nothing after the id is read.
     */
    public void readCharacterUpdate(DataInputStream stream) throws IOException {
        byte field = stream.readByte();
        int playerId = stream.readInt();
        OtherPlayer other = (OtherPlayer) GameCanvas.creatureTable.get("" + playerId);
        if (other != null) {
            switch (field) {
                case 0:
                    // Field 0 carries a byte that is consumed and discarded.
                    stream.readByte();
                    break;
                case 2:
                    other.title = stream.readUTF();
                    break;
                case 3:
                    other.guildName = stream.readUTF();
                    break;
                // One byte is read for each existing attrs slot, so the array length must match
                // what the server sends.
                case 8:
                    for (int i = 0; i < other.attrs.length; ++i) {
                        other.attrs[i] = stream.readByte();
                    }
                    break;
                case 11:
                    other.name = stream.readUTF();
                    break;
                case 13:
                    other.speed = stream.readByte();
                    break;
                case 14:
                    other.level = stream.readByte();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * The first byte selects which player field follows. Codes with no case ignore the rest of the
     * body.
     */
    public void readPlayerField(DataInputStream stream) throws IOException {
        switch (stream.readByte()) {
            case 0:
                GameCanvas.player.readSkills(stream);
                break;
            case 1:
                view.gold = stream.readInt();
                view.goldLimit = stream.readInt();
                view.ingots = stream.readInt();
                view.coupons = stream.readInt();
                view.points = stream.readInt();
                GameCanvas.logDebug("金钱数：" + view.gold + ", " + view.ingots + ", " + view.coupons + ", " + view.points);
                break;
            case 2:
                GameCanvas.player.setTitleText(stream.readUTF());
                break;
            case 3:
                GameCanvas.player.setSubtitleText(stream.readUTF());
                break;
            case 4:
                GameCanvas.player.expCur = stream.readByte();
                GameCanvas.logDebug("exp_cur:  " + GameCanvas.player.expCur);
                break;
            // Tile bytes are turned into pixel positions with TileMap.tileCenter, unlike
            // readPosition, which takes raw pixels.
            case 5: {
                short x = TileMap.tileCenter(stream.readByte());
                short y = TileMap.tileCenter(stream.readByte());
                GameCanvas.player.teleport(x, y);
                GameCanvas.player.updateCamera();
                GameCanvas.gameMap.needsRebuild = false;
                break;
            }
            case 7:
                GameCanvas.player.exp = stream.readInt();
                break;
            case 8:
                for (int i = 0; i < GameCanvas.player.attrs.length; ++i) {
                    GameCanvas.player.attrs[i] = stream.readByte();
                }
                break;
            case 11:
                GameCanvas.player.name = stream.readUTF();
                break;
            // Packed settings are also set by readTimeSync and readMapChange from the same long
            // layout.
            case 12:
                Settings.setPacked(stream.readLong());
                break;
            case 13: {
                byte speed = stream.readByte();
                GameCanvas.player.speed = speed;
                break;
            }
            case 14:
                GameCanvas.player.level = stream.readByte();
                break;
            case 15:
                GameCanvas.player.waiting = false;
                GameCanvas.player.stopMoving();
                break;
            case 16:
                GameCanvas.player.readStats(stream);
                break;
            case 17:
                GameCanvas.gameMap.cachedImage = BasePanel.decodeText(stream.readUTF());
                break;
            // Each hint is split into lines for half the screen width. When the helper is disabled
            // a fixed extra line is appended before splitting. The display timer is set from 30
            // frames, and the frame counter restarts at 0.
            case 19: {
                byte count = stream.readByte();
                view.hintTexts = new String[count][];

                for (int i = 0; i < count; ++i) {
                    String hint = stream.readUTF();
                    if (!GameCanvas.isHelperEnabled()) {
                        hint = hint + "/n按＃键打开小助手界面！";
                    }

                    view.hintTexts[i] = TextUtil.splitLines(hint, GameCanvas.screenWidth / 2);
                }

                view.hintIndex = stream.readByte();
                view.hintTime = GameCanvas.framesToMs(30);
                GameCanvas.frameCounter = 0;
                GameCanvas.logDebug("接收到小提示,,一天第一次进游戏时发!");
                break;
            }
            // The skill is stored under its id's decimal string, the same key readKeyView uses for
            // its lookup.
            case 20: {
                SkillUpdate skill = new SkillUpdate(stream);
                GameCanvas.player.skills.put("" + skill.skillId, skill);
                break;
            }
            case 21:
                view.extraEnabled = stream.readShort() > 0;
                break;
            case 22:
                if (Platforms.PLATFORM.hasBadge()) {
                    RankBadge.getInstance().load(stream);
                }
                break;
            case 23:
                GameCanvas.player.honorPoints = stream.readShort();
                break;
            default:
                break;
        }

    }

    /**
     * For each member slot, an int id and a state byte are read. Name, level and category are
     * refreshed from creatureTable when the member is known with a positive rank. Otherwise
     * sendItemUse(9, id) is sent to the server. The id and state are stored in every case.
     */
    public void readBagInfo(DataInputStream stream) throws IOException {
        view.slotCount = stream.readByte();

        for (int i = 0; i < view.slotCount; ++i) {
            int memberId = stream.readInt();
            byte state = stream.readByte();
            if (memberId != view.slotIds[0] || view.slotLevels[i] == 0) {
                OtherPlayer member = (OtherPlayer) GameCanvas.creatureTable.get("" + memberId);
                if (member != null && member.rank > 0) {
                    view.slotNames[i] = member.name;
                    view.slotLevels[i] = member.rank;
                    view.slotCategories[i] = (byte) Unit.frameGroup(member.attrs[0]);
                } else {
                    GameCanvas.connection.sendItemUse(9, memberId);
                }
            }

            view.slotIds[i] = memberId;
            view.slotStates[i] = state;
        }

    }

    /**
     * Sets awaitingReply to true, unlike most handlers. The two strings are kept until
     * handleLoginResult runs.
     */
    public void readDialogTitle(DataInputStream stream) throws IOException {
        GameCanvas.awaitingReply = true;
        this.pendingAccount = stream.readUTF();
        this.pendingPassword = stream.readUTF();
    }

    public void handleLoginResult(DataInputStream stream) throws IOException {
        // While reconnecting, the body is not read at all. The pending strings from message 2005
        // are saved into Settings and shown to the user, and the flag is cleared.
        if (ServerLink.reconnecting) {
            Settings.name = this.pendingAccount.trim();
            Settings.title = this.pendingPassword.trim();
            Settings.enabled = true;
            GameCanvas.firstLogin = false;
            view.showDialog("请保管好账号密码，账号为：" + this.pendingAccount + ";密码为：" + this.pendingPassword);
            ServerLink.reconnecting = false;
        } else {
            GameCanvas.awaitingReply = true;
            boolean success;
            // Status 0 means success. Either way a text follows and is shown with message type 11;
            // only success stores the two input fields and selects a slot.
            if (stream.readByte() == 0) {
                success = true;
            } else {
                success = false;
            }

            String text;
            if (!success) {
                text = stream.readUTF();
                view.mailView.loginResult = 0;
                view.showMessage(text, (byte) 11);
            } else {
                text = stream.readUTF();
                Settings.name = view.mailView.inputField.getText().trim();
                Settings.title = view.mailView.secondField.getText().trim();
                Settings.enabled = true;
                // The first slot whose state is 0 becomes the selected slot. If none has state 0,
                // the earlier selection stays.
                if (GameCanvas.slotStates != null && GameCanvas.slotStates.length > 0) {
                    for (int i = 0; i < GameCanvas.slotStates.length; ++i) {
                        if (GameCanvas.slotStates[i] == 0) {
                            BasePanel.slotIndex = (byte) i;
                            break;
                        }
                    }
                }

                GameCanvas.firstLogin = false;
                view.mailView.loginResult = 1;
                view.showMessage(text, (byte) 11);
            }
        }

    }

    /**
     * The index selects one of 16 entries. Field order is fixed: type, level, flag, id, two
     * strings, cooldown, target, cost, duration, mode and power.
     */
    public void readKeyView(int index, DataInputStream stream) throws IOException {
        // keyViewTexts is grown to 16 except on screens 39 and 300.
        if (GameCanvas.gameState != 39 && GameCanvas.gameState != 300 && (view.keyViewTexts == null || view.keyViewTexts.length < 16)) {
            view.keyViewTexts = new String[16];
        }

        GameCanvas.awaitingReply = false;
        if (GameCanvas.gameState == GameCanvas.STATE_SHORTCUTS) {
            view.viewMode = 2;
            BasePanel.selectedRow = BasePanel.pageIndex;
        }

        view.keyViewTypes[index] = stream.readByte();
        view.keyViewLevels[index] = stream.readByte();
        view.keyViewFlags[index] = stream.readByte();
        view.keyViewIds[index] = stream.readShort();
        // On screen 39 the two strings are still read, so later fields stay aligned, but they are
        // thrown away.
        if (GameCanvas.gameState != 39) {
            view.keyViewNames[index] = stream.readUTF();
            view.keyViewTexts[index] = stream.readUTF();
        } else {
            stream.readUTF();
            stream.readUTF();
        }

        // The cooldown arrives as a frame count and is stored as milliseconds through framesToMs.
        view.keyViewCooldowns[index] = GameCanvas.framesToMs(stream.readShort());
        // Only type-4 entries with a positive id copy a range, taken from the player's skill
        // stored under the id's decimal string.
        if (view.keyViewIds[index] > 0 && view.keyViewTypes[index] == 4) {
            SkillUpdate skill = (SkillUpdate) GameCanvas.player.skills.get("" + view.keyViewIds[index]);
            if (skill != null) {
                view.keyViewRanges[index] = skill.range;
            }
        }

        view.keyViewTargets[index] = stream.readByte();
        view.keyViewCosts[index] = stream.readShort();
        view.keyViewDurations[index] = stream.readShort();
        view.keyViewModes[index] = stream.readByte();
        view.keyViewPowers[index] = stream.readShort();
        GameCanvas.logDebug("RecvKeyView, i=" + index + ", " + view.keyViewTypes[index] + "," + view.keyViewNames[index] + ", " + view.keyViewLevels[index] + ", " + view.keyViewFlags[index] + ",冷却时间 " + view.keyViewCooldowns[index]);
    }

    /**
     * Raw pixel coordinates are written to the player directly, without teleport, before the
     * camera update. The map rebuild flag is cleared afterwards.
     */
    public void readPosition(DataInputStream stream) throws IOException {
        short x = stream.readShort();
        short y = stream.readShort();
        GameCanvas.player.pixelX = x;
        GameCanvas.player.pixelY = y;
        GameCanvas.player.updateCamera();
        GameCanvas.gameMap.needsRebuild = false;
    }

    /**
     * viewMode 1 is set, and two lists are read with readBasic. A third list is then built locally
     * from GameStrings, with no stream data.
     */
    public void readBagInitAlt(DataInputStream stream) throws IOException {
        GameCanvas.awaitingReply = false;
        view.viewMode = 1;

        for (int list = 0; list < 2; ++list) {
            view.itemLists[list].removeAllElements();
            byte count = stream.readByte();

            for (int i = 0; i < count; ++i) {
                Item item = new Item();
                item.readBasic(stream);
                view.itemLists[list].addElement(item);
            }
        }

        view.itemLists[2].removeAllElements();

        // The icon table is offset by one, so entry 0 is skipped. For example, 5 icons give 4
        // items with ids 1 to 4, texts from rows 0 to 3 and icons from entries 1 to 4.
        for (int i = 0; i < GameStrings.itemIcons.length - 1; ++i) {
            Item item = new Item();
            item.itemId = i + 1;
            item.itemName = GameStrings.itemTexts[i][0];
            item.description = GameStrings.itemTexts[i][1];
            item.kind = 0;
            item.category = GameStrings.itemIcons[i + 1];
            item.state = 2;
            view.itemLists[2].addElement(item);
        }

    }

    /**
     * Each key view is preceded by its index byte. A trailing mode of -1 means no mode and
     * argument follow.
     */
    public void readKeyViews(DataInputStream stream) throws IOException {
        byte count = stream.readByte();

        for (int i = 0; i < count; ++i) {
            this.readKeyView(stream.readByte(), stream);
        }

        byte mode = stream.readByte();
        if (mode != -1) {
            view.viewMode = mode;
            view.requestArg = stream.readInt();
        }

    }

    /**
     * Packet format: a short command count, then for each command an unsigned-short id, a status
     * byte (0 means success), error fields only on failure, and a body prefixed by an
     * unsigned-short length.
     */
    @Override
    public void onTick() throws IOException {
        // Ticks are skipped only while frameIndex is below frameLimit. Once it reaches the limit,
        // skipTicks no longer delays processing.
        if (GameCanvas.skipTicks > 0 && GameCanvas.frameIndex < GameCanvas.frameLimit) {
            --GameCanvas.skipTicks;
        } else if (!this.incomingQueue.isEmpty()) {
            // At most 15 packets are handled per tick; the rest stay queued, in order, for later
            // ticks.
            for (int index = 0; index < 15 && !this.incomingQueue.isEmpty(); ++index) {
                Object packet = this.incomingQueue.elementAt(0);
                this.incomingQueue.removeElementAt(0);
                if (packet != null) {
                    ByteArrayInputStream packetBytes = new ByteArrayInputStream((byte[]) packet);
                    DataInputStream packetStream = new DataInputStream(packetBytes);
                    short commandCount = packetStream.readShort();

                    for (int n = 0; n < commandCount; ++n) {
                        int command = packetStream.readUnsignedShort();
                        // Ids 0 and 32767 and above are not processed.
                        if (command > 0 && command < 32767) {
                            boolean succeeded;
                            if (packetStream.readByte() == 0) {
                                succeeded = true;
                            } else {
                                succeeded = false;
                            }

                            String errorTitle;
                            String errorText;
                            // On failure a short is read and discarded, followed by a title and a
                            // text.
                            if (!succeeded) {
                                try {
                                    packetStream.readShort();
                                    errorTitle = packetStream.readUTF();
                                    errorText = packetStream.readUTF();
                                    // On the server list, a failure while sessionName does not
                                    // start with the connection's host address resets the UI.
                                    if (GameCanvas.gameState == GameCanvas.STATE_SERVERS && !GameCanvas.sessionName.startsWith(GameCanvas.connection.hostAddress)) {
                                        GameCanvas.instance.resetUi();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // If the error fields themselves cannot be read, the error is
                                    // reported with the flag true and the rest of the packet is
                                    // abandoned.
                                    this.handleCommandError(command, "指令" + command + "出错:" + e.getMessage(), e.getMessage(), true);
                                    break;
                                }
                            } else {
                                errorTitle = "";
                                errorText = "";
                            }

                            byte[] body = null;
                            // A zero length leaves body null, so a successful command with an
                            // empty body is never passed to onMessage.
                            int bodyLength = packetStream.readUnsignedShort();
                            if (bodyLength > 0) {
                                body = new byte[bodyLength];
                                packetStream.readFully(body);
                            }

                            if (!succeeded) {
                                this.handleCommandError(command, errorTitle, errorText, false);
                            } else if (body != null) {
                                ByteArrayInputStream bodyBytes = new ByteArrayInputStream(body);
                                DataInputStream bodyStream = new DataInputStream(bodyBytes);

                                try {
                                    this.onMessage(command, bodyStream);
                                } catch (Exception e) {
                                    // An Exception from a handler closes the streams and moves on
                                    // to the next command. Closing a ByteArrayInputStream has no
                                    // effect, so the packet stream can still be read.
                                    try {
                                        bodyStream.close();
                                        bodyBytes.close();
                                        packetStream.close();
                                        continue;
                                    } catch (Exception closeError) {
                                        continue;
                                    }
                                } catch (Throwable t) {
                                    // Errors that are not Exceptions close the streams and are
                                    // rethrown, which ends this tick.
                                    try {
                                        bodyStream.close();
                                        bodyBytes.close();
                                        packetStream.close();
                                    } catch (Exception closeError) {
                                        // the error below is rethrown anyway
                                    }

                                    throw t;
                                }

                                try {
                                    bodyStream.close();
                                    bodyBytes.close();
                                    packetStream.close();
                                } catch (Exception closeError) {
                                    // closing in-memory streams does not fail in practice
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * State is cleared before the text is read, and the UI is reset before the message is shown.
     */
    public void readResetMessage(DataInputStream stream) throws IOException {
        view.clearState();
        String text = stream.readUTF();
        view.resetUi();
        view.showMessage(text, (byte) 0);
    }

    public void readBoolFlag(DataInputStream stream) throws IOException {
        view.flagOpen = stream.readBoolean();
    }

    /**
     * Two ints and two strings land in the query arrays, with a byte widened into the first slot.
     * The item is kept only if present, and the screen then switches to 37.
     */
    public void readShortcut(DataInputStream stream) throws IOException {
        GameCanvas.awaitingReply = false;
        view.queryValues = new int[3];
        view.queryTexts = new String[2];
        view.queryValues[0] = stream.readByte();
        view.queryValues[1] = stream.readInt();
        view.queryTexts[0] = stream.readUTF();
        view.queryTexts[1] = stream.readUTF();
        view.queryValues[2] = stream.readInt();
        view.currentItem = new Item();
        if (!view.currentItem.readIfPresent(stream)) {
            view.currentItem = null;
        }

        view.changeState(37);
    }

    /**
     * This decodes the answer to the 4200 request sent during scene loading. In local mode the
     * body is ignored. A length of zero or less leaves the current image unchanged.
     */
    public void readRemoteFile(DataInputStream stream) throws IOException {
        if (!GameCanvas.isLocalMode()) {
            short length = stream.readShort();
            if (length > 0) {
                byte[] data = new byte[length];
                stream.readFully(data);
                GameCanvas.mapImage = Image.decode(data, 0, data.length);
            }
        }

    }

    /**
     * Applies the packed settings long, then always switches to state 2.
     */
    public void readTimeSync(DataInputStream stream) throws IOException {
        Settings.setPacked(stream.readLong());
        view.changeState(2);
    }

    /**
     * The sequence byte is stored both on the connection and in Settings.sub, and the count goes
     * to Settings.level. Settings are then saved before any role is read.
     */
    public void readRoleList(DataInputStream stream) throws IOException {
        GameCanvas.connection.sequenceNumber = stream.readByte();
        byte count = stream.readByte();
        view.charNames = new String[count];
        view.charLevels = new byte[count];
        view.charJobs = new byte[count];
        view.charIds = new short[count];
        view.charIcons = new int[count];
        view.charVariants = new int[count];
        Settings.level = count;
        Settings.sub = (byte) GameCanvas.connection.sequenceNumber;
        Settings.saveSettings();

        for (int i = 0; i < count; ++i) {
            // Only the first three roles are read. With a count of 4, the arrays have length 4,
            // but entry 3 keeps null and zero values, and its bytes stay unread.
            if (i < 3) {
                view.charNames[i] = stream.readUTF();
                view.charLevels[i] = stream.readByte();
                view.charJobs[i] = stream.readByte();
                view.charIcons[i] = view.charJobs[i];
                view.charIds[i] = stream.readShort();
                GameCanvas.logDebug("角色列表:  " + view.charNames[i] + "," + view.charLevels[i] + ", " + view.charJobs[i] + ",");
            }
        }

        view.changeState(GameCanvas.STATE_ROLES);
    }

    /**
     * The account name, then the role data, are read before the session is closed.
     */
    public void readPlayerData(DataInputStream stream) throws IOException {
        ResourceLoader.statusText = "正在读取玩家数据";
        this.accountName = stream.readUTF();
        GameCanvas.player.readRoleData(stream);
        GameCanvas.instance.closeSession();
    }

    /**
     * The 19 values are ints or shorts depending on the platform. The 8 bonuses stay zero, and two
     * ints and two strings follow.
     */
    public void readStats(DataInputStream stream) throws IOException {
        view.statValues = new int[19];
        view.statBonuses = new int[8];

        int i;
        for (i = 0; i < 19; ++i) {
            view.statValues[i] = Platforms.PLATFORM.usesIntStats() ? stream.readInt() : (int) stream.readShort();
        }

        view.statPairs = new int[2];

        for (i = 0; i < 2; ++i) {
            view.statPairs[i] = stream.readInt();
        }

        view.infoTitle = stream.readUTF();
        view.infoText = stream.readUTF();
    }

    public void readMapChange(DataInputStream stream) throws IOException {
        // The loading screen starts and old state and caches are cleared before the map id is
        // read. The map image is set to null so that scene loading fetches the new one.
        ResourceLoader.startLoading(true);
        GameCanvas.gameStarted = true;
        ResourceLoader.statusText = "加载地图...";
        view.clearState();
        GameCanvas.gameMap.clearCaches();
        GameCanvas.currentMapId = stream.readInt();
        GameCanvas.logDebug("接收到的地图： " + GameCanvas.currentMapId);
        GameCanvas.mapImage = null;
        GameCanvas.gameMap.cachedImage = BasePanel.decodeText(stream.readUTF());
        GameCanvas.mapCondition = stream.readByte();
        Settings.setPacked(stream.readLong());
        GameCanvas.gameMap.lastTileX = stream.readShort();
        // One byte between lastTileX and the loaded flag is skipped without being read.
        stream.skipBytes(1);
        GameCanvas.gameMap.loaded = stream.readByte() == 1;
        GameCanvas.gameMap.lastTileY = stream.readShort();
        GameCanvas.gameMap.lastLayer = stream.readByte();
        GameCanvas.gameMap.banner = stream.readUTF();
        int mapId = Platforms.PLATFORM.resolveMapId(GameCanvas.currentMapId);
        // Only when the map file loads is lastTileX reduced modulo the tile count and byte command
        // 0 sent. For example, 40 by 30 tiles is 1200, so a lastTileX of 1250 becomes 50.
        if (GameCanvas.gameMap.loadMapFile(GameCanvas.connection, mapId, GameView.mapDir, GameView.tileExt)) {
            GameCanvas.gameMap.lastTileX %= GameCanvas.gameMap.mapColumns * GameCanvas.gameMap.mapRows;
            GameCanvas.connection.sendByteCommand((byte) 0);
        }

    }

    /**
     * The mask and count are read first. The array is reused when its length already matches the
     * count.
     */
    public void readSkillSlots(DataInputStream stream) throws IOException {
        view.slotMask = stream.readShort();
        byte count = stream.readByte();
        if (view.itemSlots == null || view.itemSlots.length != count) {
            view.itemSlots = new Item[count];
        }

        for (int i = 0; i < count; ++i) {
            Item item = new Item();
            item.readSkill(stream);
            // Skill slots are 1-based: slot 1 goes to index 0.
            view.itemSlots[item.slot - 1] = item;
        }

        if (GameCanvas.gameState != 45) {
            view.changeState(45);
        }

    }

    /**
     * On screen 60, list 0 is searched from index 1 onward, and the first item with the id gets
     * the text and a dialog. On other screens the text is shown in a dialog with no title.
     */
    public void readItemDescription(DataInputStream stream) throws IOException {
        GameCanvas.awaitingReply = false;
        int itemId = stream.readInt();
        String text = stream.readUTF();
        switch (GameCanvas.gameState) {
            case 60:
                for (int i = 0; i < GameCanvas.instance.itemLists[0].size() - 1; ++i) {
                    Item item = (Item) GameCanvas.instance.itemLists[0].elementAt(i + 1);
                    if (item.itemId == itemId) {
                        item.description = text;
                        view.showDialog("替换", item.description);
                        break;
                    }
                }
                break;
            default:
                view.showDialog((String) null, text);
                break;
        }

    }

    /**
     * Kind, title and text are always read before the switch, and any open dialog is cleared. Some
     * kinds read more fields after that.
     */
    public void readViewMessage(DataInputStream stream) throws IOException {
        GameCanvas.awaitingReply = false;
        byte kind = stream.readByte();
        String title = stream.readUTF();
        String text = stream.readUTF();
        view.clearDialog();
        // Java matches cases by value, so default being listed here only matters for the
        // fall-through from kinds 0, 3 and 6.
        switch (kind) {
            case 0:
            case 3:
            case 6:
                if (GameCanvas.selectedItem != null) {
                    GameCanvas.selectedItem.description = text;
                    view.showDialog(view.pendingName, GameCanvas.selectedItem.description);
                    break;
                }
                // falls through
            default:
                view.showPrompt(title, text);
                break;
            case 1:
                view.pendingName = stream.readUTF();
                view.pendingTitle = stream.readUTF();
                view.showDialog(view.pendingName, text);
                break;
            case 2:
            // The title becomes pendingName, the text becomes infoText, list 0 is rebuilt with
            // nulls, then one byte is read for each existing stateBytes entry. The current state
            // is remembered before switching to 28.
            case 12: {
                view.pendingName = title;
                view.infoText = text;
                view.itemLists[0].removeAllElements();
                byte count = stream.readByte();

                int i;
                for (i = 0; i < count; ++i) {
                    Item item = new Item();
                    if (!item.readIfPresent(stream)) {
                        item = null;
                    }

                    view.itemLists[0].addElement(item);
                }

                for (i = 0; i < view.stateBytes.length; ++i) {
                    view.stateBytes[i] = stream.readByte();
                }

                GameCanvas.rememberState();
                view.changeState(28);
                break;
            }
            // Reads the same fields as kind 1 and then tries to parse the title as an int code.
            // When parsing fails, parsedCode keeps its old value.
            case 4:
                view.pendingName = stream.readUTF();
                view.pendingTitle = stream.readUTF();
                view.showDialog(view.pendingName, text);

                try {
                    view.parsedCode = Integer.parseInt(title);
                } catch (Exception e) {
                    // the title is not always a number
                }
                break;
        }

        GameCanvas.logDebug("收到VIEW: " + title + ": " + text);
    }

    /**
     * Records have a byte id, category, name, state and quality, and each item's kind is set to 1.
     * The entry whose id equals the player's attrs[6] becomes selected; if several match, the last
     * one wins.
     */
    public void readBagItemsBulk(DataInputStream stream) throws IOException {
        view.itemLists[0].removeAllElements();
        byte count = stream.readByte();

        for (int i = 0; i < count; ++i) {
            Item item = new Item();
            item.itemId = stream.readByte();
            item.kind = 1;
            item.category = stream.readByte();
            item.itemName = stream.readUTF();
            item.state = stream.readByte();
            item.quality = stream.readByte();
            view.itemLists[0].addElement(item);
            if (item.itemId == GameCanvas.player.attrs[6]) {
                BasePanel.selectedIndex = i;
            }
        }

        view.expBar = stream.readShort();
        view.trainCost = stream.readInt();
        view.trainSlotCount = stream.readByte();
        // The equip-stat and aptitude sections follow inside this same body, ahead of the tab and
        // auto-mode bytes.
        this.readEquipStats(stream);
        this.readPlayerStateExtra(stream);
        BasePanel.tabIndex = stream.readByte();
        BasePanel.autoMode = stream.readByte() == 1;
        if (GameCanvas.gameState != 60) {
            view.changeState(60);
        }

    }

    /**
     * Nine shorts are read as pet stats, then an int combat power and a byte level. Message 4404
     * uses this directly, and readBagItemsBulk uses it as a section.
     */
    public void readEquipStats(DataInputStream stream) throws IOException {
        GameCanvas.awaitingReply = false;
        view.petStats = new int[9];

        for (int i = 0; i < 9; ++i) {
            view.petStats[i] = stream.readShort();
        }

        view.combatPower = stream.readInt();
        view.level = stream.readByte();
    }

    /**
     * Two items, a success rate byte and an int cost come first. The short aptitude is stored as
     * its decimal string. A new Aptitude object then takes four bytes: rise minimum and maximum,
     * then drop minimum and maximum.
     */
    public void readPlayerStateExtra(DataInputStream stream) throws IOException {
        view.aptitudeItems = new Item[2];

        for (int i = 0; i < 2; ++i) {
            view.aptitudeItems[i] = new Item();
            view.aptitudeItems[i].readIfPresent(stream);
        }

        view.successRate = stream.readByte();
        view.aptitudeCost = stream.readInt();
        view.aptitude = "" + (int) stream.readShort();
        GameCanvas.settings = new GameCanvas.Aptitude();
        GameCanvas.settings.riseMin = stream.readByte();
        GameCanvas.settings.riseMax = stream.readByte();
        GameCanvas.settings.dropMin = stream.readByte();
        GameCanvas.settings.dropMax = stream.readByte();
    }

    /**
     * All three flag bytes come before any list, while the lists are being cleared. Then three
     * count-prefixed lists of byte id, name and short price follow. The screen switches to 59 when
     * not already there.
     */
    public void readBagSlotsDefault(DataInputStream stream) throws IOException {
        view.slotFlags = new byte[3];

        int list;
        for (list = 0; list < 3; ++list) {
            view.itemLists[list].removeAllElements();
            view.slotFlags[list] = stream.readByte();
        }

        for (list = 0; list < 3; ++list) {
            byte count = stream.readByte();

            for (int i = 0; i < count; ++i) {
                Item item = new Item();
                item.itemId = stream.readByte();
                item.itemName = stream.readUTF();
                item.price = stream.readShort();
                view.itemLists[list].addElement(item);
            }
        }

        if (GameCanvas.gameState != 59) {
            view.changeState(59);
        }

    }

    public void readQuestion(DataInputStream stream) throws IOException {
        view.requestArg = stream.readInt();
        view.requestCode = stream.readInt();
        String question = stream.readUTF();
        // Flags.isPlatform12 reverses the helper test. The question is shown to the user on the
        // world screen, during a 3103 request while trading, or on the server list.
        if (Flags.isPlatform12 ? !GameCanvas.helperEnabled.isOn() : GameCanvas.helperEnabled.isOn()) {
            if (GameCanvas.gameState == GameCanvas.STATE_WORLD) {
                view.showMessage(question, (byte) 3);
            } else if (GameCanvas.gameState == 35 && view.requestCode == 3103) {
                view.showMessage(question, (byte) 2);
            } else if (GameCanvas.gameState == GameCanvas.STATE_SERVERS) {
                ResourceLoader.finishLoading();
                view.showMessage(question, (byte) 2);
            } else {
                // The reply is sent automatically without asking the user. For example, code 3103
                // with argument 7 gives "S:13103&3&7".
                this.handleRequest(this, "S:1" + view.requestCode + "&3&" + view.requestArg);
                GameCanvas.awaitingReply = false;
            }
        } else {
            this.handleRequest(this, "S:1" + view.requestCode + "&3&" + view.requestArg);
            GameCanvas.awaitingReply = false;
        }

        GameCanvas.logDebug("提问是否：   " + question);
    }

    /**
     * Fields come in order: byte argument, title, int code, int message type and text. The message
     * type is narrowed to a byte.
     */
    public void readAnswerPrompt(DataInputStream stream) throws IOException {
        view.requestArg = stream.readByte();
        view.requestTitle = stream.readUTF();
        view.requestCode = stream.readInt();
        int kind = stream.readInt();
        String text = stream.readUTF();
        view.showMessage(text, (byte) kind);
        GameCanvas.logDebug("是否： " + text + ", " + view.requestCode + ", " + view.requestTitle);
    }

    /**
     * The mode is sent as an int but kept as a short. npcNames is replaced by a one-element array
     * before the info screen opens with dialog mode 5.
     */
    public void readServerInfo(DataInputStream stream) throws IOException {
        String title = stream.readUTF();
        String text = stream.readUTF();
        int value = stream.readInt();
        view.requestCode = stream.readInt();
        view.requestTitle = stream.readUTF();
        view.mode = (short) stream.readInt();
        view.npcNames = new String[1];
        view.npcNames[0] = stream.readUTF();
        GameCanvas.awaitingReply = false;
        view.scrollIndex = 0;
        view.dialogMode = 5;
        GameCanvas.refreshMenu = true;
        GameCanvas.showingInfo = true;
        view.showServerInfo(title, text, value);
    }

    /**
     * Stores the flag and marks it as changed so other code can notice the update.
     */
    public void readTradeFlag(DataInputStream stream) throws IOException {
        view.serverFlag = stream.readByte();
        GameCanvas.serverFlagChanged = true;
    }

    /**
     * A title equal to the fixed placeholder is passed as null. The options follow a byte count.
     */
    public void readOptions(DataInputStream stream) throws IOException {
        view.requestArg = stream.readInt();
        view.requestCode = stream.readInt();
        String title = stream.readUTF();
        byte count = stream.readByte();
        String[] options = new String[count];

        for (int i = 0; i < count; ++i) {
            options[i] = stream.readUTF();
        }

        view.showOptions(title.equals("无") ? null : title, options);
    }

    /**
     * Shows the text as a type-0 message.
     */
    public void readSimpleNotice(DataInputStream stream) throws IOException {
        String text = stream.readUTF();
        view.showMessage(text, (byte) 0);
    }
}
