/*
 * Registers a news widget as soon as configuration opens, with no user choices. initView reads the
 * widget ID from the launching intent and calls addWidget. Its BackgroundTask registers one item
 * through CWidgetManagerForNews. The task's view callback then either returns RESULT_OK and
 * broadcasts a forced refresh to the provider, or shows a failure alert that cancels on dismiss.
 * onDestroy starts the stock service only after success.
 */
package common.UI.Widget;

import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import common.UI.CBaseActivity;
import common.UI.R;
import common.network.BackgroundTask;
import common.util.DialogHelper;
import common.util.Logger;

import java.util.ArrayList;

public class CWidgetConfigureNewsActivity extends CBaseActivity {
	private static final String TAG = CWidgetConfigureNewsActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.ui_common_activity_main_layout);
		initView();

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// In this class RESULT_OK is passed to setActivityResult only by addWidget's success
		// branch, so a cancelled or failed setup never starts the service.
		if (mResultCode == RESULT_OK) {
			startTStockService();
		}
	}

	private void initView() {
		Bundle extra = getIntent().getExtras();
		// A missing bundle and a missing key both yield INVALID_APPWIDGET_ID. The task rejects
		// that ID by throwing, so the screen ends in the failure alert.
		final int appWidgetId = (extra != null) ? extra.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID) : AppWidgetManager.INVALID_APPWIDGET_ID;
		Logger.log(TAG, "appWidgetId=" + appWidgetId);

		View rootLayout = findViewById(R.id.root_layout);
		rootLayout.setBackgroundColor(Color.TRANSPARENT);
		findViewById(R.id.master_layout);
		mProgressView = findViewById(R.id.progress_bar_layout);

		addWidget(appWidgetId);

	}

	protected void addWidget(final int appWidgetId) {
		// Drops repeat calls while a registration is in progress; subclasses override this method
		// wholesale to register their own widget type.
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
				int widgetType = CWidgetInfo.WIDGET_TYPE_NEWS;
				ArrayList<CWidgetInfo> itemList = new ArrayList<CWidgetInfo>();
				itemList.add(new CWidgetInfo("", "", appWidgetId, widgetType));
				return CWidgetManagerForNews.getInstance(CWidgetConfigureNewsActivity.this).addWidget(appWidgetId, widgetType, itemList);
			}

			@Override
			public void view(BackgroundTask.TaskResult result) {
				super.view(result);
				CWidgetConfigureNewsActivity.this.hideProgress();
				// Success needs a zero code and a true Boolean from the manager; a thrown
				// exception or a false return falls to the alert branch.
				if (result.code == 0 && (boolean) result.data) {
					Intent newIntent = CWidgetConfigureNewsActivity.this.getIntent();
					newIntent.putExtra("customExtras", appWidgetId);
					CWidgetConfigureNewsActivity.this.setActivityResult(RESULT_OK, newIntent);
					Intent intent = new Intent(CWidgetConfigureNewsActivity.this, CWidgetProviderForNews.class);
			        intent.setAction(CWidgetProviderAbstract.getActionRefreshWidget(CWidgetConfigureNewsActivity.this));
			        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
					intent.putExtra("_intent_widget_type", CWidgetInfo.WIDGET_TYPE_NEWS);
					intent.putExtra("_intent_widget_is_force", true);
					CWidgetConfigureNewsActivity.this.sendBroadcast(intent);
					CWidgetConfigureNewsActivity.this.finish();
				} else {
					DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							CWidgetConfigureNewsActivity.this.setActivityResult(RESULT_CANCELED);
							CWidgetConfigureNewsActivity.this.finish();
						}
					};
					DialogHelper.showAlert(CWidgetConfigureNewsActivity.this, "위젯등록에 실패하였습니다.", 0, onDismissListener);

				}
			}
		};
		BackgroundTask uiTask = new BackgroundTask();
		uiTask.execute(task);

	}
}
