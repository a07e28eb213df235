/*
 * Shows trading figures per investor group (individual, foreign and institution, each as amount
 * and quantity) in three rows: ask, bid and net bid. A second scrollable layer and button act as
 * an alternate tab. Views are looked up only on first attach. Until then mInvestorDateView is null
 * and setInvestorData returns with no effect. Each row is wrapped by a CInvestorLayoutHolder that
 * formats its six text views, and colours them by sign only for the net-bid row. setInvest and
 * setAnalysis switch which layer is visible and which button can be pressed.
 */
package common.UI.Trend.Index;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import common.Data.Network.Res.CTR_IX07;
import common.UI.Component.Content.CBaseView;
import common.UI.R;
import common.util.ToastUtils;
import common.util.ViewUtil;

public class CTrendIndexTrendLayer extends CBaseView {
    private Context mContext;
    private ScrollView mInvestorsLayer;
    private ScrollView mAnalysisLayer;
    private Button mTabInvest;
    private Button mTabAnal;

    private TextView mInvestorDateView;
    /**
     * One holder per row layout. Each looks up its own six text views inside that row, so the rows
     * can share the same child ids.
     */
    private CInvestorLayoutHolder mAskLayoutHolder;
    private CInvestorLayoutHolder mBidLayoutHolder;
    private CInvestorLayoutHolder mNetBidLayoutHolder;

    public CTrendIndexTrendLayer(Context context) {
        super(context);
        mContext = context;
    }

    public CTrendIndexTrendLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        addView(inflater.inflate(R.layout.ui_trend_index_trend, null, false), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // These two layers are found by resource name at runtime rather than through generated R
        // id constants.
        mInvestorsLayer = (ScrollView) findViewById(mContext.getResources().getIdentifier("ui_trend_index_trend_investors_layer", "id",
                mContext.getPackageName()));
        mAnalysisLayer = (ScrollView) findViewById(mContext.getResources().getIdentifier("ui_trend_index_trend_analysis_layer", "id",
                mContext.getPackageName()));
        mTabInvest = (Button) findViewById(R.id.ui_trend_index_trend_invest_tab);
        mTabInvest.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mTabAnal = (Button) findViewById(R.id.ui_trend_index_trend_anal_tab);
        mTabAnal.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping this button only shows a toast; it does not call setAnalysis or change
                // the visible layer.
                ToastUtils.showToastWithDuration(getContext(), "준비중인 서비스입니다.", Toast.LENGTH_SHORT);
            }
        });
        // The investors layer starts visible, with its button selected and not clickable.
        setInvest();

        // Each holder constructor fills its row with dashes right away, so nothing shows stale
        // layout text before data arrives.
        mAskLayoutHolder = new CInvestorLayoutHolder(findViewById(R.id.ui_trend_index_trend_investor_Ask));
        mBidLayoutHolder = new CInvestorLayoutHolder(findViewById(R.id.ui_trend_index_trend_investor_Bid));
        mNetBidLayoutHolder = new CInvestorLayoutHolder(findViewById(R.id.ui_trend_index_trend_investor_NetBid));

        // Assigned last, and setInvestorData uses this field being non-null as the sign that
        // initView has run.
        mInvestorDateView = (TextView) findViewById(R.id.ui_trend_index_trend_investor_date);
    }

    /**
     * The active button is made not clickable so a second tap on it does nothing. INVISIBLE hides
     * the other layer while keeping its space in the layout.
     */
    private void setAnalysis() {
        mTabInvest.setClickable(true);
        mTabInvest.setSelected(false);
        mTabAnal.setClickable(false);
        mTabAnal.setSelected(true);
        mInvestorsLayer.setVisibility(View.INVISIBLE);
        mAnalysisLayer.setVisibility(View.VISIBLE);
    }

    private void setInvest() {
        mTabInvest.setClickable(false);
        mTabInvest.setSelected(true);
        mTabAnal.setClickable(true);
        mTabAnal.setSelected(false);
        mInvestorsLayer.setVisibility(View.VISIBLE);
        mAnalysisLayer.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onFirstAttachedToWindow() {
        super.onFirstAttachedToWindow();

        initView();
    }

    public void setAnalysisLayer() {
        setAnalysis();
    }

    /**
     * 투자자별 매매 정보를 표시한다. null이면 빈 값으로 채운다.
     *
     * @param investor
     */
    public void setInvestorData(CTR_IX07.RowData investor) {

        // Calls made before the first attach are ignored, because the views have not been looked
        // up yet.
        if (mInvestorDateView == null) { return; }

        // Every data update, including the null reset, switches back to the investors layer.
        setInvest();

        // A null row resets the date line and all eighteen cells to placeholders, and leaves their
        // font colours as they were.
        if (investor == null) {
            mInvestorDateView.setText("Update ----.--.-- --:--");
            mAskLayoutHolder.fillNull();
            mBidLayoutHolder.fillNull();
            mNetBidLayoutHolder.fillNull();
            return;
        }
        mInvestorDateView.setText(investor.getDateTimeString2());
        // The ask and bid rows pass false, so every cell in them gets colour code 3; only the
        // net-bid row below is coloured by sign.
        mAskLayoutHolder.fillData(mContext, investor.individualAskAmount, investor.individualAskQty, investor.foreignAskAmount, investor.foreignAskQty,
                investor.institutionAskAmount, investor.institutionAskQty, false);
        mBidLayoutHolder.fillData(mContext, investor.individualBidAmount, investor.individualBidQty, investor.foreignBidAmount, investor.foreignBidQty,
                investor.institutionBidAmount, investor.institutionBidQty, false);
        mNetBidLayoutHolder.fillData(mContext, investor.individualNetBidAmount, investor.individualNetBidQty, investor.foreignNetBidAmount, investor.foreignNetBidQty,
                investor.institutionNetBidAmount, investor.institutionNetBidQty, true);

    }

    private static class CInvestorLayoutHolder {
        public TextView mIndiAmt;
        public TextView mIndiQty;
        public TextView mForeAmt;
        public TextView mForeQty;
        public TextView mInstAmt;
        public TextView mInstQty;

        public CInvestorLayoutHolder(View layout) {
            mIndiAmt = (TextView) layout.findViewById(R.id.ui_trend_index_trend_investor_indiAmt);
            mIndiQty = (TextView) layout.findViewById(R.id.ui_trend_index_trend_investor_indiQty);
            mForeAmt = (TextView) layout.findViewById(R.id.ui_trend_index_trend_investor_foreAmt);
            mForeQty = (TextView) layout.findViewById(R.id.ui_trend_index_trend_investor_foreQty);
            mInstAmt = (TextView) layout.findViewById(R.id.ui_trend_index_trend_investor_instAmt);
            mInstQty = (TextView) layout.findViewById(R.id.ui_trend_index_trend_investor_instQty);
            fillNull();
        }

        // 순매수 값만 부호에 따라 색을 달리한다.
        private static int getColor(String text, boolean netFlag) {
            // The raw, unformatted string is tested. With netFlag true, "-1200" gives 5, "0" gives
            // 3, "1200" gives 2 and null gives 3. Only the exact text "0" counts as zero, so "00"
            // gives 2.
            if (!netFlag || text == null || text.equals("0")) { return 3; }
            if (text.contains("-")) { return 5; }
            return 2;
        }

        /**
         * Arguments come in pairs: IA/IQ for individual, FA/FQ for foreign and JA/JQ for
         * institution. Each colour is worked out from the raw value before formatting.
         */
        public void fillData(Context context, String IA, String IQ, String FA, String FQ, String JA, String JQ, boolean isNetBid) {
            mIndiAmt.setText(ViewUtil.formatWholeNumber(IA));
            ViewUtil.setFontColor(context, mIndiAmt, getColor(IA, isNetBid));
            mIndiQty.setText(ViewUtil.formatWholeNumber(IQ));
            ViewUtil.setFontColor(context, mIndiQty, getColor(IQ, isNetBid));
            mForeAmt.setText(ViewUtil.formatWholeNumber(FA));
            ViewUtil.setFontColor(context, mForeAmt, getColor(FA, isNetBid));
            mForeQty.setText(ViewUtil.formatWholeNumber(FQ));
            ViewUtil.setFontColor(context, mForeQty, getColor(FQ, isNetBid));
            mInstAmt.setText(ViewUtil.formatWholeNumber(JA));
            ViewUtil.setFontColor(context, mInstAmt, getColor(JA, isNetBid));
            mInstQty.setText(ViewUtil.formatWholeNumber(JQ));
            ViewUtil.setFontColor(context, mInstQty, getColor(JQ, isNetBid));
        }

        /**
         * Changes only the text; any colour set by an earlier fillData stays.
         */
        public void fillNull() {
            mIndiAmt.setText("-");
            mIndiQty.setText("-");
            mForeAmt.setText("-");
            mForeQty.setText("-");
            mInstAmt.setText("-");
            mInstQty.setText("-");
        }
    }
}
