/*
 * Base callback holding a Handler and target code for subclasses; both callbacks do nothing unless
 * overridden.
 */
package com.pay.network;

import android.os.Handler;

public abstract class APNetAdapter implements APHttpOperation {
	protected Handler handler;

	protected int targetCode;

	public APNetAdapter(Handler handler, int targetCode) {
		this.handler = handler;
		this.targetCode = targetCode;
	}
	
	@Override
	public void receiveSuccess(String msg) {
	}

	@Override
	public void receiveFailure(int iError) {
	}

}
