package com.pay.ui.channel;

import android.widget.RadioGroup;

/**
 * A chosen face-value radio sets the screen's face value from the array, by the radio's child
 * position, and shows the cost row. A cleared group (-1) changes nothing.
 */
public class TelNumCheckedListener implements RadioGroup.OnCheckedChangeListener {
	private APTelCardPayActivity act;
	private int[] saveArr;

	public TelNumCheckedListener(APTelCardPayActivity act, int[] saveArr) {
		this.act = act;
		this.saveArr = saveArr;
	}

	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i).getId() == checkedId) {
				act.saveNumber = saveArr[i];
				act.hideInput();
				act.refreshCost();
			}
		}
	}
}
