package com.quametor.datasource;

import com.quametor.entity.Data;
import com.quametor.entity.Listitem;
import com.utils.DBHelper;
import com.utils.MySSLSocketFactory;

import java.net.URLEncoder;

/**
 * Where BaseFragment's default lists come from: the favourites table, the server, or the page
 * cached under type plus page number.
 */
public class DNDataSource {

	public static Data list_Fav(String type, int page, int count) throws Exception {
		Data data = new Data();
		data.list = DBHelper.getDBHelper().select("listitemfa", Listitem.class, "show_type=?", new String[] { type }, page * count, count);
		return data;
	}

	public static String list_FromNET(String url, String oldtype, int page, int count, String parttype, boolean isfirst) throws Exception {
		return MySSLSocketFactory.getinfo_Get(url + "?type=" + URLEncoder.encode(oldtype, "utf-8") + "&offset=" + count + "&page=" + (page + 1));
	}

	public static String list_FromDB(String oldtype, int page, int count, String parttype) {
		return DBHelper.getDBHelper().select("listinfo", "infos", "url=?", new String[] { oldtype + page });
	}
}
