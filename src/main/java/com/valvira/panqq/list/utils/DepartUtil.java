/*
 * Queries over two shared lists in GloableParams: Departs, the depart records, and DepartMents,
 * the member records that point at a depart through their type. Each lookup is a linear scan that
 * stops at the first matching id. A miss gives a neutral value: 0, an empty string or null,
 * depending on the method. getMemberPower(int, int) combines a member lookup with isSameParent to
 * decide whether a member's power reaches another depart.
 */
package com.valvira.panqq.list.utils;

import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.list.bean.Depart;
import com.valvira.panqq.list.bean.DepartMent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DepartUtil {

	public static int getAllMemberCount(){
		return GloableParams.DepartMents.size();
	}
	
	/**
	 * Returns the shared list object itself, so anything a caller adds or removes changes the data
	 * every other method here scans.
	 */
	public static List<DepartMent> getAllMemberList(){
		return GloableParams.DepartMents;
	}
	
	public static int getGroupCount() {
		return GloableParams.Departs.size();
	}

	public static List<Depart> getGroupList() {
		return GloableParams.Departs;
	}

	/**
	 * Counts members whose type equals typeId; for example, types [3, 5, 3] with typeId 3 give 2.
	 */
	public static int getMemberCount(int typeId) {
		int num = 0;
		Iterator<DepartMent> departMembers = GloableParams.DepartMents.iterator();
		while (departMembers.hasNext()) {
			DepartMent departMember = departMembers.next();
			if(departMember.getType()==typeId)
			{
				num++;
			}
		}
		return num;
	}

	/**
	 * Returns null, not an empty list, when no member has this type, because the list is only
	 * created on the first match; callers must check for null.
	 */
	public static List<DepartMent> getMemberList(int typeId) {
		List<DepartMent> members = null;
		Iterator<DepartMent> departMembers = GloableParams.DepartMents.iterator();
		while (departMembers.hasNext()) {
			DepartMent departMember = departMembers.next();
			if(departMember.getType()==typeId)
			{
				if (members == null) {
					members = new ArrayList<DepartMent>();
				}
				members.add(departMember);
			}
		}
		return members;
	}

	public static String getGroupName(int groupId) {
		Iterator<Depart> departs = GloableParams.Departs.iterator();
		while (departs.hasNext()) {
			Depart depart = departs.next();
			if(depart.getId()==groupId)
			{
				return depart.getName();
			}
		}
		return "";
	}

	public static String getMemberName(int userId) {
		String name="";
		DepartMent tempDepartMent;
		for(int i=0;i<GloableParams.DepartMents.size();i++)
		{
       	 tempDepartMent = GloableParams.DepartMents.get(i);
       	 if(tempDepartMent.userId==userId)
       	 {
       		 return tempDepartMent.getName();
       	 }
        }
		return name;
	}

	/**
	 * An unknown userId yields 0, the same result as a member whose power is 0.
	 */
	public static int getMemberPower(int userId) {
		int power=0;
		DepartMent tempDepartMent;
		for(int i=0;i<GloableParams.DepartMents.size();i++)
		{
			tempDepartMent = GloableParams.DepartMents.get(i);
       	 if(tempDepartMent.userId==userId)
       	 {
       		 power = tempDepartMent.power;
       		 break;
       	 }
        }
		return power;
	}

	/**
	 * Performs the same lookup as getMemberPower(int) and returns the power value, 0 when the user
	 * is absent.
	 */
	public static int isPartner(int userId) {
		int power=0;
		DepartMent tempPartyMember;
		for(int i=0;i<GloableParams.DepartMents.size();i++)
		{
			tempPartyMember = GloableParams.DepartMents.get(i);
       	 if(tempPartyMember.userId==userId)
       	 {
       		 power = tempPartyMember.power;
       		 break;
       	 }
        }
		return power;
	}

	public static int getMemberPower(int myId, int departId) {
		int power = 0;
		int typeId = 0;
		DepartMent departMent = null;
        for(int i=0;i<GloableParams.DepartMents.size();i++)
        {
       	 departMent = GloableParams.DepartMents.get(i);
       	 if(departMent.userId== myId)
       	 {
       		 power = departMent.power;
       		 typeId = departMent.type;
       		 break;
       	 }
        }
        // A power of 0 or less is returned at once, before any depart check; this includes the 0
        // left when myId is not found.
        if(power<=0) {
        	return power;
        }
        if(typeId == departId)
        {
        	return power;
        }else
        {
        	// Example: the member is in depart 4, whose type (parent) is 2, and departId 7 also
        	// has type 2. isSameParent returns 1, so the power is returned; departs with different
        	// parents give 0.
        	if((isSameParent(typeId, departId))>0)
        	{
        		return power;
        	}else
        	{
        		return 0;
        	}
        }

	}

	/**
	 * @return 3 when the first depart is its own parent, 2 when the second one is,
	 *         1 when both share the same parent, otherwise 0
	 */
	public static int isSameParent(int typeId1, int typeId2) {
		// Two passes over Departs, each stopping at its first id match; an id that is not found
		// leaves its parent value at 0.
		Iterator<Depart> departs = GloableParams.Departs.iterator();
		int parentType1 = 0;
		int parentType2 = 0;
		while (departs.hasNext()) {
			Depart depart = departs.next();
			if(depart.getId()==typeId1)
			{
				parentType1 = depart.type;
				if(parentType1 == typeId1)
				{
					return 3;
				}
				break;
			}
		}
		departs = GloableParams.Departs.iterator();
		while (departs.hasNext()) {
			Depart depart = departs.next();
			if(depart.getId()==typeId2)
			{
				parentType2 = depart.type;
				if (parentType2 == typeId2) {
					return 2;
				}
				break;
			}
			}
			// Requiring parentType1 above 0 means two departs with type 0, or a first depart that
			// was not found, never count as sharing a parent.
			if((parentType1>0)&&(parentType1==parentType2))
			{
				//the same father
				return 1;
			}else
			{
				return 0;
			}

	}

	public static DepartMent getDepartMent(int userId) {
		DepartMent departMent = null;
        for(int i=0;i<GloableParams.DepartMents.size();i++)
		{
        	 departMent = GloableParams.DepartMents.get(i);
        	 if(departMent.userId==userId) {
        		 return departMent;
        	 }
		}
		return null;

	}

	public static Depart getDepart(int departId) {
		Iterator<Depart> departs = GloableParams.Departs.iterator();
		while (departs.hasNext()) {
			Depart depart = departs.next();
			if(depart.getId()==departId)
			{
				return depart;
			}
		}
		return null;
	

	}

}
