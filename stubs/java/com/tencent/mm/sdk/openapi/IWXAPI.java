// Stand-in for the WeChat SDK's API object (outside code): registers the app id and hands requests to the WeChat app.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI
{
	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);
}
