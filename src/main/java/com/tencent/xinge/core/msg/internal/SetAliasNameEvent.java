/*
 * Tag event typed as alias setting; its fields and JSON come from TagEvent.
 */
package com.tencent.xinge.core.msg.internal;

public class SetAliasNameEvent extends TagEvent {

	@Override
	public int getType() {
		return SET_ALIAS_NAME_TYPE;
	}
}
