/*
 * Lists the stocks of the selected interest group and lets the user pick one, handing it back to
 * the hosting Activity as a result. On first attach, initView builds the layout, reads the
 * selected group from InterestGroupManager and calls getData. getData runs a BackgroundTask: run()
 * merges group counts from an S302 request and fetches prices, then view() rebuilds mInterestList.
 * The adapter holds that same list, so view() clears and refills it in place before notifying.
 * Picking another group in the dialog stores it in the manager and calls getData again.
 */
package common.UI.My.Portfolio;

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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import common.Data.CEventInfo;
import common.Data.CInterestGroupInfo;
import common.Data.DeviceInfoManager;
import common.Data.InterestGroupManager;
import common.Data.Network.CPacketData;
import common.Data.Network.Res.CTR_PF07;
import common.Data.Network.Res.CTR_S302;
import common.UI.Component.CCustomDialog;
import common.UI.Component.Content.CBaseView;
import common.UI.Interest.Detail.CInterestDataManager;
import common.UI.Interest.Detail.CInterestInfo;
import common.UI.R;
import common.UI.Search.CEventDataManager;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.DialogHelper;
import common.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class CMyPortfolioInterestMain extends CBaseView {
	
	private static final String TAG = CMyPortfolioInterestMain.class.getSimpleName();

	private List<CInterestInfo> mInterestList;
	private CMyPortfolioInterestAdapter mAdapter;
	private Context mContext;

	private Button mGroupSelector;
	private ListView mListView;
	private View mNoDataLayout;
	private TextView mNoDataText;
	private Button mCompleteButton;
	
	/**
	 * Id of the listed group; it is sent to getInterestPrice and stamped on each CInterestInfo.
	 * The value 11 switches getData to the recent-events source.
	 */
	private int mInterestGroupID;

	/**
	 * Every constructor creates mInterestList first, since initView later hands that same list to
	 * the adapter; the child views are built only once the view is attached.
	 */
	public CMyPortfolioInterestMain(Context context) {
		super(context);
		mInterestList = new ArrayList<CInterestInfo>();
		mContext = context;
	}

	public CMyPortfolioInterestMain(Context context, Bundle bundle) {
		super(context, bundle);
		mInterestList = new ArrayList<CInterestInfo>();
		mContext = context;
	}

	public CMyPortfolioInterestMain(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInterestList = new ArrayList<CInterestInfo>();
		mContext = context;
	}

	@Override
	protected void onFirstAttachedToWindow() {
		super.onFirstAttachedToWindow();
		initView();
	}

	@Override
	public void pushPacketData(CPacketData packetData) {

	}

	private void initView() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.ui_my_portfolio_interest_main, null, false);
		addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		mGroupSelector = (Button) findViewById(R.id.interest_group_option);
		mListView = (ListView) findViewById(R.id.interest_list);
		mNoDataLayout = findViewById(R.id.no_data_layout);
		mNoDataText = (TextView) findViewById(R.id.no_data_text);
		mCompleteButton = (Button) findViewById(R.id.complete_btn);
		// Stays hidden until updateEmptyView decides. getData calls it before the request, so the
		// still-empty list shows the data-query text while loading.
		mNoDataLayout.setVisibility(GONE);

		InterestGroupManager.getInstance().getGroups(mContext);
		// The selected group is used directly as the index for getGroupAt; the button label has
		// the form "groupName (sortIndex)".
		mInterestGroupID = InterestGroupManager.getInstance().getSelectedGroup();
		CInterestGroupInfo groupInfo = InterestGroupManager.getInstance().getGroupAt(mInterestGroupID);
		mGroupSelector.setText(groupInfo.groupName + " (" + groupInfo.sortIndex + ")");

		mGroupSelector.setOnClickListener(mOnClickListener);
		mCompleteButton.setOnClickListener(mOnClickListener);

		// mInterestList is passed by reference, so the clear/add calls in getData's view() change
		// what the adapter shows.
		mAdapter = new CMyPortfolioInterestAdapter(mContext, mInterestList, mInterestGroupID);
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(mOnItemClickListener);

		getData();
	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			// The clicked row goes back as a CEventInfo under the "_intent_event_info" extra with
			// RESULT_OK, then the Activity finishes. mContext must be an Activity, or the cast
			// throws ClassCastException.
			CInterestInfo info =(CInterestInfo) adapterView.getItemAtPosition(i);
			Intent intent = new Intent();
			CEventInfo eventInfo = new CEventInfo(info.code, info.name, info.groupID);
			intent.putExtra("_intent_event_info", eventInfo);
			Activity pa = (Activity) mContext;
			pa.setResult(Activity.RESULT_OK, intent);
			pa.finish();
		}
	};

	private void getData(){
		if (Logger.enabled) Logger.debug(TAG, "initGetData:mInterestIndex=" + mInterestGroupID);

		// No new request starts while a progress indicator is showing, so loads never overlap.
		if (isShowProgress()) {
			return;
		}

		updateEmptyView(mContext.getString(R.string.pull_to_refresh_emptytitle_dataquery));
		showProgress();

		BackgroundTask.Task task = new BackgroundTask.Task() {
			@Override
			public Object run() {
				ConnectionContext con = ConnectionManager.getInstance().getConnection();

				try {
					// group 11 holds the recently viewed events
					SparseArray<Integer> interestGroupCount = InterestGroupManager.getInstance().getGroupCounts();
					// The count under key 11 is replaced with the locally kept recent-event count
					// before the server's counts are merged in.
					interestGroupCount.remove(11);
					interestGroupCount.put(11, CEventDataManager.getLatelyEventCount(mContext));

					con.open();
					//관심그룹 갯수 리스트 조회
					String[] userIdArgs = {"" + DeviceInfoManager.getInstance().getUserInfo().userId};
					// S302 takes the user id as its only argument. Each returned row uses
					// firstCount as the key and secondCount as the value, overwriting any count
					// already held for that key.
					CPacketData packetData = con.sendRequest("S302", userIdArgs);
					CTR_S302 inforet = (CTR_S302)packetData.getPacketBody();
					for (int i = 0; i < inforet.listCnt; i++) {
						CTR_S302.RowData row = inforet.rowList.get(i);

						interestGroupCount.remove(row.firstCount);
						interestGroupCount.put(row.firstCount, row.secondCount);
					}
				} catch (Exception ex) {

				} finally {
					// Closing in finally releases the connection whether the S302 exchange
					// succeeds or throws; the price request below still runs either way.
					con.close();
				}

				// Group 11 is priced from the codes of locally stored recent events, and every
				// other group by its id. Either result is cast to CTR_PF07 in view().
				if(mInterestGroupID == 11){
					List<CEventInfo> recentEventList = CEventDataManager.getLatelyEvent(mContext);
					List<String> codeList = new ArrayList<String>(recentEventList.size());
					for (CEventInfo recently : recentEventList) {
						codeList.add(recently.code);
					}
					return CInterestDataManager.getRecentPrice(codeList);
				}else {
					return CInterestDataManager.getInterestPrice(mInterestGroupID);
				}
			}

			@Override
			public void view(BackgroundTask.TaskResult taskResult) {
				super.view(taskResult);
				hideProgress();
				
				// The label is re-read from the manager's selected group rather than from
				// mInterestGroupID.
				int groupIndex = InterestGroupManager.getInstance().getSelectedGroup();
				CInterestGroupInfo groupInfo = InterestGroupManager.getInstance().getGroupAt(groupIndex);
				mGroupSelector.setText(groupInfo.groupName + " (" + groupInfo.sortIndex + ")");
				// The list is cleared on success and failure alike, so a failed load shows the
				// no-data view instead of stale rows.
				mInterestList.clear();

				if (taskResult.code == 0 && taskResult.data != null) {
					CTR_PF07 packet = (CTR_PF07)taskResult.data;

					for (int i = 0; i < packet.listCnt; i++) {
						CTR_PF07.RowData row = packet.rowList.get(i);
						// Each row becomes a CInterestInfo built from text0 and text1 and tagged
						// with the current group id; listCnt 3 yields three entries in row order.
						mInterestList.add(new CInterestInfo(mInterestGroupID, row.text0, row.text1));
					}

					mAdapter.notifyDataSetChanged();
					if (Logger.enabled) Logger.debug(TAG, packet.toRecvString());
				} else {
					mAdapter.notifyDataSetChanged();
					// A non-zero code or null data shows taskResult.message in an alert.
					DialogHelper.showAlert(mContext, taskResult.message, 0);
				}

				// This runs after the list is rebuilt so the visibility check sees the new count;
				// the text changes from the data-query message to the no-data message.
				updateEmptyView(mContext.getString(R.string.pull_to_refresh_emptytitle_nodata));
			}
		};

		BackgroundTask backgroundTask = new BackgroundTask();
		backgroundTask.execute(task);
	}

	private Dialog mGroupSelectDialog;

	private OnClickListener mOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.interest_group_option) {
				mGroupSelectDialog = showGroupSelect();
			} else if(id == R.id.complete_btn){
				Activity pa = (Activity) mContext;
				pa.finish();
			}
		}
	};

	private Dialog showGroupSelect() {
		// A dialog already on screen is returned as is, so repeated taps on the selector don't
		// stack dialogs.
		if (mGroupSelectDialog != null && mGroupSelectDialog.isShowing()) {
			return mGroupSelectDialog;
		}

		final List<CInterestGroupInfo> interestGroupInfoList = InterestGroupManager.getInstance().listAllGroups(mContext);
		final ArrayAdapter adapter = new ArrayAdapter(mContext, R.layout.ui_common_list_row_text1, R.id.name_text);
		for (int i = 0, ni = interestGroupInfoList.size(); i < ni; i++) {
			CInterestGroupInfo groupInfo = interestGroupInfoList.get(i);
			adapter.add(groupInfo.groupName + " (" + groupInfo.sortIndex + ")");
		}

		DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// which indexes interestGroupInfoList, the list that filled the adapter in the
				// same order.
				CInterestGroupInfo groupInfo = interestGroupInfoList.get(which);
				mInterestGroupID = groupInfo.groupId;
				mGroupSelector.setText(groupInfo.groupName + " (" + groupInfo.sortIndex + ")");
				// Saving the choice in the manager keeps the later label reads in view() and
				// onLayoutActivityResult in step; getData then reloads for the new id.
				InterestGroupManager.getInstance().setSelectedGroup(mInterestGroupID);

				getData();
			}
		};

		CCustomDialog ccd = new CCustomDialog(mContext);
		ccd.setTitle("그룹선택");
		ccd.setAdapter(adapter, ocl);
		ccd.setPositiveButton("닫기", null);
		ccd.show();

		return ccd;
	}

	@Override
	public void onUpdateEventChanged(CEventInfo[] selectCodeList) {

	}

	@Override
	public boolean onLayoutActivityResult(int request, int result, Intent data) {
		if (result == Activity.RESULT_OK) {
			switch (request) {
				// For request 1033 with RESULT_OK, only the selector label is refreshed from the
				// manager's selected group and the result is reported as handled. mInterestGroupID
				// and the list stay unchanged. Other requests and results go to the base class.
				case 1033: {
					InterestGroupManager interestGroupManager = InterestGroupManager.getInstance();
					int selectedGroup = interestGroupManager.getSelectedGroup();
					CInterestGroupInfo info = interestGroupManager.getGroupAt(selectedGroup);
					mGroupSelector.setText(info.groupName + " (" + info.sortIndex + ")");

					return true;
				}
			}

			return super.onLayoutActivityResult(request, result, data);
		}

		return super.onLayoutActivityResult(request, result, data);
	}

	private void updateEmptyView(String emptyText) {
		// A null adapter is treated the same as an empty one.
		if (mAdapter == null || mAdapter.getCount() == 0) {
			mListView.setVisibility(GONE);
			mNoDataLayout.setVisibility(VISIBLE);
		} else {
			mListView.setVisibility(VISIBLE);
			mNoDataLayout.setVisibility(GONE);
		}
		// The text is set in both branches, even when the no-data layout is hidden.
		mNoDataText.setText(emptyText);
	}
}
