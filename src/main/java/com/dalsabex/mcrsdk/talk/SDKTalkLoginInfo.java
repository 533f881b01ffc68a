/*
 * Login parameters as public fields: type defaults to TalkClientSDK.TYPE_CU (1) and codecType to
 * TYPE_G711 (1), while the others start as null or 0.
 */
package com.dalsabex.mcrsdk.talk;

public class SDKTalkLoginInfo {

	/*
	 * 0代表MPU，1代表CU
	 */
	public short type = TalkClientSDK.TYPE_CU;	
	
	/*
	 * 服务器IP，填MPU或者CU的任意一台IP都可以
	 */
	public String	servIP;		
	
	/*
	 *服务器端口
	 */
	public int	servPort;		
	
	/*
	 * App为手持设备分配的唯一身份标识符8~17字节
	 */
	public String puid;	
	
	/*
	 * 用户id
	 */
	public String	userID;		
	
	/*
	 * 密码
	 */
	public String	password;		
	
	/*
	 *语音编码格式，默认使用PCM G711编码，可设置成 0为PCM，1为G711,2为G722,3为G726
	 */
	public int	codecType = TalkClientSDK.TYPE_G711;
}
