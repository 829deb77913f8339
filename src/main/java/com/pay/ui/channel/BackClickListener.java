package com.pay.ui.channel;

import android.view.View;

/**
 * Back button of the phone-card screen: returns to the previous screen.
 */
public class BackClickListener implements View.OnClickListener {
	private APTelCardPayActivity act;

	public BackClickListener(APTelCardPayActivity act) {
		this.act = act;
	}

	public void onClick(View v) {
		act.finish();
	}
}
