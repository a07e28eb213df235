/*
 * Checks whether the user has a Play Store purchase that was paid but not yet registered with the
 * app server, and registers it. step1 fetches the product rows and public key with a PM21 request,
 * hands both to the callback, then step2 scans subscriptions first and in-app products only when
 * no subscription is pending. The first row whose purchase is in state 0 is registered with a PM22
 * request. In-app items are consumed through the billing service first, with a confirm dialog to
 * retry a failed consume. Each path ends in one of the callback's finish or alert methods, and
 * progress is hidden whenever a dialog waits for the user.
 */
package common.UI.Pay.playstore;

import android.content.Context;
import android.content.DialogInterface;

import common.Data.Network.Res.CTR_EX_Code;
import common.Data.Network.Res.CTR_PM21;
import common.UI.Pay.CPayCommonHelper;
import common.billing.iab.InventoryQuery;
import common.billing.iab.PurchaseConsumer;
import common.billing.iab.PurchaseLogger;
import common.billing.result.PaymentResult;
import common.billing.result.Purchase;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.DialogHelper;
import common.util.Logger;

import java.util.ArrayList;
import java.util.Map;

/**
 * Holds no state of its own: the CTR_PM21 model, the chosen row, the purchase and the callback
 * travel as final parameters captured by the anonymous listeners and tasks, so each call chain
 * carries its own copies of these references.
 */
public class CPayPlayStorePaymentProductRegist
{
    /**
     * Log tag for every step and for the three PurchaseLogger adapters.
     */
    private static final String TAG = CPayPlayStorePaymentProductRegist.class.getSimpleName();

    /**
     * Reached from step3AinApp when the billing service does not start, the consume fails, or a
     * success callback reports a failure result. Progress is hidden so the question is visible.
     * Confirming reruns step3AinApp with the same purchase and row, so the consume is attempted
     * again. Declining ends the flow through doFinishAsFailed. There is no retry limit: the loop
     * repeats as long as the user keeps confirming.
     */
    private static void confirmRetryConsumePurchase(final Context context, final Purchase tInAppMarketResult, final CTR_PM21 tPM21DataModel, final CTR_PM21.RowData tProductDetailModel, final CPayCommonHelper.IProductRegistCallBack tCallback)
    {
        tCallback.callHideProgress();

        DialogHelper.showConfirm(context, "결제정보 저장에 실패하였습니다. 다시 시도 하시겠습니까?", 1, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Progress is shown again before the consume restarts, undoing the hide done
                // above.
                tCallback.callShowProgress();
                step3AinApp(context, tInAppMarketResult, tPM21DataModel, tProductDetailModel, tCallback);
            }
        }, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Declining stops here, and nothing further is attempted in this run.
                tCallback.doFinishAsFailed();
            }
        }, null);
    }

    /**
     * Entry point of the flow. The product kind and the user key are the two PM21 parameters. The
     * packet body returned by run comes back as result.data in view, where it is cast to CTR_PM21,
     * so PM21 must answer with that model.
     */
    public static void step1(final Context context, final String strProudctKind, final CPayCommonHelper.IProductRegistCallBack tCallback)
    {
        Logger.debug(TAG, "step1");
        BackgroundTask.Task getPaymentListTask = new BackgroundTask.Task()
        {
            @Override
            public Object run()
            {
                Object tResult = null;
                ConnectionContext tConnContext = ConnectionManager.getInstance().getConnection();

                try
                {
                    // The connection is opened before each request; both PM22 tasks below follow
                    // the same pattern.
                    tConnContext.open();

                    String[] arrSendParam = new String[] {strProudctKind, CTR_EX_Code.getUserKey(context)};
                    tResult = tConnContext.sendRequest("PM21", arrSendParam).getPacketBody();
                }
                catch (Exception e)
                {
                    // The exception is rethrown unchanged, so the failure leaves run and its
                    // handling is left to BackgroundTask.
                    throw e;
                }
                return tResult;
            }

            @Override
            public void view(BackgroundTask.TaskResult result)
            {
                super.view(result);

                // Success needs both a zero code and a body. Anything else shows result.message
                // and ends the flow as failed.
                if (result.code == 0 && result.data != null)
                {
                    CTR_PM21 tPM21DataModel = (CTR_PM21) result.data;

                    // A missing or empty row list ends the flow here, so the scans after step2
                    // always start with at least one row.
                    if (tPM21DataModel.rowList == null || tPM21DataModel.rowList.size() == 0)
                    {
                        tCallback.callAlertOkDialogAsFailed("이용가능한 상품이 없습니다.");
                    }
                    else
                    {
                        // Each PM21 row becomes one CCommonProductData in the same order; for
                        // example, three rows give a three-item list.
                        ArrayList<CPayCommonHelper.CCommonProductData> arrProductData = new ArrayList<CPayCommonHelper.CCommonProductData>();
                        for (CTR_PM21.RowData tTR_PM21_Row_Item : tPM21DataModel.rowList)
                        {
                            arrProductData.add(new CPayCommonHelper.CCommonProductData(tTR_PM21_Row_Item));
                        }
                        // 인증정보 등록.
                        tCallback.onSetPlayStorePubKey(tPM21DataModel.pubKey);

                        // 상품 정보 등록.
                        tCallback.onProductDataLoaded(arrProductData);

                        // step2 gets the raw model rather than the converted list, because the
                        // scans match purchases on row field e and registration reads fields b, c
                        // and d.
                        step2(context, tPM21DataModel, tCallback);
                    }
                }
                else
                {
                    tCallback.callAlertOkDialogAsFailed(result.message);
                }
            }
        };
        new BackgroundTask().execute(getPaymentListTask);
    }

    /**
     * Fixes the scan order: subscriptions come first, and step2Susb falls through to step2InApp
     * only when no pending subscription is found.
     */
    private static void step2(Context context, CTR_PM21 tPM21DataModel, CPayCommonHelper.IProductRegistCallBack tCallback)
    {
        Logger.debug(TAG, "step2");
        step2Susb(context, tPM21DataModel, tCallback);
    }

    /**
     * Queries owned in-app items with the PM21 public key and looks for a row whose field e maps
     * to a purchase in state 0. With no match, the flow ends normally through doFinish. With a
     * match, the user is told a pending payment will be registered, and once the alert is
     * dismissed, step3AinApp consumes and registers it.
     */
    private static void step2InApp(final Context context, final CTR_PM21 tPM21DataModel, final CPayCommonHelper.IProductRegistCallBack tCallback)
    {
        // Routes the billing helper's log output to Logger under this class's tag. step2Susb and
        // step3AinApp build the same adapter.
        PurchaseLogger tLoggerImpl = new PurchaseLogger()
        {
            @Override
            public void logError(String msg)
            {
                Logger.error(TAG, msg);
            }

            @Override
            public void logWarn(String msg)
            {
                Logger.warn(TAG, msg);
            }

            public void logInfo(String msg)
            {
                Logger.info(TAG, msg);
            }

            @Override
            public void logDebug(String msg)
            {
                Logger.debug(TAG, msg);
            }
        };

        new InventoryQuery(context, tPM21DataModel.pubKey, tLoggerImpl).queryInAppPurchases(new InventoryQuery.PurchasesHandler()
        {

            @Override
            public void onServiceNotStart()
            {
                Logger.error(TAG, "CReqGetPurchases onServiceNotStart ");

                // The service failing to start shows the same try-later message as a failed query.
                tCallback.callAlertOkDialogAsFailed("결제 상품 조회에 실패하였습니다. 잠시 후 다시 이용해주세요.");
            }

            @Override
            public void onGetPurchasesSucess(Map<String, Purchase> tPurchaseList)
            {
                Logger.debug(TAG, "일반상품 미결제 내역 체크 ################# ");

                // tInAppMarketData is non-null after the loop only when the loop broke on a
                // state-0 purchase: a missing map entry leaves it null and a non-zero state resets
                // it to null. Example: if rows A, B and C have A absent, B in state 1 and C in
                // state 0, C is selected; if C were also in state 1, the result would be null.
                Purchase tInAppMarketData = null;
                CTR_PM21.RowData tPM21Data = null;
                for (CTR_PM21.RowData tPM21DataModel_Item : tPM21DataModel.rowList)
                {
                    tInAppMarketData = tPurchaseList.get(tPM21DataModel_Item.e);

                    if (tInAppMarketData == null)
                    {
                        Logger.debug(TAG, "[상품 결제 내역 없음 또는 일반상품 아님] \r\n " + tPM21DataModel_Item.toString());
                        continue;
                    }

                    // Only state 0 counts as a paid purchase to register, and the first match
                    // wins, so at most one purchase is handled per run.
                    if (tInAppMarketData.getPurchaseState() == 0)
                    {
                        Logger.debug(TAG, "[결제 상품] " + tInAppMarketData.toString());
                        tPM21Data = tPM21DataModel_Item;
                        break;
                    }
                    else
                    {
                        Logger.debug(TAG, "[미결제 상품] " + tInAppMarketData.toString());
                        tInAppMarketData = null;
                        continue;
                    }
                }

                // No pending in-app purchase means nothing is left to register, and by now
                // subscriptions were already checked, so the flow finishes normally.
                if (tInAppMarketData == null)
                {
                    tCallback.doFinish();
                }
                else
                {
                    // Progress is hidden while the alert waits. The chosen purchase and row are
                    // copied to finals so the dismiss listener can reach them.
                    tCallback.callHideProgress();
                    final Purchase tInAppMarketResult = tInAppMarketData;
                    final CTR_PM21.RowData tProductDetailModel = tPM21Data;

                    // Registration starts on dismiss rather than on a button, so closing the alert
                    // in any way continues the flow.
                    DialogHelper.showAlert(context, "미처리된 결제 내역이 존재하며 결제 등록 진행 후 사용하실 수 있습니다. 결제등록을 수행합니다.", 0,
                            new DialogInterface.OnDismissListener()
                            {
                                @Override
                                public void onDismiss(DialogInterface dialog)
                                {
                                    tCallback.callShowProgress();
                                    step3AinApp(context, tInAppMarketResult, tPM21DataModel, tProductDetailModel, tCallback);
                                }
                            });
                }
            }

            @Override
            public void onGetPurchasesFail(PaymentResult tResult)
            {
                Logger.error(TAG, "CReqGetPurchases onGetPurchasesFail - " + tResult.getMessage());
                tCallback.callAlertOkDialogAsFailed("결제 상품 조회에 실패하였습니다. 잠시 후 다시 이용해주세요.");
            }
        });
    }

    /**
     * Performs the same scan as step2InApp but over subscriptions, with an extra null check on
     * rowList. When nothing pending is found, it hands off to step2InApp instead of finishing, so
     * the normal doFinish after a full scan is reached only once both scans come up empty. A
     * pending subscription goes to step3Asubs, which registers it without consuming.
     */
    private static void step2Susb(final Context context, final CTR_PM21 tPM21DataModel, final CPayCommonHelper.IProductRegistCallBack tCallback)
    {
        PurchaseLogger tLoggerImpl = new PurchaseLogger()
        {
            @Override
            public void logError(String msg)
            {
                Logger.error(TAG, msg);
            }

            @Override
            public void logWarn(String msg)
            {
                Logger.warn(TAG, msg);
            }

            public void logInfo(String msg)
            {
                Logger.info(TAG, msg);
            }

            @Override
            public void logDebug(String msg)
            {
                Logger.debug(TAG, msg);
            }
        };

        new InventoryQuery(context, tPM21DataModel.pubKey, tLoggerImpl).querySubscriptions(new InventoryQuery.PurchasesHandler()
        {

            @Override
            public void onServiceNotStart()
            {
                Logger.error(TAG, "CReqGetPurchases onServiceNotStart ");

                tCallback.callAlertOkDialogAsFailed("결제 상품 조회에 실패하였습니다. 잠시 후 다시 이용해주세요.");
            }

            @Override
            public void onGetPurchasesSucess(Map<String, Purchase> tPurchaseList)
            {
                Logger.debug(TAG, "구독상품 미결제 내역 체크 ################# ");

                // A null row list finishes at once and skips the in-app scan as well.
                if (tPM21DataModel.rowList == null)
                {
                    tCallback.doFinish();
                    return;
                }

                Purchase tInAppMarketData = null;
                CTR_PM21.RowData tPM21Data = null;
                // Uses the same selection rule as the in-app scan: the first row whose field e
                // maps to a state-0 subscription.
                for (CTR_PM21.RowData tPM21DataModel_Item : tPM21DataModel.rowList)
                {
                    tInAppMarketData = tPurchaseList.get(tPM21DataModel_Item.e);

                    if (tInAppMarketData == null)
                    {
                        Logger.debug(TAG, "[상품 결제 내역 없음 또는 구독상품 아님] \r\n " + tPM21DataModel_Item.toString());
                        continue;
                    }

                    if (tInAppMarketData.getPurchaseState() == 0)
                    {
                        Logger.debug(TAG, "[결제 상품] " + tInAppMarketData.toString());
                        tPM21Data = tPM21DataModel_Item;
                        break;
                    }
                    else
                    {
                        Logger.debug(TAG, "[미결제 상품] " + tInAppMarketData.toString());
                        tInAppMarketData = null;
                        continue;
                    }
                }

                if (tInAppMarketData == null)
                {
                    step2InApp(context, tPM21DataModel, tCallback);
                }
                else
                {
                    tCallback.callHideProgress();
                    final Purchase tInAppMarketResult = tInAppMarketData;
                    final CTR_PM21.RowData tProductDetailModel = tPM21Data;

                    DialogHelper.showAlert(context, "미처리된 결제 내역이 존재하며 결제 등록 진행 후 사용하실 수 있습니다. 결제등록을 수행합니다.", 0,
                            new DialogInterface.OnDismissListener()
                            {
                                @Override
                                public void onDismiss(DialogInterface dialog)
                                {
                                    tCallback.callShowProgress();
                                    step3Asubs(context, tInAppMarketResult, tProductDetailModel, tCallback);
                                }
                            });
                }
            }

            @Override
            public void onGetPurchasesFail(PaymentResult tResult)
            {
                Logger.error(TAG, "CReqGetPurchases onGetPurchasesFail - " + tResult.getMessage());
                tCallback.callAlertOkDialogAsFailed("결제 상품 조회에 실패하였습니다. 잠시 후 다시 이용해주세요.");
            }
        });
    }

    /**
     * Consumes the in-app purchase through the billing service and registers it with the server
     * through PM22 only after a consume that does not report failure. Each consume problem goes to
     * confirmRetryConsumePurchase, which can call this method again with the same arguments.
     */
    private static void step3AinApp(final Context context, final Purchase tInAppMarketData, final CTR_PM21 tPM21DataModel, final CTR_PM21.RowData tProductDetailData, final CPayCommonHelper.IProductRegistCallBack tCallback)
    {
        Logger.debug(TAG, "step3AinApp");

        // These final aliases point at the same objects as the parameters, so the retry in the
        // failure branch below receives identical arguments whichever name it uses.
        final CTR_PM21.RowData tProductDetailModel = tProductDetailData;
        final Purchase tInAppMarketResult = tInAppMarketData;
        Logger.debug(TAG, "regist license : " + tInAppMarketResult.toString());

        PurchaseLogger tLoggerImpl = new PurchaseLogger()
        {
            @Override
            public void logError(String msg)
            {
                Logger.error(TAG, msg);
            }

            @Override
            public void logWarn(String msg)
            {
                Logger.warn(TAG, msg);
            }

            public void logInfo(String msg)
            {
                Logger.info(TAG, msg);
            }

            @Override
            public void logDebug(String msg)
            {
                Logger.debug(TAG, msg);
            }
        };

        // The consume request is built from the purchase's sku and token, with false as the first
        // constructor argument.
        PurchaseConsumer.Purchase tConsumeProduct = new PurchaseConsumer.Purchase(false, tInAppMarketResult.getSku(), tInAppMarketResult.getToken());
        new PurchaseConsumer(context, tPM21DataModel.pubKey, tLoggerImpl).consume(tConsumeProduct, new PurchaseConsumer.ConsumeCallback()
        {
            @Override
            public void onServiceNotStart()
            {
                Logger.error(TAG, "CReqConsumePurchase - onServiceNotStart");
                // A service that does not start is treated like a failed consume and offers the
                // same retry.
                confirmRetryConsumePurchase(context, tInAppMarketResult, tPM21DataModel, tProductDetailModel, tCallback);
                return;
            }

            @Override
            public void onConsumePurchaseFail(PaymentResult tConsumeResult, PurchaseConsumer.Purchase tConsumeProduct)
            {
                Logger.error(TAG, "CReqConsumePurchase - onConsumePurchaseFail - " + tConsumeResult.getMessage());
                confirmRetryConsumePurchase(context, tInAppMarketResult, tPM21DataModel, tProductDetailModel, tCallback);
            }

            @Override
            public void onConsumePurchaseSucess(PaymentResult tConsumeResult, PurchaseConsumer.Purchase tConsumeProduct)
            {
                Logger.error(TAG, "CReqConsumePurchase - onConsumePurchaseSucess - " + tConsumeResult.getMessage());

                // A success callback can still carry a failure result, so that result is checked
                // before any server call is made.
                if (tConsumeResult.isFailure())
                {
                    confirmRetryConsumePurchase(context, tInAppMarketData, tPM21DataModel, tProductDetailData, tCallback);
                }
                else
                {
                    // Connecting Network
                    BackgroundTask.Task getPaymentListTask = new BackgroundTask.Task()
                    {
                        @Override
                        public Object run()
                        {
                            Object tResult = null;
                            ConnectionContext tConnContext = ConnectionManager.getInstance().getConnection();
                            try
                            {
                                tConnContext.open();
                                // PM22 takes ten positional values. The product name joins fields
                                // b and d with a space, and the price becomes text through
                                // concatenation: if getPayPrice returns 3300, the string "3300" is
                                // sent.
                                String[] arrSendParam = new String[] {
                                        "1",
                                        tProductDetailModel.c, // 상품 리스트 구분 코드
                                        "",
                                        tInAppMarketResult.getOrderId(), // 인앱 결제 주문 번호
                                        tInAppMarketResult.getToken(), // 구글 토큰 값
                                        CTR_EX_Code.getUserKey(context), // 회원 번호
                                        tInAppMarketResult.getSku(), // 결제 상품 ID
                                        tProductDetailModel.b + " " + tProductDetailModel.d, // 상품명
                                        CTR_EX_Code.getProductType2(tProductDetailModel.c), // 인앱제품분류
                                        tProductDetailModel.getPayPrice() + "" // 결제 가격
                                };

                                tResult = tConnContext.sendRequest("PM22", arrSendParam).getPacketBody();
                            }
                            catch (Exception e)
                            {
                                throw e;
                            }

                            return tResult;
                        }

                        @Override
                        public void view(BackgroundTask.TaskResult result)
                        {
                            super.view(result);

                            // A zero code with a body ends the flow as registered. Any other
                            // result shows its message and ends the flow as failed, with no retry
                            // offered at this stage.
                            if (result.code == 0 && result.data != null)
                            {
                                tCallback.callAlertOkDialogAsRegistered("결제 등록 처리가 완료되었습니다.");
                            }
                            else
                            {
                                tCallback.callAlertOkDialogAsFailed(result.message);
                            }
                        }
                    };
                    new BackgroundTask().execute(getPaymentListTask);
                }
            }
        });
    }

    /**
     * Registers a pending subscription with the same ten PM22 values as the in-app path. It does
     * not consume the purchase first and offers no retry dialog, so a server failure goes straight
     * to callAlertOkDialogAsFailed.
     */
    private static void step3Asubs(final Context context, final Purchase tInAppMarketData, final CTR_PM21.RowData tProductDetailData, final CPayCommonHelper.IProductRegistCallBack tCallback)
    {
        Logger.debug(TAG, "step3Asubs");

        final CTR_PM21.RowData tProductDetailModel = tProductDetailData;
        final Purchase tInAppMarketResult = tInAppMarketData;
        Logger.debug(TAG, "regist license : " + tInAppMarketResult.toString());

        // Connecting Network
        BackgroundTask.Task getPaymentListTask = new BackgroundTask.Task()
        {
            @Override
            public Object run()
            {
                Object tResult = null;
                ConnectionContext tConnContext = ConnectionManager.getInstance().getConnection();
                try
                {
                    tConnContext.open();

                    String[] arrSendParam = new String[] {
                            "1",
                            tProductDetailModel.c, // 상품 리스트 구분 코드
                            "",
                            tInAppMarketResult.getOrderId(), // 인앱 결제 주문 번호
                            tInAppMarketResult.getToken(), // 구글 토큰 값
                            CTR_EX_Code.getUserKey(context), // 회원 번호
                            tInAppMarketResult.getSku(), // 결제 상품 ID
                            tProductDetailModel.b + " " + tProductDetailModel.d, // 상품명
                            CTR_EX_Code.getProductType2(tProductDetailModel.c), // 인앱제품분류
                            tProductDetailModel.getPayPrice() + "" // 결제 가격
                    };

                    tResult = tConnContext.sendRequest("PM22", arrSendParam).getPacketBody();
                }
                catch (Exception e)
                {
                    throw e;
                }

                return tResult;
            }

            @Override
            public void view(BackgroundTask.TaskResult result)
            {
                super.view(result);

                // Ends the flow as registered or failed; nothing here goes back to scan for
                // further pending purchases.
                if (result.code == 0 && result.data != null)
                {
                    tCallback.callAlertOkDialogAsRegistered("결제 등록 처리가 완료되었습니다.");
                }
                else
                {
                    tCallback.callAlertOkDialogAsFailed(result.message);
                }
            }
        };
        new BackgroundTask().execute(getPaymentListTask);
    }

}
