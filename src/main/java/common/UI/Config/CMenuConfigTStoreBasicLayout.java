/*
 * Provides a settings panel and, nested inside it, a row view for one T store auto-renewal product
 * that lets the user cancel that subscription. The panel defers its own view lookup until it is
 * first attached to a window, after the base class has set itself up. A row shows the product
 * name, and a tap opens a confirmation dialog. Confirming runs two stages: SubscriptionHelper
 * cancels the subscription with the store, then, once the user dismisses the success alert, the
 * row removes itself from its parent and a PM14 request is sent to the server. Progress is shown
 * and hidden on the shared root view supplied to each row.
 */
package common.UI.Config;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.Data.Network.PacketHelper;
import common.Data.Network.Res.CTR_EX_Code;
import common.UI.Component.Content.CBaseView;
import common.UI.R;
import common.billing.flow.SubscriptionHelper;
import common.billing.flow.model.ProductProperties.ProductItem;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.DialogHelper;
import common.util.Logger;

import java.util.List;

/**
 * 설정 - 메인 패널
 *
 */
public class CMenuConfigTStoreBasicLayout extends CMenuConfigBasicLayout {
    /** 로그용 태그 */
    private static final String TAG = CMenuConfigTStoreBasicLayout.class
            .getSimpleName();

    private Context mContext;

    /**
     * Looked up in initView, so it stays null until the panel is first attached to a window.
     */
    private LinearLayout mDisableAutoLayout;

    /**
     * Every constructor only forwards to the base class and keeps the context, so construction
     * does no view work.
     */
    public CMenuConfigTStoreBasicLayout(Context context) {
        super(context);
        mContext = context;
    }

    public CMenuConfigTStoreBasicLayout(Context context, Bundle saveData) {
        super(context, saveData);
        mContext = context;
    }

    public CMenuConfigTStoreBasicLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    private void initSetListener() {
    }

    /**
     * Runs after super.onFirstAttachedToWindow, so the lookup sees whatever views the base class
     * has added by then; it returns null if the current layout has no such id.
     */
    private void initView() {
        mDisableAutoLayout = (LinearLayout) findViewById(R.id.layout_disableauto);

    }

    @Override
    protected void onFirstAttachedToWindow() {
        // The base setup runs first so that initView and initSetListener act on a fully prepared
        // base layout.
        super.onFirstAttachedToWindow();
        initView();
        initSetListener();
    }

    @Override
    public void updateViewFlag(int viewFlag) {
        // Forwards the flag unchanged to the base class and adds no behaviour of its own.
        super.updateViewFlag(viewFlag);
    }

    /**
     * One row for a single subscription product; cancelling it removes the row from the container
     * it was given.
     */
    public static class TStoreCouponItem extends CBaseView {
        private String TAG = TStoreCouponItem.class.getSimpleName();
        private Context mContext;
        private CBaseView mRootView;
        private ViewGroup mParentView;
        private ProductItem mData;

        /**
         * Unlike the outer panel, this row builds its view straight away in the constructor. data
         * must be non-null, because its name is read during the build. rootView is the view whose
         * progress indicator is driven during the server step, and parentView is the container the
         * row later removes itself from.
         */
        public TStoreCouponItem(Context context, ProductItem data,
                CBaseView rootView, final ViewGroup parentView) {
            super(context);
            mContext = context;
            mRootView = rootView;
            mParentView = parentView;
            mData = data;

            initView();
        }

        private void initView() {
            // Inflated with no parent and attachToRoot false, so the layout parameters are
            // supplied explicitly in addView instead.
            View layout = LayoutInflater.from(mContext).inflate(
                    R.layout.ui_menu_config_main_autorenewal_row, null, false);
            addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            TextView textView = (TextView) layout
                    .findViewById(R.id.tv_config_main_autorenewal_product);
            textView.setText(mData.name);

            // Only the positive button of the confirmation dialog leads to disableItem. The
            // negative button and dismissal do nothing, so the row stays as it is.
            layout.findViewById(R.id.layer_config_main_autorenewal)
                    .setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The prompt warns that after cancelling now, auto-payment cannot be
                            // requested again for the next month, and asks the user to confirm.
                            DialogHelper
                                    .showAlert(
                                            mContext,
                                            "지금 자동결제를 해지하시면 다음 한 달간은 자동결제 신청이 불가능합니다.\r\n\r\n자동결제를 해지하시겠습니까?",
                                            1,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {

                                                    disableItem();
                                                }
                                            },
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {

                                                }
                                            },
                                            new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(
                                                        DialogInterface dialog) {

                                                }
                                            });

                        }
                    });
        }

        /**
         * This is the first stage, the store-side cancellation, and it reports back only through
         * the handler below. The server-side PM14 stage starts only from a successful, single-item
         * result.
         */
        private void disableItem() {
            showProgress();
            // mContext must be an Activity; any other Context makes this cast throw a
            // ClassCastException before any request is made.
            SubscriptionHelper subHelper = new SubscriptionHelper(
                    (Activity) mContext,
                    new SubscriptionHelper.ChangePropertiesHandler() {

                        @Override
                        public void doLog(String log) {
                            Logger.log(TAG,
                                    "[CReqChangeProductProperties-doLog()] "
                                            + log);
                        }

                        @Override
                        public void onChnageProductPropertiesSuccessed(
                                List<ProductItem> result) {
                            // Progress is hidden before the result is inspected, so none of the
                            // branches below leaves it visible.
                            mRootView.hideProgress();
                            // Only a result of exactly one item is treated as the answer. An empty
                            // or longer list falls to the else branch, which logs the problem and
                            // shows a generic retry message.
                            if (result.size() == 1) {
                                final ProductItem product = result.get(0);
                                Logger.log(TAG,
                                        "CReqChangeProductProperties - 해지 상품 "
                                                + product.toString());
                                // Any status code other than CS00 shows the store's message and
                                // returns. In that case the row stays and no PM14 request is sent.
                                if (!product.status.code.equals("CS00")) {
                                    DialogHelper
                                            .showAlert(mContext, product.status.message, 0);
                                    return;
                                }

                                // The server step is attached to the dismissal of this alert, so
                                // the row is removed and the request sent only after the user
                                // closes the message.
                                DialogHelper.showAlert(mContext, "[T store]"
                                        + product.status.message, 0,
                                        new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(
                                                    DialogInterface dialog) {
                                                // The row is removed before the network call starts,
                                                // so it disappears even if the PM14 request later
                                                // fails.
                                                mParentView
                                                        .removeView(TStoreCouponItem.this);
                                                mRootView.showProgress();

                                                // run performs the network exchange and returns the
                                                // packet body as the task result; view receives that
                                                // result and then hides the progress shown just
                                                // before.
                                                BackgroundTask.Task disableTask = new BackgroundTask.Task() {
                                                    @Override
                                                    public Object run() {
                                                        ConnectionContext con = ConnectionManager
                                                                .getInstance().getConnection();
                                                        try {
                                                            // The connection is opened before sending, and the
                                                            // finally block closes it on both the success and
                                                            // the exception paths.
                                                            con.open();
                                                            // The PM14 request carries three values in order:
                                                            // the device key, the T store app id, and the id of
                                                            // the product the store reported as cancelled.
                                                            return con
                                                                    .sendRequest(
                                                                            "PM14",
                                                                            new String[] {
                                                                                    PacketHelper
                                                                                            .getDeviceKey(),
                                                                                    CTR_EX_Code
                                                                                            .getTStoreAppId(mContext),
                                                                                    product.productId })
                                                                    .getPacketBody();
                                                        } catch (Exception e) {
                                                            throw e;
                                                        } finally {
                                                            if (con != null) {
                                                                con.close();
                                                            }
                                                        }
                                                    }

                                                    @Override
                                                    public void view(
                                                            BackgroundTask.TaskResult result) {
                                                        super.view(result);
                                                        // Progress is hidden after the base handling,
                                                        // whatever the result contains.
                                                        mRootView.hideProgress();
                                                    }
                                                };

                                                new BackgroundTask()
                                                        .execute(disableTask);
                                            }
                                        });

                            } else {
                                // This branch is reached when the result list size is anything but
                                // one.
                                Logger.logFailure(TAG,
                                        "onChnageProductPropertiesSuccessed - 결과 리스트 0");
                                DialogHelper
                                        .showAlert(mContext,
                                                "자동결제 해지요청을 수행할 수 없습니다. 잠시 후 다시 이용해주세요.", 0);
                            }
                        }

                        @Override
                        public void onChnageProductPropertiesFailed(
                                String reason, String message) {
                            // For a properties failure, the store's message is shown to the user
                            // as is, while the reason is only logged.
                            mRootView.hideProgress();
                            Logger.logFailure(TAG,
                                    "CReqChangeProductProperties - onChnageProductPropertiesFailed : "
                                            + reason + "-" + message);
                            DialogHelper.showAlert(mContext, message, 0);
                        }

                        @Override
                        public void onCommandFaild(String reason) {
                            // This overload has no message from the store, so a fixed "try again
                            // later" text is shown instead.
                            mRootView.hideProgress();
                            Logger.logFailure(TAG,
                                    "CReqChangeProductProperties - onCommandFaild : "
                                            + reason);
                            DialogHelper
                                    .showAlert(mContext,
                                            "자동결제 해지요청을 수행할 수 없습니다. 잠시 후 다시 이용해주세요.", 0);
                        }

                        @Override
                        public void onCommandFaild(String reason, String message) {
                            // This overload shows the store's message with a "[T store] " prefix
                            // and logs the reason alongside it.
                            mRootView.hideProgress();
                            Logger.logFailure(TAG,
                                    "CReqChangeProductProperties-onCommandFaild : "
                                            + message + " - " + reason);
                            DialogHelper.showAlert(mContext, "[T store] "
                                    + message, 0);
                        }
                    });

            // Starts the cancellation for this row's product, using the app id from CTR_EX_Code.
            // The outcome arrives through the handler built above.
            subHelper.cancelSubscription(
                    CTR_EX_Code.getTStoreAppId(mContext), mData.productId);

        }
    }
}
