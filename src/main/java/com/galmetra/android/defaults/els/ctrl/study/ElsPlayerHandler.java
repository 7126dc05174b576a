/*
 * Runs video playback for ElsPlayerActivity through a message Handler: callers post VIDEO_* codes,
 * and handleMessage dispatches them to play, start, pause, chapter change and progress updates.
 * Starting playback sets off a VIDEO_PROGRESS_CHANGED message that re-posts itself every second
 * while the player is playing. Each tick records the furthest position reached on the current sco
 * and refreshes the time label and seek bar. Playing a downloaded file decrypts it first, and
 * pausing re-encrypts it and saves the study record. The state lives on the activity (player,
 * currentSco, currentScoIndex, durationPlayer) and is read and written here.
 */
package com.galmetra.android.defaults.els.ctrl.study;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.els.model.dao.MyCourseDao;
import com.galmetra.android.defaults.els.model.domain.ElsScoStudyRecord;
import com.galmetra.android.defaults.els.model.enums.DownloadState;
import com.galmetra.android.defaults.els.util.ElsVideoUtils;
import com.galmetra.android.defaults.els.view.study.ElsPlayerActivity;
import com.galmetra.android.defaults.mc.activity.ActivityUtils;
import com.galmetra.android.mc.character.StringUtils;

import java.io.File;
import java.util.Formatter;
import java.util.Locale;

/**
 * 视频播放控制
 * 
 *
 */
@SuppressWarnings("ucd")
public class ElsPlayerHandler {
	
	private ElsPlayerActivity playerActivity;
	
	/**
	 * Public so that other classes, such as ElsPlayerActivityCtrl, can post VIDEO_* codes. It is
	 * created with the no-argument Handler, so it runs on the looper of the thread that builds
	 * this object.
	 */
	public Handler videoHandler;
	
	// 界面更新间隔（毫秒）
	private final int UPDATE_UI_INTERVAL = 1 * 1000;
	
	///////////////////////////// 视频播放处理
	// 更新播放进度
	public final static int VIDEO_PROGRESS_CHANGED = 10;
	
	// 完成
	public final static int VIDEO_PLAY_FINISHED = 11;

	// 播放视频
	public final static int VIDEO_PLAY = 31;

	// 暂停
	public final static int VIDEO_PAUSE = 33;
	// 开始播放
	public final static int VIDEO_START = 35;
	// 下一集
	public final static int VIDEO_SCO_CHANGED = 15;
		
	///////////////////////////// *
	private StringBuilder timeBuilder = new StringBuilder();
	/**
	 * Writes into timeBuilder, which stringForTime clears before each format so that one pair is
	 * reused.
	 */
	private Formatter timeFormatter = new Formatter(timeBuilder, Locale.getDefault());
	private TextView studyTimeText = null; // 本集学习时间
	private SeekBar progressBar = null;
	private String studyLogId;
	
	public ElsPlayerHandler(ElsPlayerActivity playerActivity) {
		this.playerActivity = playerActivity;
		
		// These two views are cached once here, while the other views are looked up on each use.
		studyTimeText = (TextView) playerActivity.findViewById(R.id.els_sco_study_time);
		progressBar = (SeekBar) playerActivity.findViewById(R.id.els_sco_study_progress);
		
		videoHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case VIDEO_START:
						// Resumes from the sco's stored position without setting the video path
						// again.
						Integer currentPosition = playerActivity.currentSco.getCurrentPosition();
						videoStart(currentPosition);
						
					    break;
					case VIDEO_PROGRESS_CHANGED:
							// The position is recorded before the UI refresh. The message re-posts
							// itself only while playing, so a pause ends the loop, and videoStart
							// restarts it.
							updateScoPositionByPlayer(); // 更新本集播放进度
							
							updatePlayerProgress();
							
							// 播放中则定时继续更新
							if (playerActivity.player.isPlaying()) {
				            	sendEmptyMessageDelayed(VIDEO_PROGRESS_CHANGED, UPDATE_UI_INTERVAL);
				            }
						break;
					case VIDEO_PLAY:
						videoPlay();
						break;
					case VIDEO_PLAY_FINISHED:
						// A final refresh on completion, with no rescheduling.
						updatePlayerProgress();
						updateScoPositionByPlayer();
						break;
					case VIDEO_PAUSE:
						videoPause();
						break;
					case VIDEO_SCO_CHANGED:
						changeSco();
						break;
					default:
						break;
				}
				
				super.handleMessage(msg);
			}
		};
	}
	
	/**
	 * 更新本集当前的播放进度
	 */
	public void updateScoPositionByPlayer() {
		int currentPositionPlayer = playerActivity.player.getCurrentPosition();
		Integer currentPositionSco = playerActivity.currentSco.getCurrentPosition();
		// The stored position only moves forward. If it is 90000 and the player is at 30000 after
		// seeking back, it stays 90000. A null stored value takes the player's position.
		if (currentPositionSco == null || currentPositionSco < currentPositionPlayer) {
			playerActivity.currentSco.setCurrentPosition(currentPositionPlayer);
		}
	}
	
	/**
	 * 更新播放进度、已学和总时间
	 */
	private void updatePlayerProgress() {
		// 设置进度
		int currentTime = playerActivity.player.getCurrentPosition();
		String formatedTime = stringForTime(currentTime);
		studyTimeText.setText(formatedTime);
		// 设置总时间 
		if(playerActivity.durationPlayer <= 0){
			playerActivity.durationPlayer = playerActivity.player.getDuration();
			if (playerActivity.durationPlayer < 0) {
				playerActivity.currentSco.setTotalTime(0);
			} else {
				playerActivity.currentSco.setTotalTime(playerActivity.durationPlayer);
			}
			
			String toatlFormatTime = stringForTime(playerActivity.durationPlayer);
			TextView totalTimeText = (TextView) playerActivity.findViewById(R.id.els_sco_total_time);
			totalTimeText.setText(toatlFormatTime);
		}
		
		// 设置进度条
		if(playerActivity.durationPlayer > 0){
			// Both values are on a 0–100 scale. For example, 45000 ms of 180000 ms gives a
			// progress of 25.
			progressBar.setSecondaryProgress(playerActivity.player.getBufferPercentage()); 
			progressBar.setProgress(currentTime * 100 / playerActivity.durationPlayer);
		}
	}
	
	/**
	 * 视频播放
	 * 
	 */
	private void videoPlay() {
		// Stops any previous video before a new path is set.
		playerActivity.player.stopPlayback();
		String videoUrl = playerActivity.currentSco.getVideoUrl();
    	
    	// 下载完成，播放本地数据
		if (playerActivity.currentSco.getDownloadState() == DownloadState.DONE) {
    		File videoFile = new File(playerActivity.currentSco.getVideoLocalPath());
    		if (videoFile.exists()) {
        		videoUrl = playerActivity.currentSco.getVideoLocalPath();
        		
        		// 解密文件
        		if (StringUtils.isNotBlank(videoUrl)) {
        			ElsVideoUtils.decipherVideo(videoUrl);
        		}
    		} else {
    			ActivityUtils.showShortMessage("下载的视频已被删除，将从网络获取视频");
    		}
    	}
		
		if (StringUtils.isNotEmpty(videoUrl)) {
			playerActivity.player.setVideoPath(videoUrl);
			playerActivity.player.setKeepScreenOn(true);
			// Zero forces updatePlayerProgress to read the real duration, unless the saved record
			// below supplies one.
			playerActivity.durationPlayer = 0; // 重置总时间
			
			// 未学完，
			if (playerActivity.currentSco.getCurrentPosition() != null && playerActivity.currentSco.getCurrentPosition() > 0) {
				MyCourseDao dao = new MyCourseDao();
				ElsScoStudyRecord record = dao.getScoStudyRecord(playerActivity.currentSco.getCourseId(), playerActivity.currentSco.getScoId());
				if (record != null) {
					// 获取学习记录
					Integer totalTime = record.getTotalTime();
					if (totalTime != null && totalTime > 0) {
						playerActivity.durationPlayer = totalTime; // 总时间赋值
					}
				}
			}
			
			// This may be 0 here, which shows 00:00:00 until the first progress tick.
			playerActivity.currentSco.setTotalTime(playerActivity.durationPlayer);
			String toatlFormatTime = stringForTime(playerActivity.durationPlayer);
			TextView totalTimeText = (TextView) playerActivity.findViewById(R.id.els_sco_total_time);
			totalTimeText.setText(toatlFormatTime);

			// 从上次播放位置开始
			Integer currentPosition = playerActivity.currentSco.getCurrentPosition();
			
			// 添加开始播放处理
			videoStart(currentPosition);
		} else {
			ActivityUtils.showShortMessage(R.string.els_cannot_find_file);
		}
	}
	
	/**
	 * 视频暂停
	 */
	private void videoPause() {
		playerActivity.player.pause();
		((ImageView) playerActivity.findViewById(R.id.els_player_btn)).setImageResource(R.drawable.els_player_ctrl_play);
    	
		// 加密文件
		String videoUrl = playerActivity.currentSco.getVideoLocalPath();
    	if (StringUtils.isNotBlank(videoUrl)) {
    		ElsVideoUtils.encryptVideo(videoUrl);
        }
    	
    	// 保存学习情况
    	new ElsSaveStudyRecord().saveVideoStudyRecord(playerActivity);
	}
	
	/**
	 * 视频开始播放处理
	 * 
	 * @param currentPosition
	 */
	public void videoStart(Integer currentPosition) {
		// The video first rewinds to 0, then seeks to the saved position unless it is null, 0 or
		// equal to the duration. For example, position 120000 with duration 120000 starts from the
		// beginning.
		playerActivity.player.seekTo(0);
		if (currentPosition != null && currentPosition > 0 && currentPosition != playerActivity.durationPlayer) {
			playerActivity.player.requestFocus();
			playerActivity.player.seekTo(currentPosition);
		}
		playerActivity.player.start();
		
		((ImageView) playerActivity.findViewById(R.id.els_player_btn)).setImageResource(R.drawable.els_player_ctrl_pause);
    	
        // 开启定时进度更新
        if (!videoHandler.hasMessages(VIDEO_PROGRESS_CHANGED)) {
        	videoHandler.sendEmptyMessage(VIDEO_PROGRESS_CHANGED);
        }
	}
	
	/**
	 * 切集
	 */
	public void changeSco() {
		// 暂停当前视频并保存学习情况
		videoPause();
		
		// videoPause has already encrypted and saved the outgoing sco. currentScoIndex must be set
		// before VIDEO_SCO_CHANGED is posted, because List.get throws for an index out of range.
		playerActivity.currentSco = playerActivity.course.getScoList().get(playerActivity.currentScoIndex);
    	
    	// 初始化中间的提示信息
		playerActivity.initPlayerCenterWarnInfo();
		// 更新标题栏
		playerActivity.initTitleBar();
    	// 开始播放
    	videoPlay();
    	// 课程列表设置焦点
    	playerActivity.sideBarAdapter.setCurrentScoId(playerActivity.currentSco.getScoId());
    	// Redraws the side list so the highlight moves to the new sco.
    	playerActivity.sideBarAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 格式化时间
	 * 
	 * @param timeMs -- 毫秒数
	 * @return 时:分:秒 格式的时间
	 */
	public String stringForTime(int timeMs) {
		// Integer division drops the milliseconds. For example, 3725999 ms gives 3725 s, which
		// prints as 01:02:05. Hours do not wrap.
		int totalSeconds = timeMs / 1000;//总共多少秒
		
		int seconds = totalSeconds % 60;//多少秒
		int minutes = (totalSeconds / 60) % 60; //不足一小时的分钟数
		int hours = totalSeconds / 3600;
		
		// Formatter appends to the builder, so it is emptied before each use.
		timeBuilder.setLength(0);
		
		return timeFormatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
	}
}
