/*
 * Shows ad pages inside a WebView that runs JavaScript, allows mixed HTTP content on HTTPS pages
 * and shows page alert and confirm boxes through DialogHelper. Link clicks are routed to the
 * dialer, to external apps or back into this view, and a CAdCallJavaScript object is exposed to
 * page scripts as "eventCall"; its click closes the hosting activity. Load and focus calls are
 * wrapped so their exceptions are swallowed, and attach state is tracked so the view is destroyed
 * shortly after it leaves the window. pause swaps the page for about:blank and remembers the URL
 * that resume reloads, and an optional listener receives load-finished, error and size callbacks.
 */
package common.UI.Ad;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import common.util.DialogHelper;
import common.util.UrlUtil;
import common.util.Logger;

import java.util.Map;

/**
 * WebView 광고용 클래스
 */
public class CAdWebView extends WebView {

	private final static String TAG = "CAdWebView";
	
	/**
	 * Callbacks forwarded from the WebViewClient and from onSizeChanged; all of them are skipped
	 * while no listener is set.
	 */
	public interface WebViewListener {
	    public void onLoadFinish(WebView view);
        public void onReceivedError(int errorCode, String description, String failingUrl);
	    public void onSizeChanged(int w, int h, int ow, int oh);
	}
	
	/**
	 * Passed to dialogs and intents, and cast to Activity when the page script's click fires, so
	 * it must be an Activity for that path.
	 */
	private final Context mContext;
	
	private WebViewListener mWebViewListener;
	
	public CAdWebView(Context context) {
		super(context);
		mContext = context;
		
		initView();
	}
	
	public CAdWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		
		initView();
	}
	
	/**
	 * Set in onAttachedToWindow and cleared in onDetachedFromWindow; clearResources reads it to
	 * decide on destroy.
	 */
	private boolean mIsAttached;
	/**
	 * Runs on detach; destroy is delayed 100 ms and performed only if the view is still detached,
	 * so a view re-attached within that window stays usable.
	 */
	private void clearResources() {
        try{clearHistory();}catch(Exception ex){}
        
        try{ clearCache(true); }catch(Exception ex){}

        postDelayed(new Runnable() {
			@Override
			public void run() {				
				try{ 
				    if(isDetached()) {
		                destroy();
				    }
                }catch(Exception ex){}
			}
			
		}, 100);

        if(Logger.enabled)Logger.i(TAG, "clearResources()");
	}
	
	private void initView() {
	    
	    setVerticalScrollbarOverlay(true);
	    setFocusable(false);
	    // Turning on touch-mode focus also makes the view focusable again, so touch-mode focus
	    // overrides the line above.
	    setFocusableInTouchMode(true);
	    
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(false);

        //HTTPS 웹뷰에 HTTP 링크 표시안되던걸 표시되게 조작.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

		// Both handlers return true so WebView shows no dialog of its own and the JsResult is
		// settled by the DialogHelper buttons.
		setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                DialogHelper.showAlert(mContext, message, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                }, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });

                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                DialogHelper.showAlert(mContext, message, 1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                }, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });

                return true;
            }
        });
		
	    setWebViewClient(new WebViewClient() {
	        @Override
	        public void onPageFinished(WebView view, String url) {
	    		super.onPageFinished(view, url);
	    		
	    		if(mWebViewListener != null) mWebViewListener.onLoadFinish(view); 
	        }
	        
	        @Override
	        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	            super.onReceivedError(view, errorCode, description, failingUrl);

	            if(mWebViewListener != null) mWebViewListener.onReceivedError(errorCode, description, failingUrl);
	        }
	        
            // Returning false lets WebView load the URL itself; true means the link was handled
            // here.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (UrlUtil.isToAppLink(url)) {
                    return false;
                } else if (UrlUtil.isTelLink(url)) {
                    // Telephone links open the dialer; if no activity can handle it, WebView is
                    // left to load the URL.
                    Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    try {
                        mContext.startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        return false;
                    }

                } else if (UrlUtil.isExternalAppLink(url)) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        mContext.startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        return false;
                    }
                } else {
                    // Any other link is loaded in this same view, through the exception-swallowing
                    // loadUrl override.
                    view.loadUrl(url);
                }

                return true;
            };

	    });
	    
	    CAdCallJavaScript callJavascript = new CAdCallJavaScript(mContext);
		callJavascript.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity)mContext).finish();
			}
		});
		
	    // Page scripts reach the CAdCallJavaScript object under the name eventCall.
	    addJavascriptInterface(callJavascript, "eventCall");
	}
	
	@Override
	public void clearChildFocus(View child) {
		try {
			super.clearChildFocus(child);
		} catch(Exception ex) {
			if(Logger.enabled)Logger.e(TAG, "clearChildFocus", ex);
		}
	}
	
	@Override
	public void clearFocus() {
		try {
			super.clearFocus();
		} catch(Exception ex) {
			if(Logger.enabled)Logger.e(TAG, "clearFocus", ex);
		}
	}
	
	/**
	 * When logging is on, the history is printed from the current entry back to index 0 before
	 * navigating.
	 */
	@Override
	public void goBack() {
		if(Logger.enabled) {
			WebBackForwardList backList = copyBackForwardList();
			if(backList != null) {
				WebHistoryItem item;
				for(int i=backList.getCurrentIndex(); i>=0; i--) {
					item = backList.getItemAtIndex(i);
					Logger.i(TAG, "["+i+"]"+item.getTitle()+"|"+item.getUrl());
				}
			}
		}
		
		super.goBack();
	}
	
	public boolean isAttached() {
		return mIsAttached;
	}
	
	public boolean isDetached() {
		return !mIsAttached;
	}
	
	/**
	 * Each load override discards any exception silently, so a failed load leaves the current
	 * content in place.
	 */
	@Override
	public void loadData(String data, String mimeType, String encoding) {
		try {
			super.loadData(data, mimeType, encoding);
		} catch(Exception ex) {}
	}
	
	@Override
	public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String failUrl) {
		try {
			super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, failUrl);
		} catch(Exception ex) {}
	}
	
	@Override
	public void loadUrl(String url) {
		try {
			super.loadUrl(url);
		} catch(Exception ex) {}
	}
	
	@Override
	public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
		try {
			super.loadUrl(url, additionalHttpHeaders);
		} catch(Exception ex) {}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		mIsAttached = true;		
	}

	@Override
	protected void onDetachedFromWindow() {		
		super.onDetachedFromWindow();
		
		mIsAttached = false;
		
		clearResources();
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		if(Logger.enabled) Logger.i(TAG, "onFocusChanged():gainFocus="+focused);
		
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		super.onSizeChanged(w, h, ow, oh);

		if(mWebViewListener != null) mWebViewListener.onSizeChanged(w, h, ow, oh);
	}
	
	private String mLastURL;
	/**
	 * Only a real page URL is remembered: pausing on page X stores X, and pausing again while on
	 * about:blank keeps X.
	 */
	public void pause() {
		String currUrl = (getUrl()==null?null:getUrl().toString());
		if(currUrl != null && !TextUtils.isEmpty(currUrl) 
				&& !"about:blank".equals(currUrl)) {
			mLastURL = currUrl;
		}
		
		if(Logger.enabled) Logger.i(TAG, "pause():url="+currUrl+", mLastURL="+mLastURL);
		
		// Loading a blank page stops the ad content while the view stays alive.
		loadUrl("about:blank");
	}
	
	@Override
	public void requestChildFocus(View child, View focused) {
		try {
			super.requestChildFocus(child, focused);
		} catch(Exception ex) {
			if(Logger.enabled)Logger.e(TAG, "requestChildFocus", ex);
		}
	}
	
	/**
	 * A focus request that throws is logged and reported as not taken.
	 */
	@Override
	public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
		try {
			return super.requestFocus(direction, previouslyFocusedRect);
		} catch(Exception ex) {
			if(Logger.enabled)Logger.e(TAG, "requestFocus", ex);
			return false;
		}
	}
	
	@Override
	public void requestFocusNodeHref(Message hrefMsg) {
		try {
			super.requestFocusNodeHref(hrefMsg);
		} catch(Exception ex) {
			if(Logger.enabled)Logger.e(TAG, "requestFocusNodeHref", ex);
		}
	}
	
	/**
	 * Reloads the URL saved by pause; it is not cleared, so each resume reloads it, and nothing
	 * happens if no page was ever saved.
	 */
	public void resume() {
		if(mLastURL != null) {
			loadUrl(mLastURL);
		}
	}
	
	public void setWebViewListener(WebViewListener listener) {
		mWebViewListener = listener;
	}
}
