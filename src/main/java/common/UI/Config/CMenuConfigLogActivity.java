/*
 * Hosts CMenuConfigLogMain as the only content of an activity and relays activity results and back
 * presses to it, since the layout is a view and gets neither by itself. The layout's return values
 * are ignored, so a back press always ends in super.onBackPressed().
 */
package common.UI.Config;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import common.UI.CBaseActivity;
import common.UI.Component.Content.IBaseLayout;
import common.UI.R;

public class CMenuConfigLogActivity extends CBaseActivity {
	private IBaseLayout mCurrentLayout;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mCurrentLayout != null) {
			mCurrentLayout.onLayoutActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		if (mCurrentLayout != null) {
			mCurrentLayout.onLayoutBackPressed();
		}
		
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ui_common_activity_main_layout);
		initView();
	}

	private void initView() {
		final CMenuConfigLogMain layout = new CMenuConfigLogMain(this);
		mCurrentLayout = layout;

		LinearLayout linear_master = (LinearLayout)findViewById(R.id.master_layout);
		// mProgressView is not declared here, so it is inherited, and it is bound to the progress
		// bar in the shared activity layout.
		mProgressView = findViewById(R.id.progress_bar_layout);
		linear_master.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}
}
