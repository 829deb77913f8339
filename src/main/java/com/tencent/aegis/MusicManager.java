package com.tencent.aegis;

import android.app.Service;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;

//音乐播放器的管理
class MusicManager
{
	/**
	 * The last instance constructed. The static IsMusicPlaying reads it, so an instance must exist
	 * before that call.
	 */
	public static MusicManager music_instance = null;

	//系统音乐管理类,可以通过它判断系统声音播放的状态
	public AudioManager m_audioManager = null;
	//系统中是否有音乐在播放的标志
	public boolean m_isMusicPlaying = false;
	// 最近一次播放的音乐文件名
	private String m_lastMusicPlayed = null;
	// mp3播放器
	private MediaPlayer m_CurrrentMusic = null;
	// mp3暂停标识
	private boolean m_mp3IsPaused = false;
	
	MusicManager()
	{
		music_instance = this;
		CheckMusicPlaying();
	}

	private void CheckMusicPlaying()
	{
		if (null == m_audioManager)
			m_audioManager = (AudioManager) Aegis.activity_instance.getSystemService(Service.AUDIO_SERVICE);

		m_isMusicPlaying = music_instance.m_audioManager.isMusicActive();
	}

	public static boolean IsMusicPlaying()
	{
		// Returns the cached flag, not a live query of the audio system; PlayMp3Music refreshes it.
		return music_instance.m_isMusicPlaying;
	}
	
	//暂停mp3音乐
	public void PauseMp3Music()
	{
		if(m_CurrrentMusic != null)
		{
			m_CurrrentMusic.pause();
			m_mp3IsPaused = true;
		}
	}
	
	//播放mp3音乐,参数包括音乐文件路径，是否循环
	public void PlayMp3Music(String fileName, boolean isLooping)
	{
		// 系统中没有音乐在播放时才播放. The flag is read anew unless the game's own player exists,
		// which the audio system would count as music too.
		if (m_CurrrentMusic == null)
			CheckMusicPlaying();
		if (!IsMusicPlaying())
		{
			// 停止原来的音乐
			StopCurrentMusic();

			// 播放新的音乐
			File file = AegisUtils.GetFileResource(fileName);
			// With no file found, the player falls back to the packaged assets, looked up by the
			// name after the last '/'. For example, "music/bg.mp3" opens asset "bg.mp3". A name
			// whose only '/' is at index 0 is used whole.
			if (file == null)
			{
				try
				{
					AssetManager amanager = Aegis.activity_instance.getAssets();
					int nPos = fileName.lastIndexOf('/');
					String assetsFileName = nPos > 0 ? fileName.substring(nPos + 1) : fileName;
					AssetFileDescriptor afd = amanager.openFd(assetsFileName);
					m_CurrrentMusic = new MediaPlayer();
					m_CurrrentMusic.setDataSource(afd.getFileDescriptor(),
							afd.getStartOffset(), afd.getLength());
					afd.close();
					m_CurrrentMusic.prepare();

					m_CurrrentMusic.setLooping(isLooping);
					m_CurrrentMusic.start();
					// In this branch the asset name is recorded; the file branch records the full
					// given path.
					m_lastMusicPlayed = assetsFileName;
				} catch (Exception e)
				{
					// Any failure releases the new player and leaves no current player and no
					// last name, so later pause, volume and stop calls do nothing.
					if (m_CurrrentMusic != null)
						m_CurrrentMusic.release();
					m_CurrrentMusic = null;
					m_lastMusicPlayed = null;
				}
			} else
			{
				try
				{
					FileInputStream inputStream = new FileInputStream(file);
					m_CurrrentMusic = new MediaPlayer();
					m_CurrrentMusic.setDataSource(inputStream.getFD());
					inputStream.close();
					m_CurrrentMusic.prepare();
					m_CurrrentMusic.setLooping(isLooping);
					m_CurrrentMusic.start();
					m_lastMusicPlayed = fileName;
				} catch (Exception e)
				{
					if (m_CurrrentMusic != null)
						m_CurrrentMusic.release();
					m_CurrrentMusic = null;
					m_lastMusicPlayed = null;
				}
			}
		}
	}

	//恢复播放mp3音乐
	public void ResumeMp3Music()
	{
		if(m_CurrrentMusic != null && m_mp3IsPaused)
		{
			m_CurrrentMusic.start();
		}
	}
	
	//设置音乐播放器的音量, 参数: 音量
	public void SetVolume(float volume)
	{
		// Clamped to MediaPlayer's 0..1 range, so 1.5 becomes 1 and -0.2 becomes 0.
		if (volume < 0)
			volume = 0;
		else if (volume > 1)
			volume = 1;

		if (m_CurrrentMusic != null)
		{
			m_CurrrentMusic.setVolume(volume, volume);
		}
	}
	
	//停止当前音乐
	public void StopCurrentMusic()
	{
		if (m_CurrrentMusic != null)
		{
			// The reference is cleared after release, so repeated stops do nothing.
			m_CurrrentMusic.stop();
			// 释放当前的播放器
			m_CurrrentMusic.release();
			m_CurrrentMusic = null;
		}
	}
}
