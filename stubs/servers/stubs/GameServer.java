/*
 * Stand-in for the game's server: a plain stand-in that lets the client in package unnamed run,
 * not a rebuild of the real server. It listens on loopback (127.0.0.1:9301 by default), reads the
 * client's frames as unnamed.ServerLink writes them in its socket modes and answers each frame
 * with exactly one frame as unnamed.ServerMessageHandler / PacketHandler read them (uncompressed
 * only). It keeps what it is told in memory (accounts, passwords, roles, positions, items,
 * monster HP, chat lines) and answers from that. Maps and the tile set are MapAssets'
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
        scenes.put(1, village());
        scenes.put(2, field());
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
     * command, body per command), each answered by one "XDAT" frame.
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
                if (prefix[3] != 'X' || prefix[4] != 'O' || prefix[5] != 'C' || prefix[6] != 'K') {
                    System.out.println("GameServer: not a client frame, link closed");
                    return;
                }
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                byte[] answer = handleFrame(body);
                ByteArrayOutputStream frame = new ByteArrayOutputStream();
                DataOutputStream f = new DataOutputStream(frame);
                f.writeBytes("XDAT");
                f.writeByte(1);
                f.writeInt(answer.length);
                f.write(answer);
                f.flush();
                out.write(frame.toByteArray());
                out.flush();
            }
        } catch (IOException e) {
            // the client dropped the link; it opens a new one when it needs to
        }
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
                Entry e;
                while ((e = session.outbox.poll()) != null) {
                    answer.entries.add(e);
                }
            }
        }
        return answer.toBytes();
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
            a.add(2002, new Out());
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
        case 2107:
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
            a.error(cmd, "请先登录", "");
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
                a.error(cmd, "请先选择角色", "");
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
        default:
            System.out.println("GameServer: no answer for " + cmd);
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

    /** 2001: account, password. Answer 2001 (session, no hello) and the role list, or an error. */
    private Session logIn(String name, String password, Answer a) {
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
        sessions.values().removeIf(old -> old.account == account);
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
        Scene start = scene(1);
        role.mapId = start.map.id;
        role.x = start.spawnX;
        role.y = start.spawnY;
        role.equipment.add(new Item(101, "木剑", 1, 1, 1, 50));
        role.equipment.add(new Item(102, "布衣", 1, 2, 1, 30));
        role.bag.add(new Item(201, "小还丹", 1, 4, 5, 10));
        role.bag.add(new Item(202, "面包", 1, 4, 3, 5));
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
        mapChange(role, a);
    }

    // ---- world ---------------------------------------------------------------------------

    /**
     * 2200: int map, UTF map name, byte condition, long settings, short tile index, a skipped
     * byte, byte loaded, short tile index (where the scene handshake places the player), byte
     * layer, UTF banner.
     */
    private void mapChange(Role role, Answer a) {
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
        mapChange(s.role, a);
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
            Out money = new Out();
            money.writeByte(1);
            money.writeInt(s.role.gold);
            money.writeInt(999999);
            money.writeInt(s.role.ingots);
            money.writeInt(0);
            money.writeInt(0);
            a.add(2307, money);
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

    /** 5000: type 1 tile set, 2 map; anything else gets an empty payload (clears the request). */
    private void resource(int type, int id, Answer a) {
        byte[] data = new byte[0];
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
     * 2501: byte kind (2 = monster), int monster index. Answer 2503 (byte 2, int index, byte 6 =
     * no status, short 0, int damage); at 0 HP the monster dies (2301 lives 0) and comes back
     * later (2301 to everyone on the map).
     */
    private void attack(Session s, int kind, int target, Answer a) {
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
        int damage = 5 + random.nextInt(6);
        m.hp = Math.max(0, m.hp - damage);
        Out o = new Out();
        o.writeByte(2);
        o.writeInt(m.index);
        o.writeByte(6);
        o.writeShort(0);
        o.writeInt(damage);
        a.add(2503, o);
        if (m.hp == 0) {
            m.respawnAt = System.currentTimeMillis() + RESPAWN_MS;
            broadcast(scene, 2301, monsterOut(m));
        }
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
            if (s.role != null && s.role.mapId == scene.map.id) {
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
                if (other.role != null && other.role.name.equals(target)) {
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
            if (other.role == null) {
                continue;
            }
            if (other == s || channel == 3 || other == to) {
                other.outbox.add(new Entry(2601, 0, o.toByteArray(), null, null));
            }
        }
    }

    // ---- NPCs and generic requests -------------------------------------------------------

    /** 2208: int map, short NPC type. Answer 2206: a one-page dialog with the NPC's words. */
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
        Out o = new Out();
        o.writeByte(0);
        o.writeByte(1);
        o.writeByte(0);
        page(o, npc.name, npc.words);
        a.add(2206, o);
    }

    /** One PageSet page with no buttons and no cells. */
    private static void page(Out o, String title, String body) {
        o.writeByte(1);
        o.writeByte(0);
        o.writeUTF(title);
        o.writeUTF(body);
        o.writeUTF("");
        o.writeInt(0);
        o.writeUTF("");
        o.writeUTF("");
        o.writeByte(0);
        o.writeByte(0);
    }

    /** 2206: "S:1NNNN&args". */
    private void request(Session s, String text, Answer a) {
        String[] parts = text.split("&");
        String code = parts[0].startsWith("S:1") ? parts[0].substring(3) : parts[0];
        switch (code) {
        case "2100":
            roleList(s.account, a);
            return;
        case "2210":
            if (s.role != null) {
                bag(s.role, a);
                return;
            }
            break;
        case "4300":
        case "":
            // recharge ("S:14300&0", "S:1&4300"): never paid, nothing credited
            a.error(2206, "充值服务暂未开放,未产生任何扣费.", "");
            return;
        default:
            break;
        }
        a.error(2206, "该功能暂未开放.", "");
    }

    /** 2210: two item lists (equipment, bag), each ubyte count and Item2.readIfPresent records. */
    private void bag(Role role, Answer a) {
        Out o = new Out();
        items(o, role.equipment, 6);
        items(o, role.bag, 20);
        a.add(2210, o);
    }

    private static void items(Out o, List<Item> list, int slots) {
        o.writeByte(slots);
        for (int i = 0; i < slots; i++) {
            if (i >= list.size()) {
                o.writeInt(0);
                continue;
            }
            Item it = list.get(i);
            o.writeInt(it.id);
            o.writeUTF(it.name);
            o.writeShort(i);
            o.writeShort(it.level);
            o.writeByte(it.category);
            o.writeByte(0);
            o.writeByte(0);
            o.writeByte(2);
            o.writeByte(0);
            o.writeInt(it.price);
            o.writeByte(0);
            o.writeByte(it.count);
        }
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
        s.portals.add(new Portal(18, 10, 2, 3, 10));
        return s;
    }

    private static Scene field() {
        Scene s = new Scene(MapAssets.field(), 3, 10);
        MonsterType wolf = new MonsterType(2, 4, "灰狼", 0, 32, 32, 50);
        s.types.add(wolf);
        s.monsters.add(new Monster(0, wolf, 10, 5));
        s.monsters.add(new Monster(1, wolf, 15, 14));
        s.npcs.add(new Npc(2, "守卫", 4, 8, 0, "前方危险,请量力而行."));
        s.portals.add(new Portal(1, 10, 1, 16, 10));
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
        final List<Item> equipment = new ArrayList<>();
        final List<Item> bag = new ArrayList<>();

        Role(int id, String name, byte job, byte sex) {
            this.id = id;
            this.name = name;
            this.job = job;
            this.sex = sex;
        }
    }

    static final class Item {
        final int id;
        final String name;
        final int level;
        final int category;
        int count;
        final int price;

        Item(int id, String name, int level, int category, int count, int price) {
            this.id = id;
            this.name = name;
            this.level = level;
            this.category = category;
            this.count = count;
            this.price = price;
        }
    }

    static final class Session {
        final String id;
        final Account account;
        Role role;
        final ConcurrentLinkedQueue<Entry> outbox = new ConcurrentLinkedQueue<>();

        Session(String id, Account account) {
            this.id = id;
            this.account = account;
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
