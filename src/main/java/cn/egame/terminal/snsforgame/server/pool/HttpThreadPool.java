/*
 * Runs queued Runnable tasks on a single daemon worker thread that belongs to this ThreadGroup.
 * execute appends to workQueue and wakes waiters, and each worker loops in run, pulling tasks
 * through getTask. All queue access goes through the pool's monitor. Closing sets isClosed under
 * the monitor and joins the workers; getTask still returns queued tasks until the queue is empty,
 * so pending work drains before the workers exit. cancelTask drops pending tasks and interrupts
 * the group, and interrupted workers go back to waiting.
 */
package cn.egame.terminal.snsforgame.server.pool;

import cn.egame.terminal.snsforgame.utils.Trace;

import java.util.ArrayList;
import java.util.LinkedList;

public final class HttpThreadPool extends ThreadGroup {// 注：该线程池为单线程

	private static final String TAG = "HttpThreadPool";

	private static final String THREAD_POOL_ID = "HttpPool";

	private static final int THREAD_COUNT = 1;

	/**
	 * Built eagerly when the class loads, so its worker thread starts the first time the class is
	 * used.
	 */
	private static HttpThreadPool mDownQueue = new HttpThreadPool(THREAD_COUNT);

	private boolean isClosed = false; // 线程池是否关闭

	private LinkedList<Runnable> workQueue; // 任务工作队列，用于存放待处理的任务

	private ArrayList<WorkThread> workThreadList; // 处于工作状态的线程组

	private HttpThreadPool(int poolSize) {
		super(THREAD_POOL_ID);
		setDaemon(true); // 设置为守护线程组
		workQueue = new LinkedList<Runnable>();
		workThreadList = new ArrayList<WorkThread>();
		for (int i = 0; i < poolSize; i++) { // 初始化时启动size数量的线程，等待工作
			WorkThread workThread = new WorkThread(i);
			workThreadList.add(workThread);
			workThread.start();
		}
		Trace.d(TAG, "HttpThreadPool is working!");
	}

	public static HttpThreadPool getInstance() {
		if (mDownQueue == null) {
			mDownQueue = new HttpThreadPool(THREAD_COUNT);
		}
		return mDownQueue;
	}

	/**
	 * 将任务加入任务队列
	 * 
	 * @param task
	 */
	public synchronized void execute(Runnable task) {
		// Once closePool or waitFinish has set isClosed, every later submission throws instead of
		// being queued; a null task is silently ignored.
		if (isClosed) {
			throw new IllegalStateException();
		}
		if (task != null) {
			workQueue.add(task);
			notifyAll(); // 有新任务到来，唤醒所有线程，哪个线程抢到，哪个执行，所以这里是全部唤醒，而不是指定某个线程唤醒
		}
	}

	/**
	 * 从工作对列中取出一个任务，在取不到任务并且队列没关闭时，工作线程等待
	 */
	private synchronized Runnable getTask(int threadid) throws InterruptedException {
		// The loop re-checks the size after every wakeup because notifyAll wakes all waiters but
		// only one can remove the task; it returns null only when the pool is closed and nothing
		// is left.
		while (workQueue.size() == 0) {
			if (isClosed) {
				return null;
			}
			// 当队列中没有任务时，wait,线程进入等待队列，释放对象锁，这里会导致多个工作线程同时等待！！！
			wait();
		}
		return workQueue.removeFirst();
	}

	/**
	 * 关闭线程池
	 */
	public void closePool() { // not synchronized: waitFinish joins workers that need the monitor
		if (!isClosed) {
			// waitFinish blocks until workers have drained the queue and returned, so the clear
			// below only discards tasks added during that wait.
			waitFinish(); // 工作线程会检测isClosed的状态

			isClosed = true;
			workQueue.clear(); // 清空工作队列
			interrupt(); // 中断所有工作线程，该方法继承自ThreadGroup类
		}
	}

	/**
	 * 取消当前执行的任务
	 */
	public synchronized void cancelTask() {
		workQueue.clear();// 取消队列中等待的任务
		// A waiting worker gets InterruptedException in getTask; task is still null from the end
		// of its last loop and isClosed is false, so run continues and waits again.
		interrupt();// 取消当前线程
	}

	/**
	 * 等待所有work线程run方法执行完
	 */
	public void waitFinish() {
		synchronized (this) {
			isClosed = true;
			notifyAll();// 唤醒还在等待的线程
		}
		// Snapshot of live group threads; enumerate's return count bounds the loop because the
		// array may be partly filled.
		Thread[] threads = new Thread[activeCount()];
		int count = enumerate(threads); // enumerate(Thread[] threads)继承自ThreadGroup类，用于返回当前组及子组的线程.
		for (int i = 0; i < count; i++) {
			try {
				threads[i].join(); // 等待所有线程运行结束
			} catch (InterruptedException e) {
				Trace.d(TAG, e.getLocalizedMessage());
			}
		}
	}

	private class WorkThread extends Thread {
		private Runnable task = null;

		private int id;

		public WorkThread(int id) {
			super(HttpThreadPool.this, TAG + id); // 利用Java多线程中的一个ThreadGroup类的属性将所有work线程归入HttpThreadPool线程组中.
			this.id = id;
			Trace.d(TAG, "---creat WorkThread id=" + id);
		}

		/**
		 * 循环取出任务，并执行。 任务取不到，阻塞；cancelTask中断该线程后继续等待新任务，线程池关闭后返回null值， 循环退出
		 */
		public void run() {
			while (true) {
				try {
					task = getTask(id);
				} catch (InterruptedException e) {
					Trace.d(TAG, e.getLocalizedMessage());
				}
				if (task == null) { // 线程池关闭时或等待被中断时进入该段，关闭后循环退出
					if (isClosed) {
						return;
					}
					continue;
				}
				try {
					task.run();
				} catch (Throwable e) {
					Trace.d(TAG, e.getLocalizedMessage());
				}
				// Reset so that an interrupted getTask leaves null, which run reads as "no task"
				// instead of rerunning the old one.
				task = null;
			}
		}
	}
}
