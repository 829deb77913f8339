// Stand-in for the WeChat SDK's text object (outside code).
package com.tencent.mm.sdk.openapi;

public class WXTextObject
{
	public String text;
}
