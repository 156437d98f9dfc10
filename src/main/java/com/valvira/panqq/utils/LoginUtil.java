/*
 * Reads and writes a login history kept in SerVer.ini under PathUtil.SAVE_PATH. The SerVer section
 * holds one key per server IP, and a section named after each server IP holds its user keys. Both
 * getters reload the file on every call and treat the last key returned as the most recent login.
 * saveLastLoginUser deletes a key before setting it again, which the getters' take-the-last-key
 * rule relies on to find the newest entry. No state is kept between calls.
 */
package com.valvira.panqq.utils;

import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.common.IniFile;
import com.valvira.panqq.main.PathUtil;

import java.io.File;
import java.util.ArrayList;

public class LoginUtil {
	/**
	 * 获得保存的服务器IP列表中的最后一条，即最后一次登录的服务器IP
	 * 
	 * @return 若获得成功，返回最后一次登录的服务器IP；否则返回空字符串
	 */
	public static String getLastLoginServIP() {
		IniFile ini = new IniFile();

		if (!ini.loadFromFile(new File(PathUtil.SAVE_PATH + "/SerVer.ini")))
			return "";

		if (!ini.SectionExist("SerVer")) {
			return "";
		} else {
			ArrayList<String> keys = new ArrayList<String>();
			int count = 0;
			count = ini.GetAllKeysAndValues("SerVer", keys,
					new ArrayList<String>());
			if (count > 0) {
				// count - 1 selects the final key; e.g. three saved servers give count 3 and
				// keys.get(2).
				return keys.get(count - 1);
			} else {
				return "";
			}
		}
	}
	 
	/** 获得保存的用户名称列表中的最后一条，即最后一次登录的用户账号
	 * @param lastServerIP 最后一次登录的服务器IP
	 * @return 若获得成功返回用户账号，否则返回空字串
	 */
	public static String getLastLoginUserID(String lastServerIP)
	{
		IniFile ini = new IniFile();
		if (!ini.loadFromFile(new File(PathUtil.SAVE_PATH + "/SerVer.ini")))
			return "";

		if (!ini.SectionExist("SerVer")) {
			return "";
		} else {
			ArrayList<String> keys = new ArrayList<String>();
			int count = 0;
			// The server IP is used as the section name here; the SerVer check above only confirms
			// the file holds any history.
			count = ini.GetAllKeysAndValues(lastServerIP, keys,
					new ArrayList<String>());
			if (count > 0) {
				return keys.get(count - 1);
			} else {
				return "";
			}
		}
	}
	/**
	 * @return 若存在SerVer节则保存并返回1，
	 *         否则返回0。
	 */
	public static int saveLastLoginUser(String lastServerIP, String lastLoginUserID) {
		IniFile ini = new IniFile();
		// Unlike the getters, a failed load does not return early; the SerVer section check below
		// decides the result.
		ini.loadFromFile(new File(PathUtil.SAVE_PATH + "/SerVer.ini"));

		if (!ini.SectionExist("SerVer")) {
			return 0;
		}

		if (ini.GetKeyValue("SerVer", lastServerIP) != "") {
			ini.DeleteKey("SerVer", lastServerIP);
		}

		ini.SetKeyValue("SerVer", lastServerIP,
				GloableParams.m_szServerName);
		ini.SetKeyValue("SerVer", lastServerIP, "m_szServerName");

		if (ini.GetKeyValue(lastServerIP, lastLoginUserID) != "")
			ini.DeleteKey(lastServerIP, lastLoginUserID);
		// The user key goes into the section named by the server IP, the same section
		// getLastLoginUserID reads.
		ini.SetKeyValue(lastServerIP, lastLoginUserID,
				GloableParams.m_szUserName);
		
		ini.saveToFile(new File(PathUtil.SAVE_PATH + "/SerVer.ini"));
		return 1;
	}
}
