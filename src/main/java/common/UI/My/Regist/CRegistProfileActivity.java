/*
 * Shows CRegistCompleteView for the Google id carried in the launching intent and hands that whole
 * intent to the view. Back presses go to the view first. Activity results reach super only when
 * the view reports true.
 */
package common.UI.My.Regist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import common.UI.CBaseActivity;
import common.UI.Component.Content.IBaseLayout;
import common.UI.R;

public class CRegistProfileActivity extends CBaseActivity {

   private Context mContext;
   private IBaseLayout mCurrentLayout;
   
   @Override
   protected void onCreate(Bundle savedInstanceState) {      
      super.onCreate(savedInstanceState);  
      setContentView(R.layout.ui_common_activity_main_layout);                  
      mContext = this;      

      Intent intent = getIntent();
      initView(intent);
   }
 
   
   private void initView(Intent intent) {
      
      String googleID = intent.getStringExtra(CRegistAgreeActivity.INTENT_GOOGLE_ID);      
            
      // The view reads the request code and depth ids from this intent when it finishes, and
      // constructing it already sends the grade request.
      CRegistCompleteView layout = new CRegistCompleteView(mContext, googleID, intent);
      mCurrentLayout = layout;
      LinearLayout masterLayout = (LinearLayout) findViewById(R.id.master_layout);
      
       //프로그래스바 초기화
      mProgressView = findViewById(R.id.progress_bar_layout);
      masterLayout.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
   }
   
   @Override
   protected void onActivityResult (int requestCode, int resultCode, Intent data) {
      // super runs only when the view returns true.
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
      // CRegistCompleteView returns true here after finishing with RESULT_OK, so the default back
      // handling is skipped.
      if( mCurrentLayout != null && mCurrentLayout.onLayoutBackPressed() ) {
         return;
      }
      
      super.onBackPressed();
   }

}
