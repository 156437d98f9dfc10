/*
 * Orders ContactUser objects by the uppercase pinyin initial of the first character of each user
 * name.
 */
package com.valvira.panqq.common;

import com.valvira.panqq.main.bean.ContactUser;

import java.util.Comparator;

//按拼音sort排序
public class PinyinComparator implements Comparator {

	@Override
	public int compare(Object lhs, Object rhs) {
		ContactUser user1 = (ContactUser) lhs;
		ContactUser user2 = (ContactUser) rhs;
		
		String s1 = "";
		String s2 = "";

		// A null user, a null name, or a name shorter than two characters gets an empty key and
		// sorts first. Names sharing an initial compare equal; for example, "张三" and "赵四" both key
		// as "Z".
		s1 = (user1 != null && user1.getUserName() != null && user1.getUserName().length() > 1) ? PingYinUtil.converterToFirstSpell(user1.getUserName()).substring(0, 1) : "";
		s2 = (user2 != null && user2.getUserName() != null && user2.getUserName().length() > 1) ? PingYinUtil.converterToFirstSpell(user2.getUserName()).substring(0, 1) : "";

		return s1.compareTo(s2);
	}
	
	
}
