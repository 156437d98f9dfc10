/*
 * Connects nearby-people data across the shared GloableParams.NearPeoples list, FriendStore calls
 * and UDP messages. Lookups scan NearPeoples by sendid, and the delete, rename, load and save
 * methods pass FriendStore's results straight through. The two ...SaveToIniFile methods encode a
 * NearPeoplePacket and send it as a single datagram to the peer's IP on
 * NearbyBroadcastThread.port.
 */
package com.valvira.panqq.list.utils;

import android.content.Context;

import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.main.bean.NearPeople;
import com.valvira.panqq.NearPeoplePacket;
import com.valvira.panqq.NearbyBroadcastThread;
import com.valvira.panqq.FriendStore;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;

public class NearbyUtil {

	public static int deleNearbyPeople(Context context, NearPeople nearPeople) {
		return FriendStore.deleteFriend(context, nearPeople);
	}

	public static int editNearbyPeople(NearPeople nearPeople, String nickName) {
		return FriendStore.saveNickName(nearPeople, nickName);
	}

	public static void editSaveToIniFile(NearPeople nearPeople) {
		// The packet is built with code 4116. modiSaveToIniFile uses 4118 instead and also stores
		// the index in recvId.
		NearPeoplePacket packet = new NearPeoplePacket(nearPeople, 4116);

		try {
			// 将操作所需要的信息组装成数据发送给对方
			byte[] data4 = packet.encode();
			// A socket is bound to local port 2426 for each send and closed in finally, which
			// frees the port for the next call. Any failure, such as the port being in use or the
			// host not resolving, is caught and dropped, so the caller gets no signal.
			DatagramSocket ds4 = new DatagramSocket(2426);
			try {
				DatagramPacket dp4 = new DatagramPacket(data4, data4.length,
						InetAddress.getByName(nearPeople.getIp()),
						NearbyBroadcastThread.port);
				dp4.setData(data4);
				ds4.send(dp4);
			} finally {
				ds4.close();
			}
		} catch (Exception e) {
		}
	}

	public static NearPeople getNearPeople(int sendId) {
		// Returns the first entry whose sendid matches, or null when none does.
		for (NearPeople nearPeople : GloableParams.NearPeoples) {
			if (nearPeople.sendid == sendId)
				return nearPeople;
		}
		return null;
	}

	public static int getNearPeopleCount() {
		return GloableParams.NearPeoples.size();
	}

	public static List<NearPeople> getNearPeopleList() {
		return GloableParams.NearPeoples;
	}

	public static String getNearPeopleName(int sendId) {
		for (NearPeople nearPeople : GloableParams.NearPeoples) {
			if (nearPeople.sendid == sendId)
				return nearPeople.getName();
		}
		return "";
	}

	public static List<NearPeople> initNearbyPeoples(Context context,
			String myId) {
		return FriendStore.loadFriends(context, myId);
	}

	public static int isUseridExist(int userId) {
		return FriendStore.friendExists(userId);
	}

	public static void loadNearbyMe() {
		// 加载个人信息
		FriendStore.loadSelf(null);
		GloableParams.myLocName = GloableParams.NearByme.getUserName();
		GloableParams.myLocImage = GloableParams.NearByme.getImagePos();
		GloableParams.locSignal = GloableParams.NearByme.getSignal();
	}

	public static void modiSaveToIniFile(NearPeople nearPeople, int iModiIndex) {
		NearPeoplePacket packet = new NearPeoplePacket(nearPeople, 4118);
		// The modified index travels to the peer in the packet's recvId field.
		packet.recvId = iModiIndex;
		try {
			// 将操作所需要的信息组装成数据发送给对方
			byte[] data4 = packet.encode();
			DatagramSocket ds4 = new DatagramSocket(2426);
			try {
				DatagramPacket dp4 = new DatagramPacket(data4, data4.length,
						InetAddress.getByName(nearPeople.getIp()),
						NearbyBroadcastThread.port);
				dp4.setData(data4);
				ds4.send(dp4);
			} finally {
				ds4.close();
			}
		} catch (Exception e) {
		}
	}

	public static int saveNearbyMe(Context context, NearPeople nearPeople) {
		return FriendStore.saveSelf(null, nearPeople);
	}
}
