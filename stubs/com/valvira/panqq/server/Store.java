// The replacement server's state, all in memory: accounts, friend types and friends, groups of each kind with their
// members, online sessions, requests waiting for approval and pushes waiting for an offline user; seeded from a text file.
package com.valvira.panqq.server;

import com.valvira.panqq.Md5Base64Encoder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

class Store {
	static final int OWNER = 4, OFFICER = 2, MEMBER = 1; // the client's powers 1..4 (3 is a deputy)

	static class User {
		int id;
		String name = "";
		String password = ""; // first 20 chars of Base64(MD5(password)), as the client sends it
		long phoneCode; // prefix << 32 | low part, computed as the client computes it from the 11 digits
		int image, sex = 1, age, addrType, address, allow = 1; // sex as the client counts it: 1 male, 2 female
		int admin;
		String adminName = "", adminPassword = "";
		int money, diamonds, payCode, votes, score, exchanged; // score to exchange, 100 a coin; coins got for it
		final int[] marks = new int[8]; // ratings got, by kind: 花 蛋 救 罚 扰 骗 失 空 (flower, egg, save, kick, ...)
		int voted, votedDay; // ratings given on that day (days since 1970)
		String[] extend = new String[9]; // real name, school, profession index, animal, blood, star, mail, profession, signature
		String[] contact = new String[8]; // tele, phone, qq, weixin, pay, address, homepage, intro
		byte[] head;
		int headVersion;
		final Map<Integer, String> types = new LinkedHashMap<Integer, String>(); // friend type id -> name
		final Map<Integer, Integer> friends = new LinkedHashMap<Integer, Integer>(); // friend id -> type id
		final Map<Integer, String> remarks = new HashMap<Integer, String>(); // friend id -> remark name
		final Map<Integer, Integer> orders = new HashMap<Integer, Integer>(); // friend id -> place in the list
		final Map<Integer, Integer> added = new HashMap<Integer, Integer>(); // friend id -> when added (unix s)
		final Map<String, Integer> options = new HashMap<String, Integer>(); // guard / sight settings by "code:target"
	}

	static class Group {
		int id, kind, owner, image, type, enyear, open, votes, diamonds, banHours, banTime, level;
		String name = "";
		final Map<Integer, Integer> members = new LinkedHashMap<Integer, Integer>(); // user id -> power
		final Map<Integer, String> nicknames = new HashMap<Integer, String>(); // a member's name in the group ..
		final Map<Integer, Integer> places = new HashMap<Integer, Integer>(); // .. and place in it
		final Map<Integer, String> remarks = new HashMap<Integer, String>(); // a member's name for the group ..
		final Map<Integer, Integer> orders = new HashMap<Integer, Integer>(); // .. and its place in the member's list
		final Map<Integer, int[]> bans = new HashMap<Integer, int[]>(); // user id -> {hours, time}
		final Map<Integer, OutputStream> links = new HashMap<Integer, OutputStream>(); // members' meeting download links
	}

	static class Session {
		int key;
		InetAddress address;
		int tcpPort, udpPort;
		long loginTime, lastSeen;
	}

	final Map<Integer, User> users = new TreeMap<Integer, User>();
	final Map<Integer, Group> groups = new TreeMap<Integer, Group>();
	final Map<Integer, Session> online = new HashMap<Integer, Session>();
	final Map<String, byte[]> asks = new HashMap<String, byte[]>(); // requests awaiting approval -> their AskInfo body
	final Map<Integer, List<byte[]>> waiting = new HashMap<Integer, List<byte[]>>(); // pushes for offline users
	final Map<Integer, List<byte[]>> messages = new HashMap<Integer, List<byte[]>>(); // chat packets for them
	final Map<String, byte[]> files = new HashMap<String, byte[]>(); // files uploaded for chats, by server name
	final Set<Integer> live = new HashSet<Integer>(); // users publishing a live stream

	/**
	 * Seed lines, fields separated by '|', '#' starts a comment:
	 * user | id | nickname | password | image | sex | age | address | phone | money | admin level | admin name | admin password | score
	 * type | user id | type id | name
	 * friend | user id | friend id | type id
	 * group | kind | id | name | owner | image | open level | member:power member:power ...
	 */
	void load(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		String line;
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\|", -1);
			for (int i = 0; i < f.length; i++)
				f[i] = f[i].trim();
			if (f[0].equals("user")) {
				User u = new User();
				u.id = num(f[1]);
				u.name = f[2];
				u.password = encode(f[3]);
				u.image = num(f[4]);
				u.sex = f[5].equals("女") ? 2 : 1;
				u.age = num(f[6]);
				u.address = num(f[7]);
				u.phoneCode = phoneCode(f[8]);
				u.contact[1] = f[8];
				u.money = num(f[9]);
				u.admin = num(f[10]);
				u.adminName = f.length > 11 ? f[11] : "";
				u.adminPassword = f.length > 12 ? f[12] : "";
				u.score = f.length > 13 ? num(f[13]) : 0;
				users.put(u.id, u);
			} else if (f[0].equals("type")) {
				users.get(num(f[1])).types.put(num(f[2]), f[3]);
			} else if (f[0].equals("friend")) {
				users.get(num(f[1])).friends.put(num(f[2]), num(f[3]));
				users.get(num(f[1])).added.put(num(f[2]), PanServer.now());
			} else if (f[0].equals("group")) {
				Group g = new Group();
				g.kind = num(f[1]);
				g.id = num(f[2]);
				g.name = f[3];
				g.owner = num(f[4]);
				g.image = num(f[5]);
				g.open = num(f[6]);
				for (String m : f[7].split("\\s+")) {
					if (m.isEmpty())
						continue;
					String[] p = m.split(":");
					g.members.put(num(p[0]), p.length > 1 ? num(p[1]) : MEMBER);
				}
				g.members.put(g.owner, OWNER);
				groups.put(g.id, g);
			}
		}
		for (User u : users.values())
			defaultType(u);
	}

	static int num(String s) {
		return s.isEmpty() ? 0 : Integer.parseInt(s);
	}

	static String encode(String password) {
		String s = Md5Base64Encoder.md5Base64(password);
		return s.length() > 20 ? s.substring(0, 20) : s;
	}

	// what LoginPacketBuilder / RegisterFor send for an 11-digit phone number (computed from the ASCII codes)
	static long phoneCode(String phone) {
		if (phone.length() != 11)
			return 0;
		byte[] b = phone.getBytes(StandardCharsets.US_ASCII);
		int prefix = b[0] * 100 + b[1] * 10 + b[2];
		int low = ((b[3] * 1000 + b[4] * 100 + b[5] * 10 + b[6]) << 16) + b[7] * 1000 + b[8] * 100 + b[9] * 10 + b[10];
		return phoneCode(prefix, low);
	}

	static long phoneCode(int prefix, int low) {
		return low == 0 ? 0 : (long) prefix << 32 | (low & 0xffffffffL);
	}

	static void defaultType(User u) {
		if (u.types.isEmpty())
			u.types.put(1, "我的好友");
	}

	int firstType(User u) {
		defaultType(u);
		return u.types.keySet().iterator().next();
	}

	User addUser() {
		User u = new User();
		u.id = users.isEmpty() ? 10001 : Math.max(10001, ((TreeMap<Integer, User>) users).lastKey() + 1);
		users.put(u.id, u);
		return u;
	}

	Group addGroup(int kind, String name, int owner) {
		Group g = new Group();
		g.id = groups.isEmpty() ? 20001 : ((TreeMap<Integer, Group>) groups).lastKey() + 1;
		g.kind = kind;
		g.name = name;
		g.owner = owner;
		g.open = 2; // on approval
		g.members.put(owner, OWNER);
		groups.put(g.id, g);
		return g;
	}

	/** Takes an account away with every trace of it in others' lists; groups it owned pass to the next member. */
	void removeUser(int id) {
		users.remove(id);
		online.remove(id);
		waiting.remove(id);
		messages.remove(id);
		for (User u : users.values())
			u.friends.remove(id);
		for (Iterator<Group> it = groups.values().iterator(); it.hasNext();) {
			Group g = it.next();
			leave(g, id);
			if (g.members.isEmpty())
				it.remove();
		}
	}

	void leave(Group g, int id) {
		g.members.remove(id);
		if (g.owner == id && !g.members.isEmpty()) {
			g.owner = g.members.keySet().iterator().next();
			g.members.put(g.owner, OWNER);
		}
	}

	List<Group> groupsOf(int userId, int kind) {
		List<Group> list = new ArrayList<Group>();
		for (Group g : groups.values())
			if (g.kind == kind && g.members.containsKey(userId))
				list.add(g);
		return list;
	}

	Group group(int id, int kind) {
		Group g = groups.get(id);
		return g != null && g.kind == kind ? g : null;
	}

	boolean isOnline(int id) {
		return online.containsKey(id);
	}
}
