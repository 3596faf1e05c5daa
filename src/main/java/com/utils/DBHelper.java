/*
 * Shares one SQLite database through a lazily built singleton and builds its tables from the
 * statements in appconfig_sql when the file is first created. Reads fill each result column into
 * the public field of the same name by reflection and insertObject maps the other way, so a
 * class's field names must match the table's column names.
 */
package com.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quametor.app.ShareApplication;
import com.quametor.controll.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * The app's database: cached list pages (listinfo), favourites (listitemfa) and parts (part_list),
 * created from the string-array appconfig_sql. Objects go in and come out through their public
 * fields, one column each.
 */
public class DBHelper extends SQLiteOpenHelper {
	/**
	 * Built on the first getDBHelper call from ShareApplication.share; synchronized so only one
	 * instance is made.
	 */
	static DBHelper dbHelper;
	Context context;

	DBHelper(Context context) {
		// onUpgrade does nothing, so statements in appconfig_sql reach only a database created
		// anew.
		super(context, "xianshi.db", null, 1);
		this.context = context;
	}

	public static synchronized DBHelper getDBHelper() {
		if (dbHelper == null) {
			dbHelper = new DBHelper(ShareApplication.share);
		}
		return dbHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String sql : context.getResources().getStringArray(R.array.appconfig_sql)) {
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void insert(String url, String infos, String listtype) {
		ContentValues values = new ContentValues();
		values.put("url", url);
		values.put("infos", infos);
		values.put("listtype", listtype);
		getWritableDatabase().insert("listinfo", null, values);
	}

	public void delete(String table, String where, String[] args) {
		getWritableDatabase().delete(table, where, args);
	}

	/**
	 * The column of the first matching row, or null when no row matches.
	 */
	public String select(String table, String column, String where, String[] args) {
		// Limit "1" fetches just the first row; with no ORDER BY its order is whatever SQLite
		// returns.
		Cursor c = getReadableDatabase().query(table, new String[] { column }, where, args, null, null, null, "1");
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * Up to count matching rows from the offset-th on, each filled into a new object of the class.
	 */
	public <T> ArrayList<T> select(String table, Class<T> type, String where, int offset, int count) throws Exception {
		// No placeholder values, so where must carry its values inline.
		return select(table, type, where, new String[0], offset, count);
	}

	public <T> ArrayList<T> select(String table, Class<T> type, String where, String[] args, int offset, int count) throws Exception {
		// The where values come first, then count and offset for the trailing LIMIT and OFFSET
		// placeholders. Args {"a"}, offset 20, count 10 give {"a", "10", "20"}.
		String[] values = new String[args.length + 2];
		System.arraycopy(args, 0, values, 0, args.length);
		values[args.length] = String.valueOf(count);
		values[args.length + 1] = String.valueOf(offset);
		Cursor c = getReadableDatabase().rawQuery("SELECT * FROM " + table + (where == null ? "" : " WHERE " + where) + " LIMIT ? OFFSET ?", values);
		ArrayList<T> list = new ArrayList<T>();
		try {
			while (c.moveToNext()) {
				// The class needs an accessible no-argument constructor, or newInstance throws.
				T obj = type.newInstance();
				for (int i = 0; i < c.getColumnCount(); i++) {
					Field f = field(type, c.getColumnName(i));
					// Columns without a matching public field, and NULL values, are skipped,
					// leaving the field at its default.
					if (f == null || c.isNull(i)) {
						continue;
					}
					// Only int and Integer fields get numbers; every other field is set with the
					// column as a String, so it must be String-typed.
					if (f.getType() == Integer.class || f.getType() == int.class) {
						f.set(obj, c.getInt(i));
					} else {
						f.set(obj, c.getString(i));
					}
				}
				list.add(obj);
			}
		} finally {
			c.close();
		}
		return list;
	}

	public long counts(String table, String where) {
		// where takes no arguments; null counts every row.
		return DatabaseUtils.queryNumEntries(getReadableDatabase(), table, where);
	}

	/**
	 * Inserts a row holding the object's public fields that the table has columns for.
	 */
	public void insertObject(Object obj, String table) throws Exception {
		SQLiteDatabase db = getWritableDatabase();
		// LIMIT 0 returns no rows but still yields the table's column names.
		Cursor c = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
		String[] columns = c.getColumnNames();
		c.close();
		ContentValues values = new ContentValues();
		for (String column : columns) {
			Field f = field(obj.getClass(), column);
			// A column with no matching field or a null value is left out of the insert, so the
			// table's default applies.
			Object value = f == null ? null : f.get(obj);
			if (value instanceof Integer) {
				// Integers go in as numbers; any other value as its toString text.
				values.put(column, (Integer) value);
			} else if (value != null) {
				values.put(column, value.toString());
			}
		}
		db.insert(table, null, values);
	}

	static Field field(Class<?> type, String name) {
		try {
			// getField sees only public fields, inherited ones included.
			return type.getField(name);
		} catch (NoSuchFieldException e) {
			return null;
		}
	}
}
