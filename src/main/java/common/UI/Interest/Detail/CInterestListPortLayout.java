/*
 * Shows one interest group's items as a pull-to-refresh expandable list and reloads it from the
 * server. getData either reloads straight away or first runs checkPayment, whose license result
 * sets the masking flag and then calls getDataInternal. That method builds the item codes and runs
 * a background task. The codes come from the stored recent events for group 11, or otherwise from
 * a cached or freshly requested PF02 list. The task then requests PF07 with those codes, and its
 * view callback fills mEventInfoList, InterestGroupManager and the adapter. mExpandGroupKey keeps
 * a single group open across refreshes, and initView must run before any load because loading uses
 * the list views it creates.
 */
package common.UI.Interest.Detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import common.Data.CEventInfo;
import common.Data.DeviceInfoManager;
import common.Data.InterestGroupManager;
import common.Data.Network.CPacketData;
import common.Data.Network.Res.CTR_PF02;
import common.Data.Network.Res.CTR_PF07;
import common.Data.PreferenceStore;
import common.UI.CBaseActivity;
import common.UI.CCommonActivity;
import common.UI.Component.CAnimatedExpandableListView;
import common.UI.Component.CPullToRefreshBase;
import common.UI.Component.CPullToRefreshExListView;
import common.UI.Pay.CPayBaseView;
import common.UI.Pay.CPayCommonHelper;
import common.UI.Promotion.CPromotionParticipation;
import common.UI.R;
import common.UI.Search.CEventDataManager;
import common.UI.Search.CSearchActivity;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.DataUtils;
import common.util.DateUtil;
import common.util.DialogHelper;
import common.util.DisplayUtil;
import common.util.Logger;
import common.util.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CInterestListPortLayout extends CInterestListLayout {

	private static final String TAG = CInterestListPortLayout.class.getSimpleName();

	private LayoutInflater mLayoutInflater;

	/**
	 * Pull-to-refresh wrapper; its refresh listener calls getData, and it owns the empty-view
	 * titles set at the start and end of each load.
	 */
	private CPullToRefreshExListView mInterestListView;

	/**
	 * The inner expandable list taken from the wrapper in initView; every expand, collapse and
	 * divider change goes through it.
	 */
	private CAnimatedExpandableListView mInterestRealListView;

	/**
	 * Null until the first successful PF07 response creates it, then reused through updateTR, so
	 * every caller null-checks it.
	 */
	private CInterestListAdapter mInterestListAdapter;
	
	/**
	 * Stays null in mode 2 and for group 11, because initView returns before creating the footer;
	 * showDiagView and showPriceView check for that.
	 */
	private View mFooterView;

	/**
	 * Row code (text0) of the open group, or null when none is open; it is stored as a key because
	 * a refresh can move that row to a new position.
	 */
	private String mExpandGroupKey = null;
	
	/**
	 * When false the adapter masks the rows, and tapping a group starts the payment flow instead
	 * of opening it.
	 */
	private boolean mPaymentLiscenseOk = true;
	
	/**
	 * True when the last license confirmation itself failed, so the next getData retries the
	 * check.
	 */
	private boolean mPaymenCheckFailed = false;
	
	public CInterestListPortLayout(Context context, int mode) {
		super(context, mode);
		mPaymentLiscenseOk = true;
		// The first load runs the license check; getData repeats it only after a failed check.
		mPaymenCheckFailed = true;
	}

	public CInterestListPortLayout(Context context, int mode, int groupID) {
		super(context, mode, groupID);
		mPaymentLiscenseOk = true;
		// The first load runs the license check; getData repeats it only after a failed check.
		mPaymenCheckFailed = true;
	}

	/**
	 * Each callback sets both flags and then loads data, except one case: on a failed check with
	 * rows already shown, it only hides progress and keeps the current list.
	 */
	private void checkPayment() {
		if(Logger.DEBUG) ToastUtils.showToast(mContext, "checkPayment()");
		
		CPayCommonHelper.ILicenseConfirmCallBack callBack = new CPayCommonHelper.ILicenseConfirmCallBack() {
			
			@Override
			public void onLicenseConfirmFailed() {
				mPaymentLiscenseOk = false;
				mPaymenCheckFailed = true;
				if(null != mInterestListAdapter && 0 != mInterestListAdapter.getGroupCount()) {
					hideProgress();
				} else {
					getDataInternal();
				}
			}
			
			@Override
			public void onLicenseNotExist() {
				mPaymentLiscenseOk = false;
				mPaymenCheckFailed = false;
				getDataInternal();
			}
			
			@Override
			public void onLicenseExist() {
				mPaymentLiscenseOk = true;
				mPaymenCheckFailed = false;
				getDataInternal();
			}
			
			@Override
			public void callShowProgress() {
				showProgress();
			}
			
			@Override
			public void callHideProgresss() {
				hideProgress();
			}
		};
		
		// Non-paid builds skip the request and take the license-exists path directly.
		if(DisplayUtil.isPaidService()) {
			requestLicenseConfirmRecommend(mContext, callBack);
		} else {
			callBack.onLicenseExist();
		}
	}
	
	/**
	 * Entry point for pull-to-refresh and updateViewFlag. A license reported as missing clears
	 * mPaymenCheckFailed, so later refreshes skip the check and the rows stay masked until a
	 * payment succeeds.
	 */
	private void getData() {
		if(Logger.DEBUG) Logger.debug(TAG , "getData():mPaymenCheckFailed=" + mPaymenCheckFailed + ", mPaymentLiscenseOk=" + mPaymentLiscenseOk);
		if(mPaymenCheckFailed == true) {			
			checkPayment();
		} else {
			getDataInternal();
		}
	}
	
	/**
	 * Picks the diag or price view from the stored preference before the request, and may switch
	 * again in view() after the response arrives.
	 */
	private void getDataInternal() {
		if(Logger.DEBUG) Logger.debug(TAG , "getDataInternal():mInterestGroupID=" + mInterestGroupID);

		mInterestListView.setEmptyViewTitleDataQuery();
		showProgress();
		// Cleared here and again on success, so after a failed request the list stays empty.
		mEventInfoList.clear();

		// Only a CCommonActivity host can trigger the automatic switch to the diag view.
		final boolean isMainActivity = (mContext instanceof CCommonActivity);

		// 조회
		SharedPreferences pref = PreferenceStore.getInstance(mContext).getPreferences();
		final boolean isFirstLoad = !pref.contains("_interest_type");		// 관심 화면 첫 진입 여부(처음 관심 한번이라도 진입하였는지 여부)
		// When the key is missing the default is false, so the price view is shown.
		final boolean isDiag = pref.getBoolean("_interest_type", false);
		if(isDiag) {
			showDiagView();
		} else {
			showPriceView();
		}
        BackgroundTask.Task task = new BackgroundTask.Task() {

            @Override
            public Object run() {
                // Slot 0 carries the PF07 body; slot 1 carries the Boolean that view() reads to
                // decide the view.
                Object[] response = new Object[2];
                ConnectionContext connection = ConnectionManager.getInstance().getConnection();
                try {
                    if (!isMainActivity) {
                        ConnectionManager.getInstance().getConnection();
                    }
                    // The finally block closes the connection even when a request throws.
                    connection.open();
                    List<String> dataList = new ArrayList<String>();
                    // Normal groups overwrite this with PF02's dataSet, so only group 11 keeps the
                    // preference-based value.
                    String dataSet = isDiag == true ? "2" : "1";
                    // Group 11 reads codes from the locally stored recent events; a null list
                    // sends zero codes.
                    if (mInterestGroupID == 11) {
                        List<CEventInfo> eventList = CEventDataManager.getLatelyEvent(mContext);
                        if(null != eventList) {
                            for (CEventInfo info : eventList) {
                                dataList.add(info.code);
                            }
                        }
                    } else {
                        // PF02 codes are cached per group; the server is asked only on a cache
                        // miss, with the account id and group id as strings, and the result is
                        // stored back.
                        CTR_PF02 dataInfo = CInterestDataManager.getGroupCodes(mInterestGroupID);
                        if (dataInfo == null) {
                            dataInfo = (CTR_PF02) connection.sendRequest("PF02", new String[] { "" + DeviceInfoManager.getInstance().getUserInfo().accountId, "" + mInterestGroupID }).getPacketBody();
                            CInterestDataManager.setGroupCodes(mInterestGroupID,dataInfo);
                        }
                        dataSet = dataInfo.dataSet;
                        if (null != dataInfo.rowList) {
                            for (CTR_PF02.RowData rowData : dataInfo.rowList) {
                                dataList.add(rowData.text0);
                            }
                        }
                    }

                    // PF07
                    List<String> argsList = new ArrayList<String>(dataList.size()+1);
                    // PF07 arguments are the code count padded to two characters, followed by the
                    // codes in order; for example, three codes A, B and C give four arguments: the
                    // padded count, then A, B and C.
                    argsList.add(DataUtils.padLeft(""+dataList.size(),2));
                    argsList.addAll(dataList);
                    String[] args = new String[argsList.size()];
                    argsList.toArray(args);
                    if (Logger.DEBUG) {
                        Logger.debug(TAG, "getInterestPrice():"+ Arrays.toString(args));
                    }
                    // Slot 1 is set just after this to true when the preference is diag, or when a
                    // main-activity host enters for the first time and the group's dataSet is "2".
                    response[0] = connection.sendRequest("PF07", args).getPacketBody();

                    // 대표 관심화면 자동 진입 처리
                    response[1] = isDiag == true || ("2".equals(dataSet) && isMainActivity && isFirstLoad == true);
                } catch (Exception e) {
                    throw e;
                } finally {
                    if (connection != null) connection.close();
                }
                return response;
            }

            @Override
            public void view(BackgroundTask.TaskResult taskResult) {
                super.view(taskResult);

                // 조회
                hideProgress();

				// Group 11 shows the no-data title, and other groups show a prompt to register
				// items.
				if (mInterestGroupID == 11) {
					mInterestListView.setEmptyViewTitleNoData();
				} else {
					mInterestListView.setEmptyViewTitle("관심종목을 등록하세요.");
				}

                mInterestListView.onRefreshComplete();

                Object[] response = (Object[]) taskResult.data;
                boolean isForceChange = false;
                // A null response or null flag keeps the price view; otherwise the flag is parsed
                // from its string form.
                if (response != null && response[1] != null) {
                    isForceChange = Boolean.parseBoolean(response[1].toString());
                }
                if (isForceChange == true) {
                    showDiagView();
                } else {
                    showPriceView();
                }

                // PF07
                if (taskResult.code == 0) {
                    CTR_PF07 data = (CTR_PF07) response[0];
                    mEventInfoList.clear();
                    // The loop is bounded by listCnt, not by rowList's size, so rowList must hold
                    // at least listCnt rows.
                    int count = data.listCnt;
                    for (int i = 0; i < count; i++) {
                        CTR_PF07.RowData rowData = data.rowList.get(i);
                        mEventInfoList.add(new CEventInfo(rowData.text0, rowData.text1, mInterestGroupID));
                    }

                    // 등록된 관심종목을 Singleton으로 저장
                    InterestGroupManager.getInstance().setEventsByGroup(mInterestGroupID, mEventInfoList);

                    // Masking is set before setAdapter so the first draw already reflects the
                    // license state.
                    if (mInterestListAdapter == null) {
                        // 설정
                        mInterestListAdapter = new CInterestListAdapter(mContext, data, mInterestGroupID);
						mInterestListAdapter.setIsMasking(!mPaymentLiscenseOk);
                        mInterestRealListView.setAdapter(mInterestListAdapter);
                    } else {
                        // 열린 그룹의 처리
                        int prevGroupPosition = mInterestListAdapter.getGroupPosition(mExpandGroupKey);
						mInterestListAdapter.setIsMasking(!mPaymentLiscenseOk);
                        mInterestListAdapter.updateTR(data);

                        // Positions are read before and after updateTR so an open row that moved
                        // stays open. Example: key at position 2 before and 4 after gives collapse
                        // 2, expand 4. A key that is gone (-1) leaves the list as it is.
                        int nextGroupPosition = mInterestListAdapter.getGroupPosition(mExpandGroupKey);
                        if (nextGroupPosition != -1) {
                            if (nextGroupPosition != prevGroupPosition) {
                                mInterestRealListView.collapseGroup(prevGroupPosition);
                            }
                            if (mInterestRealListView.isGroupExpanded(nextGroupPosition) == false) {
                                if (nextGroupPosition != prevGroupPosition) {
                                    mInterestRealListView.collapseGroup(prevGroupPosition);
                                }
                                mInterestRealListView.expandGroup(nextGroupPosition);
                            }
                        }
                    }
                } else {
					// An existing adapter gets an empty PF07, so old rows are cleared after a
					// failed request.
					if(null != mInterestListAdapter) {
						mInterestListAdapter.setIsMasking(!mPaymentLiscenseOk);
						mInterestListAdapter.updateTR(new CTR_PF07());
					}
                    DialogHelper.showAlert(mContext, taskResult.message, 0);
                }
            }
        };
        new BackgroundTask().execute(task);
	}

	@Override
	public void closeDirectOrder() {
		// Does nothing before the adapter exists or when no group is open.
		if (mInterestRealListView != null && mInterestListAdapter != null) {
			int groupPosition = mInterestListAdapter.getGroupPosition(mExpandGroupKey);
			if (groupPosition != -1) {
				mInterestRealListView.collapseGroup(groupPosition);
				mExpandGroupKey = null;
			}
		}
	}

	public CInterestListAdapter getInterestAdapter() {
		return mInterestListAdapter;
	}
	
	/**
	 * Wires refresh, group click and expand/collapse handling. In mode 2 and for group 11 it
	 * returns early, so there is no footer and no empty view.
	 */
	@Override
	protected void initView() {
		mLayoutInflater = LayoutInflater.from(mContext);
		View contentsView = mLayoutInflater.inflate(R.layout.ui_interest_detail_list_layout, null, false);
		addView(contentsView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		mInterestListView = (CPullToRefreshExListView) findViewById(R.id.interest_list_view);
		mInterestListView.setOnRefreshListener(new CPullToRefreshBase.OnRefreshListener<CAnimatedExpandableListView>() {
			@Override
			public void onRefresh(CPullToRefreshBase<CAnimatedExpandableListView> refreshView) {
				// 새로고침 시간 설정
				mInterestListView.setLastUpdatedLabel(DateUtil.formatDate(System.currentTimeMillis()));
				// Going through getData means a pull retries a failed license check.
				getData();
			}
		});

		mInterestRealListView = mInterestListView.getRefreshableView();
		mInterestRealListView.setChildIndicator(null);
		mInterestRealListView.setGroupIndicator(null);
				
		// 클릭 처리
		mInterestRealListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition,
					long id) {
				// 결제 라이선스가 없는 경우 결제 요청
				if(!mPaymentLiscenseOk) {
					// Returning true consumes the tap, so the group is not expanded while the
					// license is missing.
					CInterestListPortLayout.this.requestPayment();
					return true;
				}
				boolean isStockSevice = DeviceInfoManager.getInstance().getAppInfo().folderOpen;
				// Mode 2 resolves the row to a full event, stores it, records it as recent, and
				// returns it to the calling Activity as its result before finishing; mContext must
				// be an Activity.
				if (mMode == 2) {
					CTR_PF07.RowData rowData = mInterestListAdapter.getGroup(groupPosition);
					CEventInfo eventInfo = new CEventInfo(rowData.text0, rowData.text1);
					eventInfo.groupID = mInterestGroupID;

					// 조회한 이벤트가 있는지 확인
					try {
						// If the lookup fails, the event built from the row is kept.
						eventInfo = CEventDataManager.getEventInfo(mContext, eventInfo);
					} catch (Exception e) {
						// 아무동작 안함
					}

					DeviceInfoManager.getInstance().setEventInfo(eventInfo);

					try {
						// 최근 사용종목 추가
						CEventDataManager.addLatelyEvent(mContext, eventInfo);
					} catch (Exception e) {
						Logger.error(TAG, "lately event add", e);
					}

					Intent intent = new Intent();
					intent.putExtra("_intent_event_info", eventInfo);
					Activity activity = (Activity) mContext;
					activity.setResult(Activity.RESULT_OK, intent);
					activity.finish();
				} else {
					// With folderOpen set, the group opens inline and scrolls to the top.
					// Otherwise the order menu opens through doSelectMenu, which needs a
					// CBaseActivity host.
					CTR_PF07.RowData rowData = mInterestListAdapter.getGroup(groupPosition);
					// 주식서비스인 경우..
					if (isStockSevice) {
						if (mInterestRealListView.isGroupExpanded(groupPosition)) {
							mInterestRealListView.collapseGroup(groupPosition);
						} else {
							mInterestRealListView.setSelectedGroup(groupPosition);
							mInterestRealListView.expandGroup(groupPosition);
						}
						mInterestRealListView.setSelectionFromTop(groupPosition, 0);
					} else {
						CEventInfo eventInfo = new CEventInfo(rowData.text0, rowData.text1);
						eventInfo.groupID = mInterestGroupID;

						// 조회한 이벤트가 있는지 확인
						try {
							eventInfo = CEventDataManager.getEventInfo(mContext, eventInfo);
						} catch (Exception e) {
							// 아무동작 안함
						}

						DeviceInfoManager.getInstance().setEventInfo(eventInfo);

						try {
							// 최근 사용종목 추가
							CEventDataManager.addLatelyEvent(mContext, eventInfo);
						} catch (Exception e) {

						}

						// 주문 화면 호출
						Bundle bundle = new Bundle();
						bundle.putInt("_intent_one_depth_id", 2000000);
						bundle.putInt("_intent_two_depth_id", 2010000);
						bundle.putInt("_intent_three_depth_id", 2010010);
						((CBaseActivity) mContext).doSelectMenu(bundle);
					}
				}

				// Always true, so ExpandableListView's own toggling never runs; all expansion is
				// done explicitly above.
				return true;
			}
		});

		mInterestRealListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// Keeps a single group open: expanding another group collapses the recorded one,
				// then the key moves to the new row.
				int expandGroupPosition = mInterestListAdapter.getGroupPosition(mExpandGroupKey);
				CTR_PF07.RowData rowData = mInterestListAdapter.getGroup(groupPosition);
				if (expandGroupPosition != -1 && expandGroupPosition != groupPosition) {
					mInterestRealListView.collapseGroup(expandGroupPosition);
				}
				mExpandGroupKey = rowData.text0;
			}
		});

		mInterestRealListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				// The key is cleared only when the collapsed position is the recorded one.
				int expandGroupPosition = mInterestListAdapter.getGroupPosition(mExpandGroupKey);
				if (expandGroupPosition != -1 && expandGroupPosition == groupPosition) {
					mExpandGroupKey = null;
				}
			}
		});

		// 선택 모드이거나 최근 종목 그룹인 경우, Add Button 및 Empty View 미표시
		if (mMode == 2 || mInterestGroupID == 11) {
			return;
		}

		// Footer 설정
		View footerView = mLayoutInflater.inflate(R.layout.ui_interest_detail_list_footer, null, false);
		mInterestRealListView.addFooterView(footerView);
		footerView.findViewById(R.id.interest_group_add_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The limit is 15, or 30 for special accounts, minus the selected group's
				// sortIndex. A special account at 28 gets a remaining max of 2; at 30 or more an
				// alert is shown instead.
				int maxInterest = 15;
				if (DeviceInfoManager.getInstance().getUserInfo().isSpecialAccount()) {
					maxInterest = 30;
				}

				// 등록 가능한 개수 계산
				int nowItemCount = InterestGroupManager.getInstance().getGroupAt(InterestGroupManager.getInstance().getSelectedGroup()).sortIndex;
				int remainItemCount = maxInterest - nowItemCount;
				if (remainItemCount <= 0) {
					DialogHelper.showAlert(mContext, "더 이상 종목을 추가할 수 없습니다.", 0);
					return;
				}

				CBaseActivity activity = (CBaseActivity) mContext;
				Intent intent = new Intent(mContext, CSearchActivity.class);
				intent.putExtra("_intent_event_search_type", 2);
				intent.putExtra("_intent_interest_max", remainItemCount);
				activity.startActivityForResult(intent, 1012);
			}
		});
		
		// The second footer button is wired only for a paid service with raServiceEnabled;
		// otherwise it is hidden.
		if (DisplayUtil.isPaidService()
				&& DeviceInfoManager.getInstance().getDeviceInfo().raServiceEnabled) {

			footerView.findViewById(R.id.ra_service_move_btn).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("_intent_one_depth_id", 9000000);
                    bundle.putInt("_intent_two_depth_id", 9010000);

                    // A main-activity host switches menus in place; any other host starts CMaster
                    // with clear-task flags and passes the bundle as menu_bundle.
                    if (mContext instanceof CCommonActivity) {
                        ((CCommonActivity) mContext).doSelectMenu(bundle);
                    } else {
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.setClassName(mContext, mContext.getPackageName() + ".UI.CMaster");
                        intent.putExtra("menu_bundle", bundle);
                        mContext.startActivity(intent);
                    }
				}
			});

		} else {
			footerView.findViewById(R.id.ra_service_move_btn).setVisibility(View.GONE);
		}

		// Kept so that showDiagView and showPriceView can toggle it.
		mFooterView = footerView;

		// EmptView 설정
		View emptyView = mLayoutInflater.inflate(R.layout.ui_common_list_add_data, null, false);
		// The list shows this view when it has no groups, and tapping it behaves like the footer
		// add button.
		mInterestRealListView.setEmptyView(emptyView);
		emptyView.findViewById(R.id.no_data_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the same remaining-count calculation as the footer add button.
				int maxInterest = 15;
				if (DeviceInfoManager.getInstance().getUserInfo().isSpecialAccount()) {
					maxInterest = 30;
				}

				// 등록 가능한 개수 계산
				int nowItemCount = InterestGroupManager.getInstance().getGroupAt(InterestGroupManager.getInstance().getSelectedGroup()).sortIndex;
				int remainItemCount = maxInterest - nowItemCount;
				if (remainItemCount <= 0) {
					DialogHelper.showAlert(mContext, "더 이상 종목을 추가할 수 없습니다.", 0);
					return;
				}

				CBaseActivity activity = (CBaseActivity) mContext;
				Intent intent = new Intent(mContext, CSearchActivity.class);
				intent.putExtra("_intent_event_search_type", 2);
				intent.putExtra("_intent_interest_max", remainItemCount);
				activity.startActivityForResult(intent, 1012);
			}
		});
	}

	/**
	 * The diag view hides the footer, removes dividers and collapses any open group.
	 */
	protected void showDiagView() {
		if (mFooterView != null) {
			mFooterView.setVisibility(View.GONE);
		}
		mInterestRealListView.setDividerHeight(0);
		closeDirectOrder();
	}

	/**
	 * The price view restores the footer and a 0.66dp divider.
	 */
	protected void showPriceView() {
		if (mFooterView != null) {
			mFooterView.setVisibility(View.VISIBLE);
		}
		mInterestRealListView.setDividerHeight(DisplayUtil.dipToPx(mContext, 0.66f));
	}
	
	@Override
	public void onUpdateEventChanged(CEventInfo evtInfo) {
	}

	@Override
	public boolean onLayoutBackPressed() {
		// Returns false, so back presses are not consumed here.
		return false;
	}

	@Override
	public void updateViewFlag(int changeType) {
		// Any change type triggers a full reload.
		getData();
	}

	@Override
	public void pushPacketData(CPacketData packetData) {
		// Live packets are forwarded only once the adapter exists, so packets arriving before the
		// first load are not shown in the list.
		super.pushPacketData(packetData);
		if (mInterestListAdapter != null) {
			mInterestListAdapter.pushPacketData(packetData);
		}
	}
	
	/**
	 * On success it unmasks, joins the recommend event and reloads without a new license check. On
	 * failure it keeps masking and hides progress. mPaymenCheckFailed is left unchanged in both
	 * cases.
	 */
	private void requestPayment() {
		showProgress();
		requestPaymentRecommend(mContext, new CPayBaseView.IRequestPaymentCallBack() {
			
			@Override
			public void onPaymentSuccessed() {
				mPaymentLiscenseOk = true;
				CPromotionParticipation.participationRecommendEvent(getContext());
				getDataInternal();
				if(Logger.DEBUG) Logger.info(TAG, "requestPaymentRecommend():onPaymentSuccessed()");
			}
			
			@Override
			public void onPaymentFailed() {
				mPaymentLiscenseOk = false;
				hideProgress();
				if(Logger.DEBUG) Logger.info(TAG, "requestPaymentRecommend():onPaymentFailed()");
			}
			
			@Override
			public void callShowProgress() {
				showProgress();
			}
			
			@Override
			public void callHideProgresss() {
				hideProgress();
			}
		});
	}
	
}
