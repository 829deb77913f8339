/*
 * Adapts a list of HashMap rows to payment channel list items: each row supplies a channel name, a
 * discount and a recommendation flag, and getView turns them into an icon, a label and an optional
 * badge.
 */
package com.pay.ui.channel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pay.AndroidPay;
import com.pay.tool.APTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class APChannelListAdapter extends BaseAdapter {
	private List channelList = new ArrayList();
	private Context context;
	/**
	 * Parallel to channelList: entry i is the icon for row i, so it needs at least as many entries
	 * as the list has rows.
	 */
	private int[] iconResIds;
	/**
	 * Also indexed by row position, but read only for rows whose channelReco is "1".
	 */
	private int[] recoIconResIds;

	public APChannelListAdapter(Context context, List channelList, int[] iconImg, int[] recoIconResIds) {
		this.context = context;
		this.channelList = channelList;
		this.iconResIds = iconImg;
		this.recoIconResIds = recoIconResIds;
	}

	public int getCount() {
		return channelList.size();
	}

	public Object getItem(int position) {
		return channelList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = LayoutInflater.from(context).inflate(APTools.reflectResouce(AndroidPay.game_R_className,"layout", "ap_channel_item"), null);
		String channelName = (String) ((HashMap) channelList.get(position)).get("channelName");
		String channelDiscount = (String) ((HashMap) channelList.get(position)).get("channelDiscount");
		ImageView icon = (ImageView) v.findViewById(APTools.reflectResouce(AndroidPay.game_R_className,"id", "apChannelIcon"));
		TextView channelTv = (TextView) v.findViewById(APTools.reflectResouce(AndroidPay.game_R_className,"id", "apChannelText"));
		ImageView recoIcon = (ImageView) v.findViewById(APTools.reflectResouce(AndroidPay.game_R_className,"id", "apChannelRecoIcon"));
		
		icon.setImageResource(iconResIds[position]);
		
		// No discount, an empty one or "100" shows the bare name; otherwise the discount and 折 are
		// appended, so name "A" with discount "85" shows "A85折".
		if(channelDiscount == null || channelDiscount.length() == 0 || channelDiscount.equals("100")){
			channelTv.setText(channelName);
		}else{
			channelTv.setText(channelName + channelDiscount + "折");
		}
		// Only the value "1" shows the badge; any other value removes the badge view from the
		// layout with GONE.
		if( ((String) ((HashMap) channelList.get(position)).get("channelReco")).equals("1") ){
			recoIcon.setImageResource(recoIconResIds[position]);
		}else{
			recoIcon.setVisibility(View.GONE);
		}

		return v;
	}
}
