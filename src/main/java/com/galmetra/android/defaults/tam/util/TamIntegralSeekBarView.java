/*
 * Wires up the score seek bar found under a root view. init sets the score label to 0. On every
 * progress change it then rewrites the label and passes the progress to the listener as the score.
 * init needs a root that contains both views.
 */
package com.galmetra.android.defaults.tam.util;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galmetra.android.defaults.R;

/**
 * 签到积分选择：拖动积分条选分值，所选积分显示在条旁并回报给监听。
 */
public class TamIntegralSeekBarView {

	public interface OnclickDot {
		void onclicScore(int score);
	}

	private View root;

	public TamIntegralSeekBarView(View root) {
		this.root = root;
	}

	public void init(final Context context, final OnclickDot listener) {
		SeekBar seekBar = (SeekBar) root.findViewById(R.id.tam_integral_seekbar);
		final TextView scoreTv = (TextView) root.findViewById(R.id.tam_integral_score);
		// The label starts at 0 whatever the bar's initial progress is, until the first change.
		scoreTv.setText(context.getString(R.string.tam_integral_score, 0));
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				// fromUser is not checked, so changes made in code also reach the listener. The
				// progress is used as the score unchanged: dragging to 15 reports 15.
				scoreTv.setText(context.getString(R.string.tam_integral_score, progress));
				listener.onclicScore(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
			}
		});
	}
}
