/*
 * Footer view for APListView: it inflates a layout holding a content area with a progress bar and
 * a hint text, and shows one of three states. APListView reads and writes the content area's
 * bottom margin as the pull distance, and collapses or restores that area through hide and show.
 */
package com.pay.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pay.AndroidPay;
import com.pay.tool.APTools;

public class APListViewFooter extends LinearLayout {
	private Context context;
    private View contentView;
    private View progressBar;
    private TextView hintView;
    
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_LOADING = 2;

	public APListViewFooter(Context context) {
		super(context);
		initView(context);
	}

	public APListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	private void initView(Context context) {
		this.context = context;
        LinearLayout moreView = (LinearLayout)LayoutInflater.from(this.context).inflate(
        		APTools.reflectResouce(AndroidPay.game_R_className,"layout","ap_listview_footer"), null);
		addView(moreView);
		moreView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
        contentView = moreView.findViewById(APTools.reflectResouce(AndroidPay.game_R_className,"id","xlistview_footer_content"));
        progressBar = moreView.findViewById(APTools.reflectResouce(AndroidPay.game_R_className,"id","xlistview_footer_progressbar"));
        hintView = (TextView)moreView.findViewById(APTools.reflectResouce(AndroidPay.game_R_className,"id","xlistview_footer_hint_textview"));
	}
	
	/**
	 * Both children are made invisible, then one is shown: READY shows the release-to-load hint,
	 * LOADING the progress bar, and any other value the pull-up hint.
	 */
	public void setState(int state) {
		hintView.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
		hintView.setVisibility(View.INVISIBLE);
		if (state == STATE_READY) {
			hintView.setVisibility(View.VISIBLE);
			hintView.setText("松开获取更多交易记录");
		} else if (state == STATE_LOADING) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			hintView.setVisibility(View.VISIBLE);
			hintView.setText("上拉获取更多交易记录");
		}
	}

	/**
	 * Negative heights are ignored, so a scroll value below zero leaves the last margin in place.
	 */
	public void setBottomMargin(int height) {
        if (height >= 0) {
	    	// The cast needs the content view's parent in the layout to be a LinearLayout.
	    	LayoutParams lp = (LayoutParams)contentView.getLayoutParams();
	    	lp.bottomMargin = height;
	    	contentView.setLayoutParams(lp);
	    }
    }
	
	public int getBottomMargin() {
		LayoutParams lp = (LayoutParams)contentView.getLayoutParams();
		return lp.bottomMargin;
	}
	
	/**
	 * normal and loading use GONE, so the hidden child takes no space, unlike setState, which
	 * keeps it INVISIBLE.
	 */
	public void normal() {
		hintView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	public void loading() {
		hintView.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Only the content height drops to 0; the footer row itself stays in the list.
	 */
	public void hide() {
    	LayoutParams lp = (LayoutParams)contentView.getLayoutParams();
    	lp.height = 0;
    	contentView.setLayoutParams(lp);
	}
	
	public void show() {
    	LayoutParams lp = (LayoutParams)contentView.getLayoutParams();
    	lp.height = LayoutParams.WRAP_CONTENT;
    	contentView.setLayoutParams(lp);
	}
	
}
