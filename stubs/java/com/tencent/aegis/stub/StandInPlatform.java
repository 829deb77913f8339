// Stand-in for the third-party sign-in and billing platform: signs in a stand-in account, its charge page answers unpaid.
package com.tencent.aegis.stub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.tencent.aegis.AegisLibControl;
import com.tencent.aegis.ThirdPartyAccess;

import java.util.UUID;

public class StandInPlatform extends ThirdPartyAccess
{
	private final Activity activity;
	private String sid = null;
	private Button floatButton = null;
	private boolean floatShown = false;

	public StandInPlatform(Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public void init()
	{
		sid = null;
	}

	// The login page: the player names an account, which is signed in and reported to the engine.
	@Override
	public void openLoginPage()
	{
		final EditText account = new EditText(activity);
		account.setText("player");
		new AlertDialog.Builder(activity).setTitle("平台登录").setView(account)
		.setPositiveButton("登录", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				String name = account.getText().toString();
				String uin = Long.toString(name.hashCode() & 0xffffffffL);
				sid = UUID.randomUUID().toString();
				AegisLibControl.lib_instance.OnLoginFinishedWithAccountName(0, name, uin);
			}
		})
		.setNegativeButton("取消", null).show();
	}

	// The charge page takes no payment: it always answers unpaid, and the engine is not told of any diamonds.
	@Override
	public void openChargePage(int server_id, String role_id)
	{
		new AlertDialog.Builder(activity).setTitle("充值")
		.setMessage("区服 " + server_id + "，角色 " + role_id + "：未支付")
		.setPositiveButton("关闭", null).show();
	}

	@Override
	public String getSid()
	{
		return sid;
	}

	@Override
	public void showFloatButton()
	{
		if (floatButton == null)
		{
			floatButton = new Button(activity);
			floatButton.setText("平台");
			floatButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					openLoginPage();
				}
			});
		}
		if (floatButton.getParent() == null)
		{
			activity.addContentView(floatButton, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		floatShown = true;
		floatButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideFloatButton()
	{
		floatShown = false;
		if (floatButton != null)
			floatButton.setVisibility(View.GONE);
	}

	// While the game is away the float button is hidden; it comes back on resume if it was shown.
	@Override
	public void onPause()
	{
		if (floatButton != null)
			floatButton.setVisibility(View.GONE);
	}

	@Override
	public void onResume()
	{
		if (floatButton != null && floatShown)
			floatButton.setVisibility(View.VISIBLE);
	}

	// Signs out and takes the float button away.
	@Override
	public void clean()
	{
		sid = null;
		if (floatButton != null && floatButton.getParent() != null)
			((ViewGroup) floatButton.getParent()).removeView(floatButton);
		floatButton = null;
		floatShown = false;
	}
}
