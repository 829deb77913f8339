/*
 * Payment-channel list for game purchases: initPayType, the base activity's hook, sets the account
 * type and takes its items from APChannelList's game channel list, and onCreate registers the
 * screen with pushActivity.
 */
package com.pay.ui.payGame;

import android.os.Bundle;

import com.pay.tool.APDataInterface;
import com.pay.ui.channel.APChannelActivity;
import com.pay.ui.channel.APChannelList;

import java.util.ArrayList;

public class APPayGameChannelActivity extends APChannelActivity {

	@Override
	protected void initPayType() {
		accountType = APDataInterface.singleton().getAcctType();
		listItem = new ArrayList<> ();
		listItem = APChannelList.singleton().getPayGameChannelList();
	}
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.pushActivity(this);		
	}
	
}
