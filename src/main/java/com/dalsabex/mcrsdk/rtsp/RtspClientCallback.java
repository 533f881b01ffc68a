package com.dalsabex.mcrsdk.rtsp;

/**
 * 回调
 * 
 *
 */
public interface RtspClientCallback {
	
	/**
	 *码流数据回调
	 * 
	 * @param nSession 会话id
	 * @param iMediaDataType    媒体数据类型
	 * @param bytes    媒体数据
	 * @param nDataLen  数据长度
	 * @param nWidth   画面宽度
	 * @param nHeight   画面高度
	 * @param nFrameRate   帧率
	 */
	void onDataCallBack(int nSession, int iMediaDataType, byte[] bytes, int nDataLen, int nWidth, int nHeight,int nFrameRate);
	
	/**
	 *消息回调
	 * 
	 * @param nSession 会话id
	 * @param iMessageType  消息类型
	 * @param nErrorCode   错误码
	 * @param nSubErrorCode 子错误码
	 * @param dwUserData       用户数据
	 */
	void onMessageCallBack(int nSession, int iMessageType, int nErrorCode, int nSubErrorCode, int dwUserData);
}
