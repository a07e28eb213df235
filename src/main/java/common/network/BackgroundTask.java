/*
 * Runs the given Task objects one after another on a shared thread pool and posts each result to
 * the main looper, where that task's view() receives it. Each instance stays in the static tasks
 * list from execute until its worker ends, so other code can find and cancel it. The volatile
 * cancelled flag is checked before each run, after it, and again on the UI thread, so view() is
 * not called once cancel has set it.
 */
package common.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import common.util.Logger;

import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 작업(Task)의 run()을 작업 스레드에서 실행하고, 그 결과(TaskResult)를 UI 스레드에서 view()로 넘긴다.
 * 실행 중인 작업은 tasks에 보관되어 화면의 Back 키로 취소할 수 있다.
 */
public class BackgroundTask {

    private static final String TAG = "BackgroundTask";

    /**
     * A cached pool reuses idle threads or makes new ones, so separate BackgroundTask instances
     * run in parallel.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /** 실행 중인 작업 목록 (CBaseActivity.onKeyUp 에서 취소) */
    public static final Vector<BackgroundTask> tasks = new Vector<BackgroundTask>();

    protected Context context;

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled = false;
    private Future<?> future;

    public BackgroundTask() {
    }

    public BackgroundTask(Context context) {
        this.context = context;
    }

    /**
     * 작업 단위. run()은 작업 스레드에서, view()는 UI 스레드에서 불린다.
     */
    public static abstract class Task {
        public Task() {
        }

        public abstract Object run() throws Exception;

        public void view(TaskResult result) {
        }
    }

    /**
     * 작업 결과. code 0 = 성공, -1 = 예외 (message 에 예외 메시지).
     */
    public static class TaskResult {
        public int code = 0;
        public Object data;
        public String message;
        public String errorCode;
    }

    public BackgroundTask execute(final Task... params) {
        // Added before submitting, so the worker's finally cannot remove it before it is added.
        tasks.add(this);
        future = EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    if (params == null) {
                        return;
                    }
                    for (final Task task : params) {
                        if (cancelled) {
                            return;
                        }
                        final TaskResult result = new TaskResult();
                        try {
                            result.data = task.run();
                        } catch (Throwable e) {
                            if (Logger.enabled) {
                                Logger.error(TAG, "run", e);
                            }
                            result.code = -1;
                            result.message = e.getMessage();
                        }
                        // Checked again because run() may take long; a cancel that came during it
                        // drops this result.
                        if (cancelled) {
                            return;
                        }
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A cancel may come between the post and its delivery, so the flag
                                // is read once more here.
                                if (!cancelled) {
                                    task.view(result);
                                }
                            }
                        });
                    }
                } finally {
                    tasks.remove(BackgroundTask.this);
                }
            }
        });
        return this;
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        // Before execute there is no future, so this returns true; with true the worker thread is
        // also interrupted.
        return future == null || future.cancel(mayInterruptIfRunning);
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
