// Stand-in for the WeChat SDK's factory (outside code): makes the API object that talks to the WeChat app by intents.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

public class WXAPIFactory
{
	/** Package of the WeChat app that receives the requests. */
	public static final String WECHAT_PACKAGE = "com.tencent.mm";

	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature)
	{
		return new IWXAPI()
		{
			private String registeredId = appId;

			public boolean registerApp(String id)
			{
				registeredId = id;
				return true;
			}

			// Sends the text message to the WeChat app as an intent to its package, with the request's fields.
			public boolean sendReq(SendMessageToWX.Req req)
			{
				WXMediaMessage msg = req.message;
				String text = msg != null && msg.mediaObject instanceof WXTextObject ? ((WXTextObject) msg.mediaObject).text : null;
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setPackage(WECHAT_PACKAGE);
				intent.setType("text/plain");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(Intent.EXTRA_TEXT, text);
				intent.putExtra("appId", registeredId);
				intent.putExtra("transaction", req.transaction);
				intent.putExtra("scene", req.scene);
				intent.putExtra("description", msg != null ? msg.description : null);
				try
				{
					context.startActivity(intent);
					return true;
				}
				catch (ActivityNotFoundException e)
				{
					return false;
				}
			}
		};
	}
}
