package unnamed;

import android.util.Log;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The game canvas: one instance, made by GameView, whose thread runs the frame loop. Each frame it
 * draws the screen of the current gameState through the MenuScreen hooks (or an open feature
 * panel), and it routes the keys and touches that GameView hands on. It also holds the state the
 * server messages fill in and the screens read, the link to the game server and the resource
 * lookups.
 */
public class GameCanvas implements Runnable {

    // states of the start path; the states the server and the screens name keep their numbers
    public static final int STATE_LOGO = -3;
    public static final int STATE_SPLASH = -2;
    public static final int STATE_LOADING = -1;
    public static final int STATE_MENU = 0;
    public static final int STATE_SERVERS = 1;
    public static final int STATE_WORLD = 4;
    /** The settings screen (游戏设置; a page's "L:340"). */
    public static final int STATE_OPTIONS = 340;
    /** The shortcut screen (a page's "L:40"): the 16 key views, or the picker while viewMode is 1 (3451). */
    public static final int STATE_SHORTCUTS = 40;
    public static final int STATE_ROLES = 9;
    public static final int STATE_CREATE = 10;

    // game key bits, as the screens test them
    public static final int KEY_UP = 8192;
    public static final int KEY_DOWN = 16384;
    public static final int KEY_LEFT = 32768;
    public static final int KEY_RIGHT = 65536;
    public static final int KEY_FIRE = 131072;
    public static final int KEY_LEFT_SOFT = 262144;
    public static final int KEY_RIGHT_SOFT = 524288;

    /** Values of the pet aptitude training screen. */
    public static class Aptitude {
        public int riseMin, riseMax, dropMin, dropMax;
    }

    /** An on/off setting the server sends. */
    public static class Switch {
        public boolean on;

        public boolean isOn() {
            return on;
        }
    }

    /** Where a touch was last marked on the map (the tap marker). */
    public static class Marker {
        public int x, y, ticks;

        public void mark(int x, int y) {
            this.x = x;
            this.y = y;
            this.ticks = 10;
        }
    }

    /** The rows of the character creation screen. */
    public static class Creation {
        public String[] rowLabels = new String[0];
        public String[][] rowOptions = new String[0][];
        public int[] rowValues = new int[0];
        public String[] sideOptions = new String[0];
        public int selectedRow, optionIndex, sideIndex;
        public boolean changed;
    }

    /** The minimap: size in tiles, exits and title image. */
    public static class MapInfo {
        public int width, height;
        public int exitCount;
        public int[] exitCells = new int[0];
        public Image titleImage;

        public int getColumns() {
            return Math.max(1, width);
        }
    }

    /** The player's pet as the role form sends it. */
    public static class Companion {
        public int kind, grade, speed;
    }

    /** The chosen tier of the current session. */
    public static class Session {
        public int tierIndex;
    }

    /** The local player's id and name, which the workshop panels send back with their requests. */
    public static class PlayerInfo {
        public String playerId = "";
        public String playerName = "";
    }

    /** Moves the map camera (TileMap.x/y). */
    public static class Viewport {
        public void moveTo(int x, int y) {
            TileMap.cameraX = x;
            TileMap.cameraY = y;
        }

        public void centerOn(int x, int y) {
            moveTo(x - width / 2, y - height / 2);
        }
    }

    // ---- state read and written by the screens, panels and server messages ----

    public static int nameOffset;
    public String nameText;
    public String[] textSlots = new String[2];
    public int pendingKind;
    public byte[] savedAttrs = new byte[8];
    public int selectedSlotIndex;
    public String[][] tradeTexts;

    public static GameCanvas instance;
    public static boolean inGame;
    public static Aptitude settings;
    public static GameView view;
    public boolean soundOn;
    public static Thread gameThread;
    public static boolean resourcesReady;
    public static boolean paused;
    public boolean sleepAllowed;
    public static int tick;
    public boolean flagDirty;
    public static int frameInterval;
    public static boolean waitingForRestart;
    public static int fps;
    public static String clientName;
    public static int clientVersion;
    public static boolean gameStarted;
    public static int frameTime;
    public boolean synced;
    public static int serverKind;
    public static String platformName;
    public static String version;
    public static int buildNumber;
    public static String channel;
    public static String serverUrl;
    public static boolean debugMode;
    public static String baseUrl;
    public static boolean offline;
    public static GameView platform;
    public static Graphics screen;
    public static int screenWidth;
    public static int screenHeight;
    public static int width;
    public static byte lineHeight;
    public static int height;
    public static int fontHeight;
    public static int iconSize;
    public static Graphics graphics;
    public static int unitSize;
    public static int rowHeight;
    public static int tileSize;
    public static byte fullCharWidth;
    public static int viewWidth;
    public static int slotSize;
    public int panelHeight;
    public static int glyphHeight;
    public static int clipX;
    public static int clipY;
    public static boolean useWideLayout;
    public static boolean largeLayout;
    public static boolean touchMode;
    public static boolean layoutReady;
    public int panelMode;
    public static int lineSpacing;
    public static BasePanel overlay;
    public static int viewHeight;
    public int[] pageRows;
    public static byte labelBg;
    public static Item selectedItem;
    public static int scrollOffsetX;
    public static int scrollOffsetY;
    public static int pendingAction;
    public static boolean inputOpen;
    public static int clickResult;
    public static int pressedKey;
    public static int dragX;
    public static int dragY;
    public static boolean selecting;
    public static int pointerY;
    public Item selectedEquip;
    public static Item selectedSlot;
    public static int pendingResult;
    public static int zoomScroll;
    public static int textScrollY;
    public static int detailScrollY;
    public static int listScroll;
    public byte selectedRow;
    public static int pendingKey;
    public static Vector scrollEffects = new Vector();
    public static int pointerX;
    public static Gem selectedCard;
    public static boolean pendingSelect;
    public int lastTouchY;
    public static int listOffset;
    public static int scrollY;
    public static int listTop;
    public static int scrollPosition;
    public static int touchSize;
    public static int listScrollTarget;
    public static boolean horizontalEnabled;
    public static boolean verticalEnabled;
    public int selectedEntry;
    public static int sideScrollY;
    public static int scrollDragY;
    public static Marker touchX;
    public static int pendingFlags;
    public static boolean useButtonMode;
    public static int[] keyCodes;
    public int scrollIndex;
    public int textScrollRange;
    public int textScrollPos;
    public static int actionFlags;
    public GameRole selectedRole;
    public static int listScrollA;
    public static int scrollLock;
    public int textScroll;
    public static int listScrollB;
    public static boolean inputLocked;
    public static int dialogScroll;
    public int scrollMode;
    public static int actionFlag;
    public static int cursorFlags;
    public ChatBox tradeView;
    public static int gameState;
    public static BasePanel inventory;
    public Creation creation;
    public GameDialogs mailView;
    public static BasePanel panel;
    public static GameView display;
    public String[] messageLines;
    public PageSet questView;
    public static BasePanel menu;
    public static BasePanel pageView;
    public boolean showMessages;
    public static boolean sidePanelOpen;
    public String[] headerLines;
    public static boolean listOpen;
    public static BasePanel hud;
    public byte[] mapSelection;
    public byte menuSelection;
    public int viewMode;
    public String infoText;
    public int menuIndex;
    public boolean showLoadingBar;
    public String[] dialogLines;
    public int dialogType;
    public static BasePanel basePanel;
    public int countdown;
    public byte tabIndex;
    public short mode;
    public GameScreen villageView;
    public int pageMode;
    public String[][] hintTexts;
    public int countdownSeconds;
    public static boolean countdownRunning;
    public int loadProgress;
    public boolean showMultiline;
    public static boolean optionsVisible;
    public static boolean optionsActive;
    public static int optionCount;
    public static int lastState;
    public byte hintIndex;
    public int hintTime;
    public String infoTitle;
    public int dialogMode;
    public static boolean refreshMenu;
    public static boolean showingInfo;
    public static boolean synthesisOpen;
    public String dialogText;
    public static boolean countdownActive;
    public static boolean dialogOpen;
    public static BasePanel chatPanel;
    public static boolean chatOpen;
    public static boolean inventoryOpen;
    public boolean quitPrompt;
    public static GameDialogs dialogs;
    public static BasePanel panelRenderer;
    public int menuType;
    public static boolean menuOpen;
    public boolean listShown;
    public static ServerLink connection;
    public static boolean awaitingReply;
    public String pendingName;
    public static boolean replyPending;
    public int requestCode;
    public static boolean probingNetwork;
    public static GameView host;
    public int requestArg;
    public static int pendingTarget;
    public String requestTitle;
    public static byte[] modeDefaults;
    public static boolean resumeSession;
    public static boolean busy;
    public String pendingTitle;
    public static boolean tradeActive;
    public static boolean sending;
    public static String clientTag;
    public String pendingAccount;
    public Vector[] pendingItems;
    public static int lastMessageId;
    public static int messageCount;
    public static String sessionName = "";
    public int parsedCode;
    public byte serverFlag;
    public static boolean serverFlagChanged;
    public static boolean pendingDraw;
    public static boolean connected;
    public static boolean chatSending;
    public static boolean chatPending;
    public int unreadWhispers;
    public static boolean draftActive;
    public static Session session;
    public static boolean refreshing;
    public static int packetLeadByte;
    public static int packetSecondByte;
    public static String currentServer;
    public static int lastPacketType;
    public static int packetCount;
    public static String lastError;
    public String errorParam;
    public static boolean fixedHost;
    public static boolean inPopup;
    public static int channelId;
    public static GameRole player;
    public static TileMap gameMap;
    public static Npc[] npcs;
    public static Hashtable creatureTable = new Hashtable();
    public static int currentMapId;
    public static MapInfo map;
    public int[] stats;
    public static ResourceItem[] mapMarkers;
    public Companion companion;
    public short[][] safePoints;
    public short[][] safeZones;
    public static PlayerInfo localPlayer;
    public static Hashtable collectibleCache = new Hashtable();
    public String[] npcNames;
    public static Image mapImage;
    public int shakeTicks;
    public short[] slotCooldowns;
    public int[] bonusStats;
    public byte[] npcFlags;
    public static PlayerInfo playerInfo;
    public short[] npcIds;
    public int selectedTarget;
    public short[] slotCooldownTotals;
    public int huntTarget;
    public short[] mapIds;
    public static int targetKind;
    public static BasePanel itemList;
    public static Viewport mapView;
    public static Viewport camera;
    public static byte mapCondition;
    public int jitterA;
    public static String targetName;
    public static int idleTicks;
    public String[] mapLabels;
    public static String[] menuItems;
    public GlyphFont assetBundle;
    public String[] statusLabels;
    public static Vector placeholderValues = new Vector();
    public static SpriteAnimation[] portraits;
    public static byte[] menuCodes;
    public static Hashtable shapeCache = new Hashtable();
    public static int defaultCode;
    public static Image cachedSprite;
    public static int cacheTimer;
    public static int drawCount;
    public static int clippedDrawCount;
    public static GameView resources;
    public static int frameCounter;
    public static int frameCount;
    public boolean blinkOn;
    public static int clockTime;
    public static boolean debugEnabled;
    public static int frameIndex;
    public static int frameLimit;
    public static String tileErrorPrefix;
    public static boolean debugDraw;
    public static boolean useGlyphFont;
    public static boolean useLabelFont;
    public static int defaultTheme;
    public Vector[] itemLists;
    public byte[] stateBytes;
    public Item currentItem;
    public Item[] tradeItems;
    public short[] claimOptions;
    public Item targetEquipment;
    public int[] itemCounts;
    public Item[] itemSlots;
    public short[] attrValues;
    public int[] selections;
    public int[] slotTypes;
    public int[] claimData;
    public Item[][] soulItems;
    public long[] soulIds;
    public String[] charNames;
    public int[] allocatedPoints;
    public byte[] soulLevels;
    public int[] statValues;
    public String[] keyViewNames;
    public String[] announcements;
    public int tradeState;
    public String[] soulNames;
    public int copper;
    public Vector[] inventories;
    public int[] slotCountA;
    public String[] editValues;
    public String[] optionNames;
    public int totalCost;
    public int[] entryIds;
    public int silver;
    public byte[] slotFlags;
    public boolean[] soulFlags;
    public int points;
    public String[] keyViewTexts;
    public int[] queryValues;
    public byte[] charLevels;
    public int identifiedCount;
    public int[] slotCountB;
    public int extraCount;
    public String roleName;
    public Item targetEquip;
    public int[] tradeSlots;
    public int[] petStats;
    public int fruitCount;
    public int[] skillCooldowns;
    public String[] listEntries;
    public String[] menuLabels;
    public String[] mailTitles;
    public String[] mailBodies;
    public int tradeObjectId;
    public Item[] tradeExtras;
    public int[] keyViewTypes;
    public int[] keyViewIds;
    public String[] queryTexts;
    public byte[] charJobs;
    public int protectionPrice;
    public int iconId;
    public Vector socketGems = new Vector();
    public int[] slotKind;
    public int maxNumber;
    public int[] originalState;
    public String[] filterNames;
    public String[] detailLines;
    public int[] charIcons;
    public int selectedMessage;
    public int entryCount;
    public int[] entryTypes;
    public String[] entryNames;
    public String[] slotNames;
    public String[] mailFields;
    public Item[][] bagItems;
    public int leftCount;
    public int rightCount;
    public String[] options;
    public int optionIndex;
    public int[] statBonuses;
    public String promptNote;
    public byte tradeStatus;
    public int tradeGold;
    public String tradeTitle;
    public int slotMask;
    public Item targetItem;
    public String[] tradeLabels;
    public String[] tradeNotes;
    public String[] soulTitles;
    public int gold;
    public int ingots;
    public int coupons;
    public byte slotCount;
    public int[] slotLevels;
    public byte[] keyViewLevels;
    public byte[] keyViewFlags;
    public int[] keyViewCooldowns;
    public short[] charIds;
    public int[] statPairs;
    public int buyAmount;
    public String messageText;
    public Vector enhanceMaterials = new Vector();
    public int boostCount;
    public boolean protectionEnabled;
    public int[] socketTypes;
    public String[] identifyEffects;
    public int allyCount;
    public String[] allyNames;
    public int[] slotActive;
    public int[] slotValue;
    public int[] freePoints;
    public String[] commandParts;
    public Item[] aptitudeItems;
    public int[] inventoryItems;
    public int[] menuEntries;
    public int[] skillCategories;
    public int[] skillGroups;
    public int[] skillCooldownTimes;
    public String[] roleTexts;
    public int cardCount;
    public int[] messageIds;
    public int[] entryValues;
    public Item mailAttachment;
    public int[] mailNumbers;
    public int[] entryLevels;
    public int[] entryFlags;
    public String[] soulAttributes;
    public int[] soulRaces;
    public int sliderValue;
    public int sliderMax;
    public int bagCount;
    public boolean[] soulSealed;
    public String statusText;
    public int crystal;
    public int tradeIndex;
    public String tradeSubtitle;
    public short tradeCount;
    public boolean tradeConfirmed;
    public int tradeStat;
    public int tradeValue;
    public Item tradeObject;
    public int tradeMoney;
    public short shopX;
    public short shopY;
    public byte shopType;
    public int bagGoldValue;
    public byte bagFlag;
    public int goldLimit;
    public boolean extraEnabled;
    public int[] slotCategories;
    public int[] keyViewRanges;
    public byte[] keyViewTargets;
    public short[] keyViewCosts;
    public short[] keyViewDurations;
    public byte[] keyViewModes;
    public short[] keyViewPowers;
    public boolean flagOpen;
    public int maxAmount;
    public boolean mailEnabled;
    public Vector messageParts = new Vector();
    public int baseSuccessRate;
    public int enhanceGoldCost;
    public String enhanceEffect;
    public int inlayGoldCost;
    public Vector identifyCards = new Vector();
    public int identifyGoldCost;
    public int expBar;
    public int level;
    public int combatPower;
    public int[] slotIcon;
    public int upgradeFee;
    public int coinCost;
    public String searchKeyword;
    public int[] filterIds;
    public int[] costs;
    public int contentHeight;
    public String caption;
    public int[] charVariants;
    public int coins;
    public int[] pageCounts;
    public int tradeTargetId;
    public int trainSlotCount;
    public int trainCost;
    public String aptitude;
    public int aptitudeCost;
    public int successRate;
    public int[] skillLevels;
    public int[] skillRanges;
    public int[] skillTargetTypes;
    public int[] roleStats;
    public int[] pointValues;
    public int[] cardBadgeX;
    public int[] cardIcons;
    public int[] cardProgress;
    public String[] cardNames;
    public static int[] slotIds;
    public static int[] slotStates;
    public static boolean detailRequested;
    public static boolean selectionChanged;
    public static int cellSize;
    public static BasePanel painter;
    public static int maxLineWidth;
    public static boolean dragLocked;
    public static ServerLink messenger;
    public static int dataVersion;
    public static int messageTimer;
    public static byte sleepValue;
    public static boolean firstLogin;
    public static int skipTicks;
    public static Switch helperEnabled;
    public static GameView clipRegion;
    public static int selectionExpiry;
    public static int spriteSize;
    public static int columnWidth;

    // ---- loop, lifecycle ----

    private boolean running = true;
    private boolean touching;
    private boolean clicked;
    private int downX, downY;
    private int clickX, clickY;
    private int stateBeforePanel = STATE_MENU;
    /** The trade's amounts (tradeSlots) while one is entered in the number form: 0 gold, 1 ingots. */
    private int[] amountSlots;
    private int amountRow;
    private static int savedState = STATE_MENU;
    private int keyState;
    private static Hashtable animations = new Hashtable();

    public GameCanvas(GameView gameView) {
        instance = this;
        view = gameView;
        host = gameView;
        display = gameView;
        platform = gameView;
        resources = gameView;
        clipRegion = gameView;
        screenWidth = width = viewWidth = GameView.getScreenWidth();
        screenHeight = height = viewHeight = GameView.getScreenHeight();
        frameInterval = gameView.frameDelay;
        itemLists = new Vector[3];
        for (int i = 0; i < itemLists.length; i++) {
            itemLists[i] = new Vector();
        }
        inventories = new Vector[]{itemLists[0]};
        pendingItems = new Vector[]{new Vector(), new Vector()};
        itemCounts = new int[itemLists.length];
        dialogs = new GameDialogs(this);
        mailView = dialogs;
        tradeView = new ChatBox(this);
        // the 16 shortcut slots: 3450 fills them as key views, the skill bar reads them as slots
        slotTypes = keyViewTypes = new int[16];
        slotIds = keyViewIds = new int[16];
        keyViewNames = new String[16];
        keyViewLevels = new byte[16];
        keyViewFlags = new byte[16];
        keyViewCooldowns = new int[16];
        keyViewRanges = new int[16];
        keyViewTargets = new byte[16];
        keyViewCosts = new short[16];
        keyViewDurations = new short[16];
        keyViewModes = new byte[16];
        keyViewPowers = new short[16];
        slotCooldowns = new short[16];
        slotCooldownTotals = new short[16];
        player = new GameRole();
        gameMap = new TileMap(this);
        touchX = new Marker();
        mapView = camera = new Viewport();
        map = new MapInfo();
        stateBytes = new byte[8];
        attrValues = new short[3];
        basePanel = Platforms.PLATFORM.getBasePanel();
        basePanel.initLayout();
        inventory = panel = menu = hud = itemList = chatPanel = panelRenderer = painter = pageView = overlay = basePanel;
        localPlayer = playerInfo = new PlayerInfo();
        // the soul screen's race per soul; no message sends one, so each soul shows race 0
        soulRaces = new int[5];
        // the abilities' levels (5 the soul capture the shortcut grid's last column stands for); no message sends them
        skillLevels = new int[8];
        questView = new PageSet();
        gameState = STATE_LOGO;
        frameCount = 0;
        gameThread = new Thread(this, "game");
    }

    /** The frame loop: one step of the game, then one frame drawn through GameView. */
    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            try {
                view.renderFrame();
            } catch (Exception e) {
                logDebug("frame: " + e);
                Log.e("GameCanvas", "frame failed", e);
            }
            long spent = System.currentTimeMillis() - start;
            try {
                Thread.sleep(Math.max(5, frameInterval - spent));
            } catch (InterruptedException e) {
                running = false;
            }
        }
    }

    /** Stops the frame loop after the frame in progress. */
    public void stop() {
        running = false;
    }

    /** Draws one frame of the current state into g. GameView calls it on the loop thread. */
    public synchronized void drawFrame(Graphics g) {
        screen = g;
        graphics = g;
        // each frame starts in the header font, which sets the line height the screens lay out by
        TextUtil.resetFont();
        fontHeight = lineHeight;
        tradeView.tick();
        clipX = screenWidth;
        clipY = screenHeight;
        frameCount++;
        frameCounter++;
        tick++;
        frameTime += frameInterval;
        clockTime = (int) (System.currentTimeMillis() % 100000);
        if (pendingAction != 0) {
            // an on-screen button (soft key, confirm) acts as its key in this frame
            pendingKey = pendingAction;
            pendingAction = 0;
        }
        if (listOpen) {
            pendingKey = chooserKey(pendingKey);
        }
        if (pendingKey != 0 && !panelKey(pendingKey)) {
            pressedKey = pendingKey;
        }
        pendingKey = 0;
        switch (gameState) {
            case STATE_LOGO:
                basePanel.drawLogoScreen();
                break;
            case STATE_SPLASH:
                basePanel.drawSplashScreen();
                break;
            case STATE_LOADING:
                basePanel.drawLoadingScreen();
                loadStep();
                break;
            case STATE_MENU:
                if (pressedKey == KEY_UP || pressedKey == KEY_DOWN) {
                    basePanel.selectedIndex += pressedKey == KEY_UP ? -1 : 1;
                }
                basePanel.drawMainMenu();
                if (pressedKey == KEY_FIRE) {
                    pressedKey = 0;
                    runMenuItem(basePanel.selectedIndex);
                }
                if (pressedKey == KEY_LEFT_SOFT) {
                    // the menu key: the network setup (联网设定) the link's messages point to
                    handleMenuCommand("联网设定");
                }
                break;
            case STATE_ROLES:
                basePanel.drawCharacterSelect();
                if (clickResult == KEY_FIRE || pressedKey == KEY_FIRE) {
                    clickResult = 0;
                    pickRole(basePanel.selectedIndex);
                }
                break;
            case STATE_CREATE:
                basePanel.drawNameInput();
                if (pendingAction == KEY_FIRE) {
                    pendingAction = 0;
                    BasePanel.slotIndex = stateBytes[0];
                    BasePanel.pageIndex = stateBytes[1];
                    dialogs.openForm((byte) 3);
                }
                break;
            case STATE_WORLD:
                drawWorld();
                break;
            case 36:
            case 37:
                basePanel.drawMailScreen();
                break;
            default:
                if (!drawScreen()) {
                    g.setColor(0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    if (drawPanel()) {
                        drawTip();
                    }
                }
                break;
        }
        if (inputOpen) {
            basePanel.drawInputDialog();
        }
        if (ResourceLoader.loading && connection != null) {
            // the wait for the server's answer: its countdown and time-out check
            ResourceLoader.step += frameInterval;
            basePanel.checkConnection();
        }
        if (messageLines != null && messageTimer > 0) {
            basePanel.drawTimedMessage();
        }
        clicked = false;
        pressedKey = 0;
    }

    /**
     * Scene 0 follows the logo (the splash), scene 1 follows the splash (loading). The frame
     * count starts again for each scene.
     */
    public void switchScene(int scene) {
        frameCount = 0;
        dragX = 0;
        dragY = 0;
        gameState = scene == 0 ? STATE_SPLASH : STATE_LOADING;
    }

    /** One loading step per frame; at 10 the main menu is shown. */
    private void loadStep() {
        if (!showLoadingBar) {
            return;
        }
        switch (loadProgress) {
            case 0:
                GameData.loadGameData();
                break;
            case 1:
                Settings.loadSettings();
                Settings.loadStatus();
                break;
            case 2:
                new AnimationLoader().initAnimations();
                // the text metrics the screens lay their lines out by
                TextUtil.resetFont();
                fontHeight = lineHeight;
                break;
            default:
                break;
        }
        loadProgress++;
        if (loadProgress >= 10) {
            resourcesReady = true;
            changeState(STATE_MENU);
        }
    }

    /**
     * Builds the link to the game server from the client config's serverUrl ("host:port~n", the
     * form ServerLink.parseHost takes) in the network mode read at loading, once, before the first
     * account form.
     */
    public void initResources() {
        if (connection == null && serverUrl != null) {
            sessionName = serverUrl.indexOf('~') >= 0 ? serverUrl.substring(0, serverUrl.indexOf('~')) : serverUrl;
            fixedHost = false;
            connection = new ServerMessageHandler(serverUrl, Settings.networkMode, 0);
            // The configured server stays the host: the platform's proxy address and the
            // server's redirects (1000, S:12100) change only the port field.
            fixedHost = true;
            messenger = connection;
        }
    }

    /** The role list's pick: a role in the slot enters the game with it, an empty slot opens creation. */
    private void pickRole(int slot) {
        if (charNames != null && slot < charNames.length) {
            ResourceLoader.startLoading(true);
            connection.sendLogin(false, charNames[slot], false);
        } else {
            changeState(STATE_CREATE);
        }
    }

    /**
     * One frame of the world: a tap on the ground walks the player along the path to that tile,
     * the player follows it (the steps go to the server with the heartbeat, a portal in reach asks
     * for the other map), then the map, the NPCs, the monsters, the player and the minimap are
     * drawn.
     */
    private void drawWorld() {
        if (gameMap.tileFlags == null || player == null) {
            screen.setColor(0);
            screen.fillRect(0, 0, screenWidth, screenHeight);
            return;
        }
        map.width = gameMap.mapColumns;
        map.height = gameMap.mapRows;
        map.exitCount = gameMap.labelCount;
        map.exitCells = new int[gameMap.labelCount];
        for (int i = 0; i < gameMap.labelCount; i++) {
            map.exitCells[i] = gameMap.labelPositions[i];
        }
        // a tap on the minimap or on the status bar (its 75x55 portrait corner, its buttons at x 102-174
        // on y 15, the side panel's toggle below) is theirs, not the ground's
        boolean statusBar = clickX < 190 && clickY < 55 || clickX < 35 && clickY < 96;
        if (clicked && !ResourceLoader.loading && (clickX < screenWidth - 115 || clickY > 110) && !statusBar && clickY < screenHeight - 30) {
            player.routeToTile(gameMap.tileIndexFromPixel(clickX + TileMap.cameraX, clickY + TileMap.cameraY), false);
        }
        if (player.path != null && player.followPath(player.computeSpeed())) {
            player.path = null;
            player.waiting = false;
        }
        if (player.state != 2 && player.state != 3 && player.state != 6) {
            // attacking, casting and walking up to an NPC are run by the player's own states
            player.update();
        }
        player.startAction();
        player.updateCamera();
        if (isOnline()) {
            gameMap.refresh();
        }
        gameMap.render();
        for (int i = 0; npcs != null && i < npcs.length; i++) {
            npcs[i].drawOnScreen();
            npcs[i].drawNameLabel();
        }
        GameRole.roleMode = 0;
        for (Enumeration e = creatureTable.elements(); e.hasMoreElements(); ) {
            OtherPlayer other = (OtherPlayer) e.nextElement();
            other.update();
            if (other.isShown()) {
                other.tryAttack();
            }
        }
        for (int i = 0; Monster.monsters != null && i < Monster.monsters.length; i++) {
            if (Monster.monsters[i] != null) {
                Monster.monsters[i].renderMonster();
                Monster.monsters[i].tick2();
            }
        }
        player.renderRole();
        player.renderOverlays();
        gameMap.drawObjects();
        gameMap.drawSigns(true);
        basePanel.drawMinimap();
        worldInput();
    }

    /** A chosen main menu entry, by its label. */
    private void runMenuItem(int item) {
        String[] labels = Flags.dualColumn ? (Flags.altVersion ? GameStrings.menuItemsRecharge : GameStrings.menuItemsInGame) : GameStrings.menuItemsGuest;
        if (item >= 0 && item < labels.length) {
            handleMenuCommand(labels[item]);
        }
    }

    // ---- states ----

    /**
     * A new screen ends the wait for the server's answer, drops the last screen's left caption and
     * the tap and the key queued for the old one (a failed route's fire key would run the next
     * page's selected entry).
     */
    public void changeState(int state) {
        awaitingReply = false;
        BasePanel.title = null;
        ResourceLoader.finishLoading();
        lastState = gameState;
        gameState = state;
        frameCount = 0;
        clearPointer();
        pendingAction = 0;
    }

    public static void setState(int state) {
        instance.changeState(state);
    }

    public void enterState(int state) {
        stateBeforePanel = gameState;
        changeState(state);
    }

    public void leaveState() {
        leaveState(stateBeforePanel);
    }

    public void leaveState(int state) {
        if (state == 0 && gameState >= 324 && gameState <= 329) {
            openMenu(0);
            return;
        }
        changeState(state == 0 && inGame ? STATE_WORLD : state);
    }

    public void goBack() {
        leaveState();
    }

    public void openPanel(int state) {
        enterState(state);
    }

    /** The server names a form of the dialogs to show (6010: its own form, mode 34). */
    public void showView(int state) {
        dialogs.openForm((byte) state);
    }

    public void closeView() {
        changeState(inGame ? STATE_WORLD : STATE_MENU);
    }

    public void leaveScreen() {
        closeView();
    }

    public static void rememberState() {
        savedState = gameState;
    }

    public void onStateChanged(int state) {
        changeState(state);
    }

    public void switchMode(int mode) {
        this.mode = (short) mode;
    }

    public void changeMode(int mode) {
        switchMode(mode);
    }

    /** The account forms' switch to another form (register 0, change password 2). */
    public void switchTo(int mode) {
        dialogs.openForm((byte) mode);
    }

    public void onBack() {
        if (inGame) {
            leaveState();
        } else if (gameState != STATE_MENU) {
            changeState(STATE_MENU);
        }
    }

    public void resetUi() {
        dialogLines = null;
        messageLines = null;
        messageTimer = 0;
        options = null;
        clearPointer();
    }

    public void clearState() {
        resetUi();
        selectedItem = null;
    }

    /** The player's data has come (2104): the game is entered, its map follows. */
    public void closeSession() {
        inGame = true;
        awaitingReply = false;
        changeState(STATE_WORLD);
    }

    public void logout() {
        if (connection != null) {
            connection.stop();
        }
        connection = null;
        messenger = null;
        inGame = false;
        gameStarted = false;
        awaitingReply = false;
        changeState(STATE_MENU);
    }

    public void returnToServer() {
        inGame = false;
        changeState(STATE_SERVERS);
    }

    public void openConnection() {
        if (connection != null) {
            connection.start();
        }
    }

    /** Draws the feature panel of the current state (323..331); false when the state has none. */
    private boolean drawPanel() {
        if (listOpen) {
            drawChooser();
            return true;
        }
        switch (gameState) {
            case STATE_OPTIONS: basePanel.drawOptionsMenu(); return true;
            case STATE_SHORTCUTS: basePanel.drawShortcutScreen(); return true;
            case 80: basePanel.drawSoulDetail(); return true;
            case 60: basePanel.drawTabContent(); return true;
            case 323: CoinMerchant.getInstance().draw(); return true;
            case 324: Enhance.getInstance().draw(); return true;
            case 325: RefineManager.getInstance().draw(); return true;
            case 326: EquipUpgrade.getInstance().draw(); return true;
            case 327: StarUp.getInstance().draw(); return true;
            case 328: InlayManager.getInstance().draw(); return true;
            case 329: Identify.getInstance().draw(); return true;
            case 330: StageMapScreen.getInstance().render(); return true;
            case 331: GemMining.getInstance().draw(); return true;
            default: return false;
        }
    }

    /**
     * Draws the in-game screen of the current state (21 server page, 23 chat list, 39 shop, 44 bag,
     * 300 storage) and runs the key the user gave or its buttons queued while drawing; false when
     * the state has none.
     */
    private boolean drawScreen() {
        if (gameState == 21 || gameState == 23 || gameState == 35 || gameState == 39 || gameState == 44 || gameState == 300) {
            screen.setColor(0);
            screen.fillRect(0, 0, screenWidth, screenHeight);
            statusText = "";
        }
        switch (gameState) {
            case 21: {
                SocialMenu page = questView == null ? null : questView.getCurrentPage();
                if (page == null) {
                    closeView();
                } else if (page.lines != null && (page.type == 1 || page.type == 18 || page.type == 22)) {
                    basePanel.drawDialog(page);
                } else {
                    basePanel.drawListDialog(page);
                }
                break;
            }
            case 23: basePanel.drawChannel(); break;
            case 35:
                if (amountSlots == tradeSlots && amountSlots != null) {
                    // the number form (31) answers into buyAmount: the amount of the row being entered
                    tradeSlots[amountRow] = buyAmount;
                }
                if (listOpen) {
                    // 放置's list of the own bag
                    drawChooser();
                } else {
                    basePanel.drawTradeDialog();
                }
                break;
            case 39: basePanel.drawItemListPanel(); break;
            case 44: basePanel.drawBag(); break;
            case 300: basePanel.drawStorage(); break;
            default: return false;
        }
        drawTip();
        int key = pendingAction != 0 ? pendingAction : pendingResult != 0 ? pendingResult : clickResult != 0 ? clickResult : pressedKey;
        pendingAction = 0;
        pendingResult = 0;
        clickResult = 0;
        if (key == 0) {
            return true;
        }
        switch (gameState) {
            case 21:
                questView.handleEvent(connection, key);
                if (key == KEY_RIGHT_SOFT && gameState == 21) {
                    closeView();
                }
                break;
            case 23:
                if (key == KEY_RIGHT_SOFT) {
                    closeView();
                } else {
                    BasePanel.channelIndex = BasePanel.activeTab;
                    BasePanel.selectedMessage = BasePanel.selectedIndex;
                    tradeView.handleKey(key);
                }
                break;
            case 35:
                tradeKey(key);
                break;
            default:
                // the bag, shop and storage send their choices from their own buttons
                if (key == KEY_RIGHT_SOFT) {
                    closeView();
                }
                break;
        }
        return true;
    }

    /**
     * The trade dialog's buttons queue the left soft key, basePanel.selectedIndex naming the one:
     * 放置 (rows 2, 3) lists the own bag to pick the row's item, 取回 takes it back, 输入 (4, 5) asks
     * for the amount of gold or ingots (the number form), the own status icon (6) locks the offer
     * or opens it again (3102, tradeState's units digit), 交易 (7) confirms (3103 1); back ends the
     * trade (3103 0). A locked offer can't be changed.
     */
    private void tradeKey(int key) {
        int row = basePanel.selectedIndex;
        boolean tap = key == KEY_LEFT_SOFT;
        boolean open = tradeState % 10 == 0;
        if (key == KEY_RIGHT_SOFT) {
            connection.sendFlag((byte) 0);
            closeView();
        } else if (key == KEY_FIRE && replyPending && (row == 2 || row == 3)) {
            // the item picked from the bag list goes into the row 放置 was tapped on
            replyPending = false;
            for (int i = 0; i < itemLists[0].size(); i++) {
                Item item = (Item) itemLists[0].elementAt(i);
                if (("" + item.itemId).equals(localPlayer.playerId) && item != tradeItems[0] && item != tradeItems[1]) {
                    tradeItems[row - 2] = item;
                    break;
                }
            }
        } else if (tap && (row == 2 || row == 3) && open) {
            if (tradeItems[row - 2] != null) {
                tradeItems[row - 2] = null;
            } else {
                Vector items = new Vector();
                for (int i = 0; i < itemLists[0].size(); i++) {
                    if (((Item) itemLists[0].elementAt(i)).itemId != 0) {
                        items.addElement(itemLists[0].elementAt(i));
                    }
                }
                showItems("选择物品", items);
            }
        } else if (tap && (row == 4 || row == 5) && open) {
            amountSlots = tradeSlots;
            amountRow = row - 4;
            buyAmount = tradeSlots[amountRow];
            maxNumber = row == 4 ? gold : ingots;
            dialogs.openForm((byte) 31);
        } else if (tap && row == 6) {
            amountSlots = null;
            tradeState += open ? 1 : -1;
            connection.sendTeamInfo();
        } else if (tap && row == 7) {
            connection.sendFlag((byte) 1);
        }
    }

    /**
     * The world's part of a frame for the fight and the screens over it: the status bar (its
     * buttons ask for the functions page and the bag), a second tap on the target (a monster or an
     * NPC) acts on it, a digit key uses that shortcut slot (1 the first); the monsters play what
     * the server sent (death, return), the player's action goes on and its animation advances.
     */
    private void worldInput() {
        basePanel.drawStatusBar(0, 0);
        if (actionFlag != 0 || pendingFlags != 0) {
            actionFlag = 0;
            pendingFlags = 0;
            player.setRankAction(KEY_FIRE);
        }
        for (int k = 1; k <= 8; k++) {
            if (pressedKey == 1 << k) {
                useSlot(k - 1);
            }
        }
        for (int i = 0; Monster.monsters != null && i < Monster.monsters.length; i++) {
            if (Monster.monsters[i] != null) {
                Monster.monsters[i].update();
            }
        }
        player.tickState();
        player.tickCooldowns();
        AnimationLoader.advanceFrames(player.getSprites(), player.stats);
    }

    /** The tip a screen gave this frame (showTip: an item's name or text, "/n" a new line) over what it drew. */
    private void drawTip() {
        if (statusText != null && statusText.length() > 0) {
            basePanel.drawTooltip(TextUtil.splitLines(statusText, screenWidth / 2), shopX, shopY);
            statusText = "";
        }
    }

    /** Hands a key to the feature panel of the current state; false when the state has none. */
    private boolean panelKey(int key) {
        switch (gameState) {
            case 323: CoinMerchant.getInstance().onPageAction(key); return true;
            case 324: Enhance.getInstance().onKey(key); return true;
            case 325: RefineManager.getInstance().onKeyEvent(key); return true;
            case 326: EquipUpgrade.getInstance().onKey(key); return true;
            case 327: StarUp.getInstance().onKey(key); return true;
            case 328: InlayManager.getInstance().onKeyEvent(key); return true;
            case 329: Identify.getInstance().onKey(key); return true;
            case 331: GemMining.getInstance().onKey(key); return true;
            case STATE_OPTIONS:
                optionsKey(key);
                return true;
            case STATE_SHORTCUTS:
                shortcutKey(key);
                return true;
            case 60:
            case 80:
            case 330:
                // the pet screen, the soul screen and the stage map have no key handler of their own: back leaves
                if (key == KEY_RIGHT_SOFT) {
                    closeView();
                }
                return true;
            default: return false;
        }
    }

    /**
     * Keys of the settings screen: up/down pick a setting, left/right/fire step its value, 保存
     * keeps the values (the record store holds the music setting, index 7), sends them to the
     * server and starts or stops the music; 返回 leaves without sending.
     */
    private void optionsKey(int key) {
        int row = basePanel.selectedIndex;
        int values = GameStrings.settingOptions[row].length - 1;
        if (key == KEY_UP || key == KEY_DOWN) {
            basePanel.selectedIndex = (row + (key == KEY_UP ? GameStrings.settingOptions.length - 1 : 1)) % GameStrings.settingOptions.length;
        } else if (key == KEY_LEFT || key == KEY_RIGHT || key == KEY_FIRE) {
            Settings.setBits(row, (Settings.getBits(row) + (key == KEY_LEFT ? values - 1 : 1)) % values);
        } else if (key == KEY_LEFT_SOFT) {
            Settings.saveSettings();
            Settings.applyPacked();
            soundOn = Settings.getBits(7) == 0;
            if (soundOn) {
                view.playMusic((byte) Math.max(1, currentMapId));
            } else {
                view.stopMusic();
            }
            leaveState();
        } else if (key == KEY_RIGHT_SOFT) {
            leaveState();
        }
    }

    // ---- messages and dialogs ----

    public static void showMessage(String text) {
        instance.messageLines = TextUtil.splitLines(text, Math.min(400, width) - 40);
        instance.showMultiline = instance.messageLines.length > 1;
        messageTimer = 60;
    }

    public void showMessage(String text, boolean modal) {
        showMessage(text);
        dialogMode = modal ? 1 : 0;
    }

    public void showMessage(String text, byte type) {
        showMessage(text);
        dialogType = type;
    }

    /** Scrolls the map view to x,y (the world camera), at once or over the next frames. */
    public void scrollTo(int x, int y, boolean animate) {
        scrollOffsetX = x;
        scrollOffsetY = y;
        if (!animate) {
            TileMap.cameraX = x;
            TileMap.cameraY = y;
        }
    }

    public void showMessage(String text, int playerId) {
        showMessage(text);
        requestArg = playerId;
    }

    public static void clearMessage() {
        instance.messageLines = null;
        messageTimer = 0;
    }

    public void showDialog(String text) {
        showDialog(null, text);
    }

    public void showDialog(String title, String text) {
        infoTitle = title;
        dialogText = text;
        dialogLines = TextUtil.splitLines(text, screenWidth - 60);
        dialogOpen = true;
    }

    public void showDialog(String text, byte type) {
        showDialog(null, text);
        dialogType = type;
    }

    public void clearDialog() {
        dialogLines = null;
        dialogText = null;
        dialogOpen = false;
    }

    public void closeDialog() {
        clearDialog();
        awaitingReply = false;
    }

    public void showPrompt(String title, String text) {
        showDialog(title, text);
    }

    public void showPrompt(String text, boolean modal) {
        showMessage(text, modal);
    }

    public void showAlert(String text, boolean modal) {
        showMessage(text, modal);
    }

    public void showNotice(String text, boolean modal) {
        showMessage(text, modal);
    }

    public void showNotice(String text, byte type) {
        showMessage(text, type);
    }

    public void showToast(String text, boolean modal) {
        showMessage(text, modal);
    }

    public void addMessage(String text) {
        showMessage(text);
    }

    public void showServerInfo(String title, String text, int value) {
        infoTitle = title;
        infoText = text;
        serverFlag = (byte) value;
        showingInfo = true;
    }

    public void showOptions(String title, String[] options) {
        infoTitle = title;
        this.options = options;
        optionIndex = 0;
        optionsVisible = options != null;
    }

    public void showItemTip(String text, int x, int y) {
        showTip(text, x, y);
    }

    public void showTip(String text, int x, int y) {
        statusText = text;
        shopX = (short) x;
        shopY = (short) y;
    }

    public void showTooltip(String text, int x, int y) {
        showTip(text, x, y);
    }

    public void showHelp(String text, int x, int y) {
        showTip(text, x, y);
    }

    public void showHelpContent(String text, int x, int y) {
        showTip(text, x, y);
    }

    public void showText(String text, int x, int y) {
        showTip(text, x, y);
    }

    public void showItems(String caption, Vector items) {
        this.caption = caption;
        inventories[0] = items;
        listOpen = true;
    }

    /**
     * The list a panel opened with showItems: a tap on an entry picks it. The picked item's id
     * is the answer the panel sends with its next key (localPlayer.playerId, also named
     * playerInfo.playerName; Refine and Inlay wait on selecting, the others on replyPending).
     */
    private void drawChooser() {
        basePanel.setTitle(caption, true);
        basePanel.setSoftKeys(null, "返回");
        for (int i = 0; i < inventories[0].size(); i++) {
            Item item = (Item) inventories[0].elementAt(i);
            if (basePanel.slotButton(item, item.itemName, 60, 50 + i * 50, BasePanel.font, false, "", null)) {
                localPlayer.playerId = localPlayer.playerName = "" + item.itemId;
                listOpen = false;
                if (gameState == 325 || gameState == 328) {
                    selecting = true;
                } else {
                    replyPending = true;
                }
                pendingAction = KEY_FIRE;
            }
        }
    }

    /** Keys while the list is open: back closes it, the rest wait for a pick. */
    private int chooserKey(int key) {
        if (key == KEY_RIGHT_SOFT) {
            listOpen = false;
        }
        return 0;
    }

    public void showBag(String name, Vector items) {
        pendingName = name;
        showItems(name, items);
    }

    public void openMenu() {
        menuOpen = true;
    }

    public void openMenu(int index) {
        if (gameState >= 324 && gameState <= 329) {
            // 添加/替换 of a workshop panel: pick one of its items
            ItemListStore.showList(index, "选择装备");
            return;
        }
        menuIndex = index;
        openMenu();
    }

    public void openMenu(String[] labels, int index) {
        menuLabels = labels;
        openMenu(index);
    }

    public void closeMenu() {
        menuOpen = false;
    }

    public String getSelectedOption() {
        return menuLabels != null && menuIndex >= 0 && menuIndex < menuLabels.length ? menuLabels[menuIndex] : "";
    }

    public void openInputBox(int mode) {
        inputOpen = true;
        dialogMode = mode;
    }

    public void openChat(String receiver, boolean open) {
        pendingName = receiver;
        chatOpen = open;
    }

    public void openChannel(String name, String text) {
        pendingName = name;
        statusText = text;
    }

    /** Opens the chat form (4) or the emote form (9) for the draft. */
    public void refreshChat(int form) {
        dialogs.openForm((byte) form);
    }

    public void runChatMenu(String[] labels, int index) {
        openMenu(labels, 0);
        BasePanel.selectedMessage = index;
    }

    public void updateView() {
        view.showView(this);
    }

    public void setStatus(String text) {
        statusText = text;
        logDebug(text);
    }

    public void setPreviewPosition(int x, int y, boolean flip) {
        shopX = (short) x;
        shopY = (short) y;
    }

    public void setHoverArea(int x, int y, boolean on) {
        shopX = (short) x;
        shopY = (short) y;
    }

    public void refresh() {
        refreshMenu = true;
    }

    public void reloadItems() {
        refresh();
    }

    public void requestItemList() {
        refresh();
    }

    // ---- commands to the server ----

    private void send(String command) {
        if (connection != null) {
            connection.handleRequest(connection, command);
        }
    }

    /** A server request, or a local one ("L:114" speak on a channel, "L:27" whisper to a sender). */
    public void sendCommand(String command, String arg) {
        if (command.equals("L:114")) {
            tradeView.setInputText((byte) Integer.parseInt(arg), "", true);
        } else if (command.equals("L:27")) {
            tradeView.setInputText((byte) 1, arg, true);
        } else {
            send(arg == null || arg.length() == 0 ? command : command + "&" + arg);
        }
    }

    public void runCommand(String command) {
        sendCommand(command, "");
    }

    /**
     * The shortcut grid's buttons act on its selected cell (row * 8 + column goes out with 3452):
     * 设置 asks for what can be put there (S:13451, answered by 3451, the picker), 清空 empties it.
     */
    public void handleCommand(String command) {
        if (gameState == STATE_SHORTCUTS && (command.equals("设置") || command.equals("清空"))) {
            BasePanel.pageIndex = (byte) BasePanel.selectedRow;
            BasePanel.slotIndex = BasePanel.selectedColumn;
            if (command.equals("设置")) {
                send("S:13451");
            } else {
                connection.sendCommand(0, 0);
            }
        } else {
            sendCommand(command, "");
        }
    }

    /**
     * Keys of the shortcut screen. In the picker (tabs 技能/道具/功能) 设置 puts the selected entry
     * into the cell (3452: the tab and the entry's id; the answer shows the grid again), 返回 goes
     * back to the grid; on the grid 返回 leaves.
     */
    private void shortcutKey(int key) {
        if (viewMode == 1 && key == KEY_LEFT_SOFT && selectedItem != null) {
            connection.sendCommand(BasePanel.tabIndex, selectedItem.itemId);
        } else if (viewMode == 1 && key == KEY_RIGHT_SOFT) {
            viewMode = 2;
            BasePanel.selectedRow = BasePanel.pageIndex;
        } else if (key == KEY_RIGHT_SOFT) {
            closeView();
        }
    }

    /** The storage buttons: store the selected bag item (S:16002), take one out (S:16003). */
    public void handleSortCommand(String command) {
        int index = BasePanel.selectedRow * BasePanel.columns + BasePanel.selectedCol;
        if (command.equals("存放")) {
            send("S:16002&" + index);
        } else if (command.equals("取出")) {
            send("S:16003&" + index);
        } else {
            sendCommand(command, "");
        }
    }

    /** The main menu's entries and the reset entry of the options screen. */
    public void handleMenuCommand(String command) {
        if (command.equals("快速进入")) {
            view.activity.runOnUiThread(new Runnable() {
                public void run() {
                    Flags.store.login(view, new BoolSink());
                }
            });
        } else if (command.equals("登录游戏") || command.equals("登陆游戏")) {
            initResources();
            dialogs.openForm((byte) 1);
        } else if (command.equals("联网设定")) {
            initResources();
            dialogs.openForm((byte) 13);
        } else if (command.equals("注册帐号")) {
            initResources();
            dialogs.openForm((byte) 0);
        } else if (command.equals("退出游戏")) {
            view.activity.runOnUiThread(new Runnable() {
                public void run() {
                    view.activity.showExitDialog();
                }
            });
        } else if (command.equals("更多游戏") || command.equals("充值中心")) {
            if (baseUrl != null && baseUrl.length() > 0) {
                view.openUrl(baseUrl);
            }
        } else if (command.equals("游戏设置")) {
            enterState(STATE_OPTIONS);
        } else if (command.equals("复位登录")) {
            logout();
        } else {
            sendCommand(command, "");
        }
    }

    /** The shop's button: buy one of the selected goods (S:13301&id&count). */
    public void handleListCommand(String command) {
        if (command.equals("购买") && selectedItem != null) {
            send("S:13301&" + selectedItem.itemId + "&1");
        } else {
            sendCommand(command, "");
        }
    }

    /** A bag menu entry for the selected item: wear (S:12806), take off (S:12807), use (S:12802). */
    public void handleBagCommand(Object selected) {
        String command = String.valueOf(selected);
        if (selectedItem != null && command.equals("装备")) {
            send("S:12806&" + selectedItem.slot);
        } else if (selectedItem != null && command.equals("卸下")) {
            send("S:12807&" + selectedItem.slot);
        } else if (selectedItem != null && command.equals("使用")) {
            send("S:12802&" + selectedItem.slot);
        } else {
            sendCommand(command, "");
        }
    }

    public void sendAction(String action) {
        sendCommand(action, "");
    }

    public void requestName(String name) {
        pendingName = name;
        sendCommand("查看资料", name);
    }

    public void sendMessage(boolean flag, int type, byte value) {
        if (connection != null) {
            connection.sendPair(type, value);
        }
    }

    public void setFlag(int flag) {
        actionFlags |= flag;
    }

    /** A shortcut slot: a skill (type 4) is cast by the player, anything else is sent as used. */
    public void useSlot(int slot) {
        if (keyViewTypes[slot] == 4) {
            player.castSkillById((short) keyViewIds[slot]);
        } else if (connection != null) {
            connection.sendIntCommand(slot);
        }
    }

    public void collect(ResourceItem item) {
        selectedTarget = item.tileIndex;
    }

    public static String replacePlaceholders(String text) {
        for (int i = 0; i < placeholderValues.size(); i++) {
            text = text.replace("{" + i + "}", String.valueOf(placeholderValues.elementAt(i)));
        }
        return text;
    }

    // ---- the social menu's requests ----

    /** Opens the chat form, addressed to name when whisper is set. */
    public void openInput(String name, boolean whisper) {
        pendingName = name;
        chatOpen = whisper;
        dialogs.openForm((byte) 4);
    }

    public void selectTab(int tab) {
        tabIndex = (byte) tab;
    }

    public void openDialog(String name) {
        requestName(name);
    }

    public void showOption(String command) {
        sendCommand(command, "");
    }

    public void handleKeyCode(int key) {
        pendingKey = key;
    }

    /** The option chosen by key: the current one on fire, -1 on back, otherwise none yet (0). */
    public int handleSelection(int key) {
        if (key == KEY_FIRE || key == KEY_LEFT_SOFT) {
            return optionIndex + 1;
        }
        if (key == KEY_UP && optionIndex > 0) {
            optionIndex--;
        } else if (key == KEY_DOWN && options != null && optionIndex < options.length - 1) {
            optionIndex++;
        } else if (key == KEY_RIGHT_SOFT) {
            return -1;
        }
        return 0;
    }

    // ---- input ----

    private static int gameKey(int keyCode) {
        switch (keyCode) {
            case 19: return KEY_UP;          // DPAD_UP
            case 20: return KEY_DOWN;        // DPAD_DOWN
            case 21: return KEY_LEFT;        // DPAD_LEFT
            case 22: return KEY_RIGHT;       // DPAD_RIGHT
            case 23:                         // DPAD_CENTER
            case 66: return KEY_FIRE;        // ENTER
            case 82: return KEY_LEFT_SOFT;   // MENU
            case 4: return KEY_RIGHT_SOFT;   // BACK
            default:
                if (keyCode >= 7 && keyCode <= 16) {
                    return 1 << (keyCode - 7); // 0..9
                }
                return 0;
        }
    }

    public synchronized void keyDown(int keyCode) {
        int key = gameKey(keyCode);
        keyState |= key;
        pendingKey = key;
    }

    public synchronized void keyUp(int keyCode) {
        keyState &= ~gameKey(keyCode);
    }

    public synchronized void pointerDown(int x, int y) {
        pointerX = x;
        pointerY = y;
        downX = x;
        downY = y;
        dragX = 0;
        dragY = 0;
        touching = true;
        instance.lastTouchY = y;
    }

    public synchronized void pointerMove(int x, int y) {
        dragX = x - downX;
        dragY = y - downY;
        lastTouchY = pointerY;
        pointerX = x;
        pointerY = y;
    }

    public synchronized void pointerUp(int x, int y) {
        pointerX = x;
        pointerY = y;
        clickX = x;
        clickY = y;
        touching = false;
        clicked = true;
    }

    public static void clearPointer() {
        instance.clicked = false;
        instance.touching = false;
        dragX = 0;
        dragY = 0;
    }

    public static boolean isTouching() {
        return instance.touching;
    }

    /** A tap (pointer released this frame) inside the rectangle. */
    public static boolean isTouched(int x, int y, int w, int h) {
        return instance.clicked && inside(instance.clickX, instance.clickY, x, y, w, h);
    }

    /** The pointer held down inside the rectangle (or a tap when held is false). */
    public static boolean isTouchedHeld(int x, int y, int w, int h, boolean held) {
        return held ? instance.touching && inside(pointerX, pointerY, x, y, w, h) : isTouched(x, y, w, h);
    }

    private static boolean inside(int px, int py, int x, int y, int w, int h) {
        return px >= x && px < x + w && py >= y && py < y + h;
    }

    public static boolean isInRect(int x, int y, int w, int h) {
        return isTouched(x, y, w, h);
    }

    public static boolean isInside(int x, int y, int w, int h) {
        return isTouched(x, y, w, h);
    }

    public static boolean isInside(int x, int y, int w, int h, boolean held) {
        return isTouchedHeld(x, y, w, h, held);
    }

    public static boolean hitTest(int x, int y, int w, int h) {
        return isTouched(x, y, w, h);
    }

    public static boolean hitTestCentered(int x, int y, int w, int h, boolean held) {
        return isTouchedHeld(x, y, w, h, held);
    }

    public static boolean isPointerIn(int x, int y, int w, int h) {
        return isTouched(x, y, w, h);
    }

    public static boolean isPointerInside(int x, int y, int w, int h) {
        return isTouched(x, y, w, h);
    }

    public static boolean isTouchInRect(int x, int y, int w, int h) {
        return isTouched(x, y, w, h);
    }

    public static boolean isHit(int x, int y, int w, int h) {
        return isTouched(x, y, w, h);
    }

    public static boolean isHit(int x, int y, int w, int h, boolean held) {
        return isTouchedHeld(x, y, w, h, held);
    }

    public static boolean hitRect(int x, int y, int w, int h) {
        return isTouched(x, y, w, h);
    }

    public static boolean hitRect(int x, int y, int w, int h, boolean held) {
        return isTouchedHeld(x, y, w, h, held);
    }

    public static boolean isInRectWithFlag(int x, int y, int w, int h, boolean held) {
        return isTouchedHeld(x, y, w, h, held);
    }

    /** A tap inside the area given by its edges. */
    public static boolean isInArea(int left, int top, int right, int bottom) {
        return isTouched(left, top, right - left, bottom - top);
    }

    public static void onSelect() {
        pressedKey = KEY_FIRE;
    }

    public static boolean isBusy() {
        return awaitingReply || ResourceLoader.loading;
    }

    // ---- world ----

    public static boolean isOnScreen(int x, int y, int w, int h) {
        return x + w > TileMap.cameraX && x - w < TileMap.cameraX + width && y + h > TileMap.cameraY && y - h < TileMap.cameraY + height;
    }

    public static boolean isInView(int x, int y, int w, int h) {
        return isOnScreen(x, y, w, h);
    }

    public static boolean isOverlappingView(int x, int y, int w, int h) {
        return x + w > 0 && x < width && y + h > 0 && y < height;
    }

    public static boolean isWalkable(int x, int y, boolean boosted) {
        if (gameMap == null || gameMap.tileFlags == null || x < 0 || y < 0) {
            return false;
        }
        int col = x / GameView.pixelSize;
        int row = y / GameView.pixelSize;
        return row < gameMap.tileFlags.length && col < gameMap.mapColumns && (boosted || gameMap.isPassable(col, row));
    }

    public static boolean isBlocked(int x, int y, int w, int h) {
        return !isClear(x, y, w, h);
    }

    public static boolean isClear(int x, int y, int w, int h) {
        return isWalkable(x, y, false);
    }

    public static boolean isAreaClear(int x, int y, int w, int h) {
        return isClear(x, y, w, h);
    }

    public static boolean isRectFree(int x, int y, int w, int h) {
        return isClear(x, y, w, h);
    }

    public static byte[][] findPath(int fromX, int fromY, int tile, boolean boosted) {
        if (gameMap == null || gameMap.tileFlags == null) {
            return null;
        }
        AStarPathFinder finder = new AStarPathFinder(gameMap.tileFlags);
        return finder.findPath(fromX, fromY, tile % gameMap.mapColumns, tile / gameMap.mapColumns);
    }

    public static OtherPlayer findOrCreateCreature(int id, int x, int y, long syncTime) {
        OtherPlayer other = (OtherPlayer) creatureTable.get("" + id);
        if (other == null) {
            other = new OtherPlayer();
            other.typeId = id;
            other.pixelX = (short) x;
            other.pixelY = (short) y;
            creatureTable.put("" + id, other);
        }
        return other;
    }

    public static ResourceItem findOrCreateCollectible(int index, boolean create) {
        ResourceItem item = (ResourceItem) collectibleCache.get("" + index);
        if (item == null && create) {
            item = new ResourceItem();
            item.tileIndex = (short) index;
            collectibleCache.put("" + index, item);
        }
        return item;
    }

    public static Npc getNpc(int index) {
        return npcs != null && index >= 0 && index < npcs.length ? npcs[index] : null;
    }

    public static Monster getMonster(int index) {
        return Monster.monsters != null && index >= 0 && index < Monster.monsters.length ? Monster.monsters[index] : null;
    }

    public static Monster getItemSlot(int index) {
        return getMonster(index);
    }

    /** Sizes the monster type tables the scene answer (2201) fills. */
    public void resizeNpcs(int count) {
        Monster.monsterIds = new short[count];
        Monster.baseAttack = new byte[count];
        Monster.names = new String[count];
        Monster.spriteOffsets = new short[count];
        Monster.widths = new short[count];
        Monster.heights = new short[count];
    }

    public void stopMusic() {
        view.stopMusic();
    }

    public void stopAnimation() {
        scrollEffects.removeAllElements();
    }

    // ---- resources ----

    public static Image loadSprite(int group, int index) {
        return ImageUtil.loadImage(GameView.imageDir + (group > 0 ? "s" + group : "") + index);
    }

    public static Image getIcon(int id) {
        return loadSprite(id / 100, id % 100);
    }

    public static Image getIcon(int group, int index) {
        return loadSprite(group, index);
    }

    public static Image spriteById(int id) {
        return getIcon(id);
    }

    public static SpriteAnimation loadSlotSprite(int id) {
        return getAnimation(id);
    }

    public static Object lookupEntry(byte group, byte index) {
        return shapeCache.get(group + "," + index);
    }

    public static SpriteAnimation getAnimation(int id) {
        SpriteAnimation anim = (SpriteAnimation) animations.get("" + id);
        if (anim == null) {
            anim = AnimationLoader.loadAnimation(GameView.animDir + id);
            if (anim != null) {
                animations.put("" + id, anim);
            }
        }
        return anim;
    }

    public static SpriteAnimation getSprite(int id) {
        return getAnimation(id);
    }

    public static SpriteAnimation getSpriteById(int id) {
        return getAnimation(id);
    }

    public static SpriteAnimation getText(int id) {
        return getAnimation(id);
    }

    public static SpriteAnimation loadSpriteById(int id) {
        return getAnimation(id);
    }

    public static int initSlots(int id) {
        getAnimation(id);
        return id;
    }

    // ---- timing, modes, theme ----

    public static int framesToMs(int frames) {
        return frames * frameInterval;
    }

    public static int msToFrames(int ms) {
        return frameInterval > 0 ? ms / frameInterval : ms;
    }

    public static short toTicks(int ms) {
        return (short) msToFrames(ms);
    }

    public static void logDebug(String text) {
        if (debugMode || debugEnabled) {
            Log.d("game", text);
        }
    }

    public static boolean isLocalMode() {
        return connection == null;
    }

    public static boolean isOnline() {
        return !isLocalMode();
    }

    public static boolean isOnlineMode() {
        return isOnline();
    }

    public static boolean isEnabled() {
        return inGame;
    }

    public static boolean isEffectsEnabled() {
        return Settings.getBits(2) == 0;
    }

    public static boolean isHelperEnabled() {
        return helperEnabled != null && helperEnabled.isOn();
    }

    public static boolean isLarge() {
        return largeLayout;
    }

    public static void setClip(boolean whole) {
        if (whole) {
            screen.clipRect(0, 0, screenWidth, screenHeight);
        }
    }

    public static void setFontMode(boolean glyphs) {
        useGlyphFont = glyphs;
    }

    public static void applyTheme(boolean light) {
        screen.setColor(light ? 0xFFFFFF : defaultTheme);
    }
}
