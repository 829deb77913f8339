/*
 * Builds a tab screen whose content comes from a list of activity classes and whose tab bar is a
 * RadioGroup of up to four buttons named apTabBtn1 to apTabBtn4. initTabView adds one tab per
 * class, labels each button with the title from a separate instance of that class, hides unused
 * buttons and selects the default tab. Switching comes from two sources, a checked button through
 * onCheckedChanged and a horizontal fling through TabHostTouch. Both reach switchActivity, which
 * slides the old and new views and checks the matching button so the bar and the tab host stay in
 * step.
 */
package com.pay.ui.common;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.pay.AndroidPay;
import com.pay.tool.APTools;

import java.util.List;

public class APTabActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener{
	TabHost tabHost;
	GestureDetector gestureDetector;
	
	/**
	 * Number of tabs actually added; it bounds the button search in onCheckedChanged and the fling
	 * range.
	 */
	int tabCount=1;
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When the detector reports a handled gesture, the event is turned into a cancel so child
		// views drop any press they had started; gestureDetector is only set in initTabView, so
		// that has to run before touches arrive.
		if (gestureDetector.onTouchEvent(ev)) {
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}

		return super.dispatchTouchEvent(ev);
	}
	
	protected void initTabView(List rootClsList, int defaultTabIndex){
		tabHost = getTabHost(); 

		tabCount =rootClsList.size(); 
		
		gestureDetector =new GestureDetector(new TabHostTouch(this));
		new View.OnTouchListener() {  
				
			@Override
			public boolean onTouch(View v, MotionEvent event) {     
				return gestureDetector.onTouchEvent(event);                 
			}						 
		};
		
		for(int i=0; i<tabCount; i++){
			// Button ids are one-based while list and tab indexes are zero-based, so tab i uses
			// apTabBtn(i+1).
			String resourceName ="apTabBtn"+String.valueOf(i+1);

			RadioButton radioBtn = (RadioButton)findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id", resourceName));
	        
			Class cls = (Class)rootClsList.get(i);  
			
			TabHost.TabSpec spec =tabHost.newTabSpec("").setIndicator("").setContent(new Intent(this,cls));  
			tabHost.addTab(spec);
			
			
			APActivity activity= null;
			try {
				// This instance is created only to read its title and is not the activity the tab
				// host starts from the intent; the class needs an accessible no-argument
				// constructor.
				activity = (APActivity)cls.newInstance();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}
			String title = activity.getActivityTitle();
			radioBtn.setText(title);
		}
		
		//把没加元素的按钮隐藏掉 
		for(int i=4; i>tabCount; i--){
			String resourceName ="apTabBtn"+String.valueOf(i);
			RadioButton radioBtn = (RadioButton)findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id", resourceName));
			radioBtn.setVisibility(View.GONE);
		}
		
		String selectedBtnId ="apTabBtn"+String.valueOf(defaultTabIndex+1);
		
		RadioGroup rg =(RadioGroup)findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apTabForm"));
		// The check happens before the listener is attached, so the initial selection does not
		// call switchActivity; the tab host is switched to it here.
		rg.check(APTools.reflectResouce(AndroidPay.game_R_className, "id", selectedBtnId)); 
		tabHost.setCurrentTab(defaultTabIndex);
		rg.setOnCheckedChangeListener(this);	
		
		gestureDetector =new GestureDetector(new TabHostTouch(this));
		new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		
		};
	}
	
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		//切换标签时隐藏键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		View focus = getCurrentFocus();
		if(focus != null)
			imm.hideSoftInputFromWindow(focus.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	
		int selectedRadioIndex =-1;
		// Matches checkedId against the first tabCount children, so the group's child order must
		// match the tab order; no match leaves the index at -1.
		for(int i=0; i<tabCount;i++){
			if(checkedId==group.getChildAt(i).getId())
				selectedRadioIndex =i;
		}
		this.switchActivity(selectedRadioIndex);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(APTools.reflectResouce(AndroidPay.game_R_className, "layout", "ap_tabhost_bar"));
	}
	
	/**
	 * A String argument resolves to this overload rather than Activity's setTitle(CharSequence),
	 * and it writes to the apServiceNameText view instead of the window title.
	 */
	protected void setTitle(String title){
		TextView apServiceNameText =(TextView)findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apServiceNameText"));  
		apServiceNameText.setText(title);
	}
	
	public void switchActivity(int index){
		int currentIndex = tabHost.getCurrentTab();
		// This guard also ends the loop below: setChecked fires onCheckedChanged, which calls back
		// here with the index that is already current and so does nothing.
		if(currentIndex != index){
			
			// The outgoing animation starts before setCurrentTab and the incoming one after,
			// because getCurrentView returns the new tab's view once the tab changes; a lower
			// index slides right and a higher one slides left.
			if(index < currentIndex){
				tabHost.getCurrentView().startAnimation(AnimationUtils.loadAnimation(this, APTools.reflectResouce(AndroidPay.game_R_className, "anim","slide_right_out")));		
			}			
			else if(index > currentIndex){
				tabHost.getCurrentView().startAnimation(AnimationUtils.loadAnimation(this, APTools.reflectResouce(AndroidPay.game_R_className, "anim","slide_left_out")) );
			}
			
			tabHost.setCurrentTab(index);
		
			
			if(index < currentIndex){
				tabHost.getCurrentView().startAnimation(AnimationUtils.loadAnimation(this, APTools.reflectResouce(AndroidPay.game_R_className, "anim","slide_right_in")));
			}
			else if(index > currentIndex){
				tabHost.getCurrentView().startAnimation(AnimationUtils.loadAnimation(this, APTools.reflectResouce(AndroidPay.game_R_className, "anim","slide_left_in")));
			}
	
			
			
			RadioGroup radioGroup =(RadioGroup)findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apTabForm"));
			RadioButton currentRadioBtn =(RadioButton)(radioGroup.getChildAt(index));
			currentRadioBtn.setChecked(true);
		}	
	}
	
	public static class TabHostTouch extends GestureDetector.SimpleOnGestureListener {
	
		private APTabActivity activity;
	
		public TabHostTouch(APTabActivity act) {
			activity = act;
		}
	
		@Override  
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			DisplayMetrics metric = new DisplayMetrics();  
			activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
			int index = activity.tabHost.getCurrentTab();
			float adjustAbs =Math.abs(e1.getX()-e2.getX());
			// Ignores flings whose horizontal travel is under a quarter of the screen height. With
			// a height of 800, a 150-pixel move gives 5.33 and is ignored, while 250 gives 3.2 and
			// switches; zero travel divides to infinity and is ignored too.
			if ( metric.heightPixels/adjustAbs > 4){
				return true;
			}
			// A finger moving toward larger x goes to the previous tab and the opposite direction
			// goes to the next, with no change past the first or last tab.
			if (e1.getX() < e2.getX()) { // to left
				if (index > 0) {
					activity.switchActivity(index - 1);
				}
			} else if (e1.getX() > e2.getX()) { // to right
				if (index < activity.tabCount -1) {
					activity.switchActivity(index + 1);
				}
			}
		
			// Returning true after any fling makes dispatchTouchEvent turn the event into a
			// cancel.
			return true;
		}
	
	}

}
