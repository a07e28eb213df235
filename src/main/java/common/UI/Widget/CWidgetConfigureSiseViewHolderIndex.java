/*
 * Configures an index-type widget. When the panel is shown, it fetches rows from the server with
 * request WG04 on a background task and fills a checkable list with them. On confirm, it turns
 * each selected row into a CWidgetInfo of type WIDGET_TYPE_INDEX and hands the set to the
 * delegate's addWidget. init must run before show, because it builds the adapter, the list view
 * and the shared mIndexList that the task refills. A select-all checkbox and the adapter's
 * selection callback keep each other in step.
 */
package common.UI.Widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import common.Data.CEventInfo;
import common.Data.Network.Res.CTR_WG04;
import common.UI.Component.CCustomDialog;
import common.UI.Interest.Detail.CInterestEditAdapter;
import common.UI.Interest.Detail.CInterestInfo;
import common.UI.R;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.network.ServerInfo;
import common.util.DialogHelper;
import common.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class CWidgetConfigureSiseViewHolderIndex implements IWidgetConfigureViewHolder {
    private static final String TAG = CWidgetConfigureSiseViewHolderIndex.class.getSimpleName();

    private ViewGroup mRootView;
    private IWidgetConfigureViewHolderDelegate mDelegate;
    private int mAppWidgetId;

    /**
     * Passed to CInterestEditAdapter where the interest holder passes its group id; this holder
     * has no group, so zero is given.
     */
    private final int NOT_USED_INTEGER = 0;
    private CInterestEditAdapter mIndexAdapter;

    private ListView mIndexListView;

    /**
     * Owned by this holder and handed to mIndexAdapter by reference; getData clears and refills
     * this same object and then notifies the adapter, so it must not be swapped for a new list.
     */
    private ArrayList<CInterestInfo> mIndexList;

    private TextView mSelectCountText;
    private CheckBox mAllCheckBox;
    private Context mContext;

    @Override
    public void init(ViewGroup rootView, IWidgetConfigureViewHolderDelegate delegate, int appWidgetId) {
        mRootView = rootView;
        mDelegate = delegate;
        mAppWidgetId = appWidgetId;
        mContext = mRootView.getContext();

        // Cancel only forwards to the delegate; no local state is reset here.
        mRootView.findViewById(R.id.ui_widget_index_Cancel_Button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( mDelegate != null ) {
                    mDelegate.onCanceled();
                }
            }
        });

        mRootView.findViewById(R.id.ui_widget_index_Ok_Button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( mDelegate == null ) {
                    Logger.error(TAG, "Delegate 선언이 누락되어 위젯 추가 수행 불가");
                    return ;
                }

                // The selection is read from the adapter, not from mIndexList; a null or empty
                // selection shows a notice dialog and returns before the delegate is touched.
                List<CInterestInfo> list = mIndexAdapter.getSelectedList();
                if ( list == null || list.size() == 0 ) {
                    CCustomDialog dialog = new CCustomDialog(mContext);
                    dialog.setTitle("알림");
                    dialog.setMessage("선택되지 않았습니다.");
                    dialog.setNegativeButton("취소", null);
                    dialog.show();
                    return ;
                }

                // Every entry carries the current mAppWidgetId, which update may have changed
                // since init; for example two selected rows give two CWidgetInfo objects with the
                // same id and type but their own code and name.
                ArrayList<CWidgetInfo> widgetInfos = new ArrayList<>();
                for ( CInterestInfo info : list ) {
                    CWidgetInfo widgetInfo = new CWidgetInfo();
                    widgetInfo.widgetId = mAppWidgetId;
                    widgetInfo.widgetType = CWidgetInfo.WIDGET_TYPE_INDEX;
                    widgetInfo.code = info.code;
                    widgetInfo.name = info.name;
                    widgetInfos.add(widgetInfo);
                }

                mDelegate.addWidget(mAppWidgetId, CWidgetInfo.WIDGET_TYPE_INDEX, widgetInfos);
            }
        });

        mIndexList = new ArrayList<>();

        mIndexAdapter = new CInterestEditAdapter(mContext, mIndexList, NOT_USED_INTEGER);

        mIndexListView = (ListView)mRootView.findViewById(R.id.ui_widget_index_listview);
        mIndexListView.setAdapter(mIndexAdapter);

        mAllCheckBox  = (CheckBox)mRootView.findViewById(R.id.select_all_check);
        mAllCheckBox.setOnCheckedChangeListener(mAllCheckListener);
        // Runs whenever the number of checked rows changes and mirrors it in the count text and
        // the select-all box.
        mIndexAdapter.setOnSelectChangedListener(new CInterestEditAdapter.OnSelectChangedListener() {
            @Override
            public void onChanged(int count) {
                mSelectCountText.setText(""+count);
                // The all-check listener is detached while setChecked runs; otherwise setting the
                // box would call setAllChecked, so unchecking one of five rows would also uncheck
                // the other four.
                mAllCheckBox.setOnCheckedChangeListener(null);
                // Checked only when the list is not empty and every row is selected: 3 of 3 checks
                // it, 2 of 3 or 0 of 0 leaves it unchecked.
                mAllCheckBox.setChecked( (count != 0) && (mIndexAdapter.getCount() == count) );
                mAllCheckBox.setOnCheckedChangeListener(mAllCheckListener);
            }
        });
        mSelectCountText = (TextView)mRootView.findViewById(R.id.select_count_text);
    }

    @Override
    public void show() {
        mRootView.setVisibility(View.VISIBLE);
        // The list is fetched again on every show.
        getData();
    }

    @Override
    public void hide() {
        mRootView.setVisibility(View.GONE);
    }

    @Override
    public void update(int appWidgetId) {
        mAppWidgetId = appWidgetId;
    }

    @Override
    public void updateEventInfos(CEventInfo[] infos) {
        // 아무 동작도 하지 않음.
    }

    /**
     * Returns early with no delegate or while a progress indicator is already up, so a repeated
     * show during a fetch starts no second request.
     */
    private void getData() {
        if ( mDelegate == null ) {
            return ;
        }

        if ( mDelegate.checkIsShowProgress() ) {
            return ;
        }

        mDelegate.callShowProgress();
        BackgroundTask.Task task = new BackgroundTask.Task() {
            @Override
            public Object run() {
                ConnectionContext con = null;
                try {
                    ConnectionManager conMgr = ConnectionManager.getInstance();
                    // With server info from the manager, a new ServerInfo with its host and port
                    // and the third argument 1090 is used; without it the manager's default
                    // connection is opened.
                    ServerInfo slaveServerInfo = conMgr.getServerInfo();
                    if ( slaveServerInfo == null ) {
                        con = conMgr.getConnection();
                    } else {
                        ServerInfo svrInfo = new ServerInfo(slaveServerInfo.getHost(), slaveServerInfo.getPort(), 1090);
                        con = conMgr.getConnection(svrInfo);
                    }

                    con.open();
                    return con.sendRequest("WG04", new String[]{}).getPacketBody();
                } catch ( Exception e ) {
                    // The finally block closes any opened connection whether the request returns
                    // or throws.
                    throw e;
                } finally {
                    if ( con != null ) {
                        con.close();
                    }
                }
            }

            @Override
            public void view(BackgroundTask.TaskResult result) {
                super.view(result);

                // Progress is hidden first on every result, success or not.
                mDelegate.callHideProgress();

                // The list is cleared before the result is checked, so a failed request leaves it
                // empty behind the alert.
                mIndexList.clear();
                if ( result.code == 0 && result.data != null ) {
                    CTR_WG04 res = (CTR_WG04) result.data;
                    if ( res.rowList != null && res.rowList.size() > 0 ) {
                        for ( int i = 0; i < res.rowList.size(); i++ ) {
                            CTR_WG04.RowData rowData = res.rowList.get(i);
                            // column0 becomes the code and column1 the name, which the confirm
                            // handler later copies into CWidgetInfo; the group id is 0 here.
                            CInterestInfo info = new CInterestInfo(0,
                                                                   rowData.column0,
                                                                   rowData.column1);

                            mIndexList.add(info);
                        }
                    }
                } else {
                    DialogHelper.showAlert(mContext, result.message, 0);
                }
                mIndexAdapter.notifyDataSetChanged();
            }
        };

        new BackgroundTask().execute(task);
    }

    /**
     * Applies the select-all box to every row of the adapter; the null check covers a change
     * before init has built the adapter.
     */
    private CompoundButton.OnCheckedChangeListener mAllCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (mIndexAdapter != null) {
                mIndexAdapter.setAllChecked(isChecked);
            }
        }
    };

}
