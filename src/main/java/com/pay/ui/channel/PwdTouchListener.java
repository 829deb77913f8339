package com.pay.ui.channel;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.pay.AndroidPay;
import com.pay.tool.APTools;

/**
 * A touch on the password field highlights it, takes the highlight off the other field and shows the
 * delete button when there is text. The touch goes on to the field.
 */
public class PwdTouchListener implements View.OnTouchListener {
	private APTelCardPayActivity act;
	private EditText edit;

	public PwdTouchListener(APTelCardPayActivity act, EditText edit) {
		this.act = act;
		this.edit = edit;
	}

	public boolean onTouch(View v, MotionEvent event) {
		act.editLight(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apTelCardPWDLight"));
		act.editNotLight(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apTelCardNumLight"));
		if (edit.getText().length() > 0) {
			act.findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apCardPWDDel")).setVisibility(View.VISIBLE);
		}
		edit.setCursorVisible(true);
		return false;
	}
}
