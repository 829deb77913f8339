/*
 * On each focus change, looks up the password highlight and delete button by resource name.
 * Gaining focus lights the field; losing it unlights the field and hides the button.
 */
package com.pay.ui.channel;

import android.view.View;
import android.widget.EditText;

import com.pay.AndroidPay;
import com.pay.tool.APTools;

/**
 * The password field is highlighted while it has the focus; losing it also hides its delete button.
 */
public class PwdFocusListener implements View.OnFocusChangeListener {
	private APTelCardPayActivity act;
	private EditText edit;

	public PwdFocusListener(APTelCardPayActivity act, EditText edit) {
		this.act = act;
		this.edit = edit;
	}

	public void onFocusChange(View v, boolean hasFocus) {
		int light = APTools.reflectResouce(AndroidPay.game_R_className, "id", "apTelCardPWDLight");
		View del = act.findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apCardPWDDel"));
		if (hasFocus) {
			act.editLight(light);
			// An empty field keeps the button hidden, so it appears only when there is something
			// to clear; PwdTextWatcher updates it as typing goes on.
			del.setVisibility(edit.getText().length() > 0 ? View.VISIBLE : View.GONE);
		} else {
			act.editNotLight(light);
			del.setVisibility(View.GONE);
		}
	}
}
