/*
 * Reads framed resource packets and routes each payload by its type byte into the map, the
 * animation cache, the creature table, the collectible cache or the entry arrays of
 * GameCanvas.instance. After dispatch, handlePacket clears the type and id pair from doneKeys,
 * which mark fills and isMarked queries. Each apply method wraps the payload in a DataInputStream,
 * reads it in the sender's field order, swallows ordinary exceptions and closes both streams.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

public class PacketHandler {
    /**
     * Keys are "type,resID" strings built by makeKey, and the values are unused empty strings; an
     * entry lives from mark until handlePacket gets a packet with the same type and id.
     */
    public static Hashtable doneKeys = new Hashtable();

    /**
     * Scans entryIds for resId and fills the parallel name, level, type and flag arrays at the
     * first match only; an id not in entryIds reads nothing and changes nothing.
     */
    private static void applyItemData(int resId, byte[] data) {
        if (data != null) {
            ByteArrayInputStream byteArrayIn = new ByteArrayInputStream(data);
            DataInputStream dataInputStream = new DataInputStream(byteArrayIn);
            int i = 0;
            try {
                while (true) {
                    if (i >= GameCanvas.instance.entryIds.length) {
                        break;
                    } else if (resId == GameCanvas.instance.entryIds[i]) {
                        GameCanvas.instance.entryNames[i] = dataInputStream.readUTF();
                        // The unsigned byte is cast back to a signed byte, so a stored 200 becomes
                        // -56.
                        GameCanvas.instance.entryLevels[i] = (short) (byte) dataInputStream.readUnsignedByte();
                        GameCanvas.instance.entryTypes[i] = dataInputStream.readByte();
                        GameCanvas.instance.entryFlags[i] = dataInputStream.readByte();
                        break;
                    } else {
                        i++;
                    }
                }
            } catch (Exception e) {
            } catch (Throwable t) {
                try {
                    dataInputStream.close();
                    byteArrayIn.close();
                } catch (IOException ignored) {
                }
                throw t;
            }
            try {
                dataInputStream.close();
                byteArrayIn.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * The header is a type byte, a 4-byte resource id and an unsigned 16-bit length, so a payload
     * holds at most 65535 bytes; readFully blocks until all of them arrive or throws at end of
     * stream.
     */
    public static void handlePacket(DataInputStream stream) throws IOException {
        byte type = stream.readByte();
        int resID = stream.readInt();
        int dataLength = stream.readUnsignedShort();
        byte[] buf = new byte[dataLength];
        stream.readFully(buf);
        GameCanvas.logDebug("接收到数据--> type=" + ((int) type) + ", resID=" + resID + ", Length=" + dataLength);
        String key = "" + resID;
        // An empty payload dispatches nothing but still clears the doneKeys entry below.
        if (buf.length > 0) {
            switch (type) {
                case 1:
                    GameCanvas.gameMap.loadTileset(key, buf);
                    break;
                case 2:
                    GameCanvas.gameMap.loadMap(buf, GameView.tileExt);
                    GameCanvas.connection.sendByteCommand((byte) 0);
                    break;
                case 3:
                    SpriteAnimation shape = AnimationLoader.parseAnimation(buf);
                    if (shape != null) {
                        GameCanvas.shapeCache.put(key, shape);
                        break;
                    } else {
                        break;
                    }
                case 6:
                    AnimationLoader.loadSlices(resID, buf);
                    break;
                case 7:
                    // Data for the local player's own typeId is ignored.
                    if (resID != GameCanvas.player.typeId) {
                        applyCachedData(key, buf);
                        break;
                    } else {
                        break;
                    }
                case 8:
                    applyStateData(key, buf);
                    break;
                case 9:
                    applyItemData(resID, buf);
                    break;
            }
        }
        // Runs whatever the type, including types with no case such as 4 and 5, so a pending mark
        // is cleared whether or not the payload was used; makeKey(3, 1205) gives "3,1205".
        doneKeys.remove(makeKey(type, resID));
    }

    /**
     * The payload starts with a version int. On a match, the existing OtherPlayer for key is
     * reused or a new one is created, refilled by readFrom and stored under key. On a read failure
     * the put is skipped.
     */
    private static void applyCachedData(String key, byte[] data) {
        if (data != null) {
            ByteArrayInputStream byteArrayIn = new ByteArrayInputStream(data);
            DataInputStream dataInputStream = new DataInputStream(byteArrayIn);
            try {
                OtherPlayer other = (OtherPlayer) GameCanvas.creatureTable.get(key);
                // Entries written for another data version are discarded
                if (GameCanvas.dataVersion != dataInputStream.readInt()) {
                    if (other != null) {
                        GameCanvas.creatureTable.remove(key);
                    }
                    try {
                        dataInputStream.close();
                        byteArrayIn.close();
                    } catch (IOException ignored) {
                    }
                } else {
                    if (other == null) {
                        other = new OtherPlayer();
                    }
                    other.readFrom(dataInputStream);
                    GameCanvas.creatureTable.put(key, other);
                    try {
                        dataInputStream.close();
                        byteArrayIn.close();
                    } catch (IOException ignored) {
                    }
                }
            } catch (Exception e) {
                try {
                    dataInputStream.close();
                    byteArrayIn.close();
                } catch (IOException ignored) {
                }
            } catch (Throwable t) {
                try {
                    dataInputStream.close();
                    byteArrayIn.close();
                } catch (IOException ignored) {
                }
                throw t;
            }
        }
    }

    /**
     * Matches the same "type,resID" string that mark stores, so mark(3, 7) keeps isMarked(3, 7)
     * true until a type-3 packet for id 7 is handled.
     */
    public static boolean isMarked(int type, int resID) {
        return doneKeys.containsKey(makeKey(type, resID));
    }

    public static void mark(int type, int resID) {
        doneKeys.put("" + makeKey(type, resID), "");
    }

    /**
     * Reads a ResourceItem into the cached object or a new one and caches it, then drops the key
     * if the read kind differs from dataVersion. Only matching entries stay cached, and a mismatch
     * also evicts an earlier entry under key.
     */
    private static void applyStateData(String key, byte[] data) {
        if (data != null) {
            ByteArrayInputStream byteArrayIn = new ByteArrayInputStream(data);
            DataInputStream dataInputStream = new DataInputStream(byteArrayIn);
            try {
                ResourceItem item = (ResourceItem) GameCanvas.collectibleCache.get(key);
                if (item == null) {
                    item = new ResourceItem();
                }
                item.readFromStream(dataInputStream);
                GameCanvas.collectibleCache.put(key, item);
                if (item.kind != GameCanvas.dataVersion) {
                    GameCanvas.collectibleCache.remove(key);
                }
                try {
                    dataInputStream.close();
                    byteArrayIn.close();
                } catch (IOException ignored) {
                }
            } catch (Exception e) {
                try {
                    dataInputStream.close();
                    byteArrayIn.close();
                } catch (IOException ignored) {
                }
            } catch (Throwable t) {
                try {
                    dataInputStream.close();
                    byteArrayIn.close();
                } catch (IOException ignored) {
                }
                throw t;
            }
        }
    }

    private static String makeKey(int type, int resID) {
        return type + "," + resID;
    }
}
