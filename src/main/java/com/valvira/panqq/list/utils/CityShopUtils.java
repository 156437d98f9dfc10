/*
 * Reads and edits the shared member list GloableParams.CityMates by userId, acting on the first
 * match, and rates a member's power over a group in GloableParams.Citys. getCityPower follows each
 * Depart's type as the id of another Depart, from both the member's group and the target, until an
 * entry's type is not positive; power applies only when both walks end at the same id.
 */
package com.valvira.panqq.list.utils;

import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.list.bean.Depart;
import com.valvira.panqq.list.bean.DepartMent;

import java.util.List;

public class CityShopUtils {

	public static String getCityShopName(int userId)
	{
		List<DepartMent> citys = GloableParams.CityMates;
		for(int i=0;i<citys.size();i++)
		{
			if(citys.get(i).userId == userId)
			{
				return citys.get(i).getName();
			}
		}
		return "";
	}
	
	public static int editMemberName(int userId,String name,int index)
	{
		List<DepartMent> guests = GloableParams.CityMates;
		for(int i=0;i<guests.size();i++)
		{
			if(guests.get(i).userId == userId)
			{
				guests.get(i).setName(name);
				guests.get(i).setIndex(index);
				return 1;
			}
		}
		return 0;
	}

	public static int editMemberType(int userId,int groupId)
	{
		List<DepartMent> guests = GloableParams.CityMates;
		for(int i=0;i<guests.size();i++)
		{
			if(guests.get(i).userId == userId)
			{
				guests.get(i).setType(groupId);
				return 1;
			}
		}
		return 0;
	}
	
	/**
	 * Returning right after remove keeps the for-each iterator from stepping over the changed
	 * list, which a fail-fast iterator would reject.
	 */
	public static int deleteMember(int userId)
	{
		List<DepartMent> guests = GloableParams.CityMates;
		for(DepartMent member : guests)
		{
			if(member.userId == userId)
			{
				GloableParams.CityMates.remove(member);
				return 1;
			}
		}
		return 0;
	}
	
	/**
	 * Only reports whether userId is already present (1) or not (0); it adds nothing.
	 */
	public static int newMember(int userId)
	{
		List<DepartMent> guests = GloableParams.CityMates;
		for(DepartMent member : guests)
		{
			if(member.userId == userId)
			{
				return 1;
			}
		}
		return 0;
	}
	
	public static int getCityPower(int destId)
	{
		int power = -1;
		int my_group = 0;
		int szUserId = GloableParams.m_szUserId;
		List<DepartMent> guests = GloableParams.CityMates;
		for(int i=0;i<guests.size();i++)
		{
			if(guests.get(i).userId == szUserId)
			{
				my_group = guests.get(i).getId();
				power = guests.get(i).power;
				break;
			}
		}
		// my_group starts at 0, so a missing current user and a zero getId() both give -1.
		if(my_group==0)
			return -1;
		List<Depart> citys = GloableParams.Citys;
		int j=0;
		groupLoop: while(my_group>0)
		{
			if(citys.isEmpty())
				return -1;
			for(j=0;j<citys.size();j++)
			{
				if(citys.get(j).Id==my_group)
				{
					// A positive type moves up to that id; a type of 0 or less ends the walk with
					// my_group as the root.
					if(citys.get(j).type>0)
						my_group = citys.get(j).type;
					else
						break groupLoop;
					break;
				}
				else if(j==citys.size()-1)
				{
					return -1;
				}
			}
		}
		destLoop: while(destId>0)
		{
			for(j=0;j<citys.size();j++)
			{
				if(citys.get(j).Id==destId)
				{
					if(citys.get(j).type>0)
						destId = citys.get(j).type;
					else
						break destLoop;
					break;
				}
				else if(j==citys.size()-1)
				{
					return -1;
				}
			}
		}
		// Example: Citys holds 5 with type 2, 7 with type 2 and 2 with type 0; group 5 and destId
		// 7 both end at 2, so power is returned.
		if(destId==my_group)
			return power;
		return 0;
	}
	
	/**
	 * Same walk as the overload above, but for the given szUserId rather than
	 * GloableParams.m_szUserId.
	 */
	public static int getCityPower(int szUserId,int destId)
	{
		int power = -1;
		int my_group = 0;
		List<DepartMent> guests = GloableParams.CityMates;
		for(int i=0;i<guests.size();i++)
		{
			if(guests.get(i).userId == szUserId)
			{
				my_group = guests.get(i).getId();
				power = guests.get(i).power;
				break;
			}
		}
		if(my_group==0)
			return -1;
		List<Depart> citys = GloableParams.Citys;
		int j=0;
		groupLoop: while(my_group>0)
		{
			if(citys.isEmpty())
				return -1;
			for(j=0;j<citys.size();j++)
			{
				if(citys.get(j).Id==my_group)
				{
					if(citys.get(j).type>0)
						my_group = citys.get(j).type;
					else
						break groupLoop;
					break;
				}
				else if(j==citys.size()-1)
				{
					return -1;
				}
			}
		}
		destLoop: while(destId>0)
		{
			for(j=0;j<citys.size();j++)
			{
				if(citys.get(j).Id==destId)
				{
					if(citys.get(j).type>0)
						destId = citys.get(j).type;
					else
						break destLoop;
					break;
				}
				else if(j==citys.size()-1)
				{
					return -1;
				}
			}
		}
		if(destId==my_group)
			return power;
		return 0;
	}
}
