/*
 * Header strip that shows the KOSPI or the KOSDAQ index with its change and change ratio, colored
 * by change type. mMode (1 or 2) selects the index: the radio buttons set it and then notify the
 * listener, and getModeString turns it into "101" or "301" for requests. setTr and pushPacketData
 * update the labels only from rows whose code matches the mode. The layout is inflated on the
 * first attach; before that, setKospi and setKosdaq only store the mode, and initView then shows
 * it on the buttons.
 */
package common.UI.Trend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import common.Data.Network.CPacketData;
import common.Data.Network.Res.CTR_4099;
import common.Data.Network.Res.CTR_IX02;
import common.Data.Network.Res.CTR_IX03;
import common.UI.Component.CTextView;
import common.UI.R;
import common.util.Logger;
import common.util.ViewUtil;

public class CTrendTopIndexDisplayLayer extends FrameLayout {

    private static final String TAG = "CTrendTopIndexDisplayLayer";

    public static final int MODE_KOSPI = 1;
    public static final int MODE_KOSDAQ = 2;

    /**
     * Makes the inflation in onAttachedToWindow happen once; detaching and attaching again adds no
     * second layout.
     */
    private boolean isAttached = false;

    /**
     * Holds the last value passed in, set before the labels are updated, so it changes even if
     * formatting then fails.
     */
    public String mCurrIndex;

    public int mChangeType;

    private CTextView currIndexLabel;
    private TextView changeLabel;

    private RadioButton kospiButton;
    private RadioButton kosdaqButton;

    /**
     * Starts as MODE_KOSPI.
     */
    private int mMode = 1;

    private CTrendIndexTopLayerEventListener mListener;

    public CTrendTopIndexDisplayLayer(Context context) {
        super(context);
    }

    public CTrendTopIndexDisplayLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CTrendTopIndexDisplayLayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void initView() {
        final View layout = View.inflate(getContext(), R.layout.ui_trend_index_top_layer, null);

        addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        currIndexLabel = (CTextView) findViewById(R.id.trend_index_top_currIndex_label);
        changeLabel = (TextView) findViewById(R.id.trend_index_top_change_label);

        kospiButton = (RadioButton) findViewById(R.id.trend_index_top_kospi_button);
        kosdaqButton = (RadioButton) findViewById(R.id.trend_index_top_kosdaq_button);

        // The mode changes before the listener is called, so a request built from getModeString
        // already uses the new index.
        kospiButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(
                    View v) {
                setKospi();

                if (mListener != null) mListener.requestKospiRequest();
            }
        });
        kosdaqButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(
                    View v) {
                setKosdaq();

                if (mListener != null) mListener.requestKosdaqRequest();
            }
        });

        // Shows on the buttons a mode set before the layout existed.
        if (mMode == MODE_KOSPI) {
            setKospi();
        }
        else if (mMode == MODE_KOSDAQ) {
            setKosdaq();
        }
    }

    private void setTopStateLabelInfo(
            int changeType,
            String currIndex,
            String change,
            String changeRatio) {
        mCurrIndex = currIndex;
        mChangeType = changeType;

        // A formatting or color error is logged and skipped, which can leave the labels partly
        // updated.
        try {
            ViewUtil.setFontColor(getContext(), currIndexLabel, changeType);
            ViewUtil.setFontColor(getContext(), changeLabel, changeType);

            currIndexLabel.setText(ViewUtil.formatPriceString(currIndex));
            ViewUtil.setTopArrowIcon(getContext(), changeLabel, changeType);

            // The doubled percent sign prints a literal "%", so the label reads as change followed
            // by the ratio in brackets with a percent sign.
            changeLabel.setText(String.format("%s(%s%%)", ViewUtil.formatPriceString(change), ViewUtil.formatPriceString(changeRatio)));

        }
        catch (Exception ex) {
            Logger.error(TAG, "데이터 오류 : " + ex.getMessage());
        }
    }

    public int getMode() {
        return mMode;
    }

    public String getModeString() {
        // Any mode other than MODE_KOSDAQ, including the default 1, maps to "101".
        if (mMode == CTrendTopIndexDisplayLayer.MODE_KOSDAQ) {
            return "301";
        }
        return "101";
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (!isAttached) {
            isAttached = true;
            initView();
        }
    }

    public void pushPacketData(
            CPacketData data) {
        if (data == null) return;

        final Object obj = data.getPacketBody();

        // Only CTR_4099 bodies are used; "101" updates in KOSPI mode and "301" in KOSDAQ mode, and
        // any other index code is ignored.
        if (obj instanceof CTR_4099) {
            final CTR_4099 body = (CTR_4099) obj;

            if (mMode == 1 && body.indexCode.equals("101")) {
                setTopStateLabelInfo(body.changeType, body.currIndex + "", body.change, body.changeRatio);
            }
            else if (mMode == 2 && body.indexCode.equals("301")) {
                setTopStateLabelInfo(body.changeType, body.currIndex + "", body.change, body.changeRatio);
            }
        }
    }

    public void setEventListener(
            CTrendIndexTopLayerEventListener listener) {
        this.mListener = listener;
    }

    public void setKosdaq() {
        mMode = MODE_KOSDAQ;

        if (kospiButton != null && kosdaqButton != null) {
            kospiButton.setChecked(false);
            kosdaqButton.setChecked(true);
        }
    }

    public void setKospi() {
        mMode = MODE_KOSPI;

        if (kospiButton != null && kosdaqButton != null) {
            kospiButton.setChecked(true);
            kosdaqButton.setChecked(false);
        }
    }

    public void setTr(
            CTR_IX02 out) {
        // Only the first row that matches the mode is shown. parseInt runs outside
        // setTopStateLabelInfo's try block, so a non-numeric changeType throws out of setTr.
        if (out == null || out.rowList == null) return;

        for (CTR_IX02.RowData d : out.rowList) {
            if (mMode == 1 && d.stockCode.equals("101")) {
                setTopStateLabelInfo(Integer.parseInt(d.changeType), d.currentPrice, d.changeAmount,
                        d.changeRatio);
                break;
            }
            else if (mMode == 2 && d.stockCode.equals("301")) {
                setTopStateLabelInfo(Integer.parseInt(d.changeType), d.currentPrice, d.changeAmount,
                        d.changeRatio);
                break;
            }
        }
    }

    public void setTr(
            CTR_IX03 out) {
        // Same rule as the IX02 overload; the numeric fields are turned into strings by appending
        // "".
        if (out == null || out.rowList == null) return;

        for (CTR_IX03.RowData d : out.rowList) {
            if (mMode == 1 && d.stockCode.equals("101")) {
                setTopStateLabelInfo(Integer.parseInt(d.changeType), d.currentIndex + "",
                        d.changeAmount + "", d.changeRatio + "");
                break;
            }
            else if (mMode == 2 && d.stockCode.equals("301")) {
                setTopStateLabelInfo(Integer.parseInt(d.changeType), d.currentIndex + "",
                        d.changeAmount + "", d.changeRatio + "");
                break;
            }
        }
    }

    /**
     * Called after a button click has already switched the mode.
     */
    public interface CTrendIndexTopLayerEventListener {
        public void requestKosdaqRequest();

        public void requestKospiRequest();
    }
}
