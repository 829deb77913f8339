// Stand-in for the WeChat SDK's media message (outside code).
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage
{
	public Object mediaObject;
	public String description;
}
