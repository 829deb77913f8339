package com.tencent.aegis;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

/**
 * Bound service that keeps at most one DownloadHandler and starts a new one when the network comes
 * back after a pause.
 */
public class DownloadService extends Service
{
	private ServiceBinder binder = new ServiceBinder();
	private ConnectionChangeReceiver changeReceiver = null;
	private DownLoadApp app = null;
	private int net_state = DownloadHandler.NET_STATE_GPRS;
	private DownloadHandler downloadHandler = null;
	private Handler handler = null;
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		app = (DownLoadApp)getApplication();
		//网络状态广播接收器初始化
		changeReceiver = new ConnectionChangeReceiver();
		changeReceiver.setDownloadService(this);
		IntentFilter changeFilter = new IntentFilter();  
		changeFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION); 
		// Unregistered in onDestroy. Registration and unregistration must stay paired, since
		// unregistering a receiver that was never registered throws.
		registerReceiver(changeReceiver, changeFilter);
		
		Log.e("DownloadService", "onCreate");
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		Log.e("DownloadService", "onBind");
		return binder;
	}

	@Override
	public void onDestroy()
	{	
		super.onDestroy();
		if(downloadHandler != null)
		{
			downloadHandler.onErrorConnector();
			downloadHandler = null;
		}
		unregisterReceiver(changeReceiver);
		Log.e("DownloadService", "onDestroy");
	}
	
	// 网络状态: 0 移动网络, 1 wifi, 2 无网络
	public synchronized void connectionChange()
	{
		ConnectivityManager connectMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if(connectMgr != null)
		{
			// A device without that radio (a wifi-only tablet has no mobile one) has no info for it.
			NetworkInfo wifiInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobileInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			State wifi = wifiInfo != null ? wifiInfo.getState() : State.DISCONNECTED;
			State mobile = mobileInfo != null ? mobileInfo.getState() : State.DISCONNECTED;
	        
	        if(State.CONNECTED == wifi)
	        	net_state = DownloadHandler.NET_STATE_WIFI;
	        else if(State.CONNECTED == mobile)
	        	net_state = DownloadHandler.NET_STATE_GPRS;
	        else
	        	net_state = DownloadHandler.NET_STATE_GONE;
		}
		else
		{
			// Without a ConnectivityManager the network is assumed to be wifi (1).
			net_state = DownloadHandler.NET_STATE_WIFI;
		}
		
		if(downloadHandler == null)
			return;
		// State 2 means the download stopped for lack of network. Once any network is back, a new
		// handler resumes from the zip on disk with a new connector; the old connector may still be
		// blocked in a read on the old handler, which stays in state 2 and writes nothing more.
		// Otherwise only a change of network type is passed on.
		if(downloadHandler.getState() == DownloadHandler.STATE_NET_CHANGE && net_state != DownloadHandler.NET_STATE_GONE)
		{
			downloadHandler = null;
			this.sendDownloadHandler();
		}
		else if(downloadHandler.getNetState() != net_state)
			downloadHandler.onConnectorChange(net_state);
	}
	
	public void downloadHandlerCallBack(DownloadHandler handler)
	{
		// States 1, 3, 5 and 6 drop the handler, so the next sendDownloadHandler builds a new one.
		// State 2 keeps it and posts nothing.
		switch(handler.getState())
		{
		case DownloadHandler.STATE_ERROR:
		case DownloadHandler.STATE_MEM_NOT_ENOUGH:
			downloadHandler = null;
			break;
		case DownloadHandler.STATE_NET_CHANGE:
			return;
		case DownloadHandler.STATE_COMPLETE:
		case DownloadHandler.STATE_ENTER_GAME:
			downloadHandler = null;		
			break;
		default:
			break;
		}
		
		if(this.handler != null)
		{
			Message msg = new Message();
			msg.obj = handler;
			this.handler.sendMessage(msg);
		}
	}
	
	public void sendDownloadHandler()
	{
		if(downloadHandler == null)
		{
			// Built lazily from the current net_state and the app's url and directory. An existing
			// handler is reused.
			downloadHandler = new DownloadHandler(net_state, app.getUrl(), app.getGameDirPath());
			downloadHandler.setService(this);
		}
		new HttpConnector(downloadHandler).start();
	}
	
	public DownloadHandler getDownloadHandler()
	{
		return downloadHandler;
	}
	
	public void setHandler(Handler handler)
	{
		this.handler = handler;
	}
	
	public class ServiceBinder extends Binder
	{
		public DownloadService getService()
		{
			return DownloadService.this;
		}
	}
}
