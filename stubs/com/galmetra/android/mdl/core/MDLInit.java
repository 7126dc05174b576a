// Stand-in for the maker's mdl library: opens the app database and (re)creates its tables from the raw schema.
package com.galmetra.android.mdl.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库初始化：打开defaults.db，表结构文本变化时删除应用的表并重新执行建表语句。
 */
public class MDLInit {

	/** 本次启动时表结构是否已更新（更新后需全量同步） */
	public static boolean dbSchemaHasUpdate;

	static volatile SQLiteDatabase database;

	private static final String META = "mdl_schema_hash";

	public static void init(Context context, int schemaRawResId) {
		synchronized (MDL.getMDL()) {
			if (database != null && database.isOpen()) {
				database.close();
			}
			SQLiteDatabase db = context.openOrCreateDatabase("defaults.db", Context.MODE_PRIVATE, null);
			database = db;
			String schema = readRaw(context, schemaRawResId);
			String hash = Integer.toHexString(schema.hashCode());
			db.execSQL("CREATE TABLE IF NOT EXISTS " + META + " (hash TEXT)");
			Cursor c = db.rawQuery("SELECT hash FROM " + META, null);
			String stored = c.moveToFirst() ? c.getString(0) : null;
			c.close();
			if (hash.equals(stored)) {
				return;
			}
			db.beginTransaction();
			try {
				for (String table : appTables(db)) {
					db.execSQL("DROP TABLE IF EXISTS " + table);
				}
				for (String sql : statements(schema)) {
					db.execSQL(sql);
				}
				db.execSQL("DELETE FROM " + META);
				db.execSQL("INSERT INTO " + META + " (hash) VALUES (?)", new Object[] { hash });
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			dbSchemaHasUpdate = true;
		}
	}

	private static List<String> appTables(SQLiteDatabase db) {
		List<String> tables = new ArrayList<String>();
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%'"
				+ " AND name NOT IN ('android_metadata', '" + META + "')", null);
		while (c.moveToNext()) {
			tables.add(c.getString(0));
		}
		c.close();
		return tables;
	}

	/** 去掉"--"注释行后按分号拆分 */
	static List<String> statements(String schema) {
		StringBuilder sb = new StringBuilder();
		for (String line : schema.split("\n")) {
			if (!line.trim().startsWith("--")) {
				sb.append(line).append('\n');
			}
		}
		List<String> list = new ArrayList<String>();
		for (String sql : sb.toString().split(";")) {
			if (sql.trim().length() > 0) {
				list.add(sql.trim());
			}
		}
		return list;
	}

	private static String readRaw(Context context, int resId) {
		InputStream in = context.getResources().openRawResource(resId);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException("cannot read schema", e);
		}
	}
}
