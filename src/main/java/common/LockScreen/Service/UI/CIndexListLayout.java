/*
 * Shows the lock screen index list. It inflates the list layout, hands the items and the shared
 * view-holder map to IndexListAdapter along with the background theme from preferences, and tells
 * CLockScreenLayout whether the list is being dragged. Incoming packets go only to the base view.
 */
package common.LockScreen.Service.UI;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import common.Data.PreferenceStore;
import common.Data.Network.CPacketData;
import common.Data.Network.Res.CTR_LS03;
import common.UI.Component.CListView;
import common.UI.Component.Content.CBaseView;
import common.UI.R;

import java.util.HashMap;
import java.util.List;

/**
 * 잠금화면의 지수 목록
 */
public class CIndexListLayout extends CBaseView {
	private LayoutInflater inflater;
	private Context context;
	private IndexListAdapter adapter;
	private List<CTR_LS03.SubRowData> items;

	/**
	 * indexViewMap is passed to the adapter unchanged, so whoever supplies it shares the view
	 * holders.
	 */
	public CIndexListLayout(Context context, List<CTR_LS03.SubRowData> items, HashMap<String, IndexListAdapter.IndexViewHolder> indexViewMap) {
		super(context);

		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.items = items;
		initViews(indexViewMap);
	}

	private void initViews(HashMap<String, IndexListAdapter.IndexViewHolder> indexViewMap) {
		setOrientation(LinearLayout.VERTICAL);

		// Attaching to this view means list_view is found through this.findViewById below.
		inflater.inflate(R.layout.ui_lockscreen_index_list_layout, this, true);

		SharedPreferences pref = PreferenceStore.getInstance(context).getPreferences();
		// Defaults to the white theme when the preference has never been set.
		boolean isWhite = pref.getBoolean("env_lockscreen_white_bg_color", true);

		adapter = new IndexListAdapter(context, items, isWhite, indexViewMap);

		final CListView lv = (CListView) this.findViewById(R.id.list_view);
		lv.setAdapter(adapter);

		// Down, move and scroll mark a drag in progress; up and cancel clear it. Returning false
		// leaves scrolling and clicks to the list itself.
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
	}

	@Override
	public void pushPacketData(CPacketData data) {
		super.pushPacketData(data);
	}
}
