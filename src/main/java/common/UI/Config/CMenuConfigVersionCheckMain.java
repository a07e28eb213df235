/*
 * Builds the version-check panel on its first attach to a window. It shows the installed version
 * name next to the recent version passed in, and offers an update button that opens the download
 * URL. AppUtils.isNeedUpdate decides whether the button or the "no update" text is shown. The back
 * button finishes the hosting activity. The context must be a CBaseActivity, because both button
 * handlers cast it to one.
 */
package common.UI.Config;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.Data.CAppInfo;
import common.Data.DeviceInfoManager;
import common.UI.CBaseActivity;
import common.UI.Component.Content.CBaseView;
import common.UI.R;
import common.util.AppUtils;
import common.util.DialogHelper;
import common.util.Logger;

/**
 * 버전 체크 - 메인 패널
 *
 */
public class CMenuConfigVersionCheckMain extends CBaseView {
    /** 로그용 태그 */
    private static final String TAG                             = CMenuConfigVersionCheckMain.class.getSimpleName();

    private Context  mContext;
    private String mRecentVersion;
    private String mDownUrl;

    /**
     * 생성자.
     *
     * @param context Context
     */
    public CMenuConfigVersionCheckMain(Context context, String recentVersion, String downUrl) {
        super(context);
        mContext = context;
        mRecentVersion = recentVersion;
        mDownUrl = downUrl;
    }

    /**
     * Wires the update button and then chooses which of the two views is visible. Both views must
     * already be inflated when this runs.
     */
    private void checkNeedUpdate(String currentVersion, final String recentVersion) {
        Button updateButton = (Button) findViewById(R.id.menu_config_version_check_update_button);
        updateButton .setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens the URL with ACTION_VIEW. If no installed app can handle it,
                    // startActivity throws, and the catch shows an alert instead of crashing.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mDownUrl));
                    ((CBaseActivity) mContext).startActivity(i);
                } catch (Exception e) {
                    Logger.logException(TAG, "checkNeedUpdate()", e);

                    String alert = "";

                    // A URL containing "tstore" gets the "T store app not installed" alert; any
                    // other URL, including null, gets the "market app not installed" alert.
                    if (mDownUrl != null && mDownUrl.indexOf("tstore") != -1) {
                        alert = "T store 어플리케이션이 설치되어 있지 않습니다.";
                    } else {
                        alert = "마켓 어플리케이션이 설치되어 있지 않습니다.";
                    }
                    DialogHelper.showAlert(mContext, alert, 0, null);
                }
            }
        });

        TextView noUpdateText = (TextView) findViewById(R.id.menu_config_version_check_noupdate_textview);
        // Exactly one of the two views ends up visible. For example, if isNeedUpdate returns
        // false, the button is hidden and the "no update" text is shown.
        if (!AppUtils.isNeedUpdate(currentVersion, recentVersion)) {
            updateButton.setVisibility(View.GONE);
            noUpdateText.setVisibility(View.VISIBLE);
        } else {
            updateButton.setVisibility(View.VISIBLE);
            noUpdateText.setVisibility(View.GONE);
        }
    }

    private void initView() {
        // Inflated with no parent, so the layout parameters are given explicitly when the view is
        // added.
        View view = LayoutInflater.from(mContext).inflate(R.layout.ui_menu_config_version_check_main, null, false);
        addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // 이전화면 가기 버튼
        View backView = (View)findViewById(R.id.menu_config_version_check_main_back_button);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CBaseActivity) mContext).finish();
            }
        });

        // 현재 앱 버전
        CAppInfo appInfo = DeviceInfoManager.getInstance().getAppInfo();
        TextView versionText = (TextView) findViewById(R.id.menu_config_version_check_current_version_textview);
        // appInfo.versionName serves both as the displayed current version and as the value
        // compared with mRecentVersion.
        versionText.setText(appInfo.versionName);
        // The same variable is reused for the recent-version text view. A null mRecentVersion
        // leaves that view empty.
        versionText = (TextView) findViewById(R.id.menu_config_version_check_recent_version_textview);
        versionText.setText(mRecentVersion);
        // This runs after inflation, because checkNeedUpdate looks up the button and the text view
        // by id.
        checkNeedUpdate(appInfo.versionName, mRecentVersion);
    }

    @Override
    protected void onFirstAttachedToWindow() {
        // The view is built here rather than in the constructor, so it is created only once the
        // panel is attached, and the constructor's fields are already set.
        super.onFirstAttachedToWindow();
        initView();
    }
}
