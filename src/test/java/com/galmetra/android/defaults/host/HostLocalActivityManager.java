/*
 * Robolectric shadow of LocalActivityManager that builds each tab page with an ActivityController,
 * keeps the controllers by id, and passes the group's lifecycle on to the current page only.
 * startActivity creates a page on first use and pauses the page it replaces. The dispatch methods
 * use the paused and stopped flags so each pause, stop and resume reaches a page once.
 */
package com.galmetra.android.defaults.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Host stand-in (Robolectric): Robolectric's ActivityThread cannot launch embedded activities, so the tab pages of
 * TabActivity / ActivityGroup are started here as Robolectric activities with the group as their parent. The nested
 * shadows let TabActivity, TabHost and TabSpec run their own code instead of Robolectric's detached replacements.
 */
@Implements(LocalActivityManager.class)
public class HostLocalActivityManager {

	@Implements(TabActivity.class)
	public static class HostTabActivity extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class HostTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class HostTabSpec {
	}

	private Activity parent;
	/**
	 * Insertion order keeps the pages in start order, which is also the order in which
	 * dispatchDestroy destroys them.
	 */
	private final Map<String, ActivityController<? extends Activity>> children = new LinkedHashMap<String, ActivityController<? extends Activity>>();
	/**
	 * Null until the first startActivity and again after dispatchDestroy.
	 */
	private String currentId;
	/**
	 * Both flags describe the current page only, and stopped is set only while paused.
	 */
	private boolean paused;
	private boolean stopped;

	@Implementation
	protected void __constructor__(Activity parent, boolean singleMode) {
		this.parent = parent;
	}

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		ActivityController<? extends Activity> child = children.get(id);
		// Leaving a page pauses it unless the group has already paused it; the page is not
		// stopped.
		if (currentId != null && !id.equals(currentId) && !paused) {
			children.get(currentId).pause();
		}
		if (child == null) {
			// The page class comes from the intent's explicit component; a name that does not
			// resolve throws ClassNotFoundException.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			child = Robolectric.buildActivity(type, intent);
			shadowOf(child.get()).setParent(parent);
			child.create();
			// as on a device, a tab page that finishes itself finishes the page that holds it
			ReflectionHelpers.setField(Activity.class, child.get(), "mParent", parent);
			child.start().postCreate(null).resume();
			children.put(id, child);
		} else if (!id.equals(currentId)) {
			child.resume();
		}
		currentId = id;
		paused = false;
		return child.get().getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		// Null before any page is started and after dispatchDestroy.
		return currentId == null ? null : children.get(currentId).get();
	}

	@Implementation
	protected String getCurrentId() {
		return currentId;
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> child = children.get(id);
		return child == null ? null : child.get();
	}

	@Implementation
	protected void dispatchCreate(android.os.Bundle state) {
	}

	@Implementation
	protected android.os.Bundle saveInstanceState() {
		return null;
	}

	@Implementation
	protected void dispatchResume() {
		// Acts only after a pause: a page that is also stopped is restarted first, so pause, stop,
		// resume gives restart then resume and clears both flags.
		if (currentId != null && paused) {
			if (stopped) {
				children.get(currentId).restart();
			}
			children.get(currentId).resume();
			paused = stopped = false;
		}
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		// finishing is ignored; a second pause before a resume does nothing.
		if (currentId != null && !paused) {
			children.get(currentId).pause();
			paused = true;
		}
	}

	@Implementation
	protected void dispatchStop() {
		// A stop without an earlier pause does nothing, so a page is only stopped after it was
		// paused.
		if (currentId != null && paused && !stopped) {
			children.get(currentId).stop();
			stopped = true;
		}
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		// Destroys every page, not only the current one, in start order, then forgets them all.
		for (ActivityController<? extends Activity> child : children.values()) {
			child.destroy();
		}
		children.clear();
		currentId = null;
	}
}
