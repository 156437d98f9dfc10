/*
 * Answers department questions from two shared lists: GloableParams.DepartMents, whose entries
 * pair a userId with a department id and power, and GloableParams.Departs, where each department's
 * type points to its parent. getDepartPower walks both the user's department and the target group
 * up to their top departments and grants the user's power only when the two tops match. The edit
 * helpers return 1 on a hit and 0 when the user has no entry.
 */
package com.valvira.panqq.list.utils;

import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.list.bean.Depart;
import com.valvira.panqq.list.bean.DepartMent;

import java.util.List;

public class DepartMentUtils {
	/**
	 * Returning right after remove keeps the for-each from continuing over a list it has just
	 * changed.
	 */
	public static int deleteMember(int userId) {
		for (DepartMent dept : GloableParams.DepartMents) {
			if (dept.userId == userId) {
				GloableParams.DepartMents.remove(dept);
				return 1;
			}
		}
		return 0;
	}
	
	public static String getDepartmentName(int userId) {
		List<DepartMent> departMents = GloableParams.DepartMents;
		for (int i=0; i<departMents.size(); i++) {
			if (departMents.get(i).userId == userId) {
				return departMents.get(i).getName();
			}
		}
		return "";
	}
	
	public static int editMemberName(int userId, String departMent, int type) {
		for (DepartMent dept : GloableParams.DepartMents) {
			if (dept.userId == userId) {
				dept.setName(departMent);
				dept.setIndex(type);
				return 1;
			}
		}
		return 0;
	}
	
	public static int editMemberType(int userId, int type) {
		for (DepartMent dept : GloableParams.DepartMents) {
			if (dept.userId == userId) {
				dept.setType(type);
				return 1;
			}
		}
		return 0;
	}
	
	/**
	 * Same walk as the two-argument form, with the user fixed to GloableParams.m_szUserId.
	 */
	public static int getDepartPower(int groupID) {
		int myId = GloableParams.m_szUserId;
		List<DepartMent> depts = GloableParams.DepartMents;
		int GradeId = 0;
		int power = -1;
		for (int i=0; i<depts.size(); i++) {
			if (depts.get(i).userId == myId) {
				GradeId = depts.get(i).getId();
				power = depts.get(i).power;
				break;
			}
		}
		// A user with no entry, or whose department id is 0, leaves GradeId at 0 and gets -1.
		if(GradeId == 0)
			return -1;	//不是部门人，肯定不是部门老板
		
		List<Depart> departs = GloableParams.Departs;
		if(departs.isEmpty())
			return -1;//表示没找到
		findGrade:
		while(GradeId > 0) {
			for (int j=0; j<departs.size(); j++) {
				if (departs.get(j).Id == GradeId) {
					if(departs.get(j).type > 0 && departs.get(j).type != GradeId) {//不是最终部门，需进一步循环。否则，就是最终所在的部门，跳出进行下一步
						GradeId = departs.get(j).type;
					} else {
						break findGrade;
					}
					break;
				}
				
				// This check comes after the match test, so a match in the last slot breaks first;
				// reaching it means the id is absent from Departs.
				if(j == (departs.size() - 1))
					return -1;//表示没找到
			}
		}
		
		// A groupID of 0 or less skips the walk and is compared as it is.
		int gradeID = groupID;
		findGroup:
		while(gradeID > 0) {
			for (int j=0; j<departs.size(); j++) {
				if (departs.get(j).Id == gradeID) {
					if(departs.get(j).type > 0 && departs.get(j).type != gradeID) {//不是最终部门，需进一步循环。否则，就是最终所在的部门，跳出进行下一步
						gradeID = departs.get(j).type;
					} else {
						break findGroup;
					}
					break;
				}
				
				if(j == (departs.size() - 1))
					return -1;//表示没找到
			}
		}

		// Continuing the example, a groupID of 5 or 2 also tops out at 2, so the user's power is
		// returned; a group under another top gives 0.
		if(gradeID == GradeId)
			return power;
		else
			return 0;
	}
	
	//返回-1：传参有错或不存在这个人（一般不存在）；0：不是你的部门；正数：最终权限值
	public static int getDepartPower(int userId, int groupID) {
		List<DepartMent> depts = GloableParams.DepartMents;
		int GradeId = 0;
		int power = -1;
		for (int i=0; i<depts.size(); i++) {
			if (depts.get(i).userId == userId) {
				GradeId = depts.get(i).getId();
				power = depts.get(i).power;
				break;
			}
		}
		if(GradeId == 0)
			return -1;	//不是部门人，肯定不是部门老板
		
		List<Depart> departs = GloableParams.Departs;
		if(departs.isEmpty())
			return -1;//表示没找到
		findGrade:
		while(GradeId > 0) {
			for (int j=0; j<departs.size(); j++) {
				if (departs.get(j).Id == GradeId) {
					if(departs.get(j).type > 0 && departs.get(j).type != GradeId) {//不是最终部门，需进一步循环。否则，就是最终所在的部门，跳出进行下一步
						GradeId = departs.get(j).type;
					} else {
						break findGrade;
					}
					break;
				}
				
				if(j == (departs.size() - 1))
					return -1;//表示没找到
			}
		}
		
		int gradeID = groupID;
		findGroup:
		while(gradeID > 0) {
			for (int j=0; j<departs.size(); j++) {
				if (departs.get(j).Id == gradeID) {
					if(departs.get(j).type > 0 && departs.get(j).type != gradeID) {//不是最终部门，需进一步循环。否则，就是最终所在的部门，跳出进行下一步
						gradeID = departs.get(j).type;
					} else {
						break findGroup;
					}
					break;
				}
				
				if(j == (departs.size() - 1))
					return -1;//表示没找到
			}
		}

		if(gradeID == GradeId)
			return power;
		else
			return 0;
	}
	
	/**
	 * Adds nothing: it returns 1 when userId already has an entry in DepartMents and 0 otherwise.
	 */
	public static int newMember(int userId) {
		for (DepartMent dept : GloableParams.DepartMents) {
			if (dept.userId == userId) {
				return 1;
			}
		}
		return 0;
	}
}
