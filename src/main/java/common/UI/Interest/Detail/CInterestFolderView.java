/*
 * Shows the expanded detail row for one event in an interest list: its name, market type, an
 * intraday chart, a price summary, and buttons that lead to the chart, news, price and order
 * screens. updateViewFlag starts getData, which runs a background task that refreshes the event
 * info, sends a PF06 request and pads gaps in the time rows. The UI side then fills the chart and,
 * through setPrice, the price cells. setPrice keeps the response in mRecvTr, which later PF07 push
 * rows and the order button need. The progress view's visibility serves as a busy flag that blocks
 * overlapping requests, and mDialog keeps a second main stock firm dialog from opening while one
 * is showing.
 */
package common.UI.Interest.Detail;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.Data.CEventInfo;
import common.Data.DeviceInfoManager;
import common.Data.Network.CPacketData;
import common.Data.Network.Res.CTR_OR01;
import common.Data.Network.Res.CTR_PF06;
import common.Data.Network.Res.CTR_PF07;
import common.Data.Network.Res.CTR_QT06;
import common.UI.CBaseActivity;
import common.UI.Chart.CChartSharedDefine;
import common.UI.Chart.CChartView;
import common.UI.Component.CCustomDialog4;
import common.UI.Component.CImageButton;
import common.UI.Component.Content.CBaseView;
import common.UI.Order.CMainStockFirmInfo;
import common.UI.Order.CMainStockFirmManager;
import common.UI.Order.COrderBidInfo;
import common.UI.Order.COrderStockFirmAdapter;
import common.UI.Promotion.CPromotionParticipation;
import common.UI.R;
import common.UI.Search.CEventDataManager;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.network.ServerInfo;
import common.util.DataUtils;
import common.util.DialogHelper;
import common.util.DisplayUtil;
import common.util.Logger;
import common.util.ViewUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class CInterestFolderView extends CBaseView {
    private static final String TAG = "CInterestFolderView";
    /**
     * Navigation code casts this to CBaseActivity, so the view must be hosted by such an activity;
     * otherwise the click handler catches the cast failure and only logs it.
     */
    private Context mContext;
    /**
     * Only the CEventInfo constructor and updateInfo set this; getData replaces it with the copy
     * returned by CEventDataManager.getEventInfo before each request.
     */
    private CEventInfo mEventInfo;
    private TextView mEventNameText;
    private TextView mEventTypeText;
    private CPriceHolder mPriceHolder;
    private CImageButton mOrderButton;
    private View mProgressView;
    private View mChartButton;
    private View mNewsButton;
    private View mPriceButton;
    private CChartView mChartView;
    /**
     * The last PF06 response applied by setPrice. It stays null until the first successful load,
     * and while it is null, push updates and the order bid info are skipped.
     */
    private CTR_PF06 mRecvTr;
    /**
     * The last dialog this view opened. Its isShowing state keeps a second price or firm dialog
     * from stacking on top of it.
     */
    private Dialog mDialog;

    public CInterestFolderView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public CInterestFolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public CInterestFolderView(Context context, Bundle extras) {
        super(context, extras);
        mContext = context;
        initView();
    }

    public CInterestFolderView(Context context, CEventInfo eventInfo) {
        super(context);
        mContext = context;
        mEventInfo = eventInfo;
        initView();
    }

    /**
     * Every constructor calls this, so all view fields and the price holder are non-null
     * afterwards. One shared listener serves all six clickable views and tells them apart by id.
     */
    private void initView() {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.ui_interest_detail_list_row_folder_view, null, false);
        addView(rootView, new LinearLayout.LayoutParams(CBaseView.LayoutParams.MATCH_PARENT, CBaseView.LayoutParams.MATCH_PARENT));
        mEventNameText = rootView.findViewById(R.id.event_name_text);
        mEventTypeText = rootView.findViewById(R.id.event_type_text);
        mOrderButton = rootView.findViewById(R.id.direct_order_btn);
        mOrderButton.setText("주문");
        mOrderButton.setOrientation(LinearLayout.HORIZONTAL);
        mPriceHolder = new CPriceHolder();
        mPriceHolder.mRootView = rootView.findViewById(R.id.curr_summary_view);
        mPriceHolder.mVolumeLabel = rootView.findViewById(R.id.curr_volume_label);
        mPriceHolder.mClosePriceLabel = rootView.findViewById(R.id.curr_close_label);
        mPriceHolder.mOpenPriceLabel = rootView.findViewById(R.id.curr_open_label);
        mPriceHolder.mHighPriceLabel = rootView.findViewById(R.id.curr_high_label);
        mPriceHolder.mLowPriceLabel = rootView.findViewById(R.id.curr_low_label);
        mPriceHolder.mUpperPriceLabel = rootView.findViewById(R.id.curr_upper_label);
        mPriceHolder.mLowerPriceLabel = rootView.findViewById(R.id.curr_lower_label);
        mPriceHolder.mFaceValueLabel = rootView.findViewById(R.id.curr_face_value_label);
        mPriceHolder.mVolumeText = rootView.findViewById(R.id.curr_volume_text);
        mPriceHolder.mClosePriceText = rootView.findViewById(R.id.curr_close_text);
        mPriceHolder.mOpenPriceText = rootView.findViewById(R.id.curr_open_text);
        mPriceHolder.mHighPriceText = rootView.findViewById(R.id.curr_high_text);
        mPriceHolder.mLowPriceText = rootView.findViewById(R.id.curr_low_text);
        mPriceHolder.mUpperPriceText = rootView.findViewById(R.id.curr_upper_text);
        mPriceHolder.mLowerPriceText = rootView.findViewById(R.id.curr_lower_text);
        mPriceHolder.mFaceValueText = rootView.findViewById(R.id.curr_face_value_text);
        mChartButton = rootView.findViewById(R.id.direct_chart_btn);
        mNewsButton = rootView.findViewById(R.id.direct_news_btn);
        mPriceButton = rootView.findViewById(R.id.direct_price_btn);
        mChartView = rootView.findViewById(R.id.chart_view);
        mProgressView = rootView.findViewById(R.id.progress_bar_layout);
        mPriceHolder.mRootView.setOnClickListener(mClickListener);
        mOrderButton.setOnClickListener(mClickListener);
        mChartButton.setOnClickListener(mClickListener);
        mNewsButton.setOnClickListener(mClickListener);
        mPriceButton.setOnClickListener(mClickListener);
        mChartView.setOnClickListener(mClickListener);
        updateOrderButton();
        // The chart starts empty; data arrives only when updateViewFlag triggers getData.
        mChartView.setViewType(0);
        CChartSharedDefine.setChartSetting(mContext, mChartView);
    }

    /**
     * -1 marks "no logo found". If no main firm is set, it has no info, or ViewUtil returns -1 for
     * it, the button falls back to the transparent shape instead of keeping a stale logo.
     */
    private void updateOrderButton() {
        int icon = -1;
        if (CMainStockFirmManager.getInstance().checkMainStockFirm(mContext)) {
            CMainStockFirmInfo info = CMainStockFirmManager.getInstance().getMainStockFirmInfo(mContext);
            if (info != null) {
                icon = ViewUtil.getLogoButtonIcon(info.mainStockFirm);
                if (icon != -1)
                    mOrderButton.setImageResource(icon);
            }
        }
        if (icon == -1)
            mOrderButton.setImageResource(R.drawable.com_transparent_shape);
    }

    /**
     * Only swaps the event. Nothing is redrawn or requested until updateViewFlag calls getData.
     */
    public void updateInfo(CEventInfo eventInfo) {
        mEventInfo = eventInfo;
    }

    @Override
    public void pushPacketData(CPacketData pushRecvTr) {
    }

    /**
     * Applies a real-time row on top of the last PF06 snapshot. Volume comes from text12, and high
     * and low from text14 and text15. Open, upper, lower and face value stay as loaded.
     */
    public void pushPacketData(CTR_PF07.RowData pushRecvTr) {
        // Pushes that arrive before the first successful getData have no snapshot to compare
        // against, so they are dropped.
        if (mPriceHolder == null || mRecvTr == null)
            return;
        // Rows for other events share this callback; only a row whose text0 equals the loaded code
        // is applied.
        if (!mRecvTr.code.equals(pushRecvTr.text0))
            return;
        updateOrderButton();
        // Colours compare against the snapshot's last close, not a pushed value. For example, last
        // close 10000 against pushed high 10200 gives the state compareState returns for a rise.
        int closePrice = mRecvTr.lastClosePrice;
        int highPrice = DataUtils.parseInt(pushRecvTr.text14);
        int lowPrice = DataUtils.parseInt(pushRecvTr.text15);
        mPriceHolder.mVolumeText.setText(ViewUtil.formatWholeNumber(pushRecvTr.text12));
        mPriceHolder.mHighPriceText.setText(ViewUtil.formatWholeNumber("" + highPrice));
        mPriceHolder.mLowPriceText.setText(ViewUtil.formatWholeNumber("" + lowPrice));
        ViewUtil.setFontColor(mContext, mPriceHolder.mHighPriceLabel, ViewUtil.compareState(closePrice, highPrice));
        ViewUtil.setFontColor(mContext, mPriceHolder.mHighPriceText, ViewUtil.compareState(closePrice, highPrice));
        ViewUtil.setFontColor(mContext, mPriceHolder.mLowPriceLabel, ViewUtil.compareState(closePrice, lowPrice));
        ViewUtil.setFontColor(mContext, mPriceHolder.mLowPriceText, ViewUtil.compareState(closePrice, lowPrice));
    }

    @Override
    public boolean onLayoutBackPressed() {
        return false;
    }

    @Override
    public boolean onLayoutActivityResult(int requestCode,
                                          int resultCode, Intent data) {
        return false;
    }

    /**
     * resumeFlag is ignored: every resume redraws the order logo and reloads all data.
     */
    @Override
    public void updateViewFlag(int resumeFlag) {
        updateOrderButton();
        getData();
    }

    /**
     * Null-safe: it returns false when either the argument or the current event is null.
     */
    public boolean isSame(String eventCode) {
        return eventCode != null && mEventInfo != null && eventCode.equals(mEventInfo.code);
    }

    /**
     * Loads one PF06 snapshot and draws it. The UI is blanked first so stale values of a previous
     * event never show while the request runs.
     */
    private void getData() {
        // A visible progress view means a load or the firm list request is still running, so a
        // second call is dropped rather than queued.
        if (isShowProgress())
            return;
        showProgress();
        if (mPriceHolder != null) {
            CTR_QT06 recvTr = new CTR_QT06();
            mEventNameText.setText("");
            mEventNameText.setCompoundDrawables(null, null, null, null);
            mEventTypeText.setText("");
            // An empty CTR_QT06 clears the chart until the real response replaces it in view().
            mChartView.setChartData(recvTr, 105);
            mPriceHolder.clear(mContext);
        }
        BackgroundTask.Task task = new BackgroundTask.Task() {
            @Override
            public Object run() {
                // Starts as null so the finally block closes only a connection that was obtained.
                ConnectionContext connectionContext = null;

                try {
                    ConnectionManager cm = ConnectionManager.getInstance();
                    ServerInfo serverInfo = cm.getServerInfo();
                    // Without stored server info the default connection is used. Otherwise a new
                    // ServerInfo is built from the same host and port with 1 as its third
                    // argument.
                    if (serverInfo == null) {
                        connectionContext = cm.getConnection();
                    } else {
                        serverInfo = new ServerInfo(serverInfo.getHost(), serverInfo.getPort(), 1);
                        connectionContext = cm.getConnection(serverInfo);
                    }

                    // Runs on the background thread and overwrites the field that view() reads
                    // afterwards for the name and code type.
                    mEventInfo = CEventDataManager.getEventInfo(mContext, mEventInfo);
                    connectionContext.open();
                    String[] input = new String[] { mEventInfo.code };
                    CTR_PF06 recvTR = (CTR_PF06)connectionContext.sendRequest("PF06", input).getPacketBody();

                    // Rebuilds the row list so that consecutive parsed times are at most five
                    // minutes apart. Only hour and minute of each HHmmss date are used, as minutes
                    // of the day.
                    ArrayList<CTR_QT06.RowData> sortList = new ArrayList<CTR_QT06.RowData>();
                    SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
                    Calendar cal = Calendar.getInstance();
                    int dateValue = -1;
                    int prevHour = 0, prevMin = 0;
                    CTR_QT06.RowData prevRowData = null;
                    // Walks from the last index to the first. Gaps are filled only when the time
                    // grows from one processed row to the next, so higher indices are expected to
                    // hold earlier times.
                    for(int ii = recvTR.listCnt-1 ; ii >= 0 ; ii--) {
                        CTR_QT06.RowData rowData = recvTR.rowList.get(ii);
                        try {
                            cal.setTime(sdf.parse(rowData.date));
                            int hour = cal.get(Calendar.HOUR_OF_DAY);
                            int min = cal.get(Calendar.MINUTE);
                            int value = hour * 60 + min;
                            // Fill gaps longer than five minutes with copies of the previous row
                            if(dateValue != -1 && (value - dateValue > 5)) {
                                // Rewinds the calendar to the previous row's hour and minute, so
                                // each added row is five minutes after the one before it.
                                cal.set(Calendar.HOUR_OF_DAY, prevHour);
                                cal.set(Calendar.MINUTE, prevMin);
                                // Example: previous 09:00 (540), current 09:20 (560). jj takes
                                // 545, 550 and 555, which adds copies of the 09:00 row stamped
                                // 09:05, 09:10 and 09:15 before the 09:20 row itself. prevRowData
                                // cannot be null here because dateValue is set only together with
                                // it.
                                for(int jj = (dateValue + 5) ; jj < value ; jj+=5) {
                                    CTR_QT06.RowData newRowData = new CTR_QT06.RowData();
                                    cal.add(Calendar.MINUTE, 5);
                                    newRowData.date = sdf.format(cal.getTime());
                                    newRowData.openPrice = prevRowData.openPrice;
                                    newRowData.highPrice = prevRowData.highPrice;
                                    newRowData.lowPrice = prevRowData.lowPrice;
                                    newRowData.closePrice = prevRowData.closePrice;
                                    newRowData.volume = prevRowData.volume;
                                    sortList.add(newRowData);
                                }
                            }
                            prevRowData = rowData;
                            prevHour = hour;
                            prevMin = min;
                            dateValue = value;
                        } catch (ParseException e) {
                        }
                        sortList.add(rowData);
                    }
                    // The list was built in ascending time. Reversing it restores the index order
                    // the response arrived in, now with the filled rows in place.
                    Collections.reverse(sortList);
                    recvTR.rowList = sortList;
                    return recvTR;
                } catch (Exception e) {
                    // Rethrown so the task result reports the failure; the finally block still
                    // closes the connection.
                    throw e;
                } finally {
                    if(connectionContext != null) connectionContext.close();
                }
            }
            @Override
            public void view(BackgroundTask.TaskResult taskResult) {
                super.view(taskResult);
                hideProgress();
                // On failure only an alert with the task message is shown, and the placeholders
                // from getData stay blank.
                if(taskResult.code == 0 && taskResult.data != null) {
                    CTR_PF06 recvTR = (CTR_PF06)taskResult.data;
                    mEventNameText.setText(mEventInfo.name);
                    // Stores the server's code type on the shared event object, so later
                    // navigation carries it.
                    mEventInfo.codeType = recvTR.codeType;
                    String codeName = ViewUtil.getMarketName(mEventInfo.codeType);
                    mEventTypeText.setText(codeName);
                    mChartView.setChartData(recvTR, 105);
                    setPrice(recvTR);
                } else {
                    DialogHelper.showAlert(mContext, taskResult.message, 0);
                }
            }
        };
        new BackgroundTask().execute(task);
    }

    /**
     * Fills every price cell from a fresh PF06 response and keeps it in mRecvTr for push updates
     * and order bid info.
     */
    private void setPrice(CTR_PF06 recvTR) {
        if (mPriceHolder == null)
            return;
        mRecvTr = recvTR;
        mPriceHolder.mVolumeText.setText(ViewUtil.formatWholeNumber("" + recvTR.accVolume));
        mPriceHolder.mClosePriceText.setText(ViewUtil.formatWholeNumber("" + recvTR.lastClosePrice));
        mPriceHolder.mOpenPriceText.setText(ViewUtil.formatWholeNumber("" + recvTR.openPrice));
        mPriceHolder.mHighPriceText.setText(ViewUtil.formatWholeNumber("" + recvTR.highPrice));
        mPriceHolder.mLowPriceText.setText(ViewUtil.formatWholeNumber("" + recvTR.lowPrice));
        mPriceHolder.mUpperPriceText.setText(ViewUtil.formatWholeNumber("" + recvTR.highestPrice));
        mPriceHolder.mLowerPriceText.setText(ViewUtil.formatWholeNumber("" + recvTR.lowestPrice));
        mPriceHolder.mFaceValueText.setText(ViewUtil.formatWholeNumber("" + recvTR.parPrice));
        // Open, high, low, upper and lower are coloured against the previous close. Volume, close
        // and face value keep their default colour.
        ViewUtil.setFontColor(mContext, mPriceHolder.mOpenPriceLabel, ViewUtil.compareState(recvTR.lastClosePrice, recvTR.openPrice));
        ViewUtil.setFontColor(mContext, mPriceHolder.mOpenPriceText, ViewUtil.compareState(recvTR.lastClosePrice, recvTR.openPrice));
        ViewUtil.setFontColor(mContext, mPriceHolder.mHighPriceLabel, ViewUtil.compareState(recvTR.lastClosePrice, recvTR.highPrice));
        ViewUtil.setFontColor(mContext, mPriceHolder.mHighPriceText, ViewUtil.compareState(recvTR.lastClosePrice, recvTR.highPrice));
        ViewUtil.setFontColor(mContext, mPriceHolder.mLowPriceLabel, ViewUtil.compareState(recvTR.lastClosePrice, recvTR.lowPrice));
        ViewUtil.setFontColor(mContext, mPriceHolder.mLowPriceText, ViewUtil.compareState(recvTR.lastClosePrice, recvTR.lowPrice));
        ViewUtil.setFontColor(mContext, mPriceHolder.mUpperPriceLabel, ViewUtil.compareState(recvTR.lastClosePrice, recvTR.highestPrice));
        ViewUtil.setFontColor(mContext, mPriceHolder.mUpperPriceText, ViewUtil.compareState(recvTR.lastClosePrice, recvTR.highestPrice));
        ViewUtil.setFontColor(mContext, mPriceHolder.mLowerPriceLabel, ViewUtil.compareState(recvTR.lastClosePrice, recvTR.lowestPrice));
        ViewUtil.setFontColor(mContext, mPriceHolder.mLowerPriceText, ViewUtil.compareState(recvTR.lastClosePrice, recvTR.lowestPrice));
    }

    /**
     * Handles taps on the chart, the price summary, and the chart, news, price and order buttons.
     * The chart and news paths store the event in DeviceInfoManager before navigating, so the
     * target screen shows this event.
     */
    private OnClickListener mClickListener = new OnClickListener() {
        public void onClick(View view) {
            // The view is disabled while the tap is handled so that repeated taps are ignored.
            // Every path below re-enables it, including the early return.
            view.setClickable(false);
            if (Logger.enabled)
                Logger.debug(TAG, "eventInfo=" + mEventInfo);
            try {
                int id = view.getId();
                if (id == R.id.chart_view || id == R.id.direct_chart_btn) {
                    DeviceInfoManager.getInstance().setEventInfo(mEventInfo);
                    Bundle extras = new Bundle();
                    extras.putInt("_intent_one_depth_id", 2000000);
                    extras.putInt("_intent_two_depth_id", 2010000);
                    extras.putInt("_intent_three_depth_id", 2010020);
                    CBaseActivity activity = (CBaseActivity) mContext;
                    activity.doSelectMenu(extras);
                } else if (id == R.id.curr_summary_view || id == R.id.direct_price_btn) {
                    // A price or firm dialog opened by an earlier tap is still up, so this tap
                    // does nothing.
                    if (mDialog != null && mDialog.isShowing()) {
                        view.setClickable(true);
                        return;
                    }
                    DeviceInfoManager.getInstance().setEventInfo(mEventInfo);
                    CMainStockFirmInfo stockFirmInfo = CMainStockFirmManager.getInstance().getMainStockFirmInfo(mContext);
                    // No main firm is saved yet, so a confirm dialog asks whether to pick one
                    // before the price screen opens.
                    if (stockFirmInfo == null) {
                        LayoutInflater inflater = LayoutInflater.from(mContext);
                        final View contentView = inflater.inflate(R.layout.ui_order_mainstockfirm_confirm_dialog, null, false);
                        final Button confirmButton = contentView.findViewById(R.id.mainstockfirm_btn);
                        final Button closeButton = contentView.findViewById(R.id.close_btn);
                        // Dismissing through the close button leaves the tag null and opens the
                        // same menu as the path with a firm set. Dismissing through confirm sets
                        // the tag first, so the firm picker opens instead.
                        final CCustomDialog4 alertDialog = DialogHelper.showViewDialog(mContext, null, contentView, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // A set tag means the user chose to pick a main stock firm
                                if (contentView.getTag() == null) {
                                    Bundle extras = new Bundle();
                                    extras.putInt("_intent_one_depth_id", 2000000);
                                    extras.putInt("_intent_two_depth_id", 2010000);
                                    extras.putInt("_intent_three_depth_id", 2010010);
                                    CBaseActivity activity = (CBaseActivity) mContext;
                                    activity.doSelectMenu(extras);
                                }
                            }
                        });

                        alertDialog.setBodyBackgroundRes(R.drawable.common_popup_bg_shape);
                        confirmButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The tag must be set before dismiss(), because the dismiss
                                // listener reads it.
                                contentView.setTag(Boolean.valueOf(true));
                                if (alertDialog != null)
                                    alertDialog.dismiss();
                                showMainStockFirmSelect();
                            }
                        });
                        closeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (alertDialog != null)
                                    alertDialog.dismiss();
                            }
                        });
                        mDialog = alertDialog;
                    } else {
                        Bundle extras = new Bundle();
                        extras.putInt("_intent_one_depth_id", 2000000);
                        extras.putInt("_intent_two_depth_id", 2010000);
                        extras.putInt("_intent_three_depth_id", 2010010);
                        CBaseActivity activity = (CBaseActivity) mContext;
                        activity.doSelectMenu(extras);
                    }
                } else if (id == R.id.direct_order_btn) {
                    // Builds the order menu extras. A bid with the event code and current price is
                    // attached only after a snapshot is loaded.
                    Bundle extras = new Bundle();
                    extras.putInt("_intent_one_depth_id", 3000000);
                    extras.putInt("_intent_two_depth_id", 3010000);
                    extras.putInt("_intent_order_link_info", 0);
                    if (mEventInfo != null && mRecvTr != null) {
                        COrderBidInfo orderBidInfo = new COrderBidInfo();
                        orderBidInfo.mEventCode = mEventInfo.code;
                        orderBidInfo.setPrice(mRecvTr.currPrice);
                        extras.putParcelable("_intent_bk_bidinfo", orderBidInfo);
                    }
                    // When a main firm is set and DisplayUtil.isMainStockFirmApp is true, the
                    // order is launched in the firm's package through an explicit component
                    // instead of inside this activity.
                    if (CMainStockFirmManager.getInstance().checkMainStockFirm(mContext) && DisplayUtil.isMainStockFirmApp()) {
                        // Hand the order over to the main stock firm's own app
                        CMainStockFirmInfo infor = CMainStockFirmManager.getInstance().getMainStockFirmInfo(mContext);
                        // The result decides whether the event info held by DeviceInfoManager
                        // travels with the intent. The menu extras are always attached.
                        boolean isOk = CMainStockFirmManager.getInstance().compatibilityMenu(mContext, infor, extras);
                        Intent intent = new Intent();
                        if (isOk) {
                            intent.putExtra("_intent_event_info", DeviceInfoManager.getInstance().getEventInfo());
                        }
                        intent.putExtra("menu_bundle", extras);
                        // The target class name is the firm package name followed by
                        // ".UI.CMaster". startActivity fails if that activity is not there, and
                        // the outer catch only logs the failure.
                        intent.setComponent(new ComponentName(infor.mainStockFirmPkg, infor.mainStockFirmPkg + ".UI.CMaster"));
                        mContext.startActivity(intent);
                    } else {
                        // The in-app path stores the event so the order screen can read it.
                        DeviceInfoManager.getInstance().setEventInfo(mEventInfo);
                        CBaseActivity activity = (CBaseActivity) mContext;
                        activity.doSelectMenu(extras);
                    }
                } else if (id == R.id.direct_news_btn) {
                    DeviceInfoManager.getInstance().setEventInfo(mEventInfo);
                    Bundle extras = new Bundle();
                    extras.putInt("_intent_one_depth_id", 2000000);
                    extras.putInt("_intent_two_depth_id", 2020000);
                    extras.putInt("_intent_three_depth_id", 2020010);
                    CBaseActivity activity = (CBaseActivity) mContext;
                    activity.doSelectMenu(extras);
                }
            } catch (Exception e) {
                Logger.error(TAG, "click", e);
            }
            // Every tap records the event as recently viewed, even after a failed or empty branch.
            // Errors here are ignored so that the view is always re-enabled.
            try {
                CEventDataManager.addLatelyEvent(mContext, mEventInfo);
            } catch (Exception e) {
            }
            view.setClickable(true);
        }
    };

    /**
     * Fetches the firm list (OR01) and shows it in a grid dialog. The outcome decides whether the
     * price menu opens afterwards, through the dismiss listener.
     */
    private void showMainStockFirmSelect() {
        // Shares both guards with the click and load paths: an open dialog or a running request
        // blocks a second picker.
        if (mDialog != null && mDialog.isShowing())
            return;
        if (isShowProgress())
            return;
        showProgress();
        BackgroundTask.Task task = new BackgroundTask.Task() {
            public Object run() {
                ConnectionContext connectionContext = ConnectionManager.getInstance().getConnection();
                try {
                    connectionContext.open();
                    // OR01 is sent with no input; the whole body is returned as the task data.
                    CPacketData packetData = connectionContext.sendRequest("OR01", null);
                    return packetData.getPacketBody();
                } catch (Exception e) {
                    throw e;
                } finally {
                    connectionContext.close();
                }
            }

            @Override
            public void view(BackgroundTask.TaskResult taskResult) {
                hideProgress();

                if (taskResult.code == 0 && taskResult.data != null) {
                    CTR_OR01 recvTR = (CTR_OR01) taskResult.data;
                    try {
                        final CCustomDialog4 alertDialog = new CCustomDialog4(mContext);
                        CMainStockFirmInfo stockFirmInfo = CMainStockFirmManager.getInstance().getMainStockFirmInfo(mContext);
                        // The adapter is given the saved firm code, or null if none is saved, as
                        // its starting selection.
                        final COrderStockFirmAdapter adapter = new COrderStockFirmAdapter(mContext, R.layout.ui_order_stock_gridview, recvTR, stockFirmInfo == null ? null : stockFirmInfo.mainStockFirm);
                        OnClickListener onClickListener = new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int id = v.getId();
                                // Confirm with nothing selected shows an alert and returns without
                                // dismissing. The dialog stays open because auto-dismiss is turned
                                // off below.
                                if (id == R.id.confirm_btn) {
                                    CTR_OR01.RowData rowData = adapter.getSelectedRow();
                                    if (rowData == null) {
                                        DialogHelper.showAlert(mContext, "주거래증권사를 선택하세요.", 0);
                                        return;
                                    }
                                    // Saves text0 and text7 of the chosen row as the main firm.
                                    CMainStockFirmManager.getInstance().saveMainStockFirm(mContext, rowData.text0, rowData.text7);
                                    // If the saved firm passes checkMainStockFirm, the promotion
                                    // participation runs and the tag stays null, so the dismiss
                                    // listener opens the price menu. Otherwise the confirm button
                                    // is tagged, which stops that navigation, and updateDownload
                                    // is called with text8.
                                    if (CMainStockFirmManager.getInstance().checkMainStockFirm(mContext))
                                        CPromotionParticipation.participationMainStockFirmEvent(mContext);
                                    else {
                                        v.setTag(Boolean.valueOf(true));
                                        CMainStockFirmManager.getInstance().updateDownload(mContext, rowData.text8, false);
                                    }
                                } else if (id != R.id.cancel_btn) {
                                    return;
                                }
                                alertDialog.dismiss();
                            }
                        };
                        final View view = LayoutInflater.from(mContext).inflate(R.layout.ui_order_mainstockfirm_popup, null, false);
                        GridView gridView = (GridView) view.findViewById(R.id.gridview);
                        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                // Tapping the selected firm again clears the selection
                                CTR_OR01.RowData selRowData = adapter.getSelectedRow();
                                CTR_OR01.RowData rowData = (CTR_OR01.RowData) parent.getItemAtPosition(position);
                                if (selRowData == null || !rowData.text0.equals(selRowData.text0))
                                    adapter.refreshView(rowData.text0);
                                else
                                    adapter.refreshView(null);
                            }
                        });
                        gridView.setAdapter(adapter);
                        view.findViewById(R.id.confirm_btn).setOnClickListener(onClickListener);
                        view.findViewById(R.id.cancel_btn).setOnClickListener(onClickListener);
                        // Cancel, back and a confirmed firm that passes the check all leave the
                        // confirm tag null and navigate. Only the failed-check branch suppresses
                        // navigation.
                        DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Any dismissal while the confirm button has no tag opens the
                                // current-price menu for this event.
                                if (view.findViewById(R.id.confirm_btn).getTag() == null) {
                                    DeviceInfoManager.getInstance().setEventInfo(mEventInfo);
                                    Bundle extras = new Bundle();
                                    extras.putInt("_intent_one_depth_id", 2000000);
                                    extras.putInt("_intent_two_depth_id", 2010000);
                                    extras.putInt("_intent_three_depth_id", 2010010);
                                    CBaseActivity activity = (CBaseActivity) mContext;
                                    activity.doSelectMenu(extras);
                                }
                            }
                        };
                        alertDialog.setBodyBackgroundRes(R.drawable.common_popup_bg_shape);
                        // Keeps the dialog open after a button tap, so only the explicit dismiss
                        // calls above close it.
                        alertDialog.setAutoDismiss(false);
                        alertDialog.setView(view);
                        alertDialog.setOnDismissListener(onDismissListener);
                        alertDialog.show();
                        // Stored so the click handler and this method refuse to stack another
                        // dialog while it is showing.
                        mDialog = alertDialog;
                    } catch (Exception e) {
                        if (Logger.enabled)
                            Logger.error(TAG, "showSearchRecent()", e);
                        DialogHelper.showAlert(mContext, "주거래증권사 조회에 실패하였습니다.", 0);
                    }
                } else {
                    DialogHelper.showAlert(mContext, taskResult.message, 0);
                }
            }
        };
        new BackgroundTask().execute(task);
    }

    /**
     * Holds the summary's label and value views, bound once in initView, so setPrice,
     * pushPacketData and clear can reach them without repeated lookups.
     */
    private static class CPriceHolder {
        public View mRootView;
        public TextView mVolumeLabel;
        public TextView mClosePriceLabel;
        public TextView mOpenPriceLabel;
        public TextView mHighPriceLabel;
        public TextView mLowPriceLabel;
        public TextView mUpperPriceLabel;
        public TextView mLowerPriceLabel;
        public TextView mFaceValueLabel;
        public TextView mVolumeText;
        public TextView mClosePriceText;
        public TextView mOpenPriceText;
        public TextView mHighPriceText;
        public TextView mLowPriceText;
        public TextView mUpperPriceText;
        public TextView mLowerPriceText;
        public TextView mFaceValueText;

        /**
         * Blanks all eight values and resets the five coloured label/value pairs to colour state
         * 3. This matches the set that setPrice colours, so no direction colour from a previous
         * event remains.
         */
        public void clear(Context context) {
            mVolumeText.setText("");
            mClosePriceText.setText("");
            mOpenPriceText.setText("");
            mHighPriceText.setText("");
            mLowPriceText.setText("");
            mUpperPriceText.setText("");
            mLowerPriceText.setText("");
            mFaceValueText.setText("");
            ViewUtil.setFontColor(context, mOpenPriceLabel, 3);
            ViewUtil.setFontColor(context, mOpenPriceText, 3);
            ViewUtil.setFontColor(context, mHighPriceLabel, 3);
            ViewUtil.setFontColor(context, mHighPriceText, 3);
            ViewUtil.setFontColor(context, mLowPriceLabel, 3);
            ViewUtil.setFontColor(context, mLowPriceText, 3);
            ViewUtil.setFontColor(context, mUpperPriceLabel, 3);
            ViewUtil.setFontColor(context, mUpperPriceText, 3);
            ViewUtil.setFontColor(context, mLowerPriceLabel, 3);
            ViewUtil.setFontColor(context, mLowerPriceText, 3);
        }
    }

    /**
     * Event changes are not handled here; the row reloads only through updateInfo followed by
     * updateViewFlag.
     */
    @Override
    public void onUpdateEventChanged(CEventInfo eventInfo) {
    }

    @Override
    public void showProgress() {
        // The visible state is also the busy flag read by isShowProgress, so every show needs a
        // matching hide in the task's view callback.
        mProgressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        mProgressView.setVisibility(View.GONE);
    }

    @Override
    public boolean isShowProgress() {
        // Returns true from showProgress until hideProgress runs; getData and
        // showMainStockFirmSelect return early while it is true.
        return mProgressView.getVisibility() == View.VISIBLE;
    }
}
