package com.dalsabex.mcrsdk.push;

/**
 * Java side of the native push library. initLib and finiLib are static, while connect, disConnect
 * and the listeners work on the single instance.
 */
public class PushClient {
	/**
	 * Push连接异常
	 */
	public static final int PUSH_CONNECTION_EXCEPTION = 100;

	private static PushClient mPushClient = null;

	private PushClient() {

	}

	/**
	 * 获取单例对象
	 * 
	 * @return PushClient实例
	 */
	public static PushClient getInstance() {
		// The first call creates the instance and every later call returns that same object.
		if (mPushClient == null) {
			mPushClient = new PushClient();
		}
		return mPushClient;
	}

	/**
	 * 初始化库
	 * 
	 * @return true 成功， false 失败
	 */
	public static native boolean initLib();

	/**
	 * 反初始化库
	 */
	public static native void finiLib();

	/**
	 * 登录
	 * 
	 * @param address 地址
	 * @param port 端口
	 * @param userName 用户名
	 * @return 1成功，0失败
	 */
	public native int connect(String address, int port, String userName);

	/**
	 * 断开连接
	 */
	public native void disConnect();

	/**
	 * 增加notify监听器
	 * 
	 * @param lister   NotifyPacketLister实例
	 * @return true成功，false失败
	 */
	public native boolean addNotifyPacketLister(NotifyPacketLister lister);

	/**
	 * 增加push状态监听器
	 * 
	 * @param listener   ConnectionListener实例
	 * @return true成功，false失败
	 */
	public native boolean addConnectionListener(ConnectionListener listener);
}
