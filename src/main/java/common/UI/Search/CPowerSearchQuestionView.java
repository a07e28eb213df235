/*
 * Full-screen dialog that shows a help title and text in a box sized from the display. showTooltip
 * builds the window and its content and then shows it. The close icon, a touch outside the box or
 * dismiss closes it.
 */
package common.UI.Search;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.UI.R;

/**
 * 파워검색 도움말 논리윈도우를 선언하는 클래스이다.
 */
public class CPowerSearchQuestionView extends Dialog implements View.OnClickListener {

	private Context mContext = null;
	
	private LinearLayout mSubMenuLayout = null;

	public CPowerSearchQuestionView(Context context) {
		super(context);
		this.mContext = context;
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
	}
	
    /**
     * Window features must be requested before content is set, which is why showTooltip calls this
     * ahead of setContentView. The transparent background leaves only the inflated layout visible.
     */
    private void WindowInit() {
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	/**
	 * Click handler for the close icon.
	 */
	@Override
    public void onClick(View v) {
        CPowerSearchQuestionView.this.dismiss();
    }

	/**
	 * Layout 정의 및 다이얼로그 표시
	 */
	public void showTooltip(Rect rect, String title, String contents) {
		this.WindowInit();

        final LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSubMenuLayout = (LinearLayout) layoutInflater.inflate(R.layout.ui_power_search_question_view, null);
        
        TextView questionText = (TextView) mSubMenuLayout.findViewById(R.id.question_detail_view_title);
        TextView questionDetailText = (TextView) mSubMenuLayout.findViewById(R.id.question_detail_view_contents);
        ImageView questionClose = (ImageView) mSubMenuLayout.findViewById(R.id.question_close_btn);
        questionClose.setOnClickListener(this);
        questionText.setText(title);
        questionDetailText.setText(contents);
        
        Window win = this.getWindow();
        // The box is 80% of the display width and 68% of its height, truncated to whole pixels;
        // for example, 1080 by 1920 gives 864 by 1305.
        int w = (int) (win.getWindowManager().getDefaultDisplay().getWidth() * 0.8F);
        int h = (int) (win.getWindowManager().getDefaultDisplay().getHeight() * 0.68F);

        LinearLayout.LayoutParams subParam = new LinearLayout.LayoutParams(w, h);        
        setContentView(mSubMenuLayout, subParam);
        setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes only the search key; all other keys, including back, get the default
                // handling.
                if ((event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        
        setCanceledOnTouchOutside(true);
        show();
	}
	
}
