/*
 * Base for workers whose run() executes on one lazily created thread. start() and stop() set the
 * running flag that a subclass's run() can check, then create or interrupt the thread. Threads
 * come from ExceptionHandlingThreadFactory, so uncaught errors are logged. Because stopThread
 * clears the thread reference, the next startThread builds a new thread, so an instance can be
 * restarted. The timestamps record the last start and the last interrupt.
 */
package common.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.locks.ReentrantLock;

public abstract class ManagedThread implements Runnable {

    protected volatile Thread thread;
    /**
     * Shared by every subclass, so names are numbered across all of them together, e.g. "Foo-0"
     * then "Bar-1"; the constructor wraps it back to 0 at Integer.MAX_VALUE.
     */
    private static int threadCounter;
    private String threadName = null;
    private boolean daemon = false;
    private int priority = Thread.NORM_PRIORITY;

    protected boolean running = false;
    // Timestamps
    protected long lastRunTime = 0L;
    protected long startTime = 0L;
    protected long interruptTime = 0L;
    protected long idleSince = 0L;

    protected ThreadFactory threadFactory = null;

    protected final ReentrantLock lock = new ReentrantLock();

    public ManagedThread() {
        String className = getClass().getSimpleName();
        if(threadCounter == Integer.MAX_VALUE)
            threadCounter = 0;

        threadName = className + "-" + threadCounter++;
        threadFactory = new ExceptionHandlingThreadFactory();
    }

    public void start() {
        running = true;
        startThread();
    }

    public void stop() {
        running = false;
        stopThread();
    }

    protected void startThread() {
        startTime = System.currentTimeMillis();
        running = true;

        // start the worker thread if none is running
        if(thread == null) {
            // Only one thread at a time: calling start() while a thread is set just refreshes
            // startTime and running.
            thread = threadFactory.newThread(this);
            thread.setName(threadName);
            thread.setDaemon(daemon);
            thread.setPriority(priority);
            thread.start();
        }
    }

    protected void stopThread() {
        interruptTime = System.currentTimeMillis();
        running = false;

        if(thread != null) {
            // The field is cleared before the interrupt so isAlive and isThreadInterrupted report
            // false at once and a later start builds a fresh thread; the old thread is interrupted
            // but not joined.
            Thread t = thread;
            thread = null;
            t.interrupt();
        }
    }

    public boolean isRunning2() {
        return running;
    }

    public boolean isAlive() {
        if(thread == null)
            return false;

        return thread.isAlive();
    }

    public boolean isThreadInterrupted() {
        if(thread == null)
            return false;

        return thread.isInterrupted();
    }


}
