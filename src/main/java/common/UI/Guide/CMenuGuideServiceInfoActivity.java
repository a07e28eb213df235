/*
 * Hosts a guide web page. onCreate sets the shared activity layout, then initView reads the URL
 * extra, adds a CMenuGuideServiceInfoMain for it to master_layout, and assigns progress_bar_layout
 * to the inherited mProgressView.
 */
package common.UI.Guide;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import common.UI.CBaseActivity;
import common.UI.R;

public class CMenuGuideServiceInfoActivity extends CBaseActivity {
	/**
	 * This is the key of the String extra holding the page URL, so callers must put the URL under
	 * exactly this key.
	 */
	public static final String INTENT_KEY_INFO_URL = "_intent_ket_info_url";
	
	private void initView() {
		LinearLayout masterLayout = (LinearLayout) findViewById(R.id.master_layout);
		
		Intent intent = getIntent();
		String url = intent.getStringExtra(INTENT_KEY_INFO_URL);
		
		CMenuGuideServiceInfoMain mainLayout = new CMenuGuideServiceInfoMain(this,url);
		
		mProgressView = findViewById(R.id.progress_bar_layout);

		masterLayout.addView(mainLayout, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_common_activity_main_layout);
		initView();
	}
}
