/*
 * Base view for screens that gate a paid service, coded SP1 or SP2, behind a free-user check, a
 * license check and a payment screen. requestPaymentDiagnosis first asks CPayCache whether the
 * user is free; requestPaymentRecommend, and the non-free path, go to requestPayment.
 * requestPayment branches on store: for "T" only the primary user gets a license lookup. Otherwise
 * the user must be a member, with an account auth dialog if needed, before the per-service license
 * check. A missing license opens CPayActivity with request code 1080. onLayoutActivityResult then
 * turns its result into success or failure on the callback that requestPayment stored.
 */
package common.UI.Pay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;

import common.UI.CBaseActivity;
import common.UI.Component.Content.CBaseView;
import common.UI.Pay.tstoreDirect.CPayTStoreDirectRequestLicenseConfirm;
import common.util.DialogHelper;
import common.util.Logger;
import common.util.AppUtils;

public class CPayBaseView extends CBaseView {
	private static String TAG = CPayBaseView.class.getSimpleName();

	public CPayBaseView(Context context) {
		super(context);
	}

	public CPayBaseView(Context context, Bundle options) {
		super(context, options);
	}

	public CPayBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Hooks the caller implements. The outcome arrives through onPaymentSuccessed or
	 * onPaymentFailed. The progress calls hide and restore the caller's progress view while alerts
	 * or the payment screen take over.
	 */
	public interface IRequestPaymentCallBack {
		public void onPaymentFailed();

		public void onPaymentSuccessed();

		public void callShowProgress();

		public void callHideProgresss();
	}

	/**
	 * Set by requestPayment and read in onLayoutActivityResult. It holds only the latest request's
	 * callback, so a second request replaces the first before the payment screen returns.
	 */
	private IRequestPaymentCallBack mRequestPaymentCallBack = null;

	private boolean isTStore() {
		return "T".equals(CPayCommonHelper.getPgType(getContext()));
	}

	/**
	 * 라이선스 확인 후 결제창을 SHOW
	 * 
	 * @param context
	 * @param serviceType
	 * @param requestPaymentCallBack
	 */
	private void requestLicensePlayStore(final Context context, final String serviceType, final IRequestPaymentCallBack requestPaymentCallBack) {
		Logger.i(TAG, "requestLicensePlayStore");
		// Turns license outcomes into payment outcomes: an existing license counts as a successful
		// payment, and a failed check counts as a failed payment.
		CPayCommonHelper.ILicenseConfirmCallBack licenseConfirmCallBack = new CPayCommonHelper.ILicenseConfirmCallBack() {

			@Override
			public void onLicenseExist() {
				Logger.i(TAG, "onLicenseExist");
				requestPaymentCallBack.onPaymentSuccessed();
			}

			@Override
			public void onLicenseNotExist() {
				Logger.i(TAG, "onLicenseNotExist");

				// 패키지에 대한 라이선스 값을 얻지 못했음으로 결제 창을 Activity 로 열어줌
				requestPaymentCallBack.callHideProgresss();
				// When the license is missing, this opens the payment screen. The outcome comes
				// back later through onLayoutActivityResult with request code 1080, not through
				// this callback.
				Intent intent = new Intent(context, CPayActivity.class);
				intent.putExtra(CPayActivity.INTENT_SERVICE_TYPE, serviceType);
				((Activity) context).startActivityForResult(intent, 1080);
			}

			@Override
			public void onLicenseConfirmFailed() {
				Logger.i(TAG, "onLicenseConfirmFailed");
				requestPaymentCallBack.onPaymentFailed();
			}

			@Override
			public void callShowProgress() {
				requestPaymentCallBack.callShowProgress();
			}

			@Override
			public void callHideProgresss() {
				requestPaymentCallBack.callHideProgresss();
			}
		};

		// A service type other than SP1 or SP2 starts no check and calls no callback.
		if ("SP1".equals(serviceType)) {
			requestLicenseConfirmDiagnosis(context, licenseConfirmCallBack);
		} else if ("SP2".equals(serviceType)) {
			requestLicenseConfirmRecommend(context, licenseConfirmCallBack);
		}
	}

	/**
	 * 라이센스조회후 라이센스 존재유무에 따라 룰에 맞게 결제 요청
	 * 
	 * @param context
	 * @param serviceType
	 */
	private final void requestPayment(final Context context, final String serviceType, final IRequestPaymentCallBack requestPaymentCallBack) {
		Logger.i(TAG, "requestPayment");
		// Stored before branching so the payment screen's result, handled in
		// onLayoutActivityResult, can reach this caller.
		mRequestPaymentCallBack = requestPaymentCallBack;

		if (isTStore()) {
			CPayCommonHelper.ILicenseConfirmCallBack licenseConfirmCallBack = new CPayCommonHelper.ILicenseConfirmCallBack() {

				@Override
				public void onLicenseExist() {
					Logger.i(TAG, "onLicenseExist");
					requestPaymentCallBack.onPaymentSuccessed();
				}

				@Override
				public void onLicenseNotExist() {
					Logger.i(TAG, "onLicenseNotExist");
					requestPaymentCallBack.callHideProgresss();

					// A non-primary user gets an alert in place of the payment screen; neither
					// success nor failure is reported to the caller.
					if (AppUtils.isPrimaryUser(getContext())) {
						/* 기본사용자에게만 결제 프로세스를 보여준다 */
						Intent intent = new Intent(context, CPayActivity.class);
						intent.putExtra(CPayActivity.INTENT_SERVICE_TYPE, serviceType);
						((Activity) context).startActivityForResult(intent, 1080);
					} else {
						DialogHelper.showAlert(getContext(), "사용자 권한 문제로 이용하실 수 없습니다.", 0);
					}
				}

				@Override
				public void onLicenseConfirmFailed() {
					Logger.i(TAG, "onLicenseConfirmFailed");
					requestPaymentCallBack.onPaymentFailed();
				}

				@Override
				public void callShowProgress() {
					requestPaymentCallBack.callShowProgress();
				}

				@Override
				public void callHideProgresss() {
					requestPaymentCallBack.callHideProgresss();
				}
			};

			// A non-primary user skips the lookup and goes straight to the not-exist branch, which
			// shows the permission alert.
			if (AppUtils.isPrimaryUser(getContext())) {
				/* 기본사용자는 라이센스 조회를 한다 */
				CPayTStoreDirectRequestLicenseConfirm.getLicense(context, serviceType, licenseConfirmCallBack);
			} else {
				/* 기본사용자가 아닌 경우 결제 메시지를 보여준다 */
				licenseConfirmCallBack.onLicenseNotExist();
			}
		} else {
			// 플레이스토어
			if (isMember()) {
				// Play Store checks need a member account. Otherwise the auth dialog runs first,
				// and failure or cancel is reported as a failed payment.
				requestLicensePlayStore(context, serviceType, requestPaymentCallBack);
			} else {
				requestAuthDialogForCallBack(new IAccountAuthDialogCallBack() {

					@Override
					public void onAuthSuccessed() {
						Logger.i(TAG, "onAuthSuccessed");
						requestLicensePlayStore(context, serviceType, requestPaymentCallBack);
					}

					@Override
					public void onAuthFailed() {
						Logger.d(TAG, "구글 인증 실패 또는 취소");
						requestPaymentCallBack.onPaymentFailed();
					}

					@Override
					public void callShowProgress() {
						requestPaymentCallBack.callShowProgress();
					}

					@Override
					public void callHideProgresss() {
						requestPaymentCallBack.callHideProgresss();
					}
				});
			}
		}
	}

	@Override
	public boolean onLayoutActivityResult(int requestCode, int resultCode,Intent data) {

		// 1080 is the code used to start CPayActivity. RESULT_OK counts as success; anything else,
		// including the RESULT_CANCELED that CPayActivity sets by default, counts as failure. The
		// cast requires the hosting context to be a CBaseActivity.
		if (requestCode == 1080) {
			((CBaseActivity) (getContext())).mIgnoreResume = true;

			if (mRequestPaymentCallBack != null) {
				if (resultCode == CPayActivity.RESULT_OK) {
					mRequestPaymentCallBack.onPaymentSuccessed();

				} else {
					mRequestPaymentCallBack.onPaymentFailed();
				}
			} else {
				Logger.d(TAG, "onLayoutActivityResult : mRequestPaymentCallBack is null!");
			}

			// The result is consumed here; code 1054 and all other codes fall through to the
			// superclass.
			return true;
		} else if (requestCode == 1054) {
			((CBaseActivity) (getContext())).mIgnoreResume = true;
		}
		return super.onLayoutActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 진단 서비스이용권에 대한 라이센스확인
	 * 
	 * @param context
	 * @param licenseConfirmCallBack
	 */
	protected final void requestLicenseConfirmDiagnosis(final Context context, final CPayCommonHelper.ILicenseConfirmCallBack licenseConfirmCallBack) {
		Logger.i(TAG, "requestLicenseConfirmDiagnosis");
		// The free-user check comes before any license lookup. A free user is treated as licensed
		// without asking a store.
		CPayCache.getInstance(context).checkFree(context, new CPayCache.IPayCacheCallBack() {

			@Override
			public void onVerifyFailedFreeUser(String resText) {
				Logger.i(TAG, "requestLicenseConfirmDiagnosis - onVerifyFailedFreeUser");
				licenseConfirmCallBack.callHideProgresss();

				// Progress is hidden while the alert shows. On dismiss it is restored and failure
				// is reported, so the caller's failure handling runs only after the user closes
				// the alert.
				DialogHelper.showAlert(context, resText, 0, new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						licenseConfirmCallBack.callShowProgress(); // 프로그래스바
																	// 재활성
						licenseConfirmCallBack.onLicenseConfirmFailed();
					}
				});

			}

			@Override
			public void onVerifiedFreeUser(boolean isFreeUser) {
				// A paying user is checked for license SP1 by store: for "T" only a primary user
				// gets a lookup, and for the Play Store only a member does. Everyone else goes to
				// the not-exist branch.
				if (isFreeUser) {
					/* 무료 사용자 인경우 결제 창 없이 보여줌 */
					Logger.i(TAG, "requestLicenseConfirmDiagnosis - onVerifiedFreeUser is freeUser");
					licenseConfirmCallBack.onLicenseExist();
				} else {
					if (isTStore()) {
						Logger.i(TAG, "requestLicenseConfirmDiagnosis - onVerifiedFreeUser is not free Tstore User");
						if (AppUtils.isPrimaryUser(getContext())) {
							CPayTStoreDirectRequestLicenseConfirm.getLicense(context, "SP1",
									licenseConfirmCallBack);
						} else {
							licenseConfirmCallBack.onLicenseNotExist();
						}

					} else {
						if (isMember()) {
							Logger.i(TAG, "requestLicenseConfirmDiagnosis - onVerifiedFreeUser is not free PlayStore User");
							CPayCommonHelper.requestLicenseConfirm(context, "SP1", licenseConfirmCallBack);
						} else {
							Logger.i(TAG, "requestLicenseConfirmDiagnosis - onVerifiedFreeUser is not free PlayStore Guest");
							/*
							 * 구글계정이 없는경우 결제 프로세스로 유도할 수 없으므로
							 * onLicenseNotExist 을 호출해 결제메시지를 보여준다.
							 */
							licenseConfirmCallBack.onLicenseNotExist();
						}
					}
				}
			}
		});
	}

	/**
	 * 추천 서비스이용권에 대한 라이센스확인
	 * 
	 * @param context
	 * @param licenseConfirmCallBack
	 */
	protected final void requestLicenseConfirmRecommend(final Context context, final CPayCommonHelper.ILicenseConfirmCallBack licenseConfirmCallBack) {
		// Uses the same store and user rules as the diagnosis check, with no free-user check, and
		// uses code SP2.
		if (isTStore()) {
			if (AppUtils.isPrimaryUser(getContext())) {
				CPayTStoreDirectRequestLicenseConfirm.getLicense(context, "SP2", licenseConfirmCallBack);
			} else {
				licenseConfirmCallBack.onLicenseNotExist();
			}
		} else {
			// 플레이스토어
			if (isMember()) {
				// 회원
				CPayCommonHelper.requestLicenseConfirm(context, "SP2", licenseConfirmCallBack);
			} else {
				// 비회원
				/*
				 * 구글계정이 없는경우 결제 프로세스로 유도할 수 없으므로 onLicenseNotExist 을 호출해
				 * 결제메시지를 보여준다.
				 */
				licenseConfirmCallBack.onLicenseNotExist();
			}
		}
	}

	/**
	 * 진단서비스이용권 결제 요청 서비스이용권이 없는경우에만 CPayActivity를 열어준다.
	 * 
	 * @param context
	 * @param requestPaymentCallBack
	 */
	protected final void requestPaymentDiagnosis(final Context context, final IRequestPaymentCallBack requestPaymentCallBack) {
		Logger.i(TAG, "requestPaymentDiagnosis");

		// On the Play Store path a non-free user reaches checkFree twice: here, and again in
		// requestLicenseConfirmDiagnosis through requestPayment and requestLicensePlayStore. The
		// second call is answered from CPayCache's same-day cache, set by the first call's
		// success.
		CPayCache.getInstance(context).checkFree(context, new CPayCache.IPayCacheCallBack() {

			@Override
			public void onVerifyFailedFreeUser(String resText) {
				Logger.i(TAG, "requestPaymentDiagnosis - checkFree onVerifyFailedFreeUser");
				requestPaymentCallBack.callHideProgresss();

				DialogHelper.showAlert(context, resText, 0, new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						requestPaymentCallBack.callShowProgress(); // 프로그래스바
																	// 재활성
						requestPaymentCallBack.onPaymentFailed();
					}
				});
			}

			@Override
			public void onVerifiedFreeUser(boolean isFreeUser) {
				Logger.i(TAG, "requestPaymentDiagnosis - checkFree onVerifiedFreeUser : " + isFreeUser);
				// A free user succeeds at once; otherwise requestPayment applies the store and
				// license rules for SP1.
				if (isFreeUser) {
					/* 무료 사용자인 경우 결제 창 없이 보여줌 */
					requestPaymentCallBack.onPaymentSuccessed();
				} else {
					/* 무료사용자가 아닌경우 라이센스 정보를 확인한다. */
					requestPayment(context, "SP1", requestPaymentCallBack);
				}
			}
		});
	}

	/**
	 * 추천서비스이용권 결제 요청 서비스이용권이 없는경우에만 CPayActivity를 열어준다.
	 * 
	 * @param context
	 * @param requestPaymentCallBack
	 */
	protected final void requestPaymentRecommend(final Context context, final IRequestPaymentCallBack requestPaymentCallBack) {
		Logger.i(TAG, "requestPaymentRecommend");
		// Skips the free-user check and goes straight to the SP2 payment flow.
		requestPayment(context, "SP2", requestPaymentCallBack);
	}

}
