/*
 * Activity that hosts a CAccntContractReqView filling its master layout and passes key-up, back,
 * attach, activity-result and save-state events on to that view. Whatever result comes back from a
 * started activity, it sets its own result to RESULT_OK with CMaster.finishAppExtraKey set to
 * true.
 */
package com.WelriDex.WRTStock.UI.Login;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.WelriDex.WRTStock.R;
import com.WelriDex.WRTStock.UI.CMaster;

import common.UI.CBaseActivity;

public class CAccntContractReqActivity extends CBaseActivity
{
    public static final String TAG = "CAccntContractReqActivity";
    
    private CAccntContractReqView contractView;	
    
    private void initViews()
    {
        LinearLayout mainLayout = (LinearLayout)findViewById(R.id.master_layout);
        // mProgressView is a field inherited from CBaseActivity, set here from this layout's
        // progress bar.
        mProgressView = findViewById(R.id.progress_bar_layout);
        contractView = new CAccntContractReqView(this);
        mainLayout.addView(contractView, new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// The view's answer is returned as is, so the base activity's key-up handling does not
		// run.
		return contractView.onKeyUp(keyCode, event);
	}
	
     @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data)
     {
    	 contractView.onLayoutActivityResult(requestCode, resultCode, data);
    	 // The view handles the result first. The extra is then set whatever the requestCode or
    	 // resultCode.
    	 Intent returnIntent = new Intent();
    	 returnIntent.putExtra(CMaster.finishAppExtraKey, true);
         setResult(RESULT_OK, returnIntent);

         super.onActivityResult(requestCode, resultCode, data);
     }
     
	@Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

	@Override
	public void onAttachedToWindow()
	{
		contractView.onFirstAttachedToWindow();
	}

    @Override
    public void onBackPressed()
    {
    	contractView.onLayoutBackPressed();
    }
    
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_common_activity_main_layout);
        initViews();
    }
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		contractView.onSaveInstanceState(outState);
	}
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }
}
