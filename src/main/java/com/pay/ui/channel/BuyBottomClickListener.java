package com.pay.ui.channel;

import android.view.View;

/**
 * Bottom buy button of the phone-card screen.
 */
public class BuyBottomClickListener implements View.OnClickListener {
	private APTelCardPayActivity act;

	public BuyBottomClickListener(APTelCardPayActivity act) {
		this.act = act;
	}

	public void onClick(View v) {
		act.hideInput();
		act.doPay();
	}
}
