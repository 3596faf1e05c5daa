/*
 * Holds a row's display text in des, plus a name, sort key and city id given through setters.
 */
package com.quametor.shj.view;

/**
 * One row of HomeFragment_'s sectioned list.
 */
public class Contact {

	public String des;
	String name;
	String sortKey;
	String city_id;

	public void setName(String name) {
		this.name = name;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public void setCity_id(String city_id) {
		this.city_id = city_id;
	}
}
