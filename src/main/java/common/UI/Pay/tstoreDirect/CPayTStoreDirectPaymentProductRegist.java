/*
 * Loads the products available for a service type with a PM11 request on a BackgroundTask and
 * hands them to IProductRegistCallBack. Each returned row is wrapped in a CCommonProductData, the
 * list goes to onProductDataLoaded, and doFinish follows. An empty row list or a failed request
 * goes to callAlertOkDialogAsFailed instead.
 */
package common.UI.Pay.tstoreDirect;

import android.content.Context;

import common.Data.Network.Res.CTR_EX_Code;
import common.Data.Network.Res.CTR_PM11;
import common.UI.Pay.CPayCommonHelper;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.Logger;

import java.util.ArrayList;

public class CPayTStoreDirectPaymentProductRegist {
	private static final String TAG = CPayTStoreDirectRequestLicenseConfirm.class.getSimpleName();

	public static void step1(final Context context, final String serviceType , final CPayCommonHelper.IProductRegistCallBack callBack) {

		Logger.info(TAG, "step1");
		BackgroundTask.Task mOnProgressListener = new BackgroundTask.Task() {

			@Override
			public Object run() {
				ConnectionContext cctx = ConnectionManager.getInstance().getConnection();
				try {
					cctx.open();

					// PM11 takes the service type and this app's T store app id.
					Object res = cctx.sendRequest("PM11", new String[] { serviceType, CTR_EX_Code.getTStoreAppId(context) }).getPacketBody();
					return res;
				} catch (Exception ecd) {
					throw ecd;
				}
			}

			@Override
			public void view(BackgroundTask.TaskResult result) {
				super.view(result);
				if (result.code == 0 && result.data != null) {
					CTR_PM11 res = (CTR_PM11) result.data;
					// A null or empty rowList is reported as failure, so onProductDataLoaded is
					// never called with an empty list.
					if (res.rowList == null || res.rowList.size() == 0) {
						callBack.callAlertOkDialogAsFailed("이용가능한 상품이 없습니다.");
					} else {
						ArrayList<CPayCommonHelper.CCommonProductData> items = new ArrayList<CPayCommonHelper.CCommonProductData>();
						for( CTR_PM11.RowData orginItem : res.rowList ) {
							items.add( new CPayCommonHelper.CCommonProductData( orginItem ) );
						}
						
						// onProductDataLoaded runs before doFinish, so the caller has the items
						// before it is told to finish.
						callBack.onProductDataLoaded( items );
						callBack.doFinish();
					}
				}
				else {
					callBack.callAlertOkDialogAsFailed(result.message);
				}
			}

		};

		new BackgroundTask().execute(new BackgroundTask.Task[] { mOnProgressListener });

	}

}
