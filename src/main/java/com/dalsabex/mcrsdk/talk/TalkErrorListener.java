package com.dalsabex.mcrsdk.talk;

/**
 * Registered through TalkClientSDK.addTalkErrorListener, and it receives a long userData value.
 */
public interface TalkErrorListener {
	/**
	 * 对讲错误回调
	 * @param errorCode 错误码
	 * @param msg 消息
	 * @param userData 用户数据
	 */
	void onTalkErrorListener(int errorCode, String msg, long userData);
}
