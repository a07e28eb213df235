/*
 * Full-screen activity that shows one portal news item in a CPortalNewsContentView and returns to
 * its caller with a need-to-refresh result. The mode extra picks how the view loads: the two scrap
 * modes pass a CPortalNewsContentInfo from the info extra, and any other value uses the view's
 * default load. Back presses go to the view's own history first, and leaving by back or through
 * the view's callback both go through doFinish.
 */
package common.UI.Interest.News;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import common.UI.CBaseActivity;
import common.UI.R;
import common.util.Logger;

public class CPortalNewsContentActivity extends CBaseActivity {
	public static final String PORTAL_NEWS_EXTRA_KEY_INFO = "portalnews_url";
	public static final String PORTAL_NEWS_EXTRA_KEY_MODE = "portalnews_mode";
	public static final int PORTAL_NEWS_CONTENT_MODE_STOCK = 0;
	public static final int PORTAL_NEWS_CONTENT_MODE_INTEREST_SCRAP = 1;
	public static final int PORTAL_NEWS_CONTENT_MODE_TRENDS_SCRAP = 2;

	public static final String PORTAL_NEWS_RESULT_STATE_MODE_KEY = "portal_news_result_mode";
	public static final int PORTAL_NEWS_RESULT_STATE_NOT_DEFINED = 0;
	public static final int PORTAL_NEWS_RESULT_STATE_NEED_TO_REFRESH = 1;

	private CPortalNewsContentView contentView;
	private int mMode;

	/**
	 * The view calls this to leave; it shares doFinish with onBackPressed so both exits set the
	 * same result.
	 */
	private CPortalNewsContentView.CPortalNewsContentViewCallBackListener mCallbackListener = new CPortalNewsContentView.CPortalNewsContentViewCallBackListener() {

		@Override
		public void requestPortalNewsActionBack() {
			if (Logger.debugEnabled) {
				Logger.warn(TAG, "requestPortalNewsActionBack()");
			}

			doFinish();
		}

	};

	private void doFinish() {
		// Always RESULT_OK with need-to-refresh, which
		// CInterestScrapListView.onLayoutActivityResult treats as not ignoring the next resume.
		Intent intent = new Intent();
		intent.putExtra(PORTAL_NEWS_RESULT_STATE_MODE_KEY,
				PORTAL_NEWS_RESULT_STATE_NEED_TO_REFRESH);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void initView() {
		contentView = new CPortalNewsContentView(this);

		final Intent intent = getIntent();
		// A missing mode extra falls back to stock mode, which loads without info.
		mMode = intent.getIntExtra(PORTAL_NEWS_EXTRA_KEY_MODE,
				PORTAL_NEWS_CONTENT_MODE_STOCK);

		switch (mMode) {
		case PORTAL_NEWS_CONTENT_MODE_INTEREST_SCRAP:
		case PORTAL_NEWS_CONTENT_MODE_TRENDS_SCRAP:
			// In scrap modes the info extra must hold a CPortalNewsContentInfo, or this cast
			// fails.
			CPortalNewsContentView.CPortalNewsContentInfo info = (CPortalNewsContentView.CPortalNewsContentInfo) intent
					.getExtras().get(PORTAL_NEWS_EXTRA_KEY_INFO);
			contentView.loadView(info, mCallbackListener);
			break;
		case PORTAL_NEWS_CONTENT_MODE_STOCK:
		default:
			contentView.loadView(mCallbackListener);
			break;
		}

		// Needs the layout set in onCreate, so initView must run after setContentView.
		LinearLayout masterLayout = (LinearLayout) findViewById(R.id.master_layout);
		mProgressView = findViewById(R.id.progress_bar_layout);
		masterLayout.addView(contentView,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while progress is shown.
		if (isShowProgress()) {
			return;
		}
		if (contentView.isBackable()) {
			contentView.doBack();
		} else {
			doFinish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Slides in from the bottom while the previous screen holds still.
		overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.hold);
		setContentView(R.layout.ui_common_activity_main_layout);

		initView();
	}
}
