/*
 * Checks in two asynchronous stages whether the user holds a usable T store license for a product
 * id. getLicense sends a PM11 request through BackgroundTask and turns its rows into license
 * codes. checkLicense then asks PurchaseHistoryHelper for the purchase history of those codes and
 * scans the returned items. Each path through this code ends in onLicenseExist, onLicenseNotExist
 * or, after an alert is dismissed, onLicenseConfirmFailed. Every failure path hides the caller's
 * progress indicator before its alert and shows it again on dismissal, just before reporting the
 * failure.
 */
package common.UI.Pay.tstoreDirect;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import common.Data.Network.Res.CTR_EX_Code;
import common.Data.Network.Res.CTR_PM11;
import common.UI.Pay.CPayCommonHelper;
import common.billing.flow.PurchaseHistoryHelper;
import common.billing.flow.model.ProductProperties;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.DialogHelper;
import common.util.Logger;

import java.util.List;

public class CPayTStoreDirectRequestLicenseConfirm {
	private static final String TAG = CPayTStoreDirectRequestLicenseConfirm.class.getSimpleName();
	
	public static void getLicense(final Context context, final String aid, final CPayCommonHelper.ILicenseConfirmCallBack callBack) {
		/*
		 * 이용권 조회 요청 - PM11
		 */
		final BackgroundTask.Task task = new BackgroundTask.Task() {
			@Override
			public Object run() {
				ConnectionContext connectionContext = ConnectionManager.getInstance().getConnection();
				try {
					connectionContext.open();

					// The packet body returned here is what view reads back as result.data and
					// casts to CTR_PM11.
					return connectionContext.sendRequest("PM11", new String[]{aid, CTR_EX_Code.getTStoreAppId(context)}).getPacketBody();
				} catch (Exception e) {
					throw e;
				}
			}

			@Override
			public void view(BackgroundTask.TaskResult result) {
				super.view(result);

				// Success needs both a zero result code and a body; otherwise the result's message
				// becomes the alert text.
				if (result.code == 0 && result.data != null) {
					CTR_PM11 outTR = (CTR_PM11) result.data;

					// 이용권 조회 결과 리스트 
					if (outTR.rowList != null && outTR.rowList.size() > 0) {
						// Collects field e of every row in order, so three rows yield a
						// three-element array of license codes for the purchase-history query.
						String[] licenseArr = new String[outTR.rowList.size()];

						for(int i = 0; i < licenseArr.length; i++) {
							licenseArr[i] = outTR.rowList.get(i).e;
						}

						checkLicense(context, licenseArr, callBack);
					} else {
						// An empty or absent row list leaves nothing to verify, so the flow ends
						// as a failure once the alert closes.
						callBack.callHideProgresss();

						DialogHelper.showAlert(context, "이용가능한 상품이 없습니다.", 0, new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								callBack.callShowProgress();
								callBack.onLicenseConfirmFailed();
							}
						});
					}
				} else {
					callBack.callHideProgresss();

					DialogHelper.showAlert(context, result.message, 0, new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {

							callBack.callShowProgress();
							callBack.onLicenseConfirmFailed();
						}
					});
				}
			}
		};

		new BackgroundTask().execute(task);
	}

	/**
	 * 구매내역을 조회하여 이용권 보유 여부를 callback 으로 알려준다.
	 */
	private static void checkLicense(final Context context, final String[] licenseCodes, final CPayCommonHelper.ILicenseConfirmCallBack callBack) {
		// The handler's three failure callbacks share one pattern: hide progress, alert, then on
		// dismissal show progress and call onLicenseConfirmFailed. Only the alert text differs.
		final PurchaseHistoryHelper.PurchaseHistoryHandler mPurchaseHistoryHandler = new PurchaseHistoryHelper.PurchaseHistoryHandler() {

			@Override
			public void doLog(String log) {
				Logger.debug(TAG, "CReqPurchaseHistory-doLog : " + log);
			}

			@Override
			public void onCommandFaild(String cmd) {
				callBack.callHideProgresss();
				Logger.error(TAG, "CReqPurchaseHistory-onCommandFaild : " + cmd);
				DialogHelper.showAlert(context, "[T store] 결제 정보 확인요청이 실패하여 이용하실 수 없습니다.", 0, new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						callBack.callShowProgress();
						callBack.onLicenseConfirmFailed();
					}
				});
			}

			@Override
			public void onCommandFaild(String cmd, String aid) {
				callBack.callHideProgresss();
				Logger.error(TAG, "CReqPurchaseHistory-onCommandFaild : " + aid + " - " + cmd);
				DialogHelper.showAlert(context, "[T store] " + aid, 0, new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						callBack.callShowProgress();
						callBack.onLicenseConfirmFailed();
					}
				});
			}

			@Override
			public void onRequestPurchaseHistoryFailed(String cmd, String aid) {
				callBack.callHideProgresss();
				Logger.error(TAG, "CReqPurchaseHistory-onRequestPurchaseHistoryFailed : " + cmd + "-" + aid);
				DialogHelper.showAlert(context, "[T store] " + aid, 0, new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						callBack.callShowProgress();
						callBack.onLicenseConfirmFailed();
					}
				});
			}

			@Override
			public void onRequestPurchaseHistorySuccessed(List<ProductProperties.ProductItem> itemAry) {
				// Items are checked in list order, and the first valid subscription or
				// auto-renewal-month item ends the scan with onLicenseExist. Other product kinds
				// are only logged, and a null, empty or all-invalid list reaches
				// onLicenseNotExist.
				if(itemAry != null && itemAry.size() > 0) {
					Logger.debug(TAG, "onRequestPurchaseHistorySuccessed - 상품리스트 : " + itemAry.toString());

					for(ProductProperties.ProductItem item : itemAry) {
						Logger.debug(TAG, "onRequestPurchaseHistorySuccessed - 상품정보 : " + item.toString());

						if("subscription".equals(item.productKind)) {
							// 구독형 
							if(checkSubscription(item)) {
								// 라이센스 있음.
								callBack.onLicenseExist();
								return;
							}
						} else if("auto-renewal-month".equals(item.productKind)) {
							// 자동결제
							if(checkAutoRenewalMonth(item)) {
								// 라이센스 있음
								callBack.onLicenseExist();
								return;
							}
						} else {
							Logger.error(TAG, "onRequestPurchaseHistorySuccessed - 잘못된 구매내역 : " + item.toString());
						}
					}
				}

				callBack.onLicenseNotExist();
			}
		};

		// The context is cast to Activity, so callers must pass an Activity or this throws
		// ClassCastException.
		PurchaseHistoryHelper purchaseHistoryHelper = new PurchaseHistoryHelper((Activity) context, mPurchaseHistoryHandler);

		/*
		 * 구매내역 조회
		 */
		purchaseHistoryHelper.queryPurchaseHistoryList(CTR_EX_Code.getTStoreAppId(context), licenseCodes);
	}

	/**
	 * 구독형 사용가능 여부 검증.
	 */
	private static boolean checkSubscription(ProductProperties.ProductItem item) {
		// Both product kinds use the same PurchaseHistoryHelper.isPurchaseValid check.
		return PurchaseHistoryHelper.isPurchaseValid(item);
	}

	/**
	 * 구독형(자동결제-월) 사용가능 여부 검증.
	 */
	private static boolean checkAutoRenewalMonth(ProductProperties.ProductItem item) {
		return PurchaseHistoryHelper.isPurchaseValid(item);
	}
}
