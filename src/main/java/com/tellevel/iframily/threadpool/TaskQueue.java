/*
 * addTask queues a handle and wakes a worker. Workers loop in runTasks, taking tasks from the
 * front while holding the queue's lock and running them after releasing it. The lock is the
 * TaskQueue itself, and waitingTasks, workers and idleThreads change only while it is held. A
 * worker keeps running only while it is listed in workers; once terminateTaskRunning or
 * terminateAllThread removes it, it exits after its current task.
 */
package com.tellevel.iframily.threadpool;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Runs the tasks given to it, in order, on up to maxThreads worker threads. Each task gets a
 * TimeoutTask (through setTimeoutTask) and its timeout timer starts when it is queued, so the
 * timeout covers both the wait and the run.
 */
public class TaskQueue {

	private final LinkedList<TaskHandleImpl> waitingTasks = new LinkedList<TaskHandleImpl>();
	private final List<Thread> workers = new ArrayList<Thread>();
	private final int maxThreads;
	/**
	 * Workers waiting in wait(); the count lets addTask start a worker only when the idle ones
	 * cannot take all the waiting tasks.
	 */
	private int idleThreads = 0;

	public TaskQueue(int threads) {
		maxThreads = threads;
	}

	public synchronized TaskHandle addTask(TaskObject task) {
		TaskHandleImpl handle = new TaskHandleImpl(this, task);
		task.setTimeoutTask(new TimeoutTask(this, handle));
		handle.setState(TaskHandle.TASK_STATE_WAITING);
		waitingTasks.addLast(handle);
		task.startTimeoutTimer();
		// With 0 idle, 2 waiting and 1 of 3 workers, a second worker starts; with 2 idle and 2
		// waiting, none does.
		if (idleThreads < waitingTasks.size() && workers.size() < maxThreads) {
			startWorker();
		}
		// Wakes one idle worker to take the new task.
		notify();
		return handle;
	}

	/**
	 * Takes a waiting task out of the queue; it will not run.
	 */
	public synchronized boolean removeTask(TaskHandleImpl handle) {
		if (waitingTasks.remove(handle)) {
			handle.setState(TaskHandle.TASK_STATE_CANCEL);
			return true;
		}
		return false;
	}

	/**
	 * Ends a running task: its thread is interrupted and leaves the pool once the task returns;
	 * a new worker takes over the waiting tasks.
	 */
	public synchronized void terminateTaskRunning(Thread thread, TaskHandleImpl handle) {
		// Ignores a stale request, such as a timeout firing after the task has finished or moved
		// to another thread.
		if (thread == null || handle.getTaskThread() != thread || handle.getState() != TaskHandle.TASK_STATE_RUNNING) {
			return;
		}
		handle.setState(TaskHandle.TASK_STATE_CANCELRUNNING);
		// Removed before the interrupt, so once runTask returns the thread finds it is no longer
		// in workers and exits.
		workers.remove(thread);
		thread.interrupt();
		if (idleThreads < waitingTasks.size() && workers.size() < maxThreads) {
			startWorker();
		}
	}

	/**
	 * Drops the waiting tasks and ends every worker thread.
	 */
	public synchronized void terminateAllThread() {
		for (TaskHandleImpl handle : waitingTasks) {
			handle.setState(TaskHandle.TASK_STATE_CANCEL);
			handle.getTaskObject().stopTimeoutTimer();
			handle.getTaskObject().onCancelTask();
		}
		waitingTasks.clear();
		for (Thread worker : workers) {
			worker.interrupt();
		}
		workers.clear();
		// Wakes every idle worker; each finds it is no longer in workers and returns.
		notifyAll();
	}

	private void startWorker() {
		Thread worker = new Thread() {
			@Override
			public void run() {
				runTasks(this);
			}
		};
		// Daemon threads, so idle workers do not keep the process alive.
		worker.setDaemon(true);
		workers.add(worker);
		worker.start();
	}

	private void runTasks(Thread worker) {
		while (true) {
			TaskHandleImpl handle;
			synchronized (this) {
				// Waits while there is no work and this worker is still in the pool; an interrupt
				// only leads to a recheck.
				while (waitingTasks.isEmpty() && workers.contains(worker)) {
					idleThreads++;
					try {
						wait();
					} catch (InterruptedException e) {
					} finally {
						idleThreads--;
					}
				}
				if (!workers.contains(worker)) {
					return;
				}
				handle = waitingTasks.removeFirst();
				handle.setTaskThread(worker);
				handle.setState(TaskHandle.TASK_STATE_RUNNING);
			}
			TaskObject task = handle.getTaskObject();
			try {
				task.runTask();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			task.stopTimeoutTimer();
			synchronized (this) {
				// Only a task that is still RUNNING becomes FINISHED; CANCELRUNNING is kept.
				if (handle.getState() == TaskHandle.TASK_STATE_RUNNING) {
					handle.setState(TaskHandle.TASK_STATE_FINISHED);
				}
				handle.setTaskThread(null);
				// Clears any interrupt flag left over from the task, so the next wait() is not cut
				// short at once.
				Thread.interrupted();
			}
		}
	}
}
