/*
 * Shows a grid of account-opening rows fetched with the "OR03" request and, for a chosen row, a
 * detail pane whose web view loads that row's URL, with buttons for branch search and dialing.
 * Each request runs through BackgroundTask with run doing the network call and view applying the
 * result, guarded by the shared progress flag so overlapping requests are dropped. mMarketCode,
 * mMarketName, mMarketUrl and mPosition hold the current selection, and both the map button and
 * the permission callback read them. Built with a code, the view skips the grid and opens the
 * detail pane for that code.
 */
package common.UI.Guide;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import common.Data.Network.Res.CTR_OR03;
import common.UI.CBaseActivity;
import common.UI.Component.CWebView;
import common.UI.Component.Content.CBaseView;
import common.UI.Map.CBranchSearchActivity;
import common.UI.R;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.DialogHelper;
import common.util.Logger;
import common.util.PermissionUtil;

import java.util.ArrayList;

public class CMenuGuideServiceOpenAccountMain extends CBaseView {
    private static final String TAG = CMenuGuideServiceOpenAccountMain.class.getSimpleName();

    /**
     * Codes for which branch search is offered. The map button scans this array linearly, and a
     * code not found gets a "service in preparation" alert.
     */
    private static final String []MAP_MARKET_CODE = {"3","4","5","8","B","F","G","H","I"};
    private Context mContext;
    
    private LinearLayout mMarketContentLinearLayout;
    
    private GridView mMarketGridView;
    
    private CMenuGuideServiceOpenAccountListAdapter mMarketListAdapter;
    
    private Button mMapButton;
    private Button mCallButton;
    
    private CWebView mWebView;

    /**
     * True only while the detail pane was opened from a grid tap. Both back paths read it to
     * decide between returning to the grid and leaving.
     */
    private boolean mIsDetailView = false;
    /**
     * Set only by the two-argument constructor, and passed to initView so the detail pane opens
     * first.
     */
    private boolean mIsToOrderView = false;

    private String mMarketCode;
    private String mMarketName;
    private String mMarketUrl;
    private String mOrderMarketCode;
    /**
     * Index into mAccountList used by the call button. It stays 0 until a row is chosen or a code
     * match sets it.
     */
    private int mPosition;
    
    /**
     * Both response handlers append to this list, and this class never clears it. The call button
     * reads it by mPosition.
     */
    private ArrayList<CMenuGuideServiceOpenAccountList> mAccountList = new ArrayList<CMenuGuideServiceOpenAccountList>();

    /**
     * Grid mode: mMarketCode stays null until a grid row is chosen.
     */
    public CMenuGuideServiceOpenAccountMain(Context context) {
        super(context);
        mContext = context;
    }
    
    /**
     * Constructor
     *
     * @param context   context
     * @param code  Market Code
     */
    public CMenuGuideServiceOpenAccountMain(Context context, String code) {
        // Order mode: the given code is looked up once the OR03 response arrives in
        // getMarketOrderData.
        super(context);
        mMarketCode = code;
        mIsToOrderView = true;
        mContext = context;
    }
    
    @Override
    protected void onFirstAttachedToWindow() {
        super.onFirstAttachedToWindow();
        // initView must run first, because it finds the grid and web view that the response
        // handlers use. In order mode it has already started a request.
        initView(mIsToOrderView);
        // In order mode, if isShowProgress still reports the earlier request, this call returns
        // without fetching.
        getMarketData();
    }
    
    @Override
    public boolean onLayoutBackPressed() {
        // In order mode changeContentsView is called without setting this flag, so it stays false.
        // The method then returns false and leaves back handling to the caller.
        if (mIsDetailView) {
            mIsDetailView = false;
            changeContentsView(mIsDetailView);
            return true;
        }

        return false;
    }

    
    private void getMarketData() {
        if (isShowProgress()) {
            // 작업 중일때는 새로 요청하지 않음
            return;
        }

        // show progress
        showProgress();
        
         // create task
        BackgroundTask.Task task = new BackgroundTask.Task() {
            @Override
            public Object run() {
                ConnectionContext conn = ConnectionManager.getInstance().getConnection();

                // close runs in finally, so the connection is released even when open or
                // sendRequest throws.
                try {
                    conn.open();
                    return conn.sendRequest("OR03", null).getPacketBody();
                } finally {
                    conn.close();
                }
            }
            
            
            @Override
            public void view(BackgroundTask.TaskResult result) {
                // hide progress
                hideProgress();
                
                // Success means code 0 with a non-null body. Anything else shows result.message in
                // an alert.
                if( 0 == result.code && null != result.data ) {
                    CTR_OR03 recvTr = (CTR_OR03)result.data;
                    
                    if(recvTr.rowList != null)
                    {
                        // Row fields map by position: text0 is the code, text1 the name, text2 the
                        // ready flag, text3 the URL and text4 the phone number.
                        for(int i = 0, nSize = recvTr.rowList.size(); i < nSize; i++)
                        {
                            CTR_OR03.RowData info = recvTr.rowList.get(i);
                            CMenuGuideServiceOpenAccountList row = new  CMenuGuideServiceOpenAccountList();
                            row.prdtType = info.text0;
                            row.prdtName = info.text1;
                            row.readyYn = info.text2;
                            row.accountInfoUrl = info.text3;
                            row.phoneNo = info.text4;
                            
                            mAccountList.add(row);
                        }
                    }
                    // The adapter is built from recvTr, not mAccountList, so grid positions index
                    // recvTr.rowList. The call button dials the matching row only while
                    // mAccountList holds just this response's rows in the same order.
                    setMarketList(recvTr);
                    
                } else {
                    // alarm error
                    DialogHelper.showAlert(mContext, result.message, 0);
                }
            }
            

        };
        
        // run
        new BackgroundTask().execute(new BackgroundTask.Task[] { task });
    }

    
    private void getMarketOrderData(final String item) {
        if (isShowProgress()) {
            // 작업 중일때는 새로 요청하지 않음
            return;
        }

        // show progress
        showProgress();
        
         // create task
        BackgroundTask.Task task = new BackgroundTask.Task() {
            @Override
            public Object run() {
                ConnectionContext conn = ConnectionManager.getInstance().getConnection();

                try {
                    conn.open();
                    return conn.sendRequest("OR03", null).getPacketBody();
                } finally {
                    conn.close();
                }
            }
            
            
            @Override
            public void view(BackgroundTask.TaskResult result) {
                // hide progress
                hideProgress();
                
                if( 0 == result.code && null != result.data ) {
                    CTR_OR03 recvTr = (CTR_OR03)result.data;
                    
                    if(recvTr.rowList != null)
                    {
                        for(int i = 0, nSize = recvTr.rowList.size(); i < nSize; i++)
                        {
                            CTR_OR03.RowData info = recvTr.rowList.get(i);
                            CMenuGuideServiceOpenAccountList row = new  CMenuGuideServiceOpenAccountList();
                            row.prdtType = info.text0;
                            row.prdtName = info.text1;
                            row.readyYn = info.text2;
                            row.accountInfoUrl = info.text3;
                            row.phoneNo = info.text4;
                            
                            mAccountList.add(row);
                        }
                    }
                    
                    // The first row whose code equals item wins. If none matches, the selection
                    // fields keep their earlier values before the URL is loaded.
                    int itemCnt = mAccountList.size();
                    for(int i = 0; i < itemCnt; i++)
                    {
                        // item must be non-null, since equals is called on it.
                        if(item.equals(mAccountList.get(i).prdtType))
                        {
                            mMarketCode = item;
                            mMarketName = mAccountList.get(i).prdtName;
                            mMarketUrl = mAccountList.get(i).accountInfoUrl;
                            mPosition = i;
                            break;
                        }
                    }
                    
                    mWebView.setVerticalScrollbarOverlay(true);
                    mWebView.loadUrl(mMarketUrl);
                } else {
                    // alarm error
                    DialogHelper.showAlert(mContext, result.message, 0);
                }
            }
            

        };
        
        // run
        new BackgroundTask().execute(new BackgroundTask.Task[] { task });
    }
    
    private void initView(final boolean isToOrderView) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(R.layout.ui_menu_guide_service_open_account_main, null, false);
        addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        
        //back버튼 
        findViewById(R.id.menu_guide_service_open_account_main_back_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // isToOrderView is fixed when the listener is made. In order mode the button
                // always finishes the activity, and mContext must be a CBaseActivity.
                if (mIsDetailView && (isToOrderView == false) ) {
                    mIsDetailView = false;
                    changeContentsView(mIsDetailView);
                } else {
                    ((CBaseActivity) mContext).finish();
                }
            }
        });

         
        // 증권사 리스트
        mMarketGridView = (GridView)findViewById(R.id.menu_guide_service_open_account_gridview);
        mMarketContentLinearLayout = (LinearLayout)findViewById(R.id.menu_guide_service_open_account_content);
        mWebView = (CWebView)findViewById(R.id.menu_guide_service_open_account_webview);

        // parameter open order
        if(isToOrderView)
        {
            // Passing true hides the grid and shows the detail pane before any data has arrived.
            changeContentsView(isToOrderView);
            setMarketWebView(mMarketCode);
        }

        // 지점찾기
        mMapButton = (Button)findViewById(R.id.menu_guide_service_open_account_search_button);
        mMapButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isMapSearch = false;
                
                // The view stays unclickable while this handler runs and is re-enabled at the end,
                // whichever branch is taken.
                view.setClickable(false);
                
                // Code "A" gets its own alert that branch guidance is not supported, ahead of the
                // array search.
                if("A".equals(mMarketCode)) {
                    DialogHelper.showAlert(mContext, "키움증권은 지점안내 서비스를 지원하지 않습니다.",  0);
                } else {
                    int size = MAP_MARKET_CODE.length;
                    int i;
                    for(i = 0; i < size; i++ )
                    {
                        if(MAP_MARKET_CODE[i].equals(mMarketCode))
                            break;
                    }
                    // i equals size only when the loop ran without a match. For example "5" breaks
                    // at i = 2 and is allowed, while "Z" ends at i = 9 and gets the alert.
                    if(i == size)
                    {
                        DialogHelper.showAlert(mContext, "서비스 준비중 입니다.",  0);
                    }
                    else
                    {
                        isMapSearch = true;
                    }
                }

                if(isMapSearch == true) {
                    // 권한요청
                    String []permissions = new String[] {
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    };
    
                    // When this returns false, the map only opens later through
                    // onLayoutRequestPermissionsResult, which builds the same intent.
                    boolean granted = PermissionUtil.requestPermissions((Activity) mContext, 0, permissions);
                    if (Logger.enabled) Logger.debug(TAG, "doStart().permission=" + granted);
    
                    if (granted == true) {
                        // These extra keys and values must stay the same as in
                        // onLayoutRequestPermissionsResult, since either path may start the branch
                        // search.
                        Intent intent = new Intent(mContext, CBranchSearchActivity.class);
                        intent.putExtra("_intent_map_type", CBranchSearchActivity.TYPE_BRANCH_SEARCH);
                        intent.putExtra("_intent_stock_firm_code", mMarketCode);
                        intent.putExtra("_intent_stock_firm_name", mMarketName);
                        ((Activity) mContext).startActivity(intent);
                    }
                }

                view.setClickable(true);
            }
        });
        
        // 증권사와 통화하기
        mCallButton = (Button)findViewById(R.id.menu_guide_service_open_call_button);
        mCallButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // This dials the row at mPosition, which is 0 if no row has been chosen yet.
                if(mAccountList != null && mAccountList.size() != 0)
                {
                    // ACTION_DIAL only opens the dialer with the number filled in. It does not
                    // place the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+mAccountList.get(mPosition).phoneNo));
                    mContext.startActivity(intent);
                }
                else
                {
                    DialogHelper.showAlert(mContext, "고객센터연결 정보가 없습니다." , 0);
                }
            }
        });
        
    }

    private void setMarketList(final CTR_OR03 recvTr) {
        mMarketListAdapter = new CMenuGuideServiceOpenAccountListAdapter(mContext, recvTr);
        mMarketGridView.setAdapter(mMarketListAdapter);
        mMarketGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A row whose third field equals "Y" shows an alert and does not open the detail
                // pane.
                if(recvTr.rowList.get(position).text2.equals("Y"))
                    DialogHelper.showAlert(mContext, "오픈 준비중입니다.", 0);
                else {
                    mIsDetailView = true;
                    changeContentsView(mIsDetailView);
                    // Stores position as mPosition, so the call button dials the same row that is
                    // shown.
                    setMarketWebView(recvTr, position);
                }
            }
        });
   }
    
    /**
     * Exactly one of the grid and the content pane is visible after each call.
     */
    private void changeContentsView(boolean isDetail) {
        if(isDetail) {
            mMarketGridView.setVisibility(View.GONE);
            mMarketContentLinearLayout.setVisibility(View.VISIBLE);
        } else {
            mMarketGridView.setVisibility(View.VISIBLE);
            mMarketContentLinearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the row's code, name and URL into the selection fields before loading, so the map
     * button and permission callback use this row.
     */
    private void setMarketWebView(final CTR_OR03 recvTr , int position) {
        mPosition = position;
        mMarketCode = recvTr.rowList.get(position).text0;
        mMarketName = recvTr.rowList.get(position).text1;
        mMarketUrl = recvTr.rowList.get(position).text3;

        mWebView.setVerticalScrollbarOverlay(true);
        mWebView.loadUrl(mMarketUrl);
    }
    
    /**
     * Defers to a fresh OR03 request, because in order mode no row list has been loaded yet to
     * resolve the code.
     */
    private void setMarketWebView(final String item) {
        mOrderMarketCode = item;
        getMarketOrderData(mOrderMarketCode);
    }

    @Override
    public void onLayoutRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // requestCode is not checked here, so any grant that PermissionUtil accepts opens branch
        // search for the current mMarketCode and mMarketName.
        if (PermissionUtil.checkPermissionResults(mContext, grantResults)) {
            // 권한 승인된 경우
            Intent intent = new Intent(mContext, CBranchSearchActivity.class);
            intent.putExtra("_intent_map_type", CBranchSearchActivity.TYPE_BRANCH_SEARCH);
            intent.putExtra("_intent_stock_firm_code", mMarketCode);
            intent.putExtra("_intent_stock_firm_name", mMarketName);
            ((Activity) mContext).startActivity(intent);
        }
    }

}
