package com.dalsabex.mcrsdk;

/**
 * Loads the three native libraries once, in the order listed, before any native method in this
 * class runs.
 */
public class MCRSDK{
	static {
		System.loadLibrary("SystemTransform");
		System.loadLibrary("gnustl_shared");
		System.loadLibrary("MCRSDK");
	}

    /** 
     * 初始化SDK，只有成功调用SDK其他接口才有效。此接口需进程初始化调用一次即可
     *	
     * @return true - 成功，false - 失败
     */
	public static native boolean init();

	public static native boolean fini();

    /** 
     * 设置打印用途
     *	
     * @param nLevel
     * @param szPath
     * @return true - 成功，false - 失败
     */
	public static native boolean setPrint(int nLevel, String szPath);
}
