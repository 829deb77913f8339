/*
 * Owns the game screen's native widgets. The constructor publishes itself statically, adds one
 * CTextEdit to the base layout and builds the exit confirmation dialog. Other code, such as
 * MainHandler, reaches the text box and the QQ wallet call through viewmanager_instance; the
 * methods forward to CTextEdit or to the Aegis activity, which the context must be.
 */
package com.tencent.aegis;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

public class ViewManager
{
    public static ViewManager	viewmanager_instance	= null;
    /**
     * Static, so a second ViewManager replaces this reference while the earlier text box stays in
     * its own layout.
     */
    private static CTextEdit s_TextEdit			= null;	// 编辑框

    /**
     * Built once in the constructor and shown by callExitDialog.
     */
    Dialog m_exitDialog;
    
    private RelativeLayout      m_baselayout    = null; // 基础布局
    private Context             m_context       = null; // 主要的context

    /**
     * 初始化
     * 
     * @param context
     *            上下文
     * @param baselayout
     *            基础布局
     */
    public ViewManager(Context context, RelativeLayout baselayout)
    {
        viewmanager_instance = this;
        this.m_context = context;
        this.m_baselayout = baselayout;

        // 编辑框初始化，初始化后，保存到管理类中
        s_TextEdit = new CTextEdit(m_context);
        m_baselayout.addView(s_TextEdit);
        
        InitExitDialog();
    }
    
    private void InitExitDialog()
    {
    	//退出框
        LayoutInflater inflater = LayoutInflater.from(m_context);
        // With a null root the view is inflated unattached; setView makes the dialog its parent.
        View exitviw = inflater.inflate(R.layout.alert_dialog_exit, null);
        
        m_exitDialog = new AlertDialog.Builder(m_context)
        .setIcon(R.drawable.alert_dialog_icon)
        .setTitle(R.string.alert_exit_title)
        .setView(exitviw)
        .setPositiveButton(R.string.alert_dialog_ok,
                           new DialogInterface.OnClickListener()
        {
            // OK calls the activity's onDestroy directly; m_context must be an Aegis or the cast
            // throws.
            public void onClick(DialogInterface dialog, int i)
            {
                ((Aegis)m_context).onDestroy();
            }
        })

        .setNegativeButton(R.string.alert_dialog_cancel,
                           new DialogInterface.OnClickListener()
        {
            // Cancel gives focus back to the game view so that input returns to the game.
            public void onClick(DialogInterface dialog, int i)
            {
            	((Aegis)m_context).GetGameView().setFocusable(true);
            }
        })
        
        .setOnCancelListener(new DialogInterface.OnCancelListener()
        {
			// Covers dismissal by the back key or a touch outside the dialog, which bypasses the
			// negative button.
			public void onCancel(DialogInterface dialog)
			{
				((Aegis)m_context).GetGameView().setFocusable(true);
			}
        })
        .create();
    }
    
    // 执行设置IME是否可见
    public void ExcuteTextEditVisible()
    {
    	if (s_TextEdit != null)
    		s_TextEdit.ExcuteVisible();
    }

    // 获取文字编辑框的内容
    public String GetTextEditContent()
    {
        String contentString = null;
        if (s_TextEdit != null)
        {
            // Concatenating an empty string turns the editable text into a String; the result is
            // null only when no text box exists.
            contentString = s_TextEdit.getText() + "";
        }
        return contentString;
    }

    // 调起QQ钱包
    public void QQPay(String uid, String vkey, String zoneId, String pf)
    {
        ((Aegis)m_context).QQPay(uid, vkey, zoneId, pf);
    }

    // 设置输入法为不显示
    public void SetTextEditInVisible()
    {
        // Unlike ExcuteTextEditVisible, there is no null check here; this assumes the constructor
        // has run.
        s_TextEdit.SetInVisible();
    }

    // 设置输入法显示
    public void SetTextEditVisible( int textBoxType, int maxLangth, int posX,
        int posY, int width, int height, int formUid, int controlId, String curText )
    {
        s_TextEdit.SetVisible( textBoxType, maxLangth, posX, posY, width,
            height, formUid, controlId, curText );
    }
    
    // 设置是否可显示标志
    public void SetTextEditVisibleFlag( boolean visibleFlag)
    {
        if ( s_TextEdit != null)
        {
            s_TextEdit.SetVisibleFlag(visibleFlag);
        }
    }
    
    public void callExitDialog() {
    	// Shows the dialog built in InitExitDialog; its buttons either end the activity or restore
    	// focus to the game.
    	m_exitDialog.show();
    }
}
