/*
 * Hosts one content view inside master_layout, chosen by the INTENT_MAP_TYPE extra, and passes the
 * firm code and name extras on to it. Activity results and back presses are forwarded to that view
 * through IBaseLayout, and a long press of the search key is consumed.
 */
package common.UI.Map;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import common.UI.CBaseActivity;
import common.UI.Component.Content.CBaseView;
import common.UI.Component.Content.IBaseLayout;
import common.UI.R;

public class CBranchSearchActivity extends CBaseActivity {

	private IBaseLayout mCurrentLayout;
	
	/**
	 * Intent extra keys; the two firm keys are reused as bundle keys for the hosted view.
	 */
	public static final String INTENT_MAP_TYPE 				= "_intent_map_type";
	public static final String INTENT_STOCK_FIRM_CODE 		= "_intent_stock_firm_code";
	public static final String INTENT_STOCK_FIRM_NAME 		= "_intent_stock_firm_name";
	
	public static final int TYPE_BRANCH_SEARCH = 11;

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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Null when no view was built for the requested type.
		if (mCurrentLayout != null) {
			mCurrentLayout.onLayoutActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * 타입에 따른 CBaseView 생성
	 * 	- CBaseView 클래스를 조회에 따라 여기서 생성한다.
	 */
	private CBaseView getEditTypeView(final int aTaskNumber, final Bundle aBundle) {
		CBaseView baseView = null;
		
		// Only TYPE_BRANCH_SEARCH builds a view; any other number returns null.
		switch (aTaskNumber) {							
			case TYPE_BRANCH_SEARCH:
				baseView = new CBranchSearchMain(this, aBundle);
				break;
			
			default:
				break;
		}
		
		return baseView;
	}
	
	/**
	 * 라이아웃을 초기화 한다.
	 */
	private void initView() {
		Intent intent = getIntent();
		// An absent type extra falls back to TYPE_BRANCH_SEARCH.
		int taskNumber = intent.getIntExtra(INTENT_MAP_TYPE, TYPE_BRANCH_SEARCH);
		String stockCode = intent.getStringExtra(INTENT_STOCK_FIRM_CODE);
		String stockName = intent.getStringExtra(INTENT_STOCK_FIRM_NAME);
		
		Bundle viewBundle = new Bundle();
		viewBundle.putString(INTENT_STOCK_FIRM_CODE, stockCode);
		viewBundle.putString(INTENT_STOCK_FIRM_NAME, stockName);
		
		CBaseView baseView = getEditTypeView(taskNumber, viewBundle);
		
		mCurrentLayout = baseView;
		
		LinearLayout baseLayout = (LinearLayout)findViewById(R.id.master_layout);
		mProgressView = findViewById(R.id.progress_bar_layout);
		baseLayout.addView(baseView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}
	
	@Override
	public void onBackPressed() {
		if (mCurrentLayout != null) {
			// The hosted view gets the first chance; returning true consumes the press and the
			// activity stays open.
			if (mCurrentLayout.onLayoutBackPressed()) {
				return;
			}
		}
		super.onBackPressed();
	}
	
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
    	// Returning true consumes the long press, so the default search handling does not run.
    	if (keyCode == KeyEvent.KEYCODE_SEARCH) {
    		return true;
    	}
        return super.onKeyLongPress(keyCode, event);
    }
}
