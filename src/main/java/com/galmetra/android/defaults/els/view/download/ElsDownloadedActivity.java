/*
 * Lists downloaded courses read from ElsScoDownloadDao and opens a course's detail page on tap,
 * rebuilding the data, list and delete controls on every resume. The parent ElsDownloadActivity
 * toggles edit mode by reading the static delete layout and calling showCheck. This page handles
 * select-all and delete inside that layout. Those statics must be set by initActivity before the
 * parent's edit button is used. Page start and end are reported to MobclickAgent analytics.
 */
package com.galmetra.android.defaults.els.view.download;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.els.ctrl.download.ElsDownloadedAdapter;
import com.galmetra.android.defaults.els.model.dao.ElsScoDownloadDao;
import com.galmetra.android.defaults.els.model.domain.ElsScoDownload;
import com.galmetra.android.defaults.mc.activity.BaseActivity;
import com.galmetra.android.mc.comp.textview.TbcTextView;
import com.galmetra.android.mc.util.ResourcesUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ElsDownloadedActivity extends BaseActivity implements View.OnClickListener {

	private List<ElsScoDownload> downloadCourses = new ArrayList<ElsScoDownload>();
	/**
	 * Static so the parent tab activity can reach them through showCheck and getEdDeleteLayout;
	 * each initActivity replaces both with this page's current instances.
	 */
	private static ElsDownloadedAdapter edAdapter = null;
	private static LinearLayout edDeleteLayout = null;
	//友盟统计页面使用
	private Context mContext = this;
	private String mPageName=this.getClass().getName();

	@Override
	public void init() {
		setContentView(R.layout.els_downloaded);
		initActivity();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds data and list on every resume, so changes made in other screens, such as the
		// detail page, appear on return; the adapter is a new instance each time.
		initActivity();
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(mContext);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}

	public void initActivity() {
		initDelete();
		initData();
		initList();
	}

	/**
	 * 
	 * initDelete(初始化删除按钮)
	 */
	private void initDelete() {
		//删除控件
		edDeleteLayout = (LinearLayout) findViewById(R.id.els_download_include_delete_btn);
		// 全选
		TbcTextView selectAll = (TbcTextView) findViewById(R.id.els_download_select_all);
		// 删除
		TbcTextView deleteBtn = (TbcTextView) findViewById(R.id.els_download_delete_btn);
		
		selectAll.setOnClickListener(ElsDownloadedActivity.this);
		deleteBtn.setOnClickListener(ElsDownloadedActivity.this);
	}

	private void initData(){
		// Cleared before refilling so that repeated calls do not append duplicate rows.
		downloadCourses.clear();
		//取数据库列表
		downloadCourses.addAll(new ElsScoDownloadDao().getDownloadedCourseList());
	}
	/**
	 * 
	 * initList(初始化列表)
	 */
	private void initList() {
		ListView downloadedCourseList = (ListView)findViewById(R.id.els_downloaded_course_list);
		edAdapter = new ElsDownloadedAdapter(this, downloadCourses);
		downloadedCourseList.setAdapter(edAdapter);
		downloadedCourseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Ignores taps while the list is empty; the tapped row's course id becomes the
				// course_id extra that ElsDownloadedDetailActivity reads.
				if(downloadCourses.size()>0){
					ElsScoDownload course = (ElsScoDownload)parent.getItemAtPosition(position);
					Intent intent = new Intent(ElsDownloadedActivity.this,ElsDownloadedDetailActivity.class);
					intent.putExtra("course_id", course.getCourseId());
					startActivity(intent);
				}
			}
		});
	}

	private void selectAllClick(View view){
		TbcTextView selectAll = (TbcTextView)view;
		// Flips the adapter's select-all flag; the label then offers the opposite action, so after
		// everything is selected it reads cancel-select-all.
		Boolean isSelect = !edAdapter.getSelectAll();
		edAdapter.setSelectAll(isSelect);
		if (isSelect) {
			selectAll.setText(ResourcesUtils.getString(R.string.els_download_cancel_select_all));
		} else {
			selectAll.setText(ResourcesUtils.getString(R.string.els_download_select_all));
		}
	}
	
	private void deleteBtnClick(){
		edAdapter.delete();
		// When nothing remains, edit mode is closed here and in the parent, which unlocks the
		// other tab and resets its button label.
		if(edAdapter.getRealityCount() <= 0){
			edDeleteLayout.setVisibility(View.GONE);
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
	
	public static LinearLayout getEdDeleteLayout(){
		return edDeleteLayout;
	}
	
	/**
	 * Called by the parent before it flips the delete layout's visibility, passing true when the
	 * layout is currently hidden.
	 */
	public static void showCheck(boolean isShow){
		edAdapter.setShowCheck(isShow);
	}
}
