/*
 * Empties the game directory and recreates it, reporting progress to an optional Handler. run
 * checks the SD card path, deletes the directory recursively through deleteDirectory, makes it
 * again, clears the activity's delete-old-files flag and then reports completion. Each report sets
 * m_curState and sends that state code as an empty message; the receiver reads the counts through
 * the getters. Any exception ends in STATE_ERROR.
 */
package com.tencent.aegis;

import android.os.Handler;

import java.io.File;

public class InitGameRunnable  implements Runnable
{	
	//处理程序当前的状态
	static public final int STATE_DEFAULT		= 0;						//缺省
	static public final int STATE_ERROR			= 1 ;						//错误
	static public final int STATE_COMPLETE		= 2;						//完成
	static public final int STATE_GET_INFO		= 3;						//删除的信息
	
	private Handler m_handler					= null;
	/**
	 * Progress counters read through GetTotalFileNum and GetCurFileNum; outside the per-file loop,
	 * 100 serves as the total.
	 */
	private int	m_nTotalFileNum					= 0;
	private int	m_nCurDelFileNum				= 0;
	private int m_curState						= STATE_DEFAULT;
	
	//删除目录
    private boolean deleteDirectory(String sPath)
    {
    	File dirFile = new File(sPath);
    	boolean flag = true;
    	if(dirFile.exists() && dirFile.isDirectory())
    	{
	        File[] files = dirFile.listFiles();
	        // Before listing, progress resets to 0 of 100; inside the loop the counts become index
	        // i of files.length, so a directory of 4 entries reports 0/4 through 3/4, then 100/100
	        // after the loop. Nested calls overwrite the same counters.
	        m_nTotalFileNum = 100;
			m_nCurDelFileNum = 0;
			OnGetInfo();
	        for(int i=0;i<files.length;i++)
	        {
	        	m_nCurDelFileNum = i;
				m_nTotalFileNum = files.length;
				OnGetInfo();
	        	
	        	if(files[i].isFile())
	            {
	                flag = deleteFile(files[i].getAbsolutePath());
	                // Stops at the first entry that cannot be deleted; the directory itself is
	                // then kept and false returned.
	                if (!flag) break;
	            }
	            else
	            {
	                flag = deleteDirectory(files[i].getAbsolutePath());
	                if (!flag) break;
	            }
	        }
	        m_nTotalFileNum = 100;
			m_nCurDelFileNum = 100;
			OnGetInfo();
	        if (!flag) return false;
	        if(dirFile.delete())
	            return true;
    	}
        // Also false when the path does not exist or is not a directory.
        return false;
    }

    //删除文件
    public boolean deleteFile(String sPath)
    {
    	boolean flag = false;
    	File file = new File(sPath);
    	// Returns false for a directory or a missing path.
    	if(file.isFile() && file.exists())
    	{
    		flag = file.delete();
    	}
        return flag;
    }
    
	public InitGameRunnable()
	{
	}
	//入口函数
	public void run()
	{
		try
		{
			m_nTotalFileNum = 100;
			m_nCurDelFileNum = 0;
			OnGetInfo();
			if(Aegis.s_sdCardPath == null)
			{
				OnError();
				return ;
			}
			
			 //删除整个目录
			String sPath = Aegis.activity_instance.GetGameDirPath();
			if(sPath!=null)
			{
				// The result of deleteDirectory is ignored; success is judged only by the
				// directory existing afterwards or mkdir creating it.
				deleteDirectory( sPath );
				File dirFile = new File(sPath);
				if(!dirFile.exists() && !dirFile.mkdir())
				{
					OnError();
					return ;
				}
				m_nTotalFileNum = 100;
				m_nCurDelFileNum = 100;
				OnGetInfo();
			}
			// Also reached when the game path is null, in which case nothing is deleted.
			Aegis.activity_instance.SetDelOldFiles(false);
			OnComplete();
		}
		catch (Exception e)
		{
			OnError();
		}
	}
	
    //当前的处理
	private void OnGetInfo()
	{
		m_curState = STATE_GET_INFO;
		if(m_handler != null)
		{
			// The message's what is the state code, so the receiver tells progress, completion and
			// error apart by msg.what.
			m_handler.sendEmptyMessage(m_curState);
		}
	}
	
	//当前的处理
	private void OnComplete()
	{
		m_curState = STATE_COMPLETE;
		if(m_handler != null)
		{
			m_handler.sendEmptyMessage(m_curState);
		}
	}
	
	private void OnError()
	{
		m_curState = STATE_ERROR ;
		if(m_handler != null)
		{
			m_handler.sendEmptyMessage(m_curState);
		}
	}
	
	private void OnDefault()
    {
		m_curState = STATE_DEFAULT ;
		if(m_handler != null)
		{
			m_handler.sendEmptyMessage(m_curState);
		}
	}
	
	public void SetHandler(Handler handler)
	{
		m_handler = handler;
	}
	
	public int GetTotalFileNum()
	{
		return m_nTotalFileNum;
	}

	public int GetCurFileNum()
	{
		return m_nCurDelFileNum;
	}
	
	public int GetState()
	{
		return m_curState;
	}
}
