/*
 * Applies the timeout rule for one task when the timer fires. A task that is still waiting is
 * removed from its queue and told it timed out before running. A running task has its thread
 * stopped through the queue and is told it timed out while running. Tasks in any other state are
 * only logged, and nothing happens if either reference is null.
 */
package com.tellevel.iframily.threadpool;

import android.util.Log;

import java.util.TimerTask;

public class TimeoutTask extends TimerTask{
	/**
	 * 同一管理器中的请求队列
	 */
	private TaskQueue taskQueue = null;
	/**
	 * 需要进行超时判断的Task
	 */
	private TaskHandleImpl taskHandle = null;
	/**
	 * 构造函数
	 * @param queue
	 * @param task
	 */
	protected TimeoutTask(TaskQueue queue,TaskHandleImpl task) {
		taskQueue = queue;
		taskHandle = task;
	}
	
	public void run(){
		// If the task or the queue is null, the timer does nothing.
		if(taskHandle != null && taskQueue != null){
			//处理任务超时规则
			switch(taskHandle.getState()){
			case TaskHandle.TASK_STATE_INITIALIZE:
				Log.e("timeout state : ", "TASK_STATE_INITIALIZE");
				break;
			case TaskHandle.TASK_STATE_WAITING: //等待执行状态
				taskQueue.removeTask(taskHandle);
				taskHandle.getTaskObject().onTaskResponse(TaskObject.RESPONSE_TIMEOUT_ONRUN);
				break;
			case TaskHandle.TASK_STATE_RUNNING:	//运行状态
				taskQueue.terminateTaskRunning(taskHandle.getTaskThread(),taskHandle);
				taskHandle.getTaskObject().onTaskResponse(TaskObject.RESPONSE_TIMEOUT_RUNNING);
				break;
			case TaskHandle.TASK_STATE_FINISHED: //以完成状态的任务
				Log.e("timeout state : ", "TASK_STATE_FINISHED");
				// Since nothing follows the switch, return and break have the same effect here.
				return;
			case TaskHandle.TASK_STATE_CANCEL://以取消状态的任务
				Log.e("timeout state : ", "TASK_STATE_CANCEL");
				return;
			case TaskHandle.TASK_STATE_CANCELRUNNING://运行取消状态
				Log.e("timeout state : ", "TASK_STATE_CANCELRUNNING");
				break;
			}
		}
	}
}
