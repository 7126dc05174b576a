// Stand-in for the maker's mdl library: a small object/SQLite mapper (camelCase field <-> snake_case column).
package com.galmetra.android.mdl.core;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 本地数据层：类名ElsScoDownload对应表els_sco_download，属性对应同名下划线列。
 * 枚举按名称存储，Date存毫秒数，boolean存0/1。只写入表中存在的列，主键由PRAGMA table_info取得。
 */
public class MDL {

	private static final MDL INSTANCE = new MDL();

	public static MDL getMDL() {
		return INSTANCE;
	}

	SQLiteDatabase db() {
		SQLiteDatabase db = MDLInit.database;
		if (db == null) {
			throw new IllegalStateException("MDLInit.init has not been called");
		}
		return db;
	}

	/** 查询并映射为实体列表，无结果时为空列表 */
	public synchronized <T> List<T> getEntities(String sql, String[] bindArgs, Class<T> type) {
		List<T> list = new ArrayList<T>();
		Cursor c = db().rawQuery(sql, bindArgs);
		try {
			Map<String, Field> fields = fields(type);
			while (c.moveToNext()) {
				T entity = newInstance(type);
				Set<String> seen = new HashSet<String>();
				for (int i = 0; i < c.getColumnCount(); i++) {
					String col = c.getColumnName(i);
					Field f = fields.get(col);
					// 联表时同名列的NULL不覆盖已读到的值
					boolean first = seen.add(col);
					if (f != null && (first || !c.isNull(i))) {
						Object v = read(c, i, f.getType());
						if (v != null || !f.getType().isPrimitive()) {
							f.set(entity, v);
						}
					}
				}
				list.add(entity);
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} finally {
			c.close();
		}
		return list;
	}

	/** 第一条记录，无则null */
	public synchronized <T> T getEntitie(String sql, String[] bindArgs, Class<T> type) {
		List<T> list = getEntities(sql, bindArgs, type);
		return list.isEmpty() ? null : list.get(0);
	}

	public synchronized int getEntityCount(Class<?> type) {
		return getCount("SELECT count(*) FROM " + tableName(type), null);
	}

	/** 查询结果第一行第一列的整数值 */
	public synchronized int getCount(String sql, String[] bindArgs) {
		Cursor c = db().rawQuery(sql, bindArgs);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	public synchronized boolean insert(Object entity) {
		return write("INSERT", entity);
	}

	/** 保存或替换（INSERT OR REPLACE），参数可为实体或List */
	public synchronized boolean saveOrReplace(Object entityOrList) {
		return write("INSERT OR REPLACE", entityOrList);
	}

	/** 按主键更新 */
	public synchronized boolean update(Object entity) {
		if (entity == null) {
			return false;
		}
		String table = tableName(entity.getClass());
		Map<String, Boolean> cols = columns(table);
		Map<String, Object> values = values(entity, cols);
		StringBuilder set = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		for (Map.Entry<String, Object> e : values.entrySet()) {
			if (!cols.get(e.getKey())) {
				set.append(set.length() == 0 ? "" : ", ").append(e.getKey()).append(" = ?");
				args.add(e.getValue());
			}
		}
		String where = pkWhere(cols, values, args);
		if (where == null || set.length() == 0) {
			return false;
		}
		return execSql("UPDATE " + table + " SET " + set + where, args.toArray());
	}

	/** 按主键删除，参数可为实体或List */
	public synchronized boolean delete(Object entityOrList) {
		if (entityOrList instanceof List) {
			return inTransaction((List<?>) entityOrList, null);
		}
		if (entityOrList == null) {
			return false;
		}
		String table = tableName(entityOrList.getClass());
		Map<String, Boolean> cols = columns(table);
		List<Object> args = new ArrayList<Object>();
		String where = pkWhere(cols, values(entityOrList, cols), args);
		return where != null && execSql("DELETE FROM " + table + where, args.toArray());
	}

	public synchronized boolean execSql(String sql) {
		return execSql(sql, null);
	}

	public synchronized boolean execSql(String sql, Object[] bindArgs) {
		try {
			if (bindArgs == null || bindArgs.length == 0) {
				db().execSQL(sql);
			} else {
				db().execSQL(sql, bindArgs);
			}
			return true;
		} catch (RuntimeException e) {
			android.util.Log.e("MDL", sql, e);
			return false;
		}
	}

	/** 表是否存在 */
	synchronized boolean hasTable(Class<?> type) {
		return !columns(tableName(type)).isEmpty();
	}

	private boolean write(String verb, Object entityOrList) {
		if (entityOrList instanceof List) {
			return inTransaction((List<?>) entityOrList, verb);
		}
		if (entityOrList == null) {
			return false;
		}
		String table = tableName(entityOrList.getClass());
		Map<String, Object> values = values(entityOrList, columns(table));
		if (values.isEmpty()) {
			return false;
		}
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		for (String col : values.keySet()) {
			names.append(names.length() == 0 ? "" : ", ").append(col);
			marks.append(marks.length() == 0 ? "?" : ", ?");
		}
		return execSql(verb + " INTO " + table + " (" + names + ") VALUES (" + marks + ")",
				values.values().toArray());
	}

	/** 在一个事务中逐个写入（verb为null时删除），任一失败则回滚 */
	private boolean inTransaction(List<?> list, String verb) {
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			for (Object o : list) {
				if (!(verb == null ? delete(o) : write(verb, o))) {
					return false;
				}
			}
			db.setTransactionSuccessful();
			return true;
		} finally {
			db.endTransaction();
		}
	}

	private static String pkWhere(Map<String, Boolean> cols, Map<String, Object> values, List<Object> args) {
		StringBuilder where = new StringBuilder();
		for (Map.Entry<String, Boolean> e : cols.entrySet()) {
			if (e.getValue()) {
				if (values.get(e.getKey()) == null) {
					return null;
				}
				where.append(where.length() == 0 ? " WHERE " : " AND ").append(e.getKey()).append(" = ?");
				args.add(values.get(e.getKey()));
			}
		}
		return where.length() == 0 ? null : where.toString();
	}

	/** 表的列名 -> 是否主键 */
	private Map<String, Boolean> columns(String table) {
		Map<String, Boolean> cols = new LinkedHashMap<String, Boolean>();
		Cursor c = db().rawQuery("PRAGMA table_info(" + table + ")", null);
		try {
			while (c.moveToNext()) {
				cols.put(c.getString(c.getColumnIndex("name")), c.getInt(c.getColumnIndex("pk")) > 0);
			}
		} finally {
			c.close();
		}
		return cols;
	}

	/** 实体中对应表列的属性值（已转为SQLite可存储的值） */
	private static Map<String, Object> values(Object entity, Map<String, Boolean> cols) {
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		try {
			for (Map.Entry<String, Field> e : fields(entity.getClass()).entrySet()) {
				if (cols.containsKey(e.getKey()) && simple(e.getValue().getType())) {
					values.put(e.getKey(), toDb(e.getValue().get(entity)));
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}

	private static Object toDb(Object v) {
		if (v instanceof Date) {
			return ((Date) v).getTime();
		}
		if (v instanceof Boolean) {
			return (Boolean) v ? 1 : 0;
		}
		if (v instanceof Enum) {
			return ((Enum<?>) v).name();
		}
		if (v instanceof Character) {
			return v.toString();
		}
		return v;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object read(Cursor c, int i, Class<?> t) {
		if (c.isNull(i)) {
			return null;
		}
		if (t == String.class) {
			return c.getString(i);
		} else if (t == int.class || t == Integer.class) {
			return c.getInt(i);
		} else if (t == long.class || t == Long.class) {
			return c.getLong(i);
		} else if (t == double.class || t == Double.class) {
			return c.getDouble(i);
		} else if (t == float.class || t == Float.class) {
			return c.getFloat(i);
		} else if (t == short.class || t == Short.class) {
			return c.getShort(i);
		} else if (t == boolean.class || t == Boolean.class) {
			String s = c.getString(i);
			return "1".equals(s) || "true".equalsIgnoreCase(s);
		} else if (t == Date.class) {
			return new Date(c.getLong(i));
		} else if (t.isEnum()) {
			try {
				return Enum.valueOf((Class<Enum>) t, c.getString(i));
			} catch (IllegalArgumentException e) {
				return null;
			}
		}
		return null;
	}

	private static boolean simple(Class<?> t) {
		return t.isPrimitive() || t == String.class || Number.class.isAssignableFrom(t) || t == Boolean.class
				|| t == Date.class || t.isEnum() || t == Character.class;
	}

	/** 列名 -> 属性（含父类，不含static/transient） */
	static Map<String, Field> fields(Class<?> type) {
		Map<String, Field> map = new LinkedHashMap<String, Field>();
		for (Class<?> k = type; k != null && k != Object.class; k = k.getSuperclass()) {
			for (Field f : k.getDeclaredFields()) {
				int m = f.getModifiers();
				if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()) {
					String col = snake(f.getName());
					if (!map.containsKey(col)) {
						f.setAccessible(true);
						map.put(col, f);
					}
				}
			}
		}
		return map;
	}

	static String tableName(Class<?> type) {
		return snake(type.getSimpleName());
	}

	/** camelCase -> snake_case */
	static String snake(String name) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			char ch = name.charAt(i);
			if (Character.isUpperCase(ch)) {
				if (i > 0) {
					sb.append('_');
				}
				sb.append(Character.toLowerCase(ch));
			} else {
				sb.append(ch);
			}
		}
		return sb.toString();
	}

	private static <T> T newInstance(Class<T> type) {
		try {
			java.lang.reflect.Constructor<T> ctor = type.getDeclaredConstructor();
			ctor.setAccessible(true);
			return ctor.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("no no-arg constructor: " + type, e);
		}
	}
}
