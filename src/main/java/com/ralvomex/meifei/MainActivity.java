/*
 * Shows a splash layout for two seconds, then a swipeable guide pager whose images come from a
 * "selectBeginImage.do" request made through CommonAsyncTask. onCreate builds the views and
 * adapter before sending that request, so the adapter starts empty and is refreshed in
 * whenAsyncTaskFinished once the image list arrives. The same callback builds one indicator dot
 * per image. Selecting a page recolours the dots and hides them on the last page, where an enter
 * button appears; that button and the iv_scap view both open XingFuActivity and finish this
 * activity.
 */
package com.ralvomex.meifei;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralvomex.meifei.activity.XingFuActivity;
import com.ralvomex.meifei.common.CommonUtils;
import com.ralvomex.meifei.internet.CommonAsyncTask;
import com.ralvomex.meifei.internet.WhenAsyncTaskFinished;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends Activity implements WhenAsyncTaskFinished,OnClickListener{
	
	private ViewPager vp_first_page;
	/**
	 * Filled only by whenAsyncTaskFinished. Each element is read as a Map whose "image_pic" value
	 * is the image path, and the list's size drives the adapter count, the dots and the last-page
	 * checks.
	 */
	private ArrayList imageList=new ArrayList();//引导页轮播图片列表
	private FirstPagerAdapter firstPagerAdapter;
	
	private LinearLayout ll_point_bottom;////显示轮播图片下的点的layout的容器
	private RelativeLayout rl_vp,rl_flash;
	private ImageView iv_scap;
	/**
	 * Built in init before the adapter can display anything. An empty or failed image URI shows
	 * null_pic_three, and loaded images are cached in memory and on disk.
	 */
	DisplayImageOptions imOptions;
	/**
	 * Created on the UI thread, so the delayed message from onCreate runs there. Any message swaps
	 * the splash layout for the pager layout, because the message code is not checked.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			rl_flash.setVisibility(View.GONE);
			rl_vp.setVisibility(View.VISIBLE);

		};
	};
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_main);
		init();
		// After 2000 ms the handler hides rl_flash and shows rl_vp, whether or not the image
		// request has finished.
		handler.sendEmptyMessageDelayed(1, 2000);
	}
	
	
	private void init() {
		//初始化加载图像的方式
		 imOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.null_pic_three)
			.showImageOnFail(R.drawable.null_pic_three)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();
		vp_first_page = (ViewPager) findViewById(R.id.vp_first_page);
		ll_point_bottom = (LinearLayout) findViewById(R.id.ll_point_bottom);
		rl_flash=(RelativeLayout) findViewById(R.id.rl_flash);
		rl_vp=(RelativeLayout) findViewById(R.id.rl_vp);
		iv_scap=(ImageView) findViewById(R.id.iv_scap);
		vp_first_page.setAdapter(firstPagerAdapter=new FirstPagerAdapter());
		vp_first_page.setOnPageChangeListener(new PageChangeListener());

		iv_scap.setOnClickListener(this);
		
		//异步加载引导页轮播图片
		selectBeginImage();
	}


	private void selectBeginImage() {
		Map requestMap=new HashMap();
		new CommonAsyncTask(requestMap, MainActivity.this, this, "selectBeginImage.do").execute();
	}

	/**
	 * Fades the view in from fully transparent while scaling it from 80% to full size around its
	 * horizontal centre and bottom edge. Both run together for 2000 ms, and the listener callbacks
	 * do nothing.
	 */
	private void startAnimation(View view){
		AnimationSet animationSet=new AnimationSet(true);
		
		AlphaAnimation alphaAnimation=new AlphaAnimation(0, 1.0f);//属性可以是透明度
		
		ScaleAnimation scaleAnimation=new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1.0f);//属性是缩放
		
		animationSet.addAnimation(alphaAnimation);
		animationSet.addAnimation(scaleAnimation);
		
		animationSet.setDuration(2000);
		
		//设置动画的监听
		animationSet.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
		view.startAnimation(animationSet);
	}
	
	/**
	 * 异步加载一个页面后,回传数据调用此接口方法
	 * @param resMap  返回的页面键值对
	 * @param servletName 服务器对应servlet名称
	 */
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		String returnCode=CommonUtils.nullToEmpty(resMap.get("returnCode"));
		
		// Only a returnCode of 0000 for this servlet appends the list; any other result leaves the
		// pager empty and adds no dots.
		if (returnCode.equals("0000")&&servletName.equals("selectBeginImage.do")) {
			imageList.addAll((List)resMap.get("list"));
			// Must follow addAll so that getCount sees the new size when the pager refreshes.
			firstPagerAdapter.notifyDataSetChanged();
			setBottomPoint();
		}
	}
	
	/**
	 * Adds one 5dp dot with 5dp side margins per image. Dot 0 starts with point_three, matching
	 * the pager's initial page.
	 */
	private void setBottomPoint(){
		for (int i = 0; i < imageList.size(); i++) {
			ImageView point=new ImageView(this);
			LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(dp2px(5), dp2px(5));
			layoutParams.setMargins(dp2px(5), 0, dp2px(5), 0);
			if (i==0) {
				point.setImageResource(R.drawable.point_three);
			}else {
				point.setImageResource(R.drawable.point_two);
			}
			point.setLayoutParams(layoutParams);
			/**
			 * params表示显示轮播图的点的容器(LinearLayout)中的容器(ImageView)的宽高信息
			 * 也就是说View.setLayoutParams(LayoutParams windowLayoutParams)中的LayoutParams
			 * 是表示View在容器中显示方式的类,不是指把点的LinearLayout容器添加在它上面的容器的LayoutParams
			 */
			
			ll_point_bottom.addView(point);
		}
	}
	/**
	 * dp转px
	 * @param dp
	 * @return
	 */
	private int dp2px(int dp){
		// Scales by screen density, and the cast truncates: at density 1.5, 5dp gives 7.5 and
		// returns 7 px.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, 
				getResources().getDisplayMetrics());
		return px;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_scap:
			Intent intent=new Intent(MainActivity.this, XingFuActivity.class);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Each page is a freshly inflated view that is also its own key object, so isViewFromObject
	 * compares by identity and destroyItem can remove it directly.
	 */
	private class FirstPagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return imageList.size();
		}

		@SuppressWarnings("deprecation")
		@Override
		public boolean isViewFromObject(View view, Object object) {
			
			return view==object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		
			container.removeView((View)object);
		}

		@SuppressWarnings("deprecation")
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			
			// Only the last image gets a visible enter button. With 3 images, position 2 shows it
			// while positions 0 and 1 hide it.
			if (position==imageList.size()-1) {
				View view=View.inflate(MainActivity.this, R.layout.activity_first_page_view_two, null);
				ImageView iv_page=(ImageView) view.findViewById(R.id.iv_page);
				ImageView iv_enter=(ImageView) view.findViewById(R.id.iv_enter);
				
				iv_enter.setVisibility(View.VISIBLE);
				
				iv_enter.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(MainActivity.this, XingFuActivity.class);
						startActivity(intent);
						finish();
					}
				});
				// Loads the path resolved by CommonUtils.getImagePath into iv_page asynchronously,
				// falling back to the imOptions placeholder.
				ImageLoader.getInstance().displayImage(CommonUtils.getImagePath((String)((Map)imageList.get(position)).get("image_pic")), iv_page, imOptions);
				container.addView(view);
				return view;
			}else {
				View view=View.inflate(MainActivity.this, R.layout.activity_first_page_view_two, null);
				ImageView iv_page=(ImageView) view.findViewById(R.id.iv_page);
				ImageView iv_enter=(ImageView) view.findViewById(R.id.iv_enter);
				
				iv_enter.setVisibility(View.GONE);
				
				iv_enter.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(MainActivity.this, XingFuActivity.class);
						startActivity(intent);
						finish();
					}
				});
				ImageLoader.getInstance().displayImage(CommonUtils.getImagePath((String)((Map)imageList.get(position)).get("image_pic")), iv_page, imOptions);
				container.addView(view);
				return view;
			}
		}

	}
	
	private class PageChangeListener implements OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// Hides the dot row on the last page, where the enter button shows instead. With 3
			// images, selecting position 2 hides it and going back to 1 shows it again.
			if (position==imageList.size()-1) {
				ll_point_bottom.setVisibility(View.GONE);
			}else {
				ll_point_bottom.setVisibility(View.VISIBLE);
			}
			// Child i matches page i because setBottomPoint added dots in list order. Selecting
			// position 1 of 3 marks dot 1 with point_three and dots 0 and 2 with point_two.
			for (int i = 0; i < ll_point_bottom.getChildCount(); i++) {
				if (i==position) {
					((ImageView)ll_point_bottom.getChildAt(i)).setImageResource(R.drawable.point_three);	
					}else {
						((ImageView)ll_point_bottom.getChildAt(i)).setImageResource(R.drawable.point_two);	
				}
			
			}
		}
	}
}
