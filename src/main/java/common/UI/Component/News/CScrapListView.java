/*
 * A vertical view listing saved scraps supplied by the subclass's getDataSource, built on first
 * attach. Tapping a row routes by scrap type to a news detail screen or a portal news screen, or
 * only logs or shows a toast. A "no data" placeholder is shown by the list whenever it has no
 * rows. refreshScrapInfo reloads data through the subclass and pushes it into the adapter, so it
 * needs initView to have run first.
 */
package common.UI.Component.News;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import common.UI.Component.CListView;
import common.UI.Component.Content.CBaseView;
import common.UI.Interest.News.CPortalNewsContentActivity;
import common.UI.Interest.News.CPortalNewsContentView;
import common.UI.R;
import common.util.Logger;
import common.util.ToastUtils;

import java.util.ArrayList;

public abstract class CScrapListView extends CBaseView {
	protected static final String TAG = CScrapListView.class.getSimpleName();
	
	protected CListView mScrapListView;
	protected CScrapListAdapter mScrapListAdapter;
	protected ArrayList<CStockScrapInfo> mScrapDataSource;
	
	public CScrapListView(Context context) {
        super(context);
        initOperation();
	}
	
	public CScrapListView(Context context, Bundle data) {
        super(context, data);
        initOperation();
	}	
		
	public CScrapListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initOperation();		
	}
    
    protected void initOperation() {
        setOrientation(LinearLayout.VERTICAL);             
    }
	
	abstract public ArrayList<CStockScrapInfo> getDataSource();
	
	protected void initView() {
		// The adapter sorts whatever list getDataSource returns in place.
		mScrapDataSource = getDataSource();
		
        mScrapListView = (CListView) LayoutInflater.from(getContext()).inflate(R.layout.ui_common_listview, null, false);
        addView(mScrapListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        
        mScrapListAdapter = new CScrapListAdapter(getContext(), R.layout.ui_common_news_row, mScrapDataSource);
        mScrapListView.setAdapter(mScrapListAdapter);
        mScrapListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag was set by CScrapListAdapter.getView, so it is the tapped entry.
                CStockScrapInfo scrapInfo = (CStockScrapInfo)view.getTag();
                Intent goNextIntent = null;
                switch (scrapInfo.type) {
                    // Types 0 and 2 open CNewsContentActivity: the stored type is converted to a
                    // news type and the scrap's source is sent as the news id.
                    case 0:
                    case 2:
                        goNextIntent = new Intent(getContext(), CNewsContentActivity.class);
                        goNextIntent.putExtra("news_type", CNewsDataManager.convertScrapDbTypeToNewsType(scrapInfo.type));
                        goNextIntent.putExtra("news_id", scrapInfo.source); // url source
                        goNextIntent.putExtra("news_stockcode", scrapInfo.stockcode);
                        ((Activity)getContext()).startActivityForResult(goNextIntent, 1001);
                        break;

                    // Types 1 and 3 are only logged; nothing opens.
                    case 1:
                    case 3:
                        Logger.log(TAG, "공시 스크랩은 지원되지 아니함!!!");
                        break;

                    case 4:
                        String scrapPortalType = "";
                        // extratype only chooses the label for the log lines; every value
                        // continues on the same path below.
                        switch (scrapInfo.extratype) {
                            case 0:
                                scrapPortalType = "미정의";
                                Logger.log(TAG, scrapPortalType + "!!!");
                                break;

                            case 2:
                                scrapPortalType = "다음";
                                Logger.log(TAG, scrapPortalType + "!!!");
                                break;

                            case 3:
                                scrapPortalType = "네이버";
                                Logger.log(TAG, scrapPortalType + "!!!");
                                break;

                            default:
                                scrapPortalType = "알 수 없는 포탈";
                                Logger.log(TAG, scrapPortalType + "!!!");
                                break;
                        }                        
                        // Url, stock code and tag (as stock name) travel in one object; the
                        // subclass's setPortalNewsViewMode adds its extras before the launch with
                        // request code 1000.
                        goNextIntent = new Intent(getContext(), CPortalNewsContentActivity.class);
                        CPortalNewsContentView.CPortalNewsContentInfo portalNewsInfo = new CPortalNewsContentView.CPortalNewsContentInfo();
                        portalNewsInfo.url = scrapInfo.source;
                        portalNewsInfo.stockCode = scrapInfo.stockcode;
                        portalNewsInfo.stockName = scrapInfo.tag;
                        // 다음, 네이버지만 같은 처리
                        goNextIntent.putExtra("portalnews_url", portalNewsInfo);
                        setPortalNewsViewMode(goNextIntent);
                        ((Activity)getContext()).startActivityForResult(goNextIntent, 1000);
                        Logger.log(TAG, "포탈 링크를 타야함!!!" + scrapInfo.source + ":" + scrapPortalType + " : ");
                        break;

                    // Any other type shows a short toast through the application context.
                    default:
                        Logger.log(TAG, "알 수 없는 스크랩 정보!!!");
                        ToastUtils.showToastWithDuration(getContext().getApplicationContext(),  "스크랩 정보가 손상되었습니다.", Toast.LENGTH_SHORT);
                        break;
                }
            }
        });
        
        View noStockView = LayoutInflater.from(getContext()).inflate(R.layout.ui_common_list_no_data, null, false);
        noStockView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // It starts hidden; setEmptyView lets the list show it whenever the adapter has no rows.
        noStockView.setVisibility(View.GONE);
        addView(noStockView);
        mScrapListView.setEmptyView(noStockView);
        TextView textView = (TextView) noStockView.findViewById(R.id.no_data_text);
        textView.setText("스크랩 데이터가 없습니다.");
	}
	
	@Override
	protected void onFirstAttachedToWindow() {
	    super.onFirstAttachedToWindow();
	    
	    initView();
	}
	
	abstract protected void setPortalNewsViewMode(Intent goNextIntent);
	
	/**
	 * Reloads through getDataSource and hands the new list to the adapter; call only after
	 * initView has created the adapter.
	 */
	protected void refreshScrapInfo() {
	    mScrapDataSource = getDataSource();
	    mScrapListAdapter.updateDataSource(mScrapDataSource);
	}
}
