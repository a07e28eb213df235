/*
 * Shows an edit screen for one interest-stock group: it lists the group's codes and lets the user
 * check rows, delete them, move them to another group, reorder them by drag and drop, and save the
 * result. Group 11 is backed by the recent-search store in CEventDataManager and every other group
 * by CInterestDataManager, so loading, moving, deleting and saving all branch on mInterestGroupID.
 * Each operation runs as a BackgroundTask whose run() does the storage call and whose view()
 * updates the screen. getData, moveInterest, saveInterest and saveLately return early while the
 * progress indicator is showing. Setup happens on first attach, when initView wires the listeners
 * and calls getData, which also sends a PF01 request whose reply refreshes the per-group counts
 * and the group label.
 */
package common.UI.Interest.Detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import common.Data.CEventInfo;
import common.Data.CInterestGroupInfo;
import common.Data.DeviceInfoManager;
import common.Data.InterestGroupManager;
import common.Data.Network.CPacketData;
import common.Data.Network.Res.CTR_PF01;
import common.Data.Network.Res.CTR_PF02;
import common.UI.CCommonActivity;
import common.UI.Component.CCustomDialog;
import common.UI.Component.Content.CBaseView;
import common.UI.R;
import common.UI.Search.CEventDataManager;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.network.RequestTracker;
import common.util.DialogHelper;
import common.util.Logger;
import common.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends CBaseView, which supplies the progress helpers, the first-attach hook and the
 * activity-result hook that this class overrides or calls.
 */
public class CInterestEditMain extends CBaseView {

    private static final String TAG = "CInterestEditMain";

    /**
     * Kept so it can be cast to Activity to finish the screen or start the group edit screen, so
     * the host context must be an Activity.
     */
    private Context mContext;

    /**
     * The last group dialog shown; the two dialog methods check it so that a second tap cannot
     * stack a second dialog while one is still showing.
     */
    private Dialog mDialog;

    private Button mGroupSelector;
    private Button mGroupEditButton;

    private CheckBox mSelectAllCheck;
    private TextView mSelectCountText;

    private CDndListView mListView;
    private View mNoDataLayout;
    private TextView mNoDataText;

    private Button mRemoveButton;
    private Button mGroupMoveButton;
    private Button mCompleteButton;

    // 현재 그룹 ID (11: 최근검색 그룹)
    private int mInterestGroupID;

    /**
     * The same list is handed to the adapter in initView; getData rebuilds it, and drag and drop
     * reorders it before notifying the adapter, so its order is the order the complete button
     * saves.
     */
    private List<CInterestInfo> mInterestList = new ArrayList<CInterestInfo>();
    private CInterestEditAdapter mInterestAdapter;

    /**
     * Set by the drag listener and cleared by the drop listener, so a drop is only applied after a
     * drag was actually reported.
     */
    private boolean mIsDnd = false;

    public CInterestEditMain(Context context) {
        super(context);
        this.mContext = context;
    }

    public CInterestEditMain(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public CInterestEditMain(Context context, Bundle params) {
        super(context, params);
        this.mContext = context;
    }

    /**
     * 체크된 항목의 수 반환
     * @return
     */
    private int checkSelection() {
        // The adapter exists only after initView, so an early call reports zero selected rows.
        if (this.mInterestAdapter == null) {
            return 0;
        }

        int count = 0;

        // getCodeList(true) is what this class treats as the checked rows; the count is simply its
        // size.
        List<String> codeList = this.mInterestAdapter.getCodeList(true);
        count = codeList.size();

        // The alert is raised here so callers can just return on a zero count without showing
        // their own message.
        if (count == 0) {
            DialogHelper.showAlert(this.mContext, "선택된 종목이 없습니다.", 0);
        }

        return count;
    }

    /**
     * 데이터 조회
     */
    private void getData() {
        if (Logger.enabled) Logger.info(TAG, "initGetData:mInterestIndex=" + this.mInterestGroupID);

        // A load requested while a save or move is still in progress is dropped rather than
        // queued.
        if (this.isShowProgress()) {
            return;
        }

        // Shows the "querying" message now; view() replaces it with the "no data" message once the
        // list is rebuilt.
        this.updateEmptyView(this.mContext.getString(R.string.pull_to_refresh_emptytitle_dataquery));

        this.showProgress();
        // The PF01 count request runs as a separate task and is not covered by the progress
        // indicator.
        this.requestDatus();

        BackgroundTask.Task task = new BackgroundTask.Task() {
            @Override
            public Object run() {
                List<CEventInfo> result = new ArrayList<CEventInfo>();

                if (mInterestGroupID == 11) {
                    result = CEventDataManager.getLatelyEvent(mContext);
                }
                else {
                    // Rows are copied up to listCnt and tagged with the current group ID; text0 is
                    // the value moveInterest compares against selected codes.
                    CTR_PF02 data = CInterestDataManager.getInterest(mInterestGroupID);

                    for (int i = 0, end = data.listCnt; i < end; i++) {
                        CTR_PF02.RowData row = data.rowList.get(i);
                        result.add(new CEventInfo(row.text0, row.text1, mInterestGroupID));
                    }
                }

                return result;
            }

            @Override
            public void view(BackgroundTask.TaskResult result) {
                super.view(result);

                hideProgress();

                // The label is taken from the manager's selected group rather than from
                // mInterestGroupID; showGroupSelect keeps the two equal.
                InterestGroupManager igm = InterestGroupManager.getInstance();
                CInterestGroupInfo igi = igm.getGroupAt(igm.getSelectedGroup());
                mGroupSelector.setText(igi.groupName + " (" + igi.sortIndex + ")");

                // The list is cleared before the result is checked, so a failed load leaves an
                // empty list and the no-data view instead of stale rows.
                mInterestList.clear();

                if (result.code == 0 && result.data != null) {
                    List<CEventInfo> list = (List<CEventInfo>) result.data;

                    // The selected-count label is reset to 0 because the rebuilt list starts a
                    // fresh selection.
                    mSelectCountText.setText("0");

                    for (int i = 0, end = list.size(); i < end; i++) {
                        CEventInfo info = list.get(i);
                        mInterestList.add(new CInterestInfo(mInterestGroupID, info.code, info.name));
                    }

                    mInterestAdapter.notifyDataSetChanged();
                }
                else {
                    mInterestAdapter.notifyDataSetChanged();
                    DialogHelper.showAlert(mContext, result.message, 0);
                }

                // Called after notifyDataSetChanged so the adapter's count reflects the new list
                // when choosing between the list and the no-data layout.
                updateEmptyView(mContext.getString(R.string.pull_to_refresh_emptytitle_nodata));
            }
        };

        BackgroundTask bt = new BackgroundTask();
        bt.execute(new BackgroundTask.Task[] { task });
    }

    /**
     * 초기화
     */
    private void initView() {
        CInterestEditMain.this.addView(LayoutInflater.from(this.mContext).inflate(R.layout.ui_interest_detail_edit_main, null, false),
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
        );

        View topLayout = (View) this.findViewById(R.id.title_layout);
        // Inside a CCommonActivity the title bar of the inflated layout is hidden.
        if (this.mContext instanceof CCommonActivity) {
            topLayout.setVisibility(View.GONE);
        }

        this.mGroupSelector = (Button) this.findViewById(R.id.interest_group_option);
        this.mGroupEditButton = (Button) this.findViewById(R.id.interest_group_edit_btn);
        this.mSelectCountText = (TextView) this.findViewById(R.id.select_count_text);
        this.mSelectAllCheck = (CheckBox) this.findViewById(R.id.select_all_check);

        this.mListView = (CDndListView) this.findViewById(R.id.interest_edit_list);
        this.mNoDataLayout = (View) this.findViewById(R.id.no_data_layout);
        this.mNoDataText = (TextView) this.findViewById(R.id.no_data_text);

        this.mRemoveButton = (Button) this.findViewById(R.id.remove_btn);
        this.mGroupMoveButton = (Button) this.findViewById(R.id.group_move_btn);
        this.mCompleteButton = (Button) this.findViewById(R.id.complete_btn);

        this.mNoDataLayout.setVisibility(View.GONE);

        // The current group starts as the manager's selected group; the same ID keys the group
        // info used for the label.
        this.mInterestGroupID = InterestGroupManager.getInstance().getSelectedGroup();
        CInterestGroupInfo igi = InterestGroupManager.getInstance().getGroupAt(this.mInterestGroupID);
        this.mGroupSelector.setText(igi.groupName + " (" + igi.sortIndex + ")");

        this.mGroupSelector.setOnClickListener(this.mOnClickListener);
        this.mGroupEditButton.setOnClickListener(this.mOnClickListener);
        this.mSelectAllCheck.setOnCheckedChangeListener(this.mCheckedChangeListener);

        this.mRemoveButton.setOnClickListener(this.mOnClickListener);
        this.mGroupMoveButton.setOnClickListener(this.mOnClickListener);
        this.mCompleteButton.setOnClickListener(this.mOnClickListener);

        // The adapter receives the list instance and the group ID; it fires the select listener
        // below whenever the checked count changes.
        this.mInterestAdapter = new CInterestEditAdapter(this.mContext, this.mInterestList, this.mInterestGroupID);
        this.mInterestAdapter.setOnSelectChangedListener(new CInterestEditAdapter.OnSelectChangedListener() {
            @Override
            public void onChanged(int count) {
                mSelectCountText.setText("" + count);
                // With 3 rows and all 3 checked the header box becomes checked; unchecking one
                // gives 2, which is not 3, so the header box is unchecked.
                boolean isCheckAll = (count > 0 && count == mInterestAdapter.getCount()) ? true : false;
                if (isCheckAll != mSelectAllCheck.isChecked()) {
                    // The check listener is detached while the header box is set programmatically;
                    // otherwise unchecking it after one row was cleared would call
                    // setAllChecked(false) and clear every other row.
                    mSelectAllCheck.setOnCheckedChangeListener(null);
                    mSelectAllCheck.setChecked(isCheckAll);
                    mSelectAllCheck.setOnCheckedChangeListener(mCheckedChangeListener);
                }
            }
        });

        this.mListView.setAdapter(this.mInterestAdapter);
        // Puts the list in edit mode and gives it the dndrow_finger view ID for dragging rows;
        // drag and drop are reported to the two listeners below.
        this.mListView.setEditMode(true);
        this.mListView.setDndView(R.id.dndrow_finger);
        this.mListView.setDragListener(this.mDragListener);
        this.mListView.setDropListener(this.mDropListener);

        // The first load for the group read above.
        this.getData();
    }
    /**
     * 관심종목 이동
     * @param	groupId
     */
    private void moveInterest(int groupId) {
        if (this.mInterestAdapter == null) {
            return;
        }

        // A move requested while another task shows progress is ignored.
        if (this.isShowProgress()) {
            return;
        }

        int targetId = groupId;

        // Moving to the group being edited is rejected before any work starts.
        if (targetId == this.mInterestGroupID) {
            DialogHelper.showAlert(this.mContext, "같은 그룹으로 이동할 수 없습니다.", 0);
            return;
        }

        this.showProgress();

        // The checked codes are captured on the UI thread before the task runs, so later checkbox
        // changes do not affect this move.
        final List<String> checkedList = this.mInterestAdapter.getCodeList(true);

        BackgroundTask.Task task = new BackgroundTask.Task() {
            @Override
            public Object run() {
                // A full copy of the selection is kept because checkedList is trimmed below, and
                // the recent-search removal needs every selected code.
                List<String> selected = new ArrayList<String>();
                selected.addAll(checkedList);

                // For the recent-search group the target group is rewritten in full: its existing
                // codes first, then the selected codes it did not already have.
                if (mInterestGroupID == 11) {
                    List<String> target = new ArrayList<String>();

                    // Example: target holds [A, B] and the selection is [B, C]; B is dropped from
                    // the selection as a duplicate, so the target is saved as [A, B, C] and both B
                    // and C are removed from the recent list.
                    CTR_PF02 data = CInterestDataManager.getInterest(targetId);
                    if (data.listCnt > 0) {
                        for (int i = 0, end = data.rowList.size(); i < end; i++) {
                            CTR_PF02.RowData row = data.rowList.get(i);
                            target.add(row.text0);

                            int index = checkedList.indexOf(row.text0);
                            if (index != -1) {
                                checkedList.remove(index);
                            }
                        }
                    }
                    target.addAll(checkedList);

                    String[] codes = new String[target.size()];
                    target.toArray(codes);

                    CInterestDataManager.saveInterest(targetId, codes);
                    CEventDataManager.removeLatelyEvent(mContext, selected);
                }
                else {
                    String[] codes = new String[checkedList.size()];
                    checkedList.toArray(codes);

                    // Ordinary groups are moved by the data manager in one call with the source
                    // group, the target group and the selected codes.
                    CInterestDataManager.moveInterest(mInterestGroupID, targetId, codes);
                }

                return null;
            }

            @Override
            public void view(BackgroundTask.TaskResult result) {
                super.view(result);

                hideProgress();

                if (result.code == 0) {
                    ToastUtils.showToastWithDuration(mContext, "관심종목을 이동하였습니다.", Toast.LENGTH_SHORT);
                    // Reloads so the moved rows disappear from the current group.
                    getData();
                }
                else {
                    DialogHelper.showAlert(mContext, result.message, 0);
                }
            }
        };

        BackgroundTask bt = new BackgroundTask();
        bt.execute(new BackgroundTask.Task[] { task });
    }

    /**
     * 요청
     */
    private void requestDatus() {
        BackgroundTask.Task task = new BackgroundTask.Task() {
            @Override
            public Object run() {
                // The connection is obtained before the try block and closed in finally once the
                // request has been sent; the reply arrives later through mAsyncCallback.
                ConnectionContext context = ConnectionManager.getInstance().getConnection();

                try {
                    SparseArray<Integer> counts = InterestGroupManager.getInstance().getGroupCounts();
                    // The count for group 11 is taken from the local recent-search store instead
                    // of the server, by removing and then setting that entry.
                    counts.remove(11);
                    counts.put(11, CEventDataManager.getLatelyEventCount(mContext));

                    context.open();
                    // The request carries one parameter, the logged-in user's ID as a string.
                    String[] params = new String[] {
                            "" + DeviceInfoManager.getInstance().getUserInfo().userId
                    };
                    context.sendAsyncRequest(mAsyncCallback, "PF01", params);
                }
                catch (Exception e) {
                    throw e;
                }
                finally {
                    if (context != null) {
                        context.close();
                    }
                }

                return null;
            }
        };

        BackgroundTask bt = new BackgroundTask();
        bt.execute(new BackgroundTask.Task[] { task });
    }

    /**
     * 관심항목 저장
     * @param	removeMode
     * @param	isFinish
     */
    private void saveInterest(boolean removeMode, final boolean isFinish) {
        if (this.mInterestAdapter == null) {
            return;
        }

        if (this.isShowProgress()) {
            return;
        }

        // Whatever ends up in codeList is saved as the group's complete contents, so both deleting
        // and plain saving work by rewriting the group.
        final List<String> codeList = new ArrayList<String>();

        final boolean isRemove = removeMode;
        int count = 0;

        if (isRemove) {
            count = this.checkSelection();
            // checkSelection has already shown the "nothing selected" alert when the count is
            // zero.
            if (count <= 0) {
                return;
            }

            // Codes from getCodeList(false) are the ones written back as the group, so removal
            // works by saving the list of kept codes.
            List<String> selected = this.mInterestAdapter.getCodeList(false);

            for (int i = 0, end = selected.size(); i < end; i++) {
                codeList.add(selected.get(i));
            }
        }
        else {
            // In save mode every row is saved in its current on-screen order, which is how
            // drag-and-drop reordering is persisted.
            for (int i = 0, end = this.mInterestList.size(); i < end; i++) {
                codeList.add(this.mInterestList.get(i).code);
            }
        }

        this.showProgress();

        // Copied into a final local so the anonymous task can report the number of deleted rows in
        // its message.
        final int deleteCount = count;

        BackgroundTask.Task task = new BackgroundTask.Task() {
            @Override
            public Object run() {
                String[] codes = new String[codeList.size()];
                codeList.toArray(codes);
                CInterestDataManager.saveInterest(mInterestGroupID, codes);

                return null;
            }

            @Override
            public void view(BackgroundTask.TaskResult result) {
                super.view(result);

                hideProgress();

                if (result.code == 0) {
                    String message = "";

                    if (isRemove) {
                        message = deleteCount + "개 종목이 삭제되었습니다.";
                    }
                    else {
                        message = "관심종목이 저장되었습니다.";
                    }

                    ToastUtils.showToastWithDuration(mContext, message, Toast.LENGTH_SHORT);

                    // The complete button passes isFinish true and closes the activity; a delete
                    // passes false and reloads the list instead.
                    if (isFinish) {
                        ((Activity) mContext).finish();
                    }
                    else {
                        getData();
                    }
                }
                else {
                    DialogHelper.showAlert(mContext, result.message, 0);
                }
            }
        };

        BackgroundTask bt = new BackgroundTask();
        bt.execute(new BackgroundTask.Task[] { task });
    }

    /**
     * 최근검색 저장
     * @param	removeMode
     * @param	isFinish
     */
    private void saveLately(boolean removeMode, final boolean isFinish) {
        if (this.mInterestAdapter == null) {
            return;
        }

        if (this.isShowProgress()) {
            return;
        }

        // Recent-search rows are saved as CEventInfo objects so both code and name are kept,
        // tagged with the current group ID.
        final List<CEventInfo> saveList = new ArrayList<CEventInfo>();

        final boolean isRemove = removeMode;
        int count = 0;

        if (isRemove) {
            count = this.checkSelection();
            if (count <= 0) {
                return;
            }

            List<String> selected = this.mInterestAdapter.getCodeList(false);
            CInterestInfo info;

            // Rows are walked in list order and kept when their code is in the getCodeList(false)
            // result, so the saved list keeps the on-screen order.
            for (int i = 0, end = this.mInterestList.size(); i < end; i++) {
                info = this.mInterestList.get(i);
                if (selected.contains(info.code)) {
                    saveList.add(new CEventInfo(info.code, info.name, this.mInterestGroupID));
                }
            }
        }
        else {
            CInterestInfo info;
            for (int i = 0, end = this.mInterestList.size(); i < end; i++) {
                info = this.mInterestList.get(i);
                saveList.add(new CEventInfo(info.code, info.name, this.mInterestGroupID));
            }
        }

        this.showProgress();

        final int deleteCount = count;

        BackgroundTask.Task task = new BackgroundTask.Task() {
            @Override
            public Object run() {
                // The whole saveList is handed to addLatelyEvent in one call from the background
                // task.
                CEventDataManager.addLatelyEvent(mContext, saveList);
                return null;
            }

            @Override
            public void view(BackgroundTask.TaskResult result) {
                super.view(result);

                hideProgress();

                if (result.code == 0) {
                    String message = "";

                    if (isRemove) {
                        message = deleteCount + "개 종목이 삭제되었습니다.";
                    }
                    else {
                        message = "최근검색 종목이 저장되었습니다.";
                    }

                    ToastUtils.showToastWithDuration(mContext, message, Toast.LENGTH_SHORT);
                    if (isFinish) {
                        ((Activity) mContext).finish();
                    }
                    else {
                        getData();
                    }
                }
                else {
                    DialogHelper.showAlert(mContext, result.message, 0);
                }
            }
        };

        BackgroundTask bt = new BackgroundTask();
        bt.execute(new BackgroundTask.Task[] { task });
    }

    /**
     * 그룹선택 대화상자
     */
    private void showGroupSelect() {
        // While a group dialog is already showing, further taps do nothing.
        if (this.mDialog != null && this.mDialog.isShowing()) {
            return;
        }

        // The selector dialog lists groups from listAllGroups, while the move dialog uses
        // getGroups, so the two dialogs can offer different groups.
        final List<CInterestGroupInfo> result = InterestGroupManager.getInstance().listAllGroups(this.mContext);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.mContext, R.layout.ui_common_list_row_text1, R.id.name_text);
        CInterestGroupInfo info;

        for (int i = 0, end = result.size(); i < end; i++) {
            info = result.get(i);
            adapter.add(info.groupName + " (" + info.sortIndex + ")");
        }

        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // `which` indexes `result` directly because the adapter rows were added in the same
                // order.
                CInterestGroupInfo info = result.get(which);

                // The field and the manager's selected group are updated together, since getData
                // and the PF01 reply read the label from the manager.
                mInterestGroupID = info.groupId;
                InterestGroupManager.getInstance().setSelectedGroup(mInterestGroupID);

                mGroupSelector.setText(info.groupName + " (" + info.sortIndex + ")");

                // Reloads the list for the newly chosen group.
                getData();
            }
        };

        CCustomDialog dlg = new CCustomDialog(this.mContext);
        dlg.setTitle("그룹선택");
        dlg.setAdapter(adapter, onClickListener);
        dlg.setPositiveButton("닫기", null);
        dlg.show();

        this.mDialog = dlg;
    }

    /**
     * 그룹선택 대화상자
     */
    private void showGroupSelectForMove() {
        if (this.mDialog != null && this.mDialog.isShowing()) {
            return;
        }

        // Move targets come from getGroups; the same-group case is rejected later in moveInterest.
        final List<CInterestGroupInfo> result = InterestGroupManager.getInstance().getGroups(this.mContext);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.mContext, R.layout.ui_common_list_row_text1, R.id.name_text);
        CInterestGroupInfo info;

        for (int i = 0, end = result.size(); i < end; i++) {
            info = result.get(i);
            adapter.add(info.groupName + " (" + info.sortIndex + ")");
        }

        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CInterestGroupInfo info = result.get(which);
                // The tapped row's index matches result because the adapter rows were added in the
                // same order.
                moveInterest(info.groupId);
            }
        };

        CCustomDialog dlg = new CCustomDialog(this.mContext);
        dlg.setTitle("그룹선택");
        dlg.setAdapter(adapter, onClickListener);
        dlg.setPositiveButton("닫기", null);
        dlg.show();

        this.mDialog = dlg;
    }

    private void updateEmptyView(String message) {
        // A null adapter counts as empty, so the no-data layout is shown.
        if (this.mInterestAdapter == null || this.mInterestAdapter.getCount() == 0) {
            this.mListView.setVisibility(View.GONE);
            this.mNoDataLayout.setVisibility(View.VISIBLE);
        }
        else {
            this.mListView.setVisibility(View.VISIBLE);
            this.mNoDataLayout.setVisibility(View.GONE);
        }

        // The message is set even when the list is visible, so the text is ready for the next time
        // the list is empty.
        this.mNoDataText.setText(message);
    }

    /**
     * 재정렬
     * @param	fromPosition
     * @param	toPosition
     */
    private void userLineUpChangeOrder(int fromPosition, int toPosition) {
        int headIndex = fromPosition;
        int tailIndex = toPosition;

        // Example: for [A, B, C, D] with from 0 and to 2, A is removed, leaving [B, C, D], and
        // inserted at 2, giving [B, C, A, D].
        CInterestInfo info = this.mInterestList.get(headIndex);

        this.mInterestList.remove(headIndex);
        this.mInterestList.add(tailIndex, info);

        // The change stays in memory only; it reaches storage when the complete button saves the
        // list.
        if (this.mInterestAdapter != null) {
            this.mInterestAdapter.notifyDataSetChanged();
            this.updateEmptyView(this.mContext.getString(R.string.pull_to_refresh_emptytitle_nodata));
        }
    }

    @Override
    protected void onFirstAttachedToWindow() {
        super.onFirstAttachedToWindow();

        // initView is run from the first-attach hook rather than from the constructors, so the
        // views and adapter do not exist until the view is attached.
        this.initView();
    }

    /**
     * Event updates pushed to this view are ignored.
     */
    @Override
    public void onUpdateEventChanged(CEventInfo[] events) {}

    /**
     * Pushed packets are ignored; the only packet handled is the PF01 reply in mAsyncCallback.
     */
    @Override
    public void pushPacketData(CPacketData packet) {}


    /**
     * Receives the PF01 reply sent by requestDatus and applies it to the group counts.
     */
    RequestTracker mAsyncCallback = new RequestTracker() {
        @Override
        public void onReceived(final CPacketData packet) {
            super.onReceived(packet);

            if (Logger.enabled) Logger.debug(TAG, "onReceived():" + packet.toSimpleString());

            // The update is posted to this view so the counts and label change on the UI thread
            // rather than on the thread that delivered the packet.
            post(new Runnable() {
                @Override
                public void run() {
                    if ("PF01".equals(packet.getActionID())) {
                        CTR_PF01 body = (CTR_PF01) packet.getPacketBody();

                        InterestGroupManager dataManager = InterestGroupManager.getInstance();
                        SparseArray<Integer> counts = dataManager.getGroupCounts();

                        CTR_PF01.RowData row;

                        // Each row sets one group's count: number0 is the group ID and number1 its
                        // value, so a row of 3 and 12 stores 12 under key 3.
                        for (int i = 0, end = body.listCnt; i < end; i++) {
                            row = body.rowList.get(i);
                            counts.remove(row.number0);
                            counts.put(row.number0, row.number1);
                        }

                        int currentInterestGroupID = dataManager.getSelectedGroup();

                        if (Logger.enabled) Logger.debug(TAG, "getData():currentInterestGroupID=" + currentInterestGroupID);

                        // The label is refreshed from the manager's selected group after the
                        // counts change.
                        CInterestGroupInfo igi = dataManager.getGroupAt(currentInterestGroupID);
                        mGroupSelector.setText(igi.groupName + " (" + igi.sortIndex + ")");
                    }
                }
            });
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == R.id.interest_group_option) {
                CInterestEditMain.this.showGroupSelect();
            }
            else if (id == R.id.interest_group_edit_btn) {
                // The recent-search group's name cannot be edited, so only other groups open the
                // edit screen.
                if (mInterestGroupID != 11) {
                    Activity act = (Activity) CInterestEditMain.this.mContext;
                    Intent intent = new Intent(CInterestEditMain.this.mContext, CInterestActivity.class);
                    intent.putExtra("_intent_interest_type", 2);

                    // Request code 1033 is what onLayoutActivityResult matches to refresh the
                    // group label.
                    act.startActivityForResult(intent, 1033);
                }
                else {
                    DialogHelper.showAlert(CInterestEditMain.this.mContext, "최근검색 그룹명은 변경할 수 없습니다.", 0);
                }
            }
            else if (id == R.id.remove_btn) {
                // The selection is checked here only to word the confirmation; the actual delete
                // re-reads the selection through checkSelection once the user confirms.
                List<String> selected = mInterestAdapter.getCodeList(true);

                if (selected.size() > 0) {
                    DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (mInterestGroupID == 11) {
                                saveLately(true, false);
                            }
                            else {
                                saveInterest(true, false);
                            }
                        }
                    };

                    DialogHelper.showConfirm(CInterestEditMain.this.mContext, "선택하신 종목 " + selected.size() + "개를 삭제하시겠습니까?", 1, okClickListener, null);
                }
                else {
                    DialogHelper.showAlert(CInterestEditMain.this.mContext, "선택된 종목이 없습니다.", 0);
                }
            }
            else if (id == R.id.group_move_btn) {
                // checkSelection shows the alert itself when nothing is selected, so only a
                // positive count opens the move dialog.
                int count = CInterestEditMain.this.checkSelection();

                if (count > 0) {
                    CInterestEditMain.this.showGroupSelectForMove();
                }
            }
            else if (id == R.id.complete_btn) {
                // Complete saves the full list in its current order through the store that matches
                // the group, then closes the activity.
                if (mInterestGroupID == 11) {
                    CInterestEditMain.this.saveLately(false, true);
                }
                else {
                    CInterestEditMain.this.saveInterest(false, true);
                }
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (CInterestEditMain.this.mInterestAdapter != null) {
                // Checking or unchecking the header box applies that state to every row.
                CInterestEditMain.this.mInterestAdapter.setAllChecked(isChecked);
            }
        }
    };

    private CDndListView.DragListener mDragListener = new CDndListView.DragListener() {
        @Override
        public void drag(int from, int to) {
            // Records that a drag is under way so the next drop is applied.
            if (!CInterestEditMain.this.mIsDnd) {
                CInterestEditMain.this.mIsDnd = true;
            }
        }
    };

    private CDndListView.DropListener mDropListener = new CDndListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // A drop with no drag before it is ignored; the flag is cleared before reordering so
            // each drag gives one move.
            if (CInterestEditMain.this.mIsDnd) {
                Logger.debug("Drag and Drop : drop", "from : " + from + ", to : " + to);

                CInterestEditMain.this.mIsDnd = false;
                CInterestEditMain.this.userLineUpChangeOrder(from, to);
            }
        }
    };

    @Override
    public boolean onLayoutActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Only an OK result from the group edit screen is handled here, by refreshing the
            // label with the possibly renamed group; every other result goes to the base class.
            if (requestCode == 1033) {
                InterestGroupManager dataManager = InterestGroupManager.getInstance();
                CInterestGroupInfo igi = dataManager.getGroupAt(dataManager.getSelectedGroup());
                this.mGroupSelector.setText(igi.groupName + " (" + igi.sortIndex + ")");

                return true;
            }
            else {
                return super.onLayoutActivityResult(requestCode, resultCode, data);
            }
        }
        else {
            return super.onLayoutActivityResult(requestCode, resultCode, data);
        }
    }
}
