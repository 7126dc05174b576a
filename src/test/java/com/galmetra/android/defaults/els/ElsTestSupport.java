/*
 * Static helpers shared by the course UI tests. waitFor polls a condition while draining the main
 * looper. items and clickItem work in data positions, skipping header views. started and open
 * check the next started activity and launch it with its intent. tab returns the current child
 * activity of an ActivityGroup, and list casts a view by id to TbcListView.
 */
package com.galmetra.android.defaults.els;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.galmetra.android.defaults.mc.comp.listview.TbcListView;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 课程测试共用：等待异步结果、列表中的数据项、下一个启动的页面
 */
public class ElsTestSupport {

	/**
	 * Each round first runs the tasks queued on the main looper, so posted UI updates land before
	 * the condition is checked. It fails with an AssertionError after 15 seconds. The 50 ms sleep
	 * gives background threads time to progress.
	 */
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
			// Positions whose item is null are skipped, such as headers, footers and empty views
			// that carry no data object. So the list keeps only real data items, in order.
			if (list.getItemAtPosition(i) != null) {
				items.add(list.getItemAtPosition(i));
			}
		}
		return items;
	}

	public static void waitForItems(ListView list, int n) throws Exception {
		waitFor(() -> items(list).size() == n);
	}

	/** 点击第 index 个数据项 */
	public static void clickItem(ListView list, int index) {
		// Turns a data index into a list position. For example, with one header, index 0 becomes
		// position 1. The looper is drained afterwards so the click's posted work runs.
		int position = list.getHeaderViewsCount() + index;
		list.performItemClick(null, position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 等到下一个启动的页面为 target */
	public static Intent started(Activity activity, Class<?> target) throws Exception {
		Intent[] next = new Intent[1];
		// The intent is removed from the activity's queue, so a later call waits for the next
		// started page.
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(target.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** 像用户一样打开下一个启动的页面 */
	public static <T extends Activity> T open(Activity from, Class<T> target) throws Exception {
		// Building the target from the started intent makes the page receive the same extras.
		return Robolectric.buildActivity(target, started(from, target)).setup().get();
	}

	/** 点击标签按钮（0 为不点）后显示的标签页 */
	public static Activity tab(Activity group, int button) {
		// Passing 0 reads the current tab without clicking anything.
		if (button != 0) {
			group.findViewById(button).performClick();
		}
		return ((ActivityGroup) group).getLocalActivityManager().getCurrentActivity();
	}

	public static TbcListView list(Activity page, int id) {
		return (TbcListView) page.findViewById(id);
	}
}
