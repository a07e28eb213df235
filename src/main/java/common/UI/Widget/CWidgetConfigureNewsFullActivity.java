/*
 * Registers a full-size news widget, reusing the parent's screen setup and lifecycle and replacing
 * only addWidget. It differs from the news version in the widget type, in the item's first field
 * set to "1", in the manager (CWidgetManagerForNewsFull) and in the provider class that receives
 * the forced refresh broadcast. Progress guarding and the success and failure handling are the
 * same.
 */
package common.UI.Widget;

import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;

import common.network.BackgroundTask;
import common.util.DialogHelper;

import java.util.ArrayList;

public class CWidgetConfigureNewsFullActivity extends CWidgetConfigureNewsActivity {

	@Override
	protected void addWidget(final int appWidgetId) {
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
				int widgetType = CWidgetInfo.WIDGET_TYPE_NEWS_FULL;
				ArrayList<CWidgetInfo> itemList = new ArrayList<CWidgetInfo>();
				// The single item carries "1" where the plain news widget passes an empty string;
				// the ID and WIDGET_TYPE_NEWS_FULL complete it.
				itemList.add(new CWidgetInfo("1", "", appWidgetId, widgetType));
				return CWidgetManagerForNewsFull.getInstance(CWidgetConfigureNewsFullActivity.this).addWidget(appWidgetId, widgetType, itemList);
			}

			@Override
			public void view(BackgroundTask.TaskResult result) {
				super.view(result);
				CWidgetConfigureNewsFullActivity.this.hideProgress();
				if (result.code == 0 && (boolean) result.data) {
					Intent newIntent = CWidgetConfigureNewsFullActivity.this.getIntent();
					// The launching intent, now carrying the widget ID under customExtras, is
					// returned as the RESULT_OK data.
					newIntent.putExtra("customExtras", appWidgetId);
					CWidgetConfigureNewsFullActivity.this.setActivityResult(RESULT_OK, newIntent);
					Intent intent = new Intent(CWidgetConfigureNewsFullActivity.this, CWidgetProviderForNewsFull.class);
			        intent.setAction(CWidgetProviderAbstract.getActionRefreshWidget(CWidgetConfigureNewsFullActivity.this));
			        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
					intent.putExtra("_intent_widget_type", CWidgetInfo.WIDGET_TYPE_NEWS_FULL);
					intent.putExtra("_intent_widget_is_force", true);
					CWidgetConfigureNewsFullActivity.this.sendBroadcast(intent);
					CWidgetConfigureNewsFullActivity.this.finish();
				} else {
					DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							// Cancellation and finish wait for the alert to be dismissed, so the
							// user sees the failure before the screen closes.
							CWidgetConfigureNewsFullActivity.this.setActivityResult(RESULT_CANCELED);
							CWidgetConfigureNewsFullActivity.this.finish();
						}
					};
					DialogHelper.showAlert(CWidgetConfigureNewsFullActivity.this, "위젯등록에 실패하였습니다.", 0, onDismissListener);
				}
			}
		};
		BackgroundTask uiTask = new BackgroundTask();
		uiTask.execute(task);

	}
}
