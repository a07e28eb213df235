/*
 * Shows a portal news page for one stock in an embedded web view and lets the user save the
 * current page as a scrap, or remove it, in the local StockDatabase. There are two entry paths.
 * loadView with a content info loads a given URL directly. loadView with only a listener takes the
 * stock from DeviceInfoManager's event info and reads the saved portal type from preferences; it
 * then either fetches portal URLs from the server with ND05 or shows a portal selection dialog.
 * The chosen portal type is kept in mPortalType and later stored as a scrap's extratype, and every
 * finished page load sets the scrap button image from the database. loadView must run first,
 * because it inflates the layout and sets mWebView and mScrapButtn, which every other method uses.
 */
package common.UI.Interest.News;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import common.Data.DeviceInfoManager;
import common.Data.PreferenceStore;
import common.Data.Network.Res.CTR_ND05;
import common.Data.db.StockDatabase;
import common.UI.Component.CCustomDialog;
import common.UI.Component.CWebView;
import common.UI.Component.Content.CBaseView;
import common.UI.Component.News.CNewsUtil;
import common.UI.Component.News.CSelectPortalDialog;
import common.UI.Component.News.CStockScrapInfo;
import common.UI.R;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.DialogHelper;
import common.util.Logger;
import common.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CPortalNewsContentView extends CBaseView implements CWebView.CWebViewEventListener,
 		CSelectPortalDialog.CSelectPortalDialogListener
{
	private final static String TAG = CPortalNewsContentView.class.getSimpleName();
	private CPortalNewsContentViewCallBackListener mListener;
	private CWebView mWebView;
	private Context mContext;
	private int mPortalType;
	private String mStockCode;
	private String mStockName;
	private Button mScrapButtn;
	
	/**
	 * Parcelable carrier for the URL and stock identity passed to loadView; createFromParcel reads
	 * the three strings in the same order writeToParcel writes them, so reordering one side
	 * without the other would swap fields.
	 */
	public static class CPortalNewsContentInfo implements Parcelable
	{
		public String url;
		public String stockCode;
		public String stockName;
		
		@Override
		public int describeContents()
		{
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			dest.writeString(url);
			dest.writeString(stockCode);
			dest.writeString(stockName);
		}
		
		public final static Parcelable.Creator<CPortalNewsContentInfo> CREATOR = new Parcelable.Creator<CPortalNewsContentInfo>() {
			@Override
			public CPortalNewsContentInfo createFromParcel(Parcel source) {
				CPortalNewsContentInfo info = new CPortalNewsContentInfo();
				info.url = source.readString();
				info.stockCode = source.readString();
				info.stockName = source.readString();

				return info;
			}

			@Override
			public CPortalNewsContentInfo[] newArray(int size) {
				return new CPortalNewsContentInfo[size];
			}
		};
	}
	
	public CPortalNewsContentView(Context context, Bundle args) {
		super(context, args);
		mContext = context;
	}
	
	public CPortalNewsContentView(Context context)
	{
		super(context);
		mContext = context;
	}
	
	public CPortalNewsContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	/**
	 * Direct-URL path: the portal selection button is hidden and mPortalType is never set here, so
	 * it stays 0 and a scrap saved from this page gets no extratype from openInputDialog's switch.
	 */
	public void loadView(CPortalNewsContentInfo contentInfo, CPortalNewsContentViewCallBackListener listener)
	{
		mStockCode = contentInfo.stockCode;
		mStockName = contentInfo.stockName;
		mListener = listener;
		inflate(getContext(), R.layout.ui_common_news_portalcontent, this);
		Button closeButtn = (Button)findViewById(R.id.ui_common_news_detail_back);
		closeButtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mListener != null)
					mListener.requestPortalNewsActionBack();
			}
		});
		mWebView = (CWebView)findViewById(R.id.ui_common_portalnews_webview);
		mWebView.setCWebViewEventListener(this);
		findViewById(R.id.ui_common_portal_select).setVisibility(View.INVISIBLE);
		mScrapButtn = (Button)findViewById(R.id.ui_common_portal_scrap);
		mScrapButtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkScrapProcess();
			}
		});
		
		// History is cleared before loading so isBackable reports false on the first page, letting
		// the caller close the view instead of stepping back into a page from before.
		mWebView.clearHistory();
		mWebView.clearCache(true);
		mWebView.loadUrl(contentInfo.url);
	}
	
	public void doBack()
	{
		mWebView.goBack();
	}
	
	/**
	 * Returns false while mWebView is still null, before loadView has run, so callers get an
	 * answer without any layout existing.
	 */
	public boolean isBackable()
	{
		if(mWebView != null)
			return mWebView.canGoBack();
		return false;
	}
	
	/**
	 * Static, so it is shared by every instance; it holds -1 until setPortalType is called, which
	 * selectPortal does after storing the choice in preferences.
	 */
	private static int _tempPortalInfo = -1;
	
	/**
	 * 포털 유형을 가져옵니다.
	 * 
	 * @return 포털 유형
	 */
	public static int getPortalType()
	{
		Logger.error(TAG, "getPortalInfo() 메소드에 계정 연동을 구현해야 합니다.");
		return _tempPortalInfo;
	}
	
	/**
	 * 포털 유형을 설정합니다.
	 * 
	 * @param portalType 포털 유형
	 */
	public static void setPortalType(int portalType)
	{
		Logger.error(TAG, "setPortalType() 메소드에 계정 연동을 구현해야 합니다.");
		_tempPortalInfo = portalType;
	}
	
	/**
	 * Preference-driven path: the stock comes from the device's current event info, and the portal
	 * selection button opens CSelectPortalDialog, whose choice arrives in selectPortal.
	 */
	public void loadView(CPortalNewsContentViewCallBackListener listener)
	{
		mStockCode = DeviceInfoManager.getInstance().getEventInfo().code;
		mStockName = DeviceInfoManager.getInstance().getEventInfo().name;
		mListener = listener;
		inflate(getContext(), R.layout.ui_common_news_portalcontent, this);
		Button button = (Button)findViewById(R.id.ui_common_news_detail_back);
		button.setText("닫기");
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mListener != null)
					mListener.requestPortalNewsActionBack();
			}
		});
		mWebView = (CWebView)findViewById(R.id.ui_common_portalnews_webview);
		mWebView.setCWebViewEventListener(this);
		findViewById(R.id.ui_common_portal_select).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CSelectPortalDialog dialog = new CSelectPortalDialog(getContext(), CPortalNewsContentView.this);
				dialog.show();
			}
		});
		mScrapButtn = (Button)findViewById(R.id.ui_common_portal_scrap);
		mScrapButtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				checkScrapProcess();
			}
		});
		
		/**
		 *  저장된 포털 정보가 있으면 바로 불러오고,
		 *  없으면 포털 선택 다이얼로그를 띄우고, 선택 없이 닫히면
		 *  돌아가는 listener를 호출해주어야 한다.
		 */
		
		int portal_type = 0;
		SharedPreferences innersp = PreferenceStore.getInstance(getContext()).getPreferences();
		
		// A missing value defaults to 2 and a stored 1 is folded into 2, so both load the same
		// page; only 2 and 3 load at once, and any other stored value, e.g. 0, opens the selection
		// dialog.
		portal_type = innersp.getInt("_portal_type", 2);
		
		if(portal_type == 1) {
			portal_type = 2;
		}
		
		boolean first = false;
		
		switch(portal_type) {
		case 2:
		case 3:
			loadPortal(portal_type);
			break;
		default:
			first = true;
			break;
		}
		
		if(first) {
			CSelectPortalDialog dialog = new CSelectPortalDialog(getContext(), CPortalNewsContentView.this);
			// On dismiss the preference is read again: if selectPortal stored 1, 2 or 3 while the
			// dialog was open, the view stays; if the stored value is still something else, the
			// user left without choosing and the listener is asked to go back.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dismissedDialog) {
					SharedPreferences innersp = PreferenceStore.getInstance(getContext()).getPreferences();
					
					int portal_type = innersp.getInt("_portal_type", 2);
					
					if(portal_type == 1) {
						portal_type = 2;
					}
					
					switch(portal_type) {
					case 2:
					case 3:
						return;
					default:
						break;
					}
					
					if(mListener != null)
						mListener.requestPortalNewsActionBack();
					else
					{
						Logger.debug(TAG, "내부 오류 발생");
					}
				}
			});
			dialog.show();
		}
	}
	
	/**
	 * The parameter shadows the field of the same name, so this line copies it into the field that
	 * openInputDialog later reads.
	 */
	private void loadPortal(int mPortalType) {
		this.mPortalType = mPortalType;
		
		mWebView.clearHistory();
		mWebView.clearCache(true);
		requestPotalPage(mPortalType);
	}
	
	private void scrabEnabled()
	{
		mScrapButtn.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.int_btn_clip));
	}
	
	private void scrabDisabled()
	{
		mScrapButtn.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.int_btn_nclip));
	}
	
	/**
	 * Called by CWebView after a page finishes loading: if a scrap of type 4 exists for the
	 * current account, stock and the web view's current URL, the "nclip" image is shown, otherwise
	 * "clip"; the database is closed in finally even if the lookup throws.
	 */
	@Override
	public void onUrlLoadCompleted(String url) {
		String currentAccount = CNewsUtil.getCurrentAccount();
		
		StockDatabase db = new StockDatabase(getContext());
		try
		{
			db.open();
			
			if(db.existScrap(currentAccount, 4, mStockCode, mWebView.getUrl()))
			{
				scrabDisabled();
			}
			else
			{
				scrabEnabled();
			}
		}
		catch(Exception e)
		{
			Logger.error(TAG, "스크랩 오류발생", e);
		}
		finally
		{
			db.close2();
		}
	}
	
	public static interface CPortalNewsContentViewCallBackListener
	{
		public void requestPortalNewsActionBack();
	}
	
	/**
	 * Callback from CSelectPortalDialog; commit writes the preference synchronously, so a later
	 * read such as loadView's dismiss check sees the new type, and then the static copy and the
	 * page are updated.
	 */
	@Override
	public void selectPortal(int portal_type) {
        SharedPreferences.Editor editor_inner = PreferenceStore.getInstance(getContext()).getPreferences().edit();
		editor_inner.putInt("_portal_type", portal_type);
		editor_inner.commit();
		
		setPortalType(portal_type);
		loadPortal(portal_type);
	}
	
	/**
	 * Skipped while progress is already showing, so repeated selections don't start overlapping
	 * requests; run sends ND05 with the stock code off the UI path, and view hides progress and
	 * then shows result.message if the code is non-zero or data is null.
	 */
	private void requestPotalPage(final int portaltype) {
		if(isShowProgress() == true)
			return;
		
		showProgress();
		
		BackgroundTask.Task task = new BackgroundTask.Task() {
			
			@Override
			public Object run() {
				ConnectionContext connection = ConnectionManager.getInstance().getConnection();
				try
				{
					connection.open();
					
					// ND05
					return connection.sendRequest("ND05", new String[] { mStockCode }).getPacketBody();
				}
				catch(Exception e)
				{
					throw e;
				}
				finally
				{
					if(connection != null)
						connection.close();
				}
			}
			
			@Override
			public void view(BackgroundTask.TaskResult result) {
				super.view(result);
				hideProgress();
				
				if(result.code != 0 || result.data == null)
				{
					DialogHelper.showAlert(mContext, result.message, 0);
				}
				else
				{
					CTR_ND05 data = (CTR_ND05)result.data;
					
				    String url = "";
				    // Portal 2 loads newsUrl2 and portal 3 loads newsUrl1; any other type returns
				    // without loading a page.
				    switch(portaltype) {
				    case 2:
				    	url = data.newsUrl2;
				    	break;
				    case 3:
				    	url = data.newsUrl1;
				    	break;
				    default:
				    	return;
				    }
					
					mWebView.loadUrl(url);
				}
			}
		};
		
		BackgroundTask backgroundTask = new BackgroundTask();
		backgroundTask.execute(task);
	}

	/**
	 * When the current URL is already scrapped, this asks the user to confirm removal; otherwise
	 * the flag defers the title input dialog until after finally has closed this database handle.
	 */
	private void checkScrapProcess()
	{
		final String account = CNewsUtil.getCurrentAccount();
		
		StockDatabase db = new StockDatabase(getContext());
		boolean bShowInputDialog = false;
		
		try
		{
			db.open();
			
			if(db.existScrap(account, 4, mStockCode, mWebView.getUrl()))
			{
				// 이미 스크랩 되어있는 항목에 대해서는 해제와 관련한 작업을 처리해준다.
				CCustomDialog dialog = new CCustomDialog(mContext);
				dialog.setTitle("스크랩 해제 확인");
				dialog.setMessage("해당 스크랩을 해제하시겠습니까?");
				dialog.setPositiveButton("해제", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A fresh database handle is opened because the outer one was closed in
						// finally long before the user taps the button.
						StockDatabase db = new StockDatabase(getContext());
						try
						{
							db.open();
							db.removeScrap(account, 4, mStockCode, mWebView.getUrl());
							
							// After removal the button goes back to the "clip" image, matching
							// what onUrlLoadCompleted would show for an unscrapped URL.
							scrabEnabled();
							
							ToastUtils.showToastWithDuration(getContext().getApplicationContext(), getContext().getString(R.string.newsscrap_remove), Toast.LENGTH_SHORT).show();
						}
						catch(Exception e)
						{
							ToastUtils.showToastWithDuration(getContext().getApplicationContext(), getContext().getString(R.string.newsscrap_remove_failed), Toast.LENGTH_SHORT).show();
						}
						finally
						{
							db.close2();
						}
					}
				});
				dialog.setNegativeButton("취소", null);
				
				dialog.show();
			}
			else
			{
				bShowInputDialog = true;
			}
		}
		catch(Exception e)
		{
			Logger.error(TAG, "스크랩 오류발생", e);
			ToastUtils.showToastWithDuration(getContext().getApplicationContext(), getContext().getString(R.string.newsscrap_error), Toast.LENGTH_SHORT).show();
		}
		finally
		{
			db.close2();
		}
		
		if(bShowInputDialog)
			openInputDialog("[포털뉴스] 스크랩");
	}
	
	private void openInputDialog(String inputValue)
	{
		// The holder is filled by makeCustomInputDialog, so inputEditText is only touched after
		// that call returns, both here and in the click listener.
		final CCustomDialog.CustomDialogComponentHolder tmpRefList = new CCustomDialog.CustomDialogComponentHolder();
		
		CCustomDialog dialog = CCustomDialog.makeCustomInputDialog(
			getContext(), 
			getContext().getString(R.string.portalnews_inputdialog_title), 
			getContext().getString(R.string.portalnews_inputdialog_comment), 
			new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					// Empty input is not saved: a toast is shown and a new dialog is opened with
					// empty text, repeating until the user enters text or cancels.
					if(tmpRefList.inputEditText.getText().length() == 0)
					{
						ToastUtils.showToastWithDuration(getContext().getApplicationContext(), getContext().getString(R.string.portalnews_inputdialog_result_empty), Toast.LENGTH_SHORT).show();
						openInputDialog("");
					}
					else
					{
						// 입력된 값으로 스크랩을 등록한다.
						final String currentAccount = CNewsUtil.getCurrentAccount();
						
						// The record is keyed by account, stock, type 4 and the current URL, the
						// same keys existScrap and removeScrap use; extratype copies mPortalType
						// only when it is 2 or 3.
						CStockScrapInfo info = new CStockScrapInfo();
						info.account = currentAccount;
						info.stockcode = mStockCode;
						info.type = 4;
						
						// 포털 유형에 따라 2 또는 3으로 저장한다.
						switch(mPortalType) {
						case 2: info.extratype = 2; break;
						case 3: info.extratype = 3; break;
						}
						
						// The timestamp is 14 digits, year through seconds, with no separators, so
						// string order matches time order.
						SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
						Date currentTime = new Date ();
						String dTime = formatter.format ( currentTime );
	           
						info.date = dTime;
						
						info.source = mWebView.getUrl();
						
						info.tag = mStockName;
						info.title = tmpRefList.inputEditText.getText().length() > 0 ? 
								tmpRefList.inputEditText.getText().toString() : mWebView.getUrl().substring(0, 25);
								
						StockDatabase db = new StockDatabase(getContext());
						try
						{
							db.open();
							db.addScrap(info);
							
							scrabDisabled();
							ToastUtils.showToastWithDuration(getContext().getApplicationContext(), getContext().getString(R.string.newsscrap_add), Toast.LENGTH_SHORT).show();
						}
						catch(Exception e)
						{
							Logger.error(TAG, "스크랩 실패", e);
							ToastUtils.showToastWithDuration(getContext().getApplicationContext(), getContext().getString(R.string.newsscrap_error), Toast.LENGTH_SHORT).show();
						}
						finally
						{
							db.close2();
						}
					}
				}
			}, 
			tmpRefList);
		
		// The 25-character limit matches the hint and is set before setText, so any prefill longer
		// than 25 is cut by the filter; the default "[포털뉴스] 스크랩" fits.
		InputFilter[] FilterArray    = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(25);
		
		tmpRefList.inputEditText.setFilters(FilterArray);
		tmpRefList.inputEditText.setText(inputValue);
		
		tmpRefList.inputEditText.setHint("최대 25자 입력");
		
		dialog.show();
	}
	
}
