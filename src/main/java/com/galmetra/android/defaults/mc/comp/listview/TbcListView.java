/*
 * Makes a ListView with a pull-down refresh header and a paging footer. Touches at the top drive a
 * state machine: dragging down moves from DONE to PULL_DOWN_ING, and past pullDownMaxHeight to
 * RELEASE. Lifting in RELEASE slides the header back in steps, then enters LOADING and notifies
 * the OnStateChangeListener. A negative top padding equal to the measured header height hides the
 * header, and half the drag distance reveals it. Whoever loads the data must call
 * updateState(DONE) to hide the header again, and updateFooter to show or remove the footer.
 */
package com.galmetra.android.defaults.mc.comp.listview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmetra.android.mc.R;
import com.galmetra.android.mc.comp.util.SlidingMenuView;
import com.galmetra.android.mc.log.LoggerUtils;
import com.galmetra.android.mc.util.DateUtil;
import com.galmetra.android.mc.util.ResourcesUtils;

import java.text.MessageFormat;
import java.util.Date;

/**
 * TbcMobile下的自定义ListView 功能:
 * 1、作为分页列表呈现。
 * 2、可自定义空列表信息。
 * 3、可通过点击加载、下拉刷新、滑至尾部根据获取数据条数自动加载更多信息
 */
public class TbcListView extends ListView {

	/**
	 * Shown in the header each time a pull starts, and reset whenever the state becomes DONE.
	 */
	private Date lastUpdateTime = new Date(); // 最近一次更新时间
	/**
	 * Written directly by onTouchEvent on a touch down, as well as by updateState.
	 */
	public State currentState = State.DONE; // 当前状态,默认为完成状态
	private Context context;
	/**
	 * When false, every touch goes straight to ListView.
	 */
	private boolean pullDownRefreshAble = true; //是否允许下拉刷新
	/**
	 * While this menu is open, touches bypass the pull-down logic.
	 */
	private SlidingMenuView slidingMenuView;


	
	/*
	 * 头部
	 */
	private View headerView;
	/**
	 * Zero until the first onMeasure measures the header, so until then the hiding padding is also
	 * zero.
	 */
	private int headerHeight; // 实际头部文件高度
	/**
	 * Y of the touch down that started a pull; 0 means no pull is tracked, and moves are then
	 * ignored.
	 */
	private float startY;
	private float currentY;

	/*
	 * 底部
	 */
	public View footerView;

	/*
	 *  下拉部分布局参数
	 */
	private int pullDownMaxHeight; // 下拉释放刷新所需的距离
	private Drawable arrowUpImg; // 箭头图片样式
	private Drawable arrowDownImg; // 箭头图片样式
	private Drawable loadingImg; // 加载中图片样式
	private RotateAnimation releaseAnim; 
	private RotateAnimation pullDownAnim;
	private RotateAnimation loadingAnim;
	
	/*
	 * 分页相关的布局参数
	 */
	private int pageSize; // 每页大小
	/**
	 * Shown by the adapter as a row rather than by ListView, since setEmptyView below only stores
	 * it.
	 */
	private View emptyView; // 空时显示的虚拟页面
	private String loadingText; // 刷新提示

	private OnStateChangeListener onStateChangeListener; // 状态变化监听事件

	/**
	 * 构造
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public TbcListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init(context, attrs);
	}

	/**
	 * 构造
	 * 
	 * @param context
	 * @param attrs
	 */
	public TbcListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(context, attrs);
	}

	/**
	 * 构造
	 * 
	 * @param context
	 */
	public TbcListView(Context context) {
		super(context);
		this.context = context;
		init(context, null);
	}

	/**
	 * 整个列表的初始化
	 * 
	 * @param context
	 */
	private void init(Context context, AttributeSet attrs) {
		initListView(context, attrs); // 普通列表的初始化
		initHeaderView(); // 头部的初始化
		initFooterView(); // 底部的初始化
		initAnim(); // 动画的初始化
	}

	/**
	 * 普通列表的初始化
	 * 
	 * @param context
	 * @param attrs
	 */
	private void initListView(Context context, AttributeSet attrs) {

		int resId = -1;

		/*
		 * 获取参数xml
		 */
		TypedArray tdarr = context.obtainStyledAttributes(attrs, R.styleable.TbcListView);

		// The defaults are a page size of 10 and a pull distance of 10 px.
		pageSize = tdarr.getInteger(R.styleable.TbcListView_pageSize, 10);
		pullDownMaxHeight = tdarr.getInteger(R.styleable.TbcListView_pullDownMaxHeight, 10);
		arrowUpImg = tdarr.getDrawable(R.styleable.TbcListView_arrowUpImg);
		arrowDownImg = tdarr.getDrawable(R.styleable.TbcListView_arrowDownImg);
		loadingImg = tdarr.getDrawable(R.styleable.TbcListView_loadingImg);
		LayoutInflater inflater = LayoutInflater.from(context);
		// 默认情况下:R.layout.tbc_list_view_empty
		resId = tdarr.getResourceId(R.styleable.TbcListView_emptyView, com.galmetra.android.defaults.R.layout.tbc_list_view_empty);
		emptyView = inflater.inflate(resId, null);

		loadingText = getResources().getString(com.galmetra.android.defaults.R.string.listview_refreshing);
		tdarr.recycle();
	}

	/**
	 * 头部的初始化
	 */
	private void initHeaderView() {
		headerView = LayoutInflater.from(context).inflate(com.galmetra.android.defaults.R.layout.tbc_list_view_header, null);

		// headerHeight is still 0 here, so this padding is 0 and only INVISIBLE hides the header
		// until onMeasure applies the real height.
		headerView.setPadding(0, headerHeight * -1, 0, 0);

		headerView.setVisibility(View.INVISIBLE);

		// Added as a non-selectable header with no data object.
		this.addHeaderView(headerView, null, false);
	}

	/**
	 * 脚部的初始化
	 */
	private void initFooterView() {
		footerView = LayoutInflater.from(context).inflate(com.galmetra.android.defaults.R.layout.tbc_list_view_footer, null);
		this.addFooterView(footerView, null, false);
	}

	/**
	 * 动画的初始化
	 */
	private void initAnim() {
		// Turns the arrow half a turn about its centre in 300 ms and keeps the end angle.
		pullDownAnim = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		pullDownAnim.setInterpolator(new LinearInterpolator());
		pullDownAnim.setDuration(300);
		pullDownAnim.setFillAfter(true);

		// The reverse half turn, from -180 back to 0, also keeping its end angle.
		releaseAnim = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		releaseAnim.setInterpolator(new LinearInterpolator());
		releaseAnim.setDuration(300);
		releaseAnim.setFillAfter(true);

		// One full turn every 1.2 s, repeated until clearAnimation stops it.
		loadingAnim = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		loadingAnim.setInterpolator(new LinearInterpolator());
		loadingAnim.setDuration(1200L);
		loadingAnim.setRepeatCount(Animation.INFINITE);
		loadingAnim.setRepeatMode(Animation.RESTART);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);

			// Measured only once, since later passes skip this while headerHeight is non-zero; the
			// header is hidden only if no pull is under way.
			if (headerHeight == 0 && headerView != null) {

				headerView.measure(headerView.getWidth(), headerView.getHeight());
				headerHeight = headerView.getMeasuredHeight();

				if (currentState == State.DONE) {
					headerView.setPadding(0, headerHeight * -1, 0, 0);
				}
			}
	}

	
	 // 监听触摸事件
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isPullDownRefreshAble()) {
			return super.onTouchEvent(ev);
		}
		if (slidingMenuView != null && slidingMenuView.isOpen()) {
			return super.onTouchEvent(ev);
		}
		
		boolean result = true;
		int action = ev.getAction();
		currentY = ev.getY(); // 当前y坐标
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// A down at the top outside a load starts tracking a pull; the event is consumed and
			// never reaches ListView.
			if (getFirstVisiblePosition() == 0 && currentState != State.LOADING) {
				currentState = State.DONE;
				startY = currentY;
				headerView.setVisibility(View.VISIBLE);
				updateLastUpdateTime();
				return result;
			}
			break;
			
		case MotionEvent.ACTION_UP:
			if (getFirstVisiblePosition() == 0) { // 当滑动至顶部
				// Clearing startY stops later moves from counting until the next down.
				if (currentState == State.LOADING || currentState == State.CANCEL) { // 当处于加载中或取消状态时
					startY = 0;
				} else if (currentState == State.RELEASE) { // 当处于释放状态时
					// Lifting past the threshold starts the slide-back and then the load; the up
					// is not passed to ListView.
					moveListView(currentY);
					return result;
				} else {
					// Lifting in DONE or PULL_DOWN_ING, before the threshold, hides the header.
					updateState(State.CANCEL);
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (getFirstVisiblePosition() == 0) { // 当滑动至顶部
				if (startY != 0 && currentState != State.LOADING) {
					// Dragging above the start point cancels the pull; the CANCEL state matches
					// none of the branches below, so later moves go to ListView.
					if (currentY < startY) {
						updateState(State.CANCEL);
					} else {
						// The threshold uses the raw distance: with startY 100 and
						// pullDownMaxHeight 10, a finger at y 115 gives 15, which moves to
						// RELEASE.
						float moveDistance = currentY - startY;
						if (currentState == State.RELEASE) {
							if (moveDistance < pullDownMaxHeight) {
								updateState(State.PULL_DOWN_ING);
							} else {
								updateState(State.RELEASE);
							}
							return result;
						}
						
						if (currentState == State.PULL_DOWN_ING) {
							if (moveDistance >= pullDownMaxHeight) {
								updateState(State.RELEASE);
							} else {
								// Calling updateState with the same state still moves the header
								// with the finger.
								updateState(State.PULL_DOWN_ING);
							}
							return result;
						}
						if (currentState == State.DONE) {
							updateState(State.PULL_DOWN_ING);
							return result;
						}
					}
				}
			}
			break;
		}
		
		// Any exception from ListView's own handling is logged and reported as not consumed.
		try {
			result = super.onTouchEvent(ev);
		} catch (Exception e) {
			result = false;
			LoggerUtils.error(TbcListView.class.getName(), "自定义TbcListView中监听触摸事件时出错", e);
		}
		
		return result;
	}

	/**
	 * 头部状态的更新
	 * 
	 * @param newState
	 */
	public void updateState(State newState) {
		// Runs on every call so the padding follows the finger; the widgets change only on a real
		// state change, and before currentState is set, so updateView still sees the old state.
		updateHeader(newState);
		if (currentState != newState) {
			updateView(newState);
			currentState = newState;
		}
	}

	/**
	 * 头部Header的更新
	 * @param newState
	 */
	private void updateHeader(State newState) {
		if (newState == State.PULL_DOWN_ING) {
			int topPadding = getTopPadding();
			headerView.setPadding(0, topPadding, 0, 0);
			
		} else if (newState == State.RELEASE) {
			int topPadding = getTopPadding();
			headerView.setPadding(0, topPadding, 0, 0);
			
		} else if (newState == State.LOADING) {
			
			headerView.setVisibility(View.VISIBLE);
			// Zero padding shows the whole header while loading.
			headerView.setPadding(0, 0, 0, 0);
			
		} else if (newState == State.DONE) {
			
			headerView.setPadding(0, headerHeight * -1, 0, 0);
			headerView.setVisibility(View.INVISIBLE);
			// 重新计算最后一次更新的时间
			lastUpdateTime = new Date();
			
		} else if (newState == State.CANCEL) {
			
			headerView.setVisibility(View.INVISIBLE);
			// Hides the header like DONE but keeps the last update time.
			headerView.setPadding(0, headerHeight * -1, 0, 0);
			
		}
	}

	/**
	 * 更新底部列表更多，及根据结果集的选择 		
	 * @param isRemove
	 */
	public void updateFooter(String msg, boolean isRemove) {
		TextView tv_more = (TextView) footerView.findViewById(com.galmetra.android.defaults.R.id.list_view_footer_more);
		tv_more.setText(msg);
		// 若判断是否是最后一页，是则移除脚步
		if (isRemove) {
			// Removes the footer when isRemove is true; otherwise it is added back only when the
			// list has no footer at all.
			this.removeFooterView(footerView);
		} else {
			if (this.getFooterViewsCount() == 0) {
				this.addFooterView(footerView);
			}
		}
	}

	/**
	 * 获取需要填充的空白高度
	 * @return
	 */
	private int getTopPadding() {
		// The header moves half as far as the finger: with headerHeight 60, a drag of 80 gives
		// offset 40 and padding -20, and a drag of 140 gives +10, a gap above the header.
		int pullOffset = (int) (((currentY - startY)) / 2);
		int topPadding = (headerHeight - pullOffset) * -1;
		return topPadding;
	}

	/**
	 * 更新头部中的各类小控件
	 * @param newState
	 */
	private void updateView(State newState) {
		// Looks up the header's widgets by id through the whole list on each call.
		TextView refreshTip = (TextView) this.findViewById(com.galmetra.android.defaults.R.id.list_view_header_refreshTips);
		ImageView imageIcon = (ImageView) this.findViewById(com.galmetra.android.defaults.R.id.list_view_header_arrowDownIcon);
		// Stops any running rotation before the new state starts its own.
		imageIcon.clearAnimation();

		switch (newState) {
		case PULL_DOWN_ING:
			// Coming back from RELEASE turns the arrow back down instead of swapping the image.
			if (currentState == State.RELEASE) {
				imageIcon.startAnimation(pullDownAnim);
			} else {
				imageIcon.setImageDrawable(arrowDownImg);
			}
			refreshTip.setText(ResourcesUtils.getString(com.galmetra.android.defaults.R.string.listview_pull_down_refresh));
			break;
		case RELEASE:
			imageIcon.setImageDrawable(arrowUpImg);
			imageIcon.startAnimation(releaseAnim);
			refreshTip.setText(ResourcesUtils.getString(com.galmetra.android.defaults.R.string.listview_release_refresh));
			break;
		case LOADING:
			imageIcon.setImageDrawable(loadingImg);
			imageIcon.startAnimation(loadingAnim);
			refreshTip.setText(loadingText);
			break;
		default:
			break;
		}
	}

	/**
	 * Evaluated during construction, when startY, currentY and headerHeight are all 0, so it
	 * starts at 0; moveListView sets it again before use.
	 */
	int padding = getTopPadding();
	/**
	 * Delay in ms between slide steps; movePixel is the number of pixels the padding shrinks per
	 * step.
	 */
	int sleepTime = 35;
	int movePixel = 25;

	/**
	 * 逐步收回头部，完成后进入加载状态
	 */
	private void moveListView(float currentYCoodinate) {
		// 从松手时的位置开始收回
		padding = getTopPadding();
		// Posts to the thread that calls this, the one handling touches.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 移动后的高度
				padding = padding - movePixel;

				// From padding 60 the steps give 35, 10, then 0, about 105 ms in all; a padding
				// already at or below 0 becomes 0 at once and shows the full header.
				if (padding <= 0) {
					padding = 0;
				}
				headerView.setPadding(0, padding, 0, 0);

				if (padding > 0) {
					handler.postDelayed(this, sleepTime);
				} else {
					/*
					 * 恢复到原位置之后，更新状态为Loading，并立刻触发监听事件(可以进行数据重载)
					 */
					updateState(State.LOADING);
					// The listener hears LOADING after the state is already set; this is the only
					// call to it in this class.
					if (onStateChangeListener != null) {
						onStateChangeListener.stateChanged(TbcListView.this, State.LOADING);
					}
				}
			}
		}, sleepTime);
	}

	/**
	 * 更新最后一次更新时间
	 */
	private void updateLastUpdateTime() {
		TextView refreshTip = (TextView) this.findViewById(com.galmetra.android.defaults.R.id.list_view_header_lastSyncTime);
		// Fills the string resource's placeholder with the time of the last DONE, or of
		// construction if there was none yet.
		String lastSyncTime = DateUtil.formatDateSpace(lastUpdateTime);
		String lastSyncMsg = ResourcesUtils.getString(com.galmetra.android.defaults.R.string.listview_lastSyncTime);
		lastSyncMsg = MessageFormat.format(lastSyncMsg, lastSyncTime);
		refreshTip.setText(lastSyncMsg);
	}

	/**
	 * 定义状态
	 */
	public enum State {
		DONE, // 未滑动
		PULL_DOWN_ING, // 正在下拉
		RELEASE, // 下拉到释放刷新状态
		LOADING, // 正在加载
		CANCEL, // 下拉后未达状态，直接放开后自动回到之前状态
	}

	/**
	 * 定义状态变化监听 侦听器
	 */
	public interface OnStateChangeListener {
		/**
		 * Called only with LOADING, once the header has slid back after a release.
		 */
		void stateChanged(TbcListView listView, State newState);
	}

	/*
	 * 事件监听的get,set方法
	 */
	public OnStateChangeListener getOnStateChangeListener() {
		return onStateChangeListener;
	}

	public void setOnStateChangeListener(OnStateChangeListener onStateChangeListener) {
		this.onStateChangeListener = onStateChangeListener;
	}

	/*
	 * 分页参数的get,set方法
	 */
	public int getPageSize() {
		return pageSize;
	}

	/**
	 * The adapter reads this only while it holds no page; after that it uses the page's own size.
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPullDownMaxHeight() {
		return pullDownMaxHeight;
	}

	/**
	 * Distance in pixels of raw finger travel from the touch down, not of header movement.
	 */
	public void setPullDownMaxHeight(int pullDownMaxHeight) {
		this.pullDownMaxHeight = pullDownMaxHeight;
	}

	/*
	 * 下拉部分图标更换的get,set方法
	 */
	public Drawable getArrowTopImg() {
		return arrowUpImg;
	}

	/**
	 * Sets the drawable shown in the RELEASE state.
	 */
	public void setArrowTopImg(Drawable arrowTopImg) {
		this.arrowUpImg = arrowTopImg;
	}

	public Drawable getArrowDownImg() {
		return arrowDownImg;
	}

	public void setArrowDownImg(Drawable arrowDownImg) {
		this.arrowDownImg = arrowDownImg;
	}

	public Drawable getLoadingImg() {
		return loadingImg;
	}

	public void setLoadingImg(Drawable loadingImg) {
		this.loadingImg = loadingImg;
	}

	@Override
	public View getEmptyView() {
		return emptyView;
	}

	@Override
	public void setEmptyView(View emptyView) {
		// Only stores the view; ListView's own empty-view handling is not involved.
		this.emptyView = emptyView;
	}

	public String getLoadingText() {
		return loadingText;
	}

	public void setLoadingText(String loadingText) {
		this.loadingText = loadingText;
	}

	public boolean isPullDownRefreshAble() {
		return pullDownRefreshAble;
	}

	public void setPullDownRefreshAble(boolean pullDownRefreshAble) {
		this.pullDownRefreshAble = pullDownRefreshAble;
	}

	/**
	 * Optional; while it is null, touches are never diverted to the menu check.
	 */
	public void setSlidingMenuView(SlidingMenuView slidingMenuView) {
		this.slidingMenuView = slidingMenuView;
	}
	
}
