package com.pay.ui.channel;

import android.view.View;

/**
 * Top buy button of the phone-card screen.
 */
public class BuyTopClickListener implements View.OnClickListener {
	private APTelCardPayActivity act;

	public BuyTopClickListener(APTelCardPayActivity act) {
		this.act = act;
	}

	public void onClick(View v) {
		act.hideInput();
		act.doPay();
	}
}
