package com.galmetra.android.defaults.els;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 课程测试共用：等待异步结果、列表中的数据项、下一个启动的页面
 */
public class ElsTestSupport {

	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(50);
		}
	}

	/** 列表的数据项（不含头尾与空视图） */
	public static List<Object> items(ListView list) {
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item != null) {
				items.add(item);
			}
		}
		return items;
	}

	/** 等到列表有 n 个数据项 */
	public static void waitForItems(final ListView list, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return items(list).size() == n;
			}
		});
	}

	/** 点击第 index 个数据项 */
	public static void clickItem(ListView list, int index) {
		int position = list.getHeaderViewsCount() + index;
		list.performItemClick(null, position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static Intent started(final Activity activity, Class<?> target) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		});
		assertEquals(target.getName(), next[0].getComponent().getClassName());
		return next[0];
	}
}
