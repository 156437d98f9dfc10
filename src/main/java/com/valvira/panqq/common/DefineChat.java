/*
 * Declares only public static final int constants, with no methods or state, naming the numeric
 * codes for chat transport, chat kinds, message content, file operations and video states. The
 * values fall into two shapes. Single-bit flags can be ORed into one mask and tested with &. Plain
 * enumerations and code blocks are built as a family base plus a per-target offset. Java inlines
 * compile-time constants into every class that reads them, so a changed value takes effect only in
 * classes that are recompiled.
 */
package com.valvira.panqq.common;

public class DefineChat {
    /**
     * SEND_ values are distinct single bits (1, 2, 4, 16, 32, 64, with no SEND_ flag at 8), so a
     * set of send paths fits in one int; for example SEND_LAN | SEND_LANHOLE is 17, and (17 &
     * SEND_GATE) is 0.
     */
    public static final int SEND_LAN = 1;
    public static final int SEND_WAN = 4;
    public static final int SEND_GATE = 2;
    public static final int SEND_LANHOLE = 16;
    public static final int SEND_GATEHOLE = 32;
    public static final int SEND_WANHOLE = 64;
    /**
     * The REACH bits overlap the SEND_ family: WAN_REACH (0x40) is the same bit as SEND_WANHOLE,
     * so a mask that mixes both families cannot tell those two apart.
     */
    public static final int LAN_REACH = 0x80;
    public static final int WAN_REACH = 0x40; // 1 互联网可达，不包括服务器
    /**
     * MODE_ flags are single bits from 0x0001 to 0x0040, declared out of numeric order (MODE_WAN,
     * 0x0010, comes last); MODE_LAN | MODE_WAN gives 0x0050, and (mode & MODE_HOLE) != 0 tests one
     * capability.
     */
    public static final int MODE_WANHOLE = 0x0001;//1 公网本地同时可达
    public static final int MODE_GATEHOLE = 0x0002;//2 网关模式可达
    public static final int MODE_LANHOLE = 0x0004;//4 内网模式可达
    public static final int MODE_HOLE = 0x0008;//8 网洞是否可达
    public static final int MODE_GATE = 0x0020;//32 网关模式
    public static final int MODE_LAN = 0x0040;//64 支持单独内网通信
    public static final int MODE_WAN = 0x0010;//16 支持公网通信


    /**
     * These bits reuse SEND_ positions: WANHOLE_REACH equals SEND_LANHOLE (0x10) and LANHOLE_SEND
     * equals SEND_WAN (0x04), so a value holding both families cannot tell them apart.
     */
    public static final int WANHOLE_SEND = 0x08;
    public static final int WANHOLE_REACH = 0x10;

    public static final int LANHOLE_SEND = 0x04;
    public static final int LANHOLE_REACH = 0x20;

    /**
     * These four bits have the same values as DefineMedia's ALLOW_SNAP through AUDIO_RECV, which
     * continues the set with VIDEO_SEND 0x40 and VIDEO_RECV 0x80.
     */
    public static final int ALLOW_SNAP = 0x04;
    public static final int ALLOW_RECORD = 0x08;
    public static final int AUDIO_SEND = 0x10;
    public static final int AUDIO_RECV = 0x20;
    /**
     * Two numberings of chat kinds coexist. CHATTYPE_ runs 0 to 6, with USER and DEFAULT both 0.
     * ChatType_ below runs 1 to 11 in another order. DEPART is 1 in one numbering and 5 in the
     * other, so a value from one set means something else in the other.
     */
    public static final int CHATTYPE_USER = 0;
    public static final int CHATTYPE_DEFAULT = 0;
    public static final int CHATTYPE_DEPART = 1;
    public static final int CHATTYPE_CROWD = 2;
    public static final int CHATTYPE_CLASS = 3;
    public static final int CHATTYPE_PARTY = 4;
    public static final int CHATTYPE_CHAT = 5;
    public static final int CHATTYPE_GROUP = 6;
    public static final int ChatType_PHONE = 1;// 实时电话聊天固定为1
    public static final int ChatType_USER = 2;// 一对一实时聊天固定为2
    public static final int ChatType_CONTACT = 3;// 手机通讯录用户信息
    public static final int ChatType_NEARBY = 4;// 附近同学信息
    public static final int ChatType_DEPART = 5;// 部门实时聊天
    public static final int ChatType_CROWD = 7;// 聊天组群实时聊天
    /**
     * ChatType_CHAT is declared between CROWD and CLASS but is the highest value; the ChatType_
     * codes cover 1 to 11 with no repeats.
     */
    public static final int ChatType_CHAT = 11;
    public static final int ChatType_CLASS = 8;// 同科室同学会
    public static final int ChatType_GROUP = 9; // 建立的兴趣小组
    public static final int ChatType_CITY = 10; // 同城市同学群
    public static final int ChatType_PARTY = 6;
    /**
     * ModeType_ values 20 to 23 start above every ChatType_ value, so the two sets never share a
     * number.
     */
    public static final int ModeType_MYFRIEND = 20;
    public static final int ModeType_NEARBY = 21;
    public static final int ModeType_COMRADE = 22;
    public static final int ModeType_STRANG = 23;
    /**
     * CommType_ pairs user and group kinds. Within 1 to 8, odd codes are user kinds and even codes
     * are group kinds. Each handset code is the matching PC code plus 4 (PCUSERFILE 3 becomes
     * MBUSERFILE 7). Live media sits at 9 for PC and 10 for handset.
     */
    public static final int CommType_PCUSERMEDIA = 1;//pc端用户媒体消息类型
    public static final int CommType_PCGROUPMEDIA = 2;//pc端群组媒体消息类型
    public static final int CommType_PCUSERFILE = 3;//pc端用户文件消息类型
    public static final int CommType_PCGROUPFILE = 4; //pc端群组文件邮箱类型
    public static final int CommType_MBUSERMEDIA = 5;//手机端用户媒体消息类型
    public static final int CommType_MBGROUPMEDIA = 6;//手机端群组媒体消息类型
    public static final int CommType_MBUSERFILE = 7;//手机端用户文件消息类型
    public static final int CommType_MBGROUPFILE = 8; //手机端群组文件邮箱类型
    public static final int CommType_PCLIVEMEDIA = 9; //pc端直播媒体消息类型
    public static final int CommType_MBLIVEMEDIA = 10; //手机端直播媒体消息类型

    public static final int EM_DLG_FROM_FRIEND = 201;///初始化好友对话框
    public static final int EM_DLG_FROM_CLASSMATE = 202;///初始化同学对话框
    public static final int EM_DLG_FROM_DEPARTMENT = 203;///初始化同事对话框
    public static final int EM_DLG_FROM_CROWDMATE = 204;///初始化群组对话框
    public static final int EM_DLG_FROM_GUIDE = 205;///初始化导航对话框
    public static final int EM_DLG_FROM_HAIBIT = 206;///初始化联系人对话框
    public static final int EM_DLG_FROM_SEARCH = 207;///搜索好友对话框

    /**
     * EM_PING_PICPORT and EM_PING_SERV are both 64, so a Java switch cannot list both as separate
     * case labels.
     */
    public static final int EM_PING_PICPORT = 64;
    public static final int EM_PINGFOR_PICPORT = 65;
    public static final int EM_PING_SERV = 0x0040;
    /**
     * Message-port ping codes follow fixed steps. Each PING_ code is followed by its PINGOK_ at +1
     * (4673 and 4674 for WAN). Within a family, WAN, LAN and UP step by 2 (4673, 4675, 4677).
     */
    public static final int EM_PINGOK_WANMSGPORT = 4674;
    public static final int EM_PINGFOR_WANMSGPORT = 4641;
    public static final int EM_PING_WANMSGPORT = 4673;
    public static final int EM_PINGOK_UPMSGPORT = 4678;
    public static final int EM_PINGOK_LANMSGPORT = 4676;
    public static final int EM_PINGFOR_LANMSGPORT = 4643;
    public static final int EM_PING_LANMSGPORT = 4675;
    public static final int EM_PINGFOR_UPMSGPORT = 4645;
    public static final int EM_PING_UPMSGPORT = 4677;
    /**
     * Each TCP-port ping code is its message-port counterpart plus 16: EM_PING_WANTCPPORT 4689 =
     * EM_PING_WANMSGPORT 4673 + 16, and EM_PINGFOR_LANTCPPORT 4659 = 4643 + 16.
     */
    public static final int EM_PINGOK_WANTCPPORT = 4690;
    public static final int EM_PINGFOR_WANTCPPORT = 4657;
    public static final int EM_PING_WANTCPPORT = 4689;
    public static final int EM_PINGOK_UPTCPPORT = 4694;
    public static final int EM_PINGOK_LANTCPPORT = 4692;
    public static final int EM_PINGFOR_LANTCPPORT = 4659;
    public static final int EM_PING_LANTCPPORT = 4691;
    public static final int EM_PINGFOR_UPTCPPORT = 4661;
    public static final int EM_PING_UPTCPPORT = 4693;
    /**
     * Each PINGDONE_ code is its PINGFOR_ code plus 1, interleaved with them: 4641 to 4646 for
     * message ports and 4657 to 4662 for TCP ports.
     */
    public static final int EM_PINGDONE_LANMSGPORT = 4644;
    public static final int EM_PINGDONE_WANMSGPORT = 4642;
    public static final int EM_PINGDONE_UPMSGPORT = 4646;
    public static final int EM_PINGDONE_WANTCPPORT = 4658;
    public static final int EM_PINGDONE_LANTCPPORT = 4660;
    public static final int EM_PINGDONE_UPTCPPORT = 4662;
    /**
     * Hole codes do not keep the ping layout throughout. Most HOLE_/HOLEOK_ pairs differ by 1
     * (4679 and 4680), but LAN TCP uses 4697 and 4712. Look each one up by name rather than
     * computing it from a neighbour.
     */
    public static final int EM_HOLEFOR_WANMSGPORT = 4647;
    public static final int EM_HOLEOK_WANMSGPORT = 4680;
    public static final int EM_HOLE_WANMSGPORT = 4679;
    public static final int EM_HOLEFOR_LANMSGPORT = 4649;
    public static final int EM_HOLEOK_LANMSGPORT = 4706;
    public static final int EM_HOLE_LANMSGPORT = 4705;
    public static final int EM_HOLEFOR_UPMSGPORT = 4707;
    public static final int EM_HOLEOK_UPMSGPORT = 4710;
    public static final int EM_HOLE_UPMSGPORT = 4709;
    public static final int EM_HOLEFOR_WANTCPPORT = 4663;
    public static final int EM_HOLEOK_WANTCPPORT = 4696;
    public static final int EM_HOLE_WANTCPPORT = 4695;
    public static final int EM_HOLEFOR_LANTCPPORT = 4665;
    public static final int EM_HOLEOK_LANTCPPORT = 4712;
    /**
     * EM_HOLE_LANTCPPORT (4697) does not pair at +1 with its HOLEOK_ code; 4712 lies among the LAN
     * and UP hole values instead.
     */
    public static final int EM_HOLE_LANTCPPORT = 4697;
    public static final int EM_HOLEFOR_UPTCPPORT = 4713;
    public static final int EM_HOLEOK_UPTCPPORT = 4722;
    public static final int EM_HOLE_UPTCPPORT = 4721;

    /**
     * HOLEDONE_ values are scattered between 4648 and 4720. Only the WAN message, WAN TCP and UP
     * message ones equal their HOLEFOR_ code plus 1; for example the LAN message pair is 4649 and
     * 4704.
     */
    public static final int EM_HOLEDONE_WANMSGPORT = 4648;
    public static final int EM_HOLEDONE_LANMSGPORT = 4704;
    public static final int EM_HOLEDONE_UPMSGPORT = 4708;
    public static final int EM_HOLEDONE_WANTCPPORT = 4664;
    public static final int EM_HOLEDONE_LANTCPPORT = 4711;
    public static final int EM_HOLEDONE_UPTCPPORT = 4720;

    /**
     * Link codes take four consecutive values per port family, in the order LINKFOR_, LINKDONE_,
     * LINK_, LINKOK_: 4736 to 4739 for WAN TCP and 4740 to 4743 for LAN TCP.
     */
    public static final int EM_LINKFOR_WANTCPPORT = 4736;
    public static final int EM_LINK_WANTCPPORT = 4738;
    public static final int EM_LINKOK_WANTCPPORT = 4739;
    public static final int EM_LINKFOR_LANTCPPORT = 4740;
    public static final int EM_LINK_LANTCPPORT = 4742;
    public static final int EM_LINKOK_LANTCPPORT = 4743;

    public static final int EM_LINKDONE_WANTCPPORT = 4737;
    public static final int EM_LINKDONE_LANTCPPORT = 4741;

    // msg_content_text
    public static final int EM_TEXT = 16;
    /**
     * Text codes are EM_TEXT (16) plus a per-target offset: USER 0, DEPART 2, CROWD 3, CLASS 4,
     * GROUP 5, PARTY 6, CITY 7, SERVER 8, with offset 1 unused. EM_TEXT and EM_TEXT_USER are the
     * same value, 16.
     */
    public static final int EM_TEXT_USER = 16;
    public static final int EM_TEXT_DEPART = 18;
    public static final int EM_TEXT_CROWD = 19;
    public static final int EM_TEXT_CLASS = 20;
    public static final int EM_TEXT_GROUP = 21;
    public static final int EM_TEXT_PARTY = 22;
    public static final int EM_TEXT_CITY = 23;
    public static final int EM_TEXT_SERVER = 24;////  id <- id msg       发送个人文本/文件信息到服务器暂存
    /**
     * 30 lies outside the base-plus-offset block, past SERVER's 24.
     */
    public static final int EM_TEXT_AUTOREPLY = 30;//// id <- id msg       发送自动回复消息

    /**
     * The EM_MSG_ block repeats the text offsets on base 32, so each EM_MSG_ code is its EM_TEXT_
     * code plus 16; for example EM_MSG_CROWD 35 = EM_TEXT_CROWD 19 + 16.
     */
    public static final int EM_MSG = 32;
    public static final int EM_MSG_USER = 32;
    public static final int EM_MSG_DEPART = 34;
    public static final int EM_MSG_CROWD = 35;
    public static final int EM_MSG_CLASS = 36;
    public static final int EM_MSG_GROUP = 37;
    public static final int EM_MSG_PARTY = 38;
    public static final int EM_MSG_CITY = 39;
    public static final int EM_MSG_SERVER = 40;

    /**
     * Picture codes use base 48 with the same offsets, so each is its EM_TEXT_ code plus 32
     * (EM_PIC_CLASS 52 = 20 + 32). There is no EM_PIC base constant, and offset 1 (49) is again
     * unused.
     */
    public static final int EM_PIC_USER = 48;
    public static final int EM_PIC_DEPART = 50;
    public static final int EM_PIC_CROWD = 51;
    public static final int EM_PIC_CLASS = 52;
    public static final int EM_PIC_GROUP = 53;
    public static final int EM_PIC_PARTY = 54;
    public static final int EM_PIC_CITY = 55;
    public static final int EM_PIC_SERVER = 56;

    public static final int EM_FILE = 80; // 文件传输

    /**
     * Login and logout are 3 and 4, while the presence codes run consecutively from 81 to 87, just
     * above EM_FILE (80). EM_USERREGROUP (33) falls in the unused offset-1 slot of the EM_MSG_
     * block.
     */
    public static final int EM_USERLOGIN = 3;
    public static final int EM_USERLOGOUT = 4;
    public static final int EM_USERREGROUP = 33;
    public static final int EM_USER_ONLINE = 81;
    public static final int EM_USER_OFFLINE = 82;
    public static final int EM_USER_AWAY = 83;
    public static final int EM_USER_HIDE = 84;
    public static final int EM_USER_HURY = 85;
    public static final int EM_BC_LOGIN = 86;
    public static final int EM_BC_LOGOUT = 87;

    /**
     * These are multiples of 16: EM_VIDEO 0x60 (96), EM_AUDIO 0x70 (112), EM_STATUS 0x80 (128) and
     * EM_SHAKEWINDOW 0x90 (144). DefineMedia's video and audio join codes, 97 and 113, sit one
     * above the first two.
     */
    public static final int EM_STATUS = 0x0080;//// id nickname talk mode 分发上网信息
    public static final int EM_AUDIO = 0x0070;
    public static final int EM_VIDEO = 0x0060;
    /**
     * EM_VIDEO_GROUP (1072) equals FILE_DELETE (0x0430), so the two cannot be told apart by value
     * alone.
     */
    public static final int EM_VIDEO_GROUP = 1072;
    public static final int EM_SHAKEWINDOW = 0x0090; //// id <- id msg       发送抖动窗口请求到服务器


    /**
     * File codes are a family base plus a target offset. FILE_LIST is 0x0400 (1024), and USER,
     * FRIEND, DEPART, PARTY, CROWD, CLASS, GROUP, CITY take offsets 1 to 8 in that order, so
     * FILE_LIST_CROWD is 1024 + 5 = 1029. This target order differs from the EM_TEXT_ offsets.
     */
    public static final int FILE_LIST_USER = 1025;/// List  id <- id    获取个人文件列表
    public static final int FILE_LIST_FRIEND = 1026;/// List  id <- id    获取个人文件列表
    public static final int FILE_LIST_DEPART = 1027;/// List  group <- id    获取分组文件列表
    public static final int FILE_LIST_PARTY = 1028;/// List  group <- id    获取分组文件列表
    public static final int FILE_LIST_CROWD = 1029;/// List  group <- id    获取分组文件列表
    public static final int FILE_LIST_CLASS = 1030;/// List  group <- id    获取分组文件列表
    public static final int FILE_LIST_GROUP = 1031;/// List  group <- id    获取分组文件列表
    public static final int FILE_LIST_CITY = 1032;/// List  group <- id    获取分组文件列表

    /**
     * Upload uses base 0x0410 (1040), giving FILE_UPLOAD_USER 1041 through FILE_UPLOAD_CITY 1048.
     */
    public static final int FILE_UPLOAD_USER = 1041;
    public static final int FILE_UPLOAD_FRIEND = 1042;
    public static final int FILE_UPLOAD_DEPART = 1043;
    public static final int FILE_UPLOAD_PARTY = 1044;
    public static final int FILE_UPLOAD_CROWD = 1045;
    public static final int FILE_UPLOAD_CLASS = 1046;
    public static final int FILE_UPLOAD_GROUP = 1047;
    public static final int FILE_UPLOAD_CITY = 1048;

    /**
     * Download uses base 0x0420 (1056), so FILE_DOWN_GROUP is 1056 + 7 = 1063.
     */
    public static final int FILE_DOWN_USER = 1057;
    public static final int FILE_DOWN_FRIEND = 1058;
    public static final int FILE_DOWN_DEPART = 1059;
    public static final int FILE_DOWN_PARTY = 1060;
    public static final int FILE_DOWN_CROWD = 1061;
    public static final int FILE_DOWN_CLASS = 1062;
    public static final int FILE_DOWN_GROUP = 1063;
    public static final int FILE_DOWN_CITY = 1064;

    /**
     * CARRYPIC codes sit outside the offset scheme. FILE_SEND_CARRYPIC (1081) is one past
     * FILE_DELETE_CITY. FILE_RECV_CARRYPIC (1088) is 0x0440, a value no FILE_ base here uses.
     */
    public static final int FILE_RECV_CARRYPIC = 1088;
    public static final int FILE_SEND_CARRYPIC = 1081;

    /**
     * NONSAVE codes are base 0x0480 (1152) plus the target offset; the other error families below
     * follow the same offsets on their own bases, each 0x10 apart.
     */
    public static final int FILE_NONSAVE_USER = 1153;
    public static final int FILE_NONSAVE_FRIEND = 1154;
    public static final int FILE_NONSAVE_DEPART = 1155;
    public static final int FILE_NONSAVE_PARTY = 1156;
    public static final int FILE_NONSAVE_CROWD = 1157;
    public static final int FILE_NONSAVE_CLASS = 1158;
    public static final int FILE_NONSAVE_GROUP = 1159;
    public static final int FILE_NONSAVE_CITY = 1160;

    public static final int FILE_NONDOWN_USER = 1169;
    public static final int FILE_NONDOWN_FRIEND = 1170;
    public static final int FILE_NONDOWN_DEPART = 1171;
    public static final int FILE_NONDOWN_PARTY = 1172;
    public static final int FILE_NONDOWN_CROWD = 1173;
    public static final int FILE_NONDOWN_CLASS = 1174;
    public static final int FILE_NONDOWN_GROUP = 1175;
    public static final int FILE_NONDOWN_CITY = 1176;

    public static final int FILE_NONLIST_USER = 1217;
    public static final int FILE_NONLIST_FRIEND = 1218;
    public static final int FILE_NONLIST_DEPART = 1219;
    public static final int FILE_NONLIST_PARTY = 1220;
    public static final int FILE_NONLIST_CROWD = 1221;
    public static final int FILE_NONLIST_CLASS = 1222;
    public static final int FILE_NONLIST_GROUP = 1223;
    public static final int FILE_NONLIST_CITY = 1224;

    /**
     * NOOPEN codes are 0x0450 (1104) plus the offset, so FILE_NOOPEN_CITY is 1104 + 8 = 1112.
     */
    public static final int FILE_NOOPEN_USER = 1105;
    public static final int FILE_NOOPEN_FRIEND = 1106;
    public static final int FILE_NOOPEN_DEPART = 1107;
    public static final int FILE_NOOPEN_PARTY = 1108;
    public static final int FILE_NOOPEN_CROWD = 1109;
    public static final int FILE_NOOPEN_CLASS = 1110;
    public static final int FILE_NOOPEN_GROUP = 1111;
    public static final int FILE_NOOPEN_CITY = 1112;


    /**
     * NOFILE codes are 0x04b0 (1200) plus the offset. Declaration order here does not follow
     * numeric order, so the NOSPACE codes just below (from 1185) are lower.
     */
    public static final int FILE_NOFILE_USER = 1201;
    public static final int FILE_NOFILE_FRIEND = 1202;
    public static final int FILE_NOFILE_DEPART = 1203;
    public static final int FILE_NOFILE_PARTY = 1204;
    public static final int FILE_NOFILE_CROWD = 1205;
    public static final int FILE_NOFILE_CLASS = 1206;
    public static final int FILE_NOFILE_GROUP = 1207;
    public static final int FILE_NOFILE_CITY = 1208;

    public static final int FILE_NOSPACE_USER = 1185;
    public static final int FILE_NOSPACE_FRIEND = 1186;
    public static final int FILE_NOSPACE_DEPART = 1187;
    public static final int FILE_NOSPACE_PARTY = 1188;
    public static final int FILE_NOSPACE_CROWD = 1189;
    public static final int FILE_NOSPACE_CLASS = 1190;
    public static final int FILE_NOSPACE_GROUP = 1191;
    public static final int FILE_NOSPACE_CITY = 1192;


    /**
     * NOREADY codes are 0x0460 (1120) plus the offset, and NOFOLDER below uses 0x0470 (1136).
     */
    public static final int FILE_NOREADY_USER = 1121;
    public static final int FILE_NOREADY_FRIEND = 1122;
    public static final int FILE_NOREADY_DEPART = 1123;
    public static final int FILE_NOREADY_PARTY = 1124;
    public static final int FILE_NOREADY_CROWD = 1125;
    public static final int FILE_NOREADY_CLASS = 1126;
    public static final int FILE_NOREADY_GROUP = 1127;
    public static final int FILE_NOREADY_CITY = 1128;

    public static final int FILE_NOFOLDER_USER = 1137;
    public static final int FILE_NOFOLDER_FRIEND = 1138;
    public static final int FILE_NOFOLDER_DEPART = 1139;
    public static final int FILE_NOFOLDER_PARTY = 1140;
    public static final int FILE_NOFOLDER_CROWD = 1141;
    public static final int FILE_NOFOLDER_CLASS = 1142;
    public static final int FILE_NOFOLDER_GROUP = 1143;
    public static final int FILE_NOFOLDER_CITY = 1144;

    /**
     * Each base below equals a family's target code minus its offset, so subtracting the base
     * recovers the offset. For example, FILE_NOSPACE is 0x04a0 (1184), and 1190 - 1184 = 6 marks
     * CLASS. The bases run from 0x0400 to 0x04c0 in steps of 0x10, with 0x0440 not among them.
     */
    public static final int FILE_NOFILE = 0x04b0;
    public static final int FILE_NOREADY = 0x0460;
    public static final int FILE_NOSPACE = 0x04a0;
    public static final int FILE_NONDOWN = 0x0490;
    public static final int FILE_NONSAVE = 0x0480;
    public static final int FILE_NONLIST = 0x04c0;
    public static final int FILE_NOOPEN = 0x0450;
    public static final int FILE_DOWN = 0x0420;
    public static final int FILE_UPLOAD = 0x0410;
    public static final int FILE_NOFOLDER = 0x0470;
    public static final int FILE_LIST = 0x0400;
    public static final int FILE_DELETE = 0x0430;
    /**
     * Delete codes are 0x0430 (1072) plus the offset, so FILE_DELETE_USER is 1073;
     * FILE_SEND_CARRYPIC (1081) follows right after FILE_DELETE_CITY.
     */
    public static final int FILE_DELETE_USER = 1073;
    public static final int FILE_DELETE_FRIEND = 1074;
    public static final int FILE_DELETE_DEPART = 1075;
    public static final int FILE_DELETE_PARTY = 1076;
    public static final int FILE_DELETE_CROWD = 1077;
    public static final int FILE_DELETE_CLASS = 1078;
    public static final int FILE_DELETE_GROUP = 1079;
    public static final int FILE_DELETE_CITY = 1080;


    /**
     * GETLIGNT_ codes are odd values from 0x0331, stepping by 2 over DEST, GROUP, CROWD, PARTY,
     * DEPART, CLASS, CITY. Each matching SENDLIGNT_ code is one higher (0x0331 and 0x0332 for
     * DEST).
     */
    public static final int USER_GETLIGNT_DEST = 0x0331;
    public static final int USER_GETLIGNT_GROUP = 0x0333;
    public static final int USER_GETLIGNT_CROWD = 0x0335;
    public static final int USER_GETLIGNT_PARTY = 0x0337;
    public static final int USER_GETLIGNT_DEPART = 0x0339;
    public static final int USER_GETLIGNT_CLASS = 0x033b;
    public static final int USER_GETLIGNT_CITY = 0x033d;


    /**
     * GETPORT_ and SENDPORT_ keep the same odd/even pairing 0x10 lower, starting at 0x0321. For
     * example, USER_GETPORT_CROWD 0x0325 pairs with USER_SENDPORT_CROWD 0x0326, and adding 0x10
     * gives the LIGNT pair 0x0335/0x0336.
     */
    public static final int USER_GETPORT_DEST = 0x0321;
    public static final int USER_GETPORT_GROUP = 0x0323;
    public static final int USER_GETPORT_CROWD = 0x0325;
    public static final int USER_GETPORT_PARTY = 0x0327;
    public static final int USER_GETPORT_DEPART = 0x0329;
    public static final int USER_GETPORT_CLASS = 0x032b;
    public static final int USER_GETPORT_CITY = 0x032d;

    public static final int USER_SENDLIGNT_DEST = 0x0332;
    public static final int USER_SENDLIGNT_GROUP = 0x0334;
    public static final int USER_SENDLIGNT_CROWD = 0x0336;
    public static final int USER_SENDLIGNT_PARTY = 0x0338;
    public static final int USER_SENDLIGNT_DEPART = 0x033a;
    public static final int USER_SENDLIGNT_CLASS = 0x033c;
    public static final int USER_SENDLIGNT_CITY = 0x033e;


    public static final int USER_SENDPORT_DEST = 0x0322;
    public static final int USER_SENDPORT_GROUP = 0x0324;
    public static final int USER_SENDPORT_CROWD = 0x0326;
    public static final int USER_SENDPORT_PARTY = 0x0328;
    public static final int USER_SENDPORT_DEPART = 0x032a;
    public static final int USER_SENDPORT_CLASS = 0x032c;
    public static final int USER_SENDPORT_CITY = 0x032e;

    // 普通消息(含文本,文件,表情等)
    public static final int MSG_DEFAULT = 0;////    普通消息
    /**
     * MSG_ values run consecutively from 0 to 15 and are an enumeration, not bits: MSG_TEXT |
     * MSG_IMAGE gives 3, which is MSG_LOCATION.
     */
    public static final int MSG_TEXT = 1;
    public static final int MSG_IMAGE = 2;
    public static final int MSG_LOCATION = 3;
    public static final int MSG_VOICE = 4;
    public static final int MSG_VIDEO = 5;
    public static final int MSG_FILE = 6;
    public static final int MSG_BIGFILE = 7;
    public static final int MSG_CALL = 8;
    public static final int MSG_EMOTION = 9;
    public static final int MSG_CUSTOM = 10;
    public static final int MSG_CARD = 11;
    public static final int MSG_EVENT = 12;
    public static final int MSG_INVITE = 13;
    public static final int MSG_STATUS = 14;
    public static final int MSG_ADMIN = 15;

    /**
     * SEND 0x0040 and RECV 0x0080 match DefineMedia's VIDEO_SEND and VIDEO_RECV. SOUND and PLAY
     * take 0x0100 and 0x0200. The three state bits use 0x2000 to 0x8000, with VIDEO_ONLINE being
     * 32768.
     */
    public static final int VIDEO_PLAY = 0x0200;
    public static final int VIDEO_SOUND = 0x0100;
    public static final int VIDEO_RECV = 0x0080;
    public static final int VIDEO_SEND = 0x0040;
    public static final int VIDEO_READY = 0x2000;
    public static final int VIDEO_OPEN = 0x4000;
    public static final int VIDEO_ONLINE = 0x8000;


    /**
     * SEND_TCP_ codes are consecutive from 0x2011 to 0x2018 and lie above every other code in this
     * class, the next highest being 4743 (0x1287).
     */
    public static final int SEND_TCP_CALL = 0x2011;
    public static final int SEND_TCP_SYSMSG = 0x2012;
    public static final int SEND_TCP_USERMSG = 0x2013;
    public static final int SEND_TCP_TALK = 0x2014;
    public static final int SEND_TCP_CARRYPIC = 0x2015;
    public static final int SEND_TCP_TRANSFILE = 0x2016;
    public static final int SEND_TCP_VIDEO = 0x2017;
    public static final int SEND_TCP_AUDIO = 0x2018;

}
