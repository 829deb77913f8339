/*
 * Carries out requests on its Looper's thread. Each Message holds its type under MSG_TYPE and its
 * arguments under further Bundle keys, and handleMessage routes it to ThirdPartyAccessManger, to
 * ViewManager's text box or to the QQ wallet payment. The constructor publishes the newest
 * instance in a static field so senders can reach it.
 */
package com.tencent.aegis;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MainHandler extends Handler
{
	public static MainHandler mainhandler_instance = null;

	public MainHandler(Looper looper)
	{
		super(looper);
		// Each construction replaces the static reference, so senders reach the most recently
		// created handler.
		mainhandler_instance = this;
	}

	@Override
	public void handleMessage(Message msg)
	{
		Bundle 	data = msg.getData();
		// The type comes from the Bundle, not from msg.what; a message without a MSG_TYPE key
		// reads 0 and falls to default.
		int 	type = data.getInt(MESSAGE_STRUCT.MSG_TYPE);

		switch (type)
		{
		case MESSAGE_TYPE.THIRD_PARTY_OPEN_LOGIN_PAGE:
		    ThirdPartyAccessManger.getInstance().OpenLoginPage();
		    break;
		case MESSAGE_TYPE.THIRD_PARTY_OPEN_CHARGE_PAGE:
		    int serverId = data.getInt(MESSAGE_STRUCT.MSG_LOGIN_SERVER_ID);
		    String roleName = data.getString(MESSAGE_STRUCT.MSG_ROLE_NAME);
		    ThirdPartyAccessManger.getInstance().OpenChargePage(serverId,roleName);
		    break;
		case MESSAGE_TYPE.THIRD_PARTY_SHOW_FLOAT_BUTTON:
		    ThirdPartyAccessManger.getInstance( ).showFloatButton();
		    break;
		case MESSAGE_TYPE.THIRD_PARTY_HIDE_FLOAT_BUTTON:
		    ThirdPartyAccessManger.getInstance().hideFloatButton();
		    break;
		case MESSAGE_TYPE.SET_EDITTEXT_VISIBLE:
		{
			int textBoxType  = data.getInt(MESSAGE_STRUCT.MSG_TEXTBOX_TYPE);
			int maxLangth  	 = data.getInt(MESSAGE_STRUCT.MSG_INPUTMAXLENGTH);
			int posX 	 	 = data.getInt(MESSAGE_STRUCT.MSG_POSX);
			int posY 		 = data.getInt(MESSAGE_STRUCT.MSG_POSY);
			int width 		 = data.getInt(MESSAGE_STRUCT.MSG_WIDTH);
			int height  	 = data.getInt(MESSAGE_STRUCT.MSG_HEIGHT);
			int formUid 	 = data.getInt(MESSAGE_STRUCT.MSG_FORMUID);
			int controlId  	 = data.getInt(MESSAGE_STRUCT.MSG_CONTROLUID);
			String curText 	 = data.getString(MESSAGE_STRUCT.MSG_CURTEXT);
			// Needs ViewManager.viewmanager_instance to have been set by a ViewManager
			// constructor.
			ViewManager.viewmanager_instance.SetTextEditVisible(textBoxType,maxLangth,
					posX,posY,width,height,formUid,controlId,curText);
			break;
		}
		case MESSAGE_TYPE.SET_EDITTEXT_INVISIBLE:
		    ViewManager.viewmanager_instance.SetTextEditInVisible( );
		    break;
		// QQ钱包支付
        case 1001:
        {
            // Code 1001 is a literal outside MESSAGE_TYPE, and its arguments use plain string keys
            // rather than MESSAGE_STRUCT constants.
            String uid = data.getString("uid");
            String vkey = data.getString("vkey");
            String zoneId = data.getString("zoneid");
            String pf = data.getString("pfid");
            
            ViewManager.viewmanager_instance.QQPay(uid, vkey, zoneId, pf);
            break;
        }
        
		// Codes 12 and 13 (visible flag and execute) are not handled here and fall through to
		// default along with unknown types.
		default:
            break;
		}
	}
}
