/*
 * Hosts a single promotion view chosen by an intent extra and forwards activity results, back
 * presses and orientation changes to it. onCreate sets the shared main layout first, then initView
 * picks the view, records the progress overlay and fills the master layout.
 */
package common.UI.Promotion;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import common.UI.CBaseActivity;
import common.UI.Component.Content.CBaseView;
import common.UI.Component.Content.IBaseLayout;
import common.UI.R;

/**
 * 프로모션 activity
 *
 */
public class CPromotionActivity extends CBaseActivity {
	public static final String INTENT_PROMOTION_TYPE = "_intent_promotion_type";

	public static final int TYPE_PROMOTION_PARTICIPLE = 1;
	
	private IBaseLayout mCurrentLayout;
		
	public CPromotionActivity() {
		super();
	}
	
	/**
	 * Only TYPE_PROMOTION_PARTICIPLE maps to a view; any other type returns null.
	 */
	private CBaseView getTypeView(int type) {
		switch (type) {
		case TYPE_PROMOTION_PARTICIPLE:
			return new CPromotionParticipleMain(this);

		default:
			break;
		}
		return null;
	}
	
	private void initView() {
		// find intent
		Intent in = getIntent();
		// A missing extra falls back to TYPE_PROMOTION_PARTICIPLE.
		int type = in.getIntExtra(INTENT_PROMOTION_TYPE, TYPE_PROMOTION_PARTICIPLE);
		
		CBaseView baseView = getTypeView(type);
		mCurrentLayout = baseView;
		
		// view
		LinearLayout masterLayout = (LinearLayout) findViewById(R.id.master_layout);
		// These lookups need the content view, which is why onCreate calls setContentView before
		// initView.
		mProgressView = findViewById(R.id.progress_bar_layout);
		masterLayout.addView(baseView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mCurrentLayout != null) {
			// The base class handles the result first, then the hosted layout sees it.
			mCurrentLayout.onLayoutActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back presses are swallowed while the progress overlay is showing. The hosted layout may
		// also consume them by returning true, before the activity would finish.
		if(isShowProgress())
			return;

		if (mCurrentLayout != null && mCurrentLayout.onLayoutBackPressed()) {
			//do nothing
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mCurrentLayout != null) {
			mCurrentLayout.changeOrientation(newConfig.orientation);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_common_activity_main_layout);
		
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		// 검색 키 롱 프레스 무시
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		} else {
			return super.onKeyLongPress(keyCode, event);
		}
	}
}
