/*
 * Carries the settings for one preview stream as a mutable bean: every setter stores its argument
 * unchecked and every getter returns the stored value, so the public int constants are the only
 * statement of which codes are meant. Defaults select the sub stream, the internet network type,
 * PS packaging, H264, CIF resolution, bitrate 128 and framerate 15, with empty strings rather than
 * null for the address, camera code and token.
 */
package com.dalsabex.mcrsdk.rtsp;

/**
 * 预览信息封装
 *
 */
public class LiveInfo {

	/**
     * token参数
     */
	 public static final String TOKEN = "?token";

    /**
     * 主码流
     */
    public static final int STREAM_TYPE_MAIN = 0;

    /**
     * 子码流
     */
    public static final int STREAM_TYPE_SUB = 1;

    /**
     * RTP系统封装
     */
    public static final int SYSTEM_TYPE_RTP = 0;

    /**
     * PS系统封装
     */
    public static final int SYSTEM_TYPE_PS = 1;

    /**
     * MPEG4编码格式
     */
    public static final int VIDEO_TYPE_MPEG4 = 0;

    /**
     * H264编码格式
     */
    public static final int VIDEO_TYPE_H264 = 1;

    /**
     * 外网
     */
    public static final int NETWORK_TYPE_INTERNET = 1;

    /**
     * 本地网络
     */
    public static final int NETWORK_TYPE_LOCAL = 0;

    /**
     * 级联
     */
    public static final int CASCADE_TYPE_YES = 1;

    /**
     * 非级联
     */
    public static final int CASCADE_TYPE_NO = 0;

    //0扩展CIF，1QVGA，2CIF，3二分之一D1，4D1
	 public static final int QCIF  =0;
	 /**
	  * Resolution codes for setResolution, with values 0 to 4 as listed above.
	  */
	 public static final int QVAG  =1;
	 public static final int CIF   =2;
	 public static final int TWOCIF =3;
	 public static final int D1     =4;
	 /**
	  * The strings start empty rather than null, but the setters accept null, after which the
	  * getters return null.
	  */
	 private String magIp ="";
	 private int magPort=0;
	 private String cameraIndexCode = ""; 
	 /**
	  * cascadeFlag, mcuNetID and deviceNetID have no initializer, so they start at 0; for
	  * cascadeFlag that equals CASCADE_TYPE_NO.
	  */
	 private int cascadeFlag;
	 /**
	  * Defaults to STREAM_TYPE_SUB (1), so a caller that never calls setStreamType gets the sub
	  * stream, not the main one.
	  */
	 private int streamType=STREAM_TYPE_SUB; 
	 private int mcuNetID;
	 private int deviceNetID;
	 
	 private String token = "";
	 /**
	  * iPriority starts at 0, and nothing in this class orders or compares priorities.
	  */
	 private int iPriority=0;
	 /**
	  * Defaults to NETWORK_TYPE_INTERNET (1), not NETWORK_TYPE_LOCAL (0).
	  */
	 private int isInternet = NETWORK_TYPE_INTERNET;
	 private boolean bTranscode = false;
	 
	 /**
	  * The default is CIF, code 2; setResolution accepts any int, so values outside 0 to 4 are
	  * stored as given.
	  */
	 private int resolution = CIF;
	 private int bitrate=128;
	 private int framerate=15;
	 private int videotype = VIDEO_TYPE_H264;
	 /**
	  * Defaults to SYSTEM_TYPE_PS (1), while videotype defaults to VIDEO_TYPE_H264 (1); both
	  * setters take any int.
	  */
	 private int systemformat=SYSTEM_TYPE_PS;
	 
	public int getSystemformat() {
		return systemformat;
	}

	public void setSystemformat(int systemformat) {
		this.systemformat = systemformat;
	}

	public int getVideotype() {
		return videotype;
	}

	public void setVideotype(int videotype) {
		this.videotype = videotype;
	}

	public int getFramerate() {
		return framerate;
	}

	public void setFramerate(int framerate) {
		this.framerate = framerate;
	}

	public int getBitrate() {
		return bitrate;
	}

	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}

	public boolean isbTranscode() {
		return bTranscode;
	}

	public void setbTranscode(boolean bTranscode) {
		this.bTranscode = bTranscode;
	}

	public int getiPriority() {
		return iPriority;
	}

	public void setiPriority(int iPriority) {
		this.iPriority = iPriority;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getStreamType() {
		return streamType;
	}

	public void setStreamType(int streamType) {
		this.streamType = streamType;
	}

	public int getMagPort() {
		return magPort;
	}

	public void setMagPort(int magPort) {
		this.magPort = magPort;
	}

	public String getMagIp() {
		return magIp;
	}

	public void setMagIp(String magIp) {
		this.magIp = magIp;
	}
	
	public String getCameraIndexCode() {
		return cameraIndexCode;
	}
	
	public void setCameraIndexCode(String cameraIndexCode) {
		this.cameraIndexCode = cameraIndexCode;
	}
	
	public int getResolution() {
		return resolution;
	}
	
	public void setResolution(int resolution) {
		this.resolution = resolution;
	}

	public int getIsInternet() {
		return isInternet;
	}

	public void setIsInternet(int isInternet) {
		this.isInternet = isInternet;
	}

	public int getCascadeFlag() {
		return cascadeFlag;
	}

	public void setCascadeFlag(int cascadeFlag) {
		this.cascadeFlag = cascadeFlag;
	}

	public int getMcuNetID() {
		return mcuNetID;
	}

	public void setMcuNetID(int mcuNetID) {
		this.mcuNetID = mcuNetID;
	}

	public int getDeviceNetID() {
		return deviceNetID;
	}

	public void setDeviceNetID(int deviceNetID) {
		this.deviceNetID = deviceNetID;
	}
	
}
