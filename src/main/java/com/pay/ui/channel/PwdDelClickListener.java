package com.pay.ui.channel;

import android.view.View;
import android.widget.EditText;

/**
 * The password delete button empties its field; the watcher then hides the button.
 */
public class PwdDelClickListener implements View.OnClickListener {
	private APTelCardPayActivity act;
	private EditText edit;

	public PwdDelClickListener(APTelCardPayActivity act, EditText edit) {
		this.act = act;
		this.edit = edit;
	}

	public void onClick(View v) {
		edit.setText("");
	}
}
