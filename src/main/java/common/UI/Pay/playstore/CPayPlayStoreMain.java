/*
 * Play Store payment screen built on CPayMain: requestPayment checks the selected product and
 * starts a PurchaseFlow as a subscription or a one-time purchase, and onLayoutActivityResult
 * routes the billing activity result back to that flow. A successful subscription is registered
 * with the server through PM22 straight away; a one-time item is first consumed with
 * PurchaseConsumer, and the user may retry the consume as often as it fails. A PM22 success ends
 * through finishAsPayed and a failure through finishAsFailed, each after its dialog is dismissed.
 * The class also serves as the PurchaseLogger for the billing helpers, forwarding their output to
 * Logger.
 */
package common.UI.Pay.playstore;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;

import common.Data.Network.Res.CTR_EX_Code;
import common.UI.Pay.CPayMain;
import common.billing.iab.PurchaseConsumer;
import common.billing.iab.PurchaseFlow;
import common.billing.iab.PurchaseLogger;
import common.billing.result.PaymentResult;
import common.billing.result.Purchase;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.DialogHelper;
import common.util.Logger;

public class CPayPlayStoreMain extends CPayMain implements PurchaseLogger {
    private static String TAG = CPayPlayStoreMain.class.getSimpleName();

    
    /**
     * Replaced on every requestPayment and null before the first one, in which case activity
     * results go straight to the superclass.
     */
    private PurchaseFlow mRequestPurchase;
    /**
     * Any failure result, whether a user cancel or an error, is shown with the same cancellation
     * message.
     */
    private PurchaseFlow.PurchaseFinishedHandler mReqPurchaseHandler = new PurchaseFlow.PurchaseFinishedHandler() {
        
        @Override
        public void onPurchaseFinished(final PaymentResult result, final Purchase purchase) {
            if (result.isFailure()) {
                // Handle error
                hideProgress();
                logError("onPurchaseFinished - " + result.getMessage());
                DialogHelper.showAlert(mContext, "결제가 취소되었습니다.", 0);
                
            } else {
                onPurchaseSuccess(purchase);
            }
        }
        
        @Override
        public void onServiceNotStart() {
            hideProgress();
            DialogHelper.showAlert(mContext, "결제 요청을 수행할 수 없습니다. 잠시 후 다시 이용해주세요.", 0);
        }
    };

    public CPayPlayStoreMain(Context context, Bundle payData) {
        super(context, payData);
    }
    
    public CPayPlayStoreMain(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public CPayPlayStoreMain(Context context) {
        super(context);
    }
    
    @Override
    public boolean onLayoutActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Returning true stops the superclass from also handling a result that the purchase flow
        // has consumed.
        if (mRequestPurchase!=null && mRequestPurchase.handleActivityResult(requestCode, resultCode, data)) {
            return true;
        }
        return super.onLayoutActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void requestPayment() {
        
        // Order of checks: no selection gives the select-a-product alert; an isPayOk other than
        // "Y" gives an alert that auto-payment cannot be used for this product; only "Y" starts a
        // purchase.
        if (mSelectedProductItem != null) {
            if (mSelectedProductItem.isPayOk.equals("Y")) {
                // 구매 결제 요청
                showProgress();
                
                Logger.debug(TAG, "구매 요청 : " + CTR_EX_Code.getUserKey(mContext) + "," + mSelectedProductItem.productId);
                // A new flow is built per request with the Play Store key and this class as
                // logger; the (Activity) casts below require mContext to be an Activity.
                mRequestPurchase = new PurchaseFlow(mContext, mPlayStorePubKey, this);
                
                // 자동결제
                if (CTR_EX_Code.getProductType2(mSelectedProductItem.prdType).equals("subs")) {
                    mRequestPurchase.buySubscription((Activity)mContext, mSelectedProductItem.productId, mReqPurchaseHandler);
                }
                // 단품결제
                else {
                    mRequestPurchase.buyInApp((Activity)mContext, mSelectedProductItem.productId, mReqPurchaseHandler);
                }
            } else {
                DialogHelper.showAlert(mContext, "고객님께서는 전월 자동결제 해지 이력이 존재하거나 현재 " +
                                                                             "다른 월 자동결제 상품을 이용중이시므로 해당 상품의 자동결제를 이용하실 수 없습니다.", 0);
            }
        } else {
            DialogHelper.showAlert(mContext, "결제하실 상품을 선택하세요.", 0);
        }
    }




    ///////////////////////////////////////////////////////////////////////////
    //
    // Logic (구매 완료 이후 로직 처리)
    //
    ///////////////////////////////////////////////////////////////////////////
    private void onPurchaseSuccess(Purchase purchase) {
        
        // 자동결제 상품
        if (CTR_EX_Code.getProductType2(mSelectedProductItem.prdType).equals("subs")) {
            // Progress shown in requestPayment stays up along this path until sendPayOK's view()
            // hides it; only one-time items pass through consumePurchase first.
            sendPayOK(purchase);
        }
        // 단품결제 상품
        else {
            // 단품결제상품일 경우 바로 컨슘하는 로직으로 이동.
            consumePurchase(purchase);
        }
    }

    private void consumePurchase(final Purchase purchase) {
        
        // Wraps the purchase's sku and token with false as the first argument for the consumer.
        PurchaseConsumer.Purchase tPurchaseInfo = new PurchaseConsumer.Purchase(false, purchase.getSku(), purchase.getToken());
        PurchaseConsumer purchaseConsumer = new PurchaseConsumer(mContext, mPlayStorePubKey, this);
        // Three outcomes: the service does not start, the consume fails, or a success callback
        // whose result may still be a failure. Every failure hides progress and offers a retry;
        // only a non-failure result proceeds to PM22.
        purchaseConsumer.consume(tPurchaseInfo, new PurchaseConsumer.ConsumeCallback() {
            
            @Override
            public void onServiceNotStart() {
                logError("CReqConsumePurchase - onServiceNotStart");
                hideProgress();
                confirmRetryConsumePurchase(purchase);
            }
            
            @Override
            public void onConsumePurchaseSucess(PaymentResult result, PurchaseConsumer.Purchase purchaseInfo) {
                logError("CReqConsumePurchase - onConsumePurchaseSucess - " + result.getMessage());
                if (result.isFailure()) {
                    hideProgress();
                    confirmRetryConsumePurchase(purchase);
                } else {
                    // Consumption is succesfull. Proceed with provisioning the item
                    sendPayOK(purchase);
                }
            }
            
            @Override
            public void onConsumePurchaseFail(PaymentResult result, PurchaseConsumer.Purchase tPurchaseInfo) {
                logError("CReqConsumePurchase - onConsumePurchaseFail - " + result.getMessage());
                hideProgress();
                confirmRetryConsumePurchase(purchase);
            }
        });
    }

    
    /**
     * Confirming shows progress again and repeats consumePurchase with the same purchase, with no
     * limit on attempts; declining ends the screen through finishAsFailed.
     */
    private void confirmRetryConsumePurchase(final Purchase purchase) {
        // 컨슘 실패 시 재시도 여부 확인
        DialogHelper.showAlert(mContext, "결제정보 저장에 실패하였습니다. 다시 시도 하시겠습니까?", 1
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgress();
                        consumePurchase(purchase);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                         finishAsFailed();
                    }
                }, null);
    }
    
    
    /**
     * Registers the completed purchase with the server through PM22 in mode "1", then ends the
     * screen as paid or failed depending on the reply.
     */
    private void sendPayOK(final Purchase purchase) {
        
        // 구매완료
        BackgroundTask.Task task = new BackgroundTask.Task () {
            @Override
            public Object run() {
                
                ConnectionContext conn = ConnectionManager.getInstance().getConnection();
                try {
                    conn.open();

                    // Positional fields: "1", prdType, empty, order id, token, user key, sku,
                    // service and product name joined by a space (e.g. "A" and "B" give "A B"),
                    // the getProductType2 value, and the real price turned into text by
                    // concatenation with "".
                    String[] reqData = new String[]{
                            "1",
                            mSelectedProductItem.prdType,
                            "",
                            purchase.getOrderId(),
                            purchase.getToken(),
                            CTR_EX_Code.getUserKey(mContext),
                            purchase.getSku(),
                            mSelectedProductItem.svcName + " " + mSelectedProductItem.prdName,
                            CTR_EX_Code.getProductType2(mSelectedProductItem.prdType),
                            mSelectedProductItem.getRealPrice() + "",
                    };
                    
                    return conn.sendRequest("PM22", reqData).getPacketBody();

                } catch (Exception e) {
                    throw e;
                }
            }

            @Override
            public void view(BackgroundTask.TaskResult result) {
                super.view(result);
                // Ends the progress started in requestPayment or in a consume retry, before either
                // dialog opens.
                hideProgress();
                
                if (result.code == 0 && result.data != null) {
                    
                    // finishAsPayed runs only when the confirmation dialog is dismissed.
                    DialogHelper.showMessageDialog(mContext, "Play Store 구매 완료", "구매가 완료되었습니다.", 
                                                                        0,
                                                                        new DialogInterface.OnDismissListener() {
                        
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finishAsPayed();
                        }
                    });
                    
                    
                } else {
                    // Shows the server's message and then, on dismissal, ends the screen as
                    // failed.
                    DialogHelper.showAlert(mContext, result.message, 0, new DialogInterface.OnDismissListener() {
                        
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finishAsFailed();
                        }
                    });
                }
            }
        };
        new BackgroundTask().execute(task);
    }

    
    
    ///////////////////////////////////////////////////////////////////////////
    //
    // PurchaseLogger (구글 결제용)
    //
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void logDebug(String msg) {
        // Each PurchaseLogger method forwards to Logger under this class's TAG with a prefix
        // naming its level, so billing-helper output appears under this screen's tag.
        Logger.debug(TAG, "logDebug - " + msg);
    }

    @Override
    public void logError(String msg) {
        Logger.error(TAG, "logError - " + msg);
    }

    public void logInfo(String msg) {
        Logger.info(TAG, "logInfo - " + msg);
    }

    @Override
    public void logWarn(String msg) {
        Logger.warn(TAG, "logWarn - " + msg);
    }
}
