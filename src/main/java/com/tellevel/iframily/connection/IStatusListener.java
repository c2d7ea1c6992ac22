/*
 * The callbacks ConnectionTask uses to report a connection failure or a timeout.
 */
package com.tellevel.iframily.connection;

/**
 * 状态监听器，连接过程监听接口
 * 
 */
public interface IStatusListener {
	public void onConnError(int code, String str);

	public void onTimeOut(int code, String str);
}
