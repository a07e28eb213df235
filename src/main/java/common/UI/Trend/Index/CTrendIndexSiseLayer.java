/*
 * Shows a pull-to-refresh list of IX08 rows for a rank type chosen with six radio buttons. The
 * rank type is a string code taken from the constructor, with "1" when none is given. It goes to
 * the listener's setOnRankType when the layout is first built, when a radio button is tapped and
 * when the list is pulled to refresh. Rows come back through setTr, which fills the adapter and
 * ends the refresh animation. The layout is built on the first attach, so the list fields are null
 * before then; only the empty-view setters check for that. Tapping a row saves its code and name
 * as event info and opens another menu.
 */
package common.UI.Trend.Index;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import common.Data.CEventInfo;
import common.Data.DeviceInfoManager;
import common.Data.Network.Res.CTR_IX08;
import common.UI.CBaseActivity;
import common.UI.Component.CPullToRefreshBase;
import common.UI.Component.CPullToRefreshListView;
import common.UI.Component.Content.CBaseView;
import common.UI.R;
import common.UI.Trend.ITrendLayerPullToRefreshControll;
import common.util.DateUtil;
import common.util.Logger;
import common.util.ToastUtils;

public class CTrendIndexSiseLayer extends CBaseView implements ITrendLayerPullToRefreshControll {

    protected static final int MENU_MANUAL_REFRESH = 0;
    protected static final int MENU_DISABLE_SCROLL = 1;
    protected static final int MENU_SET_MODE = 2;

    protected CPullToRefreshListView mSiseListViewFrame;
    protected ListView mSiseListView;
    protected CTrendIndexSiseListAdapter mSiseListAdapter;

    private IndexRadioHolder mHolder;

    /**
     * Context from construction, used for inflating the layout and for the debug toast.
     */
    private Context mContext;
    /**
     * String rank code; its values match the codes the top count layer sends, for example "3" for
     * the upper button.
     */
    private String mRankType;
    private CTrendIndexSiseLayerListener mListener;

    /**
     * The two AttributeSet constructors leave mListener null, so every setOnRankType call is
     * skipped for them.
     */
    public CTrendIndexSiseLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mRankType = "1";
    }

    public CTrendIndexSiseLayer(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs);
        mContext = context;
        mRankType = "1";
    }

    /**
     * Registers this view as the listener's pull-to-refresh controller straight away, so listener
     * must be non-null here. A null rankType becomes "1".
     */
    public CTrendIndexSiseLayer(Context context, CTrendIndexSiseLayerListener listener, String rankType) {
        super(context);
        mContext = context;
        mRankType = (rankType == null) ? "1" : rankType;
        mListener = listener;
        mListener.setPullToRefreshControll(this);
    }

    /**
     * Inflates the layout and creates the adapter and radio holder. It then wires row taps and
     * pull-to-refresh, checks the button for the current rank code and sends the first request.
     */
    private void initView() {
        addView(LayoutInflater.from(mContext).
                        inflate(R.layout.ui_trend_index_sise, null, false),
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));

        // Adapter 생성
        mSiseListAdapter = new CTrendIndexSiseListAdapter(getContext());

        // RadioButton Holder
        mHolder = new IndexRadioHolder();

        // The rank code each button stands for is read from its tag when tapped, not from the code
        // mapping further down.
        mHolder.trendIndexTypeUpper = (RadioButton) findViewById(R.id.tr_index_type_radio_btn1);
        mHolder.trendIndexTypeUp = (RadioButton) findViewById(R.id.tr_index_type_radio_btn2);
        mHolder.trendIndexTypeStay = (RadioButton) findViewById(R.id.tr_index_type_radio_btn3);
        mHolder.trendIndexTypeDown = (RadioButton) findViewById(R.id.tr_index_type_radio_btn4);
        mHolder.trendIndexTypeLower = (RadioButton) findViewById(R.id.tr_index_type_radio_btn5);
        mHolder.trendIndexTypeVolume = (RadioButton) findViewById(R.id.tr_index_type_radio_btn6);

        mHolder.trendIndexTypeUpper.setOnClickListener(mMainTypeClickListener);
        mHolder.trendIndexTypeUp.setOnClickListener(mMainTypeClickListener);
        mHolder.trendIndexTypeStay.setOnClickListener(mMainTypeClickListener);
        mHolder.trendIndexTypeDown.setOnClickListener(mMainTypeClickListener);
        mHolder.trendIndexTypeLower.setOnClickListener(mMainTypeClickListener);
        mHolder.trendIndexTypeVolume.setOnClickListener(mMainTypeClickListener);

        // List Frame
        mSiseListViewFrame = (CPullToRefreshListView)findViewById(R.id.ui_trend_index_siselist);

        // List
        mSiseListView = mSiseListViewFrame.getRefreshableView();

        // Adapter 설정
        mSiseListView.setAdapter(mSiseListAdapter);

        // row click
        mSiseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if(Logger.debugEnabled){
                    ToastUtils.showToast(mContext, "position="+position);
                }
                // Asks the AdapterView rather than the adapter, so the position is looked up in
                // the list's own numbering.
                CTR_IX08.RowData data = (CTR_IX08.RowData) adapterView.getItemAtPosition(position);

                // The tapped row's code and name are stored in the DeviceInfoManager singleton
                // before the menu switch.
                CEventInfo eventInfo = new CEventInfo(data.code, data.name);
                DeviceInfoManager.getInstance().setEventInfo(eventInfo);
                Bundle arg = new Bundle();
                arg.putInt("_intent_one_depth_id", 2000000);
                arg.putInt("_intent_two_depth_id", 2010000);
                arg.putInt("_intent_three_depth_id", 2010010);

                ((CBaseActivity) getContext()).doSelectMenu(arg);
            }
        });

        // Listener
        mSiseListViewFrame.setOnRefreshListener(new CPullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(CPullToRefreshBase<ListView> refreshView) {
                // Stamps the refresh time, clears the old rows and asks again with the same rank
                // type.
                mSiseListViewFrame.setLastUpdatedLabel(DateUtil.formatDate(System.currentTimeMillis()));
                mSiseListAdapter.clear();
                if(mListener != null)
                    mListener.setOnRankType(mRankType);
            }
        });

        // Before any data arrives, the empty view shows the data-query title.
        mSiseListViewFrame.setEmptyViewTitleDataQuery();
        // Maps the code to a button: 3 upper, 1 up, 6 stay, 2 down, 4 lower, 5 volume. For any
        // other code no button is checked, but the code is still sent below.
        if("3".equals(mRankType)){
            mHolder.trendIndexTypeUpper.setChecked(true);
        }
        else if("1".equals(mRankType)){
            mHolder.trendIndexTypeUp.setChecked(true);
        }
        else if("6".equals(mRankType)){
            mHolder.trendIndexTypeStay.setChecked(true);
        }
        else if("2".equals(mRankType)){
            mHolder.trendIndexTypeDown.setChecked(true);
        }
        else if("4".equals(mRankType)){
            mHolder.trendIndexTypeLower.setChecked(true);
        }
        else if("5".equals(mRankType)){
            mHolder.trendIndexTypeVolume.setChecked(true);
        }

        // First request for the initial rank type.
        if(mListener != null)
            mListener.setOnRankType(mRankType);
    }

    @Override
    protected void onFirstAttachedToWindow() {
        super.onFirstAttachedToWindow();
        // The layout is built here rather than in the constructors, once per view.
        initView();
    }

    class IndexRadioHolder{
        public RadioGroup trendIndexTypeGroup;
        public RadioButton trendIndexTypeUpper;
        public RadioButton trendIndexTypeUp;
        public RadioButton trendIndexTypeStay;
        public RadioButton trendIndexTypeDown;
        public RadioButton trendIndexTypeLower;
        public RadioButton trendIndexTypeVolume;
    }

    public String getRankType() {
        return mRankType;
    }

    /**
     * Fills the list and stops the pull-to-refresh spinner; calling it before the first attach
     * would hit null fields.
     */
    public void setTr(CTR_IX08 ix08) {
        mSiseListAdapter.setTr(ix08);
        mSiseListViewFrame.onRefreshComplete();
    }

    public void listClear() { mSiseListAdapter.clear(); }

    // 버튼 타입 바꼈을 때
    private View.OnClickListener mMainTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Finds the button that was tapped; its layout tag supplies the new rank code.
            RadioButton btn = (RadioButton)findViewById(v.getId());
            mRankType = btn.getTag().toString();
            // Clears the list before the new request, so rows of the old rank type are never shown
            // under the new button.
            mSiseListAdapter.clear();
            if(mListener != null)
                mListener.setOnRankType(mRankType);
        }
    };

    @Override
    public void setEmptyViewTitle(String text) {
        // The frame is null until the first attach, so these setters do nothing before then.
        if(mSiseListViewFrame != null){
            mSiseListViewFrame.setEmptyViewTitle(text);
        }
    }

    @Override
    public void setEmptyViewTitleDataQuery() {
        if(mSiseListViewFrame != null){
            mSiseListViewFrame.setEmptyViewTitleDataQuery();
        }
    }

    @Override
    public void setEmptyViewTitleNoData() {
        if(mSiseListViewFrame != null){
            mSiseListViewFrame.setEmptyViewTitleNoData();
        }
    }

    /**
     * setOnRankType is called for every rank change or refresh. setPullToRefreshControll is called
     * once, from the listener constructor.
     */
    public interface CTrendIndexSiseLayerListener{
        public void setOnRankType(String rankType);
        public void setPullToRefreshControll(ITrendLayerPullToRefreshControll interfaceObject);
    }
}
