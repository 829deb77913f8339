/*
 * Tag event typed as alias deletion; its fields and JSON come from TagEvent.
 */
package com.tencent.xinge.core.msg.internal;

public class DelAliasNameEvent extends TagEvent {

	@Override
	public int getType() {
		return DEL_ALIAS_NAME_TYPE;
	}
}
