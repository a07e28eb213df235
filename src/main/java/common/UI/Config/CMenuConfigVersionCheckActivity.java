/*
 * Hosts the version-check screen. It reads the latest version and the download URL from the
 * launching intent's extras, sets the shared main layout, and fills its master layout with a
 * CMenuConfigVersionCheckMain built from those two values.
 */
package common.UI.Config;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import common.UI.CBaseActivity;
import common.UI.R;

/**
 * 버전 체크
 *
 */
public class CMenuConfigVersionCheckActivity extends CBaseActivity {
    /** 최신 버전 */
    public static final String INTENT_CONFIG_RECENT_VERSION = "_intent_config_recent_version";
    /** 최신 버전 다운로드 URL */
    public static final String INTENT_CONFIG_DOWN_URL = "_intent_config_down_url";

    /**
     * A missing extra arrives as null and is passed on unchanged to the main view.
     */
    private void initView() {
        Intent intent = getIntent();
        String recentVersion = intent.getStringExtra(INTENT_CONFIG_RECENT_VERSION);
        String downUrl       = intent.getStringExtra(INTENT_CONFIG_DOWN_URL);

        CMenuConfigVersionCheckMain viewMain = new CMenuConfigVersionCheckMain(this, recentVersion, downUrl);
        LinearLayout masterLayout = (LinearLayout) findViewById(R.id.master_layout);
        mProgressView = findViewById(R.id.progress_bar_layout);
        masterLayout.addView(viewMain, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view must be set before initView, which looks up master_layout and the
        // progress layout inside it.
        setContentView(R.layout.ui_common_activity_main_layout);
        initView();
    }
}
