/*
 * Screen for choosing how long member information is kept. On first attach it inflates the layout
 * and wires the back and apply buttons. It then loads the current setting with an MY34 request,
 * which fills the date label and checks the matching radio button. Apply sends the checked
 * button's tag in an MY33 request and, on success, reloads with MY34. Both requests run through
 * BackgroundTask and share the progress indicator, which also blocks a second request while one is
 * running.
 */
package common.UI.My;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import common.Data.Network.Res.CTR_MY33;
import common.Data.Network.Res.CTR_MY34;
import common.UI.CCommonActivity;
import common.UI.Component.Content.CBaseView;
import common.UI.R;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.DialogHelper;
import common.util.Logger;

/**
 * 메뉴가이드/보관설정
 */
public class CMenuGuideMemberInfoConfigView extends CBaseView {
	private final String TAG = CMenuGuideMemberInfoConfigView.class.getSimpleName();
	private Context mContext;
	private TextView mDdayTextView;
	private RadioGroup mRadioGroup;
	private RadioButton mRb1, mRb2, mRb3, mRb4;
	private Button mApplyButton;

    public CMenuGuideMemberInfoConfigView(Context context) {
        super(context);
        mContext = context;
    }

    public CMenuGuideMemberInfoConfigView(Context context, Bundle data) {
        super(context, data);
        mContext = context;
    }

    private void initView() {
		// Inflated without a parent and added with MATCH_PARENT params; the findViewById calls
		// below only succeed after this addView.
		View view = LayoutInflater.from(mContext).inflate(R.layout.ui_menu_guide_member_info_store_config_layout, null,
				false);
		addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT));

		((Button) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The view must be built with a CCommonActivity as its context, or this cast
                // throws ClassCastException.
                CCommonActivity activity = (CCommonActivity) mContext;
                activity.exitDummyContentView();
            }
        });

		((ImageView)findViewById(R.id.iv_tstock)).setVisibility(View.GONE);

		TextView titleView = (TextView)findViewById(R.id.common_view_title_tv);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText("회원정보 보관설정");

		mDdayTextView = (TextView)findViewById(R.id.menu_guide_member_info_d_day);
		mRadioGroup = (RadioGroup)findViewById(R.id.menu_guide_member_info_radio_group);
		mRb1 = (RadioButton)findViewById(R.id.menu_guide_member_info_radio1);
		mRb2 = (RadioButton)findViewById(R.id.menu_guide_member_info_radio2);
		mRb3 = (RadioButton)findViewById(R.id.menu_guide_member_info_radio3);
		mRb4 = (RadioButton)findViewById(R.id.menu_guide_member_info_radio4);

		mApplyButton = (Button)findViewById(R.id.menu_guide_member_info_apply_btn);
		mApplyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setData();
			}
		});
	}

	private void setData() {
		// A showing progress indicator means a request is already out, so a second tap does
		// nothing.
		if (isShowProgress()) {
			return;
		}

		showProgress();

		BackgroundTask.Task task = new BackgroundTask.Task() {
			@Override
			public Object run() {
				// Each request takes its own connection and closes it in finally, whether the send
				// succeeds or throws.
				ConnectionContext context = ConnectionManager.getInstance().getConnection();
				try {
					context.open();
					// the checked radio button's tag holds the retention period sent to the server
					return context.sendRequest("MY33", new String[] {CMenuGuideMemberInfoConfigView.this.findViewById(mRadioGroup.getCheckedRadioButtonId()).getTag().toString()}).getPacketBody();
				} catch (Exception e) {
					// Rethrown as is; the finally block still closes the connection.
					throw e;
				} finally {
					if (context != null) {
						context.close();
					}
				}
			}

			@Override
			public void view(BackgroundTask.TaskResult result) {
				super.view(result);

				// Hidden before getData, otherwise getData's own progress guard would return
				// without reloading.
				hideProgress();

				if (result.code == 0 && result.data != null) {
					CTR_MY33 res = (CTR_MY33)result.data;
                    // On success the screen is refreshed from the server rather than from the
                    // selected button.
                    getData();
				} else {
					// Failures, including a zero code with null data, show result.message in an
					// alert.
					DialogHelper.showAlert(mContext, result.message, 0);
				}
			}
		};

		BackgroundTask backgroundTask = new BackgroundTask();
		backgroundTask.execute(task);
	}

	private void getData() {
		if (isShowProgress()) {
			return;
		}

		showProgress();

		BackgroundTask.Task task = new BackgroundTask.Task() {
			@Override
			public Object run() {
				ConnectionContext context = ConnectionManager.getInstance().getConnection();
				try {
					context.open();
					return context.sendRequest("MY34", null).getPacketBody();
				} catch (Exception e) {
					throw e;
				} finally {
					if (context != null) {
						context.close();
					}
				}
			}

			@Override
			public void view(BackgroundTask.TaskResult result) {
				super.view(result);

				hideProgress();

				if (result.code == 0 && result.data != null) {
					CTR_MY34 res = (CTR_MY34)result.data;
					String expireDate = res.expireDate;
					String ddayStr;
					// An eight-character value in year-month-day digit form, such as YYYYMMDD, is
					// shown as YYYY.MM.DD; any other length, or expireYear 0, shows the
					// until-withdrawal text.
					if (expireDate.length() == 8 && res.expireYear != 0) {
						ddayStr = expireDate.substring(0, 4) + "." + expireDate.substring(4, 6) + "." + expireDate.substring(6);
					} else {
						ddayStr = "회원 탈퇴시까지";
					}

					mDdayTextView.setText(ddayStr);

					// Maps 0, 1, 3 and 5 to the fourth, first, second and third buttons; any other
					// year leaves the check unchanged.
					if (res.expireYear == 0) {        /* 회원 탈퇴시까지 */
						mRb4.setChecked(true);
					} else if (res.expireYear == 1) { /* 1년 */
						mRb1.setChecked(true);
					} else if (res.expireYear == 3) { /* 3년 */
						mRb2.setChecked(true);
					} else if (res.expireYear == 5) { /* 5년 */
						mRb3.setChecked(true);
					}
				} else {
					DialogHelper.showAlert(mContext, result.message, 0);
				}
			}
		};

		BackgroundTask backgroundTask = new BackgroundTask();
		backgroundTask.execute(task);
	}

	@Override
	protected void onFirstAttachedToWindow() {
		super.onFirstAttachedToWindow();

		// initView runs first because getData's callback writes to the views it looks up.
		initView();
		getData();
	}

    @Override
    public boolean onLayoutBackPressed() {
        return super.onLayoutBackPressed();
    }

    @Override
    public void resumeView() {
        Logger.debug(TAG, "resumeView()");
    }

    @Override
    public void pauseView() {
        Logger.debug(TAG, "pauseView()");
    }

    @Override
    public void updateViewFlag(int flag) {
        // Every flag value triggers a reload; the flag itself is not read.
        getData();
    }
}
