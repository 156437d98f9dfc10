/*
 * Exposes values kept in static NetConfig fields through named getters, decodes 4-bit power levels
 * packed into a long at bit offsets 0, 8, 16 and 24, and routes member-power lookups to a per-type
 * list utility. All methods are static and hold no state of their own beyond the NetConfig fields
 * they read, and setAdminExit is the only method that writes those fields.
 */
package com.valvira.panqq.chat.utils;

import com.valvira.panqq.NetConfig;
import com.valvira.panqq.common.bean.UserAdminInfo;
import com.valvira.panqq.common.bean.UserEditInfo;
import com.valvira.panqq.list.utils.CityUtils;
import com.valvira.panqq.list.utils.ClassUtils;
import com.valvira.panqq.list.utils.CrowdUtils;
import com.valvira.panqq.list.utils.DepartUtils;
import com.valvira.panqq.list.utils.GroupUtils;
import com.valvira.panqq.list.utils.PartyUtils;
import com.valvira.panqq.utils.IPUtils;

public class ExPowerUtils {
    /**
     * Precedence applies the shift before the mask, so this takes bits 8 to 11; for a
     * sequenceNumber of 0x0A03 it yields 10. The red, gold and green getters read bits 16 to 19,
     * 24 to 27 and 0 to 3 the same way, matching getUserPower indexes 2, 3 and 0, while this one
     * matches index 1.
     */
    public static int getBlueDiamond() {
        return (int) ((long) NetConfig.sequenceNumber >> 8 & (long) 0x0F);
    }

    public static int getRedDiamond() {
        return (int) ((long) NetConfig.sequenceNumber >> 16 & (long) 0x0F);
    }

    public static int getGoldDiamond() {
        return (int) ((long) NetConfig.sequenceNumber >> 24 & (long) 0x0F);
    }

    public static int getGreenDiamond() {
        return (int) (NetConfig.sequenceNumber & (long) 0x0F);
    }

    public static int getAdminLevel() {
        return NetConfig.retryTimes;
    }

    public static int getMyTcpPort() {
        return NetConfig.unreadCount;
    }

    public static int getLocalTcpPort() {
        return NetConfig.protocolVersion;
    }

    public static int getLocalUDPPort() {
        return NetConfig.versionCode;
    }

    /**
     * Selects the list utility by type code 5, 6, 7, 8, 9 or 11 and passes userId first and power
     * second, the reverse of this method's parameter order; any other code yields 0.
     */
    public static int getMemberPower(int type, int power, int userId) {
        switch (type) {
            case 5:
                return DepartUtils.getMemberPower(userId, power);
            case 6:
                return PartyUtils.getMemberPower(userId, power);
            case 7:
                return CrowdUtils.getMemberPower(userId, power);
            case 8:
                return ClassUtils.getMemberPower(userId, power);
            case 11:
                return CityUtils.getMemberPower(userId, power);
            case 9:
                return GroupUtils.getMemberPower(userId, power);
            default:
                return 0;
        }
    }

    public static int getMyMoney() {
        return NetConfig.defaultPort;
    }

    public static int getMyUDPPort() {
        return NetConfig.localUdpPort;
    }

    public static long getServerTime() {
        return NetConfig.lastRecvTime;
    }

    public static String getUserIp() {
        return NetConfig.userAccount;
    }

    /**
     * Each of these three IP getters formats a numeric NetConfig field through IPUtils.longToIP,
     * so the text is built on every call.
     */
    public static String getMyLanIp() {
        return IPUtils.longToIP(NetConfig.recvBytes);
    }

    public static String getMyWanIp() {
        return IPUtils.longToIP(NetConfig.sendBytes);
    }

    public static String getMyUpIp() {
        return IPUtils.longToIP(NetConfig.lostBytes);
    }

    /**
     * Same dispatch as getMemberPower, with the id taken from NetConfig.localUdpPort, the same
     * field getMyUDPPort returns.
     */
    public static int getMyJoinPower(int type, int power) {
        switch (type) {
            case 5:
                return DepartUtils.getMemberPower(NetConfig.localUdpPort, power);
            case 6:
                return PartyUtils.getMemberPower(NetConfig.localUdpPort, power);
            case 7:
                return CrowdUtils.getMemberPower(NetConfig.localUdpPort, power);
            case 8:
                return ClassUtils.getMemberPower(NetConfig.localUdpPort, power);
            case 11:
                return CityUtils.getMemberPower(NetConfig.localUdpPort, power);
            case 9:
                return GroupUtils.getMemberPower(NetConfig.localUdpPort, power);
            default:
                return 0;
        }
    }

    public static int setAdminExit() {
        // udpRecvCount is zeroed first so each later assignment copies 0 from it; the chained
        // assignment clears retryTimes, which getAdminLevel returns, together with
        // defaultPortBackup.
        NetConfig.udpRecvCount = 0;
        NetConfig.tcpRecvCount = NetConfig.udpRecvCount;
        NetConfig.heartbeatCount = NetConfig.udpRecvCount;
        NetConfig.retryTimes = NetConfig.defaultPortBackup = NetConfig.udpRecvCount;
        NetConfig.maxRecvBufferSize = NetConfig.udpRecvCount;
        // Both address strings end up empty, and the method returns 1 in every case.
        NetConfig.localAddress = "";
        NetConfig.serverAddress = NetConfig.localAddress;
        return 1;
    }

    /**
     * nIndex 0 to 3 picks the nibble at bit offset 0, 8, 16 or 24; for dwPower 0x04030201 the
     * results are 1, 2, 3 and 4, and any other index gives 0.
     */
    public static int getUserPower(long dwPower, int nIndex) {
        switch (nIndex) {
            case 0:
                return (int) (dwPower & 0x0F);
            case 1:
                return (int) (dwPower >> 8 & 0x0F);
            case 2:
                return (int) (dwPower >> 16 & 0x0F);
            case 3:
                return (int) (dwPower >> 24 & 0x0F);
            default:
                return 0;
        }
    }

    /**
     * Reads the packed value from m_iDiamond and decodes it like the long overload; a null o
     * throws NullPointerException.
     */
    public static int getUserPower(UserAdminInfo o, int nIndex) {
        long m_iDiamond = o.m_iDiamond;
        switch (nIndex) {
            case 0:
                return (int) (m_iDiamond & 0x0F);
            case 1:
                return (int) (m_iDiamond >> 8 & 0x0F);
            case 2:
                return (int) (m_iDiamond >> 16 & 0x0F);
            case 3:
                return (int) (m_iDiamond >> 24 & 0x0F);
            default:
                return 0;
        }
    }

    /**
     * Same decoding, applied to the object's power field.
     */
    public static int getUserPower(UserEditInfo o, int nIndex) {
        long m_iDiamond = o.power;
        switch (nIndex) {
            case 0:
                return (int) (m_iDiamond & 0x0F);
            case 1:
                return (int) (m_iDiamond >> 8 & 0x0F);
            case 2:
                return (int) (m_iDiamond >> 16 & 0x0F);
            case 3:
                return (int) (m_iDiamond >> 24 & 0x0F);
            default:
                return 0;
        }
    }
}
