/*
 * Bundle keys under which senders store the fields that MainHandler.handleMessage reads back: the
 * message type, text box geometry and settings, and the server id and role name for the charge
 * page.
 */
package com.tencent.aegis;

interface MESSAGE_STRUCT //参数结构
{
	String MSG_TYPE             = "msg_type";
	String MSG_TEXTBOX_TYPE 	= "msg_textboxtype";
	String MSG_INPUTMAXLENGTH 	= "msg_maxlength";
	String MSG_WIDTH 			= "msg_width";
	String MSG_HEIGHT 			= "msg_height";
	String MSG_POSX 			= "msg_posX";
	String MSG_POSY 			= "msg_posY";
	String MSG_FORMUID 			= "msg_formuid";
	String MSG_CONTROLUID 		= "msg_controluid";
	String MSG_CURTEXT 			= "msg_curtext";
	String MSG_LOGIN_SERVER_ID 	= "msg_login_serverid";
	String MSG_ROLE_NAME		= "msg_role_name";
	String MSG_VISIBLE_FLAG		= "msg_visible_flag";
}
