/*
 * Abstract base for the transfer screens: it builds each subclass's content through initView, once
 * the view is first attached, and adds a check that the account password is not blank.
 */
package com.WelriDex.WRTStock.UI.Transf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;

import com.WelriDex.WRTStock.UI.Order.CSharedTopBaseFrameView;

import common.util.DialogHelper;

public abstract class CTransfBaseFrameView extends CSharedTopBaseFrameView {

	protected abstract void initView();

	public CTransfBaseFrameView(Context context, Bundle extras) {
		super(context, extras);
	}

	public CTransfBaseFrameView(Context context) {
		super(context);
	}

	public CTransfBaseFrameView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFirstAttachedToWindow() {
		super.onFirstAttachedToWindow();
		// Runs after the parent's first-attach handling, so subclasses inflate their layout only
		// once and with the shared parent state already set up.
		initView();
	}

	@Override
	public boolean onLayoutActivityResult(int requestCode, int resultCode, Intent data) {
		return super.onLayoutActivityResult(requestCode, resultCode, data);
	}

	protected boolean checkAccountPW() {
		// Only whitespace counts as empty; in that case an alert is shown and false tells the
		// caller to stop.
		if (getCurrentAccountPwd().trim().length() == 0) {
			DialogHelper.showAlert(mContext, "거래 비밀번호를 입력하세요.", 0);
			return false;
		}
		return true;
	}
}
