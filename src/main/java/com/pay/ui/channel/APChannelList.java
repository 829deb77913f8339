package com.pay.ui.channel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The pay channels of the buy info answer (filled by APGetBuyInfoAdapter): the recommended
 * channel, and the game's and the pay center's channel lists, one HashMap per channel with
 * "channelId", "channelName", "channelDiscount" and "channelReco" ("1" for the recommended one).
 */
public class APChannelList {
	private static APChannelList instance = null;

	private boolean isRecommend = false;
	private String recoChannelID = "";
	private String recoChannelName = "";
	private String recoChannelNameTop = "";
	private String recoChannelDiscount = "";
	private ArrayList<HashMap<String, String>> payGameChannelList = new ArrayList<HashMap<String, String>>();
	private ArrayList<HashMap<String, String>> payCenterChannelList = new ArrayList<HashMap<String, String>>();

	public static synchronized APChannelList singleton() {
		if (instance == null)
			instance = new APChannelList();
		return instance;
	}

	public void setRecommend(boolean isRecommend, String id, String name, String nameTop, String discount) {
		this.isRecommend = isRecommend;
		this.recoChannelID = id;
		this.recoChannelName = name;
		this.recoChannelNameTop = nameTop;
		this.recoChannelDiscount = discount;
	}

	public boolean getIsRecommend() { return isRecommend; }
	public String getRecoChannelID() { return recoChannelID; }
	public String getRecoChannelName() { return recoChannelName; }
	public String getRecoChannelNameTop() { return recoChannelNameTop; }
	public String getRecoChannelDiscount() { return recoChannelDiscount; }

	public ArrayList<HashMap<String, String>> getPayGameChannelList() { return payGameChannelList; }
	public void setPayGameChannelList(ArrayList<HashMap<String, String>> list) { this.payGameChannelList = list; }
	public ArrayList<HashMap<String, String>> getPayCenterChannelList() { return payCenterChannelList; }
	public void setPayCenterChannelList(ArrayList<HashMap<String, String>> list) { this.payCenterChannelList = list; }
}
