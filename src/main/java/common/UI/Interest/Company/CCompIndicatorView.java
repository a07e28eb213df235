/*
 * Shows a company's indicator tables under a top summary bar and loads their data from the server
 * in two ways. On first attach, on an event change and on updateViewFlag, requestInit blanks the
 * table for the current mode and requestDatus sends a QT11 summary request plus one CI07–CI11
 * request chosen by mMode; both are answered through the shared mAsyncCallback. When the layout
 * asks for another tab through a requestCTR_S07x delegate call, mMode is switched first and a
 * CIndicatorConnListener fetches that table with a blocking request on a background task. Both
 * paths share mMode, mPendingReload and the progress indicator: a batch asked for while progress
 * is shown is marked pending, and async table replies that no longer match mMode, or that arrive
 * while a reload is pending, are not drawn.
 */
package common.UI.Interest.Company;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import common.Data.CEventInfo;
import common.Data.DeviceInfoManager;
import common.Data.Network.CPacketData;
import common.Data.Network.Res.CTR_CI07;
import common.Data.Network.Res.CTR_CI08;
import common.Data.Network.Res.CTR_CI09;
import common.Data.Network.Res.CTR_CI10;
import common.Data.Network.Res.CTR_CI11;
import common.Data.Network.Res.CTR_QT11;
import common.UI.Menu.IContentPageEventListener;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.network.RequestTracker;
import common.util.DialogHelper;
import common.util.Logger;

/**
 * Acts as the layout's delegate, so tab changes inside CCompIndicatorLayout come back through the
 * requestCTR_S077..S081 methods.
 */
public class CCompIndicatorView extends CInterestCompanyAbstractView implements CCompIndicatorLayout.ICompIndicatorDelegate, IContentPageEventListener {
    protected static final String TAG = "CCompIndicatorView";

    /**
     * Each mode value is 70 plus the two digits of its CI action id, e.g. CI09 gives 70 + 9 = 79 =
     * MODE_079; onReceived relies on this to map a reply back to a mode.
     */
    private static final int MODE_077 = 77;
    private static final int MODE_078 = 78;
    private static final int MODE_079 = 79;
    private static final int MODE_080 = 80;
    private static final int MODE_081 = 81;

    /**
     * Current indicator tab. requestDatus uses it to pick the action id, requestInit to pick the
     * empty placeholder, and onReceived compares incoming CI replies against it.
     */
    private int mMode = MODE_077;
    /**
     * Created only in initView on first attach; requestInit and requestDatus dereference it, so
     * they must not run before that.
     */
    private CCompIndicatorLayout mCompFinanceLayer;

    public CCompIndicatorView(Context context, Bundle bundle) {
        super(context, bundle);
    }
    public CCompIndicatorView(Context context) {
        super(context);
    }
    public CCompIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //----------------------------------------------------------------------------------------------
    // Private Methods
    //----------------------------------------------------------------------------------------------
    private void initView() {
        initForTopSummaryView();
        // The layout gets this view as its delegate, so its tab actions call back into
        // requestCTR_S077..S081.
        mCompFinanceLayer = new CCompIndicatorLayout(getContext(), this);
        addView(mCompFinanceLayer);
        // Starts the first data load once the layout exists.
        requestInit();
    }

    /**
     * Starts one batch of two async requests on a background task: the QT11 top summary and the
     * indicator table for mMode, using the layer's current term and IFRS types. Both replies go to
     * mAsyncCallback, which hides the progress once none are outstanding.
     */
    private void requestDatus() {
        // While a progress is shown, a new request waits for the running batch to end, then
        // runs once.
        if (isShowProgress()) {
            mPendingReload = true;
            return;
        }
        // The progress stays up until mAsyncCallback has seen the last reply or an error, and
        // while it is shown later calls are deferred.
        showProgress();
        BackgroundTask.Task task = new BackgroundTask.Task() {

            @Override
            public Object run()  {
                ConnectionContext connection
                        = ConnectionManager.getInstance().getConnection();
                try {
                    // Both async sends reuse this one opened connection; the finally block closes
                    // it even on the early return for an unknown mode.
                    connection.open();
                    String[] args = new String[1];
                    args[0] = mEventInfo.code;
                    // The summary request needs only the event code.
                    connection.sendAsyncRequest(mAsyncCallback, "QT11", args);

                    // The action id of the indicator request depends on the current mode
                    args = new String[3];
                    args[0] = mEventInfo.code;
                    args[1] = mCompFinanceLayer.getTermType();
                    args[2] = mCompFinanceLayer.getIfrsType();
                    RequestTracker callback = null;
                    String actionId = "";
                    switch (mMode) {
                        case MODE_077:
                            callback = mAsyncCallback;
                            actionId = "CI07";
                            break;
                        case MODE_078:
                            callback = mAsyncCallback;
                            actionId = "CI08";
                            break;
                        case MODE_079:
                            callback = mAsyncCallback;
                            actionId = "CI09";
                            break;
                        case MODE_080:
                            callback = mAsyncCallback;
                            actionId = "CI10";
                            break;
                        case MODE_081:
                            callback = mAsyncCallback;
                            actionId = "CI11";
                            break;
                        // Unknown mode: no table request is sent, though QT11 is already in
                        // flight.
                        default:
                            Logger.error(TAG, "모드 값이 잘못되었습니다.");
                            return null;
                    }
                    connection.sendAsyncRequest(callback, actionId, args);
                } catch (Exception e) {
                    throw e;
                } finally {
                    if (connection != null) {
                        connection.close();
                    }
                }
                return null;
            }

            @Override
            public void view(BackgroundTask.TaskResult result) {
                super.view(result);

                // A result code of -1 means the task itself failed, so the callback may never end
                // the batch; progress is cleared and any deferred reload is run here instead.
                if (result.code == -1) {
                    hideProgress();
                    DialogHelper.showAlert(getContext(), result.message, 0);
                    runPendingReload();
                }
            }
        };
        new BackgroundTask().execute(new BackgroundTask.Task[]{task});
    }

    //----------------------------------------------------------------------------------------------
    // Properties
    //----------------------------------------------------------------------------------------------
    RequestTracker mAsyncCallback = new RequestTracker() {
        // Errors arrive off the UI thread, so hiding the progress, the alert and the pending
        // reload are done in a posted Runnable.
        @Override
        public void onError(String action, String code, final String message) {
            super.onError(action, code, message);
            post(new Runnable() {

                @Override
                public void run() {
                    hideProgress();
                    DialogHelper.showAlert(getContext(), message, 0);
                    runPendingReload();
                }
            });
        }

        // Called off the UI thread; every field and view update is posted so it runs on the UI
        // thread.
        @Override
        public void onReceived(final CPacketData packetData) {
            super.onReceived(packetData);
            if (Logger.enabled) {
                Logger.debug(TAG, "onReceived():"+packetData.toSimpleString());
            }

            post(new Runnable() {
                @Override
                public void run() {
                    String actionID = packetData.getActionID();
                    // A summary for a code other than the current event, e.g. after the user
                    // switched companies, is ignored.
                    if ("QT11".equals(actionID) && mEventInfo.code.equals(((CTR_QT11) packetData.getPacketBody()).code)) {
                        CTR_QT11 summaryData = (CTR_QT11)packetData.getPacketBody();
                        // 자주 사용되는 실시간 요청값을 멤버변수에 저장해둠
                        mEventInfo.tradeSuspendFlag = summaryData.tradeSuspendFlag;
                        mEventInfo.mkAlertType = summaryData.mkAlertType;
                        mEventInfo.manageFlag = summaryData.manageFlag;

                        mEventInfo.codeType = summaryData.codeType;
                        mEventInfo.code = summaryData.code;

                        updateTopSummaryView(summaryData);
                    } else if (("CI07".equals(actionID)
                            || "CI08".equals(actionID)
                            || "CI09".equals(actionID)
                            || "CI10".equals(actionID)
                            || "CI11".equals(actionID)) && 70 + Integer.parseInt(actionID.substring(2)) == mMode && !mPendingReload) {
                        // The reply is cast by its actionID (CI07 -> MODE_077 ... CI11 -> MODE_081).
                        // A reply for a tab the user left while it loaded, or of a superseded batch,
                        // is not shown.
                        switch(70 + Integer.parseInt(actionID.substring(2))) {
                            case MODE_077:
                                mCompFinanceLayer.setUpdateDataTransfer((CTR_CI07)packetData.getPacketBody());
                                break;
                            case MODE_078:
                                mCompFinanceLayer.setUpdateDataTransfer((CTR_CI08) packetData.getPacketBody());
                                break;
                            case MODE_079:
                                mCompFinanceLayer.setUpdateDataTransfer((CTR_CI09) packetData.getPacketBody());
                                break;
                            case MODE_080:
                                mCompFinanceLayer.setUpdateDataTransfer((CTR_CI10) packetData.getPacketBody());
                                break;
                            case MODE_081:
                                mCompFinanceLayer.setUpdateDataTransfer((CTR_CI11)packetData.getPacketBody());
                                break;
                        }
                    }

                    // Checked after every reply, shown or ignored, so a dropped packet still
                    // counts toward ending the batch; at zero the progress is hidden and a
                    // deferred reload starts.
                    if(getRemainCount() == 0) {
                        hideProgress();
                        runPendingReload();
                    }
                }
            });
        }
    };

    //----------------------------------------------------------------------------------------------
    // CCompIndicatorLayout.ICompIndicatorDelegate Methods
    //----------------------------------------------------------------------------------------------
    @Override
    public void requestCTR_S077(String periodCode, String finan) {
        // mMode changes before the request so that async CI replies of an earlier batch for
        // another tab fail the mode check in onReceived and are not drawn over this tab.
        mMode = MODE_077;
        // A new listener per call holds this request's action id and parameters; the four methods
        // below follow the same pattern with their own mode and action id.
        CIndicatorConnListener connListener = new CIndicatorConnListener();
        connListener.preRun("CI07", periodCode, finan);
    }

    @Override
    public void requestCTR_S078(String periodCode, String finan) {
        mMode = MODE_078;
        CIndicatorConnListener connListener = new CIndicatorConnListener();
        connListener.preRun("CI08", periodCode, finan);
    }

    @Override
    public void requestCTR_S079(String periodCode, String finan) {
        mMode = MODE_079;
        CIndicatorConnListener connListener = new CIndicatorConnListener();
        connListener.preRun("CI09", periodCode, finan);
    }

    @Override
    public void requestCTR_S080(String periodCode, String finan) {
        mMode = MODE_080;
        CIndicatorConnListener connListener = new CIndicatorConnListener();
        connListener.preRun("CI10", periodCode, finan);
    }

    @Override
    public void requestCTR_S081(String periodCode, String finan) {
        mMode = MODE_081;
        CIndicatorConnListener connListener = new CIndicatorConnListener();
        connListener.preRun("CI11", periodCode, finan);
    }

    //----------------------------------------------------------------------------------------------
    // IContentPageEventListener Methods
    //----------------------------------------------------------------------------------------------
    @Override
    protected void requestEventChanged() {
        // A changed event reloads everything the same way as the first attach.
        requestInit();
    }

    /**
     * Refreshes the summary bar from mEventInfo, blanks the indicator table with an empty reply
     * object of the current mode, then starts a new request batch.
     */
    private void requestInit() {

        if(mTopSummaryView != null)
            mTopSummaryView.updateView(mEventInfo);

        // An empty object clears the previous numbers while new ones load; a mode outside 77..81
        // leaves the table as it is.
        switch (mMode) {
            case MODE_077:
                mCompFinanceLayer.setUpdateDataTransfer(new CTR_CI07());
                break;
            case MODE_078:
                mCompFinanceLayer.setUpdateDataTransfer(new CTR_CI08());
                break;
            case MODE_079:
                mCompFinanceLayer.setUpdateDataTransfer(new CTR_CI09());
                break;
            case MODE_080:
                mCompFinanceLayer.setUpdateDataTransfer(new CTR_CI10());
                break;
            case MODE_081:
                mCompFinanceLayer.setUpdateDataTransfer(new CTR_CI11());
                break;
        }
        requestDatus();
    }

    @Override
    public void preContentPageOut() {
        // Called as the page is left; disconnects the shared connection that both request paths
        // obtain from ConnectionManager.
        ConnectionManager.getInstance().disconnect();
    }

    //----------------------------------------------------------------------------------------------
    // Public Methods
    //----------------------------------------------------------------------------------------------
    @Override
    public void updateViewFlag(int flag) {
        // The device-wide event info decides the company; mEventInfo is replaced only when its
        // code differs, e.g. after another company was chosen elsewhere.
        CEventInfo eventInfo = DeviceInfoManager.getInstance().getEventInfo();
        Logger.debug(TAG, "tester.updateViewFlag+" + mEventInfo.code.equals(eventInfo.code));
        if (!mEventInfo.code.equals(eventInfo.code)) {
            mEventInfo = eventInfo;
            mTopSummaryView.onUpdateEventChanged(eventInfo);
        }
        // Reloads even when the code is unchanged, so each call refreshes the data.
        requestInit();
    }

    @Override
    protected void onFirstAttachedToWindow() {
        super.onFirstAttachedToWindow();
        // initView runs after the base class has set up, since it calls initForTopSummaryView and
        // then adds the layout.
        initView();
    }

    /**
     * Fetches one indicator table with a blocking request on a background task; the fields carry
     * the arguments from preRun into the task.
     */
    private class CIndicatorConnListener<T> {
        private String mActionId;
        private String mTermType;
        private String mIfrsType;

        public void preRun(String actionId, String termType, String ifrsType) {
            // Unlike requestDatus, a request made while progress is shown is dropped, not
            // deferred.
            if (isShowProgress()) {
                return;
            }

            showProgress();
            // Stored before the task starts; the task reads them on the worker thread.
            mActionId = actionId;
            mTermType = termType;
            mIfrsType = ifrsType;

            BackgroundTask.Task task = new BackgroundTask.Task() {

                @Override
                public Object run() {
                    ConnectionContext connection
                            = ConnectionManager.getInstance().getConnection();
                    try {
                        connection.open();
                        final String args[] = new String[3];
                        args[0] = mEventInfo.code;
                        args[1] = mTermType;
                        args[2] = mIfrsType;
                        // sendRequest waits for the reply; its packet body becomes the task result
                        // that view() receives as result.data.
                        CPacketData result = connection.sendRequest(mActionId, args);
                        return result.getPacketBody();
                    } catch (Exception e) {
                        throw e;
                    } finally {
                        connection.close();
                    }
                }

                @Override
                public void view(BackgroundTask.TaskResult result) {
                    super.view(result);

                    // Progress is cleared and a deferred reload started before the result is
                    // examined, so both happen on cancel and error too.
                    hideProgress();
                    runPendingReload();

                    // -2 means cancelled, -1 failed with a message to show, 0 succeeded with the
                    // packet body in result.data.
                    switch (result.code) {
                        case -2: // Cancel
                            Logger.info(TAG, "취소함");
                            return;
                        case -1: // Error
                            DialogHelper.showAlert(getContext(), result.message, 0);
                            return;
                        case 0:
                            // The body's class, not mMode, decides how it is shown; each CI type
                            // is handed to setUpdateDataTransfer as its own type.
                            Object data = result.data;
                            if (data instanceof CTR_CI07) {
                                CTR_CI07 domain = (CTR_CI07) data;
                                mCompFinanceLayer.setUpdateDataTransfer(domain);
                            } else if (data instanceof CTR_CI08) {
                                CTR_CI08 domain = (CTR_CI08) data;
                                mCompFinanceLayer.setUpdateDataTransfer(domain);
                            } else if (data instanceof CTR_CI09) {
                                CTR_CI09 domain = (CTR_CI09) data;
                                mCompFinanceLayer.setUpdateDataTransfer(domain);
                            } else if (data instanceof CTR_CI10) {
                                CTR_CI10 domain = (CTR_CI10) data;
                                mCompFinanceLayer.setUpdateDataTransfer(domain);
                            } else if (data instanceof CTR_CI11) {
                                CTR_CI11 domain = (CTR_CI11) data;
                                mCompFinanceLayer.setUpdateDataTransfer(domain);
                            } else {

                                // Any other body type gets a generic alert and an error log.
                                DialogHelper.showAlert(getContext(), "수행할 수 없습니다.", 0);
                                Logger.error(TAG, "해당 전문에 대한 처리를 추가해야 합니다.");
                            }
                        default:
                            break;
                    }
                }
            };
            new BackgroundTask().execute(new BackgroundTask.Task[]{task});
        }
    }
}
