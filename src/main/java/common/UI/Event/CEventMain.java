/*
 * Shows the event screen: a pull-to-refresh list whose adapter holds banner images and a paged
 * text list, loaded from the server on a background task. initView runs on first attach, builds
 * the list, wires the refresh, item-click and scroll listeners, and starts getInitData.
 * getInitData reloads from page one with an EV03 and an EV04 request, while getMoreData fetches
 * later EV04 pages as the list is scrolled to its end. Both share mPage and mContinue, which the
 * background run writes and onScroll reads, and both return early while the progress indicator
 * shows.
 */
package common.UI.Event;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import common.Data.Network.CPacketBody;
import common.Data.Network.CPacketData;
import common.Data.Network.Res.CTR_EV03;
import common.Data.Network.Res.CTR_EV04;
import common.UI.CDummyWebViewActivity;
import common.UI.Component.CPullToRefreshBase;
import common.UI.Component.CPullToRefreshListView;
import common.UI.Component.CWebView;
import common.UI.Component.Content.CBaseView;
import common.UI.R;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.DateUtil;
import common.util.DialogHelper;
import common.util.DisplayUtil;
import common.util.Logger;

public class CEventMain extends CBaseView {
    private static final String TAG = "CEventMain";

    private Context mContext;

    protected CEventListAdapter mEventListAdapter;
    protected ListView mEventListView;
    private CPullToRefreshListView mEventPullToRefreshListView;

    /**
     * Paging state. mPage is the number sent with the next EV04 request, and mContinue records
     * whether the server reported more pages. Both are written from the background task.
     */
    private int mPage = 1;
    private boolean mContinue = true;

    public CEventMain(Context context, Bundle data) {
        super(context, data);
        mContext = context;
    }

    public CEventMain(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Returns null for a missing or empty byte array. From Honeycomb on, the bytes are decoded at
     * full size. On older versions a bounds-only pass reads the size first, so a large image can
     * be decoded at half size in RGB_565.
     */
    private Bitmap decodeByteArray(CTR_EV03.RowData rowData) {
        Bitmap result = null;

        if (rowData.bImg == null || rowData.bImg.length == 0) {
            return null;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            result = BitmapFactory.decodeByteArray(rowData.bImg, 0,
                    rowData.bImg.length);
        } else {
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inJustDecodeBounds = true;

            BitmapFactory.decodeByteArray(rowData.bImg, 0, rowData.bImg.length,
                    decodeOptions);

            int w = decodeOptions.outWidth;
            int h = decodeOptions.outHeight;
            int max = Math.max(w, h);

            int displayW = DisplayUtil.getScreenWidth(mContext);
            int displayH = DisplayUtil.getScreenHeight(mContext);
            int displayMax = Math.max(displayW, displayH);

            Logger.info(
                    TAG,
                    String.format(
                            "decodeByteArray - Image width %d, height %d, max %d ",
                            w, h, max));
            Logger.info(
                    TAG,
                    String.format(
                            "decodeByteArray - Display width %d, height %d, max %d ",
                            displayW, displayH, displayMax));

            // Must be cleared again, or the final decode would also return only bounds and no
            // bitmap.
            decodeOptions.inJustDecodeBounds = false;

            // Halve the image when it is much larger than the screen
            if (displayMax * 1.5 < max) {
                // For example, an 800×480 screen gives a threshold of 1200, so a 1600×900 image
                // decodes at 800×450. A 1200×700 image stays at full size because the test is
                // strict.
                decodeOptions.inSampleSize = 2;
            } else {
                decodeOptions.inSampleSize = 1;
            }
            // RGB_565 uses two bytes per pixel instead of four and has no alpha.
            decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;

            Logger.info(
                    TAG,
                    String.format("decodeByteArray - sample size %d",
                            decodeOptions.inSampleSize));

            result = BitmapFactory.decodeByteArray(rowData.bImg, 0,
                    rowData.bImg.length, decodeOptions);
        }

        return result;
    }

    private void getInitData() {
        // A visible progress indicator means a load is already running, so this call is dropped.
        if (isShowProgress()) {
            return;
        }

        // Reset before the request so that the EV04 request asks for page "01" and scrolling may
        // load pages again.
        initPageNo();

        mEventPullToRefreshListView.setEmptyViewTitleDataQuery();
        showProgress();

        BackgroundTask.Task task = new BackgroundTask.Task() {

            @Override
            public Object run() {
                // Index 0 holds the EV03 body and index 1 the EV04 body, the same order view()
                // reads them in.
                CPacketBody[] result = new CPacketBody[2];
                ConnectionContext connection = ConnectionManager.getInstance().getConnection();

                try {
                    connection.open();

                    CPacketData packetData = connection.sendRequest("EV03", null);
                    CTR_EV03 ev03TrData = (CTR_EV03) packetData.getPacketBody();

                    // Bitmaps are decoded here on the background task, and listCnt is taken as the
                    // number of rows in rowList.
                    for (int index = 0; index < ev03TrData.listCnt; index++) {
                        CTR_EV03.RowData rowData = ev03TrData.rowList.get(index);
                        rowData.bImage = decodeByteArray(rowData);
                    }

                    result[0] = ev03TrData;

                    packetData = connection.sendRequest("EV04", new String[] {
                        getPageNo()
                    });
                    CTR_EV04 ev04TrData = (CTR_EV04) packetData.getPacketBody();
                    // The page number and the continuation flag come from the response. The next
                    // getMoreData sends whatever pageNo this response carried, and paging stops
                    // unless the header's cont is "1".
                    setPageNo(ev04TrData.pageNo);
                    mContinue = "1".equals(packetData.getPacketHeader().cont);
                    result[1] = ev04TrData;
                } finally {
                    if (connection != null) {
                        connection.close();
                    }
                }

                return result;
            }

            @Override
            public void view(BackgroundTask.TaskResult result) {
                // The pull-to-refresh state is reset for every result code, which ends the refresh
                // and switches the empty view from its querying title to its no-data title.
                mEventPullToRefreshListView.setEmptyViewTitleNoData();
                mEventPullToRefreshListView.onRefreshComplete();

                super.view(result);

                hideProgress();

                // Code 0 replaces the adapter contents, -1 shows result.message in an alert, -2 is
                // only logged, and any other code does nothing.
                switch (result.code) {
                    case 0:
                        CPacketBody[] packetBodies = (CPacketBody[]) result.data;

                        CTR_EV03 ev03TrData = (CTR_EV03) packetBodies[0];
                        CTR_EV04 ev04TrData = (CTR_EV04) packetBodies[1];

                        mEventListAdapter.setTrData(ev03TrData, ev04TrData);
                        break;
                    case -1:
                        DialogHelper.showAlert(getContext(), result.message, 0);
                        break;
                    case -2:
                        Logger.info(TAG, "취소함");
                        break;
                    default:
                        break;
                }

            }
        };

        BackgroundTask bTask = new BackgroundTask();
        bTask.execute(task);
    }

    private void getMoreData() {
        if (isShowProgress()) {
            return;
        }

        // Unlike getInitData, this neither resets the page nor touches the pull-to-refresh state.
        showProgress();

        BackgroundTask.Task task = new BackgroundTask.Task() {

            @Override
            public Object run() {
                ConnectionContext connection = ConnectionManager.getInstance()
                        .getConnection();
                CTR_EV04 ev04TrData;

                try {
                    connection.open();

                    CPacketData packetData = connection.sendRequest("EV04",
                            new String[] {
                                getPageNo()
                            });
                    ev04TrData = (CTR_EV04) packetData.getPacketBody();
                    setPageNo(ev04TrData.pageNo);
                    mContinue = "1".equals(packetData.getPacketHeader().cont);
                } finally {
                    if (connection != null) {
                        connection.close();
                    }
                }

                return ev04TrData;
            }

            @Override
            public void view(BackgroundTask.TaskResult result) {
                super.view(result);

                hideProgress();

                switch (result.code) {
                    case 0:
                        CTR_EV04 ev04TrData = (CTR_EV04) result.data;

                        // The rows are appended after the existing ones rather than replacing
                        // them.
                        mEventListAdapter.addTrData(ev04TrData);

                        break;
                    case -1:
                        DialogHelper.showAlert(getContext(), result.message, 0);
                        break;
                    case -2:
                        Logger.info(TAG, "취소함");
                        break;
                }
            }
        };

        BackgroundTask bTask = new BackgroundTask();
        bTask.execute(task);
    }

    private String getPageNo() {
        // Zero-pads to at least two digits: page 3 is sent as "03", page 12 as "12" and page 123
        // as "123".
        return String.format("%02d", mPage);
    }

    private void initPageNo() {
        mPage = 1;
        mContinue = true;
    }

    private void initView(boolean isFirstAttachedToWindow) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // The layout is inflated without a parent and added with MATCH_PARENT on both axes, so it
        // fills this view.
        addView(inflater.inflate(R.layout.ui_event_main, null, false),
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));

        mEventPullToRefreshListView = (CPullToRefreshListView) findViewById(R.id.ui_event_main_listview);

        mEventListView = mEventPullToRefreshListView.getRefreshableView();
        mEventListView.setDividerHeight(0);

        mEventPullToRefreshListView
                .setOnRefreshListener(new CPullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onRefresh(
                            CPullToRefreshBase<ListView> refreshView) {

                        // The label shows the time of this refresh before the reload starts.
                        String label = DateUtil.formatDate(System
                                .currentTimeMillis());

                        // Update the LastUpdatedLabel
                        mEventPullToRefreshListView
                                .setLastUpdatedLabel(label);

                        getInitData();
                    }
                });

        mEventListAdapter = new CEventListAdapter(getContext());
        mEventListView.setAdapter(mEventListAdapter);
        mEventListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Object obj = parent.getItemAtPosition(position);

                String documentId = null;
                String idx = null;
                String eventUrl = null;
                // Banner rows build the URL from txt and eventId, and text rows from bImg and
                // eventId. Any other item leaves eventUrl null, so nothing opens.
                if (obj instanceof CTR_EV03.RowData) {
                    CTR_EV03.RowData ev03Row = (CTR_EV03.RowData) obj;
                    documentId = ev03Row.txt;
                    idx = ev03Row.eventId;
                    eventUrl = CWebView.makeUrlWithDeviceInfoParam(
                            documentId, idx);
                } else if (obj instanceof CTR_EV04.RowData) {
                    CTR_EV04.RowData ev04Row = (CTR_EV04.RowData) obj;
                    documentId = ev04Row.bImg;
                    idx = ev04Row.eventId;
                    eventUrl = CWebView.makeUrlWithDeviceInfoParam(
                            documentId, idx);
                }

                if (Logger.enabled)
                    Logger.debug(TAG, "onItemClick():position=" + position
                            + ", eventUrl=" + eventUrl);

                if (eventUrl != null) {
                    // Opens the web view activity in event mode with the built URL.
                    Intent intent = new Intent(mContext,
                            CDummyWebViewActivity.class);
                    intent.putExtra("view_mode", "event");
                    intent.putExtra("view_title", "Example Market");
                    intent.putExtra("view_url", eventUrl);
                    mContext.startActivity(intent);
                }
            }
        });

        mEventListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // No adapter, an empty list or a last page already reached means there is nothing
                // more to load.
                if (view.getAdapter() == null) {
                    return;
                }

                if (view.getAdapter().getCount() == 0) {
                    return;
                }

                if (!mContinue) {
                    return;
                }

                // Load the next page once the end of the list is visible
                if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                    // onScroll fires many times while the end stays visible, and getMoreData's
                    // progress check keeps these calls from starting overlapping requests. For
                    // example, if items 15 to 19 of 20 are visible, then 15 + 5 >= 20.
                    getMoreData();
                }

            }
        });

        // Only the first attach loads data here; later reloads come from pull-to-refresh and
        // updateViewFlag.
        if (isFirstAttachedToWindow) {
            getInitData();
        }

        mEventPullToRefreshListView
                .setEmptyViewTitleDataQuery();

    }

    /**
     * Stores the page number the server returned, which the next EV04 request uses as it is.
     */
    private void setPageNo(int pageNo) {
        mPage = pageNo;
    }

    @Override
    public void changeOrientation(int orientation) {
        super.changeOrientation(orientation);
        if (Logger.enabled)
            Logger.debug(TAG, "changeOrientation()orientation=" + orientation);
    }

    @Override
    protected void onFirstAttachedToWindow() {
        super.onFirstAttachedToWindow();
        // The view tree is built on first attach, not in the constructors, so the list and its
        // listeners do not exist before then.
        initView(true);
    }

    @Override
    public void updateViewFlag(int i) {
        Logger.info(TAG, "updateViewFlag");
        getInitData();
    }

}
