/*
 * A GLSurfaceView that feeds input to the native game library and runs its game loop on the GL
 * render thread. Touches go out as integer coordinates with a CTouchEvents code. The renderer
 * starts the game once, when the surface is first sized. After that, each frame passes the game a
 * clamped elapsed time in milliseconds, then sleeps so that a frame takes about 40 ms, roughly 25
 * frames per second.
 */
package com.tencent.aegis;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class AegisView extends GLSurfaceView{

	AegisView(Context context) {
		super(context);
		this.setRenderer(new AegisRenderer());
	}

	AegisView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	
	
	/**
	 * Down, up and move codes are equal to MotionEvent's ACTION_DOWN, ACTION_UP and ACTION_MOVE.
	 * Other actions, including multi-touch pointer actions with index bits, match none of them and
	 * are dropped. Returning true consumes every event, so child views and normal dispatch never
	 * see touches.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		if (ev.getAction() == CTouchEvents.TOUCH_DOWN) {
			AegisLibControl.lib_instance.GameTouchEvent(CTouchEvents.TOUCH_DOWN, x, y);
		} else if (ev.getAction() == CTouchEvents.TOUCH_UP) {
			AegisLibControl.lib_instance.GameTouchEvent(CTouchEvents.TOUCH_UP, x, y);
		} else if (ev.getAction() == CTouchEvents.TOUCH_MOVE) {
			AegisLibControl.lib_instance.GameTouchEvent(CTouchEvents.TOUCH_MOVE, x, y);
		}
		return true;
	}


	private class AegisRenderer implements GLSurfaceView.Renderer{

		/**
		 * Target length of one frame in milliseconds; onDrawFrame pads shorter frames up to it.
		 */
		public static final int timeInOneFPS = 40;
		private boolean		s_GameStarted		= false;
		private long		m_frameDT;					// 显示一帧所用时间
		private long		m_frameDTTimer;				// 记录显示一帧所用时间以计算下一帧的dt
		private long		m_timeWhenFrameStart;		// 每一帧开始时的实际时间戳
		
		
		
		
		
		/**
		 * Clamps the time since the previous frame to the range 0..1000 ms. For example, a
		 * previous start of 5000 and a current start of 5040 give 40. The timer starts at zero, so
		 * the first frame usually gets 1000.
		 */
		private void SetFrameDT(long timeWhenFrameStart){
			m_timeWhenFrameStart = timeWhenFrameStart;
			m_frameDT = m_timeWhenFrameStart - m_frameDTTimer;
			if(m_frameDT < 0)
				m_frameDT = 0;
			if(m_frameDT > 1000)
				m_frameDT = 1000;
			m_frameDTTimer = m_timeWhenFrameStart;
		}
		
		
		
		
		
		@Override
		public void onDrawFrame(GL10 gl) {
			long timeWhenFrameStart = SystemClock.elapsedRealtime();
			SetFrameDT(timeWhenFrameStart);
			
			AegisLibControl.lib_instance.GameRun(m_frameDT);
			// 本帧逻辑所用时间
			long runTime = SystemClock.elapsedRealtime() - timeWhenFrameStart;

			// If the logic took 15 ms, the thread sleeps 25 ms. An overrun still sleeps 1 ms
			// rather than 0.
			if(runTime < timeInOneFPS){
				long sleepTime = timeInOneFPS-runTime;
				if(sleepTime>timeInOneFPS)sleepTime = timeInOneFPS;
	            SystemClock.sleep(sleepTime);
			}else{
				SystemClock.sleep(1);// 休眠时间相比且不为0ms以使java侦听器运作   帧率控制最小单位是1ms
			}
		}
		
		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			// s_GameStarted makes GameStart run only once per renderer, although onSurfaceChanged
			// fires again on every resize or rotation.
			if( !s_GameStarted ){
				int nLandscape_width,nLandscape_height;
				if( width < height ){
					nLandscape_width = width ;
					nLandscape_height = height;
				}
				else{
					nLandscape_width = height;
					nLandscape_height = width ;
				}
					
		        // GameStart gets the longer side first and the shorter side second, whatever the
		        // orientation. A 1080x1920 surface and a 1920x1080 surface both give
		        // GameStart(1920, 1080, 0).
		        AegisLibControl.lib_instance.GameStart(nLandscape_height,nLandscape_width,0);
				s_GameStarted = true;
				//创建主线程Handler
				Looper mainlp = Looper.getMainLooper();
				// The handler is built on the main looper, not on this GL thread.
				new MainHandler(mainlp);
	        }
		}
		
		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		}
	}

}
