/*
 * Hosts one interest screen, chosen by the intent's type extra, and relays the activity's life
 * events to it. onCreate builds that view, keeps it as mCurrentLayout and registers a local
 * receiver for push data. Push packets, activity results, orientation changes, back presses and
 * resumes are all passed to that one layout, and onDestroy unregisters the receiver. While the
 * progress view is showing, push packets are dropped and the back key does nothing.
 */
package common.UI.Interest.Detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.LinearLayout;

import common.Data.InterestGroupManager;
import common.Data.Network.CPacketData;
import common.UI.CBaseActivity;
import common.UI.Component.Content.CBaseView;
import common.UI.Component.Content.IBaseLayout;
import common.UI.R;

/**
 * 관심종목 Activity.
 * _intent_interest_type: 없음(1) 편집, 2 그룹명 변경, 3 가로 관심종목, 4 종목 선택(주문 화면에서).
 */
public class CInterestActivity extends CBaseActivity {

	/**
	 * Intent extra key read in onCreate; its value picks the screen through getTypeView.
	 */
	public static final String INTENT_INTEREST_TYPE = "_intent_interest_type";

	public static final int TYPE_EDIT = 1;
	public static final int TYPE_GROUP_EDIT = 2;
	public static final int TYPE_LAND = 3;
	public static final int TYPE_SELECT = 4;

	private IBaseLayout mCurrentLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Resume 로직 pass.
		mIgnoreResume = true;

		setContentView(R.layout.ui_common_activity_main_layout);
		// The progress view's visibility is what isShowProgress reports, and that gates both
		// pushes and the back key.
		mProgressView = findViewById(R.id.progress_bar_layout);

		// A missing extra defaults to TYPE_EDIT. Any value with no case below also falls to the
		// default branch and opens the edit screen.
		CBaseView child = getTypeView(getIntent().getIntExtra(INTENT_INTEREST_TYPE, TYPE_EDIT));
		mCurrentLayout = child;
		LinearLayout container = (LinearLayout) findViewById(R.id.master_layout);
		// The chosen screen fills the whole master layout, and the activity adds no other content
		// of its own.
		container.addView(child, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		IntentFilter filter = new IntentFilter();
		filter.addAction("common.UI.Service.Action.PUSH_DATA");
		LocalBroadcastManager.getInstance(this).registerReceiver(mLocalBroadcastReceiver, filter);
	}

	private CBaseView getTypeView(int type) {
		switch (type) {
		case TYPE_GROUP_EDIT:
			return new CInterestGroupEditMain(this);
		case TYPE_LAND:
			return new CInterestDetailLandMain(this);
		case TYPE_SELECT:
			// Selection mode reuses the detail screen with mode 2 and opens it on the group
			// currently selected in InterestGroupManager.
			Bundle bundle = new Bundle();
			bundle.putInt("_intent_mode", 2);
			bundle.putInt("_intent_interest_group_id", InterestGroupManager.getInstance().getSelectedGroup());
			return new CInterestDetailMain(this, bundle);
		default:
			return new CInterestEditMain(this);
		}
	}

	private BroadcastReceiver mLocalBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("common.UI.Service.Action.PUSH_DATA".equals(intent.getAction())) {
				// Pushes that arrive during a query are dropped.
				if (isShowProgress()) {
					return;
				}
				Parcelable pushData = intent.getParcelableExtra("_intent_push_data");
				if (pushData != null && mCurrentLayout != null) {
					// The extra is passed on as a CPacketData. A missing extra, or no layout yet,
					// means the broadcast is ignored.
					mCurrentLayout.pushPacketData((CPacketData) pushData);
				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mCurrentLayout != null) {
			mCurrentLayout.onLayoutActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mCurrentLayout != null) {
			// Only the new orientation constant is passed on, and the layout rearranges itself.
			mCurrentLayout.changeOrientation(newConfig.orientation);
		}
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while a query is running.
		if (isShowProgress()) {
			return;
		}
		// The layout is asked first. If it returns true, for example after closing an open panel,
		// the activity stays open.
		if (mCurrentLayout != null && mCurrentLayout.onLayoutBackPressed()) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onCreate sets this flag, so the resume right after creation skips resumeView. resumeView
		// runs only on later resumes, such as coming back from another activity.
		if (mIgnoreResume) {
			mIgnoreResume = false;
			return;
		}
		if (mCurrentLayout != null) {
			mCurrentLayout.resumeView();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so that the receiver does not outlive the
		// activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalBroadcastReceiver);
	}
}
