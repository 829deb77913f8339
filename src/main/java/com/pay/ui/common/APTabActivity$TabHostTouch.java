package com.pay.ui.common;

import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class APTabActivity$TabHostTouch extends GestureDetector.SimpleOnGestureListener {
	
	private APTabActivity activity;
	
	public APTabActivity$TabHostTouch(APTabActivity act) {
		activity = act;
	}
	
	@Override  
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		DisplayMetrics metric = new DisplayMetrics();  
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int index = activity.tabHost.getCurrentTab();
		float adjustAbs =Math.abs(e1.getX()-e2.getX());
		// A fling is consumed without switching unless its horizontal travel is at least a quarter
		// of the screen height. For example, a 1920px height needs 480px.
		if ( metric.heightPixels/adjustAbs > 4){
			return true;
		}
		// A rightward finger move goes to the previous tab. The first and last tabs clamp.
		if (e1.getX() < e2.getX()) { // to left
			if (index > 0) {
				activity.switchActivity(index - 1);
			}
		} else if (e1.getX() > e2.getX()) { // to right
			if (index < activity.tabCount -1) {
				activity.switchActivity(index + 1);
			}
		}
		
		return true;
	}
	
}
