/*
 * Lazily created singleton that owns one TaskQueue, built with a limit of 15, and forwards tasks
 * to it. getInstance is synchronized, so concurrent first calls create only one instance.
 */
package com.tellevel.iframily.connection;

import com.tellevel.iframily.threadpool.TaskObject;
import com.tellevel.iframily.threadpool.TaskQueue;

public class ConnectionLogic {
	private TaskQueue requestQueue;
	
	private static ConnectionLogic instance = null;
	private final static int maxCount = 15;
	
	private ConnectionLogic() {
		requestQueue = new TaskQueue(maxCount);
	}
	
	public synchronized static ConnectionLogic getInstance(){
		if (instance == null){
			instance = new ConnectionLogic();
		}
		return instance;
	}
	
	public void addRequest(TaskObject req){
		if (requestQueue != null){
			requestQueue.addTask(req);
		}
	}
	
	public void clearQueue(){
		requestQueue.terminateAllThread();
	}
}
