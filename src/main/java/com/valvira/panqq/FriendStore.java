package com.valvira.panqq;

import android.content.Context;
import android.text.TextUtils;

import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.IniFile;
import com.valvira.panqq.main.BaseApplication;
import com.valvira.panqq.main.PathUtil;
import com.valvira.panqq.main.bean.NearPeople;
import com.valvira.panqq.utils.PreferenceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Store of the LAN "nearby" people (ipFriend.ini) and of my own nearby profile (preferences).
 */
public class FriendStore {

	// [ipFriend] sendId=userName,ip,imagePos,sex,signal,message,nickName,recvId,sendIp,recvIp
	private static final String SECTION = "ipFriend";

	public static List<NearPeople> loadFriends(Context context, String myId) {
		List<NearPeople> friends = new ArrayList<NearPeople>();
		ArrayList<String> keys = new ArrayList<String>();
		ArrayList<String> values = new ArrayList<String>();
		load().GetAllKeysAndValues(SECTION, keys, values);
		for (int i = 0; i < keys.size(); i++) {
			NearPeople people = parse(keys.get(i), values.get(i));
			if (people != null)
				friends.add(people);
		}
		return friends;
	}

	public static NearPeople loadFriend(int id) {
		String value = load().GetKeyValue(SECTION, String.valueOf(id));
		NearPeople people = value == null ? null : parse(String.valueOf(id), value);
		if (people == null) {
			people = new NearPeople();
			people.sendid = id;
		}
		return people;
	}

	public static int friendExists(int id) {
		return load().GetKeyValue(SECTION, String.valueOf(id)) != null ? 1 : 0;
	}

	public static void saveFriend(Object context, NearPeople people) {
		IniFile ini = load();
		ini.SetKeyValue(SECTION, String.valueOf(people.getSendId()), text(people.getUserName()) + ","
				+ text(people.getIp()) + "," + people.getImagePos() + "," + people.getSex() + ","
				+ text(people.getSignal()) + "," + text(people.getMessage()) + ","
				+ text(people.getNickName()) + "," + people.recvid + "," + people.sendip + ","
				+ people.recvip);
		ini.saveToFile(file());
	}

	public static int saveNickName(NearPeople people, String nickName) {
		people.setNickName(nickName);
		saveFriend(null, people);
		return 1;
	}

	public static int deleteFriend(Context context, NearPeople people) {
		IniFile ini = load();
		ini.DeleteKey(SECTION, String.valueOf(people.getSendId()));
		ini.saveToFile(file());
		GloableParams.NearPeoples.remove(people);
		return 1;
	}

	// my own profile lives in the preferences that NearPeople(String, String) reads
	public static void loadSelf(Object context) {
		String ip = GloableParams.NearByme != null ? GloableParams.NearByme.getIp()
				: NearbyBroadcastThread.getLocalIp();
		if (TextUtils.isEmpty(ip))
			ip = "127.0.0.1";
		GloableParams.NearByme = new NearPeople(GloableParams.myLocName, ip);
	}

	public static int saveSelf(Object context, NearPeople people) {
		PreferenceUtils prefs = PreferenceUtils.getInstance(BaseApplication.getInstance());
		prefs.setNearbyNickName(people.getUserName());
		prefs.setNearbyUserImage(String.valueOf(people.getImagePos()));
		prefs.setNearbyUserSex(String.valueOf(people.getSex()));
		prefs.setNearbySignal(people.getSignal());
		return 1;
	}

	private static File file() {
		return new File(PathUtil.SAVE_PATH + "/ipFriend.ini");
	}

	private static IniFile load() {
		IniFile ini = new IniFile();
		ini.loadFromFile(file());
		return ini;
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}

	private static NearPeople parse(String key, String value) {
		String[] s = value.split(",", -1);
		if (s.length < 10)
			return null;
		try {
			NearPeople people = new NearPeople(s[0], s[1], 0L);
			people.setImagePos(Integer.parseInt(s[2]));
			people.setSex(Integer.parseInt(s[3]));
			people.setSignal(s[4]);
			people.setMessage(s[5]);
			people.setNickName(s[6]);
			people.sendid = Integer.parseInt(key);
			people.recvid = Integer.parseInt(s[7]);
			people.sendip = Long.parseLong(s[8]);
			people.recvip = Long.parseLong(s[9]);
			return people;
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
