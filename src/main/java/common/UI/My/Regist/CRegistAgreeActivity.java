/*
 * Hosts one of two registration screens inside the master linear layout. The integer extra
 * INTENT_TYPE_REGIST picks which one: an agree view built from a Google id, or an info view built
 * from a title and URL. The chosen view is kept in mCurrentLayout, which then receives the resume,
 * pause and activity-result callbacks. Back presses are ignored while the progress indicator is
 * visible. The public string constants are the extra keys that the other classes shown here read
 * and write.
 */
package common.UI.My.Regist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import common.UI.CBaseActivity;
import common.UI.Component.Content.CBaseView;
import common.UI.Component.Content.IBaseLayout;
import common.UI.R;
import common.util.Logger;

public class CRegistAgreeActivity extends CBaseActivity {

   private Context mContext;
   private LinearLayout mMasterLayout;
   private IBaseLayout mCurrentLayout;
   public static final int TYPE_REGIST_AGREE = 2;
   private static final int TYPE_REGIST_INPUT = 1;   
   public static final String INTENT_AGREE_TITLE = "_intent_agree_title";
   public static final String INTENT_AGREE_URL = "_intent_agree_url";
   public static final String INTENT_TYPE_REGIST = "_intent_type_regist";
   public static final String INTENT_GOOGLE_ID = "_intent_google_id";
   public static final String INTENT_PHONE_NO = "_intent_phone_no";
   public static final String INTENT_REQUEST_CODE = "_intent_request_code";
   
   @Override
   protected void onCreate(Bundle savedInstanceState) {      
      super.onCreate(savedInstanceState);  
      // This layout must contain progress_bar_layout and master_layout, which are looked up right
      // after it is set.
      setContentView(R.layout.ui_common_activity_main_layout);                  
      mContext = this;

      
       //프로그래스바 초기화
      mProgressView = findViewById(R.id.progress_bar_layout);
      //마스터 리니어
      mMasterLayout = (LinearLayout) findViewById(R.id.master_layout);
      
      initView();
   }
 
   
   private void initView() {    
      CBaseView layout = null;
      Intent intent = getIntent();
      // A missing extra reads as TYPE_REGIST_INPUT (1); mode 2 selects the info view.
      int mode = intent.getIntExtra(INTENT_TYPE_REGIST,TYPE_REGIST_INPUT);
      
      // Mode 1: the Google id is copied into a fresh bundle, and the launching intent is passed to
      // the view as well.
      if( mode == TYPE_REGIST_INPUT ) {
         String id = intent.getStringExtra(INTENT_GOOGLE_ID);
         Bundle bundle = new Bundle();
         bundle.putString(INTENT_GOOGLE_ID, id);         
         Logger.log("", "googleId=" + id);


         
         layout = new CRegistAgreeView(mContext, bundle, intent);         
      } else if( mode == TYPE_REGIST_AGREE ) {         
         String title = intent.getStringExtra(INTENT_AGREE_TITLE);
         String url = intent.getStringExtra(INTENT_AGREE_URL);
         Bundle bundle = new Bundle();
         bundle.putString(INTENT_AGREE_TITLE, title);
         bundle.putString(INTENT_AGREE_URL, url);
         
         
         layout = new CRegistAgreeInfoView(mContext, bundle);
      }      
      
      // Kept so the lifecycle and result callbacks below reach the view that is on screen.
      mCurrentLayout = layout;                
      mMasterLayout.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
   }
   
   @Override
   protected void onResume() {
      super.onResume();      
      mCurrentLayout.resumeView();           
   }

   @Override
   protected void onPause() {
      super.onPause();
      mCurrentLayout.pauseView();      
   }
   @Override
   protected void onActivityResult (int requestCode, int resultCode, Intent data) {
      // super runs only when the view returns true; a false result or a null view skips it.
      if( mCurrentLayout != null && mCurrentLayout.onLayoutActivityResult(requestCode, resultCode, data) ) {
         super.onActivityResult(requestCode, resultCode, data);         
      }
   }      
   
   @Override
   public boolean onKeyLongPress(int keyCode, KeyEvent event) {
      return super.onKeyLongPress(keyCode, event);
   }

   
   @Override
   public void onBackPressed() {
      // Back is swallowed while the inherited progress indicator is showing, so the screen cannot
      // be left until it is hidden.
      if(isShowProgress()) {
         return;
      }
      super.onBackPressed();
   }
}
