/*
 * Shows a bottom sheet over the current Activity. It adds an inflated full-window layout to the
 * window's decor view and slides a content container up from the bottom edge. Callers add their
 * own views with addContentView and then call show(). hide() slides the container back down, and
 * the layout is removed from the decor view only once that animation ends. Clicks on the outer
 * area hide the sheet, and isShown records whether the sheet is currently shown.
 */
package com.ralvomex.meifei.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvomex.meifei.R;

public class BottomDialog implements View.OnClickListener{
    private Context mContext;

    private ViewGroup rootView; //这是添加到decorView上的最外层View

    private ViewGroup decorView; //activity 的根View;

    private ViewGroup contentContainer; //自定义View要填充进来的Layout

    private View outmost_container; //最外层布局

    private TextView tv_cancel;

    private  boolean isShown=false;

    private final  FrameLayout.LayoutParams params;

    public BottomDialog (Context context) {
        mContext=context;
        // Full width, height wrapping its content and anchored to the bottom. Applied to the
        // content container, this keeps the sheet at the bottom of the full-window root.
        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        initView();
    }

    private void initView(){
        LayoutInflater inflate = LayoutInflater.from(mContext);
        // The context is cast to Activity to reach its window, so any other kind of Context throws
        // ClassCastException here.
        decorView = (ViewGroup) (((Activity)mContext)).getWindow().getDecorView();
        // decorView is passed only so the layout's parameters can be resolved. With attachToRoot
        // false, nothing appears until show() adds rootView.
        rootView = (ViewGroup) inflate.inflate(R.layout.layout_alertview, decorView, false);
        // Forcing MATCH_PARENT in both directions makes the root cover the whole window, so taps
        // outside the sheet land on the outer container.
        rootView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        contentContainer = (ViewGroup) rootView.findViewById(R.id.content_container);
        outmost_container=rootView.findViewById(R.id.outmost_container);
        outmost_container.setOnClickListener(this);
        // The content container's id is not handled in onClick, so a tap on the sheet itself is
        // consumed there and does not reach the outer container. The sheet therefore stays open.
        contentContainer.setOnClickListener(this);
        contentContainer.setLayoutParams(params);
    }

    public void show(){
        // The view must be attached before its animation starts, so the slide-in is visible from
        // the first frame.
        decorView.addView(rootView);
        inAnimation(contentContainer);
        isShown=true;
    }

    public void hide(){
       // The flag makes repeated hide() calls start only one slide-out and one removal.
       if(isShown){
           isShown=false;
           outAnimation(contentContainer);
       }
    }

    private void inAnimation(View view) {
        AnimationSet set = new AnimationSet(true);
        // Y moves from 1 to 0 of the view's own height, so the sheet rises from just below its
        // final spot into place over 500 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0);
        set.addAnimation(translateAnimation);
        set.setDuration(500);
        view.startAnimation(set);

    }

    /**
     * 移除动画
     */
    private void outAnimation(View view) {

        AnimationSet set = new AnimationSet(true);
        // Y moves from 0 to 1 of the view's own height, pushing the sheet down by exactly its
        // height until it is off the bottom.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1);
        set.addAnimation(translateAnimation);
        set.setDuration(500);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal waits for the end of the slide-out so the animation stays visible.
                // isShown is already false during this interval.
                decorView.removeView(rootView);
            }
        });
        view.startAnimation(set);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Both ids fall through to the same hide() call.
            case R.id.tv_cancel:
            case R.id.outmost_container:
                hide();
                break;
        }
    }

    public boolean isShown() {
        return isShown;
    }

    /**
     * Views are appended to the container in call order and stack inside the sheet.
     */
    public void addContentView(View view){
        contentContainer.addView(view);
    }


}
