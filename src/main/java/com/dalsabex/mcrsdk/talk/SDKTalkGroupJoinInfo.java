package com.dalsabex.mcrsdk.talk;

/**
 * The fields are package-private, so only code in this package can fill them.
 */
public class SDKTalkGroupJoinInfo {

	/*
	 * 1-255之间
	 */
	short vChannel;	
	
	/*
	 * 对应通道的密码,当通道无密码是本参数无效，但建议填空字符串
	 */
	String vChannelPsw;		
}
