/*
 * Sets up the channel list. onCreate loads the layout and calls initPayType to fill the rows. It
 * then resolves one icon and one recommended-mark drawable per row and passes them, with the rows,
 * to APChannelListAdapter. A tap sends the row's channelId to one of the base class's pay methods,
 * which either start the token-then-save request or open a card screen. Back closes this screen.
 */
package com.pay.ui.channel;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.pay.AndroidPay;
import com.pay.tool.APTools;
import com.pay.ui.common.APDialogActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Channel list screen. Subclasses fill accountType and listItem in initPayType; each row shows the
 * channel's icon (drawable "ap_channel_" + its id), name, discount and recommended mark, and a
 * chosen row pays through that channel as the buy buttons do.
 */
public class APChannelActivity extends APRecoChannelActivity {
	/**
	 * Rows of the list, with one map per channel, read here by "channelId" and "channelName". The
	 * base initPayType leaves it empty, so a screen that does not refill it shows no rows.
	 */
	protected ArrayList<HashMap<String, String>> listItem;

	protected void initPayType() {
		listItem = new ArrayList<HashMap<String, String>>();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(APTools.reflectResouce(AndroidPay.game_R_className, "layout", "ap_channel"));
		// Must run before the loop below, which sizes both icon arrays from listItem.
		initPayType();

		int[] icons = new int[listItem.size()];
		int[] recoIcons = new int[listItem.size()];
		for (int i = 0; i < listItem.size(); i++) {
			// A channel with no matching drawable gets 0 from reflectResouce, which logs the miss.
			icons[i] = APTools.reflectResouce(AndroidPay.game_R_className, "drawable",
					"ap_channel_" + listItem.get(i).get("channelId"));
			recoIcons[i] = APTools.reflectResouce(AndroidPay.game_R_className, "drawable", "ap_channel_reco");
		}
		ListView list = (ListView) findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apChannelList"));
		list.setAdapter(new APChannelListAdapter(this, listItem, icons, recoIcons));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String channelId = listItem.get(position).get("channelId");
				String channelName = listItem.get(position).get("channelName");
				// Marks the payment as started from the list rather than from the recommended
				// channel's buy button, before any pay method runs.
				APDialogActivity.isFromReco = false;
				// An id outside these seven leaves the tap without effect.
				if (channelId.equals("kj")) {
					fastPay(channelId, channelName);
				} else if (channelId.equals("cft")) {
					tenpayPay(channelId, channelName);
				} else if (channelId.equals("qdqb")) {
					accountPay(channelId, channelName);
				} else if (channelId.equals("bank")) {
					bankPay(channelId, channelName);
				} else if (channelId.equals("mcard")) {
					telCardPay(channelId, channelName);
				} else if (channelId.equals("qqcard")) {
					qCardPay(channelId, channelName);
				} else if (channelId.equals("yb")) {
					ybPay(channelId, channelName);
				}
			}
		});

		((Button) findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apBackBtn")))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
	}
}
