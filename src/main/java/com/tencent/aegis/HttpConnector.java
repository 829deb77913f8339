package com.tencent.aegis;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

/**
 * One HTTP GET of handler.getUrl() with handler.getHeaders(), on its own thread. A 200 answer announces the whole
 * content (onInitDownLoadContent), a 206 answer the total of a resumed one (onRange, from Content-Range); the body
 * then goes to receive when onReceive says bytes remain, and onComplete ends it. Not enough free space gives
 * onMemOutEnough; any failure, or a body that ends short, gives onErrorConnector.
 */
public class HttpConnector extends Thread
{
	private HttpHandler handler = null;

	public HttpConnector(HttpHandler handler)
	{
		this.handler = handler;
	}

	@Override
	public void run()
	{
		HttpURLConnection conn = null;
		try
		{
			conn = (HttpURLConnection) new URL(handler.getUrl()).openConnection();
			conn.setRequestMethod("GET");
			Header[] headers = handler.getHeaders();
			if (headers != null)
			{
				for (Header header : headers)
				{
					conn.setRequestProperty(header.getName(), header.getValue());
				}
			}
			int code = conn.getResponseCode();
			String contentLength = conn.getHeaderField("Content-Length");
			long remaining = contentLength != null ? Long.parseLong(contentLength) : -1;
			if (code == HttpURLConnection.HTTP_OK)
			{
				handler.onInitDownLoadContent(remaining);
			}
			else if (code == HttpURLConnection.HTTP_PARTIAL)
			{
				String range = conn.getHeaderField("Content-Range");
				handler.onRange(Long.parseLong(range.substring(range.lastIndexOf('/') + 1).trim()));
				Header[] now = handler.getHeaders();
				if (headers != null && now != null && !now[0].getValue().equals(headers[0].getValue()))
				{
					// onRange dropped the partial file: this body starts at the old offset, so ask again from where
					// the file ends now.
					conn.disconnect();
					run();
					return;
				}
			}
			else if (code != HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE)
			{
				// 416: everything asked for is on disk already; onReceive and onComplete see that.
				Log.e("HttpConnector", "response " + code);
				handler.onErrorConnector();
				return;
			}
			if (handler.onReceive())
			{
				StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
				if ((long) stat.getAvailableBlocks() * stat.getBlockSize() < remaining)
				{
					handler.onMemOutEnough();
					return;
				}
				handler.receive(conn.getInputStream());
			}
			handler.onComplete();
			if (handler.getState() == DownloadHandler.STATE_DEFAULT)
			{
				// The body ended before the whole package was on disk.
				handler.onErrorConnector();
			}
		}
		catch (Exception e)
		{
			Log.e("HttpConnector", "download failed: " + e);
			handler.onErrorConnector();
		}
		finally
		{
			if (conn != null)
			{
				conn.disconnect();
			}
		}
	}
}
