/*
 * Integer touch codes sent to GameTouchEvent; they equal MotionEvent's action values.
 */
package com.tencent.aegis;

interface CTouchEvents {
	
	public static final int TOUCH_DOWN = 0;  

	/**释放触屏。*/  
	public static final int TOUCH_UP   = 1;  

	/**移动触点。*/  
	public static final int TOUCH_MOVE = 2;  

}
