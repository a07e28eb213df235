/*
 * Hosts the power search screen. onCreate allows sensor rotation on tablets and locks phones to
 * portrait. It then reads the mode from the launching intent and sets a CPowerSearchMain layout as
 * the content view, passing it the mode in a Bundle under INTENT_KEY_POWER_VIEW. Activity results
 * are forwarded to that layout, and only when it reports them as handled does the activity check
 * for request code 0 with RESULT_OK and toast the "result" extra.
 */
package common.UI.Search;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import common.UI.CBaseActivity;
import common.UI.Component.Content.IBaseLayout;
import common.util.DisplayUtil;

/**
 * 파워조회 액티비티
 */
public class CPowerActivity extends CBaseActivity
{

    /**
     * Mode values expected in the launching intent under POWER_SEARCH_MODE_KEY.
     */
    public static final int POWER_SEARCH = 0;
    public static final int POWER_RANK = 1;
    public static final String POWER_SEARCH_MODE_KEY = "power_search_mode";
    public static final String POWER_RANK_MODE_KEY = "power_rank_mode";
    public static final String INTENT_KEY_POWER_VIEW = "power_view";
    private static final String TAG = "CPowerActivity";
    private IBaseLayout mCurrentLayout;
    private Context mContext;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Null until initView runs; results arriving before then are ignored.
        if (mCurrentLayout != null)
        {
            if (mCurrentLayout.onLayoutActivityResult(requestCode, resultCode, data))
            {
                super.onActivityResult(requestCode, resultCode, data);

                if (requestCode == 0 && resultCode == RESULT_OK)
                {
                    String newName = data.getStringExtra("result");
                    Toast.makeText(mContext, newName, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = this;
        setRequestedOrientation( DisplayUtil.isTablet(this) ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        initView();
    }

    private void initView()
    {
        // Defaults to -1 when the extra is missing; that value is still passed on to the layout.
        int viewType = getIntent().getIntExtra(POWER_SEARCH_MODE_KEY, -1);

        if (viewType == POWER_SEARCH)
        {
            Log.e(TAG, "from파워검색");
        } else if (viewType == POWER_RANK)
        {
            Log.e(TAG, "from파워순위");
        } else
        {
            Log.e(TAG, "미정의");
        }
        Bundle bundle = new Bundle();
        bundle.putInt(INTENT_KEY_POWER_VIEW, viewType);
        CPowerSearchMain layout = new CPowerSearchMain(this, bundle);
        mCurrentLayout = layout;
        setContentView(layout);
    }

}
