/*
 * Keeps the home screen's app state in static fields shared by every instance: the filtered app
 * list, a loading flag and a reminder flag. It also builds the indicator dots for a sliding pager
 * and maps endless pager positions back to real indexes. Reminder counts are fetched on a new
 * thread and handed back through a Handler message.
 */
package com.galmetra.android.defaults.home.ctrl;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.common.ctrl.SlidingViewPager;
import com.galmetra.android.defaults.home.model.dao.AppDao;
import com.galmetra.android.defaults.home.model.domain.MobileApp;
import com.galmetra.android.defaults.home.model.service.HomeService;
import com.galmetra.android.defaults.home.util.AppCode;
import com.galmetra.android.mc.log.LoggerUtils;
import com.galmetra.paas.sdk.core.ServiceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeAppsCtrl {
	
	/**
	 * Replaced as a whole by saveMobileAppList and holds only the apps that AppDao's filter keeps
	 * from the list passed in.
	 */
	public static List<MobileApp> localMobileAppList;
	
	/**
	 * Set true when getAppRemind starts, and set false on the worker thread once the service call
	 * returns or throws, just before the message is sent.
	 */
	public static boolean isLoading=false;
	
	public static boolean isShowRiminder=true;
	
	public void saveMobileAppList(List<MobileApp> phoneAppList){
		// A fresh list is built on each call, so earlier contents are dropped rather than merged.
		localMobileAppList = new ArrayList<MobileApp> ();
		localMobileAppList.addAll(new AppDao().getFilterMobileApps(phoneAppList));
	}
	
	/**
	 * Adds potSize dots to potLayout, each with a left margin of 15 and the normal drawable, then
	 * marks the dot at the pager's current item as selected; that item must lie in 0..potSize-1 to
	 * index the array.
	 */
	public ImageView[] initSlidingPots(SlidingViewPager slidingVP, LinearLayout potLayout, int potSize,Context context){
		ImageView[] dots = new ImageView[potSize];
		//按照所展示的推广的个数生成对应的点 
		for(int i = 0; i < potSize; i++){
			ImageView iv = new ImageView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(15,0,0,0);
			iv.setLayoutParams(lp);
			iv.setBackgroundResource(R.drawable.home_app_gv_pot_normal);
			potLayout.addView(iv);
			dots[i] = iv;
		}
		dots[slidingVP.getCurrentItem()].setBackgroundResource(R.drawable.home_app_gv_pot_selected);
		return dots;
	}
	
	//处理设置viewpager滑动到第几页让其看起来平滑滑动的问题
	public int getRealPostion(int position, int size) {
        // Java's % keeps the dividend's sign, so adding size brings negatives into range: position
        // -1 with size 4 gives -1 and then 3, and position 9 gives 1.
        int realPosition = position % size;
        return  realPosition < 0? realPosition + size : realPosition;
    }
	
	
	/**
	 * The Handler gets a Message whose obj is the map of app code to reminder count, or null if
	 * the service call threw.
	 */
	public void getAppRemind(final Handler appsHandler) {
		Thread mThread;
		isLoading=true;		
		mThread=new Thread(new Runnable(){	
			public void run() {
				// Stays null when the service throws, so a message is still sent and the handler
				// can tell the call failed.
				Map<String, Long> result=null;
				HomeService homeService=null;
				try {
					homeService=ServiceManager.getService(
							 HomeService.class);
					result =homeService.loadReminderByAppCode(getAppCodes());
				} catch (Exception e) {
					LoggerUtils.error("加载应用数字提醒失败，接口为：loadReminderByAppCode", e);
				}
				isLoading=false;	
				Message msg=new Message();
				msg.obj=result;
				appsHandler.sendMessage(msg);					
			}					
		});	
		mThread.start();
	}
	
	/**
	 * The reminder counts are requested for these four app codes, each sent by its enum constant
	 * name.
	 */
	private List<String> getAppCodes(){
		List<String> resultList=new ArrayList<String>();
		resultList.add(AppCode.ems_my_exam.name());
		resultList.add(AppCode.qsm_user.name());
		resultList.add(AppCode.im_information_center.name());
		resultList.add(AppCode.qa_wenda.name());				
		return resultList;		
	}
	
}
