/*
 * Base class for a third-party login and payment platform adapter. Subclasses must implement init,
 * the login and charge pages and clean, while the SID, float button, logout, account switch,
 * options menu and resume/pause hooks by default do nothing or return null or false.
 * ThirdPartyAccessManger forwards its calls to one such instance.
 */
package com.tencent.aegis;

import android.view.Menu;
import android.view.MenuItem;

public abstract class ThirdPartyAccess
{
    //初始化第三方平台
    public abstract void init();
    //登录第三方平台
    public abstract void openLoginPage();
    //充值第三方平台
    public abstract void openChargePage(int server_id, String role_id);
    // getsid
    public String    getSid(){return null;};
    // 显示登陆第三方悬浮按钮
    public void      showFloatButton(){};
    // 隐藏登陆第三方悬浮按钮
    public void      hideFloatButton(){};
    
    // 登出现在的账户并重新进入login界面
    public void      doLogout(){};
    // 切换用户
    public void      onSwitchAccount(){};
    // 菜单创建
    public boolean   onCreateOptionsMenu(Menu menu){return false;}
    // 菜单打开
    public boolean onPrepareOptionsMenu(Menu menu){return false;}
    // 菜单选择
    public boolean onOptionsItemSelected(MenuItem item){return false;}
    // onResume
    public void onResume(){};
    // onPause
    public void onPause(){}
    // 清理工作
    public abstract void clean();
    
}
