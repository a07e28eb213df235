/*
 * Exposes phone actions to the board page's scripts under the name tstock. Each script callback
 * strips the number to digits and posts the work to a Handler made on the thread that built the
 * object, so dialogs and activity starts run there rather than on the WebView's bridge thread.
 * androidCall asks for confirmation before starting ACTION_CALL, while androidDial opens the
 * dialer directly. If no activity can handle the intent, it is ignored.
 */
package common.UI.Interest.Consult;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.content.DialogInterface;

import common.util.DialogHelper;
import common.util.Logger;

public class CHnJavaScriptInterection {

    private final String TAG = CHnJavaScriptInterection.class.getSimpleName();

    private Context mContext;

    /**
     * Bound to the looper of the thread that constructs this object, which is where the posted
     * runnables run.
     */
    private final Handler mHandler = new Handler();

    public CHnJavaScriptInterection(Context context) {
        this.mContext = context;
    }

    /**
     * Name under which the page script sees this object.
     */
    protected final String EVENT_NAME = "tstock";

    @JavascriptInterface
    public void androidCall(final String number) {
        if (Logger.debugEnabled)
            Logger.log(TAG, "androidCall(" + number + ")");

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String phoneNumber = number;
                // Every non-digit character is removed, so 010-1234-5678 is called as 01012345678.
                phoneNumber = phoneNumber.replaceAll("[^0-9]", "");
                final String callNumber = phoneNumber;
                DialogHelper.showAlert(mContext, callNumber + " 번호로 전화를 거시겠습니까?",
                        1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + callNumber));
                                try {
                                    mContext.startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    // No dialer is available on this device.
                                }
                            }
                        }, null);
            }
        });
    }

    @JavascriptInterface
    public void androidDial(final String number) {
        if (Logger.debugEnabled)
            Logger.log(TAG, "androidDial(" + number + ")");

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String phoneNumber = number;
                phoneNumber = phoneNumber.replaceAll("[^0-9]", "");
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                try {
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No dialer is available on this device.
                }
            }
        });
    }

    /**
     * Without the JavascriptInterface annotation, page scripts cannot call this method, and its
     * body is empty.
     */
    public void searchCall() {
    }

}
