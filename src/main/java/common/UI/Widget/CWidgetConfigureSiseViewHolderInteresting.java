/*
 * Configures an interest-group widget. It shows the stocks of the currently selected interest
 * group in a checkable list, lets the user switch group or open a search screen to add more, and
 * on confirm sends each selected stock to the delegate as a CWidgetInfo of type
 * WIDGET_TYPE_INTEREST. mInterestGroupID is shared state: updateGroupName reloads it from
 * InterestGroupManager, the group dialog changes it, and getData and addInterest read it. getData
 * loads group 11 from locally stored recent entries and other groups from the server through PF01
 * (per-group counts) and PF02 (the group's items) on a background task. updateEventInfos merges
 * incoming codes into the group, saves them, then reloads.
 */
package common.UI.Widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import common.Data.CEventInfo;
import common.Data.CInterestGroupInfo;
import common.Data.DeviceInfoManager;
import common.Data.InterestGroupManager;
import common.Data.Network.Res.CTR_PF01;
import common.Data.Network.Res.CTR_PF02;
import common.UI.CBaseActivity;
import common.UI.Component.CCustomDialog;
import common.UI.Interest.Detail.CInterestDataManager;
import common.UI.Interest.Detail.CInterestEditAdapter;
import common.UI.Interest.Detail.CInterestInfo;
import common.UI.R;
import common.UI.Search.CEventDataManager;
import common.UI.Search.CSearchActivity;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.network.ServerInfo;
import common.util.DialogHelper;
import common.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class CWidgetConfigureSiseViewHolderInteresting implements IWidgetConfigureViewHolder {
    private static final String TAG = CWidgetConfigureSiseViewHolderInteresting.class.getSimpleName();

    private ViewGroup mRootView;
    private IWidgetConfigureViewHolderDelegate mDelegate;
    private int mAppWidgetId;

    private Context mContext;

    /**
     * Id of the group being listed; updateGroupName overwrites it with InterestGroupManager's
     * selected group, and the value 11 makes getData read local recent entries and makes
     * addInterest refuse.
     */
    public int mInterestGroupID;
    public Button mGroupSelector;
    public Button mAddBtn;

    private CInterestEditAdapter mInterestAdapter;
    private ListView mInterestListView;

    /**
     * Shared by reference with mInterestAdapter; getData clears and refills this object and then
     * notifies the adapter, so it must not be replaced.
     */
    private ArrayList<CInterestInfo> mInterestList;

    private TextView mSelectCountText;
    private CheckBox mAllCheckBox;

    @Override
    public void init(ViewGroup rootView, IWidgetConfigureViewHolderDelegate delegate, int appWidgetId) {
        mRootView = rootView;
        mDelegate = delegate;
        mAppWidgetId = appWidgetId;
        mContext = mRootView.getContext();

        mRootView.findViewById(R.id.ui_widget_interest_Cancel_Button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( mDelegate != null ) {
                    mDelegate.onCanceled();
                }
            }
        });

        mRootView.findViewById(R.id.ui_widget_interest_Ok_Button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( mDelegate == null ) {
                    Logger.error(TAG, "Delegate 선언이 누락되어 위젯 추가 수행 불가");
                    return ;
                }

                // The selection comes from the adapter; with nothing checked a notice dialog is
                // shown and the delegate is not called.
                List<CInterestInfo> list = mInterestAdapter.getSelectedList();
                if ( list == null || list.size() == 0 ) {
                    CCustomDialog dialog = new CCustomDialog(mContext);
                    dialog.setTitle("알림");
                    dialog.setMessage("선택되지 않았습니다.");
                    dialog.setNegativeButton("취소", null);
                    dialog.show();
                    return ;
                }

                // One CWidgetInfo per selected stock, all tagged with the current mAppWidgetId and
                // the interest widget type.
                ArrayList<CWidgetInfo> widgetInfos = new ArrayList<>();
                for ( CInterestInfo info : list ) {
                    CWidgetInfo widgetInfo = new CWidgetInfo();
                    widgetInfo.widgetId = mAppWidgetId;
                    widgetInfo.widgetType = CWidgetInfo.WIDGET_TYPE_INTEREST;
                    widgetInfo.code = info.code;
                    widgetInfo.name = info.name;
                    widgetInfos.add(widgetInfo);
                }

                mDelegate.addWidget(mAppWidgetId, CWidgetInfo.WIDGET_TYPE_INTEREST, widgetInfos);
            }
        });

        mGroupSelector = (Button) mRootView.findViewById(R.id.interest_group_option);
        mGroupSelector.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGroupSelect();
            }
        });

        mAddBtn = (Button) mRootView.findViewById(R.id.interest_add_btn);
        mAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addInterest();
            }
        });

        mInterestList = new ArrayList<>();
        mInterestAdapter = new CInterestEditAdapter(mContext, mInterestList, mInterestGroupID);

        mInterestListView = (ListView)mRootView.findViewById(R.id.ui_widget_interest_listview);
        mInterestListView.setAdapter(mInterestAdapter);

        mAllCheckBox  = (CheckBox)mRootView.findViewById(R.id.select_all_check);
        mAllCheckBox.setOnCheckedChangeListener(mAllCheckListener);
        mInterestAdapter.setOnSelectChangedListener(new CInterestEditAdapter.OnSelectChangedListener() {
            @Override
            public void onChanged(int count) {
                mSelectCountText.setText(""+count);

                // The listener is removed around setChecked so that syncing the box does not call
                // setAllChecked and flip every row; the box ends checked only when count is
                // non-zero and equals the row count.
                mAllCheckBox.setOnCheckedChangeListener(null);
                mAllCheckBox.setChecked((count != 0) && (mInterestAdapter.getCount() == count));
                mAllCheckBox.setOnCheckedChangeListener(mAllCheckListener);
            }
        });

        mSelectCountText = (TextView)mRootView.findViewById(R.id.select_count_text);

        // 그룹 목록 로드
        InterestGroupManager.getInstance().listAllGroups(mContext);
        // Runs after the group list has been loaded by the call above, so getGroupAt can resolve
        // the selected group and label the selector.
        updateGroupName();
    }

    @Override
    public void show() {
        mRootView.setVisibility(View.VISIBLE);
        // Passing true makes the load give way if a progress indicator is already showing.
        getData(true);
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
        // Builds the merged code list: current items first in their order, then each incoming code
        // not yet present, e.g. current A,B plus incoming B,C gives A,B,C.
        List<String> newInfos = new ArrayList<>();
        int len = mInterestList.size();
        for ( int i = 0; i < len; i++ ) {
            newInfos.add(mInterestList.get(i).code);    // 기존 등록된 종목 리스트 저장
        }

        for ( CEventInfo info : infos ) {
            String code = info.code;
            if ( newInfos.contains(code) == false ) {
                newInfos.add(code);
            }
        }

        // Progress is shown without the checkIsShowProgress guard getData uses; it stays up
        // through the save and is hidden either by the reload in getData(false) or by the error
        // branch below.
        mDelegate.callShowProgress();
        final String[] codes = new String[newInfos.size()];
        newInfos.toArray(codes);

        BackgroundTask.Task task = new BackgroundTask.Task() {
            @Override
            public Object run() {
                // With no codes at all nothing is saved, but view still runs afterwards.
                if ( codes.length > 0 ) {
                    // 선택된 그룹의 종목 저장
                    CInterestDataManager.saveInterest(mInterestGroupID, codes);
                }

                return null;
            }

            @Override
            public void view(BackgroundTask.TaskResult result) {
                super.view(result);

                if ( result.code == 0 ) {
                    // false skips the progress check, since the indicator shown above is still up
                    // and would otherwise block this reload.
                    getData(false);
                } else {
                    mDelegate.callHideProgress();
                    DialogHelper.showAlert(mContext, result.message, 0);
                }
            }
        };

        new BackgroundTask().execute(task);
    }

    /**
     * 선택된 그룹의 종목 조회
     */
    private void getData(final boolean showProgress) {
        if ( mDelegate == null ) {
            return ;
        }

        // true lets a caller give way to a load already in progress; false is used when the caller
        // has shown progress itself and the load must still run.
        if ( showProgress && mDelegate.checkIsShowProgress() ) {
            return ;
        }

        mDelegate.callShowProgress();
        BackgroundTask.Task task = new BackgroundTask.Task() {
            @Override
            public Object run() {
                // Group 11 is not fetched from the server; its items come from
                // CEventDataManager.getLatelyEvent, and view tells the two kinds of result apart
                // by type.
                if(mInterestGroupID == 11)
                {
                    return CEventDataManager.getLatelyEvent(mContext);
                }
                ConnectionContext con = null;
                try {
                    ConnectionManager conMgr = ConnectionManager.getInstance();
                    ServerInfo slaveServerInfo = conMgr.getServerInfo();
                    if ( slaveServerInfo == null ) {
                        con = conMgr.getConnection();
                    } else {
                        ServerInfo svrInfo = new ServerInfo(slaveServerInfo.getHost(), slaveServerInfo.getPort(), 1090);
                        con = conMgr.getConnection(svrInfo);
                    }

                    con.open();

                    // 관심 그룹별 종목 수 조회
                    String userId = DeviceInfoManager.getInstance().getUserInfo().userId;
                    // PF01 and PF02 take the same two arguments: the user id and the group id,
                    // both as strings.
                    String[] strs = new String[] {String.valueOf(userId), String.valueOf(mInterestGroupID)};
                    CTR_PF01 res = (CTR_PF01)con.sendRequest("PF01", strs).getPacketBody();
                    // Refreshes the counts from getGroupCounts: group 11 gets the local
                    // recent-entry count, and each PF01 row stores number1 under group id number0,
                    // e.g. a row (3, 7) records seven items for group 3.
                    SparseArray<Integer> intrestCounts = InterestGroupManager.getInstance().getGroupCounts();
                    intrestCounts.remove(11);
                    intrestCounts.put(11, CEventDataManager.getLatelyEventCount(mContext));
                    // Iterates listCnt times and reads rowList by that index, so listCnt must not
                    // exceed the rows actually received.
                    for ( int i = 0; i < res.listCnt; i++ ) {
                        CTR_PF01.RowData rowData = res.rowList.get(i);
                        intrestCounts.remove(rowData.number0);
                        intrestCounts.put(rowData.number0, rowData.number1);
                    }
                    // 종목 정보 리스트 조회
                    return (CTR_PF02)con.sendRequest("PF02", strs).getPacketBody();
                } catch ( Exception e ) {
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

                // Progress is hidden on every result, covering both the server and the group 11
                // path.
                mDelegate.callHideProgress();

                // Cleared before the result code is checked, so an error leaves the list empty
                // behind the alert.
                mInterestList.clear();
                if ( result.code == 0 ) {
                    // A CTR_PF02 means the server path was taken; any other data is cast as the
                    // List<CEventInfo> returned for group 11.
                    if(result.data instanceof  CTR_PF02) {
                        CTR_PF02 res = (CTR_PF02) result.data;
                        if (res != null && res.rowList != null) {
                            int len = res.rowList.size();
                            for (int i = 0; i < len; i++) {
                                CTR_PF02.RowData rowData = res.rowList.get(i);
                                // text0 becomes the code and text1 the name, the fields the
                                // confirm handler copies into CWidgetInfo.
                                CInterestInfo info = new CInterestInfo(mInterestGroupID,
                                        rowData.text0,  // 코드값
                                        rowData.text1);  // 종목 이름
                                mInterestList.add(info);
                            }
                        }
                    }
                    else
                    {
                        List<CEventInfo> list = (List<CEventInfo>)result.data;
                        if(list != null)
                        {
                            int len = list.size();
                            for(int   i = 0; i< len;  i++)
                            {
                                CEventInfo res = list.get(i);
                                CInterestInfo info = new CInterestInfo(mInterestGroupID, res.code,res.name);
                                mInterestList.add(info);
                            }
                        }
                    }
                } else {
                    DialogHelper.showAlert(mContext, result.message, 0);
                }
                // 그룹선택 버튼 문구 세팅
                updateGroupName();
                // The group label is refreshed before the adapter redraws, so counts updated by
                // PF01 can show up in the selector text.
                mInterestAdapter.notifyDataSetChanged();
            }
        };

        new BackgroundTask().execute(task);
    }

    private CompoundButton.OnCheckedChangeListener mAllCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (mInterestAdapter != null) {
                mInterestAdapter.setAllChecked(isChecked);
            }
        }
    };

    // 그룹 선택 다이얼로그
    private void showGroupSelect()
    {
        // Groups are reloaded each time the dialog opens; rows are added in the same order as
        // groups, so the clicked position which indexes straight into groups.
        final List<CInterestGroupInfo> groups = InterestGroupManager.getInstance().listAllGroups(mContext);
        final ArrayAdapter<String> items = new ArrayAdapter<String>(mContext, R.layout.ui_common_list_row_text1, R.id.name_text);

        int len = groups.size();
        for(int i = 0; i < len; i++)
            items.add(groups.get(i).groupName + " ("+groups.get(i).sortIndex+ ")"); // 이름  (갯수)

        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CInterestGroupInfo group = groups.get(which);
                // The choice is saved in the manager before updateGroupName, because
                // updateGroupName rereads mInterestGroupID from getSelectedGroup and would
                // otherwise put back the previous group.
                mInterestGroupID = group.groupId;

                InterestGroupManager.getInstance().setSelectedGroup(mInterestGroupID);           // 선택그룹 정보 저장
                updateGroupName();

                // Reloads with the progress guard, so a pick during a running load fetches nothing
                // new.
                getData(true);
            }
        };

        CCustomDialog dialog = new CCustomDialog(mContext);
        dialog.setTitle("그룹선택");
        dialog.setAdapter(items, clickListener);
        dialog.setPositiveButton("닫기", null);
        dialog.show();
    }

    /**
     * 선택된 그룹 이름 표시
     */
    public void updateGroupName()
    {
        // Any failure in reading the selected group, for instance getGroupAt yielding no group, is
        // caught, logged, and replaced by a fixed prompt label.
        try
        {
            mInterestGroupID = InterestGroupManager.getInstance().getSelectedGroup();
            CInterestGroupInfo group = InterestGroupManager.getInstance().getGroupAt(mInterestGroupID);
            mGroupSelector.setText(group.groupName + " ("+group.sortIndex+ ")");
        }
        catch(Exception e)
        {
            Logger.debug(TAG, "데이터 조회 실패 : " + e.getMessage());
            mGroupSelector.setText("그룹 선택");
        }
    }

    private void addInterest() {
        // The limit is 30 for a special account and 15 otherwise; remain is the limit minus the
        // group's sortIndex, e.g. a normal account at sortIndex 12 gets remain 3, while sortIndex
        // 15 gives 0 and the full alert.
        int maxCount = 30;
        // Group 11 is rejected before any limit is computed.
        if(mInterestGroupID == 11)
        {
            DialogHelper.showAlert(mContext, "최근검색은 등록할 수 없습니다.", 0);
            return;
        }

        if(!DeviceInfoManager.getInstance().getUserInfo().isSpecialAccount())
        {
            maxCount = 15;
        }
        InterestGroupManager manager = InterestGroupManager.getInstance();
        // Reads the group from the manager's selected id rather than mInterestGroupID;
        // updateGroupName and the group dialog both keep the two equal.
        CInterestGroupInfo groupInfo = manager.getGroupAt(manager.getSelectedGroup());
        int remain = maxCount - groupInfo.sortIndex;
        if(remain > 0)
        {
            // mContext is cast to CBaseActivity, so the root view must come from such an activity;
            // the search screen gets search type 2 and remain as its cap, and this holder handles
            // no result of request 1012 itself.
            CBaseActivity activity = (CBaseActivity)mContext;
            Intent intent = new Intent(mContext, CSearchActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("_intent_event_search_type", 2);
            intent.putExtra("_intent_interest_max",remain);
            activity.startActivityForResult(intent, 1012);
        }
        else
        {
            DialogHelper.showAlert(mContext, "더 이상 종목을 추가할 수 없습니다.", 0);
        }
    }
}
