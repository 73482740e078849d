/*
 * Builds a pull-to-refresh list that starts with an advertisement pager and an organizer header.
 * Below them it shows items from queryShow.do two per row, followed by items from
 * selectInformation.do. init wires the views and fires three requests, and the single
 * whenAsyncTaskFinished callback routes each response by its servlet name. When a queryShow.do
 * batch comes back with fewer than 20 items, isLoadZiXun switches later load-more requests to
 * selectInformation.do. The adapter reads dataList and ziXunList directly, and canAddMore stops a
 * second load-more from being sent while one is pending.
 */
package com.ralvomex.meifei.activity.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.ralvomex.meifei.R;
import com.ralvomex.meifei.activity.ZiXunActivity;
import com.ralvomex.meifei.adapter.AdvertismentPagerAdapter;
import com.ralvomex.meifei.adapter.TaiTaiShowListAdapter;
import com.ralvomex.meifei.common.CommonUtils;
import com.ralvomex.meifei.internet.CommonAsyncTask;
import com.ralvomex.meifei.internet.WhenAsyncTaskFinished;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaiTaiShowView implements WhenAsyncTaskFinished{
	private ArrayList dataList=new ArrayList();
	/**
	 * Holds the raw show items as returned. Its size is the paging offset, because dataList holds
	 * pairs and so counts only about half as many.
	 */
	private ArrayList showList=new ArrayList();
	/**
	 * Activity entries from selectInformationTuiGuang.do. Each entry must carry a non-empty
	 * "imageList", whose first image becomes one pager page.
	 */
	private ArrayList activityList=new ArrayList();
	private View view;
	private ListView fall_water_list;
	TaiTaiShowListAdapter taiTaiShowListAdapter;
	private SwipeRefreshLayout swipeRefreshLayout;
	ProgressDialog progressDialog;
	private View load_more_view;
	private TextView advertistment_title;
	
	private TextView tv_company;
	private TextView tv_city;
	
	private AdvertismentPagerAdapter advertismentPagerAdapter;
	DisplayImageOptions imOptions;
	/**
	 * Page views for the pager adapter, rebuilt from activityList by initActivityList.
	 */
	ArrayList<View> imageList=new ArrayList();
	private ArrayList ziXunList=new ArrayList();
	/**
	 * Set by each queryShow.do response. It becomes true once a batch comes back short, which
	 * sends further load-more requests to selectInformation.do.
	 */
	private boolean isLoadZiXun=false;
	private Context mContext;
	boolean canAddMore=true;
	public TaiTaiShowView(Context context){
		mContext=context;
		inflateView();
	}
	private void inflateView() {
		view=View.inflate(mContext,R.layout.taitai_show_view,null);
		init();
	}

	private void init(){
		// Missing or failed images show the same placeholder drawable, and loaded images are
		// cached in memory and on disc.
		imOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.null_pic_three)
		.showImageOnFail(R.drawable.null_pic_three).cacheInMemory(true).cacheOnDisc(true)
		.build();
		fall_water_list=(ListView)view.findViewById(R.id.fall_water_list);
		swipeRefreshLayout=(SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshLayout); 
		taiTaiShowListAdapter=new TaiTaiShowListAdapter(mContext,dataList,ziXunList);
		swipeRefreshLayout.setOnRefreshListener(new RefreshListener());
		// 设置下拉刷新的按钮的颜色  
        swipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,  
        android.R.color.holo_orange_light, android.R.color.holo_red_light); 
		View advertisment_view=View.inflate(mContext, R.layout.advertisment_view, null);
		fall_water_list.setDivider(null);
		// This runs before any pager data arrives, so the pager starts with no pages; the page
		// views are built later from the response.
		initAdvertismentView(advertisment_view);
		// Headers and footer are added before setAdapter because ListView on older Android
		// versions accepts them only in that order.
		fall_water_list.addHeaderView(advertisment_view);
		fall_water_list.addHeaderView(getTag());
        setbottom(fall_water_list);
		fall_water_list.setAdapter(taiTaiShowListAdapter);
		fall_water_list.setOnScrollListener(new ListScrollListener(ImageLoader.getInstance(), true, true));

		// These three requests run in parallel and may finish in any order.
		queryShow(false);
		queryActivity();
		selectInformationTuiGuang();
	}
	private void setbottom(ListView view){
		load_more_view=View.inflate(mContext,R.layout.load_more_view,null);
		view.addFooterView(load_more_view);
	}
	
	/**
	 * Inflates the organizer header and keeps its two text views, so setCompanyInfo can fill them
	 * when queryActivity.do answers.
	 */
	private View getTag(){
		View view=View.inflate(mContext,R.layout.tai_tai_tag_view,null);
		tv_company = (TextView)view.findViewById(R.id.tv_company);
		tv_city = (TextView)view.findViewById(R.id.tv_city);
		return view;
	}
	private void initAdvertismentView(View view){
		ViewPager vp_advertisment_pic=(ViewPager)view.findViewById(R.id.vp_advertisment_pic);
		advertistment_title=(TextView)view.findViewById(R.id.advertistment_title);
		initActivityList();
		advertismentPagerAdapter =new AdvertismentPagerAdapter(imageList);
		vp_advertisment_pic.setAdapter(advertismentPagerAdapter);
		vp_advertisment_pic.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int arg0) {}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// arg0 is the index of the leftmost visible page. The size check skips the title
				// update when activityList has no entry at that index.
				if(activityList!=null&&activityList.size()>arg0){
					advertistment_title.setText(CommonUtils.nullToEmpty(((Map)activityList.get(arg0)).get("info_title")));
				}
			}
			@Override
			public void onPageSelected(int arg0) {}});
	}
	private void initActivityList() {
		// Cleared first, so rebuilding after a response does not duplicate pages.
		imageList.clear();
		for(int i=0;i<activityList.size();i++){
			View viewPic=View.inflate(mContext, R.layout.activity_page_item, null);
			ImageView iv_page_image=(ImageView)viewPic.findViewById(R.id.iv_page_image);
			// Only the first image of each entry is used. For example, an entry whose imageList
			// holds three images still yields one page.
			String imagePath=CommonUtils.getImagePath(CommonUtils.nullToEmpty(((Map)((List)((Map)activityList.get(i)).get("imageList")).get(0)).get("info_pic")));
			String miaoshu=CommonUtils.nullToEmpty(((Map)((List)((Map)activityList.get(i)).get("imageList")).get(0)).get("miaoshu"));
			ImageLoader.getInstance().displayImage(imagePath, iv_page_image, imOptions);
			// Only the first page sets the title here. Later titles come from onPageScrolled,
			// which reads "info_title" instead.
			if(i==0){
			advertistment_title.setText(miaoshu);
	 		}
			// Copied to a final local so each click listener opens the entry for its own page.
			final int page=i;
			iv_page_image.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent zixunIntent = new Intent(mContext,ZiXunActivity.class);
					zixunIntent.putExtra("info_id", CommonUtils.nullToEmpty(((Map)activityList.get(page)).get("info_id")));
					mContext.startActivity(zixunIntent);
				}});
			imageList.add(viewPic);
		}
	}

	public View getView() {
		return view;
	}
	
	private synchronized void selectInformation(){
		Map requestMap=new HashMap();
		// The offset is the number of information items already held. A refresh clears ziXunList,
		// so paging then restarts at 0.
		requestMap.put("page", ziXunList.size());
		requestMap.put("rows", "20");
		CommonAsyncTask selectInformationTask=new CommonAsyncTask(requestMap,mContext,this,"selectInformation.do");
		selectInformationTask.execute();
		
	}
	
	/**
	 * A refresh empties both show lists, so the request restarts at offset 0. Otherwise it
	 * continues from the count of raw items already loaded, e.g. 20 after one full batch.
	 */
	private synchronized void queryShow(boolean isRefresh) {
        if (isRefresh) {  
			dataList.clear();
			showList.clear();
        }  
		Map requestMap=new HashMap();
		requestMap.put("page", showList.size());
		requestMap.put("rows", "20");
		CommonAsyncTask queryShowTask=new CommonAsyncTask(requestMap,mContext,this,"queryShow.do");
		queryShowTask.execute();
	}
	
	private void queryActivity(){
		Map requestMap=new HashMap();
		// queryActivity and selectInformationTuiGuang store their dialogs in the same field, and
		// every response cancels whatever dialog that field holds.
		progressDialog=CommonUtils.ShowDefaultProgressDialog(progressDialog, mContext, "请稍后...", false);
		CommonAsyncTask queryActivityTask=new CommonAsyncTask(requestMap,mContext,this,"queryActivity.do");
		queryActivityTask.execute();
	}
	private void selectInformationTuiGuang(){
		Map requestMap=new HashMap();
		progressDialog=CommonUtils.ShowDefaultProgressDialog(progressDialog, mContext, "请稍后...", false);
		CommonAsyncTask selectInformationTuiGuangTask=new CommonAsyncTask(requestMap,mContext,this,"selectInformationTuiGuang.do");
		selectInformationTuiGuangTask.execute();
	}
	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		CommonUtils.cancelProgressDialog(progressDialog);
		String returnCode=CommonUtils.nullToEmpty(resMap.get("returnCode"));
		if(returnCode.equals("0000")){
			if(servletName.equals("queryShow.do")){
				canAddMore=true;
				// A batch of fewer than 20 shows is taken as the end of that list, so the first
				// page of information items is requested at once. For example, a batch of 12
				// switches to selectInformation, while a batch of 20 keeps paging shows.
				if((resMap.get("showList")!=null&&((List)resMap.get("showList")).size()<20)){
					isLoadZiXun=true;
					swipeRefreshLayout.setRefreshing(false);  
					load_more_view.setPadding(0, 0, 0, -load_more_view.getHeight());
					selectInformation();
				}else{
					isLoadZiXun=false;
					swipeRefreshLayout.setRefreshing(false);  
					load_more_view.setPadding(0, 0, 0, -load_more_view.getHeight());
				}
				// dataList receives the batch regrouped into pairs, while showList keeps the flat
				// items for paging.
				if(resMap.get("showList")!=null&&((List)resMap.get("showList")).size()>0){
					showList.addAll((List)resMap.get("showList"));
					dataList.addAll(resetData((List)resMap.get("showList")));
					taiTaiShowListAdapter.notifyDataSetChanged();
					swipeRefreshLayout.setRefreshing(false);  
					load_more_view.setPadding(0, 0, 0, -load_more_view.getHeight());
				}
			}
			if(servletName.equals("queryActivity.do")){
				// Only the first row is used, to fill the organizer header.
				if(resMap.get("rows")!=null&&((List)resMap.get("rows")).size()>0){
					setCompanyInfo((List)resMap.get("rows"));
				}
			}
			if(servletName.equals("selectInformationTuiGuang.do")){
				if(resMap.get("infoList")!=null&&((List)resMap.get("infoList")).size()>0){
					// New entries are appended to the list, and then the pager views are rebuilt
					// from the whole list.
					activityList.addAll((List)resMap.get("infoList"));
					initActivityList();
					advertismentPagerAdapter.notifyDataSetChanged();
				}
			}
			if(servletName.equals("selectInformation.do")){
				canAddMore=true;
				if(resMap.get("infoList")!=null&&((List)resMap.get("infoList")).size()>0){
					ziXunList.addAll((List)resMap.get("infoList"));
					load_more_view.setPadding(0, 0, 0, -load_more_view.getHeight());
					taiTaiShowListAdapter.notifyDataSetChanged();
				}
				load_more_view.setPadding(0, 0, 0, -load_more_view.getHeight());
			}
		}else if(servletName.equals("queryShow.do")||servletName.equals("selectInformation.do")){
			canAddMore=true;
			swipeRefreshLayout.setRefreshing(false);
			load_more_view.setPadding(0, 0, 0, -load_more_view.getHeight());
		}
	}
	
	private void setCompanyInfo(List info){
		tv_company.setText("主办方："+CommonUtils.nullToEmpty(((Map)info.get(0)).get("activity_company")));
		tv_city.setText(CommonUtils.nullToEmpty(((Map)info.get(0)).get("activity_address")));
	}
	
	/**
	 * Groups the items into lists of two, keeping their order, with a final list of one when the
	 * count is odd. For example, five items a..e become [[a,b],[c,d],[e]], and an empty list gives
	 * an empty result.
	 */
	private List resetData(List list){
		List mainList=new ArrayList();
		List minList=null;
		for(int i=0;i<list.size();i++){
			if(i%2==0){
				minList=new ArrayList();
			}
			minList.add(list.get(i));
			// A group is closed at each odd index, or at the last item when it stands alone.
			if(i%2!=0||i==list.size()-1){
				mainList.add(minList);
			}
		}
		return mainList;
	}
	
	private class ListScrollListener extends PauseOnScrollListener {
		public ListScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
			super(imageLoader, pauseOnScroll, pauseOnFling);
		}

		@Override
		public synchronized void onScrollStateChanged(AbsListView view, int scrollState) {
			super.onScrollStateChanged(view, scrollState);
			// Any change of scroll state shows the footer, and responses hide it again.
			load_more_view.setPadding(0, 0, 0, 0);
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// getCount includes the headers and footer, so this holds when the list comes to
				// rest with the footer in view.
				if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
					if(canAddMore){
						canAddMore=false;
						if(isLoadZiXun){
							selectInformation();
						}else{
							queryShow(false);
						}
						
					}
				}
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}


private class RefreshListener implements SwipeRefreshLayout.OnRefreshListener{
	@Override
	public void onRefresh() {
		// A refresh always sends a request, with no guard flag. It also clears the information
		// list, which is loaded again once a show batch comes back short.
		queryShow(true);
		ziXunList.clear();
		taiTaiShowListAdapter.notifyDataSetChanged();
	}
	
}


}
