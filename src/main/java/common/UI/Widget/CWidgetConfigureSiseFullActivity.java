/*
 * Registers full-size quote widgets, reusing the parent's menu, pickers and lifecycle and
 * replacing only the delegate method addWidget. The picker's type is mapped to its full-size
 * counterpart and stamped onto every item, and the list is registered through
 * CWidgetManagerForSiseFull. Success returns RESULT_OK and broadcasts a forced refresh to
 * CWidgetProviderForSiseFull; failure alerts and cancels.
 */
package common.UI.Widget;

import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;

import common.network.BackgroundTask;
import common.util.DialogHelper;

import java.util.ArrayList;

public class CWidgetConfigureSiseFullActivity extends
		CWidgetConfigureSiseActivity {

	@Override
	public void addWidget(final int appWidgetId, final int modeType,
			final ArrayList<CWidgetInfo> itemList) {
		if (isShowProgress()) {
			return;
		}
		showProgress();

		// Only WIDGET_TYPE_INDEX maps to WIDGET_TYPE_INDEX_FULL; every other modeType, not just
		// the interest type, becomes WIDGET_TYPE_INTEREST_FULL. The value is computed before the
		// task so that run and view share it.
		final int widgetType = (modeType == CWidgetInfo.WIDGET_TYPE_INDEX) ? CWidgetInfo.WIDGET_TYPE_INDEX_FULL
				: CWidgetInfo.WIDGET_TYPE_INTEREST_FULL;
		BackgroundTask.Task task = new BackgroundTask.Task() {

			@Override
			public Object run() throws Exception {
				if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
					throw new Exception();
				}
				// Each item's widgetType is overwritten in place, so the stored items agree with
				// the type passed beside them; the caller's objects change too.
				for (CWidgetInfo info : itemList) {
					info.widgetType = widgetType;
				}
				return CWidgetManagerForSiseFull.getInstance(
						CWidgetConfigureSiseFullActivity.this).addWidget(
						appWidgetId, widgetType, itemList);
			}

			@Override
			public void view(BackgroundTask.TaskResult result) {
				super.view(result);
				CWidgetConfigureSiseFullActivity.this.hideProgress();
				if (result.code == 0
						&& (boolean) result.data && itemList != null
						&& itemList.size() >= 0) {
					Intent newIntent = CWidgetConfigureSiseFullActivity.this.getIntent();
					newIntent.putExtra("customExtras", appWidgetId);
					CWidgetConfigureSiseFullActivity.this.setActivityResult(
							RESULT_OK, newIntent);
					Intent intent = new Intent(
							CWidgetConfigureSiseFullActivity.this,
							CWidgetProviderForSiseFull.class);
					intent.setAction(CWidgetProviderAbstract
							.getActionRefreshWidget(CWidgetConfigureSiseFullActivity.this));
					intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
							appWidgetId);
					// The provider receives the mapped full-size type, not modeType.
					intent.putExtra("_intent_widget_type",
							widgetType);
					intent.putExtra(
							"_intent_widget_is_force",
							true);
					CWidgetConfigureSiseFullActivity.this.sendBroadcast(intent);
					CWidgetConfigureSiseFullActivity.this.finish();
				} else {
					DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							CWidgetConfigureSiseFullActivity.this.setActivityResult(RESULT_CANCELED);
							CWidgetConfigureSiseFullActivity.this.finish();
						}
					};
					DialogHelper.showAlert(CWidgetConfigureSiseFullActivity.this,
							"위젯등록에 실패하였습니다.",
							0, onDismissListener);

				}
			}
		};
		BackgroundTask uiTask = new BackgroundTask();
		uiTask.execute(task);

	}

}
