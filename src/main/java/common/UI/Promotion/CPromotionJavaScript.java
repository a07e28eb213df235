/*
 * Exposes promotion actions to JavaScript in a web page. Each bridge method posts its work to
 * mHandler, because WebView calls @JavascriptInterface methods on a background thread rather than
 * the UI thread. The join methods first fire mClickListener, which in CPromotionParticipation
 * dismisses the event dialog, then select a menu and open the join web view. The expert-page
 * methods hide the optional mBaseView.
 */
package common.UI.Promotion;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;

import common.UI.CBaseActivity;
import common.UI.Component.CBaseJavaScript;
import common.UI.Component.Content.CBaseView;
import common.UI.RA.CRAJoinWebViewActivity;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;

public class CPromotionJavaScript extends CBaseJavaScript {
	/**
	 * This is null when the object is built with the one-argument constructor or, as in
	 * CPromotionParticipation, with null, so every use is guarded.
	 */
	private CBaseView mBaseView;
	
	public CPromotionJavaScript(Context context) {
		super(context);
	}
	
	public CPromotionJavaScript(Context context, CBaseView baseView) {
		super(context);
		mBaseView = baseView;
	}
	
	@JavascriptInterface
	public void callJoin() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mClickListener.onClick(null);

				Bundle extras = new Bundle();
				extras.putInt("_intent_one_depth_id", 9000000);
				extras.putInt("_intent_two_depth_id", 9010000);
				((CBaseActivity)mActivity).doSelectMenu(extras);
				
				Intent intent = new Intent(mActivity, CRAJoinWebViewActivity.class);
				intent.putExtra("join_type", 2);
				// Request code 2100 comes back through the activity's onActivityResult.
				// callFreeJoin differs only by passing join_type 1 instead of 2.
				mActivity.startActivityForResult(intent, 2100);
			}
		});
	}
	
	@JavascriptInterface
	public void callFreeJoin() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mClickListener.onClick(null);

				Bundle extras = new Bundle();
				extras.putInt("_intent_one_depth_id", 9000000);
				extras.putInt("_intent_two_depth_id", 9010000);
				((CBaseActivity)mActivity).doSelectMenu(extras);
				
				Intent intent = new Intent(mActivity, CRAJoinWebViewActivity.class);
				intent.putExtra("join_type", 1);
				mActivity.startActivityForResult(intent, 2100);
			}
		});
	}
	
	@JavascriptInterface
	public void callSendExpertPageView(final String datetime, final String pageId, final String userKey) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mBaseView != null) {
					mBaseView.setVisibility(View.GONE);
				}
				
				final BackgroundTask.Task task = new BackgroundTask.Task() {
					@Override
					public Object run() {
						ConnectionContext connectionContext = ConnectionManager.getInstance().getConnection();
						try {
							connectionContext.open();

							// No view callback is set, so the V031 response is ignored. The
							// finally block closes the connection even when the request throws.
							return connectionContext.sendRequest("V031", new String[] { datetime, pageId, userKey }).getPacketBody();
						} finally {
							if (connectionContext != null) {
								connectionContext.close();
							}
						}
					}
				};
				new BackgroundTask().execute(task);
			}
		});
	}

	/**
	 * Overrides the base bridge to also hide mBaseView before switching menus.
	 */
	@Override
	@JavascriptInterface
	public void callGoToExpertPage() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mBaseView != null) {
					mBaseView.setVisibility(View.GONE);
				}
				
				Bundle extras = new Bundle();
				extras.putInt("_intent_one_depth_id", 2000000);
				extras.putInt("_intent_two_depth_id", 2050000);
				((CBaseActivity)mActivity).doSelectMenu(extras);
			}
		});
	}
}
