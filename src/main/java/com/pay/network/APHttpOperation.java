/*
 * Callback that receives either the response body or a negative error code.
 */
package com.pay.network;

public interface APHttpOperation {
	void receiveSuccess(String msg);

	void receiveFailure(int iError);
	
}
