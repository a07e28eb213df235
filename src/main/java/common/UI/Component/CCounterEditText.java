/*
 * Shows a number between minus and plus buttons and steps it either by a fixed unit or through an
 * ascending list of prices read from response rows. Setters only fill fields, and initView reads
 * those fields on attach. Plus and minus clicks compute a new value and hand it to updateValue,
 * which clamps and displays it. In data-source mode mValue is an index while the text shows the
 * entry at that index.
 */
package common.UI.Component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.Data.Network.Res.CTR_QT04;
import common.Data.Network.Res.CTR_QT05;
import common.UI.R;
import common.util.DataUtils;
import common.util.ViewUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Counter with minus and plus buttons around a number. Its views are only inflated on attach, so
 * calls made before then only set fields; initView applies a listener and a disable.
 */
@Deprecated
public class CCounterEditText extends LinearLayout
{
	/**
	 * Consulted before every plus or minus click; returning false drops that click and leaves the
	 * value unchanged.
	 */
	public static interface IUICounterEditTextPmCheckListener {
		boolean checkPlusMinusOk();
	}

	private View				mBtnCounterMinus;
	private View				mBtnCounterPlus;
	private TextView			mEditText;
	private OnClickListener     mListener;
	/**
	 * Either MODE_DEFAULT or MODE_DATASOURCE; it decides whether mValue is the shown number or an
	 * index into mDataSource.
	 */
	private int					mMode;
	/**
	 * Step for default mode. setDefaultMode keeps it at 1 or more, so the modulo in plusValue and
	 * minusValue never divides by zero.
	 */
	private int					mUnit;
	private int					mValue;
	private ArrayList<Integer> 	mDataSource;
	private IUICounterEditTextPmCheckListener mPmActionCheckListener;
	
	public final int			MODE_DEFAULT	=	0;
	public final int			MODE_DATASOURCE	=	1;
	
	private Context				mContext;
	private boolean				mFlagEnable;

	public CCounterEditText(Context context)
	{
		super(context);
		
		mContext	=	context;
		mFlagEnable	=	true;
	}
	
	public CCounterEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		mContext	=	context;
		mFlagEnable	=	true;
	}
	
	public CCounterEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs);
		
		mContext	=	context;
		mFlagEnable	=	true;
	}
	
	/**
	 * Runs on every attach. It replaces the layout with a new one and resets the widget to default
	 * mode, unit 1 and value 0, so mode and unit set before attach are overwritten.
	 */
	private void initView () {
		removeAllViews();
		View	layout	=	LayoutInflater.from(mContext).inflate(R.layout.ui_common_counteredittext,null,false);	
		addView(layout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));				
		
		mBtnCounterMinus	= (View)findViewById(R.id.btn_counter_minus);
		mBtnCounterMinus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPmActionCheckListener != null) {
					if (!mPmActionCheckListener.checkPlusMinusOk()) {
						return;
					}
				} 
				minusValue();
			}
		});	
		
		mBtnCounterPlus		= (View)findViewById(R.id.btn_counter_plus);
		mBtnCounterPlus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {				
				if (mPmActionCheckListener != null) {
					if (!mPmActionCheckListener.checkPlusMinusOk()) {
						return;
					}
				} 
				plusValue();
			}
		});		
		
		mEditText			= (TextView)findViewById(R.id.et_counter);

		// A listener stored by setEditTextOnClickListener before attach is applied here, because
		// the text view did not exist then.
		if (mListener != null) {
			mEditText.setOnClickListener(mListener);
		}
		
		mMode		= MODE_DEFAULT;
		mUnit		= 1;		
		
		updateValue(0);
		if (!mFlagEnable) {
			setDisable();
		}
	}
	
	/**
	 * In default mode value is the shown number and has no bounds. In data-source mode it is an
	 * index into mDataSource, capped at the last entry and raised to 0 if negative, and the entry
	 * at that index is shown. A null or empty source shows 0. Before attach nothing is shown.
	 */
	private void updateValue (int value) {
		if (!checkInit()) {
			return;
		}
		if (mMode != MODE_DATASOURCE) {
			mValue = value;
			mEditText.setText(ViewUtil.formatWholeNumber(mValue + ""));			
		} else {
			if (mDataSource == null || mDataSource.isEmpty()) {
				mValue = 0;
				mEditText.setText("0");
				return;
			}
			
			if(value < 0) {
				mValue = 0;
			} else {
				if (value >= mDataSource.size()) {
					value = mDataSource.size() - 1;
				}
			    mValue = value;
			}	
			mEditText.setText(ViewUtil.formatWholeNumber(Integer.toString(mDataSource.get(mValue))));		
		}
	}
	
	public boolean checkInit () {
		if (mEditText == null) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Parses the displayed text, so it needs the views to exist. Empty text gives 0, and in
	 * data-source mode the result is the shown entry, not the index.
	 */
	public	int		getIntValue () {
		if (mEditText.getText().length() == 0) {
			return 0;
		}
		return DataUtils.parseInt(mEditText.getText().toString());
	} 

	/**
	 * In default mode the value is first snapped toward zero to a multiple of the unit and then
	 * stepped. With unit 5, value 12 becomes 10 and then 5, and value -7 becomes -5 and then -10,
	 * because Java's % keeps the sign of the dividend. In data-source mode the index drops by one,
	 * and updateValue raises -1 back to 0.
	 */
	public void minusValue () {
		int	newValue;
		if (mMode != MODE_DATASOURCE) {
			if (mValue % mUnit != 0) {
				mValue	-=	mValue % mUnit;
			}
			newValue	=	mValue - mUnit;
		}
		else {
			newValue	=	--mValue;
		}
		updateValue(newValue);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		initView();
	}



	/**
	 * Uses the same snapping as minusValue and then steps up one unit: with unit 5, value 12
	 * becomes 10 and then 15. In data-source mode the index is raised in mValue itself, and
	 * updateValue caps a result of size back to size - 1.
	 */
	public void plusValue() {
		int	newValue;
		if (mMode != MODE_DATASOURCE) {
			if (mValue % mUnit != 0) {
				mValue	-= mValue % mUnit;
			}
			newValue	= mValue + mUnit;
		}
		else {
			newValue	= ++mValue;
		}
		updateValue(newValue);
	}
	
	/**
	 * Rows are read in reverse but then sorted ascending, so the result does not depend on row
	 * order. The mode switches at once, but neither mValue nor the display changes until the next
	 * update.
	 */
	public	void setDataSourceMode (List<CTR_QT04.RowData> dataSource) {
		if (dataSource == null) {
			mDataSource	=	null;
		} else {
			mDataSource	=	new ArrayList<Integer>();
			for(int i = dataSource.size() - 1; i >= 0; i--)	{
				mDataSource.add(Integer.valueOf(DataUtils.parseInt(dataSource.get(i).price)));
			}
			Collections.sort(mDataSource);
		}
		mMode	=	MODE_DATASOURCE;
	}

	public	void setDataSourceModeOT (List<CTR_QT05.RowData> dataSource) {
		if (dataSource == null) {
			mDataSource	=	null;
		} else {
			mDataSource	=	new ArrayList<Integer>();
			for(int i = dataSource.size() - 1; i >= 0; i--)	{
				mDataSource.add(Integer.valueOf(DataUtils.parseInt(dataSource.get(i).price)));
			}
			Collections.sort(mDataSource);
		}
		mMode	=	MODE_DATASOURCE;
	}
	
	/**
	 * Units below 1 become 1. The display resets to 0, which does nothing before attach because
	 * updateValue needs the views.
	 */
	public	void setDefaultMode (int unit) {
		if (unit < 1) {
			unit = 1;
		}
		
		mMode	=	MODE_DEFAULT;
		mUnit	=	unit;
		updateValue(0);
	}
	
	/**
	 * Before the views exist, only the flag is stored for initView. Afterwards the views change
	 * directly and the flag is left as it is, and the number is hidden as well as disabled.
	 */
	public	void	setDisable () {
		if (mEditText == null) {
			mFlagEnable	=	false;
		} else {
			mEditText.setEnabled(false);
			mEditText.setVisibility(View.INVISIBLE);
			mBtnCounterMinus.setEnabled(false);
			mBtnCounterPlus.setEnabled(false);			
		}
	}

	/**
	 * The click listener is kept for initView and is applied now if the views exist. A null check
	 * listener lets every plus and minus click through.
	 */
	public void setEditTextOnClickListener (OnClickListener listener, IUICounterEditTextPmCheckListener actionCheckListener) {
		mListener   = listener;
		if (mEditText != null) {
			mEditText.setOnClickListener(mListener);
		}		
		mPmActionCheckListener = actionCheckListener;
	}
	
	public	void	setEnable () {
		if (mEditText == null) {
			mFlagEnable	=	true;
		} else {
			mEditText.setEnabled(true);
			mEditText.setVisibility(View.VISIBLE);
			mBtnCounterMinus.setEnabled(true);
			mBtnCounterPlus.setEnabled(true);
		}
	}
	
	/**
	 * In default mode this is just updateValue. In data-source mode the given value is shown as
	 * is, even if it is not in the source. For a source of 100, 200, 300 and value 250, the loop
	 * stops at i = 1. A null source gives index 0, and an empty one leaves i at -1.
	 */
	public void setIntValue (int value) {
		int i;
		if (!checkInit()) {
			return;
		}
		if (mMode != MODE_DATASOURCE) {
			updateValue(value);
		} else {
			mEditText.setText(ViewUtil.formatWholeNumber(value + ""));
			
			if (mDataSource == null) {
				mValue = 0;
			} else {
				// index of the largest entry not above value, or 0
				for (i = mDataSource.size() - 1; i > 0; i--) {
					if (mDataSource.get(i).intValue() <= value) {
						break;
					}
				}
				mValue = i;
			}			
		}
	}
	
	public void		setStringValue(String value) {
		setIntValue(DataUtils.parseInt(value));
	} 
}
