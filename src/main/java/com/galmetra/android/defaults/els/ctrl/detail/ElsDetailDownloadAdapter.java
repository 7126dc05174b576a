/*
 * List adapter for the course download screen that shows one row per chapter of
 * ElsDetailCtrl.course, so that course must be loaded before construction. Each row's button
 * label, color and click action depend on the chapter's download state and on a cloud setting that
 * can disable downloads. On a chosen course, a click passes through an optional mobile-network
 * confirmation to downloadSco, which queues the chapter in ElsDownloadCenter and updates the
 * activity's counter. On an unchosen course that needs no approval, a click offers to choose it: a
 * background task calls the remote service, records the course locally and reloads it through
 * ElsDetailCtrl.
 */
package com.galmetra.android.defaults.els.ctrl.detail;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.els.ctrl.download.ElsDownloadCenter;
import com.galmetra.android.defaults.els.model.dao.ElsDownloadDao;
import com.galmetra.android.defaults.els.model.domain.ElsCourseStudyRecord;
import com.galmetra.android.defaults.els.model.domain.ElsSco;
import com.galmetra.android.defaults.els.model.domain.ElsScoDownload;
import com.galmetra.android.defaults.els.model.enums.DownloadState;
import com.galmetra.android.defaults.els.model.service.ElsService;
import com.galmetra.android.defaults.els.util.ElsUtils;
import com.galmetra.android.defaults.els.view.detail.ElsDetailDownloadActivity;
import com.galmetra.android.defaults.home.model.dao.AppDao;
import com.galmetra.android.defaults.mc.activity.ActivityUtils;
import com.galmetra.android.defaults.util.ApplicationContext;
import com.galmetra.android.defaults.util.DialogUtils;
import com.galmetra.android.defaults.util.Utils;
import com.galmetra.android.mc.character.StringUtils;
import com.galmetra.android.mc.log.LoggerUtils;
import com.galmetra.android.mc.net.NetUtils;
import com.galmetra.android.mc.util.ResourcesUtils;
import com.galmetra.paas.sdk.core.ServiceManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("DefaultLocale")
public class ElsDetailDownloadAdapter extends BaseAdapter{
	/**
	 * The adapter keeps this reference from construction. A later initCourse puts a new course
	 * object and a new list into ElsDetailCtrl.course, and this field does not follow it.
	 */
	private List<ElsSco> scoList;
	private ElsDetailDownloadActivity activity;
	private boolean networkReminder;
	/**
	 * One holder is shared by all rows and refilled in every getView call, so it only ever points
	 * at the row currently being bound.
	 */
	ViewHolder holder;
	
	public ElsDetailDownloadAdapter(ElsDetailDownloadActivity activity){
		this.activity = activity;
		this.scoList = ElsDetailCtrl.course.getScoList();
		holder = new ViewHolder();
		// Read once here, so a change to the reminder setting is not seen while this adapter
		// lives.
		networkReminder = new AppDao().getMobileNetworkReminder("NETWORK_REMINDER");
		if(scoList == null){
			scoList = new ArrayList<ElsSco>();
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.els_detail_download_item, null);
		}
		// Must run before the setters below, because the shared holder still points at the
		// previous row's views.
		initViewHolder(convertView);
		ElsSco sco = scoList.get(position);
		setItemComponent(sco);
		setDownloadBtn(sco);
		return convertView;
	}

	/**
	 * 
	 * Description: 设置每个页面条目的下载箭头的背景与点击事件 
	 * 
	 * @param sco
	 */
	private void setDownloadBtn(final ElsSco sco) {
		// Clears any listener left on a recycled row, so rows in the DONE or DOWNLOADING state
		// don't keep an old click handler.
		holder.downloadBtn.setOnClickListener(null);
		// A chapter with no video URL gets no button at all.
		if(StringUtils.isBlank(sco.getVideoUrl())){
			holder.downloadBtn.setVisibility(View.GONE);
		}else{
			holder.downloadBtn.setVisibility(View.VISIBLE);
			if(sco.getDownloadState() == DownloadState.UN_DOWNLOAD){
				holder.downloadBtn.setText("下载");
				
				//判断是否是否可以按键下载 
				if(ApplicationContext.cloudSetting != null && ApplicationContext.cloudSetting.getEnabledDown() != null
						&&! ApplicationContext.cloudSetting.getEnabledDown()){
					// Downloads count as disabled only when cloudSetting and its enabled flag are
					// both non-null and the flag is false; a null in either place leaves them
					// enabled.
					holder.downloadBtn.setBackgroundResource(R.color.trans);
					holder.downloadBtn.setTextColor(ResourcesUtils.getColor(R.color.tam_main_listview_item_action_time_state_unable));
					holder.downloadBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ActivityUtils.showShortMessage("管理员已禁用该功能");
							((TextView) v).setTextColor(ResourcesUtils.getColor(R.color.tam_main_listview_item_action_time_state_unable));
						}
					});
					
				}else{
					holder.downloadBtn.setBackgroundResource(R.drawable.els_detail_download_icon);
					holder.downloadBtn.setTextColor(ResourcesUtils.getColor(R.color.app_listview_background_color));
					holder.downloadBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// This flag can be changed by selectCourse's onPostExecute after the
							// user chooses the course.
							if(ElsDetailCtrl.course.isChooseCourse()){
								//已经选这门课
								showNetworkReminderDialog(v, sco);
							}else{
								//未选这门课 
								//判断是否需要申请
								if(ElsDetailCtrl.course.getNeedApproval() != null && ElsDetailCtrl.course.getNeedApproval()){
									ActivityUtils.showShortMessage("该课程需要申请后才能下载");
								}else{
									showChooseCourseDialog();
								}
							}
						}
					});
				}
			}else if(sco.getDownloadState() == DownloadState.DONE){
				holder.downloadBtn.setText("已下载");
				holder.downloadBtn.setBackgroundResource(R.color.trans);
				holder.downloadBtn.setTextColor(ResourcesUtils.getColor(R.color.app_theme_color));
			}else if(sco.getDownloadState() == DownloadState.DOWNLOADING){
				holder.downloadBtn.setText("下载中");
				holder.downloadBtn.setTextColor(ResourcesUtils.getColor(R.color.els_course_detail_sco_item_unable));
				holder.downloadBtn.setBackgroundResource(R.color.trans);
			}else{
				// Any state other than UN_DOWNLOAD, DONE or DOWNLOADING hides the button.
				holder.downloadBtn.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 
	 * Description: 非WiFi网络且开启流量提醒时弹出确认下载提示框，否则直接下载
	 * @param v
	 * @param sco
	 */
	private void showNetworkReminderDialog(final View v,final ElsSco sco){
		//判断是否是在3G或者2G的网络情况下
		if(networkReminder && ! NetUtils.isWifiConnected()){
			// The dialog appears only when the reminder is on and Wi-Fi is not connected. Choosing
			// negative does nothing.
			String title = ResourcesUtils.getString(R.string.prompt);
			String msg = ResourcesUtils.getString(R.string.els_not_wifi_warn);
			DialogUtils.showConfirmDialog(activity, new DialogUtils.Operation() {
				
				@Override
				public void positive() {
					downloadSco(sco,v);
				}
				
				@Override
				public void negative() {
				}
			}, title, msg);
		}else{
			downloadSco(sco,v);
		}
	}
	
	/**
	 * 
	 * Description: 下载课程主方法 
	 *
	 * @param sco
	 */
	public void downloadSco(final ElsSco sco, View v) {
		// The state becomes DOWNLOADING and the button is hidden only if downloadSco(sco) returns
		// normally. On an exception the state is left as it was and the button stays visible.
		try {
			downloadSco(sco);
			sco.setDownloadState(DownloadState.DOWNLOADING);
			v.setVisibility(View.INVISIBLE);
		} catch (Exception e) {
			v.setVisibility(View.VISIBLE);
			ActivityUtils.showLongMessage(R.string.els_download_error);
			LoggerUtils.error(e);
		}
	}
	
	/**
	 * 
	 * Description: 执行下载课程的方法 
	 *
	 * @param sco
	 */
	public void downloadSco(ElsSco sco) {
		// Branches on the chapter's current state: DONE, UN_DOWNLOAD, or anything else.
		DownloadState scoDownloadedState = sco.getDownloadState();
		if(scoDownloadedState == DownloadState.DONE){
			// 如果该课程已下载则修改为当前用户的数据 
			ElsDownloadDao dao = new ElsDownloadDao();
			// For an already downloaded chapter, the stored record is found by video URL, given
			// the current user and written back. Nothing is queued.
			ElsScoDownload scoDownload = dao.getElsScoDownload(sco.getVideoUrl());
			scoDownload.setUserId(ApplicationContext.getUserId());
			//修改原有数据库中UserId的连接
			dao.insertElsScoDownload(scoDownload);
			ActivityUtils.showWifiUnavailableMsg(R.string.els_into_download);
		}else if(scoDownloadedState == DownloadState.UN_DOWNLOAD){
			//新下载
			ElsScoDownload scoDownload = new ElsScoDownload();
			scoDownload.setScoId(sco.getScoId());
			scoDownload.setScoName(sco.getScoName());
			scoDownload.setCourseId(sco.getCourseId());
			scoDownload.setCourseName(ElsDetailCtrl.course.getCourseTitle());
			// The temporary local path is the download center's path for this URL plus the
			// ".mp4temp" suffix.
			scoDownload.setVideoLocalPath(ElsDownloadCenter.getVideoLoaclPathByVideoUrl(sco.getVideoUrl()) + ".mp4temp");
			scoDownload.setVideoUrl(sco.getVideoUrl());
			scoDownload.setDownloadTime(new Date());
			scoDownload.setUserId(ApplicationContext.getUserId());
			// The record is queued before the launch, so the counter below includes it.
			ElsDownloadCenter.addDownloadingScoQueue(scoDownload); //队列，缓存当前课程
			ElsDownloadCenter.launchDownloadSco(scoDownload);//从该Sco的Url进行下载
		}else{
			// Any other state, such as DOWNLOADING, reloads the stored record by URL and queues
			// and launches it again.
			ElsDownloadDao dao = new ElsDownloadDao();
			ElsScoDownload scoDownload = dao.getElsScoDownload(sco.getVideoUrl());
			scoDownload.setUserId(ApplicationContext.getUserId());
			ElsDownloadCenter.addDownloadingScoQueue(scoDownload);
			ElsDownloadCenter.launchDownloadSco(scoDownload);
		}
		// The static counter view shows the size of the downloading list and is updated after
		// every branch.
		ElsDetailDownloadActivity.downloadNotify.setText(ElsDownloadCenter.downloadingScoList.size()+"");
	}

	
	@Override
	public int getCount() {
		return scoList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null when the list is empty.
		return scoList.size() == 0 ? null : scoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns 1 when the list is empty, otherwise the position itself.
		return scoList.size() == 0 ? 1 : position;
	}
	

	private class ViewHolder {
		public TextView scoName;
		public TextView downloadBtn;
	}

	private void initViewHolder(View convertView) {
		holder.scoName = (TextView) convertView
				.findViewById(R.id.els_detail_download_sco_name);
		holder.downloadBtn = (TextView) convertView
				.findViewById(R.id.els_detail_download_btn);
	}
	
	private void setItemComponent(ElsSco sco) {
		setScoName(sco);
	}
	
	//设置item的目录名称 
	private void setScoName(ElsSco sco) {
		String title = sco.getScoName();
		if (title != null)
			holder.scoName.setText(title);
	}
	/**
	 * 
	 * Description: 显示选课确认对话框，确认后选课
	 *
	 */
	private void showChooseCourseDialog(){
		String title = ResourcesUtils.getString(R.string.prompt);
		String msg = ResourcesUtils.getString(R.string.all_download_sco_hint);
		DialogUtils.showConfirmDialog(activity, new DialogUtils.Operation() {
			
			@Override
			public void positive() {
				selectCourse();				
			}
			
			@Override
			public void negative() {
			}
		}, title, msg);
	}
	private void selectCourse() {
		String title = ResourcesUtils.getString(R.string.els_detail_select_course);
		String msg = ResourcesUtils.getString(R.string.els_detail_selecting_course);
		// The dialog is shown right after execute and dismissed in onPostExecute, whatever the
		// outcome.
		final ProgressDialog dialog = Utils.getProgressDialog(activity, title, msg);
		new AsyncTask<Object, Object, Boolean>() {
			@Override
			protected Boolean doInBackground(Object... params) {
				return requestSelectCourse();
			}
			@Override
			protected void onPostExecute(Boolean result) {
				dialog.dismiss();
				// A false result marks the course as not chosen.
				ElsDetailCtrl.course.setChooseCourse(result);
				showSelectResult(result);
			}
		}.execute();
		dialog.show();
	}
	private boolean requestSelectCourse(){
		// Stays true unless any step throws, whether from the service call, ElsUtils.addCourse or
		// the reload.
		boolean result = true;
		try {
			Date startStudyTime = new Date();
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(startStudyTime);
			// The end date is three months after the start. Calendar.add clamps the day of month,
			// so a start on the 31st ends on the last day of a shorter month.
			calendar.add(Calendar.MONTH, 3);
			Date endStudyTime = calendar.getTime();
			ElsService elsService = ServiceManager.getService(ElsService.class);
			ElsCourseStudyRecord studyRecord = elsService.selectCourse(ElsDetailCtrl.course.getId(), startStudyTime, endStudyTime);
			ElsUtils.addCourse(studyRecord, ElsDetailCtrl.course);
			ElsDetailCtrl elsDetailCtrl = new ElsDetailCtrl();
			// This runs on the background thread and replaces ElsDetailCtrl.course with a freshly
			// loaded object.
			elsDetailCtrl.initCourse(studyRecord.getCourseId());// 从server端获得数据，然后保存到本地
		} catch (Exception e) {
			LoggerUtils.error("执行接口addCourseStudyRecord出错：",e);
			result = false;
		}
		return result;
	}
	
	private void showSelectResult(boolean result) {
		String msg = null;
		if(result) {
			msg = ResourcesUtils.getString(R.string.els_detail_select_course_successfully);
		} else {
			msg = ResourcesUtils.getString(R.string.els_detail_select_course_unsuccessfully);
		}
		// Shows a message dialog with either the success or the failure text, chosen by result.
		Utils.showMessageDialog(activity, msg);
		
	}
}
