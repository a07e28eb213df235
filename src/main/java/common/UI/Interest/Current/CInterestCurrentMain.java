/*
 * Fills itself with the ui_interest_current_main layout at full size the first time it is attached
 * to a window.
 */
package common.UI.Interest.Current;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import common.UI.Component.Content.CBaseView;
import common.UI.R;

/**
 * 현재가 Main
 */
public class CInterestCurrentMain extends CBaseView {
	private Context mContext;

	public CInterestCurrentMain(Context as_context) {
		super(as_context);
		mContext = as_context;
	}

	public CInterestCurrentMain(Context as_context, Bundle as_initParam) {
		super(as_context, as_initParam);
		mContext = as_context;
	}

	public CInterestCurrentMain(Context as_context, AttributeSet attrs) {
		super(as_context, attrs);
		mContext = as_context;
	}
	
	/**
	 * Inflates without a parent and adds the root with MATCH_PARENT in both directions.
	 */
	private void initView() {
		// root - child view inflate.
		LayoutInflater flater = LayoutInflater.from(mContext);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		View root = flater.inflate(R.layout.ui_interest_current_main, null, false);
		addView(root, lp);
	}

	@Override
	protected void onFirstAttachedToWindow() {
		// Inflation is deferred to first attach rather than done in the constructors.
		super.onFirstAttachedToWindow();
		initView();
	}
}
