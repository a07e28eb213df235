/*
 * Shows a summary header for one stock event: its name and code with market, status and liquidity
 * icons, its current price and change, and buttons to add it to an interest group, open the
 * diagnosis menu or open an order screen. Every constructor stores its arguments and then calls
 * initView, which inflates the layout, wires all clicks to mClickListener and binds the event
 * part; the price part stays empty until an updateView overload supplies a CTopSummaryInfo.
 * Navigation either selects a menu in the current CCommonActivity, returns the menu bundle as an
 * activity result and finishes, or launches the main stock firm's app. Adding to a group runs
 * saveInterest on a BackgroundTask, which saves the merged code list and refreshes
 * InterestGroupManager's caches; its view callback then sets mEventInfo.groupID and notifies
 * mListener.
 */
package common.UI.Interest;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import common.Data.CEventInfo;
import common.Data.CInterestGroupInfo;
import common.Data.Network.Res.CTR_PF02;
import common.Data.DeviceInfoManager;
import common.Data.InterestGroupManager;
import common.UI.CBaseActivity;
import common.UI.CCommonActivity;
import common.UI.Component.CCustomDialog;
import common.UI.Component.CImageButton;
import common.UI.Component.Content.CBaseView;
import common.UI.Interest.Detail.CInterestDataManager;
import common.UI.Order.CMainStockFirmInfo;
import common.UI.Order.CMainStockFirmManager;
import common.UI.Order.COrderBidInfo;
import common.UI.R;
import common.network.BackgroundTask;
import common.util.DialogHelper;
import common.util.DisplayUtil;
import common.util.Logger;
import common.util.ToastUtils;
import common.util.ViewUtil;
import common.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 관심정보 종목 요약
 * 
 */
public class CInterestTopSummaryEventView extends CBaseView {

	/**
	 * Set and read by CInterestTopSummaryPagerAdapter so that the pager adds this view only once.
	 */
	public boolean mIsAdded;
	public LinearLayout mRightLayout;
    
	private static final String TAG = CInterestTopSummaryEventView.class.getSimpleName();

	private Context mContext;
	private CTopSummaryInfo mTopSummaryInfo;
	private CEventInfo mEventInfo;
	private CInterestTopSummaryView.TopSummaryListener mListener;
	/**
	 * Chooses the search layout and whether the text fields take clicks; it must be set before
	 * initView runs, so only the five-argument constructor can turn it on.
	 */
	private boolean mUseSearch;

	/**
	 * Last group selection dialog, kept so that a second tap while it is showing returns it
	 * instead of opening another.
	 */
	private Dialog mDialog;
    
	/* View Object */
	private TextView mEventInfoText;
	private TextView mPriceText;
	private TextView mChangeText;
	private Button mGroupBtn;
	private Button mDiagBtn;
	private CImageButton mOrderBtn;

	public CInterestTopSummaryEventView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public CInterestTopSummaryEventView(Context context, Bundle params) {
		super(context, params);
		mContext = context;
		initView();
	}

	public CInterestTopSummaryEventView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	/**
	 * mEventInfo and mListener are assigned before initView because initView binds the event at
	 * once; the shorter constructors leave mEventInfo null, so the first bind skips the event
	 * part.
	 */
	public CInterestTopSummaryEventView(Context context, CEventInfo eventInfo,
			CInterestTopSummaryView.TopSummaryListener listner) {
		super(context);
		mContext = context;
		mEventInfo = eventInfo;
		mListener = listner;
		initView();
	}

	public CInterestTopSummaryEventView(Context context, CEventInfo eventInfo,
			CInterestTopSummaryView.TopSummaryListener listner, boolean useSearch) {
		super(context);
		mContext = context;
		mEventInfo = eventInfo;
		mListener = listner;
		mUseSearch = useSearch;
		initView();
	}

	/**
	 * Each flag selects half of the view, and each half is also skipped while its data is null;
	 * the order button is refreshed on every call.
	 */
	private void bindViewData(boolean bindEventInfo, boolean bindTopSummaryInfo) {
		String price;
		String changeInfoText;

		updateOrderButton();

		if (bindEventInfo && mEventInfo != null) {
			Bitmap bmpMarket = null, bmpStatus = null;
			int iconId;

			// 종목 타입 아이콘
			iconId = ViewUtil.getMarketIcon(mEventInfo.codeType);
			bmpMarket = BitmapFactory.decodeResource(mContext.getResources(), iconId);

			// Event 상태 아이콘
			iconId = ViewUtil.getMarketIcon(mEventInfo.getEventStatusType());
			bmpStatus = BitmapFactory.decodeResource(mContext.getResources(), iconId);

			// Combines the icons: with both, status and market are joined in that argument order;
			// with one, that one is used; with neither, bitmap stays null.
			Bitmap bitmap = bmpMarket;

			if (bmpMarket != null) {
				if (bmpStatus != null) {
					bitmap = ViewUtils.joinBitmaps(bmpStatus, bmpMarket);
				}
			} else {
				bitmap = bmpStatus;
			}

			// 유동성아이콘
			CEventInfo eventInfo = ViewUtil.loadEventInfo(mContext, mEventInfo);
			if (bitmap != null && "Y".equals(eventInfo.lowActive)) {
				Bitmap bmpLiquidity = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.int_now_liquidity);
				bitmap = ViewUtils.joinBitmaps(bmpLiquidity, bitmap);
			}

			BitmapDrawable drawable = new BitmapDrawable(mContext.getResources(), bitmap);
			// setCompoundDrawables draws with the drawable's own bounds, so they are set to the
			// bitmap size first; when bitmap is null, the previous icon is left in place.
			if (bitmap != null) {
				drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
				mEventInfoText.setCompoundDrawables(drawable, null, null, null);
			}

			mEventInfoText.setText(mEventInfo.name + "(" + mEventInfo.code + ")");

			// 관심그룹이 지정된경우 버튼 disable 로 변경
			if (mEventInfo.groupID == 0) {
				mGroupBtn.setEnabled(true);
			} else {
				mGroupBtn.setEnabled(false);
			}

			if (Logger.enabled) {
				Logger.debug(TAG, "bindViewData:mEventInfo=" + mEventInfo.toString());
			}
		}

		if (bindTopSummaryInfo && mTopSummaryInfo != null) {
			// Builds text of the form change(percent); price and change then take their colour,
			// and the change text its arrow, from changeType.
			changeInfoText = ViewUtil.formatPriceString(mTopSummaryInfo.change) + "("
					+ ViewUtil.formatPercent(mTopSummaryInfo.changeRatio) + ")";

			price = ViewUtil.formatPriceString(mTopSummaryInfo.currPrice);
			mPriceText.setText(price);
			mChangeText.setText(changeInfoText);
			ViewUtil.setFontColor(mContext, mPriceText, mTopSummaryInfo.changeType);
			ViewUtil.setFontColor(mContext, mChangeText, mTopSummaryInfo.changeType);
			ViewUtil.setTopArrowIcon(mContext, mChangeText, mTopSummaryInfo.changeType);

			if (Logger.enabled) {
				Logger.debug(TAG, "bindViewData:currPrice=" + mPriceText.getText().toString());
			}
		}

	}

	/**
	 * Used when the context is a CCommonActivity: it selects the diagnosis menu (depth IDs
	 * 2000000/2050000) in place; the context must also be a CBaseActivity for the cast.
	 */
	private void diagLinkBundle() {
		Bundle bundle = new Bundle();
		bundle.putInt("_intent_one_depth_id", 2000000);
		bundle.putInt("_intent_two_depth_id", 2050000);

		Intent intent = new Intent();
		intent.putExtra("menu_bundle", bundle);
		((CBaseActivity) mContext).doSelectMenu(bundle);
	}

	/**
	 * Used for any other context: it hands the diagnosis menu bundle back as a RESULT_OK result
	 * and finishes the activity, so the caller does the navigation.
	 */
	private void diagLinkIntent() {
		Bundle bundle = new Bundle();
		bundle.putInt("_intent_one_depth_id", 2000000);
		bundle.putInt("_intent_two_depth_id", 2050000);

		Intent intent = new Intent();
		intent.putExtra("menu_bundle", bundle);

		CBaseActivity activity = (CBaseActivity) mContext;

		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}

	/**
	 * The view lookups must come before any bindViewData call, since binding writes to these
	 * fields.
	 */
	private void initView() {

		int layuotId = mUseSearch ? R.layout.ui_interest_top_summary_search_event : R.layout.ui_interest_top_summary_event;

		LayoutInflater inflater = LayoutInflater.from(mContext);
		View layoutView = inflater.inflate(layuotId, null, false);
		addView(layoutView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		mRightLayout = (LinearLayout) findViewById(R.id.right_layout);
		
		/* View Object Reference */
		mEventInfoText = (TextView) findViewById(R.id.event_info_text);
		mPriceText = (TextView) findViewById(R.id.price_text);
		mChangeText = (TextView) findViewById(R.id.change_text);
		mGroupBtn = (Button) findViewById(R.id.interest_btn);
		mDiagBtn = (Button) findViewById(R.id.diag_btn);
		mOrderBtn = (CImageButton) findViewById(R.id.order_btn);
		mOrderBtn.setOrientation(LinearLayout.VERTICAL);
		mOrderBtn.setText("주문");
		// The order button copies the diagnosis button's text colours so the two match.
		mOrderBtn.setTextColor(mDiagBtn.getTextColors());

		/* View Attribute */
		if (mUseSearch) {
			// In search mode the text fields are clickable, but the click handler does nothing for
			// event_info_text and has no branch for the price or change IDs.
			mEventInfoText.setOnClickListener(mClickListener);
			mPriceText.setOnClickListener(mClickListener);
			mChangeText.setOnClickListener(mClickListener);
		}

		mGroupBtn.setOnClickListener(mClickListener);
		mDiagBtn.setOnClickListener(mClickListener);
		mOrderBtn.setOnClickListener(mClickListener);

		// Only the event part is bound here, because mTopSummaryInfo is still null during
		// construction.
		bindViewData(true, false);
	}

	/**
	 * Order path for a CCommonActivity context: bid info with code and current price is attached
	 * only when both event and summary are known. When a main stock firm is set and this is the
	 * main-firm app build, the firm's package .UI.CMaster activity is started with the bundle;
	 * otherwise the order menu is selected in place.
	 */
	private void orderLinkBundle() {
		Bundle bundle = new Bundle();
		bundle.putInt("_intent_one_depth_id", 3000000);
		bundle.putInt("_intent_two_depth_id", 3010000);
		bundle.putInt("_intent_order_link_info", 0);

		if (mEventInfo != null && mTopSummaryInfo != null) {
			COrderBidInfo orderBidInfo = new COrderBidInfo();
			orderBidInfo.mEventCode = mEventInfo.code;
			orderBidInfo.setPrice(mTopSummaryInfo.currPrice);

			bundle.putParcelable("_intent_bk_bidinfo", orderBidInfo);
		}

		if (CMainStockFirmManager.getInstance().checkMainStockFirm(mContext) && DisplayUtil.isMainStockFirmApp() == true) {
			// 메뉴 호환성 여부를 체크한 후 Intent 로 동작 시킨다.
			CMainStockFirmInfo stockFirmInfo = CMainStockFirmManager.getInstance().getMainStockFirmInfo(mContext);
			boolean ret = CMainStockFirmManager.getInstance().compatibilityMenu(mContext, stockFirmInfo, bundle);

			Intent intent = new Intent();
			// The device's current event info is attached only when compatibilityMenu accepts the
			// bundle.
			if (ret == true) {
				CEventInfo eventInfo = DeviceInfoManager.getInstance().getEventInfo();
				intent.putExtra("_intent_event_info", eventInfo);
			}
			intent.putExtra("menu_bundle", bundle);

			intent.setComponent(new ComponentName(stockFirmInfo.mainStockFirmPkg, stockFirmInfo.mainStockFirmPkg
					+ ".UI.CMaster"));

			mContext.startActivity(intent);

		} else {
			((CBaseActivity) mContext).doSelectMenu(bundle);
		}

	}

	/**
	 * Builds the same order bundle as orderLinkBundle and takes the same main-firm branch, but
	 * otherwise returns the bundle as a RESULT_OK result and finishes the activity instead of
	 * selecting the menu in place.
	 */
	private void orderLinkIntent() {
		Bundle bundle = new Bundle();
		bundle.putInt("_intent_one_depth_id", 3000000);
		bundle.putInt("_intent_two_depth_id", 3010000);
		bundle.putInt("_intent_order_link_info", 0);

		if (mEventInfo != null && mTopSummaryInfo != null) {
			COrderBidInfo orderBidInfo = new COrderBidInfo();
			orderBidInfo.mEventCode = mEventInfo.code;
			orderBidInfo.setPrice(mTopSummaryInfo.currPrice);

			bundle.putParcelable("_intent_bk_bidinfo", orderBidInfo);
		}

		Intent intent = new Intent();
		if (CMainStockFirmManager.getInstance().checkMainStockFirm(mContext) && DisplayUtil.isMainStockFirmApp() == true) {
			// 메뉴 호환성 여부를 체크한 후 Intent 로 동작 시킨다.
			CMainStockFirmInfo stockFirmInfo = CMainStockFirmManager.getInstance().getMainStockFirmInfo(mContext);
			boolean ret = CMainStockFirmManager.getInstance().compatibilityMenu(mContext, stockFirmInfo, bundle);

			if (ret == true) {
				CEventInfo eventInfo = DeviceInfoManager.getInstance().getEventInfo();
				intent.putExtra("_intent_event_info", eventInfo);
			}

			intent.putExtra("menu_bundle", bundle);

			intent.setComponent(new ComponentName(stockFirmInfo.mainStockFirmPkg, stockFirmInfo.mainStockFirmPkg
					+ ".UI.CMaster"));

			mContext.startActivity(intent);
		} else {
			intent.putExtra("menu_bundle", bundle);

			CBaseActivity activity = (CBaseActivity) mContext;
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		}
	}

	/**
	 * The progress check stops a second save while one is running. The task reads the group's
	 * current codes, appends this event's code if it is absent, saves the list and refreshes the
	 * cached events and counts. A failure in either phase is rethrown as one user message, and a
	 * nonzero result.code is shown as an alert with result.message.
	 */
	private void saveInterest(final int targetInterestGroupID) {

		if (isShowProgress()) {
			return;
		}

		showProgress();

		BackgroundTask.Task task = new BackgroundTask.Task() {

			@Override
			public Object run() throws Exception {
				List<String> eventCodes = new ArrayList<String>();
				List<CEventInfo> eventList = new ArrayList<CEventInfo>();

				try {
					// 기존종목 구성
					CTR_PF02 resp = CInterestDataManager.getInterest(targetInterestGroupID);

					// Each row's text0 is collected as a code, and together with text1 and the
					// group ID forms a cached CEventInfo.
					if(resp.listCnt > 0) {    
						CTR_PF02.RowData data;
						int size = resp.rowList.size();
						for (int i = 0; i < size; i++) {
							data = resp.rowList.get(i);
							eventCodes.add(data.text0);
							eventList.add(new CEventInfo(data.text0, data.text1, targetInterestGroupID));
						}
					}

				} catch (Exception e) {
					throw new Exception("관심종목을 등록하는데 실패 하였습니다.");
				}

				try {
					// If the code is already in the group, nothing is saved but the caches are
					// still refreshed and the view reports success; for example, a group of 3
					// codes becomes 4 saved codes and count 4 when the code is new, and stays at 3
					// when it is already there.
					if (!eventCodes.contains(mEventInfo.code)) {
						// 등록되지 않은 종목일 경우 추가
						eventCodes.add(mEventInfo.code);

						String[] codes = new String[eventCodes.size()];
						eventCodes.toArray(codes);

						// 관심종목 저장
						CInterestDataManager.saveInterest(targetInterestGroupID, codes);

						// 관심정보 리스트 업데이트
						CEventInfo ei = (CEventInfo) mEventInfo.clone();
						ei.groupID = targetInterestGroupID;
						eventList.add(ei);
					}

					// 그룹별 종목 및 종목수 갱신
					InterestGroupManager im = InterestGroupManager.getInstance();
					im.setEventsByGroup(targetInterestGroupID, eventList);
					SparseArray<Integer> counts = im.getGroupCounts();
					// The cached count for the group is replaced with the size of the rebuilt
					// list.
					counts.remove(targetInterestGroupID);
					counts.put(targetInterestGroupID, eventList.size());

				} catch (Exception e) {
					throw new Exception("관심종목을 등록하는데 실패 하였습니다.");
				}

				return null;
			}

			@Override
			public void view(BackgroundTask.TaskResult result) {
				super.view(result);
				hideProgress();

				if (result.code == 0) {
					ToastUtils.showToastWithDuration(mContext, "관심종목을 등록하였습니다.", Toast.LENGTH_SHORT);
					// Setting groupID before updateView makes the rebind disable the group button.
					mEventInfo.groupID = targetInterestGroupID;

					updateView(mEventInfo);

					if (mListener != null) {
						mListener.onEventChanged(mEventInfo);
					}
				} else {
					DialogHelper.showAlert(mContext, result.message, 0);
				}
			}

		};

		BackgroundTask bgTask = new BackgroundTask();
		bgTask.execute(task);

	}

	/**
	 * Rows read "groupName (sortIndex)" in the order getGroups returns them.
	 */
	private Dialog showGroupSelectForAdd() {
		if (mDialog != null && mDialog.isShowing() == true) {
			return mDialog;
		}

		DialogInterface.OnClickListener listener = null;

		List<CInterestGroupInfo> groups = InterestGroupManager.getInstance().getGroups(mContext);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.ui_common_list_row_text1,
				R.id.name_text);

		int size = groups.size();
		for (int i = 0; i < size; i++) {
			CInterestGroupInfo g = groups.get(i);
			adapter.add(g.groupName + " (" + g.sortIndex + ")");
		}

		listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The row position becomes the group ID by adding one, so tapping the third row
				// (which = 2) saves into group 3; this holds only while the list order matches
				// group IDs starting at 1.
				int selected = which + 1;
				saveInterest(selected);
			}
		};

		CCustomDialog dialog = new CCustomDialog(mContext);
		dialog.setTitle("그룹선택");
		dialog.setAdapter(adapter, listener);
		dialog.setPositiveButton("닫기", null);
		dialog.show();
		mDialog = dialog;

		return mDialog;
	}

	/**
	 * -1 marks "no logo". The button shows a transparent shape when no main firm is set, its info
	 * is null, or it has no logo, and shows the firm's logo otherwise.
	 */
	private void updateOrderButton() {

		// 주거래 증권사 로고가 있으면 주문 버튼 이미지로 표시
		int logoResId = -1;
		if (CMainStockFirmManager.getInstance().checkMainStockFirm(mContext)) {
			CMainStockFirmInfo stockFirmInfo = CMainStockFirmManager.getInstance().getMainStockFirmInfo(mContext);
			if (stockFirmInfo != null) {
				logoResId = ViewUtil.getLogoButtonIcon(stockFirmInfo.mainStockFirm);
				if (logoResId != -1) {
					mOrderBtn.setImageResource(logoResId);
				}
			}
		}

		if (logoResId == -1) {
			mOrderBtn.setImageResource(R.drawable.com_transparent_shape);
		}
	}

	public CEventInfo getEventInfo() {
		return mEventInfo;
	}

	/**
	 * These layout overrides only log and then delegate to the superclass.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (Logger.enabled) {
			Logger.verbose(TAG, "onLayout()changed=" + changed);
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (Logger.enabled) {
			Logger.verbose(TAG, "onMeasure()widthMeasureSpec=" + widthMeasureSpec + ", heightMeasureSpec="
					+ heightMeasureSpec);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (Logger.enabled) {
			Logger.verbose(TAG, "onSizeChanged()w=" + w + ", h=" + h);
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Dispatches by view ID. The group button opens the picker only for an event with groupID 0;
	 * the diagnosis and order buttons navigate in place when the context is a CCommonActivity and
	 * by finishing the activity otherwise.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == R.id.event_info_text) {
				// 종목정보 클릭은 별도로 처리하지 않는다.
			} else if (id == R.id.interest_btn) {
				if (mEventInfo != null) {
					if (mEventInfo.groupID == 0) {
						showGroupSelectForAdd();
					} else {
						DialogHelper.showAlert(mContext, "이미 관심그룹에 등록된 종목입니다.", 0);
					}
				}
			} else if (id == R.id.diag_btn) {
				if (mContext instanceof CCommonActivity) {
					diagLinkBundle();
				} else {
					diagLinkIntent();
				}
			} else if (id == R.id.order_btn) {
				if (mContext instanceof CCommonActivity) {
					orderLinkBundle();
				} else {
					orderLinkIntent();
				}
			}

		}
	};

	@Override
	public void onUpdateEventChanged(CEventInfo eventInfo) {
		// Only stores the event; nothing is redrawn until an updateView overload is called.
		mEventInfo = eventInfo;
	}

	@Override
	public void updateViewFlag(int flag) {
	}

	/**
	 * Each updateView overload stores what it is given and rebinds only the matching half of the
	 * view.
	 */
	public void updateView(CEventInfo eventInfo) {
		mEventInfo = eventInfo;
		bindViewData(true, false);
	}

	public void updateView(CEventInfo eventInfo, CTopSummaryInfo topSummaryInfo) {
		mEventInfo = eventInfo;
		mTopSummaryInfo = topSummaryInfo;
		bindViewData(true, true);
	}

	public void updateView(CTopSummaryInfo topSummaryInfo) {
		mTopSummaryInfo = topSummaryInfo;
		bindViewData(false, true);
	}
}
