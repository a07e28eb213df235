/*
 * Hosts a single CMenuGuideServiceOpenAccountMain layout inside the common main layout, passing it
 * the optional market code from the intent. Back presses and permission results are forwarded to
 * that layout.
 */
package common.UI.Guide;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import common.UI.CBaseActivity;
import common.UI.Component.Content.IBaseLayout;
import common.UI.R;

public class CMenuGuideServiceOpenAccountActivity extends CBaseActivity
{
	/**
	 * Set during onCreate, before any back press or permission result can reach this activity.
	 */
	private IBaseLayout mCurrentLayout;

	/**
	 * Extra key that CMenuGuideServiceMain uses to send the market code.
	 */
	public static final String INTENT_KEY_MARKET_CODE = "_intent_key_market_code";
	
	private void initView()
	{
		IBaseLayout layout;
		Intent intent = getIntent();
		String marketCode = intent.getStringExtra(INTENT_KEY_MARKET_CODE);
		// A missing or empty code selects the constructor without a market code.
		if (marketCode == null || marketCode.length() == 0) {
			layout = new CMenuGuideServiceOpenAccountMain(this);
		} else {
			layout = new CMenuGuideServiceOpenAccountMain(this, marketCode);
		}
		mCurrentLayout = layout;
		
		LinearLayout masterLayout = (LinearLayout)findViewById(R.id.master_layout);
		// Inherited field, set here to this layout's progress bar view.
		mProgressView = findViewById(R.id.progress_bar_layout);
		
		masterLayout.addView((View)layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}
	
	@Override
	public void onBackPressed()
	{
		// If the layout consumes the back press, the activity stays open.
		if (mCurrentLayout != null && mCurrentLayout.onLayoutBackPressed()) {
			return ;
		}
		
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_common_activity_main_layout);
		
		initView();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
	    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    // The base handler runs first, then the layout receives the same arguments.
	    mCurrentLayout.onLayoutRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
