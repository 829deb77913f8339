/*
 * Runs one HTTP or HTTPS request on its own thread and passes the result to an APHttpOperation
 * callback. The constructor joins the parameter map into a key=value&key=value string, which is
 * sent as the POST body or appended after "?" for GET. run chooses one of four request routines
 * from the URL scheme and netReqType, so setNetReqType must be called before start. Each routine
 * passes the joined response lines to receiveSuccess when they are non-empty, otherwise a negative
 * code: -2006 empty body, -2003 non-200 status, -2002 other exception, -2004 malformed URL on
 * plain HTTP, -2007 after cancellation.
 */
package com.pay.network;

import com.pay.tool.APLog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class APHttpService extends Thread {
	/**
	 * Values for netState; requestByPost steps through several of them, while every routine checks
	 * only for NET_CANCELED in its finally block.
	 */
	public static final int NET_CONNECTING = 0;	// 未连接
	public static final int NET_CONNECTED = 1;	// 连接上
	public static final int NET_CONNECT_ERROR = 2;	// 连接失败
	public static final int NET_RECEVING = 3;	// 正在接收
	public static final int NET_RECEVED = 4;	// 接收完成
	public static final int NET_RECEVE_ERROR = 5;	// 接收失败

	public static final int NET_DISCONNECTED = 6;	// 断线
	public static final int NET_CANCELED = 7;		// 请求已取消
	// 参数变量
	private String url;
	private String params;
	private APHttpOperation callback;
	/**
	 * Only the exact string "get" selects GET; any other value, "GET" included, falls through to a
	 * POST routine.
	 */
	private String netReqType = "post"; // 请求类型
	/**
	 * Starts at NET_CONNECTING (0); cancleRequest writes it from the calling thread and the
	 * request thread reads it.
	 */
	private int netState = 0;
	
	/**
	 * Keys and values are appended as given, with no URL encoding, in the map's iteration order;
	 * for example {a=1, b=2} may give "a=1&b=2". A null map yields an empty string, so a GET URL
	 * then ends in a bare "?".
	 */
	public APHttpService(APHttpOperation callback, String url, Map parameter) {
		this.callback = callback;
		this.url = url;
		if (parameter == null) {
			parameter = new HashMap();
		}
		StringBuilder build = new StringBuilder();
		Iterator it = parameter.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> me = ((Map.Entry<String, String>) it
					.next());
			build.append(me.getKey());
			build.append("=");
			build.append(me.getValue());
			build.append("&");
		}
		// 去掉最后一个多余的&
		if (build.length() > 0) {
			// Runs only when at least one pair was appended, so an empty map leaves the string
			// empty.
			build.deleteCharAt(build.length() - 1);
		}
		params = build.toString();
		APLog.i("APHttpService Request", url + "?" + build);
	}

	/**
	 * The state is set before interrupting so that the finally block, which runs when the request
	 * returns, sees NET_CANCELED and reports -2007.
	 */
	public void cancleRequest(){
		netState = APHttpService.NET_CANCELED;//7
		interrupt();
	}
	
	public void run() {
		// With no URL the thread ends without calling back at all.
		if (url == null) {
			return;
		}
		// The prefix test is case-sensitive; a URL starting with "HTTPS" takes the plain branch.
		if (url.startsWith("https")) {
			if(netReqType.equals("get"))
			{
				StringBuffer tempResult = new StringBuffer();
				InputStreamReader is = null;
				try {
		            URL httpsur = new URL(url+"?"+params);
		            HttpsURLConnection conn = (HttpsURLConnection)httpsur.openConnection();
					conn.setUseCaches(false);
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					// There is no explicit connect here; asking for the response code sends the
					// request.
					if (conn.getResponseCode() == HttpsURLConnection.HTTP_OK) {
						is = new InputStreamReader(conn.getInputStream());
						BufferedReader br = new BufferedReader(is);
						String line = "";
						// readLine drops line breaks, so a multi-line body reaches the callback as
						// one joined string.
						while ((line = br.readLine()) != null) {
							tempResult.append(line);
						}
						APLog.i("APHttpService Response", "");
						String retStr = tempResult.toString();
						if (!retStr.equals("")) {
							callback.receiveSuccess(retStr);
						} else {
							callback.receiveFailure(-2006);
						}
					} else {
						int status = conn.getResponseCode();
						conn.disconnect();
						callback.receiveFailure(-2003);
						APLog.i("APHttpService Response", status + "");
					}
		        } catch (Exception e) {
					APLog.e("APHttpService Response", e.toString());
					callback.receiveFailure(-2002);
				} finally {
					try {
						if (is != null) {
							is.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (netState == APHttpService.NET_CANCELED) {
						callback.receiveFailure(-2007);
					}
		        }
			}
			else
			{
				requestByHttpsPost();
			}
		}else {
			if(netReqType.equals("get")){
				requestByGet();
			}
			else{
				requestByPost();
			}
		}
	}
	
	public void setNetReqType(String pNetType) {
		netReqType = pNetType;
	}
		
		private void requestByPost()
		{
			StringBuffer buffer = new StringBuffer();
			String resultData = "";
			HttpURLConnection conn = null;
			DataOutputStream out = null;
			InputStreamReader is = null;
			// Only this routine records progress in netState, starting from this value.
			netState = APHttpService.NET_CONNECTING;//0

			try {
				URL httpurl = new URL(url);
				conn = (HttpURLConnection) httpurl.openConnection();
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Charset", "UTF-8");
				// The length comes from the same default-charset encoding that is written below,
				// so header and body agree.
				conn.setRequestProperty("Content-Length",
						String.valueOf(params.getBytes().length));
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				conn.connect();
				netState = APHttpService.NET_CONNECTED;//1
				out = new DataOutputStream(conn.getOutputStream());
				out.write(params.getBytes());
				out.flush();
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					netState = APHttpService.NET_RECEVING;//3
					is = new InputStreamReader(conn.getInputStream());
					BufferedReader br = new BufferedReader(is);
					String line = "";
					while ((line = br.readLine()) != null) {
						buffer.append(line);
					}
					resultData = buffer.toString();
					APLog.i("APHttpService Response", "resultData=" + resultData);
					if (!resultData.equals("")) {
						callback.receiveSuccess(resultData);
						// The state is updated only after the callback has returned.
						netState = APHttpService.NET_RECEVED;//4
					} else {
						callback.receiveFailure(-2006);
						netState = APHttpService.NET_RECEVE_ERROR;//5
					}
				} else {
					netState = APHttpService.NET_CONNECT_ERROR;//2
					
					int status = conn.getResponseCode();
					callback.receiveFailure(-2003);
					APLog.i("APHttpService Response", status + "");
				}

			} catch (MalformedURLException e1) {
				// Raised by new URL before any connection, so conn stays null and netState remains
				// NET_CONNECTING.
				callback.receiveFailure(-2004);
			} catch (Exception e2) {
				netState = APHttpService.NET_CONNECT_ERROR;//2
				
				APLog.e("APHttpService Response", e2.toString());
				callback.receiveFailure(-2002);
			} finally {
				try {
					if (out != null)
						out.close();
				} catch (IOException e) {
					e.printStackTrace();
					APLog.e("APHttpService Response", e.toString());
				}
				try {
					if (is != null)
						is.close();
				} catch (IOException e) {
					e.printStackTrace();
					APLog.e("APHttpService Response", e.toString());
				}
				// Disconnect runs on every outcome, after both streams are closed.
				if (conn != null)
					conn.disconnect();
				// A cancelled request reports -2007 here in addition to whatever code the try or
				// catch blocks already sent.
				if (netState == APHttpService.NET_CANCELED) {
					callback.receiveFailure(-2007);
				}
			}
		}
		
		private void requestByGet()
		{
			InputStreamReader is = null;
			StringBuffer tempResult = new StringBuffer();  
			try {
	            // Parameters go in the query string; no request body is written.
	            URL httpurl = new URL(url+"?"+params);
				HttpURLConnection conn = (HttpURLConnection) httpurl.openConnection();
				conn.setRequestMethod("GET");
				conn.setUseCaches(false);
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				conn.connect();
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					is = new InputStreamReader(conn.getInputStream());
					BufferedReader br = new BufferedReader(is);
					String line = "";
					while ((line = br.readLine()) != null) {
						tempResult.append(line);
					}
					APLog.i("APHttpService Response", tempResult.toString());
					String retStr = tempResult.toString();
					if (!retStr.equals("")) {
						callback.receiveSuccess(retStr);
					} else {
						callback.receiveFailure(-2006);
					}
				} else {
					int status = conn.getResponseCode();
					callback.receiveFailure(-2003);
					APLog.i("APHttpService Response", status + "");
				}
	        } catch (MalformedURLException e1) {
	            // Unlike the HTTPS routines, a bad URL reports -2004 here.
	            callback.receiveFailure(-2004);
	        } catch (Exception e) {
				APLog.e("APHttpService Response", e.toString());
				callback.receiveFailure(-2002);
			} finally {
				try {
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (netState == APHttpService.NET_CANCELED) {
					callback.receiveFailure(-2007);
				}
	        }
		}
		
		private void requestByHttpsPost()
		{
			StringBuffer buffer = new StringBuffer();
			String resultData = "";
			HttpsURLConnection conn = null;
			OutputStream out = null;
			InputStreamReader is = null;

			try {
				URL httpsur = new URL(url);
				conn = (HttpsURLConnection) httpsur.openConnection();
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Charset", "UTF-8");
				conn.setRequestProperty("Content-Length",
				String.valueOf(params.getBytes().length));
				conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				// Opening the output stream connects implicitly, so no separate connect call is
				// made.
				out = conn.getOutputStream();
				out.write(params.getBytes());
				out.flush();
				if (conn.getResponseCode() == HttpsURLConnection.HTTP_OK) { 
					is = new InputStreamReader(conn.getInputStream());
					BufferedReader br = new BufferedReader(is);
					String line = "";
					while ((line = br.readLine()) != null) {
						buffer.append(line);
					}
					resultData = buffer.toString();
					APLog.i("APHttpService Response", "resultData=" + resultData);
					if (resultData.equals("") == false) {
						callback.receiveSuccess(resultData);
					} else {
						callback.receiveFailure(-2006);
					}
				} else {
					int status = conn.getResponseCode();
					callback.receiveFailure(-2003);
					APLog.i("APHttpService Response", status + "");
				}

			} catch (Exception e2) {
				// Every failure, a malformed URL included, reports -2002 in this routine.
				APLog.e("APHttpService Response", e2.toString());
				callback.receiveFailure(-2002);
			} finally {
				try {
					if (out != null)
						out.close();
				} catch (IOException e) {
					e.printStackTrace();
					APLog.e("APHttpService Response", e.toString());
				}
				try {
					if (is != null)
						is.close();
				} catch (IOException e) {
					e.printStackTrace();
					APLog.e("APHttpService Response", e.toString());
				}
				if (conn != null)
					conn.disconnect();
				if (netState == APHttpService.NET_CANCELED) {
					callback.receiveFailure(-2007);
				}
			}
		}
}
