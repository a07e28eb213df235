/*
 * Hosts one of two portfolio screens, chosen by an int extra in the launching intent that defaults
 * to interest selection. initView builds the chosen CBaseView through getBaseView and keeps it in
 * mCurrentLayout so activity results can be forwarded to it. It then adds the view to
 * master_layout, filling the parent. The back key is ignored while progress is showing, and a long
 * press of the search key is consumed.
 */
package common.UI.My.Portfolio;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import common.UI.CBaseActivity;
import common.UI.Component.Content.CBaseView;
import common.UI.Component.Content.IBaseLayout;
import common.UI.R;

/**
 * 管理保有Activity
 * 
 */
public class CMyPortfolioActivity extends CBaseActivity {

    /**只选择自选设定*/
    public static final int TYPE_SELECT_INTEREST = 1;
    /**全部编辑*/
    public static final int TYPE_EDIT_ALL = 2;

    public static final String INTENT_TYPE_FLAG = "_intent_type_flag";

    private IBaseLayout mCurrentLayout;

    @Override
    protected void onActivityResult(final int _requestCode, final int _resultCode, final Intent _data) {
        super.onActivityResult(_requestCode, _resultCode, _data);

        if (mCurrentLayout != null) {
            // Results are forwarded after super has handled them, so the embedded view can process
            // results of activities it started.
            mCurrentLayout.onLayoutActivityResult(_requestCode, _resultCode, _data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while progress is showing, so the screen cannot be left during that
        // time.
        if (isShowProgress()) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设定画面
        setContentView(R.layout.ui_common_activity_main_layout);
        initView();
    }

    /**
     * 设定画面
     */
    private void initView() {
        Intent intent = getIntent();
        // With no extra present, the interest-selection screen is used.
        int currentType = intent.getIntExtra(INTENT_TYPE_FLAG, TYPE_SELECT_INTEREST);

        Bundle bundle = new Bundle();
        // The embedded view receives the same type value in its own bundle, under the same key.
        bundle.putInt(INTENT_TYPE_FLAG, currentType);
        CBaseView currentView = getBaseView(currentType, bundle);

        // Kept so that onActivityResult can pass results on to the embedded view.
        mCurrentLayout = currentView;

        LinearLayout content_layout = (LinearLayout) findViewById(R.id.master_layout);
        // mProgressView is not declared in this class; it comes from CBaseActivity.
        mProgressView = findViewById(R.id.progress_bar_layout);

        content_layout.addView(currentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * 选择相应画面初期化
     * 
     * @param _type 画面种类ID
     * @param _bundle 画面参数
     * @return 相应画面
     */
    private CBaseView getBaseView(int _type, Bundle _bundle) {
        CBaseView returnView = null;
        // Any type other than the two constants leaves returnView null.
        switch (_type) {
            // 只选择自选设定
            case TYPE_SELECT_INTEREST:
                returnView = new CMyPortfolioInterestMain(this, _bundle);
                break;

            // 编辑所有
            case TYPE_EDIT_ALL:
                returnView = new CMyPortfolioEditMain(this, _bundle);
                break;
            default:
                break;
        }
        return returnView;
    }

    @Override
    public boolean onKeyLongPress(int _keyCode, KeyEvent _event) {
        // Returning true consumes the long press of the search key; other keys fall through to
        // default handling.
        if (_keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        } else {
            return super.onKeyLongPress(_keyCode, _event);
        }
    }
}
