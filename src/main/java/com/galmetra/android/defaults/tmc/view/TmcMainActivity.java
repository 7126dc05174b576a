/*
 * Hosts the course centre's two tabs, optional courses and learning, in one fragment container
 * with a sliding cursor under the tab titles. init sets the layout and title, then initComponents
 * picks the starting tab from the intent and calls initData to lay out the cursor and load that
 * tab's fragment, and only then wires the tab listeners, which use the views initData finds. The
 * starting tab is kept in showOptionalFragment and is not changed afterwards; the tab clicks use
 * it to compute animation offsets, because the cursor's layout position stays where initData put
 * it and only its drawn position moves.
 */
package com.galmetra.android.defaults.tmc.view;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.home.util.HomeClassTitleUtil;
import com.galmetra.android.defaults.mc.activity.BaseFragmentActivity;
import com.galmetra.android.defaults.tmc.fragment.TmcMainLearningFragment;
import com.galmetra.android.defaults.tmc.fragment.TmcMainOptionalFragment;
import com.galmetra.android.defaults.tmc.util.TmcConstants;
import com.galmetra.android.mc.character.StringUtils;
import com.galmetra.android.mc.util.DensityUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 选课中心 activity 
 */
public class TmcMainActivity extends BaseFragmentActivity {
	
	//当前页面上下文
		private Context  mContext = this;
		/**当前页面名称*/
		private String mPageName = this.getClass().getName();  
		
		// 【可选课程】textview 
		TextView optionalScope;
		// 【进入学习】textview
		TextView learningScope;

		// 上部分游标
		ImageView cursorImv;
		// 下半部分游标左边黑线
		ImageView leftCursorImv;
		// 下半部分游标右边黑线
		ImageView rightCursorImv;
		
		// true 显示可选课程
	    boolean showOptionalFragment = true ;
		

		@Override
		public void onResume() {
			super.onResume();
			//UMENG统计--activity开始
			MobclickAgent.onPageStart(mPageName); 
			MobclickAgent.onResume(mContext);
		}

		@Override 
		public void onPause() { 
			super.onPause(); 
			//UMENG统计-- activity销毁
			MobclickAgent.onPageEnd(mPageName); 
			MobclickAgent.onPause(mContext);
		}	

		@Override
		public void init() {
			super.init();
			setContentView(R.layout.tmc_main);
			HomeClassTitleUtil.useIdShowTitle(this,R.id.activity_title);
			initComponents();
		}
		
		private void initComponents() {
			
			initFinishBtn(R.id.return_btn);
			initSearchBtn();
			
			// The extra is read under the name held in TmcConstants.ENTRANCE_TYPE; a value of
			// "course_centre" opens on the learning tab, and anything else, including a missing
			// extra, opens on the optional tab.
			String type = this.getIntent().getStringExtra(TmcConstants.ENTRANCE_TYPE);
		
			if(StringUtils.isNotEmpty(type) && type.equals("course_centre")){
				showOptionalFragment = false;
				//初始View
                initData();
			}else{
				showOptionalFragment = true;
				//初始View
				initData();
			}
			
			// 可选课程tab touch响应设置
			initScopeTab();

		}
		
		// 初始化界面view
		private void initData(){
			
			optionalScope = (TextView)findViewById(R.id.tmc_main_optional_scope);
			learningScope = (TextView)findViewById(R.id.tmc_main_learning_scope);

			// 游标、左边黑线、右边黑线
			cursorImv = (ImageView)findViewById(R.id.tmc_main_scope_cursor);
			leftCursorImv = (ImageView)findViewById(R.id.tmc_main_scope_left_gray_cursor);
			rightCursorImv = (ImageView)findViewById(R.id.tmc_main_scope_right_gray_cursor);
			
			// The cast requires the cursor's parent to be a FrameLayout; gravity then places the
			// cursor under the starting tab.
			FrameLayout.LayoutParams imageLayoutParams =  (FrameLayout.LayoutParams)cursorImv.getLayoutParams();
			// The cursor is half the screen wide so it covers one tab; on a 1080-pixel wide screen
			// it is 540 wide and sits at x 0 (left) or 540 (right).
			imageLayoutParams.width = DensityUtils.getScreenWidth(this) /2 ;
			
			// 初始化,非“选课中心”入口进入时
			if(showOptionalFragment){
				
				optionalScope.setTextColor(getResources().getColor(R.color.app_theme_color));
				learningScope.setTextColor(getResources().getColor(R.color.gray));
				imageLayoutParams.gravity = Gravity.LEFT;
				leftCursorImv.setVisibility(View.INVISIBLE);
				rightCursorImv.setVisibility(View.VISIBLE);

				// “可选课程”tab 页面
			    initTmcMainOptionalFragment();
			    
			// 初始化,从“选课中心”入口进入时
		    }else{
		    	optionalScope.setTextColor(getResources().getColor(R.color.gray));
				learningScope.setTextColor(getResources().getColor(R.color.app_theme_color));
				imageLayoutParams.gravity = Gravity.RIGHT;
				leftCursorImv.setVisibility(View.VISIBLE);
				rightCursorImv.setVisibility(View.INVISIBLE);
				initTmcMainLearningFragment();
		    }
			
			// Reassigning the params makes the width and gravity changes take effect in layout.
			cursorImv.setLayoutParams(imageLayoutParams);	
			

		}
		
		//设置搜索按钮响应事件
		private void initSearchBtn(){
			
			ImageView searchBtn = (ImageView)findViewById(R.id.tmc_main_search_btn);
			searchBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(TmcMainActivity.this , TmcCourseSearchActivity.class);
					// Search opens on top, and this activity stays on the back stack beneath it.
					startActivity(intent);
				}
			});
		}
		
		//可选课程与进入学习tab touch响应设置
		private void initScopeTab(){
			
			//可选课程
			optionalScope.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					//textview变换颜色
					optionalScope.setTextColor(getResources().getColor(R.color.app_theme_color));
					learningScope.setTextColor(getResources().getColor(R.color.gray));
					
					//移动游标
					Animation an2;
					// Offsets are relative to the laid-out position, which stays at the starting
					// tab: started on the left, x is 0 and the cursor slides from 540 to 0 on a
					// 1080-pixel screen; started on the right, x is 540 and it slides from
					// 540-540=0 to -540, which draws it over the left tab.
					if(showOptionalFragment){
						an2 = new TranslateAnimation(DensityUtils.getScreenWidth(TmcMainActivity.this)/2,0,0,0);
					}else{
						// 尾 - 头 移动
						an2 = new TranslateAnimation( (DensityUtils.getScreenWidth(TmcMainActivity.this)/2) - cursorImv.getX(),0-cursorImv.getX(),0,0);
					}
					// fillAfter keeps the cursor drawn at the end offset after the 300 ms slide,
					// since the view's layout position itself is not moved.
					an2.setFillAfter(true);
					an2.setDuration(300);
					cursorImv.startAnimation(an2);
					
					//游标两边灰色线设置
					leftCursorImv.setVisibility(View.INVISIBLE);
					// The gray line shows only on the unselected side, here the right one under
					// the learning tab.
					rightCursorImv.setVisibility(View.VISIBLE);
					
					//更换fragment
					initTmcMainOptionalFragment();
				}
			});
			
			
			// 进入学习
			learningScope.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					//textview变换颜色
					optionalScope.setTextColor(getResources().getColor(R.color.gray));
					learningScope.setTextColor(getResources().getColor(R.color.app_theme_color));
					//移动游标
					Animation an2;
					// Mirror of the optional tab: started on the left the slide is 0 to 540;
					// started on the right it is -540 to 0, ending back over the laid-out place.
					if(showOptionalFragment){
						// 头 - 尾 移动
						an2 = new TranslateAnimation(0,DensityUtils.getScreenWidth(TmcMainActivity.this)/2,0,0);
					}else{
						an2 = new TranslateAnimation(0-cursorImv.getX(),(DensityUtils.getScreenWidth(TmcMainActivity.this)/2)-cursorImv.getX(),0,0);
					}
					an2.setFillAfter(true);
					an2.setDuration(300);
					cursorImv.startAnimation(an2);
					
					//游标两边灰色线设置
					leftCursorImv.setVisibility(View.VISIBLE);
					rightCursorImv.setVisibility(View.INVISIBLE);
					
					//更换fragment
					initTmcMainLearningFragment();
				}
			});

		}
		
	    /**
	     * Each switch builds a fresh fragment and replaces whatever the container holds, so
	     * tapping the current tab again recreates it too.
	     */
	    private void initTmcMainOptionalFragment () {
	  	  FragmentManager fragmentmanager = getSupportFragmentManager();
	        FragmentTransaction ft = fragmentmanager.beginTransaction();
			
	  	  TmcMainOptionalFragment main_tmc_optional_fragment =TmcMainOptionalFragment.newInstance();
	        ft.replace(R.id.tmc_main_container,main_tmc_optional_fragment);
	        ft.commit();

	    }

	    /**
	     * Same replace pattern as initTmcMainOptionalFragment, for the learning tab.
	     */
	    private void initTmcMainLearningFragment () {
	  	  FragmentManager fragmentmanager = getSupportFragmentManager();
	        FragmentTransaction ft = fragmentmanager.beginTransaction();
			
	  	  TmcMainLearningFragment main_tmc_learning_fragment = TmcMainLearningFragment.newInstance();
	        ft.replace(R.id.tmc_main_container,main_tmc_learning_fragment);
	        ft.commit();
	    }

}
