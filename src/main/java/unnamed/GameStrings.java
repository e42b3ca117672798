/*
 * Holds the fixed Chinese UI text of the game client as interface fields, which Java makes public,
 * static and final, so they are read as GameStrings.x or through any implementing class. Most
 * arrays are looked up by position, and several run in parallel, where index i of one matches
 * index i of another, as with howToTopics and howToContents, or settingOptions and helpTexts,
 * whose thirteen rows follow the same order of settings. All values are fixed once, when the
 * interface is initialized. At that point currencyUnit and mailButtons are chosen from platform
 * checks, and every string built from currencyUnit takes the value it has at that moment.
 */
package unnamed;

/**
 * Field initializers run in textual order, and Java rejects a use of a field by its simple name
 * before its declaration, so currencyUnit has to stay above consumeLabel, rewardTypeNames,
 * shopCurrencyNames and tradePrompt.
 */
public interface GameStrings {

    // ===== 货币单位 =====

    String currencyUnit = Flags.isPlatform11Or12 ? "点数" : "紫水晶";

    /**
     * Index 0 and index 4 hold the same text, so these two entries can be told apart only by
     * position.
     */
    String[] chatEditMenuItems = new String[]{"编辑", "插入物品", "插入金币", "发 送", "编辑"};

    // ===== 邮件菜单按钮 =====

    String[] mailButtons = Platforms.PLATFORM.canReply()
            ? new String[]{"回 复", "收取附件", "收取附件", "上一封", "下一封"}
            : new String[]{"收取附件", "收取附件", "上一封", "下一封"};

    // ===== 职业与货币 =====

    String[] jobNames = new String[]{"佣兵", "游侠", "学者"};
    /**
     * currencyUnit is copied into this string when the interface is initialized, so a later change
     * to Flags.isPlatform11Or12 does not update it.
     */
    String consumeLabel = "消耗" + currencyUnit + ":";
    String attackDeniedText = "无法攻击该玩家,点击其名字可查看资料.";
    /**
     * Same message as attackDeniedText, but it tells the player to press the confirm key instead
     * of tapping the name; nothing here chooses between the two.
     */
    String attackDeniedTextAlt = "无法攻击该玩家,按确定键可查看资料.";

    // ===== 宝石颜色 =====

    String[] gemNames = new String[]{"多彩宝石", "红宝石", "绿宝石", "蓝宝石", "紫宝石", "黄宝石", "黑宝石"};

    // ===== 属性 =====

    String[] attributeNames = new String[]{"力量", "灵巧", "智力", "耐力"};
    /**
     * Eight stats in a fixed order: physical attack, magic attack, hit, crit, physical defense,
     * magic defense, dodge, toughness; any lookup by index depends on this order.
     */
    String[] combatStatNames = new String[]{"物攻", "魔攻", "命中", "暴击", "物防", "魔防", "闪避", "韧性"};
    String forgeTitle = "装备锻造";
    String[] equipOperationNames = new String[]{"强化", "镶嵌", "提炼", "鉴定", "移魂"};

    // ===== 怪物类型等级 =====

    String[] npcTypeNames = new String[]{"任务", "商人", "仓库", "传送", "其他"};
    String[] monsterTypeNames = new String[]{"人形", "昆虫", "自然", "飞行", "野兽", "机械", "不死"};
    String[] levelTierNames = new String[]{"初级", "中级", "高级"};
    /**
     * Index 1 is the currencyUnit chosen at initialization, the same value as
     * shopCurrencyNames[1].
     */
    String[] rewardTypeNames = new String[]{"金币", currencyUnit};
    String[] versionKeys = new String[]{"\u03BA010", "\u03BA009"};
    String[] durationNames = new String[]{"12小时", "24小时", "48小时"};

    // ===== 交易与货币 =====

    String[] tradeModeNames = new String[]{"购买", "出售"};
    /**
     * Indexes 0 and 1 match rewardTypeNames, and three more currencies follow at 2 to 4.
     */
    String[] shopCurrencyNames = new String[]{"金币", currencyUnit, "蓝水晶", "声望", "积分"};

    // ===== 储存与背包 =====

    String[] settingsActionNames = new String[]{"设置", "清空"};
    String[] tabNames = new String[]{"技能", "道具", "功能"};
    String[] storageNames = new String[]{"仓库", "背包"};

    // ===== 培养 =====

    String[] petTabNames = new String[]{"属性", "资质", "培养"};
    /**
     * Each "/n" here is the two plain characters slash and n, not a Java newline escape, so the
     * strings themselves contain no line break.
     */
    String[] washTips = new String[]{"有概率洗出高属性,/n当遇到满意的属性时/n可别忘记保存哦!", "较容易洗出高属性,/n当遇到满意的属性时/n可别忘记保存哦!", "容易洗出高属性,/n当遇到满意的属性时/n可别忘记保存哦!", "高概率洗出高属性,/n当遇到满意的属性时/n可别忘记保存哦!", "很方便,容易地获得高属性,/n每次操作都/n不要忘记保存哦!"};

    // ===== 菜单选项 =====

    String[] menuItemsInGame = new String[]{"登陆游戏", "游戏帮助", "关于我们", "更多游戏", "退出游戏", "游戏设置"};
    String[] menuItemsGuest = new String[]{"快速进入", "登录游戏", "注册帐号", "更多游戏", "退出游戏"};
    /**
     * Puts 充值中心 at index 3, so 更多游戏 and 退出游戏 sit at 4 and 5 here, one place later than their 3 and
     * 4 in menuItemsGuest.
     */
    String[] menuItemsRecharge = new String[]{"登录游戏", "游戏帮助", "关于我们", "充值中心", "更多游戏", "退出游戏"};

    // ===== 门户与网络 =====

    String[] portalLinks = new String[]{"更多精彩游戏", "尽在游戏频道", "g.10086.cn"};
    String[] networkTypes = new String[]{"cmwap", "其他"};

    // ===== 邮件标签 =====

    // Tips of the write-mail fields (recipient, gold, item, friends, text), by selected field.
    String[] writeMailTips = new String[]{"收信人", "金币", "物品", "好友中添加", "输入写信内容:"};
    /**
     * Entries 7 to 10 repeat writeMailTips[1] to writeMailTips[4] word for word, and entry 3
     * equals writeMailTips[0].
     */
    String[] mailLabels = new String[]{"写信", "收信", "输入或插入好友 ", "收信人", "发信人", "内容仅限60个字以内.", "附 件:", "金币", "物品", "好友中添加", "输入写信内容:"};

    // ===== 角色命名 =====

    String[] nameKeywords = new String[]{"名称", "名字", "昵称", "任务"};
    /**
     * Holds the same three names in the same order as jobNames, but as a separate array object.
     */
    String[] jobLabels = new String[]{"佣兵", "游侠", "学者"};
    String[] genderNames = new String[]{"男", "女"};
    String chatTitle = "聊天";
    String[] chatChannelNames = new String[]{"世界", "队伍", "公会"};
    /**
     * Each code is an index into channelPrefixes, in the order of chatChannelNames: world gives
     * code 3, which maps to "世"; team gives 6, which maps to "队"; guild gives 5, which maps to
     * "公".
     */
    byte[] channelCodes = new byte[]{3, 6, 5};
    /**
     * Indexed by channel code. Codes 0, 4 and 7 give an empty prefix, and code 8 gives "GM".
     */
    String[] channelPrefixes = new String[]{"", "私", "系", "世", "", "公", "队", "", "GM"};
    String[] chatTabNames = new String[]{"综合", "系统", "世界", "私聊", "队伍", "公会"};

    // ===== 聊天菜单 =====

    String[][] chatContextMenus = new String[][]{{"查看资料", "私聊", "查看此人", "邀请组队", "加为好友", "加黑名单"}, {"查看资料"}, {"频道发言", "查看资料", "私聊", "查看此人", "邀请组队", "加为好友", "加黑名单"}, {"私聊", "查看资料", "查看此人", "邀请组队", "加为好友", "加黑名单"}, {"频道发言", "查看资料", "私聊", "查看此人", "加为好友", "加黑名单"}, {"频道发言", "查看资料", "私聊", "查看此人", "邀请组队", "加为好友", "加黑名单"}};

    // ===== 游戏设置选项 =====

    String[][] settingOptions = new String[][]{{"PK权限", "和平", "全体", "队伍", "公会", "行凶"}, {"资源设置", "高", "中", "低"}, {"迷你地图", "开启", "关闭"}, {"自我显示", "全显示", "不显示"}, {"其他玩家", "全显示", "不显示"}, {"怪物名称", "显示", "不显示"}, {"玩家数量", "5", "10", "20", ">20", "0"}, {"游戏音乐", "开启", "关闭"}, {"邀请组队", "询问", "接受", "拒绝"}, {"邀请交易", "询问", "接受", "拒绝"}, {"聊天行数", "3", "2", "1"}, {"世界聊天", "接收", "屏蔽"}, {"文字显示", "超清晰", "清晰", "标准"}};
    /**
     * As in settingOptions, element 0 of each row names the filter and the elements after it are
     * its choices, so choice k of a row is at index k + 1.
     */
    String[][] filterOptions = new String[][]{{"等级", "全部", "10级段", "20级段", "30级段", "40级段", "50级段", "60级段"}, {"品质", "全部", "白色", "绿色", "蓝色", "紫色", "橙色"}, {"排序", "按价格", "按等级"}, {"部位", "全部", "武器", "头盔", "衣服", "裤子", "护腕", "鞋子", "项链", "戒指"}};
    byte[] dropRates = new byte[]{5, 10, 15, 50, 0};
    byte[] qualityThresholds = new byte[]{40, 60, 80};

    // ===== 设置说明 =====

    String[][] helpTexts = new String[][]{{"无法攻击任何人，也不会受其他玩家攻击，在主城中处于绝对安全的状态。在野外时对方开复仇卡可以攻击和平状态的玩家.", "可以攻击和平外所有非和平状态的玩家.", "可以攻击队伍外所有非和平状态的玩家", "可以攻击相同公会外的非和平所有玩家.", "可以攻击绝对安全外所有玩家，开启行凶状态需要道具行凶卡."}, {"最优画面表现.", "在不影响游戏正常表现的前提下，将画面优化.", "能够保证您进行正常的游戏体验."},
                {"开启迷你地图.", "关闭迷你地图."}, {"能够观察到自身的所有信息.", "仅显示个人模型，隐藏模型外一切信息."}, {"能够观察到其他玩家的所有信息.", "仅显示其他玩家模型，隐藏模型外一切信息."}, {"显示怪物名称.", "隐藏怪物名称."}, {"显示周围能够查看到的最大玩家数量."}, {"开启游戏音乐.", "关闭游戏音乐."}, {"在对方提出组队请求后给予询问提示.", "接受所有的组队请求，不进行询问.", "拒绝所有的组队请求，不进行询问."}, {"在对方提出交易请求后给予询问提示.", "接受所有的交易请求，不进行询问.", "拒绝所有的交易请求，不进行询问."}, {"显示可见的聊天行数."}, {"接收所有世界聊天信息.", "拒绝接收所有世界聊天信息."}, {"显示文字的清晰程度."}};

    // ===== 社交标签 =====

    String[] fullTabNames = new String[]{"观察", "交友", "组队", "交易", "私聊"};
    /**
     * Same as fullTabNames without 交易, so 私聊 is at index 3 here but at index 4 in fullTabNames.
     */
    String[] shortTabNames = new String[]{"观察", "交友", "组队", "私聊"};

    // ===== 快捷键帮助 =====

    String[][] keyBindingHelp = new String[][]{{"方向键上", "控制角色向上移动."}, {"方向键下", "控制角色向下移动."}, {"方向键左", "控制角色向左移动."}, {"方向键右", "控制角色向右移动."}, {"确认键", "相当于按下确认键，摇杆机可设置在5键上."}, {"背包按键", "进入背包界面."}, {"角色按键", "进入人物属性界面."}, {"社交按键", "进入好友列表."}, {"周围玩家按键", "进入周围玩家界面."}, {"任务按键", "进入任务列表界面."}, {"寻路按键", "进入本地图寻路界面的第一个标签页."}, {"地图按键", "进入世界地图界面."}, {"Vip特权按键", "进入VIP特权界面."}, {"游戏设置按键", "进入游戏设置界面"}, {"挂机按键", "进入挂机设置界面或结束本次挂机."}, {"快捷挂机", "直接挂机,如有任务怪优先击杀,否则可击杀任意怪."}};

    byte[] menuCodes = new byte[]{(byte) 0, (byte) 27, (byte) 28, (byte) 30, (byte) 29, (byte) 34, (byte) 25, (byte) 35, (byte) 31, (byte) 38, (byte) 36, (byte) 37, (byte) 26, (byte) 24, (byte) 32, (byte) 33, (byte) 33};
    String[] lootModes = new String[]{"轮流拾取", "队长分配"};

    // ===== 网络选项 =====

    String[] disconnectOptions = new String[]{"重新连接", "退出游戏"};
    String[] exitMessages = new String[]{"您确定要", "退出游戏吗?"};
    String[] infoTabNames = new String[]{"属性", "信息", "状态", "称号"};
    String[] allocationOptions = new String[]{"配点保存", "点数重置"};
    String[] quickSlotNames = new String[]{"回血", "回蓝", "组队", "拾取", "修理", "复活"};
    // Fixed entries of the shortcut "功能" list: name and description, and the icon of entry i at i + 1.
    String[][] itemTexts = new String[][]{{"回血", "使用背包中的回血药品."}, {"回蓝", "使用背包中的回蓝药品."}, {"组队", "邀请当前目标加入队伍."}, {"拾取", "拾取身边的物品."}, {"修理", "修理身上的装备."}, {"复活", "死亡后原地复活."}};
    /**
     * Index 0 holds 0 ahead of the six entry icons, so itemTexts row 0 (回血) takes itemIcons[1] =
     * 1, and row 5 (复活) takes itemIcons[6] = 6.
     */
    byte[] itemIcons = new byte[]{0, 1, 2, 3, 4, 5, 6};
    /**
     * Six rows of choices. Rows 0 and 1 each list ten thresholds in 10% steps from 10% to 100%.
     * Rows 2, 4 and 5 offer auto or manual, and row 3 picks a lowest item quality.
     */
    String[][] hpFilters = new String[][]{{"低于10%", "低于20%", "低于30%", "低于40%", "低于50%", "低于60%", "低于70%", "低于80%", "低于90%", "低于100%"},
            {"低于10%", "低于20%", "低于30%", "低于40%", "低于50%", "低于60%", "低于70%", "低于80%", "低于90%", "低于100%"},
            {"自动", "手动"}, {"所有", "绿色以上", "蓝色以上", "紫色以上"},
            {"自动", "手动"}, {"自动", "手动"}};
    String[] jobDescriptions = new String[]{"佣兵：力量型职业。可转职为狂战士与骑士。",  // Mercenary description
            "游侠：灵巧型职业。可转职为武道家与刺客。",  // Ranger description
            "学者：智力型职业。可转职为妖术师与法师。"  // Scholar description
    };
    /**
     * Row i belongs to jobNames[i], but the pair order differs from jobDescriptions: the mercenary
     * text names 狂战士 first, while this row puts 骑士 at index 0.
     */
    String[][] subclassNames = new String[][]{{"骑士", "狂战士"}, // Mercenary subclasses
            {"武道家", "刺客"}, // Ranger subclasses
            {"法师", "妖术师"}  // Scholar subclasses
    };

    // ===== 交易与密码 =====

    String tradePrompt = "请输入要交易的" + currencyUnit + ":";
    /**
     * Index 0 is the message for non-integer input. Indexes 1 to 4 are the consignment title
     * followed by its price, currency and time labels.
     */
    String[] sellPrompts = new String[]{"只能支持整数输入！", "寄售物品", "寄售价:", "寄售币种:", "寄售时间:"};
    String[] passwordLabels = new String[]{"修改密码", "帐号:", "旧密码:", "新密码:", "确认新密码:"};
    /**
     * Extends networkTypes with 自动检测 at index 2, while indexes 0 and 1 keep the same values.
     */
    String[] networkOptions = new String[]{"cmwap", "其他", "自动检测"};

    // ===== 用户注册 =====

    String[] registerPrompts = new String[]{"用户注册", "请确认您的帐号和密码,只能由6-16位数字或字母组成。", "请输入帐号:", "请输入密码:", "请确认密码:"};
    /**
     * The 1 to 5 character rule appears only in the message text; nothing here checks a length.
     */
    String[] renamePrompts = new String[]{"修改角色名:", "修改您的新角色名:", "再次输入新的角色名:", "角色名可由数字,英文,中文,字符组成，长度为1-5位.请正确填写您要修改的角色名称."};
    /**
     * Leading and trailing spaces, as in " 经验 / 小时" and "可领时间: ", are part of the text itself.
     */
    String[] expLabels = new String[]{"历练经验", "可领时间: ", "转换比例: ", " 经验 / 小时", "领取经验", "领取费用", "领取方式: ", "领取倍数: ", "领取小时: "};
    String[] enhanceCards = new String[]{"强化卡(自动)", "添加幸运卡"};
    String[] refineCards = new String[]{"提炼卡(自动)", "未提炼", "获得属性"};
    String[] hangSettings = new String[]{"挂机设置", "请选择目标怪物:"};
    String[] productInfoLabels = new String[]{"产品信息", "配方信息"};
    // How-to help content and topic titles
    String[] howToTopics = new String[]{"如何行走", "如何选择目标", "如何升级", "如何做任务", "如何使用物品", "如何战斗", "如何聊天", "收发邮件", "设置快捷键", "添加好友"};
    /**
     * Entry i explains howToTopics[i], and both arrays hold ten entries, so a new topic needs its
     * text added at the same index.
     */
    String[] howToContents = new String[]{"触屏手机可以按住虚拟方向键来实现走路，右下角的快捷技能栏，物品栏可以点触，也可以跟快捷任务，快捷组队一样隐藏。", // "How to walk"
            "触屏机可以通过直接点选来选择，按屏幕下方的人头快捷图标也可以实现切换。", // "How to select a target"
            "当人物累积经验达到升级所需要的经验时，人物将自动升级。经验一般通过打怪，做任务来获得。", // "How to level up"
            "NPC头上有符号说明。NPC有事找你。黄色感叹号代表他身上有任务可以接，黄色问号代表他交付你的任务你已经完成可以找他提交，灰色问号代表任务已经被你接取，还没完成。", // "How to do tasks"
            "进入你的你的背包界面，移动光标选定物品，再点击左软键按照弹出的菜单指示进行装备、使用、查看、对比、丢弃、整理等操作。", // "How to use items"
            "选定要攻击的目标，使用技能进行技能攻击，使用确定键进行普通攻击。", // "How to fight"
            "触屏机可以点击界面上方的“聊”来快速进入。", // "How to chat"
            "当屏幕右上角有小信封在闪烁时，表明你有邮件了。去罗林城北邮件NPC，选择对应功能就可以进入私人邮箱，不过需要你的等级达到10级哦。", // "Mail system"
            "触屏机的快捷栏切换是点击快捷栏旁边的A或B。", // "Set hotkeys"
            "选中一名玩家，在菜单中选择<加为好友>，也可以从社交系统中的好友界面添加" // "Add friends"
    };
}
