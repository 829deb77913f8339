/*
 * Builds and shows an alert with the given title and message on the activity, whose one positive
 * button, labelled 确定, just cancels it; each call replaces the dialog kept in the field.
 */
package com.pay.ui.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class APShowAlertDialog {
	private AlertDialog dialog;
	public void showAlertDialog(String title,String msg,Activity activity) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int id) {
        		dialog.cancel();
        	}
        });
        builder.setTitle(title).setMessage(msg);
        dialog = builder.create();
        dialog.show();
    }
}
