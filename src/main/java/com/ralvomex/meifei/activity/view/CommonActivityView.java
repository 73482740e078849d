/*
 * Base holder for a screen section: subclasses inflate a layout into chView using the stored
 * context, and getView returns it.
 */
package com.ralvomex.meifei.activity.view;

import android.content.Context;
import android.view.View;

public class CommonActivityView {
	protected Context mContext;
	protected View chView;
	public CommonActivityView(Context mContext){
		this.mContext=mContext;
	}
	protected void inflateView(int resource){
		chView=View.inflate(mContext, resource,null);
	};
	public View getView(){
		return chView;
	}
}
