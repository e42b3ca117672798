/*
 * Keeps client settings in static fields: a long that packs three-bit values by index, profile
 * strings and bytes saved to and loaded from a record store, and a one-byte network mode kept in a
 * separate store. setBits and getBits edit the packed long, and applyPacked sends it over the
 * connection. setPacked replaces it while keeping index 7, the only packed value that saveSettings
 * and loadSettings persist.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class Settings implements JobConstants {
    public static boolean enabled;
    public static byte mode;
    public static int level;
    public static byte sub;
    // Three bits per setting index
    private static long packed;
    /**
     * Row 0 lists the setting indices that setBits(1, v) rewrites, and row 3 - v supplies their
     * values, so v must be 0 to 3.
     */
    public static final byte[][] levelTable = {new byte[]{5, 2, 3, 4, 7, 12, 6}, new byte[]{1, 1, 1, 1, 1, 2, 0}, new byte[]{0, 0, 0, 1, 1, 1, 1}, new byte[]{0, 0, 0, 0, 0, 0, 3}};
    static final String saveKey = AppConfig.instance.statusStoreName();
    private static final String loadKey = AppConfig.instance.settingsStoreName();
    public static String name = "";
    public static String title = "";
    public static String region = "";
    public static String account = "";
    // the network mode saveStatus keeps, read back at loading: the link is built in it
    public static byte networkMode = 2;

    /**
     * Shifts by index * 3 and masks three bits, so index 7 reads bits 21 to 23 and the result is 0
     * to 7.
     */
    public static int getBits(int index) {
        return (int) ((packed >> (index * 3)) & 7);
    }

    public static void applyPacked() {
        GameCanvas.connection.sendLong(packed);
    }

    public static void setBits(int index, long value) {
        // Below level 16, index 0 is forced to 0 after the message is shown.
        if (index == 0 && GameCanvas.player.level < 16) {
            GameCanvas.instance.showMessage("您要达到16级后方可切换PK权限!", true);
            value = 0;
        }
        packed &= ~(7L << index * 3);
        packed |= value << (index * 3);
        // Setting index 1 cascades: with value 2, row 1 sets indices 5, 2, 3, 4 and 7 to 1, index
        // 12 to 2 and index 6 to 0. None of these indices is 0 or 1, so the recursion stops after
        // one level.
        if (index == 1) {
            for (int i = 0; i < levelTable[0].length; i++) {
                setBits(levelTable[0][i], (long) levelTable[(int) (3 - value)][i]);
            }
        }
    }

    /**
     * Saves index 7 before replacing the whole long and writes it back, so an incoming value never
     * changes it.
     */
    public static void setPacked(long v) {
        int hi = getBits(7);
        packed = v;
        setBits(7, (long) hi);
    }

    public static void saveStatus() {
        RecordStorage recordStore = null;
        try {
            recordStore = RecordStorage.open(saveKey, true);
            ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOut);
            // The store holds one record of a single byte.
            dataOutputStream.writeByte(GameCanvas.connection.getNetworkMode());
            dataOutputStream.close();
            byteArrayOut.close();
            byte[] record = byteArrayOut.toByteArray();
            // An empty store gets the record added; otherwise record 1 is overwritten.
            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(record, 0, record.length);
            } else {
                recordStore.setRecord(1, record, 0, record.length);
            }
        } catch (Exception e) {
        } finally {
            closeStore(recordStore);
        }
    }

    /** Reads the network mode saveStatus kept; with none kept it is 2, the link's first mode. */
    public static void loadStatus() {
        networkMode = 2;
        try {
            RecordStorage recordStore = RecordStorage.open(saveKey, false);
            networkMode = recordStore.getRecord(1)[0];
            recordStore.close();
        } catch (Exception e) {
        }
    }

    /**
     * Reads fields in exactly the order saveSettings writes them. Returns false when record 1 is
     * null or any read fails, and fields read before a failure keep their new values.
     */
    public static boolean loadSettings() {
        RecordStorage recordStore = null;
        try {
            recordStore = RecordStorage.open(loadKey, true);
            byte[] record = recordStore.getRecord(1);
            if (record == null) {
                return false;
            }
            ByteArrayInputStream byteArrayIn = new ByteArrayInputStream(record);
            DataInputStream dataInputStream = new DataInputStream(byteArrayIn);
            name = dataInputStream.readUTF();
            title = dataInputStream.readUTF();
            enabled = dataInputStream.readBoolean();
            mode = dataInputStream.readByte();
            region = dataInputStream.readUTF();
            sub = dataInputStream.readByte();
            account = dataInputStream.readUTF();
            level = dataInputStream.readByte();
            // Restores only the index-7 packed value; index 7 triggers neither the level check nor
            // the cascade.
            setBits(7, (long) dataInputStream.readByte());
            dataInputStream.close();
            byteArrayIn.close();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            closeStore(recordStore);
        }
    }

    public static void saveSettings() {
        RecordStorage recordStore = null;
        try {
            recordStore = RecordStorage.open(loadKey, true);
            ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOut);
            dataOutputStream.writeUTF(name);
            dataOutputStream.writeUTF(title);
            dataOutputStream.writeBoolean(enabled);
            dataOutputStream.writeByte(mode);
            dataOutputStream.writeUTF(region);
            dataOutputStream.writeByte(sub);
            dataOutputStream.writeUTF(account);
            dataOutputStream.writeByte(level);
            dataOutputStream.writeByte(getBits(7));
            dataOutputStream.close();
            byteArrayOut.close();
            byte[] record = byteArrayOut.toByteArray();
            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(record, 0, record.length);
            } else {
                recordStore.setRecord(1, record, 0, record.length);
            }
        } catch (Exception e) {
        } finally {
            closeStore(recordStore);
        }
    }

    private static void closeStore(RecordStorage recordStore) {
        if (recordStore != null) {
            try {
                recordStore.close();
            } catch (Exception e) {
            }
        }
    }
}
