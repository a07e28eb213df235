/*
 * Shows one notice in full. onCreate sets the shared activity layout. initView then reads the
 * title, date and sequence extras from the launching Intent and adds a CMenuGuideNoticeDetailMain
 * built from them to master_layout.
 */
package common.UI.Guide;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import common.UI.CBaseActivity;
import common.UI.R;

public class CMenuGuideNoticeDetailActivity extends CBaseActivity{
	
	/**
	 * These keys are read in initView, so the caller must put its values under these exact keys.
	 */
	public static final String INTENT_KEY_NOTICE_SEQ = "_intent_key_notice_seq";
	public static final String INTENT_KEY_NOTICE_TITLE = "_intent_key_notice_title";
	public static final String INTENT_KEY_NOTICE_DATE = "_intent_key_notice_date";
	
	private void initView() {
		Intent intent = getIntent();
		String title = intent.getStringExtra(INTENT_KEY_NOTICE_TITLE);
		String date = intent.getStringExtra(INTENT_KEY_NOTICE_DATE);
		String seq = intent.getStringExtra(INTENT_KEY_NOTICE_SEQ);
		
		CMenuGuideNoticeDetailMain mainLayout = new CMenuGuideNoticeDetailMain(this,title,date,seq);
		
		LinearLayout masterLayout = (LinearLayout) findViewById(R.id.master_layout);

		mProgressView = findViewById(R.id.progress_bar_layout);

		masterLayout.addView(mainLayout, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This must run before initView, because findViewById there looks up master_layout and
		// progress_bar_layout in this layout.
		setContentView(R.layout.ui_common_activity_main_layout);

		initView();
	}
}
