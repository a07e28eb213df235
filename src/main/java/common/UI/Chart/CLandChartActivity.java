/*
 * Hosts a single landscape chart view chosen from the launching intent and forwards activity
 * events to it. initView builds either a CLandChartMain or a CLandChartJisuMain and keeps it as
 * mCurrentLayout. Back presses, activity results, configuration changes, resumes, push packets and
 * screen-on broadcasts are then passed to that layout, which can consume some of them first. The
 * menu key opens a lazily built menu whose one entry toggles a fixed landscape orientation. The
 * broadcast receiver is registered in onCreate and unregistered in onDestroy.
 */
package common.UI.Chart;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import common.Data.CEventInfo;
import common.Data.DeviceInfoManager;
import common.Data.Network.CPacketData;
import common.UI.CBaseActivity;
import common.UI.Component.CTStockMenu;
import common.UI.Component.Content.CBaseView;
import common.UI.Component.Content.IBaseLayout;
import common.UI.R;
import common.util.Logger;

import java.util.ArrayList;

public class CLandChartActivity extends CBaseActivity
{
	private static final String TAG = CLandChartActivity.class.getSimpleName();

	/**
	 * Intent extra keys read by initView and getChartView; CLandChartJisuMain also writes
	 * INTENT_MAIN_CHART_TYPE and INTENT_JISUCHART_MODE_KEY into its back-press result.
	 */
	public static final String INTENT_CHART_TYPE 			= "_intent_chart_type";
	public static final String INTENT_MAIN_CHART_TYPE 		= "_intent_main_chart_type";
	public static final String INTENT_JISUCHART_MODE_KEY 	= "code_key";
	
	/**
	 * Values of INTENT_CHART_TYPE that select which view getChartView builds; a missing extra
	 * defaults to TYPE_LAND_SISE_CHART.
	 */
	public static final int TYPE_LAND_SISE_CHART 		= 1;
	public static final int TYPE_LAND_JISU_CHART 		= 2;
	
	/**
	 * The chart view built in initView; the lifecycle and input hooks below delegate to it and
	 * check it for null first.
	 */
	private IBaseLayout mCurrentLayout;
	/**
	 * Tracks whether the menu entry with id 8 has locked the orientation to landscape.
	 */
	private boolean mUseFix 	= false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set before the first onResume so the resume that follows creation does not call
		// resumeView on the view just built; onResume clears it.
		mIgnoreResume = true;
		setContentView(R.layout.ui_common_activity_main_layout);

		initView();
		registBroadcastReceiver();
	}
 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		IBaseLayout layout = mCurrentLayout;
		// The layout gets the result first; a true return means it consumed the result and the
		// activity does nothing more.
		if(layout != null){if(layout.onLayoutActivityResult(requestCode, resultCode, data) == true){return;}}
		
		// Only RESULT_OK continues; any other result code returns here.
		switch(resultCode)
		{
			default:
				return;
				
			case Activity.RESULT_OK:
				break;
		}
		switch(requestCode)
		{
			// Request 1011 carries a CEventInfo under "_intent_event_info". It is stored globally
			// in DeviceInfoManager and then passed to the current layout; a missing parcel leaves
			// both untouched.
			case 1011:
			{
				Parcelable parcel = data.getParcelableExtra("_intent_event_info");
				if(parcel != null)
				{
					CEventInfo info = (CEventInfo)parcel;
					DeviceInfoManager.getInstance().setEventInfo(info);
					layout = mCurrentLayout;
					if(layout != null){layout.onUpdateEventChanged(info);}
				}
				break;
			}
		}
	}
	
	@Override
	public void onBackPressed()
	{
		IBaseLayout layout = mCurrentLayout;
		if(layout != null)
		{
			// A true return means the layout handled back itself, e.g. CLandChartJisuMain sets a
			// result and finishes, so the default back handling is skipped.
			if(layout.onLayoutBackPressed() == true)
			{
				return;
			}
		}
		super.onBackPressed();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		IBaseLayout layout = mCurrentLayout;
		// Passes the new orientation on so the layout can rearrange its own views.
		if(layout != null){layout.changeOrientation(newConfig.orientation);}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unregistBroadcastReceiver();
	}
	
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event)
	{
		switch(keyCode)
		{
			// Consuming the long press of the search key keeps it from reaching the default
			// handling.
			case KeyEvent.KEYCODE_SEARCH:
				return true;
		}
		return super.onKeyLongPress(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_MENU:
				// The menu key acts only on a short press and while no progress indicator is
				// showing; every key, this one included, still reaches super.onKeyUp afterwards.
				if(event.isLongPress() == false && isShowProgress() == false)
				{
					if(Logger.enabled == true){Logger.log(TAG, "onPrepareOptionsMenu");} 
					IBaseLayout layout = mCurrentLayout;
					if(layout != null)
					{
						// If the layout claims the menu key, any open key menu is closed;
						// otherwise the menu is created on first use and toggled between shown and
						// dismissed.
						if(layout.onLayoutPrepareOptionsMenu(null) == true)
						{
							if(mHKeyMenu != null)
							{
								mHKeyMenu.dismiss();
							}
						}
						else
						{
							if(mHKeyMenu == null || mHKeyMenu.isShowing() != true)
							{
								if(mHKeyMenu == null)
								{
									mHKeyMenu = new CTStockMenu(this);
									mHKeyMenu.setMenuDataList(createHKeyMenuList());
									mHKeyMenu.createMenu();
								}
								mHKeyMenu.show();
							}
							else
							{
								mHKeyMenu.dismiss();
							}
						}
					}
				}
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		if(mIgnoreResume == true)
		{
			mIgnoreResume = false; 
			return;
		}
		IBaseLayout layout = mCurrentLayout;
		if(layout != null){layout.resumeView();}
	}
	
	private ArrayList<CTStockMenu.CMenuData> createHKeyMenuList()
	{
		ArrayList<CTStockMenu.CMenuData> list = new ArrayList<CTStockMenu.CMenuData>();
		// One entry with id 8, handled by the case 8 branch of mMenuKeyClickListener.
		list.add(new CTStockMenu.CMenuData(8, getResources().getDrawable(R.drawable.com_menukey_icon_fix), "화면고정", mMenuKeyClickListener));
		return list;
	}
	
	private View.OnClickListener mMenuKeyClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			switch(id)
			{
				// Id 4 asks the layout to refresh with view flag 1.
				case 4:
				{
					IBaseLayout layout = mCurrentLayout;
					if(layout != null){layout.updateViewFlag(1);}
					break;
				}
				
				// toggles between a fixed landscape orientation and the sensor orientation
				case 8:
				{
					if(mUseFix == false)
					{
						mUseFix = true;
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
					else
					{
						mUseFix = false;
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					}
					break;
				}
			}
		}
	};
	
	private void initView()
	{
		final Intent intent = getIntent();
		// Without extras, the sise chart and main chart type 0 are used; only the main chart type
		// is passed on to the view, in a Bundle.
		int mode = intent.getIntExtra(INTENT_CHART_TYPE, TYPE_LAND_SISE_CHART);
		int type = intent.getIntExtra(INTENT_MAIN_CHART_TYPE, 0);
		
		Bundle extras = new Bundle();
		extras.putInt(INTENT_MAIN_CHART_TYPE, type);
		CBaseView view  = getChartView(mode, extras);
		
		// The view is held through the IBaseLayout interface, so getChartView must return a view
		// that implements it.
		mCurrentLayout = (IBaseLayout)view;
		
		LinearLayout baseLayout = (LinearLayout)findViewById(R.id.master_layout);
		// mProgressView is inherited from the base activity.
		mProgressView = findViewById(R.id.progress_bar_layout);
		
		baseLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}

	private CBaseView getChartView(int type, Bundle extras)
	{
		CLandChartMainAbstract view = null;
		switch(type)
		{
			case TYPE_LAND_SISE_CHART:
				view = new CLandChartMain(this, extras);
				break;

			case TYPE_LAND_JISU_CHART:
				final Intent intent = getIntent();
				// Mode 2 selects setKosdaq; 1, the default, or any other value selects setKospi.
				// Both setters store the mode in the view.
				int mode = intent.getIntExtra(INTENT_JISUCHART_MODE_KEY, 1);
				
				CLandChartJisuMain chart = new CLandChartJisuMain(this, extras);
				view = chart;
				if(mode == 2)
				{
					chart.setKosdaq();
				}
				else
				{
					chart.setKospi();
				}
				break;
		}
		
		// An unrecognised type leaves view null.
		return view;
	}
	
	private CTStockMenu mHKeyMenu;
	
	private BroadcastReceiver mLocalBroadcastReceiver 	= new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if("common.UI.Service.Action.PUSH_DATA".equals(action) == true)
			{
				// Push packets that arrive while a progress indicator is showing are dropped, not
				// queued.
				boolean isProgress = isShowProgress();
				if(isProgress == true)
				{
					return;
				}

				// A push without the "_intent_push_data" parcel is ignored.
				Parcelable parcelable = intent.getParcelableExtra("_intent_push_data");
				if(parcelable != null)
				{
					CPacketData data = (CPacketData)parcelable;
					IBaseLayout layout = mCurrentLayout;
					if(layout != null){layout.pushPacketData(data);}
				}
			}
			else if(Intent.ACTION_SCREEN_ON.equals(action) == true)
			{
				boolean isProgress = isShowProgress();
				if(isProgress == false)
				{
					// A screen-on refresh happens only when realtimeEnabled is set and no request is
					// in progress.
					if(DeviceInfoManager.getInstance().getAppInfo().realtimeEnabled == true)
					{
						IBaseLayout layout = mCurrentLayout;
						if(layout != null){layout.updateViewFlag(4);}
					}
				}
			}
			else if(Intent.ACTION_SCREEN_OFF.equals(action) == true)
			{
				
			}
		}
	};
	
	private void registBroadcastReceiver()
	{
		try
		{
			// The push action is delivered through the app-local LocalBroadcastManager, while
			// ACTION_SCREEN_ON is a system broadcast registered on the context; the same receiver
			// serves both and branches on the action.
			IntentFilter filter = new IntentFilter();
			filter.addAction("common.UI.Service.Action.PUSH_DATA");
			LocalBroadcastManager.getInstance(this).registerReceiver(mLocalBroadcastReceiver, filter);

			IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			registerReceiver(mLocalBroadcastReceiver, screenFilter);
		}
		catch (Exception e)
		{
		}
	}
	
	private void unregistBroadcastReceiver()
	{
		try
		{
			// Removes both registrations made in registBroadcastReceiver; called from onDestroy.
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mLocalBroadcastReceiver);
			unregisterReceiver(mLocalBroadcastReceiver);
		}
		catch (Exception e){}
	}
}
