/*
 * Holds a calendar date and time as six int fields, each reached through a getter and setter that
 * does no validation.
 */
package com.dalsabex.mcrsdk.rtsp;

/**
 * 绝对时间
 *
 */
public class ABS_TIME {

    /**
     * No setter checks ranges, so a month of 13 or a negative second is stored exactly as given.
     */
    private int dwYear;   /**年*/
    private int dwMonth;  /**月*/
    private int dwDay;    /**日*/
    private int dwHour;   /**时*/
    private int dwMinute; /**分*/
    private int dwSecond; /**秒*/

    /**
     * A new instance has every field at 0, including month and day, so it is not a real date until
     * the setters run.
     */
    public ABS_TIME() {   
    	this.dwYear = 0; 
    	this.dwMonth = 0;  
    	this.dwDay = 0;    
    	this.dwHour = 0;   
    	this.dwMinute = 0; 
    	this.dwSecond = 0;
	}   

	public int getYear() {
		return dwYear;
	}

	public void setYear(int dwYear) {
		this.dwYear = dwYear;
	}

	public int getMonth() {
		return dwMonth;
	}

	public void setMonth(int dwMonth) {
		this.dwMonth = dwMonth;
	}

	public int getDay() {
		return dwDay;
	}

	public void setDay(int dwDay) {
		this.dwDay = dwDay;
	}

	public int getHour() {
		return dwHour;
	}

	public void setHour(int dwHour) {
		this.dwHour = dwHour;
	}

	public int getMinute() {
		return dwMinute;
	}

	public void setMinute(int dwMinute) {
		this.dwMinute = dwMinute;
	}

	public int getSecond() {
		return dwSecond;
	}

	public void setSecond(int dwSecond) {
		this.dwSecond = dwSecond;
	}
}
