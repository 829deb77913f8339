/*
 * Tag event typed as tag setting; its fields and JSON come from TagEvent.
 */
package com.tencent.xinge.core.msg.internal;

public class SetTagEvent extends TagEvent {

	@Override
	public int getType() {
		return SET_TAG_TYPE;
	}
}
