package com.dalsabex.mcrsdk.push;

/**
 * Callback for a push connection that closes on error; it is registered through
 * PushClient.addConnectionListener.
 */
public interface ConnectionListener {
    /**
     * push连接状态监听器
     * 
     * @param errorCode   错误码
     */                    
	void connectionClosedOnError(int errorCode);
}
