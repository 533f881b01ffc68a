package com.dalsabex.mcrsdk.talk;

/**
 * Registered through addTalkMsgListener. fromUserID arrives as an int, while the SDKTalk info
 * classes hold user IDs as String.
 */
public interface TalkMsgListener {
    /**
     * 对讲消息回调
     * @param fromUserID 用户id
     * @param msgType 消息类型
     * @param msg 消息
     * @param userData 用户数据
     */
	void onTalkMsgListener(int fromUserID, String msgType, String msg,long userData);
}
