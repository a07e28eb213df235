/*
 * Adapts a CTR_PF07 row list for an animated expandable list in which every row is a group with
 * exactly one child. Each group view shows the row's name with optional event and liquidity icons,
 * plus price, change, change rate and a candle. When DisplayUtil.isTStockApp() is true, it shows
 * predicted values instead. The child is a CInterestFolderView built from the same row. Live
 * CTR_4096 packets passed to pushPacketData patch the matching row in place and mark it in
 * isEffects for a one-time highlight on the next bind. They also trigger a redraw throttled by
 * UPDATE_TERM. updateTR swaps in a new result and resets the effect flags.
 */
package common.UI.Interest.Detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import common.Data.CEventInfo;
import common.Data.DeviceInfoManager;
import common.Data.Network.CPacketBody;
import common.Data.Network.CPacketData;
import common.Data.Network.Res.CTR_4096;
import common.Data.Network.Res.CTR_PF07;
import common.Data.Network.Res.CTR_PF07.RowData;
import common.UI.Component.CAnimatedExpandableListView.AnimatedExpandableListAdapter;
import common.UI.Component.CArrowTextView;
import common.UI.Component.CCandleView;
import common.UI.Component.CCandleView.CCandleInfo;
import common.UI.Component.CHighlightTextView;
import common.UI.R;
import common.util.DataUtils;
import common.util.DisplayUtil;
import common.util.Logger;
import common.util.ViewUtil;
import common.util.ViewUtils;

import java.util.HashMap;

public class CInterestListAdapter extends AnimatedExpandableListAdapter {
    private final static String TAG = CInterestListAdapter.class.getSimpleName();
    private final HashMap<String, String> mCommentHash = new HashMap<String, String>();
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Current query result; its rows are edited in place by pushPacketData.
     */
    private CTR_PF07 mTrData;
    private int mInterestGroupID;
    /**
     * Time of the last notifyDataSetChanged call, which requestNotify uses to throttle redraws.
     */
    private long mLastNotifyTime;
    private static final long UPDATE_TERM = 500;
    /**
     * One flag per row, sized from listCnt. pushPacketData sets a flag and binding the row clears
     * it, so each packet highlights the row at most once.
     */
    private boolean[] isEffects;
    private boolean mIsMasking;

    public CInterestListAdapter(Context context, CPacketBody inTrData, int inInterestGroupID) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        mTrData = (CTR_PF07) inTrData;
        this.mInterestGroupID = inInterestGroupID;
        isEffects = new boolean[mTrData.listCnt];
    }

    /**
     * getGroupView passes false, so the plain row layout is the one used there.
     */
    private View inflateGroupView(boolean isSecImg) {
        if (isSecImg) {
            return mInflater.inflate(R.layout.ui_interest_detail_diag_list_row, null, false);
        }
        return mInflater.inflate(R.layout.ui_interest_detail_list_row, null, false);
    }

    /**
     * Redraws only if more than UPDATE_TERM (500 ms) has passed since the last notify. A packet
     * arriving 300 ms after a notify changes the row data, but that change is not drawn until a
     * later notify.
     */
    private void requestNotify() {
        if (System.currentTimeMillis() - mLastNotifyTime > UPDATE_TERM) {
            notifyDataSetChanged();
        }
    }

    /**
     * Each group has a single child, which is the group's own row.
     */
    @Override
    public RowData getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Multiplying the group position by 10^10 keeps ids distinct across groups; group 2, child
        // 0 gives 20000000000.
        return 10000000000L * groupPosition + childPosition;
    }

    @Override
    public RowData getGroup(int groupPosition) {
        // Returns null past the end of the list instead of throwing; getGroupView then returns an
        // unfilled row.
        if (mTrData == null || mTrData.rowList == null || groupPosition >= mTrData.rowList.size()) {
            return null;
        }
        return mTrData.rowList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        if (mTrData == null || mTrData.rowList == null) {
            return 0;
        }
        return mTrData.rowList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Linear search on text0, the row code; returns -1 when no row matches.
     */
    public int getGroupPosition(String groupUID) {
        for (int i = 0, list_cnt = getGroupCount(); i < list_cnt; i++) {
            RowData rowData = getGroup(i);
            if (rowData.text0.equals(groupUID)) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final boolean isTStock = DisplayUtil.isTStockApp();
        // A fresh row is inflated on every call, so convertView is not reused and no state from an
        // earlier row carries over.
        convertView = inflateGroupView(false);
        convertView.setTag(false);

        final RowData rowData = getGroup(groupPosition);
        if (rowData == null) {
            return convertView;
        }

        TextView tvTxt1 = (TextView) convertView.findViewById(R.id.row_txt1);
        CHighlightTextView tvTxt2 = (CHighlightTextView) convertView.findViewById(R.id.row_txt2);
        CArrowTextView tvTxt3 = (CArrowTextView) convertView.findViewById(R.id.row_txt3);
        TextView tvTxt4 = (TextView) convertView.findViewById(R.id.row_txt4);
        CCandleView candleView = (CCandleView) convertView.findViewById(R.id.row_candle);

        // In the T-stock app, the colour follows number19 only while number23 is 3, which
        // pushPacketData sets from the quote time. Otherwise change type 3 is used.
        int changeType = rowData.number9;
        if (isTStock) {
            if (rowData.number23 == 3) {
                changeType = rowData.number19;
            } else {
                changeType = 3;
            }
        }
        ViewUtil.setFontColor(mContext, tvTxt2, changeType);
        ViewUtil.setArrowIconAndColor(mContext, tvTxt3.getTextView(), changeType);
        ViewUtil.setFontColor(mContext, tvTxt4, changeType);

        // After setIsMasking(true), the name is shown through ViewUtil.maskString.
        tvTxt1.setText(mIsMasking ? ViewUtil.maskString(rowData.text1) : rowData.text1);
        if ("2".equals(rowData.text2)) {
            tvTxt1.setTextColor(this.mContext.getResources().getColor(R.color.font_green));
        }

        // Event 아이콘 표시 처리
        CEventInfo eventInfo = new CEventInfo();
        int eventType = eventInfo.getInterestEventStatusType(rowData);
        Bitmap bitmap = null;
        // A positive event type picks a market icon. If the event info loaded by row code has
        // lowActive "Y", the liquidity icon is joined in front of that icon, or used alone when
        // there is none.
        if (eventType > 0) {
            int resId = ViewUtil.getMarketIcon(eventType);
            bitmap = BitmapFactory.decodeResource(this.mContext.getResources(), resId);
        }
        try {
            if (rowData.text0 != null) {
                Logger.debug(TAG, "eventInfo.code=" + rowData.text0);
                eventInfo = ViewUtil.loadEventInfoById(mContext, rowData.text0);
                Logger.debug(TAG, "eventInfo.lowActive=" + eventInfo.lowActive + ", name=" + eventInfo.name);
                if ("Y".equals(eventInfo.lowActive)) {
                    Bitmap liquidity = BitmapFactory.decodeResource(this.mContext.getResources(),
                            R.drawable.int_now_liquidity);
                    if (bitmap != null) {
                        bitmap = ViewUtils.joinBitmaps(liquidity, bitmap);
                    } else {
                        bitmap = liquidity;
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        BitmapDrawable bitmapDrawable = new BitmapDrawable(this.mContext.getResources(), bitmap);
        // The drawable is attached only when some bitmap exists.
        if (bitmap != null) {
            bitmapDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            tvTxt1.setCompoundDrawables(bitmapDrawable, null, null, null);
        }

        // T-stock shows predicted price, change and rate while number23 is 3, and zeros otherwise.
        // The candle is cleared in both cases.
        if (isTStock) {
            String changeRate = "0";
            if (rowData.number23 == 3) {
                tvTxt2.setText(ViewUtil.formatWholeNumber(rowData.text18));
                tvTxt3.setText(ViewUtil.formatWholeNumber(rowData.text20));
                changeRate = rowData.text21;
            } else {
                tvTxt2.setText(ViewUtil.formatWholeNumber("0"));
                tvTxt3.setText(ViewUtil.formatWholeNumber("0"));
            }
            tvTxt4.setText(ViewUtil.formatPercent(changeRate));
            candleView.setCandleInfo(null);
        } else {
            tvTxt2.setText(ViewUtil.formatWholeNumber(rowData.text8));
            tvTxt3.setText(ViewUtil.formatWholeNumber(rowData.text10));
            tvTxt4.setText(ViewUtil.formatPercent(rowData.text11));
            // Candle values are parsed from the row: text8 is the current price, and text14/text15
            // are the high and low that pushPacketData keeps widened.
            candleView.setCandleInfo(new CCandleInfo(DataUtils.parseInt(rowData.text13), DataUtils
                    .parseInt(rowData.text8), DataUtils.parseInt(rowData.text14), DataUtils
                    .parseInt(rowData.text15), DataUtils.parseInt(rowData.text16), DataUtils
                    .parseInt(rowData.text17), rowData.number9));
        }
        // The flag is cleared before the effect runs, so a later rebind without a new packet does
        // not flash again. T-stock rows never start the effect.
        if (isEffects[groupPosition]) {
            isEffects[groupPosition] = false;
            if (!isTStock) {
                tvTxt2.startEffect(true);
            }
        }

        // Reset to empty when the layout contains a comment view.
        TextView commentView = (TextView) convertView.findViewById(R.id.comment_text);
        if (commentView != null) {
            commentView.setText("");
        }

        return convertView;
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        Logger.info(TAG, "CInterestListAdapter.getChildView.childPosition=" + childPosition);
        RowData packetBody = getChild(groupPosition, childPosition);
        CEventInfo eventInfo = null;
        // Without a row, the folder view gets an empty code and name. An existing convertView is
        // returned unchanged.
        if (packetBody == null) {
            eventInfo = new CEventInfo("", "", mInterestGroupID);
            if (convertView == null) {
                convertView = new CInterestFolderView(mContext, eventInfo);
            }
        } else {
            eventInfo = new CEventInfo(packetBody.text0, packetBody.text1, mInterestGroupID, packetBody.text4,
                    packetBody.text6, packetBody.text3);
            CInterestFolderView holder = null;
            if (convertView == null) {
                holder = new CInterestFolderView(mContext, eventInfo);
                holder.updateViewFlag(0);
                convertView = holder;
            } else {
                holder = (CInterestFolderView) convertView;
                // A reused view already showing this code only receives the refreshed row. A
                // different code gets new event info and has its view flag reset to 0.
                if (holder.isSame(packetBody.text0)) {
                    holder.pushPacketData(packetBody);
                } else {
                    holder.updateInfo(eventInfo);
                    holder.updateViewFlag(0);
                }
            }
        }
        return convertView;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // Always exactly one child per group.
        return 1;
    }

    public CTR_PF07 getTR() {
        return mTrData;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public void notifyDataSetChanged() {
        // Recording the time here makes requestNotify measure its 500 ms window from any redraw,
        // including those from updateTR.
        mLastNotifyTime = System.currentTimeMillis();
        super.notifyDataSetChanged();
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }

    /**
     * Applies a real-time quote to the first row whose text0 equals the packet code; packets for
     * codes not in the list change nothing.
     */
    public void pushPacketData(CPacketData aPacketData) {
        if (aPacketData == null || getGroupCount() == 0) {
            return;
        }

        CTR_4096 recvData = (CTR_4096) aPacketData.getPacketBody();

        final boolean isTStock = DisplayUtil.isTStockApp();
        RowData rowData = null;
        for (int i = 0, list_cnt = mTrData.listCnt; i < list_cnt; i++) {
            rowData = mTrData.rowList.get(i);
            if (rowData.text0.equals(recvData.code)) {
                if (isTStock) {
                    // In T-stock, the highlight flag is set only when the predicted price parses
                    // to nonzero.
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
                // number23 becomes 3 only when the trimmed quote time is exactly "동시호가", and 0 for
                // any other value, including null.
                if ("동시호가".equals(time)) {
                    rowData.number23 = 3;
                } else {
                    rowData.number23 = 0;
                }
                // Widens the stored high and low with the new price. With high 1000 and low 900, a
                // price of 1050 sets text14 to "1050", and a price of 880 sets text15 to "880".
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
     * Takes effect on the next bind; this call does not redraw.
     */
    public void setIsMasking(boolean mIsMasking) {
        this.mIsMasking = mIsMasking;
    }

    /**
     * Replaces the result and allocates fresh all-false effect flags sized to its listCnt, then
     * redraws at once without throttling.
     */
    public void updateTR(CPacketBody aTrData) {
        mTrData = (CTR_PF07) aTrData;
        isEffects = new boolean[mTrData.listCnt];
        notifyDataSetChanged();
    }
}
