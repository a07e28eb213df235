/*
 * Shows a CTR_PF07 result as a flat list in which each line holds two rows side by side. getView
 * maps line n to rows 2n and 2n+1, and bindView fills or hides each half. Price, predicted-price
 * and candle rules match CInterestListAdapter, but names are not masked and no liquidity icon is
 * added. pushPacketData patches the matching row from a CTR_4096 packet and flags it for a
 * one-time highlight. It then requests a redraw, throttled to one per UPDATE_TERM. updateTR
 * replaces the data and resets the flags.
 */
package common.UI.Interest.Detail;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import common.Data.CEventInfo;
import common.Data.DeviceInfoManager;
import common.Data.Network.CPacketData;
import common.Data.Network.Res.CTR_4096;
import common.Data.Network.Res.CTR_PF07;
import common.Data.Network.Res.CTR_PF07.RowData;
import common.UI.Component.CBaseTRAdapter;
import common.UI.Component.CCandleView;
import common.UI.Component.CCandleView.CCandleInfo;
import common.UI.Component.CHighlightTextView;
import common.UI.R;
import common.util.DataUtils;
import common.util.DisplayUtil;
import common.util.Logger;
import common.util.ViewUtil;

public class CInterestListLandAdapter extends CBaseTRAdapter {

    private static final String TAG = CInterestListLandAdapter.class.getSimpleName();
    private static final long UPDATE_TERM = 500;
    private CTR_PF07 mTrData;
    private final int mInterestGroupID;
    private long mLastNotifyTime;
    /**
     * One highlight flag per data row, indexed by row position rather than by line.
     */
    private boolean[] isEffects;

    public CInterestListLandAdapter(Context context, CTR_PF07 trData, int interestGroupID) {
        super(context, trData);
        mTrData = trData;
        this.mInterestGroupID = interestGroupID;
        isEffects = new boolean[mTrData.listCnt];
    }

    /**
     * Binds one half of a line. A null row, such as the missing right half when the row count is
     * odd, hides all five views.
     */
    private void bindView(View convertView, int groupPosition) {
        RowData rowData = getItem(groupPosition);
        final boolean isTStock = DisplayUtil.isTStockApp();
        TextView textView1 = (TextView) convertView.findViewById(R.id.row_txt1);
        CHighlightTextView textView2 = (CHighlightTextView) convertView.findViewById(R.id.row_txt2);
        TextView textView3 = (TextView) convertView.findViewById(R.id.row_txt3);
        TextView textView4 = (TextView) convertView.findViewById(R.id.row_txt4);
        CCandleView candleView = (CCandleView) convertView.findViewById(R.id.row_candle);
        if (rowData == null) {
            textView1.setVisibility(View.GONE);
            textView2.setVisibility(View.GONE);
            textView3.setVisibility(View.GONE);
            textView4.setVisibility(View.GONE);
            candleView.setVisibility(View.GONE);
        } else {
            // Visibility is restored explicitly because lines are recycled and may have been
            // hidden as an odd tail.
            textView1.setVisibility(View.VISIBLE);
            textView2.setVisibility(View.VISIBLE);
            textView3.setVisibility(View.VISIBLE);
            textView4.setVisibility(View.VISIBLE);
            candleView.setVisibility(View.VISIBLE);

            // In T-stock, predicted change type number19 applies only while number23 is 3;
            // otherwise type 3 is used.
            int changeType = rowData.number9;
            if (isTStock) {
                if (rowData.number23 == 3) {
                    changeType = rowData.number19;
                } else {
                    changeType = 3;
                }
            }
            ViewUtil.setFontColor(mContext, textView2, changeType);
            ViewUtil.setArrowIconAndColor(mContext, textView3, changeType);
            ViewUtil.setFontColor(mContext, textView4, changeType);

            textView1.setText(rowData.text1);
            // The name's original colours are saved in a tag on the first bind, so rows without
            // text2 "2" can restore them after a recycled view was turned green.
            if (textView1.getTag(R.id.row_txt1) == null) {
                textView1.setTag(R.id.row_txt1, textView1.getTextColors());
            }
            if ("2".equals(rowData.text2)) {
                textView1.setTextColor(mContext.getResources().getColor(R.color.font_green));
            } else {
                textView1.setTextColor((ColorStateList) textView1.getTag(R.id.row_txt1));
            }

            // Event 아이콘 표시 처리
            CEventInfo eventInfo = new CEventInfo();
            int eventType = eventInfo.getInterestEventStatusType(rowData);
            if (eventType > 0) {
                int resId = ViewUtil.getMarketIcon(eventType);
                Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), resId);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(mContext.getResources(), bitmap);
                bitmapDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                textView1.setCompoundDrawables(bitmapDrawable, null, null, null);
            } else {
                textView1.setCompoundDrawables(null, null, null, null);
            }

            // T-stock shows predicted values while number23 is 3, and zeros otherwise, and it
            // never draws a candle.
            if (isTStock) {
                String changeRate = "0";
                if (rowData.number23 == 3) {
                    textView2.setText(ViewUtil.formatWholeNumber(rowData.text18));
                    textView3.setText(ViewUtil.formatWholeNumber(rowData.text20));
                    changeRate = rowData.text21;
                } else {
                    textView2.setText(ViewUtil.formatWholeNumber("0"));
                    textView3.setText(ViewUtil.formatWholeNumber("0"));
                }
                textView4.setText(ViewUtil.formatPercent(changeRate));
                candleView.setCandleInfo(null);
            } else {
                textView2.setText(ViewUtil.formatWholeNumber(rowData.text8));
                textView3.setText(ViewUtil.formatWholeNumber(rowData.text10));
                textView4.setText(ViewUtil.formatPercent(rowData.text11));
                candleView.setCandleInfo(new CCandleInfo(DataUtils.parseInt(rowData.text13), DataUtils
                        .parseInt(rowData.text8), DataUtils.parseInt(rowData.text14), DataUtils
                        .parseInt(rowData.text15), DataUtils.parseInt(rowData.text16), DataUtils
                        .parseInt(rowData.text17), rowData.number9));
            }
            // Cleared before the effect so the row flashes once per packet; T-stock rows never
            // flash.
            if (isEffects[groupPosition]) {
                isEffects[groupPosition] = false;
                if (!isTStock) {
                    textView2.startEffect(true);
                }
            }
        }
    }

    private void requestNotify() {
        if (System.currentTimeMillis() - mLastNotifyTime > UPDATE_TERM) {
            notifyDataSetChanged();
        }
    }

    /**
     * Lines needed for two rows per line, rounded up: 5 rows give 2 + 1 = 3 lines, and 4 rows give
     * 2.
     */
    @Override
    public int getCount() {
        int realCount = getRealCount();
        int halfCount = realCount / 2;
        return (realCount % 2 == 0) ? halfCount : halfCount + 1;
    }

    @Override
    public RowData getItem(int pos) {
        // Positions past the end return null, which is how the right half of the last line is
        // detected.
        if (mTrData == null || mTrData.rowList == null || pos >= getRealCount()) {
            return null;
        }
        return mTrData.rowList.get(pos);
    }

    /**
     * Number of data rows, whereas getCount counts two-row lines.
     */
    public int getRealCount() {
        if (mTrData == null || mTrData.rowList == null) {
            return 0;
        }
        return mTrData.rowList.size();
    }

    public CTR_PF07 getTR() {
        return mTrData;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int leftPos = position * 2;
        int rightPos = leftPos + 1;
        // convertView is reused when given, because bindView resets everything a previous line
        // could have set.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.ui_interest_detail_land_list_row, null, false);
        }
        View leftView = convertView.findViewById(R.id.left_layout);
        if (leftView != null) {
            bindView(leftView, leftPos);
        }
        View rightView = convertView.findViewById(R.id.right_layout);
        if (rightView != null) {
            bindView(rightView, rightPos);
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Records the redraw time that requestNotify compares against.
        mLastNotifyTime = System.currentTimeMillis();
        super.notifyDataSetChanged();
    }

    public void pushPacketData(CPacketData aPacketData) {
        // getCount is 0 exactly when there are no rows.
        if (aPacketData == null || getCount() == 0) {
            return;
        }

        CTR_4096 recvData = (CTR_4096) aPacketData.getPacketBody();

        final boolean isTStock = DisplayUtil.isTStockApp();
        if (Logger.isDebug) {
            Logger.info(TAG, "pushPacketData():" + recvData.toString());
        }
        RowData rowData = null;
        // Scans listCnt rows and updates only the first row with a matching code, then returns.
        for (int i = 0, list_cnt = mTrData.listCnt; i < list_cnt; i++) {
            rowData = mTrData.rowList.get(i);
            if (rowData.text0.equals(recvData.code)) {
                // In T-stock, the highlight flag follows whether the predicted price parses to
                // nonzero.
                if (isTStock) {
                    if (DataUtils.parseInt(recvData.predPrice) == 0) {
                        isEffects[i] = false;
                    } else {
                        isEffects[i] = true;
                    }
                } else {
                    isEffects[i] = true;
                }
                rowData.text8 = recvData.currPrice;
                rowData.number9 = recvData.changeType;
                rowData.text10 = recvData.change;
                rowData.text11 = recvData.changeRatio;
                rowData.text12 = recvData.accVolume;
                rowData.text18 = recvData.predPrice;
                rowData.text20 = recvData.predChange;
                rowData.text21 = recvData.predChangeRatio;
                rowData.number19 = recvData.predChangeType;
                rowData.text22 = recvData.predVolume;
                final String time = recvData.siseTime == null ? "" : recvData.siseTime.trim();
                // number23 becomes 3 only for the exact trimmed marker "동시호가"; any other value,
                // including null, gives 0.
                if ("동시호가".equals(time)) {
                    rowData.number23 = 3;
                } else {
                    rowData.number23 = 0;
                }
                // The stored high and low only ever widen: a price of 1050 against a high of 1000
                // replaces text14, and a price above the low leaves text15 alone.
                int high = DataUtils.parseInt(rowData.text14);
                int low = DataUtils.parseInt(rowData.text15);
                int last = DataUtils.parseInt(recvData.currPrice);
                if (high < last) {
                    rowData.text14 = recvData.currPrice;
                }
                if (low > last) {
                    rowData.text15 = recvData.currPrice;
                }
                requestNotify();
                return;
            }
        }
    }

    /**
     * Swaps in the new result with fresh all-false flags and redraws immediately, bypassing the
     * throttle.
     */
    public void updateTR(CTR_PF07 aTrData) {
        mTrData = aTrData;
        isEffects = new boolean[mTrData.listCnt];
        notifyDataSetChanged();
    }

}
