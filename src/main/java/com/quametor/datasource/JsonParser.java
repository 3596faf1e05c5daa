/*
 * Turns a list answer into Data with org.json; a list entry missing id or title, or an answer with
 * neither code 0 nor a list, throws JSONException to the caller.
 */
package com.quametor.datasource;

import com.quametor.entity.Data;
import com.quametor.entity.Listitem;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParser {

	/**
	 * A list answer {"code":1,"list":[{"id","title","imgs":[...]}...]}; code 0 gives an empty list.
	 * Each item keeps its whole JSON in des.
	 */
	public static Data ParserArticleList(String json) throws Exception {
		Data data = new Data();
		JSONObject obj = new JSONObject(json);
		// An answer without a code field is read as a list, as is an answer with any code other
		// than 0.
		if (obj.has("code") && obj.getInt("code") == 0) {
			return data;
		}
		JSONArray array = obj.getJSONArray("list");
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			Listitem item = new Listitem();
			item.nid = o.getString("id");
			item.title = o.getString("title");
			item.des = o.toString();
			JSONArray imgs = o.optJSONArray("imgs");
			if (imgs != null && imgs.length() > 0) {
				item.icon = imgs.getString(0);
			}
			item.getMark();
			data.list.add(item);
		}
		return data;
	}
}
