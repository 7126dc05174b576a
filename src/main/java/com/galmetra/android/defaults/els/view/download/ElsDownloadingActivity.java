/*
 * Shows SCOs in the download center's queue and lets a tap cancel or start each one. While the
 * page is visible, a static Handler redraws the list every two seconds as long as any download is
 * active. onResume and onPause start and stop this loop, and the parent's edit toggle pauses it
 * through showCheck. Adapter, list and delete layout are static so the handler and parent can
 * reach them. Select-all and delete act on the adapter, and deleting the last item closes edit
 * mode in the parent.
 */
package com.galmetra.android.defaults.els.view.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.els.ctrl.download.ElsDownloadCenter;
import com.galmetra.android.defaults.els.ctrl.download.ElsDownloadingAdapter;
import com.galmetra.android.defaults.els.model.domain.ElsScoDownload;
import com.galmetra.android.defaults.els.model.enums.DownloadState;
import com.galmetra.android.defaults.mc.activity.BaseActivity;
import com.galmetra.android.mc.comp.textview.TbcTextView;
import com.galmetra.android.mc.util.ResourcesUtils;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("HandlerLeak")
public class ElsDownloadingActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Message code for the refresh loop; it is also used to check for and remove pending refresh
	 * messages.
	 */
	public static final int UI_PROGRESS_UPDATE = 11;
	/**
	 * Static so the parent's calls and the static handler can reach this page's adapter, list and
	 * delete layout.
	 */
	private static ElsDownloadingAdapter downloadingAdapter  = null;
	private static ListView downloadingScoList = null;
	private static View deleteLayout = null;
	
	private Context mContext=this;
	private String mPageName=this.getClass().getName();
	
	@Override
	public void init() {
		setContentView(R.layout.els_downloading);
		initDelete();
		initList();
	}
	
	private void initDelete(){
		deleteLayout = findViewById(R.id.els_download_include_delete_btn);
		// 全选
		TbcTextView selectAll = (TbcTextView) findViewById(R.id.els_download_select_all);
		// 删除
		TbcTextView deleteBtn = (TbcTextView) findViewById(R.id.els_download_delete_btn);
		
		selectAll.setOnClickListener(ElsDownloadingActivity.this);
		deleteBtn.setOnClickListener(ElsDownloadingActivity.this);
	}
	
	private void initList(){
		downloadingScoList = (ListView)findViewById(R.id.els_downloading_sco_list);
		downloadingAdapter = new ElsDownloadingAdapter(this);
		downloadingScoList.setAdapter(downloadingAdapter);
		downloadingScoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Only positions inside the download center's list act. For example, tapping a
				// DOWNLOADING item cancels it, while a WAITING, CANCEL or ERROR item is launched
				// and the refresh loop restarted, since the loop stops once nothing is
				// downloading.
				if(ElsDownloadCenter.downloadingScoList.size()>position){
					ElsScoDownload download = (ElsScoDownload)parent.getItemAtPosition(position);
					if(download.getDownloadState() == DownloadState.DOWNLOADING){
						ElsDownloadCenter.cancelDownloadSco(download);
					}else if(download.getDownloadState() == DownloadState.CANCEL || download.getDownloadState() == DownloadState.WAITING || download.getDownloadState() == DownloadState.ERROR){
						ElsDownloadCenter.launchDownloadSco(download);
						startRefreshUi();
					}
				}
				// Redraws at once so the state change shows without waiting for the next refresh
				// tick.
				downloadingAdapter.notifyDataSetChanged();
			}
		});
	}
	
	@Override  
    protected void onResume() {  
		super.onResume();
		// Set before startRefreshUi because that method does nothing while the page is not shown.
		downloadingActivityIsShow = true;
		startRefreshUi();
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(mContext);
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		downloadingActivityIsShow = false;
		// Removes pending refresh messages so the loop does not redraw a hidden list.
		stopRefreshUi();
		MobclickAgent.onPageEnd(mPageName); 
		MobclickAgent.onPause(mContext);
	}
	
	private static boolean downloadingActivityIsShow = false;
	private static boolean autoRefresh = false;
	public static void startRefreshUi(){
		// The hasMessages check keeps a second loop from starting when one is already queued; the
		// first message is sent with no delay.
		if(downloadingActivityIsShow && !handlerUpdateUi.hasMessages(UI_PROGRESS_UPDATE)){
			autoRefresh = true;
			handlerUpdateUi.sendEmptyMessage(UI_PROGRESS_UPDATE);
		}
	}
	
	public static void stopRefreshUi(){
		autoRefresh = false;
		// The handler checks autoRefresh, so any message still delivered after this call skips its
		// redraw and is not rescheduled.
		handlerUpdateUi.removeMessages(UI_PROGRESS_UPDATE);
	}
	
	public static final Handler handlerUpdateUi = new Handler(){
		// The refresh period is 2 * 1000 ms, so progress is redrawn every two seconds.
		private final int UPDATE_VIEW_INTERVAL = 2 * 1000;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UI_PROGRESS_UPDATE:
				if (downloadingAdapter != null && downloadingScoList != null && autoRefresh) {
					downloadingAdapter.notifyDataSetChanged();
					//有下载任务的时候不断刷新UI
					if(ElsDownloadCenter.haseDownloading()){
						sendEmptyMessageDelayed(UI_PROGRESS_UPDATE,UPDATE_VIEW_INTERVAL);
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	private void selectAllClick(View view){
		TbcTextView selectAll = (TbcTextView)view;
		Boolean isSelect = !downloadingAdapter.getSelectAll();
		downloadingAdapter.setSelectAll(isSelect);
		if (isSelect) {
			selectAll.setText(ResourcesUtils.getString(R.string.els_download_cancel_select_all));
		} else {
			selectAll.setText(ResourcesUtils.getString(R.string.els_download_select_all));
		}
	}
	
	private void deleteBtnClick(){
		downloadingAdapter.delete();
		// When no items remain, edit mode is closed here, and the parent's button and other tab
		// are reset.
		if(downloadingAdapter.getRealityCount() <= 0){
			deleteLayout.setVisibility(View.GONE);
			ElsDownloadActivity.recoverDeleteBtnStatus();
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.els_download_select_all){
			selectAllClick(v);
		}else if(id == R.id.els_download_delete_btn){
			deleteBtnClick();
		}
	}
	
	public static View getIngDeleteLayout(){
		return deleteLayout;
	}
	
	/**
	 * Called by the parent when edit mode toggles: showing checkboxes pauses the refresh loop so
	 * periodic redraws do not run during selection, and hiding them restarts it.
	 */
	public static void showCheck(boolean isShow){
		downloadingAdapter.setShowCheck(isShow);
		if(isShow){
			stopRefreshUi();
		}else{
			startRefreshUi();
		}
	}
	
}
