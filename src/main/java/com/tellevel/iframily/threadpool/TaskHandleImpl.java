/*
 * Holds a task's state, which TaskQueue and cancel change; state and thread are volatile, so
 * workers and callers see updates without a lock.
 */
package com.tellevel.iframily.threadpool;

/**
 * A task given to a TaskQueue: its state and, while it runs, the thread running it.
 */
public class TaskHandleImpl implements TaskHandle {

	private TaskQueue taskQueue;
	private TaskObject taskObject;
	private volatile int state = TASK_STATE_INITIALIZE;
	private volatile Thread taskThread;

	protected TaskHandleImpl(TaskQueue queue, TaskObject task) {
		taskQueue = queue;
		taskObject = task;
	}

	/**
	 * A waiting task leaves the queue; a running one is asked to stop.
	 */
	@Override
	public boolean cancel() {
		// Locks on the queue, the same lock that TaskQueue's methods use, so the state cannot
		// change between this check and the removal.
		synchronized (taskQueue) {
			if (state == TASK_STATE_WAITING) {
				taskQueue.removeTask(this);
			} else if (state == TASK_STATE_RUNNING) {
				// A running task is only marked here; nothing in this method interrupts its
				// thread.
				state = TASK_STATE_CANCELRUNNING;
			} else {
				return false;
			}
		}
		// Called outside the lock, so onCancelTask runs without holding the queue.
		taskObject.stopTimeoutTimer();
		taskObject.onCancelTask();
		return true;
	}

	@Override
	public int getState() {
		return state;
	}

	@Override
	public TaskObject getTaskObject() {
		return taskObject;
	}

	public Thread getTaskThread() {
		return taskThread;
	}

	void setState(int state) {
		this.state = state;
	}

	void setTaskThread(Thread thread) {
		taskThread = thread;
	}
}
