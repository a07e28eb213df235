/*
 * A title-less dialog with a transparent background and two portal buttons. On open it highlights
 * the choice stored under "_portal_type"; tapping a button highlights it, dismisses the dialog,
 * then reports 2 or 3 to the listener if one was given. The dialog only reads the preference, so
 * storing the choice is left to the listener.
 */
package common.UI.Component.News;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import common.Data.PreferenceStore;
import common.UI.R;
import common.util.DisplayUtil;

public class CSelectPortalDialog extends Dialog {
	public interface CSelectPortalDialogListener {
		public void selectPortal(int portalType);
	}
	
	/**
	 * In dip; windowInit converts it to pixels for the current screen.
	 */
	private static final float DIALOG_PADDING = 15f;
	
	private Context mContext;
	private View daumView;
	private View naverView;
	private CSelectPortalDialogListener mListener;
	
	public CSelectPortalDialog(Context context, CSelectPortalDialogListener listener) {
		super(context);
		mContext = context;
		mListener = listener;
		
		// windowInit must run before initView, because requestFeature only works before the
		// content view is set.
		windowInit();
		initView();
	}
	
	private void initView() {
		setContentView(LayoutInflater.from(mContext).inflate(R.layout.ui_common_news_selectportal_dialog_view, null));
		
		daumView = findViewById(R.id.news_selectportal_daum_select_imagebutton);
		daumView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectState(2);
				CSelectPortalDialog.this.dismiss();
				
				if (mListener != null) {
					mListener.selectPortal(2);
				}
			}
		});
		
		naverView = findViewById(R.id.news_selectportal_naver_select_imagebutton);
		naverView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectState(3);
				CSelectPortalDialog.this.dismiss();
				
				if (mListener != null) {
					mListener.selectPortal(3);
				}					
			}
		});
        int selectPortalType = PreferenceStore.getInstance(getContext()).getPreferences()
                .getInt("_portal_type", 2);
        // A stored 1 is shown as 2, and 2 is also the default when nothing is stored.
        if (selectPortalType == 1)
            selectPortalType = 2;
        setSelectState(selectPortalType);
	}
	
	/**
	 * 3 selects naverView, 2 selects daumView, and any other value clears both.
	 */
	private void setSelectState(int portalType) {
		switch (portalType) {
		case 3:
			daumView.setSelected(false);
			naverView.setSelected(true);
			break;
			
		case 2:
			daumView.setSelected(true);
			naverView.setSelected(false);
			break;

		default:
			daumView.setSelected(false);
			naverView.setSelected(false);
			break;
		}
	}
	
	private void windowInit() {
	      int padding = DisplayUtil.dipToPx(mContext, DIALOG_PADDING);
	        Window window = getWindow();
	        window.requestFeature(Window.FEATURE_NO_TITLE); // NoTitle 적용
	        window.setBackgroundDrawableResource(android.R.color.transparent);
	        // Lets the dialog appear over the lock screen.
	        window.setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	        window.getDecorView().setPadding(padding, padding, padding, padding);	
	}
}
