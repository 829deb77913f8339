package com.pay.ui.common;

/**
 * Pay screen base that keeps whether the current payment started from a recommended channel's
 * buy button (true) or from the channel list (false).
 */
public class APDialogActivity extends APActivity {
	public static boolean isFromReco = false;
}
