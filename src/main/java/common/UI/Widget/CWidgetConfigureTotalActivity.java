/*
 * Registers a combined widget from its configuration screen. addWidget hands a BackgroundTask
 * whose run() stores the selection through CWidgetManagerForTotal and whose view() handles the
 * outcome. On failure it shows an alert that cancels and closes the screen. On success it sets
 * RESULT_OK and broadcasts a forced refresh to CWidgetProviderForTotal. onCreate disables the
 * inherited index section.
 */
package common.UI.Widget;

import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import common.UI.R;
import common.network.BackgroundTask;
import common.util.DialogHelper;

import java.util.ArrayList;

public class CWidgetConfigureTotalActivity extends CWidgetConfigureSiseActivity {

    @Override
    public void addWidget(final int appWidgetId, int widgetType, final ArrayList<CWidgetInfo> itemList) {
        // A visible progress indicator means a registration is still running, so repeated taps are
        // ignored rather than queued.
        if(isShowProgress()) {
            return;
        }

        showProgress();

        BackgroundTask.Task task = new BackgroundTask.Task() {
            @Override
            public Object run() throws Exception {

                // An invalid id aborts the task before any item is retyped or stored.
                if(appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                    throw new Exception();
                }

                // Items are always stored as the total type, and the widgetType argument of this
                // method is not used anywhere in the task.
                for(CWidgetInfo info : itemList) {
                    info.widgetType = CWidgetInfo.WIDGET_TYPE_TOTAL;
                }

                CWidgetManagerForTotal widgetManager = CWidgetManagerForTotal.getInstance(CWidgetConfigureTotalActivity.this);
                return widgetManager.addWidget(appWidgetId, CWidgetInfo.WIDGET_TYPE_TOTAL, itemList);
            }

            @Override
            public void view(BackgroundTask.TaskResult result) {
                super.view(result);

                hideProgress();

                // The cast relies on run() returning the Boolean from addWidget; a false there
                // counts as failure just like a non-zero result code.
                if(result.code != 0 || ! (Boolean) result.data || itemList == null || itemList.size() < 0) {
                    DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // A configuration activity that finishes with RESULT_CANCELED makes
                            // the widget host discard the new widget.
                            setActivityResult(RESULT_CANCELED);
                            finish();
                        }
                    };

                    DialogHelper.showAlert(CWidgetConfigureTotalActivity.this, "위젯등록에 실패하였습니다.", 0, dismissListener);

                    return;
                }

                // Reusing the launching intent keeps its extras in the returned result.
                Intent resultValue = getIntent();
                resultValue.putExtra("customExtras", appWidgetId);
                setActivityResult(RESULT_OK, resultValue);

                // send broadcast of the ACTION_REFRESH_WIDGET for showing data
                Intent intent = new Intent(CWidgetConfigureTotalActivity.this, CWidgetProviderForTotal.class);
                intent.setAction(CWidgetProviderAbstract.getActionRefreshWidget(CWidgetConfigureTotalActivity.this));
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                intent.putExtra("_intent_widget_type", CWidgetInfo.WIDGET_TYPE_TOTAL);
                // The force flag asks the provider to redraw with fresh data for this id instead
                // of waiting for its next scheduled cycle.
                intent.putExtra("_intent_widget_is_force", true);

                sendBroadcast(intent);

                finish();
            }
        };
        new BackgroundTask().execute(task);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The index area of the inherited layout is made fully inert here: disabled, not
        // clickable, not focusable and without a click listener.
        View indexLayout = findViewById(R.id.ui_widget_main_index_layout);
        indexLayout.setEnabled(false);
        indexLayout.setClickable(false);
        indexLayout.setFocusable(false);
        indexLayout.setOnClickListener(null);
    }
}
