/*
 * Creates a plain thread for each runnable and attaches a LoggingExceptionHandler, so every thread
 * it makes logs its uncaught throwables.
 */
package common.thread;

import java.util.concurrent.ThreadFactory;

public class ExceptionHandlingThreadFactory implements ThreadFactory{

    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(r);
        t.setUncaughtExceptionHandler(new LoggingExceptionHandler());
        return t;
    }

}
