/*
 * Feeds a TbcListView with paged data that is loaded off the main thread. A pull-to-refresh, a
 * scroll to the last row or a footer tap calls updateData. updateData builds the next request
 * page, runs the subclass's loadData on a new thread and posts the result to a Handler. The
 * handler drops any result that is not from the newest load, merges the rows into itemList and
 * lets the subclass update its view. It then sets the footer and returns the list to DONE. With no
 * rows, a single placeholder row shows the list's empty view.
 */
package com.galmetra.android.defaults.mc.comp.listview;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.mc.base.Page;
import com.galmetra.android.mc.log.LoggerUtils;
import com.galmetra.android.mc.util.ResourcesUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListViewAdapter<T> extends BaseAdapter {

	/**
	 * Values of Message.what: appendData adds the loaded rows after the current ones, and
	 * reloadData clears them first.
	 */
	public static final int appendData = 0; // 追加数据
	public static final int reloadData = 1; // 重新加载数据

	/**
	 * Created in the constructor without a Looper, so results are handled on the thread that built
	 * the adapter.
	 */
	Handler loadDataHandler = null;

	public TbcListView listView;

	protected List<T> itemList;

	/**
	 * Last page the handler received, null until one arrives or when loadData returned null; its
	 * page number and hasNext decide the next request and the footer.
	 */
	private Page<T> page;

	private int latestLoad; // 最近一次加载的编号，较早加载的结果到达时丢弃

	public BaseListViewAdapter(TbcListView listView) {
		this.listView = listView;
		this.itemList = new ArrayList<T>();
		initListener();
		initHandler();
	}

	/**
	 * 事件监听的初始化
	 */
	private void initListener() {
		/*
		 * 状态变化事件监听
		 */
		listView.setOnStateChangeListener(new TbcListView.OnStateChangeListener() {
			@Override
			public void stateChanged(TbcListView listView, TbcListView.State newState) {
				// Fired once the pull-down header has slid back, so a refresh always reloads from
				// page 1.
				if (newState == TbcListView.State.LOADING) {
					updateData(true);
				}
			}
		});

		/*
		 * 滚动事件监听
		 */
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 当不滚动时
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// 判断是否滚动到底部
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						// Only the last row counts as the bottom; when no further page is known,
						// the footer is removed instead of loading.
						if (page != null && page.isHasNext()) {
							listView.updateFooter(ResourcesUtils.getString(R.string.listview_loading), false);
							updateData(false);
						} else {
							listView.updateFooter(ResourcesUtils.getString(R.string.listview_load_more), true);
						}

					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		listView.footerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listView.updateFooter(ResourcesUtils.getString(R.string.listview_loading), false);
				updateData(false);
			}
		});
	}

	/**
	 * 消息初始化
	 */
	private void initHandler() {
		loadDataHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.arg1 != latestLoad) {
					return;
				}
				// The return in catch still runs finally, so even a failed update sets the footer
				// and ends the LOADING state.
				try {
					updateItemData(msg);
					updateMainView(msg);
				} catch (Exception e) {
					LoggerUtils.error(getClass().getName(), e);
					return;
				} finally {
					if (page != null) {
						if (page.isHasNext()) {
							listView.updateFooter(ResourcesUtils.getString(R.string.listview_load_more), false);
						} else {
							listView.updateFooter(ResourcesUtils.getString(R.string.listview_load_more), true);
						}
					}

					listView.updateState(TbcListView.State.DONE);
				}
			};
		};
	}

	/**
	 * 数据更新
	 * 
	 * @param reload
	 */
	public void updateData(final boolean reload) {
		if (reload) {
			// A reload hides the footer until the result shows whether another page exists.
			if (listView.getFooterViewsCount() > 0) {
				listView.removeFooterView(listView.footerView);
			}

			listView.updateState(TbcListView.State.LOADING);
		}
		// The page to load is built here on the calling thread; only loadData runs on the worker
		// thread, and only the Message goes back to the handler.
		final Page<T> request = getPage(reload);
		// Each call takes a new number; if loads 3 and 4 are both running, the result tagged 3 is
		// ignored when it arrives.
		final int load = ++latestLoad;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Page<T> data = loadData(request);
				Message message = Message.obtain();
				message.obj = data;
				message.what = reload ? reloadData : appendData;
				message.arg1 = load;
				loadDataHandler.sendMessage(message);
			}
		}).start();

	}

	protected void updateItemData(Message msg) {
		// The received page replaces the stored one even when it is null; the footer is then left
		// as it is, and the next append asks for page 2.
		page = (Page<T>) msg.obj;
		if (msg.what == reloadData) {
			itemList.clear();
		}
		if (page != null) {
			List<T> rows = page.getRows();
			if (rows != null) {
				itemList.addAll(rows);
			}
		}

		notifyDataSetChanged(); // 通知更新界面
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// getCount reports one row for an empty list, and that row is the list's empty view,
		// stretched to the list's own width and height.
		if (itemList.size() == 0) {
			if (listView.getFooterViewsCount() > 0) {
				listView.removeFooterView(listView.footerView);
			}

			listView.setDivider(null);
			listView.setFooterDividersEnabled(false);
			view = listView.getEmptyView();
			view.setClickable(false);
			// 此处将emptyView的大小强制等于listView的大小
			view.setLayoutParams(new AbsListView.LayoutParams(listView.getWidth(), listView.getHeight()));
		} else {
			// The empty view is never handed to getItemView for reuse as an item row.
			convertView = convertView == listView.getEmptyView() ? null : convertView;
			listView.setFooterDividersEnabled(true);
			view = getItemView(position, convertView, parent);
		}
		return view;
	}

	@Override
	public boolean isEnabled(int position) {
		// Keeps the placeholder row from being clicked.
		return itemList.size() == 0 ? false : super.isEnabled(position);
	}

	/**
	 * 根据参数条件生成page对象(用于传入load的方法)
	 * 
	 * @param reload
	 * @return
	 */
	private Page<T> getPage(final boolean reload) {
		// A new page for each load, so that loads never share one
		Page<T> request = new Page<T>();
		// 设置页面大小
		request.setPageSize(page == null ? listView.getPageSize() : page.getPageSize());

		// 若刷新,将页面编号归为第一页
		if (reload) {
			request.setPageNo(1);
		} else {
			// After page 3 the request asks for page 4; with no page yet it asks for page 2.
			request.setPageNo((page == null ? 1 : page.getPageNo()) + 1);
		}

		return request;
	}

	@Override
	public int getCount() {
		return itemList.size() == 0 ? 1 : itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList.size() == 0 ? null : itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The placeholder row always has id 1.
		return itemList.size() == 0 ? 1L : position;
	}

	/**
	 * Replaces the page that the next append request and the bottom-of-list check read.
	 */
	public void setPage(Page<T> page) {
		this.page = page;
	}

	protected abstract View getItemView(int position, View convertView, ViewGroup parent);

	/**
	 * Called on the handler's thread after itemList holds the new rows; if it throws, the error is
	 * logged and the list still returns to DONE.
	 */
	protected abstract void updateMainView(Message msg);

	/**
	 * Runs on a worker thread with a fresh page that holds only size and number; the page it
	 * returns, which may be null, is what the handler stores.
	 */
	public abstract Page<T> loadData(final Page<T> page);

}
