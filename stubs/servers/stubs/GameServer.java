/*
 * Stand-in for the game's server: a plain stand-in that lets the client in package unnamed run,
 * not a rebuild of the real server. It listens on loopback (127.0.0.1:9301 by default), reads the
 * client's frames as unnamed.ServerLink writes them in its socket modes and answers each frame
 * with exactly one frame as unnamed.ServerMessageHandler / PacketHandler read them (uncompressed
 * only). It keeps what it is told in memory (accounts, passwords, roles, positions, items,
 * monster HP, chat lines) and answers from that; an openid logs in with the openkey the sign-in
 * stand-in (SignInStandIn) gave it. Maps and the tile set are MapAssets'
 * placeholders. Recharge and payment requests always stay unpaid; nothing is ever credited.
 * Started by host.StartApp (servers list) through start(); tests use start(0) for a free port.
 */
package stubs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class GameServer {

    public static final int DEFAULT_PORT = 9301;
    /** Longest role name the client's form allows (its text says 1-5). */
    static final int MAX_NAME = 5;
    /** Roles an account may hold: the client keeps the first three of the list. */
    static final int MAX_ROLES = 3;
    static final byte SERVER_INDEX = 1;
    static final long RESPAWN_MS = 8000;

    private static final Map<Integer, GameServer> RUNNING = new HashMap<>();

    private final ServerSocket socket;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<Integer, Scene> scenes = new HashMap<>();
    private final List<String> chatLines = new ArrayList<>();
    private final Random random = new Random();
    private int nextRoleId = 10001;
    private int nextSession = 1;

    /** Starts the server on 127.0.0.1:9301; a second call (or a taken port) does nothing. */
    public static void start() {
        try {
            start(DEFAULT_PORT);
        } catch (UncheckedIOException e) {
            System.out.println("GameServer: port " + DEFAULT_PORT + " not free: " + e.getCause());
        }
    }

    /** Where the server has the role of this name: {map, tile x, tile y}, or null (for tests). */
    public static synchronized int[] position(int port, String roleName) {
        GameServer server = RUNNING.get(port);
        if (server != null) {
            synchronized (server) {
                for (Account account : server.accounts.values()) {
                    for (Role role : account.roles) {
                        if (role.name.equals(roleName)) {
                            return new int[] {role.mapId, role.x, role.y};
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Holds a second role of this name in game on the named role's tile, as if its client had just
     * entered the scene (for tests of two players, e.g. trade); it stays online for ONLINE_MS.
     */
    public static synchronized void hold(int port, String beside, String name) {
        GameServer server = RUNNING.get(port);
        synchronized (server) {
            Role near = server.findRole(beside);
            Account account = new Account(name, name);
            server.accounts.put(name, account);
            Role role = new Role(server.nextRoleId++, name, (byte) 0, (byte) 0);
            role.mapId = near.mapId;
            role.x = near.x;
            role.y = near.y;
            role.bag[0] = goods(101, 1);
            account.roles.add(role);
            Session s = server.newSession(account);
            s.role = role;
            s.inScene = true;
        }
    }

    /** Runs one command (its body as the client writes it) for a role held by hold(); its answer is dropped. */
    public static synchronized void act(int port, String name, int cmd, byte[] body) throws IOException {
        GameServer server = RUNNING.get(port);
        synchronized (server) {
            for (Session s : server.sessions.values()) {
                if (s.role != null && s.role.name.equals(name)) {
                    s.lastSeen = System.currentTimeMillis();
                    server.handle(s, cmd, new Request(body), new Answer());
                }
            }
        }
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port) and returns its port. */
    public static synchronized int start(int port) {
        if (port != 0 && RUNNING.containsKey(port)) {
            return port;
        }
        try {
            ServerSocket ss = new ServerSocket();
            ss.setReuseAddress(true);
            ss.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
            GameServer server = new GameServer(ss);
            RUNNING.put(ss.getLocalPort(), server);
            Thread t = new Thread(server::accept, "GameServer:" + ss.getLocalPort());
            t.setDaemon(true);
            t.start();
            return ss.getLocalPort();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private GameServer(ServerSocket socket) {
        this.socket = socket;
        scenes.put(MapAssets.VILLAGE, village());
        scenes.put(MapAssets.FIELD, field());
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket s = socket.accept();
                Thread t = new Thread(() -> serve(s), "GameServer-link");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    // ---- framing -------------------------------------------------------------------------

    /**
     * One link: frames of ServerLink.buildPacket (lead byte, second byte, type byte, "XOCK", int
     * length, "XDAT", UTF session, u16 length, inverted payload of u16 count and u16 length, u16
     * command, body per command), each answered by one "XDAT" frame. The HTTP mode (0) posts the
     * same frame without the 7-byte prefix; it gets the answer frame as the response body.
     */
    private void serve(Socket s) {
        try (Socket link = s) {
            DataInputStream in = new DataInputStream(link.getInputStream());
            DataOutputStream out = new DataOutputStream(link.getOutputStream());
            while (true) {
                byte[] prefix = new byte[7];
                try {
                    in.readFully(prefix);
                } catch (EOFException e) {
                    return;
                }
                if (new String(prefix, 0, 5, StandardCharsets.US_ASCII).equals("POST ")) {
                    servePost(in, out);
                    return;
                }
                if (prefix[3] != 'X' || prefix[4] != 'O' || prefix[5] != 'C' || prefix[6] != 'K') {
                    System.out.println("GameServer: not a client frame, link closed");
                    return;
                }
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                out.write(frame(handleFrame(body)));
                out.flush();
            }
        } catch (IOException e) {
            // the client dropped the link; it opens a new one when it needs to
        }
    }

    private static byte[] frame(byte[] answer) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        DataOutputStream f = new DataOutputStream(frame);
        f.writeBytes("XDAT");
        f.writeByte(1);
        f.writeInt(answer.length);
        f.write(answer);
        f.flush();
        return frame.toByteArray();
    }

    /** An HTTP POST (mode 0): headers up to the blank line, Content-Length bytes of frame. */
    private void servePost(DataInputStream in, DataOutputStream out) throws IOException {
        int length = -1;
        StringBuilder line = new StringBuilder();
        boolean first = true;
        while (true) {
            int c = in.read();
            if (c < 0) {
                return;
            }
            if (c != '\n') {
                if (c != '\r') {
                    line.append((char) c);
                }
                continue;
            }
            String header = line.toString();
            line.setLength(0);
            if (header.isEmpty() && !first) {
                break;
            }
            first = false;
            if (header.toLowerCase().startsWith("content-length:")) {
                length = Integer.parseInt(header.substring(15).trim());
            }
        }
        byte[] post = new byte[Math.max(0, length)];
        in.readFully(post);
        DataInputStream p = new DataInputStream(new ByteArrayInputStream(post));
        byte[] body = new byte[p.readInt()];
        p.readFully(body);
        byte[] answer = frame(handleFrame(body));
        out.writeBytes("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: "
                + answer.length + "\r\nConnection: close\r\n\r\n");
        out.write(answer);
        out.flush();
    }

    private byte[] handleFrame(byte[] body) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        byte[] tag = new byte[4];
        in.readFully(tag);
        if (!"XDAT".equals(new String(tag, StandardCharsets.US_ASCII))) {
            throw new IOException("no XDAT");
        }
        String sessionId = in.readUTF();
        byte[] payload = new byte[in.readUnsignedShort()];
        in.readFully(payload);
        for (int i = 0; i < payload.length; i++) {
            payload[i] = (byte) ~payload[i];
        }
        DataInputStream p = new DataInputStream(new ByteArrayInputStream(payload));
        Answer answer = new Answer();
        synchronized (this) {
            Session session = sessions.get(sessionId);
            if (session != null) {
                session.lastSeen = System.currentTimeMillis();
                drain(session, answer);
            }
            int count = p.readUnsignedShort();
            for (int i = 0; i < count; i++) {
                int len = p.readUnsignedShort();
                int cmd = p.readUnsignedShort();
                byte[] data = new byte[len];
                p.readFully(data);
                Request r = new Request(data);
                if (!isHeartbeat(cmd)) {
                    System.out.println("GameServer: <- " + cmd);
                }
                try {
                    session = handle(session, cmd, r, answer);
                } catch (IOException e) {
                    System.out.println("GameServer: bad " + cmd + ": " + e);
                }
            }
            tick();
            if (session != null) {
                syncOthers(session, answer);
                drain(session, answer);
            }
        }
        return answer.toBytes();
    }

    /** What happened for this client since its last frame goes into the answer, oldest first. */
    private static void drain(Session session, Answer answer) {
        Entry e;
        while ((e = session.outbox.poll()) != null) {
            answer.entries.add(e);
        }
    }

    private static boolean isHeartbeat(int cmd) {
        return cmd == 2204 || cmd == 2205 || cmd == 9104 || cmd == 9204;
    }

    // ---- commands ------------------------------------------------------------------------

    /** Handles one command; returns the session the following commands of the frame belong to. */
    private Session handle(Session session, int cmd, Request r, Answer a) throws IOException {
        switch (cmd) {
        case 2000:
            register(r.str(), r.str(), a);
            return session;
        case 2005:
            return quickRegister(a);
        case 2001:
            return logIn(r.str(), r.str(), a);
        case 2002:
            // back to the menu: the role leaves the world
            if (session != null) {
                endTrade(session);
                session.role = null;
                session.inScene = false;
            }
            a.add(2002, new Out());
            return session;
        case 2110:
            // the full registration form: type, account, area, int password, then more choices
            r.str();
            String name = r.str();
            r.str();
            register(name, "" + r.i32(), a);
            return session;
        case 2004:
            changePassword(r.str(), r.str(), r.str(), a);
            return session;
        case 4824: {
            Out o = new Out();
            o.writeUTF("网络连接正常");
            a.add(4824, o);
            return session;
        }
        case 2205:
        case 9104:
        case 9204:
        case 1000:
        case 2105:
        case 2106:
        case 2107:
        case 2115:
        case 2209:
        case 3453:
        case 3512:
        case 8120:
        case 9200:
        case 9201:
        case 9202:
        case 9206:
        case 9207:
        case 9208:
            return session;
        default:
            break;
        }
        if (session == null) {
            if (!isHeartbeat(cmd)) {
                a.error(cmd, "请先登录", "");
            }
            return null;
        }
        switch (cmd) {
        case 2101:
            r.str();
            createRole(session, r.str(), r.u8(), r.u8(), a);
            break;
        case 2104:
        case 2152:
            r.str();
            enterGame(session, r.str(), a);
            break;
        case 2206:
            request(session, r.str(), a);
            break;
        default:
            if (session.role == null) {
                if (!isHeartbeat(cmd)) {
                    a.error(cmd, "请先选择角色", "");
                }
            } else {
                inGame(session, cmd, r, a);
            }
            break;
        }
        return session;
    }

    private void inGame(Session s, int cmd, Request r, Answer a) throws IOException {
        Role role = s.role;
        switch (cmd) {
        case 2200:
            usePortal(s, r.i32(), r.u8(), a);
            break;
        case 2201:
            sceneStep(s, r.u8(), r.i32(), a);
            break;
        case 2204:
        case 2224:
            walk(role, r.u8(), r.u8());
            break;
        case 4200: {
            byte[] png = MapAssets.minimapPng(scene(role.mapId).map, 4);
            Out o = new Out();
            o.writeShort(png.length);
            o.write(png);
            a.add(4200, o);
            break;
        }
        case 5000:
            r.str();
            resource(r.u8(), r.i32(), a);
            break;
        case 3102:
            tradeOffer(s, r, a);
            break;
        case 3103:
            tradeConfirm(s, r.u8(), a);
            break;
        case 2501:
            attack(s, r.u8(), r.i32(), a);
            break;
        case 2601:
            chat(s, r.u8(), r.str(), r.str(), a);
            break;
        case 2208:
            talk(s, r.i32(), r.i16(), a);
            break;
        case 3801:
            role.settings = r.i64();
            break;
        case 3525: {
            int skill = r.i16();
            int kind = r.u8();
            int target = r.i16();
            if (skill == SKILL_ID) {
                hit(s, kind, target, 12 + random.nextInt(9), a);
            }
            break;
        }
        case 3452: {
            // a shortcut set on the shortcut screen: key index, the picker's tab, the entry's id
            int index = r.u8();
            int[] key = {r.u8(), r.i32()};
            role.keys.put(index, key);
            Out o = new Out();
            o.writeByte(index);
            keyView(o, role, key);
            a.add(3452, o);
            break;
        }
        case 2605: {
            // key 1-16 on a goods key (GameCanvas.useSlot): the item used from the bag, then the key's amount
            int index = r.u8();
            int[] key = role.keys.get(index);
            int slot = key != null && key[0] == 1 ? goodsSlot(role, key[1]) : -1;
            if (slot >= 0) {
                useItem(role, slot, a);
                Out o = new Out();
                o.writeByte(index);
                keyView(o, role, key);
                a.add(3452, o);
            }
            break;
        }
        case 5005: {
            Out o = new Out();
            o.writeShort(role.level);
            o.writeInt(role.gold);
            o.writeByte(0);
            a.add(5005, o);
            break;
        }
        case 3480:
            guild(role, r.str(), a);
            break;
        case 3490:
            a.add(2602, utf("帮会公告已发布."));
            break;
        case 2130: {
            // world-map travel: short map id (then route bytes)
            int to = r.i16();
            if (!scenes.containsKey(to)) {
                a.error(2130, "无法到达该地图.", "");
                break;
            }
            Scene scene = scenes.get(to);
            role.mapId = to;
            role.x = scene.spawnX;
            role.y = scene.spawnY;
            mapChange(s, a);
            break;
        }
        case 2213: {
            Out state = new Out();
            state.writeInt(-1);
            a.add(2222, state);
            break;
        }
        case 2131:
        case 2134:
        case 2135: {
            // stop / auto-fight / auto-hang: 2135 short mode, then 2222 -1 (ends the loading)
            Out mode = new Out();
            mode.writeShort(cmd == 2131 ? 0 : 1);
            a.add(2135, mode);
            Out state = new Out();
            state.writeInt(-1);
            a.add(2222, state);
            break;
        }
        default:
            System.out.println("GameServer: no answer for " + cmd);
            a.error(cmd, "该功能暂未开放.", "");
            break;
        }
    }

    // ---- accounts ------------------------------------------------------------------------

    /** 2000: account, password (device and tags follow). Answer 2000: byte 0 ok / 1 refused, text. */
    private void register(String name, String password, Answer a) {
        Out o = new Out();
        if (name.isEmpty() || password.isEmpty()) {
            o.writeByte(1);
            o.writeUTF("账号和密码不能为空.");
        } else if (accounts.containsKey(name)) {
            o.writeByte(1);
            o.writeUTF("该账号已被注册,请换一个账号.");
        } else {
            accounts.put(name, new Account(name, password));
            o.writeByte(0);
            o.writeUTF("注册成功,请牢记您的账号和密码.");
        }
        a.add(2000, o);
    }

    /** 2005: a generated account; answer 2005 (account, password, session, no hello) and 2000. */
    private Session quickRegister(Answer a) {
        String name;
        do {
            name = "yk" + (100000 + random.nextInt(900000));
        } while (accounts.containsKey(name));
        String password = "" + (100000 + random.nextInt(900000));
        Account account = new Account(name, password);
        accounts.put(name, account);
        Session s = newSession(account);
        Out o = new Out();
        o.writeUTF(name);
        o.writeUTF(password);
        o.writeUTF(s.id);
        o.writeBoolean(false);
        a.add(2005, o);
        a.add(2000, new Out());
        return s;
    }

    /**
     * 2001: account, password. Answer 2001 (session, no hello) and the role list, or an error.
     * A platform login (an openid with the openkey the sign-in stand-in gave it) needs no
     * registration: its account is made or takes the new key.
     */
    private Session logIn(String name, String password, Answer a) {
        if (SignInStandIn.isSignedIn(name, password)) {
            accounts.putIfAbsent(name, new Account(name, password));
            accounts.get(name).password = password;
        }
        Account account = accounts.get(name);
        if (account == null) {
            a.error(2001, "账号不存在,请先注册.", "");
            return null;
        }
        if (!account.password.equals(password)) {
            a.error(2001, "密码错误,请重新输入.", "");
            return null;
        }
        Session s = newSession(account);
        Out o = new Out();
        o.writeUTF(s.id);
        o.writeBoolean(false);
        a.add(2001, o);
        roleList(account, a);
        return s;
    }

    /** 2004: account, old password, new password. Answer 2004: the message. */
    private void changePassword(String name, String old, String password, Answer a) {
        Account account = accounts.get(name);
        Out o = new Out();
        if (account == null) {
            o.writeUTF("账号不存在.");
        } else if (!account.password.equals(old)) {
            o.writeUTF("原密码错误,密码未修改.");
        } else if (password.isEmpty()) {
            o.writeUTF("新密码不能为空.");
        } else {
            account.password = password;
            o.writeUTF("密码修改成功,请牢记新密码.");
        }
        a.add(2004, o);
    }

    private Session newSession(Account account) {
        for (Session old : new ArrayList<>(sessions.values())) {
            if (old.account == account) {
                endTrade(old);
                sessions.remove(old.id);
            }
        }
        Session s = new Session("S" + (nextSession++) + Integer.toHexString(random.nextInt(0x10000)), account);
        sessions.put(s.id, s);
        return s;
    }

    // ---- roles ---------------------------------------------------------------------------

    /** 2100: byte server index, byte count, per role UTF name, byte level, byte job, short id. */
    private void roleList(Account account, Answer a) {
        Out o = new Out();
        o.writeByte(SERVER_INDEX);
        o.writeByte(account.roles.size());
        for (Role role : account.roles) {
            o.writeUTF(role.name);
            o.writeByte(role.level);
            o.writeByte(role.job);
            o.writeShort(role.id);
        }
        a.add(2100, o);
    }

    /** 2101: name, job, sex. Answer 2101 with the reason or the success text (and the new list). */
    private void createRole(Session s, String name, int job, int sex, Answer a) {
        String refusal = null;
        name = name.trim();
        if (name.isEmpty()) {
            refusal = "角色昵称不能为空.";
        } else if (name.length() > MAX_NAME) {
            refusal = "角色昵称长度为1-" + MAX_NAME + "位.";
        } else if (findRole(name) != null) {
            refusal = "该角色昵称已被使用,请换一个.";
        } else if (s.account.roles.size() >= MAX_ROLES) {
            refusal = "角色数量已满,不能再创建.";
        }
        Out o = new Out();
        if (refusal != null) {
            o.writeUTF(refusal);
            a.add(2101, o);
            return;
        }
        Role role = new Role(nextRoleId++, name, (byte) job, (byte) sex);
        Scene start = scene(MapAssets.VILLAGE);
        role.mapId = start.map.id;
        role.x = start.spawnX;
        role.y = start.spawnY;
        role.equipment[0] = goods(101, 1);
        role.equipment[1] = goods(102, 1);
        role.bag[0] = goods(201, 5);
        role.bag[1] = goods(202, 3);
        role.bag[2] = goods(103, 1);
        role.quests.put(1, 0);
        s.account.roles.add(role);
        o.writeUTF("角色创建成功!");
        a.add(2101, o);
        roleList(s.account, a);
    }

    private Role findRole(String name) {
        for (Account account : accounts.values()) {
            for (Role role : account.roles) {
                if (role.name.equals(name)) {
                    return role;
                }
            }
        }
        return null;
    }

    /**
     * 2104: role name. Answer 2104 (session, GameRole.readRoleData: int id, UTF name, byte
     * variant, int map, short x, short y in 16ths of a tile, UTF subtitle, 8 profile bytes with
     * job and sex first), then the map change 2200.
     */
    private void enterGame(Session s, String name, Answer a) {
        Role role = null;
        for (Role r : s.account.roles) {
            if (r.name.equals(name)) {
                role = r;
            }
        }
        if (role == null) {
            a.error(2104, "角色不存在.", "");
            return;
        }
        s.role = role;
        Out o = new Out();
        o.writeUTF(s.id);
        o.writeInt(role.id);
        o.writeUTF(role.name);
        o.writeByte(0);
        o.writeInt(role.mapId);
        o.writeShort(role.x * 16 + 8);
        o.writeShort(role.y * 16 + 8);
        o.writeUTF("");
        o.write(new byte[] {role.job, role.sex, 0, 0, 0, 0, 0, 0});
        a.add(2104, o);
        mapChange(s, a);
    }

    // ---- world ---------------------------------------------------------------------------

    /**
     * 2200: int map, UTF map name, byte condition, long settings, short tile index, a skipped
     * byte, byte loaded, short tile index (where the scene handshake places the player), byte
     * layer, UTF banner.
     */
    private void mapChange(Session s, Answer a) {
        Role role = s.role;
        s.seen.clear();
        s.inScene = false;
        Scene scene = scene(role.mapId);
        int tile = role.y * scene.map.size + role.x;
        Out o = new Out();
        o.writeInt(scene.map.id);
        o.writeUTF(scene.map.name);
        o.writeByte(0);
        o.writeLong(role.settings);
        o.writeShort(tile);
        o.writeByte(0);
        o.writeByte(0);
        o.writeShort(tile);
        o.writeByte(0);
        o.writeUTF("欢迎来到" + scene.map.name + "!");
        a.add(2200, o);
    }

    /** 2200 from the client: current map, portal index. Answer: the other map's 2200. */
    private void usePortal(Session s, int mapId, int index, Answer a) {
        Scene scene = scene(s.role.mapId);
        if (mapId != scene.map.id || index < 0 || index >= scene.portals.size()) {
            a.error(2200, "此处无法通行.", "");
            return;
        }
        Portal portal = scene.portals.get(index);
        s.role.mapId = portal.toMap;
        s.role.x = portal.toX;
        s.role.y = portal.toY;
        mapChange(s, a);
    }

    /**
     * 2201 step 0 (map loaded): answer 2201 step 0 (monster types, monsters with their 2301
     * record, NPCs, safe points) and 2303 (the portals as map signs: short tile, short target
     * map, byte type, UTF name, byte lock). Step 1 (scene loaded): 2201 step 1 and the money
     * fields 2307/1.
     */
    private void sceneStep(Session s, int step, int mapId, Answer a) {
        Scene scene = scene(s.role.mapId);
        Out o = new Out();
        o.writeByte(step);
        if (step == 0) {
            s.inScene = true;
            o.writeByte(scene.types.size());
            for (MonsterType t : scene.types) {
                o.writeShort(t.id);
                o.writeByte(t.attack);
                o.writeUTF(t.name);
                o.writeShort(t.spriteOffset);
                o.writeShort(t.width);
                o.writeShort(t.height);
            }
            o.writeByte(scene.monsters.size());
            for (Monster m : scene.monsters) {
                o.writeShort(m.type.id);
                o.writeByte(m.x);
                o.writeByte(m.y);
                monsterRecord(o, m, false);
            }
            o.writeByte(scene.npcs.size());
            for (Npc n : scene.npcs) {
                o.writeShort(n.typeId);
                o.writeUTF(n.name);
                o.writeShort(n.y * scene.map.size + n.x);
                o.writeByte(40);
                o.writeByte(n.sprite);
                o.writeByte(0);
                o.writeByte(0);
            }
            o.writeByte(1);
            o.writeShort(scene.spawnX);
            o.writeShort(scene.spawnY);
            o.writeByte(0);
            a.add(2201, o);
            Out p = new Out();
            p.writeInt(scene.map.id);
            p.writeByte(scene.portals.size());
            for (Portal portal : scene.portals) {
                p.writeShort(portal.y * scene.map.size + portal.x);
                p.writeShort(portal.toMap);
                p.writeByte(0);
                p.writeUTF(scene(portal.toMap).map.name);
                p.writeByte(0);
            }
            a.add(2303, p);
        } else {
            a.add(2201, o);
            money(s.role, a);
            skills(s.role, a);
        }
    }

    static final int SKILL_ID = 1;
    private final Map<String, String> guilds = new HashMap<>();

    /**
     * The one skill, 重击: 2307 field 0 (byte count, per skill SkillUpdate: int id, byte category,
     * byte cooldown base, short cost, byte unlock level, short power, short range, UTF, short
     * damage, byte mastery, short effect, byte slot) and the skill bar 3450 (byte count, byte
     * index and key view each, byte mode -1): key 0 and the keys the player set with 3452.
     */
    private void skills(Role role, Answer a) {
        // 2307 field 16 (GameRole.readStats): level, hp (of 25), max hp, mp (of 25), max mp, rank
        Out stats = new Out();
        stats.writeByte(16);
        stats.writeByte(role.level);
        stats.writeByte(25);
        stats.writeInt(100);
        stats.writeByte(25);
        stats.writeInt(50);
        stats.writeByte(0);
        a.add(2307, stats);
        Out o = new Out();
        o.writeByte(0);
        o.writeByte(1);
        o.writeInt(SKILL_ID);
        o.writeByte(0);
        o.writeByte(20);
        o.writeShort(5);
        o.writeByte(1);
        o.writeShort(20);
        o.writeShort(10);
        o.writeUTF("重击");
        o.writeShort(0);
        o.writeByte(1);
        o.writeShort(0);
        o.writeByte(0);
        a.add(2307, o);
        Out bar = new Out();
        bar.writeByte(role.keys.size());
        for (Map.Entry<Integer, int[]> e : role.keys.entrySet()) {
            bar.writeByte(e.getKey());
            keyView(bar, role, e.getValue());
        }
        bar.writeByte(-1);
        a.add(3450, bar);
    }

    /**
     * A key view (readKeyView): byte type (4 skill, 1 goods, -1 function, 0 empty), byte level (a
     * goods' count), byte flags (1: set), short id, UTF name, UTF text, short cooldown, byte target,
     * short cost, short duration, byte mode, short power. A goods key's type and id are the icon
     * group and frame drawShortcutScreen draws (png/s10; group 4 would make it a skill). A goods the
     * bag no longer holds, or an unknown skill or function, leaves the key empty.
     */
    private static void keyView(Out o, Role role, int[] key) {
        int slot = goodsSlot(role, key[1]);
        Item goods = slot < 0 ? null : role.bag[slot];
        boolean skill = key[0] == 0 && key[1] == SKILL_ID;
        int type = skill ? 4 : key[0] == 1 && goods != null ? 1 : key[0] == 2 && key[1] >= 1 && key[1] <= 6 ? -1 : 0;
        o.writeByte(type);
        o.writeByte(skill ? 1 : goods != null ? goods.count : 0);
        o.writeByte(type != 0 ? 1 : 0);
        o.writeShort(type != 0 && type != 1 ? key[1] : 0);
        o.writeUTF(skill ? "重击" : type == 1 ? goods.name : "");
        o.writeUTF(skill ? "对目标造成较高伤害" : type == 1 ? "使用背包中的" + goods.name : "");
        o.writeShort(skill ? 20 : 0);
        o.writeByte(skill ? 2 : 0);
        o.writeShort(skill ? 5 : 0);
        o.writeShort(0);
        o.writeByte(0);
        o.writeShort(skill ? 20 : 0);
    }

    /** The bag slot of the first goods to use (category 4) with this id, -1 when the bag holds none. */
    private static int goodsSlot(Role role, int id) {
        for (int i = 0; i < BAG_SLOTS; i++) {
            if (role.bag[i] != null && role.bag[i].category == 4 && role.bag[i].id == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * "S:13451" (设置 on the shortcut screen): 3451, what can be put on a key, two lists as
     * Item.readBasic reads them (short id, UTF name, short slot, UTF text, short level, byte
     * category, byte quality, byte kind): the skills, then the bag's goods to use.
     */
    private void shortcutChoices(Role role, Answer a) {
        Out o = new Out();
        o.writeByte(1);
        o.writeShort(SKILL_ID);
        o.writeUTF("重击");
        o.writeShort(0);
        o.writeUTF("对目标造成较高伤害");
        o.writeShort(1);
        o.writeByte(4);
        o.writeByte(1);
        o.writeByte(4);
        List<Item> goods = new ArrayList<>();
        for (Item it : role.bag) {
            if (it != null && it.category == 4) {
                goods.add(it);
            }
        }
        o.writeByte(goods.size());
        for (Item it : goods) {
            o.writeShort(it.id);
            o.writeUTF(it.name);
            o.writeShort(0);
            o.writeUTF("使用背包中的" + it.name);
            o.writeShort(it.count);
            o.writeByte(4);
            o.writeByte(0);
            o.writeByte(1);
        }
        a.add(3451, o);
    }

    /**
     * 3480: a guild name (1-6 characters, not taken). Answer 3480: the text the client shows, and
     * 2307/3 the guild name over the player.
     */
    private void guild(Role role, String name, Answer a) {
        name = name.trim();
        if (name.isEmpty() || name.length() > 6) {
            a.add(2602, utf("帮会名称长度为1-6位."));
        } else if (guilds.containsKey(name)) {
            a.add(2602, utf("该帮会名称已被使用."));
        } else {
            guilds.put(name, role.name);
            a.add(3480, utf("帮会「" + name + "」创建成功!"));
            // 2307/3: the role's own guild line, drawn over the player
            Out o = new Out();
            o.writeByte(3);
            o.writeUTF(name);
            a.add(2307, o);
        }
    }

    /** 2301 record: short index (bit 14 set: not silent), byte lives (0 = dead), byte 0, UTF label. */
    private static void monsterRecord(Out o, Monster m, boolean loud) {
        o.writeShort(m.index | (loud ? 1 << 14 : 0));
        o.writeByte(m.hp <= 0 ? 0 : Math.max(1, m.hp * 100 / m.type.maxHp));
        o.writeByte(0);
        o.writeUTF(m.type.name);
    }

    private void walk(Role role, int x, int y) {
        MapAssets.MapDef map = scene(role.mapId).map;
        if (x < map.size && y < map.size) {
            role.x = x;
            role.y = y;
        }
    }

    /**
     * 5000: type 1 tile set, 2 map, 7 another player's record (int data version 0, then
     * OtherPlayer.readFrom); anything else gets an empty payload (which clears the request).
     */
    private void resource(int type, int id, Answer a) {
        byte[] data = new byte[0];
        Session other = type == 7 ? online(id) : null;
        if (other != null) {
            data = playerRecord(other.role).toByteArray();
        }
        if (type == 1 && id == MapAssets.TILESET_ID) {
            data = MapAssets.tilesetBytes();
        } else if (type == 2 && scenes.containsKey(id)) {
            data = MapAssets.mapBytes(scenes.get(id).map);
        }
        Out o = new Out();
        o.writeByte(type);
        o.writeInt(id);
        o.writeShort(data.length);
        o.write(data);
        a.add(5000, o);
    }

    // ---- fight ---------------------------------------------------------------------------

    /**
     * 2501: byte kind (2 = monster), int monster index. Answer 2503 (byte 2, int index, byte 0 =
     * damage, short damage, int 0 = no effect); at 0 HP the monster dies (2301 lives 0) and comes back
     * later (2301 to everyone on the map).
     */
    private void attack(Session s, int kind, int target, Answer a) {
        hit(s, kind, target, 5 + random.nextInt(6), a);
    }

    private void hit(Session s, int kind, int target, int damage, Answer a) {
        if (kind != 2) {
            return;
        }
        Scene scene = scene(s.role.mapId);
        if (target < 0 || target >= scene.monsters.size()) {
            return;
        }
        Monster m = scene.monsters.get(target);
        if (m.hp <= 0) {
            return;
        }
        m.hp = Math.max(0, m.hp - damage);
        Out o = new Out();
        o.writeByte(2);
        o.writeInt(m.index);
        // status 0 with the damage as its value: the number the client shows rising over the target
        o.writeByte(0);
        o.writeShort(damage);
        o.writeInt(0);
        a.add(2503, o);
        if (m.hp == 0) {
            m.respawnAt = System.currentTimeMillis() + RESPAWN_MS;
            broadcast(scene, 2301, monsterOut(m));
            countKill(s, m);
        } else {
            strikeBack(s.role, m, a);
        }
    }

    /**
     * The monster hits back: 2502 (byte 2, int monster index, then a ReplayRecord: byte flags
     * (mode 0 = at the player, bit 3 clear = no effect text, state 1 = hit), int the player's
     * id, short damage, byte shown value).
     */
    private void strikeBack(Role role, Monster m, Answer a) {
        int damage = 1 + random.nextInt(Math.max(1, m.type.attack));
        Out o = new Out();
        o.writeByte(2);
        o.writeInt(m.index);
        o.writeByte(1 << 4);
        o.writeInt(role.id);
        o.writeShort(damage);
        o.writeByte(damage);
        a.add(2502, o);
    }

    private static Out monsterOut(Monster m) {
        Out o = new Out();
        monsterRecord(o, m, true);
        return o;
    }

    /** Brings back the monsters whose time has come and tells everyone on their map. */
    private void tick() {
        long now = System.currentTimeMillis();
        for (Scene scene : scenes.values()) {
            for (Monster m : scene.monsters) {
                if (m.hp <= 0 && m.respawnAt <= now) {
                    m.hp = m.type.maxHp;
                    broadcast(scene, 2301, monsterOut(m));
                }
            }
        }
    }

    private void broadcast(Scene scene, int cmd, Out o) {
        for (Session s : sessions.values()) {
            if (s.role != null && s.role.mapId == scene.map.id && online(s.role.id) == s) {
                s.outbox.add(new Entry(cmd, 0, o.toByteArray(), null, null));
            }
        }
    }

    // ---- chat ----------------------------------------------------------------------------

    /**
     * 2601: byte channel, target name, text. The line goes back as 2601 (byte channel, UTF
     * sender, int sender id, UTF text): world (3) to everyone in game, private (1) to the target
     * and the sender, any other channel to the sender alone (the stand-in has no teams or guilds).
     */
    private void chat(Session s, int channel, String target, String text, Answer a) {
        Out o = new Out();
        o.writeByte(channel);
        o.writeUTF(s.role.name);
        o.writeInt(s.role.id);
        o.writeUTF(text);
        Session to = null;
        if (channel == 1) {
            for (Session other : sessions.values()) {
                if (other.role != null && other.role.name.equals(target) && online(other.role.id) == other) {
                    to = other;
                }
            }
            if (to == null) {
                a.error(2601, "对方不在线.", "");
                return;
            }
        }
        chatLines.add(s.role.name + "->" + channel + (channel == 1 ? ":" + target : "") + ": " + text);
        for (Session other : sessions.values()) {
            if (other.role == null || online(other.role.id) != other) {
                continue;
            }
            if (other == s || channel == 3 || other == to) {
                other.outbox.add(new Entry(2601, 0, o.toByteArray(), null, null));
            }
        }
    }

    // ---- NPCs and generic requests -------------------------------------------------------

    /**
     * 2208: int map, short NPC type. Answer 2206: the NPC's dialog page (type 1: title, words and
     * option buttons, as CoinMerchant builds its own page); the village head sells goods and keeps
     * a storage.
     */
    private void talk(Session s, int mapId, int typeId, Answer a) {
        Scene scene = scene(s.role.mapId);
        Npc npc = null;
        for (Npc n : scene.npcs) {
            if (n.typeId == typeId) {
                npc = n;
            }
        }
        if (npc == null) {
            a.error(2208, "找不到此人.", "");
            return;
        }
        Out o = pages(1);
        if (npc.typeId == 1) {
            page(o, 1, npc.name, npc.words, new String[] {"商店", "S:13300&" + npc.typeId, "仓库", "S:16001",
                    "任务", "S:12713"}, null);
        } else {
            page(o, 1, npc.name, npc.words, new String[0], null);
        }
        a.add(2206, o);
    }

    /** PageSet.load head: byte mode 0, byte page count, byte current page 0. */
    private static Out pages(int count) {
        Out o = new Out();
        o.writeByte(0);
        o.writeByte(count);
        o.writeByte(0);
        return o;
    }

    /**
     * One PageSet page: byte type, byte default cell, UTF title, UTF body, UTF layout, int list
     * offset, UTF left and right soft-key commands, byte buttons (UTF label, UTF command), byte
     * cells (UTF text, UTF cell title, long flags, UTF command). buttons and cells hold
     * label/command pairs.
     */
    private static void page(Out o, int type, String title, String body, String[] buttons, String[] cells) {
        o.writeByte(type);
        o.writeByte(0);
        o.writeUTF(title);
        o.writeUTF(body);
        o.writeUTF("");
        o.writeInt(0);
        o.writeUTF("");
        o.writeUTF("");
        o.writeByte(buttons.length / 2);
        for (int i = 0; i < buttons.length; i += 2) {
            o.writeUTF(buttons[i]);
            o.writeUTF(buttons[i + 1]);
        }
        int n = cells == null ? 0 : cells.length / 2;
        o.writeByte(n);
        for (int i = 0; i < n; i++) {
            o.writeUTF(cells[2 * i]);
            o.writeUTF("");
            o.writeLong(1L << 12);
            o.writeUTF(cells[2 * i + 1]);
        }
    }

    /**
     * 2206: "S:1NNNN&args" (or "S:1&NNNN"). The answer is command NNNN where the client has one;
     * what the stand-in doesn't serve is answered with an error entry the client shows.
     */
    private void request(Session s, String text, Answer a) throws IOException {
        String[] parts = text.split("&", -1);
        String code = parts[0].startsWith("S:1") ? parts[0].substring(3) : parts[0];
        int first = 1;
        if (code.isEmpty() && parts.length > 1) {
            code = parts[1];
            first = 2;
        }
        String[] args = new String[Math.max(0, parts.length - first)];
        System.arraycopy(parts, first, args, 0, args.length);
        if (code.equals("2100")) {
            roleList(s.account, a);
            return;
        }
        if (code.equals("4300")) {
            // recharge ("S:14300&0", "S:1&4300"): never paid, nothing credited
            a.error(2206, "充值服务暂未开放,未产生任何扣费.", "");
            return;
        }
        if (s.role == null) {
            a.error(2206, "请先选择角色", "");
            return;
        }
        Role role = s.role;
        switch (code) {
        case "2704":
            menu(Math.max(0, num(args, 0)), a);
            return;
        case "2210":
            bag(role, a);
            return;
        case "2802":
            useItem(role, num(args, 0), a);
            return;
        case "2806":
            equip(role, num(args, 0), a);
            return;
        case "2807":
            takeOff(role, num(args, 0), a);
            return;
        case "6001":
            storage(role, a);
            return;
        case "6002":
            moveItem(role.bag, role.storage, num(args, 0), 6002, a);
            return;
        case "6003":
            moveItem(role.storage, role.bag, num(args, 0), 6003, a);
            return;
        case "3300":
            shop(role, a);
            return;
        case "3301":
            buy(role, num(args, 0), Math.max(1, num(args, 1)), a);
            return;
        case "2713":
            questList(role, a);
            return;
        case "2714":
            questDetail(role, num(args, 0), a);
            return;
        case "2750":
            mailList(role, a);
            return;
        case "2751":
            readMail(role, num(args, 0), a);
            return;
        case "2752":
            sendMail(role, args, a);
            return;
        case "2753":
            writeMail(a);
            return;
        case "8121":
            souls(a);
            return;
        case "3451":
            shortcutChoices(role, a);
            return;
        case "4501":
            pets(role, args.length > 0 ? args[0] : "0", a);
            return;
        case "3481": {
            // 创建帮会: 2223 shows the client's guild-name form (GameDialogs mode 10), which sends 3480
            Out o = new Out();
            o.writeByte(10);
            a.add(2223, o);
            return;
        }
        case "2703":
            players(s, a);
            return;
        case "3100":
            tradeStart(s, args.length > 0 ? args[0].trim() : "", a);
            return;
        case "3005":
            chat(s, 3, "", args.length > 1 ? args[1] : "", a);
            return;
        case "4210":
        case "4211":
        case "4212":
        case "4213":
        case "4214":
        case "4215":
            workshop(role, Integer.parseInt(code), args, a);
            return;
        case "4216":
            gemMining(role, num(args, 1), a);
            return;
        case "4220":
            stages(role, args, a);
            return;
        case "5005":
            // the hub's coin merchant icon ("S:15005&0") asks what request 5005 asks
            inGame(s, 5005, null, a);
            return;
        case "5006":
            a.add(2602, utf("紫水晶不足,无法兑换."));
            return;
        default:
            break;
        }
        a.error(2206, "该功能暂未开放.", "");
    }

    private static int num(String[] args, int i) {
        try {
            return i < args.length ? Integer.parseInt(args[i].trim()) : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Out utf(String text) {
        Out o = new Out();
        o.writeUTF(text);
        return o;
    }

    /**
     * "S:12704" (status-bar button), "S:12704&p": page p of the functions the stand-in serves, five
     * entries and 下一页 (the client's page fits six entries above its 返回).
     */
    private void menu(int p, Answer a) {
        String[] all = {"背包", "S:12210", "仓库", "S:16001", "任务", "S:12713", "聊天", "L:23",
                "邮件", "S:12750", "在线玩家", "S:12703", "强化", "S:14210", "宝石", "S:14216", "魂魄", "S:18121",
                "设置", "L:340", "充值", "S:14300&0", "使魔", "S:14501&0", "培养", "S:14501&2", "鉴定", "S:14211",
                "精炼", "S:14213", "升星", "S:14214", "升级", "S:14215", "快捷键", "L:40"};
        int from = Math.min(p * 10, all.length);
        int to = Math.min(from + 10, all.length);
        String[] buttons = Arrays.copyOfRange(all, from, to < all.length ? to + 2 : to);
        if (to < all.length) {
            buttons[10] = "下一页";
            buttons[11] = "S:12704&" + (p + 1);
        }
        Out o = pages(1);
        page(o, 1, "功能", "请选择:", buttons, null);
        a.add(2206, o);
    }

    // ---- items ---------------------------------------------------------------------------

    static final int EQUIP_SLOTS = 6;
    static final int BAG_SLOTS = 20;
    /** The goods the stand-in knows: id, name, level, category (1 weapon, 2 armour, 4 use), price. */
    private static final Object[][] GOODS = {
        {101, "木剑", 1, 1, 50}, {102, "布衣", 1, 2, 30}, {103, "铁剑", 5, 1, 200},
        {201, "小还丹", 1, 4, 10}, {202, "面包", 1, 4, 5},
    };

    static Item goods(int id, int count) {
        for (Object[] g : GOODS) {
            if ((Integer) g[0] == id) {
                return new Item(id, (String) g[1], (Integer) g[2], (Integer) g[3], count, (Integer) g[4]);
            }
        }
        return null;
    }

    /** 2210: two item lists (equipment, bag), each ubyte count and Item.readIfPresent records. */
    private void bag(Role role, Answer a) {
        Out o = new Out();
        items(o, role.equipment);
        items(o, role.bag);
        a.add(2210, o);
    }

    private static void items(Out o, Item[] slots) {
        o.writeByte(slots.length);
        for (int i = 0; i < slots.length; i++) {
            item(o, slots[i], i);
        }
    }

    /**
     * Item.readIfPresent: int id (0 = empty, nothing more), UTF name, short slot, short level,
     * byte category, quality, flag, kind, rank, int price, byte extra, byte count.
     */
    private static void item(Out o, Item it, int slot) {
        if (it == null) {
            o.writeInt(0);
            return;
        }
        o.writeInt(it.id);
        o.writeUTF(it.plus > 0 ? it.name + "+" + it.plus : it.name);
        o.writeShort(slot);
        o.writeShort(it.level);
        o.writeByte(it.category);
        o.writeByte(0);
        o.writeByte(0);
        // kind: the bag offers 装备 for 1 (wearables), 使用 for 0 (goods to use)
        o.writeByte(it.category == 4 ? 0 : 1);
        o.writeByte(0);
        o.writeInt(it.price);
        o.writeByte(it.plus);
        o.writeByte(it.count);
    }

    /** "S:12802&slot": use one of a bag slot's items. Answer 2802: int item id, byte slot. */
    private void useItem(Role role, int slot, Answer a) {
        Item it = slot >= 0 && slot < BAG_SLOTS ? role.bag[slot] : null;
        if (it == null || it.category != 4) {
            a.error(2802, "该物品不能使用.", "");
            return;
        }
        Out o = new Out();
        o.writeInt(it.id);
        o.writeByte(slot);
        a.add(2802, o);
        if (--it.count <= 0) {
            role.bag[slot] = null;
        }
    }

    /**
     * "S:12806&bag slot": wear a bag item. Answer 2806: short equipment slot, int item id, short
     * bag slot and, when something was worn there, short the bag slot it goes to (the same one).
     */
    private void equip(Role role, int slot, Answer a) {
        Item it = slot >= 0 && slot < BAG_SLOTS ? role.bag[slot] : null;
        if (it == null || it.category > EQUIP_SLOTS || it.category == 4) {
            a.error(2806, "该物品不能装备.", "");
            return;
        }
        int to = it.category - 1;
        Item worn = role.equipment[to];
        role.equipment[to] = it;
        role.bag[slot] = worn;
        Out o = new Out();
        o.writeShort(to);
        o.writeInt(it.id);
        o.writeShort(slot);
        if (worn != null) {
            o.writeShort(slot);
        }
        a.add(2806, o);
    }

    /** "S:12807&equipment slot": take off. Answer 2807: int item id, short bag slot. */
    private void takeOff(Role role, int slot, Answer a) {
        Item it = slot >= 0 && slot < EQUIP_SLOTS ? role.equipment[slot] : null;
        int to = free(role.bag);
        if (it == null || to < 0) {
            a.error(2807, it == null ? "该位置没有装备." : "背包已满.", "");
            return;
        }
        role.equipment[slot] = null;
        role.bag[to] = it;
        Out o = new Out();
        o.writeInt(it.id);
        o.writeShort(to);
        a.add(2807, o);
    }

    private static int free(Item[] slots) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) {
                return i;
            }
        }
        return -1;
    }

    /** "S:16001": storage. Answer 6001: the storage list, then the bag list. */
    private void storage(Role role, Answer a) {
        Out o = new Out();
        items(o, role.storage);
        items(o, role.bag);
        a.add(6001, o);
    }

    /**
     * "S:16002&bag slot" puts a bag item into storage, "S:16003&storage slot" takes one out.
     * Answer 6002 / 6003: byte 1 moved, 0 not.
     */
    private void moveItem(Item[] from, Item[] to, int slot, int cmd, Answer a) {
        int free = free(to);
        boolean ok = slot >= 0 && slot < from.length && from[slot] != null && free >= 0;
        if (ok) {
            to[free] = from[slot];
            from[slot] = null;
        }
        Out o = new Out();
        o.writeByte(ok ? 1 : 0);
        a.add(cmd, o);
    }

    /**
     * "S:13300&npc": the shop. Answer 3300: int gold, byte 0, short count, goods as
     * Item.readFromStream (int id, UTF name, byte category, quality, flag, rank, int price,
     * byte level, extra, count), byte count, the bag as Item.readIfPresent records.
     */
    private void shop(Role role, Answer a) {
        Out o = new Out();
        o.writeInt(role.gold);
        o.writeByte(0);
        o.writeShort(GOODS.length);
        for (Object[] g : GOODS) {
            o.writeInt((Integer) g[0]);
            o.writeUTF((String) g[1]);
            o.writeByte((Integer) g[3]);
            o.writeByte(0);
            o.writeByte(0);
            o.writeByte(0);
            o.writeInt((Integer) g[4]);
            o.writeByte((Integer) g[2]);
            o.writeByte(0);
            o.writeByte(1);
        }
        items(o, role.bag);
        a.add(3300, o);
    }

    /**
     * "S:13301&item id&count": buy. Answer 3301 (int -1: goods unchanged, then the bag), the
     * money 2307/1 and a notice 2602; too little gold or a full bag is refused with a notice.
     */
    private void buy(Role role, int id, int count, Answer a) {
        Item it = goods(id, count);
        if (it == null) {
            a.add(2602, utf("没有这种商品."));
            return;
        }
        int cost = it.price * count;
        int slot = free(role.bag);
        if (cost > role.gold) {
            a.add(2602, utf("金币不足,需要" + cost + "金币."));
            return;
        }
        if (slot < 0) {
            a.add(2602, utf("背包已满."));
            return;
        }
        role.gold -= cost;
        role.bag[slot] = it;
        Out o = new Out();
        o.writeInt(-1);
        o.writeByte(BAG_SLOTS);
        for (int i = 0; i < BAG_SLOTS; i++) {
            item(o, role.bag[i], i);
        }
        a.add(3301, o);
        money(role, a);
        a.add(2602, utf("购买成功: " + it.name + " x" + count + ", 花费" + cost + "金币."));
    }

    /** 2307 field 1: int gold, int gold limit, int ingots, int coupons, int points. */
    private static void money(Role role, Answer a) {
        Out o = new Out();
        o.writeByte(1);
        o.writeInt(role.gold);
        o.writeInt(999999);
        o.writeInt(role.ingots);
        o.writeInt(0);
        o.writeInt(0);
        a.add(2307, o);
    }

    // ---- quests --------------------------------------------------------------------------

    /** Quest id, title, monster type to beat, how many, reward gold. */
    private static final Object[][] QUESTS = {
        {1, "清除野兔", 1, 3, 50}, {2, "驱逐灰狼", 2, 2, 100},
    };

    private static Object[] quest(int id) {
        for (Object[] q : QUESTS) {
            if ((Integer) q[0] == id) {
                return q;
            }
        }
        return null;
    }

    private static String questText(Object[] q, int done) {
        String target = (Integer) q[2] == 1 ? "野兔" : "灰狼";
        return "击败" + target + " " + Math.min(done, (Integer) q[3]) + "/" + q[3] + (done >= (Integer) q[3]
                ? " (已完成)" : "") + "/n奖励: " + q[4] + "金币";
    }

    /**
     * "S:12713": the quest list as 2713 (byte count, UTF title, UTF text per quest) and a list
     * page (type 3) with one button "S:12714", which the client sends with the chosen cell's id
     * ("S:12714&id"; the cell's flags allow the button, menu bit 0).
     */
    private void questList(Role role, Answer a) {
        Out list = new Out();
        list.writeByte(role.quests.size());
        String[] cells = new String[role.quests.size() * 2];
        int i = 0;
        for (Map.Entry<Integer, Integer> e : role.quests.entrySet()) {
            Object[] q = quest(e.getKey());
            list.writeUTF((String) q[1]);
            list.writeUTF(questText(q, e.getValue()));
            cells[i++] = (String) q[1];
            cells[i++] = "" + q[0];
        }
        a.add(2713, list);
        Out o = pages(1);
        page(o, 3, "任务", role.quests.isEmpty() ? "没有任务." : "当前任务:", new String[] {"查看", "S:12714"}, cells);
        a.add(2206, o);
    }

    /** "S:12714&id": one quest's detail as a dialog page. */
    private void questDetail(Role role, int id, Answer a) {
        Object[] q = quest(id);
        if (q == null || !role.quests.containsKey(id)) {
            a.error(2206, "没有这个任务.", "");
            return;
        }
        Out o = pages(1);
        page(o, 1, (String) q[1], questText(q, role.quests.get(id)), new String[] {"返回", "S:12713"}, null);
        a.add(2206, o);
    }

    /** Counts a kill for the role's quests; a finished quest pays its gold once and the next one starts. */
    private void countKill(Session s, Monster m) {
        Role role = s.role;
        for (Map.Entry<Integer, Integer> e : new ArrayList<>(role.quests.entrySet())) {
            Object[] q = quest(e.getKey());
            int need = (Integer) q[3];
            if ((Integer) q[2] != m.type.id || e.getValue() >= need) {
                continue;
            }
            e.setValue(e.getValue() + 1);
            role.quests.put(e.getKey(), e.getValue());
            if (e.getValue() == need) {
                role.gold += (Integer) q[4];
                s.outbox.add(entry(2602, utf("任务完成: " + q[1] + ", 获得" + q[4] + "金币.")));
                s.outbox.add(entry(2307, moneyOut(role)));
                if (quest(e.getKey() + 1) != null) {
                    role.quests.put(e.getKey() + 1, 0);
                }
            }
        }
    }

    private static Out moneyOut(Role role) {
        Answer a = new Answer();
        money(role, a);
        Out o = new Out();
        o.write(a.entries.get(0).body);
        return o;
    }

    private static Entry entry(int cmd, Out o) {
        return new Entry(cmd, 0, o.toByteArray(), null, null);
    }

    // ---- mail and players ----------------------------------------------------------------

    private int nextMail = 1;

    /**
     * "S:12750": the mailbox as a list page (type 3) whose cells carry the mail ids: a cell tapped
     * again reads it (the page's "*" command "S:12751", sent with the id); the button 写信 asks for
     * the form. An empty mailbox is a page (type 1) with the button alone.
     */
    private void mailList(Role role, Answer a) {
        String[] cells = new String[role.mail.size() * 2];
        for (int i = 0; i < role.mail.size(); i++) {
            Mail m = role.mail.get(i);
            cells[2 * i] = (m.read ? "" : "[新]") + m.from + ": " + m.title;
            cells[2 * i + 1] = "" + m.id;
        }
        Out o = pages(1);
        page(o, cells.length == 0 ? 1 : 3, "邮件", cells.length == 0 ? "" : "共" + role.mail.size() + "封邮件 (再点一下: 阅读)",
                new String[] {"写信", "S:12753", "*", "S:12751"}, cells);
        a.add(2206, o);
    }

    /**
     * 6010 is the client's server-made form (GameDialogs.buildInfoForm): UTF title, label of the
     * first field, text, the command its 确定 sends after "S:1" (with "&" and each field's text),
     * the fields' preset text, label of the second field (an empty label: no field).
     */
    private static void form(String title, String first, String text, String command, String second, Answer a) {
        Out o = new Out();
        o.writeUTF(title);
        o.writeUTF(first);
        o.writeUTF(text);
        o.writeUTF(command);
        o.writeUTF("");
        o.writeUTF(second);
        a.add(6010, o);
    }

    /** "S:12753" (写信 of the mailbox): the form whose 确定 sends "S:12752&to&body". */
    private void writeMail(Answer a) {
        form("写信", "收信人:", "", "2752", "内容:", a);
    }

    /** "S:12751&id": the mail as a 6010 form whose field answers the sender ("S:12752&from&reply"). */
    private void readMail(Role role, int id, Answer a) {
        for (Mail m : role.mail) {
            if (m.id == id) {
                m.read = true;
                form(m.title, "回复:", "来自: " + m.from + "\n" + m.body, "2752&" + m.from, "", a);
                return;
            }
        }
        a.error(2206, "没有这封邮件.", "");
    }

    /**
     * "S:12752&to&title&body": stores the mail with the receiving role. Answer 2602: the outcome,
     * and the sender's mailbox page.
     */
    private void sendMail(Role from, String[] args, Answer a) {
        if (args.length == 2) {
            // the form has no title field: "S:12752&to&body"
            args = new String[] {args[0], "", args[1]};
        }
        Role to = args.length > 0 ? findRole(args[0].trim()) : null;
        if (to == null) {
            a.add(2602, utf("收件人不存在."));
            return;
        }
        String title = args.length > 1 ? args[1] : "";
        String body = args.length > 2 ? args[2] : "";
        to.mail.add(new Mail(nextMail++, from.name, title.isEmpty() ? "无标题" : title, body));
        a.add(2602, utf("邮件已发送给" + to.name + "."));
        // the form was opened from the mailbox, which shows again as it is now
        mailList(from, a);
    }

    /**
     * "S:18121": the soul screen (8121, ServerMessageHandler.readShopItems): short x, short y,
     * byte type, byte count of goods (int id, UTF name, byte quality, byte level; id 0: none),
     * byte count of souls, each long id (0: none), UTF name, byte active, byte level, UTF title,
     * byte count of its items as goods. The stand-in's role has one soul, 青龙, with two items, in
     * the first of the row's five places (the others none).
     */
    private void souls(Answer a) {
        Out o = new Out();
        o.writeShort(0);
        o.writeShort(0);
        o.writeByte(0);
        o.writeByte(0);
        o.writeByte(5);
        o.writeLong(1);
        o.writeUTF("青龙");
        o.writeByte(1);
        o.writeByte(1);
        o.writeUTF("一阶");
        o.writeByte(2);
        for (String name : new String[] {"龙鳞", "龙角"}) {
            o.writeInt(name.length() + 900);
            o.writeUTF(name);
            o.writeByte(1);
            o.writeByte(1);
        }
        for (int i = 1; i < 5; i++) {
            o.writeLong(0);
        }
        a.add(8121, o);
    }

    /**
     * "S:14501&tab": the pet screen (4501, ServerMessageHandler.readBagItemsBulk, state 60) on tab
     * 0 (属性) or 2 (培养), from the role's pet: the forms (byte id, byte category, name, byte
     * state, byte quality), short exp (percent), int training cost, byte training rows; the nine
     * stats (four now, four after training, the cap), int power, byte level (readEquipStats); the
     * aptitude talisman and soothing fruit as items, byte success rate, int gold cost, short
     * aptitude, bytes rise min/max, drop min/max (readPlayerStateExtra); then the tab and the auto
     * flag.
     */
    private void pets(Role role, String tab, Answer a) {
        Pet pet = role.pet;
        Out o = new Out();
        String[] forms = {"幼狐", "灵狐"};
        o.writeByte(forms.length);
        for (int i = 0; i < forms.length; i++) {
            o.writeByte(i + 1);
            o.writeByte(1);
            o.writeUTF(forms[i]);
            o.writeByte(0);
            o.writeByte(1);
        }
        o.writeShort(pet.exp);
        o.writeInt(Pet.TRAIN_COST);
        o.writeByte(1);
        int power = pet.level * 10;
        for (int i = 0; i < 8; i++) {
            o.writeShort(pet.stats[i % 4]);
            power += i < 4 ? pet.stats[i] * 5 : 0;
        }
        o.writeShort(pet.level * 10 + 90);
        o.writeInt(power);
        o.writeByte(pet.level);
        String[] goods = {"资质符", "安抚果实"};
        for (int i = 0; i < 2; i++) {
            o.writeInt(401 + i);
            o.writeUTF(goods[i]);
            o.writeShort(i);
            o.writeShort(1);
            o.writeByte(4);
            o.writeByte(0);
            o.writeByte(0);
            o.writeByte(2);
            o.writeByte(0);
            o.writeInt(0);
            o.writeByte(0);
            o.writeByte(pet.goods[i]);
        }
        o.writeByte(Pet.SUCCESS_RATE);
        o.writeInt(Pet.APTITUDE_COST);
        o.writeShort(pet.aptitude);
        for (int v : new int[] {1, 5, 1, 3}) {
            o.writeByte(v);
        }
        o.writeByte(Integer.parseInt(tab));
        o.writeByte(0);
        a.add(4501, o);
    }

    /**
     * "S:12703": the players in game as a list page (type 3) whose cells carry the role names: a
     * cell tapped again asks that player to trade (the page's "*" command "S:13100", sent with the
     * cell's name); the button 创建帮会 asks for the guild-name form. With nobody else online it is
     * a page (type 1) with the button alone.
     */
    private void players(Session s, Answer a) {
        List<String> cells = new ArrayList<>();
        for (Session other : sessions.values()) {
            if (other.role != null && other != s && online(other.role.id) == other) {
                cells.add(other.role.name + " (" + scene(other.role.mapId).map.name + ")");
                cells.add(other.role.name);
            }
        }
        Out o = pages(1);
        page(o, cells.isEmpty() ? 1 : 3, "在线玩家", cells.isEmpty() ? "" : "在线玩家 (再点一下: 交易):",
                new String[] {"创建帮会", "S:13481", "*", "S:13100"}, cells.toArray(new String[0]));
        a.add(2206, o);
    }

    // ---- other players and trade ---------------------------------------------------------

    static final long ONLINE_MS = 60000;

    /** The in-game session of a role that sent a frame within the last minute, or null. */
    private Session online(int roleId) {
        long now = System.currentTimeMillis();
        for (Session o : sessions.values()) {
            if (o.role != null && o.role.id == roleId && now - o.lastSeen < ONLINE_MS) {
                return o;
            }
        }
        return null;
    }

    /**
     * Tells a client where the other roles on its map stand: 2302 (int id, byte tile x, byte
     * tile y, byte status, long time) when one arrives or moves, 2402 (int id) when one leaves.
     */
    private void syncOthers(Session s, Answer a) {
        if (s.role == null || !s.inScene) {
            return;
        }
        Map<Integer, Integer> now = new HashMap<>();
        for (Session o : sessions.values()) {
            if (o != s && o.role != null && o.inScene && o.role.mapId == s.role.mapId && online(o.role.id) == o) {
                now.put(o.role.id, o.role.x << 8 | o.role.y);
            }
        }
        for (Map.Entry<Integer, Integer> e : now.entrySet()) {
            if (!e.getValue().equals(s.seen.get(e.getKey()))) {
                Out o = new Out();
                o.writeInt(e.getKey());
                o.writeByte(e.getValue() >> 8);
                o.writeByte(e.getValue() & 0xFF);
                o.writeByte(1);
                o.writeLong(System.currentTimeMillis());
                a.add(2302, o);
            }
        }
        for (Integer id : s.seen.keySet()) {
            if (!now.containsKey(id)) {
                Out o = new Out();
                o.writeInt(id);
                a.add(2402, o);
            }
        }
        s.seen.clear();
        s.seen.putAll(now);
    }

    /**
     * OtherPlayer.readFrom after the data version: UTF name, ubyte rank, byte lives, UTF title,
     * UTF guild, byte tile x, byte tile y, byte level, long flags, 8 attribute bytes (job, sex).
     */
    private Out playerRecord(Role role) {
        Out o = new Out();
        o.writeInt(0);
        o.writeUTF(role.name);
        o.writeByte(role.level);
        o.writeByte(1);
        o.writeUTF("");
        String guild = "";
        for (Map.Entry<String, String> e : guilds.entrySet()) {
            if (e.getValue().equals(role.name)) {
                guild = e.getKey();
            }
        }
        o.writeUTF(guild);
        o.writeByte(role.x);
        o.writeByte(role.y);
        o.writeByte(role.level);
        o.writeLong(0);
        o.write(new byte[] {role.job, role.sex, 0, 0, 0, 0, 0, 0});
        return o;
    }

    /**
     * "S:13100&name": asks the named role (online, on the same map) to trade. Both get 3100: int
     * the partner's id, byte count and their own bag as Item.readIfPresent records (the trade
     * dialog).
     */
    private void tradeStart(Session s, String name, Answer a) {
        Session other = null;
        for (Session o : sessions.values()) {
            if (o != s && o.role != null && o.role.name.equals(name) && online(o.role.id) == o) {
                other = o;
            }
        }
        // refusals are error entries: they end the client's wait for the answer
        if (other == null) {
            a.error(2206, "对方不在线.", "");
            return;
        }
        if (other.role.mapId != s.role.mapId) {
            a.error(2206, "对方不在附近.", "");
            return;
        }
        if (s.tradeWith != null || other.tradeWith != null) {
            a.error(2206, "对方正在交易中.", "");
            return;
        }
        for (Session[] pair : new Session[][] {{s, other}, {other, s}}) {
            pair[0].tradeWith = pair[1];
            pair[0].tradeLocked = false;
            pair[0].tradeConfirmed = false;
            pair[0].tradeSlots[0] = -1;
            pair[0].tradeSlots[1] = -1;
            Out o = new Out();
            o.writeInt(pair[1].role.id);
            items(o, pair[0].role.bag);
            if (pair[0] == s) {
                a.add(3100, o);
            } else {
                pair[0].outbox.add(entry(3100, o));
            }
        }
    }

    /**
     * 3102: byte action; action % 10 == 1 locks an offer (int gold, int ingots, two of byte bag
     * slot, int item id, byte level), 0 opens the own offer again (neither side has confirmed
     * then). Both sides get 3102: byte lock (1 = own offer locked, +10 = the partner's), then each
     * locked offer (int, int, two Item.readIfPresent records), their own first.
     */
    private void tradeOffer(Session s, Request r, Answer a) throws IOException {
        Session other = s.tradeWith;
        if (other == null) {
            a.error(3102, "没有进行中的交易.", "");
            return;
        }
        int action = r.u8();
        s.tradeConfirmed = false;
        other.tradeConfirmed = false;
        s.tradeLocked = action % 10 == 1;
        if (!s.tradeLocked) {
            a.add(3102, tradeLock(s));
            other.outbox.add(entry(3102, tradeLock(other)));
            return;
        }
        int gold = r.i32();
        int second = r.i32();
        for (int i = 0; i < 2; i++) {
            int slot = r.u8();
            int id = r.i32();
            r.u8();
            boolean ok = slot < BAG_SLOTS && s.role.bag[slot] != null && s.role.bag[slot].id == id;
            s.tradeSlots[i] = ok ? slot : -1;
        }
        s.tradeValues[0] = Math.max(0, Math.min(gold, s.role.gold));
        s.tradeValues[1] = Math.max(0, Math.min(second, s.role.ingots));
        a.add(3102, tradeLock(s));
        other.outbox.add(entry(3102, tradeLock(other)));
    }

    private static Out tradeLock(Session s) {
        Out o = new Out();
        Session other = s.tradeWith;
        o.writeByte((s.tradeLocked ? 1 : 0) + (other.tradeLocked ? 10 : 0));
        for (Session side : new Session[] {s, other}) {
            if (side.tradeLocked) {
                o.writeInt(side.tradeValues[0]);
                o.writeInt(side.tradeValues[1]);
                for (int slot : side.tradeSlots) {
                    item(o, slot < 0 ? null : side.role.bag[slot], Math.max(slot, 0));
                }
            }
        }
        return o;
    }

    /**
     * 3103: byte 1 confirms (after both offers are locked), 0 ends the trade. When both have
     * confirmed the offered gold, ingots and items change hands; both get a notice 2602, the money
     * 2307/1 and 2222 state 4 (back to the world). Until then the answer is a notice (an error
     * entry, which ends the client's wait), and the partner is told of the confirmation.
     */
    private void tradeConfirm(Session s, int flag, Answer a) {
        Session other = s.tradeWith;
        if (other == null) {
            a.error(3103, "没有进行中的交易.", "");
            return;
        }
        if (flag == 0) {
            tradeEnd(s, "交易已取消.", a);
            return;
        }
        if (!s.tradeLocked || !other.tradeLocked) {
            a.error(3103, "双方都锁定后才能确认交易.", "");
            return;
        }
        s.tradeConfirmed = true;
        if (!other.tradeConfirmed) {
            a.error(3103, "等待对方确认.", "");
            other.outbox.add(entry(2602, utf(s.role.name + "已确认交易.")));
            return;
        }
        if (!room(s, other) || !room(other, s)) {
            tradeEnd(s, "背包空间不足,交易取消.", a);
            return;
        }
        List<Item> toOther = take(s);
        List<Item> toSelf = take(other);
        give(other.role, toOther);
        give(s.role, toSelf);
        s.role.gold += other.tradeValues[0] - s.tradeValues[0];
        other.role.gold += s.tradeValues[0] - other.tradeValues[0];
        s.role.ingots += other.tradeValues[1] - s.tradeValues[1];
        other.role.ingots += s.tradeValues[1] - other.tradeValues[1];
        tradeEnd(s, "交易成功!", a);
    }

    private static boolean room(Session from, Session to) {
        int need = 0;
        for (int slot : from.tradeSlots) {
            need += slot >= 0 ? 1 : 0;
        }
        int free = 0;
        for (Item it : to.role.bag) {
            free += it == null ? 1 : 0;
        }
        return free >= need;
    }

    private static List<Item> take(Session s) {
        List<Item> list = new ArrayList<>();
        for (int slot : s.tradeSlots) {
            if (slot >= 0 && s.role.bag[slot] != null) {
                list.add(s.role.bag[slot]);
                s.role.bag[slot] = null;
            }
        }
        return list;
    }

    private static void give(Role role, List<Item> list) {
        for (Item it : list) {
            role.bag[free(role.bag)] = it;
        }
    }

    private void endTrade(Session s) {
        if (s.tradeWith != null) {
            tradeEnd(s, "交易已取消.", new Answer());
        }
    }

    private void tradeEnd(Session s, String text, Answer a) {
        Session other = s.tradeWith;
        for (Session side : new Session[] {s, other}) {
            side.tradeWith = null;
            side.tradeLocked = false;
            side.tradeConfirmed = false;
            Out state = new Out();
            state.writeInt(4);
            if (side == s) {
                a.add(2602, utf(text));
                a.add(2307, moneyOut(side.role));
                a.add(2222, state);
            } else {
                side.outbox.add(entry(2602, utf(text)));
                side.outbox.add(entry(2307, moneyOut(side.role)));
                side.outbox.add(entry(2222, state));
            }
        }
    }

    // ---- workshop ------------------------------------------------------------------------

    /**
     * The workshop panels (4210 Enhance, 4211 Identify, 4212 Inlay, 4213 Refine, 4214 Star-up,
     * 4215 Upgrade): "S:1421x" or "&0" opens the panel with tag 0 and the wearable items
     * (ItemListStore.load: byte count, Item.readIfPresent records); "&2&item" shows one item
     * with tag 2, the item and the panel's texts; "&1&item..." (Enhance, Identify, Refine,
     * Star-up, Upgrade) or "&3&item..." (Inlay) does the work for 10 gold and answers tag 2 again
     * (Upgrade's with the materials it takes, see upgrade()). Each panel raises its own value of
     * the item: Enhance its level (succeeding at its rate, "&1&item&1" 高级强化 always), Identify
     * and Refine the row sent ("&1&item&row"), Star-up its stars, Upgrade its stage.
     */
    private void workshop(Role role, int code, String[] args, Answer a) {
        int tag = num(args, 0);
        Item it = wearable(role, num(args, 1));
        if (code == 4212 && (tag == 3 || tag == 5)) {
            inlay(role, it, tag, num(args, 2) - 1, num(args, 3), a);
            return;
        }
        Out o = new Out();
        if (tag <= 0 || it == null && tag != 2) {
            o.writeByte(0);
            List<Item> list = wearables(role);
            o.writeByte(list.size());
            for (int i = 0; i < list.size(); i++) {
                item(o, list.get(i), i);
            }
            a.add(code, o);
            return;
        }
        if (it == null) {
            List<Item> list = wearables(role);
            it = list.isEmpty() ? null : list.get(0);
        }
        if (it == null) {
            a.error(2206, "没有可用的装备.", "");
            return;
        }
        String result = "";
        if (tag == 1 || tag == 3) {
            if (role.gold < 10) {
                a.add(2602, utf("金币不足,需要10金币."));
                return;
            }
            boolean sure = code != 4210 || num(args, 2) == 1 || random.nextInt(100) < it.rate();
            result = code == 4215 ? upgrade(role, it, args) : sure ? "成功" : "失败";
            if (result == null) {
                a.add(2602, utf("请先放入持有的升阶材料."));
                return;
            }
            role.gold -= 10;
            it.plus += code == 4210 && sure ? 1 : 0;
            it.identified |= code == 4211 ? 1 << num(args, 2) - 1 : 0;
            it.refined |= code == 4213 ? 1 << num(args, 2) - 1 : 0;
            it.stars += code == 4214 ? 1 : 0;
            money(role, a);
        }
        o.writeByte(2);
        item(o, it, 0);
        switch (code) {
        case 4210:
            // 效果, 成功率, 消耗金币, then the fields beside 强化 and 高级强化
            for (String t : new String[] {"强化至+" + (it.plus + 1), it.rate() + "%", "10金币", result, ""}) {
                o.writeUTF(t);
            }
            break;
        case 4211:
            for (int i = 0; i < 4; i++) {
                boolean done = (it.identified >> i & 1) == 1;
                o.writeByte(done ? 0 : 1);
                o.writeUTF(done ? "攻击+" + (i + 1) : "未鉴定");
            }
            o.writeUTF("10金币");
            o.writeUTF("0"); // the crystal cost: the result is the row now identified
            break;
        case 4212:
            for (int i = 0; i < 4; i++) {
                o.writeInt(it.sockets[i]);
                if (it.sockets[i] == 0) {
                    o.writeUTF("未镶嵌");
                } else {
                    gem(o, it.sockets[i]);
                }
            }
            break;
        case 4213:
            // the three rows ("" is drawn as 未提炼), then 消耗金币, 消耗紫水晶, 消耗狱炎石
            for (int i = 0; i < 3; i++) {
                o.writeUTF((it.refined >> i & 1) == 1 ? "属性+" + (i + 1) : "");
            }
            for (String t : new String[] {"10金币", "0", "0"}) {
                o.writeUTF(t);
            }
            break;
        case 4214:
            o.writeByte(it.stars);
            // 消耗材料, 消耗金币, 消耗紫水晶, 效果
            for (String t : new String[] {"无", "10金币", "0", result.isEmpty() ? "升至" + (it.stars + 1) + "星" : "成功,已升至" + it.stars + "星"}) {
                o.writeUTF(t);
            }
            break;
        default:
            o.writeShort(role.level);
            o.writeShort(it.stage);
            o.writeInt(it.points);
            o.writeInt(UPGRADE_POINTS);
            // the materials held: EquipUpgrade reads a slot's level as its units, then the points one adds
            for (int i = 0; i < 8; i++) {
                Item m = i < role.materials.size() ? role.materials.get(i) : null;
                item(o, m == null ? null : new Item(m.id, m.name, m.count, 4, 0, m.price), i);
                o.writeByte(m == null ? 0 : unitPoints(m.id));
            }
            break;
        }
        if (!result.isEmpty() && code == 4215) {
            a.add(2602, utf(result));
        }
        a.add(code, o);
    }

    /** Upgrade materials: goods id, name, the points a unit adds, the units a new role holds. */
    static final Object[][] MATERIALS = {{401, "升阶石", 2, 5}, {402, "玄铁", 5, 2}};
    /** The points of the upgrade bar that raise an item one stage. */
    static final int UPGRADE_POINTS = 10;

    private static int unitPoints(int id) {
        for (Object[] m : MATERIALS) {
            if ((Integer) m[0] == id) {
                return (Integer) m[2];
            }
        }
        return 0;
    }

    /**
     * "&1&item&id0&n0&...&id7&n7" (EquipUpgrade.sendUpgrade): the units of each material put in.
     * Takes them from the role's materials, adds their points to the item's bar, and each full bar
     * raises the item a stage. Null (nothing taken) when none is put in or the role holds fewer.
     */
    private static String upgrade(Role role, Item it, String[] args) {
        int[] units = new int[role.materials.size()];
        int points = 0;
        for (int i = 2; i + 1 < args.length; i += 2) {
            int id = num(args, i);
            int n = num(args, i + 1);
            int k = 0;
            while (k < units.length && role.materials.get(k).id != id) {
                k++;
            }
            if (n < 0 || n > 0 && (k == units.length || (units[k] += n) > role.materials.get(k).count)) {
                return null;
            }
            points += n * unitPoints(id);
        }
        if (points <= 0) {
            return null;
        }
        for (int k = units.length - 1; k >= 0; k--) {
            if ((role.materials.get(k).count -= units[k]) <= 0) {
                role.materials.remove(k);
            }
        }
        it.points += points;
        int stages = it.points / UPGRADE_POINTS;
        it.stage += stages;
        it.points %= UPGRADE_POINTS;
        return stages > 0 ? "升阶成功,装备升至" + it.stage + "阶." : "升阶进度 " + it.points + "/" + UPGRADE_POINTS + ".";
    }

    private static List<Item> wearables(Role role) {
        List<Item> list = new ArrayList<>();
        for (Item[] slots : new Item[][] {role.equipment, role.bag}) {
            for (Item it : slots) {
                if (it != null && it.category != 4) {
                    list.add(it);
                }
            }
        }
        return list;
    }

    private static Item wearable(Role role, int id) {
        for (Item it : wearables(role)) {
            if (it.id == id) {
                return it;
            }
        }
        return null;
    }

    /**
     * Inlay "&5&item&socket": tag 5, the gems the role holds (ItemListStore.loadList); "&3&item&
     * socket&gem": the gem goes into the empty socket for 10 gold, answered by tag 2 (the item and
     * its sockets).
     */
    private void inlay(Role role, Item it, int tag, int socket, int gemId, Answer a) {
        if (it == null || socket < 0 || socket >= 4) {
            a.error(2206, "请先添加装备.", "");
            return;
        }
        if (tag == 5) {
            if (role.gems.isEmpty()) {
                a.add(2602, utf("没有可镶嵌的宝石,请先开采宝石."));
                return;
            }
            Out o = new Out();
            o.writeByte(5);
            o.writeByte(role.gems.size());
            for (int i = 0; i < role.gems.size(); i++) {
                item(o, role.gems.get(i), i);
            }
            a.add(4212, o);
            return;
        }
        Item gem = null;
        for (Item g : role.gems) {
            gem = g.id == gemId ? g : gem;
        }
        if (gem == null || it.sockets[socket] != 0) {
            a.add(2602, utf(gem == null ? "没有这颗宝石." : "该孔已镶嵌宝石."));
            return;
        }
        if (role.gold < 10) {
            a.add(2602, utf("金币不足,需要10金币."));
            return;
        }
        role.gold -= 10;
        money(role, a);
        if (--gem.count <= 0) {
            role.gems.remove(gem);
        }
        it.sockets[socket] = gem.id;
        workshop(role, 4212, new String[] {"2", "" + it.id}, a);
    }

    /** The gems mining finds: goods id, name, the attribute it adds (InlayManager.attributeNames). */
    private static final Object[][] GEMS = {{301, "红宝石", 1}, {302, "蓝宝石", 3}, {303, "绿宝石", 5}};

    /**
     * A socketed gem as Gem.readFrom reads it (after its id): byte attribute, byte level, byte
     * grade, byte icon group, byte icon, byte flag, int progress, int progress to the next level,
     * int progress a gem adds, UTF name, UTF next name, byte count.
     */
    private static void gem(Out o, int id) {
        Object[] g = GEMS[id - 301];
        o.writeByte((Integer) g[2]);
        o.writeByte(1);
        o.writeByte(0);
        o.writeByte(4);
        o.writeByte(2);
        o.writeByte(0);
        o.writeInt(0);
        o.writeInt(100);
        o.writeInt(10);
        o.writeUTF((String) g[1]);
        o.writeUTF("2级" + g[1]);
        o.writeByte(0);
    }

    static final int DIG_COST = 5;

    /**
     * "S:14216&0&type": gem mining. Type 3 digs once with the miner whose turn it is, 4 (一键开采)
     * digs with each miner in turn while gold lasts (at most five digs), 5 (全部拾取) picks the
     * found gems up, 2 (召唤) calls the last miner for 10 silver (ingots). A dig costs DIG_COST
     * gold and finds a gem; the next miner gets the turn when the luck allows, else the first
     * does. Answer 4216 tag 0: byte miner, int silver, int gold, short luck, five ints (digs per
     * miner), byte count of found gems (UTF name, UTF icon).
     */
    private void gemMining(Role role, int type, Answer a) {
        if (type == 3 || type == 4) {
            int digs = 0;
            do {
                if (role.gold < DIG_COST || role.found.size() >= 15) {
                    a.add(2602, utf(role.gold < DIG_COST ? "金币不足,无法开采." : "请先拾取开采到的宝石."));
                    break;
                }
                role.gold -= DIG_COST;
                role.digs[role.miner]++;
                Object[] g = GEMS[random.nextInt(GEMS.length)];
                role.found.add(new Item((Integer) g[0], (String) g[1], 1, 4, 1, 50));
                role.luck += 1 + role.miner;
                role.miner = role.miner < 4 && random.nextInt(100) < 40 + role.luck ? role.miner + 1 : 0;
                digs++;
            } while (type == 4 && digs < 5);
            money(role, a);
        } else if (type == 5) {
            for (Item it : role.found) {
                Item held = null;
                for (Item g : role.gems) {
                    held = g.id == it.id ? g : held;
                }
                if (held != null) {
                    held.count++;
                } else {
                    role.gems.add(it);
                }
            }
            a.add(2602, utf(role.found.isEmpty() ? "没有可拾取的宝石." : "拾取了" + role.found.size() + "颗宝石."));
            role.found.clear();
        } else if (type == 2) {
            if (role.ingots < 10) {
                a.add(2602, utf("银两不足,无法召唤."));
            } else {
                role.ingots -= 10;
                role.miner = 4;
                money(role, a);
            }
        }
        Out o = new Out();
        o.writeByte(0);
        o.writeByte(role.miner);
        o.writeInt(role.ingots);
        o.writeInt(role.gold);
        o.writeShort(role.luck);
        for (int i = 0; i < 5; i++) {
            o.writeInt(role.digs[i]);
        }
        o.writeByte(role.found.size());
        for (Item it : role.found) {
            o.writeUTF(it.name);
            o.writeUTF("s42");
        }
        a.add(4216, o);
    }

    /** "S:14220&n": the stage map, 4220: short selected stage, short stage count. */
    private void stages(Role role, String[] args, Answer a) {
        Out o = new Out();
        o.writeShort(Math.max(0, num(args, 0) - 1));
        o.writeShort(3);
        a.add(4220, o);
    }

    // ---- the placeholder world -----------------------------------------------------------

    private Scene scene(int mapId) {
        Scene s = scenes.get(mapId);
        return s != null ? s : scenes.get(1);
    }

    private static Scene village() {
        Scene s = new Scene(MapAssets.village(), 5, 10);
        MonsterType hare = new MonsterType(1, 2, "野兔", 0, 32, 32, 30);
        s.types.add(hare);
        s.monsters.add(new Monster(0, hare, 12, 6));
        s.npcs.add(new Npc(1, "村长", 8, 8, 0, "年轻人,村外有野兔出没,小心行事."));
        s.portals.add(new Portal(18, 10, MapAssets.FIELD, 3, 10));
        return s;
    }

    private static Scene field() {
        Scene s = new Scene(MapAssets.field(), 3, 10);
        MonsterType wolf = new MonsterType(2, 4, "灰狼", 0, 32, 32, 50);
        s.types.add(wolf);
        s.monsters.add(new Monster(0, wolf, 10, 5));
        s.monsters.add(new Monster(1, wolf, 15, 14));
        s.npcs.add(new Npc(2, "守卫", 4, 8, 0, "前方危险,请量力而行."));
        s.portals.add(new Portal(1, 10, MapAssets.VILLAGE, 16, 10));
        return s;
    }

    // ---- model ---------------------------------------------------------------------------

    static final class Account {
        final String name;
        String password;
        final List<Role> roles = new ArrayList<>();

        Account(String name, String password) {
            this.name = name;
            this.password = password;
        }
    }

    static final class Role {
        final int id;
        final String name;
        final byte job;
        final byte sex;
        int level = 1;
        int mapId;
        int x;
        int y;
        long settings;
        int gold = 100;
        int ingots;
        final Item[] equipment = new Item[EQUIP_SLOTS];
        final Item[] bag = new Item[BAG_SLOTS];
        final Item[] storage = new Item[BAG_SLOTS];
        /** Quest id to kills counted so far. */
        final Map<Integer, Integer> quests = new LinkedHashMap<>();
        final List<Mail> mail = new ArrayList<>();
        final Pet pet = new Pet();
        /** Gems picked up from gem mining (goods 301-303), to inlay. */
        final List<Item> gems = new ArrayList<>();
        /** Upgrade materials (MATERIALS) the role holds, to fill EquipUpgrade's bar. */
        final List<Item> materials = new ArrayList<>();
        /** Gem mining: the miner that can dig, the luck, digs per miner, gems found not picked up yet. */
        int miner;
        int luck;
        final int[] digs = new int[5];
        final List<Item> found = new ArrayList<>();
        /** Shortcuts: key index to {picker tab (0 skill, 1 bag goods, 2 function), id}; key 0 holds the skill. */
        final Map<Integer, int[]> keys = new LinkedHashMap<>(Map.of(0, new int[] {0, SKILL_ID}));

        Role(int id, String name, byte job, byte sex) {
            this.id = id;
            this.name = name;
            this.job = job;
            this.sex = sex;
            for (Object[] m : MATERIALS) {
                materials.add(new Item((Integer) m[0], (String) m[1], 1, 4, (Integer) m[3], 20));
            }
        }
    }

    /** The role's pet: level, exp (percent), stats, aptitude, its talismans and fruits. */
    static final class Pet {
        static final int TRAIN_COST = 20;
        static final int APTITUDE_COST = 50;
        static final int SUCCESS_RATE = 60;
        int level = 1;
        int exp = 30;
        final int[] stats = {12, 10, 11, 9};
        int aptitude = 120;
        final int[] goods = {1, 1};
    }

    static final class Item {
        final int id;
        final String name;
        final int level;
        final int category;
        int count;
        /** Enhance level added by the workshop (the name's +N). */
        int plus;
        /** Identify's and Refine's rows done (bit i: row i), Star-up's stars, Upgrade's stage. */
        int identified;
        int refined;
        int stars;
        int stage;
        /** Upgrade: the points put towards the next stage (EquipUpgrade's bar). */
        int points;
        /** Inlay: the gem (goods id) in each of the four sockets, 0 when empty. */
        final int[] sockets = new int[4];
        final int price;

        Item(int id, String name, int level, int category, int count, int price) {
            this.id = id;
            this.name = name;
            this.level = level;
            this.category = category;
            this.count = count;
            this.price = price;
        }

        /** Enhance's success rate in percent, falling with the enhance level. */
        int rate() {
            return Math.max(10, 100 - 10 * plus);
        }

        Item copy(int n) {
            Item it = new Item(id, name, level, category, n, price);
            it.plus = plus;
            return it;
        }
    }

    static final class Mail {
        final int id;
        final String from;
        final String title;
        final String body;
        boolean read;

        Mail(int id, String from, String title, String body) {
            this.id = id;
            this.from = from;
            this.title = title;
            this.body = body;
        }
    }

    static final class Session {
        final String id;
        final Account account;
        Role role;
        final ConcurrentLinkedQueue<Entry> outbox = new ConcurrentLinkedQueue<>();
        /** Other roles this client was told of: role id to the place last sent. */
        final Map<Integer, Integer> seen = new HashMap<>();
        long lastSeen;
        /** True from the scene handshake on: the role stands on its map. */
        boolean inScene;
        Session tradeWith;
        boolean tradeLocked;
        boolean tradeConfirmed;
        final int[] tradeValues = new int[2];
        final int[] tradeSlots = {-1, -1};

        Session(String id, Account account) {
            this.id = id;
            this.account = account;
            this.lastSeen = System.currentTimeMillis();
        }
    }

    static final class Scene {
        final MapAssets.MapDef map;
        final int spawnX;
        final int spawnY;
        final List<MonsterType> types = new ArrayList<>();
        final List<Monster> monsters = new ArrayList<>();
        final List<Npc> npcs = new ArrayList<>();
        final List<Portal> portals = new ArrayList<>();

        Scene(MapAssets.MapDef map, int spawnX, int spawnY) {
            this.map = map;
            this.spawnX = spawnX;
            this.spawnY = spawnY;
        }
    }

    static final class MonsterType {
        final int id;
        final int attack;
        final String name;
        final int spriteOffset;
        final int width;
        final int height;
        final int maxHp;

        MonsterType(int id, int attack, String name, int spriteOffset, int width, int height, int maxHp) {
            this.id = id;
            this.attack = attack;
            this.name = name;
            this.spriteOffset = spriteOffset;
            this.width = width;
            this.height = height;
            this.maxHp = maxHp;
        }
    }

    static final class Monster {
        final int index;
        final MonsterType type;
        final int x;
        final int y;
        int hp;
        long respawnAt;

        Monster(int index, MonsterType type, int x, int y) {
            this.index = index;
            this.type = type;
            this.x = x;
            this.y = y;
            this.hp = type.maxHp;
        }
    }

    static final class Npc {
        final int typeId;
        final String name;
        final int x;
        final int y;
        final int sprite;
        final String words;

        Npc(int typeId, String name, int x, int y, int sprite, String words) {
            this.typeId = typeId;
            this.name = name;
            this.x = x;
            this.y = y;
            this.sprite = sprite;
            this.words = words;
        }
    }

    static final class Portal {
        final int x;
        final int y;
        final int toMap;
        final int toX;
        final int toY;

        Portal(int x, int y, int toMap, int toX, int toY) {
            this.x = x;
            this.y = y;
            this.toMap = toMap;
            this.toX = toX;
            this.toY = toY;
        }
    }

    // ---- wire helpers --------------------------------------------------------------------

    /** A command body as ServerLink writes it: strings are u16 length plus UTF-8. */
    static final class Request {
        private final DataInputStream in;

        Request(byte[] data) {
            in = new DataInputStream(new ByteArrayInputStream(data));
        }

        String str() throws IOException {
            byte[] b = new byte[in.readUnsignedShort()];
            in.readFully(b);
            return new String(b, StandardCharsets.UTF_8);
        }

        int u8() throws IOException {
            return in.readUnsignedByte();
        }

        int i16() throws IOException {
            return in.readShort();
        }

        int i32() throws IOException {
            return in.readInt();
        }

        long i64() throws IOException {
            return in.readLong();
        }
    }

    /** An answer body, written as ServerMessageHandler reads it (readUTF for strings). */
    static final class Out {
        private final ByteArrayOutputStream buf = new ByteArrayOutputStream();
        private final DataOutputStream out = new DataOutputStream(buf);

        byte[] toByteArray() {
            return buf.toByteArray();
        }

        void writeByte(int v) {
            buf.write(v);
        }

        void writeBoolean(boolean v) {
            buf.write(v ? 1 : 0);
        }

        void writeShort(int v) {
            buf.write(v >> 8);
            buf.write(v);
        }

        void writeInt(int v) {
            writeShort(v >> 16);
            writeShort(v);
        }

        void writeLong(long v) {
            writeInt((int) (v >> 32));
            writeInt((int) v);
        }

        void write(byte[] b) {
            buf.write(b, 0, b.length);
        }

        void writeUTF(String s) {
            try {
                out.writeUTF(s);
                out.flush();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** One command of an answer: u16 command, u8 status, [short, UTF title, UTF text], u16 length, body. */
    static final class Entry {
        final int cmd;
        final int status;
        final byte[] body;
        final String title;
        final String text;

        Entry(int cmd, int status, byte[] body, String title, String text) {
            this.cmd = cmd;
            this.status = status;
            this.body = body;
            this.title = title;
            this.text = text;
        }
    }

    static final class Answer {
        final List<Entry> entries = new ArrayList<>();

        /** A body the handler reads nothing of still gets one byte: empty bodies are not handed on. */
        void add(int cmd, Out o) {
            byte[] b = o.toByteArray();
            entries.add(new Entry(cmd, 0, b.length == 0 ? new byte[1] : b, null, null));
        }

        /** An error entry: the client shows the title (ServerLink.handleCommandError). */
        void error(int cmd, String title, String text) {
            entries.add(new Entry(cmd, 1, new byte[0], title, text));
        }

        byte[] toBytes() throws IOException {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(buf);
            o.writeShort(entries.size());
            for (Entry e : entries) {
                o.writeShort(e.cmd);
                o.writeByte(e.status);
                if (e.status != 0) {
                    o.writeShort(0);
                    o.writeUTF(e.title);
                    o.writeUTF(e.text);
                }
                o.writeShort(e.body.length);
                o.write(e.body);
            }
            o.flush();
            return buf.toByteArray();
        }
    }
}
