/*
 * Hosts a two-tab download screen in which each tab runs a child activity: index 0 shows
 * ElsDownloadingActivity and index 1 shows ElsDownloadedActivity. tabHost is set in initTab, which
 * init runs before any delete-button click can read the current tab. The single edit button
 * toggles the current child's delete layout and checkboxes through that child's static getter and
 * showCheck. While editing, it locks the other tab. Children call recoverDeleteBtnStatus
 * statically to leave edit mode after their last item is deleted.
 */
package com.galmetra.android.defaults.els.view.download;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.mc.activity.BaseActivityGroup;
import com.galmetra.android.mc.comp.textview.TbcTextView;
import com.galmetra.android.mc.util.ResourcesUtils;

public class ElsDownloadActivity extends BaseActivityGroup{
	
	/**
	 * Static so that recoverDeleteBtnStatus, called statically from both child tab activities, can
	 * reset its label.
	 */
	private static TbcTextView deleteBtn = null;
	/**
	 * Indicator of the tab the user may not switch to while edit mode is on; it is assigned only
	 * in isShowDeleteLayout, so recoverDeleteBtnStatus depends on an earlier edit toggle.
	 */
	private static View forbiddenTab = null;
	TabHost tabHost;
	private static String ING_TAG = "ing_tag";
	private static String ED_TAG = "ed_tag";
	public TextView downloadingText = null;
	public TextView downloadedText = null;
	@Override
	public void init() {
		setContentView(R.layout.els_download);
		initFinishBtn(R.id.return_btn);
		initDeleteBtn();
		initTab();
	}

	private void initDeleteBtn(){
		deleteBtn = (TbcTextView)findViewById(R.id.els_download_delete_btn);
		deleteBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isShowDeleteLayout(v);
			}
		});
		
	}
	
	private void isShowDeleteLayout(View view){
		View delete = null;
		Integer index = tabHost.getCurrentTab();
		// Picks the other of the two tabs: a current tab of 0 gives 1, and a current tab of 1
		// gives 0.
		int forbiddenIndex = (index+1)%2;
		forbiddenTab = tabHost.getTabWidget().getChildTabViewAt(forbiddenIndex);
		if(index.equals(0)){
			delete = ElsDownloadingActivity.getIngDeleteLayout();
			// The child's checkboxes are switched before the visibility flip below, so a hidden
			// layout (isShown false) turns the checks on and a shown one turns them off.
			ElsDownloadingActivity.showCheck(!delete.isShown());
		}else if(index.equals(1)){
			delete = ElsDownloadedActivity.getEdDeleteLayout();
			ElsDownloadedActivity.showCheck(!delete.isShown());
		}
		
		// Stays null only when the current index is neither 0 nor 1; then nothing changes.
		if(delete!=null){
			if(delete.isShown()){
				delete.setVisibility(View.GONE);
				forbiddenTab.setClickable(true);
				deleteBtn.setText(R.string.edit);
			}else{
				delete.setVisibility(View.VISIBLE);
				// Locking the other tab's indicator keeps the user on the tab whose items are
				// being selected.
				forbiddenTab.setClickable(false);
				deleteBtn.setText(ResourcesUtils.getString(R.string.cancel));
			}
		}
	}
	
	private void initTab() {
		View ingView = LayoutInflater.from(this).inflate(R.layout.els_download_tab_item, null);
		if(downloadingText == null){
			downloadingText = (TextView)ingView.findViewById(R.id.els_download_tab_item_text);
		}
		downloadingText.setText(R.string.els_downloading);
		// The starting style marks the downloading tab (index 0) as selected and the downloaded
		// tab as unselected; the change listener swaps these on each switch.
		downloadingText.setBackgroundResource(R.drawable.app_search_course_scope_left_select);
		View edView = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.els_download_tab_item, null);
		
		downloadedText = (TextView)edView.findViewById(R.id.els_download_tab_item_text);
		downloadedText.setText(R.string.els_downloaded);
		downloadedText.setTextColor(getResources().getColor(R.color.search_course_scope_red));
		downloadedText.setBackgroundResource(R.drawable.app_search_course_scope_right_normal);
		
		Intent ingIntent = new Intent(this, ElsDownloadingActivity.class);
		Intent edIntent = new Intent(this, ElsDownloadedActivity.class);
		
		tabHost = (TabHost) findViewById(R.id.els_download_tab);
		// Setup with the local activity manager is needed before adding tabs whose content is an
		// Intent, so each tab can run its own child activity.
		tabHost.setup(getLocalActivityManager());
		tabHost.addTab(tabHost.newTabSpec(ING_TAG).setIndicator(ingView).setContent(ingIntent));
		tabHost.addTab(tabHost.newTabSpec(ED_TAG).setIndicator(edView).setContent(edIntent));
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				if(ING_TAG.equals(tabId)){
					downloadingText.setTextColor(getResources().getColor(R.color.white));
					downloadedText.setTextColor(getResources().getColor(R.color.search_course_scope_red));
					
					downloadingText.setBackgroundResource(R.drawable.app_search_course_scope_left_select);
					downloadedText.setBackgroundResource(R.drawable.app_search_course_scope_right_normal);
				}
				else if(ED_TAG.equals(tabId)){
					downloadingText.setTextColor(getResources().getColor(R.color.search_course_scope_red));
					downloadedText.setTextColor(getResources().getColor(R.color.white));
					downloadingText.setBackgroundResource(R.drawable.app_search_course_scope_left_normal);
					downloadedText.setBackgroundResource(R.drawable.app_search_course_scope_right_select);
				}
			}
		});
	}	
	
	/**
	 * Resets only the parent's controls, giving the edit label back and unlocking the other tab;
	 * the calling child hides its own delete layout.
	 */
	public static void recoverDeleteBtnStatus(){
		deleteBtn.setText(ResourcesUtils.getString(R.string.edit));
		forbiddenTab.setClickable(true);
	}
}
