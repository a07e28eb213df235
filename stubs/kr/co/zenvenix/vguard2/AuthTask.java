// Stand-in for the V-Guard SDK's licence authentication task (vendor code, not available).
// There is no licence server: the task does nothing and authenticates nothing.
package kr.co.zenvenix.vguard2;

import android.content.Context;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class AuthTask {
    public AuthTask(Context context) {}
    public AuthTask execute() { return this; }
    public Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException { return null; }
}
