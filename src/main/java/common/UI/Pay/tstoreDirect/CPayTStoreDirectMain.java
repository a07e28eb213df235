/*
 * Runs a T store in-app purchase for the product selected in CPayMain and ends with finishAsPayed
 * or finishAsFailed. requestPayment chains three helpers through nested callbacks: PurchaseHelper
 * buys the product, PurchaseVerifier checks the returned txid and sign, and PurchaseHistoryHelper
 * queries the history for a valid item. Each step starts only from the previous step's success
 * callback, and every failure after payment shows an alert whose dismissal calls finishAsFailed.
 * All three calls use the T store app id from CTR_EX_Code together with
 * mSelectedProductItem.productId.
 */
package common.UI.Pay.tstoreDirect;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.AttributeSet;

import common.Data.Network.Res.CTR_EX_Code;
import common.UI.Pay.CPayMain;
import common.billing.flow.PurchaseHelper;
import common.billing.flow.PurchaseHistoryHelper;
import common.billing.flow.PurchaseVerifier;
import common.billing.flow.model.ProductProperties;
import common.billing.flow.model.VerificationResult;
import common.util.DialogHelper;
import common.util.Logger;

import java.util.List;

public class CPayTStoreDirectMain extends CPayMain {
	private static final String TAG = CPayTStoreDirectMain.class.getSimpleName();

	public CPayTStoreDirectMain(Context context) {
		super(context);
	}

	public CPayTStoreDirectMain(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CPayTStoreDirectMain(Context context, Bundle bundle) {
		super(context, bundle);
	}
	
	@Override
	protected void requestPayment() {
		Context context = mContext;

		// When no product is selected, the method only shows a prompt to choose one.
		if( mSelectedProductItem != null ) {

			// Any isPayOk value other than Y blocks the purchase before progress is shown, so this
			// path has nothing to hide.
			if( !mSelectedProductItem.isPayOk.equals("Y") ) {
				DialogHelper.showAlert(mContext, "고객님께서는 전월 자동결제 해지 이력이 존재하거나 현재 다른 월 자동결제 상품을 이용중이시므로 해당 상품의 자동결제를 이용하실 수 없습니다." , 0 ) ;
				return ;
			}
			
			showProgress();
			Logger.info(TAG, "구매 요청 : " + CTR_EX_Code.getTStoreAppId(context) + "," + mSelectedProductItem.productId);
			

			// mContext is cast to Activity, so this view must be created with an Activity context.
			PurchaseHelper payHelper = new PurchaseHelper( (Activity) mContext, new PurchaseHelper.PaymentHandler() {

				@Override
				public void doLog(String log) {
					Logger.info(TAG, "[CReqPaymentHandler-doLog()] " + log);
				}

				// A failed payment only hides progress and shows the message. Unlike the later
				// failures, it does not call finishAsFailed.
				@Override
				public void onPaymentFailed(String message) {
					hideProgress();
					DialogHelper.showAlert(mContext, message, 0);
				}

				@Override
				public void onPaymentSuccessed(final String txid, final String sign) {
					Logger.info(TAG, "결제 성공 : " + txid);

					PurchaseVerifier payVerifier = new PurchaseVerifier(new PurchaseVerifier.VerifyHandler() {
						
						@Override
						public void onVerifySuccessed(VerificationResult result) {
							Logger.info(TAG, "상품 확인 요청 : " + CTR_EX_Code.getTStoreAppId(mContext) + "," + mSelectedProductItem.productId);

							// Verification counts only when resultCode is 0 and code is 0000. Any
							// other pair takes the else branch, which shows result.message, or a
							// fixed text when that is null.
							if (result.resultCode == 0 && result.code.equals("0000")) {
								PurchaseHistoryHelper pHelper = new PurchaseHistoryHelper( (Activity) mContext, new PurchaseHistoryHelper.PurchaseHistoryHandler() {
									
									@Override
									public void doLog(String log) {
										Logger.info(TAG, "CReqPurchaseHistory-doLog : " + log);
									}
									
									@Override
									public void onCommandFaild(String message) {
										hideProgress();
										Logger.error(TAG, "CReqPurchaseHistory-onCommandFaild : " + message);
										DialogHelper.showAlert(mContext, "[T store] 결제 정보 확인요청이 실패하여 이용하실 수 없습니다." , 0, new DialogInterface.OnDismissListener() {
											
											@Override
											public void onDismiss(DialogInterface dialog) {
												finishAsFailed();
											}
										});
									}
									
									@Override
									public void onCommandFaild(String code, String errorMessage) {
										hideProgress();
										Logger.error(TAG, "CReqPurchaseHistory-onCommandFaild : " + errorMessage + " - " +code);
										DialogHelper.showAlert(mContext, "[T store] " + errorMessage, 0, new DialogInterface.OnDismissListener() {
											
											@Override
											public void onDismiss(DialogInterface dialog) {
												finishAsFailed();
											}
										});

									}
									
									@Override
									public void onRequestPurchaseHistoryFailed(String code, String message) {
										hideProgress();
										Logger.error(TAG, "CReqPurchaseHistory-onRequestPurchaseHistoryFailed : " + code + "-" + message);
										DialogHelper.showAlert(mContext, "[T store] " + message, 0, new DialogInterface.OnDismissListener() {
											
											@Override
											public void onDismiss(DialogInterface dialog) {
												finishAsFailed();
											}
										});

									}
									
									@Override
									public void onRequestPurchaseHistorySuccessed(List<ProductProperties.ProductItem> list) {
										// Progress is hidden as soon as the history arrives,
										// before validity is checked. The first item that passes
										// isPurchaseValid is taken: in a list of two where only
										// the second passes, validItem is the second. An empty or
										// null list leaves it null and ends as failed.
										hideProgress();
										ProductProperties.ProductItem validItem = null;
										if (list != null && list.size() > 0) {
											for (ProductProperties.ProductItem checkItem : list) {
												if (PurchaseHistoryHelper.isPurchaseValid(checkItem)) {
													validItem = checkItem;
													break;
												}
											}
										}
										if (validItem == null) {
											DialogHelper.showAlert(mContext, "결제 정보 내역을 확인할 수 없습니다." , 0, new DialogInterface.OnDismissListener() {
												
												@Override
												public void onDismiss(DialogInterface dialog) {
													finishAsFailed();
												}
											});
										} else {
											DialogHelper.showMessageDialog(mContext, "T store 구매 완료" , "구매가 완료되었습니다.", 0, new DialogInterface.OnDismissListener() {
												
												@Override
												public void onDismiss(DialogInterface dialog) {
													finishAsPayed();
												}
											});
										}
									}
								});
								// The history query is keyed by the same app id and product id as
								// the purchase, not by the txid.
								pHelper.queryPurchaseHistory( CTR_EX_Code.getTStoreAppId(mContext), mSelectedProductItem.productId);
							} else {
								if( result.message != null ) {
									DialogHelper.showAlert(mContext, result.message, 0, new DialogInterface.OnDismissListener() {
										
										@Override
										public void onDismiss(DialogInterface dialog) {
											finishAsFailed();
										}
									});
								} else {
									DialogHelper.showAlert(mContext, "구매 검증에 실패하였습니다. 잠시 후 다시 이용해 주십시요." , 0, new DialogInterface.OnDismissListener() {
										
										@Override
										public void onDismiss(DialogInterface dialog) {
											finishAsFailed();
										}
									});	
								}
							}
						}
						
						@Override
						public void onVerfiyFailed(String message) {
							DialogHelper.showAlert(mContext, message, 0, new DialogInterface.OnDismissListener() {
								
								@Override
								public void onDismiss(DialogInterface dialog) {
									finishAsFailed();
								}
							});
						}
					});
					payVerifier.verifyPurchase(CTR_EX_Code.getTStoreAppId(mContext), txid, sign);
				}
			});

			// purchase starts the chain, and every later step is driven only by the handler
			// callbacks above.
			payHelper.purchase(CTR_EX_Code.getTStoreAppId(mContext), mSelectedProductItem.productId);
		} else {
			DialogHelper.showAlert(context, "결제하실 상품을 선택하세요." , 0 );
		}
	}
}
