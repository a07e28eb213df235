/*
 * Completion screen that, as soon as it is built, asks the server for the user's grade with an
 * MY01 request on a background task. When the response carries grade 2 or 3, the shared user info
 * is updated and the login data is saved to preferences, with the id and auth key encrypted. The
 * done button and the back key both finish the host activity with RESULT_OK, passing depth ids
 * through when the request code is 1053. A failed request shows a non-cancelable alert, and
 * dismissing that alert sends the request again.
 */
package common.UI.My.Regist;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import common.Data.CUserInfo;
import common.Data.DeviceInfoManager;
import common.Data.Network.PacketHelper;
import common.Data.Network.Res.CTR_MY01;
import common.Data.PreferenceStore;
import common.UI.Component.Content.CBaseView;
import common.UI.R;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.DialogHelper;

public class CRegistCompleteView extends CBaseView {

   private Context mContext;
   private Intent mIntent;

   /**
    * context must be an Activity, because setFinish casts it to set the result and finish; the
    * grade request is sent before the constructor returns.
    */
   public CRegistCompleteView(Context context, String googleID, Intent intent) {
      super(context);
      mContext = context;
      mIntent = intent;
      
      initView();
      setLocalSave(googleID);
   }


   private void initView() {
      addView(LayoutInflater.from(mContext).inflate(R.layout.ui_promotion_complete, null, false),
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));   
      
      Button btn = (Button)findViewById(R.id.promotion_done_button);
      btn.setOnClickListener(mClickListener);
      
   }
   
   private void setLocalSave(final String googleID ) {
      requestAuthInfo(googleID);
   }

   View.OnClickListener mClickListener  = new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {

         setFinish();         
      }
   };

   
   
   private void setFinish() {
      // The request code defaults to 1054, and only 1053 copies the three depth ids into the
      // result, each -1 if absent. For example, extras one=5 and two=7 with no three give 5, 7,
      // -1. Any other code returns an empty intent, still with RESULT_OK.
      int code = mIntent.getIntExtra(CRegistAgreeActivity.INTENT_REQUEST_CODE, 1054);
      
      Intent intent = new Intent();
      if( code == 1053 ) {
         int nOneDepthId = mIntent.getIntExtra("_intent_one_depth_id", -1);
         int nTwoDepthId = mIntent.getIntExtra("_intent_two_depth_id", -1);
         int nThreeDepthId = mIntent.getIntExtra("_intent_three_depth_id", -1);

         intent.putExtra("_intent_one_depth_id", nOneDepthId);
         intent.putExtra("_intent_two_depth_id", nTwoDepthId);
         intent.putExtra("_intent_three_depth_id", nThreeDepthId);
      }
      
      ( (Activity) mContext).setResult( Activity.RESULT_OK, intent );
      ( (Activity) mContext).finish(); 
   }
   
   
   @Override
   public boolean onLayoutBackPressed() {
      // Returning true tells the host activity that back was handled, so the screen closes through
      // setFinish instead of the default back handling.
      setFinish();
      return true;
   }
   
   //사용자 등급을 조회하여 로그인 정보를 로컬에 저장한다.
   private void requestAuthInfo (final String googleID) {
      // While the progress indicator is visible, the call returns without sending, so requests do
      // not overlap.
      if(isShowProgress()){
         return;
      }
      showProgress();      
      
      BackgroundTask.Task task = new BackgroundTask.Task() {            
         // Set in run on the background side and read again in view when saving, so the stored
         // auth type and key match what was sent.
         private String keyType = "";
         private String authKey = "";
         
         @Override
         public Object run() {
            ConnectionContext ctx = ConnectionManager.getInstance().getConnection();             
            try {               
               ctx.open();

               // A non-blank Google id is sent with key type "2". A null or whitespace-only id
               // such as "  " falls back to type "1" with the device key.
               if(googleID != null && googleID.trim().length() != 0) {
                  keyType = "2";
                  authKey = googleID;
               } else {
                  keyType = "1";
                  authKey = PacketHelper.getDeviceKey();
               }

               return ctx.sendRequest("MY01", new String[]{keyType,authKey}).getPacketBody();
            }catch (Exception e) {
               throw e;
            }finally {
               // The connection is closed whether the request returns or throws.
               if(ctx != null) {
                  ctx.close();               
               }
            }
         }            

         @Override
         public void view(BackgroundTask.TaskResult result) {
            super.view(result);
            
            hideProgress();
            // Success needs code 0 and a body; any other result takes the retry branch below.
            if(result.code == 0 && result.data != null) {
               CTR_MY01 user = (CTR_MY01)result.data;
               // Only grades 2 and 3 update the in-memory user info and the saved login; any other
               // grade shows an alert with no retry.
               if(2 == user.userGrade || 3 == user.userGrade) {
                  CUserInfo user_info =  DeviceInfoManager.getInstance().getUserInfo() ;
                  user_info.email = googleID;
                  user_info.accountType = user.userGrade;

                  PreferenceStore store = PreferenceStore.getInstance(mContext);


                  SharedPreferences.Editor edit = store.getPreferences().edit();
                  edit.putString("_login_google_id", store.encrypt(googleID));
                  edit.putInt("_login_user_grade", user_info.accountType);
                  edit.putString("_login_auth_type",  keyType);
                  edit.putString("_login_auth_key", store.encrypt(authKey));
                  // commit writes the preferences synchronously on the calling thread.
                  edit.commit();                  

               } else {
                  DialogHelper.showAlert(mContext, "사용자 등급을 조회하는데 실패하였습니다.", 0);
               }
            } else {
               DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {                  
                  @Override
                  public void onDismiss(DialogInterface dialog) {                     
                     requestAuthInfo(googleID);                     
                  }
               };                 
               // The alert is non-cancelable, and its dismissal calls requestAuthInfo again, so
               // each failure leads to another attempt.
               DialogHelper.showAlert(mContext, "사용자 등급을 조회하는데 실패하였습니다.\n다시 시도합니다.", 0, listener).setCancelable(false);                  
            }
         }            
      };            
      new BackgroundTask().execute(task);
   }

}
