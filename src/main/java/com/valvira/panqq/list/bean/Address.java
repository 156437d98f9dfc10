/*
 * Plain holder for a city entry, with a numeric id, a name and a type code in public fields and
 * read-only getters.
 */
package com.valvira.panqq.list.bean;

/**
 * 城市bean类
 */
public class Address {
	public int Id;
	public String name;
	public int type;

	public int getId() {
		return Id;
	}

	public String getName() {
		return name;
	}

	public int gettype() {
		return type;
	}

}
