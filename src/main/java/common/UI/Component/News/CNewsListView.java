/*
 * A pull-to-refresh news list that fetches pages in the background and opens a detail screen when
 * a row is tapped. initView, run on first attach, builds the subclass header, the list, the data
 * list shared with the adapter and a "more" footer; pulling down calls the subclass's requestInit,
 * and tapping the footer calls requestNewsUpdate. Each fetch asks for rows after the last row of
 * the previous page, appends them to the shared list, then shows or hides the footer from the
 * counts in the response. NewsType() picks which fetch runs and which stock code goes to the
 * detail screen.
 */
package common.UI.Component.News;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import common.Data.DeviceInfoManager;
import common.Data.Network.Res.CTR_ND01;
import common.UI.CCommonActivity;
import common.UI.Component.CPullToRefreshBase;
import common.UI.Component.CPullToRefreshListView;
import common.UI.Component.Content.CBaseView;
import common.UI.R;
import common.network.BackgroundTask;
import common.util.DateUtil;
import common.util.DialogHelper;
import common.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public abstract class CNewsListView extends CBaseView {
    protected static final String TAG = CNewsListView.class.getSimpleName();

    protected CPullToRefreshListView mNewsListFrameView;
    protected ListView mNewsListView;
    protected View mNewsListFooterView;
    protected CNewsListAdapter mNewsListAdapter;
    protected ArrayList<CTR_ND01.RowData> mNewsDataSource;

    /**
     * Last row of the most recent non-empty response; getLastNewsCode uses it as the paging cursor
     * for the next fetch.
     */
    protected CTR_ND01.RowData lastData;

    protected static final int MENU_MANUAL_REFRESH = 0;
    protected static final int MENU_DISABLE_SCROLL = 1;
    protected static final int MENU_SET_MODE = 2;
    /**
     * Stock code used for type "2" fetches and detail screens; set during construction and again
     * by updateViewFlag.
     */
    protected String mCode;

    protected CNewsListConnListener mNewsConnListener;

    public CNewsListView(Context context) {
        super(context);
        initOperation();
    }

    public CNewsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initOperation();
    }

    public CNewsListView(Context context, Bundle data) {
        super(context, data);
        initOperation();
    }

    /**
     * Returns the fixed code "0000000000" when there is no list yet or lastData is not in it,
     * otherwise lastData's id, so the next fetch continues after that row.
     */
    protected String getLastNewsCode() {
        if (mNewsDataSource == null || !mNewsDataSource.contains(lastData))
            return "0000000000";
        return lastData.newsId;
    }

    protected abstract void initNewsListHeaderView();

    /**
     * Runs from every constructor, so NewsType() is called before subclass fields are initialized
     * and must not depend on them.
     */
    protected void initOperation() {
        setOrientation(LinearLayout.VERTICAL);

        if (NewsType().equals("2")) {
            mCode = DeviceInfoManager.getInstance().getEventInfo().code;
        }
    }

    protected abstract String NewsType();

    protected void initView(boolean loadData) {
        initNewsListHeaderView();

        // This same list is handed to the adapter below; fetch results are appended to it
        // directly.
        mNewsDataSource = new ArrayList<>();

        mNewsListFrameView = (CPullToRefreshListView) View.inflate(getContext(), R.layout.ui_common_news_list, null);
        // Height 0 with weight 1 makes the list fill whatever vertical space the header leaves.
        addView(mNewsListFrameView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        mNewsListFrameView.setOnRefreshListener(new CPullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(CPullToRefreshBase<ListView> refreshView) {
                mNewsListFrameView.setLastUpdatedLabel(DateUtil.formatDate(System.currentTimeMillis()));
                requestInit();
            }
        });
        mNewsListView = mNewsListFrameView.getRefreshableView();

        mNewsListAdapter = new CNewsListAdapter(getContext(), R.layout.ui_common_news_row, mNewsDataSource);
        mNewsListView.setAdapter(mNewsListAdapter);

        mNewsListFooterView = View.inflate(getContext(), R.layout.ui_common_news_footer, null);
        // The footer starts out present; postNewsUpdate later removes it or re-adds it after each
        // fetch.
        mNewsListView.addFooterView(mNewsListFooterView);
        mNewsListFooterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestNewsUpdate();
            }
        });

        mNewsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's getView set this tag, so it is the data of the tapped row.
                CTR_ND01.RowData rowData = (CTR_ND01.RowData) view.getTag();
                Intent intent = new Intent(getContext(), CNewsContentActivity.class);
                intent.putExtra("news_type", NewsType());
                intent.putExtra("news_id", rowData.newsId);
                String stockCode;
                if (NewsType().equals("2")) {
                    stockCode = mCode;
                } else {
                    // Every type other than "2" sends "-1" as the stock code.
                    if (NewsType().equals("1"))
                        stockCode = "-1";
                    else
                        stockCode = "-1";
                }
                intent.putExtra("news_stockcode", stockCode);

                if (mNewsDataSource != null) {
                    // The whole current list is serialized into a byte array extra; if
                    // serialization fails the extra is left out and the detail screen still opens.
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    ObjectOutputStream oos = null;
                    try {
                        oos = new ObjectOutputStream(bos);
                        oos.writeObject(mNewsDataSource);
                        intent.putExtra("news_list", bos.toByteArray());
                    } catch (IOException e) {
                        Logger.log(TAG, "initView()", e);
                    } finally {
                        if (bos != null) {
                            try {
                                bos.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                }

                // The request code 1001 used to start the detail screen is the one
                // onLayoutActivityResult matches when it returns.
                intent.putExtra("request_require", false);
                // 그 상세 페이지를 오픈
                ((Activity) getContext()).startActivityForResult(intent, 1001);
            }
        });

        mNewsListFrameView.setEmptyViewTitleDataQuery();
        if (loadData)
            requestInit();
    }

    @Override
    protected void onFirstAttachedToWindow() {
        super.onFirstAttachedToWindow();

        initView(true);
    }

	@Override
	public boolean onLayoutActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only an OK result from the 1001 detail screen; when the returned request_require
		// flag is false or absent, the hosting activity's mIgnoreResume is set, and the result is
		// reported as consumed either way.
		if (resultCode == Activity.RESULT_OK && requestCode == 1001) {
			if (!data.getBooleanExtra("request_require", false)) {
	            CCommonActivity commonActivity = ((CCommonActivity)getContext());
	            commonActivity.mIgnoreResume = true;
			}
			return true;
		}
		return super.onLayoutActivityResult(requestCode, resultCode, data);
	}

    protected abstract void requestInit();

    /**
     * One listener is created lazily and reused; preRun itself ignores a call while progress is
     * showing.
     */
    protected void requestNewsUpdate() {
        if (mNewsConnListener == null)
            mNewsConnListener = new CNewsListConnListener();
        mNewsConnListener.preRun();
    }

    protected void postNewsUpdate(CTR_ND01 newsData) {
        // Example: baseCnt 20 and listCnt 15 hides the footer, while baseCnt 15 and listCnt 20, or
        // equal counts, show it.
        if (newsData.baseCnt > newsData.listCnt) {
            // 데이터가 이미 모두 로드됨
            unsetMoreButton();
        } else {
            setMoreButton();
        }
    }

    protected void setLastNewsCode(CTR_ND01.RowData row) {
        lastData = row;
    }

    /**
     * Removing before adding means repeated calls never leave two copies of the footer in the
     * list.
     */
    protected void setMoreButton() {
        // 혹시 기존에 있다면, 지움
        mNewsListView.removeFooterView(mNewsListFooterView);
        mNewsListView.addFooterView(mNewsListFooterView);
    }

    protected void unsetMoreButton() {
        // 만약 있다면 지움
        mNewsListView.removeFooterView(mNewsListFooterView);
    }

    /**
     * The flag is ignored: the current stock code is reread and the list reloaded through
     * requestInit.
     */
    @Override
    public void updateViewFlag(int flag) {
        // 변경된 종목에 대한 종목 코드 복원
        mCode = DeviceInfoManager.getInstance().getEventInfo().code;

        // 그리고 새로 로딩
        requestInit();
    }

    protected class CNewsListConnListener {
        public CNewsListConnListener() {
        }

        public void preRun() {
            // While an earlier request's progress is still showing, the call returns without
            // fetching, so repeated taps issue one request.
            if (isShowProgress()) {
                return;
            }
            mNewsListFrameView.setEmptyViewTitleDataQuery();
            showProgress();

            new BackgroundTask().execute(new BackgroundTask.Task() {

                @Override
                public Object run() {
                    // run() executes off the UI thread; type "1" fetches all news, any other type
                    // fetches for mCode, and both pass the current paging cursor.
                    if (NewsType().equals("1"))
                        return CNewsDataManager.getNewsList_All_S316(getLastNewsCode());
                    return CNewsDataManager.getNewsList_Stock_S316(getLastNewsCode(), mCode);
                }

                @Override
                public void view(BackgroundTask.TaskResult result) {
                    // view() receives the result; the empty-list title is switched and progress
                    // hidden before the result code is examined.
                    mNewsListFrameView.setEmptyViewTitleNoData();

                    super.view(result);
                    hideProgress();

                    switch (result.code) {
                        // -2 means the request was cancelled: only the refresh indicator is
                        // stopped.
                        case -2:
                            Logger.log(TAG, "취소함");
                            mNewsListFrameView.onRefreshComplete();
                            break;

                        // -1 shows the result message in an alert and stops the refresh indicator.
                        case -1:
                            DialogHelper.showAlert(getContext(), result.message, 0);
                            mNewsListFrameView.onRefreshComplete();
                            break;

                        case 0:
                            CTR_ND01 newsData = (CTR_ND01) result.data;

                            if (newsData.rowList != null && newsData.rowList.size() > 0) {
                                // The cursor becomes the last row in response order, taken before
                                // notifyDataSetChanged re-sorts the shared list.
                                setLastNewsCode(newsData.rowList.get(newsData.rowList.size() - 1));
                                mNewsDataSource.addAll(newsData.rowList);
                                mNewsListAdapter.notifyDataSetChanged();
                            }

                            // postNewsUpdate runs even when the page had no rows, so an empty
                            // reply still updates the footer.
                            mNewsListFrameView.onRefreshComplete();

                            postNewsUpdate(newsData);
                            break;
                    }
                }
            });
        }
    }
}
