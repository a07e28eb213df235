/*
 * Hosts the quote widget setup screen: a main menu that leads to an index picker or a stock
 * picker. initView reads the widget ID and edit flag and builds both pickers as
 * IWidgetConfigureViewHolder instances with this activity as their delegate. It then shows the
 * main menu and records RESULT_CANCELED. The delegate method addWidget takes the chosen type and
 * items and registers them through CWidgetManagerForSise in a BackgroundTask; it then broadcasts a
 * forced refresh and finishes, or alerts and cancels. Back and onCanceled step from a picker to
 * the menu before leaving.
 */
package common.UI.Widget;

import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.Data.CEventInfo;
import common.UI.CBaseActivity;
import common.UI.R;
import common.network.BackgroundTask;
import common.util.DialogHelper;

import java.util.ArrayList;

public class CWidgetConfigureSiseActivity extends CBaseActivity implements
		IWidgetConfigureViewHolder.IWidgetConfigureViewHolderDelegate {
	private static final String TAG = "CWidgetConfigureActivity";
	public static final String INTENT_EDIT_MODE = "_intent_edit_mode";
	/**
	 * These are the values of mContentMode and say which pane setMode shows; onBackPressed returns
	 * from INDEX or INTEREST to MAIN.
	 */
	protected static final int WIDGET_CONFIG_MAIN = 1;
	protected static final int WIDGET_CONFIG_INDEX = 2;
	protected static final int WIDGET_CONFIG_INTEREST = 3;

	private Button mPreBtn = null;
	private TextView mTitleLabel = null;
	private LinearLayout mContentMain;
	private IWidgetConfigureViewHolder mContentIndex;
	private IWidgetConfigureViewHolder mContentInteresting;
	private int mContentMode = WIDGET_CONFIG_MAIN;

	/**
	 * Defaults to 0 when the extra is absent. 0 is AppWidgetManager.INVALID_APPWIDGET_ID, the
	 * value addWidget's task rejects by throwing.
	 */
	protected int mAppWidgetId = 0;
	protected boolean mEditMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ui_common_activity_main_layout);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mResultCode == RESULT_OK) {
			startTStockService();
		}
	}

	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);

		Bundle extra = newIntent.getExtras();
		if (extra != null) {
			mAppWidgetId = extra.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
			mEditMode = extra.getBoolean(INTENT_EDIT_MODE, false);
			// A relaunch into the existing instance may bring a different widget, so both pickers
			// are re-pointed at the new ID; without extras the old ID stays.
			mContentIndex.update(mAppWidgetId);
			mContentInteresting.update(mAppWidgetId);
		}

	}

	private void initView() {
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			mAppWidgetId = extra.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
			mEditMode = extra.getBoolean(INTENT_EDIT_MODE, false);
		}

		LinearLayout masterLayout = (LinearLayout) findViewById(R.id.master_layout);
		mProgressView = findViewById(R.id.progress_bar_layout);

		LinearLayout layout = (LinearLayout) View.inflate(this,
				R.layout.ui_widget_configure_frame, null);
		// The frame must be attached to master_layout before the findViewById calls below, because
		// they can only find its views once it is in the hierarchy.
		masterLayout.addView(layout, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		mPreBtn = (Button) findViewById(R.id.pre_btn);
		mTitleLabel = (TextView) findViewById(R.id.ui_widget_configure_title);
		mPreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CWidgetConfigureSiseActivity.this.onBackPressed();
			}
		});

		mContentMain = (LinearLayout) findViewById(R.id.ui_widget_configure_layout_main);
		findViewById(R.id.ui_widget_main_index_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						setMode(WIDGET_CONFIG_INDEX);
					}
				});

		findViewById(R.id.ui_widget_main_interest_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						setMode(WIDGET_CONFIG_INTEREST);
					}
				});

		mContentIndex = new CWidgetConfigureSiseViewHolderIndex();
		mContentInteresting = new CWidgetConfigureSiseViewHolderInteresting();
		mContentIndex.init(
				(ViewGroup) findViewById(R.id.ui_widget_configure_index), this,
				mAppWidgetId);
		mContentInteresting.init(
				(ViewGroup) findViewById(R.id.ui_widget_configure_interest),
				this, mAppWidgetId);
		setMode(WIDGET_CONFIG_MAIN);
		// Recorded up front so that leaving before a successful registration returns a cancel
		// result.
		setActivityResult(RESULT_CANCELED);

	}

	protected void setMode(int nWidgetSettingType) {
		// MAIN and INDEX break out of the switch and fall to the final line, which hides the stock
		// picker. INTEREST hides the other panes itself and returns early so its picker stays
		// visible. An unknown value stores the mode but changes no view.
		mContentMode = nWidgetSettingType;
		switch (nWidgetSettingType) {
		case WIDGET_CONFIG_MAIN: {
			mTitleLabel.setText("위젯 설정");
			mContentMain.setVisibility(View.VISIBLE);
			mContentIndex.hide();
		}
			break;
		case WIDGET_CONFIG_INDEX: {
			mTitleLabel.setText("위젯 설정 > 지수 선택");
			mContentMain.setVisibility(View.GONE);
			mContentIndex.show();
		}
			break;
		case WIDGET_CONFIG_INTEREST: {
			mTitleLabel.setText("위젯 설정 > 종목 선택");
			mContentMain.setVisibility(View.GONE);
			mContentIndex.hide();
			mContentInteresting.show();
		}
			return;
		default:
			return;
		}
		mContentInteresting.hide();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case RESULT_OK: {
			// 1012: event selection request
			if (requestCode == 1012) {
				Parcelable[] parcels = data
						.getParcelableArrayExtra("_intent_event_array");
				CEventInfo[] eventInfoArr = new CEventInfo[parcels.length];
				for (int i = 0, length = parcels.length; i < length; i++) {
					eventInfoArr[i] = (CEventInfo) parcels[i];
				}
				if (null != mContentInteresting) {
					mContentInteresting.updateEventInfos(eventInfoArr);
				}
			}
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void addWidget(final int appWidgetId, final int widgetType,
			final ArrayList<CWidgetInfo> itemList) {
		// A second call while a registration is running is ignored; onBackPressed likewise does
		// nothing during progress.
		if (isShowProgress()) {
			return;
		}
		showProgress();

		BackgroundTask.Task task = new BackgroundTask.Task() {

			@Override
			public Object run() throws Exception {
				if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
					throw new Exception();
				}

				return CWidgetManagerForSise.getInstance(
						CWidgetConfigureSiseActivity.this).addWidget(
						appWidgetId, widgetType, itemList);
			}

			@Override
			public void view(BackgroundTask.TaskResult result) {
				super.view(result);
				CWidgetConfigureSiseActivity.this.hideProgress();
				// Success requires a zero code, a true Boolean from the manager and a non-null
				// item list; otherwise the alert cancels on dismiss.
				if (result.code == 0
						&& (boolean) result.data && itemList != null
						&& itemList.size() >= 0) {
					Intent newIntent = CWidgetConfigureSiseActivity.this.getIntent();
					newIntent.putExtra("customExtras", appWidgetId);
					CWidgetConfigureSiseActivity.this.setActivityResult(
							RESULT_OK, newIntent);
					Intent intent = new Intent(
							CWidgetConfigureSiseActivity.this,
							CWidgetProviderForSise.class);
					intent.setAction(CWidgetProviderAbstract
							.getActionRefreshWidget(CWidgetConfigureSiseActivity.this));
					intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
							appWidgetId);
					// Unlike the news screens, the broadcast carries whatever widgetType the
					// picker passed in.
					intent.putExtra("_intent_widget_type",
							widgetType);
					intent.putExtra(
							"_intent_widget_is_force",
							true);
					CWidgetConfigureSiseActivity.this.sendBroadcast(intent);
					CWidgetConfigureSiseActivity.this.finish();
				} else {
					DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							CWidgetConfigureSiseActivity.this.setActivityResult(RESULT_CANCELED);
							CWidgetConfigureSiseActivity.this.finish();
						}
					};
					DialogHelper.showAlert(
							CWidgetConfigureSiseActivity.this,
							"위젯등록에 실패하였습니다.",
							0, onDismissListener);
				}
			}
		};
		BackgroundTask uiTask = new BackgroundTask();
		uiTask.execute(task);

	}

	@Override
	public void onCanceled() {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Back does nothing while progress shows. From a picker it returns to the main menu, and
		// only from the main menu does it close the activity with the recorded result.
		if (checkIsShowProgress()) {
			return;
		}
		switch (mContentMode) {
		case WIDGET_CONFIG_INDEX:
		case WIDGET_CONFIG_INTEREST:
			setMode(WIDGET_CONFIG_MAIN);
			break;
		default:
			super.onBackPressed();
			break;
		}
	}

	@Override
	public boolean checkIsShowProgress() {
		return isShowProgress();
	}

	@Override
	public void callShowProgress() {
		showProgress();
	}

	@Override
	public void callHideProgress() {
		hideProgress();
	}

}
