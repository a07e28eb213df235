/*
 * Builds a guide menu screen the first time it is attached to a window, then wires its buttons to
 * web pages, an account-opening screen, a member-settings view and a withdrawal dialog. Most
 * web-page buttons need URLs from the MY08 response, and the open-source button needs the UR01
 * response. Each response is fetched on the first tap, stored in a field, and reused on later
 * taps. The same MY08 fetch also sends PM03, unless the PG type is "T". The PM03 result sets the
 * registered-user flag that the withdrawal request later sends. All requests share the base view's
 * progress indicator, so only one request runs at a time.
 */
package common.UI.Guide;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import common.Data.Network.CPacketBody;
import common.Data.Network.Res.CTR_MY08;
import common.Data.Network.Res.CTR_MY32;
import common.Data.Network.Res.CTR_PM03;
import common.Data.Network.Res.CTR_UR01;
import common.UI.CBaseActivity;
import common.UI.CCommonActivity;
import common.UI.CDummyWebViewActivity;
import common.UI.Component.CCustomDialog;
import common.UI.Component.Content.CBaseView;
import common.UI.My.CMenuGuideMemberInfoConfigView;
import common.UI.Pay.CPayCommonHelper;
import common.UI.R;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.AppUtils;
import common.util.DialogHelper;
import common.util.DisplayUtil;

public class CMenuGuideServiceMain extends CBaseView
{
	private final static String TAG = "CMenuGuideServiceMain";

	/**
	 * The click handlers cast this context to CBaseActivity or CCommonActivity, so the view must
	 * be hosted by an activity of those types.
	 */
	private Context mContext;

	/**
	 * Stays null until getData succeeds, and getData clears it before each fetch. A failed fetch
	 * therefore leaves it null, and the next tap retries.
	 */
	private CTR_MY08 mMy08;
	/**
	 * Cached UR01 response with the same null-means-not-fetched rule as mMy08, but filled only by
	 * getDataUR01.
	 */
	private CTR_UR01 mUr01;
	/**
	 * Sent as the only argument of MY32. It keeps "N" until a getData call whose PM03 response has
	 * rows, and it is left unchanged when the PG type is "T".
	 */
	private String mIsServiceRegUser = "N";

	public CMenuGuideServiceMain(Context context)
	{
		super(context);
		mContext = context;
	}

	public CMenuGuideServiceMain(Context context, Bundle savedInstanceState)
	{
		super(context, savedInstanceState);
		mContext = context;
	}

	/**
	 * Lets each button share one fetch-then-open flow: it runs on the UI side only after the
	 * response fields have been stored.
	 */
	private interface GetDataListener
	{
		public void onSuccess();
	}

	/**
	 * If a request is already showing progress, this returns without calling the listener, so a
	 * second tap during loading is dropped rather than queued.
	 */
	private void getData(final GetDataListener getDataListener)
	{
		if (isShowProgress()) {
			return;
		}
		
		mMy08 = null;
		showProgress();
		
		BackgroundTask.Task task = new BackgroundTask.Task() {

			@Override
			public Object run()
			{
				// Slot 0 holds MY08. Slot 1 holds PM03, or stays null when the PG type is "T".
				CPacketBody[] result = new CPacketBody[2];
				ConnectionContext connectionContext = ConnectionManager.getInstance().getConnection();
				// Each task opens its own connection, and the finally block closes it even when a
				// request throws. The exception is rethrown so BackgroundTask can report the
				// failure to view().
				try {
					connectionContext.open();
					result[0] = connectionContext.sendRequest("MY08", null).getPacketBody();
					
					// The PG type is read here on the worker and again in view(). The two reads
					// must agree, because view() reads data[1] only in the non-"T" branch.
					if (!"T".equals(CPayCommonHelper.getPgType(mContext))) {
						result[1] = connectionContext.sendRequest("PM03", null).getPacketBody();
					}
				} catch (Exception e) {
					throw e;
				} finally {
					if (connectionContext != null) {
						connectionContext.close();
					}
				}
				return result;
			}

			@Override
			public void view(BackgroundTask.TaskResult result)
			{
				super.view(result);
				// Progress is hidden before the result is checked, which releases the in-progress
				// guard for success and failure alike.
				hideProgress();
				if (result.code == 0 && result.data != null) {
					CPacketBody[] data = (CPacketBody[])result.data;
					mMy08 = (CTR_MY08)data[0];

					if ("T".equals(CPayCommonHelper.getPgType(mContext))) {
						setCouponItem();
					} else {
						// the user counts as registered when PM03 returned any rows
						CTR_PM03 pm03 = (CTR_PM03)data[1];
						if (pm03 != null && pm03.rowList != null && pm03.rowList.size() > 0) {
							mIsServiceRegUser = "Y";
						} else {
							mIsServiceRegUser = "N";
						}
					}
					
					// The listener runs after mMy08 is stored, so it can read the URLs from it.
					if (getDataListener != null) {
						getDataListener.onSuccess();
					}
				} else {
					// On failure the server message is shown and the listener is skipped, so the
					// page does not open and mMy08 stays null.
					DialogHelper.showAlert(mContext, result.message, 0);
				}
			}
		};
		
		new BackgroundTask().execute(task);
	}

	/**
	 * Follows the same guard, cache and failure pattern as getData, but sends only UR01 with the
	 * single argument "OSS".
	 */
	private void getDataUR01(final GetDataListener getDataListener)
	{
		if (isShowProgress()) {
			return;
		}
		
		mUr01 = null;
		showProgress();
		
		BackgroundTask.Task task = new BackgroundTask.Task() {

			@Override
			public Object run()
			{
				ConnectionContext connectionContext = ConnectionManager.getInstance().getConnection();
				try {
					connectionContext.open();
					return connectionContext.sendRequest("UR01", new String[]{"OSS"}).getPacketBody();
				} catch (Exception e) {
					throw e;
				} finally {
					if (connectionContext != null) {
						connectionContext.close();
					}
				}
			}

			@Override
			public void view(BackgroundTask.TaskResult result)
			{
				super.view(result);
				hideProgress();
				if (result.code == 0 && result.data != null) {
					mUr01 = (CTR_UR01)result.data;
					if (getDataListener != null) {
						getDataListener.onSuccess();
					}
				} else {
					DialogHelper.showAlert(mContext, result.message, 0);
				}
			}
		};
		
		new BackgroundTask().execute(task);
	}

	private void initView()
	{
		// Called once from onFirstAttachedToWindow. The findViewById calls below find the buttons
		// only because this inflated layout has already been added.
		View view = LayoutInflater.from(mContext).inflate(R.layout.ui_menu_guide_service_main, null, false);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		addView(view, lp);

		// Every MY08-backed button follows the same flow: fetch when mMy08 is null, otherwise open
		// at once. After one success, later taps make no request.
		findViewById(R.id.menu_guide_service_info_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				GetDataListener getDataListener = new GetDataListener() {
					
					@Override
					public void onSuccess()
					{
						Intent intent = new Intent(mContext, CDummyWebViewActivity.class);
						intent.putExtra("view_title", "서비스 이용안내");
						intent.putExtra("view_url", mMy08.serviceUseguideUrl);
						
						mContext.startActivity(intent);						
					}
				};
				
				if (mMy08 == null) {
					getData(getDataListener);
				} else {
					getDataListener.onSuccess();
				}
			}
		});
		
		// The market code is chosen by an exact package-name match. For example, the eighth
		// package in the chain gets "A", and the codes skip "1" and "9". An unmatched package
		// launches the activity with no code extra.
		findViewById(R.id.menu_guide_service_open_account_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				Intent intent;
				
				if (mContext.getPackageName().equals("com.WelriDex.HNTStock")) {
					intent = new Intent(mContext, CMenuGuideServiceOpenAccountActivity.class);
					intent.putExtra(CMenuGuideServiceOpenAccountActivity.INTENT_KEY_MARKET_CODE, "2");
				} else if (mContext.getPackageName().equals("com.WelriDex.SKTStock")) {
					intent = new Intent(mContext, CMenuGuideServiceOpenAccountActivity.class);
					intent.putExtra(CMenuGuideServiceOpenAccountActivity.INTENT_KEY_MARKET_CODE, "3");
				} else if (mContext.getPackageName().equals("com.WelriDex.DYTStock")) {
					intent = new Intent(mContext, CMenuGuideServiceOpenAccountActivity.class);
					intent.putExtra(CMenuGuideServiceOpenAccountActivity.INTENT_KEY_MARKET_CODE, "4");
				} else if (mContext.getPackageName().equals("com.WelriDex.HDTStock")) {
					intent = new Intent(mContext, CMenuGuideServiceOpenAccountActivity.class);
					intent.putExtra(CMenuGuideServiceOpenAccountActivity.INTENT_KEY_MARKET_CODE, "5");
				} else if (mContext.getPackageName().equals("com.WelriDex.YJTStock")) {
					intent = new Intent(mContext, CMenuGuideServiceOpenAccountActivity.class);
					intent.putExtra(CMenuGuideServiceOpenAccountActivity.INTENT_KEY_MARKET_CODE, "6");
				} else if (mContext.getPackageName().equals("com.WelriDex.HWTStock")) {
					intent = new Intent(mContext, CMenuGuideServiceOpenAccountActivity.class);
					intent.putExtra(CMenuGuideServiceOpenAccountActivity.INTENT_KEY_MARKET_CODE, "7");
				} else if (mContext.getPackageName().equals("com.WelriDex.SYTStock")) {
					intent = new Intent(mContext, CMenuGuideServiceOpenAccountActivity.class);
					intent.putExtra(CMenuGuideServiceOpenAccountActivity.INTENT_KEY_MARKET_CODE, "8");
				} else if (mContext.getPackageName().equals("com.WelriDex.KWTStock")) {
					intent = new Intent(mContext, CMenuGuideServiceOpenAccountActivity.class);
					intent.putExtra(CMenuGuideServiceOpenAccountActivity.INTENT_KEY_MARKET_CODE, "A");
				} else if (mContext.getPackageName().equals("com.WelriDex.NHTStock")) {
					intent = new Intent(mContext, CMenuGuideServiceOpenAccountActivity.class);
					intent.putExtra(CMenuGuideServiceOpenAccountActivity.INTENT_KEY_MARKET_CODE, "B");
				} else if (mContext.getPackageName().equals("com.WelriDex.KBTStock")) {
					intent = new Intent(mContext, CMenuGuideServiceOpenAccountActivity.class);
					intent.putExtra(CMenuGuideServiceOpenAccountActivity.INTENT_KEY_MARKET_CODE, "C");
				} else if (mContext.getPackageName().equals("com.WelriDex.MRTStock")) {
					intent = new Intent(mContext, CMenuGuideServiceOpenAccountActivity.class);
					intent.putExtra(CMenuGuideServiceOpenAccountActivity.INTENT_KEY_MARKET_CODE, "D");
				} else if (mContext.getPackageName().equals("com.WelriDex.HKTStock")) {
					intent = new Intent(mContext, CMenuGuideServiceOpenAccountActivity.class);
					intent.putExtra(CMenuGuideServiceOpenAccountActivity.INTENT_KEY_MARKET_CODE, "E");
				} else if (mContext.getPackageName().equals("com.WelriDex.WRTStock")) {
					intent = new Intent(mContext, CMenuGuideServiceOpenAccountActivity.class);
					intent.putExtra(CMenuGuideServiceOpenAccountActivity.INTENT_KEY_MARKET_CODE, "F");
				} else if (mContext.getPackageName().equals("com.WelriDex.TXTStock")) {
					intent = new Intent(mContext, CMenuGuideServiceOpenAccountActivity.class);
					intent.putExtra(CMenuGuideServiceOpenAccountActivity.INTENT_KEY_MARKET_CODE, "G");
				} else if (mContext.getPackageName().equals("com.WelriDex.SHTStock")) {
					intent = new Intent(mContext, CMenuGuideServiceOpenAccountActivity.class);
					intent.putExtra(CMenuGuideServiceOpenAccountActivity.INTENT_KEY_MARKET_CODE, "H");
				} else if (mContext.getPackageName().equals("com.WelriDex.DSTStock")) {
					intent = new Intent(mContext, CMenuGuideServiceOpenAccountActivity.class);
					intent.putExtra(CMenuGuideServiceOpenAccountActivity.INTENT_KEY_MARKET_CODE, "I");
				} else if (mContext.getPackageName().equals("com.WelriDex.ETTStock")) {
					intent = new Intent(mContext, CMenuGuideServiceOpenAccountActivity.class);
					intent.putExtra(CMenuGuideServiceOpenAccountActivity.INTENT_KEY_MARKET_CODE, "J");
				} else {
					intent = new Intent(mContext, CMenuGuideServiceOpenAccountActivity.class);
				}
				((CBaseActivity)mContext).startActivity(intent);				
			}
		});
		
		findViewById(R.id.menu_guide_service_widget_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				GetDataListener getDataListener = new GetDataListener() {
					
					@Override
					public void onSuccess()
					{
						Intent intent = new Intent(mContext, CDummyWebViewActivity.class);
						intent.putExtra("view_title", "위젯 이용안내");
						intent.putExtra("view_url", mMy08.widgetUseguideUrl);
						
						mContext.startActivity(intent);
					}
				};
				
				if (mMy08 == null) {
					getData(getDataListener);
				} else {
					getDataListener.onSuccess();
				}
			}
		});
		
		// Opens inside the current activity through showDummyContentView instead of starting a new
		// activity, so the host must be a CCommonActivity.
		findViewById(R.id.menu_guide_member_info_stored_config).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				CMenuGuideMemberInfoConfigView content = new CMenuGuideMemberInfoConfigView(mContext);
				((CCommonActivity)mContext).showDummyContentView(content);
			}
		});
		
		findViewById(R.id.menu_guide_use_clause).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				GetDataListener getDataListener = new GetDataListener() {
					
					@Override
					public void onSuccess()
					{
						Intent intent = new Intent(mContext, CDummyWebViewActivity.class);
						intent.putExtra("view_title", "이용약관");
						intent.putExtra("view_url", mMy08.termsOfUseUrl);
						
						mContext.startActivity(intent);					
					}
				};
				
				if (mMy08 == null) {
					getData(getDataListener);
				} else {
					getDataListener.onSuccess();
				}
			}
		});
		
		findViewById(R.id.menu_guide_personal_info_policy).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				GetDataListener getDataListener = new GetDataListener() {
					
					@Override
					public void onSuccess()
					{
						Intent intent = new Intent(mContext, CDummyWebViewActivity.class);
						intent.putExtra("view_title", "개인정보처리방침");
						intent.putExtra("view_url", mMy08.privacyPolicyUrl);
						
						mContext.startActivity(intent);					
					}
				};
				
				if (mMy08 == null) {
					getData(getDataListener);
				} else {
					getDataListener.onSuccess();
				}
			}
		});
		
		findViewById(R.id.menu_guide_service_agree_withdraw).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				View dlgView = LayoutInflater.from(mContext).inflate(R.layout.ui_menu_guide_service_agree_withdrawal_dlg, null, false);
				
				CCustomDialog dlg = new CCustomDialog(mContext);
				// Auto-dismiss is off, so the positive handler dismisses the dialog itself before
				// starting MY32. The negative button passes a null listener.
				dlg.setAutoDismiss(false);
				dlg.setTitle("서비스동의철회");
				dlg.setView(dlgView);
				dlg.setPositiveButton("  예  ", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						doWithdrawMY32();
					}
				});

				dlg.setNegativeButton("아니요", null);
				dlg.show();
			}
		});
		
		// Uses the separate UR01 cache and fetch, not MY08.
		findViewById(R.id.menu_guide_oss_info).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				GetDataListener getDataListener = new GetDataListener() {
					
					@Override
					public void onSuccess()
					{
						Intent intent = new Intent(mContext, CDummyWebViewActivity.class);
						intent.putExtra("view_title", "Open Source Software");
						intent.putExtra("view_url", mUr01.url);
						
						mContext.startActivity(intent);					
					}
				};
				
				if (mUr01 == null) {
					getDataUR01(getDataListener);
				} else {
					getDataListener.onSuccess();
				}
			}
		});
	}
	
	/**
	 * The layout is built here rather than in either constructor, so both constructors share the
	 * same setup.
	 */
	@Override
	protected void onFirstAttachedToWindow()
	{
		super.onFirstAttachedToWindow();
		initView();
	}
    
	/**
	 * Sends mIsServiceRegUser as it stands. If no getData has set it, the value is "N". The call
	 * is skipped while another request shows progress.
	 */
	private void doWithdrawMY32()
	{
	    if (isShowProgress()) {
	        return;
	    }
	    
	    showProgress();
	    BackgroundTask.Task task = new BackgroundTask.Task()
	    {
	        
	        @Override
	        public Object run()
	        {
	            ConnectionContext connectionContext = ConnectionManager.getInstance().getConnection();
	            try {
	                connectionContext.open();
	                String[] strings = {mIsServiceRegUser};
	                return connectionContext.sendRequest("MY32", strings).getPacketBody();
	            } catch (Exception e) {
	                throw e;
	            } finally {
	                connectionContext.close();
	            }
	        }
	        
	        @Override
	        public void view(BackgroundTask.TaskResult result)
	        {
	            super.view(result);
	            hideProgress();
	            
	            // There are three outcomes: a request failure shows the server message, an svcTf
	            // other than "T" shows a retry notice, and "T" shows a notice and then finishes
	            // the host activity.
	            if (result.code == 0 && result.data != null) {
	            	CTR_MY32 my32 = (CTR_MY32)result.data;
	            	// "T" means the withdrawal succeeded; the app closes after the notice
	            	if ("T".equals(my32.svcTf)) {
		                // The activity is finished in the dismiss listener, so it closes only
		                // after the user closes the alert.
		                DialogHelper.showAlert(mContext, "서비스 이용동의 철회가 완료 되었습니다\n\naT stock을 종료합니다.", 0, new DialogInterface.OnDismissListener() {
		                    
		                    @Override
		                    public void onDismiss(DialogInterface dialog)
		                    {
		                        ((CBaseActivity)mContext).finish();
		                    }
		                });
	            	} else {
		                DialogHelper.showAlert(mContext, "서비스 이용동의 철회 실패 하였습니다.\n다시 시도해주세요.", 0);	            		
	            	}
	            } else {
	                DialogHelper.showAlert(mContext, result.message, 0);
	            }
	        }
	    };
	    new BackgroundTask().execute(task);
	}
    
	/**
	 * Reached only from getData's "T" PG-type branch. Every path through it ends by hiding
	 * progress.
	 */
	private void setCouponItem() {
		if(!DisplayUtil.isTStockApp()) { hideProgress(); return; }
		if(!AppUtils.isPrimaryUser(mContext)) { hideProgress(); return; }
		
		hideProgress();
	}
}
