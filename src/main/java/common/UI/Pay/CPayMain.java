/*
 * An abstract payment screen whose layout depends on the service type read from the Bundle. "SP1"
 * builds a product picker with a price label and a pay button. "SP2" builds a web view and two
 * payment buttons that map to the first and second loaded products. On first attach, getData
 * starts the purchase flow through CPayCommonHelper.paymentProductRegist, and its callback fills
 * mProductList, mSelectedProductItem and mPlayStorePubKey for the subclass's requestPayment to
 * use. The outcome ends the hosting Activity through finishAsPayed or finishAsFailed, so the
 * context has to be that Activity.
 */
package common.UI.Pay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import common.Data.Network.Res.CTR_UR01;
import common.UI.CBaseActivity;
import common.UI.Component.CCustomDialog;
import common.UI.Component.CListView;
import common.UI.Component.CWebView;
import common.UI.Component.Content.CBaseView;
import common.UI.Pay.CPayCommonHelper.CCommonProductData;
import common.UI.Pay.CPayCommonHelper.IProductRegistCallBack;
import common.UI.R;
import common.network.BackgroundTask;
import common.network.BackgroundTask.Task;
import common.network.BackgroundTask.TaskResult;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.DialogHelper;
import common.util.ViewUtil;

import java.util.List;

/**
 * 결제
 */
public abstract class CPayMain extends CBaseView {

	/**
	 * Cast to Activity or CBaseActivity by the back buttons and the finish methods, so it must be
	 * the hosting activity.
	 */
	protected Context mContext;
	private Button mBtnProductList;
	private TextView mTvProductPrice;
	/**
	 * The product-picker dialog. It is set to null once a row is picked, and it stops a second
	 * dialog from opening while one is showing.
	 */
	private CCustomDialog mDialog;
	/**
	 * Stays null until onProductDataLoaded stores the list from the purchase flow.
	 */
	private List<CCommonProductData> mProductList;
	/**
	 * The product that requestPayment acts on. It is set by onSelectProduct or by the SP2 payment
	 * buttons.
	 */
	protected CCommonProductData mSelectedProductItem;
	protected String mPlayStorePubKey;

	/**
	 * Assigned only by the Bundle constructor. It picks the layout and is passed unchanged to
	 * paymentProductRegist.
	 */
	protected String serviceType;
	
	/**
	 * These three views are assigned only by initView2, so they stay null with the SP1 layout.
	 */
	private CWebView mWebView;
	private ImageButton mPaymentBtn1;
	private ImageButton mPaymentBtn2;
	
	/**
	 * Payment button 1 pays for product 0 and button 2 for product 1. The size checks mean that a
	 * list with one product leaves button 2 without an item.
	 */
	OnClickListener mClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			CCommonProductData item = null;
			
			int id = v.getId();
			if (id == R.id.pay_info_payment_btn1) {
				if (mProductList != null && mProductList.size() > 0)
					item = mProductList.get(0);
			} else if (id == R.id.pay_info_payment_btn2) {
				if (mProductList != null && mProductList.size() > 1)
					item = mProductList.get(1);
			}
			
			// item stays null for a view id other than the two payment buttons, or when that button's product is not loaded.
			if(item == null){
				DialogHelper.showAlert(mContext, "결제하실 상품을 선택하세요.", 0);
				return;
			}
			mSelectedProductItem = item;
			requestPayment();
		}
	};
	
	/**
	 * This constructor always builds the SP1 layout and never sets serviceType, so getData later
	 * passes null as the service type.
	 */
	public CPayMain(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	public CPayMain(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		
		if("SP1".equals(serviceType)) {
			initView();	
		} else if("SP2".equals(serviceType)) {
			initView2();
		} else {
			Toast.makeText(mContext, "else", Toast.LENGTH_SHORT).show();
		}
	}

	public CPayMain(Context context, Bundle args) {
		super(context, args);
		this.mContext = context;
		// Reads the service type before the layout choice. Any value other than "SP1" or "SP2"
		// builds no layout and only shows a toast.
		serviceType = args.getString("_intent_service_type");

		if("SP1".equals(serviceType)) {
			initView();	
		} else if("SP2".equals(serviceType)) {
			initView2();
		} else {
			Toast.makeText(mContext, "else", Toast.LENGTH_SHORT).show();
		}
		
	}

	private void getData() {
		// While progress is already showing, a second call returns at once and does not start the
		// purchase flow again.
		if (isShowProgress())
			return;
		showProgress();
		
		CPayCommonHelper.paymentProductRegist(mContext, serviceType, new IProductRegistCallBack() {
			
			@Override
			public void callShowProgress() {
				showProgress();
			}
			
			@Override
			public void callHideProgress() {
				hideProgress();
			}
			
			@Override
			public void callAlertOkDialogAsRegistered(String message)
			{
				hideProgress();
				
				DialogHelper.showAlert(mContext, message, 0, new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) 
					{
						finishAsPayed();
					}
				});
			}
			
			@Override
			public void callAlertOkDialogAsFailed(String message) 
			{
				hideProgress();
				DialogHelper.showAlert(mContext, message, 0, new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) 
					{
						finishAsFailed();
					}
				});
			}
			
			@Override
			public void doFinish()
			{
				// Hides progress only and leaves the screen open, unlike doFinishAsFailed.
				hideProgress();
				
			}

			@Override
			public void doFinishAsFailed()
			{
				hideProgress();
				
				finishAsFailed();
			}

			@Override
			public void onProductDataLoaded(List<CCommonProductData> list)
			{
				mProductList = list;
				if (mProductList == null)
				{
					onSelectProduct(null);
				}
				else
				{
					// The first item is selected because nothing is selected yet, and later items
					// replace it only when their selectYn is "Y", so the last "Y" item wins. For
					// example, [A:N, B:Y, C:N] with no prior selection selects A, then B, and
					// skips C, ending on B.
					for (CCommonProductData item : list)
					{
						if (item.selectYn.equals("Y") || mSelectedProductItem == null)
						{
							onSelectProduct(item);
						}
					}
				}

			}

			@Override
			public void onSetPlayStorePubKey(String publicKey)
			{
				mPlayStorePubKey = publicKey;
			}
		});
	}
	/**
	 * Fetches the web page for the SP2 layout: run sends a "UR01" request with the argument
	 * "recmdStock", and view receives the TaskResult. The page is loaded only when code is 0 and
	 * data is non-null.
	 */
	private void getData2(){

		Task task = new Task() {
			@Override
			public Object run() {
				ConnectionContext connectionContext = ConnectionManager.getInstance().getConnection();

				try {
					connectionContext.open();
					return connectionContext.sendRequest("UR01", new String[] {"recmdStock"}).getPacketBody();
				}catch(Exception e) {
					throw e;
				}
			}

			@Override
			public void view(TaskResult result) {
				super.view(result);
				hideProgress();

				if(result.code == 0){
					if(result.data != null){
						// The cast assumes the UR01 response body is a CTR_UR01.
						CTR_UR01 ur01 = (CTR_UR01) result.data;
						mWebView.loadUrl(ur01.url);
					}
				}
			}

		};

		BackgroundTask backgroundTask = new BackgroundTask();
		backgroundTask.execute(task);
	}
	/**
	 * 결제 진행
	 */
	protected abstract void requestPayment();

	/**
	 * Builds the SP1 layout. The pay button calls requestPayment with whatever
	 * mSelectedProductItem holds, which is null until a product has been selected.
	 */
	private void initView() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.ui_pay_info_view, null, false);
		addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		view.findViewById(R.id.pay_btn).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestPayment();
			}
		});
		
		((Button)view.findViewById(R.id.pay_info_back_button)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				((CBaseActivity)mContext).finish();
			}
		});
		
		mBtnProductList = (Button)view.findViewById(R.id.pay_info_spinner);
		mBtnProductList.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The picker does nothing until the product list has been loaded.
				if (mProductList == null)
					return;
				CPayProductListAdapter adapter = new CPayProductListAdapter(mContext, mProductList);
				CListView listView = (CListView)LayoutInflater.from(getContext()).inflate(R.layout.ui_common_listview, null, false);
				
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Object o = parent.getAdapter().getItem(position);
						onSelectProduct((CCommonProductData) o);
						mDialog.dismiss();
						mDialog = null;
					}
				});
				
				// The list view and adapter are built before this check. When a dialog is already
				// showing they are dropped, and the existing dialog stays.
				if (mDialog != null && mDialog.isShowing())
					return;
				
				mDialog = new CCustomDialog(mContext);
				mDialog.setTitle("상품 선택");
				mDialog.setView(listView);
				mDialog.setNegativeButton("취소", null);
				mDialog.show();
			}
		});
		mTvProductPrice = (TextView)view.findViewById(R.id.pay_info_price);
	}

	private void initView2(){
		View view = LayoutInflater.from(mContext).inflate(R.layout.ui_pay_info_view2, null, false);
		addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		((Button)view.findViewById(R.id.pay_info_back_button)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v)
			{
				((CBaseActivity)mContext).finish();
			}
		});

		// Looked up on this view rather than the inflated one. That works only because addView
		// above has already attached the inflated layout.
		mWebView = (CWebView) findViewById(R.id.pay_info_webview);

		// 결제 버튼
		mPaymentBtn1 = (ImageButton) findViewById(R.id.pay_info_payment_btn1);
		mPaymentBtn2 = (ImageButton) findViewById(R.id.pay_info_payment_btn2);

		// 결제 버튼 클릭 리스너 할당
		mPaymentBtn1.setOnClickListener(mClickListener);
		mPaymentBtn2.setOnClickListener(mClickListener);

	}

	private void onSelectProduct(CCommonProductData item) {
		// Only the "SP1" layout has the product picker; "SP2" pays with its two buttons.
		if (mBtnProductList == null) {
			if (item != null)
				mSelectedProductItem = item;
			return;
		}
		// Clearing the picker's text and price does not clear mSelectedProductItem, so an earlier
		// selection is kept.
		if (item == null) {
			mBtnProductList.setTag(null);
			mBtnProductList.setText("");
			mTvProductPrice.setText("");
		} else {
			mSelectedProductItem = item;
			mBtnProductList.setText(item.prdName);
			// The getRealPrice result is turned into a string, passed to formatWholeNumber, and
			// suffixed with 원. A price of 8000 therefore goes in as "8000".
			mTvProductPrice.setText(ViewUtil.formatWholeNumber("" + item.getRealPrice()) + "원");
		}
	}

	/**
	 * 결제가 정상적으로 완료되었음을 알림
	 */
	protected final void finishAsPayed()
	{
		// Sets RESULT_OK with no data Intent, then finishes, so the caller can only check the
		// result code.
		Activity act = (Activity)mContext;
		act.setResult(Activity.RESULT_OK, null);
		act.finish();
	}
	
	/**
	 * 결제가 실패되었음을 알림
	 */
	protected final void finishAsFailed() 
	{
		Activity act = (Activity)mContext;
		// Sets RESULT_CANCELED with no data Intent, which the caller sees the same way as a user
		// cancel.
		act.setResult(Activity.RESULT_CANCELED, null);
		act.finish();
	}
	
	/**
	 * Both loads start only on the first attach: the product list through getData and, for the
	 * "SP2" web view layout, the web page URL through getData2.
	 */
	@Override
	protected void onFirstAttachedToWindow() {
		super.onFirstAttachedToWindow();
		getData();
		if ("SP2".equals(serviceType)) {
			getData2();
		}
	}

	

}
