/*
 * Unpacks a resource archive into a target directory. Callers first call SetUnZipPath and
 * optionally SetHandler, then run it. run checks free space, counts the entries, and writes each
 * one beneath the target. m_curState also serves as the loop guard, so an error posted mid-loop
 * stops extraction. The progress counters are plain fields read through the getters, and
 * completion is declared only when the extracted count equals the archive's entry count.
 */
package com.tencent.aegis;

import android.os.Handler;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Extracts every entry of the archive at m_zipFilePath into m_targetPath. Each state change is sent
 * to the handler as an empty message whose what is the STATE_* code.
 */
public class UnzipResRunnable implements Runnable
{
	public static final int STATE_DEFAULT = 0;
	public static final int STATE_ERROR = 1;
	public static final int STATE_COMPLETE = 2;
	public static final int STATE_GET_INFO = 3;
	public static final int STATE_MEM_NOT_ENOUGH = 4;		//空间不足
	private static final int ZIP_BUFFER_SIZE = 4096;
	
	private Handler m_handler = null;
	private String m_zipFilePath = null;
	private String m_targetPath = null;
	/**
	 * Set from ZipFile.size() and compared with m_nCurZipFileNum at the end to choose between
	 * complete and error.
	 */
	private int m_nTatalZipFileNum = 0;
	private int m_nCurZipFileNum = 0;
	/**
	 * Extraction continues only while this is STATE_DEFAULT.
	 */
	private int m_curState = STATE_DEFAULT;

	public UnzipResRunnable()
	{

	}

	public void SetUnZipPath(String zipFilePath, String targetPath)
	{
		m_zipFilePath = zipFilePath;
		m_targetPath = targetPath;
	}

	public void SetHandler(Handler handler)
	{
		m_handler = handler;
	}

	public int GetTotalFileNum()
	{
		return m_nTatalZipFileNum;
	}

	public int GetCurFileNum()
	{
		return m_nCurZipFileNum;
	}

	public int GetState()
	{
		return m_curState;
	}
	
	private void OnError()
	{
		m_curState = STATE_ERROR;
		if(null != m_handler)
		{
			m_handler.sendEmptyMessage(m_curState);
		}
	}

	private void OnComplete()
	{
		m_curState = STATE_COMPLETE;
		if(null != m_handler)
		{
			m_handler.sendEmptyMessage(m_curState);
		}
	}
	
	/**
	 * Posted after each extracted entry as a progress tick. Resetting the state here is what keeps
	 * the extraction loop running.
	 */
	private void OnDefault()
	{
		m_curState = STATE_DEFAULT;
		if(null != m_handler)
		{
			m_handler.sendEmptyMessage(m_curState);
		}
	}

	private void OnGetInfo()
	{
		m_curState = STATE_GET_INFO;
		if(null != m_handler)
		{
			m_handler.sendEmptyMessage(m_curState);
		}
	}
	
	private void OnMemNotEnough()
	{
		m_curState = STATE_MEM_NOT_ENOUGH;
		if(null != m_handler)
		{
			m_handler.sendEmptyMessage(m_curState);
		}
	}

	@Override
	public void run()
	{

		
		File zipFile = new File(m_zipFilePath);
		if(zipFile != null)		//先判断可用空间是否足够
		{
			long zipFileSize = zipFile.length();
			// Requires at least three times the archive's size on disk to be free. For example, a
			// 10 MB archive needs 30 MB available. Aegis.activity_instance must already be set.
			if(Aegis.activity_instance.getAvailaleSize() < 3*zipFileSize)
			{
				OnMemNotEnough();
				return;
			}
		}
		
		ZipFile zfile = null;

		try
		{
			OnGetInfo();
			zfile = new ZipFile(m_zipFilePath); 
			if (zfile != null)
			{
				m_nTatalZipFileNum = zfile.size();
			} else
			{
				OnError();
				return;
			}
			
			// An archive with no entries counts as an error.
			if(m_nTatalZipFileNum <= 0)
			{
				OnError();
				return;
			}

			
			Enumeration<?> entries = zfile.entries();
			m_nCurZipFileNum = 0;
			// Resets the state because OnGetInfo left STATE_GET_INFO, which would otherwise end
			// the loop before the first entry.
			m_curState = STATE_DEFAULT;

			while (entries.hasMoreElements() && m_curState == STATE_DEFAULT)
			{
				try
				{
					ZipEntry entry = (ZipEntry) entries.nextElement();
					Log.i("Unzip: ", "=" + entry);
					
					int count = 0;
					byte buf[] = new byte[ZIP_BUFFER_SIZE];

					// Read in each named entry and write to a file
					String entryName = entry.getName();
					File file = new File(m_targetPath + "/" + entryName);
					// Appending the separator prevents a sibling directory from passing the prefix
					// test. With target /data/res, an entry "../x" resolves to /data/x and fails
					// the startsWith check against "/data/res/", and so does /data/res2.
					String targetDir = new File(m_targetPath).getCanonicalPath();
					if (!targetDir.endsWith(File.separator))
						targetDir = targetDir + File.separator;
					if (!file.getCanonicalPath().startsWith(targetDir))
						throw new IOException("Entry outside target directory: " + entryName);
					// A directory entry has no content: it is made and counted like a written file.
					if (entry.isDirectory())
					{
						file.mkdirs();
						m_nCurZipFileNum++;
						OnDefault();
						continue;
					}
					// Creates any missing parent directories, since an archive may list a file
					// before, or without, its directory entry.
					File parent = new File(file.getParent());
					if (!parent.exists())
						parent.mkdirs();

					// Write the entry to a file
					FileOutputStream fos = new FileOutputStream(file);
					BufferedOutputStream dest = new BufferedOutputStream(fos,  ZIP_BUFFER_SIZE);
					
					BufferedInputStream is = new BufferedInputStream(zfile.getInputStream(entry));
					
					while ((count = is.read(buf, 0, ZIP_BUFFER_SIZE)) != -1)
					{
						dest.write(buf, 0, count);
					}
					
					// The entry is counted and progress is posted before the streams are flushed
					// and closed.
					m_nCurZipFileNum++;
					OnDefault();

					// Close the file and stream
					dest.flush();
					dest.close();
					fos.close();
					is.close();
				} catch (Exception z)
				{
					// Any failure in an entry, including the path check, sets STATE_ERROR, and
					// that ends the loop.
					OnError();
				}
			}

			// For example, 5 entries with 5 extracted posts complete. A loop cut short by an error
			// leaves fewer extracted and posts error again.
			if (m_nCurZipFileNum == m_nTatalZipFileNum)
			{
				//解压缩结束
				OnComplete();
			} else
			{
				OnError();
			}
		} catch (Exception e)
		{
			OnError();
		} finally {
			// The archive is closed whether extraction succeeded or failed, and any failure while
			// closing is ignored.
			if(zfile != null){
				try {
					zfile.close();
				} catch (Exception e) {
				}
			}
		}
	}

}
