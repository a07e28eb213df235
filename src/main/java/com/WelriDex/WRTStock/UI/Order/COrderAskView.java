/*
 * Builds the sell-order form, with a cash tab (index 1) and a credit tab (index 2), inside the
 * frame supplied by COrderBaseFrameView. A holding picked in COrderHoldingActivity, or one passed
 * in through the constructor Bundle, fills in the event, order type, credit type, price, amount
 * and date through setOrderAskInfo. The quantity button sends E3813 and writes the reply into the
 * amount field. The OK button checks the form with checkAndFillTopInfoPriceAmount, shows a confirm
 * dialog, then sends E2723 (cash) or E2724 (credit) on a background task and shows a completion
 * dialog. mCurrentOrderAskInfo, mCurrentOrderType and mCurrentCreditType are the shared selection
 * state, and clearData resets all of them.
 */
package com.WelriDex.WRTStock.UI.Order;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.WelriDex.WRTStock.Data.CCreditType;
import com.WelriDex.WRTStock.Data.COrderInfo;
import com.WelriDex.WRTStock.Data.COrderType;
import com.WelriDex.WRTStock.Data.GlobalConfig;
import com.WelriDex.WRTStock.Data.Network.Res.CResWRTrE2723;
import com.WelriDex.WRTStock.Data.Network.Res.CResWRTrE2724;
import com.WelriDex.WRTStock.Data.Network.Res.CResWRTrE3813;
import com.WelriDex.WRTStock.Network.CWRDataManager;
import com.WelriDex.WRTStock.Network.CWRNetworkBase;
import com.WelriDex.WRTStock.Network.NetworkFacade;
import com.WelriDex.WRTStock.R;
import com.WelriDex.WRTStock.util.DisplayFormat;
import com.WelriDex.WRTStock.util.NumericText;
import com.WelriDex.WRTStock.util.OrderDialogs;
import com.WelriDex.WRTStock.util.PacketUtil;

import common.Data.DeviceInfoManager;
import common.Data.Network.CPacketBody;
import common.Data.Network.Res.CTR_QT03;
import common.Data.CEventInfo;
import common.Data.UserCredentials;
import common.UI.CBaseActivity;
import common.UI.CCommonActivity;
import common.UI.Component.COrderEditText;
import common.UI.Interest.Current.CAskingPriceInfo;
import common.UI.Interest.Current.CInterestCurrentActivity;
import common.UI.Order.COrderAskInfo;
import common.UI.Order.COrderNumber;
import common.network.BackgroundTask;
import common.network.ConnectionContext;
import common.util.DialogHelper;
import common.util.Logger;
import common.util.ViewUtils;

import java.util.List;

public class COrderAskView extends COrderBaseFrameView {
	protected final static String		TAG = COrderAskView.class.getSimpleName();
	
	/**
	 * Also passed as the title argument to checkAndFillTopInfoPriceAmount in onAskOk.
	 */
	private static final String eventNullDialogMessage	= "보유종목을 먼저 선택하세요."; 
	public Button					mSelBoxBtnOrderType;
	public Button					mSelBoxBtnCreditType;
	/**
	 * Both lists are loaded in init, and initView and clearData read index 0 as the default, so
	 * each list must have at least one entry.
	 */
	private List<CCreditType>		mDataSourceCreditType;
	private List<COrderType>		mDataSourceOrderType;
	
	public COrderEditText			mCounterEtOrderPrice;			// 주문단가
	public COrderEditText			mCounterEtOrderAmount;			// 주문수량
	
	private Button					mBtnPriceCurrent;				// 현재가 
	private Button					mBtnPriceAsking;				// 호가
	private Button					mBtnAmountAvailable;			// 매도가능
	private LinearLayout			mLayerCreditType;
	private LinearLayout			mLayerCashType;
	private ViewGroup				mLayerDate;
	private TextView				mTvDate;

	private Button					mBtnOk;
	private COrderAskInfo			mCurrentOrderAskInfo;
	private COrderType				mCurrentOrderType;
	private CCreditType				mCurrentCreditType;
	/**
	 * Holds the quantity of the chosen holding; clearData and init set it back to 0.
	 */
	private COrderNumber			mMedoAvailable				= new COrderNumber();
	/**
	 * Read once in onUpdateBatchFinished and then set to null, so a passed-in holding is applied
	 * only the first time.
	 */
	private Bundle					mBundle;

	public COrderAskView(Context context) {
		super(context);
		init();
	}
	
	public COrderAskView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public COrderAskView(Context context, Bundle bundle) {
		super(context, bundle);
		mBundle		= bundle;
		init();
	}
	
	/**
	 * Loads the order-type and credit-type choices that setSelectOrderType and setSelectCreditType
	 * pick from.
	 */
	private void init() {
		mDataSourceOrderType			= COrderType.getAllOrderTypes();
		mDataSourceCreditType			= CCreditType.getCreditTypeList();

		mMedoAvailable.setValue(0);
	}
	
	
	/**
	 * Makes onFirstAttachedToWindow run its body at most once per view instance.
	 */
	private boolean isattatched		= false;
	@Override
	protected void onFirstAttachedToWindow() {
		if (isattatched) return;
		isattatched			= true;
		
		// Takes the event stored in DeviceInfoManager before super runs its own first-attach
		// handling.
		CEventInfo				mEventInfo = DeviceInfoManager.getInstance().getEventInfo();
		setEventInfo(mEventInfo);
		
		super.onFirstAttachedToWindow();
		// The event box is disabled, so the event can only change by choosing a holding.
		disableSelBoxBtnEventName();
	}
	

	@Override
	protected void initView() {
		// The inflated layout goes into the top layer's content area, filling it in both
		// directions.
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.ui_order_ask_view, null, false);
		mTopLayer.mLayerContent.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		// 신용-현금 레이어
		mLayerCreditType				= (LinearLayout) v.findViewById(R.id.ui_order_ask_layer_credittype);
		mLayerCashType					= (LinearLayout) v.findViewById(R.id.ui_order_ask_layer_cashtype);

		// 주문구분 선택
		mSelBoxBtnOrderType				= (Button)v.findViewById(R.id.ui_order_ask_selboxbtn_ordertype);
		mSelBoxBtnOrderType.setOnClickListener(mAskListenr);
		
		// 신용종류 선택
		mSelBoxBtnCreditType			= (Button)v.findViewById(R.id.ui_order_ask_selboxbtn_credittype);
		mSelBoxBtnCreditType.setOnClickListener(mAskListenr);
		
		// [현금]
		// 주문단가
		mCounterEtOrderPrice			= (COrderEditText)v.findViewById(R.id.ui_order_ask_et_order_price);
		mCounterEtOrderAmount			= (COrderEditText)v.findViewById(R.id.ui_order_ask_et_order_amount);
		
		mCounterEtOrderPrice.setOrderEditText("주문단가", 10);
		mCounterEtOrderAmount.setOrderEditText("주문수량", 12);
		
		// 현재가
		mBtnPriceCurrent				= (Button)v.findViewById(R.id.ui_order_ask_btn_price_current);
		mBtnPriceCurrent.setOnClickListener(mAskListenr);
		
		// 호가
		mBtnPriceAsking					= (Button)v.findViewById(R.id.ui_order_ask_btn_price_asking);
		mBtnPriceAsking.setOnClickListener(mAskListenr);
		
		mBtnAmountAvailable				= (Button)v.findViewById(R.id.ui_order_ask_btn_amount_available);
		mBtnAmountAvailable.setOnClickListener(mAskListenr);
		
		// 대출일
		mLayerDate						= (ViewGroup)v.findViewById(R.id.ui_order_ask_datelayer);
		mTvDate							= (TextView)v.findViewById(R.id.ui_order_ask_tv_date);
		mTvDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OrderDialogs.showDatePicker(mContext, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// DatePicker months start at 0, so choosing the first month gives
						// monthOfYear 0, which becomes 1 before formatting.
						mTvDate.setText(DisplayFormat.formatDate(year, monthOfYear + 1, dayOfMonth));
					}
				});
			}
		});
		
		// 주문버튼 
		mBtnOk							= (Button)findViewById(R.id.ui_order_ask_btn_ok);
		mBtnOk.setOnClickListener(mAskListenr);
		
		// 상단보유종목 조회 버튼 정보 셋팅
		setOrderTopLayerUtilButtonTextTitle("보유\n종목");
		// Starts on the cash tab with the first order type and the first credit type. The callback
		// is called directly so the layout visibility matches the selected tab.
		setOrderTopLayerTabSelection(1);
		onOrderTopLayerTabSelected(1);
		setSelectOrderType(mDataSourceOrderType.get(0));
		setSelectCreditType(mDataSourceCreditType.get(0));
	}
	
	/**
	 * Request code 19998 comes back from the asking-price activity opened in mAskListenr, and only
	 * the price is taken. Code 14001 comes back from the holdings activity opened in
	 * onOrderTopLayerButtonUtilClicked. Any other case falls through to super.
	 */
	@Override
	public boolean onLayoutActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 19998) {
				mCounterEtOrderPrice.setText(data.getStringExtra("rkco_price"));
				
				return true;
			} else if (requestCode == 14001) {
				// On success the returned holding replaces the current info, and true marks the
				// result as handled.
				mCurrentOrderAskInfo = data.getParcelableExtra("coha_ik_ret_info");
				setOrderAskInfo(true);
				return true;
			}
		} else {
			// A failed or cancelled holdings result is checked for an error code first. When one
			// is present it is passed to the password-failure handling.
			if(requestCode == 14001){
				if(data != null) {
					if(data.getStringExtra("coha_ik_ret_errcode") != null) {
						setAccountPasswordFail(data.getStringExtra("coha_ik_ret_errcode"));
						
					} else {
						// When there is no error code, a matching marker extra logs the user out.
						if(data.getStringExtra("RRRRR") != null)
							if(data.getStringExtra("RRRRR").equals("RRRRR")) {
								logOut();
							}
					}
				}
			}
		}
		return super.onLayoutActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void setGuideColorString() {
		setGuideColorString("#3497c1");
	}
	
	
	// 다른 보유종목 리스트 액티비티에서 값 반환 받아 셋팅
	private void setOrderAskInfo(boolean mNonUpdateFlag) {
		// Without returned holding info nothing changes.
		if (mCurrentOrderAskInfo == null) return;
		
		
		// Copies are taken before the tab switch so the holding and order type can be put back
		// afterwards.
		COrderAskInfo mOrderInfo	= mCurrentOrderAskInfo;
		COrderType mType			= mCurrentOrderType;
		String mCreditTypeCode		= mCurrentOrderAskInfo.mCreditTypeCode;
		
		// Flag 1 moves to the cash tab. Flag 2 moves to the credit tab only after the credit code
		// resolves; if it does not, an alert names the code and the whole fill is abandoned. Other
		// flags leave the tab as it is.
		if (CCreditType.getCreditCodeFlag(mCreditTypeCode) == 1) {
			setOrderTopLayerTabSelection(1);
		} else if (CCreditType.getCreditCodeFlag(mCreditTypeCode) == 2) {
			try {
				setSelectCreditType(CCreditType.findCreditType(mCreditTypeCode));
			} catch (Exception e) {
				Logger.errorWithCause(TAG, "setOrderAskInfo() 오류 - "+e.getMessage(), e);
				DialogHelper.showAlert(mContext, "해당 신용 종목은 주문이 불가능 합니다. :"+mCreditTypeCode, 0);
				return;
			}
			setOrderTopLayerTabSelection(2);
		}
		mCurrentOrderAskInfo		= mOrderInfo; // 위의 setOrderTopLayerTabSelection() 호출에 의해 null로 되므로
		
		// Puts back the order type held before the tab switch, which also refreshes the price
		// field and the overtime state.
		setSelectOrderType(mType);
		
		// The credit type is set again after the tab switch. An unknown code falls back to the
		// first credit type instead of aborting.
		try {
			setSelectCreditType(CCreditType.findCreditType(mCreditTypeCode));
		} catch (Exception e) {
			Logger.error(TAG, "setOrderAskInfo() 오류 - "+e.toString());
			setSelectCreditType(mDataSourceCreditType.get(0));
		}
		
		// The event code is passed on with its first character removed by stripFirstChar.
		setEventInfo(DisplayFormat.stripFirstChar(mCurrentOrderAskInfo.mEventCode));
		
		// The holding amount sets the stored quantity, and the amount field is prefilled with the
		// same value.
		mMedoAvailable.setValue(mCurrentOrderAskInfo.getAmount());
		
		mCounterEtOrderPrice.	setText(mCurrentOrderAskInfo.getPrice());
		mCounterEtOrderAmount.	setText(mCurrentOrderAskInfo.getAmount());
		
		mTvDate.setText(DisplayFormat.formatYmdSlashed(mCurrentOrderAskInfo.mDateStr));
		
		// 이벤트 정보를 갱신한다.
		if (mNonUpdateFlag)
			setPassUpdateViewFlag();
		// Only the holdings-result path (true) sets the pass flag before the event refresh. The
		// Bundle path passes false.
		requestUpdateEventInfo(true);
	}
	
	/**
	 * Every tab change clears the form first. The credit tab shows the credit-type selector and
	 * the date layer and labels the button as a credit sell; any other index hides them and labels
	 * it as a cash sell.
	 */
	@Override
	protected void onOrderTopLayerTabSelected(int index) {
		clearData();
		if (index == 2) { // 신용매도
			mLayerCreditType.setVisibility(View.VISIBLE);
			mSelBoxBtnCreditType.setVisibility(View.VISIBLE);
			mLayerDate.setVisibility(View.VISIBLE);
			mBtnOk.setText("신용매도");
		} else { // 현금매도
			mLayerCreditType.setVisibility(View.GONE);
			mSelBoxBtnCreditType.setVisibility(View.GONE);
			mLayerDate.setVisibility(View.GONE);
			mBtnOk.setText("현금매도");
		}
	}
	
	/**
	 * Needs a selected account. The account number, alias, both password forms and the account
	 * extra are passed to the holdings list, and its result returns under code 14001.
	 */
	@Override
	protected void onOrderTopLayerButtonUtilClicked() {
		UserCredentials acc = getCurrentAccountInfo();
		if (acc == null) {
			DialogHelper.showAlert(mContext, "계좌 정보를 먼저 선택해 주세요.", 0);
			return;
		}
		
		Intent intent = new Intent(mContext, COrderHoldingActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("coha_ik_accountno",			acc.getAccountNo());
		intent.putExtra("coha_ik_accountprdno",		acc.getAccountAlias());
		intent.putExtra("coha_ik_accountpwd", 		getCurrentAccountPwd());
		intent.putExtra("coha_ik_accountencpwd",	getCurrentAccountEncPwd());
		intent.putExtra("coha_ik_accounthashpw",	acc.getExtra().toString());
		((CCommonActivity)mContext).startActivityForResult(intent, 14001);
	}
	
	@Override
	protected void onNewEventValueChanged(CTR_QT03 s) {
	}
	
	@Override
	protected CPacketBody[] onRunAsyncTaskReqeustUpdateEventInfo(
			ConnectionContext c) {
		
		return null;
	}
	
	@Override
	protected void onViewAsyncTaskReqeustUpdateEventInfo(CPacketBody[] bodys) {
		
	}
	
	/**
	 * The form is always cleared, but the base account-change handling runs only when a password
	 * is present.
	 */
	@Override
	protected void onRequireProcessAccountChanged() {
		clearData();
		if (DisplayFormat.isPasswordPresent(this.getCurrentAccountPwd())) {
			super.onRequireProcessAccountChanged();
		}
	}
	
	/**
	 * Resets the selection, date, price, amount and stored quantity. Tab changes, account changes
	 * and both completion dialogs call it.
	 */
	private void clearData() {
		mCurrentOrderAskInfo	= null;
		mTvDate.setText("");
		setSelectOrderType(mDataSourceOrderType.get(0));
		setSelectCreditType(mDataSourceCreditType.get(0));
		
		mCounterEtOrderPrice.setText("");
		mCounterEtOrderAmount.setText("");
		mMedoAvailable.setValue(0);
	}

	/**
	 * Runs after the base batch update. A holding stored in the constructor Bundle is applied
	 * once; without one, the event info is simply refreshed.
	 */
	@Override
	protected void onUpdateBatchFinished() {
		mCurrentOrderAskInfo	= null;
		if (mBundle != null) {
			mCurrentOrderAskInfo	= mBundle.getParcelable("_intent_bk_askinfo");
			// The Bundle entry and field are cleared so later batches do not apply the same
			// holding again.
			mBundle.putParcelable("_intent_bk_askinfo", null);
			mBundle					= null;
		}
		if (mCurrentOrderAskInfo != null) {
			setOrderAskInfo(false);
		}else {
			requestUpdateEventInfo(true);	
		}
	}
	
	private View.OnClickListener mAskListenr			= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Ignores every click while a dialog is showing, so dialogs do not stack.
			if (isShowDialog()) return;
			if (v == mSelBoxBtnOrderType) {
				mDialog = OrderDialogs.showOrderTypeDialog(mContext, mDataSourceOrderType, new COrderType.OrderTypeSelectListener() {
					@Override
					public void selectedCodeType(COrderType orderType) {
						setSelectOrderType(orderType);
					}
				});
			} else if (v == mSelBoxBtnCreditType) {
				mDialog = OrderDialogs.showCreditTypeDialog(mContext, mDataSourceCreditType, new CCreditType.CreditTypeListener() {
					@Override
					public void selectedCreditType(CCreditType creditType) {
						setSelectCreditType(creditType);
					}
				});
			} else if (v == mBtnPriceCurrent) {
				mCounterEtOrderPrice.setText("" + getTopEventInfoCurrentPrice());
			} else if (v == mBtnPriceAsking) { // 호가창
				
				// Stores the current event in DeviceInfoManager before opening the asking-price
				// activity.
				DeviceInfoManager.getInstance().setEventInfo(mEventInfo);
				
				CBaseActivity		mBaseActivity = (CBaseActivity)mContext;
				Intent intent = new Intent(mContext, CInterestCurrentActivity.class);
				
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				// Overtime order types send 32 instead of 31 as the interest-current type, and the
				// chosen price returns under code 19998.
				int mOrderPriceType	= 31;
				
				if (COrderType.isOvertimeOrderType(mCurrentOrderType.code)) {
					mOrderPriceType	= 32;
				}
				intent.putExtra("_intent_interest_current_type", mOrderPriceType);
				
				mBaseActivity.startActivityForResult(intent, 19998);
			} else if (v == mBtnAmountAvailable) { // 매도가능수량
				// On the credit tab the quantity request needs a date first; without one, an alert
				// shows unless a dialog is already open.
				if (getTopEventMode() == 2 &&
						(mTvDate.getText() == null || mTvDate.getText().length() == 0)) {
					if(!isShowDialog()){
						mDialog = DialogHelper.showAlert(mContext, "대출일 정보가 없습니다.", 0);
					}
					return;
				}
				
				onAmountAvailable();
			} else if (v == mBtnOk) {
				onAskOk();
			}
		}
	};

	/**
	 * A price picked from the asking-price view is copied into the order price field.
	 */
	@Override
	public void onSelected(CAskingPriceInfo info) {
		mCounterEtOrderPrice.setText(info.price);
	}
	
	/**
	 * 주문매도가능수량 요청
	 */
	private void onAmountAvailable() {
		// If a progress indicator is already showing, the call returns, which blocks a second
		// quantity request while one is pending.
		final CBaseActivity activity = (CBaseActivity)mContext;
		
		if (activity.isShowProgress())
			return;
		else
			activity.showProgress();
		
		BackgroundTask.Task task = new BackgroundTask.Task() {
			@Override
			public Object run() throws Exception {
				NetworkFacade nf = NetworkFacade.getInstance();
				
				try {
					// Connects, sends E3813 and returns the body. A server error becomes an
					// exception, and the connection is closed in finally on both success and
					// failure.
					nf.connect();
					// The date text is sent with its slashes removed; on the cash tab it is
					// normally empty because clearData blanks it.
					String mDaeChulIl			= DisplayFormat.removeSlashes(mTvDate.getText().toString());
					
					UserCredentials mAccount	= getCurrentAccountInfo();
					
					// The credit-check field is "1" on the cash tab; on the credit tab it starts
					// from the selected credit type's code.
					String mCredit_Check 		= "1";
					if(getTopEventMode() == 2) {
						mCredit_Check	= mCurrentCreditType.code;
						if(mCredit_Check == "1")
							mCredit_Check	= "2";
						else if(mCredit_Check == "3") {
							mCredit_Check	= mCurrentCreditType.code;
						}
					}
					
					// Seven input fields: account number, a blank, the account extra, the stored
					// event code, the credit check, the date and "1".
					String []mIK				= { mAccount.getAccountNo(),
													" ",
													mAccount.getExtra().toString(),
													DeviceInfoManager.getInstance().getEventInfo().code,
													mCredit_Check,
													mDaeChulIl,
													"1"
												};
					
					byte[] packet	= nf.request("E3813", mIK);
					nf.send("E3813", packet);
					
					CWRDataManager dm = nf.getDataManager();
					
					if (dm.isError)
						throw new Exception(dm.errMsg);
					
					return dm.getBodyInfo();
				} catch (Exception e) {
					throw e;
				} finally {
					if (nf != null)
						nf.disconnect();
				}
			}

			@Override
			public void view(BackgroundTask.TaskResult result) {
				super.view(result);
				
				activity.hideProgress();
				
				// A non-zero code or missing data is reported through the password-failure
				// handling and the server message dialog.
				if (result.code != 0 || result.data == null) {
					setAccountPasswordFail(result.errorCode);
					OrderDialogs.showServerMessageDialog(getContext(), result.message);
					return;
				}

				CResWRTrE3813 reply = (CResWRTrE3813)result.data;
				// The reply's headerName becomes the amount, and the field takes focus.
				mCounterEtOrderAmount.setTextWithFocus(reply.headerName);
			}
		};
		
		new CWRNetworkBase(mContext).execute(task);
	}
	
	
	/**
	 * 주문버튼 클릭 이벤트
	 */
	private void onAskOk() {
		// A missing order type stops the order with the holdings prompt.
		if (mCurrentOrderType == null) {
			if(!isShowDialog()){
				mDialog = DialogHelper.showAlert(mContext, eventNullDialogMessage, 0);
			}
			return;
		}
		
		String title	= eventNullDialogMessage;
		// Returns null when the price or amount fails validation, and the order stops there.
		COrderInfo orderInfo = checkAndFillTopInfoPriceAmount(mCounterEtOrderPrice, mCounterEtOrderAmount, mCurrentOrderType, mCurrentCreditType, title);
		
		if (orderInfo == null) return;
		
		int mTopEventMode = getTopEventMode();
		
		// Mode 1 sends a cash order, mode 2 a credit order; any other mode does nothing.
		if (mTopEventMode == 1) {
			processAksOKCash(orderInfo);
		} else if (mTopEventMode == 2) {
			processAksOKCredit(orderInfo);
		}
	}

	/**
	 * If the event's change type cannot be read, a refresh alert is shown and no dialog opens. The
	 * order is sent only from the confirm dialog's click handler.
	 */
	private void processAksOKCash(final COrderInfo orderInfo) {
		int type = 1;
		
		try {
			type				= getTopEventInfoChangeType();
		} catch (Exception e) {
			if (!isShowDialog()) {
				mDialog = 
						DialogHelper.showAlert(mContext, "종목 정보가 올바르지 않습니다. 새로고침 수행 후 다시 시도해주세요.", 0);
			}
			return;
		}

		Dialog dlg			= 
				OrderDialogs.showCashOrderConfirmDialog(mContext, orderInfo, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final CBaseActivity activity = (CBaseActivity)mContext;
						
						// The progress check keeps a second tap on confirm from sending the order
						// twice.
						if (activity.isShowProgress())
							return;
						else
							activity.showProgress();
						
						BackgroundTask.Task task = new BackgroundTask.Task() {
							@Override
							public Object run() throws Exception {
								NetworkFacade nf = NetworkFacade.getInstance();
								
								try {
									nf.connect();
									// Order types with enabled false have their price field
									// disabled and cleared, so they send "0" as the price.
									String priceCode = orderInfo.getOrderNumber();
									if (!orderInfo.orderType.enabled) {
										priceCode = "0";
									}
									/* | 주식주문(유가증권 매도) 전문(E2723) |*/
									String yuTongCode			= " ";
									String jegongCode			= GlobalConfig.secondaryValue;
									String creditToken			= "E";
									
									// Thirteen E2723 fields. The event code, original order number
									// and price go through padLeft with widths 6, 12 and 10 and
									// fill "0". They are followed by the order type's code and
									// subCode, the constants "0" and " ", the secondary value, "E"
									// and the PIN.
									String []mIK	= { orderInfo.account.getAccountNo(),
														yuTongCode,
														orderInfo.account.getExtra().toString(),
														
														NumericText.padLeft(orderInfo.getEventCode(), 6, "0"),
														NumericText.padLeft(orderInfo.getOriginalOrderNumber(), 12, "0"),
														NumericText.padLeft(priceCode,10, "0"),
														orderInfo.orderType.code,
														orderInfo.orderType.subCode,
														"0",
														" ",
														jegongCode,
														creditToken,
														orderInfo.getPin()
													};
					
									byte[] packet	= nf.request("E2723", mIK);
									
				
									nf.send("E2723", packet);
									
									CWRDataManager dm = nf.getDataManager();
									
									if (dm.isError)
										throw new Exception(dm.errMsg);
									
									return dm.getBodyInfo();
								} catch (Exception e) {
									throw e;
								} finally {
									if (nf != null)
										nf.disconnect();
								}
							}

							@Override
							public void view(BackgroundTask.TaskResult result) {
								super.view(result);
								
								activity.hideProgress();
								
								// Failure handling is the same as for the quantity request; on
								// success, the reply's entry1 goes into the completion dialog.
								if (result.code != 0 || result.data == null) {
									setAccountPasswordFail(result.errorCode);
									OrderDialogs.showServerMessageDialog(getContext(), result.message);
									return;
								}

								CResWRTrE2723 reply = (CResWRTrE2723)result.data;
								
								showCompleteDialogCash(orderInfo, reply.entry1, orderInfo.getEventName(), orderInfo.getOriginalOrderNumber());
							}
						};
						
						new CWRNetworkBase(mContext).execute(task);
					}
				}, 2, type, "[현금매도] 주문확인", mCurrentOrderType.enabled);

		// The dialog is kept in mDialog so isShowDialog blocks other dialogs while it is open.
		dlg.show();
		mDialog				= dlg;
	}
	
	// 주문완료 처리
	private void showCompleteDialogCash(COrderInfo orderInfo, String accountToken, String nickName, String originNumber) {
		// The change type is read again here; if it fails, an alert is shown, no completion dialog
		// appears and the form is not cleared.
		int type = 1;
		
		try {
			type = getTopEventInfoChangeType();
		} catch (Exception e) {
			Logger.error(TAG, e.toString());
			DialogHelper.showAlert(mContext, "종목 정보가 올바르지 않습니다. 새로고침 수행 후 다시 시도해주세요.", 0);
			return;
		}
		
		// Clears the form once the completion dialog is shown.
		OrderDialogs.showCashOrderCompleteDialog(mContext, accountToken, orderInfo, nickName, originNumber, 2, type, "[현금매도] 주문완료", mCurrentOrderType.enabled).show();
		clearData();
	}

	/**
	 * Works like the cash path, with a required date and a credit-sell confirm dialog that also
	 * shows the selected credit type's label and the date.
	 */
	private void processAksOKCredit(final COrderInfo orderInfo) {
		int type = 1;
		
		try {
			type				= getTopEventInfoChangeType();
		} catch (Exception e) {
			if (!isShowDialog()) {
				mDialog = 
						DialogHelper.showAlert(mContext, "종목 정보가 올바르지 않습니다. 새로고침 수행 후 다시 시도해주세요.", 0);
			}
			return;
		}
		
		// Checked before the confirm dialog, so a credit order without a date never reaches the
		// server.
		if (mTvDate.getText() == null || mTvDate.getText().length() == 0) {
			if (!isShowDialog()){
				mDialog = DialogHelper.showAlert(mContext, "대출일 정보가 없습니다.", 0);
			}
			return;
		}
		// The date is fixed when the dialog opens, so a later change to the field does not affect
		// this order.
		final String DAECHUL_IL = DisplayFormat.removeSlashes(mTvDate.getText().toString());
		Dialog dlg			= 
				OrderDialogs.showCreditOrderConfirmDialog(mContext, orderInfo, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final CBaseActivity activity = (CBaseActivity)mContext;
						
						if (activity.isShowProgress())
							return;
						else
							activity.showProgress();
						
						BackgroundTask.Task task = new BackgroundTask.Task() {
							@Override
							public Object run() throws Exception {
								NetworkFacade nf = NetworkFacade.getInstance();
								
								try {
									nf.connect();
									String priceCode = orderInfo.getOrderNumber();
									if (!orderInfo.orderType.enabled) {
										priceCode = "0";
									}
									/* | 주식주문(신용 매도) 전문(E2724) |*/
									String yuTongCode			= " ";
									String jegongCode			= GlobalConfig.secondaryValue;
									String creditToken			= "E";
									String daeChulJogun			= " ";
									// Fourteen E2724 fields. Unlike the cash order, the event code
									// goes through fitRight with width 12 and fill " ", and the
									// credit type code, DAECHUL_IL and a blank condition come
									// before the secondary value, "E" and the PIN.
									String []mIK	= { orderInfo.account.getAccountNo(),
														yuTongCode,
														orderInfo.account.getExtra().toString(),
														
														NumericText.fitRight(orderInfo.getEventCode(), 12, " "),
														NumericText.padLeft(orderInfo.getOriginalOrderNumber(), 12, "0"),
														NumericText.padLeft(priceCode,10, "0"),
														orderInfo.orderType.code,
														orderInfo.orderType.subCode,
														orderInfo.creditType.code,
														DAECHUL_IL,
														daeChulJogun,
														jegongCode,
														creditToken,
														orderInfo.getPin()
													};
					
									byte[] packet	= nf.request("E2724", mIK);
	
									nf.send("E2724", packet);
									
									CWRDataManager dm = nf.getDataManager();
									
									if (dm.isError)
										throw new Exception(dm.errMsg);
									
									return dm.getBodyInfo();
								} catch (Exception e) {
									throw e;
								} finally {
									if (nf != null)
										nf.disconnect();
								}
							}

							@Override
							public void view(BackgroundTask.TaskResult result) {
								super.view(result);
								
								activity.hideProgress();
								
								if (result.code != 0 || result.data == null) {
									setAccountPasswordFail(result.errorCode);
									OrderDialogs.showServerMessageDialog(getContext(), result.message);
									return;
								}

								CResWRTrE2724 reply = (CResWRTrE2724)result.data;
								// The completion dialog reads the date text from the field again
								// instead of using DAECHUL_IL.
								showCompleteDialogCredit(orderInfo, reply.entry1, mTvDate.getText().toString(), orderInfo.getEventName(), orderInfo.getOriginalOrderNumber(), orderInfo.creditType.code);
							}
						};
						
						new CWRNetworkBase(mContext).execute(task);
					}
				}, 2, type, "[신용매도] 주문확인", mSelBoxBtnCreditType.getText().toString(), mTvDate.getText().toString(), mCurrentOrderType.enabled);

		dlg.show();
		mDialog				= dlg;
	}
	
	// 주문완료 처리
	private void showCompleteDialogCredit(COrderInfo orderInfo, String accountToken, String daeChulIl, String nickName, String originNumber, String creditTypeCode) {
		// Matches showCompleteDialogCash, but adds the credit type name and date and keeps the
		// dialog in mDialog.
		int type = 1;
		
		try {
			type				= getTopEventInfoChangeType();
		} catch (Exception e) {
			Logger.error(TAG, e.toString());
			DialogHelper.showAlert(mContext, "종목 정보가 올바르지 않습니다. 새로고침 수행 후 다시 시도해주세요.", 0);
			return;
		}
		
		Dialog dlg = OrderDialogs.showCreditOrderCompleteDialog(mContext,
				accountToken, orderInfo, nickName, 
				originNumber, 2, 
				type, "[신용매도] 주문완료", 
				CCreditType.getCreditTypeName(creditTypeCode), daeChulIl, mCurrentOrderType.enabled);
		
		dlg.show();
		mDialog	= dlg;
		clearData();
	}
	
	/**
	 * Order types with enabled true reopen the price field and prefill it with the current price
	 * when that parses above 0. Otherwise the field is blanked and disabled, and the price buttons
	 * are hidden but keep their space.
	 */
	private void setSelectOrderType(COrderType type) {
		mCurrentOrderType = type;
		mSelBoxBtnOrderType.setText(mCurrentOrderType.name);
		
		if(mCurrentOrderType.enabled) {
			if(PacketUtil.parseLongSafe(mCurrPrice.getValue()) > 0) {
				mCounterEtOrderPrice.setText(mCurrPrice.getValue());
			} else {
				mCounterEtOrderPrice.setText("");
			}
			ViewUtils.setViewEnabled(mCounterEtOrderPrice, true);
		
			mBtnPriceCurrent.setVisibility(View.VISIBLE);
			mBtnPriceAsking.setVisibility(View.VISIBLE);
			
		}else {
			mCounterEtOrderPrice.setText("");
			ViewUtils.setViewEnabled(mCounterEtOrderPrice, false);
			mBtnPriceCurrent.setVisibility(View.INVISIBLE);
			mBtnPriceAsking.setVisibility(View.INVISIBLE);
		}
			
		// The asking-price view is updated only when its overtime state differs from the new order
		// type.
		boolean isOvertime = COrderType.isOvertimeOrderType(mCurrentOrderType.code);
		
		if (isOvertime != mTopLayer.mAskingPriceView.isOvertime()) {
			mTopLayer.mAskingPriceView.setIsOvertime(isOvertime);	
		}
		
	}
	
	/**
	 * The type must not be null, since its name is read straight away.
	 */
	private void setSelectCreditType(CCreditType type) {
		mCurrentCreditType		= type;
		mSelBoxBtnCreditType.setText(type.name);
	}
}
