/*
 * Pager adapter for the home screen's promotion banners. Each page is a new ImageView that shows
 * the item's remote image through Universal Image Loader, or a local drawable when there is no
 * path. A tap opens a screen chosen by the item's source type. With more than one item the count
 * is Integer.MAX_VALUE and instantiateItem folds the page index back into the list, so the pager
 * wraps without end. The ImageView itself is the page key: instantiateItem adds it to the
 * container and destroyItem removes it.
 */
package com.galmetra.android.defaults.home.ctrl;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.els.util.topic.ElsCourseTopicJsInterface;
import com.galmetra.android.defaults.els.view.topic.ElsCourseTopicPopularizeActivity;
import com.galmetra.android.defaults.ems.util.EmsUtil;
import com.galmetra.android.defaults.home.model.domain.PopularizeInfo;
import com.galmetra.android.defaults.qsm.util.QsmUtil;
import com.galmetra.android.defaults.tam.util.TamUtil;
import com.galmetra.android.defaults.tam.view.TamActivityDetailActivity;
import com.galmetra.android.defaults.tam.view.TamWebViewActivity;
import com.galmetra.android.mc.character.StringUtils;

import java.util.List;

/**
 * @description：获取主页推广内容的适配器
 */
public class HomeExtensionPagerAdapter extends PagerAdapter{

	/**
	 * The list passed to the constructor is kept by reference; its size decides both getCount and
	 * the index folding.
	 */
	List<PopularizeInfo> popularizeInfos;
	Activity activity;
	/**
	 * Built once in the constructor: the default banner drawable shows while loading, for an empty
	 * URI and on failure, and images are cached in memory and on disk.
	 */
	private DisplayImageOptions coverImgOptions = null;
	
	public HomeExtensionPagerAdapter(List<PopularizeInfo> popularizeInfos,Activity activity){
		this.popularizeInfos=popularizeInfos;
		this.activity=activity;
		this.coverImgOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.home_extension_default_bg) // resource or drawable
				.showImageForEmptyUri(R.drawable.home_extension_default_bg) // resource or drawable
				.showImageOnFail(R.drawable.home_extension_default_bg) 
				.cacheInMemory()
				.cacheOnDisc()
				.displayer(new SimpleBitmapDisplayer())
				.build();
	}

	@Override
	public int getCount() {
		// More than one item reports Integer.MAX_VALUE so the pager can be swiped without end. A
		// single item gets one page and no wrapping, and no items no page.
		return popularizeInfos.size() > 1 ? Integer.MAX_VALUE : popularizeInfos.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself as the page object, so a page matches only
		// its own view.
		return view.equals(object);
	}

	@Override
	public void destroyItem(ViewGroup view, int position, Object object) {
		// 移除离开缓存范围的页面
		view.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup view, int index) {
		// A count other than 1 means a wrapping count, where the pager index can lie far beyond
		// the list: index 7 with 3 items gives 1. A single item is used at its index as is, and
		// with no items no page is created.
		if (getCount() != 1) {
			index = index % popularizeInfos.size();
	        if (index < 0) {
	            index += popularizeInfos.size();
	        }
		}
		
		final PopularizeInfo popularizeInfo=popularizeInfos.get(index);
		ImageView image=new ImageView(activity);
		LinearLayout.LayoutParams lp=	new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		image.setLayoutParams(lp);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		String imagePath= popularizeInfo.getImagePath();
		if(StringUtils.isNotBlank(imagePath)){
			String subfile2=popularizeInfo.getSubFileName2();
			if(StringUtils.isNotEmpty(subfile2)){
				// Takes the part after the last '/' and puts subFileName2 in its place, so
				// "a/b/c.jpg" with "c_s.jpg" becomes "a/b/c_s.jpg"; replace acts on every
				// occurrence of that name in the path.
				String oldName=imagePath.substring(imagePath.lastIndexOf('/')+1, imagePath.length());
				imagePath=imagePath.replace(oldName, subfile2);
			}
			ImageLoader.getInstance().displayImage(imagePath, image, coverImgOptions);
		}else{
			// With no remote path, the item's cover value is used directly as a drawable resource
			// id.
			image.setImageResource(popularizeInfo.getCoverLocalPath());
		}
		
		ViewGroup vp = (ViewGroup) image.getParent();  
		if (vp != null) {  
		  vp.removeView(image);  
		}  
		view.addView(image);
		
		image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The source type picks the destination; a type that matches no branch makes the
				// tap do nothing.
				String urlType=popularizeInfo.getSourceType();
				if("LINK".equals(urlType)){
					String url=popularizeInfo.getLinkUrl();
					Intent intent = new Intent();
					intent.putExtra("url", url);
					intent.setClass(activity, TamWebViewActivity.class);
					activity.startActivity(intent);
				}else if("COURSE".equals(urlType)){
					// A course opens its detail page only when the item has a non-blank resource
					// id.
					if(popularizeInfo!=null&&StringUtils.isNotBlank(popularizeInfo.getResourceId())){
						ElsCourseTopicJsInterface topicJs=new ElsCourseTopicJsInterface(activity);
						topicJs.goToElsDetailPage(popularizeInfo.getResourceId());
					}
					
				}else if("ACTIVITY".equals(urlType)){
					Intent intent = new Intent();
					intent.putExtra("activityId", popularizeInfo.getResourceId());
					// The activity id is passed together with flags saying authority is needed and
					// the screen was opened from a promotion.
					intent.putExtra("need_authority", true);
					intent.putExtra("is_extension", true);
					intent.setClass(activity, TamActivityDetailActivity.class);
					activity.startActivity(intent);
				}else if("MICRO_COURSE".equals(urlType)||"MICRO_WEBSITE".equals(urlType)){
					// This is the same value as urlType, so TamUtil gets either MICRO_COURSE or
					// MICRO_WEBSITE along with the material id to build the link.
					String microType=popularizeInfo.getSourceType();
					String materialId=popularizeInfo.getResourceId();
					
					String url=TamUtil.getMircoActivityLink(microType, null, materialId, null);
					Intent intent = new Intent();
					intent.putExtra("url", url);
					intent.setClass(activity, TamWebViewActivity.class);
					activity.startActivity(intent);
				}else if("SUBJECT".equals(urlType)){
					Intent intent = new Intent();
					// A subject opens the course topic screen, with the item's link title used as
					// the topic name.
					intent.putExtra("elscoursetopicid", popularizeInfo.getResourceId());
					intent.putExtra("elscoursetopicname", popularizeInfo.getLinkTitle());
					intent.setClass(activity, ElsCourseTopicPopularizeActivity.class);
					activity.startActivity(intent);
				}else if("SURVEY".equals(urlType)){
					QsmUtil util=new QsmUtil();
					util.openQsmPrepareById(activity, popularizeInfo.getResourceId());
				}else if("EXAM".equals(urlType)){
					EmsUtil util=new EmsUtil();
					util.openExamPrepareById(activity, popularizeInfo.getResourceId());
				}
				
			}
		});
		return image;
	}

}
