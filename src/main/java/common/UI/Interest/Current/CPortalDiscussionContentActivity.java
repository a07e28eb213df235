/*
 * Full-screen activity that shows a portal stock discussion board inside a
 * CPortalDiscussionContentView. The board mode and stock code come from intent extras. A system
 * back press steps back through web history before finishing, while the view's own back button
 * finishes directly through requestPortalNewsActionBack.
 */
package common.UI.Interest.Current;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import common.UI.CBaseActivity;
import common.UI.Interest.News.CPortalNewsContentView;
import common.UI.R;

public class CPortalDiscussionContentActivity extends CBaseActivity implements CPortalNewsContentView.CPortalNewsContentViewCallBackListener {
    /**
     * Mode values for PORTAL_DISCUSSION_MODE_KEY; the view checks only for PORTAL_DISCUSSION_DAUM.
     */
    public static final int PORTAL_DISCUSSION_NAVER = 0;
    public static final int PORTAL_DISCUSSION_DAUM = 1;
    public static final String PORTAL_DISCUSSION_MODE_KEY = "portal_discussion_mode";
    public static final String PORTAL_DISCUSSION_CODE_KEY = "portal_discussion_code";

    private CPortalDiscussionContentView contentView;

    private void doFinish() {
        finish();
    }

    private void initView() {
        contentView = new CPortalDiscussionContentView(this);

        Intent intent = getIntent();

        LinearLayout masterLayout = (LinearLayout) findViewById(R.id.master_layout);
        // Assigns the inherited progress view field from this layout before content loads.
        mProgressView = findViewById(R.id.progress_bar_layout);
        masterLayout.addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // Without a mode extra the mode defaults to PORTAL_DISCUSSION_NAVER; the code extra is
        // passed as is, so a missing one arrives as null.
        contentView.loadPortal(intent.getIntExtra(PORTAL_DISCUSSION_MODE_KEY, PORTAL_DISCUSSION_NAVER), intent.getStringExtra(PORTAL_DISCUSSION_CODE_KEY), this);
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored while the progress indicator is showing.
        if (isShowProgress()) {
            return;
        }

        // Web history is walked first; the activity finishes only once there is no page to return
        // to.
        if (contentView.isBackable()) {
            contentView.doBack();
        } else {
            doFinish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceStatie) {
        super.onCreate(savedInstanceStatie);
        // The entry transition is set before the layout is applied.
        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.hold);
        setContentView(R.layout.ui_common_activity_main_layout);

        initView();
    }

    @Override
    public void requestPortalNewsActionBack() {
        doFinish();
    }
}
