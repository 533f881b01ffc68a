package com.dalsabex.mcrsdk.talk;

/**
 * Public fields, and both strings start null until the app sets them.
 */
public class SDKTalkMsgInfo {

	/*
	 * 消息发送目的用户ID
	 */
	public String toUserID;
	
	/*
	 * 消息内容
	 */
	public String msgContent;
	
}
