/*
 * A SeekBar that passes only changes made by the user to one ProgressListener; progress set from
 * code is not reported. setListener replaces any OnSeekBarChangeListener set before it.
 */
package com.galmetra.android.defaults.els.ctrl.study;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * 播放器的音量条：用户拖动时通知新的进度
 */
public class ElsPlayerSeekBar extends SeekBar {

	public interface ProgressListener {
		void change(int progress);
	}

	public ElsPlayerSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(final ProgressListener listener) {
		setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// fromUser excludes progress set from code, so updating the bar programmatically
				// does not call the listener.
				if (fromUser) {
					listener.change(progress);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}
}
