/*
 * Routes payment work to the Play Store or T store code, chosen by the CommonPayType value in the
 * app's manifest meta-data. Each dispatching method first calls getPayType and compares the result
 * with PAY_TYPE_PLAYSTORE and PAY_TYPE_TSTORE. Where that store has its own class, the work is
 * handed to it, and results come back through one of the nested callback interfaces. A null or
 * unrecognised pay type takes each method's last branch. CCommonProductData gives both product
 * response row types one shape for the screens.
 */
package common.UI.Pay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import common.Data.BaseInfo;
import common.Data.Network.Res.CTR_PM01;
import common.Data.Network.Res.CTR_PM11;
import common.Data.Network.Res.CTR_PM21;
import common.UI.Pay.playstore.CPayPlayStoreAutoRenewalUpdate;
import common.UI.Pay.playstore.CPayPlayStorePaymentProductRegist;
import common.UI.Pay.playstore.CPayPlayStoreRequestLicenseConfirm;
import common.UI.Pay.tstoreDirect.CPayTStoreDirectPaymentProductRegist;
import common.util.DataUtils;
import common.util.DialogHelper;
import common.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 결제 처리를 위한 공통 API
 */
public class CPayCommonHelper {

	private static final String TAG = CPayCommonHelper.class.getSimpleName();
	
	/** Google Play Store 사용 */
	public static final String PAY_TYPE_PLAYSTORE = "GooglePay";
	/** TStore 사용 */
	public static final String PAY_TYPE_TSTORE = "TstorePay";
	
	/**
	 * Maps the manifest pay type to a one-letter PG code: "GooglePay" gives "P", "TstorePay" gives
	 * "T", and anything else, null included, gives an empty string. These are the same letters
	 * that inputProductInfo compares with payGroupType.
	 */
	public static String getPgType(Context context)
	{
		String payType = getPayType(context);
		
		if(PAY_TYPE_PLAYSTORE.equals(payType)) {
			return "P";
		} else if(PAY_TYPE_TSTORE.equals(payType)) {
			return "T";
		} else {
			Logger.warn(TAG, "결제타입 오류");
			return "";
		}
	}
	
	/**
	 * Callbacks for autoRenewalUpdate, which uses them to switch progress and to continue with the
	 * caller's next data load.
	 */
	public interface IPayCommonHelper 
	{
		/** 프로그래스 표시 */
		public void callShowProgress();
		/** 프로그래스 숨김 */
		public void callHideProgress();
		/** 다음 데이터 조회 처리 실행 */
		public void callNextGetData();
	}
	
	/**
	 * 앱 메타데이터(CommonPayType)에 지정된 결제 타입을 돌려준다
	 */
	public static String getPayType(Context context)
	{
		// Reads the application's manifest meta-data through PackageManager with GET_META_DATA. If
		// the package name is not found, it logs the error and falls through to return null, and
		// every caller then treats that as an unknown pay type.
		try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            String payType = info.metaData.getString("CommonPayType");
    		Logger.debug(TAG, "payType="+payType);
    		
    		return payType;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(TAG, "결제타입오류" );
            e.printStackTrace();
        }
		return null;
	}
	
	/**
	 * auto renewal subscription(자동결제)를 Play store에 업데이트 함<br>
	 * Play store에 자동결제 등록후, auto renewal(자동 결제) 상태를 업데이트 한다
	 */
	public static void autoRenewalUpdate(final Context context, final IPayCommonHelper mCallBack)
	{
		String payType = getPayType(context);
		
		if(PAY_TYPE_PLAYSTORE.equals(payType)) {
			// On the Play Store path, the outcome decides whether the caller continues. A plain
			// success calls callNextGetData and leaves progress as it is. onRequestFailed hides
			// progress and shows the message, and its dismiss listener does nothing, so nothing
			// continues. The two other failures hide progress for the alert, then show it again on
			// dismiss and call callNextGetData.
			CPayPlayStoreAutoRenewalUpdate.IPayPlayStoreAutoRenewalCallBack playStoreAutoRenewalCallBack = new CPayPlayStoreAutoRenewalUpdate.IPayPlayStoreAutoRenewalCallBack()
			{

				@Override
				public void onRequestFailed(String message) {
					mCallBack.callHideProgress();
					DialogHelper.showAlert(context, message, 0, null, null, new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
						}
					});
				}

				@Override
				public void onAutoRenewalComplete(List<CTR_PM01.RowData> notAutoRenewalList) {
					mCallBack.callNextGetData();
				}

				@Override
				public void onRequestGooglePayFailed(String message) {
					mCallBack.callHideProgress();
					DialogHelper.showAlert(context, 
							"자동결제 업데이트 중 오류가 발생하였습니다. \n현재 화면에서는 일부 항목이 정상 표시되지 않을 수 있습니다.", 
							0, null, null, new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							mCallBack.callShowProgress();
							mCallBack.callNextGetData();
						}
					});
				}

				@Override
				public void onAutoRenewalFailedForOtherPgProduct(
						ArrayList<CTR_PM01.RowData> notAutoRenewalList, final List<CTR_PM01.RowData> PmList) {
					mCallBack.callHideProgress();
					DialogHelper.showAlert(context, 
							CPayPlayStoreAutoRenewalUpdate.makeMessage_AutoRenewalFailedForOtherPgProductForMy(notAutoRenewalList), 
							0, null, null, new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							mCallBack.callShowProgress();
							mCallBack.callNextGetData();
						}
					});
				}
				
			};
			
			CPayPlayStoreAutoRenewalUpdate.autoRenewalUpdate(context, playStoreAutoRenewalCallBack);
		} else if(PAY_TYPE_TSTORE.equals(payType)) {
			// T store는 처리없이
			mCallBack.callHideProgress();
			Logger.warn(TAG, "TStore 결제는 지원하지 아니함");
		} else {
			// Neither this branch nor the T store branch calls callNextGetData, so the caller's
			// flow stops after progress is hidden.
			mCallBack.callHideProgress();
			Logger.warn(TAG, "결제타입 오류");
		}
	}
	
	/**
	 * 구매한 상품의 서비스명과 구매처 정보를 builder에 추가한다
	 */
	public static void inputProductInfo(StringBuilder builder, CTR_PM01.RowData data)
	{
		// A serviceType outside the four listed codes adds no service line, and only the
		// purchase-source line below is written.
		if(data.serviceType.equals("SP1")) {
			builder.append("* SP에셋 종목진단\n");
		} else if(data.serviceType.equals("TV1")) {
			builder.append("* 트루밸류 종목진단\n");
		} else if(data.serviceType.equals("SP2")) {
			builder.append("* SP에셋 종목추천\n");
		} else if(data.serviceType.equals("SP3")) {
			builder.append("* SP에셋 브리핑\n");
		}
		
		if(data.payGroupType.equals("T")) {
			builder.append("[T store] " + data.productInfo.t_app_id + "에서 구매\n");
		} else if(data.payGroupType.equals("P")) {
			builder.append("[Play Store] " + data.productInfo.p_pkg_name + "에서 구매\n");
		} else {
			// Any payGroupType other than "T" or "P" appends the productInfo object's string form
			// as it is.
			Logger.warn(TAG, "처리가 필요한 코드");
			builder.append(data.productInfo + "\n");
		}
	}
	
	
	/**
	 * Callbacks for paymentProductRegist, which passes them on to the store-specific step1 of the
	 * purchase flow.
	 */
	public interface IProductRegistCallBack 
	{		
		/**
		 * 프로그래스 표시 요청
		 */
		void callShowProgress();
		
		/**
		 * 프로그래스 숨김 요청
		 */
		void callHideProgress();

		/**
		 * 오류 메시지 표시(OK FINISH)
		 * 
		 * @param message
		 */
		void callAlertOkDialogAsFailed(String message);
		
		/**
		 * 결제 완료됨을 알람(OK)
		 * 
		 * @param message
		 */
		void callAlertOkDialogAsRegistered(String message);
		
		/**
		 * 프로세스 종료(알림 없이)
		 */
		void doFinish();
		
		/**
		 * 프로세스 종료(FAILED)
		 */
		void doFinishAsFailed();
		
		/**
		 * Receives the loaded product list. The CPayMain implementation stores it and picks the
		 * initial selection from it.
		 */
		void onProductDataLoaded(List<CCommonProductData> list);
		
		/**
		 * Receives the public key string. The CPayMain implementation keeps it in
		 * mPlayStorePubKey.
		 */
		void onSetPlayStorePubKey(String publicKey);
		

	}
	
	public interface IActionAfterUpdateLicense
	{
		/** 라인센스 검사 완료 */
		void onLicenseVerifyFinished();
		
		/** 라인센스 검사 실패를 알림 */
		void onLicenseVerifyFail();
		
		/** 라인센스가 존재하지 아니함을 알림 */
		void onLicenseVerifyNotExist();
	}
	
	/**
	 * Callbacks for requestLicenseConfirm. Of these, the method itself calls only
	 * onLicenseConfirmFailed, for an unknown pay type. The Play Store path passes the callback
	 * object on to getLicense.
	 */
	public interface ILicenseConfirmCallBack
	{
		/**
		 * 라이센스 조회 요청 프로그래스 표시
		 */
		void callShowProgress();
		/**
		 * 라이센스 조회 요청 프로그래스 숨김
		 */
		void callHideProgresss();
		/**
		 * 라이센스가 조회됨
		 */
		void onLicenseExist();
		/**
		 * 라이센스가 존재하지 아니함
		 */
		void onLicenseNotExist();
		/**
		 * 라이센스 조회 실패를 알림
		 */
		void onLicenseConfirmFailed();
	}
	
	/**
	 * 결제 타입에 따라 라이센스 조회를 요청한다
	 */
	public static void requestLicenseConfirm(final Context context, final String serviceType, final ILicenseConfirmCallBack callBack)
	{
		String payType = getPayType(context);
		
		if(PAY_TYPE_PLAYSTORE.equals(payType)) {
			CPayPlayStoreRequestLicenseConfirm.getLicense(context, serviceType, callBack);
		} else if(PAY_TYPE_TSTORE.equals(payType)) {
			// No callback method is called on this branch, so the caller gets no answer from here.
			Logger.warn(TAG, "TStore 결제는 직접 TStoreAPI를 이용함");
		} else {
			callBack.onLicenseConfirmFailed();
			Logger.warn(TAG, "결제타입 오류");
		}
		
	}
	

	/**
	 * 상품 구매 프로세스를 시작한다
	 * 
	 * @param serviceType 서비스 유형코드
	 * @param cb 처리 결과 콜백
	 */
	public static void paymentProductRegist(final Context context, final String serviceType, final IProductRegistCallBack cb) 
	{
		String payType = getPayType(context);
		
		if(PAY_TYPE_PLAYSTORE.equals(payType)) {
			CPayPlayStorePaymentProductRegist.step1(context, serviceType, cb);
		} else if(PAY_TYPE_TSTORE.equals(payType)) {
			// T store는 별도의 구매API를 사용한다
			CPayTStoreDirectPaymentProductRegist.step1(context, serviceType, cb);
		} else {
			// With an unknown pay type the caller is told of failure through the same path a
			// failed purchase uses.
			cb.callAlertOkDialogAsFailed("결제 정보가 잘못되었습니다.");
			Logger.warn(TAG, "결제타입 오류");
		}
	}
	
	
	/**
	 * 상품정보
	 */
	public static class CCommonProductData extends BaseInfo
	{

		/** 서비스 유형코드 */
		public String svcType;
		/** 서비스 유형명 */
		public String svcName;
		/** 상품 유형코드 */
		public String prdType;
		/** 상품 유형명 */
		public String prdName;
		/** 상품 식별자 */
		public String productId;
		/** 상품금액 */
		public String productPrice;
		/** 할인금액 */
		public String discountPrice;
		/** 결제 여부 */
		public String isPayOk;
		/** 선택 여부 Y=선택된 상품 */
		public String selectYn;

		/**
		 * Copies the PM11 row's fields a to i, in order, into the named fields. The PM21
		 * constructor below maps the same way.
		 */
		public CCommonProductData(CTR_PM11.RowData data) {
			svcType = data.a;
			svcName = data.b;
			prdType = data.c;
			prdName = data.d;
			productId = data.e;
			productPrice = data.f;
			discountPrice = data.g;
			isPayOk = data.h;
			selectYn = data.i;
		}
		
		public CCommonProductData(CTR_PM21.RowData data) {
			this.svcType = data.a;
			this.svcName = data.b;
			this.prdType = data.c;
			this.prdName = data.d;
			this.productId = data.e;
			this.productPrice = data.f;
			this.discountPrice = data.g;
			this.isPayOk = data.h;
			this.selectYn = data.i;
		}
		
		/** 결제금액(할인 적용된 금액)을 돌려준다 */
		public int getRealPrice()
		{
			// A nonzero discountPrice is returned as the whole amount, not subtracted from the
			// base price. For example, productPrice "10000" with discountPrice "8000" gives 8000,
			// while discountPrice "0" gives 10000.
			int price = DataUtils.parseInt(productPrice);
			int discountPrice_ = DataUtils.parseInt(discountPrice);
			
			if(discountPrice_ == 0) {
				return price;
			} else {
				return discountPrice_;
			}
		}
		
		
	}
	


}
