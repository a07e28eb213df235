/*
 * Placeholder lock-screen config layout: event changes and view flags are ignored, activity
 * results and back presses return false so they stay unhandled, and the protected constructor
 * gives CBaseView a null context.
 */
package common.LockScreen.Service.UI;

import android.content.Intent;

import common.Data.CEventInfo;
import common.UI.Component.Content.CBaseView;
import common.UI.Component.Content.IBaseLayout;

public class CSubSettingLockScreenConfigLayout extends CBaseView implements IBaseLayout {

	@Override
	public void onUpdateEventChanged(CEventInfo eventInfo) {
        // ignore
	}

	@Override
	public void updateViewFlag(int viewFlag) {
        // ignore
	}

	@Override
	public boolean onLayoutActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	protected CSubSettingLockScreenConfigLayout() {
		super(null);
	}

	@Override
	public boolean onLayoutBackPressed() {
		return false;
	}
}
