/*
 * Starts Aegis as a fresh process would, with its game directory holding a leftover file. A
 * lifecycle callback captures the view tree onCreate leaves; the test then waits for
 * initialization and checks what it removed, created and stored. Next it plays the GL thread's
 * part through Game.surface, draws two frames, sends a touch, and reads the engine calls logged
 * since the mark taken at the start. Game.freshProcess and Game.endProcess bracket the test so
 * statics and the HTTP server do not carry over.
 */
package com.tencent.aegis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import org.robolectric.RobolectricTestRunner;

import com.tencent.aegis.stub.StandInHttpServer;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The first start as the player sees it. Also the README's start: prints what the screen shows and what the
 * engine stand-in was told.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest
{
	private StandInHttpServer server;

	@Before
	public void setUp() throws Exception
	{
		server = Game.freshProcess();
	}

	@After
	public void tearDown() throws Exception
	{
		Game.endProcess(server);
	}

	@Test
	public void firstStartInitializesThenRunsTheEngine() throws Exception
	{
		// Taken before the activity starts, so engineCalls returns only this test's calls.
		long mark = Game.engineMark();
		File gameDir = new File(Environment.getExternalStorageDirectory(), "QQAZG");
		File stale = new File(gameDir, "stale.dat");
		gameDir.mkdirs();
		// The leftover file must be deleted by the first start's initialization.
		assertTrue(stale.createNewFile());

		// What onCreate leaves on the screen, before the init thread's messages are handled.
		String[] progress = new String[1];
		// The one-element array lets the anonymous callback store its capture. The null check
		// keeps the first activity's screen, since the second start also fires this callback.
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
		{
			public void onActivityPostCreated(Activity a, Bundle b)
			{
				if (progress[0] == null)
					progress[0] = show("first start: the progress screen", a);
			}
			public void onActivityCreated(Activity a, Bundle b) {}
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		});
		Aegis aegis = Robolectric.buildActivity(Aegis.class).setup().get();
		// The bar and percent text are matched by pattern, because their values depend on how far
		// the init thread has got.
		assertTrue(progress[0], progress[0].matches("(?s).*ProgressBar id/pb_download \\d+/100 visible.*TextView id/tx_dwonload \"\\d+%\".*"));
		assertTrue(progress[0], progress[0].contains("TextView id/textView1 \"正在初始化游戏环境，请不要退出游戏。\""));

		// waitFor idles the main looper between checks, so the init thread's messages are handled
		// until the engine view exists.
		Game.waitFor(() -> aegis.GetGameView() != null);
		assertFalse(stale.exists());
		assertTrue(gameDir.isDirectory());
		// INSTALL/INFO = 1 is the marker that Game.launch sets for later starts.
		assertEquals(1, aegis.getSharedPreferences("INSTALL", Context.MODE_PRIVATE).getInt("INFO", 0));
		RelativeLayout layout = (RelativeLayout) aegis.GetGameView().getParent();
		// Child 1 of the engine view's parent is a CTextEdit kept invisible until used.
		assertTrue(layout.getChildAt(1) instanceof CTextEdit);
		assertEquals(View.INVISIBLE, layout.getChildAt(1).getVisibility());

		// The GL surface comes (the host's part): 720 x 1280, then two frames and a touch.
		GLSurfaceView.Renderer renderer = Game.surface(aegis, 720, 1280);
		assertNotNull(MainHandler.mainhandler_instance);
		renderer.onDrawFrame(null);
		renderer.onDrawFrame(null);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			aegis.GetGameView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 30, 40, 0));
		show("engine view", aegis);

		List<String> calls = Game.engineCalls(mark);
		System.out.println("== engine calls");
		for (String call : calls)
			System.out.println(call);
		assertTrue(calls.contains("GameSetApkPath(" + aegis.getPackageResourcePath() + ")"));
		assertTrue(calls.contains("GameSetLocalFilePath(" + aegis.getFilesDir().getAbsolutePath() + ")"));
		assertTrue(calls.contains("GameSetSdCardPath(" + Environment.getExternalStorageDirectory().getAbsolutePath() + ")"));
		assertTrue(calls.contains("GameStart(1280,720,0)"));
		// The last four calls are one GameRun, whose argument is only matched as a two-digit
		// number starting with 4, then the three touches. DOWN, MOVE and UP (0, 2, 1) reach the
		// engine with the same codes and coordinates.
		assertTrue(calls.get(calls.size() - 4).matches("GameRun\\(4\\d\\)"));
		assertEquals("GameTouchEvent(0,30,40)", calls.get(calls.size() - 3));
		assertEquals("GameTouchEvent(2,30,40)", calls.get(calls.size() - 2));
		assertEquals("GameTouchEvent(1,30,40)", calls.get(calls.size() - 1));

		// A second start goes straight to the engine view.
		Aegis again = Robolectric.buildActivity(Aegis.class).setup().get();
		show("second start", again);
		assertNotNull(again.GetGameView());
		assertTrue(again.GetGameView().getParent() instanceof RelativeLayout);
	}

	/**
	 * Prints the content view tree and returns it, so the progress capture can both be logged and
	 * matched.
	 */
	private static String show(String title, Activity activity)
	{
		String screen = Game.screen(activity.findViewById(android.R.id.content), "");
		System.out.println("== " + title + "\n" + screen);
		return screen;
	}
}
