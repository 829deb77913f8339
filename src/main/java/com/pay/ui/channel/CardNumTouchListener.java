package com.pay.ui.channel;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.pay.AndroidPay;
import com.pay.tool.APTools;

/**
 * A touch on the card number field highlights it, takes the highlight off the other field and shows the
 * delete button when there is text. The touch goes on to the field.
 */
public class CardNumTouchListener implements View.OnTouchListener {
	private APTelCardPayActivity act;
	private EditText edit;

	public CardNumTouchListener(APTelCardPayActivity act, EditText edit) {
		this.act = act;
		this.edit = edit;
	}

	public boolean onTouch(View v, MotionEvent event) {
		act.editLight(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apTelCardNumLight"));
		act.editNotLight(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apTelCardPWDLight"));
		if (edit.getText().length() > 0) {
			act.findViewById(APTools.reflectResouce(AndroidPay.game_R_className, "id", "apCardNumDel")).setVisibility(View.VISIBLE);
		}
		edit.setCursorVisible(true);
		return false;
	}
}
