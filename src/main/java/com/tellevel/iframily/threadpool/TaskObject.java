package com.tellevel.iframily.threadpool;

import java.util.TimerTask;

/**
 * 异步请求任务对象接口
 * 
 *
 */
public interface TaskObject {
	//请求成功返回 = 0
	public static final int RESPONSE_SUCCESS = 0x0;
	//请求超时（等待）返回 = 1
	public static final int RESPONSE_TIMEOUT_ONRUN = 0x1;
	//请求超时（执行）返回 = 2
	public static final int RESPONSE_TIMEOUT_RUNNING = 0x2;
	/**
	 * 执行请求任务实体
	 */
	public void runTask() throws InterruptedException;

	/**
	 * 通知任务被取消
	 */
	public void onCancelTask();
	
	/**
	 * 返回请求结果
	 * @param state
	 */
	public void onTaskResponse(int state);
	
	/**
	 * 开始任务的超时计时
	 * 
	 */
	public void startTimeoutTimer();
	
	/**
	 * 停止任务的超时计时
	 */
	public void stopTimeoutTimer();
	/**
	 * 设置超时任务
	 */
	public void setTimeoutTask(TimerTask timeoutTask);
}
