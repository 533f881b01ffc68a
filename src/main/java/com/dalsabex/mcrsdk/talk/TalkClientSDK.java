package com.dalsabex.mcrsdk.talk;

/**
 * Java side of the native talk library. initLib and finiLib are static, while login, talk, group
 * and listener calls work on the single instance.
 */
public class TalkClientSDK{
	/**
	 * 前端设备
	 */
	public static final int TYPE_MPU = 0;

	/**
	 * 中心
	 */
	public static final int TYPE_CU = 1;

	/**
	 * 第三方监控平台 （对接第三方设备）
	 */
	public static final int TYPE_TD = 2;

	/**
	 * g711编码格式
	 */
	public static final int TYPE_G711 = 1;
	/**
	 * g722编码格式
	 */
	public static final int TYPE_G722 = 2;
	/**
	 * g726编码格式
	 */
	public static final int TYPE_G726 = 3;

	/**
	 * TYPE_MPU, TYPE_CU and TYPE_TD are values for SDKTalkLoginInfo.type, and TYPE_G711 to
	 * TYPE_G726 are values for codecType. PCM (0) has no constant here.
	 */
	private static TalkClientSDK mTalkClientSDK = null;

	/**
	 * The constructor is private, so instances come only from getInstance.
	 */
	private TalkClientSDK() {

	}

	/**
	 * 获取单例对象
	 * @return TalkClientSDK实例
	 */
	public static TalkClientSDK getInstance() {
		// The first call creates the instance and all later callers share it.
		if (mTalkClientSDK == null) {
			mTalkClientSDK = new TalkClientSDK();

		}
		return mTalkClientSDK;
	}

	/**
	 * 初始化库
	 * @return true成功，false失败
	 */
	public static native boolean initLib();

	/**
	 *反初始化库
	 */
	public static native void finiLib();

	/**
	 * 登录
	 * @param loginInfo SDKTalkLoginInfo实例
	 * @param userData 用户数据
	 * @return true成功，false失败
	 */
	public native boolean login(SDKTalkLoginInfo loginInfo, long userData);

	/**
	 * 注销
	 */
	public native void logout();

	/**
	 * 传PCM原始流
	 * @param data pcm数据
	 * @param dataLen pcm数据长度
	 * @return true成功，false失败
	 */
	public native boolean inputAudioData(byte[] data, int dataLen);

	/**
	  * 点对点
	 * @param callInfo SDKTalkCallInfo实例
	 * @return true成功，false失败
	 */
	public native boolean startTalk(SDKTalkCallInfo callInfo);

	/**
	 * 结束点对点
	 */
	public native void stopTalk();

	/**
	 * 加入组
	 * @param joinInfo SDKTalkGroupJoinInfo实例
	 * @return true成功，false失败
	 */
	public native boolean joinGroup(SDKTalkGroupJoinInfo joinInfo);

	/**
	 *退出组
	 * @return true成功，false失败
	 */
	public native boolean quitGroup();

	/**
	 * 开始组语音
	 * @return true成功，false失败
	 */
	public native boolean startGroupTalk();

	/**
	 * 停止组语音
	 */
	public native void stopGroupTalk();

	/**
	 * 发送信息
	 * 
	 * @param msgInfo SDKTalkMsgInfo实例
	 * @return true成功，false失败
	 */
	public native boolean sendMsg(SDKTalkMsgInfo msgInfo);

	/**
	 * 发送小组信息
	 * 
	 * @param groupMsgInfo SDKTalkGroupMsgInfo实例
	 * @return true成功，false失败
	 */
	public native boolean sendGroupMsg(SDKTalkGroupMsgInfo groupMsgInfo);

	/**
	 * 增加对讲pcm回调
	 * @param lister 对讲pcm回调实例
	 * @return true成功，false失败
	 */
	public native boolean addTalkPCMDataLister(TalkPCMDataLister lister);

	/**
	 *  添加对讲消息回调监听者
	 * @param listener TalkMsgListener实例
	 * @return true成功，false失败
	 */
	public native boolean addTalkMsgListener(TalkMsgListener listener);

	/**
	 * 添加对讲错误监听器
	 * @param listener TalkErrorListener实例
	 * @return true成功，false失败
	 */
	public native boolean addTalkErrorListener(TalkErrorListener listener);

	/**
	 * 获取错误码
	 * @return 错误码
	 */
	public native int getErrorCode();
}
