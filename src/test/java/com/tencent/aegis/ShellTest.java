/*
 * Robolectric tests that call the Aegis activity and the static AegisLibControl entry points the
 * way the engine does. They check the dialogs, started intents, media player state and the calls
 * the shell makes back into the engine. Each test begins with Game.freshProcess and ends with
 * Game.endProcess on the object it returned. Game.engineMark takes a mark, and
 * Game.engineCalls(mark) lists the engine calls made after it, so a step can be bracketed and
 * compared to an exact list. Shadow state such as storage, running tasks, audio and memory is set
 * before the call that reads it.
 */
package com.tencent.aegis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.tencent.aegis.stub.StandInHttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** The shell's jobs and QQPay, as the player and the engine run them. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest
{
	/**
	 * Kept from setUp so tearDown can hand the same object back to Game.endProcess.
	 */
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

	/**
	 * Returns the most recently shown dialog in the process, or null before any has been shown;
	 * the tests read it right after the step that should open one.
	 */
	private static AlertDialog dialog()
	{
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void noCardInitFailsRetriesAndExits() throws Exception
	{
		// Set before the activity is built, so the init that needs the card fails from the start.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Aegis aegis = Robolectric.buildActivity(Aegis.class).setup().get();
		// The failure dialog is not up when setup returns, so the test polls until it shows.
		Game.waitFor(() -> dialog() != null && dialog().isShowing());
		AlertDialog failed = dialog();
		assertEquals("初始化游戏失败，请检查SD 卡是否可以正常使用。", shadowOf(failed).getMessage().toString());
		assertNotNull(aegis.findViewById(R.id.pb_download));

		// 重试一次: the init runs again (its screen comes anew), and fails again without a card.
		View bar = aegis.findViewById(R.id.pb_download);
		failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The retry has finished once the bar is a different object and the same dialog is showing
		// again.
		Game.waitFor(() -> aegis.findViewById(R.id.pb_download) != bar && failed.isShowing());
		// No game view exists, because the init never succeeded.
		assertNull(aegis.GetGameView());
		// The negative button of the failure dialog ends the activity.
		failed.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Game.idle();
		assertTrue(aegis.isFinishing());
	}

	@Test
	public void backKeyAsksBeforeLeaving() throws Exception
	{
		// The mark is taken before launch, so the check uses contains rather than an exact list.
		long mark = Game.engineMark();
		Aegis aegis = Game.launch(null).get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Back is consumed, and the text of the confirmation dialog comes from the engine's
		// GetAegisLogOutTips call.
		assertTrue(aegis.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertTrue(Game.engineCalls(mark).contains("GetAegisLogOutTips()"));
		assertEquals("每日连续登录，紫将、法宝更多豪礼等你来拿！", shadowOf(dialog()).getMessage().toString());
		// The positive button keeps the player in the game.
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Game.idle();
		assertFalse(aegis.isFinishing());

		// Focus is taken away here so the test can show that cancelling the exit dialog gives it
		// back.
		aegis.GetGameView().setFocusable(false);
		ViewManager.viewmanager_instance.callExitDialog();
		assertEquals("退出游戏", shadowOf(dialog()).getTitle().toString());
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Game.idle();
		assertTrue(aegis.GetGameView().isFocusable());

		// In the back-key dialog, the negative button is the one that leaves.
		aegis.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Game.idle();
		assertTrue(aegis.isFinishing());
	}

	/**
	 * Makes the activity manager report one running task whose top activity belongs to pkg, so a
	 * pause looks like the app going to the background.
	 */
	private static void topTask(Aegis aegis, String pkg)
	{
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(pkg, pkg + ".Main");
		shadowOf((ActivityManager) aegis.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	@Test
	public void leavingPausesTheEngineAndPayTurnsOnlyMusicOff() throws Exception
	{
		ActivityController<Aegis> game = Game.launch(null);
		Aegis aegis = game.get();
		Game.surface(aegis, 480, 800);
		// Another package is on top, so the pause below counts as leaving the game.
		topTask(aegis, "com.example.other");
		long mark = Game.engineMark();
		game.pause();
		game.resume();
		// With no pay screen up, pause and resume map to exactly these two engine calls.
		assertEquals(List.of("GamePause()", "GameResume()"), Game.engineCalls(mark));

		// QQPay from the engine reaches the pay SDK's launch; while its screen is up only the music goes off.
		AegisLibControl.QQPay("10001", "vkey", "1", "bill");
		Game.idle();
		// The started intent targets the pay SDK's game activity.
		Intent pay = shadowOf(aegis).getNextStartedActivity();
		assertEquals("com.pay.ui.payGame.APPayGameActivity", pay.getComponent().getClassName());
		mark = Game.engineMark();
		game.pause();
		game.resume();
		// With the pay screen up, the same pause and resume only toggle music, and the engine is
		// not paused.
		assertEquals(List.of("DisableMusic()", "EnableMusic()"), Game.engineCalls(mark));
	}

	@Test
	public void engineTextBox() throws Exception
	{
		Aegis aegis = Game.launch(null).get();
		Game.surface(aegis, 480, 800);
		// The box is TEXT_BOX_ALL with max length 8, placed at x 30 and y 40 with size 200 by 50,
		// with initial text "abc"; the test does not check 7 and 9.
		AegisLibControl.SetTextEditVisible(TEXT_BOX_TYPE.TEXT_BOX_ALL, 8, 30, 40, 200, 50, 7, 9, "abc");
		Game.idle();
		// The text box is the second child of the RelativeLayout that holds the game view.
		CTextEdit edit = (CTextEdit) ((RelativeLayout) aegis.GetGameView().getParent()).getChildAt(1);
		assertEquals(View.VISIBLE, edit.getVisibility());
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) edit.getLayoutParams();
		assertArrayEquals(new int[] { 30, 40, 200, 50 }, new int[] { lp.leftMargin, lp.topMargin, lp.width, lp.height });
		assertEquals(InputType.TYPE_CLASS_TEXT, edit.getInputType());

		long mark = Game.engineMark();
		edit.append("0123456789");
		// The box caps input at 8 characters: "abc" plus ten digits is 13, and only the first 8
		// are kept.
		assertEquals("abc01234", AegisLibControl.getTextEditText());
		// Each change to the text is reported to the engine.
		assertTrue(Game.engineCalls(mark).contains("GameTextEditorChanged()"));

		AegisLibControl.SetTextEditInVisible();
		Game.idle();
		// Hiding uses INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, edit.getVisibility());

		// The next box's content is cut to its own max length, not to the previous box's.
		AegisLibControl.SetTextEditVisible(TEXT_BOX_TYPE.TEXT_BOX_PASSWORD, 6, 30, 40, 200, 50, 7, 9, "");
		AegisLibControl.SetTextEditVisible(TEXT_BOX_TYPE.TEXT_BOX_ALL, 10, 30, 40, 200, 50, 7, 9, "abcdefgh");
		Game.idle();
		// The max length is now 10, so all 8 characters stay; a leftover limit of 6 from the
		// password box would have cut them.
		assertEquals("abcdefgh", edit.getText().toString());
		AegisLibControl.SetTextEditVisible(TEXT_BOX_TYPE.TEXT_BOX_ALL, 4, 30, 40, 200, 50, 7, 9, "123456");
		Game.idle();
		// Max length 4 cuts "123456" to "1234".
		assertEquals("1234", edit.getText().toString());
	}

	@Test
	public void music() throws Exception
	{
		// Every media source reports a duration of 1000 ms and no preparation delay, so the file
		// contents do not matter.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Aegis aegis = Game.launch(null).get();
		String name = "sound/bgm.mp3";
		// The file is named by the MD5 of the music name inside the game dir, where PlayMusic
		// looks first; 16 zero bytes are enough.
		try (FileOutputStream out = new FileOutputStream(new File(aegis.GetGameDirPath(), AegisUtils.md5(name))))
		{
			out.write(new byte[16]);
		}
		AegisLibControl.PlayMusic(name, true);
		// Reads the private current player to check its state directly.
		MediaPlayer player = ReflectionHelpers.getField(MusicManager.music_instance, "m_CurrrentMusic");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		assertTrue(player.isLooping());
		// A volume above 1 is clamped, so 1.5 becomes 1.
		AegisLibControl.SetMusicVolume(1.5f);
		assertEquals(1f, shadowOf(player).getLeftVolume(), 0f);
		AegisLibControl.PauseMusic();
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
		AegisLibControl.ResumeMusic();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		AegisLibControl.StopMusic();
		// StopMusic drops the player reference.
		assertNull(ReflectionHelpers.getField(MusicManager.music_instance, "m_CurrrentMusic"));

		// Not in the game dir: the asset named after the last '/'.
		AegisLibControl.PlayMusic("sound/music.wav", false);
		// No game-dir file has this name's MD5, so the name after the last '/' is recorded as the
		// asset.
		assertEquals("music.wav", ReflectionHelpers.getField(MusicManager.music_instance, "m_lastMusicPlayed"));

		// Other music starts while the game runs: the next track is not played over it.
		AegisLibControl.StopMusic();
		// The audio manager now reports other music as active.
		shadowOf((AudioManager) aegis.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
		AegisLibControl.PlayMusic(name, true);
		// No player is created while other music plays.
		assertNull(ReflectionHelpers.getField(MusicManager.music_instance, "m_CurrrentMusic"));

		// Other music is on when the game starts: the game plays none.
		ActivityController<Aegis> other = Robolectric.buildActivity(Aegis.class);
		// Set before setup, so the check made when the game starts sees other music playing.
		shadowOf((AudioManager) other.get().getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
		other.setup();
		AegisLibControl.PlayMusic(name, true);
		assertNull(ReflectionHelpers.getField(MusicManager.music_instance, "m_CurrrentMusic"));
	}

	@Test
	public void urlAndWebView() throws Exception
	{
		Aegis aegis = Game.launch(null).get();
		// OpenUrl starts an ACTION_VIEW intent with the given address as its data.
		AegisLibControl.OpenUrl("http://example.com/news");
		Intent view = shadowOf(aegis).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://example.com/news"), view.getData());

		AegisLibControl.OpenWebView("http://example.com/event");
		ShadowActivity.IntentForResult web = shadowOf(aegis).getNextStartedActivityForResult();
		// The web page is started for a result with request code 1.
		assertEquals(1, web.requestCode);
		// The page is built from the captured intent, since Robolectric does not start it on its
		// own.
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web.intent).setup().get();
		// The WebView is the first child of the content view.
		WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://example.com/event", shadowOf(webView).getLastLoadedUrl());
		// The static CloseWebView reaches the open page, which finishes with result code 1.
		AegisLibControl.CloseWebView();
		assertEquals(1, shadowOf(page).getResultCode());
		assertTrue(page.isFinishing());
	}

	@Test
	public void engineQueries() throws Exception
	{
		// Extras as the hall app would pass them. Byte arrays come back as given, and longs come
		// back as decimal strings.
		Intent hall = new Intent().putExtra("KEY_CUR_PWD", new byte[] { 1, 2 }).putExtra("KEY_CURACCOUNT", 12345L)
				.putExtra("KEY_REPORT_CHID", "ch7").putExtra("KEY_REPORT_STATCHANNEL", "st9")
				.putExtra("vkey", new byte[] { 3 }).putExtra("uin", 678L);
		Aegis aegis = Game.launch(hall).get();
		assertEquals(Build.MODEL, AegisLibControl.GetPhoneType());
		assertEquals("1", AegisLibControl.GetVersion(true));
		assertEquals("1.0", AegisLibControl.GetVersion(false));
		assertArrayEquals(new byte[] { 1, 2 }, AegisLibControl.GetQQGameHallLoginPWD());
		assertEquals("12345", AegisLibControl.GetQQGameHallLoginID());
		assertEquals("ch7", AegisLibControl.GetQQGameHallLoginCHID());
		assertEquals("st9", AegisLibControl.GetQQGameHallLoginStatchannel());
		assertArrayEquals(new byte[] { 3 }, AegisLibControl.GetQZoneVKey());
		assertEquals("678", AegisLibControl.GetQZoneUIN());

		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 512L * 1024 * 1024;
		shadowOf((ActivityManager) aegis.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		// 512 MiB is 536870912 bytes, and the result 524288 is that figure divided by 1024.
		assertEquals(512 * 1024, AegisLibControl.GetAvailMemory());

		// The package is not installed yet, so the result is 0.
		assertEquals(0, AegisLibControl.IsInstallApp("com.example.hall"));
		PackageInfo hallApp = new PackageInfo();
		hallApp.packageName = "com.example.hall";
		shadowOf(aegis.getPackageManager()).installPackage(hallApp);
		ComponentName launcher = new ComponentName("com.example.hall", "com.example.hall.Start");
		// Besides the package, a MAIN and LAUNCHER activity is registered so StartApp has an
		// activity to launch.
		shadowOf(aegis.getPackageManager()).addActivityIfNotPresent(launcher);
		IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(aegis.getPackageManager()).addIntentFilterForActivity(launcher, main);
		assertEquals(1, AegisLibControl.IsInstallApp("com.example.hall"));
		AegisLibControl.StartApp("com.example.hall");
		// StartApp launches that launcher activity.
		assertEquals(launcher, shadowOf(aegis).getNextStartedActivity().getComponent());
	}
}
