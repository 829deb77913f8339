/*
 * Tests the code that uses the network, against the local HTTP server that Game.freshProcess
 * reaches through the JVM proxy settings. It covers the operator query at engine start, the WeChat
 * text share, the third-party login, and the resource download with its resume, restart, network
 * change, unzip and error cases. Download tests bind DownloadService as DownLoadApp does, serve
 * packages of seeded random bytes, and use the server's break and hold controls to cut or stall a
 * transfer at a chosen byte. Results are read from files in the game directory, the server's
 * request log and the download notification's text.
 */
package com.tencent.aegis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.tencent.aegis.stub.StandInHttpServer;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/** The jobs that reach out: operator server, WeChat, the third-party platform, the resource download. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest
{
	/**
	 * The server logs each request as "GET " plus its URL, so this is compared in that form.
	 */
	private static final String OPERATOR_URL = "http://server.example/?cmd=102";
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
	public void operatorAnswerAtEngineStart() throws Exception
	{
		// The server has no answer: s_operatorIndex stays empty.
		Game.launch(null);
		// endProcess joins the request thread before stopping the server, so the request log is
		// complete when it is checked.
		Game.endProcess(server);
		assertTrue(server.requests().contains("GET " + OPERATOR_URL));
		assertEquals("", AegisLibControl.GetYunYingShangID());

		// A new process resets s_operatorIndex. With "2" served, the operator id becomes "2" once
		// the answer is handled.
		server = Game.freshProcess();
		server.put(OPERATOR_URL, "2".getBytes("UTF-8"));
		Game.launch(null);
		Game.waitFor(() -> !Aegis.s_operatorIndex.isEmpty());
		assertEquals("2", AegisLibControl.GetYunYingShangID());
	}

	@Test
	public void weChatShare() throws Exception
	{
		Aegis aegis = Game.launch(null).get();
		// The scene argument goes into the intent's scene extra, 0 here and 1 below. The text
		// fills both EXTRA_TEXT and description.
		AegisLibControl.WeiXinShareText("来战", 0);
		Intent chat = shadowOf(aegis).getNextStartedActivity();
		assertEquals("com.tencent.mm", chat.getPackage());
		assertEquals("来战", chat.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("来战", chat.getStringExtra("description"));
		assertEquals(0, chat.getIntExtra("scene", -1));
		assertTrue(chat.getStringExtra("transaction").startsWith("text"));
		AegisLibControl.WeiXinShareText("来战", 1);
		assertEquals(1, shadowOf(aegis).getNextStartedActivity().getIntExtra("scene", -1));
	}

	@Test
	public void thirdPartyPlatform() throws Exception
	{
		ActivityController<Aegis> game = Game.launch(null);
		Aegis aegis = game.get();
		Game.surface(aegis, 480, 800);
		// The mark is taken after the surface is set up, so the first logged call is the login
		// result.
		long mark = Game.engineMark();
		assertNull(AegisLibControl.ThirdPartyGetSid());
		AegisLibControl.OpenThirdPartyLoginPage();
		Game.idle();
		// Confirming the login dialog reports account player to the engine and makes a sid
		// available. Destroying the activity clears the sid again.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Game.idle();
		assertTrue(Game.engineCalls(mark).get(0).startsWith("OnLoginFinishedWithAccountName(0,player,"));
		assertNotNull(AegisLibControl.ThirdPartyGetSid());
		game.pause().stop().destroy();
		assertNull(AegisLibControl.ThirdPartyGetSid());
	}

	/** A DownloadService bound as DownLoadApp binds it, with url set on the application. */
	private static DownloadService bindDownloadService(Aegis aegis, String url) throws Exception
	{
		DownLoadApp app = (DownLoadApp) aegis.getApplication();
		app.setUrl(url);
		// Robolectric's bindService connects only to a binder registered for the component. The
		// service is therefore created by hand and its binder registered first.
		IBinder binder = Robolectric.buildService(DownloadService.class).create().get().onBind(null);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), binder);
		// The array holds the service delivered to the callback; waitFor idles the looper until
		// the connection arrives.
		DownloadService[] bound = new DownloadService[1];
		app.bindService(new Intent(app, DownloadService.class), new ServiceConnection()
		{
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				bound[0] = ((DownloadService.ServiceBinder) service).getService();
			}
			public void onServiceDisconnected(ComponentName name) {}
		}, Context.BIND_AUTO_CREATE);
		Game.waitFor(() -> bound[0] != null);
		return bound[0];
	}

	private static String notificationText(Aegis aegis)
	{
		// String.valueOf turns a missing text into "null" rather than throwing, so waits on this
		// text keep polling.
		Notification n = shadowOf((NotificationManager) aegis.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0x110000);
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	/** A package of random bytes. */
	private static byte[] pack(int size)
	{
		byte[] pack = new byte[size];
		// Seeded with the size, so the same size always gives the same bytes; pack(400000) and
		// pack(500000) differ.
		new Random(size).nextBytes(pack);
		return pack;
	}

	/** pack served at url, its download broken after the first breakAt bytes. */
	private DownloadService brokenDownload(Aegis aegis, String url, byte[] pack, int breakAt) throws Exception
	{
		server.put(url, pack);
		// Registers ample free space on external storage so the space check lets the download
		// start.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		DownloadService service = bindDownloadService(aegis, url);
		DownLoadApp app = (DownLoadApp) aegis.getApplication();
		// The notify manager's handler receives the download states, which is how the notification
		// text the tests wait on gets set.
		service.setHandler(app.getNotiryManager().getDownloadHandlerCallBack());

		// The server cuts the next transfer after breakAt bytes, so the wait ends on the failure
		// notification.
		server.breakNextAfter(breakAt);
		service.sendDownloadHandler();
		app.getNotiryManager().sendDownloadNotify(service.getDownloadHandler());
		Game.waitFor(() -> "游戏资源下载失败".equals(notificationText(aegis)));
		return service;
	}

	@Test
	public void downloadResumesAfterABreak() throws Exception
	{
		String url = Aegis.hostUrl + "res_1024_960_8.zip";
		Aegis aegis = Game.launch(null).get();
		byte[] pack = pack(300000);
		DownloadService service = brokenDownload(aegis, url, pack, 100000);
		File dir = new File(aegis.GetGameDirPath());
		// After the break, the 100000 bytes received stay on disk next to the d.cofig marker.
		assertEquals(100000, new File(dir, "ResDownLoad.zip").length());
		assertTrue(new File(dir, "d.cofig").exists());

		// The retry (as downloadAction does) asks for the rest.
		service.sendDownloadHandler();
		Game.waitFor(() -> "游戏资源下载完成".equals(notificationText(aegis)));
		List<String> requests = server.requests();
		// The retry's range request starts at the 100000 bytes already held. The joined file
		// equals the package, the marker is gone, and unzip.ini starts with the package length as
		// a long.
		assertEquals("GET " + url + " Range: bytes=100000-", requests.get(requests.size() - 1));
		assertArrayEquals(pack, Files.readAllBytes(new File(dir, "ResDownLoad.zip").toPath()));
		assertFalse(new File(dir, "d.cofig").exists());
		try (DataInputStream ini = new DataInputStream(new FileInputStream(new File(dir, "unzip.ini"))))
		{
			assertEquals(300000, ini.readLong());
		}
	}

	/** A retry that finds a new package on the server drops the partial zip and fetches the new one from byte 0. */
	@Test
	public void changedPackageStartsOver() throws Exception
	{
		String url = Aegis.hostUrl + "res_1024_960_8.zip";
		Aegis aegis = Game.launch(null).get();
		// The transfer breaks at 150000 of a 400000-byte package, and the server then serves a
		// 500000-byte one.
		DownloadService service = brokenDownload(aegis, url, pack(400000), 150000);
		byte[] pack = pack(500000);
		server.put(url, pack);
		service.sendDownloadHandler();
		Game.waitFor(() -> "游戏资源下载完成".equals(notificationText(aegis)));
		// The retry still sends its range request from 150000, yet the zip ends equal to the new
		// package, so the partial bytes were not kept.
		assertTrue(server.requests().contains("GET " + url + " Range: bytes=150000-"));
		assertArrayEquals(pack, Files.readAllBytes(new File(aegis.GetGameDirPath(), "ResDownLoad.zip").toPath()));
	}

	/**
	 * On a wifi-only device the network goes while the connector waits in a read and comes back: a new download resumes
	 * from the zip on disk, and the old connector, once its read returns, writes nothing into it.
	 */
	@Test
	public void networkBackWhileTheOldConnectorReads() throws Exception
	{
		String url = Aegis.hostUrl + "res_1024_960_8.zip";
		Aegis aegis = Game.launch(null).get();
		byte[] pack = pack(300000);
		server.put(url, pack);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		DownloadService service = bindDownloadService(aegis, url);
		ShadowConnectivityManager net = shadowOf((ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE));
		// With no mobile network registered, only wifi decides whether the device is connected.
		net.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		// The server stalls the first connector after 100000 bytes until the latch is counted
		// down.
		CountDownLatch first = server.holdNextAfter(100000);
		service.sendDownloadHandler();
		DownloadHandler old = service.getDownloadHandler();
		Game.waitFor(() -> old.getDownloadSize() == 100000);

		net.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		// Wifi drops and comes back, with connectionChange told each time. The new download is
		// held after 50000 more bytes, so its size reads 100000 + 50000 = 150000.
		service.connectionChange();
		CountDownLatch second = server.holdNextAfter(50000);
		net.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		service.connectionChange();
		String resume = "GET " + url + " Range: bytes=100000-";
		Game.waitFor(() -> server.requests().contains(resume) && service.getDownloadHandler().getDownloadSize() == 150000);
		// Releases the old connector and waits until it has read the full 300000 bytes. The second
		// is released after, and the zip still equals the package.
		first.countDown();
		Game.waitFor(() -> old.getDownloadSize() >= 300000);
		second.countDown();
		File dir = new File(aegis.GetGameDirPath());
		Game.waitFor(() -> new File(dir, "unzip.ini").exists());
		assertArrayEquals(pack, Files.readAllBytes(new File(dir, "ResDownLoad.zip").toPath()));
	}

	/** The downloaded package unzips into the game dir, its directory entries made as directories. */
	@Test
	public void unzipMakesDirectoryEntries() throws Exception
	{
		Aegis aegis = Game.launch(null).get();
		// Registers space on s_sdCardPath, which the launch has set.
		ShadowStatFs.registerStats(Aegis.s_sdCardPath, 100000, 100000, 100000);
		File dir = new File(aegis.GetGameDirPath());
		File zip = new File(dir, "ResDownLoad.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
		{
			// The directory entry comes before its file, so unzipping must create "data" as a
			// directory.
			out.putNextEntry(new ZipEntry("data/"));
			out.putNextEntry(new ZipEntry("data/a.txt"));
			out.write("abc".getBytes("UTF-8"));
		}
		// Run on the test thread, so its state is final when checked.
		UnzipResRunnable unzip = new UnzipResRunnable();
		unzip.SetUnZipPath(zip.getPath(), dir.getPath());
		unzip.run();
		assertEquals(UnzipResRunnable.STATE_COMPLETE, unzip.GetState());
		assertArrayEquals("abc".getBytes("UTF-8"), Files.readAllBytes(new File(dir, "data/a.txt").toPath()));
	}

	@Test
	public void downloadStopsWithoutSpaceOrPackage() throws Exception
	{
		String url = Aegis.hostUrl + "res_480_320_8.zip";
		Aegis aegis = Game.launch(null).get();
		DownloadService service = bindDownloadService(aegis, url);
		List<Integer> states = new ArrayList<Integer>();
		// Records each state the service reports on the main looper. With no package on the
		// server, the only state is STATE_ERROR.
		service.setHandler(new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				states.add(((DownloadHandler) msg.obj).getState());
			}
		});
		File zip = new File(aegis.GetGameDirPath(), "ResDownLoad.zip");

		// No such package on the server: a download error.
		service.sendDownloadHandler();
		Game.waitFor(() -> !states.isEmpty());
		assertEquals(List.of(DownloadHandler.STATE_ERROR), states);

		// The package is bigger than the free space: nothing is written.
		server.put(url, new byte[5000]);
		// Registers near-zero free space, below the 5000-byte package, so the service reports
		// STATE_MEM_NOT_ENOUGH and never creates the zip.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1, 1, 1);
		service.sendDownloadHandler();
		Game.waitFor(() -> states.size() == 2);
		assertEquals(DownloadHandler.STATE_MEM_NOT_ENOUGH, (int) states.get(1));
		assertFalse(zip.exists());
	}
}
