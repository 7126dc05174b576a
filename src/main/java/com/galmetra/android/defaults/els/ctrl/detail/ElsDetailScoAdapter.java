/*
 * Lists the chapters of the course held in the static ElsDetailCtrl.course and opens the chosen
 * chapter's study screen. loadData copies the chapter list into a single page with no next page,
 * so the list never loads more. Each row shows a completion label or a percentage, but only for a
 * course that has been chosen. openSco checks, in order, that the course is chosen, then the
 * evaluation step, video URL, web URL and lecture URL, and the first match wins.
 */
package com.galmetra.android.defaults.els.ctrl.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.els.model.domain.ElsCourse;
import com.galmetra.android.defaults.els.model.domain.ElsSco;
import com.galmetra.android.defaults.els.model.enums.ElsStep;
import com.galmetra.android.defaults.els.view.evaluate.ElsEvaluateActivity;
import com.galmetra.android.defaults.els.view.study.ElsLectureActivity;
import com.galmetra.android.defaults.els.view.study.ElsPlayerActivity;
import com.galmetra.android.defaults.els.view.study.ElsWebActivity;
import com.galmetra.android.defaults.mc.activity.ActivityUtils;
import com.galmetra.android.defaults.mc.base.Page;
import com.galmetra.android.defaults.mc.comp.listview.BaseListViewAdapter;
import com.galmetra.android.defaults.mc.comp.listview.TbcListView;
import com.galmetra.android.mc.character.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程章节列表（ElsDetailCtrl.course 的章节）；点击章节按类型进入视频、网页或讲义学习，
 * 课程处于评估步骤时进入课程评估
 */
public class ElsDetailScoAdapter extends BaseListViewAdapter<ElsSco> {
	/** 网页课程学习的请求码（返回时保存快课学习记录） */
	public static final int REQUEST_WEB_STUDY = 510;
	/**
	 * Used to inflate rows, look up strings and start the study screens.
	 */
	Activity activity;

	public ElsDetailScoAdapter(TbcListView listView, Activity activity) {
		super(listView);
		this.activity = activity;
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The instanceof check ignores clicks on any row whose item is not an ElsSco.
				Object item = parent.getItemAtPosition(position);
				if (item instanceof ElsSco) {
					openSco((ElsSco) item);
				}
			}
		});
	}

	@Override
	public Page<ElsSco> loadData(Page<ElsSco> page) {
		// A null course or chapter list gives an empty page rather than null rows. The chapters
		// are copied into a new list, so later changes to the course's list do not alter the
		// adapter's rows.
		List<ElsSco> scos = ElsDetailCtrl.course == null ? null : ElsDetailCtrl.course.getScoList();
		page.setRows(scos == null ? new ArrayList<ElsSco>() : new ArrayList<ElsSco>(scos));
		page.setHasNext(false);
		return page;
	}

	@Override
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.els_detail_sco_item, parent, false);
		}
		ElsSco sco = itemList.get(position);
		((TextView) convertView.findViewById(R.id.els_detail_sco_name)).setText(sco.getScoName());
		TextView state = (TextView) convertView.findViewById(R.id.els_detail_sco_state);
		// Progress appears only for a chosen course; otherwise the text is cleared, which also
		// removes text left over in a recycled row.
		if (ElsDetailCtrl.course != null && ElsDetailCtrl.course.isChooseCourse()) {
			state.setText(sco.getStudyComplete() ? activity.getString(R.string.els_detail_sco_finished)
					: sco.getStudyRate(ElsDetailCtrl.course.getCourseStandard()) + "%");
		} else {
			state.setText("");
		}
		return convertView;
	}

	/**
	 * 进入章节学习：需先选课；评估步骤进入课程评估；有视频的进入播放器，网页章节进入网页学习，否则看讲义
	 */
	void openSco(ElsSco sco) {
		ElsCourse course = ElsDetailCtrl.course;
		if (course == null || !course.isChooseCourse()) {
			ActivityUtils.showShortMessage(R.string.els_detail_choose_first);
			return;
		}
		// The step is compared to the enum name ignoring case. While the course is in that step,
		// every chapter opens the evaluation whatever its content, and a chapter with both a video
		// and a web address plays the video.
		if (ElsStep.COURSE_EVALUATE.name().equalsIgnoreCase(course.getCurrentStep())) {
			activity.startActivity(new Intent(activity, ElsEvaluateActivity.class));
		} else if (StringUtils.isNotBlank(sco.getVideoUrl())) {
			Intent intent = new Intent(activity, ElsPlayerActivity.class);
			intent.putExtra("sco_id", sco.getScoId());
			intent.putExtra("course_id", course.getId());
			activity.startActivity(intent);
		} else if (StringUtils.isNotBlank(sco.getWebUrl())) {
			// The chapter is handed over through a static field rather than the intent. The result
			// for REQUEST_WEB_STUDY returns to the hosting activity's onActivityResult.
			ElsWebActivity.sco = sco;
			Intent intent = new Intent(activity, ElsWebActivity.class);
			intent.putExtra("course_url", sco.getWebUrl());
			activity.startActivityForResult(intent, REQUEST_WEB_STUDY);
		} else if (StringUtils.isNotBlank(sco.getLectureUrl())) {
			ElsLectureActivity.sco = sco;
			activity.startActivity(new Intent(activity, ElsLectureActivity.class));
		} else {
			ActivityUtils.showShortMessage(R.string.els_sco_no_content);
		}
	}

	/**
	 * This adapter handles no messages; its rows come only from loadData.
	 */
	@Override
	protected void updateMainView(Message msg) {
	}
}
