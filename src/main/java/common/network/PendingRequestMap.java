/*
 * Files callback trackers for asynchronous requests under their header keys and reports an error
 * to any tracker still filed 15 seconds after put. Timeouts run on the main looper's Handler, and
 * a timer fires its error only when the same tracker object is still mapped to the key, so
 * removing or replacing a tracker silences its timer.
 */
package common.network;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 비동기 호출 수행된 요청 정보를 관리하는 클래스
 */
public final class PendingRequestMap implements Serializable {
    private static final String TAG = "a";

    protected final Hashtable<String, RequestTracker> pending = new Hashtable<String, RequestTracker>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Returns the first four characters, or an empty string for null or shorter keys; e.g. "S101x"
     * gives "S101".
     */
    public static String getKeyPrefix(String key) {
        String result = "";
        if (!TextUtils.isEmpty(key) && key.length() >= 4) {
            result = key.substring(0, 4);
        }
        return result;
    }

    private void scheduleTimeout(final String key, final RequestTracker request) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RequestTracker pendingRequest;
                synchronized (pending) {
                    // The identity check and removal happen together under the table lock, so a
                    // tracker removed in the meantime gets no error.
                    pendingRequest = pending.get(key) == request ? pending.remove(key) : null;
                }
                if (pendingRequest != null) {
                    pendingRequest.onError(getKeyPrefix(key), key, "서버와의 통신상태가 원활하지 않습니다. 잠시후 사용하세요");
                }
            }
        }, 15000);
    }

    public void clear() {
        pending.clear();
        // Passing null drops every posted timeout of this handler.
        handler.removeCallbacksAndMessages(null);
    }

    public void put(String key, RequestTracker request) {
        // Above ten entries, trackers put more than 60 seconds ago are dropped before the new one
        // is added.
        if (pending.size() > 10) {
            long now = System.currentTimeMillis();
            for (Enumeration<String> e = pending.keys(); e.hasMoreElements(); ) {
                String oldkey = e.nextElement();
                if (isExpired(pending.get(oldkey), now)) {
                    pending.remove(oldkey);
                }
            }
        }
        // A tracker already filed under the same key is cleared and replaced.
        RequestTracker oldOne = pending.remove(key);
        if (oldOne != null) {
            oldOne.clear();
        }
        request.putInfo(key, System.currentTimeMillis());
        pending.put(key, request);
        scheduleTimeout(key, request);
    }

    /**
     * request.putTime이 now와 기준 이상 차이가 나는지 여부.
     */
    public boolean isExpired(RequestTracker request, long now) {
        // check 60 seconds
        return ((now - request.getPutTime()) > (60 * 1000));
    }

    /**
     * Its timer stays posted but finds no matching tracker when it fires.
     */
    public RequestTracker remove(String key) {
        return pending.remove(key);
    }

}
