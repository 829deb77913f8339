package com.pay.ui.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Base of every pay screen: the wait dialog, the account type in use, the toast, and the stack of
 * open pay screens that popActivity closes all at once.
 */
public class APActivity extends Activity {
	private static ArrayList<Activity> activityStack = new ArrayList<Activity>();

	public ProgressDialog waitDialog;
	public int accountType = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		waitDialog = new ProgressDialog(this);
		waitDialog.setMessage("请稍候...");
		waitDialog.setCancelable(false);
	}

	/**
	 * Adds a pay screen to the stack. A screen pushed twice (by its class and its subclass) is
	 * kept once.
	 */
	public void pushActivity(Activity activity) {
		if (!activityStack.contains(activity)) {
			activityStack.add(activity);
		}
	}

	/**
	 * Closes every pay screen on the stack, this one included, and empties it.
	 */
	public void popActivity() {
		ArrayList<Activity> open = new ArrayList<Activity>(activityStack);
		activityStack.clear();
		for (int i = open.size() - 1; i >= 0; i--) {
			open.get(i).finish();
		}
		finish();
	}

	public void ShowToastTips(String tips) {
		Toast.makeText(this, tips, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The screen's title (its label), used by APTabActivity for the tab buttons.
	 */
	public String getActivityTitle() {
		CharSequence title = getTitle();
		return title == null ? "" : title.toString();
	}
}
