package com.dalsabex.mcrsdk.talk;

/**
 * Public fields, filled by the app before joinGroup.
 */
public class SDKTalkGroupJoinInfo {

	/*
	 * 1-255之间
	 */
	public short vChannel;	
	
	/*
	 * 对应通道的密码,当通道无密码是本参数无效，但建议填空字符串
	 */
	public String vChannelPsw;		
}
