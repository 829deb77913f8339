/*
 * After each edit of the password field, the delete button found by its resource name is shown
 * while any text remains. It is hidden once the field is empty, as after PwdDelClickListener
 * clears it.
 */
package com.pay.ui.channel;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.pay.AndroidPay;
import com.pay.tool.APTools;

/**
 * Shows the password delete button while the field holds text.
 */
public class PwdTextWatcher implements TextWatcher {
	private APTelCardPayActivity act;

	public PwdTextWatcher(APTelCardPayActivity act) {
		this.act = act;
	}

	public void afterTextChanged(Editable s) {
		act.findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apCardPWDDel"))
				.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
