/*
 * Holds compile-time int and String constants and nothing else: no methods, no instance state, no
 * order of use. The first groups are small local codes (hotspot events, handler actions, modes,
 * list types, single-bit refresh flags). After them comes a long table of hexadecimal message
 * codes, grouped by name prefix into request, outcome and reply families. Every field is static
 * final with a constant initializer, so the Java compiler copies each value into the classes that
 * read it, and a changed number only reaches callers that are recompiled. Several codes in
 * different families share a number, so a dispatcher must know which family it expects before
 * comparing.
 */
package com.valvira.panqq.common;

/**
 * Serves only as a namespace, read as DefineUser.NAME. Values are unique inside most blocks but
 * not across the whole class, so search the class for a value before assigning a new one.
 */
public class DefineUser {
	// wifi热点相关
	public static final int ApSearchTimeOut = 0;
	public static final int ApScanResult = 1;
	public static final int ApConnectResult = 2;
	public static final int ApCreateAPResult = 3;
	public static final int ApUserResult = 4;
	public static final int ApConnected = 5;
	public static final int ApConnectting = 6;
	/**
	 * This prefix is five characters long, so in a name built as this prefix plus a suffix, the
	 * suffix begins at index 5.
	 */
	public static final String WIFI_AP_HEADER = "Chat_";
	public static final String WIFI_AP_PASSWORD = "wifichat123";
	// Handler相关
	public static final int CLOSE = 1; // 关闭界面
	public static final int SEARCH = 2; // 刷新会话
	public static final int CREATE = 3; // 创建头像
	public static final int NOTHING = 4; // 什么都不做

	/**
	 * The mode values skip 2 to 4 (1, then 5 through 8). An array indexed by mode would need
	 * length 9 with four unused slots, so a switch is the simpler dispatch.
	 */
	public static final int MODE_ADD = 1;
	public static final int MODE_JOIN = 5;
	public static final int MODE_EDIT = 6;
	public static final int MODE_APPLY = 7;
	public static final int MODE_CREATE = 8;

	/**
	 * The list type values 0, 2 and 5 through 15 leave 1, 3 and 4 unassigned. The highest is
	 * TYPE_MYFRIEND at 15, so a lookup table indexed by type needs 16 entries, of which 3 are
	 * unused.
	 */
	public static final int TYPE_RECENT = 0;
	public static final int TYPE_FRIEND = 2;
	public static final int TYPE_DEPART = 5;
	public static final int TYPE_PARTY = 6;
	public static final int TYPE_CROWD = 7;
	public static final int TYPE_MYCLASS = 8;
	public static final int TYPE_GROUP = 9;
	public static final int TYPE_CHAT = 10;
	public static final int TYPE_CITY = 11;
	public static final int TYPE_SCHOOL = 12;
	public static final int TYPE_LINK = 13;
	public static final int TYPE_DESTFRIEND = 14;
	public static final int TYPE_MYFRIEND = 15;

	/**
	 * Each of the values from 0x1 to 0x200 in this block is a single distinct bit, so several can
	 * be combined with | and tested with &. For example, UPDATA_FRIEND | UPDATA_CLASS is 0x9, and
	 * 0x9 & UPDATA_CROWD is 0, so crowd is not in that mask. They are declared in a different
	 * order from their bit order (SCHOL 0x4 comes before DEPART 0x2).
	 */
	public static final int UPDATA_FRIEND = 0x1; // 自己的好友
	public static final int UPDATA_SCHOL = 0x4; // SCHOOL
	public static final int UPDATA_DEPART = 0x2; // 部门
	public static final int UPDATA_CLASS = 0x8; // 同学
	public static final int UPDATA_CROWD = 0x10; // 小圈子
	public static final int UPDATA_CITY = 0x20; // 城市
	public static final int UPDATA_GROUP = 0x40; // 兴趣群
	public static final int UPDATA_PARTY = 0x80; // 社团
	/**
	 * This is the highest single-bit flag. Together with UPDATA_CAPTION, the ten flags fill bits 0
	 * through 9, so OR-ing all of them gives 0x3FF.
	 */
	public static final int UPDATA_MYFAN = 0x200; // 用户的粉丝
	/**
	 * This is not a single-bit flag even though it sits among them. 0x766 has several bits set, so
	 * 0x766 & UPDATA_SCHOL gives 0x4 and 0x766 & UPDATA_DEPART gives 0x2. Keep it out of any mask
	 * that is tested against the flags above. Its ask partner is ASKUPDATA_SCHOOL, 0x767.
	 */
	public static final int UPDATA_SCHOOL = 0x766;

	/**
	 * This takes the bit between UPDATA_PARTY (0x80) and UPDATA_MYFAN (0x200), so it can share a
	 * mask with the list flags without overlapping any of them.
	 */
	public static final int UPDATA_CAPTION = 0x100; // 窗口标题

	/**
	 * The 0x7xx update codes pair with the ASKUPDATA codes further down, but not at one fixed
	 * offset. UPDATA_DESTFRIEND 0x755 pairs with ASKUPDATA_DESTFRIEND 0x751 (4 apart), while
	 * UPDATA_FRIENDTYPE 0x734 pairs with ASKUPDATA_FRIENDTYPE 0x741 (0xD apart). Look each partner
	 * up by name rather than computing it.
	 */
	public static final int UPDATA_DESTFRIEND = 0x755;
	public static final int UPDATA_CITYCLIENT = 0x753;
	public static final int UPDATA_DEPARTMENT = 0x752;
	/**
	 * The type update codes run 0x734 to 0x740 in the order friend, depart, class, crowd, group,
	 * server, party. SERVERTYPE is 0x739 and PARTYTYPE jumps to 0x740, so 0x73A to 0x73F are
	 * unused.
	 */
	public static final int UPDATA_FRIENDTYPE = 0x734;
	public static final int UPDATA_CLASSTYPE = 0x736;
	public static final int UPDATA_CROWDTYPE = 0x737;
	public static final int UPDATA_GROUPTYPE = 0x738;
	public static final int UPDATA_SERVERTYPE = 0x739;
	public static final int UPDATA_DEPARTTYPE = 0x735;
	public static final int UPDATA_PARTYTYPE = 0x740;
	/**
	 * City types pair as update 0x760 and ask 0x761, one apart.
	 */
	public static final int UPDATA_CITYTYPE = 0x760;
	public static final int UPDATA_MYFRIEND = 0x754;
	/**
	 * The join update codes occupy 0x720 to 0x726 in the order friend, depart, class, crowd,
	 * group, server, party, though they are declared in a different order. Their ASKUPDATA_JOIN
	 * partners keep that order from 0x727, so friend is +7 (0x720 to 0x727) but crowd is +0xD
	 * (0x723 to 0x730).
	 */
	public static final int UPDATA_JOINSERVER = 0x725;
	public static final int UPDATA_JOINPARTY = 0x726;
	public static final int UPDATA_JOINGROUP = 0x724;
	public static final int UPDATA_JOINCROWD = 0x723;
	public static final int UPDATA_JOINCLASS = 0x722;
	public static final int UPDATA_JOINDEPART = 0x721;
	public static final int UPDATA_JOINFRIEND = 0x720;
	/**
	 * The city join update is 0x768, and its ask partner ASKUPDATA_JOINCITY is 0x769.
	 */
	public static final int UPDATA_JOINCITY = 0x768;

	/**
	 * The school join update is 0x764, and its ask partner ASKUPDATA_JOINSCHOOL is 0x765.
	 */
	public static final int UPDATA_JOINSCHOOL = 0x764;

	// TCP用户账号登录
	public static final String PACKAGE_NAME = "szu.wifichat.android.activity";
	public static final String FIRST_OPEN_KEY = "version";
	/**
	 * The session commands occupy 0x221 to 0x227 without gaps. The login outcomes follow at 0x230
	 * to 0x236 and the logout events at 0x240 and 0x241, so the high digits 0x22, 0x23 and 0x24
	 * separate commands, outcomes and logout events.
	 */
	public static final int USER_LOGIN = 0x221;
	public static final int USER_LOGIN_AGAIN = 0x222;
	public static final int USER_LOGOUT = 0x223;
	public static final int USER_LOGHIDE = 0x224;
	public static final int USER_LOGHURY = 0x225;
	public static final int USER_LOGSHOW = 0x226;
	public static final int USER_CHANGEPWD = 0x227;

	/**
	 * 0x230 is the success value, and failures start at 0x231. The failures are declared out of
	 * numeric order (AT_ID 0x232 comes before AT_PWD 0x231), so declaration order says nothing
	 * about value.
	 */
	public static final int LOGGED_IN = 0x230; // 已经登录
	public static final int LOGIN_FAILED_AT_ID = 0x232; // 登录方式ID错误
	public static final int LOGIN_FAILED_AT_PWD = 0x231; // 登录密码错误
	public static final int // 在线用户太多
	LOGIN_FAILED_TOOMANY_ONLINEUSER = 0x233;
	/**
	 * The failure codes continue through 0x236. That is the last login outcome before the logout
	 * codes at 0x240.
	 */
	public static final int LOGIN_FAILED_BECAUSE_LOGAGAIN = 0x234; // 再次登录请求
	public static final int LOGIN_FAILED_BECAUSE_DB = 0x235; // 服务器数据库故障
	public static final int LOGIN_FAILED_BECAUSE_DBWRITE = 0x236;
	public static final int LOGGED_OUT = 0x240; // 退出登录
	public static final int LOGGED_IN_COMEBACK = 0x241; // 他人又登录了

	/**
	 * This get/send pair is one apart: the answer to 0x243 is 0x244. REGT_NEWUSER_GETTIME and
	 * REGT_NEWUSER_SENDTIME (0x267 and 0x268) use the same request-plus-one pairing.
	 */
	public static final int LOGIN_GET_VERSION = 0x243;
	public static final int LOGIN_SEND_VERSION = 0x244;

	/**
	 * The registration results are 0x250 for success and 0x251 to 0x255 for failures. This mirrors
	 * the login outcome block one hex digit higher.
	 */
	public static final int REGT_SUCCESS = 0x250; // 注册模块
	public static final int REGT_FAIL_BECAUSE_DBREAD = 0x251;
	public static final int REGT_FAIL_BECAUSE_DBWRITE = 0x252;
	public static final int REGT_FAIL_BECAUSE_REPEATID = 0x253;
	public static final int REGT_FAIL_BECAUSE_BADID = 0x254;
	public static final int REGT_FAIL_BECAUSE_NOPOWER = 0x255;

	/**
	 * The user-info codes run 0x260 to 0x268 without gaps and stay clear of the modify codes at
	 * 0x270 to 0x275.
	 */
	public static final int REGT_NEWUSER_REG = 0x260;
	public static final int REGT_USERINFO_GET = 0x261;
	public static final int REGT_USERINFO_MOD = 0x262;
	public static final int REGT_USERINFO_ASK = 0x263;
	public static final int REGT_USERINFO_INF = 0x264;
	public static final int REGT_USERINFO_SEND = 0x265;
	public static final int REGT_USERINFO_INFO = 0x266;
	public static final int REGT_NEWUSER_GETTIME = 0x267;
	public static final int REGT_NEWUSER_SENDTIME = 0x268;
	/**
	 * Each modify request is even and its confirmation is the next odd value: 0x270 gets 0x271,
	 * 0x272 gets 0x273, and 0x274 gets 0x275. The declarations list the three requests first and
	 * then the three confirmations.
	 */
	public static final int REGT_MODIFY_BASIC = 0x270;
	public static final int REGT_MODIFY_EXTEND = 0x272;
	public static final int REGT_MODIFY_CONTACT = 0x274;
	public static final int REGT_MODIFYOK_BASIC = 0x271;
	public static final int REGT_MODIFYOK_EXTEND = 0x273;
	public static final int REGT_MODIFYOK_CONTACT = 0x275;

	/**
	 * The status codes leave 0x283 and 0x286 unused and declare 0x287 and 0x288 before 0x284. A
	 * range test such as 0x280 <= v <= 0x288 therefore also accepts the two unused values.
	 */
	public static final int REGT_USER_CLOSE = 0x280; // 身份状态等
	public static final int REGT_USER_FORBID = 0x281;
	public static final int REGT_USER_INVITE = 0x282;
	public static final int REGT_USER_REPEATTELE = 0x287; // 用户登录方式重复错误
	public static final int REGT_USER_REPEATNAME = 0x288;
	public static final int REGT_USER_NEEDCHECK = 0x284;
	public static final int REGT_USER_PERMIT = 0x285;

	/**
	 * These are set/set-ok and get/send pairs one apart: 0x2E6/0x2E7 and 0x2E8/0x2E9. They sit
	 * just above MONEY_SETOK_PSWGUARD (0x2E4), leaving 0x2E5 unused.
	 */
	public static final int GUARD_SET_NEWPASS = 0x2E6;
	public static final int GUARD_SETOK_NEWPASS = 0x2E7;
	public static final int GUARD_GET_PSWGUARD = 0x2E8;
	public static final int GUARD_SEND_PSWGUARD = 0x2E9;

	/**
	 * The data-server codes run 0x290 to 0x296. Head-image get/send codes are one apart, so
	 * MSG_GET_USERHEAD 0x292 is answered by 0x293 and the list request 0x294 by 0x295.
	 */
	public static final int // 数据服务器 //对应ClientTalk:
	MSG_PING_CLIENT = 0x290; // UDP服务器询问
	public static final int MSG_POST_USERHEAD = 0x291; // 头像上传
	public static final int MSG_GET_USERHEAD = 0x292; // 类型为头像的值
	public static final int MSG_SEND_USERHEAD = 0x293;
	public static final int MSG_GET_USERHEAD_LIST = 0x294;
	public static final int MSG_SEND_USERHEAD_LIST = 0x295;
	/**
	 * 0x296 is the last MSG_ code, and the TCP_ codes begin at the very next value.
	 */
	public static final int MSG_LOGIN_OTHER = 0x296; // 在别处登录

	/**
	 * Each MSG_ head-image code from POST to SEND_LIST has a TCP_ counterpart exactly 6 higher:
	 * 0x291 + 6 = 0x297, and 0x295 + 6 = 0x29B.
	 */
	public static final int TCP_POST_USERHEAD = 0x297;
	public static final int TCP_GET_USERHEAD = 0x298;
	public static final int TCP_SEND_USERHEAD = 0x299;
	public static final int TCP_GET_USERHEAD_LIST = 0x29A;
	public static final int TCP_SEND_USERHEAD_LIST = 0x29B;

	/**
	 * Info queries are answered one higher: EXCH 0x2A1 to 0x2A2, DIAMOND 0x2A3 to 0x2A4, GIVE
	 * 0x2A5 to 0x2A6, MONEY 0x2B5 to 0x2B6. The group diamond pair follows the same rule, GETGROUP
	 * 0x2AA to SENDGROUP 0x2AB, even though SEND is declared first.
	 */
	public static final int MONEY_GETINFO_DIAMOND = 0x2A3; // 用户中心
	public static final int MONEY_SENDINFO_DIAMOND = 0x2A4;
	public static final int MONEY_GETINFO_EXCH = 0x2A1;
	public static final int MONEY_SENDINFO_EXCH = 0x2A2;
	/**
	 * Payment sends and their OK codes are not one apart. PAYSEND 0x2A7, 0x2A8, 0x2A9 and 0x2B0
	 * (exch, diamond, give, givemoney) map to PAYOK 0x2B1, 0x2B2, 0x2B3 and 0x2B4, so pick the OK
	 * code for a send by name.
	 */
	public static final int MONEY_PAYSEND_EXCH = 0x2A7;
	public static final int MONEY_PAYOK_EXCH = 0x2B1;
	public static final int MONEY_GETINFO_GIVE = 0x2A5;
	public static final int MONEY_SENDINFO_GIVE = 0x2A6;
	public static final int MONEY_PAYSEND_GIVE = 0x2A9;
	public static final int MONEY_PAYOK_GIVE = 0x2B3;
	public static final int MONEY_SENDGROUP_DIAMOND = 0x2AB;
	public static final int MONEY_GETGROUP_DIAMOND = 0x2AA;
	public static final int MONEY_PAYSEND_DIAMOND = 0x2A8;
	public static final int MONEY_PAYOK_DIAMOND = 0x2B2;
	public static final int MONEY_PAYSEND_GIVEMONEY = 0x2B0;
	public static final int MONEY_PAYOK_GIVEMONEY = 0x2B4;
	public static final int MONEY_GETINFO_MONEY = 0x2B5;
	public static final int MONEY_SENDINFO_MONEY = 0x2B6;

	/**
	 * The three sends at 0x2C1 to 0x2C3 take their OK codes three higher at 0x2C4 to 0x2C6:
	 * PAYSEND_GROUP to PAYOK_GROUP, MARKSEND_USER to MARKOK_USER, MARKSEND_GROUP to MARKOK_GROUP.
	 * The group-lift pair is only one apart, 0x2C7 to 0x2C8.
	 */
	public static final int MONEY_PAYSEND_GROUP = 0x2C1;
	public static final int MONEY_MARKSEND_USER = 0x2C2;
	public static final int MONEY_MARKSEND_GROUP = 0x2C3;
	public static final int MONEY_PAYOK_GROUP = 0x2C4;
	public static final int MONEY_MARKOK_USER = 0x2C5;
	public static final int MONEY_MARKOK_GROUP = 0x2C6;
	public static final int MONEY_PAYSEND_GROUPLIFT = 0x2C7;
	public static final int MONEY_PAYOK_GROUPLIFT = 0x2C8;

	/**
	 * In the 0x2D block every DEST code is odd and its USER twin is the next even value, from
	 * TRANSINFO 0x2D1/0x2D2 up to PAYBUYOK 0x2DB/0x2DC. Each pair is declared USER first even
	 * though DEST is lower.
	 */
	public static final int MONEY_TRANSINFO_USER = 0x2D2; // 小额卡兑换
	public static final int MONEY_TRANSINFO_DEST = 0x2D1;
	public static final int MONEY_SENDTRANSINFO_USER = 0x2D4;
	public static final int MONEY_SENDTRANSINFO_DEST = 0x2D3;
	public static final int MONEY_PAYTRANS_USER = 0x2D6;
	public static final int MONEY_PAYTRANS_DEST = 0x2D5;
	public static final int MONEY_PAYTRANSOK_USER = 0x2D8;
	public static final int MONEY_PAYTRANSOK_DEST = 0x2D7;

	/**
	 * The purchase codes keep the same odd-DEST, even-USER layout: 0x2D9/0x2DA for the purchase
	 * and 0x2DB/0x2DC for its confirmation.
	 */
	public static final int MONEY_PAYBUY_USER = 0x2DA; // 现金流商品
	public static final int MONEY_PAYBUY_DEST = 0x2D9;
	public static final int MONEY_PAYBUYOK_USER = 0x2DC;
	public static final int MONEY_PAYBUYOK_DEST = 0x2DB;

	/**
	 * Set codes get their OK two higher, not one: SET_PAYCODE 0x2E1 to SETOK_PAYCODE 0x2E3, and
	 * SET_PSWGUARD 0x2E2 to SETOK_PSWGUARD 0x2E4.
	 */
	public static final int MONEY_SET_PAYCODE = 0x2E1;
	public static final int MONEY_SET_PSWGUARD = 0x2E2;
	public static final int MONEY_SETOK_PAYCODE = 0x2E3;
	public static final int MONEY_SETOK_PSWGUARD = 0x2E4;

	/**
	 * The website codes run 0x1F1 to 0x1F5, one above ADMIN_MORE_CAPTION (0x1F0). MOD is 0x1F1 and
	 * FOR is 0x1F2, even though FOR is declared first.
	 */
	public static final int SERVER_FOR_WEBSITE = 0x1F2; // 利用率设置
	public static final int SERVER_MOD_WEBSITE = 0x1F1;
	public static final int SERVER_LIST_WEBSITE = 0x1F3;
	public static final int SERVER_REPORT_WEBSITE = 0x1F4;
	public static final int SERVER_SEARCH_WEBSITE = 0x1F5;

	/**
	 * The admin actions span 0x101 to 0x109. Values 0x107 and 0x108 belong to ADMIN_CHECK_NEXT and
	 * ADMIN_USERBOOK, declared much further down, so check the whole class before picking a value
	 * for a new action.
	 */
	public static final int ADMIN_LOGIN = 0x101; // 管理权限
	public static final int ADMIN_ADMIN = 0x102;
	public static final int ADMIN_CHECK = 0x103;
	public static final int ADMIN_COURT = 0x104;
	public static final int ADMIN_EDITPSW = 0x105;
	public static final int ADMIN_EXIT = 0x106;
	public static final int ADMIN_ACCOUNT = 0x109;

	/**
	 * The admin node codes share one low-digit scheme: 1 user, 2 depart, 3 party, 4 crowd, 5
	 * class, 6 city, 7 group, 8 server. The operations sit at GET 0x12x, SET 0x13x, FOR 0x14x,
	 * LIST 0x15x and MOD 0x16x. For example, city is 0x126, 0x136, 0x146, 0x156 and 0x166.
	 */
	public static final int ADMIN_LIST_USER = 0x151; // 节点树
	public static final int ADMIN_LIST_DEPART = 0x152;
	public static final int ADMIN_LIST_PARTY = 0x153;
	public static final int ADMIN_LIST_CROWD = 0x154;
	public static final int ADMIN_LIST_CLASS = 0x155;
	public static final int ADMIN_LIST_CITY = 0x156;
	public static final int ADMIN_LIST_GROUP = 0x157;
	public static final int ADMIN_LIST_SERVER = 0x158;
	/**
	 * The member lists reuse the node digits at LIST 0x18x, FOR 0x17x and MOD 0x19x. Digit 1 means
	 * fans (LIST and FOR only), 2 to 8 are the member lists of depart through server, and 9 means
	 * own friends (LIST and FOR only). For example, class members are 0x185, 0x175 and 0x195.
	 */
	public static final int ADMIN_LIST_MYFANS = 0x181;
	public static final int ADMIN_LIST_DEPARTUSER = 0x182;
	public static final int ADMIN_LIST_PARTYUSER = 0x183;
	public static final int ADMIN_LIST_CROWDUSER = 0x184;
	public static final int ADMIN_LIST_CLASSUSER = 0x185;
	public static final int ADMIN_LIST_CITYUSER = 0x186;
	public static final int ADMIN_LIST_GROUPUSER = 0x187;
	public static final int ADMIN_LIST_SERVERUSER = 0x188;
	public static final int ADMIN_LIST_MYFRIEND = 0x189;
	/**
	 * 0x118 falls inside the 0x11x run of admin-account and check codes (0x110 to 0x119), not
	 * among the 0x15x node lists it is declared beside.
	 */
	public static final int ADMIN_LIST_ADMIN = 0x118;

	/**
	 * Caption, site, status and cursor use low digits 2 to 5 across FOR 0x1Bx, LIST 0x1Cx and MOD
	 * 0x1Dx. The money point and fans codes continue the same scheme at 6 and 7 (MONEY_LIST_POINT
	 * 0x1C6, MONEY_FOR_FANS 0x1B7), so these blocks must be extended together.
	 */
	public static final int ADMIN_LIST_SITE = 0x1C3; // 账号申请
	public static final int ADMIN_LIST_CAPTION = 0x1C2;
	public static final int ADMIN_LIST_STATUS = 0x1C4;
	public static final int ADMIN_LIST_CURSOR = 0x1C5;

	/**
	 * Server is declared second but has the highest GET value, 0x128. The GET codes 0x121 to 0x128
	 * have no gaps.
	 */
	public static final int ADMIN_GET_USER = 0x121; // 选择确定
	public static final int ADMIN_GET_SERVER = 0x128;
	public static final int ADMIN_GET_DEPART = 0x122;
	public static final int ADMIN_GET_PARTY = 0x123;
	public static final int ADMIN_GET_CROWD = 0x124;
	public static final int ADMIN_GET_CLASS = 0x125;
	public static final int ADMIN_GET_CITY = 0x126;
	public static final int ADMIN_GET_GROUP = 0x127;

	/**
	 * Each SET code is the GET code plus 0x10; for example, ADMIN_GET_PARTY 0x123 becomes
	 * ADMIN_SET_PARTY 0x133.
	 */
	public static final int ADMIN_SET_USER = 0x131;
	public static final int ADMIN_SET_SERVER = 0x138;
	public static final int ADMIN_SET_DEPART = 0x132;
	public static final int ADMIN_SET_PARTY = 0x133;
	public static final int ADMIN_SET_CROWD = 0x134;
	public static final int ADMIN_SET_CLASS = 0x135;
	public static final int ADMIN_SET_CITY = 0x136;
	public static final int ADMIN_SET_GROUP = 0x137;

	/**
	 * Each node MOD code is the GET code plus 0x40 (0x121 becomes 0x161). The member MOD codes
	 * start at 0x192 because fans have no MOD code.
	 */
	public static final int ADMIN_MOD_USER = 0x161; // 资料修改
	public static final int ADMIN_MOD_SERVER = 0x168;
	public static final int ADMIN_MOD_DEPART = 0x162;
	public static final int ADMIN_MOD_PARTY = 0x163;
	public static final int ADMIN_MOD_CROWD = 0x164;
	public static final int ADMIN_MOD_CLASS = 0x165;
	public static final int ADMIN_MOD_CITY = 0x166;
	public static final int ADMIN_MOD_GROUP = 0x167;
	public static final int ADMIN_MOD_DEPARTUSER = 0x192;
	public static final int ADMIN_MOD_PARTYUSER = 0x193;
	public static final int ADMIN_MOD_CROWDUSER = 0x194;
	public static final int ADMIN_MOD_CLASSUSER = 0x195;
	public static final int ADMIN_MOD_CITYUSER = 0x196;
	public static final int ADMIN_MOD_GROUPUSER = 0x197;
	public static final int ADMIN_MOD_SERVERUSER = 0x198;

	/**
	 * Within the node codes 0x121 to 0x168, a value v splits into kind v & 0xF and operation v &
	 * 0xFF0. For example, 0x146 gives kind 6 (city) and operation 0x140 (FOR). This split does not
	 * hold for the 0x17x to 0x19x member codes, where digit 1 is fans.
	 */
	public static final int ADMIN_FOR_USER = 0x141; // 以下处理都使用: 用户通用格式
	public static final int ADMIN_FOR_DEPART = 0x142; // 部门格式
	public static final int ADMIN_FOR_PARTY = 0x143; // 社团格式
	public static final int ADMIN_FOR_CROWD = 0x144; // 小圈子格式
	public static final int ADMIN_FOR_CLASS = 0x145; // 班级格式
	public static final int ADMIN_FOR_CITY = 0x146; // 城市格式
	public static final int ADMIN_FOR_GROUP = 0x147; // 兴趣群格式
	public static final int ADMIN_FOR_SERVER = 0x148; // 服务器格式
	public static final int ADMIN_FOR_MYFANS = 0x171; // 粉丝列表
	public static final int ADMIN_FOR_DEPARTUSER = 0x172;
	public static final int ADMIN_FOR_PARTYUSER = 0x173;
	public static final int ADMIN_FOR_CROWDUSER = 0x174;
	public static final int ADMIN_FOR_CLASSUSER = 0x175;
	public static final int ADMIN_FOR_CITYUSER = 0x176;
	public static final int ADMIN_FOR_GROUPUSER = 0x177;
	public static final int ADMIN_FOR_SERVERUSER = 0x178;
	public static final int ADMIN_FOR_MYFRIEND = 0x179;
	public static final int ADMIN_FOR_CAPTION = 0x1B2;
	public static final int ADMIN_FOR_SITE = 0x1B3;
	public static final int ADMIN_FOR_STATUS = 0x1B4;
	public static final int ADMIN_FOR_CURSOR = 0x1B5;

	/**
	 * The BAN join kinds use digits 1 to 6 and the BAN type kinds use 7 to C. City and group are
	 * swapped relative to declaration order: city is 5 and B, group is 6 and C.
	 */
	public static final int ADMIN_BANSET_JOINDEPART = 0x351; // 高级用户权限设置
	public static final int ADMIN_BANSET_JOINCLASS = 0x352;
	public static final int ADMIN_BANSET_JOINCROWD = 0x353;
	public static final int ADMIN_BANSET_JOINPARTY = 0x354;
	public static final int ADMIN_BANSET_JOINGROUP = 0x356;
	public static final int ADMIN_BANSET_JOINCITY = 0x355;
	public static final int ADMIN_BANSET_DEPARTTYPE = 0x357;
	public static final int ADMIN_BANSET_CLASSTYPE = 0x358;
	public static final int ADMIN_BANSET_CROWDTYPE = 0x359;
	public static final int ADMIN_BANSET_PARTYTYPE = 0x35A;
	public static final int ADMIN_BANSET_GROUPTYPE = 0x35C;
	public static final int ADMIN_BANSET_CITYTYPE = 0x35B;

	/**
	 * Each of the twelve BANGET codes is the BANSET code of the same name plus 0x10; for example,
	 * JOINCITY 0x355 becomes 0x365.
	 */
	public static final int ADMIN_BANGET_JOINDEPART = 0x361; // 高级用户权限回应
	public static final int ADMIN_BANGET_JOINCLASS = 0x362;
	public static final int ADMIN_BANGET_JOINCROWD = 0x363;
	public static final int ADMIN_BANGET_JOINPARTY = 0x364;
	public static final int ADMIN_BANGET_JOINGROUP = 0x366;
	public static final int ADMIN_BANGET_JOINCITY = 0x365;
	public static final int ADMIN_BANGET_DEPARTTYPE = 0x367;
	public static final int ADMIN_BANGET_CLASSTYPE = 0x368;
	public static final int ADMIN_BANGET_CROWDTYPE = 0x369;
	public static final int ADMIN_BANGET_PARTYTYPE = 0x36A;
	public static final int ADMIN_BANGET_GROUPTYPE = 0x36C;
	public static final int ADMIN_BANGET_CITYTYPE = 0x36B;

	/**
	 * The block codes give user 0, then depart 1, class 2, crowd 3, party 4, city 5 and group 6.
	 * This is the same order as the BAN join digits 1 to 6, with user added at 0.
	 */
	public static final int ADMIN_BLOCKSET_USER = 0x370; // 拉黑名单
	public static final int ADMIN_BLOCKSET_PARTY = 0x374;
	public static final int ADMIN_BLOCKSET_DEPART = 0x371;
	public static final int ADMIN_BLOCKSET_CROWD = 0x373;
	public static final int ADMIN_BLOCKSET_CLASS = 0x372;
	public static final int ADMIN_BLOCKSET_CITY = 0x375;
	public static final int ADMIN_BLOCKSET_GROUP = 0x376;

	/**
	 * 0x108 and ADMIN_CHECK_NEXT 0x107 fill the gap left in the 0x101 to 0x109 admin action run.
	 * 0x110 starts the 0x11x run.
	 */
	public static final int ADMIN_USERBOOK = 0x108; // 输入名称
	public static final int ADMIN_LIST_USERACCOUNT = 0x110; // 输出账户
	public static final int ADMIN_LIST_CHECK = 0x119; // 审查队列列表
	public static final int ADMIN_CHECK_NEXT = 0x107;

	/**
	 * Add, modify and delete of admin accounts take 0x111 to 0x113. The check results follow at
	 * 0x114 to 0x117 without a gap.
	 */
	public static final int ADMIN_ADMIN_ADD = 0x111;
	public static final int ADMIN_ADMIN_MOD = 0x112;
	public static final int ADMIN_ADMIN_DEL = 0x113;

	public static final int ADMIN_CHECK_OK = 0x114; // 确定操作
	public static final int ADMIN_CHECK_NO = 0x115; // 否决操作
	public static final int ADMIN_CHECK_DEL = 0x116;
	public static final int ADMIN_CHECK_POP = 0x117; // 返回弹出消息

	/**
	 * The password-change results 0x1A7 to 0x1AB come directly after the login results (0x1A0 to
	 * 0x1A6, with 0x1A2 unused). A range of 0x1A0 to 0x1AB covers both sets, and only v >= 0x1A7
	 * selects the password ones.
	 */
	public static final int ADMIN_EDITPSW_OK = 0x1A7; // 管理密码修改功能
	public static final int ADMIN_EDITPSW_ERROR = 0x1A8;
	public static final int ADMIN_EDITPSW_BADID = 0x1A9;
	public static final int ADMIN_EDITPSW_ERRNAME = 0x1AA;
	public static final int ADMIN_EDITPSW_ERRPSW = 0x1AB;

	public static final int ADMIN_LOGIN_OK = 0x1A0;
	public static final int ADMIN_LOGIN_BADID = 0x1A1;
	public static final int ADMIN_LOGIN_NOUSER = 0x1A3;
	public static final int ADMIN_LOGIN_ERRID = 0x1A4;
	public static final int ADMIN_LOGIN_ERRPSW = 0x1A5;
	public static final int ADMIN_LOGIN_ERROR = 0x1A6;

	/**
	 * Account uses low digit 1 in the scheme shared with caption, site, status and cursor. Here
	 * the confirmation 0x1C1 is lower than the modify request 0x1D1.
	 */
	public static final int ADMIN_MODOK_ACCOUNT = 0x1C1;
	public static final int ADMIN_MOD_ACCOUNT = 0x1D1;
	public static final int ADMIN_MORE_CAPTION = 0x1F0; // 服务器提供的姓名
	public static final int ADMIN_MOD_CAPTION = 0x1D2;
	public static final int ADMIN_MOD_SITE = 0x1D3;
	public static final int ADMIN_MOD_STATUS = 0x1D4;
	public static final int ADMIN_MOD_CURSOR = 0x1D5;

	/**
	 * The type ask codes 0x741 to 0x747 keep the order of the type update codes 0x734 to 0x740
	 * (friend, depart, class, crowd, group, server, party). Each ask is the update plus 0xD for
	 * friend through server (0x734 to 0x741) but plus 7 for party (0x740 to 0x747), because 0x73A
	 * to 0x73F are skipped.
	 */
	public static final int ASKUPDATA_FRIENDTYPE = 0x741;
	public static final int ASKUPDATA_DEPARTTYPE = 0x742;
	public static final int ASKUPDATA_CLASSTYPE = 0x743;
	public static final int ASKUPDATA_CROWDTYPE = 0x744;
	public static final int ASKUPDATA_GROUPTYPE = 0x745;
	public static final int ASKUPDATA_SERVERTYPE = 0x746;
	public static final int ASKUPDATA_PARTYTYPE = 0x747;
	/**
	 * Department, city client, my-friend and dest-friend asks run 0x748 to 0x751. Their updates
	 * keep the same order at 0x752 to 0x755, so the offset is 0xA for the first two and 4 for the
	 * last two.
	 */
	public static final int ASKUPDATA_DEPARTMENT = 0x748;
	public static final int ASKUPDATA_CITYCLIENT = 0x749;
	public static final int ASKUPDATA_MYFRIEND = 0x750;
	public static final int ASKUPDATA_DESTFRIEND = 0x751;

	public static final int ASKUPDATA_CITYTYPE = 0x761;

	/**
	 * The join asks 0x727 to 0x733 cross the unused 0x72A to 0x72F. ASKUPDATA_JOINCROWD is 0x730,
	 * while the one before it, ASKUPDATA_JOINCLASS, is 0x729.
	 */
	public static final int ASKUPDATA_JOINFRIEND = 0x727;
	public static final int ASKUPDATA_JOINDEPART = 0x728;
	public static final int ASKUPDATA_JOINCLASS = 0x729;
	public static final int ASKUPDATA_JOINCROWD = 0x730;
	public static final int ASKUPDATA_JOINGROUP = 0x731;
	public static final int ASKUPDATA_JOINSERVER = 0x732;
	public static final int ASKUPDATA_JOINPARTY = 0x733;

	public static final int ASKUPDATA_JOINCITY = 0x769;

	/**
	 * School and city codes pair as update then ask, one apart: 0x764/0x765 for school joins,
	 * 0x766/0x767 for the school list, and 0x768/0x769 for city joins.
	 */
	public static final int ASKUPDATA_JOINSCHOOL = 0x765;
	public static final int ASKUPDATA_SCHOOL = 0x767;
	/**
	 * These are three consecutive codes, 0x601 to 0x603. They are the lowest in the 0x6xx range
	 * that the list, download, info and setup codes below also use.
	 */
	public static final int ASK_UPDATA_OPEN = 0x601; // 用户打开软件
	public static final int ASK_UPDATA_EXIT = 0x602;
	public static final int LIST_UPDATA_READY = 0x603; // 更新列表回应

	/**
	 * Each download reply is its request plus 0x10, with the same low digit, from 0x6A1 to 0x6B1
	 * up to 0x6AF to 0x6BF. Digits 1 to 8 are whole lists and 9 to F are single items, so v -
	 * 0x6A1 indexes a 15-entry table of requests.
	 */
	public static final int ASK_DOWNMSG_FRIEND = 0x6A1; // 用户好友列表, 群组成员列表
	public static final int ASK_DOWNMSG_DEPART = 0x6A2;
	public static final int ASK_DOWNMSG_PARTY = 0x6A3;
	public static final int ASK_DOWNMSG_CROWD = 0x6A4;
	public static final int ASK_DOWNMSG_CLASS = 0x6A5;
	public static final int ASK_DOWNMSG_GROUP = 0x6A6;
	public static final int ASK_DOWNMSG_CITY = 0x6A7;
	public static final int ASK_DOWNMSG_CHAT = 0x6A8;
	public static final int ASK_DOWNMSG_ONEFRIEND = 0x6A9;
	public static final int ASK_DOWNMSG_ONEDEPART = 0x6AA;
	public static final int ASK_DOWNMSG_ONEPARTY = 0x6AB;
	public static final int ASK_DOWNMSG_ONECROWD = 0x6AC;
	public static final int ASK_DOWNMSG_ONECLASS = 0x6AD;
	public static final int ASK_DOWNMSG_ONEGROUP = 0x6AE;
	public static final int ASK_DOWNMSG_ONECITY = 0x6AF;

	public static final int REPLY_DOWNMSG_FRIEND = 0x6B1; // 好友资料
	public static final int REPLY_DOWNMSG_DEPART = 0x6B2;
	public static final int REPLY_DOWNMSG_PARTY = 0x6B3;
	public static final int REPLY_DOWNMSG_CROWD = 0x6B4;
	public static final int REPLY_DOWNMSG_CLASS = 0x6B5;
	public static final int REPLY_DOWNMSG_GROUP = 0x6B6;
	public static final int REPLY_DOWNMSG_CITY = 0x6B7;
	public static final int REPLY_DOWNMSG_CHAT = 0x6B8;
	/**
	 * ONEFRIEND 0x6B9 answers ASK_DOWNMSG_ONEFRIEND 0x6A9, the same +0x10 offset as the whole-list
	 * replies above.
	 */
	public static final int REPLY_DOWNMSG_ONEFRIEND = 0x6B9;
	public static final int REPLY_DOWNMSG_ONEDEPART = 0x6BA;
	public static final int REPLY_DOWNMSG_ONEPARTY = 0x6BB;
	public static final int REPLY_DOWNMSG_ONECROWD = 0x6BC;
	public static final int REPLY_DOWNMSG_ONECLASS = 0x6BD;
	public static final int REPLY_DOWNMSG_ONEGROUP = 0x6BE;
	public static final int REPLY_DOWNMSG_ONECITY = 0x6BF;

	/**
	 * The failure reasons start at 0x01. No reason here is 0x00, so a zero reason field matches
	 * none of them.
	 */
	public static final int FAIL_BECAUSE_SEND = 0x01; // 错误原因
	public static final int FAIL_BECAUSE_ACCEPT = 0x02;
	public static final int FAIL_BECAUSE_DBREAD = 0x03;
	public static final int FAIL_BECAUSE_DBWRITE = 0x04;
	public static final int FAIL_BECAUSE_BADID = 0x05;
	public static final int FAIL_BECAUSE_BADPSW = 0x06;
	public static final int FAIL_BECAUSE_BADTYPE = 0x07;
	public static final int FAIL_BECAUSE_NOFIND = 0x08;
	public static final int FAIL_BECAUSE_WHY = 0x09;
	/**
	 * This has the same value, 0x09, as FAIL_BECAUSE_WHY. A received 0x09 cannot tell the two
	 * apart, and a switch cannot have a separate case for each. NOSPACE continues at 0x0A.
	 */
	public static final int FAIL_BECAUSE_BADCOM = 0x09;
	public static final int FAIL_BECAUSE_NOSPACE = 0x0A;
	public static final int FAIL_BECAUSE_ISTOP = 0x0B;
	public static final int FAIL_BECAUSE_ISMOST = 0x0C;
	public static final int FAIL_BECAUSE_NOPOWER = 0x0D;
	public static final int FAIL_BECAUSE_NOPASS = 0x0E;
	public static final int FAIL_BECAUSE_ISCHECK = 0x0F;
	public static final int FAIL_BECAUSE_REPEAT = 0x10;
	public static final int FAIL_BECAUSE_FIX = 0x11;

	/**
	 * The money and pay failures continue at 0x14 to 0x19, after 0x12 and 0x13 are left unused.
	 */
	public static final int FAIL_MONEYPOS_NOPASS = 0x14; // 5给好友礼物的需求
	public static final int FAIL_MONEYPOS_ERROR = 0x15;
	public static final int FAIL_PAYPASS_NOPASS = 0x16;
	public static final int FAIL_PAYPASS_ERROR = 0x17;
	public static final int FAIL_MONEY_ERROR = 0x18; // 5给好友礼物的需求
	public static final int FAIL_PAYSERV_ERROR = 0x19;

	/**
	 * The media failures are written in decimal, 41 to 50, which is 0x29 to 0x32. They lie between
	 * FAIL_PAYSERV_ERROR (0x19, 25) and ERROR_BECAUSE_SOCKET (0xC9, 201), so the three reason
	 * ranges stay distinct.
	 */
	public static final int FAIL_MEDIA_NOTOPEN = 41; // 语音房开始不开门
	public static final int FAIL_MEDIA_NOROOM = 42;
	public static final int FAIL_MEDIA_ISLIMIT = 43;
	public static final int FAIL_MEDIA_ISFULL = 44;
	public static final int FAIL_MEDIA_NOVIP = 45;
	public static final int FAIL_MEDIA_NOADMID = 46;
	public static final int FAIL_MEDIA_BADID = 47;
	public static final int FAIL_MEDIA_BADROOM = 48;
	public static final int FAIL_MEDIA_OFFLINE = 49;
	public static final int FAIL_MEDIA_NOFIND = 50;

	/**
	 * The error causes run 0xC9 to 0xD1 (201 to 209) without gaps. All reason codes from 0x01 to
	 * 0xD1 fit in one unsigned byte. If one is held in a Java byte, 0xC9 reads back as -55, so
	 * mask with 0xFF before comparing.
	 */
	public static final int ERROR_BECAUSE_SOCKET = 0xC9; // 出错原因
	public static final int ERROR_BECAUSE_STATE = 0xCA;
	public static final int ERROR_BECAUSE_CONNECT = 0xCB;
	public static final int ERROR_BECAUSE_SEND = 0xCC;
	public static final int ERROR_BECAUSE_RECV = 0xCD;
	public static final int ERROR_BECAUSE_RETURN = 0xCE;
	public static final int ERROR_BECAUSE_NOFIND = 0xCF;
	public static final int ERROR_BECAUSE_NOPOWER = 0xD0;
	public static final int ERROR_BECAUSE_MALICE = 0xD1;

	/**
	 * These use every decimal number from 41 to 50 exactly once, together with the BLUE, GREEN and
	 * GOLD values below. That is the same range as the FAIL_MEDIA codes (RED_W 44 equals
	 * FAIL_MEDIA_ISFULL), so the two sets must not share one switch.
	 */
	public static final int RED_W = 44;
	public static final int RED_H = 45;
	public static final int MONEY_L = 43;
	public static final int MONEY_W = 46;

	/**
	 * Unlike RED, the BLUE, GREEN and GOLD pairs give H the lower number and W the higher; for
	 * example, BLUE_H is 47 and BLUE_W is 48.
	 */
	public static final int BLUE_W = 48;
	public static final int BLUE_H = 47;
	public static final int GREEN_W = 42;
	public static final int GREEN_H = 41;
	public static final int GOLD_W = 50;
	public static final int GOLD_H = 49;

	/**
	 * POINT and FANS continue the 0x1Bx FOR digits at 6 and 7. PAYCODE and PSWGUARD use 8 and 9 in
	 * FOR only and have no LIST or MOD code.
	 */
	public static final int MONEY_FOR_POINT = 0x1B6; // 积分
	public static final int MONEY_FOR_FANS = 0x1B7;
	public static final int MONEY_FOR_PAYCODE = 0x1B8;
	public static final int MONEY_FOR_PSWGUARD = 0x1B9;

	/**
	 * FANS is declared first but POINT is lower (0x1C6 before 0x1C7), the same as in the MOD pair
	 * below.
	 */
	public static final int MONEY_LIST_FANS = 0x1C7; // 粉丝服务列表
	public static final int MONEY_LIST_POINT = 0x1C6; // 积分服务列表

	public static final int MONEY_MOD_FANS = 0x1D7; // 粉丝修改
	public static final int MONEY_MOD_POINT = 0x1D6; // 积分修改

	/**
	 * Each kind has a SIGHT code and a GUARD code: friend 0x683/0x684, depart 0x685/0x686, class
	 * 0x687/0x688, crowd 0x689/0x690, party 0x691/0x692, city 0x693/0x694, group 0x695/0x696.
	 * GUARD is SIGHT + 1 except for crowd, where 0x689 to 0x690 is +7.
	 */
	public static final int SETUP_FRIEND_GUARD = 0x684; // GUARD防止骚扰
	public static final int SETUP_DEPART_GUARD = 0x686;
	public static final int SETUP_PARTY_GUARD = 0x692;
	public static final int SETUP_CROWD_GUARD = 0x690;
	public static final int SETUP_CLASS_GUARD = 0x688;
	public static final int SETUP_CITY_GUARD = 0x694;
	public static final int SETUP_GROUP_GUARD = 0x696;

	/**
	 * The option pair starts the run at 0x681 (SIGHT) and 0x682 (GUARD), below the friend pair at
	 * 0x683.
	 */
	public static final int SETUP_OPTION_GUARD = 0x682; // GUARD信息设置
	public static final int SETUP_FRIEND_SIGHT = 0x683;
	public static final int SETUP_DEPART_SIGHT = 0x685;
	public static final int SETUP_PARTY_SIGHT = 0x691;
	public static final int SETUP_CROWD_SIGHT = 0x689;
	public static final int SETUP_CLASS_SIGHT = 0x687;
	public static final int SETUP_CITY_SIGHT = 0x693;
	public static final int SETUP_GROUP_SIGHT = 0x695;
	public static final int SETUP_OPTION_SIGHT = 0x681;

	/**
	 * The class kind uses high digit 0xC, as crowd uses 0x5, friend 0x8, depart 0x9, party 0xA,
	 * school 0xB, city 0xE and group 0xF. For every kind except friend, 04 to 06 are USERJOIN,
	 * CREATE and APPLY asks, and 07 to 09 are the JOIN, CREATE and APPLY requests; here that is
	 * 0xC04 to 0xC09.
	 */
	public static final int ASK_CLASS_CREATE = 0xC05; // 老同学
	public static final int ASK_CLASS_USERJOIN = 0xC04;
	public static final int ASK_CLASS_APPLY = 0xC06;
	/**
	 * This value is declared with the class codes but belongs to the info replies at 0x676 to
	 * 0x67A. It answers ASK_INFO_CLASS 0x673, five higher.
	 */
	public static final int REPLY_INFO_CLASS = 0x678;

	public static final int JOIN_CLASS_REQUEST = 0xC07;
	public static final int CREATE_CLASS_REQUEST = 0xC08;

	/**
	 * The class join outcomes 0xC12 to 0xC18 have the same values as the ASK_MYCLASS codes below.
	 * For example, JOIN_CLASS_PERMIT and ASK_MYCLASS_EDITUSER are both 0xC12, and
	 * JOIN_CLASS_ISONLINE and ASK_MYCLASS_APPOINT are both 0xC18, so a received 0xC12 to 0xC18 is
	 * read by context.
	 */
	public static final int JOIN_CLASS_PERMIT = 0xC12;
	public static final int JOIN_CLASS_FORBID = 0xC13;
	public static final int JOIN_CLASS_REPEAT = 0xC14;
	public static final int JOIN_CLASS_HACKER = 0xC15;
	public static final int JOIN_CLASS_NEEDCHECK = 0xC16;
	public static final int JOIN_CLASS_WAIT = 0xC17;
	public static final int JOIN_CLASS_ISONLINE = 0xC18;
	public static final int JOIN_CLASS_ISOFFLINE = 0xC19;
	/**
	 * The notify, confine, refuse and not-found codes for class joins continue at 0xC60 to 0xC65,
	 * apart from the 0xC12 run of outcomes.
	 */
	public static final int JOIN_CLASS_SOMEONETOYOU = 0xC60;

	/**
	 * The create outcomes 0xC32 to 0xC39 keep the join digits (PERMIT 2 through ISOFFLINE 9), and
	 * notify through no-power follow at 0xC40 to 0xC46.
	 */
	public static final int CREATE_CLASS_PERMIT = 0xC32;
	public static final int CREATE_CLASS_FORBID = 0xC33;
	public static final int CREATE_CLASS_REPEAT = 0xC34;
	public static final int CREATE_CLASS_HACKER = 0xC35;
	public static final int CREATE_CLASS_NEEDCHECK = 0xC36;
	public static final int CREATE_CLASS_WAIT = 0xC37;
	public static final int CREATE_CLASS_ISONLINE = 0xC38;
	public static final int CREATE_CLASS_ISOFFLINE = 0xC39;
	public static final int CREATE_CLASS_SOMEONETOYOU = 0xC40;

	/**
	 * From notify to not-found, each CREATE code is the JOIN code minus 0x20. For example, REFUSE
	 * is 0xC63 for join and 0xC43 for create, and NOFIND is 0xC65 and 0xC45.
	 */
	public static final int JOIN_CLASS_REFUSE = 0xC63;
	public static final int CREATE_CLASS_REFUSE = 0xC43;

	public static final int JOIN_CLASS_REFUSEACK = 0xC64;
	public static final int CREATE_CLASS_REFUSEACK = 0xC44;

	public static final int JOIN_CLASS_CONFINE = 0xC61;
	public static final int CREATE_CLASS_CONFINE = 0xC41;

	public static final int JOIN_CLASS_CONFINEACK = 0xC62;
	public static final int CREATE_CLASS_CONFINEACK = 0xC42;

	public static final int JOIN_CLASS_NOFIND = 0xC65;
	public static final int CREATE_CLASS_NOFIND = 0xC45;

	/**
	 * Only the create side has a no-power code. 0xC66 is not assigned for class joins.
	 */
	public static final int CREATE_CLASS_NOPOWER = 0xC46;

	/**
	 * These are declared type-first but numbered user-first: ADDUSER 0xC11, EDITUSER 0xC12,
	 * DELETEUSER 0xC13, then ADDTYPE 0xC14, EDITTYPE 0xC15, DELETETYPE 0xC16, MOVETYPE 0xC17 and
	 * APPOINT 0xC18.
	 */
	public static final int ASK_MYCLASS_ADDTYPE = 0xC14;
	public static final int ASK_MYCLASS_DELETETYPE = 0xC16;
	public static final int ASK_MYCLASS_EDITTYPE = 0xC15;
	public static final int ASK_MYCLASS_ADDUSER = 0xC11;
	public static final int ASK_MYCLASS_DELETEUSER = 0xC13;
	public static final int ASK_MYCLASS_EDITUSER = 0xC12;
	public static final int ASK_MYCLASS_MOVETYPE = 0xC17;
	public static final int ASK_MYCLASS_APPOINT = 0xC18;

	/**
	 * The agree codes fill 0xC21 to 0xC2A. FORBID and REPEAT for add-user take 0xC22 and 0xC23
	 * inside that run, and NOFIND for add-user comes after APPOINT at 0xC2B.
	 */
	public static final int AGREE_MYCLASS_ADDTYPE = 0xC26;
	public static final int AGREE_MYCLASS_DELETETYPE = 0xC28;
	public static final int AGREE_MYCLASS_EDITTYPE = 0xC27;
	public static final int AGREE_MYCLASS_ADDUSER = 0xC21;
	public static final int AGREE_MYCLASS_DELETEUSER = 0xC25;
	public static final int AGREE_MYCLASS_EDITUSER = 0xC24;
	public static final int AGREE_MYCLASS_MOVETYPE = 0xC29;
	public static final int AGREE_MYCLASS_APPOINT = 0xC2A;

	/**
	 * The add-user outcome layout is agree, then +1 forbid, +2 repeat, +3 edit-user agree and +4
	 * delete-user agree. It holds for class 0xC21, party 0xA15, crowd 0x531, depart 0x931, group
	 * 0xF71 and city 0xE81; only the NOFIND slot differs between kinds.
	 */
	public static final int FORBID_MYCLASS_ADDUSER = 0xC22;
	public static final int REPEAT_MYCLASS_ADDUSER = 0xC23;
	public static final int NOFIND_MYCLASS_ADDUSER = 0xC2B;

	/**
	 * The party kind uses high digit 0xA, with USERJOIN, CREATE and APPLY at 0xA04 to 0xA06.
	 */
	public static final int ASK_PARTY_CREATE = 0xA05; // MYPARTY
	public static final int ASK_PARTY_USERJOIN = 0xA04;
	public static final int ASK_PARTY_APPLY = 0xA06;

	/**
	 * The party join outcomes sit at 0xA32 to 0xA39 with notify at 0xA40. These are the same low
	 * digits as the class create run at 0xC32 to 0xC40, under a different high digit.
	 */
	public static final int JOIN_PARTY_REQUEST = 0xA07;
	public static final int JOIN_PARTY_PERMIT = 0xA32;
	public static final int JOIN_PARTY_FORBID = 0xA33;
	public static final int JOIN_PARTY_REPEAT = 0xA34;
	public static final int JOIN_PARTY_HACKER = 0xA35;
	public static final int JOIN_PARTY_NEEDCHECK = 0xA36;
	public static final int JOIN_PARTY_WAIT = 0xA37;
	public static final int JOIN_PARTY_ISONLINE = 0xA38;
	public static final int JOIN_PARTY_ISOFFLINE = 0xA39;
	public static final int JOIN_PARTY_SOMEONETOYOU = 0xA40;
	public static final int JOIN_PARTY_REFUSE = 0xA47;
	public static final int JOIN_PARTY_REFUSEACK = 0xA48;
	/**
	 * Party joins place confine before refuse at 0xA45 to 0xA48, with not-found at 0xA49. The
	 * party create and apply sets place theirs at other digits, so these cannot be derived from
	 * each other.
	 */
	public static final int JOIN_PARTY_CONFINE = 0xA45;
	public static final int JOIN_PARTY_CONFINEACK = 0xA46;
	public static final int JOIN_PARTY_NOFIND = 0xA49;

	/**
	 * The party type asks 0xA21 to 0xA23 interleave with their answers: AGREE_ADDTYPE 0xA24,
	 * FORBID 0xA25, REPEAT 0xA26, then the agree codes for edit, delete and move type at 0xA27 to
	 * 0xA29. After those come ASK_PARTY_MOVETYPE 0xA2A and ASK_PARTY_MOVESUPER 0xA2B.
	 */
	public static final int ASK_PARTY_ADDTYPE = 0xA21;
	public static final int ASK_PARTY_DELETETYPE = 0xA23;
	public static final int ASK_PARTY_EDITTYPE = 0xA22;
	/**
	 * The user asks take 0xA11 to 0xA14 (add, edit, delete, appoint). Their agree codes follow at
	 * 0xA15 onward, with APPOINT at 0xA1A and NOFIND at 0xA1B.
	 */
	public static final int ASK_PARTY_ADDUSER = 0xA11;
	public static final int ASK_PARTY_DELETEUSER = 0xA13;
	public static final int ASK_PARTY_EDITUSER = 0xA12;
	public static final int ASK_PARTY_MOVETYPE = 0xA2A;
	public static final int ASK_PARTY_APPOINT = 0xA14;
	public static final int ASK_PARTY_MOVESUPER = 0xA2B;

	public static final int AGREE_PARTY_ADDTYPE = 0xA24;
	public static final int AGREE_PARTY_DELETETYPE = 0xA28;
	public static final int AGREE_PARTY_EDITTYPE = 0xA27;
	public static final int AGREE_PARTY_ADDUSER = 0xA15;
	public static final int AGREE_PARTY_DELETEUSER = 0xA19;
	public static final int AGREE_PARTY_EDITUSER = 0xA18;
	public static final int AGREE_PARTY_MOVETYPE = 0xA29;
	public static final int AGREE_PARTY_APPOINT = 0xA1A;

	public static final int FORBID_PARTY_ADDTYPE = 0xA25;
	public static final int FORBID_PARTY_ADDUSER = 0xA16;
	public static final int REPEAT_PARTY_ADDUSER = 0xA17;
	public static final int NOFIND_PARTY_ADDUSER = 0xA1B;

	/**
	 * The group kind uses high digit 0xF. The 0xF04 to 0xF09 request layout matches the other
	 * kinds.
	 */
	public static final int ASK_GROUP_USERJOIN = 0xF04;
	public static final int JOIN_GROUP_REQUEST = 0xF07;
	public static final int ASK_GROUP_CREATE = 0xF05;
	public static final int ASK_GROUP_APPLY = 0xF06;

	/**
	 * For groups, the notify, confine and refuse codes come in five-code runs: join 0xF20 to
	 * 0xF24, create 0xF25 to 0xF29, apply 0xF30 to 0xF34. The outcome runs follow at 0xF4x
	 * (create), 0xF5x (join) and 0xF6x (apply).
	 */
	public static final int JOIN_GROUP_SOMEONETOYOU = 0xF20;
	public static final int JOIN_GROUP_CONFINE = 0xF21;
	public static final int JOIN_GROUP_CONFINEACK = 0xF22;
	public static final int JOIN_GROUP_REFUSE = 0xF23;
	public static final int JOIN_GROUP_REFUSEACK = 0xF24;
	/**
	 * The group join outcomes keep PERMIT 2 through ISOFFLINE 9 and put NOFIND at A. City joins
	 * use their A slot for HACKER instead.
	 */
	public static final int JOIN_GROUP_PERMIT = 0xF52;
	public static final int JOIN_GROUP_FORBID = 0xF53;
	public static final int JOIN_GROUP_REPEAT = 0xF54;
	public static final int JOIN_GROUP_HACKER = 0xF55;
	public static final int JOIN_GROUP_NEEDCHECK = 0xF56;
	public static final int JOIN_GROUP_WAIT = 0xF57;
	public static final int JOIN_GROUP_ISONLINE = 0xF58;
	public static final int JOIN_GROUP_ISOFFLINE = 0xF59;
	public static final int JOIN_GROUP_NOFIND = 0xF5A;

	/**
	 * The asks 0xF11 to 0xF18 use the class order (add, edit and delete user, then add, edit,
	 * delete and move type, then appoint). Their agree codes do not: AGREE_GROUP_APPOINT is 0xF76
	 * and the type agree codes start at 0xF77.
	 */
	public static final int ASK_GROUP_ADDTYPE = 0xF14; // GROUP
	public static final int ASK_GROUP_DELETETYPE = 0xF16; // GROUP
	public static final int ASK_GROUP_EDITTYPE = 0xF15; // GROUP
	public static final int ASK_GROUP_ADDUSER = 0xF11; // GROUP
	public static final int ASK_GROUP_DELETEUSER = 0xF13; // GROUP
	public static final int ASK_GROUP_EDITUSER = 0xF12; // GROUP
	public static final int ASK_GROUP_MOVETYPE = 0xF17; // GROUP
	public static final int ASK_GROUP_APPOINT = 0xF18; // GROUP

	/**
	 * Each info ask is answered five higher: friend 0x671 to 0x676, depart 0x672 to 0x677, class
	 * 0x673 to 0x678, crowd 0x674 to 0x679, chat 0x675 to 0x67A. The REPLY_INFO codes are declared
	 * further down.
	 */
	public static final int ASK_INFO_FRIEND = 0x671; // 需求用户列表里的一人
	public static final int ASK_INFO_DEPART = 0x672;
	public static final int ASK_INFO_CROWD = 0x674;
	public static final int ASK_INFO_CLASS = 0x673;
	public static final int ASK_INFO_CHAT = 0x675;
	/**
	 * The list asks 0x621 to 0x629 are numbered friend, depart, myclass, school, crowd, chat,
	 * link, destfriend, party. Their replies use another order (friend 0x621 to 0x632 is +0x11,
	 * myclass 0x623 to 0x635 is +0x12), so no single offset links an ask to its reply.
	 */
	public static final int ASK_LIST_DESTFRIEND = 0x628;
	public static final int ASK_LIST_LINK = 0x627;
	public static final int ASK_LIST_PARTY = 0x629;

	public static final int ASK_LIST_FRIEND = 0x621; // 读取列表
	public static final int ASK_LIST_DEPART = 0x622;
	public static final int ASK_LIST_CHAT = 0x626;
	public static final int ASK_LIST_CROWD = 0x625;
	public static final int ASK_LIST_MYCLASS = 0x623; // 我的班级
	public static final int ASK_LIST_SCHOOL = 0x624; // 我的SHCOOL

	public static final int ASK_LIST_CITY = 0x630;
	public static final int ASK_LIST_GROUP = 0x650;
	/**
	 * The keyword, online and caption lists are answered 0x10 higher (0x651 to 0x661, 0x652 to
	 * 0x662, 0x653 to 0x663). SEARCH_ONLINE 0x656 and SEARCH_ALLUSER 0x657 are answered by
	 * REPLY_ONLINE 0x666 and REPLY_ALLUSER 0x667 in the same way.
	 */
	public static final int ASK_LIST_KEYWORD = 0x651;
	public static final int ASK_LIST_ONLINE = 0x652;
	public static final int ASK_LIST_CAPTION = 0x653;
	public static final int SEARCH_ONLINE = 0x656; // 查找在线的人
	public static final int SEARCH_ALLUSER = 0x657; // 查找所有的人
	/**
	 * The search codes follow two schemes. User, group, party and city asks are odd and answered
	 * one higher (0x771 to 0x772 up to 0x777 to 0x778). Online through chat use 0x781 to 0x788 and
	 * are answered 0x10 higher (0x781 to 0x791).
	 */
	public static final int ASK_SEARCH_USER = 0x771;
	public static final int ASK_SEARCH_GROUP = 0x773;
	public static final int ASK_SEARCH_PARTY = 0x775;
	public static final int ASK_SEARCH_CITY = 0x777;
	public static final int ASK_SEARCH_ONLINE = 0x781;
	public static final int ASK_SEARCH_ALLUSER = 0x782;
	public static final int ASK_SEARCH_USERID = 0x783;
	public static final int ASK_SEARCH_USERNAME = 0x784;
	public static final int ASK_SEARCH_DEPART = 0x785;
	public static final int ASK_SEARCH_CLASS = 0x786;
	public static final int ASK_SEARCH_CROWD = 0x787;
	public static final int ASK_SEARCH_CHAT = 0x788;

	public static final int REPLY_ONLINE = 0x666; // 回应是否在线
	public static final int REPLY_ALLUSER = 0x667;
	public static final int REPLY_SEARCH_ONLINE = 0x791;
	public static final int REPLY_SEARCH_ALLUSER = 0x792;
	public static final int REPLY_SEARCH_USERID = 0x793;
	public static final int REPLY_SEARCH_USERNAME = 0x794;
	public static final int REPLY_SEARCH_DEPART = 0x795;
	public static final int REPLY_SEARCH_CLASS = 0x796;
	/**
	 * CHAT is declared before CROWD but is higher: 0x798 and 0x797, matching ASK_SEARCH_CHAT 0x788
	 * and ASK_SEARCH_CROWD 0x787.
	 */
	public static final int REPLY_SEARCH_CHAT = 0x798;
	public static final int REPLY_SEARCH_CROWD = 0x797;
	public static final int REPLY_SEARCH_GROUP = 0x774;
	public static final int REPLY_SEARCH_CITY = 0x778;
	public static final int REPLY_SEARCH_PARTY = 0x776;
	public static final int REPLY_SEARCH_USER = 0x772;

	/**
	 * The list replies span 0x631 to 0x649 and are declared out of numeric order. 0x63A to 0x63F
	 * are unused, and REPLY_LIST_MYCROWD (0x639) is declared with the crowd codes further down.
	 */
	public static final int REPLY_LIST_FRIENDTYPE = 0x631;
	public static final int REPLY_LIST_FRIEND = 0x632; // 列表
	public static final int REPLY_LIST_DEPART = 0x633;
	public static final int REPLY_LIST_DEPARTMENT = 0x634;
	public static final int REPLY_LIST_MYPARTY = 0x644;
	public static final int REPLY_LIST_MYCLASS = 0x635;
	public static final int REPLY_LIST_SCHOOL = 0x638;
	public static final int REPLY_LIST_CROWDMEMBER = 0x640; // 排列组员
	public static final int REPLY_LIST_CHAT = 0x641;
	public static final int REPLY_LIST_LINK = 0x642;
	public static final int REPLY_LIST_COLLEGE = 0x637;
	public static final int REPLY_LIST_CLASSMATE = 0x636;
	public static final int REPLY_LIST_PARTYACTOR = 0x645;
	public static final int REPLY_LIST_CITY = 0x646;
	public static final int REPLY_LIST_CITYSHOP = 0x647;
	public static final int REPLY_LIST_MYGROUP = 0x648;
	public static final int REPLY_LIST_GROUPCLIENT = 0x649;
	public static final int REPLY_LIST_DESTFRIEND = 0x643;
	public static final int REPLY_LIST_KEYWORD = 0x661;
	public static final int REPLY_LIST_ONLINE = 0x662;
	public static final int REPLY_LIST_CAPTION = 0x663;

	/**
	 * The school kind uses high digit 0xB. CREATE_SCHOOL_REQUEST takes 0xB08, between JOIN 0xB07
	 * and APPLY 0xB09, but is declared with the other create requests.
	 */
	public static final int ASK_SCHOOL_CREATE = 0xB05; // SCHOOL
	public static final int ASK_SCHOOL_USERJOIN = 0xB04;
	public static final int ASK_SCHOOL_APPLY = 0xB06;

	public static final int JOIN_SCHOOL_REQUEST = 0xB07;
	public static final int APPLY_SCHOOL_REQUEST = 0xB09;

	/**
	 * The class and type asks take 0xB11 to 0xB18, and the school asks take 0xB31 to 0xB34, in the
	 * order add, edit, delete, move. The buy asks are answered one higher: BUYSCHOOL 0xB1A to
	 * 0xB1B and BUYCLASS 0xB1C to 0xB1D.
	 */
	public static final int ASK_SCHOOL_ADDCLASS = 0xB11;
	public static final int ASK_SCHOOL_EDITCLASS = 0xB12;
	public static final int ASK_SCHOOL_DELETECLASS = 0xB13;
	public static final int ASK_SCHOOL_MOVECLASS = 0xB14;
	public static final int ASK_SCHOOL_ADDTYPE = 0xB15;
	public static final int ASK_SCHOOL_EDITTYPE = 0xB16;
	public static final int ASK_SCHOOL_DELETETYPE = 0xB17;
	public static final int ASK_SCHOOL_MOVETYPE = 0xB18;
	public static final int ASK_SCHOOL_BUYSCHOOL = 0xB1A;
	public static final int ASK_SCHOOL_BUYCLASS = 0xB1C;
	public static final int ASK_SCHOOL_ADDSCHOOL = 0xB31;
	public static final int ASK_SCHOOL_EDITSCHOOL = 0xB32;
	public static final int ASK_SCHOOL_DELETESCHOOL = 0xB33;
	public static final int ASK_SCHOOL_MOVESCHOOL = 0xB34;

	/**
	 * Within each kind's high digit, the edit codes are user ask 0x_0A, type ask 0x_0B, user reply
	 * 0x_0C and type reply 0x_0D; city, for example, is 0xE0A to 0xE0D. Friend has only the user
	 * pair (0x80A, 0x80C), and the admin pair is 0x807/0x808.
	 */
	public static final int ASK_EDIT_ADMINUSER = 0x807;
	public static final int REPLY_EDIT_ADMINUSER = 0x808;
	public static final int ASK_EDIT_FRIENDUSER = 0x80A;
	public static final int REPLY_EDIT_FRIENDUSER = 0x80C;
	public static final int ASK_EDIT_CITYUSER = 0xE0A;
	public static final int REPLY_EDIT_CITYUSER = 0xE0C;
	public static final int ASK_EDIT_CITYTYPE = 0xE0B;
	public static final int REPLY_EDIT_CITYTYPE = 0xE0D;
	public static final int ASK_EDIT_CLASSUSER = 0xC0A;
	public static final int REPLY_EDIT_CLASSUSER = 0xC0C;
	public static final int ASK_EDIT_CLASSTYPE = 0xC0B;
	public static final int REPLY_EDIT_CLASSTYPE = 0xC0D;
	public static final int ASK_EDIT_CROWDUSER = 0x50A;
	public static final int REPLY_EDIT_CROWDUSER = 0x50C;
	public static final int ASK_EDIT_CROWDTYPE = 0x50B;
	public static final int REPLY_EDIT_CROWDTYPE = 0x50D;
	public static final int ASK_EDIT_DEPARTUSER = 0x90A;
	public static final int REPLY_EDIT_DEPARTUSER = 0x90C;
	public static final int ASK_EDIT_DEPARTTYPE = 0x90B;
	public static final int REPLY_EDIT_DEPARTTYPE = 0x90D;
	public static final int ASK_EDIT_PARTYUSER = 0xA0A;
	public static final int REPLY_EDIT_PARTYUSER = 0xA0C;
	public static final int ASK_EDIT_PARTYTYPE = 0xA0B;
	public static final int REPLY_EDIT_PARTYTYPE = 0xA0D;
	public static final int ASK_EDIT_GROUPUSER = 0xF0A;
	public static final int REPLY_EDIT_GROUPUSER = 0xF0C;
	public static final int ASK_EDIT_GROUPTYPE = 0xF0B;
	public static final int REPLY_EDIT_GROUPTYPE = 0xF0D;
	public static final int ASK_EDIT_SCHOOLUSER = 0xB0A;
	public static final int REPLY_EDIT_SCHOOLUSER = 0xB0C;
	public static final int ASK_EDIT_SCHOOLTYPE = 0xB0B;
	public static final int REPLY_EDIT_SCHOOLTYPE = 0xB0D;

	/**
	 * The city kind uses high digit 0xE with the same 0xE04 to 0xE09 request layout.
	 */
	public static final int ASK_CITY_USERJOIN = 0xE04;
	public static final int ASK_CITY_CREATE = 0xE05;
	public static final int ASK_CITY_APPLY = 0xE06;

	/**
	 * The city asks are users at 0xE11 to 0xE13, then types, appoint and move-super at 0xE14 to
	 * 0xE19, then groups (add, edit, delete, move) at 0xE21 to 0xE24. The buy asks are odd and
	 * answered one higher (0xE27 to 0xE28, 0xE29 to 0xE2A).
	 */
	public static final int ASK_CITY_ADDUSER = 0xE11;
	public static final int ASK_CITY_EDITUSER = 0xE12;
	public static final int ASK_CITY_DELETEUSER = 0xE13;
	public static final int ASK_CITY_ADDTYPE = 0xE14;
	public static final int ASK_CITY_EDITTYPE = 0xE15;
	public static final int ASK_CITY_DELETETYPE = 0xE16;
	public static final int ASK_CITY_MOVETYPE = 0xE17;
	public static final int ASK_CITY_APPOINT = 0xE18;
	public static final int ASK_CITY_MOVESUPER = 0xE19;
	public static final int ASK_CITY_ADDGROUP = 0xE21;
	public static final int ASK_CITY_EDITGROUP = 0xE22;
	public static final int ASK_CITY_DELETEGROUP = 0xE23;
	public static final int ASK_CITY_MOVEGROUP = 0xE24;
	public static final int ASK_CITY_BUYCITY = 0xE27;
	public static final int ASK_CITY_BUYGROUP = 0xE29;

	/**
	 * The crowd (0x5) and depart (0x9) codes are spread over several blocks from here on, so
	 * collect a kind's values by searching its high digit rather than reading one block.
	 */
	public static final int JOIN_CROWD_REQUEST = 0x507;
	public static final int JOIN_DEPART_REQUEST = 0x907;
	public static final int ASK_CROWD_USERJOIN = 0x504;
	public static final int ASK_CROWD_CREATE = 0x505;
	public static final int ASK_DEPART_USERJOIN = 0x904;
	public static final int ASK_DEPART_CREATE = 0x905;
	public static final int REPLY_INFO_FRIEND = 0x676;
	public static final int REPLY_INFO_CROWD = 0x679;
	public static final int REPLY_INFO_DEPART = 0x677;
	public static final int REPLY_INFO_CHAT = 0x67A;
	public static final int ASK_DEPART_APPLY = 0x906;
	public static final int ASK_CROWD_APPLY = 0x506;
	public static final int REPLY_LIST_MYCROWD = 0x639;

	/**
	 * The crowd and depart join outcomes share low digits from PERMIT (0x552/0x952) to
	 * SOMEONETOYOU (0x560/0x960). Depart puts NOFIND at 0x955 and HACKER at 0x965, whereas crowd
	 * has HACKER at 0x555 and NOFIND at 0x565.
	 */
	public static final int JOIN_CROWD_PERMIT = 0x552;
	public static final int JOIN_CROWD_FORBID = 0x553;
	public static final int JOIN_CROWD_REPEAT = 0x554;
	public static final int JOIN_CROWD_HACKER = 0x555;
	public static final int JOIN_CROWD_NEEDCHECK = 0x556;
	public static final int JOIN_CROWD_WAIT = 0x557;
	public static final int JOIN_CROWD_ISONLINE = 0x558;
	public static final int JOIN_CROWD_ISOFFLINE = 0x559;
	public static final int JOIN_CROWD_SOMEONETOYOU = 0x560;

	public static final int JOIN_DEPART_PERMIT = 0x952;
	public static final int JOIN_DEPART_FORBID = 0x953;
	public static final int JOIN_DEPART_REPEAT = 0x954;
	public static final int JOIN_DEPART_NOFIND = 0x955;
	public static final int JOIN_DEPART_NEEDCHECK = 0x956;
	public static final int JOIN_DEPART_WAIT = 0x957;
	public static final int JOIN_DEPART_ISONLINE = 0x958;
	public static final int JOIN_DEPART_ISOFFLINE = 0x959;
	public static final int JOIN_DEPART_SOMEONETOYOU = 0x960;
	public static final int JOIN_DEPART_HACKER = 0x965;
	/**
	 * MOVE follows HACKER at 0x966. City has its own join MOVE code at 0xE5B.
	 */
	public static final int JOIN_DEPART_MOVE = 0x966;

	public static final int JOIN_CROWD_REFUSE = 0x563;
	public static final int JOIN_DEPART_REFUSE = 0x963;

	public static final int JOIN_CROWD_REFUSEACK = 0x564;
	public static final int JOIN_DEPART_REFUSEACK = 0x964;

	public static final int JOIN_CROWD_CONFINE = 0x561;
	public static final int JOIN_DEPART_CONFINE = 0x961;

	public static final int JOIN_CROWD_CONFINEACK = 0x562;
	public static final int JOIN_DEPART_CONFINEACK = 0x962;

	/**
	 * 0x565 is also the value of CREATE_CROWD_CONFINE. A received 0x565 is one or the other only
	 * by context, and a switch cannot list both.
	 */
	public static final int JOIN_CROWD_NOFIND = 0x565;

	/**
	 * The crowd asks 0x511 to 0x518 use the class order. More crowd asks continue from 0x519 to
	 * 0x528, skipping 0x51A to 0x51F and leaving 0x523 unused.
	 */
	public static final int ASK_CROWD_ADDTYPE = 0x514;
	public static final int ASK_CROWD_DELETETYPE = 0x516;
	public static final int ASK_CROWD_EDITTYPE = 0x515;
	public static final int ASK_CROWD_ADDUSER = 0x511;
	public static final int ASK_CROWD_DELETEUSER = 0x513;
	public static final int ASK_CROWD_EDITUSER = 0x512;
	public static final int ASK_CROWD_MOVETYPE = 0x517;
	public static final int ASK_CROWD_APPOINT = 0x518;
	public static final int ASK_CROWD_JOINTYPE = 0x519;
	public static final int ASK_CROWD_EXITTYPE = 0x522;
	public static final int ASK_CROWD_SEETYPE = 0x521;
	public static final int ASK_CROWD_EDITTEXT = 0x520;
	public static final int ASK_CROWD_ADDCROWD = 0x524;
	public static final int ASK_CROWD_EDITCROWD = 0x525;
	public static final int ASK_CROWD_DELETECROWD = 0x526;
	public static final int ASK_CROWD_BUYCROWD = 0x528;
	public static final int ASK_CROWD_MOVECROWD = 0x527;

	/**
	 * The depart asks follow the class order at 0x911 to 0x918, then MOVESUPER 0x919 and EXITTYPE
	 * 0x91A. The party asks within a depart (add, edit, delete, move) take 0x942 to 0x945 and are
	 * answered four higher at 0x946 to 0x949.
	 */
	public static final int ASK_DEPART_ADDTYPE = 0x914;
	public static final int ASK_DEPART_DELETETYPE = 0x916;
	public static final int ASK_DEPART_EDITTYPE = 0x915;
	public static final int ASK_DEPART_ADDUSER = 0x911;
	public static final int ASK_DEPART_DELETEUSER = 0x913;
	public static final int ASK_DEPART_EDITUSER = 0x912;
	public static final int ASK_DEPART_EXITTYPE = 0x91A;
	public static final int ASK_DEPART_MOVETYPE = 0x917;
	public static final int ASK_DEPART_APPOINT = 0x918;
	public static final int ASK_DEPART_MOVESUPER = 0x919;

	public static final int ASK_DEPART_ADDPARTY = 0x942;
	public static final int ASK_DEPART_DELETEPARTY = 0x944;
	public static final int ASK_DEPART_EDITPARTY = 0x943;
	public static final int ASK_DEPART_MOVEPARTY = 0x945;
	public static final int ASK_DEPART_BUYDEPART = 0x94A;
	public static final int ASK_DEPART_BUYPARTY = 0x94C;

	/**
	 * The crowd agree codes are not a fixed offset from their asks: ADDUSER 0x511 to 0x531, but
	 * EDITUSER 0x512 to 0x534 and BUYCROWD 0x528 to 0x545. Pick each one by name.
	 */
	public static final int AGREE_CROWD_ADDUSER = 0x531;
	public static final int AGREE_CROWD_DELETEUSER = 0x535;
	public static final int AGREE_CROWD_EDITUSER = 0x534;
	public static final int AGREE_CROWD_ADDTYPE = 0x536;
	public static final int AGREE_CROWD_DELETETYPE = 0x538;
	public static final int AGREE_CROWD_EDITTYPE = 0x537;
	public static final int AGREE_CROWD_MOVETYPE = 0x539;
	public static final int AGREE_CROWD_APPOINT = 0x540;
	public static final int AGREE_CROWD_JOINTYPE = 0x53B;
	public static final int AGREE_CROWD_EXITTYPE = 0x53E;
	public static final int AGREE_CROWD_SEETYPE = 0x53D;
	public static final int AGREE_CROWD_EDITTEXT = 0x53C;
	public static final int AGREE_CROWD_ADDCROWD = 0x546;
	public static final int AGREE_CROWD_EDITCROWD = 0x547;
	public static final int AGREE_CROWD_DELETECROWD = 0x548;
	public static final int AGREE_CROWD_BUYCROWD = 0x545;
	public static final int AGREE_CROWD_MOVECROWD = 0x549;

	/**
	 * The depart agree codes match crowd digit for digit from 0x931 to 0x940 (crowd 0x531 to
	 * 0x540), and add MOVESUPER at 0x941. The depart buy pairs are one apart (0x94A to 0x94B,
	 * 0x94C to 0x94D).
	 */
	public static final int AGREE_DEPART_ADDUSER = 0x931;
	public static final int AGREE_DEPART_DELETEUSER = 0x935;
	public static final int AGREE_DEPART_EDITUSER = 0x934;
	public static final int AGREE_DEPART_ADDTYPE = 0x936;
	public static final int AGREE_DEPART_DELETETYPE = 0x938;
	public static final int AGREE_DEPART_EDITTYPE = 0x937;
	public static final int AGREE_DEPART_MOVETYPE = 0x939;
	public static final int AGREE_DEPART_APPOINT = 0x940;
	public static final int AGREE_DEPART_MOVESUPER = 0x941;

	public static final int AGREE_DEPART_ADDPARTY = 0x946;
	public static final int AGREE_DEPART_DELETEPARTY = 0x948;
	public static final int AGREE_DEPART_EDITPARTY = 0x947;
	public static final int AGREE_DEPART_MOVEPARTY = 0x949;
	public static final int AGREE_DEPART_BUYDEPART = 0x94B;
	public static final int AGREE_DEPART_BUYPARTY = 0x94D;

	/**
	 * The group agree codes place APPOINT at 0xF76, before the type agree codes at 0xF77, 0xF7A,
	 * 0xF7B and 0xF7C.
	 */
	public static final int AGREE_GROUP_ADDUSER = 0xF71;
	public static final int AGREE_GROUP_DELETEUSER = 0xF75;
	public static final int AGREE_GROUP_EDITUSER = 0xF74;
	public static final int AGREE_GROUP_ADDTYPE = 0xF77;
	public static final int AGREE_GROUP_DELETETYPE = 0xF7B;
	public static final int AGREE_GROUP_EDITTYPE = 0xF7A;
	public static final int AGREE_GROUP_MOVETYPE = 0xF7C;
	public static final int AGREE_GROUP_APPOINT = 0xF76;

	/**
	 * The city agree codes match depart's low digits for users and types (0xE81 to 0xE89 against
	 * 0x931 to 0x939), then APPOINT 0xE8A and MOVESUPER 0xE8B. The group agree codes 0xE8C to
	 * 0xE8E are declared in reverse numeric order.
	 */
	public static final int AGREE_CITY_ADDUSER = 0xE81;
	public static final int AGREE_CITY_DELETEUSER = 0xE85;
	public static final int AGREE_CITY_EDITUSER = 0xE84;
	public static final int AGREE_CITY_ADDTYPE = 0xE86;
	public static final int AGREE_CITY_DELETETYPE = 0xE88;
	public static final int AGREE_CITY_EDITTYPE = 0xE87;
	public static final int AGREE_CITY_MOVETYPE = 0xE89;
	public static final int AGREE_CITY_APPOINT = 0xE8A;
	public static final int AGREE_CITY_MOVESUPER = 0xE8B;

	public static final int AGREE_CITY_ADDGROUP = 0xE8E;
	public static final int AGREE_CITY_DELETEGROUP = 0xE8D;
	public static final int AGREE_CITY_EDITGROUP = 0xE8C;
	/**
	 * This value sits apart from the other city agree codes, at 0xE26 just above
	 * ASK_CITY_MOVEGROUP 0xE24.
	 */
	public static final int AGREE_CITY_MOVEGROUP = 0xE26;

	public static final int AGREE_CITY_BUYCITY = 0xE28;
	public static final int AGREE_CITY_BUYGROUP = 0xE2A;

	/**
	 * The school agree codes put types at 0xB27 to 0xB2A and schools at 0xB2B to 0xB2E. Classes
	 * use the add-user layout at 0xB21 to 0xB26: agree, forbid 0xB22, repeat 0xB23, edit 0xB24,
	 * delete 0xB25, move 0xB26.
	 */
	public static final int AGREE_SCHOOL_ADDTYPE = 0xB27;
	public static final int AGREE_SCHOOL_DELETETYPE = 0xB29;
	public static final int AGREE_SCHOOL_EDITTYPE = 0xB28;
	public static final int AGREE_SCHOOL_MOVETYPE = 0xB2A;
	public static final int AGREE_SCHOOL_ADDCLASS = 0xB21;
	public static final int AGREE_SCHOOL_DELETECLASS = 0xB25;
	public static final int AGREE_SCHOOL_EDITCLASS = 0xB24;
	public static final int AGREE_SCHOOL_MOVECLASS = 0xB26;
	public static final int AGREE_SCHOOL_ADDSCHOOL = 0xB2B;
	public static final int AGREE_SCHOOL_DELETESCHOOL = 0xB2D;
	public static final int AGREE_SCHOOL_EDITSCHOOL = 0xB2C;
	public static final int AGREE_SCHOOL_MOVESCHOOL = 0xB2E;
	public static final int AGREE_SCHOOL_BUYCLASS = 0xB1D;
	public static final int AGREE_SCHOOL_BUYSCHOOL = 0xB1B;

	/**
	 * The FORBID, REPEAT and NOFIND codes are grouped here by outcome, not by kind. Each value
	 * still lies under its kind's high digit; for example, FORBID_GROUP_ADDTYPE 0xF78 sits between
	 * AGREE_GROUP_ADDTYPE 0xF77 and REPEAT_GROUP_ADDTYPE 0xF79.
	 */
	public static final int FORBID_CROWD_ADDUSER = 0x532;
	public static final int FORBID_DEPART_ADDUSER = 0x932;
	public static final int FORBID_GROUP_ADDTYPE = 0xF78;
	public static final int FORBID_GROUP_ADDUSER = 0xF72;
	public static final int FORBID_CITY_ADDUSER = 0xE82;
	public static final int FORBID_SCHOOL_ADDCLASS = 0xB22;

	public static final int REPEAT_CROWD_ADDUSER = 0x533;
	public static final int REPEAT_DEPART_ADDUSER = 0x933;
	public static final int REPEAT_PARTY_ADDTYPE = 0xA26;
	public static final int REPEAT_GROUP_ADDTYPE = 0xF79;
	public static final int REPEAT_GROUP_ADDUSER = 0xF73;
	public static final int REPEAT_CITY_ADDUSER = 0xE83;
	public static final int REPEAT_SCHOOL_ADDCLASS = 0xB23;

	/**
	 * The NOFIND slot differs by kind. Crowd 0x53A and depart 0x93A come right after their
	 * MOVETYPE agree codes, group 0xF7D after 0xF7C, and city 0xE8F after ADDGROUP 0xE8E.
	 */
	public static final int NOFIND_CROWD_ADDUSER = 0x53A;
	public static final int NOFIND_DEPART_ADDUSER = 0x93A;
	public static final int NOFIND_GROUP_ADDUSER = 0xF7D;
	public static final int NOFIND_CITY_ADDUSER = 0xE8F;

	/**
	 * Friend requests use high digit 0x8 and the same outcome digits as crowd joins: PERMIT 0x852
	 * to ISOFFLINE 0x859, SOMEONETOYOU 0x860, and CONFINE 0x861 to REFUSEACK 0x864, matching 0x552
	 * to 0x564.
	 */
	public static final int ADD_FRIEND_REQUEST = 0x851; // 加好友申请的二人
	public static final int ADD_FRIEND_PERMIT = 0x852; // 同意请求
	public static final int ADD_FRIEND_FORBID = 0x853; // 拒绝请求
	public static final int ADD_FRIEND_REPEAT = 0x854; // 重复请求
	public static final int ADD_FRIEND_HACKER = 0x855; // 不认识的人
	public static final int ADD_FRIEND_NEEDCHECK = 0x856;
	public static final int ADD_FRIEND_WAIT = 0x857; // 等待验证
	public static final int ADD_FRIEND_ISONLINE = 0x858; // 在线传送
	public static final int ADD_FRIEND_ISOFFLINE = 0x859; // 离线传送
	public static final int ADD_FRIEND_CONFINE = 0x861; // 限制到期
	public static final int ADD_FRIEND_CONFINEACK = 0x862; // 限制确认
	public static final int ADD_FRIEND_REFUSE = 0x863; // 拒绝决定
	public static final int ADD_FRIEND_REFUSEACK = 0x864; // 拒绝确定
	public static final int ADD_FRIEND_SOMEONETOYOU = 0x860; // 加好友

	/**
	 * For the five user operations, each friend agree code is the ask plus 0x20 (0x811 to 0x831,
	 * up to SORTUSER 0x815 to 0x835). CHANGETYPE 0x816 has no agree code, so from ADDTYPE on the
	 * offset is 0x1F (0x817 to 0x836, SORTTYPE 0x822 to 0x841).
	 */
	public static final int ASK_FRIEND_ADDUSER = 0x811;
	public static final int ASK_FRIEND_EDITUSER = 0x812;
	public static final int ASK_FRIEND_RENAMEUSER = 0x813;
	public static final int ASK_FRIEND_DELETEUSER = 0x814;
	public static final int ASK_FRIEND_SORTUSER = 0x815;
	public static final int ASK_FRIEND_CHANGETYPE = 0x816;
	public static final int ASK_FRIEND_ADDTYPE = 0x817;
	public static final int ASK_FRIEND_RENAMETYPE = 0x818;
	public static final int ASK_FRIEND_EDITTYPE = 0x819;
	public static final int ASK_FRIEND_MOVETYPE = 0x820;
	public static final int ASK_FRIEND_DELETETYPE = 0x821;
	public static final int ASK_FRIEND_SORTTYPE = 0x822;

	public static final int AGREE_FRIEND_ADDUSER = 0x831;
	public static final int AGREE_FRIEND_EDITUSER = 0x832;
	public static final int AGREE_FRIEND_RENAMEUSER = 0x833;
	public static final int AGREE_FRIEND_DELETEUSER = 0x834;
	public static final int AGREE_FRIEND_SORTUSER = 0x835;
	public static final int AGREE_FRIEND_ADDTYPE = 0x836;
	public static final int AGREE_FRIEND_RENAMETYPE = 0x837;
	public static final int AGREE_FRIEND_EDITTYPE = 0x838;
	public static final int AGREE_FRIEND_MOVETYPE = 0x839;
	public static final int AGREE_FRIEND_DELETETYPE = 0x840;
	public static final int AGREE_FRIEND_SORTTYPE = 0x841;

	/**
	 * Every kind except friend has the triple SOMEONETOYOU, CONFINE, REFUSE at low values 01 to 03
	 * under its high digit, for example city 0xE01 to 0xE03. Together with the asks at 04 to 09,
	 * values 01 to 09 are taken in each of those seven kinds.
	 */
	public static final int ADD_CROWD_SOMEONETOYOU = 0x501;
	public static final int ADD_CROWD_CONFINE = 0x502;
	public static final int ADD_CROWD_REFUSE = 0x503;
	public static final int ADD_DEPART_SOMEONETOYOU = 0x901;
	public static final int ADD_DEPART_CONFINE = 0x902;
	public static final int ADD_DEPART_REFUSE = 0x903;
	public static final int ADD_PARTY_SOMEONETOYOU = 0xA01;
	public static final int ADD_PARTY_CONFINE = 0xA02;
	public static final int ADD_PARTY_REFUSE = 0xA03;
	public static final int ADD_SCHOOL_SOMEONETOYOU = 0xB01;
	public static final int ADD_SCHOOL_CONFINE = 0xB02;
	public static final int ADD_SCHOOL_REFUSE = 0xB03;
	public static final int ADD_CLASS_SOMEONETOYOU = 0xC01;
	public static final int ADD_CLASS_CONFINE = 0xC02;
	public static final int ADD_CLASS_REFUSE = 0xC03;
	public static final int ADD_CITY_SOMEONETOYOU = 0xE01;
	public static final int ADD_CITY_CONFINE = 0xE02;
	public static final int ADD_CITY_REFUSE = 0xE03;
	public static final int ADD_GROUP_SOMEONETOYOU = 0xF01;
	public static final int ADD_GROUP_CONFINE = 0xF02;
	public static final int ADD_GROUP_REFUSE = 0xF03;

	/**
	 * The depart apply outcomes keep PERMIT through ISOFFLINE at 0x992 to 0x999, then notify at
	 * 0x9A0 and CONFINE through NOPOWER at 0x9A1 to 0x9A6. Crowd (0x572 to 0x586) and class (0xC72
	 * to 0xC86) use the same shape; party, group and city differ.
	 */
	public static final int APPLY_DEPART_REQUEST = 0x909; // 申请加入部门
	public static final int APPLY_DEPART_PERMIT = 0x992;
	public static final int APPLY_DEPART_FORBID = 0x993;
	public static final int APPLY_DEPART_REPEAT = 0x994; // 重复请求
	public static final int APPLY_DEPART_HACKER = 0x995;
	public static final int APPLY_DEPART_NEEDCHECK = 0x996;
	public static final int APPLY_DEPART_WAIT = 0x997;
	public static final int APPLY_DEPART_ISONLINE = 0x998;
	public static final int APPLY_DEPART_ISOFFLINE = 0x999;
	public static final int APPLY_DEPART_CONFINE = 0x9A1;
	public static final int APPLY_DEPART_CONFINEACK = 0x9A2;
	public static final int APPLY_DEPART_REFUSE = 0x9A3;
	public static final int APPLY_DEPART_REFUSEACK = 0x9A4;
	public static final int APPLY_DEPART_NOFIND = 0x9A5;
	public static final int APPLY_DEPART_NOPOWER = 0x9A6;
	public static final int APPLY_DEPART_SOMEONETOYOU = 0x9A0; // 加入请求

	public static final int APPLY_CROWD_REQUEST = 0x509; // 申请加入小圈子
	public static final int APPLY_CROWD_PERMIT = 0x572;
	public static final int APPLY_CROWD_FORBID = 0x573;
	public static final int APPLY_CROWD_REPEAT = 0x574; // 重复请求
	public static final int APPLY_CROWD_HACKER = 0x575;
	public static final int APPLY_CROWD_NEEDCHECK = 0x576;
	public static final int APPLY_CROWD_WAIT = 0x577;
	public static final int APPLY_CROWD_ISONLINE = 0x578;
	public static final int APPLY_CROWD_ISOFFLINE = 0x579;
	public static final int APPLY_CROWD_CONFINE = 0x581;
	public static final int APPLY_CROWD_CONFINEACK = 0x582;
	public static final int APPLY_CROWD_REFUSE = 0x583;
	public static final int APPLY_CROWD_REFUSEACK = 0x584;
	/**
	 * 0x585 and 0x586 are also CREATE_CROWD_NOFIND and CREATE_CROWD_NOPOWER. A crowd apply result
	 * with either value can be told apart from a create result only by the request it answers.
	 */
	public static final int APPLY_CROWD_NOFIND = 0x585;
	public static final int APPLY_CROWD_NOPOWER = 0x586;
	public static final int APPLY_CROWD_SOMEONETOYOU = 0x580; // 加入请求

	/**
	 * The party apply results put NOFIND and NOPOWER at 0xA81 and 0xA82, right after notify at
	 * 0xA80, and CONFINE through REFUSEACK at 0xA85 to 0xA88. This leaves 0xA83 and 0xA84 unused.
	 */
	public static final int // 加群申请的二人
	APPLY_PARTY_REQUEST = 0xA09; // 申请加入社团
	public static final int APPLY_PARTY_PERMIT = 0xA72;
	public static final int APPLY_PARTY_FORBID = 0xA73;
	public static final int APPLY_PARTY_REPEAT = 0xA74; // 重复请求
	public static final int APPLY_PARTY_HACKER = 0xA75;
	public static final int APPLY_PARTY_NEEDCHECK = 0xA76;
	public static final int APPLY_PARTY_WAIT = 0xA77;
	public static final int APPLY_PARTY_ISONLINE = 0xA78;
	public static final int APPLY_PARTY_ISOFFLINE = 0xA79;
	public static final int APPLY_PARTY_CONFINE = 0xA85;
	public static final int APPLY_PARTY_CONFINEACK = 0xA86;
	public static final int APPLY_PARTY_REFUSE = 0xA87;
	public static final int APPLY_PARTY_REFUSEACK = 0xA88;
	public static final int APPLY_PARTY_NOFIND = 0xA81;
	public static final int APPLY_PARTY_NOPOWER = 0xA82;
	public static final int APPLY_PARTY_SOMEONETOYOU = 0xA80; // 加入请求

	/**
	 * The group apply results keep PERMIT through ISOFFLINE at 0xF62 to 0xF69, with NOFIND and
	 * NOPOWER at 0xF6A and 0xF6B. Notify and CONFINE through REFUSEACK sit back at 0xF30 to 0xF34,
	 * next to the join and create runs.
	 */
	public static final int APPLY_GROUP_REQUEST = 0xF09; // 申请加入兴趣群
	public static final int APPLY_GROUP_PERMIT = 0xF62;
	public static final int APPLY_GROUP_FORBID = 0xF63;
	public static final int APPLY_GROUP_REPEAT = 0xF64; // 重复请求
	public static final int APPLY_GROUP_HACKER = 0xF65;
	public static final int APPLY_GROUP_NEEDCHECK = 0xF66;
	public static final int APPLY_GROUP_WAIT = 0xF67;
	public static final int APPLY_GROUP_ISONLINE = 0xF68;
	public static final int APPLY_GROUP_ISOFFLINE = 0xF69;
	public static final int APPLY_GROUP_CONFINE = 0xF31;
	public static final int APPLY_GROUP_CONFINEACK = 0xF32;
	public static final int APPLY_GROUP_REFUSE = 0xF33;
	public static final int APPLY_GROUP_REFUSEACK = 0xF34;
	public static final int APPLY_GROUP_NOFIND = 0xF6A;
	public static final int APPLY_GROUP_NOPOWER = 0xF6B;
	public static final int APPLY_GROUP_SOMEONETOYOU = 0xF30; // 加入请求

	/**
	 * City apply uses the same split as group: outcomes at 0xE72 to 0xE7B, and notify with CONFINE
	 * through REFUSEACK at 0xE40 to 0xE44.
	 */
	public static final int APPLY_CITY_REQUEST = 0xE09; // 申请加入城市
	public static final int APPLY_CITY_PERMIT = 0xE72;
	public static final int APPLY_CITY_FORBID = 0xE73;
	public static final int APPLY_CITY_REPEAT = 0xE74; // 重复请求
	public static final int APPLY_CITY_HACKER = 0xE75;
	public static final int APPLY_CITY_NEEDCHECK = 0xE76;
	public static final int APPLY_CITY_WAIT = 0xE77;
	public static final int APPLY_CITY_ISONLINE = 0xE78;
	public static final int APPLY_CITY_ISOFFLINE = 0xE79;
	public static final int APPLY_CITY_CONFINE = 0xE41;
	public static final int APPLY_CITY_CONFINEACK = 0xE42;
	public static final int APPLY_CITY_REFUSE = 0xE43;
	public static final int APPLY_CITY_REFUSEACK = 0xE44;
	public static final int APPLY_CITY_NOFIND = 0xE7A;
	public static final int APPLY_CITY_NOPOWER = 0xE7B;
	public static final int APPLY_CITY_SOMEONETOYOU = 0xE40; // 加入请求

	/**
	 * Class apply matches the depart and crowd apply shape: outcomes at 0xC72 to 0xC79, notify at
	 * 0xC80, and CONFINE through NOPOWER at 0xC81 to 0xC86.
	 */
	public static final int APPLY_CLASS_REQUEST = 0xC09; // 申请加入班级
	public static final int APPLY_CLASS_PERMIT = 0xC72;
	public static final int APPLY_CLASS_FORBID = 0xC73;
	public static final int APPLY_CLASS_REPEAT = 0xC74; // 重复请求
	public static final int APPLY_CLASS_HACKER = 0xC75;
	public static final int APPLY_CLASS_NEEDCHECK = 0xC76;
	public static final int APPLY_CLASS_WAIT = 0xC77;
	public static final int APPLY_CLASS_ISONLINE = 0xC78;
	public static final int APPLY_CLASS_ISOFFLINE = 0xC79;
	public static final int APPLY_CLASS_CONFINE = 0xC81;
	public static final int APPLY_CLASS_CONFINEACK = 0xC82;
	public static final int APPLY_CLASS_REFUSE = 0xC83;
	public static final int APPLY_CLASS_REFUSEACK = 0xC84;
	public static final int APPLY_CLASS_NOFIND = 0xC85;
	public static final int APPLY_CLASS_NOPOWER = 0xC86;
	public static final int APPLY_CLASS_SOMEONETOYOU = 0xC80; // 加入请求

	/**
	 * The city join outcomes swap HACKER and NOFIND relative to group (NOFIND 0xE55, HACKER 0xE5A)
	 * and add MOVE at 0xE5B. Notify and the confine and refuse codes run at 0xE30 to 0xE34.
	 */
	public static final int JOIN_CITY_REQUEST = 0xE07; // 加入城市
	public static final int JOIN_CITY_PERMIT = 0xE52;
	public static final int JOIN_CITY_FORBID = 0xE53;
	public static final int JOIN_CITY_REPEAT = 0xE54; // 重复请求
	public static final int JOIN_CITY_HACKER = 0xE5A;
	public static final int JOIN_CITY_NEEDCHECK = 0xE56;
	public static final int JOIN_CITY_WAIT = 0xE57;
	public static final int JOIN_CITY_ISONLINE = 0xE58;
	public static final int JOIN_CITY_ISOFFLINE = 0xE59;
	public static final int JOIN_CITY_MOVE = 0xE5B;
	public static final int JOIN_CITY_NOFIND = 0xE55;
	public static final int JOIN_CITY_CONFINE = 0xE31;
	public static final int JOIN_CITY_CONFINEACK = 0xE32;
	public static final int JOIN_CITY_REFUSE = 0xE33;
	public static final int JOIN_CITY_REFUSEACK = 0xE34;
	public static final int JOIN_CITY_SOMEONETOYOU = 0xE30; // 加入请求

	/**
	 * The create-city outcomes are 0xE62 to 0xE6B. The three city notify runs at 0xE30, 0xE35 and
	 * 0xE40 belong to join, create and apply, five codes each.
	 */
	public static final int CREATE_CITY_REQUEST = 0xE08; // 创建城市
	public static final int CREATE_CITY_PERMIT = 0xE62;
	public static final int CREATE_CITY_FORBID = 0xE63;
	public static final int CREATE_CITY_REPEAT = 0xE64; // 重复请求
	public static final int CREATE_CITY_HACKER = 0xE65;
	public static final int CREATE_CITY_NEEDCHECK = 0xE66;
	public static final int CREATE_CITY_WAIT = 0xE67;
	public static final int CREATE_CITY_ISONLINE = 0xE68;
	public static final int CREATE_CITY_ISOFFLINE = 0xE69;
	public static final int CREATE_CITY_NOFIND = 0xE6A;
	public static final int CREATE_CITY_NOPOWER = 0xE6B;
	public static final int CREATE_CITY_CONFINE = 0xE36;
	public static final int CREATE_CITY_CONFINEACK = 0xE37;
	public static final int CREATE_CITY_REFUSE = 0xE38;
	public static final int CREATE_CITY_REFUSEACK = 0xE39;
	public static final int CREATE_CITY_SOMEONETOYOU = 0xE35; // 加入请求

	/**
	 * School creation defines only the request, notify and confine/refuse codes (0xB35 to 0xB39);
	 * no PERMIT through ISOFFLINE outcome codes exist here for it.
	 */
	public static final int CREATE_SCHOOL_REQUEST = 0xB08; // 创建SCHOOL
	public static final int CREATE_SCHOOL_CONFINE = 0xB36;
	public static final int CREATE_SCHOOL_CONFINEACK = 0xB37;
	public static final int CREATE_SCHOOL_REFUSE = 0xB38;
	public static final int CREATE_SCHOOL_REFUSEACK = 0xB39;
	public static final int CREATE_SCHOOL_SOMEONETOYOU = 0xB35; // 加入请求

	/**
	 * The create-depart results use 0x972 to 0x979, notify 0x980, and 0x981 to 0x986. With join at
	 * 0x952 to 0x966 and apply at 0x992 to 0x9A6, the three depart result sets do not overlap.
	 */
	public static final int CREATE_DEPART_REQUEST = 0x908; // 创建部门
	public static final int CREATE_DEPART_PERMIT = 0x972;
	public static final int CREATE_DEPART_FORBID = 0x973;
	public static final int CREATE_DEPART_REPEAT = 0x974; // 重复请求
	public static final int CREATE_DEPART_HACKER = 0x975;
	public static final int CREATE_DEPART_NEEDCHECK = 0x976;
	public static final int CREATE_DEPART_WAIT = 0x977;
	public static final int CREATE_DEPART_ISONLINE = 0x978;
	public static final int CREATE_DEPART_ISOFFLINE = 0x979;
	public static final int CREATE_DEPART_CONFINE = 0x981;
	public static final int CREATE_DEPART_CONFINEACK = 0x982;
	public static final int CREATE_DEPART_REFUSE = 0x983;
	public static final int CREATE_DEPART_REFUSEACK = 0x984;
	public static final int CREATE_DEPART_NOFIND = 0x985;
	public static final int CREATE_DEPART_NOPOWER = 0x986;
	public static final int CREATE_DEPART_SOMEONETOYOU = 0x980; // 加入请求

	/**
	 * The create-crowd outcomes 0x592 to 0x599 and notify 0x590 are unique. CONFINE through
	 * REFUSEACK at 0x565 to 0x568 starts on JOIN_CROWD_NOFIND's value, and NOFIND and NOPOWER have
	 * the same values as APPLY_CROWD's 0x585 and 0x586.
	 */
	public static final int CREATE_CROWD_REQUEST = 0x508; // 创建小圈子
	public static final int CREATE_CROWD_PERMIT = 0x592;
	public static final int CREATE_CROWD_FORBID = 0x593;
	public static final int CREATE_CROWD_REPEAT = 0x594; // 重复请求
	public static final int CREATE_CROWD_HACKER = 0x595;
	public static final int CREATE_CROWD_NEEDCHECK = 0x596;
	public static final int CREATE_CROWD_WAIT = 0x597;
	public static final int CREATE_CROWD_ISONLINE = 0x598;
	public static final int CREATE_CROWD_ISOFFLINE = 0x599;
	public static final int CREATE_CROWD_CONFINE = 0x565;
	public static final int CREATE_CROWD_CONFINEACK = 0x566;
	public static final int CREATE_CROWD_REFUSE = 0x567;
	public static final int CREATE_CROWD_REFUSEACK = 0x568;
	public static final int CREATE_CROWD_NOFIND = 0x585;
	public static final int CREATE_CROWD_NOPOWER = 0x586;
	public static final int CREATE_CROWD_SOMEONETOYOU = 0x590; // 加入请求

	/**
	 * The create-party results are outcomes 0xA52 to 0xA59, notify 0xA60, and CONFINE through
	 * NOPOWER at 0xA61 to 0xA66. This is the depart create shape under party's high digit.
	 */
	public static final int CREATE_PARTY_REQUEST = 0xA08; // 创建社团
	public static final int CREATE_PARTY_PERMIT = 0xA52;
	public static final int CREATE_PARTY_FORBID = 0xA53;
	public static final int CREATE_PARTY_REPEAT = 0xA54; // 重复请求
	public static final int CREATE_PARTY_HACKER = 0xA55;
	public static final int CREATE_PARTY_NEEDCHECK = 0xA56;
	public static final int CREATE_PARTY_WAIT = 0xA57;
	public static final int CREATE_PARTY_ISONLINE = 0xA58;
	public static final int CREATE_PARTY_ISOFFLINE = 0xA59;
	public static final int CREATE_PARTY_CONFINE = 0xA61;
	public static final int CREATE_PARTY_CONFINEACK = 0xA62;
	public static final int CREATE_PARTY_REFUSE = 0xA63;
	public static final int CREATE_PARTY_REFUSEACK = 0xA64;
	public static final int CREATE_PARTY_NOFIND = 0xA65;
	public static final int CREATE_PARTY_NOPOWER = 0xA66;
	public static final int CREATE_PARTY_SOMEONETOYOU = 0xA60; // 加入请求

	/**
	 * The create-group outcomes are 0xF42 to 0xF4B, and notify with CONFINE through REFUSEACK is
	 * 0xF25 to 0xF29. No other constant in this class has any of those values.
	 */
	public static final int CREATE_GROUP_REQUEST = 0xF08; // 创建兴趣群
	public static final int CREATE_GROUP_PERMIT = 0xF42;
	public static final int CREATE_GROUP_FORBID = 0xF43;
	public static final int CREATE_GROUP_REPEAT = 0xF44; // 重复请求
	public static final int CREATE_GROUP_HACKER = 0xF45;
	public static final int CREATE_GROUP_NEEDCHECK = 0xF46;
	public static final int CREATE_GROUP_WAIT = 0xF47;
	public static final int CREATE_GROUP_ISONLINE = 0xF48;
	public static final int CREATE_GROUP_ISOFFLINE = 0xF49;
	public static final int CREATE_GROUP_CONFINE = 0xF26;
	public static final int CREATE_GROUP_CONFINEACK = 0xF27;
	public static final int CREATE_GROUP_REFUSE = 0xF28;
	public static final int CREATE_GROUP_REFUSEACK = 0xF29;
	public static final int CREATE_GROUP_NOFIND = 0xF4A;
	public static final int CREATE_GROUP_NOPOWER = 0xF4B;
	/**
	 * The notify for group creation is 0xF25, the first code of the create run. That run directly
	 * follows the join run ending at JOIN_GROUP_REFUSEACK 0xF24.
	 */
	public static final int CREATE_GROUP_SOMEONETOYOU = 0xF25; // 加入请求

}
