/*
 * Keeps two kinds of two-row price thumbnail widgets in step with the server and draws them: one
 * kind for a list of interest items and one for indices. syncWidgetData drops stored widget rows
 * whose ids the platform no longer knows, then rebuilds InfoDataHash, which maps each widget id to
 * one data holder that collects all of that widget's rows. updateWidgetDataIfNeed uses that map on
 * a background task to request price data for each holder over one shared connection, and when the
 * task reports success it redraws each widget. rollingWidgetData pages a widget's rows two at a
 * time when the left or right button is pressed, and the two invalidate methods build the
 * RemoteViews whose click intents send refresh, paging, settings and row taps back to the provider
 * or to activities.
 */
package common.UI.Widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.widget.RemoteViews;

import common.Data.Network.CPacketBody;
import common.Data.Network.CPacketData;
import common.Data.Network.Res.CTR_WG11;
import common.Data.Network.Res.CTR_WG12;
import common.UI.R;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.network.ServerInfo;
import common.util.Logger;
import common.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class CWidgetManagerForSiseThumb extends CWidgetManagerAbstract {

private static final String TAG = "CWidgetManagerForSiseThumb";

/**
 * The step equals the two rows, top and bottom, that each page shows, so paging moves by a whole
 * page; with 5 rows the offsets visited are 0, 2 and 4.
 */
private static final int WIDGET_ROLLING_TICK = 2; // 스크롤 간격

private static CWidgetManagerForSiseThumb _instance = null;

private CWidgetManagerForSiseThumb(Context context) {
    initInstance(context);
}

/**
 * Only the first call builds the manager; later calls return the same object whatever Context they
 * pass, so initInstance sees only the first Context.
 */
public static CWidgetManagerForSiseThumb getInstance(Context context) {
    if(_instance == null){
        _instance = new CWidgetManagerForSiseThumb(context);
    }
    return _instance;
}

@Override
protected void initInstance(Context context) {
    // The base class sets up its shared state first, then the stored rows of both thumbnail types
    // are loaded so getWidgetInfoByWidgetType can return them during syncWidgetData.
    super.initInstance(context);

    loadWidgetInfoByWidgetType(CWidgetInfo.WIDGET_TYPE_INTEREST_THUMB);
    loadWidgetInfoByWidgetType(CWidgetInfo.WIDGET_TYPE_INDEX_THUMB);
}

@Override
public void syncWidgetData(final int[] appWidgetIds) {
    // The run step rebuilds InfoDataHash off the UI thread; the view step hands over to
    // updateActiveAppWidget only on a zero result code.
    BackgroundTask.Task task = new BackgroundTask.Task() {
        @Override
        public Object run() {
            try {

                // Ids passed in count as live even when AppWidgetManager has no provider info for
                // them yet, so a widget that was only just added is not pruned; the SparseArray
                // serves as a set keyed by id.
                SparseArray<Integer> chkWidgetIds = new SparseArray<Integer>();
                for (int widgetId : appWidgetIds) {
                    chkWidgetIds.put(widgetId, widgetId);
                }

                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);

                List<CWidgetInfo> totalWidgetInfoList = new ArrayList<CWidgetInfo>();

                // Rows of both types go into one list so that pruning and rebuilding treat
                // interest and index widgets alike; a null list from either type is skipped.
                List<CWidgetInfo> widgetInfoList = getWidgetInfoByWidgetType(CWidgetInfo.WIDGET_TYPE_INTEREST_THUMB);
                if(widgetInfoList != null)
                    totalWidgetInfoList.addAll(widgetInfoList);
                widgetInfoList = getWidgetInfoByWidgetType(CWidgetInfo.WIDGET_TYPE_INDEX_THUMB);
                if(widgetInfoList != null)
                    totalWidgetInfoList.addAll(widgetInfoList);

                // 삭제된 위젯 삭제
                List<Integer> idsForRemove = new ArrayList<Integer>();
                // The loop walks from the end so remove(i) does not shift rows that are still to
                // be visited. A row is dropped only when the platform has no info for its id and
                // that id was not passed in. For example, with ids {5} passed and stored rows for
                // 5 and 9 where the platform knows neither, only the row for 9 is removed.
                for (int i = totalWidgetInfoList.size() - 1; i >= 0; i--) {
                    CWidgetInfo info = totalWidgetInfoList.get(i);
                    AppWidgetProviderInfo appWidgetProviderInfo = appWidgetManager.getAppWidgetInfo(info.widgetId);
                    if (appWidgetProviderInfo == null && chkWidgetIds.get(info.widgetId) == null) {
                        // 위젯 id가 인식이 안됐고, 위젯 등록 직후에도 아닐 경우 리스트에서 삭제
                        totalWidgetInfoList.remove(i);
                        // An id is added once for each dropped row, so a widget with several rows
                        // appears several times in the array given to removeWidgets.
                        idsForRemove.add(info.widgetId);
                    }
                }

                if (!idsForRemove.isEmpty()) {
                    int[] removeWidgetIds = new int[idsForRemove.size()];
                    for (int i = 0; i < idsForRemove.size(); i++) {
                        removeWidgetIds[i] = idsForRemove.get(i).intValue();
                    }

                    removeWidgets(removeWidgetIds);
                }

                // The early exit is taken only when nothing was pruned and the number of holders
                // in InfoDataHash equals the number of rows gathered. In that case the existing
                // holders, with any data already fetched, are left untouched.
                if (idsForRemove.isEmpty()) {
                    if (InfoDataHash.size() == totalWidgetInfoList.size()) {
                        // 변경된 애가 없으므로 여기서 종료?
                        return null;
                    }
                }

                // 해쉬 새로 맵핑시켜보자..
                InfoDataHash.clear();
                // The map is emptied and refilled from the list, so holders of pruned widgets
                // disappear and each surviving widget gets a newly made holder. The first row seen
                // for an id creates a holder of the matching kind, and later rows with the same id
                // are added to that holder, so one widget can carry several codes. Rows of any
                // other type are skipped before the lookup, which keeps data below non-null.
                for (CWidgetInfo info : totalWidgetInfoList) {
                    if (!InfoDataHash.containsKey(info.widgetId)) {
                        if (info.widgetType == CWidgetInfo.WIDGET_TYPE_INTEREST_THUMB) {
                            InfoDataHash.put(info.widgetId, new CWidgetDataInterest());
                        } else if (info.widgetType == CWidgetInfo.WIDGET_TYPE_INDEX_THUMB) {
                            InfoDataHash.put(info.widgetId, new CWidgetDataIndex());
                        } else {
                            continue;
                        }
                    }

                    // 타입이 이상한 애는 있을 수가 없음
                    CWidgetDataAbstract data = InfoDataHash.get(info.widgetId);
                    data.addWidgetInfo(info);
                }

            } catch (Exception e) {
                throw e;
            }

            return null;
        }

        // View에 데이터 바인딩
        @Override
        public void view(BackgroundTask.TaskResult tr) {
            super.view(tr);

            // 성공 여부
            if (tr.code == 0) {
                // Any result code other than zero stops here and leaves the widgets as the run
                // step left them.
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);

                updateActiveAppWidget(appWidgetManager); // 2차적으로 유효성 검사
            }
        }
    };

    new BackgroundTask().execute(task);
}

@Override
public void updateWidgetDataIfNeed(final AppWidgetManager appWidgetManager, final int[] appWidgetIds, final boolean isUpdate) {
    // Nothing is fetched or drawn unless isUsedWidget reports that widgets are in use.
    if (!isUsedWidget()) {
        return;
    }

    BackgroundTask.Task task = new BackgroundTask.Task() {
        @Override
        public Object run() {
            // One connection serves every widget handled in this run. It is created for the first
            // widget that needs data and closed once in the finally block, even when a request
            // throws.
            ConnectionContext connContext = null;

            try {
                // Load data if needed
                for (int widgetId : appWidgetIds) {
                    // Ids without a holder are logged and skipped, for example a widget that
                    // syncWidgetData has not mapped.
                    CWidgetDataAbstract data = InfoDataHash.get(widgetId);
                    if (data == null) {
                        if (Logger.sIsDebugMode) {
                            Logger.debug(TAG, "updateWidgetDataIfNeed() : not exist at db - appWidgetId=" + widgetId);
                        }
                        continue;
                    }

                    // A holder is fetched when it reports that it needs an update, or when the
                    // caller forces a fetch through isUpdate. Otherwise its current data is kept,
                    // and the view step still redraws it.
                    if (!data.isUpdate() && !isUpdate) {
                        continue;
                    }

                    if (Logger.sIsDebugMode) {
                        Logger.debug(TAG, "updateWidgetDataIfNeed() : update - appWidgetId=" + widgetId);
                    }

                    if (data instanceof CWidgetDataIndex) {
                        // 01 지수
                        try {
                            // When ServerInfo is known, a new ServerInfo keeps its host and port
                            // and passes 1020 as the third argument; without it, the manager's
                            // default connection is used.
                            if (connContext == null) {
                                ConnectionManager conMgr = ConnectionManager.getInstance();

                                ServerInfo info = conMgr.getServerInfo();
                                if (info == null) {
                                    connContext = conMgr.getConnection();
                                } else {
                                    info = new ServerInfo(info.getHost(), info.getPort(), 1020);
                                    connContext = conMgr.getConnection(info);
                                }
                            }

                            // The result of open() decides nothing; only an exception thrown here
                            // or from sendRequest moves control to the catch below.
                            if (connContext.open()) {}

                            List<CWidgetInfo> widgetInfoList = data.getDataList();

                            final String trCodeForQuery = "WG12";

                            CPacketData packetData = null;
                            String[] packetBody = null;

                            // The body is the row count, written with at least two digits,
                            // followed by each row's code in list order; for three codes A, B and
                            // C it is {"03", A, B, C}. From 100 rows on, the count takes three
                            // digits.
                            packetBody = new String[widgetInfoList.size() + 1];
                            packetBody[0] = String.format("%02d", widgetInfoList.size());
                            for (int i = 0; i < widgetInfoList.size(); i++) {
                                packetBody[i + 1] = widgetInfoList.get(i).code;
                            }
                            packetData = connContext.sendRequest(trCodeForQuery, packetBody);
                            // On success the holder gets a one-element array holding the reply
                            // body; on any failure the catch gives it an empty array rather than
                            // leaving it untouched.
                            data.setWidgetData(new CPacketBody[]{packetData.getPacketBody()});
                        } catch (Exception e) {
                            if (Logger.sIsDebugMode) {
                                Logger.error(TAG, "updateWidgetDataIfNeed() - load fail", e);
                            }

                            data.setWidgetData(new CPacketBody[0]);
                        }
                    } else if (data instanceof CWidgetDataInterest) {
                        // 02 관심종목
                        try {
                            // Same connection setup as the index branch; whichever type is handled
                            // first creates the shared connection.
                            if (connContext == null) {
                                ConnectionManager conMgr = ConnectionManager.getInstance();

                                ServerInfo info = conMgr.getServerInfo();
                                if (info == null) {
                                    connContext = conMgr.getConnection();
                                } else {
                                    info = new ServerInfo(info.getHost(), info.getPort(), 1020);
                                    connContext = conMgr.getConnection(info);
                                }
                            }

                            if (connContext.open()) {}

                            List<CWidgetInfo> widgetInfoList = data.getDataList();

                            final String trCodeForQuery = "WG11";

                            // The body has the same layout as the index request but is sent under
                            // a different transaction code.
                            String[] packetBody = new String[widgetInfoList.size() + 1];
                            packetBody[0] = String.format("%02d", widgetInfoList.size());
                            for (int i = 0; i < widgetInfoList.size(); i++) {
                                packetBody[i + 1] = widgetInfoList.get(i).code;
                            }
                            CPacketData packetData = connContext.sendRequest(trCodeForQuery, packetBody);
                            data.setWidgetData(new CPacketBody[]{packetData.getPacketBody()});
                        } catch (Exception e) {
                            if (Logger.sIsDebugMode) {
                                Logger.error(TAG, "updateWidgetDataIfNeed() : load fail", e);
                            }

                            data.setWidgetData(new CPacketBody[0]);
                        }

                        // Only interest widgets have the offset kept by setRollingOffset reset to
                        // 0 after a fetch, and this happens even when the fetch failed; index
                        // widgets keep their offset.
                        setRollingOffset(widgetId, 0);
                    } else {
                        // Holders of any other class are skipped, and this line is logged even
                        // outside debug mode.
                        Logger.debug(TAG, "updateWidgetDataIfNeed() : type undefined - appWidgetId=" + widgetId);
                    }
                }
            } finally {
                if (connContext != null) {
                    connContext.close();
                }
            }

            return null;
        }

        // View에 데이터 바인딩
        @Override
        public void view(BackgroundTask.TaskResult tr) {
            super.view(tr);

            // 성공 여부
            if (tr.code == 0) {
                // View bind
                for (int appWidgetId : appWidgetIds) {
                    // Each widget is drawn inside its own try, so an exception while binding one
                    // widget is logged and the others are still drawn. Widgets with no holder or
                    // an empty holder fall to the else branch and are only logged.
                    try {
                        CWidgetDataAbstract dataAbstract = InfoDataHash.get(appWidgetId);
                        int newOffset;
                        // The offset read from getRollingOffset goes into the invalidate method
                        // and comes back unchanged, so setRollingOffset writes back the same
                        // value; the rows shown are chosen by the holder's own rollingOffset
                        // field.
                        if (dataAbstract instanceof CWidgetDataIndex && dataAbstract.getDataSize() > 0) {
                            CWidgetDataIndex data = (CWidgetDataIndex) dataAbstract;
                            int offset = getRollingOffset(appWidgetId);

                            if (Logger.sIsDebugMode) {
                                Logger.debug(TAG, "updateWidgetDataIfNeed():" + "appWidgetId=" + appWidgetId + ", offset=" + offset + ", data size=" + data.getDataSize());
                            }

                            newOffset = widgetViewInvalidateIndex(appWidgetManager, appWidgetId, data, offset);
                            setRollingOffset(appWidgetId, newOffset);
                        } else if (dataAbstract instanceof CWidgetDataInterest && dataAbstract.getDataSize() > 0) {
                            CWidgetDataInterest data = (CWidgetDataInterest) dataAbstract;
                            int offset = getRollingOffset(appWidgetId);

                            if (Logger.sIsDebugMode) {
                                Logger.debug(TAG, "updateWidgetDataIfNeed():" + "appWidgetId=" + appWidgetId + ", offset=" + offset + ", data size=" + data.getDataSize());
                            }

                            newOffset = widgetViewInvalidateInterest(appWidgetManager, appWidgetId, data, offset);
                            setRollingOffset(appWidgetId, newOffset);
                        } else {
                            Logger.debug(TAG, "updateWidgetDataIfNeed() : type undeinfed - appWidgetId=" + appWidgetId);
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, "updateWidgetDataIfNeed() : view bind", e);
                    }
                }
            }

        }
    };

    new BackgroundTask().execute(task);
}

/**
 * Moves the holder's rollingOffset by one page and redraws. Left steps back only from a positive
 * offset, and right steps on only while the next page still starts below listCnt. With listCnt 5
 * and offset 2, right gives 4, a second right is refused because 6 is not below 5, and left from 4
 * gives 2. Holders whose recvTr is still null are ignored.
 */
public void rollingWidgetData(AppWidgetManager appWidgetManager, int appWidgetId, boolean isLeftBtn) {
    CWidgetDataAbstract dataAbstract = InfoDataHash.get(appWidgetId);
    int newOffset;
    if (dataAbstract instanceof CWidgetDataIndex) {
        CWidgetDataIndex data = (CWidgetDataIndex) dataAbstract;
        if (data.recvTr == null) {
            return;
        }

        if (isLeftBtn) {
            if (data.rollingOffset > 0) {
                data.rollingOffset -= WIDGET_ROLLING_TICK;
            }
        } else {
            if (data.rollingOffset + WIDGET_ROLLING_TICK < data.recvTr.listCnt) {
                data.rollingOffset += WIDGET_ROLLING_TICK;
            }
        }

        // As in the view step of updateWidgetDataIfNeed, the stored offset is only passed through;
        // the page drawn follows data.rollingOffset as changed just above.
        int offset = getRollingOffset(appWidgetId);
        newOffset = widgetViewInvalidateIndex(appWidgetManager, appWidgetId, data, offset); // View bind

    } else if (dataAbstract instanceof CWidgetDataInterest) {
        CWidgetDataInterest data = (CWidgetDataInterest) dataAbstract;
        if (data.recvTr == null) {
            return;
        }

        if (isLeftBtn) {
            if (data.rollingOffset > 0) {
                data.rollingOffset -= WIDGET_ROLLING_TICK;
            }
        } else {
            if (data.rollingOffset + WIDGET_ROLLING_TICK < data.recvTr.listCnt) {
                data.rollingOffset += WIDGET_ROLLING_TICK;
            }
        }

        int offset = getRollingOffset(appWidgetId);
        newOffset = widgetViewInvalidateInterest(appWidgetManager, appWidgetId, data, offset); // View bind
    } else {
        // With no holder, or a holder of another class, the widget stays unchanged and
        // setRollingOffset is not called.
        return;
    }

    setRollingOffset(appWidgetId, newOffset);
}

/**
 * Builds and pushes the whole RemoteViews for an interest widget, with the row at rollingOffset on
 * top and the next row, if there is one, at the bottom. rowList must hold an entry at
 * rollingOffset, or get throws. The offset argument plays no part in drawing and is returned as
 * given.
 */
private int widgetViewInvalidateInterest(AppWidgetManager appWidgetManager, int appWidgetId, CWidgetDataInterest data, int offset) {
    CTR_WG11 itemData = data.recvTr;
    int rollingOffset = data.rollingOffset;
    int itemLength = itemData.listCnt;

    CTR_WG11.RowData rowData0 = itemData.rowList.get(rollingOffset);

  // ui_widget_form_sise_thumb

    int layoutId = R.layout.ui_widget_form_sise_thumb;

    // A fresh RemoteViews carries every text, color, image and click target, because
    // updateAppWidget replaces the widget's whole view description with it.
    RemoteViews views = new RemoteViews(mContext.getPackageName(), layoutId);

    // 설정
    PendingIntent pendingIntentData = setPendingIntentDataSetting(appWidgetId);
    views.setOnClickPendingIntent(R.id.edit_btn, pendingIntentData);

    // a row
    pendingIntentData = setPendingIntentDataForAskingPrice(rowData0.column0);
    // The top row's tap intent is built from column0. column1 is the title; column3, column5 and
    // column6 are formatted as price, change and change ratio; column4 sets both the text color
    // and the change icon.
    views.setOnClickPendingIntent(R.id.top_layout, pendingIntentData);

    views.setTextViewText(R.id.top_title_textview, rowData0.column1);
    views.setTextViewText(R.id.top_price_textview, ViewUtil.formatWholeNumber(rowData0.column3));
    views.setTextViewText(R.id.top_change_textview, ViewUtil.formatWholeNumber(rowData0.column5));
    views.setTextViewText(R.id.top_changeRatio_textview, ViewUtil.formatPercent(rowData0.column6));

    int textColor = ViewUtil.getWidgetFontColor(mContext, rowData0.column4);
    views.setTextColor(R.id.top_price_textview, textColor);
    views.setTextColor(R.id.top_change_textview, textColor);
    views.setTextColor(R.id.top_changeRatio_textview, textColor);

    // When getWidgetIcon2 returns 0, the icon view gets an empty bitmap instead of a resource.
    int resId = ViewUtil.getWidgetIcon2(rowData0.column4);
    if (resId != 0)
        views.setImageViewResource(R.id.top_change_img, resId);
    else
        views.setImageViewBitmap(R.id.top_change_img, ViewUtil.createEmptyBitmap());

    // b row
    if (rollingOffset + 1 < itemLength) {
        // A bottom row exists only while rollingOffset + 1 is below listCnt; with 5 rows and
        // offset 4, it is left blank.
        CTR_WG11.RowData rowData1 = itemData.rowList.get(rollingOffset + 1);

        pendingIntentData = setPendingIntentDataForAskingPrice(rowData1.column0);
        views.setOnClickPendingIntent(R.id.bottom_layout, pendingIntentData);

        views.setTextViewText(R.id.bottom_title_textview, rowData1.column1);
        views.setTextViewText(R.id.bottom_price_textview, ViewUtil.formatWholeNumber(rowData1.column3));
        views.setTextViewText(R.id.bottom_change_textview, ViewUtil.formatWholeNumber(rowData1.column5));
        views.setTextViewText(R.id.bottom_changeRatio_textview, ViewUtil.formatPercent(rowData1.column6));

        textColor = ViewUtil.getWidgetFontColor(mContext, rowData1.column4);
        views.setTextColor(R.id.bottom_price_textview, textColor);
        views.setTextColor(R.id.bottom_change_textview, textColor);
        views.setTextColor(R.id.bottom_changeRatio_textview, textColor);

        resId = ViewUtil.getWidgetIcon2(rowData1.column4);
        if (resId != 0)
            views.setImageViewResource(R.id.bottom_change_img, resId);
        else
            views.setImageViewBitmap(R.id.bottom_change_img, ViewUtil.createEmptyBitmap());
    } else {
        // The blank bottom row still gets a dummy broadcast as its click target and a fixed color
        // code, so every view in the bottom row is set on each redraw.
        pendingIntentData = setPendingIntentDataForDummy();
        views.setOnClickPendingIntent(R.id.bottom_layout, pendingIntentData);

        views.setTextViewText(R.id.bottom_title_textview, "");
        views.setTextViewText(R.id.bottom_price_textview, "");
        views.setTextViewText(R.id.bottom_change_textview, "");
        views.setTextViewText(R.id.bottom_changeRatio_textview, "");

        textColor = ViewUtil.getWidgetFontColor(mContext, 3); // 보합으로 설정
        views.setTextColor(R.id.bottom_price_textview, textColor);
        views.setTextColor(R.id.bottom_change_textview, textColor);
        views.setTextColor(R.id.bottom_changeRatio_textview, textColor);

        views.setImageViewBitmap(R.id.bottom_change_img, ViewUtil.createEmptyBitmap());
    }

    String dateTime = itemData.nowTime;
    views.setTextViewText(R.id.date_textview, dateTime);

    // 새로고침
    pendingIntentData = setPendingIntentDataForBroadcastRefresh(appWidgetId, 12, true);
    // 12 is the type value that interest widgets put in the _intent_widget_type extra of their
    // refresh and rolling intents; the index variant passes 22.
    views.setOnClickPendingIntent(R.id.all_refresh_btn, pendingIntentData);

    // left right btn
    if (data.rollingOffset > 0) {
        // Button states use the same tests as rollingWidgetData, so a disabled button is one whose
        // press would not move the page, and a disabled button gets no click intent here.
        views.setBoolean(R.id.left_btn, "setEnabled", true);
        pendingIntentData = setPendingIntentDataForBroadcastRolling(appWidgetId, 12, true);
        views.setOnClickPendingIntent(R.id.left_btn, pendingIntentData);
    } else {
        views.setBoolean(R.id.left_btn, "setEnabled", false);
    }
    if (data.rollingOffset + WIDGET_ROLLING_TICK < itemData.listCnt) {
        views.setBoolean(R.id.right_btn, "setEnabled", true);
        pendingIntentData = setPendingIntentDataForBroadcastRolling(appWidgetId, 12, false);
        views.setOnClickPendingIntent(R.id.right_btn, pendingIntentData);
    } else {
        views.setBoolean(R.id.right_btn, "setEnabled", false);
    }

    appWidgetManager.updateAppWidget(appWidgetId, views);

    return offset;
}

/**
 * Same layout and paging as widgetViewInvalidateInterest, but for index rows. name, price, change
 * and changeRatio fill the texts, with price and change passed through formatPriceString, and
 * changeType sets the color and icon. Both rows get the same index intent, which carries no
 * row-specific data.
 */
private int widgetViewInvalidateIndex(AppWidgetManager appWidgetManager, int appWidgetId, CWidgetDataIndex data, int offset) {
    CTR_WG12 itemData = data.recvTr;
    int rollingOffset = data.rollingOffset;
    int itemLength = itemData.listCnt;

    CTR_WG12.RowData rowData0 = itemData.rowList.get(rollingOffset);

  // ui_widget_form_sise_thumb

    int layoutId = R.layout.ui_widget_form_sise_thumb;

    RemoteViews views = new RemoteViews(mContext.getPackageName(), layoutId);

    // 설정
    PendingIntent pendingIntentData = setPendingIntentDataSetting(appWidgetId);
    views.setOnClickPendingIntent(R.id.edit_btn, pendingIntentData);

    // a row
    pendingIntentData = setPendingIntentDataForIndex();
    views.setOnClickPendingIntent(R.id.top_layout, pendingIntentData);

    views.setTextViewText(R.id.top_title_textview, rowData0.name);
    views.setTextViewText(R.id.top_price_textview, ViewUtil.formatPriceString(rowData0.price));
    views.setTextViewText(R.id.top_change_textview, ViewUtil.formatPriceString(rowData0.change));
    views.setTextViewText(R.id.top_changeRatio_textview, ViewUtil.formatPercent(rowData0.changeRatio));

    int textColor = ViewUtil.getWidgetFontColor(mContext, rowData0.changeType);
    views.setTextColor(R.id.top_price_textview, textColor);
    views.setTextColor(R.id.top_change_textview, textColor);
    views.setTextColor(R.id.top_changeRatio_textview, textColor);

    int resId = ViewUtil.getWidgetIcon2(rowData0.changeType);
    if (resId != 0)
        views.setImageViewResource(R.id.top_change_img, resId);
    else
        views.setImageViewBitmap(R.id.top_change_img, ViewUtil.createEmptyBitmap());

    // b row
    if (rollingOffset + 1 < itemLength) {
        // As for interest widgets, the bottom row shows only when a row follows rollingOffset.
        CTR_WG12.RowData rowData1 = itemData.rowList.get(rollingOffset + 1);

        pendingIntentData = setPendingIntentDataForIndex();
        views.setOnClickPendingIntent(R.id.bottom_layout, pendingIntentData);

        views.setTextViewText(R.id.bottom_title_textview, rowData1.name);
        views.setTextViewText(R.id.bottom_price_textview, ViewUtil.formatPriceString(rowData1.price));
        views.setTextViewText(R.id.bottom_change_textview, ViewUtil.formatPriceString(rowData1.change));
        views.setTextViewText(R.id.bottom_changeRatio_textview, ViewUtil.formatPercent(rowData1.changeRatio));

        textColor = ViewUtil.getWidgetFontColor(mContext, rowData1.changeType);
        views.setTextColor(R.id.bottom_price_textview, textColor);
        views.setTextColor(R.id.bottom_change_textview, textColor);
        views.setTextColor(R.id.bottom_changeRatio_textview, textColor);

        resId = ViewUtil.getWidgetIcon2(rowData1.changeType);
        if (resId != 0)
            views.setImageViewResource(R.id.bottom_change_img, resId);
        else
            views.setImageViewBitmap(R.id.bottom_change_img, ViewUtil.createEmptyBitmap());
    } else {
        pendingIntentData = setPendingIntentDataForDummy();
        views.setOnClickPendingIntent(R.id.bottom_layout, pendingIntentData);

        views.setTextViewText(R.id.bottom_title_textview, "");
        views.setTextViewText(R.id.bottom_price_textview, "");
        views.setTextViewText(R.id.bottom_change_textview, "");
        views.setTextViewText(R.id.bottom_changeRatio_textview, "");

        textColor = ViewUtil.getWidgetFontColor(mContext, 3); // 보합으로 설정
        views.setTextColor(R.id.bottom_price_textview, textColor);
        views.setTextColor(R.id.bottom_change_textview, textColor);
        views.setTextColor(R.id.bottom_changeRatio_textview, textColor);

        views.setImageViewBitmap(R.id.bottom_change_img, ViewUtil.createEmptyBitmap());
    }

    String dateTime = itemData.nowTime;
    views.setTextViewText(R.id.date_textview, dateTime);

    // 새로고침
    pendingIntentData = setPendingIntentDataForBroadcastRefresh(appWidgetId, 22, true);
    views.setOnClickPendingIntent(R.id.all_refresh_btn, pendingIntentData);

    // left right btn
    if (data.rollingOffset > 0) {
        views.setBoolean(R.id.left_btn, "setEnabled", true);
        pendingIntentData = setPendingIntentDataForBroadcastRolling(appWidgetId, 22, true);
        views.setOnClickPendingIntent(R.id.left_btn, pendingIntentData);
    } else {
        views.setBoolean(R.id.left_btn, "setEnabled", false);
    }
    if (data.rollingOffset + WIDGET_ROLLING_TICK < itemData.listCnt) {
        views.setBoolean(R.id.right_btn, "setEnabled", true);
        pendingIntentData = setPendingIntentDataForBroadcastRolling(appWidgetId, 22, false);
        views.setOnClickPendingIntent(R.id.right_btn, pendingIntentData);
    } else {
        views.setBoolean(R.id.right_btn, "setEnabled", false);
    }

    appWidgetManager.updateAppWidget(appWidgetId, views);

    return offset;
}

/**
 * Builds the refresh broadcast for the provider, with the widget id, the type and the force flag
 * as extras. FLAG_IMMUTABLE keeps those extras fixed once the PendingIntent is created.
 */
private PendingIntent setPendingIntentDataForBroadcastRefresh(int appWidgetId, int widgetType, boolean isForce) {
    Intent intentForBroadcast = new Intent(mContext, CWidgetProviderForSiseThumb.class);
    intentForBroadcast.setAction(CWidgetProviderAbstract.getActionRefreshWidget(mContext));
    intentForBroadcast.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
    intentForBroadcast.putExtra("_intent_widget_type", widgetType);
    intentForBroadcast.putExtra("_intent_widget_is_force", isForce);
    // The request code is the widget id. Extras are not part of PendingIntent matching, so each
    // widget's refresh intent needs its own code, and FLAG_UPDATE_CURRENT then only updates that
    // widget's own extras.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, appWidgetId, intentForBroadcast,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    return pendingIntent;
}

/**
 * Builds the left or right paging broadcast. Widget 7 gets request code 15 for left and 14 for
 * right, and widget 8 gets 17 and 16, so no two widgets share a code. A code equal to some
 * widget's refresh code does not clash, because the action differs.
 */
private PendingIntent setPendingIntentDataForBroadcastRolling(int appWidgetId, int widgetType, boolean isLeft) {
    Intent intentForBroadcast = new Intent(mContext, CWidgetProviderForSiseThumb.class);
    intentForBroadcast.setAction(CWidgetProviderAbstract.getActionRollingWidget(mContext));
    intentForBroadcast.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
    intentForBroadcast.putExtra("_intent_widget_type", widgetType);
    intentForBroadcast.putExtra("_intent_widget_is_left", isLeft);
    // The request code combines the widget id and the direction. It keeps the left and right
    // intents, and those of different widgets, apart, because they differ only in extras.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, appWidgetId * 2 + (isLeft ? 1 : 0), intentForBroadcast,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

    return pendingIntent;
}

private PendingIntent setPendingIntentDataForDummy() {
    Intent intentForActivity = new Intent(mContext, CWidgetProviderForSiseThumb.class);
    intentForActivity.setAction("common.UI.Action.DUMMY");
    // The request code is the current time modulo 8640000, so it lies between 0 and 8639999 and
    // fits in an int; the intent carries no widget id or extras.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, (int) (System.currentTimeMillis() % 8640000L), intentForActivity,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    return pendingIntent;
}

/**
 * Opens the settings activity for this widget in edit mode, with the widget id as the request code
 * so each widget's intent stays separate. FLAG_ACTIVITY_NEW_TASK is needed because the start comes
 * from outside an activity; with CLEAR_TASK, any existing task of that activity is cleared first.
 * Any exception is logged and null is returned.
 */
private PendingIntent setPendingIntentDataSetting(int appWidgetId) {
    Intent intentForActivity = new Intent(mContext, CWidgetConfigureSiseThumbActivity.class);
    intentForActivity.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    intentForActivity.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
    intentForActivity.putExtra("_intent_edit_mode", true);
    PendingIntent pendingIntent = null;
    try {
        pendingIntent = PendingIntent.getActivity(mContext, appWidgetId, intentForActivity,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    } catch (Exception e) {
        Logger.error(TAG, "setPendingIntentDataSetting", e);
    }

    return pendingIntent;
}
}
