/*
 * Shows download progress as one status-bar notification with a fixed id. sendDownloadNotify
 * builds it with a custom progress view, updateDownloadNotify refreshes that view at most every 3
 * seconds, and the complete and error variants rebuild it as a standard notification the user can
 * dismiss; cancelDownloadNotify removes it. DownloadHandlerCallBack receives a DownloadHandler as
 * msg.obj and chooses among these by its state. All of them share the notification field, so
 * sendDownloadNotify has to run first.
 */
package com.tencent.aegis;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

public class NotiryManager
{
	private DownLoadApp app = null;
	private Notification notification = null;
	private NotificationManager mNotificationManager = null;  
	private DownloadHandlerCallBack handler = null;
	
	//两次刷新至少间隔3s
	private long updatetime = 0;
	
	/**
	 * A single id makes every notify call replace the same entry instead of adding new ones.
	 */
	private static final int DOWNLOAD_NOTIFI_ID = 0x110000; 
	
	public NotiryManager(DownLoadApp app)
	{
		this.app = app;
		mNotificationManager= (NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE);
		handler = new DownloadHandlerCallBack();
	}
	
	
	public void cancelDownloadNotify()
	{
		mNotificationManager.cancel(DOWNLOAD_NOTIFI_ID); 
		// Clearing the field makes later updates and the callback's handling return early until
		// sendDownloadNotify runs again.
		notification = null;
	}
	
	public Handler getDownloadHandlerCallBack()
	{
		return handler;
	}
	
	public void sendDownloadCompleteNotify()
	{
		// Needs the notification built by sendDownloadNotify; its contentIntent is carried into
		// the rebuilt one, so tapping it still opens the game.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		// Dropping the custom view lets the builder's standard layout show. AUTO_CANCEL
		// replaces NO_CLEAR so the user can dismiss it.
		notification.contentView = null;
		notification = Notification.Builder.recoverBuilder(app, notification).setContentTitle(app.getText(R.string.app_name)).setContentText(app.getText(R.string.notify_complete)).setContentIntent(notification.contentIntent).build();
		mNotificationManager.notify(DOWNLOAD_NOTIFI_ID, notification);  
	}
	
	
	public void sendDownloadErrorNotify()
	{	
		// Same rebuild as the completion notice, differing only in the error text.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.contentView = null;
		notification = Notification.Builder.recoverBuilder(app, notification).setContentTitle(app.getText(R.string.app_name)).setContentText(app.getText(R.string.notify_error)).setContentIntent(notification.contentIntent).build();
		mNotificationManager.notify(DOWNLOAD_NOTIFI_ID, notification);  
	}
	
	//下载信息
	public void sendDownloadNotify(DownloadHandler downloadHandler)
	{	
		RemoteViews contentView = new RemoteViews(app.getPackageName(), R.layout.notification_view_download);  
		
		//标题
		contentView.setTextViewText(R.id.title, app.getText(R.string.app_name));
		String text = downloadHandler.getPercent() + "%";
		//百分比
		contentView.setTextViewText(R.id.percent, text);
		//进度
		contentView.setProgressBar(R.id.progressBar, (int)downloadHandler.getTotalLength() ,(int)downloadHandler.getCurrentLength(), false);
		//图标
		contentView.setImageViewResource(R.id.icon, android.R.drawable.stat_sys_download);		
		
		//点击状态栏后打开游戏界面
		final Intent intent = new Intent(app, Aegis.class);
		// FLAG_UPDATE_CURRENT keeps a single PendingIntent for request code 0, so repeated calls
		// do not stack intents.
		PendingIntent pt = PendingIntent.getActivity(app, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// A new Notification on each call; DEFAULT_SOUND plays on this first post, and NO_CLEAR
		// keeps the user from dismissing it while the download runs.
		notification = new Notification(android.R.drawable.stat_sys_download, app.getText(R.string.notify_download), System.currentTimeMillis());  
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notification.contentView = contentView;
		notification.contentIntent = pt;
		mNotificationManager.notify(DOWNLOAD_NOTIFI_ID, notification); 
	}
	
	public void updateDownloadNotify(DownloadHandler downloadHandler)
	{
		if(notification == null)
			return;
		
		// Throttle: a call 2500 ms after the last refresh returns without posting; one at 3000 ms
		// or later posts and resets updatetime.
		long time = System.currentTimeMillis() - updatetime;
		if(time < 3000)
			return;
		
		updatetime = System.currentTimeMillis();
		
		// Edits the RemoteViews already attached, so only the percent and progress change while
		// the title and icon stay.
		RemoteViews contentView = notification.contentView;
		//百分比
		String text = downloadHandler.getPercent() + "%";
		contentView.setTextViewText(R.id.percent, text);
		//进度
		contentView.setProgressBar(R.id.progressBar, (int)downloadHandler.getTotalLength() ,(int)downloadHandler.getCurrentLength(), false);
		// Clearing defaults keeps the first post's sound from replaying on each progress refresh.
		notification.defaults = 0;
		mNotificationManager.notify(DOWNLOAD_NOTIFI_ID, notification); 
	}
	
	/**
	 * Created without a Looper, so it runs on the thread that built the NotiryManager;
	 * getDownloadHandlerCallBack hands it out for messages whose obj is a DownloadHandler.
	 */
	private class DownloadHandlerCallBack extends Handler
	{
		//只做信息刷新和错误处理
		@Override
		public void handleMessage(Message msg)
		{
			// With no notification shown, messages are dropped, so error and completion never post
			// after a cancel.
			if(notification == null)
				return ;
			DownloadHandler downloadHandler = (DownloadHandler)msg.obj;
			switch(downloadHandler.getState())
			{
			// STATE_DEFAULT only refreshes the bar, subject to the 3 s throttle.
			case DownloadHandler.STATE_DEFAULT:
				{
					updateDownloadNotify(downloadHandler);
				}
				break;
			case DownloadHandler.STATE_ERROR:
				{
					sendDownloadErrorNotify();
				}
				break;
			case DownloadHandler.STATE_COMPLETE:
				{
					sendDownloadCompleteNotify();
				}
				break;
			// Other states, such as lack of memory or a network change, leave the notification as
			// it is.
			default:
				break;
			}

		}
	}
}
