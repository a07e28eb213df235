/*
 * Transfer result screen that fills itself with the ui_transf_result_view layout when first
 * attached; it ignores account and password change callbacks.
 */
package com.WelriDex.WRTStock.UI.Transf;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.WelriDex.WRTStock.R;

public class CTransfResultView extends CTransfBaseFrameView {

	public CTransfResultView(Context context, Bundle parameters) {
		super(context, parameters);
	}

	public CTransfResultView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CTransfResultView(Context context) {
		super(context);
	}

	@Override
	protected void initView() {

		// Inflated with no root, so the layout's own root params are not applied; the params given
		// to addView decide its size instead.
		View v = LayoutInflater.from(mContext).inflate(R.layout.ui_transf_result_view, null, false);

		addView(v, new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout
				.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Left empty so that account or password changes on this screen start no further processing.
	 */
	@Override
	protected void onRequireProcessAccountPwdChanged() {

	}

	@Override
	protected void onRequireProcessAccountChanged() {

	}

}
