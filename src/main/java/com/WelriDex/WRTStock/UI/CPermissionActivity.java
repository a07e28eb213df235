/*
 * Screen that asks the user to accept the app's access permissions. Agreeing sets the
 * firstPermission flag to false in the shared preferences and returns RESULT_OK to the caller.
 * Closing, denying or pressing back opens a confirmation saying the service cannot be used without
 * agreement, and confirming it closes every activity of the task through finishAffinity.
 */
package com.WelriDex.WRTStock.UI;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;

import com.WelriDex.WRTStock.R;

import common.Data.PreferenceStore;
import common.UI.CBaseActivity;
import common.util.DialogHelper;

public class CPermissionActivity extends CBaseActivity {
	
	// 리스너 처리
    private View.OnClickListener buttonListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Activity mActivity = CPermissionActivity.this;
            switch (v.getId())
            {
            // Close and deny fall through to the same confirmation. Only its positive button calls
            // finishAffinity. Cancelling leaves this screen open.
            case R.id.top_close_btn:		// 닫기
	        case R.id.permission_den_btn:	// 거부
	        	DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
	        			ActivityCompat.finishAffinity(mActivity);
                    }
                };
                DialogHelper.showAlert(CPermissionActivity.this, "앱 접근권한에 동의하시지 않을 경우\n[aTstock] 서비스를 이용하실 수 없습니다.\n앱을 종료하시겠습니까?", 
                		1, onClickListener, null);
	            break;
            case R.id.permission_agr_btn:		// 동의
	        	// commit writes synchronously, so the flag is stored before the result is set and
	        	// the screen finishes.
	        	SharedPreferences.Editor ed = PreferenceStore.getInstance(CPermissionActivity.this).getPreferences().edit();
    	        ed.putBoolean("firstPermission", false);
    	        ed.commit();

	            setResult(RESULT_OK);
	            mActivity.finish();
	            break;
            }
        }
    };
	
    @Override
    public void onBackPressed()
    {
    	// Back does not simply finish here. It shows the same confirmation as the close and deny
    	// buttons, and only that dialog's positive button exits.
    	DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            	ActivityCompat.finishAffinity(CPermissionActivity.this);
            }
        };
        DialogHelper.showAlert(CPermissionActivity.this, "앱 접근권한에 동의하시지 않을 경우\n[aTstock] 서비스를 이용하실 수 없습니다.\n앱을 종료하시겠습니까?",
        		1, onClickListener, null);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_permission_layout);
        
        // The casts and listener calls below expect the layout to hold a Button under each of
        // these three ids.
        Button top_close_btn = (Button) findViewById(R.id.top_close_btn);
        Button permission_den_btn = (Button) findViewById(R.id.permission_den_btn);
        Button permission_agr_btn = (Button) findViewById(R.id.permission_agr_btn);
        top_close_btn.setOnClickListener(buttonListener);
        permission_den_btn.setOnClickListener(buttonListener);
        permission_agr_btn.setOnClickListener(buttonListener);
    }
}
