/*
 * Keeps a game client's link to its server: it queues outgoing messages, frames them into
 * byte-inverted packets and sends them on a worker thread over a socket or an HTTP POST. Each send
 * helper calls beginPacket to start a buffer with a two-byte type code, appends big-endian fields
 * with the write helpers, and calls flushPacket to add the bytes to outgoingQueue. Each pass of
 * run calls buildPacket, which adds heartbeat messages and drains the queue through wrapPacket and
 * serializeQueue. run then sends the result with sendHttp or sendSocket according to networkMode,
 * appends any reply to incomingQueue and calls the subclass's onTick. The connection, streams,
 * workerThread and stopped are reset by closeStreams, stop and start, which reconnect chains
 * together, and many methods read and write static GameCanvas state.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public abstract class ServerLink implements JobConstants , Runnable{

    /**
     * Four-byte tag written at the start of every wrapped body; readResponse rejects any reply
     * whose first four bytes differ from it.
     */
    private static final byte[] dataHeader = {88, 68, 65, 84};
    /**
     * Written after the lead bytes and the type byte in the outer frame, for every network mode
     * other than 0.
     */
    private static final byte[] trailerMarker = {88, 79, 67, 75};
    /**
     * Reset to 0 at the end of every run pass that is not stopped.
     */
    public static byte pendingFlag = 0;
    /**
     * Set by sendDeviceInfo; nothing in this class clears it.
     */
    public static boolean reconnecting = false;
    /**
     * When true, run only sleeps a second per pass. buildPacket still runs before this check, so
     * the queue is drained on every pass even while stopped. stop sets it and start clears it.
     */
    boolean stopped;
    SocketConnection connection;
    /**
     * Target length in milliseconds of one run pass, set by setNetworkMode.
     */
    protected int pollInterval;
    /**
     * Written as a single byte in both login messages; this class never assigns it.
     */
    protected int sequenceNumber;
    /**
     * Host part of a "host~port" string; while it is null, openConnection and sendHttp do nothing.
     */
    protected String hostAddress;
    /**
     * Zero until the first packet is built, which keeps the idle keep-alive in sendHeartbeat from
     * firing before anything has been sent.
     */
    protected long lastSendTime;
    /**
     * Limits sendHttp to one retry after an empty reply; it is cleared again once the retry has
     * also failed.
     */
    boolean retried;
    private DataInputStream inputStream;
    private DataOutputStream outputStream;
    private Thread workerThread;
    /**
     * Number parsed from the text after "~" in parseHost.
     */
    protected int port = 1;
    /**
     * Mode 0 sends through sendHttp and modes 1 to 3 through sendSocket; run sends nothing for any
     * other value.
     */
    protected byte networkMode = 2;
    /**
     * Holds one byte array per message, each starting with its type code; serializeQueue empties
     * it while holding its lock.
     */
    protected Vector outgoingQueue = new Vector();
    /**
     * run appends raw reply bodies here; within this class it is otherwise only cleared, by
     * handleRequest.
     */
    protected Vector incomingQueue = new Vector();
    /**
     * An empty name means no account yet, so the heartbeat, the idle keep-alive and the ping are
     * all skipped.
     */
    protected String accountName = "";
    /**
     * Set once a request has been written and before its reply is read; cleared in buildPacket and
     * at the end of every run pass.
     */
    boolean hasPendingWrite = false;
    // True while a socket to the server is open.
    boolean connected;
    /**
     * The send helpers read UI state from this canvas and report errors through it.
     */
    protected GameCanvas view;

    /**
     * parseHost already calls start, so a string containing "~" launches the worker thread here;
     * without "~" no thread starts. setNetworkMode then fixes the mode and the poll interval.
     */
    public ServerLink(String s, int i, int j) {
        parseHost(s);
        setNetworkMode(i);
        view = GameCanvas.instance;
    }

    /**
     * Opens a socket only when none exists and a host is known, sets five options, opens both data
     * streams and marks the link connected. It returns true when nothing needed opening and false
     * only when an exception was thrown.
     */
    private boolean openConnection() {
        boolean ok = false;
        try {
            if ((connection == null) && (hostAddress != null)) {
                connection = (SocketConnection) ConnectionFactory.open("socket://" + hostAddress,  3, true);
                if (connection != null) {
                    connection.setOption((byte) 2, 0);
                    connection.setOption((byte) 0, 10);
                    connection.setOption((byte) 1, 5);
                    connection.setOption((byte) 3, 4064);
                    connection.setOption((byte) 4, 4064);
                    outputStream = connection.openDataOutput();
                    inputStream = connection.openDataInput();
                    connected = true;
                }

            }
            ok = true;
        } catch (Exception exception2) {
        }
        return ok;
    }

    /**
     * Heartbeats are queued first, so null means the queue is still empty. Example: a ping (2
     * bytes) with account "abc" serializes to 6 bytes and wraps to 4+5+2+6 = 17 bytes. Mode 2 then
     * adds 7 header bytes and a 4-byte length, giving 28; mode 0 adds only the length, giving 21.
     */
    private byte[] buildPacket() {
        DataOutputStream out = null;
        ByteArrayOutputStream buffer = null;
        try {
            hasPendingWrite = false;
            sendHeartbeat();
            if (outgoingQueue.isEmpty()) {
                return null;
            }
            buffer = new ByteArrayOutputStream();
            out = new DataOutputStream(buffer);
            // In mode 0 the case below writes no header, so the type byte is written only in the
            // other modes, where it is -1 and goes out as 0xFF.
            int type = (networkMode == 0) ? port : -1;
            switch (networkMode) {
                case 0:
                    break;
                default:
                    out.writeByte(GameCanvas.packetLeadByte);
                    out.writeByte(GameCanvas.packetSecondByte);
                    out.writeByte(type);
                    out.write(trailerMarker);
                    break;
            }
            byte[] body = wrapPacket();
            out.writeInt(body.length);
            out.write(body);
            out.flush();
            buffer.flush();
            byte[] packet = buffer.toByteArray();
            // Only a successfully built packet updates this, and sendHeartbeat measures idle time
            // against it.
            lastSendTime = System.currentTimeMillis();
            return packet;
        } catch (Exception ex) {
            return null;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (buffer != null) {
                    buffer.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Produces the tag, the account name as a two-byte length plus modified UTF-8, a two-byte
     * payload length and the payload itself. writeShort keeps only the low 16 bits of that length.
     */
    private byte[] wrapPacket() {
        DataOutputStream out = null;
        ByteArrayOutputStream buffer = null;
        try {
            buffer = new ByteArrayOutputStream();
            out = new DataOutputStream(buffer);
            byte[] payload = serializeQueue();
            out.write(dataHeader);
            out.writeUTF(accountName);
            out.writeShort(payload.length);
            out.write(payload);
            out.flush();
            buffer.flush();
            return buffer.toByteArray();
        } catch (Exception ex) {
            return null;
        } finally {
            try {
                if (out != null) out.close();
                if (buffer != null) buffer.close();
            } catch (Exception e) { }
        }
    }
    /**
     * Holding the queue's lock while counting, writing and clearing means that a message added by
     * flushPacket, whose Vector.addElement takes the same lock, lands wholly in this batch or in
     * the next one.
     */
    private byte[] serializeQueue() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] result = null;
        synchronized (outgoingQueue) {
        try {
            writeShort(out, outgoingQueue.size());
            for (int i = 0; i < outgoingQueue.size(); i++) {
                byte[] item = (byte[]) outgoingQueue.elementAt(i);
                // Items built by beginPacket start with their two-byte type code, so this prefix
                // counts only the bytes that follow it.
                writeShort(out, item.length - 2);
                out.write(item);
            }
            result = out.toByteArray();
            out.flush();
        } catch (Exception e) {
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
        // The queue is cleared even when writing failed, so those messages are discarded rather
        // than resent.
        outgoingQueue.removeAllElements();
        }

        // The whole payload goes out bit-inverted, and applying invertBytes again restores it.
        return invertBytes(result);
    }



    /**
     * Reads a four-byte tag, a flag byte, a four-byte length and the body. While probing, read
     * errors propagate so that sendSocket or sendHttp can record the probe as failed. Otherwise
     * they are absorbed here: the socket is reopened on the server-list screen when the session
     * belongs to this host, awaitingReply is cleared and null is returned.
     */
    private byte[] readResponse(DataInputStream in) throws IOException {
        byte[] header = new byte[4];
        if (GameCanvas.probingNetwork) {
            in.read(header);
        } else {
            try {
                in.read(header);
            } catch (Exception ex) {
                if (GameCanvas.gameState == GameCanvas.STATE_SERVERS && GameCanvas.sessionName.startsWith(GameCanvas.connection.hostAddress)) {
                    openConnection();
                }
                GameCanvas.awaitingReply = false;
                return null;
            }

        }
        byte[] result;
        if (!hasValidHeader(header)) {
            result = null;
        } else if (hasValidHeader(header)) {
            // a zero flag byte marks a body that has to be unpacked
            int compressed = in.read() == 0 ? 1 : 0;
            int length = in.readInt();
            // A length above 1048576 bytes is treated as a broken stream, so the connection is
            // rebuilt instead of allocating the buffer.
            if (length > 1048576) {
                reconnect();
                result = null;
            } else {
                byte[] body = new byte[length];
                in.readFully(body);
                result = compressed != 0 ? Decompressor.decompress(body) : body;
            }
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Complements every byte into a new array, for example 0x00 to 0xFF and 0x0F to 0xF0; a null
     * argument throws.
     */
    public static byte[] invertBytes(byte[] data) {
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = (byte) ~data[i];
        }
        return result;
    }

    /**
     * Compares only the first dataHeader.length bytes, which matches the four-byte array that
     * readResponse reads.
     */
    private boolean hasValidHeader(byte[] data) {
        if (data != null) {
            for (int i = 0; i < dataHeader.length; i++) {
                if (dataHeader[i] != data[i]) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
    /**
     * Sends the two login fields, a fixed device string, the client tag and an empty string.
     */
    public void sendClientInfo() {
        ByteArrayOutputStream out = beginPacket(2000);
        writeString(out, view.mailView.inputField.getText().trim());
        writeString(out, view.mailView.secondField.getText().trim());
        writeString(out, "Nokia/N73");
        writeString(out, GameCanvas.clientTag);
        writeString(out, "");
        flushPacket(out);
    }

    public void sendDeviceInfo() {
        reconnecting = true;
        ByteArrayOutputStream out = beginPacket(2005);
        writeString(out, "Nokia/N73");
        writeString(out, GameCanvas.clientTag);
        flushPacket(out);
    }

    /**
     * Closes any open socket first. A thread is created only when workerThread is null, which is
     * the case after stop, so each stop and start pair yields a fresh thread.
     */
    public void start() {
        try {
            closeStreams();
            stopped = false;
            if (workerThread == null) {
                workerThread = new Thread(this);
            }
            if (!workerThread.isAlive()) {
                workerThread.start();
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Clearing workerThread makes the old thread's loop condition in run false, so that thread
     * exits after its current pass.
     */
    public void stop() {
        if (workerThread != null) {
            Thread.yield();
            stopped = true;
            workerThread = null;
        }
    }

    /**
     * Every message begins with its type as two big-endian bytes; the last type and a running
     * count are also recorded on GameCanvas.
     */
    public ByteArrayOutputStream beginPacket(int type) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeShort(out, type);
        GameCanvas.lastPacketType = type;
        GameCanvas.packetCount++;
        return out;
    }

    /**
     * Switches to socket mode 1 and queues the probe message, then marks the probe. If the socket
     * fails, sendSocket falls back to mode 0 and requeues the probe, and sendHttp then reports the
     * outcome.
     */
    public void sendInit() {
        setNetworkMode(1);
        flushPacket(beginPacket(4824));
        GameCanvas.probingNetwork = true;
    }

    public void sendByteCommand(byte b) {
        ByteArrayOutputStream out = beginPacket(2201);
        writeByte(out, b);
        writeInt(out, GameCanvas.currentMapId);
        flushPacket(out);
    }

    /**
     * Does nothing unless the slot has a level. Every skill in the same category and group, the
     * slot itself included, gets its cooldown raised to at least this slot's cooldown time.
     * Example: with a time of 30, a same-group cooldown of 10 becomes 30 and one of 50 stays at
     * 50.
     */
    void sendSkillUse(byte slot, int target, int param) {
        if (view.skillLevels[slot] > 0) {
            for (int i2 = 0; i2 < view.skillCooldowns.length; i2++) {
                if (view.skillCategories[i2] == view.skillCategories[slot] && view.skillGroups[i2] == view.skillGroups[slot] && view.skillCooldowns[i2] < view.skillCooldownTimes[slot]) {
                    view.skillCooldowns[i2] = view.skillCooldownTimes[slot];
                }
            }
            GameCanvas.logDebug("第" + slot + "个:冷却时间: " + view.skillCooldowns[slot] + ",范围: " + view.skillRanges[slot] + ",目标类型: " + view.skillTargetTypes[slot]);
            ByteArrayOutputStream out = beginPacket(3453);
            writeByte(out, slot);
            writeByte(out, target);
            writeInt(out, param);
            flushPacket(out);
        }
    }

    void sendCommand(int b, int amount) {
        ResourceLoader.startLoading(false);
        // Packs page and slot as page*8+slot, so page 2, slot 3 gives 19; writeByte keeps only the
        // low 8 bits.
        byte action = (byte) (BasePanel.pageIndex * 8 + BasePanel.slotIndex);
        ByteArrayOutputStream out = beginPacket(3452);
        writeByte(out, action);
        writeByte(out, b);
        writeInt(out, amount);
        flushPacket(out);
    }

    public void sendAttackAction(int targetKind, int targetId, int rank) {
        ByteArrayOutputStream out = beginPacket(2501);
        writeByte(out, targetKind);
        writeInt(out, targetId);
        writeByte(out, rank);
        flushPacket(out);
        GameCanvas.logDebug("攻击动作: ----------------------  " + targetKind + ", " + targetId + "," + rank);
    }

    /**
     * Records the error text, optionally closes the dialog, ends loading, clears awaitingReply and
     * shows the message.
     */
    protected void handleCommandError(int code, String msg, String param, boolean reload) {
        GameCanvas.lastError = code + ",msg:" + msg + ",iParam:" + param;
        if (reload) {
            view.closeDialog();
        }
        ResourceLoader.finishLoading();
        GameCanvas.awaitingReply = false;
        view.showMessage(msg, (byte) 0);
        view.errorParam = param;
        GameCanvas.logDebug("指令:" + code + "fasle: " + msg);
    }

    /**
     * Each argument is written according to its boxed type: Byte as 1 byte, Short 2, Integer 4,
     * Long 8 and String with a length prefix. Any other type, and null, is skipped silently, so
     * the message carries fewer fields.
     */
    public void sendPacket(int id, Object[] args, boolean closeDialog) {
        ByteArrayOutputStream out = beginPacket(id);
        for (int i = 0; i < args.length; i++) {
            Object param = args[i];
            if (param instanceof Byte) {
                writeByte(out, ((Byte) param).byteValue());
            } else if (param instanceof Short) {
                writeShort(out, ((Short) param).shortValue());
            } else if (param instanceof Integer) {
                writeInt(out, ((Integer) param).intValue());
            } else if (param instanceof Long) {
                writeLong(out, ((Long) param).longValue());
            } else if (param instanceof String) {
                writeString(out, (String) param);
            }
        }
        flushPacket(out);
        if (closeDialog) {
            GameCanvas.instance.closeDialog();
        }
    }

    public void sendLong(long value) {
        GameCanvas.logDebug("发送: " + value);
        ByteArrayOutputStream out = beginPacket(3801);
        writeLong(out, value);
        flushPacket(out);
    }

    /**
     * Requests that are null or shorter than 7 characters are ignored. Except for the early return
     * when there is nothing to attack, every request is then sent as a string under type 2206
     * through link, which need not be this object. With player flag 11, the three listed prefixes
     * also queue sendMenu before the request itself.
     */
    public void handleRequest(ServerLink link, String request) {
        if (request != null && request.length() >= 7) {
            GameCanvas.logDebug("通用request = " + request);
            BasePanel.pendingInput = null;

            if (Flags.store.getStep() == 20 && request.equals("S:12703&1032009&1065")) {
                Flags.store.advanceStep();
            }
            if (GameCanvas.player.hasFlag(11) && (request.startsWith("S:13004") || request.startsWith("S:13007") || request.startsWith("S:13016"))) {
                sendMenu();
            } else {
                if (request.startsWith("S:12134")) {
                    if (Monster.monsters == null || Monster.monsters.length <= 0) {
                        view.showAlert("亲,找不到可攻击的活物(不包括人)!", true);
                        return;
                    }
                } else if (request.startsWith("S:13211")) {
                    view.pendingAction = 0;
                } else if (request.startsWith("S:12100")) {
                    // Dropping the first three characters and splitting on "&" leaves the new
                    // "host~port" as the second part: "S:12100&h~9" gives {"2100", "h~9"}. The
                    // socket is closed, the worker stopped and both queues cleared before
                    // parseHost restarts it, so the request queued below goes to the new host.
                    String s2 = request.substring(3, request.length());
                    String[] parts = TextUtil.splitByDelimiter(s2, "&");
                    try {
                        if (connection != null) {
                            connection.close();
                        }
                        connection = null;
                        stop();
                        if (incomingQueue != null) {
                            incomingQueue.removeAllElements();
                        }

                        if (outgoingQueue != null) {
                            outgoingQueue.removeAllElements();
                        }
                    } catch (Exception exception) {
                    }
                    parseHost(parts[1]);
                }
            }

            ResourceLoader.startLoading(false);
            ByteArrayOutputStream out = link.beginPacket(2206);
            link.writeString(out, request);
            link.flushPacket(out);
        }
    }

    public void sendCharacter(Npc npc) {
        ResourceLoader.startLoading(false);
        ByteArrayOutputStream out = beginPacket(2208);
        writeInt(out, GameCanvas.currentMapId);
        writeShort(out, npc.typeId);
        writeByte(out, npc.iconIndex);
        flushPacket(out);
    }

    /**
     * Queues the finished bytes and closes the buffer; a null buffer is ignored.
     */
    public void flushPacket(ByteArrayOutputStream out) {
        if (out != null) {
            try {
                out.flush();
                byte[] data = out.toByteArray();
                if (data != null) {
                    outgoingQueue.addElement(data);
                }
                out.close();
            } catch (Exception exception3) {
            }
        }
    }

    /**
     * Keeps the low 8 bits: -1 is written as 0xFF and 300 as 44.
     */
    public void writeByte(ByteArrayOutputStream out, int v) {
        int masked = v & 255;
        try {
            out.write(masked);
        } catch (Exception exception5) {
        }
    }

    /**
     * Writes eight bytes, highest first: 258 becomes 00 00 00 00 00 00 01 02.
     */
    public void writeLong(ByteArrayOutputStream out, long l) {
        for (int byteIndex = 7; byteIndex >= 0; byteIndex--) {
            int octet = (int) (l >> byteIndex * 8) & 255;
            try {
                out.write(octet);
            } catch (Exception exception) {
                break;
            }
        }
    }

    /**
     * Writes a two-byte length followed by the UTF-8 bytes from MathUtil. When the encoder returns
     * null, nothing is written, not even the length.
     */
    public void writeString(ByteArrayOutputStream out, String v) {
        try {
            byte[] data = MathUtil.encodeUtf8(v);
            if (data != null) {
                writeShort(out, data.length);
                out.write(data);
            }
        } catch (Exception exception) {
        }
    }

    public void sendString(String text) {
        ByteArrayOutputStream out = beginPacket(3480);
        writeString(out, text);
        flushPacket(out);
        view.closeDialog();
    }

    public void sendShort(short s) {
        ByteArrayOutputStream out = beginPacket(3512);
        writeShort(out, s);
        flushPacket(out);
    }

    /**
     * The flag selects type 2152 or 2104, and the account is also stored in Settings.
     */
    void sendLogin(boolean flag, String account, boolean remember) {
        ByteArrayOutputStream out = beginPacket(flag ? 2152 : 2104);
        writeString(out, getAccountName());
        writeString(out, account);
        Settings.account = account;
        writeByte(out, sequenceNumber);
        writeByte(out, remember ? 1 : 0);
        GameCanvas.logDebug("++++++++++>>>>" + getAccountName() + ",  " + account + ", " + sequenceNumber);
        flushPacket(out);
    }

    /**
     * Closes output, input and then the socket. connection is nulled and connected cleared even if
     * a close threw, so the next openConnection starts afresh.
     */
    public void closeStreams() {
        if (connection != null) {
            try {
                if (outputStream != null) {
                    outputStream.close();
                    outputStream = null;
                }
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }
                connection.close();
            } catch (IOException exception) {
            }
        }
        connection = null;
        connected = false;
    }

    /**
     * ResourceLoader.ready guards against duplicate requests. The first call clears it and sends;
     * later calls only log until ready is set again elsewhere.
     */
    public void sendMapSwitch(byte destination) {
        if (!ResourceLoader.ready) {
            GameCanvas.logDebug("请求切换地图重复了...");
        } else {
            ResourceLoader.ready = false;
            ByteArrayOutputStream out = beginPacket(2200);
            writeInt(out, GameCanvas.currentMapId);
            writeByte(out, destination);
            flushPacket(out);
            GameRole.clearTarget();
            GameCanvas.player.stopMoving();
            GameCanvas.logDebug("请求切换地图:   " + destination +"," + GameCanvas.currentMapId + ", ");
        }
    }

    void sendRequestCode(int v) {
        handleRequest(this, "S:12113&0&" + v);
        ResourceLoader.startLoading(true);
    }

    /**
     * Once a (type, id) pair is marked in PacketHandler, further calls with that pair send
     * nothing.
     */
    void sendItemUse(int type, int id) {
        if (PacketHandler.isMarked(type, id)) {
            return;
        }
        PacketHandler.mark(type, id);
        ByteArrayOutputStream out = beginPacket(5000);
        writeString(out, "S");
        writeByte(out, type);
        writeInt(out, id);
        flushPacket(out);
    }

    public void sleep(long time) {
        try {
            Thread.sleep(time);
        } catch (Exception exception) {
        }
    }

    /**
     * Writes four bytes, highest first: 0x01020304 becomes 01 02 03 04, and -1 becomes FF FF FF
     * FF.
     */
    public void writeInt(ByteArrayOutputStream out, int v) {
        for (int i2 = 3; i2 >= 0; i2--) {
            int i3 = v >> i2 * 8 & 255;
            try {
                out.write(i3);
            } catch (Exception exception) {
                break;
            }
        }
    }

    public void sendText(String text) {
        ByteArrayOutputStream out = beginPacket(3490);
        writeString(out, text);
        flushPacket(out);
        view.closeDialog();
    }

    /**
     * Posts the packet and reads the reply through readResponse. In mode 0 the POST goes to a
     * fixed address and carries the real host in the X-Online-Host header; otherwise it goes
     * straight to hostAddress.
     */
    public byte[] sendHttp(byte[] v) {
        if (hostAddress == null)
            return null;
        byte[] data = null;
        HttpConnection conn = null;
        // -1 reports the probed network type as working, anything else reports a failed probe
        int status = -1;
        try {
            boolean useLoopback = (networkMode == 0);
            String url = useLoopback ? "http://10.0.0.172:80" : "http://" + hostAddress;
            try {
                conn = (HttpConnection) ConnectionFactory.open(url,  3, true);
            } catch (Exception exception) {
                // A connection that cannot be opened counts as a failed probe while probing.
                status = GameCanvas.probingNetwork ? 1 : -1;
                return null;
            }
            conn.setMethod("POST");
            conn.setHeader("User-Agent", System.getProperty("microedition.platform"));
            conn.setHeader("Connection", "close");
            conn.setHeader("Content-Type", "application/octet-stream");
            if (useLoopback) {
                conn.setHeader("X-Online-Host", hostAddress);
            }
            OutputStream out = conn.openOutputStream();
            out.write(v);
            out.flush();
            if (out != null) {
                out.close();
            }
            // The status code is not checked; the body is read in every case.
            conn.getResponseCode();
            hasPendingWrite = true;
            DataInputStream in = conn.openDataInput();
            data = readResponse(in);
            if (data != null) {
                return data;
            }
            if (404 == 200) {
                return null;
            }
            // After an empty or invalid reply, the request is retried once after a one-second
            // pause. The retry's own finally block clears probingNetwork first, so only the
            // innermost call reports the probe.
            Thread.sleep(1000L);
            if (!retried) {
                retried = true;
                return sendHttp(v);
            }
            status = GameCanvas.probingNetwork ? 1 : -1;
            retried = false;
            return data;
        } catch (Exception exception) {
            status = GameCanvas.probingNetwork ? 1 : -1;
            return null;
        } finally {
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception ex) {
                }
            }
            // When probing, this clears the flag. If status stayed -1, it reports the chosen
            // network type, saves settings and reconnects; otherwise it reports failure.
            if (GameCanvas.probingNetwork) {
                GameCanvas.probingNetwork = false;
                if (status == -1) {
                    view.showMessage("您的最佳联网方式已设定为[" + GameStrings.networkTypes[getNetworkMode()] + "].", (byte) 0);
                    Settings.saveStatus();
                    reconnect();
                } else {
                    view.showMessage("检测失败.请检查您的网络设置,或稍后再试.", (byte) 0);
                }
            }
        }
    }

    public byte getNetworkMode()
    {
        return networkMode;
    }

    /**
     * awaitingReply is set before queuing, and sendStatus sends nothing while it stays set.
     */
    void sendFlag(byte flag) {
        GameCanvas.awaitingReply = true;
        ByteArrayOutputStream out = beginPacket(3103);
        writeByte(out, flag);
        flushPacket(out);
    }

    public void sendIntCommand(int intCommand) {
        ByteArrayOutputStream out = beginPacket(2605);
        // Only the low 8 bits of the value are sent.
        writeByte(out, intCommand);
        flushPacket(out);
    }

    public void sendPair(int v1, int v2) {
        ByteArrayOutputStream out = beginPacket(8120);
        writeInt(out, v1);
        writeByte(out, v2);
        flushPacket(out);
    }


    /**
     * Writes two bytes, highest first: 2206 becomes 0x08 0x9E.
     */
    public void writeShort(ByteArrayOutputStream out, int v) {
        for (int i2 = 1; i2 >= 0; i2--) {
            int i3 = v >> i2 * 8 & 255;
            try {
                out.write(i3);
            } catch (Exception exception) {
                break;
            }
        }
    }


    public void sendChat(String text) {
        handleRequest(this, "S:13005&0&" + text);
    }

    /**
     * Opens the socket if needed, writes the packet and returns the reply. On success status stays
     * -1, so while probing the finally block announces the mode, clears the probe and reconnects.
     * On an exception the link is rebuilt and status becomes 1.
     */
    public byte[] sendSocket(byte[] v)  {

        int status = -1;
        try {
            try
            {
                openConnection();
                if (v != null && outputStream != null) {
                    outputStream.write(v);
                    hasPendingWrite = true;
                    outputStream.flush();
                }
                return readResponse(inputStream);


            } catch (Exception exception1) {
                reconnect();
                status = 1;
            }
            // the socket probe failed, so probe again over HTTP
            if (GameCanvas.probingNetwork && getNetworkMode() == 1) {
                setNetworkMode(0);
                flushPacket(beginPacket(4824));
            }
            return null;
        }finally {
            if (!(status != -1 || !GameCanvas.probingNetwork)) {
                view.showMessage("联网配置成功，您现在使用的是(" + GameStrings.networkTypes[getNetworkMode()] + ")，如需更改联网设置，请访问“联网设定”进行修改。", (byte) 0);
                GameCanvas.probingNetwork = false;

                reconnect();


            }
        }

    }

    public String getAccountName() {
        return accountName;
    }

    /**
     * When i is zero or negative, the value is the entry of menuCodes at Settings.mode, or 0 when
     * that array is missing or too short.
     */
    public void sendSelect(int i) {
        ByteArrayOutputStream out = beginPacket(2001);
        writeString(out, Settings.name);
        writeString(out, Settings.title);
        int value;
        if (i <= 0) {
            value = (GameCanvas.menuCodes != null && Settings.mode < GameCanvas.menuCodes.length) ? (int) GameCanvas.menuCodes[Settings.mode] : 0;
        } else {
            value = i;
        }
        writeByte(out, value);
        flushPacket(out);
        // ResourceLoader.startLoading(true) is called only after the message is queued.
        ResourceLoader.startLoading(true);
    }

    public void sendQuery(String text) {
        handleRequest(this, "S:13016&3&" + text);
    }



    /**
     * Called once per run pass after the send and receive step; any exception it throws is
     * ignored.
     */
    public abstract void onTick() throws IOException;

    /**
     * Mode 0 polls every 1000 ms and modes 1 to 3 every 100 ms; any other mode leaves pollInterval
     * unchanged.
     */
    public void setNetworkMode(int mode) {
        networkMode = (byte) mode;
        switch (networkMode) {
            case 0:
                pollInterval = 1000;
                break;
            case 1:
            case 2:
            case 3:
                pollInterval = 100;
                break;
            default:
        }
    }

    public void sendLookup(String text) {
        String baseUrl = "S:1";
        String suffix = "&";
        boolean flag = Platforms.PLATFORM.isAlternateChannel();
        // Produces "S:14220&" on the alternate channel and "S:13015&" otherwise.
        String requestPrefix = baseUrl + (flag ? 4220 : 3015) + suffix;
        handleRequest(this, requestPrefix + text);
    }

    /**
     * A new worker thread replaces the current one. When this is called from run, the calling
     * thread leaves its loop after the current pass because workerThread no longer refers to it.
     */
    public void reconnect() {
        try {
            closeStreams();
            stop();
            GameCanvas.awaitingReply = false;
        } catch (Exception exception) {
        }
        start();
    }

    /**
     * "h~8080" sets host "h" and port 8080. Without "~", it returns false and changes nothing.
     * With GameCanvas.fixedHost, only the port changes. A non-numeric port throws before start is
     * reached.
     */
    public boolean parseHost(String v) {
        int split = v.indexOf("~");
        if (split == -1) {
            return false;
        }
        if (!GameCanvas.fixedHost) {
            hostAddress = v.substring(0, split);
        }
        split++;
        port = Integer.parseInt(v.substring(split, v.length()));
        start();
        return true;
    }

    /**
     * In game, sendPing always queues on this link, so the queue is never empty and the 30-second
     * keep-alive below fires only outside the game. The 9104 message goes to
     * GameCanvas.connection, which may be a different link.
     */
    public void sendHeartbeat() {
        if (view != null && accountName != null && !accountName.equals("") && GameCanvas.inGame) {
            sendStatus();
            sendPing();
            ByteArrayOutputStream out = GameCanvas.connection.beginPacket(9104);
            GameCanvas.connection.writeByte(out, 0);
            GameCanvas.connection.flushPacket(out);
        }
        if (outgoingQueue.isEmpty() && lastSendTime > 0 && accountName != null && !accountName.equals("")) {
            if (System.currentTimeMillis() - lastSendTime >= 30000) {
                flushPacket(beginPacket(9204));
            }
        }
    }

    public void sendMenu() {
        ResourceLoader.startLoading(false);
        flushPacket(GameCanvas.connection.beginPacket(2131));
    }

    /**
     * Refuses when the scene has no monsters, sends the menu request under player flag 11 and
     * otherwise sends type 2135; sendAutoFight differs only in sending 2134.
     */
    public void sendAutoHang() {
        if ((Monster.monsters == null) || (Monster.monsters.length <= 0)) {
            view.showAlert("该场景不支持挂机!", true);
        } else {
            if (GameCanvas.player.hasFlag(11)) {
                sendMenu();
            } else {
                ResourceLoader.startLoading(false);
                flushPacket(GameCanvas.connection.beginPacket(2135));
            }
        }
    }

    public void sendAutoFight() {
        if ((Monster.monsters == null) || (Monster.monsters.length <= 0)) {
            view.showAlert("该场景不支持挂机!", true);
        } else {
            if (GameCanvas.player.hasFlag(11)) {
                sendMenu();
            } else {
                ResourceLoader.startLoading(false);
                flushPacket(GameCanvas.connection.beginPacket(2134));
            }
        }
    }

    /**
     * The first selection entry is a 1-based index into mapIds and is sent as that map's id in two
     * bytes, with 0 meaning none. The remaining entries go out as single bytes. The three map
     * arrays are nulled afterwards, so they must be rebuilt before the next call.
     */
    public void sendMapInfo() {
        GameRole.clearTarget();
        ResourceLoader.startLoading(false);
        ByteArrayOutputStream out = GameCanvas.connection.beginPacket(2130);
        for (int i = 0; i < view.mapSelection.length; i++) {
            if (i == 0) {
                writeShort(out, view.mapSelection[0] > 0 ? (int) view.mapIds[view.mapSelection[0] - 1] : 0);
            } else {
                writeByte(out, view.mapSelection[i]);
            }
        }
        flushPacket(out);
        view.mapIds = null;
        view.mapLabels = null;
        view.mapSelection = null;
    }

    void sendCharacterInfo() {
        ResourceLoader.startLoading(false);
        ByteArrayOutputStream out = beginPacket(3200);
        writeString(out, "0");
        writeString(out, "");
        writeString(out,view.roleTexts[0]);
        writeString(out, view.roleTexts[1]);
        writeString(out, view.roleStats[2]+"");
        writeString(out, (view.companion == null ? 0 : view.companion.kind)+"");
        writeString(out, (view.companion == null ? 0 : view.companion.grade)+"");
        // The three zeros and the speed are sent only when a companion exists, so the message is
        // longer in that case.
        if (view.companion != null) {
            writeString(out, "0");
            writeString(out, "0");
            writeString(out, "0");
            writeString(out, ((view.companion == null ? 0 : view.companion.speed)+""));
        }

        flushPacket(out);
    }

    /**
     * Sends the four point values as ints and sets awaitingReply, which holds back sendStatus.
     */
    public void sendStats() {
        GameCanvas.awaitingReply = true;
        ByteArrayOutputStream out = GameCanvas.connection.beginPacket(2114);
        for (int i = 0; i < 4; i++) {
            GameCanvas.connection.writeInt(out, view.pointValues[i]);
        }
        GameCanvas.connection.flushPacket(out);
    }

    void sendLoginRequest() {
        ResourceLoader.startLoading(false);
        ByteArrayOutputStream _out = beginPacket(2101);
        writeString(_out, accountName);
        writeString(_out, view.roleName);
        writeByte(_out, BasePanel.slotIndex);
        writeByte(_out, BasePanel.pageIndex);
        writeByte(_out, 0);
        Settings.account = view.roleName;
        writeByte(_out, sequenceNumber);
        flushPacket(_out);
    }

    public void sendTeamQuery() {
        ByteArrayOutputStream out = beginPacket(2105);
        writeString(out, "S");
        writeShort(out, GameCanvas.screenWidth);
        writeShort(out, GameCanvas.screenHeight);
        flushPacket(out);
    }

    public void sendServerConfig() {
        ByteArrayOutputStream out = beginPacket(2110);
        writeString(out, view.mailView.choiceList.getSelectedText());
        writeString(out, view.mailView.inputField.getText().trim());
        writeString(out, view.mailView.accountTypeList.getSelectedText());
        // A non-numeric second field throws here, before the message is queued.
        writeInt(out, Integer.parseInt(view.mailView.secondField.getText().trim()));
        writeString(out, view.mailView.optionList.getSelectedText());
        writeString(out, view.mailView.spareList.getSelectedText());
        writeString(out, view.mailView.spareList2.getSelectedText());
        writeString(out, view.mailView.fourthField.getText().trim());
        writeString(out, view.mailView.fifthField.getText().trim());
        writeString(out, view.mailView.thirdField.getText().trim());
        flushPacket(out);
    }

    public void sendNickname() {
        ByteArrayOutputStream out = beginPacket(2115);
        writeString(out, accountName);
        flushPacket(out);
    }

    public void sendMainMenu() {
        ByteArrayOutputStream out = beginPacket(2209);
        writeByte(out, 0);
        flushPacket(out);
        GameCanvas.logDebug("请求主菜单");
    }

    /**
     * Each pass builds a packet, sends it according to the mode, queues any reply, calls onTick
     * and then waits out the rest of pollInterval. Example: with 100 ms and a 30 ms pass it waits
     * 70 ms; after a 120 ms pass it only yields. The wait is on this object's monitor, so a notify
     * on the link ends the pause early.
     */
    @Override
    public void run() {

        while (Thread.currentThread() == workerThread) {
            long startTime = 0L;
            byte[] responsePacket = null;
            try{
                byte[] packet = buildPacket();
                startTime = System.currentTimeMillis();
                if (stopped) {
                    sleep(1000L);
                } else {
                    switch (networkMode) {
                        case 0:
                            if (packet != null) {
                                responsePacket = sendHttp(packet);
                            }

                            break;
                        case 1:
                        case 2:
                        case 3:
                            if (packet != null) {
                                responsePacket = sendSocket(packet);
                            }
                            break;
                        default:
                    }
                    if (responsePacket != null) {
                        hasPendingWrite = false;
                        incomingQueue.addElement(responsePacket);
                    }
                    try {
                        onTick();
                    } catch (Exception ex) {
                    }
                    synchronized (this) {
                        long delay = this.pollInterval - (System.currentTimeMillis() - startTime);
                        try {
                            if (delay > 0L) {
                                wait(delay);
                            } else {
                                Thread.yield();
                            }
                        } catch (Exception ex) {
                        }
                    }
                    pendingFlag = 0;
                }
            }catch (Exception ex){
                // Any failure in the pass rebuilds the link, which also hands the loop to a new
                // worker thread.
                reconnect();
            }finally {
                hasPendingWrite = false;
            }

    }
    }

    public void sendCancel() {
        ResourceLoader.startLoading(false);
        flushPacket(beginPacket(2213));
    }

    public void sendPing() {
        // An empty account name means no ping is sent.
        if (!"".equals(accountName)) {
            flushPacket(beginPacket(2205));
        }
    }

    public void sendStatus() {
        // Sends the last tile position only when nothing is loading, no reply is awaited, the
        // player is in game outside a popup and has moved to another tile.
        if ((!ResourceLoader.loading) && (!GameCanvas.awaitingReply) && (GameCanvas.inGame) && (!GameCanvas.inPopup)
                && (GameCanvas.player.hasMovedTile())) {
            ByteArrayOutputStream out = beginPacket(2204);
            writeByte(out, GameCanvas.player.lastTileX);
            writeByte(out, GameCanvas.player.lastTileY);
            flushPacket(out);
        }
    }

    void sendSpeed() {
        ByteArrayOutputStream out = beginPacket(2224);
        // Converts pixel positions to units of GameView.pixelSize; writeByte keeps only the low 8
        // bits of each.
        writeByte(out, GameCanvas.player.pixelX / GameView.pixelSize);
        writeByte(out, GameCanvas.player.pixelY / GameView.pixelSize);
        flushPacket(out);
    }

    public void sendClientHello() {
        ByteArrayOutputStream out = beginPacket(1000);
        writeString(out, accountName);
        writeString(out, "1.50");
        writeInt(out, GameCanvas.channelId);
        writeString(out, "");
        writeByte(out, networkMode);
        writeByte(out, GameCanvas.resumeSession ? 1 : 0);
        // The session fields are sent only for a resumed session, and resumeSession is then
        // cleared so they go out once.
        if (GameCanvas.resumeSession) {
            writeByte(out, Settings.sub);
            writeInt(out, Settings.level);
            writeString(out, Settings.account);
        }
        flushPacket(out);
        GameCanvas.resumeSession = false;
    }

    void sendTeamInfo() {
        ResourceLoader.startLoading(false);
        ByteArrayOutputStream out = beginPacket(3102);
        writeByte(out, view.tradeState);
        // When tradeState ends in the digit 1, two ints and two item entries follow, and an empty
        // slot is sent as -1, 0, 0.
        if (view.tradeState % 10 == 1) {
            writeInt(out, view.tradeSlots[0]);
            writeInt(out, view.tradeSlots[1]);
            for (int i = 0; i < 2; i++) {
                Item item = Item.getItemFromArray(view.tradeItems, i);
                if (item != null) {
                    writeByte(out, item.slot);
                    writeInt(out, item.itemId);
                    writeByte(out, item.level);
                } else {
                    writeByte(out, -1);
                    writeInt(out, 0);
                    writeByte(out, 0);
                }
            }
        }
        flushPacket(out);
    }

    public void sendAccount() {
        ByteArrayOutputStream out = beginPacket(2002);
        writeString(out, getAccountName());
        flushPacket(out);
    }

    /**
     * Sends the three text fields trimmed, in order.
     */
    public void sendServerSettings() {
        ByteArrayOutputStream out = beginPacket(2004);
        writeString(out, view.mailView.inputField.getText().trim());
        writeString(out, view.mailView.secondField.getText().trim());
        writeString(out, view.mailView.thirdField.getText().trim());
        flushPacket(out);
    }
}
