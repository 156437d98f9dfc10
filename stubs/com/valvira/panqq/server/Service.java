// The replacement server's TCP side: answers each request by its command code (bytes 0..1), computing every reply
// from the state and changing it; list, info, request and edit layouts are those the client classes parse.
package com.valvira.panqq.server;

import com.valvira.panqq.PacketCipher;
import com.valvira.panqq.common.utils.SelectUtils;
import com.valvira.panqq.server.PanServer.Conn;
import com.valvira.panqq.server.Store.Group;
import com.valvira.panqq.server.Store.Session;
import com.valvira.panqq.server.Store.User;

import java.io.IOException;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static com.valvira.panqq.server.PanServer.put16;
import static com.valvira.panqq.server.PanServer.put32;
import static com.valvira.panqq.server.PanServer.putStr;
import static com.valvira.panqq.server.PanServer.str;
import static com.valvira.panqq.server.PanServer.u16;
import static com.valvira.panqq.server.PanServer.u32;

class Service {
	// list kinds (DefineUser.TYPE_*): 2 friend, 5 department, 6 party, 7 crowd, 8 class, 9 group, 11 city, 12 school
	// kind, type list request -> reply (UserTreeClient on B with a pad byte, MyTypeClient on E), sync request -> reply
	static final int[][] LISTS = { { 2, 0x0741, 0x0734, 0x0621, 0x0632 }, { 5, 0x0742, 0x0735, 0x0622, 0x0633 },
			{ 6, 0x0747, 0x0740, 0x0629, 0x0644 }, { 7, 0x0744, 0x0737, 0x0625, 0x0639 },
			{ 8, 0x0743, 0x0736, 0x0623, 0x0635 }, { 9, 0x0745, 0x0738, 0x0650, 0x0648 },
			{ 11, 0x0761, 0x0760, 0x0630, 0x0646 }, { 12, 0x0767, 0x0766, 0x0624, 0x0637 } };
	static final int ONE = 0, ALL = 1, FRIENDS = 2, FRIEND_TYPE = 3, DEST_FRIENDS = 4;
	// member list request -> reply, kind, whose members (ONE: the group at 8, ALL: of all my groups of the kind)
	static final int[][] MEMBERS = { { 0x0750, 0x0754, 2, FRIENDS }, { 0x0727, 0x0720, 2, FRIEND_TYPE },
			{ 0x0751, 0x0755, 2, DEST_FRIENDS }, { 0x0748, 0x0752, 5, ALL }, { 0x0728, 0x0721, 5, ONE },
			{ 0x0749, 0x0753, 11, ALL }, { 0x0769, 0x0768, 11, ONE }, { 0x0729, 0x0722, 8, ONE },
			{ 0x0730, 0x0723, 7, ONE }, { 0x0731, 0x0724, 9, ONE }, { 0x0733, 0x0726, 6, ONE },
			{ 0x0765, 0x0764, 12, ONE } };
	// kind, high byte of its codes, OK of join / create / apply, pushes to the approver for join / create / apply,
	// invite notice, approver's agree code for join / apply / create (refuse = agree + 2, reply = code + 1)
	static final int[][] GROUPS = {
			{ 7, 0x05, 0x0552, 0x0592, 0x0572, 0x0560, 0x0590, 0x0580, 0x0501, 0x0561, 0x0581, 0x0565 },
			{ 5, 0x09, 0x0952, 0x0972, 0x0992, 0x0960, 0x0980, 0x09A0, 0x0901, 0x0961, 0x09A1, 0x0981 },
			{ 6, 0x0A, 0x0A32, 0x0A52, 0x0A72, 0x0A40, 0x0A60, 0x0A80, 0x0A01, 0x0A45, 0x0A85, 0x0A61 },
			{ 8, 0x0C, 0x0C52, 0x0C32, 0x0C72, 0x0C60, 0x0C40, 0x0C80, 0x0C01, 0x0C61, 0x0C81, 0x0C41 },
			{ 9, 0x0F, 0x0F52, 0x0F42, 0x0F62, 0x0F20, 0x0F25, 0x0F30, 0x0F01, 0x0F21, 0x0F31, 0x0F26 },
			{ 11, 0x0E, 0x0E52, 0x0E62, 0x0E72, 0x0E30, 0x0E35, 0x0E40, 0x0E01, 0x0E31, 0x0E41, 0x0E36 } };
	static final int JOIN = 0, CREATE = 1, APPLY = 2, INVITE = 3;
	static final int ADD_USER = 0, EDIT_USER = 1, DELETE_USER = 2, ADD_TYPE = 3, EDIT_TYPE = 4, DELETE_TYPE = 5,
			MOVE_TYPE = 6, APPOINT = 7;
	// EditClient (DefineUser ASK_* -> AGREE_*) per kind, in the order of the operations above
	static final int[][] EDITS = {
			{ 2, 0x811, 0x831, 0x812, 0x832, 0x814, 0x834, 0x817, 0x836, 0x819, 0x838, 0x821, 0x840, 0x820, 0x839 },
			{ 7, 0x511, 0x531, 0x512, 0x534, 0x513, 0x535, 0x514, 0x536, 0x515, 0x537, 0x516, 0x538, 0x517, 0x539, 0x518, 0x540 },
			{ 5, 0x911, 0x931, 0x912, 0x934, 0x913, 0x935, 0x914, 0x936, 0x915, 0x937, 0x916, 0x938, 0x917, 0x939, 0x918, 0x940 },
			{ 6, 0xA11, 0xA15, 0xA12, 0xA18, 0xA13, 0xA19, 0xA21, 0xA24, 0xA22, 0xA27, 0xA23, 0xA28, 0xA2A, 0xA29, 0xA14, 0xA1A },
			{ 8, 0xC11, 0xC21, 0xC12, 0xC24, 0xC13, 0xC25, 0xC14, 0xC26, 0xC15, 0xC27, 0xC16, 0xC28, 0xC17, 0xC29, 0xC18, 0xC2A },
			{ 9, 0xF11, 0xF71, 0xF12, 0xF74, 0xF13, 0xF75, 0xF14, 0xF77, 0xF15, 0xF7A, 0xF16, 0xF7B, 0xF17, 0xF7C, 0xF18, 0xF76 },
			{ 11, 0xE11, 0xE81, 0xE12, 0xE84, 0xE13, 0xE85, 0xE14, 0xE86, 0xE15, 0xE87, 0xE16, 0xE88, 0xE17, 0xE89, 0xE18, 0xE8A },
			// friends' rename / sort of a friend or a type
			{ 2, 0x813, 0x833, 0x815, 0x835, 0, 0, 0, 0, 0x818, 0x837, 0, 0, 0x822, 0x841 } };
	// kinds in the order of the admin codes 0x0142.. / 0x0162.. / 0x0172.. and of the ban codes 0x0351..
	static final int[] ADMIN_KINDS = { 5, 6, 7, 8, 11, 9 };
	static final int[] BAN_KINDS = { 5, 8, 7, 6, 11, 9 };
	static final int FAIL_INVALID_ID = 5, FAIL_PASSWORD = 6, FAIL_TYPE = 7, FAIL_NOT_FOUND = 8, FAIL_COMMAND = 9,
			FAIL_NO_POWER = 13, FAIL_NOT_VERIFIED = 14, FAIL_MONEY = 0x18;

	private final PanServer server;
	private final Store store;
	private final Pusher pusher;
	private final SecureRandom random = new SecureRandom();
	// request code -> {kind, operation, reply} for edits; {kind, action, row} for asks; {kind, action, agree} for acks
	private final Map<Integer, int[]> edits = new HashMap<Integer, int[]>();
	private final Map<Integer, int[]> asks = new HashMap<Integer, int[]>();
	private final Map<Integer, int[]> acks = new HashMap<Integer, int[]>();

	Service(PanServer server) {
		this.server = server;
		this.store = server.store;
		this.pusher = server.pusher;
		for (int[] e : EDITS)
			for (int op = 0; 2 + 2 * op < e.length; op++)
				if (e[1 + 2 * op] != 0)
					edits.put(e[1 + 2 * op], new int[] { e[0], op, e[2 + 2 * op] });
		for (int r = 0; r < GROUPS.length; r++) {
			int[] g = GROUPS[r];
			int high = g[1] << 8;
			asks.put(high | 0x04, new int[] { g[0], JOIN, r });
			asks.put(high | 0x07, new int[] { g[0], JOIN, r });
			asks.put(high | 0x08, new int[] { g[0], CREATE, r });
			asks.put(high | 0x06, new int[] { g[0], APPLY, r });
			asks.put(high | 0x09, new int[] { g[0], APPLY, r });
			acks.put(high | 0x02, new int[] { g[0], INVITE, 1, r });
			acks.put(high | 0x03, new int[] { g[0], INVITE, 0, r });
			for (int a = 0; a < 3; a++) {
				acks.put(g[9 + a], new int[] { g[0], a == 0 ? JOIN : a == 1 ? APPLY : CREATE, 1, r });
				acks.put(g[9 + a] + 2, new int[] { g[0], a == 0 ? JOIN : a == 1 ? APPLY : CREATE, 0, r });
			}
		}
	}

	/** Chat and media packets: their bodies carry their own XOR, the server never deciphers them. */
	static boolean plain(int cmd) {
		return cmd >= 0x2000 && cmd <= 0x2FFF || cmd >= 0x5001 && cmd <= 0x6FFF;
	}

	/** The size of a request: 32 + its length field, but login and AskInfo declare other than they send. */
	static int requestSize(int cmd, int length) {
		if (cmd == 0x0221)
			return 128;
		if (cmd == 0x0267)
			return 52;
		if (length == 128)
			return 164;
		return Math.min(32 + length, 4096);
	}

	static byte[] code(int code) {
		byte[] r = new byte[16];
		put16(r, 0, code);
		return r;
	}

	byte[] handle(Conn c, byte[] p) throws IOException {
		int cmd = u16(p, 0);
		if (cmd == 0x0439 || cmd == 0x0440 || cmd >= 0x0412 && cmd <= 0x0418 || cmd >= 0x0422 && cmd <= 0x0428) {
			synchronized (store) {
				if (session(p) == null)
					return code(FAIL_NOT_VERIFIED);
			}
			return file(c, p, cmd);
		}
		if (cmd >= 0x2000 && cmd <= 0x2FFF)
			return chat(c, p);
		if (cmd == 0x4248 || cmd == 0x4249)
			return meeting(c, p, cmd);
		synchronized (store) {
			return dispatch(c, p, cmd);
		}
	}

	private Session session(byte[] p) {
		Session s = store.online.get(u32(p, 4));
		if (s == null || s.key != u32(p, 12))
			return null;
		s.lastSeen = System.currentTimeMillis();
		return s;
	}

	private byte[] dispatch(Conn c, byte[] p, int cmd) {
		if (cmd == 0x0267)
			return challenge(c);
		if (cmd == 0x0260)
			return register(c, p);
		if (cmd == 0x0221)
			return login(c, p);
		Session s = session(p);
		if (s == null)
			return code(cmd == 0x0101 ? 0x01A1 : FAIL_NOT_VERIFIED);
		User me = store.users.get(u32(p, 4));
		switch (cmd) {
		case 0x0101:
			return adminLogin(me, s, p);
		case 0x0223: // logout
			store.online.remove(me.id);
			store.live.remove(me.id);
			return code(0x0240);
		case 0x0280: // close the account
			if (!me.password.equals(str(p, 36, 20)))
				return code(FAIL_PASSWORD);
			store.removeUser(me.id);
			return code(cmd);
		case 0x02E6: // new login password
			if (!me.password.equals(str(p, 32, 20)))
				return code(FAIL_PASSWORD);
			me.password = str(p, 52, 20);
			return code(0x02E7);
		case 0x02E1: // new payment code, confirmed with the login password
			if (!me.password.equals(str(p, 40, 20)) || me.payCode != u32(p, 32))
				return code(FAIL_PASSWORD);
			me.payCode = u32(p, 36);
			return code(0x02E3);
		case 0x0270:
		case 0x0272:
		case 0x0274:
			return profile(me, p, cmd);
		case 0x0261:
			return detail(p, 0x0266);
		case 0x0263:
			return detail(p, 0x0265);
		case 0x0321:
			return address(c, me, u32(p, 32));
		case 0x0601: // opens a list session (SyncThread / UserTreeClient)
			byte[] r = new byte[8];
			put16(r, 0, 0x0603);
			return r;
		case 0x0602: // ends it
			c.close = true;
			return null;
		case 0x0653: // captions: none to give
			return code(1234);
		case 0x0771:
			return search(p);
		case 0x0773:
		case 0x0775:
		case 0x0777:
		case 0x0785:
		case 0x0786:
		case 0x0787:
			return searchGroups(p, cmd);
		case 0x0298:
			return head(u32(p, 8));
		case 0x029A:
			return heads(p);
		case 0x02F4: // askLivePublish: I am on air (the stream itself goes between peers)
			store.live.add(me.id);
			return code(cmd);
		case 0x02F1: // askLiveWatch of the user at 8: only while it is on air
			return store.live.contains(u32(p, 8)) && store.isOnline(u32(p, 8)) ? code(cmd) : code(FAIL_NOT_FOUND);
		case 0x0807:
			return adminUser(me, u32(p, 32));
		case 0x0851:
			return askFriend(me, p);
		case 0x0861:
		case 0x0863:
			return ackFriend(me, p, cmd);
		}
		if (cmd >= 0x06A1 && cmd <= 0x06AF)
			return messages(me, cmd, u32(p, 8));
		if (cmd >= 0x0323 && cmd <= 0x033D && (cmd & 1) == 1 && (cmd & 0x0F) >= 3 && (cmd & 0x0F) <= 0x0D)
			return groupAddresses(me, p, cmd);
		for (int[] l : LISTS) {
			if (cmd == l[1])
				return list(c, l[2], 64, typeRecords(l[0], owner(me, u32(p, 8))));
			if (cmd == l[3])
				return sync(l[4], typeRecords(l[0], me), memberRecords(l[0], l[0] == 2 ? FRIENDS : ALL, me, 0));
		}
		for (int[] m : MEMBERS)
			if (cmd == m[0])
				return list(c, m[1], 76, memberRecords(m[2], m[3], me, u32(p, 8)));
		if (cmd == 0x02B5 || cmd == 0x02A5 || cmd == 0x02A1 || cmd == 0x02D1 || cmd == 0x02D2 || cmd == 0x02A3)
			return money(me, cmd == 0x02B5 ? 0x02B6 : cmd == 0x02D1 ? 0x02D3 : cmd == 0x02D2 ? 0x02D4 : cmd + 1);
		if (cmd == 0x02AA)
			return groupDiamonds(u32(p, 32));
		if (cmd >= 0x02A7 && cmd <= 0x02C8)
			return mark(me, p, cmd);
		if (cmd >= 0x0683 && cmd <= 0x0696) { // guard / sight settings for the friend or group at 36
			me.options.put(cmd + ":" + u32(p, 36), u16(p, 42));
			return code(cmd);
		}
		if (cmd >= 0x0351 && cmd <= 0x035C)
			return ban(me, p, cmd);
		if (cmd >= 0x0361 && cmd <= 0x036C)
			return banState(p, cmd);
		if (cmd >= 0x0142 && cmd <= 0x0147)
			return adminGroups(me, p, cmd);
		if (cmd >= 0x0162 && cmd <= 0x0167)
			return adminEditGroup(me, p, cmd);
		if (cmd >= 0x0171 && cmd <= 0x0179)
			return adminMembers(me, p, cmd);
		if (cmd == 0x0811 && u16(p, 2) == 128) // AskJoinGroup for type 2 is a friend request
			return askFriend(me, p);
		if (asks.containsKey(cmd))
			return askGroup(me, p, asks.get(cmd));
		if (acks.containsKey(cmd))
			return ackGroup(me, p, cmd, acks.get(cmd));
		if (edits.containsKey(cmd))
			return edit(me, p, cmd, edits.get(cmd));
		int low = cmd & 0xff;
		if (low == 0x0A || low == 0x0B) {
			int kind = kindOf(cmd >> 8);
			if (kind != 0)
				return low == 0x0A ? editUser(u32(p, 32), u32(p, 36), kind, cmd + 2)
						: editType(me, u32(p, 36), kind, cmd + 2);
		}
		return code(FAIL_COMMAND);
	}

	static int kindOf(int high) {
		if (high == 0x08)
			return 2;
		if (high == 0x0B)
			return 12;
		for (int[] g : GROUPS)
			if (g[1] == high)
				return g[0];
		return 0;
	}

	// ---------------------------------------------------------------- accounts

	private byte[] challenge(Conn c) {
		c.challenge = new byte[12];
		random.nextBytes(c.challenge);
		byte[] r = new byte[32];
		put16(r, 0, 0x0268);
		System.arraycopy(c.challenge, 0, r, 4, 12);
		return r;
	}

	// RegisterFor: 36 nickname, 60 password, 80 phone low, 84 phone prefix, 86 image, 88 sex, 92 age, 94/96 address
	private byte[] register(Conn c, byte[] p) {
		if (c.challenge == null || p.length < 100 || !Arrays.equals(c.challenge, Arrays.copyOfRange(p, 16, 28)))
			return code(0x0281);
		c.challenge = null;
		String name = str(p, 36, 24);
		String password = str(p, 60, 20);
		if (name.isEmpty() || password.isEmpty())
			return code(0x0281);
		User u = store.addUser();
		u.name = name;
		u.password = password;
		u.phoneCode = Store.phoneCode(u16(p, 84), u32(p, 80));
		u.image = u16(p, 86);
		u.sex = "女".equals(str(p, 88, 3)) ? 2 : 1;
		u.age = u16(p, 92);
		u.addrType = u16(p, 94);
		u.address = u16(p, 96);
		Store.defaultType(u);
		byte[] r = new byte[16];
		put16(r, 0, 0x0250);
		put32(r, 4, u.id);
		return r;
	}

	// LoginPacketBuilder: 32 TCP port, 34 UDP port, 40 account number (1088 phone, 1086 other), 48 password,
	// 68/72 phone, 76 account as typed. The reply (LoginReplyPacket layout, decisions.md) is sealed.
	private byte[] login(Conn c, byte[] p) {
		int mode = u32(p, 40);
		String account = str(p, 76, 20);
		long phone = Store.phoneCode(u16(p, 72), u32(p, 68));
		User u = null;
		if (mode >= 10000 && mode <= 99999999)
			u = store.users.get(mode);
		else
			for (User x : store.users.values())
				if (mode == 1088 && phone != 0 && x.phoneCode == phone || mode != 1088 && x.name.equals(account))
					u = x;
		if (u == null)
			return code(0x0232);
		if (!u.password.equals(str(p, 48, 20)))
			return code(0x0231);
		Session s = new Session();
		s.key = random.nextInt() | 0x100;
		s.address = c.socket.getInetAddress();
		s.tcpPort = u16(p, 32) != 0 ? u16(p, 32) : 5600;
		s.udpPort = u16(p, 34) != 0 ? u16(p, 34) : 5170;
		s.loginTime = s.lastSeen = System.currentTimeMillis();
		Session old = store.online.put(u.id, s);
		if (old != null && (!old.address.equals(s.address) || old.udpPort != s.udpPort))
			pusher.send(old, Pusher.packet(Pusher.LOGIN_OTHER, u.id, new byte[0]));
		byte[] r = new byte[84];
		put16(r, 0, old != null ? 0x0241 : 0x0230);
		put16(r, 2, 52);
		put32(r, 4, u.id);
		put32(r, 8, u.id);
		put32(r, 12, s.key);
		putStr(r, 32, u.name, 24);
		put16(r, 56, u.image);
		put16(r, 58, u.admin);
		put32(r, 60, u.money);
		put32(r, 64, u.diamonds);
		put32(r, 68, PanServer.now());
		put32(r, 72, PanServer.ip(s.address));
		put16(r, 76, s.tcpPort);
		put32(r, 80, u.headVersion);
		put32(r, 28, random.nextInt() | 1);
		PacketCipher.xorBodyAfterHeader(r);
		return r;
	}

	// LoginRequest: 60 admin name, 76 admin password (GBK, 16 bytes each); reply AdminSession
	private byte[] adminLogin(User me, Session s, byte[] p) {
		if (me.admin <= 0)
			return code(0x01A3);
		if (!me.adminName.equals(str(p, 60, 16)))
			return code(0x01A4);
		if (!me.adminPassword.equals(str(p, 76, 16)))
			return code(0x01A5);
		byte[] r = new byte[36];
		put16(r, 0, 0x01A0);
		put16(r, 2, 4);
		put32(r, 4, me.id);
		put32(r, 8, me.id);
		put32(r, 12, s.key);
		put32(r, 32, me.admin);
		return r;
	}

	// setInfoClient.SetExtendInfo: 32 text length, 36 GBK text, comma separated
	private byte[] profile(User me, byte[] p, int cmd) {
		String[] f = str(p, 36, Math.min(u16(p, 32), p.length - 36)).split(",", -1);
		if (cmd == 0x0270) { // name, image, age, address type, address, sex, visibility
			if (f.length < 6)
				return code(FAIL_TYPE);
			if (!f[0].isEmpty())
				me.name = f[0];
			me.image = number(f[1], me.image);
			me.age = number(f[2], me.age);
			me.addrType = number(f[3], me.addrType);
			me.address = number(f[4], me.address);
			me.sex = number(f[5], me.sex);
		} else {
			String[] into = cmd == 0x0272 ? me.extend : me.contact;
			for (int i = 0; i < into.length && i < f.length; i++)
				into[i] = f[i];
		}
		return code(cmd + 1);
	}

	static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	// UserDetailInfo layout (protocol.md 9.1)
	private byte[] detail(byte[] p, int reply) {
		User u = store.users.get(u32(p, 32));
		if (u == null)
			return code(FAIL_NOT_FOUND);
		byte[] r = new byte[372];
		put16(r, 0, reply);
		put32(r, 16, u.id);
		putStr(r, 20, u.name, 24);
		put16(r, 44, u.image);
		put16(r, 52, u.sex);
		put16(r, 54, u.age);
		put16(r, 58, u.address);
		putStr(r, 128, u.extend[0], 24);
		putStr(r, 152, u.contact[0], 12);
		putStr(r, 164, u.contact[1], 12);
		// animal, blood and star: the picker's index at 176.., its name (as SelectUtils lists them) at 180/184/186
		String[][] names = { SelectUtils.myAnimal, SelectUtils.myBlood, SelectUtils.myStar };
		for (int i = 0; i < 3; i++) {
			r[176 + i] = (byte) number(u.extend[3 + i] == null ? "" : u.extend[3 + i], 0);
			if (u.extend[3 + i] != null && r[176 + i] >= 0 && r[176 + i] < names[i].length)
				putStr(r, new int[] { 180, 184, 186 }[i], names[i][r[176 + i]], new int[] { 4, 2, 6 }[i]);
		}
		r[179] = (byte) number(u.extend[2] == null ? "" : u.extend[2], 0);
		// college, profession, homepage, employer, mail, signature, intro: (offset, length) at 192, text at 220
		String[] texts = { u.extend[1], u.extend[7], u.contact[6], u.contact[5], u.extend[6], u.extend[8], u.contact[7] };
		int pool = 0;
		for (int i = 0; i < texts.length; i++) {
			byte[] t = texts[i] == null ? new byte[0] : texts[i].getBytes(PanServer.GBK);
			int len = Math.min(Math.min(t.length, 35), 124 - pool);
			if (len <= 0)
				continue;
			put16(r, 192 + 4 * i, pool);
			put16(r, 194 + 4 * i, len);
			System.arraycopy(t, 0, r, 220 + pool, len);
			pool += len;
		}
		Session s = store.online.get(u.id);
		put32(r, 344, s == null ? 0 : (int) ((System.currentTimeMillis() - s.loginTime) / 1000));
		put32(r, 356, u.votes);
		put32(r, 360, u.money);
		put32(r, 364, u.diamonds);
		put32(r, 368, u.payCode != 0 ? 1 : 0);
		return r;
	}

	// getDestIPPort: 16 IP, 20 TCP port, 22 UDP port, 24 node id, 28 state (1 when I am in the peer's friends; 98/99
	// would say it refuses me), 32 online (> 256 online); a meeting's (a group id's) is this server as the client
	// reached it, port E, which takes the meeting's links
	private byte[] address(Conn c, User me, int id) {
		User u = store.users.get(id);
		if (u == null && store.groups.containsKey(id)) {
			byte[] r = new byte[36];
			put16(r, 0, 0x0322);
			put32(r, 4, id);
			put32(r, 16, PanServer.ip(c.socket.getLocalAddress()));
			put16(r, 20, server.portE);
			put16(r, 32, 0x0101);
			return r;
		}
		if (u == null)
			return code(FAIL_NOT_FOUND);
		Session s = store.online.get(id);
		byte[] r = new byte[36];
		put16(r, 0, 0x0322);
		put32(r, 4, id);
		put32(r, 28, u.friends.containsKey(me.id) ? 1 : 0);
		if (s == null)
			return r;
		put32(r, 16, PanServer.ip(s.address));
		put16(r, 20, s.tcpPort);
		put16(r, 22, s.udpPort);
		put16(r, 32, 0x0101);
		return r;
	}

	// getGroupIPPort (all members) / getGroupLight (online ones): 80-byte GroupIpParser records
	private byte[] groupAddresses(User me, byte[] p, int cmd) {
		int kind = new int[] { 9, 7, 6, 5, 8, 11 }[((cmd & 0x0F) - 3) / 2];
		Group g = store.group(u32(p, 8), kind);
		if (g == null)
			return code(FAIL_NOT_FOUND);
		if (!g.members.containsKey(me.id))
			return code(FAIL_NO_POWER);
		boolean onlineOnly = cmd >= 0x0331;
		List<byte[]> recs = new ArrayList<byte[]>();
		for (Map.Entry<Integer, Integer> m : g.members.entrySet()) {
			User u = store.users.get(m.getKey());
			Session s = store.online.get(m.getKey());
			if (u == null || onlineOnly && s == null)
				continue;
			byte[] rec = new byte[80];
			put32(rec, 0, u.id);
			putStr(rec, 4, u.name, 24);
			put16(rec, 28, s != null ? 1 : 0);
			put32(rec, 32, u.address);
			if (s != null) {
				put32(rec, 40, PanServer.ip(s.address));
				put16(rec, 44, s.udpPort);
				put16(rec, 46, 1);
				put32(rec, 52, (int) (s.lastSeen / 1000));
			}
			put16(rec, 48, g.id);
			put16(rec, 50, m.getValue());
			put32(rec, 60, 1 + m.getValue());
			put16(rec, 64, kind);
			recs.add(rec);
		}
		return pack(cmd + 1, recs, 80, false);
	}

	// ChatFetchThread: the chat packets kept while offline, of one chat type (0x06A1 friends, 0x06A2 departments, ..;
	// 0x06A9.. from one peer or group only); reply 16-byte header (2 = count), then the packets as they came
	private byte[] messages(User me, int cmd, int peer) {
		int i = cmd - 0x06A1;
		int chatType = new int[] { 2, 5, 6, 7, 8, 9, 11, 10 }[i % 8];
		List<byte[]> kept = store.messages.get(me.id);
		List<byte[]> found = new ArrayList<byte[]>();
		int size = 16;
		for (Iterator<byte[]> it = kept == null ? null : kept.iterator(); it != null && it.hasNext();) {
			byte[] m = it.next();
			if ((m[0] & 0xff) >> 4 != chatType || i >= 8 && u32(m, chatType == 2 ? 4 : 8) != peer)
				continue;
			found.add(m);
			size += m.length;
			it.remove();
		}
		byte[] r = new byte[size];
		put16(r, 0, cmd + 0x10);
		put16(r, 2, found.size());
		int pos = 16;
		for (byte[] m : found) {
			System.arraycopy(m, 0, r, pos, m.length);
			pos += m.length;
		}
		return r;
	}

	// ---------------------------------------------------------------- lists

	private User owner(User me, int target) {
		User u = store.users.get(target);
		return u != null ? u : me;
	}

	// 64-byte records: 0 owner, 4 id, 8 name, 32 image, 34 index, 36 my power, 38 members, 40 type, 44 enyear, 61 open
	private List<byte[]> typeRecords(int kind, User u) {
		List<byte[]> recs = new ArrayList<byte[]>();
		int index = 0;
		if (kind == 2) {
			Store.defaultType(u);
			for (Map.Entry<Integer, String> t : u.types.entrySet()) {
				byte[] rec = new byte[64];
				put32(rec, 0, u.id);
				put32(rec, 4, t.getKey());
				putStr(rec, 8, t.getValue(), 24);
				put16(rec, 34, index++);
				recs.add(rec);
			}
			return recs;
		}
		for (Group g : store.groupsOf(u.id, kind)) {
			byte[] rec = new byte[64];
			put32(rec, 0, g.owner);
			put32(rec, 4, g.id);
			putStr(rec, 8, g.remarks.getOrDefault(u.id, g.name), 24);
			put16(rec, 32, g.image);
			put16(rec, 34, g.orders.containsKey(u.id) ? g.orders.get(u.id) : index++);
			put16(rec, 36, g.members.get(u.id));
			put16(rec, 38, g.members.size());
			put32(rec, 40, g.type);
			put32(rec, 44, g.enyear);
			rec[61] = (byte) g.open;
			recs.add(rec);
		}
		return recs;
	}

	private List<byte[]> memberRecords(int kind, int scope, User me, int target) {
		List<byte[]> recs = new ArrayList<byte[]>();
		if (kind == 2) {
			User owner = scope == FRIENDS || scope == DEST_FRIENDS ? owner(me, target) : me;
			if (scope == DEST_FRIENDS) { // fans: who have the user (me for an id no user has) among their friends
				for (User u : store.users.values())
					if (u.friends.containsKey(owner.id))
						recs.add(member(u, u.id, u.friends.get(owner.id), 0, 0));
				return recs;
			}
			for (Map.Entry<Integer, Integer> f : owner.friends.entrySet()) {
				User u = store.users.get(f.getKey());
				if (u == null || scope == FRIEND_TYPE && f.getValue() != target)
					continue;
				// friend lists (0x0632/0x0720/0x0754) carry the friend at 4, its remark at 8, order at 34, type at 44
				byte[] rec = member(u, owner.id, u.id, f.getValue(), 0);
				Arrays.fill(rec, 8, 32, (byte) 0);
				putStr(rec, 8, remark(owner, u), 24);
				put16(rec, 34, owner.orders.getOrDefault(u.id, 0));
				recs.add(rec);
			}
			return recs;
		}
		List<Group> groups = scope == ALL ? store.groupsOf(me.id, kind) : new ArrayList<Group>();
		if (scope == ONE && store.group(target, kind) != null)
			groups.add(store.group(target, kind));
		for (Group g : groups)
			for (Map.Entry<Integer, Integer> m : g.members.entrySet()) {
				User u = store.users.get(m.getKey());
				if (u != null)
					recs.add(member(u, u.id, g.id, 0, m.getValue()));
			}
		return recs;
	}

	// 76-byte record: 0 / 4 user and group (or owner and friend), 8 nickname, 32 image, 34 online, 36 sex, 38 age,
	// 40 head version, 44 friend type, 60 address, 62 power
	private byte[] member(User u, int first, int second, int ext, int power) {
		byte[] rec = new byte[76];
		put32(rec, 0, first);
		put32(rec, 4, second);
		putStr(rec, 8, u.name, 24);
		put16(rec, 32, u.image);
		put16(rec, 34, store.isOnline(u.id) ? 1 : 0);
		putStr(rec, 36, u.sex == 1 ? "男" : "女", 2);
		put16(rec, 38, u.age);
		put32(rec, 40, u.headVersion);
		put32(rec, 44, ext);
		put16(rec, 60, u.address);
		put16(rec, 62, power);
		return rec;
	}

	// list sessions on B want one byte past the records; the single-shot clients on E take "not found" for none
	private byte[] list(Conn c, int reply, int size, List<byte[]> recs) {
		boolean session = c.port == server.portB;
		if (recs.isEmpty() && !session)
			return code(FAIL_NOT_FOUND);
		return pack(reply, recs, size, session && !recs.isEmpty());
	}

	/** 16-byte header (count at 2..3, 4..7 and 12..15), then the records. */
	static byte[] pack(int reply, List<byte[]> recs, int size, boolean pad) {
		byte[] r = new byte[16 + recs.size() * size + (pad ? 1 : 0)];
		put16(r, 0, reply);
		put16(r, 2, recs.size());
		put32(r, 4, recs.size());
		put32(r, 12, recs.size());
		for (int i = 0; i < recs.size(); i++)
			System.arraycopy(recs.get(i), 0, r, 16 + i * size, size);
		return r;
	}

	// SyncThread: 32-byte header (2 count, 12 data length, 16 T, 18 M, 20 T*64, 24/28 M*76), T type and M member records
	static byte[] sync(int reply, List<byte[]> types, List<byte[]> members) {
		int tl = types.size() * 64, ml = members.size() * 76;
		byte[] r = new byte[32 + tl + ml];
		put16(r, 0, reply);
		put16(r, 2, types.size() + members.size());
		put32(r, 12, tl + ml);
		put16(r, 16, types.size());
		put16(r, 18, members.size());
		put32(r, 20, tl);
		put32(r, 24, ml);
		put32(r, 28, ml);
		for (int i = 0; i < types.size(); i++)
			System.arraycopy(types.get(i), 0, r, 32 + i * 64, 64);
		for (int i = 0; i < members.size(); i++)
			System.arraycopy(members.get(i), 0, r, 32 + tl + i * 76, 76);
		return r;
	}

	// LookUserFor: 32 mode (1 id/name, 2 criteria), 34 page, 36..47 last ids, 48 id, 52 nickname, 76 online only,
	// 77 sex (0 any, 1 male, 2 female), 126 address, 128/129 age range. Reply 0x0772, 60-byte records (UserListParser)
	private byte[] search(byte[] p) {
		int mode = p[32], page = Math.max(1, Math.min(u16(p, 34), 200)), id = u32(p, 48);
		int after = Math.max(u32(p, 36), Math.max(u32(p, 40), u32(p, 44)));
		String name = str(p, 52, 24);
		int address = u16(p, 126), ageMin = p[128] & 0xff, ageMax = p[129] & 0xff;
		List<byte[]> recs = new ArrayList<byte[]>();
		for (User u : store.users.values()) {
			if (u.id <= after || recs.size() >= page)
				continue;
			if (mode == 1 && !(id > 0 ? u.id == id : !name.isEmpty() && u.name.contains(name)))
				continue;
			if (mode == 2 && (p[76] != 0 && !store.isOnline(u.id) || address != 0 && u.address != address
					|| ageMax > 0 && (u.age < ageMin || u.age > ageMax) || p[77] != 0 && u.sex != p[77]))
				continue;
			byte[] rec = new byte[60];
			put32(rec, 0, u.id);
			putStr(rec, 8, u.name, 24);
			put16(rec, 32, u.image);
			put16(rec, 34, store.isOnline(u.id) ? 1 : 0);
			putStr(rec, 36, u.sex == 1 ? "男" : "女", 2);
			put16(rec, 38, u.age);
			put32(rec, 40, u.headVersion);
			put16(rec, 56, u.address);
			recs.add(rec);
		}
		return recs.isEmpty() ? code(FAIL_NOT_FOUND) : pack(0x0772, recs, 60, false);
	}

	// ---------------------------------------------------------------- requests needing approval (AskInfo / Ack)

	// AskInfo body as the approver gets it pushed: 0 msg, 4 from, 8 to, 12 type, 16 enyear, 20 image, 22 name,
	// 46 dest name, 70 message
	static byte[] body(byte[] p) {
		return Arrays.copyOfRange(p, 32, Math.max(164, p.length));
	}

	static byte[] notice(int msg, User from, int to, String toName, int type) {
		byte[] b = new byte[132];
		put16(b, 0, msg);
		put32(b, 4, from.id);
		put32(b, 8, to);
		put32(b, 12, type);
		put16(b, 20, from.image);
		putStr(b, 22, from.name, 24);
		putStr(b, 46, toName, 24);
		return b;
	}

	private byte[] askFriend(User me, byte[] p) {
		User to = store.users.get(u32(p, 40));
		if (to == null)
			return code(FAIL_INVALID_ID);
		if (to.id == me.id)
			return code(0x0853);
		if (me.friends.containsKey(to.id) || store.asks.containsKey("F:" + me.id + ":" + to.id)) // repeated
			return code(0x0854);
		store.asks.put("F:" + me.id + ":" + to.id, body(p));
		pusher.push(to.id, 0x0860, body(p));
		return code(store.isOnline(to.id) ? 0x0858 : 0x0859);
	}

	// UserEditInfo from the one asked: 32 the asker, 100 the friend type to put the asker in
	private byte[] ackFriend(User me, byte[] p, int cmd) {
		User from = store.users.get(u32(p, 32));
		if (from == null)
			return code(FAIL_INVALID_ID);
		if (store.asks.remove("F:" + from.id + ":" + me.id) == null)
			return code(FAIL_NOT_FOUND);
		if (cmd == 0x0861) {
			int type = u32(p, 100);
			me.friends.put(from.id, me.types.containsKey(type) ? type : store.firstType(me));
			from.friends.put(me.id, store.firstType(from));
			me.added.put(from.id, PanServer.now());
			from.added.put(me.id, PanServer.now());
		}
		pusher.push(from.id, cmd + 1, notice(cmd + 1, me, from.id, from.name, 2)); // the asker gets ADD_FRIEND_CONFINEACK / REFUSEACK
		return code(cmd + 1);
	}

	private byte[] askGroup(User me, byte[] p, int[] a) {
		int kind = a[0];
		int[] row = GROUPS[a[2]];
		int ok = row[2 + a[1]];
		if (a[1] == CREATE) {
			String name = str(p, 78, 24);
			if (name.isEmpty())
				return code(FAIL_TYPE);
			for (Group g : store.groups.values())
				if (g.kind == kind && g.name.equals(name))
					return code(ok + 2);
			List<User> admins = new ArrayList<User>();
			for (User u : store.users.values())
				if (u.admin > 0)
					admins.add(u);
			if (me.admin > 0 || admins.isEmpty()) {
				Group g = store.addGroup(kind, name, me.id);
				g.image = u16(p, 52);
				g.type = u32(p, 44);
				g.enyear = u32(p, 48);
				byte[] r = code(ok);
				put32(r, 4, g.id);
				return r;
			}
			store.asks.put("C:" + kind + ":" + me.id, body(p));
			for (User admin : admins)
				pusher.push(admin.id, row[6], body(p));
			return code(ok + 5);
		}
		Group g = store.group(u32(p, 40), kind);
		if (g == null)
			return code(FAIL_NOT_FOUND);
		Integer power = g.members.get(me.id);
		if (a[1] == JOIN) {
			if (power != null)
				return code(ok + 2);
			if (g.bans.containsKey(me.id))
				return code(ok + 3);
			if (g.open < 2) // open levels as OpenLevelUtils: 3 anyone, 2 on approval, 1 not by asking, 0 closed
				return code(ok + 1);
			if (g.open > 2) {
				g.members.put(me.id, Store.MEMBER);
				return code(ok);
			}
		} else {
			if (power == null)
				return code(FAIL_NO_POWER);
			if (power > Store.MEMBER)
				return code(ok + 2);
		}
		store.asks.put((a[1] == JOIN ? "J:" : "A:") + g.id + ":" + me.id, body(p));
		pusher.push(g.owner, row[5 + a[1]], body(p));
		return code(store.isOnline(g.owner) ? ok + 6 : ok + 7);
	}

	// AckClient bodies: UserEditInfo / UserInfo (32 asker, 36 group), GroupEditInfo (32 asker, 40 name, 96 type,
	// 100 enyear, 117 open level)
	private byte[] ackGroup(User me, byte[] p, int cmd, int[] a) {
		int kind = a[0];
		boolean agree = a[2] == 1;
		User from = store.users.get(u32(p, 32));
		if (a[1] == CREATE) {
			if (me.admin <= 0)
				return code(FAIL_NO_POWER);
			byte[] ask = from == null ? null : store.asks.remove("C:" + kind + ":" + from.id);
			if (ask == null)
				return code(FAIL_NOT_FOUND);
			int id = 0;
			String name = str(p, 40, 24).isEmpty() ? str(ask, 46, 24) : str(p, 40, 24);
			if (agree) {
				Group g = store.addGroup(kind, name, from.id);
				g.image = u16(ask, 20);
				g.type = u32(p, 96);
				g.enyear = u32(p, 100);
				g.open = p.length > 117 ? p[117] : 0;
				id = g.id;
			}
			pusher.push(from.id, cmd + 1, notice(cmd + 1, me, id, name, kind)); // the asker gets *_CONFINEACK or *_REFUSEACK
			byte[] r = code(cmd + 1);
			put32(r, 4, id);
			return r;
		}
		Group g = store.group(u32(p, 36), kind);
		if (g == null)
			return code(FAIL_NOT_FOUND);
		if (a[1] == INVITE) { // the one added answers the notice: refusing takes it out again
			store.asks.remove("I:" + g.id + ":" + me.id);
			if (!agree)
				store.leave(g, me.id);
			if (from != null && from.id != me.id)
				pusher.push(from.id, cmd, notice(cmd, me, g.id, g.name, kind));
			return code(cmd);
		}
		if (me.admin <= 0 && !(a[1] == JOIN ? manages(g, me) : g.owner == me.id))
			return code(FAIL_NO_POWER);
		if (from == null || store.asks.remove((a[1] == JOIN ? "J:" : "A:") + g.id + ":" + from.id) == null)
			return code(FAIL_NOT_FOUND);
		if (agree && a[1] == JOIN)
			g.members.put(from.id, Store.MEMBER);
		if (agree && a[1] == APPLY && g.members.containsKey(from.id))
			g.members.put(from.id, Store.OFFICER);
		pusher.push(from.id, cmd + 1, notice(cmd + 1, me, g.id, g.name, kind));
		return code(cmd + 1);
	}

	static boolean manages(Group g, User u) {
		Integer power = g.members.get(u.id);
		return u.admin > 0 || power != null && power >= Store.OFFICER;
	}

	// ---------------------------------------------------------------- edits (EditClient) and reads (getClient)

	// UserInfo: 32 user, 36 group / friend type, 40 nickname, 76 type, 94 power.
	// GroupInfo: 32 user, 36 group / friend type, 40 name, 64 image, 72 type, 76 enyear, 93 open level
	private byte[] edit(User me, byte[] p, int cmd, int[] e) {
		int kind = e[0], op = e[1], user = u32(p, 32), target = u32(p, 36);
		byte[] r = code(e[2]);
		if (kind == 2)
			return editFriends(me, p, op, user, target, r);
		if (op == ADD_TYPE) { // an administrator creates a group
			if (me.admin <= 0)
				return code(FAIL_NO_POWER);
			String name = str(p, 40, 24);
			if (name.isEmpty())
				return code(FAIL_TYPE);
			Group g = store.addGroup(kind, name, me.id);
			setGroup(g, p);
			put32(r, 4, g.id);
			return r;
		}
		Group g = store.group(target, kind);
		if (g == null)
			return code(FAIL_NOT_FOUND);
		switch (op) {
		case ADD_USER:
			if (!manages(g, me))
				return code(FAIL_NO_POWER);
			if (!store.users.containsKey(user))
				return code(FAIL_INVALID_ID);
			if (!g.members.containsKey(user)) {
				g.members.put(user, Store.MEMBER);
				store.asks.put("I:" + g.id + ":" + user, new byte[0]);
				pusher.push(user, GROUPS[row(kind)][8], notice(GROUPS[row(kind)][8], me, g.id, g.name, kind));
			}
			return r;
		case DELETE_USER:
			if (!g.members.containsKey(user))
				return code(FAIL_NOT_FOUND);
			if (user != me.id && !(me.admin > 0 || manages(g, me) && g.members.get(user) < g.members.get(me.id)))
				return code(FAIL_NO_POWER);
			store.leave(g, user);
			if (g.members.isEmpty())
				store.groups.remove(g.id);
			return r;
		case EDIT_USER: // a member's name and place in the group, by the member or a manager
			if (!g.members.containsKey(user))
				return code(FAIL_NOT_FOUND);
			if (user != me.id && !manages(g, me))
				return code(FAIL_NO_POWER);
			name(g.nicknames, g.places, user, p);
			return r;
		case APPOINT:
			if (me.admin <= 0 && g.owner != me.id)
				return code(FAIL_NO_POWER);
			if (!g.members.containsKey(user) || user == g.owner)
				return code(FAIL_NOT_FOUND);
			g.members.put(user, Math.min(u16(p, 94), Store.OWNER - 1));
			return r;
		case DELETE_TYPE:
			if (me.admin <= 0 && g.owner != me.id)
				return code(FAIL_NO_POWER);
			store.groups.remove(g.id);
			return r;
		default: // EDIT_TYPE: my name for the group and its place in my list; MOVE_TYPE
			if (!g.members.containsKey(me.id))
				return code(FAIL_NOT_FOUND);
			if (op == EDIT_TYPE)
				name(g.remarks, g.orders, me.id, p);
			return r;
		}
	}

	// UserInfo / GroupInfo: 40 name, 66 place
	static void name(Map<Integer, String> names, Map<Integer, Integer> places, int user, byte[] p) {
		if (!str(p, 40, 24).isEmpty())
			names.put(user, str(p, 40, 24));
		places.put(user, u16(p, 66));
	}

	static int row(int kind) {
		for (int i = 0; i < GROUPS.length; i++)
			if (GROUPS[i][0] == kind)
				return i;
		return 0;
	}

	private void setGroup(Group g, byte[] p) {
		g.image = u16(p, 64);
		g.type = u32(p, 72);
		g.enyear = u32(p, 76);
		g.open = p.length > 93 ? p[93] : 0;
	}

	private byte[] editFriends(User me, byte[] p, int op, int user, int type, byte[] r) {
		switch (op) {
		case ADD_USER:
			if (!store.users.containsKey(user) || user == me.id)
				return code(FAIL_INVALID_ID);
			me.friends.put(user, me.types.containsKey(type) ? type : store.firstType(me));
			me.added.put(user, PanServer.now());
			return r;
		case EDIT_USER: // (me, friend) or the friend at 32: remark (40), order (66) and type (76)
			int friend = user == me.id ? type : user;
			if (!me.friends.containsKey(friend))
				return code(FAIL_NOT_FOUND);
			if (me.types.containsKey(u32(p, 76)))
				me.friends.put(friend, u32(p, 76));
			me.remarks.put(friend, str(p, 40, 24));
			me.orders.put(friend, u16(p, 66));
			return r;
		case DELETE_USER:
			if (me.friends.remove(user) == null && me.friends.remove(type) == null)
				return code(FAIL_NOT_FOUND);
			return r;
		case ADD_TYPE: // the id asked for at 36, or the next free one
			int id = type;
			if (id <= 0 || me.types.containsKey(id))
				for (int t : me.types.keySet())
					id = Math.max(id, t + 1);
			me.types.put(id, str(p, 40, 24));
			put32(r, 4, id);
			return r;
		case DELETE_TYPE:
			if (!me.types.containsKey(type))
				return code(FAIL_NOT_FOUND);
			if (me.types.size() == 1)
				return code(FAIL_NO_POWER);
			me.types.remove(type);
			for (Map.Entry<Integer, Integer> f : me.friends.entrySet())
				if (f.getValue() == type)
					f.setValue(store.firstType(me));
			return r;
		default: // EDIT_TYPE, MOVE_TYPE
			if (!me.types.containsKey(type))
				return code(FAIL_NOT_FOUND);
			if (op == EDIT_TYPE && !str(p, 40, 24).isEmpty())
				me.types.put(type, str(p, 40, 24));
			return r;
		}
	}

	// getClient.GetEditUser: UserEditInfo(byte[]) reply, body at 16; for a friend (group = the owner) the remark at 48,
	// the order at 74, the friend type as the power at 102 and the time it was added at 108
	private byte[] editUser(int userId, int groupId, int kind, int reply) {
		User u = store.users.get(userId);
		Group g = kind == 2 ? null : store.group(groupId, kind);
		if (u == null || kind != 2 && (g == null || !g.members.containsKey(userId)))
			return code(FAIL_NOT_FOUND);
		User owner = kind == 2 ? store.users.get(groupId) : null;
		boolean friend = owner != null && owner.friends.containsKey(userId);
		byte[] r = new byte[124];
		put16(r, 0, reply);
		put32(r, 16, u.id);
		put32(r, 20, groupId);
		putStr(r, 24, u.name, 24);
		putStr(r, 48, friend ? remark(owner, u) : g == null ? u.name : g.nicknames.getOrDefault(u.id, u.name), 24);
		put16(r, 72, u.image);
		put16(r, 74, friend ? owner.orders.getOrDefault(userId, 0) : g == null ? (store.isOnline(u.id) ? 1 : 0) : g.places.getOrDefault(u.id, 0));
		putStr(r, 76, u.sex == 1 ? "男" : "女", 2);
		put16(r, 78, u.age);
		put32(r, 80, u.headVersion);
		put32(r, 84, kind);
		put16(r, 100, u.address);
		put16(r, 102, g != null ? g.members.get(userId) : friend ? owner.friends.get(userId) : 0);
		put32(r, 108, friend ? owner.added.getOrDefault(userId, 0) : 0);
		return r;
	}

	static String remark(User owner, User friend) {
		String remark = owner.remarks.get(friend.id);
		return remark == null || remark.isEmpty() ? friend.name : remark;
	}

	// getClient.GetEditType: GroupEditInfo(byte[]) reply, body at 16
	private byte[] editType(User me, int groupId, int kind, int reply) {
		Group g = store.group(groupId, kind);
		if (g == null)
			return code(FAIL_NOT_FOUND);
		Integer power = g.members.get(me.id);
		byte[] r = new byte[104];
		put16(r, 0, reply);
		put32(r, 16, me.id);
		put32(r, 20, g.id);
		putStr(r, 24, g.name, 24);
		putStr(r, 48, g.remarks.getOrDefault(me.id, g.name), 24); // my name for it
		put16(r, 72, g.image);
		put16(r, 74, g.orders.getOrDefault(me.id, 0));
		put16(r, 76, power == null ? 0 : power);
		put16(r, 78, g.members.size());
		put32(r, 80, g.type);
		put32(r, 84, g.enyear);
		r[101] = (byte) g.open;
		return r;
	}

	// getClient.GetAdminUser: UserAdminInfo(byte[]) reply; 132 / 136 the rating counts (花蛋救罚 / 扰骗失空, a byte
	// each), 148.. flower, egg, save, kick (u16)
	private byte[] adminUser(User me, int userId) {
		if (me.admin <= 0)
			return code(FAIL_NO_POWER);
		User u = store.users.get(userId);
		if (u == null)
			return code(FAIL_NOT_FOUND);
		byte[] r = editUser(userId, 0, 2, 0x0808);
		r = Arrays.copyOf(r, 164);
		Session s = store.online.get(userId);
		put32(r, 92, s == null ? 0 : PanServer.ip(s.address));
		if (s != null) { // this login: 116 its online time (s), 156 its address, 160 its time (unix s)
			put32(r, 116, (int) ((System.currentTimeMillis() - s.loginTime) / 1000));
			put32(r, 156, PanServer.ip(s.address));
			put32(r, 160, (int) (s.loginTime / 1000));
		}
		put32(r, 102, u.admin);
		put32(r, 112, u.diamonds);
		put32(r, 124, u.votes);
		put32(r, 128, u.money);
		put32(r, 132, marks(u, 0));
		put32(r, 136, marks(u, 4));
		for (int i = 0; i < 4; i++) // flower, egg, save, kick
			put16(r, 148 + 2 * i, u.marks[i]);
		return r;
	}

	// four of a user's rating counts, a byte each, the first lowest
	static int marks(User u, int first) {
		int v = 0;
		for (int i = 3; i >= 0; i--)
			v = v << 8 | Math.min(u.marks[first + i], 255);
		return v;
	}

	// ---------------------------------------------------------------- administration

	// AdminGroupFor: 32 sub-type (2 = id range 64..71); reply 60-byte AdminGroupList records
	private byte[] adminGroups(User me, byte[] p, int cmd) {
		if (me.admin <= 0)
			return code(FAIL_NO_POWER);
		int kind = ADMIN_KINDS[cmd - 0x0142];
		int from = u32(p, 64), to = u32(p, 68);
		List<byte[]> recs = new ArrayList<byte[]>();
		for (Group g : store.groups.values())
			if (g.kind == kind && !(p[32] == 2 && to > 0 && (g.id < from || g.id > to)))
				recs.add(groupRecord(g));
		return recs.isEmpty() ? code(FAIL_NOT_FOUND) : pack(cmd + 0x10, recs, 60, false);
	}

	// 60-byte AdminGroupList record: 0 id, 4 name, 28 type, 32 enyear, 36 image, 38 members, 40 most members
	static byte[] groupRecord(Group g) {
		byte[] rec = new byte[60];
		put32(rec, 0, g.id);
		putStr(rec, 4, g.name, 24);
		put32(rec, 28, g.type);
		put32(rec, 32, g.enyear);
		put16(rec, 36, g.image);
		put16(rec, 38, g.members.size());
		put16(rec, 40, 100);
		return rec;
	}

	// LookGroupFor (searGroupClient): 40 mode (0 by id or name, 1 by conditions, which it leaves empty), 44 group id
	// (0: by name), 48 name GBK; reply REPLY_SEARCH_* with up to 50 AdminGroupList records
	private byte[] searchGroups(byte[] p, int cmd) {
		int kind = cmd == 0x0773 ? 9 : cmd == 0x0775 ? 6 : cmd == 0x0777 ? 11 : cmd == 0x0785 ? 5 : cmd == 0x0786 ? 8 : 7;
		int id = u32(p, 44);
		String name = str(p, 48, 24);
		List<byte[]> recs = new ArrayList<byte[]>();
		for (Group g : store.groups.values())
			if (g.kind == kind && recs.size() < 50 && (p[40] != 0 || (id > 0 ? g.id == id : !name.isEmpty() && g.name.contains(name))))
				recs.add(groupRecord(g));
		return recs.isEmpty() ? code(FAIL_NOT_FOUND) : pack(cmd < 0x0785 ? cmd + 1 : cmd + 0x10, recs, 60, false);
	}

	// EditClient.editGroup (GroupInfo): by an administrator or the group's owner or deputy
	private byte[] adminEditGroup(User me, byte[] p, int cmd) {
		Group g = store.group(u32(p, 36), ADMIN_KINDS[cmd - 0x0162]);
		if (g == null)
			return code(FAIL_NOT_FOUND);
		if (me.admin <= 0 && !(g.members.containsKey(me.id) && g.members.get(me.id) > Store.OFFICER))
			return code(FAIL_NO_POWER);
		if (!str(p, 40, 24).isEmpty())
			g.name = str(p, 40, 24);
		setGroup(g, p);
		return code(cmd);
	}

	// AdminMemberClient: 36 group or user; fans (0x0171), members of a group (0x0172..0x0177), all users (0x0178),
	// friends (0x0179); 76-byte AdminMemberListParser records (64 / 68: the rating counts 花蛋救罚 / 扰骗失空, a byte each)
	private byte[] adminMembers(User me, byte[] p, int cmd) {
		int target = u32(p, 36);
		if ((cmd == 0x0171 || cmd == 0x0179) && !store.users.containsKey(target))
			target = me.id; // the Friend tab asks with 1: my own fans / friends
		Group of = cmd >= 0x0172 && cmd <= 0x0177 ? store.group(target, ADMIN_KINDS[cmd - 0x0172]) : null;
		if (me.admin <= 0 && (of == null || !manages(of, me))) // a group's owner and officers manage its members
			return code(FAIL_NO_POWER);
		Map<Integer, Integer> ids = new HashMap<Integer, Integer>();
		if (cmd == 0x0171 || cmd == 0x0178) {
			for (User u : store.users.values())
				if (cmd == 0x0178 || u.friends.containsKey(target))
					ids.put(u.id, u.admin);
		} else if (cmd == 0x0179) {
			User u = store.users.get(target);
			if (u != null)
				for (int f : u.friends.keySet())
					ids.put(f, 0);
		} else {
			Group g = store.group(target, ADMIN_KINDS[cmd - 0x0172]);
			if (g != null)
				ids.putAll(g.members);
		}
		List<byte[]> recs = new ArrayList<byte[]>();
		for (Map.Entry<Integer, Integer> e : ids.entrySet()) {
			User u = store.users.get(e.getKey());
			if (u == null)
				continue;
			Session s = store.online.get(u.id);
			byte[] rec = new byte[76];
			put32(rec, 0, u.id);
			putStr(rec, 4, u.name, 24);
			putStr(rec, 28, u.sex == 1 ? "男" : "女", 2);
			put16(rec, 30, u.age);
			putStr(rec, 32, s == null ? "" : s.address.getHostAddress(), 16);
			put16(rec, 48, u.image);
			put32(rec, 52, s == null ? 0 : 1);
			put32(rec, 56, e.getValue());
			put32(rec, 60, u.diamonds);
			put32(rec, 64, marks(u, 0));
			put32(rec, 68, marks(u, 4));
			recs.add(rec);
		}
		return recs.isEmpty() ? code(FAIL_NOT_FOUND) : pack(cmd + 0x10, recs, 76, false);
	}

	// setClient: TypeInfo 42 hours; member bans 0x0351..0x0356 (32 group, 36 user), whole-group bans 0x0357..0x035C
	// (32 10000, 36 group)
	private byte[] ban(User me, byte[] p, int cmd) {
		int i = (cmd - 0x0351) % 6;
		Group g = store.group(u32(p, cmd <= 0x0356 ? 32 : 36), BAN_KINDS[i]);
		if (g == null)
			return code(FAIL_NOT_FOUND);
		Integer power = g.members.get(me.id); // members: officers and up (as BanMemberDialog), the group: deputies and up
		if (me.admin <= 0 && (power == null || power <= (cmd <= 0x0356 ? Store.MEMBER : Store.OFFICER)))
			return code(FAIL_NO_POWER);
		int hours = u16(p, 42);
		if (cmd <= 0x0356) {
			if (hours == 0)
				g.bans.remove(u32(p, 36));
			else
				g.bans.put(u32(p, 36), new int[] { hours, PanServer.now() });
		} else {
			g.banHours = hours;
			g.banTime = PanServer.now();
		}
		return code(cmd);
	}

	// getClient.GetBanned*: 4 hours, 6 kind, 8 time (big-endian)
	private byte[] banState(byte[] p, int cmd) {
		int i = (cmd - 0x0361) % 6;
		Group g = store.group(u32(p, 36), BAN_KINDS[i]);
		if (g == null)
			return code(FAIL_NOT_FOUND);
		int[] ban = cmd <= 0x0366 ? g.bans.get(u32(p, 32)) : new int[] { g.banHours, g.banTime };
		byte[] r = code(cmd);
		if (ban != null) {
			put16(r, 4, ban[0]);
			for (int k = 0; k < 4; k++) // the ban dialogs read the time big-endian
				r[8 + k] = (byte) (ban[1] >> (24 - 8 * k));
		}
		put16(r, 6, g.kind);
		return r;
	}

	// ---------------------------------------------------------------- money and marks

	// UserMoneyInfo / UserDiamondInfo: 16 id, 20 diamonds (a byte per colour), 24 time, 28 point, 32 score, 36 money,
	// 40 coins got for score; per colour at 48 + 12 * colour: its count, the price of one more
	private byte[] money(User u, int reply) {
		byte[] r = new byte[96];
		put16(r, 0, reply);
		put32(r, 16, u.id);
		put32(r, 20, u.diamonds);
		Session s = store.online.get(u.id);
		put32(r, 24, s == null ? 0 : (int) ((System.currentTimeMillis() - s.loginTime) / 1000));
		put32(r, 32, (u.votes + u.score) * 100);
		put32(r, 36, u.money * 100);
		put32(r, 40, u.exchanged);
		for (int colour = 0; colour < 4; colour++) {
			r[48 + 12 * colour] = (byte) (u.diamonds >> (8 * colour));
			r[49 + 12 * colour] = 100;
		}
		return r;
	}

	private byte[] groupDiamonds(int groupId) {
		Group g = store.groups.get(groupId);
		if (g == null)
			return code(FAIL_NOT_FOUND);
		byte[] r = new byte[96];
		put16(r, 0, 0x02AB);
		put32(r, 16, g.id);
		put32(r, 20, g.diamonds);
		put32(r, 32, g.votes * 100);
		return r;
	}

	// markClient: TypeInfo 36 the user or group, 40 guard code, 42 amount
	private byte[] mark(User me, byte[] p, int cmd) {
		int target = u32(p, 36), amount = Math.max(1, u16(p, 42));
		boolean toGroup = cmd == 0x02C1 || cmd == 0x02C3 || cmd == 0x02C7;
		User u = toGroup ? null : store.users.get(target);
		Group g = toGroup ? store.groups.get(target) : null;
		if (toGroup ? g == null : u == null)
			return code(FAIL_INVALID_ID);
		switch (cmd) {
		case 0x02C2: // rate a user: the rating at 42 counts in its marks
		case 0x02C3: // vote for a group; both reply byte 4 my votes today, byte 8 the most a day (20 + gold diamonds)
			if (me.votedDay != PanServer.now() / 86400)
				me.voted = 0;
			me.votedDay = PanServer.now() / 86400;
			if (toGroup)
				g.votes++;
			else {
				u.votes++;
				u.marks[Math.min(u16(p, 42), 7)]++;
			}
			byte[] r = code(toGroup ? 0x02C6 : 0x02C5);
			r[4] = (byte) ++me.voted;
			r[8] = (byte) (20 + (me.diamonds >> 24 & 0xff));
			return r;
		case 0x02A9: // give a diamond of the colour at 42 (0 green .. 3 gold), one I have
		case 0x02C1:
			int colour = u16(p, 42);
			if (colour > 3 || (me.diamonds >> (8 * colour) & 0xff) == 0) // markClient calls back only on the awaited reply or a failure code under 20
				return code(FAIL_NO_POWER);
			me.diamonds -= 1 << (8 * colour);
			if (toGroup)
				g.diamonds = addDiamond(g.diamonds, colour);
			else
				u.diamonds = addDiamond(u.diamonds, colour);
			return given(toGroup ? 0x02C4 : 0x02B3, me, toGroup ? g.diamonds : u.diamonds);
		case 0x02A8: // buy a diamond of a colour (0 green .. 3 gold) for 100; reply 4 money, 8 a byte per colour
			if (me.money < 100)
				return code(FAIL_NO_POWER);
			me.money -= 100;
			me.diamonds = addDiamond(me.diamonds, u16(p, 42) & 3);
			return given(0x02B2, me, me.diamonds);
		case 0x02A7: // exchange score for coins, 100 a coin; reply 4 money, 8 the score exchanged so far
			if (me.votes + me.score - me.exchanged * 100 < amount * 100)
				return code(FAIL_NO_POWER);
			me.exchanged += amount;
			me.money += amount;
			return given(0x02B1, me, me.exchanged * 100 * 100);
		case 0x02B0: // give a user the amount at 42; reply 4 my money, 8 its money (x100)
		case 0x02C7: // lift a group a level with the amount; reply 4 my money, 8 its level (x100)
			if (me.money < amount)
				return code(FAIL_NO_POWER);
			me.money -= amount;
			if (toGroup)
				g.votes += amount;
			else
				u.money += amount;
			return toGroup ? given(0x02C8, me, ++g.level * 100) : given(0x02B4, me, u.money * 100);
		}
		return code(FAIL_COMMAND);
	}

	// the replies to what I give: 4 my money in hundredths, 8 the value the reply names (diamonds a byte each, hundredths)
	static byte[] given(int reply, User me, int value) {
		byte[] r = code(reply);
		put32(r, 4, me.money * 100);
		put32(r, 8, value);
		return r;
	}

	static int addDiamond(int diamonds, int colour) {
		int n = diamonds >> (8 * colour) & 0xff;
		return n >= 15 ? diamonds : diamonds + (1 << (8 * colour));
	}

	// ---------------------------------------------------------------- heads and files

	// getHeadClient TCP: 16-byte header (2 = JPEG length), then the JPEG
	private byte[] head(int id) {
		User u = store.users.get(id);
		if (u == null || u.head == null)
			return code(FAIL_NOT_FOUND);
		byte[] r = new byte[16 + u.head.length];
		put16(r, 0, 0x0299);
		put16(r, 2, u.head.length);
		System.arraycopy(u.head, 0, r, 16, u.head.length);
		return r;
	}

	// batch: 16-byte header (2 blocks, 12 total length), blocks at 8-byte steps: 32-byte header (8 id, 12 size), JPEG
	private byte[] heads(byte[] p) {
		List<User> found = new ArrayList<User>();
		for (int i = 32; i + 4 <= p.length && i < 72; i += 4) {
			User u = store.users.get(u32(p, i));
			if (u != null && u.head != null)
				found.add(u);
		}
		if (found.isEmpty())
			return code(FAIL_NOT_FOUND);
		int total = 16;
		for (User u : found)
			total = (total + 32 + u.head.length + 7) / 8 * 8;
		byte[] r = new byte[total];
		put16(r, 0, 0x029B);
		put16(r, 2, found.size());
		put32(r, 12, total);
		int pos = 16;
		for (User u : found) {
			put32(r, pos + 8, u.id);
			put32(r, pos + 12, u.head.length);
			System.arraycopy(u.head, 0, r, pos + 32, u.head.length);
			pos = (pos + 32 + u.head.length + 7) / 8 * 8;
		}
		return r;
	}

	// files of chat messages, by server name at 40: 0x0439 / 0x0412.. upload (size at 32), 0x0440 / 0x0422.. download
	private byte[] file(Conn c, byte[] p, int cmd) throws IOException {
		String name = str(p, 40, p.length - 40);
		c.close = true;
		boolean big = cmd < 0x0439;
		if (cmd == 0x0439 || cmd >= 0x0412 && cmd <= 0x0418) {
			int size = u32(p, 32);
			byte[] ok = code(100);
			c.out.write(ok);
			c.out.flush();
			byte[] data = readUp(c, new byte[0], Math.max(0, size));
			synchronized (store) {
				store.files.put(name, data);
			}
			return null;
		}
		byte[] data;
		synchronized (store) {
			data = store.files.get(name);
		}
		if (data == null)
			return code(FAIL_NOT_FOUND);
		byte[] r = code(100);
		if (big)
			put32(r, 2, data.length);
		c.out.write(r);
		c.out.write(data);
		c.out.flush();
		return null;
	}

	// the server route (ServerPlainSender, MediaMessageSender on E): a chat packet sealed with packHeaderChecked; types
	// 2/4/5/6 carry after it, at ((size + 4) / 8) * 8, a 64-byte file head (length at +8, GBK name at +16) and the
	// file, which is kept by its name for MessageDownloadTask. The packet is relayed as the UDP relay does (kept for
	// one offline); 100 tells the sender it is kept.
	private byte[] chat(Conn c, byte[] p) throws IOException {
		int size = 32 + u16(p, 2), type = p[0] & 0x0F;
		boolean withFile = type == 2 || type == 4 || type == 5 || type == 6;
		int head = (size + 4) / 8 * 8;
		p = readUp(c, p, withFile ? head + 64 : size);
		if (p.length < (withFile ? head + 64 : size))
			return code(FAIL_COMMAND);
		byte[] open = p.clone();
		PacketCipher.xorBodyAfterHeader(open);
		if (withFile) {
			p = readUp(c, p, head + 64 + Math.max(0, u32(open, head + 8)));
			PacketCipher.xorBodyAfterHeader(p);
			synchronized (store) {
				store.files.put(str(p, head + 16, 48), Arrays.copyOfRange(p, head + 64, p.length));
			}
		} else
			p = open;
		synchronized (store) {
			if (!store.online.containsKey(u32(p, 4)))
				return code(FAIL_NOT_VERIFIED);
			pusher.relay(Arrays.copyOf(p, size), u32(p, 4), u32(p, 8));
		}
		return code(100);
	}

	// a member's link to the meeting at 8 (UpMeetingThread 0x4248 up, DownMeetingThread 0x4249 down): answered 100 in
	// 8 bytes as a peer answers a link; one not of the group's members is refused and closed. Each frame that comes up
	// a link (byte 1 0x60..0x6F, the body of the length at 2) goes down the other members' 0x4249 links in the
	// meeting's name (sender = the meeting, as DownMeetingThread takes them); bytes between frames (UpMeetingThread
	// ends a video frame with one) are passed over.
	private byte[] meeting(Conn c, byte[] p, int cmd) throws IOException {
		int me = u32(p, 4);
		Group g;
		synchronized (store) {
			g = store.groups.get(u32(p, 8));
			if (g != null && !g.members.containsKey(me))
				g = null;
		}
		byte[] r = new byte[8];
		r[0] = (byte) (g == null ? FAIL_NO_POWER : 100);
		c.out.write(r);
		c.out.flush();
		c.close = true;
		if (g == null)
			return null;
		c.socket.setSoTimeout(0);
		synchronized (store) {
			if (cmd == 0x4249)
				g.links.put(me, c.out);
		}
		try {
			for (byte[] f = readUp(c, new byte[0], 2); f.length == 2; f = readUp(c, new byte[0], 2)) {
				while (f.length == 2 && (f[1] & 0xF0) != 0x60)
					f = readUp(c, new byte[] { f[1] }, 2);
				f = readUp(c, f, 32);
				if (f.length == 32)
					f = readUp(c, f, 32 + u16(f, 2));
				if (f.length < 32 || f.length < 32 + u16(f, 2))
					break;
				put32(f, 4, g.id);
				List<OutputStream> links = new ArrayList<OutputStream>();
				synchronized (store) {
					for (Map.Entry<Integer, OutputStream> l : g.links.entrySet())
						if (l.getKey() != me)
							links.add(l.getValue());
				}
				for (OutputStream out : links) {
					synchronized (out) {
						try {
							out.write(f);
							out.flush();
						} catch (IOException e) {
						}
					}
				}
			}
		} finally {
			synchronized (store) {
				if (g.links.get(me) == c.out)
					g.links.remove(me);
			}
		}
		return null;
	}

	/** The request topped up from the connection to the given size (or as far as it goes). */
	static byte[] readUp(Conn c, byte[] p, int size) throws IOException {
		if (p.length >= size)
			return p;
		int n = p.length;
		p = Arrays.copyOf(p, size);
		while (n < size) {
			int r = c.in.read(p, n, size - n);
			if (r < 0)
				return Arrays.copyOf(p, n);
			n += r;
		}
		return p;
	}
}
