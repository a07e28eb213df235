/*
 * Lets the user modify or cancel an order that has not yet been filled, once it has been picked
 * from a list screen. The picked order reaches mCurrentOrderData in one of two ways: a result from
 * the list activity (request 19997), or a one-time read of the saved Bundle after the base class
 * finishes its batch update. onCurrentOrderDataUpdate copies that order into the order-number,
 * price, amount and order-type controls. The Modify and Cancel buttons validate the input through
 * base-class helpers and show a confirmation dialog. On confirm, a BackgroundTask sends an E2727
 * (modify) or E2729 (cancel) request through NetworkFacade, then shows a completion dialog and
 * clears the form. Most actions show an alert and stop when no order has been picked.
 */
package com.WelriDex.WRTStock.UI.Order;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.WelriDex.WRTStock.Data.COrderInfo;
import com.WelriDex.WRTStock.Data.COrderType;
import com.WelriDex.WRTStock.Data.GlobalConfig;
import com.WelriDex.WRTStock.Data.Network.Res.CResWRTrE2727;
import com.WelriDex.WRTStock.Data.Network.Res.CResWRTrE2729;
import com.WelriDex.WRTStock.Network.CWRDataManager;
import com.WelriDex.WRTStock.Network.CWRNetworkBase;
import com.WelriDex.WRTStock.Network.NetworkFacade;
import com.WelriDex.WRTStock.R;
import com.WelriDex.WRTStock.util.DisplayFormat;
import com.WelriDex.WRTStock.util.PacketUtil;
import com.WelriDex.WRTStock.util.NumericText;
import com.WelriDex.WRTStock.util.OrderDialogs;

import common.Data.CEventInfo;
import common.Data.DeviceInfoManager;
import common.Data.Network.CPacketBody;
import common.Data.Network.Res.CTR_QT03;
import common.Data.UserCredentials;
import common.UI.CBaseActivity;
import common.UI.CCommonActivity;
import common.UI.Component.COrderEditText;
import common.UI.Interest.Current.CAskingPriceInfo;
import common.UI.Interest.Current.CInterestCurrentActivity;
import common.UI.Menu.IContentPageEventListener;
import common.UI.Order.COrderModifyCancelInfo;
import common.UI.Search.CEventDataManager;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.DialogHelper;
import common.util.Logger;
import common.util.ViewUtils;

/**
 * Implements IContentPageEventListener so that leaving the content page closes the shared
 * connection in preContentPageOut.
 */
public class COrderModifyCancelView extends COrderBaseFrameView implements IContentPageEventListener
{
	protected static final String TAG = COrderModifyCancelView.class.getSimpleName();
	/**
	 * Saved state from the two-argument constructor. It is read once in onUpdateBatchFinished and
	 * then dropped, so a later batch update cannot restore an order that is out of date.
	 */
	private Bundle mBundle;
	
	// 메인 화면 컨트롤
	private TextView mSelectBtnOrderNo;
	/**
	 * Not clickable, and the click listener ignores it anyway; the order type here always comes
	 * from the picked order.
	 */
	private Button mSelectBtnOrderType;
	private COrderEditText mCounterEtOrderPrice;
	private Button mBtnPriceCurrent, mBtnPriceAsking;
	private COrderEditText mCounterEtOrderAmount;
	/**
	 * The All and Part buttons switch the amount field between read-only and editable. At confirm
	 * time that read-only flag becomes isModifyAll, which chooses between whole-order and partial
	 * requests.
	 */
	private Button mBtnAmountAll, mBtnAmountPart;
	private Button mBtnModify, mBtnCancel;
	// 미체결 조회에서 왔을 경우 사용할 데이터
	private COrderModifyCancelInfo mCurrentOrderData;
	/**
	 * Set only by setSelectOrderType and reset by clearData. It is passed to the validation
	 * helpers before modify or cancel.
	 */
	private COrderType mCurrentOrderType;

	/**
	 * Shown when the All or Part amount button is tapped before any order has been picked.
	 */
	private static final String nullErrorMessage = "정정취소가능 정보가 없습니다.\n" + 
																"미체결 버튼을 클릭하여 취소하실 내역을 선택하세요.";
	
	/**
	 * Shown when the price buttons are used without a picked order or without event info, and also
	 * passed to the validation helpers as their message.
	 */
	private static final String eventNullDialogMessage = "미체결 내역을 조회하여 정정/취소 주문을 먼저 선택하세요.";
	
	public COrderModifyCancelView(Context context)
	{
		super(context);
		init();
	}
	
	public COrderModifyCancelView(Context context, Bundle savedInstanceState)
	{
		super(context, savedInstanceState);
		mBundle = savedInstanceState;
		init();
	}
	
	public COrderModifyCancelView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}
	
	/**
	 * Left empty; the controls are built later in initView.
	 */
	private void init()
	{
	}

	@Override
	protected void initView()
	{
		// Inflated with no parent and not attached, then added to the top layer's content with
		// explicit MATCH_PARENT params, because a layout inflated without a parent gets no params
		// from its XML root.
		View v = LayoutInflater.from(mContext)
									  .inflate(R.layout.ui_order_modify_cancel_view,
											   null,
											   false);
		mTopLayer.mLayerContent.addView(v,
										new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
																	  LayoutParams.MATCH_PARENT));
		// 1. 컨트롤 메니징
		mCounterEtOrderPrice = (COrderEditText) v.findViewById(R.id.ui_order_mc_et_order_price);
		mCounterEtOrderAmount = (COrderEditText) v.findViewById(R.id.ui_order_mc_et_order_amount);
		// Gives each counter field its label; the second argument differs between the price field
		// (10) and the amount field (12).
		mCounterEtOrderPrice.setOrderEditText("주문단가",
											  10);
		mCounterEtOrderAmount.setOrderEditText("주문수량",
											   12);
		
		// These lookups search this view instead of v. They find the controls only because v was
		// already added to the hierarchy above, so the addView call must stay before them.
		mSelectBtnOrderNo = (TextView) findViewById(R.id.ui_order_mc_selboxbtn_orderno);
		mSelectBtnOrderType = (Button) findViewById(R.id.ui_order_mc_selboxbtn_ordertype);
		mSelectBtnOrderType.setOnClickListener(mModifyCancelListenr);
		mBtnAmountAll = (Button) findViewById(R.id.ui_order_mc_btn_amount_all);
		mBtnAmountAll.setOnClickListener(mModifyCancelListenr);
		mBtnAmountPart = (Button) findViewById(R.id.ui_order_mc_btn_amount_part);
		mBtnAmountPart.setOnClickListener(mModifyCancelListenr);
		mSelectBtnOrderType.setClickable(false);
		mBtnPriceCurrent = (Button) findViewById(R.id.ui_order_mc_btn_price_current);
		mBtnPriceCurrent.setOnClickListener(mModifyCancelListenr);
		mBtnPriceAsking = (Button) v.findViewById(R.id.ui_order_mc_btn_price_asking);
		mBtnPriceAsking.setOnClickListener(mModifyCancelListenr);
		mBtnModify = (Button) findViewById(R.id.ui_order_mc_btn_modify);
		mBtnModify.setOnClickListener(mModifyCancelListenr);
		mBtnCancel = (Button) findViewById(R.id.ui_order_mc_btn_cancel);
		mBtnCancel.setOnClickListener(mModifyCancelListenr);
		
		// 최상단 버튼 비활성화
		setOrderTopLayerTabButtonDisable();
		// The top layer's utility button is relabelled; tapping it runs
		// onOrderTopLayerButtonUtilClicked, which opens the unfilled-order list.
		setOrderTopLayerUtilButtonTextTitle("미체결");
	}

	@Override
	protected void setGuideColorString()
	{
		setGuideColorString("#85a222");
	}

	@Override
	protected void onViewAsyncTaskReqeustUpdateEventInfo(CPacketBody[] addPacketArray)
	{
	}

	/**
	 * Guard flag so the first-attach setup runs a single time even if the callback fires again.
	 */
	private boolean isattatched = false;
	
	@Override
	protected void onFirstAttachedToWindow()
	{
		if(isattatched) return;
		isattatched = true;
		
		// Event info is taken from DeviceInfoManager before the base class's first-attach handling
		// runs.
		setEventInfo(DeviceInfoManager.getInstance().getEventInfo());
		
		super.onFirstAttachedToWindow();

		// Runs after the base setup; this view takes its event from the picked order, so the
		// event-name selector is turned off.
		disableSubInfoLayer();
		disableSelBoxBtnEventName();
	}
	
	@Override
	protected void onRequireProcessAccountChanged()
	{
		// Any picked order belongs to the previous account, so the form is cleared first. The
		// base-class account processing runs only when a password is present.
		clearData();
		
		if(DisplayFormat.isPasswordPresent(getCurrentAccountPwd()))
		{
			super.onRequireProcessAccountChanged();
		}
	}
	
	@Override
	protected CPacketBody[] onRunAsyncTaskReqeustUpdateEventInfo(ConnectionContext socket)
	{
        // This view adds no packets of its own to the event-info update.
        return null;
	}

	@Override
	protected void onNewEventValueChanged(CTR_QT03 val)
	{
	}

	@Override
	protected void onOrderTopLayerButtonUtilClicked()
	{
		// The list screen needs an account, so without one the user gets an alert and nothing is
		// launched.
		UserCredentials info = getCurrentAccountInfo();

		if(info == null)
		{
			// 계좌 번호가 없습니다.
			DialogHelper.showAlert(mContext,
								   "계좌 정보를 먼저 선택해 주세요.",
								   0);
			return;
		}

		// Passes account number, product code, password and hashed password to the list screen.
		// Its answer comes back to onLayoutActivityResult under request code 19997.
		Intent intent = new Intent(mContext,
									   COrderInConclutionListActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("coila_ik_accountno",
				info.getAccountNo());
		intent.putExtra("coila_ik_accountprdno",
				info.getAccountCode());
		intent.putExtra("coila_ik_accountpwd",
				getCurrentAccountPwd());
		intent.putExtra("coha_ik_accounthashpw",
				info.getExtra().toString());
		((CCommonActivity) mContext).startActivityForResult(intent, 19997);
	}
	
	@Override
	public boolean onLayoutActivityResult(int requestCode, int resultCode, Intent data)
	{
		// On RESULT_OK: request 19998 (asking-price screen) fills the price, and 19997 (order
		// list) loads the picked order. If 19997 does not succeed but returns data, an error code
		// goes to setAccountPasswordFail, and an "RRRRR" extra equal to "RRRRR" logs out. Anything
		// not handled here goes to the base class.
		if(resultCode == CBaseActivity.RESULT_OK)
		{
			if(requestCode == 19998)
			{
				mCounterEtOrderPrice.setText(data.getStringExtra("rkco_price"));
				return true;
			}
			else if(requestCode == 19997)
			{
				// fromUpdate is true here, so onCurrentOrderDataUpdate does not call
				// requestUpdateEventInfo for this result.
				mCurrentOrderData = data.getParcelableExtra("coila_ik_ret_info");
				setEventInfo(DisplayFormat.stripFirstChar(mCurrentOrderData.mEventCode));
				onCurrentOrderDataUpdate(true);
				
				return true;
			}			
		}
		else if(requestCode == 19997 && data != null)
		{
			if(data.getStringExtra("coila_ik_ret_errcode") != null) {
				setAccountPasswordFail(data.getStringExtra("coila_ik_ret_errcode"));
			}
			else if(data.getStringExtra("RRRRR") != null) {
				if(data.getStringExtra("RRRRR").equals("RRRRR")) {
					logOut();
				}
			}
		}

		return super.onLayoutActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onUpdateBatchFinished()
	{
		// Any earlier order is dropped first. The Bundle entry is then nulled and the Bundle
		// released, so the saved order is restored only once.
		mCurrentOrderData = null;

		if(mBundle != null)
		{
			mCurrentOrderData = mBundle.getParcelable("_intent_bk_modifycancelinfo");
			mBundle.putParcelable("_intent_bk_modifycancelinfo", null);
			mBundle = null;
		}
		
		// With an order, the form is filled and that method requests the event update; without
		// one, the update is requested directly.
		if (mCurrentOrderData != null)
		{
			onCurrentOrderDataUpdate(false);
		}
		else
		{
			requestUpdateEventInfo(true);
		}
	}
	
	/**
	 * 
	 * @param fromUpdate true 인 경우 requestUpdateEventInfo() 다시 요청하지 않음
	 */
	private void onCurrentOrderDataUpdate(boolean fromUpdate)
	{
		// The event code has its first character removed through DisplayFormat.stripFirstChar. The
		// matching event info is then looked up and stored globally; if the lookup throws, it is
		// ignored so the form is still filled.
		if (mCurrentOrderData == null)
			return;
		
		String stripEventCode = DisplayFormat.stripFirstChar(mCurrentOrderData.mEventCode);
		try
		{
			CEventInfo eventInfo = CEventDataManager.getEventInfo(mContext,
																  new CEventInfo(stripEventCode,
																		  		 ""));
			DeviceInfoManager.getInstance().setEventInfo(eventInfo);
		}
		catch (Exception e)
		{
			// ignored
		}
		setEventInfo(stripEventCode);

		// The order number goes through PacketUtil.parseLongSafe and is shown as a string.
		mSelectBtnOrderNo.setText("" + PacketUtil.parseLongSafe(mCurrentOrderData.mOrderNo));
		mCounterEtOrderPrice.setText(mCurrentOrderData.getPrice());
		mCounterEtOrderAmount.setText(mCurrentOrderData.getAmount());
		// The order type button follows the picked order's type.
		for (COrderType type : COrderType.getAllOrderTypes())
		{
			// The first order type whose code matches the order's price-type code is selected. If
			// none matches, mCurrentOrderType keeps its earlier value.
			if (type.code.equals(mCurrentOrderData.mOrderClosePriceGb))
			{
				setSelectOrderType(type);
				break;
			}
		}
		// This runs after setSelectOrderType, so it overrides the price field's enabled state that
		// the type set. The field stays editable only for types that COrderType.isAlwaysAllowed
		// accepts.
		if(COrderType.isAlwaysAllowed(mCurrentOrderData.mOrderClosePriceGb))
		{
			ViewUtils.setViewEnabled(mCounterEtOrderPrice, true);
		}
		else
		{
			ViewUtils.setViewEnabled(mCounterEtOrderPrice, false);
		}
		// The asking-price view is switched only when its overtime mode differs from the order's
		// type.
		boolean isOvertime = COrderType.isOvertimeOrderType(mCurrentOrderData.mOrderClosePriceGb);
		if(isOvertime != mTopLayer.mAskingPriceView.isOvertime())
		{
			mTopLayer.mAskingPriceView.setIsOvertime(isOvertime);
		}
		// Modify is hidden for types that are never allowed, while Cancel stays visible.
		mBtnModify.setVisibility(COrderType.isNeverAllowed(mCurrentOrderData.mOrderClosePriceGb) ? View.INVISIBLE : View.VISIBLE);
		
		// The event update is requested only for a non-empty code, and not when the caller has
		// already handled the update.
		if(stripEventCode != null && stripEventCode.length() > 0)
		{
			if(! fromUpdate) requestUpdateEventInfo(true);
		}
	}
	
	private void clearData()
	{
		// Called when the account changes and after each completion dialog, so a finished order
		// cannot be submitted a second time.
		mCurrentOrderData = null;
		mSelectBtnOrderNo.setText("");
		mCounterEtOrderPrice.setText("");
		mCounterEtOrderAmount.setText("");
		mCurrentOrderType = null;
		mSelectBtnOrderType.setText("");
	}

	@Override
	protected void onOrderTopLayerTabSelected(int index)
	{
	}
	
	@Override
	public void preContentPageOut()
	{
		// Closes the shared ConnectionManager connection when the content page is left.
		ConnectionManager.getInstance().disconnect();
	}
	
	/**
	 * 컨트롤 이벤트 처리 
	 */
	private View.OnClickListener mModifyCancelListenr = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Taps are ignored while a dialog is showing, which stops repeated submits and stacked
			// alerts.
			if(isShowDialog()) return;
			
			if (v == mSelectBtnOrderType)
			{ // 미체결 모드에서는 주문유형을 바꿀 수 없음.
				return;
			}
			else if (v == mBtnPriceCurrent)
			{
				if (mCurrentOrderData == null)
				{
					mDialog = DialogHelper.showAlert(mContext,
													 eventNullDialogMessage,
													 0);
					return;
				}
				
				// Fills the price with the current price from the top event info.
				mCounterEtOrderPrice.setText("" + getTopEventInfoCurrentPrice());
			}
			else if (v == mBtnPriceAsking)
			{
				if (mEventInfo == null || mCurrentOrderData == null)
				{
					mDialog = DialogHelper.showAlert(mContext,
													 eventNullDialogMessage,
													 0);
					return;
				}
				
                // The asking-price screen reads the event from DeviceInfoManager, so it is stored
                // there before launching. The screen type is 32 for overtime order types and 31
                // otherwise, and the picked price returns under request 19998.
                DeviceInfoManager.getInstance().setEventInfo(mEventInfo);

				CBaseActivity activity = (CBaseActivity) mContext;
				Intent intent = new Intent(mContext,
										   CInterestCurrentActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("_intent_interest_current_type",
						(COrderType.isOvertimeOrderType(mCurrentOrderData.mOrderClosePriceGb) ?
								32 :
								31));
				activity.startActivityForResult(intent, 19998);			
			}
			else if (v == mBtnModify)
			{
				onBtnModify();				
			}
			else if (v == mBtnCancel)
			{
				onBtnCancel();				
			}
			else if (v == mBtnAmountAll)
			{
				if (mCurrentOrderData == null)
				{
					mDialog = DialogHelper.showAlert(mContext,
													 nullErrorMessage,
													 0);
					return;
				}

				onBtnAmountAll();
			}
			else if (v == mBtnAmountPart)
			{
				if (mCurrentOrderData == null)
				{
					mDialog = DialogHelper.showAlert(mContext,
													 nullErrorMessage,
													 0);
					return;
				}

				onBtnAmountPart();
			}
		}		
	};
	
	private void onBtnAmountAll()
	{
		// The "0" fallback only applies when no order is picked, which the click handler already
		// blocks.
		String sValue = null;
		if (mCurrentOrderData == null)
		{
			sValue = "0";
		}
		else
		{
			sValue = mCurrentOrderData.getAmount();
		}
		mCounterEtOrderAmount.setTextWithFocus(sValue);
		// Read-only marks whole-amount mode: the field holds the order's full amount, and
		// onBtnModify and onBtnCancel read this flag as isModifyAll.
		mCounterEtOrderAmount.setReadOnly(true);
	}
	
	
	private void onBtnAmountPart()
	{
		// Returns to partial mode and puts the cursor at the end of the current amount for
		// editing.
		mCounterEtOrderAmount.setReadOnly(false);
		mCounterEtOrderAmount.setSelection(mCounterEtOrderAmount.length());
	}
	
	private void onBtnCancel()
	{
		if (mCurrentOrderData == null)
		{
			if(! isShowDialog())
			{
				mDialog = DialogHelper.showAlert(mContext,
												 "취소가능 정보가 없습니다. \n " + 
												 "미체결 버튼을 클릭하여 취소하실 내역을 선택하세요.",
												 0);
			}
			return ;
		}
		
		// For a cancel only the amount is validated; a null result means the helper rejected the
		// input, and the method stops.
		final COrderInfo orderInfo = checkAndFillTopInfoAmount(mCounterEtOrderAmount,
															   mCurrentOrderType,
															   eventNullDialogMessage,
															   false);
		if (orderInfo == null)
		{
			return;
		}
		
		int changeType;
		try
		{
            // The change type is needed by the confirmation dialog. If reading it throws, the user
            // is told to refresh, and the cancel stops.
            changeType = getTopEventInfoChangeType();
		}
		catch (Exception e)
		{
			if(! isShowDialog())
			{
				mDialog = DialogHelper.showAlert(mContext,
					                             "종목 정보가 올바르지 않습니다. 새로고침 수행 후 다시 시도해주세요.",
					                             0);
			}
            return;
		}    
		
    	Dialog dialog = OrderDialogs.showMcOrderConfirmDialog(mContext,
    												   orderInfo,
    												   new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog,
								int which)
			{
				final CBaseActivity main = (CBaseActivity) mContext;
				// Whole versus partial is read when the dialog is confirmed, not when Cancel was
				// tapped.
				final boolean isModifyAll = mCounterEtOrderAmount.isReadOnly();
				
				// A progress indicator already showing means a request is running, so a second
				// confirm is ignored.
				if (main.isShowProgress()) return;
				
				main.showProgress();
				
				BackgroundTask.Task task = new BackgroundTask.Task()
				{
					@Override
					public Object run()
					{
						try
						{
							NetworkFacade net = NetworkFacade.getInstance();
							try
							{
								// Cancel packet fields: account number, a blank, hashed password,
								// and the event code left-padded to 6 with "0". Whole mode sends a
								// blank original-order field padded with spaces to 12, while
								// partial mode sends the original number zero-padded to 12. These
								// are followed by the picked order number padded to 10, "1" for
								// whole or "2" for partial, a blank, GlobalConfig.secondaryValue,
								// "E" and the PIN.
								net.connect();

								// 취소주문 
								net.send("E2729",
									net.request("E2729",
									new String[]
	                                {
	                                    orderInfo.account.getAccountNo(),							                            
										" ",
										orderInfo.account.getExtra().toString(), 																								
										NumericText.padLeft(orderInfo.getEventCode(), 6, "0"), 
										NumericText.padLeft(isModifyAll ? " " : orderInfo.getOriginalOrderNumber(), 12, isModifyAll ? " " : "0"), 
										NumericText.padLeft(mCurrentOrderData.mOrderNo, 10, "0"), 
										isModifyAll ? "1" : "2", 									
										" ",
										GlobalConfig.secondaryValue,
	                                    "E",
										orderInfo.getPin()
	                                })
								);
								// An error flag from the data manager becomes an exception
								// carrying its message. The finally block disconnects on both
								// success and failure.
								CWRDataManager dm = net.getDataManager();
								
								if (Logger.enabled) Logger.debug(TAG,
															 "dm.isError : " + dm.isError);
								if(dm.isError) {
									throw new Exception(dm.errMsg);
								}

								return dm.getBodyInfo();
							}
							catch (Exception e)
							{
								throw e;
							}
							finally
							{
								if (net != null)
								{
									net.disconnect();
								}
							}
						}
						catch (Throwable t)
						{
							// Rethrows any Throwable unchecked, so run() can pass it on without
							// declaring it.
							throw sneakyThrow(t);
						}
					}					
						
					@Override
					public void view(BackgroundTask.TaskResult res)
					{
						super.view(res);
						
						// Success needs code 0 and a body. The body's entry2 becomes the order
						// number in the completion dialog, and the progress indicator is hidden
						// after the dialog is shown.
						if (res.code == 0 && res.data != null)
						{
							CResWRTrE2729 body = (CResWRTrE2729) res.data;
							showCompleteDialogCancel(orderInfo,
													 body.entry2, 
													 orderInfo.getEventName(),
													 orderInfo.getOriginalOrderNumber(),
													 orderInfo.getOrderNumber());
							main.hideProgress();
						}
						else
						{
							main.hideProgress();
							
							// On failure the message first goes to the password-failure handling
							// and is then shown as the server's message.
							setAccountPasswordFail(res.message);
							
							OrderDialogs.showServerMessageDialog(getContext(), res.message);
						}
					}
				};
				
				(new CWRNetworkBase(mContext)).execute(task);
				
			}
		},
		2,
		mCurrentOrderData.mOrderNo 			   ,
		changeType                             ,
		"[취소] 주문확인");
    	
		// Kept in mDialog so isShowDialog blocks further taps while it is open.
		dialog.show();
		
		mDialog = dialog;
	}
	private void onBtnModify()
	{
		if (mCurrentOrderData == null)
		{
			if(! isShowDialog())
			{
				mDialog = DialogHelper.showAlert(mContext,
											     "정정가능 정보가 없습니다. " +
											     "미체결 버튼을 클릭하여 정정하실 내역을 선택하세요.",
											     0);
			}
			return;
		}
		
		// A modify validates both the price and the amount, unlike a cancel.
		final COrderInfo orderInfo = checkAndFillTopInfoPriceAmount(mCounterEtOrderPrice,
																	mCounterEtOrderAmount,
																	mCurrentOrderType,
																	null,
																	eventNullDialogMessage);
		if (orderInfo == null)
		{
			return;
		}

		int changeType;
		try
		{
            changeType = getTopEventInfoChangeType();
		}
		catch (Exception e)
		{
			if(! isShowDialog())
			{
				mDialog = DialogHelper.showAlert(mContext,
					                             "종목 정보가 올바르지 않습니다. 새로고침 수행 후 다시 시도해주세요.",
					                             0);
			}
            return;
		}

		Dialog dialog = OrderDialogs.showMcOrderConfirmDialog(mContext,
    												   orderInfo,
    												   new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog,
								int which)
			{
				final CBaseActivity main = (CBaseActivity) mContext;
				// As with cancel, whole versus partial comes from the amount field's read-only
				// state when the dialog is confirmed.
				final boolean isModifyAll = mCounterEtOrderAmount.isReadOnly();
				
				if (main.isShowProgress()) return;
				
				main.showProgress();
				
				BackgroundTask.Task task = new BackgroundTask.Task()
				{
					@Override
					public Object run()
					{
						try
						{
							NetworkFacade net = NetworkFacade.getInstance();
							try
							{
								net.connect();

								// Same layout as the cancel packet, except that the validated
								// order's own number, zero-padded to 10, comes before the picked
								// order number.
								net.send("E2727",
									net.request("E2727",
	                                                                        		new String[]
									{
	                                                                                    orderInfo.account.getAccountNo() ,							                        // 계좌번호
	                                                                            	" " ,
	                                                                		        orderInfo.account.getExtra().toString()   ,					            // 계좌 Hash 비밀번호
	                                                                		        NumericText.padLeft(orderInfo.getEventCode(), 6, "0")  ,    // 종목코드
	                                                                		        NumericText.padLeft(isModifyAll ? " " : orderInfo.getOriginalOrderNumber(), 12, isModifyAll ? " " : "0"),	// 원주문번호
																					NumericText.padLeft(orderInfo.getOrderNumber(), 10, "0"),             // 주문번호
																					NumericText.padLeft(mCurrentOrderData.mOrderNo, 10, "0"),
																					isModifyAll ? "1" : "2",
	                                                                		        " "  ,
	                                                                		        GlobalConfig.secondaryValue  ,
	                                                                		        "E"         ,
																				orderInfo.getPin()															// 계좌 상품코드
	                                                                        	})
									);
								CWRDataManager dm = net.getDataManager();

								if (Logger.enabled) Logger.debug(TAG,
															 "dm.isError : " + dm.isError);
								if(dm.isError) {
									throw new Exception(dm.errMsg);
								}

								return dm.getBodyInfo();
							}
							catch (Exception e)
							{
								throw e;
							}
							finally
							{
								if (net != null)
								{
									net.disconnect();
								}
							}
						}
						catch (Throwable t)
						{
							throw sneakyThrow(t);
						}
					}					
						
					@Override
					public void view(BackgroundTask.TaskResult res)
					{
						super.view(res);

						// Success needs code 0 and a body; entry2 of the E2727 body becomes the
						// number shown in the modify completion dialog.
						if (res.code == 0 && res.data != null)
						{
							CResWRTrE2727 body = (CResWRTrE2727) res.data;
							showCompleteDialogModify(orderInfo,
													 body.entry2, 
													 orderInfo.getEventName(),
													 orderInfo.getOriginalOrderNumber(),
													 orderInfo.getOrderNumber());
							main.hideProgress();
						}
						else
						{
							main.hideProgress();
							
							setAccountPasswordFail(res.message);
							
							OrderDialogs.showServerMessageDialog(getContext(), res.message);
						}
					}
				};
				
				(new CWRNetworkBase(mContext)).execute(task);
				
			}
		},
    	1,
    	mCurrentOrderData.mOrderNo ,
		changeType,
    	"[정정] 주문확인");
		                                        
		dialog.show();
		
		mDialog = dialog;
	}
	
	
	/**
	 * Shows the type's name and keeps the type as the button's tag.
	 */
	private void setSelectOrderType(COrderType type)
	{
		mCurrentOrderType = type;
		mSelectBtnOrderType.setTag(type);
		mSelectBtnOrderType.setText(type.name);
		// Dependency updating.
		int priceVisibility = View.INVISIBLE;
		// Enabled types make the price field editable and show the current-price and asking-price
		// buttons; other types disable the field and hide both buttons.
		if (type.enabled)
		{
			ViewUtils.setViewEnabled(mCounterEtOrderPrice, true);
            priceVisibility = View.VISIBLE;
		}
		else
		{
			ViewUtils.setViewEnabled(mCounterEtOrderPrice, false);
		}
		mBtnPriceCurrent.setVisibility(priceVisibility);
		mBtnPriceAsking.setVisibility(priceVisibility);
		
		// Keeps the asking-price view's overtime mode in line with the selected type, changing it
		// only on a mismatch.
		boolean isOvertime = COrderType.isOvertimeOrderType(type.code);
		if(isOvertime != mTopLayer.mAskingPriceView.isOvertime())
		{
			mTopLayer.mAskingPriceView.setIsOvertime(isOvertime);
		}
	}	
	

	@Override
	public void onSelected(CAskingPriceInfo info)
	{
		// Called when an asking-price row is picked and fills in its price.
		mCounterEtOrderPrice.setText(info.price);
	}
	
	private void showCompleteDialogCancel(final COrderInfo info,
			final String orderNo,
			final String eventName,
			final String originalOrderNumber,
			final String orderNumber)
	{
		// The change type is read again for the completion dialog. If that fails, only an alert is
		// shown and the form is not cleared.
		int changeType;
		try
		{
			changeType = getTopEventInfoChangeType();
		}
		catch (Exception e)
		{
			DialogHelper.showAlert(mContext,
                    "종목 정보가 올바르지 않습니다. 새로고침 수행 후 다시 시도해주세요.",
                    0);
			return;
		}


		// Kind 2 marks a cancel and 1 a modify, the same values passed to the confirmation dialog.
		Dialog dialog = OrderDialogs.showOrderCompleteDialog(mContext,
				info, 2, orderNo,
				mCurrentOrderData.mOrderNo, changeType, "[취소] 주문완료", eventName, originalOrderNumber, orderNumber);

		dialog.show();
		mDialog = dialog;

		// Clearing comes after the dialog is built, because the dialog reads
		// mCurrentOrderData.mOrderNo.
		clearData();
	}
	
	private void showCompleteDialogModify(final COrderInfo info,
										  final String orderNo,
										  final String eventName,
										  final String originalOrderNumber,
										  final String orderNumber)
	{
		int changeType;
		try
		{
			changeType = getTopEventInfoChangeType();
		}
		catch (Exception e)
		{
			DialogHelper.showAlert(mContext,
								   "종목 정보가 올바르지 않습니다. 새로고침 수행 후 다시 시도해주세요.",
								   0);
			return;
		}
		
		
		Dialog dialog = OrderDialogs.showOrderCompleteDialog(mContext,
															info, 1,
															 orderNo,
															 mCurrentOrderData.mOrderNo,
															 changeType,
															 "[정정] 주문완료",
															 eventName,
															 originalOrderNumber,
															 orderNumber);

		dialog.show();
		mDialog = dialog;

		// Like the cancel path, this clears the form only after the completion dialog has read the
		// picked order's number.
		clearData();
	}
	
	/**
	 * 검사 예외를 선언 없이 그대로 다시 던진다.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The unchecked cast is not checked at run time, so the original exception passes through
		// unchanged. The RuntimeException return type lets callers write throw sneakyThrow(t).
		throw (T) thrown;
	}
	
}
