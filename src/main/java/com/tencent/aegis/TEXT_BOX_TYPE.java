package com.tencent.aegis;

/**
 * Values passed as textBoxType through ViewManager.SetTextEditVisible.
 */
interface TEXT_BOX_TYPE // 输入类型
{
	int TEXT_BOX_NUMBER 	= 0;	// 只能是数字
	int TEXT_BOX_ALL 		= 1;	// 所有字体
	int TEXT_BOX_PASSWORD 	= 2;	// 密码
}
