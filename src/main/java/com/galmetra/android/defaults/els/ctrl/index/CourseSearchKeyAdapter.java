/*
 * Lists saved search keywords, newest first, followed by one extra row that clears the whole
 * history. The adapter works on its own sorted copy of the keywords. Each delete removes the
 * keyword from the database through ElsCourseSearchDao and from that copy, then refreshes the
 * list. When the last keyword is gone, the list is hidden and the empty view found in the list's
 * parent is shown.
 */
package com.galmetra.android.defaults.els.ctrl.index;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.els.model.dao.ElsCourseSearchDao;
import com.galmetra.android.defaults.els.model.domain.ElsCourseSearchKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 搜索历史：最近的在前，每行可删除，末行清空全部
 */
public class CourseSearchKeyAdapter extends BaseAdapter {
	private final List<ElsCourseSearchKey> keys;

	public CourseSearchKeyAdapter(List<ElsCourseSearchKey> keys) {
		// The list is copied so that sorting and later removals leave the caller's list unchanged.
		this.keys = new ArrayList<ElsCourseSearchKey>(keys);
		Collections.sort(this.keys, new Comparator<ElsCourseSearchKey>() {
			@Override
			public int compare(ElsCourseSearchKey a, ElsCourseSearchKey b) {
				// A null time counts as 0 and so sorts last. The comparator puts later times
				// first: for times 5 and 9, the key with 9 comes first.
				long ta = a.getLastTime() == null ? 0 : a.getLastTime().getTime();
				long tb = b.getLastTime() == null ? 0 : b.getLastTime().getTime();
				return ta < tb ? 1 : (ta == tb ? 0 : -1);
			}
		});
	}

	@Override
	public int getCount() {
		// 末行为"清空搜索记录"
		return keys.isEmpty() ? 0 : keys.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The clear row has no item, so it returns null.
		return position < keys.size() ? keys.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types keep recycled keyword rows and the clear row apart, so each branch of
		// getView receives a convertView of its own layout.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position < keys.size() ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		// The clear row is the one just after the last key.
		if (position == keys.size()) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.course_search_history_key_clear, parent, false);
			}
			convertView.findViewById(R.id.course_search_history_key_clear).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The database is cleared first, then the in-memory copy, and then the list is
					// refreshed.
					new ElsCourseSearchDao().deleteAllCourseSearchKey();
					keys.clear();
					refresh(parent);
				}
			});
			return convertView;
		}
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.course_search_history_key_item, parent, false);
		}
		final ElsCourseSearchKey key = keys.get(position);
		((TextView) convertView.findViewById(R.id.course_search_history_key_name)).setText(key.getName());
		// The listener is set on every bind and replaces the one from the view's earlier position,
		// so it always refers to the key now shown.
		convertView.findViewById(R.id.course_search_history_key_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ElsCourseSearchDao().deleteCourseSearchKey(key);
				keys.remove(key);
				refresh(parent);
			}
		});
		return convertView;
	}

	/**
	 * 删除后刷新；记录删完时显示空视图
	 */
	private void refresh(ViewGroup list) {
		// The list is notified before the empty check; once the keys are empty, getCount is
		// already 0 before the list is hidden.
		notifyDataSetChanged();
		if (keys.isEmpty()) {
			list.setVisibility(View.GONE);
			((View) list.getParent()).findViewById(R.id.course_search_history_key_empty).setVisibility(View.VISIBLE);
		}
	}
}
