package com.pay.ui.channel;

import android.view.View;
import android.widget.EditText;

/**
 * The card number delete button empties its field; the watcher then hides the button.
 */
public class CardNumDelClickListener implements View.OnClickListener {
	private APTelCardPayActivity act;
	private EditText edit;

	public CardNumDelClickListener(APTelCardPayActivity act, EditText edit) {
		this.act = act;
		this.edit = edit;
	}

	public void onClick(View v) {
		edit.setText("");
	}
}
