// Stand-in for the maker's mdl library: saves an entity together with its child lists (recursively).
package com.galmetra.android.mdl.core;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 深度保存：保存实体，并保存其List类型属性中元素类有对应表的子实体。
 */
public class MDLDeep {

	private static final MDLDeep INSTANCE = new MDLDeep();

	public static MDLDeep getMDLDeep() {
		return INSTANCE;
	}

	/** 参数可为实体或List，全部成功才返回true */
	public boolean saveOrReplace(Object entityOrList) {
		MDL mdl = MDL.getMDL();
		synchronized (mdl) {
			mdl.db().beginTransaction();
			try {
				boolean ok = save(mdl, entityOrList);
				if (ok) {
					mdl.db().setTransactionSuccessful();
				}
				return ok;
			} finally {
				mdl.db().endTransaction();
			}
		}
	}

	private boolean save(MDL mdl, Object o) {
		if (o instanceof List) {
			for (Object item : (List<?>) o) {
				if (!save(mdl, item)) {
					return false;
				}
			}
			return true;
		}
		if (o == null || !mdl.saveOrReplace(o)) {
			return false;
		}
		try {
			for (Field f : MDL.fields(o.getClass()).values()) {
				Type t = f.getGenericType();
				if (List.class.isAssignableFrom(f.getType()) && t instanceof ParameterizedType) {
					Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
					Object children = f.get(o);
					if (arg instanceof Class && children != null && mdl.hasTable((Class<?>) arg)
							&& !save(mdl, children)) {
						return false;
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return true;
	}
}
