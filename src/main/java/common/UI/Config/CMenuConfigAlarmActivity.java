/*
 * Hosts the alarm main screen: onCreate sets the shared master layout, then initView fills its
 * master_layout container with a CMenuConfigAlramMain view, which receives activity results and
 * back presses.
 */
package common.UI.Config;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import common.UI.CBaseActivity;
import common.UI.Component.Content.CBaseView;
import common.UI.R;

//! 설정-투자자 알리미 서비스-투자자 알리미 서비스 설정 메인 모듈
public class CMenuConfigAlarmActivity extends CBaseActivity
{
    private CBaseView mContentView;

    private void initView()
    {
        mContentView = new CMenuConfigAlramMain(this);

        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.master_layout);

        mProgressView = findViewById(R.id.progress_bar_layout);
        linearLayout.addView(mContentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // super.onActivityResult is not called here, so results reach only the content view.
        mContentView.onLayoutActivityResult(requestCode, resultCode, data);
    }    

    @Override
    public void onBackPressed()
    {
        // super.onBackPressed is not called, so closing the activity on back is left to the
        // content view.
        mContentView.onLayoutBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ui_common_activity_main_layout);

        // Must follow setContentView, because initView looks up views that only exist once the
        // layout is set.
        initView();
    }
}
