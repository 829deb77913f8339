package com.pay.ui.channel;

import android.view.View;
import android.widget.EditText;

import com.pay.AndroidPay;
import com.pay.tool.APTools;

/**
 * The card number field is highlighted while it has the focus; losing it also hides its delete button.
 */
public class CardNumFocusListener implements View.OnFocusChangeListener {
	private APTelCardPayActivity act;
	private EditText edit;

	public CardNumFocusListener(APTelCardPayActivity act, EditText edit) {
		this.act = act;
		this.edit = edit;
	}

	public void onFocusChange(View v, boolean hasFocus) {
		int light = APTools.reflectResouce(AndroidPay.game_R_className, "id", "apTelCardNumLight");
		View del = act.findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apCardNumDel"));
		if (hasFocus) {
			act.editLight(light);
			del.setVisibility(edit.getText().length() > 0 ? View.VISIBLE : View.GONE);
		} else {
			act.editNotLight(light);
			del.setVisibility(View.GONE);
		}
	}
}
