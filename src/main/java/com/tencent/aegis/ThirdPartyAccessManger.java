/*
 * Process-wide facade holding at most one ThirdPartyAccess adapter. getInstance creates the single
 * manager on first use, init installs the adapter and calls its init, and every other method
 * forwards to the adapter. Each method does nothing or returns null or false when no adapter is
 * set, so callers may use the manager before init or without it.
 */
package com.tencent.aegis;

import android.view.Menu;
import android.view.MenuItem;

public class ThirdPartyAccessManger
{
	private static ThirdPartyAccessManger mInstance;
    private ThirdPartyAccess thirdParty;
	
	private ThirdPartyAccessManger()
	{		
	}
	
	public static ThirdPartyAccessManger getInstance()
	{
		// Created on the first request; later calls return the same object.
		if(mInstance == null)
		{
			mInstance = new ThirdPartyAccessManger();
		}
		
		return mInstance;
	}
	
	public void init(ThirdPartyAccess thirdPartyAccess)
	{
		// Replaces any earlier adapter without calling its clean; passing null turns every
		// forwarding call into a no-op.
		thirdParty = thirdPartyAccess;
		if(thirdParty != null)
		{
		thirdParty.init();
		}
	}
	
	public void OpenLoginPage()
	{
        if(thirdParty != null)
        {
            thirdParty.openLoginPage();
        }
	}
	
	public void OpenChargePage(int server_id,String role_id)
	{
	    if(thirdParty != null)
	    {
	        thirdParty.openChargePage(server_id,role_id);
	    }
	}
	
	// 显示登陆第三方悬浮按钮
    public void      showFloatButton()
    {
        if(thirdParty != null)
        {
            thirdParty.showFloatButton();
        }
    };
    // 隐藏登陆第三方悬浮按钮
    public void      hideFloatButton()
    {
    	if(thirdParty != null)
        {
            thirdParty.hideFloatButton();
        }
    };
    
    
    public String    GetSid()
    {
    	// Null both when no adapter is set and when the adapter keeps the base getSid.
    	return thirdParty != null ? thirdParty.getSid() : null;
    };
   
    // Activity生命周期的处理函数
    public void onResume()
    {
        if(thirdParty != null)
        {
            thirdParty.onResume();
        }
    };
    public void onPause()
    {
        if(thirdParty != null)
        {
            thirdParty.onPause();
        }
    };
    
    // 登出现在的账户并重新进入login界面
    public void      doLogout()
    {
        if(thirdParty != null)
        {
            thirdParty.doLogout();
        }
    };
    // 切换用户
    public void      onSwitchAccount()
    {
        if(thirdParty != null)
        {
            thirdParty.onSwitchAccount();
        }
    };
    
    // 选项菜单创建
    public boolean   onCreateOptionsMenu(Menu menu)
    {
        // False tells the activity that no menu was added, the same as the base class default.
        return thirdParty != null ? thirdParty.onCreateOptionsMenu(menu) : false ;
    }
    // 选项菜单打开
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return thirdParty != null ? thirdParty.onPrepareOptionsMenu(menu) : false ;
    }
    // 选项选择
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return thirdParty != null ? thirdParty.onOptionsItemSelected(item) : false ;
    }
    
    // 清理工作
    public void clean()
    {
        // The adapter stays installed after clean, so later forwarding calls still reach it.
        if(thirdParty != null)
        {
            thirdParty.clean();
        }
    };
}
