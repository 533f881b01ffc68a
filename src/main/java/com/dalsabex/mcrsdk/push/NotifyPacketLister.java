package com.dalsabex.mcrsdk.push;

/**
 * Callback for the notify packets that the push connection receives; it is registered through
 * PushClient.addNotifyPacketLister.
 */
public interface NotifyPacketLister {
    /**
     * notify消息监听器
     * 
     * @param packet   notify消息
     */
	void onNotifyPacketListener(String packet);
}
