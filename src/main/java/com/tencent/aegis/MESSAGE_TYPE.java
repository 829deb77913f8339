/*
 * Codes stored under MSG_TYPE in a message's Bundle; MainHandler switches on them to drive the
 * text box and the third-party login, charge and float button calls.
 */
package com.tencent.aegis;

interface MESSAGE_TYPE // 消息types
{
	int SET_EDITTEXT_VISIBLE 	 = 10;			// 设置编辑框可见
	int SET_EDITTEXT_INVISIBLE	 = 11;			// 设置编辑框不可见
	int SET_EDITTEXT_VISIBLE_FLAG= 12;			// 设置编辑框可见标志
	int SET_EDITTEXT_VISIBLE_EXCUTE=13;         // 执行设置编辑框可见
	int THIRD_PARTY_OPEN_LOGIN_PAGE         = 1002;
	int THIRD_PARTY_OPEN_CHARGE_PAGE        = 1003;
	int THIRD_PARTY_SHOW_FLOAT_BUTTON       = 1005;
	int THIRD_PARTY_HIDE_FLOAT_BUTTON       = 1006;
}
