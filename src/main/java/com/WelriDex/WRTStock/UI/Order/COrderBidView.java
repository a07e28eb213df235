/*
 * Runs a buy-order panel: it lets the user pick an order type, a credit type, a price and a
 * quantity, then sends a cash order (E2721), a credit order (E2722), a CMA-RP full sale (E2725) or
 * a quantity lookup (E2737). Button clicks go through mBidListenr to handlers. The handlers
 * validate input with the base-class checkAndFillTopInfo* helpers and usually show a confirm
 * dialog. Each confirm starts a BackgroundTask that connects NetworkFacade, sends one request and
 * disconnects in finally. The task's view() then hides progress and shows a completion or
 * server-message dialog. The top event mode picks the path: mode 1 is cash and mode 2 is credit. A
 * price handed over in the bundle is kept in mBundlePrice until the next item change consumes it.
 */
package com.WelriDex.WRTStock.UI.Order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.WelriDex.WRTStock.Data.CCreditType;
import com.WelriDex.WRTStock.Data.COrderInfo;
import com.WelriDex.WRTStock.Data.COrderType;
import com.WelriDex.WRTStock.Data.GlobalConfig;
import com.WelriDex.WRTStock.Data.Network.Res.CResWRTrE2721;
import com.WelriDex.WRTStock.Data.Network.Res.CResWRTrE2722;
import com.WelriDex.WRTStock.Data.Network.Res.CResWRTrE2725;
import com.WelriDex.WRTStock.Data.Network.Res.CResWRTrE2737;
import com.WelriDex.WRTStock.Network.CWRDataManager;
import com.WelriDex.WRTStock.Network.CWRNetworkBase;
import com.WelriDex.WRTStock.Network.NetworkFacade;
import com.WelriDex.WRTStock.R;
import com.WelriDex.WRTStock.util.OrderDialogs;
import com.WelriDex.WRTStock.util.DisplayFormat;
import com.WelriDex.WRTStock.util.NumericText;
import com.WelriDex.WRTStock.util.PacketUtil;

import common.Data.CEventInfo;
import common.Data.DeviceInfoManager;
import common.Data.Network.CPacketBody;
import common.Data.Network.Res.CTR_QT03;
import common.UI.CBaseActivity;
import common.UI.CCommonActivity;
import common.UI.Component.COrderEditText;
import common.UI.Interest.Current.CAskingPriceInfo;
import common.UI.Interest.Current.CInterestCurrentActivity;
import common.UI.Interest.Detail.CInterestActivity;
import common.UI.Menu.IContentPageEventListener;
import common.UI.Order.COrderBidInfo;
import common.UI.Order.COrderNumber;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.DialogHelper;
import common.util.Logger;
import common.util.ViewUtils;
import common.util.ViewUtil;

import java.util.List;

/**
 * Also serves as an IContentPageEventListener. onSelected fills the price from an asking-price
 * pick, and preContentPageOut drops the shared connection when the page leaves.
 */
public class COrderBidView extends COrderBaseFrameView implements IContentPageEventListener {
	protected final static String TAG = COrderBidView.class.getSimpleName();

	/**
	 * Passed as the message argument to every checkAndFillTopInfo* call in this class.
	 */
	private static final String eventNullDialogMessage = "종목을 먼저 선택하세요.";

	private LinearLayout mLayerCreditType;
	private LinearLayout mLayerCashType;

	private Button mSelBoxBtnOrderType;
	private Button mSelBoxBtnCreditType;
	private COrderEditText mCounterEtOrderPrice;
	private COrderEditText mCounterEtOrderAmount;

	private Button mBtnPriceCurrent;
	private Button mBtnPriceAsking;
	private Button mBtnAmountCash;
	private Button mBtnAmountMax;
	private Button mBtnOk;
	private Button mBtnCMARp;
	
	/**
	 * The lists come from init(). The current selections always point at entries of these lists or
	 * at a dialog pick from them.
	 */
	private List<COrderType> mDataSourceOrderType;
	private List<CCreditType> mDataSourceCreditType;
	private COrderType mCurrentOrderType;
	/**
	 * Set in init() before any view exists, so the credit path has a type even if the selector is
	 * never touched.
	 */
	private CCreditType mCurrentCreditType;

	/**
	 * Held only until the first attach, then cleared so its bid info is read once.
	 */
	private Bundle mBundle;
	/**
	 * Bundle bid price waiting for the next onNewEventValueChanged. A value of zero means nothing
	 * is pending.
	 */
	private COrderNumber mBundlePrice = new COrderNumber();
	/**
	 * Makes onFirstAttachedToWindow run its body only once per instance.
	 */
	private boolean isattatched = false;


	public COrderBidView(Context context) {
		super(context);

		init();
	}

	public COrderBidView(Context context, Bundle bundle) {
		super(context, bundle);
		mBundle=bundle;

		init();
	}

	public COrderBidView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	/**
	 * Full reset after a completed order: both selectors go back to their first entries and the
	 * inputs are cleared. It needs the views from initView.
	 */
	private void clearData() {
		setSelectOrderType(mDataSourceOrderType.get(0));
		setSelectCreditType(mDataSourceCreditType.get(0));

		clearDataForEventChange();
	}

	/**
	 * Clears only price and quantity and re-enables both quantity buttons, keeping the chosen
	 * order and credit types. Used on account and item changes.
	 */
	private void clearDataForEventChange() {
		mCounterEtOrderPrice.setText("");
		mCounterEtOrderAmount.setText("");

		ViewUtils.setViewEnabled(mBtnAmountMax, true);
		ViewUtils.setViewEnabled(mBtnAmountCash, true);
	}

	/**
	 * Both lists must be non-empty, because every get(0) here and in clearData and initView would
	 * throw otherwise.
	 */
	private void init() {
		mDataSourceOrderType = COrderType.getAllOrderTypes();
		mDataSourceCreditType = CCreditType.getSelfCreditTypeList();
		mCurrentCreditType = mDataSourceCreditType.get(0);
	}

	
	/**
	 * Asks the server for the orderable quantity. With isMax false, cash mode fills the field from
	 * entry12.
	 */
	private void onAmountAvailable() {
		processRequestAmountTr(false);
	}
	
	/**
	 * In cash mode the flag makes the reply's entry8 fill the field. In credit mode the flag makes
	 * no difference.
	 */
	private void onAmountMax() {
		// 현금 현금매수 -- 최대수량
		processRequestAmountTr(true);
	}
	
	/**
	 * Only the item and order type are checked, not price or quantity, because the E2725 request
	 * carries account fields only.
	 */
	private void onBidCMARp() {
		// 현금 신용매수 RP
		COrderInfo orderInfo = checkAndFillTopInfo(mCurrentOrderType, eventNullDialogMessage);
		if(orderInfo == null) return;

		processCMARpAllAsk(orderInfo);
	}
	
	/**
	 * When the item carries a risk-notice flag, its notice is shown first and the order goes on
	 * only when that alert's close button is pressed.
	 */
	private void onBidOk() {
		// 현금 신용매수 매수
		if (mEventInfo.getInvestmentFiskNoticeFlag()) {
			DialogHelper.showAlert(getContext(), mEventInfo.getNotiMsg(),
					0)
					.setPositiveButton("닫기", new Dialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							processBidOK();
						}
					});
		}else{
			processBidOK();
		}

	}

	/**
	 * An order type is required before the price and quantity checks. A null orderInfo means
	 * validation failed, so the method stops. Mode 1 goes to cash and mode 2 to credit; any other
	 * mode does nothing.
	 */
	private void processBidOK() {
		if(mCurrentOrderType == null) {
			if(!isShowDialog())
				mDialog = DialogHelper.showAlert(mContext, "주문구분을 확인하세요.", 0);

			return;
		}

		COrderInfo orderInfo = checkAndFillTopInfoPriceAmount(mCounterEtOrderPrice, mCounterEtOrderAmount, 
				mCurrentOrderType, mCurrentCreditType, eventNullDialogMessage);
		if(orderInfo == null) return;

		switch(getTopEventMode()) {
		case 1:
			processBidOKCash(orderInfo);
			break;

		case 2:
			processBidOKCredit(orderInfo);
			break;
		}
	}

	/**
	 * The price digit type is read before the dialog opens. If reading it throws, the user gets a
	 * refresh alert and no dialog is built.
	 */
	private void processBidOKCash(final COrderInfo orderInfo) {
		final COrderInfo popupInfo = orderInfo; 
		
		int priceDigit;
		try {
			priceDigit = getTopEventInfoChangeType();
		} catch (Exception e) {
			if(!isShowDialog())
				mDialog = DialogHelper.showAlert(mContext, "종목 정보가 올바르지 않습니다. 새로고침 수행 후 다시 시도해주세요.", 
						0);
			return;
		}
		
		Dialog dialog = OrderDialogs.showCashOrderConfirmDialog(
				mContext, 
				popupInfo, 
				new Dialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final CBaseActivity activity = (CBaseActivity) mContext;
						// A request already in progress makes a repeated confirm tap do nothing,
						// which keeps an order from being sent twice.
						if(activity.isShowProgress()) return;
						
						activity.showProgress();
						
						BackgroundTask.Task task = new BackgroundTask.Task() {
							@Override
							public Object run() throws Exception {
								// Each order opens its own connection and the finally block closes
								// it, whether the send succeeds or throws.
								NetworkFacade nb = NetworkFacade.getInstance();
								
								try {
									nb.connect();
									
									String oriOrderNo = orderInfo.getOrderNumber();
									// When the order type is not enabled, the 10-digit field
									// carries "0", which is padded to ten zeros. Otherwise it
									// carries getOrderNumber().
									if(!popupInfo.orderType.enabled) oriOrderNo = "0";
									
									// The field order must match the E2721 layout. The event code
									// is zero-padded to 6, so "5930" becomes "005930". The
									// original order number is padded to 12 and the next field to
									// 10, followed by the type code and subcode, a blank,
									// secondaryValue, "E" and the PIN.
									nb.send(
											"E2721",
											nb.request(
													"E2721",
													new String[] {
															popupInfo.account.getAccountNo(),
															" ",
															popupInfo.account.getExtra().toString(),
															NumericText.padLeft(popupInfo.getEventCode(), 6, "0"),
															NumericText.padLeft(popupInfo.getOriginalOrderNumber(), 12, "0"), 
															
															NumericText.padLeft(oriOrderNo, 10, "0"),
															
															popupInfo.orderType.code,
															popupInfo.orderType.subCode,
															" ",
															GlobalConfig.secondaryValue, "E", popupInfo.getPin()}));
									CWRDataManager dm = nb.getDataManager();
									// An error reported by the data manager becomes an exception,
									// so run() fails instead of returning a body.
									if(dm.isError) throw new Exception(dm.errMsg);
									
									return dm.getBodyInfo();
								} catch(Exception e) {
									throw e;
								} finally {
									if(nb != null) nb.disconnect();
								}
							}
							@Override
							public void view(BackgroundTask.TaskResult result) {
								super.view(result);
								
								// Progress is hidden before branching, so it clears on both
								// success and failure.
								activity.hideProgress();

								// On success, the reply's entry1 is passed to the completion
								// dialog as the order number.
								if(result.code == 0 && result.data != null) {
									CResWRTrE2721 reply = (CResWRTrE2721) result.data;
									showCompleteDialogCash(orderInfo, reply.entry1, popupInfo.getEventName(), popupInfo.getOriginalOrderNumber());
								} else {
									// On failure, the error code first goes to
									// setAccountPasswordFail, and then the server's message is
									// shown.
									setAccountPasswordFail(result.errorCode);
									OrderDialogs.showServerMessageDialog(
											COrderBidView.this.getContext(), 
											result.message);
								}
							}
						};
						new CWRNetworkBase(mContext).execute(task);						
					}
		}, 1, priceDigit, "[현금매수] 주문확인", mCurrentOrderType.enabled);
		// Storing the dialog in mDialog lets isShowDialog block other dialogs and clicks while it
		// is open.
		dialog.show();
		mDialog = dialog;
	}

	/**
	 * Follows the same flow as the cash path. It differs in the E2722 fields, the confirm text and
	 * the extra credit-type label taken from the selector button.
	 */
	private void processBidOKCredit(final COrderInfo orderInfo) {
		final COrderInfo popupInfo = orderInfo; 

		int priceDigit = 0;
		
		try {
			priceDigit= getTopEventInfoChangeType(); 
		}catch(Exception e) {
			if(!isShowDialog())
				mDialog = DialogHelper.showAlert(mContext, "종목 정보가 올바르지 않습니다. 새로고침 수행 후 다시 시도해주세요.", 
						0);
			return;
		}

		// The date is taken when the dialog is built, not when confirm is pressed, with slashes
		// removed so only the digits are sent.
		final String DAECHUL_IL = DisplayFormat.removeSlashes(DisplayFormat.formatToday());

		Dialog dialog = OrderDialogs.showCreditOrderConfirmDialog(mContext, orderInfo,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final CBaseActivity activity = (CBaseActivity) mContext;
						if(activity.isShowProgress()) return;
						
						activity.showProgress();
						
						BackgroundTask.Task task = new BackgroundTask.Task() {
							@Override
							public Object run() throws Exception {
								NetworkFacade nb = NetworkFacade.getInstance();
								
								try {
									nb.connect();

									String oriOrderNo = orderInfo.getOrderNumber();
									if(!popupInfo.orderType.enabled) oriOrderNo = "0";
									
									nb.send(
											"E2722",
											nb.request(
													"E2722",
													new String[] {
															popupInfo.account.getAccountNo(),
															" ",
															popupInfo.account.getExtra().toString(),

															NumericText.fitRight(popupInfo.getEventCode(), 12, " "),
															NumericText.padLeft(popupInfo.getOriginalOrderNumber(), 12, "0"), 

															NumericText.padLeft(oriOrderNo, 10, "0"),

															popupInfo.orderType.code,
															popupInfo.orderType.subCode,

															"3",
															DAECHUL_IL,
															" ",
															GlobalConfig.secondaryValue, "E", popupInfo.getPin()}));
									CWRDataManager dm = nb.getDataManager();
									if(dm.isError) throw new Exception(dm.errMsg);
									
									return dm.getBodyInfo();						
								} catch(Exception e) {
									throw e;
								} finally {
									if(nb != null) nb.disconnect();
								}
							}
							@Override
							public void view(BackgroundTask.TaskResult result) {
								super.view(result);
								
								activity.hideProgress();

								if(result.code == 0 && result.data != null) {
									CResWRTrE2722 reply = (CResWRTrE2722) result.data;
									// Passes an empty group order number and an empty credit type
									// code along with reply.entry1, so getCreditTypeName receives
									// "".
									showCompleteDialogCredit(orderInfo, reply.entry1, "",popupInfo.getEventName(), popupInfo.getOriginalOrderNumber(), "");
								} else {
									setAccountPasswordFail(result.errorCode);
									OrderDialogs.showServerMessageDialog(
											COrderBidView.this.getContext(), 
											result.message);
								}
							}
						};
						new CWRNetworkBase(mContext).execute(task);							
					}
				}, 1, priceDigit, "[신용매수] 주문확인", mSelBoxBtnCreditType.getText().toString(), null, mCurrentOrderType.enabled);
		dialog.show();
		mDialog = dialog;
	}
	
	/**
	 * The confirm dialog sends E2725 with the account fields, six blanks, secondaryValue, "E" and
	 * the PIN. Unlike the order paths, success shows a plain message and does not reset the form.
	 */
	private void processCMARpAllAsk(final COrderInfo orderInfo) {
		Dialog dialog = OrderDialogs.showCmaRpConfirmDialog(mContext, orderInfo,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					final CBaseActivity activity = (CBaseActivity) mContext;
					if(activity.isShowProgress()) return;
					
					activity.showProgress();
					
					BackgroundTask.Task task = new BackgroundTask.Task() {
						@Override
						public Object run() throws Exception {
							NetworkFacade nb = NetworkFacade.getInstance();
							
							try {
								nb.connect();
								
								nb.send(
										"E2725",
										nb.request(
												"E2725",
												new String[] {
														// IN Block
														orderInfo.account.getAccountNo(), " ", orderInfo.account.getExtra().toString(),
														" ", " ", " ", " ", " ",
														" ",
														GlobalConfig.secondaryValue, "E", orderInfo.getPin()}));
								CWRDataManager dm = nb.getDataManager();
								if(Logger.isDebug) 
									Logger.debug(TAG, "dm.isError : " + dm.isError);					
								if(dm.isError) throw new Exception(dm.errMsg);
								
								return dm.getBodyInfo();	
							} catch(Exception e) {
								throw e;
							} finally {
								if(nb != null) nb.disconnect();
							}
						}
						@Override
						public void view(BackgroundTask.TaskResult result) {
							super.view(result);

							if(result.code == 0 && result.data != null) {
								CResWRTrE2725 reply = (CResWRTrE2725) result.data;
								
								String msg = "CMA-RP 전액매도가 완료되었습니다.";
								
								Dialog dialog=OrderDialogs.showMessageDialog(
										mContext, 
										orderInfo, 
										"주문 완료",
										msg);
										dialog.show();
										mDialog = dialog;
								
								// Progress is hidden in both branches, after the success dialog or
								// before the failure handling.
								activity.hideProgress();
							} else {
								activity.hideProgress();
								
								setAccountPasswordFail(result.errorCode);
								OrderDialogs.showServerMessageDialog(
										mContext, 
										result.message);
							}
						}
					};
					new CWRNetworkBase(mContext).execute(task);
				}
			}
		);
		dialog.show();
		mDialog = dialog;	
	}
	
	/**
	 * In credit mode (2), entry14 always fills the quantity, whatever isMax says. In cash mode,
	 * entry8 is used for the maximum and entry12 for the available quantity.
	 */
	private void setPossibleAmount(CResWRTrE2737 reply, COrderInfo orderInfo, boolean isMax) {
		if(getTopEventMode() == 2) {
			mCounterEtOrderAmount.setText(reply.entry14);
		} else {
			if(isMax) {
				mCounterEtOrderAmount.setText(reply.entry8);				
			} else {
				mCounterEtOrderAmount.setText(reply.entry12);	
			}
		}
	}	
	
	/**
	 * The price is validated with the extra flag set to false. The progress check keeps a second
	 * lookup from starting while one is running.
	 */
	private void processRequestAmountTr(final boolean isMax) {
		final COrderInfo orderInfo = checkAndFillTopInfoPrice(mCounterEtOrderPrice, mCurrentOrderType, eventNullDialogMessage, false);
		if(orderInfo == null) return;
		
		final CBaseActivity activity = (CBaseActivity) mContext;
		if(activity.isShowProgress()) return;
		
		activity.showProgress();
		
		BackgroundTask.Task task = new BackgroundTask.Task() {
			@Override
			public Object run() throws Exception {
				NetworkFacade nb = NetworkFacade.getInstance();
				
				try {
					nb.connect();

					nb.send(
							"E2737",
							nb.request(
								"E2737",
								(getTopEventMode()==2)?
									new String[] {
										orderInfo.account.getAccountNo(), " ",
										GlobalConfig.secondaryValue,
										NumericText.padLeft(orderInfo.getEventCode(), 6, "0"),
										NumericText.padLeft(orderInfo.getOrderNumber(), 10, "0"),
										" ",
										orderInfo.orderType.code,
										"1" // Option='0'현금매수'1'신용매수(1)
									}
									:
									new String[] {
										orderInfo.account.getAccountNo(), " ",
										GlobalConfig.secondaryValue,
										NumericText.padLeft(orderInfo.getEventCode(), 6, "0"),
										NumericText.padLeft(orderInfo.getOrderNumber(), 10, "0"),
										" ",
										orderInfo.orderType.code,
										"0" // Option='0'현금매수'1'신용매수(1)
									}
							)
					);
					CWRDataManager dm = nb.getDataManager();
					if (Logger.isDebug) {
						Logger.debug(TAG, "dm.isError : " + dm.isError);
					}
					if (dm.isError)
						throw new Exception(dm.errMsg);

					return dm.getBodyInfo();
				} catch (Exception e) {
					throw e;
				} finally {
					if (nb != null) {
						nb.disconnect();
					}
				}
			}

			@Override
			public void view(BackgroundTask.TaskResult result) {
				super.view(result);

				if (result.code == 0 && result.data != null) {
					// The quantity field is filled before progress is hidden.
					setPossibleAmount((CResWRTrE2737) result.data, orderInfo, isMax);

					activity.hideProgress();
				} else {
					activity.hideProgress();

					setAccountPasswordFail(result.errorCode);
					// Failures here use a plain alert, not the server-message dialog the order
					// paths use.
					DialogHelper.showAlert(mContext, result.message, 0);
				}
			}
		};

		new CWRNetworkBase(mContext).execute(task);		
	
	}

	
	private void setSelectCreditType(CCreditType type) {
		mCurrentCreditType = type;
		// The selector button shows the chosen type's name.
		mSelBoxBtnCreditType.setText(mCurrentCreditType.name);
	}

	private void setSelectOrderType(COrderType type) {
		mCurrentOrderType = type;
		mSelBoxBtnOrderType.setText(mCurrentOrderType.name);

		int visibility;
		// An enabled type opens the price field and fills it with the current price only when that
		// value parses above zero; otherwise the field is left blank. A disabled type clears and
		// locks the field and hides both price helper buttons. INVISIBLE keeps their layout space.
		if(mCurrentOrderType.enabled) {
			visibility = View.VISIBLE;

			mCounterEtOrderPrice.setText(PacketUtil.parseLongSafe(mCurrPrice.getValue()) > 0 ? mCurrPrice.getValue() : "");
			ViewUtils.setViewEnabled(mCounterEtOrderPrice, true);
		} else {
			visibility = View.INVISIBLE;

			mCounterEtOrderPrice.setText("");
			ViewUtils.setViewEnabled(mCounterEtOrderPrice, false);
		}

		mBtnPriceCurrent.setVisibility(visibility);
		mBtnPriceAsking.setVisibility(visibility);

		// The asking-price view's overtime mode is switched only when it differs from what this
		// order type needs.
		boolean requireOtService = COrderType.isOvertimeOrderType(mCurrentOrderType.code);
		if(requireOtService != mTopLayer.mAskingPriceView.isOvertime()) {
			mTopLayer.mAskingPriceView.setIsOvertime(requireOtService);
		}
	}

	/**
	 * If the digit type cannot be read, the alert is shown and the method returns before
	 * clearData, so the entered values stay.
	 */
	private void showCompleteDialogCash(COrderInfo orderInfo, String ordNo, String orgOrdNo, String amount) {
		final Context context = mContext;
		COrderInfo completeOrderInfo = orderInfo;

		int chaneType;
		try {
			chaneType = getTopEventInfoChangeType();
		} catch (Exception e) {
			DialogHelper.showAlert(context, "종목 정보가 올바르지 않습니다. 새로고침 수행 후 다시 시도해주세요.", 
					0);
			return;
		}

		// This completion dialog is not stored in mDialog. The form is reset right after it is
		// shown.
		OrderDialogs.showCashOrderCompleteDialog(context, ordNo, completeOrderInfo, orgOrdNo, amount, 
				1, chaneType, "[현금매수] 주문완료", mCurrentOrderType.enabled)
			.show();

		clearData();
	}

	/**
	 * Mirrors the cash completion flow, adding the credit type name and group order number to the
	 * dialog.
	 */
	private void showCompleteDialogCredit(COrderInfo orderInfo, String ordNo, String grpOrdNo, String orgOrdNo, String amount, String creditTypeCode) {
		final Context context = mContext;
		COrderInfo completeOrderInfo = orderInfo;

		int chaneType;
		try {
			chaneType = getTopEventInfoChangeType();
		} catch (Exception e) {
			DialogHelper.showAlert(context, "종목 정보가 올바르지 않습니다. 새로고침 수행 후 다시 시도해주세요.", 
					0);
			return;
		}

		OrderDialogs.showCreditOrderCompleteDialog(
				context, ordNo, completeOrderInfo, orgOrdNo, amount, 1, 
				chaneType, "[신용매수] 주문완료", 
				CCreditType.getCreditTypeName(creditTypeCode), grpOrdNo, 
				mCurrentOrderType.enabled).show();

		clearData();
	}


	// Implement
	@Override
	protected void initView() {
		// The order panel is inflated into the parent frame's content layer so that it fills it.
		// Every button shares mBidListenr.
		View viewBid = LayoutInflater.from(mContext).inflate(
					R.layout.ui_order_bid_view, null, false);
		mTopLayer.mLayerContent.addView(viewBid, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		mLayerCreditType = (LinearLayout) viewBid.findViewById(R.id.ui_order_bid_layer_credittype);
		mLayerCashType = (LinearLayout) viewBid.findViewById(R.id.ui_order_bid_layer_cashtype);
		mSelBoxBtnOrderType = (Button) viewBid.findViewById(R.id.ui_order_bid_selboxbtn_ordertype);
		mSelBoxBtnOrderType.setOnClickListener(mBidListenr);
		mSelBoxBtnCreditType = (Button) viewBid.findViewById(R.id.ui_order_bid_selboxbtn_credittype);
		mSelBoxBtnCreditType.setOnClickListener(mBidListenr);
		mCounterEtOrderPrice = (COrderEditText) viewBid.findViewById(R.id.ui_order_bid_et_order_price);
		mCounterEtOrderAmount = (COrderEditText) viewBid.findViewById(R.id.ui_order_bid_et_order_amount);

		mCounterEtOrderPrice.setOrderEditText("주문단가", 10);
		mCounterEtOrderAmount.setOrderEditText("주문수량", 12);

		mBtnPriceCurrent = (Button) viewBid.findViewById(R.id.ui_order_bid_btn_price_current);
		mBtnPriceCurrent.setOnClickListener(mBidListenr);
		mBtnPriceAsking = (Button) viewBid.findViewById(R.id.ui_order_bid_btn_price_asking);
		mBtnPriceAsking.setOnClickListener(mBidListenr);
		mBtnAmountCash = (Button) viewBid.findViewById(R.id.ui_order_bid_btn_amount_cashbase);
		mBtnAmountCash.setOnClickListener(mBidListenr);
		mBtnAmountMax = (Button) viewBid.findViewById(R.id.ui_order_bid_btn_amount_max);
		mBtnAmountMax.setOnClickListener(mBidListenr);
		mBtnOk = (Button) viewBid.findViewById(R.id.ui_order_bid_btn_ok);
		mBtnOk.setOnClickListener(mBidListenr);
		mBtnCMARp = (Button) viewBid.findViewById(R.id.ui_order_bid_btn_cma_rp);
		mBtnCMARp.setOnClickListener(mBidListenr);

		setOrderTopLayerUtilButtonTextTitle("관심\n종목");
		// Tab 1 is selected, and its layout is applied directly through
		// onOrderTopLayerTabSelected.
		setOrderTopLayerTabSelection(1);
		onOrderTopLayerTabSelected(1);

		// This must come after the price field and price buttons are found, because
		// setSelectOrderType writes to them.
		setSelectOrderType(mDataSourceOrderType.get(0));
		setSelectCreditType(mDataSourceCreditType.get(0));
	}

	@Override
	protected void onFirstAttachedToWindow() {
		// The guard makes the bundle hand-over happen only once.
		if(isattatched) return;
		isattatched = true;

		// The bid info handed over in the bundle is consumed only once
		COrderBidInfo bidInfo;
		if(mBundle != null) {
			// The parcelable is read and then removed from the bundle, and the bundle field is
			// dropped, so a later pass cannot reuse it.
			bidInfo = (COrderBidInfo) mBundle.getParcelable("_intent_bk_bidinfo");
			mBundle.putParcelable("_intent_bk_bidinfo", null);
			mBundle = null;
		} else {
			bidInfo = null;
		}

		// Without bid info, the device's current item is shown. With bid info, the item is loaded
		// by its code and the bid price is held for the next item-change callback.
		if(bidInfo == null) {
			setEventInfo(DeviceInfoManager.getInstance().getEventInfo());
		} else {
			setEventInfo(ViewUtil.loadEventInfoById(mContext, bidInfo.mEventCode));
			mBundlePrice.setValue(bidInfo.getPrice());
		}

		// The superclass runs only after the item has been set.
		super.onFirstAttachedToWindow();
	}

	private OnClickListener mBidListenr = new OnClickListener() {
		@Override
		public void onClick(View v) {
            // Clicks are ignored while any dialog is open. Each branch below matches the clicked
            // view by identity.
            if (isShowDialog()) {
                return;
            }

			if(v == mSelBoxBtnOrderType) {
				mDialog = OrderDialogs.showOrderTypeDialog(
						mContext, 
						mDataSourceOrderType, 
						new COrderType.OrderTypeSelectListener() {
							@Override
							public void selectedCodeType(COrderType selectedItem) {
                                setSelectOrderType(selectedItem);
							}
						});
			} else if(v == mSelBoxBtnCreditType) {
                mDialog = OrderDialogs.showCreditTypeDialog(
						mContext, 
						mDataSourceCreditType, 
						new CCreditType.CreditTypeListener() {
							@Override
							public void selectedCreditType(CCreditType selectedItem) {
                                setSelectCreditType(selectedItem);
							}
						});
			} else if(v == mBtnPriceCurrent) {
				// Fills the price with the top layer's current price, converted to text.
				mCounterEtOrderPrice.setText(""+getTopEventInfoCurrentPrice());
			} else if(v == mBtnPriceAsking) {
				// Opens the asking-price screen with 32 for overtime order types or 31 otherwise.
				// Request code 19998 is matched in onLayoutActivityResult, which writes the
				// returned price.
				if(mCurrentOrderType == null) return;
				
				CBaseActivity context = (CBaseActivity) mContext;
				
		        Intent intent = new Intent(
		        		mContext, 
		        		CInterestCurrentActivity.class);
		        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        intent.putExtra("_intent_interest_current_type", 
		        		COrderType.isOvertimeOrderType(mCurrentOrderType.code) ? 
		        		32 : 
		        		31);
		        context.startActivityForResult(
		        		intent, 
		        		19998);				
			} else if(v == mBtnAmountCash) {
				onAmountAvailable();
			} else if(v == mBtnAmountMax) {
				onAmountMax();
			} else if(v == mBtnOk) {
				onBidOk();
			} else if(v == mBtnCMARp) {
				onBidCMARp();
			}
		}
	};
	
	@Override
	public void preContentPageOut() {
		 // Drops the shared connection when the content page leaves.
		 ConnectionManager.getInstance().disconnect();		 
	}

	@Override
	public void onSelected(CAskingPriceInfo selectedItem) {
		// Fills the price with the price of the picked asking-price row.
		mCounterEtOrderPrice.setText(selectedItem.price);
	}

	@Override
	protected void onRequireProcessAccountChanged() {
		// The inputs are always cleared, but the base class handles the account change only when a
		// password is present.
		clearDataForEventChange();

		if(DisplayFormat.isPasswordPresent(getCurrentAccountPwd()))
			super.onRequireProcessAccountChanged();
	}
	
	@Override
	protected void onNewEventValueChanged(CTR_QT03 newTr) {
		// UI
		clearDataForEventChange();
		
		// Logic
		if(PacketUtil.parseLongSafe(mBundlePrice.getValue()) > 0) {
			mCounterEtOrderPrice.setText(mBundlePrice.getValue());
		} else {
			mCounterEtOrderPrice.setText(""+newTr.currPrice);
		}
		mBundlePrice.setValue(0L);
	}
	
	@Override
	protected void onUpdateBatchFinished() {
		// Refreshes the item info once a batch update finishes.
		requestUpdateEventInfo(true);
	}
	
	@Override
	public boolean onLayoutActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled here. Code 19998 writes the returned price and then
		// still falls through to the superclass. Code 1011 returns true even when no event info
		// came back.
		switch(resultCode) {
		case Activity.RESULT_OK:
			switch(requestCode) {
			case 19998:
				mCounterEtOrderPrice.setText(data.getStringExtra("rkco_price"));
				break;
				
			case 1011:
				Parcelable eventInfo = data.getParcelableExtra("_intent_event_info");
				if(eventInfo != null) {
					// The flag is set before the item change is applied.
					setPassUpdateViewFlag();
					onUpdateEventChanged((CEventInfo) eventInfo);
				}
				
				return true;
			}			
		}		
		
		return super.onLayoutActivityResult(
				requestCode, 
				resultCode, 
				data);
	}
	
	@Override
	protected CPacketBody[] onRunAsyncTaskReqeustUpdateEventInfo(ConnectionContext cc) {
		// NO IMPLEMENT
		return null;
	}
	
	@Override
	protected void onViewAsyncTaskReqeustUpdateEventInfo(CPacketBody[] pbs) {
		
		// NO IMPLEMENT
		
	}
	
	@Override
	protected void setGuideColorString() {
		// Sets the guide text color used by this buy panel.
		setGuideColorString("#ce482d");
	}
	
	@Override
	protected void onOrderTopLayerTabSelected(int tabIndex) {
		// Tab 2 shows the credit selector, hides the cash quantity button and relabels the buttons
		// for credit. Any other index uses the cash layout. The credit-type layer stays hidden in
		// both cases.
		switch(tabIndex) {
		default:
			mLayerCreditType.setVisibility(View.GONE);
			mSelBoxBtnCreditType.setVisibility(View.GONE);
			mBtnAmountCash.setVisibility(View.VISIBLE);
			mBtnAmountMax.setText("최대수량");
			mBtnOk.setText("현금매수");
			break;
			
		case 2:
			mLayerCreditType.setVisibility(View.GONE);
			mSelBoxBtnCreditType.setVisibility(View.VISIBLE);
			mBtnAmountCash.setVisibility(View.INVISIBLE);
			mBtnAmountMax.setText("가능수량");
			mBtnOk.setText("신용매수");
			break;
		}			
	}
	
	@Override
	protected void onOrderTopLayerButtonUtilClicked() {
        // Opens the interest list with type 4 under request code 1011. Its returned event info is
        // applied in onLayoutActivityResult.
        Intent intent = new Intent(
        		mContext, 
        		CInterestActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("_intent_interest_type", 4);
        CCommonActivity context = (CCommonActivity) mContext;
        context.startActivityForResult(
        		intent, 
        		1011);
	}
}
