/*
 * Drives the visible state of the video player screen for ElsPlayerActivity: the centre warning
 * and loading overlay, the chapter side list, the control bar, and switching between the video and
 * a lecture WebView. Every method looks its views up by id on each call and reads the activity's
 * shared fields (player, playerHandler, currentSco, currentScoIndex), so it can only be used once
 * the activity's layout is set. Exiting goes through the playback handler so that pausing also
 * saves progress. The lecture view keeps its last loaded URL in its tag so that toggling back and
 * forth does not reload the page.
 */
package com.galmetra.android.defaults.els.ctrl.study;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.els.view.study.ElsPlayerActivity;
import com.galmetra.android.mc.character.StringUtils;
import com.galmetra.android.mc.util.ResourcesUtils;

/**
 * 视频播放页面UI控制
 *
 */
@SuppressWarnings("ucd")
public class ElsPlayerActivityCtrl {

	/**
	 * The owning activity; all views and playback state are reached through it.
	 */
	private ElsPlayerActivity playerActivity;
	
	public ElsPlayerActivityCtrl(ElsPlayerActivity playerActivity) {
		this.playerActivity = playerActivity;
	}
	
	/**
	 * 退出视频播放
	 */
	public void exitStudy() {
		// 结束视频播放
		playerActivity.playerHandler.videoHandler.sendEmptyMessage(ElsPlayerHandler.VIDEO_PAUSE);
		
	    // The pause message is only queued, so videoPause runs later on the handler's looper
	    // rather than inline before finish().
	    playerActivity.finish();
	}
	
	/**
	 * 中间提示信息控制
	 * 
	 * @param visibile
	 * @param warnMsgId
	 * @param showLoading
	 */
    public void playerCenterWarnInfoCtrl(int visibile, Integer warnMsgId, boolean showLoading) {
        LinearLayout indicatorView = (LinearLayout) playerActivity.findViewById(R.id.els_player_center_warn_layout);
        ProgressBar loadingView = (ProgressBar) playerActivity.findViewById(R.id.els_loading_vedio_progress);
        // The overlay's visibility is applied first, whatever the other arguments are.
        indicatorView.setVisibility(visibile);
        
        // 设置警告信息提示
        if (visibile == View.VISIBLE) {
    	    // warnMsgId is read only when the overlay is shown, so a caller hiding it can pass
    	    // null.
    	    TextView warnMsg = (TextView) playerActivity.findViewById(R.id.els_loading_warn_msg);
    	    warnMsg.setText(ResourcesUtils.getString(warnMsgId));
        }
        
        // The spinner is set on its own, and INVISIBLE keeps its layout space, unlike GONE.
        if (showLoading) {
    	    loadingView.setVisibility(View.VISIBLE);
        } else {
    	    loadingView.setVisibility(View.INVISIBLE);
        }
    }

	/**
	 * 弹出课程侧边的课程列表
	 */
	public void popupScoList(ElsPlayerSideBarAdapter sideBarAdapter) {
    	ListView scoList = (ListView) playerActivity.findViewById(R.id.els_sco_list);
    	ImageView charpterBtn = (ImageView) playerActivity.findViewById(R.id.els_player_charpter_btn);
    	
    	// 显示或隐藏
    	if (scoList.isShown()) {
    		scoList.setVisibility(View.GONE);
    		charpterBtn.setImageResource(R.drawable.els_player_chapter_off);
    	} else {
    		scoList.setVisibility(View.VISIBLE);
    		charpterBtn.setImageResource(R.drawable.els_player_chapter_on);
    		
        	// 设置课程列表
    		sideBarAdapter.notifyDataSetChanged();
    	
    		// 设置当前课程为焦点
    		int selectItem = playerActivity.currentScoIndex > 3 ?  playerActivity.currentScoIndex - 3 : 0;
    		scoList.setSelection(selectItem);
    	}
    }

	/**
	 * 自动隐藏视频播放控制条
	 */
	public void updateVideoCtrlBarAutoVisible() {
	    View videoCtrlBar = playerActivity.findViewById(R.id.els_vedio_ctrl_wraper);
	    // While playing, each call toggles the bar. When not playing, the bar is always shown.
	    if (playerActivity.player.isPlaying()) {
	    	if (videoCtrlBar.getVisibility() == View.VISIBLE) {
	    		videoCtrlBar.setVisibility(View.GONE); 
	    	} else {
	    		videoCtrlBar.setVisibility(View.VISIBLE);
	    	}
	    } else {
	    	videoCtrlBar.setVisibility(View.VISIBLE);
	    }
	    
	    // Each toggle also closes the volume bar and the chapter list.
	    resetCtrlView();
	}
	
	/**
	 * 重置控件的样式
	 */
	public void resetCtrlView() {
	    // Puts the volume bar, the chapter list and the chapter icon back in the closed state that
	    // popupScoList uses.
	    ElsPlayerSeekBar seekBar = (ElsPlayerSeekBar) playerActivity.findViewById(R.id.els_player_volume_seekbar);
	    seekBar.setVisibility(View.GONE);
    	ListView scoList = (ListView) playerActivity.findViewById(R.id.els_sco_list);
    	scoList.setVisibility(View.GONE);
    	ImageView charpterBtn = (ImageView) playerActivity.findViewById(R.id.els_player_charpter_btn);
		charpterBtn.setImageResource(R.drawable.els_player_chapter_off);
	}
	
	/**
	 * 讲义与视频切换
	 */
	public void lectureViewCtrl() {
	    WebView lectureView = (WebView) playerActivity.findViewById(R.id.els_sco_lecture);
	    TextView lectureBtn = (TextView) playerActivity.findViewById(R.id.els_sco_lecture_btn);
	    View charpterBtn = playerActivity.findViewById(R.id.els_player_charpter_btn);
	    LinearLayout bottomCtrlBtn = (LinearLayout) playerActivity.findViewById(R.id.els_player_ctrl_bottom);
	    LinearLayout indicatorView = (LinearLayout) playerActivity.findViewById(R.id.els_player_center_warn_layout);
	    
	    // Entering lecture mode hides the chapter button, the bottom controls and the warning
	    // overlay. Leaving it restores only the first two.
	    if (!lectureView.isShown()) {
	    	lectureBtn.setText(R.string.els_vedio);
	    	lectureView.setVisibility(View.VISIBLE);
	    	charpterBtn.setVisibility(View.GONE);
	    	bottomCtrlBtn.setVisibility(View.GONE);
	    	indicatorView.setVisibility(View.GONE);
	    	
	    	// Called after the WebView is made visible, and on every switch into lecture mode.
	    	loadLecture();
	    } else {
	    	lectureBtn.setText(R.string.els_lecture);
	    	lectureView.setVisibility(View.GONE);
	    	charpterBtn.setVisibility(View.VISIBLE);
	    	bottomCtrlBtn.setVisibility(View.VISIBLE);
	    }
	 }

	/**
	 * 加载课程讲义
	 */
	@SuppressLint("SetJavaScriptEnabled") 
	private void loadLecture() {
		 WebView lectureView = (WebView) playerActivity.findViewById(R.id.els_sco_lecture);
		 // The tag holds the last URL loaded. Null means the WebView settings have not been
		 // applied yet.
		 String currentLecture = (String) lectureView.getTag();
		 if (currentLecture == null) { // 首次加载
		     WebSettings settings = lectureView.getSettings();
		     
		     // 字体大小
		     settings.setMinimumFontSize(18);
		     settings.setAppCacheEnabled(false);
		     settings.setJavaScriptEnabled(true);
		     
		     // 背景透明
		     lectureView.setBackgroundColor(Color.TRANSPARENT);
		 }
		 
	     String lectureUrl = playerActivity.currentSco.getLectureUrl();
	     // Loads only when the current sco has a non-empty lecture URL that differs from the
	     // loaded one, so a chapter change reloads but a repeat toggle does not.
	     if (StringUtils.isNotEmpty(lectureUrl) && !lectureUrl.equals(currentLecture)) { // 避免重复加载
			 lectureView.setTag(lectureUrl);
			 lectureView.loadUrl(lectureUrl);
	     }
		 
	     // A new client is set on every call. Returning true after loadUrl keeps followed links
	     // inside this WebView.
	     lectureView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
			    view.loadUrl(url);
			    
				return true;
			}
	    	 
	     });
	 }
}
