/*
 * Renders intraday trade rows from a CTR_QT08 response as four columns: time, price, change with
 * arrow, and volume. Rows are read from the response's rowList at draw time. updatePacketData
 * replaces the response and triggers a redraw. Price and arrow colors follow each row's
 * changeType, and the volume color follows the row's jangId.
 */
package common.UI.Interest.Current;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import common.Data.Network.Res.CTR_QT08;
import common.UI.Component.CArrowTextView;
import common.UI.Component.CBaseTRAdapter;
import common.UI.Component.CHighlightTextView;
import common.UI.R;
import common.util.ViewUtil;

public class CConclutionListAdapter extends CBaseTRAdapter {
    /**
     * Only this field is replaced by updatePacketData, and getCount and getItem read it rather
     * than anything held by the base class.
     */
    private CTR_QT08 mTrData;

    public CConclutionListAdapter(Context context, CTR_QT08 trData) {
        super(context, trData);
        mTrData = trData;
    }

    @Override
    public int getCount() {
        // A null response or a null rowList both count as zero rows.
        if (mTrData == null || mTrData.rowList == null) {
            return 0;
        }
        return mTrData.rowList.size();
    }

    @Override
    public CTR_QT08.RowData getItem(int position) {
        if (mTrData == null || mTrData.rowList == null) {
            return null;
        }
        return mTrData.rowList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // mInflater and mContext come from CBaseTRAdapter; recycled rows are reused and every
            // column is rewritten below.
            view = mInflater.inflate(R.layout.ui_interest_current_conclution_list_row, null, false);
        }

        CTR_QT08.RowData info = getItem(position);

        TextView txt1 = (TextView)view.findViewById(R.id.row_txt1);
        CHighlightTextView txt2 = (CHighlightTextView)view.findViewById(R.id.row_txt2);
        CArrowTextView txt3 = (CArrowTextView)view.findViewById(R.id.row_txt3);
        TextView txt4 = (TextView)view.findViewById(R.id.row_txt4);

        int changeType = info.changeType;
        ViewUtil.setFontColor(mContext, txt2, changeType);
        ViewUtil.setArrowIconAndColor(mContext, txt3.getTextView(), changeType);

        // jangId plays the trade-type role: 1 gets color code 5, 2 gets code 2, and anything else
        // gets code 3.
        int tradeType = info.jangId;
        if (tradeType == 1) {
            ViewUtil.setFontColor(mContext, txt4, 5);
        } else if (tradeType == 2) {
            ViewUtil.setFontColor(mContext, txt4, 2);
        } else {
            ViewUtil.setFontColor(mContext, txt4, 3);
        }

        String time = info.date;
        // The row's date field is treated as a time here, and a six-character HHmmss string is
        // shown as HH:mm:ss; other lengths are shown unchanged.
        if (time.length() == 6) {
            time = time.substring(0, 2) + ":" + time.substring(2, 4) + ":" + time.substring(4, 6);
        }
        txt1.setText(time);
        txt2.setText(ViewUtil.formatWholeNumber(info.price));
        txt3.setText(ViewUtil.formatWholeNumber(info.change));
        txt4.setText(ViewUtil.formatWholeNumber(info.volume));

        return view;
    }

    /**
     * 체결 리스트를 업데이트한다.
     * @param trData	체결 리스트 데이터.
     */
    public void updatePacketData(CTR_QT08 trData) {
        // Swapping the response and notifying makes the list re-query counts and rows from the new
        // data.
        mTrData = trData;
        notifyDataSetChanged();
    }
}
