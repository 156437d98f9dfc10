/*
 * Builds display text for address ids from the shared GloableParams.AddressList, taking the first
 * entry whose id matches. getAddress treats a positive type as another entry's id and prefixes
 * that entry's name; getAddressType returns the raw type.
 */
package com.valvira.panqq.list.utils;

import com.valvira.panqq.common.GloableParams;
import com.valvira.panqq.list.bean.Address;

import java.util.List;

public class AddressUtils {
	public static String getAddress(int id)
	{
		String name = "";
		int type = -1;
		List<Address> addresslist = GloableParams.AddressList;
		for(int i=0;i<addresslist.size();i++)
		{
			if(addresslist.get(i).getId()==id)
			{
				name = addresslist.get(i).getName();
				type = addresslist.get(i).gettype();
				break;
			}
		}
		// type stays -1 when no id matches, so an unknown id gives "不限".
		if(type<0)
			return "不限";
		if(type==0)
			return name;
		for(int i=0;i<addresslist.size();i++)
		{
			if(addresslist.get(i).getId()==type)
			{
				return addresslist.get(i).getName()+name;
			}
		}
		return name;
	}
	
	public static int getAddressType(int id)
	{
		int type = -1;
		List<Address> addresslist = GloableParams.AddressList;
		for(int i=0;i<addresslist.size();i++)
		{
			if(addresslist.get(i).getId()==id)
			{
				String name = addresslist.get(i).getName();
				type = addresslist.get(i).gettype();
				break;
			}
		}
		return type;
	}
}
