/*
 * Checks whether a Play Store license exists for one service code and reports the result through
 * ILicenseConfirmCallBack. getLicense fetches the PM01 license list on a BackgroundTask.
 * updateLicense then picks the row whose serviceType matches the converted service code and sorts
 * it into exists, not-exists or failed. A row with payType A30 and productTypeDetail U that
 * belongs to this app's package is first sent to the server by updateNoti as a PM22 request, and
 * getLicense then runs again from the start. Each error alert hides the caller's progress
 * indicator and shows it again on dismissal, before failure is reported.
 */
package common.UI.Pay.playstore;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import common.Data.Network.Res.CTR_EX_Code;
import common.Data.Network.Res.CTR_PM01;
import common.UI.Pay.CPayCommonHelper;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.DialogHelper;
import common.util.Logger;
import common.util.ToastUtils;

import java.util.ArrayList;

public class CPayPlayStoreRequestLicenseConfirm {
    private static final String TAG = CPayPlayStoreRequestLicenseConfirm.class.getSimpleName();



    /**
     * Play Store 라이센스 확인
     */
    public static void getLicense( final android.content.Context context , final String serviceCode , final CPayCommonHelper.ILicenseConfirmCallBack callBack ) {
        // run does the network work and returns the body as task data, and view receives the
        // TaskResult that BackgroundTask builds from it.
        BackgroundTask.Task mOnProgressListener = new BackgroundTask.Task() {

            @Override
            public Object run() {
                ConnectionContext cctx = ConnectionManager.getInstance().getConnection();
                try {
                    cctx.open();
                    // PM01 is sent with no parameters, and view casts its packet body to CTR_PM01.
                    Object res = cctx.sendRequest("PM01", null).getPacketBody();
                    return res;
                } catch (Exception ecd) {
                    // Any exception is rethrown unchanged, so BackgroundTask decides how a failed
                    // request becomes a TaskResult.
                    throw ecd;
                }
            }

            @Override
            public void view(BackgroundTask.TaskResult result) {
                super.view(result);
                // Success needs both a zero result code and a non-null body. Anything else goes to
                // the alert branch, which uses result.message as its text.
                if (result.code == 0 && result.data != null) {
                    Logger.info(TAG, "getLicense() 라이센스 업데이트 됨");
                    CTR_PM01 response = (CTR_PM01) result.data ;

                    // The three outcomes of updateLicense map one-to-one onto the caller's
                    // callback: verified to onLicenseExist, fail to onLicenseConfirmFailed,
                    // not-exist to onLicenseNotExist. callBack is also passed in directly because
                    // some branches hide or show its progress or restart the check.
                    CPayPlayStoreRequestLicenseConfirm.updateLicense(context, serviceCode, response, callBack, new CPayCommonHelper.IActionAfterUpdateLicense() {

                        @Override
                        public void onLicenseVerifyFinished() {
                            callBack.onLicenseExist();
                        }

                        @Override
                        public void onLicenseVerifyFail() {
                            callBack.onLicenseConfirmFailed();
                            Logger.error(TAG, "라이센스 캐쉬 업데이트 중 오류가 발생");
                        }

                        @Override
                        public void onLicenseVerifyNotExist() {
                            callBack.onLicenseNotExist();
                        }
                    });

                }
                else {
                    callBack.callHideProgresss();
                    // Progress stays hidden while the alert is on screen. It is shown again only
                    // after dismissal, just before onLicenseConfirmFailed, so failure is reported
                    // after the user has closed the message.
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

        new BackgroundTask(context).execute(new BackgroundTask.Task[] { mOnProgressListener });
    }



    private static void updateLicense(Context context, String serviceCode, CTR_PM01 g_CTR_PM01, CPayCommonHelper.ILicenseConfirmCallBack callBack, CPayCommonHelper.IActionAfterUpdateLicense actionAfterUpdateLicense) {
        Logger.info(TAG, "updateLicense() Called");

        // With no service code no row can match, so a toast is shown and the check ends as a
        // failure, not as not-exist.
        if( serviceCode == null ) {
            Logger.error(TAG, "updateLicense Failed!!! serviceCode is null");
            ToastUtils.showToastWithDuration(context, "서비스 구분 코드가 유효하지 않습니다." , Toast.LENGTH_SHORT);
            actionAfterUpdateLicense.onLicenseVerifyFail();
            return;
        }

        CTR_PM01.RowData findItem = null;
        // A null or empty rowList skips the search and leaves findItem null, which is reported as
        // not-exist. Only the first row whose serviceType equals the converted service code is
        // used, and later matches are ignored.
        if (g_CTR_PM01.rowList != null && g_CTR_PM01.rowList.size() > 0) {
            for( CTR_PM01.RowData item : g_CTR_PM01.rowList ) {
                if( item.serviceType.equals( CTR_EX_Code.convertServiceCode(serviceCode )) ) {
                    findItem = item ;
                    break ;
                }
            }
        }

        if (findItem == null) {
            Logger.info(TAG, "updateLicense() : 서비스 코드(" + serviceCode + ")에 해당하는 라이센스 정보 없음");
            actionAfterUpdateLicense.onLicenseVerifyNotExist();
        }
        else if( findItem.payType.equals("A30") && findItem.productTypeDetail.equals("U") ) {
            // The row must have payGroupType P, and its productInfo package name must equal this
            // app's package. If either differs, an alert built by CPayPlayStoreAutoRenewalUpdate
            // is shown and the check fails once it is dismissed. Example: a row with payGroupType
            // P whose p_pkg_name names another package still fails here.
            if( !findItem.payGroupType.equals("P") || !context.getPackageName().equals( findItem.productInfo.p_pkg_name ) ) {
                Logger.info(TAG, "updateLicense() : 서비스 코드(" + serviceCode + ")에 해당하는 라이센스 존재 - 자동업데이트 확인 필요하여 사용할 수 없음");
                callBack.callHideProgresss();
                DialogHelper.showAlert(context, CPayPlayStoreAutoRenewalUpdate.makeMessage_AutoRenewalFailedForOtherPgProduct(findItem), 0,
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                callBack.callShowProgress();
                                actionAfterUpdateLicense.onLicenseVerifyFail();
                            }
                        });


                return;
            }
            else {
                Logger.info(TAG, "updateLicense() : 서비스 코드(" + serviceCode + ")에 해당하는 라이센스 존재 - 라이센스 업데이트 통보");
                // On success updateNoti does not call actionAfterUpdateLicense. It restarts
                // getLicense instead, so the final outcome comes from a fresh PM01 response.
                updateNoti(context, serviceCode, findItem, callBack, actionAfterUpdateLicense);
            }

        }
        else if (findItem.productTypeDetail != null && "Y".equals(findItem.productTypeDetail)) {
            // 라이센스 캐쉬 업데이트 성공
            Logger.info(TAG, "updateLicense() : 서비스 코드(" + serviceCode + ")에 해당하는 라이센스 존재");
            actionAfterUpdateLicense.onLicenseVerifyFinished();
        }
        else {
            // Reached for a matched row outside the A30/U case whose productTypeDetail is not Y.
            // For example, a row with N is reported the same as having no row at all.
            Logger.info(TAG, "updateLicense() : 서비스 코드(" + serviceCode + ")에 해당하는 라이센스 없음");
            actionAfterUpdateLicense.onLicenseVerifyNotExist();
        }
    }
    /**
     * Sends the PM22 notice for a row that passed the package check, then re-runs getLicense. On
     * failure it logs result.message, shows it in an alert and ends with onLicenseVerifyFail after
     * dismissal.
     */
    private static void updateNoti( final Context context, final String serviceCode, final CTR_PM01.RowData checkItem, final CPayCommonHelper.ILicenseConfirmCallBack callBack, final CPayCommonHelper.IActionAfterUpdateLicense actionAfterUpdateLicense ) {

        BackgroundTask.Task mOnProgressListener = new BackgroundTask.Task() {

            @Override
            public Object run() {
                ArrayList<Object> res = new ArrayList<Object>();

                Logger.info(TAG, "TR_EX42 Request");
                ConnectionContext cctx = ConnectionManager.getInstance().getConnection();
                try {
                    cctx.open();

                    Logger.info(TAG, "[CTR_EX42 Request Item] " + checkItem.toString());
                    // PM22 gets ten string parameters: 2, the row's payType, its productInfo
                    // payment_id, then seven empty strings. The body is wrapped in a list and
                    // never read further, because view checks only the result code and that data
                    // is present.
                    res.add(cctx.sendRequest("PM22", new String[] { "2", checkItem.payType, checkItem.productInfo.payment_id, "", "", "", "", "", "", "" }).getPacketBody());

                    return res;
                } catch (Exception ecd) {
                    throw ecd;
                }

            }

            @Override
            public void view(BackgroundTask.TaskResult result) {
                super.view(result);
                if (result.code == 0 && result.data != null) {
                    // Restarting the whole check with the same callBack lets the refreshed license
                    // list decide which callback method fires.
                    getLicense(context, serviceCode, callBack);
                }
                else {
                    Logger.error(TAG, "Ex42 request Failed " + result.message );
                    callBack.callHideProgresss();
                    DialogHelper.showAlert(context, result.message, 0, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            callBack.callShowProgress();
                            actionAfterUpdateLicense.onLicenseVerifyFail();
                        }
                    });
                }
            }

        };



        new BackgroundTask(context).execute(new BackgroundTask.Task[] { mOnProgressListener });

    }










}
