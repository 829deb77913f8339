/*
 * Reuses APChannelActivity's channel screen for Q-coin top-ups: initPayType sets the Q-coin
 * account type and takes its list from APChannelList's pay-center list, and onCreate registers the
 * screen with pushActivity.
 */
package com.pay.ui.payCenter;

import android.os.Bundle;

import com.pay.network.adapter.APSaveAdapter;
import com.pay.ui.channel.APChannelActivity;
import com.pay.ui.channel.APChannelList;

import java.util.ArrayList;

public class APPayCenterChannelActivity extends APChannelActivity{
	@Override
	protected void initPayType() {
		accountType = APSaveAdapter.ACCOUNT_TYPE_QB;
		listItem = new ArrayList<>();
		listItem = APChannelList.singleton().getPayCenterChannelList();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pushActivity(this);
	}
}
