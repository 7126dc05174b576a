/*
 * Base adapter for the download lists. Subclasses supply each row's name, its optional info text
 * and how selected rows are deleted, while this class runs the edit-mode check boxes. Checked
 * items are held in their own list, filled by box clicks or by select all. delete() passes a copy
 * of that selection to the subclass and then removes those items from the shared items list.
 */
package com.galmetra.android.defaults.els.ctrl.download;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.els.model.domain.ElsScoDownload;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载列表的公共部分：编辑状态下的勾选、全选与删除
 */
public abstract class ElsDownloadListAdapter extends BaseAdapter {

	protected Activity activity;
	protected List<ElsScoDownload> items;
	/**
	 * Matched with contains and remove, so the item class's equals decides which entries count as
	 * selected.
	 */
	private List<ElsScoDownload> checkedItems = new ArrayList<ElsScoDownload>();
	private boolean showCheck = false;
	private Boolean selectAll = false;

	protected ElsDownloadListAdapter(Activity activity, List<ElsScoDownload> items) {
		this.activity = activity;
		this.items = items;
	}

	/** 条目名称 */
	protected abstract String getName(ElsScoDownload item);

	/** 条目说明，null时不显示 */
	protected abstract String getInfo(ElsScoDownload item);

	/** 删除选中的条目 */
	protected abstract void delete(List<ElsScoDownload> selected);

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.els_download_item, parent, false);
		}
		final ElsScoDownload item = items.get(position);
		((TextView) convertView.findViewById(R.id.els_download_item_name)).setText(getName(item));
		TextView info = (TextView) convertView.findViewById(R.id.els_download_item_info);
		String text = getInfo(item);
		info.setVisibility(text == null ? View.GONE : View.VISIBLE);
		info.setText(text);
		CheckBox check = (CheckBox) convertView.findViewById(R.id.els_download_item_check);
		check.setVisibility(showCheck ? View.VISIBLE : View.GONE);
		// The checked state and a listener bound to this row's item are applied on every call,
		// because a recycled view still carries the previous row's state.
		check.setChecked(checkedItems.contains(item));
		check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (((CheckBox) v).isChecked()) {
					checkedItems.add(item);
				} else {
					checkedItems.remove(item);
				}
			}
		});
		return convertView;
	}

	public Boolean getSelectAll() {
		return selectAll;
	}

	/**
	 * The previous selection is always cleared first; passing false leaves nothing checked, and
	 * the list is redrawn either way.
	 */
	public void setSelectAll(Boolean selectAll) {
		this.selectAll = selectAll;
		checkedItems.clear();
		if (selectAll) {
			checkedItems.addAll(items);
		}
		notifyDataSetChanged();
	}

	/**
	 * Entering or leaving edit mode always clears the selection.
	 */
	public void setShowCheck(boolean showCheck) {
		this.showCheck = showCheck;
		setSelectAll(false);
	}

	public void delete() {
		// The selection is copied before the subclass deletes. The items are then removed from the
		// list, and the selection is cleared, which also redraws the list.
		List<ElsScoDownload> selected = new ArrayList<ElsScoDownload>(checkedItems);
		delete(selected);
		items.removeAll(selected);
		setSelectAll(false);
	}

	public int getRealityCount() {
		return items.size();
	}
}
