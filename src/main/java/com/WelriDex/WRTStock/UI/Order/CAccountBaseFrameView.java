/*
 * Abstract base for account screens. It runs the subclass's initView once on first attach and then
 * hides the password input. accountCheck checks that an account is selected before a screen sends
 * a request.
 */
package com.WelriDex.WRTStock.UI.Order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.Toast;

import common.util.DialogHelper;

public abstract class CAccountBaseFrameView extends CSharedTopBaseFrameView {
	/**
	 * Both result constants hold "1".
	 */
	public static final String RESULT_COMPLETE = "1";
	public static final String RESULT_EXIST = "1";


    public CAccountBaseFrameView(Context context) {
        super(context);
    }

    public CAccountBaseFrameView(Context context, Bundle bundle) {
        super(context, bundle);
    }

    public CAccountBaseFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected abstract void initView();

	@Override
	protected void onFirstAttachedToWindow() {
		super.onFirstAttachedToWindow();
		// Subclasses build their content in initView, which runs once, on the first attach.
		initView();
		setPasswordInputVisible(false);
	}

	@Override
	protected final void setAccountPasswordSuccess() {
		super.setAccountPasswordSuccess();
	}

	@Override
	protected void setAccountPasswordFail(String result) {
		super.setAccountPasswordFail(result);
	}

	@Override
	public boolean onLayoutActivityResult(int requestCode, int resultCode, Intent data) {
		return super.onLayoutActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A null, empty or whitespace-only account number fails the check. For example, "   " trims to
	 * length 0 and returns false. The alert appears only when showAlert is true.
	 */
	protected boolean accountCheck(boolean showAlert) {
		String accountNo = getCurrentAccountNo();
		if (accountNo == null || accountNo.trim().length() == 0) {
			if (showAlert) {
				DialogHelper.showAlert(mContext, "계좌번호를 선택하세요.", Toast.LENGTH_SHORT);
			}
			return false;
		}
		return true;
	}
}
