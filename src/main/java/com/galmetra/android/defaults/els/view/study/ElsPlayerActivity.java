/*
 * Plays the videos (scos) of one course and lets the user step between them, seek, change volume
 * and scale, and open the lecture. init builds the ElsPlayerActivityCtrl and ElsPlayerHandler,
 * loads the course named in the intent, wires each control and then sends VIDEO_PLAY. Most
 * controls do not drive the player directly; they change shared fields such as currentScoIndex and
 * post a message to playerHandler.videoHandler. The player's prepared callback stamps
 * startStudyTime, starts progress updates and seeks to a position kept in currentPositionMap,
 * which onSaveInstanceState fills. A dim-screen wake lock is held between onResume and onPause.
 */
package com.galmetra.android.defaults.els.view.study;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.els.ctrl.detail.ElsDetailCtrl;
import com.galmetra.android.defaults.els.ctrl.study.ElsPlayerActivityCtrl;
import com.galmetra.android.defaults.els.ctrl.study.ElsPlayerHandler;
import com.galmetra.android.defaults.els.ctrl.study.ElsPlayerSeekBar;
import com.galmetra.android.defaults.els.ctrl.study.ElsPlayerSideBarAdapter;
import com.galmetra.android.defaults.els.model.domain.ElsCourse;
import com.galmetra.android.defaults.els.model.domain.ElsSco;
import com.galmetra.android.defaults.els.model.enums.DownloadState;
import com.galmetra.android.defaults.els.model.enums.ElsCourseStandard;
import com.galmetra.android.defaults.mc.activity.ActivityUtils;
import com.galmetra.android.defaults.mc.activity.BaseActivity;
import com.galmetra.android.mc.character.StringUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 定义播放器界面变量和各控件的事件方法
 */
public class ElsPlayerActivity extends BaseActivity
{

	public ElsCourse course; // 当前播放的课程
	public ElsSco currentSco; // 当前播放的sco
	public int currentScoIndex; // 当前播放的sco在course中的index
	public VideoView player; // 播放器

	/**
	 * Keyed by sco id, holding VideoView positions in milliseconds; written in onSaveInstanceState
	 * and read in onPrepared and onResume.
	 */
	Map<String, Integer> currentPositionMap = new HashMap<String, Integer>();// Sco对应的之前播放的位置

	private ElsPlayerActivityCtrl playerActivityCtrl;
	public ElsPlayerHandler playerHandler;
	/**
	 * Created in initData, acquired in onResume and released in onPause.
	 */
	PowerManager.WakeLock mWakeLock;

	@Override
	public void init()
	{
		setContentView(R.layout.els_player);
		// Built before the steps below, since initPlayerCenterWarnInfo calls the controller
		// directly and every listener posts to the handler.
		playerActivityCtrl = new ElsPlayerActivityCtrl(this);
		playerHandler = new ElsPlayerHandler(this);
		// initData must come first: initTitleBar, initSideBar and initPlayerCenterWarnInfo all
		// read currentSco.
		initData();
		initTitleBar();
		initVideoPlayer();
		initVideoPreBtn();
		initVideoPlayBtn();
		initVideoNextBtn();
		initVideoScaleBtn();
		initVolumeCtrl();
		initStudyProgress();
		initSideBar();
		initPlayerCenterWarnInfo();
		playerHandler.videoHandler.sendEmptyMessage(ElsPlayerHandler.VIDEO_PLAY);

	}

	protected void initData()
	{
		Intent intent = getIntent();
		String scoId = intent.getStringExtra("sco_id");
		String courseId = intent.getStringExtra("course_id");
		// With a blank course id the course is found from the sco id; either way ElsDetailCtrl
		// leaves the result in its static course field, which is read next.
		if (StringUtils.isBlank(courseId))
		{
			new ElsDetailCtrl().initCourseByScoId(scoId);
		}
		else
		{
			new ElsDetailCtrl().initCourse(courseId);
		}
		course = ElsDetailCtrl.course;
		currentScoIndex = initCurrentScoIndex(scoId);
		currentSco = course.getScoList().get(currentScoIndex);

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock((PowerManager.SCREEN_DIM_WAKE_LOCK), "My Tag");
	}

	/**
	 * Returns the index of the first sco whose id equals scoId, or 0 when none does. Example: ids
	 * a, b, c with scoId b give 1; an unknown id gives 0, so the first sco plays.
	 */
	private int initCurrentScoIndex(String scoId)
	{
		for (int i = 0; i < course.getScoList().size(); i++)
		{
			ElsSco sco = course.getScoList().get(i);
			if (sco.getScoId().equals(scoId)) { return i; }
		}
		return 0;
	}

	public void initTitleBar()
	{
		TextView scoName = (TextView) findViewById(R.id.els_course_sco_name);
		scoName.setText(currentSco.getScoName());

		View exitBtn = findViewById(R.id.els_sco_exit_btn);
		exitBtn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				playerActivityCtrl.exitStudy();
			}
		});

		TextView lectureBtn = (TextView) findViewById(R.id.els_sco_lecture_btn);
		String lectureUrl = currentSco.getLectureUrl();
		// The lecture button is shown only when the current sco has a non-blank lecture URL.
		if (StringUtils.isBlank(lectureUrl))
		{
			lectureBtn.setVisibility(View.GONE);
		}
		else
		{
			lectureBtn.setVisibility(View.VISIBLE);
		}

		lectureBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				playerActivityCtrl.lectureViewCtrl();
			}
		});
	}

	protected void initVideoPlayer()
	{
		player = (VideoView) findViewById(R.id.els_vedio_player);

		player.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// A touch-down toggles the control bar and is consumed; every other action returns
				// false.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					playerActivityCtrl.updateVideoCtrlBarAutoVisible();
					return true;
				}
				return false;
			}

		});

		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			@Override
			public void onPrepared(MediaPlayer mp)
			{
				mp.setScreenOnWhilePlaying(true);

				// Hides the loading notice that initPlayerCenterWarnInfo showed.
				playerActivityCtrl.playerCenterWarnInfoCtrl(View.GONE, null, true);

				// 视频已经加载好，更新起始播放时间
				startStudyTime = new Date().getTime();

				// The check stops a second progress message from being queued when another sco is
				// prepared.
				if (!playerHandler.videoHandler.hasMessages(ElsPlayerHandler.VIDEO_PROGRESS_CHANGED))
				{
					playerHandler.videoHandler.sendEmptyMessage(ElsPlayerHandler.VIDEO_PROGRESS_CHANGED);
				}

				// When onSaveInstanceState stored a position for this sco, playback resumes there;
				// with none, no seek is made here.
				Integer lastPlayPos = currentPositionMap.get(currentSco.getScoId());
				if (lastPlayPos != null)
				{
					playerHandler.videoStart(lastPlayPos);
				}
			}
		});

		player.setOnErrorListener(new MediaPlayer.OnErrorListener()
		{
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				// Shows the cannot-play notice; returning true marks the error as handled, so
				// VideoView shows no default dialog and the completion listener is not called.
				playerActivityCtrl.playerCenterWarnInfoCtrl(View.VISIBLE, R.string.els_cannot_play, false);
				return true;
			}
		});

		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{

			@Override
			public void onCompletion(MediaPlayer mp)
			{
				// Seeking to durationPlayer leaves the position at the very end; VIDEO_PAUSE is the
				// message the play button sends while playing.
				player.pause();
				player.seekTo(durationPlayer);
				playerHandler.videoHandler.sendEmptyMessage(ElsPlayerHandler.VIDEO_PAUSE);
			}
		});
	}

	protected void initVolumeCtrl()
	{
		final ImageView volumeBtn = (ImageView) findViewById(R.id.els_volume_btn);
		final ElsPlayerSeekBar seekBar = (ElsPlayerSeekBar) findViewById(R.id.els_player_volume_seekbar);
		volumeBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (seekBar.getVisibility() != View.VISIBLE)
				{
					seekBar.setVisibility(View.VISIBLE);
				}
				else
				{
					seekBar.setVisibility(View.GONE);
				}
			}
		});

		final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The bar runs from 0 to the music stream's maximum, so its progress is a volume step
		// passed straight to setStreamVolume.
		final int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		seekBar.setMax(streamMaxVolume);
		int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		seekBar.setProgress(streamVolume, false);
		seekBar.setListener(new ElsPlayerSeekBar.ProgressListener()
		{
			@Override
			public void change(int progress)
			{
				ImageView volumeBtn = (ImageView) findViewById(R.id.els_volume_btn);
				// The icon is chosen by step. Example with a maximum of 15: 15 / 2 is 7 in integer
				// division, so 0 is off, 1 to 6 small, 7 to 14 middle and 15 big.
				if (progress <= 0)
				{
					volumeBtn.setImageResource(R.drawable.els_player_ctrl_volume_off);
				}
				else if (progress > 0 && progress < seekBar.getMax() / 2)
				{
					volumeBtn.setImageResource(R.drawable.els_player_ctrl_volume_small);
				}
				else if (progress >= seekBar.getMax() / 2 && progress < seekBar.getMax())
				{
					volumeBtn.setImageResource(R.drawable.els_player_ctrl_volume_middle);
				}
				else if (progress >= seekBar.getMax())
				{
					volumeBtn.setImageResource(R.drawable.els_player_ctrl_volume_big);
				}

				// The system volume panel is shown as well.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_SHOW_UI);
			}
		});
	}

	protected void initVideoPreBtn()
	{
		final ImageView preBtn = (ImageView) findViewById(R.id.els_player_ctrl_pre_btn);
		preBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The index is changed before VIDEO_SCO_CHANGED is sent; at the first sco nothing changes
				// and a notice is shown.
				if (currentScoIndex > 0)
				{
					currentScoIndex--;
					playerHandler.videoHandler.sendEmptyMessage(ElsPlayerHandler.VIDEO_SCO_CHANGED);
				}
				else
				{
					ActivityUtils.showShortMessage(R.string.els_sco_current_first);
				}
			}
		});
	}

	protected void initVideoNextBtn()
	{
		final ImageView nextBtn = (ImageView) findViewById(R.id.els_player_ctrl_next_btn);
		nextBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Moves forward only while a later sco exists; at the last index a notice is shown
				// instead.
				if (currentScoIndex < course.getScoList().size() - 1)
				{
					currentScoIndex++;
					playerHandler.videoHandler.sendEmptyMessage(ElsPlayerHandler.VIDEO_SCO_CHANGED);
				}
				else
				{
					ActivityUtils.showShortMessage(R.string.els_sco_current_end);
				}
			}
		});
	}

	protected void initVideoPlayBtn()
	{
		final ImageView playBtn = (ImageView) findViewById(R.id.els_player_btn);
		playBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Chooses by the player's current state; the handler carries out the pause or
				// start.
				if (player.isPlaying())
				{
					playerHandler.videoHandler.sendEmptyMessage(ElsPlayerHandler.VIDEO_PAUSE);
				}
				else
				{
					playerHandler.videoHandler.sendEmptyMessage(ElsPlayerHandler.VIDEO_START);
				}
			}
		});
	}

	protected void initVideoScaleBtn()
	{
		final ImageView vedioScaleBtn = (ImageView) findViewById(R.id.els_vedio_scale_btn);
		// The tag holds the mode the next click switches to; true means full screen next.
		vedioScaleBtn.setTag(true);
		vedioScaleBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				boolean toFullScreen = (Boolean) vedioScaleBtn.getTag();
				// The new params always fill the parent and centre the video; full screen adds the
				// four align-parent rules and fit mode leaves them out.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				if (toFullScreen)
				{
					lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE); // 左对齐
					lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE); // 顶部对齐
					lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE); // 右对齐
					lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE); // 底部对齐
					vedioScaleBtn.setImageResource(R.drawable.els_player_ctrl_fit_vedio);
				}
				else
				{
					vedioScaleBtn.setImageResource(R.drawable.els_player_ctrl_full_screen);
				}
				player.setLayoutParams(lp); // 这句不可少
				vedioScaleBtn.setTag(!toFullScreen);
			}
		});
	}

	protected void initStudyProgress()
	{
		SeekBar progressBar = (SeekBar) findViewById(R.id.els_sco_study_progress);

		progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{

			private int userMovedProgress;

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				if (durationPlayer > 0)
				{
					// Maps seek bar progress to a playback position. Example: durationPlayer
					// 600000, progress 25 and maximum 100 give 600000 * 25 / 100 = 150000.
					int newPosition = durationPlayer * userMovedProgress / seekBar.getMax();
					if (ElsCourseStandard.TWOSCREEN == course.getCourseStandard() || ElsCourseStandard.THREESCREEN == course.getCourseStandard())
					{
						// 如果按2分屏或3分屏的标准，则只支持从已学过的point向前拖动progress；
						if (!currentSco.getStudyComplete())
						{
							// The cap applies only while getStudyComplete is false; a completed
							// sco can be dragged anywhere.
							int currentPosition = currentSco.getCurrentPosition();
							if (newPosition > currentPosition)
							{
								newPosition = currentPosition;
								ActivityUtils.showShortMessage(R.string.els_immovable);
							}
						}
					}
					// The chosen position is stored on the sco, and paused playback is started
					// with VIDEO_START.
					currentSco.setCurrentPosition(newPosition);
					if (!player.isPlaying())
					{
						playerHandler.videoHandler.sendEmptyMessage(ElsPlayerHandler.VIDEO_START);
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				// Pauses during the drag and records the starting progress, so releasing without
				// moving keeps that progress.
				if (player.isPlaying())
				{
					playerHandler.videoHandler.sendEmptyMessage(ElsPlayerHandler.VIDEO_PAUSE);
				}
				userMovedProgress = seekBar.getProgress();
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Only user drags update the time label, and only once a duration is known, so the
				// label shows the target time while dragging.
				if (fromUser && durationPlayer > 0)
				{
					userMovedProgress = progress;
					TextView studyTime = (TextView) findViewById(R.id.els_sco_study_time);
					String formatedTime = playerHandler.stringForTime(durationPlayer * progress / seekBar.getMax());
					studyTime.setText(formatedTime);
				}
			}
		});
	}

	private void initSideBar()
	{
		// The adapter gets the id of the sco that was current when the screen opened.
		sideBarAdapter = new ElsPlayerSideBarAdapter(this, currentSco.getScoId());

		final ImageView charpterBtn = (ImageView) findViewById(R.id.els_player_charpter_btn);
		charpterBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				playerActivityCtrl.popupScoList(sideBarAdapter);
			}
		});

		ListView scoList = (ListView) findViewById(R.id.els_sco_list);
		scoList.setAdapter(sideBarAdapter);
		scoList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Picking the sco already playing only resumes it if paused; any other sco is
				// loaded with VIDEO_SCO_CHANGED.
				if (position == currentScoIndex)
				{
					if (!player.isPlaying())
					{
						playerHandler.videoHandler.sendEmptyMessage(ElsPlayerHandler.VIDEO_START);
					}
				}
				else
				{
					currentScoIndex = position;
					playerHandler.videoHandler.sendEmptyMessage(ElsPlayerHandler.VIDEO_SCO_CHANGED);
				}
				// Choosing any item also hides the list and resets the chapter button icon.
				charpterBtn.setImageResource(R.drawable.els_player_chapter_off);
				parent.setVisibility(View.GONE);
			}
		});

	}

	public void initPlayerCenterWarnInfo()
	{
		// The loading notice says whether the video comes from a finished download or from the
		// network.
		if (currentSco.getDownloadState() == DownloadState.DONE)
		{
			playerActivityCtrl.playerCenterWarnInfoCtrl(View.VISIBLE, R.string.els_video_load_from_local, true);
		}
		else
		{
			playerActivityCtrl.playerCenterWarnInfoCtrl(View.VISIBLE, R.string.els_video_load_from_network, true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// 退出播放器
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			// Back goes through playerActivityCtrl.exitStudy, the same call the exit button makes.
			playerActivityCtrl.exitStudy();
		}
		return super.onKeyDown(keyCode, event);
	}

	public long startStudyTime; // 视频开始播放时间
	/**
	 * Stays 0 until it is assigned outside this class; the seek bar listeners ignore input while
	 * it is 0.
	 */
	public int durationPlayer = 0; // 视频播放时长
	public ElsPlayerSideBarAdapter sideBarAdapter = null;

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// A position of 0 means nothing has played yet, so nothing is stored and no pause is sent.
		if (player.getCurrentPosition() > 0)
		{
			int lastPlayPos = player.getCurrentPosition();
			currentPositionMap.put(currentSco.getScoId(), lastPlayPos);
			playerHandler.videoHandler.sendEmptyMessage(ElsPlayerHandler.VIDEO_PAUSE);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		mWakeLock.release();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Pairs with the release in onPause.
		mWakeLock.acquire();

		// A remembered position for the current sco brings up the last-position notice; the seek
		// itself happens in onPrepared.
		Integer lastPlayPos = currentPositionMap.get(currentSco.getScoId());
		if (lastPlayPos != null)
		{
			playerActivityCtrl.playerCenterWarnInfoCtrl(View.VISIBLE, R.string.els_last_play_position, true);
		}
	}
}
