/*
 * Builds a row of five bold count labels shown above the index chart, fills them from an IX03
 * response for the market picked by the mode, and turns a tap on each label's frame into a
 * rank-type code sent to the listener. Child views are inflated on the first attach to a window,
 * not in the constructors. setTr therefore has to wait until the view is attached, or the label
 * fields are still null. The chart view sets the listener and forwards IX03 data and live packets
 * here.
 */
package common.UI.Trend.Index;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.Data.Network.CPacketData;
import common.Data.Network.Res.CTR_IX03;
import common.UI.R;
import common.util.ViewUtil;

public class CTrendIndexChartTopAddonLayer extends FrameLayout {
    private static final String TAG = "CTrendIndexChartTopAddonLayer";

    private TextView mIndexUpperLabel;
    private TextView mIndexUpLabel;
    private TextView mIndexStayLabel;
    private TextView mIndexLowLabel;
    private TextView mIndexLowerLabel;

    /**
     * May be null; taps are then ignored, because moveIndexSise checks for null before forwarding.
     */
    private ITrendIndexChartTopAddonLayerListener mListener;

    /**
     * Never reset, so initView runs once per instance; attaching again later does not inflate a
     * second copy of the layout.
     */
    private boolean isAttached = false;

    /**
     * None of the constructors create children; the layout is built in onAttachedToWindow.
     */
    public CTrendIndexChartTopAddonLayer(Context context) {
        super(context);
    }

    public CTrendIndexChartTopAddonLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CTrendIndexChartTopAddonLayer(Context context, AttributeSet attrs,
                                         int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Inflates the layout, then looks up the five count labels and makes them bold. It then wires
     * the five frames around them to rank-type codes.
     */
    private void initView() {
        // 레이아웃 구성.
        addView(View.inflate(getContext(),
                R.layout.ui_trend_index_top_layer_chart_addon, null),
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT)
        );

        mIndexUpperLabel = (TextView) findViewById(R.id.ui_trend_top_layer_chard_upper);
        mIndexUpLabel = (TextView) findViewById(R.id.ui_trend_top_layer_chard_up);
        mIndexStayLabel = (TextView) findViewById(R.id.ui_trend_top_layer_chard_stay);
        mIndexLowLabel = (TextView) findViewById(R.id.ui_trend_top_layer_chard_low);
        mIndexLowerLabel = (TextView) findViewById(R.id.ui_trend_top_layer_chard_lower);

        // OR-ing the flag keeps whatever paint flags the label already has and only adds synthetic
        // bold.
        mIndexUpperLabel.setPaintFlags(mIndexUpperLabel.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG );
        mIndexUpLabel.setPaintFlags(mIndexUpLabel.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG );
        mIndexStayLabel.setPaintFlags(mIndexStayLabel.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG );
        mIndexLowLabel.setPaintFlags(mIndexLowLabel.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG );
        mIndexLowerLabel.setPaintFlags(mIndexLowerLabel.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG );

        // The listener sits on the surrounding frame, so a tap anywhere in that cell counts, not
        // only on the number.
        View indexUpper = findViewById(R.id.ui_trend_top_layer_frame_upper);
        indexUpper.setClickable(true);
        indexUpper.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each frame sends a fixed code: upper 3, up 1, stay 6, low 2, lower 4.
                // CTrendIndexSiseLayer uses the same codes to pick its radio button.
                moveIndexSise("3");
            }
        });

        View indexUp = findViewById(R.id.ui_trend_top_layer_frame_up);
        indexUp.setClickable(true);
        indexUp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveIndexSise("1");
            }
        });

        View indexStay = findViewById(R.id.ui_trend_top_layer_frame_stay);
        indexStay.setClickable(true);
        indexStay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveIndexSise("6");
            }
        });

        View indexDown = findViewById(R.id.ui_trend_top_layer_frame_low);
        indexDown.setClickable(true);
        indexDown.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveIndexSise("2");
            }
        });

        View indexLower = findViewById(R.id.ui_trend_top_layer_frame_lower);
        indexLower.setClickable(true);
        indexLower.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveIndexSise("4");
            }

        });
    }

    // 종목시세 화면으로 이동.
    private void moveIndexSise(String rankType){
        // Without a listener the tap does nothing.
        if(mListener != null)
            mListener.moveIndexSise(rankType);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The guard makes sure only the first attach builds the children.
        if (!isAttached) {
            isAttached = true;
            initView();
        }
    }

    /**
     * Intentionally empty: live packets the chart view forwards here do not change the counts.
     */
    public void pushPacketData(CPacketData packetData) {
    }

    public void setListener(ITrendIndexChartTopAddonLayerListener listener){
        mListener = listener;
    }

    /**
     * Mode 1 reads the ksp* counts and mode 2 the ksq* counts. Any other mode leaves the text
     * unchanged but still restyles the labels. Nothing happens unless rowList is non-null, even
     * though only the count fields are read.
     */
    public void setTr(CTR_IX03 ix03, int currentMode) {
        if (ix03 !=null && ix03.rowList != null) {
            if (currentMode == 1) {//kospi
                
                // Appending "" turns each count into a String, which is what formatWholeNumber
                // takes.
                mIndexUpperLabel.setText(ViewUtil.formatWholeNumber(ix03.kspUpperCnt+""));
                mIndexUpLabel.setText(ViewUtil.formatWholeNumber(ix03.kspUpCnt+""));
                mIndexStayLabel.setText(ViewUtil.formatWholeNumber(ix03.kspFlatCnt+""));
                mIndexLowLabel.setText(ViewUtil.formatWholeNumber(ix03.kspDownCnt+""));
                mIndexLowerLabel.setText(ViewUtil.formatWholeNumber(ix03.kspLowerCnt+""));
            } else if (currentMode == 2) {//kosdaq
                mIndexUpperLabel.setText(ViewUtil.formatWholeNumber(ix03.ksqUpperCnt+""));
                mIndexUpLabel.setText(ViewUtil.formatWholeNumber(ix03.ksqUpCnt+""));
                mIndexStayLabel.setText(ViewUtil.formatWholeNumber(ix03.ksqFlatCnt+""));
                mIndexLowLabel.setText(ViewUtil.formatWholeNumber(ix03.ksqDownCnt+""));
                mIndexLowerLabel.setText(ViewUtil.formatWholeNumber(ix03.ksqLowerCnt+""));
            }
            
            // The style codes are fixed per label and do not depend on the values. Note the order:
            // the low label gets 5 and the lower label gets 4.
            ViewUtil.setArrowIconAndColor(getContext(), mIndexUpperLabel, 1);
            ViewUtil.setArrowIconAndColor(getContext(), mIndexUpLabel, 2);
            ViewUtil.setArrowIconAndColor(getContext(), mIndexStayLabel, 3);
            ViewUtil.setArrowIconAndColor(getContext(), mIndexLowLabel, 5);
            ViewUtil.setArrowIconAndColor(getContext(), mIndexLowerLabel, 4);
        }
    }

    /**
     * Implemented by CTrendIndexChartView, which turns the code into a menu switch.
     */
    public interface ITrendIndexChartTopAddonLayerListener{
        public void moveIndexSise(String rankType);
    }
}
