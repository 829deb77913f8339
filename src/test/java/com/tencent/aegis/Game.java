package com.tencent.aegis;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.aegis.stub.StandInHttpServer;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Test helper: a fresh process's start, the GL host's part, bounded waits and the engine stand-in's calls. */
final class Game
{
	private Game() {}

	/**
	 * What a new process has: no statics left from an earlier start, the card mounted, and the HTTP stand-in
	 * (operator and file server) reached through the JVM's proxy setting.
	 */
	static StandInHttpServer freshProcess() throws IOException
	{
		Aegis.s_sdCardPath = null;
		Aegis.s_operatorIndex = "";
		MainHandler.mainhandler_instance = null;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StandInHttpServer server = new StandInHttpServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		return server;
	}

	/** Lets the operator request of the last engine start end, then stops the stand-in. */
	static void endProcess(StandInHttpServer server) throws InterruptedException
	{
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getName().endsWith("$UrlGetterThread"))
				t.join(5000);
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** A start after the first one: the INSTALL marker is there, so the engine view comes at once. */
	static ActivityController<Aegis> launch(Intent intent)
	{
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("INSTALL", Context.MODE_PRIVATE).edit().putInt("INFO", 1).commit();
		return Robolectric.buildActivity(Aegis.class, intent).setup();
	}

	/** The GL thread's part when the surface comes: created, changed to w x h. */
	static GLSurfaceView.Renderer surface(Aegis aegis, int w, int h)
	{
		GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(aegis.GetGameView(), "mRenderer");
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, w, h);
		return renderer;
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 10000;
		while (true)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			Thread.sleep(5);
		}
	}

	/** Where the engine log ends now. */
	static long engineMark() throws Exception
	{
		String file = System.getenv("AEGIS_ENGINE_LOG");
		if (file == null)
			fail("AEGIS_ENGINE_LOG is not set");
		try (RandomAccessFile f = new RandomAccessFile(file, "rw"))
		{
			return f.length();
		}
	}

	/** The engine calls logged since mark, one a line. */
	static List<String> engineCalls(long mark) throws Exception
	{
		List<String> calls = new ArrayList<String>();
		try (RandomAccessFile f = new RandomAccessFile(System.getenv("AEGIS_ENGINE_LOG"), "r"))
		{
			byte[] b = new byte[(int) (f.length() - mark)];
			f.seek(mark);
			f.readFully(b);
			for (String line : new String(b, StandardCharsets.UTF_8).split("\n"))
				if (!line.isEmpty())
					calls.add(line);
		}
		return calls;
	}

	/** The view tree as text: class, id, text, visibility. */
	static String screen(View v, String indent)
	{
		StringBuilder s = new StringBuilder(indent).append(v.getClass().getSimpleName());
		if (v.getId() != View.NO_ID && (v.getId() >>> 24) == 0x7f)
			s.append(" id/").append(v.getResources().getResourceEntryName(v.getId()));
		if (v instanceof TextView)
			s.append(" \"").append(((TextView) v).getText()).append('"');
		if (v instanceof ProgressBar)
			s.append(" ").append(((ProgressBar) v).getProgress()).append('/').append(((ProgressBar) v).getMax());
		s.append(v.getVisibility() == View.VISIBLE ? " visible" : v.getVisibility() == View.INVISIBLE ? " invisible" : " gone").append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				s.append(screen(((ViewGroup) v).getChildAt(i), indent + "  "));
		return s.toString();
	}
}
