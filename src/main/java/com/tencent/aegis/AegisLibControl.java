/*
 * Bridges a native library and the Android activity: the native instance methods push game
 * lifecycle, input, music and login events into the library loaded when the class initialises,
 * while the static methods give that side access to Android services. Every static helper reaches
 * shared singletons (Aegis.activity_instance, MainHandler.mainhandler_instance,
 * MusicManager.music_instance, ViewManager.viewmanager_instance), so those must be set before the
 * first call or a NullPointerException follows. Requests that touch the UI are not done here: they
 * are packed into a Bundle keyed by MESSAGE_STRUCT constants and posted to the main handler. Login
 * data is read back from extras of the intent that started the activity.
 */
package com.tencent.aegis;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

public class AegisLibControl {
	/**
	 * Bodies live in the native library loaded by the static block; calling one that the library
	 * does not export throws UnsatisfiedLinkError.
	 */
	public native void DisableMusic();
	public native void GameTextEditorChanged();
	public native void OnLoginFinishedWithAccountName(int type, String accountname, String accountuin);
	public native void EnableMusic();
	public native void ExitGameToStart();
	public native void OnLoginFinished(int type, String uid);
	public native void OnLoginFinishedWithUidText(String uid, String text);
	public native void GamePause();
	public native void GameRun(long time);
	public native void GameSetApkPath(String ApkPath);
	public native void GameSetLocalFilePath(String LocalPath);
	public native void GameSetSdCardPath(String SdCardPath);
	public native void GameResume();
	public native void GameStart(int resource_id, int width, int height);
	public native void GameTouchEvent(int ActionType, int point, int pointcount);
	public native void UpdateDiamond();
	public native String GetAegisLogOutTips();
	
	
	/**
	 * Holds the most recently constructed instance and stays null until the first construction.
	 */
	public static AegisLibControl lib_instance = null;
	
	static {
		// Runs once when the class is initialised, so the library is bound before any native
		// method can be called; if it cannot be found, the error stops the class from
		// initialising.
		System.loadLibrary("Aegis");
	}

	/**
	 * Package-private, and each construction replaces the shared instance with itself.
	 */
	AegisLibControl() {
		lib_instance = this;
	}
	
	
	/**
	 * Returns Build.MODEL, or "" if reading it throws; because it is concatenated onto "", a null
	 * model comes back as the text "null".
	 */
	static public String GetPhoneType() {
		String phoneType = "";
		try {
			Log.i("Aegis_PhoneType", "Phone type got " + Build.MODEL);
			phoneType = phoneType + Build.MODEL;
		} catch (Exception ex) {
			Log.i("Aegis_PhoneType", "Get Phone Type Exception!" + ex);
		}
		return phoneType;
	}
	
	/**
	 * Launches the launcher activity of the package named appname, and does nothing when the
	 * package is not installed or has no launcher activity.
	 */
	static public void StartApp(String appname) {
		
		PackageManager p = Aegis.activity_instance.getPackageManager();
		PackageInfo pkginfo = null;
		
		try {
			pkginfo = Aegis.activity_instance.getPackageManager().getPackageInfo(appname, 0);
		} catch (Exception ex) {
			pkginfo = null;
		}
		
		if (pkginfo != null) {
			// setPackage limits the launcher query to that one package, so every ResolveInfo
			// returned belongs to it.
			Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
			resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			resolveIntent.setPackage(pkginfo.packageName);
			List<ResolveInfo> list = p.queryIntentActivities(resolveIntent, 0);
			
			Iterator<ResolveInfo> iterator = list.iterator(); 
			// the package may have no launcher activity
			ResolveInfo resolve_info = iterator.hasNext() ? iterator.next() : null;
			if (resolve_info != null) {
				// Only the first match is used; the explicit ComponentName below starts exactly
				// that activity without showing a chooser.
				String className = resolve_info.activityInfo.name;
				
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				ComponentName cn=new ComponentName(appname, className);
				intent.setComponent(cn);
				Aegis.activity_instance.startActivity(intent);
			}
		}
	}
	
	/**
	 * Returns an int flag rather than a boolean: 1 when getPackageInfo finds the package, 0 when
	 * it throws for any reason.
	 */
	static public int IsInstallApp(String appname) {
		PackageInfo pkginfo = null;
		
		try {
			pkginfo = Aegis.activity_instance.getPackageManager().getPackageInfo(appname, 0);

		} catch (Exception ex) {
			pkginfo = null;
		}
		if (pkginfo == null) {
			return 0;
		} else {
			return 1;
		}
	}
	
	/**
	 * With buildmode true the result is versionCode in decimal, e.g. 12 gives "12"; otherwise it
	 * is versionName, which may be null, and any lookup failure leaves "".
	 */
	static public String GetVersion(boolean buildmode) {
		String verion = "";
		try {
			PackageInfo pkginfo = Aegis.activity_instance.getPackageManager().getPackageInfo(Aegis.activity_instance.getApplication().getPackageName(), 0);
			if (buildmode) {
				verion = String.valueOf(pkginfo.versionCode);
			} else {
				verion = pkginfo.versionName;
			}
		} catch (Exception ex) {
			
		}
			
		return verion;
	}
	
	/**
	 * The music calls all delegate to MusicManager.music_instance and fail with
	 * NullPointerException if it has not been created.
	 */
	static public void PlayMusic(String filename, boolean loop) {
		MusicManager.music_instance.PlayMp3Music(filename, loop);
	}
	
	static public void StopMusic() {
		MusicManager.music_instance.StopCurrentMusic();
	}
	
	static public void PauseMusic() {
		MusicManager.music_instance.PauseMp3Music();
	}
	
	static public void ResumeMusic() {
		MusicManager.music_instance.ResumeMp3Music();
	}
	
	static public void SetMusicVolume(float vol) {
		MusicManager.music_instance.SetVolume(vol);
	}
	
	static public void ExitGame()
	{
		Aegis.activity_instance.onDestroy();
	}
	
	/**
	 * startActivity throws ActivityNotFoundException when no installed app handles ACTION_VIEW for
	 * this URI.
	 */
	static public void OpenUrl(String url)
	{
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		Aegis.activity_instance.startActivity(intent);
	}
	
	/**
	 * Every argument goes into the message bundle under a MESSAGE_STRUCT key, so the handler must
	 * read the same keys; obtainMessage takes a pooled Message instead of allocating one.
	 */
	static public void SetTextEditVisible(int textBoxType, int maxlength, int posx, int posy, int width, int height, int formuid, int controluid, String curtext) 
	{
		Message msg = MainHandler.mainhandler_instance.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putInt(MESSAGE_STRUCT.MSG_TYPE, MESSAGE_TYPE.SET_EDITTEXT_VISIBLE);
		bundle.putInt(MESSAGE_STRUCT.MSG_TEXTBOX_TYPE, textBoxType);
		bundle.putInt(MESSAGE_STRUCT.MSG_INPUTMAXLENGTH, maxlength);
		bundle.putInt(MESSAGE_STRUCT.MSG_POSX, posx);
		bundle.putInt(MESSAGE_STRUCT.MSG_POSY, posy);
		bundle.putInt(MESSAGE_STRUCT.MSG_WIDTH, width);
		bundle.putInt(MESSAGE_STRUCT.MSG_HEIGHT, height);
		bundle.putInt(MESSAGE_STRUCT.MSG_FORMUID, formuid);
		bundle.putInt(MESSAGE_STRUCT.MSG_CONTROLUID, controluid);
		bundle.putString(MESSAGE_STRUCT.MSG_CURTEXT, curtext);
		msg.setData(bundle);
		MainHandler.mainhandler_instance.sendMessage(msg);
	}
	
	/**
	 * Carries only the message type, because hiding needs no geometry or text.
	 */
	static public void SetTextEditInVisible()
	{
		Message msg = MainHandler.mainhandler_instance.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putInt(MESSAGE_STRUCT.MSG_TYPE, MESSAGE_TYPE.SET_EDITTEXT_INVISIBLE);
		msg.setData(bundle);
		MainHandler.mainhandler_instance.sendMessage(msg);
	}
	
	/**
	 * Reads the editor content directly from the view manager rather than through the handler.
	 */
	static public String getTextEditText()
	{
		return ViewManager.viewmanager_instance.GetTextEditContent();
	}
	
	static public int GetAvailMemory()
	{
		return Aegis.activity_instance.GetSysAvailMem();
	}
	
	static public void InmobieReport()
	{
		Aegis.activity_instance.InmobieReport();
	}
	
	/**
	 * Uses the raw type 1001 instead of a MESSAGE_TYPE constant, and literal string keys; billno
	 * is stored under the key "pfid", so the handler must look it up there.
	 */
	static public void QQPay(String uin, String vkey, String zoneid, String billno)
	{
		Message msg = MainHandler.mainhandler_instance.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putInt(MESSAGE_STRUCT.MSG_TYPE, 1001);
		bundle.putString("uid", uin);
		bundle.putString("vkey", vkey);
		bundle.putString("zoneid", zoneid);
		bundle.putString("pfid", billno);
		msg.setData(bundle);
		MainHandler.mainhandler_instance.sendMessage(msg);
	}
	
	static public String GetYunYingShangID()
	{
		return Aegis.s_operatorIndex;
	}
	
	/**
	 * The getters below read extras from the starting intent: array and string extras come back
	 * null when absent, while the long extras default to 0 and so return "0".
	 */
	static public byte[] GetQQGameHallLoginPWD()
	{
		Intent intent = Aegis.activity_instance.getIntent();
		return intent .getByteArrayExtra("KEY_CUR_PWD");
	}

	static public String GetQQGameHallLoginID()
	{
		Intent intent = Aegis.activity_instance.getIntent();
		long account = intent.getLongExtra("KEY_CURACCOUNT", 0);
		return Long.toString(account);
	}	
	
	static public String GetQQGameHallLoginCHID()
	{
		Intent intent = Aegis.activity_instance.getIntent();
		return intent.getStringExtra("KEY_REPORT_CHID");
	}
	
	static public String GetQQGameHallLoginStatchannel()
	{
		Intent intent = Aegis.activity_instance.getIntent();
		return intent.getStringExtra("KEY_REPORT_STATCHANNEL");
	}
	
	static public byte[] GetQZoneVKey()
	{
		Intent intent = Aegis.activity_instance.getIntent();
		return intent.getByteArrayExtra("vkey");
	}
	
	static public String GetQZoneUIN()
	{
		Intent intent = Aegis.activity_instance.getIntent();
		long uin = intent.getLongExtra("uin", 0);
		return Long.toString(uin);
	}	 
	
	/**
	 * Opens WebViewActivity with request code 1, so its result is delivered to the activity's
	 * onActivityResult with that code.
	 */
	static public void OpenWebView(String url)
	{
		Intent intent = new Intent(Aegis.activity_instance, WebViewActivity.class);
		intent.putExtra("KEY_WEBVIEW_URL", url);
		Aegis.activity_instance.startActivityForResult(intent, 1);
	}
	
	static public void CloseWebView()
	{
		// No-op when no web view activity is open. Otherwise sets result code 1 and finishes it.
		if (WebViewActivity.activity_instance != null) {
			Intent intent = new Intent(WebViewActivity.activity_instance, Aegis.class);
			WebViewActivity.activity_instance.setResult(1, intent);
			WebViewActivity.activity_instance.finish();
		}
	}
	
	static public void WeiXinShareText(String text, int type)
	{
		Aegis.activity_instance.WeiXinShareText(text, type);
	}
	
	/**
	 * This method and the two after it send messages that carry only a MESSAGE_TYPE.
	 */
	static public void ShowThirdPartyFloatButton()
	{
		Message msg = MainHandler.mainhandler_instance.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putInt(MESSAGE_STRUCT.MSG_TYPE, MESSAGE_TYPE.THIRD_PARTY_SHOW_FLOAT_BUTTON);
		msg.setData(bundle);
		MainHandler.mainhandler_instance.sendMessage(msg);
	}
	
	static public void HideThirdPartyFloatButton()
	{
		Message msg = MainHandler.mainhandler_instance.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putInt(MESSAGE_STRUCT.MSG_TYPE, MESSAGE_TYPE.THIRD_PARTY_HIDE_FLOAT_BUTTON);
		msg.setData(bundle);
		MainHandler.mainhandler_instance.sendMessage(msg);
	}
	
	static public void OpenThirdPartyLoginPage()
	{
		Message msg = MainHandler.mainhandler_instance.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putInt(MESSAGE_STRUCT.MSG_TYPE, MESSAGE_TYPE.THIRD_PARTY_OPEN_LOGIN_PAGE);
		msg.setData(bundle);
		MainHandler.mainhandler_instance.sendMessage(msg);
	}
	
	/**
	 * Adds the server id and role name to the bundle, under their MESSAGE_STRUCT keys, so the
	 * handler can open the charge page for that role.
	 */
	static public void OpenThirdPartyChargePage(int serverid, String rolename)
	{
		Message msg = MainHandler.mainhandler_instance.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putInt(MESSAGE_STRUCT.MSG_TYPE, MESSAGE_TYPE.THIRD_PARTY_OPEN_CHARGE_PAGE);
		bundle.putInt(MESSAGE_STRUCT.MSG_LOGIN_SERVER_ID, serverid);
		bundle.putString(MESSAGE_STRUCT.MSG_ROLE_NAME, rolename);
		msg.setData(bundle);
		MainHandler.mainhandler_instance.sendMessage(msg);
	}
	
	/**
	 * Delegates to the ThirdPartyAccessManger singleton and returns its value unchanged.
	 */
	static public String ThirdPartyGetSid()
	{
		return ThirdPartyAccessManger.getInstance().GetSid();
	}
}
