/*
 * Plain public-field holder; vChannel starts at 0 and msgContent at null.
 */
package com.dalsabex.mcrsdk.talk;

public class SDKTalkGroupMsgInfo {

	/*
	 * 1-255之间，要发送的目的群组通道号
	 */
	public short vChannel;	
	
	/*
	 * 消息内容
	 */
	public String msgContent;

}
