/*
 * Checks the account's auto-payment items with PM01 and sends a PM22 update for each item that
 * needs one (productTypeDetail "U") and was bought through group "P" in this same app package.
 * After a successful PM22 round it starts a new PM01 pass, so the cycle repeats until a pass finds
 * no such items or a request fails. Items that need an update but belong to another payment group
 * or app cannot be handled here and are reported through onAutoRenewalFailedForOtherPgProduct. The
 * two static builders turn those items into user-facing text telling the user to update payment
 * details in the app where they were bought.
 */
package common.UI.Pay.playstore;

import android.content.Context;

import common.Data.Network.Res.CTR_PM01;
import common.Data.Network.Res.CTR_PM01.RowData;
import common.UI.Pay.CPayCommonHelper;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class CPayPlayStoreAutoRenewalUpdate {

    private final static String TAG = CPayPlayStoreAutoRenewalUpdate.class.getSimpleName();

    /**
     * A run of autoRenewalUpdate ends in one call to one of these four methods: PM01 failure, PM22
     * failure, other-group items found, or nothing left to update.
     */
    public interface IPayPlayStoreAutoRenewalCallBack {
        void onRequestFailed(String message);
        void onRequestGooglePayFailed(String message);
        /**
         * item holds only the other-group rows; themeList is the full PM01 row list from the same
         * pass.
         */
        void onAutoRenewalFailedForOtherPgProduct(ArrayList<RowData> item, List<RowData> themeList);
        /**
         * themeList is res.rowList unchanged, so it may be null or empty when PM01 returned no
         * rows.
         */
        void onAutoRenewalComplete(List<RowData> themeList);
    }

    /**
     * 상세정보 : <p>
     * 자동결제 관리 조회 후, 업데이트 필요항목 체크.
     *
     * @param context
     * @param callBack - 실행 후 중간에 상황에 따라 다른 callback method 호출.
     */
    public static void autoRenewalUpdate(final Context context, final IPayPlayStoreAutoRenewalCallBack callBack) {
        Logger.debug(TAG, "autoRenewalUpdate begin");
        
        // TR_PM01 자동결제 패키지 항목 조회
        BackgroundTask.Task task = new BackgroundTask.Task () {
            @Override
            public Object run() {

                Logger.debug(TAG, "TR_PM01 Request");

                ConnectionContext conn = ConnectionManager.getInstance().getConnection();
                try {
                    conn.open();

                    // PM01 is sent with a null body; the request takes no fields.
                    return conn.sendRequest("PM01", null).getPacketBody();

                } catch (Exception e) {
                    throw e;
                }
            }

            @Override
            public void view(BackgroundTask.TaskResult result) {
                super.view(result);

                if (result.code == 0 && result.data != null) {

                    // The cast assumes the PM01 response body was parsed into CTR_PM01.
                    final CTR_PM01 res = (CTR_PM01) result.data;

                    //================================================================================================
                    if (res.rowList == null ||
                            res.rowList.size() == 0) {
                        // 전체 상품
                        Logger.debug(TAG, "TR_PM01 Result : blank data");
                        // rowList is passed even when null, so onAutoRenewalComplete must handle a
                        // null list.
                        callBack.onAutoRenewalComplete(res.rowList);
                        return;
                    }
                    //================================================================================================
                    else {
                        Logger.debug(TAG, "TR_PM01 Result : Product List========================================");
                        // 전체 상품 -> 자동결제 필터 데이터
                        final ArrayList<CTR_PM01.RowData> checkList = new ArrayList<RowData>();
                        final ArrayList<RowData> otherPgList = new ArrayList<CTR_PM01.RowData>();
                        // Rows that are not "U" are only logged. A "U" row goes to checkList only
                        // when payGroupType is "P" and p_pkg_name equals this app's package; every
                        // other "U" row goes to otherPgList. Example: rows (U,P,this app),
                        // (U,P,other app) and (N,…) give one row in each list, with the third
                        // skipped. equals is called on the row's fields, so a null
                        // productTypeDetail or payGroupType throws.
                        for (CTR_PM01.RowData item : res.rowList) {
                            // 자동결제 업데이트 필요 여부
                            if (item.productTypeDetail.equals("U")) {
                                //------------------------------------------------------------------------------------
                                // PlayStore-동일앱
                                //------------------------------------------------------------------------------------
                                if (item.payGroupType.equals("P") && item.productInfo.p_pkg_name.equals(context.getPackageName())) {
                                    Logger.debug(TAG, "[PlayStore-동일앱 자동결제 업데이트 필요 라이센스 항목] : " + item.toString());
                                    checkList.add(item);
                                }
                                //------------------------------------------------------------------------------------
                                // 타PG 및 타앱
                                //------------------------------------------------------------------------------------
                                else {
                                    Logger.debug(TAG, "[타PG 또는 타앱 자동결제 업데이트 필요 라이센스 항목] : " + item.toString());
                                    Logger.error(TAG, String.format("(autoRenewalUpdate) 이 상품은 처리 불가능한 상품입니다. \n 상품 : %s", item.productInfo.toString()));
                                    otherPgList.add(item);
                                }
                            }
                            //------------------------------------------------------------------------------------
                            // 비-자동결제 항목
                            //------------------------------------------------------------------------------------
                            else {
                                Logger.debug(TAG, "[비-자동결제 라이센스 항목] : " + item.toString());
                            }
                        }
                        // Other-group rows are reported only when no same-app rows remain. When
                        // both exist, otherPgList is dropped for this pass, but the next PM01 pass
                        // after PM22 rebuilds it and reports it then.
                        if (checkList.size() == 0) {
                            // 전체 상품
                            Logger.debug(TAG, "PlayStore-동일앱 자동결제 업데이트 필요 항목 없음.");
                            if(otherPgList.size() > 0) {
                                Logger.debug(TAG, "타PG 또는 타앱 자동결제 업데이트 필요 라이센스 항목들이 존재함");
                                callBack.onAutoRenewalFailedForOtherPgProduct(otherPgList, res.rowList);
                            }
                            else {
                                callBack.onAutoRenewalComplete(res.rowList);
                            }
                            return;
                        }
                        //================================================================================================
                        else {
                            Logger.debug(TAG, "PlayStore-동일앱 자동결제 업데이트 필요 항목 처리 시작.");

                            // 구글에 자동결제 항목 업데이트 ( PM22 )
                            updateNoti(context, checkList, callBack);
                        }
                        //================================================================================================
                    }
                    //================================================================================================

                }
                else {
                    Logger.error(TAG, "PM01 request Failed " + result.message);
                    callBack.onRequestFailed(result.message);
                    return;
                }

            }
        };
        new BackgroundTask(context).execute(task);
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // STATIC
    //
    ///////////////////////////////////////////////////////////////////////////
    public static String makeMessage_AutoRenewalFailedForOtherPgProduct(RowData item){
        // A null item yields an empty string; otherwise the product text from inputProductInfo is
        // followed by guidance to update payment details in the 'MY' menu of the app used to buy
        // it.
        if(item == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        CPayCommonHelper.inputProductInfo(sb, item);
        sb.append("\n해당 상품을 구매하신 앱을 실행하여 'MY'메뉴에서 결제정보 업데이트 후 이용하시기 바랍니다.");
        return sb.toString();
    }

    /**
     * Appends each item's product text in list order, then the same guidance plus a note that this
     * screen may not show some items correctly. A null list yields an empty string; an empty list
     * yields only the guidance lines.
     */
    public static String makeMessage_AutoRenewalFailedForOtherPgProductForMy(ArrayList<RowData> items) {
        if(items == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for(RowData item : items) {
            CPayCommonHelper.inputProductInfo(sb, item);
        }
        sb.append("\n해당 상품을 구매하신 앱을 실행하여 'MY'메뉴에서 결제정보 업데이트 후 이용하시기 바랍니다.");
        sb.append("\n\n현재 화면에서는 일부 항목이 정상 표시되지 않을 수 있습니다.");

        return sb.toString();
    }


    /**
     * Sends one PM22 per row in checkList over a single opened connection, then on success re-runs
     * autoRenewalUpdate to confirm the server state rather than trusting the responses.
     */
    private static void updateNoti(final Context context, final ArrayList<RowData> checkList, final IPayPlayStoreAutoRenewalCallBack callBack) {
        BackgroundTask.Task tyTR_PM22 = new BackgroundTask.Task () {
            @Override
            public Object run() {

                // Collects each PM22 body in checkList order; view() checks only that the list
                // itself is non-null, not the individual bodies.
                ArrayList<Object> listRes = new ArrayList<Object>();

                Logger.debug(TAG, "TR_PM22 Request");

                ConnectionContext conn = ConnectionManager.getInstance().getConnection();
                try {

                    conn.open();

                    // A throw from any request leaves the loop, so rows after it are not sent
                    // while earlier ones already were.
                    for (RowData reqItem : checkList) {

                        Logger.debug(TAG, "[CTR_PM22 Request Item] " + reqItem.toString());
                        // Mode "2" carries only payment_id and p_product_id and leaves seven
                        // fields empty, unlike the mode "1" purchase registration in
                        // CPayPlayStoreMain, which fills all ten.
                        listRes.add(conn.sendRequest("PM22", new String[]{"2", reqItem.productInfo.payment_id, reqItem.productInfo.p_product_id, "", "", "", "", "", "", ""}).getPacketBody());
                    }

                    return listRes;

                } catch (Exception e) {
                    throw e;
                }

            }

            @Override
            public void view(BackgroundTask.TaskResult result) {
                super.view(result);

                if (result.code == 0 && result.data != null) {

                    // Starts a fresh PM01 pass; rows that still need an update are processed
                    // again.
                    autoRenewalUpdate(context, callBack);

                } else {
                    // 중간에 PM22 실패.
                    Logger.error(TAG, "PM22 request Failed " + result.message);
                    // PM22 failures get their own callback, so callers can tell a failed update
                    // from a failed PM01 lookup.
                    callBack.onRequestGooglePayFailed(result.message);
                    return;
                }
            }
        };
        new BackgroundTask(context).execute(tyTR_PM22);
    }
}
