/*
 * Sends a PM23 request on a background task built from the selected item and the user key, then
 * reports the outcome in a dialog. On success the alert lists fields of the item and, only once
 * dismissed, calls callNextGetData on the callback; on failure it shows the server message and
 * triggers no reload.
 */
package common.UI.Pay.playstore;

import android.content.Context;
import android.content.DialogInterface;

import common.Data.Network.Res.CTR_EX_Code;
import common.Data.Network.Res.CTR_PM02;
import common.UI.Pay.CPayCommonHelper;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.DialogHelper;

@Deprecated
public class CPayPlayStoreAutoPayDisable {
    
    /**
     * Returns at once; the work runs later. view() calls callHideProgress in both outcomes, so a
     * caller that showed progress before calling always gets it cleared.
     */
    public static void processsPlayStoreAutoPayDisable (final Context mContext, final CTR_PM02.RowData playstoreAutoPayDisableItem, final CPayCommonHelper.IPayCommonHelper mCallBack) {
        BackgroundTask.Task task = new BackgroundTask.Task () {

            @Override
            public Object run() {
                
                // The connection comes from the shared manager and is closed in the finally block,
                // so it is released even when open or sendRequest throws.
                ConnectionContext conn = ConnectionManager.getInstance().getConnection();
                
                try {
                    
                    conn.open();
                    
                    // The server reads fields by position: the item's m.f, then the user key from
                    // the context, then the item's c.
                    String[] reqBody = new String[] {   playstoreAutoPayDisableItem.m.f,
                                                        CTR_EX_Code.getUserKey(mContext),
                                                        playstoreAutoPayDisableItem.c};
                    
                    // The packet body returned here arrives in view() as result.data.
                    return conn.sendRequest("PM23", reqBody).getPacketBody();
                    
                } catch (Exception e) {
                    throw e;
                } finally {
                    if (conn != null) {
                        conn.close();
                    }
                }
            }

            @Override
            public void view(BackgroundTask.TaskResult result) {
                super.view(result);
                
                mCallBack.callHideProgress();
                // Success needs both code 0 and non-null data; any other combination falls to the
                // error alert with result.message.
                if (result.code == 0 && result.data != null) {
                    
                    // g is cut at 0-4, 4-6 and 6-8 and joined with dots, e.g. "ABCDEFGH" becomes
                    // "ABCD.EF.GH"; a g shorter than 8 characters throws
                    // StringIndexOutOfBoundsException. h follows in parentheses.
                    String msg = "- 잔여기간 : " +
                            playstoreAutoPayDisableItem.g.substring(0, 4)+ "." + 
                            playstoreAutoPayDisableItem.g.substring(4, 6) + "." +
                            playstoreAutoPayDisableItem.g.substring(6, 8) + 
                            " (" + playstoreAutoPayDisableItem.h + "일) \r\n";
                            
                    msg += "- 이용중인 상품 : " + playstoreAutoPayDisableItem.d + "\r\n\r\n";
                    msg += "자동결제 해지가 처리되었습니다.\r\n잔여기간까지 이용중인 상품 사용이 가능합니다.";
                    
                    // Deferring callNextGetData to dismissal keeps the reload from starting while
                    // the confirmation is still on screen.
                    DialogHelper.showAlert(mContext, msg, 0, new DialogInterface.OnDismissListener() {
                        
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mCallBack.callNextGetData();
                        }
                    });
                    
                } else {
                    DialogHelper.showAlert(mContext, result.message, 0);
                }
            }
        };
        new BackgroundTask().execute(task);
    }
}
