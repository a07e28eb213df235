/*
 * Handles throwables that escape a thread: it logs them with the thread's name when logging is
 * enabled, and ends the process when the throwable is an OutOfMemoryError.
 */
package common.thread;

import common.util.Logger;

public class LoggingExceptionHandler implements Thread.UncaughtExceptionHandler {

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Null arguments only produce a warning; nothing is logged as an error and the process
        // keeps running.
        if(thread == null || throwable == null) {
            Logger.warn("CDefaultUncaughtExceptionHandlerImpl", "thread or throwable is null");
            return ;
        }

        if(Logger.enabled)
            Logger.error("CDefaultUncaughtExceptionHandlerImpl", thread.getName(), throwable);

        if(throwable instanceof OutOfMemoryError)
            System.exit(0);
    }

}
