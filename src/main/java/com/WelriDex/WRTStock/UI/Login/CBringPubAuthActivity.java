/*
 * Imports a certificate onto the device using two pages held in a ViewSwitcher. On the input page
 * the user types a business number (auth type 2) or a resident or foreigner registration number
 * through the TransKeyInputManager keypad. A number of the right length is handed to the shared
 * CertService, and the service is started. The service reports back through messageHandler: an
 * approval code moves to the second page, where it is shown; success returns cpaca_ik_bringauth
 * true with RESULT_OK; failure shows an alert that steps back. pageIndex records which page is
 * showing, so the top button and the back key either return to the first page or finish.
 */
package com.WelriDex.WRTStock.UI.Login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.WelriDex.WRTStock.ExterenalLib.Certificate.CertService;
import com.WelriDex.WRTStock.ExterenalLib.Certificate.CertificateManager;
import com.WelriDex.WRTStock.ExterenalLib.keypad.TransKeyInputManager;
import com.WelriDex.WRTStock.ExterenalLib.keypad.TransKeyListener;
import com.WelriDex.WRTStock.R;

import common.UI.CBaseActivity;
import common.UI.Component.CSecurityEditText;
import common.util.DialogHelper;

public class CBringPubAuthActivity extends CBaseActivity
{
	private ViewSwitcher viewSwitcher;
	private ScrollView inputPage;
	private ScrollView authPage;
	/**
	 * 0 for the input page and 1 for the approval-code page. goToAuthPage and goBack keep it in
	 * step with the ViewSwitcher.
	 */
	private int pageIndex;
	
	private TextView authText;
	
	// input Page
	private CSecurityEditText snoInput;
	
	private TextView page1Text;
	private TextView page2Text1;
	private TextView page2Text2;
	
	private Handler messageHandler;
	private CertService certificateSession;
	private TransKeyListener authHelper;
	private String authCode;
	/**
	 * Read from the BPAA_IK_AUTH_TYPE extra in onCreate, defaulting to 1. The value 2 selects the
	 * business number, and any other value selects the registration number.
	 */
	private int authType;
	private void initViews()
	{
		LinearLayout masterLayout = (LinearLayout)findViewById(R.id.master_layout);
		View contentView = getLayoutInflater().inflate(R.layout.ui_activity_bringpubauth, null);
		{
			masterLayout.addView(contentView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			
			View topView = findViewById(R.id.ui_activity_top_button);
			topView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					goBack();
				}
			});
			((TextView) findViewById(R.id.ui_activity_top_title)).setText("인증서 가져오기");
			viewSwitcher = (ViewSwitcher)findViewById(R.id.ui_activity_bringpubauth_viewswitcher);
			inputPage = (ScrollView)getLayoutInflater().inflate(R.layout.ui_activity_bringpubauth_view_input, null);
			authPage = (ScrollView)getLayoutInflater().inflate(R.layout.ui_activity_bringpubauth_view_auth, null);
			
			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			// Adding at fixed indexes puts the input page first, so the switcher starts on it, and
			// showNext and showPrevious move between exactly these two pages.
			viewSwitcher.addView(inputPage, 0, layoutParam);
			viewSwitcher.addView(authPage, 1, layoutParam);
			
			pageIndex = 0; 
			// 01 설정
			{
				snoInput = (CSecurityEditText)inputPage.findViewById(R.id.ui_activity_bringpubauth_et_snoinput);
				page2Text1 = (TextView)inputPage.findViewById(R.id.ui_activity_bringpubauth_page2_tv1);
				page2Text2 = (TextView)inputPage.findViewById(R.id.ui_activity_bringpubauth_page2_tv2);
				View nextBtn  = inputPage.findViewById(R.id.ui_activity_bringpubauth_btn_next);
				
				nextBtn.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						validateInput();
					}
				});
			}
			// 02 설정
			{
				authText = (TextView)authPage.findViewById(R.id.ui_activity_bringpubauth_tv_auth);
				View closeBtn  = authPage.findViewById(R.id.ui_activity_bringpubauth_btn_close);
				closeBtn.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						finish();
					}
				});
				page1Text = (TextView)authPage.findViewById(R.id.ui_activity_bringpubauth_page1_tv1);
			}
			authHelper = new TransKeyInputManager(this);
		}
		
		// The lengths 10 and 13 given to the keypad match the lengths validateInput accepts.
		// authType must already be read before this runs, which onCreate ensures.
		if (authType == 2) {
			authHelper.register(snoInput, 2, 10, "사업자번호 입력", 12001, 5);
		}
		else {
			authHelper.register(snoInput, 2, 13, "주민(외국인)등록번호 입력", 12001, 5);
		}
		
		showInstructionText();
	}
	
	private void showInstructionText() {
		page1Text.setText("PC화면에서 위의 승인번호 8자리를 입력해주세요.");
	}
	
	private void goToAuthPage()
	{
		// The guard means a repeated code message while the second page is showing does not
		// advance again. The switch also clears the typed number.
		if(pageIndex == 0)
		{
			pageIndex = 1;
			viewSwitcher.showNext();
			
			snoInput.setSecurityText("");
		}
	}
	
	private void goBack()
	{
		if(pageIndex == 1)//앞페이지로 돌아감
		{
			pageIndex = 0;
			viewSwitcher.showPrevious();
		}
		else
			finish();
	}
	
	private boolean validateInput() {
		boolean allClear = false;
		String message = null;
		String title;
		
		if (authType == 2) {
			title = "사업자번호";
		}
		else {
			title = "주민(외국인)등록번호";
		}

		// Only the exact length for the auth type passes. For example, a 13-digit entry with
		// authType 2 fails because 10 digits are required. No other format check is made here.
		if(snoInput.getText() != null)
		{
			String input = snoInput.getSecurityText();
			if (authType == 2) {
				if (input.length() == 10) {
					certificateSession.setPsrnNo(input);
					allClear = true;
				}
				else {
					message = title + "가 올바르지 않습니다. ";
				}
			}
			else {
				if (input.length() == 13) {
					certificateSession.setPsrnNo(input);
					allClear = true;
				}
				else {
					message = title + "가 올바르지 않습니다.";
				}
			}
		}
		else {
			message = title + "가 올바르지 않습니다.";
		}


		if(allClear == false)
			DialogHelper.showAlert(this, message, 0);
		else {
			// The result arrives later through the handler set in onCreate, not from this call.
			certificateSession.start();
		}
		return allClear;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		this.authHelper.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
    public void onBackPressed()
    {
    	goBack();
   	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.hold);
		setContentView(R.layout.ui_common_activity_main_layout);
		
		// authType and the handler must be set before initViews. initViews registers the keypad
		// according to authType, and its next button can start the service.
		authType = getIntent().getIntExtra("BPAA_IK_AUTH_TYPE", 1);
		certificateSession = CertificateManager.getInstance().getCertService();
		messageHandler = new Handler()
		{
			@Override
			public void dispatchMessage(Message msg)
			{
				// Other what values are ignored. Case 0 expects msg.obj to be the approval code as
				// a String.
				switch (msg.what)
				{
					case 0:
						authCode = (String)msg.obj;
						authText.setText(authCode);
						goToAuthPage();
						break;
					case 1://성공
						DialogHelper.showAlert(CBringPubAuthActivity.this, "인증서 가져오기가 성공하였습니다.", 0, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								Intent retIntent = new Intent();
								retIntent.putExtra("cpaca_ik_bringauth", true);
								setResult(CBringPubAuthActivity.RESULT_OK, retIntent);
								finish();
							}
						}, null);
						break;
					case 2://실패
						DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener()
						{
							@Override
							public void onDismiss(DialogInterface dialog) {
								goBack();
							}
						};
						// Dismissing the failure alert calls goBack, so a failure on the code page
						// returns to the input page, and a failure on the input page closes the
						// activity.
						DialogHelper.showAlert(CBringPubAuthActivity.this, "인증서 가져오기가 실패하였습니다. 확인 후 다시 시도해주세요.", 0, onDismissListener);
						break;
				}
			}
		};
		certificateSession.setHandler(messageHandler);
		initViews();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}
	
	
}
