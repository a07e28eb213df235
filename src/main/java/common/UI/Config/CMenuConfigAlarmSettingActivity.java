/*
 * Hosts the alarm settings screen: after onCreate sets the shared master layout, initView adds a
 * CMenuConfigAlarmSettingMain that fills master_layout and keeps it as mCurrentLayout. Activity
 * results and back presses go to that layout, with the base activity handling them either before
 * or after it.
 */
package common.UI.Config;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import common.UI.CBaseActivity;
import common.UI.Component.Content.IBaseLayout;
import common.UI.R;

//! 설정-투자자 알리미 서비스 설정-투자자 알리미 서비스 설정 메인 모듈
public class CMenuConfigAlarmSettingActivity extends CBaseActivity
{
    private IBaseLayout mCurrentLayout;

    private void initView()
    {
        mCurrentLayout = new CMenuConfigAlarmSettingMain(this);

        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.master_layout);

        mProgressView = findViewById(R.id.progress_bar_layout);
        linearLayout.addView((View)mCurrentLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The base activity sees the result first; the layout then picks out request 1011 from its
        // search screen.
        super.onActivityResult(requestCode, resultCode, data);
        if (mCurrentLayout != null)
        {
            mCurrentLayout.onLayoutActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed()
    {
        if (mCurrentLayout != null)
        {
            mCurrentLayout.onLayoutBackPressed();
        }

        // The layout saves its settings in onLayoutBackPressed before the base implementation
        // closes the activity.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ui_common_activity_main_layout);

        initView();
    }
}
