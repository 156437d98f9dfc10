package com.valvira.panqq.common.utils;

/**
 * 选择框（CommonPickerDialog）的选项
 */
public class SelectUtils {

	// 属相
	public static String[] myAnimal = { "鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪" };

	// 星座
	public static String[] myStar = { "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座",
			"天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座" };

	// 血型
	public static String[] myBlood = { "A", "B", "AB", "O" };

	// 职业
	public static String[] myProfess = { "学生", "教师", "工人", "农民", "医生", "职员",
			"公务员", "军人", "商人", "自由职业", "其他" };

	// 管理等级
	public static String[] myAdmin = { "普通用户", "初级管理员", "中级管理员", "高级管理员" };

	// 回复要求
	public static String[] myReply = { "不需要回复", "需要回复", "需要签到" };

	// 事务
	public static String[] myAffair = { "请假", "出差", "报销", "加班", "外出", "其他" };

	// 所属：依次对应部门5、会议室6、班8、群7、社区10、俱乐部9
	public static String[] myObly = { "部门", "会议室", "班", "群", "社区", "俱乐部" };
}
