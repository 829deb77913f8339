/*
 * Extends SimpleAdapter to stripe rows and color the amount text: rows alternate between the two
 * rowColors, and the apPayOrSaveText view turns red or green from the sign of the row's "pay"
 * value.
 */
package com.pay.ui.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.pay.AndroidPay;
import com.pay.tool.APTools;

import java.util.ArrayList;
import java.util.HashMap;

public class APSimpleAdapter extends SimpleAdapter {
	private ArrayList data;
	private int rowColors[] = {0xFFFFFFFF,0xFFEDEEEF};
	private int textColors[] = {0xFFCD211E,0xFF3E9E0F};

	public APSimpleAdapter(Context context, ArrayList data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		this.data = data;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
	   View v = super.getView(position, convertView, parent);
	   // Position 3 gives 3 % 2 = 1, the light gray 0xFFEDEEEF; even positions are white.
	   int colorPos = position % rowColors.length;  
       v.setBackgroundColor(rowColors[colorPos]);  
       TextView tv = (TextView) v.findViewById(APTools.reflectResouce(AndroidPay.game_R_className,"id","apPayOrSaveText"));
       // A "pay" of "-20" starts with "-" and is shown red; any other first character is shown
       // green.
       String sign = ((String) ((HashMap) data.get(position)).get("pay")).substring(0, 1);
       if( sign.equals("-")){
    	   tv.setTextColor(textColors[0]);
       }else{
    	   tv.setTextColor(textColors[1]);
       }
	   return v;
	}
}
