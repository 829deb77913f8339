/*
 * An Application subclass that holds shared download state. That state is the NotiryManager,
 * package version info, a URL and version number, and the bound DownloadService. bindService
 * starts an asynchronous bind. On connect, the inner connection stores the service and calls the
 * main activity's initDownload. On disconnect it notifies the activity and clears the service.
 * Getters return null or defaults until the matching value is set.
 */
package com.tencent.aegis;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.util.Log;

/**
 * 保存全局变量
 * */
public class DownLoadApp extends Application {
	private DownloadService service = null;
	private DownloadServiceConnection serviceConnection = null;
	private NotiryManager notiryManager = null;
	private Aegis mainActicity = null;

	private String url = null;
	private int version = 0;

	private PackageInfo pi = null;
	private String versionName = "";

	@Override
	public void onCreate() {
		super.onCreate();

		notiryManager = new NotiryManager(this);

		// If the lookup fails, pi stays null and versionName keeps its initial value.
		try {// 获得包管理器
			pi = getPackageManager().getPackageInfo(this.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (Exception e) {
		}
		
		Log.e("DownLoadApp", "onCreate");
	}

	/**
	 * Each call builds a new connection object. BIND_AUTO_CREATE creates the service if it is not
	 * running.
	 */
	public void bindService() {
		serviceConnection = new DownloadServiceConnection();
		// 绑定Service
		try {
			bindService(new Intent(this, DownloadService.class),
					serviceConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.e("DownLoadApp", "bindService");
	}

	public void unBindService() {
		if (serviceConnection != null)
			unbindService(serviceConnection);
	}

	public DownloadService getService() {
		return service;
	}

	public NotiryManager getNotiryManager() {
		return notiryManager;
	}

	public String getUrl() {
		return url;
	}

	public int getVersion() {
		return version;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public PackageInfo getPackageInfo() {
		return pi;
	}

	public String getVersionName() {
		return versionName;
	}
	
	public String getGameDirPath(){
		// The path comes from the static Aegis.activity_instance, not from the mainActicity field.
		return Aegis.activity_instance.GetGameDirPath();
	}

	public void setMainActivity(Aegis mainActicity) {
		this.mainActicity = mainActicity;
	}

	private class DownloadServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// 当该Activity与绑定成功，获得Service的对象
			service = ((DownloadService.ServiceBinder) binder).getService();
			// Unlike the disconnect path, this has no null check, so setMainActivity must be
			// called before bindService connects.
			mainActicity.initDownload();
			Log.e("DownLoadApp", "onServiceConnected");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			if (mainActicity != null)
				mainActicity.onServiceDisconnect();
			service = null;
			Log.e("DownLoadApp", "onServiceDisconnected");

		}
	}
}
