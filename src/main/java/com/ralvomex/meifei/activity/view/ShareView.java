/*
 * Shows a pull-to-refresh list of shared items, loaded from the queryShare.do service twenty rows
 * at a time. The constructor inflates the layout and wires the list, footer and refresh listeners,
 * then requests the first batch. Scrolling to the bottom or pulling down calls queryShare, and
 * whenAsyncTaskFinished appends the returned shareList to dataList, which the adapter reads
 * directly. The canAddMore and canRefresh flags stop a second request of each kind from being sent
 * while one is pending.
 */
package com.ralvomex.meifei.activity.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.ralvomex.meifei.R;
import com.ralvomex.meifei.adapter.ShareListAdapter;
import com.ralvomex.meifei.common.CommonUtils;
import com.ralvomex.meifei.internet.CommonAsyncTask;
import com.ralvomex.meifei.internet.WhenAsyncTaskFinished;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareView extends CommonActivityView implements WhenAsyncTaskFinished{
	/**
	 * Shared with ShareListAdapter and filled in place, so notifyDataSetChanged sees the new rows.
	 */
	private ArrayList dataList=new ArrayList();
	private ListView lv_share_list;
	private ShareListAdapter shareListAdapter;
	private SwipeRefreshLayout swipeRefreshLayout;
	private View load_more_view;
	ProgressDialog progressDialog;
	
	/**
	 * Each flag is cleared when its request starts and set back to true on any response,
	 * successful or not.
	 */
	boolean canAddMore=true;
	boolean canRefresh=true;
	public ShareView(Context mContext) {
		super(mContext);
		inflateView();
	}

	private void inflateView() {
		chView=View.inflate(mContext,R.layout.share_view,null);
		lv_share_list=(ListView)chView.findViewById(R.id.lv_share_list);
		
		swipeRefreshLayout=(SwipeRefreshLayout)chView.findViewById(R.id.swipeRefreshLayout); 
		swipeRefreshLayout.setOnRefreshListener(new RefreshListener());
		// 设置下拉刷新的按钮的颜色  
        swipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,  
        android.R.color.holo_orange_light, android.R.color.holo_red_light); 
        lv_share_list.setDividerHeight(0);
		shareListAdapter=new ShareListAdapter(dataList,mContext);
		// The footer is added before setAdapter because ListView on older Android versions accepts
		// footers only in that order.
		setbottom(lv_share_list);
		lv_share_list.setAdapter(shareListAdapter);
		lv_share_list.setOnScrollListener(new ListScrollListener(ImageLoader.getInstance(), true, true));
		lv_share_list.setOnTouchListener(new ListTouchListener());
		// The first batch is requested as soon as the view is built.
		queryShare(false);
	}
	private void setbottom(ListView view){
		load_more_view=View.inflate(mContext,R.layout.load_more_view,null);
		view.addFooterView(load_more_view);
	}
	/**
	 * A refresh empties the list first, so "page" becomes 0. Otherwise "page" is the number of
	 * rows already held, e.g. 40 after two full batches, and "rows" asks for 20 more. The task
	 * reports back through whenAsyncTaskFinished, which checks this servlet name.
	 */
	private void queryShare(boolean isRefresh) {
        if (isRefresh) {  
			dataList.clear();
			shareListAdapter.notifyDataSetChanged();
        }  
		Map requestMap=new HashMap();
		requestMap.put("page", dataList.size());
		requestMap.put("rows", "20");
		CommonAsyncTask queryShareTask=new CommonAsyncTask(requestMap,mContext,this,"queryShare.do");
		queryShareTask.execute();
	}
	@Override
	public void whenAsyncTaskFinished(Map resMap, String servletName) {
		CommonUtils.cancelProgressDialog(progressDialog);
		String returnCode=CommonUtils.nullToEmpty(resMap.get("returnCode"));
		// The flags, spinner and footer are reset on every response, so a failed request never
		// leaves the list locked.
		canAddMore=true;
		canRefresh=true;
		swipeRefreshLayout.setRefreshing(false);  
		// A negative bottom padding equal to the footer's height collapses the load-more footer
		// again.
		load_more_view.setPadding(0, 0, 0, -load_more_view.getHeight());
		// Rows are added only when returnCode equals "0000". After a refresh dataList was already
		// cleared, so the new rows replace the old content.
		if(returnCode.equals("0000")&&servletName.equals("queryShare.do")){
			dataList.addAll((List)resMap.get("shareList"));
			shareListAdapter.notifyDataSetChanged();
		}
	}
	private class ListScrollListener extends PauseOnScrollListener {
		public ListScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
			super(imageLoader, pauseOnScroll, pauseOnFling);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			super.onScrollStateChanged(view, scrollState);
			// Any change of scroll state shows the footer. It is hidden again when a response
			// arrives.
			load_more_view.setPadding(0, 0, 0, 0);
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// getCount includes the footer, so this holds when the list comes to rest with the
				// footer in view.
				if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
					if(canAddMore){
						canAddMore=false;
						queryShare(false);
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
			if(canRefresh){
				canRefresh=false;
				queryShare(true);
			}
		}
		
	}
	private class ListTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false leaves the touch to the list's own handling.
			return false;
		}
	}
}
