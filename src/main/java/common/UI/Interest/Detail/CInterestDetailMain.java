/*
 * Shows the interest-stock groups as a horizontally paged list, with a portfolio pager and top
 * buttons for choosing a group, adding stocks and editing. The base view calls
 * onFirstAttachedToWindow, which runs initView once; initView inflates the layout and wires the
 * listeners, then interestMain builds the group pager and indicator and calls getData. getData
 * lines the pager up with the selected group, loads portfolio data from RelayApi or from cached
 * preferences, and sends the PF01 count request through requestDatus. The reply is handled in
 * mAsyncCallback on the UI thread. The selected group in the InterestGroupManager singleton is
 * shared state: the constructor, setBundle and page selection write it, and getData, addItem and
 * the PF01 reply read it. A pager position maps to a group through position modulo getRealCount,
 * so jumps are computed as offsets from getCenterPos.
 */
package common.UI.Interest.Detail;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;

import common.Data.CEventInfo;
import common.Data.CInterestGroupInfo;
import common.Data.DeviceInfoManager;
import common.Data.InterestGroupManager;
import common.Data.Network.CPacketData;
import common.Data.Network.Res.CTR_PF01;
import common.Data.PreferenceStore;
import common.RA.Data.PortfolioListResponse;
import common.RA.api.ApiCallback;
import common.RA.api.RelayApi;
import common.UI.CBaseActivity;
import common.UI.CCommonActivity;
import common.UI.Component.CCustomDialog;
import common.UI.Component.CPagerIndicator;
import common.UI.Component.Content.CBaseView;
import common.UI.Menu.IContentPageEventListener;
import common.UI.Menu.ISelectMenuListener;
import common.UI.Menu.Interest.CInterestSubMenuFactory;
import common.UI.R;
import common.UI.RA.CPortfolioPagerAdapter;
import common.UI.Search.CEventDataManager;
import common.UI.Search.CSearchActivity;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.network.RequestTracker;
import common.util.DateUtil;
import common.util.DialogHelper;
import common.util.DisplayUtil;
import common.util.Logger;
import common.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * [파일 설명]
 * 관심종목 그룹 사용시 관심종목 메인 View
 */
public class CInterestDetailMain extends CBaseView implements IContentPageEventListener {
	/** Log Tag */
	private static final String TAG = CInterestDetailMain.class.getSimpleName();
	
	/** Activity Or Application Context */
	private final Context mContext;
	
	/** 관심종목 버튼 */
	private Button mGroupSelector;
	/** 확장/축소 필드 */
	private CheckBox mExpButton;
	/** 등록버튼 */
	private Button mAddButton;
	/** 관심종목 수정 버튼 */
	private Button mEditButton;
	/** 포트폴리오 Layout */
	private View mPortfolioContentView;
	/** 포트폴리오 Pager */
	private ViewPager mPortfolioPager;
	/** 포트폴리오 Prev 버튼 */
	private ImageView mPrevBtn;
	/** 포트폴리오 Next 버튼 */
	private ImageView mNextBtn;
	/** 관심종목 pager */
	private ViewPager mViewPager;
	/** 관심종목 인디케이터 pager */
	private CPagerIndicator mPagerIndicator;
	
	/** 관심종목 List view pager adapter */
	private CInterestPagerAdapter mInterestPagerAdapter;
	/**
	 * Stays null until setRAPortfolioData receives portfolio data, and each later call replaces
	 * it.
	 */
	private CPortfolioPagerAdapter mPortfolioPagerAdapter;
	/** 메뉴 리스너 */
	private ISelectMenuListener mSelectMenuListener;
	
	/** 화면 Mode (2: 등록/편집 버튼 숨김) */
	private int mMode = 1;
	
	/** 그룹 리스트 대화상자 */
	private Dialog mDialog = null;
	
	private int mPortfolioIndex;
	
	// 최초 attach 시에만 화면을 초기화하기 위해 사용
	private boolean mIsFirstAttachedBaseCreate = true;
	
	/** Constructor
	 * @param context Activity Or Application Context
	 */
	public CInterestDetailMain(Context context) {
		// The base constructor runs before mContext is set, so base-class code cannot see
		// mContext.
		super(context);
		mContext = context;
	}

	/** Constructor
	 * @param context Activity Or Application Context
	 * @param attrs XML Attributes
	 */
	public CInterestDetailMain(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/** Constructor
	 * @param context Activity Or Application Context
	 * @param bundle extra
	 */
	public CInterestDetailMain(Context context, Bundle bundle) {
		// This constructor is the only place that sets the mode from a bundle; setBundle changes
		// only the selected group.
		super(context, bundle);
		mContext = context;
		
		if (Logger.enabled) Logger.debug(TAG, "CInterestDetailMain():bundle=" + bundle);
		if (bundle != null) {
			// Any value other than 2 keeps the add and edit buttons available, and 1 is the
			// default when the key is absent.
			mMode = bundle.getInt("_intent_mode", 1);
			int groupId = bundle.getInt("_intent_interest_group_id", 1);
			// Writing the group into the singleton before initView makes the first page built and
			// shown belong to this group; the default is ID 1.
			InterestGroupManager.getInstance().setSelectedGroup(groupId);
			
			if (Logger.enabled) Logger.debug(TAG, "CInterestDetailMain():mMode=" + mMode + ", groupId=" + groupId);
		}
	}
	
	/**
	 * 확장/축소 버튼 리스너.
	 */
	private CompoundButton.OnCheckedChangeListener mExpListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton btn, boolean checked) {
			// 확장/축소 버튼.
			DeviceInfoManager.getInstance().getAppInfo().folderOpen = checked;
			// Turns the pager position into a group ID, then refreshes that page's list so it
			// redraws with the new expand flag. For example, with 5 real groups and current item
			// 12, the index is 12 % 5 = 2. The flag is stored in the shared app info, and initView
			// reads it back.
			int viewInterestGroupID = CInterestGroupInfo.indexToId(mViewPager.getCurrentItem() % mInterestPagerAdapter.getRealCount());
			mInterestPagerAdapter.getInterestListLayout(viewInterestGroupID).updateViewFlag(View.VISIBLE);
		}
	};

	/**
	 * 화면 상단 버튼 클릭 리스너.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The clicked view is made unclickable for the length of this handler and is made
			// clickable again at the end.
			v.setClickable(false);
			
			// 클릭
			int id = v.getId();
			if(id == R.id.interest_group_option) {
				showGroupSelect();
			} else if (id == R.id.interest_add_btn) {
				addItem();
			} else if(id == R.id.interest_edit_btn) {
				// 관심종목 설정 화면으로 이동.
				CBaseActivity ct = (CBaseActivity) mContext;
				Intent intent = new Intent(mContext, CInterestActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The result comes back through onLayoutActivityResult, which passes request codes
				// other than 1600 to the list layout on screen.
				ct.startActivityForResult(intent, 1031);
			} else if(id == R.id.prev_portfolio_btn) {
				int pos = mPortfolioPager.getCurrentItem();
				// Wraps backward from page 0 to page 6; from page 3 it goes to 2.
				if(pos == 0) {
					pos = 6;
				} else {
					pos = pos - 1;
				}
				mPortfolioPager.setCurrentItem(pos);
			} else if(id == R.id.next_portfolio_btn) {
				int pos = mPortfolioPager.getCurrentItem();
				// Wraps forward from page 6 to page 0; from page 2 it goes to 3.
				if(pos == 6) {
					pos = 0;
				} else {
					pos = pos + 1;
				}
				mPortfolioPager.setCurrentItem(pos);
			}
			v.setClickable(true);
		}
	};
	
	/** 화면 구성 */
	private void initView() {
		// Runs only on the first attach, guarded by mIsFirstAttachedBaseCreate, so the layout is
		// never inflated twice.
		setOrientation(LinearLayout.VERTICAL);
		
		// get callback
		mSelectMenuListener = (ISelectMenuListener) getTag(R.integer.menu_access_tag_key);
		
		// set view
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Inflating into this view makes the findViewById calls below resolve against the inflated
		// children.
		inflater.inflate(R.layout.ui_interest_detail_main, this);
		mGroupSelector = (Button) findViewById(R.id.interest_group_option);
		mExpButton = (CheckBox) findViewById(R.id.interest_exp_btn);
		mAddButton = (Button) findViewById(R.id.interest_add_btn);
		mEditButton = (Button) findViewById(R.id.interest_edit_btn);
		
		mPortfolioContentView = findViewById(R.id.portfolio_content_view);
		mPortfolioPager = (ViewPager) findViewById(R.id.portfolio_pager);
		mPrevBtn = (ImageView) findViewById(R.id.prev_portfolio_btn);
		mNextBtn = (ImageView) findViewById(R.id.next_portfolio_btn);
		
		mViewPager = (ViewPager) findViewById(R.id.interest_pager);
		mPagerIndicator = (CPagerIndicator) findViewById(R.id.interest_pager_indicator);
		mPagerIndicator.setPagerIndicatorBackground(null);
		
		// 확장/축소 버튼.
		SharedPreferences preferences = PreferenceStore.getInstance(mContext).getPreferences();
		// The checkbox is set before its listener is registered, so the initial state does not
		// fire mExpListener, which needs the pager adapter that interestMain creates later.
		mExpButton.setChecked(DeviceInfoManager.getInstance().getAppInfo().folderOpen);
		
		mExpButton.setOnCheckedChangeListener(mExpListener);
		// interest
		int currentInterestGroupID = InterestGroupManager.getInstance().getSelectedGroup();
		// Reads the group that the constructor or setBundle selected; the default is 1.
		CInterestGroupInfo interestGroupInfo = InterestGroupManager.getInstance().getGroupById(currentInterestGroupID);
		if (Logger.enabled) Logger.debug(TAG, "initView():currentInterestGroupID=" + currentInterestGroupID);
		updateTopButton(currentInterestGroupID);
		// The label is the group name followed by sortIndex in parentheses, for example "Group
		// (7)".
		mGroupSelector.setText(interestGroupInfo.groupName + " (" + interestGroupInfo.sortIndex + ")");
		
		// on click listener
		mGroupSelector.setOnClickListener(mOnClickListener);
		mAddButton.setOnClickListener(mOnClickListener);
		mEditButton.setOnClickListener(mOnClickListener);
		
		// main ui
		interestMain(currentInterestGroupID);
	}
	
	/** 관심종목 UI 메인 호출
	 * @param currInterestGroupID 현재 표시되어야 할 관심종목 그룹 ID(NOT IDX)
	 */
	private void interestMain(int currInterestGroupID){
		if (Logger.enabled) Logger.debug(TAG, "interestMain():curridx="+ currInterestGroupID);
		// The group index, not the ID, places the indicator dot.
		int currInterestGroupIdx = CInterestGroupInfo.idToIndex(currInterestGroupID);
		
		// The adapter builds its pages from this copied list.
		List<CInterestGroupInfo> groupInfoList = InterestGroupManager.getInstance().listAllGroupsCopy(mContext);
		/*Adapter 설정....*/
		
		mInterestPagerAdapter = new CInterestPagerAdapter(mContext, groupInfoList, mMode);
		// 콜백 설정.
		mViewPager.setAdapter(mInterestPagerAdapter);
		// Keeps the selected group, top buttons, label, indicator and side menu in step with the
		// page the user lands on.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Remembers the last scroll state so the drag handling below runs only when the state
			// changes into dragging.
			int state = 0;
			
			@Override
			public void onPageSelected(int position) {
				// Many pager positions map to one group, so the group index is the position modulo
				// the real group count.
				int viewInterestGroupIdx = position % mInterestPagerAdapter.getRealCount();
				int interestGroupID = CInterestGroupInfo.indexToId(viewInterestGroupIdx);
				
				Logger.debug(TAG, "interestMain():onPageSelected():viewInterestGroupIdx=" + viewInterestGroupIdx + ", interestGroupID=" + interestGroupID + ", " + position);
				
				// 현재 선택된 그룹 저장.
				InterestGroupManager instance = InterestGroupManager.getInstance();
				// Saving the selection here lets getData, addItem and incoming events act on the
				// page the user last landed on.
				instance.setSelectedGroup(interestGroupID);
				CInterestGroupInfo interestGroupInfo = instance.getGroupById(interestGroupID);
				updateTopButton(interestGroupInfo.groupId);
				
				mGroupSelector.setText(interestGroupInfo.groupName + " (" + interestGroupInfo.sortIndex + ")");
				
				// 인디케이터 변경
				mPagerIndicator.setIndicator(viewInterestGroupIdx);
				
				if(mSelectMenuListener != null) {
					// Mirrors the page change into the side menu when a menu listener was attached
					// as a tag.
					mSelectMenuListener.setMenuSelect(CInterestSubMenuFactory.convertGroupIDToViewID(interestGroupInfo.groupId));
				}
				CInterestListLayout iListLayout = mInterestPagerAdapter.getInterestListLayout(interestGroupInfo.groupId);
				iListLayout.updateViewFlag(View.VISIBLE);
			}
			@Override
			public void onPageScrollStateChanged(int newState) {
				if(state != newState){
					// When a drag starts, the direct-order panel of the page being left is closed.
					if(newState == ViewPager.SCROLL_STATE_DRAGGING){
						int viewInterestGroupIdx = mViewPager.getCurrentItem() % mInterestPagerAdapter.getRealCount();
						int viewInterestGroupID = CInterestGroupInfo.indexToId(viewInterestGroupIdx);
						// 주문패널 닫기
						mInterestPagerAdapter.getInterestListLayout(viewInterestGroupID).closeDirectOrder();
					}
				}
				
				state = newState;
			}
			
			@Override
			public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {

			}
		});
		
		// 인디케이터 설정.
		mPagerIndicator.setIndicator(currInterestGroupIdx, mInterestPagerAdapter.getRealCount());
		mPagerIndicator.setOnPagerIndicatorChangedListener(new CPagerIndicator.OnPagerIndicatorChangedListener() {
			@Override
			public void onChanged(int pos) {
				if (Logger.enabled) Logger.info(TAG, "mInterestPagerIndicator:position=" + pos);
				
				int viewInterestGroupIdx = mViewPager.getCurrentItem() % mInterestPagerAdapter.getRealCount();
				int viewInterestGroupID = CInterestGroupInfo.indexToId(viewInterestGroupIdx);
				// Jumps only when the tapped dot differs from the shown group, or when no child
				// view is tagged with that group ID. The target is getCenterPos() + pos, which
				// shows group index pos when getCenterPos is a multiple of getRealCount.
				if (viewInterestGroupIdx != pos || mViewPager.findViewWithTag(viewInterestGroupID) == null) {
					mViewPager.setCurrentItem(mInterestPagerAdapter.getCenterPos() + pos, true);
				}
			}
		});
		
		// Mode 2 hides add and edit, and the landscape redirect is never checked in this mode.
		if (mMode == 2) {
			// 등록 버튼과 편집 버튼을 제거.
			mAddButton.setVisibility(View.GONE);
			mEditButton.setVisibility(View.GONE);
		} else if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !DisplayUtil.isSupportedDevice(mContext)) {
			// In landscape on a device DisplayUtil does not support, control passes to the edit
			// screen, and the return skips the first query.
			changeOrientation(Configuration.ORIENTATION_LANDSCAPE);
			return;
		}
		/** 조회 호출 **/
		getData(true);
	}
	
	/** 조회 호출
	 * @param isInit 최초 발행 여부
	 */
	private void getData(boolean isInit) {
		/** 현재 설정된 그룹 */
		InterestGroupManager groupManager = InterestGroupManager.getInstance();
		int currInterestGroupID = groupManager.getSelectedGroup();
		// The index of the selected group is used below to jump the pager to it.
		int currInterestGroupIdx = CInterestGroupInfo.idToIndex(currInterestGroupID);
		CInterestGroupInfo interestGroupInfo = groupManager.getGroupById(currInterestGroupID);
		mGroupSelector.setText(interestGroupInfo.groupName + " (" + interestGroupInfo.sortIndex + ")");
		
		// The page on screen can differ from the selected group, for example after setBundle
		// changed the selection.
		int viewInterestGroupIdx = mViewPager.getCurrentItem() % mInterestPagerAdapter.getRealCount();
		int viewInterestGroupID = CInterestGroupInfo.indexToId(viewInterestGroupIdx);
		
		// The top buttons follow the page currently shown, not the selected group.
		updateTopButton(viewInterestGroupID);
		
		if (Logger.enabled) Logger.debug(TAG, "getData():currentInterestGroupID=" + currInterestGroupID + ", viewInterestGroupID=" + viewInterestGroupID);
		
		// If the right page is already shown and its view exists, the list is only refreshed;
		// otherwise the pager jumps.
		if(currInterestGroupID == viewInterestGroupID && mViewPager.findViewWithTag(viewInterestGroupID) != null)
		{
			CInterestListLayout iListLayout = mInterestPagerAdapter.getInterestListLayout(interestGroupInfo.groupId);
			iListLayout.updateViewFlag(View.VISIBLE);
		}
		else
		{
			// The offset simplifies to getCenterPos() + currInterestGroupIdx; with view index 1
			// and selected index 3, that is center + 1 + 2 = center + 3. The jump has no
			// animation, and the page listener then refreshes the list.
			mViewPager.setCurrentItem(mInterestPagerAdapter.getCenterPos() + viewInterestGroupIdx + (currInterestGroupIdx - viewInterestGroupIdx), false);
		}
		
		// Portfolio content appears only when both the app check and the device flag allow it;
		// otherwise it is hidden.
		if(DisplayUtil.isPortfolioApp() && DeviceInfoManager.getInstance().getDeviceInfo().portfolioEnabled) {
			SharedPreferences preferences = PreferenceStore.getInstance(mContext).getPreferences();
			long recentTime = preferences.getLong("list_portfolio_date", 0L);
			// A saved time of 0 means no portfolio list has been loaded yet.
			boolean isSameSession = !DateUtil.isSessionBoundaryCrossed(mContext, recentTime);
			
			// Fetches anew when nothing was saved or a session boundary has been crossed;
			// otherwise it reuses the cached JSON.
			if(recentTime == 0L || !isSameSession) {
				RelayApi.init().loadPortfolio(mContext, new ApiCallback() {
					@Override
					public void onSuccess(Object data) {
						// The callback data is passed on as the list of portfolio items without
						// being checked.
						setRAPortfolioData((ArrayList) data);
					}
					
					@Override
					public void onFail(String errMsg) {
						// On a failed fetch the whole portfolio area is hidden rather than left
						// empty.
						mPortfolioContentView.setVisibility(View.GONE);
					}
				});
			} else {
				String mainPortfolioJsonObject = preferences.getString("portfolio_data", "");
				if(!TextUtils.isEmpty(mainPortfolioJsonObject)) {
					// Parses the cached JSON into the response type with Gson and takes its
					// portfolio list.
					PortfolioListResponse response = new Gson().fromJson(mainPortfolioJsonObject, PortfolioListResponse.class);
					setRAPortfolioData(response.portfolioList);
				} else {
					mPortfolioContentView.setVisibility(View.GONE);
				}
			}
		} else {
			mPortfolioContentView.setVisibility(View.GONE);
		}
		
		// 그룹의 갯수 조회 및 최근본 종목의 갯수추가
		requestDatus();
	}
	
	/** 종목 검색 화면을 띄워 관심종목을 추가한다.
	 */
	private void addItem() {
		// The message stays unset only on the path that opens search and returns; every other path
		// ends in the alert.
		String message;
		// 11: 최근본 종목 그룹
		if (CInterestGroupInfo.indexToId(mViewPager.getCurrentItem() % mInterestPagerAdapter.getRealCount()) == 11) {
			message = "최근검색은 등록할 수 없습니다.";
		} else {
			// Special accounts may hold 30 items and others 15. The remaining count is the limit
			// minus the selected group's sortIndex: with a limit of 15 and sortIndex 12, 3 is
			// passed to search, and with sortIndex 15 the alert is shown.
			int maxCount = DeviceInfoManager.getInstance().getUserInfo().isSpecialAccount() ? 30 : 15;
			InterestGroupManager groupManager = InterestGroupManager.getInstance();
			int remainCount = maxCount - groupManager.getGroupById(groupManager.getSelectedGroup()).sortIndex;
			if (remainCount > 0) {
				// 종목 검색 화면으로 이동.
				CBaseActivity ct = (CBaseActivity) mContext;
				Intent intent = new Intent(mContext, CSearchActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("_intent_event_search_type", 2);
				intent.putExtra("_intent_interest_max", remainCount);
				// Search opens in type 2 with request code 1012, and the remaining count caps how
				// many items can be picked.
				ct.startActivityForResult(intent, 1012);
				// Returning here skips the alert, which only reports the blocked cases.
				return;
			}
			message = "더 이상 종목을 추가할 수 없습니다.";
		}
		DialogHelper.showAlert(mContext, message, 0);
	}
	
	/** 그룹 선택 창을 띄운다.
	 */
	private void showGroupSelect() {
		// 이미 노출된 경우.
		if (mDialog != null && mDialog.isShowing()) {
			// Tapping the group button while the list is open does nothing.
			return;
		}
		List<CInterestGroupInfo> groups = InterestGroupManager.getInstance().listAllGroupsCopy(mContext);
		
		ArrayAdapter<String> spinnerAdapter = 
				new ArrayAdapter<String>(mContext, R.layout.ui_common_list_row_text1, R.id.name_text);
		
		for (int i = 0, len = groups.size(); i < len; i++) {
			CInterestGroupInfo info = groups.get(i);
			// Rows keep the order of groups, so a tapped row position is also the group index.
			spinnerAdapter.add(info.groupName + " (" + info.sortIndex + ")");
		}
		
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int position) {
				int viewInterestGroupIdx = mViewPager.getCurrentItem() % mInterestPagerAdapter.getRealCount();
				
				if (Logger.enabled) Logger.debug(TAG, "newInterestGroupIdx=" + position + ", viewInterestGroupIdx=" + viewInterestGroupIdx + ", " + mViewPager.getCurrentItem());
				
				// Simplifies to getCenterPos() + position; from view index 2, tapping row 0 goes
				// to center + 0, and the page listener then updates the selection.
				mViewPager.setCurrentItem(mInterestPagerAdapter.getCenterPos() + viewInterestGroupIdx + (position - viewInterestGroupIdx), true);
			}
		};

		CCustomDialog customAlertDialog = new CCustomDialog(mContext);
		customAlertDialog.setTitle("그룹선택");
		customAlertDialog.setAdapter(spinnerAdapter, onClickListener);
		customAlertDialog.setPositiveButton("닫기", null);
		customAlertDialog.show();
		
		// Kept so the next call can tell whether the dialog is still open.
		mDialog = customAlertDialog;
	}
	
	/** 버튼처리 분기
	 * @param groupId 관심종목 그룹 ID
	 */
	private void updateTopButton(int groupId) {
		// Mode 2 hides both buttons for every group; otherwise group 11 hides only the add button.
		if (mMode == 2) {
			mAddButton.setVisibility(View.GONE);
			mEditButton.setVisibility(View.GONE);
		} else {
			// 11: 최근본 종목 그룹
			if (groupId == 11) {
				mAddButton.setVisibility(View.GONE);
			} else {
				mAddButton.setVisibility(View.VISIBLE);
			}
			mEditButton.setVisibility(View.VISIBLE);
		}
	}
	
	/* (non-Javadoc)
	 * @see common.UI.Component.Content.CBaseView#changeOrientation(int)
	 */
	@Override
	public void changeOrientation(int orientation) {
		super.changeOrientation(orientation);
		if (Logger.enabled) Logger.info(TAG, "changeOrientation():orientation=" + orientation);
		
		// Mode 2 is exempt; otherwise landscape on a device DisplayUtil does not support opens the
		// edit screen with type 3, using the same request code as the edit button.
		if (mMode != 2 && orientation == Configuration.ORIENTATION_LANDSCAPE && !DisplayUtil.isSupportedDevice(mContext)) {
			// 관심종목 편집 화면으로 이동.
			CBaseActivity ct = (CBaseActivity) mContext;
			Intent intent = new Intent(mContext, CInterestActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("_intent_interest_type", 3);
			ct.startActivityForResult(intent, 1031);
		}
	}

	/* (non-Javadoc)
	 * @see common.UI.Component.Content.CBaseView#onDetachedFromWindow()
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		// Group codes are cleared both here and in pauseView, so leaving the screen either way
		// drops them.
		CInterestDataManager.clearGroupCodes();
	}

	/* (non-Javadoc)
	 * @see common.UI.Component.Content.CBaseView#onFirstAttachedToWindow()
	 */
	@Override
	protected void onFirstAttachedToWindow() {
		super.onFirstAttachedToWindow();
		// The flag is cleared after the first call, so later attaches keep the built views and
		// listeners.
		if (mIsFirstAttachedBaseCreate) {
			initView();
		}
		
		mIsFirstAttachedBaseCreate = false;
	}

	/* (non-Javadoc)
	 * @see common.UI.Component.Content.CBaseView#onUpdateEventChanged(common.Data.CEventInfo)
	 */
	@Override
	public void onUpdateEventChanged(CEventInfo eventInfo) {
		super.onUpdateEventChanged(eventInfo);
		
		// Only a page showing group 11 is refreshed on a single event change; before initView the
		// pager is null and nothing happens.
		if (mViewPager != null && CInterestGroupInfo.indexToId(mViewPager.getCurrentItem() % mInterestPagerAdapter.getRealCount()) == 11) {
			CInterestListLayout iListLayout = mInterestPagerAdapter.getInterestListLayout(11);
			iListLayout.updateViewFlag(View.VISIBLE);
		}
	}

	/* (non-Javadoc)
	 * @see common.UI.Component.Content.CBaseView#onLayoutActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public boolean onLayoutActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 1600) {
			CBaseActivity activity = (CBaseActivity) mContext;
			// mIgnoreResume is set on the activity before the menu is switched to the three depth
			// IDs below, and true reports the result as handled.
			activity.mIgnoreResume = true;
			Bundle bundle = new Bundle();
			bundle.putInt("_intent_one_depth_id", 2000000);
			bundle.putInt("_intent_two_depth_id", 2010000);
			
			bundle.putInt("_intent_three_depth_id", 2010010);
			activity.doSelectMenu(bundle);
			return true;
		} else {
			// 현재 화면의 페이지.
			if(mViewPager != null) {
				// 그룹 정보 얻기.
				int viewInterestGroupIdx = mViewPager.getCurrentItem() % mInterestPagerAdapter.getRealCount();
				int viewInterestGroupID = CInterestGroupInfo.indexToId(viewInterestGroupIdx);
				// Any other request code goes to the list layout of the page on screen, and its
				// return value is passed back; without a pager the method returns false.
				return mInterestPagerAdapter.getInterestListLayout(viewInterestGroupID).onLayoutActivityResult(requestCode, resultCode, intent);
			}
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see common.UI.Component.Content.CBaseView#onUpdateEventChanged(common.Data.CEventInfo[])
	 */
	@Override
	public void onUpdateEventChanged(CEventInfo[] events) {
		super.onUpdateEventChanged(events);		
		// A null or empty array does nothing; otherwise a toast shows the count and the stocks are
		// added to the selected group.
		if (events != null && events.length > 0) {
			ToastUtils.showToastWithDuration(getContext(), "종목 " + events.length + "개를 등록합니다.", Toast.LENGTH_SHORT);
			// 관심종목 등록.
			addInterest(InterestGroupManager.getInstance().getSelectedGroup(), events);
		}
	}
	
	/* (non-Javadoc)
	 * @see common.UI.Component.Content.CBaseView#pauseView()
	 */
	@Override
	public void pauseView() {
		super.pauseView();
		CInterestDataManager.clearGroupCodes();
	}

	/* 
	 * (non-Javadoc)
	 * @see common.UI.Component.Content.CBaseView#preContentPageOut()
	 */
	@Override
	public void preContentPageOut() {
		// Closes the shared connection when the content page is left.
		ConnectionManager.getInstance().disconnect();
	}

	/* (non-Javadoc)
	 * @see common.UI.Component.Content.CBaseView#pushPacketData(common.Data.Network.CPacketData)
	 */
	@Override
	public void pushPacketData(CPacketData packetData) {
		// Only packets with action ID "4096" are handled, and they go to the list on the page
		// being shown.
		if ("4096".equals(packetData.getActionID())) {
			if (mViewPager != null) {
				// 그룹 정보 얻기.
				int viewInterestGroupIdx = mViewPager.getCurrentItem() % mInterestPagerAdapter.getRealCount();
				int viewInterestGroupID = CInterestGroupInfo.indexToId(viewInterestGroupIdx);
				mInterestPagerAdapter.getInterestListLayout(viewInterestGroupID).pushPacketData(packetData);
			}
		}
	}

	/* (non-Javadoc)
	 * @see common.UI.Component.Content.CBaseView#resumeView()
	 */
	@Override
	public void resumeView() {
		super.resumeView();
	}
	
	/* (non-Javadoc)
	 * @see common.UI.Component.Content.CBaseView#setBundle(android.os.Bundle)
	 */
	@Override
	public void setBundle(Bundle bundle) {
		super.setBundle(bundle);
		
		if (Logger.enabled) Logger.debug(TAG, "setBundle():bundle=" + bundle);
		if (bundle != null) {
			// Only the group ID is taken from the bundle, with 1 as the default; the pager moves
			// to it on the next getData.
			int groupId = bundle.getInt("_intent_interest_group_id", 1);
			InterestGroupManager.getInstance().setSelectedGroup(groupId);
			
			if (Logger.enabled) Logger.debug(TAG, "setBundle():mMode=" + mMode + ", groupId=" + groupId);
		}
	}

	/* (non-Javadoc)
	 * @see common.UI.Component.Content.CBaseView#updateViewFlag(int)
	 */
	@Override
	public void updateViewFlag(int flag) {
		if (mViewPager != null) {
			// Flag 3 is ignored. Any other flag either redirects for landscape or re-runs getData;
			// nothing happens before initView has created the pager.
			switch (flag) {
			case 3:
				break;
			default:
				int currentOrientation = mContext.getResources().getConfiguration().orientation;
				
				if (mMode != 2 && currentOrientation == Configuration.ORIENTATION_LANDSCAPE && !DisplayUtil.isSupportedDevice(mContext)) {
					changeOrientation(Configuration.ORIENTATION_LANDSCAPE);
				} else {
					getData(false);
				}
				break;
			}
		}
	}

	/**
	 * Runs on a BackgroundTask. It writes the recently-viewed count for group 11 locally, then
	 * sends PF01 for the user; the reply fills the other group counts.
	 */
	private void requestDatus() {
		BackgroundTask.Task task = new BackgroundTask.Task() {
			@Override
			public Object run() {
				ConnectionContext connCtx = ConnectionManager.getInstance().getConnection();
				try {
					// set latest view data
					SparseArray<Integer> groupCounts = InterestGroupManager.getInstance().getGroupCounts();
					// Group 11's count comes from local event data rather than from the server.
					groupCounts.remove(11);
					groupCounts.put(11, CEventDataManager.getLatelyEventCount(mContext));
					
					connCtx.open();
					String aid = "PF01";
					String data[] = new String[] {
						"" + DeviceInfoManager.getInstance().getUserInfo().userId,
					};
					// The reply arrives asynchronously in mAsyncCallback.
					connCtx.sendAsyncRequest(mAsyncCallback, aid, data);
				} catch (Exception e) {
					throw e;
				} finally {
					// The connection context is closed in finally, whether or not sending threw.
					if (connCtx != null) {
						connCtx.close();
					}
				}
				
				return null;
			}
		};
		
		new BackgroundTask()
		.execute(task);
	}
	private void setRAPortfolioData(ArrayList<PortfolioListResponse.PortfolioItem> listData) {
		// Each call rebuilds the adapter from the given list, and the prev and next arrows are
		// wired only once data exists.
		mPortfolioPagerAdapter = new CPortfolioPagerAdapter(mContext, listData);
		mPortfolioPagerAdapter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 포폴정보전용메뉴 이동.
				Bundle extra = new Bundle();
				extra.putInt("_intent_one_depth_id", 9000000);
				extra.putInt("_intent_two_depth_id", 9010000);
				// Inside a CCommonActivity the menu is switched in place. Otherwise the CMaster
				// activity in this package is started by class name with flags that clear the
				// task, and the menu IDs are passed under "menu_bundle".
				if (mContext instanceof CCommonActivity) {
					((CCommonActivity) mContext).doSelectMenu(extra);
				} else {
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.setClassName(mContext, mContext.getPackageName() + ".UI.CMaster");
					intent.putExtra("menu_bundle", extra);
					mContext.startActivity(intent);
				}
			}
		});
		mPortfolioPager.setAdapter(mPortfolioPagerAdapter);
		
		mPrevBtn.setOnClickListener(mOnClickListener);
		mNextBtn.setOnClickListener(mOnClickListener);
	}

	/** 관심종목 그룹에 종목 추가
	 * @param viewInterestGroupID 현재 관심종목 그룹 ID
	 * @param eventInfos 이벤트 정보
	 */
	private void addInterest(final int viewInterestGroupID, CEventInfo[] eventInfos) {
		// The existing codes are read from the list on the page being shown, but the save goes to
		// the group ID passed in.
		final int currentInterestGroupID = CInterestGroupInfo.indexToId(mViewPager.getCurrentItem() % mInterestPagerAdapter.getRealCount());
		
		CInterestListLayout interestList = mInterestPagerAdapter.getInterestListLayout(currentInterestGroupID);
		final List<String> list = new ArrayList<String>();
		for (int i = 0, len = interestList.mEventInfoList.size(); i < len; i++) {
			list.add(interestList.mEventInfoList.get(i).code);
		}
		
		for (CEventInfo eventInfo : eventInfos) {
			String code = eventInfo.code;
			// Merges the new codes while keeping order and dropping duplicates: existing [A, B]
			// plus new [B, C] becomes [A, B, C].
			if (!list.contains(code)) {
				list.add(code);
			}
		}
		
		// The progress indicator stays up until view() hides it, whatever the outcome.
		showProgress();
		
		final String codes[] = new String[list.size()];
		list.toArray(codes);
		
		BackgroundTask.Task task = new BackgroundTask.Task() {
			@Override
			public Object run() {
				// An empty code list skips saving, and view() then handles whatever result the
				// task reports.
				if (codes.length > 0) {
					CInterestDataManager.saveInterest(viewInterestGroupID, codes);
				}
				return null;
			}
			
			@Override
			public void view(BackgroundTask.TaskResult taskResult) {
				super.view(taskResult);
				
				hideProgress();
				
				// Result code 0 means the save succeeded, so getData reloads the lists and counts;
				// otherwise the task's message is shown in an alert.
				if (taskResult.code == 0) {
					// 변경 되었기 때문에 최신데이터를 요청한다.
					getData(false);
					
				} else {
					// 에러
					DialogHelper.showAlert(mContext, taskResult.message, 0);
				}
			}
		};
		
		new BackgroundTask()
		.execute(task);
		
	}
	
	/**
	 * Handles the reply to the PF01 request sent by requestDatus.
	 */
	RequestTracker mAsyncCallback = new RequestTracker() {
		@Override
		public void onReceived(final CPacketData packetData) {
			super.onReceived(packetData);
			if(Logger.enabled) Logger.debug(TAG, "onReceived():" + packetData.toSimpleString() );
			
			// View.post runs the update on the UI thread, because this callback may arrive on
			// another thread.
			post(new Runnable() {
				@Override
				public void run() {
					String actionID = packetData.getActionID();
					if ("PF01".equals(actionID)) {
						CTR_PF01 body = (CTR_PF01) packetData.getPacketBody();
						InterestGroupManager manager = InterestGroupManager.getInstance();
						SparseArray<Integer> groupCounts = manager.getGroupCounts();
						
						// Each of listCnt rows maps a group (number0) to its count (number1),
						// replacing any earlier entry for that group.
						final int size = body.listCnt;
						for (int i = 0; i < size; i++) {
							CTR_PF01.RowData rowData = body.rowList.get(i);
							groupCounts.remove(rowData.number0);
							groupCounts.put(rowData.number0, rowData.number1);
						}
						
						int currentInterestGroupID = manager.getSelectedGroup();
						
						if (Logger.enabled) Logger.debug(TAG, "onReceived():currentInterestGroupID=" + currentInterestGroupID + ", idx=" + mViewPager.getCurrentItem());
						
						CInterestGroupInfo gigInfo = manager.getGroupById(currentInterestGroupID);
						// The selector label is redrawn from the selected group's info after the
						// counts arrive.
						mGroupSelector.setText(gigInfo.groupName + " (" + gigInfo.sortIndex + ")");
					}
				}
			});
		}
	};
}
