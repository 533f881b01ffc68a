package com.dalsabex.mcrsdk.talk;

/**
 * The fields are package-private, and both strings start null until code in this package sets
 * them.
 */
public class SDKTalkMsgInfo {

	/*
	 * 消息发送目的用户ID
	 */
	String toUserID;
	
	/*
	 * 消息内容
	 */
	String msgContent;
	
}
