/*
 * Hosts the game on Android and decides at startup whether it can run at once or must first
 * prepare resources. onCreate records the screen size and storage paths, then checks a stored
 * install marker: on a first install, or with no mounted external storage, it starts
 * InitGameRunnable on a background thread and shows progress until InitGameHandlerCallBack reports
 * completion. Otherwise it goes straight to StartGameEngine, which builds the AegisView layout.
 * m_nDownloadState, m_initGameThreadObj and the pause flags are shared between lifecycle
 * callbacks, handlers and dialogs. The same activity also sets up payment, text sharing, push and
 * third-party hooks lazily, and deletes directories recursively.
 */
package com.tencent.aegis;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pay.AndroidPay;
import com.pay.api.APPayGameService;
import com.pay.api.APPayOpenService;
import com.pay.api.APPayResponseInfo;
import com.pay.api.IAPPayGameServiceCallBack;
import com.pay.api.IAPPayOpenServiceCallBack;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.xinge.XPush;

import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Registers itself as the delegate for both payment services in QQPay, so the payment SDK calls
 * back into PayGameNeedLogin, PayGameServiceCallBack and the two PayOpenService methods.
 */
public class Aegis extends Activity implements IAPPayGameServiceCallBack,IAPPayOpenServiceCallBack{
	
	static final public String ACTIVITY_TAG ="Aegis";            //Log的tag
	
	/**
	 * Reused by GetSysAvailMem and displayBriefMemory, each of which refills it through
	 * ActivityManager.getMemoryInfo before reading it.
	 */
	private ActivityManager.MemoryInfo memInfo           = new ActivityManager.MemoryInfo ();
	AegisView                   m_AegisView              = null;
	ViewManager				    m_ViewManager            = null;
	AegisLibControl             m_LibControl             = null ;	//与lib层交互类
	MusicManager                m_MusicManager           = null; 	//音乐播放类
	RelativeLayout              m_mainlayout             = null;  	
	/**
	 * Set in onCreate to the current instance so static code elsewhere can reach the running
	 * activity; a later onCreate overwrites it.
	 */
	public static Aegis         activity_instance        = null;
	
	private int                 m_screenWidth	         = 0 ;			//游戏窗口的宽度
	private int                 m_screenHeight           = 0 ;			//游戏窗口的高度
	/**
	 * Both download handlers and m_downloadApplication are assigned only in StartDownloadEngine,
	 * so initDownload, downloadAction and TryBind need that call first.
	 */
	private DownloadUpdateHandle  m_downloadUpdatehandler  = null;
	private DownLoadApp           m_downloadApplication    = null;
	private DownloadHandlerCallBack m_callBackHandler      = null;

	/**
	 * Values of m_nDownloadState: NOT_FINISH makes onServiceDisconnect show the download error,
	 * INITGAME makes onResume restart the init thread, and FINISH lets the engine start.
	 */
	private static final int DOWNLOAD_STATE_NOT_FINISH     = 1;
	private static final int DOWNLOAD_STATE_INITGAME       = 2;
	private static final int DOWNLOAD_STATE_FINISH         = 3;
	
	private InitGameHandlerCallBack m_InitGameHandlerCallBack  = null;
	/**
	 * Holds the one running init task; StartInitGameThread creates a new one only while this is
	 * null, and the handler ignores messages once it is cleared.
	 */
	private InitGameRunnable        m_initGameThreadObj = null;
	
	public static String s_apkPath                         = null;		//强制apk的存储路径
	public static String s_localFilePath                   = null;		//玩家的数据存储路径
	public static String s_sdCardPath                      = null;		//玩家数据的存储路径，可能为nul， 后期数据使用s_localFilePath、s_sdCardPath搭配使用
	
	private boolean m_bDelOldFiles                         = false;     //是否需要删除旧的存储文件夹
	/**
	 * Starts at FINISH, so onCreate starts the engine straight away unless the install or storage
	 * check switches it to INITGAME.
	 */
	private int m_nDownloadState                           = DOWNLOAD_STATE_FINISH;
	private String m_strGameDirPath                        = null;
	private String m_strOldGameDirPath                     = null;
	private boolean m_bIsStartGameEngine                   = false;     //游戏引擎是否已经开始启动了
	
	/**
	 * Each of these int flags holds only 0 or 1.
	 */
	private int isStartPay                                 = 0;         //腾讯支付sdk是否已经初始化的标志
	private int isPaySdkOpen                               = 0;         //腾讯支付界面是否开启的标志
	private int isPause                                    = 0;         //游戏暂停的标志
	private int isStartWeiXinSDK                           = 0;         //微信分享sdk是否已经初始化的标志
	private int isInmobiReport                             = 0;         //inmobi是否已经上报的标志
	
	/* 微信 */
	private IWXAPI api;

	/**
	 * SetDownloadResUrl stores one of these in m_nVerisonType, chosen by screen height.
	 */
	public static final  int VERSION_480_320               = 0;          //游戏的安装包的类型
	public static final  int VERSION_800_480               = 1;          //游戏的安装包的类型
	public static final  int VERSION_1024_960              = 2;          //游戏的安装包的类型
	public static final  String PACKAGE_NAME_480_320       = "res_480_320_" ;
	public static final  String PACKAGE_NAME_800_480       = "res_800_480_";
	public static final  String PACKAGE_NAME_1024_960      = "res_1024_960_";
	public static final  String PACKAGE_MD5_480_320        = "";
	public static final  String PACKAGE_MD5_800_480        = "";
	public static final  String PACKAGE_MD5_1024_960       = "";
	public static int    m_nVerisonID                      = 2;  //aegis的版本记录
	
	////////startdownloadservice  return code/////
	public static final int EXIT_APPLICATION               = 1;
	////////startdownloadservice  return code/////

	public static final int DIALOG_SD_DISABLE              = 0;
	/**
	 * Ids passed to showDialog and handled by the switch in onCreateDialog, so each must stay
	 * unique.
	 */
	public static final int DIALOG_GAME_DIR_DISABLE        = 1;
	public static final int DIALOG_DOWNLOAD_FILE_ERROR     = 2;	
	public static final int DIALOG_NET_ERROR               = 3;
	public static final int DIALOG_DONT_FIND_ZIP           = 4;
	public static final int DIALOG_UNZIP_FAIL              = 5;
	public static final int DIALOG_EXIT_GAME               = 6;
	public static final int DIALOG_MEM_NOT_ENOUGH          = 7;
	public static final int DIALOG_INIT_GAME_FAILED        = 8;
	
	/////// 下载 ///////
	public static final String DOWNLOAD_PAK_NAME           = "/ResDownLoad.pak";
	public static final String DOWNLOAD_ZIP_NAME           = "/ResDownLoad.zip";
	/**
	 * Relative names appended to the chosen storage root by GetGameDirPath, DelZipFile and
	 * DelOldFile.
	 */
	private static final int LIMIT_FILES_NUM               = 10;
	private static final String GAME_RES_DIR               = "/QQAZG";
	private static final String OLD_GAME_RES_DIR           = "/Aegis";
	public static int m_nVerisonType                       = 0;
	public static String hostUrl                           = "http://download.example/qqzg/Download/zip/";
	
	/////////////////////get  host ip start /////////////////////
	interface CONNECTION_OPERATOR
	{
		/**
		 * Consecutive ids 0, 1 and 2.
		 */
		public final int YIDONG   = 0;//中国移动
		public final int LIANTONG = YIDONG + 1;//中国联通
		public final int DIANXIN  = LIANTONG + 1;//中国电信
	}
	
	
	/**
	 * Written by UrlGetterThread from a background thread with the raw response body; it keeps its
	 * initial value when the request fails or returns no positive content length.
	 */
	static String s_operatorIndex = "";
	/**
	 * Fetches a value from a fixed HTTP address off the UI thread so network I/O never blocks the
	 * activity.
	 */
	private static class UrlGetterThread extends Thread
	{
		// 拉取云服务器的ip地址的接口
		static final String HTTP_SERVER_URL = "http://server.example/?cmd=102";
		/**
		 * Reads the body only for an HTTP 200 reply that declares a positive Content-Length,
		 * because the buffer is sized from that header. Any failure is printed and swallowed, so
		 * callers never see an error.
		 */
		private static void connectHttpServer()
		{
			try 
			{
				URL httpUrl = new URL(HTTP_SERVER_URL);
				HttpURLConnection httpConn = null;
				InputStream inputStream = null;
				
				try
				{
					httpConn = (HttpURLConnection) httpUrl.openConnection();
					httpConn.setRequestMethod("GET");					
					if (HttpURLConnection.HTTP_OK == httpConn.getResponseCode())
					{
						inputStream = httpConn.getInputStream();
						int len = httpConn.getContentLength();
						if ( 0 < len ) 
						{
							byte[] byt=new byte [len];
							// readFully blocks until exactly len bytes arrive, or throws
							// EOFException if the stream ends early; the catch below absorbs that.
							new DataInputStream(inputStream).readFully(byt);
							if(byt.length > 0)
							{
								s_operatorIndex = new String(byt, "UTF-8");

							}
						}
						
					}
					
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					// The inner finally closes the stream and disconnects even after a failed
					// read; the outer catch absorbs an IOException from close.
					if (null != inputStream)
					{
						inputStream.close();
					}
					if (null != httpConn)
					{
						httpConn.disconnect();
					}
				}
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
			
		@Override
		public void run() 
		{
			connectHttpServer();
		}
	}
	
	/**
	 * Starts a new fetch thread on each call and returns at once; StartGameEngine calls it once,
	 * after the game view is built.
	 */
	static void  Connection_GetOptimalServerUrl()
	{
		UrlGetterThread thread =  new UrlGetterThread();
		thread.start();
	}
	//--------------------get host ip end------------------------------//



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activity_instance                = this;
	
		// The result of XPush.start is not acted on.
		if(XPush.start(this.getApplication())){
		}
		ThirdPartyAccessManger.getInstance().init(new com.tencent.aegis.stub.StandInPlatform(this));
		
		
		Window window = this.getWindow();
		// requestWindowFeature must run before any setContentView, which happens later in
		// StartGameEngine or in the progress screens.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);        //设置没有标题
		
	    int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;     //设置全屏
	    window.setFlags(flag, flag);
	
	    DisplayMetrics metric = new DisplayMetrics();
	    WindowManager wm = window.getWindowManager();
	    wm.getDefaultDisplay().getMetrics(metric);

	    // Only the height is used later, in SetDownloadResUrl, to choose the resource package.
	    this.m_screenWidth = metric.widthPixels;
	    this.m_screenHeight= metric.heightPixels;
		
        /* init aegis data member*/
	    m_bIsStartGameEngine = false;
	    
	    /* 设置手机屏幕不暗 */
	    window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		m_LibControl       = new AegisLibControl();
		m_MusicManager     = new MusicManager(); 
		
		
		/* 初始化游戏目录 */
		InitGameDir();
		
		// Must run after InitGameDir: the check below reads both the install flag set here and
		// s_sdCardPath set there.
		CheckIsHasInstall();
		
		// A missing install marker or no mounted external storage both route to resource
		// initialisation instead of an immediate engine start.
		if (IsDelOldFiles() || null == s_sdCardPath)
        {
        	m_nDownloadState = DOWNLOAD_STATE_INITGAME;
        	StartInitGameThread();
			// StartInitGameThread leaves the field null only if it was never created, so the
			// progress screen is shown only when a task exists.
			if (null != m_initGameThreadObj)
			{
				showInitGameUI(m_initGameThreadObj);
			}
        }
		
		// Still FINISH only when the branch above was skipped; otherwise InitGameHandlerCallBack
		// starts the engine when the init task completes.
		if(DOWNLOAD_STATE_FINISH ==m_nDownloadState )
		{
			StartGameEngine();
		}
		
	}
	
	/**
	 * Available system memory in KB, as displayBriefMemory logs it.
	 */
	public int GetSysAvailMem()
	{
		((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memInfo);
		// availMem is in bytes; dividing by 1024 gives KB, for example 536,870,912 bytes returns
		// 524,288.
		return (int) (memInfo.availMem / 1024);
	}

	public AegisView GetGameView()
	{
		return m_AegisView;
	}

	/**
	 * Only flips isInmobiReport from 0 to 1; repeated calls do nothing further.
	 */
	public void InmobieReport()
	{
		if(0 == isInmobiReport)
		{
			isInmobiReport = 1;
		}
	}
	

	/**
	 * Wires the download machinery: takes the Application as DownLoadApp, sets the package URL
	 * from the screen size and creates both handlers that the download service and GL probe post
	 * to.
	 */
	private void StartDownloadEngine()
	{
		Log.i(ACTIVITY_TAG, "下载没有完成，继续下载");
		/* 取得downloadApp 实例 */
		m_downloadApplication         = (DownLoadApp) getApplication();
		m_downloadApplication.setMainActivity (this);
				
		/* 设定download文件下载的url地址 */
		SetDownloadResUrl();
		/* 创建 下载更新 消息 */
		m_downloadUpdatehandler         = new DownloadUpdateHandle();
		m_callBackHandler               = new DownloadHandlerCallBack();
	}
	

	/* 是否需要删除之前旧版本安装包的数据，以及下载资源包zip和解压后的dll资源 */

	public void CheckIsHasInstall()
	{
	    	// Defaults to not deleting; only a missing or non-positive INFO value, or a null
	    	// preferences object, switches it on. Exceptions are swallowed and leave the default.
	    	SetDelOldFiles(false);
	    	try
			{
	 
			SharedPreferences settings = getSharedPreferences("INSTALL", Activity.MODE_PRIVATE);
			if (settings != null)
			{
				int isHasInstall = settings.getInt("INFO", 0);
				if (isHasInstall <= 0)
				{
					SetDelOldFiles(true);
				}
			}
			else
			{
				SetDelOldFiles(true);
			}
			} catch (Exception e){

			}
		}
	
    /**
     * Writes INFO = 1 so the next CheckIsHasInstall sees a completed install; it is called only
     * when the init task reports completion.
     */
    public void CreateInstallInfo()
    {
		try
		{
			SharedPreferences settings = getSharedPreferences("INSTALL", Activity.MODE_PRIVATE);
			if (settings != null)
			{
				SharedPreferences.Editor editor = settings.edit();
				if (editor != null)
				{
					editor.putInt("INFO", 1);
					editor.commit();
				}
			}
		} catch (Exception e)
		{
		}
    }


/*********************************** 初始化游戏目录函数 start **********************************/
	/**
	 * 建立游戏使用的各个目录
	 */
	private void InitGameDir()
	{
		//get apk path
		s_apkPath              = this.getPackageResourcePath() ;
		// Each path is handed to the native layer as soon as it is known; the external storage
		// path is passed only when storage is mounted.
		m_LibControl.GameSetApkPath( s_apkPath );
		
		//get localfilepath
		s_localFilePath        = this.getFilesDir().getAbsolutePath();
		m_LibControl.GameSetLocalFilePath( s_localFilePath );
		
		//get sdcard path
		if (GetSdCardPath())
		{
			m_LibControl.GameSetSdCardPath( s_sdCardPath );
		}
	}
	
	/**
	 * 查看QQZG目录是否存在如果不存在则创建它
	 * @return 目录存在或创建成功返回true
	 */
	public boolean CheckGameDirExists()
	{
		// Creates only the last path level; mkdir returns false if the parent is missing or cannot
		// be written.
		File gameDir = new File(GetGameDirPath());
		if (gameDir.exists())
		{
		    return true;
		} 
		else
		{
			return gameDir.mkdir();
		}
	}
	
	/**
	 * 检查存储卡是否已挂载，已挂载时记录sdcard路径
	 * @return 存储卡已挂载返回true
	 */
	public boolean GetSdCardPath()
	{
		// Leaves s_sdCardPath unchanged when storage is not mounted, so it stays null unless an
		// earlier call set it.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			s_sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			return true;
		}
		return false;
	}
	
	/**
	 * 获得当前QQZG路径
	 * @return
	 */
	public String GetGameDirPath()
	{
		// Computed once and cached. External storage wins over the private files directory, and
		// the old-directory path is derived from the same root, for example root + "/Aegis".
		if (null == m_strGameDirPath)
		{
			String strPath = null;
			if (null != s_sdCardPath)
			{
				strPath = s_sdCardPath;
			} 
			else if (null != s_localFilePath)
			{
				strPath = s_localFilePath;
			}
			// With neither root known, nothing is cached and null is returned, so a later call
			// tries again.
			if (null != strPath)
			{
				File desDir = new File(strPath + GAME_RES_DIR);
			        
				if (!desDir.exists())
				{
					desDir.mkdir();
				}
				m_strGameDirPath = desDir.getPath();
				
				m_strOldGameDirPath = strPath + OLD_GAME_RES_DIR;
			}
		}
		
		return m_strGameDirPath;
	}
	
	/**
	 * 设置下载AEGIS资源文件是否需要删除过期的旧资源
	 * @param bDel
	 */
	public void SetDelOldFiles(boolean bDel)
	{
		m_bDelOldFiles = bDel;
	}
	
	/**
	 * 是否需要删除过期的QQZG文件夹以及.dll库文件
	 * @return
	 */
	public boolean IsDelOldFiles()
	{
		return m_bDelOldFiles;
	}
	
	/**
	 * 删除旧的Aegis文件夹，并按需删除QQZG文件夹
	 * @param bDelDir 是否删除QQZG文件夹
	 */
	public void DelOldFile(boolean bDelDir)
	{ 
		// The old-directory path is filled only as a side effect of GetGameDirPath, so it is
		// called first when that path is still null.
		if(null ==  m_strOldGameDirPath)
			this.GetGameDirPath ();
	
		deleteDirectory(m_strOldGameDirPath);
		if (bDelDir)
		{  
			deleteDirectory(GetGameDirPath());
		}
	}
	
	/**
	 * 删除下载的ZIP包
	 */
	public void DelZipFile()
	{
		File deletefile = new File(GetGameDirPath() + DOWNLOAD_ZIP_NAME);
		if (deletefile.exists())
		{
			deletefile.delete();
		}
	}
	
	/**
	 * 获取目录下文件的数量，目录不存在时返回0
	 * @return
	 */
	public int GetDirectoryFilesNum(String path)
	{
		// Counts only direct entries, not recursively; a missing path or a plain file gives 0.
		File file = new File(path);
		int nCount = 0;
		if (null != file && file.exists() && file.isDirectory())
		{
			File[] files = file.listFiles();
			nCount       = files.length;
		}
		return nCount;
	}

	/*********************************** 初始化游戏目录函数 end ************************************/
	private void StartGameEngine()
	{
		// Guards against building the view twice, for example when both onCreate and a completion
		// message reach here; the flag is set only after everything below succeeds.
		if(m_bIsStartGameEngine)
			return;
		Log.i(ACTIVITY_TAG, "游戏开始时:");	
		displayBriefMemory();    //输出内存信息
		
		m_AegisView      = new AegisView(this);                                  //创建游戏使用的view
		m_mainlayout     = new RelativeLayout(this);		
		this.setContentView(m_mainlayout);					
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		m_AegisView.setLayoutParams(layoutParams);
		
		m_mainlayout.addView(m_AegisView);
		// ViewManager receives the same RelativeLayout that holds the game view, so its views
		// share that container.
		m_ViewManager = new ViewManager(this,m_mainlayout);
		Log.i(ACTIVITY_TAG, "加载完view后");	
		displayBriefMemory();                         //输出内存信息
		Connection_GetOptimalServerUrl();             //链接服务器，获取ip
		m_bIsStartGameEngine = true;
		
	}
	

	
	////下载完成后，开始初始化游戏资源////////
	private void StartInitGameThread()
	{
		if (null == m_initGameThreadObj)
		{
			if (null == m_initGameThreadObj)
			{
				m_initGameThreadObj = new InitGameRunnable();

				if (null == m_InitGameHandlerCallBack)
				{
					m_InitGameHandlerCallBack = new InitGameHandlerCallBack();
				}
				m_initGameThreadObj.SetHandler(m_InitGameHandlerCallBack);
				new Thread(m_initGameThreadObj).start();
			}
		}
	}
	
	/**
	 * 下载状态回调
	 *
	 */

	private class DownloadHandlerCallBack extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (!isFinishing())
			{
				// Every message to this handler must carry a DownloadHandler in msg.obj, because
				// the cast runs before the state switch.
				DownloadHandler handler = (DownloadHandler)msg.obj;
				switch (handler.getState())
				{
				case DownloadHandler.STATE_DEFAULT:
					updateDownloadUI(handler);
					break;
				case DownloadHandler.STATE_ERROR:
					showDialog (DIALOG_DOWNLOAD_FILE_ERROR);
					break;
				case DownloadHandler.STATE_MEM_NOT_ENOUGH:
					showDialog(DIALOG_MEM_NOT_ENOUGH);
					break;
				case DownloadHandler.STATE_DEL_PROESS:
					updateDelProcessUI(handler.totalFilesNum, handler.curFilesNum);
					break;
				// A finished download moves on to resource initialisation, and ENTER_GAME skips
				// straight to the engine.
				case DownloadHandler.STATE_COMPLETE:
					StartInitGameThread();
					break;
				case DownloadHandler.STATE_ENTER_GAME:
					m_nDownloadState = DOWNLOAD_STATE_FINISH;
					StartGameEngine();
					break;
				}
			}
		}
	}


	public void displayBriefMemory()
	{   
		final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(memInfo);
		Log.i(ACTIVITY_TAG, "剩余内存:" + (memInfo.availMem /1024) + "k");
		Log.i(ACTIVITY_TAG, "是否处于低内存运行：" + memInfo.lowMemory);
		Log.i(ACTIVITY_TAG, "剩余内存低于" + (memInfo.threshold /1024) + "k时就看成低内存运行"); 
	}
	
	
/****************************************dialog error start*************************************************/

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Activity.showDialog calls this once per id and reuses the result, so text computed here,
		// such as the exit tips, is fixed at first display.
		AlertDialog.Builder builderDialog = new AlertDialog.Builder(this);
		switch (id)
		{
		case DIALOG_SD_DISABLE:
			builderDialog.setMessage("没有检测到存储卡，或存储卡无法使用，请检查后重新启动游戏。");
			builderDialog.setPositiveButton("退出游戏", new DialogInterface.OnClickListener()
			{	
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					finish();
				}
			});
			builderDialog.setCancelable (false);
			break;
		case DIALOG_GAME_DIR_DISABLE:
			builderDialog.setMessage("初始化游戏目录失败，请检查存储卡是否可以正确使用。");
			builderDialog.setPositiveButton("退出游戏", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					finish();
				}
			});
			builderDialog.setCancelable (false);
			break;
		case DIALOG_DOWNLOAD_FILE_ERROR:
			builderDialog.setMessage("网络异常，下载文件失败！");
			builderDialog.setPositiveButton("重试", new DialogInterface.OnClickListener()
			{
				// The retry re-runs downloadAction, which re-checks storage and the game directory
				// before asking the service again.
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					//重新下载
					Aegis.this.downloadAction();
				}
			});
			builderDialog.setNegativeButton("退出游戏", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					finish();
				}
			});
			builderDialog.setCancelable (false);
			break;
		case DIALOG_NET_ERROR:
			builderDialog.setMessage("网络连接错误，请检查网络设置！");
			builderDialog.setPositiveButton("退出游戏", new DialogInterface.OnClickListener()
			{
				                  
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					finish();
				}
			});
			builderDialog.setCancelable (false);
			break;
		case DIALOG_EXIT_GAME:
			// 退出游戏提示框
			final String tips = m_LibControl.GetAegisLogOutTips();
			Log.i(ACTIVITY_TAG, "老子要退出游戏了");	
			// The tips are fetched again here instead of reusing the local copy; a null result
			// falls back to the built-in text.
			if(null != tips)
			{
				builderDialog.setMessage(m_LibControl.GetAegisLogOutTips());
				Log.i(ACTIVITY_TAG, "老子要退出游戏了----有提示");	
				
			}
			else
			{
				builderDialog.setMessage("每日连续登录，紫将、法宝更多豪礼等你来拿！");
			}
			
			builderDialog.setPositiveButton("继续游戏", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{}
			});
			builderDialog.setNegativeButton("退出游戏", new DialogInterface.OnClickListener()
			{
			    public void onClick(DialogInterface dialog, int which)
			    {
			        finish();
			    }
			});
			builderDialog.setCancelable (false);
			break;
		case DIALOG_MEM_NOT_ENOUGH:
			builderDialog.setMessage("SD卡剩余空间不足90M，请清理后重新再试。");
			builderDialog.setPositiveButton("退出游戏", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					finish();
				}
			});
			builderDialog.setCancelable(false);
			break;
		case DIALOG_INIT_GAME_FAILED:
			builderDialog.setMessage("初始化游戏失败，请检查SD 卡是否可以正常使用。");
			builderDialog.setPositiveButton("重试一次", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Clearing the field is what makes StartInitGameThread create a new task;
					// without it the call would do nothing.
					m_initGameThreadObj = null;
					StartInitGameThread();
					if (null != m_initGameThreadObj)
					{
						showInitGameUI(m_initGameThreadObj);
					}
				}
			});
			builderDialog.setNegativeButton("退出游戏", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					finish();
				}
			});
			builderDialog.setCancelable(false);
			break;
		}
	
		return builderDialog.create();
	}

	
	/**********************************************dialog error END*********************************************/
	
	public void showMainUI()
	{
		// Replaces the current content with the main layout and immediately starts downloading.
		setContentView(R.layout.main);
		downloadAction();
	}
	
	
	/**
	 * 下载机制初始化
	 */
	public void initDownload()
	{

		// Needs StartDownloadEngine to have run and the service to be bound. It routes service
		// updates to m_callBackHandler, then resumes an existing download's progress screen or
		// starts fresh when the service has no handler.
		DownloadService service = m_downloadApplication.getService();
		service.setHandler(m_callBackHandler);
		
		DownloadHandler handler = service.getDownloadHandler();
		m_downloadApplication.getNotiryManager().cancelDownloadNotify();
		if (handler == null)
		{
			showMainUI();
		}
		else
		{
			showDownloadUI(handler);
		}
		
		Log.e("Download()------------", "initDownload");
	}
	
	
	public void downloadAction()
	{
		// Downloading requires external storage and a usable game directory; each failure shows
		// its own exit dialog instead of starting.
		if (s_sdCardPath == null)
		{
			showDialog(DIALOG_SD_DISABLE);
		} 
		else if(!CheckGameDirExists())
		{
			showDialog(DIALOG_GAME_DIR_DISABLE);
		}
		else
		{
			m_downloadApplication.getService().sendDownloadHandler();
			showDownloadUI(m_downloadApplication.getService().getDownloadHandler());
		}
	}
	
	public long getAvailaleSize()
	{
		// Returns 0 without storage, after showing the dialog; otherwise returns free bytes, for
		// example 1000 blocks of 4096 bytes gives 4,096,000.
		long nAvailableBlocks = 0l;
		if(s_sdCardPath == null)
		{
			showDialog(DIALOG_SD_DISABLE);
		}
		else
		{
			StatFs stat = new StatFs(s_sdCardPath);
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			nAvailableBlocks = availableBlocks * blockSize;
		}
		return nAvailableBlocks;
	}
	
	/**
	 * Both progress screens share the download_view layout, so the update methods below look up
	 * the same view ids.
	 */
	public void showDownloadUI(DownloadHandler handler)
	{
		setContentView(R.layout.download_view);
		updateDownloadUI(handler);
	}
	
	public void showInitGameUI(InitGameRunnable handler)
	{
		setContentView(R.layout.download_view);
		updateInitGameUI(handler);
	}
	
	/**
	 * 更新下载进度
	 * @param handler 下载状态
	 */
	public void updateDownloadUI(DownloadHandler handler)
	{
		// Lengths are cast to int before setting the bar range, so values beyond Integer.MAX_VALUE
		// would wrap.
		int nTotal = (int)handler.getTotalLength();
		int nCur  = (int)handler.getCurrentLength();	
		ProgressBar proBar = (ProgressBar) findViewById(R.id.pb_download);
		proBar.setMax(nTotal);
		proBar.setProgress(nCur);
		String percent = handler.getPercent() + "%";
		((TextView)findViewById(R.id.tx_dwonload)).setText(percent);
		
		TextView  txtView  = (TextView) findViewById(R.id.textView1);
		// Integer division truncates to whole MB, for example 5,500,000 bytes shows as 5; any
		// total under 1 MB gives 0 and switches to the initialising text.
		int  nCurMb        = nCur / 1024 / 1024;
		int  nTotalMb      = nTotal / 1024 / 1024;
		String strText     = "稍等，马上就好。我们正在配置最适合您手机的游戏资源，请您理解。战国的精彩程度将超乎您的想象，绝不会让您失望的。正在更新游戏资源，建议您在wifi环境下进行下载。" 
				                 + "下载进度" + nCurMb +"/" +nTotalMb + " M";  
		if(nTotalMb == 0)
			strText = "正在初始化游戏环境，请不要退出游戏。";
		if(null != txtView)
		{
			txtView.setText(strText);     
		}
	}
	
	public void updateInitGameUI(InitGameRunnable handler)
	{
		// Defaults to 0 of 100 when no task is given.
		int nTotal=100;
		int nCur  = 0;
		TextView txtView = (TextView)findViewById(R.id.textView1);
		if(null != handler)
		{
			nTotal = handler.GetTotalFileNum();
			nCur  = handler.GetCurFileNum();
			
		}
		
		ProgressBar proBar = (ProgressBar) findViewById(R.id.pb_download);
		proBar.setMax(nTotal);
		proBar.setProgress (nCur);
		// Float division, for example 37 of 120 files gives 30%; a zero total gives NaN, which the
		// int cast turns into 0%.
		String percent = (int)((float)nCur / (float)nTotal * 100.f) + "%";
		
		TextView  txtProgress  = (TextView) findViewById(R.id.tx_dwonload);
		if(null != txtProgress)
		{
			txtProgress.setText(percent);
		}
		/* 正在初始化游戏环境，请不要退出游戏。 */
		
		if(null != txtView)
		{
			txtView.setText("正在初始化游戏环境，请不要退出游戏。");
			
		}
	}
	
	/**
	 * 更新删除进度
	 * @param nTotal 文件总数
	 * @param nCur 已处理的文件数
	 */
	public void updateDelProcessUI(int nTotal, int nCur)
	{
		ProgressBar proBar = (ProgressBar) findViewById(R.id.pb_download);
		if (null != proBar)
		{
			proBar.setMax(nTotal);
			proBar.setProgress(nCur);
		}
		// Integer percentage, for example 3 of 8 files gives 37; nTotal must be non-zero or this
		// division throws ArithmeticException.
		int nPercent = nCur * 100 / nTotal;
		String percent = nPercent + "%";     
		TextView textProgress = (TextView) findViewById(R.id.tx_dwonload);
		
		if (null != textProgress)
		{
			textProgress.setText(percent);     
		}
	}
	
	/**
	 * 收到消息后绑定下载服务
	 *
	 */
	public class DownloadUpdateHandle extends Handler
	{

		/**
		 * The message content is ignored; any message just triggers binding the download service.
		 */
		@Override
		public void handleMessage(Message msg) {
			m_downloadApplication.bindService();
		}	
	}	
	
	/**
	 * A GL surface whose only job is to run TryBind once its surface exists.
	 */
	public class GLBindView extends GLSurfaceView
	{

		public GLBindView(Context context)
		{
			super(context);
			setRenderer(new TryBind());
		}
		
	}
	
	
	/**
	 * 读取GL扩展信息，并通知下载处理
	 *
	 */
	public class TryBind implements GLSurfaceView.Renderer
	{

		@Override
		public void onDrawFrame(GL10 gl)
		{
			
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height)
		{
			
		}

		/**
		 * Runs on the GL thread; m_downloadUpdatehandler must already exist or this throws, and
		 * the posted message is delivered on the thread that created that handler.
		 */
		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) 
		{
			String renderInfo = gl.glGetString(GL10.GL_EXTENSIONS);
			
			Message msg = new Message();
			msg.obj = renderInfo;
			m_downloadUpdatehandler.sendMessage(msg);
			
		}
		
	}
	
	AssetManager m_AssetMgr = null;
	
	/**
	 * Fetched lazily and cached.
	 */
	public AssetManager GetAssetManager()
	{
		if (m_AssetMgr == null)
		{
			m_AssetMgr = this.getResources().getAssets();
		}
		return m_AssetMgr;
	}
	public void CloseAssetManager()
	{
		// The field is not cleared, so GetAssetManager keeps returning this same instance
		// afterwards.
		if (null != m_AssetMgr)
		{
			m_AssetMgr.close();
		}
	}
	
	/**
	 * ZIP包解压成功，将config文件重命名为配置文件
	 */
	public void renameCofigFileToFinish()
	{
		// Renames unzip.ini to finish.ini inside the current game directory.
		AegisUtils.renameFileTo(GetGameDirPath() + "/unzip.ini", GetGameDirPath() + "/finish.ini");
	}
	/**********************************************************初始化游戏*********************************8***************/
	private class InitGameHandlerCallBack extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (isFinishing())
			{
				return ;
			}
			// Messages from a task that was replaced or completed arrive after the field changed;
			// a null field means they are dropped.
			InitGameRunnable handler = m_initGameThreadObj;
			if (null == handler)
			{
				return ;
			}

			switch (msg.what)
			{
			case InitGameRunnable.STATE_GET_INFO:
			case InitGameRunnable.STATE_DEFAULT:
				updateInitGameUI(handler);
				break;
			case InitGameRunnable.STATE_ERROR:
				Aegis.this.showDialog(DIALOG_INIT_GAME_FAILED);
				break;
			// Completion clears the task, records the install marker so the next launch skips this
			// step, and then starts the engine.
			case InitGameRunnable.STATE_COMPLETE:
				m_nDownloadState = DOWNLOAD_STATE_FINISH;
				m_initGameThreadObj = null;
				CreateInstallInfo();
			    StartGameEngine();			
			    break;
			}
		}
	}
	
	/**
	 * 摧毁Activity，杀死本进程
	 */
	@Override
	protected   void   onDestroy() 
	{   
		// Third-party cleanup runs before the process is killed below, since nothing after
		// killProcess executes.
		ThirdPartyAccessManger.getInstance().clean();
		super.onDestroy();
		/* 摧毁进程 */
		android.os.Process.killProcess(android.os.Process.myPid());
	} 
	
/*******************************************************与C端进行交换**************************************************/	
	
	
/**************************************************腾讯支付方面 start************************************************/
	public void QQPay(final String openId,final String openKey,final String pfKey,final String zoneId)
	{
		// The payment SDK is set up once per process; later calls only reopen the payment screen.
		if (0 == isStartPay)
		{
			AndroidPay.Initialize(this);
			APPayGameService.SetDelegate(this);
			APPayOpenService.SetDelegate(this);
			
			AndroidPay.setOfferId("YOUR_OFFER_ID");
			AndroidPay.setEnv("release");

			AndroidPay.setLogEnable (true);
			isStartPay = 1;
		}
		
		// Tells onPause that the payment screen caused the pause, so only music is muted instead
		// of pausing the game.
		isPaySdkOpen = 1;		
		String tMamount = "1";
		// pfKey is URL-encoded and passed as the fifth argument; if encoding throws, the fallback
		// "1" is used.
		try{
			tMamount = URLEncoder.encode(pfKey,"UTF-8");
		}catch(Exception e){

		}
		

		APPayGameService.LaunchSaveCurrencyView(openId, openKey, "uin", "vkey", tMamount, zoneId, "pfKey", "common", R.drawable.sample_yuanbao);

	}
	
	@Override
	public void PayGameNeedLogin()
	{

		// The native layer returns to the start screen so the player can log in again.
		m_LibControl.ExitGameToStart();
		//支付接口需要登录时的回调
    	//这里返回游戏开始界面，让用户重新登录
    }
	

	@Override
	public void PayGameServiceCallBack(APPayResponseInfo response)
	{	
		
		//更新钻石
		m_LibControl.UpdateDiamond();
    }
	

	@Override
	public void PayOpenServiceNeedLogin() {
		//支付接口需要登录时的回调
    }


	@Override
	public void PayOpenServiceCallBack(APPayResponseInfo response) {
		
	}
/************************************************腾讯支付方面 end*****************************************************/


	
	///////////////////微信 share////////////////////
	// 构造一个唯一的req.transaction字段
	private String buildTransaction(final String type) {
			// The type is followed by the current millisecond time, for example "text123456"; two
			// calls in the same millisecond produce the same value.
			return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
		}
		
	public void WeiXinShareText(String str,int flag)
	{
		// The share API is created and registered on first use only.
		if (0 == isStartWeiXinSDK)
		{
			isStartWeiXinSDK = 1;
			api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
			api.registerApp("YOUR_WX_APP_ID");  
		}
		// 初始化一个WXTextObject对象
		WXTextObject textObj = new WXTextObject();
		textObj.text = str;

		// 用WXTextObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = str;

		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
		req.message = msg;
		// A flag of 0 sends to a chat session; any other value posts to the timeline.
		req.scene = (flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline);

		// 调用api接口发送数据到微信
		api.sendReq(req);
	}
	
	/**
	 * 下载程序进程失效
	 */
	public void onServiceDisconnect()
	{ 
		// A lost service counts as an error only while the download is still unfinished.
		if (DOWNLOAD_STATE_NOT_FINISH == m_nDownloadState)
		{
			showDialog(DIALOG_DOWNLOAD_FILE_ERROR);
		}
	}
	
    
    /**
     * Picks the package by screen height: 320-479 uses the 480_320 package, 480-639 the 800_480
     * one, and 640 or more the 1024_960 one, for example a height of 480 gives hostUrl +
     * "res_800_480_8.zip". Heights under 320 leave the URL and type unchanged.
     */
    public void SetDownloadResUrl()
    {
    	if (null == m_downloadApplication)
    	{
    		return;
    	}
		if(m_screenHeight >= 320  && m_screenHeight < 480)
		{
			m_nVerisonType = VERSION_480_320;
			m_downloadApplication.setUrl(hostUrl + PACKAGE_NAME_480_320 + "8.zip");
		}
		else if(m_screenHeight >= 480 && m_screenHeight < 640)
		{
			m_nVerisonType = VERSION_800_480;
			m_downloadApplication.setUrl(hostUrl + PACKAGE_NAME_800_480 + "8.zip");
		}
		else if(m_screenHeight >= 640)
		{
			m_nVerisonType = VERSION_1024_960;
			m_downloadApplication.setUrl(hostUrl + PACKAGE_NAME_1024_960 + "8.zip");
		}
        
    }
	
	@Override
	protected void onStart() {
	  super.onStart();
	  // Lifecycle start and stop are forwarded to XPush.
	  XPush.activityStarted(this);
	}

	@Override
	protected void onStop() {
	  super.onStop();
	  XPush.activityStoped(this);
	}

	/**********************************************监听返回事件******************************************************/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		/* 游戏程序结束 */
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount () == 0)
		{
			try
			{
				// Unlike DIALOG_EXIT_GAME, this dialog is built fresh on each press, so new tips
				// from the native layer show each time.
				AlertDialog.Builder builderDialog = new AlertDialog.Builder(this);
				String tips = m_LibControl.GetAegisLogOutTips();
				if (null != tips)
				{
					builderDialog.setMessage(tips);
				}
				else
				{
					builderDialog.setMessage("每日连续登录，紫将、法宝更多豪礼等你来拿！");
				}
				builderDialog.setPositiveButton("继续游戏",  new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int i)
					{				    
					}
				});
				builderDialog.setNegativeButton("退出游戏",  new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int i)
                    {
						finish();
                    }
				});
				builderDialog.setCancelable (false);
				builderDialog.show();
				// 返回键已由确认框处理
				return true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// If building the dialog throws, returning false leaves the key unhandled.
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}	
	
	/****************************************游戏暂停,一旦游戏暂停,暂停的标志isPause=1************************************/
	@Override
	protected void onPause() 
	{
		super.onPause();
	    final ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);        
	    // Looks at the top activity of the foreground task to tell leaving the app apart from
	    // switching within it.
	    List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
	    // b is true when no task is listed or the top activity belongs to this package; the flip
	    // below makes it mean another package is in front.
	    boolean b = runningTaskInfos.isEmpty() || runningTaskInfos.get(0).topActivity.getPackageName().equals(this.getPackageName());
	    if(b == true){
	    	b = false;
	    } else {
	    	b = true;
	    }
	    if(true == b)
	    {
	        // When the payment screen caused the pause, only music is turned off, so the game
	        // keeps its state for the return.
	        if(0 == isPaySdkOpen)
	        {
				if (null != m_AegisView)
				{
			       
		        	m_AegisView.onPause();
				}
				if(null != m_LibControl)
				{
					m_LibControl.GamePause();
				}
				isPause = 1;
	        }
	        else
	        {
	        	m_LibControl.DisableMusic();
	        }
	    }
	    
	    ThirdPartyAccessManger.getInstance().onPause();
	}
	

	
	/****************************************游戏继续,一旦游戏继续isPause=0************************************/
		@Override
		protected void onResume() 
		{	
			super.onResume();
			// If initialisation was still pending, it is restarted and its progress screen shown;
			// the pause flags and third-party onResume are left untouched in that case.
			if (DOWNLOAD_STATE_INITGAME == m_nDownloadState)
			{
				StartInitGameThread();
				if (null != m_initGameThreadObj)
				{
					showInitGameUI(m_initGameThreadObj);
				}
				
			} 
			else
			{
				// Undoes whichever action onPause took: a full game resume if it paused, otherwise
				// music is re-enabled.
				if (1 == isPause)
				{
					if (null != m_AegisView)
					{
				       
			        	m_AegisView.onResume();
					}
					if(null != m_LibControl)
					{
						m_LibControl.GameResume();
					}
				}
				else
				{
					m_LibControl.EnableMusic();
				}
				
				isPause = 0; 
				isPaySdkOpen = 0;
				
				ThirdPartyAccessManger.getInstance().onResume();
			}
		}

	
	/*************************************************Aegis包部分**************************************************/
	/**
	 * 删除管理文件夹
	 * 
	 * @param dir
	 */
	public boolean deleteDirectory(String dir)
	{
	    // Deletes depth-first: files and subdirectories first, then the directory itself. It stops
	    // at the first failure and returns false, leaving the remaining entries in place. A
	    // missing path or a plain file also returns false.
	    boolean flag = true;
	    File dirFile = new File(dir);
	    
	    // 如果dir对应的文件不存在，或者不是一个目录，则退出    
	    if (!dirFile.exists() || !dirFile.isDirectory()) 
	    {    
	        return false;    
	    }    
	    
	    // 删除文件夹下的所有文件(包括子目录)    
	    File[] files = dirFile.listFiles(); 
	    for (int i = 0; i < files.length; i++) 
	    {    
	        // 删除子文件    
	        if (files[i].isFile()) 
	        {  
	            flag = deleteFile(files[i].getAbsolutePath());    
	            if (!flag) 
	            {
	                break;
	        	}
	        }    
	        // 删除子目录    
	        else 
	        {    
	            flag = deleteDirectory(files[i].getAbsolutePath());    
	            if (!flag) 
	        	{
	                break;    
	            }    
	        }    
	    }    
	    
	    if (!flag)
	    {
	    	return false;    
	    }
	    
	    // 删除当前目录    
	    if (dirFile.delete()) 
	    {    
	        return true;    
	   	} 
	    else 
	    {    
	        return false;    
	    } 
	}

	/**
	 * 删除单个文件
	 * 
	 * @param fileName
	 * @return 单个文件删除成功返回true，否则返回false
	 */
	 @Override
	 public boolean deleteFile(String fileName) 
	 {    
	    // Overrides Context.deleteFile, so on this activity that method takes an absolute path
	    // instead of a private file name. It returns false for a missing path or a directory.
	    boolean flag = false;    
	    File file = new File(fileName); 
	    
	    // 如果文件路径所对应的文件存在，并且是一个文件，则直接删除    
	    if (file.isFile() && file.exists()) 
	    {    
	        flag = file.delete();    
	    }    
	    return flag;    
	 } 

}
