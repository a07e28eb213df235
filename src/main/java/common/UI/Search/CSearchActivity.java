/*
 * Hosts the stock search screen: onCreate sets the shared main layout, then initView copies the
 * launching intent's search type, registration cap and lotto extras into a new Bundle and asks
 * getBaseView for a content view to fill the master layout. That view is kept as mCurrentLayout,
 * and every activity result is passed on to it, including the speech recognition result started by
 * a long press of the search key. Back presses are ignored while the progress indicator is
 * showing.
 */
package common.UI.Search;

import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import common.UI.CBaseActivity;
import common.UI.Component.Content.CBaseView;
import common.UI.Component.Content.IBaseLayout;
import common.UI.R;
import common.util.Logger;

import java.util.ArrayList;

public class CSearchActivity extends CBaseActivity
{
	private static final String TAG = CSearchActivity.class.getSimpleName();

	/** 종목 최대 등록 허용개수 */
	public static final String INTENT_INTEREST_MAX = "_intent_interest_max";

	/** 검색 타입 - 일반 */
	public static final int SEARCH_TYPE_NORMAL = 1;
	/** 검색 타입 - 선택 리턴형 */
	public static final int SEARCH_TYPE_SELECT = 2;
	/** 검색 타입 - 알람, 마이 포트폴리오 선택 리턴형 */
	public static final int SEARCH_TYPE_ALARM_SELECT = 3;
	/**
	 * Shares the value 3 with SEARCH_TYPE_ALARM_SELECT, so getBaseView handles both the same way.
	 */
	public static final int SEARCH_TYPE_MY_PORTFOLIO_SELECT = 3;
	/** 검색 타입 - 차트 */
	public static final int SEARCH_TYPE_LAND_CHART = 4;
	/** 검색 타입 - 파워 검색 */
	public static final int SEARCH_TYPE_POWER_SEARCH = 21;

	/** 검색 인터페이스를 포함하고 있는 서브 레이아웃 */
	private IBaseLayout mCurrentLayout;

	/**
	 * Maps a search type to its content view: types 1 to 4 each get a CSearchMain, while any other
	 * type, such as SEARCH_TYPE_POWER_SEARCH (21), gets null and leaves the master layout empty.
	 */
	private CBaseView getBaseView(int type, Bundle data)
	{
		CBaseView baseView = null;

		switch (type)
		{
			case SEARCH_TYPE_NORMAL:
			case SEARCH_TYPE_SELECT:
			case SEARCH_TYPE_ALARM_SELECT:
			case SEARCH_TYPE_LAND_CHART:
			{
				baseView = new CSearchMain(this, data);
				break;
			}
		}

		return baseView;
	}

	private void initView()
	{
		Intent data = getIntent();
		int type = data.getIntExtra("_intent_event_search_type", SEARCH_TYPE_NORMAL);
		int interestMax = data.getIntExtra(INTENT_INTEREST_MAX, 0);
		int lottoNo = data.getIntExtra("_lottoNo", 0);
		int lottoRegCount = data.getIntExtra("_lottoRegCount", 0);
		ArrayList<String> lstCode = data.getStringArrayListExtra("_lottoRegCode");
		int lstCount = lstCode == null ? 0 : lstCode.size();

		if (Logger.DEBUG)
		{
			Logger.log(TAG, " - ## initView - lottoNo : " + lottoNo);
			Logger.log(TAG, " - ## initView - lottoRegCount : " + lottoRegCount);
			for (int i = 0; i < lstCount; i++)
			{
				Logger.log(TAG, " - ## initView - lstCode.get(" + i + ") : " + lstCode.get(i));
			}
		}

		Bundle extras = new Bundle();
		extras.putInt("_intent_event_search_type", type);
		extras.putInt(INTENT_INTEREST_MAX, interestMax);
		extras.putInt("_lottoNo", lottoNo);
		extras.putInt("_lottoRegCount", lottoRegCount);
		// The code list is copied only when the intent has one, so the view finds the key absent
		// rather than an empty list; the integer extras fall back to 0 and the type falls back to
		// SEARCH_TYPE_NORMAL.
		if (lstCode != null)
		{
			extras.putStringArrayList("_lottoRegCode", lstCode);
		}

		CBaseView baseView = getBaseView(type, extras);
		mCurrentLayout = baseView;
		LinearLayout masterLayout = (LinearLayout) findViewById(R.id.master_layout);

		mProgressView = findViewById(R.id.progress_bar_layout);
		if (baseView != null)
		{
			masterLayout.addView(baseView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}

	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (mCurrentLayout != null)
		{
			mCurrentLayout.onLayoutActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back is ignored while isShowProgress reports true, so the activity stays open.
		if (isShowProgress())
		{
			return;
		}

		super.onBackPressed();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The content layout must be set before initView, because initView looks up master_layout
		// and progress_bar_layout in it.
		setContentView(R.layout.ui_common_activity_main_layout);
		initView();
	}

	@Override
	public boolean onKeyLongPress(final int keyCode, final KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_SEARCH)
		{
			if (mCurrentLayout != null)
			{
				Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "aT stock 검색");
				// Request code 1021 comes back through onActivityResult to mCurrentLayout; the
				// search key is consumed even when there is no layout, so the default long-press
				// handling never runs for it.
				startActivityForResult(intent, 1021);
			}

			return true;
		}

		return super.onKeyLongPress(keyCode, event);
	}
}
