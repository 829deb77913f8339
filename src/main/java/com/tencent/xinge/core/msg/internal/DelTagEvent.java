/*
 * Tag event typed as tag deletion; its fields and JSON come from TagEvent.
 */
package com.tencent.xinge.core.msg.internal;

public class DelTagEvent extends TagEvent {

	@Override
	public int getType() {
		return DEL_TAG_TYPE;
	}
}
