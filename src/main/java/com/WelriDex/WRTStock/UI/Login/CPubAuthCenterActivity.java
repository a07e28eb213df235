/*
 * Hosts the certificate center screen inside the common activity layout, with buttons that open
 * screens to bring in a certificate or to manage certificates. The two bring-in screens are
 * started for a result with ACTIVITY_REQ_CODE, the same code the login view uses to start this
 * activity. When one of them reports RESULT_IS_BRINGAUTH as true, this activity passes the same
 * flag back with RESULT_OK and closes, so the login view can show its import-complete mark.
 */
package com.WelriDex.WRTStock.UI.Login;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.WelriDex.WRTStock.R;

import common.UI.CBaseActivity;

public class CPubAuthCenterActivity extends CBaseActivity {

	public static final int ACTIVITY_REQ_CODE = 19999;
	public static final String RESULT_IS_BRINGAUTH = "cpaca_ik_bringauth";

	private void setupViews() {
		LinearLayout masterLayout = (LinearLayout)findViewById(R.id.master_layout);
		LayoutInflater inflater = getLayoutInflater();
		masterLayout.addView(inflater.inflate(R.layout.ui_activity_pubauthcenter, null), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		// The top button closes the screen without setting a result.
		findViewById(R.id.ui_activity_top_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		((TextView)findViewById(R.id.ui_activity_top_title)).setText("인증센터");

		findViewById(R.id.ui_activity_pubauthcenter_btn_compno).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(CPubAuthCenterActivity.this, CBringPubAuthActivity.class);
				// Only this button passes an auth type extra; the manage screen below is started
				// without a result, so its outcome never reaches onActivityResult.
				intent.putExtra("BPAA_IK_AUTH_TYPE", 2);
				startActivityForResult(intent, ACTIVITY_REQ_CODE);

			}
		});

		findViewById(R.id.ui_activity_pubauthcenter_btn_simple).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(CPubAuthCenterActivity.this, CBringPubSimpleActivity.class);
				startActivityForResult(intent, ACTIVITY_REQ_CODE);
			}
		});
		findViewById(R.id.ui_activity_pubauthcenter_btn_manage).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(CPubAuthCenterActivity.this, CPubAuthManageActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a matching request code with the flag set is forwarded; any other result goes to
		// the base class and the screen stays open.
		if (requestCode == CPubAuthCenterActivity.ACTIVITY_REQ_CODE && data != null && data.getBooleanExtra(CPubAuthCenterActivity.RESULT_IS_BRINGAUTH, false)) {
			Intent intent = new Intent();
			intent.putExtra(CPubAuthCenterActivity.RESULT_IS_BRINGAUTH, true);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The transition is set before the content, and setupViews runs after setContentView
		// because it looks up master_layout in that layout.
		overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.hold);
		setContentView(R.layout.ui_common_activity_main_layout);
		setupViews();
	}

}
