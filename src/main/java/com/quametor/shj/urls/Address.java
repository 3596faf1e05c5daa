package com.quametor.shj.urls;

import com.quametor.entity.part;

import org.json.JSONObject;

/**
 * A delivery address of the user, kept in the fields of part: part_sa is the id, part_name the
 * contact, part_updatetime the phone, part_type the address and part_choise "1" for the default.
 * all keeps the whole JSON object as text.
 */
public class Address extends part {
	public String all;

	public static Address createAddress(JSONObject obj) throws Exception {
		Address a = new Address();
		a.part_sa = obj.getString("id");
		a.part_name = obj.getString("name");
		a.part_updatetime = obj.getString("phone");
		a.part_type = obj.getString("address_name");
		a.part_choise = obj.getString("default");
		a.all = obj.toString();
		return a;
	}
}
