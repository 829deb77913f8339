/*
 * Fills the labels, buttons and input hints of each payment screen with the wording inherited from
 * APWording. A single shared instance is bound to the current activity through initActivity, and
 * each init method then looks up views by id name in the game's R class and sets text or hints on
 * them. Callers must call singleton, then initActivity, then the init method that matches the
 * layout on screen.
 */
package com.pay.ui.wording;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pay.AndroidPay;
import com.pay.tool.APTools;
import com.pay.ui.common.APActivity;

public class APTextConfig extends APWording {
	/**
	 * Created lazily on the first singleton call and kept for the life of the process, so it
	 * refers to whichever activity was bound last.
	 */
	private static APTextConfig instance = null;

	/**
	 * Every init method reads views from this activity, so it must be set before any of them runs,
	 * or they throw NullPointerException.
	 */
	private APActivity activity;

	public static APTextConfig singleton() {
		if (instance == null) {
			instance = new APTextConfig();
		}
		return instance;
	}

	/**
	 * Writes through the static instance rather than this, so singleton must have run at least
	 * once before this is called.
	 */
	public void initActivity(APActivity activity) {
		instance.activity = activity;
	}

	/**
	 * Sets the pay-center title, Q-coin labels, prompts, both buttons and the other-amount hint.
	 * Each id must exist in the current layout, because findViewById returns null for a missing
	 * view and the chained setText call then throws.
	 */
	public void initPayCenterText() {
		((TextView) activity.findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apPayTittle")))
				.setText(this.apTitle);
		((TextView) activity.findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apSaveQb")))
				.setText(this.apSaveQb);
		((TextView) activity.findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apQbRate")))
				.setText(this.apQbRate);
		((TextView) activity.findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apPayNumberPrompt")))
				.setText(this.apPayNumberPrompt);
		((TextView) activity.findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apGameUnit")))
				.setText(this.apGameUnit);
		((TextView) activity.findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apCostPromt")))
				.setText(this.apCostPromt);
		((TextView) activity.findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apPayMoneyUnit")))
				.setText(this.apPayMoneyUnit);
		((Button) activity.findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apBackBtn")))
				.setText(this.apBackGameBtn);
		((Button) activity.findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apBuyTopBtn")))
				.setText(this.apBuyNowBtn);
		((EditText) activity.findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apPayNumElse")))
				.setHint(this.apPayNumElseHint);
	}

	/**
	 * Three labels (apPayNumberPrompt, apPayAmtPrompt and apPayNumPrompt) all receive the same
	 * apPayNumberPrompt wording. The money label gets apCostPromt, and both amount edit fields get
	 * hints. Every id listed must exist in the layout bound by initActivity.
	 */
	public void initPayGameText() {
		((TextView) this.activity.findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apPayTittle")))
				.setText(this.apTitle);
		((TextView) this.activity.findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apPayNumberPrompt")))
				.setText(this.apPayNumberPrompt);
		((TextView) this.activity.findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apPayAmtPrompt")))
				.setText(this.apPayNumberPrompt);
		((TextView) this.activity.findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apPayAmtUnit")))
				.setText(this.apPayMoneyUnit);
		((TextView) this.activity.findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apPayNumPrompt")))
				.setText(this.apPayNumberPrompt);
		((TextView) this.activity.findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apPayMoneyPrompt")))
				.setText(this.apCostPromt);
		((TextView) this.activity.findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apPayMoneyUnit")))
				.setText(this.apPayMoneyUnit);

		((Button) this.activity.findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apBackBtn")))
				.setText(this.apBackGameBtn);
		((Button) this.activity.findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apBuyTopBtn")))
				.setText(this.apBuyNowBtn);
		((EditText) this.activity.findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apPayNumElse")))
				.setHint(this.apPayNumElseHint);
		((EditText) this.activity.findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apPayNumEdit")))
				.setHint(this.apPayNumHint);
	}

	/**
	 * Only three views are touched here. Note that the title id is apPageTittle, not apPayTittle
	 * as on the other screens, so the password layout must define that id.
	 */
	public void initPayPasswordText() {
		((TextView) this.activity.findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apPageTittle")))
				.setText(this.apTitle);

		((TextView) this.activity.findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apPayPWDPrompt")))
				.setText(this.apPayPWDPrompt);

		((EditText) this.activity.findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apPayPWDEdit")))
				.setHint(this.apPayPWDHint);
	}

	/**
	 * Both buy buttons show the same buy-now text. The back button shows apLastStep instead of
	 * apBackGameBtn, which marks the card screens as a step after the pay center.
	 */
	public void initQCardPayText() {
		((TextView) this.activity.findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apPayTittle")))
				.setText(this.apQCardTittle);

		((TextView) this.activity.findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apPayNumPrompt")))
				.setText(this.apPayNumberPrompt);

		((TextView) this.activity.findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apPayMoneyPrompt")))
				.setText(this.apCostPromt);

		((TextView) this.activity.findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apPayMoneyUnit")))
				.setText(this.apPayMoneyUnit);
		((Button) this.activity.findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apBackBtn")))
				.setText(this.apLastStep);
		((Button) this.activity.findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apBuyTopBtn")))
				.setText(this.apBuyNowBtn);
		((Button) this.activity.findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apBuyBottomBtn")))
				.setText(this.apBuyNowBtn);

		((EditText) this.activity.findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apQCardNumEdit")))
				.setHint(this.apQCardNumEdit);
		((EditText) this.activity.findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apQCardPWDEdit")))
				.setHint(this.apQCardPWDEdit);
	}

	/**
	 * Mirrors initQCardPayText with phone-card wording, except that the money prompt uses
	 * apPayMoneyPrompt rather than apCostPromt.
	 */
	public void initTelCardPayText() {
		((TextView) this.activity.findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apPayTittle")))
				.setText(this.apTelCardTittle);

		((TextView) this.activity.findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apPayNumberPrompt")))
				.setText(this.apPayNumberPrompt);

		((TextView) this.activity.findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apPayMoneyPrompt")))
				.setText(this.apPayMoneyPrompt);

		((TextView) this.activity.findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apPayMoneyUnit")))
				.setText(this.apPayMoneyUnit);
		((Button) this.activity.findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apBackBtn")))
				.setText(this.apLastStep);
		((Button) this.activity.findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apBuyTopBtn")))
				.setText(this.apBuyNowBtn);
		((Button) this.activity.findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apBuyBottomBtn")))
				.setText(this.apBuyNowBtn);

		((EditText) this.activity.findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apTelCardNumEdit")))
				.setHint(this.apTelCardNumEdit);
		((EditText) this.activity.findViewById(APTools.reflectResouce(
				AndroidPay.game_R_className, "id", "apTelCardPWDEdit")))
				.setHint(this.apTelCardPWDEdit);
	}
}
