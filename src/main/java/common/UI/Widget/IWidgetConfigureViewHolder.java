package common.UI.Widget;

import android.view.ViewGroup;

import common.Data.CEventInfo;

import java.util.ArrayList;

/**
 * One picker page of the price widget configuration (index list or interest stocks), shown inside
 * ui_widget_configure_frame by CWidgetConfigureSiseActivity.
 */
public interface IWidgetConfigureViewHolder {

	/** Calls from a picker page back to its configure activity. */
	interface IWidgetConfigureViewHolderDelegate {
		void addWidget(int appWidgetId, int widgetType, ArrayList<CWidgetInfo> itemList);

		void onCanceled();

		boolean checkIsShowProgress();

		void callShowProgress();

		void callHideProgress();
	}

	void init(ViewGroup rootView, IWidgetConfigureViewHolderDelegate delegate, int appWidgetId);

	void show();

	void hide();

	void update(int appWidgetId);

	void updateEventInfos(CEventInfo[] infos);
}
