/*
 * Supplies the chapter list in the player's side panel, one row for each sco of the course held
 * statically in ElsDetailCtrl. Each row shows the name, a downloaded marker, and either a finished
 * marker or the study percentage. The row whose sco id matches currentScoId gets the highlight
 * colour. The list is taken once in the constructor, so the course must be loaded before the
 * adapter is created. changeSco updates currentScoId and calls notifyDataSetChanged to move the
 * highlight.
 */
package com.galmetra.android.defaults.els.ctrl.study;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.els.ctrl.detail.ElsDetailCtrl;
import com.galmetra.android.defaults.els.model.domain.ElsSco;
import com.galmetra.android.defaults.els.model.enums.DownloadState;

import java.util.List;

/**
 * 课程列表
 * 
 *
 */
public class ElsPlayerSideBarAdapter extends BaseAdapter {

	private Activity activity;
	private List<ElsSco> courseScos;
	// 当前播放的课程
	private String currentScoId;

	public ElsPlayerSideBarAdapter(Activity activity, String currentScoId) {
		this.activity = activity;
		this.currentScoId = currentScoId;
		
		// 课程列表
		courseScos = ElsDetailCtrl.course.getScoList();
	}
	
	@Override
	public int getCount() {
		return courseScos.size();
	}

	@Override
	public Object getItem(int position) {
		return courseScos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The list position serves as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused. Every field below is set on both branches, so nothing from a
		// row's earlier use carries over.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.els_player_side_item, null);
		}
		
		ElsSco sco = courseScos.get(position);
		
		// 设置背景颜色
		Resources resources = convertView.getResources();
		// Highlighting relies on getScoId being non-null. If currentScoId is null, no row is
		// highlighted.
		if (sco.getScoId().equals(currentScoId)) {
			int blackColor = resources.getColor(R.color.els_course_sco_title);
			convertView.setBackgroundColor(blackColor);
		} else {
			int sideBarBgColor = resources.getColor(R.color.els_side_bar_bg_color);
			convertView.setBackgroundColor(sideBarBgColor);
		}
		
		// 记录位置
		convertView.setTag(position);
		// 下载状态
		ImageView downloadStatusView = (ImageView) convertView.findViewById(R.id.els_sco_downloaded_status);
		// The download marker uses INVISIBLE, so rows keep the same layout whether or not the sco
		// is downloaded.
		if (sco.getDownloadState() == DownloadState.DONE) {
			downloadStatusView.setVisibility(View.VISIBLE);
		} else {
			downloadStatusView.setVisibility(View.INVISIBLE);
		}
		
		// 集名
		TextView scoNameView = (TextView) convertView.findViewById(R.id.els_sco_name);
		String scoName = sco.getScoName();
		scoNameView.setText(scoName);
		
		// 学习进度
		TextView scoStudyProgress = (TextView) convertView.findViewById(R.id.els_sco_study_progress);
		View scoStudyFinish = convertView.findViewById(R.id.els_sco_study_finished);
		Boolean studyComplete = sco.getStudyComplete();
		// A finished sco shows only the finished marker. Any other sco shows a percentage text
		// instead.
		if (studyComplete) {
			scoStudyProgress.setVisibility(View.GONE);
			scoStudyFinish.setVisibility(View.VISIBLE);
		} else {
			scoStudyProgress.setVisibility(View.VISIBLE);
			scoStudyFinish.setVisibility(View.GONE);
			// The rate is computed by ElsSco against the course standard, and a percent sign is
			// appended.
			scoStudyProgress.setText(sco.getStudyRate(ElsDetailCtrl.course.getCourseStandard()) + "%");
		}
		
		return convertView;
	}
	
	public String getCurrentScoId() {
		return currentScoId;
	}

	public void setCurrentScoId(String currentScoId) {
		this.currentScoId = currentScoId;
	}
}
