/*
 * Hosts the payment screen. It reads a service type from the launching intent and picks the main
 * view by the PG type from CPayCommonHelper: "P" and "T" each get their own main view, and any
 * other type closes the screen. The chosen view is added to master_layout. The result is set to
 * RESULT_CANCELED first. Activity results and back presses are passed on to the hosted view.
 */
package common.UI.Pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import common.UI.CBaseActivity;
import common.UI.Component.Content.IBaseLayout;
import common.UI.Pay.playstore.CPayPlayStoreMain;
import common.UI.Pay.tstoreDirect.CPayTStoreDirectMain;
import common.UI.R;
import common.util.Logger;

public class CPayActivity extends CBaseActivity {
	private static final String TAG = CPayActivity.class.getSimpleName();

	public static final String INTENT_SERVICE_TYPE = "_intent_service_type";

	private IBaseLayout mCurrentLayout = null;

	private void initView() {
		// Canceled is set before anything else, so leaving without a hosted view setting another
		// result reports cancel. CPayBaseView treats that as a failed payment.
		setResult(RESULT_CANCELED, null);
		String serviceType = getIntent().getStringExtra(INTENT_SERVICE_TYPE);
		CPayMain mainLayout = null;
		final Bundle bundle = new Bundle();
		bundle.putString(INTENT_SERVICE_TYPE, serviceType);

		// getPgType is asked again for each comparison. An unknown type closes the screen at once
		// with the canceled result.
		if (CPayCommonHelper.getPgType(this).equals("P")) {
			// 플레이스토어
			mainLayout = new CPayPlayStoreMain(this, bundle);
		} else if (CPayCommonHelper.getPgType(this).equals("T")) {
			// 티스토어
			mainLayout = new CPayTStoreDirectMain(this, bundle);
		} else {
			// 기타
			Logger.d(TAG, "not defined pgtype");
			setResult(RESULT_CANCELED, null);
			finish();
			return;
		}

		// Kept so onActivityResult and onBackPressed can delegate to the view; it stays null if
		// the screen closed above.
		mCurrentLayout = mainLayout;

		LinearLayout masterLayout = (LinearLayout) findViewById(R.id.master_layout);
		mProgressView = findViewById(R.id.progress_bar_layout);
		masterLayout.addView(mainLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		if (mCurrentLayout != null) {
			mCurrentLayout.onLayoutActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while the progress view shows. After that the hosted layout may consume
		// it, and only then does the activity close.
		if (isShowProgress()) {
			return;
		}

		if (mCurrentLayout != null && mCurrentLayout.onLayoutBackPressed()) {
			return;
		}

		super.onBackPressed();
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
		// A long press of the search key is consumed and does nothing.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}

		return super.onKeyLongPress(keyCode, event);
	}

}
