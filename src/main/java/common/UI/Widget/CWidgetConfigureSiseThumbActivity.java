/*
 * Registers thumbnail quote widgets on top of the parent's setup screen, replacing only the
 * delegate method addWidget. The picker's type becomes its thumbnail counterpart and is written
 * onto each item, and the list is registered through CWidgetManagerForSiseThumb. On success the
 * launching intent returns as RESULT_OK data and CWidgetProviderForSiseThumb gets a forced
 * refresh; otherwise an alert cancels and finishes on dismiss.
 */
package common.UI.Widget;

import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;

import common.network.BackgroundTask;
import common.util.DialogHelper;

import java.util.ArrayList;

public class CWidgetConfigureSiseThumbActivity extends CWidgetConfigureSiseActivity {

	@Override
	public void addWidget(final int appWidgetId, final int modeType, final ArrayList<CWidgetInfo> itemList) {
		if (isShowProgress()) {
			return;
		}
		showProgress();

		// For example, WIDGET_TYPE_INDEX becomes WIDGET_TYPE_INDEX_THUMB, while any other value,
		// including the interest type, becomes WIDGET_TYPE_INTEREST_THUMB.
		final int widgetType = (modeType == CWidgetInfo.WIDGET_TYPE_INDEX) ? CWidgetInfo.WIDGET_TYPE_INDEX_THUMB : CWidgetInfo.WIDGET_TYPE_INTEREST_THUMB;
		BackgroundTask.Task task = new BackgroundTask.Task() {

			@Override
			public Object run() throws Exception {
				if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
					throw new Exception();
				}
				// Items are retyped in place inside run, after the invalid-ID check, so a rejected
				// ID leaves the caller's items unchanged.
				for (CWidgetInfo info : itemList) {
					info.widgetType = widgetType;
				}
				return CWidgetManagerForSiseThumb.getInstance(CWidgetConfigureSiseThumbActivity.this).addWidget(
						appWidgetId, widgetType, itemList);
			}

			@Override
			public void view(BackgroundTask.TaskResult result) {
				super.view(result);
				CWidgetConfigureSiseThumbActivity.this.hideProgress();
				// Success needs a zero code, a true Boolean from the thumbnail manager and a
				// non-null list.
				if (result.code == 0
						&& (boolean) result.data && itemList != null && itemList.size() >= 0) {
					Intent newIntent = CWidgetConfigureSiseThumbActivity.this.getIntent();
					newIntent.putExtra("customExtras", appWidgetId);
					CWidgetConfigureSiseThumbActivity.this.setActivityResult(RESULT_OK, newIntent);
					Intent intent = new Intent(CWidgetConfigureSiseThumbActivity.this,
							CWidgetProviderForSiseThumb.class);
					intent.setAction(CWidgetProviderAbstract
							.getActionRefreshWidget(CWidgetConfigureSiseThumbActivity.this));
					intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
					intent.putExtra("_intent_widget_type", widgetType);
					intent.putExtra("_intent_widget_is_force", true);
					CWidgetConfigureSiseThumbActivity.this.sendBroadcast(intent);
					CWidgetConfigureSiseThumbActivity.this.finish();
				} else {
					DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							CWidgetConfigureSiseThumbActivity.this.setActivityResult(RESULT_CANCELED);
							CWidgetConfigureSiseThumbActivity.this.finish();
						}
					};
					DialogHelper.showAlert(CWidgetConfigureSiseThumbActivity.this, "위젯등록에 실패하였습니다.", 0, onDismissListener);

				}
			}
		};
		BackgroundTask uiTask = new BackgroundTask();
		uiTask.execute(task);

	}

}
