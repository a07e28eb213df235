/*
 * Base view for the landscape chart screen: it builds the shared chart controls, tracks the
 * selected chart type and asks the subclass for data. On first attach, initView adds the subclass
 * layout and wires the chart view, the type radio buttons and the settings holder. It then calls
 * initViewSub and loads with load type 0. Type buttons, updateViewFlag and the chart's end-of-data
 * callback all call getData, the last with load type 1 and a date for paging. Back press hands the
 * selected type to the calling activity under the same key that the Bundle constructor reads.
 */
package common.UI.Chart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import common.UI.Component.Content.CBaseView;
import common.UI.R;

public abstract class CLandChartMainAbstract extends CBaseView {
	/**
	 * Kept so subclasses can cast it to Activity to start screens and set results.
	 */
	protected Context mContext;
	/**
	 * Chart type code: 0 to 3 for the four type buttons, or 100 plus the minutes for minute
	 * buttons, e.g. the 15-minute button gives 115.
	 */
	protected int mMainChartType = 0;
	protected int mLoadType = 0;				// 0 : 조회, 1 : 하단 데이터 추가 조회(키)
	
	protected CChartView mChartView;
	protected CChartControlHolder mChartControlHolder;
	protected CChartSettingHolder mChartSettingHolder;
	
	public CLandChartMainAbstract(Context context) {
		super(context);
		
		mContext = context;
	}
	
	public CLandChartMainAbstract(Context context, Bundle args) {
		super(context, args);
		
		if (args != null) {
			// Starting type from the caller; 0 when the key is absent.
			mMainChartType = args.getInt("_intent_main_chart_type", 0);
		}
		
		mContext = context;
	}
	
	public CLandChartMainAbstract(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mContext = context;
	}
	
	protected abstract View getMainLayout();
	protected abstract void initViewSub();
	protected abstract void getData(int chartDataType, int loadType, String dateStr);
	/**
	 * Initial load: current type, fresh load, no date.
	 */
	protected void getDataInit() {
		getData(mMainChartType, 0, "");
	}

	protected void initView() {
		// 아래 ItemView 추가
		addView(getMainLayout(), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		// Looked up only after the layout has been added, since before that findViewById cannot
		// reach it.
		mChartView = (CChartView)findViewById(R.id.chart_view);
		mChartView.setChartDataListener(new IChartDataListener() {
			@Override
			public void onDataEnd(String dateStr) {
				// When the chart reports the end of its data, more is requested with load type 1
				// and the reported date, so the reply is appended, not replacing.
				getData(mMainChartType, 1, dateStr);				
			}
		});
		
		mChartControlHolder = new CChartControlHolder();
		
		mChartControlHolder.chartTypeGroup = (RadioGroup)findViewById(R.id.chart_type_group);
		mChartControlHolder.chartTypeDayBtn = (RadioButton)findViewById(R.id.type_radio_btn1);
		mChartControlHolder.chartTypeWeekBtn = (RadioButton)findViewById(R.id.type_radio_btn2);
		mChartControlHolder.chartTypeMonthBtn = (RadioButton)findViewById(R.id.type_radio_btn3);
		mChartControlHolder.chartTypeTickBtn = (RadioButton)findViewById(R.id.type_radio_btn4);
		
		mChartControlHolder.chartType1MinBtn = (RadioButton)findViewById(R.id.minute_radio_1);
		mChartControlHolder.chartType3MinBtn = (RadioButton)findViewById(R.id.minute_radio_3);
		mChartControlHolder.chartType5MinBtn = (RadioButton)findViewById(R.id.minute_radio_5);
		mChartControlHolder.chartType10MinBtn = (RadioButton)findViewById(R.id.minute_radio_10);
		mChartControlHolder.chartType15MinBtn = (RadioButton)findViewById(R.id.minute_radio_15);
		mChartControlHolder.chartType30MinBtn = (RadioButton)findViewById(R.id.minute_radio_30);
		mChartControlHolder.chartType60MinBtn = (RadioButton)findViewById(R.id.minute_radio_60);

		mChartControlHolder.setChartTypeForLandscape(mMainChartType);
		
		mChartControlHolder.chartTypeDayBtn.setOnClickListener(mMainTypeClickListener);
		mChartControlHolder.chartTypeWeekBtn.setOnClickListener(mMainTypeClickListener);
		mChartControlHolder.chartTypeMonthBtn.setOnClickListener(mMainTypeClickListener);
		// Only the tick button is null-checked; every other control must exist in the inflated
		// layout.
		if (mChartControlHolder.chartTypeTickBtn != null) {
			mChartControlHolder.chartTypeTickBtn.setOnClickListener(mMainTypeClickListener);
		}
		
		mChartControlHolder.chartType1MinBtn.setOnClickListener(mMainTypeClickListener);
		mChartControlHolder.chartType3MinBtn.setOnClickListener(mMainTypeClickListener);
		mChartControlHolder.chartType5MinBtn.setOnClickListener(mMainTypeClickListener);
		mChartControlHolder.chartType10MinBtn.setOnClickListener(mMainTypeClickListener);
		mChartControlHolder.chartType15MinBtn.setOnClickListener(mMainTypeClickListener);
		mChartControlHolder.chartType30MinBtn.setOnClickListener(mMainTypeClickListener);
		mChartControlHolder.chartType60MinBtn.setOnClickListener(mMainTypeClickListener);
		
		CChartSharedDefine.setChartSetting(mContext, mChartView);
		
		mChartSettingHolder = new CChartSettingHolder(this, mChartView);
		
		// The subclass views are built before the first load so replies have views to update.
		initViewSub();
		getDataInit();
	}
	
	@Override
	public void updateViewFlag(int flag) {
		// The flag is not read; any update reloads the current type from scratch.
		getData(mMainChartType, 0, "");
	}
	
	protected View.OnClickListener mMainTypeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// An unmatched id keeps the previous type but still triggers a fresh reload.
			v.setClickable(false);
			
			int id = v.getId();
			if (id == R.id.type_radio_btn1) {
				mMainChartType = 0;
			} else if (id == R.id.type_radio_btn2) {
				mMainChartType = 1;
			} else if (id == R.id.type_radio_btn3) {
				mMainChartType = 2;
			} else if (id == R.id.type_radio_btn4) {
				mMainChartType = 3;
			} else if (id == R.id.minute_radio_1) {
				mMainChartType = 101;
			} else if (id == R.id.minute_radio_3) {
				mMainChartType = 103;
			} else if (id == R.id.minute_radio_5) {
				mMainChartType = 105;
			} else if (id == R.id.minute_radio_10) {
				mMainChartType = 110;
			} else if (id == R.id.minute_radio_15) {
				mMainChartType = 115;
			} else if (id == R.id.minute_radio_30) {
				mMainChartType = 130;
			} else if (id == R.id.minute_radio_60) {
				mMainChartType = 160;
			}
			getData(mMainChartType, 0, "");
			v.setClickable(true);
		}
	};
	
	@Override
	protected void onFirstAttachedToWindow() {
		super.onFirstAttachedToWindow();
		
		initView();
	}
	
	@Override
	public boolean onLayoutBackPressed() {
		Intent intent = new Intent();
		// Same key the Bundle constructor reads, so the caller can reopen the screen on this type.
		intent.putExtra("_intent_main_chart_type", mMainChartType);
		Activity activity = (Activity)mContext;
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
		return true;
	}
	
	@Override
	public boolean onLayoutActivityResult(int requestCode, int resultCode, Intent data) {
		return super.onLayoutActivityResult(requestCode, resultCode, data);
	}
	
	
}
