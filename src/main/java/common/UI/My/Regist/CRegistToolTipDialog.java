/*
 * Full-screen, transparent, untitled dialog that shows a tooltip made of a title, body text and a
 * close button. There are two entry points that differ only in layout. showTooltip resolves its
 * layout and view ids by name at runtime, while showIfrsTooltip uses compiled R ids. Each one runs
 * WindowInit, inflates the layout and fills in the text, then consumes the search key, enables
 * cancel on outside touch and shows the dialog. The close button and outside touches both end in
 * dismissal.
 */
package common.UI.My.Regist;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.UI.R;

public class CRegistToolTipDialog extends Dialog implements View.OnClickListener {

    private Context     mContext;
    private LinearLayout mSubMenuLayout = null;
    
   /**
    * Fullscreen is set at construction; the rest of the window setup waits for WindowInit.
    */
   public CRegistToolTipDialog(Context context) {
      super(context);
      mContext = context;      
            
      // Dialog 화면 full screen으로 사용하기
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
   }
   
   /**
    * Must run before setContentView in each show method, because requestFeature cannot be applied
    * once content has been set.
    */
   private void WindowInit() {
      // 다이얼로그 프레임 제거
      getWindow().requestFeature(Window.FEATURE_NO_TITLE);
      getWindow().setBackgroundDrawableResource(android.R.color.transparent);
      // Lets the dialog appear above the lock screen.
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
   }

   @SuppressWarnings({ "unused", "deprecation" })
public void showTooltip(Rect layout, String title, String text) {
      
      WindowInit();
      
      LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      
      // The layout and ids are looked up by name in the context's package at runtime, so these
      // resource names must exist there under exactly these spellings.
      mSubMenuLayout = (LinearLayout) layoutInflater.inflate(mContext.getResources().getIdentifier("ui_tooltip_layout", "layout", mContext.getPackageName()),null);
   
       int title_id = mContext.getResources().getIdentifier("tooltip_title_txt", "id", mContext.getPackageName());
       TextView title_txt = (TextView)mSubMenuLayout.findViewById(title_id);   

       int contents_id = mContext.getResources().getIdentifier("tooltip_contents_txt", "id", mContext.getPackageName());
       TextView text_txt = (TextView)mSubMenuLayout.findViewById(contents_id);

       
       int close_btn_id = mContext.getResources().getIdentifier("tooltip_close_btn", "id", mContext.getPackageName());
       ImageButton x_btn = (ImageButton)mSubMenuLayout.findViewById(close_btn_id);
       x_btn.setOnClickListener(this);
      
       
       title_txt.setText(title);
       text_txt.setText(text);  
      
       FrameLayout.LayoutParams pamars = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
       
         setContentView(mSubMenuLayout, pamars);
      
      
      
      
      // 검색 키 입력은 소비한다.
      setOnKeyListener(new OnKeyListener() {
         public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Search key events are consumed; other keys return false, so back still cancels the
            // dialog as usual.
            if(event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
               return true;
            }
            return false;
         }
      });
      
      // 이렇게 해서 Dialog 밖에 touch시 제거됨을 구현한다.
      setCanceledOnTouchOutside(true);     
      
      show();
   }
   
   @Override
   public void dismiss() {
      super.dismiss();
   }

   /**
    * Only the close button registers this listener, so any click closes the dialog.
    */
   @Override
   public void onClick(View v) {
      // 닫기 버튼을 누르면 다이얼로그를 닫는다.
      dismiss();
   }
   
   
   

   public void  showIfrsTooltip(Rect layout, String title, String text) {
       
       WindowInit();
       
       LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       // This layout's text views use the ids tooltip_title_textview and tooltip_content_textview,
       // unlike the ids in showTooltip.
       mSubMenuLayout = (LinearLayout) layoutInflater.inflate(R.layout.ui_regist_tooltip_layout,null);
    
       ImageButton x_btn = (ImageButton)mSubMenuLayout.findViewById(R.id.tooltip_close_btn);
       x_btn.setOnClickListener(this);
      
       TextView title_txt = (TextView)mSubMenuLayout.findViewById(R.id.tooltip_title_textview);
       TextView content_txt = (TextView)mSubMenuLayout.findViewById(R.id.tooltip_content_textview);

       title_txt.setText(title); 
       content_txt.setText(text); 

       FrameLayout.LayoutParams pamars = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
       
         setContentView(mSubMenuLayout, pamars);
      
      
      
      
      // 검색 키 입력은 소비한다.
      setOnKeyListener(new OnKeyListener() {
         public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if(event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
               return true;
            }
            return false;
         }
      });
      
      // 이렇게 해서 Dialog 밖에 touch시 제거됨을 구현한다.
      setCanceledOnTouchOutside(true);           
      
      show();
   }



   
}
