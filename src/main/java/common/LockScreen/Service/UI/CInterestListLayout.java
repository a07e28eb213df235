/*
 * Shows the lock screen interest list built from CTR_LS02 data through InterestListAdapter, themed
 * from the same white-background preference. Touches report the drag state to CLockScreenLayout.
 * Tapping a row stores its code and name as the current event info and opens the master screen at
 * a fixed menu path. Incoming packets are also sent to the adapter as price updates.
 */
package common.LockScreen.Service.UI;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import common.Data.CEventInfo;
import common.Data.DeviceInfoManager;
import common.Data.PreferenceStore;
import common.Data.Network.CPacketData;
import common.Data.Network.Res.CTR_LS02;
import common.UI.Component.CListView;
import common.UI.Component.Content.CBaseView;
import common.UI.R;
import common.util.Logger;
import common.util.ToastUtils;

/**
 * 잠금화면의 관심 목록
 */
public class CInterestListLayout extends CBaseView {
	private final String logTag = CInterestListLayout.class.getSimpleName();
	private LayoutInflater inflater;
	private InterestListAdapter adapter;
	private Context context;
	private CTR_LS02 data;

	public CInterestListLayout(Context context, CTR_LS02 ds02) {
		super(context);

		this.context = context;
		inflater = LayoutInflater.from(this.context);
		// Read only once, when the adapter is built, and not updated later.
		this.data = ds02;
		initViews();
	}

	private void initViews() {
		setOrientation(LinearLayout.VERTICAL);

		inflater.inflate(R.layout.ui_lockscreen_interest_list_layout, this, true);

		SharedPreferences pref = PreferenceStore.getInstance(context).getPreferences();
		boolean isWhite = pref.getBoolean("env_lockscreen_white_bg_color", true);
		adapter = new InterestListAdapter(context, data, isWhite);

		final CListView lv = (CListView) this.findViewById(R.id.list_view);
		lv.setAdapter(adapter);

		// Same drag reporting as the index list; returning false keeps the list's own scrolling
		// and item clicks working.
		lv.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_SCROLL: {
					CLockScreenLayout.setDraging(true);
					break;
				}
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL: {
					CLockScreenLayout.setDraging(false);
					break;
				}
				}

				return false;
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cast relies on the adapter returning CTR_LS02.RowData items.
				CTR_LS02.RowData item = (CTR_LS02.RowData) parent.getItemAtPosition(position);
				try {
					// The row's code and name are stored in DeviceInfoManager before the master
					// screen is started.
					DeviceInfoManager.getInstance().setEventInfo(new CEventInfo(item.code, item.name));
					// The toast appears only when debug logging is enabled.
					if (Logger.debugEnabled) {
						Logger.debug(logTag, "code=" + item.code + "|name=" + item.name);
						ToastUtils.showToast(context, "code=" + item.code + "|name=" + item.name);
					}
					
					Bundle menuBundle = new Bundle();
					// These are the same three bundle keys that push messages fill, but here the
					// values are fixed and do not depend on the row tapped.
					menuBundle.putInt("_intent_one_depth_id", 2000000);
					menuBundle.putInt("_intent_two_depth_id", 2010000);
					menuBundle.putInt("_intent_three_depth_id", 2010010);
					CLockScreenActivity.startMaster(context, menuBundle);

				} catch (Exception e) {
					// Any failure is logged with an empty tag, and nothing is opened.
					Logger.error("", e.getMessage(), e);
				}
			}
		});

		// For the dark theme, a dark list selector replaces the default one.
		if (!isWhite) {
			if (lv != null) {
				lv.setSelector(R.color.lockscreen_black_list_selector);
			}
		}
	}

	@Override
	public void pushPacketData(CPacketData data) {
		super.pushPacketData(data);
		// Each packet reaches the base view first and then the adapter's updatePrice. The null
		// check covers calls made before initViews has built the adapter.
		if (adapter != null) {
			adapter.updatePrice(data);
		}
	}
}
