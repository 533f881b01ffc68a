/*
 * Plain public-field holder for a call request; its strings start as null.
 */
package com.dalsabex.mcrsdk.talk;

/**
 * 设备呼叫(关联设备)
 *
 */
public class SDKTalkCallInfo {

	public String deviceIndexCode;
	public String fromUserID;
	public String toUserID;
	/**
	 * 设备类型
	 */
	public int deviceType;
	public int channelNum;

}
