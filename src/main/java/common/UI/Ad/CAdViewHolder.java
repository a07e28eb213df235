/*
 * Keeps a rotating banner ad in the host activity's ad layouts, using the activity as an IAdDefine
 * that creates, pauses, resumes and destroys ad views. A self-rescheduling Handler reads the
 * shared CAdInfo schedule, swaps the single child of the main layout and arms itself for the next
 * slot boundary. Orientation changes, hide/show calls and a tag on the master layout decide
 * whether the whole ad area is visible, and a second sub layout can be stacked over the main ad.
 * When useAd is false, almost every public call returns immediately.
 */
package common.UI.Ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import common.Data.CAdInfo;
import common.Data.DeviceInfoManager;
import common.UI.R;
import common.util.DataUtils;
import common.util.Logger;

import java.util.Calendar;
import java.util.Date;

public class CAdViewHolder {

    private static final String TAG = "CAdViewHolder";
    /** 광고 변경시 직접 교체 */
    private final int AD_DIRECT = 0;
    /** 광고 변경시 예약을 했다가 교체 */
    private final int AD_RESERVED = 1;

    private final Activity mActivity;
    private final Handler mAdHandler;
    private IAdDefine mAdDefine; //Main Activity
    private CAdInfo mAdInfo;

    /** 광고 사용안하는 Activity 는 모든 기능 비활성화 */
    private boolean mUseAd;
    /** Ad Layout (Master Layout) */
    private View mMasterAdLayout;
    /** Main Ad Layout */
    private LinearLayout mAdLayout;
    /** Sub Ad Layout (2차광고, MainAdLayout 위에 표시되는 형태) */
    private LinearLayout mAdSubLayout;

    /**
     * Last orientation passed to changeOrientation; showAdView reads it so it never reveals ads in
     * landscape.
     */
    private int mCurrentOrientation;

    /**
     * Tag value stored on the master layout by hideAdView; while it is set, switching to portrait
     * leaves the ad area hidden.
     */
    private static final String IGNORE_ORIENTATION_CHANGED = "ignore_ori_changed";

    public CAdViewHolder(Activity activity) {
        this(activity, true);
    }

    /**
     * The three layouts are looked up by id in the activity, so the activity's content view must
     * already be set before this runs.
     */
    @SuppressLint("HandlerLeak")
    public CAdViewHolder(Activity activity, boolean useAd) {
        mActivity = activity;
        mUseAd = useAd;

        if(activity instanceof IAdDefine) {
            mAdDefine = (IAdDefine)activity;
        } else {
            mAdDefine = null;
            if(Logger.enabled)Logger.w(TAG, "Activity is not IAdDefine");
        }

        // Starts from the shared device-wide ad schedule; setAdInfo can replace it later.
        mAdInfo = DeviceInfoManager.getInstance().getAdInfo();

        mMasterAdLayout = activity.findViewById(R.id.master_ad_layout);
        mAdLayout = (LinearLayout) activity.findViewById(R.id.ad_layout);
        mAdSubLayout = (LinearLayout) activity.findViewById(R.id.ad_sub_layout);

        // Each message builds one ad and posts the next message, so a single chain runs until its
        // messages are removed.
        mAdHandler = new Handler() {
            public void handleMessage(Message msg) {
                if(Logger.enabled)Logger.d(TAG, "msg.what=" + msg.what + ", msg.arg1=" + msg.arg1+ ", date="+new Date());
                if (mAdInfo != null && mAdLayout != null) {
                    Calendar calendar = Calendar.getInstance();
                    int min = calendar.get(Calendar.MINUTE);
                    int sec = calendar.get(Calendar.SECOND);
                    // Only a direct request recomputes the slot from the current minute; a
                    // reserved message continues from the slot that nextPos advanced to last time.
                    if(msg.what == AD_DIRECT) {
                        mAdInfo.currPos(min);
                    }

                    int currAdPos = mAdInfo.currAdPos;
                    int safeMin = mAdInfo.adTimeArray[currAdPos] - min;
                    // Delay runs to the start minute of the chosen slot, minus seconds already
                    // elapsed: slot time 30 at 12:20 gives safeMin 18 and 18*60000 - 20*1000 =
                    // 1,060,000 ms.
                    long safeMilis = (safeMin * 60000L) - (sec * 1000L);

                    int adType = mAdInfo.adTypeArray[currAdPos];

                    // Advances the schedule now, so the reserved message fired later builds the
                    // following slot.
                    mAdInfo.nextPos();

                    // Old ad is handed to preDestroyAdView while still attached, then removed,
                    // then destroyed.
                    if(mAdLayout.getChildCount() > 0) {
                        View adLayout = mAdLayout.getChildAt(0);
                        mAdDefine.preDestroyAdView(adLayout);
                        mAdLayout.removeAllViews();
                        mAdDefine.destroyAdView(adLayout);
                    }

                    View adView = mAdDefine.getAdView(adType, msg.arg1);
                    if(adView != null) {
                        // Type 4 gets the fixed height from CAdInfo.getAdHeight; every other type
                        // wraps its content.
                        if(adType == 4) {
                            mAdLayout.addView(adView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CAdInfo.getAdHeight(mActivity)));
                        } else {
                            mAdLayout.addView(adView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        }
                        showMainAdView();
                    }

                    if(Logger.enabled)Logger.d(TAG, "currAdPos=" + currAdPos + ", adType=" + adType + ", adView=" + adView + ", delayMin=" + safeMin);
                    // Rescheduled even when getAdView returned null, so an empty slot still keeps
                    // the rotation going.
                    mAdHandler.sendMessageDelayed(mAdHandler.obtainMessage(AD_RESERVED, 0, 0), safeMilis);
                }
            }
        };

        // Orientation is applied first so a landscape start hides the ad area before any ad is
        // built.
        if(mUseAd) {
            Configuration configuration = activity.getResources().getConfiguration();
            changeOrientation(configuration.orientation);

            // The rotation starts only with an IAdDefine host and a schedule holding at least one
            // entry.
            if (mAdDefine != null && mAdInfo != null && mAdInfo.listCnt > 0) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                    //안드로이드 2.2 이하 버전에서는 애드픽/1200*628 광고를 Fitpopup으로 표시한다.
                    for(int i = 0; i < mAdInfo.listCnt; i++) {
                        if(mAdInfo.adTypeArray[i] == 2) {
                            mAdInfo.adTypeArray[i] = 4;
                        }
                    }
                }
                // Clears any stale messages so exactly one chain is started.
                mAdHandler.removeCallbacksAndMessages(null);
                mAdHandler.sendMessage(mAdHandler.obtainMessage(AD_DIRECT, 0, 0));
            }
        } else {
            mMasterAdLayout.setVisibility(View.GONE);
        }
    }

    public final void changeOrientation(int displayOrientation) {
        if(!mUseAd) return;

        mCurrentOrientation = displayOrientation;
        switch (displayOrientation) {
            case Configuration.ORIENTATION_LANDSCAPE: { //가로방향
                if(mMasterAdLayout == null) return;
                mMasterAdLayout.setTag(null);
                mMasterAdLayout.setVisibility(View.GONE);
                break;
            }

            default: { //세로방향
                if(mMasterAdLayout == null) return;
                Object tag = mMasterAdLayout.getTag();
                if(tag != null && IGNORE_ORIENTATION_CHANGED.equals(tag)) break;
                mMasterAdLayout.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * Pending messages are removed first so the handler cannot add a fresh ad after teardown; main
     * and sub ads then go through the same pre-destroy, remove, destroy order.
     */
    public final void destroyView() {
        if(!mUseAd) return;

        mAdHandler.removeCallbacksAndMessages(null);

        if(mAdLayout.getChildCount() > 0) {
            View adLayout = mAdLayout.getChildAt(0);
            mAdDefine.preDestroyAdView(adLayout);
            mAdLayout.removeAllViews();
            mAdDefine.destroyAdView(adLayout);
        }

        if(mAdSubLayout.getChildCount() > 0) {
            View subAdLayout = mAdSubLayout.getChildAt(0);
            mAdDefine.preDestroyAdView(subAdLayout);
            mAdSubLayout.removeAllViews();
            mAdDefine.destroyAdView(subAdLayout);
        }
    }

    public CAdInfo getAdInfo() {
        return mAdInfo;
    }

    /**
     * The ignore tag keeps a later portrait change from showing the area again; landscape or
     * showAdView clears it.
     */
    public final void hideAdView() {
        if(!mUseAd) return;

        if(mMasterAdLayout != null) {
            mMasterAdLayout.setTag(IGNORE_ORIENTATION_CHANGED); //방향에 따른 visibility 자동조절을 막음
            mMasterAdLayout.setVisibility(View.GONE);
        }
    }

    public final void pauseView() {
        if(!mUseAd) return;

        if(mAdLayout.getChildCount() > 0) {
            View adLayout = mAdLayout.getChildAt(0);
            mAdDefine.pauseAdView(adLayout);
        }

        if(mAdSubLayout.getChildCount() > 0) {
            View subAdLayout = mAdSubLayout.getChildAt(0);
            mAdDefine.pauseAdView(subAdLayout);
        }
    }

    /**
     * Shows a chosen ad type in the main layout right away, outside the schedule.
     */
    public void requestSecondAd(final int adType) {
        if(mAdLayout.getChildCount() > 0) {
            View adLayout = mAdLayout.getChildAt(0);

            // Skips the rebuild when the current view is tagged with the same type; views added by
            // the handler carry no tag, so they are always replaced.
            if(adLayout.getTag() != null && DataUtils.parseIntSafe(adLayout.getTag().toString()) == adType) return;

            mAdDefine.preDestroyAdView(adLayout);
            mAdLayout.removeAllViews();
            mAdDefine.destroyAdView(adLayout);
        }

        // The pending scheduled message is left in place, so the next slot still replaces this ad.
        View adView = mAdDefine.getAdView(adType, 1);

        if(adView != null) {
            adView.setTag(adType);
            if(adType == 4) {
                mAdLayout.addView(adView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CAdInfo.getAdHeight(mActivity)));
            } else {
                mAdLayout.addView(adView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            showMainAdView();
        }
    }

    public final void resumeView() {
        if(!mUseAd) return;

        if(mAdLayout.getChildCount() > 0) {
            View adLayout = mAdLayout.getChildAt(0);
            mAdDefine.resumeAdView(adLayout);
        }

        if(mAdSubLayout.getChildCount() > 0) {
            View subAdLayout = mAdSubLayout.getChildAt(0);
            mAdDefine.resumeAdView(subAdLayout);
        }
    }

    /**
     * Restarts the rotation from the new schedule at once; unlike most methods it does not check
     * useAd.
     */
    public void setAdInfo(CAdInfo adInfo) {
        mAdInfo = adInfo;

        mAdHandler.removeCallbacksAndMessages(null);
        mAdHandler.sendMessage(mAdHandler.obtainMessage(AD_DIRECT, 0, 0));
    }

    /**
     * Clears the ignore tag so later portrait changes show the area again.
     */
    public final void showAdView() {
        if(!mUseAd) return;
        // 가로방향에서는 광고를 표시하지 않음
        if(mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) return;

        if(mMasterAdLayout != null) {
            mMasterAdLayout.setTag(null);
            mMasterAdLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Drops any sub ad so the main ad is the visible one; exceptions are logged and swallowed.
     */
    public final void showMainAdView() {
        if(!mUseAd) return;

        if(Logger.enabled)Logger.i(TAG, "showMainAdView()");

        try {
            if(mAdSubLayout.getChildCount() > 0) {
                View subAdView = mAdSubLayout.getChildAt(0);
                mAdDefine.preDestroyAdView(subAdView);
                mAdSubLayout.removeAllViews();
                mAdDefine.destroyAdView(subAdView);
            }

            // Bringing the main layout forward is posted with a 100 ms delay instead of running
            // inline.
            mAdLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAdLayout.bringToFront();
                }

            }, 100);

        } catch (Exception ex) {
            if(Logger.enabled)Logger.e(TAG, "광고오류", ex);
        }
    }

    /**
     * Stacks the sub layout over the main ad and builds its view from CAdInfo.subAdType.
     */
    public final void showSubAdView() {
        if(!mUseAd) return;

        if(Logger.enabled)Logger.i(TAG, "showSubAdView()");

        try {
            mAdSubLayout.bringToFront();

            // A sub ad is created only when the layout is empty, so repeated calls keep the
            // existing one.
            if(mAdSubLayout.getChildCount() == 0) {
                View subAdView = mAdDefine.getAdView(mAdInfo.subAdType, 1);
                if(subAdView != null) {
                    if(mAdInfo.subAdType == 4) {
                        mAdSubLayout.addView(subAdView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CAdInfo.getAdHeight(mActivity)));
                    } else {
                        mAdSubLayout.addView(subAdView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    }
                }
            }
        } catch (Exception ex) {
            if(Logger.enabled)Logger.e(TAG, "광고오류", ex);
        }
    }
}
