package com.dalsabex.mcrsdk.talk;

/**
 * Registered through TalkClientSDK.addTalkPCMDataLister and receives PCM blocks with their size.
 */
public interface TalkPCMDataLister {
    /**
     * 传pcm回调，主要用于组对讲
     *	
     * @param dataType pcm数据类型
     *       
     * @param pcmDataBuffer pcm数据
     *       
     * @param pcmDataSize 数据大小
     *       
     * @param userData 回调用户数据
     */
	void onTalkPCMDataListener(int dataType, byte []pcmDataBuffer, int pcmDataSize, long userData);
}
