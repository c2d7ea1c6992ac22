package com.tellevel.iframily.threadpool;

/**
 * 用于表示异步请求任务
 * 
 *
 */
public interface TaskHandle {
	//初始状态 = 0
	public static final int TASK_STATE_INITIALIZE = 0x0;
	//等待执行状态 = 1
	public static final int TASK_STATE_WAITING = 0x1;
	//正在执行状态 = 2
	public static final int TASK_STATE_RUNNING = 0x2;
	//执行完成状态 = 3
	public static final int TASK_STATE_FINISHED = 0x3;
	//任务取消状态 = 4
	public static final int TASK_STATE_CANCEL = 0x4;
	//要求取消正在执行状态 = 5
	public static final int TASK_STATE_CANCELRUNNING = 0x5;
	
	/**
	 * 取消任务
	 * 
	 * @return
	 */
	public boolean cancel();
	/**
	 * 获取任务状态
	 * @return
	 */
	public int getState();
	/**
	 * 返回此请求任务中的任务实体
	 * @return
	 */
	public TaskObject getTaskObject();
}
