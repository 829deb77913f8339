package com.pay.ui.channel;

import android.view.View;

import com.pay.AndroidPay;
import com.pay.tool.APTools;

/**
 * A tap outside the inputs hides the keyboard and takes the highlight and the delete buttons off
 * both inputs.
 */
public class ContentClickListener implements View.OnClickListener {
	private APTelCardPayActivity act;

	public ContentClickListener(APTelCardPayActivity act) {
		this.act = act;
	}

	public void onClick(View v) {
		act.hideInput();
		act.editNotLight(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apTelCardNumLight"));
		act.editNotLight(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apTelCardPWDLight"));
		act.findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apCardNumDel")).setVisibility(View.GONE);
		act.findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apCardPWDDel")).setVisibility(View.GONE);
	}
}
